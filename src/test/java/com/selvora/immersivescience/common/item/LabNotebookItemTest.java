package com.selvora.immersivescience.common.item;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class LabNotebookItemTest {
	// The notebook opens its screen; papers and reports clicked onto it in the inventory are filed and used up, unless the
	// notebook is someone else's. Placed on a lectern, it files a held chromatogram and opens for a reader.
	@Test
	void theNotebookOpensFilesRecordsAndLiesOnALectern() {
		Session session = Main.start();
		Matcher uuid = Pattern.compile("\"uuid\":(\\[[-0-9,]+\\])").matcher(session.run("/immersive-science molecule give minecraft:sugar"));
		assertTrue(uuid.find());
		String molecule = uuid.group(1);
		session.run("give immersive-science:lab_notebook");
		session.run("select 1");
		assertTrue(session.run("useitem").contains("[screen] opened: Lab Notebook"));
		session.run("key Escape");

		session.run("give immersive-science:chromatography_paper 1 " + chromatogram(molecule));
		session.run("give immersive-science:spectrograph_paper 1 {\"immersive-science:spectrograph\":{\"ir_peaks\":[1700],\"nmr_peaks\":[20],"
				+ "\"molecules\":[" + molecule + "],\"fingerprint\":\"s1\"}}");
		session.run("give immersive-science:crystallograph_paper 1 {\"immersive-science:crystallograph\":{\"molecule_uuid\":" + molecule
				+ ",\"masked_sites\":[{\"site_id\":1,\"species_ordinal\":1,\"x\":0,\"y\":0}],\"relative_atomic_ratio\":[1],\"symmetry_hint\":\"low\"}}");
		session.run("give immersive-science:elemental_analysis_report 1 {\"immersive-science:elemental_analysis_report\":{\"atomic_number\":26}}");
		assertTrue(session.run("slotclick 2 1").contains("[toast] Chromatogram filed"));
		assertTrue(session.run("slotclick 3 1").contains("[toast] Spectrograph filed"));
		assertTrue(session.run("slotclick 4 1").contains("[toast] X-ray diffraction fil"));
		assertTrue(session.run("slotclick 5 1").contains("[slot 5] nothing"));

		session.run("give immersive-science:lab_notebook 1 {\"immersive-science:notebook_owner\":{\"owner_uuid\":[1,2,3,4],\"owner_name\":\"Alex\"}}");
		session.run("give immersive-science:elemental_analysis_report 1 {\"immersive-science:elemental_analysis_report\":{\"atomic_number\":8}}");
		String refused = session.run("slotclick 3 2");
		assertTrue(refused.contains("[overlay] This notebook belongs to Alex") && refused.contains("[slot 3] 1 immersive-science:elemental_analysis_report"), refused);

		session.run("place minecraft:lectern 2 64 0");
		assertTrue(session.run("use 2 64 0").contains("[held] nothing"));
		session.run("give immersive-science:chromatography_paper 1 " + chromatogram(molecule).replace("4200", "7000"));
		assertTrue(session.run("use 2 64 0").contains("[held] nothing"));
		session.run("select 0");
		assertTrue(session.run("use 2 64 0").contains("[screen] opened: Lab Notebook"));
	}

	// An X-ray report of a molecule that the world doesn't know is filed, and the notebook still opens.
	@Test
	void aReportOfAnUnknownMoleculeIsFiledAndTheNotebookOpens() {
		Session session = Main.start();
		session.run("give immersive-science:lab_notebook");
		session.run("give immersive-science:crystallograph_paper 1 {\"immersive-science:crystallograph\":{\"molecule_uuid\":[9,9,9,9],"
				+ "\"masked_sites\":[{\"site_id\":1,\"species_ordinal\":1,\"x\":0,\"y\":0}],\"relative_atomic_ratio\":[1],\"symmetry_hint\":\"low\"}}");
		session.run("slotclick 1 0");
		assertTrue(session.run("useitem").contains("[screen] opened: Lab Notebook"));
	}

	// A click in the inventory puts a report on the cursor; held over the notebook's slot the screen marks it with a "+",
	// over another slot not. A second click puts it back.
	@Test
	void aReportOnTheCursorIsMarkedOverTheNotebookOnly() {
		Session session = Main.start();
		session.run("give immersive-science:lab_notebook");
		session.run("give immersive-science:elemental_analysis_report 1 {\"immersive-science:elemental_analysis_report\":{\"atomic_number\":6}}");
		session.run("key E");
		session.run("click 26 142");
		session.run("hover 0");
		String over = session.run("screen");
		assertTrue(over.contains("[screen] +\n") && over.contains("[item] cursor immersive-science:elemental_analysis_report"), over);
		session.run("hover 2");
		assertFalse(session.run("screen").contains("[screen] +\n"));
		session.run("click 26 142");
		assertTrue(session.run("screen").contains("[item] slot 1 immersive-science:elemental_analysis_report"));
	}

	private static String chromatogram(String molecule) {
		return "{\"immersive-science:chromatogram\":{\"bands\":[{\"uuid\":" + molecule + ",\"color\":255,\"retention_basis_points\":4200,"
				+ "\"abundance_basis_points\":10000,\"polarity\":\"polar\"}],\"fingerprint\":\"c1\"}}";
	}
}

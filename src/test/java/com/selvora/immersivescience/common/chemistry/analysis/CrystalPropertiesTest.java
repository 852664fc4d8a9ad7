/*
 * Checks crystal cell geometry: cubic spacing and volume from the cell edges, and cell inference
 * that is repeatable for one molecule and fixed report id. It also checks that inference from
 * masked sites gives a different cell.
 */
package com.selvora.immersivescience.common.chemistry.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.Bonds;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.graph.Pos;
import com.selvora.immersivescience.common.chemistry.species.CovalentSpecies;
import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class CrystalPropertiesTest {
	@Test
	void cubicCellSpacingFollowsTheMillerIndices() {
		// A cubic cell with every edge 4 has spacing 4 / sqrt(h² + k² + l²). So (1,0,0) gives 4,
		// (1,1,1) gives 4 / √3, and the volume is 4³ = 64.
		CrystalProperties cell = new CrystalProperties(CrystalProperties.CrystalSystem.CUBIC, 4d, 4d, 4d, 524);
		assertEquals(4d, cell.dSpacing(1, 0, 0), 1e-9);
		assertEquals(4d / Math.sqrt(3d), cell.dSpacing(1, 1, 1), 1e-9);
		assertEquals(64d, cell.volumeCubicAngstrom(), 1e-9);
	}

	@Test
	void inferenceGivesTheSameCellForTheSameMolecule() {
		// Oxygen at the origin holds left and down-left bonds to hydrogens at (-1,0) and (-1,1).
		Molecule water = new Molecule("water", -1, new CovalentSpecies(new MoleculeGraph(Set.of(
				new Atom(8, Pos.ORIGIN, new Bonds((byte) 1, (byte) 1, (byte) 0), (byte) 0),
				new Atom(1, new Pos((byte) -1, (byte) 0), Bonds.NONE, (byte) 0),
				new Atom(1, new Pos((byte) -1, (byte) 1), Bonds.NONE, (byte) 0)))), Set.of());
		// The same fixed UUID is passed both times, so the second report must match the first
		// exactly.
		ProvisionalDiffractionReport report = ProvisionalDiffractionReport.from(new UUID(1L, 2L), water);
		CrystalProperties cell = report.crystalProperties().orElseThrow();
		assertEquals(cell, CrystalProperties.infer(water, report));
		assertEquals(cell, ProvisionalDiffractionReport.from(new UUID(1L, 2L), water).crystalProperties().orElseThrow());
		// Masked sites all get one radius, so the element-aware cell differs from the masked one.
		assertNotEquals(CrystalProperties.inferMasked(report.sites(), report.symmetry()), cell);
	}
}

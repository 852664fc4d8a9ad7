package com.selvora.immersivescience.common.item;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class SwabItemTest {
	// A swab samples a surface, a mob, or (sneaking, aiming at nothing) its user, one swab of the stack each; a sampled
	// swab clicked onto empty slides makes one a specimen slide, while an unused one only changes places with them.
	@Test
	void aSwabSamplesASurfaceAMobAndItsUserAndMakesASpecimenSlide() {
		Session session = Main.start();
		session.run("give immersive-science:swab 4");
		String surface = session.run("use 0 63 0");
		assertTrue(surface.contains("[toast] Specimen Recorded") && surface.contains("[held] 3 immersive-science:swab"), surface);
		session.run("spawn fox");
		// One passive mob in a hundred spawns diseased: this fox must be healthy.
		session.run("/immersive-science mob_vector clear @e[type=fox]");
		assertTrue(session.run("useon fox").contains("[held] 2 immersive-science:swab"));
		assertTrue(session.run("useitem").contains("[host] use item, main hand: pass"));
		session.run("sneak");
		String self = session.run("useitem");
		assertTrue(self.contains("[toast] Player") && self.contains("[held] 1 immersive-science:swab"), self);

		// Slots 1 to 3 hold the stone's, the fox's and the player's samples.
		session.run("give immersive-science:glass_slide 3");
		String slide = session.run("slotclick 2 4");
		assertTrue(slide.contains("[slot 2] 1 immersive-science:glass_slide {\"immersive-science:sample\":{\"source\":{\"name\":{\"translate\":"
				+ "\"entity.minecraft.fox\"}}},\"minecraft:max_stack_size\":1,\"immersive-science:microscope_viewable\":{}}"), slide);
		assertTrue(slide.contains("[slot 4] 2 immersive-science:glass_slide\n"), slide);
		assertTrue(session.run("slotclick 0 4").contains("[slot 4] 1 immersive-science:swab\n"));
	}
}

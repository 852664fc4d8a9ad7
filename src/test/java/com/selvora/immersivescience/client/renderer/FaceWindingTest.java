/*
 * Checks FaceWinding.normal, which takes three corners as nine coordinates and returns a unit
 * Normal: one winding of a flat square's triangle faces up, and the reverse winding faces down.
 */
package com.selvora.immersivescience.client.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FaceWindingTest {
	@Test
	void counterClockwiseSquareSeenFromAboveFacesUp() {
		// The corners (0,0,0), (0,0,1), (1,0,1) give edge vectors (0,0,1) and (1,0,1), whose cross
		// product is (0,1,0).
		assertEquals(new FaceWinding.Normal(0.0F, 1.0F, 0.0F), FaceWinding.normal(0, 0, 0, 0, 0, 1, 1, 0, 1));
		assertEquals(new FaceWinding.Normal(0.0F, -1.0F, 0.0F), FaceWinding.normal(0, 0, 0, 1, 0, 0, 1, 0, 1));
	}

	@Test
	void degenerateFaceFacesUp() {
		// All three corners lie on the x axis, so they span no area; the expected answer is still
		// the up normal.
		assertEquals(new FaceWinding.Normal(0.0F, 1.0F, 0.0F), FaceWinding.normal(0, 0, 0, 1, 0, 0, 2, 0, 0));
	}
}

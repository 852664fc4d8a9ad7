/*
 * Static geometry helpers that build a square cuvette from boxes in a caller-supplied pose and
 * vertex consumer. renderShell builds four glass walls, a base slab and a four-piece rim around an
 * open mouth. renderContents draws a liquid column whose top comes from fillTop, which clamps the
 * level to 0..1 and lets callers place things at the fill surface. Every box goes through a
 * private box/quad/vertex chain that skips empty boxes, shades each face by its normal and maps a
 * fixed sub-rectangle of the glass sprite. The constants have package access so other renderers
 * can line up with the same dimensions.
 */
package com.selvora.immersivescience.client.renderer;

import net.minecraft.class_1058;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;

final class CuvetteGeometryRenderer {
	/**
	 * Radii are half-widths of square cross-sections around the centre, not circle radii.
	 */
	static final float BODY_OUTER_RADIUS = 0.035F;
	static final float BODY_INNER_RADIUS = 0.024F;
	static final float BODY_BOTTOM_Y = 0.020F;
	static final float BODY_TOP_Y = 0.320F;
	static final float BASE_BOTTOM_Y = 0.0F;
	static final float BASE_TOP_Y = 0.040F;
	static final float RIM_OUTER_RADIUS = 0.050F;
	static final float RIM_BOTTOM_Y = 0.305F;
	static final float RIM_TOP_Y = 0.350F;
	static final float CONTENTS_RADIUS = 0.020F;
	/**
	 * The liquid starts on the top of the base slab, so it never shows through the base.
	 */
	static final float CONTENTS_BOTTOM_Y = BASE_TOP_Y;
	static final float CONTENTS_TOP_Y = 0.305F;

	/**
	 * Glass faces sample only the region from 0 to 6/16 in U and 0 to 8/16 in V of the sprite, not
	 * the whole sprite.
	 */
	private static final float GLASS_U0 = 0.0F;
	private static final float GLASS_U1 = 6.0F / 16.0F;
	private static final float GLASS_V0 = 0.0F;
	private static final float GLASS_V1 = 8.0F / 16.0F;

	static void renderShell(
		class_4587.class_4665 pose,
		class_4588 glass,
		class_1058 glassSprite,
		int light,
		float centerX,
		float originY,
		float centerZ
	) {
		float minX = centerX - BODY_OUTER_RADIUS;
		float maxX = centerX + BODY_OUTER_RADIUS;
		float minZ = centerZ - BODY_OUTER_RADIUS;
		float maxZ = centerZ + BODY_OUTER_RADIUS;
		// The X-side walls span the full depth, and the Z-side walls fit between them, so the
		// corners are not drawn twice.
		float wall = 0.011F;
		float bodyBottom = originY + BODY_BOTTOM_Y;
		float bodyTop = originY + BODY_TOP_Y;
		box(pose, glass, glassSprite, light, 0xc88badd0, minX, bodyBottom, minZ, minX + wall, bodyTop, maxZ);
		box(pose, glass, glassSprite, light, 0xc88badd0, maxX - wall, bodyBottom, minZ, maxX, bodyTop, maxZ);
		box(pose, glass, glassSprite, light, 0xc88badd0, minX + wall, bodyBottom, minZ, maxX - wall, bodyTop, minZ + wall);
		box(pose, glass, glassSprite, light, 0xc88badd0, minX + wall, bodyBottom, maxZ - wall, maxX - wall, bodyTop, maxZ);
		// The base slab covers the whole footprint from 0 to 0.040 and overlaps the first 0.020 of
		// the walls.
		box(pose, glass, glassSprite, light, 0xc88badd0, minX, originY + BASE_BOTTOM_Y, minZ, maxX, originY + BASE_TOP_Y, maxZ);

		// Rim is built from four boxes around the open mouth.
		float rimMinX = centerX - RIM_OUTER_RADIUS;
		float rimMaxX = centerX + RIM_OUTER_RADIUS;
		float rimMinZ = centerZ - RIM_OUTER_RADIUS;
		float rimMaxZ = centerZ + RIM_OUTER_RADIUS;
		float rimBottom = originY + RIM_BOTTOM_Y;
		float rimTop = originY + RIM_TOP_Y;
		// The X-side rim pieces span the full rim depth, and the Z-side pieces fill only the gap
		// between them, leaving a 0.048-wide square opening.
		box(pose, glass, glassSprite, light, 0xd8d4e5f7, rimMinX, rimBottom, rimMinZ, centerX - BODY_INNER_RADIUS, rimTop, rimMaxZ);
		box(pose, glass, glassSprite, light, 0xd8d4e5f7, centerX + BODY_INNER_RADIUS, rimBottom, rimMinZ, rimMaxX, rimTop, rimMaxZ);
		box(pose, glass, glassSprite, light, 0xd8d4e5f7, centerX - BODY_INNER_RADIUS, rimBottom, rimMinZ, centerX + BODY_INNER_RADIUS, rimTop, centerZ - BODY_INNER_RADIUS);
		box(pose, glass, glassSprite, light, 0xd8d4e5f7, centerX - BODY_INNER_RADIUS, rimBottom, centerZ + BODY_INNER_RADIUS, centerX + BODY_INNER_RADIUS, rimTop, rimMaxZ);
	}

	static void renderContents(
		class_4587.class_4665 pose,
		class_4588 consumer,
		class_1058 sprite,
		int light,
		int color,
		float centerX,
		float originY,
		float centerZ,
		float level
	) {
		float bottom = originY + CONTENTS_BOTTOM_Y;
		float top = fillTop(originY, level);
		// A contents half-width of 0.020 fits inside the 0.024 inner radius, so the liquid does
		// not touch the walls.
		GlasswareLiquidRenderer.renderBox(pose, consumer, sprite, light, color, centerX - CONTENTS_RADIUS, bottom, centerZ - CONTENTS_RADIUS, centerX + CONTENTS_RADIUS, top, centerZ + CONTENTS_RADIUS);
	}

	/**
	 * Example: origin 0 and level 0.5 give 0.040 + 0.265 * 0.5 = 0.1725. A level of 1.2 clamps to
	 * 0.305 and a negative level stays at 0.040.
	 */
	static float fillTop(float originY, float level) {
		return originY + CONTENTS_BOTTOM_Y + (CONTENTS_TOP_Y - CONTENTS_BOTTOM_Y) * class_3532.method_15363(level, 0.0F, 1.0F);
	}

	private static void box(
		class_4587.class_4665 pose,
		class_4588 consumer,
		class_1058 sprite,
		int light,
		int color,
		float minX,
		float minY,
		float minZ,
		float maxX,
		float maxY,
		float maxZ
	) {
		// A box with zero or inverted extent on any axis emits nothing.
		if (maxX <= minX || maxY <= minY || maxZ <= minZ) {
			return;
		}
		quad(pose, consumer, sprite, light, color, minX, minY, maxZ, minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ);
		quad(pose, consumer, sprite, light, color, minX, maxY, minZ, minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ);
		quad(pose, consumer, sprite, light, color, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ, minX, minY, maxZ);
		quad(pose, consumer, sprite, light, color, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ, maxX, minY, minZ);
		quad(pose, consumer, sprite, light, color, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ, minX, minY, minZ);
		quad(pose, consumer, sprite, light, color, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, maxX, minY, maxZ);
	}

	private static void quad(
		class_4587.class_4665 pose,
		class_4588 consumer,
		class_1058 sprite,
		int light,
		int color,
		float x1,
		float y1,
		float z1,
		float x2,
		float y2,
		float z2,
		float x3,
		float y3,
		float z3,
		float x4,
		float y4,
		float z4
	) {
		float ax = x2 - x1;
		float ay = y2 - y1;
		float az = z2 - z1;
		float bx = x3 - x1;
		float by = y3 - y1;
		float bz = z3 - z1;
		float nx = ay * bz - az * by;
		float ny = az * bx - ax * bz;
		float nz = ax * by - ay * bx;
		// A degenerate quad keeps its unnormalised, near-zero normal, which is passed to
		// FaceShading as it is.
		float length = class_3532.method_15355(nx * nx + ny * ny + nz * nz);
		if (length > 1.0E-5F) {
			nx /= length;
			ny /= length;
			nz /= length;
		}
		int shaded = FaceShading.tint(color, FaceShading.factor(nx, ny, nz));
		// Each quad maps its four corners onto the corners of the glass sub-region, from (U0, V1)
		// round to (U1, V1).
		vertex(pose, consumer, sprite, light, shaded, x1, y1, z1, GLASS_U0, GLASS_V1, nx, ny, nz);
		vertex(pose, consumer, sprite, light, shaded, x2, y2, z2, GLASS_U0, GLASS_V0, nx, ny, nz);
		vertex(pose, consumer, sprite, light, shaded, x3, y3, z3, GLASS_U1, GLASS_V0, nx, ny, nz);
		vertex(pose, consumer, sprite, light, shaded, x4, y4, z4, GLASS_U1, GLASS_V1, nx, ny, nz);
	}

	private static void vertex(
		class_4587.class_4665 pose,
		class_4588 consumer,
		class_1058 sprite,
		int light,
		int color,
		float x,
		float y,
		float z,
		float u,
		float v,
		float nx,
		float ny,
		float nz
	) {
		consumer.method_56824(pose, x, y, z)
			.method_22913(sprite.method_4580(u), sprite.method_4570(v))
			.method_60803(light)
			.method_60831(pose, nx, ny, nz)
			.method_22922(class_4608.field_21444)
			.method_39415(color);
	}

	/**
	 * Private so the class is used only through its static methods.
	 */
	private CuvetteGeometryRenderer() {
	}
}

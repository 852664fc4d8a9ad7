/*
 * Draws a held burette from geometry calls instead of a baked item model. The render call rejects
 * any other item and refreshes the shared static sprites. Inside one pushed matrix it applies the
 * hand pose, then draws the contents, the glass shell, the stopcock and, when the stack's
 * automatic-stopcock flag is set, the automatic stopcock. It pops the matrix before returning
 * true.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.core.ModBlocks;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;

import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandlerRegistry;
import net.minecraft.class_1058;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3612;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_7833;
import net.minecraft.class_811;

import org.jetbrains.annotations.Nullable;

/** Held burette pose plus client-only fluid, metal, and surface sprites. */
final class HeldBuretteRenderer {
	/**
	 * Used in third person only, as the vertical offset applied before the 70 degree pitch about
	 * X, so it moves the pivot in the hand's unpitched frame.
	 */
	static final float THIRD_PERSON_PALM_DEPTH_Y = -0.03125F;
	static final float THIRD_PERSON_PITCH_DEGREES = 70F;
	// Uniformly scale the held item.
	static final float MODEL_SCALE = 0.72F;
	private static @Nullable class_1058 glassSprite;
	private static @Nullable class_1058 metalSprite;
	private static @Nullable class_1058 stopcockSprite;
	private static @Nullable class_1058 liquidSprite;
	private static @Nullable class_1058 opaqueLiquidSprite;
	private static @Nullable class_1058 resinSprite;
	private HeldBuretteRenderer() {
	}

	static boolean render(class_1799 stack,
		class_811 mode,
		class_4587 matrices,
		class_4597 consumers,
		int light) {
		if (!stack.method_31574(ModItems.BURETTE)) {
			// False means nothing was drawn and the matrix stack was not touched.
			return false;
		}

		ensureSprites();
		matrices.method_22903();
		applyHandTransform(matrices, mode);

		int separationProgress = BuretteGeometryRenderer.separationProgressPercent(stack);
		BuretteGeometryRenderer.renderContents(stack, separationProgress, matrices, consumers,
			liquidSprite, opaqueLiquidSprite, resinSprite, light);
		BuretteGeometryRenderer.renderShell(matrices, consumers, glassSprite, metalSprite, light);
		BuretteGeometryRenderer.renderStopcock(
			matrices, consumers, stopcockSprite, metalSprite, light, 0);
		// Boolean.TRUE.equals treats a missing component (null) the same as false.
		if (Boolean.TRUE.equals(stack.method_57824(ModDataComponentTypes.AUTOMATIC_STOPCOCK))) {
			BuretteGeometryRenderer.renderAutomaticStopcock(
				matrices, consumers, metalSprite, opaqueLiquidSprite, light);
		}

		// Matches the push above so the hand transform does not carry into later draws.
		matrices.method_22909();
		return true;
	}

	private static void applyHandTransform(class_4587 matrices, class_811 mode) {
		boolean firstPerson = mode.method_29998();
		boolean leftHand = mode == class_811.field_4321
			|| mode == class_811.field_4323;
		float handSign = leftHand ? -1F : 1F;

		// The sideways offset is mirrored for the left hand.
		matrices.method_46416(handSign * (firstPerson ? 0.0625F * 1.13F : 0F),
			firstPerson ? 0.25F : THIRD_PERSON_PALM_DEPTH_Y,
			firstPerson ? 0.0625F * 1.13F : 0.03125F);

		if (!firstPerson) {
			matrices.method_22907(class_7833.field_40714.rotationDegrees(THIRD_PERSON_PITCH_DEGREES));
		}

		// The yaw is mirrored for the left hand.
		matrices.method_22907(class_7833.field_40716.rotationDegrees(handSign * 10F));

		matrices.method_22905(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
		// Runs after the 0.72 scale, so these offsets are in model units: the point (0.575,
		// GRIP_Y, 0.5) of the burette geometry ends up on the hand pivot.
		matrices.method_46416(-0.575F, -BuretteGeometryRenderer.GRIP_Y, -0.5F);
	}

	/**
	 * All sprites are looked up again on every render, so a rebuilt atlas is followed.
	 */
	private static void ensureSprites() {
		class_310 client = class_310.method_1551();
		glassSprite = client.method_1541()
			.method_3349(ModBlocks.BEAKER.method_9564())
			.method_4711();
		metalSprite = LaboratoryMaterialSprites.block("lab2_steel");
		stopcockSprite = LaboratoryMaterialSprites.block("lab3_graphite");
		liquidSprite = FluidRenderHandlerRegistry.INSTANCE.get(class_3612.field_15910)
			.getFluidSprites(null, null, class_3612.field_15910.method_15785())[0];
		opaqueLiquidSprite = LaboratoryMaterialSprites.block("lab2_render_pixel");
		resinSprite = LaboratoryMaterialSprites.block("lab3_amber");
	}
}

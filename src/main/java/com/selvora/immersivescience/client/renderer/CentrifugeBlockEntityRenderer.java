/*
 * Draws a centrifuge block each frame: a three-digit progress readout on its front face, an
 * optional rotor plate, and up to four tilted test tubes that spin together while the machine
 * runs. The render method lazily loads the sprites first and computes one shared rotation angle.
 * It then hands that angle to the rotor and tube drawing. Every drawing step pushes its own matrix
 * transform and pops it afterwards, so offsets and scales never carry over between parts. Rotor
 * boxes are built from unit-cube quads whose normals come from their vertex winding.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.common.block.CentrifugeBlock;
import com.selvora.immersivescience.common.block.entity.CentrifugeBlockEntity;
import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.core.ModBlocks;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import java.util.Locale;

import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandlerRegistry;
import net.minecraft.class_1058;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3532;
import net.minecraft.class_3612;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_827;

public final class CentrifugeBlockEntityRenderer implements class_827<CentrifugeBlockEntity> {
	/**
	 * Horizontal distance from the block centre to each tube mount.
	 */
	private static final float SLOT_RADIUS = 0.155f;
	/**
	 * Height of the rotor deck's underside; tubes mount at this height too, and the rotor's detail
	 * blocks sit at 0.3895 + 0.0625 = 0.452, right on the deck top.
	 */
	private static final float ROTOR_DECK_Y = 0.3895f;
	private static final float TUBE_ORIGIN_Y = -0.45499998f;

	/**
	 * The four sprites stay null until the first render call fills them in ensureSprites.
	 */
	private class_1058 glassSprite;
	private class_1058 liquidSprite;
	private class_1058 powderSprite;
	private class_1058 rotorSprite;
	private final class_327 textRenderer;

	public CentrifugeBlockEntityRenderer(class_5614.class_5615 context) {
		this.textRenderer = context.method_32143();
	}

	/**
	 * Called every frame; sprites must be loaded before any geometry that samples them is drawn.
	 */
	@Override
	public void method_3569(CentrifugeBlockEntity centrifuge, float tickDelta, class_4587 matrices,
							class_4597 vertexConsumers, int light, int overlay) {
		ensureSprites();
		// While running, the angle is world time (taken modulo one turn of 15 ticks) plus the
		// partial tick times 24 degrees, so one full turn takes 15 ticks. When stopped, the angle
		// is 0 and the tubes rest at the facing angle.
		float rotation = centrifuge.isRunning()
			? ((centrifuge.method_10997().method_8510() % 15L) + tickDelta) * 24.0f
			: 0.0f;
		// For example, a facing whose horizontal angle is 90 gives an offset of 180 - 90 = 90
		// degrees, added to the spin so that a stopped rotor still lines up with the block's
		// front.
		float facingRotation = 180.0f - centrifuge.method_11010().method_11654(CentrifugeBlock.FACING).method_10144(); float visualRotation = rotation + facingRotation;
		// Drawn before the spin is applied and inside its own push/pop, so the readout stays
		// still.
		this.renderStatusDisplay(centrifuge, matrices, vertexConsumers);
		if (centrifuge.hasPartitionRotor()) {
			this.renderPartitionRotor(visualRotation, matrices, vertexConsumers, light);
		}
		// Four fixed slots; an empty slot draws nothing, but the other slots keep their
		// quarter-turn positions.
		for (int slot = 0; slot < 4; slot++) {
			class_1799 stack = centrifuge.getTestTube(slot);
			if (stack.method_7960()) {
				continue;
			}
			matrices.method_22903();
			matrices.method_22904(0.5, 0.0, 0.5);
			// Tubes turn with the rotor, each slot a quarter turn apart, tilted outward.
			matrices.method_22907(class_7833.field_40716.rotationDegrees(visualRotation));
			matrices.method_22907(class_7833.field_40716.rotationDegrees(slot * 90.0f));
			// The rotations above are applied before this offset, so the offset swings around the
			// block centre; slot 2, for example, ends up 180 degrees from slot 0.
			matrices.method_46416(0.0f, ROTOR_DECK_Y, -SLOT_RADIUS); matrices.method_22907(class_7833.field_40714.rotationDegrees(18.0f));
			this.renderContents(stack, matrices, vertexConsumers, light);
			this.renderTubeShell(matrices, vertexConsumers, light);
			matrices.method_22909();
		}
	}

	private void renderStatusDisplay(CentrifugeBlockEntity centrifuge, class_4587 matrices,
		class_4597 vertexConsumers) {
		// Integer percent, capped at 100; Math.max avoids a division by zero when no run time is
		// set. For example, progress 45 of 60 gives 75.
		int percent = Math.min(100, centrifuge.getProgress() * 100 / Math.max(1, centrifuge.getRequiredRunTicks()));
		// Zero-padded to three digits, so 75 shows as "075" and 5 as "005".
		String text = String.format(Locale.ROOT, "%03d", percent);

		class_2350 facing = centrifuge.method_11010().method_11654(CentrifugeBlock.FACING);
		matrices.method_22903();
		matrices.method_46416(0.5f, 0.0f, 0.5f);
		matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0f - facing.method_10144()));
		matrices.method_46416(-0.5f, 0.0f, -0.5f);
		matrices.method_46416(7.0f / 16.0f, 9.0f / 64.0f, 7.8f / 64.0f);
		float scale = 0.0048f;
		// The negative x and y scale flips the text so it reads upright on the face; 0.0048 block
		// units per text pixel keeps it small.
		matrices.method_22905(-scale, -scale, scale);
		int color = centrifuge.isRunning() ? 0xff86d39a : 0xffd8e2de;
		// The x offset of minus half the text width centres the string on the anchor point; green
		// is used while running, pale grey otherwise.
		this.textRenderer.method_27521(
			text,
			-this.textRenderer.method_1727(text) / 2.0f,
			-4.0f,
			color,
			false,
			matrices.method_23760().method_23761(),
			vertexConsumers,
			class_327.class_6415.field_33995,
			0,
			15728880
		);
		matrices.method_22909();
	}

	private void renderPartitionRotor(float rotation, class_4587 matrices,
			class_4597 vertexConsumers, int light) {
		matrices.method_22903();
		matrices.method_46416(0.5f, 0.0f, 0.5f);
		// Rotor spins together with the tubes.
		matrices.method_22907(class_7833.field_40716.rotationDegrees(rotation));

		// The three deck slabs form a plate about 0.4375 wide on both axes, with narrower end
		// slabs that trim the corners.
		renderTintedBox(matrices, vertexConsumers, light, -0.125f, ROTOR_DECK_Y, -0.21875f, 0.25f, 0.0625f, 0.09375f, 0xffd6e0dc);
		renderTintedBox(matrices, vertexConsumers, light, -0.21875f, ROTOR_DECK_Y, -0.125f, 0.4375f, 0.0625f, 0.25f, 0xffe6ece9);
		renderTintedBox(matrices, vertexConsumers, light, -0.125f, ROTOR_DECK_Y, 0.125f, 0.25f, 0.0625f, 0.09375f, 0xffc6d1cd);

		float detailY = 0.452f;
		renderTintedBox(matrices, vertexConsumers, light, -0.0625f, detailY, -0.18625f, 0.125f, 0.0625f, 0.0625f, 0xff30393b);
		renderTintedBox(matrices, vertexConsumers, light, -0.0625f, detailY, 0.12375f, 0.125f, 0.0625f, 0.0625f, 0xff30393b);
		renderTintedBox(matrices, vertexConsumers, light, -0.18625f, detailY, -0.0625f, 0.0625f, 0.0625f, 0.125f, 0xff3d484a);
		renderTintedBox(matrices, vertexConsumers, light, 0.12375f, detailY, -0.0625f, 0.0625f, 0.0625f, 0.125f, 0xff3d484a);
		renderTintedBox(matrices, vertexConsumers, light, -0.0625f, detailY, -0.0625f, 0.125f, 0.0625f, 0.125f, 0xff6b7879);

		matrices.method_22909();
	}

	/**
	 * Moves to the box's min corner and scales a unit cube to width by height by depth; the pop
	 * keeps that scale from reaching later boxes.
	 */
	private void renderTintedBox(class_4587 matrices, class_4597 vertexConsumers, int light, float x,
								 float y, float z, float width, float height, float depth, int color) {
		matrices.method_22903();
		matrices.method_46416(x, y, z);
		matrices.method_22905(width, height, depth);
		class_4588 consumer = vertexConsumers.getBuffer(
			class_1921.method_23572(this.rotorSprite.method_45852())
		);
		box(matrices.method_23760(), consumer, this.rotorSprite, light, color);
		matrices.method_22909();
	}

	/**
	 * Emits the six faces of the 0..1 cube, each as one quad with the same tint.
	 */
	private static void box(class_4587.class_4665 entry, class_4588 consumer, class_1058 sprite,
							int light, int color) {
		quad(entry, consumer, sprite, light, color, 0, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1);
		quad(entry, consumer, sprite, light, color, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0, 1, 0);
		quad(entry, consumer, sprite, light, color, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1);
		quad(entry, consumer, sprite, light, color, 1, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0);
		quad(entry, consumer, sprite, light, color, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0);
		quad(entry, consumer, sprite, light, color, 1, 0, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1);
	}

	/**
	 * The normal is the cross product (p2-p1)x(p3-p1), so winding decides its direction. The first
	 * bottom face gives u=(1,0,0) and v=(1,0,1), so n=(0,-1,0), pointing down.
	 */
	private static void quad(class_4587.class_4665 entry, class_4588 consumer,
							 class_1058 sprite, int light, int color,
							 float x1, float y1, float z1, float x2, float y2, float z2,
							 float x3, float y3, float z3, float x4, float y4, float z4) {
		float ux = x2 - x1;
		float uy = y2 - y1;
		float uz = z2 - z1;
		float vx = x3 - x1;
		float vy = y3 - y1;
		float vz = z3 - z1;
		float nx = uy * vz - uz * vy;
		float ny = uz * vx - ux * vz;
		float nz = ux * vy - uy * vx;
		float normalLength = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
		// A degenerate quad leaves the unnormalised near-zero normal instead of dividing by almost
		// nothing.
		if (normalLength > 1.0e-5f) {
			nx /= normalLength;
			ny /= normalLength;
			nz /= normalLength;
		}

		// The corner UVs (0,1),(0,0),(1,0),(1,1) stretch the whole sprite over each face.
		vertex(entry, consumer, sprite, x1, y1, z1, 0, 1, light, color, nx, ny, nz);
		vertex(entry, consumer, sprite, x2, y2, z2, 0, 0, light, color, nx, ny, nz);
		vertex(entry, consumer, sprite, x3, y3, z3, 1, 0, light, color, nx, ny, nz);
		vertex(entry, consumer, sprite, x4, y4, z4, 1, 1, light, color, nx, ny, nz);
	}

	private static void vertex(class_4587.class_4665 entry, class_4588 consumer, class_1058 sprite,
							   float x, float y, float z, float u, float v, int light, int color,
							   float nx, float ny, float nz) {
		// u and v in 0..1 are mapped into the sprite's own rectangle on the atlas; the normal is
		// transformed by the same matrix entry as the position.
		consumer.method_56824(entry, x, y, z)
			.method_22913(sprite.method_4580(u), sprite.method_4570(v))
			.method_60803(light)
			.method_60831(entry, nx, ny, nz)
			.method_22922(class_4608.field_21444)
			.method_39415(color);
	}

	/**
	 * A crystal pellet is drawn at the tube bottom first, and then the solution is layered on top
	 * of it.
	 */
	private void renderContents(class_1799 stack, class_4587 matrices, class_4597 vertexConsumers, int light) {
		CrystalComponent crystal = stack.method_57824(ModDataComponentTypes.CRYSTAL);
		float contentsBottom = -0.355f;
		float pelletHeight = 0.0f;
		if (crystal != null && crystal.massMilligrams() > 0) {
			// Mass is scaled against 10,000 mg and clamped to at least 0.15, so even a small
			// pellet stays visible. For example, 2,500 mg gives 0.25 and a height of 0.03, while
			// 500 mg is raised to 0.15, a height of 0.018.
			float fraction = class_3532.method_15363(crystal.massMilligrams() / 10_000.0f, 0.15f, 1.0f);
			pelletHeight = 0.12f * fraction;
			TestTubeGeometryRenderer.renderContentsRange(
				matrices.method_23760(),
				vertexConsumers.getBuffer(GlasswareLiquidRenderer.narrowTubeLayer()),
				this.powderSprite,
				light,
				0xff000000 | crystal.color() & 0x00ffffff,
				0.0f,
				0.0f,
				contentsBottom,
				contentsBottom + pelletHeight
			);
		}
		SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
		// Returns with the pellet, if any, already drawn.
		if (solution == null || solution.getVolume() <= 0) {
			return;
		}
		float fraction = class_3532.method_15363(solution.getVolume() / 100.0f, 0.0f, 1.0f);
		float liquidBottom = contentsBottom + pelletHeight;
		// The liquid fills from the pellet top toward 0.13. With no pellet and a volume of 50:
		// -0.355 + 0.485 * 0.5 = -0.1125.
		float liquidTop = liquidBottom + (0.13f - liquidBottom) * fraction;
		TestTubeGeometryRenderer.renderContentsRange(
			matrices.method_23760(),
			GlasswareRenderMaterial.solutionBuffer(vertexConsumers),
			this.liquidSprite,
			light,
			GlasswareRenderMaterial.solutionTint(solution.getColor()),
			0.0f,
			0.0f,
			liquidBottom,
			liquidTop
		);
	}

	/**
	 * Draws the glass around the contents in the same tilted tube frame, offset along the tube by
	 * TUBE_ORIGIN_Y.
	 */
	private void renderTubeShell(class_4587 matrices, class_4597 vertexConsumers, int light) {
		class_4588 consumer = GlasswareRenderMaterial.shellBuffer(vertexConsumers);
		TestTubeGeometryRenderer.renderShell(
			matrices.method_23760(),
			consumer,
			this.glassSprite,
			light,
			0.0f,
			TUBE_ORIGIN_Y,
			0.0f
		);
	}

	/**
	 * All four sprites are assigned together, so a null glassSprite means none are loaded yet.
	 * After the first call this is a single check.
	 */
	private void ensureSprites() {
		if (this.glassSprite != null) {
			return;
		}
		class_310 client = class_310.method_1551();
		// The glass texture is taken from the sprite of the beaker block's default-state model.
		this.glassSprite = client.method_1541().method_3349(ModBlocks.BEAKER.method_9564()).method_4711();
		// Uses the first of water's fluid sprites.
		this.liquidSprite = FluidRenderHandlerRegistry.INSTANCE.get(class_3612.field_15910)
			.getFluidSprites(null, null, class_3612.field_15910.method_15785())[0];
		this.powderSprite = LaboratoryMaterialSprites.block("lab2_render_pixel");
		this.rotorSprite = LaboratoryMaterialSprites.block("lab2_steel");
	}
}

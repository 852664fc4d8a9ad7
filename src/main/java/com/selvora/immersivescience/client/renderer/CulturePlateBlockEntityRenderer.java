/*
 * Draws a culture plate's contents in block space after turning the pose about the block centre to
 * match the block's FACING. The medium is a box whose top rises with its fill fraction, and it has
 * a smear of nine sample patches on top when the plate holds a sample. Chromatography paper is a
 * tilted slab with one origin spot and streak per lane. The streak height follows development
 * progress and is eased per plate through a weak map that is cleared when the paper is taken out.
 * Sprites are looked up on the first render, and every shape goes through box, quad and vertex,
 * which apply flat face shading.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.common.block.CulturePlateBlock;
import com.selvora.immersivescience.common.block.entity.CulturePlateBlockEntity;
import com.selvora.immersivescience.common.chemistry.separation.PetriDishChemistry;
import com.selvora.immersivescience.common.component.ChromatogramComponent;
import com.selvora.immersivescience.common.component.ChromatographySampleComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandlerRegistry;
import net.minecraft.class_1058;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_3532;
import net.minecraft.class_3612;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_827;

public final class CulturePlateBlockEntityRenderer implements class_827<CulturePlateBlockEntity> {
	private static final int AGAR_COLOR = 0xe8e7dcaa;
	/**
	 * The medium top is MEDIUM_BOTTOM_Y + 0.022 * fill, so it reaches MEDIUM_HALF_FULL_TOP_Y at
	 * fill 1; for example, fill 0.5 gives 0.060.
	 */
	private static final float MEDIUM_BOTTOM_Y = 0.049F;
	private static final float MEDIUM_HALF_FULL_TOP_Y = 0.071F;
	private static final float PAPER_LEFT_X = 0.395F;
	private static final float PAPER_RIGHT_X = 0.605F;
	private static final float PAPER_BOTTOM_Y = 0.045F;
	private static final float PAPER_TOP_Y = 0.315F;
	/**
	 * Lane streaks grow from the baseline toward PAPER_LANE_TOP_Y, a span of 0.197 that retention
	 * fractions are scaled by.
	 */
	private static final float PAPER_BASELINE_Y = 0.073F;
	private static final float PAPER_LANE_TOP_Y = 0.270F;
	/**
	 * Caps the lanes taken from either the sample or the chromatogram component, which also keeps
	 * laneStep from getting too thin.
	 */
	private static final int MAX_VISIBLE_LANES = 8;
	/**
	 * Indexed 0 to 8 by the nine fixed patches in renderSampleSmear, so a new patch needs a new
	 * entry here.
	 */
	private static final int[] SAMPLE_COLORS = {
		0xff777d76, 0xff8b9088, 0xff686f69, 0xff9a9d94, 0xff737a72, 0xff858b82, 0xff626963, 0xff92968d, 0xff70776f
	};
	/**
	 * All four sprites stay null until ensureSprites runs.
	 */
	private class_1058 liquidSprite;
	private class_1058 agarSprite;
	private class_1058 sampleSprite;
	private class_1058 paperSprite;
	/**
	 * Keyed weakly by block entity so unloaded plates drop out on their own, and removed
	 * explicitly when the paper is taken off.
	 */
	private final Map<CulturePlateBlockEntity, BarHeight> laneTransitions = new WeakHashMap<>();

	public CulturePlateBlockEntityRenderer(class_5614.class_5615 context) {
	}

	@Override
	public void method_3569(
		CulturePlateBlockEntity plate,
		float tickDelta,
		class_4587 poseStack,
		class_4597 bufferSource,
		int light,
		int overlay
	) {
		// Must run before any box call, because box needs non-null sprites.
		ensureSprites();
		poseStack.method_22903();
		class_2350 side = plate.method_11010().method_11654(CulturePlateBlock.FACING);
		// Translate to the block centre, rotate about Y by 180 minus the facing angle, then
		// translate back, so the turn pivots on the centre and not on the block corner.
		poseStack.method_22904(0.5D, 0.0D, 0.5D);
		poseStack.method_22907(class_7833.field_40716.rotationDegrees(180.0F - side.method_10144()));
		poseStack.method_22904(-0.5D, 0.0D, -0.5D);

		SolutionComponent medium = plate.getMedium();
		if (medium != null && medium.getVolume() > 0) {
			// The medium counts as solid (agar sprite and fixed colour) when contains(SUGAR, 1)
			// holds; otherwise it is drawn with the liquid sprite in the solution's own colour.
			boolean solidMedium = medium.contains(SolutionComponent.Substance.SUGAR, 1);
			float fill = PetriDishChemistry.fillFraction(medium.getVolume());
			float topY = MEDIUM_BOTTOM_Y + (MEDIUM_HALF_FULL_TOP_Y - MEDIUM_BOTTOM_Y) * fill;
			class_1058 sprite = solidMedium ? agarSprite : liquidSprite;
			class_1921 layer = class_1921.method_29380();
			box(poseStack, bufferSource, sprite, layer, light, solidMedium ? AGAR_COLOR : medium.getColor(), 0.33F, MEDIUM_BOTTOM_Y, 0.33F, 0.67F, topY, 0.67F);
			if (plate.getSample() != null) {
				// The smear is drawn relative to the medium's current top, so it rides up and down
				// with the fill level.
				renderSampleSmear(poseStack, bufferSource, light, topY);
			}
		}

		class_1799 paper = plate.getChromatographyPaper();
		if (!paper.method_7960()) {
			renderChromatographyPaper(plate, paper, poseStack, bufferSource, light);
		} else {
			// Dropping the entry means the next paper starts uninitialised and snaps to its height
			// instead of easing from an old one.
			laneTransitions.remove(plate);
		}
		poseStack.method_22909();
	}

	private void renderChromatographyPaper(
		CulturePlateBlockEntity plate,
		class_1799 paper,
		class_4587 poseStack,
		class_4597 bufferSource,
		int light
	) {
		poseStack.method_22903();
		// Pivots the paper's 4 degree tilt about the X axis at its bottom edge (z 0.53) so the
		// base stays in place.
		poseStack.method_46416(0.5F, PAPER_BOTTOM_Y, 0.53F);
		poseStack.method_22907(class_7833.field_40714.rotationDegrees(4.0F));
		poseStack.method_46416(-0.5F, 0.0F, -0.53F);
		box(poseStack, bufferSource, paperSprite, class_1921.method_23581(), light, 0xffefe2b6, PAPER_LEFT_X, PAPER_BOTTOM_Y, 0.495F, PAPER_RIGHT_X, PAPER_TOP_Y, 0.507F);

		List<int[]> lanes = collectLanes(paper);
		int progress = plate.getChromatographyProgress();
		// Progress CHROMATOGRAPHY_TICKS means fully developed. This value is not clamped, so an
		// overshoot is caught only by the Math.min below.
		float developed = progress / (float) CulturePlateBlockEntity.CHROMATOGRAPHY_TICKS;
		float maxTravelFraction = 0.0F;
		for (int[] lane : lanes) {
			// Retention is in basis points, so 5000 becomes 0.5; the tallest lane sets how far the
			// shared bar grows.
			maxTravelFraction = Math.max(maxTravelFraction, lane[1] / 10_000.0F);
		}
		float minimumSpotHeight = 0.012F;
		// Example: developed 0.5 with a tallest lane of 8000 gives 0.5 * 0.8 * 0.197 = 0.0788, so
		// the top sits at 0.1518. The 0.012 floor keeps a stub visible at progress 0.
		float grown = Math.max(minimumSpotHeight, developed * maxTravelFraction * (PAPER_LANE_TOP_Y - PAPER_BASELINE_Y));
		float rawTopY = Math.min(PAPER_LANE_TOP_Y, PAPER_BASELINE_Y + grown);
		// One eased height is shared by all lanes, and each lane is then capped at its own final
		// height.
		float currentTopY = smoothBarHeight(plate, rawTopY);
		float usableWidth = 0.178F;
		// lanes is never empty because of the fallback lane, so this division is safe. Two lanes
		// give a step of 0.089 and a streak width of 0.020, and eight give 0.02225 and 0.0156.
		float laneStep = usableWidth / lanes.size();
		float streakWidth = Math.min(0.020F, laneStep * 0.7F);
		float originWidth = Math.min(0.026F, laneStep * 0.9F);
		for (int index = 0; index < lanes.size(); index++) {
			int[] lane = lanes.get(index);
			int color = lane[0];
			// Lane centres are spaced evenly from 0.411 across the 0.178 usable width.
			float centerX = 0.411F + laneStep * (index + 0.5F);
			float laneFinalY = PAPER_BASELINE_Y + lane[1] / 10_000.0F * (PAPER_LANE_TOP_Y - PAPER_BASELINE_Y);
			float laneTopY = Math.min(currentTopY, laneFinalY);
			// The origin spot is drawn for every lane, straddling the paper's front face (z
			// 0.495).
			box(poseStack, bufferSource, paperSprite, class_1921.method_23581(), light, color, centerX - originWidth / 2.0F, 0.069F, 0.492F, centerX + originWidth / 2.0F, 0.082F, 0.496F);
			// A lane with zero retention has its final height at the baseline, so it shows only
			// its origin spot.
			if (laneTopY > PAPER_BASELINE_Y) {
				box(poseStack, bufferSource, paperSprite, class_1921.method_23581(), light, color, centerX - streakWidth / 2.0F, PAPER_BASELINE_Y, 0.491F, centerX + streakWidth / 2.0F, laneTopY, 0.495F);
			}
		}
		poseStack.method_22909();
	}

	// Eases the displayed bar height toward the target instead of jumping when progress changes.
	private float smoothBarHeight(CulturePlateBlockEntity plate, float targetTopY) {
		BarHeight height = laneTransitions.computeIfAbsent(plate, ignored -> new BarHeight());
		long now = System.nanoTime();
		if (!height.initialized) {
			height.initialized = true;
			height.start = targetTopY;
			height.target = targetTopY;
			height.startNanos = now;
			return targetTopY;
		}
		float displayed = height.heightAt(now);
		if (Math.abs(height.target - targetTopY) > 0.0001F) {
			height.start = displayed;
			height.target = targetTopY;
			height.startNanos = now;
		}
		return height.heightAt(now);
	}

	private static final class BarHeight {
		private static final long DURATION_NANOS = 350_000_000L;
		private float start;
		private float target;
		private long startNanos;
		private boolean initialized;

		private float heightAt(long now) {
			float progress = class_3532.method_15363((now - startNanos) / (float) DURATION_NANOS, 0.0F, 1.0F);
			// Smoothstep, 3p² - 2p³: at 175 ms p is 0.5 and the eased value is also 0.5, and the
			// motion is slower near both ends.
			float eased = progress * progress * (3.0F - 2.0F * progress);
			return class_3532.method_16439(eased, start, target);
		}
	}

	/**
	 * Returns {colour, retention basis points} pairs. Sample analytes take priority, chromatogram
	 * bands are read only if there are no analytes, and blank paper gets one grey lane at 5000,
	 * which is halfway up.
	 */
	private static List<int[]> collectLanes(class_1799 paper) {
		List<int[]> lanes = new ArrayList<>();
		ChromatographySampleComponent spot = paper.method_57824(ModDataComponentTypes.CHROMATOGRAPHY_SAMPLE);
		if (spot != null) {
			for (ChromatographySampleComponent.MoleculeAnalyte analyte : spot.moleculeAnalytes()) {
				lanes.add(new int[]{analyte.contents().color(), analyte.retentionBasisPoints()});
				if (lanes.size() >= MAX_VISIBLE_LANES) {
					break;
				}
			}
		}
		if (lanes.isEmpty()) {
			ChromatogramComponent chromatogram = paper.method_57824(ModDataComponentTypes.CHROMATOGRAM);
			if (chromatogram != null) {
				for (ChromatogramComponent.Band band : chromatogram.bands()) {
					lanes.add(new int[]{band.color(), band.retentionBasisPoints()});
					if (lanes.size() >= MAX_VISIBLE_LANES) {
						break;
					}
				}
			}
		}
		// Fallback lane so blank paper still shows a single spot.
		if (lanes.isEmpty()) {
			lanes.add(new int[]{0xff4d5654, 5_000});
		}
		return lanes;
	}

	@Override
	public boolean method_3563(CulturePlateBlockEntity plate) {
		return true;
	}

	/**
	 * The patches sit 0.001 to 0.006 above the medium top, so they do not share a plane with the
	 * medium's top face.
	 */
	private void renderSampleSmear(class_4587 poseStack, class_4597 bufferSource, int light, float top) {
		class_1921 layer = class_1921.method_23581();
		float minY = top + 0.001F;
		float maxY = top + 0.006F;
		samplePatch(poseStack, bufferSource, layer, light, 0, 0.465F, 0.456F, 0.535F, 0.525F, minY, maxY);
		samplePatch(poseStack, bufferSource, layer, light, 1, 0.438F, 0.443F, 0.487F, 0.482F, minY, maxY);
		samplePatch(poseStack, bufferSource, layer, light, 2, 0.516F, 0.441F, 0.563F, 0.479F, minY, maxY);
		samplePatch(poseStack, bufferSource, layer, light, 3, 0.426F, 0.487F, 0.477F, 0.535F, minY, maxY);
		samplePatch(poseStack, bufferSource, layer, light, 4, 0.529F, 0.484F, 0.575F, 0.533F, minY, maxY);
		samplePatch(poseStack, bufferSource, layer, light, 5, 0.443F, 0.523F, 0.493F, 0.559F, minY, maxY);
		samplePatch(poseStack, bufferSource, layer, light, 6, 0.485F, 0.531F, 0.537F, 0.570F, minY, maxY);
		samplePatch(poseStack, bufferSource, layer, light, 7, 0.411F, 0.502F, 0.445F, 0.526F, minY, maxY);
		samplePatch(poseStack, bufferSource, layer, light, 8, 0.552F, 0.510F, 0.584F, 0.532F, minY, maxY);
	}

	private void samplePatch(
		class_4587 poseStack,
		class_4597 bufferSource,
		class_1921 layer,
		int light,
		int colorIndex,
		float minX,
		float minZ,
		float maxX,
		float maxZ,
		float minY,
		float maxY
	) {
		box(poseStack, bufferSource, sampleSprite, layer, light, SAMPLE_COLORS[colorIndex], minX, minY, minZ, maxX, maxY, maxZ);
	}

	/**
	 * liquidSprite is assigned last and is the value checked here, so once it is non-null all four
	 * sprites are set.
	 */
	private void ensureSprites() {
		if (liquidSprite != null) {
			return;
		}
		paperSprite = LaboratoryMaterialSprites.block("lab2_panel");
		agarSprite = LaboratoryMaterialSprites.block("lab2_ceramic_inner");
		sampleSprite = LaboratoryMaterialSprites.block("lab3_graphite");
		// Takes the first sprite of the fluid render handler's sprite array.
		liquidSprite = FluidRenderHandlerRegistry.INSTANCE.get(class_3612.field_15910).getFluidSprites(null, null, class_3612.field_15910.method_15785())[0];
	}

	/**
	 * Emits six faces: bottom, top, +Z, -Z, -X and +X. The winding order of each face sets the
	 * direction of the normal that quad computes.
	 */
	private static void box(
		class_4587 poseStack,
		class_4597 bufferSource,
		class_1058 sprite,
		class_1921 layer,
		int light,
		int color,
		float minX,
		float minY,
		float minZ,
		float maxX,
		float maxY,
		float maxZ
	) {
		class_4588 consumer = bufferSource.getBuffer(layer);
		class_4587.class_4665 pose = poseStack.method_23760();
		quad(pose, consumer, sprite, light, color, minX, minY, minZ, minX, minY, maxZ, maxX, minY, maxZ, maxX, minY, minZ);
		quad(pose, consumer, sprite, light, color, minX, maxY, maxZ, minX, maxY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ);
		quad(pose, consumer, sprite, light, color, minX, minY, maxZ, minX, maxY, maxZ, maxX, maxY, maxZ, maxX, minY, maxZ);
		quad(pose, consumer, sprite, light, color, maxX, minY, minZ, maxX, maxY, minZ, minX, maxY, minZ, minX, minY, minZ);
		quad(pose, consumer, sprite, light, color, minX, minY, minZ, minX, maxY, minZ, minX, maxY, maxZ, minX, minY, maxZ);
		quad(pose, consumer, sprite, light, color, maxX, minY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ, maxX, minY, minZ);
	}

	/**
	 * The normal is the cross product of (v2 - v1) and (v3 - v1). A degenerate quad falls back to
	 * straight up. The colour is darkened by FaceShading for that normal, and the UVs span the
	 * whole sprite.
	 */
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
		float length = (float)Math.sqrt(nx * nx + ny * ny + nz * nz);
		if (length > 1.0E-5F) {
			nx /= length;
			ny /= length;
			nz /= length;
		} else {
			nx = 0.0F;
			ny = 1.0F;
			nz = 0.0F;
		}
		color = FaceShading.tint(color, FaceShading.factor(nx, ny, nz));
		vertex(pose, consumer, sprite, x1, y1, z1, 0.0F, 1.0F, light, color, nx, ny, nz);
		vertex(pose, consumer, sprite, x2, y2, z2, 0.0F, 0.0F, light, color, nx, ny, nz);
		vertex(pose, consumer, sprite, x3, y3, z3, 1.0F, 0.0F, light, color, nx, ny, nz);
		vertex(pose, consumer, sprite, x4, y4, z4, 1.0F, 1.0F, light, color, nx, ny, nz);
	}

	private static void vertex(
		class_4587.class_4665 pose,
		class_4588 consumer,
		class_1058 sprite,
		float x,
		float y,
		float z,
		float u,
		float v,
		int light,
		int color,
		float normalX,
		float normalY,
		float normalZ
	) {
		// Writes the position and normal through the pose, then the sprite-mapped UV, light, a
		// fixed overlay and the colour.
		consumer.method_56824(pose, x, y, z)
			.method_22913(sprite.method_4580(u), sprite.method_4570(v))
			.method_60803(light)
			.method_60831(pose, normalX, normalY, normalZ)
			.method_22922(class_4608.field_21444)
			.method_39415(color);
	}
}

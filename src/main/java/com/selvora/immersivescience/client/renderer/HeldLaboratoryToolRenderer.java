/*
 * Builds and draws small block-style models of four laboratory items held in a hand, writing
 * coloured quads straight into a vertex consumer. render is the entry point: it rejects non-hand
 * modes and other items, refreshes the shared sprite, picks a ToolShape, applies that shape's hand
 * transform, then calls one of four model builders. The pH meter, waste bag and stopcock fill a
 * VoxelTool grid with coloured boxes in order, later fills overwriting earlier ones, and
 * renderVoxels emits only the exposed faces. The thermometer and the pH needle use fractional
 * boxes and quads instead. Every quad passes through quad and vertex, which shade the colour by
 * the face normal.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.client.hud.TargetedSolutionLookup;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.core.ModItems;

import net.minecraft.class_1058;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;
import net.minecraft.class_811;

import org.jetbrains.annotations.Nullable;

/**
 * Voxel renderer for the pH meter, thermometer, automatic stopcock and biohazard waste bag when
 * held in a hand.
 *
 * <p>The tools are built on a coarse 20-pixel voxel grid, with one quad per exposed voxel face
 * carrying a baked directional shade ({@link FaceShading}). In first person the pH meter shows the
 * pH of the targeted solution (neutral 7.0 otherwise), and the thermometer shows the targeted
 * solution's temperature, falling back to the holder's environment temperature.
 */
public final class HeldLaboratoryToolRenderer {
    /**
     * One pixel in model units (1/16), so the 20-cell voxel grid spans 1.25 units; the offsets
     * below are pixel multiples, e.g. FIRST_PERSON_Y is 4 pixels, 0.25 units.
     */
    static final float GRID = 0.0625F;
    static final float FIRST_PERSON_X = 1.0F * GRID;
    static final float FIRST_PERSON_Y = 4.0F * GRID;
    static final float FIRST_PERSON_Z = 1.0F * GRID;
    static final float THIRD_PERSON_LATERAL_X = 0.0F;
    static final float THIRD_PERSON_PALM_DEPTH_Y = -1.0F * GRID;
    /**
     * The pH meter and thermometer use these depths of 2.25 and 1.25 pixels in place of
     * THIRD_PERSON_PALM_DEPTH_Y, which covers the bag and stopcock.
     */
    static final float PH_METER_THIRD_PERSON_PALM_DEPTH_Y = 0.140625F;
    static final float THERMOMETER_THIRD_PERSON_PALM_DEPTH_Y = 0.078125F;
    static final float THIRD_PERSON_VERTICAL_Z = 1.0F * GRID;
    static final float THIRD_PERSON_PITCH_DEGREES = 45.0F;
    static final float YAW_DEGREES = 15.0F;
    static final float THERMOMETER_FIRST_PERSON_YAW_DEGREES = -45.0F;

    // ARGB palette.
    private static final int CHARCOAL = 0xFF1F2729;
    /**
     * Every palette entry has a full alpha byte, so none equals 0, the value VoxelTool reserves
     * for an empty cell and fill rejects.
     */
    private static final int GRAPHITE = 0xFF303A3D;
    private static final int DARK_STEEL = 0xFF59666B;
    private static final int STEEL = 0xFF7C8993;
    private static final int LIGHT_STEEL = 0xFFA8B3BA;
    private static final int CLEAN_SHELL = 0xFFF4F8F7;
    private static final int GLASS_HIGHLIGHT = 0xFFD4E5F7;
    private static final int GLASS_LIGHT = 0xFFB3CFEC;
    private static final int GLASS_SHADOW = 0xFF5D8FC2;
    private static final int FRESH_GREEN = 0xFF62B67A;
    private static final int GAUGE_FACE = 0xFFF4EEE2;
    private static final int ACIDIC_RED = 0xFFD4434D;
    private static final int BASIC_BLUE = 0xFF5D8FC2;
    private static final int GAUGE_NEEDLE = 0xFFE7423D;
    private static final int THERMOMETER_RED = 0xFFD4434D;
    private static final int HAZARD_SHADOW = 0xFF92232E;
    private static final int HAZARD_RED = 0xFFB92E39;
    private static final int HAZARD_HIGHLIGHT = 0xFFD4434D;
    private static final int BLACK_SAFETY_MARK = 0xFF11191A;
    /** pH 7.0 as the fixed-point value carried by the solution component. */
    private static final int NEUTRAL_PH_TIMES_TEN = 70;

    /**
     * Reassigned by ensureSprite at the start of each render call and read by every builder, so it
     * is null only before the first render.
     */
    @Nullable
    private static class_1058 solidSprite;

    private HeldLaboratoryToolRenderer() {}

    /**
     * render gates on this, which is what lets shapeFor treat any remaining stack as the stopcock.
     */
    public static boolean isSupported(class_1799 stack) {
        return stack.method_31574(ModItems.PH_METER)
                || stack.method_31574(ModItems.THERMOMETER)
                || stack.method_31574(ModItems.AUTOMATIC_STOPCOCK)
                || stack.method_31574(ModItems.BIOHAZARD_WASTE_BAG);
    }

    /**
     * Returns false without touching the pose stack when the mode is not a hand mode or the item
     * is not one of the four, so the caller can fall back to its own rendering; returns true once
     * a model has been drawn.
     */
    public static boolean render(class_1309 holder, class_1799 stack, class_811 mode,
            class_4587 poseStack, class_4597 buffers, int packedLight) {
        if (!isHandMode(mode) || !isSupported(stack)) {
            return false;
        }
        // Must run before any builder, since all of them read solidSprite for UVs and the render
        // layer.
        ensureSprite();
        // Paired with the pop before the return, so the hand transform and scale stay confined to
        // this model.
        poseStack.method_22903();
        ToolShape shape = shapeFor(stack);
        applyHandTransform(poseStack, mode, shape);
        class_4587.class_4665 pose = poseStack.method_23760();
        // Every branch requests the same layer built from the sprite; the branches differ only in
        // which builder they call and what live value it receives.
        if (shape == ToolShape.THERMOMETER) {
            class_4588 solid =
                    buffers.getBuffer(class_1921.method_23578(solidSprite.method_45852()));
            renderThermometer(
                    pose,
                    solid,
                    packedLight,
                    thermometerTemperatureCelsius(holder, mode));
        } else if (shape == ToolShape.PH_METER) {
            class_4588 solid =
                    buffers.getBuffer(class_1921.method_23578(solidSprite.method_45852()));
            renderPhMeter(pose, solid, packedLight, targetedPhTimesTen(mode));
        } else if (shape == ToolShape.BIOHAZARD_WASTE_BAG) {
            class_4588 consumer = buffers.getBuffer(
                    class_1921.method_23578(solidSprite.method_45852()));
            renderBiohazardWasteBag(pose, consumer, packedLight);
        } else {
            class_4588 consumer = buffers.getBuffer(
                    class_1921.method_23578(solidSprite.method_45852()));
            renderAutomaticStopcock(pose, consumer, packedLight);
        }
        poseStack.method_22909();
        return true;
    }

    /**
     * The four hand modes: first- and third-person for each hand. Any other mode makes render
     * decline.
     */
    static boolean isHandMode(class_811 mode) {
        return mode == class_811.field_4322
                || mode == class_811.field_4321
                || mode == class_811.field_4320
                || mode == class_811.field_4323;
    }

    /**
     * Picks out the two left-hand modes; applyHandTransform turns this into a -1 mirror factor.
     */
    static boolean isLeftHandMode(class_811 mode) {
        return mode == class_811.field_4321
                || mode == class_811.field_4323;
    }

    /**
     * Checked in a fixed order, with the stopcock as fallback; only reached after isSupported, so
     * no other item gets here.
     */
    private static ToolShape shapeFor(class_1799 stack) {
        if (stack.method_31574(ModItems.PH_METER)) {
            return ToolShape.PH_METER;
        }
        if (stack.method_31574(ModItems.THERMOMETER)) {
            return ToolShape.THERMOMETER;
        }
        if (stack.method_31574(ModItems.BIOHAZARD_WASTE_BAG)) {
            return ToolShape.BIOHAZARD_WASTE_BAG;
        }
        return ToolShape.AUTOMATIC_STOPCOCK;
    }

    /**
     * Applies, in order, a hand offset, a third-person tilt, a roll, a yaw, a uniform scale and a
     * recentring shift, each later step acting in the frame left by the earlier ones. Example for
     * the left-hand first-person thermometer: offset (-1, 6, 1) pixels since Y is 4 × 1.5, no
     * tilt, roll -1 × -25 = 25 degrees, yaw -1 × -45 = 45 degrees, scale 0.50, then shift by
     * (-0.5, -0.59375, -0.5).
     */
    private static void applyHandTransform(
            class_4587 poseStack, class_811 mode, ToolShape shape) {
        boolean firstPerson = mode.method_29998();
        // The X offset, roll and yaw are multiplied by this, so the left hand gets a mirrored pose
        // while Y and Z offsets stay the same.
        float mirror = isLeftHandMode(mode) ? -1.0F : 1.0F;
        float firstPersonY = shape == ToolShape.THERMOMETER
                ? FIRST_PERSON_Y * 1.5F
                : FIRST_PERSON_Y;
        float thirdPersonDepth = shape == ToolShape.PH_METER
                ? PH_METER_THIRD_PERSON_PALM_DEPTH_Y
                : shape == ToolShape.THERMOMETER
                ? THERMOMETER_THIRD_PERSON_PALM_DEPTH_Y
                : THIRD_PERSON_PALM_DEPTH_Y;
        poseStack.method_46416(
                mirror * (firstPerson ? FIRST_PERSON_X : THIRD_PERSON_LATERAL_X),
                firstPerson ? firstPersonY : thirdPersonDepth,
                firstPerson ? FIRST_PERSON_Z : THIRD_PERSON_VERTICAL_Z);
        // Only third-person poses are tilted; first-person poses keep the scaled model upright
        // apart from roll and yaw.
        if (!firstPerson) {
            poseStack.method_22907(class_7833.field_40714.rotationDegrees(THIRD_PERSON_PITCH_DEGREES));
        }
        // In first person the pH meter drops its enum roll of -10 degrees and faces straight at
        // the camera; every other case uses the enum's roll.
        float rollDegrees = firstPerson && shape == ToolShape.PH_METER
                ? 0.0F
                : shape.rollDegrees;
        // First-person thermometer yaws -45 degrees, the pH meter and thermometer otherwise get 0,
        // and the bag and stopcock always get 15.
        float yawDegrees = firstPerson && shape == ToolShape.THERMOMETER
                ? THERMOMETER_FIRST_PERSON_YAW_DEGREES
                : shape == ToolShape.PH_METER || shape == ToolShape.THERMOMETER
                ? 0.0F
                : YAW_DEGREES;
        poseStack.method_22907(class_7833.field_40718.rotationDegrees(mirror * rollDegrees));
        // Roll and yaw are mirrored so the left hand gets the mirrored pose.
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(mirror * yawDegrees));
        float scale = firstPerson ? shape.firstPersonScale : shape.thirdPersonScale;
        poseStack.method_22905(scale, scale, scale);
        // Comes after the scale, so these are model units: 0.5 is 8 pixels in X and Z, and gripY
        // (e.g. 0.4375, 7 pixels, for the pH meter) is the model height that lands on the hand
        // anchor.
        poseStack.method_46416(-0.5F, -shape.gripY, -0.5F);
    }

    /**
     * Fill order matters because later boxes overwrite earlier cells: the light steel strip
     * replaces the right column of the shell, and the gauge face and coloured scale cover the
     * graphite backing. The needle cannot sit on the integer grid, so it is drawn after the voxels
     * as free quads.
     */
    private static void renderPhMeter(
            class_4587.class_4665 pose, class_4588 solid, int packedLight, int phTimesTen) {
        VoxelTool tool = new VoxelTool();
        // Body.
        boxPixels(tool, CLEAN_SHELL, 2, 3, 6, 10, 14, 9);
        boxPixels(tool, LIGHT_STEEL, 9, 3, 6, 10, 14, 9);
        boxPixels(tool, GRAPHITE, 3, 14, 6, 9, 15, 9);
        boxPixels(tool, GRAPHITE, 1, 6, 6, 2, 11, 9);
        boxPixels(tool, GRAPHITE, 10, 6, 6, 11, 11, 9);
        // Gauge window with its acid/neutral/base scale. The needle is drawn separately as quads.
        boxPixels(tool, CHARCOAL, 3, 8, 8, 9, 13, 9);
        boxPixels(tool, GRAPHITE, 4, 9, 8, 8, 12, 9);
        boxPixels(tool, GAUGE_FACE, 4, 9, 8, 8, 11, 9);
        boxPixels(tool, ACIDIC_RED, 4, 11, 8, 5, 12, 9);
        boxPixels(tool, FRESH_GREEN, 5, 11, 8, 7, 12, 9);
        boxPixels(tool, BASIC_BLUE, 7, 11, 8, 8, 12, 9);
        // Ranges 4.5..7.5 pixels, inside the four-pixel scale spanning x 4..8 in the boxes above.
        float needleX = phGaugeNeedleXPixel(phTimesTen);
        // Status chip coloured by the pH band.
        boxPixels(tool, GRAPHITE, 3, 4, 8, 5, 6, 9);
        boxPixels(tool, LIGHT_STEEL, 4, 5, 8, 5, 6, 9);
        boxPixels(tool, GRAPHITE, 7, 4, 8, 9, 6, 9);
        // The status cell is one voxel at x 8, y 5 inside the graphite chip, coloured by the same
        // pH bands as phGaugeStatusColor.
        boxPixels(tool, phGaugeStatusColor(phTimesTen), 8, 5, 8, 9, 6, 9);
        // Cable and probe.
        boxPixels(tool, CHARCOAL, 10, 6, 7, 12, 7, 8);
        boxPixels(tool, CHARCOAL, 11, 7, 7, 13, 8, 8);
        boxPixels(tool, CHARCOAL, 12, 8, 7, 15, 9, 8);
        boxPixels(tool, GRAPHITE, 14, 6, 7, 15, 9, 8);
        boxPixels(tool, DARK_STEEL, 14, 0, 7, 15, 1, 8);
        boxPixels(tool, STEEL, 14, 1, 7, 15, 6, 8);
        boxPixels(tool, LIGHT_STEEL, 14, 4, 7, 15, 6, 8);
        renderVoxels(pose, solid, packedLight, tool, solidSprite);
        renderPhGaugeNeedle(pose, solid, packedLight, needleX);
    }

    /** Thin closed bar from the gauge pivot to the pH position on the scale. */
    private static void renderPhGaugeNeedle(
            class_4587.class_4665 pose,
            class_4588 solid,
            int packedLight,
            float needleXPixel) {
        // The pivot sits at x 6, the same X as neutral pH, so at pH 7.0 the needle is vertical: dx
        // is 0 and dy is 2 pixels.
        float startX = 6.0F * GRID;
        float startY = 9.35F * GRID;
        float endX = needleXPixel * GRID;
        float endY = 11.35F * GRID;
        float dx = endX - startX;
        float dy = endY - startY;
        // The end Y is always 2 pixels above the start Y, so this length is never zero and the
        // division below is defined.
        float length = class_3532.method_15355(dx * dx + dy * dy);
        float half = 0.09F * GRID;
        // Offset perpendicular to the needle direction, half the needle width on each side.
        float nx = -dy / length * half;
        float ny = dx / length * half;
        // The needle spans depth 9.03..9.22 pixels, just in front of the gauge-face voxels that
        // end at z 9, so it is not buried in the face.
        float back = 9.03F * GRID;
        float front = 9.22F * GRID;

        float sxLeft = startX + nx;
        float syLeft = startY + ny;
        float sxRight = startX - nx;
        float syRight = startY - ny;
        float exLeft = endX + nx;
        float eyLeft = endY + ny;
        float exRight = endX - nx;
        float eyRight = endY - ny;
        // Front and back faces.
        quad(pose, solid, solidSprite, packedLight, GAUGE_NEEDLE,
                sxLeft, syLeft, front,
                sxRight, syRight, front,
                exRight, eyRight, front,
                exLeft, eyLeft, front);
        quad(pose, solid, solidSprite, packedLight, GAUGE_NEEDLE,
                exLeft, eyLeft, back,
                exRight, eyRight, back,
                sxRight, syRight, back,
                sxLeft, syLeft, back);
        // Side walls and end caps.
        quad(pose, solid, solidSprite, packedLight, GAUGE_NEEDLE,
                sxLeft, syLeft, back, sxLeft, syLeft, front, exLeft, eyLeft, front, exLeft, eyLeft, back);
        quad(pose, solid, solidSprite, packedLight, GAUGE_NEEDLE,
                exRight, eyRight, back, exRight, eyRight, front, sxRight, syRight, front, sxRight, syRight, back);
        quad(pose, solid, solidSprite, packedLight, GAUGE_NEEDLE,
                sxRight, syRight, back, sxRight, syRight, front, sxLeft, syLeft, front, sxLeft, syLeft, back);
        quad(pose, solid, solidSprite, packedLight, GAUGE_NEEDLE,
                exLeft, eyLeft, back, exLeft, eyLeft, front, exRight, eyRight, front, exRight, eyRight, back);
    }

    /** Needle tip X in pixels, with the pH clamped to 0..14. */
    static float phGaugeNeedleXPixel(int phTimesTen) {
        // Maps 0..140 linearly onto 4.5..7.5 pixels. Example: 70 gives 4.5 + 70 × 3 / 140 = 6.0,
        // the pivot X; 0 gives 4.5; 200 is clamped to 140 and gives 7.5.
        int clamped = Math.max(0, Math.min(140, phTimesTen));
        return 4.5F + clamped * 3.0F / 140.0F;
    }

    /** Green within pH 6.5..7.5, red below, blue above. */
    static int phGaugeStatusColor(int phTimesTen) {
        // Bounds in tenths: 64 is red, 65 and 75 are green, 76 is blue.
        if (phTimesTen < 65) {
            return ACIDIC_RED;
        }
        if (phTimesTen <= 75) {
            return FRESH_GREEN;
        }
        return BASIC_BLUE;
    }

    /** Neutral unless a solution is targeted in first person. */
    private static int targetedPhTimesTen(class_811 mode) {
        // Third-person views always show neutral, so only the local player's first-person meter
        // reacts to a targeted solution.
        if (!mode.method_29998()) {
            return NEUTRAL_PH_TIMES_TEN;
        }
        SolutionComponent targeted = TargetedSolutionLookup.find(class_310.method_1551());
        return targeted == null
                ? NEUTRAL_PH_TIMES_TEN
                : targeted.getPhTimesTen();
    }

    /**
     * First person with a targeted solution and a loaded world reads the solution's temperature at
     * a time taken from that world. Otherwise it reads the environment around the holder, or the
     * local player if there is no holder, and returns 20 when neither exists.
     */
    private static int thermometerTemperatureCelsius(
            @Nullable class_1309 holder, class_811 mode) {
        class_310 client = class_310.method_1551();
        if (mode.method_29998()) {
            SolutionComponent targeted = TargetedSolutionLookup.find(client);
            if (targeted != null && client.field_1687 != null) {
                return targeted.getTemperatureCelsiusAt(client.field_1687.method_8510());
            }
        }
        class_1309 environmentHolder = holder != null ? holder : client.field_1724;
        return environmentHolder == null
                ? 20
                : ThermometerTemperatureLookup.environmentCelsius(environmentHolder);
    }

    /** Column top in pixels for a temperature clamped to -30..150 °C. */
    static float thermometerColumnTopPixel(int temperatureCelsius) {
        // Maps -30..150 onto 2.35..16.90 pixels. Example: 20 °C gives 2.35 + 50 × 14.55 / 180 ≈
        // 6.39; 0 °C gives ≈ 4.78; 200 °C is clamped to 150 and gives 16.90.
        int clamped = class_3532.method_15340(temperatureCelsius, -30, 150);
        return 2.35F + (clamped + 30) * 14.549999F / 180.0F;
    }

    /**
     * Drawn with renderSolidBox because its coordinates fall between grid cells; every box emits
     * all six faces, with no hidden-face removal, and the red column stays inside the glass boxes.
     */
    private static void renderThermometer(
            class_4587.class_4665 pose,
            class_4588 solid,
            int packedLight,
            int temperatureCelsius) {
        // Glass stem.
        renderSolidBox(pose, solid, packedLight, BASIC_BLUE,
                8.0F, 2.0F, 8.0F, 10.0F, 18.0F, 9.0F);
        renderSolidBox(pose, solid, packedLight, GLASS_LIGHT,
                8.0F, 2.0F, 9.0F, 8.65F, 18.0F, 10.0F);
        renderSolidBox(pose, solid, packedLight, GLASS_HIGHLIGHT,
                9.35F, 2.0F, 9.0F, 10.0F, 18.0F, 10.0F);
        renderSolidBox(pose, solid, packedLight, GLASS_HIGHLIGHT,
                8.65F, 17.35F, 9.0F, 9.35F, 18.0F, 10.0F);
        float columnTop = thermometerColumnTopPixel(temperatureCelsius);
        // The segment spans 2.1..17.0 and the column top never drops below 2.35, so some red is
        // always drawn and it never passes 17.
        renderThermometerColumnSegment(pose, solid, packedLight, THERMOMETER_RED, 2.1F, 17.0F, columnTop);
        // Bulb.
        renderSolidBox(pose, solid, packedLight, BASIC_BLUE,
                7.8F, 0.0F, 8.0F, 10.2F, 2.7F, 8.9F);
        renderSolidBox(pose, solid, packedLight, GLASS_LIGHT,
                7.8F, 0.0F, 8.9F, 8.45F, 2.7F, 10.0F);
        renderSolidBox(pose, solid, packedLight, GLASS_HIGHLIGHT,
                9.55F, 0.0F, 8.9F, 10.2F, 2.7F, 10.0F);
        renderSolidBox(pose, solid, packedLight, GLASS_LIGHT,
                8.45F, 0.0F, 8.9F, 9.55F, 0.55F, 10.0F);
        renderSolidBox(pose, solid, packedLight, THERMOMETER_RED,
                8.55F, 0.55F, 9.05F, 9.45F, 2.35F, 9.6F);
        // Scale marks.
        renderSolidBox(pose, solid, packedLight, LIGHT_STEEL,
                9.35F, 6.0F, 9.65F, 10.0F, 6.5F, 10.05F);
        renderSolidBox(pose, solid, packedLight, LIGHT_STEEL,
                9.35F, 10.0F, 9.65F, 10.0F, 10.5F, 10.05F);
        renderSolidBox(pose, solid, packedLight, LIGHT_STEEL,
                9.35F, 14.0F, 9.65F, 10.0F, 14.5F, 10.05F);
    }

    private static void renderThermometerColumnSegment(
            class_4587.class_4665 pose, class_4588 solid, int packedLight,
            int color, float segmentBottom, float segmentTop, float columnTop) {
        // Drawing nothing when the clipped top is at or below the bottom keeps renderSolidBox from
        // throwing on an empty box.
        float clippedTop = Math.min(segmentTop, columnTop);
        if (clippedTop <= segmentBottom) {
            return;
        }
        renderSolidBox(pose, solid, packedLight, color,
                8.82F, segmentBottom, 9.08F, 9.18F, clippedTop, 9.62F);
    }

    /**
     * Shadowed base, body, neck and a tie band built up by overlapping fills, then the trefoil is
     * painted onto the front surface before any faces are emitted.
     */
    private static void renderBiohazardWasteBag(
            class_4587.class_4665 pose, class_4588 solid, int packedLight) {
        VoxelTool tool = new VoxelTool();
        boxPixels(tool, HAZARD_SHADOW, 3, 1, 4, 13, 3, 12);
        boxPixels(tool, HAZARD_RED, 2, 3, 3, 14, 9, 13);
        boxPixels(tool, HAZARD_RED, 3, 9, 4, 13, 10, 12);
        boxPixels(tool, HAZARD_RED, 6, 10, 6, 10, 12, 10);
        boxPixels(tool, CHARCOAL, 5, 11, 5, 11, 12, 11);
        boxPixels(tool, HAZARD_HIGHLIGHT, 7, 12, 7, 9, 14, 9);
        boxPixels(tool, HAZARD_RED, 4, 12, 7, 7, 13, 10);
        boxPixels(tool, HAZARD_RED, 9, 12, 7, 12, 13, 10);
        // Placed at x 5..11 and y 3..9, inside the red body, with z 12 as the deepest front layer
        // to search from.
        paintBiohazardTrefoil(tool, 5, 3, 12);
        renderVoxels(pose, solid, packedLight, tool, solidSprite);
    }

    /** Paints the symbol onto the frontmost occupied voxel at or behind {@code z}, top row first. */
    private static void paintBiohazardTrefoil(VoxelTool tool, int originX, int originY, int z) {
        // A 7×7 pattern whose 'P' cells are painted; row 0 is the top of the symbol.
        String[] rows = {
            "..PPP..",
            ".P...P.",
            ".P.P.P.",
            "PPP.PPP",
            "P..P..P",
            "P.P.P.P",
            ".PP.PP.",
        };
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                if (rows[y].charAt(x) == 'P') {
                    // Flips the row index because model Y grows upward. Example: row 0 maps to 3 +
                    // 7 - 1 - 0 = 9, row 6 to 3.
                    int modelY = originY + rows.length - 1 - y;
                    // Painting replaces the front cell's colour instead of adding a voxel. The top
                    // row at y 9 lands on z 11 because the red band there ends one cell shallower
                    // than the body, which reaches z 12.
                    int surfaceZ = tool.frontmostOccupiedZAtOrBehind(originX + x, modelY, z);
                    // -1 means the column is empty along the whole depth, and that mark cell is
                    // skipped.
                    if (surfaceZ >= 0) {
                        boxPixels(tool, BLACK_SAFETY_MARK,
                                originX + x, modelY, surfaceZ,
                                originX + x + 1, modelY + 1, surfaceZ + 1);
                    }
                }
            }
        }
    }

    /**
     * Later fills win where boxes overlap: the light steel plate covers the graphite block's front
     * layer at z 11 and stands one cell proud at z 12, with the green cell in front of it.
     */
    private static void renderAutomaticStopcock(
            class_4587.class_4665 pose, class_4588 solid, int packedLight) {
        VoxelTool tool = new VoxelTool();
        boxPixels(tool, GRAPHITE, 4, 4, 4, 12, 10, 12);
        boxPixels(tool, LIGHT_STEEL, 5, 5, 11, 11, 9, 13);
        boxPixels(tool, FRESH_GREEN, 7, 6, 13, 9, 8, 14);
        boxPixels(tool, STEEL, 1, 6, 6, 4, 8, 10);
        boxPixels(tool, STEEL, 12, 6, 6, 15, 8, 10);
        boxPixels(tool, LIGHT_STEEL, 7, 10, 7, 9, 12, 9);
        boxPixels(tool, CHARCOAL, 4, 12, 6, 12, 14, 10);
        boxPixels(tool, LIGHT_STEEL, 7, 2, 7, 9, 4, 9);
        renderVoxels(pose, solid, packedLight, tool, solidSprite);
    }

    /**
     * Integer pixel bounds, minimum inclusive and maximum exclusive, so (2, 3, 6, 10, 14, 9)
     * covers x 2..9, y 3..13 and z 6..8.
     */
    private static void boxPixels(
            VoxelTool tool,
            int color,
            int minX,
            int minY,
            int minZ,
            int maxX,
            int maxY,
            int maxZ) {
        tool.fill(color, minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Takes fractional pixel bounds, converts them to model units and emits six outward faces with
     * the same vertex orders renderVoxels uses for voxel faces.
     */
    private static void renderSolidBox(
            class_4587.class_4665 pose, class_4588 consumer, int packedLight, int color,
            float minPixelX, float minPixelY, float minPixelZ,
            float maxPixelX, float maxPixelY, float maxPixelZ) {
        float minX = minPixelX * GRID;
        float minY = minPixelY * GRID;
        float minZ = minPixelZ * GRID;
        float maxX = maxPixelX * GRID;
        float maxY = maxPixelY * GRID;
        float maxZ = maxPixelZ * GRID;
        // An empty or inverted box is rejected, so callers clip first, as
        // renderThermometerColumnSegment does.
        if (maxX <= minX || maxY <= minY || maxZ <= minZ) {
            throw new IllegalArgumentException("Invalid held-tool fractional cuboid bounds");
        }
        quad(pose, consumer, solidSprite, packedLight, color,
                minX, minY, maxZ, minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ);
        quad(pose, consumer, solidSprite, packedLight, color,
                minX, maxY, minZ, minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ);
        quad(pose, consumer, solidSprite, packedLight, color,
                maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ, minX, minY, maxZ);
        quad(pose, consumer, solidSprite, packedLight, color,
                minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ, maxX, minY, minZ);
        quad(pose, consumer, solidSprite, packedLight, color,
                minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ, minX, minY, minZ);
        quad(pose, consumer, solidSprite, packedLight, color,
                maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, maxX, minY, maxZ);
    }

    /**
     * Every builder in this class uses this overload, which passes no adjoining grid.
     */
    private static void renderVoxels(
            class_4587.class_4665 pose, class_4588 consumer, int packedLight, VoxelTool tool,
            class_1058 sprite) {
        renderVoxels(pose, consumer, packedLight, tool, sprite, null);
    }

    /** @param adjoining further voxels that also hide faces of {@code tool}; {@code null} for none. */
    private static void renderVoxels(
            class_4587.class_4665 pose, class_4588 consumer, int packedLight, VoxelTool tool,
            class_1058 sprite, @Nullable VoxelTool adjoining) {
        // Visits all 8000 cells; empty cells emit nothing, and each face is emitted only when the
        // neighbour across it is empty, so interior faces between touching voxels are never drawn.
        for (int y = 0; y < VoxelTool.SIZE; y++) {
            for (int z = 0; z < VoxelTool.SIZE; z++) {
                for (int x = 0; x < VoxelTool.SIZE; x++) {
                    int color = tool.colorAt(x, y, z);
                    if (color == 0) {
                        continue;
                    }
                    float minX = x * GRID;
                    float minY = y * GRID;
                    float minZ = z * GRID;
                    float maxX = (x + 1) * GRID;
                    float maxY = (y + 1) * GRID;
                    float maxZ = (z + 1) * GRID;
                    // Neighbours outside the grid read as empty, so cells on the grid edge always
                    // show their outer faces.
                    if (isExposed(tool, adjoining, x, y - 1, z)) {
                        quad(pose, consumer, sprite, packedLight, color, minX, minY, maxZ, minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ);
                    }
                    if (isExposed(tool, adjoining, x, y + 1, z)) {
                        quad(pose, consumer, sprite, packedLight, color, minX, maxY, minZ, minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ);
                    }
                    if (isExposed(tool, adjoining, x, y, z + 1)) {
                        quad(pose, consumer, sprite, packedLight, color, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ, minX, minY, maxZ);
                    }
                    if (isExposed(tool, adjoining, x, y, z - 1)) {
                        quad(pose, consumer, sprite, packedLight, color, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ, maxX, minY, minZ);
                    }
                    if (isExposed(tool, adjoining, x - 1, y, z)) {
                        quad(pose, consumer, sprite, packedLight, color, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ, minX, minY, minZ);
                    }
                    if (isExposed(tool, adjoining, x + 1, y, z)) {
                        quad(pose, consumer, sprite, packedLight, color, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, maxX, minY, maxZ);
                    }
                }
            }
        }
    }

    /** A face survives only where neither this tool nor the adjoining one occupies the neighbour cell. */
    private static boolean isExposed(
            VoxelTool tool, @Nullable VoxelTool adjoining, int x, int y, int z) {
        // Both grids are indexed with the same coordinates, so the adjoining grid must share this
        // grid's origin.
        return tool.isEmpty(x, y, z) && (adjoining == null || adjoining.isEmpty(x, y, z));
    }

    /**
     * A fixed 20×20×20 grid of ARGB colours in which 0 marks an empty cell; builders fill it and
     * renderVoxels reads it.
     */
    private static final class VoxelTool {
        private static final int SIZE = 20;
        /**
         * Flat storage of 8000 ints, laid out as described at index.
         */
        private final int[] colors = new int[SIZE * SIZE * SIZE];

        private void fill(
                int color,
                int minX,
                int minY,
                int minZ,
                int maxX,
                int maxY,
                int maxZ) {
            // Rejects colour 0, because it would read back as empty, and any box outside 0..20 or
            // with no volume; a valid fill overwrites whatever was already there.
            if (color == 0 || minX < 0 || minY < 0 || minZ < 0
                    || maxX > SIZE || maxY > SIZE || maxZ > SIZE
                    || maxX <= minX || maxY <= minY || maxZ <= minZ) {
                throw new IllegalArgumentException("Invalid held-tool voxel bounds");
            }
            for (int y = minY; y < maxY; y++) {
                for (int z = minZ; z < maxZ; z++) {
                    for (int x = minX; x < maxX; x++) {
                        colors[index(x, y, z)] = color;
                    }
                }
            }
        }

        private int colorAt(int x, int y, int z) {
            // Out-of-range coordinates return 0, which lets neighbour checks step past the grid
            // edge without an index error.
            return inBounds(x, y, z) ? colors[index(x, y, z)] : 0;
        }

        private boolean isEmpty(int x, int y, int z) {
            return colorAt(x, y, z) == 0;
        }

        private int frontmostOccupiedZAtOrBehind(int x, int y, int maximumZ) {
            // Starts at maximumZ, limited to the last cell, and walks toward z 0, returning the
            // first occupied depth.
            for (int z = Math.min(maximumZ, SIZE - 1); z >= 0; z--) {
                if (!isEmpty(x, y, z)) {
                    return z;
                }
            }
            return -1;
        }

        private static boolean inBounds(int x, int y, int z) {
            return x >= 0 && x < SIZE && y >= 0 && y < SIZE && z >= 0 && z < SIZE;
        }

        private static int index(int x, int y, int z) {
            // X varies fastest, then Z, then Y. Example: (1, 2, 3) maps to 1 + 20 × (3 + 20 × 2) =
            // 861.
            return x + SIZE * (z + SIZE * y);
        }
    }

    /**
     * Emits four vertices in the given order with one flat normal and one shaded colour; the order
     * decides which way the face points. Example: the voxel bottom face has edges (0, 0, -G) and
     * (G, 0, -G), whose cross product is (0, -G², 0), normalised to (0, -1, 0).
     */
    private static void quad(
            class_4587.class_4665 pose,
            class_4588 consumer,
            class_1058 sprite,
            int packedLight,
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
            float z4) {
        float ux = x2 - x1;
        float uy = y2 - y1;
        float uz = z2 - z1;
        float vx = x3 - x1;
        float vy = y3 - y1;
        float vz = z3 - z1;
        // Cross product of the edges from vertex 1 to vertices 2 and 3.
        float nx = uy * vz - uz * vy;
        float ny = uz * vx - ux * vz;
        float nz = ux * vy - uy * vx;
        float length = class_3532.method_15355(nx * nx + ny * ny + nz * nz);
        // A degenerate quad keeps its near-zero normal rather than dividing by a tiny length.
        if (length > 0.00001F) {
            nx /= length;
            ny /= length;
            nz /= length;
        }
        // The colour is tinted once from the normal, so every vertex of a face carries the same
        // baked shade.
        int shaded = FaceShading.tint(color, FaceShading.factor(nx, ny, nz));
        // Corners map onto the full sprite, 0..1 in U and V, in a fixed order for every face.
        vertex(pose, consumer, sprite, packedLight, shaded, x1, y1, z1, 0.0F, 1.0F, nx, ny, nz);
        vertex(pose, consumer, sprite, packedLight, shaded, x2, y2, z2, 0.0F, 0.0F, nx, ny, nz);
        vertex(pose, consumer, sprite, packedLight, shaded, x3, y3, z3, 1.0F, 0.0F, nx, ny, nz);
        vertex(pose, consumer, sprite, packedLight, shaded, x4, y4, z4, 1.0F, 1.0F, nx, ny, nz);
    }

    private static void vertex(
            class_4587.class_4665 pose,
            class_4588 consumer,
            class_1058 sprite,
            int packedLight,
            int color,
            float x,
            float y,
            float z,
            float u,
            float v,
            float normalX,
            float normalY,
            float normalZ) {
        // Converts the sprite-local U and V into the sprite's atlas coordinates, passes a constant
        // overlay value and the caller's packed light, and transforms the normal with the same
        // pose.
        consumer.method_56824(pose, x, y, z)
                .method_39415(color)
                .method_22913(sprite.method_4580(u), sprite.method_4570(v))
                .method_22922(class_4608.field_21444)
                .method_60803(packedLight)
                .method_60831(pose, normalX, normalY, normalZ);
    }

    /**
     * The sprite is looked up on every render, so a rebuilt atlas is followed.
     */
    private static void ensureSprite() {
        // Reassigns the shared field on every call, so nothing caches an entry from an atlas that
        // has since been rebuilt.
        solidSprite = LaboratoryMaterialSprites.block("lab2_render_pixel");
    }

    /**
     * Per-item hand layout: grip height in model units, first- and third-person scale, and roll in
     * degrees, all read only by applyHandTransform.
     */
    private enum ToolShape {
        PH_METER(0.4375F, 0.38F, 0.34F, -10.0F),
        THERMOMETER(0.59375F, 0.50F, 0.52F, -25.0F),
        BIOHAZARD_WASTE_BAG(0.71875F, 0.44F, 0.40F, 8.0F),
        AUTOMATIC_STOPCOCK(0.4375F, 0.82F, 0.74F, 0.0F);

        /**
         * Converted to pixels: 7 for the pH meter and stopcock, 9.5 for the thermometer and 11.5
         * for the bag.
         */
        private final float gripY;
        private final float firstPersonScale;
        private final float thirdPersonScale;
        private final float rollDegrees;

        ToolShape(float gripY, float firstPersonScale, float thirdPersonScale, float rollDegrees) {
            this.gripY = gripY;
            this.firstPersonScale = firstPersonScale;
            this.thirdPersonScale = thirdPersonScale;
            this.rollDegrees = rollDegrees;
        }
    }
}

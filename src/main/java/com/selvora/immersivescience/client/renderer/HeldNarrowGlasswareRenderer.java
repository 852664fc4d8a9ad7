/*
 * Draws a held test tube, cuvette or eudiometer as custom geometry in place of the item model.
 * render moves the matrix stack so the vessel's grip point sits in the hand. It then draws the
 * liquid or gas, then any powder, then the glass shell, all inside one push and pop. The hand
 * placement in applyHandTransform uses palm-depth constants that tangentPalmDepth derives once, at
 * class load, from each vessel's pitch, yaw, scale and body radius. The four sprite fields are
 * shared static state that ensureSprites refills at the start of every render call, before any
 * geometry reads them.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.component.CuvetteSampleComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.core.ModBlocks;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;

import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandlerRegistry;
import net.minecraft.class_1058;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3612;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_7833;
import net.minecraft.class_811;

import org.jetbrains.annotations.Nullable;

/**
 * Renders test tubes, cuvettes and eudiometers in hand, together with their liquid, gas or powder
 * contents.
 */
public final class HeldNarrowGlasswareRenderer {
    /**
     * The two derived palm-depth constants below are computed from these pitches, so changing a
     * pitch also moves where that vessel rests in depth.
     */
    static final float TEST_TUBE_THIRD_PERSON_PITCH_DEGREES = 55.0f;
    static final float CUVETTE_THIRD_PERSON_PITCH_DEGREES = 65.0f;
    /**
     * Applied in every hand mode, first person included, and negated for both left-hand modes;
     * tangentPalmDepth also reads it.
     */
    private static final float THIRD_PERSON_YAW_DEGREES = 15.0f;
    static final float THIRD_PERSON_LATERAL_X = 0.0f;
    static final float THIRD_PERSON_GLOVE_FRONT_Y = 0.021875f;
    static final float THIRD_PERSON_GLOVE_LOWER_Z = -0.009375f;
    static final float THIRD_PERSON_VERTICAL_Z = 0.03125f;
    static final float TEST_TUBE_THIRD_PERSON_SCALE = 1.0f;
    static final float CUVETTE_THIRD_PERSON_SCALE = 0.76f;
    /**
     * Computed once at class load; see tangentPalmDepth for how the value reduces.
     */
    static final float TEST_TUBE_THIRD_PERSON_PALM_DEPTH_Y =
            tangentPalmDepth(TEST_TUBE_THIRD_PERSON_PITCH_DEGREES, TEST_TUBE_THIRD_PERSON_SCALE, TestTubeGeometryRenderer.BODY_OUTER_RADIUS);
    static final float CUVETTE_THIRD_PERSON_PALM_DEPTH_Y =
            tangentPalmDepth(CUVETTE_THIRD_PERSON_PITCH_DEGREES, CUVETTE_THIRD_PERSON_SCALE, CuvetteGeometryRenderer.BODY_OUTER_RADIUS);
    /**
     * The eudiometer uses a fixed depth rather than a derived one, although applyHandTransform
     * still gives it the test-tube pitch and scale.
     */
    static final float EUDIOMETER_THIRD_PERSON_PALM_DEPTH_Y = -0.0625f;
    private static final float FIRST_PERSON_Y = 0.3125f;
    private static final float CUVETTE_FIRST_PERSON_Y = 0.265625f;
    /**
     * Grip heights are in the vessel's own model units and become the point that the final
     * translation in applyHandTransform moves onto the hand origin.
     */
    static final float TEST_TUBE_THIRD_PERSON_GRIP_Y = 0.356f;
    static final float CUVETTE_THIRD_PERSON_GRIP_Y = 0.340f;
    private static final float CUVETTE_FIRST_PERSON_GRIP_Y = 0.430f;

    /**
     * Written only by ensureSprites, which runs at the start of each render, so these are null
     * only before the first render call.
     */
    @Nullable private static class_1058 liquidSprite;
    @Nullable private static class_1058 powderSprite;
    @Nullable private static class_1058 glassSprite;
    @Nullable private static class_1058 plugSprite;

    /**
     * Matches only these three item types; the stack's data components play no part in the check.
     */
    public static boolean isSupported(class_1799 stack) {
        return stack.method_31574(ModItems.TEST_TUBE)
                || stack.method_31574(ModItems.CUVETTE)
                || stack.method_31574(ModItems.EUDIOMETER);
    }

    public static boolean render(class_1799 stack, class_811 transform,
                                 class_4587 matrices, class_4597 consumers, int light) {
        // Returns before any push, so an unsupported stack leaves nothing on the matrix stack to
        // balance.
        if (!isSupported(stack)) return false;
        ensureSprites();
        boolean cuvette = stack.method_31574(ModItems.CUVETTE);
        boolean eudiometer = stack.method_31574(ModItems.EUDIOMETER);

        // Popped just before returning true, so every transform below stays local to this vessel.
        matrices.method_22903();
        applyHandTransform(matrices, transform, cuvette, eudiometer);

        SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
        // An absent or empty solution skips the contents entirely, and for the eudiometer that
        // also skips the storage plug.
        if (solution != null && solution.getVolume() > 0) {
            // A cuvette shows the colour of its analysis sample; if that lookup gives null, the
            // stack's own solution is used instead.
            SolutionComponent displayedSolution = cuvette
                    ? CuvetteSampleComponent.solutionForAnalysis(stack)
                    : solution;
            if (displayedSolution == null) displayedSolution = solution;
            // Fill height always comes from the stack's own solution volume, not from the analysis
            // sample, converted by the profile of the matching vessel.
            float level = cuvette
                    ? VesselProfile.CUVETTE.visualFillFraction(solution.getVolume())
                    : eudiometer
                            ? VesselProfile.EUDIOMETER.visualFillFraction(solution.getVolume())
                            : VesselProfile.TEST_TUBE.visualFillFraction(solution.getVolume());
            class_4588 contents = GlasswareRenderMaterial.solutionBuffer(consumers);
            // The cuvette and the test tube use this tinted colour, while the eudiometer gas below
            // gets the raw solution colour.
            int solutionColor = GlasswareRenderMaterial.solutionTint(displayedSolution.getColor());
            if (cuvette) {
                // The cuvette origin is raised 0.165 model units, the same origin its shell uses
                // further down, so the contents and the glass line up.
                CuvetteGeometryRenderer.renderContents(matrices.method_23760(), contents, liquidSprite,
                        light, solutionColor, 0.5f, 0.165f, 0.5f, level);
            } else if (eudiometer) {
                EudiometerGeometryRenderer.renderGas(matrices.method_23760(), contents, liquidSprite,
                        light, displayedSolution.getColor(), 0.5f, 0f, 0.5f, level);
                // The plug goes to the opaque narrow-tube layer rather than the solution buffer.
                EudiometerGeometryRenderer.renderStoragePlug(matrices.method_23760(),
                        consumers.getBuffer(GlasswareLiquidRenderer.narrowTubeLayer()), plugSprite,
                        light, 0.5f, 0f, 0.5f);
            } else {
                TestTubeGeometryRenderer.renderContents(matrices.method_23760(), contents, liquidSprite,
                        light, solutionColor, 0.5f, 0f, 0.5f, level);
            }
        }
        // Eudiometers never draw powder; for the other two vessels, renderPowder returns early
        // when no crystal component is present.
        if (!eudiometer) {
            renderPowder(stack, matrices, consumers, light, cuvette);
        }

        // The shell is drawn after the contents and powder, at the same per-vessel origin each
        // contents call used.
        class_4588 glass = GlasswareRenderMaterial.shellBuffer(consumers);
        if (cuvette) {
            CuvetteGeometryRenderer.renderShell(matrices.method_23760(), glass, glassSprite,
                    light, 0.5f, 0.165f, 0.5f);
        } else if (eudiometer) {
            EudiometerGeometryRenderer.renderShell(matrices.method_23760(), glass, glassSprite,
                    light, 0.5f, 0f, 0.5f);
        } else {
            TestTubeGeometryRenderer.renderShell(matrices.method_23760(), glass, glassSprite,
                    light, 0.5f, 0f, 0.5f);
        }

        matrices.method_22909();
        return true;
    }

    /**
     * The steps run in a fixed order: translate into the palm, pitch (third person only), yaw,
     * scale, then shift the model so its grip point rests at the origin. For a right-hand
     * third-person test tube this is: translate (0, TEST_TUBE_THIRD_PERSON_PALM_DEPTH_Y, 0.03125),
     * pitch 55°, yaw 15°, scale 1, then translate (-0.5, -0.356, -0.5).
     */
    private static void applyHandTransform(class_4587 m, class_811 mode,
                                           boolean cuvette, boolean eudiometer) {
        boolean firstPerson = mode.method_29998();
        // Both left-hand modes set s to -1, which mirrors the sideways offset and the yaw; the
        // pitch is not mirrored.
        boolean left = mode == class_811.field_4321 || mode == class_811.field_4323;
        float s = left ? -1f : 1f;
        float x = firstPerson ? 0.0706250f : THIRD_PERSON_LATERAL_X;
        float y = firstPerson
                ? (cuvette ? CUVETTE_FIRST_PERSON_Y : FIRST_PERSON_Y)
                : thirdPersonPalmDepth(cuvette, eudiometer);
        float z = firstPerson ? 0.0706250f : THIRD_PERSON_VERTICAL_Z;
        m.method_46416(s * x, y, z);
        if (!firstPerson) {
            m.method_22907(class_7833.field_40714.rotationDegrees(
                    cuvette ? CUVETTE_THIRD_PERSON_PITCH_DEGREES : TEST_TUBE_THIRD_PERSON_PITCH_DEGREES));
        }
        // Yaw is mirrored for the left hand.
        m.method_22907(class_7833.field_40716.rotationDegrees(s * THIRD_PERSON_YAW_DEGREES));
        // Cuvettes shrink to 0.82 in first person and 0.76 in third person; test tubes and
        // eudiometers stay at scale 1.
        float scale = cuvette ? (firstPerson ? 0.82f : CUVETTE_THIRD_PERSON_SCALE) : TEST_TUBE_THIRD_PERSON_SCALE;
        m.method_22905(scale, scale, scale);
        // The eudiometer uses one grip height in both perspectives; the test tube grips at 0.595
        // in first person and 0.356 otherwise.
        float gripY = cuvette
                ? (firstPerson ? CUVETTE_FIRST_PERSON_GRIP_Y : CUVETTE_THIRD_PERSON_GRIP_Y)
                : eudiometer ? EudiometerGeometryRenderer.GRIP_Y
                        : (firstPerson ? 0.595f : TEST_TUBE_THIRD_PERSON_GRIP_Y);
        // Comes after the scale, so these offsets are in the vessel's own model units; the -0.5 on
        // X and Z recentres geometry that is laid out around 0.5.
        m.method_46416(-0.5f, -gripY, -0.5f);
    }

    /** Vertical offset applied before the third-person pitch and yaw. */
    static float thirdPersonPalmDepth(boolean cuvette, boolean eudiometer) {
        if (eudiometer) return EUDIOMETER_THIRD_PERSON_PALM_DEPTH_Y;
        return cuvette
                ? CUVETTE_THIRD_PERSON_PALM_DEPTH_Y
                : TEST_TUBE_THIRD_PERSON_PALM_DEPTH_Y;
    }

    /**
     * The expression reduces to THIRD_PERSON_GLOVE_FRONT_Y + (0.040625·cos p + scale·h)/sin p,
     * where h is the yawed half depth, because the intermediate axis offset cancels. With the 15°
     * yaw, h is about 1.2247 times the body radius. The pitch must keep sin p away from zero, or
     * the result is not finite.
     */
    private static float tangentPalmDepth(float pitchDegrees, float scale, float bodyRadius) {
        double pitch = Math.toRadians(pitchDegrees);
        double yaw = Math.toRadians(THIRD_PERSON_YAW_DEGREES);
        // Half depth of the vessel body once yawed.
        double yawedHalfDepth = bodyRadius * (Math.cos(yaw) + Math.sin(yaw));
        double axisOffsetAtGloveEdge =
                (-0.040625f / scale - Math.cos(pitch) * yawedHalfDepth)
                / Math.sin(pitch);
        double rotatedPalmDepth =
                scale * (Math.cos(pitch) * axisOffsetAtGloveEdge - Math.sin(pitch) * yawedHalfDepth);
        return THIRD_PERSON_GLOVE_FRONT_Y - (float) rotatedPalmDepth;
    }

    /**
     * Test tubes show powder as a filled column; cuvettes show it as a small pile placed at (0.5,
     * 0.21, 0.5) in the cuvette's frame.
     */
    private static void renderPowder(class_1799 stack, class_4587 m,
                                     class_4597 consumers, int light, boolean cuvette) {
        CrystalComponent crystal = stack.method_57824(ModDataComponentTypes.CRYSTAL);
        if (crystal == null) return;
        if (!cuvette) {
            // Fill scales with mass, so 25,000 mg fills the tube and 5,000 mg gives 0.2; anything
            // under 3,000 mg is raised to the 0.12 minimum, so even a trace still shows.
            float fill = class_3532.method_15363(crystal.massMilligrams() / 25_000f, 0.12f, 1f);
            // The OR with 0xFF000000 forces full alpha onto the crystal's 24-bit colour.
            TestTubeGeometryRenderer.renderContents(m.method_23760(),
                    consumers.getBuffer(GlasswareLiquidRenderer.narrowTubeLayer()),
                    powderSprite, light, 0xFF000000 | (crystal.color() & 0xFFFFFF),
                    0.5f, 0f, 0.5f, fill);
            return;
        }

        // A new crystal item carrying the same component is built because PowderPileRenderer is
        // called with an item stack, not with the component.
        class_1799 visual = new class_1799(ModItems.CRYSTAL);
        visual.method_57379(ModDataComponentTypes.CRYSTAL, crystal);
        // The push and pop keep the pile offset out of the shell that render draws afterwards.
        m.method_22903();
        m.method_46416(0.5f, 0.21f, 0.5f);
        PowderPileRenderer.render(visual, m, consumers, light, 0.016f, 0.025f, 0.005f);
        m.method_22909();
    }

    // All sprites are looked up again on every render, so a rebuilt atlas is followed.
    private static void ensureSprites() {
        // Takes the first sprite that the water fluid handler reports for water's default state,
        // passing null for world and position.
        liquidSprite = FluidRenderHandlerRegistry.INSTANCE.get(class_3612.field_15910)
                .getFluidSprites(null, null, class_3612.field_15910.method_15785())[0];
        powderSprite = LaboratoryMaterialSprites.block("lab2_render_pixel");
        // The glass reuses the particle sprite of the beaker block's default-state model.
        glassSprite = class_310.method_1551().method_1541()
                .method_3349(ModBlocks.BEAKER.method_9564()).method_4711();
        plugSprite = LaboratoryMaterialSprites.block("lab2_rubber");
    }

    private HeldNarrowGlasswareRenderer() {}
}

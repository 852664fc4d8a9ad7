/*
 * Draws glassware held inside another vessel: each eudiometer in the list at the centre, and up to
 * four test tubes on a ring around it, each leaning outward. Entries are handled in list order.
 * Empty stacks, other items and test tubes beyond the fourth are skipped, and only test tubes take
 * a ring slot. Each vessel's contents are emitted before its shell through the nested solution and
 * shell buffers. An optional eudiometer fill override replaces the fill worked out from the stored
 * gas volume.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;

import java.util.List;

import net.minecraft.class_1058;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_7833;

final class NestedBeakerGlasswareRenderer {
    /**
     * Must not exceed the length of TEST_TUBE_OFFSETS, because each slot indexes that array.
     */
    static final int MAX_TEST_TUBES = 4;
    /**
     * X and Z offsets from the centre for slots 0 to 3: 0.09 toward +Z, +X, -Z, then -X.
     */
    static final double[][] TEST_TUBE_OFFSETS = {
            {0.0, 0.09},
            {0.09, 0.0},
            {0.0, -0.09},
            {-0.09, 0.0}
    };

    static void render(List<class_1799> nested, class_4587 matrices,
                       class_4597 consumers, int light, class_1058 liquidSprite,
                       class_1058 glassSprite, class_1058 powderSprite) {
        // NaN marks the override as absent, so the fill comes from the gas volume.
        render(nested, matrices, consumers, light, liquidSprite, glassSprite, powderSprite, Float.NaN);
    }

    static void render(List<class_1799> nested, class_4587 matrices,
                       class_4597 consumers, int light, class_1058 liquidSprite,
                       class_1058 glassSprite, class_1058 powderSprite,
                       float eudiometerFillOverride) {
        if (nested.isEmpty()) {
            return;
        }

        // Counts only test tubes that are drawn, so skipped items leave no gap in the ring.
        int testTubeSlot = 0;
        for (class_1799 vessel : nested) {
            if (vessel.method_7960()) {
                continue;
            }
            // Every eudiometer is drawn at the same centre and takes no slot.
            if (vessel.method_31574(ModItems.EUDIOMETER)) {
                renderImmersedEudiometer(vessel, matrices, consumers, light,
                        liquidSprite, glassSprite, eudiometerFillOverride);
            } else if (vessel.method_31574(ModItems.TEST_TUBE) && testTubeSlot < MAX_TEST_TUBES) {
                renderTestTube(vessel, testTubeSlot++, matrices, consumers, light,
                        liquidSprite, glassSprite, powderSprite);
            }
        }
    }

    private static void renderImmersedEudiometer(class_1799 eudiometer, class_4587 matrices,
                                                 class_4597 consumers, int light,
                                                 class_1058 liquidSprite,
                                                 class_1058 glassSprite,
                                                 float fillOverride) {
        matrices.method_22903();

        // Base height shared by the gas column and the shell, both centred at 0.5, 0.5.
        float originY = 0.025F;

        SolutionComponent gas = eudiometer.method_57824(ModDataComponentTypes.SOLUTION);
        // The gas column is left out when there is no solution component or its volume is not
        // positive; the shell is drawn either way.
        if (gas != null && gas.getVolume() > 0) {
            // NaN means no override: derive the fill from the stored gas volume
            float fill = Float.isNaN(fillOverride)
                    ? VesselProfile.EUDIOMETER.visualFillFraction(gas.getVolume())
                    : class_3532.method_15363(fillOverride, 0f, 1f);
            EudiometerGeometryRenderer.renderGas(matrices.method_23760(),
                    solutionConsumer(consumers), liquidSprite, light, gas.getColor(),
                    0.5f, originY, 0.5f, fill);
        }

        EudiometerGeometryRenderer.renderShell(matrices.method_23760(),
                shellConsumer(consumers), glassSprite, light, 0.5f, originY, 0.5f);

        matrices.method_22909();
    }

    private static void renderTestTube(class_1799 tube, int slot, class_4587 matrices,
                                       class_4597 consumers, int light,
                                       class_1058 liquidSprite, class_1058 glassSprite,
                                       class_1058 powderSprite) {
        double[] offset = TEST_TUBE_OFFSETS[slot];
        matrices.method_22903();
        // Half a block plus the slot offset puts the tube on the ring around the block centre.
        matrices.method_22904(0.5 + offset[0], 0.0, 0.5 + offset[1]);
        // Lifting by 0.1, rotating, then lowering again pivots the tilt about a point 0.1 up. Each
        // case tips the tube's top 4 degrees away from the centre: slot 0 at +Z turns +4 about X,
        // moving its top toward +Z, and slot 1 at +X turns -4 about Z, moving it toward +X.
        matrices.method_46416(0f, 0.1f, 0f);
        switch (slot) {
            case 0 -> matrices.method_22907(class_7833.field_40714.rotationDegrees(4f));
            case 1 -> matrices.method_22907(class_7833.field_40718.rotationDegrees(-4f));
            case 2 -> matrices.method_22907(class_7833.field_40714.rotationDegrees(-4f));
            default -> matrices.method_22907(class_7833.field_40718.rotationDegrees(4f));
        }
        matrices.method_46416(0f, -0.1f, 0f);

        SolutionComponent solution = tube.method_57824(ModDataComponentTypes.SOLUTION);
        CrystalComponent crystal = tube.method_57824(ModDataComponentTypes.CRYSTAL);

        // A solution takes precedence; powder is drawn only when there is no positive solution
        // volume.
        if (solution != null && solution.getVolume() > 0) {
            TestTubeGeometryRenderer.renderContents(matrices.method_23760(),
                    solutionConsumer(consumers), liquidSprite, light,
                    GlasswareRenderMaterial.solutionTint(solution.getColor()),
                    0f, 0f, 0f,
                    VesselProfile.TEST_TUBE.visualFillFraction(solution.getVolume()));
        } else if (crystal != null && crystal.massMilligrams() > 0) {
            // Mass over 25000 mg, kept between 0.12 and 1: 5000 mg fills to 0.2, while 1000 mg
            // would give 0.04 and is raised to the 0.12 floor.
            float level = class_3532.method_15363(crystal.massMilligrams() / 25000.0f,
                    0.12f, 1.0f);
            TestTubeGeometryRenderer.renderContents(matrices.method_23760(),
                    consumers.getBuffer(class_1921.method_23578(powderSprite.method_45852())),
                    powderSprite, light,
                    0xFF000000 | (crystal.color() & 0xFFFFFF),
                    0f, 0f, 0f, level);
        }

        // The shell comes last, after the contents it encloses.
        TestTubeGeometryRenderer.renderShell(matrices.method_23760(),
                shellConsumer(consumers), glassSprite, light, 0f, 0f, 0f);
        matrices.method_22909();
    }

    private static class_4588 solutionConsumer(class_4597 consumers) {
        return GlasswareRenderMaterial.nestedSolutionBuffer(consumers);
    }

    private static class_4588 shellConsumer(class_4597 consumers) {
        return GlasswareRenderMaterial.nestedShellBuffer(consumers);
    }

    private NestedBeakerGlasswareRenderer() {
    }
}

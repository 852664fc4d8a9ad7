/*
 * Draws the contents of the five slots of a test tube rack block entity. Sprites are resolved once
 * on first render. Slots are laid out in a row along the direction given by the block state's
 * AXIS. A eudiometer in a slot goes to renderStoredEudiometer for gas, plug and shell. An item
 * carrying a SOLUTION or CRYSTAL component has its fill drawn through TestTubeGeometryRenderer.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.common.block.TestTubeRackBlock;
import com.selvora.immersivescience.common.block.entity.TestTubeRackBlockEntity;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.core.ModBlocks;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;

import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandlerRegistry;
import net.minecraft.class_1058;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3612;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_827;

public class TestTubeRackBlockEntityRenderer implements class_827<TestTubeRackBlockEntity> {
    /**
     * These are null until the first method_3569 call fills them. renderStoredEudiometer reads
     * liquidSprite, plugSprite and glassSprite and depends on that having happened.
     */
    private class_1058 liquidSprite;
    private class_1058 powderSprite;
    private class_1058 plugSprite;
    private class_1058 glassSprite;

    public TestTubeRackBlockEntityRenderer(class_5614.class_5615 ctx) {
    }

    @Override
    public void method_3569(TestTubeRackBlockEntity be, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
        if (this.liquidSprite == null) {
            // Every solution uses the first sprite Fabric's FluidRenderHandlerRegistry gives for
            // class_3612.field_15910, whatever its color; the color comes from the tint instead.
            this.liquidSprite = FluidRenderHandlerRegistry.INSTANCE.get(class_3612.field_15910)
                    .getFluidSprites(null, null, class_3612.field_15910.method_15785())[0];
        }
        // powderSprite also decides whether plugSprite and glassSprite are loaded, so all three
        // are set together.
        if (this.powderSprite == null) {
            this.powderSprite = LaboratoryMaterialSprites.block("lab2_render_pixel");
            this.plugSprite = LaboratoryMaterialSprites.block("lab2_rubber");
            this.glassSprite = class_310.method_1551().method_1541()
                    .method_3349(ModBlocks.BEAKER.method_9564())
                    .method_4711();
        }

        class_2350.class_2351 axis = be.method_11010().method_11654(TestTubeRackBlock.AXIS);

        class_4587.class_4665 entry = matrices.method_23760();

        // With AXIS field_11051, slot i sits at X = 0.8 − 0.15·i (0.8, 0.65, 0.5, 0.35, 0.2);
        // otherwise it sits at Z = 0.2 + 0.15·i. renderStoredEudiometer uses the same positions.
        for (int i = 0; i < 5; i++) {
            class_1799 stack = be.getStack(i);
            // Eudiometers are handled before the TUBE_PROPERTIES check, so they are drawn
            // regardless of that per-slot state.
            if (stack.method_31574(ModItems.EUDIOMETER)) {
                this.renderStoredEudiometer(be, stack, axis, i, matrices, vertexConsumers, light);
                continue;
            }

            SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
            CrystalComponent powder = stack.method_57824(ModDataComponentTypes.CRYSTAL);

            if (solution == null && powder == null) {
                continue;
            }

            // A slot with contents is still skipped when its TUBE_PROPERTIES value in the block
            // state is false.
            if (!be.method_11010().method_11654(TestTubeRackBlock.TUBE_PROPERTIES.get(i))) {
                continue;
            }

            // Solutions fill by volume clamped to 0–100 times 0.01, so volume 40 gives 0.4.
            // Powders fill by mass over 25000 mg clamped to 0.12–1, so 5000 mg gives 0.2 and any
            // powder shows at least 0.12.
            float level = solution != null
                    ? class_3532.method_15340(solution.getVolume(), 0, 100) * 0.01F
                    : class_3532.method_15363(powder.massMilligrams() / 25000.0F, 0.12F, 1.0F);
            int color = solution != null ? solution.getColor() : powder.color();
            class_1058 contentsSprite = solution != null ? this.liquidSprite : this.powderSprite;
            // Solutions use GlasswareRenderMaterial's layer and tint. Powders use a layer built
            // from the powder sprite's texture, and their color is made fully opaque by forcing
            // the top byte to 0xFF.
            class_4588 contentsConsumer = solution != null
                    ? vertexConsumers.getBuffer(GlasswareRenderMaterial.solutionLayer())
                    : vertexConsumers.getBuffer(class_1921.method_23572(contentsSprite.method_45852()));
            color = solution != null
                    ? GlasswareRenderMaterial.solutionTint(color)
                    : 0xFF000000 | (color & 0x00FFFFFF);

            // Only a solution with volume 0 or less fails this, since powder levels are clamped to
            // at least 0.12.
            if (level > 0) {
                if (axis == class_2350.class_2351.field_11051) {
                    TestTubeGeometryRenderer.renderContents(
                            entry,
                            contentsConsumer,
                            contentsSprite,
                            light,
                            color,
                            0.8f - 0.15f * i,
                            0.025f,
                            0.5f,
                            level
                    );
                } else {
                    TestTubeGeometryRenderer.renderContents(
                            entry,
                            contentsConsumer,
                            contentsSprite,
                            light,
                            color,
                            0.5f,
                            0.025f,
                            0.2f + 0.15f * i,
                            level
                    );
                }
            }
        }
    }

    /**
     * The gas and plug are drawn only when the gas volume is positive, while the shell is always
     * drawn last. The fill fraction comes from VesselProfile.EUDIOMETER.visualFillFraction, not
     * the 0.01 scale used for tubes.
     */
    private void renderStoredEudiometer(TestTubeRackBlockEntity entity, class_1799 stack, class_2350.class_2351 axis, int slot, class_4587 matrices, class_4597 consumers, int light) {
        float centerX = axis == class_2350.class_2351.field_11051 ? 0.8f - 0.15f * slot : 0.5f;
        float centerZ = axis == class_2350.class_2351.field_11051 ? 0.5f : 0.2f + 0.15f * slot;
        float originY = 0.025f;
        SolutionComponent gas = stack.method_57824(ModDataComponentTypes.SOLUTION);
        if (gas != null && gas.getVolume() > 0) {
            float level = VesselProfile.EUDIOMETER.visualFillFraction(gas.getVolume());
            EudiometerGeometryRenderer.renderGas(
                    matrices.method_23760(),
                    GlasswareRenderMaterial.solutionBuffer(consumers),
                    this.liquidSprite,
                    light,
                    gas.getColor(),
                    centerX,
                    originY,
                    centerZ,
                    level
            );
            EudiometerGeometryRenderer.renderStoragePlug(
                    matrices.method_23760(),
                    consumers.getBuffer(GlasswareLiquidRenderer.narrowTubeLayer()),
                    this.plugSprite,
                    light,
                    centerX,
                    originY,
                    centerZ
            );
        }
        EudiometerGeometryRenderer.renderShell(
                matrices.method_23760(),
                GlasswareRenderMaterial.shellBuffer(consumers),
                this.glassSprite,
                light,
                centerX,
                originY,
                centerZ
        );
    }
}

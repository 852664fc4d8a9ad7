/*
 * Draws a lab stand block entity each frame from what its slots hold: the heat source below, one
 * upper attachment in a scaled sub-space, an optional lower vessel with its bath water or immersed
 * eudiometer, and the steel clamps that tie each piece to the rod. method_3569 first turns
 * everything to the block's FACING. It then pushes a translated and uniformly scaled frame for the
 * upper attachment and pops it again. After that it draws the clamp eudiometer, distillate
 * receiver, condenser drip, lower vessel and clamps in plain block space. Helpers that work in the
 * other frame convert coordinates by hand, so the lift, shift and UPPER_RENDER_SCALE used by the
 * transform must stay in step with TitrationStandBlock's clamp and tip positions. Sprites are
 * looked up once and cached in fields, and all hand-built geometry goes through box, quad and
 * vertex, which derive face normals and shading from the vertex order.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.common.block.BunsenBurnerBlock;
import com.selvora.immersivescience.common.block.CoolingBasinBlock;
import com.selvora.immersivescience.common.block.TitrationStandBlock;
import com.selvora.immersivescience.common.block.entity.TitrationStandBlockEntity;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.properties.FiltrationCalculator;
import com.selvora.immersivescience.common.chemistry.vessel.EudiometerWaterBath;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.component.CuvetteSampleComponent;
import com.selvora.immersivescience.common.component.DeliveryTubeValveComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModBlocks;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;

import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandlerRegistry;
import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3532;
import net.minecraft.class_3612;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_776;
import net.minecraft.class_7833;
import net.minecraft.class_827;

/**
 * Block entity renderer for the titration stand; it holds the cached sprites, the text renderer
 * for the cooling basin readout, and two fill smoothers keyed by stand.
 */
public final class TitrationStandBlockEntityRenderer implements class_827<TitrationStandBlockEntity> {
    /**
     * Smallest fill fraction visibleFillLevel draws for any positive volume, so a few millilitres
     * still show a liquid layer; e.g. 10 of 500 is 0.02 but is drawn at 0.06.
     */
    private static final float MIN_VISIBLE_FILL = 0.06f;
    /**
     * Packed colors for the glass seal over the vessel mouth and its rim, drawn only when a
     * delivery tube is attached and a lower vessel is present.
     */
    private static final int DELIVERY_SEAL_GLASS_COLOR = 0xC8D8F1FA;
    private static final int DELIVERY_SEAL_RIM_COLOR = 0xD8E5F7FF;
    /**
     * Sprite fields stay null until ensureSprites runs on the first render, and after that they
     * are shared by every stand this renderer draws.
     */
    private class_1058 glassSprite;
    private class_1058 metalSprite;
    private class_1058 stopcockSprite;
    private class_1058 liquidSprite;
    private class_1058 opaqueLiquidSprite;
    private class_1058 ceramicSprite;
    private class_1058 deliveryTubeSprite;
    private class_1058 resinSprite;
    private class_1058 flameSprite;
    /**
     * Taken from the renderer context and used only for the cooling basin's temperature numbers.
     */
    private final class_327 textRenderer;
    /**
     * The clamp-held eudiometer and the one in the water bath get separate smoother instances, so
     * the two levels of the same stand never share state; forget is called on this one in every
     * frame with no clamp eudiometer.
     */
    private final EudiometerFillSmoother<TitrationStandBlockEntity> clampEudiometerLevels =
            new EudiometerFillSmoother<>();
    /**
     * Cleared for a stand only when its lower vessel holds no eudiometer.
     */
    private final EudiometerFillSmoother<TitrationStandBlockEntity> immersedEudiometerLevels =
            new EudiometerFillSmoother<>();

    public TitrationStandBlockEntityRenderer(class_5614.class_5615 context) {
        textRenderer = context.method_32143();
    }

    /**
     * Called each frame with the partial tick; it opens two stack levels of its own, plus one more
     * while a lower vessel is drawn, and pops all of them before returning.
     */
    @Override
    public void method_3569(TitrationStandBlockEntity entity, float tickDelta, class_4587 matrices,
                       class_4597 consumers, int light, int overlay) {
        // Must run before any helper reads a sprite field.
        ensureSprites();
        // Outer push, matched by the final pop, so the facing rotation never leaks into the
        // caller's stack.
        matrices.method_22903();
        orientToStand(entity, matrices);
        renderHeatSource(entity, matrices, consumers, light);
        // A lower vessel makes some upper attachments move sideways to clear it.
        boolean upperNeedsClearance = !entity.getFlask().method_7960();
        // Burette, funnel, delivery tube and condenser always take the block's centering shift. A
        // cuvette, a test tube or an empty slot moves 0.10 along X only when a lower vessel is
        // present, and stays at 0 otherwise.
        float upperShiftX = isReceiverAlignedAttachment(entity) ? receiverCenteringShiftX(entity)
                : upperNeedsClearance ? 0.10f : 0f;
        // Lift and shift are applied before the scale, so both are in block units, not scaled
        // units.
        float upperLiftY = (float) TitrationStandBlock.upperAttachmentLiftY(entity);
        matrices.method_22903();
        matrices.method_46416(upperShiftX, upperLiftY, 0f);
        // With the next two translations this scales about the vertical line x 0.57, z 0.5, so
        // geometry written on that line stays put. In Y the pivot is the lifted origin, so a local
        // height h lands at upperLiftY + h × UPPER_RENDER_SCALE.
        matrices.method_46416(0.57f, 0f, 0.5f);
        matrices.method_22905((float) TitrationStandBlock.UPPER_RENDER_SCALE, (float) TitrationStandBlock.UPPER_RENDER_SCALE, (float) TitrationStandBlock.UPPER_RENDER_SCALE);
        matrices.method_46416(-0.57f, 0f, -0.5f);
        // The slot item and the attachment flags select one upper attachment; when several flags
        // hold, the order of these checks decides which one is drawn.
        if (entity.getBurette().method_31574(ModItems.BURETTE)) {
            // A packed column replaces the plain liquid, but the glass, stopcock and drip are
            // drawn either way.
            if (entity.isColumnPacked()) {
                renderColumnPacking(entity, matrices, consumers, light);
            } else {
                renderBuretteLiquid(entity, matrices, consumers, light);
            }
            renderBurette(matrices, consumers, light);
            renderStopcock(entity, matrices, consumers, light);
            // The automatic stopcock is an extra part drawn after the manual stopcock, not in
            // place of it.
            if (entity.hasAutomaticStopcock()) renderAutomaticStopcock(matrices, consumers, light);
            // The burette drip is drawn inside the scaled frame, so its coordinates are in
            // upper-frame units.
            renderDrip(entity, tickDelta, matrices, consumers, light);
        } else if (entity.isFunnelAttached()) renderBuchnerFunnel(entity, matrices, consumers, light);
        else if (entity.isDeliveryTubeAttached()) renderDeliveryTube(entity, matrices, consumers, light);
        else if (entity.isCondenserAttached()) renderCondenser(entity, matrices, consumers, light);
        else if (entity.getBurette().method_31574(ModItems.CUVETTE)) renderCuvette(entity, matrices, consumers, light);
        else if (entity.getBurette().method_31574(ModItems.TEST_TUBE)) renderTestTube(entity, matrices, consumers, light);
        // Ends the scaled upper frame; everything after this uses only the facing rotation.
        matrices.method_22909();
        // The clamp eudiometer is placed by TitrationStandBlock in block space, so it is drawn
        // outside the scaled frame. When neither condition holds, the smoother's entry for this
        // stand is dropped.
        if (entity.hasPluggedClampEudiometerStorage() || entity.hasActiveClampEudiometerReceiver()) {
            renderClampEudiometer(entity, matrices, consumers, light, upperShiftX, upperLiftY,
                    entity.hasPluggedClampEudiometerStorage());
        } else clampEudiometerLevels.forget(entity);
        if (!entity.getDistillateReceiver().method_7960()) {
            renderDistillateReceiver(entity, matrices, consumers, light);
        }
        // The condenser drip uses condenserTipY, a block-space height, so it is drawn after the
        // pop as well.
        if (entity.isCondenserAttached()) renderCondenserDrip(entity, tickDelta, matrices, consumers, light);
        // The lower assembly stays in block space, outside the upper assembly's scale.
        if (!entity.getFlask().method_7960()) {
            // This push is popped after the vessel model, so the heat offset below applies only to
            // the lower assembly.
            matrices.method_22903();
            // Raises the lower vessel to sit on the heat source: 0.42 on the burner (heat source
            // 1), 0.09 on the cooling basin (heat source 2), and nothing without one.
            float heatOffset = entity.getHeatSource() == 2 ? 0.09f
                    : entity.getHeatSource() == 1 ? 0.42f : 0f;
            matrices.method_46416(0f, heatOffset, 0f);
            renderImmersedEudiometer(entity, matrices, consumers, light);
            // A delivery tube built into the water bath takes precedence. Otherwise a
            // stand-mounted delivery tube that feeds a connected water-bath eudiometer is drawn
            // from the tube's outlet down to it.
            if (entity.isWaterBathDeliveryTubeInstalled()) {
                BeakerEudiometerDeliveryRenderer.render(matrices, consumers, deliveryTubeSprite, light,
                        entity.getDeliveryTubeValve().route());
            } else if (entity.hasConnectedWaterBathEudiometerReceiver() && entity.isDeliveryTubeAttached()) {
                // Same values as heatOffset. It is subtracted because the stack is already raised
                // by that amount, so an outlet height worked out in block space lands correctly in
                // this shifted frame.
                float lowerYOffset = entity.getHeatSource() == 2 ? 0.09f
                        : entity.getHeatSource() == 1 ? 0.42f : 0f;
                // Outlet X in block space: the upper shift, plus the 0.57 pivot, plus a fixed
                // offset from the pivot.
                float sourceX = upperShiftX + 0.57f + 0.25200003f;
                // Outlet height is the upper lift plus a fixed height, minus the lower frame's
                // raise.
                float sourceY = upperLiftY + 0.6444f - lowerYOffset;
                BeakerEudiometerDeliveryRenderer.renderStandConnected(matrices, consumers, deliveryTubeSprite,
                        light, sourceX, sourceY, entity.getDeliveryTubeValve().route());
            }
            // Liquid is drawn before the glass model. Any stack that is not a beaker, graduated
            // cylinder or volumetric flask falls back to the Erlenmeyer model.
            renderFlaskLiquid(entity, matrices, consumers, light);
            if (entity.getFlask().method_31574(ModBlocks.BEAKER.method_8389())) renderBeaker(entity, matrices, consumers, light);
            else if (entity.getFlask().method_31574(ModBlocks.GRADUATED_CYLINDER.method_8389())) renderGraduatedCylinder(entity, matrices, consumers, light);
            else if (entity.getFlask().method_31574(ModBlocks.VOLUMETRIC_FLASK.method_8389())) renderVolumetricFlask(entity, matrices, consumers, light);
            else renderErlenmeyer(entity, matrices, consumers, light);
            matrices.method_22909();
        }
        // Clamps are drawn last, in block space, so their heights come straight from
        // TitrationStandBlock instead of the scaled frame.
        renderClamps(entity, matrices, consumers, light, upperShiftX, upperLiftY);
        // Pops the outer push that holds the facing rotation.
        matrices.method_22909();
    }

    /**
     * Turns the stand about the block's vertical center line so that geometry written for one
     * facing follows FACING. Translating to (0.5, 0.5) in X and Z, rotating about +Y and
     * translating back keeps the pivot fixed.
     */
    private void orientToStand(TitrationStandBlockEntity entity, class_4587 matrices) {
        class_2350 facing = entity.method_11010().method_11654(TitrationStandBlock.FACING);
        // 180 minus the facing's horizontal angle in degrees; e.g. a facing at 90 rotates by 90,
        // and one at 180 by 0.
        float angle = 180f - facing.method_10144();
        matrices.method_46416(0.5f, 0, 0.5f);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(angle));
        matrices.method_46416(-0.5f, 0, -0.5f);
    }

    /**
     * Looks up all sprites once and caches them; a non-null glassSprite is taken to mean the whole
     * set has been filled.
     */
    private void ensureSprites() {
        if (glassSprite != null) return;
        class_310 client = class_310.method_1551();
        // Glass and ceramic reuse the particle sprites of the beaker and mortar-and-pestle block
        // models, so they match those blocks' textures.
        glassSprite = client.method_1541()
                .method_3349(ModBlocks.BEAKER.method_9564()).method_4711();
        metalSprite = LaboratoryMaterialSprites.block("lab2_steel");
        stopcockSprite = LaboratoryMaterialSprites.block("lab3_graphite");
        ceramicSprite = client.method_1541()
                .method_3349(ModBlocks.MORTAR_AND_PESTLE.method_9564()).method_4711();
        deliveryTubeSprite = LaboratoryMaterialSprites.block("lab2_charcoal");
        resinSprite = LaboratoryMaterialSprites.block("lab3_amber");
        flameSprite = LaboratoryMaterialSprites.block("bunsen_flame");
        // Liquids use the first sprite Fabric's handler returns for water, which is its still
        // texture; world and position are passed as null.
        liquidSprite = FluidRenderHandlerRegistry.INSTANCE.get(class_3612.field_15910)
                .getFluidSprites(null, null, class_3612.field_15910.method_15785())[0];
        opaqueLiquidSprite = LaboratoryMaterialSprites.block("lab2_render_pixel");
    }

    /**
     * Heat source 1 draws a Bunsen burner state with the stand's lit flag and flame power. Heat
     * source 2 draws a cooling basin, its bath water and its temperature readout. Any other value
     * draws nothing.
     */
    private void renderHeatSource(TitrationStandBlockEntity entity, class_4587 matrices,
                                  class_4597 consumers, int light) {
        if (entity.getHeatSource() == 1) {
            // Drawn through the block render manager as a block-as-entity model with the default
            // overlay, inside the already rotated frame.
            class_310.method_1551().method_1541().method_3353(
                    ModBlocks.BUNSEN_BURNER.method_9564()
                            .method_11657(BunsenBurnerBlock.LIT, entity.isIntegratedBurnerLit())
                            .method_11657(BunsenBurnerBlock.FLAME_POWER, entity.getHeatSourcePower()),
                    matrices, consumers, light, class_4608.field_21444);
        } else if (entity.getHeatSource() == 2) {
            // Facing is fixed to north because the matrices have already been turned to the
            // stand's own facing.
            class_2680 basinState = ModBlocks.COOLING_BASIN.method_9564()
                    .method_11657(CoolingBasinBlock.ACTIVE, entity.isIntegratedCoolingBasinActive())
                    .method_11657(CoolingBasinBlock.WATER_FILLED, entity.hasCoolingBasinWater())
                    .method_11657(CoolingBasinBlock.FACING, class_2350.field_11043);
            renderMountedGlassModel(entity, basinState, matrices, consumers, light);
            renderIntegratedBathWater(entity, matrices, consumers, light);
            // The readout also uses north, for the same reason as the basin state.
            CoolingBasinBlockEntityRenderer.renderTemperatureDisplay(textRenderer,
                    entity.getCoolingBasinCurrentCelsius(), entity.getCoolingBasinTargetCelsius(),
                    class_2350.field_11043, matrices, consumers);
        }
    }

    /**
     * Draws the basin water as a flat surface at 53/320 over the square 0.2625–0.7375, plus four
     * outer walls down to 0.07375; no bottom face is emitted.
     */
    private void renderIntegratedBathWater(TitrationStandBlockEntity entity, class_4587 matrices,
                                           class_4597 consumers, int light) {
        if (!entity.hasCoolingBasinWater()) return;
        float basinMin = 0.2625f;
        float basinMax = 0.7375f;
        float bottom = 0.07375f;
        float top = 53f / 320f;
        class_4588 water = DeferredTranslucentRenderer.buffer(class_1921.method_29380(), consumers);
        // With no vessel, the whole square surface is one quad.
        if (entity.getFlask().method_7960()) {
            bathSurface(matrices.method_23760(), water, light, 0xCC3F76E4, basinMin, top, basinMin, basinMax, basinMax);
            bathOuterSides(matrices.method_23760(), water, light, 0xCC3F76E4, basinMin, bottom, basinMax, top);
            return;
        }
        // With a vessel, the surface gets a square hole of the vessel's bath half-width centered
        // at 0.5, built from four rectangles: two full-depth strips to the left and right and two
        // short pieces in front and behind. E.g. a half-width of 0.1 cuts the hole from 0.4 to 0.6
        // in both X and Z.
        float half = CoolingBasinBlockEntityRenderer.vesselBathHalfWidth(entity.getFlask());
        float cutMin = 0.5f - half;
        float cutMax = 0.5f + half;
        // If the vessel is wider than the basin, cutMin falls below basinMin and bathSurface drops
        // the empty strips.
        bathSurface(matrices.method_23760(), water, light, 0xCC3F76E4, basinMin, top, basinMin, cutMin, basinMax);
        bathSurface(matrices.method_23760(), water, light, 0xCC3F76E4, cutMax, top, basinMin, basinMax, basinMax);
        bathSurface(matrices.method_23760(), water, light, 0xCC3F76E4, cutMin, top, basinMin, cutMax, cutMin);
        bathSurface(matrices.method_23760(), water, light, 0xCC3F76E4, cutMin, top, cutMax, cutMax, basinMax);
        bathOuterSides(matrices.method_23760(), water, light, 0xCC3F76E4, basinMin, bottom, basinMax, top);
    }

    /**
     * Horizontal quad at height y whose vertex order gives an upward normal in quad; an empty or
     * inverted rectangle draws nothing.
     */
    private void bathSurface(class_4587.class_4665 entry, class_4588 water, int light, int color,
                             float minX, float y, float minZ, float maxX, float maxZ) {
        if (maxX <= minX || maxZ <= minZ) return;
        quad(entry, water, liquidSprite, light, color, 0f, 1f, 0f, 1f,
                minX, y, minZ, minX, y, maxZ, maxX, y, maxZ, maxX, y, minZ);
    }

    /**
     * Four vertical faces around the square from min to max in X and Z, from bottom to top, each
     * wound so its normal points outward.
     */
    private void bathOuterSides(class_4587.class_4665 entry, class_4588 water, int light, int color,
                                float min, float bottom, float max, float top) {
        quad(entry, water, liquidSprite, light, color, 0f, 1f, 0f, 1f,
                max, bottom, max, max, top, max, min, top, max, min, bottom, max);
        quad(entry, water, liquidSprite, light, color, 0f, 1f, 0f, 1f,
                min, bottom, min, min, top, min, max, top, min, max, bottom, min);
        quad(entry, water, liquidSprite, light, color, 0f, 1f, 0f, 1f,
                min, bottom, max, min, top, max, min, top, min, min, bottom, min);
        quad(entry, water, liquidSprite, light, color, 0f, 1f, 0f, 1f,
                max, bottom, min, max, top, min, max, top, max, max, bottom, max);
    }

    /**
     * Up to four clamps: a lower one only when a flask sits on the burner, an upper one whenever
     * the burette slot is not empty, one for a clamp eudiometer, and one for a distillate
     * receiver.
     */
    private void renderClamps(TitrationStandBlockEntity entity, class_4587 matrices,
                              class_4597 consumers, int light,
                              float upperShiftX, float upperLiftY) {
        // Only the burner lifts the flask high enough to need the lower clamp, so a basin or no
        // heat source draws none.
        if (!entity.getFlask().method_7960() && entity.getHeatSource() == 1) {
            float clampY = (float) TitrationStandBlock.lowerAttachmentClampY(entity);
            renderClampLine(matrices, consumers, light, clampY, 0.51f, 0.50f, 0.07f);
        }
        if (!entity.getBurette().method_7960()) {
            // Jaw width follows the attachment, and the clamp's X follows where that attachment
            // really appears after the upper shift and scale.
            float halfWidth = attachmentGripHalfSize(entity);
            float localClampY = (float) TitrationStandBlock.upperAttachmentClampLocalY(entity);
            float clampY = (float) TitrationStandBlock.upperAttachmentClampY(entity);
            // The local clamp height is used only to map X; the clamp itself is placed at the
            // block-space clampY.
            float attachX = upperAttachmentWorldX(entity, upperShiftX, localClampY);
            renderClampLine(matrices, consumers, light, clampY, attachX, 0.50f, halfWidth);
        }
        if (entity.hasPluggedClampEudiometerStorage() || entity.hasActiveClampEudiometerReceiver()) {
            float clampY = (float) TitrationStandBlock.clampEudiometerClampY(entity);
            float attachX = (float) TitrationStandBlock.clampEudiometerCenterX(entity);
            renderClampLine(matrices, consumers, light, clampY, attachX, 0.50f, 0.05f);
        }
        if (!entity.getDistillateReceiver().method_7960()) {
            float clampY = (float) TitrationStandBlock.distillateReceiverClampY(entity);
            renderClampLine(matrices, consumers, light, clampY, (float) TitrationStandBlock.DISTILLATE_RECEIVER_CENTER_X, 0.50f, 0.105f);
        }
    }

    /**
     * Builds one clamp out of boxes: a collar around the rod, a rail along X from the rod to the
     * attachment, an arm along Z to the rear jaw, three jaws and two rubber pads around the
     * attachment, then a thumbscrew and knob on the +X side.
     */
    private void renderClampLine(class_4587 matrices, class_4597 consumers, int light,
                                 float clampY, float attachX, float attachZ, float attachHalfSize) {
        float rodX = (float) TitrationStandBlock.CLAMP_ROD_CENTER_X, rodZ = (float) TitrationStandBlock.CLAMP_ROD_CENTER_Z;
        int steel = 0xFF465053, steelLight = 0xFF8D999A, rubber = 0xFF252B2D;
        float half = 0.014f;
        float rodCollarHalf = 0.067999996f;
        // rodX and rodZ come from TitrationStandBlock, so every clamp part follows the rod
        // wherever the block places it.
        box(matrices, consumers, metalSprite, light, steel, rodX - rodCollarHalf, clampY - half,
                rodZ - rodCollarHalf, rodX + rodCollarHalf, clampY + half, rodZ + rodCollarHalf);
        box(matrices, consumers, metalSprite, light, steel, rodX - 0.053f, clampY - 0.036f,
                rodZ - 0.048f, rodX + 0.053f, clampY + 0.036f, rodZ + 0.048f);
        box(matrices, consumers, metalSprite, light, steelLight, rodX - 0.068f, clampY - 0.012f,
                rodZ - 0.017f, rodX - 0.052f, clampY + 0.012f, rodZ + 0.017f);
        box(matrices, consumers, metalSprite, light, rubber, rodX - 0.091f, clampY - 0.024f,
                rodZ - 0.029f, rodX - 0.068f, clampY + 0.024f, rodZ + 0.029f);

        float jawThickness = 0.017f;
        // Jaws reach 0.014 past the gripped half size; e.g. a burette at 0.048 gives jaws out to
        // 0.062 on either side of attachX.
        float jawOuter = attachHalfSize + 0.014f;
        // Center of the rear jaw plate in Z; the arm along Z runs from the rod to this point.
        float rearJawZ = attachZ + attachHalfSize + jawThickness * 0.5f;
        box(matrices, consumers, metalSprite, light, steel, attachX - jawOuter, clampY - half,
                attachZ + attachHalfSize, attachX + jawOuter, clampY + half,
                attachZ + attachHalfSize + jawThickness);
        box(matrices, consumers, metalSprite, light, steel, attachX - jawOuter, clampY - half,
                attachZ - jawOuter, attachX - jawOuter + jawThickness, clampY + half,
                attachZ + attachHalfSize + jawThickness);
        box(matrices, consumers, metalSprite, light, steel, attachX + jawOuter - jawThickness,
                clampY - half, attachZ - jawOuter, attachX + jawOuter, clampY + half,
                attachZ + attachHalfSize + jawThickness);
        float pad = 0.008f;
        // Pads sit just inside the side jaws against the attachment's X edges, 0.002 short of the
        // jaw's top and bottom.
        box(matrices, consumers, metalSprite, light, rubber,
                attachX - attachHalfSize - pad, clampY - half + 0.002f, attachZ - attachHalfSize,
                attachX - attachHalfSize, clampY + half - 0.002f, attachZ + attachHalfSize);
        box(matrices, consumers, metalSprite, light, rubber, attachX + attachHalfSize,
                clampY - half + 0.002f, attachZ - attachHalfSize, attachX + attachHalfSize + pad,
                clampY + half - 0.002f, attachZ + attachHalfSize);

        float rail = 0.009f;
        // Math.min and Math.max let the rail span from rod to attachment whichever side the
        // attachment is on; half is added at each end so the rail overlaps both.
        box(matrices, consumers, metalSprite, light, steel, Math.min(rodX, attachX) - half,
                clampY - half, rodZ - rail, Math.max(rodX, attachX) + half, clampY + half,
                rodZ + rail);
        box(matrices, consumers, metalSprite, light, steelLight, Math.min(rodX, attachX) - half,
                clampY + half, rodZ - rail, Math.max(rodX, attachX) + half, clampY + half + 0.006f,
                rodZ + rail);
        box(matrices, consumers, metalSprite, light, steel, attachX - rail, clampY - half,
                Math.min(rodZ, rearJawZ) - half, attachX + rail, clampY + half,
                Math.max(rodZ, rearJawZ) + half);
        // Thumbscrew shaft out from the +X jaw at the rear jaw's Z, followed by its rubber knob.
        box(matrices, consumers, metalSprite, light, steelLight, attachX + jawOuter, clampY - 0.008f,
                rearJawZ - 0.008f, attachX + jawOuter + 0.036f, clampY + 0.008f, rearJawZ + 0.008f);
        box(matrices, consumers, metalSprite, light, rubber, attachX + jawOuter + 0.036f,
                clampY - 0.020f, rearJawZ - 0.020f, attachX + jawOuter + 0.058f, clampY + 0.020f,
                rearJawZ + 0.020f);
    }

    /**
     * Drawn in the scaled upper frame. Four rings that narrow downward form the bowl, a flat plate
     * at 0.616–0.628 closes it, four dark squares on the plate show holes, and a narrower ring
     * below forms the stem.
     */
    private void renderBuchnerFunnel(TitrationStandBlockEntity entity, class_4587 matrices,
                                     class_4597 consumers, int light) {
        // The ceramic funnel is approximated by stacked stepped shells, not a smooth cone.
        ceramicRing(matrices, consumers, light, 0xFFFFFCF5, 0.35f, 0.80f, 0.32f, 0.79f, 0.84f, 0.68f, 0.042f);
        ceramicRing(matrices, consumers, light, 0xFFF7F6F0, 0.38f, 0.74f, 0.35f, 0.76f, 0.80f, 0.65f, 0.035f);
        ceramicRing(matrices, consumers, light, 0xFFF0F1ED, 0.41f, 0.68f, 0.38f, 0.73f, 0.74f, 0.62f, 0.034f);
        ceramicRing(matrices, consumers, light, 0xFFE7EAE6, 0.45f, 0.62f, 0.41f, 0.69f, 0.68f, 0.59f, 0.032f);
        box(matrices, consumers, ceramicSprite, light, 0xFFE3E6E2, 0.45f, 0.616f, 0.41f, 0.69f, 0.628f, 0.59f);
        int poreColor = 0xFF7D8789;
        box(matrices, consumers, metalSprite, light, poreColor, 0.485f, 0.627f, 0.445f, 0.51f, 0.631f, 0.47f);
        box(matrices, consumers, metalSprite, light, poreColor, 0.63f, 0.627f, 0.445f, 0.655f, 0.631f, 0.47f);
        box(matrices, consumers, metalSprite, light, poreColor, 0.485f, 0.627f, 0.53f, 0.51f, 0.631f, 0.555f);
        box(matrices, consumers, metalSprite, light, poreColor, 0.63f, 0.627f, 0.53f, 0.655f, 0.631f, 0.555f);

        ceramicRing(matrices, consumers, light, 0xFFF0F2EE, 0.525f, 0.50f, 0.455f, 0.615f, 0.62f, 0.545f, 0.022f);
        // Filter paper is slightly wider than the plate. A filtered crystal, when present, sits on
        // top of the paper in the crystal's own color.
        if (!entity.getFilterPaper().method_7960()) {
            box(matrices, consumers, ceramicSprite, light, 0xFFFFF9DF, 0.448f, 0.631f, 0.408f, 0.692f, 0.641f, 0.592f);
        }
        CrystalComponent crystal = entity.getFilteredOutput().method_57824(ModDataComponentTypes.CRYSTAL);
        if (crystal != null) box(matrices, consumers, resinSprite, light, crystal.color(),
                0.465f, 0.641f, 0.425f, 0.675f, 0.666f, 0.575f);
    }

    /**
     * Open box of four walls of thickness wall, with no top or bottom. The two X walls span the
     * full depth and the two Z walls fit between them, so the walls don't overlap.
     */
    private void ceramicRing(class_4587 matrices, class_4597 consumers, int light, int color,
                             float minX, float minY, float minZ, float maxX, float maxY, float maxZ, float wall) {
        box(matrices, consumers, ceramicSprite, light, color, minX, minY, minZ, minX + wall, maxY, maxZ);
        box(matrices, consumers, ceramicSprite, light, color, maxX - wall, minY, minZ, maxX, maxY, maxZ);
        box(matrices, consumers, ceramicSprite, light, color, minX + wall, minY, minZ, maxX - wall, maxY, minZ + wall);
        box(matrices, consumers, ceramicSprite, light, color, minX + wall, minY, maxZ - wall, maxX - wall, maxY, maxZ);
    }

    private void renderDeliveryTube(TitrationStandBlockEntity entity, class_4587 matrices,
                                    class_4597 consumers, int light) {
        // The glass seal is drawn only when a lower vessel exists, sized from that vessel's type.
        DeliverySealProfile seal = entity.getFlask().method_7960() ? null
                : deliverySealProfile(entity.getFlask());
        // A down stem, a horizontal shank and a side arm, then the valve and the downward tip.
        renderDeliveryTubeBox(matrices, consumers, light, 0.555f, 0.61f, 0.475f, 0.585f, 0.91f, 0.525f);
        renderDeliveryTubeBox(matrices, consumers, light, 0.575f, 0.87f, 0.475f, 0.92f, 0.92f, 0.525f);
        // Side arm running toward +Z from the horizontal shank.
        renderDeliveryTubeBox(matrices, consumers, light, 0.740f, 0.882f, 0.525f, 0.760f, 0.908f, 0.650f);
        renderDeliveryValve(matrices, consumers, light, entity.getDeliveryTubeValve().route());
        // The last box's top is deliveryTubeTipLocalY, so it changes with UPPER_RENDER_SCALE.
        renderDeliveryTubeBox(matrices, consumers, light, 0.900f, 0.870f, 0.480f,
                0.940f, deliveryTubeTipLocalY(), 0.520f);
        if (seal != null) {
            // The seal is centered on the stem column at x 0.57, z 0.5.
            box(matrices, consumers, glassSprite, light, DELIVERY_SEAL_GLASS_COLOR,
                    0.57f - seal.halfWidth(), seal.bottomY(), 0.5f - seal.halfDepth(),
                    0.57f + seal.halfWidth(), seal.topY(), 0.5f + seal.halfDepth());
            // The rim runs from the seal's top up to 0.640, slightly wider than the stem.
            box(matrices, consumers, glassSprite, light, DELIVERY_SEAL_RIM_COLOR, 0.545f,
                    seal.topY(), 0.475f, 0.595f, 0.640f, 0.525f);
        }
    }

    // Heights of the tube mouth and tip in the stand's scaled attachment space.
    static float deliveryTubeMouthLocalY() { return 0.9177778f; }
    /**
     * The insertion depth is in block units and is divided by the scale to give upper-frame units;
     * with scale s it adds 0.11175 / s, so a smaller scale raises the tip further above the mouth.
     */
    static float deliveryTubeTipLocalY() { float innerInsertion = 0.11175f; return deliveryTubeMouthLocalY() + innerInsertion / (float) TitrationStandBlock.UPPER_RENDER_SCALE; }

    /**
     * The handle extends toward −X for SEALED_SOURCE and toward +X for AMBIENT; any other route,
     * null included, lays it across along Z.
     */
    private void renderDeliveryValve(class_4587 matrices, class_4597 consumers, int light,
                                     DeliveryTubeValveComponent.ValveRoute route) {
        // Valve body, then the handle turned to match the route.
        renderDeliveryValveBox(matrices, consumers, light, 0.730f, 0.855f, 0.465f, 0.770f, 0.935f, 0.535f);
        if (route == DeliveryTubeValveComponent.ValveRoute.SEALED_SOURCE) renderDeliveryValveBox(matrices, consumers, light, 0.665f, 0.935f, 0.490f, 0.750f, 0.957f, 0.510f);
        else if (route == DeliveryTubeValveComponent.ValveRoute.AMBIENT) renderDeliveryValveBox(matrices, consumers, light, 0.750f, 0.935f, 0.490f, 0.835f, 0.957f, 0.510f);
        else renderDeliveryValveBox(matrices, consumers, light, 0.740f, 0.935f, 0.440f, 0.760f, 0.957f, 0.560f);
    }

    private void renderDeliveryTubeBox(class_4587 matrices, class_4597 consumers, int light,
                                       float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        // Tube and valve boxes go into GlasswareLiquidRenderer's narrow-tube layer, not the shell
        // buffer that box uses.
        DeliveryTubeVisuals.tubeBox(matrices, consumers.getBuffer(GlasswareLiquidRenderer.narrowTubeLayer()),
                deliveryTubeSprite, light, minX, minY, minZ, maxX, maxY, maxZ);
    }

    private void renderDeliveryValveBox(class_4587 matrices, class_4597 consumers, int light,
                                        float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        DeliveryTubeVisuals.valveBox(matrices, consumers.getBuffer(
                GlasswareLiquidRenderer.narrowTubeLayer()), deliveryTubeSprite, light,
                minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Seal geometry in upper-frame units: half sizes around the 0.57/0.5 column and the seal's
     * bottom and top heights.
     */
    record DeliverySealProfile(float halfWidth, float halfDepth, float bottomY, float topY) {}

    /**
     * Any stack that is not a beaker, graduated cylinder or volumetric flask gets the Erlenmeyer
     * sizes, the same fallback method_3569 uses for the model. E.g. a beaker's half width is
     * 0.19375 × 1.3888888 ≈ 0.269.
     */
    static DeliverySealProfile deliverySealProfile(class_1799 vessel) {
        // Half sizes are divided by the stand's 0.72 attachment scale.
        float inverseScale = 1.3888888f;
        if (vessel.method_31574(ModBlocks.BEAKER.method_8389())) {
            return new DeliverySealProfile(0.19375f * inverseScale,
                    0.19375f * inverseScale, 0.570f, 0.592f);
        }
        if (vessel.method_31574(ModBlocks.GRADUATED_CYLINDER.method_8389())) {
            return new DeliverySealProfile(0.103125f * inverseScale,
                    0.103125f * inverseScale, 0.568f, 0.604f);
        }
        if (vessel.method_31574(ModBlocks.VOLUMETRIC_FLASK.method_8389())) {
            return new DeliverySealProfile(0.08125f * inverseScale,
                    0.08125f * inverseScale, 0.565f, 0.610f);
        }
        return new DeliverySealProfile(0.09375f * inverseScale,
                0.09375f * inverseScale, 0.565f, 0.610f);
    }

    /**
     * Draws the gas, then the storage plug when the storage is plugged, then the glass shell, all
     * at TitrationStandBlock's clamp eudiometer position in block space. An empty gas receiver
     * draws nothing.
     */
    private void renderClampEudiometer(TitrationStandBlockEntity entity, class_4587 matrices,
                                       class_4597 consumers, int light,
                                       float upperShiftX, float upperLiftY, boolean pluggedStorage) {
        class_1799 stored = entity.getGasReceiver();
        if (stored.method_7960()) return;
        float centerX = (float) TitrationStandBlock.clampEudiometerCenterX(entity);
        float originY = (float) TitrationStandBlock.clampEudiometerOriginY(entity);
        // The fill fraction goes through the clamp smoother before drawing.
        float fill = clampEudiometerLevels.smooth(entity, entity.getClampEudiometerFillFraction());
        SolutionComponent gas = stored.method_57824(ModDataComponentTypes.SOLUTION);
        // Gas with no volume skips the column, but the shell below is still drawn.
        if (gas != null && gas.getVolume() > 0) {
            EudiometerGeometryRenderer.renderGas(matrices.method_23760(),
                    GlasswareRenderMaterial.solutionBuffer(consumers), liquidSprite, light, gas.getColor(),
                    centerX, originY, 0.50f, fill);
        }
        // The plug uses the narrow-tube layer and the opaque pixel sprite rather than glass.
        if (pluggedStorage) {
            EudiometerGeometryRenderer.renderStoragePlug(matrices.method_23760(),
                    consumers.getBuffer(GlasswareLiquidRenderer.narrowTubeLayer()), opaqueLiquidSprite, light,
                    centerX, originY, 0.50f);
        }
        EudiometerGeometryRenderer.renderShell(matrices.method_23760(),
                GlasswareRenderMaterial.shellBuffer(consumers), glassSprite, light, centerX, originY, 0.50f);
    }

    /**
     * The condenser's body, inner tube and side arm are fixed boxes in the upper frame; only the
     * outlet's lower end moves with the block's condenser tip height.
     */
    private void renderCondenser(TitrationStandBlockEntity entity, class_4587 matrices,
                                 class_4597 consumers, int light) {
        float outletCenterX = 1.1047223f;
        // Converts the block-space tip height to upper-frame units by undoing the lift and then
        // the scale, the inverse of the transform in method_3569; e.g. tip 0.80 with lift 0.10 and
        // scale s gives 0.70 / s.
        float outletBottomY = (float) ((TitrationStandBlock.condenserTipY(entity)
                - TitrationStandBlock.upperAttachmentLiftY(entity)) / TitrationStandBlock.UPPER_RENDER_SCALE);
        box(matrices, consumers, glassSprite, light, 0xB8D4E5F7, 0.48f, 0.62f, 0.40f, 0.66f, 1.30f, 0.60f);
        box(matrices, consumers, glassSprite, light, 0xD8D4E5F7, 0.545f, 0.58f, 0.475f, 0.595f, 1.34f, 0.525f);
        box(matrices, consumers, glassSprite, light, 0xD8D4E5F7, 0.62f, 1.22f, 0.475f,
                outletCenterX + 0.03f, 1.27f, 0.525f);
        box(matrices, consumers, glassSprite, light, 0xD8D4E5F7, outletCenterX - 0.03f,
                outletBottomY, 0.475f, outletCenterX + 0.03f, 1.27f, 0.525f);
    }

    /**
     * Drawn in block space inside its own push and pop: a translation to x 0.385 and the
     * receiver's bottom height, then liquid, then a graduated cylinder model.
     */
    private void renderDistillateReceiver(TitrationStandBlockEntity entity, class_4587 matrices,
                                          class_4597 consumers, int light) {
        matrices.method_22903();
        matrices.method_22904(0.385, TitrationStandBlock.distillateReceiverBottomY(entity), 0.0);
        SolutionComponent solution = entity.getDistillateReceiver().method_57824(ModDataComponentTypes.SOLUTION);
        if (solution != null && solution.getVolume() > 0) {
            // The fill uses the graduated cylinder profile, the same vessel whose model is drawn
            // below.
            float fill = VesselProfile.GRADUATED_CYLINDER.visualFillFraction(solution.getVolume());
            GlasswareLiquidRenderer.render(entity.getDistillateReceiver(), fill, matrices.method_23760(),
                    GlasswareRenderMaterial.solutionBuffer(consumers), liquidSprite, light, solution.getColor());
        }
        renderMountedGlassModel(entity, ModBlocks.GRADUATED_CYLINDER.method_9564(), matrices,
                consumers, light);
        matrices.method_22909();
    }

    private void renderCondenserDrip(TitrationStandBlockEntity entity, float tickDelta,
                                     class_4587 matrices, class_4597 consumers, int light) {
        // A world is needed for the time and an active distillation fraction for the drop; without
        // either nothing is drawn.
        if (entity.method_10997() == null || entity.getActiveDistillationFraction() == null) return;
        float top = (float) TitrationStandBlock.condenserTipY(entity) - 0.018f;
        // The drop ends just above the receiver's top, or falls to 0.045 when no receiver is
        // mounted.
        float bottom = entity.getDistillateReceiver().method_7960()
                ? 0.045f : (float) TitrationStandBlock.distillateReceiverTopY(entity) + 0.008f;
        // The phase advances 0.12 per tick, one drop about every 8.3 ticks, interpolated from tip
        // to bottom. World time is taken modulo 25 ticks, three whole drops.
        float phase = (entity.method_10997().method_8510() % 25L + tickDelta) * 0.12f % 1f;
        // Linear interpolation, so phase 0 is at the tip and 0.5 halfway down; e.g. top 1.0 and
        // bottom 0.2 give y 0.6 at phase 0.5.
        float y = class_3532.method_16439(phase, top, bottom);
        renderLiquidDrop(matrices, consumers, light, entity.getDistillationDripColor(),
                0.875f, y, 0.49f, 0.895f, y + 0.022f, 0.51f);
    }

    /**
     * BuretteGeometryRenderer draws the packed column and its progress percent using the opaque
     * pixel sprite and the resin sprite.
     */
    private void renderColumnPacking(TitrationStandBlockEntity entity, class_4587 matrices,
                                     class_4597 consumers, int light) {
        BuretteGeometryRenderer.renderPackedColumn(entity.getBurette(), entity.getColumnProgressPercent(),
                matrices, consumers, opaqueLiquidSprite, resinSprite, light);
    }

    private void renderAutomaticStopcock(class_4587 matrices, class_4597 consumers, int light) {
        BuretteGeometryRenderer.renderAutomaticStopcock(matrices, consumers, metalSprite,
                opaqueLiquidSprite, light);
    }

    /**
     * Reports that this renderer draws past the block's own cube; the condenser reaches y 1.34 in
     * the upper frame, and its outlet sits near x 1.10.
     */
    @Override
    public boolean method_3563(TitrationStandBlockEntity entity) {
        return true;
    }

    /**
     * Attachments that take TitrationStandBlock's centering shift; cuvettes and test tubes are not
     * among them.
     */
    private static boolean isReceiverAlignedAttachment(TitrationStandBlockEntity entity) {
        return entity.getBurette().method_31574(ModItems.BURETTE)
                || entity.isFunnelAttached() || entity.isDeliveryTubeAttached()
                || entity.isCondenserAttached();
    }

    private static float receiverCenteringShiftX(TitrationStandBlockEntity entity) {
        return (float) TitrationStandBlock.receiverAlignedAttachmentShiftX(entity);
    }

    /**
     * Half size of the part the upper clamp grips, with the burette checked first; anything else
     * that reaches the end, a test tube included, gets 0.024.
     */
    private static float attachmentGripHalfSize(TitrationStandBlockEntity entity) {
        if (entity.getBurette().method_31574(ModItems.BURETTE)) return 0.048f;
        if (entity.isFunnelAttached()) return 0.030f;
        if (entity.isCondenserAttached()) return 0.073f;
        if (entity.isDeliveryTubeAttached()) return 0.019f;
        if (entity.getBurette().method_31574(ModItems.CUVETTE)) return 0.026f;
        return 0.024f;
    }

    /**
     * Maps the attachment's local X to block space with the pivot and scale of method_3569: shift
     * + 0.57 + (localX − 0.57) × scale. E.g. localX 0.575 with shift 0.10 and scale s gives 0.67 +
     * 0.005 × s.
     */
    private static float upperAttachmentWorldX(TitrationStandBlockEntity entity, float upperShiftX,
                                               float localClampY) {
        float localX = entity.isDeliveryTubeAttached() || entity.isCondenserAttached()
                || entity.isFunnelAttached() ? 0.570f : 0.575f;
        if (entity.getBurette().method_31574(ModItems.TEST_TUBE)) {
            // A test tube is tilted 12° about Z around (0.575, 0.60), so at clamp height its
            // center has moved toward −X by the height above the pivot times sin 12°; e.g.
            // localClampY 0.80 gives 0.575 − 0.2 × 0.208 ≈ 0.533.
            localX = 0.575f - (localClampY - 0.60f) * (float) Math.sin(Math.toRadians(12.0));
        }
        return upperShiftX + 0.57f + (localX - 0.57f) * (float) TitrationStandBlock.UPPER_RENDER_SCALE;
    }

    private void renderBurette(class_4587 matrices, class_4597 consumers, int light) {
        BuretteGeometryRenderer.renderShell(matrices, consumers, glassSprite, metalSprite, light);
    }

    /**
     * The level comes from the stored solution's volume, but the tint comes from
     * CuvetteSampleComponent's analysis solution when one is returned, falling back to the stored
     * color.
     */
    private void renderCuvette(TitrationStandBlockEntity entity, class_4587 matrices,
                               class_4597 consumers, int light) {
        SolutionComponent solution = entity.getBurette().method_57824(ModDataComponentTypes.SOLUTION);
        if (solution != null && solution.getVolume() > 0) {
            SolutionComponent displayed = CuvetteSampleComponent.solutionForAnalysis(entity.getBurette());
            float level = VesselProfile.CUVETTE.visualFillFraction(solution.getVolume());
            CuvetteGeometryRenderer.renderContents(matrices.method_23760(), GlasswareRenderMaterial.solutionBuffer(consumers),
                    liquidSprite, light, GlasswareRenderMaterial.solutionTint(
                            displayed == null ? solution.getColor() : displayed.getColor()),
                    0.575f, 0.585f, 0.50f, level);
        }
        CuvetteGeometryRenderer.renderShell(matrices.method_23760(), GlasswareRenderMaterial.shellBuffer(consumers),
                glassSprite, light, 0.575f, 0.585f, 0.50f);
    }

    /**
     * The whole tube is rotated 12° about Z around (0.575, 0.60, 0.50), the same tilt
     * upperAttachmentWorldX allows for when it places the clamp.
     */
    private void renderTestTube(TitrationStandBlockEntity entity, class_4587 matrices,
                                class_4597 consumers, int light) {
        matrices.method_22903();
        matrices.method_46416(0.575f, 0.60f, 0.50f);
        matrices.method_22907(class_7833.field_40718.rotationDegrees(12f));
        matrices.method_46416(-0.575f, -0.60f, -0.50f);
        SolutionComponent solution = entity.getBurette().method_57824(ModDataComponentTypes.SOLUTION);
        if (solution != null && solution.getVolume() > 0) {
            // A fixed capacity of 100: a volume of 30 gives 0.3, 3 gives the 0.06 minimum, and 150
            // is capped at 1.
            float level = visibleFillLevel(solution.getVolume(), 100);
            TestTubeGeometryRenderer.renderContents(matrices.method_23760(),
                    GlasswareRenderMaterial.solutionBuffer(consumers), liquidSprite, light,
                    GlasswareRenderMaterial.solutionTint(solution.getColor()), 0.575f, 0.385f, 0.50f, level);
        }
        class_4588 glass = GlasswareRenderMaterial.shellBuffer(consumers);
        TestTubeGeometryRenderer.renderShell(matrices.method_23760(), glass, glassSprite, light, 0.575f, 0.385f, 0.50f);
        matrices.method_22909();
    }

    private void renderErlenmeyer(TitrationStandBlockEntity entity, class_4587 matrices,
                                  class_4597 consumers, int light) {
        renderMountedGlassModel(entity, ModBlocks.ERLENMEYER_FLASK.method_9564(), matrices, consumers, light);
    }

    private void renderBeaker(TitrationStandBlockEntity entity, class_4587 matrices,
                              class_4597 consumers, int light) {
        renderMountedGlassModel(entity, ModBlocks.BEAKER.method_9564(), matrices, consumers, light);
    }

    private void renderGraduatedCylinder(TitrationStandBlockEntity entity, class_4587 matrices,
                                         class_4597 consumers, int light) {
        renderMountedGlassModel(entity, ModBlocks.GRADUATED_CYLINDER.method_9564(), matrices, consumers, light);
    }

    private void renderVolumetricFlask(TitrationStandBlockEntity entity, class_4587 matrices,
                                       class_4597 consumers, int light) {
        renderMountedGlassModel(entity, ModBlocks.VOLUMETRIC_FLASK.method_9564(), matrices, consumers, light);
    }

    /**
     * Draws a block state's baked model into the shell buffer through FaceShading, with the
     * stand's world, position and the default overlay, inside its own push and pop.
     */
    private void renderMountedGlassModel(TitrationStandBlockEntity entity, class_2680 state, class_4587 matrices,
                                         class_4597 consumers, int light) {
        class_776 manager = class_310.method_1551().method_1541();
        class_1087 model = manager.method_3349(state);
        class_4588 glass = GlasswareRenderMaterial.shellBuffer(consumers);
        matrices.method_22903();
        FaceShading.renderShaded(entity.method_10997(), entity.method_11016(), matrices, glass, state,
                model, class_4608.field_21444);
        matrices.method_22909();
    }

    private void renderStopcock(TitrationStandBlockEntity entity, class_4587 matrices,
                                class_4597 consumers, int light) {
        BuretteGeometryRenderer.renderStopcock(matrices, consumers, stopcockSprite, metalSprite,
                light, entity.getDoseIndex());
    }

    private void renderBuretteLiquid(TitrationStandBlockEntity entity, class_4587 matrices,
                                     class_4597 consumers, int light) {
        BuretteGeometryRenderer.renderPlainSolution(entity.getBurette(), matrices, consumers, liquidSprite, light);
    }

    private void renderFlaskLiquid(TitrationStandBlockEntity entity, class_4587 matrices,
                                   class_4597 consumers, int light) {
        SolutionComponent solution = entity.getFlask().method_57824(ModDataComponentTypes.SOLUTION);
        if (solution == null || solution.getVolume() <= 0) return;
        // Capacity comes from the vessel's profile, or 500 when the stack has none; e.g. 250 in a
        // 500 vessel fills half.
        int capacity = VesselProfile.from(entity.getFlask()).map(VesselProfile::capacityMb).orElse(500);
        float level = visibleFillLevel(solution.getVolume(), capacity);
        int color = solution.getColor();
        // Only on the cooling basin: the solution is read at its temperature for the current world
        // time, and FiltrationCalculator's cloudiness for that state is computed against the
        // world's molecule storage.
        if (entity.getHeatSource() == 2 && entity.method_10997() != null) {
            int observedTemperature = solution.getTemperatureCelsiusAt(entity.method_10997().method_8510());
            SolutionComponent observed = solution.withTemperature(observedTemperature, entity.method_10997().method_8510());
            int cloudiness = FiltrationCalculator.cloudinessBasisPoints(observed,
                    MoleculeStorageComponent.get(entity.method_10997())::get);
            // Cloudiness is in basis points, so 2500 blends the color a quarter of the way toward
            // the pale tint; 0 leaves it unchanged.
            if (cloudiness > 0) color = ModUtil.lerpColor(cloudiness / 10_000f, color, 0xFFE3DDC8);
        }
        class_4588 liquid = GlasswareRenderMaterial.solutionBuffer(consumers);
        GlasswareLiquidRenderer.render(entity.getFlask(), level, matrices.method_23760(), liquid, liquidSprite, light, color);
    }

    /**
     * Eudiometer standing in the lower vessel, drawn at the block center with its base at 0.025 in
     * the already raised lower frame, using the nested buffers.
     */
    private void renderImmersedEudiometer(TitrationStandBlockEntity entity, class_4587 matrices,
                                          class_4597 consumers, int light) {
        class_1799 eudiometer = EudiometerWaterBath.getEudiometer(entity.getFlask());
        // With no eudiometer in the vessel, the smoother entry for this stand is dropped.
        if (eudiometer == null) { immersedEudiometerLevels.forget(entity); return; }
        float originY = 0.025f;
        // This level goes through the immersed smoother, kept apart from the clamp one.
        float level = immersedEudiometerLevels.smooth(entity, entity.getImmersedEudiometerFillFraction());
        SolutionComponent gas = eudiometer.method_57824(ModDataComponentTypes.SOLUTION);
        if (gas != null && gas.getVolume() > 0) {
            EudiometerGeometryRenderer.renderGas(matrices.method_23760(),
                    GlasswareRenderMaterial.nestedSolutionBuffer(consumers), liquidSprite, light,
                    gas.getColor(), 0.50f, originY, 0.50f, level);
        }
        EudiometerGeometryRenderer.renderShell(matrices.method_23760(),
                GlasswareRenderMaterial.nestedShellBuffer(consumers), glassSprite, light, 0.50f, originY, 0.50f);
    }

    /**
     * No drop with no solution in the burette slot, a closed stopcock, a paused column fraction,
     * no vessel below, or no world.
     */
    private void renderDrip(TitrationStandBlockEntity entity, float tickDelta, class_4587 matrices,
                            class_4597 consumers, int light) {
        SolutionComponent solution = entity.getBurette().method_57824(ModDataComponentTypes.SOLUTION);
        if (solution == null || entity.isStopcockClosed() || entity.isColumnFractionPaused()
                || entity.getFlask().method_7960() || entity.method_10997() == null) return;
        // The drop phase follows world time, taken modulo 200 ticks, a whole number of drops at
        // every dose index; a larger dose index drips faster.
        float phase = (entity.method_10997().method_8510() % 200L + tickDelta)
                * (0.10f + entity.getDoseIndex() * 0.035f) % 1f;
        // Over one phase the drop falls 0.12 from 0.585. E.g. at dose index 0 the rate is 0.10 per
        // tick; at time 37 with tickDelta 0.5, phase 0.75 puts the drop at 0.495.
        float y = 0.585f - phase * 0.12f;
        renderLiquidDrop(matrices, consumers, light, entity.getBuretteDripColor(),
                0.566f, y, 0.488f, 0.584f, y + 0.022f, 0.512f);
    }

    /**
     * Drops use the drip buffer, drip tint and opaque pixel sprite, unlike box, which always
     * writes to the shell buffer.
     */
    private void renderLiquidDrop(class_4587 matrices, class_4597 consumers, int light, int color,
                                  float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        GlasswareLiquidRenderer.renderBox(matrices.method_23760(), GlasswareRenderMaterial.dripBuffer(consumers),
                opaqueLiquidSprite, light, GlasswareRenderMaterial.dripTint(color),
                minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Zero or negative volume or capacity gives 0; otherwise the ratio is clamped to the range
     * 0.06 to 1.
     */
    private static float visibleFillLevel(int volume, int capacity) {
        return volume <= 0 || capacity <= 0 ? 0f
                : Math.max(MIN_VISIBLE_FILL, Math.min(1f, (float) volume / capacity));
    }

    /**
     * Axis-aligned box made of six quads in the order bottom, top, +Z, −Z, −X, +X, each wound so
     * quad's cross product points outward. Every material goes into the shell buffer.
     */
    private void box(class_4587 matrices, class_4597 consumers, class_1058 sprite, int light,
                     int color, float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        // A box with no extent on any axis is skipped whole.
        if (maxX <= minX || maxY <= minY || maxZ <= minZ) return;
        class_4587.class_4665 entry = matrices.method_23760();
        boolean isGlass = sprite == glassSprite;
        class_4588 vertices = GlasswareRenderMaterial.shellBuffer(consumers);
        // Glass uses only the top-left 48/128 by 64/128 of its sprite; other materials use the full sprite.
        float u0 = isGlass ? 0f : 0f;
        float u1 = isGlass ? 0.375f : 1f;
        float v0 = isGlass ? 0f : 0f;
        float v1 = isGlass ? 0.5f : 1f;
        quad(entry, vertices, sprite, light, color, u0, u1, v0, v1, minX, minY, maxZ, minX, minY, minZ, maxX, minY,
                minZ, maxX, minY, maxZ);
        quad(entry, vertices, sprite, light, color, u0, u1, v0, v1, minX, maxY, minZ, minX, maxY, maxZ, maxX, maxY,
                maxZ, maxX, maxY, minZ);
        quad(entry, vertices, sprite, light, color, u0, u1, v0, v1, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY,
                maxZ, minX, minY, maxZ);
        quad(entry, vertices, sprite, light, color, u0, u1, v0, v1, minX, minY, minZ, minX, maxY, minZ, maxX, maxY,
                minZ, maxX, minY, minZ);
        quad(entry, vertices, sprite, light, color, u0, u1, v0, v1, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY,
                minZ, minX, minY, minZ);
        quad(entry, vertices, sprite, light, color, u0, u1, v0, v1, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY,
                maxZ, maxX, minY, maxZ);
    }

    /**
     * The normal is the normalized cross product of (p2 − p1) and (p3 − p1); e.g. a box's top face
     * gives (0, 1, 0).
     */
    private static void quad(class_4587.class_4665 entry, class_4588 vertices, class_1058 sprite, int light, int color,
                             float u0, float u1, float v0, float v1, float x1, float y1, float z1, float x2, float y2,
                             float z2, float x3, float y3, float z3, float x4, float y4, float z4) {
        float ax = x2 - x1, ay = y2 - y1, az = z2 - z1;
        float bx = x3 - x1, by = y3 - y1, bz = z3 - z1;
        float nx = ay * bz - az * by;
        float ny = az * bx - ax * bz;
        float nz = ax * by - ay * bx;
        // A collapsed quad with a normal shorter than 1e-5 falls back to straight up instead of
        // dividing by almost zero.
        float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (length > 1.0e-5f) {
            nx /= length;
            ny /= length;
            nz /= length;
        } else {
            nx = 0f;
            ny = 1f;
            nz = 0f;
        }
        // The color is tinted by FaceShading from the normal, so faces of one box differ in shade.
        color = FaceShading.tint(color, FaceShading.factor(nx, ny, nz));
        // Corners take UVs in the order (u0,v1), (u0,v0), (u1,v0), (u1,v1), so the second and
        // third corners get v0.
        vertex(entry, vertices, sprite, x1, y1, z1, u0, v1, light, color, nx, ny, nz);
        vertex(entry, vertices, sprite, x2, y2, z2, u0, v0, light, color, nx, ny, nz);
        vertex(entry, vertices, sprite, x3, y3, z3, u1, v0, light, color, nx, ny, nz);
        vertex(entry, vertices, sprite, x4, y4, z4, u1, v1, light, color, nx, ny, nz);
    }

    private static void vertex(class_4587.class_4665 entry, class_4588 vertices, class_1058 sprite, float x, float y,
                               float z, float u, float v, int light, int color,
                               float normalX, float normalY, float normalZ) {
        // Position and normal are transformed by the pose entry. u and v are relative to the
        // sprite and mapped into its atlas region, then light, the default overlay and the color
        // are set.
        vertices.method_56824(entry, x, y, z).method_22913(sprite.method_4580(u), sprite.method_4570(v)).method_60803(light)
                .method_60831(entry, normalX, normalY, normalZ).method_22922(class_4608.field_21444).method_39415(color);
    }
}

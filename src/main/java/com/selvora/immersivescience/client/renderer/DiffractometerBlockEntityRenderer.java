/*
 * Draws the diffractometer block entity in three separate push and pop scopes: the animated
 * instrument model, the stored crystal item spinning inside it, and a printed sheet sliding out of
 * the paper tray. All three use one yaw derived from the block's FACING property, so the parts
 * stay aligned with the body. Detector, tube and crystal angles and the paper feed are read from
 * the entity with tickDelta, so motion is interpolated between ticks. The model and the item
 * renderer are obtained once in the constructor and reused on every frame.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.client.ModEntityModelLayers;
import com.selvora.immersivescience.client.item.special.DiffractometerModelRenderer;
import com.selvora.immersivescience.client.model.DiffractometerModel;
import com.selvora.immersivescience.common.block.DiffractometerBlock;
import com.selvora.immersivescience.common.block.entity.DiffractometerBlockEntity;

import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_2350;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_827;
import net.minecraft.class_918;

public class DiffractometerBlockEntityRenderer implements class_827<DiffractometerBlockEntity> {
    private static final float PAPER_TRAY_MIN_X = -0.2f;
    private static final float PAPER_TRAY_MAX_X = 0.15f;
    /**
     * Midpoint of the tray's X bounds: (-0.2 + 0.15) / 2 = -0.025, stored as the nearest float.
     */
    private static final float PAPER_TRAY_X = -0.024999999f;
    private static final float PAPER_TRAY_Y = 0.134375f;
    private static final float PAPER_TRAY_MOUTH_Z = 0.346875f;
    private static final float PAPER_WIDTH = 0.22f;
    private static final float PAPER_HEIGHT = 0.285f;
    /**
     * The paper's Z offset is interpolated from feed progress. At 0 it is 0.204375, at 1 it is
     * 0.418125, and at 0.5 it is 0.31125.
     */
    private static final float PAPER_STOWED_DEPTH = 0.20437501f;
    private static final float PAPER_OUTPUT_DEPTH = 0.418125f;
    private final DiffractometerModel model;
    private final class_918 itemRenderer;

    public DiffractometerBlockEntityRenderer(class_5614.class_5615 ctx) {
        this.model = new DiffractometerModel(ctx.method_32140(ModEntityModelLayers.DIFFRACTOMETER));
        this.itemRenderer = class_310.method_1551().method_1480();
    }

    @Override
    public void method_3569(DiffractometerBlockEntity entity, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
        matrices.method_22903();

        // Rotate horizontally based on block-state so the model faces the correct direction regardless of block rotation
        class_2350 facing = entity.method_11010().method_11654(DiffractometerBlock.FACING);
        // Vertical facings keep a yaw of 0. For horizontal ones the yaw is 180 minus the facing's
        // horizontal angle, so an angle of 0 gives 180 and 90 gives 90.
        float rotationY = 0.0f;
        
        if (facing.method_10166().method_10179()) { // Horizontal (NORTH, SOUTH, EAST, WEST)
            rotationY = 180.0f - facing.method_10144();
        }

        // Moving to the block centre first makes the yaw turn about the centre rather than a
        // corner. The negative scale mirrors X and Y, but only inside this push, so the crystal
        // and paper transforms below are unaffected.
        matrices.method_46416(0.5f, 0.0f, 0.5f);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(rotationY));
        matrices.method_22905(-1.0f, -1.0f, 1.0f);

        DiffractometerModel.State modelState = new DiffractometerModel.State();
        modelState.detectorAngle = entity.getDetectorAngle(tickDelta);
        modelState.xrayTubeAngle = entity.getXrayTubeAngle(tickDelta);
        this.model.setAngles(modelState);

        // One buffer serves both the instrument and the print button because both draw with the
        // same texture layer.
        class_4588 buffer = vertexConsumers.getBuffer(this.model.method_23500(DiffractometerModelRenderer.TEXTURE));
        this.model.renderInstrument(matrices, buffer, light, overlay, 0xFFFFFFFF);
        // When printing is possible, the button uses the fixed packed light 0xF000F0 and a red
        // tint. Otherwise it uses world light and a near-black tint.
        this.model.renderPrintButton(matrices, buffer, entity.canPrint() ? 0xF000F0 : light, overlay,
                entity.canPrint() ? 0xFFFF283A : 0xFF050505);

        // Pop before drawing items so the mirroring scale is not applied to them.
        matrices.method_22909();

        // Render stored crystal item
        class_1799 crystal = entity.getCrystal();
        // An empty stack skips this scope entirely. Otherwise the crystal is turned by the body
        // yaw plus 180 and pushed 0.125 along its local Z. It is then spun about the same axis by
        // getCrystalAngle, which is passed to rotation rather than rotationDegrees.
        if (!crystal.method_7960()) {
            matrices.method_22903();
            matrices.method_46416(0.5f, 0.5f, 0.5f);
            matrices.method_22907(class_7833.field_40716.rotationDegrees(rotationY + 180.0f));
            matrices.method_46416(0, 0, 0.125f);
            
            // Animate rotation
            matrices.method_22907(class_7833.field_40716.rotation(entity.getCrystalAngle(tickDelta)));

            // The model is resolved with the entity's world, a null third argument and 0 as the
            // last argument.
            class_1087 crystalModel = this.itemRenderer.method_4019(crystal, entity.method_10997(), null, 0);
            this.itemRenderer.method_23179(crystal, class_811.field_4319, false, matrices, vertexConsumers, light, overlay, crystalModel);
            matrices.method_22909();
        }

        // Render printed output, fed out of the tray by the output feed progress.
        class_1799 exposedPaper = entity.getPrintedOutput();
        // The sheet starts at tray height with the body yaw plus 180. It is then shifted to the
        // tray's X centre and pushed out along Z by the feed progress.
        if (!exposedPaper.method_7960()) {
            matrices.method_22903();
            matrices.method_46416(0.5f, PAPER_TRAY_Y, 0.5f);
            matrices.method_22907(class_7833.field_40716.rotationDegrees(rotationY + 180.0f));
            matrices.method_46416(PAPER_TRAY_X,
                    0.0f,
                    class_3532.method_16439(entity.getPaperOutputFeed(tickDelta),
                            PAPER_STOWED_DEPTH,
                            PAPER_OUTPUT_DEPTH));
            // Turns the sheet -90 degrees about a second axis. It is then drawn as a PAPER_WIDTH
            // by PAPER_HEIGHT quad using a sprite taken from the item's model.
            matrices.method_22907(class_7833.field_40714.rotationDegrees(-90.0f));
            class_1087 paperModel = this.itemRenderer.method_4019(exposedPaper, entity.method_10997(), null, 0);
            FlatPrintedSheetRenderer.render(matrices,
                    vertexConsumers,
                    paperModel.method_4711(), light,
                    PAPER_WIDTH,
                    PAPER_HEIGHT);
            matrices.method_22909();
        }
    }
}

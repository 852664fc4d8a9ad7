/*
 * Draws the diffractometer item from a model built from the DIFFRACTOMETER layer on the first
 * render call and reused afterwards. Each call applies a fixed transform and poses the model from
 * one shared state object. It then draws the instrument and its print button into a single buffer
 * taken for TEXTURE.
 */
package com.selvora.immersivescience.client.item.special;

import com.selvora.immersivescience.client.ModEntityModelLayers;
import com.selvora.immersivescience.client.model.DiffractometerModel;
import com.selvora.immersivescience.core.Mod;

import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRenderer;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

public class DiffractometerModelRenderer implements BuiltinItemRenderer {
    public static final class_2960 TEXTURE = Mod.id("textures/entity/diffractometer.png");

    /**
     * Default-constructed once and never modified in this class, so every render passes the same
     * pose to setAngles.
     */
    private final DiffractometerModel.State state = new DiffractometerModel.State();
    private DiffractometerModel model;

    @Override
    public void render(final class_1799 stack, final class_4587 matrices, final class_4597 vertexConsumers,
                       final int light, final int overlay) {
        // Created on the first call and kept in the field, so later frames skip the layer lookup
        // through the client instance.
        if (this.model == null) {
            this.model = new DiffractometerModel(
                    class_310.method_1551().method_31974().method_32072(ModEntityModelLayers.DIFFRACTOMETER)
            );
        }

        matrices.method_22903();
        matrices.method_46416(0.5F, 0.0F, 0.5F);
        matrices.method_22905(-1.0F, -1.0F, 1.0F);
        this.model.setAngles(this.state);

        final class_4588 bodyVertices = vertexConsumers.getBuffer(this.model.method_23500(TEXTURE));
        this.model.renderInstrument(matrices, bodyVertices, light, overlay, 0xFFFFFFFF);
        // Uses the same vertex buffer as the body; only the color differs: opaque near-black here,
        // opaque white for the instrument.
        this.model.renderPrintButton(matrices, bodyVertices, light, overlay, 0xFF050505);
        matrices.method_22909();
    }
}

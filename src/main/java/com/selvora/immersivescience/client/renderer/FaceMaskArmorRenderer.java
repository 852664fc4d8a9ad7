/*
 * Draws a face mask on an entity's head as a Fabric armour renderer. Each call copies the wearer's
 * head pose onto its own model, sets the mask height from the stack's component, and renders the
 * mask texture through a glint-aware consumer. The model is built on first use and reused
 * afterwards.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.client.ModEntityModelLayers;
import com.selvora.immersivescience.client.model.FaceMaskModel;
import com.selvora.immersivescience.common.component.MaskHeightComponent;
import com.selvora.immersivescience.core.Mod;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import net.fabricmc.fabric.api.client.rendering.v1.ArmorRenderer;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_572;
import net.minecraft.class_918;

public class FaceMaskArmorRenderer implements ArmorRenderer {
    private static final class_2960 TEXTURE = Mod.id("textures/entity/face_mask.png");


    /**
     * Created lazily on the first render call from the client's model layer, then kept for later
     * calls.
     */
    private FaceMaskModel model = null;

    @Override
    public void render(class_4587 matrices, class_4597 vertexConsumers, class_1799 stack, class_1309 entity, class_1304 slot, int light, class_572<class_1309> contextModel) {
        if (model == null) {
            this.model = new FaceMaskModel(class_310.method_1551().method_31974().method_32072(ModEntityModelLayers.FACE_MASK));
        }
        // Copying the context head's rotation and position fields makes the mask follow the
        // wearer's head instead of holding the model's own pose.
        this.model.head.field_3654 = contextModel.field_3398.field_3654;
        this.model.head.field_3675 = contextModel.field_3398.field_3675;
        this.model.head.field_3674 = contextModel.field_3398.field_3674;

        this.model.head.field_3657 = contextModel.field_3398.field_3657;
        this.model.head.field_3656 = contextModel.field_3398.field_3656;
        this.model.head.field_3655 = contextModel.field_3398.field_3655;

        // Stacks without a height component fall back to the default; the stored height is scaled
        // by 0.25, so a height of 2 becomes 0.5.
        this.model.setHeight(stack.method_57825(ModDataComponentTypes.MASK_HEIGHT, MaskHeightComponent.DEFAULT).height()* .25f);
        // The consumer adds the enchantment glint when the stack has one.
        class_4588 vertexConsumer = class_918.method_27952(vertexConsumers, this.model.method_23500(TEXTURE), stack.method_7958());
        this.model.method_2828(matrices, vertexConsumer, light, class_4608.field_21444, -1);
    }

    @Override
    public boolean shouldRenderDefaultHeadItem(class_1309 entity, class_1799 stack) {
        // Returning false stops the default head item from being drawn alongside the mask.
        return false;
    }
}

/*
 * Block-entity renderer that draws a microscope's slide item lying flat at quarter scale, turned
 * to match the block's facing; nothing is drawn when the slide slot is empty.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.common.block.MicroscopeBlock;
import com.selvora.immersivescience.common.block.entity.MicroscopeBlockEntity;

import it.unimi.dsi.fastutil.HashCommon;

import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_2350;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_827;
import net.minecraft.class_918;

public class MicroscopeBlockEntityRenderer
        implements class_827<MicroscopeBlockEntity> {

    private final class_918 itemRenderer;

    public MicroscopeBlockEntityRenderer(class_5614.class_5615 ctx) {
        this.itemRenderer = class_310.method_1551().method_1480();
    }

    @Override
    public void method_3569(MicroscopeBlockEntity entity, float tickDelta,
                               class_4587 stack,
                               class_4597 vc,
                               int light, int overlay) {
        class_1799 slide = entity.getSlide();
        if (slide.method_7960()) return;

        class_2350 facing = entity.method_11010()
                .method_11654(MicroscopeBlock.FACING);
        // The negated horizontal facing angle, so the slide turns with the block.
        float yaw = -facing.method_10144();

        stack.method_22903();

        // Shift to block centre, rotate to match block facing
        stack.method_22904(0.5, 0.5, 0.5);
        stack.method_22907(class_7833.field_40716.rotationDegrees(yaw));
        // The -90° pitch about X lays the flat item model horizontal.
        stack.method_22907(class_7833.field_40714.rotationDegrees(-90));

        // Written as quarter fractions: 0.0625 down and 0.1175 back in the rotated frame.
        stack.method_22904(0.0, -(0.25 / 4), -0.47 / 4);

        stack.method_22905(0.25f, 0.25f, 0.25f);

        // The seed is the block position's long hashed down to an int, so each microscope picks
        // the same model on every frame.
        class_1087 model = itemRenderer.method_4019(
                slide, entity.method_10997(), null, HashCommon.long2int(entity.method_11016().method_10063()));
        // Fixed display context, with left-hand mirroring off.
        itemRenderer.method_23179(slide, class_811.field_4319, false, stack, vc, light, overlay, model);

        stack.method_22909();
    }
}

/*
 * Marks a solution stack as calibrated with one boolean. It is saved as a plain boolean and synced
 * with a boolean packet codec, and it adds a tooltip line only when the flag is true.
 */
package com.selvora.immersivescience.common.component;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.minecraft.class_9299;

public record CalibratedSolutionComponent(boolean calibrated) implements class_9299 {
    /**
     * Shared value for stacks that are calibrated.
     */
    public static final CalibratedSolutionComponent INSTANCE = new CalibratedSolutionComponent(true);
    public static final Codec<CalibratedSolutionComponent> CODEC = Codec.BOOL.xmap(CalibratedSolutionComponent::new, CalibratedSolutionComponent::calibrated);
    public static final class_9139<ByteBuf, CalibratedSolutionComponent> PACKET_CODEC = class_9135.field_48547
            .method_56432(CalibratedSolutionComponent::new, CalibratedSolutionComponent::calibrated);
    
    @Override
    public void method_57409(class_1792.class_9635 context, Consumer<class_2561> textConsumer, class_1836 type) {
        // A false flag adds nothing, so uncalibrated stacks show no extra tooltip line.
        if (!this.calibrated) {
            return;
        }
        textConsumer.accept(class_2561.method_43471("tooltip.immersive-science.solution.calibrated").method_27692(class_124.field_1075));
    }
}

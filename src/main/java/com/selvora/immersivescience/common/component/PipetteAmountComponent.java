/*
 * Stores a pipette's chosen graduation as an index into STOPS_MB and turns it into a volume only
 * when asked. Both codecs carry just the index. The save codec rejects an index outside MIN..MAX
 * through Codec.intRange, and the network codec rejects one by having byStopIndex throw a
 * DecoderException. The tooltip shows the resolved volume and a key asking the player to scroll to
 * change it.
 */
package com.selvora.immersivescience.common.component;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.minecraft.class_9299;

/**
 * Pipette amount, in integer millibuckets. The player selects one of a fixed set of
 * graduations; only the index into {@link #STOPS_MB} is stored, so the mapping to
 * volumes stays editable in one place.
 */
public record PipetteAmountComponent(int stopIndex) implements class_9299 {
    /**
     * Indices run from 0 to 5, so index 3 gives 15 mB. MAX follows the array length, so adding or
     * removing a stop changes the range both codecs accept.
     */
    public static final int[] STOPS_MB = {1, 5, 10, 15, 20, 25};
    public static final int MIN = 0;
    public static final int MAX = STOPS_MB.length - 1;
    /**
     * Index 2 resolves to 10 mB.
     */
    public static final PipetteAmountComponent DEFAULT = new PipetteAmountComponent(2);
    /**
     * An out-of-range stored index fails decoding instead of being clamped. The record constructor
     * does no check, so amountMb relies on callers passing 0..MAX.
     */
    public static final Codec<PipetteAmountComponent> CODEC =
        Codec.intRange(MIN, MAX).xmap(PipetteAmountComponent::new, PipetteAmountComponent::stopIndex);
    public static final class_9139<ByteBuf, PipetteAmountComponent> PACKET_CODEC =
        class_9135.field_48550.method_56432(PipetteAmountComponent::byStopIndex, PipetteAmountComponent::stopIndex);

    /**
     * Used as the network decode step, so a stream value of 6 or -1 fails the packet instead of
     * creating a component.
     */
    private static PipetteAmountComponent byStopIndex(int stopIndex) {
        if (stopIndex < MIN || stopIndex > MAX) throw new DecoderException("Unknown pipette stop index " + stopIndex);
        return new PipetteAmountComponent(stopIndex);
    }

    public int amountMb() {
        return STOPS_MB[this.stopIndex];
    }

    @Override
    public void method_57409(class_1792.class_9635 context, Consumer<class_2561> textConsumer, class_1836 type) {
        // The amount argument is built as text such as "10 mB" and placed inside the translated
        // line.
        textConsumer.accept(class_2561.method_43469("tooltip.immersive-science.pipette.amount", class_2561.method_43470(this.amountMb() + " mB").method_27692(class_124.field_1068)).method_27692(class_124.field_1080));
        textConsumer.accept(class_2561.method_43471("tooltip.immersive-science.scroll_to_change").method_27692(class_124.field_1063));
    }
}

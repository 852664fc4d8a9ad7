/*
 * Wraps a snapshot of the solution a pipette drew from. capture splits the requested amount off
 * that solution using SolutionComponent.Transfer. It returns the snapshot, the source remainder
 * and the physical sample together. Both codecs delegate to SolutionComponent's codecs for the
 * single wrapped value.
 */
package com.selvora.immersivescience.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_9139;

import org.jetbrains.annotations.Nullable;

/** Immutable snapshot of the source solution a pipette sample was captured from. */
public record PipetteSampleComponent(SolutionComponent sample) {
    public static final Codec<PipetteSampleComponent> CODEC = RecordCodecBuilder.create(instance -> instance
        .group(SolutionComponent.CODEC.fieldOf("sample").forGetter(PipetteSampleComponent::sample))
        .apply(instance, PipetteSampleComponent::new));
    public static final class_9139<ByteBuf, PipetteSampleComponent> PACKET_CODEC = SolutionComponent.PACKET_CODEC
        .method_56432(PipetteSampleComponent::new, PipetteSampleComponent::sample);

    /** Splits a physical sample off {@code sourceRemainder}, or returns null when the exact amount cannot be taken. */
    @Nullable
    public static Capture capture(SolutionComponent sourceRemainder, int requestedAmountMb) {
        // A null source, an empty source or a non-positive request gives null.
        if (sourceRemainder == null || sourceRemainder.getVolume() <= 0 || requestedAmountMb <= 0) return null;
        // The request is capped at the source volume, so asking for 20 mB from 15 mB takes 15 mB.
        int taken = Math.min(requestedAmountMb, sourceRemainder.getVolume());
        SolutionComponent.Transfer transfer = new SolutionComponent.Transfer(sourceRemainder, null).compute(taken);
        // Anything other than a sample of exactly the taken volume is reported as null, not as a
        // partial capture.
        if (transfer.to() == null || transfer.to().getVolume() != taken) return null;
        // The snapshot wraps the source as it was passed in, before the split.
        return new Capture(new PipetteSampleComponent(sourceRemainder), transfer.from(), transfer.to());
    }

    /**
     * remainder may be null, while physicalSample always holds the taken volume when a Capture is
     * returned.
     */
    public record Capture(PipetteSampleComponent snapshot, @Nullable SolutionComponent remainder,
                   SolutionComponent physicalSample) {}
}

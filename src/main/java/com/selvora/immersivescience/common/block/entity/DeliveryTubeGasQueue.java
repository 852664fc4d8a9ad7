/*
 * Holds a delivery tube's pending gas buffer through three static operations. enqueue merges
 * incoming gas into the buffer. nextPulse splits off at most a given flow. commitOfferedPulse
 * releases only what both sides agreed to. Each returns new values rather than changing the buffer
 * it is given.
 */
package com.selvora.immersivescience.common.block.entity;

import com.selvora.immersivescience.common.component.SolutionComponent;

import org.jetbrains.annotations.Nullable;

final class DeliveryTubeGasQueue {
    private DeliveryTubeGasQueue() {
    }

    static @Nullable SolutionComponent enqueue(
            @Nullable final SolutionComponent existing,
            @Nullable final SolutionComponent incoming
    ) {
        // Null input, non-gas input, or input with zero or negative volume is ignored, and the
        // buffer is returned unchanged.
        if (incoming == null || !incoming.isGas() || incoming.getVolume() <= 0) {
            return existing;
        }
        final var combined = new SolutionComponent.Transfer(incoming, existing)
                .compute(Integer.MAX_VALUE);
        // Only accept the merge if all of the incoming gas was taken up.
        return combined.from() == null ? combined.to() : existing;
    }

    static Pulse nextPulse(
            @Nullable final SolutionComponent pending,
            final int maximumFlowMb
    ) {
        // With nothing pending, non-gas content or no flow allowed, the whole buffer stays pending
        // and nothing is released.
        if (pending == null || !pending.isGas() || maximumFlowMb <= 0) {
            return new Pulse(pending, null);
        }
        // From stays behind as the remaining buffer, and to is the released pulse of up to
        // maximumFlowMb.
        final var split = new SolutionComponent.Transfer(pending, null)
                .compute(maximumFlowMb);
        return new Pulse(split.from(), split.to());
    }

    static Pulse commitOfferedPulse(
            @Nullable final SolutionComponent pending,
            final int offeredMb,
            final int acceptedMb
    ) {
        // Releases the smaller of offer and acceptance, with negatives treated as 0. For example,
        // offered 50 and accepted 30 gives 30, and accepted -5 releases nothing.
        final int committed = Math.min(Math.max(0, offeredMb), Math.max(0, acceptedMb));
        return nextPulse(pending, committed);
    }

    record Pulse(@Nullable SolutionComponent remaining, @Nullable SolutionComponent released) {
    }
}

/*
 * Carries a spectrometer request: a block position, a session nonce, one of four actions and two
 * species selectors. The compact constructor bounds both selectors to 0 through 118, and since
 * CODEC decodes through that constructor, an out-of-range value throws while reading; the action
 * ordinal is checked by actionByOrdinal.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2338;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SpectrometerActionC2SPayload(
        class_2338 pos,
        long sessionNonce,
        Action action,
        int unknownOrdinal,
        int sessionIndex
) implements class_8710 {
    public enum Action {
        CHARACTERIZE,
        PRINT_MOLECULAR,
        PRINT_ELEMENT,
        VIEW_RESULTS
    }

    /**
     * For example unknownOrdinal 119 or sessionIndex -1 throws IllegalArgumentException, both when
     * a sender builds the payload and when a receiver decodes it.
     */
    public SpectrometerActionC2SPayload {
        if (unknownOrdinal < 0 || unknownOrdinal > 118
                || sessionIndex < 0 || sessionIndex > 118) {
            throw new IllegalArgumentException("Invalid Spectrometer species selector");
        }
    }

    public static final class_9154<SpectrometerActionC2SPayload> ID =
            new class_9154(Mod.id("spectrometer_action"));
    /**
     * Wire order is pos, nonce, action ordinal, unknownOrdinal, sessionIndex; the action is
     * written as Enum::ordinal, so reordering Action constants changes its meaning.
     */
    public static final class_9139<ByteBuf, SpectrometerActionC2SPayload> CODEC =
            class_9139.method_56906(
                    class_2338.field_48404, SpectrometerActionC2SPayload::pos,
                    class_9135.field_48551, SpectrometerActionC2SPayload::sessionNonce,
                    class_9135.field_48550.method_56432(SpectrometerActionC2SPayload::actionByOrdinal, Enum::ordinal), SpectrometerActionC2SPayload::action,
                    class_9135.field_48550, SpectrometerActionC2SPayload::unknownOrdinal,
                    class_9135.field_48550, SpectrometerActionC2SPayload::sessionIndex,
                    SpectrometerActionC2SPayload::new
            );

    private static Action actionByOrdinal(int ordinal) {
        // With four actions, ordinal 3 maps to VIEW_RESULTS and 4 throws.
        if(ordinal < 0 || ordinal >= Action.values().length) {
            throw new IllegalArgumentException("Invalid Spectrometer action ordinal: " + ordinal);
        }

        return Action.values()[ordinal];
    }

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

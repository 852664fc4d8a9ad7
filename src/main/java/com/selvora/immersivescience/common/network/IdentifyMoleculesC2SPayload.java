package com.selvora.immersivescience.common.network;

import com.mojang.datafixers.util.Either;
import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_243;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Client → server: ask the server to identify molecules at a place.
 *
 * The place is given as either an integer inventory slot index or a world
 * position.
 */
public record IdentifyMoleculesC2SPayload(Either<Integer, class_243> place) implements class_8710 {
    public static final class_8710.class_9154<IdentifyMoleculesC2SPayload> ID =
            new class_8710.class_9154<>(Mod.id("identify_molecules"));

    /**
     * The int codec is the left (slot) side and the position codec the right side, matching
     * Either<Integer, class_243>. Swapping them breaks the type match with the record.
     */
    public static final class_9139<ByteBuf, IdentifyMoleculesC2SPayload> CODEC =
            class_9139.method_56434(
                    class_9135.method_57995(
                            class_9135.field_48550,
                            class_9135.method_56368(class_243.field_38277)), IdentifyMoleculesC2SPayload::place,
                    IdentifyMoleculesC2SPayload::new);

    /**
     * Wraps the slot as the left side, so the position side is absent.
     */
    public IdentifyMoleculesC2SPayload(int slot) {
        this(Either.left(slot));
    }

    public IdentifyMoleculesC2SPayload(class_243 pos) {
        this(Either.right(pos));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

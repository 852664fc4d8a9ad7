/*
 * A payload record carrying a molecule UUID with a page number and two strings, section and query,
 * under the ID analyze_spectrograph.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record AnalyzeSpectrographC2SPayload(UUID moleculeUuid, int page, String section, String query)
        implements class_8710 {
    public static final class_8710.class_9154<AnalyzeSpectrographC2SPayload> ID =
            new class_8710.class_9154(Mod.id("analyze_spectrograph"));
    /**
     * Wire order is UUID, page int, section, then query. Decoding reads the same order into the
     * canonical constructor, so the two string pairs must not be swapped.
     */
    public static final class_9139<ByteBuf, AnalyzeSpectrographC2SPayload> CODEC = class_9139.method_56905(
            class_4844.field_48453,
            AnalyzeSpectrographC2SPayload::moleculeUuid,
            class_9135.field_48550,
            AnalyzeSpectrographC2SPayload::page,
            class_9135.field_48554,
            AnalyzeSpectrographC2SPayload::section,
            class_9135.field_48554,
            AnalyzeSpectrographC2SPayload::query,
            AnalyzeSpectrographC2SPayload::new
    );

    /**
     * Every instance reports the same static ID.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

/*
 * A payload record carrying a page number plus section and query strings under the ID
 * clear_pinned_guide, the same fields as the spectrograph payload minus the UUID.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ClearPinnedGuideC2SPayload(int page, String section, String query) implements class_8710 {
    public static final class_8710.class_9154<ClearPinnedGuideC2SPayload> ID =
            new class_8710.class_9154(Mod.id("clear_pinned_guide"));
    /**
     * Wire order is page, section, then query, read back in that order into the canonical
     * constructor.
     */
    public static final class_9139<ByteBuf, ClearPinnedGuideC2SPayload> CODEC = class_9139.method_56436(
            class_9135.field_48550,
            ClearPinnedGuideC2SPayload::page,
            class_9135.field_48554,
            ClearPinnedGuideC2SPayload::section,
            class_9135.field_48554,
            ClearPinnedGuideC2SPayload::query,
            ClearPinnedGuideC2SPayload::new
    );

    /**
     * Every instance reports the same static ID.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

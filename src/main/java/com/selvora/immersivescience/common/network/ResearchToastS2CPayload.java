package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Server → client: show a small research toast.
 *
 * @param heading  toast title — already a string.
 * @param detail   one line of explanation — already a string.
 */
public record ResearchToastS2CPayload(String heading, String detail) implements class_8710 {
    public static final class_8710.class_9154<ResearchToastS2CPayload> ID = new class_8710.class_9154<>(Mod.id("research_toast"));

    /**
     * heading and detail share a type. Swapping these two lines still compiles but shows the
     * detail as the title.
     */
    public static final class_9139<ByteBuf, ResearchToastS2CPayload> CODEC =
            class_9139.method_56435(
                    class_9135.field_48554, ResearchToastS2CPayload::heading,
                    class_9135.field_48554, ResearchToastS2CPayload::detail,
                    ResearchToastS2CPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

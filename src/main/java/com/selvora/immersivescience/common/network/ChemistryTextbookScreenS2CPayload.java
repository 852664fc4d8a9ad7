/*
 * A payload record carrying one int, unlockedMask, under the ID chemistry_textbook_screen.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ChemistryTextbookScreenS2CPayload(int unlockedMask) implements class_8710 {
    public static final class_8710.class_9154<ChemistryTextbookScreenS2CPayload> ID =
            new class_8710.class_9154(Mod.id("chemistry_textbook_screen"));
    /**
     * Typed on class_9129 rather than plain ByteBuf, so this codec only works with that buffer
     * type. The mask is written and read as a single int.
     */
    public static final class_9139<class_9129, ChemistryTextbookScreenS2CPayload> CODEC = class_9139.method_56434(
            class_9135.field_48550,
            ChemistryTextbookScreenS2CPayload::unlockedMask,
            ChemistryTextbookScreenS2CPayload::new);

    /**
     * Returns the shared static ID for all instances.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

/*
 * Carries an owner UUID, an entry kind and an entry UUID under the share_notebook_entry ID. Kind
 * travels as its ordinal: encoding writes Enum::ordinal, and decoding passes the int through
 * kindByOrdinal, which rejects values outside the enum.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_3542;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ShareNotebookEntryC2SPayload(UUID ownerUuid, Kind kind, UUID entryId) implements class_8710 {
    public static final class_9154<ShareNotebookEntryC2SPayload> ID =
            new class_9154(Mod.id("share_notebook_entry"));

    /**
     * Wire order is ownerUuid, kind ordinal, entryId; reordering the Kind constants changes what
     * each transmitted ordinal means.
     */
    public static final class_9139<ByteBuf, ShareNotebookEntryC2SPayload> CODEC =
            class_9139.method_56436(
                    class_4844.field_48453, ShareNotebookEntryC2SPayload::ownerUuid,
                    class_9135.method_56375(ShareNotebookEntryC2SPayload::kindByOrdinal, Enum::ordinal), ShareNotebookEntryC2SPayload::kind,
                    class_4844.field_48453, ShareNotebookEntryC2SPayload::entryId,
                    ShareNotebookEntryC2SPayload::new
            );

    /**
     * Cached once so each lookup reuses one array instead of calling values() per decode.
     */
    private static final Kind[] KINDS = Kind.values();

    static Kind kindByOrdinal(int ordinal) {
        // With two kinds, ordinal 1 gives PROTOCOL while 2 or -1 throws DecoderException, so
        // decoding fails instead of yielding null.
        if(ordinal < 0 || ordinal >= KINDS.length) {
            throw new DecoderException("Unknown notebook entry kind ordinal: " + ordinal);
        }

        return KINDS[ordinal];
    }

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public enum Kind implements class_3542 {
        MOLECULE,
        PROTOCOL;

        /**
         * Lower-cases with Locale.ROOT, so MOLECULE becomes molecule whatever the default locale
         * is.
         */
        @Override
        public String method_15434() {
            return this.name().toLowerCase(Locale.ROOT);
        }
    }
}

// Stand-in for Fabric API's attachment type (net.fabricmc.fabric.api.attachment.v1.AttachmentType).
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;
import net.minecraft.class_2960;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only an id and a codec, without Fabric's initializer or copy-on-death setting.
 */
public final class AttachmentType<A> {
    private final class_2960 identifier;
    private final @Nullable Codec<A> persistenceCodec;

    AttachmentType(class_2960 identifier, @Nullable Codec<A> persistenceCodec) {
        this.identifier = identifier;
        this.persistenceCodec = persistenceCodec;
    }

    public class_2960 identifier() {
        return identifier;
    }

    public @Nullable Codec<A> persistenceCodec() {
        return persistenceCodec;
    }
}

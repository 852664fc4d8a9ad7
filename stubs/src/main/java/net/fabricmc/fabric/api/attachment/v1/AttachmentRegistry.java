// Stand-in for Fabric API's attachment registry (net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry).
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.class_2960;

public final class AttachmentRegistry {
    private static final Set<class_2960> IDS = new HashSet<>();

    private AttachmentRegistry() {
    }

    // A type whose values are saved with their target under the id, through the codec.
    public static <A> AttachmentType<A> createPersistent(class_2960 id, Codec<A> codec) {
        if (!IDS.add(id)) {
            throw new IllegalArgumentException("Attachment type " + id + " is already registered");
        }
        return new AttachmentType<>(id, codec);
    }
}

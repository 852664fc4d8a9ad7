// Stand-in for Fabric API's attachment target (net.fabricmc.fabric.api.attachment.v1.AttachmentTarget), which Fabric
// injects into the game's entity, block entity, chunk and world; the values live in a store keyed by the target.
package net.fabricmc.fabric.api.attachment.v1;

import net.fabricmc.fabric.impl.attachment.AttachmentStore;
import org.jetbrains.annotations.Nullable;

public interface AttachmentTarget {
    @SuppressWarnings("unchecked")
    default <A> @Nullable A getAttached(AttachmentType<A> type) {
        return (A) AttachmentStore.of(this).get(type);
    }

    default <A> A getAttachedOrElse(AttachmentType<A> type, A defaultValue) {
        A value = getAttached(type);
        return value == null ? defaultValue : value;
    }

    // Answers the previous value; null removes it.
    @SuppressWarnings("unchecked")
    default <A> @Nullable A setAttached(AttachmentType<A> type, @Nullable A value) {
        return (A) (value == null ? AttachmentStore.of(this).remove(type) : AttachmentStore.of(this).put(type, value));
    }
}

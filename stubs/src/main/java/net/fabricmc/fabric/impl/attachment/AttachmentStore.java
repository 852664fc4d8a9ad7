// Stand-in for Fabric API's attachment storage: the values attached to each target, kept while the target lives.
package net.fabricmc.fabric.impl.attachment;

import com.google.common.collect.MapMaker;
import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;

public final class AttachmentStore {
    // Weak keys compared by identity: a target's values go when the target does.
    private static final Map<AttachmentTarget, Map<AttachmentType<?>, Object>> STORES = new MapMaker().weakKeys().makeMap();

    private AttachmentStore() {
    }

    public static Map<AttachmentType<?>, Object> of(AttachmentTarget target) {
        return STORES.computeIfAbsent(target, t -> new LinkedHashMap<>());
    }
}

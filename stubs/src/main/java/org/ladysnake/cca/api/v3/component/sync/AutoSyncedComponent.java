// Stand-in for Cardinal Components' synced component (org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent).
package org.ladysnake.cca.api.v3.component.sync;

import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_9129;
import org.ladysnake.cca.api.v3.component.Component;

/**
 * Syncs by an NBT round-trip; a null tag read back leaves the component unchanged.
 */
public interface AutoSyncedComponent extends Component {
    default boolean shouldSyncWith(class_3222 player) {
        return true;
    }

    // By default the component's whole NBT.
    default void writeSyncPacket(class_9129 buf, class_3222 recipient) {
        class_2487 tag = new class_2487();
        this.writeToNbt(tag, buf.method_56349());
        buf.method_10794(tag);
    }

    default void applySyncPacket(class_9129 buf) {
        class_2487 tag = buf.method_10798();
        if (tag != null) {
            this.readFromNbt(tag, buf.method_56349());
        }
    }
}

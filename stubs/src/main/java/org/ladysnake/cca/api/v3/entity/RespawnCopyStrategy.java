// Stand-in for Cardinal Components' respawn copy strategy (org.ladysnake.cca.api.v3.entity.RespawnCopyStrategy).
package org.ladysnake.cca.api.v3.entity;

import net.minecraft.class_2487;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.Component;

@FunctionalInterface
public interface RespawnCopyStrategy<C extends Component> {
    // Copies only when nothing is lost, e.g. leaving the End; dying clears the component.
    RespawnCopyStrategy<Component> LOSSLESS_ONLY = (from, to, registryLookup, lossless, keepInventory, sameCharacter) -> {
        if (lossless) {
            copy(from, to, registryLookup);
        }
    };
    // Copies on every respawn of the same character, deaths included.
    RespawnCopyStrategy<Component> CHARACTER = (from, to, registryLookup, lossless, keepInventory, sameCharacter) -> {
        if (sameCharacter) {
            copy(from, to, registryLookup);
        }
    };

    void copyForRespawn(C from, C to, class_7225.class_7874 registryLookup, boolean lossless, boolean keepInventory, boolean sameCharacter);

    static <C extends Component> void copy(C from, C to, class_7225.class_7874 registryLookup) {
        class_2487 tag = new class_2487();
        from.writeToNbt(tag, registryLookup);
        to.readFromNbt(tag, registryLookup);
    }
}

// Stand-in for the game's advanced explosion behavior (class_9749): an explosion that may spare blocks or entities;
// the knockback modifier and immune blocks are taken and not used.
package net.minecraft;

import java.util.Optional;

public class class_9749 extends class_5362 {
    private final boolean destroyBlocks;
    private final boolean damageEntities;

    public class_9749(boolean destroyBlocks, boolean damageEntities, Optional<Float> knockbackModifier,
            Optional<? extends Iterable<class_6880<class_2248>>> immuneBlocks) {
        this.destroyBlocks = destroyBlocks;
        this.damageEntities = damageEntities;
    }

    // Overrides the behaviour's block check where the explosion stand-in asks it.
    public boolean method_37451(class_1927 explosion, class_1922 world, class_2338 pos, class_2680 state, float power) {
        return destroyBlocks;
    }

    @Override
    public boolean method_55111(class_1927 explosion, class_1297 entity) {
        return damageEntities;
    }
}

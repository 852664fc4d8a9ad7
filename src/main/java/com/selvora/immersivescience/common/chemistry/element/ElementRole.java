package com.selvora.immersivescience.common.chemistry.element;

import org.jetbrains.annotations.Nullable;

/**
 * The part each core organic slot plays in generated molecules: carbon is the backbone, nitrogen
 * the hub, oxygen the branch, chlorine the rare atom, and hydrogen and sodium the paired terminals.
 */
public enum ElementRole {
    BACKBONE(6),
    HUB(7),
    BRANCH(8),
    RARE(17),
    PAIR_A(1),
    PAIR_B(11);

    private final int slot;

    ElementRole(int slot) {
        this.slot = slot;
    }

    public static int slotOf(ElementRole role) {
        return role.slot;
    }

    /** Null for every slot that has no role. */
    public static @Nullable ElementRole roleOf(int slotId) {
        for (ElementRole role : values()) {
            if (role.slot == slotId) {
                return role;
            }
        }
        return null;
    }
}

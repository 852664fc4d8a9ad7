/*
 * Turns formed-group ids, and the molecule attributes that stand for them, into translatable text,
 * choosing the realistic or immersive key according to the display mode.
 */
package com.selvora.immersivescience.common.chemistry.group;

import com.selvora.immersivescience.common.chemistry.presentation.ChemistryDisplayMode;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.molecule.Molecule;

import net.minecraft.class_2561;

/**
 * Display names for formed groups. Immersive mode uses prose isomer labels;
 * serious mode uses scientific group names.
 */
public final class FormedGroupPresentation {
    private FormedGroupPresentation() {
    }

    public static String translationKey(FormedGroupId id, ChemistryDisplayMode mode) {
        // Any mode other than REALISTIC uses the immersive key.
        return mode == ChemistryDisplayMode.REALISTIC ? id.realisticTranslationKey() : id.immersiveTranslationKey();
    }

    public static class_2561 displayName(FormedGroupId id) {
        // The mode is read on each call, so the same id can render differently after the mode
        // changes.
        return class_2561.method_43471(translationKey(id, ChemistryPresentation.getMode()));
    }

    public static class_2561 displayName(Molecule.Attribute attribute) {
        // Six attributes map to groups. For example, TRIANGLE under REALISTIC becomes
        // chemistry.realistic.formed_group.three_membered_ring.
        FormedGroupId mappedGroupId = switch (attribute) {
            case RING -> FormedGroupId.SIX_MEMBERED_RING;
            case TRIANGLE -> FormedGroupId.THREE_MEMBERED_RING;
            case RHOMBUS -> FormedGroupId.FOUR_MEMBERED_RING;
            case RED_TAIL -> FormedGroupId.BACKBONE_CHAIN;
            case RGB_GROUP -> FormedGroupId.HUB_BRIDGE;
            case YELLOW_ORANGE_GROUP -> FormedGroupId.PAIRED_TERMINALS;
            default -> null;
        };
        // Unmapped attributes fall back to their own translation key, which ignores the display
        // mode.
        return mappedGroupId == null ? class_2561.method_43471(attribute.getTranslationKey()) : displayName(mappedGroupId);
    }
}

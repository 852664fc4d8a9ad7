/*
 * Lists the six supported formed groups, each holding a fixed lowercase id string that
 * method_15434 returns and from which the two translation keys below are built; CODEC is made by
 * class_3542.method_28140 over every constant.
 */
package com.selvora.immersivescience.common.chemistry.group;

import com.mojang.serialization.Codec;

import net.minecraft.class_3542;

/**
 * Small, explicit catalogue of supported higher-order groups.
 */
public enum FormedGroupId implements class_3542 {
    SIX_MEMBERED_RING("six_membered_ring"),
    THREE_MEMBERED_RING("three_membered_ring"),
    FOUR_MEMBERED_RING("four_membered_ring"),
    BACKBONE_CHAIN("backbone_chain"),
    HUB_BRIDGE("hub_bridge"),
    PAIRED_TERMINALS("paired_terminals");

    public static final Codec<FormedGroupId> CODEC = class_3542.method_28140(FormedGroupId::values);

    private final String id;

    FormedGroupId(String id) {
        this.id = id;
    }

    @Override
    public String method_15434() {
        return this.id;
    }

    /** Immersive-mode translation key. */
    public String immersiveTranslationKey() {
        // Appending the id makes HUB_BRIDGE give
        // chemistry.immersive-science.formed_group.hub_bridge, so changing an id string changes
        // both keys and the value method_15434 returns.
        return "chemistry.immersive-science.formed_group." + this.id;
    }

    /** Scientific serious-mode name. */
    public String realisticTranslationKey() {
        return "chemistry.realistic.formed_group." + this.id;
    }
}

/*
 * Declares five capability constants, each with a lowercase id returned by method_15434, and CODEC
 * is built by class_3542.method_28140 over values().
 */
package com.selvora.immersivescience.common.chemistry.properties;

import com.mojang.serialization.Codec;

import net.minecraft.class_3542;

/**
 * Coarse bulk chemical capabilities of a reagent.
 */
public enum ReagentCapability implements class_3542 {
    PROTON_DONOR("proton_donor"),
    PROTON_ACCEPTOR("proton_acceptor"),
    OXIDIZING("oxidizing"),
    REDUCING("reducing"),
    COMPLEXING("complexing");

    /**
     * Unlike the band enums beside it, this enum declares no packet codec.
     */
    public static final Codec<ReagentCapability> CODEC = class_3542.method_28140(ReagentCapability::values);
    private final String id;

    ReagentCapability(String id) {
        this.id = id;
    }

    @Override
    public String method_15434() {
        return id;
    }
}

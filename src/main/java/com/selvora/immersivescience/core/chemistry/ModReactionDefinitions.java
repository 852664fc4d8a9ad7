/*
 * Declares the reaction catalogue as interface constants, each registered through Mod.REGISTRY
 * when the interface is initialized. Band and ionic reactions use the short registry overload,
 * which takes two reactant patterns and a kind. Capability reactions instead pass a factory that
 * receives the registered id and builds a ReactionDefinition with explicit numeric conditions.
 */
package com.selvora.immersivescience.core.chemistry;

import com.selvora.immersivescience.common.chemistry.properties.AcidBaseBand;
import com.selvora.immersivescience.common.chemistry.reaction.ReactantPattern;
import com.selvora.immersivescience.common.chemistry.reaction.ReactionCapability;
import com.selvora.immersivescience.common.chemistry.reaction.ReactionDefinition;
import com.selvora.immersivescience.core.Mod;

/**
 * The reaction catalogue: eight registered reactions, each pairing two reactant patterns with a
 * reaction kind and, for the capability-based ones, explicit conditions.
 */
public interface ModReactionDefinitions {

    /**
     * Interface fields are implicitly public static final, so each registration runs once, in
     * declaration order, during interface initialization.
     */
    ReactionDefinition ACID_BASE_NEUTRALIZATION = Mod.REGISTRY.reactionDefinition("acid_base_neutralization",
            ReactantPattern.band(AcidBaseBand.ACIDIC), ReactantPattern.band(AcidBaseBand.BASIC),
            ReactionDefinition.Kind.ACID_BASE_NEUTRALIZATION);

    /**
     * Both reactant slots ask for the same ionic(true) pattern.
     */
    ReactionDefinition IONIC_DOUBLE_DISPLACEMENT = Mod.REGISTRY.reactionDefinition("ionic_double_displacement",
            ReactantPattern.ionic(true), ReactantPattern.ionic(true),
            ReactionDefinition.Kind.IONIC_DOUBLE_DISPLACEMENT);

    /**
     * After the kind, the two 1 values and the numbers and boolean that follow are positional
     * constructor arguments with no names here. Keep their order when editing any entry, or values
     * land in the wrong parameter.
     */
    ReactionDefinition OXIDATION = Mod.REGISTRY.reactionDefinition("oxidation",
            id -> new ReactionDefinition(id,
                    ReactantPattern.capability(ReactionCapability.OXIDIZABLE),
                    ReactantPattern.capability(ReactionCapability.DIOXYGEN),
                    ReactionDefinition.Kind.OXIDATION, 1, 1,
                    20, 110, 20, 120, true, 8800, 60, 180, 160, 5));

    /**
     * Shares the DIHYDROGEN pattern with HYDROGENATION; the two differ in the first reactant's
     * capability and in their conditions.
     */
    ReactionDefinition REDUCTION = Mod.REGISTRY.reactionDefinition("reduction",
            id -> new ReactionDefinition(id,
                    ReactantPattern.capability(ReactionCapability.REDUCIBLE),
                    ReactantPattern.capability(ReactionCapability.DIHYDROGEN),
                    ReactionDefinition.Kind.REDUCTION, 1, 1,
                    35, 140, 0, 140, true, 8500, 80, 220, 180, 5));

    /**
     * Shares the WATER pattern with CHLORO_HYDROLYSIS, pairing it with a different first-reactant
     * capability.
     */
    ReactionDefinition HYDRATION = Mod.REGISTRY.reactionDefinition("hydration",
            id -> new ReactionDefinition(id,
                    ReactantPattern.capability(ReactionCapability.HYDRATABLE),
                    ReactantPattern.capability(ReactionCapability.WATER),
                    ReactionDefinition.Kind.HYDRATION, 1, 1,
                    20, 95, 0, 60, true, 9000, 55, 160, 140, 0));

    /**
     * Matches on the ACIDIC_REAGENT capability, not on the ACIDIC band that neutralization uses.
     */
    ReactionDefinition DEHYDRATION = Mod.REGISTRY.reactionDefinition("dehydration",
            id -> new ReactionDefinition(id,
                    ReactantPattern.capability(ReactionCapability.DEHYDRATABLE),
                    ReactantPattern.capability(ReactionCapability.ACIDIC_REAGENT),
                    ReactionDefinition.Kind.DEHYDRATION, 1, 1,
                    60, 170, 0, 45, true, 8200, 110, 240, 210, 0));

    ReactionDefinition HYDROGENATION = Mod.REGISTRY.reactionDefinition("hydrogenation",
            id -> new ReactionDefinition(id,
                    ReactantPattern.capability(ReactionCapability.HYDROGENATABLE),
                    ReactantPattern.capability(ReactionCapability.DIHYDROGEN),
                    ReactionDefinition.Kind.HYDROGENATION, 1, 1,
                    40, 160, 0, 140, true, 9000, 90, 220, 200, 10));

    ReactionDefinition CHLORO_HYDROLYSIS = Mod.REGISTRY.reactionDefinition("chloro_hydrolysis",
            id -> new ReactionDefinition(id,
                    ReactantPattern.capability(ReactionCapability.CHLORO_HYDROLYZABLE),
                    ReactantPattern.capability(ReactionCapability.WATER),
                    ReactionDefinition.Kind.CHLORO_HYDROLYSIS, 1, 1,
                    45, 130, 80, 140, true, 8400, 85, 240, 180, 0));

    /**
     * Calling this static method initializes the interface, which runs every registration above.
     * Without this call or another access to one of the fields, none of these reactions are
     * registered.
     */
    static void init() {
    }
}

/*
 * Defines the registry keys for the three custom registries, each named by Mod.id of a fixed path.
 */
package com.selvora.immersivescience.core;

import com.selvora.immersivescience.common.chemistry.reaction.ReactionDefinition;
import com.selvora.immersivescience.common.disease.effect.DiseaseEffect;
import com.selvora.immersivescience.common.pharma.effect.MedicationEffect;

import net.minecraft.class_2378;
import net.minecraft.class_5321;

public interface ModRegistryKeys {
    class_5321<class_2378<DiseaseEffect>> DISEASE_EFFECT = create("disease_effect");
    class_5321<class_2378<MedicationEffect>> MEDICATION_EFFECT = create("medication_effect");
    class_5321<class_2378<ReactionDefinition>> REACTION_DEFINITION = create("reaction_definition");

    /**
     * Passes Mod.id(name) to class_5321.method_29180. ModRegistries builds its registries from
     * these keys, and ModRegistryHelper reuses them for entry keys.
     */
    private static <T> class_5321<class_2378<T>> create(String name) {
        return class_5321.method_29180(Mod.id(name));
    }
}

/*
 * Creates and registers three custom registries through Fabric's FabricRegistryBuilder, using the
 * keys from ModRegistryKeys, when this interface initializes. ModRegistryHelper then registers
 * entries into them.
 */
package com.selvora.immersivescience.core;

import com.selvora.immersivescience.common.chemistry.reaction.ReactionDefinition;
import com.selvora.immersivescience.common.disease.effect.DiseaseEffect;
import com.selvora.immersivescience.common.pharma.effect.MedicationEffect;

import net.fabricmc.fabric.api.event.registry.FabricRegistryBuilder;
import net.fabricmc.fabric.api.event.registry.RegistryAttribute;
import net.minecraft.class_2378;

public interface ModRegistries {
    class_2378<DiseaseEffect> DISEASE_EFFECT = FabricRegistryBuilder.createSimple(ModRegistryKeys.DISEASE_EFFECT)
            .attribute(RegistryAttribute.SYNCED)
            .buildAndRegister();

    /**
     * Unlike DISEASE_EFFECT and REACTION_DEFINITION, this registry lacks RegistryAttribute.SYNCED,
     * so Fabric's registry sync does not cover its entries.
     */
    class_2378<MedicationEffect> MEDICATION_EFFECT = FabricRegistryBuilder.createSimple(ModRegistryKeys.MEDICATION_EFFECT)
            .buildAndRegister();

    class_2378<ReactionDefinition> REACTION_DEFINITION = FabricRegistryBuilder.createSimple(ModRegistryKeys.REACTION_DEFINITION)
            .attribute(RegistryAttribute.SYNCED)
            .buildAndRegister();

    static void init(){
        // noop, for load bootstrap
    }
}

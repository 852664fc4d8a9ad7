/*
 * Mod-specific RegistryHelper. id resolves paths with Mod.id, and the typed methods build each
 * entry and pass it to key and register along with the matching ModRegistries registry.
 */
package com.selvora.immersivescience.core;

import com.welnoza.zine.common.registry.RegistryHelper;
import com.selvora.immersivescience.common.chemistry.reaction.ReactantPattern;
import com.selvora.immersivescience.common.chemistry.reaction.ReactionDefinition;
import com.selvora.immersivescience.common.disease.effect.DiseaseEffect;
import com.selvora.immersivescience.common.pharma.effect.MedicationEffect;

import java.util.function.Function;

import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_5321;

public class ModRegistryHelper implements RegistryHelper {
    @Override
    public class_2960 id(String path) {
        return Mod.id(path);
    }

    /**
     * The factory receives a key made by class_156.method_646 from the path of the registry key's
     * method_41185 value and from its method_29177 value, so the effect gets that key before it is
     * registered. medicationEffect repeats this against its own registry.
     */
    public <T extends DiseaseEffect> T diseaseEffect(String name, Function<String, T> factory) {
        class_5321<DiseaseEffect> key = this.key(ModRegistryKeys.DISEASE_EFFECT, name);
        String translationKey = class_156.method_646(key.method_41185().method_12832(), key.method_29177());

        return this.register(ModRegistries.DISEASE_EFFECT, name, factory.apply(translationKey));
    }

    public <T extends MedicationEffect> T medicationEffect(String name, Function<String, T> factory) {
        class_5321<MedicationEffect> key = this.key(ModRegistryKeys.MEDICATION_EFFECT, name);
        String translationKey = class_156.method_646(key.method_41185().method_12832(), key.method_29177());

        return this.register(ModRegistries.MEDICATION_EFFECT, name, factory.apply(translationKey));
    }

    public ReactionDefinition reactionDefinition(String name, ReactantPattern first, ReactantPattern second, ReactionDefinition.Kind kind) {
        return this.register(ModRegistries.REACTION_DEFINITION, name, new ReactionDefinition(this.id(name), first, second, kind));
    }

    /**
     * The factory chooses the definition's fields but must keep the id it was given. A definition
     * reporting any other id raises IllegalArgumentException and nothing is registered, so
     * registry name and definition id agree for every entry added here.
     */
    public ReactionDefinition reactionDefinition(String name, Function<class_2960, ReactionDefinition> factory) {
        class_2960 id = this.id(name);
        ReactionDefinition definition = factory.apply(id);
        if (!id.equals(definition.id())) {
            throw new IllegalArgumentException("Reaction definition id does not match registry id: " + definition.id());
        }
        return this.register(ModRegistries.REACTION_DEFINITION, name, definition);
    }
}

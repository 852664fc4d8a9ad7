/*
 * Base type for disease effects, holding a translation key and a derived description key. apply,
 * remove and tick do nothing here, and subclasses override them as needed.
 */
package com.selvora.immersivescience.common.disease.effect;

import com.selvora.immersivescience.core.ModRegistries;

import net.minecraft.class_2960;
import net.minecraft.class_3222;

public class DiseaseEffect {

    private final String translationKey;
    private final String descriptionTranslationKey;

    public DiseaseEffect(String translationKey) {
        this.translationKey = translationKey;
        // Derived by suffix, so a key "k" gives "k.description".
        this.descriptionTranslationKey = translationKey + ".description";
    }

    public String getTranslationKey() {
        return translationKey;
    }

    public String getDescriptionTranslationKey() {
        return descriptionTranslationKey;
    }

    public void apply(class_3222 player) {

    }

    public void remove(class_3222 player) {

    }

    public void tick(class_3222 player) {

    }

    @Override
    public String toString() {
        // Falls back to the default Object text when the effect has no registry id.
        class_2960 id = ModRegistries.DISEASE_EFFECT.method_10221(this);
        return id == null ? super.toString() : id.toString();
    }
}

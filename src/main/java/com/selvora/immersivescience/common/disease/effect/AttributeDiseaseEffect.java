/*
 * Puts one fixed attribute modifier on the player while the effect is active and takes it off
 * again. The modifier is keyed by the effect's own registry id, so apply and remove find the same
 * entry.
 */
package com.selvora.immersivescience.common.disease.effect;

import com.selvora.immersivescience.core.ModRegistries;

import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_6880;

public class AttributeDiseaseEffect extends DiseaseEffect {

    private final class_6880<class_1320> attribute;
    private final double value;
    private final class_1322.class_1323 operation;

    public AttributeDiseaseEffect(class_6880<class_1320> attribute, double value, class_1322.class_1323 operation, String translationKey) {
        super(translationKey);
        this.attribute = attribute;
        this.value = value;
        this.operation = operation;
    }

    @Override
    public void apply(class_3222 player) {
        class_1324 instance = player.method_5996(attribute);
        if (instance == null) {
            return;
        }

        // The id comes from the registry lookup, so the effect has to be registered before apply
        // runs. Checking method_6196 for this id first keeps repeated apply calls from adding a
        // second modifier, and a missing attribute instance is skipped.
        class_2960 id = ModRegistries.DISEASE_EFFECT.method_10221(this);
        if (!instance.method_6196(id)) {
            instance.method_26837(new class_1322(id, value, operation));
        }
    }

    @Override
    public void remove(class_3222 player) {
        class_1324 instance = player.method_5996(attribute);
        if (instance != null) {
            instance.method_6200(ModRegistries.DISEASE_EFFECT.method_10221(this));
        }
    }
}

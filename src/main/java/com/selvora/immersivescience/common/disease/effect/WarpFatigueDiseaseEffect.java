/*
 * Lowers the field_23716 attribute by 2 more each time increase succeeds for a player who has the
 * given effect. All of the reductions are kept in one modifier keyed by that effect's registry id,
 * and remove deletes the modifier with this instance's id.
 */
package com.selvora.immersivescience.common.disease.effect;

import com.selvora.immersivescience.common.cca.DiseasesComponent;
import com.selvora.immersivescience.core.ModRegistries;
import com.selvora.immersivescience.core.disease.ModDiseaseEffects;

import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5134;

public class WarpFatigueDiseaseEffect extends DiseaseEffect {

    public WarpFatigueDiseaseEffect(String translationKey) {
        super(translationKey);
    }

    @Override
    public void remove(class_3222 player) {
        class_1324 instance = player.method_5996(class_5134.field_23716);
        if (instance != null) {
            instance.method_6200(ModRegistries.DISEASE_EFFECT.method_10221(this));
        }
    }

    public static boolean increase(class_3222 player) {
        return increase(player, ModDiseaseEffects.WARP_FATIGUE);
    }

    public static boolean increase(class_3222 player, DiseaseEffect effect) {
        // Nothing changes when method_6063 is at most 2 or the player's DiseasesComponent lacks
        // the effect, and the false result tells callers so.
        if (
                player.method_6063() <= 2
                || !DiseasesComponent.get(player).hasEffect(effect)
        ) {
            return false;
        }

        class_1324 instance = player.method_5996(class_5134.field_23716);
        if (instance != null) {
            class_2960 id = ModRegistries.DISEASE_EFFECT.method_10221(effect);

            class_1322 modifier = instance.method_6199(id);
            // Builds on the existing amount: with no modifier the amount is -2, then -4, -6 and so
            // on. method_61163 writes the new modifier under the same id.
            double amount = modifier == null ? -2 : modifier.comp_2449() - 2;

            instance.method_61163(new class_1322(id, amount, class_1322.class_1323.field_6328));
            return true;
        }

        return false;
    }
}

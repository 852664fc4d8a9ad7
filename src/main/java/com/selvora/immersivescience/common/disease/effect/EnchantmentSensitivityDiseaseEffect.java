/*
 * Applies three attribute penalties while the player has any enchanted item equipped and lifts
 * them as soon as none is. Each tick runs the check and then either adds the modifiers or calls
 * remove. All three share one id, the effect's registry id, so adding and removing match by that
 * id on each attribute.
 */
package com.selvora.immersivescience.common.disease.effect;

import com.google.common.base.Suppliers;
import com.selvora.immersivescience.core.ModRegistries;

import java.util.function.Supplier;

import net.minecraft.class_1304;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_6880;

public class EnchantmentSensitivityDiseaseEffect extends DiseaseEffect {
    /**
     * Memoized, so the registry lookup runs on first use rather than while the object is being
     * constructed, and it runs just once.
     */
    private final Supplier<class_2960> id = Suppliers.memoize(() -> ModRegistries.DISEASE_EFFECT.method_10221(this));

    public EnchantmentSensitivityDiseaseEffect(String translationKey) {
        super(translationKey);
    }

    @Override
    public void tick(class_3222 player) {
        boolean enchanted = false;
        // Stops at the first equipment slot holding a non-empty stack for which method_7942 is
        // true.
        for (class_1304 slot : class_1304.values()) {
            class_1799 stack = player.method_6118(slot);
            if (!stack.method_7960() && stack.method_7942()) {
                enchanted = true;
                break;
            }
        }

        if (enchanted) {
            add(player, class_5134.field_23719, -0.6, class_1322.class_1323.field_6331);
            add(player, class_5134.field_23721, -5.0, class_1322.class_1323.field_6328);
            add(player, class_5134.field_49076, -0.75, class_1322.class_1323.field_6331);
        } else {
            remove(player);
        }
    }

    @Override
    public void remove(class_3222 player) {
        remove(player, class_5134.field_23719);
        remove(player, class_5134.field_23721);
        remove(player, class_5134.field_49076);
    }

    /**
     * Adds nothing when a modifier with this id is already present, so tick can call it every time
     * without stacking copies. A missing attribute instance is skipped.
     */
    private void add(class_3222 player, class_6880<class_1320> attribute, double value, class_1322.class_1323 operation) {
        class_1324 instance = player.method_5996(attribute);
        if (instance != null && !instance.method_6196(id.get())) {
            instance.method_26837(new class_1322(id.get(), value, operation));
        }
    }

    private void remove(class_3222 player, class_6880<class_1320> attribute) {
        class_1324 instance = player.method_5996(attribute);
        if (instance != null) {
            instance.method_6200(id.get());
        }
    }
}

/*
 * Deals 1 damage of the HYDROPHOBIA damage type on every tick in which method_5721 is true.
 * Nothing happens on other ticks.
 */
package com.selvora.immersivescience.common.disease.effect;

import com.selvora.immersivescience.core.ModDamageTypes;

import net.minecraft.class_3222;

public class HydrophobiaDiseaseEffect extends DiseaseEffect {
    public HydrophobiaDiseaseEffect(String translationKey) {
        super(translationKey);
    }

    @Override
    public void tick(class_3222 player) {
        if (player.method_5721()) {
            player.method_5643(player.method_48923().method_48795(ModDamageTypes.HYDROPHOBIA), 1);
        }
    }
}

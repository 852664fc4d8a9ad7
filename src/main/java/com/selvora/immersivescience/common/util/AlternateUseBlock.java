/*
 * Gives blocks an alternate-use hook whose default hands the use to MeasurementInteraction, which
 * acts only for solution containers and a held pH tool or thermometer.
 */
package com.selvora.immersivescience.common.util;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3965;

public interface AlternateUseBlock {

    default class_1269 immersivescience$onAlternateUse(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return MeasurementInteraction.tryUse(state, world, pos, player, hit);
    }
}

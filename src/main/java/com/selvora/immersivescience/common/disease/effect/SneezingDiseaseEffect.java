/*
 * Makes the player sneeze at random. On a hit it plays the sneeze sound at 0.55 volume, spawns
 * three particles at eye height, sometimes drops an item and pushes the player opposite to their
 * look direction.
 */
package com.selvora.immersivescience.common.disease.effect;

import com.selvora.immersivescience.core.ModSounds;

import net.minecraft.class_1802;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class SneezingDiseaseEffect extends DiseaseEffect {
    public SneezingDiseaseEffect(String translationKey) {
        super(translationKey);
    }

    @Override
    public void tick(class_3222 player) {
        // A bound of 300 gives zero on about 1 in 300 ticks. The nested bound of 10 drops a
        // field_8777 stack on roughly 1 in 3000 ticks.
        if (player.method_59922().method_43048(300) == 0) {
            class_3218 world = ((class_3218) player.method_5770());
            world.method_43128(
                    null,
                    player.method_23317(),
                    player.method_23320(),
                    player.method_23321(),
                    ModSounds.ENTITY_PLAYER_SNEEZE,
                    player.method_5634(),
                    0.55f,
                    1f
            );

            world.method_14199(class_2398.field_11234, player.method_23317(), player.method_23320(), player.method_23321(), 3, 0.05f, 0.05f, 0.05f, 0.05f);
            if (player.method_59922().method_43048(10) == 0) {
                player.method_5699(class_1802.field_8777.method_7854(), player.method_5751());
            }

            // Scaling the look vector by -0.5 reverses it at half length, so (0, 0, 1) becomes (0,
            // 0, -0.5) and the push goes backward.
            class_243 velocity = player.method_5720().method_1021(-0.5);
            player.method_45319(velocity);

            player.field_6007 = true;
        }
    }
}

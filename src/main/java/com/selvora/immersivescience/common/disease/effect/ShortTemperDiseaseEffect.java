/*
 * Makes the player lash out: on each tick where method_7325 is false and method_7261(0.5f) reaches
 * 1, the nearest entity passing shouldAttack is given to method_7324. The player is then turned
 * toward that entity's method_33571 position, and the client is sent ResetAttackS2CPayload.
 */
package com.selvora.immersivescience.common.disease.effect;

import com.selvora.immersivescience.common.network.ResetAttackS2CPayload;
import com.selvora.immersivescience.common.util.ModUtil;

import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1802;
import net.minecraft.class_2183;
import net.minecraft.class_3222;

public class ShortTemperDiseaseEffect extends DiseaseEffect {

    public ShortTemperDiseaseEffect(String translationKey) {
        super(translationKey);
    }

    @Override
    public void tick(class_3222 player) {
        if (!player.method_7325()) {
            if (player.method_7261(0.5f) >= 1f) {
                // Candidates come from the player's box grown by method_55755. Among them, the one
                // with the least method_5739 to the player is chosen, and an empty list does
                // nothing.
                List<class_1297> entities = player.method_5770().method_8333(player, player.method_5829().method_1014(player.method_55755()), e -> shouldAttack(player, e));
                entities.stream().min(Comparator.comparingDouble(e -> e.method_5739(player))).ifPresent(e -> {
                    player.method_7324(e);
                    player.method_5702(class_2183.class_2184.field_9851, e.method_33571());

                    ServerPlayNetworking.send(player, ResetAttackS2CPayload.INSTANCE);
                });
            }
        }
    }

    /**
     * Only a living entity for which method_6102, method_5732 and method_36608 all hold can
     * qualify. One with the field_17519 item in its field_6169 slot is skipped, and the rest must
     * pass ModUtil.isLookingAt with a 0.3 tolerance.
     */
    private static boolean shouldAttack(class_3222 player, class_1297 entity) {
        if (entity instanceof class_1309 livingEntity && livingEntity.method_6102() && (livingEntity.method_5732() && livingEntity.method_36608())) {
            if (livingEntity.method_6118(class_1304.field_6169).method_31574(class_1802.field_17519)) {
                return false;
            }

            return ModUtil.isLookingAt(player, livingEntity, 0.3);
        }
        return false;
    }
}

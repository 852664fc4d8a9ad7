package com.selvora.immersivescience.common.item;

import com.selvora.immersivescience.common.network.ChemistryTextbookScreenS2CPayload;
import com.selvora.immersivescience.common.textbook.ChemistryTextbookUnlocks;
import com.selvora.immersivescience.core.Mod;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2985;
import net.minecraft.class_2989;
import net.minecraft.class_3222;
import net.minecraft.class_8779;

/**
 * Opens the textbook screen, with the chapters unlocked by the player's completed chemistry
 * advancements.
 */
public class ChemistryTextbookItem extends class_1792 {
    public ChemistryTextbookItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // The unlocks are read on the server, which then opens the screen on the client. The
        // returned result is the same on both sides.
        if (!world.method_8608() && user instanceof class_3222 serverPlayer) {
            class_2989 advancementLoader = serverPlayer.field_13995.method_3851();
            class_2985 advancementTracker = serverPlayer.method_14236();
            // A missing advancement counts as not completed.
            int unlockedMask = ChemistryTextbookUnlocks.fromCompletedPaths(path -> {
                class_8779 advancement = advancementLoader.method_12896(Mod.id("chemistry/" + path));
                return advancement != null && advancementTracker.method_12882(advancement).method_740();
            });
            ServerPlayNetworking.send(serverPlayer, new ChemistryTextbookScreenS2CPayload(unlockedMask));
        }
        return class_1271.method_22427(user.method_5998(hand));
    }
}

/*
 * Lets players with the CONDUCTIVE effect act as lightning rods. When the server world looks up a
 * lightning rod position, it checks the players within 128 blocks of the queried position. The
 * nearest player who passes the filter replaces whatever the original lookup found, and the
 * original result is used only when no such player exists. The class extends class_1937 so that
 * inherited methods can be called and overridden here.
 */
package com.selvora.immersivescience.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.selvora.immersivescience.common.cca.DiseasesComponent;
import com.selvora.immersivescience.core.disease.ModDiseaseEffects;

import java.util.Comparator;
import java.util.Optional;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2791;
import net.minecraft.class_2874;
import net.minecraft.class_3218;
import net.minecraft.class_3695;
import net.minecraft.class_5269;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_6880;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_3218.class)
public abstract class ServerWorldMixin extends class_1937 {

    /**
     * Present only because the superclass has no no-argument constructor; Mixin does not merge it
     * into the target class.
     */
    protected ServerWorldMixin(
            class_5269 properties,
            class_5321<class_1937> registryRef,
            class_5455 registryManager,
            class_6880<class_2874> dimensionEntry,
            Supplier<class_3695> profiler,
            boolean isClient,
            boolean debugWorld,
            long seed,
            int maxChainedNeighborUpdates
    ) {
        super(properties, registryRef, registryManager, dimensionEntry, profiler, isClient, debugWorld, seed, maxChainedNeighborUpdates);
    }

    @ModifyReturnValue(
            method = "getLightningRodPos",
            at = @At("RETURN")
    )
    private Optional<class_2338> immersivescience$conductive(Optional<class_2338> original, class_2338 pos) {
        final class_243 center = class_243.method_24953(pos);
        // A candidate must pass method_8311 at the block containing the player's eye position and
        // must also carry the effect. Comparing squared distances to the block's center gives the
        // same order as real distances: players 10 and 30 blocks away compare as 100 against 900,
        // so the first player wins. The result is then method_10084() of that player's block
        // position.
        return PlayerLookup.around((class_3218) (Object) this, pos, 128)
                .stream()
                .filter(player -> this.method_8311(class_2338.method_49638(player.method_33571()))
                        && DiseasesComponent.get(player).hasEffect(ModDiseaseEffects.CONDUCTIVE))
                .min(Comparator.comparingDouble(player -> player.method_19538().method_1025(center)))
                .map(player -> player.method_24515().method_10084())
                .or(() -> original);
    }

    @Override
    public class_2791 method_8392(int x, int z) {
        return super.method_8497(x, z);
    }
}

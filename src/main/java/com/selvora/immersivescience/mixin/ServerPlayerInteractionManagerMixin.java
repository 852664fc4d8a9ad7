/*
 * Wraps server-side block interaction so that a successful interaction is recorded as a contact
 * event in the chunk holding the clicked block. The original method runs first and its result is
 * returned unchanged. That result and the held stack decide whether the chunk's
 * ContactVectorsComponent is told about the player and the hit position.
 */
package com.selvora.immersivescience.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.selvora.immersivescience.common.cca.vector.ContactVectorsComponent;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3965;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_3225.class)
public abstract class ServerPlayerInteractionManagerMixin {

    @WrapMethod(method = "interactBlock")
    private class_1269 immersivescience$spreadContactVector(
            class_3222 player,
            class_1937 world,
            class_1799 stack,
            class_1268 hand,
            class_3965 hitResult,
            Operation<class_1269> original
    ) {
        class_1269 actionResult = original.call(player, world, stack, hand, hitResult);

        // A result for which method_23665() is false records nothing. Stacks carrying
        // DISINFECTING_RADIUS are also excluded, so using them on a block leaves no contact record
        // there.
        if (actionResult.method_23665() && !stack.method_57826(ModDataComponentTypes.DISINFECTING_RADIUS)) {
            class_2338 pos = hitResult.method_17777();
            var chunk = world.method_22350(pos);
            ContactVectorsComponent.get(chunk).onInteraction(player,  pos);
        }

        return actionResult;
    }
}

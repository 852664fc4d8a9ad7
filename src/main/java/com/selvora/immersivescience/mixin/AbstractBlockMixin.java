/*
 * Adds the mod's extension interfaces to class_4970 and to its nested state class
 * class_4970.class_4971. Calls for a client outline shape or a HUD tooltip made on a state are
 * forwarded to the block returned by method_26204. The state from method_26233 is passed along
 * with them.
 */
package com.selvora.immersivescience.mixin;

import com.selvora.immersivescience.common.util.AbstractBlockExtensions;

import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_4970.class)
public abstract class AbstractBlockMixin implements AbstractBlockExtensions {
    @Mixin(class_4970.class_4971.class)
    public static abstract class AbstractBlockStateMixin implements AbstractBlockExtensions.AbstractBlockStateExtensions {
        @Shadow public abstract class_2248 method_26204();

        @Shadow protected abstract class_2680 method_26233();

        @Override
        public @Nullable class_265 immersivescience$getClientOutlineShape(class_1922 world, class_3965 hitResult, class_3726 context) {
            return ((AbstractBlockExtensions) method_26204()).immersivescience$getClientOutlineShape(method_26233(), world, hitResult, context);
        }

        @Override
        public List<class_2561> immersivescience$getHudTooltip(class_1657 player, class_3965 hitResult) {
            // This is the same forwarding as above, but here the block's method takes the player
            // before the state.
            return ((AbstractBlockExtensions) method_26204()).immersivescience$getHudTooltip(player, method_26233(), hitResult);
        }
    }
}

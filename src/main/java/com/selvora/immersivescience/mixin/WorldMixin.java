/*
 * Adds the WorldExtensions interface to class_1937; the mixin declares no members of its own.
 */
package com.selvora.immersivescience.mixin;

import com.selvora.immersivescience.common.util.WorldExtensions;

import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_1937.class)
public abstract class WorldMixin implements WorldExtensions {

}

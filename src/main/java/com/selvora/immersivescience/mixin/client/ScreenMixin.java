/*
 * Shadows two screen fields so that mixins extending this class can read them directly.
 */
package com.selvora.immersivescience.mixin.client;

import net.minecraft.class_327;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_437.class)
public abstract class ScreenMixin {
	@Shadow
	public int field_22789;

	@Shadow
	protected class_327 field_22793;
}

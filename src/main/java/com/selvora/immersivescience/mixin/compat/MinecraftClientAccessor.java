/*
 * Reads the target's itemColors field, returning the same object the target holds rather than a
 * copy.
 */
package com.selvora.immersivescience.mixin.compat;

import net.minecraft.class_310;
import net.minecraft.class_325;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_310.class)
public interface MinecraftClientAccessor {
    @Accessor("itemColors")
    class_325 immersivescience$getItemColors();
}

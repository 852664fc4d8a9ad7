/*
 * Exposes class_1496's private items field, a class_1277, through a getter reached by casting to
 * this interface.
 */
package com.selvora.immersivescience.mixin;

import net.minecraft.class_1277;
import net.minecraft.class_1496;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1496.class)
public interface AbstractHorseEntityAccessor {
    @Accessor("items")
    class_1277 immersivescience$getItems();
}

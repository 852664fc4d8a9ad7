/*
 * Reads the target's focusedSlot field from outside that class.
 */
package com.selvora.immersivescience.mixin.compat;

import net.minecraft.class_1735;
import net.minecraft.class_465;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_465.class)
public interface HandledScreenAccessor {
    /**
     * The result is marked nullable, so callers must check it before use.
     */
    @Accessor("focusedSlot")
    @Nullable class_1735 immersivescience$getFocusedSlot();
}

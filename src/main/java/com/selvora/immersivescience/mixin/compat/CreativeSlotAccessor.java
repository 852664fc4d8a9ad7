package com.selvora.immersivescience.mixin.compat;

import net.minecraft.class_1735;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

// Exposes the slot a creative inventory slot wraps. The game's slot class is not public, so it is named by string.
@Mixin(targets = "net.minecraft.class_481$class_484")
public interface CreativeSlotAccessor {
    @Accessor("slot")
    class_1735 immersivescience$getWrappedSlot();
}

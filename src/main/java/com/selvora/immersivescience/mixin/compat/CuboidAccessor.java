package com.selvora.immersivescience.mixin.compat;

import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

// Exposes the cuboid's 'sides' array for reading.
@Mixin(class_630.class_628.class)
public interface CuboidAccessor {
    /**
     * The field name is resolved against the target class when the mixin applies.
     */
    @Accessor("sides")
    class_630.class_593[] getSides();
}

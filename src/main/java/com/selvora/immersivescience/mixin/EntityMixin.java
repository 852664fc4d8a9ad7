/*
 * Passes each class_1542 returned by class_1297's dropStack through
 * immersivescience$modifyItemEntity. Here that hook returns its argument, and mixins extending
 * this class can override it. The shadowed class_1297 methods are also exposed to those
 * subclasses.
 */
package com.selvora.immersivescience.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1937;
import net.minecraft.class_5819;
import net.minecraft.class_8109;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1297.class)
public abstract class EntityMixin {
    /**
     * These shadows are not called in this class; they let extending mixins call these class_1297
     * methods.
     */
    @Shadow public abstract class_8109 method_48923();

    @Shadow public abstract class_1937 method_5770();

    @Shadow public abstract class_5819 method_59922();

    @ModifyReturnValue(method = "dropStack", at = @At("RETURN"))
    private class_1542 immersivescience$dropStack(class_1542 entity) {
        return this.immersivescience$modifyItemEntity(entity);
    }

    @Unique
    protected @Nullable class_1542 immersivescience$modifyItemEntity(@Nullable class_1542 entity) {
        return entity;
    }
}

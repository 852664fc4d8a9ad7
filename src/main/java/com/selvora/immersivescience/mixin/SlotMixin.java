/*
 * Saves the x and y a slot was constructed with and restores them through
 * immersivescience$resetPos, so the shadowed coordinate fields can be changed and later put back.
 */
package com.selvora.immersivescience.mixin;

import com.selvora.immersivescience.common.util.SlotExtensions;

import net.minecraft.class_1263;
import net.minecraft.class_1735;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1735.class)
public abstract class SlotMixin implements SlotExtensions {

    @Shadow
    public int field_7873;

    @Shadow
    public int field_7872;

    @Unique
    private int originalX;

    @Unique
    private int originalY;

    @Shadow
    @Final
    public class_1263 field_7871;

    @Shadow public abstract int method_34266();

    @Inject(
            method = "<init>",
            at = @At("TAIL")
    )
    private void immersivescience$setOriginalPos(class_1263 inventory, int index, int x, int y, CallbackInfo ci) {
        // Captured at the constructor's tail, so the saved values are exactly the arguments the
        // slot was built with.
        this.originalX = x;
        this.originalY = y;
    }

    @Override
    public void immersivescience$resetPos() {
        // Repeated calls have no extra effect, because they always write the same constructor
        // values back.
        this.field_7873 = this.originalX;
        this.field_7872 = this.originalY;
    }
}

/*
 * Intercepts class_1738's use before the original body runs. Any stack carrying DIRTY_GEAR is
 * refused. A FACE_MASK or GOWN stack holding more than one item equips exactly one copy, and the
 * previously worn item is handed back.
 */
package com.selvora.immersivescience.mixin;

import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1738;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1738.class)
public abstract class ArmorItemMixin {
    @Inject(method = "use", at = @At("HEAD"), cancellable = true)
    private void immersivescience$blockDirtyEquip(class_1937 world, class_1657 user, class_1268 hand, CallbackInfoReturnable<class_1271<class_1799>> cir) {
        class_1799 stack = user.method_5998(hand);
        if (stack.method_57826(ModDataComponentTypes.DIRTY_GEAR)) {
            // Setting a return value on this cancellable HEAD injection skips the original use, so
            // the dirty item stays in the hand unchanged.
            cir.setReturnValue(class_1271.method_22430(stack));
        } else if (stack.method_7947() > 1 && (stack.method_31574(ModItems.FACE_MASK) || stack.method_31574(ModItems.GOWN))) {
            class_1738 armor = (class_1738) (Object) this;
            class_1304 slot = armor.method_7685();
            // Equipment and inventory change only when method_8608 is false. Both sides still
            // return the same kind of result.
            if (!world.method_8608()) {
                // The worn item is copied before method_5673 overwrites the slot, so it can be
                // returned afterwards. Example: using a stack of 3 masks while wearing another
                // mask leaves 2 in the hand and 1 worn, and the old mask goes to the player
                // through ModUtil.give.
                class_1799 previous = user.method_6118(slot).method_7972();
                class_1799 equipped = stack.method_46651(1);
                stack.method_7934(1);
                user.method_5673(slot, equipped);
                if (!previous.method_7960()) {
                    ModUtil.give(user, previous);
                }
            }
            // The shrunken stack remains the held item; method_29237 receives method_8608's value.
            cir.setReturnValue(class_1271.method_29237(stack, world.method_8608()));
        }
    }
}

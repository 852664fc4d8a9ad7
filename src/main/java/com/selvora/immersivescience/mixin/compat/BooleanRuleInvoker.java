/*
 * Exposes the target's static create(boolean) factory, which builds a rule type from a default
 * value, to code outside that class.
 */
package com.selvora.immersivescience.mixin.compat;

import net.minecraft.class_1928;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1928.class_4310.class)
public interface BooleanRuleInvoker {
    @Invoker("create")
    static class_1928.class_4314<class_1928.class_4310> immersivescience$create(boolean defaultValue) {
        // Mixin replaces this body when it applies, so reaching it means the mixin was not
        // applied.
        throw new AssertionError();
    }
}

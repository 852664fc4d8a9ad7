/*
 * Exposes the target's static register method, which takes a rule name, a category and a rule type
 * of the kind the create invokers return.
 */
package com.selvora.immersivescience.mixin.compat;

import net.minecraft.class_1928;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1928.class)
public interface GameRulesInvoker {
    /**
     * T is fixed by the type argument, so the returned handle matches the rule kind that was
     * passed.
     */
    @Invoker("register")
    static <T extends class_1928.class_4315<T>> class_1928.class_4313<T> immersivescience$register(
            String name,
            class_1928.class_5198 category,
            class_1928.class_4314<T> type) {throw new AssertionError();}
}

/*
 * Exposes the target's static create factory, which builds a rule type from a default, a minimum,
 * a maximum and a change callback that receives the server and the rule.
 */
package com.selvora.immersivescience.mixin.compat;

import java.util.function.BiConsumer;

import net.minecraft.class_1928;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1928.class_4312.class)
public interface IntRuleInvoker {
    @Invoker("create")
    static class_1928.class_4314<class_1928.class_4312> immersivescience$create(int defaultValue, int minValue, int maxValue, BiConsumer<MinecraftServer, class_1928.class_4312> changeCallback) {throw new AssertionError();}
}

// Stand-in for the game's mob entity (class_1308): equipment with drop chances, spawn initialization, loot.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public abstract class class_1308 extends class_1309 {
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private final Map<class_1304, Float> dropChances = new EnumMap<>(class_1304.class);
    @Nullable
    private class_1309 target;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
    }

    public static class_5132.class_5133 method_26828() {
        return class_1309.method_26827();
    }

    @Override
    public boolean method_6102() {
        return true;
    }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack);
    }

    @Nullable
    public class_1309 method_5968() {
        return target;
    }

    public void method_5980(@Nullable class_1309 target) {
        this.target = target;
    }

    // Default chance 0.085, as the game's hand and armour drop chances.
    public void method_5946(class_1304 slot, float dropChance) {
        dropChances.put(slot, dropChance);
    }

    /**
     * Returns the data unchanged; the game also rolls a follow range bonus and left-handedness
     * here.
     */
    @Nullable
    public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 spawnReason, @Nullable class_1315 entityData) {
        return entityData;
    }

    @Override
    protected void method_16077(class_1282 damageSource, boolean causedByPlayer) {
        super.method_16077(damageSource, causedByPlayer);
    }

    /**
     * Unlike the game, stacks are never randomly damaged and enchantments never stop or change a
     * drop.
     */
    @Override
    protected void method_6099(class_1282 source, boolean causedByPlayer) {
        super.method_6099(source, causedByPlayer);
        for (class_1304 slot : class_1304.values()) {
            class_1799 stack = method_6118(slot);
            float chance = dropChances.getOrDefault(slot, 0.085F);
            if (!stack.method_7960() && (causedByPlayer || chance > 1.0F) && method_59922().method_43057() < chance) {
                method_5775(stack);
                method_5673(slot, class_1799.field_8037);
            }
        }
    }
}

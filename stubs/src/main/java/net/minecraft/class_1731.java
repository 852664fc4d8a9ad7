// Stand-in for the game's crafting result inventory (class_1731): one slot and the recipe last used.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1731 implements class_1263 {
    private class_1799 field_7866 = class_1799.field_8037;
    @Nullable
    private class_8786<?> field_7865;

    @Override
    public int method_5439() {
        return 1;
    }

    @Override
    public boolean method_5442() {
        return this.field_7866.method_7960();
    }

    @Override
    public class_1799 method_5438(int slot) {
        return this.field_7866;
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        return this.method_5441(slot);
    }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 stack = this.field_7866;
        this.field_7866 = class_1799.field_8037;
        return stack;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        this.field_7866 = stack;
    }

    @Override
    public void method_5431() {
    }

    @Override
    public boolean method_5443(class_1657 player) {
        return true;
    }

    @Override
    public void method_5448() {
        this.field_7866 = class_1799.field_8037;
    }

    public void method_7662(@Nullable class_8786<?> recipe) {
        this.field_7865 = recipe;
    }


    /** Whether the player may craft the recipe: always, as limited crafting is off; the recipe becomes the last used. */
    public boolean method_40000(class_1937 world, class_3222 player, class_8786<?> recipe) {
        this.method_7662(recipe);
        return true;
    }
}

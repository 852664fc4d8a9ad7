// Stand-in for the game's slot (class_1735): one index of an inventory as a screen handler shows it.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import java.util.Optional;
import org.jetbrains.annotations.Nullable;

public class class_1735 {
    private final int field_7875;
    public final class_1263 field_7871;
    public int field_7874;
    public int field_7873;
    public int field_7872;

    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.field_7871 = inventory;
        this.field_7875 = index;
        this.field_7873 = x;
        this.field_7872 = y;
    }

    public class_1799 method_7677() {
        return field_7871.method_5438(field_7875);
    }

    public boolean method_7681() {
        return !method_7677().method_7960();
    }

    // Set as a player does it.
    public void method_53512(class_1799 stack) {
        method_7673(stack);
    }

    public void method_7673(class_1799 stack) {
        field_7871.method_5447(field_7875, stack);
        method_7668();
    }

    public void method_7668() {
        field_7871.method_5431();
    }

    public int method_7675() {
        return field_7871.method_5444();
    }

    public int method_7676(class_1799 stack) {
        return Math.min(method_7675(), stack.method_7914());
    }

    public boolean method_7680(class_1799 stack) {
        return true;
    }

    public boolean method_7674(class_1657 player) {
        return true;
    }

    public class_1799 method_7671(int amount) {
        return field_7871.method_5434(field_7875, amount);
    }

    public void method_7667(class_1657 player, class_1799 stack) {
        method_7668();
    }

    public int method_34266() {
        return field_7875;
    }

    public @Nullable Pair<class_2960, class_2960> method_7679() {
        return null;
    }

    // Takes min items (at most max), if the player may take from this slot.
    public Optional<class_1799> method_34264(int min, int max, class_1657 player) {
        if (!method_7674(player)) {
            return Optional.empty();
        }
        // Unlike the game, this stub skips the check that refuses a partial take when the slot
        // forbids one, and it does not reset the slot through its callback once the take empties
        // it.
        class_1799 taken = method_7671(Math.min(min, max));
        return taken.method_7960() ? Optional.empty() : Optional.of(taken);
    }

    // Moves up to count items of stack into this slot; answers what is left of stack.
    public class_1799 method_32756(class_1799 stack, int count) {
        if (stack.method_7960() || !method_7680(stack)) {
            return stack;
        }
        class_1799 current = method_7677();
        int moved = Math.min(Math.min(count, stack.method_7947()), method_7676(stack) - current.method_7947());
        if (moved <= 0) {
            return stack;
        }
        if (current.method_7960()) {
            method_53512(stack.method_7971(moved));
        } else if (class_1799.method_31577(current, stack)) {
            stack.method_7934(moved);
            current.method_7933(moved);
            method_53512(current);
        }
        return stack;
    }
}

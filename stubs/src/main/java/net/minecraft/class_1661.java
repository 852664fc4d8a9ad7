// Stand-in for the game's player inventory (class_1661): 36 main slots (0-8 the hotbar), 4 armour slots, the offhand.
package net.minecraft;

import java.util.List;

public class class_1661 implements class_1263 {
    public final class_2371<class_1799> field_7547 = class_2371.method_10213(36, class_1799.field_8037);
    public final class_2371<class_1799> field_7548 = class_2371.method_10213(4, class_1799.field_8037);
    public final class_2371<class_1799> field_7544 = class_2371.method_10213(1, class_1799.field_8037);
    private final List<class_2371<class_1799>> combinedInventory = List.of(field_7547, field_7548, field_7544);
    public int field_7545;
    public final class_1657 field_7546;

    public class_1661(class_1657 player) {
        this.field_7546 = player;
    }

    public class_1799 method_7391() {
        return field_7545 >= 0 && field_7545 < 9 ? field_7547.get(field_7545) : class_1799.field_8037;
    }

    // Each carried stack ticks in its slot; only the main slot picked on the hotbar is the selected one.
    public void method_7381() {
        for (class_2371<class_1799> list : combinedInventory) {
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).method_7960()) {
                    list.get(i).method_7909().method_7888(list.get(i), field_7546.method_37908(), field_7546, i, list == field_7547 && i == field_7545);
                }
            }
        }
    }

    public static int method_7368() {
        return 9;
    }

    public int method_7376() {
        for (int i = 0; i < field_7547.size(); i++) {
            if (field_7547.get(i).method_7960()) {
                return i;
            }
        }
        return -1;
    }

    private boolean canStackAddMore(class_1799 existing, class_1799 stack) {
        return !existing.method_7960() && class_1799.method_31577(existing, stack) && existing.method_7946()
                && existing.method_7947() < existing.method_7914();
    }

    public int method_7390(class_1799 stack) {
        if (canStackAddMore(method_5438(field_7545), stack)) {
            return field_7545;
        }
        if (canStackAddMore(method_5438(40), stack)) {
            return 40;
        }
        for (int i = 0; i < field_7547.size(); i++) {
            if (canStackAddMore(field_7547.get(i), stack)) {
                return i;
            }
        }
        return -1;
    }

    // Fills stacks of the same item first, then empty slots; the stack keeps what did not fit.
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        int before;
        do {
            before = stack.method_7947();
            stack.method_7939(addStack(stack));
        } while (!stack.method_7960() && stack.method_7947() < before);
        if (stack.method_7947() == before && field_7546.method_7337()) {
            stack.method_7939(0);
            return true;
        }
        return stack.method_7947() < before;
    }

    private int addStack(class_1799 stack) {
        int slot = method_7390(stack);
        if (slot == -1) {
            slot = method_7376();
        }
        if (slot == -1) {
            return stack.method_7947();
        }
        class_1799 existing = method_5438(slot);
        if (existing.method_7960()) {
            existing = stack.method_46651(0);
            method_5447(slot, existing);
        }
        int moved = Math.min(stack.method_7947(), existing.method_7914() - existing.method_7947());
        existing.method_7933(moved);
        return stack.method_7947() - moved;
    }

    public boolean method_7379(class_1799 stack) {
        for (List<class_1799> list : combinedInventory) {
            for (class_1799 existing : list) {
                if (!existing.method_7960() && class_1799.method_31577(existing, stack)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void method_7398(class_1799 stack) {
        if (!method_7394(stack)) {
            // Unlike the game, which drops whatever does not fit, a partly inserted stack keeps
            // its rest here and nothing is dropped.
            field_7546.method_7328(stack, false);
        }
    }

    public void method_7388() {
        for (List<class_1799> list : combinedInventory) {
            for (int i = 0; i < list.size(); i++) {
                class_1799 stack = list.get(i);
                if (!stack.method_7960()) {
                    field_7546.method_7329(stack, true, false);
                    list.set(i, class_1799.field_8037);
                }
            }
        }
    }

    @Override
    public int method_5439() {
        return field_7547.size() + field_7548.size() + field_7544.size();
    }

    @Override
    public boolean method_5442() {
        for (List<class_1799> list : combinedInventory) {
            for (class_1799 stack : list) {
                if (!stack.method_7960()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public class_1799 method_5438(int slot) {
        for (List<class_1799> list : combinedInventory) {
            if (slot < list.size()) {
                return list.get(slot);
            }
            slot -= list.size();
        }
        return class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        for (List<class_1799> list : combinedInventory) {
            if (slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 stack = method_5438(slot);
        return stack.method_7960() ? class_1799.field_8037 : stack.method_7971(amount);
    }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 stack = method_5438(slot);
        method_5447(slot, class_1799.field_8037);
        return stack;
    }

    /**
     * Empty here; the game counts each change.
     */
    @Override
    public void method_5431() {
    }

    @Override
    public boolean method_5443(class_1657 player) {
        // No distance check, unlike the game, which also needs the player near the inventory's
        // owner.
        return player.method_5805() && !field_7546.method_31481();
    }

    @Override
    public void method_5448() {
        for (List<class_1799> list : combinedInventory) {
            list.replaceAll(stack -> class_1799.field_8037);
        }
    }
}

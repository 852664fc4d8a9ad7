// Stand-in for the game's hopper block entity (class_2614): its tick and item moves, as the game's mixin targets hold them.
package net.minecraft;

import java.util.List;
import java.util.stream.IntStream;

import org.jetbrains.annotations.Nullable;

public class class_2614 extends class_2621 implements class_2615 {
    public static final class_2591<class_2614> field_11888 = class_2378.method_10226(class_7923.field_41181, "hopper",
            class_2591.class_2592.method_20528(class_2614::new, class_2246.field_10312).method_11034(null));

    private class_2371<class_1799> field_12086 = class_2371.method_10213(5, class_1799.field_8037);
    private int field_12023 = -1;

    public class_2614(class_2338 pos, class_2680 state) {
        super(field_11888, pos, state);
    }

    @Override
    protected class_2371<class_1799> method_11282() {
        return this.field_12086;
    }

    @Override
    protected class_2561 method_17823() {
        return class_2561.method_43471("container.hopper");
    }

    /** The hopper screen is not stood in. */
    @Nullable
    @Override
    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        return null;
    }

    @Override
    public int method_5439() {
        return this.field_12086.size();
    }

    @Override
    public double method_11266() {
        return this.field_11867.method_10263() + 0.5;
    }

    @Override
    public double method_11264() {
        return this.field_11867.method_10264() + 0.5;
    }

    @Override
    public double method_11265() {
        return this.field_11867.method_10260() + 0.5;
    }

    /** The hopper's tick: 8 ticks after it last moved an item, it pushes one down and pulls one in from above. */
    public static void method_31692(class_1937 world, class_2338 pos, class_2680 state, class_2614 blockEntity) {
        if (--blockEntity.field_12023 > 0) return;
        blockEntity.field_12023 = 0;
        boolean moved = !blockEntity.method_5442() && method_11252(world, pos, blockEntity);
        if (blockEntity.field_12086.stream().anyMatch(stack -> stack.method_7947() < stack.method_7914())) {
            moved |= method_11241(world, blockEntity);
        }
        if (moved) {
            blockEntity.field_12023 = 8;
            blockEntity.method_5431();
        }
    }

    /** The inventory at a position: a container block entity's, else that of a storage entity there (a minecart, a chest boat). */
    @Nullable
    private static class_1263 method_11250(class_1937 world, class_2338 pos) {
        if (world.method_8321(pos) instanceof class_1263 inventory) return inventory;
        List<class_1297> entities = world.method_8333(null, new class_238(pos), entity -> entity instanceof class_1263 && entity.method_5805());
        return entities.isEmpty() ? null : (class_1263) entities.get(world.field_9229.method_43048(entities.size()));
    }

    /** Pulls one item from the inventory above the hopper, or takes in an item lying on it; answers whether one moved. */
    public static boolean method_11241(class_1937 world, class_2615 hopper) {
        class_2338 above = class_2338.method_49637(hopper.method_11266(), hopper.method_11264() + 1.0, hopper.method_11265());
        class_1263 inventory = method_11250(world, above);
        if (inventory != null) {
            for (int slot : availableSlots(inventory, class_2350.field_11033)) {
                if (method_11261(hopper, inventory, slot, class_2350.field_11033)) return true;
            }
            return false;
        }
        class_238 input = new class_238(above.method_10263(), above.method_10264() - 0.3125, above.method_10260(),
                above.method_10263() + 1, above.method_10264() + 1, above.method_10260() + 1);
        for (class_1297 entity : world.method_8333(null, input, entity -> entity instanceof class_1542 && entity.method_5805())) {
            if (method_11247(hopper, (class_1542) entity)) return true;
        }
        return false;
    }

    /** Pushes one item into the inventory the hopper faces (below); answers whether one moved. */
    private static boolean method_11252(class_1937 world, class_2338 pos, class_2614 blockEntity) {
        class_1263 inventory = method_11250(world, pos.method_10074());
        if (inventory == null) return false;
        for (int i = 0; i < blockEntity.method_5439(); i++) {
            class_1799 stack = blockEntity.method_5438(i);
            if (stack.method_7960()) continue;
            int count = stack.method_7947();
            class_1799 rest = method_11260(blockEntity, inventory, blockEntity.method_5434(i, 1), class_2350.field_11036);
            if (rest.method_7960()) {
                inventory.method_5431();
                return true;
            }
            stack.method_7939(count);
            blockEntity.method_5447(i, stack);
        }
        return false;
    }

    /** Takes one item from the slot of the inventory above into the hopper; answers whether one moved. */
    private static boolean method_11261(class_2615 hopper, class_1263 inventory, int slot, class_2350 side) {
        class_1799 stack = inventory.method_5438(slot);
        if (stack.method_7960() || inventory instanceof class_1278 sided && !sided.method_5493(slot, stack, side)) return false;
        int count = stack.method_7947();
        class_1799 rest = method_11260(inventory, hopper, inventory.method_5434(slot, 1), null);
        if (rest.method_7960()) {
            inventory.method_5431();
            return true;
        }
        stack.method_7939(count);
        inventory.method_5447(slot, stack);
        return false;
    }

    /** Takes an item entity's stack into the inventory; answers whether anything moved. */
    public static boolean method_11247(class_1263 inventory, class_1542 itemEntity) {
        class_1799 stack = itemEntity.method_6983().method_7972();
        class_1799 rest = method_11260(null, inventory, stack, null);
        if (rest.method_7960()) {
            itemEntity.method_31472();
            return true;
        }
        boolean moved = rest.method_7947() != itemEntity.method_6983().method_7947();
        itemEntity.method_6979(rest);
        return moved;
    }

    /** The slots of the inventory that a side reaches: a sided inventory's own, else (or with no side) all. */
    private static int[] availableSlots(class_1263 inventory, @Nullable class_2350 side) {
        return inventory instanceof class_1278 sided && side != null ? sided.method_5494(side) : IntStream.range(0, inventory.method_5439()).toArray();
    }

    /** Puts as much of the stack as fits into the inventory's slots (those the side reaches); answers what is left. */
    public static class_1799 method_11260(@Nullable class_1263 from, class_1263 to, class_1799 stack, @Nullable class_2350 side) {
        for (int i : availableSlots(to, side)) {
            if (stack.method_7960()) break;
            if (!to.method_5437(i, stack) || to instanceof class_1278 sided && !sided.method_5492(i, stack, side)) continue;
            class_1799 present = to.method_5438(i);
            if (present.method_7960()) {
                to.method_5447(i, stack);
                stack = class_1799.field_8037;
            } else if (class_1799.method_31577(present, stack)) {
                int moved = Math.min(stack.method_7947(), present.method_7914() - present.method_7947());
                present.method_7933(moved);
                stack.method_7934(moved);
            }
        }
        return stack;
    }
}

// Stand-in for the game's dropped item entity (class_1542).
package net.minecraft;

public class class_1542 extends class_1297 {
    private class_1799 stack = class_1799.field_8037;
    private int pickupDelay;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) {
        super(type, world);
    }

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this(class_1299.field_6052, world);
        method_5814(x, y, z);
        method_18800(method_59922().method_43058() * 0.2 - 0.1, 0.2, method_59922().method_43058() * 0.2 - 0.1);
        method_6979(stack);
    }

    public class_1799 method_6983() {
        return stack;
    }

    public void method_6979(class_1799 stack) {
        this.stack = stack;
    }

    public void method_6988() {
        pickupDelay = 10;
    }

    public void method_6982(int pickupDelay) {
        this.pickupDelay = pickupDelay;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // The game never counts down a delay of 32767, which keeps the item from being picked up;
        // this stub counts every delay down.
        if (pickupDelay > 0) {
            pickupDelay--;
        }
        if (!method_37908().field_9236 && field_6012 % 40 == 0) {
            tryMerge();
        }
    }

    // A stack that is not full joins like stacks lying within half a block; the smaller one flows into the larger.
    private void tryMerge() {
        // The game searches only sideways, not up or down, and merged items keep the younger age.
        for (class_1297 entity : method_37908().method_8333(this, method_5829().method_1014(0.5), e -> e instanceof class_1542)) {
            class_1542 other = (class_1542) entity;
            if (method_31481() || other.method_31481() || !method_24017(other.stack, stack)) {
                continue;
            }
            if (other.stack.method_7947() < stack.method_7947()) {
                method_24016(this, stack, other, other.stack);
            } else {
                method_24016(other, other.stack, this, stack);
            }
        }
    }

    public static boolean method_24017(class_1799 stack1, class_1799 stack2) {
        return stack1.method_7947() + stack2.method_7947() <= stack1.method_7914() && class_1799.method_31577(stack1, stack2);
    }

    private static void method_24016(class_1542 targetEntity, class_1799 targetStack, class_1542 sourceEntity, class_1799 sourceStack) {
        int moved = Math.min(targetStack.method_7914() - targetStack.method_7947(), sourceStack.method_7947());
        targetEntity.method_6979(targetStack.method_46651(targetStack.method_7947() + moved));
        targetEntity.pickupDelay = Math.max(targetEntity.pickupDelay, sourceEntity.pickupDelay);
        sourceStack.method_7934(moved);
        if (sourceStack.method_7960()) {
            sourceEntity.method_31472();
        } else {
            sourceEntity.method_6979(sourceStack);
        }
    }

    // A player touching the item takes what fits into the inventory.
    @Override
    public void method_5694(class_1657 player) {
        if (method_37908().field_9236 || pickupDelay > 0) {
            return;
        }
        class_1799 itemStack = method_6983();
        class_1792 item = itemStack.method_7909();
        int count = itemStack.method_7947();
        if (player.method_31548().method_7394(itemStack)) {
            player.method_6103(this, count);
            if (itemStack.method_7960()) {
                method_31472();
                itemStack.method_7939(count);
            }
        }
    }
}

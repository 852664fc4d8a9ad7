// Stand-in for the game's server play network handler (class_3244): the server side of a player's connection.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3244 implements class_2547 {
    public class_3222 field_14140;
    private final MinecraftServer server;
    // How the last use of a hand (on a block, an item or an entity) was answered (the host prints it, as the client learns it).
    public class_1269 lastInteraction = class_1269.field_5811;

    public class_3244(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.field_14140 = player;
        player.field_13987 = this;
    }

    public class_3222 method_32311() {
        return field_14140;
    }

    // The player used the item in a hand on a block.
    public void method_12046(class_2885 packet) {
        lastInteraction = class_1269.field_5811;
        class_3218 world = field_14140.method_51469();
        class_1268 hand = packet.method_12546();
        class_1799 stack = field_14140.method_5998(hand);
        field_14140.method_14234();
        class_3965 hit = packet.method_12543();
        if (field_14140.method_56093(hit.method_17777(), 1.0)) {
            lastInteraction = field_14140.field_13974.method_14262(field_14140, world, stack, hand, hit);
        }
    }

    // The player used the item in a hand (not on a block).
    public void method_12065(class_2886 packet) {
        lastInteraction = class_1269.field_5811;
        class_3218 world = field_14140.method_51469();
        class_1268 hand = packet.method_12551();
        class_1799 stack = field_14140.method_5998(hand);
        field_14140.method_14234();
        if (!stack.method_7960()) {
            lastInteraction = field_14140.field_13974.method_14256(field_14140, world, stack, hand);
        }
    }

    // The client's movement keys; the stand-in keeps only whether the player sneaks.
    public void method_12067(class_2851 packet) {
        class_2600.method_11073(packet, this, field_14140.method_51469());
        field_14140.method_5660(packet.method_12371());
    }

    public void method_12056(class_2868 packet) {
        int slot = packet.method_12442();
        if (slot >= 0 && slot < 9) {
            if (field_14140.method_31548().field_7545 != slot && field_14140.method_6058() == class_1268.field_5808) {
                field_14140.method_6021();
            }
            field_14140.method_31548().field_7545 = slot;
            field_14140.method_14234();
        }
    }

    // The player used a hand on an entity, or attacked it, within reach.
    public void method_12062(class_2824 packet) {
        class_3218 world = field_14140.method_51469();
        class_1297 entity = packet.method_34210(world);
        field_14140.method_14234();
        lastInteraction = class_1269.field_5811;
        field_14140.method_5660(packet.method_30007());
        if (entity == null || !field_14140.method_56094(entity, 1.0)) {
            return;
        }
        packet.method_34209(new class_2824.class_5908() {
            // An accepted use counts for the "player interacted with entity" criterion, with the stack as it was before.
            private void method_33897(class_1268 hand, class_5860 action) {
                class_1799 before = field_14140.method_5998(hand).method_7972();
                class_1269 result = action.method_33899(field_14140, entity, hand);
                lastInteraction = result;
                if (result.method_23665()) {
                    boolean itemUsed = result == class_1269.field_5812 || result == class_1269.field_21466;
                    class_174.field_24478.method_30097(field_14140, itemUsed ? before : class_1799.field_8037, entity);
                }
            }

            @Override
            public void method_34219(class_1268 hand) {
                method_33897(hand, class_1657::method_7287);
            }

            @Override
            public void method_34218() {
                if (entity != field_14140) {
                    field_14140.method_7324(entity);
                }
            }
        });
    }

    @FunctionalInterface
    interface class_5860 {
        class_1269 method_33899(class_3222 player, class_1297 entity, class_1268 hand);
    }
}

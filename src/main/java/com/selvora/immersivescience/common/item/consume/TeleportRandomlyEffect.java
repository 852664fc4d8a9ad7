/*
 * Tries up to sixteen random destinations around the consumer on the server and stops at the first
 * one the entity accepts. Before each attempt a riding entity is dismounted. An accepted jump
 * emits a teleport game event at the old position, plays a sound at the new one and resets landing
 * state. The result is true only when a teleport succeeded, and the client always gets false.
 */
package com.selvora.immersivescience.common.item.consume;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4019;
import net.minecraft.class_5712;

public record TeleportRandomlyEffect(float diameter) {
    public boolean onConsume(class_1937 world, class_1799 stack, class_1309 user) {
        if (world.field_9236) {
            return false;
        }

        for (int i = 0; i < 16; i++) {
            double x = user.method_23317() + (user.method_59922().method_43058() - 0.5) * this.diameter;
            // x and z move up to half the diameter either way, while y uses an integer offset;
            // diameter 16 gives nextInt(16) - 8, so -8..7 blocks, clamped between the world's
            // bottom and the top of its logical height.
            double y = class_3532.method_15350(user.method_23318() + (user.method_59922().method_43048((int) this.diameter) - this.diameter / 2.0),
                    world.method_31607(), world.method_31607() + ((class_3218) world).method_32819() - 1);
            double z = user.method_23321() + (user.method_59922().method_43058() - 0.5) * this.diameter;
            if (user.method_5765()) {
                user.method_5848();
            }

            class_243 previousPos = user.method_19538();
            if (user.method_6082(x, y, z, true)) {
                world.method_32888(class_5712.field_39446, previousPos, class_5712.class_7397.method_43285(user));
                class_3414 sound;
                class_3419 category;
                // One entity type gets its own sound and sound category, and every other entity
                // uses the second pair.
                if (user instanceof class_4019) {
                    sound = class_3417.field_24630;
                    category = class_3419.field_15254;
                } else {
                    sound = class_3417.field_14890;
                    category = class_3419.field_15248;
                }

                world.method_54762(null, user.method_23317(), user.method_23318(), user.method_23321(), sound, category);
                user.method_38785();
                if (user instanceof class_1657 player) {
                    player.method_58396();
                }
                return true;
            }
        }
        // No destination was accepted in sixteen tries, so the entity stays where it was.
        return false;
    }
}

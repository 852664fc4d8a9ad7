// Stand-in for Fabric API's player lookup (net.fabricmc.fabric.api.networking.v1.PlayerLookup).
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;
import java.util.List;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class PlayerLookup {
    private PlayerLookup() {
    }

    // The server's players that are in this world.
    public static Collection<class_3222> world(class_3218 world) {
        List<class_3222> players = world.method_8503().method_3760().method_14571();
        return players.stream().filter(player -> player.method_37908() == world).toList();
    }

    // The world's players within radius of the block's centre.
    public static Collection<class_3222> around(class_3218 world, class_2338 pos, double radius) {
        class_243 center = class_243.method_24953(pos);
        double radiusSq = radius * radius;
        return world(world).stream().filter(player -> player.method_19538().method_1025(center) <= radiusSq).toList();
    }
}

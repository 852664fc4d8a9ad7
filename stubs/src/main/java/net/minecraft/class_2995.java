// Stand-in for the game's server scoreboard (class_2995): the scoreboard of one server.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_2995 extends class_269 {
    private final MinecraftServer server;

    public class_2995(MinecraftServer server) {
        this.server = server;
    }
}

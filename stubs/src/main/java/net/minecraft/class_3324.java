// Stand-in for the game's player manager (class_3324): the players on the server and the operators. addPlayer and
// removePlayer are the host's seam where the game would connect and disconnect a client.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Operators are profile ids kept in memory only; unlike the game, making one an operator here
 * writes no ops list and sends the player no new permission level.
 */
public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();
    private final Set<UUID> operators = new HashSet<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer method_14561() {
        return server;
    }

    public void addPlayer(class_3222 player) {
        players.add(player);
    }

    public void removePlayer(class_3222 player) {
        players.remove(player);
    }

    public List<class_3222> method_14571() {
        return players;
    }

    @Nullable
    public class_3222 method_14602(UUID uuid) {
        for (class_3222 player : players) {
            if (player.method_5667().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    @Nullable
    public class_3222 method_14566(String name) {
        for (class_3222 player : players) {
            if (player.method_7334().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public int method_14574() {
        return players.size();
    }

    public void method_14582(GameProfile profile) {
        operators.add(profile.getId());
    }

    public boolean method_14569(GameProfile profile) {
        return operators.contains(profile.getId());
    }
}

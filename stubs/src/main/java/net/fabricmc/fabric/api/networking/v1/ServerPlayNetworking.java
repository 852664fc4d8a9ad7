// Stand-in for Fabric API's server play networking (net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking).
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.LocalConnection;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return LocalConnection.SERVER_RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /**
     * Reaches only the connected player's client, on LocalConnection.flush; Fabric API sends over
     * any player's connection.
     */
    public static void send(class_3222 player, class_8710 payload) {
        LocalConnection.sendToClient(player, payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_3222 player();
    }
}

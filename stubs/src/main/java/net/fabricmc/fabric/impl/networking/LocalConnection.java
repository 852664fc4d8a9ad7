// Host seam for Fabric API networking: joins one server player and the one client of this process. Payloads are
// encoded with their registered packet codec when sent, queued in order, and decoded and handed to the receiver
// when the host calls flush().
package net.fabricmc.fabric.impl.networking;

import io.netty.buffer.Unpooled;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_634;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

public final class LocalConnection {
    public static final Map<class_8710.class_9154<?>, ServerPlayNetworking.PlayPayloadHandler<?>> SERVER_RECEIVERS = new HashMap<>();
    public static final Map<class_8710.class_9154<?>, ClientPlayNetworking.PlayPayloadHandler<?>> CLIENT_RECEIVERS = new HashMap<>();

    private static final ArrayDeque<Runnable> PENDING = new ArrayDeque<>();
    private static class_3244 handler;
    private static class_310 client;

    private LocalConnection() {
    }

    // The client joins: from now on payloads travel between handler's player and client; fires JOIN.
    public static void open(MinecraftServer server, class_3244 serverHandler, class_310 clientInstance) {
        handler = serverHandler;
        client = clientInstance;
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(serverHandler, payload -> sendToClient(serverHandler.field_14140, payload), server);
    }

    // The client leaves: undelivered packets are dropped; fires DISCONNECT.
    public static void close(class_634 clientHandler) {
        class_310 leaving = client;
        handler = null;
        client = null;
        PENDING.clear();
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(clientHandler, leaving);
    }

    // Delivers the queued packets in order, also those sent while delivering; answers how many.
    public static int flush() {
        int delivered = 0;
        for (Runnable delivery; (delivery = PENDING.poll()) != null; delivered++) {
            delivery.run();
        }
        return delivered;
    }

    // The connected player as the server holds it now (a respawn replaces it), or null.
    public static @Nullable class_3222 player() {
        return handler == null ? null : handler.field_14140;
    }

    public static @Nullable class_310 client() {
        return client;
    }

    // A fresh buffer with the connected player's registries.
    public static class_9129 buffer() {
        return new class_9129(Unpooled.buffer(), handler.field_14140.method_37908().method_30349());
    }

    // Queues work the client does when the packet written before arrives (component syncs).
    public static void toClient(Runnable delivery) {
        if (handler != null) {
            PENDING.add(delivery);
        }
    }

    public static void sendToClient(class_3222 player, class_8710 payload) {
        if (handler == null || player != handler.field_14140) {
            return; // only the connected player has a client
        }
        class_9129 buf = encode(PayloadTypeRegistry.playS2C(), payload);
        PENDING.add(() -> {
            class_8710 received = decode(PayloadTypeRegistry.playS2C(), payload.method_56479(), buf);
            ClientPlayNetworking.PlayPayloadHandler<class_8710> receiver = receiver(CLIENT_RECEIVERS, received);
            if (receiver != null && client != null) {
                class_310 receivingClient = client;
                receiver.receive(received, () -> receivingClient);
            }
        });
    }

    public static void sendToServer(class_8710 payload) {
        if (handler == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        class_9129 buf = encode(PayloadTypeRegistry.playC2S(), payload);
        PENDING.add(() -> {
            class_8710 received = decode(PayloadTypeRegistry.playC2S(), payload.method_56479(), buf);
            ServerPlayNetworking.PlayPayloadHandler<class_8710> receiver = receiver(SERVER_RECEIVERS, received);
            if (receiver != null && handler != null) {
                class_3222 sender = handler.field_14140;
                receiver.receive(received, () -> sender);
            }
        });
    }

    private static class_9129 encode(PayloadTypeRegistry<class_9129> registry, class_8710 payload) {
        class_9139<? super class_9129, class_8710> codec = registry.codec(payload.method_56479());
        class_9129 buf = buffer();
        codec.encode(buf, payload);
        return buf;
    }

    private static class_8710 decode(PayloadTypeRegistry<class_9129> registry, class_8710.class_9154<?> id, class_9129 buf) {
        class_8710 payload = registry.codec(id).decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + id.comp_2242() + " was larger than expected, found " + buf.readableBytes() + " bytes extra");
        }
        return payload;
    }

    @SuppressWarnings("unchecked")
    private static <H> @Nullable H receiver(Map<class_8710.class_9154<?>, ?> receivers, class_8710 payload) {
        return (H) receivers.get(payload.method_56479());
    }
}

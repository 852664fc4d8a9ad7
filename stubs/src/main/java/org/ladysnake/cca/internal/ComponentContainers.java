// Host seam for the Cardinal Components stand-in: the registered factories, and each provider's components (made by
// those factories the first time a key is asked of the provider, held while the provider lives). The host runs the
// cardinal-components entrypoints through initialize(), names its server with setServer() and ticks server-side
// providers with serverTick(); syncs go through the Fabric networking stand-in (LocalConnection).
package org.ladysnake.cca.internal;

import com.google.common.collect.MapMaker;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.impl.networking.LocalConnection;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1928;
import net.minecraft.class_2586;
import net.minecraft.class_269;
import net.minecraft.class_2791;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import net.minecraft.class_9129;
import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;
import org.ladysnake.cca.api.v3.block.BlockComponentFactoryRegistry;
import org.ladysnake.cca.api.v3.block.BlockComponentInitializer;
import org.ladysnake.cca.api.v3.chunk.ChunkComponentFactory;
import org.ladysnake.cca.api.v3.chunk.ChunkComponentFactoryRegistry;
import org.ladysnake.cca.api.v3.chunk.ChunkComponentInitializer;
import org.ladysnake.cca.api.v3.component.Component;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;
import org.ladysnake.cca.api.v3.entity.EntityComponentFactory;
import org.ladysnake.cca.api.v3.entity.EntityComponentFactoryRegistry;
import org.ladysnake.cca.api.v3.entity.EntityComponentInitializer;
import org.ladysnake.cca.api.v3.entity.RespawnCopyStrategy;
import org.ladysnake.cca.api.v3.scoreboard.ScoreboardComponentFactoryRegistry;
import org.ladysnake.cca.api.v3.scoreboard.ScoreboardComponentFactoryV2;
import org.ladysnake.cca.api.v3.scoreboard.ScoreboardComponentInitializer;

public final class ComponentContainers {
    private record Factory(Class<?> target, ComponentKey<?> key, Function<Object, ? extends Component> create,
                           @Nullable RespawnCopyStrategy<Component> respawn) {
    }

    private static final List<Factory> FACTORIES = new ArrayList<>();
    // Weak keys compared by identity, so equal-looking providers never share components.
    private static final Map<Object, Map<ComponentKey<?>, Component>> CONTAINERS = new MapMaker().weakKeys().makeMap();
    private static final Map<Object, Object> CLIENT_COPIES = new MapMaker().weakKeys().makeMap();
    private static @Nullable MinecraftServer server;

    @SuppressWarnings("unchecked")
    private static final EntityComponentFactoryRegistry ENTITIES = new EntityComponentFactoryRegistry() {
        @Override
        public <C extends Component, E extends class_1297> void registerFor(Class<E> target, ComponentKey<C> type, EntityComponentFactory<? extends C, E> factory) {
            FACTORIES.add(new Factory(target, type, entity -> factory.createForEntity((E) entity), null));
        }

        @Override
        public <C extends Component> void registerForPlayers(ComponentKey<? super C> key, EntityComponentFactory<C, class_1657> factory, RespawnCopyStrategy<? super C> respawnStrategy) {
            FACTORIES.add(new Factory(class_1657.class, key, player -> factory.createForEntity((class_1657) player), (RespawnCopyStrategy<Component>) respawnStrategy));
        }
    };
    private static final ChunkComponentFactoryRegistry CHUNKS = new ChunkComponentFactoryRegistry() {
        @Override
        public <C extends Component> void register(ComponentKey<? super C> type, ChunkComponentFactory<C> factory) {
            FACTORIES.add(new Factory(class_2791.class, type, chunk -> factory.createForChunk((class_2791) chunk), null));
        }
    };
    private static final ScoreboardComponentFactoryRegistry SCOREBOARDS = new ScoreboardComponentFactoryRegistry() {
        @Override
        public <C extends Component> void registerScoreboardComponent(ComponentKey<? super C> type, ScoreboardComponentFactoryV2<C> factory) {
            FACTORIES.add(new Factory(class_269.class, type, scoreboard -> factory.createForScoreboard((class_269) scoreboard,
                    server != null && server.method_3845() == scoreboard ? server : null), null));
        }
    };
    @SuppressWarnings("unchecked")
    private static final BlockComponentFactoryRegistry BLOCKS = new BlockComponentFactoryRegistry() {
        @Override
        public <C extends Component, B extends class_2586> void registerFor(Class<B> target, ComponentKey<? super C> type, Function<? super B, C> factory) {
            FACTORIES.add(new Factory(target, type, blockEntity -> factory.apply((B) blockEntity), null));
        }
    };

    static {
        ServerPlayerEvents.COPY_FROM.register(ComponentContainers::copyForRespawn);
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> syncAll(newPlayer));
        // A joining player receives its own synced components.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, joinedServer) -> syncAll(handler.field_14140));
    }

    private ComponentContainers() {
    }

    // Runs one cardinal-components entrypoint: hands it the registries of the initializer interfaces it implements.
    public static void initialize(Object initializer) {
        if (initializer instanceof EntityComponentInitializer entities) {
            entities.registerEntityComponentFactories(ENTITIES);
        }
        if (initializer instanceof ChunkComponentInitializer chunks) {
            chunks.registerChunkComponentFactories(CHUNKS);
        }
        if (initializer instanceof ScoreboardComponentInitializer scoreboards) {
            scoreboards.registerScoreboardComponentFactories(SCOREBOARDS);
        }
        if (initializer instanceof BlockComponentInitializer blocks) {
            blocks.registerBlockComponentFactories(BLOCKS);
        }
    }

    // The server whose scoreboard gets server-side scoreboard components (the others get null).
    public static void setServer(@Nullable MinecraftServer running) {
        server = running;
    }

    public static Map<ComponentKey<?>, Component> of(Object provider) {
        Map<ComponentKey<?>, Component> components = CONTAINERS.get(provider);
        if (components == null) {
            components = new LinkedHashMap<>();
            CONTAINERS.put(provider, components);
            for (Factory factory : FACTORIES) {
                if (factory.target().isInstance(provider) && !components.containsKey(factory.key())) {
                    components.put(factory.key(), factory.create().apply(provider));
                }
            }
        }
        return components;
    }

    // Ticks the server-side provider's ticking components; the game calls it once a tick per entity, chunk or scoreboard.
    public static void serverTick(Object provider) {
        for (Component component : List.copyOf(of(provider).values())) {
            if (component instanceof ServerTickingComponent ticking) {
                ticking.serverTick();
            }
        }
    }

    public static void sync(ComponentKey<?> key, Object provider) {
        class_3222 recipient = LocalConnection.player();
        if (recipient == null || !(of(provider).get(key) instanceof AutoSyncedComponent component) || !component.shouldSyncWith(recipient)) {
            return;
        }
        Object clientProvider = clientCopy(provider);
        if (clientProvider == null) {
            return; // a client-side provider, or one the client doesn't have
        }
        class_9129 buf = LocalConnection.buffer();
        component.writeSyncPacket(buf, recipient);
        LocalConnection.toClient(() -> {
            if (of(clientProvider).get(key) instanceof AutoSyncedComponent target) {
                target.applySyncPacket(buf);
            }
        });
    }

    private static void syncAll(Object provider) {
        for (ComponentKey<?> key : List.copyOf(of(provider).keySet())) {
            sync(key, provider);
        }
    }

    // The client's object for a server-side provider: the connected player's own client player, or the client's copy of
    // another entity it tracks.
    private static @Nullable Object clientCopy(Object provider) {
        class_310 client = LocalConnection.client();
        return client != null && provider instanceof class_3222 && provider == LocalConnection.player() ? client.field_1724 : CLIENT_COPIES.get(provider);
    }

    // The client starts tracking a server entity through its own copy of it: the copy gets the components' data, as
    // Cardinal Components syncs them when a player starts tracking an entity.
    public static void track(Object provider, Object clientCopy) {
        CLIENT_COPIES.put(provider, clientCopy);
        syncAll(provider);
    }

    private static void copyForRespawn(class_3222 oldPlayer, class_3222 newPlayer, boolean alive) {
        Map<ComponentKey<?>, Component> from = CONTAINERS.get(oldPlayer);
        if (from == null) {
            return;
        }
        Map<ComponentKey<?>, Component> to = of(newPlayer);
        class_7225.class_7874 registryLookup = newPlayer.method_37908().method_30349();
        boolean keepInventory = newPlayer.method_37908().method_8450().method_8355(class_1928.field_19389);
        for (Factory factory : FACTORIES) {
            Component oldComponent = from.get(factory.key());
            Component newComponent = to.get(factory.key());
            if (factory.respawn() != null && oldComponent != null && newComponent != null) {
                factory.respawn().copyForRespawn(oldComponent, newComponent, registryLookup, alive, keepInventory, true);
            }
        }
    }
}

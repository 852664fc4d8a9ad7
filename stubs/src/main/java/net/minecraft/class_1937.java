// Stand-in for the game's world (class_1937): block states, block entities, chunks and entities of one dimension.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

public abstract class class_1937 implements class_1936, AutoCloseable {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("overworld"));
    public static final class_5321<class_1937> field_25180 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("the_nether"));
    public static final class_5321<class_1937> field_25181 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("the_end"));

    public final boolean field_9236;
    public final class_5819 field_9229 = class_5819.method_43047();
    private final class_5321<class_1937> field_25176;
    private final class_5455 field_39431;
    private final class_6880<class_2874> field_25177;
    private final Map<class_2338, class_2680> blockStates = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    private final Map<Long, class_2791> chunks = new HashMap<>();
    protected final List<class_1297> entities = new ArrayList<>();
    protected final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    protected long time;
    protected float rainGradient;
    protected int seaLevel = 63;
    @Nullable
    protected class_6880<class_1959> biome;
    @Nullable
    private class_8109 damageSources;

    /**
     * Only the dimension key, registries, dimension entry and client flag are kept; properties,
     * profiler, debug flag, seed and update limit are ignored, unlike the game, which stores them.
     */
    protected class_1937(class_5269 properties, class_5321<class_1937> registryRef, class_5455 registryManager,
            class_6880<class_2874> dimensionEntry, Supplier<class_3695> profiler, boolean isClient, boolean debugWorld,
            long seed, int maxChainedNeighborUpdates) {
        this.field_25176 = registryRef;
        this.field_39431 = registryManager;
        this.field_25177 = dimensionEntry;
        this.field_9236 = isClient;
    }

    @Override
    public boolean method_8608() {
        return this.field_9236;
    }

    public class_5321<class_1937> method_27983() {
        return this.field_25176;
    }

    public class_5455 method_30349() {
        return this.field_39431;
    }

    public class_2874 method_8597() {
        return this.field_25177.comp_349();
    }

    @Override
    public int method_31607() {
        return this.method_8597().comp_651();
    }

    public int method_31605() {
        return this.method_8597().comp_652();
    }

    public int method_31600() {
        return this.method_31607() + this.method_31605();
    }

    public boolean method_31606(class_2338 pos) {
        return pos.method_10264() < this.method_31607() || pos.method_10264() >= this.method_31600();
    }

    @Override
    public int method_8615() {
        return this.seaLevel;
    }

    @Override
    public class_6880<class_1959> method_23753(class_2338 pos) {
        // Every position gets the same single biome, which stays null until something sets it,
        // where the game looks the biome up by position.
        return this.biome;
    }

    public long method_8510() {
        return this.time;
    }

    @Override
    public class_5819 method_8409() {
        return this.field_9229;
    }

    public abstract class_1928 method_8450();

    public abstract class_269 method_8428();

    @Nullable
    @Override
    public net.minecraft.server.MinecraftServer method_8503() {
        return null;
    }

    public class_8109 method_48963() {
        if (this.damageSources == null) this.damageSources = new class_8109(this.field_39431);
        return this.damageSources;
    }

    // Chunks: one per column of 16 x 16 blocks, made on first ask; they carry the chunk components.

    @Override
    public class_2791 method_8392(int chunkX, int chunkZ) {
        return this.method_8497(chunkX, chunkZ);
    }

    public class_2791 method_8497(int chunkX, int chunkZ) {
        return this.chunks.computeIfAbsent(((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL), key -> new class_2791());
    }

    // Blocks.

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = this.blockStates.get(pos);
        // Any position with no stored state reads as the air default, including positions outside
        // the height range, where the game gives void air.
        return state != null ? state : class_2246.field_10124.method_9564();
    }

    @Nullable
    @Override
    public class_2586 method_8321(class_2338 pos) {
        class_2586 blockEntity = this.blockEntities.get(pos);
        return blockEntity == null || blockEntity.method_11015() ? null : blockEntity;
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        return this.method_8652(pos, state, 3);
    }

    /** Flags as the game's: 1 updates neighbours, 2 notifies listeners (clients), 16 skips shape updates of neighbours, 32 skips drops, 64 means moved. */
    @Override
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (this.method_31606(pos)) return false;
        pos = pos.method_10062();
        class_2680 old = this.method_8320(pos);
        if (old == state) return false;
        if (state.method_26215()) this.blockStates.remove(pos);
        else this.blockStates.put(pos, state);
        boolean moved = (flags & 64) != 0;
        if (!this.field_9236) {
            old.method_26204().method_9536(old, this, pos, state, moved);
        } else if (!old.method_27852(state.method_26204()) && old.method_31709()) {
            this.method_8544(pos);
        }
        if (!this.method_8320(pos).method_27852(state.method_26204())) return false;
        if (!this.field_9236) {
            state.method_26204().method_9615(state, this, pos, old, moved);
        }
        if (state.method_31709()) {
            class_2586 blockEntity = this.method_8321(pos);
            if (blockEntity == null) {
                blockEntity = ((class_2237) state.method_26204()).method_10123(pos, state);
                if (blockEntity != null) this.method_8438(blockEntity);
            } else {
                blockEntity.method_31664(state);
            }
        }
        // Flag 4 (skip re-render) is never looked at here, unlike the game.
        if ((flags & 2) != 0) {
            this.method_8413(pos, old, state, flags);
        }
        // Unlike the game, comparators near a new state that has comparator output are not updated
        // here when flag 1 is set.
        if ((flags & 1) != 0) {
            this.method_8452(pos, old.method_26204());
        }
        // These shape updates recurse with no depth limit, where the game stops after a fixed
        // number of chained updates.
        if ((flags & 16) == 0) {
            int neighborFlags = flags & ~(1 | 32);
            for (class_2350 direction : class_2350.values()) {
                class_2338 neighborPos = pos.method_10093(direction);
                class_2680 neighbor = this.method_8320(neighborPos);
                class_2680 updated = neighbor.method_26191(direction.method_10153(), state, this, neighborPos, pos);
                if (updated != neighbor) {
                    if (updated.method_26215()) this.method_8651(neighborPos, (flags & 32) == 0);
                    else this.method_8652(neighborPos, updated, neighborFlags);
                }
            }
        }
        return true;
    }

    @Override
    public boolean method_8650(class_2338 pos, boolean move) {
        return this.method_8652(pos, class_2246.field_10124.method_9564(), 3 | (move ? 64 : 0));
    }

    /** Breaks the block as a player or an update would: its stacks drop (as the block's pick stack) when asked. */
    public boolean method_8651(class_2338 pos, boolean drop) {
        class_2680 state = this.method_8320(pos);
        if (state.method_26215()) return false;
        if (drop && !this.field_9236) {
            class_1264.method_5449(this, pos.method_10263(), pos.method_10264(), pos.method_10260(),
                    state.method_26204().method_9574(this, pos, state));
        }
        // The block always becomes air, even where the game would leave its fluid (water stays in
        // place of a waterlogged block), and no break effect or game event is sent.
        return this.method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    public void method_8438(class_2586 blockEntity) {
        class_2338 pos = blockEntity.method_11016();
        if (!this.method_8320(pos).method_31709()) return;
        blockEntity.method_31662(this);
        blockEntity.method_10996();
        class_2586 old = this.blockEntities.put(pos, blockEntity);
        if (old != null && old != blockEntity) old.method_11012();
    }

    public void method_8544(class_2338 pos) {
        class_2586 blockEntity = this.blockEntities.remove(pos);
        if (blockEntity != null) blockEntity.method_11012();
    }

    /** Tells whoever watches this world (the clients) that the block or its block entity at pos changed. */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
    }

    public void method_8524(class_2338 pos) {
    }

    public void method_8452(class_2338 pos, class_2248 sourceBlock) {
        for (class_2350 direction : class_2350.values()) {
            this.method_8492(pos.method_10093(direction), sourceBlock, pos);
        }
    }

    public void method_8492(class_2338 pos, class_2248 sourceBlock, class_2338 sourcePos) {
        if (this.field_9236) return;
        class_2680 state = this.method_8320(pos);
        state.method_26204().method_9612(state, this, pos, sourceBlock, sourcePos, false);
    }

    /** Neighbours that read comparator output get a neighbour update. */
    public void method_8455(class_2338 pos, class_2248 block) {
        for (class_2350 direction : class_2350.class_2353.field_11062) {
            class_2338 neighborPos = pos.method_10093(direction);
            if (this.method_8320(neighborPos).method_26221()) this.method_8492(neighborPos, block, pos);
        }
    }

    public boolean method_8419() {
        return this.rainGradient > 0.2F;
    }

    public boolean method_8520(class_2338 pos) {
        return this.method_8419() && this.method_8311(pos);
    }

    /**
     * Sky counts as visible unless some stored block in the same column, at pos or above it, has a
     * non-empty collision shape; the game reads sky light instead, so in the game glass overhead
     * blocks the sky, but here glass does not.
     */
    public boolean method_8311(class_2338 pos) {
        for (Map.Entry<class_2338, class_2680> entry : this.blockStates.entrySet()) {
            class_2338 other = entry.getKey();
            if (other.method_10263() == pos.method_10263() && other.method_10260() == pos.method_10260()
                    && other.method_10264() >= pos.method_10264() && !entry.getValue().method_26220(this, other).method_1110()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void method_39279(class_2338 pos, class_2248 block, int delay) {
        this.scheduledTicks.add(new ScheduledTick(pos.method_10062(), block, this.time + delay));
    }

    /** The blocks of this world that are not air, for the host to draw a frame of. */
    public Map<class_2338, class_2680> blockStates() {
        return Map.copyOf(this.blockStates);
    }

    /** The block entities of this world, for the host to draw a frame of. */
    public List<class_2586> blockEntities() {
        return List.copyOf(this.blockEntities.values());
    }

    /** Runs the tickers of the block entities in this world. */
    protected void method_18471() {
        for (class_2586 blockEntity : List.copyOf(this.blockEntities.values())) {
            if (blockEntity.method_11015() || blockEntity.method_10997() != this) continue;
            class_2680 state = this.method_8320(blockEntity.method_11016());
            if (state.method_26204() instanceof class_2237 provider && blockEntity.method_11017().method_20526(state)) {
                tickBlockEntity(provider, state, blockEntity);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends class_2586> void tickBlockEntity(class_2237 provider, class_2680 state, T blockEntity) {
        class_5558<T> ticker = provider.method_31645(this, state, (class_2591<T>) blockEntity.method_11017());
        if (ticker != null) ticker.tick(this, blockEntity.method_11016(), state, blockEntity);
    }

    protected record ScheduledTick(class_2338 pos, class_2248 block, long time) {
    }

    // Entities.

    public boolean method_8649(class_1297 entity) {
        if (!this.entities.contains(entity)) this.entities.add(entity);
        return true;
    }

    @Nullable
    public class_1297 method_8469(int id) {
        for (class_1297 entity : this.entities) {
            if (entity.method_5628() == id) return entity;
        }
        return null;
    }

    public List<? extends class_1657> method_18456() {
        List<class_1657> players = new ArrayList<>();
        for (class_1297 entity : this.entities) {
            if (entity instanceof class_1657 player && !player.method_31481()) players.add(player);
        }
        return players;
    }

    public List<class_1297> method_8333(@Nullable class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 entity : List.copyOf(this.entities)) {
            if (entity != except && !entity.method_31481() && entity.method_5829().method_994(box) && predicate.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }
    @Nullable
    public class_1657 method_18459(double x, double y, double z, double maxDistance, boolean ignoreCreative) {
        class_1657 closest = null;
        double best = -1.0;
        for (class_1657 player : this.method_18456()) {
            if (player.method_7325() || ignoreCreative && player.method_7337()) continue;
            double distance = player.method_5649(x, y, z);
            if ((maxDistance < 0.0 || distance < maxDistance * maxDistance) && (best == -1.0 || distance < best)) {
                best = distance;
                closest = player;
            }
        }
        return closest;
    }

    // Effects the player would see or hear: nothing is drawn or played here.

    @Override
    public void method_8396(@Nullable class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    public void method_43128(@Nullable class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    public void method_54762(@Nullable class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category) {
    }

    @Override
    public void method_8406(class_2394 parameters, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
    }

    @Override
    public void method_32888(class_6880<class_5712> event, class_243 emitterPos, class_5712.class_7397 emitter) {
    }

    public class_1927 method_8454(@Nullable class_1297 entity, @Nullable class_1282 damageSource, @Nullable class_5362 behavior,
            double x, double y, double z, float power, boolean createFire, class_1937.class_7867 explosionSourceType,
            class_2394 smallParticle, class_2394 largeParticle, class_6880<class_3414> soundEvent) {
        // createFire, the source type, particles and sound are ignored: no fire is lit and only
        // entities are affected.
        class_1927 explosion = new class_1927(this, entity, damageSource, behavior, x, y, z, power);
        explosion.method_8348();
        return explosion;
    }

    @Override
    public void close() {
    }

    public enum class_7867 {
        field_40888
    }
}

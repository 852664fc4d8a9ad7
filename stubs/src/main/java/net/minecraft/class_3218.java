// Stand-in for the game's server world (class_3218).
package net.minecraft;

import net.fabricmc.fabric.impl.networking.LocalConnection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 implements class_5425 {
    private final MinecraftServer field_13959;
    private final Set<class_2338> changedBlocks = new LinkedHashSet<>();
    private class_2338 spawnPos = class_2338.field_10980;
    private float spawnAngle;

    /** The game makes its worlds from the level's saved data; here the host names the dimension's height limits and its one biome. */
    public class_3218(MinecraftServer server, class_5321<class_1937> key, class_6880<class_2874> dimension, class_6880<class_1959> biome) {
        super(null, key, server.method_30611(), dimension, class_3695::new, false, false, 0L, 1000000);
        this.field_13959 = server;
        this.biome = biome;
    }

    @Override
    public MinecraftServer method_8503() {
        return this.field_13959;
    }

    @Override
    public class_3218 method_8410() {
        return this;
    }

    @Override
    public class_1928 method_8450() {
        return this.field_13959.method_3767();
    }

    @Override
    public class_269 method_8428() {
        return this.field_13959.method_3845();
    }

    public class_2338 method_43126() {
        return this.spawnPos;
    }

    public float method_43127() {
        return this.spawnAngle;
    }

    public void method_8554(class_2338 pos, float angle) {
        this.spawnPos = pos.method_10062();
        this.spawnAngle = angle;
    }

    public int method_32819() {
        return this.method_8597().comp_653();
    }

    @Override
    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 entity : this.entities) {
            if (entity instanceof class_3222 player && !player.method_31481()) players.add(player);
        }
        return players;
    }

    /** Where lightning aimed near pos would strike a lightning rod: nowhere, as no lightning rod stands in this world. */
    private Optional<class_2338> method_31418(class_2338 pos) {
        return Optional.empty();
    }

    /** Where lightning aimed at the top block pos strikes: a lightning rod near it, else pos (public for the host). */
    public class_2338 method_18210(class_2338 pos) {
        return method_31418(pos).orElse(pos);
    }

    public Iterable<class_1297> method_27909() {
        return List.copyOf(this.entities);
    }

    /** Nothing is drawn; answers how many players are near enough to be sent the particles, as the game does. */
    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count,
            double deltaX, double deltaY, double deltaZ, double speed) {
        int sent = 0;
        for (class_3222 player : this.method_18456()) {
            if (player.method_5649(x, y, z) < 32.0 * 32.0) {
                sent++;
                // The connected player's client spreads them as the game's particle packet handler does: one moving at
                // speed along the deltas when the count is 0, else count spread around (x, y, z) by the deltas.
                if (player == LocalConnection.player()) LocalConnection.toClient(() -> {
                    class_638 world = LocalConnection.client().field_1687;
                    class_5819 random = class_5819.method_43047();
                    if (count == 0) {
                        world.method_8406(particle, x, y, z, speed * deltaX, speed * deltaY, speed * deltaZ);
                    }
                    for (int i = 0; i < count; i++) {
                        world.method_8406(particle, x + random.method_43059() * deltaX, y + random.method_43059() * deltaY,
                                z + random.method_43059() * deltaZ, random.method_43059() * speed, random.method_43059() * speed,
                                random.method_43059() * speed);
                    }
                });
            }
        }
        return sent;
    }

    @Override
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
        this.changedBlocks.add(pos.method_10062());
    }

    /**
     * The positions whose block or block entity changed since the last call, in order. The game's chunk
     * holders send these to the watching clients each tick; the host hands them to its client side.
     */
    public List<class_2338> drainBlockUpdates() {
        List<class_2338> changed = List.copyOf(this.changedBlocks);
        this.changedBlocks.clear();
        return changed;
    }

    /** One server tick: time, due scheduled block ticks, block entity tickers, then entities. */
    public void method_18765(BooleanSupplier shouldKeepTicking) {
        this.time++;
        List<ScheduledTick> due = new ArrayList<>();
        for (Iterator<ScheduledTick> it = this.scheduledTicks.iterator(); it.hasNext(); ) {
            ScheduledTick tick = it.next();
            if (tick.time() <= this.time) {
                due.add(tick);
                it.remove();
            }
        }
        for (ScheduledTick tick : due) {
            class_2680 state = this.method_8320(tick.pos());
            if (state.method_27852(tick.block())) tick.block().method_9588(state, this, tick.pos(), this.field_9229);
        }
        this.method_18471();
        for (class_1297 entity : List.copyOf(this.entities)) {
            if (!entity.method_31481()) entity.method_5773();
        }
        this.entities.removeIf(class_1297::method_31481);
    }
}

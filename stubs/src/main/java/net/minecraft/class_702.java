// Stand-in for the game's particle manager (class_702): makes particles with the factory registered for their
// kind, keeps and ticks them, and draws those alive, each kind noted on its own (class_4597.Drawn).
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.client.particle.v1.FabricSpriteProvider;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import org.jetbrains.annotations.Nullable;

public class class_702 {
    // The game's own factories, for the kinds it makes itself.
    private static final Map<class_2396<?>, class_707<?>> field_3835 = Map.of(class_2398.field_11217, new class_727.class_728());
    protected class_638 field_3834;
    private final List<class_703> field_3830 = new ArrayList<>();

    public class_702(class_638 world) {
        this.field_3834 = world;
    }

    public void method_3045(class_638 world) {
        this.field_3834 = world;
        field_3830.clear();
    }

    // Breaking a block shows its dust: bits spread through each box of its outline, up to four a block along each axis,
    // moving away from the middle of the box.
    public void method_3046(class_2338 pos, class_2680 state) {
        if (state.method_26215()) return;
        for (class_238 box : state.method_26218(field_3834, pos).method_1090()) {
            double dx = Math.min(1.0, box.field_1320 - box.field_1323), dy = Math.min(1.0, box.field_1325 - box.field_1322);
            double dz = Math.min(1.0, box.field_1324 - box.field_1321);
            int nx = Math.max(2, class_3532.method_15384(dx / 0.25)), ny = Math.max(2, class_3532.method_15384(dy / 0.25));
            int nz = Math.max(2, class_3532.method_15384(dz / 0.25));
            for (int ix = 0; ix < nx; ix++) {
                for (int iy = 0; iy < ny; iy++) {
                    for (int iz = 0; iz < nz; iz++) {
                        double fx = (ix + 0.5) / nx, fy = (iy + 0.5) / ny, fz = (iz + 0.5) / nz;
                        method_3058(new class_727(field_3834, pos.method_10263() + fx * dx + box.field_1323, pos.method_10264() + fy * dy + box.field_1322,
                                pos.method_10260() + fz * dz + box.field_1321, fx - 0.5, fy - 0.5, fz - 0.5, state));
                    }
                }
            }
        }
    }

    public void method_3058(class_703 particle) {
        // A particle added here joins the live list at once and the list has no cap, while the
        // game queues new particles until its next tick and caps how many of each sheet it keeps.
        field_3830.add(particle);
    }

    @Nullable
    public class_703 method_3056(class_2394 parameters, double x, double y, double z, double velocityX,
            double velocityY, double velocityZ) {
        class_703 particle = create(parameters, x, y, z, velocityX, velocityY, velocityZ);
        if (particle != null) field_3830.add(particle);
        return particle;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    private <T extends class_2394> class_703 create(T parameters, double x, double y, double z, double velocityX,
            double velocityY, double velocityZ) {
        ParticleFactoryRegistry.PendingParticleFactory<T> pending =
                ParticleFactoryRegistry.getInstance().get((class_2396<T>) parameters.method_10295());
        if (pending == null) {
            class_707<T> own = (class_707<T>) field_3835.get(parameters.method_10295());
            return own == null ? null : own.method_3090(parameters, field_3834, x, y, z, velocityX, velocityY, velocityZ);
        }
        class_1059 atlas = class_310.method_1551().method_1554().method_24153(class_1059.field_17898);
        class_2960 id = class_7923.field_41180.method_10221(parameters.method_10295());
        class_1058 sprite = atlas.method_4608(id);
        // This provider gives the one atlas sprite named by the particle type's id for every age
        // and every random draw, while the game's provider picks among all sprites listed for the
        // type.
        FabricSpriteProvider sprites = new FabricSpriteProvider() {
            @Override
            public class_1058 method_18139(int age, int maxAge) {
                return sprite;
            }

            @Override
            public class_1058 method_18138(class_5819 random) {
                return sprite;
            }
        };
        return pending.create(sprites).method_3090(parameters, field_3834, x, y, z, velocityX, velocityY, velocityZ);
    }

    // The particles alive, in the particle atlas, as the game draws them after the world's entities.
    public void draw(class_4184 camera, float tickDelta, class_4597 vertexConsumers) {
        // Grouping here goes by Java class, while the game groups particles by their sheet.
        Map<Class<?>, List<class_703>> kinds = new LinkedHashMap<>();
        field_3830.forEach(particle -> kinds.computeIfAbsent(particle.getClass(), kind -> new ArrayList<>()).add(particle));
        kinds.values().forEach(particles -> {
            class_4588 vertices = vertexConsumers.getBuffer(class_1921.method_23580(particles.getFirst().method_18122() == class_3999.field_17827
                    ? class_1059.field_5275 : class_1059.field_17898));
            class_4597.Drawn.note(particles.getFirst(), particles.size() + " alive",
                    () -> particles.forEach(particle -> particle.method_3074(vertices, camera, tickDelta)));
        });
    }

    public void method_3057() {
        field_3830.forEach(class_703::method_3070);
        field_3830.removeIf(particle -> !particle.method_3086());
    }
}

// Stand-in for the game's explosion (class_1927): it hurts the entities in reach; blocks are left standing.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1927 {
    private static final class_5362 DEFAULT_BEHAVIOR = new class_5362();

    private final class_1937 field_9187;
    @Nullable
    private final class_1297 field_9185;
    private final class_1282 field_9180;
    private final class_5362 field_9194;
    private final double field_9195;
    private final double field_9192;
    private final double field_9189;
    private final float field_9190;

    public class_1927(class_1937 world, @Nullable class_1297 entity, @Nullable class_1282 damageSource, @Nullable class_5362 behavior,
            double x, double y, double z, float power) {
        this.field_9187 = world;
        this.field_9185 = entity;
        this.field_9180 = damageSource == null ? method_55108(world, entity) : damageSource;
        this.field_9194 = behavior == null ? DEFAULT_BEHAVIOR : behavior;
        this.field_9195 = x;
        this.field_9192 = y;
        this.field_9189 = z;
        this.field_9190 = power;
    }

    public static class_1282 method_55108(class_1937 world, @Nullable class_1297 source) {
        // Uses the source as both direct and attacking entity, where the game takes the attacker
        // from the source, such as a projectile's owner.
        return world.method_48963().method_48807(source, source);
    }

    public float method_55107() {
        return this.field_9190;
    }

    public class_243 method_55109() {
        return new class_243(this.field_9195, this.field_9192, this.field_9189);
    }
    /** Damages every entity but its source within twice the power of the centre (every point counts as exposed). */
    public void method_8348() {
        float reach = this.field_9190 * 2.0F;
        class_238 box = new class_238(this.field_9195 - reach - 1, this.field_9192 - reach - 1, this.field_9189 - reach - 1,
                this.field_9195 + reach + 1, this.field_9192 + reach + 1, this.field_9189 + reach + 1);
        class_243 center = this.method_55109();
        for (class_1297 entity : this.field_9187.method_8333(this.field_9185, box, target -> true)) {
            if (Math.sqrt(entity.method_5707(center)) / reach <= 1.0 && this.field_9194.method_55111(this, entity)) {
                // Hit entities are only damaged here; the game's explosion also pushes each one
                // away from the centre.
                entity.method_5643(this.field_9180, this.field_9194.method_55113(this, entity));
            }
        }
    }
}

// Stand-in for the game's projectile util (class_1675): what an entity's look ray hits first, a block or an entity.
package net.minecraft;

import java.util.Optional;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

public final class class_1675 {
    private class_1675() {
    }

    public static class_239 method_49998(class_1297 entity, Predicate<class_1297> predicate, double range) {
        class_243 reach = entity.method_5828(0.0F).method_1021(range);
        class_1937 world = entity.method_37908();
        class_243 start = entity.method_33571();
        class_243 end = start.method_1019(reach);
        class_239 hit = world.method_17742(new class_3959(start, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, entity));
        if (hit.method_17783() != class_239.class_240.field_1333) {
            end = hit.method_17784();
        }
        class_238 box = entity.method_5829().method_1012(reach.field_1352, reach.field_1351, reach.field_1350).method_1014(1.0);
        class_3966 entityHit = method_37226(world, entity, start, end, box, predicate);
        return entityHit != null ? entityHit : hit;
    }

    // The nearest entity (other than the given one) whose box the segment from start to end crosses.
    @Nullable
    public static class_3966 method_37226(class_1937 world, class_1297 entity, class_243 start, class_243 end, class_238 box, Predicate<class_1297> predicate) {
        double nearest = Double.MAX_VALUE;
        class_3966 result = null;
        for (class_1297 other : world.method_8333(entity, box, predicate)) {
            // Each box is tested as it is; the game first widens it by 0.3 on every side.
            Optional<class_243> crossing = other.method_5829().method_992(start, end);
            if (crossing.isPresent()) {
                double distance = start.method_1025(crossing.get());
                if (distance < nearest) {
                    nearest = distance;
                    result = new class_3966(other, crossing.get());
                }
            }
        }
        return result;
    }
}

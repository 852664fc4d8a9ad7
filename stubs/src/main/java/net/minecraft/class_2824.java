// Stand-in for the game's "interact with or attack an entity" packet (class_2824): the target entity's id, whether the
// player sneaks, and what was done, handed to the server's handler through class_5908.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_2824 {
    private final int field_12870;
    private final boolean field_25660;
    @Nullable
    private final class_1268 hand;

    private class_2824(int entityId, boolean playerSneaking, @Nullable class_1268 hand) {
        this.field_12870 = entityId;
        this.field_25660 = playerSneaking;
        this.hand = hand;
    }

    public static class_2824 method_34206(class_1297 entity, boolean playerSneaking) {
        return new class_2824(entity.method_5628(), playerSneaking, null);
    }

    public static class_2824 method_34207(class_1297 entity, boolean playerSneaking, class_1268 hand) {
        return new class_2824(entity.method_5628(), playerSneaking, hand);
    }

    public void method_34209(class_5908 handler) {
        if (hand == null) {
            handler.method_34218();
        } else {
            handler.method_34219(hand);
        }
    }

    @Nullable
    public class_1297 method_34210(class_3218 world) {
        return world.method_8469(field_12870);
    }

    public boolean method_30007() {
        return field_25660;
    }

    public interface class_5908 {
        void method_34219(class_1268 hand);

        void method_34218();
    }
}

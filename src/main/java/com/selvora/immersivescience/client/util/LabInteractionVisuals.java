package com.selvora.immersivescience.client.util;

import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_7923;

/** Client-owned predicates that keep custom laboratory actions from becoming vanilla block animations. */
public final class LabInteractionVisuals {
    /**
     * Long.MIN_VALUE marks that no equipment has been aimed at since the last reset.
     */
    private static long lastEquipmentAimTick = Long.MIN_VALUE;

    /** Suppresses the local player's sneak pose while sneaking aimed at, or shortly after aiming at, mod equipment. */
    public static boolean suppressSneakPose(class_1297 entity) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null && entity != client.field_1724) {
            return false;
        }
        if (client.field_1724 == null || !client.field_1690.field_1832.method_1434() || client.field_1687 == null) {
            // Clearing here means each new sneak starts without a grace window.
            lastEquipmentAimTick = Long.MIN_VALUE;
            return false;
        }
        long now = client.field_1687.method_8510();
        // Blocks in the immersive-science registry namespace refresh the stamp; aimed at tick 100,
        // the pose stays suppressed through tick 110.
        if (client.field_1765 instanceof class_3965 hit
                && class_7923.field_41175.method_10221(client.field_1687.method_8320(hit.method_17777()).method_26204()).method_12836().equals("immersive-science")) {
            lastEquipmentAimTick = now;
        }
        // No equipment aimed at yet: the subtraction below would overflow.
        return lastEquipmentAimTick != Long.MIN_VALUE && now - lastEquipmentAimTick <= 10L;
    }

    private LabInteractionVisuals() {}
}

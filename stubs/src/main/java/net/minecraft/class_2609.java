// Stand-in for the game's furnace block entity base (class_2609): only its fuel table is asked for.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class class_2609 {
    /** Burn times in ticks of the fuels the stand-in's item table holds. */
    public static Map<class_1792, Integer> method_11196() {
        Map<class_1792, Integer> fuels = new LinkedHashMap<>();
        fuels.put(class_1802.field_8187, 20000);
        fuels.put(class_1802.field_8797, 16000);
        fuels.put(class_1802.field_8894, 2400);
        fuels.put(class_1802.field_8713, 1600);
        fuels.put(class_1802.field_8665, 1600);
        fuels.put(class_1802.field_8600, 100);
        return fuels;
    }
}

// Stand-in for the game's armor material (class_1741): defense per armor type, equip sound and texture layers.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public record class_1741(
        Map<class_1738.class_8051, Integer> comp_2299,
        int comp_2300,
        class_6880<class_3414> comp_2301,
        Supplier<class_1856> comp_2302,
        List<class_9196> comp_2303,
        float comp_2304,
        float comp_2305) {

    public record class_9196(class_2960 comp_2306, String comp_2307, boolean comp_2308) {
        public class_9196(class_2960 id) {
            this(id, "", false);
        }
    }
}

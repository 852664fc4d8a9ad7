// Stand-in for the game's entity attribute modifier (class_1322): an id, an amount and how it applies.
package net.minecraft;

public record class_1322(class_2960 comp_2447, double comp_2449, class_1323 comp_2450) {
    public boolean method_60718(class_2960 id) {
        return id.equals(comp_2447);
    }

    public enum class_1323 {
        field_6328,
        field_6330,
        field_6331
    }
}

// Stand-in for the game's biome (class_1959): only its base temperature is kept.
package net.minecraft;

public class class_1959 {
    private final float temperature;

    public class_1959(float temperature) {
        this.temperature = temperature;
    }

    public float method_8712() {
        return this.temperature;
    }
}

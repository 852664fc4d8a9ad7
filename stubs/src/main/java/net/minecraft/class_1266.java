// Stand-in for the game's local difficulty (class_1266); built from its value here, where the game derives it from difficulty, time and moon.
package net.minecraft;

public class class_1266 {
    private final float localDifficulty;

    public class_1266(float localDifficulty) {
        this.localDifficulty = localDifficulty;
    }

    public float method_5457() {
        return localDifficulty;
    }

    public float method_5458() {
        if (localDifficulty < 2.0F) {
            return 0.0F;
        }
        return localDifficulty > 4.0F ? 1.0F : (localDifficulty - 2.0F) / 2.0F;
    }
}

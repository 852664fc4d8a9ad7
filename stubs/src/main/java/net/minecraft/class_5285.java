// Stand-in for the game's generator options (class_5285): the world seed.
package net.minecraft;

public class class_5285 {
    private final long seed;
    private final boolean generateStructures;
    private final boolean bonusChest;

    public class_5285(long seed, boolean generateStructures, boolean bonusChest) {
        this.seed = seed;
        this.generateStructures = generateStructures;
        this.bonusChest = bonusChest;
    }

    public long method_28028() {
        return seed;
    }

    public boolean method_28029() {
        return generateStructures;
    }

    public boolean method_28030() {
        return bonusChest;
    }
}

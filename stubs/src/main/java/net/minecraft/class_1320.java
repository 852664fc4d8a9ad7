// Stand-in for the game's entity attribute (class_1320): a named value with a default.
package net.minecraft;

public class class_1320 {
    private final double fallback;
    private final String translationKey;
    private boolean tracked;

    protected class_1320(String translationKey, double fallback) {
        this.translationKey = translationKey;
        this.fallback = fallback;
    }

    public double method_6197() {
        return fallback;
    }

    public boolean method_26828() {
        return tracked;
    }

    public class_1320 method_26829(boolean tracked) {
        this.tracked = tracked;
        return this;
    }

    public double method_6165(double value) {
        return value;
    }

    public String method_26830() {
        return translationKey;
    }
}

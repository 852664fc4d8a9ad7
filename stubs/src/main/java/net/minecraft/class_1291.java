// Stand-in for the game's status effect (class_1291): its category and colour; subclasses act on the entity while it lasts.
package net.minecraft;

public class class_1291 {
    private final class_4081 category;
    private final int color;

    protected class_1291(class_4081 category, int color) {
        this.category = category;
        this.color = color;
    }

    public class_4081 method_18792() {
        return category;
    }

    public int method_5556() {
        return color;
    }

    // Its name, by its id in the status effect registry.
    public class_2561 method_5560() {
        return class_2561.method_43471(class_156.method_646("effect", class_7923.field_41174.method_10221(this)));
    }

    public boolean method_5573() {
        return category == class_4081.field_18271;
    }

    public boolean method_5561() {
        return false;
    }

    // Whether applyUpdateEffect runs on this tick of the effect.
    public boolean method_5552(int duration, int amplifier) {
        return false;
    }

    // False ends the effect early.
    public boolean method_5572(class_1309 entity, int amplifier) {
        return true;
    }
}

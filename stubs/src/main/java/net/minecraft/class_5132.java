// Stand-in for the game's default attribute container (class_5132): the attributes an entity type starts with, and their base values.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_5132 {
    private final Map<class_6880<class_1320>, class_1324> instances;

    public class_5132(Map<class_6880<class_1320>, class_1324> instances) {
        this.instances = Map.copyOf(instances);
    }

    public static class_5133 method_26861() {
        return new class_5133();
    }

    // Every attribute with its default instance, for an entity to copy.
    public Map<class_6880<class_1320>, class_1324> instances() {
        return instances;
    }

    public boolean method_27310(class_6880<class_1320> type) {
        return instances.containsKey(type);
    }

    public double method_26864(class_6880<class_1320> attribute) {
        return require(attribute).method_6194();
    }

    public double method_26863(class_6880<class_1320> attribute) {
        return require(attribute).method_6201();
    }

    private class_1324 require(class_6880<class_1320> attribute) {
        class_1324 instance = instances.get(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return instance;
    }

    public static class class_5133 {
        private final Map<class_6880<class_1320>, class_1324> instances = new LinkedHashMap<>();
        private boolean unmodifiable;

        private class_1324 checkedAdd(class_6880<class_1320> attribute) {
            if (unmodifiable) {
                throw new UnsupportedOperationException("Tried to change value for default attribute instance: " + attribute);
            }
            // The change callback does nothing, so a built default instance can still be changed;
            // in the game that callback throws once the builder is built. Here the check above
            // blocks adding to a built builder instead.
            class_1324 instance = new class_1324(attribute, changed -> { });
            instances.put(attribute, instance);
            return instance;
        }

        public class_5133 method_26867(class_6880<class_1320> attribute) {
            checkedAdd(attribute);
            return this;
        }

        public class_5133 method_26868(class_6880<class_1320> attribute, double baseValue) {
            checkedAdd(attribute).method_6192(baseValue);
            return this;
        }

        public class_5132 method_26866() {
            unmodifiable = true;
            return new class_5132(instances);
        }
    }
}

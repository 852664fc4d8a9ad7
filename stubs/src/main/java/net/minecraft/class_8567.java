// Stand-in for the game's loot context parameter set (class_8567): the world and the values given to a loot roll.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class class_8567 {
    private final class_3218 world;
    private final Map<class_169<?>, Object> parameters;

    private class_8567(class_3218 world, Map<class_169<?>, Object> parameters) {
        this.world = world;
        this.parameters = parameters;
    }

    public static class class_8568 {
        private final class_3218 world;
        private final Map<class_169<?>, Object> parameters = new HashMap<>();

        public class_8568(class_3218 world) {
            this.world = world;
        }

        public <T> class_8568 method_51874(class_169<T> parameter, T value) {
            parameters.put(parameter, value);
            return this;
        }

        public <T> class_8568 method_51877(class_169<T> parameter, @Nullable T value) {
            if (value == null) {
                parameters.remove(parameter);
            } else {
                parameters.put(parameter, value);
            }
            return this;
        }

        // Fails when a required parameter is missing or one the type does not allow is given.
        public class_8567 method_51875(class_176 type) {
            // The message here names only the first offending parameter, where the game's names
            // the whole set of offenders. Luck and dynamic drops, which the game's builder also
            // takes, are absent here.
            for (class_169<?> parameter : parameters.keySet()) {
                if (!type.method_778().contains(parameter)) {
                    throw new IllegalArgumentException("Parameters not allowed in this parameter set: " + parameter);
                }
            }
            for (class_169<?> parameter : type.method_777()) {
                if (!parameters.containsKey(parameter)) {
                    throw new IllegalArgumentException("Missing required parameters: " + parameter);
                }
            }
            return new class_8567(world, Map.copyOf(parameters));
        }
    }
}

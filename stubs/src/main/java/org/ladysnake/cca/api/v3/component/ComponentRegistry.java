// Stand-in for Cardinal Components' key registry (org.ladysnake.cca.api.v3.component.ComponentRegistry).
package org.ladysnake.cca.api.v3.component;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.class_2960;

/**
 * Holds one key per id in a static map. stream() walks a snapshot, so registering during the walk
 * is allowed.
 */
public final class ComponentRegistry {
    private static final Map<class_2960, ComponentKey<?>> KEYS = new HashMap<>();

    private ComponentRegistry() {
    }

    public static synchronized Stream<ComponentKey<?>> stream() {
        return List.copyOf(KEYS.values()).stream();
    }

    @SuppressWarnings("unchecked")
    public static synchronized <C extends Component> ComponentKey<C> getOrCreate(class_2960 id, Class<C> componentClass) {
        ComponentKey<?> key = KEYS.computeIfAbsent(id, i -> new ComponentKey<>(i, componentClass));
        if (key.getComponentClass() != componentClass) {
            throw new IllegalStateException("Component " + id + " was already registered with another class");
        }
        return (ComponentKey<C>) key;
    }
}

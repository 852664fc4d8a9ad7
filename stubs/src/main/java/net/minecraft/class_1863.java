// Stand-in for the game's recipe manager (class_1863): loaded recipes by id. method_20702 is where loaded recipes come in.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class class_1863 {
    private final Map<class_2960, class_8786<?>> recipesById = new LinkedHashMap<>();

    public void method_20702(Iterable<class_8786<?>> recipes) {
        recipesById.clear();
        for (class_8786<?> recipe : recipes) {
            recipesById.put(recipe.comp_1932(), recipe);
        }
    }

    public Optional<class_8786<?>> method_8130(class_2960 id) {
        return Optional.ofNullable(recipesById.get(id));
    }

    // The first loaded recipe of the type that matches the input.
    @SuppressWarnings("unchecked")
    public <I extends class_9695, T extends class_1860<I>> Optional<class_8786<T>> method_8132(class_3956<T> type, I input, class_1937 world) {
        for (class_8786<?> recipe : recipesById.values()) {
            if (recipe.comp_1933().method_17716() == type && ((T) recipe.comp_1933()).method_8115(input, world)) {
                return Optional.of((class_8786<T>) recipe);
            }
        }
        return Optional.empty();
    }

    public Collection<class_8786<?>> method_8126() {
        return recipesById.values();
    }
}

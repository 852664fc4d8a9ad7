// Stand-in for the game's server advancement loader (class_2989): the loaded advancements by id.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class class_2989 {
    private final Map<class_2960, class_8779> field_13405;

    public class_2989(Map<class_2960, class_8779> advancements) {
        this.field_13405 = new LinkedHashMap<>(advancements);
    }

    @Nullable
    public class_8779 method_12896(class_2960 id) {
        return this.field_13405.get(id);
    }
}

// Stand-in for the game's block state (class_2680).
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;

public class class_2680 extends class_4970.class_4971 {
    /** A state as its block id ("Name") and its property values by name ("Properties"), as the game writes it. */
    public static final Codec<class_2680> field_24734 = RecordCodecBuilder.create(instance -> instance.group(
            class_7923.field_41175.method_39673().fieldOf("Name").forGetter(class_2680::method_26204),
            Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("Properties", Map.of()).forGetter(class_2680::valueNames)
    ).apply(instance, class_2680::fromValueNames));

    public class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> entries) {
        super(block, entries);
    }

    @Override
    protected class_2680 method_26233() {
        return this;
    }

    private Map<String, String> valueNames() {
        Map<String, String> names = new HashMap<>();
        for (class_2769<?> property : this.method_28501()) {
            names.put(property.method_11899(), valueName(this, property));
        }
        return names;
    }

    private static <T extends Comparable<T>> String valueName(class_2680 state, class_2769<T> property) {
        return property.method_11901(state.method_11654(property));
    }

    private static class_2680 fromValueNames(class_2248 block, Map<String, String> names) {
        class_2680 state = block.method_9564();
        for (class_2769<?> property : state.method_28501()) {
            String name = names.get(property.method_11899());
            if (name != null) state = withValueName(state, property, name);
        }
        return state;
    }

    private static <T extends Comparable<T>> class_2680 withValueName(class_2680 state, class_2769<T> property, String name) {
        return property.method_11900(name).map(value -> state.method_11657(property, value)).orElse(state);
    }
}

// Stand-in for the game's block state component (class_9275): property values a placed block takes from its item.
package net.minecraft;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.LinkedHashMap;
import java.util.Map;

public record class_9275(Map<String, String> comp_2381) {
    public static final class_9275 field_49284 = new class_9275(Map.of());
    public static final Codec<class_9275> field_49285 = Codec.unboundedMap(Codec.STRING, Codec.STRING).xmap(class_9275::new, class_9275::comp_2381);
    public static final class_9139<ByteBuf, class_9275> field_49286 = class_9135.method_56368(field_49285);

    public <T extends Comparable<T>> class_9275 method_57420(class_2769<T> property, T value) {
        Map<String, String> properties = new LinkedHashMap<>(comp_2381);
        properties.put(property.method_11899(), property.method_11901(value));
        return new class_9275(Map.copyOf(properties));
    }

    public class_2680 method_57418(class_2680 state) {
        for (class_2769<?> property : state.method_28501()) {
            String value = comp_2381.get(property.method_11899());
            if (value != null) {
                state = with(state, property, value);
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> class_2680 with(class_2680 state, class_2769<T> property, String value) {
        return property.method_11900(value).map(parsed -> state.method_11657(property, parsed)).orElse(state);
    }

    public boolean method_57421() {
        return comp_2381.isEmpty();
    }
}

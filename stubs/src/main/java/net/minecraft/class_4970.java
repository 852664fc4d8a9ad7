// Stand-in for the game's abstract block (class_4970), its settings (class_2251) and its block state base (class_4971).
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.ToIntFunction;

public abstract class class_4970 {
    protected final class_4970.class_2251 field_23155;
    protected final boolean field_23159;
    protected final class_2498 field_23162;

    public class_4970(class_4970.class_2251 settings) {
        this.field_23155 = settings;
        this.field_23159 = settings.collidable;
        this.field_23162 = settings.soundGroup;
    }

    protected abstract MapCodec<? extends class_2248> method_53969();

    public abstract class_1792 method_8389();

    protected abstract class_2248 method_26160();

    public class_4970.class_2251 method_54095() {
        return this.field_23155;
    }

    /** A full cube; the blocks here without collision (air, fluids, fire) have no outline either. */
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return this.field_23159 ? class_259.method_1077() : class_259.method_1073();
    }

    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return this.field_23159 ? state.method_26218(world, pos) : class_259.method_1073();
    }

    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        return class_9062.field_47731;
    }

    protected void method_9615(class_2680 state, class_1937 world, class_2338 pos, class_2680 oldState, boolean notify) {
    }

    protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        if (state.method_31709() && !state.method_27852(newState.method_26204())) {
            world.method_8544(pos);
        }
    }

    protected void method_9612(class_2680 state, class_1937 world, class_2338 pos, class_2248 sourceBlock, class_2338 sourcePos, boolean notify) {
    }

    protected class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState, class_1936 world, class_2338 pos, class_2338 neighborPos) {
        return state;
    }

    protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
        return true;
    }

    protected void method_9588(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {
    }

    protected boolean method_9498(class_2680 state) {
        return false;
    }

    protected int method_9572(class_2680 state, class_1937 world, class_2338 pos) {
        return 0;
    }

    public static class class_2251 {
        public static final Codec<class_2251> field_46605 = Codec.unit(class_2251::method_9637);

        boolean collidable = true;
        class_2498 soundGroup = class_2498.field_11544;
        ToIntFunction<class_2680> luminance = state -> 0;
        float hardness;
        float resistance;
        boolean opaque = true;
        class_3620 mapColor = class_3620.field_16008;
        class_3619 pistonBehavior = class_3619.field_15974;

        private class_2251() {
        }

        public static class_2251 method_9637() {
            return new class_2251();
        }

        public class_2251 method_9634() {
            this.collidable = false;
            this.opaque = false;
            return this;
        }

        public class_2251 method_22488() {
            this.opaque = false;
            return this;
        }

        public class_2251 method_9626(class_2498 soundGroup) {
            this.soundGroup = soundGroup;
            return this;
        }

        public class_2251 method_9631(ToIntFunction<class_2680> luminance) {
            this.luminance = luminance;
            return this;
        }

        public class_2251 method_9629(float hardness, float resistance) {
            this.hardness = hardness;
            this.resistance = Math.max(0.0F, resistance);
            return this;
        }

        public class_2251 method_9618() {
            return this.method_9632(0.0F);
        }

        public class_2251 method_9632(float strength) {
            return this.method_9629(strength, strength);
        }

        public class_2251 method_31710(class_3620 color) {
            this.mapColor = color;
            return this;
        }

        public class_2251 method_50012(class_3619 pistonBehavior) {
            this.pistonBehavior = pistonBehavior;
            return this;
        }
    }

    public abstract static class class_4971 {
        protected final class_2248 field_24739;
        private final Map<class_2769<?>, Comparable<?>> entries;
        private Map<class_2769<?>, Map<Comparable<?>, class_2680>> withTable;

        protected class_4971(class_2248 block, Map<class_2769<?>, Comparable<?>> entries) {
            this.field_24739 = block;
            this.entries = entries;
        }

        protected abstract class_2680 method_26233();

        /**
         * The table here lists every value of each property, the current one included, which maps
         * back to this state; the game leaves the current value out and throws if the table is
         * built a second time, while here a second call just replaces it.
         */
        void method_11571(Map<Map<class_2769<?>, Comparable<?>>, ? extends class_4971> states) {
            Map<class_2769<?>, Map<Comparable<?>, class_2680>> table = new HashMap<>();
            for (Map.Entry<class_2769<?>, Comparable<?>> entry : this.entries.entrySet()) {
                class_2769<?> property = entry.getKey();
                Map<Comparable<?>, class_2680> byValue = new HashMap<>();
                for (Comparable<?> value : property.method_11898()) {
                    Map<class_2769<?>, Comparable<?>> key = new LinkedHashMap<>(this.entries);
                    key.put(property, value);
                    byValue.put(value, states.get(key).method_26233());
                }
                table.put(property, byValue);
            }
            this.withTable = table;
        }

        public class_2248 method_26204() {
            return this.field_24739;
        }

        public boolean method_27852(class_2248 block) {
            return this.field_24739 == block;
        }

        public boolean method_26164(class_6862<class_2248> tag) {
            return this.field_24739.method_40142().method_40220(tag);
        }

        /**
         * True only for the block in field_10124 here; in the game every block built with the air
         * setting counts as air, cave air and void air included.
         */
        public boolean method_26215() {
            return this.field_24739 == class_2246.field_10124;
        }

        public Collection<class_2769<?>> method_28501() {
            return this.entries.keySet();
        }

        public <T extends Comparable<T>> boolean method_28498(class_2769<T> property) {
            return this.entries.containsKey(property);
        }

        public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
            Comparable<?> value = this.entries.get(property);
            if (value == null) {
                throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this.field_24739);
            }
            return property.method_11902().cast(value);
        }

        public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
            Comparable<?> current = this.entries.get(property);
            if (current == null) {
                throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this.field_24739);
            }
            if (current.equals(value)) return this.method_26233();
            class_2680 state = this.withTable.get(property).get(value);
            if (state == null) {
                throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this.field_24739 + ", it is not an allowed value");
            }
            return state;
        }
        public class_2498 method_26231() {
            return this.field_24739.method_9573(this.method_26233());
        }

        /**
         * Tests for the class_2237 subclass, where the game tests for the block-entity-provider
         * interface, so a block that only implements that interface reports no block entity here.
         */
        public boolean method_31709() {
            return this.field_24739 instanceof class_2237;
        }
        public class_265 method_26218(class_1922 world, class_2338 pos) {
            return this.method_26172(world, pos, class_3726.method_16194());
        }

        public class_265 method_26172(class_1922 world, class_2338 pos, class_3726 context) {
            return this.field_24739.method_9530(this.method_26233(), world, pos, context);
        }

        public class_265 method_26220(class_1922 world, class_2338 pos) {
            return this.method_26194(world, pos, class_3726.method_16194());
        }

        public class_265 method_26194(class_1922 world, class_2338 pos, class_3726 context) {
            return this.field_24739.method_9549(this.method_26233(), world, pos, context);
        }

        /** Whether the collision shape covers the whole face of the block cell on that side. */
        public boolean method_26206(class_1922 world, class_2338 pos, class_2350 direction) {
            return this.method_26220(world, pos).coversFace(direction, 0.0, 1.0);
        }
        public class_2680 method_26191(class_2350 direction, class_2680 neighborState, class_1936 world, class_2338 pos, class_2338 neighborPos) {
            return this.field_24739.method_9559(this.method_26233(), direction, neighborState, world, pos, neighborPos);
        }

        public boolean method_26221() {
            return this.field_24739.method_9498(this.method_26233());
        }
        public class_9062 method_55780(class_1799 stack, class_1937 world, class_1657 player, class_1268 hand, class_3965 hit) {
            return this.field_24739.method_55765(stack, this.method_26233(), world, hit.method_17777(), player, hand, hit);
        }

        public class_1269 method_55781(class_1937 world, class_1657 player, class_3965 hit) {
            return this.field_24739.method_55766(this.method_26233(), world, hit.method_17777(), player, hit);
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(String.valueOf(this.field_24739));
            if (!this.entries.isEmpty()) {
                text.append('[');
                boolean first = true;
                for (Map.Entry<class_2769<?>, Comparable<?>> entry : this.entries.entrySet()) {
                    if (!first) text.append(',');
                    first = false;
                    text.append(entry.getKey().method_11899()).append('=').append(name(entry.getKey(), entry.getValue()));
                }
                text.append(']');
            }
            return text.toString();
        }

        @SuppressWarnings("unchecked")
        private static <T extends Comparable<T>> String name(class_2769<T> property, Comparable<?> value) {
            return property.method_11901((T) value);
        }
    }
}

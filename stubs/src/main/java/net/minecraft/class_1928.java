// Stand-in for the game's game rules (class_1928): registered rule keys and types (with each type's command argument), and one world's rule values.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.server.MinecraftServer;

public class class_1928 {
    /**
     * Only three rules are registered, where the game registers many more, such as doFireTick,
     * mobGriefing and doDaylightCycle.
     */
    private static final Map<class_4313<?>, class_4314<?>> RULE_TYPES = new LinkedHashMap<>();
    public static final class_4313<class_4310> field_19389 = method_8359("keepInventory", class_5198.field_24094, class_4310.method_20759(false));
    public static final class_4313<class_4310> field_19400 = method_8359("sendCommandFeedback", class_5198.field_24099, class_4310.method_20759(true));
    public static final class_4313<class_4312> field_19405 = method_8359("maxEntityCramming", class_5198.field_24095, class_4312.method_20768(24));

    /**
     * Values live in memory only: unlike the game's rules, there is no writing them to or reading
     * them from saved data, and no copy of a rule set.
     */
    private final Map<class_4313<?>, class_4315<?>> rules = new LinkedHashMap<>();

    private static <T extends class_4315<T>> class_4313<T> method_8359(String name, class_5198 category, class_4314<T> type) {
        class_4313<T> key = new class_4313<>(name, category);
        if (RULE_TYPES.put(key, type) != null) {
            throw new IllegalStateException("Duplicate game rule registration for " + name);
        }
        return key;
    }

    // Hands every registered rule, in registration order, to the visitor (as /gamerule is built).
    @SuppressWarnings("unchecked")
    public static void method_20744(class_4311 visitor) {
        // Each rule reaches the visitor only through its one generic method; the game's visitor
        // also has a boolean and an int hook, which the rule's type calls.
        RULE_TYPES.forEach((key, type) -> visitor.method_20762((class_4313) key, (class_4314) type));
    }

    public interface class_4311 {
        <T extends class_4315<T>> void method_20762(class_4313<T> key, class_4314<T> type);
    }

    // Rules registered after this object was made still get their default value on first read.
    @SuppressWarnings("unchecked")
    public <T extends class_4315<T>> T method_20746(class_4313<T> key) {
        return (T) rules.computeIfAbsent(key, k -> RULE_TYPES.get(k).method_20775());
    }

    public boolean method_8355(class_4313<class_4310> rule) {
        return method_20746(rule).method_20753();
    }

    public int method_8356(class_4313<class_4312> rule) {
        return method_20746(rule).method_20763();
    }

    public static final class class_4313<T extends class_4315<T>> {
        private final String name;
        private final class_5198 category;

        public class_4313(String name, class_5198 category) {
            this.name = name;
            this.category = category;
        }

        public String method_20771() {
            return name;
        }

        public class_5198 method_27334() {
            return category;
        }

        public String method_27335() {
            return "gamerule." + name;
        }

        @Override
        public String toString() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            return this == o || o instanceof class_4313<?> key && key.name.equals(name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }
    }

    public static class class_4314<T extends class_4315<T>> {
        private final Supplier<ArgumentType<?>> field_19414;
        private final Function<class_4314<T>, T> ruleFactory;
        final BiConsumer<MinecraftServer, T> changeCallback;

        public class_4314(Supplier<ArgumentType<?>> argumentType, Function<class_4314<T>, T> ruleFactory, BiConsumer<MinecraftServer, T> changeCallback) {
            this.field_19414 = argumentType;
            this.ruleFactory = ruleFactory;
            this.changeCallback = changeCallback;
        }

        // The rule's value as a command argument of the rule's type (with an int rule's bounds).
        public RequiredArgumentBuilder<class_2168, ?> method_20775(String name) {
            return class_2170.method_9244(name, field_19414.get());
        }

        public T method_20775() {
            return ruleFactory.apply(this);
        }
    }

    public abstract static class class_4315<T extends class_4315<T>> {
        protected final class_4314<T> field_19417;

        public class_4315(class_4314<T> type) {
            this.field_19417 = type;
        }

        protected abstract T method_20780();

        protected abstract void method_20776(CommandContext<class_2168> context, String name);

        // Sets the value from the typed argument, then tells the rule's change callback.
        public void method_20780(CommandContext<class_2168> context, String name) {
            method_20776(context, name);
            method_20778(context.getSource().method_9211());
        }

        @SuppressWarnings("unchecked")
        protected void method_20778(MinecraftServer server) {
            if (server != null) {
                field_19417.changeCallback.accept(server, (T) this);
            }
        }

        public abstract String method_20779();

        public abstract int method_20781();

        @Override
        public String toString() {
            return method_20779();
        }
    }

    public static class class_4310 extends class_4315<class_4310> {
        private boolean value;

        public class_4310(class_4314<class_4310> type, boolean initialValue) {
            super(type);
            this.value = initialValue;
        }

        static class_4314<class_4310> method_20757(boolean initialValue, BiConsumer<MinecraftServer, class_4310> changeCallback) {
            return new class_4314<>(BoolArgumentType::bool, type -> new class_4310(type, initialValue), changeCallback);
        }

        static class_4314<class_4310> method_20759(boolean initialValue) {
            return method_20757(initialValue, (server, rule) -> { });
        }

        public boolean method_20753() {
            return value;
        }

        public void method_20758(boolean value, MinecraftServer server) {
            this.value = value;
            method_20778(server);
        }

        @Override
        protected void method_20776(CommandContext<class_2168> context, String name) {
            this.value = BoolArgumentType.getBool(context, name);
        }

        @Override
        protected class_4310 method_20780() {
            return this;
        }

        @Override
        public String method_20779() {
            return Boolean.toString(value);
        }

        @Override
        public int method_20781() {
            return value ? 1 : 0;
        }
    }

    public static class class_4312 extends class_4315<class_4312> {
        private int value;

        public class_4312(class_4314<class_4312> type, int initialValue) {
            super(type);
            this.value = initialValue;
        }

        static class_4314<class_4312> method_56115(int initialValue, int min, int max, BiConsumer<MinecraftServer, class_4312> changeCallback) {
            return new class_4314<>(() -> IntegerArgumentType.integer(min, max), type -> new class_4312(type, initialValue), changeCallback);
        }

        static class_4314<class_4312> method_20768(int initialValue) {
            return method_56115(initialValue, Integer.MIN_VALUE, Integer.MAX_VALUE, (server, rule) -> { });
        }

        public int method_20763() {
            return value;
        }

        public void method_35236(int value, MinecraftServer server) {
            this.value = value;
            method_20778(server);
        }

        @Override
        protected void method_20776(CommandContext<class_2168> context, String name) {
            this.value = IntegerArgumentType.getInteger(context, name);
        }

        @Override
        protected class_4312 method_20780() {
            return this;
        }

        @Override
        public String method_20779() {
            return Integer.toString(value);
        }

        @Override
        public int method_20781() {
            return value;
        }
    }

    public enum class_5198 {
        field_24094("gamerule.category.player"),
        field_24095("gamerule.category.mobs"),
        field_24096("gamerule.category.spawning"),
        field_24097("gamerule.category.drops"),
        field_24098("gamerule.category.updates"),
        field_24099("gamerule.category.chat"),
        field_24100("gamerule.category.misc");

        private final String category;

        class_5198(String category) {
            this.category = category;
        }

        public String method_27328() {
            return category;
        }
    }
}

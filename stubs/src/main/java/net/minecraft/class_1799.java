// Stand-in for the game's item stack (class_1799): an item, a count, and data components over the item's defaults.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

public final class class_1799 {
    // Component changes: a value that differs from the item's default, or empty for a removed default.
    private static final Codec<Map<class_9331<?>, Optional<?>>> CHANGES_CODEC = new Codec<>() {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<class_9331<?>, Optional<?>> changes) {
            List<Pair<T, T>> entries = new ArrayList<>();
            for (Map.Entry<class_9331<?>, Optional<?>> change : changes.entrySet()) {
                class_9331 type = change.getKey();
                if (type.method_57877()) {
                    continue;
                }
                String id = String.valueOf(class_7923.field_49658.method_10221(type));
                if (change.getValue().isEmpty()) {
                    entries.add(Pair.of(ops.createString("!" + id), ops.createMap(Stream.empty())));
                    continue;
                }
                DataResult<T> value = type.method_57876().encodeStart(ops, change.getValue().get());
                if (value.isError()) {
                    return value;
                }
                entries.add(Pair.of(ops.createString(id), value.getOrThrow()));
            }
            return DataResult.success(ops.createMap(entries.stream()));
        }

        @Override
        public <T> DataResult<Map<class_9331<?>, Optional<?>>> parse(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(stream -> {
                Map<class_9331<?>, Optional<?>> changes = new LinkedHashMap<>();
                for (Pair<T, T> entry : (Iterable<Pair<T, T>>) stream::iterator) {
                    DataResult<String> key = ops.getStringValue(entry.getFirst());
                    if (key.isError()) {
                        return DataResult.error(() -> "Component id is not a string: " + entry.getFirst());
                    }
                    String name = key.getOrThrow();
                    boolean removed = name.startsWith("!");
                    class_2960 id = class_2960.method_12829(removed ? name.substring(1) : name);
                    class_9331<?> type = id == null ? null : class_7923.field_49658.method_10223(id);
                    if (type == null || type.method_57877()) {
                        return DataResult.error(() -> "Unknown or transient component type: " + name);
                    }
                    if (removed) {
                        changes.put(type, Optional.empty());
                        continue;
                    }
                    DataResult<?> value = type.method_57876().parse(ops, entry.getSecond());
                    if (value.isError()) {
                        return DataResult.error(() -> "Bad value of component " + name + ": " + value);
                    }
                    changes.put(type, Optional.of(value.getOrThrow()));
                }
                return DataResult.success(changes);
            });
        }
    };

    public static final Codec<class_1799> field_24671 = RecordCodecBuilder.create(instance -> instance.group(
            class_7923.field_41178.method_39673().validate(item -> item == class_1802.field_8162
                    ? DataResult.error(() -> "Item must not be minecraft:air") : DataResult.success(item)).fieldOf("id").forGetter(class_1799::method_7909),
            Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(class_1799::method_7947),
            CHANGES_CODEC.optionalFieldOf("components", Map.of()).forGetter(stack -> stack.changes)
    ).apply(instance, class_1799::new));

    // An empty stack is an empty map.
    public static final Codec<class_1799> field_49266 = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_1799 stack) {
            return stack.method_7960() ? DataResult.success(ops.createMap(Stream.empty())) : field_24671.encodeStart(ops, stack);
        }

        @Override
        public <T> DataResult<class_1799> parse(DynamicOps<T> ops, T input) {
            DataResult<Boolean> empty = ops.getMapValues(input).map(entries -> entries.findAny().isEmpty());
            return empty.result().orElse(false) ? DataResult.success(field_8037) : field_24671.parse(ops, input);
        }
    };

    // The count (0 for an empty stack), the item's raw id, then the added and the removed components.
    public static final class_9139<class_9129, class_1799> field_49268 = class_9139.method_56437(class_1799::write, class_1799::read);

    public static final class_1799 field_8037 = new class_1799((Void) null);

    @Nullable
    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Optional<?>> changes;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this(item.method_8389(), count, Map.of());
    }

    private class_1799(class_1792 item, int count, Map<class_9331<?>, Optional<?>> changes) {
        this.item = item;
        this.count = count;
        this.changes = new LinkedHashMap<>(changes);
    }

    private class_1799(Void unused) {
        this.item = null;
        this.changes = new LinkedHashMap<>();
    }

    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public class_6880<class_1792> method_41409() {
        return method_7909().method_40131();
    }

    public boolean method_31574(class_1792 item) {
        return method_7909() == item;
    }

    public boolean method_31573(class_6862<class_1792> tag) {
        return method_7909().method_40131().method_40220(tag);
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count) {
        this.count = count;
    }

    public void method_7933(int amount) {
        method_7939(method_7947() + amount);
    }

    public void method_7934(int amount) {
        method_7933(-amount);
    }

    // Creative players keep their stacks.
    public void method_57008(int amount, @Nullable class_1309 entity) {
        if (!(entity instanceof class_1657 player && player.method_7337())) {
            method_7934(amount);
        }
    }

    public class_1799 method_7971(int amount) {
        int taken = Math.min(amount, method_7947());
        class_1799 split = method_46651(taken);
        method_7934(taken);
        return split;
    }

    public class_1799 method_7972() {
        return method_7960() ? field_8037 : new class_1799(item, count, changes);
    }

    public class_1799 method_46651(int count) {
        if (method_7960()) {
            return field_8037;
        }
        class_1799 copy = method_7972();
        copy.method_7939(count);
        return copy;
    }

    // The components of this stack on another item; changes the new item lacks a default for are kept too.
    public class_1799 method_56701(class_1935 item, int count) {
        return method_7960() ? field_8037 : new class_1799(item.method_8389(), count, changes);
    }

    /**
     * Unlike the game, this skips the adventure-mode check that passes on blocks the stack may not
     * be placed on, and it counts no use statistic.
     */
    public class_1269 method_7981(class_1838 context) {
        return method_7909().method_7884(context);
    }

    public class_1271<class_1799> method_7913(class_1937 world, class_1657 user, class_1268 hand) {
        return method_7909().method_7836(world, user, hand);
    }

    public class_1269 method_7920(class_1657 user, class_1309 entity, class_1268 hand) {
        return method_7909().method_7847(this, user, entity, hand);
    }

    public class_1799 method_7910(class_1937 world, class_1309 user) {
        return method_7909().method_7861(this, world, user);
    }

    public int method_7935(class_1309 user) {
        return method_7909().method_7881(this, user);
    }

    public void method_7925(class_1937 world, class_1309 user, int remainingUseTicks) {
        method_7909().method_7840(this, world, user, remainingUseTicks);
    }

    public class_2520 method_57358(class_7225.class_7874 registries) {
        if (method_7960()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        return field_24671.encodeStart(registries.method_57093(class_2509.field_11560), this).getOrThrow();
    }

    // The stack's fields put into prefix.
    public class_2520 method_57376(class_7225.class_7874 registries, class_2520 prefix) {
        class_2487 encoded = (class_2487) method_57358(registries);
        class_2487 target = (class_2487) prefix;
        for (String key : encoded.method_10541()) {
            target.method_10566(key, encoded.method_10580(key));
        }
        return target;
    }

    /**
     * Unlike the game, a stack that fails to parse is dropped here without an error being logged.
     */
    public static Optional<class_1799> method_57360(class_7225.class_7874 registries, class_2520 nbt) {
        return field_24671.parse(registries.method_57093(class_2509.field_11560), nbt).result();
    }

    public int method_7914() {
        return method_57825(class_9334.field_50071, 1);
    }

    /**
     * Unlike the game, where only a damaged stack won't stack, here any stack that can wear
     * answers false, even when unworn.
     */
    public boolean method_7946() {
        return method_7914() > 1 && !method_7963();
    }

    /**
     * Unlike the game, the unbreakable component is not checked here, so an unbreakable stack that
     * has both components still wears.
     */
    public boolean method_7963() {
        return method_57826(class_9334.field_50072) && method_57826(class_9334.field_49629);
    }

    public int method_7919() {
        return Math.clamp(method_57825(class_9334.field_49629, 0), 0, method_7936());
    }

    public void method_7974(int damage) {
        method_57379(class_9334.field_49629, Math.clamp(damage, 0, method_7936()));
    }

    public int method_7936() {
        return method_57825(class_9334.field_50072, 0);
    }

    // Only creative players take no wear; a stack that wears out shrinks by one.
    public void method_7956(int amount, class_3218 world, @Nullable class_3222 player, Consumer<class_1792> breakCallback) {
        if (!method_7963() || player != null && player.method_7337() || amount <= 0) {
            return;
        }
        // Unlike the game, enchantments do not lower the amount here and no durability advancement
        // is triggered.
        int damage = method_7919() + amount;
        method_7974(damage);
        if (damage >= method_7936()) {
            class_1792 broken = method_7909();
            method_7934(1);
            breakCallback.accept(broken);
        }
    }

    /**
     * Unlike the game, a glint override component is not consulted here; only the item decides.
     */
    public boolean method_7958() {
        return method_7909().method_7886(this);
    }

    public boolean method_7942() {
        return !method_57825(class_9334.field_49633, class_9304.field_49385).method_57543();
    }

    public class_2561 method_7964() {
        class_2561 custom = method_57824(class_9334.field_49631);
        return custom != null ? custom : method_7909().method_7864(this);
    }

    // The name line, then what the item adds.
    public List<class_2561> method_7950(class_1792.class_9635 context, @Nullable class_1657 player, class_1836 type) {
        // Unlike the game, the name line has no rarity colour and no further lines follow, such as
        // lore, enchantments, attributes or the advanced ones; the player argument is ignored.
        List<class_2561> tooltip = new ArrayList<>();
        tooltip.add(method_7964());
        method_7909().method_7851(this, context, tooltip, type);
        return tooltip;
    }

    public class_9323 method_58658() {
        return method_7909().method_57347();
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        // An empty stack (one used up to 0 included) answers no components, as the game's does.
        if (method_7960()) {
            return null;
        }
        Optional<?> change = changes.get(type);
        if (change != null) {
            return (T) change.orElse(null);
        }
        return method_58658().method_57829(type);
    }

    public <T> T method_57825(class_9331<? extends T> type, T fallback) {
        T value = method_57824(type);
        return value != null ? value : fallback;
    }

    public boolean method_57826(class_9331<?> type) {
        return method_57824(type) != null;
    }

    // Answers the value it replaced.
    @Nullable
    public <T> T method_57379(class_9331<? super T> type, @Nullable T value) {
        if (value == null) {
            return method_57381(castType(type));
        }
        T previous = method_57824(castType(type));
        if (Objects.equals(method_58658().method_57829(type), value)) {
            changes.remove(type);
        } else {
            changes.put(type, Optional.of(value));
        }
        return previous;
    }

    @Nullable
    public <T> T method_57381(class_9331<? extends T> type) {
        T previous = method_57824(type);
        if (method_58658().method_57832(type)) {
            changes.put(type, Optional.empty());
        } else {
            changes.remove(type);
        }
        return previous;
    }

    public void method_57365(class_9323 components) {
        for (class_9336<?> component : components) {
            set(component);
        }
    }

    private <T> void set(class_9336<T> component) {
        method_57379(component.comp_2443(), component.comp_2444());
    }

    @SuppressWarnings("unchecked")
    private static <T> class_9331<T> castType(class_9331<? super T> type) {
        return (class_9331<T>) type;
    }

    public class_9323 method_57353() {
        Set<class_9331<?>> types = new LinkedHashSet<>(method_58658().method_57831());
        types.addAll(changes.keySet());
        types.removeIf(type -> method_57824(type) == null);
        class_9323.class_9324 builder = class_9323.method_57827();
        for (class_9331<?> type : types) {
            add(builder, type);
        }
        return builder.method_57838();
    }

    private <T> void add(class_9323.class_9324 builder, class_9331<T> type) {
        builder.method_57840(type, method_57824(type));
    }

    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909() && (a.method_7960() && b.method_7960() || a.changes.equals(b.changes));
    }

    public static boolean method_7973(class_1799 a, class_1799 b) {
        return a == b || a.method_7947() == b.method_7947() && method_31577(a, b);
    }

    public static boolean method_7984(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909();
    }

    private static void write(class_9129 buf, class_1799 stack) {
        if (stack.method_7960()) {
            class_9135.field_48550.encode(buf, 0);
            return;
        }
        class_9135.field_48550.encode(buf, stack.count);
        class_9135.field_48550.encode(buf, class_7923.field_41178.method_10206(stack.item));
        List<class_9331<?>> removed = stack.changes.entrySet().stream().filter(e -> e.getValue().isEmpty()).<class_9331<?>>map(Map.Entry::getKey).toList();
        class_9135.field_48550.encode(buf, stack.changes.size() - removed.size());
        class_9135.field_48550.encode(buf, removed.size());
        stack.changes.forEach((type, value) -> value.ifPresent(v -> writeComponent(buf, type, v)));
        removed.forEach(type -> class_9135.field_48550.encode(buf, class_7923.field_49658.method_10206(type)));
    }

    @SuppressWarnings("unchecked")
    private static <T> void writeComponent(class_9129 buf, class_9331<T> type, Object value) {
        class_9135.field_48550.encode(buf, class_7923.field_49658.method_10206(type));
        type.method_58912().encode(buf, (T) value);
    }

    private static class_1799 read(class_9129 buf) {
        int count = class_9135.field_48550.decode(buf);
        if (count <= 0) {
            return field_8037;
        }
        class_1792 item = class_7923.field_41178.method_10200(class_9135.field_48550.decode(buf));
        int added = class_9135.field_48550.decode(buf);
        int removed = class_9135.field_48550.decode(buf);
        Map<class_9331<?>, Optional<?>> changes = new LinkedHashMap<>();
        for (int i = 0; i < added; i++) {
            class_9331<?> type = class_7923.field_49658.method_10200(class_9135.field_48550.decode(buf));
            changes.put(type, Optional.of(type.method_58912().decode(buf)));
        }
        for (int i = 0; i < removed; i++) {
            changes.put(class_7923.field_49658.method_10200(class_9135.field_48550.decode(buf)), Optional.empty());
        }
        return new class_1799(item, count, changes);
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}

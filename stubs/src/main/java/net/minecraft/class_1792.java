// Stand-in for the game's item (class_1792): its default data components and what using it does.
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

public class class_1792 implements class_1935 {
    // Block to item, filled as block items register; class_2248.method_8389 reads it.
    public static final Map<class_2248, class_1792> field_8003 = new HashMap<>();

    private final class_9323 components;
    @Nullable
    private final class_1792 recipeRemainder;
    @Nullable
    private String translationKey;

    public class_1792(class_1793 settings) {
        this.components = settings.components.method_57838();
        this.recipeRemainder = settings.recipeRemainder;
    }

    public static class_1792 method_7867(class_2248 block) {
        return field_8003.getOrDefault(block, class_1802.field_8162);
    }

    @SuppressWarnings("unchecked")
    public class_6880.class_6883<class_1792> method_40131() {
        if (!(class_7923.field_41178.method_47983(this) instanceof class_6880.class_6883<class_1792> entry)) {
            throw new IllegalStateException("Item is not registered: " + this);
        }
        return entry;
    }

    public class_9323 method_57347() {
        return components;
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    // What the player looks at within reach.
    protected static class_3965 method_7872(class_1937 world, class_1657 player, class_3959.class_242 fluidHandling) {
        class_243 eyes = player.method_33571();
        class_243 end = eyes.method_1019(player.method_5720().method_1021(player.method_55754()));
        return world.method_17742(new class_3959(eyes, end, class_3959.class_3960.field_17559, fluidHandling, player));
    }

    // Food is eaten over its use time when the player may eat; anything else does nothing.
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        class_4174 food = stack.method_57824(class_9334.field_50075);
        if (food == null) {
            return class_1271.method_22430(stack);
        }
        if (!user.method_7332(food.comp_2493())) {
            return class_1271.method_22431(stack);
        }
        user.method_6019(hand);
        return class_1271.method_22428(stack);
    }

    public class_1269 method_7884(class_1838 context) {
        return class_1269.field_5811;
    }

    public class_1269 method_7847(class_1799 stack, class_1657 user, class_1309 entity, class_1268 hand) {
        return class_1269.field_5811;
    }

    public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) {
        class_4174 food = stack.method_57824(class_9334.field_50075);
        return food != null ? user.method_18866(world, stack, food) : stack;
    }

    // Food takes the game's 1.6 seconds to eat.
    public int method_7881(class_1799 stack, class_1309 user) {
        // The game takes the time from the food component's own eating time, while this stub gives
        // every food 32 ticks.
        return stack.method_57826(class_9334.field_50075) ? 32 : 0;
    }

    public class_1839 method_7853(class_1799 stack) {
        return stack.method_57826(class_9334.field_50075) ? class_1839.field_8950 : class_1839.field_8952;
    }

    public void method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
    }

    public void method_7852(class_1937 world, class_1309 user, class_1799 stack, int remainingUseTicks) {
    }

    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        return false;
    }

    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
    }

    public boolean method_31565(class_1799 stack, class_1735 slot, class_5536 clickType, class_1657 player) {
        return false;
    }

    public boolean method_31566(class_1799 stack, class_1799 otherStack, class_1735 slot, class_5536 clickType, class_1657 player, class_5630 cursorStackReference) {
        return false;
    }

    public boolean method_7886(class_1799 stack) {
        return stack.method_7942();
    }

    public Optional<class_5632> method_32346(class_1799 stack) {
        return Optional.empty();
    }

    public void method_7851(class_1799 stack, class_9635 context, List<class_2561> tooltip, class_1836 type) {
    }

    public String method_7876() {
        if (translationKey == null) {
            class_2960 id = class_7923.field_41178.method_10221(this);
            translationKey = "item." + id.method_12836() + "." + id.method_12832().replace('/', '.');
        }
        return translationKey;
    }

    public String method_7866(class_1799 stack) {
        return method_7876();
    }

    public class_2561 method_7848() {
        return class_2561.method_43471(method_7876());
    }

    public class_2561 method_7864(class_1799 stack) {
        return class_2561.method_43471(method_7866(stack));
    }

    public class_1799 method_7854() {
        return new class_1799(this);
    }

    @Nullable
    public class_1792 method_7858() {
        return recipeRemainder;
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41178.method_10221(this));
    }

    public static class class_1793 {
        /**
         * The game's defaults also give rarity, lore, enchantments, repair cost and attribute
         * modifiers, and it rejects an item that is both damageable and stackable. Here an item
         * starts with only a stack size of 64.
         */
        private final class_9323.class_9324 components = class_9323.method_57827().method_57840(class_9334.field_50071, 64);
        @Nullable
        private class_1792 recipeRemainder;

        public class_1793 method_7889(int maxCount) {
            return method_57349(class_9334.field_50071, maxCount);
        }

        public class_1793 method_7895(int maxDamage) {
            method_57349(class_9334.field_50072, maxDamage);
            method_57349(class_9334.field_50071, 1);
            return method_57349(class_9334.field_49629, 0);
        }

        public class_1793 method_7896(class_1792 recipeRemainder) {
            this.recipeRemainder = recipeRemainder;
            return this;
        }

        public <T> class_1793 method_57349(class_9331<T> type, T value) {
            components.method_57840(type, value);
            return this;
        }
    }

    // What a tooltip is built for; the mod only makes one from a world.
    public interface class_9635 {
        static class_9635 method_59528(@Nullable class_1937 world) {
            // The world is ignored here, while the game's context built from a world offers its
            // registries, tick rate and map states.
            return new class_9635() {
            };
        }
    }
}

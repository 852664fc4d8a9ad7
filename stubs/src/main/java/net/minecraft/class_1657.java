// Stand-in for the game's player (class_1657): profile, inventory and hands, hunger, screen handlers, messages.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.OptionalInt;

import org.jetbrains.annotations.Nullable;

public abstract class class_1657 extends class_1309 {
    private final class_1661 inventory = new class_1661(this);
    protected class_1702 field_7493 = new class_1702();
    private final GameProfile gameProfile;
    private final class_1796 itemCooldownManager = new class_1796();
    public final class_1723 field_7498;
    public class_1703 field_7512;
    public int field_7520;
    private int lastAttackedTicks;

    public class_1657(class_1937 world, class_2338 pos, float yaw, GameProfile gameProfile) {
        super(class_1299.field_6097, world);
        this.gameProfile = gameProfile;
        method_5826(gameProfile.getId());
        method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, yaw, 0.0F);
        this.field_7498 = new class_1723(inventory, !world.field_9236, this);
        this.field_7512 = field_7498;
    }

    public static class_5132.class_5133 method_26956() {
        return class_1309.method_26827()
                .method_26868(class_5134.field_23721, 1.0)
                .method_26868(class_5134.field_23719, 0.1F)
                .method_26867(class_5134.field_23723)
                .method_26867(class_5134.field_47758)
                .method_26867(class_5134.field_47759)
                .method_26867(class_5134.field_49076);
    }

    public GameProfile method_7334() {
        return gameProfile;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1702 method_7344() {
        return field_7493;
    }

    // A player may eat when hungry, when the food allows it always, or in creative mode.
    public boolean method_7332(boolean ignoreHunger) {
        return ignoreHunger || method_7337() || field_7493.method_7587();
    }

    @Override
    public class_1799 method_18866(class_1937 world, class_1799 stack, class_4174 food) {
        // The game also counts a statistic and plays a burp sound; this stub does neither.
        field_7493.method_7579(food);
        return super.method_18866(world, stack, food);
    }

    public class_1796 method_7357() {
        return itemCooldownManager;
    }

    public abstract boolean method_7337();

    @Override
    public abstract boolean method_7325();

    @Override
    public boolean method_56992() {
        return method_7337();
    }

    public boolean method_21823() {
        return method_5715();
    }

    @Override
    public boolean method_6102() {
        return true;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(gameProfile.getName());
    }

    @Override
    public class_3419 method_5634() {
        return class_3419.field_15248;
    }

    public void method_7353(class_2561 message, boolean overlay) {
    }

    public double method_55755() {
        return method_45325(class_5134.field_47759);
    }

    public double method_55754() {
        return method_45325(class_5134.field_47758);
    }

    public float method_7279() {
        return (float) (1.0 / method_45325(class_5134.field_23723) * 20.0);
    }

    public float method_7261(float baseTime) {
        return class_3532.method_15363((lastAttackedTicks + baseTime) / method_7279(), 0.0F, 1.0F);
    }

    public void method_7350() {
        lastAttackedTicks = 0;
    }

    public void method_7324(class_1297 target) {
        if (target.method_5732()) {
            // Unlike the game, no critical hit, sweep, knockback or enchantment bonus is added;
            // damage is attack damage times 0.2 to 1.0 by cooldown.
            float damage = (float) method_45325(class_5134.field_23721) * (0.2F + method_7261(0.5F) * method_7261(0.5F) * 0.8F);
            method_7350();
            class_1799 weapon = method_6047();
            if (target.method_5643(method_48923().method_48802(this), damage) && target instanceof class_1309 living && !weapon.method_7960()) {
                weapon.method_7909().method_7873(weapon, living, this);
            }
        }
    }

    // The game's player damage also scales mob damage with the difficulty; the stand-in's world has none.
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        return super.method_5643(source, amount);
    }

    // Using a hand on an entity: the entity answers first, then the held stack is used on a living one.
    public class_1269 method_7287(class_1297 entity, class_1268 hand) {
        class_1269 result = entity.method_5688(this, hand);
        if (result.method_23665()) {
            return result;
        }
        class_1799 stack = method_5998(hand);
        return !stack.method_7960() && entity instanceof class_1309 living ? stack.method_7920(this, living, hand) : class_1269.field_5811;
    }

    public boolean method_56093(class_2338 pos, double additionalRange) {
        double range = method_55754() + additionalRange;
        return squaredDistanceToEyes(new class_238(pos)) < range * range;
    }

    public boolean method_56094(class_1297 entity, double additionalRange) {
        return !entity.method_31481() && method_56092(entity.method_5829(), additionalRange);
    }

    public boolean method_56092(class_238 box, double additionalRange) {
        double range = method_55755() + additionalRange;
        return squaredDistanceToEyes(box) < range * range;
    }

    // Squared distance from the eyes to the nearest point of the box (0 inside it).
    private double squaredDistanceToEyes(class_238 box) {
        class_243 eyes = method_33571();
        double dx = Math.max(Math.max(box.field_1323 - eyes.field_1352, eyes.field_1352 - box.field_1320), 0.0);
        double dy = Math.max(Math.max(box.field_1322 - eyes.field_1351, eyes.field_1351 - box.field_1325), 0.0);
        double dz = Math.max(Math.max(box.field_1321 - eyes.field_1350, eyes.field_1350 - box.field_1324), 0.0);
        return dx * dx + dy * dy + dz * dz;
    }

    public OptionalInt method_17355(@Nullable class_3908 factory) {
        return OptionalInt.empty();
    }

    public void method_7346() {
        field_7512 = field_7498;
    }

    // Opens a mount's inventory; only the server's player does.
    public void method_6986(class_1496 horse, class_1263 inventory) {
    }

    public void method_58396() {
    }

    // equipment lives in the inventory: main hand is the selected hotbar slot

    @Override
    public class_1799 method_6118(class_1304 slot) {
        return switch (slot) {
            case field_6173 -> inventory.method_7391();
            case field_6171 -> inventory.field_7544.get(0);
            case field_48824 -> class_1799.field_8037;
            default -> inventory.field_7548.get(slot.method_5927());
        };
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        // The game also runs its equip handling, with its sound, for each slot; this stub only
        // stores the stack.
        switch (slot) {
            case field_6173 -> inventory.method_5447(inventory.field_7545, stack);
            case field_6171 -> inventory.field_7544.set(0, stack);
            case field_48824 -> { }
            default -> inventory.field_7548.set(slot.method_5927(), stack);
        }
    }

    @Nullable
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        return method_7329(stack, false, retainOwnership);
    }

    // Thrown from the eyes along the look, as the game drops an item the player lets go.
    @Nullable
    public class_1542 method_7329(class_1799 stack, boolean throwRandomly, boolean retainOwnership) {
        // throwRandomly and retainOwnership are ignored: the item always flies along the look,
        // while the game scatters it randomly when asked and records the thrower.
        if (stack.method_7960() || method_37908().field_9236) {
            return null;
        }
        class_1542 item = new class_1542(method_37908(), method_23317(), method_23320() - 0.3, method_23321(), stack);
        item.method_6982(40);
        item.method_18799(method_5720().method_1021(0.3));
        method_37908().method_8649(item);
        return item;
    }

    @Override
    protected void method_16080(class_1282 source) {
        super.method_16080(source);
        // The game first removes curse-of-vanishing items; here they drop too.
        if (!method_37908().method_8450().method_8355(class_1928.field_19389)) {
            inventory.method_7388();
        }
    }

    @Override
    public void method_5773() {
        super.method_5773();
        lastAttackedTicks++;
        itemCooldownManager.method_7903();
        inventory.method_7381();
        if (!method_37908().field_9236) {
            field_7493.method_7588(this);
        }
        // Touching what lies within reach of the feet (items are picked up).
        if (method_6032() > 0.0F && !method_7325()) {
            for (class_1297 entity : method_37908().method_8333(this, method_5829().method_1009(1.0, 0.5, 1.0), e -> !e.method_31481())) {
                entity.method_5694(this);
            }
        }
    }
}

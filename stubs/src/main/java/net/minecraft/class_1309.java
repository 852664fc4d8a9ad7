// Stand-in for the game's living entity (class_1309): health, damage and death, status effects, attributes, equipment, item use.
package net.minecraft;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

import org.jetbrains.annotations.Nullable;

public abstract class class_1309 extends class_1297 {
    private final Map<class_6880<class_1320>, class_1324> attributes = new LinkedHashMap<>();
    private final Map<class_6880<class_1291>, class_1293> activeStatusEffects = new LinkedHashMap<>();
    private float health;
    protected boolean field_6272;
    public float field_6283;
    public int field_6213;
    public boolean field_6252;
    public int field_6279;
    protected float field_6253;
    @Nullable
    private class_1282 lastDamageSource;
    protected class_1799 field_6277 = class_1799.field_8037;
    protected int field_6222;
    @Nullable
    private class_1268 activeHand;
    protected long lootTableSeed;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        class_5135.method_26873(type).instances().forEach((attribute, defaults) -> {
            class_1324 instance = new class_1324(attribute, changed -> { });
            instance.method_26831(defaults);
            attributes.put(attribute, instance);
        });
        this.health = method_6063();
    }

    public static class_5132.class_5133 method_26827() {
        return class_5132.method_26861()
                .method_26867(class_5134.field_23716)
                .method_26867(class_5134.field_23719)
                .method_26867(class_5134.field_49078);
    }

    // attributes

    @Nullable
    public class_1324 method_5996(class_6880<class_1320> attribute) {
        return attributes.get(attribute);
    }

    public double method_45325(class_6880<class_1320> attribute) {
        class_1324 instance = attributes.get(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return instance.method_6194();
    }

    public double method_45326(class_6880<class_1320> attribute) {
        class_1324 instance = attributes.get(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return instance.method_6201();
    }

    // health, damage and death

    public float method_6032() {
        return health;
    }

    public void method_6033(float health) {
        this.health = class_3532.method_15363(health, 0.0F, method_6063());
    }

    public float method_6063() {
        return (float) method_45325(class_5134.field_23716);
    }

    public void method_6025(float amount) {
        if (method_6032() > 0.0F) {
            method_6033(method_6032() + amount);
        }
    }

    public boolean method_29504() {
        return method_6032() <= 0.0F;
    }

    @Override
    public boolean method_5805() {
        return !method_31481() && method_6032() > 0.0F;
    }

    public boolean method_6109() {
        return false;
    }

    public boolean method_6102() {
        return false;
    }

    public boolean method_36608() {
        return !method_7325() && method_5805();
    }

    @Nullable
    public class_1282 method_6081() {
        return lastDamageSource;
    }

    // Within the hurt cooldown only the part of a hit above the last one lands, as in the game.
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_37908().field_9236 || method_29504()) {
            return false;
        }
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) {
            return false;
        }
        float dealt;
        if (field_6008 > 10) {
            if (amount <= field_6253) {
                return false;
            }
            dealt = amount - field_6253;
        } else {
            dealt = amount;
            field_6008 = 20;
        }
        field_6253 = amount;
        float before = method_6032();
        method_6033(before - dealt);
        lastDamageSource = source;
        ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, dealt, before - method_6032(), false);
        if (method_29504()) {
            method_6078(source);
        }
        return true;
    }

    public void method_6078(class_1282 damageSource) {
        if (method_31481() || field_6272) {
            return;
        }
        field_6272 = true;
        if (!method_37908().field_9236) {
            method_16080(damageSource);
        }
    }

    /**
     * The game deems a kill caused by a player when one hit the entity recently, not by the
     * killing source, and it also checks doMobLoot and drops experience.
     */
    protected void method_16080(class_1282 source) {
        boolean causedByPlayer = source.method_5529() instanceof class_1657;
        method_16077(source, causedByPlayer);
        method_6099(source, causedByPlayer);
    }

    // The drops of the entity type's loot table, entities/<type>, each dropped where the entity died.
    protected void method_16077(class_1282 damageSource, boolean causedByPlayer) {
        // Unlike the game, the loot context holds no attacker or player, so loot conditions that
        // need them fail.
        if (method_37908() instanceof class_3218 world) {
            class_2960 type = class_7923.field_41177.method_10221(method_5864());
            class_52 table = world.method_8503().method_58576().method_58295(class_5321.method_29179(class_7924.field_50079,
                    class_2960.method_60655(type.method_12836(), "entities/" + type.method_12832())));
            table.method_51880(new class_8567.class_8568(world).method_51874(class_181.field_1226, this)
                    .method_51874(class_181.field_24424, method_19538()).method_51874(class_181.field_1231, damageSource)
                    .method_51875(class_173.field_1173), method_51851(), this::method_5775);
        }
    }

    protected void method_6099(class_1282 source, boolean causedByPlayer) {
    }

    public long method_51851() {
        return lootTableSeed;
    }

    /**
     * The game first scales the strength by the knockback resistance attribute, which this stub
     * skips.
     */
    public void method_6005(double strength, double x, double z) {
        if (strength <= 0.0) {
            return;
        }
        field_6007 = true;
        class_243 velocity = method_18798();
        class_243 push = new class_243(x, 0.0, z).method_1029().method_1021(strength);
        method_18800(velocity.field_1352 / 2.0 - push.field_1352,
                method_24828() ? Math.min(0.4, velocity.field_1351 / 2.0 + strength) : velocity.field_1351,
                velocity.field_1350 / 2.0 - push.field_1350);
    }

    // Moves down from the target to the first block that is not air, then stands on it.
    public boolean method_6082(double x, double y, double z, boolean particleEffects) {
        // particleEffects is ignored, and unlike the game nothing checks that the entity fits
        // there clear of liquid.
        class_1937 world = method_37908();
        class_2338 pos = class_2338.method_49637(x, y, z);
        while (pos.method_10264() > world.method_31607()) {
            class_2338 below = pos.method_10074();
            if (!world.method_8320(below).method_26215()) {
                method_5814(x, pos.method_10264(), z);
                return true;
            }
            pos = below;
        }
        return false;
    }

    public void method_38785() {
        field_6017 = 0.0F;
    }

    /**
     * The game also answers false when the eyes are over 128 blocks apart.
     */
    public boolean method_6057(class_1297 entity) {
        if (entity.method_37908() != method_37908()) {
            return false;
        }
        class_243 from = method_33571();
        class_243 to = entity.method_33571();
        return method_37908().method_17742(new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this))
                .method_17783() == class_239.class_240.field_1333;
    }

    /**
     * Empty here; the game sends a pickup animation to players tracking the entity.
     */
    public void method_6103(class_1297 item, int count) {
    }

    public boolean method_56992() {
        return false;
    }

    // status effects

    public boolean method_6092(class_1293 effect) {
        return method_37222(effect, null);
    }

    /**
     * Unlike the game, no immunity check and no applied or upgraded callback run; removal and
     * clearing also skip the callback that takes off an effect's attribute modifiers.
     */
    public boolean method_37222(class_1293 effect, @Nullable class_1297 source) {
        class_1293 existing = activeStatusEffects.get(effect.method_5579());
        if (existing == null) {
            activeStatusEffects.put(effect.method_5579(), effect);
            return true;
        }
        return existing.method_5590(effect);
    }

    public boolean method_6059(class_6880<class_1291> effect) {
        return activeStatusEffects.containsKey(effect);
    }

    @Nullable
    public class_1293 method_6112(class_6880<class_1291> effect) {
        return activeStatusEffects.get(effect);
    }

    public boolean method_6016(class_6880<class_1291> effect) {
        return activeStatusEffects.remove(effect) != null;
    }

    public Collection<class_1293> method_6026() {
        return activeStatusEffects.values();
    }

    public Map<class_6880<class_1291>, class_1293> method_6088() {
        return activeStatusEffects;
    }

    public boolean method_6012() {
        boolean any = !activeStatusEffects.isEmpty();
        activeStatusEffects.clear();
        return any;
    }

    protected void method_6050() {
        Iterator<class_1293> iterator = activeStatusEffects.values().iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().method_5585(this, () -> { })) {
                iterator.remove();
            }
        }
    }

    // equipment and hands

    public abstract class_1799 method_6118(class_1304 slot);

    public abstract void method_5673(class_1304 slot, class_1799 stack);

    // Armour goes to its own slot, anything else to the main hand.
    public class_1304 method_32326(class_1799 stack) {
        // The game also sends shields to the off hand, and heads, carved pumpkins and elytra to
        // their own slots.
        return stack.method_7909() instanceof class_1738 armor ? armor.method_7685() : class_1304.field_6173;
    }

    public class_1799 method_5998(class_1268 hand) {
        return method_6118(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
    }

    public void method_6122(class_1268 hand, class_1799 stack) {
        method_5673(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171, stack);
    }

    public class_1799 method_6047() {
        return method_6118(class_1304.field_6173);
    }

    public class_1799 method_6079() {
        return method_6118(class_1304.field_6171);
    }

    // item use: the held stack is used for its use time, then finished

    public void method_6019(class_1268 hand) {
        class_1799 stack = method_5998(hand);
        if (!stack.method_7960() && !method_6115()) {
            field_6277 = stack;
            field_6222 = stack.method_7935(this);
            activeHand = hand;
        }
    }

    public boolean method_6115() {
        return !field_6277.method_7960();
    }

    public class_1799 method_6030() {
        return field_6277;
    }

    public int method_6014() {
        return field_6222;
    }

    @Nullable
    public class_1268 method_6058() {
        return activeHand;
    }

    public void method_6075() {
        if (method_6115()) {
            field_6277.method_7925(method_37908(), this, field_6222);
        }
        method_6021();
    }

    // Eating uses one of the stack up.
    public class_1799 method_18866(class_1937 world, class_1799 stack, class_4174 food) {
        stack.method_57008(1, this);
        return stack;
    }

    public void method_6021() {
        field_6277 = class_1799.field_8037;
        field_6222 = 0;
        activeHand = null;
    }

    protected void method_6040() {
        if (method_6115() && activeHand != null) {
            class_1799 result = field_6277.method_7910(method_37908(), this);
            class_1268 hand = activeHand;
            method_6021();
            method_6122(hand, result);
        }
    }

    // Each tick of a use the item acts (it may stop the use), then the use ends when its time is up.
    private void tickActiveItemStack() {
        if (method_6115()) {
            field_6277.method_7909().method_7852(method_37908(), this, field_6277, field_6222);
        }
        if (method_6115() && --field_6222 <= 0) {
            method_6040();
        }
    }

    // Too many living entities crowded into this one's box crush it, as the maxEntityCramming rule allows.
    protected void method_6070() {
        if (!(method_37908() instanceof class_3218 world)) {
            return;
        }
        List<class_1297> crowd = world.method_8333(this, method_5829(), e -> e instanceof class_1309 && e.method_5805());
        if (crowd.isEmpty()) {
            return;
        }
        int maxCramming = world.method_8450().method_8356(class_1928.field_19405);
        // The game counts only crowding entities that ride nothing, and it pushes the crowd apart.
        if (maxCramming > 0 && crowd.size() > maxCramming - 1 && method_59922().method_43048(4) == 0) {
            method_5643(method_48923().method_48795(class_5321.method_29179(class_7924.field_42534, class_2960.method_60656("cramming"))), 6.0F);
        }
    }

    // How far the head may turn from the body before the body follows.
    protected float method_52540() {
        return 50.0F;
    }

    // A stack may be put on when the slot it is worn in is free.
    public boolean method_18397(class_1799 stack) {
        return method_6118(method_32326(stack)).method_7960();
    }

    @Override
    public void method_5773() {
        super.method_5773();
        float turn = class_3532.method_15393(method_36454() - field_6283);
        float maxTurn = method_52540();
        if (Math.abs(turn) > maxTurn) {
            field_6283 += turn - Math.signum(turn) * maxTurn;
        }
        if (!method_37908().field_9236) {
            // A lowered maximum health takes the health above it away, as the game's attribute update does.
            if (method_6032() > method_6063()) {
                method_6033(method_6063());
            }
            method_6050();
            tickActiveItemStack();
            method_6070();
        }
        if (method_29504() && !(this instanceof class_1657) && ++field_6213 >= 20) {
            method_5650(class_5529.field_26998);
        }
    }
}

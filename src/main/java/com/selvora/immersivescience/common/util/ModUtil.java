/*
 * Gathers static helpers shared by the mod's disease, protective-gear, labware and codec code.
 * Disease state lives in a DiseasesComponent for players and a MobVectorComponent for class_1308
 * mobs. getDiseases, contract and hasDisease switch on the entity's class to reach whichever one
 * applies. Gear resistance is folded into one figure per transmission route. Spawn-time setup must
 * pass canInitializeDisease before a mob gets a hazmat suit or a type-specific disease.
 * normalizeEmptyLabware rewrites labware stacks in place, and give and makeStackable call it so
 * emptied vessels lose their leftover content data.
 */
package com.selvora.immersivescience.common.util;

import com.google.common.collect.ImmutableMap;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.cca.DiseaseStorageComponent;
import com.selvora.immersivescience.common.cca.DiseasesComponent;
import com.selvora.immersivescience.common.cca.GloveEquipmentComponent;
import com.selvora.immersivescience.common.cca.vector.MobVectorComponent;
import com.selvora.immersivescience.common.component.ColumnStateComponent;
import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.component.ProtectiveGearComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.component.TestTubeRackComponent;
import com.selvora.immersivescience.common.disease.Disease;
import com.selvora.immersivescience.core.ModAttachmentTypes;
import com.selvora.immersivescience.core.ModBlocks;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModGameRules;
import com.selvora.immersivescience.core.ModItems;

import io.netty.buffer.ByteBuf;

import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_3532;
import net.minecraft.class_3730;
import net.minecraft.class_5250;
import net.minecraft.class_5253;
import net.minecraft.class_5425;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.minecraft.class_9331;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class ModUtil {

    public static int PERIOD = 600;

    /**
     * Seven spawn reasons that block disease setup. canInitializeDisease compares against them by
     * identity.
     */
    private static final class_3730[] INVALID_DISEASE_SPAWN_REASONS = new class_3730[]{
            class_3730.field_16469, class_3730.field_47245, class_3730.field_16473,
            class_3730.field_16467, class_3730.field_16468, class_3730.field_16474,
            class_3730.field_16527
    };


    /**
     * The look vector is normalized, and so is the offset toward the target, so dot is the cosine
     * of the angle between them. The threshold 1 - coneSize / distance widens as the target gets
     * closer. For example, coneSize 0.5 at distance 10 needs a cosine above 0.95, but at distance
     * 0.5 it only needs a cosine above 0. At or inside coneSize, the threshold drops to zero or
     * below.
     */
    public static boolean isLookingAt(class_1309 viewer, class_1297 target, double coneSize) {
        class_243 look = viewer.method_5828(1f).method_1029();
        class_243 toTarget = new class_243(
                target.method_23317() - viewer.method_23317(),
                target.method_23320() - viewer.method_23320(),
                target.method_23321() - viewer.method_23321()
        );
        double distance = toTarget.method_1033();
        double dot = look.method_1026(toTarget.method_1029());

        return dot > (1 - coneSize / distance);
    }

    /**
     * Splits both packed colours into four 8-bit channels, shifting by 24, 16, 8 and 0 and masking
     * with 255. It interpolates each channel separately with delta, then repacks them in the same
     * order, so alpha blends like the other channels.
     */
    public static int lerpColor(float delta, int colorA, int colorB) {
        int a = class_3532.method_48781(delta, colorA >> 24 & 255, colorB >> 24 & 255);
        int r = class_3532.method_48781(delta, colorA >> 16 & 255, colorB >> 16 & 255);
        int g = class_3532.method_48781(delta, colorA >> 8 & 255, colorB >> 8 & 255);
        int b = class_3532.method_48781(delta, colorA & 255, colorB & 255);

        return a << 24 | r << 16 | g << 8 | b;
    }

    public static boolean isHazmatSuit(class_1799 stack) {
        return stack.method_57826(ModDataComponentTypes.HAZMAT_SUIT);
    }

    /**
     * A suit counts as sealed only if it has the HAZMAT_SUIT component and lacks TORN. Adding TORN
     * to a stack is enough to break the seal.
     */
    public static boolean isSealedHazmatSuit(class_1799 stack) {
        return isHazmatSuit(stack) && !stack.method_57826(ModDataComponentTypes.TORN);
    }

    /**
     * Only the field_6174 slot is checked. A suit in any other slot does not count.
     */
    public static boolean isWearingHazmatSuit(class_1309 entity) {
        return isHazmatSuit(entity.method_6118(class_1304.field_6174));
    }

    public static boolean isWearingSealedHazmatSuit(class_1309 entity) {
        return isSealedHazmatSuit(entity.method_6118(class_1304.field_6174));
    }

    public static float getContactResistance(class_1309 entity) {
        return getResistance(entity, Disease.Transmission.CONTACT);
    }

    public static float getAirborneResistance(class_1309 entity) {
        return getResistance(entity, Disease.Transmission.AIRBORNE);
    }

    /**
     * Starts from zero and folds in the field_6174 and field_6169 slots, then either the player's
     * glove component or the field_6171 slot, then the curios registry. The union formula makes
     * the result independent of order. For example, two pieces at 0.5 give 0.75. A 0 piece changes
     * nothing, and a 1 piece pins the total at 1.
     */
    private static float getResistance(class_1309 entity, Disease.Transmission transmission) {
        float resistance = 0f;

        resistance = combineResistance(resistance, resistanceOf(entity.method_6118(class_1304.field_6174), transmission));
        resistance = combineResistance(resistance, resistanceOf(entity.method_6118(class_1304.field_6169), transmission));

        // Players are read from GloveEquipmentComponent instead of the field_6171 slot, so an item
        // in that slot on a player adds nothing here.
        if (entity instanceof class_1657 player) {
            resistance = combineResistance(resistance, resistanceOf(
                    GloveEquipmentComponent.get(player).getGloves(), transmission));
        } else {
            resistance = combineResistance(resistance, resistanceOf(entity.method_6118(class_1304.field_6171), transmission));
        }

        resistance = combineResistance(resistance, CuriosResistanceRegistry.get(entity, transmission));
        return resistance;
    }

    private static float resistanceOf(class_1799 stack, Disease.Transmission transmission) {
        ProtectiveGearComponent component = stack.method_57824(ModDataComponentTypes.PROTECTIVE_GEAR);
        // Gear whose component names a different transmission adds nothing. A stack with no
        // PROTECTIVE_GEAR component also adds nothing.
        return component != null && component.transmission() == transmission ? component.resistance() : 0f;
    }

    /**
     * Treats a and b as independent chances to block, and returns the chance that at least one
     * blocks. With inputs in [0, 1], the result stays in [0, 1].
     */
    private static float combineResistance(float a, float b) {
        return 1f - (1f - a) * (1f - b);
    }

    /**
     * Players report latent and active diseases together. A mob carries at most one UUID, so its
     * list has zero or one entry. Any other entity returns an empty list.
     */
    public static List<UUID> getDiseases(class_1309 entity) {
        if (entity instanceof class_1657 player) {
            return DiseasesComponent.get(player).collectLatentAndActive();
        }
        if (entity instanceof class_1308 mobEntity) {
            UUID uuid = MobVectorComponent.get(mobEntity).getUuid();
            return uuid == null ? List.of() : List.of(uuid);
        }
        return List.of();
    }

    /**
     * Entities that are neither class_1657 nor class_1308 are ignored silently.
     */
    public static void contract(class_1297 entity, UUID uuid) {
        switch (entity) {
            case class_1657 player -> DiseasesComponent.get(player).contract(uuid);
            case class_1308 mob -> MobVectorComponent.get(mob).contract(uuid);
            default -> {}
        }
    }

    /**
     * A player counts as diseased if either the active or the latent collection is non-empty. A
     * mob counts only through a non-null vector UUID.
     */
    public static boolean hasDisease(class_1297 entity) {
        return switch (entity) {
            case class_1657 player -> {
                var diseases = DiseasesComponent.get(player);
                yield !diseases.getActive().isEmpty() || !diseases.getLatent().isEmpty();
            }
            case class_1308 mob -> MobVectorComponent.get(mob).getUuid() != null;
            default -> false;
        };
    }

    /**
     * Common managing method to determine whether a spawn reason allows diseased
     * mob initialization. See {@link #INVALID_DISEASE_SPAWN_REASONS}.
     */
    public static boolean canInitializeDisease(class_5425 world, class_3730 spawnReason) {
        // The SPAWN_DISEASED_MOBS game rule is read from the world returned by method_8410. When
        // it is off, every spawn reason is rejected before the list is consulted.
        if (!world.method_8410().method_8450().method_8355(ModGameRules.SPAWN_DISEASED_MOBS)) {
            return false;
        }

        for (var other : INVALID_DISEASE_SPAWN_REASONS) {
            if (other == spawnReason) {
                return false;
            }
        }
        return true;
    }

    public static void initializeMobWithHazmat(class_5425 world, class_1308 entity, class_3730 spawnReason) {
        // All three conditions must hold. Disease setup must be allowed, a method_43057 roll must
        // come in below 0.05, and the field_6174 slot must be empty, so a mob that already has
        // something there is never overwritten.
        if (canInitializeDisease(world, spawnReason) && world.method_8409().method_43057() < 0.05f &&
                entity.method_6118(class_1304.field_6174).method_7960()) {
            // Clears the field_6169, field_6172 and field_6166 slots, so the suit is the only item
            // left in those four slots.
            entity.method_5673(class_1304.field_6169, class_1799.field_8037);
            entity.method_5673(class_1304.field_6174, new class_1799(ModItems.HAZMAT_SUIT));
            entity.method_5673(class_1304.field_6172, class_1799.field_8037);
            entity.method_5673(class_1304.field_6166, class_1799.field_8037);
            entity.method_5946(class_1304.field_6174, 1f);

            // diseased
            MobVectorComponent.get(entity).createOrFindDisease(2, 3);
            // Marks the mob with the CHEMISTRY_DROPS attachment only when it took the hazmat
            // branch.
            entity.setAttached(ModAttachmentTypes.CHEMISTRY_DROPS, true);
        }
    }

    /**
     * Asks the DiseaseStorageComponent of the world returned by method_8410 for a disease tied to
     * this entity's method_5864 value. When none is stored, the mob is left without a vector UUID.
     */
    public static void initializeMob(class_5425 world, class_1308 entity, class_3730 spawnReason) {
        if (canInitializeDisease(world, spawnReason)) {
            // check type-specific
            var storage = DiseaseStorageComponent.get(world.method_8410());
            var uuid = storage.getTypeSpecific(entity.method_5864());
            if (uuid != null) {
                MobVectorComponent.get(entity).setUuid(uuid);
            }
        }
    }

    /**
     * Encodes a map as a list of records, each holding the key codec's fields and the value
     * codec's fields side by side. While decoding, buildKeepingLast lets a repeated key keep its
     * last value instead of failing. For example, entries (a, 1) then (a, 2) decode to {a=2}.
     * Encoding follows the map's entrySet iteration order.
     */
    public static <K, V> Codec<Map<K, V>> entryMapCodec(MapCodec<K> keyCodec, MapCodec<V> valueCodec) {
        Codec<Pair<K, V>> pairCodec = RecordCodecBuilder.create(i -> i.group(
                keyCodec.forGetter(Pair::getFirst),
                valueCodec.forGetter(Pair::getSecond)
        ).apply(i, Pair::new));

        return pairCodec.listOf().xmap(pairs -> {
            var builder = new ImmutableMap.Builder<K, V>();
            for (var pair : pairs) {
                builder.put(pair.getFirst(), pair.getSecond());
            }
            return builder.buildKeepingLast();
        }, map -> map
                .entrySet()
                .stream()
                .map(entry -> new Pair<>(entry.getKey(), entry.getValue()))
                .toList()
        );
    }

    /**
     * Reads and writes the collection as an ObjectLinkedOpenHashSet, so decoded elements keep the
     * order they arrived in.
     */
    public static <B extends ByteBuf, V> class_9139.class_9140<B, V, Set<V>> toSortedSet() {
        return codec -> class_9135.method_56376(ObjectLinkedOpenHashSet::new, codec);
    }

    /**
     * Decoding builds an ObjectLinkedOpenHashSet from the list, so duplicates collapse to their
     * first position. Encoding copies the set into an ArrayList in iteration order.
     */
    public static <T> Codec<Set<T>> sortedSetOf(Codec<T> elementCodec) {
        return elementCodec.listOf().xmap(ObjectLinkedOpenHashSet::new, ArrayList::new);
    }

    public static long getSeed(MinecraftServer server) {
        return server.method_27728().method_28057().method_28028();
    }

    /**
     * XORs the two 64-bit halves, folding 128 bits into 64, so different UUIDs can give the same
     * long.
     */
    public static long toLong(UUID uuid) {
        return uuid.getLeastSignificantBits() ^ uuid.getMostSignificantBits();
    }

    /**
     * Scales hue from [0, 1] to [0, 6], and each channel is a clamped piecewise-linear ramp of
     * that position. value then blends each channel toward 1. For example, hue 0 gives (1, 0, 0)
     * and hue 0.5 gives (0, 1, 1). Hue 0 with value 0.5 gives (1, 0.5, 0.5). Alpha is always
     * forced to 0xFF.
     */
    public static int getColor(float hue, float value) {
        hue *= 6f;

        float r = class_3532.method_15363(Math.max(2 - hue, hue - 4), 0, 1) * (1 - value) + value;
        float g = class_3532.method_15363(Math.min(hue, 4 - hue), 0, 1) * (1 - value) + value;
        float b = class_3532.method_15363(Math.min(hue - 2, 6 - hue), 0, 1) * (1 - value) + value;
        return 0xFF000000 | class_5253.method_59553(r) << 16 | class_5253.method_59553(g) << 8 | class_5253.method_59553(b);
    }

    /**
     * Styles the UUID string with field_1078 and method_30938(true). Its click action carries the
     * same UUID string, and its hover text reads "Click to copy UUID".
     */
    public static class_5250 uuidText(UUID uuid) {
        return class_2561.method_43470(uuid.toString()).method_10862(class_2583.field_24360
                .method_10977(class_124.field_1078).method_30938(true)
                .method_10958(new class_2558(class_2558.class_2559.field_21462, uuid.toString()))
                .method_10949(new class_2568(class_2568.class_5247.field_24342,
                        class_2561.method_43470("Click to copy UUID")))
        );
    }

    /**
     * Gives items to player and drops item on ground if the items cannot be
     * added to inventory.
     */
    public static void give(class_1657 player, class_1799 stack) {
        // Strip leftover content components from empty labware
        stack = normalizeEmptyLabware(stack);

        // When method_7394 returns false, method_7328 is handed the same stack.
        if (!player.method_31548().method_7394(stack)) {
            player.method_7328(stack, false);
        }
    }

    /**
     * Mutates the given stack and returns it. Empty and non-labware stacks pass through untouched.
     * Each empty-content test runs before the check that depends on it. For example, a SOLUTION
     * with volume 0 is removed first, which then also strips REAGENT_LABEL and the other
     * solution-linked components. PIPETTE_AMOUNT and VESSEL_MARK are always removed from labware.
     * At the end, class_9334.field_50071 is pinned to 1 if any contents remain, or reset through
     * restoreDefaultMaxStackSize if none do.
     */
    public static class_1799 normalizeEmptyLabware(class_1799 stack) {
        if (stack.method_7960() || !isLabware(stack)) {
            return stack;
        }

        var solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
        if (solution != null && solution.getVolume() <= 0) {
            stack.method_57381(ModDataComponentTypes.SOLUTION);
        }
        if (!stack.method_57826(ModDataComponentTypes.SOLUTION)) {
            stack.method_57381(ModDataComponentTypes.CUVETTE_SAMPLE);
            stack.method_57381(ModDataComponentTypes.PIPETTE_SAMPLE);
            stack.method_57381(ModDataComponentTypes.CALIBRATED_SOLUTION);
            stack.method_57381(ModDataComponentTypes.REAGENT_LABEL);
            stack.method_57381(ModDataComponentTypes.PREPARED_REAGENT);
        }

        var crystal = stack.method_57824(ModDataComponentTypes.CRYSTAL);
        if (crystal != null && crystal.massMilligrams() <= 0) {
            stack.method_57381(ModDataComponentTypes.CRYSTAL);
        }
        if (!stack.method_57826(ModDataComponentTypes.CRYSTAL)) {
            stack.method_57381(ModDataComponentTypes.POWDER);
            stack.method_57381(ModDataComponentTypes.POWDER_MIXTURE);
            stack.method_57381(ModDataComponentTypes.MOLECULE_STRUCTURE);
        }

        var solid = stack.method_57824(ModDataComponentTypes.BEAKER_SOLID);
        if (solid != null && solid.method_7960()) {
            stack.method_57381(ModDataComponentTypes.BEAKER_SOLID);
        }

        // A weigh-boat CRYSTAL or a BEAKER_SOLID counts as solid contents. The batch and
        // dissolve-tracking components are kept only while one of them is present.
        boolean hasSolidContents = stack.method_57826(ModDataComponentTypes.CRYSTAL)
                || stack.method_57826(ModDataComponentTypes.BEAKER_SOLID);
        if (!hasSolidContents) {
            stack.method_57381(ModDataComponentTypes.CHEMISTRY_BATCH_ID);
            stack.method_57381(ModDataComponentTypes.SOURCE_DISSOLVE_PROGRESS);
            stack.method_57381(ModDataComponentTypes.SOURCE_DISSOLVED_ITEMS);
        }

        var rack = stack.method_57824(ModDataComponentTypes.TEST_TUBE_RACK);
        // A rack is cleared only once it holds no tubes and its cooling count has reached zero or
        // below. A tubeless rack that is still cooling keeps its data.
        if (rack != null && rack.tubes().isEmpty() && rack.coolingTicksRemaining() <= 0) {
            stack.method_57381(ModDataComponentTypes.TEST_TUBE_RACK);
        }

        var column = stack.method_57824(ModDataComponentTypes.COLUMN_STATE);
        // The column state is dropped only when it is neither packed nor used and both millilitre
        // counters are zero or below.
        if (column != null && !column.packed() && !column.used()
                && column.processedMb() <= 0 && column.totalMb() <= 0) {
            stack.method_57381(ModDataComponentTypes.COLUMN_STATE);
        }
        if (!stack.method_57826(ModDataComponentTypes.SOLUTION)
                && !hasSolidContents) {
            stack.method_57381(ModDataComponentTypes.MANUAL_STIRRING);
        }

        stack.method_57381(ModDataComponentTypes.PIPETTE_AMOUNT);
        stack.method_57381(ModDataComponentTypes.VESSEL_MARK);

        boolean hasContents = stack.method_57826(ModDataComponentTypes.SOLUTION)
                || stack.method_57826(ModDataComponentTypes.CRYSTAL)
                || stack.method_57826(ModDataComponentTypes.BEAKER_SOLID)
                || stack.method_57826(ModDataComponentTypes.TEST_TUBE_RACK)
                || stack.method_57826(ModDataComponentTypes.COLUMN_STATE)
                || stack.method_57826(ModDataComponentTypes.CALIBRATED_SOLUTION)
                || Boolean.TRUE.equals(stack.method_57824(ModDataComponentTypes.AUTOMATIC_STOPCOCK));
        // AUTOMATIC_STOPCOCK counts as contents only when it holds exactly Boolean.TRUE. A false
        // or absent value does not count.
        if (hasContents) {
            stack.method_57379(class_9334.field_50071, 1);
        } else {
            restoreDefaultMaxStackSize(stack);
        }
        return stack;
    }

    /**
     * An item-identity check against seven block items and seven plain items. Only these stacks
     * are ever rewritten by normalizeEmptyLabware.
     */
    private static boolean isLabware(class_1799 stack) {
        return stack.method_31574(ModBlocks.BEAKER.method_8389())
                || stack.method_31574(ModBlocks.GRADUATED_CYLINDER.method_8389())
                || stack.method_31574(ModBlocks.ERLENMEYER_FLASK.method_8389())
                || stack.method_31574(ModBlocks.VOLUMETRIC_FLASK.method_8389())
                || stack.method_31574(ModBlocks.EUDIOMETER.method_8389())
                || stack.method_31574(ModBlocks.TEST_TUBE_RACK.method_8389())
                || stack.method_31574(ModBlocks.MORTAR_AND_PESTLE.method_8389())
                || stack.method_31574(ModItems.WEIGH_BOAT)
                || stack.method_31574(ModItems.TEST_TUBE)
                || stack.method_31574(ModItems.CUVETTE)
                || stack.method_31574(ModItems.BURETTE)
                || stack.method_31574(ModItems.EUDIOMETER)
                || stack.method_31574(ModItems.PIPETTE)
                || stack.method_31574(ModItems.REAGENT_BOTTLE);
    }

    /**
     * Sets the given component and pins field_50071 to 1 on the same stack, then returns that
     * stack.
     */
    public static <T> class_1799 makeUnstackable(class_9331<T> typeToAdd, T value, class_1799 stack) {
        stack.method_57379(typeToAdd, value);
        stack.method_57379(class_9334.field_50071, 1);
        return stack;
    }

    /**
     * Runs normalizeEmptyLabware last. A labware stack that still holds other contents therefore
     * ends up with field_50071 at 1 again.
     */
    public static class_1799 makeStackable(class_9331<?> typeToRemove, class_1799 stack) {
        stack.method_57381(typeToRemove);
        restoreDefaultMaxStackSize(stack);
        return normalizeEmptyLabware(stack);
    }

    public static class_1799 restoreDefaultMaxStackSize(class_1799 stack) {
        // Looks up field_50071 in method_58658(). If it is absent there, the per-stack override is
        // removed. Otherwise that default value is written back.
        Integer defaultMax = stack.method_58658().method_57829(class_9334.field_50071);
        if (defaultMax == null) {
            stack.method_57381(class_9334.field_50071);
        } else {
            stack.method_57379(class_9334.field_50071, defaultMax);
        }
        return stack;
    }

    public static float getMaxDiseaseStat(class_1928 gameRules) {
        // Converts the integer game rule from hundredths, so a rule value of 150 yields 1.5f.
        return gameRules.method_8356(ModGameRules.MAX_DISEASE_STAT) * 0.01f;
    }

    public static float getMaxDiseaseStat(class_1937 world) {
        return getMaxDiseaseStat(world.method_8450());
    }

    private ModUtil() {}

}

/*
 * Implements a Bunsen burner block that lights, goes out, is picked up, swaps itself for a ring
 * stand, or tests a held vessel for hydrogen, depending on what the player holds. Each interaction
 * first finds the BunsenBurnerBlockEntity at the position and does nothing further if it is
 * absent. State changes run only on the server and are followed by sync() on the affected entity;
 * the client only returns the matching result. Lighting or putting out the flame first re-anchors
 * any ring stand next to the burner. Vessel contents are changed by removeVolume building a new
 * contents list and updateVessel writing it back onto the stack.
 */
package com.selvora.immersivescience.common.block;

import com.mojang.serialization.MapCodec;
import com.selvora.immersivescience.common.block.entity.BunsenBurnerBlockEntity;
import com.selvora.immersivescience.common.block.entity.TitrationStandBlockEntity;
import com.selvora.immersivescience.common.cca.MoleculeKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.species.ElementalSpecies;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.util.AbstractBlockExtensions;
import com.selvora.immersivescience.common.util.LaboratoryVisualOutlineShapes;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModBlockEntities;
import com.selvora.immersivescience.core.ModBlocks;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModSounds;

import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_2464;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2754;
import net.minecraft.class_2758;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_9062;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

/**
 * Also provides the client outline shape and HUD tooltip through AbstractBlockExtensions.
 */
public final class BunsenBurnerBlock extends class_2237 implements AbstractBlockExtensions {
    /**
     * Returned by method_53969 and builds each instance through the settings constructor.
     */
    public static final MapCodec<BunsenBurnerBlock> CODEC = method_54094(BunsenBurnerBlock::new);

    public static final class_2746 LIT = class_2746.method_11825("lit");
    public static final class_2754<class_2350> FACING = class_2741.field_12481;
    /**
     * Flame power ranges from 1 to 4 and starts at 2; the HUD tooltip shows it out of 4 along with
     * the maximum temperature the block entity gives for it.
     */
    public static final class_2758 FLAME_POWER = class_2758.method_11867("flame_power", 1, 4);

    /**
     * A single fixed box, used whatever the state or facing.
     */
    private static final class_265 SHAPE = class_2248.method_9541(3, 0, 3, 13, 11, 13);

    public BunsenBurnerBlock(class_4970.class_2251 settings) {
        super(settings);
        // A new burner is unlit, faces field_11043 and has power 2.
        method_9590(field_10647.method_11664().method_11657(LIT, false).method_11657(FACING, class_2350.field_11043).method_11657(FLAME_POWER, 2));
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // Only FACING is changed, set opposite to the context's method_8042 direction, so a placed
        // burner keeps the unlit, power 2 defaults.
        return method_9564().method_11657(FACING, ctx.method_8042().method_10153());
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new BunsenBurnerBlockEntity(pos, state);
    }

    @Override
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        if (!(world.method_8321(pos) instanceof BunsenBurnerBlockEntity burner)) return class_9062.field_47731;

        // A ring stand in hand takes priority over lighting or hydrogen testing, even when the
        // burner is lit.
        if (stack.method_31574(ModBlocks.RING_STAND.method_8389())) return installStandAroundBurner(stack, world, pos, player, burner);

        if (stack.method_31574(class_1802.field_8884)) {
            // An already lit burner returns field_47733 and the igniting item is not used up.
            if (state.method_11654(LIT)) return class_9062.field_47733;
            if (!world.method_8608()) {
                // Stands are re-anchored before LIT changes, the same order the extinguish path
                // uses.
                reanchorAttachedStand(world, pos);
                world.method_8501(pos, state.method_11657(LIT, true));
                if (world instanceof class_3218 serverWorld) {
                    // Costs one point of durability, only in a server world; the player is passed
                    // only when it is a server player.
                    stack.method_7956(1, serverWorld, player instanceof class_3222 serverPlayer ? serverPlayer : null, item -> {});
                }
                burner.sync();
                world.method_8396(null, pos, ModSounds.BLOCK_BUNSEN_BURNER_IGNITE, class_3419.field_15245, 0.38f, 1.0f);
            }
            return class_9062.field_47728;
        }

        // Reads the stack in the opposite hand, so the vessel and splint can each be in either
        // hand.
        class_1799 other = player.method_5998(hand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808);
        // Whichever stack carries SOLUTION is the vessel, else the other hand's; for example a
        // splint in the main hand and a flask in the off hand give splint = stack and gasVessel =
        // other.
        class_1799 gasVessel = stack.method_57826(ModDataComponentTypes.SOLUTION) ? stack : other;
        class_1799 splint = stack.method_31574(class_1802.field_8600) ? stack : other;
        // The test needs a lit burner and a splint; on the client identifyHydrogen returns true
        // without changing the vessel, so both sides return the same result.
        if (state.method_11654(LIT) && splint.method_31574(class_1802.field_8600) && identifyHydrogen(gasVessel, world, pos, player)) {
            return class_9062.field_47728;
        }
        return class_9062.field_47731;
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        // Runs when the block is used with no item: a lit burner is put out, an unlit one is
        // picked up.
        if (!(world.method_8321(pos) instanceof BunsenBurnerBlockEntity burner)) return class_1269.field_5811;

        if (state.method_11654(LIT)) {
            if (!world.method_8608()) {
                reanchorAttachedStand(world, pos);
                world.method_8501(pos, state.method_11657(LIT, false));
                // Resets the burner's lit-tick count, so relighting starts again from zero.
                burner.setLitTicks(0);
                burner.sync();
                world.method_8396(null, pos, ModSounds.BLOCK_BUNSEN_BURNER_EXTINGUISH, class_3419.field_15245, 0.3f, 1.0f);
            }
            return class_1269.field_5812;
        }
        if (!world.method_8608()) {
            // The block entity's data is written into the new stack with the world's registry
            // access before the block is removed, so the burner keeps its data as an item.
            class_1799 burnerStack = new class_1799(this.method_8389());
            burner.method_38240(burnerStack, world.method_30349());
            ModUtil.give(player, burnerStack);
            world.method_8650(pos, false);
        }
        return class_1269.field_5812;
    }

    /**
     * Checks all six neighbours but acts only on a TitrationStandBlockEntity whose block is
     * RING_STAND.
     */
    private static void reanchorAttachedStand(class_1937 world, class_2338 burnerPos) {
        for (class_2350 direction : class_2350.values()) {
            class_2338 candidatePos = burnerPos.method_10093(direction);
            if (!(world.method_8321(candidatePos) instanceof TitrationStandBlockEntity stand)) continue;
            var standState = stand.method_11010();
            if (!standState.method_27852(ModBlocks.RING_STAND)) {
                continue;
            }
            // A stand counts when its method_10074 offset is the burner, or when one step along
            // its own FACING lands on the burner.
            boolean directlyBelow = candidatePos.method_10074().equals(burnerPos);
            boolean inFront = candidatePos.method_10093(standState.method_11654(TitrationStandBlock.FACING)).equals(burnerPos);
            if (directlyBelow || inFront) {
                stand.reanchorHeatedVessels();
                stand.sync();
            }
        }
    }

    // The ring stand takes the burner's place and carries over its flame state as an integrated burner.
    private static class_9062 installStandAroundBurner(class_1799 stack, class_1937 world, class_2338 burnerPos, class_1657 player, BunsenBurnerBlockEntity burner) {
        // The stand faces opposite to the player's method_5735 direction and goes at the burner's
        // own position.
        class_2350 towardBurner = player.method_5735().method_10153();
        class_2338 standPos = burnerPos;
        class_2680 standState = ModBlocks.RING_STAND.method_9564().method_11657(TitrationStandBlock.FACING, towardBurner);
        // The client returns success without placing anything.
        if (world.method_8608()) return class_9062.field_47728;

        // Flame state, ramp ticks and power are read before the burner is replaced, because
        // placing the stand at the same position removes the burner entity.
        boolean lit = burner.method_11010().method_11654(LIT);
        int rampTicks = burner.getLitTicks();
        int power = burner.getPowerLevel();
        // If the stand cannot be placed, this returns field_47733 and the item is not consumed.
        if (!world.method_8652(standPos, standState, 3)) return class_9062.field_47733;

        // Any block entity data stored on the stand item is applied to the new stand entity before
        // the burner state is installed on it.
        class_9279 blockEntityData = stack.method_57824(class_9334.field_49611);
        if (blockEntityData != null && world.method_8321(standPos) != null) {
            blockEntityData.method_57449(world.method_8321(standPos), world.method_30349());
        }
        if (world.method_8321(standPos) instanceof TitrationStandBlockEntity stand) {
            stand.installIntegratedBurner(lit, rampTicks, power);
        }
        // One stand item is used, passing the player.
        stack.method_57008(1, player);
        // Plays the placement sound taken from the stand state's sound group.
        world.method_8396(null, standPos, standState.method_26231().method_10598(), class_3419.field_15245, 1.0f, 0.9f);
        return class_9062.field_47728;
    }

    private static boolean identifyHydrogen(class_1799 vessel, class_1937 world, class_2338 pos, class_1657 player) {
        // Returns false for a stack without SOLUTION, so a splint paired with a non-vessel does
        // nothing.
        SolutionComponent solution = vessel.method_57824(ModDataComponentTypes.SOLUTION);
        if (solution == null) return false;
        var storage = MoleculeStorageComponent.get(world);
        UUID hydrogenUuid = null;
        // Contents are scanned in order; entries that are not molecules, have unknown UUIDs or
        // have non-elemental species are skipped, and the first match is used.
        for (SolutionComponent.Contents content : solution.getContents()) {
            if (!(content instanceof SolutionComponent.MoleculeContents moleculeContents)) {
                continue;
            }
            Molecule molecule = storage.get(moleculeContents.uuid());
            if (molecule == null || !(molecule.getSpecies() instanceof ElementalSpecies elemental)) continue;
            // Diatomic element in slot 1
            if (elemental.slotId() == 1 && elemental.molecularity() == 2) {
                hydrogenUuid = moleculeContents.uuid();
                break;
            }
        }
        if (hydrogenUuid == null) return false;
        // The client stops here with true and leaves the vessel, knowledge and effects to the
        // server.
        if (world.method_8608()) return true;

        // Burns off up to 10 units of that molecule: entries of 6 and 8 lose 6 and then 4, leaving
        // one entry of 4.
        java.util.List<SolutionComponent.Contents> remaining = removeVolume(solution, hydrogenUuid, null, 10);
        updateVessel(vessel, solution, remaining, world.method_8510());
        // The player gains rough knowledge of the molecule, not full identification.
        MoleculeKnowledgeComponent.get(player).learnRough(hydrogenUuid);
        world.method_8396(null, pos, ModSounds.BLOCK_BUNSEN_BURNER_HYDROGEN_POP, class_3419.field_15245, 0.34f, 1.0f);
        if (world instanceof class_3218 serverWorld) {
            // One particle of the first type at the block centre, 0.75 up, then five of the second
            // type spread around the same point.
            serverWorld.method_14199(class_2398.field_17909, pos.method_10263() + 0.5, pos.method_10264() + 0.75, pos.method_10260() + 0.5, 1, 0.0, 0.0, 0.0, 0.0);
            serverWorld.method_14199(class_2398.field_11251, pos.method_10263() + 0.5, pos.method_10264() + 0.75, pos.method_10260() + 0.5, 5, 0.12, 0.08, 0.12, 0.01);
        }
        player.method_7353(class_2561.method_43471("message.immersive-science.bunsen.hydrogen_pop"), true);
        return true;
    }

    /**
     * Moves ethanol from a vessel into the burner as liquid fuel at 32 fuel ticks per unit, with
     * at most 50 units per call.
     */
    private static boolean fuelWithEthanol(class_1799 vessel, BunsenBurnerBlockEntity entity, class_1657 player) {
        SolutionComponent solution = vessel.method_57824(ModDataComponentTypes.SOLUTION);
        // Needs SOLUTION holding at least 1 unit of ethanol; the client then returns true without
        // changes.
        if (solution == null || !solution.contains(SolutionComponent.Substance.ETHANOL, 1)) return false;
        if (player.method_5770().method_8608()) return true;

        int available = solution.getContents().stream()
                .filter(content -> content.has(SolutionComponent.Substance.ETHANOL))
                .mapToInt(SolutionComponent.Contents::volume)
                .sum();
        // Takes the total ethanol across all entries: 30 available gives 30 consumed and 960
        // ticks, while 80 available is capped at 50, giving 1600 ticks.
        int consumed = Math.min(50, available);
        java.util.List<SolutionComponent.Contents> remaining = removeVolume(solution, null, SolutionComponent.Substance.ETHANOL, consumed);
        updateVessel(vessel, solution, remaining, player.method_5770().method_8510());
        entity.addLiquidFuelTicks(consumed * 32);
        player.method_7353(class_2561.method_43469("message.immersive-science.bunsen.ethanol_fuel", consumed), true);
        return true;
    }

    /**
     * A non-null UUID selects matching entries by molecule; otherwise entries are matched by
     * substance.
     */
    private static java.util.List<SolutionComponent.Contents> removeVolume(SolutionComponent solution, @Nullable UUID moleculeUuid, @Nullable SolutionComponent.Substance substance, int amount) {
        java.util.List<SolutionComponent.Contents> remaining = new java.util.ArrayList<>();
        int toConsume = amount;
        for (SolutionComponent.Contents content : solution.getContents()) {
            boolean matches = moleculeUuid != null ? content.has(moleculeUuid) : content.has(substance);
            // Non-matching entries, and all entries once the amount is used up, are kept unchanged
            // and in their original order.
            if (!matches || toConsume <= 0) {
                remaining.add(content);
                continue;
            }
            int consumed = Math.min(toConsume, content.volume());
            toConsume -= consumed;
            // An entry drained exactly to zero is dropped; a partly drained one is replaced by a
            // copy with the smaller volume. If matching volume is less than the amount, every
            // matching entry is removed.
            if (content.volume() > consumed) remaining.add(content.withVolume(content.volume() - consumed));
        }
        // Returns an unmodifiable copy; an amount of 0 keeps every entry.
        return java.util.List.copyOf(remaining);
    }

    private static void updateVessel(class_1799 vessel, SolutionComponent original, java.util.List<SolutionComponent.Contents> remaining, long worldTime) {
        // With nothing left, the solution is taken off and the vessel becomes stackable again.
        if (remaining.isEmpty()) {
            ModUtil.makeStackable(ModDataComponentTypes.SOLUTION, vessel);
        } else {
            // Rebuilds the solution with the temperature evaluated at worldTime and worldTime as
            // its new timestamp, carrying over chromatography, measurement flags, physical state
            // and process markers.
            ModUtil.makeUnstackable(ModDataComponentTypes.SOLUTION, new SolutionComponent(
                    remaining,
                    original.getTemperatureCelsiusAt(worldTime),
                    original.isChromatographyResolved(),
                    original.getMeasurementFlags(),
                    worldTime,
                    original.getPhysicalState(),
                    original.getProcessMarkers()), vessel);
        }
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
        // Ticking is attached only when the entity type is BUNSEN_BURNER.
        return method_31618(type, ModBlockEntities.BUNSEN_BURNER, (tickWorld, tickPos, tickState, tickEntity) ->
                BunsenBurnerBlockEntity.tick(tickWorld, tickPos, tickState, tickEntity));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Registers the three properties the constructor defaults, placement and tooltip read;
        // removing one breaks those lookups.
        builder.method_11667(LIT, FACING, FLAME_POWER);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // The collision and selection shape ignores FACING, though the client outline shape
        // depends on it.
        return SHAPE;
    }

    @Override
    @Nullable
    public class_265 immersivescience$getClientOutlineShape(class_2680 state, class_1922 world, class_3965 hitResult, class_3726 context) {
        // Only the facing decides the outline shape.
        return LaboratoryVisualOutlineShapes.bunsen(state.method_11654(FACING));
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    @Override
    public java.util.List<class_2561> immersivescience$getHudTooltip(class_1657 player, class_2680 state, class_3965 hit) {
        // For example, power 2 produces "Power: 2/4 (" followed by the block entity's maximum
        // temperature for power 2 and "°C)".
        int power = state.method_11654(FLAME_POWER);
        return java.util.List.of(
                class_2561.method_43470(state.method_11654(LIT) ? "Bunsen burner: Lit" : "Bunsen burner: Unlit"),
                class_2561.method_43470("Power: " + power + "/4 (" + BunsenBurnerBlockEntity.maxTemperatureForPower(power) + "\u00b0C)"),
                class_2561.method_43470("Alt-scroll: adjust power; empty-hand click: extinguish"));
    }
}

/*
 * Moves liquid samples with a pipette item whose SOLUTION data component holds its contents. When
 * clicked onto an inventory slot, a filled pipette either spots fresh chromatography paper with
 * one unit or fills an eligible vessel by the player's chosen increment. An empty pipette can only
 * draw from a cuvette. Each server-side transfer builds a SolutionComponent.Transfer and writes
 * its from side back to the source and its to side to the destination. It then brings
 * prepared-reagent and reagent-bottle metadata into line and plays a sound. A filled pipette can
 * also be drunk or used on a mob, which applies the solution's consume effect and leaves an
 * emptied pipette.
 */
package com.selvora.immersivescience.common.item;

import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.cca.TransferIncrementPreferenceComponent;
import com.selvora.immersivescience.common.chemistry.reagent.PreparedReagentMetadata;
import com.selvora.immersivescience.common.chemistry.reagent.ReagentBottleMetadata;
import com.selvora.immersivescience.common.chemistry.vessel.EudiometerTransferPolicy;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.ChromatogramComponent;
import com.selvora.immersivescience.common.component.ChromatographySampleComponent;
import com.selvora.immersivescience.common.component.ColumnStateComponent;
import com.selvora.immersivescience.common.component.CuvetteSampleComponent;
import com.selvora.immersivescience.common.component.PipetteSampleComponent;
import com.selvora.immersivescience.common.component.PreparedReagentComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.item.consume.SolutionConsumeEffect;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.ModSounds;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_5536;
import net.minecraft.class_9334;

public class PipetteItem extends class_1792 {
    public PipetteItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /**
     * Starts the use animation only when the pipette carries a solution. An empty pipette fails
     * the use, so it cannot be drunk.
     */
    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (stack.method_57824(ModDataComponentTypes.SOLUTION) != null) {
            user.method_6019(hand);
            return class_1271.method_22428(stack);
        }
        return class_1271.method_22430(stack);
    }

    /**
     * The use lasts a fixed 32 ticks before method_7861 runs.
     */
    public int method_7881(class_1799 stack, class_1309 user) {
        return 32;
    }

    @Override
    public class_1839 method_7853(class_1799 stack) {
        return class_1839.field_8946;
    }

    @Override
    public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) {
        // The consume effect runs on both sides, but only the server changes the stack's solution
        // data.
        SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
        if (solution != null) {
            new SolutionConsumeEffect(solution).onConsume(world, stack, user);
            if(!world.method_8608()) {
                // The stack goes through ModUtil.makeStackable with the SOLUTION type, the same
                // call the transfer methods use when a source is left with nothing
                // (transfer.from() == null).
                ModUtil.makeStackable(ModDataComponentTypes.SOLUTION, stack);
            }
        }
        return stack;
    }

    /**
     * Dispatch order matters. An empty pipette, or one below 1 mB, may only draw from a cuvette. A
     * filled one prefers unspotted chromatography paper, then any stack with a VesselProfile that
     * allows pipette filling and is not a packed column. Any other target returns false, so the
     * click is handled normally.
     */
    @Override
    public boolean method_31565(
            class_1799 stack,
            class_1735 slot,
            class_5536 clickType,
            class_1657 player
    ) {
        class_1799 target = slot.method_7677();
        SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
        if (solution == null || solution.getVolume() < 1) {
            if (target.method_31574(ModItems.CUVETTE)) {
                return drawFromCuvette(stack, slot, target, player);
            }
            return false;
        }
        // Paper that already carries a chromatogram or a sample is skipped, so one sheet is never
        // spotted twice. It then falls through to the vessel checks, which it fails unless it has
        // a VesselProfile.
        if (target.method_31574(ModItems.CHROMATOGRAPHY_PAPER)
                && !target.method_57826(ModDataComponentTypes.CHROMATOGRAM)
                && !target.method_57826(ModDataComponentTypes.CHROMATOGRAPHY_SAMPLE)) {
            return spotChromatographyPaper(stack, slot, target, solution, player);
        }
        VesselProfile targetProfile = VesselProfile.from(target).orElse(null);
        if (targetProfile == null) return false;
        if (!EudiometerTransferPolicy.allowsPipetteDestination(targetProfile)) return false;
        ColumnStateComponent column = target.method_57824(ModDataComponentTypes.COLUMN_STATE);
        if (column != null && column.packed()) return false;
        return fillVessel(stack, slot, target, targetProfile, solution, player);
    }

    private boolean spotChromatographyPaper(
            class_1799 stack,
            class_1735 slot,
            class_1799 paper,
            SolutionComponent solution,
            class_1657 player
    ) {
        if (player.method_5770().method_8608()) return true;
        // The chromatogram is computed from the pipette's stored PIPETTE_SAMPLE when it has one,
        // and from the live solution otherwise. The volume that moves always comes from the live
        // solution.
        SolutionComponent analyticalSample = Optional.ofNullable(
                stack.method_57824(ModDataComponentTypes.PIPETTE_SAMPLE)
        ).map(PipetteSampleComponent::sample).orElse(solution);
        // With no destination solution the cap is 1. fillVessel passes the same argument as
        // existing volume plus amount, so here the paper receives at most one unit.
        SolutionComponent.Transfer transfer = new SolutionComponent.Transfer(solution, null).compute(1);
        if (transfer.to() == null) return false;

        class_1799 spotted = paper.method_46651(1);
        List<Integer> retentions = ChromatogramComponent.retentionsFor(
                analyticalSample,
                MoleculeStorageComponent.get(player.method_5770())
        );
        spotted.method_57379(
                ModDataComponentTypes.CHROMATOGRAPHY_SAMPLE,
                new ChromatographySampleComponent(analyticalSample, retentions)
        );
        spotted.method_57379(class_9334.field_50071, 1);
        // A lone sheet is replaced in place. With a stack of sheets, one spotted sheet goes to an
        // empty inventory slot, and that slot is looked up before anything is decremented. With no
        // free slot, nothing changes and false is returned.
        if (paper.method_7947() == 1) {
            slot.method_53512(spotted);
        } else {
            int emptySlot = player.method_31548().method_7376();
            if (emptySlot < 0) return false;
            paper.method_7934(1);
            player.method_31548().method_5447(emptySlot, spotted);
            slot.method_7668();
        }
        // A null from side means the pipette was emptied, so it is reset the same way finishUsing
        // resets it. Otherwise the remainder is stored.
        if (transfer.from() == null) ModUtil.makeStackable(ModDataComponentTypes.SOLUTION, stack);
        else {
            stack.method_57379(ModDataComponentTypes.SOLUTION, transfer.from());
        }
        // Receives both the pre-transfer solution and the remainder so prepared-reagent data can
        // follow what left the pipette.
        PreparedReagentMetadata.afterOutgoingMutation(stack, solution, transfer.from());
        player.method_5783(ModSounds.ITEM_PIPETTE_DISPENSE, 0.42F, 1.0F);
        return true;
    }

    /**
     * The policy is checked again here, so the method keeps the rule even if called directly. A
     * target already at or above capacity, or a gas aimed at a cuvette, is refused on both sides
     * before the client returns true.
     */
    private boolean fillVessel(
            class_1799 stack,
            class_1735 slot,
            class_1799 target,
            VesselProfile profile,
            SolutionComponent solution,
            class_1657 player
    ) {
        if (!EudiometerTransferPolicy.allowsPipetteDestination(profile)) return false;
        SolutionComponent targetSolution = target.method_57824(ModDataComponentTypes.SOLUTION);
        int capacity = profile.capacityMb();
        int existing = targetSolution == null ? 0 : targetSolution.getVolume();
        if (existing >= capacity) return false;
        boolean cuvette = profile == VesselProfile.CUVETTE;
        if (cuvette && solution.isGas()) return false;

        if (player.method_5770().method_8608()) return true;
        // A cuvette is filled from a capture of the whole pipette solution, split into a physical
        // sample and a remainder. A null capture refuses the fill.
        CuvetteSampleComponent.Capture cuvetteCapture = cuvette
                ? CuvetteSampleComponent.capture(solution)
                : null;
        if (cuvette && cuvetteCapture == null) return false;
        PipetteSampleComponent pipetteSnapshot = stack.method_57824(ModDataComponentTypes.PIPETTE_SAMPLE);
        SolutionComponent.Transfer transfer;
        if (cuvetteCapture != null) {
            transfer = new SolutionComponent.Transfer(
                    cuvetteCapture.remainder(),
                    cuvetteCapture.physicalSample()
            );
        } else {
            // The player's increment preference is raised to at least the number of content
            // entries. The target total is then capped at capacity. Example: preference 5 with 2
            // entries gives 5. With existing 3 and capacity 6 the cap becomes min(8, 6) = 6.
            int amount = TransferIncrementPreferenceComponent.get(player).getPipetteAmountMb();
            amount = Math.max(amount, solution.getContents().size());
            int maxVolume = Math.min(existing + amount, capacity);
            transfer = new SolutionComponent.Transfer(solution, targetSolution).compute(maxVolume);
        }
        if (transfer.to() == null) return false;
        // Both prepared-reagent snapshots are taken from the unmodified stacks, because
        // applyTransfer below compares them with the old and new solutions.
        PreparedReagentComponent sourcePrepared = PreparedReagentMetadata.snapshot(stack, solution).orElse(null);
        PreparedReagentComponent targetPrepared = PreparedReagentMetadata.snapshot(target, targetSolution)
                .orElse(null);
        // Only an empty target in a stack of several is split. One copy is filled, and a filled or
        // single target is written in place.
        class_1799 filledTarget = targetSolution == null && target.method_7947() > 1
                ? target.method_46651(1)
                : target;
        ModUtil.makeUnstackable(ModDataComponentTypes.SOLUTION, transfer.to(), filledTarget);
        if (cuvetteCapture != null) {
            // The pipette's stored sample snapshot takes precedence over the capture's own
            // snapshot as the cuvette's recorded sample.
            filledTarget.method_57379(
                    ModDataComponentTypes.CUVETTE_SAMPLE,
                    pipetteSnapshot == null
                            ? cuvetteCapture.snapshot()
                            : new CuvetteSampleComponent(pipetteSnapshot.sample())
            );
        }
        ReagentBottleMetadata.afterSolutionMutation(
                filledTarget,
                targetSolution,
                transfer.to(),
                ReagentBottleMetadata.MutationDirection.INCOMING
        );
        if (transfer.from() == null) ModUtil.makeStackable(ModDataComponentTypes.SOLUTION, stack);
        else {
            stack.method_57379(ModDataComponentTypes.SOLUTION, transfer.from());
        }
        PreparedReagentMetadata.applyTransfer(
                stack,
                filledTarget,
                sourcePrepared,
                targetPrepared,
                solution,
                targetSolution,
                transfer.from(),
                transfer.to()
        );
        ReagentBottleItem.syncVerifiedStockRecord(player, stack);
        ReagentBottleItem.syncVerifiedStockRecord(player, filledTarget);
        // A split copy leaves the original stack one short, goes to the player through
        // ModUtil.give, and the slot is marked changed.
        if (filledTarget != target) {
            target.method_57008(1, player);
            ModUtil.give(player, filledTarget);
            slot.method_7668();
        }
        player.method_5783(ModSounds.ITEM_PIPETTE_DISPENSE, 0.42F, 1.0F);
        return true;
    }

    /**
     * Draws from the cuvette in the slot into this pipette, using the same increment rule as
     * fillVessel with no destination solution.
     */
    private boolean drawFromCuvette(class_1799 stack, class_1735 slot, class_1799 cuvette, class_1657 player) {
        CuvetteSampleComponent snapshot = cuvette.method_57824(ModDataComponentTypes.CUVETTE_SAMPLE);
        // A mixed cuvette refuses the draw but still returns true, so the click is consumed on
        // both sides and the server shows the rejection message.
        if (snapshot != null && snapshot.isMixed()) {
            if (!player.method_5770().method_8608()) {
                player.method_7353(class_2561.method_43471("message.immersive-science.cuvette.mixed_draw_rejected"), true);
            }
            return true;
        }
        SolutionComponent source = cuvette.method_57824(ModDataComponentTypes.SOLUTION);
        // Missing, empty or gaseous cuvette contents return false before the client check, so the
        // click falls through on both sides.
        if (source == null || source.getVolume() <= 0 || source.isGas()) return false;

        if (player.method_5770().method_8608()) return true;
        int amount = TransferIncrementPreferenceComponent.get(player).getPipetteAmountMb();
        amount = Math.max(amount, source.getContents().size());
        SolutionComponent.Transfer transfer = new SolutionComponent.Transfer(source, null).compute(amount);
        if (transfer.to() == null) return false;
        PreparedReagentComponent sourcePrepared = PreparedReagentMetadata.snapshot(cuvette, source)
                .orElse(null);
        // The pipette is treated as holding nothing, matching the null destination passed to the
        // Transfer above.
        PreparedReagentComponent pipettePrepared = PreparedReagentMetadata.snapshot(stack, null)
                .orElse(null);
        // From a stack of several pipettes, one is split off to receive the draw.
        class_1799 drawn = stack.method_7947() > 1 ? stack.method_46651(1) : stack;
        ModUtil.makeUnstackable(ModDataComponentTypes.SOLUTION, transfer.to(), drawn);
        if (transfer.from() == null) ModUtil.makeStackable(ModDataComponentTypes.SOLUTION, cuvette);
        else cuvette.method_57379(ModDataComponentTypes.SOLUTION, transfer.from());
        PreparedReagentMetadata.applyTransfer(
                cuvette,
                drawn,
                sourcePrepared,
                pipettePrepared,
                source,
                null,
                transfer.from(),
                transfer.to()
        );
        ReagentBottleItem.syncVerifiedStockRecord(player, cuvette);
        ReagentBottleItem.syncVerifiedStockRecord(player, drawn);
        if (drawn != stack) {
            stack.method_7934(1);
            ModUtil.give(player, drawn);
        }
        // Unlike fillVessel, the slot is marked changed on every successful draw, because the
        // cuvette in it was always modified.
        slot.method_7668();
        player.method_5783(ModSounds.ITEM_PIPETTE_DRAW, 0.42F, 1.0F);
        return true;
    }

    /**
     * Only mob entities take the dose. For them the consume effect runs and the player receives
     * one emptied copy of the pipette, while the held stack loses one. Other entities, and a
     * pipette without a solution, fall back to the default behaviour.
     */
    @Override
    public class_1269 method_7847(class_1799 stack, class_1657 user, class_1309 entity, class_1268 hand) {
        SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
        if (solution == null) return super.method_7847(stack, user, entity, hand);
        if (entity instanceof class_1308 mobEntity) {
            new SolutionConsumeEffect(solution).onConsume(mobEntity.method_5770(), stack, mobEntity);
            ModUtil.give(user, ModUtil.makeStackable(
                    ModDataComponentTypes.SOLUTION,
                    stack.method_46651(1)
            ));
            stack.method_7934(1);
            user.method_5783(ModSounds.ITEM_PIPETTE_DISPENSE, 0.42F, 1.0F);
            return class_1269.field_5812;
        }
        return super.method_7847(stack, user, entity, hand);
    }
}

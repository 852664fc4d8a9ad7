/*
 * Implemented by blocks that hold a solution, this interface moves liquid between the held item
 * and the container when a player interacts. Every public transfer entry point funnels into
 * transferInternal with a callback that receives the container's new solution and returns whether
 * it was accepted. transferInternal tries its cases in a fixed order: gas and profile guards, a
 * reactive metal dropped into acid, a water bottle turned into a water dose, a burette draining a
 * settled aqueous layer, a portable vessel drawing, a pipette drawing, and finally pouring the
 * held solution. In each case the callback runs before the held stack is changed, so a veto leaves
 * the item untouched; give then writes the resulting solution back onto the held item.
 */
package com.selvora.immersivescience.common.block;

import com.selvora.immersivescience.common.block.entity.TitrationStandBlockEntity;
import com.selvora.immersivescience.common.cca.ChemistryResearchComponent;
import com.selvora.immersivescience.common.cca.MoleculeKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.cca.TransferIncrementPreferenceComponent;
import com.selvora.immersivescience.common.chemistry.batch.PhysicalState;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryDisplayMode;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.chemistry.reaction.BalancedReactionPlan;
import com.selvora.immersivescience.common.chemistry.reaction.BalancedReactionProgress;
import com.selvora.immersivescience.common.chemistry.reaction.MetalAcidReaction;
import com.selvora.immersivescience.common.chemistry.reaction.ReactionResolver;
import com.selvora.immersivescience.common.chemistry.reagent.PreparedReagentMetadata;
import com.selvora.immersivescience.common.chemistry.reagent.ReagentBottleMetadata;
import com.selvora.immersivescience.common.chemistry.safety.ChemicalHazardExposure;
import com.selvora.immersivescience.common.chemistry.separation.PhaseSeparation;
import com.selvora.immersivescience.common.chemistry.vessel.EudiometerTransferPolicy;
import com.selvora.immersivescience.common.chemistry.vessel.TitrationChemistry;
import com.selvora.immersivescience.common.chemistry.vessel.VesselCalibration;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.PipetteSampleComponent;
import com.selvora.immersivescience.common.component.PreparedReagentComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.component.SolutionComponent.MoleculeContents;
import com.selvora.immersivescience.common.component.SolutionComponent.Transfer;
import com.selvora.immersivescience.common.item.LabVesselItem;
import com.selvora.immersivescience.common.item.ReagentBottleItem;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.progression.ChemistryMilestones;
import com.selvora.immersivescience.common.research.ReactionRunContext;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.ModParticleTypes;
import com.selvora.immersivescience.core.ModSounds;
import com.selvora.immersivescience.core.tag.ModItemTags;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1836;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_7417;
import net.minecraft.class_9334;
import net.minecraft.class_9381;

import org.jetbrains.annotations.Nullable;

public interface SolutionContainer {
    /**
     * Builds a one-molecule gas solution of amountMb from the elemental storage entry for slotId
     * and molecularity, and offers it to a titration stand if one sits at sourcePos. A CAPTURED
     * answer also teaches the player the gas; a SAFE_VENTED answer is passed on unchanged. Any
     * other case falls through to VENTED, including a non-positive amount, a missing molecule, or
     * no stand at that position. The metal reaction calls this with slot 1 and molecularity 2.
     */
    private static GasDisposition captureOrVentGas(class_1657 player, class_1937 world, class_2338 sourcePos, int slotId, int molecularity, int amountMb) {
        if (amountMb <= 0) return GasDisposition.VENTED;
        MoleculeStorageComponent storage = MoleculeStorageComponent.get(world);
        UUID gasUuid = storage.getOrCreateElemental(slotId, molecularity);
        Molecule gasMolecule = storage.get(gasUuid);
        if (gasMolecule == null) {
            return GasDisposition.VENTED;
        }
        // Both display-mode labels are stored on the captured contents, so either presentation
        // mode can name the gas later.
        String immersiveName = ChemistryPresentation.names(gasMolecule, gasUuid, ChemistryDisplayMode.IMMERSIVE_SCIENCE, storage.getDiscoveryName(gasUuid), true).compactLabel();
        String realisticName = ChemistryPresentation.names(gasMolecule, gasUuid, ChemistryDisplayMode.REALISTIC, storage.getDiscoveryName(gasUuid), true).compactLabel();
        SolutionComponent captured = new SolutionComponent(List.of(new MoleculeContents(gasUuid, Optional.of(immersiveName), Optional.of(realisticName), gasMolecule.getColor(), amountMb, 0)), 20, false, 0, world.method_8510(), PhysicalState.GAS);
        if (world.method_8321(sourcePos) instanceof TitrationStandBlockEntity stand) {
            TitrationStandBlockEntity.GasRouting routed = stand.routeGas(captured);
            if (routed == TitrationStandBlockEntity.GasRouting.CAPTURED) {
                learnCapturedGas(player, gasUuid);
                return GasDisposition.CAPTURED;
            } else if (routed == TitrationStandBlockEntity.GasRouting.SAFE_VENTED) {
                return GasDisposition.SAFE_VENTED;
            }
        }
        // Particles appear only on a class_3218 world, but VENTED is returned for any world type.
        if (world instanceof class_3218 serverWorld) {
            serverWorld.method_14199(class_2398.field_11204, sourcePos.method_10263() + 0.5, sourcePos.method_10264() + 0.8, sourcePos.method_10260() + 0.5, 10, 0.35, 0.2, 0.35, 0.02);
        }
        return GasDisposition.VENTED;
    }
    /**
     * Upper bound on what one water bottle contributes; waterBottleDose caps each dose at this
     * value.
     */
    public static final int WATER_BOTTLE_VOLUME_MB = 250;
    /**
     * Capacity used by the transfer overload that takes no explicit maximum.
     */
    int getMaxVolume();

    /**
     * Sound used for pours, portable draws and burette drains; pipette draws and dispenses use
     * their own sounds.
     */
    default class_3414 liquidTransferSound() {
        return ModSounds.ITEM_LAB_VESSEL_TRANSFER;
    }

    @Nullable
    SolutionComponent getSolutionAt(class_1937 world, class_2680 state, class_3965 hitResult);

    /**
     * A null solution clears the container at the position the hit result selects.
     */
    void setSolutionAt(class_1937 world, class_2680 state, class_3965 hitResult, @Nullable SolutionComponent solution);

    /**
     * Same as the overload below, with getMaxVolume as the capacity limit.
     */
    @Nullable
    default class_1269 transfer(
            // the held item stack
            class_1799 stack,
            // the contents of the container
            @Nullable SolutionComponent containerSolution,
            // the player performing the transfer
            class_1657 player,
            // the world in which the transfer is taking place
            class_1937 world,
            // the block position where the transfer is taking place
            class_2338 pos,
            // a callback that, if invoked, will set the container solution to this object
            Consumer<@Nullable SolutionComponent> solutionCallback
    ) {
        return transfer(stack, containerSolution, getMaxVolume(), player, world, pos, solutionCallback);
    }

    /**
     * Wraps the Consumer in a callback that always returns true, so the container can never veto.
     * No container stack or destination profile is passed, so only the held item's profile takes
     * part in the vessel rules.
     */
    @Nullable
    default class_1269 transfer(
            // the held item stack
            class_1799 stack,
            // the contents of the container
            @Nullable SolutionComponent containerSolution,
            // the maximum volume of the container
            int maxVolume,
            // the player performing the transfer
            class_1657 player,
            // the world in which the transfer is taking place
            class_1937 world,
            // the block position where the transfer is taking place
            class_2338 pos,
            // a callback that, if invoked, will set the container solution to this object
            Consumer<@Nullable SolutionComponent> solutionCallback
    ) {
        return transferInternal(stack, containerSolution, maxVolume, player, world, pos, solution -> {
            solutionCallback.accept(solution);
            return true;
        }, null, null, false);
    }

    /**
     * The capacity comes from destinationProfile.capacityMb(), and the same profile serves as the
     * container profile for the eudiometer and liquid-transfer rules.
     */
    @Nullable
    default class_1269 transferIntoReactionVessel(
            class_1799 stack,
            @Nullable SolutionComponent containerSolution,
            VesselProfile destinationProfile,
            boolean destinationHeating,
            class_1657 player,
            class_1937 world,
            class_2338 pos,
            Consumer<@Nullable SolutionComponent> solutionCallback
    ) {
        return transferInternal(stack, containerSolution, destinationProfile.capacityMb(), player, world, pos, solution -> {
            solutionCallback.accept(solution);
            return true;
        }, null, destinationProfile, destinationHeating);
    }

    /**
     * The container solution is read from containerStack itself. Passing that stack lets
     * prepared-reagent metadata and verified stock records be updated on it. A profiled vessel
     * that does not support mounted transfer is refused with field_5814 before any other check
     * runs.
     */
    @Nullable
    default class_1269 transferWithVessel(
            class_1799 stack,
            class_1799 containerStack,
            int maxVolume,
            class_1657 player,
            class_1937 world,
            class_2338 pos,
            Consumer<@Nullable SolutionComponent> solutionCallback
    ) {
        VesselProfile containerProfile = VesselProfile.from(containerStack).orElse(null);
        if (containerProfile != null && !supportsMountedVesselTransfer(containerProfile)) {
            return class_1269.field_5814;
        }
        return transferInternal(stack, containerStack.method_57824(ModDataComponentTypes.SOLUTION), maxVolume, player, world, pos, solution -> {
            solutionCallback.accept(solution);
            return true;
        }, containerStack, null, false);
    }

    /**
     * The callback may return false to reject the new container solution, and transferInternal
     * then returns field_5814 before touching the held stack.
     */
    @Nullable
    default class_1269 transferTransactional(
            class_1799 stack,
            @Nullable SolutionComponent containerSolution,
            int maxVolume,
            class_1657 player,
            class_1937 world,
            class_2338 pos,
            Function<@Nullable SolutionComponent, Boolean> solutionCallback
    ) {
        return transferInternal(stack, containerSolution, maxVolume, player, world, pos, solutionCallback, null, null, false);
    }

    /**
     * Returns field_5812 when a transfer or reaction happened and field_5814 when a case applied
     * but was refused. It returns null when no case matched at all, for example an empty item that
     * is not a pipette, a portable vessel, a burette over separated layers, a water bottle or a
     * reacting metal.
     */
    @Nullable
    private class_1269 transferInternal(
            class_1799 stack,
            @Nullable SolutionComponent containerSolution,
            int maxVolume,
            class_1657 player,
            class_1937 world,
            class_2338 pos,
            Function<@Nullable SolutionComponent, Boolean> solutionCallback,
            @Nullable class_1799 containerStack,
            @Nullable VesselProfile destinationProfile,
            boolean destinationHeating
    ) {
        SolutionComponent heldSolution = stack.method_57824(ModDataComponentTypes.SOLUTION);
        VesselProfile heldProfile = VesselProfile.from(stack).orElse(null);
        // A profile read from containerStack takes precedence. The destinationProfile is used only
        // when there is no stack, or when the stack has no profile.
        VesselProfile containerProfile = containerStack == null ? destinationProfile : VesselProfile.from(containerStack).orElse(destinationProfile);
        if (!EudiometerTransferPolicy.allowsGenericContainerTransfer(heldProfile, heldSolution, containerProfile, false)) return class_1269.field_5814;
        // A held vessel without direct container transfer may still pour its contents; this guard
        // stops it only when it is empty and would otherwise draw.
        if (heldProfile != null && !heldProfile.supportsDirectContainerTransfer() && heldSolution == null) return class_1269.field_5814;
        MoleculeStorageComponent storage = MoleculeStorageComponent.get(world);
        // Refreshing runs only when method_8608() is false. The held stack is rewritten only when
        // the refresh returned a different object, which avoids a component write when nothing
        // changed.
        if (!world.method_8608()) {
            if (heldSolution != null) {
                SolutionComponent refreshed = heldSolution.refreshIntrinsicProperties(storage);
                if (refreshed != heldSolution) {
                    heldSolution = refreshed;
                    stack.method_57379(ModDataComponentTypes.SOLUTION, refreshed);
                }
            }
            if (containerSolution != null) {
                // The refreshed container solution stays local; it reaches the block only through
                // the callback in whichever case runs below.
                containerSolution = containerSolution.refreshIntrinsicProperties(storage);
            }
        }
        // Because && binds tighter than ||, a gas on either side is enough to refuse; gases need
        // the eudiometer delivery path instead.
        if (heldSolution != null && heldSolution.isGas() || containerSolution != null && containerSolution.isGas()) {
            sendGasChargeFailure(player, world, "message.immersive-science.eudiometer.delivery_tube_required");
            return class_1269.field_5814;
        }
        // A reactive metal counts only when the held item carries no solution, so a vessel that
        // happens to have the tag is treated as liquid.
        boolean heldReactiveMetal = heldSolution == null && stack.method_31573(ModItemTags.REACTIVE_METALS);
        if (heldReactiveMetal && containerSolution != null && containerSolution.hasIncompleteProcess()) {
            if (!world.method_8608()) {
                player.method_7353(class_2561.method_43471("message.immersive-science.reactive_metal.incomplete_process"), true);
            }
            return class_1269.field_5814;
        }
        // When method_8608() is true, the branch reports field_5812 without changing anything. All
        // changes happen on the other side.
        if (heldReactiveMetal && containerSolution != null && MetalAcidReaction.canReact(containerSolution, storage)) {
            if (world.method_8608()) return class_1269.field_5812;
            // An effectively final copy is needed because containerSolution is reassigned above,
            // and the research lambda below reads it.
            SolutionComponent reactionInputSolution = containerSolution;
            MetalAcidReaction.Result reaction = MetalAcidReaction.react(containerSolution, storage);
            // The callback runs before the metal is consumed or gas is produced, so a veto leaves
            // both the item and the world unchanged.
            if (!solutionCallback.apply(reaction.remainingSolution())) return class_1269.field_5814;
            // Research is recorded only when the reaction reports both an acid and a salt
            // identifier; otherwise the chemistry still happens but nothing is logged.
            reaction.acidUuid().ifPresent(acidUuid -> reaction.ironSaltUuid().ifPresent(saltUuid -> {
                // The salt amount in mB is used as the formula-unit count. The equation is 2 acid
                // + 1 metal -> 1 salt + 1 gas.
                int formulaUnits = reaction.ironSaltProducedMb();
                UUID ironUuid = storage.getOrCreateElemental(26, 1);
                UUID hydrogenUuid = storage.getOrCreateElemental(1, 2);
                BalancedReactionProgress.Equation equation = new BalancedReactionProgress.Equation(
                        MetalAcidReaction.RESEARCH_DEFINITION.id(),
                        new BalancedReactionProgress.Input(acidUuid, 2, BalancedReactionPlan.InputRole.CONSUMED_REACTANT),
                        new BalancedReactionProgress.Input(ironUuid, 1, BalancedReactionPlan.InputRole.CONSUMED_REACTANT),
                        List.of(
                                new BalancedReactionProgress.EquationOutcome(saltUuid, 1, BalancedReactionPlan.OutcomeRole.MAJOR_PRODUCT),
                                new BalancedReactionProgress.EquationOutcome(hydrogenUuid, 1, BalancedReactionPlan.OutcomeRole.COPRODUCT)
                        )
                );
                // One temperature serves as both start and end, since the reaction is applied
                // instantly.
                int temperature = reactionInputSolution.getTemperatureCelsius();
                ReactionRunContext sampled = ReactionRunContext.capture(
                        reactionInputSolution,
                        temperature,
                        temperature,
                        false,
                        "Open solution vessel"
                );
                // Copies the sampled context field by field, forcing the fourth value to false and
                // replacing the final text with the reaction description.
                ReactionRunContext runContext = new ReactionRunContext(
                        sampled.startTemperatureCelsius(),
                        sampled.endTemperatureCelsius(),
                        sampled.phTimesTen(),
                        false,
                        sampled.apparatus(),
                        sampled.medium(),
                        "solid metal + acidic liquid -> dissolved salt + hydrogen gas"
                );
                // The second figure is twice formulaUnits, matching the acid coefficient of 2. For
                // example, 30 mB of salt logs 60, 30, 0, 0, 30.
                ReactionResolver.Result loggedResult = new ReactionResolver.Result(
                        ReactionResolver.Status.SUCCESS, formulaUnits * 2, formulaUnits, 0, 0, formulaUnits, 10000, 10000
                );
                ChemistryResearchComponent.get(player).recordSuccess(
                        MetalAcidReaction.RESEARCH_DEFINITION,
                        acidUuid,
                        ironUuid,
                        saltUuid,
                        loggedResult,
                        1,
                        equation,
                        runContext
                );
            }));
            // Marks the mounted vessel as changed by an uncertified incoming mutation, because the
            // reaction altered its contents outside a measured transfer.
            if (containerStack != null) {
                PreparedReagentMetadata.afterUncertifiedIncomingMutation(containerStack);
            }
            ChemicalHazardExposure.exposeContact(player, containerSolution);
            // One metal item is used up per reaction through method_57008.
            stack.method_57008(1, player);
            GasDisposition gasDisposition = captureOrVentGas(player, world, pos, 1, 2, reaction.hydrogenProducedMb());
            world.method_8396(null, pos, ModSounds.BLOCK_SOLUTION_REACT, class_3419.field_15245, 0.28F, 1.0F);
            // Bubble particles use the remaining solution's colour, and are skipped when nothing
            // remains.
            if (world instanceof class_3218 serverWorld && reaction.remainingSolution() != null) {
                serverWorld.method_14199(class_9381.method_58256(ModParticleTypes.BEAKER_BUBBLE, reaction.remainingSolution().getColor()), pos.method_10263() + 0.5, pos.method_10264() + 0.6, pos.method_10260() + 0.5, 8, 0.08, 0.1, 0.08, 0.02);
            }
            // The switch covers all three dispositions, so every outcome gets a matching
            // action-bar message.
            player.method_7353(class_2561.method_43471(switch (gasDisposition) {
                case CAPTURED -> "message.immersive-science.reactive_metal.captured";
                case SAFE_VENTED -> "message.immersive-science.reactive_metal.safe_vented";
                case VENTED -> "message.immersive-science.reactive_metal.vented";
            }), true);
            return class_1269.field_5812;
        }
        // A plain water bottle becomes a water solution of at most 250 mB, limited by free space.
        // For example, with 1000 capacity and 900 held, the dose is 100; with no room left, the
        // action fails.
        boolean isWaterBottle = isWaterBottle(stack);
        if (heldSolution == null && isWaterBottle) {
            int containerVolume = containerSolution == null ? 0 : containerSolution.getVolume();
            int remainingCapacity = maxVolume - containerVolume;
            int waterDose = waterBottleDose(remainingCapacity);
            if (waterDose <= 0) return class_1269.field_5814;
            heldSolution = new SolutionComponent(List.of(
                    new SolutionComponent.SubstanceContents(SolutionComponent.Substance.WATER, waterDose)
            ));
        }
        // The direction decides the roles. When pouring, the held item is the source and may be a
        // pipette. When drawing, the container is the source and the held item is the destination,
        // with sourceIsPipette false.
        if (heldSolution != null) {
            if (!allowsDirectLiquidTransfer(heldProfile, stack.method_31573(ModItemTags.PIPETTES), containerProfile)) return class_1269.field_5814;
        } else if (containerSolution != null && !allowsDirectLiquidTransfer(containerProfile, false, heldProfile)) return class_1269.field_5814;
        VesselProfile vesselProfile = heldProfile;
        // Liquids and solids are never mixed; any difference in physical state is refused with a
        // message.
        if (heldSolution != null && containerSolution != null && heldSolution.getPhysicalState() != containerSolution.getPhysicalState()) {
            sendGasChargeFailure(player, world, "message.immersive-science.solution.phase_mismatch");
            return class_1269.field_5814;
        }
        // An empty burette over a mixture that separates into layers drains only the aqueous
        // layer, up to the burette's capacity. The rest of that layer is recombined with the
        // organic layer, capped at maxVolume. For example, 80 mB aqueous into a 50 mB burette
        // leaves 30 mB with the organic layer. A null partition falls through to the ordinary draw
        // cases.
        if (stack.method_31574(ModItems.BURETTE) && heldSolution == null && containerSolution != null) {
            PhaseSeparation.Result phases = PhaseSeparation.partition(containerSolution, MoleculeStorageComponent.get(world));
            if (phases != null) {
                Transfer bottomDrain = new Transfer(phases.aqueous(), null).compute(VesselProfile.BURETTE.capacityMb());
                SolutionComponent recombined = phases.organic();
                if (bottomDrain.from() != null) recombined = new Transfer(bottomDrain.from(), recombined).compute(maxVolume).to();
                if (!solutionCallback.apply(recombined)) return class_1269.field_5814;
                // give() splits one burette off a stack, so metadata goes on the returned stack.
                class_1799 drainStack = give(stack, null, bottomDrain.to(), player, ReagentBottleMetadata.MutationDirection.INCOMING);
                PreparedReagentMetadata.afterUncertifiedIncomingMutation(drainStack);
                if (containerStack != null) {
                    PreparedReagentMetadata.afterUncertifiedIncomingMutation(containerStack);
                }
                // The observation is recorded against the container's contents as they were before
                // draining.
                ChemistryResearchComponent.get(player).recordSolutionObservation(
                        containerSolution,
                        "Settled layer drained: " + bottomDrain.to().getVolume() + " mB dense aqueous fraction"
                );
                world.method_8396(null, pos, liquidTransferSound(), class_3419.field_15245, 0.45F, 0.92F);
                return class_1269.field_5812;
            }
        }
        // Profiles other than burette, cuvette and eudiometer draw directly. The amount is the
        // player's selection for a LabVesselItem, or the full capacity otherwise. The amount is
        // never below the number of content entries: selecting 1 mB from a three-component
        // solution draws 3.
        if (vesselProfile != null && heldSolution == null && supportsDirectPortableDraw(vesselProfile)) {
            if (containerSolution == null) return class_1269.field_5814;
            int amount = stack.method_7909() instanceof LabVesselItem vessel ? vessel.selectedAmount(player) : vesselProfile.capacityMb();
            amount = Math.max(amount, containerSolution.getContents().size());
            Transfer transfer = new Transfer(containerSolution, null).compute(amount);
            // The prepared-reagent update is computed from the snapshot taken before the callback,
            // so it reflects the pre-transfer state of both sides.
            PreparedReagentComponent sourcePrepared = containerStack == null ? null : PreparedReagentMetadata.snapshot(containerStack, containerSolution).orElse(null);
            PreparedReagentMetadata.TransferUpdate preparedUpdate = PreparedReagentMetadata.updateTransfer(sourcePrepared, null, containerSolution, null, transfer.from(), transfer.to());
            if (!solutionCallback.apply(transfer.from())) return class_1269.field_5814;
            // give may split one vessel off a stack, so metadata and stock sync target the
            // returned stack rather than the original one.
            class_1799 changedStack = give(stack, heldSolution, transfer.to(), player, ReagentBottleMetadata.MutationDirection.INCOMING);
            PreparedReagentMetadata.apply(changedStack, preparedUpdate.destination());
            if (containerStack != null) {
                PreparedReagentMetadata.apply(containerStack, preparedUpdate.source());
            }
            ReagentBottleItem.syncVerifiedStockRecord(player, changedStack);
            if (containerStack != null) {
                ReagentBottleItem.syncVerifiedStockRecord(player, containerStack);
            }
            world.method_8396(null, pos, liquidTransferSound(), class_3419.field_15245, 0.45F, 1.0F);
            return class_1269.field_5812;
        }
        // A pipette draws the amount from the player's increment preference. A null capture means
        // nothing could be taken and the action fails.
        if (stack.method_31573(ModItemTags.PIPETTES) && heldSolution == null) {
            if (containerSolution == null) return class_1269.field_5814;
            int amount = TransferIncrementPreferenceComponent.get(player).getPipetteAmountMb();
            PipetteSampleComponent.Capture capture = PipetteSampleComponent.capture(containerSolution, amount);
            if (capture == null) return class_1269.field_5814;
            // No compute call is made here, because the capture already split the container into
            // its remainder and the sample.
            Transfer transfer = new Transfer(capture.remainder(), capture.physicalSample());
            PreparedReagentComponent sourcePrepared = containerStack == null ? null : PreparedReagentMetadata.snapshot(containerStack, containerSolution).orElse(null);
            PreparedReagentMetadata.TransferUpdate preparedUpdate = PreparedReagentMetadata.updateTransfer(sourcePrepared, null, containerSolution, null, transfer.from(), transfer.to());
            if (!solutionCallback.apply(transfer.from())) return class_1269.field_5814;
            class_1799 changedStack = give(stack, heldSolution, transfer.to(), player, ReagentBottleMetadata.MutationDirection.INCOMING);
            // The capture snapshot is stored on the stack that actually holds the sample, which is
            // the split stack when the pipettes were stacked.
            changedStack.method_57379(ModDataComponentTypes.PIPETTE_SAMPLE, capture.snapshot());
            PreparedReagentMetadata.apply(changedStack, preparedUpdate.destination());
            if (containerStack != null) {
                PreparedReagentMetadata.apply(containerStack, preparedUpdate.source());
            }
            ReagentBottleItem.syncVerifiedStockRecord(player, changedStack);
            if (containerStack != null) {
                ReagentBottleItem.syncVerifiedStockRecord(player, containerStack);
            }
            world.method_8396(null, pos, ModSounds.ITEM_PIPETTE_DRAW, class_3419.field_15245, 0.42F, 1.0F);
            return class_1269.field_5812;
        }
        // Pouring the held solution is the last case. A container already at or above maxVolume is
        // refused outright.
        if (heldSolution != null) {
            if (containerSolution != null && containerSolution.getVolume() >= maxVolume) return class_1269.field_5814;
            PreparedReagentComponent sourcePrepared = PreparedReagentMetadata.snapshot(stack, heldSolution).orElse(null);
            PreparedReagentComponent destinationPrepared = containerStack == null ? null : PreparedReagentMetadata.snapshot(containerStack, containerSolution).orElse(null);
            Transfer transfer;
            // An exact standard poured into a burette must arrive whole. The destination has to
            // grow by exactly the aliquot volume, otherwise nothing moves. For example, 20 mB
            // before and a 30 mB aliquot must give 50; if capping at maxVolume yields less, the
            // pour fails.
            if (containerStack != null && containerStack.method_31574(ModItems.BURETTE)
                    && PreparedReagentMetadata.qualifiesAsReactionEquivalentStandard(sourcePrepared)) {
                int freeVolume = maxVolume - (containerSolution == null ? 0 : containerSolution.getVolume());
                var exact = TitrationChemistry.splitExactStandard(heldSolution, sourcePrepared, freeVolume);
                if (exact.isEmpty()) return class_1269.field_5814;
                Transfer combined = new Transfer(exact.get().aliquot(), containerSolution).compute(maxVolume);
                int beforeVolume = containerSolution == null ? 0 : containerSolution.getVolume();
                if (combined.to() == null || combined.to().getVolume() - beforeVolume != exact.get().aliquot().getVolume()) {
                    return class_1269.field_5814;
                }
                transfer = new Transfer(exact.get().retained(), combined.to());
            } else {
                // An ordinary pour moves as much as fits under maxVolume and leaves the rest in
                // the held item.
                transfer = new Transfer(heldSolution, containerSolution).compute(maxVolume);
            }
            int destinationVolumeBefore = containerSolution == null ? 0 : containerSolution.getVolume();
            // The gain is clamped at zero, so a destination that ends smaller never counts as
            // negative.
            int plannedDestinationGain = transfer.to() == null ? 0 : Math.max(0, transfer.to().getVolume() - destinationVolumeBefore);
            // A water dose was sized to fit, so any shortfall in the planned gain is treated as a
            // failure rather than a partial pour.
            if (isWaterBottle && plannedDestinationGain != heldSolution.getVolume()) {
                return class_1269.field_5814;
            }
            PreparedReagentMetadata.TransferUpdate preparedUpdate = PreparedReagentMetadata.updateTransfer(sourcePrepared, destinationPrepared, heldSolution, containerSolution, transfer.from(), transfer.to());
            // The destination is committed before the source stack changes, so a veto leaves the
            // held item full.
            if (!solutionCallback.apply(transfer.to())) return class_1269.field_5814;
            int handledVolume = transfer.to() == null ? 0 : Math.max(0, transfer.to().getVolume() - destinationVolumeBefore);
            // Contact exposure is scaled by the volume that actually left the held item.
            ChemicalHazardExposure.exposeContact(player, heldSolution, handledVolume);
            class_1799 changedSourceStack = stack;
            // A water bottle is swapped for its empty form instead of having a solution written
            // onto it; its metadata update still goes to the original stack.
            if (isWaterBottle) {
                emptyWaterBottle(stack, player);
                PreparedReagentMetadata.apply(stack, preparedUpdate.source());
            } else {
                changedSourceStack = give(stack, heldSolution, transfer.from(), player, ReagentBottleMetadata.MutationDirection.OUTGOING);
                PreparedReagentMetadata.apply(changedSourceStack, preparedUpdate.source());
                // Once the held item is emptied, its calibrated-solution component is removed from
                // the original stack.
                if (transfer.from() == null) {
                    stack.method_57381(ModDataComponentTypes.CALIBRATED_SOLUTION);
                }
            }
            if (containerStack != null) {
                PreparedReagentMetadata.apply(containerStack, preparedUpdate.destination());
            }
            ReagentBottleItem.syncVerifiedStockRecord(player, changedSourceStack);
            if (containerStack != null) {
                ReagentBottleItem.syncVerifiedStockRecord(player, containerStack);
            }
            // Pipettes get their own dispense sound at a slightly lower volume than other pours.
            boolean pipetteTransfer = stack.method_31573(ModItemTags.PIPETTES);
            class_3414 sound = pipetteTransfer ? ModSounds.ITEM_PIPETTE_DISPENSE : liquidTransferSound();
            world.method_8396(null, pos, sound, class_3419.field_15245, pipetteTransfer ? 0.42F : 0.45F, 1.0F);
            return class_1269.field_5812;
        }

        return null;
    }

    /**
     * True for every profile except burette, cuvette and eudiometer, which cannot draw straight
     * from a container.
     */
    static boolean supportsDirectPortableDraw(VesselProfile profile) {
        return profile != VesselProfile.BURETTE
                && profile != VesselProfile.CUVETTE
                && profile != VesselProfile.EUDIOMETER;
    }

    /**
     * A eudiometer on either side always refuses. A missing destination profile always allows. A
     * cuvette accepts only from a pipette. A test tube accepts from a pipette or from the five
     * listed profiles, so a null source without a pipette is refused. Every other destination
     * allows.
     */
    static boolean allowsDirectLiquidTransfer(@Nullable VesselProfile source, boolean sourceIsPipette, @Nullable VesselProfile destination) {
        if (source == VesselProfile.EUDIOMETER || destination == VesselProfile.EUDIOMETER) return false;
        if (destination == null) return true;
        if (destination == VesselProfile.CUVETTE) return sourceIsPipette;
        if (destination == VesselProfile.TEST_TUBE) {
            return sourceIsPipette || source == VesselProfile.CUVETTE || source == VesselProfile.GRADUATED_CYLINDER
                    || source == VesselProfile.ERLENMEYER_FLASK || source == VesselProfile.VOLUMETRIC_FLASK
                    || source == VesselProfile.TEST_TUBE;
        }
        return true;
    }

    /**
     * Delegates to the profile's own mounted-transfer flag.
     */
    static boolean supportsMountedVesselTransfer(VesselProfile profile) {
        return profile.supportsMountedLiquidTransfer();
    }

    /**
     * The message is sent only when method_8608() is false, so it appears once rather than on both
     * sides.
     */
    private static void sendGasChargeFailure(class_1657 player, class_1937 world, String translationKey) {
        if (!world.method_8608()) {
            player.method_7353(class_2561.method_43471(translationKey), true);
        }
    }

    /**
     * Result of handling produced gas. CAPTURED means a stand stored it, SAFE_VENTED means a stand
     * vented it, and VENTED covers every other path.
     */
    enum GasDisposition {
        CAPTURED,
        SAFE_VENTED,
        VENTED
    }

    /**
     * Only a class_3222 player receives rough knowledge of the gas and the gas-handling milestone.
     */
    private static void learnCapturedGas(class_1657 player, UUID gasUuid) {
        if (player instanceof class_3222 serverPlayer) {
            MoleculeKnowledgeComponent.get(serverPlayer).learnRough(gasUuid);
            ChemistryMilestones.grant(serverPlayer, ChemistryMilestones.Milestone.GAS_HANDLING);
        }
    }

    /**
     * The item must be class_1802.field_8574, and its potion contents must name
     * class_1847.field_8991. A missing component falls back to class_1844.field_49274 before that
     * check.
     */
    static boolean isWaterBottle(class_1799 stack) {
        if (!stack.method_31574(class_1802.field_8574)) return false;
        class_1844 potion = stack.method_57825(class_9334.field_49651, class_1844.field_49274);
        return !potion.comp_2378().isEmpty() && potion.comp_2378().get() == class_1847.field_8991;
    }

    /**
     * True whenever at least 1 mB of space remains.
     */
    static boolean canEmptyWaterBottleInto(int remainingCapacity) {
        return waterBottleDose(remainingCapacity) > 0;
    }

    /**
     * Clamps free space to the range 0..250. For example, 400 gives 250, 120 gives 120, and -5
     * gives 0.
     */
    static int waterBottleDose(int remainingCapacity) {
        return Math.min(WATER_BOTTLE_VOLUME_MB, Math.max(0, remainingCapacity));
    }

    /**
     * Nothing changes when method_56992() is true. Otherwise one bottle is removed and a
     * class_1802.field_8469 item is handed back.
     */
    static void emptyWaterBottle(class_1799 stack, class_1657 player) {
        if (player.method_56992()) return;
        stack.method_7934(1);
        ModUtil.give(player, new class_1799(class_1802.field_8469));
    }

    /**
     * Shortcut that keeps the still-processing line.
     */
    static java.util.List<class_2561> getSolutionTexts(class_1657 player, @Nullable SolutionComponent solution) {
        return getSolutionTexts(player, solution, true);
    }

    /**
     * Lines are inserted with addFirst, so each new line goes in front of the ones already added.
     * The resolved flag comes from the player's research on exactly this set of molecules. When
     * includeProcessingStatus is false, only the translatable still-processing line is removed.
     */
    static java.util.List<class_2561> getSolutionTexts(class_1657 player, @Nullable SolutionComponent solution, boolean includeProcessingStatus) {
        if (solution == null) {
            return java.util.List.of();
        }

        List<class_2561> texts = new ObjectArrayList<>();
        boolean resolved = ChemistryResearchComponent.get(player).isMixtureResolved(solution.getMoleculeUuids());
        solution.appendTooltip(class_1792.class_9635.method_59528(player.method_5770()), texts::addFirst, class_1836.field_41070, resolved, player.method_5770().method_8510());
        if (!includeProcessingStatus) {
            texts.removeIf(text -> text.method_10851() instanceof class_2588 content
                    && content.method_11022().equals("tooltip.immersive-science.solution.still_processing"));
        }
        return texts;
    }

    /**
     * Writes the new solution onto the held item and returns the stack that now carries it. A null
     * solution clears the solution component so the item can stack again. An ampoule is never
     * refilled: it plays a break sound and is used up. When method_56992() is true, the stack is
     * changed in place, even if it holds several items. For a stack of more than one, a single
     * copy gets the solution and is handed to the player, and the original loses one item. A
     * single item is changed in place.
     */
    private static class_1799 give(
            class_1799 stack,
            @Nullable SolutionComponent before,
            @Nullable SolutionComponent solution,
            class_1657 player,
            ReagentBottleMetadata.MutationDirection direction
    ) {
        if (stack.method_31573(ModItemTags.AMPOULES)) {
            player.method_5770().method_43128(
                    null,
                    player.method_23317(),
                    player.method_23323(0.5D),
                    player.method_23321(),
                    ModSounds.ITEM_AMPOULE_BREAK,
                    player.method_5634(),
                    0.48F,
                    1.0F
            );
            stack.method_57008(1, player);
            return stack;
        }

        if (player.method_56992()) {
            if (solution == null) {
                ModUtil.makeStackable(ModDataComponentTypes.SOLUTION, stack);
            }
            else {
                ModUtil.makeUnstackable(ModDataComponentTypes.SOLUTION, solution, stack);
            }
            // Calibration and reagent-bottle metadata are refreshed after every solution change,
            // comparing the before and after contents in the given direction.
            VesselCalibration.refresh(stack);
            ReagentBottleMetadata.afterSolutionMutation(stack, before, solution, direction);
            return stack;
        }

        if (stack.method_7947() != 1) {
            class_1799 s = stack.method_46651(1);
            if (solution == null) {
                ModUtil.makeStackable(ModDataComponentTypes.SOLUTION, s);
            } else {
                ModUtil.makeUnstackable(ModDataComponentTypes.SOLUTION, solution, s);
            }
            VesselCalibration.refresh(s);
            ReagentBottleMetadata.afterSolutionMutation(s, before, solution, direction);
            ModUtil.give(player, s);
            stack.method_7934(1);
            return s;
        } else {
            if (solution == null) {
                ModUtil.makeStackable(ModDataComponentTypes.SOLUTION, stack);
                VesselCalibration.refresh(stack);
                ReagentBottleMetadata.afterSolutionMutation(stack, before, null, direction);
                return stack;
            }
            else {
                ModUtil.makeUnstackable(ModDataComponentTypes.SOLUTION, solution, stack);
                VesselCalibration.refresh(stack);
                ReagentBottleMetadata.afterSolutionMutation(stack, before, solution, direction);
                return stack;
            }
        }
    }
}

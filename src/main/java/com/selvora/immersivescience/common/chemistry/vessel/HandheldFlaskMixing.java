/*
 * Handles one swirl of a handheld flask. mix checks that the flask can be swirled and refreshes
 * the solution's cached molecule properties. It then tries to dissolve the solid placed in the
 * flask, which is either a powder crystal or an item tagged as a chemical source, and only when
 * that returns IDLE does it advance a reaction between two species already in solution.
 * Dissolution progress lives on the solid and in DISSOLVING process markers, and reaction progress
 * lives in REACTING process markers, so an interrupted swirl resumes on the next call. Reactions
 * run either as scalar batches (createReactionProgress and reactSlice) or as a balanced
 * whole-equation extent (createBalancedReactionProgress and reactBalancedSlice). Both paths are
 * limited by the reactants present and by the vessel's capacity, and they share the public integer
 * helpers further down.
 */
package com.selvora.immersivescience.common.chemistry.vessel;

import com.selvora.immersivescience.common.cca.ChemistryResearchComponent;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.batch.ChemicalBatch;
import com.selvora.immersivescience.common.chemistry.batch.DissolvingProgress;
import com.selvora.immersivescience.common.chemistry.properties.DissolutionChemistry;
import com.selvora.immersivescience.common.chemistry.properties.HazardLevel;
import com.selvora.immersivescience.common.chemistry.reaction.BalancedReactionPlan;
import com.selvora.immersivescience.common.chemistry.reaction.BalancedReactionProgress;
import com.selvora.immersivescience.common.chemistry.reaction.QuantitativeReactionStoichiometry;
import com.selvora.immersivescience.common.chemistry.reaction.ReactionCapability;
import com.selvora.immersivescience.common.chemistry.reaction.ReactionDefinition;
import com.selvora.immersivescience.common.chemistry.reaction.ReactionIndex;
import com.selvora.immersivescience.common.chemistry.reaction.ReactionKinetics;
import com.selvora.immersivescience.common.chemistry.reaction.ReactionResolver;
import com.selvora.immersivescience.common.chemistry.safety.ChemicalHazardExposure;
import com.selvora.immersivescience.common.chemistry.source.ItemChemicalProfile;
import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.component.ManualStirringComponent;
import com.selvora.immersivescience.common.component.PowderMixtureComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.molecule.Reactants;
import com.selvora.immersivescience.common.progression.ChemistryMilestones;
import com.selvora.immersivescience.common.research.ReactionRunContext;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.common.util.PowderTransferUtil;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModGameRules;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.tag.ModItemTags;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

/**
 * Handheld flask mixing: swirling dissolves a placed solid and advances reactions between the
 * dissolved molecules.
 */
public final class HandheldFlaskMixing {
    /**
     * Reaction-vessel capacity used when no flask profile is known; equal to the beaker's capacity.
     */
    public static final int DEFAULT_REACTION_VESSEL_CAPACITY_MB = VesselProfile.BEAKER.capacityMb();

    /**
     * Passed as the fraction argument to ModUtil.lerpColor, with the molecule colour first and the
     * carrier or solvent colour second, whenever a dissolved molecule's colour is blended toward
     * its carrier.
     */
    private static final float DISSOLUTION_SOLVENT_TINT_WEIGHT = 0.22F;

    /** A flask can be swirled when its profile supports it and it holds a liquid that is not a gas. */
    public static boolean isEligible(VesselProfile profile, boolean hasLiquid, boolean gas) {
        // A null profile returns false before any other test, so callers can pass
        // VesselProfile.from(flask).orElse(null) straight in, as mix does.
        return profile != null && profile.supportsManualSwirl() && hasLiquid && !gas;
    }

    /**
     * Dissolution is tried before reaction, and a dissolution result that is not IDLE ends the
     * pulse, so one swirl never both dissolves a solid and advances a reaction.
     */
    public static Result mix(
        class_3222 player,
        class_1799 flask,
        ManualStirringComponent stirring,
        long now
    ) {
        SolutionComponent solution = flask.method_57824(ModDataComponentTypes.SOLUTION);
        VesselProfile profile = VesselProfile.from(flask).orElse(null);
        // When the solution is null, hasLiquid is false and the check fails, so every line after
        // this one can treat solution as non-null.
        if (!isEligible(profile, solution != null, solution != null && solution.isGas())) return Result.idle(stirring);

        MoleculeStorageComponent storage = MoleculeStorageComponent.get(player);
        //Refresh the cached molecule properties before any dissolution or reaction decision uses them.
        SolutionComponent refreshed = solution.refreshIntrinsicProperties(storage);
        // This is an identity comparison: the flask's SOLUTION entry is rewritten only when
        // refreshIntrinsicProperties handed back a different object.
        if (refreshed != solution) {
            solution = refreshed;
            flask.method_57379(ModDataComponentTypes.SOLUTION, refreshed);
        }
        class_1799 solid = flask.method_57824(ModDataComponentTypes.BEAKER_SOLID);
        if (solid != null && !solid.method_7960()) {
            // dissolve receives the value from method_7972 and writes the solid back under
            // BEAKER_SOLID itself on the paths that change it, so an idle attempt leaves the
            // flask's stored solid as it was.
            Result dissolution = dissolve(player, flask, solution, solid.method_7972(), stirring, now);
            // A DISSOLVING result is returned even when it made no progress, for example when no
            // ticks were stored. A solid that can still dissolve therefore blocks reactions until
            // it finishes or becomes ineligible and returns IDLE.
            if (dissolution.kind() != Kind.IDLE) return dissolution;
        }
        return react(player, flask, solution, stirring, now);
    }

    /**
     * Works in one of two modes. A powder is a solid carrying a CRYSTAL component that
     * PowderTransferUtil accepts as powder, and it dissolves by mass into water. A source is a
     * solid without CRYSTAL that is tagged CHEMICAL_SOURCES, and it extracts a fixed 50 mB of
     * product per item using the reagent its profile requires.
     */
    private static Result dissolve(
        class_3222 player,
        class_1799 flask,
        SolutionComponent solution,
        class_1799 solid,
        ManualStirringComponent stirring,
        long now
    ) {
        MoleculeStorageComponent storage = MoleculeStorageComponent.get(player);
        CrystalComponent crystal = solid.method_57824(ModDataComponentTypes.CRYSTAL);
        boolean powder = crystal != null && PowderTransferUtil.isPowder(solid);
        boolean source = crystal == null && solid.method_31573(ModItemTags.CHEMICAL_SOURCES);
        PowderMixtureComponent powderMixture = powder ? solid.method_57824(ModDataComponentTypes.POWDER_MIXTURE) : null;
        // Solids that are neither kind are idle. A powder is also idle when the solution holds
        // more than one molecule unrelated to it, as tested by canContinuePowderDissolution.
        if ((!source && !powder) || (powder && !canContinuePowderDissolution(crystal, powderMixture, solution))) {
            return Result.idle(stirring);
        }

        ItemChemicalProfile sourceProfile = source ? storage.getOrCreateSourceProfile(solid.method_7909()) : null;
        DissolutionChemistry.Requirement sourceRequirement = source ? sourceProfile.dissolution() : null;
        // The profile's own product species are passed to the reagent checks so that extracted
        // product already in the flask is excluded when judging reagent capacity.
        Set<UUID> sourceProducts = source ? sourceComponentIds(sourceProfile) : Set.of();
        DissolutionChemistry.Evaluation sourceEvaluation = source
            ? DissolutionChemistry.evaluateActiveReagent(sourceRequirement, solution, sourceProducts)
            : null;
        // The solvent is fixed to WATER. Because of the extra DEIONIZED_WATER clause in the
        // filters, deionized water also counts as solvent here and in consumeSolvent.
        SolutionComponent.Substance solvent = SolutionComponent.Substance.WATER;
        // For a source this is the reagent capacity from DissolutionChemistry. For a powder it is
        // the total volume of water and deionized-water entries. In the filter, && binds tighter
        // than ||, so it reads has(solvent) || (solvent is WATER && has(DEIONIZED_WATER)).
        long availableChemistry = source
            ? DissolutionChemistry.qualifyingCapacity(sourceRequirement, solution, sourceProducts)
            : solution.getContents().stream()
            .filter(entry -> entry.has(solvent) || solvent == SolutionComponent.Substance.WATER
                && entry.has(SolutionComponent.Substance.DEIONIZED_WATER))
            .mapToLong(SolutionComponent.Contents::volume).sum();
        // The long total is narrowed to int with a ceiling of Integer.MAX_VALUE instead of
        // wrapping.
        int availableSolvent = (int) Math.min(Integer.MAX_VALUE, availableChemistry);
        // The game-rule value is raised to at least 1, so the ceiling divisions below can never
        // divide by zero.
        int milligramsPerMb =
            Math.max(1, player.method_5770().method_8450().method_8356(ModGameRules.CRYSTAL_MILLIGRAMS_PER_VOLUME_MB));
        // The stored tick count is read with bounds 0 and 100. For a source the required progress
        // is always 100, because its full volume is the fixed 50 mB.
        int priorSourceTicks = source
            ? class_3532.method_15340(
            solid.method_57825(ModDataComponentTypes.SOURCE_DISSOLVE_PROGRESS, 0), 0, 100)
            : 0;
        int completedSourceItems = source
            ? Math.max(0, solid.method_57825(ModDataComponentTypes.SOURCE_DISSOLVED_ITEMS, 0))
            : 0;
        // For a powder this is the ceiling of the remaining mass over milligrams per mB, capped by
        // the available solvent. For example, 730 mg at 100 mg/mB gives (730 + 99) / 100 = 8 mB.
        // For a source it is the fixed 50 mB.
        int dissolvedVolume = powder
            ? Math.min(
            availableSolvent,
            Math.max(1, (crystal.massMilligrams() + milligramsPerMb - 1) / milligramsPerMb)
        )
            : 50;
        // Ticks and percent coincide for sources because dissolutionRequiredProgress(50) is 100,
        // so the stored ticks can be used directly as the slice's prior percent.
        int priorSourcePercent = priorSourceTicks;
        // Progress stored at 100 means a source item reached full progress without being finished.
        // It resumes with zero rate, and the reagent and boiling checks are skipped.
        boolean terminalSourceResume = source && priorSourceTicks >= 100;
        // This is the furthest progress that needs no new reagent, given what was paid for up to
        // the prior progress. It lets a source keep advancing after its reagent has been used up.
        int prepaidSourceLimit = source
            ? prepaidSourceProgressLimit(sourceProfile, sourceRequirement, priorSourceTicks, 100)
            : 0;
        boolean hasPrepaidSourceProgress = prepaidSourceLimit > priorSourceTicks;
        // A powder needs at least 1 mB of solvent to dissolve into.
        if (powder && (availableSolvent < 1 || dissolvedVolume <= 0)) {
            return Result.idle(stirring);
        }
        // A non-terminal source stalls as idle unless the reagent is eligible and has capacity, or
        // there is prepaid progress to use up.
        if (source && !terminalSourceResume
            && (!sourceEvaluation.eligible() || availableChemistry <= 0L)
            && !hasPrepaidSourceProgress) {
            return Result.idle(stirring);
        }
        // Uses the original mass, not the remaining mass, so the required ticks stay fixed over
        // the whole dissolution. For example, 12,000 mg at 100 mg/mB is 120 mB, which is three
        // started 50 mB portions, so 140 ticks are required.
        int fullDissolutionVolume = powder
            ? Math.max(1, (crystal.originalMassMilligrams() + milligramsPerMb - 1) / milligramsPerMb)
            : 50;
        int requiredTicks = dissolutionRequiredProgress(fullDissolutionVolume);
        if (powder) {
            // Powders use every stored tick in one pulse, while sources cap a pulse at 8 ticks
            // further down.
            int pulseTicks = stirring.storedTicks();
            if (pulseTicks <= 0) {
                // With no stored work, the result is DISSOLVING with the stirring unchanged. This
                // keeps the reaction step blocked while the solid waits for more swirling.
                return new Result(Kind.DISSOLVING, stirring.storedTicks(), requiredTicks, false, stirring);
            }
            // No tick count is stored for powders. Prior progress is rebuilt from how much of the
            // original mass is gone, so changing the mass directly also moves the progress.
            int priorTicks = progressTicksForRemainingAmount(
                crystal.originalMassMilligrams(),
                crystal.massMilligrams(),
                requiredTicks
            );
            // Worked example: original 1000 mg, remaining 600, 100 required ticks and a 10-tick
            // pulse. Prior ticks are 40, new ticks 50, target dissolved mass 500, already
            // dissolved 400, so the mass delta is 100. At 100 mg/mB that commits 1 mB.
            int newTicks = Math.min(requiredTicks, priorTicks + pulseTicks);
            int targetDissolvedMass = targetAmountAtProgress(
                crystal.originalMassMilligrams(), newTicks, requiredTicks);
            int alreadyDissolvedMass = crystal.originalMassMilligrams() - crystal.massMilligrams();
            int massDelta = Math.max(0, targetDissolvedMass - alreadyDissolvedMass);
            // Floor division means a fraction of a millilitre is not committed. The undissolved
            // mass stays on the crystal, so the leftover is picked up by a later pulse.
            int committedVolume = Math.min(
                dissolvedVolume,
                massDelta / milligramsPerMb
            );
            // On the final pulse the division rounds up, so the last partial millilitre's worth of
            // mass is flushed instead of being stranded below 1 mB.
            if (newTicks >= requiredTicks && massDelta > 0) {
                committedVolume = Math.min(
                    dissolvedVolume,
                    (massDelta + milligramsPerMb - 1) / milligramsPerMb);
            }
            // When less than a whole mB has been earned, nothing changes and the stirring is
            // returned unchanged, so stored ticks keep building toward the next whole millilitre.
            if (committedVolume <= 0) {
                return new Result(Kind.DISSOLVING, crystal.dissolvedPercent(), 100, false, stirring);
            }
            // The batch id is fixed on the solid before the solution changes, so the DISSOLVING
            // marker written below is keyed to this powder across pulses.
            UUID batchId = getOrCreateChemistryBatchId(solid);
            // Solvent is consumed for exactly the committed volume, and dissolvePowder then merges
            // the dissolved species into the same list. Solvent volume is swapped for solute
            // volume one to one.
            List<SolutionComponent.Contents> contents = consumeSolvent(solution, solvent, committedVolume);
            dissolvePowder(storage, contents, solid, crystal, committedVolume, milligramsPerMb, solvent);
            CrystalComponent remaining = solid.method_57824(ModDataComponentTypes.CRYSTAL);
            // A null remaining crystal or an emptied stack removes BEAKER_SOLID. Otherwise the
            // solid, now carrying its reduced mass, is stored back.
            if (solid.method_7960() || remaining == null) {
                flask.method_57381(ModDataComponentTypes.BEAKER_SOLID);
            } else {
                flask.method_57379(ModDataComponentTypes.BEAKER_SOLID, solid);
            }
            // The new solution must be written before updateProcessMarker, because that method
            // reads the flask's SOLUTION entry and would otherwise stamp the marker on the old
            // solution.
            setSolution(flask, contents, solution, now);
            VesselCalibration.refresh(flask);
            // A crystal that dissolved completely reports 100. The marker is treated as terminal
            // in that case and is removed rather than updated.
            int overallPercent = remaining == null ? 100 : remaining.dissolvedPercent();
            updateProcessMarker(
                flask, batchId, SolutionComponent.ProcessKind.DISSOLVING,
                overallPercent, remaining == null);
            return new Result(Kind.DISSOLVING, overallPercent, 100, remaining == null,
                ManualStirringComponent.empty(now));
        }
        // Source extraction advances at most 8 ticks per pulse, however long the player swirled.
        int pulseTicks = Math.min(stirring.storedTicks(), 8);
        if (pulseTicks <= 0) {
            return new Result(Kind.DISSOLVING, priorSourceTicks, requiredTicks, false, stirring);
        }
        // The temperature is taken at the current tick, and the dissolution rate is scaled from
        // it.
        int temperature = solution.getTemperatureCelsiusAt(now);
        int vesselCapacityMb = VesselProfile.from(flask)
            .map(VesselProfile::capacityMb)
            .orElse(DEFAULT_REACTION_VESSEL_CAPACITY_MB);
        boolean chemistryDriven = sourceEvaluation.eligible() && availableChemistry > 0L;
        // The rate is zero on terminal resume and when the reagent cannot drive progress. Either
        // case leaves the prepaid or terminal branch below to pick the new tick count.
        int rateBasisPoints = terminalSourceResume
            ? 0
            : chemistryDriven
            ? DissolutionChemistry.rateBasisPointsAtTemperature(
            sourceEvaluation.rateBasisPoints(), temperature)
            : 0;
        // At or above boiling, a source that is not on a terminal resume makes no progress and
        // returns IDLE, which lets a reaction run instead.
        if (!terminalSourceResume && temperature >= ChemicalBatch.BOILING_CELSIUS) {
            return Result.idle(stirring);
        }
        // There are three cases. A terminal resume jumps straight to the required ticks. A
        // chemistry-driven pulse advances by a rate-based gain, limited by reagent and vessel
        // capacity. Otherwise progress moves at most one tick per pulse tick, up to the prepaid
        // limit, and is checked against the vessel with zero reagent capacity.
        int newTicks = terminalSourceResume
            ? requiredTicks
            : chemistryDriven && rateBasisPoints > 0
            ? advanceSourceDissolutionProgress(
            sourceProfile,
            sourceRequirement,
            priorSourceTicks, pulseTicks, rateBasisPoints, now, availableChemistry,
            solution.getVolume(), vesselCapacityMb, requiredTicks
        )
            : Math.min(Math.min(prepaidSourceLimit, priorSourceTicks + pulseTicks),
            maxSourceProgressForChemistryAndVesselCapacity(
                sourceProfile,
                sourceRequirement,
                priorSourceTicks, 0L, solution.getVolume(), vesselCapacityMb, requiredTicks));
        // No forward movement returns a stalled DISSOLVING result with the stirring kept, and
        // nothing on the solid or the flask changes.
        if (newTicks <= priorSourceTicks && !terminalSourceResume) {
            return new Result(Kind.DISSOLVING, priorSourceTicks, requiredTicks, false, stirring);
        }
        // Since requiredTicks is 100 for a source, newTicks * 100 / requiredTicks equals newTicks
        // before the bounds are applied.
        int completionPercent = class_3532.method_15340(newTicks * 100 / requiredTicks, 0, 100);
        UUID batchId = getOrCreateChemistryBatchId(solid);
        // Extracts product between the prior and the new percent and consumes the matching
        // reagent. On refusal it returns the solution's contents unchanged, which the check below
        // then rejects whenever the slice should have added product.
        List<SolutionComponent.Contents> contents = dissolveSourceSlice(
            solution, storage, sourceProfile,
            sourceRequirement,
            priorSourcePercent, completionPercent
        );
        // A slice whose volumes do not add up exactly, or that would overflow the vessel, is
        // dropped before anything is written, and the pulse reports stalled progress.
        if (!sourceSliceCommittedExactly(
            solution,
            contents,
            sourceProfile,
            sourceRequirement,
            priorSourcePercent,
            completionPercent,
            vesselCapacityMb)) {
            return new Result(Kind.DISSOLVING, priorSourceTicks, requiredTicks, false, stirring);
        }
        boolean completing = newTicks >= requiredTicks;
        // This is the percentage over the whole stack, built from the items already finished, the
        // stack count and this item's ticks, while completionPercent covers only the current item.
        int overallSourcePercent =
            DissolvingProgress.percent(completedSourceItems, solid.method_7947(), newTicks, requiredTicks);
        // On completion, research and the EXTRACTION milestone are recorded for the item id, and
        // then method_7934(1) is applied to the solid.
        if (completing) {
            String sourceItemId = class_7923.field_41178.method_10221(solid.method_7909()).toString();
            ChemistryResearchComponent.get(player).recordSourceDissolution(sourceItemId, sourceProfile);
            ChemistryMilestones.grant(player, ChemistryMilestones.Milestone.EXTRACTION);
            solid.method_7934(1);
        } else {
            // Progress is stored only while the item is unfinished, which lets a later pulse
            // resume from the same percent.
            solid.method_57379(ModDataComponentTypes.SOURCE_DISSOLVE_PROGRESS, newTicks);
        }
        if (solid.method_7960()) {
            flask.method_57381(ModDataComponentTypes.BEAKER_SOLID);
        } else {
            // When the current item finishes and more remain, its progress and batch id are
            // removed and the finished-item counter goes up. The next item then starts at zero
            // with a new marker.
            if (completing) {
                solid.method_57381(ModDataComponentTypes.SOURCE_DISSOLVE_PROGRESS);
                solid.method_57381(ModDataComponentTypes.CHEMISTRY_BATCH_ID);
                solid.method_57379(
                    ModDataComponentTypes.SOURCE_DISSOLVED_ITEMS,
                    completedSourceItems + 1);
            }
            flask.method_57379(ModDataComponentTypes.BEAKER_SOLID, solid);
        }
        setSolution(flask, contents, solution, now);
        // A completing slice removes this batch's marker. Otherwise the marker is updated to the
        // item's completion percent.
        updateProcessMarker(
            flask, batchId, SolutionComponent.ProcessKind.DISSOLVING, completionPercent, completing);
        VesselCalibration.refresh(flask);
        // The completed flag is set only when the last item of the stack has finished, not after
        // each item.
        return new Result(
            Kind.DISSOLVING,
            overallSourcePercent,
            100,
            completing && solid.method_7960(),
            ManualStirringComponent.empty(now)
        );
    }

    private static Result react(
        class_3222 player,
        class_1799 flask,
        SolutionComponent solution,
        ManualStirringComponent stirring,
        long now
    ) {
        // A reaction needs at least two molecules, or water, or deionized water. Water can act as
        // a reactant through findMoleculeContents, so one molecule plus water is enough to
        // continue.
        if (solution.getMoleculeCount() < 2
            && !solution.contains(SolutionComponent.Substance.WATER, 1)
            && !solution.contains(SolutionComponent.Substance.DEIONIZED_WATER, 1)) {
            return Result.idle(stirring);
        }
        MoleculeStorageComponent storage = MoleculeStorageComponent.get(player);
        // Resumes from a matching REACTING marker first, then from a still-processing product, and
        // only then searches fresh pairs.
        ReactionParticipants participants = findReactionParticipants(storage, solution);
        if (participants == null) return Result.idle(stirring);
        UUID firstUuid = participants.firstUuid();
        UUID secondUuid = participants.secondUuid();
        Molecule first = storage.get(firstUuid);
        Molecule second = storage.get(secondUuid);
        // Participants can name uuids from stored progress whose molecules storage no longer
        // knows; such a pair is idle.
        if (first == null || second == null)
            return Result.idle(stirring);
        ReactionDefinition definition = ReactionIndex.find(first, second).orElse(null);
        // Legacy resume applies only when the participants' product uuid is exactly the one
        // storage maps this ordered reactant pair to.
        boolean resumingLegacyProduct = participants.productUuid() != null
            && participants.productUuid().equals(storage.getReactants().get(new Reactants(firstUuid, secondUuid)));
        //Without a table entry, only an already-created legacy product may resume on the legacy definition.
        if (definition == null && resumingLegacyProduct) {
            // The read-only definition is used only when the index has no entry for the pair, so a
            // current definition takes priority.
            definition = ReactionDefinition.LEGACY_READ_ONLY;
        }
        // A reactant counts as derived when it appears as a product value in the storage's
        // reactant map, that is, when an earlier reaction made it.
        boolean includesDerivedProduct = storage.getReactants().containsValue(firstUuid)
            || storage.getReactants().containsValue(secondUuid);
        // Derived reactants may react only through definitions that allow it. A legacy resume
        // skips this check.
        if (!resumingLegacyProduct
            && includesDerivedProduct
            && (definition == null || !definition.allowsDerivedReactants())) return Result.idle(stirring);
        int temperature = solution.getTemperatureCelsiusAt(now);
        // Conditions are checked with stirring as true, since a swirl counts as stirring.
        if (definition == null
            || !definition.conditionsMatch(temperature, solution.getPhTimesTen(), true)) {
            return Result.idle(stirring);
        }
        int requiredTicks = ReactionKinetics.durationTicks(definition, temperature);
        // Reaction pulses are capped at 8 ticks, the same as source extraction.
        int pulseTicks = Math.min(stirring.storedTicks(), 8);
        if (pulseTicks <= 0)
            return new Result(Kind.REACTING, stirring.storedTicks(), requiredTicks, false, stirring);

        Optional<SolutionComponent.ProcessMarker> activeMarker =
            findReactionProcessMarker(solution, participants);
        // An active marker keeps its batch id. A fresh reaction gets a random id, which is saved
        // with the marker below so later pulses find it again.
        UUID reactionBatchId = activeMarker.map(SolutionComponent.ProcessMarker::batchId).orElseGet(UUID::randomUUID);
        // Without a marker, the starting completion is taken from the product entry already in the
        // solution, or 0 when there is no product.
        int legacyCompletion = activeMarker.map(SolutionComponent.ProcessMarker::completionPercent)
            .orElseGet(() -> participants.productUuid() == null
                ? 0
                : completionPercentOf(solution, participants.productUuid()));
        var reactionProgress = activeMarker.flatMap(SolutionComponent.ProcessMarker::reactionProgress)
            .orElse(null);
        var balancedProgress = activeMarker
            .flatMap(SolutionComponent.ProcessMarker::balancedReactionProgress)
            .orElse(null);
        //A marker with neither scalar nor balanced progress is a legacy scalar marker and resumes as one,
        //as does a pair that already has a product without balanced progress.
        boolean untypedLegacyMarker = activeMarker
            .map(marker -> marker.reactionProgress().isEmpty() && marker.balancedReactionProgress().isEmpty())
            .orElse(false);
        // The scalar path is used when the marker holds scalar progress, when the marker is an
        // untyped legacy marker, or when a product exists but there is no balanced progress.
        boolean resumeScalarV1 = reactionProgress != null
            || untypedLegacyMarker
            || (balancedProgress == null && participants.productUuid() != null);
        int vesselCapacityMb = VesselProfile.from(flask)
            .map(VesselProfile::capacityMb)
            .orElse(DEFAULT_REACTION_VESSEL_CAPACITY_MB);
        // Balanced progress is created only for a fresh explicit structure transform. Explicit
        // transforms that resume on the scalar path, and all other definitions, create scalar
        // progress seeded with the legacy completion.
        if (reactionProgress == null
            && balancedProgress == null
            && definition.isExplicitStructureTransform()
            && !resumeScalarV1) {
            balancedProgress = createBalancedReactionProgress(
                storage, solution, definition, firstUuid, secondUuid, temperature, vesselCapacityMb);
        } else if (reactionProgress == null && balancedProgress == null) {
            reactionProgress = createReactionProgress(
                storage, solution, definition,
                firstUuid, first, secondUuid, second,
                temperature, true, legacyCompletion);
        }
        // Either creator can refuse, for example when a reactant is missing or the equation cannot
        // be represented, and that leaves the flask idle.
        if (reactionProgress == null && balancedProgress == null) return Result.idle(stirring);
        int priorCompletion = legacyCompletion;
        // Progress with nothing to convert reports its completion as stalled, so the stored
        // progress is not overwritten.
        if (reactionProgress != null && reactionProgress.totalBatches() <= 0
            || balancedProgress != null && balancedProgress.totalExtent() <= 0) {
            return new Result(Kind.REACTING, priorCompletion, 100, false, stirring);
        }
        // Worked example: prior completion 40 and 60 required ticks give round(2400 / 100.0) = 24
        // ticks. An 8-tick pulse makes 32, and round(3200 / 60.0) = 53, so the target is 53.
        int priorTicks = class_3532.method_15340(
            Math.round(priorCompletion * requiredTicks / 100.0F), 0, requiredTicks);
        int newTicks = Math.min(requiredTicks, priorTicks + pulseTicks);
        // The target never drops below the prior completion, so rounding between percent and ticks
        // cannot move progress backwards.
        int targetCompletion = Math.max(
            priorCompletion,
            class_3532.method_15340(Math.round(newTicks * 100.0F / requiredTicks), 0, 100)
        );
        // Balanced progress, once present, always takes the balanced slice. Scalar progress takes
        // the batch slice.
        ReactionSlice slice = balancedProgress == null
            ? reactSlice(
                storage,
                solution,
                definition,
                firstUuid,
                first,
                secondUuid,
                second,
                temperature,
                true,
                reactionProgress,
                targetCompletion
            )
            : reactBalancedSlice(
                storage, solution, definition, firstUuid, secondUuid, temperature,
                balancedProgress, targetCompletion, vesselCapacityMb);
        // A null slice means the live contents no longer match the progress, and nothing is
        // changed.
        if (slice == null) {
            return Result.idle(stirring);
        }
        // A decomposed slice is never recorded as a research success.
        if (slice.decomposed()) {
            //Warn the player that the mixture decomposed.
            player.method_7353(
                class_2561.method_43471("process.immersive-science.reaction_decomposed"), true);
            // The decomposition warning, sent through method_7353 with a translatable key, is
            // followed by high-level vapor exposure for the swirling player.
            ChemicalHazardExposure.exposeVapor(player, HazardLevel.HIGH);
        } else if (slice.completing()) {
            //Only a completed, non-decomposed reaction is recorded as a research success.
            var runContext = ReactionRunContext.capture(
                solution,
                temperature,
                slice.resultTemperatureCelsius(),
                true,
                "Handheld Erlenmeyer flask");
            // The balanced record carries the equation and major product. The scalar record passes
            // the stored product and a null equation.
            if (slice.balancedReactionProgress() != null) {
                ChemistryResearchComponent.get(player).recordSuccess(
                    definition,
                    firstUuid,
                    secondUuid,
                    slice.balancedReactionProgress().majorProductUuid(),
                    slice.fullReaction(),
                    100,
                    slice.balancedReactionProgress().equation(),
                    runContext);
            } else {
                ChemistryResearchComponent.get(player)
                    .recordSuccess(
                        definition,
                        firstUuid,
                        secondUuid,
                        slice.reactionProgress().productUuid(),
                        slice.fullReaction(),
                        100,
                        null,
                        runContext);
            }
        }

        // A reaction that leaves nothing removes the SOLUTION entry, so no marker is stored and
        // nothing resumes.
        List<SolutionComponent.Contents> contents = slice.contents();
        if (contents.isEmpty()) {
            flask.method_57381(ModDataComponentTypes.SOLUTION);
        } else {
            //Persist the reaction progress as a process marker so an interrupted reaction can resume.
            SolutionComponent updated = rebuildSolution(
                solution, contents, slice.resultTemperatureCelsius(), now);
            // The marker holds whichever progress the slice produced, under the batch id found or
            // created above, including at 100 percent. hasCompletedReactionForReactants relies on
            // that completed marker to stop the same pair from starting again.
            updated = updated.withProcessMarker(
                slice.balancedReactionProgress() == null
                    ? new SolutionComponent.ProcessMarker(
                        reactionBatchId,
                        SolutionComponent.ProcessKind.REACTING,
                        slice.completionPercent(),
                        slice.reactionProgress()
                    )
                    : new SolutionComponent.ProcessMarker(
                        reactionBatchId,
                        SolutionComponent.ProcessKind.REACTING,
                        slice.completionPercent(),
                        slice.balancedReactionProgress()
                    )
            );
            flask.method_57379(ModDataComponentTypes.SOLUTION, updated);
        }
        VesselCalibration.refresh(flask);
        // The stirring is reset to empty at the current tick after every slice that got this far,
        // even one that advanced little.
        return new Result(Kind.REACTING, slice.completionPercent(), 100, slice.completing(),
            ManualStirringComponent.empty(now));
    }

    /**
     * Outcome of one reaction slice: the new contents, temperature and progress. Exactly one of the
     * scalar and balanced progress values is normally set.
     */
    public record ReactionSlice(
        List<SolutionComponent.Contents> contents,
        int resultTemperatureCelsius,
        boolean completing,
        boolean decomposed,
        int completionPercent,
        ReactionResolver.Result fullReaction,
        @Nullable SolutionComponent.ReactionProgress reactionProgress,
        @Nullable BalancedReactionProgress balancedReactionProgress
    ) {
        /**
         * Convenience form for scalar slices, which leaves the balanced progress null.
         */
        public ReactionSlice(
            List<SolutionComponent.Contents> contents, int resultTemperatureCelsius, boolean completing,
            boolean decomposed, int completionPercent, ReactionResolver.Result fullReaction,
            SolutionComponent.ReactionProgress reactionProgress
        ) {
            this(contents, resultTemperatureCelsius, completing, decomposed, completionPercent,
                fullReaction, reactionProgress, null);
        }

        @Nullable
        public SolutionComponent.ReactionProgress reactionProgress() {
            return reactionProgress;
        }

        @Nullable
        public BalancedReactionProgress balancedReactionProgress() {
            return balancedReactionProgress;
        }
    }

    /**
     * Batch and product deltas of one scalar reaction advance, with the advanced progress.
     */
    public record ReactionAdvance(
        int batchDelta, int productDelta, int completionPercent, SolutionComponent.ReactionProgress progress
    ) {}

    /**
     * Amount one outcome gains in a balanced reaction advance.
     */
    public record BalancedOutputDelta(UUID uuid, int amount) {
        /**
         * Deltas are built as the next amount minus the applied amount, where the next amount is
         * never below the applied one, so this check holds on the normal path.
         */
        public BalancedOutputDelta {
            if (amount < 0) {
                throw new IllegalArgumentException(
                    "Balanced output delta cannot be negative"
                );
            }
        }
    }

    /**
     * Complete, synchronized progress-yield-output state for one balanced work pulse.
     */
    public record BalancedReactionAdvance(
        int extentDelta,
        List<BalancedOutputDelta> outputDeltas,
        int completionPercent,
        BalancedReactionProgress progress
    ) {
        /**
         * List.copyOf makes the stored delta list unmodifiable and rejects null entries.
         */
        public BalancedReactionAdvance {
            outputDeltas = List.copyOf(outputDeltas);
        }
    }

    /**
     * Resolves the exact registered equation and initializes its times-100 work state once.
     */
    @Nullable
    public static BalancedReactionProgress createBalancedReactionProgress(
        MoleculeStorageComponent storage,
        SolutionComponent solution,
        ReactionDefinition definition,
        UUID firstUuid,
        UUID secondUuid,
        int temperatureCelsius
    ) {
        // Uses the default vessel capacity, the beaker's, which limits the extent for
        // volume-increasing equations.
        return createBalancedReactionProgress(storage, solution, definition, firstUuid, secondUuid,
            temperatureCelsius, DEFAULT_REACTION_VESSEL_CAPACITY_MB);
    }

    /**
     * Resolves the exact registered equation and initializes its times-100 work state once,
     * applying the canonical percentage yield to that one whole-equation extent before any conversion.
     *
     * <p>The extent is also limited so that a volume-increasing transform stays within the vessel
     * capacity.</p>
     */
    @Nullable
    public static BalancedReactionProgress createBalancedReactionProgress(
        MoleculeStorageComponent storage,
        SolutionComponent solution,
        ReactionDefinition definition,
        UUID firstUuid,
        UUID secondUuid,
        int temperatureCelsius,
        int vesselCapacityMb
    ) {
        // Returns null when the definition is not a structure transform, when conditions fail at
        // the current temperature and pH, or when the reaction would decompose at this
        // temperature.
        if (!definition.isExplicitStructureTransform()
            || !definition.conditionsMatch(temperatureCelsius, solution.getPhTimesTen(), true)
            || ReactionKinetics.decomposes(definition, temperatureCelsius)) {
            return null;
        }
        var registered = storage.getOrCreateBalancedReactionPlan(
            definition, firstUuid, secondUuid);
        if (registered == null) return null;
        BalancedReactionPlan plan = registered.plan();
        // Both the target and the reagent must be present as molecule contents, or as water
        // through findMoleculeContents, before an extent can be measured.
        SolutionComponent.MoleculeContents targetContents =
            findMoleculeContents(storage, solution, registered.targetUuid());
        SolutionComponent.MoleculeContents reagentContents =
            findMoleculeContents(storage, solution, registered.reagentUuid());
        if (targetContents == null || reagentContents == null) return null;
        // The stoichiometry is assessed from the present volumes and the plan's coefficients. The
        // reagent's role matters, because a catalyst reagent is not consumed.
        var stoichiometry = QuantitativeReactionStoichiometry.assess(
            targetContents.volume(), plan.target().coefficient(),
            reagentContents.volume(), plan.reagent().coefficient(),
            plan.reagent().role()
        );
        int theoreticalExtent = stoichiometry.wholeEquationExtents();
        int yieldBasisPoints = ReactionKinetics.yieldBasisPoints(definition, temperatureCelsius);
        //The yield acts once on the whole-equation extent; the outcome amounts follow from that extent.
        int totalExtent = yieldedExtent(theoreticalExtent, yieldBasisPoints);
        // The capacity limit applies only when the equation grows the volume. For example, with
        // 200 mB in a 250 mB vessel and a net change of +3 mB per extent, at most 16 extents are
        // allowed.
        totalExtent = capacityLimitedExtent(
            totalExtent, solution.getVolume(), vesselCapacityMb, netVolumeChangePerExtent(plan));
        if (totalExtent <= 0) return null;
        // A copy is made so the outcome lambda below has an effectively final value to capture.
        int frozenTotalExtent = totalExtent;
        try {
            // Each outcome's total is the extent times its coefficient, and Math.multiplyExact
            // throws on overflow, which the catch turns into a null result.
            var outcomes = registered.outcomes().stream()
                .map(outcome -> new BalancedReactionProgress.Outcome(
                    outcome.uuid(),
                    outcome.coefficient(),
                    outcome.role(),
                    Math.multiplyExact(frozenTotalExtent, outcome.coefficient()),
                    0
                ))
                .toList();
            // Work is weighted by the larger of the extent and the largest outcome total, so the
            // percent steps are fine enough for the biggest output. For example, extent 5 with
            // coefficients 1 and 2 gives totals 5 and 10, a weight of 10 and a workTotal of 1000.
            int completionWeight = Math.max(
                frozenTotalExtent,
                outcomes.stream()
                    .mapToInt(BalancedReactionProgress.Outcome::totalAmount)
                    .max()
                    .orElse(0)
            );
            int workTotal = (int) Math.min(
                Integer.MAX_VALUE,
                Math.max(1, completionWeight) * 100L
            );
            return new BalancedReactionProgress(
                definition.id(),
                new BalancedReactionProgress.Input(
                    registered.targetUuid(),
                    plan.target().coefficient(),
                    plan.target().role()
                ),
                new BalancedReactionProgress.Input(
                    registered.reagentUuid(),
                    plan.reagent().coefficient(),
                    plan.reagent().role()
                ),
                frozenTotalExtent,
                0,
                outcomes,
                0,
                workTotal
            );
        } catch (ArithmeticException | IllegalArgumentException invalidExtent) {
            //A malformed registered equation has no representable extent; refuse the transformation.
            return null;
        }
    }

    /**
     * Converts theoretical whole-equation extents to the canonical yielded extent in one rounded operation.
     */
    public static int yieldedExtent(int theoreticalExtent, int yieldBasisPoints) {
        // Negative inputs count as zero, and the yield is given the bounds 0 and 10,000 basis
        // points.
        int theoretical = Math.max(0, theoreticalExtent);
        int yield = class_3532.method_15340(
            yieldBasisPoints, 0, 10_000);
        if (theoretical <= 0 || yield <= 0) return 0;
        // Rounds half up in one step. For example, 7 extents at 8500 bp give (59,500 + 5,000) /
        // 10,000 = 6.
        int rounded = (int) Math.min(
            Integer.MAX_VALUE,
            ((long) theoretical * yield
                + 5_000L)
                / 10_000L
        );
        // A positive yield on a positive extent keeps at least one extent, never more than the
        // theoretical value. For example, 1 extent at 100 bp rounds to 0 and is raised to 1.
        return Math.min(
            theoretical,
            Math.max(1, rounded)
        );
    }

    /**
     * Limits one monotonic extent step to the headroom left in the vessel.
     */
    public static int capacityLimitedExtent(
        int requestedExtent,
        int currentVolumeMb,
        int vesselCapacityMb,
        int netVolumeChangePerExtent
    ) {
        // Equations that keep or shrink the volume are not limited, and the requested extent comes
        // back unchanged apart from negatives becoming zero.
        int requested = Math.max(0, requestedExtent);
        if (requested <= 0 || netVolumeChangePerExtent <= 0) return requested;
        // Headroom is computed in long arithmetic and is never negative, so a vessel that is
        // already over capacity allows zero further extents.
        long headroom = Math.max(
            0L,
            (long) Math.max(0, vesselCapacityMb) - Math.max(0, currentVolumeMb)
        );
        return (int) Math.min(requested, headroom / netVolumeChangePerExtent);
    }

    /** Net volume change of one equation extent, clamped to the int range. */
    public static int netVolumeChangePerExtent(BalancedReactionPlan plan) {
        // Outputs are the major product plus every coproduct. A catalyst reagent adds nothing to
        // the consumed side. For example, a 1:2 consumed target and reagent that produces 1
        // product and 2 water gives 3 − 3 = 0.
        long outputs = plan.majorProduct().coefficient();
        for (BalancedReactionPlan.Outcome coproduct : plan.coproducts()) {
            outputs += coproduct.coefficient();
        }
        long consumed = plan.target().coefficient();
        if (plan.reagent().role() == BalancedReactionPlan.InputRole.CONSUMED_REACTANT) {
            consumed += plan.reagent().coefficient();
        }
        return (int) Math.max(
            Integer.MIN_VALUE,
            Math.min(Integer.MAX_VALUE, outputs - consumed)
        );
    }

    /**
     * Advances the single shared extent by at most {@code availableExtent}; every outcome deterministically
     * tracks that one extent without cumulative line-by-line rounding.
     */
    public static BalancedReactionAdvance advanceBalancedReactionProgress(
        BalancedReactionProgress progress,
        int targetCompletionPercent,
        int availableExtent
    ) {
        // A zero-extent progress returns unchanged, with zero deltas for every outcome. Its
        // completion is capped at 99 while outputs remain.
        if (progress.totalExtent() <= 0) {
            int completion = progress.workCompletionPercent();
            if (progress.hasRemainingOutputs()) completion = Math.min(99, completion);
            return new BalancedReactionAdvance(
                0,
                progress.outcomes().stream()
                    .map(outcome -> new BalancedOutputDelta(outcome.uuid(), 0))
                    .toList(),
                completion,
                progress
            );
        }
        // The desired extent is the target percent of the total extent. The reachable extent is
        // the applied extent plus what the present inputs allow, computed in long arithmetic and
        // capped at the total.
        int target = class_3532.method_15340(targetCompletionPercent, 0, 100);
        int desiredExtent = targetAmountAtProgress(progress.totalExtent(), target, 100);
        int maximumReachableExtent = (int) Math.min(
            progress.totalExtent(),
            (long) progress.appliedExtent() + Math.max(0, availableExtent)
        );
        // The next extent never goes below the applied extent, so a lower target or fewer inputs
        // stalls progress instead of undoing it.
        int nextExtent = Math.max(
            progress.appliedExtent(),
            Math.min(desiredExtent, maximumReachableExtent)
        );
        int extentDelta = Math.max(0, nextExtent - progress.appliedExtent());

        List<BalancedReactionProgress.Outcome> advancedOutcomes =
            new ArrayList<>(progress.outcomes().size());
        List<BalancedOutputDelta> outputDeltas =
            new ArrayList<>(progress.outcomes().size());
        for (var outcome : progress.outcomes()) {
            // Each outcome is recomputed from its own total, not built from previous deltas, so
            // rounding does not pile up across pulses. For example, a total extent of 10, an
            // outcome total of 20 and a 50 percent target give a next extent of 5 and a next
            // amount of min(10, 20 × 5 / 10) = 10.
            int desiredAmount = targetAmountAtProgress(
                outcome.totalAmount(), target, 100);
            // An outcome cannot run ahead of the extent actually reached, and when the full extent
            // is reached it gets its whole total.
            int supportedAmount = nextExtent >= progress.totalExtent()
                ? outcome.totalAmount()
                : (int) ((long) outcome.totalAmount() * nextExtent / progress.totalExtent());
            int nextAmount = Math.max(
                outcome.appliedAmount(),
                Math.min(desiredAmount, supportedAmount)
            );
            advancedOutcomes.add(outcome.withAmounts(outcome.totalAmount(), nextAmount));
            outputDeltas.add(new BalancedOutputDelta(
                outcome.uuid(), nextAmount - outcome.appliedAmount()));
        }
        // Work follows the target percent and never drops below the work already done.
        int desiredWork = target >= 100
            ? progress.workTotal()
            : (int) ((long) progress.workTotal() * target / 100L);
        int nextWork = Math.max(progress.workDone(), desiredWork);
        if (desiredExtent > maximumReachableExtent) {
            //When the available extent caps progress, only count the work the reached extent supports.
            nextWork = constrainedWorkForExtent(progress, nextExtent, target, extentDelta);
        }
        BalancedReactionProgress advanced = progress.withState(
            nextExtent, advancedOutcomes, nextWork);
        int completion = advanced.workCompletionPercent();
        // Completion reads 100 only when both the extent and every outcome are complete. Otherwise
        // it is capped at 99.
        if (advanced.remainingExtent() > 0 || advanced.hasRemainingOutputs()) {
            completion = Math.min(99, completion);
        }
        return new BalancedReactionAdvance(
            extentDelta,
            outputDeltas,
            class_3532.method_15340(completion, 0, 100),
            advanced
        );
    }

    /**
     * Advances the registered whole equation and atomically consumes its target plus consumed reagent.
     * Catalyst input volume is measured but never removed.
     *
     * @return the display slice, or {@code null} when live chemistry no longer exactly matches the
     *         registered equation and retained product identities
     */
    @Nullable
    public static ReactionSlice reactBalancedSlice(
        MoleculeStorageComponent storage,
        SolutionComponent solution,
        ReactionDefinition definition,
        UUID firstUuid,
        UUID secondUuid,
        int temperatureCelsius,
        BalancedReactionProgress progress,
        int targetCompletionPercent
    ) {
        // Uses the default vessel capacity. The capacity overload below does the work.
        return reactBalancedSlice(storage, solution, definition, firstUuid, secondUuid, temperatureCelsius,
            progress, targetCompletionPercent, DEFAULT_REACTION_VESSEL_CAPACITY_MB);
    }

    /**
     * Limits the slice so that a balanced reaction work event never exceeds the vessel capacity.
     */
    @Nullable
    public static ReactionSlice reactBalancedSlice(
        MoleculeStorageComponent storage,
        SolutionComponent solution,
        ReactionDefinition definition,
        UUID firstUuid,
        UUID secondUuid,
        int temperatureCelsius,
        BalancedReactionProgress progress,
        int targetCompletionPercent,
        int vesselCapacityMb
    ) {
        // Stored progress is used only while it belongs to this definition and reactant pair, and
        // while conditions still hold without decomposition.
        if (!definition.id().equals(progress.definitionId())
            || !progress.matchesReactants(firstUuid, secondUuid)
            || !definition.conditionsMatch(temperatureCelsius, solution.getPhTimesTen(), true)
            || ReactionKinetics.decomposes(definition, temperatureCelsius)) {
            return null;
        }
        var registered = storage.getOrCreateBalancedReactionPlan(
            definition, firstUuid, secondUuid);
        // The registered plan must still match the stored inputs and outcomes exactly, in order.
        // Otherwise no slice is produced.
        if (registered == null || !matchesRegisteredEquation(progress, registered)) return null;
        SolutionComponent.MoleculeContents targetContents = findMoleculeContents(
            storage, solution, progress.target().uuid());
        SolutionComponent.MoleculeContents reagentContents = findMoleculeContents(
            storage, solution, progress.reagent().uuid());
        if (targetContents == null || reagentContents == null) return null;

        // The amounts present before the reaction started are rebuilt by adding back what the
        // applied extent consumed. A catalyst reagent counts at its present volume only.
        int targetOriginal = saturatedAdd(
            targetContents.volume(),
            saturatedMultiply(progress.appliedExtent(), progress.target().coefficient())
        );
        int reagentOriginal = progress.reagent().role() == BalancedReactionPlan.InputRole.CONSUMED_REACTANT
            ? saturatedAdd(
                reagentContents.volume(),
                saturatedMultiply(progress.appliedExtent(), progress.reagent().coefficient())
            )
            : reagentContents.volume();

        // The available extent comes from floor division of what is present. For example, 7 mB of
        // target with coefficient 2 allows 3, and 10 mB of consumed reagent with coefficient 4
        // allows 2, so 2 extents are available.
        int availableExtent = targetContents.volume() / progress.target().coefficient();
        if (progress.reagent().role() == BalancedReactionPlan.InputRole.CONSUMED_REACTANT) {
            availableExtent = Math.min(
                availableExtent, reagentContents.volume() / progress.reagent().coefficient());
        } else if (reagentContents.volume() <= 0) {
            return null;
        }
        // This advance is already limited by the vessel capacity, so the volumes consumed and
        // produced below fit the flask.
        BalancedReactionAdvance advance = advanceBalancedReactionProgressWithinCapacity(
            progress, targetCompletionPercent, availableExtent,
            solution.getVolume(), vesselCapacityMb);
        int targetConsumed = saturatedMultiply(
            advance.extentDelta(), progress.target().coefficient());
        int reagentConsumed =
            progress.reagent().role() == BalancedReactionPlan.InputRole.CONSUMED_REACTANT
                ? saturatedMultiply(advance.extentDelta(), progress.reagent().coefficient())
                : 0;
        // Target and consumed reagent are taken out by volume in the order the contents appear,
        // and every other entry, including the catalyst, is kept.
        List<SolutionComponent.Contents> contents = consumeBalancedInputs(
            storage,
            solution,
            progress.target().uuid(),
            targetConsumed,
            progress.reagent().uuid(),
            reagentConsumed
        );

        // Completion needs both the full extent and every outcome amount to have been applied.
        boolean completing = advance.progress().remainingExtent() <= 0
            && !advance.progress().hasRemainingOutputs();
        int completionPercent = completing ? 100 : advance.completionPercent();
        // The outcome list and outputDeltas share one index order, because
        // advanceBalancedReactionProgress fills both in the same loop.
        for (int index = 0; index < advance.progress().outcomes().size(); index++) {
            var outcome = advance.progress().outcomes().get(index);
            int amount =
                advance.outputDeltas().get(index).amount();
            Molecule molecule = storage.get(outcome.uuid());
            // An outcome molecule missing from storage discards the whole slice, including the
            // inputs already taken out of the local list.
            if (molecule == null) return null;
            // Water outcomes are added as plain WATER substance, not merged as a molecule, and
            // they are skipped when their amount is zero.
            if (ReactionCapability.WATER.matches(molecule)) {
                if (amount > 0) {
                    contents.add(
                        new SolutionComponent.SubstanceContents(
                            SolutionComponent.Substance.WATER,
                            amount
                        )
                    );
                }
                continue;
            }
            // A zero-amount merge on completion updates the completion percent of an existing
            // product entry. mergeMolecule adds no entry when the amount is zero and none exists.
            if (amount > 0 || completing) {
                mergeReactionProduct(contents, outcome.uuid(), molecule, amount, completionPercent);
            }
        }
        if (completing) {
            for (var outcome : advance.progress().outcomes()) {
                Molecule molecule = storage.get(outcome.uuid());
                if (molecule != null && !ReactionCapability.WATER.matches(molecule)) {
                    promoteReactionProductCompletion(contents, outcome.uuid());
                }
            }
        }
        // The definition's heat change is applied once, on completion, with bounds -273 and 1000
        // °C.
        int resultTemperature = completing
            ? class_3532.method_15340(temperatureCelsius + definition.heatDeltaCelsius(), -273, 1_000)
            : temperatureCelsius;
        // The reported result describes the whole equation at its total extent, not just this
        // slice.
        ReactionResolver.Result result = balancedWholeReactionResult(
            storage,
            contents,
            definition,
            firstUuid,
            secondUuid,
            progress,
            targetOriginal,
            reagentOriginal,
            temperatureCelsius
        );
        return new ReactionSlice(
            contents,
            resultTemperature,
            completing,
            false,
            completionPercent,
            result,
            null,
            advance.progress()
        );
    }

    //Keep a requested batch slice executable inside the receiver volume. If even one more batch cannot
    //fit, return a stalled but resumable state.
    private static BalancedReactionAdvance advanceBalancedReactionProgressWithinCapacity(
        BalancedReactionProgress progress,
        int targetCompletionPercent,
        int availableExtent,
        int currentVolumeMb,
        int vesselCapacityMb
    ) {
        // The full requested advance is tried first, and it is returned whenever its projected
        // volume fits.
        BalancedReactionAdvance requested = advanceBalancedReactionProgress(
            progress, targetCompletionPercent, availableExtent);
        if (projectedVolume(currentVolumeMb, progress, requested)
            <= Math.max(0, vesselCapacityMb)) {
            return requested;
        }
        // The stalled advance keeps the progress as it is, with zero deltas, and is the fallback
        // for every case that cannot fit.
        BalancedReactionAdvance stalled = capacityStalledAdvance(progress);
        int netGrowth = netVolumeChangePerExtent(progress);
        // If the net change is not positive, a smaller extent would not lower the volume, and a
        // vessel already over capacity cannot fit any extent. Both cases stall.
        if (netGrowth <= 0 || currentVolumeMb > Math.max(0, vesselCapacityMb)) {
            return stalled;
        }
        //With a positive net growth per extent the volume rises with the extent, so binary-search the
        //largest extent that still fits.
        int low = 0;
        // The search runs over the available extent passed in, rather than over the requested
        // result, because that argument is what limits each candidate advance.
        int high = Math.max(0, availableExtent);
        BalancedReactionAdvance best = stalled;
        while (low < high) {
            // The midpoint rounds up, so low always moves when middle fits. With low 0 and high 1
            // the middle is 1, which prevents an endless loop.
            int middle = low + (high - low + 1) / 2;
            BalancedReactionAdvance candidate = advanceBalancedReactionProgress(
                progress, targetCompletionPercent, middle);
            if (projectedVolume(currentVolumeMb, progress, candidate)
                <= vesselCapacityMb) {
                low = middle;
                best = candidate;
            } else {
                high = middle - 1;
            }
        }
        // When not even one extent fits, the result is the stalled advance.
        return low == 0 ? stalled : best;
    }

    private static BalancedReactionAdvance capacityStalledAdvance(BalancedReactionProgress progress) {
        // Like the zero-extent branch of advanceBalancedReactionProgress, completion is capped at
        // 99 while anything remains, so a stalled reaction never reports completion.
        int completion = progress.workCompletionPercent();
        if (progress.remainingExtent() > 0 || progress.hasRemainingOutputs()) {
            completion = Math.min(99, completion);
        }
        return new BalancedReactionAdvance(
            0,
            progress.outcomes().stream()
                .map(outcome -> new BalancedOutputDelta(outcome.uuid(), 0))
                .toList(),
            completion,
            progress
        );
    }

    private static int constrainedWorkForExtent(
        BalancedReactionProgress progress,
        int nextExtent,
        int requestedCompletionPercent,
        int extentDelta
    ) {
        // With no extent gained, no new work is credited.
        if (extentDelta <= 0) return progress.workDone();
        // This finds the highest percent whose floored target extent is still at most nextExtent.
        // For example, with a total of 10 and a next extent of 3, (400 − 1) / 10 = 39, since 39
        // percent targets 3 extents and 40 percent targets 4. Below the full extent the value is
        // capped at 99.
        int reachableCompletion = nextExtent >= progress.totalExtent()
            ? 100
            : (int) Math.min(
                99L,
                ((nextExtent + 1L) * 100L - 1L)
                    / Math.max(1, progress.totalExtent())
            );
        int cappedCompletion = Math.min(
            class_3532.method_15340(requestedCompletionPercent, 0, 100), reachableCompletion);
        int cappedWork = cappedCompletion >= 100
            ? progress.workTotal()
            : (int) ((long) progress.workTotal() * cappedCompletion / 100L);
        // Work never falls below what was already done, even when the cap works out lower.
        return Math.max(progress.workDone(), cappedWork);
    }

    private static long projectedVolume(
        int currentVolumeMb,
        BalancedReactionProgress progress,
        BalancedReactionAdvance advance
    ) {
        // Consumed volume is the extent delta times the target coefficient, plus the reagent
        // coefficient only for a consumed reagent. Produced volume is the sum of the output
        // deltas, and the result is never below zero.
        long consumed = (long) advance.extentDelta() * progress.target().coefficient();
        if (progress.reagent().role() == BalancedReactionPlan.InputRole.CONSUMED_REACTANT) {
            consumed += (long) advance.extentDelta()
                * progress.reagent().coefficient();
        }
        long produced = advance.outputDeltas().stream()
            .mapToLong(BalancedOutputDelta::amount)
            .sum();
        return Math.max(0L, Math.max(0, currentVolumeMb) - consumed + produced);
    }

    private static int netVolumeChangePerExtent(BalancedReactionProgress progress) {
        // Mirrors the plan overload but sums every stored outcome coefficient, so it can be used
        // without fetching the registered plan.
        long outputs = progress.outcomes().stream()
            .mapToLong(BalancedReactionProgress.Outcome::coefficient)
            .sum();
        long consumed = progress.target().coefficient();
        if (progress.reagent().role() == BalancedReactionPlan.InputRole.CONSUMED_REACTANT) {
            consumed += progress.reagent().coefficient();
        }
        return (int) Math.max(
            Integer.MIN_VALUE,
            Math.min(Integer.MAX_VALUE, outputs - consumed)
        );
    }

    private static List<SolutionComponent.Contents> consumeBalancedInputs(
        MoleculeStorageComponent storage,
        SolutionComponent solution,
        UUID targetUuid,
        int targetAmount,
        UUID reagentUuid,
        int reagentAmount
    ) {
        List<SolutionComponent.Contents> contents = new ArrayList<>();
        int targetRemaining = Math.max(0, targetAmount);
        int reagentRemaining = Math.max(0, reagentAmount);
        // Each entry is matched against the target before the reagent. An entry that could match
        // either, such as water, is therefore drawn for the target first.
        for (var existing : solution.getContents()) {
            if (targetRemaining > 0
                && matchesReactantContents(storage, existing, targetUuid)) {
                int consumed =
                    Math.min(existing.volume(), targetRemaining);
                targetRemaining -= consumed;
                // Entries used up completely are dropped, and partly used entries are kept with
                // the volume that is left.
                if (existing.volume() > consumed) {
                    contents.add(
                        existing.withVolume(
                            existing.volume() - consumed
                        )
                    );
                }
                continue;
            }
            if (reagentRemaining > 0
                && matchesReactantContents(storage, existing, reagentUuid)) {
                int consumed =
                    Math.min(existing.volume(), reagentRemaining);
                reagentRemaining -= consumed;
                if (existing.volume() > consumed) {
                    contents.add(
                        existing.withVolume(
                            existing.volume() - consumed
                        )
                    );
                }
                continue;
            }
            //Catalyst volume and unrelated chemistry are retained exactly once.
            contents.add(existing);
        }
        if (targetRemaining > 0 || reagentRemaining > 0) {
            //Fail rather than produce a product from reactants that were not actually present.
            throw new IllegalStateException(
                "Balanced reaction consumed beyond the preflighted contents"
            );
        }
        return contents;
    }

    /**
     * Outcomes are compared by index, so the same outcomes in a different order count as a
     * mismatch.
     */
    private static boolean matchesRegisteredEquation(
        BalancedReactionProgress progress,
        MoleculeStorageComponent.RegisteredBalancedReactionPlan registered
    ) {
        BalancedReactionPlan plan = registered.plan();
        if (!progress.target().uuid().equals(registered.targetUuid())
            || progress.target().coefficient() != plan.target().coefficient()
            || progress.target().role() != plan.target().role()
            || !progress.reagent().uuid().equals(registered.reagentUuid())
            || progress.reagent().coefficient() != plan.reagent().coefficient()
            || progress.reagent().role() != plan.reagent().role()) {
            return false;
        }
        var registeredOutcomes = registered.outcomes();
        if (registeredOutcomes.size() != progress.outcomes().size()) return false;
        for (int index = 0; index < registeredOutcomes.size(); index++) {
            MoleculeStorageComponent.RegisteredOutcome expected =
                registeredOutcomes.get(index);
            var actual = progress.outcomes().get(index);
            if (!expected.uuid().equals(actual.uuid())
                || expected.coefficient() != actual.coefficient()
                || expected.role() != actual.role()) {
                return false;
            }
        }
        return true;
    }

    private static ReactionResolver.Result balancedWholeReactionResult(
        MoleculeStorageComponent storage,
        List<SolutionComponent.Contents> contents,
        ReactionDefinition definition,
        UUID firstUuid,
        UUID secondUuid,
        BalancedReactionProgress progress,
        int targetOriginal,
        int reagentOriginal,
        int temperatureCelsius
    ) {
        int targetConsumed = saturatedMultiply(
            progress.totalExtent(), progress.target().coefficient());
        int reagentConsumed =
            progress.reagent().role() == BalancedReactionPlan.InputRole.CONSUMED_REACTANT
                ? saturatedMultiply(progress.totalExtent(), progress.reagent().coefficient())
                : 0;
        // Consumed amounts are reported in first and second order, not target and reagent order,
        // by checking which of the pair is the target.
        boolean targetIsFirst = progress.target().uuid().equals(firstUuid);
        int consumedFirst = targetIsFirst ? targetConsumed : reagentConsumed;
        int consumedSecond = targetIsFirst ? reagentConsumed : targetConsumed;
        int firstRemaining = contentVolume(storage, contents, firstUuid);
        int secondRemaining = contentVolume(storage, contents, secondUuid);
        // Purity is judged from the amounts present when the reaction began, not from what is
        // present now.
        int purity = balancedPurityBasisPoints(progress, targetOriginal, reagentOriginal);
        return new ReactionResolver.Result(
            ReactionResolver.Status.SUCCESS,
            consumedFirst,
            consumedSecond,
            firstRemaining,
            secondRemaining,
            progress.majorOutcome().totalAmount(),
            ReactionKinetics.yieldBasisPoints(definition, temperatureCelsius),
            purity
        );
    }

    static int balancedPurityBasisPoints(BalancedReactionProgress progress,
            int targetAvailable, int reagentAvailable) {
        //Catalyst presence never creates an excess-reactant ratio penalty.
        if (progress.reagent().role() == BalancedReactionPlan.InputRole.CATALYST) {
            // A catalyst reagent gives full purity.
            return 10_000;
        }
        // The ideal target matches the present reagent by the coefficient ratio. Worked example:
        // coefficients 1 and 2, with 60 target and 100 reagent, give an ideal of 50, an error of
        // 10 × 10,000 / 60 = 1666 and a purity of 10,000 − 833 = 9167, with bounds 5000 and
        // 10,000.
        long idealTarget = (long) Math.max(0, reagentAvailable)
            * progress.target().coefficient()
            / progress.reagent().coefficient();
        long target = Math.max(0, targetAvailable);
        long denominator = Math.max(1L, Math.max(target, idealTarget));
        int ratioError = (int) Math.min(10_000L, Math.abs(target - idealTarget) * 10_000L / denominator);
        return class_3532.method_15340(10_000 - (ratioError / 2), 5_000, 10_000);
    }

    private static int contentVolume(
        MoleculeStorageComponent storage,
        List<SolutionComponent.Contents> contents,
        UUID uuid
    ) {
        // Water reactants also count water and deionized-water entries through
        // matchesReactantContents, and the sum stops at Integer.MAX_VALUE instead of wrapping.
        int volume = 0;
        for (var content : contents) {
            if (matchesReactantContents(storage, content, uuid)) {
                volume = saturatedAdd(volume, content.volume());
            }
        }
        return volume;
    }

    private static int saturatedMultiply(int first, int second) {
        // Negative factors are treated as zero, and the product is capped at Integer.MAX_VALUE.
        return (int) Math.min(
            Integer.MAX_VALUE,
            (long) Math.max(0, first) * Math.max(0, second)
        );
    }

    private static int saturatedAdd(int first, int second) {
        // Negative terms are treated as zero, and the sum is capped at Integer.MAX_VALUE.
        return (int) Math.min(
            Integer.MAX_VALUE,
            (long) Math.max(0, first) + Math.max(0, second)
        );
    }

    /**
     * Creates scalar reaction progress for the pair from their current volumes.
     */
    @Nullable
    public static SolutionComponent.ReactionProgress createReactionProgress(
        MoleculeStorageComponent storage,
        SolutionComponent solution,
        ReactionDefinition definition,
        UUID firstUuid,
        Molecule first,
        UUID secondUuid,
        Molecule second,
        int temperatureCelsius,
        boolean stirring
    ) {
        // Starts with a legacy completion of 0, so the totals equal what the present reactants
        // support.
        return createReactionProgress(
            storage,
            solution,
            definition,
            firstUuid,
            first,
            secondUuid,
            second,
            temperatureCelsius,
            stirring,
            0
        );
    }

    /**
     * Creates scalar reaction progress, inferring its totals from a legacy completion percentage.
     */
    @Nullable
    public static SolutionComponent.ReactionProgress createReactionProgress(
        MoleculeStorageComponent storage,
        SolutionComponent solution,
        ReactionDefinition definition,
        UUID firstUuid,
        Molecule first,
        UUID secondUuid,
        Molecule second,
        int temperatureCelsius,
        boolean stirring,
        int legacyCompletionPercent
    ) {
        SolutionComponent.MoleculeContents firstContents =
            findMoleculeContents(storage, solution, firstUuid);
        SolutionComponent.MoleculeContents secondContents =
            findMoleculeContents(storage, solution, secondUuid);
        if (firstContents == null || secondContents == null) return null;

        // The full reaction is resolved against everything present. A decomposition is still
        // accepted so that the decomposing slice can consume its reactants.
        ReactionResolver.Result resolved = ReactionResolver.resolve(
            definition,
            first,
            firstContents.volume(),
            second,
            secondContents.volume(),
            temperatureCelsius,
            solution.getPhTimesTen(),
            stirring
        );
        if (resolved.status() != ReactionResolver.Status.SUCCESS
            && resolved.status() != ReactionResolver.Status.DECOMPOSED) {
            return null;
        }

        // When the pair matches the definition in reverse order, the parts are swapped so
        // firstParts always applies to firstUuid.
        boolean forward =
            definition.first().matches(first) && definition.second().matches(second);
        int firstParts = forward
            ? definition.firstParts()
            : definition.secondParts();
        int secondParts = forward
            ? definition.secondParts()
            : definition.firstParts();
        // Batches are limited by the scarcer reactant. For example, 9 consumed at 2 parts and 6
        // consumed at 1 part give min(4, 6) = 4.
        int remainingBatches = Math.min(
            resolved.consumedFirst() / Math.max(1, firstParts),
            resolved.consumedSecond() / Math.max(1, secondParts)
        );
        if (remainingBatches <= 0) return null;
        //Infer the original work and output amounts from the preserved display percentage.
        int legacyPercent = class_3532.method_15340(legacyCompletionPercent, 0, 99);
        // Worked example: 4 remaining batches at 60 percent give (400 + 39) / 40 = 10 total and 6
        // already applied. Capping the percent at 99 keeps the division defined.
        int totalBatches = inferredTotalFromRemainingAtProgress(remainingBatches, legacyPercent);
        int appliedBatches = Math.max(0, totalBatches - remainingBatches);
        // A decomposing reaction plans no product, so only reactant consumption is tracked.
        int remainingProduct = resolved.status() == ReactionResolver.Status.DECOMPOSED ? 0 : resolved.productAmount();
        int totalProduct = inferredTotalFromRemainingAtProgress(remainingProduct, legacyPercent);
        int appliedProduct = Math.max(0, totalProduct - remainingProduct);

        UUID productUuid =
            storage.getOrCreateReactionProduct(definition, firstUuid, secondUuid);
        // Only the read-only legacy definition falls back to looking up a product already recorded
        // for this pair.
        if (productUuid == null && definition == ReactionDefinition.LEGACY_READ_ONLY) {
            productUuid = storage.findProductUuid(new Reactants(firstUuid, secondUuid));
        }
        if (productUuid == null) return null;
        return new SolutionComponent.ReactionProgress(
            firstUuid,
            secondUuid,
            productUuid,
            totalBatches,
            appliedBatches,
            totalProduct,
            appliedProduct
        ).withCompletionPercent(legacyPercent);
    }

    /**
     * Inverts {@code remaining = total * (1 - percent)} using only non-negative integer operations.
     */
    public static int inferredTotalFromRemainingAtProgress(
        int remainingAmount, int completionPercent
    ) {
        int remaining = Math.max(0, remainingAmount);
        int completion = class_3532.method_15340(completionPercent, 0, 99);
        if (remaining <= 0 || completion <= 0) return remaining;
        // This is ceiling division, so the inferred total never falls short. For example, 1
        // remaining at 30 percent gives (100 + 69) / 70 = 2. With zero completion or nothing
        // remaining, the remaining amount is returned unchanged.
        return (int) Math.min(
            Integer.MAX_VALUE,
            (remaining * 100L + (99L - completion)) / (100L - completion)
        );
    }

    /**
     * Advances scalar reaction progress toward the target percentage, limited by the available batches.
     */
    public static ReactionAdvance advanceReactionProgress(
        SolutionComponent.ReactionProgress progress,
        int targetCompletionPercent,
        int availableBatches
    ) {
        // With no batches, nothing advances, and completion is capped at 99 while product is still
        // outstanding.
        if (progress.totalBatches() <= 0) {
            int completion = progress.workCompletionPercent();
            if (progress.remainingProductAmount() > 0) {
                completion = Math.min(99, completion);
            }
            return new ReactionAdvance(0, 0, completion, progress);
        }
        int target = class_3532.method_15340(targetCompletionPercent, 0, 100);
        int desiredBatches = targetAmountAtProgress(progress.totalBatches(), target, 100);
        // Reachable batches are computed in long arithmetic as applied plus available, capped at
        // the total, and the next batch count never goes below the applied count.
        int maximumReachableBatches = (int) Math.min(
            progress.totalBatches(),
            (long) progress.appliedBatches() + Math.max(0, availableBatches)
        );
        int nextBatches = Math.max(progress.appliedBatches(), Math.min(desiredBatches, maximumReachableBatches));
        int desiredProduct = targetAmountAtProgress(progress.totalProductAmount(), target, 100);
        int supportedProduct;
        if (progress.totalBatches() <= 0) {
            supportedProduct = 0;
        } else if (nextBatches <= 0) {
            supportedProduct = 0;
        } else {
            // Product supported by the batch count is rounded up. For example, 10 product over 3
            // batches with 1 batch done gives (10 + 2) / 3 = 4, so small early batches still yield
            // some product.
            supportedProduct = (int) Math.min(
                Integer.MAX_VALUE,
                ((long) progress.totalProductAmount() * nextBatches + progress.totalBatches() - 1L)
                    / progress.totalBatches()
            );
        }
        int nextProduct = Math.max(progress.appliedProductAmount(), Math.min(desiredProduct, supportedProduct));
        // At a 100 percent target with every batch applied, the product is set to its full total,
        // which closes any rounding gap.
        if (target >= 100 && progress.totalBatches() > 0 && nextBatches >= progress.totalBatches()) {
            nextProduct = progress.totalProductAmount();
        }
        int desiredWork = target >= 100 ? progress.workTotal() : (int) ((long) progress.workTotal() * target / 100L);
        SolutionComponent.ReactionProgress advanced = progress.withAppliedAndWork(
            nextBatches, nextProduct, Math.max(progress.workDone(), desiredWork));
        int completion = advanced.workCompletionPercent();
        // Anything still remaining holds completion at 99, so 100 is reported only when the
        // reaction is fully done.
        if (advanced.remainingBatches() > 0 || advanced.remainingProductAmount() > 0) {
            completion = Math.min(99, completion);
        }
        return new ReactionAdvance(Math.max(0, nextBatches - progress.appliedBatches()),
            Math.max(0, nextProduct - progress.appliedProductAmount()),
            class_3532.method_15340(completion, 0, 100),
            advanced);
    }

    /**
     * Computes one scalar reaction slice: consumes the reactants for the batches applied and adds the
     * product made.
     */
    @Nullable
    public static ReactionSlice reactSlice(
        MoleculeStorageComponent storage,
        SolutionComponent solution,
        ReactionDefinition definition,
        UUID firstUuid,
        Molecule first,
        UUID secondUuid,
        Molecule second,
        int temperatureCelsius,
        boolean stirring,
        SolutionComponent.ReactionProgress reactionProgress,
        int targetCompletionPercent
    ) {
        SolutionComponent.MoleculeContents firstContents =
            findMoleculeContents(storage, solution, firstUuid);
        SolutionComponent.MoleculeContents secondContents =
            findMoleculeContents(storage, solution, secondUuid);
        if (firstContents == null || secondContents == null) return null;
        // The current volumes are resolved first. Statuses other than success or decomposition
        // mean the live mixture no longer supports the reaction.
        ReactionResolver.Result fullReaction = ReactionResolver.resolve(
            definition, first, firstContents.volume(),
            second, secondContents.volume(), temperatureCelsius,
            solution.getPhTimesTen(), stirring);
        if (fullReaction.status() != ReactionResolver.Status.SUCCESS
            && fullReaction.status() != ReactionResolver.Status.DECOMPOSED) {
            return null;
        }

        UUID productUuid = reactionProgress.productUuid();
        int targetCompletion = class_3532.method_15340(targetCompletionPercent, 0, 100);
        boolean decomposing = fullReaction.status() == ReactionResolver.Status.DECOMPOSED;
        boolean forward = definition.first().matches(first) && definition.second().matches(second);
        int firstParts = forward ? definition.firstParts() : definition.secondParts();
        int secondParts = forward ? definition.secondParts() : definition.firstParts();
        //The reactants present cap how many batches this slice can apply.
        int availableBatches = Math.min(
            firstContents.volume() / Math.max(1, firstParts),
            secondContents.volume() / Math.max(1, secondParts));
        // A decomposing reaction is driven to 100 in one slice, while other reactions move toward
        // the pulse's target.
        ReactionAdvance advance = advanceReactionProgress(
            reactionProgress, decomposing ? 100 : targetCompletion, availableBatches);
        int sliceBatches = advance.batchDelta();
        int consumedFirst = sliceBatches * firstParts;
        int consumedSecond = sliceBatches * secondParts;
        int scaledProduct = advance.productDelta();

        // Consumption is capped at the present volume, so a parts mismatch cannot make an entry's
        // volume negative.
        consumedFirst = Math.min(consumedFirst, firstContents.volume());
        consumedSecond = Math.min(consumedSecond, secondContents.volume());

        int remainingFirst = firstContents.volume() - consumedFirst;
        int remainingSecond = secondContents.volume() - consumedSecond;
        // A progress with nothing to do cannot be completed, because at least one total must have
        // been positive.
        boolean completing =
            (reactionProgress.totalBatches() > 0 || reactionProgress.totalProductAmount() > 0)
                && advance.progress().remainingBatches() <= 0
                && advance.progress().remainingProductAmount() <= 0;
        List<SolutionComponent.Contents> contents = new ArrayList<>();
        int firstToConsume = consumedFirst;
        int secondToConsume = consumedSecond;
        // The first reactant is checked before the second, so an entry that matches both is
        // charged to the first until its share is used up.
        for (var existing : solution.getContents()) {
            if (firstToConsume > 0 && matchesReactantContents(storage, existing, firstUuid)) {
                int consumed = Math.min(existing.volume(), firstToConsume);
                firstToConsume -= consumed;
                if (existing.volume() > consumed) {
                    contents.add(existing.withVolume(existing.volume() - consumed));
                }
            } else if (secondToConsume > 0 && matchesReactantContents(storage, existing, secondUuid)) {
                int consumed = Math.min(existing.volume(), secondToConsume);
                secondToConsume -= consumed;
                if (existing.volume() > consumed) {
                    contents.add(existing.withVolume(existing.volume() - consumed));
                }
            } else {
                contents.add(existing);
            }
        }
        int resultTemperature = completing
            ? class_3532.method_15340(temperatureCelsius + definition.heatDeltaCelsius(), -273, 1_000)
            : temperatureCelsius;
        // A decomposition that has not finished returns the contents and temperature unchanged
        // with its preserved completion. A finished one consumes the reactants, adds no product
        // and flags the slice as decomposed.
        if (fullReaction.status() == ReactionResolver.Status.DECOMPOSED) {
            if (!completing) {
                return new ReactionSlice(
                    List.copyOf(solution.getContents()),
                    temperatureCelsius,
                    false,
                    false,
                    preservedReactionCompletion(reactionProgress),
                    fullReaction,
                    reactionProgress
                );
            }
            return new ReactionSlice(
                contents, resultTemperature, true, true, 100,
                wholeReactionResult(fullReaction, reactionProgress, firstParts, secondParts,
                    remainingFirst, remainingSecond), advance.progress());
        }

        // The product molecule is looked up only when product is added or the reaction completes,
        // and a missing product then voids the slice.
        Molecule product = scaledProduct <= 0 && !completing
            ? null : storage.get(productUuid);
        if (!(scaledProduct <= 0 && !completing) && product == null) return null;
        int productVolume = scaledProduct;
        int waterVolume = 0;
        // Ionic acid-base neutralization gives half its product increment as water.
        // halfShareOfIncrement keeps the running water total at half the applied product, rounded
        // down. For example, 5 applied plus 4 added gives 4 − 2 = 2 water and 2 product.
        if (product != null && product.isIonic()
            && definition.kind() == ReactionDefinition.Kind.ACID_BASE_NEUTRALIZATION) {
            waterVolume = halfShareOfIncrement(
                reactionProgress.appliedProductAmount(), scaledProduct);
            productVolume -= waterVolume;
        }
        int completionPercent = completing ? 100 : advance.completionPercent();
        if (product != null && (productVolume > 0 || completing)) {
            mergeReactionProduct(contents, productUuid, product, productVolume, completionPercent);
        }
        if (waterVolume > 0) {
            contents.add(new SolutionComponent.SubstanceContents(
                SolutionComponent.Substance.WATER, waterVolume));
        }
        if (completing) {
            promoteReactionProductCompletion(contents, productUuid);
        }
        // A completing slice reports whole-reaction totals, and an unfinished one reports the
        // resolution of the current volumes.
        return new ReactionSlice(
            contents,
            resultTemperature,
            completing,
            false,
            completionPercent,
            completing
                ? wholeReactionResult(fullReaction, reactionProgress, firstParts, secondParts,
                remainingFirst, remainingSecond)
                : fullReaction,
            advance.progress()
        );
    }

    /** Completion kept while a decomposing reaction has not finished. */
    static int preservedReactionCompletion(
        SolutionComponent.ReactionProgress reactionProgress
    ) {
        return reactionProgress.workCompletionPercent();
    }

    private static ReactionResolver.Result wholeReactionResult(
        ReactionResolver.Result current,
        SolutionComponent.ReactionProgress progress,
        int firstParts,
        int secondParts,
        int firstRemaining,
        int secondRemaining
    ) {
        // Totals are the full batch count times each side's parts, capped at Integer.MAX_VALUE.
        // Remaining volumes are never reported below zero.
        int consumedFirst = (int) Math.min(Integer.MAX_VALUE,
            (long) progress.totalBatches() * firstParts);
        int consumedSecond = (int) Math.min(Integer.MAX_VALUE,
            (long) progress.totalBatches() * secondParts);
        return new ReactionResolver.Result(
            current.status(),
            consumedFirst,
            consumedSecond,
            Math.max(0, firstRemaining),
            Math.max(0, secondRemaining),
            progress.totalProductAmount(),
            current.yieldBasisPoints(),
            current.purityBasisPoints()
        );
    }

    @Nullable
    private static SolutionComponent.MoleculeContents findMoleculeContents(
        MoleculeStorageComponent storage, SolutionComponent solution, UUID uuid
    ) {
        // The first molecule entry with this uuid wins. Otherwise a water-matching molecule gets a
        // made-up entry that pools all water and deionized-water volume, has completion 0, and is
        // null when that pool is empty.
        for (var contents : solution.getContents()) {
            if (contents instanceof SolutionComponent.MoleculeContents molecule
                && molecule.uuid().equals(uuid)) {
                return molecule;
            }
        }
        Molecule molecule = storage.get(uuid);
        if (molecule == null || !ReactionCapability.WATER.matches(molecule)) return null;
        int waterVolume = solution.getContents().stream()
            .filter(entry -> entry.has(SolutionComponent.Substance.WATER)
                || entry.has(SolutionComponent.Substance.DEIONIZED_WATER))
            .mapToInt(SolutionComponent.Contents::volume)
            .sum();
        return waterVolume <= 0 ? null : new SolutionComponent.MoleculeContents(
            uuid, Optional.empty(), molecule.getColor(), waterVolume, 0);
    }

    private static boolean matchesReactantContents(
        MoleculeStorageComponent storage,
        SolutionComponent.Contents contents,
        UUID uuid
    ) {
        // Water molecules match plain water and deionized-water entries as well as entries
        // carrying their uuid.
        if (contents.has(uuid)) return true;
        Molecule molecule = storage.get(uuid);
        return molecule != null && ReactionCapability.WATER.matches(molecule)
            && (contents.has(SolutionComponent.Substance.WATER)
            || contents.has(SolutionComponent.Substance.DEIONIZED_WATER));
    }

    private static boolean containsReactant(
        MoleculeStorageComponent storage, SolutionComponent solution, UUID uuid
    ) {
        return findMoleculeContents(storage, solution, uuid) != null;
    }

    private static int completionPercentOf(SolutionComponent solution, UUID uuid) {
        // Only the first entry for the uuid counts, and a missing entry reads as 0 percent.
        SolutionComponent.MoleculeContents contents = solution.getContents().stream()
            .filter(entry -> entry instanceof SolutionComponent.MoleculeContents molecule
                && molecule.uuid().equals(uuid))
            .map(SolutionComponent.MoleculeContents.class::cast)
            .findFirst()
            .orElse(null);
        return contents == null ? 0 : contents.completionPercent();
    }

    /**
     * Uses the same priority as react's starting completion: an active marker first, then the
     * product entry's own percent.
     */
    public static int reactionBatchCompletionPercent(
        SolutionComponent solution, ReactionParticipants participants
    ) {
        Optional<SolutionComponent.ProcessMarker> marker =
            findReactionProcessMarker(solution, participants);
        if (marker.isPresent()) return marker.get().completionPercent();
        return participants.productUuid() == null
            ? 0
            : completionPercentOf(solution, participants.productUuid());
    }

    public static Optional<SolutionComponent.ProcessMarker> findActiveProcessMarker(
        SolutionComponent solution, SolutionComponent.ProcessKind kind
    ) {
        // Returns the first incomplete marker of the kind in stored order, even if several exist.
        return solution.getProcessMarkers().stream()
            .filter(marker -> marker.kind() == kind && marker.isIncomplete())
            .findFirst();
    }

    public static Optional<SolutionComponent.ProcessMarker> findReactionProcessMarker(
        SolutionComponent solution, ReactionParticipants participants
    ) {
        // A participant that came from a marker carries that marker's id, and the lookup checks
        // only that it is still an incomplete REACTING marker.
        if (participants.batchId() != null) {
            //A known batch id identifies the marker directly.
            return solution.getProcessMarker(participants.batchId())
                .filter(marker -> marker.kind()
                    == SolutionComponent.ProcessKind.REACTING)
                .filter(SolutionComponent.ProcessMarker::isIncomplete);
        }
        // Otherwise the first incomplete REACTING marker whose stored progress names these
        // reactants is used.
        List<SolutionComponent.ProcessMarker> candidates = solution.getProcessMarkers().stream()
            .filter(marker -> marker.kind() == SolutionComponent.ProcessKind.REACTING)
            .filter(SolutionComponent.ProcessMarker::isIncomplete)
            .filter(marker -> markerMatchesParticipants(marker, participants)).toList();
        if (!candidates.isEmpty()) return Optional.of(candidates.getFirst());
        // Only when a product is known can an untyped legacy marker be adopted.
        if (participants.productUuid() == null) return Optional.empty();
        //Fall back to an untyped legacy marker only when it is the only one.
        List<SolutionComponent.ProcessMarker> legacy = solution.getProcessMarkers().stream()
            .filter(marker -> marker.kind() == SolutionComponent.ProcessKind.REACTING)
            .filter(SolutionComponent.ProcessMarker::isIncomplete)
            .filter(marker -> marker.reactionProgress().isEmpty()
                && marker.balancedReactionProgress().isEmpty())
            .toList();
        // Two or more untyped legacy markers would be ambiguous, so neither is adopted.
        return legacy.size() == 1 ? Optional.of(legacy.getFirst()) : Optional.empty();
    }

    private static boolean markerMatchesParticipants(
        SolutionComponent.ProcessMarker marker,
        ReactionParticipants participants
    ) {
        // Balanced progress with no extent and no outcome totals never matches, so an empty marker
        // cannot capture a pair.
        if (marker.balancedReactionProgress().isPresent()) {
            var progress = marker.balancedReactionProgress().get();
            if (progress.totalExtent() <= 0
                && progress.outcomes().stream().allMatch(outcome -> outcome.totalAmount() <= 0)) {
                return false;
            }
            return progress.matchesReactants(participants.firstUuid(), participants.secondUuid())
                && (participants.productUuid() == null
                || progress.majorProductUuid().equals(participants.productUuid()));
        }
        // Markers without typed progress never match here. Legacy markers are adopted only through
        // the single-marker fallback in findReactionProcessMarker.
        if (marker.reactionProgress().isEmpty()) return false;
        SolutionComponent.ReactionProgress progress = marker.reactionProgress().get();
        if (progress.totalBatches() <= 0 && progress.totalProductAmount() <= 0) return false;
        // Without a known product, matching the reactants is enough. With one, the stored product
        // must match as well.
        return participants.productUuid() == null
            ? progress.matchesReactants(participants.firstUuid(), participants.secondUuid())
            : progress.matches(
                participants.firstUuid(),
                participants.secondUuid(),
                participants.productUuid()
            );
    }

    public record ReactionParticipants(
        UUID firstUuid,
        UUID secondUuid,
        @Nullable UUID productUuid,
        @Nullable UUID batchId
    ) {
        /**
         * Convenience form for participants found without a marker.
         */
        public ReactionParticipants(UUID firstUuid, UUID secondUuid, @Nullable UUID productUuid) {
            this(firstUuid, secondUuid, productUuid, null);
        }

        @Nullable
        public UUID productUuid() {
            return productUuid;
        }

        @Nullable
        public UUID batchId() {
            return batchId;
        }
    }

    @Nullable
    public static ReactionParticipants findReactionParticipants(
        MoleculeStorageComponent storage, SolutionComponent solution
    ) {
        // Incomplete REACTING markers whose two inputs are still present come first, so an
        // interrupted reaction resumes before any other pair is tried.
        for (var marker : solution.getProcessMarkers()) {
            if (marker.kind() == SolutionComponent.ProcessKind.REACTING && marker.isIncomplete()) {
                if (marker.balancedReactionProgress().isPresent()) {
                    var progress = marker.balancedReactionProgress().get();
                    if (containsReactant(storage, solution, progress.target().uuid())
                        && containsReactant(storage, solution, progress.reagent().uuid())) {
                        return new ReactionParticipants(
                            progress.target().uuid(),
                            progress.reagent().uuid(),
                            progress.majorProductUuid(),
                            marker.batchId()
                        );
                    }
                    // A balanced marker whose inputs are gone is skipped rather than checked as
                    // scalar progress.
                    continue;
                }
                if (marker.reactionProgress().isEmpty()) continue;
                SolutionComponent.ReactionProgress progress =
                    marker.reactionProgress().get();
                if (containsReactant(storage, solution, progress.firstReactantUuid())
                    && containsReactant(storage, solution, progress.secondReactantUuid())) {
                    return new ReactionParticipants(
                        progress.firstReactantUuid(),
                        progress.secondReactantUuid(),
                        progress.productUuid(),
                        marker.batchId()
                    );
                }
            }
        }

        // Next, a product that is still processing is paired with the reactants storage recorded
        // for it, provided both reactants are still in the solution.
        for (var content : solution.getContents()) {
            if (content instanceof SolutionComponent.MoleculeContents product
                && product.isStillProcessing()) {
                for (Map.Entry<Reactants, UUID> entry :
                    storage.getReactants().entrySet()) {
                    if (!entry.getValue().equals(product.uuid())) continue;
                    Reactants reactants = entry.getKey();
                    if (solution.contains(reactants.first(), 1)
                        && solution.contains(reactants.second(), 1)) {
                        return new ReactionParticipants(
                            reactants.first(), reactants.second(), product.uuid());
                    }
                }
            }
        }

        //Otherwise search every pair of the present molecules, and water, for a known reaction.
        List<UUID> candidates = new ArrayList<>();
        for (var content : solution.getContents()) {
            if (content instanceof SolutionComponent.MoleculeContents molecule) {
                candidates.add(molecule.uuid());
            }
        }
        if (solution.contains(SolutionComponent.Substance.WATER, 1)
            || solution.contains(SolutionComponent.Substance.DEIONIZED_WATER, 1)) {
            // Water gets a molecule uuid from storage, which lets it pair with dissolved molecules
            // like any other reactant.
            UUID waterUuid = storage.getOrCreateWater();
            if (!candidates.contains(waterUuid)) candidates.add(waterUuid);
        }
        // Pairs are tried in content order, each unordered pair once, and the first pair with a
        // usable definition wins.
        for (int firstIndex = 0; firstIndex < candidates.size(); firstIndex++) {
            UUID first = candidates.get(firstIndex);
            Molecule firstMolecule = storage.get(first);
            if (firstMolecule == null) continue;
            for (int secondIndex = firstIndex + 1; secondIndex < candidates.size(); secondIndex++) {
                UUID second = candidates.get(secondIndex);
                Molecule secondMolecule = storage.get(second);
                if (hasCompletedReactionForReactants(solution, first, second)) {
                    //A pair that already completed here does not start again; other pairs stay eligible.
                    continue;
                }
                // A second molecule unknown to storage has no definition, so its pair is skipped.
                ReactionDefinition definition = secondMolecule == null
                    ? null
                    : ReactionIndex.find(firstMolecule, secondMolecule).orElse(null);
                boolean includesDerivedProduct = storage.getReactants().containsValue(first)
                    || storage.getReactants().containsValue(second);
                //Derived products react only through definitions that allow them.
                if (definition != null && (!includesDerivedProduct
                    || definition.allowsDerivedReactants())) {
                    // A fresh pair carries no product or batch, so react starts new progress for
                    // it.
                    return new ReactionParticipants(first, second, null);
                }
            }
        }
        return null;
    }

    /** True when this exact reactant pair previously completed in the recipient solution. */
    public static boolean hasCompletedReactionForReactants(
        SolutionComponent solution, UUID first, UUID second
    ) {
        // Null arguments mean no completed reaction.
        if (solution == null || first == null || second == null) return false;
        ReactionParticipants participants = new ReactionParticipants(first, second, null);
        // Only REACTING markers at 100 percent count, and markerMatchesParticipants is given no
        // product, so any completed progress naming this pair matches.
        return solution.getProcessMarkers().stream()
            .filter(marker -> marker.kind() == SolutionComponent.ProcessKind.REACTING)
            .filter(marker -> marker.completionPercent() >= 100)
            .anyMatch(marker -> markerMatchesParticipants(marker, participants));
    }

    /**
     * A powder may keep dissolving while at most one molecule in the solution does not belong to it.
     */
    public static boolean canContinuePowderDissolution(
        CrystalComponent crystal,
        @Nullable PowderMixtureComponent mixture,
        @Nullable SolutionComponent solution
    ) {
        // Without a crystal or a solution, dissolution cannot continue.
        if (crystal == null || solution == null) return false;
        int unrelatedMolecules = 0;
        for (var contents : solution.getContents()) {
            if (contents instanceof SolutionComponent.MoleculeContents molecule) {
                // A plain crystal owns only its own molecule, while a mixture owns each of its
                // entry molecules.
                boolean belongsToPowder = mixture == null
                    ? molecule.uuid().equals(crystal.uuid())
                    : mixture.entries().stream()
                    .anyMatch(entry -> entry.uuid().equals(molecule.uuid()));
                if (belongsToPowder) continue;
                // One foreign molecule is tolerated, and a second one stops the powder.
                if (++unrelatedMolecules > 1) return false;
            }
        }
        return true;
    }

    /**
     * The targeted whole-mb cumulative value, scaling once over the full original amount to avoid drift.
     */
    public static int targetAmountAtProgress(
        int totalAmount, int progressTicks, int requiredTicks
    ) {
        // Worked example: a total of 50 at 37 of 100 ticks gives 1850 / 100 = 18, rounded down.
        // Zero or negative progress gives 0, and reaching the required ticks gives the full total.
        if (totalAmount <= 0 || progressTicks <= 0) return 0;
        if (progressTicks >= requiredTicks) return totalAmount;
        return class_3532.method_15340(
            (int) ((long) totalAmount * progressTicks / Math.max(1, requiredTicks)),
            0, totalAmount);
    }

    /**
     * Progress ticks representing the completion percentage, kept below the required progress.
     */
    public static int pinnedReactionProgressTicks(int requiredProgress, int completionPercent) {
        // Worked example: 60 required at 100 percent represents 60 ticks but is pinned to 59, so
        // the pinned value always stays below completion.
        int required = Math.max(1, requiredProgress);
        int representedTicks = class_3532.method_15340(
            Math.round(class_3532.method_15340(completionPercent, 0, 100) * required / 100.0F),
            0,
            required
        );
        return Math.min(required - 1, representedTicks);
    }

    /**
     * True for a fresh explicit structure transform that has neither scalar nor balanced progress yet.
     */
    public static boolean shouldPinUnavailableFreshBalancedReaction(
        boolean explicitStructureTransform,
        boolean resumeScalarV1,
        boolean scalarProgressPresent,
        boolean balancedProgressPresent
    ) {
        return explicitStructureTransform
            && !resumeScalarV1
            && !scalarProgressPresent
            && !balancedProgressPresent;
    }

    /**
     * Progress ticks already done, derived from how much of the original amount remains.
     */
    public static int progressTicksForRemainingAmount(
        int originalAmount, int remainingAmount, int requiredTicks
    ) {
        // When no original amount exists or nothing remains, the result counts as fully
        // progressed.
        if (originalAmount <= 0 || remainingAmount <= 0) return Math.max(1, requiredTicks);
        int completedAmount = class_3532.method_15340(originalAmount - remainingAmount, 0, originalAmount);
        // Worked example: 1000 original with 250 remaining and 100 required gives 750 × 100 / 1000
        // = 75 ticks.
        return class_3532.method_15340(
            (int) ((long) completedAmount * Math.max(1, requiredTicks) / originalAmount),
            0, Math.max(1, requiredTicks));
    }

    /**
     * Largest progress whose target amount still fits the available amount.
     */
    public static int maxProgressForTargetCapacity(
        int totalAmount,
        int availableAmount,
        int requiredTicks
    ) {
        // A linear scan that stops at the first tick whose target would exceed capacity. For
        // example, a total of 50 with 20 available and 100 required gives 41, because 41 ticks
        // target 20 and 42 ticks target 21.
        int required = Math.max(1, requiredTicks);
        int capacity = class_3532.method_15340(availableAmount, 0, Math.max(0, totalAmount));
        if (capacity >= totalAmount) return required;
        int progress = 0;
        for (int candidate = 1; candidate < required; candidate++) {
            if (targetAmountAtProgress(totalAmount, candidate, required) > capacity) break;
            progress = candidate;
        }
        return progress;
    }

    /**
     * Total source product volume at the completion percentage, summed per component.
     */
    public static int sourceTargetVolumeAtProgress(
        ItemChemicalProfile profile, int completionPercent
    ) {
        // Component targets are each rounded down, so the sum can fall short of the exact share
        // until 100 percent, where it reaches the full component volumes.
        int[] fullVolumes = sourceComponentVolumes(profile);
        int target = 0;
        for (int fullVolume : fullVolumes) {
            target += targetAmountAtProgress(fullVolume, completionPercent, 100);
        }
        return target;
    }

    /** Largest progress whose total source product volume still fits the available amount. */
    public static int maxSourceProgressForTargetCapacity(
        ItemChemicalProfile profile,
        int availableAmount,
        int requiredTicks
    ) {
        // Capacity is bounded by the fixed 50 mB source volume, and full capacity permits the full
        // required progress.
        int required = Math.max(1, requiredTicks);
        int capacity = class_3532.method_15340(availableAmount, 0, 50);
        if (capacity >= 50) return required;
        int progress = 0;
        for (int candidate = 1; candidate < required; candidate++) {
            int completionPercent = class_3532.method_15340(candidate * 100 / required, 0, 100);
            if (sourceTargetVolumeAtProgress(profile, completionPercent) > capacity) break;
            progress = candidate;
        }
        return progress;
    }

    /**
     * Finds the furthest source slice whose marginal reagent cost is fully reserved.
     */
    public static int maxSourceProgressForReagentCapacity(
        ItemChemicalProfile profile,
        DissolutionChemistry.Requirement requirement,
        int priorProgress,
        long availableCapacity,
        int requiredTicks
    ) {
        // Each candidate is costed from the prior product volume as a whole, not tick by tick, and
        // the scan stops at the first tick the capacity cannot cover.
        int required = Math.max(1, requiredTicks);
        int prior = class_3532.method_15340(priorProgress, 0, required);
        int priorPercent = class_3532.method_15340(prior * 100 / required, 0, 100);
        int priorProductVolume = sourceTargetVolumeAtProgress(profile, priorPercent);
        int progress = prior;
        long capacity = Math.max(0L, availableCapacity);
        for (int candidate = prior + 1; candidate <= required; candidate++) {
            int completionPercent = class_3532.method_15340(candidate * 100 / required, 0, 100);
            int targetProductVolume = sourceTargetVolumeAtProgress(profile, completionPercent);
            long requiredCapacity = DissolutionChemistry.consumptionUnitsForProductDelta(
                requirement, priorProductVolume, targetProductVolume);
            if (requiredCapacity > capacity) break;
            progress = candidate;
        }
        return progress;
    }

    /**
     * Finds the furthest source slice that satisfies both reagent capacity and capped-flask capacity.
     */
    public static int maxSourceProgressForChemistryAndVesselCapacity(
        ItemChemicalProfile profile,
        DissolutionChemistry.Requirement requirement,
        int priorProgress,
        long availableReagentCapacity,
        int currentSolutionVolumeMb,
        int vesselCapacityMb,
        int requiredTicks
    ) {
        // Adds a vessel check to the reagent check. The projected volume (current volume − reagent
        // consumed + product added) must stay between zero and the vessel capacity, or the scan
        // stops.
        int required = Math.max(1, requiredTicks);
        int prior = class_3532.method_15340(priorProgress, 0, required);
        int priorPercent = class_3532.method_15340(prior * 100 / required, 0, 100);
        int priorProductVolume = sourceTargetVolumeAtProgress(profile, priorPercent);
        long reagentCapacity = Math.max(0L, availableReagentCapacity);
        long currentVolume = Math.max(0, currentSolutionVolumeMb);
        long vesselCapacity = Math.max(0, vesselCapacityMb);
        int progress = prior;
        for (int candidate = prior + 1; candidate <= required; candidate++) {
            int completionPercent = class_3532.method_15340(candidate * 100 / required, 0, 100);
            int targetProductVolume = sourceTargetVolumeAtProgress(profile, completionPercent);
            long reagentDelta = DissolutionChemistry.consumptionUnitsForProductDelta(
                requirement, priorProductVolume, targetProductVolume);
            long productDelta = Math.max(
                0L, (long) targetProductVolume - priorProductVolume);
            long projectedVolume = currentVolume - reagentDelta + productDelta;
            if (reagentDelta > reagentCapacity
                || projectedVolume < 0L
                || projectedVolume > vesselCapacity) {
                break;
            }
            progress = candidate;
        }
        return progress;
    }

    /**
     * Progress reachable without consuming further reagent, or the prior progress when no reagent has
     * been consumed for it yet.
     */
    public static int prepaidSourceProgressLimit(
        ItemChemicalProfile profile,
        DissolutionChemistry.Requirement requirement,
        int priorProgress,
        int requiredTicks
    ) {
        // No reagent has been consumed so far, so nothing is prepaid and the prior progress is
        // returned.
        int required = Math.max(1, requiredTicks);
        int prior = class_3532.method_15340(priorProgress, 0, required);
        int priorPercent = class_3532.method_15340(prior * 100 / required, 0, 100);
        int priorProductVolume = sourceTargetVolumeAtProgress(profile, priorPercent);
        if (DissolutionChemistry.consumptionUnitsForProductVolume(
            requirement,
            priorProductVolume) <= 0L) {
            return prior;
        }
        // Scanning with zero capacity reaches only ticks whose marginal cost from the prior
        // product volume is zero.
        return maxSourceProgressForReagentCapacity(
            profile,
            requirement,
            prior,
            0L,
            required);
    }

    /**
     * Advances source progress by the gain for the work ticks, limited by the reagent capacity.
     */
    public static int advanceSourceDissolutionProgress(
        ItemChemicalProfile profile,
        DissolutionChemistry.Requirement requirement,
        int priorProgress,
        int workTicks,
        int rateBasisPoints,
        long endingWorldTick,
        long availableCapacity,
        int requiredTicks
    ) {
        // The rate-based gain is computed in long arithmetic, capped at the required progress,
        // limited by reagent capacity, and never falls below the prior progress.
        int required = Math.max(1, requiredTicks);
        int prior = class_3532.method_15340(priorProgress, 0, required);
        int gain = DissolutionChemistry.progressGainForTicks(
            workTicks, rateBasisPoints, endingWorldTick);
        int requested = (int) Math.min(required, Math.min(
            Integer.MAX_VALUE, (long) prior + gain));
        int capacityLimited = maxSourceProgressForReagentCapacity(
            profile, requirement, prior, availableCapacity, required);
        return Math.max(prior, Math.min(requested, capacityLimited));
    }

    /**
     * Advances source progress by the gain for the work ticks, limited by both the reagent capacity
     * and the vessel's liquid capacity.
     */
    public static int advanceSourceDissolutionProgress(
        ItemChemicalProfile profile,
        DissolutionChemistry.Requirement requirement,
        int priorProgress,
        int workTicks,
        int rateBasisPoints,
        long endingWorldTick,
        long availableReagentCapacity,
        int currentSolutionVolumeMb,
        int vesselCapacityMb,
        int requiredTicks
    ) {
        // Same as the reagent-only overload, but the limit also keeps the projected solution
        // volume within the vessel.
        int required = Math.max(1, requiredTicks);
        int prior = class_3532.method_15340(priorProgress, 0, required);
        int gain = DissolutionChemistry.progressGainForTicks(
            workTicks,
            rateBasisPoints,
            endingWorldTick);
        int requested = (int) Math.min(
            required,
            Math.min(Integer.MAX_VALUE, (long) prior + gain));
        int capacityLimited = maxSourceProgressForChemistryAndVesselCapacity(
            profile,
            requirement,
            prior,
            availableReagentCapacity,
            currentSolutionVolumeMb,
            vesselCapacityMb,
            required);
        return Math.max(prior, Math.min(requested, capacityLimited));
    }

    /**
     * Distributes the fixed 50 mB dissolution/extraction slice without over- or under-allocating.
     */
    private static int[] sourceComponentVolumes(ItemChemicalProfile profile) {
        // Worked example: yield parts 1, 1 and 1 give 16, 16 and 18, with the last component
        // taking the remainder.
        int componentCount = profile.components().size();
        int[] fullVolumes = new int[componentCount];
        int totalParts = Math.max(1, profile.components().stream()
            .mapToInt(ItemChemicalProfile.Component::yieldParts).sum());
        int remaining = 50;
        for (int i = 0; i < componentCount; i++) {
            int componentsLeft = componentCount - i;
            int fullVolume =
                i == componentCount - 1
                    ? remaining
                    : Math.max(
                        1,
                        50
                            * profile.components().get(i).yieldParts()
                            / totalParts);
            // Enough volume is held back for each later component to get at least 1 mB. For
            // example, parts 98, 1 and 1 give 48, 1 and 1 instead of 49, 1 and 0.
            fullVolume =
                Math.min(
                    fullVolume,
                    remaining - (componentsLeft - 1));
            fullVolumes[i] = Math.max(0, fullVolume);
            remaining -= fullVolumes[i];
        }
        return fullVolumes;
    }

    /**
     * Duplicate species ids collapse into one, and the set returned is unmodifiable.
     */
    public static Set<UUID> sourceComponentIds(ItemChemicalProfile profile) {
        Set<UUID> result = new HashSet<>();
        for (var component : profile.components()) result.add(component.speciesId());
        return Set.copyOf(result);
    }

    /**
     * Converts an absolute cumulative progress target into the remaining-source fraction for this slice.
     */
    public static float remainingFractionForAbsoluteTarget(int priorPercent, int targetPercent) {
        // Worked example: from a prior of 40 to a target of 70, 30 / 60 = 0.5 of what remains. A
        // target at 100 takes everything.
        int prior = class_3532.method_15340(priorPercent, 0, 100);
        int target = class_3532.method_15340(Math.max(prior, targetPercent), 0, 100);
        if (target >= 100) return 1.0F;
        return (float) (target - prior) / Math.max(1, 100 - prior);
    }

    /**
     * Share of the remaining amount for the step from the prior to the target percentage; all of it
     * once the target reaches 100%.
     */
    public static int amountForAbsoluteProgressSlice(
        int remainingAmount, int priorPercent, int targetPercent
    ) {
        // Worked example: 60 remaining from 40 to 70 gives 60 × 30 / 60 = 30. A target at 100
        // returns the whole remainder, so nothing is left over.
        if (remainingAmount <= 0) return 0;
        int prior = class_3532.method_15340(priorPercent, 0, 100);
        int target = class_3532.method_15340(Math.max(prior, targetPercent), 0, 100);
        if (target >= 100) return remainingAmount;
        return class_3532.method_15340(
            (int) ((long) remainingAmount * (target - prior) / Math.max(1, 100 - prior)),
            0,
            remainingAmount
        );
    }

    /**
     * Original amount inferred from the remainder left after the prior percentage, rounded up.
     */
    public static int inferredOriginalAmountFromRemainder(
        int remainingAmount, int priorPercent
    ) {
        // This is ceiling division, never below the remainder. For example, 30 remaining after 40
        // percent gives (3000 + 59) / 60 = 50.
        int prior = class_3532.method_15340(priorPercent, 0, 99);
        if (remainingAmount <= 0) return 0;
        return Math.max(remainingAmount, (int) ((remainingAmount * 100L + (99 - prior))
            / (100 - prior)));
    }

    /**
     * Growth of the rounded-down half of the running total when the amount is added.
     */
    public static int halfShareOfIncrement(int priorTotal, int addedAmount) {
        // Repeated calls split the running total so the halves add up to the total halved and
        // rounded down. For example, 4 then 1 added gives 2 and 0, and one more gives 1.
        int prior = Math.max(0, priorTotal);
        int added = Math.max(0, addedAmount);
        return ((prior + added) / 2) - (prior / 2);
    }

    /**
     * Required progress: 100 for the first 50 mB and 20 more for each additional started 50 mB.
     */
    public static int dissolutionRequiredProgress(int dissolvedVolumeMb) {
        // Worked example: 0 mB or 50 mB gives 100, 51 mB gives 120, and 120 mB gives 140.
        int portions = Math.max(1, (Math.max(0, dissolvedVolumeMb) + 49)
            / 50);
        return 100 + (portions - 1) * 20;
    }

    /**
     * Takes solvent from matching entries in order, drops entries that are used up, and keeps
     * everything else. If there is not enough solvent, less is taken with no error, so the powder
     * path caps its volume at the available solvent beforehand.
     */
    public static List<SolutionComponent.Contents> consumeSolvent(
        SolutionComponent solution,
        SolutionComponent.Substance solvent,
        int amount
    ) {
        List<SolutionComponent.Contents> result = new ArrayList<>();
        int remaining = amount;
        for (var contents : solution.getContents()) {
            boolean matches = contents.has(solvent)
                || solvent == SolutionComponent.Substance.WATER
                && contents.has(SolutionComponent.Substance.DEIONIZED_WATER);
            if (remaining > 0 && matches) {
                int consumed = Math.min(remaining, contents.volume());
                if (contents.volume() > consumed) {
                    result.add(contents.withVolume(contents.volume() - consumed));
                }
                remaining -= consumed;
            } else {
                result.add(contents);
            }
        }
        return result;
    }

    public static int availableSolventVolume(
        SolutionComponent solution,
        SolutionComponent.Substance solvent
    ) {
        // Uses the same matching as consumeSolvent, so the volume reported here is the most that
        // consumeSolvent can remove.
        return solution.getContents().stream()
            .filter(contents -> contents.has(solvent)
                || solvent == SolutionComponent.Substance.WATER
                && contents.has(SolutionComponent.Substance.DEIONIZED_WATER))
            .mapToInt(SolutionComponent.Contents::volume)
            .sum();
    }

    /**
     * Dissolves a source slice using the legacy water or acid requirement matching the solvent.
     */
    public static List<SolutionComponent.Contents> dissolveSourceSlice(
        SolutionComponent solution,
        MoleculeStorageComponent storage,
        ItemChemicalProfile profile,
        SolutionComponent.Substance solvent,
        int priorCompletionPercent,
        int completionPercent
    ) {
        // Aqueous solvents use the legacy water requirement, and every other solvent uses the
        // legacy acid requirement.
        var legacyRequirement = solvent.isAqueousWater()
            ? DissolutionChemistry.Requirement.legacyWater()
            : DissolutionChemistry.Requirement.legacyAcid();
        return dissolveSourceSlice(
            solution, storage, profile, legacyRequirement,
            priorCompletionPercent, completionPercent);
    }

    /**
     * Extracts the source product between the two percentages and consumes the reagent the requirement
     * needs for it. Returns the unchanged contents when the slice cannot be paid for.
     */
    public static List<SolutionComponent.Contents> dissolveSourceSlice(
        SolutionComponent solution,
        MoleculeStorageComponent storage,
        ItemChemicalProfile profile,
        DissolutionChemistry.Requirement requirement,
        int priorCompletionPercent,
        int completionPercent
    ) {
        int componentCount = profile.components().size();
        int[] fullVolumes = sourceComponentVolumes(profile);
        int[] deltas = new int[componentCount];
        int deltaTotal = 0;
        // Each component's slice is the difference between its cumulative targets at the two
        // percents, so rounding does not build up over many slices.
        for (int i = 0; i < componentCount; i++) {
            int fullVolume = fullVolumes[i];
            int priorTarget = targetAmountAtProgress(fullVolume, priorCompletionPercent, 100);
            int nextTarget = targetAmountAtProgress(fullVolume, completionPercent, 100);
            deltas[i] = Math.max(0, nextTarget - priorTarget);
            deltaTotal += deltas[i];
        }
        // When there is no product to add, an unchanged copy of the contents is returned and no
        // reagent is consumed.
        if (deltaTotal <= 0) return new ArrayList<>(solution.getContents());
        //Every component molecule must be known before any reagent is consumed.
        List<Molecule> componentMolecules = new ArrayList<>(componentCount);
        // Every component molecule must be known before anything is consumed, or the slice is
        // refused with the contents unchanged.
        for (var component : profile.components()) {
            Molecule molecule = storage.get(component.speciesId());
            if (molecule == null) return new ArrayList<>(solution.getContents());
            componentMolecules.add(molecule);
        }
        int priorProductVolume = sourceTargetVolumeAtProgress(profile, priorCompletionPercent);
        int targetProductVolume = sourceTargetVolumeAtProgress(profile, completionPercent);
        long requiredConsumption = DissolutionChemistry.consumptionUnitsForProductDelta(
            requirement, priorProductVolume, targetProductVolume);
        Set<UUID> sourceProducts = sourceComponentIds(profile);
        // Eligibility matters only when the slice actually costs reagent, so a prepaid slice can
        // proceed with an ineligible or missing reagent.
        if (requiredConsumption > 0L) {
            var evaluation = DissolutionChemistry.evaluateActiveReagent(
                requirement, solution, sourceProducts);
            if (!evaluation.eligible()) return new ArrayList<>(solution.getContents());
        }
        long capacity = DissolutionChemistry.qualifyingCapacity(
            requirement, solution, sourceProducts);
        // The cost must fit both the qualifying capacity and the int range.
        if (requiredConsumption > capacity || requiredConsumption > Integer.MAX_VALUE) {
            //Refuse a slice that the present reagent cannot pay for.
            return new ArrayList<>(solution.getContents());
        }
        //The carrier colour comes from the consumed reagent, else the qualifying reagent, else the solution.
        int qualifyingColor = DissolutionChemistry.qualifyingColor(
            requirement, solution, sourceProducts);
        // A consumption that does not match the required units is treated as a refusal, and the
        // consumed contents are discarded.
        DissolutionChemistry.Consumption consumption =
            DissolutionChemistry.consume(
                solution, requirement, (int) requiredConsumption, sourceProducts);
        if (consumption.consumedUnits() != (int) requiredConsumption) {
            //Refuse a partial consumption and keep the contents unchanged.
            return new ArrayList<>(solution.getContents());
        }
        List<SolutionComponent.Contents> contents = new ArrayList<>(consumption.contents());
        // Carrier colour order: the colour of the reagent consumed, then the qualifying reagent's
        // colour when it is not zero, then the solution's colour.
        int carrierColor;
        if (consumption.consumedUnits() > 0) {
            carrierColor = consumption.consumedColor();
        } else if (qualifyingColor != 0) {
            carrierColor = qualifyingColor;
        } else {
            carrierColor = solution.getColor();
        }
        int appliedBudget = deltaTotal;
        for (int i = 0; i < componentCount; i++) {
            var component = profile.components().get(i);
            var molecule = componentMolecules.get(i);
            int delta = Math.min(deltas[i], appliedBudget);
            appliedBudget -= delta;
            if (delta <= 0 || molecule == null) continue;
            if (consumption.consumedUnits() == 0) {
                //With no reagent consumed, keep the colour the product already has in the solution.
                int fallbackColor = ModUtil.lerpColor(
                    DISSOLUTION_SOLVENT_TINT_WEIGHT,
                    molecule.getColor(),
                    carrierColor
                );
                // When nothing was consumed, a product already in the solution keeps its colour. A
                // new product is blended with the fallback colour.
                mergeMolecule(
                    contents,
                    component.speciesId(),
                    molecule,
                    delta,
                    completionPercent,
                    existingDissolvedColor(
                        contents,
                        component.speciesId(),
                        fallbackColor
                    )
                );
            } else {
                // A paid slice blends each component toward the colour of the reagent that was
                // consumed.
                mergeDissolvedMolecule(
                    contents,
                    component.speciesId(),
                    molecule,
                    delta,
                    completionPercent,
                    carrierColor
                );
            }
        }
        return contents;
    }

    /**
     * Verifies that a source slice reached its shared marginal-prepayment boundary with exact volume,
     * movable source, and liquid-capacity conservation.
     * <p>The caller refuses the complete extraction if any observable contract is violated.</p>
     */
    public static boolean sourceSliceCommittedExactly(
        SolutionComponent solution,
        List<SolutionComponent.Contents> candidateContents,
        ItemChemicalProfile profile,
        DissolutionChemistry.Requirement requirement,
        int priorCompletionPercent,
        int completionPercent,
        int vesselCapacityMb
    ) {
        // Any null argument fails the check, so the caller refuses the slice.
        if (solution == null
            || candidateContents == null
            || profile == null
            || requirement == null) {
            return false;
        }
        int priorPercent = class_3532.method_15340(priorCompletionPercent, 0, 100);
        int targetPercent = class_3532.method_15340(Math.max(priorPercent, completionPercent), 0, 100);
        int priorTargetVolume = sourceTargetVolumeAtProgress(profile, priorPercent);
        int targetVolume = sourceTargetVolumeAtProgress(profile, targetPercent);
        long productDelta = Math.max(0L, (long) targetVolume - priorTargetVolume);
        long reagentDelta = DissolutionChemistry.consumptionUnitsForProductDelta(
            requirement, priorTargetVolume, targetVolume);
        // The expected total is the old volume minus the reagent used plus the product added. It
        // must equal the new total exactly and fit the vessel.
        long expectedTotalVolume = solution.getVolume() - reagentDelta + productDelta;
        long actualTotalVolume = totalContentsVolume(candidateContents);
        if (expectedTotalVolume < 0L
            || actualTotalVolume != expectedTotalVolume
            || actualTotalVolume > Math.max(0, vesselCapacityMb)) {
            return false;
        }
        Set<UUID> productIds = sourceComponentIds(profile);
        // Only molecule entries of the profile's species count as product. Growth by exactly the
        // planned delta shows that the slice actually took place.
        long priorProductVolume = contentsVolumeForMolecules(solution.getContents(), productIds);
        long candidateProductVolume = contentsVolumeForMolecules(candidateContents, productIds);
        //The product volume must have grown by exactly the expected delta.
        return candidateProductVolume - priorProductVolume == productDelta;
    }

    private static long totalContentsVolume(List<SolutionComponent.Contents> contents) {
        long total = 0L;
        for (var contentEntry : contents) {
            // Null entries are skipped, and negative volumes count as zero.
            if (contentEntry == null) continue;
            total = saturatedAdd(total, Math.max(0, contentEntry.volume()));
        }
        return total;
    }

    private static long contentsVolumeForMolecules(
        List<SolutionComponent.Contents> contents,
        Set<UUID> moleculeUuids
    ) {
        long total = 0L;
        for (var contentEntry : contents) {
            if (contentEntry instanceof SolutionComponent.MoleculeContents molecule
                && moleculeUuids.contains(molecule.uuid())) {
                total = saturatedAdd(total, Math.max(0, molecule.volume()));
            }
        }
        return total;
    }

    private static long saturatedAdd(long first, long second) {
        // A non-positive addend is ignored, and the sum is capped at Long.MAX_VALUE instead of
        // wrapping.
        if (second <= 0L) return Math.max(0L, first);
        long normalizedFirst = Math.max(0L, first);
        return normalizedFirst > Long.MAX_VALUE - second
            ? Long.MAX_VALUE
            : normalizedFirst + second;
    }

    /**
     * Merges the dissolved part of a crystal into the contents and returns the remaining mass.
     * <p>
     * A powder mixture is split by cumulative per-entry targets at the prior and next volumes, so
     * rounding does not drift across slices. A plain crystal adds its one molecule.
     * </p>
     */
    public static int mergeDissolvingCrystal(
        MoleculeStorageComponent storage,
        List<SolutionComponent.Contents> contents,
        CrystalComponent crystal,
        @Nullable PowderMixtureComponent mixture,
        int dissolvedVolume,
        int milligramsPerMb,
        SolutionComponent.Substance solvent
    ) {
        // Worked example: 730 mg with 3 mB at 100 mg/mB leaves 430 mg. Removal never exceeds the
        // current mass, so the result does not go below zero.
        int remainingMass = crystal.massMilligrams()
            - Math.min(crystal.massMilligrams(), dissolvedVolume * milligramsPerMb);
        int completionPercent = crystal.withDissolutionMass(remainingMass).dissolvedPercent();

        if (mixture != null) {
            // Volumes are cumulative from the original mass. Each species gets the difference
            // between its target at the prior volume and at the next volume, so repeated small
            // slices add up to the same split as one large slice.
            int fullDissolutionVolume = Math.max(
                1,
                (crystal.originalMassMilligrams() + milligramsPerMb - 1) / milligramsPerMb
            );
            int alreadyDissolvedMass = Math.max(
                0,
                crystal.originalMassMilligrams() - crystal.massMilligrams()
            );
            int priorVolume = Math.min(
                fullDissolutionVolume,
                (alreadyDissolvedMass + milligramsPerMb - 1) / milligramsPerMb
            );
            int nextVolume = Math.min(fullDissolutionVolume, priorVolume + dissolvedVolume);
            int[] priorTargets = powderMixtureTargetsAtVolume(mixture, priorVolume);
            int[] nextTargets = powderMixtureTargetsAtVolume(mixture, nextVolume);
            for (int i = 0; i < mixture.entries().size(); i++) {
                var entry = mixture.entries().get(i);
                int speciesVolume = Math.max(0, nextTargets[i] - priorTargets[i]);
                Molecule molecule = storage.get(entry.uuid());
                if (molecule != null) {
                    mergeDissolvedMolecule(
                        contents,
                        entry.uuid(),
                        molecule,
                        speciesVolume,
                        completionPercent,
                        solvent
                    );
                }
            }
        } else {
            // Without a mixture, the crystal's own molecule receives the whole dissolved volume. A
            // molecule unknown to storage adds nothing, but the mass still falls.
            Molecule molecule = storage.get(crystal.uuid());
            if (molecule != null) {
                mergeDissolvedMolecule(
                    contents,
                    crystal.uuid(),
                    molecule,
                    dissolvedVolume,
                    completionPercent,
                    solvent
                );
            }
        }
        return remainingMass;
    }

    public static int[] powderMixtureTargetsAtVolume(
        PowderMixtureComponent mixture,
        int dissolvedVolume
    ) {
        // The volume is split in proportion to mass, rounded down, and the last entry takes the
        // remainder. For example, masses 300 and 700 at 7 mB give 2 and 5.
        int[] targets = new int[mixture.entries().size()];
        int totalVolume = Math.max(0, dissolvedVolume);
        int totalMass = Math.max(1, mixture.totalMassMilligrams());
        int allocated = 0;
        for (int i = 0; i < targets.length; i++) {
            int target = i == targets.length - 1
                ? totalVolume - allocated
                : (int) ((long) totalVolume * mixture.entries().get(i).massMilligrams() / totalMass);
            // Bounds 0 and the volume not yet allocated keep the total allocation from exceeding
            // the dissolved volume.
            targets[i] = class_3532.method_15340(target, 0, totalVolume - allocated);
            allocated += targets[i];
        }
        return targets;
    }

    private static void dissolvePowder(
        MoleculeStorageComponent storage,
        List<SolutionComponent.Contents> contents,
        class_1799 solid,
        CrystalComponent crystal,
        int dissolvedVolume,
        int milligramsPerMb,
        SolutionComponent.Substance solvent
    ) {
        PowderMixtureComponent mixture = solid.method_57824(ModDataComponentTypes.POWDER_MIXTURE);
        int remainingMass = mergeDissolvingCrystal(
            storage, contents, crystal, mixture, dissolvedVolume, milligramsPerMb, solvent);

        // When the mass reaches zero, the powder data is cleared and a CRYSTAL item has
        // method_7934(1) applied. A stack that remains loses its batch id, so the next solid
        // starts a new batch.
        if (remainingMass <= 0) {
            PowderTransferUtil.clearPowder(solid);
            if (solid.method_31574(ModItems.CRYSTAL)) solid.method_7934(1);
            if (!solid.method_7960()) solid.method_57381(ModDataComponentTypes.CHEMISTRY_BATCH_ID);
        } else {
            solid.method_57379(ModDataComponentTypes.CRYSTAL, crystal.withDissolutionMass(remainingMass));
        }
    }

    @Nullable
    public static PowderMixtureComponent scaleMixture(
        PowderMixtureComponent mixture,
        int targetMass
    ) {
        // Every entry needs at least 1 mg, so a target below the entry count returns null.
        if (targetMass < mixture.entries().size()) return null;
        List<PowderMixtureComponent.Entry> scaled = new ArrayList<>();
        int allocated = 0;
        for (int i = 0; i < mixture.entries().size(); i++) {
            var entry = mixture.entries().get(i);
            // Each non-last entry gets a proportional share of at least 1 mg, held back so later
            // entries can still get 1 mg each. For example, 300 and 700 scaled to 10 give 3 and 7.
            int mass = i == mixture.entries().size() - 1
                ? targetMass - allocated
                : Math.max(1, targetMass * entry.massMilligrams() / mixture.totalMassMilligrams());
            int remainingEntries = mixture.entries().size() - i - 1;
            mass = Math.min(mass, targetMass - allocated - remainingEntries);
            allocated += mass;
            scaled.add(new PowderMixtureComponent.Entry(
                entry.uuid(), mass, entry.purityBasisPoints(), entry.color()));
        }
        return PowderMixtureComponent.of(scaled);
    }

    private static void setSolution(
        class_1799 flask,
        List<SolutionComponent.Contents> contents,
        SolutionComponent original,
        long now
    ) {
        // An empty list removes the SOLUTION entry. Otherwise the solution is rebuilt at the
        // temperature it has at now. Either way, class_9334.field_50071 is then set to 1.
        if (contents.isEmpty()) {
            flask.method_57381(ModDataComponentTypes.SOLUTION);
        } else {
            flask.method_57379(
                ModDataComponentTypes.SOLUTION,
                rebuildSolution(original, contents, original.getTemperatureCelsiusAt(now), now)
            );
        }
        flask.method_57379(class_9334.field_50071, 1);
    }

    public static SolutionComponent rebuildSolution(
        SolutionComponent original,
        List<SolutionComponent.Contents> contents,
        int temperatureCelsius,
        long now
    ) {
        // The physical state and process markers of the original are carried over, and the
        // timestamp becomes now.
        return new SolutionComponent(
            List.copyOf(contents),
            temperatureCelsius,
            false,
            0,
            now,
            original.getPhysicalState(),
            original.getProcessMarkers()
        );
    }

    /**
     * The batch id stored on the solid, created on first use; it identifies the dissolving batch's marker.
     */
    public static UUID getOrCreateChemistryBatchId(class_1799 stack) {
        // The id is created once and then reused, so every pulse on the same solid updates the
        // same DISSOLVING marker.
        UUID batchId = stack.method_57824(ModDataComponentTypes.CHEMISTRY_BATCH_ID);
        if (batchId == null) {
            batchId = UUID.randomUUID();
            stack.method_57379(ModDataComponentTypes.CHEMISTRY_BATCH_ID, batchId);
        }
        return batchId;
    }

    private static void updateProcessMarker(
        class_1799 vessel, UUID batchId,
        SolutionComponent.ProcessKind kind, int completionPercent, boolean terminal
    ) {
        // Reads the SOLUTION entry the flask holds now, so it must run after the new solution is
        // stored. A terminal call removes the batch's marker instead of updating it.
        SolutionComponent solution = vessel.method_57824(ModDataComponentTypes.SOLUTION);
        if (solution == null) return;
        vessel.method_57379(ModDataComponentTypes.SOLUTION, terminal
            ? solution.withoutProcessMarker(batchId)
            : solution.withProcessMarker(batchId, kind, completionPercent));
    }

    private static int existingDissolvedColor(
        List<SolutionComponent.Contents> contents,
        UUID uuid,
        int fallbackColor
    ) {
        // The first molecule entry with the uuid supplies its colour, and the fallback is used
        // only when no such entry exists.
        for (var content : contents) {
            if (content instanceof SolutionComponent.MoleculeContents molecule
                && molecule.uuid().equals(uuid)) {
                return molecule.color();
            }
        }
        return fallbackColor;
    }

    private static void mergeDissolvedMolecule(
        List<SolutionComponent.Contents> contents,
        UUID uuid,
        Molecule molecule,
        int addedVolume,
        int completionPercent,
        SolutionComponent.Substance solvent
    ) {
        // Uses the solvent substance's own colour as the carrier colour.
        mergeDissolvedMolecule(
            contents,
            uuid,
            molecule,
            addedVolume,
            completionPercent,
            solvent.getColor()
        );
    }

    /**
     * Merges a dissolved molecule whose colour is tinted toward the carrier colour.
     */
    private static void mergeDissolvedMolecule(
        List<SolutionComponent.Contents> contents,
        UUID uuid,
        Molecule molecule,
        int addedVolume,
        int completionPercent,
        int carrierColor
    ) {
        // The molecule's colour is blended toward the carrier with the fixed tint weight before
        // the merge, where it is then weighted by volume.
        int finalColor = ModUtil.lerpColor(
            DISSOLUTION_SOLVENT_TINT_WEIGHT,
            molecule.getColor(),
            carrierColor
        );
        mergeMolecule(
            contents,
            uuid,
            molecule,
            addedVolume,
            completionPercent,
            finalColor
        );
    }

    private static void mergeReactionProduct(
        List<SolutionComponent.Contents> contents,
        UUID uuid,
        Molecule molecule,
        int addedVolume,
        int completionPercent
    ) {
        //A reaction product contributes its own colour.
        mergeMolecule(contents, uuid, molecule, addedVolume, completionPercent, molecule.getColor());
    }

    /**
     * Marks the first incomplete contents of the product as fully complete.
     */
    public static void promoteReactionProductCompletion(
        List<SolutionComponent.Contents> contents, UUID productUuid
    ) {
        // Only the first entry below 100 percent is promoted. Any later duplicate entries keep
        // their percent.
        for (int i = 0; i < contents.size(); i++) {
            SolutionComponent.Contents existing = contents.get(i);
            if (existing instanceof SolutionComponent.MoleculeContents molecule
                && molecule.uuid().equals(productUuid)
                && molecule.completionPercent() < 100) {
                contents.set(i, molecule.withCompletionPercent(100));
                return;
            }
        }
    }

    private static void mergeMolecule(
        List<SolutionComponent.Contents> contents,
        UUID uuid,
        Molecule molecule,
        int addedVolume,
        int completionPercent,
        int contributionColor
    ) {
        // An existing entry takes on the added volume, with its colour weighted by the added
        // share. For example, 10 mB added to 30 mB uses a weight of 10 / 40 = 0.25. Its completion
        // percent is overwritten even when nothing is added.
        for (int i = 0; i < contents.size(); i++) {
            var existing = contents.get(i);
            if (existing instanceof SolutionComponent.MoleculeContents dissolved
                && dissolved.uuid().equals(uuid)) {
                int combinedVolume = dissolved.volume() + addedVolume;
                int combinedColor = ModUtil.lerpColor(
                    (float) addedVolume / Math.max(1, combinedVolume),
                    dissolved.color(),
                    contributionColor
                );
                contents.set(i, new SolutionComponent.MoleculeContents(
                    dissolved.uuid(),
                    dissolved.name(),
                    dissolved.realisticName(),
                    combinedColor,
                    combinedVolume,
                    SolutionComponent.MoleculeContents.contributionOf(molecule),
                    completionPercent
                ));
                return;
            }
        }
        // A missing entry is created only for a positive amount, so zero-amount calls cannot leave
        // empty molecule entries.
        if (addedVolume <= 0) return;
        contents.add(new SolutionComponent.MoleculeContents(
            uuid,
            Optional.empty(),
            Optional.empty(),
            contributionColor,
            addedVolume,
            SolutionComponent.MoleculeContents.contributionOf(molecule),
            completionPercent
        ));
    }

    public enum Kind {IDLE, DISSOLVING, REACTING}

    /**
     * The stirring field holds the state to keep: the unchanged incoming stirring when stalled or
     * idle, and an empty one stamped with now after a slice.
     */
    public record Result(Kind kind, int progressTicks, int requiredTicks, boolean completed,
                         ManualStirringComponent stirring) {
        public static Result idle(ManualStirringComponent stirring) {
            return new Result(Kind.IDLE, 0, 0, false, stirring);
        }

        public int progressPercent() {
            // Worked example: 30 of 140 ticks gives 3000 / 140 = 21 percent. A required value of
            // zero or less reads as 0.
            return requiredTicks <= 0 ? 0 : class_3532.method_15340(progressTicks * 100 / requiredTicks, 0, 100);
        }
    }

    /**
     * The private constructor keeps this holder of static helpers from being instantiated.
     */
    private HandheldFlaskMixing() {
    }
}

/*
 * Models a laboratory balance that holds one vessel, reports its mass, and moves powder between a
 * scoopula and that vessel. Gross mass is a fixed mass per vessel type plus the mass of crystals,
 * nested solids and solution in it. Net mass subtracts the tare captured by tare(), and inserting
 * or withdrawing a vessel resets the tare to 0. Powder goes straight onto a weigh boat, or into a
 * nested solid stack inside glassware that is written back after each transfer. The ratio, extent
 * and guidance queries read the loaded solution and return empty when their conditions fail.
 */
package com.selvora.immersivescience.common.block.entity;

import com.welnoza.zine.common.block_entity.SyncingBlockEntity;
import com.welnoza.zine.common.util.codec.DataHelper;
import com.selvora.immersivescience.common.cca.MoleculeKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.properties.QuantitativeChemistry;
import com.selvora.immersivescience.common.chemistry.reaction.BalancedReactionPlan;
import com.selvora.immersivescience.common.chemistry.reaction.BalancedReactionProgress;
import com.selvora.immersivescience.common.chemistry.reaction.QuantitativeReactionStoichiometry;
import com.selvora.immersivescience.common.chemistry.reaction.ReactionDefinition;
import com.selvora.immersivescience.common.chemistry.reaction.ReactionIndex;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.common.util.PowderTransferUtil;
import com.selvora.immersivescience.core.ModBlockEntities;
import com.selvora.immersivescience.core.ModBlocks;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.ModSounds;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1264;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_3419;
import net.minecraft.class_7225;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

public class BalanceBlockEntity extends SyncingBlockEntity {
    /**
     * The target mass defaults to 10,000 mg, and setTargetMassMilligrams holds it at or below
     * MAX_TARGET_MG.
     */
    private static final int DEFAULT_TARGET_MG = 10000;
    private static final int MAX_TARGET_MG = 1000000;

    /**
     * Saves the loaded stack, tare and target under these keys, with an empty stack, 0 and
     * DEFAULT_TARGET_MG as defaults when a key is absent. Loading goes through the setters, so
     * stored tare and target values are clamped as they are read.
     */
    private static final DataHelper<BalanceBlockEntity> DATA_HELPER = DataHelper.<BalanceBlockEntity>builder()
            .field(class_1799.field_49266, "loaded_stack")
            .apply(class_1799.field_8037, BalanceBlockEntity::getLoadedStack, BalanceBlockEntity::setLoadedStack)
            .intField("tare_mass_mg").apply(0, BalanceBlockEntity::getTareMassMilligrams, BalanceBlockEntity::setTareMassMilligrams)
            .intField("target_mass_mg").apply(DEFAULT_TARGET_MG, BalanceBlockEntity::getTargetMassMilligrams, BalanceBlockEntity::setTargetMassMilligrams)
            .build();

    private class_1799 loadedStack = class_1799.field_8037;
    private int tareMassMilligrams;
    private int targetMassMilligrams = DEFAULT_TARGET_MG;
    /**
     * Not in DATA_HELPER and never saved; only pulseTareButton changes it, so it is 0 on an entity
     * rebuilt from saved data.
     */
    private long tarePressEndTick;

    public BalanceBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.SCALE, pos, state);
    }

    public class_1799 getLoadedStack() {
        return this.loadedStack;
    }

    public void setLoadedStack(class_1799 loadedStack) {
        this.loadedStack = loadedStack;
    }

    public int getTareMassMilligrams() {
        return this.tareMassMilligrams;
    }

    public void setTareMassMilligrams(int tareMassMilligrams) {
        // A negative tare becomes 0, so net mass can never exceed gross mass.
        this.tareMassMilligrams = Math.max(0, tareMassMilligrams);
    }

    public int getTargetMassMilligrams() {
        return this.targetMassMilligrams;
    }

    public void setTargetMassMilligrams(int targetMassMilligrams) {
        // Example: 1,500,000 becomes 1,000,000, and -5 becomes 0.
        this.targetMassMilligrams = Math.max(0, Math.min(MAX_TARGET_MG, targetMassMilligrams));
    }

    public void pulseTareButton(long worldTime) {
        // A press lasts 20 ticks from worldTime. Taking the max means a repeat press can only
        // extend the window and never shorten it.
        this.tarePressEndTick = Math.max(this.tarePressEndTick, worldTime + 20);
    }

    public long getTarePressEndTick() {
        return this.tarePressEndTick;
    }

    public void adjustTarget(int deltaMilligrams) {
        int previous = this.targetMassMilligrams;
        // The value is clamped before the change check, so a step past either limit leaves it
        // unchanged and plays no sound.
        this.setTargetMassMilligrams(this.targetMassMilligrams + deltaMilligrams);
        if (this.targetMassMilligrams != previous && this.field_11863 != null && !this.field_11863.method_8608()) {
            // The sound plays only on the server and only when the value moved; the pitch is
            // slightly higher for an increase and lower for a decrease.
            this.field_11863.method_8396(null, this.field_11867, ModSounds.BLOCK_BALANCE_ADJUST, class_3419.field_15245, 0.14F,
                    deltaMilligrams > 0 ? 1.02F : 0.98F);
        }
        // Syncs even when the clamp left the target unchanged.
        this.sync();
    }

    public boolean isEmpty() {
        return this.loadedStack.method_7960();
    }

    public boolean canInsert(class_1799 stack) {
        // The balance accepts the weigh boat, or any item whose vessel profile is general
        // glassware.
        boolean supportedVessel = stack.method_31574(ModItems.WEIGH_BOAT)
                || VesselProfile.from(stack).map(VesselProfile::isGeneralGlassware).orElse(false);
        boolean intactVessel = stack.method_7947() == 1 && supportedVessel;
        // A stack with locked chemistry progress is accepted only when its count is exactly 1.
        // Other supported stacks may have any count.
        return this.isEmpty() && !stack.method_7960() && supportedVessel
                && (!PowderTransferUtil.hasLockedChemistryProgress(stack) || intactVessel);
    }

    public boolean insert(class_1799 stack) {
        if (!this.canInsert(stack)) {
            return false;
        }
        // Stores a one-item copy and does not shrink the stack that was passed in.
        this.loadedStack = stack.method_46651(1);
        // A new vessel starts untared, so net mass equals gross mass until tare() is called.
        this.tareMassMilligrams = 0;
        return true;
    }

    @Nullable
    public class_1799 withdraw() {
        if (this.loadedStack.method_7960()) {
            return null;
        }
        // Hands back the stored stack itself, not a copy, and leaves the balance empty with a tare
        // of 0.
        class_1799 result = this.loadedStack;
        this.loadedStack = class_1799.field_8037;
        this.tareMassMilligrams = 0;
        return result;
    }

    public int grossMassMilligrams() {
        if (this.loadedStack.method_7960()) {
            return 0;
        }
        // Example: a beaker (60,000 mg) with 500 mg of powder in its nested solid weighs 60,500
        // mg.
        return vesselMassMilligrams(this.loadedStack) + contentsMassMilligrams(this.loadedStack);
    }

    public int netMassMilligrams() {
        // Example: tared at 60,000 mg and then given 500 mg, the balance reads 500. Removing
        // powder below the tare reads 0 rather than a negative value.
        return Math.max(0, this.grossMassMilligrams() - this.tareMassMilligrams);
    }

    public void tare() {
        // Captures the current gross mass, so the next net reading is 0.
        this.tareMassMilligrams = this.grossMassMilligrams();
    }

    public boolean depositFromScoopula(class_1799 scoopula) {
        CrystalComponent source = scoopula.method_57824(ModDataComponentTypes.CRYSTAL);
        // Needs powder on the scoopula, a loaded vessel and a world, which the deposit call uses.
        if (source == null || this.loadedStack.method_7960() || this.method_10997() == null) {
            return false;
        }
        // Passing true gives glassware with no nested solid a new crystal item to receive the
        // powder.
        class_1799 target = this.powderTarget(true);
        if (target == null || !PowderTransferUtil.canSplitPowder(scoopula, target)) {
            return false;
        }
        // The scoopula's whole crystal mass is moved in a single deposit.
        int transferred = source.massMilligrams();
        class_1799 portion = PowderTransferUtil.powderCarrier(scoopula);
        portion.method_57379(ModDataComponentTypes.CRYSTAL, source.withMass(transferred));
        // If the deposit fails, neither the vessel write-back nor the scoopula update runs.
        if (!PowderTransferUtil.deposit(this.method_10997(), portion, target)) {
            return false;
        }

        // The changed target is written back into the loaded vessel before the scoopula is
        // touched.
        this.storePowderTarget(target);
        int sourceRemaining = source.massMilligrams() - transferred;
        if (sourceRemaining <= 0) {
            // With the full mass moved, the remainder is 0 and the scoopula's powder components
            // are removed.
            clearPowder(scoopula);
        } else {
            scoopula.method_57379(ModDataComponentTypes.CRYSTAL, source.withMass(sourceRemaining));
        }
        return true;
    }

    public boolean removePowder(class_1799 scoopula) {
        // A scoopula that already carries crystal cannot take any more.
        if (scoopula.method_57826(ModDataComponentTypes.CRYSTAL)) {
            return false;
        }
        // Passing false makes empty glassware yield null instead of a new crystal item, so there
        // is nothing to take.
        class_1799 target = this.powderTarget(false);
        if (target == null) {
            return false;
        }
        if (!PowderTransferUtil.canSplitPowder(target, scoopula)) {
            return false;
        }
        CrystalComponent powder = target.method_57824(ModDataComponentTypes.CRYSTAL);
        if (powder == null || powder.massMilligrams() <= 0) {
            return false;
        }
        // The balance's target mass is passed as the amount to take. A result of 0 or less counts
        // as a failure, and nothing is written back.
        int removed = PowderTransferUtil.splitPowder(target, scoopula, this.targetMassMilligrams);
        if (removed <= 0) {
            return false;
        }
        // Writes the reduced target back; if it has no crystal left, the nested solid is removed
        // from the glassware.
        this.storePowderTarget(target);
        return true;
    }

    @Nullable
    private class_1799 powderTarget(boolean create) {
        // A weigh boat carries powder components directly, so the boat stack itself is the target.
        if (this.loadedStack.method_31574(ModItems.WEIGH_BOAT)) {
            return this.loadedStack;
        }

        // Glassware keeps its powder as an item stack nested under BEAKER_SOLID.
        class_1799 nested = this.loadedStack.method_57824(ModDataComponentTypes.BEAKER_SOLID);
        if ((nested == null || nested.method_7960()) && create) {
            nested = new class_1799(ModItems.CRYSTAL);
        }
        // Returns null when nothing is nested and create is false, or when the nested stack is
        // empty.
        return nested == null || nested.method_7960() ? null : nested;
    }

    private void storePowderTarget(class_1799 target) {
        if (this.loadedStack.method_31574(ModItems.WEIGH_BOAT)) {
            // The boat was changed in place as the target, so it simply becomes the loaded stack
            // again.
            this.loadedStack = target;
        } else if (target.method_57826(ModDataComponentTypes.CRYSTAL)) {
            // The nested solid is written back, and the vessel's max stack size is set to 1 while
            // it holds powder.
            this.loadedStack.method_57379(ModDataComponentTypes.BEAKER_SOLID, target);
            this.loadedStack.method_57379(class_9334.field_50071, 1);
        } else {
            // With no crystal left, the nested solid is dropped and the vessel is returned to its
            // empty labware state.
            this.loadedStack.method_57381(ModDataComponentTypes.BEAKER_SOLID);
            ModUtil.normalizeEmptyLabware(this.loadedStack);
        }
    }

    /**
     * Fixed vessel masses in milligrams; any other item counts as 10,000 mg.
     */
    private static int vesselMassMilligrams(class_1799 stack) {
        if (stack.method_31574(ModItems.WEIGH_BOAT)) {
            return 2000;
        }
        if (stack.method_31574(ModBlocks.GRADUATED_CYLINDER.method_8389())) {
            return 70000;
        }
        if (stack.method_31574(ModBlocks.ERLENMEYER_FLASK.method_8389())) {
            return 90000;
        }
        if (stack.method_31574(ModBlocks.VOLUMETRIC_FLASK.method_8389())) {
            return 80000;
        }
        if (stack.method_31574(ModBlocks.BEAKER.method_8389())) {
            return 60000;
        }
        return 10000;
    }

    private int contentsMassMilligrams(class_1799 stack) {
        // The sum is kept as a long so that large parts cannot overflow before the final clamp.
        long mass = 0L;
        CrystalComponent direct = stack.method_57824(ModDataComponentTypes.CRYSTAL);
        if (direct != null) {
            // Powder held directly on the stack, as on a weigh boat.
            mass += direct.massMilligrams();
        }
        class_1799 solid = stack.method_57824(ModDataComponentTypes.BEAKER_SOLID);
        if (solid != null) {
            // Powder held in the glassware's nested solid.
            CrystalComponent nested = solid.method_57824(ModDataComponentTypes.CRYSTAL);
            if (nested != null) {
                mass += nested.massMilligrams();
            }
        }
        // With a world present, solution mass comes from molecule data looked up by UUID in the
        // world's molecule storage.
        SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
        if (solution != null) {
            // Without a world, solutions fall back to 1000 mg per unit of volume.
            mass += this.method_10997() == null
                    ? solution.getVolume() * 1_000L
                    : QuantitativeChemistry.solutionMassMilligrams(
                    solution,
                    uuid -> MoleculeStorageComponent.get(this.method_10997()).get(uuid)
            );
        }
        // A total past Integer.MAX_VALUE is clamped to that value instead of wrapping.
        return (int) Math.min(Integer.MAX_VALUE, mass);
    }

    /**
     * Returns the amount ratio of the two molecular species in the loaded liquid,
     * reduced by their greatest common divisor. Empty unless exactly two species are present.
     */
    public Optional<AmountRatio> molecularAmountRatio() {
        SolutionComponent solution = this.loadedStack.method_57824(ModDataComponentTypes.SOLUTION);
        if (solution == null) {
            return Optional.empty();
        }

        LinkedHashMap<UUID, Integer> amountsBySpecies = new LinkedHashMap<>();
        for (SolutionComponent.Contents content : solution.getContents()) {
            if (content instanceof SolutionComponent.MoleculeContents molecule) {
                // Contents of the same species are summed by volume, and non-molecule contents are
                // ignored. The LinkedHashMap keeps species in first-seen order, which decides
                // which one is first.
                amountsBySpecies.merge(molecule.uuid(), molecule.volume(), Integer::sum);
            }
        }

        if (amountsBySpecies.size() != 2) {
            return Optional.empty();
        }

        List<Integer> amounts = List.copyOf(amountsBySpecies.values());
        // Example: amounts 6 and 4 give a divisor of 2 and a ratio of 3:2.
        int divisor = greatestCommonDivisor(amounts.get(0), amounts.get(1));
        return Optional.of(new AmountRatio(amounts.get(0) / divisor, amounts.get(1) / divisor));
    }

    public Optional<ReactionExtent> reactionExtent() {
        SolutionComponent solution = this.loadedStack.method_57824(ModDataComponentTypes.SOLUTION);
        if (solution == null) {
            return Optional.empty();
        }

        // The first marker carrying balanced-reaction progress is used, and later markers are not
        // checked.
        for (SolutionComponent.ProcessMarker marker : solution.getProcessMarkers()) {
            Optional<BalancedReactionProgress> progress = marker.balancedReactionProgress();
            if (progress.isPresent()) {
                return Optional.of(new ReactionExtent(
                        progress.get().appliedExtentMicromoles(),
                        progress.get().totalExtentMicromoles()
                ));
            }
        }
        return Optional.empty();
    }

    public Optional<ReactionGuidance> reactionGuidance(class_1657 player) {
        SolutionComponent solution = this.loadedStack.method_57824(ModDataComponentTypes.SOLUTION);
        if (solution == null || this.method_10997() == null) {
            return Optional.empty();
        }

        // Species totals are built the same way as in molecularAmountRatio, in first-seen order.
        LinkedHashMap<UUID, Integer> amounts = new LinkedHashMap<>();
        for (SolutionComponent.Contents content : solution.getContents()) {
            if (content instanceof SolutionComponent.MoleculeContents molecule) {
                amounts.merge(molecule.uuid(), molecule.volume(), Integer::sum);
            }
        }
        if (amounts.size() != 2) {
            return Optional.empty();
        }

        List<UUID> uuids = List.copyOf(amounts.keySet());
        MoleculeKnowledgeComponent knowledge = MoleculeKnowledgeComponent.get(player);
        // Guidance is given only when this player fully knows both species.
        if (!knowledge.isFullyKnown(uuids.get(0)) || !knowledge.isFullyKnown(uuids.get(1))) {
            return Optional.empty();
        }

        MoleculeStorageComponent storage = MoleculeStorageComponent.get(this.method_10997());
        Molecule first = storage.get(uuids.get(0));
        Molecule second = storage.get(uuids.get(1));
        if (first == null || second == null) {
            return Optional.empty();
        }

        // A missing reaction or a missing balanced plan both yield empty.
        ReactionDefinition definition = ReactionIndex.find(first, second).orElse(null);
        if (definition == null) {
            return Optional.empty();
        }
        BalancedReactionPlan plan = definition.balancedPlan(first, second).orElse(null);
        if (plan == null) {
            return Optional.empty();
        }

        final UUID targetUuid;
        final UUID reagentUuid;
        // The plan's molecules are matched by reference against the stored instances to decide
        // which UUID is the target and which the reagent. A plan matching neither pairing yields
        // empty.
        if (plan.target().molecule() == first && plan.reagent().molecule() == second) {
            targetUuid = uuids.get(0);
            reagentUuid = uuids.get(1);
        } else if (plan.target().molecule() == second && plan.reagent().molecule() == first) {
            targetUuid = uuids.get(1);
            reagentUuid = uuids.get(0);
        } else {
            return Optional.empty();
        }

        // The amounts passed in are the summed volumes for each species.
        QuantitativeReactionStoichiometry.Assessment assessment = QuantitativeReactionStoichiometry.assess(
                amounts.get(targetUuid),
                plan.target().coefficient(),
                amounts.get(reagentUuid),
                plan.reagent().coefficient(),
                plan.reagent().role()
        );
        return Optional.of(new ReactionGuidance(
                targetUuid,
                plan.target().coefficient(),
                reagentUuid,
                plan.reagent().coefficient(),
                assessment.limitingReactant(),
                assessment.extentMicromoles()
        ));
    }

    private static int greatestCommonDivisor(int first, int second) {
        // Inputs below 1 are treated as 1, so the result is at least 1 and the caller never
        // divides by zero. Example: for 0 and 4, a=1 and b=4, then a=4 and b=1, then a=1 and b=0,
        // giving divisor 1 and a ratio of 0:4.
        int a = Math.max(1, first);
        int b = Math.max(1, second);
        while (b != 0) {
            int previous = a;
            a = b;
            b = previous % b;
        }
        return a;
    }

    /**
     * The reduced amounts, in the order the species first appear in the solution.
     */
    public record AmountRatio(int first, int second) {}

    /**
     * Applied and total extent copied from the first balanced-reaction progress marker.
     */
    public record ReactionExtent(long appliedMicromoles, long totalMicromoles) {}

    /**
     * Pairs the plan's coefficients with each species UUID and carries the assessment's limiting
     * reactant and achievable extent.
     */
    public record ReactionGuidance(
            UUID targetUuid,
            int targetCoefficient,
            UUID reagentUuid,
            int reagentCoefficient,
            QuantitativeReactionStoichiometry.LimitingReactant limitingReactant,
            long achievableExtentMicromoles
    ) {}

    private static void clearPowder(class_1799 stack) {
        // Removes every powder-related component from the stack.
        stack.method_57381(ModDataComponentTypes.CRYSTAL);
        stack.method_57381(ModDataComponentTypes.MOLECULE_STRUCTURE);
        stack.method_57381(ModDataComponentTypes.POWDER);
        stack.method_57381(ModDataComponentTypes.POWDER_MIXTURE);
        // Stack size and empty-labware state are reset only when the stack holds no solution.
        if (!stack.method_57826(ModDataComponentTypes.SOLUTION)) {
            ModUtil.restoreDefaultMaxStackSize(stack);
            ModUtil.normalizeEmptyLabware(stack);
        }
    }

    public void onBlockReplaced(class_2338 pos) {
        // Drops the loaded stack into the world at pos; loadedStack itself is not cleared here.
        if (this.method_10997() != null && !this.loadedStack.method_7960()) {
            class_1264.method_5449(this.method_10997(), pos.method_10263(), pos.method_10264(), pos.method_10260(), this.loadedStack);
        }
    }

    public void method_57569(class_2487 nbt) {
        // Removes from the given compound the three keys that DATA_HELPER writes.
        nbt.method_10551("loaded_stack");
        nbt.method_10551("tare_mass_mg");
        nbt.method_10551("target_mass_mg");
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        // Base data is read before this entity's own fields.
        super.method_11014(nbt, registries);
        DATA_HELPER.read(nbt, registries, this);
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11007(nbt, registries);
        DATA_HELPER.write(nbt, registries, this);
    }
}

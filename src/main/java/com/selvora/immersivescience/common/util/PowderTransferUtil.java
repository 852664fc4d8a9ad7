/*
 * Moves powder, held as CRYSTAL and POWDER_MIXTURE data components, between labware stacks and
 * placed vessel blocks, merging, splitting and clearing it. interactWithPlacedPowderVessel copies
 * a placed vessel into a stand-alone stack, runs transferBetweenVessels in the chosen direction,
 * then writes the resulting payload back to the block entity and syncs it. Transfers go through
 * deposit, which groups entries by species UUID into one CRYSTAL or a POWDER_MIXTURE, with
 * mass-weighted purity and colour. splitPowder and partitionMixture do the reverse, using
 * largest-remainder rounding. deposit, transferBetweenVessels and splitPowder refuse stacks that
 * carry a batch id or dissolve progress, either directly or under BEAKER_SOLID.
 */
package com.selvora.immersivescience.common.util;

import com.selvora.immersivescience.common.block.entity.AbstractBeakerBlockEntity;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.component.PowderMixtureComponent;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.core.ModBlocks;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.ModSounds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_3419;
import net.minecraft.class_9334;

public final class PowderTransferUtil {
    /**
     * Cap used by the two-argument deposit and by transfers into any vessel other than a weigh
     * boat: 25,000 mg, that is 25 g.
     */
    public static final int MAX_POWDER_MASS_MILLIGRAMS = 25 * 1000;
    /**
     * Weigh boats get double the ordinary cap, 50,000 mg.
     */
    public static final int WEIGH_BOAT_MAX_POWDER_MASS_MILLIGRAMS = 50 * 1000;

    /**
     * A null vessel falls back to the ordinary 25,000 mg cap instead of throwing.
     */
    public static int maxPowderMassMilligrams(class_1799 vessel) {
        return vessel != null && vessel.method_31574(ModItems.WEIGH_BOAT)
                ? WEIGH_BOAT_MAX_POWDER_MASS_MILLIGRAMS
                : MAX_POWDER_MASS_MILLIGRAMS;
    }

    /**
     * A stack counts as powder only when it has CRYSTAL and is either a test tube, which needs no
     * POWDER flag, or carries POWDER equal to Boolean.TRUE. An absent or false flag fails the
     * Boolean.TRUE.equals check.
     */
    public static boolean isPowder(class_1799 stack) {
        return stack.method_57826(ModDataComponentTypes.CRYSTAL)
                && (stack.method_31574(ModItems.TEST_TUBE)
                || Boolean.TRUE.equals(stack.method_57824(ModDataComponentTypes.POWDER)));
    }

    /**
     * Reports whether the stack, or the stack nested under its BEAKER_SOLID, has any of the three
     * chemistry progress components. Null stacks and stacks whose method_7960() is true report
     * false, so either side of a transfer can be passed without a prior check.
     */
    public static boolean hasLockedChemistryProgress(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        if (stack.method_57826(ModDataComponentTypes.CHEMISTRY_BATCH_ID)
                || stack.method_57826(ModDataComponentTypes.SOURCE_DISSOLVE_PROGRESS)
                || stack.method_57826(ModDataComponentTypes.SOURCE_DISSOLVED_ITEMS)) {
            return true;
        }
        // Only one level of nesting is inspected; a BEAKER_SOLID inside the nested stack is not
        // looked at.
        class_1799 nested = stack.method_57824(ModDataComponentTypes.BEAKER_SOLID);
        return nested != null && !nested.method_7960()
                && (nested.method_57826(ModDataComponentTypes.CHEMISTRY_BATCH_ID)
                || nested.method_57826(ModDataComponentTypes.SOURCE_DISSOLVE_PROGRESS)
                || nested.method_57826(ModDataComponentTypes.SOURCE_DISSOLVED_ITEMS));
    }

    /**
     * Both sides are checked, so progress on either the giver or the receiver blocks the move.
     */
    public static boolean canSplitPowder(class_1799 source, class_1799 target) {
        return !hasLockedChemistryProgress(source) && !hasLockedChemistryProgress(target);
    }

    /**
     * The source must carry CRYSTAL or POWDER_MIXTURE. The target must have no SOLUTION, because
     * deposit writes powder straight onto the target stack.
     */
    public static boolean canDeposit(class_1799 source, class_1799 target) {
        return canSplitPowder(source, target)
                && (source.method_57826(ModDataComponentTypes.CRYSTAL)
                || source.method_57826(ModDataComponentTypes.POWDER_MIXTURE))
                && !target.method_57826(ModDataComponentTypes.SOLUTION);
    }

    /**
     * Matches by item identity alone: test tube, weigh boat, and the item forms of the four
     * glassware blocks. Contents play no part.
     */
    public static boolean isPowderVessel(class_1799 stack) {
        return stack.method_31574(ModItems.TEST_TUBE)
                || stack.method_31574(ModItems.WEIGH_BOAT)
                || stack.method_31574(ModBlocks.BEAKER.method_8389())
                || stack.method_31574(ModBlocks.GRADUATED_CYLINDER.method_8389())
                || stack.method_31574(ModBlocks.ERLENMEYER_FLASK.method_8389())
                || stack.method_31574(ModBlocks.VOLUMETRIC_FLASK.method_8389());
    }

    /**
     * Weigh boats are accepted outright. Other items defer to VesselProfile, and an item with no
     * profile yields false through orElse.
     */
    public static boolean canReceivePowder(class_1799 stack) {
        if (stack.method_31574(ModItems.WEIGH_BOAT)) {
            return true;
        }
        return VesselProfile.from(stack)
                .map(VesselProfile::supportsSolidContents)
                .orElse(false);
    }

    /**
     * True when the stack is labware, has no SOLUTION, and powderPayload finds CRYSTAL or
     * POWDER_MIXTURE on the stack itself or under BEAKER_SOLID.
     */
    public static boolean containsOnlyPowder(class_1799 vessel) {
        return isPowderVessel(vessel)
                && !vessel.method_57826(ModDataComponentTypes.SOLUTION)
                && powderPayload(vessel) != null;
    }

    /**
     * Returns field_5811 unless there is a player whose method_5715() is true, the block holds an
     * AbstractBeakerBlockEntity, and both the held and placed stacks are powder vessels.
     */
    public static class_1269 interactWithPlacedPowderVessel(class_1838 context) {
        if (context.method_8036() == null || !context.method_8036().method_5715()) {
            return class_1269.field_5811;
        }

        var level = context.method_8045();
        var blockEntity = level.method_8321(context.method_8037());
        if (!(blockEntity instanceof AbstractBeakerBlockEntity vesselEntity)) {
            return class_1269.field_5811;
        }
        class_1799 heldVessel = context.method_8041();
        // The placed vessel becomes a throwaway stack so the same stack-based transfer code serves
        // both directions. Only its powder payload is written back afterwards.
        class_1799 placedVessel = portableSnapshot(vesselEntity);
        if (!isPowderVessel(heldVessel) || !isPowderVessel(placedVessel)) {
            return class_1269.field_5811;
        }

        // Pour direction: the held vessel holds only powder, and the placed one accepts solids and
        // has no solution.
        boolean pourIntoPlaced = containsOnlyPowder(heldVessel)
                && canReceivePowder(placedVessel)
                && !placedVessel.method_57826(ModDataComponentTypes.SOLUTION);
        // Collect direction needs a held vessel with no powder payload and no solution. It
        // requires the opposite containsOnlyPowder result from pouring, so the two flags are never
        // both true.
        boolean collectFromPlaced = !containsOnlyPowder(heldVessel)
                && canReceivePowder(heldVessel)
                && !heldVessel.method_57826(ModDataComponentTypes.SOLUTION)
                && powderPayload(heldVessel) == null
                && containsOnlyPowder(placedVessel);
        if (!pourIntoPlaced && !collectFromPlaced) {
            return class_1269.field_5811;
        }

        // When level.method_8608() is true, field_5812 is returned before any stack or block
        // entity changes; the transfer below runs only on the other side.
        if (level.method_8608()) {
            return class_1269.field_5812;
        }

        boolean transferred = pourIntoPlaced
                ? transferBetweenVessels(level, heldVessel, placedVessel)
                : transferBetweenVessels(level, placedVessel, heldVessel);
        // A refused transfer, such as an exceeded mass cap, locked progress or a non-powder solid
        // in the target, returns field_5814 and leaves the block entity untouched.
        if (!transferred) {
            return class_1269.field_5814;
        }

        // The held stack was already changed in place by the transfer. The placed side must be
        // written back before sync, so that the synced state carries the new payload.
        applyPortableSnapshot(vesselEntity, placedVessel);
        vesselEntity.sync();
        // Pitch is a little lower for pouring into the placed vessel (0.98) than for collecting
        // from it (1.04).
        level.method_8396(null, context.method_8037(), ModSounds.ITEM_POWDER_POUR,
                class_3419.field_15245, 0.24F, pourIntoPlaced ? 0.98F : 1.04F);
        return class_1269.field_5812;
    }

    /**
     * Builds a new stack of the block's item and copies the entity's solution and held stack onto
     * it; the block entity itself is not modified.
     */
    private static class_1799 portableSnapshot(AbstractBeakerBlockEntity entity) {
        class_1799 vessel = new class_1799(entity.method_11010().method_26204().method_8389());
        if (entity.getSolution() != null) {
            vessel.method_57379(ModDataComponentTypes.SOLUTION, entity.getSolution());
            vessel.method_57379(class_9334.field_50071, 1);
        }
        // A weigh boat keeps powder components on the root stack, matching transferBetweenVessels,
        // which treats weigh boats as root targets. Any other non-empty held stack is nested as a
        // copy under BEAKER_SOLID.
        if (vessel.method_31574(ModItems.WEIGH_BOAT)
                && entity.getHeldStack().method_57826(ModDataComponentTypes.CRYSTAL)) {
            copyPowderComponents(entity.getHeldStack(), vessel);
        } else if (!entity.getHeldStack().method_7960()) {
            vessel.method_57379(ModDataComponentTypes.BEAKER_SOLID, entity.getHeldStack().method_7972());
            vessel.method_57379(class_9334.field_50071, 1);
        }
        return vessel;
    }

    /**
     * Only the powder payload is written back, and a snapshot without one empties the held stack.
     * The solution is not written back: neither transfer direction runs when the placed vessel has
     * SOLUTION, so nothing is lost.
     */
    private static void applyPortableSnapshot(AbstractBeakerBlockEntity entity, class_1799 vessel) {
        class_1799 powder = powderPayload(vessel);
        entity.setHeldStack(powder == null ? class_1799.field_8037 : powderCarrier(powder));
    }

    /**
     * Components missing on the source are left as they are on the target rather than removed. The
     * target is then marked with POWDER and with class_9334.field_50071 set to 1.
     */
    private static void copyPowderComponents(class_1799 source, class_1799 target) {
        CrystalComponent crystal = source.method_57824(ModDataComponentTypes.CRYSTAL);
        if (crystal != null) {
            target.method_57379(ModDataComponentTypes.CRYSTAL, crystal);
        }
        Molecule structure = source.method_57824(ModDataComponentTypes.MOLECULE_STRUCTURE);
        if (structure != null) {
            target.method_57379(ModDataComponentTypes.MOLECULE_STRUCTURE, structure);
        }
        PowderMixtureComponent mixture = source.method_57824(ModDataComponentTypes.POWDER_MIXTURE);
        if (mixture != null) {
            target.method_57379(ModDataComponentTypes.POWDER_MIXTURE, mixture);
        }
        copyChemistryProgressComponents(source, target);
        target.method_57379(ModDataComponentTypes.POWDER, true);
        target.method_57379(class_9334.field_50071, 1);
    }

    /**
     * Each component is copied only when present, so progress absent on the source leaves the
     * target's own value in place.
     */
    public static void copyChemistryProgressComponents(class_1799 source, class_1799 target) {
        UUID batchId = source.method_57824(ModDataComponentTypes.CHEMISTRY_BATCH_ID);
        if (batchId != null) {
            target.method_57379(ModDataComponentTypes.CHEMISTRY_BATCH_ID, batchId);
        }
        if (source.method_57826(ModDataComponentTypes.SOURCE_DISSOLVE_PROGRESS)) {
            target.method_57379(ModDataComponentTypes.SOURCE_DISSOLVE_PROGRESS,
                    source.method_57825(ModDataComponentTypes.SOURCE_DISSOLVE_PROGRESS, 0));
        }
        if (source.method_57826(ModDataComponentTypes.SOURCE_DISSOLVED_ITEMS)) {
            target.method_57379(ModDataComponentTypes.SOURCE_DISSOLVED_ITEMS,
                    source.method_57825(ModDataComponentTypes.SOURCE_DISSOLVED_ITEMS, 0));
        }
    }

    /**
     * Returns the stack itself when powder sits on the root, the BEAKER_SOLID stack when powder is
     * nested there, and null otherwise. Root components take precedence over a nested stack.
     */
    public static class_1799 powderPayload(class_1799 vessel) {
        if (vessel.method_57826(ModDataComponentTypes.CRYSTAL)
                || vessel.method_57826(ModDataComponentTypes.POWDER_MIXTURE)) {
            return vessel;
        }
        class_1799 nested = vessel.method_57824(ModDataComponentTypes.BEAKER_SOLID);
        return nested != null
                && (nested.method_57826(ModDataComponentTypes.CRYSTAL)
                || nested.method_57826(ModDataComponentTypes.POWDER_MIXTURE))
                ? nested
                : null;
    }

    /**
     * Moves all powder from the source vessel into the target vessel. Every check and the mass cap
     * are tested before deposit changes anything, so a false result leaves both vessels' contents
     * as they were.
     */
    public static boolean transferBetweenVessels(class_1937 level, class_1799 sourceVessel, class_1799 targetVessel) {
        if (!containsOnlyPowder(sourceVessel)
                || !canReceivePowder(targetVessel)
                || targetVessel.method_57826(ModDataComponentTypes.SOLUTION)
                || !canSplitPowder(sourceVessel, targetVessel)) {
            return false;
        }

        class_1799 sourcePayload = powderPayload(sourceVessel);
        if (sourcePayload == null) {
            return false;
        }
        // Test tubes and weigh boats keep powder on their own stack; every other vessel keeps it
        // as a stack under BEAKER_SOLID.
        boolean targetUsesRoot = targetVessel.method_31574(ModItems.TEST_TUBE)
                || targetVessel.method_31574(ModItems.WEIGH_BOAT);
        class_1799 targetPayload = targetUsesRoot
                ? targetVessel
                : targetVessel.method_57824(ModDataComponentTypes.BEAKER_SOLID);
        // A target that already holds a non-powder solid is refused: a nested payload without
        // CRYSTAL, or a root vessel that still nests one under BEAKER_SOLID. An empty target gets
        // a fresh CRYSTAL stack as its carrier.
        if (targetUsesRoot
                ? targetVessel.method_57826(ModDataComponentTypes.BEAKER_SOLID)
                : targetPayload != null && !targetPayload.method_7960()
                        && !targetPayload.method_57826(ModDataComponentTypes.CRYSTAL)) {
            return false;
        }
        // The fresh CRYSTAL carrier is stored on the vessel only after deposit succeeds, so a
        // refused deposit leaves no empty carrier behind.
        if (targetPayload == null || targetPayload.method_7960()) {
            targetPayload = new class_1799(ModItems.CRYSTAL);
        }
        // The cap comes from the target vessel, not from the carrier stack. A nested carrier in a
        // beaker therefore gets 25,000 mg, while a weigh boat gets 50,000 mg.
        if (!deposit(level, sourcePayload, targetPayload, maxPowderMassMilligrams(targetVessel))) {
            return false;
        }
        // Nested targets are stored back after the merge, so the vessel holds the updated carrier.
        if (!targetUsesRoot) {
            targetVessel.method_57379(ModDataComponentTypes.BEAKER_SOLID, targetPayload);
            targetVessel.method_57379(class_9334.field_50071, 1);
        }
        // For a nested source, deposit has already stripped the carrier's powder, so the emptied
        // BEAKER_SOLID is removed and the vessel normalised. Root sources were already cleared and
        // normalised inside deposit.
        if (sourcePayload != sourceVessel && !sourcePayload.method_57826(ModDataComponentTypes.CRYSTAL)) {
            sourceVessel.method_57381(ModDataComponentTypes.BEAKER_SOLID);
            if (!sourceVessel.method_57826(ModDataComponentTypes.SOLUTION)) {
                ModUtil.normalizeEmptyLabware(sourceVessel);
            }
        }
        return true;
    }

    /**
     * Uses the cap of the target stack itself: 50,000 mg for a weigh boat, 25,000 mg for anything
     * else.
     */
    public static boolean deposit(class_1937 level, class_1799 source, class_1799 target) {
        return deposit(level, source, target, maxPowderMassMilligrams(target));
    }

    /**
     * Merges every powder entry of source into target, then strips powder from source. A cap below
     * 1 is treated as 1 mg.
     */
    public static boolean deposit(class_1937 level, class_1799 source, class_1799 target,
                                  int maximumMassMilligrams) {
        if (!canDeposit(source, target)) {
            return false;
        }

        // When level.method_8608() is true, returns true without changing either stack, so callers
        // on that side see success but no merge.
        if (level.method_8608()) {
            return true;
        }

        // POWDER_MIXTURE takes precedence over CRYSTAL when reading entries. A stack with neither
        // yields an empty list, and an empty source is refused.
        List<PowderMixtureComponent.Entry> incoming = powderEntries(source);
        List<PowderMixtureComponent.Entry> existing = powderEntries(target);
        if (incoming.isEmpty()) {
            return false;
        }

        // Example: 20,000 mg already present plus 6,000 mg incoming makes 26,000 mg, over a 25,000
        // mg cap, so nothing moves. The same deposit fits into a weigh boat.
        int existingMass = existing.stream().mapToInt(PowderMixtureComponent.Entry::massMilligrams).sum();
        int incomingMass = incoming.stream().mapToInt(PowderMixtureComponent.Entry::massMilligrams).sum();
        if (existingMass + incomingMass > Math.max(1, maximumMassMilligrams)) {
            return false;
        }

        List<PowderMixtureComponent.Entry> combined = new ArrayList<>(existing);
        combined.addAll(incoming);
        // Entries are grouped by species UUID in first-seen order, existing entries before
        // incoming ones; this order decides which entry counts as first below.
        LinkedHashMap<UUID, List<PowderMixtureComponent.Entry>> bySpecies = new LinkedHashMap<>();
        for (PowderMixtureComponent.Entry entry : combined) {
            bySpecies.computeIfAbsent(entry.uuid(), ignored -> new ArrayList<>()).add(entry);
        }
        // One species collapses to a plain CRYSTAL with summed mass and mass-weighted purity.
        // Example: 1,000 mg at 9,000 basis points plus 3,000 mg at 5,000 gives 4,000 mg at
        // (9,000,000 + 15,000,000) / 4,000 = 6,000.
        if (bySpecies.size() == 1) {
            List<PowderMixtureComponent.Entry> same = bySpecies.values().iterator().next();
            PowderMixtureComponent.Entry first = same.getFirst();
            int totalMass = same.stream().mapToInt(PowderMixtureComponent.Entry::massMilligrams).sum();
            long weightedPurity = same.stream()
                    .mapToLong(entry -> (long) entry.purityBasisPoints() * entry.massMilligrams()).sum();
            // The molecule comes from the source crystal when it has one, otherwise from the
            // target crystal. The colour is the first entry's, not a blend.
            CrystalComponent sourceCrystal = source.method_57824(ModDataComponentTypes.CRYSTAL);
            CrystalComponent targetCrystal = target.method_57824(ModDataComponentTypes.CRYSTAL);
            target.method_57379(ModDataComponentTypes.CRYSTAL, new CrystalComponent(
                    sourceCrystal != null && sourceCrystal.molecule().isPresent()
                            ? sourceCrystal.molecule()
                            : targetCrystal != null ? targetCrystal.molecule() : Optional.empty(),
                    first.uuid(), first.color(),
                    (int) (weightedPurity / Math.max(1, totalMass)), totalMass, 0));
            // Any POWDER_MIXTURE is dropped, leaving the single CRYSTAL as the only description.
            // MOLECULE_STRUCTURE is overwritten only when the source has one; otherwise the
            // target's own structure survives.
            target.method_57381(ModDataComponentTypes.POWDER_MIXTURE);
            Molecule structure = source.method_57824(ModDataComponentTypes.MOLECULE_STRUCTURE);
            if (structure != null) {
                target.method_57379(ModDataComponentTypes.MOLECULE_STRUCTURE, structure);
            }
        } else {
            // Several species: CRYSTAL becomes a summary with no molecule, the first mixture
            // entry's UUID, and mass-weighted colour and purity, with the full POWDER_MIXTURE
            // stored beside it. MOLECULE_STRUCTURE is removed because no single structure
            // describes a mixture.
            PowderMixtureComponent mixture = PowderMixtureComponent.of(combined);
            int totalMass = mixture.totalMassMilligrams();
            PowderMixtureComponent.Entry first = mixture.entries().getFirst();
            long weightedPurity = mixture.entries().stream()
                    .mapToLong(entry -> (long) entry.purityBasisPoints() * entry.massMilligrams()).sum();
            int aggregateColor = blendEntries(mixture.entries(), totalMass);
            target.method_57379(ModDataComponentTypes.CRYSTAL, new CrystalComponent(
                    Optional.empty(), first.uuid(), aggregateColor,
                    (int) (weightedPurity / Math.max(1, totalMass)), totalMass, 0));
            target.method_57379(ModDataComponentTypes.POWDER_MIXTURE, mixture);
            target.method_57381(ModDataComponentTypes.MOLECULE_STRUCTURE);
        }
        // Both branches finish by marking the target as powder, with class_9334.field_50071 set to
        // 1.
        target.method_57379(class_9334.field_50071, 1);
        target.method_57379(ModDataComponentTypes.POWDER, true);

        // The source loses all powder components but keeps its progress components, which
        // canDeposit has already required to be absent from its root.
        source.method_57381(ModDataComponentTypes.CRYSTAL);
        source.method_57381(ModDataComponentTypes.MOLECULE_STRUCTURE);
        source.method_57381(ModDataComponentTypes.POWDER);
        source.method_57381(ModDataComponentTypes.POWDER_MIXTURE);
        ModUtil.restoreDefaultMaxStackSize(source);
        ModUtil.normalizeEmptyLabware(source);
        return true;
    }

    /**
     * Builds a new CRYSTAL item carrying the source's powder data and progress, for use as a
     * placed vessel's held stack; the source is left unchanged.
     */
    public static class_1799 powderCarrier(class_1799 source) {
        class_1799 carrier = new class_1799(ModItems.CRYSTAL);
        CrystalComponent crystal = source.method_57824(ModDataComponentTypes.CRYSTAL);
        if (crystal != null) {
            carrier.method_57379(ModDataComponentTypes.CRYSTAL, crystal);
        }
        Molecule structure = source.method_57824(ModDataComponentTypes.MOLECULE_STRUCTURE);
        if (structure != null) {
            carrier.method_57379(ModDataComponentTypes.MOLECULE_STRUCTURE, structure);
        }
        PowderMixtureComponent mixture = source.method_57824(ModDataComponentTypes.POWDER_MIXTURE);
        if (mixture != null) {
            carrier.method_57379(ModDataComponentTypes.POWDER_MIXTURE, mixture);
        }
        copyChemistryProgressComponents(source, carrier);
        carrier.method_57379(ModDataComponentTypes.POWDER, true);
        carrier.method_57379(class_9334.field_50071, 1);
        return carrier;
    }

    /**
     * Unlike deposit, this also removes the three progress components, leaving no powder or
     * progress data on the stack.
     */
    public static void clearPowder(class_1799 stack) {
        stack.method_57381(ModDataComponentTypes.CRYSTAL);
        stack.method_57381(ModDataComponentTypes.MOLECULE_STRUCTURE);
        stack.method_57381(ModDataComponentTypes.POWDER);
        stack.method_57381(ModDataComponentTypes.POWDER_MIXTURE);
        stack.method_57381(ModDataComponentTypes.CHEMISTRY_BATCH_ID);
        stack.method_57381(ModDataComponentTypes.SOURCE_DISSOLVE_PROGRESS);
        stack.method_57381(ModDataComponentTypes.SOURCE_DISSOLVED_ITEMS);
        ModUtil.restoreDefaultMaxStackSize(stack);
        ModUtil.normalizeEmptyLabware(stack);
    }

    /**
     * Copies only the mixture. If the source has none, the target's existing mixture stays.
     */
    public static void copyPowderMixture(class_1799 source, class_1799 target) {
        PowderMixtureComponent mixture = source.method_57824(ModDataComponentTypes.POWDER_MIXTURE);
        if (mixture != null) {
            target.method_57379(ModDataComponentTypes.POWDER_MIXTURE, mixture);
        }
    }

    /**
     * Moves up to requestedMass mg from source into a target that holds no CRYSTAL or
     * POWDER_MIXTURE, and returns the mass moved, or 0 when refused.
     */
    public static int splitPowder(class_1799 source, class_1799 target, int requestedMass) {
        if (!canSplitPowder(source, target) || target.method_57826(ModDataComponentTypes.CRYSTAL)
                || target.method_57826(ModDataComponentTypes.POWDER_MIXTURE)) {
            return 0;
        }
        CrystalComponent crystal = source.method_57824(ModDataComponentTypes.CRYSTAL);
        if (crystal == null || crystal.massMilligrams() <= 0 || requestedMass <= 0) {
            return 0;
        }
        PowderMixtureComponent mixture = source.method_57824(ModDataComponentTypes.POWDER_MIXTURE);
        // With a mixture, its total governs rather than the summary CRYSTAL's mass.
        int totalMass = mixture == null ? crystal.massMilligrams() : mixture.totalMassMilligrams();
        // Example: asking for 8,000 mg from 5,000 mg moves 5,000 mg, which clears the source
        // below.
        int movedMass = Math.min(requestedMass, totalMass);
        if (movedMass <= 0) {
            return 0;
        }
        Molecule structure = source.method_57824(ModDataComponentTypes.MOLECULE_STRUCTURE);
        if (mixture == null) {
            // The partition call sets POWDER, class_9334.field_50071 and the structure. The
            // CRYSTAL it writes carries the full source mass, since the entry was built from the
            // whole crystal, so it is overwritten with crystal.withMass(movedMass).
            applyPowderPartition(target, List.of(PowderMixtureComponent.Entry.of(crystal)), crystal, structure);
            target.method_57379(ModDataComponentTypes.CRYSTAL, crystal.withMass(movedMass));
            // Example: splitting 1,000 mg from 3,000 mg leaves 2,000 mg on the source. A full
            // split sends the source through clearPowder, which drops its powder and progress.
            int remainingMass = totalMass - movedMass;
            if (remainingMass <= 0) {
                clearPowder(source);
            } else {
                source.method_57379(ModDataComponentTypes.CRYSTAL, crystal.withMass(remainingMass));
            }
        } else {
            // Mixtures split proportionally per species, and each side is rebuilt from its
            // entries, so a side left with one species becomes a plain CRYSTAL.
            MixtureSplit split = partitionMixture(mixture, movedMass);
            applyPowderPartition(target, split.moved(), crystal, structure);
            applyPowderPartition(source, split.remaining(), crystal, structure);
        }
        return movedMass;
    }

    /**
     * Gives each entry a floored share in proportion to its mass, so the moved total ends up equal
     * to requestedMass clamped to the range 0 to the mixture's total.
     */
    public static MixtureSplit partitionMixture(PowderMixtureComponent mixture, int requestedMass) {
        int totalMass = mixture.totalMassMilligrams();
        int movedTarget = Math.max(0, Math.min(requestedMass, totalMass));
        List<PowderMixtureComponent.Entry> entries = mixture.entries();
        int[] movedMasses = new int[entries.size()];
        long[] fractionalRemainders = new long[entries.size()];
        int allocated = 0;
        for (int index = 0; index < entries.size(); index++) {
            // The long product avoids int overflow. Example: moving 1,000 mg from three 1,000 mg
            // entries (total 3,000) floors each share to 333 with remainder 1,000; the single
            // leftover goes to index 0 on the tie, giving 334, 333 and 333.
            long numerator = (long) movedTarget * entries.get(index).massMilligrams();
            movedMasses[index] = (int) (numerator / Math.max(1, totalMass));
            fractionalRemainders[index] = numerator % Math.max(1, totalMass);
            allocated += movedMasses[index];
        }

        // Hand out the rounding leftovers by largest fractional remainder first
        List<Integer> order = new ArrayList<>();
        for (int index = 0; index < entries.size(); index++) {
            order.add(index);
        }
        order.sort((left, right) -> {
            int fraction = Long.compare(fractionalRemainders[right], fractionalRemainders[left]);
            return fraction != 0 ? fraction : Integer.compare(left, right);
        });
        // The cursor wraps around the order with a modulo, and an entry already moving its whole
        // mass is passed over without taking a milligram.
        int cursor = 0;
        while (allocated < movedTarget) {
            int index = order.get(cursor % order.size());
            if (movedMasses[index] < entries.get(index).massMilligrams()) {
                movedMasses[index]++;
                allocated++;
            }
            cursor++;
        }

        List<PowderMixtureComponent.Entry> moved = new ArrayList<>();
        List<PowderMixtureComponent.Entry> remaining = new ArrayList<>();
        for (int index = 0; index < entries.size(); index++) {
            PowderMixtureComponent.Entry entry = entries.get(index);
            int movedMass = movedMasses[index];
            int remainingMass = entry.massMilligrams() - movedMass;
            // Zero-mass pieces are left out of both lists, so an entry moved in full appears only
            // in moved.
            if (movedMass > 0) {
                moved.add(resizeEntry(entry, movedMass));
            }
            if (remainingMass > 0) {
                remaining.add(resizeEntry(entry, remainingMass));
            }
        }
        // List.copyOf makes both returned lists unmodifiable.
        return new MixtureSplit(List.copyOf(moved), List.copyOf(remaining));
    }

    /**
     * Keeps species, purity and colour; only the mass changes.
     */
    private static PowderMixtureComponent.Entry resizeEntry(PowderMixtureComponent.Entry entry, int mass) {
        return new PowderMixtureComponent.Entry(
                entry.uuid(), mass, entry.purityBasisPoints(), entry.color());
    }

    /**
     * Rewrites a stack's powder from a list of entries. An empty list clears it, one entry becomes
     * a plain CRYSTAL, and several become a CRYSTAL summary plus a POWDER_MIXTURE.
     */
    private static void applyPowderPartition(class_1799 stack, List<PowderMixtureComponent.Entry> entries,
                                             CrystalComponent originalCrystal, Molecule originalStructure) {
        if (entries.isEmpty()) {
            clearPowder(stack);
            return;
        }
        int totalMass = entries.stream().mapToInt(PowderMixtureComponent.Entry::massMilligrams).sum();
        if (entries.size() == 1) {
            PowderMixtureComponent.Entry entry = entries.getFirst();
            // The molecule and MOLECULE_STRUCTURE are kept only when the remaining species has the
            // original crystal's UUID; any other lone species gets an empty molecule and no
            // structure.
            stack.method_57379(ModDataComponentTypes.CRYSTAL, new CrystalComponent(
                    entry.uuid().equals(originalCrystal.uuid())
                            ? originalCrystal.molecule()
                            : Optional.empty(),
                    entry.uuid(), entry.color(), entry.purityBasisPoints(), totalMass, 0));
            stack.method_57381(ModDataComponentTypes.POWDER_MIXTURE);
            if (originalStructure != null && entry.uuid().equals(originalCrystal.uuid())) {
                stack.method_57379(ModDataComponentTypes.MOLECULE_STRUCTURE, originalStructure);
            } else {
                stack.method_57381(ModDataComponentTypes.MOLECULE_STRUCTURE);
            }
        } else {
            PowderMixtureComponent partition = PowderMixtureComponent.of(entries);
            PowderMixtureComponent.Entry first = partition.entries().getFirst();
            long weightedPurity = partition.entries().stream()
                    .mapToLong(entry -> (long) entry.purityBasisPoints() * entry.massMilligrams()).sum();
            // Colour and purity are mass-weighted over the partition's entries, in the same way as
            // deposit's mixture branch.
            stack.method_57379(ModDataComponentTypes.CRYSTAL, new CrystalComponent(
                    Optional.empty(), first.uuid(), blendEntries(partition.entries(), totalMass),
                    (int) (weightedPurity / Math.max(1, totalMass)), totalMass, 0));
            stack.method_57379(ModDataComponentTypes.POWDER_MIXTURE, partition);
            stack.method_57381(ModDataComponentTypes.MOLECULE_STRUCTURE);
        }
        stack.method_57379(ModDataComponentTypes.POWDER, true);
        stack.method_57379(class_9334.field_50071, 1);
    }

    /**
     * Result of partitionMixture: the entries for the receiving stack and the entries left behind,
     * each list without zero-mass entries.
     */
    public record MixtureSplit(List<PowderMixtureComponent.Entry> moved,
                               List<PowderMixtureComponent.Entry> remaining) {}

    private static int safeMassSum(int first, int second) {
        return (int) Math.min(Integer.MAX_VALUE, (long) first + second);
    }

    private static int weightedPurity(CrystalComponent first, CrystalComponent second, int totalMass) {
        if (totalMass <= 0) {
            return 0;
        }
        long weighted = (long) first.purityBasisPoints() * first.massMilligrams()
                + (long) second.purityBasisPoints() * second.massMilligrams();
        return (int) (weighted / totalMass);
    }

    private static int blendColor(int first, int second, int firstMass, int secondMass) {
        int total = Math.max(1, firstMass + secondMass);
        int red = (((first >> 16) & 0xFF) * firstMass + ((second >> 16) & 0xFF) * secondMass) / total;
        int green = (((first >> 8) & 0xFF) * firstMass + ((second >> 8) & 0xFF) * secondMass) / total;
        int blue = ((first & 0xFF) * firstMass + (second & 0xFF) * secondMass) / total;
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * Mixture entries take precedence over the summary CRYSTAL; a lone crystal becomes a one-entry
     * list through Entry.of.
     */
    private static List<PowderMixtureComponent.Entry> powderEntries(class_1799 stack) {
        PowderMixtureComponent mixture = stack.method_57824(ModDataComponentTypes.POWDER_MIXTURE);
        if (mixture != null) {
            return mixture.entries();
        }
        CrystalComponent crystal = stack.method_57824(ModDataComponentTypes.CRYSTAL);
        return crystal == null ? List.of() : List.of(PowderMixtureComponent.Entry.of(crystal));
    }

    /**
     * Averages each 8-bit channel by mass using long sums and repacks the result as 0xRRGGBB with
     * no alpha. Example: 1,000 mg of 0xFF0000 with 3,000 mg of 0x0000FF gives red 63 and blue 191,
     * that is 0x3F00BF.
     */
    private static int blendEntries(List<PowderMixtureComponent.Entry> entries, int totalMass) {
        long red = 0;
        long green = 0;
        long blue = 0;
        for (PowderMixtureComponent.Entry entry : entries) {
            red += (long) ((entry.color() >> 16) & 0xFF) * entry.massMilligrams();
            green += (long) ((entry.color() >> 8) & 0xFF) * entry.massMilligrams();
            blue += (long) (entry.color() & 0xFF) * entry.massMilligrams();
        }
        // A total of 0 is divided as 1, so an empty list yields colour 0 instead of a division by
        // zero.
        int divisor = Math.max(1, totalMass);
        return ((int) (red / divisor) << 16)
                | ((int) (green / divisor) << 8)
                | (int) (blue / divisor);
    }

    /**
     * Blocks instantiation, since every member is static.
     */
    private PowderTransferUtil() {}
}

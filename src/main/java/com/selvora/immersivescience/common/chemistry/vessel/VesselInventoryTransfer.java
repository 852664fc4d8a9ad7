/*
 * Moves liquid solution between vessel stacks in the player's inventory for three pairings: flask
 * into test tube, test tube into test tube, and a graduated cylinder with another vessel. Each
 * public transfer method first runs its matching can-check, then hands off to move. The can-checks
 * reject gases, solid payloads, packed columns, mismatched physical states and full destinations.
 * move computes the split through SolutionComponent.Transfer and writes both stacks. It then
 * updates, in order, reagent bottle metadata, prepared reagent metadata, verified stock records,
 * calibration markers and hazard exposure.
 */
package com.selvora.immersivescience.common.chemistry.vessel;

import com.selvora.immersivescience.common.chemistry.reagent.PreparedReagentMetadata;
import com.selvora.immersivescience.common.chemistry.reagent.ReagentBottleMetadata;
import com.selvora.immersivescience.common.chemistry.safety.ChemicalHazardExposure;
import com.selvora.immersivescience.common.component.ColumnStateComponent;
import com.selvora.immersivescience.common.component.PreparedReagentComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.item.ReagentBottleItem;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import net.minecraft.class_1657;
import net.minecraft.class_1799;

public final class VesselInventoryTransfer {
    /**
     * Requests the flask's whole volume, and move clamps the tube's target to test tube capacity.
     * For example, pouring a 500 mB flask into a tube holding 30 mB asks for min(100, 530) = 100
     * in the tube, and the rest stays in the flask.
     */
    public static boolean transferFlaskIntoTestTube(class_1799 source, class_1799 destination, class_1657 player) {
        if (!canTransferFlaskIntoTestTube(source, destination)) {
            return false;
        }
        SolutionComponent sourceSolution = source.method_57824(ModDataComponentTypes.SOLUTION);
        SolutionComponent destinationSolution = destination.method_57824(ModDataComponentTypes.SOLUTION);
        int requestedMb = sourceSolution.getVolume();
        return move(source, sourceSolution, destination, destinationSolution, VesselProfile.TEST_TUBE.capacityMb(), requestedMb, player);
    }

    public static boolean canTransferFlaskIntoTestTube(class_1799 source, class_1799 destination) {
        // With the same stack on both sides, one component would be both read and overwritten.
        if (source == destination) {
            return false;
        }
        // Only Erlenmeyer and volumetric flasks may pour here. A stack with no profile maps to
        // null and fails this check.
        if (!isTestTubePouringFlask(VesselProfile.from(source).orElse(null))) {
            return false;
        }
        if (VesselProfile.from(destination).orElse(null) != VesselProfile.TEST_TUBE) {
            return false;
        }
        // Solids and packed columns are moved by other code paths, so any of them on either side
        // blocks a liquid pour.
        if (hasSolidPayload(source) || hasSolidPayload(destination) || isPackedColumn(source) || isPackedColumn(destination)) {
            return false;
        }

        SolutionComponent sourceSolution = source.method_57824(ModDataComponentTypes.SOLUTION);
        SolutionComponent destinationSolution = destination.method_57824(ModDataComponentTypes.SOLUTION);
        if (sourceSolution == null || sourceSolution.getVolume() <= 0) {
            return false;
        }
        if (isGas(sourceSolution)) {
            return false;
        }
        // A destination that already holds solution must match the source's physical state, so
        // liquids of different states never mix here.
        if (destinationSolution != null) {
            if (isGas(destinationSolution)) {
                return false;
            }
            if (destinationSolution.getPhysicalState() != sourceSolution.getPhysicalState()) {
                return false;
            }
        } else if (destination.method_7947() != 1) {
            return false;
        }

        return destinationSolution == null || destinationSolution.getVolume() < VesselProfile.TEST_TUBE.capacityMb();
    }

    /**
     * Same flow as the flask pour, but both stacks must be test tubes.
     */
    public static boolean transferBetweenTestTubes(class_1799 source, class_1799 destination, class_1657 player) {
        if (!canTransferBetweenTestTubes(source, destination)) {
            return false;
        }
        SolutionComponent sourceSolution = source.method_57824(ModDataComponentTypes.SOLUTION);
        SolutionComponent destinationSolution = destination.method_57824(ModDataComponentTypes.SOLUTION);
        int requestedMb = sourceSolution.getVolume();
        return move(source, sourceSolution, destination, destinationSolution, VesselProfile.TEST_TUBE.capacityMb(), requestedMb, player);
    }

    public static boolean canTransferBetweenTestTubes(class_1799 source, class_1799 destination) {
        if (source == destination) {
            return false;
        }
        if (VesselProfile.from(source).orElse(null) != VesselProfile.TEST_TUBE
                || VesselProfile.from(destination).orElse(null) != VesselProfile.TEST_TUBE) {
            return false;
        }
        if (hasSolidPayload(source) || hasSolidPayload(destination) || isPackedColumn(source) || isPackedColumn(destination)) {
            return false;
        }

        SolutionComponent sourceSolution = source.method_57824(ModDataComponentTypes.SOLUTION);
        SolutionComponent destinationSolution = destination.method_57824(ModDataComponentTypes.SOLUTION);
        if (sourceSolution == null || sourceSolution.getVolume() <= 0) {
            return false;
        }
        if (isGas(sourceSolution)) {
            return false;
        }
        if (destinationSolution != null) {
            if (isGas(destinationSolution)) {
                return false;
            }
            if (destinationSolution.getPhysicalState() != sourceSolution.getPhysicalState()) {
                return false;
            }
        } else if (destination.method_7947() != 1) {
            return false;
        }

        // A missing destination solution counts as 0 mB, so an empty single tube always has room.
        int destinationVolume = destinationSolution == null ? 0 : destinationSolution.getVolume();
        return destinationVolume < VesselProfile.TEST_TUBE.capacityMb();
    }

    /**
     * requestedMb caps the amount moved. The cylinder is tried as the source first, and it only
     * receives when it is empty or pouring out of it is not allowed.
     */
    public static boolean transferWithGraduatedCylinder(class_1799 cylinder, class_1799 other, int requestedMb, class_1657 player) {
        if (!canTransferWithGraduatedCylinder(cylinder, other, requestedMb)) {
            return false;
        }

        VesselProfile cylinderProfile = VesselProfile.from(cylinder).orElse(null);
        VesselProfile otherProfile = VesselProfile.from(other).orElse(null);
        SolutionComponent cylinderSolution = cylinder.method_57824(ModDataComponentTypes.SOLUTION);
        SolutionComponent otherSolution = other.method_57824(ModDataComponentTypes.SOLUTION);
        if (cylinderSolution != null && cylinderSolution.getVolume() > 0 && allowsDirection(cylinderProfile, otherProfile)) {
            // Capacity comes from the receiving side: here the other vessel's, and below the
            // cylinder's.
            return move(cylinder, cylinderSolution, other, otherSolution, otherProfile.capacityMb(), requestedMb, player);
        }
        if (otherSolution != null && otherSolution.getVolume() > 0 && allowsDirection(otherProfile, cylinderProfile)) {
            return move(other, otherSolution, cylinder, cylinderSolution, cylinderProfile.capacityMb(), requestedMb, player);
        }
        return false;
    }

    /**
     * Only a profile with the large-transfer flag may act as the cylinder; in the profile table,
     * that is GRADUATED_CYLINDER alone. A request of zero or less is rejected.
     */
    public static boolean canTransferWithGraduatedCylinder(class_1799 cylinder, class_1799 other, int requestedMb) {
        VesselProfile cylinderProfile = VesselProfile.from(cylinder).orElse(null);
        VesselProfile otherProfile = VesselProfile.from(other).orElse(null);
        if (cylinderProfile == null || !cylinderProfile.supportsLargeInventoryTransfer() || otherProfile == null) {
            return false;
        }
        if (requestedMb <= 0 || hasSolidPayload(cylinder) || hasSolidPayload(other) || isPackedColumn(cylinder) || isPackedColumn(other)) {
            return false;
        }

        SolutionComponent cylinderSolution = cylinder.method_57824(ModDataComponentTypes.SOLUTION);
        SolutionComponent otherSolution = other.method_57824(ModDataComponentTypes.SOLUTION);
        // isGas treats a null solution as not gas, so empty vessels pass.
        if (isGas(cylinderSolution) || isGas(otherSolution)) {
            return false;
        }
        // The branches follow the same order as transferWithGraduatedCylinder, so the check and
        // the transfer choose the same direction.
        if (cylinderSolution != null && cylinderSolution.getVolume() > 0 && allowsDirection(cylinderProfile, otherProfile)) {
            int otherVolume = otherSolution == null ? 0 : otherSolution.getVolume();
            return otherVolume < otherProfile.capacityMb() && (otherSolution != null || other.method_7947() == 1);
        }
        if (otherSolution != null && otherSolution.getVolume() > 0 && allowsDirection(otherProfile, cylinderProfile)) {
            // When the cylinder receives, it must be a single item, and any existing fill must be
            // below its capacity.
            return cylinder.method_7947() == 1
                    && (cylinderSolution != null || cylinder.method_7947() == 1)
                    && (cylinderSolution == null || cylinderSolution.getVolume() < cylinderProfile.capacityMb());
        }
        return false;
    }

    /**
     * Combines the eudiometer policy with fixed rules: nothing pours into a cuvette, and a test
     * tube accepts only from a graduated cylinder, an Erlenmeyer flask, a volumetric flask or
     * another test tube. Every other destination accepts any source that the eudiometer policy
     * allows.
     */
    static boolean allowsDirection(VesselProfile source, VesselProfile destination) {
        if (!EudiometerTransferPolicy.allowsInventoryDirection(source, destination)) {
            return false;
        }
        if (destination == VesselProfile.CUVETTE) {
            return false;
        }
        if (destination == VesselProfile.TEST_TUBE) {
            return source == VesselProfile.GRADUATED_CYLINDER
                    || source == VesselProfile.ERLENMEYER_FLASK
                    || source == VesselProfile.VOLUMETRIC_FLASK
                    || source == VesselProfile.TEST_TUBE;
        }
        return true;
    }

    private static boolean isTestTubePouringFlask(VesselProfile profile) {
        return profile == VesselProfile.ERLENMEYER_FLASK || profile == VesselProfile.VOLUMETRIC_FLASK;
    }

    /**
     * Shared by every transfer path, so it re-checks the eudiometer direction and the single-item
     * rule before anything is written. It returns false without changing either stack if no volume
     * moves.
     */
    private static boolean move(class_1799 source,
                                SolutionComponent sourceSolution,
                                class_1799 destination,
                                SolutionComponent destinationSolution,
                                int destinationCapacity,
                                int requestedMb,
                                class_1657 player) {
        VesselProfile sourceProfile = VesselProfile.from(source).orElse(null);
        VesselProfile destinationProfile = VesselProfile.from(destination).orElse(null);
        if (!EudiometerTransferPolicy.allowsInventoryDirection(sourceProfile, destinationProfile)) {
            return false;
        }
        if (destinationSolution == null && destination.method_7947() != 1) {
            return false;
        }
        int beforeDestination = destinationSolution == null ? 0 : destinationSolution.getVolume();
        if (beforeDestination >= destinationCapacity) {
            return false;
        }
        // The target fill is the current fill plus the request, capped at capacity. For example,
        // with capacity 250, 120 present and 200 requested, the target is min(250, 320) = 250.
        int desiredDestination = Math.min(destinationCapacity, beforeDestination + requestedMb);
        var transfer = new SolutionComponent.Transfer(sourceSolution, destinationSolution)
                .compute(desiredDestination);
        // Fails when the computed destination is missing or did not grow, so a move that transfers
        // nothing reports false.
        if (transfer.to() == null || transfer.to().getVolume() <= beforeDestination) {
            return false;
        }

        // Snapshots are taken before either component is overwritten, so they describe the
        // contents as they were before the move.
        PreparedReagentComponent sourcePrepared = PreparedReagentMetadata.snapshot(source, sourceSolution).orElse(null);
        PreparedReagentComponent destinationPrepared = PreparedReagentMetadata.snapshot(destination, destinationSolution).orElse(null);
        // The moved amount is measured as the destination's gain and is passed to hazard exposure
        // below.
        int moved = transfer.to().getVolume() - beforeDestination;
        ModUtil.makeUnstackable(ModDataComponentTypes.SOLUTION, transfer.to(), destination);
        // When the source is left with no solution, makeStackable is called instead of writing a
        // component to it.
        if (transfer.from() == null) {
            ModUtil.makeStackable(ModDataComponentTypes.SOLUTION, source);
        } else {
            ModUtil.makeUnstackable(ModDataComponentTypes.SOLUTION, transfer.from(), source);
        }
        // Both bottle updates receive the old and new solutions, marked outgoing for the source
        // and incoming for the destination.
        ReagentBottleMetadata.afterSolutionMutation(
                source,
                sourceSolution,
                transfer.from(),
                ReagentBottleMetadata.MutationDirection.OUTGOING
        );
        ReagentBottleMetadata.afterSolutionMutation(
                destination,
                destinationSolution,
                transfer.to(),
                ReagentBottleMetadata.MutationDirection.INCOMING
        );
        PreparedReagentMetadata.applyTransfer(
                source,
                destination,
                sourcePrepared,
                destinationPrepared,
                sourceSolution,
                destinationSolution,
                transfer.from(),
                transfer.to()
        );
        ReagentBottleItem.syncVerifiedStockRecord(player, source);
        ReagentBottleItem.syncVerifiedStockRecord(player, destination);
        // Calibration is refreshed only after all solution writes, so the marker reflects the
        // final volumes.
        VesselCalibration.refresh(source);
        VesselCalibration.refresh(destination);
        // Exposure uses the source solution as it was before the move, together with the amount
        // moved.
        ChemicalHazardExposure.exposeContact(player, sourceSolution, moved);
        return true;
    }

    private static boolean isGas(SolutionComponent solution) {
        return solution != null && solution.isGas();
    }

    /**
     * Crystal, beaker solid and powder mixture components each count as a solid payload.
     */
    private static boolean hasSolidPayload(class_1799 stack) {
        return stack.method_57826(ModDataComponentTypes.CRYSTAL)
                || stack.method_57826(ModDataComponentTypes.BEAKER_SOLID)
                || stack.method_57826(ModDataComponentTypes.POWDER_MIXTURE);
    }

    private static boolean isPackedColumn(class_1799 stack) {
        ColumnStateComponent column = stack.method_57824(ModDataComponentTypes.COLUMN_STATE);
        return column != null && column.packed();
    }

    private VesselInventoryTransfer() {
    }
}

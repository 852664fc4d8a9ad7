/*
 * Decides whether gas may move between vessels and computes the result of such a move, without
 * changing either input. The status methods check vessel profiles and setup (a delivery tube, or a
 * heated destination), and maximumChargeMb sizes a single charge. The two transfer paths then do
 * the accounting: transferBetweenSealedVessels moves gas into another gas store, and charge
 * bubbles gas into an aqueous or liquid destination. Both paths cap the move by headroom and a
 * per-call limit, then hand the mixing to SolutionComponent.Transfer. Both return a Result holding
 * the new source and destination components and the amount moved.
 */
package com.selvora.immersivescience.common.chemistry.vessel;

import com.selvora.immersivescience.common.chemistry.batch.PhysicalState;
import com.selvora.immersivescience.common.component.SolutionComponent;

import org.jetbrains.annotations.Nullable;

/** Pure charge/state accounting for gas transfers between vessels. */
public final class GasChargingChemistry {
    /**
     * Outcome of a transfer or charge. CHARGED is the only outcome that carries new components,
     * and every other value returns the inputs untouched with zero moved.
     */
    public enum Status {
        CHARGED,
        SOURCE_NOT_GAS,
        DESTINATION_NEEDS_LIQUID,
        DESTINATION_PHASE_UNSUPPORTED,
        NO_HEADSPACE
    }

    /**
     * Setup verdict for charging, checked in this order: source vessel, destination vessel,
     * heating.
     */
    public enum PolicyStatus {
        ALLOWED,
        SOURCE_VESSEL_UNSUPPORTED,
        DESTINATION_VESSEL_UNSUPPORTED,
        DESTINATION_HEATED
    }

    /**
     * Setup verdict for a sealed gas-to-gas move, checked in the order source, destination, tube.
     */
    public enum SealedTransferStatus {
        ALLOWED,
        SOURCE_VESSEL_UNSUPPORTED,
        DESTINATION_VESSEL_UNSUPPORTED,
        DELIVERY_TUBE_REQUIRED
    }

    public record Result(Status status,
                         @Nullable SolutionComponent sourceGas,
                         @Nullable SolutionComponent chargedSolution,
                         int movedMb) {
        /**
         * A status of CHARGED with nothing moved still counts as unchanged. Callers should test
         * this rather than the status alone.
         */
        public boolean changed() {
            return status == Status.CHARGED && movedMb > 0;
        }
    }

    /** Both vessels must be able to store gas and be joined by a delivery tube. */
    public static SealedTransferStatus sealedTransferStatus(
            @Nullable VesselProfile sourceProfile,
            @Nullable VesselProfile destinationProfile,
            boolean deliveryTubeConnected) {
        if (sourceProfile == null || !sourceProfile.canStoreGas()) {
            return SealedTransferStatus.SOURCE_VESSEL_UNSUPPORTED;
        }
        if (destinationProfile == null || !destinationProfile.canStoreGas()) {
            return SealedTransferStatus.DESTINATION_VESSEL_UNSUPPORTED;
        }
        return deliveryTubeConnected ? SealedTransferStatus.ALLOWED
                : SealedTransferStatus.DELIVERY_TUBE_REQUIRED;
    }

    /** Moves as much existing gas as the destination's remaining gas headspace allows. */
    public static Result transferBetweenSealedVessels(
            @Nullable SolutionComponent sourceGas,
            @Nullable SolutionComponent destinationGas,
            int destinationCapacityMb) {
        // The cap of Integer.MAX_VALUE means only the destination's headspace limits the move.
        return transferBetweenSealedVessels(
                sourceGas, destinationGas, destinationCapacityMb, Integer.MAX_VALUE);
    }

    /**
     * Result.sourceGas is what remains in the source and Result.chargedSolution is the combined
     * destination gas, both forced back to the GAS state.
     */
    public static Result transferBetweenSealedVessels(
            @Nullable SolutionComponent sourceGas,
            @Nullable SolutionComponent destinationGas,
            int destinationCapacityMb,
            int maximumTransferMb) {
        if (sourceGas == null || sourceGas.getVolume() <= 0
                || !sourceGas.isGas()) {
            return unchanged(
                    Status.SOURCE_NOT_GAS, sourceGas, destinationGas);
        }
        // A null destination is an empty vessel and is accepted. A non-null destination must
        // already be gas.
        if (destinationGas != null && !destinationGas.isGas()) {
            return unchanged(Status.DESTINATION_PHASE_UNSUPPORTED,
                    sourceGas, destinationGas);
        }
        int before = destinationGas == null
                ? 0 : destinationGas.getVolume();
        // This also catches a destination that is already over capacity, before any subtraction.
        if (before >= destinationCapacityMb) {
            return unchanged(
                    Status.NO_HEADSPACE, sourceGas, destinationGas);
        }
        // Worked example: with 200 mB present, a capacity of 1000 and a limit of 250, the
        // headspace is 800 and transferable is 250. Negative limits or headspace become 0.
        int transferable = Math.min(
                Math.max(0, maximumTransferMb),
                Math.max(0, destinationCapacityMb - before));
        if (transferable <= 0) {
            return unchanged(
                    Status.NO_HEADSPACE, sourceGas, destinationGas);
        }
        // Cap the transfer by computing against the destination's current volume plus the allowed amount.
        SolutionComponent.Transfer transfer = new SolutionComponent.Transfer(
                        sourceGas, destinationGas)
                .compute(saturatedAdd(before, transferable));
        // The moved amount is measured as growth of the destination, not read from the source. A
        // null result destination counts as no growth.
        int after = transfer.to() == null
                ? before : transfer.to().getVolume();
        int moved = Math.max(0, after - before);
        // The Transfer can move less than asked, for example when the source holds less than
        // transferable. Nothing moving is reported as NO_HEADSPACE.
        if (moved <= 0) {
            return unchanged(
                    Status.NO_HEADSPACE, sourceGas, destinationGas);
        }
        return new Result(
                Status.CHARGED,
                copyWithState(transfer.from(), PhysicalState.GAS),
                copyWithState(transfer.to(), PhysicalState.GAS),
                moved);
    }

    /** The destination must accept gas charges and must not be heated. */
    public static PolicyStatus policyStatus(
            @Nullable VesselProfile sourceProfile,
            @Nullable VesselProfile destinationProfile,
            boolean destinationHeating) {
        // The source must be able to store gas, but the destination is checked for receiving a
        // charge rather than storing gas.
        if (sourceProfile == null || !sourceProfile.canStoreGas()) {
            return PolicyStatus.SOURCE_VESSEL_UNSUPPORTED;
        }
        if (destinationProfile == null
                || !destinationProfile.canReceiveGasCharge()) {
            return PolicyStatus.DESTINATION_VESSEL_UNSUPPORTED;
        }
        // Heating is checked only after both vessels pass, so an unsupported vessel is reported
        // ahead of heating.
        return destinationHeating ? PolicyStatus.DESTINATION_HEATED : PolicyStatus.ALLOWED;
    }

    /**
     * Test tubes release their full gas volume; other vessels use the profile's
     * incremental charge.
     */
    public static int maximumChargeMb(
            @Nullable VesselProfile sourceProfile,
            @Nullable SolutionComponent sourceGas) {
        if (sourceProfile == null
                || sourceGas == null
                || sourceGas.getVolume() <= 0) {
            return 0;
        }
        // Worked example: a test tube holding 120 mB gives 120. Any other profile gives its fixed
        // increment, whatever the gas volume.
        return sourceProfile == VesselProfile.TEST_TUBE
                ? sourceGas.getVolume()
                : sourceProfile.gasChargeIncrementMb();
    }

    /**
     * Charges are limited by the destination's free volume and by maximumChargeMb. The moved
     * amount is measured by how much the source gas shrank.
     */
    public static Result charge(
            @Nullable SolutionComponent sourceGas,
            @Nullable SolutionComponent destination,
            int destinationCapacityMb,
            int maximumChargeMb) {
        // The source state is compared to GAS directly here, while the sealed path uses isGas().
        if (sourceGas == null || sourceGas.getVolume() <= 0
                || sourceGas.getPhysicalState() != PhysicalState.GAS) {
            return unchanged(
                    Status.SOURCE_NOT_GAS, sourceGas, destination);
        }
        // Gas can only be charged into a vessel that already holds some volume.
        if (destination == null || destination.getVolume() <= 0) {
            return unchanged(Status.DESTINATION_NEEDS_LIQUID,
                    sourceGas, destination);
        }
        if (destination.getPhysicalState() != PhysicalState.AQUEOUS
                && destination.getPhysicalState() != PhysicalState.LIQUID) {
            return unchanged(Status.DESTINATION_PHASE_UNSUPPORTED,
                    sourceGas, destination);
        }

        // A destination above capacity gives 0 headroom, not a negative value.
        int headroom = Math.max(
                0, destinationCapacityMb - destination.getVolume());
        int transferable = Math.min(headroom, Math.max(0, maximumChargeMb));
        if (transferable <= 0) {
            return unchanged(
                    Status.NO_HEADSPACE, sourceGas, destination);
        }

        // The gas is relabelled with the destination's state, so the Transfer merges it as AQUEOUS
        // or LIQUID material.
        SolutionComponent transferView = copyWithState(
                sourceGas, destination.getPhysicalState());
        // Worked example: 400 mB of destination plus a transferable 250 gives an effective
        // capacity of 650.
        int effectiveCapacity = saturatedAdd(
                destination.getVolume(), transferable);
        SolutionComponent.Transfer transfer = new SolutionComponent.Transfer(
                        transferView, destination)
                .compute(effectiveCapacity);
        // What stays in the source is relabelled GAS again, because the Transfer ran on the
        // relabelled copy.
        SolutionComponent retainedGas = copyWithState(
                transfer.from(), PhysicalState.GAS);
        int retainedVolume = retainedGas == null
                ? 0 : retainedGas.getVolume();
        // Worked example: a 300 mB source that keeps 50 mB gives moved = 250.
        int moved = Math.max(0, sourceGas.getVolume() - retainedVolume);
        if (moved <= 0 || transfer.to() == null) {
            return unchanged(
                    Status.NO_HEADSPACE, sourceGas, destination);
        }
        return new Result(Status.CHARGED, retainedGas, transfer.to(), moved);
    }

    /**
     * Hands back the same input references with movedMb 0, so changed() is false.
     */
    private static Result unchanged(
            Status status,
            @Nullable SolutionComponent sourceGas,
            @Nullable SolutionComponent destination) {
        return new Result(status, sourceGas, destination, 0);
    }

    /**
     * Negative inputs count as 0, and the sum is done in long. For example, 2,000,000,000 +
     * 500,000,000 gives Integer.MAX_VALUE instead of wrapping negative.
     */
    private static int saturatedAdd(int first, int second) {
        return (int) Math.min(
                Integer.MAX_VALUE,
                (long) Math.max(0, first) + Math.max(0, second));
    }

    /**
     * Builds a new SolutionComponent from the same contents, temperature and flags, with only the
     * physical state replaced. Null gives null.
     */
    @Nullable
    private static SolutionComponent copyWithState(
            @Nullable SolutionComponent solution, PhysicalState state) {
        if (solution == null) {
            return null;
        }
        return new SolutionComponent(
                solution.getContents(),
                solution.getTemperatureCelsius(),
                solution.isChromatographyResolved(),
                solution.getMeasurementFlags(),
                solution.getTemperatureSetAtTick(),
                state,
                solution.getProcessMarkers());
    }

    private GasChargingChemistry() {
    }
}

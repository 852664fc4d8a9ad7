package com.selvora.immersivescience.common.chemistry.vessel;

import com.selvora.immersivescience.common.component.SolutionComponent;

import org.jetbrains.annotations.Nullable;

/**
 * Blocks the generic transfer paths that would move contents into or out of a eudiometer, except an
 * explicit gas charge into one.
 */
public final class EudiometerTransferPolicy {
    public static boolean allowsGenericContainerTransfer(
            @Nullable VesselProfile sourceProfile,
            @Nullable SolutionComponent sourceSolution,
            @Nullable VesselProfile destinationProfile,
            boolean explicitGasCharge
    ) {
        // Into a eudiometer only an explicit gas charge from a gas source passes; any other
        // destination is allowed unless the source is a eudiometer.
        if (destinationProfile != VesselProfile.EUDIOMETER) return sourceProfile != VesselProfile.EUDIOMETER;
        return explicitGasCharge && sourceSolution != null && sourceSolution.isGas();
    }

    public static boolean allowsPipetteDestination(@Nullable VesselProfile destinationProfile) {
        return destinationProfile != VesselProfile.EUDIOMETER;
    }

    /**
     * Refused in both directions as soon as either side is a eudiometer.
     */
    public static boolean allowsInventoryDirection(@Nullable VesselProfile sourceProfile, @Nullable VesselProfile destinationProfile) {
        return sourceProfile != VesselProfile.EUDIOMETER && destinationProfile != VesselProfile.EUDIOMETER;
    }

    private EudiometerTransferPolicy() {}
}

package com.selvora.immersivescience.common.chemistry.vessel;

import com.selvora.immersivescience.common.component.SolutionComponent;

import org.jetbrains.annotations.Nullable;

/**
 * Blocks the generic transfer paths that would move contents into or out of a eudiometer.
 */
public final class EudiometerTransferPolicy {
    public static boolean allowsGenericContainerTransfer(
            @Nullable VesselProfile sourceProfile,
            @Nullable SolutionComponent sourceSolution,
            @Nullable VesselProfile destinationProfile,
            boolean explicitGasCharge
    ) {
        // Every transfer into a eudiometer returns false; any other destination is allowed unless
        // the source is a eudiometer.
        if (destinationProfile != VesselProfile.EUDIOMETER) return sourceProfile != VesselProfile.EUDIOMETER;
        return false;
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

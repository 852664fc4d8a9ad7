/*
 * Keeps a vessel stack's CALIBRATED_SOLUTION marker in step with whether its solution volume sits
 * exactly on the profile's calibration line. Profiles with a target of zero or less have no line,
 * so they are never marked.
 */
package com.selvora.immersivescience.common.chemistry.vessel;

import com.selvora.immersivescience.common.component.CalibratedSolutionComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import net.minecraft.class_1799;

public final class VesselCalibration {
    public static boolean isAtCalibrationLine(VesselProfile profile, int volumeMb) {
        return profile.calibrationTargetMb() > 0 && volumeMb == profile.calibrationTargetMb();
    }

    public static int remainingToCalibrationLine(VesselProfile profile, int currentTotalVolumeMb) {
        if (profile.calibrationTargetMb() <= 0) {
            return 0;
        }
        // A negative current volume counts as zero, and an overfilled vessel gives 0. For example,
        // a target of 500 with 320 mB present gives 180.
        return Math.max(0, profile.calibrationTargetMb() - Math.max(0, currentTotalVolumeMb));
    }

    public static void refresh(class_1799 stack) {
        VesselProfile.from(stack).ifPresent(profile -> {
            // Vessels without a line keep whatever marker they already carry.
            if (profile.calibrationTargetMb() <= 0) {
                return;
            }
            SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
            if (solution != null && isAtCalibrationLine(profile, solution.getVolume())) {
                stack.method_57379(ModDataComponentTypes.CALIBRATED_SOLUTION, CalibratedSolutionComponent.INSTANCE);
            } else {
                // A missing solution or any other volume clears the marker, so a vessel that
                // drifts off the line loses it.
                stack.method_57381(ModDataComponentTypes.CALIBRATED_SOLUTION);
            }
        });
    }

    private VesselCalibration() {
    }
}

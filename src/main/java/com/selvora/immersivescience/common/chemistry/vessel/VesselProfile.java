/*
 * Fixed table of lab vessel kinds. Each carries a capacity, graduation marks, a role, equipment
 * flags and a calibration target, and from maps a stack to its kind. Other classes read
 * capabilities only through these accessors: for example, VesselInventoryTransfer uses capacity
 * and the large-transfer flag, and VesselCalibration uses the target. Some capabilities, such as
 * solid contents, gas storage and metered dosing, are decided by which constant it is rather than
 * by a field.
 */
package com.selvora.immersivescience.common.chemistry.vessel;

import com.selvora.immersivescience.common.item.LabVesselItem;
import com.selvora.immersivescience.common.item.PortableVesselItem;
import com.selvora.immersivescience.core.ModItems;

import java.util.Optional;

import net.minecraft.class_1799;

public enum VesselProfile {
    /**
     * Arguments follow constructor order: capacity, marks, role, hotplate, cooling basin, ring
     * mount, stir bar, manual swirl, large transfer and calibration target. Only VOLUMETRIC_FLASK
     * has a nonzero target (500), and only GRADUATED_CYLINDER allows large transfers.
     */
    BEAKER(500, new int[] { 500 }, PrimaryRole.GENERAL_PURPOSE, true, true, RingMount.PLATFORM_ONLY, true, false, false, 0),
    GRADUATED_CYLINDER(250, new int[] { 50, 100, 150, 200, 250 }, PrimaryRole.MEASUREMENT_AND_TRANSFER, false, true, RingMount.CLAMPABLE, false, false, true, 0),
    ERLENMEYER_FLASK(500, new int[] { 500 }, PrimaryRole.MIXING, true, true, RingMount.CLAMPABLE, true, true, false, 0),
    VOLUMETRIC_FLASK(500, new int[] { 500 }, PrimaryRole.PRECISE_PREPARATION, true, true, RingMount.CLAMPABLE, true, false, false, 500),
    BURETTE(250, new int[] { 1, 5 }, PrimaryRole.PRECISE_DELIVERY, false, false, RingMount.NONE, false, false, false, 0),
    CUVETTE(1, new int[] { 1 }, PrimaryRole.INSTRUMENT_SAMPLE, false, false, RingMount.NONE, false, false, false, 0),
    TEST_TUBE(100, new int[] { 100 }, PrimaryRole.SMALL_SCALE, false, false, RingMount.NONE, false, false, false, 0),
    EUDIOMETER(250, new int[] { 25, 50, 100, 150, 200, 250 }, PrimaryRole.GAS_MEASUREMENT, false, false, RingMount.NONE, false, false, false, 0),
    REAGENT_BOTTLE(1000, new int[] { 1000 }, PrimaryRole.STORAGE, false, false, RingMount.NONE, false, false, false, 0);

    private final int capacityMb;
    /**
     * Marks in the table are in ascending order, and every mark array ends at or below capacity.
     */
    private final int[] marksMb;
    private final PrimaryRole primaryRole;
    private final boolean hotplateCompatible;
    private final boolean coolingBasinCompatible;
    private final RingMount ringMount;
    private final boolean magneticStirBarCompatible;
    private final boolean manualSwirl;
    private final boolean largeInventoryTransfer;
    /**
     * A value of zero means the vessel has no calibration line.
     */
    private final int calibrationTargetMb;

    VesselProfile(int capacityMb,
                  int[] marksMb,
                  PrimaryRole primaryRole,
                  boolean hotplateCompatible,
                  boolean coolingBasinCompatible,
                  RingMount ringMount,
                  boolean magneticStirBarCompatible,
                  boolean manualSwirl,
                  boolean largeInventoryTransfer,
                  int calibrationTargetMb) {
        this.capacityMb = capacityMb;
        this.marksMb = marksMb;
        this.primaryRole = primaryRole;
        this.hotplateCompatible = hotplateCompatible;
        this.coolingBasinCompatible = coolingBasinCompatible;
        this.ringMount = ringMount;
        this.magneticStirBarCompatible = magneticStirBarCompatible;
        this.manualSwirl = manualSwirl;
        this.largeInventoryTransfer = largeInventoryTransfer;
        this.calibrationTargetMb = calibrationTargetMb;
    }

    public int capacityMb() {
        return capacityMb;
    }

    /**
     * The index is clamped into range. For GRADUATED_CYLINDER, mark(-1) gives 50 and mark(9) gives
     * 250.
     */
    public int mark(int index) {
        return marksMb[Math.max(0, Math.min(index, marksMb.length - 1))];
    }

    public int markCount() {
        return marksMb.length;
    }

    public float visualFillFraction(int volumeMb) {
        // The fraction is clamped to 0 to 1. For example, 150 mB in a 500 mB beaker gives 0.3, and
        // a negative volume gives 0.
        float physicalFraction = Math.max(0f, Math.min(1f, volumeMb / (float) capacityMb));
        // A cuvette is drawn at most half full: 1 mB in its 1 mB capacity shows 0.5.
        return this == CUVETTE ? physicalFraction * 0.5f : physicalFraction;
    }

    public boolean swirlSafe() {
        return manualSwirl;
    }

    public boolean calibrated() {
        // The burette and eudiometer count as calibrated even though their target is 0.
        return this == BURETTE || this == EUDIOMETER || calibrationTargetMb > 0;
    }

    public PrimaryRole primaryRole() {
        return primaryRole;
    }

    public boolean supportsHotplate() {
        return hotplateCompatible;
    }

    public boolean supportsCoolingBasin() {
        return coolingBasinCompatible;
    }

    public boolean supportsRingStand() {
        return ringMount != RingMount.NONE;
    }

    public boolean canBeClamped() {
        return ringMount == RingMount.CLAMPABLE;
    }

    public RingMount ringMount() {
        return ringMount;
    }

    public boolean supportsMagneticStirBar() {
        return magneticStirBarCompatible;
    }

    public boolean supportsSolidContents() {
        return this == BEAKER || this == ERLENMEYER_FLASK || this == TEST_TUBE;
    }

    public boolean supportsManualSwirl() {
        return manualSwirl;
    }

    public boolean supportsLargeInventoryTransfer() {
        return largeInventoryTransfer;
    }

    public boolean supportsMountedLiquidTransfer() {
        return this != CUVETTE && this != EUDIOMETER;
    }

    public boolean supportsDirectContainerTransfer() {
        return this != CUVETTE && this != EUDIOMETER;
    }

    public boolean supportsMeteredDosing() {
        return this == BURETTE;
    }

    public boolean canStoreGas() {
        // Vessels that can receive a gas charge (beaker and Erlenmeyer) are separate from those
        // that can store gas (test tube and eudiometer).
        return this == TEST_TUBE || this == EUDIOMETER;
    }

    public boolean canReceiveGasCharge() {
        return this == BEAKER || this == ERLENMEYER_FLASK;
    }

    /**
     * A test tube charges in one step of its full 100 mB, and a eudiometer in 25 mB steps matching
     * its first mark. All other vessels give 0.
     */
    public int gasChargeIncrementMb() {
        return switch (this) {
            case TEST_TUBE -> capacityMb;
            case EUDIOMETER -> 25;
            default -> 0;
        };
    }

    public int calibrationTargetMb() {
        return calibrationTargetMb;
    }

    public boolean isGeneralGlassware() {
        return this == BEAKER || this == GRADUATED_CYLINDER || this == ERLENMEYER_FLASK || this == VOLUMETRIC_FLASK;
    }

    /**
     * Checks for a lab vessel item, then a portable vessel item, then the plain test tube item.
     * Anything else gives an empty result, which callers turn into null.
     */
    public static Optional<VesselProfile> from(class_1799 stack) {
        if (stack.method_7909() instanceof LabVesselItem vessel) {
            return Optional.of(vessel.profile());
        }
        if (stack.method_7909() instanceof PortableVesselItem vessel) {
            return Optional.of(vessel.profile());
        }
        if (stack.method_31574(ModItems.TEST_TUBE)) {
            return Optional.of(TEST_TUBE);
        }
        return Optional.empty();
    }

    public enum PrimaryRole {
        GENERAL_PURPOSE,
        MEASUREMENT_AND_TRANSFER,
        MIXING,
        PRECISE_PREPARATION,
        PRECISE_DELIVERY,
        INSTRUMENT_SAMPLE,
        SMALL_SCALE,
        GAS_MEASUREMENT,
        STORAGE
    }

    public enum RingMount {
        NONE,
        PLATFORM_ONLY,
        CLAMPABLE
    }
}

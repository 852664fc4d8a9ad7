package com.selvora.immersivescience.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.class_3532;
import net.minecraft.class_3542;
import net.minecraft.class_4844;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Provenance summary for a prepared reagent stored on an item stack: lot and
 * analyte identity, carrier, solute purity and an optional analyte ratio.
 *
 * <p>The analyte ratio is kept as a reduced integer fraction. A
 * {@link VerificationTier#REACTION_EQUIVALENT_STANDARD} survives construction
 * only with a positive ratio, a non-zero analyte side and a metering phase that
 * matches {@link #meteredVolumeMb()}; otherwise the record degrades to
 * {@link VerificationTier#VERIFIED_STOCK} and the ratio and metering fields are
 * reset to identity values. Carrier and purity are preserved in either case.</p>
 *
 * <p>{@link #meteringPhaseNumerator()} carries the remainder, over the ratio
 * denominator, of analyte that has not yet added up to a whole millibucket.</p>
 */
public record PreparedReagentComponent(
    int schemaVersion,
    UUID lotId,
    UUID analyteUuid,
    Carrier carrier,
    int equivalentDensityBasisPoints,
    int solutePurityBasisPoints,
    VerificationTier verificationTier,
    int analyteRatioNumerator,
    int analyteRatioDenominator,
    int analyteSideCode,
    int meteringPhaseNumerator,
    long meteredVolumeMb,
    String solutionFingerprint
) {
    public static final int CURRENT_SCHEMA_VERSION = 2;
    private static final int MAX_FINGERPRINT_LENGTH = 128;

    public static final Codec<PreparedReagentComponent> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.INT.optionalFieldOf("schema_version", CURRENT_SCHEMA_VERSION).forGetter(PreparedReagentComponent::schemaVersion),
        class_4844.field_25122.fieldOf("lot_id").forGetter(PreparedReagentComponent::lotId),
        class_4844.field_25122.fieldOf("analyte_uuid").forGetter(PreparedReagentComponent::analyteUuid),
        Carrier.CODEC.optionalFieldOf("carrier", Carrier.NONE).forGetter(PreparedReagentComponent::carrier),
        Codec.INT.optionalFieldOf("equivalent_density_basis_points", 0).forGetter(PreparedReagentComponent::equivalentDensityBasisPoints),
        Codec.INT.optionalFieldOf("solute_purity_basis_points", 0).forGetter(PreparedReagentComponent::solutePurityBasisPoints),
        VerificationTier.CODEC.optionalFieldOf("verification_tier", VerificationTier.VERIFIED_STOCK)
            .forGetter(PreparedReagentComponent::verificationTier),
        // Records without ratio fields decode with a zero ratio and therefore as verified stock.
        Codec.INT.optionalFieldOf("analyte_ratio_numerator", 0).forGetter(PreparedReagentComponent::analyteRatioNumerator),
        Codec.INT.optionalFieldOf("analyte_ratio_denominator", 1).forGetter(PreparedReagentComponent::analyteRatioDenominator),
        Codec.INT.optionalFieldOf("analyte_side", 0).forGetter(PreparedReagentComponent::analyteSideCode),
        Codec.INT.optionalFieldOf("metering_phase_numerator", 0).forGetter(PreparedReagentComponent::meteringPhaseNumerator),
        Codec.LONG.optionalFieldOf("metered_volume_mb", 0L).forGetter(PreparedReagentComponent::meteredVolumeMb),
        Codec.STRING.optionalFieldOf("solution_fingerprint", "").forGetter(PreparedReagentComponent::solutionFingerprint)
    ).apply(instance, PreparedReagentComponent::new));

    /**
     * This is built from CODEC, so network reads get the same defaults and constructor
     * normalisation as stored data.
     */
    public static final class_9139<ByteBuf, PreparedReagentComponent> PACKET_CODEC =
        class_9135.method_56368(CODEC);

    public PreparedReagentComponent {
        // Stored schema versions are kept as they are, only clamped to at least 1.
        schemaVersion = Math.max(1, schemaVersion);
        if (lotId == null) throw new IllegalArgumentException("A prepared reagent requires a lot id");
        if (analyteUuid == null) throw new IllegalArgumentException("A prepared reagent requires an analyte id");
        carrier = carrier == null ? Carrier.NONE : carrier;
        // Both values are clamped to 0..10000 basis points, that is, 0% to 100%.
        equivalentDensityBasisPoints = class_3532.method_15340(equivalentDensityBasisPoints, 0, 10_000);
        solutePurityBasisPoints = class_3532.method_15340(solutePurityBasisPoints, 0, 10_000);
        verificationTier = verificationTier == null ? VerificationTier.VERIFIED_STOCK : verificationTier;

        analyteRatioNumerator = Math.max(0, analyteRatioNumerator);
        analyteRatioDenominator = Math.max(1, analyteRatioDenominator);
        // The ratio allows at most one analyte unit per millibucket, so the numerator is capped at
        // the denominator.
        if (analyteRatioNumerator > analyteRatioDenominator) {
            analyteRatioNumerator = analyteRatioDenominator;
        }
        // Reducing lets equal ratios compare equal, so 4/6 becomes 2/3. A zero numerator reduces
        // to 0/1.
        final int divisor = greatestCommonDivisor(analyteRatioNumerator, analyteRatioDenominator);
        analyteRatioNumerator /= divisor;
        analyteRatioDenominator /= divisor;
        // Only the sign survives, leaving -1, 0 or 1.
        analyteSideCode = Integer.compare(analyteSideCode, 0);
        meteredVolumeMb = Math.max(0, meteredVolumeMb);
        // This keeps the phase in 0..denominator-1. Negatives wrap, so -1 over 3 becomes 2.
        meteringPhaseNumerator = Math.floorMod(meteringPhaseNumerator, analyteRatioDenominator);

        // This is the phase that metering this volume from zero would leave, reduced modulo the
        // denominator first to keep it small. With ratio 2/3 and 5 mB: 5 % 3 = 2, 2 * 2 = 4, 4 % 3
        // = 1.
        final int expectedResidual = (int) (meteredVolumeMb % analyteRatioDenominator * analyteRatioNumerator
            % analyteRatioDenominator);

        // The standard tier survives only if all of these hold. A zero side or a phase that
        // disagrees with the volume degrades it.
        if (verificationTier == VerificationTier.REACTION_EQUIVALENT_STANDARD
            && analyteRatioNumerator > 0
            && analyteSideCode != 0
            && meteringPhaseNumerator == expectedResidual
        ) {
            // A standard's density is derived from its ratio and overrides the input, so 2/3 gives
            // 6667 bp.
            equivalentDensityBasisPoints = ratioBasisPoints(analyteRatioNumerator, analyteRatioDenominator);
        } else {
            // Anything that is not a consistent reaction-equivalent standard degrades to plain verified stock.
            verificationTier = VerificationTier.VERIFIED_STOCK;
            // With ratio 0/1, analyteQuotaForVolume always returns 0, and the constructor keeps
            // phase and volume at 0.
            equivalentDensityBasisPoints = 0;
            analyteRatioNumerator = 0;
            analyteRatioDenominator = 1;
            analyteSideCode = 0;
            meteringPhaseNumerator = 0;
            meteredVolumeMb = 0;
        }
        // Null becomes empty, and longer fingerprints are cut to 128 characters.
        solutionFingerprint = solutionFingerprint == null
            ? ""
            : solutionFingerprint.substring(0, Math.min(solutionFingerprint.length(), MAX_FINGERPRINT_LENGTH));
    }

    public PreparedReagentComponent withFingerprint(String fingerprint) {
        // The copy is rebuilt through the constructor, so the new fingerprint is truncated like
        // any other.
        return new PreparedReagentComponent(
            this.schemaVersion,
            this.lotId,
            this.analyteUuid,
            this.carrier,
            this.equivalentDensityBasisPoints,
            this.solutePurityBasisPoints,
            this.verificationTier,
            this.analyteRatioNumerator,
            this.analyteRatioDenominator,
            this.analyteSideCode,
            this.meteringPhaseNumerator,
            this.meteredVolumeMb,
            fingerprint
        );
    }

    /** Whole analyte units in the given volume, including the carried metering phase, capped at the volume. */
    public int analyteQuotaForVolume(int volumeMillibuckets) {
        if (volumeMillibuckets <= 0 || this.analyteRatioNumerator <= 0) return 0;
        // The carried phase is added before dividing, so ratio 2/3, phase 1 and 4 mB give (8 + 1)
        // / 3 = 3 units. Long math avoids int overflow.
        final long exact = (long) volumeMillibuckets * this.analyteRatioNumerator + this.meteringPhaseNumerator;
        return (int) Math.min(volumeMillibuckets, exact / this.analyteRatioDenominator);
    }

    /** Advances the metering phase and metered volume by the delivered amount; the volume saturates at Long.MAX_VALUE. */
    public PreparedReagentComponent advanceMetering(int meteredAnalyteMb, String nextFingerprint) {
        // Negative deliveries count as zero.
        final int metered = Math.max(0, meteredAnalyteMb);
        final long exact = (long) metered * this.analyteRatioNumerator + this.meteringPhaseNumerator;
        // Only the sub-unit remainder carries forward. The denominator is at least 1, so this
        // never divides by zero.
        final int nextPhase = (int) (exact % this.analyteRatioDenominator);
        // The headroom is checked before adding, so the sum cannot wrap negative.
        final long nextVolume = metered > Long.MAX_VALUE - this.meteredVolumeMb
            ? Long.MAX_VALUE
            : this.meteredVolumeMb + metered;

        return new PreparedReagentComponent(
            this.schemaVersion,
            this.lotId,
            this.analyteUuid,
            this.carrier,
            this.equivalentDensityBasisPoints,
            this.solutePurityBasisPoints,
            this.verificationTier,
            this.analyteRatioNumerator,
            this.analyteRatioDenominator,
            this.analyteSideCode,
            nextPhase,
            nextVolume,
            nextFingerprint
        );
    }

    /** Compares provenance/tier metadata, excluding the schema version, metering state and fingerprint. */
    public boolean sameProvenance(PreparedReagentComponent other) {
        return other != null
            && this.lotId.equals(other.lotId)
            && this.analyteUuid.equals(other.analyteUuid)
            && this.carrier == other.carrier
            && this.equivalentDensityBasisPoints == other.equivalentDensityBasisPoints
            && this.analyteRatioNumerator == other.analyteRatioNumerator
            && this.analyteRatioDenominator == other.analyteRatioDenominator
            && this.analyteSideCode == other.analyteSideCode
            && this.solutePurityBasisPoints == other.solutePurityBasisPoints
            && this.verificationTier == other.verificationTier;
    }

    private static int ratioBasisPoints(int numerator, int denominator) {
        if (numerator <= 0 || denominator <= 0) return 0;
        // The result is rounded to the nearest basis point and clamped to 0..10000.
        return class_3532.method_15340((int) Math.round(numerator * 10_000.0D / denominator), 0, 10_000);
    }

    private static int greatestCommonDivisor(int first, int second) {
        int left = Math.abs(first);
        int right = Math.abs(second);
        while (right != 0) {
            final int swap = left % right;
            left = right;
            right = swap;
        }
        // Two zero inputs would give 0, so the floor of 1 keeps the callers' divisions defined.
        return Math.max(1, left);
    }

    /** The carrier a prepared reagent is dissolved in. */
    public enum Carrier implements class_3542 {
        NONE("none"),
        WATER("water"),
        OIL("oil"),
        ETHANOL("ethanol"),
        MIXED("mixed");

        /**
         * Stored carriers are matched by their method_15434 id, so renaming an id changes how
         * existing data reads back.
         */
        public static final Codec<Carrier> CODEC = class_3542.method_28140(Carrier::values);

        private final String id;

        Carrier(String id) {
            this.id = id;
        }

        @Override
        public String method_15434() {
            return this.id;
        }
    }

    public enum VerificationTier implements class_3542 {
        /** Traceable stock without a metered analyte ratio. */
        VERIFIED_STOCK("verified_stock"),
        /** Stock with a reduced analyte ratio whose metering phase agrees with the metered volume. */
        REACTION_EQUIVALENT_STANDARD("reaction_equivalent_standard");

        public static final Codec<VerificationTier> CODEC = class_3542.method_28140(VerificationTier::values);

        private final String id;

        VerificationTier(String id) {
            this.id = id;
        }

        @Override
        public String method_15434() {
            return this.id;
        }
    }
}

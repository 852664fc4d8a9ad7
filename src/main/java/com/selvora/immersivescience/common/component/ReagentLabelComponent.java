/*
 * Holds the data on a reagent container label and keeps it consistent. The compact constructor
 * normalizes every input, so the codec, the packet codec and each factory or with-method all pass
 * through the same repair rules. A VERIFIED label must carry a lot id, an analyte id, ELIGIBLE
 * quality, a positive concentration, purity of at least the verified minimum and a non-empty
 * fingerprint; if any is missing, the label is demoted to UNVERIFIED. A label that is not VERIFIED
 * always ends up with no lot, no analyte and zero metrics. New labels are derived through
 * verified, unverified, modified, withFingerprint and withVerifiedMetrics.
 */
package com.selvora.immersivescience.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.chemistry.reagent.ReagentQuality;

import io.netty.buffer.ByteBuf;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_3532;
import net.minecraft.class_3542;
import net.minecraft.class_4844;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Metadata printed on a reagent container label.
 */
public record ReagentLabelComponent(int schemaVersion,
                                    VerificationStatus verificationStatus,
                                    ReagentQuality.Status qualityStatus,
                                    Optional<UUID> lotId,
                                    Optional<UUID> analyteUuid,
                                    int concentrationBasisPoints,
                                    int solutePurityBasisPoints,
                                    String solutionFingerprint) {

    /**
     * Lowest schema version the constructor keeps: smaller stored values are raised to it and
     * larger ones are kept, so 0 becomes 1 and 3 stays 3.
     */
    public static final int CURRENT_SCHEMA_VERSION = 1;
    /**
     * The constructor cuts longer fingerprints to their first 128 characters.
     */
    private static final int MAX_FINGERPRINT_LENGTH = 128;

    /**
     * Every field is optional on read, and the defaults form an unverified, unevaluated, empty
     * label. Decoded values still pass through the constructor's repairs, so a stored VERIFIED
     * label with missing data loads as UNVERIFIED.
     */
    public static final Codec<ReagentLabelComponent> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("schema_version", CURRENT_SCHEMA_VERSION).forGetter(ReagentLabelComponent::schemaVersion),
            VerificationStatus.CODEC.optionalFieldOf("verification_status", VerificationStatus.UNVERIFIED).forGetter(ReagentLabelComponent::verificationStatus),
            ReagentQuality.Status.CODEC.optionalFieldOf("quality_status", ReagentQuality.Status.NOT_EVALUATED).forGetter(ReagentLabelComponent::qualityStatus),
            class_4844.field_25122.optionalFieldOf("lot_id").forGetter(ReagentLabelComponent::lotId),
            class_4844.field_25122.optionalFieldOf("analyte_uuid").forGetter(ReagentLabelComponent::analyteUuid),
            Codec.INT.optionalFieldOf("concentration_basis_points", 0).forGetter(ReagentLabelComponent::concentrationBasisPoints),
            Codec.INT.optionalFieldOf("solute_purity_basis_points", 0).forGetter(ReagentLabelComponent::solutePurityBasisPoints),
            Codec.STRING.optionalFieldOf("solution_fingerprint", "").forGetter(ReagentLabelComponent::solutionFingerprint)
    ).apply(instance, ReagentLabelComponent::new));

    /**
     * Built from CODEC, so network sync uses the same field names, defaults and constructor
     * repairs as saved data.
     */
    public static final class_9139<ByteBuf, ReagentLabelComponent> PACKET_CODEC =
            class_9135.method_56368(CODEC);

    public ReagentLabelComponent {
        schemaVersion = Math.max(CURRENT_SCHEMA_VERSION, schemaVersion);
        verificationStatus = verificationStatus == null ? VerificationStatus.UNVERIFIED : verificationStatus;
        qualityStatus = qualityStatus == null ? ReagentQuality.Status.NOT_EVALUATED : qualityStatus;
        lotId = lotId == null ? Optional.empty() : lotId;
        analyteUuid = analyteUuid == null ? Optional.empty() : analyteUuid;
        // In basis points 10 000 means 100 %, so both metrics are bounded to 0..10 000 before the
        // checks below; a negative concentration becomes 0 and then fails verification.
        concentrationBasisPoints = class_3532.method_15340(concentrationBasisPoints, 0, 10_000);
        solutePurityBasisPoints = class_3532.method_15340(solutePurityBasisPoints, 0, 10_000);
        // Truncation happens before the emptiness check, and a null fingerprint becomes empty,
        // which also demotes a VERIFIED label.
        solutionFingerprint = solutionFingerprint == null ? "" : solutionFingerprint.substring(
                0, Math.min(solutionFingerprint.length(), MAX_FINGERPRINT_LENGTH));

        // A verified label without a resolvable, eligible solution would
        // be internally contradictory. Repair it conservatively.
        if (verificationStatus == VerificationStatus.VERIFIED
                && (lotId.isEmpty() || analyteUuid.isEmpty()
                || qualityStatus != ReagentQuality.Status.ELIGIBLE
                || concentrationBasisPoints <= 0
                || solutePurityBasisPoints < ReagentQuality.MIN_VERIFIED_SOLUTE_PURITY_BASIS_POINTS
                || solutionFingerprint.isEmpty())) {
            // Quality is reset along with the status, so a demoted label does not keep an ELIGIBLE
            // mark.
            verificationStatus = VerificationStatus.UNVERIFIED;
            qualityStatus = ReagentQuality.Status.NOT_EVALUATED;
        }
        // A label that is not verified must not pretend an analyte is known.
        if (verificationStatus != VerificationStatus.VERIFIED) {
            // This runs after the repair above, so it also clears labels that were just demoted
            // and MODIFIED labels; quality and fingerprint are kept.
            lotId = Optional.empty();
            analyteUuid = Optional.empty();
            concentrationBasisPoints = 0;
            solutePurityBasisPoints = 0;
        }
    }

    /**
     * Any quality status passed in is kept, but lot, analyte and metrics stay empty.
     */
    public static ReagentLabelComponent unverified(ReagentQuality.Status qualityStatus, String fingerprint) {
        return new ReagentLabelComponent(CURRENT_SCHEMA_VERSION, VerificationStatus.UNVERIFIED, qualityStatus,
                Optional.empty(), Optional.empty(), 0, 0, fingerprint);
    }

    /** Create a verified label; the assessment supplies both quality and metrics. */
    public static ReagentLabelComponent verified(UUID lotId, ReagentQuality.Evaluation evaluation, String fingerprint) {
        // Only missing inputs or an ineligible evaluation throw. An empty fingerprint, a missing
        // analyte or low metrics instead yield an UNVERIFIED label through the constructor.
        if (lotId == null || evaluation == null || !evaluation.eligibleForVerification()) {
            throw new IllegalArgumentException("A verified reagent requires an eligible assessment and lot id");
        }
        return new ReagentLabelComponent(CURRENT_SCHEMA_VERSION, VerificationStatus.VERIFIED,
                evaluation.status(), Optional.of(lotId), evaluation.analyteUuid(),
                evaluation.metrics().concentrationBasisPoints(),
                evaluation.metrics().solutePurityBasisPoints(), fingerprint);
    }

    /** Mark the solution as modified, clearing the verification metadata. */
    public ReagentLabelComponent modified(String fingerprint) {
        // Ignores every field of this label; the result is a MODIFIED label whose lot, analyte and
        // metrics the constructor clears.
        return new ReagentLabelComponent(CURRENT_SCHEMA_VERSION, VerificationStatus.MODIFIED,
                ReagentQuality.Status.NOT_EVALUATED, Optional.empty(), Optional.empty(), 0, 0, fingerprint);
    }

    /** Replace the fingerprint while preserving the other metadata. */
    public ReagentLabelComponent withFingerprint(String fingerprint) {
        // Passing an empty fingerprint to a VERIFIED label demotes it in the constructor.
        return new ReagentLabelComponent(schemaVersion, verificationStatus, qualityStatus, lotId,
                analyteUuid, concentrationBasisPoints, solutePurityBasisPoints, fingerprint);
    }

    /** Update the assay result of a verified label; otherwise only the fingerprint changes. */
    public ReagentLabelComponent withVerifiedMetrics(ReagentQuality.Metrics metrics, String fingerprint) {
        // Labels that are not verified keep their zeroed metrics; only the fingerprint is
        // replaced.
        if (verificationStatus != VerificationStatus.VERIFIED || analyteUuid.isEmpty() || lotId.isEmpty()) {
            return withFingerprint(fingerprint);
        }
        // New metrics are checked again. For example, a concentration of 0 or purity below the
        // verified minimum turns the result UNVERIFIED and clears it.
        return new ReagentLabelComponent(schemaVersion, verificationStatus, qualityStatus, lotId,
                analyteUuid, metrics.concentrationBasisPoints(), metrics.solutePurityBasisPoints(), fingerprint);
    }

    public boolean isVerified() {
        // After construction, a VERIFIED status already implies that both ids are present, so this
        // gives the same answer as the status check alone.
        return verificationStatus == VerificationStatus.VERIFIED
                && lotId.isPresent() && analyteUuid.isPresent();
    }

    public enum VerificationStatus implements class_3542 {
        UNVERIFIED("unverified"),
        VERIFIED("verified"),
        MODIFIED("modified");

        /**
         * Each constant is serialized by its id string.
         */
        public static final Codec<VerificationStatus> CODEC = class_3542.method_28140(VerificationStatus::values);

        private final String id;

        VerificationStatus(String id) {
            this.id = id;
        }

        @Override
        public String method_15434() {
            return id;
        }
    }
}

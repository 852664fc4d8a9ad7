package com.selvora.immersivescience.common.chemistry.vessel;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Portable lifecycle facts for a titration session. A standard with a
 * compatible trace lineage may wait for live reactive material; an
 * incompatible one ends the session.
 */
public final class TitrationSessionLifecycle {

    public enum StandardContinuity {
        READY,
        WAITING_FOR_REACTIVE_MATERIAL,
        INCOMPATIBLE;

        /**
         * Only INCOMPATIBLE ends the session. WAITING_FOR_REACTIVE_MATERIAL keeps the session open
         * but cannot dose.
         */
        public boolean preservesSession() { return this != INCOMPATIBLE; }
        public boolean canDose() { return this == READY; }
    }

    /**
     * @param traceLineageCompatible the standard and its current staged trace
     * belong to one lineage.
     * @param reactiveMaterialAvailable live reactive standard is available.
     */
    public static StandardContinuity standardContinuity(
            boolean traceLineageCompatible, boolean reactiveMaterialAvailable) {
        // Lineage is checked first, so an incompatible standard ends the session even when
        // material is available.
        if (!traceLineageCompatible) return StandardContinuity.INCOMPATIBLE;
        return reactiveMaterialAvailable
                ? StandardContinuity.READY : StandardContinuity.WAITING_FOR_REACTIVE_MATERIAL;
    }

    /** Pure idempotence state. It contains no Minecraft references. */
    public record Latch(boolean complete, boolean reportIssued, @Nullable UUID operatorUuid) {
        public static Latch fresh() { return new Latch(false, false, null); }

        /** Resets when no flask is present; otherwise a completed or reported
         *  latch is marked both complete and reported. */
        public Latch normalize(boolean vesselPresent) {
            if (!vesselPresent) return fresh();
            // Once complete or reported, both flags are set and the operator is kept.
            return reportIssued || complete ? new Latch(true, true, operatorUuid) : this;
        }

        /** Attachment changes leave the latch unchanged. */
        public Latch afterUpperAttachmentChange() {
            return this;
        }

        public Latch claim(@Nullable UUID operatorUuid) {
            // Only the first non-null operator of an incomplete latch is recorded. Later claims
            // are ignored, and reportIssued is carried over.
            return !complete && this.operatorUuid == null && operatorUuid != null
                    ? new Latch(false, reportIssued, operatorUuid) : this;
        }

        public boolean allowsMutationBy(@Nullable UUID operatorUuid) {
            // An unclaimed latch allows no one to mutate it, including a null caller.
            return this.operatorUuid != null && this.operatorUuid.equals(operatorUuid);
        }

        public @Nullable UUID operatorUuid() { return operatorUuid; }
    }

    private TitrationSessionLifecycle() {}
}

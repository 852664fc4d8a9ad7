/*
 * Decides whether a solution can serve as the solvent for a paper chromatography run. assess first
 * rejects a missing or too small solution and one with an unfinished process. It then sorts every
 * content entry into deionized water, accepted cosolvent (ethanol, or a stored molecule passing
 * isCompatibleOrganicCosolvent) or contamination, and grades the mix from each share in basis
 * points. The hasSuitableSolvent overloads reduce that grade to a yes or no, and consumeRun
 * returns the source side of a SOLVENT_PER_RUN_MB transfer. Molecule entries can count as
 * cosolvent only when a storage component is supplied to resolve their UUIDs.
 */
package com.selvora.immersivescience.common.chemistry.separation;

import com.welnoza.zine.common.util.network.PacketCodecUtil;
import com.mojang.serialization.Codec;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.properties.AcidBaseProfile;
import com.selvora.immersivescience.common.chemistry.properties.ChemicalDescriptorCalculator;
import com.selvora.immersivescience.common.chemistry.properties.PolarityBand;
import com.selvora.immersivescience.common.chemistry.properties.SizeBand;
import com.selvora.immersivescience.common.chemistry.structure.FunctionalGroupId;
import com.selvora.immersivescience.common.chemistry.structure.MolecularAnalyzer;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.molecule.Molecule;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_3542;
import net.minecraft.class_9139;

import org.jetbrains.annotations.Nullable;

public final class PaperChromatography {
    /**
     * Volumes in mB. A solution below MINIMUM_SOLVENT_MB fails assess with INSUFFICIENT_VOLUME
     * before its contents are looked at.
     */
    public static final int MINIMUM_SOLVENT_MB = 25;
    public static final int SOLVENT_PER_RUN_MB = 10;
    /**
     * Inclusive cosolvent bounds in basis points, where 10,000 is the whole volume, so 1,500 to
     * 4,500 means 15% to 45%. They apply only when some cosolvent is present.
     */
    public static final int MIN_COSOLVENT_BASIS_POINTS = 1_500;
    public static final int MAX_COSOLVENT_BASIS_POINTS = 4_500;

    private PaperChromatography() {
    }

    public enum Quality implements class_3542 {
        UNSUITABLE("unsuitable"),
        SCREENING("screening"),
        HIGH_RESOLUTION("high_resolution");

        /**
         * Both codecs are built from the values array; the string codec goes through the
         * class_3542 contract, whose method_15434 returns the lowercase id.
         */
        public static final Codec<Quality> CODEC = class_3542.method_28140(Quality::values);
        public static final class_9139<ByteBuf, Quality> PACKET_CODEC =
                PacketCodecUtil.enumPacketCodec(values());
        private final String id;

        Quality(String id) {
            this.id = id;
        }

        @Override
        public String method_15434() {
            return id;
        }

        /**
         * Only UNSUITABLE is unusable, so both SCREENING and HIGH_RESOLUTION allow a run.
         */
        public boolean usable() {
            return this != UNSUITABLE;
        }
    }

    /**
     * Reason attached to an Assessment. Only the two READY values come with a usable quality.
     */
    public enum Status {
        READY_SCREENING,
        READY_HIGH_RESOLUTION,
        INSUFFICIENT_VOLUME,
        NEEDS_DI_WATER,
        CONTAMINATED,
        INCOMPLETE_CHEMISTRY,
        COSOLVENT_RATIO
    }

    /**
     * Both basis-point fields are 0 when assess stops at the volume or incomplete-process checks,
     * because the contents were never measured.
     */
    public record Assessment(
            Quality quality,
            Status status,
            int diWaterBasisPoints,
            int cosolventBasisPoints
    ) {
        public boolean usable() {
            return quality.usable();
        }
    }

    public static Assessment assess(
            @Nullable SolutionComponent solution,
            @Nullable MoleculeStorageComponent storage
    ) {
        // A null solution is reported the same way as one that is too small.
        if (solution == null || solution.getVolume() < MINIMUM_SOLVENT_MB) {
            return new Assessment(Quality.UNSUITABLE, Status.INSUFFICIENT_VOLUME, 0, 0);
        }
        if (solution.hasIncompleteProcess()) {
            return new Assessment(Quality.UNSUITABLE, Status.INCOMPLETE_CHEMISTRY, 0, 0);
        }

        int diWater = 0;
        int cosolvent = 0;
        boolean contaminated = false;
        // A foreign substance sets the contamination flag but the loop keeps going, so the water
        // and cosolvent totals are still complete for the returned assessment.
        for (var content : solution.getContents()) {
            if (content instanceof SolutionComponent.SubstanceContents substance) {
                switch (substance.substance()) {
                    case DEIONIZED_WATER -> diWater += substance.volume();
                    case ETHANOL -> cosolvent += substance.volume();
                    default -> contaminated = true;
                }
                continue;
            }
            if (content instanceof SolutionComponent.MoleculeContents moleculeContents) {
                // With no storage, or a UUID the storage does not know, a molecule entry counts as
                // contamination. The one-argument hasSuitableSolvent therefore rejects any
                // solution holding molecules.
                Molecule molecule = storage == null ? null : storage.get(moleculeContents.uuid());
                if (molecule != null && isCompatibleOrganicCosolvent(molecule)) {
                    cosolvent += moleculeContents.volume();
                } else {
                    contaminated = true;
                }
            }
        }

        int volume = solution.getVolume();
        // Volume is at least 25 here, so the division is safe. Example: 30 mB water and 10 mB
        // ethanol in 40 mB give 7,500 and 2,500 basis points.
        int diWaterBp = Math.min(10_000, (int) Math.round(diWater * 10_000D / volume));
        int cosolventBp = Math.min(10_000, (int) Math.round(cosolvent * 10_000D / volume));
        // This check comes before contamination, so pure ethanol reports NEEDS_DI_WATER rather
        // than CONTAMINATED.
        if (diWater <= 0) {
            return new Assessment(Quality.UNSUITABLE, Status.NEEDS_DI_WATER, diWaterBp, cosolventBp);
        }
        // The sum check also catches volume held in entries that neither branch counted.
        if (contaminated || diWater + cosolvent != volume) {
            return new Assessment(Quality.UNSUITABLE, Status.CONTAMINATED, diWaterBp, cosolventBp);
        }
        // Pure deionized water is enough for a screening run.
        if (cosolvent == 0) {
            return new Assessment(Quality.SCREENING, Status.READY_SCREENING, diWaterBp, 0);
        }
        // Example: 10 of 40 mB ethanol gives 2,500 basis points and passes. 20 of 40 mB gives
        // 5,000 and fails with COSOLVENT_RATIO.
        if (cosolventBp < MIN_COSOLVENT_BASIS_POINTS || cosolventBp > MAX_COSOLVENT_BASIS_POINTS) {
            return new Assessment(Quality.UNSUITABLE, Status.COSOLVENT_RATIO, diWaterBp, cosolventBp);
        }
        return new Assessment(Quality.HIGH_RESOLUTION, Status.READY_HIGH_RESOLUTION, diWaterBp, cosolventBp);
    }

    /**
     * Accepts only non-ionic, polar, acid-base-neutral molecules that have an alcohol group. For
     * size, a blueprint's chain length must be at most 4. Without a blueprint, the descriptor size
     * band must be MEDIUM or smaller and the graph must have at most 15 atoms; a molecule with
     * neither blueprint nor graph is rejected.
     */
    public static boolean isCompatibleOrganicCosolvent(Molecule molecule) {
        if (molecule.isIonic()
                || PolarityBand.of(molecule) != PolarityBand.POLAR
                || !AcidBaseProfile.of(molecule).equals(AcidBaseProfile.NEUTRAL)
                || !MolecularAnalyzer.functionalGroups(molecule).has(FunctionalGroupId.ALCOHOL)) {
            return false;
        }
        return molecule.getBlueprint()
                .map(blueprint -> blueprint.chainLength() <= 4)
                .orElseGet(() -> ChemicalDescriptorCalculator.calculate(molecule).sizeBand().ordinal()
                        <= SizeBand.MEDIUM.ordinal()
                        && molecule.getGraph()
                        .map(graph -> graph.getAtoms().size() <= 15)
                        .orElse(false));
    }

    public static boolean hasSuitableSolvent(@Nullable SolutionComponent solution) {
        return assess(solution, null).usable();
    }

    public static boolean hasSuitableSolvent(
            @Nullable SolutionComponent solution,
            @Nullable MoleculeStorageComponent storage
    ) {
        return assess(solution, storage).usable();
    }

    /**
     * The Transfer has no destination. Only its from() side, computed for SOLVENT_PER_RUN_MB, is
     * returned.
     */
    public static @Nullable SolutionComponent consumeRun(@Nullable SolutionComponent solution) {
        if (solution == null) {
            return null;
        }
        return new SolutionComponent.Transfer(solution, null).compute(SOLVENT_PER_RUN_MB).from();
    }
}

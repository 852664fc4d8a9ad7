/*
 * Builds gas-phase SolutionComponent samples at ambient temperature, stamped with the given world
 * tick. canSample permits sampling only into an empty eudiometer. The oxygen/nitrogen overloads
 * split a volume 21:79 by integer division, defaulting to 100 mB. The list overload splits any set
 * of GasPortion ratios through allocateVolumes, which keeps the total exact by the
 * largest-remainder method. Every path leaves a species out of the contents when its share comes
 * to zero.
 */
package com.selvora.immersivescience.common.chemistry.vessel;

import com.selvora.immersivescience.common.chemistry.batch.ChemicalBatch;
import com.selvora.immersivescience.common.chemistry.batch.PhysicalState;
import com.selvora.immersivescience.common.component.SolutionComponent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Deterministic gas samples for the headspace of a eudiometer. Plain air is
 * split 21:79 by volume between oxygen and nitrogen.
 */
public final class AmbientAirChemistry {
    public static final int OXYGEN_SLOT_ID = 8;
    public static final int NITROGEN_SLOT_ID = 7;
    public static final int MOLECULARITY = 2;
    public static final int OXYGEN_VOLUME_MB = 21;
    public static final int NITROGEN_VOLUME_MB = 79;
    /**
     * The 21 and 79 shares sum to 100, which serves both as the default sample volume and as the
     * divisor of the two-gas split.
     */
    public static final int SAMPLE_VOLUME_MB = OXYGEN_VOLUME_MB + NITROGEN_VOLUME_MB;

    private AmbientAirChemistry() {
    }

    public static boolean canSample(VesselProfile profile, @Nullable SolutionComponent existing) {
        // Any existing contents block sampling, whatever they hold.
        return profile == VesselProfile.EUDIOMETER && existing == null;
    }

    public static SolutionComponent createSample(UUID oxygenUuid, int oxygenColor,
                                                 UUID nitrogenUuid, int nitrogenColor,
                                                 long worldTick) {
        // With the 100 mB default the two-gas split is exact: 21 mB oxygen and 79 mB nitrogen.
        return createSample(
                oxygenUuid, oxygenColor, nitrogenUuid, nitrogenColor,
                SAMPLE_VOLUME_MB, worldTick);
    }

    public static SolutionComponent createSample(List<GasPortion> gases, int volumeMb,
                                                 long worldTick) {
        if (gases.isEmpty()) {
            throw new IllegalArgumentException("Environmental gas profile is empty");
        }
        // A zero or negative volume becomes 1 mB; because allocateVolumes preserves the total, at
        // least one species then gets a non-zero share.
        int totalVolume = Math.max(1, volumeMb);
        List<Integer> parts = gases.stream()
                .map(GasPortion::parts)
                .toList();
        int[] volumes = allocateVolumes(parts, totalVolume);
        ArrayList<SolutionComponent.Contents> contents = new ArrayList<>(gases.size());
        for (int index = 0; index < gases.size(); index++) {
            // Zero shares are skipped. Example: parts 78, 21, 1 over 5 mB floor to 3, 1, 0 with
            // remainders 90, 5, 5, and the one leftover unit goes to the first, giving 4, 1, 0, so
            // the last species is omitted.
            if (volumes[index] <= 0) {
                continue;
            }
            GasPortion gas = gases.get(index);
            contents.add(new SolutionComponent.MoleculeContents(
                    gas.uuid(),
                    Optional.empty(),
                    Optional.empty(),
                    gas.color(),
                    volumes[index],
                    0));
        }
        return new SolutionComponent(
                List.copyOf(contents),
                ChemicalBatch.AMBIENT_CELSIUS,
                false,
                0,
                worldTick,
                PhysicalState.GAS);
    }

    /**
     * Converts integer ratio parts into a deterministic volume allocation while
     * preserving the requested total with the largest-remainder method.
     */
    static int[] allocateVolumes(List<Integer> parts, int volumeMb) {
        if (parts.isEmpty() || parts.stream().anyMatch(part -> part <= 0)) {
            throw new IllegalArgumentException("Gas ratios must be non-empty and positive");
        }

        // Each index first gets floor(volume × parts / total). Example: 10 mB over parts 1, 1, 1
        // floors to 3, 3, 3 with one unit left. All remainders and parts tie, so index 0 takes it,
        // giving 4, 3, 3.
        int total = parts.stream().mapToInt(Integer::intValue).sum();
        int totalVolume = Math.max(1, volumeMb);
        int[] result = new int[parts.size()];
        int assigned = 0;
        ArrayList<Remainder> remainders = new ArrayList<>(parts.size());

        for (int index = 0; index < parts.size(); index++) {
            // The long product keeps volume × parts from overflowing int before the division.
            long numerator = (long) totalVolume * parts.get(index);
            result[index] = (int) (numerator / total);
            assigned += result[index];
            remainders.add(new Remainder(index, numerator % total, parts.get(index)));
        }

        // Leftover units go to the largest remainder first; ties prefer the larger ratio part,
        // then the lower index, so equal input always gives equal output.
        remainders.sort(Comparator
                .comparingLong(Remainder::remainder).reversed()
                .thenComparing(Comparator.comparingInt(Remainder::parts).reversed())
                .thenComparingInt(Remainder::index));
        // The leftover equals the sum of the fractional shares, so it is smaller than the number
        // of parts and no index gets more than one extra unit.
        for (int remainder = 0; remainder < totalVolume - assigned; remainder++) {
            result[remainders.get(remainder % remainders.size()).index()]++;
        }
        return result;
    }

    /** One molecule species and its exact ratio component in a prepared gas profile. */
    public record GasPortion(UUID uuid, int color, int parts) {
        public GasPortion {
            // Rejecting non-positive parts here means a list of GasPortion always passes the
            // positivity check in allocateVolumes.
            if (parts <= 0) {
                throw new IllegalArgumentException("Gas portion must be positive");
            }
        }
    }

    /**
     * Sort key for one index: its floor-division remainder and its ratio part.
     */
    private record Remainder(int index, long remainder, int parts) {
    }

    public static SolutionComponent createSample(UUID oxygenUuid, int oxygenColor,
                                                 UUID nitrogenUuid, int nitrogenColor,
                                                 int volumeMb,
                                                 long worldTick) {
        int totalVolume = Math.max(1, volumeMb);
        // Oxygen is floored and nitrogen takes the rest, so nitrogen absorbs rounding. For
        // example, 50 mB gives 10 mB oxygen (1050 / 100) and 40 mB nitrogen. Below 5 mB the oxygen
        // share is 0 and is omitted.
        int oxygenVolume = totalVolume * OXYGEN_VOLUME_MB / SAMPLE_VOLUME_MB;
        int nitrogenVolume = totalVolume - oxygenVolume;
        ArrayList<SolutionComponent.Contents> contents = new ArrayList<>(2);
        if (oxygenVolume > 0) {
            contents.add(new SolutionComponent.MoleculeContents(
                    oxygenUuid, Optional.empty(), Optional.empty(), oxygenColor, oxygenVolume, 0));
        }
        if (nitrogenVolume > 0) {
            contents.add(new SolutionComponent.MoleculeContents(
                    nitrogenUuid, Optional.empty(), Optional.empty(), nitrogenColor, nitrogenVolume, 0));
        }
        return new SolutionComponent(
                List.copyOf(contents), ChemicalBatch.AMBIENT_CELSIUS, false, 0, worldTick, PhysicalState.GAS);
    }
}

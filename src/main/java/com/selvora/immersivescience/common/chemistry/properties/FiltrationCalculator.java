/*
 * Works out what a filtration step separates from a solution and whether the filtrate fits a
 * receiver. filter walks the solution's contents, separates the first molecule that
 * SolubilityCalculator says precipitates, and rebuilds a solution from everything else. prepare,
 * hasFilterableSolid and cloudinessBasisPoints all start from that result. prepare then checks the
 * receiver and simulates the pour with SolutionComponent.Transfer, reporting a Status and the
 * receiver contents that would result.
 */
package com.selvora.immersivescience.common.chemistry.properties;

import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.class_3532;

import org.jetbrains.annotations.Nullable;

public final class FiltrationCalculator {
    private FiltrationCalculator() {
    }

    /**
     * Returns null while a process is incomplete or when no molecule precipitates. Only the first
     * precipitating molecule in content order is separated; later ones stay in the filtrate even
     * if they would also precipitate. Contents whose uuid the lookup maps to null are kept
     * unchanged.
     */
    public static @Nullable Result filter(SolutionComponent solution, Function<UUID, Molecule> moleculeLookup) {
        if (solution.hasIncompleteProcess()) {
            return null;
        }
        List<SolutionComponent.Contents> remaining = new ArrayList<>();
        SolutionComponent.MoleculeContents separated = null;
        int separatedVolume = 0;
        for (SolutionComponent.Contents content : solution.getContents()) {
            if (separated == null
                    && content instanceof SolutionComponent.MoleculeContents moleculeContents) {
                Molecule molecule = moleculeLookup.apply(moleculeContents.uuid());
                if (molecule != null) {
                    int precipitated = SolubilityCalculator.precipitatedAmountMb(
                            molecule,
                            moleculeContents.volume(),
                            solution.getVolume(),
                            solution.getTemperatureCelsius(),
                            solution.getPhTimesTen());
                    if (precipitated > 0) {
                        separated = moleculeContents;
                        separatedVolume = precipitated;
                        // Example: if 120 mB of a 300 mB entry precipitates, an entry of 180 mB
                        // stays. If the whole amount precipitates, the entry is dropped.
                        if (moleculeContents.volume() > precipitated) {
                            remaining.add(moleculeContents.withVolume(
                                    moleculeContents.volume() - precipitated));
                        }
                        continue;
                    }
                }
            }
            remaining.add(content);
        }
        if (separated == null) {
            return null;
        }
        // Purity is read from the original solution, before the solid is removed.
        int purity = solution.getPurityBasisPoints(separated.uuid());
        // Null when nothing is left to pass through. Otherwise the filtrate keeps the source's
        // temperature, flags, tick, physical state and process markers.
        SolutionComponent remainingSolution = remaining.isEmpty() ? null : new SolutionComponent(
                List.copyOf(remaining),
                solution.getTemperatureCelsius(),
                solution.isChromatographyResolved(),
                solution.getMeasurementFlags(),
                solution.getTemperatureSetAtTick(),
                solution.getPhysicalState(),
                solution.getProcessMarkers());
        return new Result(
                remainingSolution,
                separated.uuid(),
                separatedVolume,
                purity);
    }

    public static Transaction prepare(
            SolutionComponent solution,
            Function<UUID, Molecule> moleculeLookup,
            boolean receiverAttached,
            @Nullable SolutionComponent receiver,
            int receiverCapacityMb) {
        // Checked here as well as inside filter so that this case gets its own status instead of
        // reading as no solid.
        if (solution.hasIncompleteProcess()) {
            return new Transaction(Status.INCOMPLETE_PROCESS, null, receiver);
        }
        @Nullable Result separation = filter(solution, moleculeLookup);
        if (separation == null) {
            return new Transaction(Status.NO_FILTERABLE_SOLID, null, receiver);
        }
        // From here on the separation is returned, so callers can show what would be filtered even
        // when the step cannot run.
        if (!receiverAttached) {
            return new Transaction(Status.RECEIVER_REQUIRED, separation, receiver);
        }
        // When every content precipitated there is no filtrate, so the receiver is returned as
        // passed.
        if (separation.remaining() == null) {
            return new Transaction(Status.READY, separation, receiver);
        }
        if (receiver != null
                && receiver.getPhysicalState() != separation.remaining().getPhysicalState()) {
            return new Transaction(Status.RECEIVER_INCOMPATIBLE, separation, receiver);
        }
        // Negative capacity is treated as zero. A non-null from() counts as filtrate that would be
        // left over, so the step is refused; otherwise to() becomes the receiver's new contents.
        SolutionComponent.Transfer transfer = new SolutionComponent.Transfer(
                separation.remaining(), receiver)
                .compute(Math.max(0, receiverCapacityMb));
        if (transfer.from() != null) {
            return new Transaction(Status.RECEIVER_TOO_FULL, separation, receiver);
        }
        return new Transaction(Status.READY, separation, transfer.to());
    }

    public static boolean hasFilterableSolid(
            SolutionComponent solution, Function<UUID, Molecule> moleculeLookup) {
        return filter(solution, moleculeLookup) != null;
    }

    /**
     * Returns 0 when nothing separates or the solution has no volume, which also keeps the
     * division from dividing by zero. The load is the precipitated share in basis points, computed
     * in long to avoid int overflow. Example: 250 mB out of 1000 mB gives 2500, and 1800 + 1250 =
     * 3050 is passed on along with 1800 and 5500.
     */
    public static int cloudinessBasisPoints(
            SolutionComponent solution, Function<UUID, Molecule> moleculeLookup) {
        @Nullable Result separation = filter(solution, moleculeLookup);
        if (separation == null || solution.getVolume() <= 0) {
            return 0;
        }
        int load = (int) (((long) separation.precipitatedVolume() * 10000L)
                / solution.getVolume());
        return class_3532.method_15340(1800 + load / 2, 1800, 5500);
    }

    public record Result(
            @Nullable SolutionComponent remaining,
            UUID moleculeUuid,
            int precipitatedVolume,
            int purityBasisPoints) {}

    /**
     * receiverSolution is the receiver as passed for every status except a READY with filtrate,
     * where it is the receiver after the transfer.
     */
    public record Transaction(
            Status status,
            @Nullable Result separation,
            @Nullable SolutionComponent receiverSolution) {
        public boolean ready() {
            return status == Status.READY;
        }
    }

    public enum Status {
        READY,
        INCOMPLETE_PROCESS,
        NO_FILTERABLE_SOLID,
        RECEIVER_REQUIRED,
        RECEIVER_INCOMPATIBLE,
        RECEIVER_TOO_FULL
    }
}

/*
 * Splits a solution holding both an aqueous component and oil into aqueous and organic solutions.
 * Aqueous evidence is a water, deionized water, acid or base entry, or an acidic or basic state.
 * Substance entries go whole to one side (oil to organic, all others to aqueous), while molecule
 * entries are divided by polarity band. Both outputs keep the input's temperature, temperature
 * tick and physical state. Process markers are split by the aqueous share of the volume. null
 * means no split happens.
 */
package com.selvora.immersivescience.common.chemistry.separation;

import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.properties.PolarityBand;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class PhaseSeparation {
    private PhaseSeparation() {}

    /**
     * Aqueous and organic halves from partition. Their volumes add up to the input's entry
     * volumes.
     */
    public record Result(SolutionComponent aqueous, SolutionComponent organic) {}

    public static @Nullable Result partition(SolutionComponent input, MoleculeStorageComponent storage) {
        boolean hasAqueous = input.getContents().stream().anyMatch(content ->
                content.has(SolutionComponent.Substance.WATER)
                        || content.has(SolutionComponent.Substance.DEIONIZED_WATER)
                        || content.has(SolutionComponent.Substance.ACID)
                        || content.has(SolutionComponent.Substance.BASE))
                || input.getAcidBaseState().acidic()
                || input.getAcidBaseState().basic();
        boolean hasOil = input.getContents().stream().anyMatch(content ->
                content.has(SolutionComponent.Substance.OIL));
        if (!hasAqueous || !hasOil) {
            return null;
        }

        List<SolutionComponent.Contents> aqueous = new ArrayList<>();
        List<SolutionComponent.Contents> organic = new ArrayList<>();
        for (var content : input.getContents()) {
            if (content instanceof SolutionComponent.SubstanceContents substance) {
                (substance.substance() == SolutionComponent.Substance.OIL ? organic : aqueous)
                        .add(substance);
                continue;
            }
            // Entries that are not substance contents are handled as molecule contents from here
            // on.
            var moleculeContents = (SolutionComponent.MoleculeContents) content;
            Molecule molecule = storage.get(moleculeContents.uuid());
            // A molecule the storage cannot resolve goes wholly to the aqueous side.
            if (molecule == null) {
                aqueous.add(content);
                continue;
            }
            // Share of each molecule entry sent to the aqueous phase, in basis points.
            int aqueousBasisPoints = switch (PolarityBand.of(molecule)) {
                case NONPOLAR -> 2_000;
                case POLAR -> 8_000;
                case IONIC -> 9_500;
            };
            // Rounded with Math.round. Example: 10 mB polar gives 8 aqueous and 2 organic. 3 mB
            // nonpolar gives 0.6, which rounds to 1 aqueous and leaves 2 organic. 10 mB ionic
            // gives 9.5, which rounds to 10, leaving no organic part.
            int aqueousVolume = Math.round(moleculeContents.volume() * aqueousBasisPoints / 10_000F);
            int organicVolume = moleculeContents.volume() - aqueousVolume;
            // Zero-volume parts are left out, so neither list holds an empty entry.
            if (aqueousVolume > 0) {
                aqueous.add(moleculeContents.withVolume(aqueousVolume));
            }
            if (organicVolume > 0) {
                organic.add(moleculeContents.withVolume(organicVolume));
            }
        }
        // A split where every entry landed on one side is reported as no separation.
        if (aqueous.isEmpty() || organic.isEmpty()) {
            return null;
        }
        int aqueousVolume = aqueous.stream().mapToInt(SolutionComponent.Contents::volume).sum();
        // Markers are divided by aqueous volume over input volume. The moved ones go to the
        // aqueous solution and the retained ones to the organic solution.
        var processMarkers = SolutionComponent.partitionProcessMarkers(
                input.getProcessMarkers(), aqueousVolume, input.getVolume());
        return new Result(
                new SolutionComponent(List.copyOf(aqueous), input.getTemperatureCelsius(), false, 0,
                        input.getTemperatureSetAtTick(), input.getPhysicalState(), processMarkers.moved()),
                new SolutionComponent(List.copyOf(organic), input.getTemperatureCelsius(), false, 0,
                        input.getTemperatureSetAtTick(), input.getPhysicalState(), processMarkers.retained())
        );
    }
}

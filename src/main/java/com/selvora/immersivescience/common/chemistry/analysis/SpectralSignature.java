/*
 * Builds sorted, unique IR and NMR peak lists for a molecule and labels individual peaks. from()
 * unions table peaks for the detected functional groups, then adds atom-based peaks from the
 * graph, then a name-hash fallback; assignments() re-checks the same conditions to label one peak.
 * referencePeaks and referenceAssignments give a molecule-independent catalogue built from the
 * same two tables plus the fixed atom peaks. Both maps are filled once in the static block and
 * only read afterwards.
 */
package com.selvora.immersivescience.common.chemistry.analysis;

import com.selvora.immersivescience.common.chemistry.structure.FunctionalGroupId;
import com.selvora.immersivescience.common.chemistry.structure.FunctionalGroupInventory;
import com.selvora.immersivescience.common.chemistry.structure.MolecularAnalyzer;
import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Deterministic spectroscopic signatures. IR and NMR peaks are taken first
 * from the functional-group tables; fallback peaks are then derived from the
 * atoms present, and finally from the molecule name if nothing else applies.
 */
public record SpectralSignature(List<Integer> irPeaks, List<Integer> nmrPeaks) {
    public enum Spectrum {IR, NMR}

    /**
     * Groups without an entry contribute no peaks, because every lookup uses getOrDefault with an
     * empty list.
     */
    private static final Map<FunctionalGroupId, List<Integer>> IR = new EnumMap<>(FunctionalGroupId.class);
    private static final Map<FunctionalGroupId, List<Integer>> NMR = new EnumMap<>(FunctionalGroupId.class);

    static {
        IR.put(FunctionalGroupId.ALKENE, List.of(26, 67)); NMR.put(FunctionalGroupId.ALKENE, List.of(54));
        IR.put(FunctionalGroupId.ALKYNE, List.of(54)); NMR.put(FunctionalGroupId.ALKYNE, List.of(79));
        IR.put(FunctionalGroupId.ALCOHOL, List.of(20, 83)); NMR.put(FunctionalGroupId.ALCOHOL, List.of(71));
        IR.put(FunctionalGroupId.ETHER, List.of(83)); NMR.put(FunctionalGroupId.ETHER, List.of(68));
        IR.put(FunctionalGroupId.ALDEHYDE, List.of(37, 65)); NMR.put(FunctionalGroupId.ALDEHYDE, List.of(21));
        IR.put(FunctionalGroupId.KETONE, List.of(65)); NMR.put(FunctionalGroupId.KETONE, List.of(82));
        IR.put(FunctionalGroupId.CARBOXYLIC_ACID, List.of(29, 65)); NMR.put(FunctionalGroupId.CARBOXYLIC_ACID, List.of(8));
        IR.put(FunctionalGroupId.AMINE, List.of(20, 80)); NMR.put(FunctionalGroupId.AMINE, List.of(75));
        IR.put(FunctionalGroupId.NITRILE, List.of(50)); NMR.put(FunctionalGroupId.NITRILE, List.of(78));
        IR.put(FunctionalGroupId.CHLOROALKANE, List.of(94)); NMR.put(FunctionalGroupId.CHLOROALKANE, List.of(65));
        IR.put(FunctionalGroupId.PEROXIDE, List.of(90)); NMR.put(FunctionalGroupId.PEROXIDE, List.of(68));
    }

    public SpectralSignature {
        // Sorting then distinct gives ascending unique peaks whatever the input order, e.g. [65,
        // 20, 65] becomes [20, 65]; List.copyOf makes the lists unmodifiable and rejects null
        // elements.
        irPeaks = List.copyOf(irPeaks.stream().sorted().distinct().toList());
        nmrPeaks = List.copyOf(nmrPeaks.stream().sorted().distinct().toList());
    }

    public static SpectralSignature from(Molecule molecule) {
        TreeSet<Integer> ir = new TreeSet<>();
        TreeSet<Integer> nmr = new TreeSet<>();
        FunctionalGroupInventory groups = MolecularAnalyzer.functionalGroups(molecule);
        for (FunctionalGroupId id : FunctionalGroupId.values()) {
            if (groups.has(id)) {
                ir.addAll(IR.getOrDefault(id, List.of()));
                nmr.addAll(NMR.getOrDefault(id, List.of()));
            }
        }
        molecule.getGraph().ifPresent(graph -> {
            Set<Integer> slots = graph.getAtoms().stream()
                    .map(atom -> atom.slotId())
                    .collect(java.util.stream.Collectors.toSet());
            // Slots 6 and 1 together add IR 31 and NMR 90, the pair that assignments() labels as
            // C-H stretch and alkyl hydrogen.
            if (slots.contains(6) && slots.contains(1)) {
                ir.add(31);
                nmr.add(90);
            }
            // This pair is added only when no functional group was detected at all, so a molecule
            // with any group keeps just its table peaks here.
            if (slots.contains(8) && slots.contains(1) && groups.occurrences().isEmpty()) {
                ir.add(20);
                nmr.add(65);
            }
            // Runs after both rules above, so it fires only when neither groups nor atom rules
            // produced an IR peak; each slot maps into 8..91, e.g. slot 26 gives 26*17 = 442, 442
            // mod 84 = 22, peak 30.
            if (ir.isEmpty()) {
                slots.stream()
                        .sorted()
                        .forEach(slot -> ir.add(8 + Math.floorMod(slot * 17, 84)));
            }
            // NMR has no name-based fallback, so a molecule with no graph, or without slot 1 and
            // without groups, can end with an empty NMR list.
            if (nmr.isEmpty() && slots.contains(1)) {
                nmr.add(90);
            }
        });
        // Reached only when groups and atoms gave no IR peak, such as a molecule with no graph;
        // floorMod keeps a negative hashCode in 0..83, so the peak stays in 8..91.
        if (ir.isEmpty()) {
            ir.add(8 + Math.floorMod(molecule.getName().hashCode(), 84));
        }
        return new SpectralSignature(List.copyOf(ir), List.copyOf(nmr));
    }

    /**
     * Functional-group matches take priority: if any group labels the peak, the atom-based labels
     * below are never consulted.
     */
    public static List<String> assignments(Molecule molecule, Spectrum spectrum, int peak) {
        FunctionalGroupInventory inventory = MolecularAnalyzer.functionalGroups(molecule);
        Map<FunctionalGroupId, List<Integer>> table = spectrum == Spectrum.IR ? IR : NMR;
        List<String> labels = new ArrayList<>();
        for (FunctionalGroupId id : FunctionalGroupId.values()) {
            if (inventory.has(id) && table.getOrDefault(id, List.of()).contains(peak)) {
                labels.add(displayName(id));
            }
        }
        if (!labels.isEmpty()) {
            return List.copyOf(labels);
        }
        // Only the four fixed atom peaks can be labelled here, and the else-if chain yields at
        // most one of them; peaks derived from slots or the name return an empty list.
        molecule.getGraph().ifPresent(graph -> {
            Set<Integer> slots = graph.getAtoms().stream()
                    .map(atom -> atom.slotId())
                    .collect(java.util.stream.Collectors.toSet());
            if (spectrum == Spectrum.IR && peak == 31 && slots.contains(6) && slots.contains(1)) {
                labels.add("C-H stretch");
            } else if (spectrum == Spectrum.IR && peak == 20 && slots.contains(8) && slots.contains(1)) {
                labels.add("O-H stretch");
            } else if (spectrum == Spectrum.NMR && peak == 90 && slots.contains(1)) {
                labels.add("Alkyl hydrogen environment");
            } else if (spectrum == Spectrum.NMR && peak == 65 && slots.contains(8) && slots.contains(1)) {
                labels.add("Exchangeable O-H environment");
            }
        });
        return List.copyOf(labels);
    }

    /**
     * Union of every table peak for the spectrum plus the fixed atom-rule peaks; slot- and
     * name-derived fallback peaks never appear in this list.
     */
    public static List<Integer> referencePeaks(Spectrum spectrum) {
        TreeSet<Integer> peaks = new TreeSet<>();
        Map<FunctionalGroupId, List<Integer>> table = spectrum == Spectrum.IR ? IR : NMR;
        table.values().forEach(peaks::addAll);
        if (spectrum == Spectrum.IR) {
            peaks.add(31);
        } else {
            peaks.add(65);
            peaks.add(90);
        }
        return List.copyOf(peaks);
    }

    /**
     * Labels a peak against the whole catalogue without any molecule: group labels come first in
     * FunctionalGroupId declaration order, then the fixed atom labels, and distinct drops repeats
     * while keeping that order.
     */
    public static List<String> referenceAssignments(Spectrum spectrum, int peak) {
        Map<FunctionalGroupId, List<Integer>> table = spectrum == Spectrum.IR ? IR : NMR;
        List<String> labels = new ArrayList<>();
        for (FunctionalGroupId id : FunctionalGroupId.values()) {
            if (table.getOrDefault(id, List.of()).contains(peak)) {
                labels.add(displayName(id));
            }
        }
        if (spectrum == Spectrum.IR && peak == 31) {
            labels.add("C-H stretch");
        }
        if (spectrum == Spectrum.NMR && peak == 65) {
            labels.add("Exchangeable O-H environment");
        }
        if (spectrum == Spectrum.NMR && peak == 90) {
            labels.add("Alkyl hydrogen environment");
        }
        return labels.stream().distinct().toList();
    }

    private static String displayName(FunctionalGroupId id) {
        // Turns the constant name into a label, e.g. CARBOXYLIC_ACID becomes "Carboxylic acid
        // functional group".
        String lower = id.name().toLowerCase(java.util.Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(lower.charAt(0)) + lower.substring(1) + " functional group";
    }
}

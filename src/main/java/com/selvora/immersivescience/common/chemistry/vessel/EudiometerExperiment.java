/*
 * Builds gas samples for a eudiometer, checks whether a sample still matches the surrounding air,
 * moves gas into a eudiometer, and sparks the hydrogen it holds. Each public entry point resolves
 * gas UUIDs through the level's MoleculeStorageComponent. Samples come from AmbientAirChemistry,
 * and the ambient checks rebuild the sample that should be there and compare per-UUID volumes
 * against it. Methane, sulfur dioxide and hydrogen sulfide are built as molecule graphs and
 * validated before they are registered. The other species come from elemental or carbon dioxide
 * lookups.
 */
package com.selvora.immersivescience.common.chemistry.vessel;

import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.Bonds;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.graph.Pos;
import com.selvora.immersivescience.common.chemistry.graph.ValenceValidator;
import com.selvora.immersivescience.common.chemistry.separation.EudiometricAnalysis;
import com.selvora.immersivescience.common.chemistry.species.CovalentSpecies;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.util.ModUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;

import org.jetbrains.annotations.Nullable;

public final class EudiometerExperiment {
    public static SolutionComponent ambientSample(class_1937 level) {
        return ambientSample(level, AmbientAirChemistry.SAMPLE_VOLUME_MB);
    }

    /**
     * Plain two-gas sample that ignores position. It throws IllegalStateException when either
     * resolved UUID has no Molecule in storage, and the time value from level.method_8510() goes
     * into createSample.
     */
    public static SolutionComponent ambientSample(class_1937 level, int volumeMb) {
        MoleculeStorageComponent storage = MoleculeStorageComponent.get(level);
        UUID oxygen = oxygenUuid(storage);
        UUID nitrogen = nitrogenUuid(storage);
        Molecule oxygenMolecule = storage.get(oxygen);
        Molecule nitrogenMolecule = storage.get(nitrogen);
        if (oxygenMolecule == null || nitrogenMolecule == null) throw new IllegalStateException("Elemental oxygen/nitrogen were not registered");
        return AmbientAirChemistry.createSample(
                oxygen,
                oxygenMolecule.getColor(),
                nitrogen,
                nitrogenMolecule.getColor(),
                volumeMb,
                level.method_8510()
        );
    }

    public static SolutionComponent ambientSample(class_1937 level, class_2338 position) {
        return ambientSample(level, position, AmbientAirChemistry.SAMPLE_VOLUME_MB);
    }

    /**
     * Builds one GasPortion per portion of the resolved profile, in profile order, carrying that
     * portion's parts and the registered molecule's color. If any species has no stored Molecule,
     * nothing is created and IllegalStateException is thrown.
     */
    public static SolutionComponent ambientSample(class_1937 level, class_2338 position, int volumeMb) {
        MoleculeStorageComponent storage = MoleculeStorageComponent.get(level);
        EnvironmentalGasProfile profile = EnvironmentalGasProfile.resolve(level, position);
        List<AmbientAirChemistry.GasPortion> gases = new ArrayList<>(profile.portions().size());
        for (EnvironmentalGasProfile.Portion portion : profile.portions()) {
            UUID uuid = environmentalGasUuid(storage, portion.species());
            Molecule molecule = storage.get(uuid);
            if (molecule == null) throw new IllegalStateException("Environmental gas was not registered: " + portion.species());
            gases.add(new AmbientAirChemistry.GasPortion(uuid, molecule.getColor(), portion.parts()));
        }
        return AmbientAirChemistry.createSample(gases, volumeMb, level.method_8510());
    }

    /**
     * Checks only which molecules are present, not their proportions. For example, a gas sample
     * made entirely of oxygen passes, while an empty sample or any non-molecule content fails.
     */
    public static boolean isAmbientSample(class_1937 level, @Nullable SolutionComponent sample) {
        if (sample == null || !sample.isGas()) return false;
        MoleculeStorageComponent storage = MoleculeStorageComponent.get(level);
        UUID oxygen = oxygenUuid(storage);
        UUID nitrogen = nitrogenUuid(storage);
        if (sample.getContents().isEmpty()) return false;
        for (SolutionComponent.Contents content : sample.getContents()) {
            if (!(content instanceof SolutionComponent.MoleculeContents molecule)
                    || (!molecule.uuid().equals(oxygen) && !molecule.uuid().equals(nitrogen))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAmbientSample(class_1937 level, class_2338 position, @Nullable SolutionComponent sample) {
        if (sample == null || !sample.isGas() || sample.getContents().isEmpty()) return false;
        EnvironmentalGasProfile profile = EnvironmentalGasProfile.resolve(level, position);
        // The expected sample is built at the candidate's own volume, so the comparison is between
        // exact per-UUID volumes and not ratios.
        SolutionComponent expected = ambientSample(level, position, sample.getVolume());
        return sameMoleculeVolumes(sample, expected)
                || (profile == EnvironmentalGasProfile.OVERWORLD_DRY_AIR && isLegacyDryAir(level, sample));
    }

    public static GasChargingChemistry.Result transferFromTestTube(
            class_1937 level,
            @Nullable SolutionComponent source,
            @Nullable SolutionComponent receiver
    ) {
        // Integer.MAX_VALUE leaves the source volume and hydrogen headroom as the only limits on
        // flow.
        return transferFromTestTube(level, source, receiver, Integer.MAX_VALUE);
    }

    public static GasChargingChemistry.Result transferFromTestTube(
            class_1937 level,
            @Nullable SolutionComponent source,
            @Nullable SolutionComponent receiver,
            int maximumFlowMb
    ) {
        MoleculeStorageComponent storage = MoleculeStorageComponent.get(level);
        UUID hydrogen = hydrogenUuid(storage);
        UUID oxygen = oxygenUuid(storage);
        // A null source gives a limit of 0.
        int maximum = source == null ? 0 : source.getVolume();
        // Pure hydrogen is limited to what the receiver's oxygen can still burn
        if (EudiometricAnalysis.isPureSpecies(source, hydrogen)) {
            maximum = Math.min(maximum, EudiometricAnalysis.usefulHydrogenHeadroom(receiver, hydrogen, oxygen));
        }
        return GasChargingChemistry.transferBetweenSealedVessels(
                source,
                receiver,
                VesselProfile.EUDIOMETER.capacityMb(),
                Math.min(maximum, Math.max(0, maximumFlowMb))
        );
    }

    public static EudiometricAnalysis.Result spark(class_1937 level, @Nullable SolutionComponent receiver) {
        MoleculeStorageComponent storage = MoleculeStorageComponent.get(level);
        return EudiometricAnalysis.combustHydrogen(receiver, hydrogenUuid(storage), oxygenUuid(storage));
    }

    /**
     * The ambient checks compare UUIDs, so these helpers must resolve the same gas on every call.
     */
    public static UUID hydrogenUuid(MoleculeStorageComponent storage) {
        return storage.getOrCreateElemental(1, 2);
    }

    public static UUID oxygenUuid(MoleculeStorageComponent storage) {
        return storage.getOrCreateElemental(8, 2);
    }

    public static UUID nitrogenUuid(MoleculeStorageComponent storage) {
        return storage.getOrCreateElemental(7, 2);
    }

    /**
     * HYDROGEN passes the same arguments as hydrogenUuid, and NITROGEN and OXYGEN delegate to the
     * shared helpers, so those species share their UUIDs with the two-gas paths. Each of the last
     * three cases builds and validates a fresh graph on every call before registering it.
     */
    public static UUID environmentalGasUuid(MoleculeStorageComponent storage, EnvironmentalGasProfile.GasSpecies species) {
        return switch (species) {
            case HYDROGEN -> storage.getOrCreateElemental(1, 2);
            case HELIUM -> storage.getOrCreateElemental(2, 1);
            case NITROGEN -> nitrogenUuid(storage);
            case OXYGEN -> oxygenUuid(storage);
            case NEON -> storage.getOrCreateElemental(10, 1);
            case ARGON -> storage.getOrCreateElemental(18, 1);
            case KRYPTON -> storage.getOrCreateElemental(36, 1);
            case XENON -> storage.getOrCreateElemental(54, 1);
            case CARBON_DIOXIDE -> storage.getOrCreateCarbonDioxide();
            case METHANE -> storage.registerBuiltMolecule(methane());
            case SULFUR_DIOXIDE -> storage.registerBuiltMolecule(sulfurDioxide());
            case HYDROGEN_SULFIDE -> storage.registerBuiltMolecule(hydrogenSulfide());
        };
    }

    private static boolean sameMoleculeVolumes(SolutionComponent first, SolutionComponent second) {
        return moleculeVolumes(first).equals(moleculeVolumes(second));
    }

    /**
     * Duplicate entries for the same UUID are summed. Any non-molecule content returns an empty
     * map, so such a sample only matches an expected sample that also maps to empty. Map.equals
     * ignores order, so the LinkedHashMap ordering has no effect on comparisons.
     */
    private static Map<UUID, Integer> moleculeVolumes(SolutionComponent solution) {
        Map<UUID, Integer> result = new LinkedHashMap<>();
        for (SolutionComponent.Contents content : solution.getContents()) {
            if (content instanceof SolutionComponent.MoleculeContents molecule) {
                result.merge(molecule.uuid(), molecule.volume(), Integer::sum);
            } else {
                return Map.of();
            }
        }
        return Map.copyOf(result);
    }

    // Accepts oxygen/nitrogen-only samples that match the plain two-gas dry-air mix
    private static boolean isLegacyDryAir(class_1937 level, SolutionComponent sample) {
        MoleculeStorageComponent storage = MoleculeStorageComponent.get(level);
        UUID oxygen = oxygenUuid(storage);
        UUID nitrogen = nitrogenUuid(storage);
        Map<UUID, Integer> actual = moleculeVolumes(sample);
        if (actual.isEmpty() || actual.keySet().stream().anyMatch(uuid -> !uuid.equals(oxygen) && !uuid.equals(nitrogen))) return false;
        SolutionComponent expected = AmbientAirChemistry.createSample(
                oxygen,
                storage.get(oxygen).getColor(),
                nitrogen,
                storage.get(nitrogen).getColor(),
                sample.getVolume(),
                level.method_8510()
        );
        return actual.equals(moleculeVolumes(expected));
    }

    private static Molecule methane() {
        // The bond and position layout has to satisfy both ValenceValidator checks in neutralGas.
        // A change here shows up as an exception the first time the species is looked up.
        MoleculeGraph graph = new MoleculeGraph(Set.of(
                new Atom(6, Pos.ORIGIN, new Bonds((byte) 1, (byte) 1, (byte) 1), (byte) 0),
                new Atom(1, new Pos((byte) -1, (byte) 0), Bonds.NONE, (byte) 0),
                new Atom(1, new Pos((byte) -1, (byte) 1), Bonds.NONE, (byte) 0),
                new Atom(1, new Pos((byte) 0, (byte) 1), Bonds.NONE, (byte) 0),
                new Atom(1, new Pos((byte) 1, (byte) 0), new Bonds((byte) 1, (byte) 0, (byte) 0), (byte) 0)
        ));
        return neutralGas("methane", graph);
    }

    private static Molecule sulfurDioxide() {
        MoleculeGraph graph = new MoleculeGraph(Set.of(
                new Atom(16, Pos.ORIGIN, new Bonds((byte) 2, (byte) 0, (byte) 0), (byte) 0),
                new Atom(8, new Pos((byte) -1, (byte) 0), Bonds.NONE, (byte) 0),
                new Atom(8, new Pos((byte) 1, (byte) 0), new Bonds((byte) 2, (byte) 0, (byte) 0), (byte) 0)
        ));
        return neutralGas("sulfur dioxide", graph);
    }

    private static Molecule hydrogenSulfide() {
        MoleculeGraph graph = new MoleculeGraph(Set.of(
                new Atom(16, Pos.ORIGIN, new Bonds((byte) 1, (byte) 0, (byte) 0), (byte) 0),
                new Atom(1, new Pos((byte) -1, (byte) 0), Bonds.NONE, (byte) 0),
                new Atom(1, new Pos((byte) 1, (byte) 0), new Bonds((byte) 1, (byte) 0, (byte) 0), (byte) 0)
        ));
        return neutralGas("hydrogen sulfide", graph);
    }

    /**
     * Rejects the graph through requireValid and then again unless every valence is completely and
     * neutrally filled, so only complete neutral structures are registered.
     */
    private static Molecule neutralGas(String name, MoleculeGraph graph) {
        ValenceValidator.requireValid(graph);
        if (!ValenceValidator.hasCompleteNeutralValences(graph)) {
            throw new IllegalArgumentException("Incomplete environmental gas structure: " + name);
        }
        // floorMod keeps negative hash codes in range 0 to 359, which puts the hue in [0, 1). For
        // example, a hash of -370 gives 350 and a hue of about 0.972. Each name therefore keeps a
        // fixed color.
        float hue = Math.floorMod(name.hashCode(), 360) / 360.0f;
        return new Molecule(
                "Environmental gas: " + name,
                Optional.of(name),
                ModUtil.getColor(hue, 0.35f),
                new CovalentSpecies(graph),
                Set.of(),
                Optional.of(name),
                Optional.empty()
        );
    }

    private EudiometerExperiment() {}
}

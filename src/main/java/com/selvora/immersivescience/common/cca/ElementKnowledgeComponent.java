/*
 * Tracks which atomic numbers a player knows and, on each sync, packages what that player may see
 * of their analysed molecules. Known elements are saved and synced through DATA_HELPER; the two
 * disclosure maps are filled only by applySyncPacket, from data that writeSyncPacket rebuilds out
 * of MoleculeStorageComponent, ChemistryResearchComponent, MoleculeKnowledgeComponent,
 * WorldElementMappingComponent and the player's inventory. Species assignments and element symbols
 * pass through contains, so they show only elements already in the known set. learn, reset and
 * refreshDisclosures request the sync that triggers the rebuild.
 */
package com.selvora.immersivescience.common.cca;

import com.welnoza.zine.common.util.codec.DataHelper;
import com.mojang.serialization.Codec;
import com.selvora.immersivescience.common.chemistry.analysis.ProvisionalDiffractionReport;
import com.selvora.immersivescience.common.chemistry.element.ElementIdentity;
import com.selvora.immersivescience.common.chemistry.element.PeriodicSlot;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.notebook.DisclosedFormula;
import com.selvora.immersivescience.common.notebook.NotebookMolecularStructure;
import com.selvora.immersivescience.common.notebook.NotebookSubstanceDisclosure;
import com.selvora.immersivescience.core.ModComponents;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;
import it.unimi.dsi.fastutil.ints.IntSets;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.IntFunction;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import net.minecraft.class_9129;
import net.minecraft.class_9135;

import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

/**
 * Player's known atomic numbers (1 to 118), persisted through a shared {@link DataHelper}.
 *
 * <p>The sync packet additionally carries, for the owning player only, the species ordinals disclosed by
 * diffraction reports and the notebook substance disclosures, both keyed by molecule UUID. These are rebuilt
 * on the server for every packet and are not written to NBT.
 */
public final class ElementKnowledgeComponent implements AutoSyncedComponent {
    /**
     * Saves and syncs only the known set, as a list under known_elements. knownForCodec supplies
     * the list and setKnown replaces the set on read. An empty list is the default.
     */
    private static final DataHelper<ElementKnowledgeComponent> DATA_HELPER = DataHelper.builder()
            .field(Codec.INT.listOf(), class_9135.method_56368(Codec.INT.listOf()), "known_elements")
            .apply(List.of(), ElementKnowledgeComponent::knownForCodec, ElementKnowledgeComponent::setKnown)
            .build();

    private final class_1657 player;
    /**
     * Holds only values from 1 to 118. learn rejects anything outside that range and setKnown
     * drops it, so contains can test the range before the lookup.
     */
    private final IntSet known = new IntOpenHashSet();
    /**
     * Maps a molecule UUID to a map from 1-based species ordinal to atomic number. It is filled
     * only by applySyncPacket, so on the side that builds packets it stays empty.
     */
    private final Map<UUID, Map<Integer, Integer>> disclosedDiffractionSpecies = new LinkedHashMap<>();
    /**
     * Maps a molecule UUID to its notebook disclosure. It is also filled only by applySyncPacket,
     * and iteration follows the order in which entries were decoded.
     */
    private final Map<UUID, NotebookSubstanceDisclosure> disclosedSubstances = new LinkedHashMap<>();

    public ElementKnowledgeComponent(class_1657 player) { this.player = player; }

    public static ElementKnowledgeComponent get(class_1657 player) { return ModComponents.ELEMENT_KNOWLEDGE.get(player); }

    /** Adds {@code atomicNumber} and syncs. Returns {@code true} the first time it is learned. */
    public boolean learn(int atomicNumber) {
        // Validation runs before the set is changed, so an out-of-range number throws and leaves
        // both the set and the clients untouched.
        requireAtomicNumber(atomicNumber);
        boolean added = known.add(atomicNumber);
        // Syncs only when the number is new and the method_8608 check on the player's method_5770
        // is false. Learning an element already known sends no packet.
        if (added && !player.method_5770().method_8608())
            ModComponents.ELEMENT_KNOWLEDGE.sync(player);
        return added;
    }

    /**
     * The range test comes first, so 0 or 119 simply returns false where learn would throw.
     */
    public boolean contains(int atomicNumber) { return atomicNumber >= 1 && atomicNumber <= 118 && known.contains(atomicNumber); }

    /**
     * Live read-only view of the known atomic numbers. Mutations go through {@link #learn} or
     * {@link #reset}.
     */
    public IntSet getKnownElements() { return IntSets.unmodifiable(known); }

    /**
     * Atomic number disclosed for a species ordinal of the given molecule, present only while that element
     * is known.
     */
    public OptionalInt disclosedAtomicNumber(UUID moleculeUuid, int speciesOrdinal) {
        // A missing molecule falls back to an empty map, so both an unknown UUID and an unknown
        // ordinal give null here.
        Integer atomicNumber = disclosedDiffractionSpecies.getOrDefault(moleculeUuid, Map.of()).get(speciesOrdinal);
        // Rechecks contains, so a later reset hides assignments that were already received. With
        // {2: 8} stored, once 8 is no longer known the result is empty.
        return atomicNumber == null || !contains(atomicNumber) ? OptionalInt.empty() : OptionalInt.of(atomicNumber);
    }

    public Optional<DisclosedFormula> disclosedFormula(UUID moleculeUuid) {
        NotebookSubstanceDisclosure disclosure = disclosedSubstances.get(moleculeUuid);
        return disclosure == null ? Optional.empty() : Optional.of(disclosure.formula());
    }

    public Optional<NotebookMolecularStructure> disclosedStructure(UUID moleculeUuid) {
        NotebookSubstanceDisclosure disclosure = disclosedSubstances.get(moleculeUuid);
        // The result is empty both when nothing is disclosed and when the disclosure carries no
        // structure, as with the UNKNOWN entries that buildSubstanceDisclosures creates.
        return disclosure == null ? Optional.empty() : disclosure.molecularStructure();
    }

    /** Resends the disclosures to the owning client. */
    public void refreshDisclosures() {
        // The disclosures depend on other components and on the inventory, which this class does
        // not watch. A resend has to be requested after those change, and writeSyncPacket then
        // rebuilds the disclosures from scratch.
        if (!player.method_5770().method_8608()) ModComponents.ELEMENT_KNOWLEDGE.sync(player);
    }

    /** Forgets all known elements and syncs the change. */
    public void reset() {
        // Returning early on an empty set avoids sending a packet when nothing changed.
        if (known.isEmpty()) return;
        known.clear();
        if (!player.method_5770().method_8608()) ModComponents.ELEMENT_KNOWLEDGE.sync(player);
    }

    /**
     * Sorted ascending so the saved and sent list has a stable order whatever the hash layout. For
     * example, {8, 1, 6} is written as [1, 6, 8].
     */
    private List<Integer> knownForCodec() { return known.intStream().sorted().boxed().toList(); }
    /**
     * Replaces the set rather than merging into it. Values outside 1 to 118 are dropped silently
     * instead of throwing as learn does.
     */
    private void setKnown(List<Integer> values) {
        known.clear();
        values.stream().filter(v -> v >= 1 && v <= 118).forEach(known::add);
    }

    private static void requireAtomicNumber(int atomicNumber) {
        if (atomicNumber < 1 || atomicNumber > 118)
            throw new IllegalArgumentException("Atomic number must be in [1, 118]: " + atomicNumber);
    }

    @Override
    public void readFromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        DATA_HELPER.read(nbt, registryLookup, this);
    }

    @Override
    public void writeToNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        DATA_HELPER.write(nbt, registryLookup, this);
    }

    /**
     * Reads the known elements through the shared {@link DataHelper}, then the diffraction species
     * assignments and the substance disclosures written by {@link #writeSyncPacket}.
     */
    public void applySyncPacket(class_9129 buf) {
        // The known set must be read first, because the assignment filter below calls contains
        // against the newly received set.
        DATA_HELPER.read(buf, this);

        // Fields are read in exactly the order writeSyncPacket writes them, so any change to one
        // side must be mirrored on the other.
        disclosedDiffractionSpecies.clear();
        int substanceCount = buf.method_10816();
        for (int substance = 0; substance < substanceCount; substance++) {
            UUID uuid = buf.method_10790();
            int assignmentCount = buf.method_10816();
            Map<Integer, Integer> assignments = new LinkedHashMap<>();
            for (int assignment = 0; assignment < assignmentCount; assignment++) {
                int ordinal = buf.method_10816();
                int atomicNumber = buf.method_10816();
                // Both values are read before the test, so a rejected pair still consumes its
                // bytes and the buffer stays aligned for the next entry.
                if (ordinal >= 1 && ordinal <= 118 && contains(atomicNumber))
                    assignments.put(ordinal, atomicNumber);
            }
            // A molecule whose pairs were all rejected gets no entry at all.
            if (!assignments.isEmpty()) disclosedDiffractionSpecies.put(uuid, Map.copyOf(assignments));
        }

        disclosedSubstances.clear();
        int disclosureCount = buf.method_10816();
        // Bounds the number of decoded disclosures. A negative count or one above 4096 throws
        // before any disclosure is read.
        if (disclosureCount < 0 || disclosureCount > 4096)
            throw new IllegalArgumentException("Invalid disclosed substance count " + disclosureCount);
        for (int substance = 0; substance < disclosureCount; substance++) {
            UUID uuid = buf.method_10790();
            NotebookSubstanceDisclosure disclosure = NotebookSubstanceDisclosure.PACKET_CODEC.decode(buf);
            disclosedSubstances.put(uuid, disclosure);
        }
    }

    public void writeSyncPacket(class_9129 buf, class_3222 recipient) {
        DATA_HELPER.write(buf, this);

        // Rebuilt for every packet from the other components, so the content reflects their state
        // at the moment of sending.
        Map<UUID, Map<Integer, Integer>> disclosures = buildDiffractionDisclosures();
        buf.method_10804(disclosures.size());
        disclosures.forEach((uuid, assignments) -> {
            buf.method_10797(uuid);
            buf.method_10804(assignments.size());
            assignments.forEach((ordinal, atomicNumber) -> {
                buf.method_10804(ordinal);
                buf.method_10804(atomicNumber);
            });
        });

        Map<UUID, NotebookSubstanceDisclosure> substances = buildSubstanceDisclosures();
        buf.method_10804(substances.size());
        substances.forEach((uuid, disclosure) -> {
            buf.method_10797(uuid);
            NotebookSubstanceDisclosure.PACKET_CODEC.encode(buf, disclosure);
        });
    }

    private Map<UUID, Map<Integer, Integer>> buildDiffractionDisclosures() {
        // Disclosures are only built on the server.
        if (player.method_5770().method_8608()) return Map.of();
        MoleculeStorageComponent storage = MoleculeStorageComponent.get(player);
        ChemistryResearchComponent research = ChemistryResearchComponent.get(player);
        Map<UUID, Map<Integer, Integer>> result = new LinkedHashMap<>();
        // Reports carried in the inventory override filed reports for the same molecule.
        Map<UUID, ProvisionalDiffractionReport> visibleReports = new LinkedHashMap<>();
        // Filed reports go in first and carried reports overwrite them. Among several carried
        // reports for the same molecule, the one in the highest inventory slot wins because it is
        // put last.
        research.getProvisionalDiffractionReports().forEach(report -> visibleReports.put(report.moleculeUuid(), report));
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            ProvisionalDiffractionReport carried = player.method_31548().method_5438(slot)
                    .method_57824(ModDataComponentTypes.CRYSTALLOGRAPH);
            if (carried != null) visibleReports.put(carried.moleculeUuid(), carried);
        }
        for (ProvisionalDiffractionReport report : visibleReports.values()) {
            Molecule molecule = storage.get(report.moleculeUuid());
            // Reports whose molecule is no longer in storage are skipped.
            if (molecule == null) continue;
            List<Integer> slots = ProvisionalDiffractionReport.speciesSlotsInOrdinalOrder(molecule);
            Map<Integer, Integer> assignments = new LinkedHashMap<>();
            for (int index = 0; index < slots.size(); index++) {
                int atomicNumber = slots.get(index);
                // Ordinals are 1-based positions in the species slot list. Slots [6, 1, 8] with 1
                // and 8 known give {2: 1, 3: 8}, and ordinal 1 is left out.
                if (contains(atomicNumber)) assignments.put(index + 1, atomicNumber);
            }
            if (!assignments.isEmpty()) result.put(report.moleculeUuid(), Map.copyOf(assignments));
        }
        return Map.copyOf(result);
    }

    private Map<UUID, NotebookSubstanceDisclosure> buildSubstanceDisclosures() {
        // Disclosures are only built on the server.
        if (player.method_5770().method_8608()) return Map.of();
        MoleculeStorageComponent storage = MoleculeStorageComponent.get(player);
        MoleculeKnowledgeComponent molecules = MoleculeKnowledgeComponent.get(player);
        ChemistryResearchComponent research = ChemistryResearchComponent.get(player);
        WorldElementMappingComponent mapping = WorldElementMappingComponent.get(player);
        // Called before the getIdentity lookups that disclosedFormula makes on this mapping.
        mapping.ensureGenerated();

        // The research discovery order comes first. Known molecules not already in it are
        // appended, sorted by their value and then by UUID, and the set keeps only the first
        // position of each UUID.
        LinkedHashSet<UUID> ordered = new LinkedHashSet<>(research.getSubstanceDiscoveryOrder());
        molecules.getKnownMolecules().entrySet().stream()
                .sorted((left, right) -> {
                    int byValue = left.getValue().compareTo(right.getValue());
                    return byValue != 0 ? byValue : left.getKey().compareTo(right.getKey());
                })
                .map(Map.Entry::getKey)
                .forEach(ordered::add);
        List<UUID> order = new ArrayList<>(ordered);
        Map<UUID, NotebookSubstanceDisclosure> result = new LinkedHashMap<>();

        for (UUID uuid : order) {
            Molecule molecule = storage.get(uuid);
            if (molecule == null) continue;
            boolean molecularAnalysis = molecules.isFullyKnown(uuid);
            Optional<ProvisionalDiffractionReport> filedDiffraction = research.getProvisionalDiffractionReport(uuid);
            // The ordinal counts positions in the full order, including UUIDs skipped for missing
            // molecules. With order [A, B, C] and B absent from storage, A gets 1 and C gets 3.
            int discoveryOrdinal = order.indexOf(uuid) + 1;

            // With neither full analysis nor a filed report, the substance is listed with an
            // unknown formula and no structure or report.
            if (!molecularAnalysis && filedDiffraction.isEmpty()) {
                result.put(uuid, new NotebookSubstanceDisclosure(
                        DisclosedFormula.UNKNOWN, discoveryOrdinal, Optional.empty(), Optional.empty()));
                continue;
            }

            // With analysis but no filed report, a scaffold is built from the molecule. The
            // disclosure still stores the empty filedDiffraction.
            ProvisionalDiffractionReport scaffold = filedDiffraction.orElseGet(
                    () -> ProvisionalDiffractionReport.from(uuid, molecule));
            DisclosedFormula formula = disclosedFormula(molecule, scaffold, mapping, molecularAnalysis);
            // Full analysis gives a structure filtered by contains. Otherwise only the provisional
            // structure taken from the scaffold is shown.
            NotebookMolecularStructure structure = molecularAnalysis
                    ? NotebookMolecularStructure.from(uuid, molecule, this::contains)
                    : NotebookMolecularStructure.provisional(scaffold);
            result.put(uuid, new NotebookSubstanceDisclosure(
                    formula, discoveryOrdinal, Optional.of(structure), filedDiffraction));
        }
        return Map.copyOf(result);
    }

    private DisclosedFormula disclosedFormula(
            Molecule molecule,
            ProvisionalDiffractionReport report,
            WorldElementMappingComponent mapping,
            boolean molecularAnalysis) {
        List<Integer> slots = ProvisionalDiffractionReport.speciesSlotsInOrdinalOrder(molecule);
        // Takes symbols from this world's element mapping. It returns null for an ordinal outside
        // the slot list or an unknown element, and E followed by the atomic number when the
        // mapping has no identity. With slots [6, 8] and only 8 known, ordinal 1 gives null and
        // ordinal 2 gives the mapped symbol or E8.
        IntFunction<String> immersiveSymbols = ordinal -> {
            if (ordinal < 1 || ordinal > slots.size()) return null;
            int atomicNumber = slots.get(ordinal - 1);
            if (!contains(atomicNumber)) return null;
            ElementIdentity identity = mapping.getIdentity(atomicNumber);
            return identity == null ? "E" + atomicNumber : identity.symbol();
        };
        // Performs the same lookup, but uses the fixed periodic-table symbols instead of the world
        // mapping.
        IntFunction<String> realisticSymbols = ordinal -> {
            if (ordinal < 1 || ordinal > slots.size()) return null;
            int atomicNumber = slots.get(ordinal - 1);
            return contains(atomicNumber) ? PeriodicSlot.byAtomicNumber(atomicNumber).symbol() : null;
        };
        // Without molecular analysis both renderings show the provisional formula with no element symbols.
        if (!molecularAnalysis) {
            String provisional = report.disclosedFormula(ignored -> null);
            return new DisclosedFormula(provisional, provisional);
        }
        // The first argument is the mapping-based rendering and the second is the periodic-table
        // rendering, both built from the same report.
        return new DisclosedFormula(report.disclosedMolecularFormula(immersiveSymbols),
                report.disclosedMolecularFormula(realisticSymbols));
    }

    /** Disclosures are synced only to the owning player. */
    @Override
    public boolean shouldSyncWith(class_3222 recipient) {
        return recipient.equals(player);
    }
}

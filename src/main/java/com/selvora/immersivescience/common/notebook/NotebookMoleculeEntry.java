/*
 * Holds one notebook substance entry and keeps its identity flags, optional concrete molecule,
 * disclosure and reaction insights consistent with each other. The compact constructor requires
 * that identification matches full analysis, that only analyzed entries carry a structure, that a
 * molecule travels only when every structure site has a known element, and that a complete
 * reaction profile needs full analysis. The save codec stores eight fields and loads through a
 * constructor that rebuilds the disclosure from the name and molecule. The packet codec sends all
 * ten components, grouping the flags and the scientific data into helper records.
 */
package com.selvora.immersivescience.common.notebook;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.molecule.Molecule;

import io.netty.buffer.ByteBuf;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_4844;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * One notebook molecule entry.
 *
 * <p>Only {@link #fullyAnalyzed} entries carry a molecular structure; a concrete {@link Molecule}
 * may be present only once every site's element is disclosed.</p>
 */
public record NotebookMoleculeEntry(
        UUID uuid,
        String name,
        /** Present only for identified entries. */
        Optional<String> commonName,
        boolean canRename,
        boolean compound,
        boolean fullyAnalyzed,
        /** Always equal to {@link #fullyAnalyzed}. */
        boolean identified,
        Optional<Molecule> molecule,
        NotebookSubstanceDisclosure disclosure,
        NotebookReactionInsights reactionInsights) {

    /**
     * Writes the four flags in the order canRename, compound, fullyAnalyzed, identified.
     */
    private static final class_9139<ByteBuf, Metadata> METADATA_PACKET_CODEC = class_9139.method_56905(
            class_9135.field_48547, Metadata::canRename,
            class_9135.field_48547, Metadata::compound,
            class_9135.field_48547, Metadata::fullyAnalyzed,
            class_9135.field_48547, Metadata::identified,
            Metadata::new
    );

    /**
     * Only these eight fields are saved. Loading uses the eight-argument constructor, which
     * rebuilds the disclosure with every element known and attaches EMPTY reaction insights. A
     * missing "identified" reads as the "fully_analyzed" value.
     */
    public static final Codec<NotebookMoleculeEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            class_4844.field_25122.fieldOf("uuid").forGetter(NotebookMoleculeEntry::uuid),
            Codec.STRING.fieldOf("name").forGetter(NotebookMoleculeEntry::name),
            Codec.STRING.optionalFieldOf("common_name").forGetter(NotebookMoleculeEntry::commonName),
            Codec.BOOL.fieldOf("can_rename").forGetter(NotebookMoleculeEntry::canRename),
            Codec.BOOL.fieldOf("compound").forGetter(NotebookMoleculeEntry::compound),
            Codec.BOOL.fieldOf("fully_analyzed").forGetter(NotebookMoleculeEntry::fullyAnalyzed),
            Codec.BOOL.optionalFieldOf("identified").forGetter(
                    entry -> entry.identified() ? Optional.<Boolean>empty() : Optional.of(false)),
            Molecule.CODEC.optionalFieldOf("molecule").forGetter(NotebookMoleculeEntry::molecule)
    ).apply(instance, (uuid, name, commonName, canRename, compound, fullyAnalyzed, identified, molecule) ->
            new NotebookMoleculeEntry(uuid, name, commonName, canRename, compound, fullyAnalyzed,
                    identified.orElse(fullyAnalyzed), molecule)));

    /**
     * Sends uuid, name, optional common name, the flag group and the scientific data group, then
     * decodes through the ten-argument canonical constructor. Unlike loading a save, the
     * disclosure and insights therefore arrive as sent rather than rebuilt.
     */
    public static final class_9139<ByteBuf, NotebookMoleculeEntry> PACKET_CODEC = class_9139.method_56906(
            class_4844.field_48453,
            NotebookMoleculeEntry::uuid,
            class_9135.field_48554,
            NotebookMoleculeEntry::name,
            class_9135.field_48554.method_56433(class_9135::method_56382),
            NotebookMoleculeEntry::commonName,
            METADATA_PACKET_CODEC,
            entry -> new Metadata(
                    entry.canRename,
                    entry.compound,
                    entry.fullyAnalyzed,
                    entry.identified
            ),
            ScientificData.PACKET_CODEC,
            entry -> new ScientificData(
                    entry.molecule,
                    entry.disclosure,
                    entry.reactionInsights
            ),
            (uuid, name, commonName, metadata, scientificData) -> new NotebookMoleculeEntry(
                    uuid,
                    name,
                    commonName,
                    metadata.canRename,
                    metadata.compound,
                    metadata.fullyAnalyzed,
                    metadata.identified,
                    scientificData.molecule,
                    scientificData.disclosure,
                    scientificData.reactionInsights
            )
    );

    public NotebookMoleculeEntry {
        Objects.requireNonNull(disclosure, "disclosure");
        Objects.requireNonNull(reactionInsights, "reactionInsights");
        if (identified != fullyAnalyzed) {
            throw new IllegalArgumentException("Chemical identification requires full molecular analysis");
        }
        // An unidentified entry may neither be renamed nor carry a common name.
        if (!identified && (canRename || commonName.isPresent())) {
            throw new IllegalArgumentException("Unresolved substance records cannot carry identity metadata");
        }
        // An entry is analyzed exactly when its disclosure holds a structure.
        if (fullyAnalyzed != disclosure.molecularStructure().isPresent()) {
            throw new IllegalArgumentException("Molecular analysis requires a disclosure-safe structure");
        }
        // orElseThrow is reached only when fullyAnalyzed is true, and the previous check
        // guarantees a structure in that case. A molecule alongside any hidden site is rejected.
        if (molecule.isPresent() && (!fullyAnalyzed
                || disclosure.molecularStructure().orElseThrow().sites().stream()
                        .anyMatch(site -> site.atomicNumber().isEmpty()))) {
            throw new IllegalArgumentException("A complete Molecule may travel only after every site identity is known");
        }
        if (reactionInsights.profileComplete() && !fullyAnalyzed) {
            throw new IllegalArgumentException("Reaction insights require full molecular analysis");
        }
    }

    /**
     * Same as the canonical form, with EMPTY reaction insights.
     */
    public NotebookMoleculeEntry(
            UUID uuid,
            String name,
            Optional<String> commonName,
            boolean canRename,
            boolean compound,
            boolean fullyAnalyzed,
            boolean identified,
            Optional<Molecule> molecule,
            NotebookSubstanceDisclosure disclosure
    ) {
        this(uuid, name, commonName, canRename, compound, fullyAnalyzed, identified, molecule,
                disclosure, NotebookReactionInsights.EMPTY);
    }

    /**
     * Derives the disclosure from the name and molecule, treating every element as known, and
     * carries no reaction insights.
     */
    public NotebookMoleculeEntry(
            UUID uuid,
            String name,
            Optional<String> commonName,
            boolean canRename,
            boolean compound,
            boolean fullyAnalyzed,
            boolean identified,
            Optional<Molecule> molecule
    ) {
        // The disclosure is built before validation runs. If fullyAnalyzed is true but no molecule
        // is given, the structure stays empty and the canonical constructor rejects the entry.
        this(uuid, name, commonName, canRename, compound, fullyAnalyzed, identified, molecule,
                legacyDisclosure(uuid, name, fullyAnalyzed, molecule), NotebookReactionInsights.EMPTY);
    }

    /**
     * Builds a structure only when the entry is analyzed and a molecule is present. The predicate
     * accepts every slot, so every site discloses its atomic number.
     */
    private static NotebookSubstanceDisclosure legacyDisclosure(
            UUID uuid, String name, boolean fullyAnalyzed, Optional<Molecule> molecule
    ) {
        Optional<NotebookMolecularStructure> structure = fullyAnalyzed && molecule.isPresent()
                ? Optional.of(NotebookMolecularStructure.from(uuid, molecule.orElseThrow(), ignored -> true))
                : Optional.empty();
        // A null or blank name becomes "?", and the result is used for both forms of the disclosed
        // formula.
        String formula = name == null || name.isBlank() ? "?" : name;
        return new NotebookSubstanceDisclosure(
                new DisclosedFormula(formula, formula), 0, structure, Optional.empty());
    }

    /**
     * Bundles the optional molecule, the disclosure and the reaction insights for the packet
     * codec.
     */
    private record ScientificData(
            Optional<Molecule> molecule,
            NotebookSubstanceDisclosure disclosure,
            NotebookReactionInsights reactionInsights
    ) {
        /**
         * Writes the optional molecule, then the disclosure, then the reaction insights.
         */
        private static final class_9139<ByteBuf, ScientificData> PACKET_CODEC = class_9139.method_56436(
                Molecule.PACKET_CODEC.method_56433(class_9135::method_56382),
                ScientificData::molecule,
                NotebookSubstanceDisclosure.PACKET_CODEC,
                ScientificData::disclosure,
                NotebookReactionInsights.PACKET_CODEC,
                ScientificData::reactionInsights,
                ScientificData::new
        );
    }

    /**
     * Carries the four boolean flags as one unit within the entry's packet codec.
     */
    private record Metadata(
            boolean canRename,
            boolean compound,
            boolean fullyAnalyzed,
            boolean identified
    ) {
    }
}

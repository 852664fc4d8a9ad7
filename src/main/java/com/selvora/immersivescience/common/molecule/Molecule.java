/*
 * Holds a molecule's data (names, display color, chemical species, attribute tags, optional
 * systematic name and blueprint) and converts it through two codecs. The data codec reads either
 * the current record layout or a legacy one. The network codec writes the seven fields in a fixed
 * order. The legacy-migration flag exists only in memory: neither codec writes it, and equals and
 * hashCode ignore it. matches uses the attribute tags and the species' graph to test whether
 * another molecule satisfies this one as a pattern.
 */
package com.selvora.immersivescience.common.molecule;

import com.welnoza.zine.common.util.network.PacketCodecUtil;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.chemistry.analysis.CrystalProperties;
import com.selvora.immersivescience.common.chemistry.analysis.ProvisionalDiffractionReport;
import com.selvora.immersivescience.common.chemistry.blueprint.MoleculeBlueprint;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.migration.LegacyMoleculeAdapter;
import com.selvora.immersivescience.common.chemistry.species.ChemicalSpecies;
import com.selvora.immersivescience.common.chemistry.species.CovalentSpecies;
import com.selvora.immersivescience.common.chemistry.species.LegacyExoticSpecies;
import com.selvora.immersivescience.common.util.ModUtil;

import io.netty.buffer.ByteBuf;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_3542;
import net.minecraft.class_5699;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public class Molecule {
    /**
     * Current layout: name, color and species are required, common_name, systematic_name and
     * blueprint are optional, and a missing attributes field decodes as an empty set. Decoding
     * goes through the public seven-argument constructor, so molecules read this way always have
     * the legacy flag false.
     */
    private static final Codec<Molecule> CURRENT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("name").forGetter(Molecule::getName),
            Codec.STRING.optionalFieldOf("common_name").forGetter(Molecule::getCommonName),
            class_5699.field_51365.fieldOf("color").forGetter(Molecule::getColor),
            ChemicalSpecies.CODEC.fieldOf("species").forGetter(Molecule::getSpecies),
            ModUtil.sortedSetOf(Attribute.CODEC).optionalFieldOf("attributes", Set.of()).forGetter(Molecule::getAttributes),
            Codec.STRING.optionalFieldOf("systematic_name").forGetter(Molecule::getSystematicName),
            MoleculeBlueprint.CODEC.optionalFieldOf("blueprint").forGetter(Molecule::getBlueprint)
    ).apply(instance, Molecule::new));
    /**
     * Decoding tries the current layout first and falls back to LegacyMoleculeAdapter.CODEC only
     * when that fails; unwrap returns the Molecule from whichever side succeeded. Encoding always
     * wraps in left, so data read in the legacy layout is written back in the current layout.
     */
    public static final Codec<Molecule> CODEC = Codec.either(CURRENT_CODEC, LegacyMoleculeAdapter.CODEC)
            .xmap(Either::unwrap, Either::left);
    /**
     * Groups the first six fields so that PACKET_CODEC can be composed as this group plus the
     * blueprint.
     */
    private record FirstSix(String name, Optional<String> commonName, int color, ChemicalSpecies species,
                            Set<Attribute> attributes, Optional<String> systematicName) {
    }

    /**
     * Writes name, common name, color, species, attributes and systematic name, in that order. The
     * optional names are carried by wrapping the string codec. The attribute set is rebuilt
     * through ModUtil.toSortedSet() on read.
     */
    private static final class_9139<ByteBuf, FirstSix> FIRST_SIX_PACKET_CODEC = class_9139.method_58025(
            class_9135.field_48554,
            FirstSix::name,
            class_9135.field_48554.method_56433(class_9135::method_56382),
            FirstSix::commonName,
            class_9135.field_49675,
            FirstSix::color,
            ChemicalSpecies.PACKET_CODEC,
            FirstSix::species,
            Attribute.PACKET_CODEC.method_56433(ModUtil.toSortedSet()),
            FirstSix::attributes,
            class_9135.field_48554.method_56433(class_9135::method_56382),
            FirstSix::systematicName,
            FirstSix::new
    );
    /**
     * Splits a Molecule into its FirstSix group followed by the optional blueprint, and rebuilds
     * it through the seven-argument constructor. The legacy flag is not sent, so a received
     * molecule always reports false from wasMigratedFromLegacy.
     */
    public static final class_9139<ByteBuf, Molecule> PACKET_CODEC = class_9139.method_56435(
            FIRST_SIX_PACKET_CODEC,
            molecule -> new FirstSix(molecule.getName(), molecule.getCommonName(), molecule.getColor(),
                    molecule.getSpecies(), molecule.getAttributes(), molecule.getSystematicName()),
            MoleculeBlueprint.PACKET_CODEC.method_56433(class_9135::method_56382),
            Molecule::getBlueprint,
            (firstSix, blueprint) -> new Molecule(firstSix.name(), firstSix.commonName(), firstSix.color(),
                    firstSix.species(), firstSix.attributes(), firstSix.systematicName(), blueprint)
    );

    /**
     * name and commonName are the only mutable fields, and both take part in equals and hashCode,
     * so renaming a molecule changes its hash.
     */
    private String name;
    private Optional<String> commonName;
    private final int color;
    private final ChemicalSpecies species;
    private final Set<Attribute> attributes;
    private final Optional<String> systematicName;
    private final Optional<MoleculeBlueprint> blueprint;
    /**
     * Set only through the private constructor, which is reached from the flag-taking public
     * constructor and from copy.
     */
    private final boolean migratedFromLegacy;

    public Molecule(String name, int color, ChemicalSpecies species, Set<Attribute> attributes) {
        this(name, Optional.empty(), color, species, attributes, Optional.empty(), Optional.empty(), false);
    }

    public Molecule(String name, Optional<String> commonName, int color, ChemicalSpecies species, Set<Attribute> attributes) {
        this(name, commonName, color, species, attributes, Optional.empty(), Optional.empty(), false);
    }

    /**
     * The only public constructor that can mark a molecule as migrated; common name, systematic
     * name and blueprint stay empty.
     */
    public Molecule(String name, int color, ChemicalSpecies species, Set<Attribute> attributes, boolean migratedFromLegacy) {
        this(name, Optional.empty(), color, species, attributes, Optional.empty(), Optional.empty(), migratedFromLegacy);
    }

    public Molecule(String name, Optional<String> commonName, int color, ChemicalSpecies species, Set<Attribute> attributes, Optional<String> systematicName) {
        this(name, commonName, color, species, attributes, systematicName, Optional.empty(), false);
    }

    public Molecule(String name, Optional<String> commonName, int color, ChemicalSpecies species, Set<Attribute> attributes, Optional<String> systematicName, Optional<MoleculeBlueprint> blueprint) {
        this(name, commonName, color, species, attributes, systematicName, blueprint, false);
    }

    private Molecule(String name, Optional<String> commonName, int color, ChemicalSpecies species, Set<Attribute> attributes, Optional<String> systematicName, Optional<MoleculeBlueprint> blueprint, boolean migratedFromLegacy) {
        this.name = name;
        this.commonName = commonName;
        this.color = color;
        this.species = species;
        // Set.copyOf stores an unmodifiable copy, so later changes to the caller's set don't reach
        // this molecule and getAttributes can return it directly. A null set or a null element
        // throws NullPointerException.
        this.attributes = Set.copyOf(attributes);
        this.systematicName = systematicName;
        this.blueprint = blueprint;
        this.migratedFromLegacy = migratedFromLegacy;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Optional<String> getCommonName() {
        return commonName;
    }

    /**
     * Optional.of rejects null, so this method can replace the common name but never clear it back
     * to empty.
     */
    public void setCommonName(String commonName) {
        this.commonName = Optional.of(commonName);
    }

    public Optional<String> getSystematicName() {
        return systematicName;
    }

    public Optional<MoleculeBlueprint> getBlueprint() {
        return blueprint;
    }

    /**
     * Delegates to CrystalProperties.infer with this molecule and the given report.
     */
    public CrystalProperties getCrystalProperties(ProvisionalDiffractionReport scaffold) {
        return CrystalProperties.infer(this, scaffold);
    }

    public int getColor() {
        return color;
    }

    public ChemicalSpecies getSpecies() {
        return species;
    }

    public boolean isIonic() {
        return species.isIonic();
    }

    /**
     * Only covalent and legacy exotic species carry a graph; any other species yields empty. A
     * null species makes the pattern switch throw NullPointerException.
     */
    public Optional<MoleculeGraph> getGraph() {
        return switch (species) {
            case CovalentSpecies covalent -> Optional.of(covalent.graph());
            case LegacyExoticSpecies legacy -> Optional.of(legacy.graph());
            default -> Optional.empty();
        };
    }

    public boolean wasMigratedFromLegacy() {
        return migratedFromLegacy;
    }

    public Set<Attribute> getAttributes() {
        return attributes;
    }

    public boolean hasAttribute(Attribute attribute) {
        return attributes.contains(attribute);
    }

    /**
     * Treats this molecule as a pattern. The candidate must carry every attribute of this one. If
     * this one has a graph, the candidate also needs a graph whose atoms contain all of this
     * graph's atoms. Example: a graphless pattern {RING} matches a candidate tagged {RING, LARGE}
     * but not one tagged {LARGE}.
     */
    public boolean matches(Molecule molecule) {
        if (!molecule.getAttributes().containsAll(getAttributes())) {
            return false;
        }

        Optional<MoleculeGraph> thisGraph = getGraph();
        Optional<MoleculeGraph> otherGraph = molecule.getGraph();
        // && binds tighter than ||, so this reads: no pattern graph, or (candidate has a graph and
        // its atoms cover the pattern's).
        return thisGraph.isEmpty() || otherGraph.isPresent() && otherGraph.get().getAtoms().containsAll(thisGraph.get().getAtoms());
    }

    /**
     * Shallow copy: species and blueprint objects are shared, and the legacy flag is kept.
     */
    public Molecule copy() {
        return new Molecule(name, commonName, color, species, attributes, systematicName, blueprint, migratedFromLegacy);
    }

    @Override
    public boolean equals(Object obj) {
        // Compares every field except migratedFromLegacy, so a migrated molecule equals a freshly
        // built one with the same data; hashCode uses the same fields.
        return obj instanceof Molecule molecule &&
                color == molecule.color &&
                Objects.equals(name, molecule.name) &&
                Objects.equals(commonName, molecule.commonName) &&
                Objects.equals(species, molecule.species) &&
                Objects.equals(attributes, molecule.attributes) &&
                Objects.equals(systematicName, molecule.systematicName) &&
                Objects.equals(blueprint, molecule.blueprint);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, commonName, color, species, attributes, systematicName, blueprint);
    }

    /**
     * Tags checked by matches; each constant's lowercase string is its serialized name.
     */
    public enum Attribute implements class_3542 {
        RING("ring"),
        RED_TAIL("red_tail"),
        PURPLE("purple"),
        LARGE("large"),
        RGB_GROUP("rgb_group"),
        TRIANGLE("triangle"),
        RHOMBUS("rhombus"),
        QUADRUPLE_NEIGHBORED("quadruple_neighbored"),
        DOUBLE_BOND("double_bond"),
        TRIPLE_BOND("triple_bond"),
        YELLOW_ORANGE_GROUP("yellow_orange_group");

        /**
         * Cached once, since values() builds a new array on each call.
         */
        public static final Attribute[] VALUES = Attribute.values();
        public static final Codec<Attribute> CODEC = class_3542.method_28140(Attribute::values);
        public static final class_9139<ByteBuf, Attribute> PACKET_CODEC = PacketCodecUtil.enumPacketCodec(Attribute.values());
        private final String name;
        private final String translationKey;

        Attribute(String name) {
            this.name = name;
            // Example: RING gets the key molecule.attribute.immersive-science.ring.
            this.translationKey = "molecule.attribute.immersive-science." + name;
        }

        @Override
        public String method_15434() {
            return this.name;
        }

        public String getTranslationKey() {
            return this.translationKey;
        }
    }
}

/*
 * Decodes molecules stored in the older node-based layout into the current Molecule type. Each
 * legacy node has a colour element, a position and bonds, and becomes an Atom that uses the
 * element's fixed slot id and a zero formal charge. The resulting graph is validated: a valid
 * structure becomes a CovalentSpecies, and an invalid one is kept as a LegacyExoticSpecies tagged
 * with a reason string instead of being dropped. The nodes field has an empty getter, so writing a
 * molecule back through this codec loses its structure.
 */
package com.selvora.immersivescience.common.chemistry.migration;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.Bonds;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.graph.Pos;
import com.selvora.immersivescience.common.chemistry.species.CovalentSpecies;
import com.selvora.immersivescience.common.chemistry.species.LegacyExoticSpecies;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.util.ModUtil;

import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_3542;
import net.minecraft.class_5699;

public final class LegacyMoleculeAdapter {
    /**
     * Each legacy colour is tied to a fixed slot id, which migrate copies into the new atom
     * unchanged.
     */
    public enum LegacyElement implements class_3542 {
        RED("red", 6),
        ORANGE("orange", 11),
        YELLOW("yellow", 1),
        GREEN("green", 7),
        BLUE("blue", 8),
        PURPLE("purple", 17);

        public static final Codec<LegacyElement> CODEC = class_3542.method_28140(LegacyElement::values);
        private final String id;
        private final int slotId;

        LegacyElement(String id, int slotId) {
            this.id = id;
            this.slotId = slotId;
        }

        @Override
        public String method_15434() {
            // Lowercasing with Locale.ROOT keeps the id independent of the default locale.
            return this.id.toLowerCase(Locale.ROOT);
        }
    }

    public record LegacyNode(LegacyElement element, Pos pos, Bonds bonds) implements Comparable<LegacyNode> {
        /**
         * A node may omit its element, which defaults to RED, or its bonds, which default to NONE;
         * the position is required.
         */
        public static final Codec<LegacyNode> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                LegacyElement.CODEC.optionalFieldOf("element", LegacyElement.RED).forGetter(LegacyNode::element),
                Pos.CODEC.fieldOf("pos").forGetter(LegacyNode::pos),
                Bonds.CODEC.optionalFieldOf("bonds", Bonds.NONE).forGetter(LegacyNode::bonds)
        ).apply(instance, LegacyNode::new));

        @Override
        public int compareTo(LegacyNode other) {
            // Nodes sort by position, then by element in declaration order, then by bonds. Two
            // nodes compare equal only when all three match.
            int position = this.pos.compareTo(other.pos);
            if (position != 0) {
                return position;
            }
            int elementComparison = this.element.compareTo(other.element);
            return elementComparison == 0 ? this.bonds.compareTo(other.bonds) : elementComparison;
        }
    }

    // Decode-only: encoding writes no nodes.
    public static final Codec<Molecule> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("name").forGetter(Molecule::getName),
            class_5699.field_51365.fieldOf("color").forGetter(Molecule::getColor),
            ModUtil.sortedSetOf(LegacyNode.CODEC).fieldOf("nodes").forGetter(molecule -> Set.of()),
            ModUtil.sortedSetOf(Molecule.Attribute.CODEC).optionalFieldOf("attributes", Set.of())
                    .forGetter(Molecule::getAttributes)
    ).apply(instance, LegacyMoleculeAdapter::migrate));

    /**
     * The class holds only static members and cannot be instantiated.
     */
    private LegacyMoleculeAdapter() {
    }

    private static Molecule migrate(String name, int color, Set<LegacyNode> nodes, Set<Molecule.Attribute> attributes) {
        Set<Atom> atoms = nodes.stream()
                .map(node -> new Atom(node.element().slotId, node.pos(), node.bonds(), (byte) 0))
                .collect(Collectors.toUnmodifiableSet());
        MoleculeGraph graph = new MoleculeGraph(atoms);
        // A present result from the validation result marks the graph as valid; any failure routes
        // the molecule to the legacy exotic species.
        boolean valid = graph.validationResult().result().isPresent();
        return new Molecule(name, color,
                valid ? new CovalentSpecies(graph) : new LegacyExoticSpecies(graph, "pre_1_2_invalid_structure"),
                attributes, true);
    }
}

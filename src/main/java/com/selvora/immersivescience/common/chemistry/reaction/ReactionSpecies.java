/*
 * Builds the Molecule values that reactions take in and give out. It makes covalent species from a
 * blueprint or from fixed water and hydrogen chloride graphs, and neutral ionic compounds from a
 * cation and an anion. Each covalent path ends in molecule(), which rejects graphs that fail the
 * valence checks and colours the molecule from a hash of its canonical structure key. Ionic
 * compounds get their ion counts from the charge ratio and their colour from the species hash.
 */
package com.selvora.immersivescience.common.chemistry.reaction;

import com.selvora.immersivescience.common.chemistry.blueprint.BlueprintGraphBuilder;
import com.selvora.immersivescience.common.chemistry.blueprint.IupacNamer;
import com.selvora.immersivescience.common.chemistry.blueprint.MoleculeBlueprint;
import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.Bonds;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.graph.Pos;
import com.selvora.immersivescience.common.chemistry.graph.ValenceValidator;
import com.selvora.immersivescience.common.chemistry.key.StructureKey;
import com.selvora.immersivescience.common.chemistry.species.CovalentSpecies;
import com.selvora.immersivescience.common.chemistry.species.Ion;
import com.selvora.immersivescience.common.chemistry.species.IonicSpecies;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.chemistry.ModFormedGroups;

import java.util.List;
import java.util.Optional;
import java.util.Set;

public final class ReactionSpecies {
    private ReactionSpecies() {}

    public static Molecule fromBlueprint(MoleculeBlueprint blueprint) {
        MoleculeGraph graph = BlueprintGraphBuilder.build(blueprint);
        ValenceValidator.requireValid(graph);
        if (!ValenceValidator.hasCompleteNeutralValences(graph)) throw new IllegalArgumentException("Reaction blueprint has incomplete neutral valences: " + blueprint);
        // The generated name serves as the systematic name and, with a prefix, as the internal
        // name.
        String name = IupacNamer.name(blueprint);
        return molecule("Synthesized " + name, name, graph, Optional.of(blueprint));
    }

    public static Molecule water() {
        // Oxygen (atomic number 8) sits at the origin with two hydrogens beside it. Only the
        // oxygen carries bond values, and the hydrogens use Bonds.NONE.
        MoleculeGraph graph = new MoleculeGraph(Set.of(
                new Atom(8, Pos.ORIGIN, new Bonds((byte) 1, (byte) 1, (byte) 0), (byte) 0),
                new Atom(1, new Pos((byte) -1, (byte) 0), Bonds.NONE, (byte) 0),
                new Atom(1, new Pos((byte) -1, (byte) 1), Bonds.NONE, (byte) 0)));
        return molecule("Water", "water", graph, Optional.empty());
    }

    public static Molecule hydrogenChloride() {
        // Same layout as water, with chlorine (17) and a single hydrogen.
        MoleculeGraph graph = new MoleculeGraph(Set.of(
                new Atom(17, Pos.ORIGIN, new Bonds((byte) 1, (byte) 0, (byte) 0), (byte) 0),
                new Atom(1, new Pos((byte) -1, (byte) 0), Bonds.NONE, (byte) 0)));
        return molecule("Hydrogen chloride", "hydrogen chloride", graph, Optional.empty());
    }

    public static Molecule ionicCompound(Ion cation, Ion anion) {
        // The charge signs must be strictly positive for the first ion and strictly negative for
        // the second, so a neutral ion is rejected too.
        if (cation.charge() <= 0 || anion.charge() >= 0) throw new IllegalArgumentException("Ionic product requires a cation followed by an anion");
        // Smallest whole-number ratio that makes the compound neutral
        int positive = Math.abs(cation.charge());
        int negative = Math.abs(anion.charge());
        int gcd = gcd(positive, negative);
        // Each ion's count is the other ion's charge divided by the gcd: a +2 cation with a -1
        // anion gives 1 cation and 2 anions, while +2 with -2 gives 1 and 1.
        IonicSpecies species = IonicSpecies.requireValid(new IonicSpecies(List.of(new IonicSpecies.IonEntry(cation, negative / gcd)), List.of(new IonicSpecies.IonEntry(anion, positive / gcd))));
        int hash = species.hashCode();
        // floorMod keeps negative hash codes in 0..359, so the hue lies in [0, 1).
        float hue = Math.floorMod(hash, 360) / 360.0F;
        return new Molecule("Inorganic reaction product", Optional.empty(), ModUtil.getColor(hue, 0.42F), species, Set.of(), Optional.empty(), Optional.empty());
    }

    private static int gcd(int a, int b) {
        // Euclid's algorithm. The max(1, ...) means a zero result can never be used as a divisor.
        while (b != 0) { int next = a % b; a = b; b = next; }
        return Math.max(1, Math.abs(a));
    }

    private static Molecule molecule(String internalName, String systematicName, MoleculeGraph graph, Optional<MoleculeBlueprint> blueprint) {
        ValenceValidator.requireValid(graph);
        if (!ValenceValidator.hasCompleteNeutralValences(graph)) throw new IllegalArgumentException("Reaction species has incomplete neutral valences: " + systematicName);
        String canonical = StructureKey.of(graph).canonical();
        // The hue comes from the canonical key string's hash and is mapped into [0, 1) the same
        // way as for ionic products.
        float hue = Math.floorMod(canonical.hashCode(), 360) / 360.0F;
        return new Molecule(internalName, Optional.empty(), ModUtil.getColor(hue, 0.5F), new CovalentSpecies(graph), ModFormedGroups.computeAttributes(graph), Optional.of(systematicName), blueprint);
    }
}

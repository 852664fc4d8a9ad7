package com.selvora.immersivescience.common.chemistry.graph;

import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.ChemistryConstants;
import com.selvora.immersivescience.common.chemistry.blueprint.BlueprintGenerator;
import com.selvora.immersivescience.common.chemistry.blueprint.BlueprintGraphBuilder;
import com.selvora.immersivescience.common.chemistry.blueprint.IupacNamer;
import com.selvora.immersivescience.common.chemistry.blueprint.MoleculeBlueprint;
import com.selvora.immersivescience.common.chemistry.element.ElementChemistry;
import com.selvora.immersivescience.common.chemistry.element.ElementRole;
import com.selvora.immersivescience.common.chemistry.element.PeriodicSlot;
import com.selvora.immersivescience.common.chemistry.properties.AcidBaseBand;
import com.selvora.immersivescience.common.chemistry.species.ChemicalSpecies;
import com.selvora.immersivescience.common.chemistry.species.CovalentSpecies;
import com.selvora.immersivescience.common.chemistry.species.Ion;
import com.selvora.immersivescience.common.chemistry.species.IonicSpecies;
import com.selvora.immersivescience.common.chemistry.species.MonatomicIon;
import com.selvora.immersivescience.common.chemistry.species.PolyatomicIon;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.molecule.Reactants;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.common.util.WeightedPool;
import com.selvora.immersivescience.core.chemistry.ModFormedGroups;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArraySet;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.function.LongFunction;

import net.minecraft.class_156;
import net.minecraft.class_1792;
import net.minecraft.class_5819;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.VisibleForTesting;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MoleculeGraphBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger("immersive-science-chemistry");

    /** Upper bound on the number of atoms a generated molecule may hold. */
    private static final int MAX_NODES = 128;
    private final MoleculeStorageComponent storage;
    private final class_5819 random;

    private final Map<Pos, BuilderAtom> nodes = new Object2ObjectOpenHashMap<>();
    // Empty positions next to placed atoms, i.e. candidates for the next insertion.
    private final Set<Pos> available = new ObjectArraySet<>();
    private final Set<Molecule.Attribute> attributes = new ObjectArraySet<>();

    /** Fresh molecule: one central backbone atom. */
    public MoleculeGraphBuilder(MoleculeStorageComponent storage, long seed) {
        this.storage = storage;
        this.random = class_5819.method_43049(seed);
        reset();
    }

    /** Seed from an existing graph, preserving its atoms and bonds. */
    public MoleculeGraphBuilder(MoleculeStorageComponent storage, MoleculeGraph base, long seed) {
        this.storage = storage;
        this.random = class_5819.method_43049(seed);

        // All atoms are created before any bond is mirrored, so the loop below always finds a node
        // for each base atom. For duplicate positions the first atom wins.
        base.getAtoms().forEach(atom -> nodes.putIfAbsent(atom.pos(), new BuilderAtom(atom.slotId(), atom.pos())));

        // Atoms persist only these three directions, as in build(). The other three are restored
        // by writing each bond onto the neighbour's opposite direction.
        Offset[] uniqueOffsets = { Offset.LEFT, Offset.DOWN_LEFT, Offset.DOWN_RIGHT };
        for (Atom atom : base.getAtoms()) {
            BuilderAtom builderAtom = nodes.get(atom.pos());
            for (Offset offset : uniqueOffsets) {
                byte bond = atom.bonds().get(offset);
                builderAtom.setBond(offset, bond);

                Pos neighborPos = atom.pos().offset(offset);
                BuilderAtom neighborAtom = nodes.get(neighborPos);

                if (neighborAtom != null) {
                    neighborAtom.setBond(offset.getOpposite(), bond);
                } else {
                    available.add(neighborPos);
                }

                Pos oppositePos = atom.pos().offset(offset.getOpposite());
                if (!nodes.containsKey(oppositePos)) {
                    available.add(oppositePos);
                }
            }
        }
    }

    /** Registers {@code atom} at its position and refreshes the frontier. */
    private void insert(BuilderAtom atom) {
        // An occupied position is left untouched and the new atom is discarded, so neighbours
        // never see its bonds.
        if (nodes.putIfAbsent(atom.pos, atom) == null) {
            available.remove(atom.pos);
            for (Offset offset : Offset.VALUES) {
                Pos neighborPos = atom.pos.offset(offset);
                BuilderAtom neighborAtom = nodes.get(neighborPos);

                if (neighborAtom != null) {
                    neighborAtom.setBond(offset.getOpposite(), atom.bonds[offset.ordinal()]);
                } else {
                    available.add(neighborPos);
                }
            }
        }
    }

    /**
     * Rolls element counts (one Bernoulli draw per active slot per atom, via
     * {@link #chanceFor}), clamped so the backbone slot has at least 3 atoms.
     */
    public int[] generateElementCounts(int targetAtomCount) {
        int[] slots = ChemistryConstants.CORE_ORGANIC_SLOTS;
        int[] counts = new int[slots.length];

        // Each slot gets targetAtomCount independent draws. With a target of 10 and chance 0.90
        // the backbone averages 9 atoms, while 0.01 averages 0.1.
        for (int s = 0; s < slots.length; s++) {
            float chance = chanceFor(slots[s]);
            int count = 0;
            for (int j = 0; j < targetAtomCount; j++) {
                if (this.random.method_43057() < chance) {
                    count++;
                }
            }
            counts[s] = count;
        }

        // Guarantee the backbone can host the molecule's skeleton.
        int backbone = slotIndex(ElementRole.slotOf(ElementRole.BACKBONE));
        // This clamp can lift the backbone above what the draws produced, so the total can exceed
        // what the roll alone gives.
        counts[backbone] = Math.max(3, counts[backbone]);
        return counts;
    }

    public int[] getElementCounts() {
        int[] counts = new int[ChemistryConstants.CORE_ORGANIC_SLOTS.length];

        for (BuilderAtom atom : nodes.values()) {
            counts[slotIndex(atom.slotId)]++;
        }

        return counts;
    }

    /** Grows the structure by up to {@code iterations} weighted attaches from a finite roster. */
    public void insertElements(final int[] roster, final int iterations) {
        int i = 0;
        // The roster is the caller's array, a finite budget decremented per insert, so the caller's
        // counts are consumed in place. Callers that retry must pass a copy.
        WeightedPool<Integer> elementPool = createElementPool(roster);
        while (i++ < iterations && this.nodes.size() < MAX_NODES && !elementPool.isEmpty()) {
            WeightedPool.Builder<Pos> atomPool = WeightedPool.builder();

            for (Pos pos : this.available) {
                int weight = getWeight(pos);

                if (weight > 0) {
                    atomPool.add(pos, weight);
                }
            }

            Optional<Pos> optionalPos = atomPool.build().getOrEmpty(this.random);
            if (optionalPos.isEmpty())
                break;
            Pos pos = optionalPos.get();

            int selectedId = elementPool.get(this.random);
            int idx = slotIndex(selectedId);
            int remaining = roster[idx];
            // A rejected draw still uses up one iteration and leaves the roster unchanged.
            if (remaining <= 0) {
                continue;
            }

            byte[] bonds = new byte[6];
            int bondableCount = ElementChemistry.of(selectedId).bondCount();

            // Multi-bond the new atom: shuffle the free neighbor dirs and draw a species-valid bond
            // order for each until capacity, headroom, or the free slots run out.
            boolean bonded = false;
            for (Offset offset : class_156.method_43253(Offset.VALUES, this.random)) {
                Pos neighborPos = pos.offset(offset);
                BuilderAtom neighborAtom = nodes.get(neighborPos);

                if (neighborAtom == null || neighborAtom.availableBonds <= 0) {
                    continue;
                }

                float chance = this.random.method_43057();

                // Each bond's aspirational order: 10% triple, 22.5% single, the rest double. Capped by
                // the bonded pair's species maximum, headroom, and the bonds still left.
                int desiredMaxBondOrder = (chance < 0.1f) ? 3 : (chance < 0.325f) ? 1 : 2;
                int speciesCap = Math.min(ElementChemistry.of(selectedId).maxCovalentBondOrder(),
                        ElementChemistry.of(neighborAtom.slotId).maxCovalentBondOrder());
                int maxOrder = Math.min(desiredMaxBondOrder, speciesCap);
                // The random term yields 1..min(capacity left on the new atom, neighbour's free
                // bonds). That means maxAllowedBond never exceeds bondableCount, so the
                // subtraction below stops at 0 rather than going negative.
                int maxAllowedBond = Math.min(maxOrder,
                        this.random.method_43048(Math.min(bondableCount, neighborAtom.availableBonds)) + 1);

                bondableCount -= maxAllowedBond; // reserve this bond's capacity on the new atom
                bonds[offset.ordinal()] = (byte) maxAllowedBond;
                bonded = true;

                if (bondableCount <= 0)
                    break; // capacity cap, not the first direction
            }

            // If no neighbour had free bonds, the position stays on the frontier and no roster
            // atom is spent.
            if (bonded) {
                roster[idx]--;
                // The pool is rebuilt after every decrement so draw weights follow the remaining
                // counts. An element whose count reaches 0 drops out, and once every count is 0
                // the loop condition ends the growth.
                elementPool = createElementPool(roster);
                // insert mirrors these bonds onto the neighbours, which lowers their
                // availableBonds. The next iteration's weights then see the reduced capacity.
                insert(new BuilderAtom(selectedId, pos, bonds));
            }
        }
    }

    @VisibleForTesting
    int getWeight(Pos pos) {
        int weight = 0;

        // A position that a neighbor already bonds toward is rejected with a 95% chance;
        // otherwise the weight is the sum of the neighbors' free bonds.
        for (Offset offset : Offset.VALUES) {
            Pos neighborPos = pos.offset(offset);
            BuilderAtom neighborAtom = nodes.get(neighborPos);

            if (neighborAtom != null) {
                // The neighbour's bond toward this empty spot has no partner yet. Each call rolls
                // again, so a position's weight can change between iterations.
                if (neighborAtom.bonds[offset.getOpposite().ordinal()] > 0 && this.random.method_43057() > 0.05f) {
                    return 0;
                }

                // An example of the sum: neighbours with 2 and 1 free bonds give weight 3. A
                // position with no neighbours scores 0 and is never picked.
                weight += neighborAtom.availableBonds;
            }
        }

        return weight;
    }

    public Molecule build() {
        // An ideal molecule satisfies every atom's contracted covalent valence. Generated components can
        // briefly offer more bond capacity than they currently contain, but they must complete that
        // capacity before leaving this boundary with malformed chemistry.
        this.saturateNeutralValences();

        // Keep only the component containing the central seed, then validate before exposing it.
        Set<Atom> atoms = new ObjectOpenHashSet<>();
        Set<Pos> visited = new ObjectArraySet<>();
        // The walk starts at the origin, which is either the seed atom from reset or a position
        // taken from the base graph.
        buildNode(Pos.ORIGIN, atoms, visited);
        // Validation runs on the reachable component only, after saturation, so atoms discarded by
        // buildNode cannot fail it.
        MoleculeGraph graph = ValenceValidator.requireValid(new MoleculeGraph(atoms));
        if (!ValenceValidator.hasCompleteNeutralValences(graph)) {
            throw new IllegalStateException("Generated molecule contains an incomplete neutral valence");
        }

        calculateAttributes(graph);

        ChemicalSpecies chemicalSpecies = new CovalentSpecies(graph);

        return new Molecule(
                generateName(),
                ModUtil.getColor(this.random.method_43057(), 0.5f),
                chemicalSpecies,
                this.attributes
        );
    }

    private void saturateNeutralValences() {
        int hydrogen = ElementRole.slotOf(ElementRole.PAIR_A);
        // The nodes are iterated through a sorted copy for two reasons. Insertions inside the loop
        // would modify the map being iterated, and sorting by position fixes the saturation order
        // for a given layout. Hydrogens added here are not in the snapshot.
        List<BuilderAtom> snapshot = nodes.values().stream()
                .sorted(Comparator.comparing(atom -> atom.pos))
                .toList();
        for (BuilderAtom atom : snapshot) {
            // Each pass inserts a single-bonded hydrogen facing back at this atom. insert mirrors
            // that bond, lowering availableBonds by exactly 1, so the loop ends after one hydrogen
            // per free bond.
            while (atom.availableBonds > 0) {
                if (nodes.size() >= MAX_NODES) {
                    throw new IllegalStateException("Cannot complete generated valences within the atom limit");
                }

                Offset selected = null;
                for (Offset offset : class_156.method_43253(Offset.VALUES, this.random)) {
                    Pos terminalPos = atom.pos.offset(offset);
                    if (canPlaceTerminalAt(terminalPos)) {
                        selected = offset;
                        break;
                    }
                }
                if (selected == null) {
                    // This IllegalStateException, like the size check above, is what buildRetrying
                    // catches to reseed.
                    throw new IllegalStateException("Cannot place a terminal hydrogen at " + atom.pos);
                }

                byte[] bonds = new byte[Offset.VALUES.length];
                bonds[selected.getOpposite().ordinal()] = 1;
                insert(new BuilderAtom(hydrogen, atom.pos.offset(selected), bonds));
            }
        }
    }

    /**
     * A position is usable only if it is empty and no neighbour already bonds toward it. Otherwise
     * the new hydrogen would receive a bond it has no capacity for.
     */
    private boolean canPlaceTerminalAt(Pos pos) {
        if (nodes.containsKey(pos)) {
            return false;
        }

        for (Offset offset : Offset.VALUES) {
            BuilderAtom neighbor = nodes.get(pos.offset(offset));
            if (neighbor != null && neighbor.hasBond(offset.getOpposite())) {
                return false;
            }
        }

        return true;
    }

    private void buildNode(Pos pos, Set<Atom> atoms, Set<Pos> visited) {
        visited.add(pos);

        BuilderAtom node = nodes.get(pos);
        if (node != null) {
            atoms.add(node.build());

            for (Offset offset : Offset.VALUES) {
                Pos neighborPos = pos.offset(offset);

                // Connectivity is decided by occupied adjacency, not by bond order. Empty
                // positions are marked visited too, which ends the walk there, and atoms not
                // reachable from the origin are dropped.
                if (visited.add(neighborPos)) {
                    buildNode(neighborPos, atoms, visited);
                }
            }
        }
    }

    public void calculateAttributes(MoleculeGraph graph) {
        this.attributes.clear();

        this.attributes.addAll(ModFormedGroups.computeAttributes(graph));
    }

    public String generateName() {
        // The number is one past the stored count. Nothing here stores the molecule, so two builds
        // before a store get the same name.
        return "Compound-" + (this.storage.getMoleculeCount() + 1);
    }

    public int getTotalAvailableBonds() {
        int total = 0;

        for (BuilderAtom node : this.nodes.values()) {
            total += node.availableBonds;
        }

        return total;
    }

    public void reset() {
        this.nodes.clear();
        this.available.clear();

        int backbone = ElementRole.slotOf(ElementRole.BACKBONE);
        // A fresh builder always holds exactly one backbone atom at the origin. combine relies on
        // this when it removes one backbone from the merged roster.
        this.nodes.put(Pos.ORIGIN, new BuilderAtom(backbone, Pos.ORIGIN));
        // All six neighbours of the origin start as the frontier for insertElements.
        for (Offset offset : Offset.VALUES) {
            this.available.add(Pos.ORIGIN.offset(offset));
        }
    }

    // --- Static Factory Methods ---

    /** Blueprint molecule-gen retries before the last-resort minimal fallback. */
    private static final int MAX_BUILD_ATTEMPTS = 20;

    /** Generates the molecule for an item, seeded from the world seed and the item's registry id. */
    public static Molecule generate(MinecraftServer server, class_1792 item) {
        // The item's registry id is mixed with the world seed, so each item maps to one stable
        // molecule per world.
        long seed = ModUtil.getSeed(server) ^ class_7923.field_41178.method_10221(item).hashCode();
        return generate(server, seed);
    }

    /**
     * Generates a molecule through a {@link MoleculeBlueprint}. Deterministic from the supplied
     * {@code seed}; retries with a new seed when a build throws an {@link IllegalStateException}.
     */
    public static Molecule generate(MinecraftServer server, long seed) {
        MoleculeStorageComponent storage = MoleculeStorageComponent.get(server.method_3845());

        IllegalStateException lastFailure = null;
        for (int attempt = 0; attempt < MAX_BUILD_ATTEMPTS; attempt++) {
            // The attempt index scales the multiplier, so every attempt gets a distinct seed while
            // the sequence stays reproducible from the caller's seed.
            long mix = seed + (long) attempt * -7046029254386353131L;
            class_5819 random = class_5819.method_43049(mix);
            try {
                MoleculeBlueprint blueprint = BlueprintGenerator.generate(new Random(random.method_43055()));

                MoleculeGraph graph = BlueprintGraphBuilder.build(blueprint);
                ValenceValidator.requireValid(graph);

                String name = IupacNamer.name(blueprint);
                Set<Molecule.Attribute> attrs = ModFormedGroups.computeAttributes(graph);
                return new Molecule("Compound-" + (storage.getMoleculeCount() + 1),
                        Optional.empty(),
                        ModUtil.getColor(random.method_43057(), 0.5f),
                        new CovalentSpecies(graph),
                        attrs,
                        Optional.of(name),
                        Optional.of(blueprint));
            } catch (IllegalStateException retry) {
                lastFailure = retry; // reseed and try again
            }
        }

        // Every blueprint attempt failed: degrade to a single-backbone-atom blueprint (methane) so
        // whatever reaction called this still gets a molecule back, rather than nothing.
        LOGGER.warn("Blueprint molecule generation failed {} times in a row (seed {}) - falling back to methane",
                MAX_BUILD_ATTEMPTS, seed, lastFailure);
        MoleculeBlueprint fallback = MoleculeBlueprint.of(1, Optional.empty(), Optional.empty(), List.of());
        // The fallback sits outside the try, so a failure here reaches the caller.
        return buildFromBlueprint(storage, fallback, class_5819.method_43049(seed));
    }

    /** Builds, validates, and names a molecule from a blueprint. */
    private static Molecule buildFromBlueprint(
            MoleculeStorageComponent storage,
            MoleculeBlueprint blueprint,
            class_5819 random) {
        MoleculeGraph graph = BlueprintGraphBuilder.build(blueprint);
        ValenceValidator.requireValid(graph);
        String name = IupacNamer.name(blueprint);
        Set<Molecule.Attribute> attrs = ModFormedGroups.computeAttributes(graph);
        return new Molecule("Compound-" + (storage.getMoleculeCount() + 1),
                Optional.empty(),
                ModUtil.getColor(random.method_43057(), 0.5f),
                new CovalentSpecies(graph),
                attrs,
                Optional.of(name),
                Optional.of(blueprint));
    }

    /**
     * Runs a builder factory with reseeded retries until a build succeeds; on persistent failure
     * returns a fresh minimal molecule built from {@code seed}.
     */
    private static Molecule buildRetrying(
            MoleculeStorageComponent storage, long seed,
            LongFunction<MoleculeGraphBuilder> builderFactory) {
        IllegalStateException lastFailure = null;
        for (int attempt = 0; attempt < MAX_BUILD_ATTEMPTS; attempt++) {
            long mix = seed + (long) attempt * -7046029254386353131L;
            try {
                return builderFactory.apply(mix).build();
            } catch (IllegalStateException retry) {
                lastFailure = retry;
            }
        }
        LOGGER.warn("Molecule generation failed {} times in a row (seed {}) - falling back to a minimal safe molecule",
                MAX_BUILD_ATTEMPTS, seed, lastFailure);
        // The fallback builder has only the origin backbone atom plus the hydrogens saturation
        // adds. It is not retried.
        return new MoleculeGraphBuilder(storage, seed).build();
    }

    public static Molecule combine(
            MinecraftServer server,
            Reactants reactants,
            Molecule mol1,
            Molecule mol2) {

        // XOR is symmetric, so swapping the two reactants gives the same seed. The choice of
        // primary side below still depends on the order of mol1 and mol2.
        long globalSeed = ModUtil.getSeed(server)
                ^ ModUtil.toLong(reactants.first())
                ^ ModUtil.toLong(reactants.second());

        // An acid + base pair is neutralized to a salt (cation + anion -> IonicSpecies) ahead of the
        // molecule-combine path.
        AcidBaseBand band1 = AcidBaseBand.of(mol1);
        AcidBaseBand band2 = AcidBaseBand.of(mol2);
        boolean acidBase = (band1 == AcidBaseBand.ACIDIC && band2 == AcidBaseBand.BASIC)
                || (band1 == AcidBaseBand.BASIC && band2 == AcidBaseBand.ACIDIC);
        // This is checked before the ionic cases, so an acid-base pair is neutralized even when
        // both sides are ionic.
        if (acidBase) {
            Molecule acid = band1 == AcidBaseBand.ACIDIC ? mol1 : mol2;
            Molecule base = band1 == AcidBaseBand.ACIDIC ? mol2 : mol1;
            return neutralize(server, reactants, acid, base, globalSeed);
        }

        // Both sides already salts (ionic) -> double-displacement.
        if (mol1.isIonic() && mol2.isIonic()) {
            return doubleDisplace(server, mol1, mol2, globalSeed);
        }

        if (!mol1.isIonic() && !mol2.isIonic()) {
            // A non-ionic molecule is expected to carry a graph. If it has none, orElseThrow
            // throws outside the retry loop.
            MoleculeGraph baseGraph1 = mol1.getGraph().orElseThrow();
            MoleculeStorageComponent storage = MoleculeStorageComponent.get(server.method_3845());
            MoleculeGraphBuilder probeBuilder = new MoleculeGraphBuilder(storage, baseGraph1, globalSeed);

            // Use the valence heuristic to decide the primary substrate
            boolean mol1IsPrimary = probeBuilder.getTotalAvailableBonds() > 3;

            final int[] primaryCounts;
            final MoleculeGraph primaryGraph;

            if (mol1IsPrimary) {
                primaryCounts = getElementCounts(mol2);
                primaryGraph = baseGraph1;
            } else {
                int[] counts1 = getElementCounts(mol1);
                int[] counts2 = getElementCounts(mol2);
                primaryCounts = new int[ChemistryConstants.CORE_ORGANIC_SLOTS.length];
                for (int i = 0; i < primaryCounts.length; i++) {
                    primaryCounts[i] = counts1[i] + counts2[i];
                }
                // The fresh builder already places one backbone atom at the origin, so one is taken
                // from the roster.
                primaryCounts[slotIndex(ElementRole.slotOf(ElementRole.BACKBONE))]--;
                primaryGraph = null;
            }

            int totalIterations = 0;
            for (int count : primaryCounts) {
                totalIterations += count;
            }
            // Each roster atom gets eight placement attempts, because an attempt can find no
            // bondable neighbour or draw an exhausted element. A roster totalling 5 gives 40
            // iterations, and an empty roster still gets 8.
            final int iterations = Math.max(1, totalIterations) * 8;

            // Each retry gets a fresh copy of the counts, since inserting consumes them.
            return buildRetrying(storage, globalSeed, s -> {
                MoleculeGraphBuilder b = mol1IsPrimary
                        ? new MoleculeGraphBuilder(storage, primaryGraph, s)
                        : new MoleculeGraphBuilder(storage, s);
                b.insertElements(primaryCounts.clone(), iterations);
                return b;
            });
        }

        // Remaining case: exactly one side is ionic and the other covalent. No reaction chemistry for a
        // salt reacting with a molecule exists yet; placeholder behaviour: rebuild on the covalent side's
        // structure, feeding in the covalent side's own element roster.
        LOGGER.warn("Combining an ionic molecule with a covalent one ({} + {}) - no real mixed ionic/covalent reaction chemistry exists yet, using covalent placeholder",
                reactants.first(), reactants.second());

        Molecule covalentSide = mol1.isIonic() ? mol2 : mol1;
        MoleculeGraph scaffold = covalentSide.getGraph().orElseThrow();
        MoleculeStorageComponent storage = MoleculeStorageComponent.get(server.method_3845());

        // Scale the iteration budget to the covalent side's atom count, like the covalent path.
        final int[] counts = getElementCounts(covalentSide);
        int totalIterations = 0;
        for (int count : counts) {
            totalIterations += count;
        }
        final int iterations = Math.max(1, totalIterations) * 8;

        return buildRetrying(storage, globalSeed, s -> {
            MoleculeGraphBuilder b = new MoleculeGraphBuilder(storage, scaffold, s);
            b.insertElements(counts.clone(), iterations);
            return b;
        });
    }

    // --- Acid-base neutralization + double-displacement ---

    /**
     * Neutralizes an acid + base into a salt: builds an {@link IonicSpecies} from the base's cation and
     * the base's hydroxide or the acid's anion, balanced to the lowest whole ratio.
     */
    private static Molecule neutralize(
            MinecraftServer server,
            Reactants source,
            Molecule acid,
            Molecule base,
            long globalSeed) {
        // Cation from the base; fall back to a +1 ion of the PAIR_B element.
        Ion cation = findCation(base)
                .<Ion>map(i -> i)
                .orElseGet(() -> new MonatomicIon(ElementRole.slotOf(ElementRole.PAIR_B), +1));

        // Anion from a hydroxide base first, else the acid's anion, else a -2 ion of the BRANCH element.
        Ion anion = findHydroxideAnion(base)
                .<Ion>map(i -> i)
                .orElseGet(() -> findAnion(acid)
                        .<Ion>map(i -> i)
                        .orElseGet(() -> new MonatomicIon(ElementRole.slotOf(ElementRole.BRANCH), -2)));

        return buildSalt(server, cation, anion, globalSeed);
    }

    /** Double-displacement: a salt from mol1's first cation and mol2's first anion. */
    private static Molecule doubleDisplace(
            MinecraftServer server,
            Molecule mol1,
            Molecule mol2,
            long globalSeed) {
        // These casts rely on combine having checked isIonic() on both sides. Only the first
        // cation and first anion are used, and any further entries are dropped.
        IonicSpecies s1 = (IonicSpecies) mol1.getSpecies();
        IonicSpecies s2 = (IonicSpecies) mol2.getSpecies();
        Optional<Ion> m1Cation = s1.cations().stream().findFirst().map(IonicSpecies.IonEntry::ion);
        Optional<Ion> m2Anion = s2.anions().stream().findFirst().map(IonicSpecies.IonEntry::ion);
        if (m1Cation.isEmpty() || m2Anion.isEmpty()) {
            // Can't swap (missing an entry); fall back to a freshly generated molecule.
            LOGGER.warn("Both-sides-ionic combine ({} + {}) missing a cation or anion entry - falling back to a fresh generated molecule",
                    mol1.getName(), mol2.getName());
            return generateFreshMolecule(server, globalSeed);
        }
        return buildSalt(server, m1Cation.get(), m2Anion.get(), globalSeed);
    }

    /** A fresh random molecule, used as a safe fallback for degenerate salt swaps. */
    private static Molecule generateFreshMolecule(MinecraftServer server, long seed) {
        return generate(server, seed);
    }

    /** Builds a balanced salt molecule from one cation and one anion. */
    private static Molecule buildSalt(MinecraftServer server, Ion cation, Ion anion, long globalSeed) {
        IonicSpecies salt = balance(cation, anion);
        MoleculeStorageComponent storage = MoleculeStorageComponent.get(server.method_3845());
        String name = "Ionic Compound-" + (storage.getMoleculeCount() + 1);
        // The colour is seeded from the combined seed, so the same reactants always give the same
        // colour.
        class_5819 random = class_5819.method_43049(globalSeed);
        return new Molecule(
                name,
                ModUtil.getColor(random.method_43057(), 0.5f),
                salt,
                Set.of());
    }

    /**
     * Balances a cation and anion to the lowest whole charge ratio: stoichiometry is chosen so the
     * product is electrically neutral (e.g. Na+ + Cl- → 1:1 NaCl; Ca2+ + Cl- → 1:2 CaCl₂).
     */
    private static IonicSpecies balance(Ion cation, Ion anion) {
        // Absolute values keep stoichiometry positive. An example: Al3+ with O2- gives gcd(3, 2) =
        // 1, so Al2O3; Ca2+ with O2- gives gcd 2, so 1:1.
        int cq = Math.abs(cation.charge());
        int aq = Math.abs(anion.charge());
        int divisor = gcd(cq, aq);
        int cationStoich = aq / divisor;
        int anionStoich = cq / divisor;
        return IonicSpecies.requireValid(new IonicSpecies(
                List.of(new IonicSpecies.IonEntry(cation, cationStoich)),
                List.of(new IonicSpecies.IonEntry(anion, anionStoich))));
    }

    /** A cation from the molecule: sodium if present, else the first cation-forming element. */
    private static Optional<MonatomicIon> findCation(Molecule m) {
        return m.getGraph().flatMap(g -> {
            int sodium = ElementRole.slotOf(ElementRole.PAIR_B);
            boolean hasSodium = g.getAtoms().stream().anyMatch(a -> a.slotId() == sodium);
            if (hasSodium) {
                return Optional.of(new MonatomicIon(sodium, ElementChemistry.of(sodium).cationCharge()));
            }
            // Otherwise use any element that can form a cation.
            return g.getAtoms().stream()
                    .filter(a -> ElementChemistry.of(a.slotId()).formsCation())
                    .findFirst()
                    .map(a -> new MonatomicIon(a.slotId(),
                            ElementChemistry.of(a.slotId()).cationCharge()));
        });
    }

    /** An anion from the molecule: chlorine if present, else the first anion-forming element. */
    private static Optional<MonatomicIon> findAnion(Molecule m) {
        return m.getGraph().flatMap(g -> {
            int chlorine = 17;
            boolean hasChlorine = g.getAtoms().stream().anyMatch(a -> a.slotId() == chlorine);
            if (hasChlorine) {
                return Optional.of(new MonatomicIon(chlorine, ElementChemistry.of(chlorine).anionCharge()));
            }
            return g.getAtoms().stream()
                    .filter(a -> ElementChemistry.of(a.slotId()).formsAnion())
                    .findFirst()
                    .map(a -> new MonatomicIon(a.slotId(),
                            ElementChemistry.of(a.slotId()).anionCharge()));
        });
    }

    /**
     * The hydroxide anion from a structural base: any molecule carrying an OH group ({@code -O-H}),
     * i.e. a hydrogen bonded to an oxygen.
     */
    private static Optional<PolyatomicIon> findHydroxideAnion(Molecule base) {
        return base.getGraph().flatMap(g -> {
            int h = ElementRole.slotOf(ElementRole.PAIR_A);
            int o = ElementRole.slotOf(ElementRole.BRANCH);
            for (Atom a : g.getAtoms()) {
                if (a.slotId() != h) continue;
                // A hydrogen bonded to an oxygen = an -OH anion to extract.
                for (Offset off : Offset.VALUES) {
                    if (g.bondOrderInDirection(a, off) > 0) {
                        Atom nb = g.atomAt(a.pos().offset(off));
                        if (nb != null && nb.slotId() == o) {
                            return Optional.of(buildHydroxideIon());
                        }
                    }
                }
            }
            return Optional.empty();
        });
    }

    /** A standalone hydroxide ion (H bonded to O) as a polyatomic ion, charge -1. */
    private static PolyatomicIon buildHydroxideIon() {
        int h = ElementRole.slotOf(ElementRole.PAIR_A);
        int o = ElementRole.slotOf(ElementRole.BRANCH);
        Atom hAtom = new Atom(h, Pos.ORIGIN, Bonds.NONE, (byte) 0);
        Atom oAtom = new Atom(o, Pos.ORIGIN.offset(Offset.RIGHT),
                new Bonds((byte) 1, (byte) 0, (byte) 0), (byte) 0);
        return new PolyatomicIon(new MoleculeGraph(Set.of(hAtom, oAtom)), -1);
    }

    private static int gcd(int a, int b) {
        // When b is 0 this returns at least 1, so the divisions in balance never divide by zero,
        // even if both charges are 0.
        return b == 0 ? Math.max(1, a) : gcd(b, a % b);
    }

    /** A base name like {@code NaCl-3}: cation symbol, anion symbol, then a per-instance tail. */
    private static String ionicName(IonicSpecies salt, int tail) {
        StringBuilder sb = new StringBuilder();
        for (IonicSpecies.IonEntry e : salt.cations()) {
            sb.append(ionSymbol(e.ion()));
            appendSubscript(sb, e.stoichiometry());
        }
        for (IonicSpecies.IonEntry e : salt.anions()) {
            sb.append(ionSymbol(e.ion()));
            appendSubscript(sb, e.stoichiometry());
        }
        return sb.append('-').append(tail).toString();
    }

    private static String ionSymbol(Ion ion) {
        return switch (ion) {
            case MonatomicIon m -> PeriodicSlot.byAtomicNumber(m.slotId()).symbol();
            // Every polyatomic ion is printed as hydroxide, the only polyatomic ion this class
            // builds.
            case PolyatomicIon ignored -> "(OH)";
        };
    }

    private static void appendSubscript(StringBuilder sb, int n) {
        if (n > 1) {
            // Digits are mapped one by one, so 12 becomes ₁₂. A count of 1 prints nothing.
            int offset = '₀' - '0'; // shift an ASCII digit onto its Unicode subscript glyph
            String s = String.valueOf(n);
            for (int i = 0, len = s.length(); i < len; i++) {
                sb.append((char) (s.charAt(i) + offset));
            }
        }
    }

    /** This slot's per-atom occurrence chance by role. */
    private static float chanceFor(int slotId) {
        return switch (ElementRole.roleOf(slotId)) {
            case BACKBONE -> 0.90f;
            case HUB -> 0.15f;
            case BRANCH -> 0.30f;
            case RARE -> 0.01f;
            // A chance of 0 means generateElementCounts never rolls these roles. The switch covers
            // every role, so adding a role breaks compilation here until it is given a chance.
            case PAIR_A, PAIR_B -> 0f;
        };
    }

    /** Index of an active slot within {@link ChemistryConstants#CORE_ORGANIC_SLOTS} (counts-array index). */
    private static int slotIndex(int slotId) {
        int[] slots = ChemistryConstants.CORE_ORGANIC_SLOTS;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == slotId) {
                return i;
            }
        }
        // Any graph containing an element outside CORE_ORGANIC_SLOTS makes both getElementCounts
        // variants throw here.
        throw new IllegalArgumentException("Not an active slot: " + slotId);
    }

    private static WeightedPool<Integer> createElementPool(int[] elementCounts) {
        WeightedPool.Builder<Integer> builder = WeightedPool.builder();

        int[] slots = ChemistryConstants.CORE_ORGANIC_SLOTS;
        for (int i = 0; i < slots.length; i++) {
            int count = elementCounts[i];
            if (count > 0) {
                builder.add(slots[i], count);
            }
        }

        return builder.build();
    }

    private static int[] getElementCounts(Molecule molecule) {
        int[] counts = new int[ChemistryConstants.CORE_ORGANIC_SLOTS.length];

        Optional<MoleculeGraph> optionalBaseGraph = molecule.getGraph();
        if (optionalBaseGraph.isEmpty()) {
            return counts;
        }
        MoleculeGraph baseGraph = optionalBaseGraph.get();

        for (Atom atom : baseGraph.getAtoms()) {
            counts[slotIndex(atom.slotId())]++;
        }

        return counts;
    }

    static class BuilderAtom {
        final int slotId;
        final Pos pos;
        final byte[] bonds; // bond order per direction, indexed by Offset ordinal
        int availableBonds;

        BuilderAtom(int slotId, Pos pos, byte[] bonds) {
            this.slotId = slotId;
            this.pos = pos;
            // The array is kept by reference, so setBond writes into the caller's array.
            this.bonds = bonds;
            this.calculateBonds();
        }

        BuilderAtom(int slotId, Pos pos) {
            this(slotId, pos, new byte[] { 0, 0, 0, 0, 0, 0 });
        }

        void setBond(Offset offset, int bondOrder) {
            this.bonds[offset.ordinal()] = (byte) (bondOrder);
            this.calculateBonds();
        }

        /**
         * The result is the element's bond count minus the sum of all bond orders, recomputed in
         * full on every change. For example, 4 with one double and one single bond leaves 1.
         */
        void calculateBonds() {
            this.availableBonds = ElementChemistry.of(this.slotId).bondCount();

            for (byte bond : this.bonds) {
                this.availableBonds -= bond;
            }
        }

        boolean hasBond(Offset offset) {
            return this.bonds[offset.ordinal()] > 0;
        }

        int getNeighborCount() {
            int count = 0;

            for (byte bond : this.bonds) {
                if (bond > 0) {
                    count++;
                }
            }

            return count;
        }

        Atom build() {
            // Only the 3 unique-facing directions are persisted (0 = no bond).
            return new Atom(this.slotId, this.pos, new Bonds(
                    this.bonds[Offset.LEFT.ordinal()],
                    this.bonds[Offset.DOWN_LEFT.ordinal()],
                    this.bonds[Offset.DOWN_RIGHT.ordinal()]
            ), (byte) 0);
        }
    }
}

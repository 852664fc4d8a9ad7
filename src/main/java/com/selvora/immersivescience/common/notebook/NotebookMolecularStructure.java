/*
 * Builds and validates the player-facing view of a saved molecule's structure. from() walks the
 * diffraction scaffold sites, attaches bond and electron-group data from the resolved formula-unit
 * graph, and reveals a site's atomic number only when the caller's predicate accepts its species
 * slot. It then derives charged ion fragments and structure annotations, both keyed by scaffold
 * site id. provisional() builds a bare version from the scaffold alone. Each record validates
 * itself in its compact constructor, and each packet codec decodes through those constructors, so
 * a received structure passes the same checks as one built locally.
 */
package com.selvora.immersivescience.common.notebook;

import com.selvora.immersivescience.common.chemistry.analysis.ProvisionalDiffractionReport;
import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.Bonds;
import com.selvora.immersivescience.common.chemistry.graph.LewisElectronRules;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.graph.Offset;
import com.selvora.immersivescience.common.chemistry.graph.Pos;
import com.selvora.immersivescience.common.chemistry.structure.ResolvedFormulaUnitStructure;
import com.selvora.immersivescience.common.chemistry.structure.StructureAnnotation;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.core.chemistry.ModStructureAnnotations;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.IntPredicate;
import java.util.stream.Collectors;

import net.minecraft.class_4844;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Player-visible topology for one saved substance.
 *
 * <p>A site discloses its atomic number only once its element is permanently known, while bonds,
 * structural annotations and ion groupings are visible regardless.</p>
 */
public record NotebookMolecularStructure(
        UUID moleculeUuid,
        List<Site> sites,
        List<IonFragment> ionFragments,
        List<Annotation> annotations) {
    /**
     * Writes the uuid, sites, ion fragments and annotations in that order and rebuilds through the
     * canonical constructor, so decoded data is checked again.
     */
    public static final class_9139<ByteBuf, NotebookMolecularStructure> PACKET_CODEC = class_9139.method_56905(
            class_4844.field_48453, NotebookMolecularStructure::moleculeUuid,
            Site.PACKET_CODEC.method_56433(class_9135.method_56363()), NotebookMolecularStructure::sites,
            IonFragment.PACKET_CODEC.method_56433(class_9135.method_56363()), NotebookMolecularStructure::ionFragments,
            Annotation.PACKET_CODEC.method_56433(class_9135.method_56363()), NotebookMolecularStructure::annotations,
            NotebookMolecularStructure::new);

    /**
     * Copies the three lists, then checks cross references: 1 to 256 sites with distinct ids,
     * every annotation and fragment site id must name an existing site, fragment ids must be
     * distinct, and no site may sit in two fragments.
     */
    public NotebookMolecularStructure {
        Objects.requireNonNull(moleculeUuid, "moleculeUuid");
        sites = List.copyOf(sites);
        ionFragments = List.copyOf(ionFragments);
        annotations = List.copyOf(annotations);
        if (sites.isEmpty() || sites.size() > 256) {
            throw new IllegalArgumentException("A disclosed molecular structure requires 1-256 sites");
        }
        // LinkedHashSet.add returns false on a repeat, which is how duplicate site ids are caught;
        // the same set then serves the reference checks for annotations and fragments.
        Set<Integer> siteIds = new LinkedHashSet<>();
        for (Site site : sites) {
            if (!siteIds.add(site.siteId())) {
                throw new IllegalArgumentException("Duplicate molecular site " + site.siteId());
            }
        }
        // Annotation has already removed duplicate ids, so containsAll only has to confirm that
        // each highlighted id names a site.
        for (Annotation annotation : annotations) {
            if (!siteIds.containsAll(annotation.highlightedSiteIds())) {
                throw new IllegalArgumentException("Structure annotation references an undisclosed site");
            }
        }
        Set<Integer> fragmentIds = new LinkedHashSet<>();
        // Collects site membership across all fragments; for example, fragments {1,2} and {2,3}
        // fail when site 2 is added the second time.
        Set<Integer> fragmentSiteIds = new LinkedHashSet<>();
        for (IonFragment fragment : ionFragments) {
            if (!fragmentIds.add(fragment.fragmentId())) {
                throw new IllegalArgumentException("Duplicate ion fragment " + fragment.fragmentId());
            }
            if (!siteIds.containsAll(fragment.siteIds())) {
                throw new IllegalArgumentException("Ion fragment references an undisclosed site");
            }
            for (int siteId : fragment.siteIds()) {
                if (!fragmentSiteIds.add(siteId)) {
                    throw new IllegalArgumentException("A molecular site belongs to multiple ion fragments");
                }
            }
        }
    }

    /** Projects a saved molecule into what the player currently knows about its elements. */
    public static NotebookMolecularStructure from(
            UUID moleculeUuid, Molecule molecule, IntPredicate permanentlyKnownElement) {
        // The scaffold supplies site ids, species ordinals and grid coordinates. The ordinal slot
        // list maps each ordinal to a species slot, and the resolved graph supplies the atoms
        // whose bonds and charges are read below.
        ProvisionalDiffractionReport scaffold = ProvisionalDiffractionReport.from(moleculeUuid, molecule);
        List<Integer> ordinalSlots = ProvisionalDiffractionReport.speciesSlotsInOrdinalOrder(molecule);
        ResolvedFormulaUnitStructure resolved = ResolvedFormulaUnitStructure.of(molecule);
        MoleculeGraph graph = resolved.graph();
        // Indexes atoms by grid position so each scaffold site can find its atom by coordinates.
        Map<Pos, Atom> atomsByPos = new HashMap<>();
        graph.getAtoms().forEach(atom -> atomsByPos.put(atom.pos(), atom));

        List<Site> sites = new ArrayList<>(scaffold.sites().size());
        Map<Pos, Integer> siteIdsByPos = new HashMap<>();
        for (ProvisionalDiffractionReport.Site site : scaffold.sites()) {
            // Species ordinals start at 1, so ordinal 1 reads index 0 of the slot list.
            int speciesSlot = ordinalSlots.get(site.speciesOrdinal() - 1);
            // The species slot doubles as the atomic number: if the predicate accepts slot 8, the
            // site reports 8; otherwise the number stays empty. Site rejects a value outside 1 to
            // 118.
            Optional<Integer> atomicNumber = permanentlyKnownElement.test(speciesSlot)
                    ? Optional.of(speciesSlot)
                    : Optional.empty();
            // Coordinates are narrowed to bytes to match Pos, so a value outside the byte range
            // wraps and looks up a different position.
            Pos pos = new Pos((byte) site.x(), (byte) site.y());
            Atom atom = atomsByPos.get(pos);
            // A site with no atom at its position keeps no bonds and zero for the mask, the
            // electron counts and the charge.
            Bonds bonds = atom == null ? Bonds.NONE : atom.bonds();
            int bondedDirectionMask = 0;
            int lonePairs = 0;
            int unpairedElectrons = 0;
            int displayCharge = 0;
            if (atom != null) {
                int bondOrder = graph.totalBondOrder(atom);
                // Bit i of the mask is set when the bond order toward Offset.VALUES[i] is
                // positive; for example, bonds only in directions 0 and 2 give 0b101 = 5.
                for (int direction = 0; direction < Offset.VALUES.length; direction++) {
                    if (graph.bondOrderInDirection(atom, Offset.VALUES[direction]) > 0) {
                        bondedDirectionMask |= 1 << direction;
                    }
                }
                // All three electron figures are computed from the same inputs: the atom's slot,
                // its total bond order and its formal charge.
                lonePairs = LewisElectronRules.lonePairs(atom.slotId(), bondOrder, atom.formalCharge());
                unpairedElectrons = LewisElectronRules.unpairedElectrons(atom.slotId(), bondOrder, atom.formalCharge());
                displayCharge = LewisElectronRules.impliedFormalCharge(atom.slotId(), bondOrder, atom.formalCharge());
            }
            sites.add(new Site(site.siteId(), site.speciesOrdinal(), site.x(), site.y(), atomicNumber,
                    bonds, bondedDirectionMask, lonePairs, unpairedElectrons, displayCharge));
            // Remembers which site id sits at each position, so fragment and annotation positions
            // can be translated to site ids below.
            siteIdsByPos.put(pos, site.siteId());
        }

        List<IonFragment> ionFragments = new ArrayList<>();
        for (ResolvedFormulaUnitStructure.Fragment fragment : resolved.fragments()) {
            // Only charged fragments of cation, anion or free-ion kind become ion fragments;
            // neutral fragments and other kinds are skipped.
            if (fragment.charge() == 0
                    || (fragment.kind() != ResolvedFormulaUnitStructure.FragmentKind.CATION
                    && fragment.kind() != ResolvedFormulaUnitStructure.FragmentKind.ANION
                    && fragment.kind() != ResolvedFormulaUnitStructure.FragmentKind.FREE_ION)) continue;
            // Positions are translated to site ids, unknown positions are dropped and the ids are
            // sorted ascending.
            List<Integer> ids = fragment.positions().stream()
                    .map(siteIdsByPos::get).filter(Objects::nonNull).sorted().toList();
            // If any position had no scaffold site, the list comes out shorter than the fragment,
            // and that mismatch is raised as an error instead of silently losing an atom.
            if (ids.size() != fragment.positions().size()) {
                throw new IllegalStateException("Formula-unit fragment drifted from its diffraction scaffold");
            }
            ionFragments.add(new IonFragment(fragment.id(), fragment.charge(), fragment.polyatomic(), ids));
        }

        List<Annotation> annotations = new ArrayList<>();
        // Site ids whose element is revealed; they decide below whether an annotation may show its
        // real names.
        Set<Integer> disclosedSiteIds = sites.stream().filter(site -> site.atomicNumber().isPresent())
                .map(Site::siteId).collect(Collectors.toUnmodifiableSet());
        for (StructureAnnotation.Match match : ModStructureAnnotations.matching(molecule)) {
            // Unlike fragments, annotation positions with no site are dropped silently, and a
            // match left with no site is left out altogether.
            List<Integer> highlighted = match.highlightedPositions().stream()
                    .map(siteIdsByPos::get).filter(Objects::nonNull).sorted().toList();
            if (highlighted.isEmpty()) continue;
            StructureAnnotation.Definition definition = match.definition();
            // Real names show when the definition does not depend on element identity, or when
            // every highlighted site is disclosed; for example, highlighted sites {3,4} with only
            // 3 disclosed fall back to the generic label for the kind, for both names.
            boolean nameDisclosed = !definition.requiresKnownElements()
                    || highlighted.stream().allMatch(disclosedSiteIds::contains);
            String immersiveName = nameDisclosed
                    ? definition.immersiveName()
                    : undisclosedAnnotationName(definition.kind());
            String realisticName = nameDisclosed
                    ? definition.realisticName()
                    : undisclosedAnnotationName(definition.kind());
            // The match count is narrowed to int, and Annotation rejects any result below 1.
            annotations.add(new Annotation(
                    definition.kind().shortLabel(), definition.kind().explanation(),
                    immersiveName, realisticName, (int) match.count(), highlighted));
        }
        // The final constructor call runs the cross-reference checks on everything assembled
        // above.
        return new NotebookMolecularStructure(moleculeUuid, sites, ionFragments, annotations);
    }

    /**
     * Returns a generic name per annotation kind. The switch expression has no default, so a new
     * Kind constant fails to compile until it is handled here.
     */
    private static String undisclosedAnnotationName(StructureAnnotation.Kind kind) {
        return switch (kind) {
            case FUNCTIONAL_MOTIF -> "Unidentified functional motif";
            case STRUCTURAL_FEATURE -> "Unidentified composition-specific feature";
        };
    }

    /** Builds a structure from the scaffold sites alone, without bonds, element identity, ions or annotations. */
    public static NotebookMolecularStructure provisional(ProvisionalDiffractionReport report) {
        // Every site gets an empty atomic number, no bonds and zero counts, and both other lists
        // are empty; the constructor still requires 1 to 256 scaffold sites.
        return new NotebookMolecularStructure(report.moleculeUuid(), report.sites().stream().map(site -> new Site(
                site.siteId(), site.speciesOrdinal(), site.x(), site.y(), Optional.empty(), Bonds.NONE, 0, 0, 0, 0))
                .toList(), List.of(), List.of());
    }

    /**
     * Collects the distinct atomic numbers of disclosed sites. Hidden sites add nothing, and two
     * sites of the same element yield one entry.
     */
    public Set<Integer> disclosedAtomicNumbers() {
        return sites.stream().flatMap(site -> site.atomicNumber().stream())
                .collect(Collectors.toUnmodifiableSet());
    }

    /** One scaffold site; its atomic number is present only when the element is known to the player. */
    public record Site(
            int siteId, int speciesOrdinal, int x, int y, Optional<Integer> atomicNumber, Bonds bonds,
            int bondedDirectionMask, int lonePairs, int unpairedElectrons, int displayCharge) {
        /**
         * The last five components travel together as one Tail value after the first five fields.
         * Decoding unpacks Tail back into the Site constructor, so its checks run again.
         */
        public static final class_9139<ByteBuf, Site> PACKET_CODEC = class_9139.method_58025(
                class_9135.field_48550, Site::siteId,
                class_9135.field_48550, Site::speciesOrdinal,
                class_9135.field_49675, Site::x,
                class_9135.field_49675, Site::y,
                class_9135.field_48550.method_56433(class_9135::method_56382), Site::atomicNumber,
                Tail.PACKET_CODEC, site -> new Tail(site.bonds, site.bondedDirectionMask,
                        site.lonePairs, site.unpairedElectrons, site.displayCharge),
                (siteId, ordinal, x, y, atomicNumber, tail) -> new Site(siteId, ordinal, x, y, atomicNumber,
                        tail.bonds, tail.bondedDirectionMask, tail.lonePairs,
                        tail.unpairedElectrons, tail.displayCharge));

        /**
         * Requires siteId at least 1, a species ordinal from 1 to 118, a non-null Optional whose
         * value, if present, is also 1 to 118, non-null bonds, a mask within range and
         * non-negative electron counts; displayCharge may take any sign.
         */
        public Site {
            if (siteId < 1 || speciesOrdinal < 1 || speciesOrdinal > 118) {
                throw new IllegalArgumentException("Invalid disclosed molecular site identity");
            }
            atomicNumber = Objects.requireNonNull(atomicNumber, "atomicNumber");
            atomicNumber.ifPresent(number -> {
                if (number < 1 || number > 118) {
                    throw new IllegalArgumentException("Invalid disclosed atomic number " + number);
                }
            });
            Objects.requireNonNull(bonds, "bonds");
            // Only the low bits, one per entry of Offset.VALUES, may be set; with n offsets, the
            // valid masks run from 0 to 2^n - 1.
            if (bondedDirectionMask < 0 || bondedDirectionMask >= (1 << Offset.VALUES.length)) {
                throw new IllegalArgumentException("Invalid bonded-direction mask");
            }
            if (lonePairs < 0 || unpairedElectrons < 0) {
                throw new IllegalArgumentException("Electron-group counts cannot be negative");
            }
        }

        /**
         * Groups the bond and electron fields so the Site codec can handle them as a single part.
         */
        private record Tail(
                Bonds bonds, int bondedDirectionMask, int lonePairs, int unpairedElectrons, int displayCharge) {
            private static final class_9139<ByteBuf, Tail> PACKET_CODEC = class_9139.method_56906(
                    Bonds.PACKET_CODEC, Tail::bonds,
                    class_9135.field_48550, Tail::bondedDirectionMask,
                    class_9135.field_48550, Tail::lonePairs,
                    class_9135.field_48550, Tail::unpairedElectrons,
                    class_9135.field_49675, Tail::displayCharge,
                    Tail::new);
        }
    }

    /** A group of disclosed sites carrying one net ion charge. */
    public record IonFragment(int fragmentId, int charge, boolean polyatomic, List<Integer> siteIds) {
        /**
         * Fields are written as id, charge, polyatomic flag and site id list, and decoding goes
         * through the validating constructor.
         */
        public static final class_9139<ByteBuf, IonFragment> PACKET_CODEC = class_9139.method_56905(
                class_9135.field_48550, IonFragment::fragmentId,
                class_9135.field_49675, IonFragment::charge,
                class_9135.field_48547, IonFragment::polyatomic,
                class_9135.field_48550.method_56433(class_9135.method_56363()), IonFragment::siteIds,
                IonFragment::new);

        /**
         * Requires a positive fragment id and a nonzero charge, then checks that the polyatomic
         * flag matches the distinct site count.
         */
        public IonFragment {
            if (fragmentId < 1 || charge == 0) {
                throw new IllegalArgumentException("An ion fragment needs a positive identity and nonzero charge");
            }
            // Removes duplicates while keeping first-seen order; for example, [5,5] collapses to
            // [5], so polyatomic must then be false.
            siteIds = List.copyOf(new LinkedHashSet<>(siteIds));
            // The comparison binds tighter than !=, so this checks polyatomic against whether more
            // than one distinct site remains.
            if (siteIds.isEmpty() || polyatomic != siteIds.size() > 1) {
                throw new IllegalArgumentException("Ion-fragment atomicity does not match its sites");
            }
        }
    }

    /**
     * One matched structure feature: a kind label and explanation, immersive and realistic names,
     * the match count and the highlighted site ids.
     */
    public record Annotation(
            String kind, String explanation, String immersiveName, String realisticName,
            int count, List<Integer> highlightedSiteIds) {
        /**
         * The four text fields travel together as one Names value, ahead of the count and the site
         * list.
         */
        public static final class_9139<ByteBuf, Annotation> PACKET_CODEC = class_9139.method_56436(
                Names.PACKET_CODEC,
                annotation -> new Names(annotation.kind, annotation.explanation,
                        annotation.immersiveName, annotation.realisticName),
                class_9135.field_48550, Annotation::count,
                class_9135.field_48550.method_56433(class_9135.method_56363()),
                Annotation::highlightedSiteIds,
                (names, count, sites) -> new Annotation(names.kind, names.explanation,
                        names.immersiveName, names.realisticName, count, sites));

        /**
         * All four texts must be non-blank and the count at least 1. Highlighted ids are
         * deduplicated in first-seen order and must leave at least one.
         */
        public Annotation {
            kind = requireText(kind, "annotation kind");
            explanation = requireText(explanation, "annotation explanation");
            immersiveName = requireText(immersiveName, "immersive annotation name");
            realisticName = requireText(realisticName, "realistic annotation name");
            if (count < 1) {
                throw new IllegalArgumentException("Annotation count must be positive");
            }
            highlightedSiteIds = List.copyOf(new LinkedHashSet<>(highlightedSiteIds));
            if (highlightedSiteIds.isEmpty()) {
                throw new IllegalArgumentException("Annotation must highlight a site");
            }
        }

        /**
         * Rejects null and whitespace-only text and returns the input unchanged otherwise.
         */
        private static String requireText(String text, String label) {
            if (text == null || text.isBlank()) {
                throw new IllegalArgumentException(label + " cannot be blank");
            }
            return text;
        }

        /**
         * Bundles the four text fields so the Annotation codec can handle them as one part.
         */
        private record Names(String kind, String explanation, String immersiveName, String realisticName) {
            private static final class_9139<ByteBuf, Names> PACKET_CODEC = class_9139.method_56905(
                    class_9135.field_48554, Names::kind,
                    class_9135.field_48554, Names::explanation,
                    class_9135.field_48554, Names::immersiveName,
                    class_9135.field_48554, Names::realisticName,
                    Names::new);
        }
    }
}

/*
 * Turns a molecule's species layout into a report of numbered atom sites, a reduced species ratio,
 * a symmetry class, pairwise distance and angle clues and crystal properties, and checks every
 * report against those same rules. `from` collects lattice positions for each species kind, sorts
 * them, gives them site IDs and species ordinals, derives neighbours and clues from lattice
 * distances, and then builds the record twice: first to validate it and pick up inferred crystal
 * properties, then with the molecule's own crystal properties. The canonical constructor runs all
 * consistency checks, so decoding through the codecs is held to the same rules. The formula
 * helpers render the ratio or the raw site counts, using Roman numerals for species whose symbol
 * is not disclosed.
 */
package com.selvora.immersivescience.common.chemistry.analysis;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.species.ChemicalSpecies;
import com.selvora.immersivescience.common.chemistry.species.CovalentSpecies;
import com.selvora.immersivescience.common.chemistry.species.ElementalSpecies;
import com.selvora.immersivescience.common.chemistry.species.Ion;
import com.selvora.immersivescience.common.chemistry.species.IonSpecies;
import com.selvora.immersivescience.common.chemistry.species.IonicSpecies;
import com.selvora.immersivescience.common.chemistry.species.LegacyExoticSpecies;
import com.selvora.immersivescience.common.chemistry.species.MonatomicIon;
import com.selvora.immersivescience.common.chemistry.species.PolyatomicIon;
import com.selvora.immersivescience.common.molecule.Molecule;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.IntFunction;
import java.util.stream.Collectors;

import net.minecraft.class_3542;
import net.minecraft.class_4844;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Masked diffraction clues (sites, relative ratio, symmetry and geometry) derived from a molecule. */
public record ProvisionalDiffractionReport(UUID moleculeUuid, List<Site> sites,
        List<Integer> relativeAtomicRatio, SymmetryHint symmetry,
        List<DistanceClue> distances, List<AngleClue> angles,
        Optional<CrystalProperties> crystalProperties) {

    /**
     * Upper bound on sites, enforced by the constructor and `from` and used as the codec range for
     * every site reference.
     */
    public static final int MAX_SITES = 256;
    /**
     * Distance and angle lists longer than this are cut to their first entries, not rejected.
     */
    private static final int MAX_GEOMETRY_CLUES = 512;

    /**
     * Distance and angle clues default to empty lists when absent, and crystal properties may be
     * omitted. Decoding ends in the canonical constructor, so all its validation applies and
     * missing crystal properties are inferred.
     */
    public static final Codec<ProvisionalDiffractionReport> CODEC = RecordCodecBuilder.create(i -> i.group(
            class_4844.field_25122.fieldOf("molecule_uuid").forGetter(ProvisionalDiffractionReport::moleculeUuid),
            Site.CODEC.listOf().fieldOf("masked_sites").forGetter(ProvisionalDiffractionReport::sites),
            Codec.INT.listOf().fieldOf("relative_atomic_ratio").forGetter(ProvisionalDiffractionReport::relativeAtomicRatio),
            SymmetryHint.CODEC.fieldOf("symmetry_hint").forGetter(ProvisionalDiffractionReport::symmetry),
            DistanceClue.CODEC.listOf().optionalFieldOf("distance_clues", List.of()).forGetter(ProvisionalDiffractionReport::distances),
            AngleClue.CODEC.listOf().optionalFieldOf("angle_clues", List.of()).forGetter(ProvisionalDiffractionReport::angles),
            CrystalProperties.CODEC.optionalFieldOf("crystal_properties").forGetter(ProvisionalDiffractionReport::crystalProperties))
            .apply(i, ProvisionalDiffractionReport::new));

    /**
     * Built from `CODEC`, so packet decoding applies the same validation as the other codec.
     */
    public static final class_9139<ByteBuf, ProvisionalDiffractionReport> PACKET_CODEC =
            class_9135.method_56368(CODEC);

    /**
     * Checks run in order: sizes, unique IDs, neighbour existence, reciprocity, ordinal coverage,
     * ratio match, clue references. Later checks rely on earlier ones.
     */
    public ProvisionalDiffractionReport {
        Objects.requireNonNull(moleculeUuid, "moleculeUuid");
        // `List.copyOf` makes the lists immutable and throws on a null list or null elements.
        sites = List.copyOf(sites);
        relativeAtomicRatio = List.copyOf(relativeAtomicRatio);
        Objects.requireNonNull(symmetry, "symmetry");
        distances = List.copyOf(distances.stream().limit(MAX_GEOMETRY_CLUES).toList());
        angles = List.copyOf(angles.stream().limit(MAX_GEOMETRY_CLUES).toList());
        // A null crystal-properties argument is treated like an empty one, and the last step of
        // this constructor fills it in.
        crystalProperties = crystalProperties == null ? Optional.empty() : crystalProperties;
        if (sites.isEmpty() || sites.size() > MAX_SITES) {
            throw new IllegalArgumentException("A provisional diffraction report requires 1-" + MAX_SITES + " sites");
        }
        if (relativeAtomicRatio.isEmpty() || relativeAtomicRatio.stream().anyMatch(count -> count <= 0)) {
            throw new IllegalArgumentException("Relative atomic ratios must be positive");
        }
        // Collects the species ordinals used alongside the site IDs, for the ordinal-coverage
        // checks further down.
        Set<Integer> siteIDs = new HashSet<>();
        Set<Integer> speciesOrdinals = new HashSet<>();
        for (Site site : sites) {
            if (!siteIDs.add(site.siteId())) {
                throw new IllegalArgumentException("Duplicate masked site ID " + site.siteId());
            }
            speciesOrdinals.add(site.speciesOrdinal());
        }
        // This existence check must come before the reciprocity loop, which looks up each
        // neighbour without a null check.
        for (Site site : sites) {
            if (site.neighborSiteIds().stream().anyMatch(neighbor -> !siteIDs.contains(neighbor))) {
                throw new IllegalArgumentException("Masked site references an unknown neighbor");
            }
        }
        Map<Integer, Site> sitesById = new HashMap<>();
        sites.forEach(site -> sitesById.put(site.siteId(), site));
        for (Site site : sites) {
            // If site 1 lists 2 as a neighbour, site 2 must list 1 as well.
            if (site.neighborSiteIds().stream().anyMatch(neighbor ->
                    !sitesById.get(neighbor).neighborSiteIds().contains(site.siteId()))) {
                throw new IllegalArgumentException("Masked site neighbors must be reciprocal");
            }
        }
        // Together with the size check below, this requires the ordinals to be exactly 1..n for a
        // ratio of length n. For example, a ratio [2, 1] needs ordinals {1, 2} and nothing else.
        for (int ordinal = 1; ordinal <= relativeAtomicRatio.size(); ordinal++) {
            if (!speciesOrdinals.contains(ordinal)) {
                throw new IllegalArgumentException("Missing species ordinal " + ordinal);
            }
        }
        if (speciesOrdinals.size() != relativeAtomicRatio.size()) {
            throw new IllegalArgumentException("Species ordinal count does not match relative ratio");
        }
        // Counts the sites per ordinal and divides by their gcd. For example, ordinals 1,1,2,2,2,2
        // give counts [2, 4], gcd 2, and a ratio [1, 2] that the argument must equal.
        List<Integer> measuredCounts = new ArrayList<>();
        for (int ordinal = 1; ordinal <= relativeAtomicRatio.size(); ordinal++) {
            int target = ordinal;
            measuredCounts.add((int) sites.stream().filter(site -> site.speciesOrdinal() == target).count());
        }
        // The reduction starts from 0 because gcd(0, n) = n. `Math.max` only guards a zero
        // divisor.
        int normalizationFactor = measuredCounts.stream().reduce(0, ProvisionalDiffractionReport::gcd);
        List<Integer> measuredRatio = measuredCounts.stream()
                .map(count -> count / Math.max(1, normalizationFactor))
                .toList();
        if (!measuredRatio.equals(relativeAtomicRatio)) {
            throw new IllegalArgumentException("Relative atomic ratio does not match masked site multiplicities");
        }
        if (distances.stream().anyMatch(clue -> !siteIDs.contains(clue.firstSiteId()) || !siteIDs.contains(clue.secondSiteId()))) {
            throw new IllegalArgumentException("Distance clue references an unknown site");
        }
        if (angles.stream().anyMatch(clue -> !siteIDs.contains(clue.centerSiteId())
                || !siteIDs.contains(clue.firstSiteId()) || !siteIDs.contains(clue.secondSiteId()))) {
            throw new IllegalArgumentException("Angle clue references an unknown site");
        }
        // After this step every constructed report holds a present `crystalProperties`.
        if (crystalProperties.isEmpty()) {
            crystalProperties = Optional.of(CrystalProperties.inferMasked(sites, symmetry));
        }
    }

    /**
     * Leaves crystal properties empty, so the canonical constructor infers them from sites and
     * symmetry.
     */
    public ProvisionalDiffractionReport(UUID moleculeUuid, List<Site> sites, List<Integer> relativeAtomicRatio,
                                        SymmetryHint symmetry, List<DistanceClue> distances, List<AngleClue> angles) {
        this(moleculeUuid, sites, relativeAtomicRatio, symmetry, distances, angles, Optional.empty());
    }

    /** Builds a report from the molecule's site layout (x/y/species ordinal) plus its crystal properties. */
    public static ProvisionalDiffractionReport from(UUID moleculeUuid, Molecule molecule) {
        Objects.requireNonNull(moleculeUuid, "moleculeUuid");
        Objects.requireNonNull(molecule, "molecule");
        List<SourceSite> source = sourceSites(molecule.getSpecies());
        if (source.isEmpty() || source.size() > MAX_SITES) {
            throw new IllegalArgumentException("Unsupported diffraction site count: " + source.size());
        }
        // Sorting by x, then y, then slot makes the site IDs and ordinals depend only on the
        // layout, not on the source order. `speciesSlotsInOrdinalOrder` repeats the same order.
        source = source.stream().sorted(Comparator.comparingInt(SourceSite::x)
                .thenComparingInt(SourceSite::y)
                .thenComparingInt(SourceSite::slotId))
                .toList();
        Map<Integer, Integer> speciesOrdinals = new LinkedHashMap<>();
        List<MutableSite> mutableSites = new ArrayList<>(source.size());
        for (int index = 0; index < source.size(); index++) {
            SourceSite site = source.get(index);
            // The mapping function reads the size before inserting, so the first slot seen gets
            // ordinal 1. Sorted slots 7, 3, 7 give ordinals 1, 2, 1.
            int ordinal = speciesOrdinals.computeIfAbsent(site.slotId(), ignored -> speciesOrdinals.size() + 1);
            mutableSites.add(new MutableSite(index + 1, ordinal, site.x(), site.y()));
        }

        // Distances are stored as permille of the shortest pair distance. With nearest 1.0, a pair
        // at sqrt(3) becomes 1732: it is kept as a clue (≤1750) but is not a neighbour (>1150). A
        // pair at 2.0 becomes 2000 and is dropped.
        double nearest = nearestDistance(mutableSites);
        List<DistanceClue> distances = new ArrayList<>();
        for (int first = 0; first < mutableSites.size(); first++) {
            for (int second = first + 1; second < mutableSites.size(); second++) {
                MutableSite a = mutableSites.get(first);
                MutableSite b = mutableSites.get(second);
                double distance = distance(a.x, a.y, b.x, b.y);
                int relative = (int) Math.round(distance * 1000.0 / nearest);
                if (relative <= 1750) {
                    distances.add(new DistanceClue(a.siteId, b.siteId, relative));
                }
                // Pairs within 15% of the nearest distance are linked both ways, which meets the
                // constructor's reciprocity rule.
                if (relative <= 1150) {
                    a.neighbors.add(b.siteId);
                    b.neighbors.add(a.siteId);
                }
            }
        }
        // Clues are ordered by first site ID, then second site ID.
        distances.sort(Comparator.comparingInt(DistanceClue::firstSiteId).thenComparingInt(DistanceClue::secondSiteId));
        List<Site> sites = mutableSites.stream()
                .map(site -> new Site(site.siteId, site.speciesOrdinal, site.x, site.y, List.copyOf(site.neighbors)))
                .toList();
        List<AngleClue> angles = angleClues(sites);

        // Recomputes the ratio exactly as the constructor does, so the validation at construction
        // succeeds.
        List<Integer> counts = new ArrayList<>();
        for (int ordinal = 1; ordinal <= speciesOrdinals.size(); ordinal++) {
            int target = ordinal;
            counts.add((int) sites.stream().filter(site -> site.speciesOrdinal() == target).count());
        }
        int divisor = counts.stream().reduce(0, ProvisionalDiffractionReport::gcd);
        List<Integer> ratio = counts.stream().map(count -> count / Math.max(1, divisor)).toList();
        // The first report validates the data and supplies the symmetry class. The molecule then
        // computes crystal properties from it, and the result replaces the inferred value in the
        // returned copy.
        ProvisionalDiffractionReport masked = new ProvisionalDiffractionReport(
                moleculeUuid, sites, ratio, classifySymmetry(sites), distances, angles);
        return new ProvisionalDiffractionReport(masked.moleculeUuid(), masked.sites(),
                masked.relativeAtomicRatio(), masked.symmetry(), masked.distances(), masked.angles(),
                Optional.of(molecule.getCrystalProperties(masked)));
    }

    public int distinctSpeciesCount() { return relativeAtomicRatio.size(); }
    public int totalAtomicSites() { return sites.size(); }
    /**
     * Joins the reduced ratio with colons, for example "2:1".
     */
    public String relativeRatioLabel() {
        return relativeAtomicRatio.stream().map(String::valueOf).collect(Collectors.joining(":"));
    }
    /**
     * Renders every species as its Roman numeral. A ratio [2, 1] gives "I₂II".
     */
    public String provisionalFormula() {
        return disclosedFormula(ignored -> null);
    }

    public String disclosedFormula(IntFunction<String> disclosedSymbol) {
        return buildDisclosedFormula(disclosedSymbol, relativeAtomicRatio);
    }

    /**
     * Uses the raw site counts instead of the reduced ratio. Counts [4, 2] give "I₄II₂", while the
     * ratio form is "I₂II".
     */
    public String disclosedMolecularFormula(IntFunction<String> disclosedSymbol) {
        List<Integer> counts = new ArrayList<>(distinctSpeciesCount());
        for (int ordinal = 1; ordinal <= distinctSpeciesCount(); ordinal++) {
            int target = ordinal;
            counts.add((int) sites.stream().filter(site -> site.speciesOrdinal() == target).count());
        }
        return buildDisclosedFormula(disclosedSymbol, counts);
    }

    /**
     * A null or blank disclosed symbol falls back to the ordinal's Roman numeral, and a count of 1
     * gets no subscript.
     */
    private String buildDisclosedFormula(IntFunction<String> disclosedSymbol, List<Integer> counts) {
        StringBuilder result = new StringBuilder();
        for (int index = 0; index < counts.size(); index++) {
            int ordinal = index + 1;
            String symbol = disclosedSymbol == null ? null : disclosedSymbol.apply(ordinal);
            result.append(symbol == null || symbol.isBlank() ? toRoman(ordinal) : symbol);
            int count = counts.get(index);
            if (count != 1) result.append(toSubscript(count));
        }
        return result.toString();
    }

    /** Ascending ordinal order: ordinal N explicitly names the Nth returned slot. */
    public static List<Integer> speciesSlotsInOrdinalOrder(Molecule molecule) {
        List<SourceSite> source = sourceSites(Objects.requireNonNull(molecule, "molecule").getSpecies()).stream()
                .sorted(Comparator.comparingInt(SourceSite::x)
                        .thenComparingInt(SourceSite::y)
                        .thenComparingInt(SourceSite::slotId))
                .toList();
        LinkedHashSet<Integer> slots = new LinkedHashSet<>();
        source.forEach(site -> slots.add(site.slotId()));
        return List.copyOf(slots);
    }

    public static String speciesLabel(int ordinal) { return "Species " + toRoman(ordinal); }

    /**
     * Greedy subtraction over the descending value table. For example, 1994 becomes M + CM + XC +
     * IV = "MCMXCIV". Values outside 1..3999 throw.
     */
    static String toRoman(int value) {
        if (value <= 0 || value > 3999) throw new IllegalArgumentException("Roman numeral out of range: " + value);
        int[] values = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
        String[] numerals = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
        StringBuilder result = new StringBuilder();
        int remaining = value;
        for (int index = 0; index < values.length; index++) {
            while (remaining >= values[index]) {
                result.append(numerals[index]);
                remaining -= values[index];
            }
        }
        return result.toString();
    }

    /**
     * Maps each decimal digit to its Unicode subscript counterpart (U+2080..U+2089), so 12 becomes
     * "₁₂".
     */
    private static String toSubscript(int value) {
        String digits = Integer.toString(value);
        StringBuilder result = new StringBuilder(digits.length());
        String subscripts = "\u2080\u2081\u2082\u2083\u2084\u2085\u2086\u2087\u2088\u2089";
        for (int index = 0; index < digits.length(); index++) {
            result.append(subscripts.charAt(digits.charAt(index) - '0'));
        }
        return result.toString();
    }

    /**
     * Covalent and exotic species use their graph coordinates directly. Ion and ionic species are
     * laid out as separate fragments by `packFragments`.
     */
    private static List<SourceSite> sourceSites(ChemicalSpecies species) {
        return switch (species) {
            case CovalentSpecies covalent -> graphSites(covalent.graph());
            case LegacyExoticSpecies exotic -> graphSites(exotic.graph());
            case ElementalSpecies elemental -> elementalSites(elemental.slotId(), elemental.molecularity());
            case IonSpecies ion -> packFragments(List.of(ionSites(ion.ion())));
            case IonicSpecies ionic -> {
                List<List<SourceSite>> fragments = new ArrayList<>();
                addIonFragments(fragments, ionic.cations());
                addIonFragments(fragments, ionic.anions());
                yield packFragments(fragments);
            }
        };
    }

    /**
     * Each ion is repeated `stoichiometry` times as its own fragment, and cations come before
     * anions in the packed layout.
     */
    private static void addIonFragments(List<List<SourceSite>> fragments, List<IonicSpecies.IonEntry> entries) {
        for (IonicSpecies.IonEntry entry : entries) {
            for (int count = 0; count < entry.stoichiometry(); count++) {
                fragments.add(ionSites(entry.ion()));
            }
        }
    }

    private static List<SourceSite> ionSites(Ion ion) {
        return switch (ion) {
            // A monatomic ion is one site at the origin; packing later moves it into place.
            case MonatomicIon monatomic -> List.of(new SourceSite(monatomic.slotId(), 0, 0));
            case PolyatomicIon polyatomic -> graphSites(polyatomic.graph());
        };
    }

    private static List<SourceSite> graphSites(MoleculeGraph graph) {
        // Atoms are sorted by their natural ordering before their slot and coordinates are copied.
        return graph.getAtoms().stream().sorted().map(atom -> new SourceSite(atom.slotId(), atom.x(), atom.y())).toList();
    }

    /**
     * Atoms take lattice positions from a fixed eight-entry table, so a molecularity above 8
     * throws `ArrayIndexOutOfBoundsException`.
     */
    private static List<SourceSite> elementalSites(int slotId, int molecularity) {
        int[][] positions = {{0, 0}, {1, 0}, {0, 1}, {-1, 1}, {-1, 0}, {0, -1}, {1, -1}, {1, 1}};
        List<SourceSite> result = new ArrayList<>(molecularity);
        for (int index = 0; index < molecularity; index++) {
            result.add(new SourceSite(slotId, positions[index][0], positions[index][1]));
        }
        return result;
    }

    /**
     * Shifts each fragment so its minimum corner sits at the cursor, leaves one empty column
     * between fragments, and starts a new row once a fragment would go past x = 9. Five width-1
     * fragments land at x = 0, 2, 4, 6, 8. The sixth starts at cursorX 10, wraps, and lands at x =
     * 0, y = 2.
     */
    private static List<SourceSite> packFragments(List<List<SourceSite>> fragments) {
        List<SourceSite> result = new ArrayList<>();
        int cursorX = 0;
        int cursorY = 0;
        int rowHeight = 1;
        for (List<SourceSite> fragment : fragments) {
            // Empty fragments are skipped and do not move the cursor.
            if (fragment.isEmpty()) continue;
            int minX = fragment.stream().mapToInt(SourceSite::x).min().orElse(0);
            int maxX = fragment.stream().mapToInt(SourceSite::x).max().orElse(0);
            int minY = fragment.stream().mapToInt(SourceSite::y).min().orElse(0);
            int maxY = fragment.stream().mapToInt(SourceSite::y).max().orElse(0);
            int width = maxX - minX + 1;
            int height = maxY - minY + 1;
            if (cursorX > 0 && cursorX + width > 9) {
                cursorX = 0; cursorY += rowHeight + 1; rowHeight = 1;
            }
            for (SourceSite site : fragment) {
                result.add(new SourceSite(site.slotId(), cursorX + site.x() - minX, cursorY + site.y() - minY));
            }
            cursorX += width + 1;
            rowHeight = Math.max(rowHeight, height);
        }
        return result;
    }

    /**
     * Returns 1.0 when there are fewer than two sites or when two sites coincide, so dividing by
     * the result in `from` never divides by zero.
     */
    private static double nearestDistance(List<MutableSite> sites) {
        if (sites.size() < 2) return 1.0;
        double nearest = Double.POSITIVE_INFINITY;
        for (int first = 0; first < sites.size(); first++) {
            for (int second = first + 1; second < sites.size(); second++) {
                MutableSite a = sites.get(first);
                MutableSite b = sites.get(second);
                nearest = Math.min(nearest, distance(a.x, a.y, b.x, b.y));
            }
        }
        return Double.isFinite(nearest) && nearest > 0.0 ? nearest : 1.0;
    }

    /**
     * Treats (x, y) as axial coordinates on a triangular lattice, with projected position (x +
     * y/2, y·√3/2). The offsets (1,0), (0,1) and (-1,1) are all at distance 1. (1,1) is at √3.
     */
    private static double distance(int firstX, int firstY, int secondX, int secondY) {
        double dx = (firstX + firstY * 0.5) - (secondX + secondY * 0.5);
        double dy = (firstY - secondY) * Math.sqrt(3.0) * 0.5;
        return Math.hypot(dx, dy);
    }

    /**
     * For each centre, every unordered pair of its neighbours gives one angle, using the same
     * projection as `distance`. The difference is folded into 0..180. Neighbours at (1,0) and
     * (0,1) around the origin project to 0° and 60°, giving 60.
     */
    private static List<AngleClue> angleClues(List<Site> sites) {
        Map<Integer, Site> byId = new HashMap<>();
        sites.forEach(site -> byId.put(site.siteId(), site));
        List<AngleClue> result = new ArrayList<>();
        for (Site center : sites) {
            for (int first = 0; first < center.neighborSiteIds().size(); first++) {
                for (int second = first + 1; second < center.neighborSiteIds().size(); second++) {
                    Site a = byId.get(center.neighborSiteIds().get(first));
                    Site b = byId.get(center.neighborSiteIds().get(second));
                    if (a == null || b == null) continue;
                    double firstAngle = Math.atan2((a.y() - center.y()) * Math.sqrt(3.0) * 0.5,
                            (a.x() + a.y() * 0.5) - (center.x() + center.y() * 0.5));
                    double secondAngle = Math.atan2((b.y() - center.y()) * Math.sqrt(3.0) * 0.5,
                            (b.x() + b.y() * 0.5) - (center.x() + center.y() * 0.5));
                    double delta = Math.abs(Math.toDegrees(firstAngle - secondAngle));
                    if (delta > 180.0) delta = 360.0 - delta;
                    result.add(new AngleClue(center.siteId(), a.siteId(), b.siteId(), (int) Math.round(delta)));
                    // Stops early at the clue limit, so later centres get no angles.
                    if (result.size() >= MAX_GEOMETRY_CLUES) return List.copyOf(result);
                }
            }
        }
        return List.copyOf(result);
    }

    /**
     * Doubles the projected coordinates to (2x + y, 2y) so half-steps stay integers. It then tests
     * a left-right mirror, a top-bottom mirror and a point inversion through the bounding-box
     * centre, and a point counts only if a site of the same species sits at its image.
     * Same-species sites at (0,0) and (1,0) project to (0,0) and (2,0). All three tests pass,
     * giving MIRROR_AND_TWO_FOLD.
     */
    private static SymmetryHint classifySymmetry(List<Site> sites) {
        Set<PointKey> points = new HashSet<>();
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (Site site : sites) {
            int projectedX = site.x() * 2 + site.y();
            int projectedY = site.y() * 2;
            minX = Math.min(minX, projectedX); maxX = Math.max(maxX, projectedX);
            minY = Math.min(minY, projectedY); maxY = Math.max(maxY, projectedY);
            // Sites at the same position with the same ordinal collapse into one set entry.
            points.add(new PointKey(projectedX, projectedY, site.speciesOrdinal()));
        }
        boolean mirrorX = true, mirrorY = true, inversion = true;
        for (PointKey point : points) {
            mirrorX &= points.contains(new PointKey(minX + maxX - point.x, point.y, point.speciesOrdinal));
            mirrorY &= points.contains(new PointKey(point.x, minY + maxY - point.y, point.speciesOrdinal));
            inversion &= points.contains(new PointKey(minX + maxX - point.x, minY + maxY - point.y, point.speciesOrdinal));
        }
        if ((mirrorX || mirrorY) && inversion) return SymmetryHint.MIRROR_AND_TWO_FOLD;
        if (mirrorX || mirrorY) return SymmetryHint.MIRROR_LIKE;
        if (inversion) return SymmetryHint.TWO_FOLD;
        return SymmetryHint.LOW;
    }

    /**
     * Euclid's algorithm on absolute values. gcd(0, n) = n, which makes 0 a neutral starting value
     * for the ratio reductions.
     */
    private static int gcd(int first, int second) {
        int a = Math.abs(first);
        int b = Math.abs(second);
        while (b != 0) { int next = a % b; a = b; b = next; }
        return a;
    }

    /**
     * One atom position before IDs are assigned: its species slot plus integer lattice
     * coordinates.
     */
    private record SourceSite(int slotId, int x, int y) {}

    /**
     * Working site used while neighbours are discovered. The ordered set keeps first-found order
     * and ignores repeated links.
     */
    private static final class MutableSite {
        private final int siteId;
        private final int speciesOrdinal;
        private final int x;
        private final int y;
        private final Set<Integer> neighbors = new LinkedHashSet<>();

        private MutableSite(int siteId, int speciesOrdinal, int x, int y) {
            this.siteId = siteId;
            this.speciesOrdinal = speciesOrdinal;
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Key for the symmetry test: doubled projected coordinates plus species, so mirror images must
     * match both position and species.
     */
    private record PointKey(int x, int y, int speciesOrdinal) {}

    /**
     * The codec limits site IDs to 1..MAX_SITES, ordinals to 1..118 and coordinates to -512..512.
     * Neighbours default to an empty list.
     */
    public record Site(int siteId, int speciesOrdinal, int x, int y, List<Integer> neighborSiteIds) {
        public static final Codec<Site> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(1, MAX_SITES).fieldOf("site_id").forGetter(Site::siteId),
                Codec.intRange(1, 118).fieldOf("species_ordinal").forGetter(Site::speciesOrdinal),
                Codec.intRange(-512, 512).fieldOf("x").forGetter(Site::x),
                Codec.intRange(-512, 512).fieldOf("y").forGetter(Site::y),
                Codec.INT.listOf().optionalFieldOf("neighbors", List.of()).forGetter(Site::neighborSiteIds))
                .apply(i, Site::new));
        /**
         * Repeated neighbour IDs are dropped, keeping their first-seen order, and a site may not
         * list itself.
         */
        public Site { neighborSiteIds = List.copyOf(new LinkedHashSet<>(neighborSiteIds));
            if (neighborSiteIds.contains(siteId)) throw new IllegalArgumentException("A site cannot neighbor itself"); }
        public int coordinationNumber() { return neighborSiteIds.size(); }
        /**
         * A site with zero or one neighbour counts as terminal.
         */
        public boolean terminal() { return coordinationNumber() <= 1; }
    }

    /**
     * The distance is in permille of the report's nearest pair distance. The strict ID order means
     * each pair can be stored only one way round.
     */
    public record DistanceClue(int firstSiteId, int secondSiteId, int relativeDistancePermille) {
        public static final Codec<DistanceClue> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(1, MAX_SITES).fieldOf("first_site").forGetter(DistanceClue::firstSiteId),
                Codec.intRange(1, MAX_SITES).fieldOf("second_site").forGetter(DistanceClue::secondSiteId),
                Codec.intRange(1, 10_000).fieldOf("relative_distance_permille").forGetter(DistanceClue::relativeDistancePermille))
                .apply(i, DistanceClue::new));
        public DistanceClue { if (firstSiteId >= secondSiteId) throw new IllegalArgumentException("Distance site IDs must be ordered"); }
    }

    /**
     * The angle is measured at the centre site between the two other sites, in whole degrees from
     * 0 to 180.
     */
    public record AngleClue(int centerSiteId, int firstSiteId, int secondSiteId, int approximateDegrees) {
        public static final Codec<AngleClue> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(1, MAX_SITES).fieldOf("center_site").forGetter(AngleClue::centerSiteId),
                Codec.intRange(1, MAX_SITES).fieldOf("first_site").forGetter(AngleClue::firstSiteId),
                Codec.intRange(1, MAX_SITES).fieldOf("second_site").forGetter(AngleClue::secondSiteId),
                Codec.intRange(0, 180).fieldOf("approximate_degrees").forGetter(AngleClue::approximateDegrees))
                .apply(i, AngleClue::new));
    }

    /**
     * The enum codec is built from `values()`. The overridden method returns each constant's `id`,
     * while `displayName` holds a readable label.
     */
    public enum SymmetryHint implements class_3542 {
        MIRROR_AND_TWO_FOLD("mirror_and_two_fold", "mirror + 2-fold"),
        MIRROR_LIKE("mirror_like", "mirror-like"),
        TWO_FOLD("two_fold", "approx. 2-fold"),
        LOW("low", "low apparent symmetry");
        public static final Codec<SymmetryHint> CODEC = class_3542.method_28140(SymmetryHint::values);
        private final String id;
        private final String displayName;
        SymmetryHint(String id, String displayName) { this.id = id; this.displayName = displayName; }
        @Override public String method_15434() { return id; }
        public String displayName() { return displayName; }
    }
}

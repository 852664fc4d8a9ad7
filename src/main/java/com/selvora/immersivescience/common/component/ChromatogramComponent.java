/*
 * Produces a paper-chromatography result for a solution. The analyze overloads all end in the
 * sample-based one. retentionsFor gives each solution content a strip position from its polarity
 * plus a per-UUID offset. The sample pairs molecule contents with those positions, and each pair
 * becomes a Band with a volume share and names chosen by player knowledge. The bands are then
 * fingerprinted. The record caps the band list and normalises quality; the codecs save and sync
 * it, and the tooltip and notebook text render it more coarsely for screening quality.
 */
package com.selvora.immersivescience.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.cca.MoleculeKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryDisplayMode;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.chemistry.properties.PolarityBand;
import com.selvora.immersivescience.common.chemistry.separation.PaperChromatography;
import com.selvora.immersivescience.common.molecule.Molecule;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_3532;
import net.minecraft.class_4844;
import net.minecraft.class_5250;
import net.minecraft.class_5699;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.minecraft.class_9299;

public record ChromatogramComponent(List<Band> bands, String fingerprint,
        PaperChromatography.Quality quality) implements class_9299 {
    /**
     * Upper bound on stored bands, enforced both in analyze and in the compact constructor.
     */
    public static final int MAX_BANDS = 8;

    /**
     * A saved entry without mobile_phase_quality decodes as high resolution.
     */
    public static final Codec<ChromatogramComponent> CODEC =
            RecordCodecBuilder.create(i -> i.group(
                    class_5699.method_36973(Band.CODEC.listOf()).fieldOf("bands").forGetter(ChromatogramComponent::bands),
                    Codec.STRING.fieldOf("fingerprint").forGetter(ChromatogramComponent::fingerprint),
                    PaperChromatography.Quality.CODEC.optionalFieldOf("mobile_phase_quality",
                            PaperChromatography.Quality.HIGH_RESOLUTION)
                            .forGetter(ChromatogramComponent::quality))
                    .apply(i, ChromatogramComponent::new));
    /**
     * Field order here must match the canonical constructor: bands, fingerprint, quality.
     */
    public static final class_9139<ByteBuf, ChromatogramComponent> PACKET_CODEC =
            class_9139.method_56436(
                    Band.PACKET_CODEC.method_56433(class_9135.method_56363()),
                    ChromatogramComponent::bands, class_9135.field_48554,
                    ChromatogramComponent::fingerprint,
                    PaperChromatography.Quality.PACKET_CODEC, ChromatogramComponent::quality,
                    ChromatogramComponent::new);

    /**
     * Drops bands past the eighth and stores null or UNSUITABLE quality as SCREENING. A built
     * chromatogram therefore never holds either of those values. For example, 10 bands with
     * UNSUITABLE quality become the first 8 bands at SCREENING.
     */
    public ChromatogramComponent {
        bands = List.copyOf(bands.stream().limit(MAX_BANDS).toList());
        quality = quality == null || quality == PaperChromatography.Quality.UNSUITABLE
                ? PaperChromatography.Quality.SCREENING : quality;
    }

    /**
     * Defaults the quality to high resolution.
     */
    public ChromatogramComponent(List<Band> bands, String fingerprint) {
        this(bands, fingerprint, PaperChromatography.Quality.HIGH_RESOLUTION);
    }

    /**
     * Uses high-resolution quality.
     */
    public static Optional<ChromatogramComponent> analyze(SolutionComponent solution,
            MoleculeStorageComponent storage, MoleculeKnowledgeComponent knowledge) {
        return analyze(solution, storage, knowledge,
                PaperChromatography.Quality.HIGH_RESOLUTION);
    }

    public static Optional<ChromatogramComponent> analyze(SolutionComponent solution,
            MoleculeStorageComponent storage, MoleculeKnowledgeComponent knowledge,
            PaperChromatography.Quality quality) {
        // Retentions are computed per solution content in content order, so the sample's
        // retentionAt(index) lines up with each content.
        ChromatographySampleComponent spotted = new ChromatographySampleComponent(
                solution, retentionsFor(solution, storage));
        return analyze(spotted, storage, knowledge, quality);
    }

    /** Builds the chromatogram from the spotted sample's retention positions. */
    public static Optional<ChromatogramComponent> analyze(
            ChromatographySampleComponent spotted, MoleculeStorageComponent storage,
            MoleculeKnowledgeComponent knowledge, PaperChromatography.Quality quality) {
        // A null quality, or one whose usable() is false, yields no chromatogram, so UNSUITABLE
        // never reaches the constructor's remapping from this path.
        if (quality == null || !quality.usable()) return Optional.empty();
        List<ChromatographySampleComponent.MoleculeAnalyte> analytes =
                spotted.moleculeAnalytes();
        // A sample without molecule contents gives no result; plain substances alone never produce
        // bands.
        if (analytes.isEmpty()) return Optional.empty();
        // Only molecule volumes form the denominator, so abundances are shares among molecules.
        // Other contents are ignored.
        int moleculeVolume = analytes.stream()
                .mapToInt(analyte -> analyte.contents().volume()).sum();
        List<Band> bands = new ArrayList<>();
        for (ChromatographySampleComponent.MoleculeAnalyte analyte : analytes) {
            SolutionComponent.MoleculeContents contents = analyte.contents();
            Molecule molecule = storage.get(contents.uuid());
            // A molecule missing from storage is treated as polar here and in retentionsFor.
            PolarityBand polarity = molecule == null ? PolarityBand.POLAR
                    : PolarityBand.of(molecule);
            // Volume share in basis points, kept between 1 and 10000. For example, volumes 300 and
            // 100 give 300×10000/400 = 7500 and 2500. A share that rounds to 0 is raised to 1, so
            // every band reports some abundance.
            int abundance = class_3532.method_15340(
                    Math.round(contents.volume() * 10_000f / moleculeVolume), 1, 10_000);
            Optional<String> immersiveName;
            Optional<String> realisticName;
            // Real labels from both display modes are used only for stored, fully known molecules.
            // Otherwise both names are the content's own name, which may be empty.
            if (molecule == null || !knowledge.isFullyKnown(contents.uuid())) {
                immersiveName = contents.name();
                realisticName = contents.name();
            } else {
                immersiveName = Optional.of(ChemistryPresentation.names(molecule,
                        ChemistryDisplayMode.IMMERSIVE_SCIENCE).primaryLabel());
                realisticName = Optional.of(ChemistryPresentation.names(molecule,
                        ChemistryDisplayMode.REALISTIC).primaryLabel());
            }
            // The retention comes from the spotted sample and is not recomputed here, so positions
            // stored on the sample win.
            bands.add(new Band(contents.uuid(), immersiveName, realisticName,
                    contents.color(), analyte.retentionBasisPoints(), abundance, polarity));
        }
        // Trims before fingerprinting so the fingerprint covers exactly the bands that are kept.
        // The constructor's trim alone would leave dropped bands hashed.
        if (bands.size() > MAX_BANDS) bands = new ArrayList<>(bands.subList(0, MAX_BANDS));
        return Optional.of(new ChromatogramComponent(
                bands, fingerprintOf(bands, quality), quality));
    }

    /**
     * Deterministic strip position: a polarity centre plus an offset from -800 to 800 taken from
     * the UUID hash, clamped to 500–9500. For example, a POLAR UUID whose hash gives floorMod 1000
     * lands at 5200 + 200 = 5400. The same species always lands at the same spot.
     */
    public static int retentionOf(UUID uuid, PolarityBand polarity) {
        int center = switch (polarity) {
            case NONPOLAR -> 2_200;
            case POLAR -> 5_200;
            case IONIC -> 8_200;
        };
        // floorMod keeps negative hash codes in 0–1600 before the shift by 800.
        int jitter = Math.floorMod(uuid.hashCode(), 1_601) - 800;
        return class_3532.method_15340(center + jitter, 500, 9_500);
    }

    public static List<Integer> retentionsFor(SolutionComponent solution,
            MoleculeStorageComponent storage) {
        // One entry per content in content order, including non-molecule contents, so indices
        // match the solution's content list.
        List<Integer> result = new ArrayList<>(solution.getContents().size());
        for (SolutionComponent.Contents content : solution.getContents()) {
            if (content instanceof SolutionComponent.MoleculeContents molecules) {
                Molecule molecule = storage.get(molecules.uuid());
                PolarityBand polarity = molecule == null ? PolarityBand.POLAR
                        : PolarityBand.of(molecule);
                result.add(retentionOf(molecules.uuid(), polarity));
            } else if (content instanceof SolutionComponent.SubstanceContents substance) {
                PolarityBand polarity = switch (substance.substance()) {
                    case OIL -> PolarityBand.NONPOLAR;
                    case ACID, BASE -> PolarityBand.IONIC;
                    case WATER, DEIONIZED_WATER, SUGAR, ETHANOL -> PolarityBand.POLAR;
                };
                // Each plain substance gets a synthetic UUID built from its enum ordinal, so its
                // offset is fixed per substance. Reordering that enum moves the substances'
                // positions.
                result.add(retentionOf(new UUID(0L, substance.substance().ordinal()), polarity));
            } else {
                // Any other content kind sits at the neutral centre, 5000.
                result.add(5_000);
            }
        }
        return result;
    }

    /**
     * Hashes the band set into a short identifier. Each value is xored into a 64-bit state, which
     * is then multiplied by a fixed constant.
     */
    private static String fingerprintOf(List<Band> bands,
            PaperChromatography.Quality quality) {
        long hash = 0xcbf29ce484222325L;
        // An extra mixed-in value makes the same bands under screening quality fingerprint
        // differently from high resolution.
        if (quality == PaperChromatography.Quality.SCREENING) {
            hash ^= 1L;
            hash *= 1099511628211L;
        }
        // Sorting by retention, then UUID, makes the fingerprint independent of band order.
        List<Band> canonicalBands = bands.stream()
                .sorted(Comparator.comparingInt(Band::retentionBasisPoints)
                        .thenComparing(Band::uuid)).toList();
        for (Band band : canonicalBands) {
            hash ^= band.uuid().getMostSignificantBits();
            hash *= 1099511628211L;
            hash ^= band.uuid().getLeastSignificantBits();
            hash *= 1099511628211L;
            hash ^= band.retentionBasisPoints();
            hash *= 1099511628211L;
            // Abundance is hashed as a whole percent, so 7450 and 7499 basis points give the same
            // fingerprint.
            hash ^= band.abundanceBasisPoints() / 100;
            hash *= 1099511628211L;
        }
        // Keeps only the low 32 bits, printed as eight uppercase hex digits.
        return String.format(Locale.ROOT, "%08X", hash & 0xFFFFFFFFL);
    }

    public int dominantAbundanceBasisPoints() {
        // 0 when there are no bands.
        return bands.stream().mapToInt(Band::abundanceBasisPoints).max().orElse(0);
    }

    public String notebookObservation() {
        // Abundance is printed as a whole percent by integer division, for example 7499 basis
        // points gives 74%.
        String result = "Chromatogram (" + substanceSummary() + ") " + fingerprint + ": "
                + bands.size() + " band(s), " + dominantAbundanceBasisPoints() / 100
                + "% dominant; mobile phase: " + (highResolution()
                ? "high-resolution aqueous organic co-solvent"
                : "DI-water screening");
        return highResolution()
                ? result + ". Exact Rf, abundance, and polarity evidence retained"
                : result + ". Component count and coarse bands retained; tune a small neutral "
                        + "polar alcohol co-solvent to improve selectivity and precision";
    }

    public boolean highResolution() {
        return quality == PaperChromatography.Quality.HIGH_RESOLUTION;
    }

    public List<UUID> speciesUuids() {
        // Order of first appearance is kept.
        return bands.stream().map(Band::uuid).distinct().toList();
    }

    public String substanceSummary() {
        // Identities are deduplicated by their displayed text, so distinct species with equal
        // labels appear once.
        return bands.stream().map(ChromatogramComponent::identityOf)
                .map(class_2561::getString).distinct().collect(Collectors.joining(", "));
    }

    @Override
    public void method_57409(class_1792.class_9635 context,
            Consumer<class_2561> textConsumer, class_1836 type) {
        // Three kinds of lines: a summary with band count and fingerprint, a quality line, then
        // one line per band.
        textConsumer.accept(class_2561
                .method_43469("tooltip.immersive-science.chromatogram.summary",
                        class_2561.method_43470(String.valueOf(bands.size()))
                                .method_27692(class_124.field_1068),
                        class_2561.method_43470(fingerprint)
                                .method_27692(class_124.field_1068))
                .method_27692(class_124.field_1080));
        textConsumer.accept(class_2561.method_43471(highResolution()
                        ? "tooltip.immersive-science.chromatogram.quality.high_resolution"
                        : "tooltip.immersive-science.chromatogram.quality.screening")
                .method_27692(highResolution() ? class_124.field_1075 : class_124.field_1080));
        for (int index = 0; index < bands.size(); index++) {
            Band band = bands.get(index);
            class_5250 identity = identityOf(band);
            // Each band line shows its identity in the band's colour, a translated low/medium/high
            // retention word and its abundance percent. Screening quality prefixes "~" to the
            // percent.
            textConsumer.accept(class_2561.method_43469(
                            "tooltip.immersive-science.chromatogram.band",
                            identity.method_54663(band.color()),
                            class_2561.method_43471("chemistry.immersive-science.chromatography"
                                    + ".retention." + band.retentionBand()),
                            class_2561.method_43470((highResolution() ? "" : "~")
                                    + band.abundanceBasisPoints() / 100 + "%")
                                    .method_27692(class_124.field_1068))
                    .method_27692(class_124.field_1080));
        }
    }

    /** Current identity if the formula is disclosed, else the stored name, else an unresolved placeholder. */
    public static class_5250 identityOf(Band band) {
        if (ChemistryPresentation.disclosedFormulaOf(band.uuid()).isPresent()) {
            return class_2561.method_43470(
                    ChemistryPresentation.currentIdentityLabel(band.uuid()));
        }
        if (band.name().isPresent()) {
            return class_2561.method_43470(ChemistryPresentation.withCanonicalDiscoveryOrdinal(
                    band.uuid(), band.name().get()));
        }
        // With no disclosed formula and no stored name, a positive resolved order shows as
        // "?-order"; otherwise a bare "?" is shown.
        int order = ChemistryPresentation.resolvedSubstanceOrderOf(band.uuid());
        return class_2561.method_43470(order > 0 ? "?-" + order : "?");
    }

    /**
     * One spot on the strip. Positions and abundances are basis points from 0 to 10000, and the
     * two names are the labels for each display mode.
     */
    public record Band(UUID uuid, Optional<String> immersiveName,
            Optional<String> realisticName, int color, int retentionBasisPoints,
            int abundanceBasisPoints, PolarityBand polarity) {
        public static final Codec<Band> CODEC =
                RecordCodecBuilder.create(i -> i.group(
                        class_4844.field_25122.fieldOf("uuid").forGetter(Band::uuid),
                        Codec.STRING.optionalFieldOf("immersive_name")
                                .forGetter(Band::immersiveName),
                        Codec.STRING.optionalFieldOf("realistic_name")
                                .forGetter(Band::realisticName),
                        class_5699.field_51365.fieldOf("color").forGetter(Band::color),
                        Codec.intRange(0, 10_000).fieldOf("retention_basis_points")
                                .forGetter(Band::retentionBasisPoints),
                        Codec.intRange(0, 10_000).fieldOf("abundance_basis_points")
                                .forGetter(Band::abundanceBasisPoints),
                        PolarityBand.CODEC.fieldOf("polarity").forGetter(Band::polarity))
                        .apply(i, Band::new));
        /**
         * The two optional names are synced together as one Names value and unpacked again in the
         * factory lambda.
         */
        public static final class_9139<ByteBuf, Band> PACKET_CODEC =
                class_9139.method_58025(class_4844.field_48453,
                        Band::uuid,
                        Names.PACKET_CODEC, band -> new Names(
                                band.immersiveName(), band.realisticName()),
                        class_9135.field_49675, Band::color,
                        class_9135.field_48550, Band::retentionBasisPoints,
                        class_9135.field_48550, Band::abundanceBasisPoints,
                        PolarityBand.PACKET_CODEC, Band::polarity,
                        (uuid, names, color, retention, abundance, polarity) ->
                                new Band(uuid, names.immersive(),
                                        names.realistic(), color, retention,
                                        abundance, polarity));

        public Band {
            // Clamps out-of-range values, for example a retention of 12000 becomes 10000.
            retentionBasisPoints = class_3532.method_15340(retentionBasisPoints, 0, 10_000);
            abundanceBasisPoints = class_3532.method_15340(abundanceBasisPoints, 0, 10_000);
        }

        public Optional<String> name() {
            // Chosen by the display mode at call time, so the same band can show a different name
            // after the mode changes.
            return ChemistryPresentation.getMode() == ChemistryDisplayMode.REALISTIC
                    ? realisticName : immersiveName;
        }

        public String retentionBand() {
            // Bounds: below 3500 is low, 3500–6999 is medium, 7000 and up is high. The word is
            // appended to a translation key, so new words need matching keys.
            if (retentionBasisPoints < 3_500) return "low";
            if (retentionBasisPoints < 7_000) return "medium";
            return "high";
        }

        private record Names(Optional<String> immersive, Optional<String> realistic) {
            static final class_9139<ByteBuf, Names> PACKET_CODEC =
                    class_9139.method_56435(
                            class_9135.field_48554.method_56433(class_9135::method_56382),
                            Names::immersive,
                            class_9135.field_48554.method_56433(class_9135::method_56382),
                            Names::realistic, Names::new);
        }
    }
}

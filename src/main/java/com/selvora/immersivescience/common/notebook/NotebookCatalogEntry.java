/*
 * Describes one notebook catalog entry: a category, immersive and realistic titles, a detail
 * string, an identity Target and optional Analytical attachments. The outer compact constructor
 * enforces rules across fields. Only ELEMENT entries carry an atomic number. A diffraction report
 * is allowed only on an XRAY_CRYSTALLOGRAPHY entry whose molecule UUID matches the report's.
 * Target and Analytical validate their own fields first. All three records are rebuilt through
 * their canonical constructors when decoded by their packet codecs.
 */
package com.selvora.immersivescience.common.notebook;

import com.selvora.immersivescience.common.chemistry.analysis.ProvisionalDiffractionReport;
import com.selvora.immersivescience.common.component.ChromatogramComponent;
import com.selvora.immersivescience.common.component.SpectrographComponent;

import io.netty.buffer.ByteBuf;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_4844;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record NotebookCatalogEntry(Category category, String immersiveTitle, String realisticTitle, String detail,
                                   Target target, Analytical analytical) {
    /**
     * Builds a molecule or source entry that has only a chromatogram; spectrograph, diffraction
     * and formula stay empty. Passing ELEMENT here throws, because the target has no atomic
     * number.
     */
    public NotebookCatalogEntry(Category category, String immersiveTitle, String realisticTitle, String detail,
                                Optional<UUID> moleculeUuid,
                                Optional<String> sourceId, Optional<ChromatogramComponent> chromatogram) {
        this(category, immersiveTitle, realisticTitle, detail, new Target(moleculeUuid, sourceId),
                new Analytical(chromatogram, Optional.empty()));
    }

    /**
     * Builds an element entry. The atomic number must be in 1..118 and the category must be
     * ELEMENT, or a constructor throws.
     */
    public NotebookCatalogEntry(Category category, String immersiveTitle, String realisticTitle, String detail,
                                int atomicNumber) {
        this(category, immersiveTitle, realisticTitle, detail, Target.element(atomicNumber),
                new Analytical(Optional.empty(), Optional.empty()));
    }

    /**
     * Category travels as its ordinal, mapped back through Category.values(), so reordering or
     * inserting constants changes which category a given ordinal decodes to. Decoding ends in
     * NotebookCatalogEntry::new, so the cross-field checks also apply to received entries.
     */
    public static final class_9139<ByteBuf, NotebookCatalogEntry> PACKET_CODEC =
            class_9139.method_58025(class_9135.field_48550.method_56432(ordinal -> Category.values()[ordinal], Enum::ordinal),
                    NotebookCatalogEntry::category, class_9135.field_48554, NotebookCatalogEntry::immersiveTitle,
                    class_9135.field_48554, NotebookCatalogEntry::realisticTitle, class_9135.field_48554,
                    NotebookCatalogEntry::detail, Target.PACKET_CODEC, NotebookCatalogEntry::target,
                    Analytical.PACKET_CODEC, NotebookCatalogEntry::analytical,
                    NotebookCatalogEntry::new);

    /// Delegates to the analytical attachments.
    public Optional<ChromatogramComponent> chromatogram() {
        return analytical.chromatogram();
    }

    public Optional<SpectrographComponent> spectrograph() {
        return analytical.spectrograph();
    }

    public Optional<ProvisionalDiffractionReport> diffraction() {
        return analytical.diffraction();
    }

    public Optional<DisclosedFormula> disclosedFormula() {
        return analytical.disclosedFormula();
    }

    /**
     * Target getters return empty where Target forbids a value: molecule and source are empty for
     * elements, and the atomic number is empty for everything else.
     */
    public Optional<UUID> moleculeUuid() {
        return target.moleculeUuid();
    }

    public Optional<String> sourceId() {
        return target.sourceId();
    }

    public Optional<Integer> atomicNumber() {
        return target.atomicNumber();
    }

    public NotebookCatalogEntry {
        Objects.requireNonNull(category, "category");
        Objects.requireNonNull(target, "target");
        Objects.requireNonNull(analytical, "analytical");
        // Comparing the two booleans covers both directions: an ELEMENT without an atomic number
        // fails, and so does a non-ELEMENT with one.
        if ((category == Category.ELEMENT) != target.atomicNumber().isPresent()) {
            throw new IllegalArgumentException("Element catalog entries require an exclusive atomic-number target");
        }
        // This runs only when a report is attached. The category must be XRAY_CRYSTALLOGRAPHY, and
        // the target's molecule UUID must equal the report's. A target with no UUID leaves the
        // filter empty and also throws.
        analytical.diffraction().ifPresent(report -> {
            if (category != Category.XRAY_CRYSTALLOGRAPHY ||
                    target.moleculeUuid().filter(report.moleculeUuid()::equals).isEmpty()) {
                throw new IllegalArgumentException(
                        "A diffraction report requires a matching X-ray molecule target");
            }
        });
    }

    /// Identity target of a catalog item: a molecule and/or source, or a single element.
    public record Target(Optional<UUID> moleculeUuid, Optional<String> sourceId, Optional<Integer> atomicNumber) {
        /**
         * Each Optional part is wrapped with method_56433(class_9135::method_56382) to match the
         * Optional components. Decoding re-runs the Target checks through Target::new.
         */
        public static final class_9139<ByteBuf, Target> PACKET_CODEC =
                class_9139.method_56436(
                        class_4844.field_48453.method_56433(class_9135::method_56382),
                        Target::moleculeUuid,
                        class_9135.field_48554.method_56433(class_9135::method_56382),
                        Target::sourceId,
                        class_9135.field_48550.method_56433(class_9135::method_56382),
                        Target::atomicNumber,
                        Target::new);

        public Target {
            moleculeUuid = Objects.requireNonNull(moleculeUuid, "moleculeUuid");
            sourceId = Objects.requireNonNull(sourceId, "sourceId");
            atomicNumber = Objects.requireNonNull(atomicNumber, "atomicNumber");
            // The range check rejects values outside 1..118, for example 0 or 119.
            atomicNumber.ifPresent(atomicNumberValue -> {
                if (atomicNumberValue < 1 || atomicNumberValue > 118) {
                    throw new IllegalArgumentException(
                            "Atomic number must be in the periodic-table range 1..118: " + atomicNumberValue);
                }
            });
            // An element target must stand alone. A molecule and a source may appear together, or
            // both may be empty.
            if (atomicNumber.isPresent() && (moleculeUuid.isPresent() || sourceId.isPresent())) {
                throw new IllegalArgumentException("An atomic-number target cannot also identify a molecule or source");
            }
        }

        public Target(Optional<UUID> moleculeUuid, Optional<String> sourceId) {
            this(moleculeUuid, sourceId, Optional.empty());
        }

        /**
         * Validation happens in the canonical constructor that this factory calls.
         */
        public static Target element(int atomicNumber) {
            return new Target(Optional.empty(), Optional.empty(), Optional.of(atomicNumber));
        }
    }

    /// Optional analytical attachments of a catalog record.
    public record Analytical(Optional<ChromatogramComponent> chromatogram,
                             Optional<SpectrographComponent> spectrograph,
                             Optional<ProvisionalDiffractionReport> diffraction,
                             Optional<DisclosedFormula> disclosedFormula) {
        /**
         * Each of the four attachments is wrapped as optional. Decoding goes through
         * Analytical::new, so the rule that a formula needs a diffraction report also holds for
         * received data.
         */
        public static final class_9139<ByteBuf, Analytical> PACKET_CODEC =
                class_9139.method_56905(ChromatogramComponent.PACKET_CODEC.method_56433(class_9135::method_56382),
                        Analytical::chromatogram, SpectrographComponent.PACKET_CODEC.method_56433(class_9135::method_56382),
                        Analytical::spectrograph, ProvisionalDiffractionReport.PACKET_CODEC.method_56433(class_9135::method_56382),
                        Analytical::diffraction, DisclosedFormula.PACKET_CODEC.method_56433(class_9135::method_56382),
                        Analytical::disclosedFormula,
                        Analytical::new);

        public Analytical {
            chromatogram = Objects.requireNonNull(chromatogram, "chromatogram");
            spectrograph = Objects.requireNonNull(spectrograph, "spectrograph");
            diffraction = Objects.requireNonNull(diffraction, "diffraction");
            disclosedFormula = Objects.requireNonNull(disclosedFormula, "disclosedFormula");
            // A formula is valid only together with a diffraction report. A report may exist
            // without a formula.
            if (disclosedFormula.isPresent() && diffraction.isEmpty()) {
                throw new IllegalArgumentException(
                        "A disclosed provisional formula requires its masked diffraction report");
            }
        }

        /**
         * This shorter form and the next one default the later attachments to empty, so they can
         * never break the formula rule.
         */
        public Analytical(Optional<ChromatogramComponent> chromatogram,
                          Optional<SpectrographComponent> spectrograph) {
            this(chromatogram, spectrograph, Optional.empty(), Optional.empty());
        }

        public Analytical(Optional<ChromatogramComponent> chromatogram,
                          Optional<SpectrographComponent> spectrograph,
                          Optional<ProvisionalDiffractionReport> diffraction) {
            this(chromatogram, spectrograph, diffraction, Optional.empty());
        }
    }

    /// Category of a catalog entry.
    public enum Category {
        /**
         * PACKET_CODEC sends these constants by ordinal, so their position is part of the encoded
         * form.
         */
        ELEMENT,
        SOURCE,
        REACTION,
        SOLUTION,
        BOOKMARK,
        CHROMATOGRAM,
        SPECTROGRAPH,
        XRAY_CRYSTALLOGRAPHY,
        REAGENT_PREPARATION,
        TITRATION
    }
}

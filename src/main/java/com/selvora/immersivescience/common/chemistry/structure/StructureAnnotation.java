/*
 * Groups the types that record a structure fact about a molecule. A Definition pairs a validated
 * Id, a Kind, a Disclosure and two display names with a Detector. A caller runs that detector on a
 * Molecule and, when at least one returned set is non-empty, wraps the result in a Match, which
 * supplies the occurrence count and the positions to highlight. The outer class holds no state.
 */
package com.selvora.immersivescience.common.chemistry.structure;

import com.selvora.immersivescience.common.chemistry.graph.Pos;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryDisplayMode;
import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A structure fact found in a molecule by a detector, either a functional motif
 * or a structural feature.
 */
public final class StructureAnnotation {
    private StructureAnnotation() {
    }

    public enum Kind {
        FUNCTIONAL_MOTIF("Motif", "a recognized atom-and-bond pattern with characteristic chemistry"),
        STRUCTURAL_FEATURE("Feature", "a bond, shape, or coordination fact used to read the structure");

        private final String shortLabel;
        private final String explanation;

        Kind(String shortLabel, String explanation) {
            this.shortLabel = shortLabel;
            this.explanation = explanation;
        }

        public String shortLabel() {
            return this.shortLabel;
        }

        public String explanation() {
            return this.explanation;
        }
    }

    /**
     * Whether an annotation can be described from geometry alone or needs the
     * participating element types to be known.
     */
    public enum Disclosure {
        GEOMETRY_ONLY,
        ELEMENT_DEPENDENT
    }

    public record Id(String value) implements Comparable<Id> {
        public Id {
            // Requires at least one character, each a lowercase ASCII letter, digit, underscore,
            // dot, slash or hyphen: "motif/ester_2" passes, while "Ester" or "a b" throws.
            if (value == null || !value.matches("[a-z0-9_./-]+")) {
                throw new IllegalArgumentException("Invalid structure-annotation id: " + value);
            }
        }

        @Override
        public int compareTo(Id other) {
            // Orders by String.compareTo, which returns 0 exactly when the record's values are
            // equal, so ordering agrees with equality.
            return this.value.compareTo(other.value);
        }
    }

    @FunctionalInterface
    public interface Detector {
        /** Returns one set of atom positions for every distinct matching occurrence. */
        List<Set<Pos>> detect(Molecule molecule);
    }

    public record Definition(Id id, Kind kind, String realisticName, String immersiveName,
                             Disclosure disclosure, Detector detector) {
        public Definition {
            // The null checks run before the name checks, so a definition missing both an id and a
            // name reports the missing identity.
            if (id == null || kind == null || disclosure == null || detector == null) {
                throw new IllegalArgumentException("Annotation identity, kind, disclosure, and detector are required");
            }
            if (realisticName == null || realisticName.isBlank()
                    || immersiveName == null || immersiveName.isBlank()) {
                throw new IllegalArgumentException("Both chemistry-mode names are required");
            }
        }

        public String displayName(ChemistryDisplayMode mode) {
            // Any mode other than REALISTIC, null included, yields the immersive name.
            return mode == ChemistryDisplayMode.REALISTIC ? this.realisticName : this.immersiveName;
        }

        public boolean requiresKnownElements() {
            return this.disclosure == Disclosure.ELEMENT_DEPENDENT;
        }
    }

    /** A matched definition with one non-empty atom-position set per occurrence. */
    public record Match(Definition definition, List<Set<Pos>> occurrences) {
        public Match {
            if (definition == null || occurrences == null || occurrences.isEmpty()) {
                throw new IllegalArgumentException("A matched annotation needs at least one occurrence");
            }
            // Each set passes through Set.copyOf and empty sets are dropped into an unmodifiable
            // list, so later edits to the caller's list or sets leave the match unchanged; a null
            // set or null position makes Set.copyOf throw.
            occurrences = occurrences.stream()
                    .map(Set::copyOf)
                    .filter(positions -> !positions.isEmpty())
                    .toList();
            // Catches input that passed the first check but held only empty sets, such as a list
            // of two empty sets.
            if (occurrences.isEmpty()) {
                throw new IllegalArgumentException("Annotation occurrences cannot be empty");
            }
        }

        public long count() {
            // Counts occurrences, not atoms: two occurrences that share atoms still give 2.
            return this.occurrences.size();
        }

        public Set<Pos> highlightedPositions() {
            // Positions shared by overlapping occurrences appear once, and the returned set is an
            // immutable copy.
            Set<Pos> result = new HashSet<>();
            this.occurrences.forEach(result::addAll);
            return Set.copyOf(result);
        }
    }
}

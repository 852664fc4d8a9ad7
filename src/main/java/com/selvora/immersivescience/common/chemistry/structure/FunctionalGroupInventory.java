/*
 * Holds an unmodifiable copy of the occurrence list and answers lookups by group id. Each query
 * scans that list linearly, so results keep the list's order.
 */
package com.selvora.immersivescience.common.chemistry.structure;

import java.util.List;

/** Immutable inventory of the functional-group occurrences found in a molecule. */
public record FunctionalGroupInventory(List<FunctionalGroupOccurrence> occurrences) {
    public static final FunctionalGroupInventory EMPTY =
            new FunctionalGroupInventory(List.of());

    public FunctionalGroupInventory {
        // List.copyOf throws NullPointerException on a null list or null element, and later
        // changes to the caller's list do not reach this record.
        occurrences = List.copyOf(occurrences);
    }

    public boolean has(FunctionalGroupId id) {
        return occurrences.stream().anyMatch(occurrence -> occurrence.id() == id);
    }

    public long count(FunctionalGroupId id) {
        return occurrences.stream().filter(occurrence -> occurrence.id() == id).count();
    }

    public List<FunctionalGroupOccurrence> occurrencesOf(FunctionalGroupId id) {
        return occurrences.stream()
                .filter(occurrence -> occurrence.id() == id)
                .toList();
    }
}

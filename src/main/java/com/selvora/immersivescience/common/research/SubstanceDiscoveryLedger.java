package com.selvora.immersivescience.common.research;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/** Deterministic operations on the ordered list of discovered substances. */
public final class SubstanceDiscoveryLedger {
    private SubstanceDiscoveryLedger() {
    }

    /** Adds one UUID while respecting both set uniqueness and the ledger's size cap. */
    public static boolean append(List<UUID> ledger, UUID uuid, int maximumSize) {
        Objects.requireNonNull(ledger, "ledger");
        // Returns false for a null id, a duplicate, or a ledger already holding maximumSize
        // entries. A maximumSize of zero or less blocks every add. The contains check scans the
        // whole list.
        if (uuid == null || ledger.contains(uuid) || ledger.size() >= maximumSize) {
            return false;
        }
        ledger.add(uuid);
        return true;
    }

    /** Appends new discoveries in UUID order. */
    public static boolean appendAllDeterministically(List<UUID> ledger,
                                                     Collection<UUID> discoveries,
                                                     int maximumSize) {
        if (discoveries == null || discoveries.isEmpty()) {
            return false;
        }
        // Nulls and duplicates are removed, then the rest is sorted, so the ledger order does not
        // depend on the collection's iteration order. Once the cap is reached the remaining ids
        // are skipped, so the smallest UUIDs win.
        boolean changed = false;
        for (UUID uuid : discoveries.stream()
                .filter(Objects::nonNull)
                .distinct()
                .sorted()
                .toList()) {
            changed |= append(ledger, uuid, maximumSize);
        }
        return changed;
    }

    /** Appends known UUIDs missing from the ledger, ordered by discovery time and then by UUID string. */
    public static boolean reconcile(List<UUID> ledger,
                                    Map<UUID, Long> knownAt,
                                    int maximumSize) {
        Objects.requireNonNull(ledger, "ledger");
        if (knownAt == null || knownAt.isEmpty()) {
            return false;
        }
        // Equal timestamps are ordered by UUID string rather than UUID.compareTo, because the
        // latter compares signed halves and can order differently.
        List<UUID> missing = knownAt.keySet().stream()
                .filter(Objects::nonNull)
                .filter(knownUuid -> !ledger.contains(knownUuid))
                .sorted(Comparator.comparingLong(
                        (UUID knownUuid) -> discoveryTimestamp(knownAt.get(knownUuid)))
                        .thenComparing(UUID::toString))
                .toList();
        boolean changed = false;
        for (UUID uuid : missing) {
            changed |= append(ledger, uuid, maximumSize);
        }
        return changed;
    }

    /**
     * A negative timestamp sorts by its magnitude, so -500 ranks with 500. Long.MIN_VALUE is
     * excluded because Math.abs would leave it negative.
     */
    private static long discoveryTimestamp(Long value) {
        // Entries without a real world timestamp are retained but placed after timed ones.
        return value == null || value == 0L || value == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(value);
    }
}

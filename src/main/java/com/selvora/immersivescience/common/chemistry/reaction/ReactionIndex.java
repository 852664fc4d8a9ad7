/*
 * Finds which reaction two molecules undergo. A sorted copy of the reaction registry is kept in
 * static fields and rebuilt lazily. Entries are ordered by priority, then specificity, then id
 * text. A definition is selectable only if it is an explicit structure transform, matches the pair
 * in either order and yields a balanced plan. The public static helpers apply the same rules to
 * any supplied list.
 */
package com.selvora.immersivescience.common.chemistry.reaction;

import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.core.ModRegistries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2960;

public final class ReactionIndex {
    /**
     * Sorts descending by matchPriority, then descending by matchSpecificity, then ascending by
     * the id's string form, so the order is deterministic among equal ranks.
     */
    private static final Comparator<ReactionDefinition> ORDER = Comparator
            .comparingInt(ReactionDefinition::matchPriority)
            .reversed()
            .thenComparing(Comparator.comparingInt(ReactionDefinition::matchSpecificity).reversed())
            .thenComparing(definition -> definition.id().toString());

    /**
     * These two fields form the cache, read and written only inside the class-synchronized
     * methods.
     */
    private static List<ReactionDefinition> ordered = List.of();
    private static int indexedSize = -1;

    public static synchronized Optional<ReactionDefinition> find(Molecule first, Molecule second) {
        ensureBuilt();
        return findIn(ordered, first, second);
    }

    public static synchronized List<ReactionDefinition> findAll(Molecule first, Molecule second) {
        ensureBuilt();
        return findAllIn(ordered, first, second);
    }

    public static synchronized Optional<ReactionDefinition> findById(class_2960 id) {
        ensureBuilt();
        return ordered.stream().filter(definition -> definition.id().equals(id)).findFirst();
    }

    /**
     * Returns the first selectable entry in the list's own order, so callers must pass a list that
     * is already sorted. Duplicates are not removed here.
     */
    public static Optional<ReactionDefinition> findIn(
            List<ReactionDefinition> definitions,
            Molecule first,
            Molecule second
    ) {
        for (ReactionDefinition definition : definitions) {
            if (!isSelectable(definition, first, second)) {
                continue;
            }
            return Optional.of(definition);
        }
        return Optional.empty();
    }

    public static List<ReactionDefinition> findAllIn(
            List<ReactionDefinition> definitions,
            Molecule first,
            Molecule second
    ) {
        // Unlike findIn, this removes duplicate ids and re-sorts before filtering, so it accepts
        // an unsorted list.
        return orderDistinct(definitions).stream()
                .filter(definition -> isSelectable(definition, first, second))
                .toList();
    }

    /**
     * The first definition seen for an id wins and later duplicates are dropped. The sorted copy
     * that comes back is unmodifiable.
     */
    public static List<ReactionDefinition> orderDistinct(List<ReactionDefinition> definitions) {
        Map<class_2960, ReactionDefinition> unique = new LinkedHashMap<>();
        for (ReactionDefinition definition : definitions) {
            unique.putIfAbsent(definition.id(), definition);
        }
        List<ReactionDefinition> result = new ArrayList<>(unique.values());
        result.sort(ORDER);
        return List.copyOf(result);
    }

    private static boolean isSelectable(ReactionDefinition definition, Molecule first, Molecule second) {
        // Matching is checked before the plan, so the plan is derived only for pairs both patterns
        // accept.
        return definition.isExplicitStructureTransform()
                && definition.matches(first, second) && definition.balancedPlan(first, second).isPresent();
    }

    /**
     * Clears the cache, so the next lookup reloads from the registry unless method_10204 then
     * returns -1.
     */
    public static synchronized void invalidate() {
        indexedSize = -1;
        ordered = List.of();
    }

    /**
     * Rebuilds only when the registry's method_10204 value differs from the cached one. A change
     * that leaves that value the same keeps the old ordering.
     */
    private static void ensureBuilt() {
        if (indexedSize == ModRegistries.REACTION_DEFINITION.method_10204()) {
            return;
        }
        List<ReactionDefinition> definitions = new ArrayList<>();
        ModRegistries.REACTION_DEFINITION.forEach(definitions::add);
        definitions.sort(ORDER);
        ordered = List.copyOf(definitions);
        indexedSize = ModRegistries.REACTION_DEFINITION.method_10204();
    }

    private ReactionIndex() {}
}

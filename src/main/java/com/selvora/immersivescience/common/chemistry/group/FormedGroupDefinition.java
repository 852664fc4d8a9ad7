package com.selvora.immersivescience.common.chemistry.group;

import com.selvora.immersivescience.common.chemistry.element.ElementRole;
import com.selvora.immersivescience.common.chemistry.graph.Offset;
import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Falsifiable structural predicate for a named sub-structure. Recognition is
 * separate from visual handling: callers decide which attribute a match drives.
 */
public sealed interface FormedGroupDefinition permits FormedGroupDefinition.ShapeGroup, FormedGroupDefinition.PathGroup, FormedGroupDefinition.NeighborGroup {
    /**
     * Identity used for naming; FormedGroupPresentation derives the translation key from it.
     */
    FormedGroupId id();

    /**
     * Attribute a match drives, chosen by callers independently of how the group is recognised.
     */
    Molecule.Attribute attribute();

    /** Closed structural loop returning to its starting atom, e.g. a hexagon. */
    record ShapeGroup(FormedGroupId id, Molecule.Attribute attribute, List<Offset> path, @Nullable ElementRole roleConstraint) implements FormedGroupDefinition {
    }

    /** Open bonded path following the given offsets. */
    record PathGroup(FormedGroupId id, Molecule.Attribute attribute, List<Offset> path, @Nullable ElementRole roleConstraint) implements FormedGroupDefinition {
    }

    /** An atom whose bonded neighbors include the required role multiset. */
    record NeighborGroup(FormedGroupId id, Molecule.Attribute attribute, @Nullable ElementRole centerRole, List<ElementRole> requiredNeighborRoles) implements FormedGroupDefinition {
    }
}

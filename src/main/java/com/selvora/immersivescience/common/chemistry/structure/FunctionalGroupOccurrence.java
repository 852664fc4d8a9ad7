package com.selvora.immersivescience.common.chemistry.structure;

import com.selvora.immersivescience.common.chemistry.graph.Pos;

import java.util.Set;

/** One matched functional group, anchored at one of its member atoms. */
public record FunctionalGroupOccurrence(
        FunctionalGroupId id, Pos anchor, Set<Pos> members) {
    /**
     * The copy comes first so the anchor check runs on the set actually stored; List.copyOf-style
     * copying rejects null members.
     */
    public FunctionalGroupOccurrence {
        members = Set.copyOf(members);
        if (!members.contains(anchor)) {
            throw new IllegalArgumentException("A functional-group occurrence must contain its anchor atom");
        }
    }
}

/*
 * An unordered pair of UUIDs stored in ascending UUID order, so that Reactants(a, b) equals
 * Reactants(b, a).
 */
package com.selvora.immersivescience.common.molecule;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_156;
import net.minecraft.class_4844;

public record Reactants(UUID first, UUID second) {
    /**
     * Stored as a UUID list, checked by class_156.method_33141 against a size of 2. Encoding
     * writes the already sorted order.
     */
    public static final Codec<Reactants> CODEC = class_4844.field_25122.listOf().comapFlatMap(list ->
            class_156.method_33141(list, 2).map(uuids -> new Reactants(uuids.getFirst(), uuids.getLast())), reactants -> List.of(reactants.first(), reactants.second()));

    public Reactants {
        // compareTo on a null first throws NullPointerException.
        if (first.compareTo(second) > 0) {
            UUID temp = first;
            first = second;
            second = temp;
        }
    }
}

/*
 * Holds the client's map from slot id to element identity. The static initializer registers get as
 * ChemistryPresentation's identity resolver, so the resolver is only set once this class has been
 * initialized. set swaps in a new map and clear empties the current one.
 */
package com.selvora.immersivescience.client.state;

import com.selvora.immersivescience.common.chemistry.element.ElementIdentity;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class ClientWorldElementCache {
    private static Int2ObjectMap<ElementIdentity> identities = new Int2ObjectOpenHashMap<>();

    static {
        ChemistryPresentation.setIdentityResolver(ClientWorldElementCache::get);
    }

    private ClientWorldElementCache() {}

    public static void set(Map<Integer, ElementIdentity> newIdentities) {
        // Builds a new map from the given entries instead of keeping a reference to the caller's
        // map.
        identities = new Int2ObjectOpenHashMap<>(newIdentities);
    }

    public static void clear() {
        identities.clear();
    }

    @Nullable
    public static ElementIdentity get(final int slotId) {
        return identities.get(slotId);
    }

    public static int getHue(final int slotId) {
        final ElementIdentity identity = identities.get(slotId);
        // A slot with no identity gives -1 for hue and 0 for pattern index.
        return identity == null ? -1 : identity.hue();
    }

    public static int getPatternIndex(final int slotId) {
        final ElementIdentity identity = identities.get(slotId);
        return identity == null ? 0 : identity.patternIndex();
    }
}

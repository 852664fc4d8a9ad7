/*
 * Carries an int-keyed map of ElementIdentity values under the world_element_mapping ID, through a
 * codec over class_9129 rather than a plain ByteBuf.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.common.chemistry.element.ElementIdentity;
import com.selvora.immersivescience.core.Mod;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Map;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record WorldElementMappingS2CPayload(Map<Integer, ElementIdentity> identities) implements class_8710 {
    public static final class_9154<WorldElementMappingS2CPayload> ID = new class_9154(Mod.id("world_element_mapping"));
    /**
     * The map codec's type is fixed to Int2ObjectOpenHashMap, so encoding first copies whatever
     * Map the record holds into a new one; decoding wraps the decoded map in the record directly,
     * without a copy.
     */
    public static final class_9139<class_9129, WorldElementMappingS2CPayload> CODEC = class_9135.method_56377(Int2ObjectOpenHashMap::new, class_9135.field_49675, ElementIdentity.PACKET_CODEC).method_56432(WorldElementMappingS2CPayload::new, (payload) -> {
        return new Int2ObjectOpenHashMap(payload.identities());
    });

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

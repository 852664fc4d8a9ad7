/*
 * Sends the client a batch of molecule display names and their UUIDs for a toast, as two
 * separately encoded lists.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Server → client: show a toast for a batch of molecules. Carries parallel
 * lists of the molecules' display names and their molecule UUIDs.
 */
public record MoleculeToastS2CPayload(List<class_2561> names, List<UUID> uuids) implements class_8710 {
    /**
     * Identifier under the mod's namespace; the method below returns it for every instance.
     */
    public static final class_8710.class_9154<MoleculeToastS2CPayload> ID = new class_8710.class_9154<>(Mod.id("molecule_toast"));

    /**
     * Writes the names list, then the UUID list, each with its own length prefix. Nothing ties the
     * two lengths together, so the sender must keep them parallel by index. The codec is typed on
     * the registry-aware buffer, so it can be used only where one is supplied.
     */
    public static final class_9139<class_9129, MoleculeToastS2CPayload> CODEC =
            class_9139.method_56435(
                    class_8824.field_49666.method_56433(class_9135.method_56363()), MoleculeToastS2CPayload::names,
                    class_4844.field_48453.method_56433(class_9135.method_56363()), MoleculeToastS2CPayload::uuids,
                    MoleculeToastS2CPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

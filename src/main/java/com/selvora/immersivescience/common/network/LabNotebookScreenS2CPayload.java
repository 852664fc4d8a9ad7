/*
 * Carries the notebook data the server sends to open the Lab Notebook screen: six entry lists and
 * one metadata value. Its codec splits the lists into two private holder records, encodes those
 * and the metadata as a three-part tuple, and rebuilds the full payload from them on decode. The
 * bytes on the wire are therefore the catalog lists, then the log lists, then the metadata.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.common.notebook.NotebookExperimentEntry;
import com.selvora.immersivescience.common.notebook.NotebookMedicationEntry;
import com.selvora.immersivescience.common.notebook.NotebookMetadata;
import com.selvora.immersivescience.common.notebook.NotebookMoleculeEntry;
import com.selvora.immersivescience.common.notebook.NotebookProtocolEntry;
import com.selvora.immersivescience.common.notebook.NotebookReactionEntry;
import com.selvora.immersivescience.common.notebook.NotebookSpecimenEntry;
import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Server → client payload: opens the Lab Notebook screen. */
public record LabNotebookScreenS2CPayload(
        List<NotebookMoleculeEntry> molecules,
        List<NotebookSpecimenEntry> specimens,
        List<NotebookMedicationEntry> medications,
        List<NotebookProtocolEntry> protocols,
        List<NotebookReactionEntry> reactions,
        List<NotebookExperimentEntry> experiments,
        NotebookMetadata metadata) implements class_8710 {

    /**
     * Identifier under the mod's namespace; it must differ from every other payload id so incoming
     * packets can be matched to the right codec.
     */
    public static final class_8710.class_9154<LabNotebookScreenS2CPayload> ID = new class_8710.class_9154<>(Mod.id("lab_notebook_screen"));

    // The lists are split into two groups because a single tuple codec takes at most six fields.
    public static final class_9139<ByteBuf, LabNotebookScreenS2CPayload> CODEC = class_9139.method_56436(
            CatalogLists.PACKET_CODEC, payload -> new CatalogLists(payload.molecules, payload.specimens, payload.medications, payload.protocols),
            LogLists.PACKET_CODEC, payload -> new LogLists(payload.reactions, payload.experiments),
            NotebookMetadata.PACKET_CODEC, LabNotebookScreenS2CPayload::metadata,
            (catalog, logs, metadata) -> new LabNotebookScreenS2CPayload(
                    catalog.molecules, catalog.specimens, catalog.medications, catalog.protocols,
                    logs.reactions, logs.experiments, metadata));

    /**
     * Returns the constant ID for every instance, so all notebook payloads share one type.
     */
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

    /**
     * Holder for the four catalog lists, built only while CODEC encodes or decodes. No instance
     * outlives a single codec call.
     */
    private record CatalogLists(
            List<NotebookMoleculeEntry> molecules,
            List<NotebookSpecimenEntry> specimens,
            List<NotebookMedicationEntry> medications,
            List<NotebookProtocolEntry> protocols) {
        /**
         * Writes each list as a count followed by its entries, in the order molecules, specimens,
         * medications, protocols; an empty list is only a zero count. The decoder reads in the
         * same order, so changing the order on one side breaks the other.
         */
        private static final class_9139<ByteBuf, CatalogLists> PACKET_CODEC = class_9139.method_56905(
                NotebookMoleculeEntry.PACKET_CODEC.method_56433(class_9135.method_56363()), CatalogLists::molecules,
                NotebookSpecimenEntry.PACKET_CODEC.method_56433(class_9135.method_56363()), CatalogLists::specimens,
                NotebookMedicationEntry.PACKET_CODEC.method_56433(class_9135.method_56363()), CatalogLists::medications,
                NotebookProtocolEntry.PACKET_CODEC.method_56433(class_9135.method_56363()), CatalogLists::protocols,
                CatalogLists::new);
    }

    /**
     * Holder for the two log lists, used by CODEC the same way as CatalogLists.
     */
    private record LogLists(
            List<NotebookReactionEntry> reactions,
            List<NotebookExperimentEntry> experiments) {
        /**
         * Writes reactions, then experiments, each prefixed with its own length.
         */
        private static final class_9139<ByteBuf, LogLists> PACKET_CODEC = class_9139.method_56435(
                NotebookReactionEntry.PACKET_CODEC.method_56433(class_9135.method_56363()), LogLists::reactions,
                NotebookExperimentEntry.PACKET_CODEC.method_56433(class_9135.method_56363()), LogLists::experiments,
                LogLists::new);
    }
}

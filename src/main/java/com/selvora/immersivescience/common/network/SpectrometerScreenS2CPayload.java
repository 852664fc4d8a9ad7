/*
 * Snapshot for a spectrometer screen, bundling machine state, a detected count, a list of species
 * entries, an optional spectrograph, the selected atom and the paper tray. Each nested record has
 * its own codec, and the outer CODEC chains them in component order, so the wire layout is those
 * codecs one after another. Decoding goes through the compact constructors, so a failed range
 * check in any of them aborts reading the whole payload with IllegalArgumentException.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.common.component.SpectrographComponent;
import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_2338;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SpectrometerScreenS2CPayload(
        Machine machine,
        int detectedCount,
        List<SpeciesEntry> species,
        Optional<SpectrographComponent> spectrograph,
        SelectedAtom selectedAtom,
        Printer printer
) implements class_8710 {
    public static final class_9154<SpectrometerScreenS2CPayload> ID =
            new class_9154(Mod.id("spectrometer_screen"));
    /**
     * species and spectrograph reuse their element codecs, wrapped by method_56433 into a list
     * codec and an Optional codec respectively.
     */
    public static final class_9139<ByteBuf, SpectrometerScreenS2CPayload> CODEC =
            class_9139.method_58025(
                    Machine.PACKET_CODEC, SpectrometerScreenS2CPayload::machine,
                    class_9135.field_48550, SpectrometerScreenS2CPayload::detectedCount,
                    SpeciesEntry.PACKET_CODEC.method_56433(class_9135.method_56363()), SpectrometerScreenS2CPayload::species,
                    SpectrographComponent.PACKET_CODEC.method_56433(class_9135::method_56382), SpectrometerScreenS2CPayload::spectrograph,
                    SelectedAtom.PACKET_CODEC, SpectrometerScreenS2CPayload::selectedAtom,
                    Printer.PACKET_CODEC, SpectrometerScreenS2CPayload::printer,
                    SpectrometerScreenS2CPayload::new
            );

    /**
     * Machine state has no validation; pos, nonce, mode, phase and both progress values pass
     * through exactly as set.
     */
    public record Machine(
            class_2338 pos,
            long sessionNonce,
            int mode,
            int phase,
            int progress,
            int maxProgress
    ) {
        public static final class_9139<ByteBuf, Machine> PACKET_CODEC =
                class_9139.method_58025(
                        class_2338.field_48404, Machine::pos,
                        class_9135.field_48551, Machine::sessionNonce,
                        class_9135.field_48550, Machine::mode,
                        class_9135.field_48550, Machine::phase,
                        class_9135.field_48550, Machine::progress,
                        class_9135.field_48550, Machine::maxProgress,
                        Machine::new
                );
    }

    /**
     * One row per detected species; here sessionIndex must be at least 1, whereas the action
     * payload allows 0.
     */
    public record SpeciesEntry(
            int atomicNumber,
            int unknownOrdinal,
            int sessionIndex,
            boolean characterizedThisSession
    ) {
        public SpeciesEntry {
            // For example (26, 3, 0, false) throws because sessionIndex 0 is below 1, while (26,
            // 3, 1, false) is accepted.
            if (atomicNumber < 0 || atomicNumber > 118
                    || unknownOrdinal < 0 || unknownOrdinal > 118
                    || sessionIndex < 1 || sessionIndex > 118) {
                throw new IllegalArgumentException("Invalid viewer-safe species entry");
            }
        }

        public static final class_9139<ByteBuf, SpeciesEntry> PACKET_CODEC =
                class_9139.method_56905(
                        class_9135.field_48550, SpeciesEntry::atomicNumber,
                        class_9135.field_48550, SpeciesEntry::unknownOrdinal,
                        class_9135.field_48550, SpeciesEntry::sessionIndex,
                        class_9135.field_48547, SpeciesEntry::characterizedThisSession,
                        SpeciesEntry::new
                );
    }

    public record SelectedAtom(int atomicNumber, int unknownOrdinal) {
        /**
         * Stands for no selection with both fields 0; records compare by value, so equals against
         * NONE matches any SelectedAtom(0, 0).
         */
        public static final SelectedAtom NONE = new SelectedAtom(0, 0);
        public static final class_9139<ByteBuf, SelectedAtom> PACKET_CODEC =
                class_9139.method_56435(
                        class_9135.field_48550, SelectedAtom::atomicNumber,
                        class_9135.field_48550, SelectedAtom::unknownOrdinal,
                        SelectedAtom::new
                );
    }

    public record Printer(
            int paperCount,
            int paperCapacity,
            boolean outputExposed,
            boolean molecularAlreadyPrinted
    ) {
        public Printer {
            // Rejects negative paper, a capacity below 1 and overfilling: (3, 2) throws, while (0,
            // 1) is accepted with paperLoaded false.
            if (paperCount < 0 || paperCapacity < 1 || paperCount > paperCapacity) {
                throw new IllegalArgumentException("Invalid Spectrometer paper tray state");
            }
        }

        public boolean paperLoaded() {
            return paperCount > 0;
        }

        public static final class_9139<ByteBuf, Printer> PACKET_CODEC =
                class_9139.method_56905(
                        class_9135.field_48550, Printer::paperCount,
                        class_9135.field_48550, Printer::paperCapacity,
                        class_9135.field_48547, Printer::outputExposed,
                        class_9135.field_48547, Printer::molecularAlreadyPrinted,
                        Printer::new
                );
    }

    /**
     * Bounds detectedCount and the list size to 0 through 118, then raises detectedCount to at
     * least the list size: 2 with 5 entries becomes 5, while 7 with 5 stays 7. A null species list
     * throws NullPointerException at size().
     */
    public SpectrometerScreenS2CPayload {
        if (detectedCount < 0 || detectedCount > 118 || species.size() > 118) {
            throw new IllegalArgumentException("Invalid detected species count");
        }
        detectedCount = Math.max(detectedCount, species.size());
    }

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

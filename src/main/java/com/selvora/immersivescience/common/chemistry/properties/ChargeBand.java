/*
 * Buckets the largest charge magnitude in a species into four bands, with a codec and network
 * codec over the constants. Ionic species use their ions' charges, covalent species use each
 * atom's formal charge, and any other species counts as 0.
 */
package com.selvora.immersivescience.common.chemistry.properties;

import com.welnoza.zine.common.util.network.PacketCodecUtil;
import com.mojang.serialization.Codec;
import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.species.ChemicalSpecies;
import com.selvora.immersivescience.common.chemistry.species.CovalentSpecies;
import com.selvora.immersivescience.common.chemistry.species.IonicSpecies;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_3542;
import net.minecraft.class_9139;

public enum ChargeBand implements class_3542 {
    NEUTRAL("neutral"),
    LOW("low"),
    MODERATE("moderate"),
    HIGH("high");

    public static final Codec<ChargeBand> CODEC = class_3542.method_28140(ChargeBand::values);
    public static final class_9139<ByteBuf, ChargeBand> PACKET_CODEC = PacketCodecUtil.enumPacketCodec(values());

    private final String name;

    ChargeBand(String name) {
        this.name = name;
    }

    /**
     * Takes the largest magnitude, not the sum. For example, +2 cations with -1 anions give 2,
     * which is MODERATE.
     */
    public static ChargeBand of(ChemicalSpecies species) {
        int maxMagnitude = 0;
        if (species instanceof IonicSpecies ionic) {
            for (var cation : ionic.cations()) {
                maxMagnitude = Math.max(maxMagnitude, Math.abs(cation.ion().charge()));
            }
            for (var anion : ionic.anions()) {
                maxMagnitude = Math.max(maxMagnitude, Math.abs(anion.ion().charge()));
            }
        } else if (species instanceof CovalentSpecies covalent) {
            for (Atom atom : covalent.graph().getAtoms()) {
                maxMagnitude = Math.max(maxMagnitude, Math.abs(atom.formalCharge()));
            }
        }
        return of(maxMagnitude);
    }

    /**
     * The sign is dropped, so -1 and 1 both give LOW. Magnitudes 2 and 3 are MODERATE, and 4 or
     * more is HIGH.
     */
    public static ChargeBand of(int magnitude) {
        magnitude = Math.abs(magnitude);
        if (magnitude == 0) return NEUTRAL;
        if (magnitude == 1) return LOW;
        return magnitude <= 3 ? MODERATE : HIGH;
    }

    @Override
    public String method_15434() {
        return this.name;
    }
}

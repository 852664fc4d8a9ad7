/*
 * Picks and checks an optional demand on a treatment's chemical signature across five band kinds:
 * charge, acid-base, stability, polarity and size. create builds a random requirement that is
 * either NONE or sets exactly one band. CODEC stores it with each band as an optional key. test
 * compares a TreatmentSignature against whichever bands are present, and an empty band places no
 * limit, so NONE accepts every signature.
 */
package com.selvora.immersivescience.common.disease;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.chemistry.properties.AcidBaseBand;
import com.selvora.immersivescience.common.chemistry.properties.ChargeBand;
import com.selvora.immersivescience.common.chemistry.properties.PolarityBand;
import com.selvora.immersivescience.common.chemistry.properties.SizeBand;
import com.selvora.immersivescience.common.chemistry.properties.StabilityBand;
import com.selvora.immersivescience.common.chemistry.properties.TreatmentSignature;

import java.util.Optional;

import net.minecraft.class_5819;

public record TreatmentSignatureRequirement(
        Optional<ChargeBand> chargeBand,
        Optional<AcidBaseBand> acidBaseBand,
        Optional<StabilityBand> stabilityBand,
        Optional<PolarityBand> polarityBand,
        Optional<SizeBand> sizeBand
) {
    public static final TreatmentSignatureRequirement NONE =
            new TreatmentSignatureRequirement(Optional.empty(), Optional.empty(),
                    Optional.empty(), Optional.empty(), Optional.empty());

    /**
     * Absent keys decode to Optional.empty and empty bands are left out on encode, so NONE
     * round-trips as an object with no band keys.
     */
    public static final Codec<TreatmentSignatureRequirement> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    ChargeBand.CODEC.optionalFieldOf("charge_band").forGetter(TreatmentSignatureRequirement::chargeBand),
                    AcidBaseBand.CODEC.optionalFieldOf("acid_base_band").forGetter(TreatmentSignatureRequirement::acidBaseBand),
                    StabilityBand.CODEC.optionalFieldOf("stability_band").forGetter(TreatmentSignatureRequirement::stabilityBand),
                    PolarityBand.CODEC.optionalFieldOf("polarity_band").forGetter(TreatmentSignatureRequirement::polarityBand),
                    SizeBand.CODEC.optionalFieldOf("size_band").forGetter(TreatmentSignatureRequirement::sizeBand)
            ).apply(instance, TreatmentSignatureRequirement::new));

    public static TreatmentSignatureRequirement create(class_5819 random) {
        // Draws below 0.65 give NONE, and only the rest go on to pick a band.
        if (random.method_43057() < 0.65f) {
            return NONE;
        }

        // A draw with bound 5 chooses the band kind: 0 is charge, 1 acid-base, 2 stability, 3
        // polarity, and 4 falls to default for size. pick then draws again for the value within
        // that kind.
        return switch (random.method_43048(5)) {
            case 0 -> new TreatmentSignatureRequirement(Optional.of(pick(ChargeBand.values(), random)), Optional.empty(),
                    Optional.empty(), Optional.empty(), Optional.empty());
            case 1 -> new TreatmentSignatureRequirement(Optional.empty(), Optional.of(pick(AcidBaseBand.values(), random)),
                    Optional.empty(), Optional.empty(), Optional.empty());
            case 2 -> new TreatmentSignatureRequirement(Optional.empty(), Optional.empty(),
                    Optional.of(pick(StabilityBand.values(), random)), Optional.empty(), Optional.empty());
            case 3 -> new TreatmentSignatureRequirement(Optional.empty(), Optional.empty(),
                    Optional.empty(), Optional.of(pick(PolarityBand.values(), random)), Optional.empty());
            default -> new TreatmentSignatureRequirement(Optional.empty(), Optional.empty(),
                    Optional.empty(), Optional.empty(), Optional.of(pick(SizeBand.values(), random)));
        };
    }

    /**
     * Uses the array length as the bound and indexes with the result, so an empty array has no
     * element to return.
     */
    private static <T> T pick(T[] values, class_5819 random) {
        return values[random.method_43048(values.length)];
    }

    /**
     * Each present band must be the same value as the signature's band, and each empty one yields
     * true through orElse. For example, a requirement holding only a polarity band passes any
     * signature with that polarity, whatever its other four bands are.
     */
    public boolean test(TreatmentSignature signature) {
        return chargeBand.map(band -> band == signature.chargeBand()).orElse(true)
                && acidBaseBand.map(band -> band == signature.acidBaseBand()).orElse(true)
                && stabilityBand.map(band -> band == signature.stabilityBand()).orElse(true)
                && polarityBand.map(band -> band == signature.polarityBand()).orElse(true)
                && sizeBand.map(band -> band == signature.sizeBand()).orElse(true);
    }
}

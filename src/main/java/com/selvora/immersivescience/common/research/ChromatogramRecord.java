/*
 * Pairs a world time with a chromatogram component and round-trips both through one record codec
 * under the keys "time" and "chromatogram".
 */
package com.selvora.immersivescience.common.research;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.component.ChromatogramComponent;

public record ChromatogramRecord(long worldTime, ChromatogramComponent chromatogram) {
    /**
     * Both keys are required, so decoding fails for the whole record if either one is missing.
     */
    public static final Codec<ChromatogramRecord> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.LONG.fieldOf("time").forGetter(ChromatogramRecord::worldTime),
        ChromatogramComponent.CODEC.fieldOf("chromatogram").forGetter(ChromatogramRecord::chromatogram)
    ).apply(i, ChromatogramRecord::new));
}

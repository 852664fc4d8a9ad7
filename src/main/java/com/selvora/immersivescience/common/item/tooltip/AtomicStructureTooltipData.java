/*
 * Carries an atomic number for a tooltip; the constructor throws IllegalArgumentException outside
 * 1 to 118, so every instance holds a valid element number.
 */
package com.selvora.immersivescience.common.item.tooltip;

import net.minecraft.class_5632;

public record AtomicStructureTooltipData(int atomicNumber) implements class_5632 {
    public AtomicStructureTooltipData(int atomicNumber) {
        if (atomicNumber < 1 || atomicNumber > 118) {
            throw new IllegalArgumentException("Atomic number must be between 1 and 118");
        }
        this.atomicNumber = atomicNumber;
    }
}

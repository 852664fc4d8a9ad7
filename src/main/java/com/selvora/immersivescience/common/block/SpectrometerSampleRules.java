/*
 * Classifies a stack by which carrier item it is and by what payload its components hold, and
 * accepts it only when the pair matches in accepts. payloadOf checks the SOLUTION component first
 * and then a powder specimen. emptyCarrier requires an accepted stack and returns a stack derived
 * from it with its sample components removed, passed through ModUtil.normalizeEmptyLabware.
 */
package com.selvora.immersivescience.common.block;

import com.selvora.immersivescience.common.chemistry.batch.PhysicalState;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.item.GlassSlideItem;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;

import net.minecraft.class_1799;

/**
 * The Spectrometer accepts three sample carriers: a cuvette holding a liquid, a glass slide holding
 * a powder, and a Eudiometer holding a gas.
 */
public final class SpectrometerSampleRules {
    public enum Carrier { CUVETTE, GLASS_SLIDE, EUDIOMETER, OTHER }

    public enum Payload { LIQUID, POWDER, GAS, OTHER }

    public static boolean accepts(Carrier carrier, Payload payload) {
        // A carrier of OTHER is never accepted, and a payload of OTHER matches no carrier.
        return switch (carrier) {
            case CUVETTE -> payload == Payload.LIQUID;
            case GLASS_SLIDE -> payload == Payload.POWDER;
            case EUDIOMETER -> payload == Payload.GAS;
            case OTHER -> false;
        };
    }

    public static boolean accepts(class_1799 stack) {
        return accepts(carrierOf(stack), payloadOf(stack));
    }

    public static Carrier carrierOf(class_1799 stack) {
        if (stack.method_31574(ModItems.CUVETTE)) {
            return Carrier.CUVETTE;
        }

        if (stack.method_31574(ModItems.GLASS_SLIDE)) {
            return Carrier.GLASS_SLIDE;
        }

        return stack.method_31574(ModItems.EUDIOMETER) ? Carrier.EUDIOMETER : Carrier.OTHER;
    }

    public static Payload payloadOf(class_1799 stack) {
        SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
        // A missing or zero-volume solution, or one that is neither gas nor LIQUID or AQUEOUS,
        // falls through to the powder check.
        if (solution != null && solution.getVolume() > 0) {
            if (solution.isGas()) {
                return Payload.GAS;
            }

            if (solution.getPhysicalState() == PhysicalState.LIQUID
                    || solution.getPhysicalState() == PhysicalState.AQUEOUS) {
                return Payload.LIQUID;
            }
        }

        // A cuvette holding a powder specimen is therefore POWDER and is rejected by accepts.
        return GlassSlideItem.hasPowderSpecimen(stack) ? Payload.POWDER : Payload.OTHER;
    }

    public static class_1799 emptyCarrier(class_1799 loaded) {
        // Empty carriers and mismatched pairs throw here, because accepts rejects them.
        if (!accepts(loaded)) {
            throw new IllegalArgumentException("Not a valid Spectrometer sample carrier");
        }

        class_1799 empty = loaded.method_46651(1);
        // Removes every listed sample, label and batch component, so no sample data is left on the
        // returned stack.
        empty.method_57381(ModDataComponentTypes.SOLUTION);
        empty.method_57381(ModDataComponentTypes.CUVETTE_SAMPLE);
        empty.method_57381(ModDataComponentTypes.CRYSTAL);
        empty.method_57381(ModDataComponentTypes.POWDER);
        empty.method_57381(ModDataComponentTypes.POWDER_MIXTURE);
        empty.method_57381(ModDataComponentTypes.MOLECULE_STRUCTURE);
        empty.method_57381(ModDataComponentTypes.CALIBRATED_SOLUTION);
        empty.method_57381(ModDataComponentTypes.PREPARED_REAGENT);
        empty.method_57381(ModDataComponentTypes.REAGENT_LABEL);
        empty.method_57381(ModDataComponentTypes.CHEMISTRY_BATCH_ID);
        return ModUtil.normalizeEmptyLabware(empty);
    }

    private SpectrometerSampleRules() {}
}

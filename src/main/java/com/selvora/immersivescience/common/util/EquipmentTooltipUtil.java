/*
 * Builds tooltip text for an equipped stack. An empty stack gets a fixed key; a stack with a
 * crystal component gets a crystal or powder line with its name and its mass in grams; any other
 * stack gets its name, prefixed by the count when above one. labeled passes that text as the
 * argument of a given translation key.
 */
package com.selvora.immersivescience.common.util;

import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;

import java.util.Locale;

import net.minecraft.class_1799;
import net.minecraft.class_2561;

/** Tooltip text describing equipped item contents, including crystals and powders. */
public final class EquipmentTooltipUtil {
    private EquipmentTooltipUtil() {}

    public static class_2561 contents(class_1799 stack) {
        if (stack.method_7960()) return class_2561.method_43471("tooltip.immersive-science.equipment.empty");
        CrystalComponent powder = stack.method_57824(ModDataComponentTypes.CRYSTAL);
        if (powder != null) {
            // Any stack with the crystal component that is not the crystal item itself is treated
            // as ground powder.
            boolean ground = stack.method_31574(ModItems.CRYSTAL) == false;
            // Name precedence: a disclosed formula gives the current identity label, else the
            // molecule summary's display name, else '?-N' when the substance order is positive,
            // else a generic unknown powder or crystal key.
            class_2561 name = ChemistryPresentation.disclosedFormulaOf(powder.uuid()).isPresent()
                    ? class_2561.method_43470(ChemistryPresentation.currentIdentityLabel(powder.uuid()))
                    : powder.molecule().map(summary -> class_2561.method_43470(summary.displayName(powder.uuid())))
                        .orElseGet(() -> {
                            int ordinal = ChemistryPresentation.resolvedSubstanceOrderOf(powder.uuid());
                            return ordinal > 0
                                    ? class_2561.method_43470("?-" + ordinal)
                                    : class_2561.method_43471(ground
                                        ? "tooltip.immersive-science.equipment.unknown_powder"
                                        : "tooltip.immersive-science.equipment.unknown_crystal");
                        });
            String key = ground ? "tooltip.immersive-science.equipment.powder"
                    : "tooltip.immersive-science.equipment.crystal";
            // Mass is stored in milligrams and shown in grams to three places, for example 1500
            // gives '1.500 g'.
            return class_2561.method_43469(key, name,
                    class_2561.method_43470(String.format(Locale.ROOT, "%.3f g",
                            powder.massMilligrams() / 1_000.0)));
        }
        class_2561 name = stack.method_7964();
        // A stack of 5 becomes '5 ' followed by its name; a single item shows the name alone.
        return stack.method_7947() > 1 ? class_2561.method_43470(stack.method_7947() + " ").method_10852(name) : name;
    }

    public static class_2561 labeled(String translationKey, class_1799 stack) {
        return class_2561.method_43469(translationKey, contents(stack));
    }
}

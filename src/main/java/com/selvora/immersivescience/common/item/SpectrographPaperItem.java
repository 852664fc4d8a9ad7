/*
 * Holds one captured spectrograph on a sheet and files it into a lab notebook when the sheet is
 * clicked onto a notebook slot. While the SPECTROGRAPH component is present, the same component
 * drives the tooltip data, the fixed display name and whether the sheet can attach to a notebook.
 * Filing records the graph in the notebook owner's research and consumes one sheet.
 */
package com.selvora.immersivescience.common.item;

import com.selvora.immersivescience.common.cca.ChemistryResearchComponent;
import com.selvora.immersivescience.common.component.SpectrographComponent;
import com.selvora.immersivescience.common.item.tooltip.SpectrographTooltipData;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;

import java.util.Optional;

import net.minecraft.class_1657;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5536;
import net.minecraft.class_5632;

/** A sheet holding one captured IR/NMR spectrograph that can be filed into a lab notebook. */
public final class SpectrographPaperItem extends class_1792
        implements NotebookAttachmentItem {

    public SpectrographPaperItem(class_1793 settings) {
        super(settings);
    }

    @Override
    public Optional<class_5632> method_32346(class_1799 stack) {
        SpectrographComponent graph = stack.method_57824(ModDataComponentTypes.SPECTROGRAPH);
        // A blank sheet supplies no tooltip image.
        return graph == null ? Optional.empty()
                : Optional.of(new SpectrographTooltipData(graph));
    }

    @Override
    public class_2561 method_7864(class_1799 stack) {
        // The fixed literal name is used only when a graph is present; a blank sheet keeps its
        // default name.
        return stack.method_57826(ModDataComponentTypes.SPECTROGRAPH)
                ? class_2561.method_43470("IR / NMR Spectrograph")
                : super.method_7864(stack);
    }

    @Override
    public boolean canAttachToNotebook(class_1799 stack) {
        return stack.method_57826(ModDataComponentTypes.SPECTROGRAPH);
    }

    @Override
    public boolean method_31565(class_1799 stack, class_1735 slot, class_5536 clickType,
            class_1657 player) {
        SpectrographComponent graph = stack.method_57824(
                ModDataComponentTypes.SPECTROGRAPH);
        // Only a sheet with a graph, clicked onto a lab notebook, is handled; anything else passes
        // through.
        if (graph == null || !slot.method_7677().method_31574(ModItems.LAB_NOTEBOOK))
            return false;
        // The client reports the click as handled without filing; the server does the work.
        if (player.method_5770().method_8608())
            return true;
        if (!(player instanceof class_3222 serverPlayer))
            return false;
        class_3222 owner = LabNotebookItem.resolveWritableOwner(
                serverPlayer,
                slot.method_7677());
        // Without a writable owner the click is still reported as handled, but nothing is filed
        // and the sheet is kept.
        if (owner == null)
            return true;
        ChemistryResearchComponent.get(owner).fileSpectrograph(graph);
        // One sheet is removed only after the graph has been filed to the owner's research.
        stack.method_57008(1, player);
        player.method_5770().method_8396(null, player.method_24515(),
                class_3417.field_17481, class_3419.field_15248, 0.26F, 1.0F);
        return true;
    }
}

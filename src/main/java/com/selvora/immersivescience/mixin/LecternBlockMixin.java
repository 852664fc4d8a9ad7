/*
 * Takes over right-clicks on a lectern that holds the lab notebook; any other lectern falls
 * through to vanilla. A held chromatogram or spectrograph is filed into the research of the
 * notebook's writable owner and one item is used up. Sneaking takes the notebook back out, and any
 * other click opens the notebook on the server. Every branch past the first check sets a return
 * value, which cancels vanilla lectern handling on both client and server.
 */
package com.selvora.immersivescience.mixin;

import com.selvora.immersivescience.common.cca.ChemistryResearchComponent;
import com.selvora.immersivescience.common.component.ChromatogramComponent;
import com.selvora.immersivescience.common.component.SpectrographComponent;
import com.selvora.immersivescience.common.item.LabNotebookItem;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3715;
import net.minecraft.class_3722;
import net.minecraft.class_3965;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3715.class)
public abstract class LecternBlockMixin {
    @Inject(method = "onUse", at = @At("HEAD"), cancellable = true)
    private void immersivescience$openInstalledNotebook(
            class_2680 state,
            class_1937 world,
            class_2338 pos,
            class_1657 player,
            class_3965 hit,
            CallbackInfoReturnable<class_1269> cir) {
        // The lectern's block entity must hold the lab notebook; otherwise the method returns and
        // vanilla handles the click.
        if (!(world.method_8321(pos)
                instanceof class_3722 lectern)
                || !lectern.method_17520().method_31574(ModItems.LAB_NOTEBOOK)) return;

        class_1799 held = player.method_6047();
        ChromatogramComponent chromatogram =
                held.method_57824(ModDataComponentTypes.CHROMATOGRAM);
        // State changes happen only on a server with a server player. The client still sets the
        // side-dependent result, so vanilla is cancelled there too.
        if (chromatogram != null) {
            if (!world.method_8608()
                    && player instanceof class_3222 serverPlayer) {
                // The owner is resolved from the clicking player and the installed notebook. A
                // null owner ends the click with a fixed result, and nothing is saved or used up.
                class_3222 owner = LabNotebookItem.resolveWritableOwner(
                        serverPlayer, lectern.method_17520());
                if (owner == null) {
                    cir.setReturnValue(class_1269.field_5812);
                    return;
                }
                ChemistryResearchComponent.get(owner).saveChromatogram(chromatogram);
                // One item is removed from the held stack only after the save succeeds. The sound
                // then plays at the lectern with no excluded player, at volume 0.55 and pitch
                // 1.08.
                held.method_57008(1, player);
                world.method_8396(null, pos, class_3417.field_17481,
                        class_3419.field_15248, 0.55f, 1.08f);
            }
            cir.setReturnValue(class_1269.method_29236(world.method_8608()));
            return;
        }
        SpectrographComponent spectrograph =
                held.method_57824(ModDataComponentTypes.SPECTROGRAPH);
        // The same flow as the chromatogram, except the spectrograph is filed. Because the
        // chromatogram is checked first, a stack carrying both is handled only as a chromatogram.
        if (spectrograph != null) {
            if (!world.method_8608()
                    && player instanceof class_3222 serverPlayer) {
                class_3222 owner = LabNotebookItem.resolveWritableOwner(
                        serverPlayer, lectern.method_17520());
                if (owner == null) {
                    cir.setReturnValue(class_1269.field_5812);
                    return;
                }
                ChemistryResearchComponent.get(owner).fileSpectrograph(spectrograph);
                held.method_57008(1, player);
                world.method_8396(null, pos, class_3417.field_17481,
                        class_3419.field_15248, 0.55f, 1.08f);
            }
            cir.setReturnValue(class_1269.method_29236(world.method_8608()));
            return;
        }

        // Sneaking with any other item removes the notebook instead of opening it.
        if (player.method_5715()) {
            if (!world.method_8608()) {
                // The notebook is copied before the lectern's book is set to empty, so the
                // handed-over stack does not depend on the lectern's slot. The block state is
                // updated to no book before the copy is given.
                class_1799 notebook = lectern.method_17520().method_7972();
                lectern.method_17514(class_1799.field_8037, player);
                class_3715.method_17473(player, world, pos, state, false);
                ModUtil.give(player, notebook);
            }
            cir.setReturnValue(class_1269.method_29236(world.method_8608()));
            return;
        }

        // A plain click opens the installed notebook for the server player, with the third
        // argument set to true.
        if (!world.method_8608()
                && player instanceof class_3222 serverPlayer) {
            LabNotebookItem.openNotebook(serverPlayer,
                    lectern.method_17520(), true);
        }
        cir.setReturnValue(class_1269.method_29236(world.method_8608()));
    }
}

/*
 * Moves powder between a scoopula and a clicked carrier slot holding a test tube, weigh boat or
 * glass slide. A scoopula that holds powder deposits it into the target; an empty scoopula draws a
 * sampled amount out of a single powder-holding target. PowderTransferUtil does the actual mass
 * transfer. This class guards which carriers qualify, splits one carrier off a stack when needed,
 * and fixes up glass slides after a deposit.
 */
package com.selvora.immersivescience.common.item;

import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.component.ScoopulaAmountComponent;
import com.selvora.immersivescience.common.util.LaboratorySoundFamilies;
import com.selvora.immersivescience.common.util.PowderTransferUtil;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;

import net.minecraft.class_1657;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_5536;

public final class ScoopulaItem extends class_1792 {

    public ScoopulaItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public boolean method_31565(class_1799 stack, class_1735 slot, class_5536 clickType, class_1657 player) {
        class_1799 target = slot.method_7677();
        boolean glassSlide = target.method_31574(ModItems.GLASS_SLIDE);
        boolean acceptsPowder = target.method_31574(ModItems.TEST_TUBE)
                || target.method_31574(ModItems.WEIGH_BOAT)
                || glassSlide;
        if (!acceptsPowder
                || target.method_57826(ModDataComponentTypes.SOLUTION)
                || glassSlide && target.method_57826(ModDataComponentTypes.SAMPLE))
            return false;
        // A non-empty slide accepts no further powder from the scoopula.
        if (glassSlide && stack.method_57826(ModDataComponentTypes.CRYSTAL) && !GlassSlideItem.isEmpty(target))
            return false;

        // Powder that cannot be split stays locked as a whole batch.
        if ((stack.method_57826(ModDataComponentTypes.CRYSTAL)
                || target.method_57826(ModDataComponentTypes.CRYSTAL))
                && !PowderTransferUtil.canSplitPowder(stack, target)) {
            if (!player.method_5770().method_8608())
                player.method_7353(class_2561.method_43471(
                        "message.immersive-science.chemistry.solid_batch_locked"), true);
            return false;
        }

        // The client only predicts the outcome: it reports handled whenever either side holds
        // powder and leaves the real transfer to the server.
        if (player.method_5770().method_8608())
            return stack.method_57826(ModDataComponentTypes.CRYSTAL)
                    || target.method_57826(ModDataComponentTypes.CRYSTAL);

        if (stack.method_57826(ModDataComponentTypes.CRYSTAL)) {
            CrystalComponent sourcePowder = stack.method_57824(
                    ModDataComponentTypes.CRYSTAL);
            // A lone carrier receives the powder in place. If the deposit fails, the method
            // returns false and nothing else changes.
            if (target.method_7947() == 1) {
                if (!PowderTransferUtil.deposit(player.method_5770(), stack, target))
                    return false;
                if (glassSlide) {
                    markPowderOnly(target);
                    restoreKnownIdentity(target, sourcePowder);
                }
                slot.method_7668();
                playPowderTransferSound(player);
                return true;
            }

            // In a stack of several carriers, one is copied off and filled. A full inventory
            // (negative slot index) aborts before anything is removed.
            int emptySlot = player.method_31548().method_7376();
            if (emptySlot < 0)
                return false;
            class_1799 filledCarrier = target.method_46651(1);
            // The copy is filled first and the original stack is shrunk only on success, so a
            // failed deposit removes no carrier.
            if (!PowderTransferUtil.deposit(player.method_5770(), stack, filledCarrier))
                return false;
            if (glassSlide) {
                markPowderOnly(filledCarrier);
                restoreKnownIdentity(filledCarrier, sourcePowder);
            }
            target.method_7934(1);
            player.method_31548().method_5447(emptySlot, filledCarrier);
            slot.method_7668();
            playPowderTransferSound(player);
            return true;
        }

        CrystalComponent powder = target.method_57824(ModDataComponentTypes.CRYSTAL);
        // Drawing needs exactly one carrier holding a positive mass. A stacked carrier would force
        // every item in the stack to share the same powder data.
        if (powder == null || target.method_7947() != 1 || powder.massMilligrams() <= 0)
            return false;
        ScoopulaAmountComponent amount = stack.method_57824(
                ModDataComponentTypes.SCOOPULA_AMOUNT);
        // A slide is emptied completely: with 40 mg on it, 40 mg is requested. Other carriers use
        // the scoopula's amount setting, or DEFAULT when it has none, sampled with the player's
        // random source.
        int requested = glassSlide ? powder.massMilligrams()
                : amount == null
                        ? ScoopulaAmountComponent.DEFAULT.sampledMilligrams(player.method_59922())
                        : amount.sampledMilligrams(player.method_59922());
        int collected = PowderTransferUtil.splitPowder(
                target,
                stack,
                requested);
        // If splitPowder collects nothing, the click counts as unhandled and no sound plays.
        if (collected <= 0)
            return false;
        slot.method_7668();
        playPowderTransferSound(player);
        return true;
    }

    private static void playPowderTransferSound(class_1657 player) {
        // Pitch is 0.98 plus 0.04 times a random float, so repeated scoops vary slightly.
        player.method_5770().method_43128(
                null,
                player.method_23317(),
                player.method_23318(),
                player.method_23321(),
                LaboratorySoundFamilies.SCOOPULA_POWDER_TINK,
                player.method_5634(),
                0.5F,
                0.98F + player.method_59922().method_43057() * 0.04F);
    }

    /** Removes the microscope-viewable marker so the slide holds powder only. */
    private static void markPowderOnly(class_1799 slide) {
        // Runs after a powder deposit onto a slide, so the slide is no longer marked
        // microscope-viewable.
        slide.method_57381(ModDataComponentTypes.MICROSCOPE_VIEWABLE);
    }

    /** Restores the source's known molecule on the deposited crystal when it is the same powder. */
    private static void restoreKnownIdentity(class_1799 slide, CrystalComponent source) {
        // Skipped when there is no known molecule to restore, or when the slide holds a powder
        // mixture rather than a single powder.
        if (source == null || source.molecule().isEmpty()
                || slide.method_57826(ModDataComponentTypes.POWDER_MIXTURE))
            return;
        CrystalComponent deposited = slide.method_57824(ModDataComponentTypes.CRYSTAL);
        // The molecule is copied back only when the deposited crystal keeps the source's UUID.
        // Mass, purity and colour stay as the deposit set them.
        if (deposited != null && deposited.uuid().equals(source.uuid()))
            slide.method_57379(ModDataComponentTypes.CRYSTAL, new CrystalComponent(
                    source.molecule(),
                    deposited.uuid(),
                    deposited.color(),
                    deposited.purityBasisPoints(),
                    deposited.massMilligrams(),
                    deposited.originalMassMilligrams()));
    }
}

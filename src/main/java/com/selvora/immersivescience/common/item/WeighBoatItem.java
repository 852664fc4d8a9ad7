/*
 * A placeable block item that also moves powder between vessels. Use on a block first tries a
 * powder transfer into a placed vessel, and places the block only when that returns PASS. Placing
 * a boat with a CRYSTAL component puts its contents into the new BeakerBlockEntity. In
 * inventories, the two click hooks pour a powder-only stack into a stack that can receive powder,
 * in either direction, and play a pour sound only when something moved.
 */
package com.selvora.immersivescience.common.item;

import com.selvora.immersivescience.common.block.entity.BeakerBlockEntity;
import com.selvora.immersivescience.common.util.PowderTransferUtil;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModSounds;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1735;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_2248;
import net.minecraft.class_5536;
import net.minecraft.class_5630;

public final class WeighBoatItem extends class_1747 {
    public WeighBoatItem(class_2248 block, class_1792.class_1793 settings) {
        super(block, settings);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1269 transfer = PowderTransferUtil.interactWithPlacedPowderVessel(context);
        // Any result other than PASS means the transfer handled the use, so placement is skipped.
        if (transfer != class_1269.field_5811) return transfer;
        return super.method_7884(context);
    }

    @Override
    public class_1269 method_7712(class_1750 context) {
        // The one-item copy is taken before placing, because placement can shrink the held stack;
        // the copy keeps the components the beaker needs.
        class_1799 placedStack = context.method_8041().method_46651(1);
        class_1269 result = super.method_7712(context);
        // Contents go in only for an accepted placement on the server, of a boat with CRYSTAL,
        // where the placed block entity is a BeakerBlockEntity. The beaker is synced after its
        // held stack is set.
        if (result.method_23665()
                && !context.method_8045().method_8608()
                && placedStack.method_57826(ModDataComponentTypes.CRYSTAL)
                && context.method_8045().method_8321(context.method_8037()) instanceof BeakerBlockEntity beaker) {
            beaker.setHeldStack(PowderTransferUtil.powderCarrier(placedStack));
            beaker.sync();
        }
        return result;
    }

    @Override
    public boolean method_31565(
            class_1799 stack,
            class_1735 slot,
            class_5536 clickType,
            class_1657 player
    ) {
        class_1799 other = slot.method_7677();
        // The carried boat is the source here. It must hold only powder and the slot's stack must
        // accept powder; otherwise the click is left to default handling.
        if (!PowderTransferUtil.containsOnlyPowder(stack)
                || !PowderTransferUtil.canReceivePowder(other)) {
            return false;
        }

        // The client claims the click. On the server the transfer result is the return value, so a
        // failed transfer returns false.
        if (player.method_5770().method_8608()) return true;
        boolean transferred = PowderTransferUtil.transferBetweenVessels(player.method_5770(), stack, other);
        if (transferred) {
            slot.method_7668();
            player.method_5783(
                    ModSounds.ITEM_POWDER_POUR,
                    0.22f,
                    0.98f
            );
        }
        return transferred;
    }

    @Override
    public boolean method_31566(
            class_1799 stack,
            class_1799 other,
            class_1735 slot,
            class_5536 clickType,
            class_1657 player,
            class_5630 cursorStackReference
    ) {
        // The roles are reversed: the cursor stack is the source and this boat in the slot
        // receives, with a higher pour pitch than the other direction.
        if (!PowderTransferUtil.containsOnlyPowder(other)
                || !PowderTransferUtil.canReceivePowder(stack)) {
            return false;
        }

        if (player.method_5770().method_8608()) return true;
        boolean transferred = PowderTransferUtil.transferBetweenVessels(player.method_5770(), other, stack);
        if (transferred) {
            slot.method_7668();
            player.method_5783(
                    ModSounds.ITEM_POWDER_POUR,
                    0.22f,
                    1.04f
            );
        }
        return transferred;
    }
}

/*
 * Gives lab vessel items inventory-slot transfers and burette tooltip lines, keyed by the
 * VesselProfile each item is built with. The two click hooks try the same three transfers in a
 * fixed order: a flask into a test tube, test tube to test tube, then powder between vessels. The
 * only difference is which stack plays which role. In method_31565 the held vessel is clicked onto
 * a slot, and in method_31566 a cursor stack is clicked onto this vessel. Each hook claims the
 * click on the client by returning true once a check passes. The server performs the transfer
 * through VesselInventoryTransfer or PowderTransferUtil, then marks the slot changed and plays a
 * sound only if something moved.
 */
package com.selvora.immersivescience.common.item;

import com.selvora.immersivescience.common.chemistry.vessel.VesselInventoryTransfer;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.ColumnStateComponent;
import com.selvora.immersivescience.common.util.PowderTransferUtil;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModSounds;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_5536;
import net.minecraft.class_5630;

/**
 * Lab vessel item that handles transfers between vessels in inventory slots.
 */
public class PortableVesselItem extends class_1792 {
    /**
     * Decides which transfers and tooltip lines apply. Only TEST_TUBE and BURETTE are checked
     * here.
     */
    private final VesselProfile profile;

    public PortableVesselItem(class_1792.class_1793 settings, VesselProfile profile) {
        super(settings);
        this.profile = profile;
    }

    public VesselProfile profile() {
        return profile;
    }

    /**
     * Adds lines only for burettes. A packed column shows a resin line, plus a progress line when
     * used, and a separate line shows when the automatic stopcock flag is set.
     */
    @Override
    public void method_7851(
            class_1799 stack,
            class_1792.class_9635 context,
            List<class_2561> tooltip,
            class_1836 type
    ) {
        super.method_7851(stack, context, tooltip, type);
        ColumnStateComponent column = stack.method_57824(ModDataComponentTypes.COLUMN_STATE);
        if (profile == VesselProfile.BURETTE && column != null && column.packed()) {
            tooltip.add(class_2561.method_43471(column.used()
                            ? "tooltip.immersive-science.column.used_resin"
                            : "tooltip.immersive-science.column.packed_resin")
                    .method_27692(column.used() ? class_124.field_1063 : class_124.field_1080));
            // The progress argument is the constant 100, so a used column always shows the same
            // value.
            if (column.used()) {
                tooltip.add(class_2561.method_43469(
                                "tooltip.immersive-science.column.progress",
                                100
                        )
                        .method_27692(class_124.field_1075));
            }
        }
        // Boolean.TRUE.equals treats a missing stopcock component, which reads as null, the same
        // as false.
        if (profile == VesselProfile.BURETTE
                && Boolean.TRUE.equals(stack.method_57824(ModDataComponentTypes.AUTOMATIC_STOPCOCK))) {
            tooltip.add(class_2561.method_43471("tooltip.immersive-science.burette.automatic_stopcock")
                    .method_27692(class_124.field_1065));
        }
    }

    /**
     * The held stack is this vessel and the slot stack is the target. Returning false leaves the
     * click to normal inventory handling.
     */
    @Override
    public boolean method_31565(
            class_1799 stack,
            class_1735 slot,
            class_5536 clickType,
            class_1657 player
    ) {
        class_1799 target = slot.method_7677();
        // This vessel must be a test tube, and the flask is the slot stack, passed first.
        if (profile == VesselProfile.TEST_TUBE
                && VesselInventoryTransfer.canTransferFlaskIntoTestTube(target, stack)) {
            if (player.method_5770().method_8608()) return true;
            boolean transferred = VesselInventoryTransfer.transferFlaskIntoTestTube(target, stack, player);
            if (transferred) {
                slot.method_7668();
                player.method_5783(ModSounds.ITEM_LAB_VESSEL_TRANSFER, 0.40f, 1.0f);
            }
            return transferred;
        }
        if (profile == VesselProfile.TEST_TUBE
                && VesselInventoryTransfer.canTransferBetweenTestTubes(stack, target)) {
            if (player.method_5770().method_8608()) return true;
            boolean transferred = VesselInventoryTransfer.transferBetweenTestTubes(stack, target, player);
            if (transferred) {
                slot.method_7668();
                player.method_5783(ModSounds.ITEM_LAB_VESSEL_TRANSFER, 0.40f, 1.0f);
            }
            return transferred;
        }
        // Powder goes from this held vessel into the slot's vessel. The only condition is that the
        // held vessel contains only powder, so the transfer is not limited to test tubes.
        if (PowderTransferUtil.containsOnlyPowder(stack)
                && PowderTransferUtil.canReceivePowder(target)) {
            if (player.method_5770().method_8608()) return true;
            boolean transferred = PowderTransferUtil.transferBetweenVessels(player.method_5770(), stack, target);
            if (transferred) {
                slot.method_7668();
                player.method_5783(ModSounds.ITEM_POWDER_POUR, 0.22f, 0.98f);
            }
            return transferred;
        }
        return false;
    }

    /**
     * Mirrors method_31565 for a cursor stack clicked onto this vessel in its slot. Here the
     * cursor stack plays the held-vessel role and this stack the target role.
     */
    @Override
    public boolean method_31566(
            class_1799 stack,
            class_1799 cursorStack,
            class_1735 slot,
            class_5536 clickType,
            class_1657 player,
            class_5630 cursorStackReference
    ) {
        if (profile == VesselProfile.TEST_TUBE
                && VesselInventoryTransfer.canTransferFlaskIntoTestTube(cursorStack, stack)) {
            if (player.method_5770().method_8608()) return true;
            boolean transferred = VesselInventoryTransfer.transferFlaskIntoTestTube(cursorStack, stack, player);
            if (transferred) {
                slot.method_7668();
                player.method_5783(ModSounds.ITEM_LAB_VESSEL_TRANSFER, 0.40f, 1.0f);
            }
            return transferred;
        }
        // The slot's tube is passed first and the cursor tube second, which reverses the
        // held-then-slot order used in method_31565.
        if (profile == VesselProfile.TEST_TUBE
                && VesselInventoryTransfer.canTransferBetweenTestTubes(stack, cursorStack)) {
            if (player.method_5770().method_8608()) return true;
            boolean transferred = VesselInventoryTransfer.transferBetweenTestTubes(stack, cursorStack, player);
            if (transferred) {
                slot.method_7668();
                player.method_5783(ModSounds.ITEM_LAB_VESSEL_TRANSFER, 0.40f, 1.0f);
            }
            return transferred;
        }
        // The cursor vessel must contain only powder, and it pours into this vessel.
        if (PowderTransferUtil.containsOnlyPowder(cursorStack)
                && PowderTransferUtil.canReceivePowder(stack)) {
            if (player.method_5770().method_8608()) return true;
            boolean transferred = PowderTransferUtil.transferBetweenVessels(player.method_5770(), cursorStack, stack);
            if (transferred) {
                slot.method_7668();
                player.method_5783(ModSounds.ITEM_POWDER_POUR, 0.22f, 1.04f);
            }
            return transferred;
        }
        return false;
    }
}

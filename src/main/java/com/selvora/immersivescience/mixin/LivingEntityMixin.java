/*
 * Adds per-tick bookkeeping and overridable hooks to class_1309. At the tail of each tick, for
 * class_1657 instances where method_8608 is false, it compares the four armor slots with the stack
 * objects seen last tick to fire immersivescience$onArmorEquipped. The same tick work tags face
 * masks, gowns and goggles with a WEARABLE_ID and queues the ids of tagged gear that left the head
 * or chest slot; a separate tick-tail injection then marks the matching inventory or cursor stack
 * as DIRTY_GEAR. It also strips transfer preferences from pipettes and graduated cylinders,
 * records hazmat wear to cap head rotation, refuses dirty gear or mixing a hazmat suit with other
 * armor, and raises warp fatigue after a successful teleport.
 */
package com.selvora.immersivescience.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.selvora.immersivescience.common.cca.WearableHeightPreferenceComponent;
import com.selvora.immersivescience.common.component.DirtyGearComponent;
import com.selvora.immersivescience.common.component.GoggleHeightComponent;
import com.selvora.immersivescience.common.component.MaskHeightComponent;
import com.selvora.immersivescience.common.component.WearableIdComponent;
import com.selvora.immersivescience.common.disease.effect.WarpFatigueDiseaseEffect;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModBlocks;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1738;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class LivingEntityMixin extends EntityMixin {
    @Shadow public abstract class_1799 method_6118(class_1304 slot);

    @Shadow public abstract class_1799 method_6047();

    /**
     * Previous tick's head and chest values as returned by method_7972. They are taken after the
     * WEARABLE_ID tag is added, so the next tick's comparison sees the id.
     */
    @Unique
    private class_1799 lastHeadStack = class_1799.field_8037;
    @Unique
    private class_1799 lastChestStack = class_1799.field_8037;
    /**
     * Ids of gear that left a slot this tick. immersivescience$checkWearableSlot fills it and
     * immersivescience$convertToDirtyGear empties it.
     */
    @Unique
    private final List<UUID> pendingDirtyMarks = new ArrayList<>();
    /**
     * Id of the goggles or mask that last had a height applied. It is null when neither is worn,
     * so putting the same item back on applies the preference again.
     */
    @Unique
    private UUID lastHeadWearableId;
    /**
     * Stays false until the first server-side armor poll finishes, so armor already worn when
     * polling starts fires no equip event.
     */
    @Unique
    private boolean armorSnapshotInitialized;
    /**
     * Stack objects seen in each armor slot last tick. They are compared by identity, not by
     * contents.
     */
    @Unique
    private class_1799 lastArmorHeadReference = class_1799.field_8037;
    @Unique
    private class_1799 lastArmorChestReference = class_1799.field_8037;
    @Unique
    private class_1799 lastArmorLegsReference = class_1799.field_8037;
    @Unique
    private class_1799 lastArmorFeetReference = class_1799.field_8037;
    /**
     * Refreshed at every tick tail, so it reflects the equipment as of the end of the last tick.
     */
    @Unique
    protected boolean wearingHazmat;

    /**
     * Hook on the first value stored in tickCramming. Here it passes the value through unchanged,
     * and subclasses override it.
     */
    @ModifyVariable(
            method = "tickCramming",
            at = @At(value = "STORE", ordinal = 0)
    )
    protected int immersivescience$tickCramming(int maxCount) {
        return maxCount;
    }

    /**
     * No-op hook called once per slot when a new, non-empty stack object appears in an armor slot.
     * Subclasses override it.
     */
    protected void immersivescience$onArmorEquipped(class_1304 slot, class_1799 newStack) {
    }

    @Unique
    private static boolean immersivescience$isArmorEquipTransition(
            boolean snapshotInitialized,
            Object previousReference,
            Object currentReference,
            boolean currentIsEmpty) {

        // True only after the first snapshot, when the slot holds a different stack object than
        // last tick and that stack is not empty. For example, swapping helmet A for helmet B
        // fires. Taking a helmet off leaves the slot empty and does not fire. Changing the same
        // stack in place keeps the reference and does not fire.
        return snapshotInitialized
                && previousReference != currentReference
                && !currentIsEmpty;
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void immersivescience$pollArmorTransitions(CallbackInfo ci) {
        if (((Object) this) instanceof class_1657 player) {
            // Polling runs only where method_8608 is false, so the hook fires on one side only.
            if (player.method_5770().method_8608()) {
                return;
            }

            class_1799 headReference = player.method_6118(class_1304.field_6169);
            class_1799 chestReference = player.method_6118(class_1304.field_6174);
            class_1799 legsReference = player.method_6118(class_1304.field_6172);
            class_1799 feetReference = player.method_6118(class_1304.field_6166);

            if (immersivescience$isArmorEquipTransition(
                    this.armorSnapshotInitialized,
                this.lastArmorHeadReference,
                    headReference,
                    headReference.method_7960())) {
                this.immersivescience$onArmorEquipped(class_1304.field_6169, headReference);
            }

            if (immersivescience$isArmorEquipTransition(
                    this.armorSnapshotInitialized,
                this.lastArmorChestReference,
                    chestReference,
                    chestReference.method_7960())) {
                this.immersivescience$onArmorEquipped(class_1304.field_6174, chestReference);
            }

            if (immersivescience$isArmorEquipTransition(
                    this.armorSnapshotInitialized,
                this.lastArmorLegsReference,
                    legsReference,
                    legsReference.method_7960())) {
                this.immersivescience$onArmorEquipped(class_1304.field_6172, legsReference);
            }

            if (immersivescience$isArmorEquipTransition(
                    this.armorSnapshotInitialized,
                this.lastArmorFeetReference,
                    feetReference,
                    feetReference.method_7960())) {
                this.immersivescience$onArmorEquipped(class_1304.field_6166, feetReference);
            }

            // Snapshots are updated only after all four checks, so each check compares against the
            // previous tick. The flag is set after the first full pass.
            this.lastArmorHeadReference = headReference;
            this.lastArmorChestReference = chestReference;
            this.lastArmorLegsReference = legsReference;
            this.lastArmorFeetReference = feetReference;
            this.armorSnapshotInitialized = true;
        }
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void immersivescience$pollWearableSlots(CallbackInfo ci) {
        if (((Object) this) instanceof class_1657 player) {
            if (player.method_5770().method_8608()) return;

            class_1799 currentHead = player.method_6118(class_1304.field_6169);
            // Tagging happens inside the check, before the snapshot is taken. A newly worn mask
            // therefore already carries its id when it becomes the previous stack next tick.
            immersivescience$checkWearableSlot(this.lastHeadStack, currentHead, ModItems.FACE_MASK);
            this.lastHeadStack = currentHead.method_7972();
            this.immersivescience$applyHeightPreference(player, currentHead);

            class_1799 currentChest = player.method_6118(class_1304.field_6174);
            immersivescience$checkWearableSlot(this.lastChestStack, currentChest, ModItems.GOWN);
            this.lastChestStack = currentChest.method_7972();
        }
    }

    @Unique
    private void immersivescience$applyHeightPreference(class_1657 player, class_1799 currentHead) {
        boolean isGoggles = currentHead.method_31574(ModItems.GOGGLES);
        boolean isMask = currentHead.method_31574(ModItems.FACE_MASK);

        // Any other head item clears the remembered id, so putting the same goggles or mask on
        // again later counts as new.
        if (!isGoggles && !isMask) {
            this.lastHeadWearableId = null;
            return;
        }

        // Goggles get their id here; masks normally already have one from the slot check that runs
        // just before.
        WearableIdComponent wearableId = currentHead.method_57824(ModDataComponentTypes.WEARABLE_ID);
        if (wearableId == null) {
            wearableId = new WearableIdComponent(UUID.randomUUID());
            currentHead.method_57379(ModDataComponentTypes.WEARABLE_ID, wearableId);
        }

        // Height is written only when a different item appears. A height changed on the worn stack
        // is therefore not overwritten on every tick.
        if (!wearableId.id().equals(this.lastHeadWearableId)) {
            this.lastHeadWearableId = wearableId.id();
            WearableHeightPreferenceComponent preference = WearableHeightPreferenceComponent.get(player);
            if (isGoggles) {
                currentHead.method_57379(ModDataComponentTypes.GOGGLE_HEIGHT, new GoggleHeightComponent(preference.getGoggleHeight()));
            } else {
                currentHead.method_57379(ModDataComponentTypes.MASK_HEIGHT, new MaskHeightComponent(preference.getMaskHeight()));
            }
        }
    }

    @Unique
    private void immersivescience$checkWearableSlot(class_1799 lastStack, class_1799 currentStack, class_1792 wearable) {
        // Gives the current stack a fresh id when it is the tracked item and has none. Because
        // this runs before the comparison, a tagged current stack can be matched against the
        // previous id.
        if (currentStack.method_31574(wearable) && !currentStack.method_57826(ModDataComponentTypes.WEARABLE_ID)) {
            currentStack.method_57379(ModDataComponentTypes.WEARABLE_ID, new WearableIdComponent(UUID.randomUUID()));
        }

        // The previous stack counts only if it was the tracked item and was not already dirty. Its
        // id is queued when the slot now holds another item, an untagged stack, or one with a
        // different id. Example: a mask with id X is taken off and the slot is empty, so X is
        // queued. Keeping the same mask on leaves the ids equal and queues nothing.
        if (lastStack.method_31574(wearable)
                && !lastStack.method_57826(ModDataComponentTypes.DIRTY_GEAR)) {

            WearableIdComponent wearableId = lastStack.method_57824(ModDataComponentTypes.WEARABLE_ID);
            WearableIdComponent currentId = currentStack.method_57824(ModDataComponentTypes.WEARABLE_ID);
            if (wearableId != null && (!currentStack.method_31574(wearable)
                    || currentId == null || !wearableId.id().equals(currentId.id()))) {
                pendingDirtyMarks.add(wearableId.id());
            }
        }
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void immersivescience$convertToDirtyGear(CallbackInfo ci) {
        // Marks are queued only by the server-side polling, so this does work only there. The
        // queue is cleared even when this is not a class_1657.
        if (pendingDirtyMarks.isEmpty()) return;
        if (((Object) this) instanceof class_1657 player) {
            for (UUID id : pendingDirtyMarks) {
                // Each id marks at most one stack. An id whose stack is no longer in the searched
                // places is dropped when the queue is cleared.
                immersivescience$markStackDirtyById(player, id);
            }
        }
        pendingDirtyMarks.clear();
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void immersivescience$normalizeTransferPreferenceStacks(CallbackInfo ci) {
        if (!(((Object) this) instanceof class_1657 player) || player.method_5770().method_8608()) {
            return;
        }

        // Every server-side tick, removes PIPETTE_AMOUNT from pipettes and VESSEL_MARK from
        // graduated cylinders in the field_7547 and field_7544 lists.
        immersivescience$normalizeTransferPreferenceList(player.method_31548().field_7547);
        immersivescience$normalizeTransferPreferenceList(player.method_31548().field_7544);
    }

    @Unique
    private static void immersivescience$normalizeTransferPreferenceList(class_2371<class_1799> stacks) {
        for (class_1799 stack : stacks) {
            if (stack.method_31574(ModItems.PIPETTE)) {
                stack.method_57381(ModDataComponentTypes.PIPETTE_AMOUNT);
            }
            if (stack.method_31574(ModBlocks.GRADUATED_CYLINDER.method_8389())) {
                stack.method_57381(ModDataComponentTypes.VESSEL_MARK);
            }
        }
    }

    @Unique
    private static boolean immersivescience$markStackDirtyById(class_1657 player, UUID id) {
        // Searches field_7547, field_7548 and field_7544 in that order, then the cursor stack from
        // field_7512, and stops at the first stack with the id. Adding DIRTY_GEAR while removing
        // WEARABLE_ID means the stack cannot match again. The dirty flag also keeps the slot check
        // from queuing it again.
        if (immersivescience$markInListIfMatch(player.method_31548().field_7547, id)) return true;
        if (immersivescience$markInListIfMatch(player.method_31548().field_7548, id)) return true;
        if (immersivescience$markInListIfMatch(player.method_31548().field_7544, id)) return true;

        class_1799 cursorStack = player.field_7512.method_34255();
        WearableIdComponent cursorId = cursorStack.method_57824(ModDataComponentTypes.WEARABLE_ID);
        if (cursorId != null && cursorId.id().equals(id)) {
            cursorStack.method_57379(ModDataComponentTypes.DIRTY_GEAR, DirtyGearComponent.INSTANCE);
            cursorStack.method_57381(ModDataComponentTypes.WEARABLE_ID);
            return true;
        }

        return false;
    }

    @Unique
    private static boolean immersivescience$markInListIfMatch(class_2371<class_1799> list, UUID id) {
        // Marks only the first stack in the list whose id matches, and reports whether one was
        // found.
        for (class_1799 stack : list) {
            WearableIdComponent wearableId = stack.method_57824(ModDataComponentTypes.WEARABLE_ID);
            if (wearableId != null && wearableId.id().equals(id)) {
                stack.method_57379(ModDataComponentTypes.DIRTY_GEAR, DirtyGearComponent.INSTANCE);
                stack.method_57381(ModDataComponentTypes.WEARABLE_ID);
                return true;
            }
        }
        return false;
    }

    @Inject(method = "teleport", at = @At("RETURN"))
    private void immersivescience$warpFatigue(double x, double y, double z, boolean particleEffects, CallbackInfoReturnable<Boolean> cir) {
        // Warp fatigue rises only when the teleport returned true, and only for class_3222
        // instances.
        if (cir.getReturnValueZ() && ((Object) this) instanceof class_3222 player) {
            WarpFatigueDiseaseEffect.increase(player);
        }
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void immersivescience$trackHazmat(CallbackInfo ci) {
        wearingHazmat = ModUtil.isWearingHazmatSuit((class_1309)(Object) this);
    }

    @ModifyReturnValue(method = "getMaxRelativeHeadRotation", at = @At("RETURN"))
    private float immersivescience$hazmatHeadRotation(float original) {
        // While a hazmat suit was worn at the last tick tail, the maximum relative head rotation
        // is fixed at 15.0 instead of the original value.
        return wearingHazmat ? 15.0f : original;
    }

    @ModifyReturnValue(
            method = "canEquip",
            at = @At("RETURN")
    )
    private boolean immersivescience$canEquipHazmat(boolean original, class_1799 stack) {
        // Dirty gear is refused even when the original result allowed it.
        if (stack.method_57826(ModDataComponentTypes.DIRTY_GEAR)) {
            return false;
        }
        // Only class_1738 items that the original check accepted are restricted further;
        // everything else keeps the original result.
        if (original && stack.method_7909() instanceof class_1738 armorItem) {
            class_1304 slot = armorItem.method_7685();
            return switch (slot) {
                // Any slot other than the chest is refused while the chest holds a hazmat suit.
                default -> {
                    class_1799 chestPlate = this.method_6118(class_1304.field_6174);
                    yield !ModUtil.isHazmatSuit(chestPlate);
                }
                case field_6174 -> {
                    class_1799 headSlot = this.method_6118(class_1304.field_6169);
                    class_1799 legsSlot = this.method_6118(class_1304.field_6172);
                    class_1799 feetSlot = this.method_6118(class_1304.field_6166);
                    // A hazmat suit goes on only when head, legs and feet are all empty; other
                    // chest items are allowed. For example, a worn helmet blocks the suit, and
                    // with the suit on, the default branch blocks the helmet.
                    yield !ModUtil.isHazmatSuit(stack) || headSlot.method_7960() && legsSlot.method_7960() && feetSlot.method_7960();
                }
            };
        }
        return original;
    }
}

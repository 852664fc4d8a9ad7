/*
 * Redirects mouse input for disease effects and lab equipment. The look-direction wrapper drops
 * negative horizontal motion under the clockwise effect. The scroll hook tries, in order, a
 * scoopula aimed at a scale, a delivery-tube valve, a heat source, a burette, and finally the
 * hovered item in an inventory screen. The first match sends a request built from the scroll's
 * sign and cancels vanilla scrolling; anything unmatched falls through to vanilla handling. Block
 * adjustments send the sign itself (scaled by the player's increment for scale targets), while
 * inventory items send the clamped new value.
 */
package com.selvora.immersivescience.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.selvora.immersivescience.common.block.BeakerBlock;
import com.selvora.immersivescience.common.block.HotplateBlock;
import com.selvora.immersivescience.common.block.TitrationStandBlock;
import com.selvora.immersivescience.common.block.entity.AbstractBeakerBlockEntity;
import com.selvora.immersivescience.common.block.entity.TitrationStandBlockEntity;
import com.selvora.immersivescience.common.cca.DiseasesComponent;
import com.selvora.immersivescience.common.cca.TransferIncrementPreferenceComponent;
import com.selvora.immersivescience.common.component.GoggleHeightComponent;
import com.selvora.immersivescience.common.component.MaskHeightComponent;
import com.selvora.immersivescience.common.component.PipetteAmountComponent;
import com.selvora.immersivescience.common.component.ScoopulaAmountComponent;
import com.selvora.immersivescience.common.item.LabVesselItem;
import com.selvora.immersivescience.common.network.AdjustDeliveryTubeRouteC2SPayload;
import com.selvora.immersivescience.common.network.AdjustDeliveryTubeValveC2SPayload;
import com.selvora.immersivescience.common.network.AdjustHotplateTemperatureC2SPayload;
import com.selvora.immersivescience.common.network.AdjustScaleIncrementC2SPayload;
import com.selvora.immersivescience.common.network.AdjustScaleTargetC2SPayload;
import com.selvora.immersivescience.common.network.AdjustTitrationDoseC2SPayload;
import com.selvora.immersivescience.common.network.SetGoggleHeightC2SPayload;
import com.selvora.immersivescience.common.network.SetMaskHeightC2SPayload;
import com.selvora.immersivescience.common.network.SetPipetteAmountC2SPayload;
import com.selvora.immersivescience.common.network.SetScoopulaAmountC2SPayload;
import com.selvora.immersivescience.common.network.SetVesselMarkC2SPayload;
import com.selvora.immersivescience.common.network.ToggleLabCoatButtonedC2SPayload;
import com.selvora.immersivescience.core.ModBlocks;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.disease.ModDiseaseEffects;
import com.selvora.immersivescience.mixin.compat.CreativeSlotAccessor;
import com.selvora.immersivescience.mixin.compat.HandledScreenAccessor;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_312;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_312.class)
public abstract class MouseMixin {
    /**
     * The client whose screen, player, world and crosshair target drive every check below.
     */
    @Shadow @Final private class_310 field_1779;

    @WrapOperation(
            method = "updateMouse",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/network/ClientPlayerEntity;changeLookDirection(DD)V"))
    private void immersivescience$clockwise(class_746 player, double cursorDeltaX, double cursorDeltaY,
                                            Operation<Void> original) {
        // Under CLOCKWISE, negative horizontal deltas become 0 and positive ones pass through:
        // -3.5 becomes 0.0, while 2.0 stays 2.0. Vertical motion is left as it is.
        original.call(player,
                DiseasesComponent.get(player).hasEffect(ModDiseaseEffects.CLOCKWISE)
                        ? Math.max(0.0, cursorDeltaX)
                        : cursorDeltaX,
                cursorDeltaY);
    }

    @Inject(method = "onMouseScroll", at = @At("HEAD"), cancellable = true)
    private void immersivescience$scrollWearableAdjust(long window, double horizontal, double vertical,
                                                       CallbackInfo ci) {
        // Vertical scroll wins; a purely horizontal scroll is negated instead, so horizontal 1.0
        // with vertical 0.0 gives -1.0. Every branch uses only Math.signum of this value, so a
        // trackpad delta of 0.2 counts the same as 1.0.
        double amount = vertical == 0.0 ? -horizontal : vertical;
        // With a scoopula in the main hand and a scale under the crosshair, Shift changes the
        // increment size and plain scrolling moves the scale's target.
        if (this.field_1779.field_1755 == null && this.field_1779.field_1724 != null && this.field_1779.field_1687 != null
                && this.field_1779.field_1724.method_6047().method_31574(ModItems.SCOOPULA)
                && this.field_1779.field_1765 instanceof class_3965 blockHit
                && this.field_1779.field_1687.method_8320(blockHit.method_17777()).method_27852(ModBlocks.SCALE)) {
            if (class_437.method_25443()) {
                ClientPlayNetworking.send(new AdjustScaleIncrementC2SPayload((int) Math.signum(amount)));
            } else {
                // The target moves by one increment in the scroll's direction; with a 50 mg
                // increment, a downward scroll (-1) sends -50.
                int step = TransferIncrementPreferenceComponent.get(this.field_1779.field_1724)
                        .getScaleIncrementMilligrams();
                ClientPlayNetworking.send(new AdjustScaleTargetC2SPayload(blockHit.method_17777(),
                        (int) Math.signum(amount) * step));
            }
            ci.cancel();
            return;
        }

        // Valves are checked before heat sources, so a valve on a beaker over a hotplate takes the
        // scroll instead of the temperature.
        if (this.field_1779.field_1755 == null && this.field_1779.field_1724 != null && this.field_1779.field_1687 != null
                && this.field_1779.field_1765 instanceof class_3965 valveHit) {
            class_2680 valveState = this.field_1779.field_1687.method_8320(valveHit.method_17777());
            var valveEntity = this.field_1779.field_1687.method_8321(valveHit.method_17777());
            // A beaker valve counts only if the beaker has a eudiometer delivery-tube valve, the
            // hit is not on a hotplate's non-beaker part, and the eye-position test using the
            // beaker's Y offset and valve route confirms a hit on the valve.
            boolean benchValve = valveEntity instanceof AbstractBeakerBlockEntity beaker
                    && beaker.getEudiometerDeliveryTubeValve() != null
                    && (!valveState.method_27852(ModBlocks.HOTPLATE)
                    || HotplateBlock.getTargetPart(valveState, valveHit) == HotplateBlock.TargetPart.BEAKER)
                    && BeakerBlock.isEudiometerDeliveryValveHit(valveHit.method_17777(), valveHit,
                    this.field_1779.field_1724.method_33571(), beaker.getYOffset(),
                    valveState.method_27852(ModBlocks.HOTPLATE),
                    beaker.getEudiometerDeliveryTubeValve().route());
            boolean standValve = valveState.method_27852(ModBlocks.RING_STAND)
                    && valveEntity instanceof TitrationStandBlockEntity stand
                    && stand.getDeliveryTubeValve() != null
                    && TitrationStandBlock.isDeliveryValveLeverHit(valveState, valveHit.method_17777(), valveHit,
                    this.field_1779.field_1724.method_33571(), stand);
            // Shift turns the valve and plain scrolling changes its route; a zero direction sends
            // nothing but still consumes the scroll.
            if (benchValve || standValve) {
                int direction = (int) Math.signum(amount);
                if (direction != 0) {
                    ClientPlayNetworking.send(class_437.method_25443()
                            ? new AdjustDeliveryTubeValveC2SPayload(valveHit.method_17777(), direction)
                            : new AdjustDeliveryTubeRouteC2SPayload(valveHit.method_17777(), direction));
                }
                ci.cancel();
                return;
            }
        }

        // Shift-scrolling over a hotplate, Bunsen burner, cooling basin or a ring stand's
        // heat-source part changes its temperature by one step. Without Shift these blocks fall
        // through to vanilla scrolling, because the screen check below returns when no screen is
        // open.
        if (this.field_1779.field_1755 == null && this.field_1779.field_1724 != null && this.field_1779.field_1687 != null
                && class_437.method_25443()
                && this.field_1779.field_1765 instanceof class_3965 heaterHit
                && (this.field_1779.field_1687.method_8320(heaterHit.method_17777()).method_27852(ModBlocks.HOTPLATE)
                || this.field_1779.field_1687.method_8320(heaterHit.method_17777()).method_27852(ModBlocks.BUNSEN_BURNER)
                || this.field_1779.field_1687.method_8320(heaterHit.method_17777()).method_27852(ModBlocks.COOLING_BASIN)
                || (this.field_1779.field_1687.method_8320(heaterHit.method_17777()).method_27852(ModBlocks.RING_STAND)
                && this.field_1779.field_1687.method_8321(heaterHit.method_17777()) instanceof TitrationStandBlockEntity stand
                && TitrationStandBlock.targetPart(heaterHit, heaterHit.method_17777(), stand)
                == TitrationStandBlock.TargetPart.HEAT_SOURCE))) {
            ClientPlayNetworking.send(new AdjustHotplateTemperatureC2SPayload(heaterHit.method_17777(),
                    (int) Math.signum(amount)));
            ci.cancel();
            return;
        }

        // Shift over a ring stand's upper attachment changes the titration dose, but only when the
        // stand's burette slot holds a burette; a hit on the stand's heat source was already taken
        // above.
        if (this.field_1779.field_1755 == null && this.field_1779.field_1724 != null && this.field_1779.field_1687 != null
                && class_437.method_25443()
                && this.field_1779.field_1765 instanceof class_3965 buretteHit
                && this.field_1779.field_1687.method_8320(buretteHit.method_17777()).method_27852(ModBlocks.RING_STAND)
                && this.field_1779.field_1687.method_8321(buretteHit.method_17777()) instanceof TitrationStandBlockEntity buretteStand
                && (buretteStand.getBurette().method_31574(ModItems.BURETTE)
                && TitrationStandBlock.targetPart(buretteHit, buretteHit.method_17777(), buretteStand)
                == TitrationStandBlock.TargetPart.UPPER_ATTACHMENT)) {
            ClientPlayNetworking.send(new AdjustTitrationDoseC2SPayload(buretteHit.method_17777(),
                    (int) Math.signum(amount)));
            ci.cancel();
            return;
        }

        // From here on the scroll acts on the hovered slot of a handled screen.
        if (!(this.field_1779.field_1755 instanceof class_465<?> screen)) {
            return;
        }

        var slot = ((HandledScreenAccessor) screen).immersivescience$getFocusedSlot();
        if (slot == null) {
            return;
        }

        // Creative slots wrap a real slot; unwrapping makes the inventory check and the sent index
        // refer to the underlying slot.
        if (slot instanceof CreativeSlotAccessor accessor) {
            slot = accessor.immersivescience$getWrappedSlot();
        }

        // Only slots backed by the player's inventory are adjusted, so container slots keep
        // vanilla behaviour.
        if (!(slot.field_7871 instanceof class_1661)) {
            return;
        }

        class_1799 stack = slot.method_7677();
        // Item kinds are checked in a fixed order: goggle height, mask height, lab coat, scoopula,
        // pipette, marked vessel. The first match handles the scroll, and a stack matching none is
        // left to vanilla.
        GoggleHeightComponent goggleHeight = stack.method_57824(ModDataComponentTypes.GOGGLE_HEIGHT);
        MaskHeightComponent maskHeight = stack.method_57824(ModDataComponentTypes.MASK_HEIGHT);
        if (goggleHeight != null) {
            // The height is clamped to MIN..MAX and sent only if it changed. At MAX, scrolling up
            // clamps back to MAX and sends no packet, yet the scroll is still consumed.
            int newHeight = class_3532.method_15340(goggleHeight.height() + (int) Math.signum(amount), GoggleHeightComponent.MIN, GoggleHeightComponent.MAX);
            if (newHeight != goggleHeight.height()) {
                ClientPlayNetworking.send(new SetGoggleHeightC2SPayload(slot.field_7874, newHeight));
            }
            ci.cancel();
        } else if (maskHeight != null) {
            int newHeight = class_3532.method_15340(maskHeight.height() + (int) Math.signum(amount), MaskHeightComponent.MIN, MaskHeightComponent.MAX);
            if (newHeight != maskHeight.height()) {
                ClientPlayNetworking.send(new SetMaskHeightC2SPayload(slot.field_7874, newHeight));
            }
            ci.cancel();
        } else if (stack.method_31574(ModItems.LAB_COAT)) {
            // The lab coat toggles on any scroll, sending only the slot index.
            ClientPlayNetworking.send(new ToggleLabCoatButtonedC2SPayload(slot.field_7874));
            ci.cancel();
        } else if (stack.method_57826(ModDataComponentTypes.SCOOPULA_AMOUNT)) {
            var current = stack.method_57824(ModDataComponentTypes.SCOOPULA_AMOUNT);
            int newStop = class_3532.method_15340(current.stopIndex() + (int) Math.signum(amount), 0,
                    ScoopulaAmountComponent.MAX);
            if (newStop != current.stopIndex()) {
                ClientPlayNetworking.send(new SetScoopulaAmountC2SPayload(slot.field_7874, newStop));
            }
            ci.cancel();
        } else if (stack.method_31574(ModItems.PIPETTE)) {
            // Unlike the scoopula, whose stop index comes from the stack, the pipette's current
            // stop comes from the player's preference component.
            int currentStop = TransferIncrementPreferenceComponent.get(this.field_1779.field_1724).getPipetteStopIndex();
            int newStop = class_3532.method_15340(currentStop + (int) Math.signum(amount), 0, PipetteAmountComponent.MAX);
            if (newStop != currentStop) {
                ClientPlayNetworking.send(new SetPipetteAmountC2SPayload(slot.field_7874, newStop));
            }
            ci.cancel();
        } else if (stack.method_7909() instanceof LabVesselItem vessel && vessel.profile().markCount() > 1) {
            int currentMark = TransferIncrementPreferenceComponent.get(this.field_1779.field_1724)
                    .getGraduatedCylinderMarkIndex();
            int newMark = class_3532.method_15340(currentMark + (int) Math.signum(amount), 0,
                    vessel.profile().markCount() - 1);
            if (newMark != currentMark) {
                ClientPlayNetworking.send(new SetVesselMarkC2SPayload(slot.field_7874, newMark));
            }
            ci.cancel();
        }
    }
}

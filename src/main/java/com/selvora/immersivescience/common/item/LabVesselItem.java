/*
 * Shared base for vessel items whose behavior is set by a VesselProfile fixed at construction,
 * which chooses the tooltip lines, the amount a measured transfer moves and which inventory
 * transfers are allowed. method_7884 lets PowderTransferUtil handle a placed powder vessel before
 * deferring to the superclass. Both slot-click handlers try the same three transfers in a fixed
 * order (flask into test tube, measured transfer, then powder pour) and act on the first whose
 * check passes. Where method_8608 is true they return true at once; only the other side moves
 * contents, marks the slot changed and plays a sound.
 */
package com.selvora.immersivescience.common.item;

import com.selvora.immersivescience.common.cca.TransferIncrementPreferenceComponent;
import com.selvora.immersivescience.common.chemistry.properties.SolutionConcentration;
import com.selvora.immersivescience.common.chemistry.vessel.VesselCalibration;
import com.selvora.immersivescience.common.chemistry.vessel.VesselInventoryTransfer;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.util.PowderTransferUtil;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModSounds;

import java.util.List;
import java.util.OptionalInt;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1735;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_5536;
import net.minecraft.class_5630;

/** Shared item behavior for placeable lab glassware. */
public class LabVesselItem extends class_1747 {
	/**
	 * Set once in the constructor; every tooltip and transfer branch below reads it.
	 */
	private final VesselProfile profile;

	public LabVesselItem(class_2248 block, class_1792.class_1793 settings, VesselProfile profile) {
		super(block, settings);
		this.profile = profile;
	}

	public VesselProfile profile() { return profile; }

	/**
	 * Graduated cylinders read the amount the player has stored in
	 * TransferIncrementPreferenceComponent, and every other profile uses its first mark,
	 * profile.mark(0).
	 */
	public int selectedAmount(class_1657 player) {
		return profile == VesselProfile.GRADUATED_CYLINDER
				? TransferIncrementPreferenceComponent.get(player).getGraduatedCylinderAmountMb()
				: profile.mark(0);
	}

	@Override
	public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
		super.method_7851(stack, context, tooltip, type);
		// The graduated cylinder gets no maximum-volume line even when it counts as general
		// glassware.
		if (profile.isGeneralGlassware() && profile != VesselProfile.GRADUATED_CYLINDER) {
			tooltip.add(class_2561.method_43469(
					"tooltip.immersive-science.vessel.max_volume", profile.capacityMb())
					.method_27692(class_124.field_1080));
		}
		if (profile.supportsManualSwirl()) {
			tooltip.add(class_2561.method_43471("tooltip.immersive-science.vessel.manual_swirl").method_27692(class_124.field_1063));
		}
		if (profile == VesselProfile.VOLUMETRIC_FLASK) {
			tooltip.add(class_2561.method_43471("tooltip.immersive-science.vessel.volumetric_to_mark").method_27692(class_124.field_1063));
			SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
			int currentTotal = solution == null ? 0 : solution.getVolume();
			int remaining = VesselCalibration.remainingToCalibrationLine(profile, currentTotal);
			// Progress shows only while the flask holds something and is still short of the line.
			// An empty flask, or one at or past the mark, gets no progress or projection lines.
			if (currentTotal > 0 && remaining > 0) {
				tooltip.add(class_2561.method_43469("tooltip.immersive-science.vessel.volumetric_remaining", currentTotal, remaining)
						.method_27692(class_124.field_1075));
				int displayed = 0;
				for (SolutionComponent.Contents content : solution.getContents()) {
					// At most three projections are listed. Contents without a projection are
					// skipped without counting, so a fourth entry can show when an earlier one has
					// none.
					if (displayed >= 3) break;
					// Each projection assumes the contents are made up to calibrationTargetMb().
					OptionalInt projected = SolutionConcentration.projectedMicromolar(
							solution, content, profile.calibrationTargetMb());
					if (projected.isPresent()) {
						tooltip.add(class_2561.method_43469(
								"tooltip.immersive-science.vessel.volumetric_projected",
								content.getText(), SolutionConcentration.formatMolarity(projected.getAsInt()))
								.method_27692(class_124.field_1075));
						displayed++;
					}
				}
			}
		}
		if (profile.canReceiveGasCharge()) {
			tooltip.add(class_2561.method_43471("tooltip.immersive-science.vessel.gas_charge_target").method_27692(class_124.field_1063));
		}
	}

	@Override
	public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) { return super.method_7836(world, user, hand); }

	@Override
	public class_1269 method_7884(class_1838 context) {
		class_1269 transfer = PowderTransferUtil.interactWithPlacedPowderVessel(context);
		// field_5811 means the powder utility did not act; any other result is returned as it is.
		if (transfer != class_1269.field_5811) return transfer;
		return super.method_7884(context);
	}

	@Override
	public boolean method_31565(class_1799 stack, class_1735 slot, class_5536 clickType, class_1657 player) {
		// Here the held stack is the source and the slot's stack is the target for all three
		// transfers.
		class_1799 target = slot.method_7677();
		if (VesselInventoryTransfer.canTransferFlaskIntoTestTube(stack, target)) {
			// Returns true before any transfer is attempted on this side.
			if (player.method_5770().method_8608()) return true;
			boolean transferred = VesselInventoryTransfer.transferFlaskIntoTestTube(stack, target, player);
			if (transferred) {
				// The slot is marked changed only after a successful transfer.
				slot.method_7668();
				player.method_5783(ModSounds.ITEM_LAB_VESSEL_TRANSFER, 0.4F, 1.0F);
			}
			return transferred;
		}
		if (profile.supportsLargeInventoryTransfer()
				&& VesselInventoryTransfer.canTransferWithGraduatedCylinder(stack, target, selectedAmount(player))) {
			if (player.method_5770().method_8608()) return true;
			boolean transferred = VesselInventoryTransfer.transferWithGraduatedCylinder(
					stack, target, selectedAmount(player), player);
			if (transferred) {
				slot.method_7668();
				player.method_5783(ModSounds.ITEM_LAB_VESSEL_TRANSFER, 0.4F, 1.0F);
			}
			return transferred;
		}
		if (PowderTransferUtil.containsOnlyPowder(stack) && PowderTransferUtil.canReceivePowder(target)) {
			if (player.method_5770().method_8608()) return true;
			boolean transferred = PowderTransferUtil.transferBetweenVessels(player.method_5770(), stack, target);
			if (transferred) {
				slot.method_7668();
				player.method_5783(ModSounds.ITEM_POWDER_POUR, 0.22F, 0.98F);
			}
			return transferred;
		}
		// None of the three transfers applied.
		return false;
	}

	@Override
	public boolean method_31566(class_1799 stack, class_1799 cursorStack, class_1735 slot,
			class_5536 clickType, class_1657 player, class_5630 cursorStackReference) {
		// Roles differ from method_31565: the slot's stack is the liquid source, while powder
		// flows from the cursor stack into the slot's stack.
		if (VesselInventoryTransfer.canTransferFlaskIntoTestTube(stack, cursorStack)) {
			if (player.method_5770().method_8608()) return true;
			boolean transferred = VesselInventoryTransfer.transferFlaskIntoTestTube(stack, cursorStack, player);
			if (transferred) {
				slot.method_7668();
				player.method_5783(ModSounds.ITEM_LAB_VESSEL_TRANSFER, 0.4F, 1.0F);
			}
			return transferred;
		}
		if (profile.supportsLargeInventoryTransfer()
				&& VesselInventoryTransfer.canTransferWithGraduatedCylinder(stack, cursorStack, selectedAmount(player))) {
			if (player.method_5770().method_8608()) return true;
			boolean transferred = VesselInventoryTransfer.transferWithGraduatedCylinder(
					stack, cursorStack, selectedAmount(player), player);
			if (transferred) {
				slot.method_7668();
				player.method_5783(ModSounds.ITEM_LAB_VESSEL_TRANSFER, 0.4F, 1.0F);
			}
			return transferred;
		}
		if (PowderTransferUtil.containsOnlyPowder(cursorStack) && PowderTransferUtil.canReceivePowder(stack)) {
			if (player.method_5770().method_8608()) return true;
			boolean transferred = PowderTransferUtil.transferBetweenVessels(player.method_5770(), cursorStack, stack);
			if (transferred) {
				slot.method_7668();
				// The powder pour sounds at pitch 1.04 here and at 0.98 in method_31565.
				player.method_5783(ModSounds.ITEM_POWDER_POUR, 0.22F, 1.04F);
			}
			return transferred;
		}
		return false;
	}
}

/*
 * Reports and empties the gas sample a eudiometer holds, using the SOLUTION component on the stack
 * as the only state its methods read. The tooltip shows the stored volume against the EUDIOMETER
 * capacity and picks a hint from whether the sample is absent or is a gas with one or several
 * contents. The use handler vents a gas sample only when method_5715 is true, removing the
 * component and then calling ModUtil.normalizeEmptyLabware. Without a sample, it only sends a
 * message. method_7884 returns field_5814 and never reaches the inherited powder-transfer path.
 */
package com.selvora.immersivescience.common.item;

import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModSounds;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_3419;

public final class EudiometerItem extends LabVesselItem {

	public EudiometerItem(class_2248 block, class_1792.class_1793 settings) {
		super(block, settings, VesselProfile.EUDIOMETER);
	}

	@Override
	public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
		super.method_7851(stack, context, tooltip, type);
		SolutionComponent sample = stack.method_57824(ModDataComponentTypes.SOLUTION);
		// An absent sample shows 0; a sample of 40 shows 40 over capacityMb().
		tooltip.add(class_2561.method_43469(
				"tooltip.immersive-science.eudiometer.volume",
				sample == null ? 0 : sample.getVolume(),
				VesselProfile.EUDIOMETER.capacityMb()).method_27692(class_124.field_1080));
		if (sample == null) {
			tooltip.add(class_2561.method_43471("tooltip.immersive-science.eudiometer.sample_air")
					.method_27692(class_124.field_1063));
		} else if (sample.isGas()) {
			// More than one content entry gets the treatment hint, while exactly one or an empty
			// list gets the spectrometer hint. A non-gas sample adds nothing past the volume line.
			if (sample.getContents().size() > 1) {
				tooltip.add(class_2561.method_43471("tooltip.immersive-science.eudiometer.eudiometric_treatment")
						.method_27692(class_124.field_1065));
			} else {
				tooltip.add(class_2561.method_43471("tooltip.immersive-science.eudiometer.spectrometer_ready")
						.method_27692(class_124.field_1075));
			}
			tooltip.add(class_2561.method_43471("tooltip.immersive-science.eudiometer.vent_air")
					.method_27692(class_124.field_1063));
		}
	}

	@Override
	public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
		class_1799 stack = user.method_5998(hand);
		SolutionComponent existing = stack.method_57824(ModDataComponentTypes.SOLUTION);
		if (existing != null) {
			// A non-gas sample is left alone and the stack is returned unchanged.
			if (!existing.isGas()) return class_1271.method_22431(stack);
			if (!user.method_5715()) {
				if (!world.method_8608()) {
					user.method_7353(class_2561.method_43471(
							"message.immersive-science.eudiometer.vent_hint"), true);
				}
				return class_1271.method_22431(stack);
			}
			if (!world.method_8608()) {
				// The volume is read before the component is removed, because the vented message
				// still needs it afterwards.
				int vented = existing.getVolume();
				stack.method_57381(ModDataComponentTypes.SOLUTION);
				ModUtil.normalizeEmptyLabware(stack);
				world.method_43128(null, user.method_23317(), user.method_23323(0.5), user.method_23321(),
						ModSounds.ITEM_EUDIOMETER_VENT, class_3419.field_15248, 0.32F, 1.0F);
				user.method_7353(class_2561.method_43469(
						"message.immersive-science.eudiometer.vented", vented), true);
			}
			// Both sides report success, but only the side where method_8608 is false changes the
			// stack, plays the sound and sends the message.
			return class_1271.method_22427(stack);
		}
		// With no sample nothing changes; the player is only told that a water bath is required.
		if (!world.method_8608()) {
			user.method_7353(class_2561.method_43471(
					"message.immersive-science.eudiometer.requires_water_bath"), true);
		}
		return class_1271.method_22431(stack);
	}

	@Override
	public class_1269 method_7884(class_1838 context) {
		return class_1269.field_5814;
	}
}

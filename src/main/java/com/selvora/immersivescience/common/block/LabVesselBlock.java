/*
 * Turns the shared beaker behaviour into one block per vessel kind: the VesselProfile given at
 * construction sets the capacity returned by getMaxVolume and picks the physical and outline
 * shapes. The client outline comes from LaboratoryVisualOutlineShapes and, for a eudiometer
 * holding liquid, also shows a storage plug that depends on the block entity's contents.
 */
package com.selvora.immersivescience.common.block;

import com.selvora.immersivescience.common.block.entity.BeakerBlockEntity;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.util.LaboratoryVisualOutlineShapes;

import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

/**
 * A laboratory vessel whose capacity and shapes are taken from its {@link VesselProfile}.
 */
public class LabVesselBlock extends BeakerBlock {
	private final VesselProfile profile;

	public LabVesselBlock(class_4970.class_2251 settings, VesselProfile profile) {
		super(settings);
		this.profile = profile;
	}

	public VesselProfile profile() {
		return profile;
	}

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		builder.method_11667(FACING);
	}

	@Override
	public int getMaxVolume() {
		// Capacity is read from the profile, so each vessel kind holds a different amount without
		// needing its own subclass.
		return profile.capacityMb();
	}

	@Override
	protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
		return switch (profile) {
			// Boxes are in sixteenths of a block: this cylinder is 6 wide (5 to 11), 10 tall and
			// centred on the block.
			case GRADUATED_CYLINDER -> class_2248.method_9541(5.0, 0.0, 5.0, 11.0, 10.0, 11.0);
			// Two stacked boxes are joined into one shape: an 8-wide base up to 5.5, then a 3-wide
			// neck from 5.5 to 10.25.
			case ERLENMEYER_FLASK -> class_259.method_1084(
					class_2248.method_9541(4.0, 0.0, 4.0, 12.0, 5.5, 12.0),
					class_2248.method_9541(6.5, 5.5, 6.5, 9.5, 10.25, 9.5));
			case VOLUMETRIC_FLASK -> class_259.method_1084(
					class_2248.method_9541(5.0, 0.0, 5.0, 11.0, 6.4, 11.0),
					class_2248.method_9541(6.7, 6.4, 6.7, 9.3, 13.0, 9.3));
			case EUDIOMETER -> class_2248.method_9541(7.2, 0.0, 7.2, 8.8, 15.6, 8.8);
			case REAGENT_BOTTLE -> class_259.method_1084(
					class_2248.method_9541(4.5, 0.0, 4.5, 11.5, 8.2, 11.5),
					class_2248.method_9541(6.0, 8.2, 6.0, 10.0, 11.2, 10.0));
			// Any profile not listed here keeps the beaker's own shape.
			default -> super.method_9530(state, world, pos, context);
		};
	}

	@Override
	public class_265 immersivescience$getClientOutlineShape(class_2680 state, class_1922 world, class_3965 hitResult, class_3726 context) {
		class_265 visible = LaboratoryVisualOutlineShapes.vessel(profile, state.method_11654(FACING));
		// The plug is added only for a eudiometer whose block entity holds a solution with
		// positive volume. The null check covers a vessel with no solution at all.
		if (profile == VesselProfile.EUDIOMETER
				&& world.method_8321(hitResult.method_17777()) instanceof BeakerBlockEntity beaker
				&& beaker.getSolution() != null && beaker.getSolution().getVolume() > 0) {
			visible = class_259.method_1084(visible, LaboratoryVisualOutlineShapes.eudiometerStoragePlug(0.0));
		}
		// Simplifying merges the joined boxes, so the drawn outline has fewer inner edges.
		return visible.method_1097();
	}
}

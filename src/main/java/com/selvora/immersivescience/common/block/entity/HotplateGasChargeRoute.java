/*
 * Moves gas for one tick from a sealed source into a hotplate vessel through a delivery-tube
 * valve. The updated source, destination, valve and moved amount come back as a Step for the
 * caller to store.
 */
package com.selvora.immersivescience.common.block.entity;

import com.selvora.immersivescience.common.chemistry.vessel.GasChargingChemistry;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.DeliveryTubeValveComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;

import org.jetbrains.annotations.Nullable;

final class HotplateGasChargeRoute {
	private HotplateGasChargeRoute() {
	}

	/**
	 * Nothing moves and the valve is returned unticked when there is no valve, the route is not a
	 * sealed source, or eudiometer-to-vessel charging is not ALLOWED. Otherwise the valve always
	 * ticks: with 0 when it permits no flow or the charge changes nothing, else with the moved
	 * amount.
	 */
	static Step advance(@Nullable SolutionComponent sourceGas, @Nullable SolutionComponent destination,
					VesselProfile destinationProfile, boolean destinationHeating,
					@Nullable DeliveryTubeValveComponent valve) {
		if (valve == null || !valve.isSealedSourceRoute()) {
			return new Step(sourceGas, destination, valve, 0);
		}
		if (GasChargingChemistry.policyStatus(
				VesselProfile.EUDIOMETER,
				destinationProfile,
				destinationHeating
		) != GasChargingChemistry.PolicyStatus.ALLOWED) {
			return new Step(sourceGas, destination, valve, 0);
		}

		int permitted = valve.permittedFlowMb();
		if (permitted <= 0) {
			return new Step(sourceGas, destination, valve.afterTick(0), 0);
		}
		// The transfer is bounded by both the valve's permitted flow and the destination's
		// capacity.
		GasChargingChemistry.Result transfer = GasChargingChemistry.charge(
				sourceGas,
				destination,
				destinationProfile.capacityMb(),
				permitted
		);
		if (!transfer.changed()) {
			return new Step(sourceGas, destination, valve.afterTick(0), 0);
		}
		return new Step(
				transfer.sourceGas(),
				transfer.chargedSolution(),
				valve.afterTick(transfer.movedMb()),
				transfer.movedMb()
		);
	}

	record Step(
			@Nullable SolutionComponent sourceGas,
			@Nullable SolutionComponent destination,
			@Nullable DeliveryTubeValveComponent valve,
			int movedMb
	) {
	}
}

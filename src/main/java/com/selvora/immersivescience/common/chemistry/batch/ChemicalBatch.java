package com.selvora.immersivescience.common.chemistry.batch;

import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;

import java.util.UUID;

/**
 * A view over one quantity of one chemical, derived from the existing containers.
 */
public record ChemicalBatch(
		int volumeMb,
		int purityBasisPoints,
		int temperatureCelsius,
		PhysicalState state
) {
	/**
	 * Target for passive decay and ambient control, and the fixed temperature of every crystal
	 * batch.
	 */
	public static final int AMBIENT_CELSIUS = 20;
	public static final int BOILING_CELSIUS = 100;
	public static final int FULL_PURITY_BASIS_POINTS = 10_000;
	public static final int FULL_CRYSTAL_MASS_MILLIGRAMS = FULL_PURITY_BASIS_POINTS;

	/**
	 * Reads the chemical from a solution, summing the volume of every contents entry that holds it.
	 */
	public static ChemicalBatch of(SolutionComponent solution, UUID moleculeUuid) {
		// Stays zero when no contents entry holds the molecule.
		int volumeMb = 0;
		for (SolutionComponent.Contents contents : solution.getContents()) {
			if (contents.has(moleculeUuid)) {
				volumeMb += contents.volume();
			}
		}

		return new ChemicalBatch(volumeMb, solution.getPurityBasisPoints(moleculeUuid),
				solution.getTemperatureCelsius(), PhysicalState.AQUEOUS);
	}

	public static ChemicalBatch ofCrystal(CrystalComponent crystal) {
		// Crystals carry no volume and always read at ambient, whatever the crystal holds.
		return new ChemicalBatch(0, crystal.purityBasisPoints(), AMBIENT_CELSIUS, PhysicalState.SOLID);
	}
}

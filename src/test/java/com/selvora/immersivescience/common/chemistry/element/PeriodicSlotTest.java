/*
 * Checks that the element table answers by atomic number with the expected symbols, groups,
 * periods, blocks, categories, masses, ionization energies and standard states. Electron
 * configurations parse into orbital occupancies whose electrons add up to the proton count for
 * every Z from 1 to 118. ElectronConfiguration.parse is tried on one accepted string and two
 * refused ones.
 */
package com.selvora.immersivescience.common.chemistry.element;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class PeriodicSlotTest {
	@Test
	void sodiumIronAndChlorineCarryTheirPeriodicData() {
		PeriodicSlot sodium = PeriodicSlot.byAtomicNumber(11);
		assertEquals("Na", sodium.symbol());
		assertEquals("Sodium", sodium.realName());
		assertEquals(List.of(1, 3), List.of(sodium.group(), sodium.period()));
		assertEquals(PeriodicSlot.Block.S, sodium.block());
		assertEquals(ElementCategory.ALKALI_METAL, sodium.category());
		// The mass is held as an integer in thousandths of a dalton, so 22990 means 22.990.
		assertEquals(22990, sodium.atomicMassMilliDaltons());
		// The ionization energy is an optional double, so getAsDouble throws if sodium has none;
		// the comparison allows 0.1 of rounding.
		assertEquals(495.8, sodium.firstIonizationEnergyKilojoulesPerMole().getAsDouble(), 0.1);

		PeriodicSlot iron = PeriodicSlot.byAtomicNumber(26);
		assertEquals(List.of(8, 4), List.of(iron.group(), iron.period()));
		assertEquals(PeriodicSlot.Block.D, iron.block());
		assertEquals(ElementCategory.TRANSITION_METAL, iron.category());
		// Iron's shells 2, 8, 14 and 2 add up to 26, its atomic number.
		assertEquals(List.of(2, 8, 14, 2), iron.shellPopulations());

		PeriodicSlot chlorine = PeriodicSlot.byAtomicNumber(17);
		assertEquals(List.of(17, 3), List.of(chlorine.group(), chlorine.period()));
		assertEquals(ElementCategory.HALOGEN, chlorine.category());
		assertEquals(PeriodicSlot.StandardState.GAS, chlorine.standardState());
		assertEquals(1251.2, chlorine.firstIonizationEnergyKilojoulesPerMole().getAsDouble(), 0.1);
	}

	@Test
	void onlyAtomicNumbersOneTo118HaveSlots() {
		assertEquals(118, PeriodicSlot.ALL.length);
		assertEquals("Og", PeriodicSlot.byAtomicNumber(118).symbol());
		// The last slot still has data, marked PREDICTED in its provenance.
		assertEquals(PeriodicSlot.DataProvenance.PREDICTED, PeriodicSlot.byAtomicNumber(118).dataProvenance());
		// Zero and 119 sit just outside the range 1 to 118, so both bounds throw.
		assertThrows(IllegalArgumentException.class, () -> PeriodicSlot.byAtomicNumber(0));
		assertThrows(IllegalArgumentException.class, () -> PeriodicSlot.byAtomicNumber(119));
	}

	@Test
	void everyReferenceConfigurationHoldsAsManyElectronsAsProtons() {
		for (int z = 1; z <= 118; z++) {
			int electrons = ReferenceData.byAtomicNumber(z).electronConfiguration().orbitalOccupancies().stream()
					.mapToInt(ElectronConfiguration.OrbitalOccupancy::electrons).sum();
			assertEquals(z, electrons, "Z=" + z);
			// Shell populations must add up to the same Z, so the per-shell split agrees with the
			// orbital list.
			assertEquals(z, PeriodicSlot.byAtomicNumber(z).shellPopulations().stream().mapToInt(Integer::intValue).sum());
		}
	}

	@Test
	void nobleGasCoresExpandInFillingOrderAndExceptionsKeepTheirOccupancy() {
		ElectronConfiguration chromium = ElectronConfiguration.parse(24, "[Ar]3d5 4s1");
		// The argon core expands to 1s2 through 3p6, and 4s1 comes before 3d5 because occupancies
		// follow filling order, not the order written.
		assertEquals(List.of("1s2", "2s2", "2p6", "3s2", "3p6", "4s1", "3d5"), chromium.orbitalOccupancies().stream()
				.map(o -> o.principalShell() + o.subshell().name().toLowerCase(Locale.ROOT) + o.electrons()).toList());
		// notation() gives back the string as written, core included.
		assertEquals("[Ar]3d5 4s1", chromium.notation());
		// Copper's 2, 8, 18, 1 keeps one electron in shell four and a full 18 in shell three.
		assertEquals(List.of(2, 8, 18, 1), PeriodicSlot.byAtomicNumber(29).shellPopulations());
		// The same chromium string holds 24 electrons, so it is refused for Z=25.
		assertThrows(IllegalArgumentException.class, () -> ElectronConfiguration.parse(25, "[Ar]3d5 4s1"));
		// Here the electrons add up to 4 and match Z, so the refusal comes from the 1p term.
		assertThrows(IllegalArgumentException.class, () -> ElectronConfiguration.parse(4, "1s2 1p2"));
	}
}

/*
 * Condenses a Molecule into a small record for storing and sending: two name labels, a colour, an
 * attribute count, the formula mass in millidaltons and one int that packs three analysis bands.
 * The of factories compute all of these once, from the molecule and the chemistry calculators.
 * displayName and the band getters read them back, picking a label by the current display mode or
 * unpacking bits from analysisFlags.
 */
package com.selvora.immersivescience.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryDisplayMode;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.chemistry.properties.AcidBaseBand;
import com.selvora.immersivescience.common.chemistry.properties.ChemicalDescriptorCalculator;
import com.selvora.immersivescience.common.chemistry.properties.FormulaMassCalculator;
import com.selvora.immersivescience.common.chemistry.properties.HazardLevel;
import com.selvora.immersivescience.common.chemistry.properties.SolubilityBand;
import com.selvora.immersivescience.common.chemistry.properties.TreatmentSignature;
import com.selvora.immersivescience.common.molecule.Molecule;

import io.netty.buffer.ByteBuf;

import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.class_5699;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record MoleculeSummary(String name, String realisticFormula, int color, int attributeCount,
						long formulaMassMilliDaltons, int analysisFlags) {
	/**
	 * Missing mass or flags decode to -1 and 0, so data saved without them still loads, and 0
	 * unpacks to the first constant of each band enum.
	 */
	public static final Codec<MoleculeSummary> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.STRING.fieldOf("name").forGetter(MoleculeSummary::name),
			Codec.STRING.fieldOf("realistic_formula").forGetter(MoleculeSummary::realisticFormula),
			class_5699.field_51365.fieldOf("color").forGetter(MoleculeSummary::color),
			Codec.intRange(0, 64).fieldOf("attribute_count").forGetter(MoleculeSummary::attributeCount),
			Codec.LONG.optionalFieldOf("formula_mass_millidaltons", -1L).forGetter(MoleculeSummary::formulaMassMilliDaltons),
			Codec.INT.optionalFieldOf("analysis_flags", 0).forGetter(MoleculeSummary::analysisFlags)
	).apply(i, MoleculeSummary::new));
	public static final class_9139<ByteBuf, MoleculeSummary> PACKET_CODEC = class_9139.method_58025(
			class_9135.field_48554, MoleculeSummary::name,
			class_9135.field_48554, MoleculeSummary::realisticFormula,
			class_9135.field_49675, MoleculeSummary::color,
			class_9135.field_48550, MoleculeSummary::attributeCount,
			class_9135.field_48551, MoleculeSummary::formulaMassMilliDaltons,
			class_9135.field_48550, MoleculeSummary::analysisFlags,
			MoleculeSummary::new
	);

	/**
	 * Uses the ordinal generated from the molecule itself rather than a player's research ordinal.
	 */
	public static MoleculeSummary of(Molecule molecule) {
		return of(molecule, ChemistryPresentation.generatedDiscoveryOrdinal(molecule));
	}

	public static MoleculeSummary of(Molecule molecule, OptionalInt discoveryOrdinal) {
		TreatmentSignature signature = ChemicalDescriptorCalculator.calculate(molecule);
		long massMilliDaltons;
		try {
			massMilliDaltons = FormulaMassCalculator.milliDaltons(molecule.getSpecies());
		} catch (IllegalArgumentException exception) {
			// -1 marks an unknown mass, which matches the codec default for absent data.
			massMilliDaltons = -1;
		}
		// Bits 0-1 hold the solubility ordinal, bits 2-3 the acid-base ordinal and bits from 4 up
		// the hazard ordinal; for example, ordinals 2, 1 and 3 pack to 2 | 4 | 48 = 54. The
		// packing relies on solubility and acid-base ordinals below 4 and hazard ordinals below 8.
		int analysisFlags = signature.solubilityBand().ordinal()
				| (signature.acidBaseBand().ordinal() << 2)
				| (signature.hazardLevel().ordinal() << 4);

		return new MoleculeSummary(
				ChemistryPresentation.names(molecule, ChemistryDisplayMode.IMMERSIVE_SCIENCE, Optional.empty(),
						discoveryOrdinal, true).primaryLabel(),
				ChemistryPresentation.names(molecule, ChemistryDisplayMode.REALISTIC, Optional.empty(),
						discoveryOrdinal, true).primaryLabel(),
				molecule.getColor(),
				molecule.getAttributes().size(),
				massMilliDaltons,
				analysisFlags
		);
	}

	public String displayName() {
		return ChemistryPresentation.getMode() == ChemistryDisplayMode.REALISTIC ? this.realisticFormula : this.name;
	}

	public String displayName(UUID moleculeId) {
		// Once the formula is disclosed, the current identity label takes precedence over the stored names.
		if (ChemistryPresentation.disclosedFormulaOf(moleculeId).isPresent()) {
			return ChemistryPresentation.currentIdentityLabel(moleculeId);
		}
		return ChemistryPresentation.withCanonicalDiscoveryOrdinal(moleculeId, displayName());
	}

	public SolubilityBand solubilityBand() {
		// Reverses the packing: 54 & 3 gives 2, (54 >> 2) & 3 gives 1 and (54 >> 4) & 7 gives 3.
		return SolubilityBand.values()[this.analysisFlags & 3];
	}

	public AcidBaseBand acidBaseBand() {
		return AcidBaseBand.values()[(this.analysisFlags >> 2) & 3];
	}

	public HazardLevel hazardLevel() {
		return HazardLevel.values()[(this.analysisFlags >> 4) & 0x7];
	}
}

/*
 * Describes a crystal item: its molecule UUID and color, a summary shown only when the molecule is
 * known, purity in basis points, its current mass, and an original mass used to measure
 * dissolution. The compact constructor clamps purity and both masses on every path, including
 * decoding and the with-methods. Stored data is read either in the current shape, marked by a
 * compact_summary flag, or in an older shape that embedded a full molecule and is turned into a
 * summary on load; writing always uses the current shape. update checks the summary against a
 * player's storage and knowledge, and the tooltip shows purity, mass and, when a summary is
 * present, its analysis.
 */
package com.selvora.immersivescience.common.component;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.cca.ChemistryResearchComponent;
import com.selvora.immersivescience.common.cca.ElementKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MoleculeKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.analysis.ElementSpeciesCollector;
import com.selvora.immersivescience.common.chemistry.batch.ChemicalBatch;
import com.selvora.immersivescience.common.molecule.Molecule;

import io.netty.buffer.ByteBuf;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_4844;
import net.minecraft.class_5699;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.minecraft.class_9299;

public record CrystalComponent(Optional<MoleculeSummary> molecule, UUID uuid, int color,
		int purityBasisPoints, int massMilligrams, int originalMassMilligrams) implements class_9299 {
	/**
	 * compact_summary is required and always written as true. It carries nothing into the record,
	 * but data lacking it fails this branch, so the legacy codec is tried instead.
	 */
	private static final Codec<CrystalComponent> CURRENT_CODEC = RecordCodecBuilder.create(i -> i.group(
		MoleculeSummary.CODEC.optionalFieldOf("summary").forGetter(CrystalComponent::molecule),
		class_4844.field_25122.fieldOf("uuid").forGetter(CrystalComponent::uuid),
		class_5699.field_51365.fieldOf("color").forGetter(CrystalComponent::color),
		Codec.INT.optionalFieldOf("purity_basis_points", ChemicalBatch.FULL_PURITY_BASIS_POINTS).forGetter(CrystalComponent::purityBasisPoints),
		Codec.INT.optionalFieldOf("mass_milligrams", ChemicalBatch.FULL_CRYSTAL_MASS_MILLIGRAMS).forGetter(CrystalComponent::massMilligrams),
		Codec.INT.optionalFieldOf("original_mass_milligrams", 0).forGetter(CrystalComponent::originalMassMilligrams),
		Codec.BOOL.fieldOf("compact_summary").forGetter(crystal -> true)
	).apply(i, (summary, uuid, color, purity, mass, originalMass, compact) -> new CrystalComponent(summary, uuid, color, purity, mass, originalMass)));
	/**
	 * Older data keeps the whole molecule, which is reduced to a summary on decode; its original
	 * mass starts at 0, and the constructor raises it to the mass. The encode direction drops the
	 * molecule.
	 */
	private static final Codec<CrystalComponent> LEGACY_CODEC = RecordCodecBuilder.<LegacyCrystal>create(i -> i.group(
		Molecule.CODEC.optionalFieldOf("molecule").forGetter(LegacyCrystal::molecule),
		class_4844.field_25122.fieldOf("uuid").forGetter(LegacyCrystal::uuid),
		class_5699.field_51365.fieldOf("color").forGetter(LegacyCrystal::color),
		Codec.INT.optionalFieldOf("purity_basis_points", ChemicalBatch.FULL_PURITY_BASIS_POINTS).forGetter(LegacyCrystal::purity),
		Codec.INT.optionalFieldOf("mass_milligrams", ChemicalBatch.FULL_CRYSTAL_MASS_MILLIGRAMS).forGetter(LegacyCrystal::mass)
	).apply(i, LegacyCrystal::new)).xmap(legacy -> new CrystalComponent(legacy.molecule().map(MoleculeSummary::of),
		legacy.uuid(), legacy.color(), legacy.purity(), legacy.mass(), 0), crystal -> new LegacyCrystal(Optional.empty(),
			crystal.uuid, crystal.color, crystal.purityBasisPoints, crystal.massMilligrams));
	/**
	 * The current shape is tried first and Either::unwrap takes whichever side decoded. Encoding
	 * always goes through the current codec via Either.left.
	 */
	public static final Codec<CrystalComponent> CODEC = Codec.either(CURRENT_CODEC, LEGACY_CODEC)
		.xmap(Either::unwrap, crystal -> Either.left(crystal));
	/**
	 * Fields travel in record order, with the summary as an optional; decoding calls the canonical
	 * constructor, so network data is clamped too.
	 */
	public static final class_9139<ByteBuf, CrystalComponent> PACKET_CODEC = class_9139.method_58025(
		MoleculeSummary.PACKET_CODEC.method_56433(class_9135::method_56382), CrystalComponent::molecule,
		class_4844.field_48453, CrystalComponent::uuid,
		class_9135.field_49675, CrystalComponent::color,
		class_9135.field_49675, CrystalComponent::purityBasisPoints,
		class_9135.field_49675, CrystalComponent::massMilligrams,
		class_9135.field_49675, CrystalComponent::originalMassMilligrams,
		CrystalComponent::new);

	public CrystalComponent {
		// Purity is clamped to 0..FULL_PURITY_BASIS_POINTS and mass to 0 or more. Original mass is
		// at least the mass, so passing 0 sets it equal to the mass: mass 500 with original 0
		// gives original 500, and dissolvedPercent then reads 0.
		purityBasisPoints = class_3532.method_15340(purityBasisPoints, 0, ChemicalBatch.FULL_PURITY_BASIS_POINTS);
		massMilligrams = Math.max(0, massMilligrams);
		originalMassMilligrams = Math.max(originalMassMilligrams, massMilligrams);
	}

	/**
	 * Starts at full purity and full crystal mass with the summary visible; the clamp sets the
	 * original mass to the full mass.
	 */
	public CrystalComponent(Molecule molecule, UUID uuid) {
		this(Optional.of(MoleculeSummary.of(molecule)), uuid, molecule.getColor(),
			ChemicalBatch.FULL_PURITY_BASIS_POINTS, ChemicalBatch.FULL_CRYSTAL_MASS_MILLIGRAMS, 0);
	}

	public static CrystalComponent of(UUID uuid, MoleculeStorageComponent storage, boolean known) {
		return of(uuid, storage, known, ChemicalBatch.FULL_PURITY_BASIS_POINTS);
	}

	public static CrystalComponent of(UUID uuid, MoleculeStorageComponent storage, boolean known, int purityBasisPoints) {
		return of(uuid, storage, known, purityBasisPoints, ChemicalBatch.FULL_CRYSTAL_MASS_MILLIGRAMS);
	}

	public static CrystalComponent of(UUID uuid, MoleculeStorageComponent storage, boolean known, int purityBasisPoints, int massMilligrams) {
		Molecule molecule = storage.get(uuid);
		// A UUID missing from storage gives color -1 and no summary. Otherwise the summary is
		// attached only when known is true, while the color always comes from the molecule.
		return molecule == null
			? new CrystalComponent(Optional.empty(), uuid, -1, purityBasisPoints, massMilligrams, 0)
			: new CrystalComponent(known ? Optional.of(MoleculeSummary.of(molecule)) : Optional.empty(),
				uuid, molecule.getColor(), purityBasisPoints, massMilligrams, 0);
	}

	public CrystalComponent withMass(int massMilligrams) {
		// Passing 0 as the original resets the dissolution baseline to the new mass.
		return new CrystalComponent(molecule, uuid, color, purityBasisPoints, massMilligrams, 0);
	}

	public CrystalComponent withDissolutionMass(int massMilligrams) {
		// Keeps the current baseline, so a lower mass here raises dissolvedPercent; a mass above
		// the baseline lifts the baseline with it.
		return new CrystalComponent(molecule, uuid, color, purityBasisPoints, massMilligrams, originalMassMilligrams);
	}

	public CrystalComponent withPurity(int purityBasisPoints) {
		return new CrystalComponent(molecule, uuid, color, purityBasisPoints, massMilligrams, originalMassMilligrams);
	}

	public CrystalComponent update(class_3222 player) {
		MoleculeStorageComponent storage = MoleculeStorageComponent.get(player);
		MoleculeKnowledgeComponent knowledge = MoleculeKnowledgeComponent.get(player);
		Molecule molecule = storage.get(uuid);
		// A molecule absent from this player's storage leaves the crystal unchanged, including any
		// summary it already has.
		if (molecule == null) return this;
		// Every element species collected from the molecule must be in the player's element
		// knowledge.
		boolean allElementsKnown = ElementSpeciesCollector.collect(molecule).stream()
			.allMatch(ElementKnowledgeComponent.get(player)::contains);
		// Only when the molecule is fully known and all its elements are known is the summary
		// shown; it carries the player's discovery ordinal, and the color is refreshed from the
		// molecule.
		if (knowledge.isFullyKnown(uuid) && allElementsKnown) {
			return new CrystalComponent(Optional.of(MoleculeSummary.of(molecule,
				ChemistryResearchComponent.get(player).getDiscoveryOrdinal(uuid, molecule))), uuid, molecule.getColor(), purityBasisPoints,
				massMilligrams, originalMassMilligrams);
		}
		// Otherwise the summary is removed; when it is already empty, this is returned rather than
		// a new instance.
		return this.molecule.isEmpty() ? this : new CrystalComponent(Optional.empty(), uuid, color,
			purityBasisPoints, massMilligrams, originalMassMilligrams);
	}

	public int dissolvedPercent() {
		// With no baseline or no mass left, the crystal reads 100.
		if (originalMassMilligrams <= 0) return 100;
		if (massMilligrams <= 0) return 100;
		long dissolvedMass = Math.max(0, (long) originalMassMilligrams - massMilligrams);
		// Capped at 99, so a crystal that still has mass never shows as fully dissolved; the long
		// arithmetic keeps the multiply from overflowing. Example: original 1000 and mass 250 give
		// 750 * 100 / 1000 = 75.
		return class_3532.method_15340((int) Math.min(99, dissolvedMass * 100 / originalMassMilligrams), 0, 99);
	}

	@Override
	public void method_57409(class_1792.class_9635 context, Consumer<class_2561> textConsumer, class_1836 type) {
		// Basis points divided by 100 truncate, so 9950 shows as 99%.
		textConsumer.accept(class_2561.method_43469("tooltip.immersive-science.crystal.purity",
			class_2561.method_43470((purityBasisPoints / 100) + "%").method_27692(class_124.field_1068)).method_27692(class_124.field_1080));
		// Milligrams are shown as grams to three places in the root locale, so 1500 reads 1.500g
		// in any client language.
		textConsumer.accept(class_2561.method_43469("tooltip.immersive-science.crystal.mass",
			class_2561.method_43470(String.format(Locale.ROOT, "%.3fg", massMilligrams / 1000.0))
				.method_27692(class_124.field_1068)).method_27692(class_124.field_1080));
		// The analysis line appears only with a summary, and the band names form the translation
		// keys.
		molecule.ifPresent(summary -> textConsumer.accept(
			class_2561.method_43469("tooltip.immersive-science.crystal.analysis",
				class_2561.method_43471("chemistry.immersive-science.solubility."
					+ summary.solubilityBand().method_15434()),
				class_2561.method_43471("chemistry.immersive-science.acid_base."
					+ summary.acidBaseBand().method_15434()),
				class_2561.method_43470(switch (summary.hazardLevel()) {
					// Moderate, high and extreme hazard levels read Caution; every other level
					// reads Safe.
					case MODERATE, HIGH, EXTREME -> "Caution";
					default -> "Safe";
				})).method_27692(class_124.field_1063)
		));
	}

	/**
	 * Intermediate shape for the older stored format, decoded before it is converted into this
	 * record.
	 */
	private record LegacyCrystal(Optional<Molecule> molecule, UUID uuid, int color, int purity, int mass) {
	}
}

/*
 * Describes a medication item by molecule id, form, potency 1 to 9, an optional target disease and
 * cached display strings, and renders them as tooltip lines. Saved data is read either in the
 * current layout, which keeps a compact MoleculeSummary, or in an older layout that stored a full
 * Molecule and is turned into a summary on load; saving always uses the current layout. The of
 * factory builds a first version from the player's molecule storage. update later fills in the
 * brand name, a refreshed summary and the disease name from the player's storage components, and
 * it returns a new record only when one of them changed.
 */
package com.selvora.immersivescience.common.component;

import com.welnoza.zine.common.util.network.PacketCodecUtil;
import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.cca.ChemistryResearchComponent;
import com.selvora.immersivescience.common.cca.DiseaseStorageComponent;
import com.selvora.immersivescience.common.cca.MedicationStorageComponent;
import com.selvora.immersivescience.common.cca.MoleculeKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.disease.Disease;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.pharma.MedicationKey;

import io.netty.buffer.ByteBuf;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3542;
import net.minecraft.class_4844;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.minecraft.class_9299;

public record MedicationComponent(
		UUID moleculeUuid,
		// cached summary of the molecule, if one was available
		Optional<MoleculeSummary> molecule,
		Form form,
		int potency,
		Optional<UUID> targetDisease,
		// name of the disease for tooltip display (denormalized from DiseaseStorageComponent)
		Optional<String> targetDiseaseName,
		// optional name of the brand.
		Optional<String> brandName
) implements class_9299 {
	/**
	 * The decoded flag value is discarded, so a stored false is read the same way as true.
	 */
	private static final Codec<MedicationComponent> CURRENT_CODEC = RecordCodecBuilder.create(i -> i.group(
			class_4844.field_25122.fieldOf("molecule_uuid").forGetter(MedicationComponent::moleculeUuid),
			MoleculeSummary.CODEC.optionalFieldOf("summary").forGetter(MedicationComponent::molecule),
			Form.CODEC.fieldOf("form").forGetter(MedicationComponent::form),
			Codec.intRange(1, 9).fieldOf("potency").forGetter(MedicationComponent::potency),
			class_4844.field_25122.optionalFieldOf("target_disease").forGetter(MedicationComponent::targetDisease),
			Codec.STRING.optionalFieldOf("target_disease_name").forGetter(MedicationComponent::targetDiseaseName),
			Codec.STRING.optionalFieldOf("brand_name").forGetter(MedicationComponent::brandName),
			// Always written; data without it is decoded by LEGACY_CODEC instead.
			Codec.BOOL.fieldOf("compact_summary").forGetter(component -> true)
	).apply(i, (moleculeUuid, summary, form, potency, targetDisease, targetDiseaseName, brandName, compact) ->
			new MedicationComponent(moleculeUuid, summary, form, potency, targetDisease, targetDiseaseName, brandName)));
	/**
	 * Reads the older layout, which keeps a full Molecule under "molecule"; its encoder writes no
	 * molecule at all, but CODEC never reaches that encoder because it always encodes on the left
	 * side.
	 */
	private static final Codec<MedicationComponent> LEGACY_CODEC = RecordCodecBuilder.<LegacyMedication>create(i -> i.group(
			class_4844.field_25122.fieldOf("molecule_uuid").forGetter(LegacyMedication::moleculeUuid),
			Molecule.CODEC.optionalFieldOf("molecule").forGetter(LegacyMedication::molecule),
			Form.CODEC.fieldOf("form").forGetter(LegacyMedication::form),
			Codec.intRange(1, 9).fieldOf("potency").forGetter(LegacyMedication::potency),
			class_4844.field_25122.optionalFieldOf("target_disease").forGetter(LegacyMedication::targetDisease),
			Codec.STRING.optionalFieldOf("target_disease_name").forGetter(LegacyMedication::targetDiseaseName),
			Codec.STRING.optionalFieldOf("brand_name").forGetter(LegacyMedication::brandName)
	).apply(i, LegacyMedication::new)).xmap(
			// Legacy rows stored the full molecule; it is reduced to a summary on decode.
			legacy -> new MedicationComponent(legacy.moleculeUuid(), legacy.molecule().map(MoleculeSummary::of),
					legacy.form(), legacy.potency(), legacy.targetDisease(), legacy.targetDiseaseName(),
					legacy.brandName()),
			component -> new LegacyMedication(component.moleculeUuid, Optional.empty(), component.form, component.potency,
					component.targetDisease, component.targetDiseaseName, component.brandName)
	);
	/**
	 * Decoding tries CURRENT_CODEC first and falls back to LEGACY_CODEC only if that fails;
	 * Either::unwrap merges both results, and Either::left sends every encode through
	 * CURRENT_CODEC.
	 */
	public static final Codec<MedicationComponent> CODEC = Codec.either(CURRENT_CODEC, LEGACY_CODEC)
			.xmap(Either::unwrap, Either::left);

	private static final class_9139<ByteBuf, Optional<MoleculeSummary>> MOLECULE_OPTIONAL_PACKET_CODEC =
			MoleculeSummary.PACKET_CODEC.method_56433(class_9135::method_56382);
	private static final class_9139<ByteBuf, Optional<UUID>> TARGET_DISEASE_OPTIONAL_PACKET_CODEC =
			class_4844.field_48453.method_56433(class_9135::method_56382);
	private static final class_9139<ByteBuf, Optional<String>> OPTIONAL_STRING_PACKET_CODEC =
			class_9135.field_48554.method_56433(class_9135::method_56382);
	/**
	 * Bundles the disease name and the brand name into one entry, so the seven record fields
	 * travel as six encoded entries in PACKET_CODEC.
	 */
	private static final class_9139<ByteBuf, Pair<Optional<String>, Optional<String>>> NAME_AND_BRAND_PACKET_CODEC =
			class_9139.method_56435(
					OPTIONAL_STRING_PACKET_CODEC, Pair::getFirst,
					OPTIONAL_STRING_PACKET_CODEC, Pair::getSecond,
					Pair::of
			);
	/**
	 * The wire order is molecule id, optional summary, form, potency, optional target disease,
	 * then the name pair; unlike the saved codec, this path does not range-check potency.
	 */
	public static final class_9139<ByteBuf, MedicationComponent> PACKET_CODEC = class_9139.method_58025(
			class_4844.field_48453, MedicationComponent::moleculeUuid,
			MOLECULE_OPTIONAL_PACKET_CODEC, MedicationComponent::molecule,
			Form.PACKET_CODEC, MedicationComponent::form,
			class_9135.field_48550, MedicationComponent::potency,
			TARGET_DISEASE_OPTIONAL_PACKET_CODEC, MedicationComponent::targetDisease,
			NAME_AND_BRAND_PACKET_CODEC, component -> Pair.of(component.targetDiseaseName, component.brandName),
			(moleculeId, molecule, form, potency, targetDisease, nameAndBrand) -> new MedicationComponent(moleculeId,
					molecule, form, potency, targetDisease, nameAndBrand.getFirst(), nameAndBrand.getSecond())
	);

	/**
	 * A molecule missing from storage leaves the summary empty, which the tooltip shows as
	 * unidentified. The summary uses the molecule's generated ordinal, and the brand name always
	 * starts empty until update fills it.
	 */
	public static MedicationComponent of(UUID moleculeUuid, Form form, int potency,
										 Optional<UUID> targetDisease, Optional<String> targetDiseaseName,
										 MoleculeStorageComponent storage) {
		Molecule molecule = storage.get(moleculeUuid);
		return new MedicationComponent(moleculeUuid,
				molecule == null ? Optional.empty() : Optional.of(MoleculeSummary.of(molecule)),
				form, potency, targetDisease, targetDiseaseName, Optional.empty());
	}

	/**
	 * Potency and the cached names are left out, so medications that differ only in potency share
	 * one key and therefore one getOrCreateName lookup.
	 */
	public MedicationKey key() {
		return new MedicationKey(this.moleculeUuid, this.form, this.targetDisease);
	}

	public MedicationComponent update(class_3222 player) {
		MoleculeStorageComponent moleculeStorage = MoleculeStorageComponent.get(player);
		MoleculeKnowledgeComponent knowledge = MoleculeKnowledgeComponent.get(player);
		Molecule molecule = moleculeStorage.get(this.moleculeUuid);
		// The brand comes from the getOrCreateName lookup for this key; an absent or different
		// cached brand counts as a change.
		String brandName = MedicationStorageComponent.get(player).getOrCreateName(key());
		boolean brandChanged = brandName().isEmpty() || !brandName().get().equals(brandName);
		// The summary is only refreshed once the player fully knows the molecule.
		Optional<MoleculeSummary> resolvedSummary = molecule != null && knowledge.isFullyKnown(moleculeUuid)
				? Optional.of(MoleculeSummary.of(molecule,
				ChemistryResearchComponent.get(player).getDiscoveryOrdinal(moleculeUuid, molecule)))
				: this.molecule;
		// Record equality compares every summary field, so a change in the ordinal-dependent
		// names, the colour, the mass or the flags produces a new component.
		boolean moleculeChanged = !resolvedSummary.equals(this.molecule);
		Optional<String> resolvedTargetDiseaseName = targetDiseaseName;
		boolean diseaseNameChanged = false;
		// An existing disease name is never replaced; it is only filled in when it is missing and
		// the disease is found in the player's DiseaseStorageComponent.
		if (targetDisease.isPresent() && targetDiseaseName.isEmpty()) {
			Disease nameSource = DiseaseStorageComponent.get(player).get(targetDisease.get());
			if (nameSource != null) {
				resolvedTargetDiseaseName = Optional.of(nameSource.getName());
				diseaseNameChanged = true;
			}
		}

		// When the brand, summary and disease name are all unchanged, the same instance is
		// returned; otherwise the new record always carries the looked-up brand.
		if (!brandChanged && !moleculeChanged && !diseaseNameChanged) {
			return this;
		}
		return new MedicationComponent(this.moleculeUuid, resolvedSummary, this.form, this.potency, this.targetDisease,
				resolvedTargetDiseaseName, Optional.of(brandName));
	}

	@Override
	public void method_57409(class_1792.class_9635 context, Consumer<class_2561> textConsumer, class_1836 type) {
		// Lines are added in a fixed order: structure or unidentified, form, potency, then the
		// target only when a disease name is cached; all of them use the same style constant.
		textConsumer.accept(molecule
				.map(summary -> class_2561.method_43469("tooltip.immersive-science.medication.structure", summary.displayName(moleculeUuid)))
				// no summary is cached for this medication
				.orElseGet(() -> class_2561.method_43471("tooltip.immersive-science.medication.unidentified"))
				.method_27692(class_124.field_1080));
		// The key is built from the form's method_15434 name, for example
		// tooltip.immersive-science.medication.form.pill for PILL.
		textConsumer.accept(class_2561.method_43471("tooltip.immersive-science.medication.form." + form.method_15434())
				.method_27692(class_124.field_1080));
		textConsumer.accept(class_2561.method_43469("tooltip.immersive-science.medication.potency", potency)
				.method_27692(class_124.field_1080));
		targetDiseaseName.ifPresent(name -> textConsumer.accept(class_2561.method_43469(
				"tooltip.immersive-science.medication.target", name)
				.method_27692(class_124.field_1080)));
	}

	/**
	 * The lowercase names that method_15434 returns double as tooltip key suffixes, and CODEC is
	 * built from values().
	 */
	public enum Form implements class_3542 {
		PILL("pill"),
		INJECTION("injection");

		public static final Codec<Form> CODEC = class_3542.method_28140(Form::values);
		public static final class_9139<ByteBuf, Form> PACKET_CODEC = PacketCodecUtil.enumPacketCodec(values());

		private final String name;

		Form(String name) {
			this.name = name;
		}

		@Override
		public String method_15434() {
			return this.name;
		}
	}

	/**
	 * The older saved shape that holds the full Molecule, used only inside LEGACY_CODEC.
	 */
	private record LegacyMedication(UUID moleculeUuid, Optional<Molecule> molecule, Form form, int potency,
			Optional<UUID> targetDisease, Optional<String> targetDiseaseName, Optional<String> brandName) {}
}

/*
 * Models a disease as a list of effects, four float stats, a transmission route and a display
 * name, with an appearance and treatment that are either supplied or generated from a UUID when
 * first asked for. The roll methods compare a random float sample against a stat capped by a
 * caller-supplied maximum, and DiseaseMutator builds changed copies through the constructors.
 * Appearance and treatment act as mutable caches: the first getAppearance or getTreatment call
 * fills them, and later calls return the stored value whatever UUID they pass.
 */
package com.selvora.immersivescience.common.disease;

import com.welnoza.zine.common.util.network.PacketCodecUtil;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.chemistry.properties.ChemicalDescriptorCalculator;
import com.selvora.immersivescience.common.disease.effect.DiseaseEffect;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModRegistries;
import com.selvora.immersivescience.core.ModRegistryKeys;

import io.netty.buffer.ByteBuf;

import it.unimi.dsi.fastutil.objects.Reference2BooleanMap;
import it.unimi.dsi.fastutil.objects.Reference2BooleanOpenHashMap;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_156;
import net.minecraft.class_1767;
import net.minecraft.class_3532;
import net.minecraft.class_3542;
import net.minecraft.class_5699;
import net.minecraft.class_5819;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.jetbrains.annotations.Nullable;

public class Disease {
	/**
	 * Stats is a map codec, so strength, transmissibility, stability and latency are read as
	 * fields beside effects and name rather than under a nested key. A missing appearance or
	 * treatment decodes as null, and a missing artificial flag decodes as false.
	 */
	public static final Codec<Disease> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			ModRegistries.DISEASE_EFFECT.method_39673().listOf().fieldOf("effects").forGetter(Disease::getEffects),
			Stats.CODEC.forGetter(Disease::getStats),
			Transmission.CODEC.fieldOf("transmission").forGetter(Disease::getTransmission),
			Codec.STRING.fieldOf("name").forGetter(Disease::getName),
			Appearance.CODEC.optionalFieldOf("appearance").forGetter(disease -> Optional.ofNullable(disease.appearance)),
			Treatment.CODEC.optionalFieldOf("treatment").forGetter(disease -> Optional.ofNullable(disease.treatment)),
			Codec.BOOL.optionalFieldOf("artificial", false).forGetter(Disease::isArtificial)
	).apply(instance, (effects, stats, transmission, name, appearance, treatment, artificial) -> new Disease(effects, stats, transmission, name, appearance, treatment, artificial)));
	/**
	 * Only effects, stats, transmission, name and appearance travel in packets. The five-argument
	 * constructor leaves the received copy with no treatment and artificial false, so a receiver's
	 * getTreatment builds one from whatever UUID it passes.
	 */
	public static final class_9139<class_9129, Disease> PACKET_CODEC = class_9139.method_56906(
			class_9135.method_56365(ModRegistryKeys.DISEASE_EFFECT).method_56433(class_9135.method_56363()), Disease::getEffects,
			Stats.PACKET_CODEC, Disease::getStats,
			Transmission.PACKET_CODEC, Disease::getTransmission,
			class_9135.field_48554, Disease::getName,
			Appearance.PACKET_CODEC.method_56433(class_9135::method_56382), disease -> Optional.ofNullable(disease.appearance),
			(effects, stats, transmission, name, appearance) -> new Disease(effects, stats, transmission, name, appearance)
	);

	private final List<DiseaseEffect> effects;
	private final Stats stats;
	private final Transmission transmission;
	/**
	 * These four fields are not final: setName, setArtificial and the lazy getters change them in
	 * place, so the change is seen by every holder of the same instance.
	 */
	private String name;
	private @Nullable Appearance appearance;
	private @Nullable Treatment treatment;
	private boolean artificial;

	/**
	 * Leaves treatment null and artificial false; both other constructors delegate here.
	 */
	public Disease(List<DiseaseEffect> effects, Stats stats, Transmission transmission, String name, @Nullable Appearance appearance) {
		this.effects = effects;
		this.stats = stats;
		this.transmission = transmission;
		this.name = name;
		this.appearance = appearance;
	}

	public Disease(List<DiseaseEffect> effects, Stats stats, Transmission transmission, String name, Optional<Appearance> appearance, Optional<Treatment> treatment, boolean artificial) {
		this(effects, stats, transmission, name, appearance.orElse(null));
		this.treatment = treatment.orElse(null);
		this.artificial = artificial;
	}

	public Disease(List<DiseaseEffect> effects, Stats stats, Transmission transmission, String name, Optional<Appearance> appearance) {
		this(effects, stats, transmission, name, appearance.orElse(null));
	}

	public List<DiseaseEffect> getEffects() {
		return effects;
	}

	public Stats getStats() {
		return stats;
	}

	public Transmission getTransmission() {
		return transmission;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Succeeds when the sample is at most the lower of maxStat and strength. For example, strength
	 * 0.7 with maxStat 0.5 caps the threshold at 0.5, so a sample of 0.6 fails.
	 */
	public boolean rollStrength(class_5819 random, float maxStat) {
		return random.method_43057() <= Math.min(maxStat, stats.strength);
	}

	public boolean rollTransmissibility(class_5819 random, float maxStat) {
		return rollTransmissibility(random, maxStat, 0F);
	}

	/**
	 * Resistance scales the threshold down. Transmissibility 0.8, maxStat 1 and resistance 0.25
	 * give 0.8 × 0.75 = 0.6, while resistance 1 leaves a threshold of 0.
	 */
	public boolean rollTransmissibility(class_5819 random, float maxStat, float resistance) {
		return random.method_43057() <= Math.min(maxStat, stats.transmissibility) * (1F - resistance);
	}

	public boolean rollStability(class_5819 random, float maxStat) {
		// Cubing the sample biases it towards zero, making the roll succeed more often
		float sample = random.method_43057();
		// For stability 0.125, any non-negative sample up to 0.5 passes, since 0.5³ = 0.125.
		return sample * sample * sample <= Math.min(maxStat, stats.stability);
	}

	public boolean rollLatency(class_5819 random, float maxStat) {
		return random.method_43057() <= Math.min(maxStat, stats.latency);
	}

	public boolean isAirborne() {
		return transmission == Transmission.AIRBORNE;
	}

	public boolean isContact() {
		return transmission == Transmission.CONTACT;
	}

	public boolean isFoodborne() {
		return transmission == Transmission.FOODBORNE;
	}

	public boolean isArtificial() {
		return artificial;
	}

	public Disease setArtificial(boolean artificial) {
		this.artificial = artificial;
		return this;
	}

	/**
	 * The UUID only matters on the first call, while no appearance is stored. After that the
	 * result is kept, so a later call with another UUID returns the same appearance.
	 */
	public Appearance getAppearance(UUID uuid) {
		if (appearance == null) appearance = Appearance.create(uuid);
		return appearance;
	}

	/**
	 * Caches the first generated treatment. Its attribute count comes from the effect list and
	 * stats as they are at that moment.
	 */
	public Treatment getTreatment(UUID uuid) {
		if (treatment == null) treatment = Treatment.create(uuid, getTreatmentAttributeCount());
		return treatment;
	}

	/**
	 * Replaces any cached treatment unconditionally, so the next getTreatment returns this new
	 * one.
	 */
	public void shuffleTreatment(UUID uuid) {
		treatment = Treatment.create(uuid, getTreatmentAttributeCount());
	}

	/**
	 * Adds the effect count to the floored sum of the four stats and bounds the total by 1 and 9.
	 * For example, two effects and stats summing 2.4 give 2 + 2 = 4.
	 */
	public int getTreatmentAttributeCount() {
		return class_3532.method_15340(effects.size() + class_3532.method_15375(stats.sum()), 1, 9);
	}

	@Override
	public String toString() {
		// Leaves out appearance and the artificial flag; treatment is shown only once it has been
		// set.
		return "Disease{" +
				"effects=" + effects +
				", stats=" + stats +
				", transmission=" + transmission +
				", name='" + name + '\'' +
				(treatment == null ? "" : ", treatment=" + treatment) +
				'}';
	}

	/**
	 * Each constant carries a lowercase name returned by method_15434, which the codec built from
	 * values() uses as its serialized form. Each also carries a translation key under the
	 * disease.transmission.immersive-science prefix.
	 */
	public enum Transmission implements class_3542 {
		AIRBORNE("airborne"),
		CONTACT("contact"),
		FOODBORNE("foodborne");

		public static final Codec<Transmission> CODEC = class_3542.method_28140(Transmission::values);
		public static final class_9139<ByteBuf, Disease.Transmission> PACKET_CODEC = PacketCodecUtil.enumPacketCodec(values());

		private final String name;
		private final String translationKey;

		Transmission(String name) {
			this.name = name;
			this.translationKey = "disease.transmission.immersive-science." + this.name;
		}

		public String getTranslationKey() {
			return translationKey;
		}

		@Override
		public String method_15434() {
			return name;
		}
	}

	/**
	 * The record does no range check on the four stats; the roll methods and DiseaseMutator cap
	 * them against a maxStat argument instead.
	 */
	public record Stats(float strength, float transmissibility, float stability, float latency) {
		public static final MapCodec<Stats> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
				Codec.FLOAT.fieldOf("strength").forGetter(Stats::strength),
				Codec.FLOAT.fieldOf("transmissibility").forGetter(Stats::transmissibility),
				Codec.FLOAT.fieldOf("stability").forGetter(Stats::stability),
				Codec.FLOAT.fieldOf("latency").forGetter(Stats::latency)
		).apply(instance, (strength, transmissibility, stability, latency) -> new Stats(strength, transmissibility, stability, latency)));
		public static final class_9139<ByteBuf, Stats> PACKET_CODEC = class_9139.method_56905(
				class_9135.field_48552, Stats::strength,
				class_9135.field_48552, Stats::transmissibility,
				class_9135.field_48552, Stats::stability,
				class_9135.field_48552, Stats::latency,
				(strength, transmissibility, stability, latency) -> new Stats(strength, transmissibility, stability, latency)
		);

		public Stats(class_5819 random) {
			this(randomStat(random), randomStat(random), randomStat(random), randomStat(random));
		}

		/**
		 * Maps a sample s to 0.01 + 0.99s, so s = 0 gives 0.01 and s = 0.5 gives 0.505. Generated
		 * stats stay above zero for non-negative samples.
		 */
		private static float randomStat(class_5819 random) {
			return random.method_43057() * 0.99F + 0.01F;
		}

		/**
		 * Each with method returns a new record and leaves this one unchanged, which lets mutators
		 * start from the original Stats.
		 */
		public Stats withStrength(float strength) {
			return new Stats(strength, transmissibility, stability, latency);
		}

		public Stats withTransmissibility(float transmissibility) {
			return new Stats(strength, transmissibility, stability, latency);
		}

		public Stats withStability(float stability) {
			return new Stats(strength, transmissibility, stability, latency);
		}

		public Stats withLatency(float latency) {
			return new Stats(strength, transmissibility, stability, latency);
		}

		/**
		 * Feeds getTreatmentAttributeCount; four stats near 1 add about 4 attributes there.
		 */
		public float sum() {
			return strength + transmissibility + stability + latency;
		}
	}

	/**
	 * Each attribute maps to whether a curing molecule must have it (true) or lack it (false). The
	 * signature requirement is checked only after all of them match.
	 */
	public record Treatment(Reference2BooleanMap<Molecule.Attribute> attributes, TreatmentSignatureRequirement signatureRequirement) {
		/**
		 * A missing signature_requirement decodes as TreatmentSignatureRequirement.NONE.
		 */
		public static final Codec<Treatment> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				Codec.unboundedMap(Molecule.Attribute.CODEC, Codec.BOOL).fieldOf("attributes").forGetter(Treatment::attributes),
				TreatmentSignatureRequirement.CODEC.optionalFieldOf("signature_requirement", TreatmentSignatureRequirement.NONE).forGetter(Treatment::signatureRequirement)
		).apply(instance, Treatment::new));

		/**
		 * Copies a plain map, such as the one the codec produces, into the fastutil reference map
		 * the record holds.
		 */
		public Treatment(Map<Molecule.Attribute, Boolean> attributes, TreatmentSignatureRequirement signatureRequirement) {
			this(new Reference2BooleanOpenHashMap<>(attributes), signatureRequirement);
		}

		/**
		 * The generator is built from ModUtil.toLong of the UUID, so the same UUID and count draw
		 * the same sequence and give the same treatment.
		 */
		public static Treatment create(UUID uuid, int count) {
			class_5819 random = class_5819.method_43049(ModUtil.toLong(uuid));
			Reference2BooleanMap<Molecule.Attribute> attributes = new Reference2BooleanOpenHashMap<>(count);
			// Attributes are taken from a list built from Molecule.Attribute.VALUES and the seeded
			// random, and each is removed as it is used, so none repeats. Count must not exceed
			// the number of values.
			List<Molecule.Attribute> pool = class_156.method_43253(Molecule.Attribute.VALUES, random);

			// Every third attribute after the first must be absent, the rest present
			for (int i = 0; i < count; i++) {
				// With count 5 the flags run true, true, true, false, true: only indices 3, 6 and
				// so on are false.
				attributes.put(pool.removeFirst(), i == 0 || i % 3 != 0);
			}

			// Drawn after the attributes from the same generator, so it also depends only on the
			// UUID and count.
			TreatmentSignatureRequirement signatureRequirement = TreatmentSignatureRequirement.create(random);
			return new Treatment(attributes, signatureRequirement);
		}

		/**
		 * Returns false on the first attribute whose presence differs from its required flag.
		 * Descriptors are only computed once every attribute matches.
		 */
		public boolean test(Molecule molecule) {
			for (Reference2BooleanMap.Entry<Molecule.Attribute> entry : this.attributes.reference2BooleanEntrySet()) {
				if (molecule.hasAttribute(entry.getKey()) != entry.getBooleanValue()) {
					return false;
				}
			}
			return signatureRequirement.test(ChemicalDescriptorCalculator.calculate(molecule));
		}
	}

	/**
	 * Pairs a model with a packed color; the codec substitutes -1 when color is absent.
	 */
	public record Appearance(DiseaseModel model, int color) {
		public static final Codec<Disease.Appearance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				DiseaseModel.CODEC.fieldOf("model").forGetter(Disease.Appearance::model),
				class_5699.field_51365.optionalFieldOf("color", -1).forGetter(Disease.Appearance::color)
		).apply(instance, Disease.Appearance::new));
		public static final class_9139<ByteBuf, Appearance> PACKET_CODEC = class_9139.method_56435(
				DiseaseModel.PACKET_CODEC, Disease.Appearance::model,
				class_9135.field_49675, Disease.Appearance::color,
				Disease.Appearance::new
		);

		/**
		 * Seeded from the UUID like Treatment.create. It picks only from NATURAL_MODELS, and its
		 * color comes from one of the first 15 class_1767 constants chosen by a bounded draw.
		 */
		public static Appearance create(UUID uuid) {
			class_5819 random = class_5819.method_43049(ModUtil.toLong(uuid));
			DiseaseModel model = class_156.method_27173(DiseaseModel.NATURAL_MODELS, random);
			int color = class_1767.values()[random.method_43048(15)].method_7787();
			return new Disease.Appearance(model, color);
		}

		/**
		 * Returns a new appearance. The model changes to a random natural one only when a sample
		 * falls below 0.01. The color blends toward a freshly drawn one by the sample times 0.5,
		 * so a sample of 0.6 gives a blend factor of 0.3.
		 */
		public Appearance randomize(class_5819 random) {
			int color = class_1767.values()[random.method_43048(15)].method_7787();

			return new Appearance(
					random.method_43057() < 0.01F ? class_156.method_27173(DiseaseModel.NATURAL_MODELS, random) : model,
					ModUtil.lerpColor(random.method_43057() * 0.5F, this.color, color));
		}
	}
}

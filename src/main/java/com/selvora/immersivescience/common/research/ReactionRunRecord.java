/*
 * Stores the measured facts of a single reaction run: its own id, the protocol it followed, when
 * it ran, the reaction, three nested records for participants, conditions and outcome, and an
 * optional balanced equation. Each nested record has its own codec, and the outer codec embeds
 * them as sub-objects under "participants", "conditions" and "outcome". Constructors reject null
 * identifiers and null nested parts, while the codecs range-check amounts, ticks and basis points
 * only when data is decoded.
 */
package com.selvora.immersivescience.common.research;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.chemistry.reaction.BalancedReactionProgress;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_4844;

/** Objective data from one reaction run. */
public record ReactionRunRecord(UUID id,
                                UUID protocolId,
                                long worldTime,
                                class_2960 reactionId,
                                Participants participants,
                                Conditions conditions,
                                Outcome outcome,
                                Optional<BalancedReactionProgress.Equation> equation) {
    /**
     * The equation key is optional: an empty Optional is not written, and data without the key
     * decodes as empty.
     */
    public static final Codec<ReactionRunRecord> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            class_4844.field_25122.fieldOf("id").forGetter(ReactionRunRecord::id),
            class_4844.field_25122.fieldOf("protocol_id").forGetter(ReactionRunRecord::protocolId),
            Codec.LONG.fieldOf("world_time").forGetter(ReactionRunRecord::worldTime),
            class_2960.field_25139.fieldOf("reaction").forGetter(ReactionRunRecord::reactionId),
            Participants.CODEC.fieldOf("participants").forGetter(ReactionRunRecord::participants),
            Conditions.CODEC.fieldOf("conditions").forGetter(ReactionRunRecord::conditions),
            Outcome.CODEC.fieldOf("outcome").forGetter(ReactionRunRecord::outcome),
            BalancedReactionProgress.Equation.CODEC.optionalFieldOf("equation")
                    .forGetter(ReactionRunRecord::equation))
            .apply(instance, ReactionRunRecord::new));

    /**
     * Every reference component is null-checked except equation, which becomes Optional.empty()
     * when null, so passing null means "no equation". worldTime is a primitive and needs no check.
     */
    public ReactionRunRecord {
        id = Objects.requireNonNull(id, "id");
        protocolId = Objects.requireNonNull(protocolId, "protocolId");
        reactionId = Objects.requireNonNull(reactionId, "reactionId");
        participants = Objects.requireNonNull(participants, "participants");
        conditions = Objects.requireNonNull(conditions, "conditions");
        outcome = Objects.requireNonNull(outcome, "outcome");
        equation = equation == null ? Optional.empty() : equation;
    }

    /**
     * Identifies both reactants and the product by UUID, with the amount of each reactant used and
     * the amount of product made.
     */
    public record Participants(UUID firstReactant,
                               UUID secondReactant,
                               UUID product,
                               int consumedFirst,
                               int consumedSecond,
                               int productAmount) {
        /**
         * intRange(0, Integer.MAX_VALUE) makes decoding fail on a negative amount. The constructor
         * itself accepts negatives, so only data read through the codec is range-checked.
         */
        public static final Codec<Participants> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                class_4844.field_25122.fieldOf("first").forGetter(Participants::firstReactant),
                class_4844.field_25122.fieldOf("second").forGetter(Participants::secondReactant),
                class_4844.field_25122.fieldOf("product").forGetter(Participants::product),
                Codec.intRange(0, Integer.MAX_VALUE).fieldOf("consumed_first").forGetter(Participants::consumedFirst),
                Codec.intRange(0, Integer.MAX_VALUE).fieldOf("consumed_second").forGetter(Participants::consumedSecond),
                Codec.intRange(0, Integer.MAX_VALUE).fieldOf("product_amount").forGetter(Participants::productAmount))
                .apply(instance, Participants::new));

        /**
         * Only the three UUIDs are checked for null, because the amounts are primitives.
         */
        public Participants {
            firstReactant = Objects.requireNonNull(firstReactant, "firstReactant");
            secondReactant = Objects.requireNonNull(secondReactant, "secondReactant");
            product = Objects.requireNonNull(product, "product");
        }
    }

    /**
     * Has the same fields as ReactionRunContext, with pH also in tenths. There is no compact
     * constructor here, so labels are stored exactly as given.
     */
    public record Conditions(int startTemperatureCelsius,
                             int endTemperatureCelsius,
                             int phTimesTen,
                             boolean stirring,
                             String apparatus,
                             String medium,
                             String phasePath) {
        /**
         * All seven keys are required, and the string fields have no length or content constraint
         * at this level.
         */
        public static final Codec<Conditions> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.fieldOf("start_temperature").forGetter(Conditions::startTemperatureCelsius),
                Codec.INT.fieldOf("end_temperature").forGetter(Conditions::endTemperatureCelsius),
                Codec.INT.fieldOf("ph_times_ten").forGetter(Conditions::phTimesTen),
                Codec.BOOL.fieldOf("stirring").forGetter(Conditions::stirring),
                Codec.STRING.fieldOf("apparatus").forGetter(Conditions::apparatus),
                Codec.STRING.fieldOf("medium").forGetter(Conditions::medium),
                Codec.STRING.fieldOf("phase_path").forGetter(Conditions::phasePath))
                .apply(instance, Conditions::new));
    }

    /**
     * Yield and purity are in basis points, so 10000 is 100% and 7550 is 75.5%. processTicks is
     * the run length in ticks.
     */
    public record Outcome(int yieldBasisPoints, int purityBasisPoints, int processTicks) {
        /**
         * Decoding rejects a yield or purity outside 0 to 10000 and any negative tick count.
         * Values built directly are not clamped.
         */
        public static final Codec<Outcome> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.intRange(0, 10_000).fieldOf("yield_bp").forGetter(Outcome::yieldBasisPoints),
                Codec.intRange(0, 10_000).fieldOf("purity_bp").forGetter(Outcome::purityBasisPoints),
                Codec.intRange(0, Integer.MAX_VALUE).fieldOf("process_ticks").forGetter(Outcome::processTicks))
                .apply(instance, Outcome::new));
    }
}

/*
 * Links a protocol UUID to the balanced equation worked out for it and serializes the pair under
 * "protocol_id" and "equation".
 */
package com.selvora.immersivescience.common.research;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.chemistry.reaction.BalancedReactionProgress;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_4844;

public record ReactionEquationRecord(UUID protocolId, BalancedReactionProgress.Equation equation) {
    public static final Codec<ReactionEquationRecord> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        class_4844.field_25122.fieldOf("protocol_id").forGetter(ReactionEquationRecord::protocolId),
        BalancedReactionProgress.Equation.CODEC.fieldOf("equation").forGetter(ReactionEquationRecord::equation)
    ).apply(instance, ReactionEquationRecord::new));

    /**
     * Both components must be non-null. A null passed directly throws NullPointerException naming
     * the component, so no instance ever holds a null.
     */
    public ReactionEquationRecord {
        protocolId = Objects.requireNonNull(protocolId, "protocolId");
        equation = Objects.requireNonNull(equation, "equation");
    }
}

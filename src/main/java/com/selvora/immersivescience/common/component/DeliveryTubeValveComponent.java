/*
 * Holds a delivery tube's valve state as an immutable record. Every change returns a new instance
 * built through the normalizing constructor. A tick-driven caller asks permittedFlowMb how much
 * may move, moves it, then reports the moved amount to afterTick. afterTick counts the volume for
 * the current opening. The first time that count crosses targetMb, afterTick starts a 60-tick hold
 * that blocks flow. synchronizeReceiverVolume restarts the count from the receiver's real volume
 * whenever it drifts. Route, target and session changes decide whether a fresh hold starts from
 * whether the target was already reached.
 */
package com.selvora.immersivescience.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_3532;
import net.minecraft.class_3542;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.minecraft.class_9299;

/**
 * Valve state of a delivery tube: the selected route, the target volume and
 * the progress and hold period of the current opening.
 */
public record DeliveryTubeValveComponent(ValveRoute route,
                                         int targetMb,
                                         int deliveredThisOpeningMb,
                                         int graceTicksRemaining,
                                         boolean targetGraceConsumed)
        implements class_9299 {

    /**
     * Targets run from 5 to 250 mB in 5 mB steps. A hold lasts 60 ticks. An unblocked open valve
     * passes 1 mB per tick.
     */
    public static final int MIN_TARGET_MB = 5;
    public static final int MAX_TARGET_MB = 250;
    public static final int TARGET_STEP_MB = 5;
    public static final int TARGET_GRACE_TICKS = 60;
    public static final int FLOW_MB_PER_TICK = 1;

    /**
     * When "route" is absent, the legacy "open" flag picks SEALED_SOURCE for true and CLOSED for
     * false. Encoding always writes "route" and also writes "open" derived from it. Decoded
     * numbers pass through the constructor, so a stored target of 37 loads as 35.
     */
    public static final Codec<DeliveryTubeValveComponent> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ValveRoute.CODEC.optionalFieldOf("route").forGetter(component -> Optional.of(component.route())),
            Codec.BOOL.optionalFieldOf("open", false).forGetter(DeliveryTubeValveComponent::open),
            Codec.INT.optionalFieldOf("target_mb", 25).forGetter(DeliveryTubeValveComponent::targetMb),
            Codec.INT.optionalFieldOf("delivered_this_opening_mb", 0)
                    .forGetter(DeliveryTubeValveComponent::deliveredThisOpeningMb),
            Codec.INT.optionalFieldOf("grace_ticks_remaining", 0)
                    .forGetter(DeliveryTubeValveComponent::graceTicksRemaining),
            Codec.BOOL.optionalFieldOf("target_grace_consumed", false)
                    .forGetter(DeliveryTubeValveComponent::targetGraceConsumed)
    ).apply(instance, (routeOption, legacyOpen, target, delivered, grace, consumed) ->
            new DeliveryTubeValveComponent(
                    routeOption.orElse(legacyOpen ? ValveRoute.SEALED_SOURCE : ValveRoute.CLOSED),
                    target,
                    delivered,
                    grace,
                    consumed)));

    /**
     * The route travels as its enum ordinal, so both ends must declare ValveRoute constants in the
     * same order.
     */
    public static final class_9139<ByteBuf, DeliveryTubeValveComponent> PACKET_CODEC = class_9139.method_56906(
            class_9135.method_56375(index -> ValveRoute.values()[index], Enum::ordinal),
            DeliveryTubeValveComponent::route,
            class_9135.field_48550, DeliveryTubeValveComponent::targetMb,
            class_9135.field_48550, DeliveryTubeValveComponent::deliveredThisOpeningMb,
            class_9135.field_48550, DeliveryTubeValveComponent::graceTicksRemaining,
            class_9135.field_48547, DeliveryTubeValveComponent::targetGraceConsumed,
            DeliveryTubeValveComponent::new);

    /**
     * Normalizes every field. A null route becomes CLOSED, and the target snaps into the step
     * grid. Delivered volume is floored at 0. Grace is clamped to 0..60 and forced to 0 while
     * closed, so a closed valve never reports a hold. targetGraceConsumed is kept exactly as
     * passed.
     */
    public DeliveryTubeValveComponent {
        route = route == null ? ValveRoute.CLOSED : route;
        targetMb = normalizeTarget(targetMb);
        deliveredThisOpeningMb = Math.max(0, deliveredThisOpeningMb);
        graceTicksRemaining = class_3532.method_15340(graceTicksRemaining, 0, TARGET_GRACE_TICKS);
        if (route == ValveRoute.CLOSED) {
            graceTicksRemaining = 0;
        }
    }

    /**
     * Starts closed with a 25 mB target and nothing delivered.
     */
    public static DeliveryTubeValveComponent fresh() {
        return new DeliveryTubeValveComponent(ValveRoute.CLOSED, 25, 0, 0, false);
    }

    /**
     * Both SEALED_SOURCE and AMBIENT count as open.
     */
    public boolean open() {
        return route != ValveRoute.CLOSED;
    }

    public boolean isSealedSourceRoute() {
        return route == ValveRoute.SEALED_SOURCE;
    }

    public boolean isAmbientRoute() {
        return route == ValveRoute.AMBIENT;
    }

    /**
     * Either open route closes. A closed valve always opens to SEALED_SOURCE, never to AMBIENT.
     */
    public DeliveryTubeValveComponent toggle() {
        return open() ? withRoute(ValveRoute.CLOSED) : withRoute(ValveRoute.SEALED_SOURCE);
    }

    public DeliveryTubeValveComponent withOpen(boolean open) {
        return withRoute(open ? ValveRoute.SEALED_SOURCE : ValveRoute.CLOSED);
    }

    /**
     * Moves one step along the declaration order SEALED_SOURCE, CLOSED, AMBIENT, whatever the
     * magnitude of direction. The step stops at the ends: CLOSED with +5 gives AMBIENT, and
     * AMBIENT with +1 stays AMBIENT, which withRoute returns unchanged.
     */
    public DeliveryTubeValveComponent adjustRoute(int direction) {
        if (direction == 0) return this;
        int next = class_3532.method_15340(route.ordinal() + Integer.signum(direction), 0,
                ValveRoute.values().length - 1);
        return withRoute(ValveRoute.values()[next]);
    }

    /**
     * Switching route keeps the delivered count. If the target was ever reached this opening,
     * reopening starts a fresh 60-tick hold and marks the target consumed. For example, delivered
     * 30 with target 25 going from CLOSED to SEALED_SOURCE gives grace 60 and consumed true.
     * Closing always clears the hold.
     */
    public DeliveryTubeValveComponent withRoute(ValveRoute route) {
        if (route == null || route == this.route) return this;
        boolean targetWasReached = targetGraceConsumed || deliveredThisOpeningMb >= targetMb;
        int grace = route != ValveRoute.CLOSED && targetWasReached ? TARGET_GRACE_TICKS : 0;
        return new DeliveryTubeValveComponent(route, targetMb, deliveredThisOpeningMb,
                grace, targetWasReached);
    }

    /**
     * Changes the target by exactly one 5 mB step and returns this at the 5 or 250 bounds. The
     * consumed flag is recomputed against the new target. Raising it above the delivered amount
     * re-arms the crossing check. Lowering it to at or below delivered, such as 25 to 20 with 20
     * delivered, starts a hold while open.
     */
    public DeliveryTubeValveComponent adjustTarget(int direction) {
        if (direction == 0) return this;
        int adjusted = normalizeTarget(targetMb + Integer.signum(direction) * TARGET_STEP_MB);
        if (adjusted == targetMb) return this;
        boolean alreadyReached = deliveredThisOpeningMb >= adjusted;
        return new DeliveryTubeValveComponent(route, adjusted,
                deliveredThisOpeningMb,
                open() && alreadyReached ? TARGET_GRACE_TICKS : 0,
                alreadyReached);
    }

    /**
     * Starts counting from the receiver's live volume. A volume already at or
     * above the target counts as reached and starts a target hold while open.
     */
    public DeliveryTubeValveComponent beginReceiverSession(int liveReceiverVolumeMb) {
        // Negative volumes count as 0.
        int live = Math.max(0, liveReceiverVolumeMb);
        boolean reached = live >= targetMb;
        return new DeliveryTubeValveComponent(route, targetMb, live,
                open() && reached ? TARGET_GRACE_TICKS : 0, reached);
    }

    /**
     * Restarts the session only when the live volume differs from the tracked count. An unchanged
     * volume keeps a running hold counting down instead of resetting it.
     */
    public DeliveryTubeValveComponent synchronizeReceiverVolume(int liveReceiverVolumeMb) {
        int live = Math.max(0, liveReceiverVolumeMb);
        if (live == deliveredThisOpeningMb) return this;
        return beginReceiverSession(live);
    }

    /**
     * Returns 1 mB while the valve is open and not in a target hold, otherwise 0.
     */
    public int permittedFlowMb() {
        // The hold is what pauses flow once the target is first crossed.
        return open() && graceTicksRemaining <= 0 ? FLOW_MB_PER_TICK : 0;
    }

    /**
     * Advances one tick. During a hold the moved amount is not counted; the
     * first time the target is crossed a new hold begins.
     */
    public DeliveryTubeValveComponent afterTick(int movedMb) {
        // A closed valve is left untouched. During a hold, movedMb is ignored and only the grace
        // counter drops.
        if (!open()) return this;
        if (graceTicksRemaining > 0) {
            return new DeliveryTubeValveComponent(route, targetMb,
                    deliveredThisOpeningMb, graceTicksRemaining - 1, true);
        }

        // Negative moves add nothing, and saturatedAdd caps the total at Integer.MAX_VALUE.
        int delivered = saturatedAdd(deliveredThisOpeningMb, Math.max(0, movedMb));
        // A hold triggers only on the tick that crosses the target, and only if none was consumed.
        // With target 25 and 24 delivered, moving 1 gives 25, grace 60 and consumed true. After
        // those 60 ticks flow resumes with no further hold.
        boolean reachedTarget = !targetGraceConsumed
                && deliveredThisOpeningMb < targetMb
                && delivered >= targetMb;
        return new DeliveryTubeValveComponent(route, targetMb, delivered,
                reachedTarget ? TARGET_GRACE_TICKS : 0,
                targetGraceConsumed || reachedTarget);
    }

    public boolean inTargetGrace() {
        return open() && graceTicksRemaining > 0;
    }

    @Override
    public void method_57409(class_1792.class_9635 context, Consumer<class_2561> textConsumer,
                             class_1836 type) {
        // The hold suffix is appended only while the valve is open and grace remains.
        String state = route.displayName();
        if (inTargetGrace()) state += " - target hold";

        // The line takes three arguments: the state text, the delivered mB and the target mB. Its
        // style depends on whether the valve is open.
        textConsumer.accept(class_2561.method_43469(
                "tooltip.immersive-science.delivery_tube.state",
                state,
                deliveredThisOpeningMb,
                targetMb
        ).method_27692(open() ? class_124.field_1075 : class_124.field_1080));
        textConsumer.accept(class_2561.method_43471("tooltip.immersive-science.delivery_tube.controls")
                .method_27692(class_124.field_1063));
    }

    /**
     * Clamps to 5..250, then rounds down to a multiple of 5. For example, 37 gives 35, 4 gives 5,
     * and 251 gives 250.
     */
    private static int normalizeTarget(int value) {
        int clamped = class_3532.method_15340(value, MIN_TARGET_MB, MAX_TARGET_MB);
        return Math.max(MIN_TARGET_MB, (clamped / TARGET_STEP_MB) * TARGET_STEP_MB);
    }

    /**
     * Treats negative inputs as 0 and sums as long, so the result never wraps past
     * Integer.MAX_VALUE.
     */
    private static int saturatedAdd(int first, int second) {
        return (int) Math.min((long) Integer.MAX_VALUE,
                (long) Math.max(0, first) + Math.max(0, second));
    }

    /**
     * Declaration order is significant: adjustRoute steps through it and PACKET_CODEC sends
     * ordinals.
     */
    public enum ValveRoute implements class_3542 {
        SEALED_SOURCE("sealed_source", "Sealed source"),
        CLOSED("closed", "Closed"),
        AMBIENT("ambient", "Ambient / out");

        /**
         * Serializes each route by its id string, for example "sealed_source", not by its display
         * name.
         */
        public static final Codec<ValveRoute> CODEC = class_3542.method_28140(ValveRoute::values);

        private final String id;
        private final String displayName;

        ValveRoute(String id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }

        @Override
        public String method_15434() {
            return id;
        }

        public String displayName() {
            return displayName;
        }
    }
}

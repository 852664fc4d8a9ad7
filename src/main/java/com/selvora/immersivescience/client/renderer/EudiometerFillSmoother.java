/*
 * Eases a displayed fill level per owner key toward its latest target over half a second, using a
 * smoothstep curve. Each owner keeps one Transition. A new target restarts the ease from the value
 * currently shown, so the display never jumps. Owners are held weakly, so entries whose owner is
 * no longer referenced can be dropped, and forget removes one at once.
 */
package com.selvora.immersivescience.client.renderer;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_3532;

/**
 * Smooths capped display densities per owner, easing from the currently displayed value toward each new target.
 */
final class EudiometerFillSmoother<K> {
    /**
     * 500,000,000 nanoseconds is 0.5 seconds.
     */
    static final long DURATION_NANOS = 500_000_000L;

    private final Map<K, Transition> transitions = new WeakHashMap<>();

    float smooth(K owner, float target) {
        return smoothAt(owner, target, System.nanoTime());
    }

    float smoothAt(K owner, float target, long now) {
        target = class_3532.method_15363(target, 0.0f, 1.0f);
        var transition = this.transitions.get(owner);
        // On first sight of an owner the clamped target is returned at once, with no ease-in.
        if (transition == null) {
            transition = new Transition(target, target, now);
            this.transitions.put(owner, transition);
            return target;
        }

        float displayed = transition.densityAt(now);
        // The 0.00001 tolerance stops tiny float differences from restarting the ease every frame.
        if (Math.abs(transition.target - target) > 0.00001f) {
            transition = new Transition(displayed, target, now);
            this.transitions.put(owner, transition);
        }
        return transition.densityAt(now);
    }

    void forget(K owner) {
        this.transitions.remove(owner);
    }

    static float interpolate(float start, float target, long elapsedNanos) {
        float progress = class_3532.method_15363(elapsedNanos / (float) DURATION_NANOS, 0.0f, 1.0f);
        // Smoothstep 3p² − 2p³. For example, start 0.2, target 0.6, 125 ms elapsed: p = 0.25,
        // eased = 0.15625, result = 0.2625.
        float eased = progress * progress * (3.0f - 2.0f * progress);
        return class_3532.method_16439(eased, start, target);
    }

    private record Transition(float start, float target, long startNanos) {
        float densityAt(long now) {
            // Elapsed time is floored at 0, so a `now` earlier than the start returns the start
            // value.
            return interpolate(start, target, Math.max(0L, now - this.startNanos));
        }
    }
}

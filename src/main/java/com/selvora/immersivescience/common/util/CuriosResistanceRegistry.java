package com.selvora.immersivescience.common.util;

import com.selvora.immersivescience.common.disease.Disease;

import java.util.function.BiFunction;

import net.minecraft.class_1309;

/**
 * Aggregate disease protection from Curios slots. Curios itself is an optional
 * dependency, so common code stores an adapter that can be set at runtime.
 * With no adapter, the contribution is zero.
 */
public final class CuriosResistanceRegistry {
    /**
     * Contributes 0 until set is called, matching the no-adapter case described above.
     */
    private static BiFunction<class_1309, Disease.Transmission, Float> provider =
            (entity, transmission) -> 0.0f;

    private CuriosResistanceRegistry() {}

    /**
     * Replaces any earlier adapter. With null stored, get throws a NullPointerException.
     */
    public static void set(BiFunction<class_1309, Disease.Transmission, Float> provider) {
        CuriosResistanceRegistry.provider = provider;
    }

    public static float get(class_1309 entity, Disease.Transmission transmission) {
        // The Float is unboxed, so an adapter returning null throws a NullPointerException here.
        return provider.apply(entity, transmission);
    }
}

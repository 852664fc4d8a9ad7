/*
 * Asks the optional Iris shader API whether a shadow pass is being rendered, and answers false
 * whenever Iris is absent or the call fails.
 */
package com.selvora.immersivescience.client.renderer;

import java.lang.reflect.Method;

/** Reflection keeps Iris an optional dependency. */
public final class IrisCompat {
    private static final Object IRIS_API_INSTANCE;
    private static final Method IS_RENDERING_SHADOW_PASS;

    static {
        Object instance;
        Method method;
        // Looked up once at class load; any failure leaves both fields null.
        try {
            Class<?> apiClass = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            instance = apiClass.getMethod("getInstance").invoke(null);
            method = apiClass.getMethod("isRenderingShadowPass");
        } catch (Throwable ignored) {
            instance = null;
            method = null;
        }
        IRIS_API_INSTANCE = instance;
        IS_RENDERING_SHADOW_PASS = method;
    }

    public static boolean isRenderingShadowPass() {
        // A null method means the lookup failed, so no reflective call is attempted.
        if (IS_RENDERING_SHADOW_PASS == null) return false;
        try {
            return (boolean) IS_RENDERING_SHADOW_PASS.invoke(IRIS_API_INSTANCE);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private IrisCompat() {}
}

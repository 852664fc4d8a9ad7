/*
 * Draws a toast from two caller-supplied strings, a heading and a detail line, over the molecule
 * background and icon. It plays no sound. It ends after 5000 ms scaled by manager.method_48221().
 */
package com.selvora.immersivescience.client.toast;

import com.selvora.immersivescience.core.Mod;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_368;
import net.minecraft.class_374;

/** Toast with a plain-text heading and a dimmer detail line. */
public final class ResearchToast implements class_368 {
    private static final class_2960 TEXTURE = Mod.id("molecule_toast");
    private static final class_2960 ICON = Mod.id("molecule");
    private final class_2561 heading;
    private final class_2561 detail;

    /**
     * Builds both text values once; render reads their string form back with getString on each
     * frame.
     */
    public ResearchToast(String heading, String detail) {
        this.heading = class_2561.method_43470(heading);
        this.detail = class_2561.method_43470(detail);
    }

    @Override
    public class_368.class_369 method_1986(class_332 context, class_374 manager, long time) {
        final class_327 renderer = manager.method_1995().field_1772;
        context.method_52706(TEXTURE, 0, 0, method_29049(), method_29050());
        context.method_52706(ICON, 6, 6, 18, 18);
        // Each string is cut to width 130 by method_27523 and drawn as a single line. The heading
        // uses colour -1, which is 0xFFFFFFFF, and the detail uses the opaque grey 0xFFB8B8B8.
        context.method_51433(renderer, renderer.method_27523(heading.getString(), 130), 26, 8, -1, false);
        context.method_51433(renderer, renderer.method_27523(detail.getString(), 130), 26, 18, 0xFFB8B8B8, false);
        return time >= 5000.0 * manager.method_48221() ? class_368.class_369.field_2209 : class_368.class_369.field_2210;
    }
}

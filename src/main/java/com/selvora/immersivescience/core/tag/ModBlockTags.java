/*
 * Holds one constant made by create, which passes the reference field_41254 and Mod.id(name) to
 * class_6862.method_40092 when the interface initializes.
 */
package com.selvora.immersivescience.core.tag;

import com.selvora.immersivescience.core.Mod;

import net.minecraft.class_2248;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

public interface ModBlockTags {
    class_6862<class_2248> RESTRAINED_BREAK_PARTICLES = create("restrained_break_particles");

    private static class_6862<class_2248> create(String name) {
        return class_6862.method_40092(class_7924.field_41254, Mod.id(name));
    }
}

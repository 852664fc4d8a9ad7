/*
 * Defines seven keys under the mod's namespace and a bootstrap method that registers one
 * class_8110 definition for each of them through the given class_7891. The keys are static
 * constants, so other code can refer to them without holding the definitions.
 */
package com.selvora.immersivescience.core;

import net.minecraft.class_5321;
import net.minecraft.class_7891;
import net.minecraft.class_7924;
import net.minecraft.class_8107;
import net.minecraft.class_8110;

public interface ModDamageTypes {
    public static final class_5321<class_8110> HYDROPHOBIA = create("hydrophobia");
    public static final class_5321<class_8110> ACHING_KNEES = create("aching_knees");
    public static final class_5321<class_8110> TUMMYACHE = create("tummyache");
    public static final class_5321<class_8110> POX = create("pox");
    public static final class_5321<class_8110> TOKOPHOBIA = create("tokophobia");
    public static final class_5321<class_8110> SYRINGE = create("syringe");
    public static final class_5321<class_8110> ACID = create("acid");

    /**
     * Each definition takes a string naming its key's path and a float that is 0.1 for POX,
     * SYRINGE and ACID and 0.0 for the rest; ACID alone also passes class_8107.field_42278.
     */
    static void bootstrap(class_7891<class_8110> registerable) {
        registerable.method_46838(HYDROPHOBIA, new class_8110("immersive-science.hydrophobia", 0.0F));
        registerable.method_46838(ACHING_KNEES, new class_8110("immersive-science.aching_knees", 0.0F));
        registerable.method_46838(TUMMYACHE, new class_8110("immersive-science.tummyache", 0.0F));
        registerable.method_46838(POX, new class_8110("immersive-science.pox", 0.1F));
        registerable.method_46838(TOKOPHOBIA, new class_8110("immersive-science.tokophobia", 0.0F));
        registerable.method_46838(SYRINGE, new class_8110("immersive-science.syringe", 0.1F));
        registerable.method_46838(ACID, new class_8110("immersive-science.acid", 0.1F, class_8107.field_42278));
    }

    /**
     * Pairs class_7924.field_42534 with Mod.id(path), so each path here must match the name
     * repeated by hand in bootstrap's string.
     */
    private static class_5321<class_8110> create(String path) {
        return class_5321.method_29179(class_7924.field_42534, Mod.id(path));
    }
}

/*
 * Holds one constant built by create, which passes the reference field_50079 and Mod.id(name) to
 * class_5321.method_29179; nothing here registers anything.
 */
package com.selvora.immersivescience.core.loot;

import com.selvora.immersivescience.core.Mod;

import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public interface ModLootTables {
    class_5321<class_52> CHEMISTRY_DROPS = create("chemistry_drops");

    private static class_5321<class_52> create(String name) {
        return class_5321.method_29179(class_7924.field_50079, Mod.id(name));
    }
}

/*
 * Defines seven constants through the same create helper, so all share the reference field_41197
 * and differ only in the name given to Mod.id.
 */
package com.selvora.immersivescience.core.tag;

import com.selvora.immersivescience.core.Mod;

import net.minecraft.class_1792;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

public interface ModItemTags {
    class_6862<class_1792> TEST_TUBES = create("test_tubes");
    class_6862<class_1792> PIPETTES = create("pipettes");
    class_6862<class_1792> AMPOULES = create("ampoules");
    class_6862<class_1792> ORGANIC_MATTER = create("organic_matter");
    class_6862<class_1792> MINERAL_SOURCES = create("mineral_sources");
    class_6862<class_1792> CHEMICAL_SOURCES = create("chemical_sources");
    class_6862<class_1792> REACTIVE_METALS = create("reactive_metals");

    /**
     * With no init() here, all seven values are created together the first time any of these
     * fields is read.
     */
    private static class_6862<class_1792> create(String name) {
        return class_6862.method_40092(class_7924.field_41197, Mod.id(name));
    }
}

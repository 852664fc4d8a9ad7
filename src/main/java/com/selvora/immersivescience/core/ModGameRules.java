/*
 * Registers six game rules through Mod.REGISTRY.gameRule. Each is given a name, a category
 * constant from class_1928.class_5198, and either one boolean or three integers.
 */
package com.selvora.immersivescience.core;

import net.minecraft.class_1928;

public interface ModGameRules {
    class_1928.class_4313<class_1928.class_4310> SPAWN_DISEASED_MOBS = Mod.REGISTRY.gameRule("spawn_diseased_mobs",
            class_1928.class_5198.field_24096, true
    );
    /**
     * In every integer rule here, the first number lies between the other two. For example, 8 lies
     * between 0 and 128, and in MAX_DISEASE_STAT the first number, 100, equals the upper bound of
     * 100.
     */
    class_1928.class_4313<class_1928.class_4312> AIRBORNE_DISEASE_SPREAD_RADIUS = Mod.REGISTRY.gameRule("airborne_disease_spread_radius",
            class_1928.class_5198.field_24094, 8, 0, 128
    );
    class_1928.class_4313<class_1928.class_4310> AGGRESSIVE_ENDERMEN = Mod.REGISTRY.gameRule("aggressive_endermen",
            class_1928.class_5198.field_24095, false
    );
    class_1928.class_4313<class_1928.class_4312> GENERATED_MOLECULE_ELEMENT_COUNTS = Mod.REGISTRY.gameRule("generated_molecule_element_counts",
            class_1928.class_5198.field_24100, 12, 1, 64
    );
    class_1928.class_4313<class_1928.class_4312> MAX_DISEASE_STAT = Mod.REGISTRY.gameRule("max_disease_stat",
            class_1928.class_5198.field_24100, 100, 1, 100
    );
    class_1928.class_4313<class_1928.class_4312> CRYSTAL_MILLIGRAMS_PER_VOLUME_MB = Mod.REGISTRY.gameRule(
            "crystal_milligrams_per_volume_mb", class_1928.class_5198.field_24100, 20, 1, 1000);

    /**
     * The body is empty. Calling it initializes the interface and so performs all six
     * registrations in declaration order.
     */
    static void init() {}
}

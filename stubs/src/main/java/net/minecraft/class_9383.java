// Stand-in for the game's reloadable registries (class_9383): the lookup of data-driven entries such as loot tables.
package net.minecraft;

public class class_9383 {
    public static class class_9385 {
        private final class_5455 registryManager;

        public class_9385(class_5455 registryManager) {
            this.registryManager = registryManager;
        }

        // The empty table for a key with no loaded table, as in the game.
        public class_52 method_58295(class_5321<class_52> key) {
            class_52 table = registryManager.method_30530(class_7924.field_50079).method_29107(key);
            return table == null ? class_52.field_948 : table;
        }
    }
}

// Stand-in for the game's damage type tags (class_8103).
package net.minecraft;

/**
 * Defines just two of the game's many damage type tags.
 */
public final class class_8103 {
    public static final class_6862<class_8110> field_42241 = of("bypasses_armor");
    public static final class_6862<class_8110> field_42247 = of("is_projectile");

    private class_8103() {
    }

    private static class_6862<class_8110> of(String id) {
        return class_6862.method_40092(class_7924.field_42534, class_2960.method_60656(id));
    }
}

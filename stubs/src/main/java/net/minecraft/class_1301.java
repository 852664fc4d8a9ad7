// Stand-in for the game's entity predicates (class_1301).
package net.minecraft;

import java.util.function.Predicate;

/**
 * Holds only three of the game's predicates.
 */
public final class class_1301 {
    public static final Predicate<class_1297> field_6154 = class_1297::method_5805;
    public static final Predicate<class_1297> field_6157 = entity -> entity.method_5805() && entity instanceof class_1309;
    public static final Predicate<class_1297> field_6155 = entity -> !entity.method_7325();

    private class_1301() {
    }
}

// Stand-in for the game's table of shared block state properties (class_2741).
package net.minecraft;

/**
 * Holds only four of the game's shared properties.
 */
public class class_2741 {
    public static final class_2754<class_2350> field_12481 = class_2754.method_11849("facing", class_2350.class, class_2350.class_2353.field_11062);
    public static final class_2754<class_2350.class_2351> field_12529 = class_2754.method_11849("axis", class_2350.class_2351.class, class_2350.class_2351::method_10179);
    public static final class_2746 field_17393 = class_2746.method_11825("has_book");
    public static final class_2746 field_12548 = class_2746.method_11825("lit");
}

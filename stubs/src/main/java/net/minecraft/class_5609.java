// Stand-in for the game's model data (class_5609): the root of a part tree.
package net.minecraft;

public class class_5609 {
    private final class_5610 field_27719 = new class_5610(class_5606.method_32108(), class_5603.field_27701);

    public class_5610 method_32111() {
        return field_27719;
    }
}

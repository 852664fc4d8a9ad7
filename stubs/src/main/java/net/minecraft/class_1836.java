// Stand-in for the game's tooltip type (class_1836): whether a tooltip shows advanced details.
package net.minecraft;

public interface class_1836 {
    class_1836 field_41070 = new class_1837(false, false);
    class_1836 field_41071 = new class_1837(true, false);

    boolean method_8035();

    boolean method_47370();

    record class_1837(boolean comp_1297, boolean comp_1298) implements class_1836 {
        @Override
        public boolean method_8035() {
            return comp_1297;
        }

        @Override
        public boolean method_47370() {
            return comp_1298;
        }
    }
}

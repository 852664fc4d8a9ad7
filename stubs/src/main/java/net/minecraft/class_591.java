// Stand-in for the game's player model (class_591): the biped parts plus the outer layers (sleeves, pants,
// jacket); drawing draws nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_591<T extends class_1309> extends class_572<T> {
    public final class_630 field_3484;
    public final class_630 field_3486;
    public final class_630 field_3482;
    public final class_630 field_3479;
    public final class_630 field_3483;

    public class_591(class_630 root, boolean thinArms) {
        super(root, class_1921::method_23580);
        // thinArms is not kept here, and the game's ear and cloak parts are neither read here nor
        // built by method_32039.
        this.field_3484 = root.method_32086("left_sleeve");
        this.field_3486 = root.method_32086("right_sleeve");
        this.field_3482 = root.method_32086("left_pants");
        this.field_3479 = root.method_32086("right_pants");
        this.field_3483 = root.method_32086("jacket");
    }

    // The player's parts: the biped ones plus an outer layer of each, with narrower arms for the slim model.
    public static class_5609 method_32039(class_5605 dilation, boolean slim) {
        // Unlike the game's player data, the left arm and left leg stay the biped's mirrored
        // copies instead of taking their own skin areas at 32,48 and 16,48. The slim model narrows
        // only the sleeves, not the arms, and keeps pivot height 2 where the game uses 2.5.
        class_5609 data = class_572.method_32011(dilation, 0.0F);
        class_5610 root = data.method_32111();
        class_5605 outer = dilation.method_32094(0.25F);
        float armWidth = slim ? 3 : 4;
        root.method_32117("left_sleeve", class_5606.method_32108().method_32101(48, 48).method_32098(-1, -2, -2, armWidth, 12, 4, outer),
                class_5603.method_32090(5, 2, 0));
        root.method_32117("right_sleeve", class_5606.method_32108().method_32101(40, 32).method_32098(slim ? -2 : -3, -2, -2, armWidth, 12, 4, outer),
                class_5603.method_32090(-5, 2, 0));
        root.method_32117("left_pants", class_5606.method_32108().method_32101(0, 48).method_32098(-2, 0, -2, 4, 12, 4, outer),
                class_5603.method_32090(1.9F, 12, 0));
        root.method_32117("right_pants", class_5606.method_32108().method_32101(0, 32).method_32098(-2, 0, -2, 4, 12, 4, outer),
                class_5603.method_32090(-1.9F, 12, 0));
        root.method_32117("jacket", class_5606.method_32108().method_32101(16, 32).method_32098(-4, 0, -2, 8, 12, 4, outer),
                class_5603.field_27701);
        return data;
    }

    @Override
    protected List<class_630> parts() {
        List<class_630> parts = new ArrayList<>(super.parts());
        parts.addAll(List.of(field_3484, field_3486, field_3482, field_3479, field_3483));
        return parts;
    }

    public class_630 method_22697(class_5819 random) {
        List<class_630> parts = parts();
        return parts.get(random.method_43048(parts.size()));
    }
}

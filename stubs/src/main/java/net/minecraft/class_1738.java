// Stand-in for the game's armor item (class_1738): worn in the slot of its type; using it swaps it with what is worn there.
package net.minecraft;

public class class_1738 extends class_1792 {
    private final class_6880<class_1741> material;
    private final class_8051 type;

    public class_1738(class_6880<class_1741> material, class_8051 type, class_1792.class_1793 settings) {
        super(settings);
        this.material = material;
        this.type = type;
    }

    public class_1304 method_7685() {
        return type.method_48399();
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        class_1304 slot = method_7685();
        class_1799 worn = user.method_6118(slot);
        // Unlike the game, this stub lets armour with the binding curse be swapped off by players
        // not in creative, and it counts no use statistic.
        if (class_1799.method_7973(stack, worn)) {
            return class_1271.method_22431(stack);
        }
        class_1799 returned = worn.method_7960() ? stack : worn.method_7972();
        class_1799 equipped = stack.method_7972();
        if (!user.method_7337()) {
            stack.method_7939(0);
        }
        user.method_5673(slot, equipped);
        return class_1271.method_29237(returned, world.method_8608());
    }

    public enum class_8051 {
        field_41934(class_1304.field_6169),
        field_41935(class_1304.field_6174),
        field_41936(class_1304.field_6172),
        field_41937(class_1304.field_6166);

        private final class_1304 slot;

        class_8051(class_1304 slot) {
            this.slot = slot;
        }

        public class_1304 method_48399() {
            return slot;
        }
    }
}

// Stand-in for the game's horse base class (class_1496); the game's animal class between it and class_1296 is left out.
// Its inventory (saddle and armour slots, and a chest's where a donkey carries one) opens to a sneaking player.
package net.minecraft;

public abstract class class_1496 extends class_1296 {
    protected class_1277 field_6962;

    protected class_1496(class_1299<? extends class_1496> type, class_1937 world) {
        super(type, world);
        method_6721();
    }

    protected int method_6750() {
        return 2;
    }

    // A new inventory of the current size, keeping what fits of the old one.
    protected void method_6721() {
        class_1277 old = field_6962;
        field_6962 = new class_1277(method_6750());
        for (int slot = 0; old != null && slot < Math.min(old.method_5439(), field_6962.method_5439()); slot++) {
            field_6962.method_5447(slot, old.method_5438(slot));
        }
    }

    // The game opens the inventory of a tame mount only; taming it by riding is not stood in, so every mount counts as tame.
    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        if (!player.method_21823()) {
            return super.method_5688(player, hand);
        }
        player.method_6986(this, field_6962);
        return class_1269.method_29236(method_37908().field_9236);
    }
}

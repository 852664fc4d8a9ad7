// Stand-in for the game's horse screen (class_491): a mount's inventory over the player's. The game's also takes the
// mount, for its figure, which draws nothing here; the stand-in takes the mount's name.
package net.minecraft;

public class class_491 extends class_465<class_1724> {
    public class_491(class_1724 handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        method_2380(context, mouseX, mouseY);
    }

    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
    }
}

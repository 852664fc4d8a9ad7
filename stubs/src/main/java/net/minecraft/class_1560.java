// Stand-in for the game's enderman (class_1560).
package net.minecraft;

public class class_1560 extends class_1588 {
    public class_1560(class_1299<? extends class_1560> type, class_1937 world) {
        super(type, world);
    }

    // On the server an enderman takes the first player within 64 blocks who stares at it as its target.
    @Override
    public void method_5773() {
        super.method_5773();
        if (method_37908() instanceof class_3218 world && method_5968() == null) {
            for (class_1657 player : world.method_18456()) {
                if (player.method_5858(this) < 64.0 * 64.0 && method_7026(player)) {
                    method_5980(player);
                    break;
                }
            }
        }
    }

    // Staring: the player's look points at the enderman's eyes within a cone that narrows with distance, with a
    // clear view. (The game's carved-pumpkin exception is left out: the stand-in has no carved pumpkin.)
    boolean method_7026(class_1657 player) {
        class_243 look = player.method_5828(1.0F).method_1029();
        class_243 toEyes = new class_243(method_23317() - player.method_23317(), method_23320() - player.method_23320(),
                method_23321() - player.method_23321());
        double distance = toEyes.method_1033();
        return look.method_1026(toEyes.method_1029()) > 1.0 - 0.025 / distance && player.method_6057(this);
    }
}

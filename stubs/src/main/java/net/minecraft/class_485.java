// Stand-in for the game's inventory screen base (class_485): a handled screen that also lists the player's status
// effects beside the container, with their level and time left, when there is room for the text (no icons).
package net.minecraft;

import java.util.List;

public abstract class class_485<T extends class_1703> extends class_465<T> {
    public class_485(T handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        int x = field_2776 + field_2792 + 2;
        List<class_1293> effects = field_22787.field_1724.method_6026().stream().sorted().toList();
        if (field_22789 - x < 120) {
            return;
        }
        int y = field_2800;
        for (class_1293 effect : effects) {
            class_5250 name = effect.method_5579().comp_349().method_5560().method_27661();
            if (effect.method_5578() >= 1 && effect.method_5578() <= 9) {
                name.method_27693(" ").method_10852(class_2561.method_43471("enchantment.level." + (effect.method_5578() + 1)));
            }
            int seconds = effect.method_5584() / 20;
            context.method_27535(field_22793, name, x + 28, y + 6, 0xFFFFFF);
            context.method_27535(field_22793, class_2561.method_43470(seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60), x + 28, y + 16, 0x7F7F7F);
            y += effects.size() > 5 ? 132 / (effects.size() - 1) : 33;
        }
    }
}

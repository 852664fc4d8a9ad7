// Stand-in for the game's chat panel (class_338): keeps the messages added and draws the latest ten.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_338 {
    private final class_310 field_2062;
    private final List<class_2561> field_2061 = new ArrayList<>();

    public class_338(class_310 client) {
        this.field_2062 = client;
    }

    public void method_1812(class_2561 message) {
        field_2061.add(message);
    }

    // Every message added, oldest first (the host prints the new ones).
    public List<class_2561> messages() {
        return field_2061;
    }

    public void method_1805(class_332 context, int currentTick, int mouseX, int mouseY, boolean focused) {
        int first = Math.max(0, field_2061.size() - 10);
        int y = context.method_51443() - 48;
        for (int i = field_2061.size() - 1; i >= first; i--, y -= 9) {
            context.method_27535(field_2062.field_1772, field_2061.get(i), 4, y, 0xFFFFFF);
        }
    }
}

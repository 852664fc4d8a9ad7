// Stand-in for the game's in-game HUD (class_329): crosshair, hotbar stacks, food bar, overlay message and chat; it
// draws nothing but the text of the overlay message and chat, the sprites of the crosshair and food bar and the
// hotbar's stacks, which the draw context keeps.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_329 {
    private static final class_2960 CROSSHAIR = class_2960.method_60656("hud/crosshair");
    private static final class_2960 FOOD_EMPTY = class_2960.method_60656("hud/food_empty");
    private static final class_2960 FOOD_HALF = class_2960.method_60656("hud/food_half");
    private static final class_2960 FOOD_FULL = class_2960.method_60656("hud/food_full");
    private final class_310 field_2035;
    private final class_338 field_2021;
    @Nullable
    private class_2561 field_2018;
    private int field_2041;

    public class_329(class_310 client) {
        this.field_2035 = client;
        this.field_2021 = new class_338(client);
    }

    public void method_1753(class_332 context, class_9779 tickCounter) {
        method_1736(context, tickCounter);
        if (field_2035.field_1724 != null) {
            method_1759(context, tickCounter);
            method_58477(context, field_2035.field_1724, context.method_51443() - 39, context.method_51421() / 2 + 91);
        }
        if (field_2018 != null && field_2041 > 0) {
            context.method_27534(field_2035.field_1772, field_2018, context.method_51421() / 2, context.method_51443() - 68, 0xFFFFFF);
        }
        field_2021.method_1805(context, 0, 0, 0, false);
    }

    // The crosshair in the middle of the screen, as in first person.
    private void method_1736(class_332 context, class_9779 tickCounter) {
        context.method_52706(CROSSHAIR, (context.method_51421() - 15) / 2, (context.method_51443() - 15) / 2, 15, 15);
    }

    // The hotbar's stacks, and the offhand's to the left of it (the bar's own sprites are not drawn).
    private void method_1759(class_332 context, class_9779 tickCounter) {
        class_1657 player = field_2035.field_1724;
        int middle = context.method_51421() / 2;
        int y = context.method_51443() - 19;
        for (int slot = 0; slot < 9; slot++) {
            method_1762(context, middle - 90 + slot * 20 + 2, y, tickCounter, player, player.method_31548().method_5438(slot), slot + 1);
        }
        method_1762(context, middle - 91 - 26, y, tickCounter, player, player.method_6079(), 10);
    }

    private void method_1762(class_332 context, int x, int y, class_9779 tickCounter, class_1657 player, class_1799 stack, int seed) {
        if (!stack.method_7960()) {
            context.method_51427(stack, x, y);
            context.method_51432(field_2035.field_1772, stack, x, y, null);
        }
    }

    // Ten food icons from the right edge leftwards, each an empty one with a full or half one over it as the food level fills it.
    private void method_58477(class_332 context, class_1657 player, int top, int right) {
        int food = player.method_7344().method_7586();
        for (int i = 0; i < 10; i++) {
            int x = right - i * 8 - 9;
            context.method_52706(FOOD_EMPTY, x, top, 9, 9);
            if (i * 2 + 1 < food) {
                context.method_52706(FOOD_FULL, x, top, 9, 9);
            } else if (i * 2 + 1 == food) {
                context.method_52706(FOOD_HALF, x, top, 9, 9);
            }
        }
    }

    public void method_1758(class_2561 message, boolean tinted) {
        this.field_2018 = message;
        this.field_2041 = 60;
    }

    public void method_1742(boolean paused) {
        if (field_2041 > 0) field_2041--;
    }

    // The overlay message while it shows, else null (the host prints it).
    @Nullable
    public class_2561 overlayMessage() {
        return field_2041 > 0 ? field_2018 : null;
    }

    public class_338 method_1743() {
        return field_2021;
    }
}

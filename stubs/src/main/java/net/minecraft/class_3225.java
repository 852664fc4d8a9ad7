// Stand-in for the game's server player interaction manager (class_3225): game mode, and a player's right-click on a block or with an item.
package net.minecraft;

/**
 * Imitates the game mode and the two right-click paths; unlike the game, changing the mode only
 * stores it, and a creative player's stack can still shrink or be used up.
 */
public class class_3225 {
    protected final class_3222 field_14008;
    private class_1934 gameMode = class_1934.field_9215;

    public class_3225(class_3222 player) {
        this.field_14008 = player;
    }

    public class_1934 method_14257() {
        return gameMode;
    }

    public boolean method_30118(class_1934 gameMode) {
        if (gameMode == this.gameMode) {
            return false;
        }
        this.gameMode = gameMode;
        return true;
    }

    // The block answers first (with the held item, then bare-handed), unless a sneaking player holds something; then the item.
    public class_1269 method_14262(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand, class_3965 hitResult) {
        if (gameMode == class_1934.field_9219) {
            return class_1269.field_5811;
        }
        class_2680 state = world.method_8320(hitResult.method_17777());
        boolean handsFull = !player.method_6047().method_7960() || !player.method_6079().method_7960();
        if (!(player.method_21823() && handsFull)) {
            class_9062 itemResult = state.method_55780(player.method_5998(hand), world, player, hand, hitResult);
            if (itemResult.method_55643()) {
                return itemResult.method_55645();
            }
            if (itemResult == class_9062.field_47731 && hand == class_1268.field_5808) {
                class_1269 result = state.method_55781(world, player, hitResult);
                if (result.method_23665()) {
                    return result;
                }
            }
        }
        if (stack.method_7960() || player.method_7357().method_7904(stack.method_7909())) {
            return class_1269.field_5811;
        }
        return stack.method_7981(new class_1838(player, hand, hitResult));
    }

    public class_1269 method_14256(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand) {
        if (gameMode == class_1934.field_9219 || player.method_7357().method_7904(stack.method_7909())) {
            return class_1269.field_5811;
        }
        class_1271<class_1799> result = stack.method_7913(world, player, hand);
        class_1799 out = result.method_5466();
        if (out != stack) {
            player.method_6122(hand, out);
        }
        if (out.method_7960()) {
            player.method_6122(hand, class_1799.field_8037);
        }
        return result.method_5467();
    }
}

// Stand-in for the game's item usage helper (class_5328): swaps one used-up item for its result.
package net.minecraft;

public class class_5328 {
    // One of the input is used up for the output; a creative player may keep the input instead.
    public static class_1799 method_30270(class_1799 inputStack, class_1657 player, class_1799 outputStack, boolean creativeOverride) {
        boolean creative = player.method_7337();
        if (creativeOverride && creative) {
            if (!player.method_31548().method_7379(outputStack)) {
                player.method_31548().method_7394(outputStack);
            }
            return inputStack;
        }
        inputStack.method_57008(1, player);
        if (inputStack.method_7960()) {
            return outputStack;
        }
        if (!player.method_31548().method_7394(outputStack)) {
            player.method_7328(outputStack, false);
        }
        return inputStack;
    }
}

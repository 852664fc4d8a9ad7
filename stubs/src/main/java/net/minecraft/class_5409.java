// Stand-in for the game's "player interacted with entity" advancement criterion (class_5409); the mod names it only in a mixin.
package net.minecraft;

public class class_5409 {
    // No advancement of the stand-in listens to this criterion, so nothing progresses.
    public void method_30097(class_3222 player, class_1799 stack, class_1297 entity) {
    }
}

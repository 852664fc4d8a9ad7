// Stand-in for the game's "player interacted with entity" advancement criterion (class_5409); the mod names it only in a mixin.
package net.minecraft;

public class class_5409 {
}

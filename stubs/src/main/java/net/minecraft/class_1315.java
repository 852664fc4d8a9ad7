// Stand-in for the game's entity data (class_1315): what a mob's spawn initialization hands to the next of its group.
package net.minecraft;

public interface class_1315 {
}

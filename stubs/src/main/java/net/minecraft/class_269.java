// Stand-in for the game's scoreboard (class_269); the mod keeps world-wide components on it and reads no scores.
package net.minecraft;

public class class_269 {
}

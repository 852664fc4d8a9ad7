// Stand-in for the game's dimension type (class_2874): only the height limits are kept.
package net.minecraft;

public record class_2874(int comp_651, int comp_652, int comp_653) {
}

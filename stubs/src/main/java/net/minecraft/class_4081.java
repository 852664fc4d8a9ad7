// Stand-in for the game's status effect category (class_4081).
package net.minecraft;

public enum class_4081 {
    field_18271,
    field_18272,
    field_18273
}

// Stand-in for the game's slot action type (class_1713): what a slot click does (here only picking up and placing).
package net.minecraft;

public enum class_1713 {
    field_7790
}

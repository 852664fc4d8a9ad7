// Stand-in for the game's text formatting codes (class_124): colours and modifiers.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Eleven of the game's sixteen colours; codes 0, 1, 2, 4 and 5 are absent.
 */
public enum class_124 {
    field_1062('3', 0x00AAAA),
    field_1065('6', 0xFFAA00),
    field_1080('7', 0xAAAAAA),
    field_1063('8', 0x555555),
    field_1078('9', 0x5555FF),
    field_1060('a', 0x55FF55),
    field_1075('b', 0x55FFFF),
    field_1061('c', 0xFF5555),
    field_1076('d', 0xFF55FF),
    field_1054('e', 0xFFFF55),
    field_1068('f', 0xFFFFFF),
    field_1051('k', null),
    field_1067('l', null),
    field_1055('m', null),
    field_1073('n', null),
    field_1056('o', null),
    field_1070('r', null);

    private final char code;
    @Nullable
    private final Integer colorValue;

    class_124(char code, @Nullable Integer colorValue) {
        this.code = code;
        this.colorValue = colorValue;
    }

    @Nullable
    public Integer method_532() {
        return colorValue;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}

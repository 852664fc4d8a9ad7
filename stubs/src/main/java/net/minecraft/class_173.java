// Stand-in for the game's loot context types (class_173): the kinds of loot rolls the mod makes.
package net.minecraft;

import java.util.Set;

public class class_173 {
    public static final class_176 field_1173 = new class_176(
            Set.of(class_181.field_1226, class_181.field_24424, class_181.field_1231),
            Set.of(class_181.field_1226, class_181.field_24424, class_181.field_1231, class_181.field_1230, class_181.field_1227, class_181.field_1233));
}

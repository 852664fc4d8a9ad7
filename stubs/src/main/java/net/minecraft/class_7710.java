// Stand-in for the game's crafting recipe category (class_7710).
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Arrays;

/**
 * Unlike the game's enum, this stub implements no string-identifiable interface, so only its codec
 * maps categories to names.
 */
public enum class_7710 {
    field_40248("building"),
    field_40249("redstone"),
    field_40250("equipment"),
    field_40251("misc");

    public static final Codec<class_7710> field_40252 = Codec.STRING.comapFlatMap(
            name -> Arrays.stream(values()).filter(category -> category.name.equals(name)).findFirst()
                    .map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown crafting category: " + name)),
            category -> category.name);

    private final String name;

    class_7710(String name) {
        this.name = name;
    }
}

// Stand-in for the game's special recipe serializer (class_1866): a special recipe is saved as its category only.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public class class_1866<T extends class_3955> implements class_1865<T> {
    private final MapCodec<T> codec;
    private final class_9139<class_9129, T> packetCodec;

    public class_1866(class_7709<T> factory) {
        this.codec = class_7710.field_40252.optionalFieldOf("category", class_7710.field_40251)
                .xmap(factory::method_17721, class_3955::method_45441);
        this.packetCodec = class_9139.method_56437((buf, recipe) -> class_9135.field_48550.encode(buf, recipe.method_45441().ordinal()),
                buf -> factory.method_17721(class_7710.values()[class_9135.field_48550.decode(buf)]));
    }

    @Override
    public MapCodec<T> method_53736() {
        return codec;
    }

    @Override
    public class_9139<class_9129, T> method_56104() {
        return packetCodec;
    }

    @FunctionalInterface
    public interface class_7709<T extends class_3955> {
        T method_17721(class_7710 category);
    }
}

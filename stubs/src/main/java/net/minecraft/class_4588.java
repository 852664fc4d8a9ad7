// Stand-in for the game's vertex consumer (class_4588): the positions are transformed for real; what a consumer is given is
// counted (class_4597), not drawn.
package net.minecraft;

import org.joml.Vector3f;

public interface class_4588 {
    class_4588 method_22912(float x, float y, float z);

    class_4588 method_1336(int red, int green, int blue, int alpha);

    class_4588 method_22913(float u, float v);

    class_4588 method_22917(int u, int v);

    class_4588 method_22921(int u, int v);

    class_4588 method_22914(float x, float y, float z);

    default class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) {
        Vector3f pos = entry.method_23761().transformPosition(x, y, z, new Vector3f());
        return method_22912(pos.x, pos.y, pos.z);
    }

    default class_4588 method_39415(int argb) {
        return method_1336(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24);
    }

    default class_4588 method_22922(int uv) {
        return method_22917(uv & 0xFFFF, uv >> 16 & 0xFFFF);
    }

    default class_4588 method_60803(int uv) {
        return method_22921(uv & 0xFFFF, uv >> 16 & 0xFFFF);
    }

    // One whole vertex, as the game's model parts give theirs.
    default void method_23919(float x, float y, float z, int color, float u, float v, int overlay, int light, float normalX,
            float normalY, float normalZ) {
        method_22912(x, y, z).method_39415(color).method_22913(u, v).method_22922(overlay).method_60803(light)
                .method_22914(normalX, normalY, normalZ);
    }

    default class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) {
        Vector3f normal = entry.method_23762().transform(x, y, z, new Vector3f());
        return method_22914(normal.x, normal.y, normal.z);
    }

    // A consumer that takes every vertex and keeps nothing: the stand-in draws nothing.
    class_4588 NONE = new class_4588() {
        public class_4588 method_22912(float x, float y, float z) { return this; }
        public class_4588 method_1336(int red, int green, int blue, int alpha) { return this; }
        public class_4588 method_22913(float u, float v) { return this; }
        public class_4588 method_22917(int u, int v) { return this; }
        public class_4588 method_22921(int u, int v) { return this; }
        public class_4588 method_22914(float x, float y, float z) { return this; }
    };
}

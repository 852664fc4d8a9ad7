// Stand-in for the game's sprite (class_1058): a region of a texture atlas, by id and texture coordinates.
package net.minecraft;

public class class_1058 {
    private final class_2960 field_5266;
    private final class_2960 id;
    private final float field_5270;
    private final float field_5269;
    private final float field_5268;
    private final float field_5267;

    public class_1058(class_2960 atlasId, class_2960 id, float minU, float maxU, float minV, float maxV) {
        this.field_5266 = atlasId;
        this.id = id;
        this.field_5270 = minU;
        this.field_5269 = maxU;
        this.field_5268 = minV;
        this.field_5267 = maxV;
    }

    public class_2960 method_45852() {
        return field_5266;
    }

    // The sprite's id in its atlas (the draw context keeps it).
    public class_2960 id() {
        return id;
    }

    public float method_4580(float frame) {
        return field_5270 + (field_5269 - field_5270) * frame;
    }

    public float method_4570(float frame) {
        return field_5268 + (field_5267 - field_5268) * frame;
    }

    @Override
    public String toString() {
        return "Sprite{" + id + "}";
    }
}

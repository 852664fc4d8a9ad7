// Stand-in for the game's textured model data (class_5607): a part tree with its texture size; builds model parts.
package net.minecraft;

public class class_5607 {
    private final class_5609 field_27722;
    private final int field_27723;
    private final int field_27724;

    private class_5607(class_5609 data, int textureWidth, int textureHeight) {
        this.field_27722 = data;
        this.field_27723 = textureWidth;
        this.field_27724 = textureHeight;
    }

    public static class_5607 method_32110(class_5609 data, int textureWidth, int textureHeight) {
        return new class_5607(data, textureWidth, textureHeight);
    }

    public class_630 method_32109() {
        return field_27722.method_32111().method_32112(field_27723, field_27724);
    }
}

// Stand-in for the game's multi-line text widget (class_7940): draws its message, so the draw context keeps it.
package net.minecraft;

public class class_7940 extends class_339 {
    private final class_327 field_41186;

    public class_7940(class_2561 message, class_327 textRenderer) {
        super(0, 0, textRenderer.method_27525(message), textRenderer.field_2000, message);
        this.field_41186 = textRenderer;
        this.field_22763 = false;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_27535(field_41186, method_25369(), method_46426(), method_46427(), 0xFFFFFF);
    }

    @Override
    protected void method_47399(class_6382 builder) {
    }
}

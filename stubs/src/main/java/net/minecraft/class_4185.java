// Stand-in for the game's button (class_4185): a widget with a press action; by default it draws its message,
// so the draw context keeps the button's text.
package net.minecraft;

import java.util.function.Supplier;

public class class_4185 extends class_339 {
    public static final class_7841 field_40754 = Supplier::get;
    protected final class_4241 field_22767;
    protected final class_7841 field_40755;

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress,
            class_7841 narrationSupplier) {
        super(x, y, width, height, message);
        this.field_22767 = onPress;
        this.field_40755 = narrationSupplier;
    }

    public void method_25306() {
        field_22767.onPress(this);
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        method_25306();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22763 || !field_22764) return false;
        if (keyCode == 257 || keyCode == 32 || keyCode == 335) {
            method_25306();
            return true;
        }
        return false;
    }

    /**
     * Only the centred message is drawn here; the game's button also draws its textured background
     * behind it.
     */
    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        class_327 textRenderer = class_310.method_1551().field_1772;
        context.method_27534(textRenderer, method_25369(), method_46426() + method_25368() / 2,
                method_46427() + (method_25364() - 8) / 2, field_22763 ? 0xFFFFFF : 0xA0A0A0);
    }

    /**
     * Adds no narration in this stub, unlike the game's button, which adds its default narration
     * of the message.
     */
    @Override
    protected void method_47399(class_6382 builder) {
    }

    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    @FunctionalInterface
    public interface class_7841 {
        class_5250 createNarrationMessage(Supplier<class_5250> textSupplier);
    }

    public static class class_7840 {
        private final class_2561 field_41095;
        private final class_4241 field_41096;
        private int field_41098;
        private int field_41099;
        private int field_41100 = 150;
        private int field_41101 = 20;

        public class_7840(class_2561 message, class_4241 onPress) {
            this.field_41095 = message;
            this.field_41096 = onPress;
        }

        public class_7840 method_46434(int x, int y, int width, int height) {
            this.field_41098 = x;
            this.field_41099 = y;
            this.field_41100 = width;
            this.field_41101 = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(field_41098, field_41099, field_41100, field_41101, field_41095, field_41096, field_40754);
        }
    }
}

/*
 * Draws a text field in its own style and keeps the base class's editing behavior. The placeholder
 * and suggestion setters pass their values to the base class and also keep copies. method_48579
 * reads those copies together with cursor, selection, scroll and color state taken through the
 * mixin accessor. It then draws either the placeholder alone or the visible slice of text with its
 * selection, cursor and suggestion, each inside a clip region that a try/finally opens and closes.
 */
package com.selvora.immersivescience.client.screen.widget;

import com.selvora.immersivescience.mixin.client.TextFieldWidgetAccessor;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_5481;

public final class InkTextFieldWidget extends class_342 {
    private class_2561 inkPlaceholder;
    private String inkSuggestion;

    public InkTextFieldWidget(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(textRenderer, x, y, width, height, text);
    }

    @Override
    public void method_47404(class_2561 placeholder) {
        super.method_47404(placeholder);
        // Kept so method_48579 can draw the placeholder itself.
        this.inkPlaceholder = placeholder;
    }

    @Override
    public void method_1887(String suggestion) {
        super.method_1887(suggestion);
        // Kept so method_48579 can draw the suggestion after the cursor.
        this.inkSuggestion = suggestion;
    }

    public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        TextFieldWidgetAccessor accessor = (TextFieldWidgetAccessor) (Object) this;
        class_327 textRenderer = class_310.method_1551().field_1772;
        // Text starts 4 pixels in from the left edge when method_1851 is true, and flush with it
        // otherwise; right mirrors this on the other side.
        int textX = this.method_46426() + (this.method_1851() ? 4 : 0);
        // Centers a 9-pixel text line vertically; with a height of 20, (20 - 9) / 2 = 5 pixels
        // down, and any odd pixel goes to the bottom.
        int textY = this.method_46427() + (this.method_25364() - 9) / 2;
        int right = this.method_46426() + this.method_25368() - (this.method_1851() ? 4 : 0);
        int color = accessor.immersivescience$isEditable() ? accessor.immersivescience$getEditableColor() : accessor.immersivescience$getUneditableColor();

        if (this.method_1851()) {
            // The outer fill takes one of two colors depending on focus, and the inner fill one
            // pixel in on every side leaves only a one-pixel ring of it showing.
            int border = this.method_25370() ? -7703737 : -4674939;
            context.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.method_25368(), this.method_46427() + this.method_25364(), border);
            context.method_25294(this.method_46426() + 1, this.method_46427() + 1, this.method_46426() + this.method_25368() - 1, this.method_46427() + this.method_25364() - 1, -528167);
        }

        String text = this.method_1882();
        // The placeholder appears only when the text is empty, the field is unfocused and a
        // placeholder was set; nothing else is drawn then.
        if (text.isEmpty() && !this.method_25370() && this.inkPlaceholder != null) {
            context.method_44379(textX, this.method_46427(), right, this.method_46427() + this.method_25364());
            try {
                context.method_51439(textRenderer, this.inkPlaceholder, textX, textY, color, false);
            } finally {
                context.method_44380();
            }
            return;
        }

        // Clamping stops substring from throwing when the text has become shorter than the stored
        // scroll index.
        int firstCharacter = Math.min(accessor.immersivescience$getFirstCharacterIndex(), text.length());
        String visible = textRenderer.method_27523(text.substring(firstCharacter), Math.max(1, right - textX));
        // Cursor and selection end become offsets into the visible slice, clamped to its length;
        // with scroll index 6 and cursor 3, the offset -3 becomes 0 and the cursor sits at the
        // left edge.
        int cursor = Math.max(0, Math.min(visible.length(), this.method_1881() - firstCharacter));
        int selection = Math.max(0, Math.min(visible.length(), accessor.immersivescience$getSelectionEnd() - firstCharacter));
        int cursorX = textX + textRenderer.method_1727(visible.substring(0, cursor));
        int selectionRight = textX + textRenderer.method_1727(visible.substring(0, selection));

        context.method_44379(textX, this.method_46427(), right, this.method_46427() + this.method_25364());
        try {
            if (cursor != selection) {
                // The selection end can lie on either side of the cursor, so the two x values are
                // ordered before the band is filled.
                int selectionLeft = Math.min(cursorX, selectionRight);
                int selectionEnd = Math.max(cursorX, selectionRight);
                context.method_25294(selectionLeft, textY - 1, selectionEnd, textY + 9 + 1, -2142597240);
            }

            // The provider gets the slice and its start index, so it can style characters by their
            // position in the whole text.
            class_5481 renderedText = accessor.immersivescience$getRenderTextProvider().apply(visible, firstCharacter);
            context.method_51430(textRenderer, renderedText, textX, textY, color, false);

            // Dividing the clock value by 300 and testing the lowest bit alternates the cursor on
            // and off; it shows only while the field is focused.
            boolean cursorVisible = this.method_25370() && (class_156.method_658() / 300L & 1L) == 0L;
            if (cursorVisible) {
                // OR-ing in 0xFF000000 sets the top byte, so the cursor bar stays opaque even when
                // the text color's top byte is lower.
                context.method_25294(cursorX, textY - 1, cursorX + 1, textY + 9 + 1, color | 0xFF000000);
            }
            // The suggestion is drawn only when the cursor is at the end of the text and the
            // visible slice reaches that end, so it follows the last character.
            if (this.inkSuggestion != null && this.method_1881() == text.length() && firstCharacter + visible.length() == text.length()) {
                context.method_51433(textRenderer, this.inkSuggestion, cursorX, textY, -8355712, false);
            }
        } finally {
            context.method_44380();
        }
    }
}

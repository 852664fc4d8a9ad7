/*
 * Lets the player write a label and choose a cap colour for a reagent bottle at a block position,
 * then sends both to the server. init sizes a paper-style card to the screen and adds a focused
 * text field, one swatch button per cap colour and a save button. render reuses the card bounds
 * stored by init to paint the card, ruled lines and captions beneath those widgets. The selected
 * colour is screen state shared with the swatch buttons, which set it when pressed and read it to
 * mark themselves. Saving with the button or either Enter key sends the current text and colour,
 * then closes the screen.
 */
package com.selvora.immersivescience.client.screen;

import com.selvora.immersivescience.client.screen.widget.InkTextFieldWidget;
import com.selvora.immersivescience.common.component.ReagentBottleCapColor;
import com.selvora.immersivescience.common.network.RenameReagentBottleC2SPayload;
import com.selvora.immersivescience.common.util.ReagentBottleLabeling;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

import org.lwjgl.glfw.GLFW;

public final class ReagentBottleLabelScreen extends class_437 {
    static final int MIN_SUPPORTED_WIDTH = 250;
    static final int MIN_SUPPORTED_HEIGHT = 240;
    /**
     * Upper bounds for the card; init clamps the card between these and a floor of 180×140.
     */
    static final int MAX_CARD_WIDTH = 234;
    static final int MAX_CARD_HEIGHT = 148;

    private static final int CARD_MARGIN = 8;
    private static final int PAPER = 0xFFF5EBCF;
    private static final int PAPER_SHADE = 0xFFE8DAB5;
    private static final int PAPER_EDGE = 0xFF9E8B60;
    private static final int INK = 0xFF30433F;
    /**
     * Partial alpha lets the ruled lines blend into the paper colour rather than cover it.
     */
    private static final int RULE = 0x466B9993;
    private static final int ACCENT = 0xFF3F827D;

    private final class_2338 bottlePos;
    private final String currentLabel;
    /**
     * Null inputs become an empty label and the DEFAULT colour, so the field and swatch selection
     * both start with a value.
     */
    private final ReagentBottleCapColor currentCapColor;

    private InkTextFieldWidget labelField;
    /**
     * Starts as the current colour, changes only when a swatch is pressed, and is the colour sent
     * on save.
     */
    private ReagentBottleCapColor selectedCapColor;
    private int cardLeft;
    private int cardTop;
    private int cardWidth;
    private int cardHeight;
    private int contentLeft;
    private int contentWidth;

    public ReagentBottleLabelScreen(class_2338 bottlePos, String currentLabel,
            ReagentBottleCapColor currentCapColor) {
        super(class_2561.method_43471("screen.immersive-science.reagent_bottle_label.title"));
        this.bottlePos = bottlePos;
        this.currentLabel = currentLabel == null ? "" : currentLabel;
        this.currentCapColor = currentCapColor == null ? ReagentBottleCapColor.DEFAULT : currentCapColor;
        this.selectedCapColor = this.currentCapColor;
    }

    @Override
    protected void method_25426() {
        // Width is the screen minus an 8-pixel margin per side, clamped to [180, 234]. A 200-pixel
        // screen gives 184; a 150-pixel screen still gets 180, and cardLeft then floors at 4
        // instead of going to -15.
        cardWidth = Math.min(MAX_CARD_WIDTH, Math.max(180, this.field_22789 - CARD_MARGIN * 2));
        cardHeight = Math.min(MAX_CARD_HEIGHT, Math.max(140, this.field_22790 - CARD_MARGIN * 2));
        cardLeft = Math.max(CARD_MARGIN / 2, (this.field_22789 - cardWidth) / 2);
        cardTop = Math.max(CARD_MARGIN / 2, (this.field_22790 - cardHeight) / 2);
        contentLeft = cardLeft + 14;
        contentWidth = cardWidth - 28;

        // The field is indented 18 pixels to leave room for the pencil icon drawn at contentLeft +
        // 4.
        int fieldY = cardTop + 27;
        labelField = method_37063(new InkTextFieldWidget(this.field_22793, contentLeft + 18, fieldY,
                contentWidth - 18, 20,
                class_2561.method_43471("screen.immersive-science.reagent_bottle_label.prompt")));
        labelField.method_1880(ReagentBottleLabeling.MAX_LABEL_LENGTH);
        labelField.method_1852(currentLabel);
        // Focused from the start so the player can type without clicking first.
        method_48265(labelField);

        int swatchGap = 2;
        // Sized for eight swatches with 2-pixel gaps and at least 18 pixels each. A 234-wide card
        // gives contentWidth 206, swatches (206 - 14) / 8 = 24 wide and a 206-pixel row, centred
        // on the card.
        int swatchWidth = Math.max(18, (contentWidth - swatchGap * 7) / 8);
        int rowWidth = swatchWidth * 8 + swatchGap * 7;
        int swatchX = cardLeft + (cardWidth - rowWidth) / 2;
        int swatchY = cardTop + 68;
        ReagentBottleCapColor[] colors = ReagentBottleCapColor.values();
        for (int index = 0; index < colors.length; index++) {
            ReagentBottleCapColor color = colors[index];
            method_37063(new CapColorButton(swatchX + index * (swatchWidth + swatchGap),
                    swatchY, swatchWidth, color));
        }

        // At most 112 wide, centred, with its top 32 pixels above the card's bottom edge.
        int buttonWidth = Math.min(112, contentWidth - 28);
        int buttonY = cardTop + cardHeight - 32;
        method_37063(new SaveLabelButton(cardLeft + (cardWidth - buttonWidth) / 2, buttonY,
                buttonWidth, 22,
                class_2561.method_43471("screen.immersive-science.reagent_bottle_label.save"),
                button -> saveAndClose()));
    }

    private void saveAndClose() {
        // Sends the field text exactly as typed, together with the selected colour.
        ClientPlayNetworking.send(new RenameReagentBottleC2SPayload(bottlePos,
                labelField.method_1882(), selectedCapColor));
        method_25419();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // This runs before the keys reach the widgets, so Enter saves even while the text field
        // has focus.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            saveAndClose();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Left empty, so no default background is drawn; render paints its own translucent overlay
     * instead.
     */
    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xB0081013);

        int right = cardLeft + cardWidth;
        int bottom = cardTop + cardHeight;
        // Back-to-front layers: an offset drop shadow, then edge, shade and paper, each inset a
        // little further so a rim of the previous colour shows.
        context.method_25294(cardLeft + 4, cardTop + 5, right + 4, bottom + 5, 0x7A172321);
        context.method_25294(cardLeft, cardTop, right, bottom, PAPER_EDGE);
        context.method_25294(cardLeft + 2, cardTop + 2, right - 2, bottom - 2, PAPER_SHADE);
        context.method_25294(cardLeft + 4, cardTop + 3, right - 4, bottom - 4, PAPER);

        // Rules run every 13 pixels from 51 below the card top, stopping 35 above the bottom so
        // they end before the save button area.
        for (int y = cardTop + 51; y < bottom - 35; y += 13) {
            context.method_25294(contentLeft, y, contentLeft + contentWidth, y + 1, RULE);
        }
        // A thin vertical stripe runs down the card's left side, and a short white highlight sits
        // near the top-right corner.
        context.method_25294(cardLeft + 8, cardTop + 8, cardLeft + 10, bottom - 8, 0x668A7347);
        context.method_25294(right - 18, cardTop + 3, right - 3, cardTop + 5, 0x80FFFFFF);

        context.method_51439(this.field_22793,
                class_2561.method_43471("screen.immersive-science.reagent_bottle_label.prompt"),
                contentLeft + 18, cardTop + 16, INK, false);
        drawPencil(context, contentLeft + 4, cardTop + 33, ACCENT);

        context.method_51439(this.field_22793,
                class_2561.method_43471("screen.immersive-science.reagent_bottle_label.cap_color"),
                contentLeft, cardTop + 55, INK, false);
        // The widgets are drawn last, through super, so they sit on top of the card.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    /**
     * Builds a small diagonal pencil from four fills; only the tip square uses the lead colour.
     */
    private static void drawPencil(class_332 context, int x, int y, int lead) {
        context.method_25294(x, y + 6, x + 2, y + 8, 0xFF4A3B2B);
        context.method_25294(x + 2, y + 4, x + 4, y + 7, 0xFFE4BB53);
        context.method_25294(x + 4, y + 2, x + 7, y + 5, 0xFFE4BB53);
        context.method_25294(x + 6, y + 1, x + 8, y + 3, lead);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private final class CapColorButton extends class_4185 {
        private final ReagentBottleCapColor color;

        private CapColorButton(int x, int y, int width, ReagentBottleCapColor color) {
            super(x, y, width, 24, class_2561.method_43471(color.translationKey()),
                    ignored -> selectedCapColor = color, field_40754);
            this.color = color;
            method_47400(class_7919.method_47407(class_2561.method_43471(color.translationKey())));
        }

        @Override
        protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
            int left = method_46426();
            int top = method_46427();
            int right = left + method_25368();
            int bottom = top + method_25364();
            // Selection takes precedence over hover: dark border if selected, a lighter one if
            // hovered, tan otherwise.
            boolean selected = selectedCapColor == color;
            int border = selected ? 0xFF315F59
                    : method_49606() ? 0xFF6F9189 : 0xFFAB9B73;

            context.method_25294(left + 1, top + 1, right - 1, bottom - 1, 0xFFF9F1D8);
            context.method_25294(left + 2, top + 2, right - 2, bottom - 2, border);
            context.method_25294(left + 4, top + 4, right - 4, bottom - 4, color.argb());

            if (selected) {
                // Light check mark on dark caps, dark one on light caps
                int check = switch (color) {
                    case RED, BLUE, PURPLE, BLACK -> 0xFFF7F0D9;
                    default -> 0xFF263C39;
                };
                // Three overlapping squares around the swatch's horizontal centre form the check
                // mark.
                int centerX = left + method_25368() / 2;
                context.method_25294(centerX - 5, top + 12, centerX - 2, top + 15, check);
                context.method_25294(centerX - 2, top + 14, centerX + 1, top + 17, check);
                context.method_25294(centerX, top + 10, centerX + 5, top + 13, check);
            }
        }
    }

    private static final class SaveLabelButton extends class_4185 {
        private SaveLabelButton(int x, int y, int width, int height, class_2561 message,
                class_4185.class_4241 onPress) {
            super(x, y, width, height, message, onPress, field_40754);
        }

        @Override
        protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
            int left = method_46426();
            int top = method_46427();
            int right = left + method_25368();
            int bottom = top + method_25364();
            // Active is checked before hover, so an inactive button gets grey tones whether or not
            // it is hovered.
            int border = field_22763 ? method_49606() ? 0xFF2F8F86 : 0xFF3F827D : 0xFF87938B;
            int fill = field_22763 ? method_49606() ? 0xFFE5F3DE : 0xFFF8EFD6 : 0xFFE1D8C1;

            context.method_25294(left, top, right, bottom, 0xFF263B3A);
            context.method_25294(left + 1, top + 1, right - 1, bottom - 1, border);
            context.method_25294(left + 3, top + 3, right - 3, bottom - 3, fill);
            context.method_25294(left + 5, top + 5, left + 7, bottom - 5, border);
            context.method_25294(right - 7, top + 5, right - 5, bottom - 5, border);

            class_327 font = class_310.method_1551().field_1772;
            class_2561 message = method_25369();
            int textLeft = left + (method_25368() - font.method_27525(message)) / 2;
            // Centres the caption with the client font, assuming a text height of 9 pixels.
            int textTop = top + (method_25364() - 9) / 2;
            context.method_51439(font, message, textLeft, textTop,
                    field_22763 ? 0xFF263B3A : 0xFF68736B, false);
        }
    }
}

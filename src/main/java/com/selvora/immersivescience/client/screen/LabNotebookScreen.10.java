package com.selvora.immersivescience.client.screen;

import com.selvora.immersivescience.common.chemistry.element.ElementCategory;
import com.selvora.immersivescience.common.notebook.PeriodicTableLayout;
import java.util.List;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;
import net.minecraft.class_5481;
import net.minecraft.class_7919;

public final class LabNotebookScreen extends class_437 {
    private static final class PeriodicKeyWidget extends class_4185 {
        private PeriodicKeyWidget(int x, int y, int w, int h) {
            super(x, y, w, h, class_5244.field_39003, b -> {}, field_40754);
            this.field_22763 = false; //Display only.
        }

        @Override
        protected void method_48579(class_332 g, int mx, int my, float pt) {
            int cellX = method_46426();
            int cellY = method_46427();
            // Square cell edge: at most 20, at least 3 less than the widget height, no wider than
            // the widget, and never below 1. For example, height 24 and width 120 give min(21, 20,
            // 120) = 20.
            int cellSize = Math.max(1, Math.min(Math.min(method_25364() - 3, 20), Math.max(1, method_25368())));
            int accent = periodicCategoryColor(ElementCategory.REACTIVE_NONMETAL);

            g.method_25294(cellX, cellY, cellX + cellSize, cellY + cellSize, accent);
            g.method_25294(cellX + 1, cellY + 1, cellX + cellSize - 1, cellY + cellSize - 1, 0xFFF5E7D6);
            class_327 font = class_310.method_1551().field_1772;
            // The pose is saved here and restored after the number is drawn, so the 0.55 scale
            // does not shrink the symbol drawn next.
            g.method_51448().method_22903();
            g.method_51448().method_46416(cellX + 2.0F, cellY + 1.0F, 0.0F);
            g.method_51448().method_22905(0.55F, 0.55F, 1.0F); //Keeps the atomic number tucked into the corner.
            g.method_51439(font, notebookText("6"), 0, 0, 0xFF5A6A62, false);
            g.method_51448().method_22909();
            class_2561 symbol = notebookText("C");
            g.method_51439(font, symbol,
                    cellX + PeriodicTableLayout.centeredOffset(cellSize, font.method_27525(symbol)),
                    cellY + PeriodicTableLayout.centeredOffset(cellSize, 9), 0xFF314440, false);

            int textX = cellX + cellSize + 5;
            // Width left for the legend after the cell and a 5 px gap. For example, width 120 and
            // cell 20 leave 95; zero or less means there is no room, so only the cell is drawn.
            int availableWidth = cellX + method_25368() - textX;
            if (availableWidth <= 0) return;
            //Prefer the full two-line label when it fits at a readable scale, otherwise fall back to the compact one.
            class_2561 fullAtomicLabel = notebookText("corner: atomic number");
            class_2561 fullCategoryLabel = notebookText("symbol · click for name + mass");
            class_2561 compactAtomicLabel = notebookText("number");
            class_2561 compactCategoryLabel = notebookText("symbol");
            float availableHeight = method_25364() - 2;
            // Two text lines: the second starts 10 px down and a line is 9 px tall, so 19 px are
            // needed. Height 18 leaves 16, giving a heightScale of 16 / 19 ≈ 0.84.
            float neededHeight = 9 + 10.0F;
            float heightScale = Math.max(0.0F, availableHeight / neededHeight);
            int fullTwoLineWidth = Math.max(font.method_27525(fullAtomicLabel), font.method_27525(fullCategoryLabel));
            float fullScale = Math.min(1.0F, Math.min(
                    availableWidth / (float) Math.max(1, fullTwoLineWidth), heightScale));
            // The 0.72 threshold is tested against the full labels' scale only. The chosen pair
            // then gets its own scale, so the compact labels can still draw at up to 1.0.
            class_2561 atomicLabel = fullScale >= 0.72F ? fullAtomicLabel : compactAtomicLabel;
            class_2561 categoryLabel = fullScale >= 0.72F ? fullCategoryLabel : compactCategoryLabel;
            int width = Math.max(font.method_27525(atomicLabel), font.method_27525(categoryLabel));
            // The scale never grows past 1.0, so short labels are not enlarged. Math.max(1, width)
            // keeps an empty label from dividing by zero.
            float scale = Math.min(1.0F, Math.min(availableWidth / (float) Math.max(1, width), heightScale));
            if (scale < 0.55F) return; //Too small to read: skip the label.
            g.method_51448().method_22903();
            g.method_51448().method_46416(textX, cellY + 1.0F, 0.0F);
            g.method_51448().method_22905(scale, scale, 1.0F);
            g.method_51439(font, atomicLabel, 0, 0, 0xFF53635D, false);
            g.method_51439(font, categoryLabel, 0, 10, 0xFF53635D, false);
            g.method_51448().method_22909();
        }
    }

    private enum NoteStyle { RULED_INK, STICKY_NOTE, TAPED_SLIP }

    private static final class NotebookInfoBlock extends class_4185 {
        private static final int LINE_HEIGHT = 10;
        private final List<class_5481> lines;
        private final NoteStyle style;

        private NotebookInfoBlock(int x, int y, int width, List<class_5481> lines, NoteStyle style) {
            super(x, y, width, heightFor(lines), class_5244.field_39003, b -> {}, field_40754);
            this.lines = lines;
            this.style = style;
            this.field_22763 = false;
        }

        private static int heightFor(List<class_5481> lines) {
            // Every block is at least 18 px tall. Otherwise it allows 10 px per line plus 8 px
            // padding, so 3 lines give 38.
            return Math.max(18, lines.size() * LINE_HEIGHT + 8);
        }

        @Override
        protected void method_48579(class_332 g, int mx, int my, float pt) {
            int left = method_46426();
            int top = method_46427();
            int right = left + method_25368();
            int bottom = top + method_25364();
            if (style == NoteStyle.RULED_INK) {
                // Ruled ink has no paper fill, only a rule along the bottom and a margin stripe,
                // so the page shows through.
                g.method_25294(left + 3, bottom - 2, right - 3, bottom - 1, 0x356B9E9A); // ruled line
                g.method_25294(left + 4, top + 1, left + 6, bottom - 2, 0x40C96A62); // margin line
            } else {
                int noteColor = style == NoteStyle.STICKY_NOTE ? 0xFFFFEDAD : 0xFFFFF9E6;
                int edge = style == NoteStyle.STICKY_NOTE ? 0xFFCDAF56 : 0xFF91A7A2;
                g.method_25294(left, top, right, bottom, edge);
                g.method_25294(left + 2, top + 2, right - 2, bottom - 2, noteColor);
                if (style == NoteStyle.TAPED_SLIP) {
                    // The tape is a fifth of the width, clamped to 16..32 px. For example, width
                    // 100 gives 20. It is centred and runs 2 px above the block's top edge.
                    int tapeWidth = Math.min(32, Math.max(16, method_25368() / 5));
                    g.method_25294(left + (method_25368() - tapeWidth) / 2, top - 2, left + (method_25368() + tapeWidth) / 2, top + 2, 0xA0D8CAA5);
                }
            }
            class_327 font = class_310.method_1551().field_1772;
            // Text starts 5 px below the top and 9 px in, which clears the margin stripe at 4..6.
            int lineY = top + 5;
            for (class_5481 line : lines) {
                g.method_51430(font, line, left + 9, lineY, 0xFF354542, false);
                lineY += LINE_HEIGHT;
            }
        }
    }

    private static final class PlainNotebookText extends class_4185 {
        private static final int LINE_HEIGHT = 11;
        private final List<class_5481> lines;

        private PlainNotebookText(int x, int y, int width, List<class_5481> lines) {
            // Every block is at least 12 px tall; otherwise it allows 11 px per line plus 2.
            super(x, y, width, Math.max(12, lines.size() * LINE_HEIGHT + 2), class_5244.field_39003,
                    b -> {}, field_40754);
            this.lines = lines;
            this.field_22763 = false;
        }

        @Override
        protected void method_48579(class_332 g, int mx, int my, float pt) {
            class_327 font = class_310.method_1551().field_1772;
            int lineY = method_46427();
            for (class_5481 line : lines) {
                g.method_51430(font, line, method_46426(), lineY, 0xFF334541, false);
                lineY += LINE_HEIGHT;
            }
        }
    }

    private static final class PencilCaption extends class_4185 {
        private final int color;
        private final boolean centered;

        private PencilCaption(int x, int y, int width, String text, int color) {
            this(x, y, width, text, color, false);
        }

        private PencilCaption(int x, int y, int width, String text, int color, boolean centered) {
            super(x, y, width, 12, notebookText(text), b -> {}, field_40754);
            this.color = color;
            this.centered = centered;
            this.field_22763 = false;
        }

        @Override
        protected void method_48579(class_332 g, int mx, int my, float pt) {
            class_327 font = class_310.method_1551().field_1772;
            // The caption only shrinks to fit its width and never scales above 1.0. Math.max
            // guards against empty text.
            float scale = Math.min(1.0F, method_25368() / (float) Math.max(1, font.method_27525(method_25369())));
            float scaledWidth = font.method_27525(method_25369()) * scale;
            // Centring only applies when the scaled text is narrower than the widget; Math.max
            // keeps the offset from going negative.
            float xOffset = centered ? Math.max(0.0F, (method_25368() - scaledWidth) / 2.0F) : 0.0F;
            g.method_51448().method_22903();
            // (8 - 8 * scale) / 2 keeps shrunken text vertically centred within the 8 px line. For
            // example, scale 0.5 moves it down 2 px.
            g.method_51448().method_46416(method_46426() + xOffset, method_46427() + (8.0F - 8.0F * scale) / 2.0F, 0.0F);
            g.method_51448().method_22905(scale, scale, 1.0F);
            g.method_51439(font, method_25369(), 0, 0, color, false);
            g.method_51448().method_22909();
        }
    }

    private static final class NameDiscoveryButton extends class_4185 {
        private final boolean editing;

        private NameDiscoveryButton(int x, int y, int width, String label, boolean editing, class_4185.class_4241 action) {
            super(x, y, width, 19, notebookText(label), action, field_40754);
            this.editing = editing;
            method_47400(class_7919.method_47407(notebookText(editing ? "Edit the field name" : "Write a field name for this discovery")));
        }

        @Override
        protected void method_48579(class_332 g, int mx, int my, float pt) {
            int left = method_46426();
            int top = method_46427();
            int right = left + method_25368();
            int ink = method_49606() ? 0xFF258B82 : 0xFF3F827D;
            g.method_25294(left + 4, top + 16, right - 3, top + 17, ink);
            drawPencil(g, left + 5, top + 5, ink);

            class_327 font = class_310.method_1551().field_1772;
            String base = editing ? "Field name: " : "Name this discovery";
            // While editing, the button's message is appended after "Field name: "; otherwise only
            // the fixed prompt is shown.
            String fullLabel = editing ? base + method_25369().getString() : base;
            // In editing mode, 15 px are kept free on the right for the second pencil drawn at
            // right - 12.
            int reservedAfterPencil = editing ? 15 : 0;
            class_2561 shown = notebookText(fullLabel);
            // 23 px cover the leading pencil and the text inset of 18. The result is at least 8.
            // For example, width 120 while editing leaves 120 - 23 - 15 = 82.
            int availableWidth = Math.max(8, method_25368() - 23 - reservedAfterPencil);
            float scale = Math.min(1.0F, availableWidth / (float) Math.max(1, font.method_27525(shown)));

            g.method_51448().method_22903();
            g.method_51448().method_46416(left + 18, top + 5 + (8.0F - 8.0F * scale) / 2.0F, 0.0F);
            g.method_51448().method_22905(scale, scale, 1.0F);
            g.method_51439(font, shown, 0, 0, 0xFF314440, false);
            g.method_51448().method_22909();

            if (editing) drawPencil(g, right - 12, top + 5, ink);
        }

        private static void drawPencil(class_332 g, int x, int y, int tip) {
            g.method_25294(x, y + 6, x + 2, y + 8, 0xFF4A3B2B); //eraser
            g.method_25294(x + 2, y + 4, x + 4, y + 7, 0xFFE4BB53); // wood casing
            g.method_25294(x + 4, y + 2, x + 7, y + 5, 0xFFE4BB53);
            g.method_25294(x + 6, y + 1, x + 8, y + 3, tip); // pencil lead/tip
        }
    }

    private static final class HandwrittenHeading extends class_4185 {
        private final int color;

        private HandwrittenHeading(int x, int y, int width, int height, String text, int color) {
            super(x, y, width, height, notebookText(text), b -> {}, field_40754);
            this.color = color;
            this.field_22763 = false;
        }

        @Override
        protected void method_48579(class_332 g, int mx, int my, float pt) {
            class_327 font = class_310.method_1551().field_1772;
            class_2561 text = method_25369();
            float scale = Math.min(1.0F, method_25368() / (float) Math.max(1, font.method_27525(text)));
            g.method_51448().method_22903();
            g.method_51448().method_46416(method_46426(), method_46427() + (8.0F - 8.0F * scale) / 2.0F, 0.0F);
            g.method_51448().method_22905(scale, scale, 1.0F);
            g.method_51439(font, text, 0, 0, color, false);
            g.method_51448().method_22909();
            //Underline follows the scaled text width, capped at the widget width.
            int underlineWidth = Math.min(method_25368(), Math.round(font.method_27525(text) * scale) + 10);
            // Masking with 0x70FFFFFF ANDs the alpha byte with 0x70, so an opaque colour becomes a
            // translucent 0x70 rule.
            g.method_25294(method_46426(), method_46427() + 12, method_46426() + underlineWidth, method_46427() + 13, color & 0x70FFFFFF);
        }
    }

    private static final class PinnedNoteWidget extends class_4185 {
        private final class_2561 heading;
        private final List<String> paragraphs;
        private final int paper;

        private PinnedNoteWidget(int x, int y, int width, int height, class_2561 heading,
                                 List<String> paragraphs, int paper) {
            super(x, y, width, height, class_5244.field_39003, b -> {}, field_40754);
            this.heading = notebookText(heading);
            this.paragraphs = paragraphs;
            this.paper = paper;
            this.field_22763 = false;
        }

        @Override
        protected void method_48579(class_332 g, int mx, int my, float partialTick) {
            int left = method_46426();
            int top = method_46427();
            int right = left + method_25368();
            int bottom = top + method_25364();
            g.method_25294(left, top, right, bottom, 0xFFC6A755);
            g.method_25294(left + 2, top + 2, right - 2, bottom - 2, paper);

            class_327 font = class_310.method_1551().field_1772;
            g.method_51439(font, heading, left + 8, top + 7, 0xFF745A2D, false);
            int lineY = top + 20;
            for (String paragraph : paragraphs) {
                // Paragraphs wrap to the width minus 8 px padding on each side, and never below 8
                // px.
                for (class_5481 line : font.method_1728(notebookText(paragraph), Math.max(8, method_25368() - 16))) {
                    // Drawing stops once the next 9 px line would come within 3 px of the bottom
                    // edge. The return also drops every later paragraph, so overflow is cut off
                    // without any marker.
                    if (lineY + 9 >= bottom - 3) return;
                    g.method_51430(font, line, left + 8, lineY, 0xFF463F31, false);
                    lineY += 10;
                }
                // There is an extra 3 px gap between paragraphs on top of the 10 px line step.
                lineY += 3;
            }
        }
    }

    private static final class PageEdgeButton extends class_4185 {
        private final boolean forward;

        private PageEdgeButton(int x, int y, int width, int height, boolean forward, class_4185.class_4241 press) {
            super(x, y, width, height, class_5244.field_39003, press, field_40754);
            this.forward = forward;
            method_47400(class_7919.method_47407(notebookText(forward ? "Turn forward" : "Turn back")));
        }

        @Override
        protected void method_48579(class_332 g, int mouseX, int mouseY, float pt) {
            //Disabled buttons are drawn in a faint translucent ink.
            int hoverColor = field_22763 ? (method_49606() ? 0xFF2A9188 : 0xFF526F6B) : 0x608BA49A;
            int x = method_46426();
            // The arrow is drawn around the vertical middle of the button, within 4 px above and
            // below it. The forward and back shapes mirror each other across the bar.
            int centerY = method_46427() + method_25364() / 2;
            if (forward) {
                g.method_25294(x + 3, centerY - 1, x + 12, centerY + 1, hoverColor);
                g.method_25294(x + 10, centerY - 4, x + 12, centerY - 2, hoverColor);
                g.method_25294(x + 12, centerY - 2, x + 14, centerY, hoverColor);
                g.method_25294(x + 12, centerY, x + 14, centerY + 2, hoverColor);
                g.method_25294(x + 10, centerY + 2, x + 12, centerY + 4, hoverColor);
            } else {
                g.method_25294(x + 6, centerY - 1, x + 15, centerY + 1, hoverColor);
                g.method_25294(x + 6, centerY - 4, x + 8, centerY - 2, hoverColor);
                g.method_25294(x + 4, centerY - 2, x + 6, centerY, hoverColor);
                g.method_25294(x + 4, centerY, x + 6, centerY + 2, hoverColor);
                g.method_25294(x + 6, centerY + 2, x + 8, centerY + 4, hoverColor);
            }
        }
    }

    private static final class PageCountLabel extends class_4185 {
        private final int total;

        private PageCountLabel(int x, int y, int width, int height, int total) {
            super(x, y, width, height, class_5244.field_39003, b -> {}, field_40754);
            this.total = total;
            this.field_22763 = false;
        }

        @Override
        protected void method_48579(class_332 g, int mx, int my, float pt) {
            class_327 font = class_310.method_1551().field_1772;
            class_2561 text = notebookText("/" + total);
            // The text is treated as 9 px tall and centred vertically. A height below 9 rounds the
            // offset toward zero.
            g.method_51439(font, text, method_46426(), method_46427() + (method_25364() - 9) / 2, 0xFF5D635B, false);
        }
    }

    private static final class BookmarkStarButton extends class_4185 {
        private final boolean filled;

        private BookmarkStarButton(int x, int y, int width, int height, boolean filled, class_4185.class_4241 press) {
            super(x, y, width, height, notebookText(filled ? "Bookmarked" : "Bookmark"),
                    press, field_40754);
            this.filled = filled;
            method_47400(class_7919.method_47407(notebookText(filled
                    ? "Remove this leaf from Bookmarks" : "Save this leaf to Bookmarks")));
        }

        @Override
        protected void method_48579(class_332 g, int mx, int my, float pt) {
            // A filled star keeps its gold ink even under hover; only the empty star lightens when
            // hovered.
            int ink = filled ? 0xFFFFC34D : method_49606() ? 0xFFFFD98A : 0xFF777C76;
            class_327 font = class_310.method_1551().field_1772;
            class_2561 star = notebookText(filled ? "★" : "☆");
            // The star glyph is centred horizontally from its measured width, not from the button
            // label.
            int textX = method_46426() + (method_25368() - font.method_27525(star)) / 2;
            g.method_51439(font, star, textX, method_46427() + (method_25364() - 9) / 2, ink, false);
        }
    }

    private static final class UnpinGuideButton extends class_4185 {
        private UnpinGuideButton(int x, int y, int width, int height, class_4185.class_4241 press) {
            super(x, y, width, height, notebookText("Unpin"), press, field_40754);
            method_47400(class_7919.method_47407(notebookText("Remove the pinned bench guide")));
        }

        @Override
        protected void method_48579(class_332 g, int mx, int my, float pt) {
            class_327 font = class_310.method_1551().field_1772;
            // The disabled grey takes precedence over hover, so an inactive button never
            // highlights.
            int ink = !field_22763 ? 0xFF9B9D95 : method_49606() ? 0xFF2A9188 : 0xFF4C6965;
            //Light underline rule.
            g.method_25294(method_46426(), method_46427() + method_25364() - 2, method_46426() + method_25368(), method_46427() + method_25364() - 1,
                    ink & 0x70FFFFFF);
            //Small thumb-tack mark.
            int pinX = method_46426() + 1;
            int pinY = method_46427() + 4;
            g.method_25294(pinX, pinY, pinX + 4, pinY + 2, ink);
            g.method_25294(pinX + 1, pinY + 2, pinX + 2, pinY + 5, ink);
            g.method_51448().method_22903();
            g.method_51448().method_46416(method_46426() + 7, method_46427() + 4, 0.0F);
            // The caption is drawn at a fixed 0.72 scale, starting 7 px in so it clears the 4 px
            // tack mark.
            g.method_51448().method_22905(0.72F, 0.72F, 1.0F);
            g.method_51439(font, method_25369(), 0, 0, ink, false);
            g.method_51448().method_22909();
        }
    }

    private static final class PinSourceButton extends class_4185 {
        private PinSourceButton(int x, int y, int width, int height, class_4185.class_4241 press) {
            super(x, y, width, height, notebookText("Pin"), press, field_40754);
            method_47400(class_7919.method_47407(notebookText("Pin this procedure beside the closed notebook")));
        }

        @Override
        protected void method_48579(class_332 g, int mx, int my, float pt) {
            class_327 font = class_310.method_1551().field_1772;
            int ink = method_49606() ? 0xFF217F76 : 0xFF4C6965;
            //Small tack mark, light underline and caption.
            int pinX = method_46426() + 2;
            int pinY = method_46427() + 3;
            g.method_25294(pinX, pinY, pinX + 6, pinY + 2, ink);
            g.method_25294(pinX + 1, pinY + 2, pinX + 5, pinY + 4, ink);
            g.method_25294(pinX + 3, pinY + 4, pinX + 4, pinY + 9, ink);
            g.method_25294(method_46426(), method_46427() + method_25364() - 2, method_46426() + method_25368(), method_46427() + method_25364() - 1,
                    ink & 0x70FFFFFF);
            // The caption starts 11 px in, past the 6 px wide tack, and is centred vertically on a
            // 9 px line.
            g.method_51439(font, method_25369(), method_46426() + 11, method_46427() + (method_25364() - 9) / 2, ink, false);
        }
    }
}

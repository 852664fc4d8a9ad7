/*
 * Holds a per-thread cursor position and at most one queued hover card while a tooltip is being
 * rendered. A caller opens a pass with begin. Renderers test rectangles with isHovered against the
 * hit coordinates, which remapHit can replace while the screen coordinates stay fixed. A renderer
 * queues a card with drawCard, flushCard draws it in screen space, and end clears both slots.
 * Outside a begin/end pair no pointer is set: isHovered returns false, the mouse getters return
 * Integer.MIN_VALUE, and drawCard queues nothing.
 */
package com.selvora.immersivescience.client.item.tooltip;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_5481;

/** Shares cursor and queued-card state between interactive tooltip renderers. */
public final class InteractiveTooltipContext {
    /**
     * Each thread gets its own pointer and card slot, so state set by one render pass is invisible
     * to other threads.
     */
    private static final ThreadLocal<Pointer> POINTER = new ThreadLocal<>();
    private static final ThreadLocal<PendingCard> PENDING_CARD = new ThreadLocal<>();

    public static void begin(int mouseX, int mouseY) {
        begin(mouseX, mouseY, mouseX, mouseY);
    }

    public static void begin(int hitMouseX, int hitMouseY, int screenMouseX, int screenMouseY) {
        POINTER.set(new Pointer(hitMouseX, hitMouseY, screenMouseX, screenMouseY));
        // Starting a pass drops any card left over from an earlier pass, so a stale card cannot be
        // flushed into this one.
        PENDING_CARD.remove();
    }

    /**
     * Updates hit-testing coordinates while preserving the original screen-space cursor.
     *
     * <p>Renderers may apply a local scale between screen coordinates and the
     * coordinates used for hit rectangles; cards stay placed in screen space.
     */
    public static void remapHit(int hitMouseX, int hitMouseY) {
        Pointer pointer = POINTER.get();
        if (pointer == null) return;
        // With no active pass the remap is ignored rather than creating a pointer, so hit tests
        // outside a pass keep failing.
        POINTER.set(new Pointer(hitMouseX, hitMouseY, pointer.screenX, pointer.screenY));
    }

    public static void end() {
        POINTER.remove();
        PENDING_CARD.remove();
    }

    public static boolean isHovered(int left, int top, int right, int bottom) {
        Pointer pointer = POINTER.get();
        // The rectangle is half-open, with left and top inclusive and right and bottom exclusive.
        // For example, a pointer at x=10 is inside left=5, right=11 but not inside left=5,
        // right=10.
        return pointer != null
                && pointer.x >= left
                && pointer.x < right
                && pointer.y >= top
                && pointer.y < bottom;
    }

    public static int mouseX() {
        Pointer pointer = POINTER.get();
        return pointer == null ? Integer.MIN_VALUE : pointer.x;
    }

    public static int mouseY() {
        Pointer pointer = POINTER.get();
        return pointer == null ? Integer.MIN_VALUE : pointer.y;
    }

    /** Pointer in the unmodified GUI coordinate system. */
    public static int screenMouseX() {
        Pointer pointer = POINTER.get();
        return pointer == null ? Integer.MIN_VALUE : pointer.screenX;
    }

    /** Pointer in the unmodified GUI coordinate system. */
    public static int screenMouseY() {
        Pointer pointer = POINTER.get();
        return pointer == null ? Integer.MIN_VALUE : pointer.screenY;
    }

    /** Queues a card at the current screen pointer. */
    public static void drawCard(class_332 graphics, class_327 font, List<class_2561> lines) {
        Pointer pointer = POINTER.get();
        if (pointer == null || lines.isEmpty()) return;
        // Only one card is kept per pass, so a later call replaces an earlier one. The lines are
        // copied so that later changes to the caller's list do not alter the queued card.
        PENDING_CARD.set(new PendingCard(pointer.screenX, pointer.screenY, List.copyOf(lines)));
    }

    /** Renders and clears the queued card, if any. */
    public static void flushCard(class_332 graphics, class_327 font) {
        PendingCard pending = PENDING_CARD.get();
        // The slot is cleared before the null check, so each queued card is drawn at most once.
        PENDING_CARD.remove();
        if (pending == null || pending.lines.isEmpty()) return;

        class_310 minecraft = class_310.method_1551();
        int screenWidth = minecraft.method_22683().method_4486();
        int screenHeight = minecraft.method_22683().method_4502();
        // The wrap width is limited to the range 72 to 180. For example, a 150-wide screen gives
        // 122, while a 90-wide screen gives 62, which is raised to 72.
        int wrapWidth = Math.max(72, Math.min(180, screenWidth - 28));
        List<class_5481> lines = new ArrayList<>();
        for (class_2561 line : pending.lines) {
            lines.addAll(font.method_1728(line, wrapWidth));
        }

        int contentWidth = lines.stream().mapToInt(font::method_30880).max().orElse(0);
        int width = contentWidth + 8;
        // Each wrapped row takes 10 px, with 3 px of padding above and below, and the 8 extra px
        // of width give 4 px on each side. These match the text origin at left+4, top+3.
        int height = lines.size() * 10 + 6;
        int left = pending.screenX + 10;
        int top = pending.screenY + 8;
        // The card is placed 10 px right of and 8 px below the cursor, and flips to the other side
        // when it would cross the 3 px screen margin. For example, with screenWidth 320, cursor x
        // 300 and width 60: left is 310, 370 > 317, so left becomes 230.
        if (left + width > screenWidth - 3) left = pending.screenX - width - 10;
        if (top + height > screenHeight - 3) top = pending.screenY - height - 8;
        // A final clamp keeps the card inside the 3 px margin. The Math.max keeps the upper bound
        // at least 3 when the card is wider or taller than the screen, so it is pinned to the
        // top-left margin.
        left = class_3532.method_15340(left, 3, Math.max(3, screenWidth - width - 3));
        top = class_3532.method_15340(top, 3, Math.max(3, screenHeight - height - 3));

        graphics.method_51448().method_22903();
        // A large z translation inside a pushed matrix lifts the card above the other tooltip
        // content, and the pop afterwards restores the caller's transform.
        graphics.method_51448().method_46416(0.0f, 0.0f, 1000.0f);
        // A border rectangle one pixel larger on every side is filled first, then the body is
        // filled over it.
        graphics.method_25294(left - 1, top - 1, left + width + 1, top + height + 1, 0xFF31104A);
        graphics.method_25294(left, top, left + width, top + height, 0xF2161020);
        for (int index = 0; index < lines.size(); index++) {
            graphics.method_51430(font, lines.get(index), left + 4, top + 3 + index * 10, 0xFFFFFFFF, false);
        }
        graphics.method_51448().method_22909();
    }

    /**
     * Holds hit-test coordinates (x, y) and the untouched screen coordinates separately, so
     * remapping one pair leaves the other as it was.
     */
    private record Pointer(int x, int y, int screenX, int screenY) {}
    private record PendingCard(int screenX, int screenY, List<class_2561> lines) {}
    private InteractiveTooltipContext() {}
}

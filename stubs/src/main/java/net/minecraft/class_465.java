// Stand-in for the game's handled screen (class_465): a screen over a screen handler. Rendering draws each slot's
// stack (or an empty slot's background sprite), the title and the cursor stack into the draw context and finds the
// slot under the mouse; the tooltip of that slot's stack is drawn by drawMouseoverTooltip, which concrete screens
// call. A click on a slot is a slot click.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import java.util.List;
import org.jetbrains.annotations.Nullable;

public abstract class class_465<T extends class_1703> extends class_437 {
    protected int field_2792 = 176;
    protected int field_2779 = 166;
    protected int field_25267 = 8;
    protected int field_25268 = 6;
    protected final T field_2797;
    @Nullable
    protected class_1735 field_2787;
    protected int field_2776;
    protected int field_2800;

    public class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
    }

    @Override
    protected void method_25426() {
        this.field_2776 = (this.field_22789 - this.field_2792) / 2;
        this.field_2800 = (this.field_22790 - this.field_2779) / 2;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        this.field_2787 = null;
        for (class_1735 slot : field_2797.field_7761) {
            method_2385(context, slot);
            if (method_2387(slot, mouseX, mouseY)) {
                this.field_2787 = slot;
            }
        }
        method_2388(context, mouseX, mouseY);
        // The stack on the cursor, drawn at the mouse over the slots.
        class_1799 cursor = field_2797.method_34255();
        if (!cursor.method_7960()) {
            context.method_51448().method_22903();
            context.method_51448().method_46416(0.0F, 0.0F, 232.0F);
            context.method_51427(cursor, mouseX - 8, mouseY - 8);
            context.method_51432(this.field_22793, cursor, mouseX - 8, mouseY - 8, null);
            context.method_51448().method_22909();
        }
    }

    // A left or right click on a slot is a slot click of the handler (the client's interaction manager sends it on).
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }
        for (class_1735 slot : field_2797.field_7761) {
            if (method_2387(slot, mouseX, mouseY)) {
                method_2383(slot, slot.field_7874, button, class_1713.field_7790);
                return true;
            }
        }
        return false;
    }

    protected void method_2383(class_1735 slot, int slotId, int button, class_1713 actionType) {
        field_22787.slotClickAction.click(field_2797, slotId, button, actionType);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        method_2389(context, delta, mouseX, mouseY);
    }

    protected abstract void method_2389(class_332 context, float delta, int mouseX, int mouseY);

    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        context.method_51439(this.field_22793, this.field_22785, field_2776 + field_25267, field_2800 + field_25268, 4210752, false);
    }

    protected void method_2385(class_332 context, class_1735 slot) {
        class_1799 stack = slot.method_7677();
        // An empty slot shows its background sprite (the armour slots' outlines).
        Pair<class_2960, class_2960> background = stack.method_7960() ? slot.method_7679() : null;
        if (background != null) {
            context.method_25298(field_2776 + slot.field_7873, field_2800 + slot.field_7872, 0, 16, 16,
                    field_22787.method_1554().method_24153(background.getFirst()).method_4608(background.getSecond()));
        }
        context.method_51427(stack, field_2776 + slot.field_7873, field_2800 + slot.field_7872);
        context.method_51432(this.field_22793, stack, field_2776 + slot.field_7873, field_2800 + slot.field_7872, null);
    }

    protected void method_2380(class_332 context, int x, int y) {
        if (field_2797.method_34255().method_7960() && field_2787 != null && field_2787.method_7681()) {
            class_1799 stack = field_2787.method_7677();
            context.method_51437(this.field_22793, method_51454(stack), stack.method_7909().method_32346(stack), x, y);
        }
    }

    protected List<class_2561> method_51454(class_1799 stack) {
        return stack.method_7950(class_1792.class_9635.method_59528(this.field_22787.field_1687), this.field_22787.field_1724, class_1836.field_41070);
    }

    public T method_17577() {
        return field_2797;
    }

    // The screen point at a slot's centre (the host points the mouse there to hover the slot).
    public int[] origin() {
        return new int[] {field_2776, field_2800};
    }

    public int[] slotCentre(class_1735 slot) {
        return new int[] {field_2776 + slot.field_7873 + 8, field_2800 + slot.field_7872 + 8};
    }

    // The inventory key closes the screen, as Escape does.
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (super.method_25404(keyCode, scanCode, modifiers)) return true;
        if (field_22787.field_1690.field_1822.method_1417(keyCode, scanCode)) {
            method_25419();
            return true;
        }
        return false;
    }

    private boolean method_2387(class_1735 slot, double pointX, double pointY) {
        double x = pointX - field_2776;
        double y = pointY - field_2800;
        return x >= slot.field_7873 - 1 && x < slot.field_7873 + 17 && y >= slot.field_7872 - 1 && y < slot.field_7872 + 17;
    }

    @Override
    public final void method_25393() {
        super.method_25393();
        if (this.field_22787.field_1724.method_5805()) {
            method_37432();
        } else {
            this.field_22787.field_1724.method_7346();
        }
    }

    protected void method_37432() {
    }
}

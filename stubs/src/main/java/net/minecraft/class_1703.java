// Stand-in for the game's screen handler (class_1703): the slots of an open screen, the cursor stack, slot clicks
// (picking up and placing, with the items' own click handling), and listeners told which slots changed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import org.jetbrains.annotations.Nullable;

public abstract class class_1703 {
    public final class_2371<class_1735> field_7761 = class_2371.method_10211();
    private final class_2371<class_1799> field_29206 = class_2371.method_10211();
    private final List<class_1712> field_7765 = new ArrayList<>();
    @Nullable
    private final class_3917<?> field_17493;
    public final int field_7763;
    private class_1799 field_29205 = class_1799.field_8037;

    protected class_1703(@Nullable class_3917<?> type, int syncId) {
        this.field_17493 = type;
        this.field_7763 = syncId;
    }

    protected class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        field_29206.add(class_1799.field_8037);
        return slot;
    }

    public void method_7596(class_1712 listener) {
        if (!field_7765.contains(listener)) {
            field_7765.add(listener);
            method_7623();
        }
    }

    public class_1735 method_7611(int index) {
        return field_7761.get(index);
    }

    public boolean method_40442(int slot) {
        return slot == -1 || slot == -999 || slot < field_7761.size();
    }

    public class_1799 method_34255() {
        return field_29205;
    }

    public void method_34254(class_1799 stack) {
        this.field_29205 = stack;
    }

    // Tells the listeners of every slot whose stack changed since the last call.
    public void method_7623() {
        // Unlike the game, the cursor stack and numeric properties are not synced here.
        for (int i = 0; i < field_7761.size(); i++) {
            class_1799 stack = field_7761.get(i).method_7677();
            if (!class_1799.method_7973(field_29206.get(i), stack)) {
                field_29206.set(i, stack.method_7972());
                for (class_1712 listener : field_7765) {
                    listener.method_7635(this, i, stack);
                }
            }
        }
    }

    // Tells the listeners of every slot again.
    public void method_37420() {
        for (int i = 0; i < field_7761.size(); i++) {
            class_1799 stack = field_7761.get(i).method_7677();
            field_29206.set(i, stack.method_7972());
            for (class_1712 listener : field_7765) {
                listener.method_7635(this, i, stack);
            }
        }
    }

    public void method_7609(class_1263 inventory) {
        method_7623();
    }

    // A server player closing the screen gets the cursor stack back.
    public void method_7595(class_1657 player) {
        // The game drops the stack instead when the player is dead or disconnected.
        if (player instanceof class_3222 && !field_29205.method_7960()) {
            player.method_31548().method_7398(field_29205);
            field_29205 = class_1799.field_8037;
        }
    }

    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        // Only left and right pickup clicks on a slot are handled; shift-clicks, hotbar swaps,
        // drags, throws, clones, double-clicks and clicks outside the window, which the game acts
        // on, do nothing here.
        if (actionType != class_1713.field_7790 || (button != 0 && button != 1) || slotIndex < 0) {
            return;
        }
        class_5536 clickType = button == 0 ? class_5536.field_27013 : class_5536.field_27014;
        class_1735 slot = field_7761.get(slotIndex);
        class_1799 stack = slot.method_7677();
        class_1799 cursor = method_34255();
        if (method_34250(player, clickType, slot, stack, cursor)) {
            return;
        }
        if (stack.method_7960()) {
            if (!cursor.method_7960()) {
                method_34254(slot.method_32756(cursor, clickType == class_5536.field_27013 ? cursor.method_7947() : 1));
            }
        } else if (slot.method_7674(player)) {
            if (cursor.method_7960()) {
                int count = clickType == class_5536.field_27013 ? stack.method_7947() : (stack.method_7947() + 1) / 2;
                Optional<class_1799> taken = slot.method_34264(count, Integer.MAX_VALUE, player);
                taken.ifPresent(t -> {
                    method_34254(t);
                    slot.method_7667(player, t);
                });
            } else if (slot.method_7680(cursor)) {
                if (class_1799.method_31577(stack, cursor)) {
                    method_34254(slot.method_32756(cursor, clickType == class_5536.field_27013 ? cursor.method_7947() : 1));
                } else if (cursor.method_7947() <= slot.method_7676(cursor)) {
                    method_34254(stack);
                    slot.method_53512(cursor);
                }
            } else if (class_1799.method_31577(stack, cursor)) {
                Optional<class_1799> taken = slot.method_34264(stack.method_7947(), cursor.method_7914() - cursor.method_7947(), player);
                taken.ifPresent(t -> {
                    cursor.method_7933(t.method_7947());
                    slot.method_7667(player, t);
                });
            }
        }
        slot.method_7668();
    }

    // The cursor item's and then the slot item's own click handling; true when one of them took the click.
    private boolean method_34250(class_1657 player, class_5536 clickType, class_1735 slot, class_1799 stack, class_1799 cursor) {
        if (cursor.method_7909().method_31565(cursor, slot, clickType, player)) {
            return true;
        }
        class_5630 cursorReference = new class_5630() {
            @Override
            public class_1799 method_32327() {
                return method_34255();
            }

            @Override
            public boolean method_32332(class_1799 newStack) {
                method_34254(newStack);
                return true;
            }
        };
        return stack.method_7909().method_31566(stack, cursor, slot, clickType, player, cursorReference);
    }
}

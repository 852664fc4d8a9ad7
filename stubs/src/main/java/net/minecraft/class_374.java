// Stand-in for the game's toast manager (class_374): keeps the toasts added, draws each with its age in
// milliseconds and drops those that say they are done.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.Nullable;

public class class_374 {
    private final class_310 field_2239;
    private final List<Entry> toasts = new ArrayList<>();

    private record Entry(class_368 toast, long startTime) {
    }

    public class_374(class_310 client) {
        this.field_2239 = client;
    }

    public void method_1999(class_368 toast) {
        toasts.add(new Entry(toast, class_156.method_658()));
    }

    @Nullable
    public <T extends class_368> T method_1997(Class<? extends T> toastClass, Object type) {
        for (Entry entry : toasts) {
            if (toastClass.isInstance(entry.toast()) && type.equals(entry.toast().method_1987())) {
                return toastClass.cast(entry.toast());
            }
        }
        return null;
    }

    public void method_1996(class_332 context) {
        long now = class_156.method_658();
        toasts.removeIf(entry -> entry.toast().method_1986(context, this, now - entry.startTime()) == class_368.class_369.field_2209);
    }

    public class_310 method_1995() {
        return field_2239;
    }

    public double method_48221() {
        return 1.0;
    }
}

// Stand-in for the game's client (class_310): one instance with the local player, world, open screen, crosshair
// target, options, HUD, toasts and the (drawing-nothing) renderers; the host makes it and drives it.
package net.minecraft;

import java.io.File;
import java.util.function.Predicate;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import org.jetbrains.annotations.Nullable;

public class class_310 {
    private static class_310 field_1700;

    public final File field_1697;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773 = new class_757(this);
    public final class_329 field_1705;
    public final class_312 field_1729;
    public final class_761 field_1769 = new class_761(this);
    public final class_702 field_1713 = new class_702(null);
    @Nullable
    public class_746 field_1724;
    @Nullable
    public class_638 field_1687;
    @Nullable
    public class_437 field_1755;
    @Nullable
    public class_239 field_1765;
    private final class_325 field_1760 = new class_325();
    private final class_1041 field_1704 = new class_1041();
    private final class_374 field_1708;
    private final class_1144 field_1727 = new class_1144();
    private final class_918 field_1742 = new class_918();
    private final class_776 field_1756 = new class_776();
    private final class_5599 field_27388 = new class_5599();
    private final class_824 field_27387 = new class_824(this);
    private final class_898 field_1731 = new class_898();
    private final class_1092 field_1763 = new class_1092();
    // What a use does for one hand (the host acts on the server side); true when it acted.
    public Predicate<class_1268> useAction = hand -> false;
    // What a slot click in the open screen does (the game's interaction manager sends it to the server, whose open
    // handler takes it; the host acts on the server side).
    public SlotClick slotClickAction = (handler, slotId, button, actionType) -> { };

    public interface SlotClick {
        void click(class_1703 handler, int slotId, int button, class_1713 actionType);
    }

    public class_310(File runDirectory) {
        field_1700 = this;
        this.field_1697 = runDirectory;
        this.field_1705 = new class_329(this);
        this.field_1729 = new class_312(this);
        this.field_1708 = new class_374(this);
    }

    public void method_1481(class_638 world) {
        this.field_1687 = world;
        field_1713.method_3045(world);
    }

    public static class_310 method_1551() {
        return field_1700;
    }

    public void method_1507(@Nullable class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, field_1704.method_4486(), field_1704.method_4502());
    }

    public void method_1574() {
        if (field_1755 != null) field_1755.method_25393();
        field_1705.method_1742(false);
        field_1773.method_3182();
        field_1713.method_3057();
        field_1727.method_4876(false);
        if (field_1755 == null) {
            while (field_1690.field_1822.method_1436()) method_1507(field_1724.method_7337() ? new class_481(field_1724) : new class_490(field_1724));
            while (field_1690.field_1904.method_1436()) method_1583();
        }
        // The world's tick, and Fabric API's tick events as its mixins fire them.
        if (field_1687 != null) {
            field_1687.method_8441(() -> true);
            ClientTickEvents.END_WORLD_TICK.invoker().onEndTick(field_1687);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public void method_1583() {
        for (class_1268 hand : class_1268.values()) {
            if (useAction.test(hand)) return;
        }
    }

    // Runs a task on the client's thread, which is the caller's own here.
    public void execute(Runnable task) {
        task.run();
    }

    public class_1041 method_22683() {
        return field_1704;
    }

    public class_1144 method_1483() {
        return field_1727;
    }

    public class_918 method_1480() {
        return field_1742;
    }

    public class_776 method_1541() {
        return field_1756;
    }

    public class_5599 method_31974() {
        return field_27388;
    }

    public class_824 method_31975() {
        return field_27387;
    }

    public class_898 method_1561() {
        return field_1731;
    }

    public class_1092 method_1554() {
        return field_1763;
    }

    public class_374 method_1566() {
        return field_1708;
    }
}

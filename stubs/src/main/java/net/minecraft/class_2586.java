// Stand-in for the game's block entity (class_2586), with its components access (class_9473).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public abstract class class_2586 {
    private final class_2591<?> field_11864;
    @Nullable
    protected class_1937 field_11863;
    protected final class_2338 field_11867;
    protected boolean field_11865;
    private class_2680 field_11866;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.field_11864 = type;
        this.field_11867 = pos.method_10062();
        this.field_11866 = state;
    }

    @Nullable
    public class_1937 method_10997() {
        return this.field_11863;
    }

    public void method_31662(class_1937 world) {
        this.field_11863 = world;
    }
    public class_2338 method_11016() {
        return this.field_11867;
    }

    public class_2680 method_11010() {
        return this.field_11866;
    }

    @Deprecated
    public void method_31664(class_2680 state) {
        this.field_11866 = state;
    }

    public class_2591<?> method_11017() {
        return this.field_11864;
    }

    public boolean method_11015() {
        return this.field_11865;
    }

    public void method_11012() {
        this.field_11865 = true;
    }

    public void method_10996() {
        this.field_11865 = false;
    }

    public void method_5431() {
        if (this.field_11863 != null) {
            method_31663(this.field_11863, this.field_11867, this.field_11866);
        }
    }

    protected static void method_31663(class_1937 world, class_2338 pos, class_2680 state) {
        world.method_8524(pos);
        if (!state.method_26215()) {
            world.method_8455(pos, state.method_26204());
        }
    }

    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
    }

    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
    }

    public final void method_58690(class_2487 nbt, class_7225.class_7874 registries) {
        // Only the custom data is read here; the game's version also parses the components stored
        // in the tag and applies them.
        this.method_11014(nbt, registries);
    }

    public final class_2487 method_38244(class_7225.class_7874 registries) {
        // Holds only the custom data; the game's version also writes the components, the type id
        // and the position.
        class_2487 nbt = new class_2487();
        this.method_11007(nbt, registries);
        return nbt;
    }

    public final class_2487 method_58692(class_7225.class_7874 registries) {
        class_2487 nbt = new class_2487();
        this.method_11007(nbt, registries);
        return nbt;
    }

    /** The packet that carries this block entity's update to its clients; none by default, so updates send nothing. */
    @Nullable
    public class_2596<class_2602> method_38235() {
        return null;
    }

    /** What a client sees of this block entity: sent with the chunk and, for block entities that sync, on each update. */
    public class_2487 method_16887(class_7225.class_7874 registries) {
        return new class_2487();
    }

    protected void method_57568(class_2586.class_9473 components) {
    }

    protected void method_57567(class_9323.class_9324 builder) {
    }

    @Deprecated
    public void method_57569(class_2487 nbt) {
    }

    public final void method_58683(class_1799 stack) {
        this.method_57568(new class_2586.class_9473() {
            @Nullable
            @Override
            public <T> T method_58694(class_9331<T> type) {
                return stack.method_57824(type);
            }
        });
    }

    public final class_9323 method_57590() {
        class_9323.class_9324 builder = class_9323.method_57827();
        this.method_57567(builder);
        return builder.method_57838();
    }

    public void method_38240(class_1799 stack, class_7225.class_7874 registries) {
        class_2487 nbt = this.method_58692(registries);
        this.method_57569(nbt);
        class_1747.method_57338(stack, this.method_11017(), nbt);
        stack.method_57365(this.method_57590());
    }

    public interface class_9473 {
        @Nullable
        <T> T method_58694(class_9331<T> type);

        default <T> T method_58695(class_9331<? extends T> type, T fallback) {
            T value = this.method_58694(type);
            return value != null ? value : fallback;
        }
    }
}

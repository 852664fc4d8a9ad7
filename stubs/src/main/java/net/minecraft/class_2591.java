// Stand-in for the game's block entity type (class_2591), with its builder (class_2592) and factory (class_5559).
package net.minecraft;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class class_2591<T extends class_2586> {
    public static final class_2591<class_3722> field_16339 = method_11029("lectern", class_2592.method_20528(class_3722::new, class_2246.field_16330));
    public static final class_2591<class_2595> field_11914 = method_11029("chest", class_2592.method_20528(class_2595::new, class_2246.field_10034));

    /**
     * The factory is stored, but no method in this stub builds a block entity from it, unlike the
     * game's type, which can instantiate one.
     */
    private final class_2591.class_5559<? extends T> factory;
    private final Set<class_2248> blocks;

    private static <T extends class_2586> class_2591<T> method_11029(String id, class_2591.class_2592<T> builder) {
        return class_2378.method_10226(class_7923.field_41181, id, builder.method_11034(null));
    }

    public class_2591(class_2591.class_5559<? extends T> factory, Set<class_2248> blocks) {
        this.factory = factory;
        this.blocks = blocks;
    }
    public boolean method_20526(class_2680 state) {
        return this.blocks.contains(state.method_26204());
    }
    @FunctionalInterface
    public interface class_5559<T extends class_2586> {
        T create(class_2338 pos, class_2680 state);
    }

    public static final class class_2592<T extends class_2586> {
        private final class_2591.class_5559<? extends T> factory;
        private final Set<class_2248> blocks;

        private class_2592(class_2591.class_5559<? extends T> factory, Set<class_2248> blocks) {
            this.factory = factory;
            this.blocks = blocks;
        }

        public static <T extends class_2586> class_2591.class_2592<T> method_20528(class_2591.class_5559<? extends T> factory, class_2248... blocks) {
            // Set.of throws when the same block is passed twice, whereas the game's builder copies
            // the blocks into a set that drops duplicates.
            return new class_2591.class_2592<>(factory, Set.of(blocks));
        }

        /** The data fixer type is not used here; callers pass null as the game's registrations do. */
        public class_2591<T> method_11034(@Nullable Object type) {
            return new class_2591<>(this.factory, this.blocks);
        }
    }
}

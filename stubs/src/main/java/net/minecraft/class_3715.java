// Stand-in for the game's lectern block (class_3715).
package net.minecraft;

import com.mojang.serialization.MapCodec;

import org.jetbrains.annotations.Nullable;

public class class_3715 extends class_2237 {
    public static final MapCodec<class_3715> field_46383 = method_54094(class_3715::new);
    public static final class_2754<class_2350> field_16404 = class_2741.field_12481;
    public static final class_2746 field_17366 = class_2741.field_17393;

    public class_3715(class_4970.class_2251 settings) {
        super(settings);
        this.method_9590(this.field_10647.method_11664().method_11657(field_16404, class_2350.field_11043).method_11657(field_17366, false));
    }

    @Override
    protected MapCodec<class_3715> method_53969() {
        return field_46383;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_16404, field_17366);
    }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        return this.method_9564().method_11657(field_16404, ctx.method_8042().method_10153());
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new class_3722(pos, state);
    }

    /** Puts the stack on an empty lectern; answers whether the lectern was empty. */
    public static boolean method_17472(@Nullable class_1297 user, class_1937 world, class_2338 pos, class_2680 state, class_1799 stack) {
        if (state.method_11654(field_17366)) return false;
        if (!world.field_9236 && world.method_8321(pos) instanceof class_3722 lectern) {
            // Plays no sound and emits no game event after placing the book, unlike the game's
            // lectern.
            lectern.method_17514(stack.method_7971(1), null);
            method_17473(user, world, pos, state, true);
        }
        return true;
    }

    public static void method_17473(@Nullable class_1297 user, class_1937 world, class_2338 pos, class_2680 state, boolean hasBook) {
        world.method_8652(pos, state.method_11657(field_17366, hasBook), 3);
    }

    @Override
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // Never places a held book, unlike the game's lectern, which puts a lectern book from the
        // hand onto an empty lectern.
        if (state.method_11654(field_17366) || stack.method_7960() && hand == class_1268.field_5808) {
            return class_9062.field_47731;
        }
        return class_9062.field_47732;
    }

    /** A lectern holding a book opens its reading screen on the client; the server side answers success. */
    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        // Opens no screen here, unlike the game's lectern, which opens its book screen for the
        // player on the server side.
        return state.method_11654(field_17366) ? class_1269.method_29236(world.field_9236) : class_1269.field_21466;
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        if (!state.method_27852(newState.method_26204()) && state.method_11654(field_17366)
                && world.method_8321(pos) instanceof class_3722 lectern) {
            class_1799 book = lectern.method_17520().method_7972();
            class_1264.method_5449(world, pos.method_10263(), pos.method_10264() + 1, pos.method_10260(), book);
        }
        super.method_9536(state, world, pos, newState, moved);
    }
}

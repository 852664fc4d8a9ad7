// Stand-in for the game's chest block (class_2281): a single chest that opens its screen when used.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public class class_2281 extends class_2237 {
    private static final MapCodec<class_2281> CODEC = method_54094(class_2281::new);

    public class_2281(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected MapCodec<class_2281> method_53969() {
        return CODEC;
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new class_2595(pos, state);
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    // The server opens the chest's screen for the player.
    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        if (!world.field_9236 && world.method_8321(pos) instanceof class_2595 chest) {
            player.method_17355(chest);
        }
        return class_1269.method_29236(world.field_9236);
    }
}

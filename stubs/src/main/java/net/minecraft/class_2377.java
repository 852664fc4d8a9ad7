// Stand-in for the game's hopper block (class_2377): its block entity moves items down on the server's ticks.
package net.minecraft;

import com.mojang.serialization.MapCodec;

import org.jetbrains.annotations.Nullable;

/**
 * Unlike the game's hopper, this stub has no facing or enabled property and no use action.
 */
public class class_2377 extends class_2237 {
    private static final MapCodec<class_2377> CODEC = method_54094(class_2377::new);

    public class_2377(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected MapCodec<class_2377> method_53969() {
        return CODEC;
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new class_2614(pos, state);
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
        return world.field_9236 ? null : method_31618(type, class_2614.field_11888, class_2614::method_31692);
    }
}

// Stand-in for the game's block particle effect (class_2388): a particle kind with the block state it shows.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public class class_2388 implements class_2394 {
    private final class_2396<class_2388> field_11182;
    private final class_2680 field_11183;

    public class_2388(class_2396<class_2388> type, class_2680 blockState) {
        this.field_11182 = type;
        this.field_11183 = blockState;
    }

    public static MapCodec<class_2388> method_29128(class_2396<class_2388> type) {
        return class_2680.field_24734.xmap(state -> new class_2388(type, state), effect -> effect.field_11183).fieldOf("block_state");
    }

    public static class_9139<? super class_9129, class_2388> method_56171(class_2396<class_2388> type) {
        return class_9135.method_56368(class_2680.field_24734).method_56432(state -> new class_2388(type, state), effect -> effect.field_11183);
    }

    public class_2680 method_10278() {
        return field_11183;
    }

    @Override
    public class_2396<class_2388> method_10295() {
        return field_11182;
    }
}

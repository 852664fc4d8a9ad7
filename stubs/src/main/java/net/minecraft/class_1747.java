// Stand-in for the game's block item (class_1747): an item that places its block.
package net.minecraft;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
    }

    public class_2248 method_7711() {
        return block;
    }

    public void method_7713(Map<class_2248, class_1792> map, class_1792 item) {
        map.put(block, item);
    }

    @Override
    public String method_7876() {
        return block.method_9539();
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        return method_7712(new class_1750(context));
    }

    // Places the block with the stack's block state and block entity data, then uses up one item.
    public class_1269 method_7712(class_1750 context) {
        if (!context.method_7716()) {
            return class_1269.field_5814;
        }
        class_2680 state = block.method_9605(context);
        class_1937 world = context.method_8045();
        class_2338 pos = context.method_8037();
        // Unlike the game, which also refuses placement where entities are in the way, this stub
        // checks only the block's own placement rule.
        if (state == null || !block.method_9558(state, world, pos)) {
            return class_1269.field_5814;
        }
        class_1799 stack = context.method_8041();
        state = stack.method_57825(class_9334.field_49623, class_9275.field_49284).method_57418(state);
        @Nullable class_1657 player = context.method_8036();
        if (!world.method_8652(pos, state, 11)) {
            return class_1269.field_5814;
        }
        class_2680 placed = world.method_8320(pos);
        if (placed.method_27852(block)) {
            class_2586 blockEntity = world.method_8321(pos);
            if (blockEntity != null) {
                class_9279 data = stack.method_57824(class_9334.field_49611);
                if (data != null) {
                    data.method_57449(blockEntity, world.method_30349());
                }
                blockEntity.method_58683(stack);
                blockEntity.method_5431();
            }
            block.method_9567(world, pos, placed, player, stack);
        }
        class_2498 sounds = placed.method_26231();
        world.method_8396(player, pos, sounds.method_10598(), class_3419.field_15245, (sounds.method_10597() + 1.0F) / 2.0F, sounds.method_10599() * 0.8F);
        // Unlike the game, this stub fires no placed-block advancement criterion and emits no
        // block-place game event.
        stack.method_57008(1, player);
        return class_1269.method_29236(world.method_8608());
    }

    public static void method_57338(class_1799 stack, class_2591<?> type, class_2487 nbt) {
        nbt.method_10551("id");
        if (nbt.method_33133()) {
            stack.method_57381(class_9334.field_49611);
        } else {
            nbt.method_10582("id", String.valueOf(class_7923.field_41181.method_10221(type)));
            stack.method_57379(class_9334.field_49611, class_9279.method_57456(nbt));
        }
    }
}

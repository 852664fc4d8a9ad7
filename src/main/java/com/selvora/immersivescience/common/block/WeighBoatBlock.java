/*
 * Reuses BeakerBlock's behaviour for a flat weigh boat that holds no liquid. It keeps only the
 * FACING property, reports a maximum volume of zero and uses one fixed shape whatever the state.
 * Items carrying a solution are refused before other item use is handed to BeakerBlock.
 */
package com.selvora.immersivescience.common.block;

import com.mojang.serialization.MapCodec;
import com.selvora.immersivescience.common.util.LaboratoryVisualOutlineShapes;
import com.selvora.immersivescience.common.util.ShapeUtil;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_9062;

public final class WeighBoatBlock extends BeakerBlock {
    public static final MapCodec<WeighBoatBlock> CODEC = method_54094(WeighBoatBlock::new);

    private static final class_265 SHAPE = ShapeUtil.createColumnShape(6.5, 0.0, 1.65);

    public WeighBoatBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    /**
     * Super is not called, so FACING is the only property in this block's states.
     */
    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
    }

    /**
     * A capacity of zero means the boat reports no room for liquid.
     */
    @Override
    public int getMaxVolume() {
        return 0;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return SHAPE;
    }

    /**
     * The client outline does not depend on state or contents.
     */
    @Override
    public class_265 immersivescience$getClientOutlineShape(
            class_2680 state,
            class_1922 world,
            class_3965 hitResult,
            class_3726 context
    ) {
        return LaboratoryVisualOutlineShapes.weighBoat();
    }

    @Override
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // Any held stack with a SOLUTION component fails here, so liquid never reaches
        // BeakerBlock's handling through this block.
        if (stack.method_57826(ModDataComponentTypes.SOLUTION)) {
            return class_9062.field_47733;
        }

        return super.method_55765(stack, state, world, pos, player, hand, hit);
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }
}

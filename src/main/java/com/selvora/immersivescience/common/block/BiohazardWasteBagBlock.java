/*
 * Places a decorative bag that has one horizontal facing and no block entity or stored contents.
 * Placement turns the bag to face the placing player. Ordinary outline queries get one fixed box,
 * while the client outline hook asks LaboratoryVisualOutlineShapes for a facing-dependent shape.
 */
package com.selvora.immersivescience.common.block;

import com.mojang.serialization.MapCodec;
import com.selvora.immersivescience.common.util.AbstractBlockExtensions;
import com.selvora.immersivescience.common.util.LaboratoryVisualOutlineShapes;

import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2754;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

/** Static bag block with a horizontal facing and no contents. */
public final class BiohazardWasteBagBlock extends class_2248 implements AbstractBlockExtensions {
    public static final MapCodec<BiohazardWasteBagBlock> CODEC = method_54094(BiohazardWasteBagBlock::new);
    public static final class_2754<class_2350> FACING = class_2741.field_12481;
    /**
     * The box runs 1.5 to 14.5 px on both horizontal axes and is 12.5 px tall; because it is
     * symmetric, one box serves every facing.
     */
    private static final class_265 SHAPE = class_2248.method_9541(1.5, 0.0, 1.5, 14.5, 12.5, 14.5);

    public BiohazardWasteBagBlock(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9595().method_11664().method_11657(FACING, class_2350.field_11043));
    }

    @Nullable @Override public class_2680 method_9605(class_1750 context) {
        // The opposite of the player's horizontal facing: a player looking east places a bag
        // facing west.
        return method_9564().method_11657(FACING, context.method_8042().method_10153());
    }

    @Override protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return SHAPE;
    }

    @Override
    @Nullable
    public class_265 immersivescience$getClientOutlineShape(
            class_2680 state, class_1922 world, class_3965 hit, class_3726 context) {
        // Unlike SHAPE, this outline changes with FACING.
        return LaboratoryVisualOutlineShapes.bag(state.method_11654(FACING));
    }

    @Override protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // FACING has to be registered here for the constructor's default state to set it.
        builder.method_11667(FACING);
    }

    @Override protected MapCodec<? extends class_2248> method_53969() { return CODEC; }
}

/*
 * Draws the whole ring-stand block in the hand: its block model plus a block-entity renderer pass,
 * so whatever the stand holds appears as well. render checks the display mode and the item. It
 * then builds or reuses a render-only block entity from the stack's stored block-entity data,
 * places the rod at the hand and draws both layers. Portable entities are cached per stack in a
 * weak map and rebuilt when the world or the stored data changes.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.common.block.TitrationStandBlock;
import com.selvora.immersivescience.common.block.entity.TitrationStandBlockEntity;
import com.selvora.immersivescience.core.ModBlocks;

import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/** Renders the full ring-stand model, held by its rod. */
public final class HeldRingStandRenderer {
    private static final float FIRST_PERSON_SCALE = 0.650f;
    private static final float THIRD_PERSON_SCALE = 0.500f;
    private static final float ROD_CENTER_X = 0.205f;
    private static final float ROD_CENTER_Z = 0.775f;
    private static final float ROD_GRIP_Y = 0.720f;
    /**
     * Weak keys let an entry disappear once its stack is otherwise unreachable; each value also
     * records the world it was built for.
     */
    private static final Map<class_1799, CachedStand> CACHED_STANDS = new WeakHashMap<>();

    public static boolean render(class_1309 player, class_1799 stack, class_811 mode,
                                 class_4587 matrices, class_4597 consumers, int light) {
        if (!HeldLaboratoryToolRenderer.isHandMode(mode)
                || !stack.method_31574(ModBlocks.RING_STAND.method_8389())) {
            return false;
        }
        class_310 client = class_310.method_1551();
        // Without a loaded world there is no registry access for the stored data, so nothing is
        // drawn and false is returned.
        if (client.field_1687 == null) return false;

        // The stand is always drawn facing north, so the fixed rod coordinates used in
        // applyGripTransform line up with the model.
        class_2680 renderState = ModBlocks.RING_STAND.method_9564()
                .method_11657(TitrationStandBlock.FACING, class_2350.field_11043);
        TitrationStandBlockEntity portable = portableStand(stack, renderState, client.field_1687);
        // applyGripTransform pushes the matrix; the pop just before returning true balances it.
        applyGripTransform(mode, matrices);
        client.method_1541().method_3353(renderState, matrices, consumers, light, class_4608.field_21444);
        client.method_31975().method_23077(
                portable, matrices, consumers, light, class_4608.field_21444);
        matrices.method_22909();
        return true;
    }

    private static TitrationStandBlockEntity portableStand(class_1799 stack, class_2680 state, class_1937 world) {
        class_9279 preserved = stack.method_57824(class_9334.field_49611);
        CachedStand cached = CACHED_STANDS.get(stack);
        // A cache hit needs the same world instance and equal stored data, so any change to the
        // stack's data rebuilds the entity on the next render.
        if (cached != null && cached.world == world && Objects.equals(cached.preserved, preserved)) {
            return cached.entity;
        }
        // Render-only block entity at the origin, rebuilt when the world or stored data changes.
        TitrationStandBlockEntity portable =
                new TitrationStandBlockEntity(class_2338.field_10980, state);
        // With no stored data, the entity keeps the default state it was constructed with.
        if (preserved != null) preserved.method_57449(portable, world.method_30349());
        // Entries built for another world are dropped so they do not keep that world alive.
        CACHED_STANDS.values().removeIf(entry -> entry.world() != world);
        portable.method_31662(world);
        CACHED_STANDS.put(stack, new CachedStand(world, preserved, portable));
        return portable;
    }

    private static void applyGripTransform(class_811 mode, class_4587 matrices) {
        boolean firstPerson = mode.method_29998();
        float side = HeldLaboratoryToolRenderer.isLeftHandMode(mode) ? -1f : 1f;
        matrices.method_22903();
        matrices.method_46416(side * (firstPerson ? 0.1875f : 0.03125f),
                firstPerson ? -0.125f : -0.0625f, 0.0625f);
        // Yaw-only turn; first person adds a mirrored offset per hand.
        float yaw = firstPerson ? 180.0f + side * 25.0f : 180.0f;
        // In first person the right hand turns 205° and the left 155°; third person always turns
        // 180°.
        matrices.method_22907(class_7833.field_40716.rotationDegrees(yaw));
        float scale = firstPerson ? FIRST_PERSON_SCALE : THIRD_PERSON_SCALE;
        matrices.method_22905(scale, scale, scale);
        // Moves the rod grip point, (0.205, 0.72, 0.775) in block units, to the hand origin after
        // scaling.
        matrices.method_46416(-ROD_CENTER_X, -ROD_GRIP_Y, -ROD_CENTER_Z);
    }

    /**
     * The world and stored data that produced the entity, compared on every lookup.
     */
    private record CachedStand(class_1937 world, class_9279 preserved,
                               TitrationStandBlockEntity entity) {}

    private HeldRingStandRenderer() {}
}

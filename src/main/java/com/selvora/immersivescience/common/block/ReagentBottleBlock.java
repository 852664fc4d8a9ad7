/*
 * Keeps a reagent bottle's contents and label data in the BeakerBlockEntity at its position, while
 * the block state holds only FACING and a cap colour. Placing the block copies the cap colour from
 * the placed stack. Picking, the HUD tooltip and plain use each rebuild an item stack from that
 * entity with createReagentBottleStack. Using it with a held item moves solution between the held
 * stack and that rebuilt bottle, writes the solution back to the entity, and refreshes the bottle
 * metadata. Alternate use first lets the superclass measure, and only a hit on the label area
 * sends the label-editing payload.
 */
package com.selvora.immersivescience.common.block;

import com.mojang.serialization.MapCodec;
import com.selvora.immersivescience.common.block.entity.BeakerBlockEntity;
import com.selvora.immersivescience.common.chemistry.reagent.PreparedReagentMetadata;
import com.selvora.immersivescience.common.chemistry.reagent.ReagentBottleMetadata;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.ReagentBottleCapColor;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.item.ReagentBottleItem;
import com.selvora.immersivescience.common.network.ReagentBottleLabelScreenS2CPayload;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.common.util.ReagentBottleLabeling;
import com.selvora.immersivescience.core.ModBlocks;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2754;
import net.minecraft.class_2769;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_9062;

import org.jetbrains.annotations.Nullable;

public final class ReagentBottleBlock extends LabVesselBlock {

    public static final MapCodec<ReagentBottleBlock> CODEC = method_54094(ReagentBottleBlock::new);
    /**
     * Enum property over ReagentBottleCapColor, registered in method_9515 beside FACING and set to
     * DEFAULT in the constructor's default state.
     */
    public static final class_2754<ReagentBottleCapColor> CAP_COLOR = class_2754.method_11850(
            "cap_color", ReagentBottleCapColor.class);

    public ReagentBottleBlock(class_4970.class_2251 settings) {
        super(settings, VesselProfile.REAGENT_BOTTLE);
        method_9590(method_9564().method_11657(CAP_COLOR, ReagentBottleCapColor.DEFAULT));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // FACING is also read in immersivescience$onAlternateUse to locate the label face.
        builder.method_11667(FACING, CAP_COLOR);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 context) {
        class_2680 state = super.method_9605(context);
        // A null from LabVesselBlock is passed on unchanged; otherwise the placed stack's
        // REAGENT_BOTTLE_CAP_COLOR component sets the cap colour, with DEFAULT when the stack has
        // none.
        if (state == null) return null;
        return state.method_11657(CAP_COLOR, context.method_8041().method_57825(
                ModDataComponentTypes.REAGENT_BOTTLE_CAP_COLOR, ReagentBottleCapColor.DEFAULT));
    }

    @Override
    public class_1799 method_9574(class_4538 world, class_2338 pos, class_2680 state) {
        // The picked stack carries the stored contents because it is rebuilt from the beaker
        // entity; with no such entity the superclass stack is used.
        return world.method_8321(pos) instanceof BeakerBlockEntity beaker
                ? beaker.createReagentBottleStack() : super.method_9574(world, pos, state);
    }

    @Override
    public List<class_2561> immersivescience$getHudTooltip(class_1657 player, class_2680 state, class_3965 hit) {
        if (!(player.method_5770().method_8321(hit.method_17777()) instanceof BeakerBlockEntity beaker)) return List.of();
        class_1799 bottle = beaker.createReagentBottleStack();
        // Shows the same tooltip the rebuilt bottle item would show, copied into a mutable
        // ArrayList.
        return new ArrayList<>(bottle.method_7950(
                class_1792.class_9635.method_59528(player.method_5770()), player, class_1836.field_41070));
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos,
                                       class_1657 player, class_3965 hit) {
        if (!(world.method_8321(pos) instanceof BeakerBlockEntity beaker)) return class_1269.field_5811;
        // Unless world.method_8608() holds, the player is given the rebuilt bottle, the glassware
        // sound plays at 0.3 volume, and method_8650 is called at the position.
        if (!world.method_8608()) {
            ModUtil.give(player, beaker.createReagentBottleStack());
            world.method_8396(null, pos, ModSounds.GLASSWARE.method_10596(),
                    class_3419.field_15245, 0.3f, 1f);
            world.method_8650(pos, false);
        }
        return class_1269.field_5812;
    }

    @Override
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos,
                                       class_1657 player, class_1268 hand, class_3965 hit) {
        // Only hand field_5808 over a beaker entity is handled here; anything else returns
        // field_47731.
        if (hand != class_1268.field_5808
                || !(world.method_8321(pos) instanceof BeakerBlockEntity beaker)) {
            return class_9062.field_47731;
        }
        if (stack.method_31574(ModBlocks.RING_STAND.method_8389())) return class_9062.field_47733;

        class_1799 bottle = beaker.createReagentBottleStack();
        // Read before the transfer, because the callback below replaces the beaker's solution.
        SolutionComponent before = beaker.getSolution();
        // The callback keeps the local bottle and the entity in step: a null solution removes
        // SOLUTION from the bottle, any other value is stored, and both get the same value.
        class_1269 result = transferWithVessel(stack, bottle, getMaxVolume(), player, world, pos, s -> {
            if (s == null) bottle.method_57381(ModDataComponentTypes.SOLUTION);
            else bottle.method_57379(ModDataComponentTypes.SOLUTION, s);
            beaker.setSolution(s);
        });
        // A null result means transferWithVessel did not handle the held stack, so the superclass
        // handles it.
        if (result == null) return super.method_55765(stack, state, world, pos, player, hand, hit);
        if (result.method_23665()) {
            SolutionComponent after = bottle.method_57824(ModDataComponentTypes.SOLUTION);
            int beforeVolume = before == null ? 0 : before.getVolume();
            int afterVolume = after == null ? 0 : after.getVolume();
            // A missing solution counts as volume 0. Before 250 and after 400 gives INCOMING;
            // after 100 gives OUTGOING; equal volumes count as INCOMING.
            ReagentBottleMetadata.afterSolutionMutation(bottle, before, after,
                    afterVolume >= beforeVolume
                            ? ReagentBottleMetadata.MutationDirection.INCOMING
                            : ReagentBottleMetadata.MutationDirection.OUTGOING);
            PreparedReagentMetadata.alignBottleWithLabel(bottle);
            // Metadata edits so far live only on the local bottle stack; this call hands them to
            // the entity before the stock record is synced and the entity is synced.
            beaker.setReagentBottleData(bottle);
            ReagentBottleItem.syncVerifiedStockRecord(player, bottle);
            beaker.sync();
        }
        // Only field_5812 maps to field_47728; every other non-null result maps to field_47733.
        return result == class_1269.field_5812 ? class_9062.field_47728 : class_9062.field_47733;
    }

    @Override
    public class_1269 immersivescience$onAlternateUse(class_2680 state, class_1937 world, class_2338 pos,
                                                      class_1657 player, class_3965 hit) {
        class_1269 measured = super.immersivescience$onAlternateUse(state, world, pos, player, hit);
        if (measured != class_1269.field_5811) return measured;
        // A hit outside the label area, judged from FACING and the hit, returns field_5811.
        if (!ReagentBottleLabeling.isLabelHit(state.method_11654(FACING), pos, hit)) {
            return class_1269.field_5811;
        }
        if (!world.method_8608() && player instanceof class_3222 serverPlayer
                && world.method_8321(pos) instanceof BeakerBlockEntity beaker) {
            class_2561 customName = beaker.getReagentBottleCustomName();
            ServerPlayNetworking.send(serverPlayer, new ReagentBottleLabelScreenS2CPayload(
                    pos,
                    customName == null ? "" : customName.getString(),
                    beaker.getReagentBottleCapColor()));
        }
        // Reported for every label hit, including when no payload was sent.
        return class_1269.field_5812;
    }

    @Override
    protected MapCodec<? extends ReagentBottleBlock> method_53969() {
        return CODEC;
    }

}

/*
 * A lab vessel block built on the EUDIOMETER vessel profile, whose contents live in a
 * BeakerBlockEntity. A main-hand click with any non-empty stack returns field_47733, and a test
 * tube also earns a hint that a delivery tube is needed. Alternate use first tries the parent's
 * behaviour and, only when that yields field_5811, lets an empty hand vent a gas solution. The HUD
 * tooltip appends capacity and an empty-or-vent hint to the parent's lines.
 */
package com.selvora.immersivescience.common.block;

import com.mojang.serialization.MapCodec;
import com.selvora.immersivescience.common.block.entity.BeakerBlockEntity;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_9062;

public final class EudiometerBlock extends LabVesselBlock {
    public static final MapCodec<EudiometerBlock> CODEC = method_54094(EudiometerBlock::new);

    public EudiometerBlock(class_4970.class_2251 settings) { super(settings, VesselProfile.EUDIOMETER); }

    @Override protected class_9062 method_55765(class_1799 stack, class_2680 state,
            class_1937 world, class_2338 pos, class_1657 player,
            class_1268 hand, class_3965 hit) {
        if (hand != class_1268.field_5808 || !(world.method_8321(pos) instanceof BeakerBlockEntity)) {
            return class_9062.field_47731;
        }
        // An empty stack returns field_47731; the test-tube branch differs from the final return
        // only by its server-side message.
        if (stack.method_7960()) return class_9062.field_47731;
        if (stack.method_31574(ModItems.TEST_TUBE)) {
            if (!world.method_8608()) {
                player.method_7353(class_2561.method_43471(
                        "message.immersive-science.eudiometer.delivery_tube_required"), true);
            }
            return class_9062.field_47733;
        }
        return class_9062.field_47733;
    }

    @Override public class_1269 immersivescience$onAlternateUse(
            class_2680 state, class_1937 world, class_2338 pos,
            class_1657 player, class_3965 hit) {
        class_1269 measured = super.immersivescience$onAlternateUse(
                state, world, pos, player, hit);
        // Any parent result other than field_5811 wins, so venting only happens when the parent
        // declined.
        if (measured != class_1269.field_5811) return measured;
        // Venting needs an empty main hand, a beaker entity and a solution whose isGas holds; a
        // null solution is ruled out before isGas is called.
        if (!player.method_6047().method_7960()
                || !(world.method_8321(pos) instanceof BeakerBlockEntity beaker)
                || beaker.getSolution() == null || !beaker.getSolution().isGas()) {
            return class_1269.field_5811;
        }
        if (!world.method_8608()) {
            // The volume is read before the solution is cleared so the message can report it.
            int vented = beaker.getSolution().getVolume();
            beaker.setSolution(null);
            beaker.sync();
            world.method_8396(null, pos, ModSounds.ITEM_EUDIOMETER_VENT,
                    class_3419.field_15245, 0.32F, 1.0F);
            player.method_7353(class_2561.method_43469(
                    "message.immersive-science.eudiometer.vented", vented), true);
        }
        // Once the checks pass, client and server both return field_5812, while only the server
        // clears and syncs.
        return class_1269.field_5812;
    }

    @Override public List<class_2561> immersivescience$getHudTooltip(
            class_1657 player, class_2680 state, class_3965 hit) {
        // Copied into a new ArrayList so the two extra lines can be appended.
        List<class_2561> lines = new ArrayList<>(
                super.immersivescience$getHudTooltip(player, state, hit));
        if (player.method_5770().method_8321(hit.method_17777())
                instanceof BeakerBlockEntity beaker) {
            var solution = beaker.getSolution();
            lines.add(class_2561.method_43469(
                    "tooltip.immersive-science.eudiometer.capacity",
                    VesselProfile.EUDIOMETER.capacityMb()));
            // The hint key depends only on whether a solution is present.
            lines.add(class_2561.method_43471(solution == null
                    ? "tooltip.immersive-science.eudiometer.world_empty"
                    : "tooltip.immersive-science.eudiometer.world_vent"));
        }
        return lines;
    }

    @Override protected MapCodec<? extends EudiometerBlock> method_53969() { return CODEC; }
}

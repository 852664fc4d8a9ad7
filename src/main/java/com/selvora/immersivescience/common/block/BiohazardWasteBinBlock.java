/*
 * A laboratory waste bin block that tracks a fill level from 0 to 25 and a horizontal facing.
 * Using it with a main-hand item that is dirty gear, a sampled swab, or labware holding contents
 * adds one to the fill level. Dirty gear and swabs are consumed, while other labware is emptied in
 * place. Solutions that the gas disposal policy rejects at their current temperature are refused,
 * and so is any non-empty stack once the bin is full. Emptying the bin through sneak-use with an
 * empty hand, or through the alternate use, gives the player a waste bag and resets the fill to 0.
 */
package com.selvora.immersivescience.common.block;

import com.mojang.serialization.MapCodec;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.properties.PhaseBehavior;
import com.selvora.immersivescience.common.chemistry.vessel.GasDisposalPolicy;
import com.selvora.immersivescience.common.component.ColumnStateComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.util.AbstractBlockExtensions;
import com.selvora.immersivescience.common.util.AlternateUseBlock;
import com.selvora.immersivescience.common.util.LaboratoryVisualOutlineShapes;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.ModSounds;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2754;
import net.minecraft.class_2758;
import net.minecraft.class_2769;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_9062;

public final class BiohazardWasteBinBlock extends class_2248 implements AbstractBlockExtensions, AlternateUseBlock {
    public static final MapCodec<BiohazardWasteBinBlock> CODEC = method_54094(BiohazardWasteBinBlock::new);
    /**
     * The fill level counts disposals. 25 is the full mark checked in item use, disposal and the
     * tooltip, so the level never passes 25: a full bin refuses every non-empty stack before any
     * increment happens.
     */
    public static final class_2758 FILL = class_2758.method_11867("fill", 0, 25);
    public static final class_2754<class_2350> FACING;
    private static final class_265 SHAPE;

    public BiohazardWasteBinBlock(class_4970.class_2251 settings) {
        super(settings);
        // A new bin starts empty, with the default facing used until placement picks one.
        this.method_9590(this.field_10647.method_11664().method_11657(FILL, 0).method_11657(FACING, class_2350.field_11043));
    }

    public class_2680 method_9605(class_1750 context) {
        // The bin faces the opposite of the direction the placement context reports, so its front
        // turns back toward the placer.
        return this.method_9564().method_11657(FACING, context.method_8042().method_10153());
    }

    /**
     * All contexts get the same fixed inset column, whatever the facing.
     */
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return SHAPE;
    }

    @Override
    public class_265 immersivescience$getClientOutlineShape(class_2680 state, class_1922 world, class_3965 hitResult, class_3726 context) {
        // Only the client outline follows FACING, through a per-direction shape.
        return LaboratoryVisualOutlineShapes.bin(state.method_11654(FACING));
    }

    /**
     * Checks run in a fixed order: the glove shortcut, then the hand, then the full bin, then gas
     * rejection, then the disposal categories. A full bin therefore shows its full message before
     * any gas test runs.
     */
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // Gloves in the off hand with an empty main hand act like an empty-handed use
        if (hand == class_1268.field_5810 && stack.method_31574(ModItems.NITRILE_GLOVES) && player.method_6047().method_7960()) {
            // Success maps to a consumed item result. Anything else passes through.
            class_1269 result = this.method_55766(state, world, pos, player, hit);
            return result.method_23665() ? class_9062.field_47728 : class_9062.field_47731;
        } else if (hand != class_1268.field_5808) {
            return class_9062.field_47731;
        } else if (state.method_11654(FILL) >= 25 && !stack.method_7960()) {
            if (!world.method_8608()) {
                player.method_7353(class_2561.method_43471("message.immersive-science.waste_bin.full"), true);
            }

            return class_9062.field_47733;
        } else {
            SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
            MoleculeStorageComponent moleculeStorage = MoleculeStorageComponent.get(world);
            // Stacks without a solution are judged at 20 °C. Otherwise the solution's temperature
            // at the current world time is used.
            int sampleTemperature = solution == null ? 20 : solution.getTemperatureCelsiusAt(world.method_8510());
            // The lookup returns null phase behavior for molecule ids that the world storage does
            // not know, and the policy receives that null.
            if (GasDisposalPolicy.rejectsWasteBin(solution, (uuid) -> {
                Molecule molecule = moleculeStorage.get(uuid);
                return molecule == null ? null : PhaseBehavior.of(molecule);
            }, sampleTemperature)) {
                if (!world.method_8608()) {
                    player.method_7353(class_2561.method_43471("message.immersive-science.waste_bin.gas_rejected"), true);
                }

                return class_9062.field_47733;
            } else {
                boolean dirtyItem = stack.method_57826(ModDataComponentTypes.DIRTY_GEAR);
                boolean sampledSwab = stack.method_31574(ModItems.SWAB) && stack.method_57826(ModDataComponentTypes.SAMPLE);
                boolean biologicalSlide = stack.method_31574(ModItems.GLASS_SLIDE) && stack.method_57826(ModDataComponentTypes.SAMPLE);
                ColumnStateComponent column = stack.method_57824(ModDataComponentTypes.COLUMN_STATE);
                // A column stack counts as having contents only when it is packed, and a glass
                // slide only when it carries a sample.
                boolean hasContents = stack.method_57826(ModDataComponentTypes.SOLUTION) || stack.method_57826(ModDataComponentTypes.CRYSTAL) || stack.method_57826(ModDataComponentTypes.BEAKER_SOLID) || biologicalSlide || column != null && column.packed();
                if (dirtyItem || sampledSwab || hasContents) {
                    if (!world.method_8608()) {
                        // Dirty gear and sampled swabs are decremented by one. Other labware keeps
                        // its item but loses its contents, so a beaker survives disposal.
                        if (!dirtyItem && !sampledSwab) {
                            clearContents(stack);
                        } else {
                            stack.method_57008(1, player);
                        }

                        // Each disposal adds exactly one. For example, fill 24 becomes 25, which
                        // also sends the full message and plays the full sound.
                        int fill = state.method_11654(FILL) + 1;
                        // Flag 3 updates neighbours and syncs the new fill to clients.
                        world.method_8652(pos, state.method_11657(FILL, fill), 3);
                        world.method_8396(null, pos, ModSounds.BLOCK_BIOHAZARD_BIN_DISPOSE, class_3419.field_15245, 0.22F, 1.0F);
                        if (fill == 25) {
                            player.method_7353(class_2561.method_43471("message.immersive-science.waste_bin.full"), true);
                            world.method_8396(null, pos, ModSounds.BLOCK_BIOHAZARD_BIN_FULL, class_3419.field_15245, 0.2F, 1.0F);
                        }
                    }

                    // The client also reports success here, although only the server changes
                    // state.
                    return class_9062.field_47728;
                } else {
                    return class_9062.field_47731;
                }
            }
        }
    }

    /**
     * Sneak-use with an empty hand empties a non-empty bin. It is also reached through the
     * off-hand glove case in item use. An empty bin passes.
     */
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        if (player.method_5715() && state.method_11654(FILL) != 0) {
            if (!world.method_8608()) {
                // One waste bag is given per emptying, whatever the fill level, so fill 1 and fill
                // 25 both yield a single bag.
                ModUtil.give(player, new class_1799(ModItems.BIOHAZARD_WASTE_BAG));
                world.method_8652(pos, state.method_11657(FILL, 0), 3);
                world.method_8396(null, pos, ModSounds.BLOCK_BIOHAZARD_BIN_COLLECT, class_3419.field_15245, 0.34F, 1.0F);
            }

            return class_1269.field_5812;
        } else {
            return class_1269.field_5811;
        }
    }

    @Override
    public class_1269 immersivescience$onAlternateUse(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        // Alternate use empties the bin without requiring sneaking, and only passes when the bin
        // is already empty.
        if (state.method_11654(FILL) == 0) {
            return class_1269.field_5811;
        } else {
            if (!world.method_8608()) {
                ModUtil.give(player, new class_1799(ModItems.BIOHAZARD_WASTE_BAG));
                world.method_8652(pos, state.method_11657(FILL, 0), 3);
                world.method_8396(null, pos, ModSounds.BLOCK_BIOHAZARD_BIN_COLLECT, class_3419.field_15245, 0.34F, 1.0F);
            }

            return class_1269.field_5812;
        }
    }

    @Override
    public List<class_2561> immersivescience$getHudTooltip(class_1657 player, class_2680 state, class_3965 hit) {
        int fill = state.method_11654(FILL);
        // The first line shows the fill out of 25. The second line prompts for collection once the
        // bin is full, and for disposal otherwise.
        return List.of(class_2561.method_43469("tooltip.immersive-science.waste_bin.fill", fill, 25), fill >= 25 ? class_2561.method_43471("tooltip.immersive-science.waste_bin.collect") : class_2561.method_43471("tooltip.immersive-science.waste_bin.dispose"));
    }

    /**
     * Strips every content component so labware returns to an empty state. Sample, disease label
     * and microscope data are removed only from glass slides.
     */
    private static void clearContents(class_1799 stack) {
        stack.method_57381(ModDataComponentTypes.SOLUTION);
        stack.method_57381(ModDataComponentTypes.CRYSTAL);
        stack.method_57381(ModDataComponentTypes.MOLECULE_STRUCTURE);
        stack.method_57381(ModDataComponentTypes.POWDER);
        stack.method_57381(ModDataComponentTypes.BEAKER_SOLID);
        stack.method_57381(ModDataComponentTypes.COLUMN_STATE);
        if (stack.method_31574(ModItems.GLASS_SLIDE)) {
            stack.method_57381(ModDataComponentTypes.SAMPLE);
            stack.method_57381(ModDataComponentTypes.DISEASE_LABEL);
            stack.method_57381(ModDataComponentTypes.MICROSCOPE_VIEWABLE);
        }

        // Default stack size is restored before normalising, because filled labware may have
        // carried a different maximum.
        ModUtil.restoreDefaultMaxStackSize(stack);
        ModUtil.normalizeEmptyLabware(stack);
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Both properties must be registered here for the default state and placement to set them.
        builder.method_11667(new class_2769[]{FILL, FACING});
    }

    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    static {
        FACING = class_2741.field_12481;
        // The shape is inset one pixel on X and Z and spans the full block height.
        SHAPE = class_2248.method_9541(1.0, 0.0, 1.0, 15.0, 16.0, 15.0);
    }
}

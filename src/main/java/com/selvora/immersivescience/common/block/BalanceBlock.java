/*
 * Implements a balance block on which every interaction is routed through getTargetPart. That
 * method sorts a hit point into body, platform, loaded vessel, display or tare button by its
 * height and its position on the front face. Item clicks place vessels or move powder with a
 * scoopula, empty-hand clicks lift the vessel or tare, and the tooltip and outline read the same
 * BalanceBlockEntity. Taring sets TARE_PRESSED and schedules a tick, and that tick keeps
 * rescheduling until the entity's press end tick passes. Entity changes are followed by sync().
 */
package com.selvora.immersivescience.common.block;

import com.mojang.serialization.MapCodec;
import com.selvora.immersivescience.common.block.entity.BalanceBlockEntity;
import com.selvora.immersivescience.common.cca.TransferIncrementPreferenceComponent;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.TestTubeRackComponent;
import com.selvora.immersivescience.common.util.AbstractBlockExtensions;
import com.selvora.immersivescience.common.util.LaboratorySoundFamilies;
import com.selvora.immersivescience.common.util.LaboratoryVisualOutlineShapes;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.common.util.ShapeUtil;
import com.selvora.immersivescience.core.ModBlocks;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2464;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2754;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5819;
import net.minecraft.class_9062;

import org.jetbrains.annotations.Nullable;

/** Balance with a tare button. The pressed state is synced by block state and released by a scheduled tick. */
public class BalanceBlock extends class_2237 implements AbstractBlockExtensions {
    /**
     * Built from the settings constructor and handed back by method_53969.
     */
    public static final MapCodec<BalanceBlock> CODEC = method_54094(BalanceBlock::new);
    public static final class_2754<class_2350> FACING = class_2741.field_12481;
    /**
     * Stays true while the button is drawn pushed in; it is cleared only by the scheduled tick in
     * method_9588.
     */
    public static final class_2746 TARE_PRESSED = class_2746.method_11825("tare_pressed");

    /**
     * Boxes are in pixels, 16 per block; these are four 2x2 feet, one pixel tall, inset from the
     * corners.
     */
    private static final class_265 FEET_SHAPE = class_259.method_17786(
            method_9541(2.25, 0, 2.25, 4.25, 1, 4.25),
            method_9541(11.75, 0, 2.25, 13.75, 1, 4.25),
            method_9541(2.25, 0, 11.75, 4.25, 1, 13.75),
            method_9541(11.75, 0, 11.75, 13.75, 1, 13.75)
    );
    private static final class_265 SHELL_SHAPE = method_9541(2, 0.75, 2, 14, 3.25, 14);
    /**
     * A 4x4 post under a 10x10 pan whose top is at 5.25 px, which is the floor every vessel box
     * below starts from.
     */
    private static final class_265 PLATFORM_SHAPE = class_259.method_1084(
            method_9541(6, 3, 6, 10, 4.5, 10), method_9541(3, 4.25, 3, 13, 5.25, 13));
    private static final class_265 BODY_SHAPE = class_259.method_17786(FEET_SHAPE, SHELL_SHAPE, PLATFORM_SHAPE);
    /**
     * The idle button is 0.25 px deep (z 1.75 to 2) and the pressed one only 0.06 px deep, so the
     * outline visibly sinks; both maps are looked up by FACING.
     */
    private static final Map<class_2350, class_265> TARE_BUTTON_IDLE_SHAPES =
            ShapeUtil.createHorizontalFacingShapeMap(method_9541(11, 1.25, 1.75, 13, 3.25, 2));
    private static final Map<class_2350, class_265> TARE_BUTTON_PRESSED_SHAPES =
            ShapeUtil.createHorizontalFacingShapeMap(method_9541(11, 1.25, 1.94, 13, 3.25, 2));
    private static final Map<class_2350, class_265> DISPLAY_SHAPES =
            ShapeUtil.createHorizontalFacingShapeMap(method_9541(4, 1, 1.95, 10, 3, 2));

    private static final class_265 WEIGH_BOAT_SHAPE = method_9541(4, 5.25, 4, 12, 7.25, 12);
    private static final class_265 BEAKER_SHAPE = method_9541(4.9, 5.25, 4.9, 11.1, 13.35, 11.1);
    private static final class_265 ERLENMEYER_SHAPE = method_9541(4.0, 5.25, 4.0, 12, 15.45, 12);
    /**
     * The volumetric flask reaches 17.5 px, above the top of its own block.
     */
    private static final class_265 VOLUMETRIC_SHAPE = method_9541(4.75, 5.25, 4.75, 11.25, 17.5, 11.25);
    private static final class_265 CYLINDER_SHAPE = method_9541(5.75, 5.25, 5.75, 10.25, 14.0, 10.25);

    public BalanceBlock(class_4970.class_2251 settings) {
        super(settings);
        // Defaults to facing north with the button released; method_9605 replaces the facing on
        // placement.
        method_9590(method_9595().method_11664().method_11657(FACING, class_2350.field_11043).method_11657(TARE_PRESSED, false));
    }

    /**
     * Draws the block model; without this override the block-entity base class does not render
     * one.
     */
    @Override protected class_2464 method_9604(class_2680 state) { return class_2464.field_11458; }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        if (!(world.method_8321(pos) instanceof BalanceBlockEntity scale)) return class_1269.field_5811;
        return switch (getTargetPart(state, hit, scale)) {
            case BODY, PLATFORM, DISPLAY -> class_1269.field_5811;
            case VESSEL -> {
                // withdraw gives null when nothing is loaded, and the click then passes.
                class_1799 removed = scale.withdraw();
                if (removed == null) yield class_1269.field_5811;
                // The sound and the handover of the item happen on the server only, while sync and
                // the SUCCESS result run on both sides.
                if (!world.method_8608()) {
                    world.method_8396(
                            null,
                            pos,
                            LaboratorySoundFamilies.scaleVesselLift(removed),
                            class_3419.field_15245,
                            0.5F,
                            1.0F);
                    ModUtil.give(player, removed);
                }
                scale.sync();
                yield class_1269.field_5812;
            }
            case TARE_BUTTON -> {
                // The click sound is played before the empty check, so it is heard even when the
                // tare is refused.
                if (!world.method_8608()) {
                    world.method_8396(
                            null,
                            pos,
                            LaboratorySoundFamilies.INSTRUMENT_BUTTON_PRESS,
                            class_3419.field_15245,
                            0.5F,
                            1.0F);
                }
                // Taring an absent vessel is a no-op. Do not animate the button or advertise success.
                if (scale.isEmpty()) yield class_1269.field_5811;
                if (!world.method_8608()) {
                    // pulseTareButton takes the current world time; the scheduled tick later reads
                    // the resulting end time back through getTarePressEndTick.
                    scale.tare();
                    scale.pulseTareButton(world.method_8510());
                    // Rapid presses must extend the active TTL instead of rescheduling an earlier release tick.
                    world.method_8652(pos, state.method_11657(TARE_PRESSED, true), 3);
                    // This is the first release check; method_9588 pushes it later if the entity's
                    // end tick is still ahead.
                    world.method_39279(pos, this, 20);
                    scale.sync();
                }
                // Shown in the action bar because the overlay flag is true; it runs on client and
                // server alike.
                player.method_7353(class_2561.method_43471("message.immersive-science.scale.tared"), true);
                yield class_1269.field_5812;
            }
        };
    }

    @Override
    protected class_9062 method_55765(
            class_1799 stack,
            class_2680 state,
            class_1937 world,
            class_2338 pos,
            class_1657 player,
            class_1268 hand,
            class_3965 hit) {
        // When nitrile gloves are in the off hand and the main hand is empty, the click is handled
        // exactly as an empty-hand use, so a gloved player can lift vessels and tare.
        if (hand == class_1268.field_5810 && stack.method_31574(ModItems.NITRILE_GLOVES) && player.method_6047().method_7960()) {
            return method_55766(state, world, pos, player, hit).method_23665()
                    ? class_9062.field_47728 : class_9062.field_47731;
        }
        // Other off-hand clicks, and a missing entity, return the plain fall-through result.
        if (hand != class_1268.field_5808 || !(world.method_8321(pos) instanceof BalanceBlockEntity scale)) {
            return class_9062.field_47731;
        }
        TargetPart part = getTargetPart(state, hit, scale);
        if (part == TargetPart.TARE_BUTTON) {
            // Holding any item still tares; a refused tare returns a result distinct from the
            // final fall-through.
            return method_55766(state, world, pos, player, hit).method_23665()
                    ? class_9062.field_47728 : class_9062.field_47733;
        }
        if (part == TargetPart.PLATFORM && scale.insert(stack)) {
            // The sound is chosen before the decrement, since decrementing can empty the stack and
            // leave nothing to identify the vessel.
            class_3414 placementSound = LaboratorySoundFamilies.scaleVesselPlace(stack);
            stack.method_57008(1, player);
            scale.sync();
            if (!world.method_8608()) {
                world.method_8396(null, pos, placementSound, class_3419.field_15245, 0.5F, 1.0F);
            }
            return class_9062.field_47728;
        }
        if (!scale.isEmpty()
                && stack.method_31574(ModItems.SCOOPULA)
                && (part == TargetPart.VESSEL || part == TargetPart.PLATFORM)) {
            // A scoopula carrying a CRYSTAL component calls depositFromScoopula; otherwise
            // removePowder is tried.
            boolean changed = stack.method_57826(ModDataComponentTypes.CRYSTAL)
                    ? scale.depositFromScoopula(stack)
                    : scale.removePowder(stack);
            if (changed) {
                scale.sync();
                if (!world.method_8608()) {
                    world.method_8396(
                            null,
                            pos,
                            LaboratorySoundFamilies.SCOOPULA_POWDER_TINK,
                            class_3419.field_15245,
                            0.5F,
                            1.0F);
                }
                return class_9062.field_47728;
            }
            // A scoopula click on a loaded scale returns this non-fall-through result even when
            // nothing changed.
            return class_9062.field_47733;
        }
        return class_9062.field_47731;
    }

    @Override
    public List<class_2561> immersivescience$getHudTooltip(class_1657 player, class_2680 state, class_3965 hit) {
        if (!(player.method_5770().method_8321(hit.method_17777()) instanceof BalanceBlockEntity scale)) {
            return List.of();
        }
        return switch (getTargetPart(state, hit, scale)) {
            case BODY -> List.of(class_2561.method_43471("tooltip.immersive-science.scale.body"));
            case PLATFORM, VESSEL -> {
                // The increment comes from the player's preference component; 250 mg is shown as
                // "0.250 g".
                int incrementMilligrams =
                        TransferIncrementPreferenceComponent.get(player).getScaleIncrementMilligrams();
                class_2561 incrementText =
                        class_2561.method_43469(
                                "tooltip.immersive-science.scoopula.scale_increment",
                                class_2561.method_43470(String.format(Locale.ROOT, "%.3f g", incrementMilligrams / 1000.0)));
                // An empty scale shows only the empty line and the increment.
                if (scale.isEmpty()) {
                    yield List.of(
                            class_2561.method_43471("tooltip.immersive-science.scale.empty"),
                            incrementText);
                }
                // The order is gross, net and target, then the optional ratio, guidance pair and
                // extent lines, and finally the increment and hint.
                List<class_2561> lines = new ArrayList<>();
                lines.add(class_2561.method_43469("tooltip.immersive-science.scale.gross", milligrams(scale.grossMassMilligrams())));
                lines.add(class_2561.method_43469("tooltip.immersive-science.scale.net", milligrams(scale.netMassMilligrams())));
                lines.add(
                        class_2561.method_43469(
                                "tooltip.immersive-science.scale.target",
                                milligrams(scale.getTargetMassMilligrams())));
                scale.molecularAmountRatio()
                        .ifPresent(ratio -> lines.add(
                                class_2561.method_43469(
                                        "tooltip.immersive-science.scale.amount_ratio",
                                        ratio.first(),
                                        ratio.second())));
                scale.reactionGuidance(player)
                        .ifPresent(guidance -> {
                            lines.add(
                                    class_2561.method_43469(
                                            "tooltip.immersive-science.scale.required_ratio",
                                            class_2561.method_43470(ChemistryPresentation.currentIdentityLabel(
                                                    guidance.targetUuid())),
                                            guidance.targetCoefficient(),
                                            class_2561.method_43470(ChemistryPresentation.currentIdentityLabel(
                                                    guidance.reagentUuid())),
                                            guidance.reagentCoefficient()));
                            lines.add(
                                    class_2561.method_43469(
                                            "tooltip.immersive-science.scale.limiting_reagent",
                                            class_2561.method_43471(
                                                    "tooltip.immersive-science.scale.limiting."
                                                            + guidance.limitingReactant().name().toLowerCase(Locale.ROOT)),
                                            millimoles(guidance.achievableExtentMicromoles())));
                        });
                scale.reactionExtent().ifPresent(extent -> lines.add(
                        class_2561.method_43469(
                                "tooltip.immersive-science.scale.reaction_extent",
                                millimoles(extent.appliedMicromoles()),
                                millimoles(extent.totalMicromoles()))));
                lines.add(incrementText);
                lines.add(class_2561.method_43471("tooltip.immersive-science.scoopula.scale_increment_hint"));
                // Returns an unmodifiable copy of the built list.
                yield List.copyOf(lines);
            }
            case DISPLAY -> scale.isEmpty()
                    ? List.of(class_2561.method_43471("tooltip.immersive-science.scale.display_empty"))
                    : List.of(class_2561.method_43469(
                            "tooltip.immersive-science.scale.display",
                            milligrams(scale.netMassMilligrams())));
            case TARE_BUTTON -> List.of(class_2561.method_43471("tooltip.immersive-science.scale.tare"));
        };
    }

    /**
     * Formats integer milligrams as grams with three decimals, so 12345 becomes "12.345 g";
     * Locale.ROOT keeps the dot as separator.
     */
    private static class_2561 milligrams(int value) {
        return class_2561.method_43470(String.format(Locale.ROOT, "%.3f g", value / 1000.0));
    }

    /**
     * Formats micromoles as millimoles, so 1500 becomes "1.500 mmol".
     */
    private static class_2561 millimoles(long micromoles) {
        return class_2561.method_43470(String.format(Locale.ROOT, "%.3f mmol", micromoles / 1000.0));
    }

    // Shared client raycasts and server activation classify exactly the same interactive volumes.
    public static TargetPart getTargetPart(class_2680 state, class_3965 hit, BalanceBlockEntity scale) {
        // y is the hit height inside the block, from 0 to 1.
        double y = hit.method_17784().method_10214() - hit.method_17777().method_10264();
        // 21/64 equals 5.25/16, the pan top. Because this check runs first, a loaded vessel wins
        // over every other part.
        if (!scale.isEmpty() && y >= 21.0 / 64.0) return TargetPart.VESSEL;

        class_2350 facing = state.method_11654(FACING);
        // The band runs from 1 to 3.25 px on the front face only. With x in 0..1 model space, the
        // button covers 11 to 13 px and the display 4 to 10 px. For example, y=0.15 with x=0.75
        // gives TARE_BUTTON, while x=0.65 matches neither and drops through to BODY.
        if (hit.method_17780() == facing && y >= 4.0 / 64.0 && y <= 13.0 / 64.0) {
            double x = modelSpaceX(facing, hit.method_17784(), hit.method_17777());
            if (x >= 0.6875 && x <= 0.8125) return TargetPart.TARE_BUTTON;
            if (x >= 0.25 && x <= 40.0 / 64.0) return TargetPart.DISPLAY;
        }
        // 16/64 is 4 px. An empty scale hit at y=0.3 gives PLATFORM, while a loaded one gives
        // VESSEL at the check above.
        return y >= 16.0 / 64.0 ? TargetPart.PLATFORM : TargetPart.BODY;
    }

    static double modelSpaceX(class_2350 facing, class_243 point, class_2338 pos) {
        // Shares the front-face mapping with InstrumentControlFacing.
        return InstrumentControlFacing.modelSpaceX(facing, point, pos);
    }

    /**
     * The switch expressions above have no default, so adding a constant here fails to compile
     * until every switch handles it.
     */
    public enum TargetPart { BODY, PLATFORM, VESSEL, DISPLAY, TARE_BUTTON }

    @Override
    @Nullable
    public class_265 immersivescience$getClientOutlineShape(class_2680 state, class_1922 world, class_3965 hit, class_3726 context) {
        // Reuses the world outline at the hit block, so the client outline and the part logic see
        // the same volumes.
        return method_9530(state, world, hit.method_17777(), context);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // PLATFORM_SHAPE is already inside BODY_SHAPE, so repeating it here does not change the
        // union.
        class_265 baseShape = class_259.method_17786(
                BODY_SHAPE,
                PLATFORM_SHAPE,
                tareButtonShape(state),
                DISPLAY_SHAPES.get(state.method_11654(FACING)));
        // A scale workspace exposes its current vessel instead of always outlining only the placeholder mesh.
        if (!(world.method_8321(pos) instanceof BalanceBlockEntity scale) || scale.isEmpty()) {
            return baseShape;
        }
        class_265 shape = class_259.method_1084(baseShape, vesselShape(scale));
        class_1799 vessel = scale.getLoadedStack();
        // A beaker carrying a rack also outlines the tubes held in it.
        if (vessel.method_31574(ModBlocks.BEAKER.method_8389())) {
            TestTubeRackComponent rack =
                    vessel.method_57824(ModDataComponentTypes.TEST_TUBE_RACK);
            if (rack != null) {
                // Only TEST_TUBE entries are counted. 21/4 equals 5.25 px, the pan top, and is
                // used as the base height for the nested outlines.
                int tubes = (int) rack.tubes().stream()
                        .filter(stack -> stack.method_31574(ModItems.TEST_TUBE))
                        .count();
                shape = class_259.method_1084(
                        shape,
                        LaboratoryVisualOutlineShapes.nestedTestTubes(tubes, 21.0 / 4.0));
                // One eudiometer outline is added however many the rack holds.
                if (rack.tubes().stream().anyMatch(stack -> stack.method_31574(ModItems.EUDIOMETER))) {
                    shape = class_259.method_1084(shape,
                            LaboratoryVisualOutlineShapes.nestedEudiometer(21.0 / 4.0));
                }
            }
        }
        return shape;
    }

    private static class_265 vesselShape(BalanceBlockEntity scale) {
        class_1799 vessel = scale.getLoadedStack();
        // The weigh boat is matched before the profile lookup; an unknown or absent profile also
        // falls back to the weigh-boat box.
        if (vessel.method_31574(ModItems.WEIGH_BOAT)) return WEIGH_BOAT_SHAPE;
        return VesselProfile.from(vessel).map(profile -> switch (profile) {
            case BEAKER -> BEAKER_SHAPE;
            case ERLENMEYER_FLASK -> ERLENMEYER_SHAPE;
            case VOLUMETRIC_FLASK -> VOLUMETRIC_SHAPE;
            case GRADUATED_CYLINDER -> CYLINDER_SHAPE;
            default -> WEIGH_BOAT_SHAPE;
        }).orElse(WEIGH_BOAT_SHAPE);
    }

    @Nullable @Override public class_2680 method_9605(class_1750 ctx) {
        // The front faces the placing player: a player looking north places a balance facing
        // south.
        return method_9564().method_11657(FACING, ctx.method_8042().method_10153());
    }

    @Override protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        // Runs only on the server and only when the block itself changes, not when just a property
        // such as TARE_PRESSED flips. It is called before super so the entity is still found at
        // pos.
        if (!state.method_27852(newState.method_26204()) && !world.method_8608()
                && world.method_8321(pos) instanceof BalanceBlockEntity scale) {
            scale.onBlockReplaced(pos);
        }
        super.method_9536(state, world, pos, newState, moved);
    }
    /**
     * FACING and TARE_PRESSED must both be registered here, or the default state set in the
     * constructor cannot hold them.
     */
    @Override protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(FACING, TARE_PRESSED); }

    @Override protected void method_9588(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {
        // A tick that arrives after the button was already released does nothing.
        if (!state.method_11654(TARE_PRESSED)) return;
        // Keep the button pressed until the entity's press end tick has passed.
        if (world.method_8321(pos) instanceof BalanceBlockEntity scale) {
            // With an end tick of 130 at time 120 the release is rescheduled 10 ticks out;
            // clamping to Integer.MAX_VALUE keeps the int cast from overflowing.
            long delay = scale.getTarePressEndTick() - world.method_8510();
            if (delay > 0) {
                world.method_39279(pos, this, (int) Math.min(Integer.MAX_VALUE, delay));
                return;
            }
        }
        // This is reached when the end tick has passed or the entity is gone.
        world.method_8652(pos, state.method_11657(TARE_PRESSED, false), 3);
    }

    private static class_265 tareButtonShape(class_2680 state) {
        return (state.method_11654(TARE_PRESSED) ? TARE_BUTTON_PRESSED_SHAPES : TARE_BUTTON_IDLE_SHAPES)
                .get(state.method_11654(FACING));
    }

    @Override protected MapCodec<? extends class_2237> method_53969() { return CODEC; }
    /**
     * Each placed balance gets its own new entity.
     */
    @Nullable @Override public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new BalanceBlockEntity(pos, state);
    }
}

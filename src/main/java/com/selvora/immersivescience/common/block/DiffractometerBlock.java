/*
 * Implements the diffractometer instrument block. A click is resolved to one of four parts
 * (crystal stage, paper tray, print button or body) by testing the hit point against boxes kept
 * per facing. On the server, handleTarget then applies the matching action to the
 * DiffractometerBlockEntity. Both interaction entry points funnel into handleTarget, and the HUD
 * tooltip reuses getTargetPart so that each hint matches what a click would do. Outline shapes
 * come from the block entity when one exists. createAnimatedOutlineShape is a public helper that
 * builds an outline from the static shapes, the swept bounds of two rolling arms, and the crystal
 * and paper parts.
 */
package com.selvora.immersivescience.common.block;

import com.mojang.serialization.MapCodec;
import com.selvora.immersivescience.common.block.entity.DiffractometerBlockEntity;
import com.selvora.immersivescience.common.cca.ElementKnowledgeComponent;
import com.selvora.immersivescience.common.util.AbstractBlockExtensions;
import com.selvora.immersivescience.common.util.LaboratorySoundFamilies;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.common.util.ShapeUtil;
import com.selvora.immersivescience.core.ModBlockEntities;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.ModSounds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2754;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_9062;

import org.jetbrains.annotations.Nullable;

public class DiffractometerBlock extends class_2237 implements AbstractBlockExtensions {
    /**
     * Codec built from the settings constructor and handed back by method_53969.
     */
    public static final MapCodec<DiffractometerBlock> CODEC = method_54094(DiffractometerBlock::new);
    public static final class_2754<class_2350> FACING =
            class_2741.field_12481;
    /**
     * Base body outline, rotated per facing by ShapeUtil. The last two boxes repeat the
     * coordinates of PAPER_TRAY_SHAPES and PRINT_BUTTON_SHAPES, so the tray and button are always
     * part of this outline.
     */
    private static final Map<class_2350, class_265> SHAPES = ShapeUtil.createHorizontalFacingShapeMap(class_259
            .method_17786(
                    ShapeUtil.createColumnShape(10, 0, 3),
                    ShapeUtil.createCuboidZShape(14, 2, 16, 8, 12),
                    ShapeUtil.createCuboidZShape(4, 6, 7, 4, 8),
                    class_2248.method_9541(5.4D, 1.65D, 2.3D, 11.4D, 2.65D, 3.3D),
                    class_2248.method_9541(4.1D, 1.45D, 2.3D, 5.3D, 2.55D, 2.95D)));

    /**
     * Click-target volume for the sample stage; it is only turned into target boxes and never
     * added to an outline. CRYSTAL_VISIBLE_SHAPES is the separate box that the animated outline
     * adds when a crystal is present.
     */
    private static final Map<class_2350, class_265> CRYSTAL_STAGE_SHAPES =
            ShapeUtil.createHorizontalFacingShapeMap(
                    class_2248.method_9541(5.5D, 4, 3, 10.5D, 8, 9));
    private static final Map<class_2350, class_265> CRYSTAL_VISIBLE_SHAPES =
            ShapeUtil.createHorizontalFacingShapeMap(
                    class_2248.method_9541(6, 6.75D, 4, 10, 10, 8));
    private static final Map<class_2350, class_265> PAPER_TRAY_SHAPES =
            ShapeUtil.createHorizontalFacingShapeMap(
                    class_2248.method_9541(5.4D, 1.65D, 2.3D, 11.4D, 2.65D, 3.3D));
    /**
     * Printed-sheet box; its minimum Z of -1.5 pixels reaches past the block edge. It serves both
     * as a paper-tray click target and as the outline part added when printed output is waiting.
     */
    private static final Map<class_2350, class_265> PAPER_OUTPUT_SHAPES =
            ShapeUtil.createHorizontalFacingShapeMap(
                    class_2248.method_9541(6.4D, 1.95D, -1.5D, 10.4D, 2.35D, 3.3D));
    private static final Map<class_2350, class_265> PRINT_BUTTON_SHAPES =
            ShapeUtil.createHorizontalFacingShapeMap(
                    class_2248.method_9541(4.1D, 1.45D, 2.3D, 5.3D, 2.55D, 2.95D));

    public DiffractometerBlock(class_4970.class_2251 settings) {
        super(settings);
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11043));
    }
    @Override protected boolean method_9498(class_2680 state) { return true; }
    /**
     * Level is 0 without a block entity or with an empty crystal slot, and 15 once an analysis has
     * been reported. Otherwise it is 1 plus progress scaled to 13 steps over a progress of 120,
     * capped at 13. Example: progress 60 gives 1 + 780/120 = 7, and progress 120 or more gives 14,
     * so 15 only signals a reported result.
     */
    @Override protected int method_9572(class_2680 state, class_1937 world, class_2338 pos) {
        if (world.method_8321(pos) instanceof DiffractometerBlockEntity be && !be.getCrystal().method_7960()) {
            if (be.hasReportedAnalysis()) return 15;
            return 1 + Math.min(13, be.getProgress() * 13 / 120);
        }
        return 0;
    }

    /**
     * Delegates to getOrCreateOutlineShape, passing the facing and whether the crystal and
     * printed-output slots are occupied. Without a block entity, the static body shape for the
     * facing is returned.
     */
    @Override protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        class_2350 direction = state.method_11654(FACING);
        if (world.method_8321(pos) instanceof DiffractometerBlockEntity be) {
            return be.getOrCreateOutlineShape(direction, !be.getCrystal().method_7960(), !be.getPrintedOutput().method_7960());
        }
        return SHAPES.get(direction);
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
        // Only the hand field_5808 is handled here; the other hand and a missing block entity both
        // return field_47731.
        if (hand != class_1268.field_5808 || !(world.method_8321(pos) instanceof DiffractometerBlockEntity device)) {
            return class_9062.field_47731;
        }
        class_1269 result = handleTarget(stack, state, world, pos, player, hit, device);
        // handleTarget's result is narrowed to two outcomes: field_47728 when method_23665 holds,
        // otherwise field_47731.
        return result.method_23665() ? class_9062.field_47728 : class_9062.field_47731;
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        if (!(world.method_8321(pos) instanceof DiffractometerBlockEntity device)) {
            return class_1269.field_5811;
        }
        // The empty-hand path passes the player's method_6047 stack as the held item, so the same
        // branches run as for an item click.
        return handleTarget(player.method_6047(), state, world, pos, player, hit, device);
    }

    private static class_1269 handleTarget(
            class_1799 held,
            class_2680 state,
            class_1937 world,
            class_2338 pos,
            class_1657 player,
            class_3965 hit,
            DiffractometerBlockEntity device) {
        // The part is resolved before the side check. The client returns field_5811 only for BODY
        // and field_5812 otherwise, matching the server's returns below, while every state change
        // runs on the server.
        TargetPart target = getTargetPart(state, hit);
        if (world.method_8608()) {
            return target == TargetPart.BODY ? class_1269.field_5811 : class_1269.field_5812;
        }
        // The operator's UUID is recorded on every server-side click, including BODY clicks that
        // change nothing else.
        device.setLastOperator(player.method_5667());
        switch (target) {
            case CRYSTAL_STAGE -> {
                // An occupied stage is emptied first, whatever is held, so a click never swaps
                // crystals: a full stage gives its crystal back and only an empty one accepts a
                // new one.
                if (!device.getCrystal().method_7960()) {
                    // The given stack is a method_7972 of the stored one, taken before the slot is
                    // set to field_8037; disclosures are refreshed after the crystal has left the
                    // device.
                    ModUtil.give(player, device.getCrystal().method_7972());
                    device.setCrystal(class_1799.field_8037);
                    ElementKnowledgeComponent.get(player).refreshDisclosures();
                    device.sync();
                    playCrystalSound(world, pos, 1.0F);
                } else if (held.method_31574(ModItems.CRYSTAL) && held.method_57826(ModDataComponentTypes.CRYSTAL)) {
                    device.setCrystal(held.method_46651(1));
                    held.method_57008(1, player);
                    device.sync();
                    playCrystalSound(world, pos, 0.85F);
                } else {
                    player.method_7353(class_2561.method_43470("Place a prepared Crystal on the sample stage"), true);
                }
            }
            case PAPER_TRAY -> {
                // Waiting printed output takes priority over adding paper, in the same way the
                // crystal stage gives before it takes.
                if (!device.getPrintedOutput().method_7960()) {
                    ModUtil.give(player, device.withdrawPrintedOutput());
                    ElementKnowledgeComponent.get(player).refreshDisclosures();
                    world.method_8396(null, pos, ModSounds.BLOCK_SPECTROMETER_PAPER, class_3419.field_15245, 0.24F, 0.96F);
                } else if (held.method_31574(class_1802.field_8407)) {
                    // insertPaper reports how many sheets it took, and the held stack shrinks by
                    // exactly that count; 0 means nothing fitted.
                    int inserted = device.insertPaper(held);
                    if (inserted > 0) {
                        held.method_57008(inserted, player);
                        world.method_8396(null, pos, ModSounds.BLOCK_SPECTROMETER_PAPER, class_3419.field_15245, 0.22F, 1.02F);
                    } else {
                        player.method_7353(class_2561.method_43470("Paper tray is full (16/16)"), true);
                    }
                } else {
                    // Any other held item only reports the current paper count against capacity.
                    player.method_7353(class_2561.method_43470("Paper tray: " + device.getPaperCount() + "/" + device.getPaperCapacity()), true);
                }
            }
            case PRINT_BUTTON -> {
                // The press sound plays before the print attempt, so it also sounds on failed
                // presses.
                world.method_8396(
                        null,
                        pos,
                        LaboratorySoundFamilies.INSTRUMENT_BUTTON_PRESS,
                        class_3419.field_15245,
                        0.5F,
                        1.0F
                );
                // When printing fails, the cause is picked in a fixed order: missing analysis
                // first, then an empty tray, else a Crystallograph still waiting in the output.
                // Only the first applicable message is shown.
                if (!device.printCrystallograph()) {
                    if (!device.hasReportedAnalysis()) {
                        player.method_7353(class_2561.method_43470("Complete diffraction analysis before printing"), true);
                    } else if (device.getPaperCount() == 0) {
                        player.method_7353(class_2561.method_43470("Insert paper in the tray"), true);
                    } else {
                        player.method_7353(class_2561.method_43470("Collect the exposed Crystallograph first"), true);
                    }
                }
            }
            // BODY is the only target that returns field_5811; every other branch falls through to
            // field_5812.
            case BODY -> {
                return class_1269.field_5811;
            }
        }
        return class_1269.field_5812;
    }

    private static void playCrystalSound(class_1937 world, class_2338 pos, float pitch) {
        world.method_8396(null, pos, ModSounds.ITEM_CRYSTAL_MOVE, class_3419.field_15245, 0.5F, pitch);
    }

    /**
     * Parts are tested in priority order: print button, then paper tray or its printed-sheet
     * output, then crystal stage, and anything else counts as BODY. Where the inflated boxes
     * touch, the earlier test wins.
     */
    public static TargetPart getTargetPart(class_2680 state, class_3965 hit) {
        class_2350 facing = state.method_11654(FACING);
        if (hitInside(PRINT_BUTTON_TARGET_BOXES.get(facing), hit)) return TargetPart.PRINT_BUTTON;
        if (hitInside(PAPER_TRAY_TARGET_BOXES.get(facing), hit)
                || hitInside(PAPER_OUTPUT_TARGET_BOXES.get(facing), hit)) {
            return TargetPart.PAPER_TRAY;
        }
        if (hitInside(CRYSTAL_STAGE_TARGET_BOXES.get(facing), hit)) return TargetPart.CRYSTAL_STAGE;
        return TargetPart.BODY;
    }

    public enum TargetPart {
        CRYSTAL_STAGE,
        PAPER_TRAY,
        PRINT_BUTTON,
        BODY
    }

    private static boolean hitInside(
            List<class_238> boxes,
            class_3965 hit) {
        // The hit point is made block-local by subtracting the block position, giving the same 0
        // to 1 units as the target boxes. For example, a hit at -9.7 on block -10 tests 0.3.
        double x = hit.method_17784().field_1352 - hit.method_17777().method_10263();
        double y = hit.method_17784().field_1351 - hit.method_17777().method_10264();
        double z = hit.method_17784().field_1350 - hit.method_17777().method_10260();
        for (var box : boxes) {
            if (box.method_1008(x, y, z)) return true;
        }
        return false;
    }

    @Override public List<class_2561> immersivescience$getHudTooltip(
            class_1657 player,
            class_2680 state,
            class_3965 hit) {
        if (!(player.method_5770().method_8321(hit.method_17777()) instanceof DiffractometerBlockEntity device)) {
            return List.of();
        }
        // Uses the same part resolution as clicks, so each hint describes what a click there would
        // do.
        return switch (getTargetPart(state, hit)) {
            // Stage status has three cases: no crystal, a reported analysis, or else diffraction
            // still running.
            case CRYSTAL_STAGE -> List.of(
                    class_2561.method_43470("Crystal sample stage"),
                    class_2561.method_43470(device.getCrystal().method_7960()
                            ? "Insert a prepared Crystal"
                            : device.hasReportedAnalysis()
                            ? "Diffraction complete; sample may be retrieved"
                            : "Powder diffraction in progress"));
            case PAPER_TRAY -> List.of(
                    class_2561.method_43470("Paper tray: " + device.getPaperCount()
                            + "/" + device.getPaperCapacity()),
                    class_2561.method_43470(device.getPrintedOutput().method_7960()
                            ? "Insert paper or collect printed records here"
                            : "Crystallograph ready to collect"));
            // Colour field_1061 marks an available print and field_1080 an unavailable one;
            // canPrint is queried for both the text and the colour.
            case PRINT_BUTTON -> List.of(
                    class_2561.method_43470(device.canPrint() ? "Print Crystallograph" : "Print button: unavailable")
                            .method_27692(device.canPrint() ? class_124.field_1061 : class_124.field_1080),
                    class_2561.method_43470(device.getPaperCount() + " sheets available"));
            case BODY -> List.of(class_2561.method_43470("Diffractometer"));
        };
    }

    @Override
    @Nullable
    public class_265
    immersivescience$getClientOutlineShape(
            class_2680 state,
            class_1922 world,
            class_3965 hit,
            class_3726 context) {
        // The client outline for the hovered block reuses method_9530 at the hit block's position,
        // so both outlines come from the same logic.
        return method_9530(state, world, hit.method_17777(), context);
    }

    /**
     * Must stay declared before the target box maps. Static fields initialise in source order and
     * boxMap iterates this array, so moving it below them would leave it null while they are
     * built.
     */
    private static final class_2350[] HORIZONTAL_FACINGS = {
            class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039
    };

    private static final Map<class_2350, List<class_238>> PRINT_BUTTON_TARGET_BOXES =
            boxMap(PRINT_BUTTON_SHAPES);
    private static final Map<class_2350, List<class_238>> PAPER_TRAY_TARGET_BOXES =
            boxMap(PAPER_TRAY_SHAPES);
    private static final Map<class_2350, List<class_238>> PAPER_OUTPUT_TARGET_BOXES =
            boxMap(PAPER_OUTPUT_SHAPES);
    private static final Map<class_2350, List<class_238>> CRYSTAL_STAGE_TARGET_BOXES =
            boxMap(CRYSTAL_STAGE_SHAPES);

    /**
     * Splits each facing's shape into boxes via method_1090 and grows each by 0.0001 on every
     * side, so a hit point lying exactly on a box face still tests inside. Only the four facings
     * in HORIZONTAL_FACINGS get entries, and the returned map is immutable.
     */
    private static Map<class_2350, List<class_238>>
    boxMap(Map<class_2350, class_265> shapes) {
        Map<class_2350, List<class_238>> boxes =
                new HashMap<>();
        for (class_2350 facing : HORIZONTAL_FACINGS) {
            boxes.put(
                    facing,
                    shapes.get(facing).method_1090().stream()
                            .map(box -> box.method_1014(0.0001D))
                            .toList());
        }
        return Map.copyOf(boxes);
    }

    /**
     * The outline combines the static body, two arm volumes swept between their previous and
     * current roll, and the visible crystal and printed-sheet boxes when their flags are set.
     * Before rotation, the detector arm spans x 2 to 8 and the x-ray arm -7.2 to -3.8, so they sit
     * on opposite sides of the pivot.
     */
    public static class_265 createAnimatedOutlineShape(
            class_2350 facing,
            float previousDetectorRoll, float currentDetectorRoll,
            float previousXrayRoll, float currentXrayRoll,
            boolean hasCrystal, boolean hasPaper) {
        class_265 apparatus = class_259.method_17786(
                SHAPES.get(facing),
                sweptAnimatedArmShape(
                        facing,
                        previousDetectorRoll, currentDetectorRoll,
                        2.0D, -1.5D, -1.5D,
                        8.0D, 1.5D, 1.5D),
                sweptAnimatedArmShape(
                        facing,
                        previousXrayRoll, currentXrayRoll,
                        -7.2D, -3.2D, -1.7D,
                        -3.8D, 3.2D, 1.7D));
        if (hasCrystal) {
            apparatus = class_259.method_1084(
                    apparatus, CRYSTAL_VISIBLE_SHAPES.get(facing));
        }
        if (hasPaper) {
            apparatus = class_259.method_1084(
                    apparatus, PAPER_OUTPUT_SHAPES.get(facing));
        }
        return apparatus;
    }

    /**
     * Computes the exact axis-aligned bounds of a box rolled about Z through every angle between
     * the two rolls, accepting them in either order. Each of the eight corners traces an arc, and
     * its X and Y extremes lie at the arc's ends or where the rotated coordinate's derivative is
     * zero. That happens at roll atan2(-y, x) for rotated X and at atan2(x, y) for rotated Y,
     * repeating every pi.
     */
    private static class_265 sweptAnimatedArmShape(
            class_2350 facing,
            float previousRoll, float currentRoll,
            double minX, double minY, double minZ,
            double maxX, double maxY, double maxZ) {
        double firstRoll = Math.min(previousRoll, currentRoll);
        double lastRoll = Math.max(previousRoll, currentRoll);
        // Starts at opposite infinities so the first included corner sets every bound.
        double[] bounds = {
                Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
                Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY
        };
        for (double x : new double[]{minX, maxX}) {
            for (double y : new double[]{minY, maxY}) {
                for (double z : new double[]{minZ, maxZ}) {
                    includeArmCorner(bounds, x, y, z, firstRoll);
                    includeArmCorner(bounds, x, y, z, lastRoll);
                    includeArmCriticalAngles(
                            bounds, x, y, z, Math.atan2(-y, x), firstRoll, lastRoll);
                    includeArmCriticalAngles(
                            bounds, x, y, z, Math.atan2(x, y), firstRoll, lastRoll);
                }
            }
        }
        // Bounds are in the same pixel units as the static shapes and are rotated to the requested
        // facing through the same ShapeUtil map.
        class_265 north = class_2248.method_9541(
                bounds[0], bounds[1], bounds[2], bounds[3], bounds[4], bounds[5]);
        return ShapeUtil.createHorizontalFacingShapeMap(north).get(facing);
    }

    // Adds the corner at every roll inside the swept range where it reaches an extreme along an axis
    private static void includeArmCriticalAngles(
            double[] bounds, double x, double y, double z,
            double baseAngle, double firstRoll, double lastRoll) {
        // The turn numbers cover every baseAngle + k*pi inside [firstRoll, lastRoll]. Example:
        // baseAngle 0.5 with rolls 0 to 4 gives firstTurn ceil(-0.5/pi) = 0 and lastTurn
        // floor(3.5/pi) = 1, so angles 0.5 and about 3.64 are added; a range containing no such
        // angle adds none.
        int firstTurn = (int) Math.ceil((firstRoll - baseAngle) / Math.PI);
        int lastTurn = (int) Math.floor((lastRoll - baseAngle) / Math.PI);
        for (int turn = firstTurn; turn <= lastTurn; turn++) {
            includeArmCorner(bounds, x, y, z, baseAngle + turn * Math.PI);
        }
    }

    // Rotates an arm corner by the roll, moves it into block pixel space and grows the bounds to contain it
    private static void includeArmCorner(
            double[] bounds, double x, double y, double z, double roll) {
        double cosine = Math.cos(roll);
        double sine = Math.sin(roll);
        // The rotation is about the pivot, which sits at block (8, 9, 6.5): corner (0, 0, 0) lands
        // there, and at roll 0 corner (2, -1.5, -1.5) lands at (6, 10.5, 5). X and Y are mirrored
        // into block space, and Z is unaffected by the roll.
        double modelX = x * cosine - y * sine;
        double modelY = -9.0D + x * sine + y * cosine;
        double modelZ = -1.5D + z;
        double blockX = 8.0D - modelX;
        double blockY = -modelY;
        double blockZ = 8.0D + modelZ;
        bounds[0] = Math.min(bounds[0], blockX);
        bounds[1] = Math.min(bounds[1], blockY);
        bounds[2] = Math.min(bounds[2], blockZ);
        bounds[3] = Math.max(bounds[3], blockX);
        bounds[4] = Math.max(bounds[4], blockY);
        bounds[5] = Math.max(bounds[5], blockZ);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // Placement sets FACING to the context's method_8042 direction passed through
        // method_10153.
        return method_9564()
                .method_11657(FACING, ctx.method_8042().method_10153());
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new DiffractometerBlockEntity(pos, state);
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        // Compares blocks rather than states, so a change of FACING alone doesn't reach
        // onBlockReplaced. The call runs on the server only and before the super call.
        if (!state.method_27852(newState.method_26204()) && !world.method_8608()
                    && world.method_8321(pos) instanceof DiffractometerBlockEntity device) device.onBlockReplaced(pos, state);
        super.method_9536(state, world, pos, newState, moved);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
        // The client or server tick is chosen once from the world's side when the ticker is
        // requested. method_31618 is given ModBlockEntities.DIFFRACTOMETER to compare with the
        // requested type.
        return method_31618(type, ModBlockEntities.DIFFRACTOMETER,
                world.method_8608() ? (ticker_world, ticker_pos, ticker_state, ticker_entity) ->
                        DiffractometerBlockEntity.clientTick(ticker_world, ticker_pos, ticker_state,
                                ticker_entity) : (ticker_world, ticker_pos, ticker_state, ticker_entity) ->
                        DiffractometerBlockEntity.serverTick(ticker_world, ticker_pos, ticker_state,
                                ticker_entity));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // FACING is the only state property, and every shape and target lookup keys on it.
        builder.method_11667(FACING);
    }
}

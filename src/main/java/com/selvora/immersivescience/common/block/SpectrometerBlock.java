/*
 * Implements a spectrometer block that faces one of four horizontal directions and splits its face
 * into clickable parts: a display, two buttons, three sample interfaces and a paper tray. A click
 * is mapped to a TargetPart by testing the hit point against per-facing box lists built once at
 * class load. On the server, handleTarget sends each part to the block entity: open a screen,
 * cycle the mode, start or stop, load or withdraw a sample, or handle paper. A button press sets
 * MODE_PRESSED or START_PRESSED and schedules a tick that clears the flag once the block entity's
 * press end tick has passed. The outline is read from a static cache keyed by facing, both button
 * flags, the loaded carrier and whether a printout is present.
 */
package com.selvora.immersivescience.common.block;

import com.mojang.serialization.MapCodec;
import com.selvora.immersivescience.common.block.entity.SpectrometerBlockEntity;
import com.selvora.immersivescience.common.network.SpectrometerScreenS2CPayload;
import com.selvora.immersivescience.common.util.AbstractBlockExtensions;
import com.selvora.immersivescience.common.util.LaboratorySoundFamilies;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.common.util.ShapeUtil;
import com.selvora.immersivescience.core.ModBlockEntities;
import com.selvora.immersivescience.core.ModSounds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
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
import net.minecraft.class_243;
import net.minecraft.class_2464;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2754;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_5819;
import net.minecraft.class_9062;

import org.jetbrains.annotations.Nullable;

public class SpectrometerBlock extends class_2237 implements AbstractBlockExtensions {
    /**
     * Built from the settings constructor and handed back by method_53969.
     */
    public static final MapCodec<SpectrometerBlock> CODEC = method_54094(SpectrometerBlock::new);
    /**
     * Only the four horizontal values are valid here, because outlineIndex throws for any other
     * facing and every per-facing map is filled only for HORIZONTAL_FACINGS.
     */
    public static final class_2754<class_2350> FACING = class_2741.field_12481;
    /**
     * Registered with the other properties and false in the default state, but nothing in this
     * block ever sets it.
     */
    public static final class_2746 ACTIVE = class_2746.method_11825("active");
    public static final class_2746 COMPLETE = class_2746.method_11825("complete");
    /**
     * Set true on a press and cleared by method_9588; it selects both the pressed outline and the
     * pressed hit boxes for the matching button.
     */
    public static final class_2746 MODE_PRESSED = class_2746.method_11825("mode_pressed");
    public static final class_2746 START_PRESSED = class_2746.method_11825("start_pressed");

    /**
     * BODY is the fallback when no interface region contains the hit; both the client and the
     * server path return the pass result for it, so it consumes nothing.
     */
    public enum TargetPart {
        DISPLAY,
        MODE_BUTTON,
        START_STOP_BUTTON,
        CUVETTE_DOCK,
        SLIDE_SLOT,
        EUDIOMETER_CONNECTOR,
        PAPER_TRAY,
        BODY
    }

    /**
     * Coordinates are in sixteenths of a block and are defined for a north-facing block. Values
     * below 0 or above 16, such as -0.6 here or 17.9 in the valve, let parts jut past the block
     * cell.
     */
    private static final class_265 SLIDE_SLOT_NORTH_SHAPE = class_2248.method_9541(9.25, 1.0, 0.2, 11.75, 2.25, 4.1);
    private static final class_265 PAPER_TRAY_NORTH_SHAPE = class_2248.method_9541(2.25, 1.0, 0.2, 7.0, 2.25, 4.1);
    private static final class_265 CUVETTE_DOCK_NORTH_SHAPE = class_2248.method_9541(12.0, 2.2, -0.6, 14.5, 5.0, 4.0);
    /**
     * The valve is a union of three boxes and is reused both in SHAPES and in the connector's
     * click target.
     */
    private static final class_265 EUDIOMETER_VALVE_NORTH_SHAPE = class_259.method_17786(
            class_2248.method_9541(14.5, 1.25, 5.0, 16.75, 3.75, 7.0),
            class_2248.method_9541(14.75, 1.75, 5.75, 17.9, 2.45, 6.6),
            class_2248.method_9541(15.75, 1.0, 5.1, 16.6, 3.2, 7.2));
    /**
     * The glass body rising from the valve, shown in the outline only while a eudiometer is the
     * loaded carrier.
     */
    private static final class_265 EUDIOMETER_BODY_NORTH_SHAPE =
            class_2248.method_9541(16.6, 3.15, 5.25, 18.45, 18.7, 7.05);
    /**
     * The eudiometer click target always includes the body, even when no eudiometer is loaded.
     */
    private static final class_265 EUDIOMETER_CONNECTOR_NORTH_SHAPE = class_259.method_1084(
            EUDIOMETER_VALVE_NORTH_SHAPE,
            EUDIOMETER_BODY_NORTH_SHAPE);
    /**
     * Fixed housing geometry, included in every outline combination; the map is read for each of
     * the four horizontal facings.
     */
    private static final Map<class_2350, class_265> SHAPES = ShapeUtil.createHorizontalFacingShapeMap(class_259.method_17786(
        // Base Platform
        class_2248.method_9541(0.5, 0.0, 0.75, 15.5, 4.5, 15.5),

        // Main Body Volume
        class_2248.method_9541(1.0, 4.5, 0.75, 15.0, 14.0, 15.5),

        // Top casing
        class_2248.method_9541(0.5, 14.0, 0.75, 15.5, 16.0, 15.5),
        
        // Front Panel Strip
        class_2248.method_9541(0.25, 13.5, 0.25, 15.75, 14.5, 1.25),

        // Slide door/tray and paper tray.
        class_2248.method_9541(9.25, 1.0, 0.5, 11.75, 2.25, 4.0),
        class_2248.method_9541(2.25, 1.0, 0.5, 7.0, 2.25, 4.0),

        // Hinged cuvette holder and the plugable eudiometer port with valve stub.
        class_2248.method_9541(12.0, 2.25, 0.5, 14.5, 4.75, 4.0),
        class_2248.method_9541(14.5, 1.25, 5.0, 16.75, 3.75, 7.0),
        class_2248.method_9541(16.0, 1.5, 5.25, 17.5, 3.5, 6.75),
        EUDIOMETER_VALVE_NORTH_SHAPE));
    /**
     * Added in createOutlineCache only for the EUDIOMETER carrier.
     */
    private static final Map<class_2350, class_265> EUDIOMETER_BODY_SHAPES =
            ShapeUtil.createHorizontalFacingShapeMap(EUDIOMETER_BODY_NORTH_SHAPE);

    /**
     * Both sweep boxes are part of the base outline for every state, whether or not a sample is
     * loaded.
     */
    private static final class_265 PORT_CLOSURE_SWEEP_NORTH_SHAPE = class_259.method_1084(
            class_2248.method_9541(9.125, 1.632, 0.192, 11.875, 2.496, 0.592),
            class_2248.method_9541(17.176, 2.528, 5.776, 17.944, 3.632, 6.544));
    /**
     * Per-facing copy of the closure sweep, merged into the base outline for every combination.
     */
    private static final Map<class_2350, class_265> PORT_CLOSURE_SWEEP_SHAPES =
            ShapeUtil.createHorizontalFacingShapeMap(PORT_CLOSURE_SWEEP_NORTH_SHAPE);
    /**
     * Also part of the base outline for every state; the same box is added to the cuvette click
     * target.
     */
    private static final Map<class_2350, class_265> CUVETTE_SLEEVE_SWEEP_SHAPES = ShapeUtil.createHorizontalFacingShapeMap(
            class_2248.method_9541(12.4, 1.45, -0.9, 14.1, 4.85, 2.2));
    /**
     * Carrier-specific extra volume, added to the outline only when the CUVETTE carrier is loaded.
     */
    private static final Map<class_2350, class_265> CUVETTE_SAMPLE_SHAPES = ShapeUtil.createHorizontalFacingShapeMap(
            class_2248.method_9541(12.8, 0.8, -0.75, 13.7, 6.1, 2.25));
    /**
     * Added only for GLASS_SLIDE; it reaches from z -1.5 to 8.5, sticking out of the front of the
     * block.
     */
    private static final Map<class_2350, class_265> SLIDE_SAMPLE_SHAPES = ShapeUtil.createHorizontalFacingShapeMap(
            class_2248.method_9541(9.5, 1.45, -1.5, 11.5, 1.8, 8.5));
    /**
     * Added to a carrier outline only in the cache slot whose printed-paper bit is 1.
     */
    private static final Map<class_2350, class_265> PRINTED_PAPER_SHAPES = ShapeUtil.createHorizontalFacingShapeMap(
            class_2248.method_9541(2.85, 1.45, -3.25, 6.4, 1.8, 1.5));

    /**
     * A very thin slab, only 0.05 sixteenths deep at z 0.7 to 0.75, so it is tested first in
     * getTargetPart.
     */
    private static final Map<class_2350, class_265> DISPLAY_SHAPES =
            ShapeUtil.createHorizontalFacingShapeMap(class_2248.method_9541(3.0, 6.25, 0.7, 13.0, 13.0, 0.75));

    // Inset pressable apparatus buttons below the readout, in idle and pressed positions.
    private static final Map<class_2350, class_265> MODE_BUTTON_IDLE_SHAPES =
            ShapeUtil.createHorizontalFacingShapeMap(class_2248.method_9541(3.75, 4.0, 0.5, 5.75, 6.0, 0.75));
    /**
     * Same footprint as the idle button, but the front face moves from z 0.5 to 0.69, so a pressed
     * button sits 0.19 sixteenths deeper.
     */
    private static final Map<class_2350, class_265> MODE_BUTTON_PRESSED_SHAPES =
            ShapeUtil.createHorizontalFacingShapeMap(class_2248.method_9541(3.75, 4.0, 0.69, 5.75, 6.0, 0.75));
    /**
     * Start button at rest, between x 9.75 and 11.75 on the same row as the mode button.
     */
    private static final Map<class_2350, class_265> START_BUTTON_IDLE_SHAPES =
            ShapeUtil.createHorizontalFacingShapeMap(class_2248.method_9541(9.75, 4.0, 0.5, 11.75, 6.0, 0.75));
    /**
     * Same 0.19 sixteenths inset as the pressed mode button.
     */
    private static final Map<class_2350, class_265> START_BUTTON_PRESSED_SHAPES =
            ShapeUtil.createHorizontalFacingShapeMap(class_2248.method_9541(9.75, 4.0, 0.69, 11.75, 6.0, 0.75));
    /**
     * Plain slot volume; the click target below widens it with the slide box.
     */
    private static final Map<class_2350, class_265> SLIDE_SLOT_SHAPES = ShapeUtil.createHorizontalFacingShapeMap(SLIDE_SLOT_NORTH_SHAPE);
    /**
     * Plain tray volume; the click target below widens it with the sheet box.
     */
    private static final Map<class_2350, class_265> PAPER_TRAY_SHAPES = ShapeUtil.createHorizontalFacingShapeMap(PAPER_TRAY_NORTH_SHAPE);
    /**
     * Used as the click target for the connector, with the valve and glass body together.
     */
    private static final Map<class_2350, class_265> EUDIOMETER_CONNECTOR_SHAPES =
            ShapeUtil.createHorizontalFacingShapeMap(EUDIOMETER_CONNECTOR_NORTH_SHAPE);
    /**
     * The dock alone, without the sleeve and sample boxes the click target adds.
     */
    private static final Map<class_2350, class_265> CUVETTE_DOCK_SHAPES =
            ShapeUtil.createHorizontalFacingShapeMap(CUVETTE_DOCK_NORTH_SHAPE);

    // Interface targets are broader than their decorative volumes: they also cover
    // the slide, the paper sheet and the cuvette sleeve/sample, so thin shelves and
    // slender ports are easier to click.
    private static final Map<class_2350, class_265> SLIDE_SLOT_INTERACTION_SHAPES =
            ShapeUtil.createHorizontalFacingShapeMap(class_259.method_1084(
                    SLIDE_SLOT_NORTH_SHAPE,
                    class_2248.method_9541(9.5, 1.45, -1.5, 11.5, 1.8, 8.5)));
    /**
     * The extra box matches PRINTED_PAPER_SHAPES, so a hanging printout counts as a tray click.
     */
    private static final Map<class_2350, class_265> PAPER_TRAY_INTERACTION_SHAPES =
            ShapeUtil.createHorizontalFacingShapeMap(class_259.method_1084(
                    PAPER_TRAY_NORTH_SHAPE,
                    class_2248.method_9541(2.85, 1.45, -3.25, 6.4, 1.8, 1.5)));
    /**
     * The two extra boxes match the cuvette sleeve sweep and the cuvette sample, joined with the
     * dock itself.
     */
    private static final Map<class_2350, class_265> CUVETTE_DOCK_INTERACTION_SHAPES =
            ShapeUtil.createHorizontalFacingShapeMap(class_259.method_17786(
                    CUVETTE_DOCK_NORTH_SHAPE,
                    class_2248.method_9541(12.4, 1.45, -0.9, 14.1, 4.85, 2.2),
                    class_2248.method_9541(12.8, 0.8, -0.75, 13.7, 6.1, 2.25)));

    // Cache of every facing / button-press / carrier / printout outline combination,
    // so outline lookups don't rebuild shapes each time.
    private static final class_2350[] HORIZONTAL_FACINGS = {
            class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039};
    /**
     * The order of this array does not affect indexing, because outlineIndex computes each slot
     * from the boolean values directly.
     */
    private static final boolean[] BOOLEAN_STATES = {false, true};
    /**
     * The length sets both the cache size and the stride in outlineIndex, and each ordinal picks a
     * slot, so adding a carrier enlarges the cache automatically.
     */
    private static final SpectrometerSampleRules.Carrier[] CARRIERS =
            SpectrometerSampleRules.Carrier.values();
    /**
     * Static fields initialise in the order written, so this must stay below every shape map,
     * HORIZONTAL_FACINGS, BOOLEAN_STATES and CARRIERS. Moved above them, createOutlineCache would
     * read nulls.
     */
    private static final class_265[] OUTLINE_CACHE = createOutlineCache();
    /**
     * Each target map is the shape broken into boxes and slightly expanded; boxMap iterates
     * HORIZONTAL_FACINGS, which is why these come after it.
     */
    private static final Map<class_2350, List<class_238>> DISPLAY_TARGET_BOXES =
            boxMap(DISPLAY_SHAPES);
    /**
     * Chosen over the pressed variant when MODE_PRESSED is false.
     */
    private static final Map<class_2350, List<class_238>> MODE_IDLE_TARGET_BOXES =
            boxMap(MODE_BUTTON_IDLE_SHAPES);
    /**
     * Chosen when MODE_PRESSED is true, so the click target follows the inset button.
     */
    private static final Map<class_2350, List<class_238>> MODE_PRESSED_TARGET_BOXES =
            boxMap(MODE_BUTTON_PRESSED_SHAPES);
    /**
     * Chosen over the pressed variant when START_PRESSED is false.
     */
    private static final Map<class_2350, List<class_238>> START_IDLE_TARGET_BOXES =
            boxMap(START_BUTTON_IDLE_SHAPES);
    /**
     * Chosen when START_PRESSED is true.
     */
    private static final Map<class_2350, List<class_238>> START_PRESSED_TARGET_BOXES =
            boxMap(START_BUTTON_PRESSED_SHAPES);
    /**
     * Built from the widened interaction shape, so clicking a loaded cuvette reaches the dock.
     */
    private static final Map<class_2350, List<class_238>> CUVETTE_TARGET_BOXES =
            boxMap(CUVETTE_DOCK_INTERACTION_SHAPES);
    /**
     * Uses the connector shape, which includes the eudiometer body whether or not one is loaded.
     */
    private static final Map<class_2350, List<class_238>> EUDIOMETER_TARGET_BOXES =
            boxMap(EUDIOMETER_CONNECTOR_SHAPES);
    /**
     * Built from the widened shape, so the protruding slide itself counts as the slot.
     */
    private static final Map<class_2350, List<class_238>> SLIDE_TARGET_BOXES =
            boxMap(SLIDE_SLOT_INTERACTION_SHAPES);
    /**
     * Built from the widened shape, so the printout sheet counts as the tray.
     */
    private static final Map<class_2350, List<class_238>> PAPER_TARGET_BOXES =
            boxMap(PAPER_TRAY_INTERACTION_SHAPES);

    /**
     * The default state faces north with all four flags false; method_9605 then overrides only
     * FACING when the block is placed.
     */
    public SpectrometerBlock(class_4970.class_2251 settings) {
        super(settings);
        method_9590(field_10647.method_11664()
            .method_11657(FACING, class_2350.field_11043)
                .method_11657(ACTIVE, false)
                .method_11657(COMPLETE, false)
                .method_11657(MODE_PRESSED, false)
                .method_11657(START_PRESSED, false));
    }

    /**
     * Returns the same render type for every state.
     */
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    /**
     * Without a SpectrometerBlockEntity at pos, the outline falls back to the OTHER carrier and no
     * printout, so a missing entity still yields a valid cache slot; the state supplies facing and
     * both button flags.
     */
    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        SpectrometerSampleRules.Carrier carrier = SpectrometerSampleRules.Carrier.OTHER;
        boolean printedPaper = false;
        if (world.method_8321(pos) instanceof SpectrometerBlockEntity be) {
            carrier = be.getLoadedCarrier();
            printedPaper = !be.getPrintedOutput().method_7960();
        }
        return OUTLINE_CACHE[outlineIndex(
                state.method_11654(FACING),
                state.method_11654(MODE_PRESSED),
                state.method_11654(START_PRESSED),
                carrier,
                printedPaper)];
    }

    /**
     * Only the hand compared against field_5808 goes on to handleTarget, and any other hand gets
     * the fallback result. A result from handleTarget that method_23665 accepts becomes
     * field_47728; anything else, including the BODY case, also gets the fallback.
     */
    @Override
    protected class_9062 method_55765(class_1799 stack, class_2680 state,
                                            class_1937 world, class_2338 pos, class_1657 player,
                                            class_1268 hand, class_3965 hit) {
        if (hand != class_1268.field_5808) {
            return class_9062.field_47731;
        }
        // A missing or mismatched block entity also falls back instead of acting.
        if (!(world.method_8321(pos) instanceof SpectrometerBlockEntity spectrometer)) {
            return class_9062.field_47731;
        }
        class_1269 result = handleTarget(stack, state, world, pos, player, hit, spectrometer);
        return result.method_23665()
                ? class_9062.field_47728
                : class_9062.field_47731;
    }

    /**
     * Uses the player's method_6047 stack as the held stack, so the paper and sample checks in
     * handleTarget see the same stack they would on the item path.
     */
    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        if (!(world.method_8321(pos) instanceof SpectrometerBlockEntity spectrometer)) {
            return class_1269.field_5811;
        }

        // Empty-hand interactions reach this override; item interactions are handled above.
        return handleTarget(player.method_6047(), state, world, pos, player, hit, spectrometer);
    }

    /**
     * Dispatches one click to the part it hit. The part is resolved before the side check, so the
     * client can predict the result without changing anything. Every part except BODY ends in the
     * success result, even when the action failed and only showed a message.
     */
    private static class_1269 handleTarget(
            class_1799 heldStack,
            class_2680 state,
            class_1937 world,
            class_2338 pos,
            class_1657 player,
            class_3965 hit,
            SpectrometerBlockEntity spectrometer) {
        TargetPart part = getTargetPart(state, hit);

        // On the client only the result is returned: pass for BODY and success for any interface
        // part. No block entity or state change happens here.
        if (world.method_8608()) {
            return part == TargetPart.BODY ? class_1269.field_5811 : class_1269.field_5812;
        }

        // Server-side actions need a class_3222 for the screen payload, analysis toggling and
        // paper insertion; any other player type passes.
        if (!(player instanceof class_3222 serverPlayer)) {
            return class_1269.field_5811;
        }

        switch (part) {
            // A null payload is taken as a session owned by another operator: the message is shown
            // and nothing is sent or played.
            case DISPLAY -> {
                SpectrometerScreenS2CPayload payload = spectrometer.buildScreenPayload(serverPlayer);
                if (payload == null) {
                    player.method_7353(class_2561.method_43470("This analysis session belongs to another operator"), true);
                } else {
                    ServerPlayNetworking.send(serverPlayer, payload);
                    world.method_8396(null, pos, LaboratorySoundFamilies.INSTRUMENT_BUTTON_PRESS,
                            class_3419.field_15245, 0.5f, 1.0f);
                }
            }
            // The order matters. pulseModeButton records the press end tick before the state is
            // set and a tick is scheduled 20 ticks ahead, because method_9588 compares against
            // that stored end tick. The press animation and sound happen even when cycleMode
            // refuses.
            case MODE_BUTTON -> {
                world.method_8396(null, pos, LaboratorySoundFamilies.INSTRUMENT_BUTTON_PRESS,
                        class_3419.field_15245, 0.5f, 1.0f);
                spectrometer.pulseModeButton(world.method_8510());
                world.method_8652(pos, state.method_11657(MODE_PRESSED, true), 3);
                world.method_39279(pos, state.method_26204(), 20);
                // A false return only adds feedback; the pressed state set above stays and is
                // cleared later by the scheduled tick.
                if (!spectrometer.cycleMode(player)) {
                    player.method_7353(class_2561.method_43470("Mode is locked during this analysis session"), true);
                    world.method_8396(null, pos, ModSounds.BLOCK_INSTRUMENT_ERROR, class_3419.field_15245, 0.18f, 1.0f);
                }
            }
            // Same press sequence as the mode button; toggleAnalysis gets the server player
            // because it may depend on who owns the session.
            case START_STOP_BUTTON -> {
                world.method_8396(null, pos, LaboratorySoundFamilies.INSTRUMENT_BUTTON_PRESS,
                        class_3419.field_15245, 0.5f, 1.0f);
                spectrometer.pulseStartButton(world.method_8510());
                world.method_8652(pos, state.method_11657(START_PRESSED, true), 3);
                world.method_39279(pos, state.method_26204(), 20);
                // A failed toggle still leaves START_PRESSED set; the message lists the refusal
                // reasons the block entity may have.
                if (!spectrometer.toggleAnalysis(serverPlayer)) {
                    player.method_7353(class_2561.method_43470("Load a valid sample, select an unrun mode, or use the current session owner"), true);
                    world.method_8396(null, pos, ModSounds.BLOCK_INSTRUMENT_ERROR, class_3419.field_15245, 0.2f, 1.0f);
                }
            }
            // All three sample ports share one handler, which works out the expected carrier from
            // the part.
            case CUVETTE_DOCK, SLIDE_SLOT, EUDIOMETER_CONNECTOR ->
                    handleSampleInterface(part, heldStack, world, pos, player, spectrometer);
            // Collecting a printout takes priority over inserting paper, so holding the checked
            // item while a report waits only withdraws the report. If neither branch succeeds,
            // including a failed insertPrinterPaper, the tray status is shown. For example 3 of 8
            // reads "Paper tray: 3/8 — insert regular paper", and 8 of 8 reads "Paper tray: 8/8
            // (full)".
            case PAPER_TRAY -> {
                if (!spectrometer.getPrintedOutput().method_7960()) {
                    ModUtil.give(player, spectrometer.withdrawPrintedOutput());
                    world.method_8396(null, pos, ModSounds.BLOCK_SPECTROMETER_PAPER,
                            class_3419.field_15245, 0.30f, 0.96f);
                } else if (heldStack.method_31574(class_1802.field_8407) && spectrometer.insertPrinterPaper(serverPlayer)) {
                    world.method_8396(null, pos, ModSounds.BLOCK_SPECTROMETER_PAPER,
                            class_3419.field_15245, 0.28f, 1.02f);
                } else {
                    player.method_7353(class_2561.method_43470(
                            "Paper tray: " + spectrometer.getPaperCount() + "/" + spectrometer.getPaperCapacity()
                                    + (spectrometer.getPaperCount() >= spectrometer.getPaperCapacity()
                                    ? " (full)" : " — insert regular paper")), true);
                }
            }
            // Returns pass right away, skipping the success result that the other parts reach
            // after the switch.
            case BODY -> {
                return class_1269.field_5811;
            }
        }
        return class_1269.field_5812;
    }

    /**
     * Loads or withdraws a sample at one interface. With a sample loaded, only the interface
     * matching its carrier may withdraw it, and only when the phase is not carrierLocked. With
     * nothing loaded, the held stack must both match this interface's carrier and pass
     * SpectrometerSampleRules.accepts.
     */
    private static void handleSampleInterface(
            TargetPart part,
            class_1799 heldStack,
            class_1937 world,
            class_2338 pos,
            class_1657 player,
            SpectrometerBlockEntity spectrometer) {
        // Only CUVETTE_DOCK, SLIDE_SLOT and EUDIOMETER_CONNECTOR reach this method, so the default
        // branch stands for the eudiometer connector.
        SpectrometerSampleRules.Carrier expected = switch (part) {
            case CUVETTE_DOCK -> SpectrometerSampleRules.Carrier.CUVETTE;
            case SLIDE_SLOT -> SpectrometerSampleRules.Carrier.GLASS_SLIDE;
            default -> SpectrometerSampleRules.Carrier.EUDIOMETER;
        };

        if (!spectrometer.getSample().method_7960()) {
            // Only the interface matching the loaded carrier can be used.
            if (SpectrometerSampleRules.carrierOf(spectrometer.getSample()) != expected) {
                player.method_7353(class_2561.method_43470(
                        "That interface is disabled while another carrier is loaded"), true);
                return;
            }
            if (spectrometer.getPhase().carrierLocked()) {
                player.method_7353(class_2561.method_43470(
                        "The sample interface is mechanically locked during analysis"), true);
                return;
            }
            // The withdrawn stack may still be empty; then no item is given and no sound plays.
            class_1799 sample = spectrometer.withdrawSample();
            if (!sample.method_7960()) {
                ModUtil.give(player, sample);
                world.method_8396(null, pos, carrierSound(expected, false), class_3419.field_15245,
                        carrierVolume(expected), 1.0f);
            }
            return;
        }

        // Both checks are needed: a stack of the right carrier type may still be refused by
        // accepts.
        if (SpectrometerSampleRules.carrierOf(heldStack) != expected
                || !SpectrometerSampleRules.accepts(heldStack)) {
            player.method_7353(class_2561.method_43471(
                    "message.immersive-science.spectrometer.invalid_sample"), true);
            return;
        }

        // Exactly one item is removed from the held stack, and only after loadSample succeeds. The
        // player's method_5667 value is passed so the block entity can record who loaded it.
        if (spectrometer.loadSample(heldStack, player.method_5667())) {
            heldStack.method_57008(1, player);
            world.method_8396(null, pos, carrierSound(expected, true), class_3419.field_15245,
                    carrierVolume(expected), 1.0f);
        }
    }

    /**
     * Picks the insert or remove sound for a carrier. Any carrier outside the three interface
     * carriers throws; handleSampleInterface never passes one, because expected is always one of
     * the three.
     */
    private static class_3414 carrierSound(SpectrometerSampleRules.Carrier carrier, boolean insert) {
        return switch (carrier) {
            case CUVETTE -> insert ? LaboratorySoundFamilies.SLIM_GLASSWARE_ATTACH
                    : LaboratorySoundFamilies.SLIM_GLASSWARE_DETACH;
            case GLASS_SLIDE -> insert ? ModSounds.BLOCK_SPECTROMETER_SLIDE_INSERT
                    : ModSounds.BLOCK_SPECTROMETER_SLIDE_REMOVE;
            case EUDIOMETER -> insert ? LaboratorySoundFamilies.SLIM_GLASSWARE_ATTACH
                    : LaboratorySoundFamilies.SLIM_GLASSWARE_DETACH;
            default -> throw new IllegalArgumentException(
                    "No Spectrometer interface sound for " + carrier);
        };
    }

    /**
     * 0.20 for the cuvette, and 0.27 for the slide and the eudiometer.
     */
    private static float carrierVolume(SpectrometerSampleRules.Carrier carrier) {
        return carrier == SpectrometerSampleRules.Carrier.CUVETTE ? 0.20f : 0.27f;
    }

    /**
     * Marks the block as giving a comparator signal, which method_9572 supplies.
     */
    protected boolean method_9498(class_2680 state) {
        return true;
    }

    /**
     * Delegates to the block entity, and gives 0 when none is present at pos.
     */
    protected int method_9572(class_2680 state, class_1937 world, class_2338 pos) {
        if (world.method_8321(pos) instanceof SpectrometerBlockEntity be) {
            return be.getComparatorOutput();
        }
        return 0;
    }

    @Nullable
    public class_2680 method_9605(class_1750 ctx) {
        return method_9564().method_11657(FACING, ctx.method_8042().method_10153());
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // All five properties must be registered here, or the constructor's default state could
        // not set them.
        builder.method_11667(FACING, ACTIVE, COMPLETE, MODE_PRESSED, START_PRESSED);
    }

    /**
     * Releases pressed buttons once their hold time has elapsed. Each flag is cleared only when
     * its stored end tick is not later than now, and the state is written only if something
     * changed. If a flag is still held, the tick is scheduled again for the smallest remaining
     * delay. For example, at tick 100 with mode ending at 110 and start at 95, START_PRESSED is
     * cleared and the next tick comes in 10. A repeated press that pushes an end tick later is
     * handled the same way.
     */
    @Override
    protected void method_9588(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {
        if (!(world.method_8321(pos) instanceof SpectrometerBlockEntity spectrometer)) {
            return;
        }

        long tick = world.method_8510();
        long modeRemaining = spectrometer.getModePressEndTick() - tick;
        long startRemaining = spectrometer.getStartPressEndTick() - tick;

        class_2680 nextState = state;
        if (state.method_11654(MODE_PRESSED) && modeRemaining <= 0L) {
            nextState = nextState.method_11657(MODE_PRESSED, false);
        }
        if (state.method_11654(START_PRESSED) && startRemaining <= 0L) {
            nextState = nextState.method_11657(START_PRESSED, false);
        }
        if (!nextState.equals(state)) {
            world.method_8652(pos, nextState, 3);
        }

        // The remaining delays are checked against the original state, so only flags still held
        // count. Long.MAX_VALUE means nothing is left to wait for, so no tick is scheduled.
        long nextDelay = Long.MAX_VALUE;
        if (state.method_11654(MODE_PRESSED) && modeRemaining > 0L) {
            nextDelay = Math.min(nextDelay, modeRemaining);
        }
        if (state.method_11654(START_PRESSED) && startRemaining > 0L) {
            nextDelay = Math.min(nextDelay, startRemaining);
        }
        if (nextDelay != Long.MAX_VALUE) {
            // The delay is clamped to int range before the cast so a very large remainder cannot
            // wrap to a negative value.
            world.method_39279(pos, this, (int) Math.min(Integer.MAX_VALUE, nextDelay));
        }
    }

    /**
     * Builds hover text for the part under the crosshair, using the same getTargetPart mapping as
     * clicks so the text always matches what a click would do. Without a block entity at the hit
     * position the list is empty.
     */
    @Override
    public java.util.List<class_2561> immersivescience$getHudTooltip(
            class_1657 player,
            class_2680 state,
            class_3965 hit) {
        if (!(player.method_5770().method_8321(hit.method_17777()) instanceof SpectrometerBlockEntity spectrometer)) {
            return java.util.List.of();
        }
        return switch (getTargetPart(state, hit)) {
            case DISPLAY -> displayHud(spectrometer);
            case MODE_BUTTON -> java.util.List.of(
                    class_2561.method_43470("Mode: " + readable(spectrometer.getMode().method_15434())),
                    class_2561.method_43470("Cycle Molecular / Elemental"));
            // Three labels: a running and paused analysis shows "Resume analysis", a running one
            // shows "Stop analysis", and anything else shows "Start analysis".
            case START_STOP_BUTTON -> java.util.List.of(
                    class_2561.method_43470(spectrometer.getPhase().isRunning()
                            ? (spectrometer.isPaused() ? "Resume analysis" : "Stop analysis")
                            : "Start analysis"),
                    class_2561.method_43470("Phase: " + readable(spectrometer.getPhase().method_15434())));
            case CUVETTE_DOCK -> java.util.List.of(
                    class_2561.method_43470("Cuvette holder"),
                    class_2561.method_43470("Liquid samples; hinged closure during analysis"));
            case SLIDE_SLOT -> java.util.List.of(
                    class_2561.method_43470("Powder slide slot"),
                    class_2561.method_43470("Powder-coated Glass Slides only"));
            case EUDIOMETER_CONNECTOR -> java.util.List.of(
                    class_2561.method_43470("Eudiometer connector"),
                    class_2561.method_43470("Gas samples only"));
            // The first line changes to "Collect printed report" whenever a printout is waiting,
            // matching the tray's withdraw-first priority.
            case PAPER_TRAY -> java.util.List.of(
                    class_2561.method_43470(spectrometer.getPrintedOutput().method_7960()
                            ? "Paper tray" : "Collect printed report"),
                    class_2561.method_43470("Paper: " + spectrometer.getPaperCount()
                            + "/" + spectrometer.getPaperCapacity()));
            case BODY -> java.util.List.of(class_2561.method_43470(
                    "Spectrometer: " + readable(spectrometer.getMode().method_15434()) + " mode"));
        };
    }

    /**
     * Chooses display text by checking in order: failure, then a running phase, then the
     * species-select, molecular-ready, session-ready and stopped phases, and finally idle. An
     * analysis failure therefore overrides any phase text.
     */
    private static java.util.List<class_2561> displayHud(
            SpectrometerBlockEntity spectrometer) {
        if (spectrometer.hasAnalysisFailure()) {
            return java.util.List.of(
                    class_2561.method_43470("Spectrometer: ERROR")
                            .method_27692(class_124.field_1061),
                    class_2561.method_43470(spectrometer.getAnalysisFailure().title())
                            .method_27692(class_124.field_1054),
                    class_2561.method_43470("Open display for session status"));
        }
        // Progress is integer percent, truncated. For example 30 of 120 gives 3000 / 120 = 25%.
        // Math.max keeps a max progress of 0 from dividing by zero.
        if (spectrometer.getPhase().isRunning()) {
            return java.util.List.of(
                    class_2561.method_43470(readable(spectrometer.getPhase().method_15434())),
                    class_2561.method_43470("Progress: " + (spectrometer.getProgress() * 100
                            / Math.max(1, spectrometer.getMaxProgress())) + "%"),
                    spectrometer.getPhase() == SpectrometerPhase.ELEMENTAL_CHARACTERIZING
                            ? class_2561.method_43470(spectrometer.getCharacterizationStage().displayName())
                            : class_2561.method_43470("Instrument trace in progress"));
        }
        if (spectrometer.getPhase() == SpectrometerPhase.ELEMENTAL_SPECIES_SELECT) {
            return java.util.List.of(
                    class_2561.method_43470(spectrometer.getDetectedSpeciesCount()
                            + " atomic species detected"),
                    class_2561.method_43470("Open display to characterize or print"));
        }
        if (spectrometer.getPhase() == SpectrometerPhase.MOLECULAR_READY) {
            return java.util.List.of(
                    class_2561.method_43470("Molecular analysis complete"),
                    class_2561.method_43470("Open display to inspect interactive peaks"));
        }
        if (spectrometer.getPhase() == SpectrometerPhase.SESSION_READY) {
            return java.util.List.of(
                    class_2561.method_43470("Captured dataset ready — press Start"),
                    class_2561.method_43470("Removing the empty carrier ends this session"));
        }
        if (spectrometer.getPhase() == SpectrometerPhase.STOPPED) {
            return java.util.List.of(
                    class_2561.method_43470("Analysis stopped"),
                    class_2561.method_43470("Sample consumed; retrieve the empty carrier"));
        }
        // Idle text depends only on whether a sample is loaded.
        return java.util.List.of(class_2561.method_43470(spectrometer.getSample().method_7960()
                ? "Spectrometer ready" : "Sample loaded — press Start"));
    }

    /**
     * Turns underscores into spaces and upper-cases only the first character, so
     * "elemental_characterizing" becomes "Elemental characterizing". An empty input is returned
     * unchanged, which avoids charAt(0) on an empty string.
     */
    private static String readable(String value) {
        String text = value.replace('_', ' ');
        return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * Public and static so both the click path and the HUD share one mapping. The button boxes
     * follow their pressed flags, so the target moves with the inset button. The order settles
     * overlaps; for example, the cuvette region is tested before the eudiometer region.
     */
    public static TargetPart getTargetPart(class_2680 state, class_3965 hit) {
        class_2350 facing = state.method_11654(FACING);
        // Regions are checked in priority order; the first one containing the hit wins.
        if (hitInside(DISPLAY_TARGET_BOXES.get(facing), hit)) {
            return TargetPart.DISPLAY;
        }
        if (hitInside((state.method_11654(MODE_PRESSED) ? MODE_PRESSED_TARGET_BOXES : MODE_IDLE_TARGET_BOXES)
                .get(facing), hit)) {
            return TargetPart.MODE_BUTTON;
        }
        if (hitInside((state.method_11654(START_PRESSED) ? START_PRESSED_TARGET_BOXES : START_IDLE_TARGET_BOXES)
                .get(facing), hit)) {
            return TargetPart.START_STOP_BUTTON;
        }
        if (hitInside(CUVETTE_TARGET_BOXES.get(facing), hit)) {
            return TargetPart.CUVETTE_DOCK;
        }
        if (hitInside(EUDIOMETER_TARGET_BOXES.get(facing), hit)) {
            return TargetPart.EUDIOMETER_CONNECTOR;
        }
        if (hitInside(SLIDE_TARGET_BOXES.get(facing), hit)) {
            return TargetPart.SLIDE_SLOT;
        }
        if (hitInside(PAPER_TARGET_BOXES.get(facing), hit)) {
            return TargetPart.PAPER_TRAY;
        }
        return TargetPart.BODY;
    }

    /**
     * Moves the hit point into block-local coordinates, with the block's minimum corner as 0, to
     * match the boxes. For example, a hit at (10.5, 64.3, -4.96) on block (10, 64, -5) becomes
     * (0.5, 0.3, 0.04). It returns true as soon as any box contains the point.
     */
    private static boolean hitInside(List<class_238> boxes, class_3965 hit) {
        class_243 point = hit.method_17784();
        class_2338 blockPos = hit.method_17777();
        double x = point.field_1352 - blockPos.method_10263();
        double y = point.field_1351 - blockPos.method_10264();
        double z = point.field_1350 - blockPos.method_10260();
        for (class_238 box : boxes) {
            if (box.method_1008(x, y, z)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Breaks each facing's shape into its boxes and grows each box by 0.0001 on every side. Only
     * the four horizontal facings are stored, and the result is an unmodifiable copy.
     */
    private static Map<class_2350, List<class_238>> boxMap(Map<class_2350, class_265> shapes) {
        // Expand each box slightly so hits landing exactly on a face still count.
        final double expansion = 0.0001;
        Map<class_2350, List<class_238>> boxes = new HashMap<>();
        for (class_2350 facing : HORIZONTAL_FACINGS) {
            boxes.put(facing, shapes.get(facing).method_1090().stream()
                    .map(box -> box.method_1014(expansion))
                    .toList());
        }
        return Map.copyOf(boxes);
    }

    /**
     * Holds 4 × 2 × 2 × CARRIERS.length × 2 outlines, 32 per carrier. For each facing and each
     * pair of button flags, a base is built from the housing, both sweeps and the two buttons as
     * pressed or idle. Each carrier then adds its sample volume, and a second slot adds the
     * printout. Slots are filled through outlineIndex, so the loop order does not matter.
     */
    private static class_265[] createOutlineCache() {
        class_265[] cache = new class_265[HORIZONTAL_FACINGS.length * 2 * 2 * CARRIERS.length * 2];
        for (class_2350 facing : HORIZONTAL_FACINGS) {
            for (boolean mode : BOOLEAN_STATES) {
                for (boolean start : BOOLEAN_STATES) {
                    class_265 base = class_259.method_17786(
                            SHAPES.get(facing),
                            PORT_CLOSURE_SWEEP_SHAPES.get(facing),
                            CUVETTE_SLEEVE_SWEEP_SHAPES.get(facing),
                            mode ? MODE_BUTTON_PRESSED_SHAPES.get(facing)
                                    : MODE_BUTTON_IDLE_SHAPES.get(facing),
                            start ? START_BUTTON_PRESSED_SHAPES.get(facing)
                                    : START_BUTTON_IDLE_SHAPES.get(facing));
                    for (SpectrometerSampleRules.Carrier carrier : CARRIERS) {
                        class_265 carrierShape = switch (carrier) {
                            case GLASS_SLIDE -> class_259.method_1084(
                                    base, SLIDE_SAMPLE_SHAPES.get(facing));
                            case CUVETTE -> class_259.method_1084(
                                    base, CUVETTE_SAMPLE_SHAPES.get(facing));
                            case EUDIOMETER -> class_259.method_1084(
                                    base, EUDIOMETER_BODY_SHAPES.get(facing));
                            // OTHER and any further carrier show only the base outline.
                            default -> base;
                        };
                        cache[outlineIndex(facing, mode, start, carrier, false)] = carrierShape;
                        cache[outlineIndex(facing, mode, start, carrier, true)] =
                                class_259.method_1084(carrierShape, PRINTED_PAPER_SHAPES.get(facing));
                    }
                }
            }
        }
        return cache;
    }

    /**
     * Mixed-radix index with digits nested as facing, mode, start, carrier ordinal, printed paper.
     * For EAST (1), mode pressed, start idle, carrier ordinal k and paper present:
     * ((((1·2+1)·2+0)·C + k)·2 + 1 = (6C + k)·2 + 1, where C is CARRIERS.length. The largest value
     * is the cache length minus one.
     */
    private static int outlineIndex(class_2350 facing, boolean modePressed, boolean startPressed,
                                    SpectrometerSampleRules.Carrier carrier, boolean printedPaper) {
        int facingIndex = switch (facing) {
            case field_11043 -> 0;
            case field_11034 -> 1;
            case field_11035 -> 2;
            case field_11039 -> 3;
            default -> throw new IllegalArgumentException("Spectrometer facing must be horizontal: " + facing);
        };
        return (((((facingIndex * 2) + (modePressed ? 1 : 0)) * 2)
                + (startPressed ? 1 : 0)) * CARRIERS.length + carrier.ordinal()) * 2
                + (printedPaper ? 1 : 0);
    }

    /**
     * Gives the client outline by delegating to method_9530 at the hit's block position, so it
     * always matches the cached outline.
     */
    @Override
    @Nullable
    public class_265 immersivescience$getClientOutlineShape(
            class_2680 state, class_1922 world, class_3965 hit,
            class_3726 context) {
        return method_9530(state, world, hit.method_17777(), context);
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    /**
     * Every placed spectrometer gets a new SpectrometerBlockEntity.
     */
    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new SpectrometerBlockEntity(pos, state);
    }

    /**
     * Runs onBlockReplaced only when the new state is a different block, so button and phase state
     * changes on the same block do not trigger it. The block entity is looked up before the parent
     * handling runs.
     */
    @Override
    protected void method_9536(
            class_2680 state,
            class_1937 world,
            class_2338 pos,
            class_2680 newState,
            boolean moved) {
        if (!state.method_27852(newState.method_26204())
                && world.method_8321(pos) instanceof SpectrometerBlockEntity spectrometer) {
            spectrometer.onBlockReplaced(pos);
        }
        super.method_9536(state, world, pos, newState, moved);
    }

    /**
     * method_31618 ties the ticker to the SPECTROMETER block entity type. The side test picks
     * clientTick when method_8608 reports the client, the same check handleTarget uses, and
     * serverTick otherwise.
     */
    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(
            class_1937 world, class_2680 state, class_2591<T> type) {
        return method_31618(type, ModBlockEntities.SPECTROMETER,
                world.method_8608()
                        ? (w, pos, st, be) -> SpectrometerBlockEntity.clientTick(w, pos, st, be)
                        : (w, pos, st, be) -> SpectrometerBlockEntity.serverTick(w, pos, st, be));
    }
}

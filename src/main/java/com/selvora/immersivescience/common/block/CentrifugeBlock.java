/*
 * Defines a centrifuge block that faces one of four horizontal directions and stores FACING and
 * RUNNING in its block state, while its tubes, rotor and run progress live in
 * CentrifugeBlockEntity. A hit on the front button starts or stops a run through the entity's
 * start result. Using a partition rotor or test tube inserts it, and the alternate use pulls a
 * tube back out while the centrifuge is idle. The outline shape is built from the body, the
 * button's pressed state and whichever parts the entity holds, turned to the facing. Comparator
 * output and the HUD tooltip are read from the same entity progress values, and ticking is handed
 * to CentrifugeBlockEntity.tick.
 */
package com.selvora.immersivescience.common.block;

import com.mojang.serialization.MapCodec;
import com.selvora.immersivescience.common.block.entity.CentrifugeBlockEntity;
import com.selvora.immersivescience.common.util.AbstractBlockExtensions;
import com.selvora.immersivescience.common.util.AlternateUseBlock;
import com.selvora.immersivescience.common.util.LaboratorySoundFamilies;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.common.util.ShapeUtil;
import com.selvora.immersivescience.core.ModBlockEntities;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.ModSounds;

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
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2754;
import net.minecraft.class_2769;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_9062;

import org.jetbrains.annotations.Nullable;

public final class CentrifugeBlock extends class_2237 implements AbstractBlockExtensions, AlternateUseBlock {
    /**
     * Builds the block from its settings alone, and method_53969 returns it as the block's codec.
     */
    public static final MapCodec<CentrifugeBlock> CODEC = method_54094(CentrifugeBlock::new);
    public static final class_2754<class_2350> FACING = class_2741.field_12481;
    public static final class_2746 RUNNING = class_2746.method_11825("running");
    /**
     * Drawn for a north-facing block in sixteenths of a block: four feet, the housing, stepped lid
     * layers and a rear hinge section. BODY_SHAPES holds it turned for each horizontal facing.
     */
    private static final class_265 NORTH_BODY_SHAPE = class_259.method_17786(
            class_2248.method_9541(2.25, 0.0, 2.25, 4.25, 1.0, 4.25),
            class_2248.method_9541(11.75, 0.0, 2.25, 13.75, 1.0, 4.25),
            class_2248.method_9541(2.25, 0.0, 11.75, 4.25, 1.0, 13.75),
            class_2248.method_9541(11.75, 0.0, 11.75, 13.75, 1.0, 13.75),
            class_2248.method_9541(2.0, 0.75, 2.0, 14.0, 4.75, 14.0),
            class_2248.method_9541(3.0, 4.5, 3.0, 13.0, 5.5, 13.0),
            class_2248.method_9541(4.0, 5.18, 4.0, 12.0, 6.18, 12.0),
            class_2248.method_9541(3.0, 5.5, 12.5, 13.0, 6.5, 14.5),
            class_2248.method_9541(2.0, 4.586, 11.879, 4.0, 7.414, 14.707),
            class_2248.method_9541(12.0, 4.586, 11.879, 14.0, 7.414, 14.707),
            class_2248.method_9541(4.0, 4.586, 11.879, 12.0, 6.0, 13.293),
            class_2248.method_9541(4.0, 6.0, 13.293, 12.0, 7.414, 14.707)
    );
    private static final Map<class_2350, class_265> BODY_SHAPES = ShapeUtil.createHorizontalFacingShapeMap(NORTH_BODY_SHAPE);
    /**
     * Idle and active buttons share their face at z 2.0 and their 11–13 by 1.75–3.75 band. The
     * idle one sticks out to z 1.75, while the active one is pressed in to 1.94.
     */
    private static final Map<class_2350, class_265> BUTTON_IDLE_SHAPES = ShapeUtil.createHorizontalFacingShapeMap(class_2248.method_9541(11.0, 1.75, 1.75, 13.0, 3.75, 2.0));
    private static final Map<class_2350, class_265> BUTTON_ACTIVE_SHAPES = ShapeUtil.createHorizontalFacingShapeMap(class_2248.method_9541(11.0, 1.75, 1.94, 13.0, 3.75, 2.0));
    /**
     * Fixed boxes used while running in place of the per-part rotated outlines, so the running
     * outline never depends on the rotor's angle.
     */
    private static final class_265 RUNNING_PARTITION_ROTOR_SHAPE = class_2248.method_9541(3.968, 6.232, 3.968, 12.032, 8.232, 12.032);
    private static final class_265 RUNNING_TEST_TUBE_SWEEP_SHAPE = class_2248.method_9541(2.738, 0.359, 2.738, 13.262, 9.106, 13.262);

    public CentrifugeBlock(class_4970.class_2251 settings) {
        super(settings);
        // Placed centrifuges start facing north and idle until method_9605 overrides FACING.
        method_9590(method_9564().method_11657(FACING, class_2350.field_11043).method_11657(RUNNING, false));
    }

    /**
     * Renders through the block model.
     */
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // The body and button always form the base outline, and if there is no
        // CentrifugeBlockEntity at this position, nothing else is added.
        class_265 visible = class_259.method_1084(BODY_SHAPES.get(state.method_11654(FACING)), buttonShape(state));
        if (!(world.method_8321(pos) instanceof CentrifugeBlockEntity entity)) return visible;
        // Running only counts when the view is a full world, which is also what lets the cast on
        // the next line read world time.
        boolean running = entity.isRunning() && world instanceof class_1937;
        double spin = running ? ((class_1937) world).method_8510() * 24.0 : 0.0;
        // Turns each facing into the angle used by the rotated outlines. North gives 180 − 180 =
        // 0, south gives 180 − 0 = 180, east gives 180 − 270 = −90 and west gives 90.
        double facingRotation = 180.0 - state.method_11654(FACING).method_10144();
        if (entity.hasPartitionRotor()) {
            visible = class_259.method_1084(visible, running ? RUNNING_PARTITION_ROTOR_SHAPE : partitionRotorOutline(spin + facingRotation));
        }
        // Tubes are drawn one by one only while idle. While running, a single sweep box stands in
        // for them all if at least one of the four slots holds a tube.
        boolean hasLoadedTube = false;
        for (int slot = 0; slot < 4; slot++) {
            if (entity.getTestTube(slot).method_7960()) continue;
            hasLoadedTube = true;
            if (!running) visible = class_259.method_1084(visible, testTubeOutline(slot, spin + facingRotation));
        }
        if (running && hasLoadedTube) visible = class_259.method_1084(visible, RUNNING_TEST_TUBE_SWEEP_SHAPE);
        return visible;
    }

    @Nullable
    @Override
    public class_265 immersivescience$getClientOutlineShape(class_2680 state, class_1922 world, class_3965 hit, class_3726 context) {
        // Uses the block position of the hit to give the same shape as method_9530.
        return method_9530(state, world, hit.method_17777(), context);
    }

    @Override
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // Gloves held in the off hand with an empty main hand are treated as a bare-handed use. If
        // method_55766 does not accept it, default block handling is allowed to run.
        if (hand == class_1268.field_5810 && stack.method_31574(ModItems.NITRILE_GLOVES) && player.method_6047().method_7960()) {
            class_1269 result = method_55766(state, world, pos, player, hit);
            return result.method_23665() ? class_9062.field_47728 : class_9062.field_47731;
        }
        if (world.method_8321(pos) instanceof CentrifugeBlockEntity entity) {
            // A button hit uses the button logic whatever item is held. A refused press returns a
            // failure result so the item use is not passed on.
            if (getTargetPart(state, hit) == TargetPart.BUTTON) {
                class_1269 result = method_55766(state, world, pos, player, hit);
                return result.method_23665() ? class_9062.field_47728 : class_9062.field_47733;
            }
            if (stack.method_31574(ModItems.PARTITION_ROTOR)) {
                boolean installed = entity.installPartitionRotor(stack, player);
                // Only the server plays the insert sound. Either way, success or failure is
                // decided by whether the entity took the item.
                if (installed && !world.method_8608()) world.method_8396(null, pos, ModSounds.BLOCK_CENTRIFUGE_INSERT, class_3419.field_15245, 0.34F, 0.88F);
                return installed ? class_9062.field_47728 : class_9062.field_47733;
            }
            if (stack.method_31574(ModItems.TEST_TUBE)) {
                boolean inserted = entity.insertTestTube(stack, player);
                if (inserted && !world.method_8608()) world.method_8396(null, pos, LaboratorySoundFamilies.SLIM_GLASSWARE_ATTACH, class_3419.field_15245, 0.50F, 1.02F);
                return inserted ? class_9062.field_47728 : class_9062.field_47733;
            }
            // Other items fall back to default block interaction, which reaches method_55766 and
            // the button logic.
            return class_9062.field_47731;
        }
        return class_9062.field_47731;
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        if (!(world.method_8321(pos) instanceof CentrifugeBlockEntity entity)) return class_1269.field_5811;
        if (getTargetPart(state, hit) != TargetPart.BUTTON) return class_1269.field_5811;
        // The client reports success without acting. Starting, messages and sounds come only from
        // the server.
        if (world.method_8608()) return class_1269.field_5812;
        world.method_8396(null, pos, LaboratorySoundFamilies.INSTRUMENT_BUTTON_PRESS, class_3419.field_15245, 0.5F, 1.0F);
        CentrifugeBlockEntity.StartResult result = entity.start();
        // The message key is built from the result name in lower case, so STARTED reads
        // "message.immersive-science.centrifuge.started". The true flag shows it above the hotbar.
        player.method_7353(class_2561.method_43471("message.immersive-science.centrifuge." + result.name().toLowerCase(Locale.ROOT)), true);
        // Any result other than STARTED or STOPPED is treated as a refusal: it plays the error
        // sound and returns a failure.
        if (result != CentrifugeBlockEntity.StartResult.STARTED && result != CentrifugeBlockEntity.StartResult.STOPPED)
            world.method_8396(null, pos, ModSounds.BLOCK_INSTRUMENT_ERROR, class_3419.field_15245, 0.2F, 1.0F);
        return result == CentrifugeBlockEntity.StartResult.STARTED || result == CentrifugeBlockEntity.StartResult.STOPPED ? class_1269.field_5812 : class_1269.field_5814;
    }

    @Override
    public class_1269 immersivescience$onAlternateUse(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        // Tubes cannot be taken out during a run, and the use passes so other handling can
        // proceed.
        if (!(world.method_8321(pos) instanceof CentrifugeBlockEntity entity) || entity.isRunning()) return class_1269.field_5811;
        if (world.method_8608()) return class_1269.field_5812;
        // The entity decides which tube comes out. An empty stack means there was none, and
        // nothing is given.
        class_1799 testTube = entity.withdrawTestTube();
        if (testTube.method_7960()) return class_1269.field_5811;
        ModUtil.give(player, testTube);
        world.method_8396(null, pos, LaboratorySoundFamilies.SLIM_GLASSWARE_DETACH, class_3419.field_15245, 0.50F, 1.0F);
        return class_1269.field_5812;
    }

    /**
     * Turns on comparator reading, which method_9572 supplies.
     */
    protected boolean method_9498(class_2680 state) {
        return true;
    }

    /**
     * Signal levels are 0 when empty and idle, 1 when idle with tubes, 1 to 14 while running and
     * 15 when complete. For example, progress 50 of 100 required ticks gives 50 × 13 / 100 = 6, so
     * 7.
     */
    protected int method_9572(class_2680 state, class_1937 world, class_2338 pos) {
        if (!(world.method_8321(pos) instanceof CentrifugeBlockEntity entity)) return 0;
        if (entity.isComplete()) return 15;
        // Math.min keeps a run that reaches its required ticks before being marked complete at 14,
        // below the 15 kept for completion.
        if (entity.isRunning()) return 1 + Math.min(13, entity.getProgress() * 13 / entity.getRequiredRunTicks());
        return entity.testTubeCount() > 0 ? 1 : 0;
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        // Only a change to a different block notifies the entity, so toggling RUNNING or FACING
        // does not. The call comes before super so the block entity is still there to handle it.
        if (!state.method_27852(newState.method_26204()) && world.method_8321(pos) instanceof CentrifugeBlockEntity entity) entity.onBlockReplaced();
        super.method_9536(state, world, pos, newState, moved);
    }

    @Override
    public List<class_2561> immersivescience$getHudTooltip(class_1657 player, class_2680 state, class_3965 hit) {
        if (!(player.method_5770().method_8321(hit.method_17777()) instanceof CentrifugeBlockEntity entity)) return List.of();
        // Aiming at the button shows the start or stop hint with percent progress, for example 30
        // of 120 ticks gives 25. Aiming elsewhere shows the tube count, the rotor kind and the
        // removal hint.
        if (getTargetPart(state, hit) == TargetPart.BUTTON) {
            return List.of(
                    class_2561.method_43471(entity.isRunning() ? "tooltip.immersive-science.centrifuge.button_stop" : "tooltip.immersive-science.centrifuge.button_start"),
                    class_2561.method_43469("tooltip.immersive-science.centrifuge.progress", Math.min(100, entity.getProgress() * 100 / entity.getRequiredRunTicks()))
            );
        }
        return List.of(
                class_2561.method_43469("tooltip.immersive-science.centrifuge.test_tubes", entity.testTubeCount()),
                class_2561.method_43469("tooltip.immersive-science.centrifuge.rotor", entity.hasPartitionRotor() ? class_2561.method_43471("item.immersive-science.partition_rotor") : class_2561.method_43471("tooltip.immersive-science.centrifuge.standard_rotor")),
                class_2561.method_43471("tooltip.immersive-science.centrifuge.remove_hint")
        );
    }

    // The button sits on the front face within a fixed vertical and horizontal band of the model.
    private static TargetPart getTargetPart(class_2680 state, class_3965 hit) {
        // Hit height as a fraction of the block. The band 0.109375 to 0.234375 is 1.75 to 3.75
        // sixteenths, the button's height in its shapes.
        double y = hit.method_17784().method_10214() - hit.method_17777().method_10264();
        // Only hits on the front face can reach the button. Any other side, or a height outside
        // the band, counts as body.
        if (hit.method_17780() != state.method_11654(FACING) || y < 0.109375 || y > 0.234375) return TargetPart.BODY;
        double x = modelSpaceX(state.method_11654(FACING), hit.method_17784(), hit.method_17777());
        // 0.6875 to 0.8125 is 11 to 13 sixteenths, the button's width, measured in model space so
        // the same numbers hold for every facing.
        return x >= 0.6875 && x <= 0.8125 ? TargetPart.BUTTON : TargetPart.BODY;
    }

    private static class_265 buttonShape(class_2680 state) {
        return (state.method_11654(RUNNING) ? BUTTON_ACTIVE_SHAPES : BUTTON_IDLE_SHAPES).get(state.method_11654(FACING));
    }

    /**
     * Eight boxes in total: three slabs in the lower layer at 6.232 to 7.232, then four small
     * blocks and a central hub in the layer above. Each is rotated by the same angle.
     */
    private static class_265 partitionRotorOutline(double rotationDegrees) {
        class_265 shape = class_259.method_1073();
        shape = class_259.method_1084(shape, rotatedHorizontalBox(6.0, 10.0, 4.5, 6.0, 6.232, 7.232, rotationDegrees));
        shape = class_259.method_1084(shape, rotatedHorizontalBox(4.5, 11.5, 6.0, 10.0, 6.232, 7.232, rotationDegrees));
        shape = class_259.method_1084(shape, rotatedHorizontalBox(6.0, 10.0, 10.0, 11.5, 6.232, 7.232, rotationDegrees));
        shape = class_259.method_1084(shape, rotatedHorizontalBox(7.0, 9.0, 5.02, 6.02, 7.232, 8.232, rotationDegrees));
        shape = class_259.method_1084(shape, rotatedHorizontalBox(7.0, 9.0, 9.98, 10.98, 7.232, 8.232, rotationDegrees));
        shape = class_259.method_1084(shape, rotatedHorizontalBox(5.02, 6.02, 7.0, 9.0, 7.232, 8.232, rotationDegrees));
        shape = class_259.method_1084(shape, rotatedHorizontalBox(9.98, 10.98, 7.0, 9.0, 7.232, 8.232, rotationDegrees));
        return class_259.method_1084(shape, rotatedHorizontalBox(7.0, 9.0, 7.0, 9.0, 7.232, 8.232, rotationDegrees));
    }

    // Axis-aligned bounds of a tube leaned outward and turned around the rotor axis.
    private static class_265 testTubeOutline(int slot, double rotorDegrees) {
        // Sizes in sixteenths of a block. The tube is a square column of half-width 0.928 running
        // from 5.872 below the pivot to 2.72 above it, shifted 2.48 toward north before turning.
        double radius = 0.928;
        double minLocalY = -5.872;
        double maxLocalY = 2.72;
        double slotZ = -2.48;
        double lean = Math.toRadians(18.0);
        // Each slot is a quarter turn further on, so slot 1 at rotor angle 0 is turned 90 degrees.
        double turn = Math.toRadians(rotorDegrees + slot * 90.0);
        double cosLean = Math.cos(lean);
        double sinLean = Math.sin(lean);
        double cosTurn = Math.cos(turn);
        double sinTurn = Math.sin(turn);
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;
        // All eight corners of the column are leaned 18 degrees about the X axis, offset to the
        // slot, turned about the vertical, then shifted to the pivot at (8, 6.232, 8). Their min
        // and max give the box.
        for (double x : new double[]{-radius, radius}) {
            for (double y : new double[]{minLocalY, maxLocalY}) {
                for (double z : new double[]{-radius, radius}) {
                    double leanedY = y * cosLean - z * sinLean;
                    double leanedZ = y * sinLean + z * cosLean + slotZ;
                    double turnedX = x * cosTurn - leanedZ * sinTurn;
                    double turnedZ = x * sinTurn + leanedZ * cosTurn;
                    minX = Math.min(minX, 8.0 + turnedX);
                    maxX = Math.max(maxX, 8.0 + turnedX);
                    minY = Math.min(minY, 6.232 + leanedY);
                    maxY = Math.max(maxY, 6.232 + leanedY);
                    minZ = Math.min(minZ, 8.0 + turnedZ);
                    maxZ = Math.max(maxZ, 8.0 + turnedZ);
                }
            }
        }
        return class_2248.method_9541(minX, minY, minZ, maxX, maxY, maxZ);
    }

    // Axis-aligned bounds of a box rotated around the block's vertical center axis.
    private static class_265 rotatedHorizontalBox(double minX, double maxX, double minZ, double maxZ, double minY, double maxY, double degrees) {
        // The four corners are turned about the point (8, 8) while Y is kept. At 90 degrees, the
        // box x 6–10, z 4.5–6 becomes x 10–11.5, z 6–10. Angles off a quarter turn widen the box,
        // since the result must bound the turned corners.
        double radians = Math.toRadians(degrees);
        double cosine = Math.cos(radians);
        double sine = Math.sin(radians);
        double rotatedMinX = Double.POSITIVE_INFINITY;
        double rotatedMaxX = Double.NEGATIVE_INFINITY;
        double rotatedMinZ = Double.POSITIVE_INFINITY;
        double rotatedMaxZ = Double.NEGATIVE_INFINITY;
        for (double x : new double[]{minX, maxX}) {
            for (double z : new double[]{minZ, maxZ}) {
                double offsetX = x - 8.0;
                double offsetZ = z - 8.0;
                double rotatedX = 8.0 + offsetX * cosine - offsetZ * sine;
                double rotatedZ = 8.0 + offsetX * sine + offsetZ * cosine;
                rotatedMinX = Math.min(rotatedMinX, rotatedX);
                rotatedMaxX = Math.max(rotatedMaxX, rotatedX);
                rotatedMinZ = Math.min(rotatedMinZ, rotatedZ);
                rotatedMaxZ = Math.max(rotatedMaxZ, rotatedZ);
            }
        }
        return class_2248.method_9541(rotatedMinX, minY, rotatedMinZ, rotatedMaxX, maxY, rotatedMaxZ);
    }

    static double modelSpaceX(class_2350 facing, class_243 point, class_2338 origin) {
        // Gives a position across the front face in model space, which getTargetPart compares with
        // fractions of a block.
        return InstrumentControlFacing.modelSpaceX(facing, point, origin);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
        // A ticker is returned only when the type is the centrifuge block entity type, and each
        // tick goes to CentrifugeBlockEntity.tick.
        return method_31618(type, ModBlockEntities.CENTRIFUGE, (tickWorld, tickPos, tickState, tickEntity) -> CentrifugeBlockEntity.tick(tickWorld, tickPos, tickState, tickEntity));
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // The front, and so the button, faces back toward the placing player.
        return method_9564().method_11657(FACING, ctx.method_8042().method_10153());
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Both properties must be registered here for the default state set in the constructor and
        // for the placement state.
        builder.method_11667(FACING, RUNNING);
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new CentrifugeBlockEntity(pos, state);
    }

    private enum TargetPart { BODY, BUTTON }
}

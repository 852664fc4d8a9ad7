/*
 * Models a ring stand that can hold a lower vessel, an upper clamped attachment, a clamped
 * eudiometer and a distillate receiver, with an optional built-in Bunsen burner or cooling basin
 * underneath. All of this state lives in its TitrationStandBlockEntity. Heights come from one
 * chain: the heat source sets a lift, the lower vessel's top (or a remembered top) sets the
 * receiver top, and that fixes the upper attachment's lift, the clamp heights and the distillate
 * receiver, so shapes, hit tests and tooltips line up. Every shape is authored facing north and
 * rotated by FACING, and aimed rays are rotated back into that frame by toStandLocal. Item use,
 * empty-hand use and alternate use first work out the aimed part, with the coarse height-based
 * targetPart and the ray-versus-box preciseTarget, then call entity methods that fill, drain,
 * insert or withdraw.
 */
package com.selvora.immersivescience.common.block;

import com.mojang.serialization.MapCodec;
import com.selvora.immersivescience.common.block.entity.AbstractBeakerBlockEntity;
import com.selvora.immersivescience.common.block.entity.BunsenBurnerBlockEntity;
import com.selvora.immersivescience.common.block.entity.CoolingBasinBlockEntity;
import com.selvora.immersivescience.common.block.entity.TitrationStandBlockEntity;
import com.selvora.immersivescience.common.cca.ChemistryResearchComponent;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.properties.FiltrationCalculator;
import com.selvora.immersivescience.common.chemistry.reagent.PreparedReagentMetadata;
import com.selvora.immersivescience.common.chemistry.reagent.ReagentBottleMetadata;
import com.selvora.immersivescience.common.chemistry.vessel.EudiometerWaterBath;
import com.selvora.immersivescience.common.chemistry.vessel.VesselCalibration;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.CuvetteSampleComponent;
import com.selvora.immersivescience.common.component.DeliveryTubeValveComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.util.AbstractBlockExtensions;
import com.selvora.immersivescience.common.util.AlternateUseBlock;
import com.selvora.immersivescience.common.util.LaboratorySoundFamilies;
import com.selvora.immersivescience.common.util.LaboratoryVisualOutlineShapes;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.common.util.ShapeUtil;
import com.selvora.immersivescience.core.ModBlockEntities;
import com.selvora.immersivescience.core.ModBlocks;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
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
import net.minecraft.class_2754;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5328;
import net.minecraft.class_5558;
import net.minecraft.class_9062;

import org.jetbrains.annotations.Nullable;

/**
 * Block-with-entity base, so each placed stand carries a TitrationStandBlockEntity.
 * SolutionContainer lets other code read and write the solution at a hit point, and
 * AlternateUseBlock adds the alternate-click path handled near the end of the class.
 */
public final class TitrationStandBlock extends class_2237
        implements AbstractBlockExtensions, SolutionContainer, AlternateUseBlock {
    /**
     * Codec built from the settings constructor; method_53969 returns it.
     */
    public static final MapCodec<TitrationStandBlock> CODEC = method_54094(TitrationStandBlock::new);
    /**
     * Horizontal facing. Every north-frame shape is rotated by this value, and every ray passed
     * through toStandLocal is rotated back by it.
     */
    public static final class_2754<class_2350> FACING = class_2741.field_12481;
    /**
     * Base plate in pixels: the full footprint, 7 pixels tall. It is part of every shape returned
     * below.
     */
    private static final class_265 BASE_SHAPE = class_2248.method_9541(0, 0, 0, 16, 7, 16);
    /**
     * Placeholder column above the base, used when no lower vessel can be targeted, so an empty
     * lower slot can still be clicked. It reaches 17 pixels, one pixel above the block.
     */
    private static final class_265 EMPTY_FLASK_ZONE = class_2248.method_9541(2, 7, 2, 14, 17, 14);
    /**
     * Placeholder upper region from 17 to 28 pixels (1.0625 to 1.75 blocks), reaching into the
     * space above the block. It is used when nothing is mounted in the upper or gas receiver slot.
     */
    private static final class_265 EMPTY_UPPER_ZONE = class_2248.method_9541(2, 17, 2, 14, 28, 14);

    public TitrationStandBlock(class_4970.class_2251 settings) {
        super(settings);
        // The default state faces north, the frame in which all shapes in this class are authored.
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11043));
    }

    @Nullable
    public class_2680 method_9605(class_1750 ctx) {
        // Faces opposite the placer's horizontal facing, so the stand's front points back toward
        // the player who placed it.
        return method_9564().method_11657(FACING, ctx.method_8042().method_10153());
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // FACING is the only block state property; everything else is kept in the block entity.
        builder.method_11667(FACING);
    }

    // Heat source ids used throughout: 0 = none, 1 = Bunsen burner, 2 = cooling basin.
    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // The base is always present. Each other region switches between a placeholder and a shape
        // that follows what is mounted. Without a stand entity, the fallback at the end is the
        // full placeholder set.
        if (world.method_8321(pos) instanceof TitrationStandBlockEntity entity) {
            var shape = BASE_SHAPE;
            // With heat source 2 the placeholder column is kept even when a vessel is mounted.
            // Otherwise a mounted vessel gets a column whose height follows its type and lift.
            shape = class_259.method_1084(shape,
                    entity.getFlask().method_7960() || entity.getHeatSource() == 2
                            ? EMPTY_FLASK_ZONE
                            : flaskZoneShape(entity));
            // The placeholder is used only when both the upper slot and the gas receiver slot are
            // empty. upperZoneShape is authored facing north, so it is rotated here.
            shape = class_259.method_1084(shape,
                    entity.getBurette().method_7960() && entity.getGasReceiver().method_7960()
                            ? EMPTY_UPPER_ZONE
                            : facingShape(state, upperZoneShape(entity)));
            // Rod-clamp boxes and the water-bath delivery tube are added next. Either may be
            // empty, and facingShape returns empty shapes unrotated.
            shape = class_259.method_17786(shape, facingShape(state, attachmentClampInteractionShape(entity)),
                    facingShape(state, lowerDeliveryTubeShape(entity)));
            // distillateReceiverZoneShape rotates its own box, so it is added without facingShape.
            if (!entity.getDistillateReceiver().method_7960()) {
                shape = class_259.method_1084(shape, distillateReceiverZoneShape(state, entity));
            }
            // Simplifying merges the many small boxes into fewer pieces before the shape is handed
            // back.
            return shape.method_1097();
        }
        return class_259.method_17786(BASE_SHAPE, EMPTY_FLASK_ZONE, EMPTY_UPPER_ZONE);
    }

    private static class_265 distillateReceiverZoneShape(class_2680 state, TitrationStandBlockEntity entity) {
        // Box around the receiver model, padded 0.02 below and 0.03 above. With a burner and an
        // Erlenmeyer flask the bottom is 0.5201 and the top 0.9951, giving 0.5001 to 1.0251
        // blocks, about 8.0 to 16.4 pixels.
        double bottom = distillateReceiverBottomY(entity) - 0.02D;
        double top = distillateReceiverTopY(entity) + 0.03D;
        // Authored facing north at x 11.52 to 16.56 pixels, which reaches past x = 16, then
        // rotated to FACING.
        class_265 north = class_2248.method_9541(11.52D, bottom * 16.0D, 5.44D,
                16.56D, top * 16.0D, 10.56D);
        return ShapeUtil.createHorizontalFacingShapeMap(north).get(state.method_11654(FACING));
    }

    @Override
    @Nullable
    public class_265 immersivescience$getClientOutlineShape(
            class_2680 state, class_1922 world, class_3965 hitResult, class_3726 context) {
        // Client visual outline. Starts from the bare ring-stand frame and adds a piece for each
        // mounted part, all facing north, then rotates the result once. Heat source 2 adds the
        // basin outline, which changes with whether the integrated basin is active, plus its water
        // when filled.
        var north = LaboratoryVisualOutlineShapes.ringStandNorth();
        if (world.method_8321(hitResult.method_17777()) instanceof TitrationStandBlockEntity entity) {
            if (entity.getHeatSource() == 1) {
                north = class_259.method_1084(north, LaboratoryVisualOutlineShapes.bunsenNorth());
            } else if (entity.getHeatSource() == 2) {
                north = class_259.method_1084(north,
                        LaboratoryVisualOutlineShapes.coolingBasinNorth(entity.isIntegratedCoolingBasinActive()));
                if (entity.hasCoolingBasinWater()) {
                    north = class_259.method_1084(north, LaboratoryVisualOutlineShapes.coolingBasinWaterNorth());
                }
            }
            if (!entity.getFlask().method_7960()) {
                north = class_259.method_1084(north, flaskVisualShape(entity));
                if (entity.hasEudiometerWaterBath()) {
                    // The immersed eudiometer sits at the same lift as the vessel: 1.44 pixels on
                    // the basin, 6.72 on the burner, 0 on the tabletop.
                    double vesselLiftPixels = (entity.getHeatSource() == 2
                            ? 1.44D
                            : entity.getHeatSource() == 1 ? 6.72D : 0.0D);
                    north = class_259.method_1084(north,
                            LaboratoryVisualOutlineShapes.nestedEudiometer(vesselLiftPixels));
                }
            }
            if (!entity.getBurette().method_7960() || !entity.getGasReceiver().method_7960()) {
                north = class_259.method_1084(north, upperZoneShape(entity));
            }
            // The visual outline draws the full clamp hardware here. The targeting shape uses only
            // the small rod-clamp boxes.
            north = class_259.method_17786(north, attachmentClampShape(entity),
                    lowerDeliveryTubeShape(entity));
            // The combined north-frame shape is rotated once. The distillate receiver shape is
            // already rotated, so it is added afterwards.
            var visible = facingShape(state, north).method_1097();
            if (!entity.getDistillateReceiver().method_7960()) {
                visible = class_259.method_1084(visible,
                        distillateReceiverZoneShape(state, entity)).method_1097();
            }
            return visible;
        }
        // Without an entity, only the bare stand frame is outlined.
        return facingShape(state, north);
    }

    private static class_265 flaskVisualShape(TitrationStandBlockEntity entity) {
        var flask = entity.getFlask();
        // Picks the vessel outline by item. Any item other than a beaker, graduated cylinder or
        // volumetric flask is drawn as an Erlenmeyer flask.
        var profile = flask.method_31574(ModBlocks.BEAKER.method_8389()) ? VesselProfile.BEAKER
                : flask.method_31574(ModBlocks.GRADUATED_CYLINDER.method_8389())
                ? VesselProfile.GRADUATED_CYLINDER
                : flask.method_31574(ModBlocks.VOLUMETRIC_FLASK.method_8389())
                        ? VesselProfile.VOLUMETRIC_FLASK : VesselProfile.ERLENMEYER_FLASK;
        // Lift in blocks: 0.09 (1.44 / 16) on the basin, 0.42 (6.72 / 16) on the burner, 0 on the
        // tabletop. These match the offsets used by receiverTopY.
        double yOffset = entity.getHeatSource() == 2
                ? 0.09D
                : entity.getHeatSource() == 1 ? 0.42D : 0.0D;
        return LaboratoryVisualOutlineShapes.vesselNorth(profile).method_1096(0.0D, yOffset, 0.0D);
    }

    private static class_265 flaskZoneShape(TitrationStandBlockEntity entity) {
        // Only the burner lifts the column here, because method_9530 never calls this helper with
        // the basin mounted.
        double heatOffset = entity.getHeatSource() == 1 ? 6.72D / 16.0D : 0.0D;
        // The column runs from the base top (7 pixels) to the vessel top plus 0.03. Example: a
        // burner with an Erlenmeyer flask gives 0.42 + 0.6375 + 0.03 = 1.0875 blocks, or 17.4
        // pixels. The 1.75 cap keeps it at most 28 pixels, the top of the upper placeholder.
        double top = Math.min(1.75D, heatOffset + vesselTopY(entity.getFlask()) + 0.03D);
        return class_2248.method_9541(4.0D, 7.0D, 4.0D, 12.0D, top * 16.0D, 12.0D);
    }

    private static class_265 upperZoneShape(TitrationStandBlockEntity entity) {
        // Upper-slot hit shape. The gas receiver box is collected first and kept in every branch.
        // After that, the first matching attachment adds its scaled boxes, checked in the order
        // funnel, cuvette, test tube, burette, delivery tube, condenser.
        double lift = upperAttachmentLiftY(entity);
        class_265 shape = class_259.method_1073();
        if (!entity.getGasReceiver().method_7960()) {
            shape = class_259.method_1084(shape, shapeOf(clampGasReceiverBox(entity, 0.0D)));
        }
        if (entity.isFunnelAttached()) {
            // The funnel box uses the receiver-aligned shift and the lift, so it follows the lower
            // vessel's height.
            return class_259.method_1084(shape, shapeOf(scaledUpperBox(receiverAlignedAttachmentShiftX(entity), lift, 0.35D, 0.50D,
                    0.32D, 0.84D, 0.84D, 0.68D))).method_1097();
        }
        var upper = entity.getBurette();
        double shiftX = receiverAlignedAttachmentShiftX(entity);
        if (upper.method_31574(ModItems.CUVETTE)) {
            // Cuvette and test tube are not aligned to the receiver. They shift +0.1 in x only
            // when a lower vessel is mounted.
            return class_259.method_1084(shape, shapeOf(scaledUpperBox(entity.getFlask().method_7960() ? 0.0D : 0.1D, lift, 0.525D, 0.585D,
                    0.45D, 0.625D, 0.935D, 0.55D))).method_1097();
        }
        if (upper.method_31574(ModItems.TEST_TUBE)) {
            return class_259.method_1084(shape, shapeOf(scaledUpperBox(entity.getFlask().method_7960() ? 0.0D : 0.1D, lift, 0.425D, 0.465D,
                    0.442D, 0.665D, 1.025D, 0.558D))).method_1097();
        }
        if (upper.method_31574(ModItems.BURETTE)) {
            // With an automatic stopcock the burette box widens from 0.655 to 0.710 in local x
            // before scaling.
            double maxX = entity.hasAutomaticStopcock() ? 0.710D : 0.655D;
            return class_259.method_1084(shape, shapeOf(scaledUpperBox(shiftX, lift, 0.495D, 0.59D,
                    0.375D, maxX, 2.16D, 0.585D))).method_1097();
        }
        if (entity.isDeliveryTubeAttached()) {
            for (var box : upperDeliveryTubeBodyBoxes(entity, 0.0D)) {
                shape = class_259.method_1084(shape, shapeOf(box));
            }
            return shape.method_1097();
        }
        if (entity.isCondenserAttached()) {
            // Local x of the condenser outlet. The outlet arm and the down-pipe both span 0.03 on
            // each side of it.
            double outletCenterX = 1.1047222222222222D;
            // Converts the condenser tip's height back into local units, because scaledUpperBox
            // computes y as lift + local × 0.72. The outlet box then ends exactly at
            // condenserTipY.
            double outletBottomY = (condenserTipY(entity) - lift) / UPPER_RENDER_SCALE;
            shape = class_259.method_17786(shape,
                    shapeOf(scaledUpperBox(shiftX, lift, 0.480D, 0.580D, 0.400D,
                            0.660D, 1.340D, 0.600D)),
                    shapeOf(scaledUpperBox(shiftX, lift, 0.620D, 1.220D, 0.475D,
                            outletCenterX + 0.030D, 1.270D, 0.525D)),
                    shapeOf(scaledUpperBox(shiftX, lift, outletCenterX - 0.030D, outletBottomY, 0.475D,
                            outletCenterX + 0.030D, 1.270D, 0.525D)));
        }
        // If no attachment matched and no gas receiver is clamped, the placeholder keeps the upper
        // region clickable.
        return shape.method_1110() ? EMPTY_UPPER_ZONE : shape.method_1097();
    }

    private static class_265 shapeOf(class_238 box) {
        // Multiplies each bound by 16, because the cuboid factory takes pixels while these boxes
        // are in block units.
        return class_2248.method_9541(
                box.field_1323 * 16.0D,
                box.field_1322 * 16.0D,
                box.field_1321 * 16.0D,
                box.field_1320 * 16.0D,
                box.field_1325 * 16.0D,
                box.field_1324 * 16.0D);
    }

    private static class_265 facingShape(class_2680 state, class_265 north) {
        // Empty shapes are returned as they are. Anything else is looked up in the facing map
        // built from the north shape.
        if (north.method_1110()) {
            return north;
        }
        return ShapeUtil.createHorizontalFacingShapeMap(north).get(state.method_11654(FACING));
    }

    protected class_2464 method_9604(class_2680 state) {
        // Rendered as a regular block model.
        return class_2464.field_11458;
    }

    @Override
    protected class_9062 method_55765(class_1799 stack,
            class_2680 state,
            class_1937 world,
            class_2338 pos,
            class_1657 player,
            class_1268 hand,
            class_3965 hit) {
        // Item use. Branches are tried in a fixed order and the first that applies returns, so an
        // earlier branch can shadow a later one for the same item. Without a stand entity, or with
        // an empty hand, the call passes on to the empty-hand use below.
        if (!(world.method_8321(pos) instanceof TitrationStandBlockEntity entity)) {
            return class_9062.field_47731;
        }
        if (stack.method_7960()) {
            return class_9062.field_47731;
        }
        // Bunsen burner and cooling basin items skip every branch here and reach the final result
        // at the bottom.
        if (!stack.method_31574(ModBlocks.BUNSEN_BURNER.method_8389())
                && !stack.method_31574(ModBlocks.COOLING_BASIN.method_8389())) {
            // The bath counts as aimed at when the basin is mounted and the hit is less than 0.30
            // above the block base. That matches the basin's 4.8-pixel band in targetPart. A hit
            // at y + 0.25 qualifies; one at y + 0.35 does not.
            boolean aimingAtCoolingBath = entity.getHeatSource() == 2
                    && hit.method_17784().method_10214() - pos.method_10264() < 0.30D;
            // A water bucket fills an empty bath. The state change, sync and sound run only on the
            // server; both sides report success.
            if (aimingAtCoolingBath && stack.method_31574(class_1802.field_8705)
                    && !entity.hasCoolingBasinWater()) {
                if (!world.method_8608()) {
                    entity.setCoolingBasinWater(true);
                    entity.sync();
                    // Creative players keep the water bucket; everyone else gets an empty bucket
                    // in its place.
                    if (!player.method_7337()) {
                        player.method_6122(hand, new class_1799(class_1802.field_8550));
                    }
                    world.method_8396(null, pos, LaboratorySoundFamilies.LIQUID_POUR,
                            class_3419.field_15245, 0.45F, 0.92F);
                }
                return class_9062.field_47728;
            }
            // A water bottle fills the bath the same way, and SolutionContainer empties the
            // bottle.
            if (aimingAtCoolingBath && SolutionContainer.isWaterBottle(stack)
                    && !entity.hasCoolingBasinWater()) {
                if (!world.method_8608()) {
                    entity.setCoolingBasinWater(true);
                    entity.sync();
                    SolutionContainer.emptyWaterBottle(stack, player);
                    world.method_8396(null, pos, LaboratorySoundFamilies.LIQUID_POUR,
                            class_3419.field_15245, 0.40F, 1.02F);
                }
                return class_9062.field_47728;
            }
            // An empty bucket drains a filled bath. The stack exchange swaps one empty bucket for
            // a water bucket.
            if (aimingAtCoolingBath && stack.method_31574(class_1802.field_8550)
                    && entity.hasCoolingBasinWater()) {
                if (!world.method_8608()) {
                    entity.setCoolingBasinWater(false);
                    entity.sync();
                    if (!player.method_7337()) {
                        player.method_6122(hand, class_5328.method_30270(stack, player, new class_1799(class_1802.field_8705), false));
                    }
                    world.method_8396(null, pos, ModSounds.ITEM_LAB_WATER_COLLECT,
                            class_3419.field_15245, 0.32F, 0.94F);
                }
                return class_9062.field_47728;
            }
            // Flint and steel on a lower vessel with an eudiometer water bath sparks the immersed
            // sample. The client only reports success. The server reads the sample before sparking
            // and passes both it and the result to BeakerBlock.finishEudiometerSpark.
            if (stack.method_31574(class_1802.field_8884)
                    && entity.hasEudiometerWaterBath()
                    && targetPart(hit, pos, entity) == TargetPart.LOWER_VESSEL) {
                if (world.method_8608()) {
                    return class_9062.field_47728;
                }
                var initial = entity.getImmersedEudiometerSample();
                var result = entity.sparkEudiometer();
                // An unchanged result means no reactive pair. The player gets an action-bar
                // message and the use fails.
                if (!result.changed()) {
                    player.method_7353(class_2561.method_43471(
                            "message.immersive-science.eudiometer.no_reactive_pair"), true);
                    return class_9062.field_47733;
                }
                BeakerBlock.finishEudiometerSpark(world, pos, player, stack, initial, result);
                return class_9062.field_47728;
            }
            // Fuelling the mounted heat source is tried before any slot logic; the entity decides
            // what counts as fuel.
            if (entity.fuelHeatSource(stack, player)) {
                return class_9062.field_47728;
            }
            var aimedPart = targetPart(hit, pos, entity);
            // The distillate receiver target wins over upper. Upper means the upper attachment is
            // aimed at, or an empty slot hit above upperThreshold.
            boolean receiverTarget = aimedPart == TargetPart.DISTILLATE_RECEIVER;
            boolean upper = aimedPart == TargetPart.UPPER_ATTACHMENT
                    || (aimedPart == TargetPart.EMPTY_SLOT && isUpperHit(hit, pos, entity));
            // Each upper-slot insertion below needs a specific item. The entity call returns false
            // when its own preconditions fail, which lets the chain continue.
            if (upper && stack.method_31574(ModItems.EUDIOMETER)
                    && entity.insertGasReceiver(stack, player)) {
                return class_9062.field_47728;
            }
            if (upper && stack.method_31574(ModItems.CHROMATOGRAPHY_RESIN)
                    && entity.packColumn(stack, player)) {
                return class_9062.field_47728;
            }
            if (upper && stack.method_31574(ModItems.AUTOMATIC_STOPCOCK)
                    && entity.installAutomaticStopcock(stack, player)) {
                return class_9062.field_47728;
            }
            // A graduated cylinder aimed high becomes the distillate receiver, but only when a
            // condenser is attached.
            if (upper && stack.method_7909() == ModBlocks.GRADUATED_CYLINDER.method_8389()
                    && entity.isCondenserAttached()
                    && entity.insertDistillateReceiver(stack, player)) {
                return class_9062.field_47728;
            }
            if (upper && stack.method_31574(ModItems.FILTER_PAPER)
                    && entity.isFunnelAttached()
                    && entity.insertFilterPaper(stack, player)) {
                return class_9062.field_47728;
            }
            // The vessel the rest of this method fills or drains: the receiver if aimed at, else
            // the upper slot for an upper hit, else the lower vessel. It may be an empty stack.
            var attached = receiverTarget ? entity.getDistillateReceiver()
                    : upper ? entity.getBurette() : entity.getFlask();
            // A delivery tube aimed low at a water-bath beaker installs the bath delivery tube. It
            // is refused if a bath tube is already installed or a stand delivery tube is attached.
            // The client returns success without installing.
            if (!upper && entity.hasEudiometerWaterBath()
                    && stack.method_31574(ModItems.DELIVERY_TUBE)) {
                if (entity.isWaterBathDeliveryTubeInstalled() || entity.isDeliveryTubeAttached()) {
                    return class_9062.field_47733;
                }
                if (!world.method_8608()
                        && entity.installWaterBathDeliveryTube(stack, player)) {
                    player.method_7353(class_2561.method_43471(
                            "message.immersive-science.eudiometer.delivery_installed"), true);
                }
                return class_9062.field_47728;
            }
            // Portable gas transfer. The held vessel's profile must store gas and the item must
            // hold a gas solution. A ready receiver is also required: the clamped eudiometer for
            // an upper hit, or a connected bath eudiometer when aiming at the lower vessel. A
            // returned amount of zero or less means nothing was queued.
            if (VesselProfile.from(stack).map(VesselProfile::canStoreGas).orElse(false)
                    && stack.method_57824(ModDataComponentTypes.SOLUTION)
                            instanceof SolutionComponent sourceGas
                    && sourceGas.isGas()
                    && ((upper && entity.hasActiveClampEudiometerReceiver())
                            || (!upper && attached == entity.getFlask()
                                    && entity.hasConnectedWaterBathEudiometerReceiver()))) {
                if (world.method_8608()) {
                    return class_9062.field_47728;
                }
                int queuedMb = entity.queuePortableGasSource(stack);
                if (queuedMb <= 0) {
                    // The message chosen depends on whether any eudiometer receiver is connected:
                    // with one connected it is reported full, otherwise a delivery tube is asked
                    // for.
                    player.method_7353(class_2561.method_43471(entity.hasConnectedEudiometerReceiver()
                            ? "message.immersive-science.eudiometer.full"
                            : "message.immersive-science.eudiometer.delivery_tube_required"), true);
                    return class_9062.field_47733;
                }
                world.method_8396(null, pos, ModSounds.ITEM_EUDIOMETER_TRANSFER,
                        class_3419.field_15245, 0.22F, 1.0F);
                player.method_7353(class_2561.method_43469(
                        "message.immersive-science.eudiometer.transferred", queuedMb), true);
                return class_9062.field_47728;
            }
            // Pouring into a mounted funnel. Checks run in order: a held lower-type vessel with no
            // solution is refused, filter paper must be present, the solid tray must be empty, and
            // the paper must still be the unused item. Each refusal messages on the server only.
            if (!attached.method_7960() && attached == entity.getBurette()
                    && entity.isFunnelAttached()) {
                if (isLowerGlassware(stack)
                        && !stack.method_57826(ModDataComponentTypes.SOLUTION)) {
                    return class_9062.field_47733;
                }
                if (entity.getFilterPaper().method_7960()) {
                    if (!world.method_8608()) player.method_7353(class_2561.method_43471(
                            "message.immersive-science.ring_stand.needs_filter_paper"), true);
                    return class_9062.field_47733;
                }
                if (!entity.getFilteredOutput().method_7960()) {
                    if (!world.method_8608()) player.method_7353(class_2561.method_43471(
                            "message.immersive-science.ring_stand.collect_filtered_output"), true);
                    return class_9062.field_47733;
                }
                if (!entity.getFilterPaper().method_31574(ModItems.FILTER_PAPER)) {
                    if (!world.method_8608()) player.method_7353(class_2561.method_43471(
                            "message.immersive-science.ring_stand.remove_spent_filter_paper"), true);
                    return class_9062.field_47733;
                }
                if (world.method_8608()) return class_9062.field_47728;
                // Moves at most 500 mB into the funnel through the entity. A null result means
                // nothing happened and counts as failure.
                var result = transferTransactional(stack, null, 500, player, world, pos,
                        solution -> entity.receiveIntoFunnel(solution, player));
                if (result != null) return result == class_1269.field_5812
                        ? class_9062.field_47728 : class_9062.field_47733;
                return class_9062.field_47733;
            }
            if (!attached.method_7960()) {
                // A packed column refuses a held solution that the entity rates incompatible with
                // a liquid column, before any transfer starts.
                if (attached == entity.getBurette()
                        && entity.isColumnPacked()
                        && stack.method_57824(ModDataComponentTypes.SOLUTION)
                                instanceof SolutionComponent incomingColumnSample
                        && !entity.isLiquidColumnSampleCompatible(incomingColumnSample)) {
                    if (!world.method_8608()) {
                        player.method_7353(class_2561.method_43471(
                                "message.immersive-science.column.gas_phase_rejected"), true);
                    }
                    return class_9062.field_47733;
                }
                // Vessels whose profile disallows mounted liquid transfer end the use. Items with
                // no profile are allowed.
                if (VesselProfile.from(attached)
                        .map(profile -> !profile.supportsMountedLiquidTransfer())
                        .orElse(false)) {
                    return class_9062.field_47733;
                }
                // A held lower-type vessel without a solution ends the use before any transfer.
                if (isLowerGlassware(stack)
                        && !stack.method_57826(ModDataComponentTypes.SOLUTION)) {
                    return class_9062.field_47733;
                }
                // Capacity comes from the mounted vessel's profile. If no profile matches, the
                // Erlenmeyer flask capacity is used.
                var result = transferWithVessel(stack, attached,
                        VesselProfile.from(attached).map(VesselProfile::capacityMb)
                                .orElse(VesselProfile.ERLENMEYER_FLASK.capacityMb()),
                        player, world, pos, solution -> {
                            // Receives the mounted vessel's resulting solution. Null means it was
                            // emptied, so the component is removed rather than set.
                            var storedSolution = solution;
                            // A solution entering a packed column is marked
                            // chromatography-resolved when this player's research already resolves
                            // its molecule set.
                            if (storedSolution != null
                                    && attached == entity.getBurette()
                                    && entity.isColumnPacked()
                                    && !storedSolution.isChromatographyResolved()
                                    && ChemistryResearchComponent.get(player)
                                            .isMixtureResolved(storedSolution.getMoleculeUuids())) {
                                storedSolution = storedSolution
                                        .withChromatographyResolved(true);
                            }
                            if (storedSolution == null) {
                                attached.method_57381(ModDataComponentTypes.SOLUTION);
                            } else {
                                attached.method_57379(ModDataComponentTypes.SOLUTION,
                                        storedSolution);
                            }
                            // Any change to the upper slot also runs the entity's column update.
                            if (attached == entity.getBurette()) {
                                entity.onColumnSolutionChanged();
                            }
                        });
                if (result != null) {
                    if (result == class_1269.field_5812) {
                        // The distillate receiver is not a mounted solution slot, so only lower
                        // and upper changes notify the entity. Sync runs after every successful
                        // transfer.
                        if (!receiverTarget) {
                            entity.onMountedSolutionChanged(attached == entity.getBurette());
                        }
                        entity.sync();
                    }
                    return result == class_1269.field_5812
                            ? class_9062.field_47728 : class_9062.field_47733;
                }
            }
            // Reaching here with a mounted vessel means no transfer took place. Only a lower hit
            // with an empty upper slot may still mount an upper attachment.
            if (!attached.method_7960()) {
                if (!upper && entity.getBurette().method_7960()
                        && insertUpperAttachment(stack, entity, player)) {
                    return class_9062.field_47728;
                }
                return class_9062.field_47733;
            }
            // The aimed slot is empty. The upper attachment is tried first, then, if the lower
            // slot is empty, the held item as a lower vessel.
            if (entity.getBurette().method_7960()
                    && insertUpperAttachment(stack, entity, player)) {
                return class_9062.field_47728;
            }
            if (entity.getFlask().method_7960() && isLowerGlassware(stack)) {
                // A beaker carrying test tubes cannot be placed on the stand.
                if (hasContainedTestTubes(stack)) {
                    if (!world.method_8608()) player.method_7353(class_2561.method_43471(
                            "message.immersive-science.ring_stand.beaker_test_tubes"), true);
                    return class_9062.field_47733;
                }
                var profile = VesselProfile.from(stack).orElse(null);
                // Over a burner, a vessel whose profile cannot be clamped is refused with a
                // message naming it. Items without a profile pass this check.
                if (entity.getHeatSource() == 1
                        && profile != null && !profile.canBeClamped()) {
                    if (!world.method_8608()) player.method_7353(class_2561.method_43469(
                            "message.immersive-science.ring_stand.requires_clamp",
                            stack.method_7964()), true);
                    return class_9062.field_47733;
                }
                if (entity.insertFlask(stack, player)) return class_9062.field_47728;
            }
            return class_9062.field_47733;
        }
        return class_9062.field_47733;
    }

    @Override
    public int getMaxVolume() {
        // Capacity in mB reported through SolutionContainer.
        return 500;
    }

    public static boolean isLowerGlassware(class_1799 stack) {
        // Lower glassware is any item whose vessel profile supports the ring stand.
        return VesselProfile.from(stack)
                .filter(VesselProfile::supportsRingStand)
                .isPresent();
    }

    /**
     * True only for a beaker whose test-tube rack lists at least one tube. An eudiometer
     * water-bath assembly is exempt even if it carries a rack.
     */
    public static boolean hasContainedTestTubes(class_1799 stack) {
        var rack = stack.method_57824(ModDataComponentTypes.TEST_TUBE_RACK);
        if (EudiometerWaterBath.isAssembly(stack)) {
            return false;
        }
        return stack.method_31574(ModBlocks.BEAKER.method_8389())
                && rack != null
                && !rack.tubes().isEmpty();
    }

    private static boolean insertUpperAttachment(class_1799 stack,
            TitrationStandBlockEntity entity,
            class_1657 player) {
        // Guards run before any insertion. With a gas receiver clamped, only a delivery tube may
        // join. A delivery tube is refused when the bath tube is installed. With a distillate
        // receiver present, only a condenser may join. Unknown items return false.
        if (!entity.getGasReceiver().method_7960()
                && !stack.method_31574(ModItems.DELIVERY_TUBE)) return false;
        if (stack.method_31574(ModItems.DELIVERY_TUBE)
                && entity.isWaterBathDeliveryTubeInstalled()) return false;
        if (!entity.getDistillateReceiver().method_7960()
                && !stack.method_31574(ModItems.CONDENSER)) return false;
        if (stack.method_31574(ModItems.BURETTE))
            return entity.insertBurette(stack, player);
        if (stack.method_31574(ModItems.CUVETTE))
            return entity.insertCuvette(stack, player);
        if (stack.method_31574(ModItems.TEST_TUBE))
            return entity.insertTestTube(stack, player);
        if (stack.method_31574(ModItems.BUCHNER_FUNNEL))
            return entity.insertBuchnerFunnel(stack, player);
        if (stack.method_31574(ModItems.DELIVERY_TUBE))
            return entity.insertDeliveryTube(stack, player);
        if (stack.method_31574(ModItems.CONDENSER))
            return entity.insertCondenser(stack, player);
        return false;
    }

    public static double vesselTopY(class_1799 flask) {
        // Vessel top in blocks above the base, per item. Volumetric flask 0.746875, Erlenmeyer
        // 0.6375, graduated cylinder 0.475, and any other item 8.10 / 16 = 0.50625.
        if (flask.method_31574(ModBlocks.VOLUMETRIC_FLASK.method_8389())) return 11.95D / 16.0D;
        if (flask.method_31574(ModBlocks.ERLENMEYER_FLASK.method_8389())) return 10.20D / 16.0D;
        if (flask.method_31574(ModBlocks.GRADUATED_CYLINDER.method_8389())) return 7.60D / 16.0D;
        return 8.10D / 16.0D;
    }

    public static double receiverTopY(TitrationStandBlockEntity entity) {
        // Height of the lower vessel's mouth: heat lift plus vesselTopY, or 0 with no vessel. Lift
        // is 0.09 on the basin and 0.42 on the burner. Example: a burner with a volumetric flask
        // gives 0.42 + 0.746875 = 1.166875.
        if (entity.getFlask().method_7960()) {
            return 0.0D;
        }
        if (entity.getHeatSource() == 2) {
            return 1.44D / 16.0D + vesselTopY(entity.getFlask());
        }
        return (entity.getHeatSource() == 1
                ? 6.72D / 16.0D
                : 0.0D) + vesselTopY(entity.getFlask());
    }

    public static double formationReceiverTopY(TitrationStandBlockEntity entity) {
        // Like receiverTopY, but with no lower vessel it uses the top height the entity remembers.
        // Upper attachments and the distillate receiver therefore keep their place while the
        // vessel is out.
        if (!entity.getFlask().method_7960()) {
            return receiverTopY(entity);
        }
        double rememberedVesselTop = entity.getLastReceiverVesselTopY();
        if (entity.getHeatSource() == 2) {
            return 1.44D / 16.0D + rememberedVesselTop;
        }
        return (entity.getHeatSource() == 1
                ? 6.72D / 16.0D
                : 0.0D) + rememberedVesselTop;
    }

    public static double distillateReceiverTopY(TitrationStandBlockEntity entity) {
        // The receiver top is always DISTILLATE_RECEIVER_MODEL_HEIGHT (0.475) above its bottom.
        return distillateReceiverBottomY(entity) + DISTILLATE_RECEIVER_MODEL_HEIGHT;
    }

    public static double distillateReceiverBottomY(TitrationStandBlockEntity entity) {
        // The bottom sits 0.0624 below the receiver top, minus the model height, and never below
        // 0.055. Example: a burner with an Erlenmeyer flask gives 1.0575 − 0.0624 − 0.475 =
        // 0.5201. With no heat source and a remembered top of 0, the result clamps to 0.055.
        double alignedTop = formationReceiverTopY(entity) - 0.03D
                + -0.03239999999999995D;
        return Math.max(0.055D, alignedTop - DISTILLATE_RECEIVER_MODEL_HEIGHT);
    }

    public static double condenserTipY(TitrationStandBlockEntity entity) {
        // The condenser tip sits 0.0756 above the receiver top. With the example above: 0.9951 +
        // 0.0756 = 1.0707.
        return distillateReceiverTopY(entity)
                + 0.07559999999999999D;
    }

    /**
     * Offset added to every upper attachment's local y. upperAttachmentBottomY adds the matching
     * constants back, so the burette bottom lands 0.08 above the receiver top, the funnel and
     * delivery tube 0.03 below it, and the condenser 0.0876 below. Example: a burner, Erlenmeyer
     * flask and burette give 1.0575 + 0.08 − 0.4248 = 0.7127. Any other upper item gets 0.
     */
    public static double upperAttachmentLiftY(TitrationStandBlockEntity entity) {
        double receiverTop = formationReceiverTopY(entity);
        if (entity.getBurette().method_31574(ModItems.BURETTE)) {
            return receiverTop + BURETTE_RECEIVER_CLEARANCE
                    - 0.42479999999999996D;
        }
        if (entity.isFunnelAttached()) {
            return receiverTop - FUNNEL_INSERT_DEPTH
                    - 0.3816D;
        }
        if (entity.isDeliveryTubeAttached()) {
            return receiverTop - FUNNEL_INSERT_DEPTH - 0.396D;
        }
        if (entity.isCondenserAttached()) {
            return receiverTop - FUNNEL_INSERT_DEPTH - 0.41759999999999997D;
        }
        return 0.0D;
    }

    public static double lowerAttachmentClampY(TitrationStandBlockEntity entity) {
        // Grips the vessel at 65% of its top height above the burner lift. An Erlenmeyer flask
        // gives 0.42 + 0.6375 × 0.65 = 0.834375. Every caller uses it only with the burner
        // mounted.
        return 6.72D / 16.0D + vesselTopY(entity.getFlask()) * 0.65D;
    }

    public static double upperAttachmentClampLocalY(TitrationStandBlockEntity entity) {
        // Local clamp height for each upper item, checked burette first. Anything unlisted uses
        // 0.88.
        if (entity.getBurette().method_31574(ModItems.BURETTE)) return 1.10D;
        if (entity.getBurette().method_31574(ModItems.CONDENSER)) return 0.95D;
        if (entity.isDeliveryTubeAttached()) return 0.72D;
        if (entity.isFunnelAttached()) return 0.6D;
        return 0.88D;
    }

    public static double upperAttachmentClampY(TitrationStandBlockEntity entity) {
        // World clamp height is the lift plus the local height scaled by 0.72. Burette example:
        // 0.7127 + 1.10 × 0.72 = 1.5047.
        return upperAttachmentLiftY(entity) + upperAttachmentClampLocalY(entity) * UPPER_RENDER_SCALE;
    }

    public static double clampEudiometerCenterX(TitrationStandBlockEntity entity) {
        // With a delivery tube attached, the eudiometer lines up with the receiver shift.
        // Otherwise it shifts 0.1 only when a lower vessel is mounted.
        double upperShiftX = entity.isDeliveryTubeAttached()
                ? receiverAlignedAttachmentShiftX(entity)
                : (entity.getFlask().method_7960() ? 0.0D : 0.1D);
        // Stored eudiometers sit at 0.575 from the shift. An active receiver sits at 0.57 + 0.252
        // = 0.822, the same x used as the delivery source in lowerDeliveryTubeBodyBoxes.
        if (!entity.hasActiveClampEudiometerReceiver()) {
            return upperShiftX + STORED_EUDIOMETER_CENTER_X;
        }
        return upperShiftX + 0.57D + 0.25200000000000006D;
    }

    public static double clampEudiometerOriginY(TitrationStandBlockEntity entity) {
        // Model origin: the lift plus 0.6408 when active as a receiver, or plus 0.5 when stored.
        return upperAttachmentLiftY(entity)
                + (entity.hasActiveClampEudiometerReceiver()
                        ? 0.6408D
                        : STORED_EUDIOMETER_BOTTOM_Y);
    }

    public static double clampEudiometerClampY(TitrationStandBlockEntity entity) {
        return clampEudiometerOriginY(entity) + EUDIOMETER_GRIP_Y;
    }

    public static double distillateReceiverClampY(TitrationStandBlockEntity entity) {
        // The receiver clamp grips 0.437 above the receiver bottom.
        return distillateReceiverBottomY(entity) + 0.437D;
    }

    public static double receiverAlignedAttachmentShiftX(TitrationStandBlockEntity entity) {
        // Moves an attachment's local centre, scaled by 0.72 about pivot 0.57, onto the block
        // centre 0.5. Burette: 0.57 + 0.005 × 0.72 = 0.5736, shift −0.0736. Any other item: shift
        // −0.07.
        double localCenter = entity.getBurette().method_31574(ModItems.BURETTE)
                ? STORED_EUDIOMETER_CENTER_X
                : 0.57D;
        double renderedCenter = 0.57D + (localCenter - 0.57D) * UPPER_RENDER_SCALE;
        return 0.5D - renderedCenter;
    }

    /**
     * Bottom of the upper attachment in blocks, adding back the constants from
     * upperAttachmentLiftY. The condenser adds 0.360 against its 0.4176 subtraction, leaving it
     * 0.0876 below the receiver top. With nothing listed it returns the burner lift 0.42.
     */
    private static double upperAttachmentBottomY(TitrationStandBlockEntity entity) {
        double lift = upperAttachmentLiftY(entity);
        if (entity.getBurette().method_31574(ModItems.BURETTE)) {
            return lift + 0.42479999999999996D;
        }
        if (entity.isFunnelAttached()) {
            return lift + 0.3816D;
        }
        if (entity.isDeliveryTubeAttached()) {
            return lift + 0.396D;
        }
        if (entity.isCondenserAttached()) {
            return lift + 0.360D;
        }
        return 6.72D / 16.0D;
    }

    /**
     * Default split height, in blocks above the base, between lower and upper hits.
     */
    private static final double DEFAULT_UPPER_THRESHOLD = 1.05;

    private static double upperThreshold(TitrationStandBlockEntity entity) {
        // With the upper and gas receiver slots empty: 1.05 when there is no vessel or the basin
        // is mounted, else at least 0.05 above the vessel top. A burner and Erlenmeyer give 0.42 +
        // 0.6375 + 0.05 = 1.1075.
        if (entity.getBurette().method_7960() && entity.getGasReceiver().method_7960()) {
            if (entity.getFlask().method_7960()
                    || entity.getHeatSource() == 2) {
                return DEFAULT_UPPER_THRESHOLD;
            }
            double heatOffset = entity.getHeatSource() == 1
                    ? 6.72D / 16.0D
                    : 0.0D;
            return Math.max(DEFAULT_UPPER_THRESHOLD,
                    heatOffset + vesselTopY(entity.getFlask()) + 0.05D);
        }
        double receiverTop = formationReceiverTopY(entity);
        double upperBottom = upperAttachmentBottomY(entity);
        // A funnel splits at the receiver top. Other attachments split midway between the receiver
        // top and the attachment bottom, never below 0.42. Burette example: (1.0575 + 1.1375) / 2
        // = 1.0975.
        if (entity.isFunnelAttached()) {
            return receiverTop;
        }
        return Math.max(6.72D / 16.0D, (receiverTop + upperBottom) * 0.5D);
    }

    private static boolean isUpperHit(class_3965 hit, class_2338 pos,
            TitrationStandBlockEntity entity) {
        // Compares the hit's height above the block base with upperThreshold.
        return hit.method_17784().method_10214() - pos.method_10264()
                > upperThreshold(entity);
    }

    private static boolean isDistillateReceiverHit(class_3965 hit,
            class_2338 pos,
            TitrationStandBlockEntity entity) {
        // Tests the hit against the receiver only when one is mounted. The hit is first rotated
        // into the north frame.
        if (entity.getDistillateReceiver().method_7960()) {
            return false;
        }
        double worldX = hit.method_17784().method_10216() - pos.method_10263();
        double worldZ = hit.method_17784().method_10215() - pos.method_10260();
        var facing = entity.method_11010().method_11654(FACING);
        double localX;
        double localZ;
        // Same rotation as toStandLocal: south mirrors both axes, west and east swap them. Facing
        // south, a world offset of (0.2, 0.3) becomes local (0.8, 0.7).
        switch (facing) {
            case field_11035 -> {
                localX = 1.0D - worldX;
                localZ = 1.0D - worldZ;
            }
            case field_11039 -> {
                localX = 1.0D - worldZ;
                localZ = worldX;
            }
            case field_11034 -> {
                localX = worldZ;
                localZ = 1.0D - worldX;
            }
            default -> {
                localX = worldX;
                localZ = worldZ;
            }
        }
        double localY = hit.method_17784().method_10214() - pos.method_10264();
        // The window is x 0.71 to 1.045 and z 0.32 to 0.68, with height padded 0.04 below and 0.05
        // above the receiver.
        return localX >= 0.71D
                && localX <= 1.045D
                && localZ >= 0.32D
                && localZ <= 0.68D
                && localY >= distillateReceiverBottomY(entity) - 0.04D
                && localY <= distillateReceiverTopY(entity) + 0.05D;
    }

    public static boolean isDeliveryValveLeverHit(class_2680 state,
            class_2338 pos,
            class_3965 hit,
            class_243 rayOrigin,
            TitrationStandBlockEntity entity) {
        // Accepts either delivery tube target. Each tube's lever box is part of its box list, so a
        // hit on the lever counts here just as in isDeliveryTubeBodyHit.
        return preciseTarget(state, pos, hit, rayOrigin, entity).isDeliveryTube();
    }

    public static boolean isGasReceiverBodyHit(class_2680 state,
            class_2338 pos,
            class_3965 hit,
            class_243 rayOrigin,
            TitrationStandBlockEntity entity) {
        // True only when the gas receiver body is the nearest box along the ray.
        return preciseTarget(state, pos, hit, rayOrigin, entity) == PreciseTarget.GAS_RECEIVER;
    }

    public static boolean isDeliveryTubeBodyHit(class_2680 state,
            class_2338 pos,
            class_3965 hit,
            class_243 rayOrigin,
            TitrationStandBlockEntity entity) {
        return preciseTarget(state, pos, hit, rayOrigin, entity).isDeliveryTube();
    }

    private static class_238 clampGasReceiverBox(TitrationStandBlockEntity entity, double tolerance) {
        // The body is 0.1 wide in x and spans z 0.45 to 0.55. A plugged stored eudiometer starts
        // 0.018 below its origin, otherwise at its mouth 0.02 above. It always ends 0.975 above
        // the origin. The tolerance grows every side.
        double centerX = clampEudiometerCenterX(entity);
        double originY = clampEudiometerOriginY(entity);
        double bottom = originY + (entity.hasPluggedClampEudiometerStorage()
                ? EUDIOMETER_PLUG_BOTTOM_Y
                : EUDIOMETER_MOUTH_Y);
        return new class_238(centerX - EUDIOMETER_BODY_RADIUS,
                bottom,
                0.45D,
                centerX + EUDIOMETER_BODY_RADIUS,
                originY + EUDIOMETER_CAP_TOP_Y,
                0.55D).method_1014(tolerance);
    }

    private static List<class_238> upperDeliveryTubeBodyBoxes(
            TitrationStandBlockEntity entity,
            double tolerance) {
        // Tube boxes in local units, each placed by scaledUpperBox and grown by the tolerance:
        // five tube pieces, then the valve lever. The list returned is unmodifiable.
        double shiftX = receiverAlignedAttachmentShiftX(entity);
        double liftY = upperAttachmentLiftY(entity);
        var boxes = new ArrayList<class_238>();
        boxes.add(scaledUpperBox(shiftX, liftY, 0.555D, 0.610D, 0.475D, 0.585D,
                0.910D, 0.525D).method_1014(tolerance));
        boxes.add(scaledUpperBox(shiftX, liftY, 0.575D, 0.870D, 0.475D, 0.920D,
                0.920D, 0.525D).method_1014(tolerance));
        boxes.add(scaledUpperBox(shiftX, liftY, 0.740D, 0.882D, 0.525D, 0.760D,
                0.908D, 0.650D).method_1014(tolerance));
        boxes.add(scaledUpperBox(shiftX, liftY, 0.900D, 0.870D, 0.480D, 0.940D,
                deliveryTubeTipLocalY(), 0.520D).method_1014(tolerance));
        boxes.add(scaledUpperBox(shiftX, liftY, 0.730D, 0.855D, 0.465D, 0.770D,
                0.935D, 0.535D).method_1014(tolerance));
        boxes.add(upperDeliveryValveLeverBox(entity).method_1014(tolerance));
        return List.copyOf(boxes);
    }

    private static class_238 scaledUpperBox(
            double shiftX,
            double liftY,
            double minX,
            double minY,
            double minZ,
            double maxX,
            double maxY,
            double maxZ) {
        // X and z scale by 0.72 about pivot (0.57, 0.5). Y scales from 0 and is then lifted, and x
        // is shifted. Example with shift −0.07 and lift 0.7: local x 0.67 gives −0.07 + 0.57 + 0.1
        // × 0.72 = 0.572, and local y 0.5 gives 0.7 + 0.36 = 1.06.
        double pivotX = 0.570D;
        double pivotZ = 0.500D;
        return new class_238(
                shiftX + pivotX + (minX - pivotX) * UPPER_RENDER_SCALE,
                liftY + minY * UPPER_RENDER_SCALE,
                pivotZ + (minZ - pivotZ) * UPPER_RENDER_SCALE,
                shiftX + pivotX + (maxX - pivotX) * UPPER_RENDER_SCALE,
                liftY + maxY * UPPER_RENDER_SCALE,
                pivotZ + (maxZ - pivotZ) * UPPER_RENDER_SCALE);
    }

    private static double deliveryTubeTipLocalY() {
        double innerInsertion = 0.11175D;
        // The insertion length is divided by the scale so that, after scaledUpperBox multiplies by
        // 0.72, the tip rises by exactly 0.11175 blocks. 0.917778 + 0.155208 = 1.072986.
        return 0.9177777777777778D + innerInsertion / UPPER_RENDER_SCALE;
    }

    private static class_238 upperDeliveryValveLeverBox(TitrationStandBlockEntity entity) {
        var route = entity.getDeliveryTubeValve().route();
        // The lever follows the valve route. Closed lies across z (0.44 to 0.56). Ambient swings
        // toward +x (0.75 to 0.835). Any other route swings toward −x (0.665 to 0.75).
        boolean closed = route == DeliveryTubeValveComponent.ValveRoute.CLOSED;
        boolean ambient = route == DeliveryTubeValveComponent.ValveRoute.AMBIENT;
        double localMinX = closed ? 0.740D : ambient ? 0.750D : 0.665D;
        double localMaxX = closed ? 0.760D : ambient ? 0.835D : 0.750D;
        double localMinZ = closed ? 0.440D : 0.490D;
        double localMaxZ = closed ? 0.560D : 0.510D;
        double pivotX = 0.570D;
        double pivotZ = 0.500D;
        double shiftX = receiverAlignedAttachmentShiftX(entity);
        double liftY = upperAttachmentLiftY(entity);
        // X and z use the same pivot scaling as scaledUpperBox, while y uses fixed offsets above
        // the lift.
        return new class_238(
                shiftX + pivotX + (localMinX - pivotX) * UPPER_RENDER_SCALE,
                liftY + 0.6732D,
                pivotZ + (localMinZ - pivotZ) * UPPER_RENDER_SCALE,
                shiftX + pivotX + (localMaxX - pivotX) * UPPER_RENDER_SCALE,
                liftY + 0.68904D,
                pivotZ + (localMaxZ - pivotZ) * UPPER_RENDER_SCALE);
    }

    private static class_238 lowerDeliveryValveLeverBox(TitrationStandBlockEntity entity) {
        var route = entity.getDeliveryTubeValve().route();
        boolean closed = route == DeliveryTubeValveComponent.ValveRoute.CLOSED;
        boolean ambient = route == DeliveryTubeValveComponent.ValveRoute.AMBIENT;
        // The bath tube's lever is in plain block units, lifted by the heat source: 0.09 on the
        // basin, 0.42 on the burner.
        double yOffset = entity.getHeatSource() == 2
                ? 1.44D / 16.0D
                : entity.getHeatSource() == 1 ? 6.72D / 16.0D : 0.0D;
        // Closed lies across z at x 0.28 to 0.30; ambient spans x 0.28 to 0.37; other routes span
        // 0.235 to 0.325.
        return new class_238(
                closed ? 0.280 : ambient ? 0.280 : 0.235,
                yOffset + 0.558,
                closed ? 0.455 : 0.490,
                closed ? 0.300 : ambient ? 0.370 : 0.325,
                yOffset + 0.578,
                closed ? 0.545 : 0.510);
    }

    private static List<class_238> lowerDeliveryTubeBodyBoxes(
            TitrationStandBlockEntity entity,
            double tolerance) {
        // Bath tube boxes exist when the tube is installed in the bath, or when a stand delivery
        // tube feeds a bath eudiometer. Otherwise the list is empty.
        boolean rendered = entity.isWaterBathDeliveryTubeInstalled()
                || (entity.isDeliveryTubeAttached()
                        && entity.hasConnectedWaterBathEudiometerReceiver());
        if (!rendered) {
            return List.of();
        }
        // Every box height below is offset by this heat-source lift.
        double y = entity.getHeatSource() == 2
                ? 1.44D / 16.0D
                : entity.getHeatSource() == 1
                        ? 6.72D / 16.0D : 0.0D;
        var boxes = new ArrayList<>(List.of(
                new class_238(0.215, y + 0.520, 0.488,
                        0.355, y + 0.548, 0.512).method_1014(tolerance),
                new class_238(0.270, y + 0.521, 0.525,
                        0.290, y + 0.547, 0.650).method_1014(tolerance),
                new class_238(0.330, y + 0.100, 0.488,
                        0.358, y + 0.548, 0.512).method_1014(tolerance),
                new class_238(0.344, y + 0.078, 0.488,
                        0.500, y + 0.106, 0.512).method_1014(tolerance),
                new class_238(0.486, y + 0.045, 0.488,
                        0.514, y + 0.157, 0.512).method_1014(tolerance),
                new class_238(0.260, y + 0.510, 0.475,
                        0.300, y + 0.558, 0.525).method_1014(tolerance),
                lowerDeliveryValveLeverBox(entity).method_1014(tolerance)));
        // When a stand tube feeds the bath, two boxes join the clamp-side source to the bath run.
        // One is a riser at the active eudiometer's x, from 0.534 to the source height. The other
        // is a run at 0.52 to 0.548 between x 0.344 and the source.
        if (entity.isDeliveryTubeAttached()
                && entity.hasConnectedWaterBathEudiometerReceiver()) {
            double sourceX = receiverAlignedAttachmentShiftX(entity)
                    + 0.57D + 0.25200000000000006D;
            // Source height is kept relative to y, and the box heights below add y back, so the
            // riser ends at lift + 0.6444 in block space.
            double sourceY = upperAttachmentLiftY(entity)
                    + 0.6444D - y;
            double radius = 0.014D;
            boxes.add(new class_238(sourceX - radius, y + Math.min(0.534D, sourceY),
                    0.5D - radius,
                    sourceX + radius, y + Math.max(0.534D, sourceY + 0.020D),
                    0.5D + radius).method_1014(tolerance));
            boxes.add(new class_238(Math.min(0.344, sourceX), y + 0.520,
                    0.5D - radius,
                    Math.max(0.344, sourceX), y + 0.548,
                    0.5D + radius).method_1014(tolerance));
        }
        return List.copyOf(boxes);
    }

    private static class_238 rodClampBox(double clampY, double tolerance) {
        // Box on the stand rod at (0.205, 0.775) and height clampY: 0.12 across in x and z, 0.032
        // tall, grown by the tolerance.
        return new class_238(CLAMP_ROD_CENTER_X - CLAMP_ROD_HALF_WIDTH,
                clampY - CLAMP_ROD_HALF_HEIGHT,
                CLAMP_ROD_CENTER_Z - CLAMP_ROD_HALF_WIDTH,
                CLAMP_ROD_CENTER_X + CLAMP_ROD_HALF_WIDTH,
                clampY + CLAMP_ROD_HALF_HEIGHT,
                CLAMP_ROD_CENTER_Z + CLAMP_ROD_HALF_WIDTH).method_1014(tolerance);
    }

    private static class_265 attachmentClampInteractionShape(TitrationStandBlockEntity entity) {
        // Rod-clamp boxes for the targeting shape, one per occupied clamp; the lower clamp exists
        // only over a burner. These are the same boxes preciseTarget tests, without tolerance.
        class_265 shape = class_259.method_1073();
        if (!entity.getFlask().method_7960()
                && entity.getHeatSource() == 1) {
            shape = class_259.method_1084(shape,
                    shapeOf(rodClampBox(lowerAttachmentClampY(entity), 0.0D)));
        }
        if (!entity.getBurette().method_7960()) {
            shape = class_259.method_1084(shape,
                    shapeOf(rodClampBox(upperAttachmentClampY(entity), 0.0D)));
        }
        if (!entity.getGasReceiver().method_7960()) {
            shape = class_259.method_1084(shape,
                    shapeOf(rodClampBox(clampEudiometerClampY(entity), 0.0D)));
        }
        if (!entity.getDistillateReceiver().method_7960()) {
            shape = class_259.method_1084(shape,
                    shapeOf(rodClampBox(distillateReceiverClampY(entity), 0.0D)));
        }
        return shape;
    }

    private static class_265 attachmentClampShape(TitrationStandBlockEntity entity) {
        // Full clamp hardware for the visual outline. The gas receiver clamp is drawn only when it
        // is plugged storage or an active receiver. The targeting shape, by contrast, adds its rod
        // box whenever the slot holds an item.
        class_265 shape = class_259.method_1073();
        if (!entity.getFlask().method_7960() && entity.getHeatSource() == 1) {
            shape = class_259.method_1084(shape, clampHardwareShape(
                    lowerAttachmentClampY(entity), 0.51, 0.50, 0.07));
        }
        if (!entity.getBurette().method_7960()) {
            shape = class_259.method_1084(shape, clampHardwareShape(
                    upperAttachmentClampY(entity), upperAttachmentClampWorldX(entity), 0.50,
                    attachmentGripHalfSize(entity)));
        }
        if (entity.hasPluggedClampEudiometerStorage()
                || entity.hasActiveClampEudiometerReceiver()) {
            shape = class_259.method_1084(shape, clampHardwareShape(
                    clampEudiometerClampY(entity), clampEudiometerCenterX(entity), 0.50,
                    EUDIOMETER_BODY_RADIUS));
        }
        if (!entity.getDistillateReceiver().method_7960()) {
            shape = class_259.method_1084(shape, clampHardwareShape(
                    distillateReceiverClampY(entity),
                    DISTILLATE_RECEIVER_CENTER_X, 0.50,
                    0.105));
        }
        return shape.method_1097();
    }

    private static double attachmentGripHalfSize(TitrationStandBlockEntity entity) {
        // Jaw half-width per upper item, so the jaws close around its body; anything unlisted uses
        // 0.024.
        if (entity.getBurette().method_31574(ModItems.BURETTE)) return 0.048;
        if (entity.isFunnelAttached()) return 0.030;
        if (entity.isCondenserAttached()) return 0.073;
        if (entity.isDeliveryTubeAttached()) return 0.019;
        if (entity.getBurette().method_31574(ModItems.CUVETTE)) return 0.026;
        return 0.024;
    }

    private static double upperAttachmentClampWorldX(TitrationStandBlockEntity entity) {
        // Receiver-aligned items use the receiver shift; others use the 0 or 0.1 lower-vessel
        // shift.
        boolean receiverAligned = entity.getBurette().method_31574(ModItems.BURETTE)
                || entity.isFunnelAttached()
                || entity.isDeliveryTubeAttached()
                || entity.isCondenserAttached();
        double shiftX = receiverAligned
                ? receiverAlignedAttachmentShiftX(entity)
                : (entity.getFlask().method_7960() ? 0.0D : 0.1D);
        double localClampY = upperAttachmentClampLocalY(entity);
        // Local x is 0.57 for a delivery tube, condenser or funnel, and 0.575 otherwise, before
        // scaling about 0.57 by 0.72.
        double localX = entity.isDeliveryTubeAttached()
                || entity.isCondenserAttached()
                || entity.isFunnelAttached()
                ? 0.57D : STORED_EUDIOMETER_CENTER_X;
        // Example: local clamp height 0.88 gives 0.575 − 0.28 × sin 12° ≈ 0.5168, then x = shift +
        // 0.57 − 0.0532 × 0.72 ≈ shift + 0.5317.
        if (entity.getBurette().method_31574(ModItems.TEST_TUBE)) {
            // The test tube hangs tilted by 12 degrees, so its clamp point shifts sideways.
            localX = STORED_EUDIOMETER_CENTER_X
                    - (localClampY - 0.60D) * Math.sin(Math.toRadians(12.0D));
        }
        return shiftX + 0.57D + (localX - 0.57D) * UPPER_RENDER_SCALE;
    }

    private static class_265 clampHardwareShape(
            double clampY,
            double attachX,
            double attachZ,
            double attachHalfSize) {
        // Parts in block units: collar and boss on the rod at (0.205, 0.775), two small boxes on
        // its −x side, three-sided jaws with inner pads around the attachment square, rails along
        // x at the rod's z and along z at the attachment's x, and two boxes beyond the +x jaw at
        // the rear jaw line.
        final double rodX = 0.205;
        final double rodZ = 0.775;
        final double half = 0.014;
        final double rodCollarHalf = 0.068;
        final double jawThickness = 0.017;
        // Jaw outer half-width adds the 0.014 half-thickness to the attachment's half-size.
        final double jawOuter = attachHalfSize + half;
        // Centre line of the rear jaw in z. The z rail and the two outer boxes are anchored to it.
        final double rearJawZ = attachZ + attachHalfSize + jawThickness * 0.5;
        final double pad = 0.008;
        final double rail = 0.009;
        class_265 shape = class_2248.method_9541(
                (rodX - rodCollarHalf) * 16.0,
                (clampY - half) * 16.0,
                (rodZ - rodCollarHalf) * 16.0,
                (rodX + rodCollarHalf) * 16.0,
                (clampY + half) * 16.0,
                (rodZ + rodCollarHalf) * 16.0);
        return class_259.method_17786(shape,
                shapeOf(new class_238(rodX - 0.053, clampY - 0.036, rodZ - 0.048,
                        rodX + 0.053, clampY + 0.036, rodZ + 0.048)),
                shapeOf(new class_238(rodX - 0.068, clampY - 0.012, rodZ - 0.017,
                        rodX - 0.052, clampY + 0.012, rodZ + 0.017)),
                shapeOf(new class_238(rodX - 0.091, clampY - 0.024, rodZ - 0.029,
                        rodX - 0.068, clampY + 0.024, rodZ + 0.029)),
                shapeOf(new class_238(attachX - jawOuter, clampY - half, attachZ + attachHalfSize,
                        attachX + jawOuter, clampY + half, attachZ + attachHalfSize + jawThickness)),
                shapeOf(new class_238(attachX - jawOuter, clampY - half, attachZ - jawOuter,
                        attachX - jawOuter + jawThickness, clampY + half, attachZ + attachHalfSize + jawThickness)),
                shapeOf(new class_238(attachX + jawOuter - jawThickness, clampY - half, attachZ - jawOuter,
                        attachX + jawOuter, clampY + half, attachZ + attachHalfSize + jawThickness)),
                shapeOf(new class_238(attachX - attachHalfSize - pad, clampY - half + 0.002,
                        attachZ - attachHalfSize, attachX - attachHalfSize, clampY + half - 0.002,
                        attachZ + attachHalfSize)),
                shapeOf(new class_238(attachX + attachHalfSize, clampY - half + 0.002,
                        attachZ - attachHalfSize, attachX + attachHalfSize + pad,
                        clampY + half - 0.002, attachZ + attachHalfSize)),
                shapeOf(new class_238(Math.min(rodX, attachX) - half, clampY - half, rodZ - rail,
                        Math.max(rodX, attachX) + half, clampY + half, rodZ + rail)),
                shapeOf(new class_238(Math.min(rodX, attachX) - half, clampY + half, rodZ - rail,
                        Math.max(rodX, attachX) + half, clampY + half + 0.006, rodZ + rail)),
                shapeOf(new class_238(attachX - rail, clampY - half,
                        Math.min(rodZ, rearJawZ) - half,
                        attachX + rail, clampY + half,
                        Math.max(rodZ, rearJawZ) + half)),
                shapeOf(new class_238(attachX + jawOuter, clampY - 0.008, rearJawZ - 0.008,
                        attachX + jawOuter + 0.036, clampY + 0.008, rearJawZ + 0.008)),
                shapeOf(new class_238(attachX + jawOuter + 0.036, clampY - 0.020,
                        rearJawZ - 0.020, attachX + jawOuter + 0.058, clampY + 0.020,
                        rearJawZ + 0.020))).method_1097();
    }

    private static class_265 lowerDeliveryTubeShape(TitrationStandBlockEntity entity) {
        // Shape form of the bath tube boxes; empty when no bath tube is drawn.
        class_265 shape = class_259.method_1073();
        for (var box : lowerDeliveryTubeBodyBoxes(entity, 0.0D)) {
            shape = class_259.method_1084(shape, shapeOf(box));
        }
        return shape;
    }

    /**
     * Parts found by ray-testing exact boxes. NONE means the ray crossed none of them.
     */
    public enum PreciseTarget {
        NONE,
        UPPER_DELIVERY_TUBE,
        WATER_BATH_DELIVERY_TUBE,
        GAS_RECEIVER,
        LOWER_CLAMP,
        UPPER_CLAMP,
        GAS_RECEIVER_CLAMP,
        DISTILLATE_RECEIVER_CLAMP;

        public boolean isDeliveryTube() {
            return this == UPPER_DELIVERY_TUBE || this == WATER_BATH_DELIVERY_TUBE;
        }

        public boolean isClamp() {
            return this == LOWER_CLAMP
                    || this == UPPER_CLAMP
                    || this == GAS_RECEIVER_CLAMP
                    || this == DISTILLATE_RECEIVER_CLAMP;
        }
    }

    public static PreciseTarget preciseTarget(class_2680 state,
            class_2338 pos,
            class_3965 hit,
            class_243 rayOrigin,
            TitrationStandBlockEntity entity) {
        // Finds the nearest part along the player's ray, with every box tested in the north frame.
        // Without a usable ray the result is NONE.
        var ray = interactionRay(state, pos, hit, rayOrigin);
        if (ray == null) return PreciseTarget.NONE;

        PreciseHit nearest = null;
        // nearer replaces only on a strictly smaller distance, so at equal distances the earlier
        // candidate wins. The order here is therefore the tie-break: tubes, gas receiver body,
        // then the clamps.
        if (entity.isDeliveryTubeAttached()) {
            for (var box : upperDeliveryTubeBodyBoxes(entity, INTERACTION_TOLERANCE)) {
                nearest = nearer(ray, nearest, PreciseTarget.UPPER_DELIVERY_TUBE, box);
            }
        }
        if (entity.isWaterBathDeliveryTubeInstalled()) {
            for (var box : lowerDeliveryTubeBodyBoxes(entity, INTERACTION_TOLERANCE)) {
                nearest = nearer(ray, nearest, PreciseTarget.WATER_BATH_DELIVERY_TUBE, box);
            }
        } else if (entity.isDeliveryTubeAttached()
                && entity.hasConnectedWaterBathEudiometerReceiver()) {
            // A stand tube that feeds the bath also owns the lower route, so those boxes count as
            // the upper tube.
            for (var box : lowerDeliveryTubeBodyBoxes(entity, INTERACTION_TOLERANCE)) {
                nearest = nearer(ray, nearest, PreciseTarget.UPPER_DELIVERY_TUBE, box);
            }
        }
        if (!entity.getGasReceiver().method_7960()) {
            nearest = nearer(ray, nearest, PreciseTarget.GAS_RECEIVER,
                    clampGasReceiverBox(entity, INTERACTION_TOLERANCE));
        }
        if (!entity.getFlask().method_7960()
                && entity.getHeatSource() == 1) {
            nearest = nearer(ray, nearest, PreciseTarget.LOWER_CLAMP,
                    rodClampBox(lowerAttachmentClampY(entity), INTERACTION_TOLERANCE));
        }
        if (!entity.getBurette().method_7960()) {
            nearest = nearer(ray, nearest, PreciseTarget.UPPER_CLAMP,
                    rodClampBox(upperAttachmentClampY(entity), INTERACTION_TOLERANCE));
        }
        if (!entity.getGasReceiver().method_7960()) {
            nearest = nearer(ray, nearest, PreciseTarget.GAS_RECEIVER_CLAMP,
                    rodClampBox(clampEudiometerClampY(entity), INTERACTION_TOLERANCE));
        }
        if (!entity.getDistillateReceiver().method_7960()) {
            nearest = nearer(ray, nearest, PreciseTarget.DISTILLATE_RECEIVER_CLAMP,
                    rodClampBox(distillateReceiverClampY(entity), INTERACTION_TOLERANCE));
        }
        return nearest == null ? PreciseTarget.NONE : nearest.target();
    }

    @Nullable
    private static InteractionRay interactionRay(class_2680 state,
            class_2338 pos,
            class_3965 hit,
            class_243 rayOrigin) {
        // The ray runs from the eye through the hit and is extended 2 blocks past it, so boxes
        // slightly behind the hit face are still found.
        var throughHit = hit.method_17784().method_1020(rayOrigin);
        // A hit within 0.001 of the origin (squared length below 1e-6) gives no direction, so the
        // result is null.
        if (throughHit.method_1027() < 0.000001D) return null;
        var rayEnd = hit.method_17784().method_1019(
                throughHit.method_1029().method_1021(2.0D));
        return new InteractionRay(
                toStandLocal(rayOrigin, pos, state.method_11654(FACING)),
                toStandLocal(rayEnd, pos, state.method_11654(FACING)));
    }

    private static PreciseHit nearer(InteractionRay ray,
            @Nullable PreciseHit current,
            PreciseTarget target,
            class_238 box) {
        // Distances are squared from the ray start. An empty intersection leaves the current
        // nearest unchanged.
        var intersection = box.method_992(ray.start(), ray.end());
        if (intersection.isEmpty()) return current;
        double distance = intersection.get().method_1025(ray.start());
        return current == null || distance < current.distanceSquared()
                ? new PreciseHit(target, distance) : current;
    }

    /**
     * Ray endpoints in the stand's north frame.
     */
    private record InteractionRay(class_243 start, class_243 end) {
    }

    /**
     * The nearest part so far and its squared distance from the ray start.
     */
    private record PreciseHit(PreciseTarget target, double distanceSquared) {
    }

    private static class_243 toStandLocal(class_243 world,
            class_2338 pos,
            class_2350 facing) {
        // Works relative to the block corner and undoes the FACING rotation, so north-authored
        // boxes can be tested directly. Facing east, a world offset of (0.2, y, 0.3) becomes (0.3,
        // y, 0.8).
        double worldX = world.field_1352 - pos.method_10263();
        double worldY = world.field_1351 - pos.method_10264();
        double worldZ = world.field_1350 - pos.method_10260();
        return switch (facing) {
            case field_11035 -> new class_243(1.0 - worldX, worldY, 1.0 - worldZ);
            case field_11039 -> new class_243(1.0 - worldZ, worldY, worldX);
            case field_11034 -> new class_243(worldZ, worldY, 1.0 - worldX);
            default -> new class_243(worldX, worldY, worldZ);
        };
    }

    /**
     * Coarse parts found from the hit position alone.
     */
    public enum TargetPart {
        HEAT_SOURCE,
        LOWER_VESSEL,
        DISTILLATE_RECEIVER,
        UPPER_ATTACHMENT,
        EMPTY_SLOT
    }

    public static TargetPart targetPart(class_3965 hit,
            class_2338 pos,
            TitrationStandBlockEntity entity) {
        double localY = hit.method_17784().method_10214() - pos.method_10264();
        // The receiver window is checked first and beats every other part.
        if (isDistillateReceiverHit(hit, pos, entity)) {
            return TargetPart.DISTILLATE_RECEIVER;
        }
        // Band top: 4.8 pixels (0.3) for the basin, 7.36 pixels (0.46) otherwise. It applies only
        // when a heat source is present.
        double heatSourceTop = entity.getHeatSource() == 2
                ? 4.8D / 16.0D
                : 7.36D / 16.0D;
        if (entity.getHeatSource() != 0
                && localY < heatSourceTop) {
            return TargetPart.HEAT_SOURCE;
        }
        if (isUpperHit(hit, pos, entity)) {
            // Above the threshold, the result is EMPTY_SLOT when both the upper and gas receiver
            // slots are empty. Below it, the result depends only on the lower vessel.
            return entity.getBurette().method_7960() && entity.getGasReceiver().method_7960()
                    ? TargetPart.EMPTY_SLOT
                    : TargetPart.UPPER_ATTACHMENT;
        }
        return entity.getFlask().method_7960() ? TargetPart.EMPTY_SLOT : TargetPart.LOWER_VESSEL;
    }

    @Override
    @Nullable
    public SolutionComponent getSolutionAt(class_1937 world,
            class_2680 state,
            class_3965 hit) {
        // Solution at the aimed part, passed through CuvetteSampleComponent.solutionForAnalysis.
        // The heat source and empty slots map to the empty stack.
        if (!(world.method_8321(hit.method_17777()) instanceof TitrationStandBlockEntity entity)) return null;
        var target = targetPart(hit, hit.method_17777(), entity);
        var attached = switch (target) {
            case LOWER_VESSEL -> entity.getFlask();
            case DISTILLATE_RECEIVER -> entity.getDistillateReceiver();
            case UPPER_ATTACHMENT -> entity.getBurette();
            default -> class_1799.field_8037;
        };
        return CuvetteSampleComponent.solutionForAnalysis(attached);
    }

    @Override
    public void setSolutionAt(class_1937 world,
            class_2680 state,
            class_3965 hit,
            @Nullable SolutionComponent solution) {
        if (!(world.method_8321(hit.method_17777()) instanceof TitrationStandBlockEntity entity)) return;
        var target = targetPart(hit, hit.method_17777(), entity);
        var attached = switch (target) {
            case LOWER_VESSEL -> entity.getFlask();
            case DISTILLATE_RECEIVER -> entity.getDistillateReceiver();
            case UPPER_ATTACHMENT -> entity.getBurette();
            default -> class_1799.field_8037;
        };
        // Writes go only to an occupied part.
        if (attached.method_7960()) return;
        var before = attached.method_57824(ModDataComponentTypes.SOLUTION);
        // Null clears both the solution and any cuvette sample. Otherwise the cuvette helper
        // applies the solution, and when it declines, the solution is set directly.
        if (solution == null) {
            attached.method_57381(ModDataComponentTypes.SOLUTION);
            attached.method_57381(ModDataComponentTypes.CUVETTE_SAMPLE);
        } else {
            if (!CuvetteSampleComponent.applyAnalyzedSolution(attached, solution)) {
                attached.method_57379(ModDataComponentTypes.SOLUTION, solution);
            }
        }
        var after = attached.method_57824(ModDataComponentTypes.SOLUTION);
        VesselCalibration.refresh(attached);
        boolean upperAttachment = target == TargetPart.UPPER_ATTACHMENT;
        // A change is judged by comparing reagent fingerprints before and after, so rewriting
        // identical contents skips the column and mounted-solution updates. Calibration refresh
        // and sync run every time.
        boolean chemistryChanged = !ReagentBottleMetadata.fingerprint(before)
                .equals(ReagentBottleMetadata.fingerprint(after));
        if (upperAttachment && chemistryChanged) entity.onColumnSolutionChanged();
        if (chemistryChanged && target != TargetPart.DISTILLATE_RECEIVER) {
            entity.onMountedSolutionChanged(upperAttachment);
        }
        entity.sync();
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world,
            class_2338 pos, class_1657 player, class_3965 hit) {
        // Empty-hand use, also reached when item use passes on. The client returns success without
        // acting; every change happens on the server.
        if (!(world.method_8321(pos) instanceof TitrationStandBlockEntity entity)) return class_1269.field_5811;
        if (world.method_8608()) return class_1269.field_5812;
        // Sneak-use packs the whole stand into an item. It is refused while gas waits in the
        // sealed delivery line.
        if (player.method_5715()) {
            if (entity.hasPendingDeliveryGas()) {
                warnPendingDeliveryGas(player);
                return class_1269.field_5812;
            }
            // The entity prepares its delivery tube, then the heat-source and basin values are
            // read before the reset below clears them.
            entity.prepareDeliveryTubeForTransport();
            var whole = new class_1799(this);
            int heatSource = entity.getHeatSource();
            int sourceTicks = entity.getHeatSourceTicks();
            int sourceRamp = entity.getHeatSourceRamp();
            int sourcePower = entity.getHeatSourcePower();
            boolean coolingBasinOn = entity.isCoolingBasinOn();
            boolean coolingBasinWater = entity.hasCoolingBasinWater();
            int coolingBasinTarget = entity.getCoolingBasinTargetCelsius();
            int coolingBasinCurrent = entity.getCoolingBasinCurrentCelsius();
            // Tabletop vessels (no heat source, or on the basin) are copied out and removed before
            // the snapshot, so they go back into the world rather than into the item. A vessel
            // over the burner stays and is packed.
            var tabletopFlask = heatSource == 0
                    || heatSource == 2
                    ? entity.getFlask().method_7972() : class_1799.field_8037;
            if (heatSource == 0
                    || heatSource == 2) {
                entity.setFlask(class_1799.field_8037);
            }
            // Heat-source fields are cleared before the snapshot, so the stand item does not carry
            // them; the heat source is rebuilt below as its own block.
            entity.setHeatSource(0);
            entity.setHeatSourceTicks(0);
            entity.setHeatSourceRamp(0);
            entity.setCoolingBasinOn(false);
            // Writes the entity's current data into the stand item. The slots are emptied
            // afterwards, so the entity holds nothing when the block is replaced.
            entity.method_38240(whole, world.method_30349());
            entity.setBurette(class_1799.field_8037);
            entity.setFlask(class_1799.field_8037);
            entity.setFilterPaper(class_1799.field_8037);
            entity.setFilteredOutput(class_1799.field_8037);
            entity.setGasReceiver(class_1799.field_8037);
            entity.setDistillateReceiver(class_1799.field_8037);

            // Burner: placed facing the stand, lit when the heat-source ticks were above zero,
            // with the stored power. The stored ramp value becomes the burner's lit ticks.
            if (heatSource == 1) {
                var burnerState = ModBlocks.BUNSEN_BURNER.method_9564()
                        .method_11657(BunsenBurnerBlock.FACING, state.method_11654(FACING))
                        .method_11657(BunsenBurnerBlock.LIT, sourceTicks > 0)
                        .method_11657(BunsenBurnerBlock.FLAME_POWER, sourcePower);
                world.method_8501(pos, burnerState);
                if (world.method_8321(pos) instanceof BunsenBurnerBlockEntity burner) {
                    burner.setLitTicks(sourceRamp);
                    burner.setPowerLevel(sourcePower);
                    burner.sync();
                }
            } else if (heatSource == 2) {
                // Basin: placed with its on, water and facing states. Its entity then gets water,
                // power, temperatures and any tabletop vessel.
                world.method_8501(pos, ModBlocks.COOLING_BASIN.method_9564()
                        .method_11657(CoolingBasinBlock.ACTIVE, coolingBasinOn)
                        .method_11657(CoolingBasinBlock.WATER_FILLED, coolingBasinWater)
                        .method_11657(CoolingBasinBlock.FACING, state.method_11654(FACING)));
                if (world.method_8321(pos) instanceof CoolingBasinBlockEntity basin) {
                    basin.setHasWater(coolingBasinWater);
                    basin.setOn(coolingBasinOn);
                    basin.setTargetTemperatureCelsius(coolingBasinTarget);
                    basin.setCurrentTemperatureCelsius(coolingBasinCurrent);
                    if (!tabletopFlask.method_7960()) basin.setVessel(tabletopFlask);
                    basin.sync();
                }
            } else if (!tabletopFlask.method_7960()
                    && tabletopFlask.method_7909() instanceof class_1747 blockItem) {
                // No heat source and a block-item vessel: the vessel's own block is placed, facing
                // the stand if it has a horizontal facing.
                var vesselState = blockItem.method_7711().method_9564();
                if (vesselState.method_28498(class_2741.field_12481)) {
                    vesselState = vesselState.method_11657(class_2741.field_12481,
                            state.method_11654(FACING));
                }
                world.method_8501(pos, vesselState);
                if (world.method_8321(pos) instanceof AbstractBeakerBlockEntity vessel) {
                    // The vessel entity gets the solution, solid, test tubes with bath timers,
                    // delivery tube flag and valve from the item's components.
                    vessel.setSolution(tabletopFlask.method_57824(ModDataComponentTypes.SOLUTION));
                    var solid = tabletopFlask.method_57824(ModDataComponentTypes.BEAKER_SOLID);
                    vessel.setHeldStack(solid == null ? class_1799.field_8037 : solid.method_7972());
                    var rack = tabletopFlask.method_57824(ModDataComponentTypes.TEST_TUBE_RACK);
                    if (rack != null) {
                        vessel.setTestTubes(rack.tubes());
                        vessel.setBathCoolingTicksRemaining(rack.coolingTicksRemaining());
                        vessel.setBathColdTicks(rack.coldTicks());
                    }
                    vessel.setEudiometerDeliveryTubeInstalled(
                            Boolean.TRUE.equals(tabletopFlask.method_57824(
                                    ModDataComponentTypes.EUDIOMETER_DELIVERY_TUBE)));
                    var valve = tabletopFlask.method_57824(
                            ModDataComponentTypes.DELIVERY_TUBE_VALVE);
                    if (valve != null) vessel.setEudiometerDeliveryTubeValve(valve);
                    vessel.sync();
                }
            } else {
                // Nothing to leave behind, so the block is removed.
                world.method_8650(pos, false);
            }
            // The packed stand item is given only after the world has been updated.
            ModUtil.give(player, whole);
            return class_1269.field_5812;
        }

        // Precise parts win over coarse ones. Clamps remove their attachment, a tube selects the
        // sealed route, and the gas receiver is withdrawn unless gas is pending.
        var target = targetPart(hit, pos, entity);
        boolean upper = target == TargetPart.UPPER_ATTACHMENT;
        var precise = preciseTarget(state, pos, hit, player.method_33571(), entity);
        if (precise.isClamp()) {
            return removeClampAttachment(world, pos, player, entity, precise);
        }
        if (precise.isDeliveryTube()) {
            return selectDeliveryTubeRoute(world, pos, player, entity,
                    DeliveryTubeValveComponent.ValveRoute.SEALED_SOURCE);
        }
        if (precise == PreciseTarget.GAS_RECEIVER) {
            if (entity.hasPendingDeliveryGas()) {
                warnPendingDeliveryGas(player);
                return class_1269.field_5812;
            }
            var receiver = entity.withdrawGasReceiver();
            if (!receiver.method_7960()) ModUtil.give(player, receiver);
            return class_1269.field_5812;
        }
        // An empty receiver slot falls through to the checks below.
        if (target == TargetPart.DISTILLATE_RECEIVER) {
            var receiver = entity.withdrawDistillateReceiver();
            if (!receiver.method_7960()) {
                ModUtil.give(player, receiver);
                return class_1269.field_5812;
            }
        }
        // Clicking the heat-source band puts out a lit burner.
        if (target == TargetPart.HEAT_SOURCE
                && entity.getHeatSource() == 1
                && entity.isIntegratedBurnerLit()) {
            entity.extinguishIntegratedBurner();
            return class_1269.field_5812;
        }
        if (target == TargetPart.HEAT_SOURCE
                && entity.getHeatSource() == 2) {
            // The basin button test is given a fresh basin state carrying the stand's facing,
            // since this block's state has no basin properties.
            if (CoolingBasinBlock.isButtonHit(ModBlocks.COOLING_BASIN.method_9564().method_11657(
                    CoolingBasinBlock.FACING, state.method_11654(FACING)), hit)) {
                entity.toggleCoolingBasin();
                return class_1269.field_5812;
            }
        }
        // On a funnel, the filtered solid is collected before the filter paper; the sound tells
        // which one came out.
        if (upper && entity.isFunnelAttached()) {
            var collected = entity.withdrawFilteredOutput();
            boolean collectedProduct = !collected.method_7960();
            if (collected.method_7960()) collected = entity.withdrawFilterPaper();
            if (!collected.method_7960()) {
                ModUtil.give(player, collected);
                world.method_8396(null, pos, collectedProduct
                        ? ModSounds.ITEM_CRYSTAL_MOVE : ModSounds.ITEM_PAPER_HANDLE,
                        class_3419.field_15245, collectedProduct ? 0.30F : 0.18F,
                        collectedProduct ? 1.02F : 1.0F);
                return class_1269.field_5812;
            }
        }
        // Upper hits on a gas receiver or delivery tube that missed their precise boxes are
        // consumed with no effect.
        if (upper && (!entity.getGasReceiver().method_7960() || entity.isDeliveryTubeAttached())) {
            return class_1269.field_5812;
        }
        // The lower vessel cannot be removed while gas waits in the delivery line.
        if (target == TargetPart.LOWER_VESSEL && entity.hasPendingDeliveryGas()) {
            warnPendingDeliveryGas(player);
            return class_1269.field_5812;
        }
        var output = upper ? entity.withdrawBurette()
                : target == TargetPart.LOWER_VESSEL ? entity.withdrawFlask() : class_1799.field_8037;
        if (!output.method_7960()) {
            ModUtil.give(player, output);
            return class_1269.field_5812;
        }

        // Last case: with an empty main hand, no heat source and all four slots empty, the stand
        // itself is picked up and removed.
        if (player.method_6047().method_7960()
                && entity.getHeatSource() == 0
                && entity.getBurette().method_7960()
                && entity.getGasReceiver().method_7960()
                && entity.getFlask().method_7960()
                && entity.getDistillateReceiver().method_7960()) {
            ModUtil.give(player, new class_1799(this));
            world.method_8650(pos, false);
            return class_1269.field_5812;
        }
        return class_1269.field_5811;
    }

    @Override
    public class_1269 immersivescience$onAlternateUse(class_2680 state,
            class_1937 world,
            class_2338 pos,
            class_1657 player,
            class_3965 hit) {
        // The interface's default handling runs first and wins when it returns anything but pass.
        // Everything after needs an empty main hand.
        var measured = AlternateUseBlock.super.immersivescience$onAlternateUse(state, world, pos, player, hit);
        if (measured != class_1269.field_5811) return measured;
        if (!player.method_6047().method_7960()
                || !(world.method_8321(pos) instanceof TitrationStandBlockEntity entity)) {
            return class_1269.field_5811;
        }
        var target = targetPart(hit, pos, entity);
        // Mirrors empty-hand use, except that a tube selects the ambient route, the bath
        // eudiometer is withdrawn from the lower vessel, and an upper hit removes an automatic
        // stopcock.
        var precise = preciseTarget(state, pos, hit, player.method_33571(), entity);
        if (precise.isClamp()) {
            return removeClampAttachment(world, pos, player, entity, precise);
        }
        if (precise == PreciseTarget.GAS_RECEIVER) {
            if (entity.hasPendingDeliveryGas()) {
                if (!world.method_8608()) warnPendingDeliveryGas(player);
                return class_1269.field_5812;
            }
            if (!world.method_8608()) {
                var receiver = entity.withdrawGasReceiver();
                if (!receiver.method_7960()) ModUtil.give(player, receiver);
            }
            return class_1269.field_5812;
        }
        if (precise.isDeliveryTube()) {
            return selectDeliveryTubeRoute(world, pos, player, entity,
                    DeliveryTubeValveComponent.ValveRoute.AMBIENT);
        }
        if (target == TargetPart.UPPER_ATTACHMENT
                && (!entity.getGasReceiver().method_7960() || entity.isDeliveryTubeAttached())) {
            return class_1269.field_5812;
        }
        if (target == TargetPart.LOWER_VESSEL && entity.hasEudiometerWaterBath()) {
            // With a stand delivery tube attached, the immersed eudiometer cannot be withdrawn and
            // the use fails.
            if (entity.isDeliveryTubeAttached()) return class_1269.field_5814;
            if (!world.method_8608()) {
                var eudiometer = entity.withdrawImmersedEudiometer();
                if (!eudiometer.method_7960()) ModUtil.give(player, eudiometer);
            }
            return class_1269.field_5812;
        }
        if (!isUpperHit(hit, pos, entity) || !entity.hasAutomaticStopcock()) {
            return class_1269.field_5811;
        }
        if (!world.method_8608()) entity.removeAutomaticStopcock(player);
        return class_1269.field_5812;
    }

    private static class_1269 selectDeliveryTubeRoute(class_1937 world,
            class_2338 pos,
            class_1657 player,
            TitrationStandBlockEntity entity,
            DeliveryTubeValveComponent.ValveRoute route) {
        // The route changes only on the server. A false return means no eudiometer is connected,
        // and the player is told to connect one.
        if (world.method_8608()) return class_1269.field_5812;
        if (entity.selectDeliveryTubeRoute(route)) {
            player.method_7353(class_2561.method_43470("Delivery Tube route: "
                    + entity.getDeliveryTubeValve().route().displayName()), true);
        } else {
            player.method_7353(class_2561.method_43470(
                    "Connect an Eudiometer before opening the Delivery Tube"), true);
        }
        return class_1269.field_5812;
    }

    private static class_1269 removeClampAttachment(class_1937 world,
            class_2338 pos,
            class_1657 player,
            TitrationStandBlockEntity entity,
            PreciseTarget clamp) {
        // Lower, upper and gas receiver clamps are blocked while gas is pending; the distillate
        // receiver clamp is not.
        if (!clamp.isClamp()) {
            return class_1269.field_5811;
        }
        boolean protectsGas = clamp == PreciseTarget.LOWER_CLAMP
                || clamp == PreciseTarget.UPPER_CLAMP
                || clamp == PreciseTarget.GAS_RECEIVER_CLAMP;
        if (protectsGas && entity.hasPendingDeliveryGas()) {
            if (!world.method_8608()) {
                warnPendingDeliveryGas(player);
            }
            return class_1269.field_5812;
        }
        if (world.method_8608()) {
            return class_1269.field_5812;
        }
        var removed = switch (clamp) {
            case LOWER_CLAMP -> entity.withdrawFlask();
            // The upper clamp hands out any filtered solid and filter paper before the attachment
            // itself.
            case UPPER_CLAMP -> {
                var product = entity.withdrawFilteredOutput();
                if (!product.method_7960()) {
                    ModUtil.give(player, product);
                }
                var paper = entity.withdrawFilterPaper();
                if (!paper.method_7960()) {
                    ModUtil.give(player, paper);
                }
                yield entity.withdrawBurette();
            }
            case GAS_RECEIVER_CLAMP -> entity.withdrawGasReceiver();
            case DISTILLATE_RECEIVER_CLAMP -> entity.withdrawDistillateReceiver();
            default -> class_1799.field_8037;
        };
        if (!removed.method_7960()) {
            ModUtil.give(player, removed);
        }
        return class_1269.field_5812;
    }

    private static void warnPendingDeliveryGas(class_1657 player) {
        // Action-bar warning shared by every refusal caused by gas waiting in the delivery line.
        player.method_7353(class_2561.method_43471(
                "message.immersive-science.delivery_tube.pending_gas"), true);
    }

    @Nullable
    public <T extends class_2586> class_5558<T> method_31645(
            class_1937 world,
            class_2680 state,
            class_2591<T> type) {
        // Ticks only when the entity type matches the ring-stand type, delegating to the entity's
        // static tick.
        return method_31618(type, ModBlockEntities.RING_STAND, (tickLevel, tickPos, tickState, tickEntity) ->
                TitrationStandBlockEntity.tick(tickLevel, tickPos, tickState, tickEntity));
    }

    @Override
    protected boolean method_9498(class_2680 state) {
        // Comparators read this block; method_9572 gives the value.
        return true;
    }

    @Override
    protected int method_9572(class_2680 state, class_1937 world, class_2338 pos) {
        // 15 when the entity reports completion, 1 when any of the four slots holds an item, 0
        // otherwise. A heat source alone gives 0.
        if (world.method_8321(pos) instanceof TitrationStandBlockEntity entity) {
            if (entity.isComplete()) {
                return 15;
            }
            return entity.getBurette().method_7960() && entity.getFlask().method_7960()
                    && entity.getGasReceiver().method_7960()
                    && entity.getDistillateReceiver().method_7960() ? 0 : 1;
        }
        return 0;
    }

    @Override
    protected void method_9536(class_2680 state,
            class_1937 world,
            class_2338 pos,
            class_2680 newState,
            boolean moved) {
        // The entity is notified only when the block changes to a different block. State changes
        // of the same block skip it.
        if (!state.method_27852(newState.method_26204())
                && world.method_8321(pos) instanceof TitrationStandBlockEntity entity) {
            entity.onBlockReplaced();
        }
        super.method_9536(state, world, pos, newState, moved);
    }

    @Override
    public List<class_2561> immersivescience$getHudTooltip(class_1657 player,
            class_2680 state,
            class_3965 hit) {
        // HUD lines for the aimed part. Precise parts are checked first, then the coarse target.
        // Upper hits fall through funnel, condenser, cuvette, test tube, non-burette frame, packed
        // column and plain burette, in that order.
        if (!(player.method_5770().method_8321(hit.method_17777())
                instanceof TitrationStandBlockEntity entity)) return List.of();

        var precise = preciseTarget(state, hit.method_17777(), hit, player.method_33571(), entity);
        if (precise.isDeliveryTube()) {
            return deliveryTubeTooltip(player, entity);
        }
        if (precise == PreciseTarget.GAS_RECEIVER) {
            return clampEudiometerTooltip(player, entity);
        }
        if (precise.isClamp()) {
            return attachmentClampTooltip(entity, precise);
        }
        var target = targetPart(hit, hit.method_17777(), entity);
        if (target == TargetPart.HEAT_SOURCE) {
            return heatSourceTooltip(entity);
        }
        if (target == TargetPart.DISTILLATE_RECEIVER) {
            var solution = entity.getDistillateReceiver()
                    .method_57824(ModDataComponentTypes.SOLUTION);
            var lines = new ArrayList<class_2561>();
            // The receiver is always reported as a graduated cylinder, the only item
            // insertDistillateReceiver is offered.
            lines.add(class_2561.method_43470("Vessel: Graduated Cylinder"));
            lines.add(class_2561.method_43470("Volume: "
                    + (solution == null ? 0 : solution.getVolume()) + " / "
                    + VesselProfile.GRADUATED_CYLINDER.capacityMb() + " mB"));
            lines.addAll(SolutionContainer.getSolutionTexts(player, solution));
            return List.copyOf(lines);
        }
        if (target == TargetPart.LOWER_VESSEL) {
            // A water-bath beaker shows the immersed eudiometer's gas, tube state and valve route
            // instead of the vessel contents.
            if (entity.hasEudiometerWaterBath()) {
                var gas = entity.getImmersedEudiometerSample();
                var lines = new ArrayList<class_2561>();
                lines.add(class_2561.method_43470("Beaker + Eudiometer: "
                        + (gas == null ? 0 : gas.getVolume()) + " / "
                        + VesselProfile.EUDIOMETER.capacityMb() + " mB gas"));
                lines.add(class_2561.method_43470("Delivery Tube: "
                        + (entity.isWaterBathDeliveryTubeInstalled()
                        ? "installed" : entity.isDeliveryTubeAttached()
                        ? "stand-connected" : "none")));
                var valve = entity.getDeliveryTubeValve();
                if (valve != null) lines.add(class_2561.method_43470(
                        "Route: " + valve.route().displayName()
                        + " • " + valve.deliveredThisOpeningMb()
                        + " / " + valve.targetMb() + " mB"));
                if (gas != null) lines.addAll(SolutionContainer
                        .getSolutionTexts(player, gas));
                return List.copyOf(lines);
            }
            var solution = entity.getFlask().method_57824(ModDataComponentTypes.SOLUTION);
            var lines = new ArrayList<class_2561>();
            lines.add(class_2561.method_43470("Vessel: " + entity.describeFlask()));
            if (solution != null) {
                // pH is held in tenths: 73 prints as 7.3.
                lines.add(class_2561.method_43469(
                        "tooltip.immersive-science.titration.ph",
                        (entity.currentPh() / 10) + "." + Math.abs(entity.currentPh() % 10)));
                lines.add(class_2561.method_43470("Temperature: "
                        + solution.getTemperatureCelsiusAt(
                                player.method_5770().method_8510()) + "°C"));
                if (hasFilterableSolid(player.method_5770(), solution)) {
                    lines.add(class_2561.method_43470(
                            "Appearance: cloudy — filterable solid present")
                            .method_27692(class_124.field_1054));
                }
                // Progress is the lowest percentage among incomplete titration markers. With none,
                // it is 100 if the entity is complete, else 0; zero is not shown.
                int progress = solution.getProcessMarkers().stream()
                        .filter(marker -> marker.kind()
                                == SolutionComponent.ProcessKind.TITRATING)
                        .filter(SolutionComponent.ProcessMarker::isIncomplete)
                        .mapToInt(SolutionComponent.ProcessMarker::completionPercent)
                        .min().orElse(entity.isComplete() ? 100 : 0);
                if (progress > 0) {
                    lines.add(class_2561.method_43470("Titration progress: "
                            + progress + "%"));
                }
                var acidBase = solution.getAcidBaseState();
                // The hint names the opposite of the current acid-base state and disappears once
                // complete.
                if (!entity.isComplete()
                        && (acidBase.acidic() || acidBase.basic())) {
                    lines.add(class_2561.method_43470("Required titrant: "
                            + (acidBase.acidic() ? "base" : "acid")));
                }
            }
            return List.copyOf(lines);
        }
        if (target == TargetPart.EMPTY_SLOT) {
            return List.of(class_2561.method_43470("Empty Ring Stand slot"));
        }
        if (entity.isFunnelAttached()) {
            var receiver = entity.getFlask().method_57824(ModDataComponentTypes.SOLUTION);
            // Paper is needed when the slot is empty, ready when it holds fresh filter paper, and
            // spent when it holds anything else.
            String paper = entity.getFilterPaper().method_7960()
                    ? "paper needed" : entity.getFilterPaper()
                            .method_31574(ModItems.FILTER_PAPER) ? "paper ready" : "replace spent paper";
            return List.of(
                    class_2561.method_43470("Büchner Funnel: " + paper),
                    class_2561.method_43470(entity.getFilteredOutput().method_7960()
                            ? "Solid tray: empty"
                            : "Solid tray: " + entity.getFilteredOutput().method_7964().getString()),
                    class_2561.method_43470("Receiver: " + entity.describeFlask()
                            + (receiver == null ? "" : " • " + receiver.getVolume() + " mB")),
                    class_2561.method_43470("Cloudy liquid: solid stays; mother liquor drains")
                            .method_27692(class_124.field_1080));
        }
        if (entity.isCondenserAttached()) {
            var distillate = entity.getDistillateReceiver()
                    .method_57824(ModDataComponentTypes.SOLUTION);
            return List.of(
                    class_2561.method_43470("Condenser: Active above 78°C"),
                    class_2561.method_43470("Boiling flask: " + entity.describeFlask()),
                    class_2561.method_43470(entity.getDistillateReceiver().method_7960()
                            ? "Receiver: Attach a Graduated Cylinder"
                            : "Distillate: " + (distillate == null ? 0 : distillate.getVolume())
                            + " / " + VesselProfile.GRADUATED_CYLINDER.capacityMb() + " mB"));
        }
        if (entity.getBurette().method_31574(ModItems.CUVETTE)) {
            return List.of(class_2561.method_43470(
                    "Cuvette: " + entity.describeBurette()));
        }
        if (entity.getBurette().method_31574(ModItems.TEST_TUBE)) {
            return List.of(class_2561.method_43470(
                    "Test Tube: " + entity.describeBurette()));
        }
        if (!entity.getBurette().method_31574(ModItems.BURETTE)) {
            return List.of(class_2561.method_43470("Ring Stand frame")
                    .method_27692(class_124.field_1063));
        }
        if (entity.isColumnPacked()) {
            var columnSolution = entity.getBurette()
                    .method_57824(ModDataComponentTypes.SOLUTION);
            // Per-component volumes appear only for more than one content, once separation reaches
            // 100% or the resin is used. Otherwise only the total is shown.
            boolean showBreakdown = columnSolution != null
                    && columnSolution.getContents().size() > 1
                    && (entity.getColumnProgressPercent() >= 100
                            || entity.isColumnUsed());
            var columnLines = new ArrayList<class_2561>();
            columnLines.add(class_2561.method_43470(entity.isColumnUsed()
                    ? "Burette: Used Separation Resin"
                    : "Burette: Packed chromatography column"));
            if (showBreakdown) {
                for (var content : columnSolution.getContents()) {
                    columnLines.add(class_2561.method_43470(
                            content.volume() + " mB of ")
                            .method_10852(content.getText()));
                }
            } else {
                columnLines.add(class_2561.method_43470("Column solution: "
                        + (columnSolution == null
                            ? "Empty" : columnSolution.getVolume() + " mB")));
            }
            columnLines.add(class_2561.method_43470(entity.isColumnUsed()
                    ? "Separation: Ready — replace resin before reuse"
                    : "Separation progress: "
                        + entity.getColumnProgressPercent() + "%"));
            columnLines.add(class_2561.method_43470(entity.hasAutomaticStopcock()
                    ? "Stopcock: Automatic fraction shutoff installed"
                    : "Stopcock: Manual fraction collection"));
            if (entity.hasAutomaticStopcock()) {
                columnLines.add(class_2561.method_43470(
                        "Alt-right-click the upper slot to remove the Automatic Stopcock"));
            }
            columnLines.add(class_2561.method_43470(entity.isStopcockClosed()
                    ? "Flow: Closed (hold Alt and scroll up)"
                    : "Flow: " + entity.getDoseAmount() + " mB per interval"));
            return columnLines;
        }
        var plainLines = new ArrayList<class_2561>();
        plainLines.add(class_2561.method_43470("Burette: " + entity.describeBurette()));
        // Whether the titrant is a verified standard is read from the burette's reagent metadata.
        plainLines.add(class_2561.method_43470(PreparedReagentMetadata
                .isVerifiedStandard(entity.getBurette())
                ? "Titrant: Verified reaction-equivalent standard"
                : "Titrant: Unverified (relative result only)"));
        plainLines.add(class_2561.method_43470(entity.isStopcockClosed()
                ? "Stopcock: Closed (hold Alt and scroll up to open)"
                : "Drip rate: " + entity.getDoseAmount()
                    + " mB (automatic; hold Alt and scroll to adjust)"));
        if (entity.hasAutomaticStopcock()) {
            plainLines.add(class_2561.method_43470(
                    "Automatic Stopcock installed — alt-right-click the upper slot to remove it"));
        }
        return plainLines;
    }

    private static List<class_2561> clampEudiometerTooltip(class_1657 player,
            TitrationStandBlockEntity entity) {
        var gas = entity.getGasReceiver().method_57824(ModDataComponentTypes.SOLUTION);
        var lines = new ArrayList<class_2561>();
        var lower = entity.getFlask().method_57824(ModDataComponentTypes.SOLUTION);
        // Labelled source when active, holding gas, and the lower vessel holds a solution whose
        // profile can take a gas charge. Labelled receiver when only active, and stored otherwise.
        boolean feeding = entity.hasActiveClampEudiometerReceiver()
                && gas != null && lower != null
                && VesselProfile.from(entity.getFlask())
                        .map(VesselProfile::canReceiveGasCharge).orElse(false);
        lines.add(class_2561.method_43470((feeding
                ? "Eudiometer source: "
                : entity.hasActiveClampEudiometerReceiver()
                    ? "Eudiometer receiver: " : "Eudiometer stored: ")
                + (gas == null ? 0 : gas.getVolume()) + " / "
                + VesselProfile.EUDIOMETER.capacityMb() + " mB"));
        var valve = entity.getDeliveryTubeValve();
        if (valve != null) {
            lines.add(class_2561.method_43470("Route: " + valve.route()
                    .displayName() + " | " + valve.deliveredThisOpeningMb()
                    + " / " + valve.targetMb() + " mB"));
        }
        if (gas != null) {
            lines.addAll(SolutionContainer.getSolutionTexts(player, gas));
        }
        lines.add(class_2561.method_43470(
                "Alt-right-click vessel or right-click its rod clamp: remove")
                .method_27692(class_124.field_1080));
        return List.copyOf(lines);
    }

    private static List<class_2561> deliveryTubeTooltip(class_1657 player,
            TitrationStandBlockEntity entity) {
        // Gas comes from the bath eudiometer when a bath exists, else from the clamped one.
        // Without either, a receiver is requested. Pending sealed-line gas and valve details are
        // added when present.
        var gas = entity.hasEudiometerWaterBath()
                ? entity.getImmersedEudiometerSample()
                : entity.getGasReceiver().method_57824(ModDataComponentTypes.SOLUTION);
        var lines = new ArrayList<class_2561>();
        lines.add(class_2561.method_43470("Delivery Tube -> "
                + (!entity.hasEudiometerWaterBath() && entity.getGasReceiver().method_7960()
                ? "receiver required"
                : "Eudiometer: " + (gas == null ? 0 : gas.getVolume())
                    + " / " + VesselProfile.EUDIOMETER.capacityMb() + " mB")));
        var pendingGas = entity.getPendingDeliveryGas();
        if (pendingGas != null) {
            lines.add(class_2561.method_43470("Sealed line: "
                    + pendingGas.getVolume() + " mB waiting"));
        }
        var valve = entity.getDeliveryTubeValve();
        if (valve != null) {
            lines.addAll(BeakerBlock.deliveryValveTooltip(valve));
            lines.add(class_2561.method_43470(
                    "Right-click: sealed | Alt-right-click: ambient")
                    .method_27692(class_124.field_1080));
        }
        lines.add(class_2561.method_43470("Right-click its rod clamp to remove")
                .method_27692(class_124.field_1080));
        return List.copyOf(lines);
    }

    private static List<class_2561> attachmentClampTooltip(
            TitrationStandBlockEntity entity, PreciseTarget clamp) {
        // Names what the aimed clamp holds; the upper clamp uses the mounted item's display name.
        String attachment = switch (clamp) {
            case LOWER_CLAMP -> entity.describeFlask();
            case UPPER_CLAMP -> entity.getBurette().method_7964().getString();
            case GAS_RECEIVER_CLAMP -> "Eudiometer";
            case DISTILLATE_RECEIVER_CLAMP -> "Graduated Cylinder";
            default -> "attachment";
        };
        return List.of(
                class_2561.method_43470("Clamp: " + attachment),
                class_2561.method_43470("Right-click clamp: remove attachment")
                        .method_27692(class_124.field_1080));
    }

    private static List<class_2561> heatSourceTooltip(TitrationStandBlockEntity entity) {
        // The burner shows its power out of 4 with the temperature cap for that power. The basin
        // shows its state, water and temperatures. No heat source gives no lines.
        if (entity.getHeatSource() == 1) {
            int power = entity.getHeatSourcePower();
            return List.of(
                    class_2561.method_43470(entity.isIntegratedBurnerLit()
                            ? "Bunsen burner: Lit" : "Bunsen burner: Unlit"),
                    class_2561.method_43470("Power: " + power + "/4 ("
                            + BunsenBurnerBlockEntity.maxTemperatureForPower(power) + "°C)"),
                    class_2561.method_43470(
                            "Alt-scroll: adjust power; empty-hand click: extinguish"));
        }
        if (entity.getHeatSource() == 2) {
            return List.of(
                    class_2561.method_43470("Cooling bath: "
                            + (entity.isIntegratedCoolingBasinActive() ? "On" : "Off")),
                    class_2561.method_43470("Bath water: "
                            + (entity.hasCoolingBasinWater()
                            ? "Filled" : "Empty — use a Water Bucket")),
                    class_2561.method_43470("Temperature: "
                            + entity.getCoolingBasinCurrentCelsius() + "°C / Target: "
                            + entity.getCoolingBasinTargetCelsius() + "°C"),
                    class_2561.method_43470(
                            "Alt-scroll: adjust target; empty-hand click: toggle"));
        }
        return List.of();
    }

    private static boolean hasFilterableSolid(class_1937 world,
            SolutionComponent solution) {
        // The solution is re-stamped at its current temperature and world time before the
        // calculator resolves molecules through world storage.
        int observedTemperature = solution.getTemperatureCelsiusAt(world.method_8510());
        var observed = solution.withTemperature(
                observedTemperature, world.method_8510());
        return FiltrationCalculator.hasFilterableSolid(observed,
                MoleculeStorageComponent.get(world)::get);
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        // Codec hook returning CODEC.
        return CODEC;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Each placed stand gets a new entity.
        return new TitrationStandBlockEntity(pos, state);
    }

    /**
     * The scale of the upper attachment, used throughout its maths.
     */
    public static final double UPPER_RENDER_SCALE = 0.72D;

    /**
     * Rod position and rod-clamp half-sizes in block units, used by rodClampBox.
     */
    public static final double CLAMP_ROD_CENTER_X = 0.205D;
    public static final double CLAMP_ROD_CENTER_Z = 0.775D;
    public static final double CLAMP_ROD_HALF_WIDTH = 0.060D;
    public static final double CLAMP_ROD_HALF_HEIGHT = 0.016D;
    /**
     * The tolerance passed in preciseTarget.
     */
    private static final double INTERACTION_TOLERANCE = 0.008D;

    /**
     * Eudiometer body geometry relative to its origin, used by clampGasReceiverBox and the clamp
     * outline.
     */
    private static final double EUDIOMETER_BODY_RADIUS = 0.050D;
    private static final double EUDIOMETER_PLUG_BOTTOM_Y = -0.018D;
    private static final double EUDIOMETER_MOUTH_Y = 0.020D;
    private static final double EUDIOMETER_CAP_TOP_Y = 0.975D;

    /**
     * Clamp grip height above the eudiometer origin.
     */
    private static final double EUDIOMETER_GRIP_Y = 0.4975D;

    /**
     * Local centre x of a stored eudiometer. The burette alignment and the test tube clamp also
     * use it.
     */
    private static final double STORED_EUDIOMETER_CENTER_X = 0.575D;
    private static final double STORED_EUDIOMETER_BOTTOM_Y = 0.5D;

    private static final double BURETTE_TIP_LOCAL_Y = 0.59D;
    /**
     * Gap between the receiver top and the burette bottom.
     */
    private static final double BURETTE_RECEIVER_CLEARANCE = 0.08D;
    private static final double FUNNEL_STEM_LOCAL_Y = 0.53D;
    /**
     * Depth that the funnel, delivery tube and condenser sit below the receiver top in
     * upperAttachmentLiftY.
     */
    private static final double FUNNEL_INSERT_DEPTH = 0.03D;
    /**
     * Receiver centre x for its clamp jaws.
     */
    public static final double DISTILLATE_RECEIVER_CENTER_X = 0.885D;
    /**
     * Links the receiver's bottom and top heights.
     */
    private static final double DISTILLATE_RECEIVER_MODEL_HEIGHT = 0.475D;
    private static final double CONDENSER_RECEIVER_MOUTH_LOCAL_Y = 0.535D;
    private static final double CONDENSER_ALIGNMENT_LOCAL_Y = 0.58D;
    private static final double CONDENSER_TIP_LOCAL_Y = 0.64D;
}

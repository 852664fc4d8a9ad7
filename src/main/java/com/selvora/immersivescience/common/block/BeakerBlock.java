/*
 * Places a vessel block whose block entity holds a solution, a solid or powder stack, a rack of
 * test tubes with a coolant bath, and an immersed eudiometer with a delivery tube and valve. Use
 * without an item (method_55766) and the alternate use path decide what was clicked by casting the
 * player's view ray against fixed block-local hit boxes, then withdraw one part or, on the beaker
 * body, pack the contents into an item stack and remove the block. Item use (method_55765) tries,
 * in a fixed order, eudiometer bath actions, ring stand conversion, powder and crystal moves, bath
 * coolant, source pieces and finally liquid transfer. Every state change goes through the block
 * entity and is followed by sync(), and a ticker advances the render state, the bath and the
 * delivery tube each tick.
 */
package com.selvora.immersivescience.common.block;

import com.mojang.serialization.MapCodec;
import com.selvora.immersivescience.common.block.entity.BeakerBlockEntity;
import com.selvora.immersivescience.common.block.entity.TitrationStandBlockEntity;
import com.selvora.immersivescience.common.cca.ChemistryResearchComponent;
import com.selvora.immersivescience.common.cca.MoleculeKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.properties.FiltrationCalculator;
import com.selvora.immersivescience.common.chemistry.separation.EudiometricAnalysis;
import com.selvora.immersivescience.common.chemistry.vessel.EudiometerExperiment;
import com.selvora.immersivescience.common.chemistry.vessel.VesselCalibration;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.component.DeliveryTubeValveComponent;
import com.selvora.immersivescience.common.component.ScoopulaAmountComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.component.TestTubeRackComponent;
import com.selvora.immersivescience.common.progression.ChemistryMilestones;
import com.selvora.immersivescience.common.util.AbstractBlockExtensions;
import com.selvora.immersivescience.common.util.AlternateUseBlock;
import com.selvora.immersivescience.common.util.EquipmentTooltipUtil;
import com.selvora.immersivescience.common.util.LaboratorySoundFamilies;
import com.selvora.immersivescience.common.util.LaboratoryVisualOutlineShapes;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.common.util.PowderTransferUtil;
import com.selvora.immersivescience.common.util.ShapeUtil;
import com.selvora.immersivescience.core.ModBlockEntities;
import com.selvora.immersivescience.core.ModBlocks;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.ModSounds;
import com.selvora.immersivescience.core.tag.ModItemTags;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2398;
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
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_9062;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

/**
 * The block holds no contents itself; every read and write goes to the BeakerBlockEntity at the
 * position, and each handler falls back to a pass result when that entity is absent.
 */
public class BeakerBlock extends class_2237 implements SolutionContainer, AbstractBlockExtensions, AlternateUseBlock {
    /**
     * Built by method_54094 from the settings constructor and handed back by method_53969.
     */
    public static final MapCodec<BeakerBlock> CODEC = method_54094(BeakerBlock::new);
    /**
     * Chosen at placement, and copied onto the ring stand state when this block is swapped for
     * one.
     */
    public static final class_2754<class_2350> FACING = class_2741.field_12481;
    /**
     * Registered with FACING in method_9515; within this class it is only written by the
     * constructor, which sets it to false.
     */
    public static final class_2746 NESTED_GLASSWARE = class_2746.method_11825("nested_glassware");
    /**
     * Base outline, used alone when the position has no BeakerBlockEntity or nothing extra is
     * fitted.
     */
    private static final class_265 SHAPE = ShapeUtil.createColumnShape(6.2, 0.0, 8.1);
    /**
     * Two joined boxes for the valve; method_9530 and the client outline add them only while a
     * delivery tube is installed.
     */
    private static final class_265 DELIVERY_VALVE_OUTLINE =
            class_259.method_1084(
                    method_9541(3.68, 8.08, 7.52, 4.96, 8.96, 8.48),
                    method_9541(3.68, 8.88, 7.12, 5.28, 9.36, 8.88));
    /**
     * Full-height column over the block centre, added to the outline only while the entity has a
     * eudiometer water bath.
     */
    private static final class_265 EUDIOMETER_RECEIVER_OUTLINE =
            method_9541(7.12, 0.64, 7.12, 8.88, 16.0, 8.88);
    /**
     * Three boxes following the tube's path, always added together with DELIVERY_VALVE_OUTLINE.
     */
    private static final class_265 EUDIOMETER_DELIVERY_TUBE_OUTLINE =
            class_259.method_17786(
                    method_9541(3.44, 8.16, 7.6, 5.92, 9.36, 8.4),
                    method_9541(5.08, 1.36, 7.6, 5.92, 8.8, 8.4),
                    method_9541(5.28, 0.72, 7.6, 8.24, 2.72, 8.4));
    /**
     * Cap on chemical source pieces in the held stack: with 7 held, one more is accepted; at 8 the
     * source branch in method_55765 no longer matches and the item falls through to liquid
     * transfer. The tooltip shows the count over this value.
     */
    public static final int MAX_SOURCE_PIECES = 8;

    /**
     * Sets the default state to FACING field_11043 so a state built without placement context
     * still has a facing.
     */
    public BeakerBlock(class_4970.class_2251 settings) {
        super(settings);
        class_2680 state = this.field_10647.method_11664().method_11657(FACING, class_2350.field_11043);

        // The method_28498 guard limits this write to states that carry NESTED_GLASSWARE, so the
        // default always starts with it false.
        if (state.method_28498(NESTED_GLASSWARE))
            state = state.method_11657(NESTED_GLASSWARE, false);

        this.method_9590(state);
    }

    /**
     * Fixed render type field_11458, whatever the state.
     */
    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    /**
     * Capacity in mB reported to the SolutionContainer logic; this class never checks volumes
     * against it itself.
     */
    @Override
    public int getMaxVolume() {
        return 500;
    }

    /**
     * Looks up the entity at the hit block, not at any other position; returns null both when
     * there is no BeakerBlockEntity and when the entity's solution is null.
     */
    @Override
    @Nullable
    public SolutionComponent getSolutionAt(class_1937 world, class_2680 state, class_3965 hit) {
        return world.method_8321(hit.method_17777()) instanceof BeakerBlockEntity entity
                ? entity.getSolution()
                : null;
    }

    /**
     * A null solution is passed straight to the entity, which empties it; sync() follows so
     * observers see the change, and nothing happens when no BeakerBlockEntity is present.
     */
    @Override
    public void setSolutionAt(class_1937 world, class_2680 state, class_3965 hit, @Nullable SolutionComponent solution) {
        if (world.method_8321(hit.method_17777()) instanceof BeakerBlockEntity entity) {
            entity.setSolution(solution);
            entity.sync();
        }
    }

    /**
     * Picks one tooltip by what the view ray crosses, in priority order: valve, delivery tube
     * body, immersed eudiometer, then the general contents listing; each hit test uses a vessel
     * offset of 0.
     */
    @Override
    public List<class_2561> immersivescience$getHudTooltip(class_1657 player, class_2680 state, class_3965 hitResult) {
        if (player.method_5770().method_8321(hitResult.method_17777()) instanceof BeakerBlockEntity entity) {
            DeliveryTubeValveComponent aimedValve = entity.getEudiometerDeliveryTubeValve();
            // The valve test runs first because its lever box overlaps the tube's last box (near x
            // 0.26–0.32, y 0.50–0.60 after growth), so aiming at the lever shows valve status
            // rather than the plain tube text.
            if (aimedValve != null
                    && BeakerBlock.isEudiometerDeliveryValveHit(hitResult.method_17777(), hitResult, player.method_33571(), 0.0, false, aimedValve.route())) {
                return BeakerBlock.deliveryValveTooltip(aimedValve);
            }
            // A hit anywhere on the tube also shows the valve tooltip when a valve component
            // exists; only a missing valve gives the bare "Delivery Tube" line.
            if (entity.isEudiometerDeliveryTubeInstalled()
                    && BeakerBlock.isEudiometerDeliveryTubeBodyHit(hitResult.method_17777(), hitResult, player.method_33571(), 0.0)) {
                DeliveryTubeValveComponent valve = entity.getEudiometerDeliveryTubeValve();
                return valve == null
                        ? List.of(class_2561.method_43470("Delivery Tube"))
                        : BeakerBlock.deliveryValveTooltip(valve);
            }
            // Receiver readout: a sample of 30 mB gives "Gas: 30 / <eudiometer capacity> mB", and
            // a null sample reads 0 and adds no solution lines.
            if (entity.hasEudiometerWaterBath()
                    && BeakerBlock.isImmersedEudiometerBodyHit(hitResult.method_17777(), hitResult, player.method_33571(), 0.0)) {
                SolutionComponent gas = entity.getImmersedEudiometerSample();
                ArrayList<class_2561> receiver = new ArrayList<>();
                receiver.add(class_2561.method_43470("Eudiometer • Receiver"));
                receiver.add(class_2561.method_43470("Gas: " + (gas == null ? 0 : gas.getVolume())
                        + " / " + VesselProfile.EUDIOMETER.capacityMb() + " mB"));
                if (gas != null)
                    receiver.addAll(SolutionContainer.getSolutionTexts(player, gas));
                // Returned as an immutable copy of the built list.
                return List.copyOf(receiver);
            }
            // Starts from the solution lines, then adds optional sections in the order they appear
            // below.
            List<class_2561> texts = new ArrayList<>(SolutionContainer.getSolutionTexts(player, entity.getSolution()));
            // The cloudy warning is inserted at index 0 so it sits above every solution line; it
            // depends on the solid test at the current world temperature, not on the stored one.
            if (entity.getSolution() != null && hasFilterableSolid(player.method_5770(), entity.getSolution())) {
                texts.add(0, class_2561.method_43470("Appearance: cloudy — filterable solid present")
                        .method_27692(class_124.field_1054));
            }
            // Only LabVesselBlock blocks with a positive calibration target get this line; with a
            // target of 250, holding exactly 250 picks the "exact" key and any other volume,
            // including 0 for no solution, picks the "target" key.
            if (entity.method_11010().method_26204() instanceof LabVesselBlock vessel && vessel.profile().calibrationTargetMb() > 0) {
                int actual = entity.getSolution() == null ? 0 : entity.getSolution().getVolume();
                texts.add(class_2561.method_43469(actual == vessel.profile().calibrationTargetMb()
                        ? "tooltip.immersive-science.vessel.calibration_exact"
                        : "tooltip.immersive-science.vessel.calibration_target",
                        actual, vessel.profile().calibrationTargetMb()));
            }
            // Held stack details appear only when something is held; the source count line is
            // added only for items in CHEMICAL_SOURCES.
            if (!entity.getHeldStack().method_7960()) {
                texts.add(EquipmentTooltipUtil.labeled("tooltip.immersive-science.equipment.contents", entity.getHeldStack()));
                if (entity.getHeldStack().method_31573(ModItemTags.CHEMICAL_SOURCES)) {
                    texts.add(class_2561.method_43470("Source pieces: " + entity.getHeldStack().method_7947() + "/" + MAX_SOURCE_PIECES));
                }
            }
            // The rack section appears while tubes are present or bath cooling ticks remain, so an
            // empty rack still cooling shows "0 / 4".
            if (!entity.getTestTubes().isEmpty() || entity.getBathCoolingTicksRemaining() > 0) {
                texts.add(class_2561.method_43469("tooltip.immersive-science.test_tube_rack.count",
                        entity.getTestTubes().size(), 4));
                if (!entity.getTestTubes().isEmpty())
                    texts.add(class_2561.method_43471("tooltip.immersive-science.beaker.tube_rack_hint"));
                // isBathActive chooses between the target-temperature line and the hint to add
                // coolant.
                texts.add(class_2561.method_43470(entity.isBathActive()
                        ? "Bath: Cooling toward " + entity.getBathTemperatureCelsius() + "°C"
                        : "Bath: Add ice/snow to cool the tubes"));
            }
            return texts;
        }
        // No BeakerBlockEntity at the hit block gives no tooltip lines.
        return List.of();
    }

    /**
     * Builds the valve status lines from the component alone, so it is also usable by callers
     * outside this block.
     */
    public static List<class_2561> deliveryValveTooltip(DeliveryTubeValveComponent valve) {
        ArrayList<class_2561> lines = new ArrayList<>();
        // Overflow needs all four: valve open, target grace already consumed, no grace ticks left
        // and delivered at least the target, for example target 50 with 50 delivered after the
        // grace ran out.
        boolean overflow = valve.open()
                && valve.targetGraceConsumed()
                && valve.graceTicksRemaining() == 0
                && valve.deliveredThisOpeningMb() >= valve.targetMb();
        // Status precedence is Closed, then target hold while in grace, then Overflowing,
        // otherwise the route's display name.
        String status = !valve.open()
                ? "Closed"
                : valve.inTargetGrace()
                        ? valve.route().displayName() + " - target hold"
                        : overflow
                                ? "Overflowing"
                                : valve.route().displayName();
        // The heading colour follows the same states: field_1054 for overflow, field_1075 during
        // grace, field_1080 otherwise.
        lines.add(class_2561.method_43470("Delivery Tube • " + status)
                .method_27692(overflow ? class_124.field_1054 : valve.inTargetGrace() ? class_124.field_1075 : class_124.field_1080));
        lines.add(class_2561.method_43470("Metered: " + valve.deliveredThisOpeningMb()
                + " / " + valve.targetMb() + " mB"));
        // Grace ticks are converted at 20 per second: 30 remaining ticks print "1.5"; Locale.ROOT
        // keeps the decimal point independent of the player's locale.
        if (valve.graceTicksRemaining() > 0) {
            String seconds = String.format(Locale.ROOT, "%.1f", valve.graceTicksRemaining() / 20.0f);
            lines.add(class_2561.method_43470("Close within " + seconds + " s or flow resumes")
                    .method_27692(class_124.field_1075));
        } else if (overflow) {
            lines.add(class_2561.method_43470("Close valve • flow continues to the vessel limit")
                    .method_27692(class_124.field_1054));
        } else {
            lines.add(class_2561.method_43470("Scroll route • Alt-scroll target • click quick close/sealed")
                    .method_27692(class_124.field_1063));
        }
        // Returned as an immutable copy.
        return List.copyOf(lines);
    }

    /**
     * Re-evaluates the solution at its temperature for the current world time before asking
     * FiltrationCalculator, with molecule data looked up through the world's
     * MoleculeStorageComponent.
     */
    private static boolean hasFilterableSolid(class_1937 world, SolutionComponent solution) {
        int observedTemperature = solution.getTemperatureCelsiusAt(world.method_8510());
        SolutionComponent observed = solution.withTemperature(observedTemperature, world.method_8510());
        return FiltrationCalculator.hasFilterableSolid(
                observed,
                MoleculeStorageComponent.get(world)::get);
    }

    /**
     * Use without an item: checks the valve, the delivery tube, the immersed eudiometer and
     * finally the beaker body, each only when that part is present, and the first match wins.
     */
    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos,
                                      class_1657 player, class_3965 hit) {
        if (world.method_8321(pos) instanceof BeakerBlockEntity entity) {
            // Requires a connected receiver before reading the valve route, and the valve's
            // current route chooses the lever box being tested.
            if (entity.hasConnectedEudiometerReceiver()
                    && isEudiometerDeliveryValveHit(pos, hit, player.method_33571(), 0,
                            false, entity.getEudiometerDeliveryTubeValve().route())) {
                // The sound and route message only follow a toggle that returned true; the pitch
                // is 1.05 when the valve ends up open and 0.92 otherwise.
                if (!world.method_8608() && entity.toggleEudiometerDeliveryTubeValve()) {
                    DeliveryTubeValveComponent valve = entity.getEudiometerDeliveryTubeValve();
                    world.method_8396(null, pos, ModSounds.BLOCK_DELIVERY_TUBE_VALVE,
                            class_3419.field_15245, 0.22f, valve != null && valve.open() ? 1.05f : 0.92f);
                    player.method_7353(class_2561.method_43470("Delivery Tube route: "
                            + (valve == null ? "Closed" : valve.route().displayName())), true);
                }
                // field_5812 is returned on both sides, even when the toggle was refused, so a
                // click on the lever is always consumed.
                return class_1269.field_5812;
            }
            // Clicking the tube body hands the withdrawn tube to the player and leaves the rest of
            // the vessel in place.
            if (entity.isEudiometerDeliveryTubeInstalled()
                    && isEudiometerDeliveryTubeBodyHit(pos, hit, player.method_33571(), 0)) {
                if (!world.method_8608()) {
                    ModUtil.give(player, entity.withdrawEudiometerDeliveryTube());
                    world.method_8396(null, pos,
                            ModSounds.BLOCK_DELIVERY_TUBE_DISCONNECT,
                            class_3419.field_15245, 0.28f, 1.0f);
                    entity.sync();
                }
                return class_1269.field_5812;
            }
            // The immersed eudiometer comes out through withdrawTestTube, the same call used for
            // rack tubes.
            if (entity.hasEudiometerWaterBath()
                    && isImmersedEudiometerBodyHit(pos, hit, player.method_33571(), 0)) {
                if (!world.method_8608()) {
                    ModUtil.give(player, entity.withdrawTestTube());
                    world.method_8396(null, pos, ModSounds.BLOCK_TEST_TUBE_LIFT,
                            class_3419.field_15245, 0.5f, 1.0f);
                    entity.sync();
                }
                return class_1269.field_5812;
            }
            // Unlike the other tests in this method, the body box is raised by the entity's own
            // getYOffset().
            if (!isBeakerBodyHit(pos, hit, player.method_33571(), entity.getYOffset())) {
                // Only a hit on the beaker body picks the beaker up.
                return class_1269.field_5811;
            }
            if (!world.method_8608()) {
                // Create a beaker with contents
                class_1799 beaker = new class_1799(this.method_8389());
                if (entity.getSolution() != null) {
                    beaker.method_57379(ModDataComponentTypes.SOLUTION, entity.getSolution());
                }
                // A weigh boat holding crystal keeps it as powder with its mixture, progress and
                // optional structure, while any other held stack is copied whole into
                // BEAKER_SOLID.
                if (this.method_8389() == ModItems.WEIGH_BOAT
                        && entity.getHeldStack().method_57826(ModDataComponentTypes.CRYSTAL)) {
                    beaker.method_57379(ModDataComponentTypes.CRYSTAL, entity.getHeldStack()
                            .method_57824(ModDataComponentTypes.CRYSTAL));
                    beaker.method_57379(ModDataComponentTypes.POWDER, true);
                    PowderTransferUtil.copyPowderMixture(entity.getHeldStack(), beaker);
                    PowderTransferUtil.copyChemistryProgressComponents(entity.getHeldStack(), beaker);
                    if (entity.getHeldStack().method_57826(ModDataComponentTypes.MOLECULE_STRUCTURE)) {
                        beaker.method_57379(ModDataComponentTypes.MOLECULE_STRUCTURE,
                                entity.getHeldStack().method_57824(ModDataComponentTypes.MOLECULE_STRUCTURE));
                    }
                } else if (!entity.getHeldStack().method_7960()) {
                    beaker.method_57379(ModDataComponentTypes.BEAKER_SOLID, entity.getHeldStack().method_7972());
                }
                // The rack is saved when tubes or cooling ticks remain, keeping the remaining
                // cooling and cold ticks with the tubes.
                if (!entity.getTestTubes().isEmpty() || entity.getBathCoolingTicksRemaining() > 0) {
                    beaker.method_57379(ModDataComponentTypes.TEST_TUBE_RACK, new TestTubeRackComponent(
                            List.copyOf(entity.getTestTubes()),
                            entity.getBathCoolingTicksRemaining(),
                            entity.getBathColdTicks()
                    ));
                }
                // The tube flag and valve travel with the item, but the valve is stored closed, so
                // an opened valve does not resume flow after placing.
                if (entity.isEudiometerDeliveryTubeInstalled()) {
                    beaker.method_57379(ModDataComponentTypes.EUDIOMETER_DELIVERY_TUBE, true);
                    DeliveryTubeValveComponent valve = entity.getEudiometerDeliveryTubeValve();
                    if (valve != null)
                        beaker.method_57379(ModDataComponentTypes.DELIVERY_TUBE_VALVE, valve.withOpen(false));
                }
                // Stirring state is copied only when present.
                if (entity.getManualStirring() != null) {
                    beaker.method_57379(ModDataComponentTypes.MANUAL_STIRRING, entity.getManualStirring());
                }
                // Runs after every component is attached so the calibration reflects the final
                // contents of the item.
                VesselCalibration.refresh(beaker);

                // A beaker with contents does not stack.
                if (entity.getSolution() != null || !entity.getHeldStack().method_7960() || !entity.getTestTubes().isEmpty()) {
                    beaker.method_57379(class_9334.field_50071, 1);
                }

                // Give the player this beaker with contents
                ModUtil.give(player, beaker);

                // Remove the block
                world.method_8650(pos, false);
            }
            // Reached only after a body hit; both sides report field_5812 while only the guarded
            // branch changes the world.
            return class_1269.field_5812;
        }
        // No BeakerBlockEntity means the click passes on unhandled.
        return class_1269.field_5811;
    }

    /**
     * Casts a segment from the ray origin through the hit point and 2 blocks past it, in
     * block-local coordinates, against a lever box whose place depends on the route and on whether
     * the vessel sits in a hotplate assembly.
     */
    public static boolean isEudiometerDeliveryValveHit(class_2338 pos, class_3965 hit,
                                                      class_243 rayOrigin,
                                                      double vesselYOffset, boolean hotplateAssembly,
                                                      DeliveryTubeValveComponent.ValveRoute route) {
        // A hit point within 0.001 of the origin (squared length below 1e-6) has no usable
        // direction and counts as a miss.
        class_243 throughHit = hit.method_17784().method_1020(rayOrigin);
        if (throughHit.method_1027() < 1.0e-6) return false;
        // Extending past the hit lets the segment reach boxes behind the face the game reported as
        // hit.
        class_243 rayEnd = hit.method_17784().method_1019(throughHit.method_1029().method_1021(2.0));
        // Subtracting the block position makes the fixed box coordinates below valid for any
        // block.
        class_243 localStart = rayOrigin.method_1023(pos.method_10263(), pos.method_10264(), pos.method_10260());
        class_243 localEnd = rayEnd.method_1023(pos.method_10263(), pos.method_10264(), pos.method_10260());
        // With no offset the lever sits at y 0.558, or 0.588 in a hotplate assembly.
        double leverY = vesselYOffset + (hotplateAssembly ? 0.588 : 0.558);
        boolean closed = route == DeliveryTubeValveComponent.ValveRoute.CLOSED;
        boolean ambient = route == DeliveryTubeValveComponent.ValveRoute.AMBIENT;
        // The closed lever is a thin bar along z (x 0.280–0.300, z 0.455–0.545); ambient and other
        // routes lie along x (0.280–0.370 or 0.235–0.325, z 0.490–0.510). Each is grown by 0.020,
        // so the closed box spans x 0.26–0.32, y 0.538–0.598, z 0.435–0.565 at offset 0.
        class_238 lever = new class_238(
                closed ? 0.280 : ambient ? 0.280 : 0.235, leverY,
                closed ? 0.455 : 0.490,
                closed ? 0.300 : ambient ? 0.370 : 0.325,
                leverY + 0.020,
                closed ? 0.545 : 0.510).method_1014(0.020);
        // Counts as a hit when the segment enters the grown box anywhere between its start and
        // end.
        return lever.method_992(localStart, localEnd).isPresent();
    }

    /**
     * Centre column x and z 0.45–0.55 from y 0.045 to 1.0 above the offset, grown by 0.018 so the
     * thin glass is easier to target.
     */
    public static boolean isImmersedEudiometerBodyHit(class_2338 pos, class_3965 hit,
                                                     class_243 rayOrigin,
                                                     double vesselYOffset) {
        return rayIntersectsAny(pos, hit, rayOrigin,
                new class_238(
                        0.450, vesselYOffset + 0.045, 0.450,
                        0.550, vesselYOffset + 1.000, 0.550).method_1014(0.018));
    }

    /**
     * Five boxes along the tube from the valve end down into the vessel centre, each grown by
     * 0.014; the last one surrounds the valve area.
     */
    public static boolean isEudiometerDeliveryTubeBodyHit(class_2338 pos, class_3965 hit,
                                                         class_243 rayOrigin,
                                                         double vesselYOffset) {
        return rayIntersectsAny(pos, hit, rayOrigin,
                new class_238(
                        0.215, vesselYOffset + 0.520, 0.488,
                        0.355, vesselYOffset + 0.548, 0.512).method_1014(0.014),
                new class_238(
                        0.330, vesselYOffset + 0.100, 0.488,
                        0.358, vesselYOffset + 0.548, 0.512).method_1014(0.014),
                new class_238(
                        0.344, vesselYOffset + 0.078, 0.488,
                        0.500, vesselYOffset + 0.106, 0.512).method_1014(0.014),
                new class_238(
                        0.486, vesselYOffset + 0.045, 0.488,
                        0.514, vesselYOffset + 0.157, 0.512).method_1014(0.014),
                new class_238(
                        0.260, vesselYOffset + 0.510, 0.475,
                        0.300, vesselYOffset + 0.558, 0.525).method_1014(0.014));
    }

    /**
     * Beaker body box 0.306–0.694 across, 0.506 tall, grown by 0.012 to 0.294–0.706 on x and z.
     */
    public static boolean isBeakerBodyHit(class_2338 pos, class_3965 hit,
                                          class_243 rayOrigin,
                                          double vesselYOffset) {
        return rayIntersectsAny(pos, hit, rayOrigin,
                new class_238(0.306, vesselYOffset, 0.306,
                        0.694, vesselYOffset + 0.506, 0.694).method_1014(0.012));
    }

    /**
     * Shares the segment setup of the valve test and returns true at the first box the segment
     * crosses; with no boxes passed it returns false.
     */
    private static boolean rayIntersectsAny(class_2338 pos, class_3965 hit,
                                            class_243 rayOrigin,
                                            class_238... localBoxes) {
        class_243 throughHit = hit.method_17784().method_1020(rayOrigin);
        if (throughHit.method_1027() < 1.0e-6) return false;
        class_243 rayEnd = hit.method_17784().method_1019(throughHit.method_1029().method_1021(2.0));
        class_243 localStart = rayOrigin.method_1023(pos.method_10263(), pos.method_10264(), pos.method_10260());
        class_243 localEnd = rayEnd.method_1023(pos.method_10263(), pos.method_10264(), pos.method_10260());
        for (class_238 box : localBoxes) {
            if (box.method_992(localStart, localEnd).isPresent()) return true;
        }
        return false;
    }

    /**
     * Alternate use: delegated handling runs first, then tube insertion, delivery tube and
     * eudiometer removal, rack tube withdrawal, and one-piece withdrawal of the held stack.
     */
    @Override
    public class_1269 immersivescience$onAlternateUse(class_2680 state, class_1937 world,
                                                      class_2338 pos, class_1657 player,
                                                      class_3965 hit) {
        // Any result from the delegated handling other than field_5811 ends this method before
        // anything below runs.
        class_1269 measured = AlternateUseBlock.super.immersivescience$onAlternateUse(
                state, world, pos, player, hit);
        if (measured != class_1269.field_5811) return measured;
        if (world.method_8321(pos) instanceof BeakerBlockEntity entity) {
            class_1799 mainHandTube = player.method_6047();
            // Insertion is limited to the plain BEAKER block and to a test tube or eudiometer in
            // the main hand that carries no crystal.
            if (this.method_8389() == ModBlocks.BEAKER.method_8389()
                    && (mainHandTube.method_31574(ModItems.TEST_TUBE) || mainHandTube.method_31574(ModItems.EUDIOMETER))
                    && !mainHandTube.method_57826(ModDataComponentTypes.CRYSTAL)) {
                if (!world.method_8608()) {
                    // A eudiometer goes into the bath slot and a test tube into the rack; each
                    // call reports whether it accepted the item.
                    boolean inserted = mainHandTube.method_31574(ModItems.EUDIOMETER)
                            ? entity.insertEudiometer(mainHandTube, player)
                            : entity.insertTestTube(mainHandTube, player);
                    // The refusal message is chosen by item: the eudiometer key speaks of the
                    // water bath, the test tube key of a full rack.
                    if (!inserted) {
                        player.method_7353(class_2561.method_43471(mainHandTube.method_31574(ModItems.EUDIOMETER)
                                ? "message.immersive-science.eudiometer.requires_water_bath"
                                : "message.immersive-science.beaker.rack_full"), true);
                        return class_1269.field_5814;
                    }
                    world.method_8396(null, pos,
                            ModSounds.BLOCK_TEST_TUBE_RACK_INSERT,
                            class_3419.field_15245, 0.5f, 1.0f);
                    // Sync follows only a successful insertion, after the insert sound.
                    entity.sync();
                }
                return class_1269.field_5812;
            }
            // Removing the delivery tube here needs an empty main hand and an aimed tube body,
            // with offset 0.
            if (player.method_6047().method_7960()
                    && entity.isEudiometerDeliveryTubeInstalled()
                    && isEudiometerDeliveryTubeBodyHit(pos, hit, player.method_33571(), 0)) {
                if (!world.method_8608()) {
                    ModUtil.give(player, entity.withdrawEudiometerDeliveryTube());
                    world.method_8396(null, pos,
                            ModSounds.BLOCK_DELIVERY_TUBE_DISCONNECT,
                            class_3419.field_15245, 0.28f, 1.0f);
                    entity.sync();
                }
                return class_1269.field_5812;
            }
            // Same empty-hand rule for taking out the immersed eudiometer.
            if (player.method_6047().method_7960()
                    && entity.hasEudiometerWaterBath()
                    && isImmersedEudiometerBodyHit(pos, hit, player.method_33571(), 0)) {
                if (!world.method_8608()) {
                    ModUtil.give(player, entity.withdrawTestTube());
                    world.method_8396(null, pos, ModSounds.BLOCK_TEST_TUBE_LIFT,
                            class_3419.field_15245, 0.5f, 1.0f);
                    entity.sync();
                }
                return class_1269.field_5812;
            }
            // While a eudiometer sits in the bath, rack tubes and held solids cannot be extracted
            // through this path.
            if (entity.hasEudiometerWaterBath()) {
                // With a eudiometer in the bath, nothing else is extracted here.
                return class_1269.field_5811;
            }
            // Rack tubes come out before any held solid, one per use.
            if (!entity.getTestTubes().isEmpty()) {
                if (!world.method_8608()) {
                    ModUtil.give(player, entity.withdrawTestTube());
                    world.method_8396(null, pos,
                            ModSounds.BLOCK_TEST_TUBE_LIFT,
                            class_3419.field_15245, 0.5f, 1.0f);
                    entity.sync();
                }
                return class_1269.field_5812;
            }
            // Nothing held leaves the use unhandled so other behaviour can run.
            if (entity.getHeldStack().method_7960())
                return class_1269.field_5811;
            // A held batch with locked chemistry progress cannot be removed; the message is only
            // sent inside the world.method_8608() guard.
            if (PowderTransferUtil.hasLockedChemistryProgress(entity.getHeldStack())) {
                if (!world.method_8608()) {
                    player.method_7353(class_2561.method_43471("message.immersive-science.chemistry.solid_batch_locked"), true);
                }
                return class_1269.field_5814;
            }
            // Powder cannot be taken out by hand; this branch sends its message without a side
            // guard and refuses the use.
            if (entity.getHeldStack().method_57826(ModDataComponentTypes.POWDER)) {
                player.method_7353(class_2561.method_43471("message.immersive-science.beaker.powder_transfer"), true);
                return class_1269.field_5814;
            }
            // Hands out one piece per use: holding 3, one use leaves 2 in the vessel and one more
            // with the player.
            if (!world.method_8608()) {
                class_1799 held = entity.getHeldStack();
                class_1799 mainHand = player.method_6047();
                // The piece merges into the main hand only when item and components match and the
                // hand stack is below its max count; otherwise a one-item copy is given.
                if (mainHand.method_31574(held.method_7909()) && class_1799.method_31577(mainHand, held)
                        && mainHand.method_7947() < mainHand.method_7914()) {
                    mainHand.method_7933(1);
                } else {
                    ModUtil.give(player, held.method_46651(1));
                }
                // Shrinking to zero replaces the held stack with field_8037 so the entity never
                // keeps an empty stack object.
                held.method_7934(1);
                if (held.method_7960()) {
                    entity.setHeldStack(class_1799.field_8037);
                }
                entity.sync();
            }
            return class_1269.field_5812;
        }
        return class_1269.field_5811;
    }

    /**
     * Item use: only the hand field_5808 is handled; each branch below either claims the stack or
     * lets it fall through to the next, ending in liquid transfer.
     */
    @Override
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world,
                                      class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // Any other hand skips every branch and returns field_47731.
        if (hand == class_1268.field_5808) {
            if (world.method_8321(pos) instanceof BeakerBlockEntity entity) {
                // Eudiometer bath actions apply only to the plain BEAKER block with a bath; a null
                // result means the held item was not one of them.
                if (this.method_8389() == ModBlocks.BEAKER.method_8389() && entity.hasEudiometerWaterBath()) {
                    class_9062 eudiometerResult =
                            interactWithEudiometerBath(stack, world, pos, player, entity);
                    if (eudiometerResult != null)
                        return eudiometerResult;
                }
                // A ring stand used on the beaker replaces the block with the stand, holding this vessel as its flask.
                if (stack.method_31574(ModBlocks.RING_STAND.method_8389())) {
                    // Loose rack tubes without a eudiometer bath block conversion to a ring stand,
                    // with a message sent only inside the side guard.
                    if (!entity.getTestTubes().isEmpty() && !entity.hasEudiometerWaterBath()) {
                        if (!world.method_8608()) {
                            player.method_7353(class_2561.method_43471("message.immersive-science.ring_stand.beaker_test_tubes"), true);
                        }
                        return class_9062.field_47733;
                    }
                    // The client returns here, before any contents are copied or blocks replaced.
                    if (world.method_8608())
                        return class_9062.field_47728;
                    // Packs contents as pickup does, except each present part sets field_50071 to
                    // 1 separately, stirring alone does not, and weigh boat crystal is not carried
                    // over.
                    class_1799 vessel = new class_1799(this.method_8389());
                    if (entity.getSolution() != null) {
                        vessel.method_57379(ModDataComponentTypes.SOLUTION, entity.getSolution());
                        vessel.method_57379(class_9334.field_50071, 1);
                    }
                    if (!entity.getHeldStack().method_7960()) {
                        vessel.method_57379(ModDataComponentTypes.BEAKER_SOLID, entity.getHeldStack().method_7972());
                        vessel.method_57379(class_9334.field_50071, 1);
                    }
                    if (!entity.getTestTubes().isEmpty() || entity.getBathCoolingTicksRemaining() > 0) {
                        vessel.method_57379(ModDataComponentTypes.TEST_TUBE_RACK, new TestTubeRackComponent(
                                List.copyOf(entity.getTestTubes()),
                                entity.getBathCoolingTicksRemaining(),
                                entity.getBathColdTicks()));
                        vessel.method_57379(class_9334.field_50071, 1);
                    }
                    if (entity.isEudiometerDeliveryTubeInstalled()) {
                        vessel.method_57379(ModDataComponentTypes.EUDIOMETER_DELIVERY_TUBE, true);
                        // The valve is copied with its open state unchanged, unlike pickup, which
                        // stores it closed.
                        DeliveryTubeValveComponent valve = entity.getEudiometerDeliveryTubeValve();
                        if (valve != null)
                            vessel.method_57379(ModDataComponentTypes.DELIVERY_TUBE_VALVE, valve);
                        vessel.method_57379(class_9334.field_50071, 1);
                    }
                    if (entity.getManualStirring() != null)
                        vessel.method_57379(ModDataComponentTypes.MANUAL_STIRRING, entity.getManualStirring());
                    // Calibration is refreshed after all components are on the vessel stack.
                    VesselCalibration.refresh(vessel);
                    // The stand keeps this block's facing.
                    class_2680 standState = ModBlocks.RING_STAND.method_9564()
                            .method_11657(TitrationStandBlock.FACING, state.method_11654(FACING));
                    // Replacing the block drops this entity; the packed vessel stack now carries
                    // the contents.
                    world.method_8501(pos, standState);
                    // Block entity data stored on the ring stand item is applied to the new block
                    // entity when both exist.
                    class_9279 nbt = stack.method_57824(class_9334.field_49611);
                    if (nbt != null && world.method_8321(pos) != null)
                        nbt.method_57449(world.method_8321(pos), world.method_30349());
                    // The packed vessel becomes the stand's flask and the stand syncs itself.
                    if (world.method_8321(pos) instanceof TitrationStandBlockEntity stand) {
                        stand.setFlask(vessel);
                        stand.sync();
                    }
                    // One ring stand is consumed from the used stack.
                    stack.method_57008(1, player);
                    return class_9062.field_47728;
                }
                // Plain BEAKER blocks get the BEAKER profile, LabVesselBlock blocks their own, and
                // any other block null, which later selects generic transfer.
                VesselProfile vesselProfile =
                        this instanceof LabVesselBlock vessel ? vessel.profile()
                                : this.method_8389() == ModBlocks.BEAKER.method_8389() ? VesselProfile.BEAKER : null;
                // Powder containers, crystal-carrying weigh boats, scoopulas and test tubes, and
                // chemical sources count as solid input.
                boolean solidInput = PowderTransferUtil.containsOnlyPowder(stack)
                        || (stack.method_31574(ModItems.WEIGH_BOAT) && stack.method_57826(ModDataComponentTypes.CRYSTAL))
                        || (stack.method_31574(ModItems.SCOOPULA) && stack.method_57826(ModDataComponentTypes.CRYSTAL))
                        || (stack.method_31574(ModItems.TEST_TUBE) && stack.method_57826(ModDataComponentTypes.CRYSTAL))
                        || stack.method_31573(ModItemTags.CHEMICAL_SOURCES);
                // Profiles that do not support solids refuse all such input before any later
                // branch can run.
                if (vesselProfile != null && !vesselProfile.supportsSolidContents() && solidInput) {
                    return class_9062.field_47733;
                }
                // Differs from solidInput: it also covers an empty scoopula when the vessel holds
                // crystal, and leaves out chemical sources, which have their own lock check.
                boolean powderManipulation = PowderTransferUtil.containsOnlyPowder(stack)
                        || (stack.method_31574(ModItems.WEIGH_BOAT) && stack.method_57826(ModDataComponentTypes.CRYSTAL))
                        || (stack.method_31574(ModItems.SCOOPULA)
                                && (stack.method_57826(ModDataComponentTypes.CRYSTAL)
                                || entity.getHeldStack().method_57826(ModDataComponentTypes.CRYSTAL)))
                        || (stack.method_31574(ModItems.TEST_TUBE) && stack.method_57826(ModDataComponentTypes.CRYSTAL));
                // A locked batch on either side stops every powder move, whichever direction it
                // would go.
                if (powderManipulation
                        && (PowderTransferUtil.hasLockedChemistryProgress(stack)
                                || PowderTransferUtil.hasLockedChemistryProgress(entity.getHeldStack()))) {
                    if (!world.method_8608()) {
                        player.method_7353(class_2561.method_43471("message.immersive-science.chemistry.solid_batch_locked"), true);
                    }
                    return class_9062.field_47733;
                }
                // Builds a temporary item mirroring the vessel's current solid, transfers between
                // it and the held container, then writes the result back as the held stack.
                if (PowderTransferUtil.containsOnlyPowder(stack)) {
                    class_1799 targetVessel = new class_1799(this.method_8389());
                    if (this.method_8389() == ModItems.WEIGH_BOAT
                            && entity.getHeldStack().method_57826(ModDataComponentTypes.CRYSTAL)) {
                        targetVessel.method_57379(ModDataComponentTypes.CRYSTAL, entity.getHeldStack().method_57824(ModDataComponentTypes.CRYSTAL));
                        targetVessel.method_57379(ModDataComponentTypes.POWDER, true);
                        PowderTransferUtil.copyPowderMixture(
                                entity.getHeldStack(), targetVessel);
                    } else if (!entity.getHeldStack().method_7960()) {
                        targetVessel.method_57379(ModDataComponentTypes.BEAKER_SOLID, entity.getHeldStack().method_7972());
                    }
                    // The client returns before the transfer, so only one side moves powder.
                    if (world.method_8608())
                        return class_9062.field_47728;
                    boolean transferred = PowderTransferUtil
                            .transferBetweenVessels(world, stack, targetVessel);
                    // A refused transfer leaves the vessel unchanged and reports field_47733.
                    if (!transferred)
                        return class_9062.field_47733;
                    // A null payload means the vessel ended up without powder, so the held stack
                    // is cleared.
                    class_1799 targetPayload = PowderTransferUtil
                            .powderPayload(targetVessel);
                    entity.setHeldStack(targetPayload == null
                            ? class_1799.field_8037
                            : PowderTransferUtil
                                    .powderCarrier(targetPayload));
                    entity.sync();
                    world.method_8396(null, pos, ModSounds.ITEM_POWDER_POUR,
                            class_3419.field_15245, 0.28f, 1.0f);
                    return class_9062.field_47728;
                }
                // The boat deposits into the held stack, or a fresh CRYSTAL stack when nothing is
                // held, with capacity taken from a fresh stack of this block's item.
                if (stack.method_31574(ModItems.WEIGH_BOAT) && stack.method_57826(ModDataComponentTypes.CRYSTAL)) {
                    class_1799 target = entity.getHeldStack();
                    if (target.method_7960()) {
                        target = new class_1799(ModItems.CRYSTAL);
                    }
                    if (!PowderTransferUtil.deposit(
                            world, stack, target,
                            PowderTransferUtil
                                    .maxPowderMassMilligrams(new class_1799(this.method_8389())))) {
                        return class_9062.field_47733;
                    }
                    entity.setHeldStack(target);
                    entity.sync();
                    world.method_8396(null, pos, ModSounds.ITEM_POWDER_POUR,
                            class_3419.field_15245, 0.28f, 0.96f);
                    return class_9062.field_47728;
                }
                // Same deposit for a loaded scoopula; only the sound sits inside the side guard,
                // and the held stack and sync are set on both sides.
                if (stack.method_31574(ModItems.SCOOPULA) && stack.method_57826(ModDataComponentTypes.CRYSTAL)) {
                    class_1799 target = entity.getHeldStack();
                    if (target.method_7960()) {
                        target = new class_1799(ModItems.CRYSTAL);
                    }
                    if (!PowderTransferUtil.deposit(
                            world, stack, target,
                            PowderTransferUtil
                                    .maxPowderMassMilligrams(new class_1799(this.method_8389())))) {
                        return class_9062.field_47733;
                    }
                    entity.setHeldStack(target);
                    entity.sync();
                    if (!world.method_8608()) {
                        world.method_8396(null, pos,
                                LaboratorySoundFamilies.SCOOPULA_POWDER_TINK,
                                class_3419.field_15245, 0.5f, 1.0f);
                    }
                    return class_9062.field_47728;
                }
                // An empty scoopula takes powder out of the vessel, in an amount sampled from its
                // SCOOPULA_AMOUNT setting or DEFAULT.
                if (stack.method_31574(ModItems.SCOOPULA) && !stack.method_57826(ModDataComponentTypes.CRYSTAL)
                        && entity.getHeldStack().method_57826(ModDataComponentTypes.CRYSTAL)) {
                    CrystalComponent powder = entity.getHeldStack().method_57824(ModDataComponentTypes.CRYSTAL);
                    ScoopulaAmountComponent amount = stack.method_57825(ModDataComponentTypes.SCOOPULA_AMOUNT,
                            ScoopulaAmountComponent.DEFAULT);
                    // splitPowder returns the collected mass; zero or less refuses the use.
                    int collected = PowderTransferUtil.splitPowder(entity.getHeldStack(), stack,
                            amount.sampledMilligrams(player.method_59922()));
                    if (collected <= 0)
                        return class_9062.field_47733;
                    // The mass is read before the split, so holding 200 mg and collecting 200 or
                    // more clears the vessel, while collecting 50 leaves the remaining powder
                    // held.
                    if (collected >= powder.massMilligrams())
                        entity.setHeldStack(class_1799.field_8037);
                    entity.sync();
                    if (!world.method_8608()) {
                        world.method_8396(null, pos,
                                LaboratorySoundFamilies.SCOOPULA_POWDER_TINK,
                                class_3419.field_15245, 0.5f, 1.0f);
                    }
                    return class_9062.field_47728;
                }
                // A crystal-carrying test tube deposits the same way, with its own pour pitch.
                if (stack.method_31574(ModItems.TEST_TUBE) && stack.method_57826(ModDataComponentTypes.CRYSTAL)) {
                    class_1799 target = entity.getHeldStack();
                    if (target.method_7960()) {
                        target = new class_1799(ModItems.CRYSTAL);
                    }
                    if (!PowderTransferUtil.deposit(
                            world, stack, target,
                            PowderTransferUtil
                                    .maxPowderMassMilligrams(new class_1799(this.method_8389())))) {
                        return class_9062.field_47733;
                    }
                    entity.setHeldStack(target);
                    entity.sync();
                    world.method_8396(null, pos, ModSounds.ITEM_POWDER_POUR,
                            class_3419.field_15245, 0.28f, 1.04f);
                    return class_9062.field_47728;
                }
                // Only the plain BEAKER block takes coolant; an item with a positive cooling tick
                // count from TestTubeRackComponent is offered to the bath, and a refusal returns
                // field_47733.
                if (this.method_8389() == ModBlocks.BEAKER.method_8389()
                        && TestTubeRackComponent.coolingTicksFor(stack.method_7909()) > 0) {
                    if (world.method_8608())
                        return class_9062.field_47728;
                    if (!entity.addBathCoolant(stack, player)) {
                        return class_9062.field_47733;
                    }
                    entity.sync();
                    return class_9062.field_47728;
                }
                // Source pieces go in when nothing is held, or the same item is held below
                // MAX_SOURCE_PIECES.
                if (stack.method_31573(ModItemTags.CHEMICAL_SOURCES)
                        && (entity.getHeldStack().method_7960() || entity.getHeldStack().method_31574(stack.method_7909()))
                        && (entity.getHeldStack().method_7960() || entity.getHeldStack().method_7947() < MAX_SOURCE_PIECES)) {
                    // Locked progress on the incoming or held stack refuses the piece.
                    if (PowderTransferUtil.hasLockedChemistryProgress(stack)
                            || PowderTransferUtil.hasLockedChemistryProgress(entity.getHeldStack())) {
                        if (!world.method_8608()) {
                            player.method_7353(class_2561.method_43471("message.immersive-science.chemistry.solid_batch_locked"), true);
                        }
                        return class_9062.field_47733;
                    }
                    // The first piece is a one-item copy of the used stack; later ones grow the
                    // held count by one.
                    if (entity.getHeldStack().method_7960()) {
                        entity.setHeldStack(stack.method_46651(1));
                    } else {
                        entity.getHeldStack().method_7933(1);
                    }
                    // Exactly one item is consumed per use, whatever the stack size.
                    stack.method_57008(1, player);
                    entity.sync();
                    if (!world.method_8608()) {
                        // Pitch varies randomly between 0.94 and 1.06.
                        world.method_8396(null, pos, ModSounds.BLOCK_HOTPLATE_ADD_ITEM, class_3419.field_15245,
                                0.65f, 0.94f + player.method_59922().method_43057() * 0.12f);
                    }
                    return class_9062.field_47728;
                }
                // Everything not claimed above goes to liquid transfer, with profile rules applied
                // when a profile exists.
                VesselProfile reactionVessel = vesselProfile;
                class_1269 transferResult =
                        reactionVessel == null
                                ? transfer(stack, entity.getSolution(), player, world, pos, entity::setSolution)
                                : transferIntoReactionVessel(stack, entity.getSolution(), reactionVessel, false,
                                        player, world, pos, entity::setSolution);
                // A null transfer result means no transfer applied and the method ends with
                // field_47731.
                if (transferResult != null) {
                    // The entity is synced only when the result passes method_23665.
                    if (transferResult.method_23665())
                        entity.sync();
                    // Only field_5812 maps to field_47728; every other non-null result maps to
                    // field_47733.
                    return transferResult == class_1269.field_5812
                            ? class_9062.field_47728
                            : class_9062.field_47733;
                }
            }
        }
        return class_9062.field_47731;
    }

    /**
     * Handles the two items specific to a bathed eudiometer and returns null for anything else so
     * method_55765 continues.
     */
    @Nullable
    private static class_9062 interactWithEudiometerBath(class_1799 stack, class_1937 world,
                                                         class_2338 pos, class_1657 player,
                                                         BeakerBlockEntity entity) {
        // A second delivery tube is refused with a message; installing one passes the stack and
        // player to the entity, followed by sync, sound and a confirmation.
        if (stack.method_31574(ModItems.DELIVERY_TUBE)) {
            if (entity.isEudiometerDeliveryTubeInstalled()) {
                if (!world.method_8608()) {
                    player.method_7353(class_2561.method_43471(
                            "message.immersive-science.eudiometer.delivery_already_installed"), true);
                }
                return class_9062.field_47733;
            }
            if (!world.method_8608()) {
                entity.installEudiometerDeliveryTube(stack, player);
                entity.sync();
                world.method_8396(null, pos,
                        ModSounds.BLOCK_DELIVERY_TUBE_CONNECT,
                        class_3419.field_15245, 0.30f, 1.0f);
                player.method_7353(class_2561.method_43471(
                        "message.immersive-science.eudiometer.delivery_installed"), true);
            }
            // The client also returns field_47728, with the changes made only inside the side
            // guard.
            return class_9062.field_47728;
        }
        // Sparking with field_8884 runs the eudiometer experiment on the current sample.
        if (stack.method_31574(class_1802.field_8884)) {
            if (world.method_8608())
                return class_9062.field_47728;
            SolutionComponent initial = entity.getImmersedEudiometerSample();
            EudiometricAnalysis.Result result =
                    EudiometerExperiment.spark(world, initial);
            // A result that reports no change refuses the use with a message and leaves the sample
            // as it was.
            if (!result.changed()) {
                player.method_7353(class_2561.method_43471(
                        "message.immersive-science.eudiometer.no_reactive_pair"), true);
                return class_9062.field_47733;
            }
            // The residual gas replaces the sample before the follow-up records observations,
            // which still receive the initial sample.
            entity.setImmersedEudiometerSample(result.residualGas());
            entity.sync();
            finishEudiometerSpark(world, pos, player, stack, initial, result);
            return class_9062.field_47728;
        }
        // Null lets method_55765 try its remaining branches.
        return null;
    }

    /**
     * Follow-up after a changing spark: wear on the item, sound, particle, research notes,
     * molecule knowledge and milestones, then a status message; nothing happens when the world is
     * not a class_3218.
     */
    public static void finishEudiometerSpark(class_1937 world, class_2338 pos, class_1657 player,
                                             class_1799 flint, SolutionComponent initial,
                                             EudiometricAnalysis.Result result) {
        if (!(world instanceof class_3218 serverWorld)) return;
        // Calls method_7956 with 1 on the used stack; the player is passed only when it is a
        // class_3222.
        flint.method_7956(1, serverWorld, player instanceof class_3222 serverPlayer
                ? serverPlayer : null, item -> {});
        world.method_8396(null, pos, ModSounds.ITEM_EUDIOMETER_SPARK,
                class_3419.field_15245, 0.32f, 1.0f);
        // One particle at block centre, 0.75 above the base, with zero spread and speed.
        serverWorld.method_14199(class_2398.field_17909,
                pos.method_10263() + 0.5, pos.method_10264() + 0.75, pos.method_10260() + 0.5, 1, 0.0, 0.0, 0.0, 0.0);
        // Assembled from the result fields: initial 100, final 40, contraction 60 and inferred 20
        // read "initial 100 mB; final 40 mB; contraction 60 mB. H2:O2 consumed 2:1; inferred
        // oxygen consumed 20 mB. Residual gas: 40 mB."
        String report = "Eudiometric selective combustion: initial " + result.initialVolumeMb()
                + " mB; final " + result.finalVolumeMb() + " mB; contraction "
                + result.contractionMb() + " mB. H2:O2 consumed 2:1; inferred oxygen consumed "
                + result.inferredOxygenMb() + " mB. Residual gas: "
                + result.finalVolumeMb() + " mB.";
        // The report is stored both as a general observation and against the initial sample.
        ChemistryResearchComponent research =
                ChemistryResearchComponent.get(player);
        research.recordObservation(true, report);
        research.recordSolutionObservation(initial, report);
        // Knowledge of the two gases and both milestones are granted only to class_3222 players.
        if (player instanceof class_3222 serverPlayer) {
            MoleculeStorageComponent storage = MoleculeStorageComponent.get(world);
            MoleculeKnowledgeComponent.get(serverPlayer)
                    .learnRough(EudiometerExperiment.hydrogenUuid(storage));
            MoleculeKnowledgeComponent.get(serverPlayer)
                    .learnRough(EudiometerExperiment.oxygenUuid(storage));
            ChemistryMilestones.grant(
                    serverPlayer, ChemistryMilestones.Milestone.GAS_HANDLING);
            ChemistryMilestones.grant(
                    serverPlayer, ChemistryMilestones.Milestone.SEPARATION);
        }
        // The status message uses the same four numbers as the report, through a translatable key.
        player.method_7353(class_2561.method_43469("message.immersive-science.eudiometer.contraction",
                result.initialVolumeMb(), result.finalVolumeMb(),
                result.contractionMb(), result.inferredOxygenMb()), true);
    }

    /**
     * Survives only while the block at pos.method_10074() passes method_20044 for face
     * field_11036.
     */
    @Override
    protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
        return method_20044(world, pos.method_10074(), class_2350.field_11036);
    }

    /**
     * FACING is the reverse of the context's method_8042 direction; placement returns null,
     * cancelling it, when the survival check fails.
     */
    @Nullable
    public class_2680 method_9605(class_1750 ctx) {
        class_2680 state = this.method_9564().method_11657(FACING, ctx.method_8042().method_10153());
        return this.method_9558(state, ctx.method_8045(), ctx.method_8037()) ? state : null;
    }

    /**
     * Only an update from direction field_11033 re-checks survival; failing it turns the block
     * into the field_10124 default state.
     */
    @Override
    protected class_2680 method_9559(class_2680 state, class_2350 direction,
                                     class_2680 neighborState, class_1936 world,
                                     class_2338 pos, class_2338 neighborPos) {
        return direction == class_2350.field_11033 && !this.method_9558(state, world, pos)
                ? class_2246.field_10124.method_9564() : state;
    }

    /**
     * Grows the base column with the receiver and the tube and valve boxes only while those parts
     * are present, so hit boxes track the fitted equipment.
     */
    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos,
                                    class_3726 context) {
        if (world.method_8321(pos) instanceof BeakerBlockEntity entity) {
            class_265 outline = SHAPE;
            if (entity.hasEudiometerWaterBath()) {
                outline = class_259.method_1084(outline, EUDIOMETER_RECEIVER_OUTLINE);
            }
            if (entity.isEudiometerDeliveryTubeInstalled()) {
                outline = class_259.method_17786(outline,
                        EUDIOMETER_DELIVERY_TUBE_OUTLINE, DELIVERY_VALVE_OUTLINE);
            }
            return outline;
        }
        return SHAPE;
    }

    /**
     * Outline drawn on the client: starts from the facing-specific beaker shape and adds the
     * nested tubes, the receiver rotated for the facing, and the tube and valve boxes.
     */
    @Override
    @Nullable
    public class_265 immersivescience$getClientOutlineShape(
            class_2680 state, class_1922 world, class_3965 hitResult, class_3726 context) {
        class_2350 facing = state.method_11654(FACING);
        class_265 visible = LaboratoryVisualOutlineShapes.beaker(facing);
        if (world.method_8321(hitResult.method_17777()) instanceof BeakerBlockEntity entity) {
            // Only TEST_TUBE items count, capped at 4; a eudiometer in the list adds no tube
            // outline.
            int nestedTestTubeCount = (int) entity.getTestTubes().stream()
                    .filter(stack -> stack.method_31574(ModItems.TEST_TUBE))
                    .limit(4)
                    .count();
            if (nestedTestTubeCount > 0) {
                visible = class_259.method_1084(visible,
                        LaboratoryVisualOutlineShapes.nestedTestTubes(nestedTestTubeCount, 0.0));
            }
            if (entity.hasEudiometerWaterBath()) {
                visible = class_259.method_1084(visible,
                        LaboratoryVisualOutlineShapes.rotateNorth(EUDIOMETER_RECEIVER_OUTLINE, facing));
            }
            if (entity.isEudiometerDeliveryTubeInstalled()) {
                visible = class_259.method_17786(visible,
                        EUDIOMETER_DELIVERY_TUBE_OUTLINE, DELIVERY_VALVE_OUTLINE);
            }
            // method_1097 is applied to the combined shape; with no entity the plain facing shape
            // is returned.
            return visible.method_1097();
        }
        return visible;
    }

    /**
     * Each placed block gets its own BeakerBlockEntity.
     */
    @Override
    @Nullable
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new BeakerBlockEntity(pos, state);
    }

    /**
     * The ticker is bound only when the type matches ModBlockEntities.BEAKER.
     */
    @Override
    @Nullable
    public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state,
                                                             class_2591<T> type) {
        // Each tick runs the render state sync, then the bath, then the delivery tube, in that
        // order.
        return method_31618(type, ModBlockEntities.BEAKER, (tickWorld, tickPos, tickState, entity) -> {
            entity.syncNestedGlasswareRenderState();
            entity.tickTestTubeBath(tickWorld);
            entity.tickEudiometerDeliveryTube(tickWorld);
        });
    }

    /**
     * Both properties must be registered here for the constructor's default state and placement to
     * set them.
     */
    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING, NESTED_GLASSWARE);
    }

    /**
     * Supplies CODEC for this block type.
     */
    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }
}

/*
 * Runs the cooling basin block: a bath with a front button and room for one glassware vessel,
 * whose live data sits in CoolingBasinBlockEntity while the block state keeps only ACTIVE,
 * WATER_FILLED and FACING. Item clicks fill or drain the bath, insert a vessel, or turn the basin
 * into a ring stand that inherits its cooling settings. Empty-hand clicks are routed by
 * getTargetPart, which tests the button first, then the vessel's outline, so the button, vessel
 * and basin body each get their own action and HUD text. The same vessel outline feeds both that
 * hit test and the collision shape, so the two stay in step.
 */
package com.selvora.immersivescience.common.block;

import com.mojang.serialization.MapCodec;
import com.selvora.immersivescience.common.block.entity.CoolingBasinBlockEntity;
import com.selvora.immersivescience.common.block.entity.TitrationStandBlockEntity;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.properties.FiltrationCalculator;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.util.AbstractBlockExtensions;
import com.selvora.immersivescience.common.util.LaboratorySoundFamilies;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.common.util.ShapeUtil;
import com.selvora.immersivescience.core.ModBlockEntities;
import com.selvora.immersivescience.core.ModBlocks;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_1264;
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
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5328;
import net.minecraft.class_5558;
import net.minecraft.class_9062;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

/**
 * The block is a thin front over its block entity: every interaction first looks up
 * CoolingBasinBlockEntity at the position and gives up when it is absent.
 */
public final class CoolingBasinBlock extends class_2237 implements AbstractBlockExtensions {
	public static final MapCodec<CoolingBasinBlock> CODEC = method_54094(CoolingBasinBlock::new);
	/**
	 * ACTIVE selects the button outline and WATER_FILLED adds the water slab to the shape; the
	 * bath contents themselves are read from the block entity.
	 */
	public static final class_2746 ACTIVE = class_2746.method_11825("active"), WATER_FILLED = class_2746.method_11825("water_filled");
	public static final class_2754<class_2350> FACING = class_2741.field_12481;

	/**
	 * Coordinates are in sixteenths of a block: four feet, a floor plate, and four walls one unit
	 * thick rising to 4.25.
	 */
	private static final class_265 BODY_SHAPE = class_259.method_17786(
			class_2248.method_9541(2.25, 0.0, 2.25, 4.25, 1.0, 4.25),
			class_2248.method_9541(11.75, 0.0, 2.25, 13.75, 1.0, 4.25),
			class_2248.method_9541(2.25, 0.0, 11.75, 4.25, 1.0, 13.75),
			class_2248.method_9541(11.75, 0.0, 11.75, 13.75, 1.0, 13.75),
			class_2248.method_9541(3.0, 0.75, 3.0, 13.0, 1.75, 13.0),
			class_2248.method_9541(2.0, 0.75, 2.0, 14.0, 4.25, 3.0),
			class_2248.method_9541(2.0, 0.75, 13.0, 14.0, 4.25, 14.0),
			class_2248.method_9541(2.0, 0.75, 3.0, 3.0, 4.25, 13.0),
			class_2248.method_9541(13.0, 0.75, 3.0, 14.0, 4.25, 13.0));
	private static final Map<class_2350, class_265> BUTTON_IDLE_SHAPES = ShapeUtil.createHorizontalFacingShapeMap(
			class_2248.method_9541(11.0, 1.25, 1.75, 13.0, 3.25, 2.0));
	/**
	 * Matches the idle button except that its depth starts at 1.94 instead of 1.75, so a running
	 * basin shows the button pressed almost flush with the wall.
	 */
	private static final Map<class_2350, class_265> BUTTON_ACTIVE_SHAPES = ShapeUtil.createHorizontalFacingShapeMap(
			class_2248.method_9541(11.0, 1.25, 1.94, 13.0, 3.25, 2.0));
	private static final class_265 BEAKER_SHAPE = class_2248.method_9541(4.9, 1.75, 4.9, 11.1, 9.85, 11.1);
	private static final class_265 ERLENMEYER_SHAPE = class_259.method_17786(
			class_2248.method_9541(4.0, 1.75, 4.0, 12.0, 7.25, 12.0),
			class_2248.method_9541(5.5, 7.25, 5.5, 10.5, 7.75, 10.5),
			class_2248.method_9541(6.5, 7.25, 6.5, 9.5, 11.95, 9.5));
	private static final class_265 VOLUMETRIC_SHAPE = class_259.method_1084(
			class_2248.method_9541(5.2, 1.75, 5.2, 10.8, 8.15, 10.8),
			class_2248.method_9541(6.7, 8.15, 6.7, 9.3, 13.7, 9.3));
	private static final class_265 CYLINDER_SHAPE = class_2248.method_9541(5.9, 1.75, 5.9, 10.1, 9.35, 10.1);
	/**
	 * Spans the inside of the walls (3 to 13) just above the floor plate, and is only added while
	 * WATER_FILLED is true.
	 */
	private static final class_265 WATER_SHAPE = class_2248.method_9541(3.0, 1.6, 3.0, 13.0, 3.0, 13.0);

	public CoolingBasinBlock(class_4970.class_2251 settings) {
		super(settings);
		// A newly created basin is switched off, holds no water and faces the default direction
		// until method_9605 sets FACING at placement.
		method_9590(field_10647.method_11664().method_11657(ACTIVE, false).method_11657(WATER_FILLED, false).method_11657(FACING, class_2350.field_11043));
	}

	@Override
	protected MapCodec<? extends class_2237> method_53969() {
		return CODEC;
	}

	@Override
	protected class_2464 method_9604(class_2680 state) {
		return class_2464.field_11458;
	}

	@Override
	public class_2586 method_10123(class_2338 pos, class_2680 state) {
		return new CoolingBasinBlockEntity(pos, state);
	}

	@Override
	protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
		// Only the hand checked here is handled; the other hand and a missing block entity return
		// the same result as an unmatched stack at the end.
		if (hand != class_1268.field_5808) return class_9062.field_47731;
		if (!(world.method_8321(pos) instanceof CoolingBasinBlockEntity entity)) return class_9062.field_47731;
		// A ring stand is checked before every water or glassware case, so it converts the basin
		// whatever its water or vessel state.
		if (stack.method_31574(ModBlocks.RING_STAND.method_8389())) return installStandAroundBasin(stack, world, pos, player, entity);
		// Each branch below changes state only when method_8608 is false but returns the same
		// result on both sides, so both sides agree the click was used.
		if (stack.method_31574(class_1802.field_8705) && !entity.hasWater()) {
			if (!world.method_8608()) {
				entity.setHasWater(true);
				entity.sync();
				// Skipped when method_7337 is true; otherwise the held stack is replaced by the
				// empty item, which the drain branch below accepts.
				if (!player.method_7337()) player.method_6122(hand, new class_1799(class_1802.field_8550));
				world.method_8396(null, pos, LaboratorySoundFamilies.LIQUID_POUR, class_3419.field_15245, 0.45f, 0.92f);
			}
			return class_9062.field_47728;
		}
		// Applies only to an empty bath; a second water bottle on a full bath falls through to the
		// later checks.
		if (SolutionContainer.isWaterBottle(stack) && !entity.hasWater()) {
			if (!world.method_8608()) {
				entity.setHasWater(true);
				entity.sync();
				SolutionContainer.emptyWaterBottle(stack, player);
				world.method_8396(null, pos, LaboratorySoundFamilies.LIQUID_POUR, class_3419.field_15245, 0.4f, 1.02f);
			}
			return class_9062.field_47728;
		}
		// Draining goes through class_5328.method_30270, which swaps one held item for the filled
		// one rather than overwriting the whole stack.
		if (stack.method_31574(class_1802.field_8550) && entity.hasWater()) {
			if (!world.method_8608()) {
				entity.setHasWater(false);
				entity.sync();
				if (!player.method_7337()) player.method_6122(hand, class_5328.method_30270(stack, player, new class_1799(class_1802.field_8705), false));
				world.method_8396(null, pos, ModSounds.ITEM_LAB_WATER_COLLECT, class_3419.field_15245, 0.32f, 0.94f);
			}
			return class_9062.field_47728;
		}
		// insertVessel runs on both sides and decides the result; the place sound plays only when
		// it succeeded, and a refusal ends the click with a different result instead of passing
		// on.
		if (TitrationStandBlock.isLowerGlassware(stack)) {
			boolean inserted = entity.insertVessel(stack, player);
			if (inserted && !world.method_8608()) {
				world.method_8396(null, pos, LaboratorySoundFamilies.LARGE_GLASSWARE_PLACE, class_3419.field_15245, 0.5f, 1.0f);
			}
			return inserted ? class_9062.field_47728 : class_9062.field_47733;
		}
		return class_9062.field_47731;
	}

	/**
	 * Replaces the basin with a ring stand whose integrated basin keeps the old one's switch,
	 * water and both temperatures; the vessel goes into the stand's flask slot or is dropped.
	 */
	private static class_9062 installStandAroundBasin(class_1799 stack, class_1937 world, class_2338 basinPos, class_1657 player, CoolingBasinBlockEntity basin) {
		// A vessel that holds test tubes blocks the conversion, and the message is sent from one
		// side only so it appears once.
		if (TitrationStandBlock.hasContainedTestTubes(basin.getVessel())) {
			if (!world.method_8608()) player.method_7353(class_2561.method_43471("message.immersive-science.ring_stand.beaker_test_tubes"), true);
			return class_9062.field_47733;
		}

		// The stand takes the basin's FACING, so the stand faces the same way the basin did.
		class_2350 towardBasin = basin.method_11010().method_11654(CoolingBasinBlock.FACING);
		class_2680 standState = ModBlocks.RING_STAND.method_9564().method_11657(TitrationStandBlock.FACING, towardBasin);
		if (world.method_8608()) return class_9062.field_47728;

		// These values are read before the block is replaced, because afterwards the basin's block
		// entity no longer exists at this position.
		boolean on = basin.isActive();
		boolean hasWater = basin.hasWater();
		int targetTemperatureCelsius = basin.getTargetTemperatureCelsius();
		int currentTemperatureCelsius = basin.getCurrentTemperatureCelsius();
		// A copy is kept so the vessel can still be restored or moved after the slot is cleared
		// below.
		class_1799 vessel = basin.getVessel().method_7972();

		// Take the vessel out first so replacing the block does not drop it; it is restored if placement fails
		if (!vessel.method_7960()) basin.setVessel(class_1799.field_8037);
		if (!world.method_8652(basinPos, standState, 3)) {
			if (!vessel.method_7960()) basin.setVessel(vessel);
			return class_9062.field_47733;
		}

		// Block entity data carried on the ring stand stack is applied to the new block entity
		// before installIntegratedCoolingBasin, so the basin values written next are not
		// overwritten by it.
		var blockEntityData = stack.method_57824(class_9334.field_49611);
		if (blockEntityData != null && world.method_8321(basinPos) != null) {
			blockEntityData.method_57449(world.method_8321(basinPos), world.method_30349());
		}
		if (world.method_8321(basinPos) instanceof TitrationStandBlockEntity stand) {
			stand.installIntegratedCoolingBasin(on, hasWater, targetTemperatureCelsius, currentTemperatureCelsius);
			if (!vessel.method_7960()) {
				// Only an empty flask slot takes the vessel; otherwise the vessel is dropped at
				// the basin position and the player is told about the conflict.
				if (stand.getFlask().method_7960()) {
					stand.setFlask(vessel);
				} else {
					class_1264.method_5449(world, basinPos.method_10263(), basinPos.method_10264(), basinPos.method_10260(), vessel);
					player.method_7353(class_2561.method_43471("message.immersive-science.ring_stand.vessel_conflict"), true);
				}
			}
		}
		// One ring stand is consumed only after the new block was placed; a failed placement
		// returns before this line and keeps the item.
		stack.method_57008(1, player);
		// The sound comes from the stand's own sound group, so it matches placing a ring stand
		// normally.
		world.method_8396(null, basinPos, standState.method_26231().method_10598(), class_3419.field_15245, 1.0f, 0.9f);
		return class_9062.field_47728;
	}

	@Override
	protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
		if (!(world.method_8321(pos) instanceof CoolingBasinBlockEntity entity)) return class_1269.field_5811;
		TargetPart target = getTargetPart(state, hit, entity);

		if (target == TargetPart.BUTTON) {
			if (!world.method_8608()) {
				boolean wasActive = entity.isActive();
				world.method_8396(null, pos, LaboratorySoundFamilies.INSTRUMENT_BUTTON_PRESS, class_3419.field_15245, 0.5f, 1.0f);
				entity.toggle();
				// toggle can leave the state unchanged, and the tooltip's fill-first hint suggests
				// an empty bath is one such case; then the error sound plays after the press
				// sound.
				if (wasActive == entity.isActive()) {
					world.method_8396(null, pos, ModSounds.BLOCK_INSTRUMENT_ERROR, class_3419.field_15245, 0.18f, 1.0f);
				}
			}
			return class_1269.field_5812;
		}

		// A click on the vessel area with no vessel falls through to the sneak check instead of
		// being consumed.
		if (target == TargetPart.VESSEL && !entity.getVessel().method_7960()) {
			if (!world.method_8608()) {
				ModUtil.give(player, entity.withdrawVessel());
				world.method_8396(null, pos, LaboratorySoundFamilies.LARGE_GLASSWARE_LIFT, class_3419.field_15245, 0.5f, 1.0f);
			}
			return class_1269.field_5812;
		}

		if (player.method_5715()) {
			if (!world.method_8608()) {
				class_1799 basinStack = new class_1799(method_8389());
				// The block entity's data, including the vessel, is written into the new item
				// first; clearing the vessel afterwards keeps method_9536 from releasing a second
				// copy when the block is removed.
				entity.method_38240(basinStack, world.method_30349());
				// The vessel now travels with the item, so it is taken out before the block is removed.
				if (!entity.getVessel().method_7960()) entity.setVessel(class_1799.field_8037);
				ModUtil.give(player, basinStack);
				world.method_8650(pos, false);
			}
			return class_1269.field_5812;
		}

		return class_1269.field_5811;
	}

	@Override
	protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
		// Runs only when the block really changes to another block and only when method_8608 is
		// false, so a plain state update such as toggling ACTIVE does not call onBlockReplaced.
		if (!state.method_27852(newState.method_26204()) && !world.method_8608() && world.method_8321(pos) instanceof CoolingBasinBlockEntity entity) {
			entity.onBlockReplaced();
		}
		super.method_9536(state, world, pos, newState, moved);
	}

	@Override
	public List<class_2561> immersivescience$getHudTooltip(class_1657 player, class_2680 state, class_3965 hit) {
		if (!(player.method_5770().method_8321(hit.method_17777()) instanceof CoolingBasinBlockEntity entity)) return List.of();
		TargetPart target = getTargetPart(state, hit, entity);
		// Null when no vessel is present or the vessel holds no solution, which gives the Empty
		// line.
		SolutionComponent solution = entity.getVessel().method_57824(ModDataComponentTypes.SOLUTION);
		if (target == TargetPart.BUTTON) {
			return List.of(class_2561.method_43470("Cooling: " + (entity.isActive() ? "On" : "Off")),
					class_2561.method_43470(entity.hasWater() ? "Right-click button: toggle" : "Fill bath with water before switching on"),
					class_2561.method_43470("Target: " + entity.getTargetTemperatureCelsius() + "°C (Alt-scroll to adjust)"));
		}
		if (target == TargetPart.VESSEL) {
			List<class_2561> lines = new ArrayList<>();
			lines.add(class_2561.method_43470("Vessel: " + entity.getVessel().method_7964().getString()));
			// The temperature is computed for the current world time (method_8510), so the shown
			// value moves as the sample cools.
			lines.add(class_2561.method_43470(solution == null ? "Empty" : solution.getVolume() + " mB — " + solution.getTemperatureCelsiusAt(player.method_5770().method_8510()) + "°C"));
			// The cloudy line takes precedence; the clouding hint appears only while cooling is
			// on, no filterable solid is found yet and the solution lists at least one molecule.
			if (solution != null && hasFilterableSolid(player.method_5770(), solution)) lines.add(class_2561.method_43470("Appearance: cloudy — solid ready for Büchner filtration").method_27692(class_124.field_1054));
			else if (solution != null && entity.isActive() && !solution.getMoleculeUuids().isEmpty()) lines.add(class_2561.method_43470("Watch for clouding as the sample cools").method_27692(class_124.field_1080));
			return List.copyOf(lines);
		}
		return List.of();
	}

	@Override
	@Nullable
	public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
		// The ticker is returned only when the requested type is COOLING_BASIN, and each tick is
		// handed to the static CoolingBasinBlockEntity.tick.
		return method_31618(type, ModBlockEntities.COOLING_BASIN, (tickWorld, pos, tickState, blockEntity) -> CoolingBasinBlockEntity.tick(tickWorld, pos, tickState, blockEntity));
	}

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		builder.method_11667(ACTIVE, WATER_FILLED, FACING);
	}

	@Override
	protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
		// The collision shape is built per call: body plus the button for the current ACTIVE
		// value, the water slab when filled, and the vessel's outline when one is held.
		class_265 apparatus = class_259.method_1084(BODY_SHAPE, buttonShape(state));
		if (state.method_11654(WATER_FILLED)) apparatus = class_259.method_1084(apparatus, WATER_SHAPE);
		return world.method_8321(pos) instanceof CoolingBasinBlockEntity entity && !entity.getVessel().method_7960()
				? class_259.method_1084(apparatus, vesselShape(entity)) : apparatus;
	}

	@Override
	@Nullable
	public class_265 immersivescience$getClientOutlineShape(class_2680 state, class_1922 world, class_3965 hit, class_3726 context) {
		// Reuses the collision shape, so the highlighted outline also covers the water, the button
		// and the vessel.
		return method_9530(state, world, hit.method_17777(), context);
	}

	@Override
	@Nullable
	public class_2680 method_9605(class_1750 context) {
		// FACING is taken from method_10153 of the placing context's method_8042 direction; ACTIVE
		// and WATER_FILLED keep their defaults.
		return method_9564().method_11657(FACING, context.method_8042().method_10153());
	}

	private static TargetPart getTargetPart(class_2680 state, class_3965 hit, CoolingBasinBlockEntity entity) {
		// The button wins over the vessel, so a hit inside both counts as a button press.
		if (isButtonHit(state, hit)) return TargetPart.BUTTON;
		if (!entity.getVessel().method_7960() && hitInside(vesselShape(entity), hit)) return TargetPart.VESSEL;
		return TargetPart.BASIN;
	}

	// The button sits on the front face; bounds are in block-relative model coordinates
	public static boolean isButtonHit(class_2680 state, class_3965 hit) {
		double y = hit.method_17784().method_10214() - hit.method_17777().method_10264();
		class_2350 facing = state.method_11654(FACING);
		if (hit.method_17780() != facing || y < 0.078125 || y > 0.203125) return false;
		// x is remapped for the facing, so one set of bounds works for all four rotations; a hit
		// at x 0.75 and y 0.15 on the front face is a press.
		double x = InstrumentControlFacing.modelSpaceX(facing, hit.method_17784(), hit.method_17777());
		return x >= 0.6875 && x <= 0.8125;
	}

	private static class_265 buttonShape(class_2680 state) {
		return (state.method_11654(ACTIVE) ? BUTTON_ACTIVE_SHAPES : BUTTON_IDLE_SHAPES).get(state.method_11654(FACING));
	}

	private static class_265 vesselShape(CoolingBasinBlockEntity entity) {
		// Flask and cylinder profiles get their own outlines; every other profile, and a stack
		// with no profile, uses the beaker box.
		return VesselProfile.from(entity.getVessel())
				.map(profile -> switch (profile) {
					case ERLENMEYER_FLASK -> ERLENMEYER_SHAPE;
					case VOLUMETRIC_FLASK -> VOLUMETRIC_SHAPE;
					case GRADUATED_CYLINDER -> CYLINDER_SHAPE;
					default -> BEAKER_SHAPE;
				}).orElse(BEAKER_SHAPE);
	}

	private static boolean hitInside(class_265 shape, class_3965 hit) {
		// Shifting by the block position gives block-relative coordinates, which is the space the
		// shape's boxes use.
		class_243 point = hit.method_17784().method_1020(class_243.method_24954(hit.method_17777()));
		// Each box is grown by 0.0001 because a hit point lies on a surface, and a point exactly
		// on a box face could otherwise fail the containment test.
		for (class_238 box : shape.method_1090()) if (box.method_1014(0.0001).method_1006(point)) return true;
		return false;
	}

	private static boolean hasFilterableSolid(class_1937 world, SolutionComponent solution) {
		int observedTemperature = solution.getTemperatureCelsiusAt(world.method_8510());
		// The solution is re-evaluated at its temperature for the current world time before the
		// filtration check, so the result follows the cooling rather than the last stored
		// temperature.
		SolutionComponent observed = solution.withTemperature(observedTemperature, world.method_8510());
		return FiltrationCalculator.hasFilterableSolid(observed, MoleculeStorageComponent.get(world)::get);
	}

	/**
	 * Which part of the basin a click or the crosshair points at; BASIN is the fallback when
	 * neither the button nor the vessel is hit.
	 */
	private enum TargetPart { BASIN, BUTTON, VESSEL }
}

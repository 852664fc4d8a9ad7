/*
 * Runs a hotplate block that holds one piece of glassware, a heating button, a stir-bar button and
 * an optional gas delivery tube with a eudiometer source, while most working data lives in
 * HotplateBlockEntity. Every hit is first sorted by getTargetPart into base, vessel, heating
 * button or stir-bar button from its height and face, and the use handlers, the HUD tooltip and
 * the SolutionContainer accessors all branch on that result. Block state stores facing, vessel
 * presence and kind, and the two button flags, and method_9530 builds the outline from those flags
 * plus entity data. Handlers change the entity and then call sync, and most item hand-outs,
 * messages and sounds run only when method_8608 is false.
 */
package com.selvora.immersivescience.common.block;

import com.mojang.serialization.MapCodec;
import com.selvora.immersivescience.common.block.entity.HotplateBlockEntity;
import com.selvora.immersivescience.common.cca.ChemistryResearchComponent;
import com.selvora.immersivescience.common.chemistry.batch.PhysicalState;
import com.selvora.immersivescience.common.chemistry.presentation.DissolutionRequirementPresentation;
import com.selvora.immersivescience.common.chemistry.reaction.ReactionDefinition;
import com.selvora.immersivescience.common.chemistry.reaction.ReactionIndex;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.DeliveryTubeValveComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.research.ProtocolRecord;
import com.selvora.immersivescience.common.util.AbstractBlockExtensions;
import com.selvora.immersivescience.common.util.AlternateUseBlock;
import com.selvora.immersivescience.common.util.EquipmentTooltipUtil;
import com.selvora.immersivescience.common.util.LaboratorySoundFamilies;
import com.selvora.immersivescience.common.util.LaboratoryVisualOutlineShapes;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.common.util.PowderTransferUtil;
import com.selvora.immersivescience.common.util.ShapeUtil;
import com.selvora.immersivescience.core.ModBlockEntities;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.ModSounds;
import com.selvora.immersivescience.core.tag.ModItemTags;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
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
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3542;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_7923;
import net.minecraft.class_9062;

import org.jetbrains.annotations.Nullable;

/**
 * Besides the block behaviour, the class implements SolutionContainer so shared liquid-transfer
 * code can read and write the vessel's solution, and AlternateUseBlock for a second use path.
 */
public class HotplateBlock extends class_2237 implements AbstractBlockExtensions, SolutionContainer,
		AlternateUseBlock {
	/**
	 * Built from the settings constructor and handed back by method_53969.
	 */
	public static final MapCodec<HotplateBlock> CODEC = method_54094(HotplateBlock::new);
	public static final class_2754<class_2350> FACING = class_2741.field_12481;
	/**
	 * True for any installed vessel, not only beakers; VESSEL_TYPE says which kind it is.
	 */
	public static final class_2746 HAS_BEAKER = class_2746.method_11825("has_beaker");
	/**
	 * Reset to BEAKER whenever a vessel is removed, so BEAKER together with HAS_BEAKER false is
	 * the empty state.
	 */
	public static final class_2754<HotplateVessel> VESSEL_TYPE = class_2754.method_11850(
			"vessel_type",
			HotplateVessel.class);
	/**
	 * Flipped by the heating button and also set when a protocol is loaded; its value is passed
	 * into transferIntoReactionVessel.
	 */
	public static final class_2746 HEATING_ON = class_2746.method_11825("heating_on");
	public static final class_2746 STIR_BAR_ON = class_2746.method_11825("stir_bar_on");
	/**
	 * Coordinates are in sixteenths of a block: four feet, the body and a top plate from 4 to 5,
	 * so the plate top sits at 5/16 = 0.3125, the threshold getTargetPart uses for vessel hits.
	 */
	private static final class_265 BASE_SHAPE = class_259.method_17786(
			method_9541(2.25, 0.0, 2.25, 4.25, 1.0, 4.25), new class_265[] {
					method_9541(11.75, 0.0, 2.25, 13.75, 1.0, 4.25), method_9541(2.25, 0.0, 11.75, 4.25, 1.0,
							13.75),
					method_9541(11.75, 0.0, 11.75, 13.75, 1.0, 13.75), method_9541(2.0, 0.75, 2.0, 14.0, 4.25,
							14.0),
					method_9541(3.0, 4.0, 3.0, 13.0, 5.0, 13.0) });
	/**
	 * All three vessel shapes start at height 5, on top of the plate in BASE_SHAPE.
	 */
	private static final class_265 BEAKER_SHAPE = ShapeUtil.createColumnShape(6.2D, 5.0D, 13.1D);
	private static final class_265 ERLENMEYER_SHAPE = class_259.method_17786(
			method_9541(4.0, 5.0, 4.0, 12.0, 10.5, 12.0), new class_265[] {
					method_9541(5.5, 10.5, 5.5, 10.5, 11.0, 10.5),
					method_9541(6.5, 10.5, 6.5, 9.5, 15.25, 9.5) });
	private static final class_265 VOLUMETRIC_SHAPE = class_259.method_1084(
			method_9541(5.0, 5.0, 5.0, 11.0, 11.4, 11.0),
			method_9541(6.7, 11.4, 6.7, 9.3, 18.0, 9.3));
	/**
	 * The delivery tube and its parts are defined in one fixed orientation and added without
	 * rotation for every FACING, just as the hit boxes in isHotplateGasAssemblyHit are fixed to
	 * block-relative x and z.
	 */
	private static final class_265 HOTPLATE_GAS_TUBE_NORTH = class_259.method_17786(
			method_9541(2.656, 13.656, 7.808, 3.104, 15.668, 8.192), new class_265[] {
					method_9541(2.88, 13.656, 7.808, 5.696, 14.104, 8.192),
					method_9541(4.16, 13.32, 7.6, 4.8, 14.408, 8.4),
					method_9541(5.472, 6.68, 7.808, 5.92, 14.104, 8.192),
					method_9541(5.472, 6.68, 7.808, 6.528, 7.128, 8.192) });
	/**
	 * One valve handle box per ValveRoute; method_9530 picks exactly one of the three to show the
	 * current route.
	 */
	private static final class_265 HOTPLATE_GAS_SEALED_HANDLE_NORTH = method_9541(3.760, 14.408, 7.840,
			5.200, 14.728, 8.160);
	private static final class_265 HOTPLATE_GAS_CLOSED_HANDLE_NORTH = method_9541(4.480, 14.408, 7.280,
			4.800, 14.728, 8.720);
	private static final class_265 HOTPLATE_GAS_AMBIENT_HANDLE_NORTH = method_9541(4.480, 14.408, 7.840,
			5.920, 14.728, 8.160);
	/**
	 * Rises to 29.16/16 ≈ 1.82 blocks, so a mounted source extends the outline well above the
	 * block; isHotplateGasSourceHit accepts y up to 1.85 to match.
	 */
	private static final class_265 HOTPLATE_GAS_SOURCE_NORTH = method_9541(2.080, 13.880, 7.176, 3.680,
			29.160, 8.800);
	/**
	 * Idle buttons reach from z 1.75 to 2.0 and active ones from z 1.94 to 2.0, so a switched-on
	 * button is drawn only 0.06 deep instead of 0.25, as if pushed in; each map holds one copy per
	 * horizontal facing.
	 */
	private static final Map<class_2350, class_265> HEATING_BUTTON_IDLE_SHAPES = ShapeUtil
			.createHorizontalFacingShapeMap(
					method_9541(11.0D, 1.25D, 1.75D, 13.0D, 3.25D, 2.0D));
	private static final Map<class_2350, class_265> HEATING_BUTTON_ACTIVE_SHAPES = ShapeUtil
			.createHorizontalFacingShapeMap(
					method_9541(11.0D, 1.25D, 1.94D, 13.0D, 3.25D, 2.0D));
	private static final Map<class_2350, class_265> STIR_BAR_BUTTON_IDLE_SHAPES = ShapeUtil
			.createHorizontalFacingShapeMap(
					method_9541(3.0D, 1.25D, 1.75D, 5.0D, 3.25D, 2.0D));
	private static final Map<class_2350, class_265> STIR_BAR_BUTTON_ACTIVE_SHAPES = ShapeUtil
			.createHorizontalFacingShapeMap(
					method_9541(3.0D, 1.25D, 1.94D, 5.0D, 3.25D, 2.0D));

	/**
	 * These four fields are filled on first use from method_9539 plus a suffix and then reused, so
	 * the string concatenation happens once per block instance.
	 */
	private @Nullable class_2561 onText;
	private @Nullable class_2561 offText;
	private @Nullable String heatingTranslationKey;
	private @Nullable String stirBarTranslationKey;

	/**
	 * The default state faces class_2350.field_11043, has no vessel, records BEAKER as the vessel
	 * kind and has both buttons off.
	 */
	public HotplateBlock(final class_4970.class_2251 settings) {
		super(settings);
		method_9590(field_10647.method_11664()
				.method_11657(FACING, class_2350.field_11043)
				.method_11657(HAS_BEAKER, false)
				.method_11657(VESSEL_TYPE, HotplateVessel.BEAKER)
				.method_11657(HEATING_ON, false)
				.method_11657(STIR_BAR_ON, false));
	}

	private class_2561 onText() {
		if (onText == null) {
			onText = class_2561.method_43471(method_9539() + ".on").method_54663(0x88FF88);
		}
		return onText;
	}

	private class_2561 offText() {
		if (offText == null) {
			offText = class_2561.method_43471(method_9539() + ".off").method_54663(0xFF8888);
		}
		return offText;
	}

	private String heatingTranslationKey() {
		if (heatingTranslationKey == null) {
			heatingTranslationKey = method_9539() + ".heating";
		}
		return heatingTranslationKey;
	}

	private String stirBarTranslationKey() {
		if (stirBarTranslationKey == null) {
			stirBarTranslationKey = method_9539() + ".stir_bar";
		}
		return stirBarTranslationKey;
	}

	@Override
	protected class_2464 method_9604(final class_2680 state) {
		return class_2464.field_11458;
	}

	@Override
	protected boolean method_9498(final class_2680 state) {
		return true;
	}

	/**
	 * Returns 15 while a crystal is present, otherwise scales progress into 1..14, otherwise 1 for
	 * any solution and 0 for none. Example: progress percent 50 gives 50*13/100 = 6 by integer
	 * division, so 7; 100 percent gives 14; a nonzero progress still at 0 percent gives 1.
	 */
	@Override
	protected int method_9572(final class_2680 state, final class_1937 world, final class_2338 pos) {
		if (world.method_8321(pos) instanceof HotplateBlockEntity entity) {
			if (!entity.getCrystalStack().method_7960())
				return 15;
			if (entity.getProgress() > 0)
				return 1 + Math.min(13, entity.getProgressPercent() * 13 / 100);
			return entity.getSolution() == null ? 0 : 1;
		}
		return 0;
	}

	/**
	 * A fixed 500 for every vessel kind; the gas-charge check in method_55766 uses the vessel
	 * profile's capacityMb instead.
	 */
	@Override
	public int getMaxVolume() {
		return 500;
	}

	/**
	 * Only hits classified as BEAKER reach the solution; hits on the base or buttons get null, as
	 * they do when no HotplateBlockEntity is found.
	 */
	@Override
	public @Nullable SolutionComponent getSolutionAt(final class_1937 world, final class_2680 state,
			final class_3965 hit) {
		return getTargetPart(state, hit) == TargetPart.BEAKER
				&& world.method_8321(hit.method_17777()) instanceof HotplateBlockEntity entity
						? entity.getSolution()
						: null;
	}

	/**
	 * Writes are ignored unless the hit targets the vessel; a successful write is synced so
	 * clients see the new contents.
	 */
	@Override
	public void setSolutionAt(final class_1937 world, final class_2680 state, final class_3965 hit,
			@Nullable final SolutionComponent solution) {
		if (getTargetPart(state, hit) == TargetPart.BEAKER
				&& world.method_8321(hit.method_17777()) instanceof HotplateBlockEntity entity) {
			entity.setSolution(solution);
			entity.sync();
		}
	}

	/**
	 * The outline always includes both buttons in their current pressed or idle form, then adds
	 * the vessel shape when HAS_BEAKER is set, and finally entity-dependent extras.
	 */
	@Override
	protected class_265 method_9530(final class_2680 state, final class_1922 world, final class_2338 pos,
			final class_3726 context) {
		final class_265 apparatus = class_259.method_17786(BASE_SHAPE, heatingButtonShape(state),
				stirBarButtonShape(state));
		class_265 shape = state.method_11654(HAS_BEAKER) ?
				class_259.method_1084(apparatus, vesselShape(state)) :
				apparatus;
		// Without a HotplateBlockEntity only the static parts above are returned.
		if (world.method_8321(pos) instanceof HotplateBlockEntity entity) {
			// Nested test tubes and the water bath are drawn only for a beaker with no mounted
			// eudiometer source.
			if (state.method_11654(HAS_BEAKER) &&
					state.method_11654(VESSEL_TYPE) == HotplateVessel.BEAKER &&
					!entity.hasMountedGasEudiometer()) {
				// Only stacks that are the TEST_TUBE item count toward the drawn tubes; getYOffset
				// is scaled by 16 to match the sixteenth units of the shapes.
				final int tubeCount = (int) entity.getTestTubes().stream()
						.filter(stack -> stack.method_31574(ModItems.TEST_TUBE)).count();
				shape = class_259.method_1084(shape, LaboratoryVisualOutlineShapes
						.nestedTestTubes(tubeCount, entity.getYOffset() * 16.0));
				if (entity.hasEudiometerWaterBath())
					shape = class_259.method_1084(shape, LaboratoryVisualOutlineShapes
							.nestedEudiometer(entity.getYOffset() * 16.0));
			}
			// Everything after this belongs to the delivery tube, so a hotplate without one stops
			// here.
			if (!entity.isEudiometerDeliveryTubeInstalled()) return shape;
			final var valve = entity.getEudiometerDeliveryTubeValve();
			// A missing valve is drawn as CLOSED, so the tube always shows one handle.
			final var route = valve == null
					? DeliveryTubeValveComponent.ValveRoute.CLOSED : valve.route();
			final var valveHandle = switch (route) {
				case SEALED_SOURCE -> HOTPLATE_GAS_SEALED_HANDLE_NORTH;
				case AMBIENT -> HOTPLATE_GAS_AMBIENT_HANDLE_NORTH;
				case CLOSED -> HOTPLATE_GAS_CLOSED_HANDLE_NORTH;
			};
			shape = class_259.method_17786(shape, HOTPLATE_GAS_TUBE_NORTH, valveHandle);
			// The tall source box is added only while a eudiometer is mounted.
			return entity.hasMountedGasEudiometer()
					? class_259.method_1084(shape, HOTPLATE_GAS_SOURCE_NORTH)
					: shape;
		}
		return shape;
	}

	/**
	 * Runs only when the block is swapped for a different block, not for state changes such as
	 * toggling a button, and only when method_8608 is false; it is called before super so the
	 * entity is still reachable.
	 */
	@Override
	protected void method_9536(final class_2680 state, final class_1937 world, final class_2338 pos, final class_2680 newState,
			final boolean moved) {
		if (!state.method_27852(newState.method_26204()) && !world.method_8608()
				&& world.method_8321(pos) instanceof HotplateBlockEntity entity)
			entity.onBlockReplaced(pos, state);
		super.method_9536(state, world, pos, newState, moved);
	}

	/**
	 * Handles use without an item. For vessel hits the checks run in a fixed priority: valve,
	 * mounted source, tube, sneak to take the held stack, crystal, then lifting the vessel by its
	 * body. Base hits load the active research protocol.
	 */
	@Override
	protected class_1269 method_55766(final class_2680 state, final class_1937 world, final class_2338 pos,
			final class_1657 player,
			final class_3965 hit) {
		if (world.method_8321(pos) instanceof HotplateBlockEntity entity) {
			if (getTargetPart(state, hit) == TargetPart.BEAKER) {
				if (entity.isEudiometerDeliveryTubeInstalled()
						&& BeakerBlock.isEudiometerDeliveryValveHit(pos, hit,
								player.method_33571(), entity.getYOffset(), true,
								entity.getEudiometerDeliveryTubeValve()
										.route())) {
					var valve = entity.getEudiometerDeliveryTubeValve();
					// Only opening a closed valve is checked; closing an open valve is never
					// blocked.
					if (valve != null && !valve.open()) {
						final var sourceGas = entity.getImmersedEudiometerSample();
						final var destination = entity.getSolution();
						// The first failed condition picks the message: source missing, not gas or
						// empty; destination missing or empty; destination neither AQUEOUS nor
						// LIQUID; destination already at vessel capacity. Example: 250 mB in a
						// vessel with capacityMb 250 gives no_headspace.
						final String blockedMessage = sourceGas == null || !sourceGas.isGas()
								|| sourceGas.getVolume() <= 0 ?
										"message.immersive-science.gas_charge.source_not_gas" :
										destination == null || destination.getVolume() <= 0 ?
												"message.immersive-science.gas_charge.needs_liquid" :
												destination.getPhysicalState() != PhysicalState.AQUEOUS
														&& destination.getPhysicalState() != PhysicalState.LIQUID ?
																"message.immersive-science.gas_charge.destination_phase" :
																destination.getVolume() >= entity.getVesselProfile()
																		.capacityMb() ?
																				"message.immersive-science.gas_charge.no_headspace"
																				: null;
						if (blockedMessage != null) {
							if (!world.method_8608()) player.method_7353(class_2561.method_43471(blockedMessage),
									true);
							return class_1269.field_5814;
						}
					}
					// The toggle runs only when method_8608 is false; the valve is read again
					// afterwards so the pitch reflects the new position, 1.05 when open and 0.92
					// when closed.
					if (!world.method_8608() && entity.toggleEudiometerDeliveryTubeValve()) {
						valve = entity.getEudiometerDeliveryTubeValve();
						world.method_8396(null, pos, ModSounds.BLOCK_DELIVERY_TUBE_VALVE,
								class_3419.field_15245, 0.22F, valve != null && valve.open() ? 1.05F : 0.92F);
						player.method_7353(class_2561.method_43470("Delivery Tube route: "
								+ (valve == null ? "Closed" : valve.route().displayName())), true);
					}
					return class_1269.field_5812;
				}
				// A hit on the mounted source withdraws it and returns it to the player when the
				// returned stack is not empty.
				if (entity.hasMountedGasEudiometer() && isHotplateGasSourceHit(pos, hit)) {
					if (!world.method_8608()) {
						final var source = entity.withdrawHotplateGasSource();
						if (!source.method_7960()) ModUtil.give(player, source);
						world.method_8396(null, pos, ModSounds.ITEM_EUDIOMETER_DECOUPLE,
								class_3419.field_15245, 0.28F, 1.0F);
						entity.sync();
					}
					return class_1269.field_5812;
				}
				// The tube cannot be taken while a source is mounted, so removal must happen in
				// order: source first, then tube.
				if (entity.isEudiometerDeliveryTubeInstalled()
						&& isHotplateGasTubeHit(pos, hit, entity.hasMountedGasEudiometer())) {
					if (entity.hasMountedGasEudiometer()) {
						if (!world.method_8608())
							player.method_7353(class_2561.method_43470(
									"Disconnect the Eudiometer source first"), true);
						return class_1269.field_5814;
					}
					if (!world.method_8608()) {
						ModUtil.give(player, entity.withdrawEudiometerDeliveryTube());
						world.method_8396(null, pos, ModSounds.BLOCK_DELIVERY_TUBE_DISCONNECT,
								class_3419.field_15245, 0.28F, 1.0F);
						entity.sync();
					}
					return class_1269.field_5812;
				}
				// Sneaking takes the whole held stack as a copy and then empties the slot.
				if (player.method_5715() && !entity.getHeldStack().method_7960()) {
					if (!world.method_8608()) {
						ModUtil.give(player, entity.getHeldStack().method_7972());
						entity.setHeldStack(class_1799.field_8037);
						entity.sync();
					}
					return class_1269.field_5812;
				}
				// A formed crystal is handed out before the vessel can be lifted.
				if (!entity.getCrystalStack().method_7960()) {
					if (!world.method_8608()) {
						ModUtil.give(player, entity.getCrystalStack().method_7972());
						entity.setCrystalStack(class_1799.field_8037);
						entity.sync();
					}
					return class_1269.field_5812;
				}
				// Only hits on the vessel body lift it; other vessel-area hits return field_5811.
				if (!BeakerBlock.isBeakerBodyHit(pos, hit, player.method_33571(), entity.getYOffset()))
					return class_1269.field_5811;
				// createVesselStack runs before clearVessel so the returned item still carries the
				// contents; the state then goes back to the empty BEAKER form.
				if (!world.method_8608()) {
					ModUtil.give(player, entity.createVesselStack());
					entity.clearVessel();
					world.method_8501(pos, state.method_11657(HAS_BEAKER, false)
							.method_11657(VESSEL_TYPE, HotplateVessel.BEAKER));
				}
				return class_1269.field_5812;
			}
			if (getTargetPart(state, hit) != TargetPart.BASE)
				return class_1269.field_5811;
			// Loading a protocol happens only when method_8608 is false; otherwise field_5811 is
			// returned.
			if (world.method_8608())
				return class_1269.field_5811;
			final ProtocolRecord protocol = ChemistryResearchComponent.get(player).getActiveProtocol();
			if (protocol == null) return class_1269.field_5811;
			// The protocol range is narrowed to the entity's allowed range; if they do not
			// overlap, minimum ends above maximum and loading is refused.
			final int minimum = Math.max(HotplateBlockEntity.MIN_TARGET_TEMPERATURE_CELSIUS, protocol.minimumTemperatureCelsius());
			final int maximum = Math.min(HotplateBlockEntity.MAX_TARGET_TEMPERATURE_CELSIUS, protocol.maximumTemperatureCelsius());
			if (minimum > maximum) {
				player.method_7353(class_2561.method_43471(
						"message.immersive-science.protocol.temperature_unavailable"), true);
				return class_1269.field_5814;
			}
			final ReactionDefinition authored = ReactionIndex.findById(protocol.reactionId()).orElse(null);
			// Without a matching reaction the target is the midpoint: 40..100 gives 40 + 60/2 =
			// 70. An authored ideal of 120 in the same window is clamped to 100 on the next line.
			final int preferred = authored == null
					? minimum + (maximum - minimum) / 2 : authored.idealTemperatureCelsius();
			final int target = class_3532.method_15340(preferred, minimum, maximum);
			entity.setTargetTemperatureCelsius(target);
			// Heating switches on only if the plate is below the target, and the stir bar follows
			// the protocol's stirring flag.
			final boolean heatingNeeded = entity.getCurrentTemperatureCelsius() < target;
			world.method_8501(pos, state.method_11657(HEATING_ON, heatingNeeded)
					.method_11657(STIR_BAR_ON, protocol.stirring()));
			entity.setLastOperator(player.method_5667());
			entity.sync();
			// processTicks is divided by 20 to give seconds, so 600 ticks is shown as 30.0.
			player.method_7353(class_2561.method_43469(
					"message.immersive-science.protocol.loaded",
					protocol.firstParts(), protocol.secondParts(),
					protocol.processTicks() / 20.0F), true);
			return class_1269.field_5812;
		}
		return class_1269.field_5811;
	}

	/**
	 * Lets the default AlternateUseBlock handling act first; any result other than field_5811 is
	 * returned unchanged. After that, gas parts can be removed with an empty main hand, and
	 * otherwise the held stack is taken out one piece at a time.
	 */
	@Override
	public class_1269 immersivescience$onAlternateUse(final class_2680 state, final class_1937 world,
			final class_2338 pos, final class_1657 player, final class_3965 hit) {
		final class_1269 measured = AlternateUseBlock.super.immersivescience$onAlternateUse(state, world, pos, player, hit);
		if (measured != class_1269.field_5811) return measured;
		if (getTargetPart(state, hit) == TargetPart.BEAKER
				&& world.method_8321(pos) instanceof HotplateBlockEntity entity) {
			if (player.method_6047().method_7960() && entity.hasMountedGasEudiometer()
					&& isHotplateGasSourceHit(pos, hit)) {
				if (!world.method_8608()) {
					final var source = entity.withdrawHotplateGasSource();
					if (!source.method_7960()) ModUtil.give(player, source);
					world.method_8396(null, pos, ModSounds.ITEM_EUDIOMETER_DECOUPLE,
							class_3419.field_15245, 0.28F, 1.0F);
					entity.sync();
				}
				return class_1269.field_5812;
			}
			if (player.method_6047().method_7960() && entity.isEudiometerDeliveryTubeInstalled()
					&& isHotplateGasTubeHit(pos, hit, entity.hasMountedGasEudiometer())) {
				if (entity.hasMountedGasEudiometer()) {
					if (!world.method_8608())
						player.method_7353(class_2561.method_43470(
								"Disconnect the Eudiometer source first"), true);
					return class_1269.field_5814;
				}
				if (!world.method_8608()) {
					ModUtil.give(player, entity.withdrawEudiometerDeliveryTube());
					world.method_8396(null, pos, ModSounds.BLOCK_DELIVERY_TUBE_DISCONNECT,
							class_3419.field_15245, 0.28F, 1.0F);
					entity.sync();
				}
				return class_1269.field_5812;
			}
			if (entity.getHeldStack().method_7960()) return class_1269.field_5811;
			// Held material whose chemistry progress is locked, or powder, is refused with a
			// message instead of being taken out.
			if (PowderTransferUtil.hasLockedChemistryProgress(entity.getHeldStack())) {
				if (!world.method_8608())
					player.method_7353(class_2561.method_43471(
							"message.immersive-science.chemistry.solid_batch_locked"), true);
				return class_1269.field_5814;
			}
			if (entity.getHeldStack().method_57826(ModDataComponentTypes.POWDER)) {
				if (!world.method_8608())
					player.method_7353(class_2561.method_43471("message.immersive-science.beaker.powder_transfer"), true);
				return class_1269.field_5814;
			}
			if (!world.method_8608()) {
				final class_1799 contained = entity.getHeldStack();
				final class_1799 mainHand = player.method_6047();
				// The piece goes into the main hand when that hand already holds the same item
				// with matching data per class_1799.method_31577 and is below its stack limit;
				// otherwise a one-item copy is given. Example: a held stack of 3 drops to 2.
				if (mainHand.method_31574(contained.method_7909())
						&& class_1799.method_31577(mainHand, contained)
						&& mainHand.method_7947() < mainHand.method_7914())
					mainHand.method_7933(1);
				else
					ModUtil.give(player, contained.method_46651(1));
				contained.method_7934(1);
				if (contained.method_7960())
					entity.setHeldStack(class_1799.field_8037);
				entity.sync();
			}
			return class_1269.field_5812;
		}
		return class_1269.field_5811;
	}

	/**
	 * Handles use with an item. Gloves in the off hand with an empty main hand count as a
	 * bare-handed use, and every other use records the player as the last operator before the
	 * target part decides what happens.
	 */
	@Override
	protected class_9062 method_55765(final class_1799 stack, final class_2680 state, final class_1937 world,
			final class_2338 pos, final class_1657 player, final class_1268 hand, final class_3965 hit) {
		if (hand == class_1268.field_5810 && stack.method_31574(ModItems.NITRILE_GLOVES)
				&& player.method_6047().method_7960()) {
			class_1269 result = method_55766(state, world, pos, player, hit);
			// A result for which method_23665 is true maps to field_47728 and any other to
			// field_47731.
			return result.method_23665() ? class_9062.field_47728 : class_9062.field_47731;
		}
		if (world.method_8321(pos) instanceof HotplateBlockEntity entity)
			entity.setLastOperator(player.method_5667());
		return switch (getTargetPart(state, hit)) {
			case BASE -> {
				// Installing needs a general glassware profile, no vessel already present and a
				// HotplateBlockEntity; anything else returns field_47731.
				final VesselProfile profile = VesselProfile.from(stack).orElse(null);
				if (profile == null || !profile.isGeneralGlassware() || state.method_11654(HAS_BEAKER)
						|| !(world.method_8321(pos) instanceof HotplateBlockEntity entity))
					yield class_9062.field_47731;
				if (!profile.supportsHotplate()) {
					if (!world.method_8608())
						player.method_7353(class_2561.method_43469(
								"message.immersive-science.hotplate.incompatible_vessel", stack.method_7964()), true);
					yield class_9062.field_47733;
				}
				// A vessel that cannot hold solids is refused if its item carries BEAKER_SOLID
				// data.
				if (!profile.supportsSolidContents() && stack.method_57826(ModDataComponentTypes.BEAKER_SOLID))
					yield class_9062.field_47733;
				if (!world.method_8608()) {
					// installVessel receives the stack before method_57008 removes one from it.
					entity.installVessel(stack);
					world.method_8501(pos, state.method_11657(HAS_BEAKER, true)
							.method_11657(VESSEL_TYPE, HotplateVessel.from(profile)));
					stack.method_57008(1, player);
					world.method_8396(null, pos, LaboratorySoundFamilies.LARGE_GLASSWARE_PLACE,
							class_3419.field_15245, 0.5F, 1.0F);
				}
				yield class_9062.field_47728;
			}
			case BEAKER -> {
				// Only main-hand uses act on the vessel area.
				if (hand != class_1268.field_5808 || !(world.method_8321(pos) instanceof HotplateBlockEntity entity))
					yield class_9062.field_47731;
				final var gasAssembly = interactWithHotplateGasAssembly(
						stack, world, pos, player, entity);
				// A non-null result means the item was a delivery tube or eudiometer and was fully
				// handled.
				if (gasAssembly != null) yield gasAssembly;
				// Powder, a scoopula or test tube carrying crystal data, and chemical sources
				// count as solid input, which vessels without solid support refuse.
				final boolean solidInput = PowderTransferUtil.containsOnlyPowder(stack)
						|| stack.method_31574(ModItems.SCOOPULA) && stack.method_57826(ModDataComponentTypes.CRYSTAL)
						|| stack.method_31574(ModItems.TEST_TUBE) && stack.method_57826(ModDataComponentTypes.CRYSTAL)
						|| stack.method_31573(ModItemTags.CHEMICAL_SOURCES);
				if (!entity.getVesselProfile().supportsSolidContents() && solidInput)
					yield class_9062.field_47733;
				// Unlike the bare-handed path, this branch clears the held stack and syncs even
				// when method_8608 is true; only the hand-out is limited to the other side.
				if (stack.method_7960() && player.method_5715() && !entity.getHeldStack().method_7960()) {
					if (!world.method_8608())
						ModUtil.give(player, entity.getHeldStack().method_7972());
					entity.setHeldStack(class_1799.field_8037);
					entity.sync();
					yield class_9062.field_47728;
				}
				if (!entity.getCrystalStack().method_7960()) {
					if (!world.method_8608()) {
						ModUtil.give(player, entity.getCrystalStack().method_7972());
						entity.setCrystalStack(class_1799.field_8037);
						entity.sync();
					}
					if (!world.method_8608()) world.method_8396(null, pos,
							ModSounds.ITEM_CRYSTAL_MOVE, class_3419.field_15245, 0.5F, 1.0F);
					yield class_9062.field_47728;
				}
				// With an empty slot the scoopula's powder becomes the held stack and the scoopula
				// is cleared; otherwise it is merged by deposit, and a failed merge returns
				// field_47733.
				if (stack.method_31574(ModItems.SCOOPULA) && stack.method_57826(ModDataComponentTypes.CRYSTAL)) {
					if (entity.getHeldStack().method_7960()) {
						if (PowderTransferUtil.hasLockedChemistryProgress(stack))
							yield class_9062.field_47733;
						entity.setHeldStack(PowderTransferUtil.powderCarrier(stack));
						PowderTransferUtil.clearPowder(stack);
					} else if (!PowderTransferUtil.deposit(world, stack, entity.getHeldStack()))
						yield class_9062.field_47733;
					entity.sync();
					if (!world.method_8608()) world.method_8396(null, pos,
							LaboratorySoundFamilies.SCOOPULA_POWDER_TINK, class_3419.field_15245, 0.5F, 1.0F);
					yield class_9062.field_47728;
				}
				// Same rules as the scoopula branch, with a different sound.
				if (stack.method_31574(ModItems.TEST_TUBE) && stack.method_57826(ModDataComponentTypes.CRYSTAL)) {
					if (entity.getHeldStack().method_7960()) {
						if (PowderTransferUtil.hasLockedChemistryProgress(stack))
							yield class_9062.field_47733;
						entity.setHeldStack(PowderTransferUtil.powderCarrier(stack));
						PowderTransferUtil.clearPowder(stack);
					} else if (!PowderTransferUtil.deposit(world, stack, entity.getHeldStack()))
						yield class_9062.field_47733;
					entity.sync();
					if (!world.method_8608()) world.method_8396(null, pos,
							ModSounds.ITEM_POWDER_POUR, class_3419.field_15245, 0.28F, 1.0F);
					yield class_9062.field_47728;
				}
				// A null result means the item is not a liquid transfer and the checks continue.
				// field_5812 maps to field_47728 and any other result to field_47733.
				final class_1269 transferResult = transferIntoReactionVessel(
						stack, entity.getSolution(), entity.getVesselProfile(),
						state.method_11654(HEATING_ON), player, world, pos,
						entity::setSolution);
				if (transferResult != null) {
					if (transferResult.method_23665())
						entity.sync();
					yield transferResult == class_1269.field_5812
							? class_9062.field_47728 : class_9062.field_47733;
				}
				// Chemical sources are refused when either the offered stack or the held stack has
				// locked chemistry progress.
				if (stack.method_31573(ModItemTags.CHEMICAL_SOURCES)
						&& (PowderTransferUtil.hasLockedChemistryProgress(stack)
								|| PowderTransferUtil.hasLockedChemistryProgress(
										entity.getHeldStack())))
					yield class_9062.field_47733;
				// Adds one source piece when the slot is empty, or holds the same item below
				// BeakerBlock.MAX_SOURCE_PIECES; a different source item falls through to later
				// checks.
				if (stack.method_31573(ModItemTags.CHEMICAL_SOURCES)
						&& (entity.getHeldStack().method_7960() || entity.getHeldStack().method_31574(stack.method_7909()))
						&& (entity.getHeldStack().method_7960() || entity.getHeldStack().method_7947() < BeakerBlock.MAX_SOURCE_PIECES)) {
					if (entity.getHeldStack().method_7960())
						entity.setHeldStack(stack.method_46651(1));
					else
						entity.getHeldStack().method_7933(1);
					entity.sync();
					stack.method_57008(1, player);
					// Pitch is 0.9 plus a random float scaled by 0.2, so repeated additions sound
					// slightly different.
					final float pitch = 0.9F + player.method_59922().method_43057() * 0.2F;
					if (!world.method_8608())
						world.method_8396(null, pos, ModSounds.BLOCK_HOTPLATE_ADD_ITEM,
								class_3419.field_15245, 0.65F, pitch);
					yield class_9062.field_47728;
				}
				// Loose crystal items are refused here rather than lifting the vessel.
				if (stack.method_31574(ModItems.CRYSTAL)
						&& stack.method_57826(ModDataComponentTypes.CRYSTAL))
					yield class_9062.field_47733;
				if (!BeakerBlock.isBeakerBodyHit(pos, hit, player.method_33571(), entity.getYOffset()))
					yield class_9062.field_47731;
				// The state reset runs on both sides, while the vessel item is handed out and the
				// entity cleared only when method_8608 is false.
				world.method_8501(pos, state.method_11657(HAS_BEAKER, false)
						.method_11657(VESSEL_TYPE, HotplateVessel.BEAKER));
				if (!world.method_8608()) {
					ModUtil.give(player, entity.createVesselStack());
					entity.clearVessel();
				}
				if (!world.method_8608()) world.method_8396(null, pos,
						LaboratorySoundFamilies.LARGE_GLASSWARE_LIFT, class_3419.field_15245, 0.5F, 1.0F);
				yield class_9062.field_47728;
			}
			case HEATING_BUTTON -> toggleButton(world, pos, state, HEATING_ON);
			case STIR_BAR_BUTTON -> toggleButton(world, pos, state, STIR_BAR_ON);
		};
	}

	/**
	 * Returns null when the stack is neither a delivery tube nor a eudiometer, so the caller
	 * continues with its other checks. Each refusal sends a message only when method_8608 is
	 * false. When method_8608 is true, field_47728 is returned without running the install calls.
	 */
	@Nullable
	private static class_9062 interactWithHotplateGasAssembly(final class_1799 stack, final class_1937 world, final class_2338 pos, final class_1657 player, final HotplateBlockEntity entity) {
		if (stack.method_31574(ModItems.DELIVERY_TUBE)) {
			if (entity.getVesselProfile() != VesselProfile.BEAKER) {
				if (!world.method_8608())
					player.method_7353(class_2561.method_43471("message.immersive-science.gas_charge.destination_vessel"), true);
				return class_9062.field_47733;
			}
			if (entity.isEudiometerDeliveryTubeInstalled()) {
				if (!world.method_8608())
					player.method_7353(class_2561.method_43471("message.immersive-science.eudiometer.delivery_already_installed"), true);
				return class_9062.field_47733;
			}
			// Test tubes block the tube install unless they belong to a mounted eudiometer.
			if (!entity.getTestTubes().isEmpty() && !entity.hasMountedGasEudiometer()) {
				if (!world.method_8608())
					player.method_7353(class_2561.method_43471("message.immersive-science.gas_charge.apparatus_occupied"), true);
				return class_9062.field_47733;
			}
			if (!world.method_8608()) {
				// The install can still fail on the entity side, which turns the result into
				// field_47733.
				if (!entity.installHotplateGasDeliveryTube(stack, player)) return class_9062.field_47733;
				world.method_8396(null, pos, ModSounds.BLOCK_DELIVERY_TUBE_CONNECT, class_3419.field_15245, 0.3F, 1.0F);
				player.method_7353(class_2561.method_43471("message.immersive-science.eudiometer.delivery_installed"), true);
			}
			return class_9062.field_47728;
		}
		if (!stack.method_31574(ModItems.EUDIOMETER)) return null;
		if (entity.getVesselProfile() != VesselProfile.BEAKER) {
			if (!world.method_8608())
				player.method_7353(class_2561.method_43471("message.immersive-science.gas_charge.destination_vessel"), true);
			return class_9062.field_47733;
		}
		if (!entity.isEudiometerDeliveryTubeInstalled()) {
			if (!world.method_8608())
				player.method_7353(class_2561.method_43471("message.immersive-science.eudiometer.delivery_tube_required"), true);
			return class_9062.field_47733;
		}
		// The eudiometer must carry a gas solution with positive volume; that volume is reported
		// in the success message.
		final var sourceGas = stack.method_57824(ModDataComponentTypes.SOLUTION);
		if (sourceGas == null || !sourceGas.isGas() || sourceGas.getVolume() <= 0) {
			if (!world.method_8608()) player.method_7353(class_2561.method_43471("message.immersive-science.gas_charge.source_not_gas"), true);
			return class_9062.field_47733;
		}
		if (!entity.getTestTubes().isEmpty()) {
			if (!world.method_8608())
				player.method_7353(class_2561.method_43471("message.immersive-science.gas_charge.source_already_connected"), true);
			return class_9062.field_47733;
		}
		if (!world.method_8608()) {
			if (!entity.insertHotplateGasSource(stack, player)) return class_9062.field_47733;
			world.method_8396(null, pos, ModSounds.ITEM_EUDIOMETER_COUPLE, class_3419.field_15245, 0.28F, 1.0F);
			player.method_7353(class_2561.method_43469("message.immersive-science.gas_charge.source_connected", sourceGas.getVolume()), true);
		}
		return class_9062.field_47728;
	}

	/**
	 * Flips the given button property when method_8608 is false; the pitch is 0.96 when switching
	 * off and 1.02 when switching on. field_47728 is returned on both sides.
	 */
	private static class_9062 toggleButton(final class_1937 world, final class_2338 pos, final class_2680 state,
			final class_2746 property) {
		final boolean on = state.method_11654(property);
		if (!world.method_8608()) {
			world.method_8501(pos, state.method_11657(property, !on));
			world.method_8396(null, pos, LaboratorySoundFamilies.INSTRUMENT_BUTTON_PRESS,
					class_3419.field_15245, 0.5F, on ? 0.96F : 1.02F);
		}
		return class_9062.field_47728;
	}

	/**
	 * Reuses the full outline, including entity-dependent parts, at the hit block position.
	 */
	@Override
	public @Nullable class_265 immersivescience$getClientOutlineShape(final class_2680 state, final class_1922 world,
			final class_3965 hitResult, final class_3726 context) {
		return method_9530(state, world, hitResult.method_17777(), context);
	}

	/**
	 * Builds HUD lines for the aimed part. Base and vessel lines need the HotplateBlockEntity and
	 * are empty without it; the heating button also shows current and target temperature; the
	 * stir-bar button shows only its on or off text.
	 */
	@Override
	public List<class_2561> immersivescience$getHudTooltip(final class_1657 player, final class_2680 state,
			final class_3965 hitResult) {
		return switch (getTargetPart(state, hitResult)) {
			case BASE -> player.method_5770()
					.method_8321(hitResult.method_17777()) instanceof HotplateBlockEntity entity
							? buildHotplateTooltip(player, entity)
							: List.of();
			case BEAKER -> player.method_5770()
					.method_8321(hitResult.method_17777()) instanceof HotplateBlockEntity entity
							? buildHotplateBeakerTooltip(player, hitResult, entity)
							: List.of();
			case HEATING_BUTTON -> player.method_5770()
					.method_8321(hitResult.method_17777()) instanceof HotplateBlockEntity entity
							? List.of(class_2561.method_43469(heatingTranslationKey(),
									state.method_11654(HEATING_ON) ? onText() : offText()),
									class_2561.method_43469("tooltip.immersive-science.hotplate.temperature",
											entity.getCurrentTemperatureCelsius(), entity.getTargetTemperatureCelsius())
											.method_27692(class_124.field_1075),
									class_2561.method_43471("tooltip.immersive-science.hotplate.adjust_temperature")
											.method_27692(class_124.field_1080))
							: List.of();
			case STIR_BAR_BUTTON -> getButtonText(state.method_11654(STIR_BAR_ON), stirBarTranslationKey());
		};
	}

	/**
	 * An aimed valve shows only the valve tooltip, and an aimed mounted source shows the source
	 * volume, its solution, the route and a disconnect hint. Any other vessel hit gets the full
	 * summary built below.
	 */
	private static List<class_2561> buildHotplateBeakerTooltip(final class_1657 player,
			final class_3965 hitResult, final HotplateBlockEntity entity) {
		final var aimedValve = entity.getEudiometerDeliveryTubeValve();
		if (aimedValve != null
				&& BeakerBlock.isEudiometerDeliveryValveHit(hitResult.method_17777(), hitResult,
						player.method_33571(), entity.getYOffset(), true, aimedValve.route())) {
			return BeakerBlock.deliveryValveTooltip(aimedValve);
		}
		if (entity.hasMountedGasEudiometer() && isHotplateGasSourceHit(hitResult.method_17777(), hitResult)) {
			final List<class_2561> sourceLines = new ObjectArrayList<>();
			final var sourceGas = entity.getImmersedEudiometerSample();
			// A missing sample shows as 0, measured against the EUDIOMETER profile capacity.
			sourceLines.add(class_2561.method_43470("Eudiometer source • "
					+ (sourceGas == null ? 0 : sourceGas.getVolume()) + " / "
					+ VesselProfile.EUDIOMETER.capacityMb() + " mB")
					.method_27692(class_124.field_1075));
			if (sourceGas != null) sourceLines.addAll(SolutionContainer.getSolutionTexts(player, sourceGas));
			if (aimedValve != null) sourceLines.add(class_2561.method_43470(
					"Route: " + aimedValve.route().displayName()
					+ " • target " + aimedValve.targetMb() + " mB"));
			sourceLines.add(class_2561.method_43470("Right-click source to disconnect")
					.method_27692(class_124.field_1063));
			return sourceLines;
		}
		final List<class_2561> beakerLines = new ObjectArrayList<>();
		beakerLines.add(class_2561.method_43469("tooltip.immersive-science.hotplate.vessel",
				entity.getVesselStack().method_7964()));
		if (entity.isEudiometerDeliveryTubeInstalled()) {
			final var valve = entity.getEudiometerDeliveryTubeValve();
			final var sourceGas = entity.getImmersedEudiometerSample();
			if (valve != null) {
				beakerLines.add(class_2561.method_43469(
						"tooltip.immersive-science.hotplate.gas_feed_compact",
						sourceGas == null ? 0 : sourceGas.getVolume(),
						VesselProfile.EUDIOMETER.capacityMb(),
						valve.route().displayName(),
						valve.deliveredThisOpeningMb(),
						valve.targetMb())
						.method_27692(valve.isSealedSourceRoute()
								? class_124.field_1075 : class_124.field_1080));
			}
		}
		// Ticks are divided by 20 and printed with one decimal using Locale.ROOT, so 30 ticks
		// reads 1.5 with a dot separator.
		final int manualTicks = entity.getManualStirringTicksRemaining();
		if (manualTicks > 0)
			beakerLines.add(class_2561.method_43469(
					"tooltip.immersive-science.hotplate.manual_stirring",
					String.format(Locale.ROOT, "%.1f", manualTicks / 20.0F))
					.method_27692(class_124.field_1075));
		// Only vessels with a positive calibration target show this line; the exact-match key and
		// colour are used only when volume equals target.
		if (entity.getVesselProfile().calibrationTargetMb() > 0) {
			final int actual = entity.getSolution() == null ? 0
					: entity.getSolution().getVolume();
			final int target = entity.getVesselProfile()
					.calibrationTargetMb();
			beakerLines.add(class_2561.method_43469(
					actual == target ? "tooltip.immersive-science.vessel.calibration_exact"
							: "tooltip.immersive-science.vessel.calibration_target",
					actual, target)
					.method_27692(actual == target ? class_124.field_1075
							: class_124.field_1080));
		}
		final HotplateBlockEntity.Process process = entity.getProcess();
		final var research = ChemistryResearchComponent.get(player);
		final var activeProtocol = research.getActiveProtocol();
		final var solution = entity.getSolution();
		// Composition counts as resolved when there is no solution, the solution is
		// chromatography-resolved, or the player has resolved this mixture of molecules.
		final boolean compositionResolved = solution == null || solution.isChromatographyResolved()
				|| research.isMixtureResolved(solution.getMoleculeUuids());
		final class_1799 processStack = entity.getHeldStack();
		// A source id is set only while dissolving a held chemical source that has no crystal
		// data; it is the item's registry id string.
		final String dissolvingSourceId = process == HotplateBlockEntity.Process.DISSOLVING
				&& !processStack.method_7960()
				&& !processStack.method_57826(ModDataComponentTypes.CRYSTAL)
				&& processStack.method_31573(ModItemTags.CHEMICAL_SOURCES)
						? class_7923.field_41178.method_10221(processStack.method_7909()).toString()
						: null;
		// With no such source the route counts as discovered, so no route warning is produced.
		final boolean dissolutionRouteDiscovered = dissolvingSourceId == null
				|| research.getKnownSources().contains(dissolvingSourceId);
		if (activeProtocol != null) {
			final int firstAmount = getMoleculeVolume(entity.getSolution(), activeProtocol.firstReactant());
			final int secondAmount = getMoleculeVolume(entity.getSolution(), activeProtocol.secondReactant());
			// Complete batches are limited by the scarcer reactant. Example: parts 2 and 1 with 50
			// mB and 20 mB give min(25, 20) = 20.
			final int completeBatches = Math.min(
					firstAmount / activeProtocol.firstParts(),
					secondAmount / activeProtocol.secondParts());
			beakerLines.add(class_2561.method_43469(
					"process.immersive-science.protocol_target",
					activeProtocol.firstParts(),
					activeProtocol.secondParts(),
					firstAmount, secondAmount, completeBatches)
					.method_27692(class_124.field_1075));
		}
		// Process lines appear only when the process agrees to show for the current resolution
		// state; canProgress adds each of its warnings as a line.
		if (process != null
				&& process.shouldShowInHud(compositionResolved)) {
			beakerLines.add(process.getTitle(entity));
			process.canProgress(entity, warning -> beakerLines.add(warning.get()),
					dissolutionRouteDiscovered);
			if (dissolvingSourceId != null) {
				final var requirement = entity.getSourceDissolutionRequirement();
				if (requirement != null) {
					// The exact dissolution target is shown only after the source has been
					// analysed; otherwise -1 is passed as the target.
					final boolean exactTargetKnown = research.hasAnalyzedSource(dissolvingSourceId);
					final int target = exactTargetKnown ? DissolutionRequirementPresentation
							.activeTargetForSourceItemsMb(requirement, processStack.method_7947()) : -1;
					final int available = solution == null ? 0 : entity.getSourceReagentCapacityMb();
					final var guidance = class_2561.method_43470(DissolutionRequirementPresentation
							.guidanceSummary(requirement, dissolutionRouteDiscovered, exactTargetKnown))
							.method_27692(class_124.field_1075);
					guidance.method_10852(class_2561.method_43470(" ("
							+ DissolutionRequirementPresentation.liveCounterSummary(
									available, target, exactTargetKnown) + ")")
							.method_27692(exactTargetKnown && available >= target
									? class_124.field_1075 : class_124.field_1054));
					beakerLines.add(guidance);
				}
			}
			// An empty line separates the process section from the solution text.
			if (entity.getSolution() != null)
				beakerLines.add(class_2561.method_43473());
		} else if (entity.getMoleculeCount() == 2 && entity.getHeldStack().method_7960()
				&& entity.getSolution() != null && compositionResolved)
			beakerLines.add(class_2561
					.method_43471(entity.canArmReaction() ? "process.immersive-science.reaction_ready"
							: "process.immersive-science.no_reaction")
					.method_27692(entity.canArmReaction() ? class_124.field_1075 : class_124.field_1061));
		beakerLines.addAll(SolutionContainer.getSolutionTexts(player, entity.getSolution(), false));
		if (!entity.getHeldStack().method_7960())
			beakerLines.add(EquipmentTooltipUtil.labeled("tooltip.immersive-science.equipment.contents", entity.getHeldStack()));
		if (!entity.getCrystalStack().method_7960())
			beakerLines.add(entity.getCrystalStack().method_7964());
		return beakerLines;
	}

	/**
	 * Adds the volume of every molecule entry with the given UUID, so duplicate entries are
	 * summed; a null solution gives 0.
	 */
	private static int getMoleculeVolume(
			@Nullable final SolutionComponent solution, final UUID uuid) {
		if (solution == null) return 0;
		return solution.getContents().stream()
				.filter(content -> content instanceof SolutionComponent.MoleculeContents molecule
						&& molecule.uuid().equals(uuid))
				.mapToInt(SolutionComponent.Contents::volume).sum();
	}

	/**
	 * The base shows only a hint about loading a protocol, and an empty list when the player has
	 * no active protocol.
	 */
	private static List<class_2561> buildHotplateTooltip(final class_1657 player,
			final HotplateBlockEntity entity) {
		final List<class_2561> lines = new ObjectArrayList<>();
		if (ChemistryResearchComponent.get(player).getActiveProtocol() != null) {
			lines.add(class_2561.method_43471(
					"tooltip.immersive-science.hotplate.load_protocol")
					.method_27692(class_124.field_1075));
		}
		return lines;
	}

	private List<class_2561> getButtonText(final boolean isTurnedOn, final String translation) {
		return List.of(class_2561.method_43469(translation, isTurnedOn ? onText() : offText()));
	}

	/**
	 * FACING is set to the opposite (method_10153) of the direction method_8042 reports.
	 */
	@Override
	public @Nullable class_2680 method_9605(final class_1750 ctx) {
		return method_9564().method_11657(FACING, ctx.method_8042().method_10153());
	}

	@Override
	protected MapCodec<? extends class_2237> method_53969() {
		return CODEC;
	}

	@Override
	public @Nullable class_2586 method_10123(final class_2338 pos, final class_2680 state) {
		return new HotplateBlockEntity(pos, state);
	}

	/**
	 * The ticker is matched against ModBlockEntities.HOTPLATE and routes to clientTick or
	 * serverTick depending on method_8608.
	 */
	@Override
	public <T extends class_2586> @Nullable class_5558<T> method_31645(final class_1937 world,
			final class_2680 state, final class_2591<T> type) {
		return method_31618(type, ModBlockEntities.HOTPLATE, world.method_8608()
				? ((level, blockPos, blockState, blockEntity) -> HotplateBlockEntity.clientTick(level,
						blockPos, blockState, blockEntity))
				: ((level, blockPos, blockState, blockEntity) -> HotplateBlockEntity.serverTick(level,
						blockPos,
						blockState, blockEntity)));
	}

	/**
	 * All five properties must be registered here, or setting them in the constructor's default
	 * state would fail.
	 */
	@Override
	protected void method_9515(final class_2689.class_2690<class_2248, class_2680> builder) {
		builder.method_11667(FACING, HAS_BEAKER, VESSEL_TYPE, HEATING_ON, STIR_BAR_ON);
	}

	/**
	 * Covers all three HotplateVessel values, so no default case is needed.
	 */
	private static class_265 vesselShape(final class_2680 state) {
		return switch (state.method_11654(VESSEL_TYPE)) {
			case BEAKER -> BEAKER_SHAPE;
			case ERLENMEYER_FLASK -> ERLENMEYER_SHAPE;
			case VOLUMETRIC_FLASK -> VOLUMETRIC_SHAPE;
		};
	}

	/**
	 * Both button helpers pick the pressed or idle map from their flag, then the entry for the
	 * current FACING.
	 */
	private static class_265 heatingButtonShape(final class_2680 state) {
		return (state.method_11654(HEATING_ON) ? HEATING_BUTTON_ACTIVE_SHAPES : HEATING_BUTTON_IDLE_SHAPES)
				.get(state.method_11654(FACING));
	}

	private static class_265 stirBarButtonShape(final class_2680 state) {
		return (state.method_11654(STIR_BAR_ON) ? STIR_BAR_BUTTON_ACTIVE_SHAPES : STIR_BAR_BUTTON_IDLE_SHAPES)
				.get(state.method_11654(FACING));
	}

	/**
	 * Uses hit coordinates relative to the block corner. The tube is a horizontal run (x 0.17 to
	 * 0.38, y 0.80 to 0.95) and a vertical run (x 0.32 to 0.43, y 0.40 to 0.90) in a thin slab z
	 * 0.43 to 0.57. Example: (0.35, 0.85, 0.5) lies in both runs.
	 */
	private static boolean isHotplateGasAssemblyHit(final class_2338 pos, final class_3965 hit,
			final boolean sourceMounted) {
		final double x = hit.method_17784().field_1352 - pos.method_10263();
		final double y = hit.method_17784().field_1351 - pos.method_10264();
		final double z = hit.method_17784().field_1350 - pos.method_10260();
		final boolean tube = z >= 0.430 && z <= 0.570
				&& ((x >= 0.170 && x <= 0.380 && y >= 0.800 && y <= 0.950)
				|| (x >= 0.320 && x <= 0.430 && y >= 0.400 && y <= 0.900));
		final boolean source = sourceMounted && x >= 0.110 && x <= 0.250 && y >= 0.840
				&& y <= 1.850 && z >= 0.430 && z <= 0.570;
		return tube || source;
	}

	/**
	 * Checks only the region, not whether a source is mounted; every caller also checks
	 * hasMountedGasEudiometer.
	 */
	private static boolean isHotplateGasSourceHit(final class_2338 pos,
			final class_3965 hit) {
		final double x = hit.method_17784().field_1352 - pos.method_10263();
		final double y = hit.method_17784().field_1351 - pos.method_10264();
		final double z = hit.method_17784().field_1350 - pos.method_10260();
		return x >= 0.110 && x <= 0.250 && y >= 0.840 && y <= 1.850
				&& z >= 0.430 && z <= 0.570;
	}

	/**
	 * A tube hit excludes the source region when a source is mounted, so a click on the source is
	 * never read as the tube.
	 */
	private static boolean isHotplateGasTubeHit(final class_2338 pos, final class_3965 hit,
			final boolean sourceMounted) {
		return isHotplateGasAssemblyHit(pos, hit, sourceMounted)
				&& (!sourceMounted || !isHotplateGasSourceHit(pos, hit));
	}

	/**
	 * Hits above 5/16 go to the vessel when one is present, including the tall gas source above
	 * the block. Buttons respond only on the face matching FACING between y 1.25/16 and 3.25/16.
	 * Example: front face, y 0.15, model x 0.75 is HEATING_BUTTON.
	 */
	public static TargetPart getTargetPart(final class_2680 state, final class_3965 hitResult) {
		final var y = hitResult.method_17784().method_10214() - hitResult.method_17777().method_10264();
		if (y > 0.3125 && state.method_11654(HAS_BEAKER))
			return TargetPart.BEAKER;
		final class_2350 facing = state.method_11654(FACING);
		if (hitResult.method_17780() == facing && y >= 0.078125 && y <= 0.203125) {
			final double x = modelSpaceX(facing, hitResult.method_17784(), hitResult.method_17777());
			// Heating covers model x 11/16 to 13/16 and stir bar 3/16 to 5/16, matching the x
			// extents of the button shapes.
			if (x >= 0.6875 && x <= 0.8125)
				return TargetPart.HEATING_BUTTON;
			if (x >= 0.1875 && x <= 0.3125)
				return TargetPart.STIR_BAR_BUTTON;
		}
		return TargetPart.BASE;
	}

	/**
	 * Converts the hit into an x measured across the block's front face, so the button ranges work
	 * for every facing.
	 */
	static double modelSpaceX(final class_2350 facing, final class_243 point, final class_2338 origin) {
		return InstrumentControlFacing.modelSpaceX(facing, point, origin);
	}

	/**
	 * The four areas getTargetPart can return; use handlers and tooltips switch on them.
	 */
	public enum TargetPart {
		BASE, BEAKER, HEATING_BUTTON, STIR_BAR_BUTTON
	}

	/**
	 * The values VESSEL_TYPE can hold; each carries the lowercase string that method_15434
	 * returns.
	 */
	public enum HotplateVessel implements class_3542 {
		BEAKER("beaker"), ERLENMEYER_FLASK("erlenmeyer_flask"), VOLUMETRIC_FLASK(
				"volumetric_flask");

		private final String name;

		HotplateVessel(final String name) {
			this.name = name;
		}

		/**
		 * Only the BEAKER, ERLENMEYER_FLASK and VOLUMETRIC_FLASK profiles map to a value; any
		 * other profile throws IllegalArgumentException.
		 */
		public static HotplateVessel from(final VesselProfile profile) {
			return switch (profile) {
				case BEAKER -> BEAKER;
				case ERLENMEYER_FLASK -> ERLENMEYER_FLASK;
				case VOLUMETRIC_FLASK -> VOLUMETRIC_FLASK;
				default -> throw new IllegalArgumentException(
						"Unsupported Hotplate vessel profile: " + profile);
			};
		}

		@Override
		public String method_15434() {
			return name;
		}
	}
}

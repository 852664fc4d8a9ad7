/*
 * Draws laboratory glassware either held in a hand or at a fixed world position, using each
 * vessel's block model as the glass shell. Items map to a block state through blockStateFor; held
 * burettes and narrow glassware are handed to their own renderers before that mapping. Contents
 * are drawn first (suspended solids, nested tubes and a delivery tube in beakers, then the liquid
 * or agar fill) and the shaded shell last. Sprites are static fields refreshed by ensureSprites
 * before each draw, and a held Erlenmeyer flask wobbles while the shared swirl tick counter is
 * positive.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.client.state.HeldFlaskSwirlState;
import com.selvora.immersivescience.common.block.CulturePlateBlock;
import com.selvora.immersivescience.common.block.ReagentBottleBlock;
import com.selvora.immersivescience.common.chemistry.vessel.EudiometerWaterBath;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.component.DeliveryTubeValveComponent;
import com.selvora.immersivescience.common.component.ReagentBottleCapColor;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.component.TestTubeRackComponent;
import com.selvora.immersivescience.common.item.CulturePlateItem;
import com.selvora.immersivescience.core.ModBlocks;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.mixin.compat.MinecraftClientAccessor;

import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandlerRegistry;
import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3612;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_776;
import net.minecraft.class_7833;
import net.minecraft.class_804;
import net.minecraft.class_811;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Held glassware poses plus transient flask wobble. */
public final class HeldGlasswareRenderer {
	/**
	 * Packed color used for petri dish agar in place of the solution's own color.
	 */
	private static final int PETRI_AGAR_COLOR = 0xE8E7DCAA;
	private static @Nullable class_1058 liquidSprite;
	private static @Nullable class_1058 nestedGlassSprite;
	private static @Nullable class_1058 nestedPowderSprite;
	private static @Nullable class_1058 deliveryTubeSprite;

	/**
	 * Multiplies the model's own display scale; petri dishes use 1.65 instead.
	 */
	private static final float SIZE_BOOST = 1.9F;
	private static final float YAW_DEGREES = 15F;
	private static final float THIRD_PERSON_LOCAL_Y_OFFSET = 0.078125F;
	private static final float THIRD_PERSON_ADDED_X = 0F;
	private static final float FIRST_PERSON_LIFT = 0.203125F;
	// Smaller first-person lift for the taller volumetric flask and reagent bottle.
	private static final float FIRST_PERSON_LIFT_TALL = 0.09375F;
	private static final float THIRD_PERSON_PITCH_DEGREES = 45F;
	/**
	 * The swirl phase advances 0.22 radians per swirl tick, the flask's pivot circles with radius
	 * 0.06, and each tilt reaches at most 14 degrees.
	 */
	private static final float SWIRL_SPEED = 0.22F;
	private static final float SWIRL_RADIUS = 0.06F;
	private static final float SWIRL_TILT_DEGREES = 14F;

	private HeldGlasswareRenderer() {
	}

	/** Renders glassware at a fixed world position using its block model. */
	public static boolean renderStationary(class_1799 stack,
			class_1937 world,
			class_2338 worldPosition,
			class_4587 matrices,
			class_4597 vertexConsumers,
			int light) {
		class_2680 state = blockStateFor(stack);
		// Items with no glassware block state and a null world both return false without drawing
		// anything.
		if (state == null || world == null) {
			return false;
		}
		ensureSprites();
		class_776 blockRenderer =
				class_310.method_1551().method_1541();
		class_1087 model = blockRenderer.method_3349(state);
		if (state.method_27852(ModBlocks.BEAKER)) {
			TestTubeRackComponent tubes =
					stack.method_57824(ModDataComponentTypes.TEST_TUBE_RACK);
			if (tubes != null && !tubes.isEmpty()) {
				NestedBeakerGlasswareRenderer.render(
						tubes.tubes(), matrices, vertexConsumers, light,
						liquidSprite, nestedGlassSprite, nestedPowderSprite);
			}
		}
		SolutionComponent solution =
				stack.method_57824(ModDataComponentTypes.SOLUTION);
		if (solution != null && solution.getVolume() > 0) {
			// The stationary fill uses the profile's visual fill fraction, and a stack with no
			// vessel profile draws no liquid, while the held path divides by capacity with a
			// fallback.
			float nominal = VesselProfile.from(stack)
					.map(profile -> profile.visualFillFraction(solution.getVolume()))
					.orElse(0F);
			if (nominal > 0F) {
				GlasswareLiquidRenderer.render(
						state, nominal, matrices.method_23760(),
						GlasswareRenderMaterial.solutionBuffer(vertexConsumers),
						liquidSprite, light, solution.getColor());
			}
		}
		// The shell is drawn after the contents, shaded from the face directions at the given
		// world position.
		FaceShading.renderShaded(world, worldPosition, matrices,
				GlasswareRenderMaterial.shellBuffer(vertexConsumers), state, model,
				class_4608.field_21444);
		return true;
	}

	public static boolean render(class_1309 entity,
		class_1799 stack,
		class_811 mode,
		boolean leftHanded,
		class_4587 matrices,
		class_4597 vertexConsumers,
		int light) {
		// Only the four first- and third-person hand modes are handled; every other display mode
		// returns false.
		if (mode != class_811.field_4322
			&& mode != class_811.field_4321
			&& mode != class_811.field_4320
			&& mode != class_811.field_4323) {
			return false;
		}
		// Checked before blockStateFor, which has no mapping for the burette, so held burettes
		// would otherwise return false.
		if (stack.method_31574(ModItems.BURETTE)) {
			return HeldBuretteRenderer.render(stack, mode, matrices, vertexConsumers, light);
		}
		if (HeldNarrowGlasswareRenderer.isSupported(stack)) {
			return HeldNarrowGlasswareRenderer.render(
					stack, mode, matrices, vertexConsumers, light);
		}

		class_2680 state = blockStateFor(stack);
		if (state == null) {
			return false;
		}

		ensureSprites();
		class_776 blockRenderer =
				class_310.method_1551().method_1541();
		class_1087 model = blockRenderer.method_3349(state);

		// Every draw up to the matching pop at the end happens in the hand-transformed frame.
		matrices.method_22903();
		applyHandTransform(matrices, model, mode, state);
		// The wobble applies only to an Erlenmeyer flask held by the local player while swirl
		// ticks remain.
		if (state.method_27852(ModBlocks.ERLENMEYER_FLASK)
			&& entity == class_310.method_1551().field_1724
			&& HeldFlaskSwirlState.swirlTicks() > 0) {
			applySwirlWobble(matrices);
		}

		SolutionComponent solution =
			stack.method_57824(ModDataComponentTypes.SOLUTION);
		float fillLevel = 0F;
		if (solution != null && solution.getVolume() > 0) {
			// Capacity falls back to 500 when the stack has no profile; 250 in a 500 vessel gives
			// 0.5, and overfull volumes clamp to 1.
			int capacity = VesselProfile.from(stack)
				.map(VesselProfile::capacityMb).orElse(500);
			fillLevel = class_3532.method_15363(
				(float) solution.getVolume() / capacity, 0F, 1F);
		}

		class_1799 contained =
			stack.method_57824(ModDataComponentTypes.BEAKER_SOLID);
		if (contained != null && !contained.method_7960()) {
			// Solids get the fill level so suspended particles can be placed relative to the
			// liquid surface.
			renderContainedSolid(
					contained, entity, matrices, vertexConsumers,
					light, fillLevel);
		}

		if (state.method_27852(ModBlocks.BEAKER)) {
			TestTubeRackComponent tubes =
					stack.method_57824(ModDataComponentTypes.TEST_TUBE_RACK);
			if (tubes != null && !tubes.isEmpty()) {
				NestedBeakerGlasswareRenderer.render(
						tubes.tubes(), matrices, vertexConsumers, light,
						liquidSprite, nestedGlassSprite, nestedPowderSprite);
			}
			if (EudiometerWaterBath.hasDeliveryTube(stack)) {
				DeliveryTubeValveComponent delivery =
						EudiometerWaterBath.getDeliveryTubeValve(stack);
				// A delivery tube with no valve component is drawn with its route closed.
				BeakerEudiometerDeliveryRenderer.render(
						matrices, vertexConsumers, deliveryTubeSprite, light,
						delivery == null
								? DeliveryTubeValveComponent.ValveRoute.CLOSED
								: delivery.route());
			}
		}

		if (state.method_27852(ModBlocks.PETRI_DISH) && fillLevel > 0F) {
			// Petri dishes draw a fixed agar slab from 0.335 to 0.665 on x and z and 0.048 to
			// 0.072 high, instead of a shaped liquid fill.
			GlasswareLiquidRenderer.renderBox(matrices.method_23760(),
				GlasswareRenderMaterial.solutionBuffer(vertexConsumers), liquidSprite, light,
				PETRI_AGAR_COLOR,
				0.335F, 0.048F, 0.335F,
				0.665F, 0.072F,
				0.665F);
		} else if (fillLevel > 0F) {
			GlasswareLiquidRenderer.render(
				state, fillLevel, matrices.method_23760(),
				GlasswareRenderMaterial.solutionBuffer(vertexConsumers),
				liquidSprite, light, solution.getColor());
		}
		// Face shading uses the holder's world and block position.
		FaceShading.renderShaded(entity.method_37908(), entity.method_24515(),
				matrices, GlasswareRenderMaterial.shellBuffer(vertexConsumers), state, model,
				class_4608.field_21444);
		matrices.method_22909();
		return true;
	}

	/**
	 * Draws a vessel's solid contents as small camera-facing quads: powders form a mound spread
	 * over a disc, other solids take their positions from SuspendedSolidParticleLayout relative to
	 * the liquid level.
	 */
	private static void renderContainedSolid(class_1799 contained,
			class_1309 entity,
			class_4587 matrices,
			class_4597 consumers,
			int light,
			float liquidLevel) {
		class_310 minecraftClient =
				class_310.method_1551();
		boolean powder = contained.method_57826(
				ModDataComponentTypes.POWDER);
		class_1087 model =
				minecraftClient.method_1480().method_4019(
						contained, entity.method_37908(), entity, 0);
		class_1058 sprite = model.method_4711();
		CrystalComponent crystal =
				contained.method_57824(ModDataComponentTypes.CRYSTAL);
		// A crystal supplies its own color with alpha forced to opaque; any other solid uses the
		// item's tint for layer 0.
		int color = crystal == null
				? ((MinecraftClientAccessor) minecraftClient)
						.immersivescience$getItemColors()
						.method_1704(contained, 0)
				: 0xFF000000 | crystal.color();
		if (color == -1) {
			color = 0xFFFFFFFF;
		}
		// Mass is the crystal's milligrams over 25,000 clamped to 0..1, or 0.35 without a crystal;
		// 12,500 mg gives 0.5.
		float mass = crystal == null ? 0.35F
				: class_3532.method_15363(
						crystal.massMilligrams() / 25_000F, 0F, 1F);
		int sourceCount = Math.min(8, contained.method_7947());
		// For powder with mass 0.5 the scale is 0.023 + 0.013 * sqrt(0.5), about 0.032.
		float particleScale = powder
				? 0.023F + 0.013F * class_3532.method_15355(mass)
				: SuspendedSolidParticleLayout.particleScale(
					sourceCount, 1F);
		class_1921 layer = powder
				? class_1921.method_23572(sprite.method_45852())
				: class_1921.method_23578(sprite.method_45852());
		class_4588 buffer = consumers.getBuffer(layer);
		// Copied from the camera rotation so that every quad faces the viewer.
		Quaternionf billboard =
				new Quaternionf(
						minecraftClient.field_1773.method_19418()
								.method_23767());
		int particleCount = powder
				? 18 + Math.round(mass * 12F)
				: SuspendedSolidParticleLayout.particleCount(sourceCount);
		for (int particle = 0; particle < particleCount; particle++) {
			matrices.method_22903();
			// t runs from just above 0 to just below 1, so the first particle sits near the center
			// and the last near the rim.
			float t = (particle + 0.5F) / particleCount;
			SuspendedSolidParticleLayout.Placement suspended =
					powder ? null
					: SuspendedSolidParticleLayout.placement(
						particle, liquidLevel, 0F);
			float angle = powder
					? particle * 2.39996323F
					: suspended.angle();
			// The radius grows with the square root of t, spreading the particles over a disc of
			// radius 0.125 around the block center.
			float radius = 0.125F * class_3532.method_15355(t);
			// The 1.414214 factor lifts each quad by its half-diagonal so a rotated corner stays
			// above the floor; particles nearer the center (small t) sit higher, which builds the
			// mound.
			float y = 0F + 1.414214F * particleScale + 0.008F
				+ (1F - t) * (0.014F + mass * 0.040F);
			float x = powder
					? 0.5F + class_3532.method_15374(angle)
							* radius
					: suspended.x();
			float hostY = powder ? y : suspended.y();
			float z = powder
					? 0.5F + class_3532.method_15362(angle)
							* radius
					: suspended.z();
			matrices.method_46416(x, hostY, z);
			// Each particle samples one cell of a 4x4 split of the sprite; particle 5 gets u
			// 0.25..0.5 and v 0.25..0.5.
			int cell = particle % 4;
			int row = (particle / 4) % 4;
			float u0 = cell / 4F;
			float u1 = (cell + 1) / 4F;
			float v0 = row / 4F;
			float v1 = (row + 1) / 4F;
			Quaternionf rotation = new Quaternionf(
				billboard).rotateZ(angle * 0.25F);
			class_4587.class_4665 pose =
					matrices.method_23760();
			if (powder) {
				Vector3f corner = new Vector3f();
				// Corners at (+-1, +-1) are rotated to face the camera and then scaled, so each
				// quad is 2 * particleScale wide.
				corner.set(1F, -1F, 0F).rotate(rotation).mul(particleScale);
				vertex(pose, buffer, sprite,
						corner.x, corner.y, corner.z,
						u1, v1, light, color);
				corner.set(1F, 1F, 0F).rotate(rotation).mul(particleScale);
				vertex(pose, buffer, sprite,
						corner.x, corner.y, corner.z,
						u1, v0, light, color);
				corner.set(-1F, 1F, 0F).rotate(rotation).mul(particleScale);
				vertex(pose, buffer, sprite,
						corner.x, corner.y, corner.z,
						u0, v0, light, color);
				corner.set(-1F, -1F, 0F).rotate(rotation).mul(particleScale);
				vertex(pose, buffer, sprite,
						corner.x, corner.y, corner.z,
						u0, v1, light, color);
			} else {
				VesselParticleOcclusionMask.renderBillboard(
						pose, buffer, sprite, light, color,
						x, hostY, z, rotation, particleScale,
						u0, u1, v0, v1);
			}
			matrices.method_22909();
		}
	}

	/**
	 * Writes one powder vertex with UV mapped into the sprite's atlas region, a fixed upward
	 * normal and the default overlay.
	 */
	private static void vertex(class_4587.class_4665 pose,
			class_4588 buffer,
			class_1058 sprite,
			float x,
			float y,
			float z,
			float u,
			float v,
			int light,
			int color) {
		buffer.method_56824(pose, x, y, z)
				.method_22913(sprite.method_4580(u),
						sprite.method_4570(v))
				.method_60803(light)
				.method_60831(pose, 0F, 1F, 0F)
				.method_22922(class_4608.field_21444)
				.method_39415(color);
	}

	public static boolean isSwirlable(class_1799 stack) {
		class_2680 state = blockStateFor(stack);
		// The && binds first, so the result is any glassware block except the petri dish, or a
		// burette.
		return state != null && !state.method_27852(ModBlocks.PETRI_DISH)
				|| stack.method_31574(ModItems.BURETTE);
	}

	@Nullable
	private static class_2680 blockStateFor(class_1799 stack) {
		if (stack.method_31574(ModBlocks.BEAKER.method_8389())) {
			return ModBlocks.BEAKER.method_9564();
		}
		if (stack.method_31574(ModBlocks.ERLENMEYER_FLASK.method_8389())) {
			return ModBlocks.ERLENMEYER_FLASK.method_9564();
		}
		if (stack.method_31574(ModBlocks.GRADUATED_CYLINDER.method_8389())) {
			return ModBlocks.GRADUATED_CYLINDER.method_9564();
		}
		if (stack.method_31574(ModBlocks.VOLUMETRIC_FLASK.method_8389())) {
			return ModBlocks.VOLUMETRIC_FLASK.method_9564();
		}
		if (stack.method_31574(ModBlocks.PETRI_DISH.method_8389())) {
			return ModBlocks.PETRI_DISH.method_9564().method_11657(
				CulturePlateBlock.HAS_SAMPLE,
				CulturePlateItem.isCulturePlate(stack));
		}
		if (stack.method_31574(ModBlocks.REAGENT_BOTTLE.method_8389())) {
			return ModBlocks.REAGENT_BOTTLE.method_9564().method_11657(
				ReagentBottleBlock.CAP_COLOR,
				stack.method_57825(ModDataComponentTypes.REAGENT_BOTTLE_CAP_COLOR,
					ReagentBottleCapColor.DEFAULT));
		}
		return null;
	}

	/**
	 * Third-person grip height per vessel in block units; beakers and any other vessel use 0.5.
	 */
	private static float thirdPersonGripY(class_2680 state) {
		if (state.method_27852(ModBlocks.PETRI_DISH)) {
			return 0.046875F;
		}
		if (state.method_27852(ModBlocks.ERLENMEYER_FLASK)) {
			return 0.6375F;
		}
		if (state.method_27852(ModBlocks.VOLUMETRIC_FLASK)) {
			return 0.746875F;
		}
		if (state.method_27852(ModBlocks.REAGENT_BOTTLE)) {
			return 0.7F;
		}
		if (state.method_27852(ModBlocks.GRADUATED_CYLINDER)) {
			return 0.475F;
		}
		return 0.5F;
	}

	/**
	 * Both hands start from the model's right-hand transform for the current perspective, mirrored
	 * on x by the sign. A first-person Erlenmeyer flask is lifted by 0.203125 and scaled by the
	 * model scale times 1.9. A third-person one is lifted by 0.078125 and pitched 45 degrees.
	 */
	private static void applyHandTransform(class_4587 matrices,
		class_1087 model,
		class_811 mode,
		class_2680 state) {
		boolean firstPerson = mode.method_29998();
		boolean leftHanded = mode == class_811.field_4321
			|| mode == class_811.field_4323;
		class_811 inputPerspectiveMode = firstPerson
			? class_811.field_4322
			: class_811.field_4320;
		class_804 pose = model.method_4709().method_3503(
			inputPerspectiveMode);
		float sign = leftHanded ? -1F : 1F;
		float lift = firstPerson
				? state.method_27852(ModBlocks.VOLUMETRIC_FLASK)
						|| state.method_27852(ModBlocks.REAGENT_BOTTLE)
						? FIRST_PERSON_LIFT_TALL : FIRST_PERSON_LIFT
				: THIRD_PERSON_LOCAL_Y_OFFSET;
		float forward = firstPerson
				? 0F : THIRD_PERSON_ADDED_X;

		matrices.method_46416(sign * (pose.field_4286.x() + forward),
			pose.field_4286.y() + lift, pose.field_4286.z());
		if (!firstPerson) {
			matrices.method_22907(class_7833.field_40714.rotationDegrees(
				THIRD_PERSON_PITCH_DEGREES));
		}
		matrices.method_22907(class_7833.field_40716.rotationDegrees(sign * YAW_DEGREES));
		float fittedScale = pose.field_4285.x() * (state.method_27852(ModBlocks.PETRI_DISH)
				? 1.65F : SIZE_BOOST);
		matrices.method_22905(fittedScale, fittedScale, fittedScale);
		// Move the model's grip point onto the hand pivot.
		float gripY = state.method_27852(ModBlocks.PETRI_DISH)
				? 0.046875F
				: firstPerson ? 0.5F : thirdPersonGripY(state);
		// The translation runs after the scale, so the grip height is in model units; a
		// third-person flask moves its point at height 0.6375 onto the pivot.
		matrices.method_22904(-0.5, -gripY, -0.5);
	}

	/**
	 * Pivots at height 0.12 around the model center, offsetting it along a circle and tilting
	 * about X and Z. At 10 swirl ticks the phase is 2.2 radians, the offset is about (+0.048,
	 * -0.035), and the tilts are about 11.3 and -8.2 degrees.
	 */
	private static void applySwirlWobble(class_4587 matrices) {
		float phase = HeldFlaskSwirlState.swirlTicks() * SWIRL_SPEED;
		float sin = class_3532.method_15374(phase);
		float cos = class_3532.method_15362(phase);
		double center = 0.5;
		float horizontalRadius = SWIRL_RADIUS;
		double gripY = 0.12;
		matrices.method_22904(center + sin * horizontalRadius, gripY,
				center + cos * horizontalRadius);
		matrices.method_22907(class_7833.field_40714.rotationDegrees(sin * SWIRL_TILT_DEGREES));
		matrices.method_22907(class_7833.field_40718.rotationDegrees(cos * SWIRL_TILT_DEGREES));
		matrices.method_22904(-0.5, -gripY, -0.5);
	}

	private static void ensureSprites() {
		// All sprites are looked up again on every render, so a rebuilt atlas is followed.
		// Uses the first sprite of the water fluid's render handler, looked up with no world or
		// position.
		liquidSprite = FluidRenderHandlerRegistry.INSTANCE.get(class_3612.field_15910)
			.getFluidSprites(null, null, class_3612.field_15910.method_15785())[0];
		nestedGlassSprite = class_310.method_1551()
			.method_1541()
			.method_3349(ModBlocks.BEAKER.method_9564())
			.method_4711();
		nestedPowderSprite = LaboratoryMaterialSprites.block("lab2_render_pixel");
		deliveryTubeSprite = LaboratoryMaterialSprites.block("lab2_charcoal");
	}
}

/*
 * Draws the contents and extras of beaker-type block entities each frame: a stir bar, nested test
 * tubes and eudiometer delivery tubing, a held item drawn as powder flakes or suspended particles,
 * a crystal stack, the liquid column, and for hotplates and nested beakers the glass shell itself.
 * Sprites are looked up lazily on the first render call and cached on the renderer. Displayed
 * liquid level and colour are eased toward their targets through small transition records kept per
 * entity in weak maps, and the eudiometer fill goes through a separate smoother. Hotplates also
 * get a temperature readout, and static box and quad helpers emit custom geometry with computed
 * face normals and shaded tint.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.client.ModEntityModelLayers;
import com.selvora.immersivescience.common.block.BeakerBlock;
import com.selvora.immersivescience.common.block.HotplateBlock;
import com.selvora.immersivescience.common.block.entity.AbstractBeakerBlockEntity;
import com.selvora.immersivescience.common.block.entity.HotplateBlockEntity;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.common.util.PowderTransferUtil;
import com.selvora.immersivescience.core.Mod;
import com.selvora.immersivescience.core.ModBlocks;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.mixin.compat.MinecraftClientAccessor;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandlerRegistry;
import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3532;
import net.minecraft.class_3612;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5603;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_5614;
import net.minecraft.class_630;
import net.minecraft.class_776;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_827;
import net.minecraft.class_918;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * One renderer instance serves every beaker block entity, so the cached sprites and the transition
 * maps below are shared and keyed by entity.
 */
public class BeakerBlockEntityRenderer implements class_827<AbstractBeakerBlockEntity> {
	/**
	 * The stir bar's origin is set one model height plus a small clearance above the interior
	 * floor. The Y flip at render time then makes the one-pixel-tall cuboid hang downward from
	 * that origin, so its bottom sits 0.002 above the floor.
	 */
	private static final class_2960 STIR_BAR_TEXTURE = Mod.id("textures/entity/stir_bar.png");
	private static final float STIR_BAR_MODEL_HEIGHT = 0.0625F;
	private static final float STIR_BAR_FLOOR_CLEARANCE = 0.002F;

	private final class_918 itemRenderer;
	private final class_327 textRenderer;
	private final class_630 stirBarModel;
	/**
	 * These stay null until ensureFluidSprites runs on the first render call, and every drawing
	 * path below depends on them.
	 */
	private class_1058 stillSprite;
	private class_1058 flowSprite;
	private class_1058 glassSprite;
	private class_1058 eudiometerPlugSprite;
	private class_1058 powderSprite;
	private class_1058 deliveryTubeSprite;
	/**
	 * Weak keys let the garbage collector drop an entry once its block entity is no longer
	 * referenced elsewhere. Entries are also removed explicitly when a vessel empties.
	 */
	private final Map<AbstractBeakerBlockEntity, LiquidColorTransition> liquidColors = new WeakHashMap<>();
	private final Map<AbstractBeakerBlockEntity, LevelTransition> liquidLevels = new WeakHashMap<>();
	/**
	 * Smoothed eudiometer fill fractions, written both by the nested test tube path and by the
	 * hotplate gas feed path under the same entity key.
	 */
	private final EudiometerFillSmoother<AbstractBeakerBlockEntity> eudiometerLevels = new EudiometerFillSmoother<>();

	/**
	 * UV window inside the glass sprite. The instance box helper uses it only when handed
	 * glassSprite, and every other sprite is mapped over its full 0..1 range.
	 */
	private static final float GLASS_U0 = 0.0f;
	private static final float GLASS_U1 = 0.375f;
	private static final float GLASS_V0 = 0.0f;
	private static final float GLASS_V1 = 0.5f;

	/**
	 * The item renderer comes from the client instance, while the text renderer and the baked stir
	 * bar part come from the context.
	 */
	public BeakerBlockEntityRenderer(class_5614.class_5615 ctx) {
		this.itemRenderer = class_310.method_1551().method_1480();
		this.textRenderer = ctx.method_32143();
		this.stirBarModel = ctx.method_32140(ModEntityModelLayers.STIR_BAR);
	}

	/**
	 * Builds a single 2x1x1 pixel cuboid centred on X and Z with its base at the origin, textured
	 * from an 8x8 image.
	 */
	public static class_5607 getStirBarTexturedModelData() {
		class_5609 modelData = new class_5609();
		class_5610 root = modelData.method_32111();
		root.method_32117("stir_bar", class_5606.method_32108()
				.method_32101(0, 0)
				.method_32097(-1.0F, 0.0F, -0.5F, 2.0F, 1.0F, 1.0F), class_5603.field_27701);
		return class_5607.method_32110(modelData, 8, 8);
	}

	/**
	 * Sprites are looked up on first render and then cached. The plug, powder and tube sprites are
	 * fetched together with the glass sprite, so one null check covers all four.
	 */
	private void ensureFluidSprites() {
		// Index 0 of the handler's sprite array is used as the still sprite and index 1 as the
		// flow sprite for class_3612.field_15910.
		if (stillSprite == null) {
			class_1058[] sprites = FluidRenderHandlerRegistry.INSTANCE.get(class_3612.field_15910)
					.getFluidSprites(null, null, class_3612.field_15910.method_15785());
			stillSprite = sprites[0];
			flowSprite = sprites[1];
		}
		if (glassSprite == null) {
			// Glass is the sprite reported by the default-state beaker block model, so it follows
			// whatever texture that model uses.
			glassSprite = class_310.method_1551().method_1541()
					.method_3349(ModBlocks.BEAKER.method_9564()).method_4711();
			eudiometerPlugSprite = LaboratoryMaterialSprites.block("lab2_rubber");
			powderSprite = LaboratoryMaterialSprites.block("lab2_render_pixel");
			deliveryTubeSprite = LaboratoryMaterialSprites.block("lab2_charcoal");
		}
	}

	@Override
	public void method_3569(AbstractBeakerBlockEntity entity, float tickDelta, class_4587 matrices,
			class_4597 vertexConsumers, int light, int overlay) {
		// Must run first because each sub-renderer below receives these sprite fields as
		// arguments.
		ensureFluidSprites();

		// Drawn before the Y-offset push so the readout stays in the hotplate's own frame, not the
		// raised vessel frame.
		if (entity instanceof HotplateBlockEntity hotplate) {
			renderHotplateTemperatureDisplay(hotplate, matrices, vertexConsumers);
		}

		matrices.method_22903();
		// Every later draw is lifted by the entity's Y offset. The matching pop is the last
		// statement of this method.
		matrices.method_22904(0, entity.getYOffset(), 0);

		if (entity.hasStirBar()) {
			matrices.method_22903();
			// A non-hotplate entity always uses the beaker profile. A hotplate reports the profile
			// of the vessel it carries, so the floor height follows that vessel.
			VesselProfile vesselProfile = entity instanceof HotplateBlockEntity stirBarHotplate
					? stirBarHotplate.getVesselProfile()
					: VesselProfile.BEAKER;
			float stirBarOriginY = GlasswareLiquidRenderer.interiorFloorY(vesselProfile)
					+ STIR_BAR_MODEL_HEIGHT + STIR_BAR_FLOOR_CLEARANCE;
			matrices.method_22904(0.5, stirBarOriginY, 0.5);
			// Flipping X and Y turns the model upright relative to the origin chosen above, so the
			// cuboid extends downward onto the floor.
			matrices.method_22905(-1.0F, -1.0F, 1.0F);
			// Spins the bar about field_40716 by the tick-interpolated angle, so motion stays
			// smooth between ticks.
			matrices.method_22907(class_7833.field_40716.rotation(entity.getStirBarSpin(tickDelta)));
			class_4588 stirBarConsumer = vertexConsumers.getBuffer(class_1921.method_23576(STIR_BAR_TEXTURE));
			stirBarModel.method_22698(matrices, stirBarConsumer, light, overlay);
			matrices.method_22909();
		}

		SolutionComponent solution = entity.getSolution();
		// Level stays 0 when there is no beaker or no solution. Later that zero suppresses the
		// plug and the liquid, and it stops the held particles from spinning.
		float level = 0.0f;
		float stirSpeed = 0.0f;
		if (entity.hasBeaker() && solution != null) {
			level = smoothLiquidLevel(entity, entity.getLevel());
			stirSpeed = entity.getStirSpeed(tickDelta);
		} else {
			// Dropping the cached transitions makes a refilled vessel snap to its new level and
			// colour instead of easing from a stale value.
			liquidColors.remove(entity);
			liquidLevels.remove(entity);
		}

		List<class_1799> testTubes = entity.getTestTubes();
		// When a hotplate feeds a mounted eudiometer, the nested tube render is skipped and
		// neither branch here forgets the smoother entry, because the delivery tube branch below
		// smooths the same key.
		boolean externalHotplateGasSource = entity instanceof HotplateBlockEntity gasHotplate
				&& gasHotplate.hasMountedGasEudiometer();
		if (!testTubes.isEmpty() && !externalHotplateGasSource) {
			boolean hasEudiometer = entity.hasEudiometerWaterBath();
			// NaN is passed as the fill when there is no water bath, rather than a real fraction.
			float eudiometerLevel = hasEudiometer
					? eudiometerLevels.smooth(entity, entity.getImmersedEudiometerFillFraction())
					: Float.NaN;
			if (!hasEudiometer) eudiometerLevels.forget(entity);
			NestedBeakerGlasswareRenderer.render(testTubes, matrices, vertexConsumers, light,
					stillSprite, glassSprite, powderSprite, eudiometerLevel);
		} else if (!externalHotplateGasSource) {
			eudiometerLevels.forget(entity);
		}
		if (entity.isEudiometerDeliveryTubeInstalled()) {
			if (entity instanceof HotplateBlockEntity feedHotplate) {
				// Here externalHotplateGasSource can only be true for a hotplate, so feedHotplate
				// is the same entity whose smoother entry was kept above. Without an external
				// source, a null gas and a zero fill are passed and the entry is cleared.
				SolutionComponent sourceGas = externalHotplateGasSource
						? feedHotplate.getImmersedEudiometerSample()
						: null;
				float sourceFill = externalHotplateGasSource
						? eudiometerLevels.smooth(feedHotplate, feedHotplate.getImmersedEudiometerFillFraction())
						: 0.0F;
				if (!externalHotplateGasSource) eudiometerLevels.forget(feedHotplate);
				HotplateGasFeedRenderer.render(matrices, vertexConsumers,
						stillSprite, glassSprite, deliveryTubeSprite, light,
						feedHotplate.getEudiometerDeliveryTubeValve().route(),
						externalHotplateGasSource, sourceGas, sourceFill);
			} else {
				// Non-hotplate vessels draw only the tube itself, shaped by the valve's route.
				BeakerEudiometerDeliveryRenderer.render(matrices, vertexConsumers,
						deliveryTubeSprite, light, entity.getEudiometerDeliveryTubeValve().route());
			}
		}

		if (entity.hasBeaker()) {
			class_1799 heldStack = entity.getHeldStack();
			if (!heldStack.method_7960()) {
				boolean weighBoat = entity.method_11010().method_27852(ModBlocks.WEIGH_BOAT);
				// A crystal on a weigh boat is drawn as a pile at a fixed point just above the
				// boat floor, sized against the boat's maximum powder mass.
				if (weighBoat && heldStack.method_57826(ModDataComponentTypes.CRYSTAL)) {
					matrices.method_22903();
					matrices.method_22904(0.5, 0.088, 0.5);
					PowderPileRenderer.render(heldStack, matrices, vertexConsumers, light,
							0.135F, 0.055F, 0.016F, PowderTransferUtil.WEIGH_BOAT_MAX_POWDER_MASS_MILLIGRAMS);
					matrices.method_22909();
				} else {
					boolean powder = heldStack.method_57826(ModDataComponentTypes.POWDER);
					class_1087 heldModel = itemRenderer.method_4019(heldStack, entity.method_10997(), null, 0);
					class_1058 heldSprite = heldModel.method_4711();
					CrystalComponent crystal = heldStack.method_57824(ModDataComponentTypes.CRYSTAL);
					// A crystal supplies its own RGB, forced opaque by setting the alpha byte. Any
					// other stack takes its item colour for tint index 0.
					int heldColor = crystal == null
							? ((MinecraftClientAccessor) class_310.method_1551()).immersivescience$getItemColors().method_1704(heldStack, 0)
							: 0xff000000 | crystal.color();
					if (heldColor == -1) heldColor = 0xffffffff;
					// A crystal's mass is scaled against 25,000 mg and clamped to 0..1, so 5,000
					// mg gives 0.2. Other stacks use a fixed 0.35.
					float massFraction = crystal == null ? 0.35F : class_3532.method_15363(crystal.massMilligrams() / 25_000.0F, 0.0F, 1.0F);
					// At most eight items of the stack feed the particle layout.
					int sourceCount = Math.min(8, heldStack.method_7947());
					// Powder flake size grows with the square root of the mass fraction. For
					// example, 0.25 gives 0.023 + 0.013 * 0.5 = 0.0295, which is then multiplied
					// by the entity's held-item scale.
					float scale = powder
							? (0.023F + 0.013F * class_3532.method_15355(massFraction)) * entity.getHeldItemScale()
							: SuspendedSolidParticleLayout.particleScale(sourceCount, entity.getHeldItemScale());
					// With no liquid the particles stay still. Otherwise they turn at one tenth of
					// the stir bar's spin.
					float heldItemSpin = level == 0.0F ? 0.0F : entity.getStirBarSpin(tickDelta) * 0.1F;

					class_1921 renderLayer = powder ? class_1921.method_23572(heldSprite.method_45852())
							: class_1921.method_23578(heldSprite.method_45852());
					class_4588 heldConsumer = vertexConsumers.getBuffer(renderLayer);
					// Each flake starts from the camera's rotation, so the quads face the viewer.
					Quaternionf cameraRotation = class_310.method_1551().field_1773.method_19418().method_23767();
					// Powder draws 18 flakes plus up to 12 more with mass. For example, 0.35 gives
					// 18 + round(4.2) = 22 flakes, and a full 1.0 gives 30.
					int flakes = powder
							? 18 + Math.round(massFraction * 12.0F)
							: SuspendedSolidParticleLayout.particleCount(sourceCount);

					// Each particle pushes and pops its own matrix entry, so translations do not
					// accumulate across iterations.
					for (int i = 0; i < flakes; i++) {
						matrices.method_22903();
						// The centre offset of half a step keeps flake 0 off the exact centre.
						// Powder flakes advance by a fixed angle step each, minus the current
						// spin.
						float ringFraction = (i + 0.5F) / (float) flakes;
						SuspendedSolidParticleLayout.Placement suspended = powder
								? null
								: SuspendedSolidParticleLayout.placement(i, level, heldItemSpin);
						float angle = powder ? i * 2.3999631F - heldItemSpin : suspended.angle();
						// The radius grows with the square root of ringFraction, which spreads
						// flakes evenly over the disc area. In a 22-flake pile, flake 0 sits about
						// 0.019 from the centre and flake 21 about 0.124.
						float pileRadius = 0.125F * class_3532.method_15355(ringFraction);
						// The lift of scale times 1.414214 equals the distance from a quad's
						// centre to its (±1, ±1) corner, so a rolled quad never dips below the
						// base. Inner flakes get up to 0.014 + massFraction * 0.04 extra, which
						// heaps the pile in the middle.
						float pileHeight = 0.0F
								+ scale * 1.414214F + 0.008F
								+ (1.0F - ringFraction) * (0.014F + massFraction * 0.04F);
						float centerX = powder
								? 0.5F + class_3532.method_15374(angle) * pileRadius
								: suspended.x();
						float centerY = powder ? pileHeight : suspended.y();
						float centerZ = powder
								? 0.5F + class_3532.method_15362(angle) * pileRadius
								: suspended.z();
						matrices.method_46416(centerX, centerY, centerZ);

						// Each particle samples one cell of a 4x4 grid within the sprite, cycling
						// every 16 particles. For example, i = 5 gives cell (1, 1), which is u
						// 0.25..0.5 and v 0.25..0.5.
						int spriteX = i % 4;
						int spriteY = (i / 4) % 4;
						float u1 = spriteX / 4.0F;
						float u2 = (spriteX + 1) / 4.0F;
						float v1 = spriteY / 4.0F;
						float v2 = (spriteY + 1) / 4.0F;

						// A roll of a quarter of the particle's angle varies the billboards so
						// that neighbours do not look identical.
						Quaternionf orientation = new Quaternionf(cameraRotation)
								.rotateZ(angle * 0.25f);

						class_4587.class_4665 itemEntry = matrices.method_23760();
						if (powder) {
							// Corners (±1, ±1) are rotated into camera-facing orientation and
							// scaled, then emitted relative to the flake centre set by the
							// translation above.
							Vector3f pos = new Vector3f();

							pos.set(1.0F, -1.0F, 0.0F).rotate(orientation).mul(scale);
							vertex(itemEntry, heldConsumer, heldSprite, pos.x, pos.y, pos.z, u2, v2, light, heldColor);

							pos.set(1.0F, 1.0F, 0.0F).rotate(orientation).mul(scale);
							vertex(itemEntry, heldConsumer, heldSprite, pos.x, pos.y, pos.z, u2, v1, light, heldColor);

							pos.set(-1.0F, 1.0F, 0.0F).rotate(orientation).mul(scale);
							vertex(itemEntry, heldConsumer, heldSprite, pos.x, pos.y, pos.z, u1, v1, light, heldColor);

							pos.set(-1.0F, -1.0F, 0.0F).rotate(orientation).mul(scale);
							vertex(itemEntry, heldConsumer, heldSprite, pos.x, pos.y, pos.z, u1, v2, light, heldColor);
						} else {
							VesselParticleOcclusionMask.renderBillboard(itemEntry, heldConsumer, heldSprite,
									light, heldColor, centerX, centerY, centerZ, orientation, scale,
									u1, u2, v1, v2);
						}
						matrices.method_22909();
					}
				}
			}

			class_1799 crystalStack = entity.getCrystalStack();
			if (!crystalStack.method_7960()) {
				matrices.method_22903();
				// Horizontal facings rotate the crystal by the negated facing angle, and any other
				// facing uses 180 degrees. After the rotation the crystal is pushed 0.1625 along
				// local Z.
				class_2350 direction = entity.method_11010().method_11654(class_2741.field_12481);
				float angle = direction.method_10166().method_10179() ? -direction.method_10144() : 180.0F;
				matrices.method_22904(0.5, 0.05, 0.5);
				matrices.method_22907(class_7833.field_40716.rotationDegrees(angle));
				matrices.method_22904(0.0, 0.0, 0.1625);
				class_1087 crystalModel = itemRenderer.method_4019(crystalStack, entity.method_10997(), null, 0);
				itemRenderer.method_23179(crystalStack, class_811.field_4319, false, matrices,
						vertexConsumers, light, overlay, crystalModel);
				matrices.method_22909();
			}
		}

		// For a hotplate the plug and liquid follow the carried vessel's block state rather than
		// the hotplate's own state.
		class_2680 plugVesselState = entity instanceof HotplateBlockEntity plugHotplate
				? plugHotplate.getVesselBlockState()
				: entity.method_11010();
		if (level > 0.0f && plugVesselState.method_27852(ModBlocks.EUDIOMETER)) {
			EudiometerGeometryRenderer.renderStoragePlug(matrices.method_23760(),
					vertexConsumers.getBuffer(GlasswareLiquidRenderer.narrowTubeLayer()),
					eudiometerPlugSprite, light);
		}

		if (level > 0.0f) {
			int color = smoothLiquidColor(entity, solution.getColor());
			// Only in these two cases does this renderer also draw the glass shell below. In those
			// cases the liquid goes through DeferredTranslucentRenderer rather than straight to
			// the buffer.
			boolean dynamicOuterShell = entity instanceof HotplateBlockEntity
					|| isStandaloneNestedBeaker(entity);
			class_4588 liquidConsumer = dynamicOuterShell
					? DeferredTranslucentRenderer.buffer(
							GlasswareLiquidRenderer.wideVesselLayer(), vertexConsumers)
					: vertexConsumers.getBuffer(GlasswareLiquidRenderer.wideVesselLayer());
			class_2680 vesselState = entity instanceof HotplateBlockEntity liquidHotplate
					? liquidHotplate.getVesselBlockState()
					: entity.method_11010();
			GlasswareLiquidRenderer.render(vesselState, level,
					matrices.method_23760(), liquidConsumer, stillSprite, light, color);
		}

		if (entity instanceof HotplateBlockEntity shellHotplate && shellHotplate.hasBeaker()) {
			renderHotplateVesselShell(shellHotplate, matrices, vertexConsumers);
		} else if (isStandaloneNestedBeaker(entity)) {
			// The shell state is the default beaker state with this entity's facing copied in, so
			// the drawn glass matches the placed orientation.
			class_2680 shellState = ModBlocks.BEAKER.method_9564().method_11657(BeakerBlock.FACING,
					entity.method_11010().method_11654(BeakerBlock.FACING));
			renderDynamicVesselShell(entity, shellState, matrices, vertexConsumers);
		}

		matrices.method_22909();
	}

	private void renderHotplateTemperatureDisplay(HotplateBlockEntity entity,
			class_4587 matrices, class_4597 consumers) {
		class_2350 facing = entity.method_11010().method_11654(HotplateBlock.FACING);
		// Locale.ROOT keeps the digits independent of the user's locale. Zero padding gives a
		// fixed width, so current 25 and target 100 render as "C025 T100".
		String reading = String.format(Locale.ROOT, "C%03d T%03d",
				entity.getCurrentTemperatureCelsius(), entity.getTargetTemperatureCelsius());
		matrices.method_22903();
		// Rotates around the block centre by 180 minus the facing angle, then moves to a point
		// near the front edge just above the top.
		matrices.method_46416(0.5F, 0.0F, 0.5F);
		matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0F - facing.method_10144()));
		matrices.method_46416(-0.5F, 0.0F, -0.5F);
		matrices.method_46416(0.5F, 0.140625F, 0.121875F);
		float scale = 0.00365F;
		// The negative X and Y scale flips text space into block space at a small glyph size.
		// Halving the measured width centres the string, and the fixed light value keeps the
		// display fully lit whatever the surroundings.
		matrices.method_22905(-scale, -scale, scale);
		textRenderer.method_27521(reading, -textRenderer.method_1727(reading) / 2.0F, -4.0F,
				entity.isHeating() ? 0xFFFFD7C8 : 0xFFE8F3E7, false,
				matrices.method_23760().method_23761(), consumers,
				class_327.class_6415.field_33995, 0, 0xF000F0);
		matrices.method_22909();
	}

	private void renderHotplateVesselShell(HotplateBlockEntity entity,
			class_4587 matrices, class_4597 consumers) {
		class_2680 state = entity.getVesselBlockState();
		renderDynamicVesselShell(entity, state, matrices, consumers);
	}

	/**
	 * Draws the full block model of the given state into the shell glass buffer with per-face
	 * shading and the default overlay.
	 */
	private void renderDynamicVesselShell(AbstractBeakerBlockEntity entity, class_2680 state,
			class_4587 matrices, class_4597 consumers) {
		class_776 manager = class_310.method_1551().method_1541();
		class_1087 model = manager.method_3349(state);
		class_4588 glass = GlasswareRenderMaterial.shellBuffer(consumers);

		matrices.method_22903();
		FaceShading.renderShaded(entity.method_10997(), entity.method_11016(), matrices, glass,
				state, model, class_4608.field_21444);
		matrices.method_22909();
	}

	private static boolean isStandaloneNestedBeaker(AbstractBeakerBlockEntity entity) {
		class_2680 state = entity.method_11010();
		// The property is checked for presence before it is read, so states without
		// NESTED_GLASSWARE simply count as not nested.
		return state.method_27852(ModBlocks.BEAKER)
				&& state.method_28498(BeakerBlock.NESTED_GLASSWARE)
				&& state.method_11654(BeakerBlock.NESTED_GLASSWARE);
	}

	@Override
	public boolean method_3563(AbstractBeakerBlockEntity entity) {
		// Answers true only for hotplates.
		return entity instanceof HotplateBlockEntity;
	}

	/**
	 * The first sighting of an entity snaps to the target. When the target later changes, a new
	 * transition starts from the colour shown at that moment, so a change mid-fade does not jump.
	 */
	private int smoothLiquidColor(AbstractBeakerBlockEntity entity, int targetColor) {
		long now = System.nanoTime();
		LiquidColorTransition transition = liquidColors.get(entity);
		if (transition == null) {
			liquidColors.put(entity, new LiquidColorTransition(targetColor, targetColor, now));
			return targetColor;
		}

		int displayed = transition.colorAt(now);
		if (transition.targetColor != targetColor) {
			transition = new LiquidColorTransition(displayed, targetColor, now);
			liquidColors.put(entity, transition);
		}
		return transition.colorAt(now);
	}

	/**
	 * Same scheme as the colour. For example, easing 0.2 toward 0.6 shows 0.4 after 250 ms. If the
	 * target then becomes 0.8, the new transition starts from 0.4.
	 */
	private float smoothLiquidLevel(AbstractBeakerBlockEntity entity, float targetLevel) {
		long now = System.nanoTime();
		LevelTransition transition = liquidLevels.get(entity);
		if (transition == null) {
			liquidLevels.put(entity, new LevelTransition(targetLevel, targetLevel, now));
			return targetLevel;
		}

		float displayed = transition.levelAt(now);
		if (transition.targetLevel != targetLevel) {
			transition = new LevelTransition(displayed, targetLevel, now);
			liquidLevels.put(entity, transition);
		}
		return transition.levelAt(now);
	}

	/**
	 * Level changes take half a second.
	 */
	private static final class LevelTransition {
		private static final long DURATION_NANOS = 500_000_000L;

		private final float startLevel;
		private final float targetLevel;
		private final long startNanos;

		private LevelTransition(float startLevel, float targetLevel, long startNanos) {
			this.startLevel = startLevel;
			this.targetLevel = targetLevel;
			this.startNanos = startNanos;
		}

		private float levelAt(long now) {
			// Progress is clamped to 0..1, so after the duration the target level is held.
			float progress = class_3532.method_15363((now - startNanos) / (float) DURATION_NANOS, 0.0f, 1.0f);
			// Smoothstep easing starts and ends with zero slope. For example, p = 0.25 gives
			// 0.0625 * 2.5 = 0.15625.
			float eased = progress * progress * (3.0f - 2.0f * progress);
			return class_3532.method_16439(eased, startLevel, targetLevel);
		}
	}

	/**
	 * Colour changes take a quarter second and use the same clamp and smoothstep as the level.
	 */
	private static final class LiquidColorTransition {
		private static final long DURATION_NANOS = 250_000_000L;

		private final int startColor;
		private final int targetColor;
		private final long startNanos;

		private LiquidColorTransition(int startColor, int targetColor, long startNanos) {
			this.startColor = startColor;
			this.targetColor = targetColor;
			this.startNanos = startNanos;
		}

		private int colorAt(long now) {
			float progress = class_3532.method_15363((now - startNanos) / (float) DURATION_NANOS, 0.0f, 1.0f);
			float eased = progress * progress * (3.0f - 2.0f * progress);
			return ModUtil.lerpColor(eased, startColor, targetColor);
		}
	}

	/**
	 * A box-shaped column spanning 0.31875..0.68125 in X and Z, with its top at level * 0.4375, so
	 * a full vessel reaches 0.4375.
	 */
	private void submitBeaker(class_4587.class_4665 entry, class_4588 vertexConsumer, float level,
			float stirSpeed, int light, int color) {
		float y1 = 0.00625f;
		float y2 = level * 0.4375f;
		float x1 = 0.31875f;
		float x2 = 0.68125f;
		float z1 = 0.31875f;
		float z2 = 0.68125f;
		vertex(entry, vertexConsumer, stillSprite, x1, y1, z2, x1, y1, light, color);
		vertex(entry, vertexConsumer, stillSprite, x2, y1, z2, x2, y1, light, color);
		vertex(entry, vertexConsumer, stillSprite, x2, y2, z2, x2, y2, light, color);
		vertex(entry, vertexConsumer, stillSprite, x1, y2, z2, x1, y2, light, color);
		vertex(entry, vertexConsumer, stillSprite, x1, y1, z1, x1, y1, light, color);
		vertex(entry, vertexConsumer, stillSprite, x1, y1, z2, x2, y1, light, color);
		vertex(entry, vertexConsumer, stillSprite, x1, y2, z2, x2, y2, light, color);
		vertex(entry, vertexConsumer, stillSprite, x1, y2, z1, x1, y2, light, color);
		vertex(entry, vertexConsumer, stillSprite, x1, y1, z1, x1, y1, light, color);
		vertex(entry, vertexConsumer, stillSprite, x1, y2, z1, x1, y2, light, color);
		vertex(entry, vertexConsumer, stillSprite, x2, y2, z1, x2, y2, light, color);
		vertex(entry, vertexConsumer, stillSprite, x2, y1, z1, x2, y1, light, color);
		vertex(entry, vertexConsumer, stillSprite, x2, y1, z1, x1, y1, light, color);
		vertex(entry, vertexConsumer, stillSprite, x2, y2, z1, x1, y2, light, color);
		vertex(entry, vertexConsumer, stillSprite, x2, y2, z2, x2, y2, light, color);
		vertex(entry, vertexConsumer, stillSprite, x2, y1, z2, x2, y1, light, color);
		vertex(entry, vertexConsumer, stillSprite, x1, y2, z1, x1, z1, light, color);
		vertex(entry, vertexConsumer, stillSprite, x1, y2, z2, x1, z2, light, color);
		vertex(entry, vertexConsumer, stillSprite, x2, y2, z2, x2, z2, light, color);
		vertex(entry, vertexConsumer, stillSprite, x2, y2, z1, x2, z1, light, color);
	}

	private void submitErlenmeyerLiquid(class_4587 matrices, class_4588 consumer, float level,
			int light, int color) {
		class_4587.class_4665 entry = matrices.method_23760();
		// The top maps the level onto 0.05..0.605. Three stacked boxes narrow upward, and each is
		// clipped to the top. For example, level 0.5 gives a top of 0.3275, which fills the first
		// box to 0.219, the second to 0.3275, and skips the third.
		float top = 0.05f + level * 0.555f;
		if (top > 0.05f) box(entry, consumer, stillSprite, light, color,
				0.30f, 0.05f, 0.28f, 0.70f, Math.min(top, 0.219f), 0.72f);
		if (top > 0.219f) box(entry, consumer, stillSprite, light, color,
				0.35f, 0.219f, 0.35f, 0.65f, Math.min(top, 0.375f), 0.65f);
		if (top > 0.375f) box(entry, consumer, stillSprite, light, color,
				0.43f, 0.375f, 0.43f, 0.57f, top, 0.57f);
	}

	private void submitGraduatedCylinderLiquid(class_4587 matrices, class_4588 consumer,
			float level, int light, int color) {
		class_4587.class_4665 entry = matrices.method_23760();
		// A single thin column. Level 1 reaches 0.0375 + 0.40625 = 0.44375.
		float top = 0.0375f + level * 0.40625f;
		box(entry, consumer, stillSprite, light, color,
				0.42625f, 0.0375f, 0.42625f, 0.57375f, top, 0.57375f);
	}

	private void submitVolumetricLiquid(class_4587 matrices, class_4588 consumer,
			float level, int light, int color) {
		class_4587.class_4665 entry = matrices.method_23760();
		// The first 90% of the level fills the bulb up to 0.40, and the last 10% climbs the neck.
		// For example, level 0.45 gives 0.035 + 0.5 * 0.365 = 0.2175, while level 1 gives 0.77,
		// which the last segment clips at 0.71.
		float top = level <= 0.90f
				? 0.035f + (level / 0.90f) * 0.365f
				: 0.40f + ((level - 0.90f) / 0.10f) * 0.37f;
		volumetricSegment(entry, consumer, stillSprite, light, color, top, 0.035f, 0.1125f, 0.385f, 0.615f);
		volumetricSegment(entry, consumer, stillSprite, light, color, top, 0.1125f, 0.25f, 0.335f, 0.665f);
		volumetricSegment(entry, consumer, stillSprite, light, color, top, 0.25f, 0.328f, 0.365f, 0.635f);
		volumetricSegment(entry, consumer, stillSprite, light, color, top, 0.328f, 0.40f, 0.415f, 0.585f);
		volumetricSegment(entry, consumer, stillSprite, light, color, top, 0.40f, 0.71f, 0.445f, 0.555f);
	}

	private void volumetricSegment(class_4587.class_4665 entry, class_4588 consumer, class_1058 sprite,
			int light, int color, float top, float segmentBottom, float segmentTop,
			float min, float max) {
		// Segments that start at or above the liquid top are skipped. A partly filled segment is
		// cut off at the top.
		if (top <= segmentBottom) return;
		box(entry, consumer, sprite, light, color,
				min, segmentBottom, min, max, Math.min(top, segmentTop), max);
	}

	private void box(class_4587.class_4665 entry, class_4588 consumer, class_1058 sprite, int light,
			int color, float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
		// Glass is recognised by identity with the cached glassSprite field, not by content.
		boolean isGlass = sprite == this.glassSprite;
		float u0 = isGlass ? GLASS_U0 : 0.0f;
		float u1 = isGlass ? GLASS_U1 : 1.0f;
		float v0 = isGlass ? GLASS_V0 : 0.0f;
		float v1 = isGlass ? GLASS_V1 : 1.0f;
		box(entry, consumer, sprite, light, color, u0, u1, v0, v1,
				minX, minY, minZ, maxX, maxY, maxZ);
	}

	private static void box(
			class_4587.class_4665 entry,
			class_4588 consumer,
			class_1058 sprite,
			int light,
			int color,
			float u0,
			float u1,
			float v0,
			float v1,
			float minX,
			float minY,
			float minZ,
			float maxX,
			float maxY,
			float maxZ
	) {
		// Empty or inverted extents on any axis emit nothing. Otherwise six quads are emitted, for
		// the bottom, top, +Z, -Z, -X and +X faces.
		if (maxX <= minX || maxY <= minY || maxZ <= minZ) return;
		quad(entry, consumer, sprite, light, color, u0, u1, v0, v1,
				minX, minY, maxZ, minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ);
		quad(entry, consumer, sprite, light, color, u0, u1, v0, v1,
				minX, maxY, minZ, minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ);
		quad(entry, consumer, sprite, light, color, u0, u1, v0, v1,
				maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ, minX, minY, maxZ);
		quad(entry, consumer, sprite, light, color, u0, u1, v0, v1,
				minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ, maxX, minY, minZ);
		quad(entry, consumer, sprite, light, color, u0, u1, v0, v1,
				minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ, minX, minY, minZ);
		quad(entry, consumer, sprite, light, color, u0, u1, v0, v1,
				maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, maxX, minY, maxZ);
	}

	private static void quad(
			class_4587.class_4665 entry,
			class_4588 consumer,
			class_1058 sprite,
			int light,
			int color,
			float u0,
			float u1,
			float v0,
			float v1,
			float x1,
			float y1,
			float z1,
			float x2,
			float y2,
			float z2,
			float x3,
			float y3,
			float z3,
			float x4,
			float y4,
			float z4
	) {
		// The normal is the cross product of the edges from corner 1 to corners 2 and 3, so the
		// corner order sets which way the face points.
		float ax = x2 - x1;
		float ay = y2 - y1;
		float az = z2 - z1;
		float bx = x3 - x1;
		float by = y3 - y1;
		float bz = z3 - z1;
		float nx = ay * bz - az * by;
		float ny = az * bx - ax * bz;
		float nz = ax * by - ay * bx;
		float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
		// A near-zero length means degenerate corners, and the normal then falls back to straight
		// up instead of dividing by almost zero.
		if (length > 0.00001f) {
			nx /= length;
			ny /= length;
			nz /= length;
		} else {
			nx = 0.0f;
			ny = 1.0f;
			nz = 0.0f;
		}
		// The tint is darkened or lightened by the facing direction, so faces of a box read as
		// distinct.
		color = FaceShading.tint(color, FaceShading.factor(nx, ny, nz));
		// Corners 1 to 4 take (u0, v1), (u0, v0), (u1, v0) and (u1, v1), mapping the UV rectangle
		// around the quad in order.
		faceVertex(entry, consumer, sprite, x1, y1, z1, u0, v1, light, color, nx, ny, nz);
		faceVertex(entry, consumer, sprite, x2, y2, z2, u0, v0, light, color, nx, ny, nz);
		faceVertex(entry, consumer, sprite, x3, y3, z3, u1, v0, light, color, nx, ny, nz);
		faceVertex(entry, consumer, sprite, x4, y4, z4, u1, v1, light, color, nx, ny, nz);
	}

	private static void faceVertex(
			class_4587.class_4665 entry,
			class_4588 consumer,
			class_1058 sprite,
			float x,
			float y,
			float z,
			float u,
			float v,
			int light,
			int color,
			float normalX,
			float normalY,
			float normalZ
	) {
		// The sprite maps the fractional u and v into its own region of the texture. Every vertex
		// gets the default overlay.
		consumer.method_56824(entry, x, y, z)
				.method_22913(sprite.method_4580(u), sprite.method_4570(v))
				.method_60803(light)
				.method_60831(entry, normalX, normalY, normalZ)
				.method_22922(class_4608.field_21444)
				.method_39415(color);
	}

	/**
	 * Per-vessel horizontal scale, vertical scale and base height. Any block not listed gets unit
	 * scales and a zero base.
	 */
	private static VesselRenderShape vesselShape(AbstractBeakerBlockEntity entity) {
		class_2680 state = entity.method_11010();
		if (state.method_27852(ModBlocks.GRADUATED_CYLINDER)) {
			return new VesselRenderShape(0.66f, 2.02f, 0.055f);
		}
		if (state.method_27852(ModBlocks.ERLENMEYER_FLASK)) {
			return new VesselRenderShape(1.48f, 0.94f, 0.105f);
		}
		if (state.method_27852(ModBlocks.VOLUMETRIC_FLASK)) {
			return new VesselRenderShape(1.38f, 1.020f, 0.095f);
		}
		return new VesselRenderShape(1.0f, 1.0f, 0.0f);
	}

	private record VesselRenderShape(float horizontalScale, float verticalScale, float baseY) {}

	/**
	 * Unlike faceVertex, this always writes an upward normal, whatever the quad's real facing.
	 */
	private static void vertex(class_4587.class_4665 entry, class_4588 vertexConsumer, class_1058 sprite,
			float x, float y, float z, float u1, float v1, int light, int color) {
		vertexConsumer.method_56824(entry, x, y, z)
				.method_22913(sprite.method_4580(u1), sprite.method_4570(v1))
				.method_60803(light)
				.method_60831(entry, 0, 1, 0)
				.method_22922(class_4608.field_21444)
				.method_39415(color);
	}
}

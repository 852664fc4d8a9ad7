/*
 * Holds one slide in a MicroscopeBlockEntity and shows it on request. Using an item that carries
 * both the viewable and the sample components on an empty microscope moves one of it onto the
 * stage. A click without an item on the upper quarter of the block sends the viewing screen to the
 * player, and a lower click hands the slide back. The shape is read from the stored slide, so it
 * gains a thin plate while a slide is loaded. Each change to the slide is followed by sync on the
 * block entity.
 */
package com.selvora.immersivescience.common.block;

import com.mojang.serialization.MapCodec;
import com.selvora.immersivescience.common.block.entity.MicroscopeBlockEntity;
import com.selvora.immersivescience.common.util.AbstractBlockExtensions;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.common.util.ShapeUtil;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModSounds;

import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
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
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2754;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_9062;

import org.jetbrains.annotations.Nullable;

public class MicroscopeBlock extends class_2237 implements AbstractBlockExtensions {
	public static final MapCodec<MicroscopeBlock> CODEC = MicroscopeBlock.method_54094(MicroscopeBlock::new);
	public static final class_2754<class_2350> FACING = class_2741.field_12481;

	/**
	 * One shape per horizontal facing, built by ShapeUtil from the nine boxes below joined into a
	 * single shape, in sixteenths of a block.
	 */
	private static final Map<class_2350, class_265> SHAPES = ShapeUtil.createHorizontalFacingShapeMap(class_259.method_17786(
		class_2248.method_9541(3, 0, 2, 13, 2, 14),
		class_2248.method_9541(6, 2, 12, 10, 12, 14),
		class_2248.method_9541(4, 5, 4, 12, 6, 12),
		class_2248.method_9541(6, 10, 6, 10, 12, 12),
		class_2248.method_9541(7, 8, 6, 9, 10, 8),
		class_2248.method_9541(6, 2, 5, 10, 3, 9),
		class_2248.method_9541(5.0, 10.0, 3.22, 11.0, 13.93, 7.15),
		class_2248.method_9541(5.0, 12.07, 0.83, 7.0, 15.08, 4.39),
		class_2248.method_9541(9.0, 12.07, 0.83, 11.0, 15.08, 4.39)));

	/**
	 * The slide plate is 4 by 4.5 wide and only 0.33 tall (5.72 to 6.05), so it rises just above
	 * the top of the stage box at 6. It is joined to the apparatus only while a slide is present.
	 */
	private static final Map<class_2350, class_265> LOADED_SLIDE_SHAPES = ShapeUtil.createHorizontalFacingShapeMap(class_2248.method_9541(
		6.0,
		5.720,
		4.75,
		10.0,
		6.050,
		9.25
	));

	public MicroscopeBlock(class_4970.class_2251 settings) {
		super(settings);
		// The default state faces north until placement sets the real facing.
		this.method_9590(this.field_10647.method_11664().method_11657(FACING, class_2350.field_11043));
	}

	@Override
	protected class_2464 method_9604(class_2680 state) {
		return class_2464.field_11458;
	}

	@Override
	protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
		if (world.method_8321(pos) instanceof MicroscopeBlockEntity blockEntity) {
			// The stage must be empty and the stack must carry both components, so a second slide
			// can never replace the first.
			if (blockEntity.getSlide().method_7960() && stack.method_57826(ModDataComponentTypes.MICROSCOPE_VIEWABLE) && stack.method_57826(ModDataComponentTypes.SAMPLE)) {
				// Only a one-item copy goes onto the stage. The held stack is then reduced by one
				// for the player.
				blockEntity.setSlide(stack.method_46651(1));
				blockEntity.sync();

				stack.method_57008(1, player);

				world.method_8396(null, pos, ModSounds.BLOCK_MICROSCOPE_MOVE_SLIDE, class_3419.field_15245, 0.50f, 1.0f);

				return class_9062.field_47728;
			}
		}
		return super.method_55765(stack, state, world, pos, player, hand, hit);
	}

	@Override
	protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
		if (world.method_8321(pos) instanceof MicroscopeBlockEntity blockEntity) {
			// Clicking the upper part of the block opens the viewing screen
			if(hit.method_17784().method_10214() - pos.method_10264() > 0.75) {
				// Example: for a block at y 64, a hit at y 64.8 gives 0.8 and opens the screen,
				// while a hit at 64.5 falls through to slide removal. Only a server player
				// receives the payload. The client still returns success here.
				if(player instanceof class_3222 serverPlayerEntity) {
					// The label is refreshed before the payload is built, so the screen shows the
					// current slide.
					blockEntity.updateSlideLabel();
					ServerPlayNetworking.send(serverPlayerEntity, blockEntity.createScreenPayload());
				}
				return class_1269.field_5812;
			}
			if (!blockEntity.getSlide().method_7960()) {
				// A copy is given because the stored stack is replaced with the empty stack right
				// after.
				var slideCopy = blockEntity.getSlide().method_7972();
				ModUtil.give(player, slideCopy);

				world.method_8396(null, pos, ModSounds.BLOCK_MICROSCOPE_MOVE_SLIDE, class_3419.field_15245, 0.50f, 0.75f);

				blockEntity.setSlide(class_1799.field_8037);
				blockEntity.sync();

				return class_1269.field_5812;
			}
		}
		return super.method_55766(state, world, pos, player, hit);
	}

	@Override
	protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
		// The base shape follows FACING. The block entity is read from the world so the shape
		// tracks whether a slide is loaded.
		var apparatus = SHAPES.get(state.method_11654(FACING));

		if (world.method_8321(pos) instanceof MicroscopeBlockEntity blockEntity) {
			if (!blockEntity.getSlide().method_7960()) {
				apparatus = class_259.method_1084(apparatus, LOADED_SLIDE_SHAPES.get(state.method_11654(FACING)));
			}
		}

		return apparatus;
	}

	@Override
	@Nullable
	public class_265 immersivescience$getClientOutlineShape(class_2680 state, class_1922 world, class_3965 hit, class_3726 context) {
		// The client outline equals the physical shape, slide plate included.
		return method_9530(state, world, hit.method_17777(), context);
	}

	@Override
	protected MapCodec<? extends class_2237> method_53969() {
		return CODEC;
	}

	@Nullable
	@Override
	public class_2680 method_9605(class_1750 ctx) {
		// The block faces opposite the player's horizontal facing, that is, back toward the player
		// who placed it.
		return this.method_9564().method_11657(FACING, ctx.method_8042().method_10153());
	}

	@Nullable
	@Override
	public class_2586 method_10123(class_2338 pos, class_2680 state) {
		return new MicroscopeBlockEntity(pos, state);
	}

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		builder.method_11667(FACING);
	}
}

/*
 * Runs a two-input grinding station backed by MortarAndPestleBlockEntity. A main-hand use with an
 * item the mortar accepts inserts one of it. An alternate use advances grinding progress while the
 * entity is processing and finishes the job once the required progress is reached. Once the entity
 * is ready, a plain scoopula collects product in a sampled amount, and a use without an item
 * action ejects the last input. The outline follows grinding progress, and the HUD tooltip lists
 * both inputs and the progress. Replacing the block with a different block hands cleanup to the
 * entity. Changes are followed by sync, and sounds play on the server only.
 */
package com.selvora.immersivescience.common.block;

import com.mojang.serialization.MapCodec;
import com.selvora.immersivescience.common.block.entity.MortarAndPestleBlockEntity;
import com.selvora.immersivescience.common.component.ScoopulaAmountComponent;
import com.selvora.immersivescience.common.util.AbstractBlockExtensions;
import com.selvora.immersivescience.common.util.AlternateUseBlock;
import com.selvora.immersivescience.common.util.EquipmentTooltipUtil;
import com.selvora.immersivescience.common.util.LaboratorySoundFamilies;
import com.selvora.immersivescience.common.util.LaboratoryVisualOutlineShapes;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.common.util.ShapeUtil;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.ModSounds;

import java.util.List;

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
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2754;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_9062;

import org.jetbrains.annotations.Nullable;

public class MortarAndPestleBlock extends class_2237 implements AbstractBlockExtensions, AlternateUseBlock {
	public static final MapCodec<MortarAndPestleBlock> CODEC = MortarAndPestleBlock.method_54094(MortarAndPestleBlock::new);
	public static final class_2754<class_2350> FACING = class_2741.field_12481;

	private static final class_265 SHAPE = ShapeUtil.createColumnShape(8.5, 0.0, 11.0);

	public MortarAndPestleBlock(class_4970.class_2251 settings) {
		super(settings);
		this.method_9590(this.field_10647.method_11664().method_11657(FACING, class_2350.field_11043));
	}

	@Override
	public class_2680 method_9605(class_1750 context) {
		return this.method_9564().method_11657(FACING, context.method_8042().method_10153());
	}

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		builder.method_11667(FACING);
	}

	@Override
	protected class_2464 method_9604(class_2680 state) {
		return class_2464.field_11458;
	}

	@Override
	protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
		if (world.method_8321(pos) instanceof MortarAndPestleBlockEntity mortar) {
			// Ejecting runs on the server only. When ejectLastInput returns null there is nothing
			// to hand back, and the call falls through to the return below.
			if (!world.method_8608()) {
				class_1799 input = mortar.ejectLastInput();
				if (input != null) {
					ModUtil.give(player, input);
					mortar.sync();
					world.method_8396(null, pos, ModSounds.BLOCK_MORTAR_COLLECT, class_3419.field_15245, 0.22f, 0.96f);
					return class_1269.field_5812;
				}
			}
			// On the server, reaching this line means nothing was ejected, so the use passes. On
			// the client it reports success whenever either input slot holds something, matching
			// the server-side eject without changing client state.
			return world.method_8608() && (!mortar.getInputA().method_7960() || !mortar.getInputB().method_7960())
					? class_1269.field_5812 : class_1269.field_5811;
		}
		return class_1269.field_5811;
	}

	@Override
	public class_1269 immersivescience$onAlternateUse(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
		// Only a mortar that is processing reacts; otherwise the alternate use passes on.
		if (world.method_8321(pos) instanceof MortarAndPestleBlockEntity mortar && mortar.isProcessing()) {
			if (!world.method_8608()) {
				// Each alternate use adds one step. With a required progress of 8, the eighth use
				// completes the job and the first seven play the grind sound.
				mortar.setProgress(mortar.getProgress() + 1);
				if (mortar.getProgress() >= mortar.getRequiredProgress()) {
					mortar.finishProcessing();
					world.method_8396(null, pos, ModSounds.BLOCK_MORTAR_COMPLETE, class_3419.field_15245, 0.34f, 1.0f);
				} else {
					// The pitch varies from 0.97 to 1.02, based on the world's random float.
					float pitch = 0.97f + world.method_8409().method_43057() * 0.05f;
					world.method_8396(null, pos, ModSounds.BLOCK_MORTAR_GRIND, class_3419.field_15245, 0.26f, pitch);
				}
				// Sync runs after either branch, so clients see the new progress or the finished
				// result.
				mortar.sync();
			}
			// Both sides return success while processing, so the client agrees with the server's
			// handling.
			return class_1269.field_5812;
		}
		return class_1269.field_5811;
	}

	@Override
	protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
		// Only main-hand uses on a block with a mortar entity are handled here. Off-hand uses, or
		// a missing entity, go to the parent.
		if (hand != class_1268.field_5808 || !(world.method_8321(pos) instanceof MortarAndPestleBlockEntity mortar)) return super.method_55765(stack, state, world, pos, player, hand, hit);
		if (mortar.isReady()) {
			// While ready, only a scoopula without a CRYSTAL component may collect. Any other item
			// returns the pass-on result without trying an insert.
			if (!stack.method_31574(ModItems.SCOOPULA) || stack.method_57826(ModDataComponentTypes.CRYSTAL)) return class_9062.field_47731;
			ScoopulaAmountComponent amount = stack.method_57824(ModDataComponentTypes.SCOOPULA_AMOUNT);
			// A missing amount component falls back to ScoopulaAmountComponent.DEFAULT. Either
			// way, the milligrams are sampled with the player's random source.
			int requested = amount == null ? ScoopulaAmountComponent.DEFAULT.sampledMilligrams(player.method_59922())
				: amount.sampledMilligrams(player.method_59922());
			// collect returns the stack that replaces the scoopula in hand, or null when nothing
			// can be taken.
			class_1799 result = mortar.collect(stack, requested);
			if (result == null) return class_9062.field_47731;
			player.method_6122(hand, result);
			mortar.sync();
			if (!world.method_8608()) {
				world.method_8396(null, pos, LaboratorySoundFamilies.SCOOPULA_POWDER_TINK, class_3419.field_15245, 0.5F, 1.0F);
			}
			return class_9062.field_47728;
		}
		// When the mortar is not ready, it decides whether to accept the held item. If it does,
		// one item leaves the hand.
		if (mortar.insert(stack)) {
			stack.method_57008(1, player);
			mortar.sync();
			if (!world.method_8608()) {
				world.method_8396(null, pos, ModSounds.BLOCK_MORTAR_LOAD, class_3419.field_15245, 0.26f, 1.0f);
			}
			return class_9062.field_47728;
		}
		return super.method_55765(stack, state, world, pos, player, hand, hit);
	}

	@Override
	protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
		// One fixed shape is used for every facing and every progress value; only the client
		// outline varies.
		return SHAPE;
	}

	@Override
	@Nullable
	public class_265 immersivescience$getClientOutlineShape(class_2680 state, class_1922 world, class_3965 hitResult, class_3726 context) {
		// If the block entity is missing, the outline is drawn at progress 0.
		int progress = world.method_8321(hitResult.method_17777()) instanceof MortarAndPestleBlockEntity mortar ? mortar.getProgress() : 0;
		return LaboratoryVisualOutlineShapes.mortar(state.method_11654(FACING), progress);
	}

	@Override
	public List<class_2561> immersivescience$getHudTooltip(class_1657 player, class_2680 state, class_3965 hit) {
		if (player.method_5770().method_8321(hit.method_17777()) instanceof MortarAndPestleBlockEntity mortar) {
			// The third line uses the ready key once done and the progress key otherwise. Both
			// keys receive the current and the required progress as arguments.
			return List.of(EquipmentTooltipUtil.labeled("tooltip.immersive-science.equipment.input_a", mortar.getInputA()),
				EquipmentTooltipUtil.labeled("tooltip.immersive-science.equipment.input_b", mortar.getInputB()),
				class_2561.method_43469(mortar.isReady() ? "tooltip.immersive-science.equipment.ready" : "tooltip.immersive-science.equipment.progress",
					mortar.getProgress(), mortar.getRequiredProgress()));
		}
		return List.of();
	}

	@Override
	protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
		// Runs only when the block is swapped for a different block, and only on the server, so a
		// mere state change such as facing keeps the contents. It precedes the parent call while
		// the entity is still at pos.
		if (!state.method_27852(newState.method_26204()) && !world.method_8608() && world.method_8321(pos) instanceof MortarAndPestleBlockEntity mortar) {
			mortar.onBlockReplaced(pos);
		}
		super.method_9536(state, world, pos, newState, moved);
	}

	@Override
	protected MapCodec<? extends class_2237> method_53969() {
		return CODEC;
	}

	@Nullable
	@Override
	public class_2586 method_10123(class_2338 pos, class_2680 state) {
		return new MortarAndPestleBlockEntity(pos, state);
	}
}

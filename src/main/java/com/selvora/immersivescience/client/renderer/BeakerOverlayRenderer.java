/*
 * Darkens a 16×16 slot area with a translucent black fill when the player has science vision, is
 * aiming at a block, and the block there would not accept the given stack. canUseWhatIsAimedAt
 * picks a check by block entity type. canUseMountedVessel rebuilds a beaker's state from its item
 * components, so a vessel held in a stand or basin is judged by the same
 * AbstractBeakerBlockEntity.canUse rule as a placed beaker.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.client.hud.TooltipHud;
import com.selvora.immersivescience.common.block.SolutionContainer;
import com.selvora.immersivescience.common.block.entity.AbstractBeakerBlockEntity;
import com.selvora.immersivescience.common.block.entity.BeakerBlockEntity;
import com.selvora.immersivescience.common.block.entity.CoolingBasinBlockEntity;
import com.selvora.immersivescience.common.block.entity.HotplateBlockEntity;
import com.selvora.immersivescience.common.block.entity.TitrationStandBlockEntity;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.core.ModBlocks;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import net.minecraft.class_1799;
import net.minecraft.class_2586;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_638;
import net.minecraft.class_746;

public final class BeakerOverlayRenderer {

	public static void draw(class_332 ctx, class_1799 stack, int x, int y) {

		class_638 world = class_310.method_1551().field_1687;
		class_746 player = class_310.method_1551().field_1724;

		// With no player, no world, no science vision or no block hit, nothing is drawn.
		if (player != null) {
			if (TooltipHud.hasScienceVision(player)) {
				if (world != null && class_310.method_1551().field_1765 instanceof class_3965 hitResult) {

					if (!canUseWhatIsAimedAt(world, hitResult, stack)) {
						// The 0xAA alpha makes the black fill translucent, so the item underneath
						// still shows.
						ctx.method_25294(x, y, x + 16, y + 16, 0xAA000000);
					}
				}
			}
		}
	}

	private static boolean canUseWhatIsAimedAt(class_638 world, class_3965 hitResult, class_1799 stack) {
		class_2586 entity = world.method_8321(hitResult.method_17777());

		if (entity instanceof BeakerBlockEntity beaker) {
			// Aiming at the beaker block but not at the beaker itself counts as usable, so no
			// shade appears.
			return !beaker.isLookingAtBeaker(hitResult) || beaker.canUse(stack);
		} else if (entity instanceof HotplateBlockEntity hotplate) {
			// Because && binds tighter than ||, this reads as: the hotplate is empty (volume ≤ 0
			// and no held stack), or it can take the stack.
			return hotplate.getVolume() <= 0 && hotplate.getHeldStack().method_7960() || hotplate.canUse(stack);
		} else if (entity instanceof TitrationStandBlockEntity standEntity) {
			return canUseMountedVessel(standEntity.getFlask(), stack);
		} else if (entity instanceof CoolingBasinBlockEntity basinEntity) {
			return canUseMountedVessel(basinEntity.getVessel(), stack);
		}

		// Any other block entity, or none at all, leaves the slot unshaded.
		return true;
	}

	private static boolean canUseMountedVessel(class_1799 vessel, class_1799 stack) {
		// A vessel that isn't a beaker item, including an empty stack, never causes shading.
		if (!vessel.method_31574(ModBlocks.BEAKER.method_8389())) {
			return true;
		}

		SolutionComponent solution = vessel.method_57824(ModDataComponentTypes.SOLUTION);
		// Falls back to class_1799.field_8037 when the BEAKER_SOLID component is absent, and a
		// missing solution counts as volume 0.
		class_1799 heldStack = vessel.method_57825(ModDataComponentTypes.BEAKER_SOLID, class_1799.field_8037);
		int volume = solution == null ? 0 : solution.getVolume();
		int maxVolume = ((SolutionContainer) ModBlocks.BEAKER).getMaxVolume();

		return AbstractBeakerBlockEntity.canUse(solution, heldStack, volume, maxVolume, stack);
	}

	private BeakerOverlayRenderer() {
	}
}

/*
 * Changes the block outline shape that is drawn around the block under the crosshair. When the
 * held item carries a disinfecting radius above 1, it outlines a cube of neighboring blocks
 * instead. Otherwise the block state may supply a client-side shape for the exact hit. If neither
 * applies, the original outline shape is used unchanged.
 */
package com.selvora.immersivescience.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.selvora.immersivescience.common.util.AbstractBlockExtensions;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_761.class)
public abstract class WorldRendererMixin {
	@Shadow
	@Final
	private class_310 field_4088;

	@WrapOperation(method = "drawBlockOutline", at = @At(value = "INVOKE", target = "Lnet/minecraft/block/BlockState;getOutlineShape(Lnet/minecraft/world/BlockView;Lnet/minecraft/util/math/BlockPos;Lnet/minecraft/block/ShapeContext;)Lnet/minecraft/util/shape/VoxelShape;"))
	private class_265 immersivescience$clientOutlineShape(class_2680 state, class_1922 world, class_2338 pos,
			class_3726 shapeContext, Operation<class_265> original) {
		if (this.field_4088.field_1724 != null) {
			// A missing component reads as 0, and 1 is subtracted from the stored value. A stored
			// 3 gives radius 2, which is a 5x5x5 cube. A stored 1 or a missing value gives 0 or
			// less and skips the cube.
			int radius = this.field_4088.field_1724.method_6047()
					.method_57825(ModDataComponentTypes.DISINFECTING_RADIUS, 0) - 1;

			if (radius > 0) {
				// The cap of 3 limits the cube to at most 7x7x7, or 343 block lookups per outline.
				return immersivescience$getWipeShape(world, pos, shapeContext, Math.min(3, radius));
			}
		}

		// The custom shape is asked for only when the crosshair hit is a block hit at this same
		// position. The hit result is passed on so the state can shape the outline around where it
		// was struck.
		if (this.field_4088.field_1765 instanceof class_3965 hitResult && hitResult.method_17777().equals(pos)) {
			class_265 shape = ((AbstractBlockExtensions.AbstractBlockStateExtensions) state)
					.immersivescience$getClientOutlineShape(world, hitResult, shapeContext);

			// A null return means the state has no custom outline, so control falls through to the
			// original call.
			if (shape != null) {
				return shape;
			}
		}

		return original.call(state, world, pos, shapeContext);
	}

	@Unique
	private static class_265 immersivescience$getWipeShape(class_1922 world, class_2338 pos, class_3726 shapeContext,
			int radius) {
		// The shape starts empty. Each neighbor's outline is moved by its offset from pos and
		// merged in, so the combined shape stays relative to pos.
		class_265 shape = class_259.method_1073();
		class_2338.class_2339 mutable = pos.method_25503();
		for (int x = -radius; x <= radius; x++) {
			for (int y = -radius; y <= radius; y++) {
				for (int z = -radius; z <= radius; z++) {
					// One mutable position is reset for every cell, which avoids creating a new
					// position per block.
					mutable.method_25504(pos, x, y, z);
					class_2680 state = world.method_8320(mutable);
					shape = class_259.method_1084(shape,
							state.method_26172(world, mutable, shapeContext).method_1096(x, y, z));
				}
			}
		}
		return shape;
	}
}

/*
 * Runs after the biped model's setAngles and, only when ModUtil.isHazmatSuit accepts the entity's
 * stack in slot class_1304.field_6174, narrows the range of field_3398's angles and shifts
 * field_27433 and field_3401 by ARM_ROLL_OFFSET in opposite directions. The yaw limit depends on
 * the sneaking pose. The pitch limit is computed from the already clamped yaw, so the yaw clamp
 * has to come first.
 */
package com.selvora.immersivescience.mixin.client;

import com.selvora.immersivescience.common.util.ModUtil;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_3532;
import net.minecraft.class_572;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_572.class)
public abstract class BipedEntityModelMixin {
	@Shadow
	@Final
	public class_630 field_3398;
	@Shadow
	@Final
	public class_630 field_27433;
	@Shadow
	@Final
	public class_630 field_3401;

	// Angles in radians
	@Unique private static final float MAX_PITCH = 0.17453292f;
	/**
	 * While sneaking, the pitch window is centred on this value instead of on zero.
	 */
	@Unique private static final float SNEAKING_PITCH_OFFSET = 0.4325f;
	@Unique private static final float MAX_YAW = 0.3228859f;
	@Unique private static final float MAX_SNEAKING_YAW = 0.20943952f;
	@Unique private static final float ARM_ROLL_OFFSET = 0.17453292f;

	@Inject(
		method = "setAngles(Lnet/minecraft/entity/LivingEntity;FFFFF)V",
		at = @At("TAIL")
	)
	private void immersivescience$setAngles(class_1309 entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch, CallbackInfo ci) {
		if (ModUtil.isHazmatSuit(entity.method_6118(class_1304.field_6174))) {
			boolean isInSneakingPose = entity.method_18276();

			float yaw = isInSneakingPose ? MAX_SNEAKING_YAW : MAX_YAW;

			field_3398.field_3675 = class_3532.method_15363(field_3398.field_3675, -yaw, yaw);
			// The method_15362 argument runs from 0 at zero yaw to π/1.25 ≈ 2.51 at the yaw limit.
			// Math.max keeps the bound at or above 0, so the clamp below never gets a lower bound
			// above its upper one.
			float pitch = Math.max(0f, class_3532.method_15362(3.1415927f * field_3398.field_3675 / (1.25f * yaw)) * MAX_PITCH);

			if (isInSneakingPose) {
				field_3398.field_3654 = class_3532.method_15363(field_3398.field_3654, -pitch + SNEAKING_PITCH_OFFSET, pitch + SNEAKING_PITCH_OFFSET);
			} else {
				field_3398.field_3654 = class_3532.method_15363(field_3398.field_3654, -pitch, pitch);
			}

			field_27433.field_3674 -= ARM_ROLL_OFFSET;
			field_3401.field_3674 += ARM_ROLL_OFFSET;
		}
	}
}

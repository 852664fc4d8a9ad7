/*
 * Builds a sprite particle at a given position, taking its sprite from the supplied provider and
 * giving field_17867 a random size-like value. The nested Factory creates each instance and copies
 * three values from its class_9381 parameters onto it through method_3084.
 */
package com.selvora.immersivescience.client.particle;

import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_4003;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;
import net.minecraft.class_9381;

public class BeakerBubbleParticle extends class_4003 {

	public BeakerBubbleParticle(class_638 world, double x, double y, double z, class_4002 spriteProvider) {
		super(world, x, y, z);

		method_18140(spriteProvider);

		// The random draw is scaled and offset, so a draw of 0.4 gives 0.4 × 0.025 + 0.025 =
		// 0.035, and a draw of 0 still leaves 0.025 rather than zero.
		this.field_17867 = (this.field_3840.method_43057() * 0.025F) + 0.025F;
		this.field_3862 = false;
	}

	@Override
	public class_3999 method_18122() {
		return class_3999.field_17828;
	}

	public record Factory(class_4002 spriteProvider) implements class_707<class_9381> {
		@Override
		public class_703 method_3090(class_9381 parameters, class_638 world, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {

			final BeakerBubbleParticle beakerBubbleParticle = new BeakerBubbleParticle(world, x, y, z, spriteProvider);

			beakerBubbleParticle.method_3084(parameters.method_58259(), parameters.method_58263(), parameters.method_58264());

			return beakerBubbleParticle;
		}
	}
}

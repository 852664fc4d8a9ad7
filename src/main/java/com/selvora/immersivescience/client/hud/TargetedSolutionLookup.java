/*
 * Resolves the solution under the local crosshair target. Only a class_3965 target on a block that
 * implements SolutionContainer yields a result, which that container picks from the state and the
 * hit. Null tells LabMeasurementHud there is nothing to read.
 */
package com.selvora.immersivescience.client.hud;

import com.selvora.immersivescience.common.block.SolutionContainer;
import com.selvora.immersivescience.common.component.SolutionComponent;

import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;

/**
 * Finds the solution in the container under the local crosshair, using
 * vanilla's crosshair target.
 */
public final class TargetedSolutionLookup {
	private TargetedSolutionLookup() {
	}

	public static @Nullable SolutionComponent find(class_310 client) {
		class_638 world = client.field_1687;
		// Any other target type, or a missing world, returns null before the block lookup.
		if (world == null || !(client.field_1765 instanceof class_3965 hit)) return null;
		class_2680 state = world.method_8320(hit.method_17777());
		if (!(state.method_26204() instanceof SolutionContainer container)) return null;
		return container.getSolutionAt(world, state, hit);
	}
}

/*
 * Disinfecting wipe used on a block with the main hand. It clears contact vectors in a cube around
 * the clicked block on the server and shows particles on the client. Each server-side use costs
 * one point of durability. The use that would break the wipe instead converts it into a stackable
 * dirty wipe. A dirty wipe refuses further use and tells the player why.
 */
package com.selvora.immersivescience.common.item;

import com.selvora.immersivescience.common.cca.vector.ContactVectorsComponent;
import com.selvora.immersivescience.common.component.DirtyGearComponent;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModSounds;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_5945;
import net.minecraft.class_6019;
import net.minecraft.class_9334;

public class DisinfectingWipeItem extends class_1792 {
	public DisinfectingWipeItem(class_1792.class_1793 settings) {
		super(settings);
	}

	@Override
	public class_1269 method_7884(class_1838 context) {
		// Uses from the other hand pass, so that hand's normal interaction can run.
		if (context.method_20287() != class_1268.field_5808) {
			return class_1269.field_5811;
		}

		// A dirty wipe fails with an action-bar message, and nothing is cleaned.
		if (context.method_8041().method_57826(ModDataComponentTypes.DIRTY_GEAR)) {
			if (context.method_8036() != null) {
				context.method_8036().method_7353(class_2561.method_43471("message.immersive-science.disinfecting_wipe.dirty"), true);
			}

			return class_1269.field_5814;
		}

		class_1937 world = context.method_8045();
		class_2338 pos = context.method_8037();

		// The pitch varies randomly from 1.0 up to but not including 1.2.
		float pitch = (world.method_8409().method_43057() * 0.2F) + 1F;
		world.method_8396(null, pos, ModSounds.ITEM_DISINFECTING_WIPE_USE, class_3419.field_15245, 0.28F, pitch);

		// The stored value is treated as an edge length-style radius. The default 1 gives radius
		// 0, which is only the clicked block, and a stored 2 gives a 3×3×3 cube.
		int radius = context.method_8041().method_57825(ModDataComponentTypes.DISINFECTING_RADIUS, 1) - 1;

		Iterable<class_2338> positions = class_2338.method_10094(
				pos.method_10263() - radius, pos.method_10264() - radius, pos.method_10260() - radius,
				pos.method_10263() + radius, pos.method_10264() + radius, pos.method_10260() + radius
		);

		// On the client, particles are spawned only at positions whose block has a non-empty
		// shape. No vectors are changed there.
		if (world.method_8608()) {
			class_6019 intProvider = class_6019.method_35017(1, 3);
			for (class_2338 position : positions) {
				if (!world.method_8320(position).method_26220(world, position).method_1110()) {
					class_5945.method_34682(world, position, class_2398.field_11211, intProvider);
				}
			}
		} else {
			for (class_2338 position : positions) {
				// The component is fetched per position from that position's chunk, so a cube that
				// crosses chunk borders is cleaned in each chunk.
				ContactVectorsComponent vectors = ContactVectorsComponent.get(world.method_22350(position));
				vectors.removeVectors(position);
			}

			class_1657 player = context.method_8036();

			// Without a player or a server world, vectors are still cleared, but no durability is
			// spent.
			if (player == null || !(world instanceof class_3218 serverWorld)) {
				return class_1269.field_5812;
			}

			class_1799 stack = context.method_8041();

			// Reaching the last durability point converts the stack instead of breaking it. Two
			// components are removed, one is set to 64, the item is marked dirty, and its radius
			// is dropped, so a later use would fall back to the default.
			if (stack.method_7919() + 1 >= stack.method_7936()) {
				stack.method_57381(class_9334.field_49629);
				stack.method_57381(class_9334.field_50072);
				stack.method_57379(class_9334.field_50071, 64);
				stack.method_57379(ModDataComponentTypes.DIRTY_GEAR, DirtyGearComponent.INSTANCE);
				stack.method_57381(ModDataComponentTypes.DISINFECTING_RADIUS);

			} else {
				// Otherwise one durability point is spent, with the break callback left empty.
				stack.method_7956(
						1,
						serverWorld,
						(player instanceof class_3222 serverPlayer) ? serverPlayer : null,
						item -> {
						}
				);
			}
		}

		return class_1269.field_5812;
	}
}

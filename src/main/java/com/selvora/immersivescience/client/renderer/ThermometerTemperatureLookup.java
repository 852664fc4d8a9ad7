/*
 * Estimates the temperature in Celsius around a holder entity, keeping one cached reading per
 * holder in a weak map. environmentCelsius returns the cached value while it is still valid and
 * otherwise calls sampleEnvironmentCelsius. That method starts from an ambient value based on the
 * dimension, biome temperature and height. It then scans a cube of blocks up to 4 blocks away on
 * each axis for heat sources, and each source loses 14 degrees per block of distance.
 * sourceCelsius turns one block state into a source temperature, or Integer.MIN_VALUE when the
 * block is not a source.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.common.block.BunsenBurnerBlock;
import com.selvora.immersivescience.common.block.entity.HotplateBlockEntity;
import com.selvora.immersivescience.core.ModBlocks;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3532;

final class ThermometerTemperatureLookup {
	private static final int SEARCH_RADIUS = 4;
	/**
	 * With an interval of 1, a reading is reused only when now equals sampleTick, so at most one
	 * sample is taken per tick for each holder.
	 */
	private static final long RESAMPLE_INTERVAL_TICKS = 1;
	/**
	 * Keys are held weakly, so an entry goes away once its holder is no longer otherwise
	 * reachable.
	 */
	private static final Map<class_1309, CachedReading> CACHED_READINGS = new WeakHashMap<>();

	static int environmentCelsius(class_1309 holder) {
		var world = holder.method_37908();
		var origin = holder.method_24515();
		long now = world.method_8510();
		// A cached reading is reused only within the same world and block position and before it expires.
		var cached = CACHED_READINGS.get(holder);
		// The now >= sampleTick check rejects a reading whose tick lies ahead of the world's
		// current tick.
		if (cached != null
				&& cached.world == world
				&& cached.origin.equals(origin)
				&& now >= cached.sampleTick
				&& now - cached.sampleTick < RESAMPLE_INTERVAL_TICKS) {
			return cached.celsius;
		}

		int celsius = sampleEnvironmentCelsius(holder, world, origin);
		// Entries taken in another world are dropped so they do not keep that world alive.
		CACHED_READINGS.values().removeIf(entry -> entry.world() != world);
		CACHED_READINGS.put(
			holder,
			new CachedReading(world, origin.method_10062(), now, celsius)
		);
		return celsius;
	}

	private static int sampleEnvironmentCelsius(
		class_1309 holder,
		class_1937 world,
		class_2338 origin
	) {
		int ambient = ambientCelsius(
			world.method_27983() == class_1937.field_25180,
			world.method_27983() == class_1937.field_25181,
			world.method_23753(origin).comp_349().method_8712(),
			origin.method_10264(),
			world.method_8615()
		);
		if (holder.method_5809()) {
			// A burning holder reads a fixed temperature regardless of nearby sources.
			return 110;
		}
		int warmest = ambient;
		// Visits (2*4+1)^3 = 729 positions, the origin included.
		for (var nearby : class_2338.method_25996(
			origin,
			SEARCH_RADIUS,
			SEARCH_RADIUS,
			SEARCH_RADIUS
		)) {
			var state = world.method_8320(nearby);
			int source = sourceCelsius(world, nearby, state);
			// Skipping any source at or below ambient also drops the Integer.MIN_VALUE sentinel,
			// which would otherwise overflow in the subtraction below.
			if (source <= ambient) {
				continue;
			}

			// Chebyshev distance, the largest per-axis offset, which runs from 0 to 4.
			int distance = Math.max(
				Math.max(
					Math.abs(nearby.method_10263() - origin.method_10263()),
					Math.abs(nearby.method_10264() - origin.method_10264())
				),
				Math.abs(nearby.method_10260() - origin.method_10260())
			);
			// Example: a lit burner at 105 that is 3 blocks away gives 105 - 42 = 63, which beats
			// an ambient of 20.
			warmest = Math.max(warmest, source - distance * 14);
		}
		// The blended result is limited to -30..150.
		return class_3532.method_15340(warmest, -30, 150);
	}

	/**
	 * Takes only plain values, so the formula can be worked out without a world; the nether flag
	 * wins over the end flag.
	 */
	static int ambientCelsius(
		boolean nether,
		boolean end,
		float biomeTemperature,
		int y,
		int seaLevel
	) {
		if (nether) {
			return 65;
		}
		if (end) {
			return -5;
		}

		// Example: a biome temperature of 0.8 gives round(4 + 16) = 20.
		int celsius = Math.round(4 + biomeTemperature * 20);
		// Two degrees colder per 16 blocks above sea level + 64, at most 12 degrees.
		int highAltitudeBlocks = Math.max(0, y - (seaLevel + 64));
		// Example: with sea level 63 and y = 200, there are 73 excess blocks, 73/16 = 4 steps and
		// 8 degrees off, so 20 becomes 12. The 12-degree cap is reached from 96 excess blocks.
		celsius -= Math.min(12, (highAltitudeBlocks / 16) * 2);
		return class_3532.method_15340(celsius, -30, 50);
	}

	private static int sourceCelsius(class_1937 world, class_2338 pos, class_2680 state) {
		if (state.method_27852(class_2246.field_10164)) {
			return 115;
		}
		if (state.method_27852(class_2246.field_10036)
			|| state.method_27852(class_2246.field_22089)) {
			return 95;
		}
		// These two blocks count as sources only while the boolean property field_12548 is true.
		if ((state.method_27852(class_2246.field_17350)
			|| state.method_27852(class_2246.field_23860))
			&& state.method_11654(class_2741.field_12548)) {
			return 82;
		}
		if (state.method_27852(class_2246.field_10092)) {
			return 68;
		}
		if (state.method_27852(ModBlocks.BUNSEN_BURNER)
			&& state.method_11654(BunsenBurnerBlock.LIT)) {
			return 105;
		}
		// Hotplates give their live temperature; a missing block entity, or one of another type,
		// falls through to the sentinel.
		if (
			state.method_27852(ModBlocks.HOTPLATE)
				&& world.method_8321(pos) instanceof HotplateBlockEntity hotplate
		) {
			return hotplate.getCurrentTemperatureCelsius();
		}
		return Integer.MIN_VALUE;
	}

	private ThermometerTemperatureLookup() {}

	private record CachedReading(
		class_1937 world,
		class_2338 origin,
		long sampleTick,
		int celsius
	) {}
}

/*
 * Holds a decaying budget of stirring ticks as an immutable value: storedTicks is the budget as of
 * recordedAtTick, and it drains by one for each world tick after that. pulse returns a new value
 * that tops the budget up, while remainingAt reads the budget at a given tick without changing the
 * record. Both methods work from the world tick passed in, because the record stores no clock of
 * its own.
 */
package com.selvora.immersivescience.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ManualStirringComponent(int storedTicks, long recordedAtTick) {
	public static final int MAX_STORED_TICKS = 20 * 20;
	public static final int PULSE_GAIN_TICKS = 8;
	public static final int MIN_PULSE_INTERVAL_TICKS = 3;

	public static final Codec<ManualStirringComponent> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.intRange(0, MAX_STORED_TICKS).fieldOf("stored_ticks").forGetter(ManualStirringComponent::storedTicks),
			Codec.LONG.fieldOf("recorded_at_tick").forGetter(ManualStirringComponent::recordedAtTick)
	).apply(i, ManualStirringComponent::new));
	public static final class_9139<class_9129, ManualStirringComponent> PACKET_CODEC = class_9139.method_56435(
			class_9135.field_48550, ManualStirringComponent::storedTicks,
			class_9135.field_48551, ManualStirringComponent::recordedAtTick,
			ManualStirringComponent::new
	);

	/**
	 * Clamps into 0..400, so a decoded or constructed value of 500 becomes 400 and -3 becomes 0.
	 */
	public ManualStirringComponent {
		storedTicks = Math.max(0, Math.min(MAX_STORED_TICKS, storedTicks));
	}

	public int remainingAt(long worldTick) {
		if (worldTick <= this.recordedAtTick) {
			return this.storedTicks;
		}
		// Example: 40 ticks stored at tick 100 leave 10 at tick 130 and 0 from tick 140 on;
		// capping the gap at Integer.MAX_VALUE keeps the int cast from wrapping.
		return Math.max(0, this.storedTicks - (int) Math.min(Integer.MAX_VALUE, worldTick - this.recordedAtTick));
	}

	public ManualStirringComponent pulse(long worldTick) {
		// A pulse that comes fewer than three ticks after the last recording is ignored; a tick
		// earlier than recordedAtTick skips this check.
		if (worldTick >= this.recordedAtTick && worldTick - this.recordedAtTick < MIN_PULSE_INTERVAL_TICKS) {
			return this;
		}
		// Example: 40 stored at tick 100 and pulsed at tick 110 gives 30 + 8 = 38, recorded at
		// 110.
		int next = Math.min(MAX_STORED_TICKS, remainingAt(worldTick) + PULSE_GAIN_TICKS);
		return new ManualStirringComponent(next, worldTick);
	}

	public static ManualStirringComponent empty(long worldTick) {
		// Backdating by MIN_PULSE_INTERVAL_TICKS lets a pulse at worldTick itself pass the
		// interval check, since the gap is then exactly 3.
		return new ManualStirringComponent(0, worldTick - MIN_PULSE_INTERVAL_TICKS);
	}
}

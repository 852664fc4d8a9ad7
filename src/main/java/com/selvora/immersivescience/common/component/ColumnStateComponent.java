/*
 * Holds an immutable snapshot of a chromatography column and derives the next one from it: each
 * with- or advance- method returns a new record, or this when nothing changes, so callers must
 * keep the returned value. Traversal volume is tracked by processedMb and totalMb. A separation
 * counter climbs toward a tick requirement supplied by the caller, and a pause counter counts down
 * to zero. The state is saved through a named-field codec whose last four fields are optional and
 * sent over the network through a nested binary codec. Retention volumes are looked up by a string
 * key that keyOf builds from solution contents.
 */
package com.selvora.immersivescience.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.OptionalInt;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * A column's state: traversal progress, separation maturity, the fraction
 * pause counter, the last eluted component key and the per-component
 * retention volumes.
 */
public record ColumnStateComponent(boolean packed, boolean used, int processedMb, int totalMb,
		int separationTicks, int fractionPauseTicks, String lastElutedKey, List<RetentionEntry> retentions) {
	/**
	 * packed, used, processed_mb and total_mb are required, so stored data without them fails to
	 * decode. The tick counters, last eluted key and retentions fall back to 0, an empty string
	 * and an empty list when absent.
	 */
	public static final Codec<ColumnStateComponent> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		Codec.BOOL.fieldOf("packed").forGetter(ColumnStateComponent::packed),
		Codec.BOOL.fieldOf("used").forGetter(ColumnStateComponent::used),
		Codec.INT.fieldOf("processed_mb").forGetter(ColumnStateComponent::processedMb),
		Codec.INT.fieldOf("total_mb").forGetter(ColumnStateComponent::totalMb),
		Codec.INT.optionalFieldOf("separation_ticks", 0).forGetter(ColumnStateComponent::separationTicks),
		Codec.INT.optionalFieldOf("fraction_pause_ticks", 0).forGetter(ColumnStateComponent::fractionPauseTicks),
		Codec.STRING.optionalFieldOf("last_eluted_key", "").forGetter(ColumnStateComponent::lastElutedKey),
		RetentionEntry.CODEC.listOf().optionalFieldOf("retentions", List.of()).forGetter(ColumnStateComponent::retentions)
	).apply(instance, ColumnStateComponent::new));
	/**
	 * The six scalar fields are written in this order and rebuilt by BaseState::new, so the getter
	 * order here must match that constructor's parameter order.
	 */
	private static final class_9139<ByteBuf, BaseState> BASE_PACKET_CODEC = class_9139.method_58025(
		class_9135.field_48547, BaseState::packed,
		class_9135.field_48547, BaseState::used,
		class_9135.field_48550, BaseState::processedMb,
		class_9135.field_48550, BaseState::totalMb,
		class_9135.field_48550, BaseState::separationTicks,
		class_9135.field_48550, BaseState::fractionPauseTicks,
		BaseState::new
	);
	/**
	 * Appends the last eluted key after the six scalar fields.
	 */
	private static final class_9139<ByteBuf, BaseWithBoundary> BASE_WITH_BOUNDARY_PACKET_CODEC = class_9139.method_56435(
		BASE_PACKET_CODEC, BaseWithBoundary::base,
		class_9135.field_48554, BaseWithBoundary::lastElutedKey,
		BaseWithBoundary::new
	);
	/**
	 * Writes the scalar group, then the key, then the retention list. On read, the nested pair is
	 * flattened into a full record, which runs the compact constructor again.
	 */
	public static final class_9139<ByteBuf, ColumnStateComponent> PACKET_CODEC = class_9139.method_56435(
		BASE_WITH_BOUNDARY_PACKET_CODEC, column -> new BaseWithBoundary(new BaseState(column.packed(), column.used(),
			column.processedMb(), column.totalMb(), column.separationTicks(), column.fractionPauseTicks()),
			column.lastElutedKey()),
		RetentionEntry.PACKET_CODEC.method_56433(class_9135.method_56363()), ColumnStateComponent::retentions,
		(state, retentions) -> new ColumnStateComponent(state.base.packed(), state.base.used(), state.base.processedMb(),
			state.base.totalMb(), state.base.separationTicks(), state.base.fractionPauseTicks(),
			state.lastElutedKey(), retentions)
	);

	/**
	 * Retention for one component.
	 *
	 * @param key the chromatography component key (see {@link #keyOf})
	 * @param retention the retention volume
	 */
	public record RetentionEntry(String key, int retention) {
		/**
		 * Both key and retention are required, so an entry missing either fails to decode.
		 */
		public static final Codec<RetentionEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.STRING.fieldOf("key").forGetter(RetentionEntry::key),
			Codec.INT.fieldOf("retention").forGetter(RetentionEntry::retention)
		).apply(instance, RetentionEntry::new));
		public static final class_9139<ByteBuf, RetentionEntry> PACKET_CODEC = class_9139.method_56435(
			class_9135.field_48554, RetentionEntry::key,
			class_9135.field_48550, RetentionEntry::retention,
			RetentionEntry::new
		);
	}

	/**
	 * A null key becomes empty and a null list becomes empty. List.copyOf takes an unmodifiable
	 * copy, so later edits to the caller's list never reach the record, and a null element throws
	 * NullPointerException.
	 */
	public ColumnStateComponent {
		lastElutedKey = lastElutedKey == null ? "" : lastElutedKey;
		retentions = retentions == null ? List.of() : List.copyOf(retentions);
	}

	/** Creates a packed, untraversed column. */
	public static ColumnStateComponent fresh(int totalMb) {
		return fresh(totalMb, List.of());
	}

	public static ColumnStateComponent fresh(int totalMb, List<RetentionEntry> retentions) {
		// A negative total is clamped to 0; the column starts packed and unused, with zero
		// counters and an empty key.
		return new ColumnStateComponent(true, false, 0, Math.max(0, totalMb), 0, 0, "", retentions);
	}

	/** Advances traversal; the total never shrinks below what has been processed plus what remains. */
	public ColumnStateComponent advance(int movedMb, int remainingMb) {
		// Negative inputs count as zero. Example: processed 30, total 100, moved 20, remaining 70
		// gives processed 50 and total max(100, 50 + 70) = 120.
		int newProcessed = Math.max(0, processedMb) + Math.max(0, movedMb);
		int newTotal = Math.max(Math.max(0, totalMb), newProcessed + Math.max(0, remainingMb));
		// used comes from remainingMb before clamping, so any remaining of 0 or less marks the
		// column spent; packed is forced true.
		return new ColumnStateComponent(true, remainingMb <= 0, newProcessed, newTotal, separationTicks, fractionPauseTicks, lastElutedKey, retentions);
	}

	public ColumnStateComponent withSeparationTicks(int separationTicks) {
		return new ColumnStateComponent(packed, used, processedMb, totalMb, Math.max(0, separationTicks), fractionPauseTicks, lastElutedKey, retentions);
	}

	/** Resets progress for a newly loaded solution with (possibly empty) retentions. */
	public ColumnStateComponent withLoadedSolution(int totalMb, List<RetentionEntry> retentions) {
		// Ignores every current field and builds the same state as fresh(totalMb, retentions).
		return new ColumnStateComponent(true, false, 0, Math.max(0, totalMb), 0, 0, "", retentions);
	}

	public ColumnStateComponent advanceSeparationTick(int requiredTicks) {
		// There is no progress while the column is unpacked or spent, when the requirement is zero
		// or negative, or once the requirement is reached.
		if (!packed || used || requiredTicks <= 0 || separationTicks >= requiredTicks) return this;
		// The min stops the counter at requiredTicks; with 40 required and 39 stored it becomes
		// 40, and later calls return this.
		return withSeparationTicks(Math.min(requiredTicks, separationTicks + 1));
	}

	public int separationProgressPercent(int requiredTicks) {
		// A spent column reads 100 whatever its tick count.
		if (used) return 100;
		if (requiredTicks <= 0) return 0;
		// Integer division truncates: 13 of 40 ticks gives 1300 / 40 = 32 percent, and ticks past
		// the requirement cap at 100.
		return Math.min(100, Math.max(0, separationTicks) * 100 / requiredTicks);
	}

	public ColumnStateComponent withFractionPauseTicks(int fractionPauseTicks) {
		return new ColumnStateComponent(packed, used, processedMb, totalMb, separationTicks, Math.max(0, fractionPauseTicks), lastElutedKey, retentions);
	}

	/** Sets the last eluted component key; returns {@code this} if unchanged. */
	public ColumnStateComponent withLastElutedKey(String lastElutedKey) {
		String normalized = lastElutedKey == null ? "" : lastElutedKey;
		// Compares after turning null into empty, so passing null while the key is already empty
		// returns the same instance.
		if (this.lastElutedKey.equals(normalized)) return this;
		return new ColumnStateComponent(packed, used, processedMb, totalMb, separationTicks, fractionPauseTicks, normalized, retentions);
	}

	public ColumnStateComponent advanceFractionPauseTick() {
		// Drops by one per call and stops at zero; a negative stored value also returns this
		// unchanged.
		return fractionPauseTicks <= 0 ? this : withFractionPauseTicks(fractionPauseTicks - 1);
	}

	/** The retention for {@code key}, or empty when no entry exists. */
	public OptionalInt retentionFor(String key) {
		// A null or empty key gives empty; with duplicate keys the first entry in list order wins.
		if (key == null || key.isEmpty()) return OptionalInt.empty();
		return retentions.stream().filter(entry -> entry.key().equals(key)).mapToInt(RetentionEntry::retention).findFirst();
	}

	/**
	 * The chromatography component key for a solution content: molecules are
	 * keyed by their UUID, substances by their name.
	 */
	public static String keyOf(SolutionComponent.Contents content) {
		// The molecule: and substance: prefixes keep the two kinds apart, and any other kind of
		// content shares the key unknown.
		if (content instanceof SolutionComponent.MoleculeContents molecule) return "molecule:" + molecule.uuid();
		if (content instanceof SolutionComponent.SubstanceContents substance) return "substance:" + substance.substance().method_15434();
		return "unknown";
	}

	public int progressPercent() {
		if (used) return 100;
		// Capped at 99 until used is set, so only a spent column shows 100. Example: 199 of 200
		// gives 99.5, which rounds to 100 and is cut to 99; a total of zero or less reads 0.
		return totalMb <= 0 ? 0 : Math.min(99, Math.max(0, Math.round(processedMb * 100.0F / totalMb)));
	}

	/**
	 * Groups the six scalar fields so the network codec can encode them as one unit.
	 */
	private record BaseState(boolean packed, boolean used, int processedMb, int totalMb, int separationTicks, int fractionPauseTicks) {}

	/**
	 * Pairs the scalar group with the last eluted key as the first part of the network encoding.
	 */
	private record BaseWithBoundary(BaseState base, String lastElutedKey) {}
}

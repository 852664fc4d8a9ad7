/*
 * Runs a three-slot diffraction analyser block. Slot 0 holds one crystal, slot 1 holds paper kept
 * only as a count up to 16, and slot 2 holds one printed sheet. While a crystal is present, the
 * server tick advances progress to 120. It then builds a ProvisionalDiffractionReport once, from
 * the molecule stored under the crystal's uuid, credits the last operator and stamps the report
 * onto the crystal. printCrystallograph later copies that report onto a sheet. The client tick
 * repeats the progress count to drive the tube, detector and crystal animations, the two sounds
 * and the paper feed-out animation.
 */
package com.selvora.immersivescience.common.block.entity;

import com.welnoza.zine.common.block_entity.SyncingBlockEntity;
import com.welnoza.zine.common.util.codec.DataHelper;
import com.selvora.immersivescience.common.block.DiffractometerBlock;
import com.selvora.immersivescience.common.cca.ChemistryResearchComponent;
import com.selvora.immersivescience.common.cca.ElementKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.analysis.ProvisionalDiffractionReport;
import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.util.WorldExtensions;
import com.selvora.immersivescience.core.ModBlockEntities;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.ModSounds;

import java.util.UUID;

import net.minecraft.class_1264;
import net.minecraft.class_1278;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_4844;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

public class DiffractometerBlockEntity extends SyncingBlockEntity implements class_1278 {

	/**
	 * Ticks in one analysis run. The client animation and the server report both key off reaching
	 * this value, and the sweep waves are sized so both arms are back at zero when it is hit.
	 */
	private static final int MAX_PROGRESS = 120;
	public static final int PAPER_CAPACITY = 16;
	public static final int PAPER_OUTPUT_ANIMATION_TICKS = 8;
	/**
	 * Saved and synced fields. setCrystal clears progress, the reported flag and the result. So if
	 * the setters run in listed order, the entries after crystal restore those values once the
	 * crystal is set.
	 */
	private static final DataHelper<DiffractometerBlockEntity> DATA_HELPER = DataHelper.<DiffractometerBlockEntity>builder()
			.field(class_1799.field_49266, "crystal")
			.apply(class_1799.field_8037, DiffractometerBlockEntity::getCrystal, DiffractometerBlockEntity::setCrystal)
			.intField("progress")
			.apply(0, DiffractometerBlockEntity::getProgress, DiffractometerBlockEntity::setProgress)
			.nullableField(class_4844.field_25122, "last_operator")
			.apply(DiffractometerBlockEntity::getLastOperator, DiffractometerBlockEntity::setLastOperator)
			.booleanField("analysis_reported")
			.apply(false, DiffractometerBlockEntity::hasReportedAnalysis, DiffractometerBlockEntity::setAnalysisReported)
			.nullableField(ProvisionalDiffractionReport.CODEC, "diffraction_result")
			.apply(DiffractometerBlockEntity::getDiffractionResult, DiffractometerBlockEntity::setDiffractionResultForCodec)
			.intField("printer_paper_count")
			.apply(0, DiffractometerBlockEntity::getPaperCount, DiffractometerBlockEntity::setPaperCountForCodec)
			.field(class_1799.field_49266, "printed_output")
			.apply(class_1799.field_8037, DiffractometerBlockEntity::getPrintedOutput, DiffractometerBlockEntity::setPrintedOutputForCodec)
			.build();
	private class_1799 crystal = class_1799.field_8037;
	/**
	 * Runs from 0 to MAX_PROGRESS. It is held there once reached and zeroed whenever the crystal
	 * changes or leaves.
	 */
	private int progress;
	/**
	 * Player credited with the discovery when the report is built. They are looked up among online
	 * players, so nobody is credited if they are offline.
	 */
	@Nullable
	private UUID lastOperator;
	/**
	 * Set once the report has been built for the current crystal. Together with diffractionResult,
	 * it stops serverTick from building it again.
	 */
	private boolean analysisReported;
	@Nullable
	private ProvisionalDiffractionReport diffractionResult;
	private int paperCount;
	// The paper stack that slot 1 last handed out, and its count then.
	private class_1799 paperSlotStack = class_1799.field_8037;
	private int paperSlotStackCount;
	private class_1799 printedOutput = class_1799.field_8037;
	/**
	 * Each animated angle keeps its previous-tick value, so renders can interpolate between the
	 * two with a partial tick.
	 */
	private float xrayTubeAngle;
	private float lastXrayTubeAngle;
	private float detectorAngle;
	private float lastDetectorAngle;
	private float crystalAngle;
	private float lastCrystalAngle;
	/**
	 * Outline cache and the inputs it was built from. The MIN_VALUE starting bits matter little,
	 * since a null shape forces the first build anyway.
	 */
	@Nullable
	private class_265 cachedOutlineShape;
	@Nullable
	private class_2350 cachedOutlineFacing;
	private int cachedLastXrayBits = Integer.MIN_VALUE;
	private int cachedXrayBits = Integer.MIN_VALUE;
	private int cachedLastDetectorBits = Integer.MIN_VALUE;
	private int cachedDetectorBits = Integer.MIN_VALUE;
	private boolean cachedOutlineHasCrystal;
	private boolean cachedOutlineHasPaper;
	/**
	 * Edge flags that start each sound once per run rather than every tick.
	 */
	private boolean playingOperatingSound;
	/**
	 * False until the first client tick. That tick adopts the current output state without
	 * animating, so a sheet already present on load shows fully out instead of replaying the feed.
	 */
	private boolean paperFeedInitialized;
	private boolean observedPrintedOutput;
	private boolean playingPaperFeedSound;
	/**
	 * Ticks left in the feed-out animation. paperOutputFeed runs from 0 to 1 over
	 * PAPER_OUTPUT_ANIMATION_TICKS.
	 */
	private int paperFeedTicksRemaining;
	private float paperOutputFeed;
	private float lastPaperOutputFeed;

	public DiffractometerBlockEntity(class_2338 pos, class_2680 state) {
		super(ModBlockEntities.DIFFRACTOMETER, pos, state);
	}

	/**
	 * The client counts progress itself each tick, so the animation runs between syncs. Angles are
	 * copied to their last values first, so the getters can interpolate.
	 */
	public static void clientTick(class_1937 world, class_2338 pos, class_2680 state, DiffractometerBlockEntity entity) {
		entity.tickPaperOutputSound(world);
		entity.lastXrayTubeAngle = entity.xrayTubeAngle;
		entity.lastDetectorAngle = entity.detectorAngle;
		entity.lastCrystalAngle = entity.crystalAngle;
		float xrayTubeTarget;
		float detectorTarget;
		float crystalTarget;
		if (!entity.crystal.method_7960()) {
			entity.progress = Math.min(MAX_PROGRESS, entity.progress + 1);
			// Triangle waves sweep the tube and detector between 0 and 60 degrees
			xrayTubeTarget = (float) (Math.PI / 3) * (1.0F - Math.abs(entity.progress / 60.0F % 2.0F - 1.0F));
			// The tube wave has a 120-tick period peaking at progress 60. The detector wave has a
			// 40-tick period peaking at 20, 60 and 100. At progress 120 both give 0 (120/60 % 2 =
			// 0, and 1 - |0 - 1| = 0), so the arms rest when the run ends.
			detectorTarget = (float) -(Math.PI / 3) * (1.0F - Math.abs(entity.progress / 20.0F % 2.0F - 1.0F));
			// The crystal turns 3 degrees per progress tick, reaching 360 degrees at progress 120.
			crystalTarget = (entity.progress * 3) * ((float) Math.PI / 180F);
		} else {
			entity.progress = 0;
			xrayTubeTarget = 0.0F;
			detectorTarget = 0.0F;
			crystalTarget = 0.0F;
		}
		// Runs after progress is updated, so the sound check sees this tick's operating state.
		entity.tickOperatingSound(world);

		// Each angle moves a fixed fraction toward its target per tick (tube 0.75, detector 0.325,
		// crystal 0.5). This smooths jumps such as the snap back to zero when a crystal is
		// removed.
		entity.xrayTubeAngle = class_3532.method_16439(0.75F, entity.xrayTubeAngle, xrayTubeTarget);
		entity.detectorAngle = class_3532.method_16439(0.325F, entity.detectorAngle, detectorTarget);
		entity.crystalAngle = class_3532.method_17821(0.5F, entity.crystalAngle, crystalTarget);
	}

	/**
	 * Starts the operating sound only on the tick isOperating turns true, passing isOperating and
	 * getSoundPitch as callbacks. A run that stops and restarts therefore starts a fresh sound.
	 */
	private void tickOperatingSound(class_1937 world) {
		boolean shouldPlay = isOperating();
		if (!playingOperatingSound && shouldPlay) {
			((WorldExtensions) world).immersivescience$playSoundFromBlockEntity(
					ModSounds.BLOCK_DIFFRACTOMETER_OPERATING,
					this,
					DiffractometerBlockEntity::isOperating,
					DiffractometerBlockEntity::getSoundPitch
			);
		}
		playingOperatingSound = shouldPlay;
	}

	private void tickPaperOutputSound(class_1937 world) {
		boolean hasOutput = !printedOutput.method_7960();
		if (!paperFeedInitialized) {
			paperFeedInitialized = true;
			observedPrintedOutput = hasOutput;
			paperOutputFeed = hasOutput ? 1.0F : 0.0F;
			lastPaperOutputFeed = paperOutputFeed;
			return;
		}

		lastPaperOutputFeed = paperOutputFeed;
		// A sheet appearing where none was starts the feed. The slide restarts from 0 and advances
		// 1/8 per tick, reaching 1 after 8 ticks.
		if (hasOutput && !observedPrintedOutput) {
			paperFeedTicksRemaining = PAPER_OUTPUT_ANIMATION_TICKS;
			paperOutputFeed = 0.0F;
			lastPaperOutputFeed = 0.0F;
		}
		// If the sheet is taken mid-feed, the feed is cut short and the slide retracts at the same
		// 1/8 per tick.
		if (!hasOutput) {
			paperFeedTicksRemaining = 0;
		}
		observedPrintedOutput = hasOutput;

		boolean feedingOut = paperFeedTicksRemaining > 0;
		// The feed sound starts only on the first tick of a feed. It is given
		// isPaperFeedSoundActive, which turns false when the ticks run out.
		if (!playingPaperFeedSound && feedingOut) {
			((WorldExtensions) world).immersivescience$playSoundFromBlockEntity(
					ModSounds.BLOCK_DIFFRACTOMETER_PAPER_FEED,
					this,
					DiffractometerBlockEntity::isPaperFeedSoundActive
			);
		}
		playingPaperFeedSound = feedingOut;
		float step = 1.0F / PAPER_OUTPUT_ANIMATION_TICKS;
		if (feedingOut) {
			paperOutputFeed = Math.min(1.0F, paperOutputFeed + step);
			paperFeedTicksRemaining--;
		} else if (!hasOutput) {
			paperOutputFeed = Math.max(0.0F, paperOutputFeed - step);
		} else {
			// A sheet that is present and done feeding is pinned fully out.
			paperOutputFeed = 1.0F;
		}
	}

	/**
	 * Early returns for a missing crystal component or a molecule not found in storage leave
	 * analysisReported false. The lookup is then retried every tick while progress sits at
	 * MAX_PROGRESS.
	 */
	public static void serverTick(class_1937 world, class_2338 pos, class_2680 state, DiffractometerBlockEntity entity) {
		if (entity.crystal.method_7960()) {
			entity.progress = 0;
			entity.analysisReported = false;
			entity.diffractionResult = null;
			return;
		}

		// setProgress is used, so comparators are updated on each step.
		if (entity.progress < MAX_PROGRESS) {
			entity.setProgress(entity.progress + 1);
		}

		// Waits until progress completes, then stops once a report exists, so the report is built
		// at most once per crystal.
		if (entity.progress < MAX_PROGRESS || entity.analysisReported && entity.diffractionResult != null) {
			return;
		}

		CrystalComponent crystal = entity.crystal.method_57824(ModDataComponentTypes.CRYSTAL);
		if (crystal == null) {
			return;
		}

		MoleculeStorageComponent storage = MoleculeStorageComponent.get(world);
		Molecule molecule = storage.get(crystal.uuid());
		if (molecule == null) {
			return;
		}

		ProvisionalDiffractionReport report = ProvisionalDiffractionReport.from(crystal.uuid(), molecule);
		// Credit needs the operator online on this server. The report is still stored if they are
		// not.
		if (world instanceof class_3218 serverWorld && entity.lastOperator != null) {
			class_3222 operator = serverWorld.method_8503().method_3760().method_14602(entity.lastOperator);
			if (operator != null) {
				ChemistryResearchComponent.get(operator).recordSubstanceDiscovery(crystal.uuid());
				ElementKnowledgeComponent.get(operator).refreshDisclosures();
			}
		}
		entity.diffractionResult = report;
		// The report is also written onto the crystal stack itself, so the crystal carries its
		// result when removed.
		entity.crystal.method_57379(ModDataComponentTypes.CRYSTALLOGRAPH, report);
		entity.setAnalysisReported(true);
		// Marks the entity for saving, refreshes comparators and syncs, so clients see the result
		// and can print.
		entity.method_5431();
		entity.updateComparators();
		entity.sync();
	}

	/**
	 * True strictly between 0 and MAX_PROGRESS, so the operating sound ends both when the crystal
	 * leaves and when analysis completes.
	 */
	private boolean isOperating() {
		return progress > 0 && progress < MAX_PROGRESS;
	}

	/**
	 * Pitch follows the detector's per-tick movement, clamped so it stays within 0.9 to 1.1.
	 */
	private float getSoundPitch() {
		return 1.0F + class_3532.method_15363(detectorAngle - lastDetectorAngle, -0.1F, 0.1F);
	}

	public class_1799 getCrystal() {
		return crystal;
	}

	/**
	 * Any new crystal, including an empty one, restarts the analysis and drops the previous
	 * report.
	 */
	public void setCrystal(class_1799 crystal) {
		this.crystal = crystal;
		setProgress(0);
		analysisReported = false;
		diffractionResult = null;
		method_5431();
		updateComparators();
	}

	public float getXrayTubeAngle(float tickProgress) {
		return class_3532.method_16439(tickProgress, lastXrayTubeAngle, xrayTubeAngle);
	}

	public float getDetectorAngle(float tickProgress) {
		return class_3532.method_16439(tickProgress, lastDetectorAngle, detectorAngle);
	}

	/**
	 * Returns the same shape instance until facing, a flag, or any previous or current arm angle
	 * changes.
	 */
	public class_265 getOrCreateOutlineShape(class_2350 facing, boolean hasCrystal, boolean hasPaper) {
		// Raw float bits are compared so the cached shape is rebuilt only when an angle actually changes
		int lastXrayBits = Float.floatToRawIntBits(lastXrayTubeAngle);
		int xrayBits = Float.floatToRawIntBits(xrayTubeAngle);
		int lastDetectorBits = Float.floatToRawIntBits(lastDetectorAngle);
		int detectorBits = Float.floatToRawIntBits(detectorAngle);
		if (cachedOutlineShape == null
				|| cachedOutlineFacing != facing
				|| cachedLastXrayBits != lastXrayBits
				|| cachedXrayBits != xrayBits
				|| cachedLastDetectorBits != lastDetectorBits
				|| cachedDetectorBits != detectorBits
				|| cachedOutlineHasCrystal != hasCrystal
				|| cachedOutlineHasPaper != hasPaper) {
			cachedOutlineShape = DiffractometerBlock.createAnimatedOutlineShape(facing, lastDetectorAngle, detectorAngle, lastXrayTubeAngle, xrayTubeAngle, hasCrystal, hasPaper);
			cachedOutlineFacing = facing;
			cachedLastXrayBits = lastXrayBits;
			cachedXrayBits = xrayBits;
			cachedLastDetectorBits = lastDetectorBits;
			cachedDetectorBits = detectorBits;
			cachedOutlineHasCrystal = hasCrystal;
			cachedOutlineHasPaper = hasPaper;
		}
		return cachedOutlineShape;
	}

	public float getCrystalAngle(float tickProgress) {
		return class_3532.method_16439(tickProgress, lastCrystalAngle, crystalAngle);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		updateComparators();
	}

	public boolean hasReportedAnalysis() {
		return analysisReported;
	}

	private void setAnalysisReported(boolean analysisReported) {
		this.analysisReported = analysisReported;
	}

	@Nullable
	public ProvisionalDiffractionReport getDiffractionResult() {
		return diffractionResult;
	}

	private void setDiffractionResultForCodec(@Nullable ProvisionalDiffractionReport result) {
		this.diffractionResult = result;
	}

	public int getPaperCount() {
		return paperCount;
	}

	public int getPaperCapacity() {
		return PAPER_CAPACITY;
	}

	/**
	 * Clamps loaded counts into 0..PAPER_CAPACITY, so a saved 20 loads as 16.
	 */
	private void setPaperCountForCodec(int count) {
		this.paperCount = class_3532.method_15340(count, 0, PAPER_CAPACITY);
	}

	/**
	 * Adds as many sheets as fit and returns how many. The held stack is not shrunk here, so the
	 * caller must remove that many. For example, 10 held with 12 loaded inserts 4. Non-paper or a
	 * full tray returns 0.
	 */
	public int insertPaper(class_1799 held) {
		if (!held.method_31574(class_1802.field_8407) || paperCount >= PAPER_CAPACITY) {
			return 0;
		}
		int inserted = Math.min(held.method_7947(), PAPER_CAPACITY - paperCount);
		paperCount += inserted;
		method_5431();
		sync();
		return inserted;
	}

	public class_1799 getPrintedOutput() {
		return printedOutput;
	}

	public boolean isPaperFeedSoundActive() {
		return paperFeedTicksRemaining > 0;
	}

	public float getPaperOutputFeed(float tickDelta) {
		return class_3532.method_16439(tickDelta, lastPaperOutputFeed, paperOutputFeed);
	}

	private void setPrintedOutputForCodec(class_1799 output) {
		this.printedOutput = output == null ? class_1799.field_8037 : output;
	}

	/**
	 * Needs a finished report, at least one sheet and an empty output slot, so only one printed
	 * sheet waits at a time.
	 */
	public boolean canPrint() {
		return analysisReported && diffractionResult != null && paperCount > 0 && printedOutput.method_7960();
	}

	/**
	 * Turns one loaded sheet into a sheet carrying the current report. It waits in slot 2 until
	 * withdrawn.
	 */
	public boolean printCrystallograph() {
		if (!canPrint()) {
			return false;
		}
		class_1799 paper = new class_1799(ModItems.CRYSTALLOGRAPH_PAPER);
		paper.method_57379(ModDataComponentTypes.CRYSTALLOGRAPH, diffractionResult);
		printedOutput = paper;
		paperCount--;
		method_5431();
		sync();
		return true;
	}

	/**
	 * Hands over the stored stack itself and empties the slot. Returns an empty stack when nothing
	 * is waiting.
	 */
	public class_1799 withdrawPrintedOutput() {
		if (printedOutput.method_7960()) {
			return class_1799.field_8037;
		}
		class_1799 result = printedOutput;
		printedOutput = class_1799.field_8037;
		method_5431();
		sync();
		return result;
	}

	@Nullable
	public UUID getLastOperator() {
		return lastOperator;
	}

	public void setLastOperator(@Nullable UUID lastOperator) {
		this.lastOperator = lastOperator;
	}

	/**
	 * Drops the crystal, all paper as one stack, and any printed sheet at the block position.
	 * Nothing drops while the world is unset, and the fields are left as they are.
	 */
	public void onBlockReplaced(class_2338 pos, class_2680 oldState) {
		if (field_11863 == null) {
			return;
		}
		if (!crystal.method_7960()) {
			class_1264.method_5449(field_11863, pos.method_10263(), pos.method_10264(), pos.method_10260(), crystal);
		}
		if (paperCount > 0) {
			class_1264.method_5449(field_11863, pos.method_10263(), pos.method_10264(), pos.method_10260(), new class_1799(class_1802.field_8407, paperCount));
		}
		if (!printedOutput.method_7960()) {
			class_1264.method_5449(field_11863, pos.method_10263(), pos.method_10264(), pos.method_10260(), printedOutput);
		}
	}

	/**
	 * Slot 0 is the crystal, slot 1 paper and slot 2 the printed sheet. Other indexes read as
	 * empty and are ignored when set.
	 */
	@Override
	public int method_5439() {
		return 3;
	}

	@Override
	public boolean method_5442() {
		return crystal.method_7960() && paperCount == 0 && printedOutput.method_7960();
	}

	@Override
	public class_1799 method_5438(int slot) {
		return switch (slot) {
			case 0 -> crystal;
			// Paper exists only as a count. A fresh stack is built on each call; a hopper grows it in
			// place and then marks this dirty, and method_5431 loads what it added.
			case 1 -> {
				paperSlotStackCount = paperCount;
				yield paperSlotStack = paperCount == 0 ? class_1799.field_8037 : new class_1799(class_1802.field_8407, paperCount);
			}
			case 2 -> printedOutput;
			default -> class_1799.field_8037;
		};
	}

	@Override
	public class_1799 method_5434(int slot, int amount) {
		if (slot == 1) {
			int removed = Math.min(amount, paperCount);
			if (removed <= 0) {
				return class_1799.field_8037;
			}
			paperCount -= removed;
			method_5431();
			return new class_1799(class_1802.field_8407, removed);
		}
		if (slot == 2) {
			return withdrawPrintedOutput();
		}
		if (slot != 0 || crystal.method_7960()) {
			return class_1799.field_8037;
		}
		class_1799 result = crystal.method_7971(amount);
		if (crystal.method_7960()) {
			crystal = class_1799.field_8037;
		}
		setProgress(0);
		analysisReported = false;
		diffractionResult = null;
		method_5431();
		updateComparators();
		sync();
		return result;
	}

	@Override
	public class_1799 method_5441(int slot) {
		if (slot == 1) {
			return method_5434(slot, paperCount);
		}
		if (slot == 2) {
			return withdrawPrintedOutput();
		}
		if (slot != 0) {
			return class_1799.field_8037;
		}
		class_1799 result = crystal;
		crystal = class_1799.field_8037;
		setProgress(0);
		analysisReported = false;
		diffractionResult = null;
		method_5431();
		updateComparators();
		return result;
	}

	@Override
	public void method_5447(int slot, class_1799 stack) {
		if (slot == 1) {
			paperCount = stack.method_31574(class_1802.field_8407) ? Math.min(PAPER_CAPACITY, stack.method_7947()) : 0;
		} else if (slot == 2) {
			printedOutput = stack.method_46651(Math.min(1, stack.method_7947()));
		} else {
			if (slot != 0) {
				return;
			}
			setCrystal(stack.method_46651(Math.min(1, stack.method_7947())));
		}
		method_5431();
		if (field_11863 != null && !field_11863.method_8608()) {
			sync();
		}
	}

	@Override
	public boolean method_5443(class_1657 player) {
		return field_11863 != null && field_11863.method_8321(field_11867) == this && player.method_5649(field_11867.method_10263() + 0.5D, field_11867.method_10264() + 0.5D, field_11867.method_10260() + 0.5D) <= 64.0D;
	}

	@Override
	public void method_5448() {
		setCrystal(class_1799.field_8037);
		paperCount = 0;
		printedOutput = class_1799.field_8037;
	}

	@Override
	public int[] method_5494(class_2350 side) {
		if (side == class_2350.field_11036) {
			return new int[] { 0, 1 };
		}
		if (side == class_2350.field_11033) {
			return new int[] { 0, 2 };
		}
		return new int[0];
	}

	@Override
	public boolean method_5492(int slot, class_1799 stack, @Nullable class_2350 dir) {
		return slot == 1
				? stack.method_31574(class_1802.field_8407) && paperCount < PAPER_CAPACITY
				: slot == 0 && crystal.method_7960() && stack.method_31574(ModItems.CRYSTAL) && stack.method_57826(ModDataComponentTypes.CRYSTAL);
	}

	@Override
	public boolean method_5493(int slot, class_1799 stack, class_2350 dir) {
		return slot == 2 && !printedOutput.method_7960()
				|| slot == 0 && progress >= MAX_PROGRESS && analysisReported;
	}

	@Override
	public void method_5431() {
		int added = paperSlotStack.method_7947() - paperSlotStackCount;
		if (added != 0) {
			paperCount = class_3532.method_15340(paperCount + added, 0, PAPER_CAPACITY);
			paperSlotStackCount = paperSlotStack.method_7947();
			sync();
		}
		super.method_5431();
	}

	/**
	 * Skipped while the world is unset, as when fields are restored during load.
	 */
	private void updateComparators() {
		if (field_11863 != null) {
			field_11863.method_8455(field_11867, method_11010().method_26204());
		}
	}

	@Override
	protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
		super.method_11007(nbt, registries);
		DATA_HELPER.write(nbt, registries, this);
	}

	@Override
	protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
		super.method_11014(nbt, registries);
		DATA_HELPER.read(nbt, registries, this);
	}
}

/*
 * Runs a sample analyser as a phase state machine. A carrier is loaded into the single slot, and
 * startAnalysis copies its material into analysisInput and leaves an empty carrier behind.
 * serverTick then advances progress until a finish method settles the phase into a ready,
 * species-select or FAILURE state. Molecular and elemental modes share one session keyed by
 * sessionNonce and lastOperator, and cycleMode switches between them by rebuilding the phase from
 * each mode's attempted flag and stored failure. Screen actions such as characterization and
 * printing must pass validateSessionAction, and each print uses one sheet of paper to fill the
 * one-item printedOutput tray.
 */
package com.selvora.immersivescience.common.block.entity;

import com.welnoza.zine.common.block_entity.SyncingBlockEntity;
import com.welnoza.zine.common.util.codec.DataHelper;
import com.mojang.serialization.Codec;
import com.selvora.immersivescience.common.block.SpectrometerAnalysisFailure;
import com.selvora.immersivescience.common.block.SpectrometerAnalysisMode;
import com.selvora.immersivescience.common.block.SpectrometerBlock;
import com.selvora.immersivescience.common.block.SpectrometerCharacterizationStage;
import com.selvora.immersivescience.common.block.SpectrometerPhase;
import com.selvora.immersivescience.common.block.SpectrometerSampleRules;
import com.selvora.immersivescience.common.cca.ChemistryResearchComponent;
import com.selvora.immersivescience.common.cca.ElementKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MoleculeKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.analysis.ElementSpeciesCollector;
import com.selvora.immersivescience.common.chemistry.analysis.SpectralSignature;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryDisplayMode;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.component.CuvetteSampleComponent;
import com.selvora.immersivescience.common.component.ElementalAnalysisReportComponent;
import com.selvora.immersivescience.common.component.PowderMixtureComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.component.SpectrographComponent;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.network.ResearchToastS2CPayload;
import com.selvora.immersivescience.common.network.SpectrometerScreenS2CPayload;
import com.selvora.immersivescience.common.util.WorldExtensions;
import com.selvora.immersivescience.core.ModBlockEntities;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.ModSounds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1264;
import net.minecraft.class_1278;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4844;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

/**
 * Exposes a one-slot inventory (slot 0, the sample) whose insert and extract rules depend on the
 * current phase.
 */
public class SpectrometerBlockEntity extends SyncingBlockEntity implements class_1278 {
	/**
	 * Tick limits for each running phase; getMaxProgress chooses among them, and since serverTick
	 * adds one per tick a molecular run finishes on its 200th tick.
	 */
	public static final int MOLECULAR_MAX_PROGRESS = 200;
	public static final int ELEMENTAL_SCAN_MAX_PROGRESS = 100;
	public static final int CHARACTERIZATION_MAX_PROGRESS = 200;
	/**
	 * Upper bound on paperCount, enforced both by insertPrinterPaper and by the codec setter.
	 */
	public static final int PAPER_CAPACITY = 16;
	/**
	 * Number of client ticks the printed sheet takes to slide out; the feed value rises by 1/8
	 * each tick.
	 */
	public static final int PAPER_OUTPUT_ANIMATION_TICKS = 8;
	/**
	 * Same value as the molecular limit; the limit that actually applies to the current phase
	 * comes from getMaxProgress.
	 */
	public static final int MAX_PROGRESS = MOLECULAR_MAX_PROGRESS;

	/**
	 * Declares every persisted field with its codec, key, default, getter and setter; loading goes
	 * through the setters, so clamping and filtering live in the *ForCodec and element-list
	 * setters. The return_sample entry always writes true and ignores whatever it reads.
	 * method_16887 strips the session fields from this data before it is sent to clients.
	 */
	private static final DataHelper<SpectrometerBlockEntity> DATA_HELPER = DataHelper.<SpectrometerBlockEntity>builder()
			.field(class_1799.field_49266, "sample")
			.apply(class_1799.field_8037, SpectrometerBlockEntity::getSample, SpectrometerBlockEntity::setSampleForCodec)
			.field(class_1799.field_49266, "analysis_input")
			.apply(class_1799.field_8037, SpectrometerBlockEntity::getAnalysisInput, SpectrometerBlockEntity::setAnalysisInput)
			.field(class_1799.field_49266, "spectrograph")
			.apply(class_1799.field_8037, SpectrometerBlockEntity::getSpectrograph, SpectrometerBlockEntity::setSpectrograph)
			.field(class_1799.field_49266, "printed_output")
			.apply(class_1799.field_8037, SpectrometerBlockEntity::getPrintedOutput, SpectrometerBlockEntity::setPrintedOutput)
			.field(SpectrometerAnalysisMode.CODEC, "analysis_mode")
			.apply(SpectrometerAnalysisMode.MOLECULAR, SpectrometerBlockEntity::getMode, SpectrometerBlockEntity::setModeForCodec)
			.field(SpectrometerPhase.CODEC, "analysis_phase")
			.apply(SpectrometerPhase.IDLE, SpectrometerBlockEntity::getPhase, SpectrometerBlockEntity::setPhaseForCodec)
			.intField("progress")
			.apply(0, SpectrometerBlockEntity::getProgress, SpectrometerBlockEntity::setProgress)
			.nullableField(class_4844.field_25122, "last_operator")
			.apply(SpectrometerBlockEntity::getLastOperator, SpectrometerBlockEntity::setLastOperator)
			.field(Codec.BOOL, "paused")
			.apply(false, SpectrometerBlockEntity::isPaused, SpectrometerBlockEntity::setPausedForCodec)
			.intField("printer_paper_count")
			.apply(0, SpectrometerBlockEntity::getPaperCount, SpectrometerBlockEntity::setPaperCountForCodec)
			.field(Codec.BOOL, "printer_paper")
			.apply(false, SpectrometerBlockEntity::hasPrinterPaper, SpectrometerBlockEntity::migrateLegacyPrinterPaper)
			.field(Codec.BOOL, "molecular_printed")
			.apply(false, SpectrometerBlockEntity::isMolecularPrinted, SpectrometerBlockEntity::setMolecularPrinted)
			.field(Codec.BOOL, "molecular_attempted")
			.apply(false, SpectrometerBlockEntity::isMolecularAttempted, SpectrometerBlockEntity::setMolecularAttempted)
			.field(Codec.BOOL, "elemental_attempted")
			.apply(false, SpectrometerBlockEntity::isElementalAttempted, SpectrometerBlockEntity::setElementalAttempted)
			.intField("detected_species_count")
			.apply(0, SpectrometerBlockEntity::getDetectedSpeciesCount, SpectrometerBlockEntity::setDetectedSpeciesCountForCodec)
			.field(Codec.INT.listOf(), "detected_elements")
			.apply(List.of(), SpectrometerBlockEntity::getDetectedElements, SpectrometerBlockEntity::setDetectedElements)
			.field(Codec.INT.listOf(), "session_unknown_elements")
			.apply(List.of(), SpectrometerBlockEntity::getSessionUnknownElements, SpectrometerBlockEntity::setSessionUnknownElements)
			.field(Codec.INT.listOf(), "characterized_elements")
			.apply(List.of(), SpectrometerBlockEntity::getCharacterizedElements, SpectrometerBlockEntity::setCharacterizedElements)
			.field(Codec.INT.listOf(), "printed_elements")
			.apply(List.of(), SpectrometerBlockEntity::getPrintedElements, SpectrometerBlockEntity::setPrintedElements)
			.intField("selected_element")
			.apply(0, SpectrometerBlockEntity::getSelectedElement, SpectrometerBlockEntity::setSelectedElementForCodec)
			.field(Codec.LONG, "session_nonce")
			.apply(0L, SpectrometerBlockEntity::getSessionNonce, SpectrometerBlockEntity::setSessionNonce)
			.field(SpectrometerAnalysisFailure.CODEC, "analysis_failure")
			.apply(SpectrometerAnalysisFailure.NONE, SpectrometerBlockEntity::getAnalysisFailure, SpectrometerBlockEntity::setAnalysisFailure)
			.field(SpectrometerAnalysisFailure.CODEC, "molecular_failure")
			.apply(SpectrometerAnalysisFailure.NONE, SpectrometerBlockEntity::getMolecularFailure, SpectrometerBlockEntity::setMolecularFailure)
			.field(SpectrometerAnalysisFailure.CODEC, "elemental_failure")
			.apply(SpectrometerAnalysisFailure.NONE, SpectrometerBlockEntity::getElementalFailure, SpectrometerBlockEntity::setElementalFailure)
			.field(Codec.BOOL, "return_sample")
			.apply(true, ignored -> true, (ignored, value) -> {
			})
			.build();

	/**
	 * The loaded carrier; once an analysis starts it holds only the empty carrier, while the
	 * material itself lives in analysisInput.
	 */
	private class_1799 sample = class_1799.field_8037;
	/**
	 * Copy of the sample taken at the first start of a session; it stays empty until then, and
	 * startAnalysis and cycleMode use that emptiness to tell whether a session has begun.
	 */
	private class_1799 analysisInput = class_1799.field_8037;
	/**
	 * Result from a successful molecular run; printing copies it instead of moving it, so it
	 * remains on the display.
	 */
	private class_1799 spectrograph = class_1799.field_8037;
	/**
	 * The paper tray. While it holds anything, insertPrinterPaper and every print method refuse to
	 * act.
	 */
	private class_1799 printedOutput = class_1799.field_8037;
	private SpectrometerAnalysisMode mode = SpectrometerAnalysisMode.MOLECULAR;
	private SpectrometerPhase phase = SpectrometerPhase.IDLE;
	/**
	 * Ticks elapsed in the current running phase, kept between 0 and getMaxProgress().
	 */
	private int progress;
	/**
	 * Player bound to the session. Null means any player may take control, and isOwnedBy then
	 * returns false for everyone.
	 */
	@Nullable
	private UUID lastOperator;
	/**
	 * Set by a finish step that cannot find the operator online; serverTick stops advancing until
	 * toggleAnalysis clears it.
	 */
	private boolean paused;
	/**
	 * Sheets loaded in the printer, 0 to PAPER_CAPACITY; the print methods refuse to act when it
	 * is 0.
	 */
	private int paperCount;
	private boolean molecularPrinted;
	/**
	 * Each mode may run once per session. These flags block a second run, and
	 * restoreCurrentModePhase reads them.
	 */
	private boolean molecularAttempted;
	private boolean elementalAttempted;
	/**
	 * Species count reported to the screen; it is kept alongside detectedElements and is read
	 * through the larger of the two.
	 */
	private int detectedSpeciesCount;
	/**
	 * Atomic numbers found by the last elemental scan, in the ascending order of the collector's
	 * sorted set; 1-based positions in it are the sessionIndex values.
	 */
	private final List<Integer> detectedElements = new ArrayList<>();
	/**
	 * The part of detectedElements the operator did not already know permanently at scan time;
	 * 1-based positions in it are the unknownOrdinal values used for characterization and
	 * printing.
	 */
	private final List<Integer> sessionUnknownElements = new ArrayList<>();
	/**
	 * Elements characterized in this session; as a TreeSet it drops duplicates and yields them in
	 * ascending order.
	 */
	private final Set<Integer> characterizedElements = new TreeSet<>();
	private final Set<Integer> printedElements = new TreeSet<>();
	/**
	 * Atomic number currently being characterized, or the last one characterized; 0 means no
	 * element is selected.
	 */
	private int selectedElement;
	/**
	 * Nonzero only while a session is live. Clients must echo it back with every screen action,
	 * and 0 is reserved to mean that no session exists.
	 */
	private long sessionNonce;
	/**
	 * Failure shown for the current mode; molecularFailure and elementalFailure keep each mode's
	 * own result so that cycleMode can restore it.
	 */
	private SpectrometerAnalysisFailure analysisFailure = SpectrometerAnalysisFailure.NONE;
	private SpectrometerAnalysisFailure molecularFailure = SpectrometerAnalysisFailure.NONE;
	private SpectrometerAnalysisFailure elementalFailure = SpectrometerAnalysisFailure.NONE;
	/**
	 * Client-only flag that lets the ambience sound start once, on the tick the animation becomes
	 * active, rather than on every tick.
	 */
	private boolean playingScanningSound;
	/**
	 * Stays false until the first client tick, so a printout already present when the entity loads
	 * appears fully fed out without replaying the slide.
	 */
	private boolean paperFeedInitialized;
	private boolean observedPrintedOutput;
	private boolean playingPaperFeedSound;
	/**
	 * Client ticks left in the current feed animation; the paper-feed sound keeps playing while
	 * this is above zero.
	 */
	private int paperFeedTicksRemaining;
	/**
	 * Current feed position (0 to 1), kept with the previous tick's value so rendering can
	 * interpolate between them.
	 */
	private float paperOutputFeed;
	private float lastPaperOutputFeed;
	/**
	 * World times until which the two buttons render as pressed.
	 */
	private long modePressEndTick;
	private long startPressEndTick;

	public SpectrometerBlockEntity(class_2338 pos, class_2680 state) {
		super(ModBlockEntities.SPECTROMETER, pos, state);
	}

	/**
	 * Extends the pressed state to 20 ticks after worldTime but never shortens an end that is
	 * already later. Example: a pulse at 100 sets the end to 120, and a following pulse at 90
	 * leaves it at 120.
	 */
	public void pulseModeButton(long worldTime) {
		this.modePressEndTick = Math.max(this.modePressEndTick, worldTime + 20L);
	}

	public void pulseStartButton(long worldTime) {
		this.startPressEndTick = Math.max(this.startPressEndTick, worldTime + 20L);
	}

	public long getModePressEndTick() {
		return this.modePressEndTick;
	}

	public long getStartPressEndTick() {
		return this.startPressEndTick;
	}

	/**
	 * Starts the looping ambience only on the tick isAnalysisAnimationActive turns true; the same
	 * method is passed to the sound so it can check that condition on the entity.
	 */
	public static void clientTick(class_1937 world, class_2338 pos, class_2680 state, SpectrometerBlockEntity entity) {
		boolean shouldPlay = entity.isAnalysisAnimationActive();
		if (!entity.playingScanningSound && shouldPlay) {
			((WorldExtensions) world).immersivescience$playSoundFromBlockEntity(
					ModSounds.BLOCK_SPECTROMETER_ANALYSIS_AMBIENCE,
					entity,
					SpectrometerBlockEntity::isAnalysisAnimationActive,
					0.6F);
		}
		// Recorded every tick, so that only the next false-to-true change triggers another sound.
		entity.playingScanningSound = shouldPlay;
		entity.tickPaperOutputSound(world);
	}

	/**
	 * Animates the paper tray. A new printout restarts the feed at 0 and advances it by 1/8 per
	 * tick for 8 ticks; once the tray empties, the feed slides back down by the same step.
	 */
	private void tickPaperOutputSound(class_1937 world) {
		boolean hasOutput = !this.printedOutput.method_7960();
		// First call only: this adopts whatever the tray holds without animating it, then returns.
		if (!this.paperFeedInitialized) {
			this.paperFeedInitialized = true;
			this.observedPrintedOutput = hasOutput;
			this.paperOutputFeed = hasOutput ? 1.0F : 0.0F;
			this.lastPaperOutputFeed = this.paperOutputFeed;
			return;
		}

		// Saves the previous value before any change so that getPaperOutputFeed can blend across
		// the tick.
		this.lastPaperOutputFeed = this.paperOutputFeed;
		// A printout has appeared since the last tick, so the slide restarts from fully retracted.
		if (hasOutput && !this.observedPrintedOutput) {
			this.paperFeedTicksRemaining = PAPER_OUTPUT_ANIMATION_TICKS;
			this.paperOutputFeed = 0.0F;
			this.lastPaperOutputFeed = 0.0F;
		}
		// If the tray is emptied partway through a feed, the feed stops and the value eases back
		// toward 0.
		if (!hasOutput) {
			this.paperFeedTicksRemaining = 0;
		}
		this.observedPrintedOutput = hasOutput;

		boolean feedingOut = this.paperFeedTicksRemaining > 0;
		if (!this.playingPaperFeedSound && feedingOut) {
			((WorldExtensions) world).immersivescience$playSoundFromBlockEntity(
					ModSounds.BLOCK_SPECTROMETER_PAPER_FEED,
					this,
					SpectrometerBlockEntity::isPaperFeedSoundActive);
		}
		this.playingPaperFeedSound = feedingOut;

		// Example: after a print the feed goes 0.125, 0.25, and so on up to 1.0 over 8 ticks;
		// after that the final branch holds it at 1.0 for as long as output remains.
		float step = 1.0F / PAPER_OUTPUT_ANIMATION_TICKS;
		if (feedingOut) {
			this.paperOutputFeed = Math.min(1.0F, this.paperOutputFeed + step);
			--this.paperFeedTicksRemaining;
		} else if (!hasOutput) {
			this.paperOutputFeed = Math.max(0.0F, this.paperOutputFeed - step);
		} else {
			this.paperOutputFeed = 1.0F;
		}
	}

	/**
	 * Advances only running, unpaused phases, one step per tick. It syncs every fourth tick and,
	 * once the limit is reached, hands over to the finish method for the current phase.
	 */
	public static void serverTick(class_1937 world, class_2338 pos, class_2680 state, SpectrometerBlockEntity entity) {
		if (!entity.phase.isRunning() || entity.paused) {
			return;
		}

		int maximum = entity.getMaxProgress();
		// Clamped at the maximum. After a finish step has paused at max - 1, unpausing brings
		// progress back to the maximum on the next tick, and the finish is retried.
		entity.progress = Math.min(maximum, entity.progress + 1);
		entity.method_5431();
		// Example: a molecular run counts 1 to 200 and plays a pulse at 20, 40, up to 200, which
		// is ten pulses.
		if (entity.progress % 20 == 0) {
			world.method_8396(null, pos, ModSounds.BLOCK_SPECTROMETER_SCAN_PULSE, class_3419.field_15245,
					0.08F, 1.0F);
		}
		// Between the start and the end, clients are updated only every fourth tick to limit
		// traffic.
		if (entity.progress < maximum) {
			if (entity.progress % 4 == 0) {
				entity.sync();
			}
			return;
		}

		// Any other running phase reaching its limit falls through with nothing finished, leaving
		// progress at the maximum.
		switch (entity.phase) {
			case MOLECULAR_RUNNING -> entity.finishMolecularAnalysis(world);
			case ELEMENTAL_SCAN_RUNNING -> entity.finishElementalScan(world);
			case ELEMENTAL_CHARACTERIZING -> entity.finishCharacterization(world);
			default -> {
			}
		}
		// The finish methods change the phase without calling markDirtyAndSync, so the block state
		// and clients are refreshed here.
		entity.updateBlockState();
		entity.sync();
	}

	/**
	 * Refuses unless the machine is IDLE, the slot is empty and the stack is accepted. On success
	 * it stores loaded.method_46651(1), binds lastOperator to the loader, and resets attempts,
	 * failures and the nonce before moving to LOADED. The element lists are not cleared here;
	 * endSession, which leads back to IDLE, has already cleared them.
	 */
	public boolean loadSample(class_1799 loaded, UUID operator) {
		if (this.phase != SpectrometerPhase.IDLE
				|| !this.sample.method_7960()
				|| !SpectrometerSampleRules.accepts(loaded)) {
			return false;
		}

		this.sample = loaded.method_46651(1);
		this.analysisInput = class_1799.field_8037;
		this.lastOperator = operator;
		this.phase = SpectrometerPhase.LOADED;
		this.progress = 0;
		this.paused = false;
		this.analysisFailure = SpectrometerAnalysisFailure.NONE;
		this.molecularFailure = SpectrometerAnalysisFailure.NONE;
		this.elementalFailure = SpectrometerAnalysisFailure.NONE;
		this.molecularAttempted = false;
		this.elementalAttempted = false;
		this.detectedSpeciesCount = 0;
		this.sessionNonce = 0L;
		this.markDirtyAndSync();
		return true;
	}

	/**
	 * Refused while running or STOPPED, or when another player owns the session. An unowned
	 * machine accepts any player, who then becomes lastOperator.
	 */
	public boolean cycleMode(class_1657 player) {
		if (this.phase.isRunning() || this.phase == SpectrometerPhase.STOPPED
				|| this.lastOperator != null && !this.isOwnedBy(player)) {
			return false;
		}
		// Beyond IDLE and LOADED, a switch requires the session's analysisInput; without it there
		// is no per-mode state to restore.
		if (this.phase != SpectrometerPhase.IDLE
				&& this.phase != SpectrometerPhase.LOADED
				&& this.analysisInput.method_7960()) {
			return false;
		}
		this.mode = this.mode.next();
		this.lastOperator = player.method_5667();
		// Only a started session has per-mode state to restore.
		if (this.phase != SpectrometerPhase.IDLE && this.phase != SpectrometerPhase.LOADED) {
			this.restoreCurrentModePhase();
		}
		this.markDirtyAndSync();
		return true;
	}

	/**
	 * One control with three meanings: from LOADED or SESSION_READY it starts a run; during a run
	 * it resumes if paused and stops otherwise. Only the owner may resume or stop.
	 */
	public boolean toggleAnalysis(class_3222 player) {
		if (this.phase == SpectrometerPhase.LOADED
				|| this.phase == SpectrometerPhase.SESSION_READY) {
			return this.startAnalysis(player);
		}
		if (this.phase.isRunning() && this.isOwnedBy(player)) {
			if (this.paused) {
				this.paused = false;
				this.markDirtyAndSync();
			} else {
				this.stopAnalysis(player);
			}
			return true;
		}
		return false;
	}

	/**
	 * Discards the copied input and all results, then leaves the phase at STOPPED. The sample
	 * field, sessionNonce and lastOperator are kept; cycleMode and toggleAnalysis both refuse to
	 * act from STOPPED.
	 */
	private void stopAnalysis(class_3222 player) {
		this.analysisInput = class_1799.field_8037;
		this.spectrograph = class_1799.field_8037;
		this.phase = SpectrometerPhase.STOPPED;
		this.progress = 0;
		this.paused = false;
		this.analysisFailure = SpectrometerAnalysisFailure.NONE;
		this.molecularFailure = SpectrometerAnalysisFailure.NONE;
		this.elementalFailure = SpectrometerAnalysisFailure.NONE;
		this.molecularPrinted = false;
		this.molecularAttempted = false;
		this.elementalAttempted = false;
		this.detectedSpeciesCount = 0;
		this.detectedElements.clear();
		this.sessionUnknownElements.clear();
		this.characterizedElements.clear();
		this.printedElements.clear();
		this.selectedElement = 0;
		player.method_7353(class_2561.method_43470("Analysis stopped \u2014 sample consumed; empty carrier unlocked"), true);
		this.markDirtyAndSync();
	}

	/**
	 * firstRun is read before anything changes: an empty analysisInput means the sample has not
	 * yet been moved into the session.
	 */
	private boolean startAnalysis(class_3222 player) {
		boolean firstRun = this.analysisInput.method_7960();
		if (this.lastOperator != null && !this.isOwnedBy(player)) {
			return false;
		}
		// The once-per-mode rule. A mode that has already been attempted, even one that failed,
		// cannot be started again in this session.
		if (this.mode == SpectrometerAnalysisMode.MOLECULAR
				? this.molecularAttempted
				: this.elementalAttempted) {
			return false;
		}
		// The first run binds the session: it creates a fresh nonce, copies the material into
		// analysisInput, swaps the sample for its empty carrier and clears every per-session
		// result.
		if (firstRun) {
			if (this.phase != SpectrometerPhase.LOADED
					|| !SpectrometerSampleRules.accepts(this.sample)) {
				return false;
			}
			this.lastOperator = player.method_5667();
			this.sessionNonce = this.createSessionNonce(player);
			this.analysisInput = this.sample.method_7972();
			this.sample = SpectrometerSampleRules.emptyCarrier(this.sample);
			this.spectrograph = class_1799.field_8037;
			this.molecularPrinted = false;
			this.molecularAttempted = false;
			this.elementalAttempted = false;
			this.detectedSpeciesCount = 0;
			this.detectedElements.clear();
			this.sessionUnknownElements.clear();
			this.characterizedElements.clear();
			this.printedElements.clear();
			this.selectedElement = 0;
			this.molecularFailure = SpectrometerAnalysisFailure.NONE;
			this.elementalFailure = SpectrometerAnalysisFailure.NONE;
		} else if (this.phase != SpectrometerPhase.SESSION_READY
				|| this.sessionNonce == 0L) {
			return false;
		}

		// The mode is marked attempted before the run begins, so a run that fails still uses up
		// that mode's single attempt.
		if (this.mode == SpectrometerAnalysisMode.MOLECULAR) {
			this.molecularAttempted = true;
		} else {
			this.elementalAttempted = true;
		}
		this.phase = this.mode == SpectrometerAnalysisMode.MOLECULAR
				? SpectrometerPhase.MOLECULAR_RUNNING
				: SpectrometerPhase.ELEMENTAL_SCAN_RUNNING;
		this.progress = 0;
		this.paused = false;
		this.analysisFailure = SpectrometerAnalysisFailure.NONE;
		this.updateBlockState();
		this.markDirtyAndSync();
		return true;
	}

	/**
	 * XORs a world random long (or nanoTime when no world is attached), the position's
	 * method_10063 long and the high bits of the player's UUID. Because 0 means no session, a zero
	 * result is replaced with a fixed nonzero value.
	 */
	private long createSessionNonce(class_3222 player) {
		long random = this.field_11863 == null
				? System.nanoTime()
				: this.field_11863.method_8409().method_43055();
		long nonce = random
				^ this.field_11867.method_10063()
				^ player.method_5667().getMostSignificantBits();
		return nonce == 0L ? 18384179293668676L : nonce;
	}

	/**
	 * Derives the phase for the newly selected mode from that mode's own flags. Example: if
	 * molecular succeeded and elemental was never tried, switching to elemental gives
	 * SESSION_READY with progress 0, and switching back gives MOLECULAR_READY with progress 200.
	 */
	private void restoreCurrentModePhase() {
		boolean attempted = this.mode == SpectrometerAnalysisMode.MOLECULAR
				? this.molecularAttempted
				: this.elementalAttempted;
		SpectrometerAnalysisFailure failure = this.mode == SpectrometerAnalysisMode.MOLECULAR
				? this.molecularFailure
				: this.elementalFailure;
		this.analysisFailure = failure;
		this.paused = false;
		if (!attempted) {
			this.phase = SpectrometerPhase.SESSION_READY;
			this.progress = 0;
		} else if (failure.isFailure()) {
			this.phase = SpectrometerPhase.FAILURE;
			this.progress = 0;
		} else if (this.mode == SpectrometerAnalysisMode.MOLECULAR) {
			this.phase = SpectrometerPhase.MOLECULAR_READY;
			this.progress = MOLECULAR_MAX_PROGRESS;
		} else {
			this.phase = SpectrometerPhase.ELEMENTAL_SPECIES_SELECT;
			this.progress = ELEMENTAL_SCAN_MAX_PROGRESS;
		}
	}

	/**
	 * The result is written to the operator's research data, so while the operator is offline the
	 * run holds, paused, one tick before its end instead of finishing.
	 */
	private void finishMolecularAnalysis(class_1937 world) {
		class_3222 operator = this.operator(world);
		if (operator == null) {
			this.progress = Math.max(0, MOLECULAR_MAX_PROGRESS - 1);
			this.paused = true;
			return;
		}
		MolecularOutcome outcome = this.analyzeMolecular(world, operator);
		// On success both the shown failure and the molecular failure are cleared. On failure both
		// take the outcome's failure, which cycleMode later restores.
		if (outcome == MolecularOutcome.SUCCESS) {
			this.phase = SpectrometerPhase.MOLECULAR_READY;
			this.analysisFailure = SpectrometerAnalysisFailure.NONE;
			this.molecularFailure = SpectrometerAnalysisFailure.NONE;
			operator.method_7353(class_2561.method_43470("Molecular spectrograph ready on the display"), true);
			this.finishFeedback(world, true);
		} else {
			this.phase = SpectrometerPhase.FAILURE;
			this.analysisFailure = outcome.failure;
			this.molecularFailure = outcome.failure;
			this.finishFeedback(world, false);
		}
	}

	/**
	 * Checks run in a fixed order, and each one can end the analysis: an incomplete solution
	 * process, no molecules, more than one molecule, and finally no IR peaks. Only a sample
	 * holding exactly one molecule reaches the spectrograph.
	 */
	private MolecularOutcome analyzeMolecular(class_1937 world, class_3222 operator) {
		MoleculeStorageComponent storage = MoleculeStorageComponent.get(world);
		LinkedHashSet<UUID> moleculeIds = collectMoleculeIds(this.analysisInput, storage);
		SolutionComponent solution = CuvetteSampleComponent.solutionForAnalysis(this.analysisInput);
		if (solution != null && solution.hasIncompleteProcess()) {
			reportFailure(operator, SpectrometerAnalysisFailure.INCOMPLETE_PROCESS, solution);
			return MolecularOutcome.INCOMPLETE;
		}
		if (moleculeIds.isEmpty()) {
			reportFailure(operator, SpectrometerAnalysisFailure.NO_ANALYZABLE_SPECIES, solution);
			return MolecularOutcome.NO_DATA;
		}
		if (moleculeIds.size() > 1) {
			SpectrometerAnalysisFailure failure = solution != null
					? SpectrometerAnalysisFailure.impureFor(solution.getPhysicalState())
					: SpectrometerAnalysisFailure.IMPURE_CONTENTS;
			reportFailure(operator, failure, solution);
			// Only gas impurity gets its own outcome; every other value from impureFor maps to
			// IMPURE, and the failure stored afterwards comes from that outcome constant.
			return failure == SpectrometerAnalysisFailure.IMPURE_GAS_CONTENTS
					? MolecularOutcome.IMPURE_GAS
					: MolecularOutcome.IMPURE;
		}

		// Sorted sets, so the peak lists come out in ascending order with repeated values merged.
		SortedSet<Integer> irPeaks = new TreeSet<>();
		SortedSet<Integer> nmrPeaks = new TreeSet<>();
		moleculeIds.forEach(uuid -> {
			Molecule molecule = storage.get(uuid);
			if (molecule != null) {
				addSpectralPeaks(molecule, irPeaks, nmrPeaks);
			}
		});
		// A molecule missing from storage, or one whose signature has no IR peaks, ends here as no
		// data.
		if (irPeaks.isEmpty()) {
			reportFailure(operator, SpectrometerAnalysisFailure.NO_ANALYZABLE_SPECIES, solution);
			return MolecularOutcome.NO_DATA;
		}
		ChemistryResearchComponent research = ChemistryResearchComponent.get(operator);
		research.resolveMixture(moleculeIds);
		MoleculeKnowledgeComponent knowledge = MoleculeKnowledgeComponent.get(operator);
		List<String> immersiveNames = new ArrayList<>();
		List<String> realisticNames = new ArrayList<>();
		// A real name is shown only for a molecule the operator fully knows; any other gets "?" in
		// both display modes, which keeps both name lists index-aligned with the id list.
		for (UUID uuid : moleculeIds) {
			Molecule molecule = storage.get(uuid);
			if (molecule != null && knowledge.isFullyKnown(uuid)) {
				immersiveNames.add(ChemistryPresentation.names(
						molecule,
						ChemistryDisplayMode.IMMERSIVE_SCIENCE,
						storage.getDiscoveryName(uuid),
						research.getDiscoveryOrdinal(uuid, molecule),
						true).primaryLabel());
				realisticNames.add(ChemistryPresentation.names(
						molecule,
						ChemistryDisplayMode.REALISTIC,
						storage.getDiscoveryName(uuid),
						research.getDiscoveryOrdinal(uuid, molecule),
						true).primaryLabel());
			} else {
				immersiveNames.add("?");
				realisticNames.add("?");
			}
		}
		SpectrographComponent graph = SpectrographComponent.ofSpectra(
				List.copyOf(irPeaks),
				List.copyOf(nmrPeaks),
				List.copyOf(moleculeIds),
				immersiveNames,
				realisticNames);
		// The spectrograph result is a new paper stack carrying the graph component; it stays on
		// the display until it is printed or the session is reset.
		this.spectrograph = new class_1799(ModItems.SPECTROGRAPH_PAPER);
		this.spectrograph.method_57379(ModDataComponentTypes.SPECTROGRAPH, graph);
		return MolecularOutcome.SUCCESS;
	}

	/**
	 * Needs the operator online in order to compare against their permanent element knowledge;
	 * otherwise it holds one tick before its end and pauses, the same way the molecular run does.
	 */
	private void finishElementalScan(class_1937 world) {
		class_3222 operator = this.operator(world);
		if (operator == null) {
			this.progress = Math.max(0, ELEMENTAL_SCAN_MAX_PROGRESS - 1);
			this.paused = true;
			return;
		}

		MoleculeStorageComponent storage = MoleculeStorageComponent.get(world);
		LinkedHashSet<UUID> moleculeIds = collectMoleculeIds(this.analysisInput, storage);
		// Ids whose molecule is missing from storage are dropped before elements are collected.
		List<Molecule> molecules = moleculeIds.stream()
				.map(storage::get)
				.filter(Objects::nonNull)
				.toList();
		SortedSet<Integer> elements = ElementSpeciesCollector.collect(molecules);
		// If no elements are found the scan ends in FAILURE, with the shown failure and the
		// elemental failure both set, and the species count reset.
		if (elements.isEmpty()) {
			this.analysisFailure = SpectrometerAnalysisFailure.NO_ANALYZABLE_SPECIES;
			this.elementalFailure = this.analysisFailure;
			this.detectedSpeciesCount = 0;
			this.phase = SpectrometerPhase.FAILURE;
			reportFailure(operator, this.analysisFailure, null);
			this.finishFeedback(world, false);
			return;
		}

		this.detectedElements.clear();
		this.detectedElements.addAll(elements);
		this.detectedSpeciesCount = elements.size();
		this.elementalFailure = SpectrometerAnalysisFailure.NONE;
		this.analysisFailure = SpectrometerAnalysisFailure.NONE;
		ElementKnowledgeComponent permanent = ElementKnowledgeComponent.get(operator);
		// The unknown list is fixed at scan time from the operator's permanent knowledge, so
		// ordinals stay stable even if that knowledge changes later in the session.
		this.sessionUnknownElements.clear();
		elements.stream()
				.filter(element -> !permanent.contains(element))
				.forEach(this.sessionUnknownElements::add);
		this.selectedElement = 0;
		this.phase = SpectrometerPhase.ELEMENTAL_SPECIES_SELECT;
		operator.method_7353(class_2561.method_43470(elements.size()
				+ " distinct atomic species detected \u2014 open the display to inspect them"), true);
		this.finishFeedback(world, true);
	}

	/**
	 * unknownOrdinal is a 1-based position in sessionUnknownElements. Example: with unknowns [8,
	 * 26], ordinal 2 selects 26. The request is refused if the player already knows the element
	 * permanently or it has already been characterized this session.
	 */
	public boolean startCharacterization(class_3222 player, long nonce, int unknownOrdinal) {
		if (!this.validateSessionAction(player, nonce)
				|| this.phase != SpectrometerPhase.ELEMENTAL_SPECIES_SELECT
				|| unknownOrdinal < 1
				|| unknownOrdinal > this.sessionUnknownElements.size()) {
			return false;
		}
		int atomicNumber = this.sessionUnknownElements.get(unknownOrdinal - 1);
		if (ElementKnowledgeComponent.get(player).contains(atomicNumber)
				|| this.characterizedElements.contains(atomicNumber)) {
			return false;
		}
		this.selectedElement = atomicNumber;
		this.progress = 0;
		this.paused = false;
		this.phase = SpectrometerPhase.ELEMENTAL_CHARACTERIZING;
		this.updateBlockState();
		this.markDirtyAndSync();
		return true;
	}

	/**
	 * Rejects a selection that is unset or absent from the scan. Unlike the other finish steps it
	 * does not need the operator online; the message is sent only if they are.
	 */
	private void finishCharacterization(class_1937 world) {
		if (this.selectedElement < 1 || !this.detectedElements.contains(this.selectedElement)) {
			this.analysisFailure = SpectrometerAnalysisFailure.NO_ANALYZABLE_SPECIES;
			this.phase = SpectrometerPhase.FAILURE;
			this.finishFeedback(world, false);
			return;
		}
		// The element counts as characterized only for this session; nothing in this method adds
		// it to the player's ElementKnowledgeComponent.
		this.characterizedElements.add(this.selectedElement);
		this.phase = SpectrometerPhase.ELEMENTAL_SPECIES_SELECT;
		class_3222 operator = this.operator(world);
		if (operator != null) {
			operator.method_7353(class_2561.method_43470("Atomic species characterized \u2014 reconstructed Bohr model ready"), true);
		}
		this.finishFeedback(world, true);
	}

	/**
	 * Refused when the stack from method_6047 does not match the checked item, when the printer is
	 * full, or while a printout waits in the tray.
	 */
	public boolean insertPrinterPaper(class_3222 player) {
		class_1799 held = player.method_6047();
		if (!held.method_31574(class_1802.field_8407)
				|| this.paperCount >= PAPER_CAPACITY
				|| !this.printedOutput.method_7960()) {
			return false;
		}
		// Takes only as many sheets as fit. Example: with 10 loaded and 64 held, 6 are taken,
		// bringing the count to 16. A held count of 0 is refused.
		int inserted = Math.min(PAPER_CAPACITY - this.paperCount, held.method_7947());
		if (inserted <= 0) {
			return false;
		}
		held.method_57008(inserted, player);
		this.paperCount += inserted;
		this.markDirtyAndSync();
		return true;
	}

	/**
	 * The spectrograph is copied rather than moved, so the same result can be printed again after
	 * the tray is emptied, using one sheet each time.
	 */
	public boolean printMolecular(class_3222 player, long nonce) {
		if (!this.validateSessionAction(player, nonce)
				|| this.phase != SpectrometerPhase.MOLECULAR_READY
				|| this.spectrograph.method_7960()
				|| this.paperCount <= 0
				|| !this.printedOutput.method_7960()) {
			return false;
		}
		this.printedOutput = this.spectrograph.method_7972();
		this.paperCount--;
		this.printerFeedback(player);
		return true;
	}

	/**
	 * Selects by unknownOrdinal and prints only elements characterized in this session.
	 */
	public boolean printElement(class_3222 player, long nonce, int unknownOrdinal) {
		if (!this.validateSessionAction(player, nonce)
				|| this.phase != SpectrometerPhase.ELEMENTAL_SPECIES_SELECT
				|| unknownOrdinal < 1
				|| unknownOrdinal > this.sessionUnknownElements.size()
				|| this.paperCount <= 0
				|| !this.printedOutput.method_7960()) {
			return false;
		}
		int atomicNumber = this.sessionUnknownElements.get(unknownOrdinal - 1);
		if (!this.characterizedElements.contains(atomicNumber)) {
			return false;
		}
		class_1799 report = new class_1799(ModItems.ELEMENTAL_ANALYSIS_REPORT);
		report.method_57379(ModDataComponentTypes.ELEMENTAL_ANALYSIS_REPORT,
				new ElementalAnalysisReportComponent(atomicNumber));
		this.printedOutput = report;
		this.paperCount--;
		this.printerFeedback(player);
		return true;
	}

	/**
	 * Indexes detectedElements instead, so it also prints elements the player already knew
	 * permanently. Example: with detected [1, 6, 8], index 2 prints element 6 if it has been
	 * disclosed.
	 */
	public boolean printElementBySessionIndex(class_3222 player, long nonce, int sessionIndex) {
		if (!this.validateSessionAction(player, nonce)
				|| this.phase != SpectrometerPhase.ELEMENTAL_SPECIES_SELECT
				|| sessionIndex < 1
				|| sessionIndex > this.detectedElements.size()
				|| this.paperCount <= 0
				|| !this.printedOutput.method_7960()) {
			return false;
		}
		int atomicNumber = this.detectedElements.get(sessionIndex - 1);
		boolean disclosed = this.characterizedElements.contains(atomicNumber)
				|| ElementKnowledgeComponent.get(player).contains(atomicNumber);
		if (!disclosed) {
			return false;
		}
		class_1799 report = new class_1799(ModItems.ELEMENTAL_ANALYSIS_REPORT);
		report.method_57379(ModDataComponentTypes.ELEMENTAL_ANALYSIS_REPORT,
				new ElementalAnalysisReportComponent(atomicNumber));
		this.printedOutput = report;
		this.paperCount--;
		this.printerFeedback(player);
		return true;
	}

	private void printerFeedback(class_3222 player) {
		player.method_7353(class_2561.method_43470("Report printed \u2014 collect it from the paper tray"), true);
		this.markDirtyAndSync();
	}

	/**
	 * Returns null for a non-owner while a session is live; when the nonce is 0, any player may
	 * view. Undisclosed species are sent with atomic number 0, so the client sees a real number
	 * only for elements characterized this session or already known to the viewer.
	 */
	public SpectrometerScreenS2CPayload buildScreenPayload(class_3222 viewer) {
		if (!this.isOwnedBy(viewer) && this.sessionNonce != 0L) {
			return null;
		}
		ElementKnowledgeComponent permanent = ElementKnowledgeComponent.get(viewer);
		List<SpectrometerScreenS2CPayload.SpeciesEntry> species = new ArrayList<>();
		for (int elementIndex = 0; elementIndex < this.detectedElements.size(); elementIndex++) {
			int atomicNumber = this.detectedElements.get(elementIndex);
			// indexOf gives -1 for elements that were not unknown at scan time, so their ordinal
			// is 0. Example: with unknowns [8, 26], element 26 gets ordinal 2.
			int ordinal = this.sessionUnknownElements.indexOf(atomicNumber) + 1;
			boolean temporary = this.characterizedElements.contains(atomicNumber);
			boolean disclosed = temporary || permanent.contains(atomicNumber);
			species.add(new SpectrometerScreenS2CPayload.SpeciesEntry(
					disclosed ? atomicNumber : 0,
					ordinal,
					elementIndex + 1,
					temporary));
		}
		// The selection is revealed under the same rule as the species list; otherwise only its
		// ordinal is sent, with the atomic number set to 0.
		boolean selectedDisclosed = this.selectedElement > 0
				&& (this.characterizedElements.contains(this.selectedElement)
				|| permanent.contains(this.selectedElement));
		int selectedOrdinal = this.sessionUnknownElements.indexOf(this.selectedElement) + 1;
		SpectrographComponent graph = this.spectrograph.method_57824(ModDataComponentTypes.SPECTROGRAPH);
		// Mode and phase are sent as enum ordinals, so the receiving side must decode them with
		// the same declaration order.
		return new SpectrometerScreenS2CPayload(
				new SpectrometerScreenS2CPayload.Machine(
						this.field_11867,
						this.sessionNonce,
						this.mode.ordinal(),
						this.phase.ordinal(),
						this.progress,
						this.getMaxProgress()),
				this.getDetectedSpeciesCount(),
				List.copyOf(species),
				Optional.ofNullable(graph),
				selectedDisclosed
						? new SpectrometerScreenS2CPayload.SelectedAtom(this.selectedElement, selectedOrdinal)
						: new SpectrometerScreenS2CPayload.SelectedAtom(0, Math.max(0, selectedOrdinal)),
				new SpectrometerScreenS2CPayload.Printer(
						this.paperCount,
						PAPER_CAPACITY,
						!this.printedOutput.method_7960(),
						this.isMolecularPrinted()));
	}

	/**
	 * All four conditions must hold: a nonzero session nonce, an exact match with the nonce the
	 * client echoes back, ownership, and method_56093 against the block position with 1.0.
	 */
	public boolean validateSessionAction(class_3222 player, long nonce) {
		return nonce != 0L
				&& nonce == this.sessionNonce
				&& this.isOwnedBy(player)
				&& player.method_56093(this.field_11867, 1.0D);
	}

	public boolean isOwnedBy(class_1657 player) {
		return this.lastOperator != null && this.lastOperator.equals(player.method_5667());
	}

	/**
	 * Finds lastOperator among the server's players. Returns null on the client, when no operator
	 * is set, or when that player cannot be found.
	 */
	@Nullable
	private class_3222 operator(class_1937 world) {
		if (world instanceof class_3218 serverWorld && this.lastOperator != null) {
			return serverWorld.method_8503().method_3760().method_14602(this.lastOperator);
		}
		return null;
	}

	/**
	 * A powder mixture takes precedence over a crystal, and solution contents are added in either
	 * case. The LinkedHashSet keeps insertion order and merges repeats, so an id listed twice
	 * counts as one species.
	 */
	private static LinkedHashSet<UUID> collectMoleculeIds(class_1799 input, MoleculeStorageComponent storage) {
		LinkedHashSet<UUID> result = new LinkedHashSet<>();
		PowderMixtureComponent mixture = input.method_57824(ModDataComponentTypes.POWDER_MIXTURE);
		CrystalComponent crystal = input.method_57824(ModDataComponentTypes.CRYSTAL);
		if (mixture != null) {
			mixture.entries().forEach(entry -> result.add(entry.uuid()));
		} else if (crystal != null) {
			result.add(crystal.uuid());
		}
		SolutionComponent solution = CuvetteSampleComponent.solutionForAnalysis(input);
		if (solution != null) {
			solution.forEachMolecule(contents -> result.add(contents.uuid()));
			// A solution holding nothing but aqueous water yields no molecule ids, so the stored
			// water molecule is fetched or created and counted as the single species.
			if (result.isEmpty()
					&& solution.getContents().size() == 1
					&& solution.getContents().getFirst()
					instanceof SolutionComponent.SubstanceContents pure
					&& pure.substance().isAqueousWater()) {
				result.add(storage.getOrCreateWater());
			}
		}
		return result;
	}

	private static void addSpectralPeaks(Molecule molecule, Collection<Integer> ir, Collection<Integer> nmr) {
		SpectralSignature signature = SpectralSignature.from(molecule);
		ir.addAll(signature.irPeaks());
		nmr.addAll(signature.nmrPeaks());
	}

	/**
	 * Records the failure in the operator's research notebook, both as a general observation and
	 * against the solution, then syncs it, sends a toast and sends a text message carrying the
	 * failure title.
	 */
	private static void reportFailure(
			class_3222 operator,
			SpectrometerAnalysisFailure failure,
			@Nullable SolutionComponent sample) {
		ChemistryResearchComponent research = ChemistryResearchComponent.get(operator);
		research.recordObservation(false, failure.notebookObservation());
		research.recordSolutionObservation(sample, failure.notebookObservation());
		research.sync();
		ServerPlayNetworking.send(operator,
				new ResearchToastS2CPayload("Analysis failed", "See report in Experiments tab"));
		operator.method_7353(class_2561.method_43470("Error: " + failure.title()), true);
	}

	/**
	 * Links each result of analyzeMolecular to the failure that finishMolecularAnalysis stores;
	 * SUCCESS carries NONE.
	 */
	private enum MolecularOutcome {
		SUCCESS(SpectrometerAnalysisFailure.NONE),
		IMPURE(SpectrometerAnalysisFailure.IMPURE_CONTENTS),
		IMPURE_GAS(SpectrometerAnalysisFailure.IMPURE_GAS_CONTENTS),
		INCOMPLETE(SpectrometerAnalysisFailure.INCOMPLETE_PROCESS),
		NO_DATA(SpectrometerAnalysisFailure.NO_ANALYZABLE_SPECIES);

		private final SpectrometerAnalysisFailure failure;

		MolecularOutcome(SpectrometerAnalysisFailure failure) {
			this.failure = failure;
		}
	}

	/**
	 * Runs on the server only: a completion or error sound plus a particle burst above the block
	 * centre, 10 particles on success and 8 on failure.
	 */
	private void finishFeedback(class_1937 world, boolean success) {
		if (world.method_8608()) {
			return;
		}
		world.method_8396(null, this.field_11867,
				success ? ModSounds.BLOCK_SPECTROMETER_COMPLETE : ModSounds.BLOCK_INSTRUMENT_ERROR,
				class_3419.field_15245, success ? 0.30F : 0.20F, 1.0F);
		if (world instanceof class_3218 serverWorld) {
			serverWorld.method_14199(
					success ? class_2398.field_11211 : class_2398.field_11251,
					this.field_11867.method_10263() + 0.5D,
					this.field_11867.method_10264() + 0.8D,
					this.field_11867.method_10260() + 0.5D,
					success ? 10 : 8,
					0.22D,
					0.16D,
					0.22D,
					0.02D);
		}
	}

	/**
	 * Returns nothing while the phase locks the carrier. Otherwise it hands back the sample and
	 * ends the whole session, clearing the owner and the nonce.
	 */
	public class_1799 withdrawSample() {
		if (this.phase.carrierLocked()) {
			return class_1799.field_8037;
		}
		class_1799 result = this.sample;
		this.sample = class_1799.field_8037;
		this.endSession(false);
		return result;
	}

	/**
	 * No phase check; the tray can be emptied at any time, and doing so makes printing possible
	 * again.
	 */
	public class_1799 withdrawPrintedOutput() {
		class_1799 result = this.printedOutput;
		this.printedOutput = class_1799.field_8037;
		this.markDirtyAndSync();
		return result;
	}

	/**
	 * Resets the machine to a fresh IDLE state in molecular mode. paperCount and printedOutput are
	 * left as they are.
	 */
	private void endSession(boolean keepSample) {
		if (!keepSample) {
			this.sample = class_1799.field_8037;
		}
		this.analysisInput = class_1799.field_8037;
		this.spectrograph = class_1799.field_8037;
		this.mode = SpectrometerAnalysisMode.MOLECULAR;
		this.phase = SpectrometerPhase.IDLE;
		this.progress = 0;
		this.paused = false;
		this.molecularPrinted = false;
		this.molecularAttempted = false;
		this.elementalAttempted = false;
		this.detectedSpeciesCount = 0;
		this.detectedElements.clear();
		this.sessionUnknownElements.clear();
		this.characterizedElements.clear();
		this.printedElements.clear();
		this.selectedElement = 0;
		this.sessionNonce = 0L;
		this.lastOperator = null;
		this.analysisFailure = SpectrometerAnalysisFailure.NONE;
		this.molecularFailure = SpectrometerAnalysisFailure.NONE;
		this.elementalFailure = SpectrometerAnalysisFailure.NONE;
		this.updateBlockState();
		this.markDirtyAndSync();
	}

	/**
	 * Signal priority: a waiting printout gives 15; no sample gives 1 with paper loaded and 0
	 * without; a result or a failure gives 15; other idle phases give 1; a running phase gives 1 +
	 * progress*13/max, which spans 1 to 14. Example: molecular progress 100 of 200 gives 1 +
	 * 1300/200 = 7.
	 */
	public int getComparatorOutput() {
		if (!this.printedOutput.method_7960()) {
			return 15;
		}
		if (this.sample.method_7960()) {
			return this.paperCount > 0 ? 1 : 0;
		}
		if (this.phase == SpectrometerPhase.FAILURE
				|| this.phase == SpectrometerPhase.MOLECULAR_READY
				|| this.phase == SpectrometerPhase.ELEMENTAL_SPECIES_SELECT) {
			return 15;
		}
		if (!this.phase.isRunning()) {
			return 1;
		}
		return 1 + this.progress * 13 / Math.max(1, this.getMaxProgress());
	}

	/**
	 * Drops the sample, the tray contents and the loaded paper (as one stack of paperCount) at the
	 * position; the fields themselves are not cleared here.
	 */
	public void onBlockReplaced(class_2338 pos) {
		if (this.field_11863 == null) {
			return;
		}
		if (!this.sample.method_7960()) {
			class_1264.method_5449(this.field_11863, pos.method_10263(), pos.method_10264(), pos.method_10260(), this.sample);
		}
		if (!this.printedOutput.method_7960()) {
			class_1264.method_5449(this.field_11863, pos.method_10263(), pos.method_10264(), pos.method_10260(), this.printedOutput);
		}
		if (this.paperCount > 0) {
			class_1264.method_5449(this.field_11863, pos.method_10263(), pos.method_10264(), pos.method_10260(),
					new class_1799(class_1802.field_8407, this.paperCount));
		}
	}

	/**
	 * Skips states that lack either property and writes with flag 2 only when a value has actually
	 * changed, avoiding needless block updates.
	 */
	private void updateBlockState() {
		if (this.field_11863 == null) {
			return;
		}
		class_2680 state = this.method_11010();
		if (!state.method_28498(SpectrometerBlock.ACTIVE) || !state.method_28498(SpectrometerBlock.COMPLETE)) {
			return;
		}
		// ACTIVE follows the same rule as isAnalysisAnimationActive; COMPLETE is set only for the
		// two result phases, never for FAILURE.
		boolean active = this.phase.isRunning() && !this.paused;
		boolean complete = this.phase == SpectrometerPhase.MOLECULAR_READY
				|| this.phase == SpectrometerPhase.ELEMENTAL_SPECIES_SELECT;
		class_2680 updated = state.method_11657(SpectrometerBlock.ACTIVE, active)
				.method_11657(SpectrometerBlock.COMPLETE, complete);
		if (!updated.equals(state)) {
			this.field_11863.method_8652(this.field_11867, updated, 2);
		}
	}

	/**
	 * Every player-visible change ends here: mark for saving, refresh the block-state properties,
	 * call method_8455 at this position for getComparatorOutput readers, then sync.
	 */
	private void markDirtyAndSync() {
		this.method_5431();
		this.updateBlockState();
		if (this.field_11863 != null) {
			this.field_11863.method_8455(this.field_11867, this.method_11010().method_26204());
		}
		this.sync();
	}

	public class_1799 getSample() {
		return this.sample;
	}

	private void setSampleForCodec(class_1799 stack) {
		this.sample = stack;
	}

	public void setSample(class_1799 stack) {
		this.sample = stack;
	}

	private class_1799 getAnalysisInput() {
		return this.analysisInput;
	}

	private void setAnalysisInput(class_1799 stack) {
		this.analysisInput = stack;
	}

	public class_1799 getSpectrograph() {
		return this.spectrograph;
	}

	public void setSpectrograph(class_1799 stack) {
		this.spectrograph = stack;
	}

	public class_1799 getPrintedOutput() {
		return this.printedOutput;
	}

	private void setPrintedOutput(class_1799 stack) {
		this.printedOutput = stack;
	}

	public SpectrometerAnalysisMode getMode() {
		return this.mode;
	}

	private void setModeForCodec(SpectrometerAnalysisMode mode) {
		this.mode = mode;
	}

	public SpectrometerPhase getPhase() {
		return this.phase;
	}

	private void setPhaseForCodec(SpectrometerPhase phase) {
		this.phase = phase;
	}

	public int getProgress() {
		return this.progress;
	}

	/**
	 * Negative values are raised to 0; there is no upper clamp here, which leaves that to
	 * serverTick.
	 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, progress);
	}

	/**
	 * Example: in ELEMENTAL_SCAN_RUNNING this gives 100; every phase other than the two elemental
	 * running ones, idle phases included, falls back to 200.
	 */
	public int getMaxProgress() {
		return this.phase == SpectrometerPhase.ELEMENTAL_SCAN_RUNNING
				? ELEMENTAL_SCAN_MAX_PROGRESS
				: (this.phase == SpectrometerPhase.ELEMENTAL_CHARACTERIZING
				? CHARACTERIZATION_MAX_PROGRESS
				: MOLECULAR_MAX_PROGRESS);
	}

	/**
	 * Both stage helpers always measure against the characterization limit and are told whether
	 * characterization is running.
	 */
	public SpectrometerCharacterizationStage getCharacterizationStage() {
		return SpectrometerCharacterizationStage.at(this.progress, CHARACTERIZATION_MAX_PROGRESS,
				this.phase == SpectrometerPhase.ELEMENTAL_CHARACTERIZING);
	}

	public float getCharacterizationStageProgress() {
		return this.getCharacterizationStageProgress(0.0F);
	}

	public float getCharacterizationStageProgress(float tickDelta) {
		return SpectrometerCharacterizationStage.stageProgress(this.progress, tickDelta,
				CHARACTERIZATION_MAX_PROGRESS, this.phase == SpectrometerPhase.ELEMENTAL_CHARACTERIZING);
	}

	@Nullable
	public UUID getLastOperator() {
		return this.lastOperator;
	}

	public void setLastOperator(@Nullable UUID lastOperator) {
		this.lastOperator = lastOperator;
	}

	public boolean isPaused() {
		return this.paused;
	}

	public boolean isAudiblyScanning() {
		return this.isAnalysisAnimationActive();
	}

	public boolean isPaperFeedSoundActive() {
		return this.paperFeedTicksRemaining > 0;
	}

	/**
	 * Blends lastPaperOutputFeed and paperOutputFeed by tickDelta through method_16439 so the
	 * slide renders smoothly between ticks.
	 */
	public float getPaperOutputFeed(float tickDelta) {
		return class_3532.method_16439(tickDelta, this.lastPaperOutputFeed, this.paperOutputFeed);
	}

	private void setPausedForCodec(boolean paused) {
		this.paused = paused;
	}

	public int getPaperCount() {
		return this.paperCount;
	}

	public int getPaperCapacity() {
		return PAPER_CAPACITY;
	}

	public boolean hasPrinterPaper() {
		return this.paperCount > 0;
	}

	/**
	 * Clamps the loaded value to 0..16; for example, a saved 20 loads as 16.
	 */
	private void setPaperCountForCodec(int count) {
		this.paperCount = Math.max(0, Math.min(PAPER_CAPACITY, count));
	}

	/**
	 * Raises the count to one only if paperCount is still 0 when this runs, so an already-loaded
	 * nonzero count takes precedence.
	 */
	private void migrateLegacyPrinterPaper(boolean paper) {
		if (paper && this.paperCount == 0) {
			this.paperCount = 1;
		}
	}

	/**
	 * true keeps any existing count and ensures at least one sheet; false removes all sheets.
	 */
	public void setPrinterPaper(boolean paper) {
		this.paperCount = paper ? Math.max(1, this.paperCount) : 0;
		this.markDirtyAndSync();
	}

	public boolean isMolecularPrinted() {
		return false;
	}

	private void setMolecularPrinted(boolean printed) {
		this.molecularPrinted = false;
	}

	public boolean isMolecularAttempted() {
		return this.molecularAttempted;
	}

	private void setMolecularAttempted(boolean attempted) {
		this.molecularAttempted = attempted;
	}

	public boolean isElementalAttempted() {
		return this.elementalAttempted;
	}

	private void setElementalAttempted(boolean attempted) {
		this.elementalAttempted = attempted;
	}

	/**
	 * Mirrors the start gate without the ownership and nonce checks: the phase must not be
	 * running, there must be input (already copied, or an accepted sample in LOADED), and the
	 * current mode must not have been attempted.
	 */
	public boolean canAnalyzeCurrentMode() {
		boolean hasInput = !this.analysisInput.method_7960()
				|| this.phase == SpectrometerPhase.LOADED && SpectrometerSampleRules.accepts(this.sample);
		return !this.phase.isRunning()
				&& hasInput
				&& (this.mode == SpectrometerAnalysisMode.MOLECULAR
				? !this.molecularAttempted
				: !this.elementalAttempted);
	}

	public List<Integer> getDetectedElements() {
		return List.copyOf(this.detectedElements);
	}

	public int getDetectedSpeciesCount() {
		// Takes the larger of the stored count and the list size, so a count saved without its
		// list still shows.
		return Math.max(this.detectedSpeciesCount, this.detectedElements.size());
	}

	private void setDetectedSpeciesCountForCodec(int count) {
		// Clamped to 0..118, the same range the element lists accept.
		this.detectedSpeciesCount = Math.max(0, Math.min(118, count));
	}

	private void setDetectedElements(List<Integer> values) {
		replaceValidElements(this.detectedElements, values);
	}

	public List<Integer> getSessionUnknownElements() {
		return List.copyOf(this.sessionUnknownElements);
	}

	private void setSessionUnknownElements(List<Integer> values) {
		replaceValidElements(this.sessionUnknownElements, values);
	}

	public List<Integer> getCharacterizedElements() {
		return this.characterizedElements.stream().toList();
	}

	public boolean isCharacterized(int atomicNumber) {
		return this.characterizedElements.contains(atomicNumber);
	}

	private void setCharacterizedElements(List<Integer> values) {
		replaceValidElements(this.characterizedElements, values);
	}

	public List<Integer> getPrintedElements() {
		return List.of();
	}

	private void setPrintedElements(List<Integer> values) {
		this.printedElements.clear();
	}

	public int getSelectedElement() {
		return this.selectedElement;
	}

	private void setSelectedElementForCodec(int selected) {
		// Values outside 1..118 load as 0, meaning no element is selected.
		this.selectedElement = selected >= 1 && selected <= 118 ? selected : 0;
	}

	public long getSessionNonce() {
		return this.sessionNonce;
	}

	private void setSessionNonce(long nonce) {
		this.sessionNonce = nonce;
	}

	public SpectrometerAnalysisFailure getAnalysisFailure() {
		return this.analysisFailure;
	}

	/**
	 * A null failure is stored as NONE, so callers of the getters never see null.
	 */
	public void setAnalysisFailure(SpectrometerAnalysisFailure failure) {
		this.analysisFailure = failure == null ? SpectrometerAnalysisFailure.NONE : failure;
	}

	public SpectrometerAnalysisFailure getMolecularFailure() {
		return this.molecularFailure;
	}

	private void setMolecularFailure(SpectrometerAnalysisFailure failure) {
		this.molecularFailure = failure == null ? SpectrometerAnalysisFailure.NONE : failure;
	}

	public SpectrometerAnalysisFailure getElementalFailure() {
		return this.elementalFailure;
	}

	private void setElementalFailure(SpectrometerAnalysisFailure failure) {
		this.elementalFailure = failure == null ? SpectrometerAnalysisFailure.NONE : failure;
	}

	public boolean hasAnalysisFailure() {
		return this.analysisFailure.isFailure();
	}

	public SpectrometerSampleRules.Carrier getLoadedCarrier() {
		return SpectrometerSampleRules.carrierOf(this.sample);
	}

	public boolean isAnalysisAnimationActive() {
		return this.phase.isRunning() && !this.paused;
	}

	public boolean isCuvetteLockedDown() {
		return this.getLoadedCarrier() == SpectrometerSampleRules.Carrier.CUVETTE && this.phase.isRunning();
	}

	/**
	 * Example: progress 6 with tickDelta 0.5 gives 6.5/12, about 0.54; from progress 12 onward the
	 * result stays at 1.
	 */
	public float getSlideFeedProgress(float tickDelta) {
		if (this.getLoadedCarrier() != SpectrometerSampleRules.Carrier.GLASS_SLIDE
				|| !this.phase.isRunning()) {
			return 0.0F;
		}
		return Math.max(0.0F, Math.min(1.0F, (this.progress + Math.max(0.0F, tickDelta)) / 12.0F));
	}

	public boolean isEudiometerActiveLightOn() {
		return this.getLoadedCarrier() == SpectrometerSampleRules.Carrier.EUDIOMETER && this.isAnalysisAnimationActive();
	}

	/**
	 * A port counts as closed only when a specific carrier other than this port's is loaded; OTHER
	 * on either side leaves it open.
	 */
	public boolean isSamplePortClosed(SpectrometerSampleRules.Carrier port) {
		SpectrometerSampleRules.Carrier loaded = this.getLoadedCarrier();
		return port != SpectrometerSampleRules.Carrier.OTHER
				&& loaded != SpectrometerSampleRules.Carrier.OTHER
				&& loaded != port;
	}

	public boolean shouldReturnSample() {
		return true;
	}

	public void setReturnSample(boolean ignored) {
	}

	public class_1799 withdrawSpectrograph() {
		return this.withdrawPrintedOutput();
	}

	/**
	 * Keeps values in 1..118, removes duplicates and sorts ascending. Example: [26, 0, 8, 26, 200]
	 * becomes [8, 26].
	 */
	private static void replaceValidElements(Collection<Integer> target, List<Integer> values) {
		target.clear();
		values.stream()
				.filter(value -> value >= 1 && value <= 118)
				.distinct()
				.sorted()
				.forEach(target::add);
	}

	@Override
	public int method_5439() {
		return 1;
	}

	@Override
	public boolean method_5442() {
		return this.sample.method_7960();
	}

	@Override
	public class_1799 method_5438(int slot) {
		return slot == 0 ? this.sample : class_1799.field_8037;
	}

	/**
	 * Ignores amount and takes the whole sample through withdrawSample, which also ends the
	 * session.
	 */
	@Override
	public class_1799 method_5434(int slot, int amount) {
		return slot == 0 && !this.phase.carrierLocked() ? this.withdrawSample() : class_1799.field_8037;
	}

	@Override
	public class_1799 method_5441(int slot) {
		return this.method_5434(slot, 1);
	}

	/**
	 * Accepted only in IDLE with an accepted stack; unlike loadSample it neither checks that the
	 * slot is empty nor binds an operator.
	 */
	@Override
	public void method_5447(int slot, class_1799 stack) {
		if (slot == 0
				&& this.phase == SpectrometerPhase.IDLE
				&& SpectrometerSampleRules.accepts(stack)) {
			this.sample = stack.method_46651(1);
			this.phase = SpectrometerPhase.LOADED;
			this.markDirtyAndSync();
		}
	}

	/**
	 * Requires that this entity is still the one at its position and that method_5649 to the block
	 * centre is at most 64.0.
	 */
	@Override
	public boolean method_5443(class_1657 player) {
		return this.field_11863 != null
				&& this.field_11863.method_8321(this.field_11867) == this
				&& player.method_5649(
				this.field_11867.method_10263() + 0.5D,
				this.field_11867.method_10264() + 0.5D,
				this.field_11867.method_10260() + 0.5D) <= 64.0D;
	}

	/**
	 * Clearing the inventory empties the sample and resets the whole session through endSession.
	 */
	@Override
	public void method_5448() {
		this.endSession(false);
	}

	@Override
	public int[] method_5494(class_2350 side) {
		return new int[]{0};
	}

	/**
	 * Automated insertion needs IDLE and an empty slot, the same checks loadSample makes.
	 */
	@Override
	public boolean method_5492(int slot, class_1799 stack, @Nullable class_2350 dir) {
		return slot == 0
				&& this.phase == SpectrometerPhase.IDLE
				&& this.sample.method_7960()
				&& SpectrometerSampleRules.accepts(stack);
	}

	/**
	 * Automated extraction is allowed only while the carrier is unlocked and a sample is present.
	 */
	@Override
	public boolean method_5493(int slot, class_1799 stack, class_2350 dir) {
		return slot == 0 && !this.phase.carrierLocked() && !this.sample.method_7960();
	}

	/**
	 * Data sent to clients leaves out the session internals: the copied input, the element lists,
	 * the selection, the owner and the nonce. Per-player detail reaches the client only through
	 * buildScreenPayload.
	 */
	@Override
	public class_2487 method_16887(class_7225.class_7874 registries) {
		class_2487 publicNbt = this.method_38244(registries);
		publicNbt.method_10551("analysis_input");
		publicNbt.method_10551("detected_elements");
		publicNbt.method_10551("session_unknown_elements");
		publicNbt.method_10551("characterized_elements");
		publicNbt.method_10551("printed_elements");
		publicNbt.method_10551("selected_element");
		publicNbt.method_10551("last_operator");
		publicNbt.method_10551("session_nonce");
		return publicNbt;
	}

	@Override
	protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
		super.method_11007(nbt, registries);
		DATA_HELPER.write(nbt, registries, this);
	}

	/**
	 * Loads every field through DATA_HELPER, then fills in fields that are absent from the data.
	 */
	@Override
	protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
		super.method_11014(nbt, registries);
		DATA_HELPER.read(nbt, registries, this);
		// With no saved phase but a sample present, the phase is inferred: a spectrograph means
		// MOLECULAR_READY; partial progress means a run was underway, so the sample is moved into
		// analysisInput as startAnalysis does; a stored failure means FAILURE; otherwise LOADED
		// with progress reset.
		if (!nbt.method_10545("analysis_phase") && !this.sample.method_7960()) {
			if (!this.spectrograph.method_7960()) {
				this.phase = SpectrometerPhase.MOLECULAR_READY;
			} else if (this.progress > 0 && this.progress < MOLECULAR_MAX_PROGRESS) {
				this.analysisInput = this.sample.method_7972();
				this.sample = SpectrometerSampleRules.emptyCarrier(this.sample);
				this.phase = SpectrometerPhase.MOLECULAR_RUNNING;
			} else if (this.analysisFailure.isFailure()) {
				this.phase = SpectrometerPhase.FAILURE;
			} else {
				this.phase = SpectrometerPhase.LOADED;
				this.progress = 0;
			}
		}
		this.detectedSpeciesCount = Math.max(this.detectedSpeciesCount, this.detectedElements.size());
		// Missing attempted flags are inferred from results and phase, so that a mode which has
		// already produced output or failed cannot be run again.
		if (!nbt.method_10545("molecular_attempted")) {
			this.molecularAttempted = !this.spectrograph.method_7960()
					|| this.phase == SpectrometerPhase.MOLECULAR_RUNNING
					|| this.phase == SpectrometerPhase.MOLECULAR_READY
					|| this.phase == SpectrometerPhase.FAILURE && this.mode == SpectrometerAnalysisMode.MOLECULAR;
		}
		if (!nbt.method_10545("elemental_attempted")) {
			this.elementalAttempted = this.detectedSpeciesCount > 0
					|| this.phase == SpectrometerPhase.ELEMENTAL_SCAN_RUNNING
					|| this.phase == SpectrometerPhase.ELEMENTAL_SPECIES_SELECT
					|| this.phase == SpectrometerPhase.ELEMENTAL_CHARACTERIZING
					|| this.phase == SpectrometerPhase.FAILURE && this.mode == SpectrometerAnalysisMode.ELEMENTAL;
		}
		// A missing per-mode failure is copied from the shown failure, but only for the mode whose
		// FAILURE phase is active.
		if (!nbt.method_10545("molecular_failure")
				&& this.phase == SpectrometerPhase.FAILURE
				&& this.mode == SpectrometerAnalysisMode.MOLECULAR) {
			this.molecularFailure = this.analysisFailure;
		}
		if (!nbt.method_10545("elemental_failure")
				&& this.phase == SpectrometerPhase.FAILURE
				&& this.mode == SpectrometerAnalysisMode.ELEMENTAL) {
			this.elementalFailure = this.analysisFailure;
		}
	}
}

package com.selvora.immersivescience.common.block.entity;

import com.welnoza.zine.common.block_entity.SyncingBlockEntity;
import com.welnoza.zine.common.util.codec.DataHelper;
import com.mojang.serialization.Codec;
import com.selvora.immersivescience.common.block.TitrationStandBlock;
import com.selvora.immersivescience.common.cca.ChemistryResearchComponent;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.batch.TemperatureControl;
import com.selvora.immersivescience.common.chemistry.properties.ChemicalDescriptorCalculator;
import com.selvora.immersivescience.common.chemistry.properties.FiltrationCalculator;
import com.selvora.immersivescience.common.chemistry.properties.PolarityBand;
import com.selvora.immersivescience.common.chemistry.properties.SizeBand;
import com.selvora.immersivescience.common.chemistry.reagent.PreparedReagentMetadata;
import com.selvora.immersivescience.common.chemistry.separation.BuretteFlowPolicy;
import com.selvora.immersivescience.common.chemistry.separation.DistillationChemistry;
import com.selvora.immersivescience.common.chemistry.separation.EudiometricAnalysis;
import com.selvora.immersivescience.common.chemistry.separation.GasPhasePolicy;
import com.selvora.immersivescience.common.chemistry.vessel.EudiometerExperiment;
import com.selvora.immersivescience.common.chemistry.vessel.EudiometerWaterBath;
import com.selvora.immersivescience.common.chemistry.vessel.GasChargingChemistry;
import com.selvora.immersivescience.common.chemistry.vessel.TitrationAnalysisReport;
import com.selvora.immersivescience.common.chemistry.vessel.TitrationChemistry;
import com.selvora.immersivescience.common.chemistry.vessel.TitrationProgress;
import com.selvora.immersivescience.common.chemistry.vessel.TitrationSessionLifecycle;
import com.selvora.immersivescience.common.chemistry.vessel.VesselCalibration;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.ChromatogramComponent;
import com.selvora.immersivescience.common.component.ColumnStateComponent;
import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.component.DeliveryTubeValveComponent;
import com.selvora.immersivescience.common.component.PreparedReagentComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.component.TitrationSessionLineage;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.progression.ChemistryMilestones;
import com.selvora.immersivescience.common.util.LaboratorySoundFamilies;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.common.util.WorldExtensions;
import com.selvora.immersivescience.core.ModBlockEntities;
import com.selvora.immersivescience.core.ModBlocks;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModGameRules;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.class_1264;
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
import net.minecraft.class_9381;

import org.jetbrains.annotations.Nullable;

public final class TitrationStandBlockEntity extends SyncingBlockEntity
{
	/**
	 * Each entry pairs a storage key and default with a getter and setter, so new persisted state
	 * needs an entry here plus both accessors. Burette and flask load through restoreBurette and
	 * restoreFlask, not the public setters, so loading rebuilds derived column and height state
	 * without starting a new flask session through mountNewFlask. Several setters clamp or
	 * normalize what they receive, so out-of-range saved values come back inside their ranges. The
	 * defaults match the field initializers below, for example a ratio denominator of 1, a burner
	 * power of 2 and basin temperatures of 20.
	 */
	private static final DataHelper<TitrationStandBlockEntity> DATA_HELPER = DataHelper.builder().field(
		class_1799.field_49266, "burette").apply(
			class_1799.field_8037,
			TitrationStandBlockEntity::getBurette,
			TitrationStandBlockEntity::restoreBurette).field(
				class_1799.field_49266,
				"flask").apply(
					class_1799.field_8037,
					TitrationStandBlockEntity::getFlask,
					TitrationStandBlockEntity::restoreFlask).intField(
						"last_receiver_height")
				.apply(
					0,
					TitrationStandBlockEntity::getLastReceiverHeightUnits,
					TitrationStandBlockEntity::setLastReceiverHeightUnits)
				.intField(
					"starting_titrant").apply(
						0,
						TitrationStandBlockEntity::getStartingTitrant,
						TitrationStandBlockEntity::setStartingTitrant)
				.intField("starting_analyte")
				.apply(
					0,
					TitrationStandBlockEntity::getStartingAnalyte,
					TitrationStandBlockEntity::setStartingAnalyte)
				.intField("titrant_delivered")
				.apply(
					0,
					TitrationStandBlockEntity::getTitrantDelivered,
					TitrationStandBlockEntity::setTitrantDelivered)
				.booleanField(
					"titration_quantitative_baseline_valid").apply(
						false,
						TitrationStandBlockEntity::isTitrationQuantitativeBaselineValid,
						TitrationStandBlockEntity::setTitrationQuantitativeBaselineValid)
				.nullableField(class_4844.field_25122, "titration_standard_lot")
				.apply(
					TitrationStandBlockEntity::getTitrationStandardLotId,
					TitrationStandBlockEntity::setTitrationStandardLotId)
				.intField("titration_standard_density_basis_points")
				.apply(
					0,
					TitrationStandBlockEntity::getTitrationStandardDensityBasisPoints,
					TitrationStandBlockEntity::setTitrationStandardDensityBasisPoints)
				.intField("titration_standard_ratio_numerator")
				.apply(
					0,
					TitrationStandBlockEntity::getTitrationStandardRatioNumerator,
					TitrationStandBlockEntity::setTitrationStandardRatioNumerator)
				.intField(
					"titration_standard_ratio_denominator").apply(
						1,
						TitrationStandBlockEntity::getTitrationStandardRatioDenominator,
						TitrationStandBlockEntity::setTitrationStandardRatioDenominator)
				.intField("titration_standard_side")
				.apply(
					0,
					TitrationStandBlockEntity::getTitrationStandardSideCode,
					TitrationStandBlockEntity::setTitrationStandardSideCode)
				.nullableField(class_4844.field_25122, "titration_standard_analyte")
				.apply(
					TitrationStandBlockEntity::getTitrationStandardAnalyteUuid,
					TitrationStandBlockEntity::setTitrationStandardAnalyteUuid)
				.field(
					Codec.LONG,
					"titration_delivered_equivalent_numerator").apply(
						0L,
						TitrationStandBlockEntity::getTitrationDeliveredEquivalentNumerator,
						TitrationStandBlockEntity::setTitrationDeliveredEquivalentNumerator)
				.field(
					Codec.LONG,
					"titration_initial_analyte_equivalent_numerator").apply(
						0L,
						TitrationStandBlockEntity::getTitrationInitialAnalyteEquivalentNumerator,
						TitrationStandBlockEntity::setTitrationInitialAnalyteEquivalentNumerator)
				.intField("titration_initial_analyte_side")
				.apply(
					0,
					TitrationStandBlockEntity::getTitrationInitialAnalyteSideCode,
					TitrationStandBlockEntity::setTitrationInitialAnalyteSideCode)
				.nullableField(class_4844.field_25122, "titration_analyte_uuid")
				.apply(
					TitrationStandBlockEntity::getTitrationAnalyteUuid,
					TitrationStandBlockEntity::setTitrationAnalyteUuid)
				.nullableField(class_4844.field_25122, "titration_operator")
				.apply(
					TitrationStandBlockEntity::getTitrationOperatorUuid,
					TitrationStandBlockEntity::setTitrationOperatorUuid)
				.booleanField("titration_report_issued")
				.apply(
					false,
					TitrationStandBlockEntity::isTitrationReportIssued,
					TitrationStandBlockEntity::setTitrationReportIssued)
				.nullableField(class_4844.field_25122, "active_titration_batch").apply(
				// If an unfinished lineage is uniquely present in the restored
				// solution, rebind this field so its progress resumes.
				(Function<TitrationStandBlockEntity, UUID>) TitrationStandBlockEntity::findResumableTitrationBatch,
				TitrationStandBlockEntity::getActiveTitrationBatch,
				TitrationStandBlockEntity::setActiveTitrationBatch)
				.field(
					Codec.BOOL,
					"complete").apply(
						false,
						TitrationStandBlockEntity::isComplete,
						TitrationStandBlockEntity::setComplete)
				.intField("dose_index").apply(
					0,
					TitrationStandBlockEntity::getDoseIndex,
					TitrationStandBlockEntity::setDoseIndex)
				.field(
					class_1799.field_49266,
					"filter_paper")
				.apply(
					class_1799.field_8037,
					TitrationStandBlockEntity::getFilterPaper,
					TitrationStandBlockEntity::setFilterPaper)
				.field(
					class_1799.field_49266,
					"filtered_output")
				.apply(
					class_1799.field_8037,
					TitrationStandBlockEntity::getFilteredOutput,
					TitrationStandBlockEntity::setFilteredOutput)
					.field(class_1799.field_49266, "gas_receiver")
				.apply(
					class_1799.field_8037,
					TitrationStandBlockEntity::getGasReceiver,
					TitrationStandBlockEntity::setGasReceiver)
					.nullableField(SolutionComponent.CODEC, "pending_delivery_gas")
				.apply(
					TitrationStandBlockEntity::getPendingDeliveryGas,
					TitrationStandBlockEntity::setPendingDeliveryGas)
					.booleanField("delivery_tube_receiving_evolved_gas")
				.apply(
					false,
					TitrationStandBlockEntity::isReceivingEvolvedGas,
					TitrationStandBlockEntity::setReceivingEvolvedGas)
					.field(class_1799.field_49266, "distillate_receiver")
				.apply(
					class_1799.field_8037,
					TitrationStandBlockEntity::getDistillateReceiver,
					TitrationStandBlockEntity::setDistillateReceiver)
					.booleanField("column_packed").apply(
					false,
					TitrationStandBlockEntity::isColumnPacked,
					TitrationStandBlockEntity::setColumnPacked).booleanField(
						"automatic_stopcock")
				.apply(
					false,
					TitrationStandBlockEntity::hasAutomaticStopcock,
					TitrationStandBlockEntity::setAutomaticStopcock)
					.nullableField(Codec.STRING, "last_eluted_key").apply(
						TitrationStandBlockEntity::getLastElutedKey,
						TitrationStandBlockEntity::setLastElutedKey).intField(
							"heat_source").apply(
								0,
								TitrationStandBlockEntity::getHeatSource,
								TitrationStandBlockEntity::setHeatSource)
				.intField("heat_source_ticks").apply(
					0,
					TitrationStandBlockEntity::getHeatSourceTicks,
					TitrationStandBlockEntity::setHeatSourceTicks)
				.intField("heat_source_ramp").apply(
					0,
					TitrationStandBlockEntity::getHeatSourceRamp,
					TitrationStandBlockEntity::setHeatSourceRamp)
				.intField("heat_source_power").apply(
					2,
					TitrationStandBlockEntity::getHeatSourcePower,
					TitrationStandBlockEntity::setHeatSourcePower)
					.booleanField("cooling_basin_on").apply(
						false,
						TitrationStandBlockEntity::isCoolingBasinOn,
						TitrationStandBlockEntity::setCoolingBasinOn)
					.booleanField("cooling_basin_water").apply(
						false,
						TitrationStandBlockEntity::hasCoolingBasinWater,
						TitrationStandBlockEntity::setCoolingBasinWater)
					.intField("cooling_basin_target_celsius").apply(
						20,
						TitrationStandBlockEntity::getCoolingBasinTargetCelsius,
						TitrationStandBlockEntity::setCoolingBasinTargetCelsius)
					.intField("cooling_basin_current_celsius").apply(
						20,
						TitrationStandBlockEntity::getCoolingBasinCurrentCelsius,
						TitrationStandBlockEntity::setCoolingBasinCurrentCelsius)
					.build();
	/**
	 * doseIndex selects an entry; index 0 means the stopcock is closed, which isStopcockClosed
	 * reports. The tick drips every max(2, 12 - index * 2) ticks, so index 1 gives 1 mB every 10
	 * ticks and index 4 gives 25 mB every 4 ticks.
	 */
	private static final int[] DOSE_AMOUNTS = { 0, 1, 5, 10, 25 };

	/**
	 * Upper slot. Despite the name it can hold any of the upper attachments; the item in it
	 * decides which behaviour applies (dosing, column, gas routing, distillation or filtration).
	 */
	private class_1799 burette = class_1799.field_8037;
	/**
	 * Lower slot. Its solution is the titration analyte, the filtrate receiver, the distillation
	 * source or the gas-charge destination; replacing it through mountNewFlask begins a new flask
	 * session.
	 */
	private class_1799 flask = class_1799.field_8037;
	/**
	 * Top of the last mounted receiver vessel in ten-thousandths of a block: 6250 reads back as
	 * 0.625 through getLastReceiverVesselTopY. It is kept after the flask leaves so the last
	 * height stays available.
	 */
	private int lastReceiverHeightUnits = 6250;
	private class_1799 filterPaper = class_1799.field_8037;
	private class_1799 filteredOutput = class_1799.field_8037;
	/**
	 * Clamp eudiometer slot. setGasReceiver only admits a gas-only eudiometer, and
	 * insertGasReceiver applies the same test.
	 */
	private class_1799 gasReceiver = class_1799.field_8037;
	/**
	 * Gas waiting in the delivery tube for the receiver. setPendingDeliveryGas stores it only when
	 * it is a gas with positive volume, and while any remains the withdraw methods refuse to
	 * release the tube, flask or receiver.
	 */
	private @Nullable SolutionComponent pendingDeliveryGas;
	/**
	 * Set when routeGas captures evolved gas. While it is set with nothing queued, the sealed
	 * route moves nothing else; it is cleared once the tube is removed or prepared for transport
	 * with the queue empty.
	 */
	private boolean receivingEvolvedGas;
	private class_1799 distillateReceiver = class_1799.field_8037;
	/**
	 * Burette volume when titration began; onMountedSolutionChanged only refreshes it while no
	 * titrant has been delivered.
	 */
	private int startingTitrant;
	/**
	 * Analyte volume at the start of the session; the quantitative density calculation at the
	 * endpoint divides by it through TitrationChemistry.
	 */
	private int startingAnalyte;
	/**
	 * Total mB delivered from the burette in this session, including deliveries after a recorded
	 * endpoint.
	 */
	private int titrantDelivered;
	/**
	 * True only while the current analyte still supports a quantitative report.
	 * It is kept separate from the equivalence measurements below.
	 */
	private boolean titrationQuantitativeBaselineValid;
	/**
	 * Assay metadata admitted when the first quantitative standard touched the
	 * analyte.  Every later addition must match it exactly; a new standard can
	 * only start a session on an analyte that has received no titrant yet.
	 */
	private @Nullable UUID titrationStandardLotId;
	/**
	 * Density of the admitted standard in basis points; the setter clamps it to 0..10000 and zero
	 * means no standard has been admitted.
	 */
	private int titrationStandardDensityBasisPoints;
	/**
	 * Numerator and denominator of the standard's analyte ratio. The denominator defaults to 1 and
	 * its setter keeps it at least 1.
	 */
	private int titrationStandardRatioNumerator;
	private int titrationStandardRatioDenominator = 1;
	/**
	 * Side of the admitted standard: -1 acidic, 1 basic, 0 none, matching sideCode. A compatible
	 * standard must hold the opposite sign of titrationInitialAnalyteSideCode.
	 */
	private int titrationStandardSideCode;
	private @Nullable UUID titrationStandardAnalyteUuid;
	/**
	 * Equivalent numerators accumulated during the quantitative session.
	 */
	private long titrationDeliveredEquivalentNumerator;
	/**
	 * Acid-base capacity of the analyte when the quantitative baseline was taken; the endpoint
	 * density and assayed evaluation compare titrationDeliveredEquivalentNumerator against it.
	 */
	private long titrationInitialAnalyteEquivalentNumerator;
	private int titrationInitialAnalyteSideCode;
	/**
	 * The one molecule found in the analyte by soleMolecularAnalyte, or null when it was absent or
	 * ambiguous; reported with the endpoint.
	 */
	private @Nullable UUID titrationAnalyteUuid;
	/**
	 * Player who owns the session through the latch; auto-dosing in the tick acts for this player
	 * when no operator is passed in.
	 */
	private @Nullable UUID titrationOperatorUuid;
	private boolean titrationReportIssued;
	/**
	 * Batch id of the TITRATING process marker on the analyte while a titration is unfinished;
	 * cleared at the endpoint when the marker is removed.
	 */
	private @Nullable UUID activeTitrationBatch;
	private boolean complete;
	private int doseIndex;
	/**
	 * Server-side rate limit for the drip sound.  Dosing and fluid movement are
	 * not affected by it.
	 */
	private long lastBuretteDripSoundTick = Long.MIN_VALUE;
	/**
	 * Mirrors the burette's COLUMN_STATE packed flag; when true, dose routes to doseColumn instead
	 * of titration.
	 */
	private boolean columnPacked;
	/**
	 * Local copy of the separation tick count; the COLUMN_STATE component on the burette is the
	 * value getColumnSeparationTicks prefers.
	 */
	private int columnSeparationTicks;
	private boolean automaticStopcock;
	/**
	 * Ticks a manual column waits after a new component reaches the outlet before the next
	 * fraction can flow.
	 */
	private static final int COLUMN_FRACTION_PAUSE_TICKS = 60;
	// 0 = none, 1 = integrated burner, 2 = integrated cooling basin
	private int heatSource;
	/**
	 * Serves as the lit flag for the integrated burner: the shown code only ever stores 0 (unlit)
	 * or 1 (lit), and isIntegratedBurnerLit tests for a positive value.
	 */
	private int heatSourceTicks;
	private boolean coolingBasinOn;
	private boolean coolingBasinWater;
	private int coolingBasinTargetCelsius = 20;
	private int coolingBasinCurrentCelsius = 20;
	/**
	 * Warm-up counter for the integrated burner, 0..200, raised by one each lit tick and passed
	 * with the power to BunsenBurnerBlockEntity.rampedTemperatureCelsius.
	 */
	private int heatSourceRamp;
	/**
	 * Burner power step, clamped to 1..4 by its setter.
	 */
	private int heatSourcePower = 2;
	/**
	 * Client-only flags recording that a looping sound was started, so the tick starts it once per
	 * off-to-on transition rather than every tick.
	 */
	private boolean playingIntegratedBurnerSound;
	private boolean playingIntegratedCoolingSound;

	public TitrationStandBlockEntity(class_2338 pos, class_2680 state)
	{
		super(ModBlockEntities.RING_STAND, pos, state);
	}

	/**
	 * The five one-shot sound helpers below play only when a world is present and method_8608 is
	 * false; callers pass distinct pitches so actions sound different, for example 0.92 when
	 * clamping a burette and 1.08 for a cuvette.
	 */
	private void playClampSound(float pitch)
	{
		if(this.field_11863 != null && !this.field_11863.method_8608())
			this.field_11863.method_8396(null, this.field_11867, ModSounds.BLOCK_RING_STAND_CLAMP, class_3419.field_15245, 0.28f, pitch);
	}

	private void playReleaseSound(float pitch)
	{
		if(this.field_11863 != null && !this.field_11863.method_8608())
			this.field_11863.method_8396(null, this.field_11867, ModSounds.BLOCK_RING_STAND_RELEASE, class_3419.field_15245, 0.25f, pitch);
	}

	private void playBuretteStopcockSound(float pitch)
	{
		if(this.field_11863 != null && !this.field_11863.method_8608())
			this.field_11863.method_8396(null, this.field_11867, ModSounds.BLOCK_BURETTE_STOPCOCK, class_3419.field_15245, 0.24f, pitch);
	}

	private void playDeliveryTubeValveSound(float pitch)
	{
		if(this.field_11863 != null && !this.field_11863.method_8608())
			this.field_11863.method_8396(null, this.field_11867, ModSounds.BLOCK_DELIVERY_TUBE_VALVE, class_3419.field_15245, 0.22f, pitch);
	}

	private void playDeliveryTargetSound(float pitch)
	{
		if(this.field_11863 != null && !this.field_11863.method_8608())
			this.field_11863.method_8396(null, this.field_11867, ModSounds.BLOCK_DELIVERY_TUBE_TARGET, class_3419.field_15245, 0.20f, pitch);
	}

	private void playBuretteDripSound(int deliveredMb)
	{
		// One quiet drip stands for the whole delivered pulse, so a large
		// dose does not turn into a burst of sounds.
		if(this.field_11863 == null || this.field_11863.method_8608() || deliveredMb <= 0)
			return;
		long now = this.field_11863.method_8510();
		// At most one drip sound per 4 ticks. The Long.MIN_VALUE sentinel is tested first because
		// now minus Long.MIN_VALUE would overflow.
		if(this.lastBuretteDripSoundTick != Long.MIN_VALUE && now - this.lastBuretteDripSoundTick < 4)
			return;
		this.lastBuretteDripSoundTick = now;
		// Larger pulses sound lower and louder: 5 mB gives pitch 1.04 and volume 0.08; 25 mB or
		// more gives pitch 0.88 and volume 0.12, the volume cap.
		float pitch = Math.max(0.82f, 1.08f - Math.min(25, deliveredMb) * 0.008f);
		float volume = 0.07f + Math.min(0.05f, deliveredMb * 0.002f);
		this.field_11863.method_8396(null, this.field_11867, ModSounds.BLOCK_BURETTE_DRIP, class_3419.field_15245, volume, pitch);
	}

	public boolean insertBurette(class_1799 held, class_1657 player)
	{
		// The solution is read from the held stack before the split, so startingTitrant reflects
		// the burette being mounted.
		SolutionComponent solution = held.method_57824(ModDataComponentTypes.SOLUTION);
		if(!this.burette.method_7960() || !held.method_31574(ModItems.BURETTE))
			return false;

		this.burette = held.method_46651(1);
		// Column and automatic stopcock state travel on the burette's components, so a packed
		// column or stopcock installed elsewhere is recovered here.
		ColumnStateComponent column = this.burette.method_57824(ModDataComponentTypes.COLUMN_STATE);
		this.columnPacked = column != null && column.packed();
		this.columnSeparationTicks = column == null ? 0 : column.separationTicks();
		this.automaticStopcock = Boolean.TRUE.equals(this.burette.method_57824(ModDataComponentTypes.AUTOMATIC_STOPCOCK));
		this.startingTitrant = solution == null ? 0 : solution.getVolume();
		// Runs the upper-attachment hook so the latch reacts and a quantitative session can be
		// invalidated when an incompatible titrant arrives mid-session.
		this.onMountedSolutionChanged(true);
		held.method_57008(1, player);
		this.playClampSound(0.92f);
		this.sync();
		return true;
	}

	/**
	 * Clamps a single cuvette in the upper slot.
	 */
	public boolean insertCuvette(class_1799 held, class_1657 player)
	{
		// Unlike insertBurette, no column, stopcock or session state is touched; a cuvette only
		// occupies the upper slot.
		if(!this.burette.method_7960() || !held.method_31574(ModItems.CUVETTE))
			return false;
		this.burette = held.method_46651(1);
		held.method_57008(1, player);
		this.playClampSound(1.08f);
		this.sync();
		return true;
	}

	public boolean insertTestTube(class_1799 held, class_1657 player)
	{
		// A clamped test tube is also heated: applyHeatSource and reanchorHeatedVessels include
		// the upper slot when it holds a test tube.
		if(!this.burette.method_7960() || !held.method_31574(ModItems.TEST_TUBE))
			return false;
		this.burette = held.method_46651(1);
		held.method_57008(1, player);
		this.playClampSound(1.14f);
		this.sync();
		return true;
	}

	public boolean insertFlask(class_1799 held, class_1657 player)
	{
		SolutionComponent solution = held.method_57824(ModDataComponentTypes.SOLUTION);
		// Refused when the lower slot is occupied, the stack is not lower glassware, it holds test
		// tubes, or it is a water-bath assembly while a clamp eudiometer is present, which would
		// create two receivers.
		if(!this.flask.method_7960() || !TitrationStandBlock.isLowerGlassware(held)
			|| TitrationStandBlock.hasContainedTestTubes(held)
			|| !this.gasReceiver.method_7960() && EudiometerWaterBath.isAssembly(held))
			return false;
		VesselProfile profile = VesselProfile.from(held).orElse(null);
		// With the integrated burner installed, only profiles that can be clamped are accepted; a
		// stack without a profile is always refused.
		if(profile == null
			|| this.heatSource == 1 && !profile.canBeClamped())
			return false;

		this.mountNewFlask(held.method_46651(1));
		held.method_57008(1, player);
		this.playClampSound(0.86f);
		this.sync();
		return true;
	}

	/**
	 * Mounts a flask and starts its titration session, resuming only what the
	 * flask's own process marker proves.
	 */
	private void mountNewFlask(class_1799 stack)
	{
		// Null is treated as removing the flask, and calibration is refreshed before the session
		// reads the solution.
		this.flask = stack == null ? class_1799.field_8037 : stack;
		VesselCalibration.refresh(this.flask);
		if(!this.flask.method_7960())
			this.rememberReceiverHeight(this.flask);
		SolutionComponent solution = this.flask.method_57824(ModDataComponentTypes.SOLUTION);
		this.beginFlaskSession(solution);
		DeliveryTubeValveComponent valve = this.getDeliveryTubeValve();
		// Mounting may add or replace the receiver the tube meters from, so an attached valve is
		// closed and its meter restarted from deliveryTubeInitialMeterMb.
		if(valve != null && this.hasConnectedEudiometerReceiver())
			this.setDeliveryTubeValve(valve.withOpen(false)
				.beginReceiverSession(this.deliveryTubeInitialMeterMb()));
	}

	/**
	 * Resume only state proven by the durable marker.  Otherwise a fresh session
	 * starts from the current volume.
	 */
	private void beginFlaskSession(@Nullable SolutionComponent solution)
	{
		// The resume decision keys off the analyte's own markers; an analyte with zero or several
		// incomplete batches yields null here and starts fresh.
		this.activeTitrationBatch = TitrationProgress.soleIncompleteBatch(solution);
		SolutionComponent.ProcessMarker resumable = this.activeTitrationBatch == null || solution == null
			? null
			: solution.getProcessMarker(this.activeTitrationBatch).orElse(null);
		// A lineage is used only if canRestore accepts the current volume, so a flask whose
		// contents changed since the snapshot starts a new session.
		TitrationSessionLineage lineage = resumable == null
			? null
			: resumable.titrationLineage()
				.filter(value -> value.canRestore(solution.getVolume()))
				.orElse(null);
		if(lineage != null)
		{
			this.restoreTitrationLineage(lineage);
			// A resumed session is by construction unfinished and unreported, and keeps the
			// operator recorded in the lineage.
			this.applySessionLatch(new TitrationSessionLifecycle.Latch(
				false,
				false,
				lineage.operatorUuid().orElse(null)));
			this.doseIndex = 0;
			return;
		}
		// Fresh session: baseline volume is the current analyte volume, or 0 when the flask is
		// empty or being withdrawn.
		this.startingAnalyte = solution == null ? 0 : solution.getVolume();
		this.titrantDelivered = 0;
		this.applySessionLatch(TitrationSessionLifecycle.Latch.fresh());
		this.doseIndex = 0;
		// A quantitative baseline is offered only when the analyte has no incomplete batch and
		// TitrationChemistry deems it eligible; resetQuantitativeSession may still reject it for a
		// neutral or zero-capacity analyte.
		this.resetQuantitativeSession(
			solution,
			this.activeTitrationBatch == null && TitrationChemistry.eligibleQuantitativeAnalyte(solution));
	}

	/**
	 * Snapshots every quantitative field plus the current solution volume into the marker;
	 * beginFlaskSession, onMountedSolutionChanged and normalizeLoadedTitrationState later restore
	 * it only when canRestore accepts the flask's volume at that time.
	 */
	private TitrationSessionLineage captureTitrationLineage(int solutionVolumeMb)
	{
		return new TitrationSessionLineage(
			this.titrationQuantitativeBaselineValid,
			Optional.ofNullable(this.titrationStandardLotId),
			this.titrationStandardDensityBasisPoints,
			this.titrationStandardRatioNumerator,
			this.titrationStandardRatioDenominator,
			this.titrationStandardSideCode,
			Optional.ofNullable(this.titrationStandardAnalyteUuid),
			this.titrationDeliveredEquivalentNumerator,
			this.titrationInitialAnalyteEquivalentNumerator,
			this.titrationInitialAnalyteSideCode,
			Optional.ofNullable(this.titrationAnalyteUuid),
			this.startingAnalyte,
			this.titrantDelivered,
			Optional.ofNullable(this.titrationOperatorUuid),
			solutionVolumeMb);
	}

	/**
	 * Inverse of captureTitrationLineage. Report and completion are reset because lineages are
	 * written only on incomplete markers.
	 */
	private void restoreTitrationLineage(TitrationSessionLineage lineage)
	{
		this.startingAnalyte = lineage.startingAnalyteMb();
		this.titrantDelivered = lineage.titrantDeliveredMb();
		this.titrationQuantitativeBaselineValid = lineage.quantitativeBaselineValid();
		this.titrationStandardLotId = lineage.standardLotId().orElse(null);
		this.titrationStandardDensityBasisPoints = lineage.standardDensityBasisPoints();
		this.titrationStandardRatioNumerator = lineage.standardRatioNumerator();
		this.titrationStandardRatioDenominator = lineage.standardRatioDenominator();
		this.titrationStandardSideCode = lineage.standardSideCode();
		this.titrationStandardAnalyteUuid = lineage.standardAnalyteUuid().orElse(null);
		this.titrationDeliveredEquivalentNumerator = lineage.deliveredEquivalentNumerator();
		this.titrationInitialAnalyteEquivalentNumerator = lineage.initialAnalyteEquivalentNumerator();
		this.titrationInitialAnalyteSideCode = lineage.initialAnalyteSideCode();
		this.titrationAnalyteUuid = lineage.analyteUuid().orElse(null);
		this.titrationOperatorUuid = lineage.operatorUuid().orElse(null);
		this.titrationReportIssued = false;
		this.complete = false;
	}

	/**
	 * Used when no flask is mounted at save or load time, so no analyte-bound state is persisted
	 * without an analyte.
	 */
	private void clearDetachedFlaskSession()
	{
		this.activeTitrationBatch = null;
		this.startingAnalyte = 0;
		this.titrantDelivered = 0;
		this.applySessionLatch(TitrationSessionLifecycle.Latch.fresh());
		this.resetQuantitativeSession(null, false);
		this.titrationAnalyteUuid = null;
	}

	public void installIntegratedBurner(boolean lit, int ramp, int power)
	{
		// heatSourceTicks doubles as the lit flag; ramp is clamped to 0..200 and power to 1..4,
		// the same ranges as their setters.
		this.heatSource = 1;
		this.heatSourceTicks = lit ? 1 : 0;
		this.heatSourceRamp = Math.max(0, Math.min(200, ramp));
		this.heatSourcePower = class_3532.method_15340(power, 1, 4);
		this.sync();
	}

	public void installIntegratedCoolingBasin(boolean active, boolean water, int targetCelsius, int currentCelsius)
	{
		this.heatSource = 2;
		this.coolingBasinWater = water;
		// The basin can only be active with water, the same rule setCoolingBasinWater enforces
		// afterwards.
		this.coolingBasinOn = active && water;
		this.setCoolingBasinTargetCelsius(targetCelsius);
		this.coolingBasinCurrentCelsius = currentCelsius;
		this.sync();
	}

	public boolean isCoolingBasinOn()
	{
		return this.coolingBasinOn;
	}

	public void setCoolingBasinOn(boolean coolingBasinOn)
	{
		this.coolingBasinOn = coolingBasinOn;
	}

	public boolean hasCoolingBasinWater()
	{
		return this.coolingBasinWater;
	}

	public void setCoolingBasinWater(boolean coolingBasinWater)
	{
		this.coolingBasinWater = coolingBasinWater;
		// Removing water also switches the basin off, keeping on implies water.
		if(!coolingBasinWater)
			this.coolingBasinOn = false;
	}

	public void toggleCoolingBasin()
	{
		if(this.heatSource != 2)
			return;
		// Play regardless of water state so the button press is acknowledged.
		if(this.field_11863 != null && !this.field_11863.method_8608())
			this.field_11863.method_8396(null, this.field_11867, LaboratorySoundFamilies.INSTRUMENT_BUTTON_PRESS, class_3419.field_15245, 0.5f, 1.0f);
		// Without water the press is heard but the state does not change and nothing is synced.
		if(!this.coolingBasinWater)
			return;
		this.coolingBasinOn = !this.coolingBasinOn;
		this.sync();
	}

	public int getCoolingBasinTargetCelsius()
	{
		return this.coolingBasinTargetCelsius;
	}

	public void setCoolingBasinTargetCelsius(int coolingBasinTargetCelsius)
	{
		// Target range comes from CoolingBasinBlockEntity so the integrated and standalone basins
		// share limits.
		this.coolingBasinTargetCelsius = class_3532.method_15340(coolingBasinTargetCelsius, CoolingBasinBlockEntity.MIN_TARGET_CELSIUS, CoolingBasinBlockEntity.MAX_TARGET_CELSIUS);
	}

	public void adjustCoolingBasinTarget(int direction)
	{
		if(this.heatSource != 2 || direction == 0)
			return;
		int before = this.coolingBasinTargetCelsius;
		// Moves one TEMPERATURE_STEP_CELSIUS in the sign of direction; the adjust sound plays only
		// if clamping did not pin the value, but the state is synced either way.
		this.setCoolingBasinTargetCelsius(this.coolingBasinTargetCelsius + Integer.signum(direction) * CoolingBasinBlockEntity.TEMPERATURE_STEP_CELSIUS);
		if(this.coolingBasinTargetCelsius != before && this.field_11863 != null && !this.field_11863.method_8608())
			this.field_11863.method_8396(null, this.field_11867, ModSounds.BLOCK_COOLING_BASIN_ADJUST,
				class_3419.field_15245, 0.16f, direction > 0 ? 1.02f : 0.98f);
		this.sync();
	}

	public int getCoolingBasinCurrentCelsius()
	{
		return this.coolingBasinCurrentCelsius;
	}

	public void setCoolingBasinCurrentCelsius(int coolingBasinCurrentCelsius)
	{
		this.coolingBasinCurrentCelsius = coolingBasinCurrentCelsius;
	}

	public boolean fuelHeatSource(class_1799 held, class_1657 player)
	{
		if(this.heatSource == 1)
		{
			// Ignition requires the integrated burner, an unlit flame and a held item matching
			// class_1802.field_8884.
			if(held.method_31574(class_1802.field_8884) && this.heatSourceTicks <= 0)
			{
				// Vessel temperatures are re-anchored before the lit state changes so their
				// heating curve starts from the current observed temperature rather than a stale
				// anchor.
				this.reanchorHeatedVessels();
				this.heatSourceTicks = 1;
				// Ramp restarts at zero so the flame warms up again after each ignition.
				this.heatSourceRamp = 0;
				if(this.field_11863 instanceof class_3218 serverWorld)
				{
					held.method_7956(1, serverWorld, player instanceof class_3222 serverPlayer ? serverPlayer : null, item -> {});
					serverWorld.method_8396(null, this.field_11867, ModSounds.BLOCK_BUNSEN_BURNER_IGNITE, class_3419.field_15245, 0.4f, 0.98f + serverWorld.method_8409().method_43057() * 0.04f);
				}
				this.sync();
				return true;
			}
			return false;
		}
		return false;
	}

	public void extinguishIntegratedBurner()
	{
		if(this.heatSource != 1 || this.heatSourceTicks <= 0)
			return;
		// Same re-anchoring as ignition, so cooling starts from the temperature reached while lit.
		this.reanchorHeatedVessels();
		this.heatSourceTicks = 0;
		this.heatSourceRamp = 0;
		if(this.field_11863 != null && !this.field_11863.method_8608())
			this.field_11863.method_8396(null, this.field_11867, ModSounds.BLOCK_BUNSEN_BURNER_EXTINGUISH, class_3419.field_15245, 0.3f, 0.98f);
		this.sync();
	}

	/**
	 * Re-anchors the same vessels that applyHeatSource drifts: the flask, and the upper slot only
	 * when it holds a test tube.
	 */
	public void reanchorHeatedVessels()
	{
		if(this.field_11863 == null)
			return;
		this.reanchorVesselTemperature(this.flask, this.field_11863.method_8510());
		if(this.burette.method_31574(ModItems.TEST_TUBE))
			this.reanchorVesselTemperature(this.burette, this.field_11863.method_8510());
	}

	private void reanchorVesselTemperature(class_1799 vessel, long now)
	{
		SolutionComponent solution = vessel.method_57824(ModDataComponentTypes.SOLUTION);
		// An empty vessel or one without a solution is left unchanged.
		if(solution != null)
			vessel.method_57379(ModDataComponentTypes.SOLUTION, TemperatureControl.reanchorObservedTemperature(solution, now));
	}

	public int getHeatSource()
	{
		return this.heatSource;
	}

	public void setHeatSource(int heatSource)
	{
		// 0 none, 1 integrated burner, 2 integrated cooling basin; values outside 0..2 are
		// clamped.
		this.heatSource = class_3532.method_15340(heatSource, 0, 2);
	}

	public int getHeatSourceTicks()
	{
		return this.heatSourceTicks;
	}

	public void setHeatSourceTicks(int heatSourceTicks)
	{
		this.heatSourceTicks = Math.max(0, heatSourceTicks);
	}

	public int getHeatSourceRamp()
	{
		return this.heatSourceRamp;
	}

	public void setHeatSourceRamp(int heatSourceRamp)
	{
		this.heatSourceRamp = class_3532.method_15340(heatSourceRamp, 0, 200);
	}

	public boolean isIntegratedBurnerLit()
	{
		return this.heatSource == 1 && this.heatSourceTicks > 0;
	}

	public int getHeatSourcePower()
	{
		return this.heatSourcePower;
	}

	public void setHeatSourcePower(int heatSourcePower)
	{
		this.heatSourcePower = class_3532.method_15340(heatSourcePower, 1, 4);
	}

	public void adjustHeatSourcePower(int direction)
	{
		if(this.heatSource != 1 || direction == 0)
			return;
		int before = this.heatSourcePower;
		// Steps one power level in the sign of direction within 1..4; at a limit no sound plays,
		// but the state is still synced.
		this.setHeatSourcePower(this.heatSourcePower + Integer.signum(direction));
		if(this.heatSourcePower != before && this.field_11863 != null && !this.field_11863.method_8608())
			this.field_11863.method_8396(null, this.field_11867, direction > 0
				? ModSounds.BLOCK_BUNSEN_BURNER_POWER_UP
				: ModSounds.BLOCK_BUNSEN_BURNER_POWER_DOWN,
				class_3419.field_15245, 0.18f, 1.0f);
		this.sync();
	}

	public boolean isIntegratedCoolingBasinActive()
	{
		// Requires both switch and water, matching the condition used for the basin's heat-source
		// reading.
		return this.heatSource == 2 && this.coolingBasinOn && this.coolingBasinWater;
	}

	public boolean insertBuchnerFunnel(class_1799 held, class_1657 player)
	{
		if(!this.burette.method_7960() || !held.method_31574(ModItems.BUCHNER_FUNNEL))
			return false;
		this.burette = held.method_46651(1);
		held.method_57008(1, player);
		this.playClampSound(0.95f);
		this.sync();
		return true;
	}

	public boolean isFunnelAttached()
	{
		return this.burette.method_31574(ModItems.BUCHNER_FUNNEL);
	}

	/**
	 * The delivery tube occupies the upper slot but stores no chemistry itself.
	 */
	public boolean insertDeliveryTube(class_1799 held, class_1657 player)
	{
		if(!this.burette.method_7960() || !held.method_31574(ModItems.DELIVERY_TUBE))
			return false;
		this.burette = held.method_46651(1);
		if(!this.hasPendingDeliveryGas())
			this.receivingEvolvedGas = false;
		// A tube carries its valve state as a component; any stored state is reused but forced
		// closed on installation.
		DeliveryTubeValveComponent valve = held.method_57825(
				ModDataComponentTypes.DELIVERY_TUBE_VALVE,
				DeliveryTubeValveComponent.fresh())
			.withOpen(false);
		// A freshly installed tube is closed and meters from the connected
		// receiver's current volume.
		this.burette.method_57379(
			ModDataComponentTypes.DELIVERY_TUBE_VALVE,
			this.hasConnectedEudiometerReceiver()
				? valve.beginReceiverSession(this.deliveryTubeInitialMeterMb())
				: valve.beginReceiverSession(0));
		held.method_57008(1, player);
		this.playClampSound(1.02f);
		this.sync();
		return true;
	}

	public boolean isDeliveryTubeAttached()
	{
		return this.burette.method_31574(ModItems.DELIVERY_TUBE);
	}

	/**
	 * Reads the valve of the clamped tube, or else of the tube installed in the
	 * mounted water-bath assembly.
	 */
	public @Nullable DeliveryTubeValveComponent getDeliveryTubeValve()
	{
		// With a clamped tube, a missing component reads as fresh, so the result is never null
		// there; otherwise the water-bath assembly may supply a valve or null.
		if(this.isDeliveryTubeAttached())
			return this.burette.method_57825(
				ModDataComponentTypes.DELIVERY_TUBE_VALVE,
				DeliveryTubeValveComponent.fresh());
		return EudiometerWaterBath.getDeliveryTubeValve(this.flask);
	}

	public boolean isDeliveryTubeValveOpen()
	{
		DeliveryTubeValveComponent valve = this.getDeliveryTubeValve();
		return valve != null && valve.open();
	}

	private boolean setDeliveryTubeValve(DeliveryTubeValveComponent next)
	{
		// Writes back to whichever holder getDeliveryTubeValve reads from; false when neither a
		// clamped tube nor the assembly accepts it.
		if(next == null)
			return false;
		if(this.isDeliveryTubeAttached())
		{
			this.burette.method_57379(ModDataComponentTypes.DELIVERY_TUBE_VALVE, next);
			return true;
		}
		return EudiometerWaterBath.setDeliveryTubeValve(this.flask, next);
	}

	public boolean toggleDeliveryTubeValve()
	{
		DeliveryTubeValveComponent valve = this.getDeliveryTubeValve();
		// Valve controls do nothing unless a receiver is connected, so a tube over an empty stand
		// cannot be opened.
		if(valve == null || !this.hasConnectedEudiometerReceiver())
			return false;
		if(!this.setDeliveryTubeValve(valve.toggle()))
			return false;
		this.playDeliveryTubeValveSound(this.isDeliveryTubeValveOpen() ? 1.05f : 0.92f);
		this.sync();
		return true;
	}

	/** Selects a physical route, or closes the current route if it is pressed again. */
	public boolean selectDeliveryTubeRoute(DeliveryTubeValveComponent.ValveRoute route)
	{
		if(route == null || route == DeliveryTubeValveComponent.ValveRoute.CLOSED)
			return false;
		DeliveryTubeValveComponent valve = this.getDeliveryTubeValve();
		if(valve == null || !this.hasConnectedEudiometerReceiver())
			return false;
		// Pressing the current route again closes it; CLOSED itself is refused as an argument
		// because closing happens by re-pressing.
		DeliveryTubeValveComponent.ValveRoute next = valve.route() == route
			? DeliveryTubeValveComponent.ValveRoute.CLOSED
			: route;
		DeliveryTubeValveComponent adjusted = valve.withRoute(next);
		// An unchanged valve is reported as false so no sound plays and nothing syncs.
		if(adjusted.equals(valve) || !this.setDeliveryTubeValve(adjusted))
			return false;
		this.playDeliveryTubeValveSound(adjusted.open() ? 1.04f : 0.9f);
		this.sync();
		return true;
	}

	public boolean adjustDeliveryTubeRoute(int direction)
	{
		DeliveryTubeValveComponent valve = this.getDeliveryTubeValve();
		if(valve == null || direction == 0 || !this.hasConnectedEudiometerReceiver())
			return false;
		// Route stepping is defined by DeliveryTubeValveComponent.adjustRoute; here only a real
		// change is stored, heard and synced.
		DeliveryTubeValveComponent adjusted = valve.adjustRoute(direction);
		if(adjusted.equals(valve) || !this.setDeliveryTubeValve(adjusted))
			return false;
		this.playDeliveryTubeValveSound(direction > 0 ? 1.04f : 0.94f);
		this.sync();
		return true;
	}

	public boolean adjustDeliveryTubeTarget(int direction)
	{
		DeliveryTubeValveComponent valve = this.getDeliveryTubeValve();
		if(valve == null || direction == 0 || !this.hasConnectedEudiometerReceiver())
			return false;
		// Same pattern as the route adjustment, for the valve's target setting.
		DeliveryTubeValveComponent adjusted = valve.adjustTarget(direction);
		if(adjusted.equals(valve) || !this.setDeliveryTubeValve(adjusted))
			return false;
		this.playDeliveryTargetSound(direction > 0 ? 1.06f : 0.94f);
		this.sync();
		return true;
	}

	public boolean hasEudiometerWaterBath()
	{
		return EudiometerWaterBath.isAssembly(this.flask);
	}

	public boolean isWaterBathDeliveryTubeInstalled()
	{
		return EudiometerWaterBath.hasDeliveryTube(this.flask);
	}

	/**
	 * True when the mounted water bath is reached by a delivery tube, either
	 * clamped above it or installed in the assembly.
	 */
	public boolean hasConnectedWaterBathEudiometerReceiver()
	{
		return this.hasEudiometerWaterBath()
			&& (this.isDeliveryTubeAttached() || this.isWaterBathDeliveryTubeInstalled());
	}

	/**
	 * A clamped eudiometer without a delivery tube is closed storage, not a
	 * collection route.
	 */
	public boolean hasPluggedClampEudiometerStorage()
	{
		// A receiver with no tube counts as closed storage; hasActiveClampEudiometerReceiver
		// covers the case with a tube.
		return !this.gasReceiver.method_7960() && !this.isDeliveryTubeAttached();
	}

	/**
	 * An attached tube and a gas-only clamp eudiometer form the clamp receiver
	 * route.
	 */
	public boolean hasActiveClampEudiometerReceiver()
	{
		return this.isDeliveryTubeAttached() && EudiometerWaterBath.isGasOnlyEudiometer(this.gasReceiver);
	}

	public boolean hasConnectedEudiometerReceiver()
	{
		// Exactly which receiver is used is decided per call: the clamp route is checked first
		// wherever a sample is read.
		return this.hasActiveClampEudiometerReceiver() || this.hasConnectedWaterBathEudiometerReceiver();
	}

	/**
	 * True when the clamp eudiometer holds gas and the mounted vessel can take
	 * a gas charge, so the clamp feeds the vessel instead of collecting.
	 */
	private boolean isClampGasFeedMode()
	{
		// Feed mode needs the clamp route, a gas sample in the clamp, and a flask with a solution
		// whose profile accepts a gas charge.
		if(!this.hasActiveClampEudiometerReceiver())
			return false;
		SolutionComponent source = this.getClampEudiometerSample();
		SolutionComponent destination = this.flask.method_57824(ModDataComponentTypes.SOLUTION);
		VesselProfile destinationProfile = VesselProfile.from(this.flask).orElse(null);
		return source != null && source.isGas()
			&& destination != null && destinationProfile != null
			&& destinationProfile.canReceiveGasCharge();
	}

	private int deliveryTubeInitialMeterMb()
	{
		// In feed mode the meter starts from zero.
		if(this.isClampGasFeedMode())
			return 0;
		// Outside feed mode the meter starts at the receiver's current volume: a clamp holding 40
		// mB gives 40, and a missing sample gives 0.
		SolutionComponent receiver = this.hasActiveClampEudiometerReceiver()
			? this.getClampEudiometerSample()
			: this.getImmersedEudiometerSample();
		return receiver == null ? 0 : receiver.getVolume();
	}

	public class_1799 getImmersedEudiometer()
	{
		class_1799 eudiometer = EudiometerWaterBath.getEudiometer(this.flask);
		// Returns the empty stack rather than null so callers can test it like any slot.
		return eudiometer == null ? class_1799.field_8037 : eudiometer;
	}

	public @Nullable SolutionComponent getImmersedEudiometerSample()
	{
		return EudiometerWaterBath.getSample(this.flask);
	}

	public float getImmersedEudiometerFillFraction()
	{
		return EudiometerWaterBath.gasFillFraction(this.flask);
	}

	/** Removes the water bath's delivery tube, closed; refused while gas is queued. */
	public class_1799 withdrawWaterBathDeliveryTube()
	{
		if(!this.isWaterBathDeliveryTubeInstalled())
			return class_1799.field_8037;
		if(this.hasPendingDeliveryGas())
			return class_1799.field_8037;
		DeliveryTubeValveComponent valve = this.getDeliveryTubeValve();
		// The withdrawn tube keeps the valve state, closed, so its settings survive
		// reinstallation.
		class_1799 tube = new class_1799(ModItems.DELIVERY_TUBE);
		tube.method_57379(
			ModDataComponentTypes.DELIVERY_TUBE_VALVE,
			valve == null ? DeliveryTubeValveComponent.fresh() : valve.withOpen(false));
		// Only the installed flag changes; the assembly itself stays mounted in the lower slot.
		EudiometerWaterBath.setDeliveryTube(this.flask, false);
		this.receivingEvolvedGas = false;
		this.playReleaseSound(1.08f);
		this.sync();
		return tube;
	}

	public boolean installWaterBathDeliveryTube(class_1799 held, class_1657 player)
	{
		// Refused while a tube is clamped above, so at most one delivery tube serves the water
		// bath.
		if(!this.hasEudiometerWaterBath() || this.isWaterBathDeliveryTubeInstalled()
			|| this.isDeliveryTubeAttached() || !held.method_31574(ModItems.DELIVERY_TUBE))
			return false;
		EudiometerWaterBath.setDeliveryTube(this.flask, true);
		EudiometerWaterBath.setDeliveryTubeValve(
			this.flask,
			held.method_57825(ModDataComponentTypes.DELIVERY_TUBE_VALVE, DeliveryTubeValveComponent.fresh())
				.withOpen(false)
				.beginReceiverSession(this.deliveryTubeInitialMeterMb()));
		held.method_57008(1, player);
		this.playClampSound(1.06f);
		this.sync();
		return true;
	}

	public class_1799 withdrawImmersedEudiometer()
	{
		// Refused while a clamped tube leads into the bath or gas is still queued for it.
		if(this.isDeliveryTubeAttached() || this.hasPendingDeliveryGas())
			return class_1799.field_8037;
		class_1799 eudiometer = EudiometerWaterBath.withdrawEudiometer(this.flask);
		if(!eudiometer.method_7960())
		{
			this.playReleaseSound(1.02f);
			this.sync();
		}
		return eudiometer;
	}

	public @Nullable SolutionComponent getClampEudiometerSample()
	{
		return this.gasReceiver.method_57824(ModDataComponentTypes.SOLUTION);
	}

	public float getClampEudiometerFillFraction()
	{
		SolutionComponent sample = this.getClampEudiometerSample();
		// A non-gas or missing sample reads 0; otherwise volume over eudiometer capacity, held
		// within 0..1.
		return sample == null || !sample.isGas() ? 0.0f
			: Math.min(1.0f, Math.max(0.0f, sample.getVolume() / (float) VesselProfile.EUDIOMETER.capacityMb()));
	}

	public boolean setImmersedEudiometerSample(@Nullable SolutionComponent sample)
	{
		// Syncs only when the assembly accepted the sample.
		if(!EudiometerWaterBath.setSample(this.flask, sample))
			return false;
		this.sync();
		return true;
	}

	public boolean captureAmbientInEudiometer()
	{
		return false;
	}

	public EudiometricAnalysis.Result sparkEudiometer()
	{
		// Without a world the hydrogen-combustion analysis runs on the sample but the result is
		// not written back.
		if(this.field_11863 == null)
			return EudiometricAnalysis.apply(this.getImmersedEudiometerSample(), EudiometricAnalysis.HYDROGEN_COMBUSTION);
		EudiometricAnalysis.Result result = EudiometerExperiment.spark(this.field_11863, this.getImmersedEudiometerSample());
		// The residual gas replaces the sample only when the spark changed it.
		if(result.changed())
			this.setImmersedEudiometerSample(result.residualGas());
		return result;
	}

	/**
	 * Clamps a gas-only eudiometer as receiver.  The upper slot must be empty or
	 * hold a delivery tube.
	 */
	public boolean insertGasReceiver(class_1799 held, class_1657 player)
	{
		// Refused if the upper slot holds anything but a tube, a receiver or distillate cylinder
		// is already present, or a tube is clamped over a water bath, which would give the tube
		// two receivers.
		if((!this.burette.method_7960() && !this.isDeliveryTubeAttached()) || !this.gasReceiver.method_7960()
			|| !this.distillateReceiver.method_7960()
			|| (this.isDeliveryTubeAttached() && this.hasEudiometerWaterBath())
			|| !EudiometerWaterBath.isGasOnlyEudiometer(held))
			return false;
		this.gasReceiver = held.method_46651(1);
		// Clamping a receiver rebases any tube meter on the new receiver and leaves the valve
		// closed.
		DeliveryTubeValveComponent valve = this.getDeliveryTubeValve();
		if(valve != null)
			this.setDeliveryTubeValve(
				valve.withOpen(false).beginReceiverSession(this.deliveryTubeInitialMeterMb()));
		held.method_57008(1, player);
		this.playClampSound(0.98f);
		this.sync();
		return true;
	}

	/**
	 * Removes the clamp eudiometer unless gas is still queued; the tube valve is
	 * closed and its receiver meter reset.
	 */
	public class_1799 withdrawGasReceiver()
	{
		if(this.hasPendingDeliveryGas())
			return class_1799.field_8037;
		// The valve is closed and the evolved-gas flag cleared before the receiver is detached.
		this.prepareDeliveryTubeForTransport();
		class_1799 receiver = this.gasReceiver;
		this.gasReceiver = class_1799.field_8037;
		DeliveryTubeValveComponent valve = this.getDeliveryTubeValve();
		// Meter restarts at zero because no receiver remains to meter from.
		if(valve != null)
			this.setDeliveryTubeValve(valve.withOpen(false).beginReceiverSession(0));
		if(!receiver.method_7960())
			this.playReleaseSound(0.96f);
		this.sync();
		return receiver;
	}

	/**
	 * Queues evolved gas for the connected eudiometer.  Nothing is captured
	 * without a connected receiver or while the valve is on the ambient route.
	 */
	public GasRouting routeGas(SolutionComponent incoming)
	{
		DeliveryTubeValveComponent valve = this.getDeliveryTubeValve();
		// Also returns NOT_CONNECTED for null or non-gas input, so callers handle every refusal
		// the same way.
		if(!this.hasConnectedEudiometerReceiver() || valve == null || valve.isAmbientRoute()
			|| incoming == null || !incoming.isGas())
			return GasRouting.NOT_CONNECTED;
		// The enqueue must conserve volume: 30 mB queued plus 20 mB incoming must yield exactly
		// 50, otherwise the queue is left as it was and nothing is captured. The sum is taken as a
		// long so large volumes cannot overflow.
		SolutionComponent next = DeliveryTubeGasQueue.enqueue(this.pendingDeliveryGas, incoming);
		long expected = (long) (this.pendingDeliveryGas == null ? 0 : this.pendingDeliveryGas.getVolume())
			+ incoming.getVolume();
		if(next == null || next.getVolume() != expected)
			return GasRouting.NOT_CONNECTED;
		this.pendingDeliveryGas = next;
		this.receivingEvolvedGas = true;
		this.sync();
		return GasRouting.CAPTURED;
	}

	/**
	 * Places a portable gas container's contents in the eudiometer queue and
	 * empties the container.
	 *
	 * @return the queued volume in mB, or zero if no connected eudiometer exists
	 *         or the source would overfill it
	 */
	public int queuePortableGasSource(class_1799 sourceVessel)
	{
		// Only vessels whose profile can store gas are emptied.
		if(!VesselProfile.from(sourceVessel).map(VesselProfile::canStoreGas).orElse(false))
			return 0;
		SolutionComponent source = sourceVessel.method_57824(ModDataComponentTypes.SOLUTION);
		if(source == null || !source.isGas() || !this.hasConnectedEudiometerReceiver())
			return 0;
		SolutionComponent receiver = this.hasActiveClampEudiometerReceiver()
			? this.getClampEudiometerSample()
			: this.getImmersedEudiometerSample();
		// Counts the receiver's contents, the queue and the source together; with 60 mB in the
		// receiver, 20 queued and 30 offered, 110 is committed and must fit the eudiometer
		// capacity.
		long committedVolume = (long) (receiver == null ? 0 : receiver.getVolume())
			+ (this.pendingDeliveryGas == null ? 0 : this.pendingDeliveryGas.getVolume())
			+ source.getVolume();
		// Never empty the source into a route that cannot hold all of it.
		if(committedVolume > VesselProfile.EUDIOMETER.capacityMb())
			return 0;
		// Read before routing so the return value is the full source volume that was queued.
		int moved = source.getVolume();
		if(this.routeGas(source) != GasRouting.CAPTURED)
			return 0;
		// The source is emptied only after routeGas succeeded, so a refusal leaves its gas in
		// place.
		sourceVessel.method_57381(ModDataComponentTypes.SOLUTION);
		ModUtil.normalizeEmptyLabware(sourceVessel);
		this.sync();
		return moved;
	}

	/** Same as {@link #queuePortableGasSource}. */
	public int queueTestTubeGas(class_1799 sourceTube)
	{
		// Kept as a second entry point for test-tube callers.
		return this.queuePortableGasSource(sourceTube);
	}

	/**
	 * Closes an open valve.  The evolved-gas flag is kept while gas is still
	 * queued.
	 */
	public void prepareDeliveryTubeForTransport()
	{
		DeliveryTubeValveComponent valve = this.getDeliveryTubeValve();
		if(valve != null && valve.open())
			this.setDeliveryTubeValve(valve.withOpen(false));
		// While gas remains queued the flag stays set, so the queue still owns the sealed route.
		if(!this.hasPendingDeliveryGas())
			this.receivingEvolvedGas = false;
	}

	private int captureIntoClampReceiver(SolutionComponent incoming)
	{
		if(!this.hasActiveClampEudiometerReceiver())
			return 0;
		// The transfer is bounded by the eudiometer capacity; the return value is the mB actually
		// taken, 0 if nothing changed.
		GasChargingChemistry.Result result = GasChargingChemistry.transferBetweenSealedVessels(
			incoming,
			this.getClampEudiometerSample(),
			VesselProfile.EUDIOMETER.capacityMb());
		if(!result.changed())
			return 0;
		ModUtil.makeUnstackable(ModDataComponentTypes.SOLUTION, result.chargedSolution(), this.gasReceiver);
		this.sync();
		return result.movedMb();
	}

	/**
	 * Takes the receiving stand as a parameter; the valve tick passes this stand.
	 */
	private int captureIntoAssembly(TitrationStandBlockEntity receiver, SolutionComponent incoming)
	{
		if(this.field_11863 == null || !incoming.isGas() || !receiver.hasConnectedWaterBathEudiometerReceiver())
			return 0;
		GasChargingChemistry.Result result = EudiometerExperiment.transferFromTestTube(
			this.field_11863,
			incoming,
			receiver.getImmersedEudiometerSample());
		if(!result.changed())
			return 0;
		// Writing through setImmersedEudiometerSample also syncs.
		receiver.setImmersedEudiometerSample(result.chargedSolution());
		return result.movedMb();
	}

	/**
	 * Moves gas through an open valve each tick: queued gas first, then
	 * ambient collection or feeding the clamp's gas into the mounted vessel.
	 */
	private void tickDeliveryTubeValve(class_1937 world)
	{
		DeliveryTubeValveComponent storedValve = this.getDeliveryTubeValve();
		if(storedValve == null || !storedValve.open() || !this.hasConnectedEudiometerReceiver())
			return;
		// In feed mode the meter counts gas fed into the flask from zero, so it is not
		// re-synchronized to the receiver volume.
		boolean sourceFeed = this.isClampGasFeedMode();
		DeliveryTubeValveComponent valve = sourceFeed
			? storedValve
			: storedValve.synchronizeReceiverVolume(this.deliveryTubeInitialMeterMb());
		int moved = 0;
		int permitted = valve.permittedFlowMb();
		// Queued gas has priority on a sealed route. A pulse up to the permitted flow is offered
		// to the clamp first, then the water bath, and commitOfferedPulse keeps whatever neither
		// accepted in the queue.
		if(valve.isSealedSourceRoute() && permitted > 0 && this.pendingDeliveryGas != null)
		{
			DeliveryTubeGasQueue.Pulse offered = DeliveryTubeGasQueue.nextPulse(this.pendingDeliveryGas, permitted);
			SolutionComponent pulse = offered.released();
			if(pulse != null && pulse.getVolume() > 0)
			{
				int accepted = this.captureIntoClampReceiver(pulse);
				if(accepted <= 0)
					accepted = this.captureIntoAssembly(this, pulse);
				DeliveryTubeGasQueue.Pulse committed = DeliveryTubeGasQueue.commitOfferedPulse(
					this.pendingDeliveryGas,
					pulse.getVolume(),
					accepted);
				this.pendingDeliveryGas = committed.remaining();
				moved = accepted;
			}
		}
		else if(valve.isSealedSourceRoute() && permitted > 0 && this.receivingEvolvedGas)
		{
			// While evolved gas is arriving, the sealed route moves nothing else.
			moved = 0;
		}
		else if(valve.isAmbientRoute() && permitted > 0
			&& this.hasConnectedWaterBathEudiometerReceiver())
		{
			// The valve's permitted flow bounds each ambient pulse.
			moved = this.collectAmbientIntoWaterBath(world, permitted);
		}
		else if(valve.isSealedSourceRoute() && permitted > 0 && sourceFeed)
		{
			SolutionComponent sourceGas = this.getClampEudiometerSample();
			SolutionComponent destination = this.flask.method_57824(ModDataComponentTypes.SOLUTION);
			VesselProfile destinationProfile = VesselProfile.from(this.flask).orElse(null);
			if(sourceGas != null && destination != null && destinationProfile != null)
				moved = this.feedClampGasIntoMountedVessel(
					sourceGas, destination, destinationProfile, permitted);
		}
		else if(valve.isAmbientRoute() && permitted > 0
			&& this.hasActiveClampEudiometerReceiver())
		{
			// Only an empty clamp collects ambient air, and not while the
			// mounted vessel could take a gas charge.
			SolutionComponent sourceGas = this.getClampEudiometerSample();
			SolutionComponent destination = this.flask.method_57824(ModDataComponentTypes.SOLUTION);
			VesselProfile destinationProfile = VesselProfile.from(this.flask).orElse(null);
			if(sourceGas == null
				&& (destination == null || destinationProfile == null
					|| !destinationProfile.canReceiveGasCharge()))
				moved = this.collectAmbientIntoClamp(world, permitted);
		}
		// The valve advances by what actually moved; it is rewritten only when it changed,
		// although the stand syncs every tick the valve is open.
		DeliveryTubeValveComponent advanced = valve.afterTick(moved);
		if(!advanced.equals(storedValve))
			this.setDeliveryTubeValve(advanced);
		this.sync();
	}

	private int collectAmbientIntoWaterBath(class_1937 world, int permitted)
	{
		SolutionComponent current = this.getImmersedEudiometerSample();
		// Only an empty eudiometer or one already holding an ambient sample collects more, so
		// ambient air never mixes into a captured gas.
		if(current != null && !EudiometerExperiment.isAmbientSample(world, this.field_11867, current))
			return 0;
		int before = current == null ? 0 : current.getVolume();
		// Fills toward capacity: 30 mB with 10 permitted becomes 40 and returns 10; a full
		// eudiometer returns 0.
		int after = Math.min(VesselProfile.EUDIOMETER.capacityMb(), before + permitted);
		if(after <= before)
			return 0;
		this.setImmersedEudiometerSample(EudiometerExperiment.ambientSample(world, this.field_11867, after));
		return after - before;
	}

	private int collectAmbientIntoClamp(class_1937 world, int permitted)
	{
		SolutionComponent current = this.getClampEudiometerSample();
		// Same rule as the water-bath collection, applied to the clamp eudiometer.
		if(current != null && !EudiometerExperiment.isAmbientSample(world, this.field_11867, current))
			return 0;
		int before = current == null ? 0 : current.getVolume();
		int after = Math.min(VesselProfile.EUDIOMETER.capacityMb(), before + permitted);
		if(after <= before)
			return 0;
		ModUtil.makeUnstackable(
			ModDataComponentTypes.SOLUTION,
			EudiometerExperiment.ambientSample(world, this.field_11867, after),
			this.gasReceiver);
		return after - before;
	}

	private int feedClampGasIntoMountedVessel(
		SolutionComponent sourceGas,
		SolutionComponent destination,
		VesselProfile destinationProfile,
		int permitted)
	{
		// The charge is bounded by the flask capacity and the permitted flow; if nothing changed,
		// neither stack is touched.
		GasChargingChemistry.Result result = GasChargingChemistry.charge(
			sourceGas,
			destination,
			destinationProfile.capacityMb(),
			permitted);
		if(!result.changed())
			return 0;
		// An exhausted source leaves the eudiometer empty and normalized rather than holding a
		// zero-volume solution.
		if(result.sourceGas() == null)
		{
			this.gasReceiver.method_57381(ModDataComponentTypes.SOLUTION);
			ModUtil.normalizeEmptyLabware(this.gasReceiver);
		}
		else
			ModUtil.makeUnstackable(
				ModDataComponentTypes.SOLUTION,
				result.sourceGas(),
				this.gasReceiver);
		// The flask's contents changed, so its reagent metadata, calibration and active batch are
		// updated the same way as after other incoming changes.
		ModUtil.makeUnstackable(ModDataComponentTypes.SOLUTION, result.chargedSolution(), this.flask);
		PreparedReagentMetadata.afterUncertifiedIncomingMutation(this.flask);
		VesselCalibration.refresh(this.flask);
		this.reconcileActiveTitrationBatch(result.chargedSolution());
		return result.movedMb();
	}

	public enum GasRouting
	{
		NOT_CONNECTED,
		SAFE_VENTED,
		CAPTURED
	}

	public boolean insertCondenser(class_1799 held, class_1657 player)
	{
		if(!this.burette.method_7960() || !held.method_31574(ModItems.CONDENSER))
			return false;
		this.burette = held.method_46651(1);
		held.method_57008(1, player);
		this.playClampSound(0.88f);
		this.sync();
		return true;
	}

	public boolean isCondenserAttached()
	{
		return this.burette.method_31574(ModItems.CONDENSER);
	}

	public boolean insertDistillateReceiver(class_1799 held, class_1657 player)
	{
		// Requires a condenser in the upper slot and a graduated cylinder item; distill checks the
		// same item before each step.
		if(!this.isCondenserAttached() || !this.distillateReceiver.method_7960()
			|| held.method_7909() != ModBlocks.GRADUATED_CYLINDER.method_8389())
			return false;
		this.distillateReceiver = held.method_46651(1);
		held.method_57008(1, player);
		this.playClampSound(0.90f);
		this.sync();
		return true;
	}

	public class_1799 withdrawDistillateReceiver()
	{
		class_1799 receiver = this.distillateReceiver;
		this.distillateReceiver = class_1799.field_8037;
		if(!receiver.method_7960())
			this.playReleaseSound(0.90f);
		this.sync();
		return receiver;
	}

	public boolean insertFilterPaper(class_1799 held, class_1657 player)
	{
		// Paper can only go on a funnel, one sheet at a time.
		if(!this.isFunnelAttached() || !this.filterPaper.method_7960() || !held.method_31574(ModItems.FILTER_PAPER))
			return false;
		this.filterPaper = held.method_46651(1);
		held.method_57008(1, player);
		if(this.field_11863 != null && !this.field_11863.method_8608())
			this.field_11863.method_8396(null, this.field_11867, ModSounds.ITEM_PAPER_HANDLE, class_3419.field_15245, 0.18f, 1.0f);
		this.sync();
		return true;
	}

	public class_1799 withdrawFilterPaper()
	{
		class_1799 stack = this.filterPaper;
		this.filterPaper = class_1799.field_8037;
		this.sync();
		return stack;
	}

	public class_1799 withdrawFilteredOutput()
	{
		class_1799 stack = this.filteredOutput;
		this.filteredOutput = class_1799.field_8037;
		this.sync();
		return stack;
	}

	public boolean receiveIntoFunnel(@Nullable SolutionComponent incoming, @Nullable class_1657 player)
	{
		// Refused while the previous crystal is still in the output slot, so only one crystal
		// waits at a time.
		if(incoming == null || !this.isFunnelAttached() || !this.filterPaper.method_31574(ModItems.FILTER_PAPER)
			|| !this.filteredOutput.method_7960() || this.field_11863 == null)
			return false;
		MoleculeStorageComponent storage = MoleculeStorageComponent.get(this.field_11863);
		// Re-anchor the poured solution's temperature to the current tick.
		incoming = new SolutionComponent(
			incoming.getContents(),
			incoming.getTemperatureCelsiusAt(this.field_11863.method_8510()),
			incoming.isChromatographyResolved(),
			incoming.getMeasurementFlags(),
			this.field_11863.method_8510(),
			incoming.getPhysicalState(),
			incoming.getProcessMarkers());
		SolutionComponent flaskSolution = this.flask.method_57824(ModDataComponentTypes.SOLUTION);
		int receiverCapacity = VesselProfile.from(this.flask)
			.map(VesselProfile::capacityMb)
			.orElse(0);
		FiltrationCalculator.Transaction transaction = FiltrationCalculator.prepare(
			incoming,
			storage::get,
			!this.flask.method_7960(),
			flaskSolution,
			receiverCapacity);
		if(!transaction.ready())
		{
			if(player != null)
			{
				// READY cannot reach this switch because ready() was false; the throw guards that
				// assumption.
				String message = switch(transaction.status())
				{
					case INCOMPLETE_PROCESS -> "message.immersive-science.ring_stand.filter_incomplete_process";
					case NO_FILTERABLE_SOLID -> "message.immersive-science.ring_stand.no_filterable_solid";
					case RECEIVER_REQUIRED -> "message.immersive-science.ring_stand.filter_receiver_required";
					case RECEIVER_INCOMPATIBLE -> "message.immersive-science.ring_stand.filter_receiver_incompatible";
					case RECEIVER_TOO_FULL -> "message.immersive-science.ring_stand.filter_receiver_full";
					case READY -> throw new IllegalStateException("Ready filtration reported as failure");
				};
				player.method_7353(class_2561.method_43471(message), true);
			}
			return false;
		}
		FiltrationCalculator.Result result = transaction.separation();
		if(result == null)
			return false;
		// A filtrate is written to the flask only when liquid passes through; a fully precipitated
		// pour leaves the flask untouched.
		if(result.remaining() != null)
		{
			this.flask.method_57379(ModDataComponentTypes.SOLUTION, transaction.receiverSolution());
			PreparedReagentMetadata.afterUncertifiedIncomingMutation(this.flask);
			this.onMountedSolutionChanged(false);
			VesselCalibration.refresh(this.flask);
		}
		// Crystal mass is precipitated volume times the game rule, at least 1: 12 mB with a rule
		// value of 50 gives 600.
		int milligramsPerMb = this.field_11863.method_8450().method_8356(ModGameRules.CRYSTAL_MILLIGRAMS_PER_VOLUME_MB);
		int mass = Math.max(1, result.precipitatedVolume() * milligramsPerMb);
		this.filteredOutput = new class_1799(ModItems.CRYSTAL);
		this.filteredOutput.method_57379(ModDataComponentTypes.CRYSTAL,
			CrystalComponent.of(result.moleculeUuid(), storage, false, result.purityBasisPoints(), mass));
		// Filtration consumes the paper, turning it into used paper.
		this.filterPaper = new class_1799(ModItems.USED_FILTER_PAPER);
		if(player != null)
			player.method_7353(class_2561.method_43469("message.immersive-science.ring_stand.filtration_complete", result.precipitatedVolume()), true);
		this.sync();
		return true;
	}

	public enum DoseResult
	{
		DOSED,
		ENDPOINT,
		INVALID_ANALYTE,
		WRONG_TITRANT,
		NOT_READY,
		EMPTY,
		FULL,
		WAITING_FOR_OPERATOR,
		COMPLETE
	}

	public DoseResult dose(int amount, @Nullable class_1657 operator)
	{
		// Upper attachments that do not support metered dosing never deliver; a packed column
		// takes the chromatography path before any titration logic.
		if(!VesselProfile.from(this.burette).map(VesselProfile::supportsMeteredDosing).orElse(false))
			return DoseResult.NOT_READY;
		if(this.columnPacked)
			return this.doseColumn(amount, operator);

		SolutionComponent titrant = this.burette.method_57824(ModDataComponentTypes.SOLUTION);
		SolutionComponent analyte = this.flask.method_57824(ModDataComponentTypes.SOLUTION);
		if(this.flask.method_7960() || titrant == null || amount <= 0)
			return DoseResult.NOT_READY;
		if(analyte == null)
			return DoseResult.INVALID_ANALYTE;

		int maxCapacity = VesselProfile.from(this.flask)
			.map(VesselProfile::capacityMb)
			.orElse(VesselProfile.ERLENMEYER_FLASK.capacityMb());
		// An automatic stopcock that closes at the endpoint stops further delivery; this is
		// checked before FULL so a full completed flask reports COMPLETE.
		if(this.complete && BuretteFlowPolicy.closesAtEndpoint(this.automaticStopcock))
			return DoseResult.COMPLETE;
		if(analyte.getVolume() >= maxCapacity)
			return DoseResult.FULL;
		// Past a recorded endpoint a manual burette keeps delivering without
		// re-evaluating the titration.
		if(this.complete)
			return this.dosePastRecordedEndpoint(titrant, analyte, amount, maxCapacity);
		// Server-side refresh of intrinsic chemistry; identity comparison detects a change, and
		// the stacks are rewritten and synced only then.
		if(this.field_11863 != null && !this.field_11863.method_8608())
		{
			MoleculeStorageComponent storage = MoleculeStorageComponent.get(this.field_11863);
			SolutionComponent refreshedTitrant = titrant.refreshIntrinsicProperties(storage);
			SolutionComponent refreshedAnalyte = analyte.refreshIntrinsicProperties(storage);
			boolean refreshedChemistry = refreshedTitrant != titrant || refreshedAnalyte != analyte;
			if(refreshedTitrant != titrant)
			{
				titrant = refreshedTitrant;
				this.burette.method_57379(ModDataComponentTypes.SOLUTION, refreshedTitrant);
			}
			if(refreshedAnalyte != analyte)
			{
				analyte = refreshedAnalyte;
				this.flask.method_57379(ModDataComponentTypes.SOLUTION, refreshedAnalyte);
			}
			if(refreshedChemistry)
				this.sync();
		}
		// The trace is any prepared-reagent record and continues a session; only a verified
		// standard can be split exactly or start a new session.
		PreparedReagentComponent titrantTrace = PreparedReagentMetadata.getPreparedReagent(this.burette).orElse(null);
		PreparedReagentComponent titrantStandard = PreparedReagentMetadata.getVerifiedStandard(this.burette).orElse(null);
		// Reconciled first so the batch id used below matches the analyte's current markers.
		this.reconcileActiveTitrationBatch(analyte);
		boolean continuingQuantitativeSession = this.isCompatibleQuantitativeStandard(titrantTrace);
		// Inside an admitted session, a changed standard ends quantitative tracking, while a
		// preserved session that cannot dose now returns NOT_READY without delivering.
		if(this.titrationQuantitativeBaselineValid && this.titrationStandardLotId != null)
		{
			TitrationSessionLifecycle.StandardContinuity continuity =
				TitrationSessionLifecycle.standardContinuity(
					continuingQuantitativeSession,
					titrantStandard != null);
			if(!continuity.preservesSession())
			{
				this.invalidateQuantitativeSession();
				continuingQuantitativeSession = false;
			}
			else if(!continuity.canDose())
				return DoseResult.NOT_READY;
		}
		// A continuing session judges the pair from the recorded initial side and capacity instead
		// of the analyte's current state.
		TitrationChemistry.PairEvaluation pairing = continuingQuantitativeSession
			? TitrationChemistry.evaluateAssayedPair(
				this.initialAnalyteSide(),
				this.titrationInitialAnalyteEquivalentNumerator,
				titrant.getAcidBaseState())
			: TitrationChemistry.evaluatePair(analyte.getAcidBaseState(), titrant.getAcidBaseState());
		if(!pairing.valid())
			return pairing.failure() == TitrationChemistry.Failure.ANALYTE_NEUTRAL
				? DoseResult.INVALID_ANALYTE : DoseResult.WRONG_TITRANT;

		// The latch lets only the session's operator dose; if none is claimed or the owner is
		// offline, nothing is delivered.
		class_1657 effectiveOperator = this.resolveOrClaimTitrationOperator(operator);
		if(effectiveOperator == null || !this.sessionLatch().allowsMutationBy(effectiveOperator.method_5667()))
			return DoseResult.WAITING_FOR_OPERATOR;

		// A verified standard is split exactly so the analyte share of the
		// aliquot is known; other titrants use a plain transfer.
		int requested = Math.min(amount, maxCapacity - analyte.getVolume());
		// Stays -1 for a plain transfer; 0 after an exact split means the aliquot was carrier
		// only, which selects evaluateCarrierOnlyDose.
		int retainingAnalyteVolume = -1;
		SolutionComponent retainedTitrant;
		SolutionComponent deliveredAliquot;
		if(titrantStandard != null)
		{
			Optional<TitrationChemistry.ExactAliquot> exact =
				TitrationChemistry.splitExactStandard(titrant, titrantStandard, requested);
			if(exact.isEmpty())
				return DoseResult.NOT_READY;
			retainedTitrant = exact.get().retained();
			deliveredAliquot = exact.get().aliquot();
			retainingAnalyteVolume = exact.get().analyteVolumeMb();
		}
		else
		{
			SolutionComponent.Transfer aliquot = new SolutionComponent.Transfer(titrant, null).compute(requested);
			if(aliquot.to() == null)
				return DoseResult.EMPTY;
			retainedTitrant = aliquot.from();
			deliveredAliquot = aliquot.to();
		}

		// The aliquot is mixed into the analyte without exceeding flask capacity.
		SolutionComponent.Transfer result = new SolutionComponent.Transfer(deliveredAliquot, analyte)
			.compute(maxCapacity);
		SolutionComponent receiver = result.to();
		if(receiver == null)
			return DoseResult.NOT_READY;
		// Completion already recorded on the marker is passed in so the outcome can build on it.
		int previousCompletion = this.activeTitrationBatch == null ? 0 : analyte.getProcessMarker(this.activeTitrationBatch)
			.map(SolutionComponent.ProcessMarker::completionPercent).orElse(0);
		// The first verified-standard dose into an untouched baseline admits a session here;
		// tryStartQuantitativeSession changes state as a side effect.
		boolean quantitativeDose = continuingQuantitativeSession
			|| this.tryStartQuantitativeSession(titrantStandard, analyte);
		// Only the analyte share of the exact split counts toward equivalents; the -1 sentinel is
		// raised to 0.
		long doseEquivalentNumerator = quantitativeDose
			? TitrationChemistry.physicalEquivalentNumerator(Math.max(0, retainingAnalyteVolume))
			: 0L;
		// Three evaluations: assayed for a quantitative session, carrier-only for a standard
		// aliquot with no analyte share, plain otherwise.
		TitrationChemistry.DoseOutcome outcome = quantitativeDose
			? TitrationChemistry.evaluateAssayedDose(
				this.initialAnalyteSide(),
				titrant.getAcidBaseState(),
				receiver.getAcidBaseState(),
				this.titrationInitialAnalyteEquivalentNumerator,
				this.titrationDeliveredEquivalentNumerator,
				doseEquivalentNumerator,
				previousCompletion)
			: titrantStandard != null && retainingAnalyteVolume == 0
				? TitrationChemistry.evaluateCarrierOnlyDose(
					analyte.getAcidBaseState(), receiver.getAcidBaseState(), previousCompletion)
				: TitrationChemistry.evaluateDose(
					analyte.getAcidBaseState(), deliveredAliquot.getAcidBaseState(),
					receiver.getAcidBaseState(), previousCompletion);
		if(!outcome.valid())
			return outcome.failure() == TitrationChemistry.Failure.ANALYTE_NEUTRAL
				? DoseResult.INVALID_ANALYTE : DoseResult.WRONG_TITRANT;
		// A failed outcome returned above before this point, so equivalents are added and the
		// burette emptied only for a valid dose.
		if(quantitativeDose)
			this.titrationDeliveredEquivalentNumerator = TitrationChemistry.accumulateEquivalentNumerator(
				this.titrationDeliveredEquivalentNumerator, doseEquivalentNumerator);
		else
			// A dose outside a standard session ends quantitative tracking.
			this.invalidateQuantitativeSession();
		if(retainedTitrant == null)
		{
			this.burette.method_57381(ModDataComponentTypes.SOLUTION);
			// An emptied burette also drops its calibration.
			this.burette.method_57381(ModDataComponentTypes.CALIBRATED_SOLUTION);
		}
		else
			this.burette.method_57379(ModDataComponentTypes.SOLUTION, retainedTitrant);
		// Metadata is updated from the before and after titrant so reagent records follow the
		// outgoing change.
		PreparedReagentMetadata.afterOutgoingMutation(this.burette, titrant, retainedTitrant);
		int ph = receiver.getPhTimesTen();
		this.titrantDelivered += deliveredAliquot.getVolume();

		// Endpoint sets complete before the report so later doses go through
		// dosePastRecordedEndpoint or are stopped.
		if(outcome.endpoint())
		{
			this.complete = true;
			if(BuretteFlowPolicy.closesAtEndpoint(this.automaticStopcock))
			{
				// Closing the stopcock resets the dose setting.
				this.doseIndex = 0;
				this.playBuretteStopcockSound(0.84f);
			}
			// At most one report per session; titrationReportIssued survives saving and is reset
			// only by a new or restored session.
			if(!this.titrationReportIssued)
			{
				// Only a fully recorded standard session yields a quantitative
				// analyte density.
				boolean quantitativeStandard = quantitativeDose
					&& this.titrationQuantitativeBaselineValid && this.titrationStandardLotId != null
					&& this.titrationStandardDensityBasisPoints > 0
					&& this.titrationStandardRatioNumerator > 0
					&& this.titrationStandardRatioDenominator > 0
					&& this.titrationInitialAnalyteEquivalentNumerator > 0L;
				int analyteDensity = quantitativeStandard
					? TitrationChemistry.analyteEquivalentDensityBasisPoints(
						this.titrationDeliveredEquivalentNumerator,
						this.titrationInitialAnalyteEquivalentNumerator,
						this.startingAnalyte)
					: 0;
				// A calculation that yields zero also demotes the report to non-quantitative.
				quantitativeStandard = quantitativeStandard && analyteDensity > 0;
				TitrationAnalysisReport report = new TitrationAnalysisReport(
					outcome.analyteSide(),
					this.titrantDelivered,
					ph,
					outcome.estimatedInitialAnalyteCapacityUnits(),
					outcome.overshootUnits(),
					titrantStandard != null,
					quantitativeStandard ? Optional.of(this.titrationStandardLotId) : Optional.empty(),
					quantitativeStandard ? this.startingAnalyte : 0,
					quantitativeStandard ? this.titrationStandardDensityBasisPoints : 0,
					quantitativeStandard ? analyteDensity : 0,
					Optional.ofNullable(this.titrationAnalyteUuid));
				// The research record, milestone and message go to the resolved operator, who may
				// be online elsewhere rather than the player who turned the stopcock.
				ChemistryResearchComponent research = ChemistryResearchComponent.get(effectiveOperator);
				research.recordObservation(true, report.toNotebookObservation());
				research.recordSolutionObservation(receiver, report.toNotebookObservation());
				if(effectiveOperator instanceof class_3222 server)
					ChemistryMilestones.grant(server, ChemistryMilestones.Milestone.TITRATION);
				effectiveOperator.method_7353(class_2561.method_43471("message.immersive-science.titration.endpoint"), true);
				this.titrationReportIssued = true;
			}
		}
		// At the endpoint the marker is removed, so the flask no longer appears resumable.
		if(this.complete)
		{
			// A completed titration leaves no process marker on the analyte.
			if(this.activeTitrationBatch != null)
				receiver = receiver.withoutProcessMarker(this.activeTitrationBatch);
			this.activeTitrationBatch = null;
		}
		else
		{
			// The first incomplete dose creates the batch id; later doses reuse it.
			if(this.activeTitrationBatch == null)
				this.activeTitrationBatch = UUID.randomUUID();
			SolutionComponent.ProcessMarker marker = new SolutionComponent.ProcessMarker(
				this.activeTitrationBatch,
				SolutionComponent.ProcessKind.TITRATING,
				outcome.completionPercent());
			// A lineage travels with the marker only while a quantitative baseline is valid, so a
			// flask moved elsewhere can resume the full session.
			if(this.titrationQuantitativeBaselineValid)
				marker = marker.withTitrationLineage(this.captureTitrationLineage(receiver.getVolume()));
			receiver = receiver.withProcessMarker(marker);
		}
		this.flask.method_57379(ModDataComponentTypes.SOLUTION, receiver);
		PreparedReagentMetadata.afterUncertifiedIncomingMutation(this.flask);
		VesselCalibration.refresh(this.flask);
		this.updateComparators();
		this.sync();
		// Particle count follows the requested amount, held within 1..5.
		if(this.field_11863 instanceof class_3218 server)
			server.method_14199(class_9381.method_58256(class_2398.field_11226, titrant.getColor()),
				this.field_11867.method_10263() + 0.52, this.field_11867.method_10264() + 0.56, this.field_11867.method_10260() + 0.48,
				Math.max(1, Math.min(5, amount)), 0.012, 0.035, 0.012, 0.01);
		this.playBuretteDripSound(deliveredAliquot.getVolume());
		return this.complete ? DoseResult.ENDPOINT : DoseResult.DOSED;
	}

	/**
	 * Delivers titrant after the recorded endpoint without changing the
	 * endpoint state or issuing another report.
	 */
	private DoseResult dosePastRecordedEndpoint(
		SolutionComponent titrant,
		SolutionComponent analyte,
		int amount,
		int maxCapacity)
	{
		// Past the endpoint the titration is not re-evaluated; only volumes move, and the marker
		// and completion state are untouched.
		int free = Math.max(0, maxCapacity - analyte.getVolume());
		if(free <= 0)
			return DoseResult.FULL;
		SolutionComponent.Transfer aliquot = new SolutionComponent.Transfer(titrant, null)
			.compute(Math.min(amount, free));
		if(aliquot.to() == null)
			return DoseResult.EMPTY;
		SolutionComponent retained = aliquot.from();
		int delivered = aliquot.to().getVolume();
		SolutionComponent.Transfer mixed = new SolutionComponent.Transfer(aliquot.to(), analyte)
			.compute(maxCapacity);
		if(mixed.to() == null)
			return DoseResult.FULL;
		if(retained == null)
		{
			this.burette.method_57381(ModDataComponentTypes.SOLUTION);
			this.burette.method_57381(ModDataComponentTypes.CALIBRATED_SOLUTION);
		}
		else
			this.burette.method_57379(ModDataComponentTypes.SOLUTION, retained);
		PreparedReagentMetadata.afterOutgoingMutation(this.burette, titrant, retained);
		this.flask.method_57379(ModDataComponentTypes.SOLUTION, mixed.to());
		PreparedReagentMetadata.afterUncertifiedIncomingMutation(this.flask);
		VesselCalibration.refresh(this.flask);
		this.titrantDelivered += delivered;
		this.sync();
		if(this.field_11863 instanceof class_3218 server)
			server.method_14199(class_9381.method_58256(class_2398.field_11226, titrant.getColor()),
				this.field_11867.method_10263() + 0.52, this.field_11867.method_10264() + 0.56, this.field_11867.method_10260() + 0.48,
				Math.max(1, Math.min(5, delivered)), 0.012, 0.035, 0.012, 0.01);
		this.playBuretteDripSound(delivered);
		return DoseResult.DOSED;
	}

	private @Nullable class_1657 resolveOrClaimTitrationOperator(@Nullable class_1657 operator)
	{
		// The latch may record the caller as operator when none is set; a null caller claims
		// nothing.
		this.applySessionLatch(this.sessionLatch().claim(operator == null ? null : operator.method_5667()));
		if(this.titrationOperatorUuid == null)
			return null;
		if(operator != null && this.titrationOperatorUuid.equals(operator.method_5667()))
			return operator;
		// A different or null caller falls back to the recorded operator through the server's
		// player list by UUID; otherwise null is returned.
		if(this.field_11863 instanceof class_3218 server)
			return server.method_8503().method_3760().method_14602(this.titrationOperatorUuid);
		return null;
	}

	private @Nullable UUID findResumableTitrationBatch()
	{
		// Passed to DATA_HELPER with the active-batch field for resuming after load.
		return TitrationProgress.soleIncompleteBatch(this.flask.method_57824(ModDataComponentTypes.SOLUTION));
	}

	/**
	 * Keeps the active batch only while the analyte still carries its incomplete
	 * titration marker; otherwise adopts the sole incomplete batch, if any.
	 */
	private void reconcileActiveTitrationBatch(@Nullable SolutionComponent analyte)
	{
		// Still valid only if the analyte carries an incomplete TITRATING marker under this id;
		// otherwise the sole incomplete batch is adopted, which may be null.
		boolean activeStillBelongsToAnalyte = this.activeTitrationBatch != null && analyte != null
			&& analyte.getProcessMarker(this.activeTitrationBatch)
			.filter(marker -> marker.kind() == SolutionComponent.ProcessKind.TITRATING && marker.isIncomplete())
			.isPresent();
		if(!activeStillBelongsToAnalyte)
			this.activeTitrationBatch = TitrationProgress.soleIncompleteBatch(analyte);
	}

	private boolean tryStartQuantitativeSession(@Nullable PreparedReagentComponent standard, SolutionComponent initialAnalyte)
	{
		// A matching admitted standard simply continues.
		if(this.isCompatibleQuantitativeStandard(standard))
			return true;
		// A new standard is admitted only on a valid baseline with no standard yet, no titrant
		// delivered, positive density and a non-neutral side.
		if(!this.titrationQuantitativeBaselineValid || this.titrationStandardLotId != null
			|| this.titrantDelivered != 0 || standard == null
			|| standard.equivalentDensityBasisPoints() <= 0 || standard.analyteSideCode() == 0)
			return false;
		// Missing baseline values are filled from the analyte as it was before this dose.
		if(this.titrationInitialAnalyteEquivalentNumerator <= 0L)
			this.titrationInitialAnalyteEquivalentNumerator = TitrationChemistry.capacityEquivalentNumerator(initialAnalyte.getAcidBaseState());
		TitrationChemistry.Side initialSide = this.initialAnalyteSide();
		if(initialSide == TitrationChemistry.Side.NEUTRAL)
		{
			initialSide = TitrationChemistry.sideOf(initialAnalyte.getAcidBaseState());
			this.titrationInitialAnalyteSideCode = sideCode(initialSide);
		}
		if(this.titrationAnalyteUuid == null)
			this.titrationAnalyteUuid = soleMolecularAnalyte(initialAnalyte);
		// The standard must oppose the analyte: an acidic analyte (-1) needs a standard whose side
		// code is 1. Any mismatch ends the session.
		if(initialSide == TitrationChemistry.Side.NEUTRAL
			|| this.titrationInitialAnalyteEquivalentNumerator <= 0L
			|| standard.analyteSideCode() != -sideCode(initialSide))
		{
			this.invalidateQuantitativeSession();
			return false;
		}
		// From here on every later addition must match these values through
		// isCompatibleQuantitativeStandard.
		this.titrationStandardLotId = standard.lotId();
		this.titrationStandardDensityBasisPoints = standard.equivalentDensityBasisPoints();
		this.titrationStandardRatioNumerator = standard.analyteRatioNumerator();
		this.titrationStandardRatioDenominator = standard.analyteRatioDenominator();
		this.titrationStandardSideCode = standard.analyteSideCode();
		this.titrationStandardAnalyteUuid = standard.analyteUuid();
		this.titrationDeliveredEquivalentNumerator = 0L;
		return true;
	}

	private boolean isCompatibleQuantitativeStandard(@Nullable PreparedReagentComponent standard)
	{
		// All recorded fields must be populated and equal to the offered standard's, with the lot
		// compared by sameStandardAssay, and the standard side must be the negation of the
		// analyte's initial side.
		return this.titrationQuantitativeBaselineValid && this.titrationStandardLotId != null
			&& this.titrationStandardDensityBasisPoints > 0
			&& this.titrationStandardRatioNumerator > 0
			&& this.titrationStandardRatioDenominator > 0
			&& this.titrationStandardSideCode != 0
			&& this.titrationStandardAnalyteUuid != null
			&& this.titrationInitialAnalyteEquivalentNumerator > 0L
			&& this.initialAnalyteSide() != TitrationChemistry.Side.NEUTRAL
			&& standard != null
			&& TitrationChemistry.sameStandardAssay(
				this.titrationStandardLotId, this.titrationStandardDensityBasisPoints,
				standard.lotId(), standard.equivalentDensityBasisPoints())
			&& this.titrationStandardRatioNumerator == standard.analyteRatioNumerator()
			&& this.titrationStandardRatioDenominator == standard.analyteRatioDenominator()
			&& this.titrationStandardSideCode == standard.analyteSideCode()
			&& this.titrationStandardAnalyteUuid.equals(standard.analyteUuid())
			&& this.titrationStandardSideCode == -this.titrationInitialAnalyteSideCode;
	}

	private void resetQuantitativeSession(@Nullable SolutionComponent initialAnalyte, boolean valid)
	{
		// A null analyte reads as neutral with zero capacity, which forces the baseline invalid.
		TitrationChemistry.Side initialSide = initialAnalyte == null
			? TitrationChemistry.Side.NEUTRAL
			: TitrationChemistry.sideOf(initialAnalyte.getAcidBaseState());
		long analyteCapacity = initialAnalyte == null ? 0L
			: TitrationChemistry.capacityEquivalentNumerator(initialAnalyte.getAcidBaseState());
		// A baseline is valid only when requested and the analyte is non-neutral with positive
		// capacity; with valid false every field ends cleared.
		this.titrationQuantitativeBaselineValid = valid && initialSide != TitrationChemistry.Side.NEUTRAL && analyteCapacity > 0L;
		this.titrationStandardLotId = null;
		this.titrationStandardDensityBasisPoints = 0;
		this.titrationStandardRatioNumerator = 0;
		this.titrationStandardRatioDenominator = 1;
		this.titrationStandardSideCode = 0;
		this.titrationStandardAnalyteUuid = null;
		this.titrationDeliveredEquivalentNumerator = 0L;
		this.titrationInitialAnalyteEquivalentNumerator = this.titrationQuantitativeBaselineValid ? analyteCapacity : 0L;
		this.titrationInitialAnalyteSideCode = this.titrationQuantitativeBaselineValid ? sideCode(initialSide) : 0;
		this.titrationAnalyteUuid = this.titrationQuantitativeBaselineValid ? soleMolecularAnalyte(initialAnalyte) : null;
	}

	private void invalidateQuantitativeSession()
	{
		// The marker's lineage is stripped first so the flask cannot restore a session this stand
		// has ended.
		this.clearPortableTitrationLineage();
		this.titrationQuantitativeBaselineValid = false;
		this.titrationStandardLotId = null;
		this.titrationStandardDensityBasisPoints = 0;
		this.titrationStandardRatioNumerator = 0;
		this.titrationStandardRatioDenominator = 1;
		this.titrationStandardSideCode = 0;
		this.titrationStandardAnalyteUuid = null;
		this.titrationDeliveredEquivalentNumerator = 0L;
		this.titrationInitialAnalyteEquivalentNumerator = 0L;
		this.titrationInitialAnalyteSideCode = 0;
	}

	private void clearPortableTitrationLineage()
	{
		// Nothing to strip without an active batch, a mounted flask or a solution.
		if(this.activeTitrationBatch == null || this.flask.method_7960())
			return;
		SolutionComponent solution = this.flask.method_57824(ModDataComponentTypes.SOLUTION);
		if(solution == null)
			return;
		SolutionComponent.ProcessMarker marker = solution.getProcessMarker(this.activeTitrationBatch).orElse(null);
		// The marker is rewritten without its lineage, keeping batch, kind and completion, so the
		// titration itself stays resumable.
		if(marker != null && !marker.titrationLineage().isEmpty())
			this.flask.method_57379(ModDataComponentTypes.SOLUTION, solution.withProcessMarker(new SolutionComponent.ProcessMarker(
				marker.batchId(),
				marker.kind(),
				marker.completionPercent())));
	}

	private TitrationChemistry.Side initialAnalyteSide()
	{
		// Inverse of sideCode; any other stored value reads as neutral.
		return switch(this.titrationInitialAnalyteSideCode)
		{
			case -1 -> TitrationChemistry.Side.ACIDIC;
			case 1 -> TitrationChemistry.Side.BASIC;
			default -> TitrationChemistry.Side.NEUTRAL;
		};
	}

	private static int sideCode(TitrationChemistry.Side side)
	{
		return switch(side)
		{
			case ACIDIC -> -1;
			case BASIC -> 1;
			case NEUTRAL -> 0;
		};
	}

	/**
	 * Returns the only dissolved molecule.  Water, deionized water, oil and
	 * ethanol are ignored; any other substance or a second molecule makes the
	 * analyte ambiguous.
	 */
	private static @Nullable UUID soleMolecularAnalyte(@Nullable SolutionComponent solution)
	{
		if(solution == null)
			return null;
		UUID sole = null;
		for(SolutionComponent.Contents content : solution.getContents())
		{
			if(content instanceof SolutionComponent.MoleculeContents molecule)
			{
				// Repeated entries of the same molecule do not make it ambiguous; only a second
				// distinct molecule does.
				if(sole != null && !sole.equals(molecule.uuid()))
					return null;
				sole = molecule.uuid();
				continue;
			}
			if(content instanceof SolutionComponent.SubstanceContents substance
				&& substance.substance() != SolutionComponent.Substance.WATER
				&& substance.substance() != SolutionComponent.Substance.DEIONIZED_WATER
				&& substance.substance() != SolutionComponent.Substance.OIL
				&& substance.substance() != SolutionComponent.Substance.ETHANOL)
				return null;
		}
		return sole;
	}

	/** Called after the solution in the upper attachment or in the flask changes. */
	public void onMountedSolutionChanged(boolean burette)
	{
		if(burette)
		{
			// Any change in the upper attachment goes through the latch before the session is
			// re-examined.
			this.applySessionLatch(this.sessionLatch().afterUpperAttachmentChange());
			SolutionComponent source = this.burette.method_57824(ModDataComponentTypes.SOLUTION);
			// Once titrant has been delivered, the starting volume is kept so the report still
			// measures from the original fill.
			if(this.titrantDelivered == 0)
				this.startingTitrant = source == null ? 0 : source.getVolume();
			if(this.complete)
				return;
			// Titrant changed mid-session. With no standard admitted yet, quantitative tracking
			// ends; with one admitted, a new non-empty titrant that is not the same standard ends
			// it, while an emptied burette keeps it.
			if(this.titrantDelivered > 0 && this.titrationQuantitativeBaselineValid)
			{
				if(this.titrationStandardLotId == null)
					this.invalidateQuantitativeSession();
				else if(source != null
					&& !this.isCompatibleQuantitativeStandard(PreparedReagentMetadata.getPreparedReagent(this.burette).orElse(null)))
					this.invalidateQuantitativeSession();
			}
		}
		else
		{
			SolutionComponent analyte = this.flask.method_57824(ModDataComponentTypes.SOLUTION);
			this.reconcileActiveTitrationBatch(analyte);
			// A finished or unmarked analyte starts a fresh session; otherwise the marker decides
			// between restoring and ending quantitative tracking.
			if(this.complete || this.activeTitrationBatch == null)
				this.beginFlaskSession(analyte);
			else
			{
				SolutionComponent.ProcessMarker marker = analyte == null ? null
					: analyte.getProcessMarker(this.activeTitrationBatch).orElse(null);
				TitrationSessionLineage lineage = marker == null ? null
					: marker.titrationLineage()
						.filter(value -> value.canRestore(analyte.getVolume()))
						.orElse(null);
				if(lineage != null)
					this.restoreTitrationLineage(lineage);
				else
				{
					// Without a restorable lineage the quantitative session ends,
					// and the stale lineage is stripped from the marker.
					this.invalidateQuantitativeSession();
					this.titrationAnalyteUuid = null;
					// A lineage that no longer fits the volume is removed from the marker, while
					// the marker itself is kept.
					if(analyte != null && marker != null && marker.titrationLineage().isPresent())
						this.flask.method_57379(ModDataComponentTypes.SOLUTION, analyte.withProcessMarker(
							new SolutionComponent.ProcessMarker(marker.batchId(), marker.kind(), marker.completionPercent())));
				}
			}
		}
	}

	private DoseResult doseColumn(int amount, @Nullable class_1657 player)
	{
		SolutionComponent receivedFeed = this.burette.method_57824(ModDataComponentTypes.SOLUTION);
		SolutionComponent receiver = this.flask.method_57824(ModDataComponentTypes.SOLUTION);
		// Only an actual burette can run a column, and it needs a mounted flask, feed and a
		// positive amount.
		if(!this.burette.method_31574(ModItems.BURETTE) || this.flask.method_7960() || receivedFeed == null || amount <= 0)
			return DoseResult.NOT_READY;
		// Gas-phase samples cannot be run through the column.
		if(!this.isLiquidColumnSampleCompatible(receivedFeed))
		{
			if(player != null)
				player.method_7353(class_2561.method_43471("message.immersive-science.column.gas_phase_rejected"), true);
			return DoseResult.NOT_READY;
		}
		SolutionComponent feed = receivedFeed;
		// The resolved flag is set once the player has resolved this mixture in research, and is
		// stored back on the burette.
		if(player != null && !feed.isChromatographyResolved()
			&& ChemistryResearchComponent.get(player).isMixtureResolved(feed.getMoleculeUuids()))
		{
			feed = feed.withChromatographyResolved(true);
			this.burette.method_57379(ModDataComponentTypes.SOLUTION, feed);
		}
		// No fraction flows until separation reaches 100 percent of requiredSeparationTicks.
		if(this.getColumnProgressPercent() < 100)
		{
			if(player != null)
				player.method_7353(class_2561.method_43470("Column bands are still separating: " + this.getColumnProgressPercent() + "%"), true);
			return DoseResult.NOT_READY;
		}
		if(player != null)
			ChemistryResearchComponent.get(player).discoverColumnSubstances(feed.getMoleculeUuids());
		// Column collection uses a fixed 500 mB limit rather than the flask profile: 420 mB
		// already collected leaves 80.
		int free = 500 - (receiver == null ? 0 : receiver.getVolume());
		if(free <= 0)
			return DoseResult.FULL;
		if(this.isColumnFractionPaused())
			return DoseResult.NOT_READY;

		MoleculeStorageComponent storage = this.field_11863 == null ? null : MoleculeStorageComponent.get(this.field_11863);
		// The component with the lowest retention elutes next.
		SolutionComponent.Contents selected = nextColumnFraction(feed, storage);
		if(selected == null)
			return DoseResult.EMPTY;

		// When a new component reaches the outlet, an automatic stopcock closes;
		// a manual column pauses before the next fraction.
		String key = ColumnStateComponent.keyOf(selected);
		String lastEluted = this.getLastElutedKey();
		// The first fraction flows freely. When a different component reaches the outlet, its key
		// is recorded and nothing moves this call: an automatic stopcock closes, a manual column
		// pauses for COLUMN_FRACTION_PAUSE_TICKS; afterwards the recorded key matches and flow
		// resumes.
		if(lastEluted != null && !lastEluted.equals(key))
		{
			this.setLastElutedKey(key);
			if(this.automaticStopcock)
			{
				this.doseIndex = 0;
				this.playBuretteStopcockSound(0.84f);
				this.sync();
				if(player != null)
					player.method_7353(class_2561.method_43471("message.immersive-science.column.auto_stopcock_closed"), true);
				return DoseResult.COMPLETE;
			}
			this.setColumnPauseTicks(COLUMN_FRACTION_PAUSE_TICKS);
			this.sync();
			if(player != null)
				player.method_7353(class_2561.method_43471("message.immersive-science.column.fraction_ready"), true);
			return DoseResult.COMPLETE;
		}

		// Moves the least of request, headroom and the component's volume; a fully drained
		// component is removed from the feed.
		int moved = Math.min(Math.min(amount, free), selected.volume());
		List<SolutionComponent.Contents> remaining = new ArrayList<>(feed.getContents());
		int selectedIndex = remaining.indexOf(selected);
		if(moved == selected.volume())
			remaining.remove(selectedIndex);
		else
			remaining.set(selectedIndex, selected.withVolume(selected.volume() - moved));
		long moveTick = this.field_11863 == null ? feed.getTemperatureSetAtTick() : this.field_11863.method_8510();
		// Process markers are split between the fraction and the retained feed by the moved share
		// of the feed volume.
		SolutionComponent.ProcessMarkerPartition processMarkers = SolutionComponent.partitionProcessMarkers(
			feed.getProcessMarkers(), moved, feed.getVolume());
		SolutionComponent fraction = new SolutionComponent(List.of(selected.withVolume(moved)),
			feed.getTemperatureCelsiusAt(moveTick), feed.isChromatographyResolved(), feed.getMeasurementFlags(), moveTick,
			feed.getPhysicalState(), processMarkers.moved());
		// The fraction merges into whatever the flask already holds, again capped at 500.
		SolutionComponent.Transfer transfer = new SolutionComponent.Transfer(fraction, receiver).compute(500);
		if(transfer.to() == null)
			return DoseResult.FULL;
		if(remaining.isEmpty())
			this.burette.method_57381(ModDataComponentTypes.SOLUTION);
		else
			this.burette.method_57379(ModDataComponentTypes.SOLUTION, new SolutionComponent(List.copyOf(remaining),
				feed.getTemperatureCelsiusAt(moveTick), feed.isChromatographyResolved(), feed.getMeasurementFlags(),
				moveTick, feed.getPhysicalState(), processMarkers.retained()));
		this.flask.method_57379(ModDataComponentTypes.SOLUTION, transfer.to());
		PreparedReagentMetadata.afterUncertifiedIncomingMutation(this.burette);
		PreparedReagentMetadata.afterUncertifiedIncomingMutation(this.flask);
		VesselCalibration.refresh(this.flask);

		// Column progress advances by the moved volume against what remains, and the eluted key is
		// recorded for the next call.
		ColumnStateComponent column = this.burette.method_57825(
			ModDataComponentTypes.COLUMN_STATE, ColumnStateComponent.fresh(feed.getVolume()));
		this.burette.method_57379(ModDataComponentTypes.COLUMN_STATE,
			column.advance(moved, remaining.stream().mapToInt(SolutionComponent.Contents::volume).sum())
				.withLastElutedKey(key));
		if(player instanceof class_3222 server)
			ChemistryMilestones.grant(server, ChemistryMilestones.Milestone.SEPARATION);
		this.sync();
		this.playBuretteDripSound(moved);
		// COMPLETE once the feed is empty.
		return remaining.isEmpty() ? DoseResult.COMPLETE : DoseResult.DOSED;
	}

	private static int columnRetention(SolutionComponent.Contents content, @Nullable MoleculeStorageComponent storage)
	{
		if(content instanceof SolutionComponent.MoleculeContents moleculeContents)
		{
			Molecule molecule = storage == null ? null : storage.get(moleculeContents.uuid());
			// A molecule missing from storage is treated as polar.
			PolarityBand polarity = molecule != null ? PolarityBand.of(molecule) : PolarityBand.POLAR;
			return ChromatogramComponent.retentionOf(moleculeContents.uuid(), polarity);
		}
		if(content instanceof SolutionComponent.SubstanceContents substanceContents)
		{
			PolarityBand polarity = switch(substanceContents.substance())
			{
				case ACID, BASE -> PolarityBand.IONIC;
				case OIL -> PolarityBand.NONPOLAR;
				case WATER, DEIONIZED_WATER, SUGAR, ETHANOL -> PolarityBand.POLAR;
			};
			// Plain substances use a fixed id derived from their ordinal.
			return ChromatogramComponent.retentionOf(new UUID(0L, substanceContents.substance().ordinal()), polarity);
		}
		// Any other content type gets 5000 as its retention.
		return 5000;
	}

	private static @Nullable SolutionComponent.Contents nextColumnFraction(
		@Nullable SolutionComponent solution,
		@Nullable MoleculeStorageComponent storage)
	{
		if(solution == null)
			return null;
		return solution.getContents().stream()
			.min(Comparator.comparingInt(content -> columnRetention(content, storage)))
			.orElse(null);
	}

	public int getBuretteDripColor()
	{
		SolutionComponent solution = this.burette.method_57824(ModDataComponentTypes.SOLUTION);
		ColumnStateComponent column = this.burette.method_57824(ModDataComponentTypes.COLUMN_STATE);
		MoleculeStorageComponent storage = this.field_11863 == null ? null : MoleculeStorageComponent.get(this.field_11863);
		// The color choice is delegated, with the same retention function that orders elution.
		return BuretteFlowPolicy.dripColor(solution, this.columnPacked, column,
			contents -> columnRetention(contents, storage));
	}

	private static List<ColumnStateComponent.RetentionEntry> columnRetentions(
		@Nullable SolutionComponent solution,
		@Nullable MoleculeStorageComponent storage)
	{
		if(solution == null)
			return List.of();
		// Recorded in the column state when packing or loading, one entry per content in order.
		return solution.getContents().stream()
			.map(content -> new ColumnStateComponent.RetentionEntry(
				ColumnStateComponent.keyOf(content),
				columnRetention(content, storage)))
			.toList();
	}

	public boolean packColumn(class_1799 held, class_1657 player)
	{
		// A packed column can be repacked only after it has been used.
		if(!this.burette.method_31574(ModItems.BURETTE) || (this.columnPacked && !this.isColumnUsed())
			|| !held.method_31574(ModItems.CHROMATOGRAPHY_RESIN))
			return false;
		SolutionComponent solution = this.burette.method_57824(ModDataComponentTypes.SOLUTION);
		// Gas-phase samples are refused before anything is consumed.
		if(!this.isLiquidColumnSampleCompatible(solution))
		{
			player.method_7353(class_2561.method_43471("message.immersive-science.column.gas_phase_rejected"), true);
			return false;
		}
		this.columnPacked = true;
		if(solution != null
			&& ChemistryResearchComponent.get(player).isMixtureResolved(solution.getMoleculeUuids())
			&& !solution.isChromatographyResolved())
		{
			solution = solution.withChromatographyResolved(true);
			this.burette.method_57379(ModDataComponentTypes.SOLUTION, solution);
		}
		MoleculeStorageComponent storage = this.field_11863 == null ? null : MoleculeStorageComponent.get(this.field_11863);
		// The column state starts from the loaded volume and retention list; with no solution it
		// starts at 0 and separation starts later in onColumnSolutionChanged.
		this.burette.method_57379(ModDataComponentTypes.COLUMN_STATE,
			ColumnStateComponent.fresh(solution == null ? 0 : solution.getVolume(), columnRetentions(solution, storage)));
		if(solution != null)
			this.startColumnSeparation(solution);
		held.method_57008(1, player);
		if(this.field_11863 != null && !this.field_11863.method_8608())
			this.field_11863.method_8396(null, this.field_11867, ModSounds.BLOCK_RING_STAND_RESIN, class_3419.field_15245, 0.25f, 1.0f);
		this.sync();
		return true;
	}

	public boolean isLiquidColumnSampleCompatible(@Nullable SolutionComponent solution)
	{
		MoleculeStorageComponent storage = this.field_11863 == null ? null : MoleculeStorageComponent.get(this.field_11863);
		long tick = this.field_11863 == null ? 0L : this.field_11863.method_8510();
		// Without a world, storage is null and the tick 0.
		return GasPhasePolicy.isLiquidColumnCompatible(solution, storage, tick);
	}

	public boolean installAutomaticStopcock(class_1799 held, class_1657 player)
	{
		if(!this.burette.method_31574(ModItems.BURETTE) || this.automaticStopcock
			|| !held.method_31574(ModItems.AUTOMATIC_STOPCOCK))
			return false;
		// Stored both locally and on the burette so it survives remounting through insertBurette
		// and restoreBurette.
		this.automaticStopcock = true;
		this.burette.method_57379(ModDataComponentTypes.AUTOMATIC_STOPCOCK, true);
		held.method_57008(1, player);
		this.playClampSound(1.04f);
		player.method_7353(class_2561.method_43471("message.immersive-science.automatic_stopcock.installed"), true);
		this.sync();
		return true;
	}

	public boolean removeAutomaticStopcock(class_1657 player)
	{
		if(!this.automaticStopcock)
			return false;
		this.automaticStopcock = false;
		this.burette.method_57381(ModDataComponentTypes.AUTOMATIC_STOPCOCK);
		// Clears any fraction pause, which is timed only for a manual column.
		this.setColumnPauseTicks(0);
		ModUtil.give(player, new class_1799(ModItems.AUTOMATIC_STOPCOCK));
		this.playReleaseSound(0.96f);
		player.method_7353(class_2561.method_43471("message.immersive-science.automatic_stopcock.removed"), true);
		this.sync();
		return true;
	}

	private void applyHeatSource(class_1937 world, class_2338 pos)
	{
		// The integrated source wins. An unlit burner still reads ambient and blocks neighbours,
		// while a switched-off basin reads null and falls through to the adjacent blocks.
		HeatSourceReading source = this.integratedHeatSourceTemperature();
		if(source == null)
			source = readHeatSourceTemperature(world, pos, this.method_11010().method_11654(TitrationStandBlock.FACING));
		if(source == null)
			return;
		this.driftTowardHeatSource(this.flask, source, world);
		if(this.burette.method_31574(ModItems.TEST_TUBE))
			this.driftTowardHeatSource(this.burette, source, world);
	}

	private void driftTowardHeatSource(class_1799 vessel, HeatSourceReading source, class_1937 world)
	{
		if(vessel.method_7960())
			return;
		SolutionComponent solution = vessel.method_57824(ModDataComponentTypes.SOLUTION);
		if(solution == null)
			return;
		// Three modes: ambient relaxation, cooling toward the source temperature, or heating
		// toward it.
		SolutionComponent controlled = source.ambient()
			? TemperatureControl.controlAtAmbient(solution, world.method_8510())
			: source.cooler()
				? TemperatureControl.controlWithCooler(solution, source.temperatureCelsius(), world.method_8510())
				: TemperatureControl.controlWithHeater(solution, source.temperatureCelsius(), world.method_8510());
		// Comparing by identity means unchanged solutions are neither rewritten nor synced.
		if(controlled != solution)
		{
			vessel.method_57379(ModDataComponentTypes.SOLUTION, controlled);
			this.sync();
		}
	}

	private @Nullable HeatSourceReading integratedHeatSourceTemperature()
	{
		if(this.heatSource == 1)
		{
			if(this.heatSourceTicks <= 0)
				return HeatSourceReading.ambientReading();
			return new HeatSourceReading(
				BunsenBurnerBlockEntity.rampedTemperatureCelsius(this.heatSourceRamp, this.heatSourcePower),
				false,
				false);
		}
		if(this.heatSource == 2)
		{
			if(this.coolingBasinOn && this.coolingBasinWater)
				return new HeatSourceReading(this.coolingBasinCurrentCelsius, true, false);
			return null;
		}
		return null;
	}

	private void tickIntegratedHeatSource(class_1937 world)
	{
		if(this.heatSource == 0)
			return;
		if(this.heatSource == 1)
		{
			// Ramp climbs one step per lit tick up to 200 and snaps to 0 when unlit.
			if(this.heatSourceTicks > 0)
				this.heatSourceRamp = Math.min(200, this.heatSourceRamp + 1);
			else
				this.heatSourceRamp = 0;
			return;
		}
		if(this.heatSource == 2)
		{
			// The basin's own temperature drifts toward its target while active, and toward 20
			// otherwise.
			int rampTarget = this.coolingBasinOn && this.coolingBasinWater ? this.coolingBasinTargetCelsius : 20;
			this.coolingBasinCurrentCelsius = TemperatureControl.nextSourceTemperature(
				this.coolingBasinCurrentCelsius, rampTarget, world.method_8510());
		}
	}

	/** Checks the block the stand faces first, then the block below it. */
	private static @Nullable HeatSourceReading readHeatSourceTemperature(class_1937 world, class_2338 standPos, class_2350 facing)
	{
		class_2338 adjacent = standPos.method_10093(facing);
		HeatSourceReading adjacentSource = readHeatSource(world, adjacent);
		if(adjacentSource != null)
			return adjacentSource;
		return readHeatSource(world, standPos.method_10074());
	}

	private static @Nullable HeatSourceReading readHeatSource(class_1937 world, class_2338 pos)
	{
		// An unlit burner yields an ambient reading, which stops the search; an inactive basin
		// yields null, so the block below is also checked.
		if(world.method_8321(pos) instanceof BunsenBurnerBlockEntity burner)
			return burner.isLit()
				? new HeatSourceReading(burner.getCurrentTemperatureCelsius(), false, false)
				: HeatSourceReading.ambientReading();
		if(world.method_8321(pos) instanceof CoolingBasinBlockEntity basin && basin.isActive())
			return new HeatSourceReading(basin.getCurrentTemperatureCelsius(), true, false);
		return null;
	}

	private record HeatSourceReading(int temperatureCelsius, boolean cooler, boolean ambient)
	{
		private static HeatSourceReading ambientReading()
		{
			// Ambient is modelled as 20 with the ambient flag, ignoring the temperature field.
			return new HeatSourceReading(20, false, true);
		}
	}

	/**
	 * Picks the most volatile component, or -1 when none is volatile or the
	 * source is still below its distillation temperature.
	 */
	private static int activeDistillationIndex(class_1937 world, SolutionComponent source)
	{
		MoleculeStorageComponent storage = MoleculeStorageComponent.get(world);
		int selectedIndex = -1;
		int selectedVolatility = Integer.MAX_VALUE;
		for(int index = 0; index < source.getContents().size(); index++)
		{
			SolutionComponent.Contents content = source.getContents().get(index);
			// Lower volatility wins. Small non-ionic molecules score 20, substances use their flat
			// volatility, and anything left at Integer.MAX_VALUE can never be selected.
			int volatility = Integer.MAX_VALUE;
			if(content instanceof SolutionComponent.SubstanceContents substanceContents)
				volatility = DistillationChemistry.flatVolatility(substanceContents.substance());
			if(content instanceof SolutionComponent.MoleculeContents moleculeContents)
			{
				Molecule molecule = storage.get(moleculeContents.uuid());
				if(molecule != null && !molecule.isIonic()
					&& ChemicalDescriptorCalculator.calculate(molecule).sizeBand().ordinal() <= SizeBand.SMALL.ordinal())
					volatility = 20;
			}
			if(volatility < selectedVolatility)
			{
				selectedVolatility = volatility;
				selectedIndex = index;
			}
		}
		if(selectedIndex < 0)
			return -1;
		SolutionComponent.Contents selected = source.getContents().get(selectedIndex);
		// Only the winner's threshold is checked: if the source is below it, nothing distils even
		// if another component might.
		if(source.getTemperatureCelsiusAt(world.method_8510())
			< DistillationChemistry.minimumSourceTemperatureCelsius(selected))
			return -1;
		return selectedIndex;
	}

	public @Nullable SolutionComponent.Contents getActiveDistillationFraction()
	{
		if(this.field_11863 == null || !this.isCondenserAttached() || this.flask.method_7960())
			return null;
		SolutionComponent source = this.flask.method_57824(ModDataComponentTypes.SOLUTION);
		if(source == null)
			return null;
		int selectedIndex = activeDistillationIndex(this.field_11863, source);
		// Null when distillation is not set up, the flask is empty, or nothing qualifies.
		return selectedIndex < 0 ? null : source.getContents().get(selectedIndex);
	}

	public int getDistillationDripColor()
	{
		SolutionComponent.Contents selected = this.getActiveDistillationFraction();
		// -1 means no drip color.
		if(selected == null)
			return -1;
		return DistillationChemistry.dripColor(selected);
	}

	private void distill(class_1937 world)
	{
		if(world.method_8608())
			return;
		if(!this.isCondenserAttached() || this.flask.method_7960())
			return;
		// The same graduated-cylinder check as insertDistillateReceiver, repeated because the slot
		// can also be restored from saved data.
		if(this.distillateReceiver.method_7909() != ModBlocks.GRADUATED_CYLINDER.method_8389())
			return;
		SolutionComponent source = this.flask.method_57824(ModDataComponentTypes.SOLUTION);
		if(source == null)
			return;
		int selectedIndex = activeDistillationIndex(world, source);
		if(selectedIndex < 0)
			return;
		SolutionComponent.Contents selected = source.getContents().get(selectedIndex);
		SolutionComponent receiver = this.distillateReceiver.method_57824(ModDataComponentTypes.SOLUTION);
		int receiverCapacity = VesselProfile.GRADUATED_CYLINDER.capacityMb();
		// No headroom means no step.
		int receiverHeadroom = Math.max(0, receiverCapacity - (receiver == null ? 0 : receiver.getVolume()));
		if(receiverHeadroom <= 0)
			return;
		DistillationChemistry.Step step = DistillationChemistry.planStep(selected.volume(), receiverHeadroom, 5);
		int amount = step.movedMb();
		if(amount <= 0)
			return;
		SolutionComponent.ProcessMarkerPartition processMarkers = SolutionComponent.partitionProcessMarkers(
			source.getProcessMarkers(), amount, source.getVolume());
		SolutionComponent.Contents condensed = DistillationChemistry.condense(selected, amount);
		// The distillate is collected at 20 degrees and not marked chromatography-resolved.
		SolutionComponent distillate = new SolutionComponent(List.of(condensed), 20, false, 0, world.method_8510(),
			source.getPhysicalState(), processMarkers.moved());
		SolutionComponent.Transfer collected = new SolutionComponent.Transfer(distillate, receiver)
			.compute(receiverCapacity);
		if(collected.to() == null)
			return;
		int beforeVolume = receiver == null ? 0 : receiver.getVolume();
		// Abort unless the receiver took exactly the condensed amount.
		if(collected.to().getVolume() - beforeVolume != amount)
			return;
		List<SolutionComponent.Contents> remaining = new ArrayList<>(source.getContents());
		if(selected.volume() == amount)
			remaining.remove(selectedIndex);
		else
			remaining.set(selectedIndex, selected.withVolume(selected.volume() - amount));
		if(remaining.isEmpty())
			this.flask.method_57381(ModDataComponentTypes.SOLUTION);
		else
			this.flask.method_57379(ModDataComponentTypes.SOLUTION, new SolutionComponent(List.copyOf(remaining),
				source.getTemperatureCelsiusAt(world.method_8510()), false, source.getMeasurementFlags(),
				world.method_8510(), source.getPhysicalState(), processMarkers.retained()));
		PreparedReagentMetadata.afterUncertifiedIncomingMutation(this.flask);
		VesselCalibration.refresh(this.flask);
		this.distillateReceiver.method_57379(ModDataComponentTypes.SOLUTION, collected.to());
		PreparedReagentMetadata.afterUncertifiedIncomingMutation(this.distillateReceiver);
		VesselCalibration.refresh(this.distillateReceiver);
		// The analyte changed, so the titration session is reconciled like any other flask change.
		this.onMountedSolutionChanged(false);
		this.sync();
		world.method_8396(null, this.field_11867, ModSounds.BLOCK_CONDENSER_DRIP, class_3419.field_15245, 0.09f,
			0.94f + world.method_8409().method_43057() * 0.12f);
	}

	public static void tick(class_1937 world, class_2338 pos, class_2680 state, TitrationStandBlockEntity entity)
	{
		if(world.method_8608())
		{
			boolean burnerShouldPlay = entity.isIntegratedBurnerLit();
			// Looping sounds are started once per transition and given a predicate that ends them
			// when the state goes off.
			if(!entity.playingIntegratedBurnerSound && burnerShouldPlay)
				((WorldExtensions) world).immersivescience$playSoundFromBlockEntity(
					ModSounds.BLOCK_BUNSEN_BURNER_FLAME, entity, TitrationStandBlockEntity::isIntegratedBurnerLit);
			entity.playingIntegratedBurnerSound = burnerShouldPlay;
			boolean coolingShouldPlay = entity.isIntegratedCoolingBasinActive();
			if(!entity.playingIntegratedCoolingSound && coolingShouldPlay)
				((WorldExtensions) world).immersivescience$playSoundFromBlockEntity(
					ModSounds.BLOCK_COOLING_BASIN_OPERATING, entity, TitrationStandBlockEntity::isIntegratedCoolingBasinActive);
			entity.playingIntegratedCoolingSound = coolingShouldPlay;
			return;
		}
		// Heat runs before the valve and column steps, and dosing comes last so it acts on the
		// updated vessels.
		entity.tickIntegratedHeatSource(world);
		entity.applyHeatSource(world, pos);
		entity.tickDeliveryTubeValve(world);
		entity.advanceColumnSeparation(world);
		entity.advanceColumnPause(world, pos);
		if(world.method_8510() % 20L == 0L)
			entity.distill(world);
		// Automatic dripping needs an open stopcock and both slots filled.
		if(entity.isStopcockClosed() || entity.burette.method_7960() || entity.flask.method_7960())
			return;
		// Wider stopcock settings drip more often.
		int interval = Math.max(2, 12 - entity.doseIndex * 2);
		if(world.method_8510() % interval != 0L)
			return;
		// A column reports to the nearest player within 8 blocks; a titration doses for the
		// recorded operator, so no nearby player is needed.
		class_1657 observer = entity.columnPacked
			? world.method_18459(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, 8.0, false)
			: entity.resolveOrClaimTitrationOperator(null);
		DoseResult result = entity.dose(entity.getDoseAmount(), observer);
		if(result == DoseResult.FULL && observer != null)
			observer.method_7353(class_2561.method_43471("message.immersive-science.titration.full"), true);
		else if(result == DoseResult.INVALID_ANALYTE && observer != null)
			observer.method_7353(class_2561.method_43471("message.immersive-science.titration.invalid_analyte"), true);
		else if(result == DoseResult.WRONG_TITRANT && observer != null)
			observer.method_7353(class_2561.method_43471("message.immersive-science.titration.wrong_titrant"), true);
	}

	public class_1799 withdraw()
	{
		// Nothing is released while gas is queued, since the queue depends on the current setup.
		if(this.hasPendingDeliveryGas())
			return class_1799.field_8037;
		this.prepareDeliveryTubeForTransport();
		class_1799 result;
		// Withdraws the flask first; the upper attachment comes out only once the flask is gone.
		if(!this.flask.method_7960())
		{
			result = this.flask;
			this.flask = class_1799.field_8037;
			this.beginFlaskSession(null);
		}
		else
		{
			result = this.burette;
			this.burette = class_1799.field_8037;
			this.receivingEvolvedGas = false;
		}
		// With both slots empty, the titration baseline is cleared as well.
		if(this.flask.method_7960() && this.burette.method_7960())
		{
			this.startingTitrant = 0;
			this.beginFlaskSession(null);
		}
		this.updateComparators();
		if(!result.method_7960())
			this.playReleaseSound(0.94f);
		this.sync();
		return result;
	}

	public class_1799 withdrawBurette()
	{
		// Only a delivery tube is pinned by queued gas; other upper attachments come out freely.
		if(this.isDeliveryTubeAttached() && this.hasPendingDeliveryGas())
			return class_1799.field_8037;
		this.prepareDeliveryTubeForTransport();
		class_1799 result = this.burette;
		this.burette = class_1799.field_8037;
		this.receivingEvolvedGas = false;
		// Column, stopcock and dose state belong to the burette stack, so removing it resets the
		// local copies.
		this.columnPacked = false;
		this.columnSeparationTicks = 0;
		this.automaticStopcock = false;
		this.startingTitrant = 0;
		this.doseIndex = 0;
		this.updateComparators();
		if(!result.method_7960())
			this.playReleaseSound(0.92f);
		this.sync();
		return result;
	}

	public class_1799 withdrawFlask()
	{
		if(this.hasPendingDeliveryGas())
			return class_1799.field_8037;
		this.prepareDeliveryTubeForTransport();
		class_1799 result = this.flask;
		this.flask = class_1799.field_8037;
		this.beginFlaskSession(null);
		this.updateComparators();
		if(!result.method_7960())
			this.playReleaseSound(0.88f);
		this.sync();
		return result;
	}

	public class_1799 getBurette()
	{
		return this.burette;
	}

	public void setBurette(class_1799 stack)
	{
		this.restoreBurette(stack);
	}

	private void restoreBurette(class_1799 stack)
	{
		this.burette = stack;
		// An empty upper slot also drops queued gas, since no tube remains to deliver it.
		if(stack.method_7960())
		{
			this.pendingDeliveryGas = null;
			this.receivingEvolvedGas = false;
			this.columnPacked = false;
			this.columnSeparationTicks = 0;
			this.automaticStopcock = false;
		}
		else
		{
			ColumnStateComponent column = stack.method_57824(ModDataComponentTypes.COLUMN_STATE);
			this.columnPacked = column != null && column.packed();
			this.columnSeparationTicks = column == null ? 0 : column.separationTicks();
			this.automaticStopcock = Boolean.TRUE.equals(stack.method_57824(ModDataComponentTypes.AUTOMATIC_STOPCOCK));
		}
	}

	public class_1799 getFlask()
	{
		return this.flask;
	}

	public void setFlask(class_1799 stack)
	{
		// Unlike restoreFlask, the public setter begins a new flask session.
		this.mountNewFlask(stack == null ? class_1799.field_8037 : stack);
	}

	private void restoreFlask(class_1799 stack)
	{
		this.flask = stack == null ? class_1799.field_8037 : stack;
		VesselCalibration.refresh(this.flask);
		if(!this.flask.method_7960())
			this.rememberReceiverHeight(this.flask);
	}

	public double getLastReceiverVesselTopY()
	{
		// Example: 6250 units read as 0.625 blocks.
		return this.lastReceiverHeightUnits / 10000.0;
	}

	private int getLastReceiverHeightUnits()
	{
		return this.lastReceiverHeightUnits;
	}

	private void setLastReceiverHeightUnits(int value)
	{
		// Non-positive values are ignored; others are clamped to 1000..10000.
		if(value <= 0)
			return;
		this.lastReceiverHeightUnits = class_3532.method_15340(value, 1000, 10000);
	}

	private void rememberReceiverHeight(class_1799 stack)
	{
		// A vessel top at 0.58 is stored as 5800.
		this.lastReceiverHeightUnits = (int) Math.round(TitrationStandBlock.vesselTopY(stack) * 10000.0);
	}

	public class_1799 getFilterPaper()
	{
		return this.filterPaper;
	}

	public void setFilterPaper(class_1799 stack)
	{
		this.filterPaper = stack;
	}

	public class_1799 getFilteredOutput()
	{
		return this.filteredOutput;
	}

	public void setFilteredOutput(class_1799 stack)
	{
		this.filteredOutput = stack;
	}

	public class_1799 getGasReceiver()
	{
		return this.gasReceiver;
	}

	public void setGasReceiver(class_1799 stack)
	{
		// Anything other than a non-empty gas-only eudiometer clears the slot.
		this.gasReceiver = stack != null && !stack.method_7960() && EudiometerWaterBath.isGasOnlyEudiometer(stack)
			? stack
			: class_1799.field_8037;
	}

	public @Nullable SolutionComponent getPendingDeliveryGas()
	{
		return this.pendingDeliveryGas;
	}

	public boolean hasPendingDeliveryGas()
	{
		return this.pendingDeliveryGas != null && this.pendingDeliveryGas.getVolume() > 0;
	}

	public boolean isReceivingEvolvedGas()
	{
		return this.receivingEvolvedGas;
	}

	private void setReceivingEvolvedGas(boolean receiving)
	{
		this.receivingEvolvedGas = receiving;
	}

	private void setPendingDeliveryGas(@Nullable SolutionComponent gas)
	{
		// A non-gas or zero-volume value clears the queue instead.
		this.pendingDeliveryGas = gas != null && gas.isGas() && gas.getVolume() > 0 ? gas : null;
	}

	public class_1799 getDistillateReceiver()
	{
		return this.distillateReceiver;
	}

	public void setDistillateReceiver(class_1799 stack)
	{
		this.distillateReceiver = stack;
	}

	public boolean isColumnPacked()
	{
		return this.columnPacked;
	}

	public boolean isColumnUsed()
	{
		ColumnStateComponent column = this.burette.method_57824(ModDataComponentTypes.COLUMN_STATE);
		return column != null && column.used();
	}

	public int getColumnProgressPercent()
	{
		ColumnStateComponent column = this.burette.method_57824(ModDataComponentTypes.COLUMN_STATE);
		if(column == null)
			return 0;
		SolutionComponent solution = this.burette.method_57824(ModDataComponentTypes.SOLUTION);
		int required = requiredSeparationTicks(solution);
		// Without a column state the progress is 0.
		return column.separationProgressPercent(required);
	}

	public void onColumnSolutionChanged()
	{
		// Only a packed, unused column reloads; a used column must be repacked through packColumn.
		if(!this.columnPacked || this.isColumnUsed())
			return;
		SolutionComponent solution = this.burette.method_57824(ModDataComponentTypes.SOLUTION);
		if(solution != null && solution.getVolume() > 0)
		{
			MoleculeStorageComponent storage = this.field_11863 == null ? null : MoleculeStorageComponent.get(this.field_11863);
			ColumnStateComponent column = this.burette.method_57825(
				ModDataComponentTypes.COLUMN_STATE, ColumnStateComponent.fresh(0));
			this.burette.method_57379(ModDataComponentTypes.COLUMN_STATE,
				column.withLoadedSolution(solution.getVolume(), columnRetentions(solution, storage)));
			this.startColumnSeparation(solution);
		}
	}

	/** Separation takes longer for more components and more volume, clamped to 100..200 ticks. */
	private static int requiredSeparationTicks(@Nullable SolutionComponent solution)
	{
		if(solution == null)
			return 0;
		// More components and volume take longer: 2 components in 150 mB need 80 + 40 + 30 = 150
		// ticks, and 4 components in 500 mB compute 260 and are clamped to 200.
		return class_3532.method_15340(80 + solution.getContents().size() * 20 + solution.getVolume() / 5, 100, 200);
	}

	private void startColumnSeparation(SolutionComponent solution)
	{
		// Restarts the counter and writes it into the burette's column state.
		this.columnSeparationTicks = 0;
		this.persistColumnSeparationTicks();
	}

	private void advanceColumnSeparation(class_1937 world)
	{
		if(!this.columnPacked || this.isColumnUsed() || !this.burette.method_57826(ModDataComponentTypes.SOLUTION))
			return;
		int required = requiredSeparationTicks(this.burette.method_57824(ModDataComponentTypes.SOLUTION));
		ColumnStateComponent current = this.burette.method_57824(ModDataComponentTypes.COLUMN_STATE);
		if(current == null)
			return;
		// The unchanged instance is returned when separation is already complete, which skips the
		// write and dirty marking.
		ColumnStateComponent advanced = current.advanceSeparationTick(required);
		if(advanced == current)
			return;
		this.burette.method_57379(ModDataComponentTypes.COLUMN_STATE, advanced);
		this.columnSeparationTicks = advanced.separationTicks();
		this.method_5431();
		// Dirty each tick, but synced only every fifth tick or on completion.
		if(this.columnSeparationTicks % 5 == 0 || this.columnSeparationTicks == required)
			this.sync();
	}

	private void advanceColumnPause(class_1937 world, class_2338 pos)
	{
		ColumnStateComponent current = this.burette.method_57824(ModDataComponentTypes.COLUMN_STATE);
		if(current == null || current.fractionPauseTicks() <= 0)
			return;
		ColumnStateComponent advanced = current.advanceFractionPauseTick();
		this.burette.method_57379(ModDataComponentTypes.COLUMN_STATE, advanced);
		this.method_5431();
		// While counting down, syncs every fifth tick; the final tick closes an automatic stopcock
		// by setting the dose to zero and notifies the nearest player within 8 blocks.
		if(advanced.fractionPauseTicks() > 0)
		{
			if(advanced.fractionPauseTicks() % 5 == 0)
				this.sync();
			return;
		}
		if(this.automaticStopcock)
		{
			this.doseIndex = 0;
			this.playBuretteStopcockSound(0.84f);
			this.sync();
			class_1657 observer = world.method_18459(pos.method_10263() + 0.5, pos.method_10264() + 0.5,
				pos.method_10260() + 0.5, 8.0, false);
			if(observer != null)
				observer.method_7353(class_2561.method_43471("message.immersive-science.column.auto_stopcock_closed"), true);
		}
		else
			this.sync();
	}

	public boolean isColumnFractionPaused()
	{
		ColumnStateComponent column = this.burette.method_57824(ModDataComponentTypes.COLUMN_STATE);
		return column != null && column.fractionPauseTicks() > 0;
	}

	private void setColumnPauseTicks(int value)
	{
		ColumnStateComponent column = this.burette.method_57824(ModDataComponentTypes.COLUMN_STATE);
		if(column != null)
			this.burette.method_57379(ModDataComponentTypes.COLUMN_STATE, column.withFractionPauseTicks(value));
	}

	private void persistColumnSeparationTicks()
	{
		ColumnStateComponent column = this.burette.method_57824(ModDataComponentTypes.COLUMN_STATE);
		if(column != null)
			this.burette.method_57379(ModDataComponentTypes.COLUMN_STATE, column.withSeparationTicks(this.columnSeparationTicks));
	}

	public int getColumnSeparationTicks()
	{
		ColumnStateComponent column = this.burette.method_57824(ModDataComponentTypes.COLUMN_STATE);
		// Prefers the burette's component, falling back to the local copy.
		return column == null ? this.columnSeparationTicks : column.separationTicks();
	}

	public void setColumnSeparationTicks(int value)
	{
		this.columnSeparationTicks = Math.max(0, value);
		this.persistColumnSeparationTicks();
	}

	public void setColumnPacked(boolean columnPacked)
	{
		this.columnPacked = columnPacked;
		if(!columnPacked)
			this.columnSeparationTicks = 0;
	}

	public boolean hasAutomaticStopcock()
	{
		return this.automaticStopcock;
	}

	public void setAutomaticStopcock(boolean automaticStopcock)
	{
		this.automaticStopcock = automaticStopcock;
	}

	public @Nullable String getLastElutedKey()
	{
		ColumnStateComponent column = this.burette.method_57824(ModDataComponentTypes.COLUMN_STATE);
		// An empty key is reported as null, which doseColumn treats as no component having eluted
		// yet.
		if(column != null && !column.lastElutedKey().isEmpty())
			return column.lastElutedKey();
		return null;
	}

	public void setLastElutedKey(@Nullable String lastElutedKey)
	{
		ColumnStateComponent column = this.burette.method_57824(ModDataComponentTypes.COLUMN_STATE);
		// Without a column state the key cannot be stored and is dropped.
		if(column == null)
			return;
		this.burette.method_57379(ModDataComponentTypes.COLUMN_STATE, column.withLastElutedKey(lastElutedKey));
	}

	public int getStartingTitrant()
	{
		return this.startingTitrant;
	}

	public void setStartingTitrant(int value)
	{
		this.startingTitrant = value;
	}

	public int getStartingAnalyte()
	{
		return this.startingAnalyte;
	}

	public void setStartingAnalyte(int value)
	{
		this.startingAnalyte = value;
	}

	public int getTitrantDelivered()
	{
		return this.titrantDelivered;
	}

	public void setTitrantDelivered(int value)
	{
		// The session setters below clamp as loaded data arrives: negative volumes and numerators
		// become 0, side codes keep only their sign, and density stays within 0..10000.
		this.titrantDelivered = Math.max(0, value);
	}

	public boolean isTitrationQuantitativeBaselineValid()
	{
		return this.titrationQuantitativeBaselineValid;
	}

	public void setTitrationQuantitativeBaselineValid(boolean value)
	{
		this.titrationQuantitativeBaselineValid = value;
	}

	public @Nullable UUID getTitrationStandardLotId()
	{
		return this.titrationStandardLotId;
	}

	public void setTitrationStandardLotId(@Nullable UUID value)
	{
		this.titrationStandardLotId = value;
	}

	public int getTitrationStandardDensityBasisPoints()
	{
		return this.titrationStandardDensityBasisPoints;
	}

	public void setTitrationStandardDensityBasisPoints(int value)
	{
		this.titrationStandardDensityBasisPoints = class_3532.method_15340(value, 0, 10000);
	}

	public int getTitrationStandardRatioNumerator()
	{
		return this.titrationStandardRatioNumerator;
	}

	public void setTitrationStandardRatioNumerator(int value)
	{
		this.titrationStandardRatioNumerator = Math.max(0, value);
	}

	public int getTitrationStandardRatioDenominator()
	{
		return this.titrationStandardRatioDenominator;
	}

	public void setTitrationStandardRatioDenominator(int value)
	{
		this.titrationStandardRatioDenominator = Math.max(1, value);
	}

	public int getTitrationStandardSideCode()
	{
		return this.titrationStandardSideCode;
	}

	public void setTitrationStandardSideCode(int value)
	{
		this.titrationStandardSideCode = Integer.compare(value, 0);
	}

	public @Nullable UUID getTitrationStandardAnalyteUuid()
	{
		return this.titrationStandardAnalyteUuid;
	}

	public void setTitrationStandardAnalyteUuid(@Nullable UUID value)
	{
		this.titrationStandardAnalyteUuid = value;
	}

	public long getTitrationDeliveredEquivalentNumerator()
	{
		return this.titrationDeliveredEquivalentNumerator;
	}

	public void setTitrationDeliveredEquivalentNumerator(long value)
	{
		this.titrationDeliveredEquivalentNumerator = Math.max(0L, value);
	}

	public long getTitrationInitialAnalyteEquivalentNumerator()
	{
		return this.titrationInitialAnalyteEquivalentNumerator;
	}

	public void setTitrationInitialAnalyteEquivalentNumerator(long value)
	{
		this.titrationInitialAnalyteEquivalentNumerator = Math.max(0L, value);
	}

	public int getTitrationInitialAnalyteSideCode()
	{
		return this.titrationInitialAnalyteSideCode;
	}

	public void setTitrationInitialAnalyteSideCode(int value)
	{
		this.titrationInitialAnalyteSideCode = class_3532.method_15340(value, -1, 1);
	}

	public @Nullable UUID getTitrationAnalyteUuid()
	{
		return this.titrationAnalyteUuid;
	}

	public void setTitrationAnalyteUuid(@Nullable UUID value)
	{
		this.titrationAnalyteUuid = value;
	}

	public @Nullable UUID getTitrationOperatorUuid()
	{
		return this.titrationOperatorUuid;
	}

	public void setTitrationOperatorUuid(@Nullable UUID value)
	{
		this.titrationOperatorUuid = value;
	}

	public boolean isTitrationReportIssued()
	{
		return this.titrationReportIssued;
	}

	public void setTitrationReportIssued(boolean value)
	{
		this.titrationReportIssued = value;
	}

	public @Nullable UUID getActiveTitrationBatch()
	{
		return this.activeTitrationBatch;
	}

	public void setActiveTitrationBatch(@Nullable UUID batchId)
	{
		this.activeTitrationBatch = batchId;
	}

	public boolean isComplete()
	{
		return this.complete;
	}

	public void setComplete(boolean complete)
	{
		this.complete = complete;
	}

	public int currentPh()
	{
		SolutionComponent solution = this.flask.method_57824(ModDataComponentTypes.SOLUTION);
		// pH is stored times ten, so 70 reads as neutral 7.0 when the flask has no solution.
		return solution == null ? 70 : solution.getPhTimesTen();
	}

	public int getDoseAmount()
	{
		return DOSE_AMOUNTS[this.doseIndex];
	}

	public boolean isStopcockClosed()
	{
		return this.getDoseAmount() == 0;
	}

	public String describeBurette()
	{
		return describeAttachment(this.burette);
	}

	public String describeFlask()
	{
		return describeAttachment(this.flask);
	}

	private static String describeAttachment(class_1799 stack)
	{
		if(stack.method_7960())
			return "Empty";
		SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
		// Example output: name, then each content with its volume in mB, then the total, such as
		// "... 40 mB, ... 10 mB (50 mB total)".
		return solution == null
			? stack.method_7964().getString() + " \u2014 Empty"
			: stack.method_7964().getString() + " \u2014 " + solution.getContents().stream()
				.map(contents -> contents.getText().getString() + " " + contents.volume() + " mB")
				.collect(Collectors.joining(", ")) + " (" + solution.getVolume() + " mB total)";
	}

	public int getDoseIndex()
	{
		return this.doseIndex;
	}

	public void setDoseIndex(int value)
	{
		// Clamped to the DOSE_AMOUNTS bounds so getDoseAmount cannot index outside the table.
		this.doseIndex = class_3532.method_15340(value, 0, DOSE_AMOUNTS.length - 1);
	}

	public void adjustDose(int direction, @Nullable class_1657 operator)
	{
		if(direction == 0)
			return;
		int previous = this.doseIndex;
		this.setDoseIndex(this.doseIndex + Integer.signum(direction));
		if(this.doseIndex != previous)
			this.playBuretteStopcockSound(direction > 0 ? 1.05f : 0.92f);
		// Opening a titration stopcock claims the session for the player, so the tick later doses
		// on their behalf.
		if(!this.columnPacked && this.doseIndex > 0 && operator != null && !this.complete)
			this.applySessionLatch(this.sessionLatch().claim(operator.method_5667()));
		this.sync();
	}

	public void adjustDose(int direction)
	{
		this.adjustDose(direction, null);
	}

	private void updateComparators()
	{
		// Withdrawals and doses change what comparators read, so neighbours are notified.
		if(this.field_11863 != null && !this.field_11863.method_8608())
			this.field_11863.method_8455(this.field_11867, this.method_11010().method_26204());
	}

	public void onBlockReplaced()
	{
		if(this.field_11863 == null)
			return;
		if(!this.burette.method_7960())
			class_1264.method_5449(this.field_11863, this.field_11867.method_10263(), this.field_11867.method_10264(),
				this.field_11867.method_10260(), this.burette);
		if(!this.flask.method_7960())
			class_1264.method_5449(this.field_11863, this.field_11867.method_10263(), this.field_11867.method_10264(),
				this.field_11867.method_10260(), this.flask);
		if(!this.filterPaper.method_7960())
			class_1264.method_5449(this.field_11863, this.field_11867.method_10263(), this.field_11867.method_10264(),
				this.field_11867.method_10260(), this.filterPaper);
		if(!this.filteredOutput.method_7960())
			class_1264.method_5449(this.field_11863, this.field_11867.method_10263(), this.field_11867.method_10264(),
				this.field_11867.method_10260(), this.filteredOutput);
		if(!this.gasReceiver.method_7960())
			class_1264.method_5449(this.field_11863, this.field_11867.method_10263(), this.field_11867.method_10264(),
				this.field_11867.method_10260(), this.gasReceiver);
		if(!this.distillateReceiver.method_7960())
			class_1264.method_5449(this.field_11863, this.field_11867.method_10263(), this.field_11867.method_10264(),
				this.field_11867.method_10260(), this.distillateReceiver);
		// The integrated burner or basin is dropped as its block item because it has no stack of
		// its own here.
		if(this.heatSource != 0)
			class_1264.method_5449(this.field_11863, this.field_11867.method_10263(), this.field_11867.method_10264(),
				this.field_11867.method_10260(),
				new class_1799(this.heatSource == 1 ? ModBlocks.BUNSEN_BURNER : ModBlocks.COOLING_BASIN));
	}

	@Override
	protected void method_11007(class_2487 nbt, class_7225.class_7874 registries)
	{
		super.method_11007(nbt, registries);
		// Clearing before writing means no analyte-bound state is saved for an empty lower slot.
		if(this.flask.method_7960())
			this.clearDetachedFlaskSession();
		DATA_HELPER.write(nbt, registries, this);
	}

	@Override
	protected void method_11014(class_2487 nbt, class_7225.class_7874 registries)
	{
		super.method_11014(nbt, registries);
		DATA_HELPER.read(nbt, registries, this);
		// Loaded fields are re-checked against the mounted analyte before use.
		this.normalizeLoadedTitrationState();
	}

	/**
	 * Re-validates loaded titration state against the mounted analyte and drops
	 * the quantitative session if any of its invariants fail.
	 */
	private void normalizeLoadedTitrationState()
	{
		if(this.flask.method_7960())
		{
			this.clearDetachedFlaskSession();
			return;
		}
		SolutionComponent analyte = this.flask.method_57824(ModDataComponentTypes.SOLUTION);
		if(analyte == null || analyte.getVolume() <= 0)
		{
			// An empty or missing analyte cannot carry a session, so all state is reset.
			this.beginFlaskSession(null);
			return;
		}
		this.startingAnalyte = Math.max(0, this.startingAnalyte);
		this.titrantDelivered = Math.max(0, this.titrantDelivered);
		// The restored batch is re-checked against the markers actually present on the analyte.
		this.reconcileActiveTitrationBatch(analyte);
		SolutionComponent.ProcessMarker activeMarker = this.activeTitrationBatch == null ? null
			: analyte.getProcessMarker(this.activeTitrationBatch).orElse(null);
		TitrationSessionLineage portableLineage = activeMarker == null ? null
			: activeMarker.titrationLineage()
				.filter(value -> value.canRestore(analyte.getVolume()))
				.orElse(null);
		if(portableLineage != null)
			this.restoreTitrationLineage(portableLineage);
		// After loading, the latch normalizes completion, report and operator together.
		this.applySessionLatch(this.sessionLatch().normalize(true));
		if(this.complete)
		{
			this.activeTitrationBatch = null;
			// At a completed endpoint an automatic stopcock stays closed after loading.
			if(BuretteFlowPolicy.closesAtEndpoint(this.automaticStopcock))
				this.doseIndex = 0;
		}
		// Other incomplete processes on the analyte make the baseline invalid; the active
		// titration's own marker is excluded from that test.
		SolutionComponent withoutActiveTitration = this.activeTitrationBatch == null ? analyte
			: analyte.withoutProcessMarker(this.activeTitrationBatch);
		boolean validQuantitative = this.titrationQuantitativeBaselineValid
			&& !withoutActiveTitration.hasIncompleteProcess() && this.startingAnalyte > 0
			&& this.titrationInitialAnalyteEquivalentNumerator > 0L
			&& this.initialAnalyteSide() != TitrationChemistry.Side.NEUTRAL;
		// A baseline without an admitted standard is kept only if nothing has been delivered yet,
		// and its standard fields are cleared.
		if(validQuantitative && this.titrationStandardLotId == null)
		{
			validQuantitative = this.titrantDelivered == 0 && this.titrationDeliveredEquivalentNumerator == 0L;
			this.titrationStandardDensityBasisPoints = 0;
			this.titrationStandardRatioNumerator = 0;
			this.titrationStandardRatioDenominator = 1;
			this.titrationStandardSideCode = 0;
			this.titrationStandardAnalyteUuid = null;
		}
		else if(validQuantitative)
			validQuantitative = this.titrationStandardDensityBasisPoints > 0 && this.titrationStandardRatioNumerator > 0
				&& this.titrationStandardRatioDenominator > 0
				&& this.titrationStandardRatioNumerator <= this.titrationStandardRatioDenominator
				&& TitrationChemistry.isReducedRatio(this.titrationStandardRatioNumerator, this.titrationStandardRatioDenominator)
				&& this.titrationStandardDensityBasisPoints == TitrationChemistry.equivalentDensityBasisPoints(
					this.titrationStandardRatioNumerator, this.titrationStandardRatioDenominator)
				&& this.titrationStandardSideCode == -this.titrationInitialAnalyteSideCode
				&& this.titrationStandardAnalyteUuid != null && this.titrationDeliveredEquivalentNumerator >= 0L
				&& TitrationChemistry.isPersistedDeliveryThresholdValid(this.complete,
					this.titrationDeliveredEquivalentNumerator, this.titrationInitialAnalyteEquivalentNumerator)
				&& this.titrationDeliveredEquivalentNumerator <= (this.titrantDelivered + 1) * 10000L;
		// Invalid state drops every quantitative field and strips the lineage from the marker; the
		// delivered total may be at most (titrantDelivered + 1) times 10000, so 12 mB allows
		// 130000.
		if(!validQuantitative)
			this.invalidateQuantitativeSession();
	}

	private TitrationSessionLifecycle.Latch sessionLatch()
	{
		// Built from three fields on each call; applySessionLatch writes its result back, so any
		// latch transition updates complete, report and operator at once.
		return new TitrationSessionLifecycle.Latch(this.complete, this.titrationReportIssued, this.titrationOperatorUuid);
	}

	private void applySessionLatch(TitrationSessionLifecycle.Latch latch)
	{
		this.complete = latch.complete();
		this.titrationReportIssued = latch.reportIssued();
		this.titrationOperatorUuid = latch.operatorUuid();
	}
}

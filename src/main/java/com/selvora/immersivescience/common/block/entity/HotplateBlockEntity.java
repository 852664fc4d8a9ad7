/*
 * Runs a hotplate that heats an installed vessel and, tick by tick, picks and advances one
 * chemistry process through the nested Process enum: dissolving a held solid, reacting two
 * molecules, boiling off solvent, or concentrating a lone molecule into a crystal. serverTick
 * updates surface and vessel temperatures, moves gas through an optional delivery tube, then calls
 * updateProcess, which runs per-tick slices and calls Process.finish once the required ticks are
 * reached. clientTick mirrors progress to drive particles, stir-bar spin and looping sounds. The
 * held solid, crystal output, vessel stack and process fields are shared state: installVessel and
 * createVesselStack move it to and from a portable vessel item, and DATA_HELPER persists it.
 */
package com.selvora.immersivescience.common.block.entity;

import com.welnoza.zine.common.util.codec.DataHelper;
import com.mojang.serialization.Codec;
import com.selvora.immersivescience.common.block.BeakerBlock;
import com.selvora.immersivescience.common.block.HotplateBlock;
import com.selvora.immersivescience.common.cca.ChemistryResearchComponent;
import com.selvora.immersivescience.common.cca.ElementKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MoleculeKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.analysis.ElementSpeciesCollector;
import com.selvora.immersivescience.common.chemistry.batch.DissolvingProgress;
import com.selvora.immersivescience.common.chemistry.batch.TemperatureControl;
import com.selvora.immersivescience.common.chemistry.presentation.DissolutionRequirementPresentation;
import com.selvora.immersivescience.common.chemistry.properties.ChemicalDescriptorCalculator;
import com.selvora.immersivescience.common.chemistry.properties.DissolutionChemistry;
import com.selvora.immersivescience.common.chemistry.properties.HazardLevel;
import com.selvora.immersivescience.common.chemistry.properties.PolarityBand;
import com.selvora.immersivescience.common.chemistry.properties.SizeBand;
import com.selvora.immersivescience.common.chemistry.properties.TreatmentSignature;
import com.selvora.immersivescience.common.chemistry.reaction.BalancedReactionPlan;
import com.selvora.immersivescience.common.chemistry.reaction.BalancedReactionProgress;
import com.selvora.immersivescience.common.chemistry.reaction.ReactionDefinition;
import com.selvora.immersivescience.common.chemistry.reaction.ReactionIndex;
import com.selvora.immersivescience.common.chemistry.reaction.ReactionKinetics;
import com.selvora.immersivescience.common.chemistry.reagent.PreparedReagentMetadata;
import com.selvora.immersivescience.common.chemistry.safety.ChemicalHazardExposure;
import com.selvora.immersivescience.common.chemistry.source.ItemChemicalProfile;
import com.selvora.immersivescience.common.chemistry.vessel.EudiometerWaterBath;
import com.selvora.immersivescience.common.chemistry.vessel.HandheldFlaskMixing;
import com.selvora.immersivescience.common.chemistry.vessel.VesselCalibration;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.component.DeliveryTubeValveComponent;
import com.selvora.immersivescience.common.component.ManualStirringComponent;
import com.selvora.immersivescience.common.component.PowderMixtureComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.component.TestTubeRackComponent;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.molecule.Reactants;
import com.selvora.immersivescience.common.progression.ChemistryMilestones;
import com.selvora.immersivescience.common.research.ReactionRunContext;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.common.util.PowderTransferUtil;
import com.selvora.immersivescience.common.util.WorldExtensions;
import com.selvora.immersivescience.core.ModBlockEntities;
import com.selvora.immersivescience.core.ModBlocks;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModGameRules;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.ModParticleTypes;
import com.selvora.immersivescience.core.ModSounds;
import com.selvora.immersivescience.core.tag.ModItemTags;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.class_124;
import net.minecraft.class_1264;
import net.minecraft.class_1278;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_3542;
import net.minecraft.class_3965;
import net.minecraft.class_4844;
import net.minecraft.class_5250;
import net.minecraft.class_5819;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_9334;
import net.minecraft.class_9381;

import org.jetbrains.annotations.Nullable;

public class HotplateBlockEntity extends AbstractBeakerBlockEntity implements class_1278 {
   /**
    * Maps each persisted field to an NBT key through a getter/setter pair. Int, boolean and stack
    * fields carry the default used when the key is absent, for example 100 for
    * reaction_duration_ticks and 20 for surface_temperature_celsius. activeProcessBatchId, the
    * spin values and the sound flags are not listed, so they start fresh after a load; the first
    * slice then sees a batch mismatch and re-derives progress from the stack or the solution
    * marker.
    */
   private static final DataHelper<HotplateBlockEntity> DATA_HELPER = DataHelper.<HotplateBlockEntity>builder()
      .nullableField(ItemChemicalProfile.Solvent.CODEC, "source_solvent")
      .apply(HotplateBlockEntity::getSourceSolvent, HotplateBlockEntity::setSourceSolvent)
      .nullableField(DissolutionChemistry.Requirement.CODEC, "source_dissolution_requirement")
      .apply(HotplateBlockEntity::getSourceDissolutionRequirement, HotplateBlockEntity::setSourceDissolutionRequirement)
      .intField("source_reagent_capacity_mb").apply(0, HotplateBlockEntity::getSourceReagentCapacityMb, HotplateBlockEntity::setSourceReagentCapacityMb)
      .field(class_1799.field_49266, "crystal").apply(class_1799.field_8037, HotplateBlockEntity::getCrystalStack, HotplateBlockEntity::setCrystalStack)
      .nullableField(HotplateBlockEntity.Process.CODEC, "process").apply(HotplateBlockEntity::getProcess, HotplateBlockEntity::setProcess)
      .intField("progress").apply(0, HotplateBlockEntity::getProgress, HotplateBlockEntity::setProgress)
      .intField("reaction_duration_ticks")
      .apply(100, HotplateBlockEntity::getReactionDurationTicks, HotplateBlockEntity::setReactionDurationTicks)
      .intField("dissolved_batch_items")
      .apply(0, HotplateBlockEntity::getDissolvedBatchItems, HotplateBlockEntity::setDissolvedBatchItems)
      .booleanField("dissolution_advancing")
      .apply(false, HotplateBlockEntity::isDissolutionAdvancing, HotplateBlockEntity::setDissolutionAdvancing)
      .nullableField(class_4844.field_25122, "last_operator").apply(HotplateBlockEntity::getLastOperator, HotplateBlockEntity::setLastOperator)
      .booleanField("reaction_armed").apply(false, HotplateBlockEntity::isReactionArmed, HotplateBlockEntity::setReactionArmed)
      .intField("target_temperature_celsius").apply(100, HotplateBlockEntity::getTargetTemperatureCelsius, HotplateBlockEntity::setTargetTemperatureCelsius)
      .intField("surface_temperature_celsius").apply(20, HotplateBlockEntity::getSurfaceTemperatureCelsius, HotplateBlockEntity::setSurfaceTemperatureCelsius)
      .field(class_1799.field_49266, "vessel").apply(class_1799.field_8037, HotplateBlockEntity::getStoredVesselStack, HotplateBlockEntity::setStoredVesselStack)
      .build();
   /**
    * Bounds for the user-set target. setTargetTemperatureCelsius clamps into 20..250, so a request
    * of 10 stores 20 and one of 300 stores 250.
    */
   public static final int MIN_TARGET_TEMPERATURE_CELSIUS = 20;
   public static final int MAX_TARGET_TEMPERATURE_CELSIUS = 250;
   /**
    * adjustTargetTemperature moves the target by this many degrees per call, so 245 steps up to
    * 250 and a further step up stays at 250 after clamping.
    */
   public static final int TEMPERATURE_STEP_CELSIUS = 5;
   /**
    * CONCENTRATING can progress only once the current temperature reaches this value, and its
    * finish step rebuilds the solution at exactly this temperature.
    */
   public static final int CONCENTRATING_TEMPERATURE_CELSIUS = 120;
   /**
    * Solvent and requirement are cached from the held source's profile on the server and
    * persisted, so the client can pick the required solvent and build the solvent prompt without
    * the molecule storage. setHeldStack clears both and refills them only for non-crystal chemical
    * sources.
    */
   private ItemChemicalProfile.@Nullable Solvent sourceSolvent;
   private DissolutionChemistry.@Nullable Requirement sourceDissolutionRequirement;
   /**
    * Capacity in mB that the current solution offers the held source. It is written by the
    * DISSOLVING readiness check on the server, capped to int range, and reset to 0 only when
    * setHeldStack sees the source identity change.
    */
   private int sourceReagentCapacityMb;
   /**
    * Output slot 1: the CONCENTRATING finish step places its crystal here, replacing whatever the
    * slot held, and the inventory methods allow extraction only from this slot.
    */
   private class_1799 crystalStack = class_1799.field_8037;
   /**
    * The process that updateProcess last selected; null when nothing is applicable. It is
    * persisted, so the client can follow it through sync.
    */
   private @Nullable Process process;
   /**
    * Ticks of progress in the current process. BOILING keeps counting across 100-tick cycles,
    * while the other processes reset it to 0 when they finish.
    */
   private int progress;
   /**
    * Ticks REACTING needs. It is recomputed from the reaction kinetics at the solution's
    * temperature each time REACTING is selected, and read back through a getter that floors it at
    * 1.
    */
   private int reactionDurationTicks = 100;
    /**
     * How many whole items of the held chemical source have already dissolved in this batch. It is
     * mirrored into the stack's dissolved-items component when the solid leaves with the vessel
     * and feeds the percent shown for source dissolving.
     */
    private int dissolvedBatchItems;
    /**
     * Server-computed flag that DISSOLVING is actually moving forward this tick. It is synced so
     * the client can gate the dissolving sound without running the server-only chemistry checks.
     */
    private boolean dissolutionAdvancing;
   /**
    * Player credited with research and milestones when a process finishes. Their knowledge also
    * decides whether a concentrated crystal is labelled as known.
    */
   private @Nullable UUID lastOperator;
    /**
     * Batch id the current slice loop is bound to. When the stack or marker shows a different id,
     * the slice code re-seeds progress from persisted state before continuing. It is cleared
     * whenever the process changes.
     */
    private @Nullable UUID activeProcessBatchId;
    /**
     * Set by the player toggle and by the REACTING finish step when a balanced batch must be
     * re-run. The finish step clears it at the start of each reaction batch.
     */
    private boolean reactionArmed;
    /**
     * Goal for the surface temperature while heating is on; with heating off the surface cools
     * toward 20 instead.
     */
    private int targetTemperatureCelsius = 100;
    private int surfaceTemperatureCelsius = 20;
    /**
     * Bare vessel item that is installed, with its contents components stripped. When empty, the
     * vessel type comes from the block state instead.
     */
    private class_1799 vesselStack = class_1799.field_8037;
   /**
    * Client-only stir-bar animation state. The last values are kept one tick behind so the
    * renderer can interpolate between ticks.
    */
   private float spin;
   private float lastSpin;
   private float spinSpeed;
   private float lastSpinSpeed;
   /**
    * Whether each looping sound was requested last client tick. updateSound starts a sound only on
    * the tick this flips from false to true.
    */
   private boolean playingBoilingSound;
   private boolean playingDissolvingSound;
   private boolean playingStirringSound;

   public HotplateBlockEntity(class_2338 pos, class_2680 state) {
      super(ModBlockEntities.HOTPLATE, pos, state);
   }

   public @Nullable UUID getLastOperator() {
      return this.lastOperator;
   }

   public void setLastOperator(@Nullable UUID lastOperator) {
      this.lastOperator = lastOperator;
   }

   public boolean isReactionArmed() {
      return reactionArmed;
   }

   public void setReactionArmed(boolean armed) {
      reactionArmed = armed;
   }

   /**
    * Arming needs an empty solid slot and a reaction definition matching the two molecules
    * currently in the solution.
    */
   public boolean canArmReaction() {
      return getHeldStack().method_7960() && Process.findReactionDefinition(this) != null;
   }

   /**
    * Disarming is always allowed, but arming fails when canArmReaction does. Either way the
    * current process, progress and batch binding are dropped, so updateProcess re-selects the
    * process from scratch on the next tick.
    */
   public boolean toggleReactionArmed() {
      if (!reactionArmed && !canArmReaction()) return false;
      reactionArmed = !reactionArmed;
      process = null;
      progress = 0;
      activeProcessBatchId = null;
      dissolutionAdvancing = false;
      sync();
      return true;
   }

   /**
    * Two inventory slots: 0 is the held solid being processed and 1 is the crystal output.
    */
   public int method_5439() {
      return 2;
   }

   /**
    * Reports the inventory empty only when both the held solid and the crystal output are empty.
    */
   public boolean method_5442() {
      return this.getHeldStack().method_7960() && this.crystalStack.method_7960();
   }

   /**
    * Any slot index other than 0 or 1 reads as an empty stack.
    */
   public class_1799 method_5438(int slot) {
      return slot == 0 ? this.getHeldStack() : (slot == 1 ? this.crystalStack : class_1799.field_8037);
   }

   /**
    * Splits off up to amount items from the slot and marks the entity changed only if something
    * was actually taken.
    */
   public class_1799 method_5434(int slot, int amount) {
      class_1799 current = this.method_5438(slot);
      // A held stack carrying locked chemistry progress cannot be split. A partial request returns
      // nothing, while a request for the whole count goes through.
      if (slot == 0 && PowderTransferUtil.hasLockedChemistryProgress(current) && amount < current.method_7947()) {
         return class_1799.field_8037;
      }
      class_1799 result = current.method_7960() ? class_1799.field_8037 : current.method_7971(amount);
      if (current.method_7960()) {
         if (slot == 0) {
            this.setHeldStack(class_1799.field_8037);
         } else if (slot == 1) {
            this.crystalStack = class_1799.field_8037;
         }
      }

      if (!result.method_7960()) {
         this.method_5431();
      }

      return result;
   }

   /**
    * Takes the whole stack from the slot and leaves the slot empty.
    */
   public class_1799 method_5441(int slot) {
      class_1799 result = this.method_5438(slot);
      if (slot == 0) {
         this.setHeldStack(class_1799.field_8037);
      } else if (slot == 1) {
         this.crystalStack = class_1799.field_8037;
      }

      if (!result.method_7960()) {
         this.method_5431();
      }

      return result;
   }

   /**
    * Replaces a slot's contents. It syncs to clients only on the server, because a client-side
    * call has nothing to push.
    */
   public void method_5447(int slot, class_1799 stack) {
      if (slot == 0) {
         this.setHeldStack(stack);
      } else if (slot == 1) {
         this.crystalStack = stack;
      }

      this.method_5431();
      if (this.field_11863 != null && !this.field_11863.method_8608()) {
         this.sync();
      }
   }

   /**
    * The player may use the inventory only while this entity is still the one at its position and
    * the player is within a squared distance of 64 (8 blocks) of the block centre.
    */
   public boolean method_5443(class_1657 player) {
      return this.field_11863 != null
         && this.field_11863.method_8321(this.field_11867) == this
         && player.method_5649(this.field_11867.method_10263() + 0.5, this.field_11867.method_10264() + 0.5, this.field_11867.method_10260() + 0.5) <= 64.0;
   }

   /**
    * Empties both slots and the dissolution bookkeeping, but not the vessel, tubes or
    * temperatures. The super setter is used so that this class's override does not look up a
    * source profile. The override would also clear the cached solvent and requirement, so this
    * method clears them by hand.
    */
   public void method_5448() {
      super.setHeldStack(class_1799.field_8037);
      this.sourceSolvent = null;
      this.sourceDissolutionRequirement = null;
      this.crystalStack = class_1799.field_8037;
      this.process = null;
      this.progress = 0;
       this.dissolvedBatchItems = 0;
       this.activeProcessBatchId = null;
       this.dissolutionAdvancing = false;
   }

   /**
    * One face exposes only the crystal output slot (1), the opposite face only the held slot (0),
    * and every other face exposes no slots.
    */
   public int[] method_5494(class_2350 side) {
      return side == class_2350.field_11033 ? new int[]{1} : (side == class_2350.field_11036 ? new int[]{0} : new int[0]);
   }

   /**
    * Automated insertion goes only into an empty held slot, only when the vessel accepts solids,
    * and only for chemical sources or powders.
    */
   public boolean method_5492(int slot, class_1799 stack, @Nullable class_2350 dir) {
      return slot == 0
         && this.getHeldStack().method_7960()
         && this.getVesselProfile().supportsSolidContents()
         && (stack.method_31573(ModItemTags.CHEMICAL_SOURCES) || PowderTransferUtil.isPowder(stack));
   }

   /**
    * Automated extraction is limited to a non-empty crystal output slot; the held solid cannot be
    * pulled out this way.
    */
   public boolean method_5493(int slot, class_1799 stack, class_2350 dir) {
      return slot == 1 && !this.crystalStack.method_7960();
   }

   /**
    * Order matters here. Temperatures update first, so the process readiness checks see this
    * tick's heat. The delivery tube moves gas before the solution is examined. The advancing flag
    * is refreshed last, so it describes the state after this tick's slice.
    */
   public static void serverTick(class_1937 world, class_2338 pos, class_2680 state, HotplateBlockEntity entity) {
      entity.updateTemperature(world);
      entity.tickEudiometerDeliveryTube(world);
      entity.updateProcess(false);
       entity.refreshDissolutionAdvancing();
   }

    /**
     * Recomputes whether dissolving really advanced and syncs only when the flag flips. Passing
     * null warnings keeps canProgress silent here.
     */
    private void refreshDissolutionAdvancing() {
        boolean advancing = this.process == Process.DISSOLVING
                && this.getSolution() != null
                && !this.getHeldStack().method_7960()
                && this.process.canProgress(this, null);
        if (advancing != this.dissolutionAdvancing) {
            this.dissolutionAdvancing = advancing;
            this.sync();
        }
    }

    private void updateTemperature(class_1937 world) {
        boolean heating = this.isHeating();
        // With heating off, the surface heads back toward 20 °C rather than staying at its current
        // value.
        int surfaceTarget = heating ? this.targetTemperatureCelsius : 20;
        int nextSurface = TemperatureControl.nextSourceTemperature(
                this.surfaceTemperatureCelsius,
                surfaceTarget,
                world.method_8510());
        // Marks the entity changed and syncs only when the surface temperature actually moved, so
        // a surface resting at its target sends nothing.
        if (nextSurface != this.surfaceTemperatureCelsius) {
            this.surfaceTemperatureCelsius = nextSurface;
            this.method_5431();
            this.sync();
        }

        SolutionComponent solution = this.getSolution();
        // The thermal helper returns the same instance when the vessel temperature needs no
        // change. That identity check is what lets this method return early without marking or
        // syncing.
        SolutionComponent controlled = HotplateThermalLifecycle.controlVesselTemperatureAtTick(
                solution,
                this.hasBeaker(),
                heating,
                this.surfaceTemperatureCelsius,
                world.method_8510());
        if (controlled == solution) return;
        this.setSolution(controlled);
        this.method_5431();
        this.sync();
    }

   public static void clientTick(class_1937 world, class_2338 pos, class_2680 state, HotplateBlockEntity entity) {
      class_5819 random = world.method_8409();
      // The progress value before updateProcess runs lets the client spawn smoke only on ticks
      // where progress rose, and then with a 25% chance.
      int lastProgress = entity.progress;
      entity.updateProcess(true);
      if (entity.progress > lastProgress && random.method_43057() < 0.25F) {
         world.method_8406(
            class_2398.field_46911,
            (float)pos.method_10263() + 0.375F + random.method_43057() * 0.25F,
            (float)pos.method_10264() + 0.81875F,
            (float)pos.method_10260() + 0.375F + random.method_43057() * 0.25F,
            0.0,
            0.0,
            0.0
         );
      }

      entity.lastSpin = entity.spin;
      entity.lastSpinSpeed = entity.spinSpeed;
      boolean isSpinning = entity.isMagneticStirring();
      // Eases the spin speed 10% of the way toward π radians per tick while the magnetic stirrer
      // runs, and toward 0 when it stops. The bar therefore spins up and coasts down instead of
      // jumping.
      entity.spinSpeed = class_3532.method_16439(0.1F, entity.spinSpeed, isSpinning ? (float) Math.PI : 0.0F);
      entity.spin += entity.spinSpeed;
      // Bubbles use the solution colour and rise from a height interpolated by fill level between
      // 0.3225 and 0.775 above the block base.
      if (entity.shouldPlayBoilingSound()) {
         world.method_8406(
            class_9381.method_58256(ModParticleTypes.BEAKER_BUBBLE, entity.getSolution().getColor()),
            (float)pos.method_10263() + 0.375F + random.method_43057() * 0.25F,
            (float)pos.method_10264() + class_3532.method_16439(entity.getLevel(), 0.3225F, 0.775F),
            (float)pos.method_10260() + 0.375F + random.method_43057() * 0.25F,
            0.0,
            0.0,
            0.0
         );
      }

      // Each sound keeps its own flag, so the boiling, dissolving and stirring loops start
      // independently.
      entity.playingBoilingSound = entity.updateSound(world, entity.playingBoilingSound, ModSounds.BLOCK_HOTPLATE_BOILING, HotplateBlockEntity::shouldPlayBoilingSound);
      entity.playingDissolvingSound = entity.updateSound(world, entity.playingDissolvingSound, ModSounds.BLOCK_HOTPLATE_DISSOLVING, HotplateBlockEntity::shouldPlayDissolvingSound);
      entity.playingStirringSound = entity.updateSound(world, entity.playingStirringSound, ModSounds.BLOCK_HOTPLATE_STIRRING, HotplateBlockEntity::shouldPlayStirringSound);
   }

   /**
    * Selects the process and advances it by one tick. When the process changes, state is reset and
    * persisted progress is restored; otherwise, if canProgress holds, progress is incremented, the
    * server runs a dissolution or reaction slice, and finish fires at the required count. The
    * client runs the same path to predict progress but never finishes or mutates contents.
    */
   private void updateProcess(boolean client) {
      // Refreshes derived solution properties on the server first, so the process selection below
      // sees up-to-date values.
      if (!client && this.field_11863 != null && this.getSolution() != null) {
         SolutionComponent current = this.getSolution();
         SolutionComponent refreshed = current.refreshIntrinsicProperties(MoleculeStorageComponent.get(this.field_11863));
         if (refreshed != current) {
            this.setSolution(refreshed);
         }
      }

      Process process = Process.find(this);
      // A process switch starts from zero, and the batch binding is dropped so the next slice
      // re-seeds progress from the stack or the solution marker.
      if (process != this.process) {
         this.process = process;
         this.setProgress(0);
           this.activeProcessBatchId = null;
           if (!client) {
               this.dissolutionAdvancing = false;
           }
           // Only raw chemical sources count whole items. If the stack already records a dissolved
           // count, that count wins. Otherwise the server writes its remembered count onto the
           // stack so the count travels with the item. Any other process, or a crystal, resets the
           // count.
           class_1799 processStack = this.getHeldStack();
           if (process == Process.DISSOLVING
                   && !processStack.method_57826(ModDataComponentTypes.CRYSTAL)
                   && processStack.method_31573(ModItemTags.CHEMICAL_SOURCES)) {
               if (processStack.method_57826(ModDataComponentTypes.SOURCE_DISSOLVED_ITEMS)) {
                   this.dissolvedBatchItems = Math.max(0,
                           processStack.method_57825(ModDataComponentTypes.SOURCE_DISSOLVED_ITEMS, 0));
               } else if (!client && this.dissolvedBatchItems > 0) {
                   processStack.method_57379(ModDataComponentTypes.SOURCE_DISSOLVED_ITEMS, this.dissolvedBatchItems);
                   this.setHeldStack(processStack);
               }
           } else {
               this.dissolvedBatchItems = 0;
           }
         // The reaction duration is fixed at selection time from the kinetics at the current
         // temperature, and progress is restored from the stack or marker instead of starting
         // over.
         if (!client) {
            this.reactionDurationTicks = process == Process.REACTING
               ? Process.reactionRequiredProgress(this)
               : 100;
              if (process == Process.DISSOLVING) this.progress = this.persistedDissolutionProgress();
              else if (process == Process.REACTING) this.progress = this.persistedReactionProgress();
         }

         if (!client) {
            this.sync();
         }
      } else if (this.process != null && this.process.canProgress(this, null)) {
           // For raw sources and for reactions without an unfinished REACTING marker, the server
           // alone decides progress. The client does not predict those ticks, because it cannot
           // evaluate the chemistry and would run ahead.
           boolean serverAuthoritativeRawSource = client
                   && this.process == Process.DISSOLVING
                   && !this.getHeldStack().method_57826(ModDataComponentTypes.CRYSTAL)
                   && this.getHeldStack().method_31573(ModItemTags.CHEMICAL_SOURCES);
              boolean serverAuthoritativeFreshReaction = client
                      && this.process == Process.REACTING
                      && this.getSolution() != null
                      && this.getSolution().getProcessMarkers().stream().noneMatch(marker ->
                              marker.kind() == SolutionComponent.ProcessKind.REACTING
                                      && marker.completionPercent() < 100);
              if (!serverAuthoritativeRawSource && !serverAuthoritativeFreshReaction) this.progress++;
           if (!client && this.process == Process.DISSOLVING) this.progressDissolutionSlice();
           if (!client && this.process == Process.REACTING) this.progressReactionSlice();
           // BOILING finishes a 50 mB evaporation step every 100 ticks without resetting progress.
           // The completed cycles are counted from progress, so boilingRequiredProgress keeps
           // growing the total. For example, the first step fires at progress 100.
           if (this.process == Process.BOILING && this.progress % 100 == 0) {
              if (!client) {
                 this.process.finish(this);
                 this.sync();
              }
         } else {
            int requiredProgress = this.process.requiredProgress(this);

            // For the other processes, the client clamps at the required count and waits for the
            // server, while the server resets to 0 before finish so the next batch starts clean.
            if (this.progress >= requiredProgress) {
               if (client) {
                  this.progress = requiredProgress;
               } else {
                  this.progress = 0;
                  this.process.finish(this);
                  this.sync();
               }
            }
         }
      }
   }

    /**
     * Rebuilds dissolving progress from the stack. A crystal converts its remaining mass into
     * ticks of the required total, while a raw source reads its stored progress component clamped
     * into 0..required.
     */
    private int persistedDissolutionProgress() {
        if (this.process != Process.DISSOLVING) return 0;
        class_1799 stack = this.getHeldStack();
        CrystalComponent crystal = stack.method_57824(ModDataComponentTypes.CRYSTAL);
        int required = Math.max(1, this.process.requiredProgress(this));
        if (crystal != null) {
            return HandheldFlaskMixing.progressTicksForRemainingAmount(
                    crystal.originalMassMilligrams(), crystal.massMilligrams(), required);
        }
        return class_3532.method_15340(
                stack.method_57825(ModDataComponentTypes.SOURCE_DISSOLVE_PROGRESS, 0), 0, required);
    }

    /**
     * Rebuilds reaction ticks as completion percent times the duration. For example, a marker at
     * 40% with 200 duration ticks gives 80. It prefers the reaction's process marker and falls
     * back to the product molecule's completion percent; it returns 0 when nothing matches.
     */
    private int persistedReactionProgress() {
        SolutionComponent solution = this.getSolution();
        class_1937 world = this.field_11863;
        if (solution == null || world == null) return 0;
        MoleculeStorageComponent storage = MoleculeStorageComponent.get(world);
        HandheldFlaskMixing.ReactionParticipants participants =
                HandheldFlaskMixing.findReactionParticipants(storage, solution);
        if (participants == null) return 0;
        Optional<SolutionComponent.ProcessMarker> marker =
                HandheldFlaskMixing.findReactionProcessMarker(solution, participants);
        if (marker.isPresent()) {
            return class_3532.method_15340(
                    Math.round(marker.get().completionPercent() * this.getReactionDurationTicks() / 100.0F),
                    0,
                    this.getReactionDurationTicks());
        }
        if (participants.productUuid() == null) return 0;
        for (SolutionComponent.Contents contents : solution.getContents()) {
            if (contents instanceof SolutionComponent.MoleculeContents molecule
                    && molecule.uuid().equals(participants.productUuid())) {
                return class_3532.method_15340(
                        Math.round(molecule.completionPercent() * this.getReactionDurationTicks() / 100.0F),
                        0,
                        this.getReactionDurationTicks());
            }
        }
        return 0;
    }

    /**
     * Package-visible pass-through used whenever a reaction is held at a fixed percent, so the
     * tick count agrees with the helper's pinning rule.
     */
    static int pinnedReactionProgressTicks(int requiredProgress, int completionPercent) {
        return HandheldFlaskMixing.pinnedReactionProgressTicks(requiredProgress, completionPercent);
    }

    /**
     * Marks the entity changed every slice but syncs only on every fourth tick or on the
     * completing tick. The client still receives the final value.
     */
    private void syncProcessVisuals(int requiredProgress) {
        this.method_5431();
        if (this.progress >= requiredProgress || this.progress % 4 == 0) this.sync();
    }

   /**
    * A crystal in the held slot dissolves by mass, and anything else goes through the raw-source
    * path. Nothing happens without a stack, a solution and a world.
    */
   private void progressDissolutionSlice() {
      class_1799 stack = this.getHeldStack();
      SolutionComponent solution = this.getSolution();
      class_1937 world = this.field_11863;
      if (stack.method_7960() || solution == null || world == null) return;
      CrystalComponent crystal = stack.method_57824(ModDataComponentTypes.CRYSTAL);
      if (crystal != null) {
         this.progressCrystalDissolutionSlice(stack, crystal, solution, world);
      } else {
         this.progressSourceDissolutionSlice(stack, solution, world);
      }
   }

    /**
     * Moves one tick's worth of crystal mass into the solution. It consumes solvent in proportion
     * and leaves the last part of the mass for finish.
     */
    private void progressCrystalDissolutionSlice(class_1799 stack, CrystalComponent crystal, SolutionComponent solution, class_1937 world) {
        if (!PowderTransferUtil.isPowder(stack)) return;
        SolutionComponent.Substance solvent = Process.requiredSolvent(this);
        if (solvent == null) return;

        // Required ticks are floored at 1 because they divide progress in the mass helpers.
        int requiredProgress = Math.max(1, this.process.requiredProgress(this));
        UUID batchId = HandheldFlaskMixing.getOrCreateChemistryBatchId(stack);
        // On a new or reloaded batch, progress jumps to the tick matching the crystal's remaining
        // mass plus one. A half-dissolved crystal therefore resumes mid-way instead of from 0.
        if (!batchId.equals(this.activeProcessBatchId)) {
            this.activeProcessBatchId = batchId;
            this.progress = Math.min(requiredProgress, HandheldFlaskMixing.progressTicksForRemainingAmount(
                    crystal.originalMassMilligrams(), crystal.massMilligrams(), requiredProgress) + 1);
        }

        // The game rule converts mass to volume and is floored at 1 mg/mB so the divisions below
        // cannot divide by zero.
        int milligramsPerMb = Math.max(1, world.method_8450().method_8356(ModGameRules.CRYSTAL_MILLIGRAMS_PER_VOLUME_MB));
        int targetDissolvedMass = HandheldFlaskMixing.targetAmountAtProgress(
                crystal.originalMassMilligrams(), this.progress, requiredProgress);
        // The slice target is the gap between the mass that should be dissolved at this progress
        // and the mass already dissolved, converted to whole mB. With 20 mg/mB, a 50 mg gap yields
        // 2 mB and the 10 mg remainder waits for a later tick.
        int alreadyDissolvedMass = crystal.originalMassMilligrams() - crystal.massMilligrams();
        int massDelta = Math.max(0, targetDissolvedMass - alreadyDissolvedMass);
        int sliceVolume = massDelta / milligramsPerMb;
        int availableSolvent = HandheldFlaskMixing.availableSolventVolume(solution, solvent);
        // The slice is capped by the solvent actually present.
        sliceVolume = Math.min(sliceVolume, availableSolvent);
        // The slice is also capped at (mass − 1) / mg-per-mB. The slice's mass therefore stays
        // below the crystal's remaining mass, and the last portion is left for finish. For
        // example, a 41 mg crystal at 20 mg/mB allows at most 2 mB.
        int maxSliceVolume = Math.max(0, (crystal.massMilligrams() - 1) / milligramsPerMb);
        sliceVolume = Math.min(sliceVolume, maxSliceVolume);
        if (sliceVolume <= 0) return;

        // Solvent is removed first, and the crystal's mass is merged into the same content list,
        // so the total volume reflects the solvent exchanged for solute.
        List<SolutionComponent.Contents> contents = HandheldFlaskMixing.consumeSolvent(solution, solvent, sliceVolume);
        MoleculeStorageComponent storage = MoleculeStorageComponent.get(world);
        PowderMixtureComponent mixture = stack.method_57824(ModDataComponentTypes.POWDER_MIXTURE);
        int remainingMass = HandheldFlaskMixing.mergeDissolvingCrystal(
                storage, contents, crystal, mixture, sliceVolume, milligramsPerMb, solvent);
        // The shrunken mass is written back onto the stack, so the crystal carries its own
        // progress if it leaves the hotplate.
        stack.method_57379(ModDataComponentTypes.CRYSTAL, crystal.withDissolutionMass(remainingMass));
        this.setHeldStack(stack);
        // An empty content list clears the solution. Otherwise the solution is rebuilt at its
        // current temperature and tagged with a DISSOLVING marker for this batch, carrying the
        // crystal's dissolved percent.
        this.setSolution(contents.isEmpty() ? null : HandheldFlaskMixing.rebuildSolution(
                solution, contents, solution.getTemperatureCelsiusAt(world.method_8510()), world.method_8510())
                .withProcessMarker(batchId, SolutionComponent.ProcessKind.DISSOLVING,
                        crystal.withDissolutionMass(remainingMass).dissolvedPercent()));
        this.syncProcessVisuals(requiredProgress);
   }

    /**
     * Advances a raw chemical source by one tick when chemistry or prepaid progress allows, and
     * commits the matching slice of its components into the solution. Whenever the step is
     * refused, progress is held at the stored value.
     */
    private void progressSourceDissolutionSlice(class_1799 stack, SolutionComponent solution, class_1937 world) {
        if (!stack.method_31573(ModItemTags.CHEMICAL_SOURCES)) return;
        MoleculeStorageComponent storage = MoleculeStorageComponent.get(world);
        ItemChemicalProfile profile = storage.getOrCreateSourceProfile(stack.method_7909());
        DissolutionChemistry.Requirement requirement = profile.dissolution();
        int requiredProgress = Math.max(1, this.process.requiredProgress(this));
        UUID batchId = HandheldFlaskMixing.getOrCreateChemistryBatchId(stack);
        // Prior progress comes from the stack, clamped into 0..required, so the stack is the
        // authority and this entity's counter only mirrors it.
        int priorProgress = stack.method_57826(ModDataComponentTypes.SOURCE_DISSOLVE_PROGRESS)
                ? class_3532.method_15340(
                        stack.method_57825(ModDataComponentTypes.SOURCE_DISSOLVE_PROGRESS, 0), 0, requiredProgress)
                : 0;
        if (!batchId.equals(this.activeProcessBatchId)) {
            this.activeProcessBatchId = batchId;
        }

        // When the stored progress already reached the end, the source only waits for its final
        // commit. The rate is forced to 0 and the next progress is pinned at the required value.
        boolean terminalResume = priorProgress >= requiredProgress;
        Set<UUID> sourceProducts = HandheldFlaskMixing.sourceComponentIds(profile);
        DissolutionChemistry.Evaluation evaluation =
                DissolutionChemistry.evaluateActiveReagent(requirement, solution, sourceProducts);
        // Capacity is measured with the source's own component ids passed in, so what the source
        // has already dissolved is kept apart from the reagent that can still take more.
        long availableCapacity = DissolutionChemistry.qualifyingCapacity(requirement, solution, sourceProducts);
        int prepaidProgressLimit = HandheldFlaskMixing.prepaidSourceProgressLimit(
                profile, requirement, priorProgress, requiredProgress);
        // Prepaid progress is a limit above the prior value that the source may reach even without
        // live chemistry.
        boolean hasPrepaidProgress = prepaidProgressLimit > priorProgress;
        int temperature = solution.getTemperatureCelsiusAt(world.method_8510());
        boolean chemistryDriven = evaluation.eligible() && availableCapacity > 0L;
        int rateBasisPoints = terminalResume
                ? 0
                : chemistryDriven
                ? DissolutionChemistry.rateBasisPointsAtTemperature(evaluation.rateBasisPoints(), temperature)
                : 0;
        // The step is refused while the solution is at or above 100 °C, or when there is neither a
        // positive chemistry rate nor prepaid headroom. The terminal case bypasses both checks.
        if (!terminalResume && (temperature >= 100 || (!(chemistryDriven && rateBasisPoints > 0)) && !hasPrepaidProgress)) {
            this.progress = priorProgress;
            return;
        }

        // Completion percent is progress × 100 / required, clamped to 0..100; with the usual 100
        // required ticks, progress 37 is 37%.
        int priorCompletionPercent = class_3532.method_15340(priorProgress * 100 / requiredProgress, 0, 100);
        int vesselCapacityMb = this.getVesselProfile().capacityMb();
        // Three routes to the next progress: the required value for a terminal resume, the
        // chemistry-rate advance bounded by capacity and vessel size, or one tick of prepaid
        // progress limited by the prepaid cap and by vessel headroom with zero live capacity.
        int nextProgress = terminalResume
                ? requiredProgress
                : chemistryDriven && rateBasisPoints > 0
                ? HandheldFlaskMixing.advanceSourceDissolutionProgress(
                    profile,
                    requirement,
                    priorProgress,
                    1,
                    rateBasisPoints,
                    world.method_8510(),
                    availableCapacity,
                    solution.getVolume(),
                    vesselCapacityMb,
                    requiredProgress)
                : Math.min(
                        Math.min(prepaidProgressLimit, priorProgress + 1),
                        HandheldFlaskMixing.maxSourceProgressForChemistryAndVesselCapacity(
                                profile,
                                requirement,
                                priorProgress,
                                0L,
                                solution.getVolume(),
                                vesselCapacityMb,
                                requiredProgress));
        // A step that does not move forward changes nothing. Terminal resumes still fall through
        // to re-commit the final slice.
        if (nextProgress <= priorProgress && !terminalResume) {
            this.progress = priorProgress;
            return;
        }

        int completionPercent = class_3532.method_15340(nextProgress * 100 / requiredProgress, 0, 100);
        List<SolutionComponent.Contents> contents = HandheldFlaskMixing.dissolveSourceSlice(
                solution, storage, profile, requirement, priorCompletionPercent, completionPercent);
        // The dissolved slice must match the planned percent range exactly. If it does not,
        // nothing is written and progress stays where it was, so neither the stack nor the
        // solution gets ahead of the other.
        if (!HandheldFlaskMixing.sourceSliceCommittedExactly(
                solution, contents, profile, requirement, priorCompletionPercent, completionPercent, vesselCapacityMb)) {
            this.progress = priorProgress;
            return;
        }
        // Progress is written to the counter and the stack together, then the solution is rebuilt
        // with a DISSOLVING marker at the new percent under the same batch id.
        this.progress = nextProgress;
        stack.method_57379(ModDataComponentTypes.SOURCE_DISSOLVE_PROGRESS, nextProgress);
        this.setHeldStack(stack);
        this.setSolution(contents.isEmpty() ? null : HandheldFlaskMixing.rebuildSolution(
                solution, contents, solution.getTemperatureCelsiusAt(world.method_8510()), world.method_8510())
                .withProcessMarker(batchId, SolutionComponent.ProcessKind.DISSOLVING, completionPercent));
        this.syncProcessVisuals(requiredProgress);
    }

    /**
     * Advances the current reaction by one slice. It uses scalar progress for plain reactions and
     * for anything resuming a scalar batch, and balanced progress for explicit structure
     * transforms. The final slice is left to finish.
     */
    private void progressReactionSlice() {
        SolutionComponent solution = this.getSolution();
        class_1937 world = this.field_11863;
        if (solution == null || world == null) return;
        MoleculeStorageComponent storage = MoleculeStorageComponent.get(world);
        HandheldFlaskMixing.ReactionParticipants participants =
                HandheldFlaskMixing.findReactionParticipants(storage, solution);
        if (participants == null) return;
        UUID firstUuid = participants.firstUuid();
        UUID secondUuid = participants.secondUuid();
        // Bails out if the reaction definition or either stored molecule is missing, leaving the
        // solution untouched.
        ReactionDefinition definition = Process.findReactionDefinition(this);
        if (definition == null) return;
        Molecule first = storage.get(firstUuid);
        Molecule second = storage.get(secondUuid);
        if (first == null || second == null) return;
        int temperature = solution.getTemperatureCelsiusAt(world.method_8510());
        int requiredProgress = Math.max(1, this.process.requiredProgress(this));
        Optional<SolutionComponent.ProcessMarker> marker = HandheldFlaskMixing.findReactionProcessMarker(solution, participants);
        // An existing marker supplies the batch id and completion percent. Without one, a fresh
        // random id is used and the percent is estimated from the solution's contents.
        UUID batchId = marker.map(SolutionComponent.ProcessMarker::batchId).orElseGet(UUID::randomUUID);
        int priorCompletionPercent = marker.map(SolutionComponent.ProcessMarker::completionPercent)
                .orElseGet(() -> HandheldFlaskMixing.reactionBatchCompletionPercent(solution, participants));
        SolutionComponent.ReactionProgress reactionProgress =
                marker.flatMap(SolutionComponent.ProcessMarker::reactionProgress).orElse(null);
        BalancedReactionProgress balancedProgress =
                marker.flatMap(SolutionComponent.ProcessMarker::balancedReactionProgress).orElse(null);
        // A marker without scalar or balanced progress resumes through the scalar path.
        boolean untypedLegacyMarker = marker.map(
                value -> value.reactionProgress().isEmpty() && value.balancedReactionProgress().isEmpty()
        ).orElse(false);
        // Scalar resumption applies when scalar progress exists, when an untyped marker is found,
        // or when there is no balanced progress but a product molecule is already present.
        boolean resumeScalarV1 = reactionProgress != null
                || untypedLegacyMarker
                || balancedProgress == null && participants.productUuid() != null;
        // New progress is created only when neither kind exists. Balanced progress is tried only
        // for explicit structure transforms that are not resuming a scalar batch; everything else
        // gets scalar progress seeded from the prior percent.
        if (reactionProgress == null && balancedProgress == null && definition.isExplicitStructureTransform() && !resumeScalarV1) {
            balancedProgress = HandheldFlaskMixing.createBalancedReactionProgress(
                    storage, solution, definition, firstUuid, secondUuid,
                    temperature, this.getVesselProfile().capacityMb());
        } else if (reactionProgress == null && balancedProgress == null) {
            reactionProgress = HandheldFlaskMixing.createReactionProgress(storage, solution, definition,
                    firstUuid, first, secondUuid, second, temperature, this.isStirring(), priorCompletionPercent);
        }
        // If neither kind could be created, the helper decides whether to hold progress at the
        // prior percent. A held reaction still marks and syncs, so the client stops advancing.
        if (reactionProgress == null && balancedProgress == null) {
            if (HotplateBlockEntity.shouldPinUnavailableFreshBalancedReaction(
                    definition.isExplicitStructureTransform(), resumeScalarV1, false, false)) {
                this.progress = HotplateBlockEntity.pinnedReactionProgressTicks(
                        requiredProgress, priorCompletionPercent);
                this.method_5431();
                this.sync();
            }
            return;
        }
        // A plan with zero batches or zero extent cannot move. The marker is kept at the prior
        // percent and progress is pinned there; balanced plans sync at once, scalar ones at the
        // usual cadence.
        if ((reactionProgress != null && reactionProgress.totalBatches() <= 0)
                || (balancedProgress != null && balancedProgress.totalExtent() <= 0)) {
            this.setSolution(solution.withProcessMarker(
                    HotplateBlockEntity.reactionMarker(batchId, priorCompletionPercent, reactionProgress, balancedProgress)));
            this.progress = HotplateBlockEntity.pinnedReactionProgressTicks(requiredProgress, priorCompletionPercent);
            if (balancedProgress != null) { this.method_5431(); this.sync(); }
            else this.syncProcessVisuals(requiredProgress);
            return;
        }

        // On a new or reloaded batch, progress resumes one tick past the prior percent. For
        // example, 40% of 200 required ticks gives round(80) = 80, so progress becomes 81.
        if (!batchId.equals(this.activeProcessBatchId)) {
            this.activeProcessBatchId = batchId;
            int priorTicks = class_3532.method_15340(
                    Math.round(priorCompletionPercent * requiredProgress / 100.0F), 0, requiredProgress);
            this.progress = Math.min(requiredProgress, priorTicks + 1);
        }

        // The slice aims at the larger of the prior percent and the current tick percent. With
        // progress 81 of 200, round(40.5) = 41, so the target is 41%.
        int targetCompletionPercent = Math.max(priorCompletionPercent,
                class_3532.method_15340(Math.round(this.progress * 100.0F / requiredProgress), 0, 100));
        HandheldFlaskMixing.ReactionSlice slice = balancedProgress == null
                ? HandheldFlaskMixing.reactSlice(
                    storage, solution, definition, firstUuid, first, secondUuid, second,
                    temperature, this.isStirring(), reactionProgress, targetCompletionPercent)
                : HandheldFlaskMixing.reactBalancedSlice(
                    storage, solution, definition, firstUuid, secondUuid,
                    temperature, balancedProgress, targetCompletionPercent,
                    this.getVesselProfile().capacityMb());
        // A refused slice keeps the marker unchanged. Balanced batches are also pinned to the
        // prior percent and synced immediately.
        if (slice == null) {
            this.setSolution(solution.withProcessMarker(
                    HotplateBlockEntity.reactionMarker(batchId, priorCompletionPercent, reactionProgress, balancedProgress)));
            if (balancedProgress != null) {
                this.progress = HotplateBlockEntity.pinnedReactionProgressTicks(requiredProgress, priorCompletionPercent);
                this.method_5431();
                this.sync();
            } else {
                this.syncProcessVisuals(requiredProgress);
            }
            return;
        }
        if (slice.completing() || slice.decomposed()) {
            // The final slice is applied by finish(); only the marker is kept here.
            this.setSolution(solution.withProcessMarker(
                    HotplateBlockEntity.reactionMarker(batchId, priorCompletionPercent, reactionProgress, balancedProgress)));
            return;
        }
        // A balanced slice that lands short of the target pins progress to where the chemistry
        // actually got. The bar therefore never runs ahead of the contents.
        boolean pinnedBalancedProgress = balancedProgress != null
                && slice.balancedReactionProgress() != null
                && slice.completionPercent() < targetCompletionPercent;
        if (pinnedBalancedProgress) {
            this.progress = HotplateBlockEntity.pinnedReactionProgressTicks(requiredProgress, slice.completionPercent());
        }
        // Applies the slice: the solution is rebuilt at the slice's resulting temperature and the
        // marker carries the new percent and updated progress objects.
        this.setSolution(slice.contents().isEmpty() ? null : HandheldFlaskMixing.rebuildSolution(
                solution, slice.contents(), slice.resultTemperatureCelsius(), world.method_8510())
                .withProcessMarker(HotplateBlockEntity.reactionMarker(
                        batchId, slice.completionPercent(), slice.reactionProgress(), slice.balancedReactionProgress())));
        if (pinnedBalancedProgress) { this.method_5431(); this.sync(); }
        else this.syncProcessVisuals(requiredProgress);
    }

    /**
     * Builds a REACTING marker and prefers balanced progress when both kinds are present. At least
     * one kind is required.
     */
    private static SolutionComponent.ProcessMarker reactionMarker(
            UUID batchId,
            int completionPercent,
            @Nullable SolutionComponent.ReactionProgress scalar,
            @Nullable BalancedReactionProgress balanced
    ) {
        if (balanced != null) {
            return new SolutionComponent.ProcessMarker(
                    batchId, SolutionComponent.ProcessKind.REACTING, completionPercent, balanced);
        }
        if (scalar == null) throw new IllegalArgumentException("Reaction marker requires V1 or V2 progress");
        return new SolutionComponent.ProcessMarker(
                batchId, SolutionComponent.ProcessKind.REACTING, completionPercent, scalar);
    }

    /**
     * Package-visible pass-through to the helper rule that decides whether a reaction with no
     * usable progress is held at its current percent. Both callers pass false for the two presence
     * flags.
     */
    static boolean shouldPinUnavailableFreshBalancedReaction(
            boolean explicitStructureTransform,
            boolean resumeScalarV1,
            boolean scalarProgressPresent,
            boolean balancedProgressPresent
    ) {
        return HandheldFlaskMixing.shouldPinUnavailableFreshBalancedReaction(
                explicitStructureTransform, resumeScalarV1, scalarProgressPresent, balancedProgressPresent);
    }

   /**
    * Boiling bubbles and sound play for both BOILING and CONCENTRATING, only with a solution in an
    * installed vessel, and only while the process can actually progress.
    */
   private boolean shouldPlayBoilingSound() {
      return (this.process == Process.BOILING || this.process == Process.CONCENTRATING)
         && this.getSolution() != null
          && this.hasBeaker()
         && this.process.canProgress(this, null);
   }

   /**
    * Dissolving sound needs the DISSOLVING process, a solution, material in the slot, stirring,
    * and the server-synced advancing flag. The client does not rerun the chemistry checks here.
    */
   private boolean shouldPlayDissolvingSound() {
       return Process.shouldPlayDissolvingSound(
               this.process,
               this.getSolution() != null,
               !this.getHeldStack().method_7960(),
               this.shouldPlayStirringSound(),
               this.dissolutionAdvancing);
   }

   private boolean shouldPlayStirringSound() {
      return this.hasBeaker() && this.isStirring();
   }

   /**
    * Starts the sound only on the rising edge, that is, when it was not playing last tick and
    * should play now. The predicate is handed to the world extension along with the sound. The
    * return value becomes the new playing flag.
    */
   private boolean updateSound(
      class_1937 world, boolean playing, class_3414 soundEvent, Predicate<HotplateBlockEntity> predicate
   ) {
      boolean shouldPlay = predicate.test(this);
      if (!playing && shouldPlay) {
         ((WorldExtensions)world).immersivescience$playSoundFromBlockEntity(soundEvent, this, predicate);
      }

       return shouldPlay;
   }

   @Override
   public float getStirBarSpin(float tickProgress) {
      return class_3532.method_16439(tickProgress, this.lastSpin, this.spin);
   }

   @Override
   public float getStirSpeed(float tickProgress) {
      return class_3532.method_16439(tickProgress, this.lastSpinSpeed, this.spinSpeed);
   }

    @Override
    public boolean hasStirBar() {
        return this.hasBeaker() && this.getVesselProfile().supportsMagneticStirBar();
    }

   @Override
   public boolean hasBeaker() {
      return this.method_11010().<Boolean>method_11654(HotplateBlock.HAS_BEAKER);
   }

    @Override
    public boolean isLookingAtBeaker(class_3965 hitResult) {
        return HotplateBlock.getTargetPart(this.method_11010(), hitResult) == HotplateBlock.TargetPart.BEAKER;
    }

   /**
    * Adjusts the displayed fill level while liquid leaves. CONCENTRATING scales the level down by
    * progress fraction, and BOILING subtracts the part of the current 50 mB step already
    * evaporated.
    */
   @Override
   public float getLevel() {
      float level = super.getLevel();
      if (this.process == Process.CONCENTRATING) {
         return level * (1.0F - this.getProgressFraction());
      } else if (this.process == Process.BOILING && this.getSolution() != null) {
          // Sums only solvent substance volumes, because boiling evaporates solvent and not
          // molecules.
          int substanceVolume = 0;

         for (SolutionComponent.Contents content : this.getSolution().getContents()) {
            if (content instanceof SolutionComponent.SubstanceContents) {
               substanceVolume += content.volume();
            }
         }

          // For example, with 80 mB of solvent and progress 150, 50 mB is leaving and the step is
          // half done, so the level drops by 25 mB as a share of the maximum volume.
          int evaporatingVolume = Math.min(50, substanceVolume);
          float currentStepProgress = this.progress % 100 / 100.0F;
         return level - (float)evaporatingVolume / this.getMaxVolume() * currentStepProgress;
      } else {
         return level;
      }
   }

   @Override
   public float getHeldItemScale() {
      // The held item shrinks as it dissolves. Raw sources use the displayed percent, which
      // accounts for whole items already dissolved, while crystals use the raw tick fraction.
      if (this.process != Process.DISSOLVING) {
         return 1.0F;
      } else if (!this.getHeldStack().method_57826(ModDataComponentTypes.CRYSTAL)) {
         return 1.0F - this.getProgressPercent() / 100.0F;
      } else {
         return 1.0F - this.getProgressFraction();
      }
   }

    public boolean isHeating() {
        // Heating is a block-state switch; this entity never writes it.
        return this.method_11010().<Boolean>method_11654(HotplateBlock.HEATING_ON);
    }

    public int getTargetTemperatureCelsius() {
        return this.targetTemperatureCelsius;
    }

    /**
     * Clamps into the 20..250 range without syncing; adjustTargetTemperature is the call that also
     * marks and syncs.
     */
    public void setTargetTemperatureCelsius(int targetTemperatureCelsius) {
        this.targetTemperatureCelsius = class_3532.method_15340(
                targetTemperatureCelsius, MIN_TARGET_TEMPERATURE_CELSIUS, MAX_TARGET_TEMPERATURE_CELSIUS);
    }

    /**
     * Only the sign of direction matters, so any positive value steps up 5 °C, any negative value
     * steps down, and 0 leaves the target unchanged.
     */
    public void adjustTargetTemperature(int direction) {
        this.setTargetTemperatureCelsius(
                this.targetTemperatureCelsius + Integer.signum(direction) * TEMPERATURE_STEP_CELSIUS);
        this.method_5431();
        this.sync();
    }

    /**
     * Reports the solution's temperature when a solution and world exist, and the surface
     * temperature otherwise. The process readiness checks compare against this value.
     */
    public int getCurrentTemperatureCelsius() {
        SolutionComponent solution = this.getSolution();
        if (solution == null || this.field_11863 == null) return this.surfaceTemperatureCelsius;
        return solution.getTemperatureCelsiusAt(this.field_11863.method_8510());
    }

    public int getSurfaceTemperatureCelsius() {
        return this.surfaceTemperatureCelsius;
    }

    public void setSurfaceTemperatureCelsius(int surfaceTemperatureCelsius) {
        this.surfaceTemperatureCelsius = surfaceTemperatureCelsius;
    }

    /**
     * Manual stirring counts as stirring while its remaining ticks are above zero, just like the
     * magnetic stirrer.
     */
    public boolean isStirring() {
        return this.isMagneticStirring() || this.getManualStirringTicksRemaining() > 0;
    }

    /**
     * Magnetic stirring needs an installed vessel that supports a stir bar and the stir-bar switch
     * on in the block state.
     */
    public boolean isMagneticStirring() {
        return this.hasBeaker()
                && this.getVesselProfile().supportsMagneticStirBar()
                && this.method_11010().<Boolean>method_11654(HotplateBlock.STIR_BAR_ON);
    }

    /**
     * Remaining manual stirring is measured against the world time. Without a world, the recorded
     * tick is used, so the full stored duration is reported.
     */
    public int getManualStirringTicksRemaining() {
        ManualStirringComponent manual = this.getManualStirring();
        if (manual == null) return 0;
        long now = this.field_11863 == null ? manual.recordedAtTick() : this.field_11863.method_8510();
        return manual.remainingAt(now);
    }

    /**
     * Decides whether a held item can be used on the hotplate. Delivery tube and eudiometer rules
     * apply only to a plain beaker; solids go to an empty slot; everything else falls back to the
     * parent rules.
     */
    @Override
    public boolean canUse(class_1799 stack) {
        if (this.hasBeaker()
                && this.getVesselProfile() == VesselProfile.BEAKER) {
            // A delivery tube fits only if none is installed and the rack is either empty or holds
            // just a mounted gas eudiometer.
            if (stack.method_31574(ModItems.DELIVERY_TUBE)) {
                return !this.isEudiometerDeliveryTubeInstalled()
                        && (this.getTestTubes().isEmpty() || this.hasMountedGasEudiometer());
            }
            // A eudiometer can be inserted only after the tube is installed, into an empty rack,
            // and only if it carries a non-empty gas sample.
            if (stack.method_31574(ModItems.EUDIOMETER)) {
                SolutionComponent gas = stack.method_57824(ModDataComponentTypes.SOLUTION);
                return this.isEudiometerDeliveryTubeInstalled()
                        && this.getTestTubes().isEmpty()
                        && gas != null
                        && gas.isGas()
                        && gas.getVolume() > 0;
            }
        }
        // A solid into an empty slot needs a vessel that accepts solids. If the slot is already
        // occupied, the parent class decides.
        boolean solidInput = stack.method_31573(ModItemTags.CHEMICAL_SOURCES)
                || PowderTransferUtil.isPowder(stack);
        if (solidInput && this.getHeldStack().method_7960()) {
            return this.hasBeaker() && this.getVesselProfile().supportsSolidContents();
        }
        return super.canUse(stack);
    }

    /**
     * A gas eudiometer counts as mounted only in a beaker whose rack holds exactly one tube, and
     * that tube must be a gas-only eudiometer.
     */
    public boolean hasMountedGasEudiometer() {
        return this.hasBeaker()
                && this.getVesselProfile() == VesselProfile.BEAKER
                && this.getTestTubes().size() == 1
                && EudiometerWaterBath.isGasOnlyEudiometer(this.getTestTubes().getFirst());
    }

    /**
     * The charge route in tickEudiometerDeliveryTube runs only when both the mounted eudiometer
     * and the delivery tube are present.
     */
    public boolean hasHotplateGasChargeAssembly() {
        return this.hasMountedGasEudiometer() && this.isEudiometerDeliveryTubeInstalled();
    }

    @Override
    public boolean hasEudiometerWaterBath() {
        return super.hasEudiometerWaterBath() || this.hasMountedGasEudiometer();
    }

    /**
     * Installs the delivery tube under the same rules canUse checks. The tube's valve state is
     * kept, but it is forced closed and starts a new receiver session at 0. One item is then taken
     * from the held stack through the player-aware consume call.
     */
    public boolean installHotplateGasDeliveryTube(class_1799 held, class_1657 player) {
        if (!this.hasBeaker()
                || this.getVesselProfile() != VesselProfile.BEAKER
                || this.isEudiometerDeliveryTubeInstalled()
                || !this.getTestTubes().isEmpty() && !this.hasMountedGasEudiometer()
                || !held.method_31574(ModItems.DELIVERY_TUBE)) {
            return false;
        }
        DeliveryTubeValveComponent valve = held.method_57825(
                ModDataComponentTypes.DELIVERY_TUBE_VALVE,
                DeliveryTubeValveComponent.fresh()).withOpen(false).beginReceiverSession(0);
        this.setEudiometerDeliveryTubeInstalled(true);
        this.setEudiometerDeliveryTubeValve(valve);
        held.method_57008(1, player);
        this.sync();
        return true;
    }

    /**
     * Mounts a single gas-only eudiometer from the held stack as the rack's only tube. The
     * installed valve, if any, is closed and restarted at session 0 so no gas flows until the
     * route opens it again.
     */
    public boolean insertHotplateGasSource(class_1799 held, class_1657 player) {
        SolutionComponent gas = held.method_57824(ModDataComponentTypes.SOLUTION);
        if (!this.hasBeaker()
                || this.getVesselProfile() != VesselProfile.BEAKER
                || !this.isEudiometerDeliveryTubeInstalled()
                || !this.getTestTubes().isEmpty()
                || !EudiometerWaterBath.isGasOnlyEudiometer(held)
                || gas == null
                || !gas.isGas()
                || gas.getVolume() <= 0) {
            return false;
        }
        // Only one copy of the held eudiometer goes into the rack, and the held stack loses one
        // item.
        this.setTestTubes(List.of(held.method_46651(1)));
        DeliveryTubeValveComponent valve = this.getEudiometerDeliveryTubeValve();
        if (valve != null) {
            this.setEudiometerDeliveryTubeValve(valve.withOpen(false).beginReceiverSession(0));
        }
        held.method_57008(1, player);
        this.sync();
        return true;
    }

    /**
     * Returns an empty stack unless a gas eudiometer is mounted. Before handing the tube back, it
     * closes the valve and restarts its session.
     */
    public class_1799 withdrawHotplateGasSource() {
        if (!this.hasMountedGasEudiometer()) return class_1799.field_8037;
        DeliveryTubeValveComponent valve = this.getEudiometerDeliveryTubeValve();
        if (valve != null) {
            this.setEudiometerDeliveryTubeValve(valve.withOpen(false).beginReceiverSession(0));
        }
        return this.withdrawTestTube();
    }

    /**
     * Charges gas from the mounted eudiometer into the hotplate's solution when the full assembly
     * is present; otherwise the parent's water-bath behaviour runs. The work is server-only.
     */
    @Override
    public void tickEudiometerDeliveryTube(class_1937 world) {
        if (!this.hasHotplateGasChargeAssembly()) {
            super.tickEudiometerDeliveryTube(world);
            return;
        }
        if (world.method_8608()) return;
        DeliveryTubeValveComponent valve = this.getEudiometerDeliveryTubeValve();
        HotplateGasChargeRoute.Step step = HotplateGasChargeRoute.advance(
                this.getImmersedEudiometerSample(),
                this.getSolution(),
                this.getVesselProfile(),
                this.isHeating(),
                valve);
        boolean changed = false;
        // The moved gas is applied only if the eudiometer accepts its new sample. If that fails,
        // the method returns before touching the solution, so gas is never duplicated or lost. A
        // successful move also updates the vessel stack's prepared-reagent metadata for the
        // incoming gas.
        if (step.movedMb() > 0) {
            if (!this.setImmersedEudiometerSample(step.sourceGas())) return;
            this.setSolution(step.destination());
            changed = true;
            PreparedReagentMetadata.afterUncertifiedIncomingMutation(this.vesselStack);
        }
        // Valve changes are stored separately from gas movement, so an opened or closed valve
        // persists even on ticks when nothing flowed.
        if (step.valve() != null && !step.valve().equals(valve)) {
            this.setEudiometerDeliveryTubeValve(step.valve());
            changed = true;
        }
        // Marks and syncs once, however many of the two changes happened.
        if (changed) {
            this.method_5431();
            this.sync();
        }
    }

    @Override
    public float getYOffset() {
       return 0.3125F;
   }

    /**
     * An installed vessel stack must map to a registered profile or this throws. Without a stack,
     * the block state's vessel type is used.
     */
    public VesselProfile getVesselProfile() {
        if (!this.vesselStack.method_7960()) {
            return VesselProfile.from(this.vesselStack)
                    .orElseThrow(() -> new IllegalStateException("Installed Hotplate vessel has no registered profile: " + this.vesselStack));
        }
        return this.getBlockStateVesselProfile();
    }

    public class_1799 getVesselStack() {
        // Returns a one-item copy, so callers cannot change the stored vessel. With no stored
        // stack, a fresh vessel item is made from the block state's type.
        if (!this.vesselStack.method_7960()) return this.vesselStack.method_46651(1);
        return switch (this.getBlockStateVesselProfile()) {
            case BEAKER -> new class_1799(ModBlocks.BEAKER);
            case ERLENMEYER_FLASK -> new class_1799(ModBlocks.ERLENMEYER_FLASK);
            case VOLUMETRIC_FLASK -> new class_1799(ModBlocks.VOLUMETRIC_FLASK);
            default -> throw new IllegalStateException("Unsupported Hotplate vessel profile in blockstate");
        };
    }

    private VesselProfile getBlockStateVesselProfile() {
        class_2680 state = this.method_11010();
        return switch (state.<HotplateBlock.HotplateVessel>method_11654(HotplateBlock.VESSEL_TYPE)) {
            case BEAKER -> VesselProfile.BEAKER;
            case ERLENMEYER_FLASK -> VesselProfile.ERLENMEYER_FLASK;
            case VOLUMETRIC_FLASK -> VesselProfile.VOLUMETRIC_FLASK;
        };
    }

    private class_1799 getStoredVesselStack() {
        return this.vesselStack;
    }

    /**
     * Stores a one-item copy, and null becomes an empty stack, so the field is never null.
     */
    private void setStoredVesselStack(class_1799 stack) {
        this.vesselStack = stack == null ? class_1799.field_8037 : stack.method_46651(1);
    }

    /**
     * Picks the vessel block used for rendering and copies the hotplate's facing onto it when that
     * block has a facing property.
     */
    public class_2680 getVesselBlockState() {
        class_2680 state = switch (this.getVesselProfile()) {
            case BEAKER -> ModBlocks.BEAKER.method_9564();
            case ERLENMEYER_FLASK -> ModBlocks.ERLENMEYER_FLASK.method_9564();
            case VOLUMETRIC_FLASK -> ModBlocks.VOLUMETRIC_FLASK.method_9564();
            case GRADUATED_CYLINDER -> ModBlocks.GRADUATED_CYLINDER.method_9564();
            default -> throw new IllegalStateException("Unsupported vessel installed on Hotplate");
        };
        return state.method_28498(BeakerBlock.FACING)
                ? state.method_11657(BeakerBlock.FACING, this.method_11010().method_11654(HotplateBlock.FACING))
                : state;
    }

    /**
     * Takes the contents off a portable vessel item and spreads them into this entity: solution,
     * solid, test-tube rack and bath timers, manual stirring, and delivery tube with its valve. A
     * bare one-item copy is kept as the vessel identity.
     */
    public void installVessel(class_1799 source) {
        // The copy has every contents component removed, so vesselStack describes only the empty
        // vessel and contents are never counted twice. createVesselStack later puts them back.
        class_1799 identity = source.method_46651(1);
        identity.method_57381(ModDataComponentTypes.SOLUTION);
        identity.method_57381(ModDataComponentTypes.BEAKER_SOLID);
        identity.method_57381(ModDataComponentTypes.TEST_TUBE_RACK);
        identity.method_57381(ModDataComponentTypes.MANUAL_STIRRING);
        identity.method_57381(ModDataComponentTypes.CALIBRATED_SOLUTION);
        identity.method_57381(ModDataComponentTypes.EUDIOMETER_DELIVERY_TUBE);
        identity.method_57381(ModDataComponentTypes.DELIVERY_TUBE_VALVE);
        ModUtil.restoreDefaultMaxStackSize(identity);
        this.vesselStack = identity;
        this.setSolution(source.method_57824(ModDataComponentTypes.SOLUTION));
        class_1799 solid = source.method_57824(ModDataComponentTypes.BEAKER_SOLID);
        this.setHeldStack(solid == null ? class_1799.field_8037 : solid.method_7972());
        // The dissolved-item count is restored from the solid's own component, so a source that
        // was partly dissolved elsewhere keeps its count.
        this.dissolvedBatchItems = solid == null ? 0 :
                Math.max(0, solid.method_57825(ModDataComponentTypes.SOURCE_DISSOLVED_ITEMS, 0));
        // With no rack on the item, tubes and bath timers are reset to zero rather than kept from
        // a previous vessel.
        TestTubeRackComponent rack = source.method_57824(ModDataComponentTypes.TEST_TUBE_RACK);
        if (rack == null) {
            this.setTestTubes(List.of());
            this.setBathCoolingTicksRemaining(0);
            this.setBathColdTicks(0);
        } else {
            this.setTestTubes(rack.tubes());
            this.setBathCoolingTicksRemaining(rack.coolingTicksRemaining());
            this.setBathColdTicks(rack.coldTicks());
        }
        this.setManualStirring(source.method_57824(ModDataComponentTypes.MANUAL_STIRRING));
        // A tube counts as installed if either the flag component is true or a valve component
        // exists. A stored valve is always installed closed.
        boolean hasDeliveryTube = Boolean.TRUE.equals(source.method_57824(ModDataComponentTypes.EUDIOMETER_DELIVERY_TUBE))
                || source.method_57826(ModDataComponentTypes.DELIVERY_TUBE_VALVE);
        this.setEudiometerDeliveryTubeInstalled(hasDeliveryTube);
        if (hasDeliveryTube && source.method_57824(ModDataComponentTypes.DELIVERY_TUBE_VALVE) != null) {
            this.setEudiometerDeliveryTubeValve(source
                    .method_57824(ModDataComponentTypes.DELIVERY_TUBE_VALVE).withOpen(false));
        }
        // Process state is cleared, so updateProcess re-selects from the new contents and restores
        // progress from the stack or markers.
        this.process = null;
        this.progress = 0;
        this.activeProcessBatchId = null;
        this.dissolutionAdvancing = false;
        this.method_5431();
        this.sync();
    }

    /**
     * Builds a portable vessel item carrying everything this entity holds: solution, solid, rack,
     * delivery tube and its valve, and the remaining manual stirring. It is the reverse of
     * installVessel and is used when the vessel is removed or the block is replaced.
     */
    public class_1799 createVesselStack() {
        class_1799 stack = this.getVesselStack();
        if (this.getSolution() != null) stack.method_57379(ModDataComponentTypes.SOLUTION, this.getSolution());
        if (!this.getHeldStack().method_7960()) {
            class_1799 portableSolid = this.getHeldStack().method_7972();
            // A raw source that has dissolved whole items but lacks the count component gets it
            // here. The count would otherwise be lost, because it lives only in this entity's
            // field.
            if (!portableSolid.method_57826(ModDataComponentTypes.CRYSTAL)
                    && portableSolid.method_31573(ModItemTags.CHEMICAL_SOURCES)
                    && this.dissolvedBatchItems > 0
                    && !portableSolid.method_57826(ModDataComponentTypes.SOURCE_DISSOLVED_ITEMS)) {
                portableSolid.method_57379(
                        ModDataComponentTypes.SOURCE_DISSOLVED_ITEMS, this.dissolvedBatchItems);
            }
            stack.method_57379(ModDataComponentTypes.BEAKER_SOLID, portableSolid);
        }
        // A rack is written even when it is empty if the bath is still cooling, so the cooling
        // timer survives the move.
        if (!this.getTestTubes().isEmpty() || this.getBathCoolingTicksRemaining() > 0) {
            stack.method_57379(ModDataComponentTypes.TEST_TUBE_RACK, new TestTubeRackComponent(
                    List.copyOf(this.getTestTubes()),
                    this.getBathCoolingTicksRemaining(),
                    this.getBathColdTicks()));
        }
        if (this.isEudiometerDeliveryTubeInstalled()) {
            stack.method_57379(ModDataComponentTypes.EUDIOMETER_DELIVERY_TUBE, true);
            // The valve is always saved closed.
            stack.method_57379(ModDataComponentTypes.DELIVERY_TUBE_VALVE,
                    this.getEudiometerDeliveryTubeValve().withOpen(false));
        }
        // Manual stirring is re-recorded as the remaining ticks starting now, and the component is
        // removed when none remain, so a stale duration is not carried along.
        int manualTicks = this.getManualStirringTicksRemaining();
        if (manualTicks > 0) {
            long now = this.field_11863 == null ? 0L : this.field_11863.method_8510();
            stack.method_57379(
                    ModDataComponentTypes.MANUAL_STIRRING,
                    new ManualStirringComponent(manualTicks, now));
        } else {
            stack.method_57381(ModDataComponentTypes.MANUAL_STIRRING);
        }
        VesselCalibration.refresh(stack);
        // Any contents, solid, tube or installed delivery tube sets the max-stack-size component
        // to 1, so a filled vessel does not stack. installVessel restores the default size when
        // the vessel comes back.
        if (this.getSolution() != null || !this.getHeldStack().method_7960()
                || !this.getTestTubes().isEmpty()
                || this.isEudiometerDeliveryTubeInstalled()) {
            stack.method_57379(class_9334.field_50071, 1);
        }
        return stack;
    }

    /**
     * Removes the vessel and all its contents and process state at once, then syncs. The crystal
     * output slot is left alone.
     */
    public void clearVessel() {
        this.vesselStack = class_1799.field_8037;
        this.setSolution(null);
        this.setHeldStack(class_1799.field_8037);
        this.setTestTubes(List.of());
        this.setBathCoolingTicksRemaining(0);
        this.setBathColdTicks(0);
        this.setEudiometerDeliveryTubeInstalled(false);
        this.setManualStirring(null);
        this.process = null;
        this.progress = 0;
        this.dissolvedBatchItems = 0;
        this.activeProcessBatchId = null;
        this.dissolutionAdvancing = false;
        this.method_5431();
        this.sync();
    }

    /**
     * Drops the vessel with its contents and the crystal output at the block position. The vessel
     * is dropped only if the old block state showed one installed.
     */
    public void onBlockReplaced(class_2338 pos, class_2680 oldState) {
        if (this.field_11863 != null) {
            if (oldState.<Boolean>method_11654(HotplateBlock.HAS_BEAKER)) {
                class_1264.method_5449(this.field_11863, pos.method_10263(), pos.method_10264(), pos.method_10260(), this.createVesselStack());
            }

            if (!this.getCrystalStack().method_7960()) {
                class_1264.method_5449(
                    this.field_11863, pos.method_10263(), pos.method_10264(), pos.method_10260(), this.getCrystalStack()
                );
            }
        }
    }

   /**
    * Besides storing the stack, this drops the cached source solvent and requirement and, on the
    * server, refills them from the new non-crystal chemical source's profile.
    */
   @Override
    public void setHeldStack(class_1799 heldStack) {
        class_1799 previous = this.getHeldStack();
        // The source identity counts as changed when the slot was empty, becomes empty, holds a
        // different item, or now holds a crystal or a non-source. Only then is the synced reagent
        // capacity reset; topping up the same source keeps it.
        boolean sourceIdentityChanged = previous.method_7960()
                || (heldStack.method_7960()
                || previous.method_7909() != heldStack.method_7909()
                || heldStack.method_57826(ModDataComponentTypes.CRYSTAL)
                || !heldStack.method_31573(ModItemTags.CHEMICAL_SOURCES));
        super.setHeldStack(heldStack);
        this.sourceSolvent = null;
        this.sourceDissolutionRequirement = null;
        if (sourceIdentityChanged) this.sourceReagentCapacityMb = 0;
        if (this.field_11863 != null
                && !this.field_11863.method_8608()
                && !heldStack.method_7960()
                && !heldStack.method_57826(ModDataComponentTypes.CRYSTAL)
                && heldStack.method_31573(ModItemTags.CHEMICAL_SOURCES)) {
            ItemChemicalProfile profile = MoleculeStorageComponent.get(this.field_11863)
                    .getOrCreateSourceProfile(heldStack.method_7909());
            this.refreshSourceChemistryMetadata(profile);
        }
    }

    /**
     * Copies the profile's solvent and dissolution requirement into the cached fields. It returns
     * true only when either one changed, so the caller syncs only on a real change.
     */
    private boolean refreshSourceChemistryMetadata(ItemChemicalProfile profile) {
        DissolutionChemistry.Requirement requirement = profile.dissolution();
        if (this.sourceSolvent == profile.solvent()
                && requirement.equals(this.sourceDissolutionRequirement)) return false;
        this.sourceSolvent = profile.solvent();
        this.sourceDissolutionRequirement = requirement;
        return true;
    }

    public ItemChemicalProfile.@Nullable Solvent getSourceSolvent() {
        return this.sourceSolvent;
    }

    public void setSourceSolvent(ItemChemicalProfile.@Nullable Solvent sourceSolvent) {
        this.sourceSolvent = sourceSolvent;
    }

    public DissolutionChemistry.@Nullable Requirement getSourceDissolutionRequirement() {
        return this.sourceDissolutionRequirement;
    }

    public void setSourceDissolutionRequirement(DissolutionChemistry.@Nullable Requirement sourceDissolutionRequirement) {
        this.sourceDissolutionRequirement = sourceDissolutionRequirement;
    }

    public int getSourceReagentCapacityMb() {
        return this.sourceReagentCapacityMb;
    }

    /**
     * Negative capacities are stored as 0.
     */
    public void setSourceReagentCapacityMb(int sourceReagentCapacityMb) {
        this.sourceReagentCapacityMb = Math.max(0, sourceReagentCapacityMb);
    }

   /**
    * Output changes notify comparators, because the crystal slot is part of the inventory they
    * read.
    */
   public void setCrystalStack(class_1799 crystalStack) {
      this.crystalStack = crystalStack;
      this.updateComparators();
   }

   @Override
   public class_1799 getCrystalStack() {
      return this.crystalStack;
   }

   /**
    * Progress changes also notify comparators. The slice code writes the progress field directly,
    * so only calls made through this setter notify them.
    */
   public void setProgress(int progress) {
      this.progress = progress;
      this.updateComparators();
   }

   public int getProgress() {
      return this.progress;
   }

    /**
     * Floored at 1 because the value divides progress in percent and fraction calculations.
     */
    public int getReactionDurationTicks() {
        return Math.max(1, this.reactionDurationTicks);
    }

    public void setReactionDurationTicks(int reactionDurationTicks) {
        this.reactionDurationTicks = Math.max(1, reactionDurationTicks);
    }

   /**
    * Percent shown to the player. A crystal reports its dissolved mass percent, a raw source
    * combines whole dissolved items with the current item's ticks, and every other process rounds
    * the tick fraction.
    */
   public int getProgressPercent() {
       if (this.process == Process.DISSOLVING) {
           CrystalComponent crystal = this.getHeldStack().method_57824(ModDataComponentTypes.CRYSTAL);
           if (crystal != null) return crystal.dissolvedPercent();
       }
       if (this.process == Process.DISSOLVING && !this.getHeldStack().method_57826(ModDataComponentTypes.CRYSTAL)) {
           // The stack's own dissolved-item count, when present, takes priority over the entity's
           // field.
           int portableCompleted = this.getHeldStack().method_57826(ModDataComponentTypes.SOURCE_DISSOLVED_ITEMS)
                   ? Math.max(0, this.getHeldStack().method_57825(ModDataComponentTypes.SOURCE_DISSOLVED_ITEMS, 0))
                   : this.dissolvedBatchItems;
           return DissolvingProgress.percent(
                   portableCompleted,
                   this.getHeldStack().method_7947(),
                   this.progress,
                   Process.DISSOLVING.requiredProgress(this));
       }
       // With no process, the display reads 0%.
       return this.process == null ? 0 : class_3532.method_15340(Math.round(this.getProgressFraction() * 100.0F), 0, 100);
   }

    public int getDissolvedBatchItems() {
        return this.dissolvedBatchItems;
    }

    public void setDissolvedBatchItems(int dissolvedBatchItems) {
        this.dissolvedBatchItems = Math.max(0, dissolvedBatchItems);
    }

    public boolean isDissolutionAdvancing() {
        return this.dissolutionAdvancing;
    }

    public void setDissolutionAdvancing(boolean dissolutionAdvancing) {
        this.dissolutionAdvancing = dissolutionAdvancing;
    }

   /**
    * Fraction of required progress clamped to 0..1. Without a process, 100 ticks are assumed, and
    * the divisor is floored at 1.
    */
   private float getProgressFraction() {
      int required = this.process == null ? 100 : this.process.requiredProgress(this);
      return class_3532.method_15363((float)this.progress / Math.max(1, required), 0.0F, 1.0F);
   }

   public @Nullable Process getProcess() {
      return this.process;
   }

   public void setProcess(@Nullable Process process) {
      this.process = process;
   }

   public boolean contains(SolutionComponent.Substance substance, int minVolume) {
      return this.getSolution() != null && this.getSolution().contains(substance, minVolume);
   }

   public boolean contains(UUID uuid, int minVolume) {
      return this.getSolution() != null && this.getSolution().contains(uuid, minVolume);
   }

   public int getMoleculeCount() {
      return this.getSolution() == null ? 0 : this.getSolution().getMoleculeCount();
   }

   /**
    * The parent's fields are written and read first, then this class's fields through DATA_HELPER.
    */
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

   /**
    * The hotplate processes, with their selection rules, readiness checks, required ticks and
    * finish effects. The serialized names are the lowercase strings given to each constant.
    */
   public static enum Process implements class_3542 {
      DISSOLVING("dissolving"),
      REACTING("reacting"),
      BOILING("boiling"),
      CONCENTRATING("concentrating"),
      /**
       * Never applicable and never progresses.
       */
      LEGACY_BOTTLING("bottling");

      /**
       * Cached constant array; find walks it in declaration order, which sets the fallback
       * priority.
       */
      public static final Process[] VALUES = values();
      public static final Codec<Process> CODEC = class_3542.method_28140(Process::values);
      /**
       * All warning messages share this one text style.
       */
      private static final class_2583 STYLE = class_2583.field_24360.method_27706(class_124.field_1061);
      private static final class_2561 TURN_HEATING_ON = text("turn_heating_on").method_10862(STYLE);
      private static final class_2561 TURN_STIRRING_ON = text("turn_stirring_on").method_10862(STYLE);
      private static final class_2561 TURN_STIRRING_OFF = text("turn_stirring_off").method_10862(STYLE);
      private static final class_2561 REACH_BOILING_TEMPERATURE = text("reach_boiling_temperature").method_10862(STYLE);
      private static final class_2561 REACH_CONCENTRATING_TEMPERATURE = text("reach_concentrating_temperature")
              .method_10862(STYLE);
      /**
       * Some warnings use literal text instead of translation keys, so they show the same wording
       * in every language.
       */
      private static final class_2561 COOL_BELOW_BOILING = class_2561.method_43470("Let sample cool below boiling").method_10862(STYLE);
      private static final class_2561 LEAVE_REACTION_HEADSPACE = text("leave_reaction_headspace").method_10862(STYLE);
      private static final class_2561 FINISH_CURRENT_PROCESS = class_2561.method_43471(
              "message.immersive-science.hotplate.finish_current_process")
              .method_10862(STYLE);
      private final String name;
      private final String translationKey;

      /**
       * The translation key is derived from the serialized name, for example
       * "process.immersive-science.dissolving".
       */
      private Process(final String name) {
         this.name = name;
         this.translationKey = "process.immersive-science." + this.name;
      }

       /**
        * Picks the process for this tick. REACTING wins whenever it applies. Otherwise the current
        * process continues while it still applies, and failing that the first applicable process
        * in declaration order is taken.
        */
       public static @Nullable Process find(HotplateBlockEntity entity) {
           Process currentProcess = entity.getProcess();
           // REACTING takes over as soon as it becomes applicable, even while another process is running.
           if (currentProcess != Process.REACTING && Process.REACTING.isApplicable(entity)) {
               return Process.REACTING;
           } else if (currentProcess != null && currentProcess.isApplicable(entity)) {
               return currentProcess;
           } else {
               // The current process is skipped in the scan because it has just been found not
               // applicable.
               for (Process process : Process.VALUES) {
                   if (currentProcess != process && process.isApplicable(entity)) {
                       return process;
                   }
               }

               return null;
           }
       }

       /**
        * Tests whether a process's contents preconditions hold. Temperature, stirring and
        * headspace are checked separately in canProgress, so a process can apply but be stalled.
        */
       public boolean isApplicable(HotplateBlockEntity entity) {
           class_1799 stack = entity.getHeldStack();
           SolutionComponent solution = entity.getSolution();
           // Gas samples never run a hotplate process.
           if (solution != null && solution.isGas()) return false;
           int moleculeCount = entity.getMoleculeCount();
           // Solvent means at least one plain substance entry, such as water or acid, among the
           // contents.
           boolean containsSolvent = solution != null && solution.getContents().stream()
                   .anyMatch(SolutionComponent.SubstanceContents.class::isInstance);
           return switch (this) {
               // Dissolving applies to any chemical source, or to a powdered crystal that the
               // helper says can keep dissolving into the current solution.
               case DISSOLVING -> {
                   CrystalComponent crystal = stack.method_57824(ModDataComponentTypes.CRYSTAL);
                   yield stack.method_31573(ModItemTags.CHEMICAL_SOURCES)
                           || crystal != null && PowderTransferUtil.isPowder(stack)
                           && HandheldFlaskMixing.canContinuePowderDissolution(
                                   crystal,
                                   stack.method_57824(ModDataComponentTypes.POWDER_MIXTURE),
                                   entity.getSolution());
               }
               // Reacting needs an empty slot and either two molecules, or one molecule plus water
               // or deionized water. The client follows the synced process, while the server needs
               // a matching definition.
               case REACTING -> stack.method_7960()
                       && (moleculeCount >= 2 || moleculeCount >= 1
                       && (entity.contains(SolutionComponent.Substance.WATER, 1)
                       || entity.contains(SolutionComponent.Substance.DEIONIZED_WATER, 1)))
                       // The client follows the synced process; the server needs a matching reaction.
                       && entity.method_10997() != null
                       && (entity.method_10997().method_8608()
                       ? entity.getProcess() == Process.REACTING
                       : Process.findReactionDefinition(entity) != null);
               // Boiling applies to any solution with solvent in it, as long as the slot is empty.
               case BOILING -> stack.method_7960() && containsSolvent;

               case CONCENTRATING -> concentrationEligible(
                       solution, stack.method_7960(), containsSolvent, moleculeCount);
               case LEGACY_BOTTLING -> false;
           };
       }

       static boolean concentrationEligible(
               @Nullable SolutionComponent solution, boolean sourceSlotEmpty,
               boolean containsSolvent, int moleculeCount
       ) {
           // Needs an empty source slot, exactly one molecule, no solvent and no unfinished process.
           return sourceSlotEmpty
                   && solution != null
                   && !solution.hasIncompleteProcess()
                   && !containsSolvent
                   && moleculeCount == 1;
       }

       /**
        * CONCENTRATING stays hidden in the HUD until the caller has resolved the composition;
        * every other process is always shown.
        */
       public boolean shouldShowInHud(boolean compositionResolved) {
           return this != CONCENTRATING || compositionResolved;
       }

       /**
        * Package-visible so the sound rule can be evaluated with plain flags; every condition must
        * hold.
        */
       static boolean shouldPlayDissolvingSound(
               @Nullable Process process, boolean hasSolution, boolean hasMaterial,
               boolean stirring, boolean advancing) {
           return process == DISSOLVING
                   && hasSolution
                   && hasMaterial
                   && stirring
                   && advancing;
       }

       /**
        * Ticks needed by the current process. REACTING uses its stored duration, BOILING scales
        * with the solvent left, raw sources need 100, and crystals scale with their original mass.
        */
       public int requiredProgress(HotplateBlockEntity entity) {
           if (this == REACTING) return entity.getReactionDurationTicks();
           // Boiling's total is recalculated each call from the ticks already done and the solvent
           // still present, so it shrinks as solvent evaporates.
           if (this == BOILING && entity.getSolution() != null) {
               int solventVolume = entity.getSolution().getContents().stream()
                       .filter(SolutionComponent.SubstanceContents.class::isInstance)
                       .mapToInt(SolutionComponent.Contents::volume)
                       .sum();
               return boilingRequiredProgress(entity.getProgress(), solventVolume);
           }
           if (this != DISSOLVING) return 100;
           if (!entity.getHeldStack().method_57826(ModDataComponentTypes.CRYSTAL)) return 100;
           int volume = totalDissolutionAmountMb(entity);
           return dissolutionRequiredProgress(volume);
       }

       /**
        * Computes the reaction duration from the kinetics at the solution's current temperature.
        * It falls back to 100 ticks without a definition, solution or world.
        */
       private static int reactionRequiredProgress(HotplateBlockEntity entity) {
           ReactionDefinition definition = Process.findReactionDefinition(entity);
           SolutionComponent solution = entity.getSolution();
           class_1937 world = entity.method_10997();
           if (definition == null || solution == null || world == null) return 100;
           return ReactionKinetics.durationTicks(
                   definition, solution.getTemperatureCelsiusAt(world.method_8510()));
       }

       /**
        * Each started 50 mB portion beyond the first adds 20 ticks. For 120 mB, (120 + 49) / 50 =
        * 3 portions, giving 100 + 2 × 20 = 140 ticks; zero or negative volume counts as one
        * portion, giving 100.
        */
       static int dissolutionRequiredProgress(int dissolvedVolume) {
           int portions = Math.max(1, (Math.max(0, dissolvedVolume) + 49) / 50);
           return 100 + (portions - 1) * 20;
       }

       /**
        * Completed 100-tick cycles plus one cycle per started 50 mB of remaining solvent, floored
        * at 100. With progress 150 and 120 mB left: 1 + 3 = 4 cycles, giving 400.
        */
       static int boilingRequiredProgress(int progress, int remainingSolventVolume) {
           int completedCycles = Math.max(0, progress) / 100;
           int remainingCycles = (Math.max(0, remainingSolventVolume) + 49) / 50;
           return Math.max(100, (completedCycles + remainingCycles) * 100);
       }

       /**
        * Shorthand that assumes the dissolution route has been discovered.
        */
       public boolean canProgress(HotplateBlockEntity entity, Consumer<Supplier<class_2561>> warnings) {
           return this.canProgress(entity, warnings, true);
       }

       /**
        * Checks every readiness condition and reports each failure through warnings when a
        * consumer is given. Each validate call comes before the && with the running result, so all
        * warnings are collected instead of stopping at the first failure.
        */
       public boolean canProgress(
            HotplateBlockEntity entity,
            Consumer<Supplier<class_2561>> warnings,
           boolean dissolutionRouteDiscovered
       ) {
            boolean canProgress = true;
            switch (this) {
                case DISSOLVING:
                    // Dissolving of any kind needs stirring.
                    canProgress = validate(entity.isStirring(), warnings, TURN_STIRRING_ON) && canProgress;
                    class_1799 dissolving = entity.getHeldStack();
                    boolean crystal = dissolving.method_57826(ModDataComponentTypes.CRYSTAL);
                    int persistedSourceProgress = dissolving.method_57825(
                            ModDataComponentTypes.SOURCE_DISSOLVE_PROGRESS, 0);
                    // A source whose stored progress already reached the required ticks is waiting
                    // only for its final commit. It skips the temperature rule and the chemistry
                    // checks and needs only enough headspace.
                    boolean terminalSource = !crystal && persistedSourceProgress >= this.requiredProgress(entity);
                    boolean headspaceReady = true;
                    // Non-terminal dissolving needs the sample below 100 °C.
                    canProgress = validate(terminalSource || entity.getCurrentTemperatureCelsius() < 100, warnings, COOL_BELOW_BOILING)
                            && canProgress;
                    SolutionComponent solution = entity.getSolution();
                    // The server looks up the source profile directly and refreshes the synced
                    // metadata, syncing if it changed. The client has only the cached requirement.
                    ItemChemicalProfile sourceProfile = !terminalSource && !crystal
                            && entity.method_10997() != null
                            && !entity.method_10997().method_8608()
                            ? MoleculeStorageComponent.get(entity.method_10997())
                            .getOrCreateSourceProfile(dissolving.method_7909())
                            : null;
                    if (sourceProfile != null && entity.refreshSourceChemistryMetadata(sourceProfile)) {
                        entity.sync();
                    }
                    DissolutionChemistry.Requirement requirement = sourceProfile == null
                            ? !terminalSource && !crystal ? entity.getSourceDissolutionRequirement() : null
                            : sourceProfile.dissolution();
                    boolean chemistryReady;
                    if (terminalSource) {
                        chemistryReady = true;
                        // Terminal sources need the current volume to still fit within the
                        // vessel's capacity.
                        headspaceReady = solution != null && solution.getVolume() <= entity.getVesselProfile().capacityMb();
                    } else if (crystal) {
                        // Crystals dissolve in water; deionized water also satisfies a water
                        // requirement.
                        SolutionComponent.Substance solvent = Process.requiredSolvent(entity);
                        chemistryReady = solvent != null && (entity.contains(solvent, 1)
                                || solvent == SolutionComponent.Substance.WATER
                                && entity.contains(SolutionComponent.Substance.DEIONIZED_WATER, 1));
                    } else if (solution == null) {
                        chemistryReady = false;
                    } else if (entity.method_10997() == null || entity.method_10997().method_8608()) {
                        // The client uses an approximate readiness check built from the synced
                        // requirement and the solution.
                        chemistryReady = Process.clientSourceChemistryReady(requirement, solution);
                    } else {
                        // On the server, live capacity is computed and mirrored into the synced
                        // field, clamped to int range, so the client sees the same number.
                        long availableCapacity = DissolutionChemistry.qualifyingCapacity(
                                requirement, solution, HandheldFlaskMixing.sourceComponentIds(sourceProfile));
                        int synchronizedCapacity = (int) Math.min(Integer.MAX_VALUE, availableCapacity);
                        if (entity.getSourceReagentCapacityMb() != synchronizedCapacity) {
                            entity.setSourceReagentCapacityMb(synchronizedCapacity);
                            entity.sync();
                        }
                        // Readiness is live chemistry (an eligible reagent with capacity), or
                        // prepaid progress above the stored value.
                        boolean liveChemistryReady = DissolutionChemistry.evaluateActiveReagent(
                                    requirement, solution, HandheldFlaskMixing.sourceComponentIds(sourceProfile)).eligible()
                                && availableCapacity > 0L;
                        int requiredProgress = this.requiredProgress(entity);
                        int priorProgress = class_3532.method_15340(persistedSourceProgress, 0, requiredProgress);
                        boolean prepaidProgress = HandheldFlaskMixing.prepaidSourceProgressLimit(
                                sourceProfile, requirement, priorProgress, requiredProgress) > priorProgress;
                        // Prepaid source progress counts as ready even without live capacity.
                        chemistryReady = liveChemistryReady || prepaidProgress;
                        // Headspace holds if the vessel's volume limit still allows progress past
                        // the prior value. Live capacity counts only when live chemistry is ready.
                        headspaceReady = HandheldFlaskMixing.maxSourceProgressForChemistryAndVesselCapacity(
                                sourceProfile, requirement, priorProgress,
                                liveChemistryReady ? availableCapacity : 0L,
                                solution.getVolume(), entity.getVesselProfile().capacityMb(),
                                requiredProgress) > priorProgress;
                    }
                    // The solvent warning uses the requirement's prompt when a requirement is
                    // known, and a generic suitable-solvent message otherwise.
                    DissolutionRequirementPresentation.Prompt solventPrompt = requirement == null ? null
                            : DissolutionRequirementPresentation.solventPrompt(
                                    requirement, dissolutionRouteDiscovered);
                    canProgress = validate(chemistryReady, warnings,
                                () -> solventPrompt == null
                                    ? class_2561.method_43471("process.immersive-science.suitable_solvent").method_10862(STYLE)
                                    : class_2561.method_43469(solventPrompt.translationKey(), solventPrompt.argumentArray())
                                    .method_10862(STYLE))
                            && canProgress;
                    canProgress = validate(headspaceReady, warnings, LEAVE_REACTION_HEADSPACE) && canProgress;
                    break;
                case REACTING:
                    // Reacting checks the temperature window, the pH window, stirring when the
                    // definition requires it, and headspace. Without a definition, the temperature
                    // and pH checks both fail with a prepare-a-reaction message.
                    ReactionDefinition reaction = Process.findReactionDefinition(entity);
                    canProgress = validate(reactionTemperatureReady(entity, reaction), warnings,
                            () -> reaction == null
                                    ? class_2561.method_43470("Prepare a compatible reaction").method_10862(STYLE)
                                    : class_2561.method_43470("Keep sample at " + reaction.minimumTemperatureCelsius()
                                    + "–" + reaction.maximumTemperatureCelsius() + " °C").method_10862(STYLE));
                    canProgress = validate(reactionPhReady(entity, reaction), warnings,
                            () -> reaction == null
                                    ? class_2561.method_43470("Prepare a compatible reaction").method_10862(STYLE)
                                    : class_2561.method_43470("Keep pH at " + formatPh(reaction.minimumPhTimesTen())
                                    + "–" + formatPh(reaction.maximumPhTimesTen())).method_10862(STYLE)) && canProgress;
                    canProgress = validate(reaction == null || !reaction.requiresStirring() || entity.isStirring(), warnings, TURN_STIRRING_ON)
                            && canProgress;
                    canProgress = validate(reactionHeadspaceReady(entity, reaction), warnings,
                            LEAVE_REACTION_HEADSPACE) && canProgress;
                    break;
                case BOILING:
                    // Boiling needs heating on and the current temperature at or above 100 °C.
                    canProgress = validate(entity.isHeating(), warnings, TURN_HEATING_ON);
                    canProgress = validate(entity.getCurrentTemperatureCelsius() >= 100, warnings, REACH_BOILING_TEMPERATURE)
                            && canProgress;
                    break;
                case CONCENTRATING:
                    // Concentrating needs heating, no unfinished process in the solution, at least
                    // the concentrating temperature, and the stirrer off.
                    canProgress = validate(entity.isHeating(), warnings, TURN_HEATING_ON);
                    canProgress = validate(entity.getSolution() != null && !entity.getSolution().hasIncompleteProcess(), warnings, FINISH_CURRENT_PROCESS) && canProgress;
                    canProgress = validate(entity.getCurrentTemperatureCelsius() >= CONCENTRATING_TEMPERATURE_CELSIUS, warnings, REACH_CONCENTRATING_TEMPERATURE)
                            && canProgress;
                    canProgress = validate(!entity.isStirring(), warnings, TURN_STIRRING_OFF) && canProgress;
                    break;
                case LEGACY_BOTTLING:
                    canProgress = false;
                    break;
            }

            return canProgress;
        }

       /**
        * Without a requirement, any non-empty solution is ready. With one, the requirement must be
        * eligible at the solution's acid-base state and the solution must have positive qualifying
        * capacity.
        */
       static boolean clientSourceChemistryReady(
               DissolutionChemistry.@Nullable Requirement requirement,
               @Nullable SolutionComponent solution
       ) {
           if (requirement == null) return solution != null && !solution.getContents().isEmpty();
           if (solution == null) return false;
           // Client-side approximation of the server readiness check.
           return DissolutionChemistry.evaluate(
                   requirement, solution.getAcidBaseState()).eligible()
                   && DissolutionChemistry.qualifyingCapacity(requirement, solution) > 0L;
       }

       /**
        * The window is inclusive at both ends; a missing definition, solution or world fails.
        */
       private static boolean reactionTemperatureReady(
               HotplateBlockEntity entity, @Nullable ReactionDefinition definition) {
           if (definition == null || entity.getSolution() == null || entity.method_10997() == null) {
               return false;
           }
           int temperature = entity.getSolution().getTemperatureCelsiusAt(entity.method_10997().method_8510());
           return temperature >= definition.minimumTemperatureCelsius()
                   && temperature <= definition.maximumTemperatureCelsius();
       }

       /**
        * pH is compared in tenths, inclusive at both ends, so a 6.5–8.0 window accepts values 65
        * through 80.
        */
       private static boolean reactionPhReady(
               HotplateBlockEntity entity, @Nullable ReactionDefinition definition
       ) {
           SolutionComponent solution = entity.getSolution();
           if (definition == null || solution == null) return false;
           int phTimesTen = solution.getPhTimesTen();
           return phTimesTen >= definition.minimumPhTimesTen()
                   && phTimesTen <= definition.maximumPhTimesTen();
       }

       /**
        * Prints tenths as a decimal, so 72 becomes "7.2" and 140 becomes "14.0".
        */
       private static String formatPh(int phTimesTen) {
           return phTimesTen / 10 + "." + Math.abs(phTimesTen % 10);
       }

       /**
        * Only explicit structure transforms are checked. The balanced plan's net volume change per
        * extent must still fit the vessel. For example, 240 mB plus 20 mB of growth in a 250 mB
        * vessel fails, while a plan that shrinks or keeps volume always passes.
        */
       private static boolean reactionHeadspaceReady(
               HotplateBlockEntity entity, @Nullable ReactionDefinition definition) {
           SolutionComponent solution = entity.getSolution();
           class_1937 world = entity.method_10997();
           if (definition == null || solution == null || world == null) return false;
           if (!definition.isExplicitStructureTransform()) return true;
           MoleculeStorageComponent storage = MoleculeStorageComponent.get(world);
           HandheldFlaskMixing.ReactionParticipants participants =
                   HandheldFlaskMixing.findReactionParticipants(storage, solution);
           if (participants == null) return false;
           Molecule first = storage.get(participants.firstUuid());
           Molecule second = storage.get(participants.secondUuid());
           if (first == null || second == null) return false;
           BalancedReactionPlan plan = definition.balancedPlan(first, second).orElse(null);
           if (plan == null) return false;
           int netGrowth = HandheldFlaskMixing.netVolumeChangePerExtent(plan);
           return netGrowth <= 0
                   || (long) solution.getVolume() + netGrowth <= entity.getVesselProfile().capacityMb();
       }

       /**
        * On the server, the cached source solvent is corrected from the live profile before use,
        * so a changed profile takes effect without re-inserting the item.
        */
       private static SolutionComponent.@Nullable Substance requiredSolvent(HotplateBlockEntity entity) {
           if (entity.method_10997() == null || entity.getHeldStack().method_7960()) return null;
           boolean crystal = entity.getHeldStack().method_57826(ModDataComponentTypes.CRYSTAL);
           ItemChemicalProfile.Solvent sourceSolvent = entity.getSourceSolvent();
           if (!crystal && !entity.method_10997().method_8608()) {
               ItemChemicalProfile.Solvent correctedSolvent = MoleculeStorageComponent.get(
                       entity.method_10997())
                       .getOrCreateSourceProfile(entity.getHeldStack().method_7909())
                       .solvent();
               if (sourceSolvent != correctedSolvent) {
                   sourceSolvent = correctedSolvent;
                   entity.setSourceSolvent(correctedSolvent);
               }
           }
           return requiredSolventFor(crystal, sourceSolvent);
       }

       /**
        * Crystals need water, acid sources need acid, any other known solvent needs water, and an
        * unknown solvent gives no requirement.
        */
       static SolutionComponent.@Nullable Substance requiredSolventFor(
               boolean crystal, ItemChemicalProfile.@Nullable Solvent sourceSolvent
       ) {
           if (crystal) return SolutionComponent.Substance.WATER;
           if (sourceSolvent == null) return null;
           return sourceSolvent == ItemChemicalProfile.Solvent.ACID
                   ? SolutionComponent.Substance.ACID
                   : SolutionComponent.Substance.WATER;
       }

       /**
        * Volume a crystal still needs, capped by the solvent present. For example, 130 mg at 20
        * mg/mB needs (130 + 19) / 20 = 7 mB, but only 5 mB is used if that is all the water
        * present. Deionized water counts toward a water requirement.
        */
       private static int dissolutionAmountMb(HotplateBlockEntity entity) {
            CrystalComponent crystal = entity.getHeldStack().method_57824(ModDataComponentTypes.CRYSTAL);
            SolutionComponent solution = entity.getSolution();
            class_1937 world = entity.method_10997();
            if (crystal == null || solution == null || world == null) return 0;
            int milligramsPerMb = Math.max(1, world.method_8450().method_8356(ModGameRules.CRYSTAL_MILLIGRAMS_PER_VOLUME_MB));
           int targetVolume = Math.max(1, (crystal.massMilligrams() + milligramsPerMb - 1) / milligramsPerMb);
            SolutionComponent.Substance solvent = Process.requiredSolvent(entity);
            if (solvent == null) return 0;
           int available = 0;
           for (SolutionComponent.Contents content : solution.getContents()) {
              if (content.has(solvent) || solvent == SolutionComponent.Substance.WATER && content.has(SolutionComponent.Substance.DEIONIZED_WATER)) {
                 available += content.volume();
              }
           }

           return Math.min(targetVolume, available);
       }

       /**
        * Total volume for the crystal's original mass, rounded up and at least 1 mB. Without a
        * crystal or world it is 50 mB, which gives 100 required ticks.
        */
       private static int totalDissolutionAmountMb(HotplateBlockEntity entity) {
           CrystalComponent crystal = entity.getHeldStack().method_57824(ModDataComponentTypes.CRYSTAL);
           class_1937 world = entity.method_10997();
           if (crystal == null || world == null) return 50;
           int milligramsPerMb = Math.max(1, world.method_8450().method_8356(ModGameRules.CRYSTAL_MILLIGRAMS_PER_VOLUME_MB));
           return Math.max(1, (crystal.originalMassMilligrams() + milligramsPerMb - 1) / milligramsPerMb);
       }

      /**
       * Builds the HUD title by filling the process's translation with arguments that name the
       * material and the progress.
       */
      public class_2561 getTitle(HotplateBlockEntity entity) {
         return class_2561.method_43469(this.getTranslationKey(), this.getTitleArgs(entity, getProgressText(entity)));
      }

      private Object[] getTitleArgs(HotplateBlockEntity entity, class_2561 progressText) {
         return switch (this) {
            case DISSOLVING -> {
                class_1799 stack = entity.getHeldStack();
                // A raw source stack of more than one item shows its count, for example "3 Salt";
                // crystals and single items show only the name.
                class_2561 material = !stack.method_57826(ModDataComponentTypes.CRYSTAL) && stack.method_7947() > 1
                    ? class_2561.method_43470(stack.method_7947() + " " + stack.method_7964().getString())
                    : stack.method_7964();
               yield new Object[]{material, progressText};
            }
            case REACTING -> {
               // Reacting names the first two molecule entries in content order; a missing one
               // shows "?".
               SolutionComponent.MoleculeContents first = null;
               SolutionComponent.MoleculeContents second = null;
               if (entity.getSolution() != null) {
                  for (SolutionComponent.Contents contents : entity.getSolution().getContents()) {
                     if (contents instanceof SolutionComponent.MoleculeContents moleculeContents) {
                        if (first != null) {
                           second = moleculeContents;
                           break;
                        }
                        first = moleculeContents;
                     }
                  }
               }

               yield new Object[]{
                  first == null ? "?" : first.getText().method_54663(first.color()),
                  second == null ? "?" : second.getText().method_54663(second.color()),
                  progressText
               };
            }
            case BOILING -> {
               // Boiling names the first substance present in the declaration order of the
               // substance values, not in content order.
               for (SolutionComponent.Substance substance : SolutionComponent.Substance.VALUES) {
                  if (entity.contains(substance, 1)) {
                     yield new Object[]{class_2561.method_43471(substance.getTranslationKey()).method_54663(substance.getColor()), progressText};
                  }
               }

               yield new Object[]{"?", progressText};
            }
            // Concentrating names the first molecule entry, or "?" if none exists.
            case CONCENTRATING -> {
               if (entity.getSolution() != null) {
                  for (SolutionComponent.Contents contents : entity.getSolution().getContents()) {
                     if (contents instanceof SolutionComponent.MoleculeContents moleculeContents) {
                        yield new Object[]{moleculeContents.getText().method_54663(moleculeContents.color()), progressText};
                     }
                  }
               }

               yield new Object[]{"?", progressText};
            }

            case LEGACY_BOTTLING -> new Object[]{"?", progressText};
         };
      }

      @Override
      public String method_15434() {
         return this.name;
      }

      public String getTranslationKey() {
         return this.translationKey;
      }

      /**
       * All process messages share this translation-key prefix.
       */
      private static class_5250 text(String key) {
         return class_2561.method_43471("process.immersive-science." + key);
      }

       /**
        * Returns the condition unchanged. The warning is handed over as a supplier, so its text is
        * built only if a consumer wants it.
        */
       private static boolean validate(boolean condition, Consumer<Supplier<class_2561>> warnings, Supplier<class_2561> warning) {
          if (!condition && warnings != null) {
              warnings.accept(warning);
          }

           return condition;
       }

       private static boolean validate(boolean condition, Consumer<Supplier<class_2561>> warnings, class_2561 warning) {
           return validate(condition, warnings, () -> warning);
       }

      /**
       * Shows the percent in one colour at 0% and another once progress starts.
       */
      private static class_2561 getProgressText(HotplateBlockEntity entity) {
         int progress = entity.getProgressPercent();
         return class_2561.method_43470(progress + "%").method_27692(progress == 0 ? class_124.field_1062 : class_124.field_1075);
      }

      /**
       * Share of the total volume in basis points, clamped to 0..10000. For example, 30 mB of 120
       * mB gives 2500, and an empty total gives 0.
       */
      private static int purityBasisPoints(int moleculeVolume, int totalVolume) {
         return totalVolume <= 0 ? 0 : class_3532.method_15340(Math.round(moleculeVolume * 10000.0F / totalVolume), 0, 10000);
      }

      /**
       * Mass is volume times the crystal mg-per-mB rule, with 20 assumed when there is no world.
       * For example, 12 mB at 20 gives 240 mg.
       */
      private static int massMilligrams(HotplateBlockEntity entity, int moleculeVolume) {
         class_1937 world = entity.method_10997();
         int perVolume = world == null ? 20
               : world.method_8450().method_8356(ModGameRules.CRYSTAL_MILLIGRAMS_PER_VOLUME_MB);
         return Math.max(0, moleculeVolume * perVolume);
      }

      /**
       * Clamps the requested volume to the free space left. For example, 200 existing, 80 desired
       * and a 250 max give 50; an already full vessel gives 0.
       */
      public static int clampToHeadroom(int existingVolume, int desiredVolume, int maxVolume) {
         return class_3532.method_15340(desiredVolume, 0, Math.max(0, maxVolume - existingVolume));
      }

       private static void ventReactionOverflow(HotplateBlockEntity entity, int ventedVolume) {
           class_1937 world = entity.method_10997();
           if (!(world instanceof class_3218 serverWorld)) {
               return;
           } else {
               for (class_3222 player : PlayerLookup.around(serverWorld, entity.method_11016(), 8.0)) {
                   player.method_7353(class_2561.method_43469("process.immersive-science.reaction_vented", ventedVolume), true);
               }

              world.method_8406(class_2398.field_11237, entity.method_11016().method_10263() + 0.5, entity.method_11016().method_10264() + 0.8, entity.method_11016().method_10260() + 0.5, 0.0, 0.05, 0.0);
           }
       }

       /**
        * Matches the solution's two reactant molecules to a reaction. A recorded product of that
        * exact pair resumes under the read-only definition when no index entry exists. Derived
        * molecules may react only if the definition allows derived reactants.
        */
       private static @Nullable ReactionDefinition findReactionDefinition(HotplateBlockEntity entity) {
            SolutionComponent solution = entity.getSolution();
            if (solution == null) {
                return null;
            }
           MoleculeStorageComponent storage = MoleculeStorageComponent.get(entity.method_10997());
           HandheldFlaskMixing.ReactionParticipants participants =
                   HandheldFlaskMixing.findReactionParticipants(storage, solution);
           if (participants == null) return null;
           UUID firstUuid = participants.firstUuid();
           UUID secondUuid = participants.secondUuid();
           Molecule first = storage.get(firstUuid);
           Molecule second = storage.get(secondUuid);
           if (first == null || second == null) return null;
           ReactionDefinition definition = ReactionIndex.find(first, second).orElse(null);
           // The pair's product is recorded in storage, and the participants carry that same
           // product.
           boolean resumingLegacyProduct = participants.productUuid() != null
                   && participants.productUuid().equals(storage.getReactants().get(new Reactants(firstUuid, secondUuid)));
           if (definition == null && resumingLegacyProduct) {
               definition = ReactionDefinition.LEGACY_READ_ONLY;
           }
           // A reactant counts as derived when it is itself the recorded product of some earlier
           // pair.
           boolean includesDerivedProduct = storage.getReactants().containsValue(firstUuid)
                   || storage.getReactants().containsValue(secondUuid);
           // Outside a resumption, a derived reactant rejects the match unless a definition exists
           // that allows derived reactants.
           return !resumingLegacyProduct
                   && includesDerivedProduct
                   && (definition == null || !definition.allowsDerivedReactants())
                   ? null : definition;
       }

       /**
        * Applies a finished process to the contents. Each branch builds the new content list, then
        * the solution is rebuilt at the result temperature, or cleared if nothing is left, and
        * batch markers are removed or replaced.
        */
       public void finish(HotplateBlockEntity entity) {
           SolutionComponent solution = entity.getSolution();
           class_1937 world = entity.method_10997();
           if (solution == null || world == null) {
               return;
           } else {
              MoleculeStorageComponent storage = MoleculeStorageComponent.get(world);
              List<SolutionComponent.Contents> contents = new ObjectArrayList();
              int resultTemperature = solution.getTemperatureCelsiusAt(world.method_8510());
               UUID completedBatchId = null;
               SolutionComponent.ProcessMarker completedReactionMarker = null;
               switch (this) {
                  case DISSOLVING:
                      class_1799 dissolvingStack = entity.getHeldStack();
                      UUID dissolutionBatchId = dissolvingStack.method_57824(
                              ModDataComponentTypes.CHEMISTRY_BATCH_ID);
                      CrystalComponent crystalInput = dissolvingStack.method_57824(ModDataComponentTypes.CRYSTAL);
                      // A crystal consumes its remaining solvent volume from matching entries in
                      // order, dropping any entry used up, then merges its mass into the solution.
                      if (crystalInput != null) {
                          SolutionComponent.Substance required = SolutionComponent.Substance.WATER;
                          int dissolvingVolume = Process.dissolutionAmountMb(entity);
                          int solventToConsume = dissolvingVolume;
                          for (SolutionComponent.Contents content : solution.getContents()) {
                              if (solventToConsume > 0 && (content.has(required)
                                      || required == SolutionComponent.Substance.WATER
                                      && content.has(SolutionComponent.Substance.DEIONIZED_WATER))) {
                                  int consumed = Math.min(solventToConsume, content.volume());
                                  if (content.volume() > consumed) {
                                      contents.add(content.withVolume(content.volume() - consumed));
                                  }
                                  solventToConsume -= consumed;
                              } else {
                                  contents.add(content);
                              }
                          }
                          int milligramsPerMb = world.method_8450().method_8356(
                                  ModGameRules.CRYSTAL_MILLIGRAMS_PER_VOLUME_MB);
                          PowderMixtureComponent powderMixture = dissolvingStack.method_57824(
                                  ModDataComponentTypes.POWDER_MIXTURE);
                          int remainingMass = HandheldFlaskMixing.mergeDissolvingCrystal(
                                  storage, contents, crystalInput, powderMixture, dissolvingVolume,
                                  milligramsPerMb, required);
                          // A fully dissolved crystal ends its batch. A test tube is emptied of
                          // crystal data and normalized as empty labware; any other stack loses
                          // one item, and what is left loses its batch id.
                          if (remainingMass <= 0) {
                              completedBatchId = dissolutionBatchId;
                              if (dissolvingStack.method_31574(ModItems.TEST_TUBE)) {
                                  dissolvingStack.method_57381(ModDataComponentTypes.CRYSTAL);
                                  dissolvingStack.method_57381(ModDataComponentTypes.MOLECULE_STRUCTURE);
                                  dissolvingStack.method_57381(ModDataComponentTypes.POWDER);
                                  dissolvingStack.method_57381(ModDataComponentTypes.POWDER_MIXTURE);
                                  dissolvingStack.method_57381(ModDataComponentTypes.CHEMISTRY_BATCH_ID);
                                  ModUtil.normalizeEmptyLabware(dissolvingStack);
                                  entity.setHeldStack(dissolvingStack);
                              } else {
                                  dissolvingStack.method_7934(1);
                                  if (!dissolvingStack.method_7960()) {
                                      dissolvingStack.method_57381(ModDataComponentTypes.CHEMISTRY_BATCH_ID);
                                  }
                                  entity.setHeldStack(dissolvingStack.method_7960()
                                          ? class_1799.field_8037 : dissolvingStack);
                              }
                          } else {
                              // If mass remains, the crystal keeps the reduced mass and dissolving
                              // continues.
                              dissolvingStack.method_57379(ModDataComponentTypes.CRYSTAL,
                                      crystalInput.withDissolutionMass(remainingMass));
                              entity.setHeldStack(dissolvingStack);
                          }
                      } else {
                          // A raw source commits its final slice from the stored progress to 100%.
                          ItemChemicalProfile profile =
                                  storage.getOrCreateSourceProfile(dissolvingStack.method_7909());
                          DissolutionChemistry.Requirement requirement = profile.dissolution();
                          int priorSourceProgress = class_3532.method_15340(
                                  dissolvingStack.method_57825(
                                          ModDataComponentTypes.SOURCE_DISSOLVE_PROGRESS, 0), 0, 100);
                          List<SolutionComponent.Contents> terminalContents =
                                  HandheldFlaskMixing.dissolveSourceSlice(
                                          solution, storage, profile, requirement,
                                          priorSourceProgress, 100);
                          // If the final slice does not commit exactly, the solution is kept as it
                          // was and progress is set to at most 99. The required 100 is not
                          // reached, so finish is tried again on a later tick.
                          if (!HandheldFlaskMixing.sourceSliceCommittedExactly(
                                  solution, terminalContents, profile, requirement,
                                  priorSourceProgress, 100, entity.getVesselProfile().capacityMb())) {
                              contents.addAll(solution.getContents());
                              entity.progress = Math.min(99, priorSourceProgress);
                              break;
                          }
                          String sourceItemId = class_7923.field_41178.method_10221(
                                  dissolvingStack.method_7909()).toString();
                          // The dissolved count comes from the stack's component when present,
                          // otherwise from the entity's field.
                          int completedBefore = dissolvingStack.method_57826(
                                  ModDataComponentTypes.SOURCE_DISSOLVED_ITEMS)
                                  ? Math.max(0, dissolvingStack.method_57825(
                                          ModDataComponentTypes.SOURCE_DISSOLVED_ITEMS, 0))
                                  : Math.max(0, entity.dissolvedBatchItems);
                          // One source item is consumed. The rest of the stack starts fresh: its
                          // progress and batch id are cleared, and its dissolved count is raised
                          // by one.
                          dissolvingStack.method_7934(1);
                          if (!dissolvingStack.method_7960()) {
                              dissolvingStack.method_57381(ModDataComponentTypes.SOURCE_DISSOLVE_PROGRESS);
                              dissolvingStack.method_57381(ModDataComponentTypes.CHEMISTRY_BATCH_ID);
                              dissolvingStack.method_57379(
                                      ModDataComponentTypes.SOURCE_DISSOLVED_ITEMS, completedBefore + 1);
                          }
                          completedBatchId = dissolutionBatchId;
                          entity.setHeldStack(dissolvingStack.method_7960()
                                  ? class_1799.field_8037 : dissolvingStack);
                          entity.dissolvedBatchItems = completedBefore + 1;
                          // The online operator gets credit for the dissolution in research and
                          // the extraction milestone.
                          if (world instanceof class_3218 serverWorld && entity.lastOperator != null) {
                              class_3222 operator = serverWorld.method_8503().method_3760()
                                      .method_14602(entity.lastOperator);
                              if (operator != null) {
                                  ChemistryResearchComponent.get(operator)
                                          .recordSourceDissolution(sourceItemId, profile);
                                  ChemistryMilestones.grant(
                                          operator, ChemistryMilestones.Milestone.EXTRACTION);
                              }
                          }
                          contents.addAll(terminalContents);
                      }
                      break;
                  // Reacting finish: completes the batch the slices prepared. The marker, progress
                  // objects and slice rules mirror progressReactionSlice, but the slice targets
                  // 100%.
                  case REACTING:
                      // Disarm after each batch; pinned balanced batches re-arm below.
                      entity.setReactionArmed(false);
                      HandheldFlaskMixing.ReactionParticipants participants =
                              HandheldFlaskMixing.findReactionParticipants(storage, solution);
                      // Missing participants or molecules leave the solution unchanged.
                      if (participants == null) {
                          contents.addAll(solution.getContents());
                          break;
                      }
                      UUID first = participants.firstUuid();
                      UUID second = participants.secondUuid();
                      ReactionDefinition matchedDefinition = Process.findReactionDefinition(entity);
                      Molecule firstMolecule = storage.get(first);
                      Molecule secondMolecule = storage.get(second);
                      if (matchedDefinition == null || firstMolecule == null || secondMolecule == null) {
                          contents.addAll(solution.getContents());
                          break;
                      }
                      Optional<SolutionComponent.ProcessMarker> reactionMarker =
                              HandheldFlaskMixing.findReactionProcessMarker(solution, participants);
                      int legacyCompletion = reactionMarker
                              .map(SolutionComponent.ProcessMarker::completionPercent)
                              .orElseGet(() -> HandheldFlaskMixing.reactionBatchCompletionPercent(solution, participants));
                      int reactionTemperature = resultTemperature;
                      SolutionComponent.ReactionProgress reactionProgress =
                              reactionMarker.flatMap(SolutionComponent.ProcessMarker::reactionProgress).orElse(null);
                      BalancedReactionProgress balancedProgress =
                              reactionMarker.flatMap(SolutionComponent.ProcessMarker::balancedReactionProgress)
                                      .orElse(null);
                      boolean untypedLegacyMarker = reactionMarker
                              .map(marker -> marker.reactionProgress().isEmpty()
                                      && marker.balancedReactionProgress().isEmpty())
                              .orElse(false);
                      boolean resumeScalarV1 = reactionProgress != null
                              || untypedLegacyMarker
                              || balancedProgress == null && participants.productUuid() != null;
                      if (reactionProgress == null && balancedProgress == null
                              && matchedDefinition.isExplicitStructureTransform() && !resumeScalarV1) {
                          balancedProgress = HandheldFlaskMixing.createBalancedReactionProgress(
                                  storage, solution, matchedDefinition, first, second,
                                  reactionTemperature, entity.getVesselProfile().capacityMb());
                      } else if (reactionProgress == null && balancedProgress == null) {
                          reactionProgress = HandheldFlaskMixing.createReactionProgress(storage, solution,
                                  matchedDefinition, first, firstMolecule, second, secondMolecule,
                                  reactionTemperature, entity.isStirring(), legacyCompletion);
                      }
                      // With no usable progress, a pinned balanced reaction re-arms and holds at
                      // its prior percent.
                      if (reactionProgress == null && balancedProgress == null) {
                          if (HotplateBlockEntity.shouldPinUnavailableFreshBalancedReaction(
                                  matchedDefinition.isExplicitStructureTransform(),
                                  resumeScalarV1, false, false)) {
                              entity.setReactionArmed(true);
                              entity.progress = HotplateBlockEntity.pinnedReactionProgressTicks(
                                      this.requiredProgress(entity), legacyCompletion);
                          }
                          contents.addAll(solution.getContents());
                          break;
                      }
                      HandheldFlaskMixing.ReactionSlice slice = balancedProgress == null
                              ? HandheldFlaskMixing.reactSlice(storage, solution, matchedDefinition,
                                      first, firstMolecule, second, secondMolecule,
                                      resultTemperature, entity.isStirring(), reactionProgress, 100)
                              : HandheldFlaskMixing.reactBalancedSlice(storage, solution, matchedDefinition,
                                      first, second, resultTemperature, balancedProgress, 100,
                                      entity.getVesselProfile().capacityMb());
                      // A refused final slice keeps the contents. A balanced batch re-arms and
                      // pins at the prior percent, so it can be retried.
                      if (slice == null) {
                          if (balancedProgress != null) {
                              entity.setReactionArmed(true);
                              entity.progress = HotplateBlockEntity.pinnedReactionProgressTicks(
                                      this.requiredProgress(entity), legacyCompletion);
                          }
                          contents.addAll(solution.getContents());
                          break;
                      }
                      // A balanced slice that did not reach completion re-arms and pins at the
                      // percent it actually reached, leaving the contents untouched.
                      if (!slice.completing() && !slice.decomposed()) {
                          if (balancedProgress != null) {
                              entity.setReactionArmed(true);
                              entity.progress = HotplateBlockEntity.pinnedReactionProgressTicks(
                                      this.requiredProgress(entity), slice.completionPercent());
                          }
                          contents.addAll(solution.getContents());
                          break;
                      }
                      // The run context captures the starting solution and temperatures before the
                      // slice result is applied, for the research record.
                      ReactionRunContext reactionRunContext = ReactionRunContext.capture(
                              solution, resultTemperature, slice.resultTemperatureCelsius(),
                              entity.isStirring(), "Hotplate reaction vessel");
                      resultTemperature = slice.resultTemperatureCelsius();
                      contents.addAll(slice.contents());
                      // The marker keeps the existing batch id, or the entity's active id, and
                      // generates a new one only when neither exists.
                      UUID reactionBatchId = reactionMarker
                              .map(SolutionComponent.ProcessMarker::batchId)
                              .orElseGet(() -> entity.activeProcessBatchId == null
                                      ? UUID.randomUUID() : entity.activeProcessBatchId);
                      completedReactionMarker = HotplateBlockEntity.reactionMarker(reactionBatchId,
                              slice.completionPercent(), slice.reactionProgress(),
                              slice.balancedReactionProgress());
                      // Decomposition skips the research credit and instead warns and exposes
                      // nearby players.
                      if (slice.decomposed()) {
                          Process.notifyReactionDecomposed(entity);
                          break;
                      }
                      // The operator's research entry names the major product and equation for
                      // balanced reactions, and the product id for scalar ones.
                      if (world instanceof class_3218 serverWorld && entity.lastOperator != null) {
                          class_3222 operator = serverWorld.method_8503().method_3760().method_14602(entity.lastOperator);
                          if (operator != null) {
                              if (slice.balancedReactionProgress() != null) {
                                  ChemistryResearchComponent.get(operator).recordSuccess(
                                          matchedDefinition, first, second,
                                          slice.balancedReactionProgress().majorProductUuid(),
                                          slice.fullReaction(), 100,
                                          slice.balancedReactionProgress().equation(),
                                          reactionRunContext);
                              } else {
                                  ChemistryResearchComponent.get(operator).recordSuccess(
                                          matchedDefinition, first, second,
                                          slice.reactionProgress().productUuid(),
                                          slice.fullReaction(), 100, null, reactionRunContext);
                              }
                          }
                      }
                      break;
                  // Boiling finish removes up to 50 mB of solvent from solvent entries in order
                  // and sets the result to 100 °C. For example, entries of 30 and 40 mB become 0
                  // (dropped) and 20.
                  case BOILING:
                      resultTemperature = 100;
                      int remainingEvaporation = 50;
                     for (SolutionComponent.Contents content : solution.getContents()) {
                        if (content instanceof SolutionComponent.SubstanceContents && remainingEvaporation > 0) {
                           int evaporated = Math.min(remainingEvaporation, content.volume());
                           if (content.volume() > evaporated) {
                              contents.add(content.withVolume(content.volume() - evaporated));
                           }
                           remainingEvaporation -= evaporated;
                        } else if (content instanceof SolutionComponent.MoleculeContents moleculeContents) {
                           // Volatile molecules lose 5% (at least 1 mB) per boiling step.
                           Molecule dissolved = storage.get(moleculeContents.uuid());
                           if (dissolved == null || !Process.isVolatile(dissolved)) {
                              contents.add(content);
                           } else {
                              // For example, 30 mB loses round(1.5) = 2 and keeps 28, while a 1 mB
                              // entry loses 1 and is dropped.
                              int lost = Math.max(1, Math.round(moleculeContents.volume() * 0.05F));
                              if (moleculeContents.volume() > lost) {
                                 contents.add(moleculeContents.withVolume(moleculeContents.volume() - lost));
                              }
                           }
                        } else {
                           contents.add(content);
                        }
                     }
                     break;
                   // Concentrating finish skips entirely while an unfinished process remains.
                   // Otherwise it takes the first molecule entry out of the contents and turns it
                   // into a crystal.
                   case CONCENTRATING:
                       if (solution.hasIncompleteProcess()) return;
                       resultTemperature = CONCENTRATING_TEMPERATURE_CELSIUS;
                       UUID concentratedUuid = null;
                       int concentratedVolume = 0;
                     for (SolutionComponent.Contents content : solution.getContents()) {
                        if (concentratedUuid == null && content instanceof SolutionComponent.MoleculeContents moleculeContents) {
                           concentratedUuid = moleculeContents.uuid();
                           concentratedVolume = moleculeContents.volume();
                        } else {
                           contents.add(content);
                        }
                     }

                      Molecule concentratedMolecule = storage.get(concentratedUuid);
                      if (concentratedMolecule != null) {
                        // Purity is the molecule's share of the whole solution volume, and mass
                        // comes from its volume through the mg-per-mB rule.
                        int concentratedPurity = Process.purityBasisPoints(concentratedVolume, solution.getVolume());
                        int concentratedMass = Process.massMilligrams(entity, concentratedVolume);
                        class_1799 crystalStack = new class_1799(ModItems.CRYSTAL);
                          boolean known = false;
                          boolean fullyKnown = false;
                          boolean allElementsKnown = false;
                          if (world instanceof class_3218 serverWorld && entity.lastOperator != null) {
                              class_3222 operator = serverWorld.method_8503().method_3760()
                                      .method_14602(entity.lastOperator);
                              // The crystal is labelled known, and carries the molecule's
                              // structure, only if the operator fully knows the molecule and every
                              // element species in it. An absent operator leaves both false.
                              fullyKnown = operator != null
                                      && MoleculeKnowledgeComponent.get(operator)
                                      .isFullyKnown(concentratedUuid);
                              allElementsKnown = operator != null
                                      && ElementSpeciesCollector.collect(
                                      concentratedMolecule).stream().allMatch(
                                      ElementKnowledgeComponent.get(operator)::contains);
                              known = fullyKnown && allElementsKnown;
                          }
                        crystalStack.method_57379(
                           ModDataComponentTypes.CRYSTAL,
                            CrystalComponent.of(concentratedUuid, storage, known, concentratedPurity, concentratedMass)
                        );
                          if (fullyKnown && allElementsKnown) {
                              crystalStack.method_57379(
                                      ModDataComponentTypes.MOLECULE_STRUCTURE, concentratedMolecule);
                          }
                        // The new crystal replaces whatever was in the output slot.
                        entity.setCrystalStack(crystalStack);
                     }
                        break;
                     case LEGACY_BOTTLING:
                         contents.addAll(solution.getContents());
                         break;
               }

                // An empty list clears the solution. Otherwise the completed dissolution batch's
                // marker is removed, or the finished reaction's marker is written.
                if (contents.isEmpty()) {
                    entity.setSolution(null);
                } else {
                    SolutionComponent updated = HandheldFlaskMixing.rebuildSolution(
                            solution, contents, resultTemperature, world.method_8510());
                    if (completedBatchId != null) {
                        updated = updated.withoutProcessMarker(completedBatchId);
                    }
                    if (completedReactionMarker != null) {
                        updated = updated.withProcessMarker(completedReactionMarker);
                    }
                    entity.setSolution(updated);
                }
           }
       }

       /**
        * Warns every player within 8 blocks, exposes each to high vapour hazard, and spawns a puff
        * of particles above the block. It does nothing off the server.
        */
       private static void notifyReactionDecomposed(HotplateBlockEntity entity) {
           class_1937 world = entity.method_10997();
           if (!(world instanceof class_3218 serverWorld)) return;
           for (class_3222 player : PlayerLookup.around(serverWorld, entity.method_11016(), 8.0)) {
               player.method_7353(
                       class_2561.method_43471("process.immersive-science.reaction_decomposed"), true);
               ChemicalHazardExposure.exposeVapor(player, HazardLevel.HIGH);
           }
           serverWorld.method_14199(
                   class_2398.field_11237, entity.method_11016().method_10263() + 0.5,
                   entity.method_11016().method_10264() + 0.8, entity.method_11016().method_10260() + 0.5,
                   8, 0.2, 0.1, 0.2, 0.01);
       }

       /**
        * Non-ionic molecules in the trace or small size band count as volatile and lose volume
        * during boiling.
        */
       private static boolean isVolatile(Molecule molecule) {
           TreatmentSignature signature = ChemicalDescriptorCalculator.calculate(molecule);
           return signature.polarityBand() != PolarityBand.IONIC
                   && (signature.sizeBand() == SizeBand.TRACE || signature.sizeBand() == SizeBand.SMALL);
       }
   }
}

package com.selvora.immersivescience.common.block.entity;

import com.welnoza.zine.common.block_entity.SyncingBlockEntity;
import com.welnoza.zine.common.util.codec.DataHelper;
import com.mojang.serialization.Codec;
import com.selvora.immersivescience.common.block.CentrifugeBlock;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.properties.SolubilityCalculator;
import com.selvora.immersivescience.common.chemistry.separation.PhaseSeparation;
import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.util.WorldExtensions;
import com.selvora.immersivescience.core.ModBlockEntities;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModGameRules;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1264;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_3419;
import net.minecraft.class_7225;
import net.minecraft.class_9334;

/**
 * Lab centrifuge block entity with four test-tube slots (0-3).
 *
 * With the partition rotor installed, a run splits separable solutions between
 * paired slots. Otherwise a run crystallizes supersaturated molecules out of each
 * solution, leaving a crystal in the tube and the rest of the solution behind.
 */
public final class CentrifugeBlockEntity extends SyncingBlockEntity {
  public static final int MIN_RUN_TICKS = 100;// 5 SECONDS
  public static final int MAX_RUN_TICKS = 200;// 10 SECONDS

  public enum StartResult {
    STARTED,
    STOPPED,
    UNBALANCED,
    NO_SEPARATION,
    BUSY
  }

  // Opposite slots fill first (0 and 2, then 1 and 3), so loads of two or four
  // tubes end up in balanced pairs.
  private static final int[] INSERT_ORDER = { 0, 2, 1, 3 };

  /**
   * There are four slots that never hold null; an empty slot holds the empty stack.
   */
  private final class_1799[] testTubes = new class_1799[] { class_1799.field_8037, class_1799.field_8037, class_1799.field_8037, class_1799.field_8037 };
  private boolean partitionRotor;
  private int progress, requiredRunTicks = MIN_RUN_TICKS;
  private boolean running, partitionRun, complete;
  private boolean playingOperatingSound;

  private static final DataHelper<CentrifugeBlockEntity> DATA_HELPER = DataHelper.<CentrifugeBlockEntity>builder()
      .field(class_1799.field_49266.listOf(), "cuvettes").apply(java.util.List.of(), CentrifugeBlockEntity::getTestTubesForCodec, CentrifugeBlockEntity::setTestTubes)
      .field(Codec.BOOL, "partition_rotor").apply(false, CentrifugeBlockEntity::hasPartitionRotor, CentrifugeBlockEntity::setPartitionRotor)
      .intField("progress").apply(0, CentrifugeBlockEntity::getProgress, CentrifugeBlockEntity::setProgress)
      .intField("required_run_ticks").apply(MIN_RUN_TICKS, CentrifugeBlockEntity::getRequiredRunTicks, CentrifugeBlockEntity::setRequiredRunTicks)
      .field(Codec.BOOL, "running").apply(false, CentrifugeBlockEntity::isRunning, CentrifugeBlockEntity::setRunning)
      .field(Codec.BOOL, "partition_run").apply(false, CentrifugeBlockEntity::isPartitionRun, CentrifugeBlockEntity::setPartitionRun)
      .field(Codec.BOOL, "complete").apply(false, CentrifugeBlockEntity::isComplete, CentrifugeBlockEntity::setComplete)
      .build();

  public CentrifugeBlockEntity(class_2338 pos, class_2680 state) {
    super(ModBlockEntities.CENTRIFUGE, pos, state);
  }

  // -- loading & rig modules --

  /**
   * Loads one test tube from the held stack into the next free slot (see
   * INSERT_ORDER). Refused while running, after a completed run, or when the
   * tube already holds a crystal.
   */
  public boolean insertTestTube(class_1799 stack, class_1657 player) {
    // Only plain test tubes are accepted. The call also fails when all four slots are full.
    if (this.running || this.complete || !stack.method_31574(ModItems.TEST_TUBE) || stack.method_57826(ModDataComponentTypes.CRYSTAL))
      return false;
    for (int slot : INSERT_ORDER) {
      if (this.testTubes[slot].method_7960()) {
        // Stores a single-item copy before the held stack is shrunk.
        this.testTubes[slot] = stack.method_46651(1);
        stack.method_57008(1, player);
        this.sync();
        return true;
      }
    }
    return false;
  }

  public class_1799 getTestTube(int slot) {
    // Out-of-range slots read as empty rather than throwing.
    return slot >= 0 && slot < this.testTubes.length ? this.testTubes[slot] : class_1799.field_8037;
  }

  /**
   * Installs the partition rotor, which lets runs partition slot 0 into slot 1
   * and slot 2 into slot 3. Refused if a rotor is already installed or while
   * running.
   */
  public boolean installPartitionRotor(class_1799 stack, class_1657 player) {
    if (this.partitionRotor || this.running)
      return false;
    this.partitionRotor = true;
    stack.method_57008(1, player);
    this.sync();
    return true;
  }

  // -- running --

  /**
   * Start / stop. A running centrifuge is stopped; otherwise a run starts if the
   * rack is balanced.
   */
  public StartResult start() {
    // Start acts as a toggle. Stopping keeps progress and complete as they are and applies no
    // result, and a new start resets progress.
    if (this.running) {
      this.running = false;
      this.updateVisualState();
      this.updateComparators();
      this.sync();
      return StartResult.STOPPED;
    }

    // Balance is checked before anything else, so an unbalanced rack never reaches the partition
    // check.
    if (!this.balanced())
      return StartResult.UNBALANCED;

    // A partition run needs the rotor and both pairs ready; otherwise the run
    // is a standard one.
    this.partitionRun = this.partitionRotor && this.partitionReady();

    // Progress counts from 1, and tick() raises it until it equals requiredRunTicks.
    this.progress = 1;
    this.requiredRunTicks = this.computeRequiredRunTicks();
    this.complete = false;
    this.running = true;
    this.updateVisualState();
    this.updateComparators();
    this.sync();
    return StartResult.STARTED;
  }

  /**
   * Opposite slots (0-2 and 1-3) must both be empty or both loaded with volumes
   * within 1 of each other, and the rack must not be empty.
   */
  private boolean balanced() {
    // Pairs are already matched, so checking slots 0 and 1 is enough to reject an empty rack. For
    // example, volumes 40 and 41 balance, but 40 and 42 do not.
    return balancedPair(0, 2) && balancedPair(1, 3)
        && (!this.testTubes[0].method_7960() || !this.testTubes[1].method_7960());
  }

  private boolean balancedPair(int first, int second) {
    if (this.testTubes[first].method_7960() != this.testTubes[second].method_7960())
      return false;
    if (this.testTubes[first].method_7960())
      return true;
    return Math.abs(volumeOf(this.testTubes[first]) - volumeOf(this.testTubes[second])) <= 1;
  }

  private static int volumeOf(class_1799 stack) {
    SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
    // A tube without a solution counts as volume 0, so it balances against a tube of volume 1.
    return solution == null ? 0 : solution.getVolume();
  }

  /** True if any solution in the rack holds a molecule that would precipitate. */
  private boolean standardReady() {
    if (this.field_11863 == null)
      return false;

    MoleculeStorageComponent storage = MoleculeStorageComponent.get(this.field_11863);
    for (class_1799 stack : this.testTubes) {
      if (stack.method_57826(ModDataComponentTypes.CRYSTAL))
        continue;

      SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
      // These skips mirror runStandard, so readiness agrees with what a standard run would change.
      if (solution == null || solution.hasIncompleteProcess())
        continue;

      for (SolutionComponent.Contents contents : solution.getContents()) {
        if (!(contents instanceof SolutionComponent.MoleculeContents moleculeContents))
          continue;

        Molecule molecule = storage.get(moleculeContents.uuid());
        if (molecule != null && SolubilityCalculator.precipitatedAmountMb(molecule, moleculeContents.volume(), solution.getVolume(),
            solution.getTemperatureCelsiusAt(this.field_11863.method_8510()), solution.getPhTimesTen()) > 0)
          return true;
      }
    }

    return false;
  }

  /** True if both pairs hold a separable solution with an empty tube to partition into. */
  private boolean partitionReady() {
    if (this.field_11863 == null)
      return false;

    return this.partitionPairReady(0, 1) && this.partitionPairReady(2, 3);
  }

  /**
   * The target must be a loaded tube with no solution, meaning an empty test tube. A null from
   * partition means there is nothing to separate.
   */
  private boolean partitionPairReady(int source, int target) {
    if (this.testTubes[source].method_7960() || this.testTubes[target].method_7960())
      return false;
    if (this.testTubes[target].method_57826(ModDataComponentTypes.SOLUTION))
      return false;

    SolutionComponent solution = this.testTubes[source].method_57824(ModDataComponentTypes.SOLUTION);
    return solution != null && PhaseSeparation.partition(solution, MoleculeStorageComponent.get(this.field_11863)) != null;
  }

  public static void tick(class_1937 world, class_2338 pos, class_2680 state, CentrifugeBlockEntity blockEntity) {
    if (world.method_8608()) {
      boolean currentlyPlaying = blockEntity.running;
      if (!blockEntity.playingOperatingSound && currentlyPlaying)
        ((WorldExtensions)world).immersivescience$playSoundFromBlockEntity(ModSounds.BLOCK_CENTRIFUGE_OPERATING, blockEntity, CentrifugeBlockEntity::isRunning);

      blockEntity.playingOperatingSound = currentlyPlaying;
      return;
    }

    // Keep the RUNNING blockstate in line with the run; write it only when it
    // actually changed.
    if (!world.method_8608() && state.method_28498(CentrifugeBlock.RUNNING)
        && state.method_11654(CentrifugeBlock.RUNNING) != blockEntity.running)
      world.method_8652(pos, state.method_11657(CentrifugeBlock.RUNNING, blockEntity.running), 2);

    if (!blockEntity.running)
      return;

    // Progress stops at requiredRunTicks.
    if (blockEntity.progress < blockEntity.requiredRunTicks)
      blockEntity.progress++;

    if (blockEntity.progress < blockEntity.requiredRunTicks) {
      // Update comparators and sync only every 5 ticks.
      if (blockEntity.progress % 5 == 0) {
        blockEntity.updateComparators();
        blockEntity.sync();
      }
      return;
    }

    // The complete flag makes the run's effects and the completion sound happen once. running
    // stays true afterwards, so the rack stays locked until start() is called again to stop it.
    if (!blockEntity.complete) {
      if (blockEntity.partitionRun)
        blockEntity.runPartition();
      else if (blockEntity.standardReady())
        blockEntity.runStandard();
      blockEntity.complete = true;
      world.method_8396(null, pos, ModSounds.BLOCK_CENTRIFUGE_COMPLETE, class_3419.field_15245, 0.3F, 1.0F);
      blockEntity.updateComparators();
      blockEntity.sync();
    }
  }

  /**
   * Partitioning run: for each pair (0-1, 2-3) the solution in the source slot
   * is split, the aqueous phase staying in the source tube and the organic phase
   * going into the target tube.
   */
  private void runPartition() {
    this.partitionPair(0, 1);
    this.partitionPair(2, 3);
  }

  private void partitionPair(int source, int target) {
    SolutionComponent input = this.testTubes[source].method_57824(ModDataComponentTypes.SOLUTION);
    PhaseSeparation.Result result = PhaseSeparation.partition(input, MoleculeStorageComponent.get(this.field_11863));
    if (result == null)
      return;

    this.testTubes[source].method_57379(ModDataComponentTypes.SOLUTION, result.aqueous());
    this.testTubes[target].method_57379(ModDataComponentTypes.SOLUTION, result.organic());
    this.testTubes[source].method_57379(class_9334.field_50071, 1);
    this.testTubes[target].method_57379(class_9334.field_50071, 1);
  }

  /**
   * Standard run: in each tube without a crystal, the first molecule above its
   * solubility precipitates the excess as a crystal; the rest of the solution
   * stays in the tube.
   */
  private void runStandard() {
    MoleculeStorageComponent storage = MoleculeStorageComponent.get(this.field_11863);
    for (class_1799 stack : this.testTubes) {
      if (stack.method_57826(ModDataComponentTypes.CRYSTAL))
        continue; // tubes already carrying a crystal wait out this spin

      SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
      if (solution == null)
        continue;
      // Solutions with an unfinished process are left alone.
      if (solution.hasIncompleteProcess())
        continue;

      List<SolutionComponent.Contents> remaining = new ArrayList<>();
      SolutionComponent.MoleculeContents pellet = null;
      int pelletVolume = 0;
      for (SolutionComponent.Contents contents : solution.getContents()) {
        // Only the first molecule that precipitates becomes the pellet; later molecules are copied
        // unchanged even if they would precipitate. For example, volume 30 with 12 precipitated
        // leaves 18 in solution, and a molecule fully precipitated is dropped.
        if (pellet == null && contents instanceof SolutionComponent.MoleculeContents moleculeContents) {
          Molecule molecule = storage.get(moleculeContents.uuid());
          int precipitated = molecule == null ? 0 : SolubilityCalculator.precipitatedAmountMb(molecule, moleculeContents.volume(), solution.getVolume(), solution.getTemperatureCelsiusAt(this.field_11863.method_8510()), solution.getPhTimesTen());
          if (precipitated > 0) {
            pellet = moleculeContents;
            pelletVolume = precipitated;
            if (moleculeContents.volume() > precipitated)
              remaining.add(moleculeContents.withVolume(moleculeContents.volume() - precipitated));
            continue;
          }
        }
        remaining.add(contents);
      }

      if (pellet == null)
        continue;// nothing at supersaturation: the rack spins for no effect

      // Crystal mass is pelletVolume times the game rule. For example, with the rule at 5, a 12 mB
      // pellet gives 60 mg.
      int mgPerMb = this.field_11863.method_8450().method_8356(ModGameRules.CRYSTAL_MILLIGRAMS_PER_VOLUME_MB);
      stack.method_57379(ModDataComponentTypes.CRYSTAL, CrystalComponent.of(pellet.uuid(), storage, false, solution.getPurityBasisPoints(pellet.uuid()), pelletVolume * mgPerMb));
      // If nothing is left, the solution component is removed and the tube holds only the crystal.
      if (remaining.isEmpty())
        stack.method_57381(ModDataComponentTypes.SOLUTION);
      else
        stack.method_57379(ModDataComponentTypes.SOLUTION, new SolutionComponent(remaining, solution.getTemperatureCelsiusAt(this.field_11863.method_8510()), false, 0, this.field_11863.method_8510(), solution.getPhysicalState(), solution.getProcessMarkers()));
      stack.method_57379(class_9334.field_50071, 1);
    }
  }

  /**
   * Takes out the next loaded tube in insertion order; nothing while running.
   * Emptying the rack clears the completed state.
   */
  public class_1799 withdrawTestTube() {
    // Tubes come out in the same 0, 2, 1, 3 order they went in.
    if (this.running)
      return class_1799.field_8037;

    for (int slot : INSERT_ORDER) {
      if (!this.testTubes[slot].method_7960()) {
        class_1799 result = this.testTubes[slot];
        this.testTubes[slot] = class_1799.field_8037;
        // complete clears only once the rack is empty. Insertion is refused while complete, so
        // every tube must come out before reloading.
        if (allEmpty()) this.complete = false;
        this.updateComparators();
        this.sync();
        return result;
      }
    }

    return class_1799.field_8037;
  }

  private boolean allEmpty() {
    for (class_1799 stack : this.testTubes)
      if (!stack.method_7960())
        return false;
    return true;
  }

  public int getProgress() {
    return this.progress;
  }

  public int getRequiredRunTicks() {
    return this.requiredRunTicks;
  }

  public void setRequiredRunTicks(int requiredRunTicks) {
    // Clamped to 100..200 ticks, including values read from saves.
    this.requiredRunTicks = Math.max(MIN_RUN_TICKS, Math.min(MAX_RUN_TICKS, requiredRunTicks));
  }

  private int computeRequiredRunTicks() {
    int totalVolume = 0;
    int phases = 0;

    for (class_1799 tube : this.testTubes) {
      SolutionComponent solution = tube.method_57824(ModDataComponentTypes.SOLUTION);
      if (solution == null)
        continue;

      totalVolume += solution.getVolume();
      phases += solution.getContents().size();
    }

    // For example, two tubes of volume 40 with one content each give 90 + 80 / 8 + 2 * 8 = 116
    // ticks. An empty rack gives 90, which is raised to 100.
    int scaled = MIN_RUN_TICKS - 10
        + totalVolume / 8
        + phases * 8;

    return Math.max(MIN_RUN_TICKS, Math.min(MAX_RUN_TICKS, scaled));
  }

  public void setProgress(int progress) {
    // This is not clamped; tick() only compares it against requiredRunTicks.
    this.progress = progress;
  }

  public boolean isRunning() {
    return this.running;
  }

  public void setRunning(boolean running) {
    this.running = running;
  }

  public boolean isComplete() {
    return this.complete;
  }

  public boolean isPartitionRun() {
    return this.partitionRun;
  }

  public void setPartitionRun(boolean partitionRun) {
    this.partitionRun = partitionRun;
  }

  public void setComplete(boolean complete) {
    this.complete = complete;
  }

  public boolean hasPartitionRotor() {
    return this.partitionRotor;
  }

  public void setPartitionRotor(boolean partitionRotor) {
    this.partitionRotor = partitionRotor;
  }

  public int testTubeCount() {
    int count = 0;
    for (class_1799 stack : this.testTubes)
      if (!stack.method_7960())
        count++;
    return count;
  }

  private List<class_1799> getTestTubesForCodec() {
    // This relies on the slots never being null, since List.of rejects null elements.
    return List.of(this.testTubes);
  }

  private void setTestTubes(List<class_1799> testTubes) {
    for (int slot = 0; slot < this.testTubes.length; slot++) {
      // A shorter saved list leaves the remaining slots empty, and extra entries are ignored.
      class_1799 saved = slot < testTubes.size() ? testTubes.get(slot) : class_1799.field_8037;
      // Older saves can hold cuvette stacks; convert them to single test tubes.
      if (saved.method_31574(ModItems.CUVETTE)) {
        class_1799 migrated = saved.method_56701(ModItems.TEST_TUBE, 1);
        migrated.method_57381(ModDataComponentTypes.CUVETTE_SAMPLE);// drop the stale cuvette sample
        this.testTubes[slot] = migrated;
      } else {
        this.testTubes[slot] = saved;
      }
    }
  }

  // -- visual + redstone state --

  private void updateComparators() {
    // Comparator updates are sent only on the server.
    if (this.field_11863 != null && !this.field_11863.method_8608())
      this.field_11863.method_8455(this.field_11867, this.method_11010().method_26204());
  }

  private void updateVisualState() {
    if (this.field_11863 == null || this.field_11863.method_8608())
      return;

    class_2680 state = this.method_11010();
    // Only write the blockstate when RUNNING actually changes.
    if (state.method_28498(CentrifugeBlock.RUNNING) && state.method_11654(CentrifugeBlock.RUNNING) != this.running)
      this.field_11863.method_8652(this.field_11867, state.method_11657(CentrifugeBlock.RUNNING, this.running), 2);
  }

  /**
   * Drops every loaded tube and the installed rotor at the block position. The slot array itself
   * is left as is.
   */
  public void onBlockReplaced() {
    if (this.field_11863 == null)
      return;

    for (class_1799 stack : this.testTubes)
      if (!stack.method_7960())
        class_1264.method_5449(this.field_11863, this.field_11867.method_10263(), this.field_11867.method_10264(), this.field_11867.method_10260(), stack);
    if (this.partitionRotor)
      class_1264.method_5449(this.field_11863, this.field_11867.method_10263(), this.field_11867.method_10264(), this.field_11867.method_10260(), new class_1799(ModItems.PARTITION_ROTOR));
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

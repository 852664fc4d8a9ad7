/*
 * A two-slot grinder block entity that grinds one crystal into powder, or blends a second crystal
 * into a first, and hands the result out in portions. insert fills input A and then input B and
 * refuses everything except an extra crystal once the result is ready. Any caller can check
 * isGrinding, isMixing and isProcessing. finishProcessing turns the loaded inputs into a ready
 * result in input A. collect then splits that result into a fresh tool, and ejectLastInput returns
 * loaded inputs only while nothing has started. The four state fields are saved and loaded through
 * one shared DATA_HELPER.
 */
package com.selvora.immersivescience.common.block.entity;

import com.welnoza.zine.common.block_entity.SyncingBlockEntity;
import com.welnoza.zine.common.util.codec.DataHelper;
import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.util.PowderTransferUtil;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;

import net.minecraft.class_1264;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_7225;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractGrinderBlockEntity extends SyncingBlockEntity {
    // 100g is the max total crystal mass the grinder can hold.
    public static final int MORTAR_CAPACITY_MILLIGRAMS = 100_000;

    /**
     * Binds the two inputs, progress and ready to their save keys, each with a default, so the
     * write and read overrides at the end stay in step with the fields.
     */
    private static final DataHelper<AbstractGrinderBlockEntity> DATA_HELPER = DataHelper.builder()
            .field(class_1799.field_49266, "input_a").apply(class_1799.field_8037, AbstractGrinderBlockEntity::getInputA, AbstractGrinderBlockEntity::setInputA)
            .field(class_1799.field_49266, "input_b").apply(class_1799.field_8037, AbstractGrinderBlockEntity::getInputB, AbstractGrinderBlockEntity::setInputB)
            .intField("progress").apply(0, AbstractGrinderBlockEntity::getProgress, AbstractGrinderBlockEntity::setProgress)
            .booleanField("ready").apply(false, AbstractGrinderBlockEntity::isReady, AbstractGrinderBlockEntity::setReady)
            .build();

    private class_1799 inputA = class_1799.field_8037;
    private class_1799 inputB = class_1799.field_8037;
    private int progress;
    /**
     * True once finishProcessing has produced a result in input A; this blocks normal inserts and
     * ejects and enables collect.
     */
    private boolean ready;

    protected AbstractGrinderBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    public abstract int getRequiredProgress();

    public class_1799 getInputA() {
        return inputA;
    }

    public void setInputA(class_1799 inputA) {
        this.inputA = inputA;
    }

    public class_1799 getInputB() {
        return inputB;
    }

    public void setInputB(class_1799 inputB) {
        this.inputB = inputB;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Grinding means either a lone crystal item with a CRYSTAL component in input A, or powder in
     * input A with a crystal item waiting in input B; either way only before a result is ready.
     */
    public boolean isGrinding() {
        return !ready && ((inputA.method_31574(ModItems.CRYSTAL) && inputA.method_57826(ModDataComponentTypes.CRYSTAL) && inputB.method_7960())
                || (inputA.method_57826(ModDataComponentTypes.POWDER) && inputB.method_31574(ModItems.CRYSTAL) && inputB.method_57826(ModDataComponentTypes.CRYSTAL)));
    }

    /**
     * Mixing needs CRYSTAL components on both inputs whose uuids differ, so adding the same
     * crystal twice never counts as a mix.
     */
    public boolean isMixing() {
        CrystalComponent first = inputA.method_57824(ModDataComponentTypes.CRYSTAL);
        CrystalComponent second = inputB.method_57824(ModDataComponentTypes.CRYSTAL);
        return !ready && first != null && second != null && !first.uuid().equals(second.uuid());
    }

    public boolean isProcessing() {
        return isGrinding() || isMixing();
    }

    /**
     * Cases are tried in order and the first match wins; stacks with locked chemistry progress are
     * refused outright.
     */
    public boolean insert(class_1799 stack) {
        if (PowderTransferUtil.hasLockedChemistryProgress(stack)) {
            return false;
        }

        CrystalComponent incomingCrystal = stack.method_57824(ModDataComponentTypes.CRYSTAL);
        // Adding a crystal to a finished result restarts processing. The sum is taken in long so
        // two large masses cannot overflow: 60_000 + 50_000 = 110_000 exceeds the capacity and is
        // rejected, while 60_000 + 40_000 fits.
        if (ready && incomingCrystal != null && stack.method_31574(ModItems.CRYSTAL)) {
            CrystalComponent existing = inputA.method_57824(ModDataComponentTypes.CRYSTAL);
            if (existing != null && (long) existing.massMilligrams() + incomingCrystal.massMilligrams() <= MORTAR_CAPACITY_MILLIGRAMS) {
                inputB = stack.method_46651(1);
                ready = false;
                progress = 0;
                return true;
            }
            return false;
        }
        // Apart from the crystal case above, nothing may be added on top of a ready result.
        if (ready) {
            return false;
        }

        if (inputA.method_7960() && stack.method_31574(ModItems.CRYSTAL) && incomingCrystal != null
                && incomingCrystal.massMilligrams() <= MORTAR_CAPACITY_MILLIGRAMS) {
            inputA = stack.method_46651(1);
            return true;
        }
        // A test tube only needs a CRYSTAL component to take input A, and no mass check is applied
        // to it.
        if (inputA.method_7960() && stack.method_31574(ModItems.TEST_TUBE) && stack.method_57826(ModDataComponentTypes.CRYSTAL)) {
            inputA = stack.method_46651(1);
            return true;
        }
        // The second slot accepts any stack with a CRYSTAL component, but only if its uuid differs
        // from input A's.
        if (!inputA.method_7960() && inputA.method_57826(ModDataComponentTypes.CRYSTAL) && inputB.method_7960() && stack.method_57826(ModDataComponentTypes.CRYSTAL)) {
            CrystalComponent existing = inputA.method_57824(ModDataComponentTypes.CRYSTAL);
            CrystalComponent incoming = stack.method_57824(ModDataComponentTypes.CRYSTAL);
            if (existing != null && incoming != null && !existing.uuid().equals(incoming.uuid())) {
                inputB = stack.method_46651(1);
                return true;
            }
        }
        return false;
    }

    @Nullable
    public class_1799 collect(class_1799 emptyTestTube) {
        return collect(emptyTestTube, Integer.MAX_VALUE);
    }

    /**
     * Hands out up to requestedMassMilligrams of the ready result; each null return leaves the
     * grinder unchanged.
     */
    @Nullable
    public class_1799 collect(class_1799 emptyTool, int requestedMassMilligrams) {
        if (!ready) {
            return null;
        }

        CrystalComponent result = inputA.method_57824(ModDataComponentTypes.CRYSTAL);
        if (result == null) {
            return null;
        }

        if (!PowderTransferUtil.canSplitPowder(inputA, emptyTool)) {
            return null;
        }

        class_1799 output = emptyTool.method_46651(1);
        // Math.max forces at least 1 mg to be requested, so a request of 0 or a negative value
        // still asks for 1.
        int collected = PowderTransferUtil.splitPowder(inputA, output, Math.max(1, requestedMassMilligrams));
        if (collected <= 0) {
            return null;
        }

        output.method_57379(class_9334.field_50071, 1);
        // The slots clear only when the split took the whole mass: with 5_000 mg held, a 2_000 mg
        // request leaves input A ready with the rest, and a request of Integer.MAX_VALUE drains
        // it.
        if (collected >= result.massMilligrams()) {
            inputA = class_1799.field_8037;
            inputB = class_1799.field_8037;
            ready = false;
        }
        progress = 0;
        return output;
    }

    @Nullable
    public class_1799 ejectLastInput() {
        // Inputs can only be taken back before any progress and before a result exists.
        if (progress > 0 || ready) {
            return null;
        }

        class_1799 result;
        // Input B is returned before input A, the reverse of the order insert fills them.
        if (!inputB.method_7960()) {
            result = inputB;
            inputB = class_1799.field_8037;
        } else if (!inputA.method_7960()) {
            result = inputA;
            inputA = class_1799.field_8037;
        } else {
            return null;
        }
        progress = 0;
        ready = false;
        return result;
    }

    /**
     * Does nothing when method_8608 is true or there is no class_1937, so results are produced on
     * one side only.
     */
    public void finishProcessing() {
        class_1937 world = this.method_10997();
        if (world == null || world.method_8608()) {
            return;
        }

        // Mixing is tested first, so two distinct crystals are always merged rather than ground.
        // If the deposit fails, ready stays false.
        if (isMixing() && world != null) {
            if (PowderTransferUtil.deposit(world, inputB, inputA)) {
                inputB = class_1799.field_8037;
                ready = true;
            }
        } else if (inputA.method_57826(ModDataComponentTypes.POWDER) && inputB.method_31574(ModItems.CRYSTAL) && inputB.method_57826(ModDataComponentTypes.CRYSTAL)) {
            // Input B is marked as POWDER before the deposit, so it is ground and merged into the
            // existing powder in one step.
            inputB.method_57379(ModDataComponentTypes.POWDER, true);
            if (PowderTransferUtil.deposit(world, inputB, inputA)) {
                inputB = class_1799.field_8037;
                ready = true;
            }
        } else if (isGrinding()) {
            // A lone crystal is ground in place, which only tags it as POWDER.
            inputA.method_57379(ModDataComponentTypes.POWDER, true);
            ready = true;
        }
        // Progress resets on every path, including a failed deposit, so processing restarts from
        // zero.
        progress = 0;
    }

    /**
     * Drops whichever inputs are present at pos; the block entity's fields are not cleared here.
     */
    public void onBlockReplaced(class_2338 pos) {
        if (this.method_10997() != null) {
            if (!inputA.method_7960()) {
                class_1264.method_5449(this.method_10997(), pos.method_10263(), pos.method_10264(), pos.method_10260(), inputA);
            }
            if (!inputB.method_7960()) {
                class_1264.method_5449(this.method_10997(), pos.method_10263(), pos.method_10264(), pos.method_10260(), inputB);
            }
        }
    }

    @Override
    public void method_57569(class_2487 nbt) {
        // Strips the four state keys from the given compound.
        nbt.method_10551("input_a");
        nbt.method_10551("input_b");
        nbt.method_10551("progress");
        nbt.method_10551("ready");
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        // The parent data is written first, then the DATA_HELPER fields are added; read below uses
        // the same order.
        super.method_11007(nbt, registries);
        DATA_HELPER.write(nbt, registries, this);
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11014(nbt, registries);
        DATA_HELPER.read(nbt, registries, this);
    }
}

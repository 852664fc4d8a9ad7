/*
 * Holds the contents of a lab vessel block: an optional solution, a held solid stack, up to four
 * test tubes with a cooling bath, a delivery-tube valve for a eudiometer immersed in the vessel's
 * water, manual stirring state and the identity data of a reagent bottle. Several rules depend on
 * the block state: BEAKER admits eudiometer and delivery-tube items, WEIGH_BOAT stores its solid
 * as flat crystal components, and REAGENT_BOTTLE carries name, label, preparation and cap color.
 * All fields persist twice: to NBT through DATA_HELPER in method_11014/method_11007, and to
 * components in method_57567, which method_57568 reads back. The tick methods tickTestTubeBath and
 * tickEudiometerDeliveryTube advance the bath and valve state. Subclasses must supply getYOffset
 * and may override the fixed defaults, such as the stir-bar and crystal methods.
 */
package com.selvora.immersivescience.common.block.entity;

import com.welnoza.zine.common.block_entity.SyncingBlockEntity;
import com.welnoza.zine.common.util.codec.DataHelper;
import com.selvora.immersivescience.common.block.LabVesselBlock;
import com.selvora.immersivescience.common.block.SolutionContainer;
import com.selvora.immersivescience.common.chemistry.batch.TemperatureControl;
import com.selvora.immersivescience.common.chemistry.vessel.EudiometerExperiment;
import com.selvora.immersivescience.common.chemistry.vessel.EudiometerWaterBath;
import com.selvora.immersivescience.common.chemistry.vessel.VesselCalibration;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.CalibratedSolutionComponent;
import com.selvora.immersivescience.common.component.DeliveryTubeValveComponent;
import com.selvora.immersivescience.common.component.ManualStirringComponent;
import com.selvora.immersivescience.common.component.PreparedReagentComponent;
import com.selvora.immersivescience.common.component.ReagentBottleCapColor;
import com.selvora.immersivescience.common.component.ReagentLabelComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.component.TestTubeRackComponent;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.common.util.PowderTransferUtil;
import com.selvora.immersivescience.core.ModBlocks;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.ModSounds;
import com.selvora.immersivescience.core.tag.ModItemTags;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_7225;
import net.minecraft.class_9323;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractBeakerBlockEntity extends SyncingBlockEntity {
    /**
     * Each entry pairs an NBT key and codec with this class's getter and setter, plus a default
     * for non-nullable fields: field_8037 for stacks, an empty list for tubes, 0 for the bath
     * counters and false for the tube flag. The same helper both reads and writes, so a key added
     * here is handled in both directions by method_11014 and method_11007.
     */
    private static final DataHelper<AbstractBeakerBlockEntity> DATA_HELPER = DataHelper.<AbstractBeakerBlockEntity>builder()
            .nullableField(SolutionComponent.CODEC, "solution")
            .apply(AbstractBeakerBlockEntity::getSolution, AbstractBeakerBlockEntity::setSolution)
            .field(class_1799.field_49266, "held_stack")
            .apply(class_1799.field_8037, AbstractBeakerBlockEntity::getHeldStack, AbstractBeakerBlockEntity::setHeldStack)
            .field(class_1799.field_49266.listOf(), "test_tubes")
            .apply(List.of(), AbstractBeakerBlockEntity::getTestTubes, AbstractBeakerBlockEntity::setTestTubes)
            .intField("bath_cooling_ticks_remaining")
            .apply(0, AbstractBeakerBlockEntity::getBathCoolingTicksRemaining, AbstractBeakerBlockEntity::setBathCoolingTicksRemaining)
            .intField("bath_cold_ticks")
            .apply(0, AbstractBeakerBlockEntity::getBathColdTicks, AbstractBeakerBlockEntity::setBathColdTicks)
            .booleanField("eudiometer_delivery_tube")
            .apply(false, AbstractBeakerBlockEntity::isEudiometerDeliveryTubeInstalled, AbstractBeakerBlockEntity::setEudiometerDeliveryTubeInstalled)
            .nullableField(DeliveryTubeValveComponent.CODEC, "eudiometer_delivery_tube_valve")
            .apply(AbstractBeakerBlockEntity::getEudiometerDeliveryTubeValve,
                    AbstractBeakerBlockEntity::setEudiometerDeliveryTubeValve)
            .nullableField(ManualStirringComponent.CODEC, "manual_stirring")
            .apply(AbstractBeakerBlockEntity::getManualStirring, AbstractBeakerBlockEntity::setManualStirring)
            .field(class_1799.field_49266, "reagent_bottle_data")
            .apply(class_1799.field_8037, AbstractBeakerBlockEntity::getReagentBottleData,
                    AbstractBeakerBlockEntity::setReagentBottleData)
            .build();

    @Nullable
    private SolutionComponent solution;
    private class_1799 heldStack = class_1799.field_8037;
    /**
     * -1 means the capacity has not been worked out yet. getMaxVolume fills it on first use and
     * keeps it from then on.
     */
    private int maxVolume = -1;
    /**
     * Never holds more than four entries: setTestTubes truncates and insertTestTube refuses a
     * fifth. While a eudiometer bath is active, the single entry at index 0 is the immersed
     * eudiometer.
     */
    private List<class_1799> testTubes = new ArrayList<>();
    /**
     * Counts down once per tickTestTubeBath. The bath is active only while this is above zero, and
     * addBathCoolant raises it.
     */
    private int bathCoolingTicksRemaining;
    /**
     * Ramps up by one per active bath tick to a cap of 180 and drops to 0 once cooling runs out.
     * It is the input to rampedTemperatureCelsius.
     */
    private int bathColdTicks;
    private boolean eudiometerDeliveryTubeInstalled;
    /**
     * Null whenever no tube is installed. It may also be null while the tube flag is true, and
     * getEudiometerDeliveryTubeValve then substitutes a fresh valve.
     */
    @Nullable private DeliveryTubeValveComponent eudiometerDeliveryTubeValve;
    @Nullable private ManualStirringComponent manualStirring;
    /**
     * A REAGENT_BOTTLE stack used only as a holder for the custom name, label, prepared-reagent
     * and cap-color components, or field_8037 when none have been set.
     */
    private class_1799 reagentBottleData = class_1799.field_8037;

    protected AbstractBeakerBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    public abstract float getYOffset();

    /**
     * Defaults for a vessel without a stir bar: spin and speed are 0 whatever the tick progress.
     */
    public float getStirBarSpin(float tickProgress) {
        return 0f;
    }

    public float getStirSpeed(float tickProgress) {
        return 0f;
    }

    public boolean hasStirBar() {
        return false;
    }

    /**
     * The base vessel always reports a beaker present, and any hit result counts as looking at it.
     */
    public boolean hasBeaker() {
        return true;
    }

    public boolean isLookingAtBeaker(class_3965 hitResult) {
        return true;
    }

    /**
     * Beaker-only rules run first. An eudiometer stack is decided solely by
     * EudiometerWaterBath.canInsert and never reaches the general rules. Once a water bath exists,
     * delivery tubes, class_1802.field_8884 and test tubes are accepted outright. Every other
     * case, and every non-beaker block, goes to the static overload with this entity's own
     * solution, held stack and volumes.
     */
    public boolean canUse(class_1799 stack) {
        if (method_11010().method_27852(ModBlocks.BEAKER)) {
            if (stack.method_31574(ModItems.EUDIOMETER)) {
                return EudiometerWaterBath.canInsert(this.testTubes, this.solution, stack);
            }
            if (hasEudiometerWaterBath() && (stack.method_31574(ModItems.DELIVERY_TUBE) || stack.method_31574(class_1802.field_8884) || stack.method_31574(ModItems.TEST_TUBE))) {
                return true;
            }
        }
        return canUse(this.solution, this.heldStack, this.getVolume(), this.getMaxVolume(), stack);
    }

    /**
     * Decides from explicit values so that callers without an entity can reuse it. A stack
     * carrying SOLUTION passes when it could pour in or draw out. With maxVolume 100, that holds
     * at every volume: 0 passes because 0 < 100, and 100 passes because 100 > 0. It fails only
     * when volume is at least maxVolume and also at most 0.
     */
    public static boolean canUse(@Nullable SolutionComponent solution, class_1799 heldStack, int volume, int maxVolume, class_1799 stack) {
        if (stack.method_7960()) return false;

        if (stack.method_57826(ModDataComponentTypes.SOLUTION)) {
            return volume < maxVolume || volume > 0;
        } else {
            // Portable vessels can draw from a nonempty beaker whether or not
            // the beaker still holds a solid.
            boolean portableVessel = stack.method_31573(ModItemTags.PIPETTES) || PowderTransferUtil.isPowderVessel(stack);
            if (portableVessel && volume > 0) return true;

            // A test tube without a CRYSTAL component is accepted whatever the beaker holds.
            // Crystal and powder-mixture stacks are accepted here too, before any volume check.
            if (stack.method_31574(ModItems.TEST_TUBE) && !stack.method_57826(ModDataComponentTypes.CRYSTAL))
                return true;
            if (stack.method_57826(ModDataComponentTypes.CRYSTAL) || stack.method_57826(ModDataComponentTypes.POWDER_MIXTURE))
                return true;
            if (PowderTransferUtil.containsOnlyPowder(stack)) return true;
            // Chemical sources pile onto the held stack only if it is field_8037-like empty or the
            // same item, and only while heldStack.method_7947() is below 8. With 7 held, one more
            // passes. At 8 it is refused.
            if (stack.method_31573(ModItemTags.CHEMICAL_SOURCES) && (heldStack.method_7960() || heldStack.method_31574(stack.method_7909())) && (heldStack.method_7960() || heldStack.method_7947() < 8))
                return true;
            // Together with the earlier check, a pipette or powder vessel passes if there is
            // liquid to draw or a held solid to take, and is refused only when both are absent.
            if (portableVessel && !heldStack.method_7960()) return true;

            // The remaining fallbacks accept class_1802.field_8705, water bottles recognised by
            // SolutionContainer, and a ring stand item.
            return stack.method_31574(class_1802.field_8705) || SolutionContainer.isWaterBottle(stack) ||
                    stack.method_31574(ModBlocks.RING_STAND.method_8389());
        }
    }

    public int getVolume() {
        return this.solution == null ? 0 : this.solution.getVolume();
    }

    /**
     * Reads the block from the current state only once. A SolutionContainer block supplies its own
     * capacity and anything else gets 100. The cached value is not refreshed if the block state
     * later changes.
     */
    public int getMaxVolume() {
        if (this.maxVolume < 0) {
            this.maxVolume = this.method_11010().method_26204() instanceof SolutionContainer solutionContainer
                    ? solutionContainer.getMaxVolume()
                    : 100;
        }
        return this.maxVolume;
    }

    @Nullable
    public SolutionComponent getSolution() {
        return this.solution;
    }

    /**
     * Unlike setHeldStack, replacing the solution also calls updateComparators, because the
     * block's outward reading follows the solution.
     */
    public void setSolution(@Nullable SolutionComponent solution) {
        this.solution = solution;
        this.updateComparators();
    }

    /**
     * Runs only when field_11863 is set and method_8608 is false, then passes this position and
     * the current block to method_8455. playDeliveryTubeControlSound uses the same guard.
     */
    protected final void updateComparators() {
        if (this.field_11863 != null && !this.field_11863.method_8608()) {
            this.field_11863.method_8455(this.field_11867, this.method_11010().method_26204());
        }
    }

    public class_1799 getHeldStack() {
        return this.heldStack;
    }

    public void setHeldStack(class_1799 heldStack) {
        this.heldStack = heldStack;
    }

    /** Manual stirring state, stored on the beaker itself. */
    @Nullable
    public ManualStirringComponent getManualStirring() {
        return this.manualStirring;
    }

    public void setManualStirring(@Nullable ManualStirringComponent manualStirring) {
        this.manualStirring = manualStirring;
    }


    public class_1799 getCrystalStack() {
        return class_1799.field_8037;
    }

    /**
     * Fill fraction against getMaxVolume: 25 of 100 gives 0.25, and no solution gives 0.
     */
    public float getLevel() {
        return this.solution == null ? 0f : ((float) this.solution.getVolume()) / this.getMaxVolume();
    }

    public float getHeldItemScale() {
        return 1f;
    }

    /**
     * Removes eight of the DATA_HELPER keys from the given nbt, covering every key except the
     * valve one.
     */
    public void method_57569(class_2487 nbt) {
        nbt.method_10551("solution");
        nbt.method_10551("held_stack");
        nbt.method_10551("test_tubes");
        nbt.method_10551("bath_cooling_ticks_remaining");
        nbt.method_10551("bath_cold_ticks");
        nbt.method_10551("eudiometer_delivery_tube");
        nbt.method_10551("manual_stirring");
        nbt.method_10551("reagent_bottle_data");
    }

    /**
     * Overwrites every field from the components. Each value is either taken from a component or
     * reset to its default, so nothing from the entity's previous state survives.
     */
    @Override
    protected void method_57568(class_2586.class_9473 components) {
        super.method_57568(components);
        this.solution = components.method_58694(ModDataComponentTypes.SOLUTION);

        // A stored BEAKER_SOLID always wins. A weigh boat without one falls back to rebuilding a
        // CRYSTAL item, and every other case clears the held stack.
        class_1799 solid = components.method_58694(ModDataComponentTypes.BEAKER_SOLID);
        if (solid != null) {
            this.heldStack = solid.method_7972();
        } else if (this.method_11010().method_27852(ModBlocks.WEIGH_BOAT)
                && components.method_58694(ModDataComponentTypes.CRYSTAL) != null) {
            // Weigh boats without a stored solid rebuild the held crystal
            // from their own components.
            var legacy = new class_1799(ModItems.CRYSTAL);
            legacy.method_57379(ModDataComponentTypes.CRYSTAL, components.method_58694(ModDataComponentTypes.CRYSTAL));
            if (components.method_58694(ModDataComponentTypes.MOLECULE_STRUCTURE) != null) {
                legacy.method_57379(ModDataComponentTypes.MOLECULE_STRUCTURE,
                        components.method_58694(ModDataComponentTypes.MOLECULE_STRUCTURE));
            }
            legacy.method_57379(ModDataComponentTypes.POWDER, true);
            if (components.method_58694(ModDataComponentTypes.POWDER_MIXTURE) != null) {
                legacy.method_57379(ModDataComponentTypes.POWDER_MIXTURE,
                        components.method_58694(ModDataComponentTypes.POWDER_MIXTURE));
            }
            this.heldStack = legacy;
        } else {
            this.heldStack = class_1799.field_8037;
        }

        // Without a rack component, the tubes and both bath counters reset, so a bath that was
        // cooling is lost.
        TestTubeRackComponent rack = components.method_58694(ModDataComponentTypes.TEST_TUBE_RACK);
        if (rack != null) {
            this.testTubes = new ArrayList<>(rack.tubes());
            this.bathCoolingTicksRemaining = rack.coolingTicksRemaining();
            this.bathColdTicks = rack.coldTicks();
        } else {
            this.testTubes = new ArrayList<>();
            this.bathCoolingTicksRemaining = 0;
            this.bathColdTicks = 0;
        }
        this.manualStirring = components.method_58694(ModDataComponentTypes.MANUAL_STIRRING);
        // Boolean.TRUE.equals turns a missing component into false instead of failing on null
        // unboxing.
        this.eudiometerDeliveryTubeInstalled = Boolean.TRUE.equals(
                components.method_58694(ModDataComponentTypes.EUDIOMETER_DELIVERY_TUBE));
        this.eudiometerDeliveryTubeValve = components.method_58694(ModDataComponentTypes.DELIVERY_TUBE_VALVE);
        // Keeps the same invariant as setEudiometerDeliveryTubeInstalled: an installed tube always
        // gets a valve object.
        if (this.eudiometerDeliveryTubeInstalled && this.eudiometerDeliveryTubeValve == null) {
            this.eudiometerDeliveryTubeValve = DeliveryTubeValveComponent.fresh();
        }

        // Gathers the bottle identity components into a fresh REAGENT_BOTTLE stack, with the cap
        // color falling back to DEFAULT. setReagentBottleData then copies those same four
        // components into the stored data.
        if (this.method_11010().method_27852(ModBlocks.REAGENT_BOTTLE)) {
            class_1799 bottleData = new class_1799(ModItems.REAGENT_BOTTLE);
            class_2561 customName = components.method_58694(class_9334.field_49631);
            if (customName != null) bottleData.method_57379(class_9334.field_49631, customName);
            var label = components.method_58694(ModDataComponentTypes.REAGENT_LABEL);
            if (label != null) bottleData.method_57379(ModDataComponentTypes.REAGENT_LABEL, label);
            var prepared = components.method_58694(ModDataComponentTypes.PREPARED_REAGENT);
            if (prepared != null) bottleData.method_57379(ModDataComponentTypes.PREPARED_REAGENT, prepared);
            var capColor = components.method_58694(ModDataComponentTypes.REAGENT_BOTTLE_CAP_COLOR);
            bottleData.method_57379(ModDataComponentTypes.REAGENT_BOTTLE_CAP_COLOR,
                    capColor == null ? ReagentBottleCapColor.DEFAULT : capColor);
            setReagentBottleData(bottleData);
        } else {
            this.reagentBottleData = class_1799.field_8037;
        }

    }

    /**
     * Writes the inverse of method_57568. A solution is written only when its volume is above 0,
     * so an empty solution reads back as null.
     */
    @Override
    protected void method_57567(class_9323.class_9324 builder) {
        super.method_57567(builder);
        if (this.solution != null && this.solution.getVolume() > 0) {
            builder.method_57840(ModDataComponentTypes.SOLUTION, this.solution);
        }
        // A weigh boat holding a crystal is written as flat CRYSTAL, POWDER, mixture and structure
        // components, which method_57568 rebuilds into a new CRYSTAL item. Any other components on
        // the held stack are not carried across. Other blocks write the whole held stack as
        // BEAKER_SOLID.
        if (this.method_11010().method_27852(ModBlocks.WEIGH_BOAT)
                && this.heldStack.method_57826(ModDataComponentTypes.CRYSTAL)) {
            builder.method_57840(ModDataComponentTypes.CRYSTAL,
                    this.heldStack.method_57824(ModDataComponentTypes.CRYSTAL));
            builder.method_57840(ModDataComponentTypes.POWDER, true);
            if (this.heldStack.method_57826(ModDataComponentTypes.POWDER_MIXTURE)) {
                builder.method_57840(ModDataComponentTypes.POWDER_MIXTURE,
                        this.heldStack.method_57824(ModDataComponentTypes.POWDER_MIXTURE));
            }
            if (this.heldStack.method_57826(ModDataComponentTypes.MOLECULE_STRUCTURE)) {
                builder.method_57840(ModDataComponentTypes.MOLECULE_STRUCTURE,
                        this.heldStack.method_57824(ModDataComponentTypes.MOLECULE_STRUCTURE));
            }
        } else if (!this.heldStack.method_7960()) {
            builder.method_57840(ModDataComponentTypes.BEAKER_SOLID, this.heldStack.method_7972());
        }
        // The rack is written only when there are tubes or cooling time left. If neither holds,
        // bathColdTicks is dropped, which matches the reset to 0 on read.
        if (!this.testTubes.isEmpty() || this.bathCoolingTicksRemaining > 0) {
            builder.method_57840(ModDataComponentTypes.TEST_TUBE_RACK,
                    new TestTubeRackComponent(List.copyOf(this.testTubes), this.bathCoolingTicksRemaining, this.bathColdTicks));
        }
        if (this.eudiometerDeliveryTubeInstalled) {
            builder.method_57840(ModDataComponentTypes.EUDIOMETER_DELIVERY_TUBE, true);
            // Goes through the getter, so an installed tube with a null valve field is written
            // with a fresh valve.
            builder.method_57840(ModDataComponentTypes.DELIVERY_TUBE_VALVE, this.getEudiometerDeliveryTubeValve());
        }
        // Stirring state with no stored ticks is not written, so it reads back as null.
        if (this.manualStirring != null && this.manualStirring.storedTicks() > 0) {
            builder.method_57840(ModDataComponentTypes.MANUAL_STIRRING, this.manualStirring);
        }
        if (this.method_11010().method_27852(ModBlocks.REAGENT_BOTTLE)) {
            class_2561 customName = this.reagentBottleData.method_57824(class_9334.field_49631);
            if (customName != null) builder.method_57840(class_9334.field_49631, customName);
            ReagentLabelComponent label = this.reagentBottleData.method_57824(ModDataComponentTypes.REAGENT_LABEL);
            if (label != null) builder.method_57840(ModDataComponentTypes.REAGENT_LABEL, label);
            PreparedReagentComponent prepared = this.reagentBottleData.method_57824(ModDataComponentTypes.PREPARED_REAGENT);
            if (prepared != null) builder.method_57840(ModDataComponentTypes.PREPARED_REAGENT, prepared);
            // The cap color is always written for reagent bottles, using DEFAULT when the stored
            // data has none.
            builder.method_57840(ModDataComponentTypes.REAGENT_BOTTLE_CAP_COLOR, this.getReagentBottleCapColor());
        }
        // Adds the CALIBRATED_SOLUTION marker only for LabVesselBlock vessels whose profile puts
        // the current volume exactly on the calibration line, as decided by VesselCalibration.
        if (this.solution != null && this.method_11010().method_26204() instanceof LabVesselBlock vessel
                && VesselCalibration.isAtCalibrationLine(vessel.profile(), this.solution.getVolume())) {
            builder.method_57840(ModDataComponentTypes.CALIBRATED_SOLUTION, CalibratedSolutionComponent.INSTANCE);
        }
        // Any contents, meaning a solution with volume, tubes, or an installed delivery tube, set
        // field_50071 to 1. createReagentBottleStack sets the same value for a filled bottle.
        if ((this.solution != null && this.solution.getVolume() > 0) || !this.testTubes.isEmpty()
                || this.eudiometerDeliveryTubeInstalled) {
            builder.method_57840(class_9334.field_50071, 1);
        }
    }

    public class_1799 getReagentBottleData() {
        return this.reagentBottleData;
    }

    /**
     * Normalises the input. Null or method_7960 input clears the data to field_8037. Otherwise
     * only the name, label, prepared reagent and cap color are copied onto a new REAGENT_BOTTLE
     * stack, and the cap color always gets a value, defaulting to DEFAULT.
     */
    public void setReagentBottleData(class_1799 source) {
        if (source == null || source.method_7960()) {
            this.reagentBottleData = class_1799.field_8037;
            return;
        }
        class_1799 data = new class_1799(ModItems.REAGENT_BOTTLE);
        class_2561 customName = source.method_57824(class_9334.field_49631);
        if (customName != null) data.method_57379(class_9334.field_49631, customName);
        ReagentLabelComponent label = source.method_57824(ModDataComponentTypes.REAGENT_LABEL);
        if (label != null) data.method_57379(ModDataComponentTypes.REAGENT_LABEL, label);
        PreparedReagentComponent prepared = source.method_57824(ModDataComponentTypes.PREPARED_REAGENT);
        if (prepared != null) data.method_57379(ModDataComponentTypes.PREPARED_REAGENT, prepared);
        data.method_57379(
                ModDataComponentTypes.REAGENT_BOTTLE_CAP_COLOR,
                source.method_57825(ModDataComponentTypes.REAGENT_BOTTLE_CAP_COLOR,
                        ReagentBottleCapColor.DEFAULT));
        this.reagentBottleData = data;
    }

    @Nullable
    public class_2561 getReagentBottleCustomName() {
        return this.reagentBottleData.method_57824(class_9334.field_49631);
    }

    /**
     * Creates the holder stack on demand. A null name removes the component instead of storing
     * null. A holder created here has no cap color until one is set, and getReagentBottleCapColor
     * falls back to DEFAULT.
     */
    public void setReagentBottleCustomName(@Nullable class_2561 name) {
        if (this.reagentBottleData.method_7960()) {
            this.reagentBottleData = new class_1799(ModItems.REAGENT_BOTTLE);
        }
        if (name == null) {
            this.reagentBottleData.method_57381(class_9334.field_49631);
        } else {
            this.reagentBottleData.method_57379(class_9334.field_49631, name);
        }
        this.method_5431();
    }

    public ReagentBottleCapColor getReagentBottleCapColor() {
        return this.reagentBottleData.method_57825(ModDataComponentTypes.REAGENT_BOTTLE_CAP_COLOR,
                ReagentBottleCapColor.DEFAULT);
    }

    /**
     * Sets the name and cap color in one step and marks the entity changed once. A null capColor
     * is stored as DEFAULT, and a null name removes the existing one.
     */
    public void setReagentBottleIdentity(@Nullable class_2561 customName, ReagentBottleCapColor capColor) {
        if (this.reagentBottleData.method_7960()) {
            this.reagentBottleData = new class_1799(ModItems.REAGENT_BOTTLE);
        }
        if (customName == null) {
            this.reagentBottleData.method_57381(class_9334.field_49631);
        } else {
            this.reagentBottleData.method_57379(class_9334.field_49631, customName);
        }
        this.reagentBottleData.method_57379(ModDataComponentTypes.REAGENT_BOTTLE_CAP_COLOR,
                capColor == null ? ReagentBottleCapColor.DEFAULT : capColor);
        this.method_5431();
    }

    /**
     * Builds the bottle item, carrying over the solution (making the item
     * unstackable) and any stored name, label, preparation and cap color.
     */
    public class_1799 createReagentBottleStack() {
        class_1799 bottle = new class_1799(ModItems.REAGENT_BOTTLE);
        // The solution is copied only when it has volume, so an empty bottle leaves without
        // SOLUTION or field_50071.
        if (this.solution != null && this.solution.getVolume() > 0) {
            bottle.method_57379(ModDataComponentTypes.SOLUTION, this.solution);
            bottle.method_57379(class_9334.field_50071, 1);
        }
        class_2561 customName = this.reagentBottleData.method_57824(class_9334.field_49631);
        if (customName != null) bottle.method_57379(class_9334.field_49631, customName);
        ReagentLabelComponent label = this.reagentBottleData.method_57824(ModDataComponentTypes.REAGENT_LABEL);
        if (label != null) bottle.method_57379(ModDataComponentTypes.REAGENT_LABEL, label);
        PreparedReagentComponent prepared = this.reagentBottleData.method_57824(ModDataComponentTypes.PREPARED_REAGENT);
        if (prepared != null) bottle.method_57379(ModDataComponentTypes.PREPARED_REAGENT, prepared);
        // Uses the getter so that an unset or empty holder still yields DEFAULT on the item.
        bottle.method_57379(ModDataComponentTypes.REAGENT_BOTTLE_CAP_COLOR,
                this.getReagentBottleCapColor());
        return bottle;
    }

    public List<class_1799> getTestTubes() {
        return this.testTubes;
    }

    public void setTestTubes(List<class_1799> testTubes) {
        // Keeps at most the first four entries, so six tubes given leaves the first four. It wraps
        // them in a new ArrayList because insertTestTube and withdrawTestTube change the list in
        // place.
        this.testTubes = new ArrayList<>(testTubes.stream().limit(4L).toList());
    }

    /**
     * Refused at four tubes or once a eudiometer is present, since the water bath relies on a
     * single-entry list. On success, held.method_46651(1) is stored and held.method_57008(1,
     * player) is called.
     */
    public boolean insertTestTube(class_1799 held, class_1657 player) {
        if (this.testTubes.size() < 4
                && !EudiometerWaterBath.containsEudiometer(this.testTubes)
                && held.method_31574(ModItems.TEST_TUBE)) {
            this.testTubes.add(held.method_46651(1));
            held.method_57008(1, player);
            this.updateComparators();
            return true;
        }
        return false;
    }

    /**
     * Capacity and compatibility are left entirely to EudiometerWaterBath.canInsert. The valve
     * session is reset only if a valve object already exists.
     */
    public boolean insertEudiometer(class_1799 held, class_1657 player) {
        if (held.method_31574(ModItems.EUDIOMETER)
                && EudiometerWaterBath.canInsert(this.testTubes, this.solution, held)) {
            class_1799 receiver = held.method_46651(1);
            this.testTubes.add(receiver);
            held.method_57008(1, player);
            // Close the valve and start a new receiver session at the
            // inserted eudiometer's current volume.
            if (this.eudiometerDeliveryTubeValve != null) {
                SolutionComponent live = receiver.method_57824(ModDataComponentTypes.SOLUTION);
                this.eudiometerDeliveryTubeValve = this.eudiometerDeliveryTubeValve.withOpen(false)
                        .beginReceiverSession(live == null ? 0 : live.getVolume());
            }
            this.updateComparators();
            return true;
        }
        return false;
    }

    /**
     * Needs exactly one tube, which must be a gas-only eudiometer, standing in water that
     * isSuitableWater accepts. Adding a second tube or changing the solution ends the bath, and
     * with it the valve controls and tube ticking.
     */
    public boolean hasEudiometerWaterBath() {
        return this.testTubes.size() == 1
                && EudiometerWaterBath.isGasOnlyEudiometer(this.testTubes.getFirst())
                && EudiometerWaterBath.isSuitableWater(this.solution);
    }

    public class_1799 getImmersedEudiometer() {
        return this.hasEudiometerWaterBath() ? this.testTubes.getFirst() : class_1799.field_8037;
    }

    /**
     * Null when no bath exists or when the eudiometer has no SOLUTION component.
     */
    @Nullable
    public SolutionComponent getImmersedEudiometerSample() {
        class_1799 eudiometer = this.getImmersedEudiometer();
        return eudiometer.method_7960() ? null : eudiometer.method_57824(ModDataComponentTypes.SOLUTION);
    }

    /**
     * Refused unless a bath exists and isGasOnlySample accepts the sample, which may be null. A
     * null or non-positive sample goes through makeStackable and a real one through
     * makeUnstackable. The list is then replaced by the one updated copy, which is valid because
     * the bath guarantees a single tube.
     */
    public boolean setImmersedEudiometerSample(@Nullable SolutionComponent sample) {
        if (!this.hasEudiometerWaterBath()
                || !EudiometerWaterBath.isGasOnlySample(sample)) {
            return false;
        }
        class_1799 updated = this.testTubes.getFirst().method_7972();
        if (sample == null || sample.getVolume() <= 0) {
            ModUtil.makeStackable(ModDataComponentTypes.SOLUTION, updated);
        } else {
            ModUtil.makeUnstackable(ModDataComponentTypes.SOLUTION, sample, updated);
        }
        this.testTubes = new ArrayList<>(List.of(updated));
        this.updateComparators();
        return true;
    }

    public boolean isEudiometerDeliveryTubeInstalled() {
        return this.eudiometerDeliveryTubeInstalled;
    }

    /**
     * Installing keeps an existing valve and creates one only when missing. Uninstalling always
     * drops the valve. By contrast, setEudiometerDeliveryTubeValve sets the flag only for a
     * non-null valve and never clears it.
     */
    public void setEudiometerDeliveryTubeInstalled(boolean installed) {
        this.eudiometerDeliveryTubeInstalled = installed;
        if (installed && this.eudiometerDeliveryTubeValve == null) {
            this.eudiometerDeliveryTubeValve = DeliveryTubeValveComponent.fresh();
        } else if (!installed) {
            this.eudiometerDeliveryTubeValve = null;
        }
        this.updateComparators();
    }

    /**
     * The fresh valve returned for an installed tube with a null field is not stored. Callers that
     * change it must assign the result back, as toggle and the adjust methods do.
     */
    @Nullable
    public DeliveryTubeValveComponent getEudiometerDeliveryTubeValve() {
        if (!this.eudiometerDeliveryTubeInstalled) return null;
        return this.eudiometerDeliveryTubeValve == null
                ? DeliveryTubeValveComponent.fresh()
                : this.eudiometerDeliveryTubeValve;
    }

    public void setEudiometerDeliveryTubeValve(@Nullable DeliveryTubeValveComponent valve) {
        this.eudiometerDeliveryTubeValve = valve;
        if (valve != null) this.eudiometerDeliveryTubeInstalled = true;
        this.updateComparators();
    }

    /**
     * False both when no tube is installed and when the valve is closed.
     */
    public boolean isEudiometerDeliveryTubeValveOpen() {
        DeliveryTubeValveComponent valve = this.getEudiometerDeliveryTubeValve();
        return valve != null && valve.open();
    }

    /**
     * Valve controls only respond while the tube is connected to an
     * immersed eudiometer.
     */
    public boolean toggleEudiometerDeliveryTubeValve() {
        // Needs both a valve and a connected receiver. The change is pushed with sync rather than
        // updateComparators.
        DeliveryTubeValveComponent valve = this.getEudiometerDeliveryTubeValve();
        if (valve == null || !this.hasConnectedEudiometerReceiver()) return false;
        this.eudiometerDeliveryTubeValve = valve.toggle();
        this.sync();
        return true;
    }

    /**
     * A zero direction is refused. When adjustRoute returns an equal valve, nothing is stored,
     * played or synced. A positive direction plays the sound at pitch 1.04 and a negative one at
     * 0.94.
     */
    public boolean adjustEudiometerDeliveryTubeRoute(int direction) {
        DeliveryTubeValveComponent valve = this.getEudiometerDeliveryTubeValve();
        if (valve == null || direction == 0 || !this.hasConnectedEudiometerReceiver()) return false;
        DeliveryTubeValveComponent adjusted = valve.adjustRoute(direction);
        if (adjusted.equals(valve)) return false;
        this.eudiometerDeliveryTubeValve = adjusted;
        this.playDeliveryTubeControlSound(ModSounds.BLOCK_DELIVERY_TUBE_VALVE,
                direction > 0 ? 1.04f : 0.94f);
        this.sync();
        return true;
    }

    /**
     * Works like the route adjustment, but uses the target sound with pitches of 1.06 for a
     * positive direction and 0.94 for a negative one.
     */
    public boolean adjustEudiometerDeliveryTubeTarget(int direction) {
        DeliveryTubeValveComponent valve = this.getEudiometerDeliveryTubeValve();
        if (valve == null || direction == 0 || !this.hasConnectedEudiometerReceiver()) return false;
        DeliveryTubeValveComponent adjusted = valve.adjustTarget(direction);
        if (adjusted.equals(valve)) return false;
        this.eudiometerDeliveryTubeValve = adjusted;
        this.playDeliveryTubeControlSound(ModSounds.BLOCK_DELIVERY_TUBE_TARGET,
                direction > 0 ? 1.06f : 0.94f);
        this.sync();
        return true;
    }

    /**
     * Plays at volume 0.2 in category field_15245 from this position. It is skipped when
     * field_11863 is null or method_8608 is true.
     */
    private void playDeliveryTubeControlSound(class_3414 sound, float pitch) {
        if (this.field_11863 == null || this.field_11863.method_8608()) return;
        this.field_11863.method_8396(null, this.field_11867, sound, class_3419.field_15245, 0.2f, pitch);
    }

    /**
     * The valve controls and the flow tick both require this state.
     */
    public boolean hasConnectedEudiometerReceiver() {
        return this.hasEudiometerWaterBath() && this.eudiometerDeliveryTubeInstalled;
    }

    /**
     * Only gas samples count. A sample at half of capacityMb gives 0.5, and anything beyond
     * capacity is clamped to 1.
     */
    public float getImmersedEudiometerFillFraction() {
        SolutionComponent sample = this.getImmersedEudiometerSample();
        if (sample == null || !sample.isGas()) return 0f;
        return Math.min(1f, Math.max(
                0f, sample.getVolume() / (float) VesselProfile.EUDIOMETER.capacityMb()));
    }

    /**
     * Needs a bath, no tube already installed, and a DELIVERY_TUBE in hand. The item's own valve
     * is reused when present, otherwise a fresh one. Either way it is forced closed and starts its
     * session at the eudiometer's current volume, or 0 when empty.
     */
    public boolean installEudiometerDeliveryTube(class_1799 held, class_1657 player) {
        if (!this.hasEudiometerWaterBath() || this.eudiometerDeliveryTubeInstalled
                || !held.method_31574(ModItems.DELIVERY_TUBE)) {
            return false;
        }
        this.eudiometerDeliveryTubeInstalled = true;
        SolutionComponent live = this.getImmersedEudiometerSample();
        this.eudiometerDeliveryTubeValve = held.method_57825(ModDataComponentTypes.DELIVERY_TUBE_VALVE,
                        DeliveryTubeValveComponent.fresh())
                .withOpen(false) // installed closed
                .beginReceiverSession(live == null ? 0 : live.getVolume());
        held.method_57008(1, player);
        this.updateComparators();
        return true;
    }

    /** Removes the installed tube and returns it as a closed item. */
    public class_1799 withdrawEudiometerDeliveryTube() {
        // Once past this check the getter cannot return null. The returned item keeps the valve's
        // state except that it is closed, and the entity's flag and valve are both cleared.
        if (!this.eudiometerDeliveryTubeInstalled) return class_1799.field_8037;
        class_1799 result = new class_1799(ModItems.DELIVERY_TUBE);
        result.method_57379(ModDataComponentTypes.DELIVERY_TUBE_VALVE,
                this.getEudiometerDeliveryTubeValve().withOpen(false));
        this.eudiometerDeliveryTubeInstalled = false;
        this.eudiometerDeliveryTubeValve = null;
        this.updateComparators();
        return result;
    }

    /**
     * The base vessel never captures ambient gas.
     */
    public boolean captureAmbientInEudiometer() {
        return false;
    }

    /**
     * Moves gas only while an open valve feeds a connected receiver and method_8608 is false.
     * Before measuring flow, the valve's receiver volume is brought in line with the eudiometer's
     * actual contents.
     */
    public void tickEudiometerDeliveryTube(class_1937 world) {
        DeliveryTubeValveComponent storedValve = this.getEudiometerDeliveryTubeValve();
        if (storedValve == null || !storedValve.open() || world.method_8608()
                || !this.hasConnectedEudiometerReceiver()) {
            return;
        }

        SolutionComponent liveReceiver = this.getImmersedEudiometerSample();
        // Keep the valve's receiver volume in step with the eudiometer's contents.
        DeliveryTubeValveComponent valve = storedValve.synchronizeReceiverVolume(
                liveReceiver == null ? 0 : liveReceiver.getVolume());
        int moved = 0;
        int requested = valve.permittedFlowMb();
        SolutionComponent current = this.getImmersedEudiometerSample();
        // Ambient filling happens only on the ambient route with a positive allowance, and only
        // into an empty eudiometer or one already holding an ambient sample. For example, with 40
        // held and 5 requested, after becomes 45, unless capacityMb caps it. At capacity, after
        // equals before and nothing moves.
        if (valve.isAmbientRoute() && requested > 0
                && (current == null || EudiometerExperiment.isAmbientSample(world, this.field_11867, current))) {
            int before = current == null ? 0 : current.getVolume();
            int after = Math.min(VesselProfile.EUDIOMETER.capacityMb(), before + requested);
            if (after > before && this.setImmersedEudiometerSample(
                    EudiometerExperiment.ambientSample(world, this.field_11867, after))) {
                moved = after - before;
            }
        }
        // afterTick is called every running tick, even when moved is 0, including when
        // setImmersedEudiometerSample refused the sample. The result is stored and the entity
        // marked changed only when it differs from the stored valve.
        DeliveryTubeValveComponent advanced = valve.afterTick(moved);
        if (!advanced.equals(storedValve)) {
            this.eudiometerDeliveryTubeValve = advanced;
            this.method_5431();
            // Sync at the grace period's edges, otherwise every 5 ticks.
            if (advanced.graceTicksRemaining() == 60 || advanced.graceTicksRemaining() == 0
                    || (world.method_8510() % 5L) == 0L) {
                this.sync();
            }
        }
    }

    /**
     * Removes the most recently inserted tube. Taking out a eudiometer closes the valve and
     * restarts its session at 0 so that no stale receiver volume remains.
     */
    public class_1799 withdrawTestTube() {
        if (this.testTubes.isEmpty()) return class_1799.field_8037;
        class_1799 result = this.testTubes.remove(this.testTubes.size() - 1);
        if (result.method_31574(ModItems.EUDIOMETER) && this.eudiometerDeliveryTubeValve != null) {
            this.eudiometerDeliveryTubeValve = this.eudiometerDeliveryTubeValve.withOpen(false)
                    .beginReceiverSession(0);
        }
        this.updateComparators();
        return result;
    }

    public boolean addBathCoolant(class_1799 stack, class_1657 player) {
        // Items with a non-positive cooling time are refused. Coolant adds to the remaining time
        // instead of replacing it: 100 ticks left plus an item worth 200 gives 300.
        int coolingTime = TestTubeRackComponent.coolingTicksFor(stack.method_7909());
        if (coolingTime <= 0) return false;
        this.bathCoolingTicksRemaining += coolingTime;
        stack.method_57008(1, player);
        return true;
    }

    public int getBathCoolingTicksRemaining() {
        return this.bathCoolingTicksRemaining;
    }

    public void setBathCoolingTicksRemaining(int value) {
        // Negative values, for example from loaded data, are floored to 0.
        this.bathCoolingTicksRemaining = Math.max(0, value);
    }

    public int getBathColdTicks() {
        return this.bathColdTicks;
    }

    public void setBathColdTicks(int value) {
        // Clamped to 0..180, the same cap that tickTestTubeBath applies while ramping.
        this.bathColdTicks = class_3532.method_15340(value, 0, 180);
    }

    public boolean isBathActive() {
        return this.bathCoolingTicksRemaining > 0;
    }

    public int getBathTemperatureCelsius() {
        // An inactive bath reads 20 °C no matter what bathColdTicks holds.
        return this.bathCoolingTicksRemaining <= 0
                ? 20
                : TestTubeRackComponent.rampedTemperatureCelsius(this.bathColdTicks);
    }

    public void tickTestTubeBath(class_1937 world) {
        // Does nothing when there are no tubes and no cooling. With 3 ticks left and bathColdTicks
        // at 179, one tick leaves 2 and 180.
        if (this.testTubes.isEmpty() && this.bathCoolingTicksRemaining <= 0) return;
        if (this.bathCoolingTicksRemaining > 0) {
            this.bathCoolingTicksRemaining--;
            this.bathColdTicks = Math.min(180, this.bathColdTicks + 1);
        } else if (this.bathColdTicks != 0) {
            this.bathColdTicks = 0;
        }
        // Tubes are cooled only if cooling time remains after the decrement, so the tick that
        // reaches 0 cools nothing.
        if (this.testTubes.isEmpty() || this.bathCoolingTicksRemaining <= 0) return;

        int target = this.getBathTemperatureCelsius();
        boolean changed = false;
        for (int i = 0; i < this.testTubes.size(); i++) {
            class_1799 tube = this.testTubes.get(i);
            SolutionComponent tubeSolution = tube.method_57824(ModDataComponentTypes.SOLUTION);
            if (tubeSolution == null) continue;
            // Each tube with a solution moves one step toward the bath target as
            // nextTemperatureForCooler decides. If a tube is already at the target, its set-at
            // tick is renewed whenever shouldRefreshHold says the hold is due. The tube stacks are
            // changed in place inside the list.
            int current = tubeSolution.getTemperatureCelsiusAt(world.method_8510());
            int next = TemperatureControl.nextTemperatureForCooler(current, target, world.method_8510());
            if (next != current) {
                tube.method_57379(ModDataComponentTypes.SOLUTION, tubeSolution.withTemperature(next, world.method_8510()));
                changed = true;
            } else if (current == target
                    && TemperatureControl.shouldRefreshHold(
                            tubeSolution.getTemperatureSetAtTick(), world.method_8510())) {
                tube.method_57379(ModDataComponentTypes.SOLUTION, tubeSolution.withTemperature(current, world.method_8510()));
                changed = true;
            }
        }
        // The entity is marked changed once at most per tick, and only if some tube changed.
        if (changed) this.method_5431();
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        // The superclass reads first, then DATA_HELPER fills every listed field from nbt.
        super.method_11014(nbt, registries);
        DATA_HELPER.read(nbt, registries, this);
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        // Mirrors the read: the superclass writes first, then DATA_HELPER adds each listed key.
        super.method_11007(nbt, registries);
        DATA_HELPER.write(nbt, registries, this);
    }
}

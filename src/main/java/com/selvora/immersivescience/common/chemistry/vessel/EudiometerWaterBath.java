/*
 * Item-stack helpers for a water-bath assembly: a beaker whose TEST_TUBE_RACK holds exactly one
 * eudiometer containing only gas, and whose SOLUTION is enough plain water. isAssembly guards the
 * sample getters and setters and withdrawal. A delivery tube is tracked by two beaker components,
 * a boolean flag and a valve. Installing and removing them updates both, and withdrawal is refused
 * while a tube is fitted. setSample replaces the rack component with one built from a copied
 * eudiometer stack, so the beaker always carries a new rack value.
 */
package com.selvora.immersivescience.common.chemistry.vessel;

import com.selvora.immersivescience.common.chemistry.batch.PhysicalState;
import com.selvora.immersivescience.common.component.DeliveryTubeValveComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.component.TestTubeRackComponent;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModBlocks;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

public final class EudiometerWaterBath {
    /**
     * A solution of 249 mb is rejected, and one of 250 mb is accepted.
     */
    public static final int MIN_WATER_VOLUME_MB = 250;

    public static boolean isSuitableWater(@Nullable SolutionComponent solution) {
        if (solution == null || solution.getVolume() < MIN_WATER_VOLUME_MB) return false;
        // Only aqueous or liquid states pass.
        if (solution.getPhysicalState() != PhysicalState.AQUEOUS && solution.getPhysicalState() != PhysicalState.LIQUID) return false;
        // Every entry must be aqueous-water substance. A solution with no entries and enough
        // volume passes this loop.
        for (SolutionComponent.Contents content : solution.getContents()) {
            if (!(content instanceof SolutionComponent.SubstanceContents substance)
                    || !substance.substance().isAqueousWater()) {
                return false;
            }
        }
        return true;
    }

    public static boolean canInsert(List<class_1799> nested, @Nullable SolutionComponent bath) {
        // The nested list must be non-null and empty, so a beaker that already holds anything
        // refuses a new vessel.
        return nested != null && nested.isEmpty() && isSuitableWater(bath);
    }

    public static boolean canInsert(List<class_1799> nested, @Nullable SolutionComponent bath, class_1799 candidate) {
        return canInsert(nested, bath) && isGasOnlyEudiometer(candidate);
    }

    public static boolean isGasOnlyEudiometer(@Nullable class_1799 stack) {
        return stack != null
                && stack.method_31574(ModItems.EUDIOMETER)
                && isGasOnlySample(stack.method_57824(ModDataComponentTypes.SOLUTION));
    }

    public static boolean isGasOnlySample(@Nullable SolutionComponent sample) {
        // A null sample or one with no volume counts as gas-only, so an empty eudiometer can be
        // inserted.
        return sample == null || sample.getVolume() <= 0 || sample.getPhysicalState() == PhysicalState.GAS;
    }

    public static boolean isAssembly(class_1799 beaker) {
        if (beaker == null || !beaker.method_31574(ModBlocks.BEAKER.method_8389())) return false;
        TestTubeRackComponent rack = beaker.method_57824(ModDataComponentTypes.TEST_TUBE_RACK);
        return rack != null
                && rack.tubes().size() == 1
                && isGasOnlyEudiometer(rack.tubes().getFirst())
                && isSuitableWater(beaker.method_57824(ModDataComponentTypes.SOLUTION));
    }

    public static boolean hasDeliveryTube(class_1799 beaker) {
        // Passes when either the valve component check or the boolean flag holds.
        // Boolean.TRUE.equals treats a missing flag as false.
        return beaker != null
                && (beaker.method_57826(ModDataComponentTypes.DELIVERY_TUBE_VALVE)
                || Boolean.TRUE.equals(beaker.method_57824(ModDataComponentTypes.EUDIOMETER_DELIVERY_TUBE)));
    }

    public static @Nullable DeliveryTubeValveComponent getDeliveryTubeValve(class_1799 beaker) {
        if (!hasDeliveryTube(beaker)) return null;
        // When only the flag is set, the result falls back to DeliveryTubeValveComponent.fresh().
        return beaker.method_57825(ModDataComponentTypes.DELIVERY_TUBE_VALVE, DeliveryTubeValveComponent.fresh());
    }

    public static boolean setDeliveryTubeValve(class_1799 beaker, DeliveryTubeValveComponent valve) {
        // Only replaces the valve on a beaker that already has a tube. It rewrites the flag and
        // the same field_50071 value that installation uses.
        if (beaker == null || beaker.method_7960() || !hasDeliveryTube(beaker) || valve == null) return false;
        beaker.method_57379(ModDataComponentTypes.DELIVERY_TUBE_VALVE, valve);
        beaker.method_57379(ModDataComponentTypes.EUDIOMETER_DELIVERY_TUBE, true);
        beaker.method_57379(class_9334.field_50071, 1);
        return true;
    }

    public static boolean hasConnectedReceiver(class_1799 beaker) {
        return isAssembly(beaker) && hasDeliveryTube(beaker);
    }

    public static void setDeliveryTube(class_1799 beaker, boolean installed) {
        if (beaker == null || beaker.method_7960()) return;
        if (installed) {
            beaker.method_57379(ModDataComponentTypes.EUDIOMETER_DELIVERY_TUBE, true);
            if (!beaker.method_57826(ModDataComponentTypes.DELIVERY_TUBE_VALVE)) {
                beaker.method_57379(ModDataComponentTypes.DELIVERY_TUBE_VALVE, DeliveryTubeValveComponent.fresh());
            }
            beaker.method_57379(class_9334.field_50071, 1);
        } else {
            beaker.method_57381(ModDataComponentTypes.EUDIOMETER_DELIVERY_TUBE);
            beaker.method_57381(ModDataComponentTypes.DELIVERY_TUBE_VALVE);
        }
    }

    public static @Nullable class_1799 getEudiometer(class_1799 beaker) {
        if (!isAssembly(beaker)) return null;
        return beaker.method_57824(ModDataComponentTypes.TEST_TUBE_RACK).tubes().getFirst();
    }

    public static @Nullable SolutionComponent getSample(class_1799 beaker) {
        class_1799 eudiometer = getEudiometer(beaker);
        return eudiometer == null ? null : eudiometer.method_57824(ModDataComponentTypes.SOLUTION);
    }

    /**
     * Non-gas samples are refused. A sample with positive volume is stored unstackable, and a null
     * or empty one is cleared as stackable.
     */
    public static boolean setSample(class_1799 beaker, @Nullable SolutionComponent sample) {
        if (!isAssembly(beaker) || !isGasOnlySample(sample)) return false;
        TestTubeRackComponent rack = beaker.method_57824(ModDataComponentTypes.TEST_TUBE_RACK);
        List<class_1799> vessels = new ArrayList<>(rack.tubes());
        class_1799 eudiometer = vessels.getFirst().method_7972();
        if (sample != null && sample.getVolume() > 0) {
            ModUtil.makeUnstackable(ModDataComponentTypes.SOLUTION, sample, eudiometer);
        } else {
            ModUtil.makeStackable(ModDataComponentTypes.SOLUTION, eudiometer);
        }
        vessels.set(0, eudiometer);
        // The cooling and cold tick counters carry over unchanged from the old rack.
        beaker.method_57379(ModDataComponentTypes.TEST_TUBE_RACK, new TestTubeRackComponent(vessels, rack.coolingTicksRemaining(), rack.coldTicks()));
        return true;
    }

    public static float gasFillFraction(class_1799 beaker) {
        SolutionComponent sample = getSample(beaker);
        if (sample == null || !sample.isGas()) return 0.0f;
        // The value is clamped to [0, 1]. A gas volume of half the eudiometer capacity gives 0.5,
        // and any volume above capacity gives 1.
        return Math.min(1.0f, Math.max(0.0f, (float) sample.getVolume() / VesselProfile.EUDIOMETER.capacityMb()));
    }

    public static class_1799 withdrawEudiometer(class_1799 beaker) {
        // Returns field_8037 when the beaker is not an assembly or still has a delivery tube
        // fitted.
        if (!isAssembly(beaker) || hasDeliveryTube(beaker)) return class_1799.field_8037;
        TestTubeRackComponent rack = beaker.method_57824(ModDataComponentTypes.TEST_TUBE_RACK);
        class_1799 result = rack.tubes().getFirst().method_46651(1);
        // If either timer is still running, an empty rack is kept so the timers survive. Otherwise
        // the rack component is removed entirely.
        if (rack.coolingTicksRemaining() > 0 || rack.coldTicks() > 0) {
            beaker.method_57379(ModDataComponentTypes.TEST_TUBE_RACK, new TestTubeRackComponent(List.of(), rack.coolingTicksRemaining(), rack.coldTicks()));
        } else {
            beaker.method_57381(ModDataComponentTypes.TEST_TUBE_RACK);
        }
        return result;
    }

    public static boolean containsEudiometer(List<class_1799> nested) {
        return nested != null && nested.stream().anyMatch(stack -> stack.method_31574(ModItems.EUDIOMETER));
    }

    private EudiometerWaterBath() {}
}

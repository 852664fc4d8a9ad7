/*
 * Runs a cooling basin that, while switched on and holding water, ramps its own temperature toward
 * a chosen target and applies that temperature to the solution in a single stored vessel. The
 * static tick splits by side. When method_8608 is true it only starts the looping pump sound.
 * Otherwise it mirrors the on and water flags into the block state, steps the current temperature
 * toward the target or back to ambient, cools the vessel and syncs. Toggle, target adjustment and
 * vessel insert or withdraw each sync after changing state, and DataHolder saves and loads the
 * five persistent fields.
 */
package com.selvora.immersivescience.common.block.entity;

import com.welnoza.zine.common.block_entity.SyncingBlockEntity;
import com.welnoza.zine.common.util.codec.DataHelper;
import com.selvora.immersivescience.common.block.CoolingBasinBlock;
import com.selvora.immersivescience.common.chemistry.batch.TemperatureControl;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.util.WorldExtensions;
import com.selvora.immersivescience.core.ModBlockEntities;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModSounds;

import net.minecraft.class_1264;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_7225;

public final class CoolingBasinBlockEntity extends SyncingBlockEntity {
    /**
     * Targets are kept between -30 and 20 degrees. Stepping by 5 from the default of 20 reaches
     * only the eleven multiples of 5 in that range.
     */
    public static final int MIN_TARGET_CELSIUS = -30;
    public static final int MAX_TARGET_CELSIUS = 20;
    public static final int TEMPERATURE_STEP_CELSIUS = 5;
    /**
     * The basin starts at this temperature and ramps back to it whenever it is inactive. It equals
     * MAX_TARGET_CELSIUS.
     */
    private static final int AMBIENT_CELSIUS = 20;

    private boolean on;
    private boolean hasWater;
    private int targetTemperatureCelsius = AMBIENT_CELSIUS;
    private int currentTemperatureCelsius = AMBIENT_CELSIUS;
    private class_1799 vessel = class_1799.field_8037;
    /**
     * Remembers on the method_8608 side whether the pump was active last tick, so the sound is
     * started once per off-to-on change rather than on every tick.
     */
    private boolean playingPumpSound;

    public CoolingBasinBlockEntity(final class_2338 pos, final class_2680 state) {
        super(ModBlockEntities.COOLING_BASIN, pos, state);
    }

    public static void tick(final class_1937 world, final class_2338 pos, final class_2680 state, final CoolingBasinBlockEntity entity) {
        // On this side the tick only manages sound and returns early. State changes, temperature
        // and cooling all happen in the other branch.
        if (world.method_8608()) {
            final boolean shouldPlay = entity.isActive();
            if (!entity.playingPumpSound && shouldPlay) {
                ((WorldExtensions) world).immersivescience$playSoundFromBlockEntity(
                        ModSounds.BLOCK_COOLING_BASIN_OPERATING,
                        entity,
                        CoolingBasinBlockEntity::isActive
                );
            }
            // Updated whether or not a sound was started, so switching off and on again re-arms
            // the start.
            entity.playingPumpSound = shouldPlay;
            return;
        }

        // The block state's ACTIVE and WATER_FILLED copies are rewritten only when either one
        // differs, so an unchanged basin issues no block update each tick.
        final boolean wasActive = state.method_11654(CoolingBasinBlock.ACTIVE);
        final boolean active = entity.on && entity.hasWater;
        final boolean wasFilled = state.method_11654(CoolingBasinBlock.WATER_FILLED);
        if (active != wasActive || entity.hasWater != wasFilled) {
            world.method_8501(pos, state.method_11657(CoolingBasinBlock.ACTIVE, active).method_11657(CoolingBasinBlock.WATER_FILLED, entity.hasWater));
        }

        // An active basin ramps toward the player's target, and an inactive one drifts back to
        // ambient. For example, a basin at -10 that loses its water heads back toward 20.
        final int rampTarget = active ? entity.targetTemperatureCelsius : AMBIENT_CELSIUS;
        entity.currentTemperatureCelsius = TemperatureControl.nextSourceTemperature(
                entity.currentTemperatureCelsius,
                rampTarget,
                world.method_8510()
        );

        // Cooling uses the temperature already advanced this tick, so the vessel follows the
        // basin's ramp rather than jumping straight to the target.
        if (active) {
            entity.coolVessel(world);
        }
        // Syncs on every server tick, because the current temperature can change every tick even
        // when nothing else does.
        entity.sync();
    }

    private void coolVessel(final class_1937 world) {
        // An empty vessel, or one without a SOLUTION component, leaves nothing to cool.
        final SolutionComponent solution = this.vessel.method_57824(ModDataComponentTypes.SOLUTION);
        if (solution == null) {
            return;
        }
        final SolutionComponent controlled = TemperatureControl.controlWithCooler(
                solution,
                this.getCurrentTemperatureCelsius(),
                world.method_8510()
        );
        // The result is written back only when controlWithCooler returns a different instance.
        // Returning the same object means nothing changed and the stack is left untouched.
        if (controlled != solution) {
            this.vessel.method_57379(ModDataComponentTypes.SOLUTION, controlled);
        }
    }

    /**
     * A basin without water cannot be switched on. Toggling it forces on to false instead of
     * flipping it.
     */
    public void toggle() {
        if (!this.hasWater) {
            this.on = false;
            this.sync();
            return;
        }
        this.on = !this.on;
        this.sync();
    }

    public boolean isActive() {
        return this.on && this.hasWater;
    }

    public void setOn(final boolean on) {
        this.on = on;
    }

    public boolean hasWater() {
        return this.hasWater;
    }

    public void setHasWater(final boolean hasWater) {
        this.hasWater = hasWater;
        // Draining the basin also switches it off, so on stays false for as long as there is no
        // water.
        if (!hasWater) {
            this.on = false;
        }
    }

    public int getTargetTemperatureCelsius() {
        return this.targetTemperatureCelsius;
    }

    public void setTargetTemperatureCelsius(final int value) {
        // Out-of-range values are clamped, for example 25 becomes 20 and -40 becomes -30.
        this.targetTemperatureCelsius = class_3532.method_15340(value, MIN_TARGET_CELSIUS, MAX_TARGET_CELSIUS);
    }

    /**
     * Only the sign of direction counts, so any positive value raises the target by one 5-degree
     * step and any negative value lowers it, while 0 leaves it unchanged. For example, at 20 with
     * direction 3, the target computes to 25 and clamps back to 20.
     */
    public void adjustTargetTemperature(final int direction) {
        final int previous = this.targetTemperatureCelsius;
        this.setTargetTemperatureCelsius(this.targetTemperatureCelsius + Integer.signum(direction) * TEMPERATURE_STEP_CELSIUS);
        // The adjust sound plays only outside method_8608 and only when the clamped target
        // actually moved, so pressing past a limit is silent. Its pitch rises slightly when
        // raising and falls slightly when lowering.
        if (this.field_11863 != null && !this.field_11863.method_8608() && previous != this.targetTemperatureCelsius) {
            this.field_11863.method_8396(
                    null,
                    this.field_11867,
                    ModSounds.BLOCK_COOLING_BASIN_ADJUST,
                    class_3419.field_15245,
                    0.14f,
                    this.targetTemperatureCelsius > previous ? 1.02f : 0.98f
            );
        }
        this.sync();
    }

    public int getCurrentTemperatureCelsius() {
        return this.currentTemperatureCelsius;
    }

    public void setCurrentTemperatureCelsius(final int value) {
        // Loaded current temperatures are clamped to the same range as targets.
        this.currentTemperatureCelsius = class_3532.method_15340(value, MIN_TARGET_CELSIUS, MAX_TARGET_CELSIUS);
    }

    public class_1799 getVessel() {
        return this.vessel;
    }

    public void setVessel(final class_1799 stack) {
        this.vessel = stack;
    }

    public boolean insertVessel(final class_1799 stack, final class_1657 player) {
        // Insertion fails if a vessel is already held or if the stack's VesselProfile does not
        // support the cooling basin.
        if (!this.vessel.method_7960() || VesselProfile.from(stack).filter(VesselProfile::supportsCoolingBasin).isEmpty()) {
            return false;
        }
        // The basin keeps a one-item copy, and one item is then taken from the held stack, so a
        // stack of several vessels gives up just one.
        this.vessel = stack.method_46651(1);
        stack.method_57008(1, player);
        this.sync();
        return true;
    }

    public class_1799 withdrawVessel() {
        // Hands out the stored stack itself and leaves the basin empty. An empty basin returns its
        // empty stack.
        final class_1799 result = this.vessel;
        this.vessel = class_1799.field_8037;
        this.sync();
        return result;
    }

    public void onBlockReplaced() {
        // Drops the held vessel at the block's coordinates so it is not lost with the block,
        // provided the basin has a world.
        if (this.field_11863 != null && !this.vessel.method_7960()) {
            class_1264.method_5449(this.field_11863, this.field_11867.method_10263(), this.field_11867.method_10264(), this.field_11867.method_10260(), this.vessel);
        }
    }

    @Override
    protected void method_11007(final class_2487 nbt, final class_7225.class_7874 registries) {
        super.method_11007(nbt, registries);
        DataHolder.DATA_HELPER.write(nbt, registries, this);
    }

    @Override
    protected void method_11014(final class_2487 nbt, final class_7225.class_7874 registries) {
        super.method_11014(nbt, registries);
        DataHolder.DATA_HELPER.read(nbt, registries, this);
    }

    private static final class DataHolder {
        /**
         * The saved on flag is read from isActive, so a basin that is on but has no water is
         * stored as off. Loading goes through the clamping setters.
         */
        private static final DataHelper<CoolingBasinBlockEntity> DATA_HELPER = DataHelper.<CoolingBasinBlockEntity>builder()
                .booleanField("on")
                .apply(false, CoolingBasinBlockEntity::isActive, CoolingBasinBlockEntity::setOn)
                .booleanField("has_water")
                .apply(false, CoolingBasinBlockEntity::hasWater, CoolingBasinBlockEntity::setHasWater)
                .intField("target_temperature_celsius")
                .apply(AMBIENT_CELSIUS, CoolingBasinBlockEntity::getTargetTemperatureCelsius, CoolingBasinBlockEntity::setTargetTemperatureCelsius)
                .intField("current_temperature_celsius")
                .apply(AMBIENT_CELSIUS, CoolingBasinBlockEntity::getCurrentTemperatureCelsius, CoolingBasinBlockEntity::setCurrentTemperatureCelsius)
                .field(class_1799.field_49266, "vessel")
                .apply(class_1799.field_8037, CoolingBasinBlockEntity::getVessel, CoolingBasinBlockEntity::setVessel)
                .build();
    }
}

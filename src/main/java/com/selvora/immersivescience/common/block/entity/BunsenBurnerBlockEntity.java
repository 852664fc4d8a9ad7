/*
 * Tracks a Bunsen burner's fuel, how long it has been lit and a power gear from 1 to 4, and
 * derives a flame temperature from them. Fuel arrives as fuel items or as liquid fuel ticks. On
 * the server, the tick counts lit ticks up to a ramp cap and copies the gear into the FLAME_POWER
 * blockstate. On the client, the tick starts the flame sound when the burner turns lit.
 * Temperature comes from the LIT blockstate plus litTicks on a linear ramp toward the gear's
 * maximum. The three int fields are saved and synced through DATA_HELPER.
 */
package com.selvora.immersivescience.common.block.entity;

import com.welnoza.zine.common.block_entity.SyncingBlockEntity;
import com.welnoza.zine.common.util.codec.DataHelper;
import com.selvora.immersivescience.common.block.BunsenBurnerBlock;
import com.selvora.immersivescience.common.util.WorldExtensions;
import com.selvora.immersivescience.core.ModBlockEntities;
import com.selvora.immersivescience.core.ModSounds;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2609;
import net.minecraft.class_2680;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_7225;

public final class BunsenBurnerBlockEntity extends SyncingBlockEntity {
    public static final int MAX_TEMPERATURE_CELSIUS = 220;
    private static final int AMBIENT_CELSIUS = 20;
    private static final int RAMP_TICKS = 180;

    /**
     * Defaults are 0, 0 and 2. Reads go through the setters, so loaded values are clamped the same
     * way as live ones.
     */
    private static final DataHelper<BunsenBurnerBlockEntity> DATA_HELPER = DataHelper.<BunsenBurnerBlockEntity>builder()
            .intField("fuel_ticks_remaining").apply(0, BunsenBurnerBlockEntity::getFuelTicksRemaining, BunsenBurnerBlockEntity::setFuelTicksRemaining)
            .intField("lit_ticks").apply(0, BunsenBurnerBlockEntity::getLitTicks, BunsenBurnerBlockEntity::setLitTicks)
            .intField("power_level").apply(2, BunsenBurnerBlockEntity::getPowerLevel, BunsenBurnerBlockEntity::setPowerLevel)
            .build();

    private int fuelTicksRemaining;
    private int litTicks;
    // Player-chosen gear (1..4); the flame power blockstate follows it.
    private int powerLevel = 2;
    /**
     * Client-side memory of the previous tick's lit state, so the sound starts only on an
     * unlit-to-lit change.
     */
    private boolean playingFlameSound;

    public BunsenBurnerBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.BUNSEN_BURNER, pos, state);
    }

    public boolean addFuel(class_1799 stack, class_1657 player) {
        // Items with no burn time in the fuel map give 0 and are refused without consuming the
        // stack.
        int duration = class_2609.method_11196().getOrDefault(stack.method_7909(), 0);
        if (duration <= 0) {
            return false;
        }

        this.fuelTicksRemaining += duration;
        stack.method_57008(1, player);
        this.sync();
        return true;
    }

    public void addLiquidFuelTicks(int ticks) {
        if (ticks <= 0) {
            return;
        }

        // The sum is done in long so that adding to a nearly full tank stops at Integer.MAX_VALUE
        // instead of wrapping negative.
        this.fuelTicksRemaining = (int) Math.min(Integer.MAX_VALUE, (long) this.fuelTicksRemaining + ticks);
        this.sync();
    }

    public static void tick(class_1937 world, class_2338 pos, class_2680 state, BunsenBurnerBlockEntity blockEntity) {
        if (world.method_8608()) {
            boolean currentlyPlaying = blockEntity.isLit();
            // isLit is handed over as the predicate the sound is tied to.
            if (!blockEntity.playingFlameSound && currentlyPlaying)
                ((WorldExtensions)world).immersivescience$playSoundFromBlockEntity(ModSounds.BLOCK_BUNSEN_BURNER_FLAME, blockEntity, BunsenBurnerBlockEntity::isLit);

            blockEntity.playingFlameSound = currentlyPlaying;
            return;
        }

        // Turning off resets the ramp, so relighting starts again from ambient. It syncs only when
        // the counter actually changed.
        if (!state.method_11654(BunsenBurnerBlock.LIT)) {
            if (blockEntity.litTicks != 0) {
                blockEntity.litTicks = 0;
                blockEntity.sync();
            }
            return;
        }

        // Capped at RAMP_TICKS, the value where the ramp reaches the gear's maximum.
        blockEntity.litTicks = Math.min(RAMP_TICKS, blockEntity.litTicks + 1);
        if (state.method_11654(BunsenBurnerBlock.FLAME_POWER) != blockEntity.powerLevel) {
            world.method_8501(pos, state.method_11657(BunsenBurnerBlock.FLAME_POWER, blockEntity.powerLevel));
        }
        // Syncs every tenth tick to limit traffic, so clients see the temperature move in ten-tick
        // steps.
        if (blockEntity.litTicks % 10 == 0) {
            blockEntity.sync();
        }
    }

    public static int rampedTemperatureCelsius(int litTicks) {
        // Without a gear, the ramp uses gear 4, the full 220 °C scale.
        return rampedTemperatureCelsius(litTicks, 4);
    }

    public static int rampedTemperatureCelsius(int litTicks, int powerLevel) {
        int clamped = class_3532.method_15340(litTicks, 0, RAMP_TICKS);
        int max = maxTemperatureForPower(powerLevel);
        // The multiply comes before the integer divide to keep precision. For example, litTicks 90
        // at gear 2 gives 20 + 110 * 90 / 180 = 75.
        return AMBIENT_CELSIUS + (max - AMBIENT_CELSIUS) * clamped / RAMP_TICKS;
    }

    public static int maxTemperatureForPower(int powerLevel) {
        // Out-of-range gears are clamped first, so 0 reads as 80 and 9 reads as 220.
        return switch (class_3532.method_15340(powerLevel, 1, 4)) {
            case 1 -> 80;
            case 2 -> 130;
            case 3 -> 175;
            default -> MAX_TEMPERATURE_CELSIUS;
        };
    }

    public int getCurrentTemperatureCelsius() {
        // Returns ambient whenever LIT is off, even before the server tick has reset litTicks.
        if (!this.method_11010().method_11654(BunsenBurnerBlock.LIT)) return AMBIENT_CELSIUS;

        return rampedTemperatureCelsius(this.litTicks, this.powerLevel);
    }

    public boolean isLit() {
        return this.method_11010().method_11654(BunsenBurnerBlock.LIT);
    }

    public int getFuelTicksRemaining() {
        return this.fuelTicksRemaining;
    }

    public void setFuelTicksRemaining(int fuelTicksRemaining) {
        this.fuelTicksRemaining = Math.max(0, fuelTicksRemaining);
    }

    public int getLitTicks() {
        return this.litTicks;
    }

    public void setLitTicks(int litTicks) {
        this.litTicks = class_3532.method_15340(litTicks, 0, RAMP_TICKS);
    }

    public int getPowerLevel() {
        return this.powerLevel;
    }

    public void setPowerLevel(int powerLevel) {
        this.powerLevel = class_3532.method_15340(powerLevel, 1, 4);
    }

    public void adjustPower(int delta) {
        int oldLevel = this.powerLevel;
        // signum makes any delta move exactly one step. At 1 or 4 the clamp keeps the level
        // unchanged, so no click plays, but the blockstate write and sync still happen.
        this.setPowerLevel(this.powerLevel + Integer.signum(delta));
        // Push the new gear into the blockstate right away, with a click sound
        // on the server when the level actually changed.
        if (this.field_11863 != null) {
            this.field_11863.method_8501(this.field_11867, this.method_11010().method_11657(BunsenBurnerBlock.FLAME_POWER, this.powerLevel));
            if (!this.field_11863.method_8608() && this.powerLevel != oldLevel) {
                this.field_11863.method_8396(null, this.field_11867,
                        this.powerLevel > oldLevel ? ModSounds.BLOCK_BUNSEN_BURNER_POWER_UP
                                : ModSounds.BLOCK_BUNSEN_BURNER_POWER_DOWN,
                        class_3419.field_15245, 0.18f, 1.0f);
            }
        }
        this.sync();
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11007(nbt, registries);
        // The superclass data is written first, then the three fields.
        DATA_HELPER.write(nbt, registries, this);
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11014(nbt, registries);
        // Reading mirrors the write order, and each value passes through its clamping setter.
        DATA_HELPER.read(nbt, registries, this);
    }
}

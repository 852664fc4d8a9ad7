package com.selvora.immersivescience.common.cca;

import com.welnoza.zine.common.util.codec.DataHelper;
import com.selvora.immersivescience.core.ModComponents;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

/**
 * Per-player tolerance to pharmacologically active chemicals.
 *
 * <p>Doses add to a "dose load" by their potency. The load decays over time;
 * while it is above a threshold the player counts as overdosed.</p>
 */
public class MedicationToleranceComponent implements ServerTickingComponent {
    private static final DataHelper<MedicationToleranceComponent> DATA_HELPER = DataHelper.builder()
            .floatField("dose_load")
            .apply(0.0F, MedicationToleranceComponent::getDoseLoad, MedicationToleranceComponent::setDoseLoad)
            .build();

    /** Dose load above which the player is overdosed. */
    public static final float OVERDOSE_THRESHOLD = 10.0F;
    /** Dose load above which the overdose counts as severe. */
    public static final float SEVERE_THRESHOLD = 20.0F;

    /**
     * Load drops by this much each server tick, so one unit of potency takes 400 ticks to clear
     * (400 × 0.0025 = 1.0).
     */
    private static final float DECAY_PER_TICK = 0.0025F;

    private final class_1657 player;
    private float doseLoad;

    public MedicationToleranceComponent(class_1657 player) {
        this.player = player;
    }

    public static MedicationToleranceComponent get(class_1657 player) {
        return ModComponents.MEDICATION_TOLERANCE.get(player);
    }

    /**
     * Potency is added without a bound; a negative value lowers the load, and the next server tick
     * clamps it back to zero or above.
     */
    public void addDose(int potency) {
        this.doseLoad += potency;
    }

    /**
     * The comparison is strict: a load of exactly 10.0 is not an overdose.
     */
    public boolean isOverdosed() {
        return this.doseLoad > OVERDOSE_THRESHOLD;
    }

    public boolean isSeverelyOverdosed() {
        return this.doseLoad > SEVERE_THRESHOLD;
    }

    /**
     * Gives the excess over OVERDOSE_THRESHOLD, so a load of 14.5 gives 4.5 and any load at or
     * below 10.0 gives 0.
     */
    public float getOverdoseSeverity() {
        return Math.max(0.0F, this.doseLoad - OVERDOSE_THRESHOLD);
    }

    public float getDoseLoad() {
        return this.doseLoad;
    }

    public void setDoseLoad(float doseLoad) {
        this.doseLoad = doseLoad;
    }

    @Override
    public void serverTick() {
        // The clamp keeps decay from ever pushing the load below zero.
        this.doseLoad = Math.max(0.0F, this.doseLoad - DECAY_PER_TICK);
    }

    @Override
    public void readFromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        DATA_HELPER.read(nbt, registries, this);
    }

    @Override
    public void writeToNbt(class_2487 nbt, class_7225.class_7874 registries) {
        DATA_HELPER.write(nbt, registries, this);
    }
}

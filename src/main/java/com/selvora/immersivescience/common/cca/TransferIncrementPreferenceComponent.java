/*
 * Stores one player's chosen transfer increments: a pipette stop, a graduated cylinder mark and a
 * scale step, each kept as an index. The public setters pass the value through
 * class_3532.method_15340 with bounds from the matching table and then sync the component. The
 * private Unchecked setters apply the same bounds without syncing, and they are what DATA_HELPER
 * calls when loading. The amount getters turn the stored index into a quantity by table lookup.
 */
package com.selvora.immersivescience.common.cca;

import com.welnoza.zine.common.util.codec.DataHelper;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.PipetteAmountComponent;
import com.selvora.immersivescience.core.ModComponents;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_3532;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

public final class TransferIncrementPreferenceComponent implements AutoSyncedComponent {

    /**
     * Ordered from coarsest to finest, so a higher index means a smaller step; the default index 1
     * selects 1,000 mg.
     */
    public static final int[] SCALE_INCREMENTS_MG = { 10_000, 1_000, 100, 10 };
    public static final int DEFAULT_SCALE_INCREMENT_INDEX = 1;

    /**
     * The defaults passed here match the field initialisers below.
     */
    private static final DataHelper<TransferIncrementPreferenceComponent> DATA_HELPER = DataHelper.builder()
            .intField("pipette_stop")
            .apply(PipetteAmountComponent.DEFAULT.stopIndex(),
                    TransferIncrementPreferenceComponent::getPipetteStopIndex,
                    TransferIncrementPreferenceComponent::setPipetteStopIndexUnchecked)
            .intField("graduated_cylinder_mark")
            .apply(0,
                    TransferIncrementPreferenceComponent::getGraduatedCylinderMarkIndex,
                    TransferIncrementPreferenceComponent::setGraduatedCylinderMarkIndexUnchecked)
            .intField("scale_increment")
            .apply(DEFAULT_SCALE_INCREMENT_INDEX,
                    TransferIncrementPreferenceComponent::getScaleIncrementIndex,
                    TransferIncrementPreferenceComponent::setScaleIncrementIndexUnchecked)
            .build();

    private final class_1657 player;
    private int pipetteStopIndex = PipetteAmountComponent.DEFAULT.stopIndex();
    private int graduatedCylinderMarkIndex;
    private int scaleIncrementIndex = DEFAULT_SCALE_INCREMENT_INDEX;

    public TransferIncrementPreferenceComponent(class_1657 player) {
        this.player = player;
    }

    public static TransferIncrementPreferenceComponent get(class_1657 player) {
        return ModComponents.TRANSFER_INCREMENT_PREFERENCE.get(player);
    }

    public int getPipetteStopIndex() {
        return this.pipetteStopIndex;
    }

    public int getPipetteAmountMb() {
        // Indexes STOPS_MB directly, so it relies on STOPS_MB having an entry for every index from
        // 0 through PipetteAmountComponent.MAX, the upper bound the setters use.
        return PipetteAmountComponent.STOPS_MB[this.pipetteStopIndex];
    }

    public void setPipetteStopIndex(int value) {
        setPipetteStopIndexUnchecked(value);
        ModComponents.TRANSFER_INCREMENT_PREFERENCE.sync(this.player);
    }

    private void setPipetteStopIndexUnchecked(int value) {
        // Despite the name, the value still goes through the 0 to MAX bounds; only the sync is
        // left out.
        this.pipetteStopIndex = class_3532.method_15340(value, 0, PipetteAmountComponent.MAX);
    }

    public int getGraduatedCylinderMarkIndex() {
        return this.graduatedCylinderMarkIndex;
    }

    public int getGraduatedCylinderAmountMb() {
        // Converts the mark index into an amount through VesselProfile.GRADUATED_CYLINDER.mark.
        return VesselProfile.GRADUATED_CYLINDER.mark(this.graduatedCylinderMarkIndex);
    }

    public void setGraduatedCylinderMarkIndex(int value) {
        setGraduatedCylinderMarkIndexUnchecked(value);
        ModComponents.TRANSFER_INCREMENT_PREFERENCE.sync(this.player);
    }

    private void setGraduatedCylinderMarkIndexUnchecked(int value) {
        // The upper bound is markCount() - 1, the last valid mark index.
        this.graduatedCylinderMarkIndex = class_3532.method_15340(value, 0, VesselProfile.GRADUATED_CYLINDER.markCount() - 1);
    }

    public int getScaleIncrementIndex() {
        return this.scaleIncrementIndex;
    }

    public int getScaleIncrementMilligrams() {
        return SCALE_INCREMENTS_MG[this.scaleIncrementIndex];
    }

    /**
     * direction is added to the current index: +1 from the default 1 gives index 2, a 100 mg step,
     * and -1 moves toward 10,000 mg, with bounds 0 and 3.
     */
    public void adjustScaleIncrementIndex(int direction) {
        setScaleIncrementIndexUnchecked(this.scaleIncrementIndex + direction);
        ModComponents.TRANSFER_INCREMENT_PREFERENCE.sync(this.player);
    }

    private void setScaleIncrementIndexUnchecked(int value) {
        this.scaleIncrementIndex = class_3532.method_15340(value, 0, SCALE_INCREMENTS_MG.length - 1);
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

/*
 * Holds one player's preferred goggle and mask heights as plain integers, starting from
 * GoggleHeightComponent.DEFAULT and MaskHeightComponent.DEFAULT, and saves them to NBT through
 * DATA_HELPER under "goggle_height" and "mask_height". It implements only Component, so unlike the
 * synced preference components nothing here sends changes to clients.
 */
package com.selvora.immersivescience.common.cca;

import com.welnoza.zine.common.util.codec.DataHelper;
import com.selvora.immersivescience.common.component.GoggleHeightComponent;
import com.selvora.immersivescience.common.component.MaskHeightComponent;
import com.selvora.immersivescience.core.ModComponents;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.Component;

public class WearableHeightPreferenceComponent implements Component {
    /**
     * The defaults passed here are the same DEFAULT heights the fields start with.
     */
    private static final DataHelper<WearableHeightPreferenceComponent> DATA_HELPER = DataHelper.builder()
            .intField("goggle_height")
            .apply(GoggleHeightComponent.DEFAULT.height(), WearableHeightPreferenceComponent::getGoggleHeight, WearableHeightPreferenceComponent::setGoggleHeight)
            .intField("mask_height")
            .apply(MaskHeightComponent.DEFAULT.height(), WearableHeightPreferenceComponent::getMaskHeight, WearableHeightPreferenceComponent::setMaskHeight)
            .build();

    private final class_1657 player;
    private int goggleHeight = GoggleHeightComponent.DEFAULT.height();
    private int maskHeight = MaskHeightComponent.DEFAULT.height();

    public WearableHeightPreferenceComponent(class_1657 player) {
        this.player = player;
    }

    public static WearableHeightPreferenceComponent get(class_1657 player) {
        return ModComponents.WEARABLE_HEIGHT_PREFERENCE.get(player);
    }

    public int getGoggleHeight() {
        return this.goggleHeight;
    }

    /**
     * Stores the value as given, with no bounds check and no sync, so any range rule is up to the
     * caller.
     */
    public void setGoggleHeight(int goggleHeight) {
        this.goggleHeight = goggleHeight;
    }

    public int getMaskHeight() {
        return this.maskHeight;
    }

    /**
     * Like the goggle setter, this neither checks nor syncs the value.
     */
    public void setMaskHeight(int maskHeight) {
        this.maskHeight = maskHeight;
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

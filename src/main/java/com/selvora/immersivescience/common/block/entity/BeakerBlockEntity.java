/*
 * Renders the beaker with no vertical offset and keeps the beaker block's nested-glassware state
 * in step with whether any test tubes are held, updating it every time the entity syncs.
 */
package com.selvora.immersivescience.common.block.entity;

import com.selvora.immersivescience.common.block.BeakerBlock;
import com.selvora.immersivescience.core.ModBlockEntities;
import com.selvora.immersivescience.core.ModBlocks;

import net.minecraft.class_2338;
import net.minecraft.class_2680;

public class BeakerBlockEntity extends AbstractBeakerBlockEntity {

    public BeakerBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.BEAKER, pos, state);
    }

    @Override
    public float getYOffset() {
        return 0f;
    }

    @Override
    public void sync() {
        // The block state is updated before the client sync is sent.
        this.syncNestedGlasswareRenderState();
        super.sync();
    }

    public void syncNestedGlasswareRenderState() {
        // Only the server changes the block state.
        if (this.field_11863 == null || this.field_11863.method_8608()) {
            return;
        }

        class_2680 state = this.method_11010();
        // Skips any block that is not a beaker or lacks the property.
        if (!state.method_27852(ModBlocks.BEAKER) || !state.method_28498(BeakerBlock.NESTED_GLASSWARE)) {
            return;
        }

        boolean nested = !this.getTestTubes().isEmpty();
        if (state.method_11654(BeakerBlock.NESTED_GLASSWARE) != nested) {
            // Writes only on a change; flag 3 updates neighbours and sends the change to clients.
            this.field_11863.method_8652(this.field_11867, state.method_11657(BeakerBlock.NESTED_GLASSWARE, nested), 3);
        }
    }
}

package com.welnoza.zine.common.block_entity;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

/**
 * A block entity whose saved data is also what clients see: the chunk data and every update carry
 * {@link #method_16887}, which subclasses may narrow.
 */
public abstract class SyncingBlockEntity extends class_2586 {

    protected SyncingBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    /**
     * On the server, marks the entity dirty and has its data sent to the watching clients. On the
     * client, or before the entity is in a world, does nothing.
     */
    public void sync() {
        if (this.field_11863 instanceof class_3218 world) {
            this.method_5431();
            class_2680 state = this.method_11010();
            world.method_8413(this.field_11867, state, state, 2);
        }
    }

    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        return this.method_38244(registries);
    }

}

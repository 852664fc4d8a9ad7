/*
 * Plays a sound tied to one block entity, placed at the block's x and z center and at its lower y.
 * Each method_16896 call checks method_11015 and the predicate. While method_11015 is false and
 * the predicate holds, the pitch is re-read from the pitch function; otherwise method_24876 is
 * called.
 */
package com.selvora.immersivescience.client.sound;

import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

public class BlockEntitySoundInstance<T extends class_2586> extends class_1101 {
    private final T blockEntity;
    private final Predicate<T> playingPredicate;
    private final Function<T, Float> pitchProvider;

    /**
     * Volume is fixed here; only the pitch changes after construction.
     */
    public BlockEntitySoundInstance(class_3414 event, T blockEntity, Predicate<T> playingPredicate, Function<T, Float> pitchProvider, float volume) {
        super(event, class_3419.field_15245, class_1113.method_43221());
        this.blockEntity = blockEntity;
        this.playingPredicate = playingPredicate;
        this.pitchProvider = pitchProvider;
        this.field_5446 = true;
        this.field_5451 = 0;
        this.field_5442 = volume;
        class_2338 bePos = this.blockEntity.method_11016();
        field_5439 = bePos.method_10263() + 0.5;
        field_5450 = bePos.method_10264();
        field_5449 = bePos.method_10260() + 0.5;
    }

    public BlockEntitySoundInstance(class_3414 event, T blockEntity, Predicate<T> playingPredicate, Function<T, Float> pitchProvider) {
        // Uses a default volume of 0.25.
        this(event, blockEntity, playingPredicate, pitchProvider, 0.25f);
    }

    public BlockEntitySoundInstance(class_3414 event, T blockEntity, Predicate<T> playingPredicate) {
        // Uses a constant pitch of 1 and the default volume.
        this(event, blockEntity, playingPredicate, e -> 1f);
    }

    public void method_16896() {
        if (!blockEntity.method_11015() && playingPredicate.test(blockEntity)) {
            field_5441 = pitchProvider.apply(blockEntity);
        } else {
            method_24876();
        }
    }

    public boolean method_4785() {
        return true;
    }
}

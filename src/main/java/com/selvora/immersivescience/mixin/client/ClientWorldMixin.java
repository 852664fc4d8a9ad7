/*
 * Implements WorldMixin's playSoundFromBlockEntity overloads for the client world. Each overload
 * builds a BlockEntitySoundInstance from the sound, the block entity and the playing predicate,
 * and hands it to field_3729.method_1483().method_4873. The overloads differ only in whether a
 * pitch function or a volume is also passed to the instance.
 */
package com.selvora.immersivescience.mixin.client;

import com.selvora.immersivescience.client.sound.BlockEntitySoundInstance;
import com.selvora.immersivescience.mixin.WorldMixin;

import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.class_2586;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_638.class)
public abstract class ClientWorldMixin extends WorldMixin {
	@Shadow
	@Final
	private class_310 field_3729;

	@Override
	public <T extends class_2586> void immersivescience$playSoundFromBlockEntity(class_3414 soundEvent, T be, Predicate<T> playingPredicate) {
		field_3729.method_1483().method_4873(new BlockEntitySoundInstance<>(soundEvent, be, playingPredicate));
	}

	@Override
	public <T extends class_2586> void immersivescience$playSoundFromBlockEntity(class_3414 soundEvent, T be, Predicate<T> playingPredicate, Function<T, Float> pitchFunction) {
		field_3729.method_1483().method_4873(new BlockEntitySoundInstance<>(soundEvent, be, playingPredicate, pitchFunction));
	}

	@Override
	public <T extends class_2586> void immersivescience$playSoundFromBlockEntity(class_3414 soundEvent, T be, Predicate<T> playingPredicate, float volume) {
		// A constant pitch function of 1 fills the argument before the volume, since the
		// instance's constructor takes a volume only alongside a pitch function.
		field_3729.method_1483().method_4873(new BlockEntitySoundInstance<>(soundEvent, be, playingPredicate, t -> 1f, volume));
	}
}

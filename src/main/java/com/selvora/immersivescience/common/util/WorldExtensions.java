/*
 * Declares three default overloads of immersivescience$playSoundFromBlockEntity with empty bodies,
 * so implementers do nothing unless they override; they add nothing, a Function<T, Float>
 * pitchProvider, or a float volume.
 */
package com.selvora.immersivescience.common.util;

import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.class_2586;
import net.minecraft.class_3414;

public interface WorldExtensions {
	default <T extends class_2586> void immersivescience$playSoundFromBlockEntity(class_3414 soundEvent, T blockEntity, Predicate<T> playingPredicate) {};
	default <T extends class_2586> void immersivescience$playSoundFromBlockEntity(class_3414 soundEvent, T blockEntity, Predicate<T> playingPredicate, Function<T, Float> pitchProvider) {};
	default <T extends class_2586> void immersivescience$playSoundFromBlockEntity(class_3414 soundEvent, T blockEntity, Predicate<T> playingPredicate, float volume) {};
}

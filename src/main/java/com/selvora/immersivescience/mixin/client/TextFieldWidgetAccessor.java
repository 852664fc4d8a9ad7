/*
 * Exposes six internal fields of the targeted text field widget as read-only getters. The getters
 * carry the mod prefix. This lets other mod code read scroll position, selection end, editability,
 * both text colors and the text-rendering function.
 */
package com.selvora.immersivescience.mixin.client;

import java.util.function.BiFunction;

import net.minecraft.class_342;
import net.minecraft.class_5481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_342.class)
public interface TextFieldWidgetAccessor {
	@Accessor("firstCharacterIndex")
	int immersivescience$getFirstCharacterIndex();

	@Accessor("selectionEnd")
	int immersivescience$getSelectionEnd();

	@Accessor("editable")
	boolean immersivescience$isEditable();

	@Accessor("editableColor")
	int immersivescience$getEditableColor();

	@Accessor("uneditableColor")
	int immersivescience$getUneditableColor();

	@Accessor("renderTextProvider")
	BiFunction<String, Integer, class_5481> immersivescience$getRenderTextProvider();
}

/*
 * Turns command text into a Disease. Everything left on the reader is parsed as one tag, then
 * decoded with Disease.CODEC through ops that carry the registry lookup given when the argument
 * was built. Decode failures become command syntax errors.
 */
package com.selvora.immersivescience.common.command;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.selvora.immersivescience.common.disease.Disease;

import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2522;
import net.minecraft.class_2561;
import net.minecraft.class_6903;
import net.minecraft.class_7157;
import net.minecraft.class_7225;

public class DiseaseArgumentType implements ArgumentType<Disease> {
    /**
     * The decoder's error message becomes the argument of the translated message under this key,
     * so players see why their input was rejected.
     */
    private static final DynamicCommandExceptionType EXCEPTION = new DynamicCommandExceptionType(o -> class_2561.method_54159("arguments.immersive-science.disease.exception", o));
    /**
     * Built once per argument instance. Every parse reuses the registry lookup captured at
     * construction.
     */
    private final class_6903<class_2520> ops;
    
    private DiseaseArgumentType(class_7225.class_7874 registries) {
        this.ops = class_6903.method_46632(class_2509.field_11560, registries);
    }
    
    /**
     * Used when building the command tree. The lookup passed here serves every later parse of this
     * argument.
     */
    public static DiseaseArgumentType disease(class_7157 registries) {
        return new DiseaseArgumentType(registries);
    }
    
    public static <S> Disease getDisease(CommandContext<S> ctx, String name) {
        return ctx.getArgument(name, Disease.class);
    }
    
    @Override
    public Disease parse(StringReader stringReader) throws CommandSyntaxException {
        // The whole rest of the input is parsed, not a single token. Anything after the tag is
        // therefore part of it, so this argument can only come last in a command.
        class_2487 tag = class_2522.method_10718(stringReader.getRemaining());
        // Moves the cursor to the end so the command dispatcher treats the input as fully
        // consumed. Otherwise the parsed text would still count as trailing input.
        stringReader.setCursor(stringReader.getTotalLength());
        return Disease.CODEC.parse(ops, tag).getOrThrow(EXCEPTION::create);
    }
}

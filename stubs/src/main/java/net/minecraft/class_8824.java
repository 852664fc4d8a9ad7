// Stand-in for the game's text codecs (class_8824): a text as a plain string, or as its content with its siblings.
package net.minecraft;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class class_8824 {
    private static final Codec<class_2561> SELF = Codec.lazyInitialized(() -> class_8824.field_46597);
    /**
     * Unlike the game's codec, this one neither reads nor writes style, and any content other than
     * literal or translatable text comes back as an empty literal.
     */
    private static final Codec<class_2561> COMPONENT = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.optionalFieldOf("text").forGetter(text -> text.method_10851() instanceof class_8828 plain ? Optional.of(plain.string()) : Optional.empty()),
            Codec.STRING.optionalFieldOf("translate").forGetter(text -> text.method_10851() instanceof class_2588 translatable ? Optional.of(translatable.method_11022()) : Optional.empty()),
            Codec.STRING.optionalFieldOf("fallback").forGetter(text -> text.method_10851() instanceof class_2588 translatable ? Optional.ofNullable(translatable.method_48323()) : Optional.empty()),
            SELF.listOf().optionalFieldOf("with").forGetter(class_8824::argsOf),
            SELF.listOf().optionalFieldOf("extra").forGetter(text -> text.method_10855().isEmpty() ? Optional.empty() : Optional.of(text.method_10855()))
    ).apply(instance, class_8824::build));

    public static final Codec<class_2561> field_46597 = Codec.either(Codec.STRING, COMPONENT).xmap(
            either -> either.map(class_2561::method_43470, text -> text),
            text -> text.method_10851() instanceof class_8828 plain && text.method_10855().isEmpty() && text.method_10866().equals(class_2583.field_24360)
                    ? Either.left(plain.string()) : Either.right(text));
    public static final class_9139<class_9129, class_2561> field_49666 = class_9135.method_56896(field_46597);

    private static Optional<List<class_2561>> argsOf(class_2561 text) {
        if (!(text.method_10851() instanceof class_2588 translatable) || translatable.method_11023().length == 0) return Optional.empty();
        List<class_2561> args = new ArrayList<>();
        for (Object arg : translatable.method_11023()) {
            // A non-text argument becomes literal text here, where the game's codec keeps strings,
            // numbers and booleans as they are.
            args.add(arg instanceof class_2561 argText ? argText : class_2561.method_43470(String.valueOf(arg)));
        }
        return Optional.of(args);
    }

    private static class_2561 build(Optional<String> literal, Optional<String> key, Optional<String> fallback,
            Optional<List<class_2561>> args, Optional<List<class_2561>> siblings) {
        class_5250 text = key.isPresent()
                ? class_5250.method_43477(new class_2588(key.get(), fallback.orElse(null), args.orElse(List.of()).toArray()))
                : class_2561.method_43470(literal.orElse(""));
        siblings.orElse(List.of()).forEach(text::method_10852);
        return text;
    }
}

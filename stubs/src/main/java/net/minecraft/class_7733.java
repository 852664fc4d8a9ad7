// Stand-in for the game's registry entry reference argument type (class_7733): an id naming an entry of one registry.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import com.mojang.brigadier.exceptions.Dynamic3CommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/**
 * No suggestions are given here, since ArgumentType's default offers none, while the game's type
 * suggests the ids of its registry's entries.
 */
public class class_7733<T> implements ArgumentType<class_6880.class_6883<T>> {
    public static final Dynamic2CommandExceptionType field_40465 = new Dynamic2CommandExceptionType(
            (element, type) -> class_2561.method_43469("argument.resource.not_found", element, type));
    public static final Dynamic3CommandExceptionType field_40466 = new Dynamic3CommandExceptionType(
            (element, type, expectedType) -> class_2561.method_43469("argument.resource.invalid_type", element, type, expectedType));
    private static final SimpleCommandExceptionType INVALID_ID = new SimpleCommandExceptionType(class_2561.method_43471("argument.id.invalid"));

    final class_5321<? extends class_2378<T>> registryRef;
    private final class_7225<T> registryWrapper;

    public class_7733(class_7157 registryAccess, class_5321<? extends class_2378<T>> registryRef) {
        this.registryRef = registryRef;
        this.registryWrapper = registryAccess.method_46762(registryRef);
    }

    public static <T> class_7733<T> method_45603(class_7157 registryAccess, class_5321<? extends class_2378<T>> registryRef) {
        return new class_7733<>(registryAccess, registryRef);
    }

    @SuppressWarnings("unchecked")
    public static <T> class_6880.class_6883<T> method_45602(CommandContext<class_2168> context, String name, class_5321<class_2378<T>> registryRef) throws CommandSyntaxException {
        class_6880.class_6883<T> reference = context.getArgument(name, class_6880.class_6883.class);
        class_5321<?> key = reference.method_40237();
        if (!key.method_31163(registryRef)) {
            throw field_40466.create(key.method_29177(), key.method_41185(), registryRef.method_29177());
        }
        return reference;
    }

    @Override
    public class_6880.class_6883<T> parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && isCharValid(reader.peek())) {
            reader.skip();
        }
        class_2960 id = class_2960.method_12829(reader.getString().substring(start, reader.getCursor()));
        if (id == null) {
            reader.setCursor(start);
            throw INVALID_ID.createWithContext(reader);
        }
        class_5321<T> key = class_5321.method_29179(registryRef, id);
        return registryWrapper.method_46746(key).orElseThrow(() -> field_40465.createWithContext(reader, id, registryRef.method_29177()));
    }

    private static boolean isCharValid(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
    }
}

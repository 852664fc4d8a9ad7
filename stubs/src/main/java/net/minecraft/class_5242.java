// Stand-in for the game's UUID argument type (class_5242).
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * No examples override, so Brigadier's default empty list is used, where the game lists a sample
 * UUID.
 */
public class class_5242 implements ArgumentType<UUID> {
    public static final SimpleCommandExceptionType field_24324 = new SimpleCommandExceptionType(class_2561.method_43471("argument.uuid.invalid"));
    private static final Pattern VALID_CHARACTERS = Pattern.compile("^([-A-Fa-f0-9]+)");

    public static UUID method_27645(CommandContext<class_2168> context, String name) {
        return context.getArgument(name, UUID.class);
    }

    public static class_5242 method_27643() {
        return new class_5242();
    }

    @Override
    public UUID parse(StringReader reader) throws CommandSyntaxException {
        String remaining = reader.getRemaining();
        Matcher matcher = VALID_CHARACTERS.matcher(remaining);
        if (matcher.find()) {
            String text = matcher.group(1);
            try {
                UUID uuid = UUID.fromString(text);
                reader.setCursor(reader.getCursor() + text.length());
                return uuid;
            } catch (IllegalArgumentException ignored) {
            }
        }
        throw field_24324.createWithContext(reader);
    }
}

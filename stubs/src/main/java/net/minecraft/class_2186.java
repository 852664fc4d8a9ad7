// Stand-in for the game's entity argument type (class_2186): one or many entities or players, chosen by a selector.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Collection;
import java.util.UUID;

public class class_2186 implements ArgumentType<class_2300> {
    public static final SimpleCommandExceptionType field_9860 = new SimpleCommandExceptionType(class_2561.method_43471("argument.entity.toomany"));
    public static final SimpleCommandExceptionType field_9865 = new SimpleCommandExceptionType(class_2561.method_43471("argument.player.toomany"));
    public static final SimpleCommandExceptionType field_9866 = new SimpleCommandExceptionType(class_2561.method_43471("argument.player.entities"));
    public static final SimpleCommandExceptionType field_9863 = new SimpleCommandExceptionType(class_2561.method_43471("argument.entity.notfound.entity"));
    public static final SimpleCommandExceptionType field_9856 = new SimpleCommandExceptionType(class_2561.method_43471("argument.entity.notfound.player"));
    public static final SimpleCommandExceptionType field_9864 = new SimpleCommandExceptionType(class_2561.method_43471("argument.entity.selector.not_allowed"));
    private static final DynamicCommandExceptionType UNKNOWN_SELECTOR = new DynamicCommandExceptionType(selector -> class_2561.method_43469("argument.entity.selector.unknown", selector));
    private static final SimpleCommandExceptionType INVALID_ENTITY = new SimpleCommandExceptionType(class_2561.method_43471("argument.entity.invalid"));

    final boolean singleTarget;
    final boolean playersOnly;

    protected class_2186(boolean singleTarget, boolean playersOnly) {
        this.singleTarget = singleTarget;
        this.playersOnly = playersOnly;
    }

    public static class_2186 method_9309() {
        return new class_2186(true, false);
    }

    public static class_2186 method_9306() {
        return new class_2186(false, false);
    }

    public static class_2186 method_9305() {
        return new class_2186(true, true);
    }

    public static class_2186 method_9308() {
        return new class_2186(false, true);
    }

    public static class_1297 method_9313(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, class_2300.class).method_9809(context.getSource());
    }

    public static Collection<? extends class_1297> method_9317(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        Collection<? extends class_1297> entities = context.getArgument(name, class_2300.class).method_9816(context.getSource());
        if (entities.isEmpty()) {
            throw field_9863.create();
        }
        return entities;
    }

    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, class_2300.class).method_9811(context.getSource());
    }

    public static Collection<class_3222> method_9312(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        Collection<class_3222> players = context.getArgument(name, class_2300.class).method_9813(context.getSource());
        if (players.isEmpty()) {
            throw field_9856.create();
        }
        return players;
    }

    @Override
    public class_2300 parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        class_2300 selector = readSelector(reader);
        if (selector.method_9815() > 1 && singleTarget) {
            reader.setCursor(start);
            throw (playersOnly ? field_9865 : field_9860).createWithContext(reader);
        }
        if (selector.method_9819() && playersOnly && !selector.method_9821()) {
            reader.setCursor(start);
            throw field_9866.createWithContext(reader);
        }
        return selector;
    }

    private static class_2300 readSelector(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            char c = reader.canRead() ? reader.read() : ' ';
            return switch (c) {
                case 'p' -> new class_2300(1, false, false, true, class_2300.Sorting.NEAREST, null, null);
                case 'a' -> new class_2300(Integer.MAX_VALUE, false, false, true, class_2300.Sorting.ARBITRARY, null, null);
                case 'r' -> new class_2300(1, false, false, true, class_2300.Sorting.RANDOM, null, null);
                case 's' -> new class_2300(1, true, true, true, class_2300.Sorting.ARBITRARY, null, null);
                case 'e' -> new class_2300(Integer.MAX_VALUE, true, false, true, class_2300.Sorting.ARBITRARY, null, null);
                default -> {
                    reader.setCursor(start);
                    throw UNKNOWN_SELECTOR.createWithContext(reader, "@" + c);
                }
            };
        }
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        String token = reader.getString().substring(start, reader.getCursor());
        try {
            return new class_2300(1, true, false, false, class_2300.Sorting.ARBITRARY, null, UUID.fromString(token));
        } catch (IllegalArgumentException notUuid) {
            if (token.isEmpty() || token.length() > 16) {
                reader.setCursor(start);
                throw INVALID_ENTITY.createWithContext(reader);
            }
            return new class_2300(1, false, false, false, class_2300.Sorting.ARBITRARY, token, null);
        }
    }
}

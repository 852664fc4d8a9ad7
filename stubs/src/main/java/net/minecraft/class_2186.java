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
    private static final DynamicCommandExceptionType UNKNOWN_OPTION = new DynamicCommandExceptionType(option -> class_2561.method_43469("argument.entity.options.unknown", option));
    private static final DynamicCommandExceptionType VALUELESS_OPTION = new DynamicCommandExceptionType(option -> class_2561.method_43469("argument.entity.options.valueless", option));
    private static final SimpleCommandExceptionType UNTERMINATED_OPTIONS = new SimpleCommandExceptionType(class_2561.method_43471("argument.entity.options.unterminated"));
    private static final SimpleCommandExceptionType LIMIT_TOO_SMALL = new SimpleCommandExceptionType(class_2561.method_43471("argument.entity.options.limit.toosmall"));
    private static final DynamicCommandExceptionType INVALID_TYPE = new DynamicCommandExceptionType(type -> class_2561.method_43469("argument.entity.options.type.invalid", type));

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
            // A lone @ at the end is reported here as the unknown selector "@ ", where the game
            // reports a missing selector type instead.
            char c = reader.canRead() ? reader.read() : ' ';
            if ("parse".indexOf(c) < 0) {
                reader.setCursor(start);
                throw UNKNOWN_SELECTOR.createWithContext(reader, "@" + c);
            }
            int limit = c == 'a' || c == 'e' ? Integer.MAX_VALUE : 1;
            boolean includesNonPlayers = c == 'e' || c == 's';
            class_1299<?> type = null;
            if (reader.canRead() && reader.peek() == '[') {
                reader.skip();
                reader.skipWhitespace();
                // Options as the game reads them: name=value, comma separated; here type and limit.
                while (reader.canRead() && reader.peek() != ']') {
                    reader.skipWhitespace();
                    int at = reader.getCursor();
                    String option = reader.readString();
                    // Only type and limit are read in this stub, where the game also accepts
                    // options such as distance, name, tag and sort, which this code rejects as
                    // unknown.
                    if (!option.equals("type") && !option.equals("limit")) {
                        reader.setCursor(at);
                        throw UNKNOWN_OPTION.createWithContext(reader, option);
                    }
                    reader.skipWhitespace();
                    if (!reader.canRead() || reader.peek() != '=') {
                        reader.setCursor(at);
                        throw VALUELESS_OPTION.createWithContext(reader, option);
                    }
                    reader.skip();
                    reader.skipWhitespace();
                    int valueAt = reader.getCursor();
                    // A repeated limit or type option just replaces the earlier value here, where
                    // the game rejects the repeat as an option that can't be applied.
                    if (option.equals("limit")) {
                        limit = reader.readInt();
                        if (limit < 1) {
                            reader.setCursor(valueAt);
                            throw LIMIT_TOO_SMALL.createWithContext(reader);
                        }
                    } else {
                        while (reader.canRead() && " ,]".indexOf(reader.peek()) < 0) {
                            reader.skip();
                        }
                        String id = reader.getString().substring(valueAt, reader.getCursor());
                        class_2960 typeId = class_2960.method_12829(id);
                        // Only a plain entity id is read here; the game also accepts a negated id
                        // such as !zombie and an entity type tag written after #.
                        type = typeId == null ? null : class_7923.field_41177.method_17966(typeId).orElse(null);
                        if (type == null) {
                            reader.setCursor(valueAt);
                            throw INVALID_TYPE.createWithContext(reader, id);
                        }
                        includesNonPlayers = type != class_1299.field_6097;
                    }
                    reader.skipWhitespace();
                    if (reader.canRead() && reader.peek() == ',') {
                        reader.skip();
                    } else if (reader.canRead() && reader.peek() != ']') {
                        throw UNTERMINATED_OPTIONS.createWithContext(reader);
                    }
                }
                if (!reader.canRead()) {
                    throw UNTERMINATED_OPTIONS.createWithContext(reader);
                }
                reader.skip();
            }
            class_2300.Sorting sorting = c == 'p' ? class_2300.Sorting.NEAREST : c == 'r' ? class_2300.Sorting.RANDOM : class_2300.Sorting.ARBITRARY;
            return new class_2300(limit, includesNonPlayers, c == 's', true, sorting, null, null, type);
        }
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        String token = reader.getString().substring(start, reader.getCursor());
        try {
            return new class_2300(1, true, false, false, class_2300.Sorting.ARBITRARY, null, UUID.fromString(token), null);
        } catch (IllegalArgumentException notUuid) {
            if (token.isEmpty() || token.length() > 16) {
                reader.setCursor(start);
                throw INVALID_ENTITY.createWithContext(reader);
            }
            return new class_2300(1, false, false, false, class_2300.Sorting.ARBITRARY, token, null, null);
        }
    }
}

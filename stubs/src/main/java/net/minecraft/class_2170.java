// Stand-in for the game's command manager (class_2170): the dispatcher, literal/argument builders, and running a typed command.
// Made as the game makes it, it fires Fabric's command registration callback (what Fabric's mixin adds to the game's constructor).
package net.minecraft;

import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_2170 {
    private static final Logger LOGGER = LoggerFactory.getLogger("CommandManager");
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170(class_5364 environment, class_7157 commandRegistryAccess) {
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, commandRegistryAccess, environment);
        // The game's own /gamemode <mode>, for the player who types it (modes in class_1934's order).
        List<String> modes = List.of("survival", "creative", "adventure", "spectator");
        for (class_1934 mode : class_1934.values()) {
            String name = modes.get(mode.ordinal());
            dispatcher.register(method_9247("gamemode").then(method_9247(name).executes(context -> {
                boolean changed = context.getSource().method_9207().method_7336(mode);
                if (changed) {
                    context.getSource().method_9226(() -> class_2561.method_48321("commands.gamemode.success.self", "Set own game mode to " + name), true);
                }
                return changed ? 1 : 0;
            })));
        }
        // The game's own /gamerule <rule> [<value>]: a literal per registered rule, the value typed as the rule's argument.
        LiteralArgumentBuilder<class_2168> gamerule = method_9247("gamerule").requires(source -> source.method_9259(2));
        class_1928.method_20744(new class_1928.class_4311() {
            @Override
            public <T extends class_1928.class_4315<T>> void method_20762(class_1928.class_4313<T> key, class_1928.class_4314<T> type) {
                gamerule.then(method_9247(key.method_20771()).executes(context -> {
                    T rule = context.getSource().method_9211().method_3767().method_20746(key);
                    context.getSource().method_9226(() -> class_2561.method_43469("commands.gamerule.query", key.method_20771(), rule.toString()), false);
                    return rule.method_20781();
                }).then(type.method_20775("value").executes(context -> {
                    T rule = context.getSource().method_9211().method_3767().method_20746(key);
                    rule.method_20780(context, "value");
                    context.getSource().method_9226(() -> class_2561.method_43469("commands.gamerule.set", key.method_20771(), rule.toString()), true);
                    return rule.method_20781();
                })));
            }
        });
        dispatcher.register(gamerule);
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<class_2168> method_9235() {
        return dispatcher;
    }

    // Runs one typed line (with or without the leading slash); errors go back to the source as the game shows them.
    public void method_44252(class_2168 source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(toText(e.getRawMessage()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int cursor = Math.min(e.getInput().length(), e.getCursor());
                // The last 10 characters read, then the rest of the line (where the game underlines it), then the marker.
                source.method_9213(class_2561.method_43470((cursor > 10 ? "..." : "") + e.getInput().substring(Math.max(0, cursor - 10), cursor))
                        .method_27693(e.getInput().substring(cursor)).method_10852(class_2561.method_43471("command.context.here")));
            }
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", line, e);
            source.method_9213(class_2561.method_43469("command.failed", e.getMessage() == null ? e.getClass().getName() : e.getMessage()));
        }
    }

    private static class_2561 toText(Message message) {
        return message instanceof class_2561 text ? text : class_2561.method_43470(message.getString());
    }

    public enum class_5364 {
        field_25419,
        field_25420,
        field_25421
    }
}

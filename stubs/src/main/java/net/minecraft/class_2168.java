// Stand-in for the game's server command source (class_2168): who runs a command, where, with which permission level, and where feedback goes.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public class class_2168 {
    public static final SimpleCommandExceptionType field_9823 = new SimpleCommandExceptionType(class_2561.method_43471("permissions.requires.player"));
    public static final SimpleCommandExceptionType field_9827 = new SimpleCommandExceptionType(class_2561.method_43471("permissions.requires.entity"));

    private final class_2165 output;
    private final class_243 position;
    private final class_241 rotation;
    @Nullable
    private final class_3218 world;
    private final int level;
    private final String name;
    private final class_2561 displayName;
    private final MinecraftServer server;
    @Nullable
    private final class_1297 entity;
    private final boolean silent;

    public class_2168(class_2165 output, class_243 pos, class_241 rot, @Nullable class_3218 world, int level, String name,
                      class_2561 displayName, MinecraftServer server, @Nullable class_1297 entity) {
        this(output, pos, rot, world, level, name, displayName, server, entity, false);
    }

    private class_2168(class_2165 output, class_243 pos, class_241 rot, @Nullable class_3218 world, int level, String name,
                       class_2561 displayName, MinecraftServer server, @Nullable class_1297 entity, boolean silent) {
        this.output = output;
        this.position = pos;
        this.rotation = rot;
        this.world = world;
        this.level = level;
        this.name = name;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public class_2168 method_9217() {
        return new class_2168(output, position, rotation, world, level, name, displayName, server, entity, true);
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_3218 method_9225() {
        return world;
    }

    public class_5455 method_30497() {
        return server.method_30611();
    }

    public class_243 method_9222() {
        return position;
    }

    public class_241 method_9210() {
        return rotation;
    }

    public String method_9214() {
        return name;
    }

    public class_2561 method_9223() {
        return displayName;
    }

    @Nullable
    public class_1297 method_9228() {
        return entity;
    }

    public class_1297 method_9229() throws CommandSyntaxException {
        if (entity == null) {
            throw field_9827.create();
        }
        return entity;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 player) {
            return player;
        }
        throw field_9823.create();
    }

    @Nullable
    public class_3222 method_44023() {
        return entity instanceof class_3222 player ? player : null;
    }

    public boolean method_43737() {
        return entity instanceof class_3222;
    }

    /**
     * The broadcastToOps flag is ignored in this stub; in the game, when it is true, the feedback
     * is also sent to other operators and, depending on game rules, to the server log.
     */
    public void method_9226(Supplier<class_2561> feedbackSupplier, boolean broadcastToOps) {
        if (output.method_9200() && !silent) {
            output.method_43496(feedbackSupplier.get());
        }
    }

    public void method_9213(class_2561 message) {
        if (output.method_9202() && !silent) {
            output.method_43496(class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061));
        }
    }
}

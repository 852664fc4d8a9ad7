// Stand-in for the game's server: its worlds, players, scoreboard, rules, commands and data, and the tick that drives the worlds.
// addWorld is the host's seam where the game would create the worlds itself.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1863;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2165;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2989;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5219;
import net.minecraft.class_5285;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_7157;
import net.minecraft.class_9383;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the server's shared objects and ticks its worlds in the order they were added. Unlike the
 * game's server, which builds its worlds from the save, worlds come only through addWorld.
 */
public class MinecraftServer implements class_2165 {
    private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");

    private final class_5455 registryManager;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324(this);
    private final class_2995 scoreboard = new class_2995(this);
    private final class_1928 gameRules = new class_1928();
    private final class_5285 generatorOptions;
    private final class_5219 saveProperties;
    private final class_2170 commandManager;
    private final class_2989 advancementLoader;
    private final class_1863 recipeManager;
    private final class_9383.class_9385 reloadableRegistries;
    private int ticks;

    public MinecraftServer(class_5455 registryManager, class_7157 commandRegistryAccess, class_2989 advancementLoader,
                           class_1863 recipeManager, long seed) {
        this.registryManager = registryManager;
        // The seed comes from the constructor, with structures on and no bonus chest fixed here;
        // the game reads these options from the save.
        this.generatorOptions = new class_5285(seed, true, false);
        this.saveProperties = new class_5219() {
            @Override
            public class_1928 method_146() {
                return gameRules;
            }

            @Override
            public class_5285 method_28057() {
                return generatorOptions;
            }
        };
        this.advancementLoader = advancementLoader;
        this.recipeManager = recipeManager;
        this.reloadableRegistries = new class_9383.class_9385(registryManager);
        this.commandManager = new class_2170(class_2170.class_5364.field_25421, commandRegistryAccess);
    }

    public void addWorld(class_5321<class_1937> key, class_3218 world) {
        worlds.put(key, world);
    }

    public class_3218 method_30002() {
        return worlds.get(class_1937.field_25179);
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    public Iterable<class_3218> method_3738() {
        return worlds.values();
    }

    public class_5455 method_30611() {
        return registryManager;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_2995 method_3845() {
        return scoreboard;
    }

    public class_5219 method_27728() {
        return saveProperties;
    }

    public class_1928 method_3767() {
        return gameRules;
    }

    public class_2170 method_3734() {
        return commandManager;
    }

    public class_2989 method_3851() {
        return advancementLoader;
    }

    public class_1863 method_3772() {
        return recipeManager;
    }

    public class_9383.class_9385 method_58576() {
        return reloadableRegistries;
    }

    public int method_3780() {
        return ticks;
    }

    public class_2168 method_3739() {
        class_3218 world = method_30002();
        return new class_2168(this, world == null ? class_243.field_1353 : class_243.method_24954(world.method_43126()), class_241.field_1340,
                world, 4, "Server", class_2561.method_43470("Server"), this, null);
    }

    /**
     * Only counts the tick and ticks each added world, in insertion order. The game's server tick
     * does more, such as ticking connections, the player list and function commands, and
     * autosaving.
     */
    public void method_3748(BooleanSupplier shouldKeepTicking) {
        ticks++;
        for (class_3218 world : worlds.values()) {
            world.method_18765(shouldKeepTicking);
        }
    }

    @Override
    public void method_43496(class_2561 message) {
        LOGGER.info(message.getString());
    }

    @Override
    public boolean method_9200() {
        return true;
    }

    @Override
    public boolean method_9202() {
        return true;
    }

    @Override
    public boolean method_9201() {
        return true;
    }
}

// Stand-in for the game's server-side player (class_3222); what the player is sent is kept in sentMessages for the host to print.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    public final class_3225 field_13974;
    public class_3244 field_13987;
    private long lastActionTime = System.currentTimeMillis();
    private final class_2985 advancementTracker;
    private final Set<class_8786<?>> unlockedRecipes = new LinkedHashSet<>();
    public final List<SentMessage> sentMessages = new ArrayList<>();
    // What opening a screen handler sends to the player's client (the handler and its title): the host shows its screen.
    public BiConsumer<class_1703, class_2561> screenOpened = (handler, title) -> { };
    private int screenHandlerSyncId;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, world.method_43126(), world.method_43127(), profile);
        this.field_13995 = server;
        this.field_13974 = new class_3225(this);
        this.advancementTracker = new class_2985(this);
    }

    public class_3218 method_51469() {
        return (class_3218) method_37908();
    }

    @Override
    public MinecraftServer method_5682() {
        return field_13995;
    }

    public class_2985 method_14236() {
        return advancementTracker;
    }

    @Override
    public boolean method_7337() {
        return field_13974.method_14257() == class_1934.field_9220;
    }

    @Override
    public boolean method_7325() {
        return field_13974.method_14257() == class_1934.field_9219;
    }

    public boolean method_7336(class_1934 gameMode) {
        return field_13974.method_30118(gameMode);
    }

    @Override
    public int method_5691() {
        return field_13995.method_3760().method_14569(method_7334()) ? 4 : 0;
    }

    // Opens the factory's screen handler as the player's current one, closing any other first.
    @Override
    public OptionalInt method_17355(@Nullable class_3908 factory) {
        if (factory == null) {
            return OptionalInt.empty();
        }
        if (field_7512 != field_7498) {
            method_7346();
        }
        screenHandlerSyncId = screenHandlerSyncId % 100 + 1;
        class_1703 handler = factory.createMenu(screenHandlerSyncId, method_31548(), this);
        if (handler == null) {
            return OptionalInt.empty();
        }
        field_7512 = handler;
        screenOpened.accept(handler, factory.method_5476());
        return OptionalInt.of(screenHandlerSyncId);
    }

    // Opens a mount's inventory screen as the player's current one, its chest's slots five to a row.
    @Override
    public void method_6986(class_1496 horse, class_1263 inventory) {
        if (field_7512 != field_7498) {
            method_7346();
        }
        screenHandlerSyncId = screenHandlerSyncId % 100 + 1;
        field_7512 = new class_1724(screenHandlerSyncId, method_31548(), inventory, horse, 5);
        screenOpened.accept(field_7512, horse.method_5476());
    }

    @Override
    public void method_7346() {
        field_7512.method_7595(this);
        super.method_7346();
    }

    // Unlocks the recipes not yet known and answers how many were new.
    public int method_7254(Collection<class_8786<?>> recipes) {
        int added = 0;
        for (class_8786<?> recipe : recipes) {
            if (unlockedRecipes.add(recipe)) {
                added++;
            }
        }
        return added;
    }

    // When the player last did something (an idle player may be kicked by the game).
    public void method_14234() {
        lastActionTime = System.currentTimeMillis();
    }

    public boolean method_37413(boolean entireStack) {
        class_1661 inventory = method_31548();
        class_1799 stack = inventory.method_7391();
        if (stack.method_7960()) {
            return false;
        }
        class_1799 dropped = inventory.method_5434(inventory.field_7545, entireStack ? stack.method_7947() : 1);
        method_7329(dropped, false, true);
        return true;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        sentMessages.add(new SentMessage(message, overlay));
    }

    @Override
    public void method_43496(class_2561 message) {
        method_7353(message, false);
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

    // One line the player was shown: chat (overlay false) or the action bar (overlay true).
    public record SentMessage(class_2561 text, boolean overlay) {
    }
}

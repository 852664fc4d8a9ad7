// Stand-in for the game's entity selector (class_2300): @p @a @r @s @e (with the options type and limit), a player name or a UUID.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class class_2300 {
    private final int limit;
    private final boolean includesNonPlayers;
    private final boolean senderOnly;
    private final boolean usesAt;
    private final Sorting sorting;
    @Nullable
    private final String playerName;
    @Nullable
    private final UUID uuid;
    @Nullable
    private final class_1299<?> type;

    public class_2300(int limit, boolean includesNonPlayers, boolean senderOnly, boolean usesAt, Sorting sorting,
                      @Nullable String playerName, @Nullable UUID uuid, @Nullable class_1299<?> type) {
        this.limit = limit;
        this.includesNonPlayers = includesNonPlayers;
        this.senderOnly = senderOnly;
        this.usesAt = usesAt;
        this.sorting = sorting;
        this.playerName = playerName;
        this.uuid = uuid;
        this.type = type;
    }

    public int method_9815() {
        return limit;
    }

    public boolean method_9819() {
        return includesNonPlayers;
    }

    public boolean method_9821() {
        return senderOnly;
    }

    private void checkSourcePermission(class_2168 source) throws CommandSyntaxException {
        if (usesAt && !source.method_9259(2)) {
            throw class_2186.field_9864.create();
        }
    }

    public class_1297 method_9809(class_2168 source) throws CommandSyntaxException {
        checkSourcePermission(source);
        List<? extends class_1297> entities = method_9816(source);
        if (entities.isEmpty()) {
            throw class_2186.field_9863.create();
        } else if (entities.size() > 1) {
            throw class_2186.field_9860.create();
        }
        return entities.get(0);
    }

    public List<? extends class_1297> method_9816(class_2168 source) throws CommandSyntaxException {
        checkSourcePermission(source);
        if (!includesNonPlayers) {
            return method_9813(source);
        }
        if (senderOnly) {
            class_1297 entity = source.method_9228();
            return entity == null || type != null && entity.method_5864() != type ? List.of() : List.of(entity);
        }
        if (playerName != null) {
            class_3222 player = source.method_9211().method_3760().method_14566(playerName);
            return player == null ? List.of() : List.of(player);
        }
        // The game also filters by position, distance, area, name and the other selector options,
        // and can keep to the source's world; this stub searches every world and tests only
        // method_5805, the UUID and the type.
        List<class_1297> found = new ArrayList<>();
        for (class_3218 world : source.method_9211().method_3738()) {
            for (class_1297 entity : world.method_27909()) {
                if (entity.method_5805() && (uuid == null || uuid.equals(entity.method_5667())) && (type == null || entity.method_5864() == type)) {
                    found.add(entity);
                }
            }
        }
        return sortAndLimit(source, found);
    }

    public class_3222 method_9811(class_2168 source) throws CommandSyntaxException {
        checkSourcePermission(source);
        List<class_3222> players = method_9813(source);
        if (players.size() != 1) {
            throw class_2186.field_9856.create();
        }
        return players.get(0);
    }

    public List<class_3222> method_9813(class_2168 source) throws CommandSyntaxException {
        checkSourcePermission(source);
        if (senderOnly) {
            return source.method_9228() instanceof class_3222 player ? List.of(player) : List.of();
        }
        // No position, distance or area options apply to players here either, unlike in the game.
        List<class_3222> found = new ArrayList<>();
        for (class_3222 player : source.method_9211().method_3760().method_14571()) {
            if (player.method_5805() && (playerName == null || player.method_7334().getName().equalsIgnoreCase(playerName))
                    && (uuid == null || uuid.equals(player.method_5667()))) {
                found.add(player);
            }
        }
        return sortAndLimit(source, found);
    }

    private <T extends class_1297> List<T> sortAndLimit(class_2168 source, List<T> entities) {
        class_243 origin = source.method_9222();
        switch (sorting) {
            case NEAREST -> entities.sort(Comparator.comparingDouble(entity -> entity.method_5707(origin)));
            case RANDOM -> Collections.shuffle(entities, new Random(source.method_9225().method_8409().method_43055()));
            case ARBITRARY -> { }
        }
        return entities.size() > limit ? new ArrayList<>(entities.subList(0, limit)) : entities;
    }

    public enum Sorting {
        NEAREST,
        RANDOM,
        ARBITRARY
    }
}

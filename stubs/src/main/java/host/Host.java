// The host program: does the game's part of starting the mod (fabric.mod.json's entrypoints, the command registration,
// one server with one world and one operator player, and that player's client) and then acts as the player, line by
// line, printing what the player would see. Loaded through the game class loader by Main.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import io.netty.buffer.Unpooled;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.impl.networking.LocalConnection;
import net.minecraft.class_161;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1661;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1863;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2370;
import net.minecraft.class_2378;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2874;
import net.minecraft.class_2960;
import net.minecraft.class_2989;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_3965;
import net.minecraft.class_4597;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7157;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8107;
import net.minecraft.class_8110;
import net.minecraft.class_8779;
import net.minecraft.class_8786;
import net.minecraft.class_9129;
import net.minecraft.class_9799;
import net.minecraft.server.MinecraftServer;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.internal.ComponentContainers;

public final class Host implements Session {
    private static final int LEFT_SHIFT = 340;
    private static final int LEFT_ALT = 342;
    private static final List<JsonObject> MODS = new ArrayList<>();
    private static final String[] RESULTS = {"success", "success (no item used)", "consume", "consume (partial)", "pass", "fail"};

    private final class_5455 registries;
    private final MinecraftServer server;
    private final class_3218 world;
    private final class_3222 player;
    private final class_310 client;
    private final class_638 clientWorld;
    private final class_746 clientPlayer;
    private final StringBuilder out = new StringBuilder();
    private boolean sneakNext;
    private int chatSeen;
    private Object overlaySeen;
    private Object screenSeen;
    private List<String> toastsSeen = List.of();
    private class_1799 heldSeen = class_1799.field_8037;

    // Runs the entrypoints once per process, as the loader does, and answers a new session.
    public static synchronized Session start() throws IOException {
        if (MODS.isEmpty()) {
            for (URL url : Collections.list(Host.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    MODS.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
            Map<String, String> translations = new HashMap<>();
            for (String namespace : namespaces()) {
                readJson("assets/" + namespace + "/lang/en_us.json", json -> json.getAsJsonObject().entrySet()
                        .forEach(entry -> translations.put(entry.getKey(), entry.getValue().getAsString())));
            }
            class_2477.method_29427(new class_2477(translations));
            entrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
            entrypoints("cardinal-components", Object.class).forEach(ComponentContainers::initialize);
            entrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        }
        return new Host();
    }

    private Host() throws IOException {
        registries = registries();
        class_6880<class_2874> overworld = class_6880.method_40223(new class_2874(-64, 384, 384));
        class_1863 recipes = new class_1863();
        Map<class_2960, class_8779> advancements = new HashMap<>();
        loadRecipesAndAdvancements(registries, recipes, advancements);
        server = new MinecraftServer(registries, class_7157.method_46722(registries), new class_2989(advancements), recipes, 0L);
        ComponentContainers.setServer(server);
        world = new class_3218(server, class_1937.field_25179, overworld,
                registries.method_30530(class_7924.field_41236).method_40290(class_1972.field_9451));
        server.addWorld(class_1937.field_25179, world);
        // A flat floor of stone at y 63 around the spawn point.
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                world.method_8652(new class_2338(x, 63, z), class_2246.field_10340.method_9564(), 2 | 16);
            }
        }
        world.method_8554(new class_2338(0, 64, 0), 0.0F);
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player");
        player = new class_3222(server, world, profile);
        server.method_3760().method_14582(profile);
        server.method_3760().addPlayer(player);
        world.method_8649(player);
        class_3244 handler = new class_3244(server, player);

        client = new class_310(new File("."));
        clientWorld = new class_638(client, null, class_1937.field_25179, registries, overworld);
        client.method_1481(clientWorld);
        clientPlayer = new class_746(client, clientWorld, profile);
        client.field_1724 = clientPlayer;
        clientWorld.method_8649(clientPlayer);
        client.useAction = this::use;
        LocalConnection.open(server, handler, client);
        class_2338 at = player.method_24515();
        out.append("[host] ").append(profile.getName()).append(" joined at ").append(at.method_10263()).append(' ').append(at.method_10264())
                .append(' ').append(at.method_10260()).append(" (an operator; a stone floor at y 63)\n");
        settle();
    }

    @Override
    public String run(String line) {
        String[] words = line.trim().split("\\s+");
        // After a sneak line, the next action (not a look at the screen or HUD) is a sneaking one.
        boolean sneak = sneakNext && !List.of("", "sneak", "screen", "hud").contains(words[0]);
        try {
            sneaking(sneak);
            if (line.trim().startsWith("/")) {
                server.method_3734().method_44252(player.method_5671(), line.trim());
            } else {
                switch (words[0]) {
                    case "" -> {
                    }
                    case "give" -> player.method_31548().method_7398(new class_1799(
                            entry(class_7923.field_41178, words, 1), words.length > 2 ? number(words, 2) : 1));
                    case "select" -> {
                        if (number(words, 1) < 0 || number(words, 1) > 8) {
                            throw new BadLine("select: a hotbar slot from 0 to 8 expected");
                        }
                        player.method_31548().field_7545 = number(words, 1);
                        clientPlayer.method_31548().field_7545 = player.method_31548().field_7545;
                    }
                    case "place" -> place(words);
                    case "use", "altuse" -> {
                        class_2338 pos = pos(words, 1);
                        client.field_1765 = new class_3965(class_243.method_24953(pos).method_1031(0, 0.5, 0), class_2350.field_11036, pos, false);
                        pressUse(words[0].equals("altuse"));
                    }
                    case "useitem" -> {
                        client.field_1765 = class_3965.method_17778(clientPlayer.method_33571(), class_2350.field_11036, clientPlayer.method_24515());
                        pressUse(false);
                    }
                    case "sneak" -> sneakNext = true;
                    case "screen" -> print("[screen] ", client.field_1755 == null ? List.of("no screen is open")
                            : drawn(context -> client.field_1755.method_25394(context, 0, 0, 0.0F)));
                    case "hud" -> print("[hud] ", drawn(context -> {
                        client.field_1705.method_1753(context, ignoreFreeze -> 1.0F);
                        HudRenderCallback.EVENT.invoker().onHudRender(context, ignoreFreeze -> 1.0F);
                    }));
                    case "tick" -> {
                        for (int i = words.length > 1 ? number(words, 1) : 1; i > 0; i--) {
                            tick();
                        }
                    }
                    case "quit" -> {
                        LocalConnection.close(new class_634());
                        out.append("[host] bye\n");
                    }
                    default -> throw new BadLine("unknown line; the lines are /<command>, give <item> [count], select <slot>, "
                            + "place <block> <x> <y> <z>, use <x> <y> <z>, altuse <x> <y> <z>, sneak, useitem, tick [n], screen, hud, quit");
                }
            }
            if (sneak) {
                sneaking(false);
                sneakNext = false;
            }
            if (!words[0].equals("quit")) {
                settle();
            }
        } catch (BadLine e) {
            out.append("[host] ").append(e.getMessage()).append('\n');
        } catch (RuntimeException e) {
            e.printStackTrace();
            out.append("[error] ").append(e).append('\n');
        }
        String seen = out.toString();
        out.setLength(0);
        return seen;
    }

    @Override
    public List<String> ids(String what) {
        return switch (what) {
            case "component" -> ComponentRegistry.stream().map(ComponentKey::getId).map(class_2960::toString).sorted().toList();
            case "command" -> server.method_3734().method_9235().getRoot().getChildren().stream().map(CommandNode::getName).toList();
            default -> registries.method_30530(class_5321.method_29180(id(what))).method_10235().stream().map(class_2960::toString).sorted().toList();
        };
    }

    // Sneaking holds shift down on the client and makes both sides of the player sneak.
    private void sneaking(boolean sneaking) {
        player.method_5660(sneaking);
        clientPlayer.method_5660(sneaking);
        if (sneaking) {
            class_3675.heldKeys.add(LEFT_SHIFT);
        } else {
            class_3675.heldKeys.remove(LEFT_SHIFT);
        }
    }

    private void place(String[] words) {
        class_1799 stack = new class_1799(entry(class_7923.field_41175, words, 1).method_8389());
        if (!(stack.method_7909() instanceof class_1747 item)) {
            throw new BadLine(words[1] + " has no block item to place");
        }
        class_2338 pos = pos(words, 2);
        result("place", item.method_7712(new class_1750(player, class_1268.field_5808, stack,
                new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false))));
    }

    // The use key clicked, aiming at client.field_1765; Alt held down with it for altuse.
    private void pressUse(boolean alt) {
        if (client.field_1755 != null) {
            out.append("[host] a screen is open: the use key does nothing until it closes\n");
        }
        if (alt) {
            class_3675.heldKeys.add(LEFT_ALT);
        }
        // A click: pressed and released before the client's next tick, which then uses.
        client.field_1690.field_1904.press();
        client.field_1690.field_1904.method_23481(false);
        clientTick();
        class_3675.heldKeys.remove(LEFT_ALT);
    }

    // What the game's client does for a use in one hand: the block aimed at first, then the item; the server acts.
    private boolean use(class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        String name = hand == class_1268.field_5808 ? "main hand" : "off hand";
        if (client.field_1765 instanceof class_3965 hit && client.field_1765.method_17783() == class_239.class_240.field_1332) {
            class_1269 result = player.field_13974.method_14262(player, world, stack, hand, hit);
            if (result("use on block, " + name, result) || result == class_1269.field_5814) {
                return true;
            }
        }
        return !stack.method_7960() && result("use item, " + name, player.field_13974.method_14256(player, world, stack, hand));
    }

    // Notes how the game answered an action (success swings the hand); answers whether it was accepted.
    private boolean result(String action, class_1269 result) {
        out.append("[host] ").append(action).append(": ").append(RESULTS[result.ordinal()]).append('\n');
        return result.method_23665();
    }

    private void tick() {
        server.method_3748(() -> true);
        for (class_1297 entity : world.method_27909()) {
            ComponentContainers.serverTick(entity);
        }
        ComponentContainers.serverTick(server.method_3845());
        settle();
        clientTick();
    }

    private void clientTick() {
        client.method_1574();
        settle();
    }

    // Delivers what the server sent since the last call (messages, then payloads and syncs, then block and inventory
    // updates, as the game's connection does at the end of a tick) and notes what the player now sees.
    private void settle() {
        for (class_3222.SentMessage message : player.sentMessages) {
            LocalConnection.toClient(() -> clientPlayer.method_7353(message.text(), message.overlay()));
        }
        player.sentMessages.clear();
        LocalConnection.flush();
        for (class_2338 pos : world.drainBlockUpdates()) {
            clientWorld.method_8652(pos, world.method_8320(pos), 19);
            class_2586 blockEntity = world.method_8321(pos);
            class_2586 clientBlockEntity = clientWorld.method_8321(pos);
            if (blockEntity != null && clientBlockEntity != null) {
                clientBlockEntity.method_58690(blockEntity.method_16887(registries), registries);
            }
        }
        class_1661 inventory = player.method_31548();
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            if (!class_1799.method_7973(inventory.method_5438(slot), clientPlayer.method_31548().method_5438(slot))) {
                class_9129 buf = new class_9129(Unpooled.buffer(), registries);
                class_1799.field_49268.encode(buf, inventory.method_5438(slot));
                clientPlayer.method_31548().method_5447(slot, class_1799.field_49268.decode(buf));
            }
        }
        LocalConnection.flush();
        see();
    }

    // New chat lines, a new overlay message, a screen opened or closed, new toasts, and the held stack when it changed.
    private void see() {
        List<class_2561> chat = client.field_1705.method_1743().messages();
        for (; chatSeen < chat.size(); chatSeen++) {
            out.append("[chat] ").append(chat.get(chatSeen).getString()).append('\n');
        }
        if (client.field_1705.overlayMessage() != overlaySeen) {
            overlaySeen = client.field_1705.overlayMessage();
            if (overlaySeen != null) {
                out.append("[overlay] ").append(client.field_1705.overlayMessage().getString()).append('\n');
            }
        }
        if (client.field_1755 != screenSeen) {
            screenSeen = client.field_1755;
            out.append("[screen] ").append(screenSeen == null ? "closed" : "opened: " + client.field_1755.method_25440().getString()).append('\n');
        }
        List<String> toasts = drawn(context -> client.method_1566().method_1996(context));
        print("[toast] ", toasts.stream().filter(text -> !toastsSeen.contains(text)).toList());
        toastsSeen = toasts;
        class_1799 held = clientPlayer.method_6047();
        if (!class_1799.method_7973(held, heldSeen)) {
            heldSeen = held.method_7972();
            out.append("[held] ").append(held.method_7960() ? "nothing" : held.method_7947() + " " + class_7923.field_41178.method_10221(held.method_7909()));
            JsonElement components = held.method_7960() ? null : class_1799.field_24671.encodeStart(registries.method_57093(JsonOps.INSTANCE), held)
                    .getOrThrow().getAsJsonObject().get("components");
            out.append(components == null ? "" : " " + components).append('\n');
        }
    }

    // The text drawn by one frame of what draw draws.
    private List<String> drawn(Consumer<class_332> draw) {
        class_332 context = new class_332(client, class_4597.method_22991(new class_9799(256)));
        draw.accept(context);
        return context.drawnText();
    }

    private void print(String prefix, List<String> lines) {
        lines.forEach(line -> out.append(prefix).append(line).append('\n'));
    }

    private static class_2338 pos(String[] words, int from) {
        return new class_2338(number(words, from), number(words, from + 1), number(words, from + 2));
    }

    private static <T> T entry(class_2378<T> registry, String[] words, int index) {
        class_2960 id = words.length > index ? class_2960.method_12829(words[index]) : null;
        if (id == null || !registry.method_10250(id)) {
            throw new BadLine(words[0] + ": no " + registry.method_30517().method_29177().method_12832() + " " + (words.length > index ? words[index] : ""));
        }
        return registry.method_10223(id);
    }

    private static int number(String[] words, int index) {
        try {
            return Integer.parseInt(words[index]);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            throw new BadLine(words[0] + ": a whole number expected as argument " + index);
        }
    }

    // A line the host can't read: said back to the player.
    private static final class BadLine extends RuntimeException {
        BadLine(String message) {
            super(message);
        }
    }

    private static class_2960 id(String id) {
        return class_2960.method_60654(id);
    }

    private static List<String> namespaces() {
        List<String> namespaces = new ArrayList<>(List.of("minecraft"));
        MODS.forEach(mod -> namespaces.add(mod.get("id").getAsString()));
        return namespaces;
    }

    private static <T> List<T> entrypoints(String name, Class<T> type) {
        List<T> instances = new ArrayList<>();
        for (JsonObject mod : MODS) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints != null && entrypoints.has(name)) {
                for (JsonElement entrypoint : entrypoints.getAsJsonArray(name)) {
                    String className = entrypoint.isJsonObject() ? entrypoint.getAsJsonObject().get("value").getAsString() : entrypoint.getAsString();
                    try {
                        instances.add(type.cast(Class.forName(className, true, Host.class.getClassLoader()).getConstructor().newInstance()));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Could not create entrypoint " + className, e);
                    }
                }
            }
        }
        return instances;
    }

    // The server's registries: the built-in ones, and those the game fills from data packs: damage types (the game's
    // own that the stand-ins name, and the mods' data/<ns>/damage_type files), one biome, loot tables; then the tags.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class_5455 registries() throws IOException {
        class_2370<class_2378<?>> root = new class_2370<>(class_7923.field_41167.method_30517());
        class_7923.field_41167.method_40270().forEach(entry -> root.method_10272((class_5321) entry.method_40237(), entry.comp_349()));
        class_2370<class_8110> damageTypes = new class_2370<>(class_7924.field_42534);
        damageTypes.method_10272(damageType("player"), new class_8110("player", 0.1F));
        damageTypes.method_10272(damageType("player_explosion"), new class_8110("explosion.player", 0.1F));
        damageTypes.method_10272(damageType("explosion"), new class_8110("explosion", 0.1F));
        damageTypes.method_10272(damageType("starve"), new class_8110("starve", 0.0F));
        damageTypes.method_10272(damageType("magic"), new class_8110("magic", 0.0F));
        data("damage_type").forEach((id, json) -> {
            JsonObject type = json.getAsJsonObject();
            String effects = type.has("effects") ? type.get("effects").getAsString() : "hurt";
            damageTypes.method_10272(class_5321.method_29179(class_7924.field_42534, id), new class_8110(type.get("message_id").getAsString(),
                    type.get("exhaustion").getAsFloat(), Arrays.stream(class_8107.values()).filter(e -> e.method_15434().equals(effects)).findFirst().orElseThrow()));
        });
        class_2370<class_1959> biomes = new class_2370<>(class_7924.field_41236);
        biomes.method_10272(class_1972.field_9451, new class_1959(0.8F));
        class_2370<class_52> lootTables = new class_2370<>(class_7924.field_50079);
        data("loot_table").forEach((id, json) -> lootTables.method_10272(class_5321.method_29179(class_7924.field_50079, id),
                class_52.field_50021.parse(JsonOps.INSTANCE, json).getOrThrow()));
        class_2378.method_10230(root, class_7924.field_42534.method_29177(), damageTypes);
        class_2378.method_10230(root, class_7924.field_41236.method_29177(), biomes);
        class_2378.method_10230(root, class_7924.field_50079.method_29177(), lootTables);
        for (class_2378<?> registry : root) {
            tags(registry);
        }
        return class_5455.method_40302(root);
    }

    // Binds the tags of data/<ns>/tags/<registry>/; ids the stand-ins don't register are left out.
    private static <T> void tags(class_2378<T> registry) throws IOException {
        Map<class_2960, JsonElement> files = data("tags/" + registry.method_30517().method_29177().method_12832());
        Map<class_6862<T>, List<class_6880<T>>> tags = new HashMap<>();
        files.keySet().forEach(id -> tags.put(class_6862.method_40092(registry.method_30517(), id), tagEntries(registry, files, id)));
        registry.method_40257(tags);
    }

    private static <T> List<class_6880<T>> tagEntries(class_2378<T> registry, Map<class_2960, JsonElement> files, class_2960 tag) {
        List<class_6880<T>> entries = new ArrayList<>();
        for (JsonElement value : files.get(tag).getAsJsonObject().getAsJsonArray("values")) {
            String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            if (id.startsWith("#")) {
                entries.addAll(files.containsKey(id(id.substring(1))) ? tagEntries(registry, files, id(id.substring(1))) : List.of());
            } else {
                registry.method_55841(id(id)).ifPresent(entries::add);
            }
        }
        return entries;
    }

    private static class_5321<class_8110> damageType(String path) {
        return class_5321.method_29179(class_7924.field_42534, class_2960.method_60656(path));
    }

    // The recipes and advancements of data/<ns>/recipe and data/<ns>/advancement, read with the server's registries.
    private static void loadRecipesAndAdvancements(class_5455 registries, class_1863 recipes, Map<class_2960, class_8779> advancements) throws IOException {
        DynamicOps<JsonElement> ops = registries.method_57093(JsonOps.INSTANCE);
        List<class_8786<?>> loaded = new ArrayList<>();
        data("recipe").forEach((id, json) -> loaded.add(new class_8786<>(id, class_7923.field_41189
                .method_10223(id(json.getAsJsonObject().get("type").getAsString())).method_53736().codec().parse(ops, json).getOrThrow())));
        recipes.method_20702(loaded);
        data("advancement").forEach((id, json) -> advancements.put(id, new class_8779(id, class_161.field_47179.parse(ops, json).getOrThrow())));
    }

    // Every data/<ns>/<kind>/**.json of the mods and the game on the class path, by id (ns:path without .json).
    private static Map<class_2960, JsonElement> data(String kind) throws IOException {
        Map<class_2960, JsonElement> files = new TreeMap<>(Comparator.comparing(class_2960::toString));
        for (String namespace : namespaces()) {
            String dir = "data/" + namespace + "/" + kind + "/";
            for (URL url : Collections.list(Host.class.getClassLoader().getResources(dir))) {
                URI uri = URI.create(url.toString());
                try (FileSystem jar = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()) : null;
                     Stream<Path> walk = Files.walk(Path.of(uri))) {
                    for (Path file : (Iterable<Path>) walk.filter(path -> path.toString().endsWith(".json"))::iterator) {
                        String path = Path.of(uri).relativize(file).toString().replace(File.separatorChar, '/');
                        try (Reader reader = Files.newBufferedReader(file)) {
                            files.put(class_2960.method_60655(namespace, path.substring(0, path.length() - 5)), JsonParser.parseReader(reader));
                        }
                    }
                }
            }
        }
        return files;
    }

    private static void readJson(String path, Consumer<JsonElement> reader) throws IOException {
        InputStream in = Host.class.getClassLoader().getResourceAsStream(path);
        if (in != null) {
            try (Reader text = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                reader.accept(JsonParser.parseReader(text));
            }
        }
    }
}

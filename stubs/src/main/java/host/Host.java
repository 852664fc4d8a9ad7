// The host program: does the game's part of starting the mod (fabric.mod.json's entrypoints, the command registration,
// one server with one world and one operator player, and that player's client) and then acts as the player, line by
// line, printing what the player would see. Loaded through the game class loader by Main.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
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
import java.io.UncheckedIOException;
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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.impl.networking.LocalConnection;
import net.minecraft.class_161;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1266;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1308;
import net.minecraft.class_1324;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1724;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1863;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_2246;
import net.minecraft.class_2183;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2370;
import net.minecraft.class_2378;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_2824;
import net.minecraft.class_2851;
import net.minecraft.class_2868;
import net.minecraft.class_2885;
import net.minecraft.class_2886;
import net.minecraft.class_2874;
import net.minecraft.class_2960;
import net.minecraft.class_2989;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_322;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3730;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3675;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_476;
import net.minecraft.class_491;
import net.minecraft.class_490;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_745;
import net.minecraft.class_827;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_5614;
import net.minecraft.class_5616;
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
import net.minecraft.class_918;
import net.minecraft.class_9799;
import net.minecraft.server.MinecraftServer;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.internal.ComponentContainers;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;

public final class Host implements Session {
    private static final int LEFT_SHIFT = 340;
    private static final int LEFT_ALT = 342;
    // Full light from the sky and blocks: the stand-in world has no light levels.
    private static final int FULL_LIGHT = 0xF000F0;
    private static final List<JsonObject> MODS = new ArrayList<>();
    private static final Map<String, Integer> KEYS = new HashMap<>();
    private static final String[] RESULTS = {"success", "success (no item used)", "consume", "consume (partial)", "pass", "fail"};

    private final class_5455 registries;
    private final MinecraftServer server;
    private final class_3218 world;
    private class_3222 player;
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
    private class_2338 atSeen;
    private class_1703 shownHandler;
    private final Map<Integer, class_1799> sentStacks = new HashMap<>();
    private int healthSeen;
    private final Set<class_1297> targetersSeen = new HashSet<>();
    private final Map<class_1297, class_1297> clientCopies = new HashMap<>();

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
        healthSeen = (int) Math.ceil(player.method_6032());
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
        // The game's click-slot packet: the server's open handler takes the click (the inventory screen shows the client's
        // copy of the player's own handler).
        client.slotClickAction = (shown, slotId, button, actionType) -> {
            class_1703 open = shown == clientPlayer.field_7498 ? player.field_7498 : shown;
            if (open == player.field_7512) {
                open.method_7593(slotId, button, actionType, player);
            }
        };
        player.screenOpened = this::showScreen;
        LocalConnection.open(server, handler, client);
        class_2338 at = player.method_24515();
        out.append("[host] ").append(profile.getName()).append(" joined at ").append(xyz(at)).append(" (an operator; a stone floor at y 63)\n");
        atSeen = at;
        settle();
    }

    @Override
    public String run(String line) {
        String[] words = line.trim().split("\\s+");
        // After a sneak line, the next action (not a look at the screen or HUD) is a sneaking one.
        boolean sneak = sneakNext && !List.of("", "sneak", "screen", "hud", "icons").contains(words[0]);
        try {
            sneaking(sneak);
            if (line.trim().startsWith("/")) {
                server.method_3734().method_44252(player.method_5671(), line.trim());
            } else {
                switch (words[0]) {
                    case "" -> {
                    }
                    case "give" -> player.method_31548().method_7398(words.length > 3 ? given(line, words) : new class_1799(
                            entry(class_7923.field_41178, words, 1), words.length > 2 ? number(words, 2) : 1));
                    case "select" -> {
                        if (number(words, 1) < 0 || number(words, 1) > 8) {
                            throw new BadLine("select: a hotbar slot from 0 to 8 expected");
                        }
                        clientPlayer.method_31548().field_7545 = number(words, 1);
                        player.field_13987.method_12056(new class_2868(number(words, 1)));
                    }
                    case "place" -> place(words);
                    case "use", "altuse" -> {
                        // Optionally the face clicked and the hit point relative to the block (0 to 1, past it where a model stands out); else the face's centre.
                        class_2338 pos = pos(words, 1);
                        class_2350 face = words.length > 4 ? Arrays.stream(class_2350.values()).filter(d -> d.method_15434().equals(words[4]))
                                .findFirst().orElseThrow(() -> new BadLine(words[0] + ": a face (up, down, north, south, west, east) expected")) : class_2350.field_11036;
                        client.field_1765 = new class_3965(words.length > 5 ? new class_243(pos.method_10263() + fraction(words, 5),
                                pos.method_10264() + fraction(words, 6), pos.method_10260() + fraction(words, 7))
                                : class_243.method_24953(pos).method_1031(face.method_10148() * 0.5, face.method_10164() * 0.5, face.method_10165() * 0.5), face, pos, false);
                        pressUse(words[0].equals("altuse"));
                    }
                    case "useitem" -> {
                        aimAtNothing();
                        pressUse(false);
                    }
                    case "spawn" -> {
                        // An entity of that type on the floor two blocks east of the player, a mob set up as a natural spawn; its UUID
                        // can name it in a command. "player" is a second player (Player2, with no client) one block east.
                        class_1299<?> type = entry(class_7923.field_41177, words, 1);
                        class_1297 entity = type == class_1299.field_6097 ? secondPlayer() : type.method_5883(world);
                        if (entity == null) {
                            throw new BadLine("spawn: " + words[1] + " can't be spawned");
                        }
                        if (type != class_1299.field_6097) {
                            entity.method_5814(2.5, 64, 0.5);
                        }
                        if (entity instanceof class_1308 mob) {
                            // The local difficulty of a new world on normal difficulty.
                            mob.method_5943(world, new class_1266(1.5F), class_3730.field_16459, null);
                        }
                        world.method_8649(entity);
                        out.append("[host] spawned ").append(words[1]).append(' ').append(entity.method_5667()).append('\n');
                    }
                    case "sneak" -> sneakNext = true;
                    // The jump key, as the client sends it in its input packet.
                    case "jump" -> player.field_13987.method_12067(new class_2851(0.0F, 0.0F, true, player.method_5715()));
                    case "goto" -> {
                        // Stands on the block's middle.
                        class_243 at = class_243.method_24953(pos(words, 1)).method_1031(0.0, -0.5, 0.0);
                        player.method_33574(at);
                        clientPlayer.method_33574(at);
                    }
                    case "screen" -> {
                        if (client.field_1755 == null) {
                            print("[screen] ", List.of("no screen is open"));
                        } else {
                            // The text, then each stack drawn, the sprites and the figure.
                            class_332 context = new class_332(client, class_4597.method_22991(new class_9799(256)));
                            client.field_1755.method_25394(context, mouse(0), mouse(1), 0.0F);
                            print("[screen] ", context.drawnText());
                            printItems(context);
                            if (!context.drawnSprites().isEmpty()) {
                                out.append("[sprites] ").append(counted(context.drawnSprites(), class_2960::toString)).append('\n');
                            }
                            print("[figure] ", context.drawnEntities());
                        }
                    }
                    case "hud", "icons" -> {
                        class_332 context = new class_332(client, class_4597.method_22991(new class_9799(256)));
                        client.field_1705.method_1753(context, ignoreFreeze -> 1.0F);
                        HudRenderCallback.EVENT.invoker().onHudRender(context, ignoreFreeze -> 1.0F);
                        List<String> drawn = context.drawnText();
                        if (words[0].equals("hud")) {
                            // Text drawn again around itself (an outline) reads once.
                            print("[hud] ", IntStream.range(0, drawn.size()).filter(i -> i == 0 || !drawn.get(i).equals(drawn.get(i - 1)))
                                    .mapToObj(drawn::get).toList());
                        } else {
                            // The HUD's icons (crosshair, food bar), each with how many were drawn.
                            out.append("[icons] ").append(counted(context.drawnSprites(), class_2960::method_12832)).append('\n');
                            printItems(context);
                        }
                    }
                    case "render" -> render();
                    case "tick" -> {
                        for (int i = words.length > 1 ? number(words, 1) : 1; i > 0; i--) {
                            tick();
                        }
                    }
                    case "click" -> click(line.trim().substring(5).strip());
                    case "type" -> {
                        class_437 screen = screen(words);
                        if (!line.trim().substring(4).strip().chars().mapToObj(c -> screen.method_25400((char) c, 0)).toList().contains(true)) {
                            out.append("[host] type: no field took the text\n");
                        }
                    }
                    case "key" -> key(words);
                    case "scroll", "altscroll" -> {
                        // At the cursor: the open screen, or without one what the crosshair aims at; Alt held for altscroll.
                        int amount = number(words, 1);
                        if (words[0].equals("altscroll")) {
                            class_3675.heldKeys.add(LEFT_ALT);
                        }
                        client.field_1729.method_1598(0L, 0.0, amount);
                        class_3675.heldKeys.remove(LEFT_ALT);
                    }
                    case "hover" -> hover(number(words, 1));
                    case "look" -> {
                        // The mouse moved that many pixels with no screen open, then the frame's mouse update; the new look
                        // goes to the server, as the game's look packet takes it. The body turns after the head as it ticks.
                        client.field_1729.move(number(words, 1), number(words, 2));
                        client.field_1729.method_55793();
                        player.method_36456(clientPlayer.method_36454());
                        player.method_36457(clientPlayer.method_36455());
                        out.append("[look] yaw ").append(clientPlayer.method_36454()).append(", pitch ").append(clientPlayer.method_36455())
                                .append(", body ").append(player.field_6283).append('\n');
                    }
                    case "attack" -> {
                        if (words.length == 4) {
                            breakBlock(pos(words, 1));
                        } else {
                            useOn(words);
                        }
                    }
                    case "useon" -> useOn(words);
                    case "slotclick" -> slotClick(words);
                    case "hold" -> hold(words);
                    case "damage" -> damage(words);
                    case "lightning" -> {
                        class_2338 at = world.method_18210(pos(words, 1));
                        out.append("[host] lightning strikes ").append(xyz(at)).append('\n');
                    }
                    case "effect" -> player.method_6092(new class_1293(class_7923.field_41174.method_55841(class_2960.method_60654(words.length > 1 ? words[1] : ""))
                            .orElseThrow(() -> new BadLine("effect: no status effect " + words[1])), number(words, 2) * 20, words.length > 3 ? number(words, 3) : 0));
                    case "kill" -> (words.length > 1 ? nearest(words) : player).method_5643(player.method_48923().method_48795(damageType("generic_kill")), Float.MAX_VALUE);
                    case "equip" -> equip(words);
                    case "quit" -> {
                        LocalConnection.close(new class_634());
                        out.append("[host] bye\n");
                    }
                    default -> throw new BadLine("unknown line; the lines are /<command>, give <item> [count [components]], select <slot>, "
                            + "place <block> <x> <y> <z>, use <x> <y> <z> [<face> [<hx> <hy> <hz>]], altuse <x> <y> <z> [...], sneak, jump, goto <x> <y> <z>, useitem, hold <ticks> [alt], spawn <entity>, useon <entity>, attack <entity>, attack <x> <y> <z>, damage <amount> [<source>], effect <id> <seconds> [<amplifier>], lightning <x> <y> <z>, kill [<entity>], equip <slot>, slotclick <from> <to>, tick [n], render, screen, hud, icons, "
                            + "click <text>, type <text>, key <name>, scroll <amount>, altscroll <amount>, hover <slot>, look <dx> <dy>, quit");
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
            case "client_receiver" -> LocalConnection.CLIENT_RECEIVERS.keySet().stream().map(type -> type.comp_2242().toString()).sorted().toList();
            // The block entity types whose renderer the client makes, as it does when it loads its resources.
            case "block_entity_renderer" -> class_5616.method_32145(new class_5614.class_5615(client.method_31974(), client.field_1772)).keySet()
                    .stream().map(type -> class_7923.field_41181.method_10221(type).toString()).sorted().toList();
            default -> registries.method_30530(class_5321.method_29180(id(what))).method_10235().stream().map(class_2960::toString).sorted().toList();
        };
    }

    // One frame of what the player sees in first person, as the game draws it: between Fabric's world render events
    // (start, after translucent, end), the entities other than the player, the block entities within their renderers'
    // distance of the camera, the outline of the block the crosshair rests on and the particles alive; then the hands. Each renderer that
    // drew prints what the vertex consumers were given.
    private void render() {
        class_4184 camera = client.field_1773.method_19418();
        camera.method_19321(clientWorld, clientPlayer, false, false, 1.0F);
        class_243 eye = camera.method_19326();
        class_4587 matrices = new class_4587();
        class_4597.class_4598 consumers = class_4597.method_22991(new class_9799(256));
        class_4597.Drawn.noted();
        WorldRenderContext context = new WorldRenderContext() {
        };
        WorldRenderEvents.START.invoker().onStart(context);
        for (class_1297 entity : clientWorld.method_18112()) {
            if (entity != clientPlayer) {
                class_243 at = entity.method_19538();
                client.method_1561().method_3954(entity, at.field_1352 - eye.field_1352, at.field_1351 - eye.field_1351, at.field_1350 - eye.field_1350,
                        entity.method_36454(), 1.0F, matrices, consumers, FULL_LIGHT);
            }
        }
        for (class_2586 blockEntity : clientWorld.blockEntities()) {
            class_2338 pos = blockEntity.method_11016();
            class_827<class_2586> renderer = client.method_31975().method_3550(blockEntity);
            class_4597.Drawn.note(renderer == null ? blockEntity : renderer, "at " + xyz(pos), () -> {
                matrices.method_22903();
                matrices.method_22904(pos.method_10263() - eye.field_1352, pos.method_10264() - eye.field_1351, pos.method_10260() - eye.field_1350);
                client.method_31975().method_3555(blockEntity, 1.0F, matrices, consumers);
                matrices.method_22909();
            });
        }
        // The blocks whose model a block colour provider tints, as the chunk builder asks it for each tint index.
        clientWorld.blockStates().forEach((pos, state) -> {
            class_322 colors = ColorProviderRegistry.BLOCK.get(state.method_26204());
            if (colors != null) {
                out.append("[render] block ").append(class_7923.field_41175.method_10221(state.method_26204())).append(" at ").append(xyz(pos)).append(" tint");
                for (int tintIndex = 0; tintIndex < 5; tintIndex++) {
                    out.append(class_918.tint(tintIndex, colors.method_1697(state, clientWorld, pos, tintIndex)));
                }
                out.append('\n');
            }
        });
        if (client.field_1765 instanceof class_3965 hit) {
            class_2338 pos = hit.method_17777();
            class_4597.Drawn.note(client.field_1769, "outline at " + xyz(pos),
                    () -> client.field_1769.drawTargetOutline(matrices, consumers, eye.field_1352, eye.field_1351, eye.field_1350));
        }
        client.field_1713.draw(camera, 1.0F, consumers);
        WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(context);
        WorldRenderEvents.END.invoker().onEnd(context);
        List<class_4597.Drawn> world = class_4597.Drawn.noted();
        // The hands, as they showed at the last tick, drawn in the view's own space.
        client.field_1773.method_22974().method_22976(1.0F, new class_4587(), consumers, clientPlayer, FULL_LIGHT);
        // Each renderer that drew: "<renderer> <at or on what>: <n> quads (<textures>), top y <y>", the top being the
        // highest vertex in the world.
        Stream.concat(world.stream(), class_4597.Drawn.noted().stream()).forEach(drawn -> out.append("[render] ").append(drawn.renderer).append(' ')
                .append(drawn.label).append(": ").append(drawn.quads > 0 ? drawn.quads + " quads" : drawn.lines + " lines")
                .append(drawn.textures.isEmpty() ? "" : drawn.textures.stream().map(class_2960::toString).sorted().collect(Collectors.joining(", ", " (", ")")))
                .append(world.contains(drawn) ? String.format(", top y %.2f", drawn.top + eye.field_1351) : "").append('\n'));
    }

    // The client's copies of the server's entities other than the player (another player as an other client player),
    // as the game's entity tracker spawns them on the client (with their components' data) and keeps their place, look,
    // pose and stacks in step; a copy goes when its entity does.
    private void trackEntities() {
        for (class_1297 entity : world.method_27909()) {
            class_1297 copy = clientCopies.get(entity);
            if (entity == player || entity.method_31481() || (copy == null && (copy = clientCopy(entity)) == null)) {
                continue;
            }
            copy.method_33574(entity.method_19538());
            copy.method_36456(entity.method_36454());
            copy.method_36457(entity.method_36455());
            copy.method_5660(entity.method_18276());
            if (entity instanceof class_1309 living && copy instanceof class_1309 livingCopy) {
                livingCopy.field_6283 = living.field_6283;
                for (class_1304 slot : class_1304.values()) {
                    if (!class_1799.method_7973(living.method_6118(slot), livingCopy.method_6118(slot))) {
                        livingCopy.method_5673(slot, living.method_6118(slot).method_7972());
                    }
                }
            }
        }
        clientCopies.entrySet().removeIf(entry -> {
            boolean gone = entry.getKey().method_31481() || entry.getKey().method_37908() != world;
            if (gone) {
                entry.getValue().method_31472();
            }
            return gone;
        });
    }

    private class_1297 clientCopy(class_1297 entity) {
        class_1297 copy = entity instanceof class_3222 other ? new class_745(clientWorld, other.method_7334()) : entity.method_5864().method_5883(clientWorld);
        if (copy != null) {
            copy.method_5826(entity.method_5667());
            clientCopies.put(entity, copy);
            clientWorld.method_8649(copy);
            ComponentContainers.track(entity, copy);
        }
        return copy;
    }

    // Clicks the middle of the shown widget whose text is the given one, else of where the screen last drew that text,
    // as the left mouse button does.
    private void click(String text) {
        class_437 screen = screen(new String[] {"click"});
        List<class_339> shown = screen.method_25396().stream().filter(widget -> widget.field_22764).toList();
        // Two numbers: the point that far right and down from the top left corner of a screen with slots.
        if (text.matches("\\d+ \\d+") && screen instanceof class_465<?> handled) {
            String[] at = text.split(" ");
            double x = handled.origin()[0] + Integer.parseInt(at[0]), y = handled.origin()[1] + Integer.parseInt(at[1]);
            client.field_1729.moveTo(x * client.method_22683().method_4495(), y * client.method_22683().method_4495());
            screen.method_25402(x, y, 0);
            return;
        }
        class_339 widget = shown.stream().filter(candidate -> candidate.method_25369().getString().equals(text)).findFirst().orElse(null);
        class_332 context = new class_332(client, class_4597.method_22991(new class_9799(256)));
        screen.method_25394(context, mouse(0), mouse(1), 0.0F);
        if (widget == null && context.drawnAt(text) == null) {
            throw new BadLine("click: no button \"" + text + "\"; the screen shows " + shown.stream().map(candidate -> candidate.method_25369().getString())
                    .filter(name -> !name.isBlank()).distinct().collect(Collectors.joining(", ")) + " and the text that \"screen\" prints");
        }
        if (widget != null && !widget.field_22763) {
            out.append("[host] click: ").append(text).append(" is disabled\n");
        }
        double x = widget != null ? widget.method_46426() + widget.method_25368() / 2.0 : context.drawnAt(text).x();
        double y = widget != null ? widget.method_46427() + widget.method_25364() / 2.0 : context.drawnAt(text).y();
        client.field_1729.moveTo(x * client.method_22683().method_4495(), y * client.method_22683().method_4495());
        screen.method_25402(x, y, 0);
    }

    // A key pressed: the open screen takes it; without one, the key bindings on that key are pressed for the next tick.
    private void key(String[] words) {
        int code = keyCode(words);
        if (client.field_1755 != null) {
            client.field_1755.method_25404(code, 0, 0);
            return;
        }
        for (class_304 binding : class_304.byTranslationKey().values()) {
            if (binding.method_1417(code, -1)) {
                binding.press();
                binding.method_23481(false);
            }
        }
        clientTick();
    }

    // Rests the mouse on the slot showing the player's inventory slot index (opening the inventory if no screen is open)
    // for a tick, and prints the tooltip drawn there.
    private void hover(int index) {
        if (client.field_1755 == null) {
            client.method_1507(new class_490(clientPlayer));
        }
        if (!(client.field_1755 instanceof class_465<?> screen)) {
            throw new BadLine("hover: the open screen has no slots");
        }
        class_1735 slot = screen.method_17577().field_7761.stream()
                .filter(candidate -> candidate.field_7871 == clientPlayer.method_31548() && candidate.method_34266() == index).findFirst()
                .orElseThrow(() -> new BadLine("hover: the screen shows no slot " + index + " of the player's inventory"));
        int[] at = screen.slotCentre(slot);
        out.append("[host] slot ").append(index).append(" at ").append(at[0]).append(' ').append(at[1]).append('\n');
        client.field_1729.moveTo(at[0] * client.method_22683().method_4495(), at[1] * client.method_22683().method_4495());
        drawn(context -> screen.method_25394(context, at[0], at[1], 0.0F));
        clientTick();
        class_332 context = new class_332(client, class_4597.method_22991(new class_9799(256)));
        screen.method_25394(context, at[0], at[1], 0.0F);
        print("[tooltip] ", context.tooltipText().isEmpty() ? List.of("none") : context.tooltipText());
    }

    // Turns to the nearest entity of that type, then uses the held item on it or attacks it.
    private void useOn(String[] words) {
        class_1297 entity = nearest(words);
        player.method_5702(class_2183.class_2184.field_9851, entity.method_33571());
        clientPlayer.method_5702(class_2183.class_2184.field_9851, entity.method_33571());
        client.field_1765 = new class_3966(entity, entity.method_33571());
        if (words[0].equals("attack")) {
            player.field_13987.method_12062(class_2824.method_34206(entity, player.method_5715()));
        } else {
            pressUse(false);
        }
    }

    // Left-clicking a block until it breaks: the client shows its break particles (the game's client does so as it
    // breaks the block itself), then the server breaks it, dropping it unless the player is in creative.
    private void breakBlock(class_2338 pos) {
        class_2680 state = clientWorld.method_8320(pos);
        if (state.method_26215()) {
            throw new BadLine("attack: no block at " + xyz(pos));
        }
        client.field_1765 = new class_3965(class_243.method_24953(pos).method_1031(0, 0.5, 0), class_2350.field_11036, pos, false);
        client.field_1713.method_3046(pos, state);
        world.method_8651(pos, !player.method_7337());
    }

    // The nearest entity (not the player) of the type a line names, or the one with the UUID it names (as spawn prints it).
    private class_1297 nearest(String[] words) {
        if (words.length > 1 && words[1].matches("\\p{XDigit}{8}(-\\p{XDigit}{4}){3}-\\p{XDigit}{12}")) {
            for (class_1297 entity : world.method_27909()) {
                if (entity.method_5667().toString().equals(words[1])) {
                    return entity;
                }
            }
            throw new BadLine(words[0] + ": no entity " + words[1] + " here");
        }
        class_1299<?> type = entry(class_7923.field_41177, words, 1);
        class_1297 nearest = null;
        for (class_1297 entity : world.method_27909()) {
            if (entity != player && entity.method_5864() == type && (nearest == null || entity.method_5858(player) < nearest.method_5858(player))) {
                nearest = entity;
            }
        }
        if (nearest == null) {
            throw new BadLine(words[0] + ": no " + words[1] + " here (spawn <entity> makes one)");
        }
        return nearest;
    }

    // In the inventory screen: picks up the stack in one slot of the player's inventory (0-8 hotbar, 9-35 the rest, 36-39
    // armour, 40 offhand), clicks it onto another, and closes the screen, which puts back what the cursor still holds.
    // With a container's screen open, its slots are c0, c1, ... and the screen stays open.
    private void slotClick(String[] words) {
        class_1703 handler = player.field_7512;
        List<class_1735> slots = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            String name = words.length > i ? words[i] : "";
            boolean container = name.startsWith("c");
            int index = number(new String[] {words[0], container ? name.substring(1) : name}, 1);
            slots.add(handler.field_7761.stream().filter(slot -> (slot.field_7871 == player.method_31548()) != container && slot.method_34266() == index)
                    .findFirst().orElseThrow(() -> new BadLine("slotclick: no slot " + name + " in the open screen")));
        }
        if (!slots.getFirst().method_7681()) {
            throw new BadLine("slotclick: slot " + words[1] + " is empty");
        }
        slots.forEach(slot -> handler.method_7593(slot.field_7874, 0, class_1713.field_7790, player));
        if (handler == player.field_7498) {
            handler.method_7595(player);
        }
        for (int i = 1; i <= 2; i++) {
            out.append("[slot ").append(words[i]).append("] ").append(stackText(slots.get(i - 1).method_7677())).append('\n');
        }
    }

    // Aiming at nothing: the player looks up at the sky (useon may have turned them to an entity).
    private void aimAtNothing() {
        player.method_36457(-90.0F);
        clientPlayer.method_36457(-90.0F);
        client.field_1765 = class_3965.method_17778(clientPlayer.method_33571(), class_2350.field_11036, clientPlayer.method_24515());
    }

    // The use key held down for some ticks, aiming at nothing (with Alt held after "alt"), then let go: letting go stops
    // using an item, as the client tells the server.
    private void hold(String[] words) {
        if (words.length > 2 && !words[2].equals("alt")) {
            throw new BadLine("hold: hold <ticks> [alt] expected");
        }
        aimAtNothing();
        if (words.length > 2) {
            class_3675.heldKeys.add(LEFT_ALT);
        }
        client.field_1690.field_1904.press();
        for (int i = number(words, 1); i > 0; i--) {
            tick();
        }
        client.field_1690.field_1904.method_23481(false);
        class_3675.heldKeys.remove(LEFT_ALT);
        if (player.method_6115()) {
            player.method_6075();
        }
        clientTick();
    }

    private class_437 screen(String[] words) {
        if (client.field_1755 == null) {
            throw new BadLine(words[0] + ": no screen is open");
        }
        return client.field_1755;
    }

    // The mouse's x (0) or y (1) in the screen's scaled pixels.
    private int mouse(int axis) {
        return (int) ((axis == 0 ? client.field_1729.method_1603() : client.field_1729.method_1604()) / client.method_22683().method_4495());
    }

    // The GLFW code of a key by its name (Enter, Escape, E, K, Backspace, Page_Down, ...), read from GLFW's constants
    // without loading its native library.
    private static int keyCode(String[] words) {
        if (KEYS.isEmpty()) {
            try (InputStream in = Host.class.getClassLoader().getResourceAsStream("org/lwjgl/glfw/GLFW.class")) {
                new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
                        if (name.startsWith("GLFW_KEY_") && value instanceof Integer code) {
                            KEYS.put(name.substring(9).replace("_", "").toLowerCase(), code);
                        }
                        return null;
                    }
                }, ClassReader.SKIP_CODE);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        Integer code = words.length > 1 ? KEYS.get(words[1].replace("_", "").toLowerCase()) : null;
        if (code == null) {
            throw new BadLine("key: a key name expected (Enter, Escape, Backspace, Up, E, K, ...)");
        }
        return code;
    }

    // Sneaking holds shift down on the client and makes both sides of the player sneak.
    private void sneaking(boolean sneaking) {
        player.field_13987.method_12067(new class_2851(0.0F, 0.0F, false, sneaking));
        clientPlayer.method_5660(sneaking);
        if (sneaking) {
            class_3675.heldKeys.add(LEFT_SHIFT);
        } else {
            class_3675.heldKeys.remove(LEFT_SHIFT);
        }
    }

    // give <item> <count> <components>: the components as JSON, read with the game's item stack codec (as [held] prints them).
    private class_1799 given(String line, String[] words) {
        JsonObject json = new JsonObject();
        json.addProperty("id", class_7923.field_41178.method_10221(entry(class_7923.field_41178, words, 1)).toString());
        json.addProperty("count", number(words, 2));
        try {
            json.add("components", JsonParser.parseString(line.trim().split("\\s+", 4)[3]));
        } catch (JsonParseException e) {
            throw new BadLine("give: components as JSON expected, e.g. {\"minecraft:potion_contents\":{\"potion\":\"minecraft:strength\"}}");
        }
        return class_1799.field_24671.parse(registries.method_57093(JsonOps.INSTANCE), json).getOrThrow(error -> new BadLine("give: " + error));
    }

    private void place(String[] words) {
        class_1799 stack = new class_1799(entry(class_7923.field_41175, words, 1).method_8389());
        if (!(stack.method_7909() instanceof class_1747 item)) {
            throw new BadLine(words[1] + " has no block item to place");
        }
        class_2338 pos = pos(words, 2);
        result("place", item.method_7712(new class_1750(player, class_1268.field_5808, stack,
                new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false))));
        // The crosshair then rests on the placed block, as in the game.
        client.field_1765 = new class_3965(class_243.method_24953(pos).method_1031(0, 0.5, 0), class_2350.field_11036, pos, false);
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
        if (client.field_1765 instanceof class_3966 hit) {
            player.field_13987.method_12062(class_2824.method_34207(hit.method_17782(), player.method_5715(), hand));
            if (result("use on entity, " + name, player.field_13987.lastInteraction)) {
                return true;
            }
        }
        if (client.field_1765 instanceof class_3965 hit && client.field_1765.method_17783() == class_239.class_240.field_1332) {
            player.field_13987.method_12046(new class_2885(hand, hit));
            class_1269 result = player.field_13987.lastInteraction;
            if (result("use on block, " + name, result) || result == class_1269.field_5814) {
                return true;
            }
        }
        if (stack.method_7960()) {
            return false;
        }
        player.field_13987.method_12065(new class_2886(hand));
        return result("use item, " + name, player.field_13987.lastInteraction);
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
        if (player.method_29504()) {
            respawn();
        }
        sendMessages();
        LocalConnection.flush();
        // Messages the server sent while taking the client's packets.
        sendMessages();
        // A container's screen closed on the client closes the container on the server (the game's close-screen
        // packet), and one the server closed closes its screen on the client.
        if (shownHandler != null) {
            boolean shown = client.field_1755 instanceof class_465<?> screen && screen.method_17577() == shownHandler;
            if (!shown && player.field_7512 == shownHandler) {
                player.method_7346();
            } else if (shown && player.field_7512 != shownHandler) {
                client.method_1507(null);
            }
            if (!shown || player.field_7512 != shownHandler) {
                shownHandler = null;
            }
        }
        for (class_2338 pos : world.drainBlockUpdates()) {
            clientWorld.method_8652(pos, world.method_8320(pos), 19);
            class_2586 blockEntity = world.method_8321(pos);
            class_2586 clientBlockEntity = clientWorld.method_8321(pos);
            // The game sends a block entity's data on an update only where it builds an update packet.
            if (blockEntity != null && clientBlockEntity != null && blockEntity.method_38235() instanceof class_2622 packet) {
                clientBlockEntity.method_58690(packet.method_11290(), registries);
            }
        }
        // The player's game mode, as the game sends it to its client.
        clientPlayer.gameMode = player.field_13974.method_14257();
        // The player's own inventory screen closed (the game's close-screen packet): the cursor stack goes back.
        if (client.field_1755 == null && !player.field_7512.method_34255().method_7960()) {
            player.method_7346();
        }
        // The player's food level and attributes, as the game sends them to its client.
        clientPlayer.method_7344().method_7580(player.method_7344().method_7586());
        class_7923.field_41190.method_40270().forEach(attribute -> {
            class_1324 from = player.method_5996(attribute);
            class_1324 to = clientPlayer.method_5996(attribute);
            if (from != null && to != null) {
                to.method_26831(from);
            }
        });
        // The player's status effects, as the game sends them to its client.
        clientPlayer.method_6012();
        player.method_6026().forEach(effect -> clientPlayer.method_6092(new class_1293(effect)));
        // The cursor stack of the player's own handler, as the game sends it to its client.
        if (!class_1799.method_7973(clientPlayer.field_7498.method_34255(), player.field_7498.method_34255())) {
            clientPlayer.field_7498.method_34254(player.field_7498.method_34255().method_7972());
        }
        class_1661 inventory = player.method_31548();
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            // Compared with the copy last sent, as the game's slot tracking does (a decoded copy never equals a stack
            // whose components hold an item stack).
            if (!class_1799.method_7973(inventory.method_5438(slot), sentStacks.getOrDefault(slot, class_1799.field_8037))) {
                sentStacks.put(slot, inventory.method_5438(slot).method_7972());
                class_9129 buf = new class_9129(Unpooled.buffer(), registries);
                class_1799.field_49268.encode(buf, inventory.method_5438(slot));
                clientPlayer.method_31548().method_5447(slot, class_1799.field_49268.decode(buf));
            }
        }
        trackEntities();
        LocalConnection.flush();
        see();
    }

    private void sendMessages() {
        for (class_3222.SentMessage message : player.sentMessages) {
            LocalConnection.toClient(() -> clientPlayer.method_7353(message.text(), message.overlay()));
        }
        player.sentMessages.clear();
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
            out.append("[held] ").append(stackText(held)).append('\n');
        }
        // The block the player stands in, when it changed.
        if (!player.method_24515().equals(atSeen)) {
            atSeen = player.method_24515();
            out.append("[at] ").append(xyz(atSeen)).append('\n');
        }
        // Health as the HUD's hearts show it: in half hearts, a part of one counted whole.
        if ((int) Math.ceil(player.method_6032()) != healthSeen) {
            healthSeen = (int) Math.ceil(player.method_6032());
            out.append("[health] ").append(healthSeen).append(" of ").append((int) Math.ceil(player.method_6063())).append('\n');
        }
        // A mob that took the player as its target.
        for (class_1297 entity : world.method_27909()) {
            if (entity instanceof class_1308 mob && mob.method_5968() == player && targetersSeen.add(mob)) {
                out.append("[host] ").append(class_7923.field_41177.method_10221(mob.method_5864()).method_12832()).append(" targets the player\n");
            }
        }
        // Sounds the client started or stopped.
        print("[sound] ", client.method_1483().heard());
    }

    // Hurts the player through the living entity's damage method, so the game's damage events fire: with a damage type
    // (generic unless named), or as the attack of the nearest mob of the type named.
    private void damage(String[] words) {
        class_2960 id = words.length > 2 ? class_2960.method_12829(words[2]) : class_2960.method_60656("generic");
        class_1282 source;
        if (id != null && registries.method_30530(class_7924.field_42534).method_10250(id)) {
            source = player.method_48923().method_48795(class_5321.method_29179(class_7924.field_42534, id));
        } else if (id != null && class_7923.field_41177.method_10250(id)) {
            source = player.method_48923().method_48796(damageType("mob_attack"), nearest(new String[] {"damage", words[2]}));
        } else {
            throw new BadLine("damage: no damage type or entity " + words[2]);
        }
        if (!player.method_5643(source, number(words, 1))) {
            out.append("[host] damage: none taken\n");
        }
    }

    // Puts the held stack on in an armour slot (head, chest, legs, feet) as using it would, if the player can wear it there.
    private void equip(String[] words) {
        if (words.length < 2 || !List.of("head", "chest", "legs", "feet").contains(words[1])) {
            throw new BadLine("equip: a slot expected (head, chest, legs, feet)");
        }
        class_1304 slot = class_1304.method_5924(words[1]);
        class_1799 held = player.method_6047();
        if (held.method_7960() || player.method_32326(held) != slot) {
            throw new BadLine("equip: the held stack is not worn on the " + words[1]);
        }
        if (!player.method_18397(held)) {
            out.append("[host] equip: can't put it on now\n");
            return;
        }
        player.method_5673(slot, held);
        player.method_5673(class_1304.field_6173, class_1799.field_8037);
    }

    // A second player one block east of the first, on the server only.
    private class_3222 secondPlayer() {
        class_3222 second = new class_3222(server, world, new GameProfile(UUID.nameUUIDFromBytes("Player2".getBytes(StandardCharsets.UTF_8)), "Player2"));
        second.method_5814(player.method_23317() + 1, player.method_23318(), player.method_23321());
        server.method_3760().addPlayer(second);
        return second;
    }

    // The client shows the screen of a container the server opened (the game's open-screen packet), over the server's
    // own handler where the game's client keeps a copy in step with it.
    private void showScreen(class_1703 handler, class_2561 title) {
        class_437 screen = handler instanceof class_1707 container ? new class_476(container, clientPlayer.method_31548(), title)
                : handler instanceof class_1724 mount ? new class_491(mount, clientPlayer.method_31548(), title) : null;
        if (screen != null) {
            LocalConnection.toClient(() -> {
                client.method_1507(screen);
                shownHandler = handler;
            });
        }
    }

    // A dead player respawns as the game's respawn does: a new player at the world's spawn takes over the connection,
    // then Fabric's copy event (Cardinal Components copies the components) and respawn event fire.
    private void respawn() {
        class_3222 old = player;
        old.method_31472();
        player = new class_3222(server, world, old.method_7334());
        player.field_13987 = old.field_13987;
        player.field_13987.field_14140 = player;
        player.screenOpened = this::showScreen;
        ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(old, player, false);
        server.method_3760().removePlayer(old);
        server.method_3760().addPlayer(player);
        world.method_8649(player);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, player, false);
        class_2338 at = player.method_24515();
        out.append("[host] ").append(player.method_7334().getName()).append(" died and respawned at ").append(xyz(at)).append('\n');
    }

    // A stack as the player sees it: count, item and data components.
    private String stackText(class_1799 stack) {
        JsonElement components = stack.method_7960() ? null : class_1799.field_24671.encodeStart(registries.method_57093(JsonOps.INSTANCE), stack)
                .getOrThrow().getAsJsonObject().get("components");
        return (stack.method_7960() ? "nothing" : stack.method_7947() + " " + class_7923.field_41178.method_10221(stack.method_7909()))
                + (components == null ? "" : " " + components);
    }

    // Each item stack a frame drew, named by where it is (a slot of the open screen, the cursor, the hotbar, else the
    // point), with what the item renderer drew for it.
    private void printItems(class_332 context) {
        for (class_332.DrawnItem item : context.drawnItems()) {
            String place = "at " + item.x() + " " + item.y();
            class_1661 inventory = clientPlayer.method_31548();
            for (int i = inventory.method_5439() - 1; i >= 0; i--) {
                place = inventory.method_5438(i) == item.stack() ? (i < 9 ? "hotbar " + i : i == 40 ? "offhand" : "slot " + i) : place;
            }
            if (client.field_1755 instanceof class_465<?> screen) {
                for (class_1735 slot : screen.method_17577().field_7761) {
                    place = slot.method_7677() == item.stack() ? "slot " + (slot.field_7871 instanceof class_1661 ? "" : "c") + slot.method_34266() : place;
                }
                place = screen.method_17577().method_34255() == item.stack() ? "cursor" : place;
            }
            out.append("[item] ").append(place).append(' ').append(class_7923.field_41178.method_10221(item.stack().method_7909()))
                    .append(item.drawn().isEmpty() ? "" : " " + item.drawn()).append('\n');
        }
    }

    // A block position as the lines print it: "x y z".
    private static String xyz(class_2338 pos) {
        return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
    }

    // Each sprite drawn, named by name, with how many times, in the order first drawn: "2 hunger/full, 1 crosshair".
    private static String counted(List<class_2960> sprites, Function<class_2960, String> name) {
        return sprites.stream().collect(Collectors.groupingBy(name, LinkedHashMap::new, Collectors.counting())).entrySet().stream()
                .map(e -> e.getValue() + " " + e.getKey()).collect(Collectors.joining(", "));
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

    private static double fraction(String[] words, int index) {
        try {
            return Double.parseDouble(words[index]);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            throw new BadLine(words[0] + ": a number (0 to 1 within the block) expected as argument " + index);
        }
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
        damageTypes.method_10272(damageType("generic"), new class_8110("generic", 0.0F));
        damageTypes.method_10272(damageType("generic_kill"), new class_8110("genericKill", 0.0F));
        damageTypes.method_10272(damageType("mob_attack"), new class_8110("mob", 0.1F));
        damageTypes.method_10272(damageType("cramming"), new class_8110("cramming", 0.0F));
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
        if (registry.method_30517().equals(class_7924.field_42534)) {
            // The game's own tag of damage types that armour doesn't stop holds these of the types above; mods add to it.
            JsonObject tag = files.computeIfAbsent(class_2960.method_60656("bypasses_armor"), id -> JsonParser.parseString("{\"values\": []}")).getAsJsonObject();
            List.of("generic", "generic_kill", "starve", "magic").forEach(type -> tag.getAsJsonArray("values").add("minecraft:" + type));
        }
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

// The host program's start: applies the mod's mixins (Mixin bootstrapped with the host's own service), then starts the
// rest of the host through the game class loader and feeds it the lines typed on standard input.
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class Main {
    private static ClassLoader game;

    private Main() {
    }

    public static void main(String[] args) throws IOException {
        Session session = start();
        Thread.currentThread().setContextClassLoader(game);
        System.out.print(session.run(""));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.print(session.run(line));
            if (line.trim().equals("quit")) {
                break;
            }
        }
    }

    // Starts the mod once per process (mixins, entrypoints) and answers a new session: one server, world and player.
    public static synchronized Session start() {
        try {
            if (game == null) {
                MixinBootstrap.init();
                IMixinTransformer transformer = ((HostMixinService) MixinService.getService()).transformer();
                MixinExtrasBootstrap.init();
                // One process holds the client and the server it plays on, as the game's client does.
                MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
                for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                        for (JsonElement config : mod.has("mixins") ? mod.getAsJsonArray("mixins") : new JsonArray()) {
                            Mixins.addConfiguration(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
                        }
                    }
                }
                // As the loader does once its mods are known: the environment moves on to the phase that applies mixins.
                Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
                gotoPhase.setAccessible(true);
                gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
                gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
                game = new GameClassLoader(Main.class.getClassLoader(), transformer);
                HostMixinService.gameLoader = game;
            }
            return (Session) Class.forName("host.Host", true, game).getMethod("start").invoke(null);
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException("The host could not start the mod", e);
        }
    }
}

// Stand-in for Cardinal Components' scoreboard component factory (org.ladysnake.cca.api.v3.scoreboard.ScoreboardComponentFactoryV2).
package org.ladysnake.cca.api.v3.scoreboard;

import net.minecraft.class_269;
import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;
import org.ladysnake.cca.api.v3.component.Component;

@FunctionalInterface
public interface ScoreboardComponentFactoryV2<C extends Component> {
    // server is null for the client's scoreboard.
    C createForScoreboard(class_269 scoreboard, @Nullable MinecraftServer server);
}

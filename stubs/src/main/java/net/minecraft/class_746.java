// Stand-in for the game's local player (class_746): the client's own player; its messages go to the HUD.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    protected final class_310 field_3937;
    // The game mode the server has for this player, as the client hears of it.
    public class_1934 gameMode = class_1934.field_9215;

    public class_746(class_310 client, class_638 world, GameProfile profile) {
        super(world, profile);
        this.field_3937 = client;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        if (overlay) {
            field_3937.field_1705.method_1758(message, false);
        } else {
            field_3937.field_1705.method_1743().method_1812(message);
        }
    }

    @Override
    public boolean method_7337() {
        return gameMode == class_1934.field_9220;
    }

    @Override
    public boolean method_7325() {
        return gameMode == class_1934.field_9219;
    }
}

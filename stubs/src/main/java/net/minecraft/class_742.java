// Stand-in for the game's client-side player (class_742): a player of the client world with its default skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_742 extends class_1657 {
    private static final String[] DEFAULT_SKINS = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    public class_742(class_638 world, GameProfile profile) {
        super(world, class_2338.field_10980, 0.0F, profile);
    }

    // The default skin the game picks from the player's id: nine slim ones, then nine wide ones.
    public class_8685 method_52814() {
        int index = Math.floorMod(method_5667().hashCode(), DEFAULT_SKINS.length * 2);
        boolean slim = index < DEFAULT_SKINS.length;
        class_2960 texture = class_2960.method_60656("textures/entity/player/" + (slim ? "slim/" : "wide/")
                + DEFAULT_SKINS[index % DEFAULT_SKINS.length] + ".png");
        return new class_8685(texture, slim ? class_8685.class_7920.field_41122 : class_8685.class_7920.field_41123);
    }
}

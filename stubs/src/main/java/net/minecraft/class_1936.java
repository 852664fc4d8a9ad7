// Stand-in for the game's world access (class_1936).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public interface class_1936 extends class_4538 {
    boolean method_8652(class_2338 pos, class_2680 state, int flags);

    boolean method_8650(class_2338 pos, boolean move);

    class_5819 method_8409();

    @Nullable
    net.minecraft.server.MinecraftServer method_8503();

    void method_39279(class_2338 pos, class_2248 block, int delay);

    void method_8396(@Nullable class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch);

    void method_8406(class_2394 parameters, double x, double y, double z, double velocityX, double velocityY, double velocityZ);

    void method_32888(class_6880<class_5712> event, class_243 emitterPos, class_5712.class_7397 emitter);
}

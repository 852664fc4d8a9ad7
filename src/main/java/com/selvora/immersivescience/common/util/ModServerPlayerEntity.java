/*
 * Accessors a server player type can implement to remember which container and which minecart it
 * is viewing; either may be null.
 */
package com.selvora.immersivescience.common.util;

import net.minecraft.class_1693;
import net.minecraft.class_2624;

import org.jetbrains.annotations.Nullable;

public interface ModServerPlayerEntity {
    void immersivescience$setViewedContainer(@Nullable class_2624 container);

    @Nullable
    class_2624 immersivescience$getViewedContainer();

    void immersivescience$setViewedMinecart(@Nullable class_1693 minecart);

    @Nullable
    class_1693 immersivescience$getViewedMinecart();
}

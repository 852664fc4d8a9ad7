/*
 * Adds a required position reset and an armor-slot flag that defaults to false.
 */
package com.selvora.immersivescience.common.util;

public interface SlotExtensions {

    void immersivescience$resetPos();

    default boolean immersivescience$isArmorSlot() {
        return false;
    }

}

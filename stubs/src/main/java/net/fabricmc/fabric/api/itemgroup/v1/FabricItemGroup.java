// Stand-in for Fabric API's item group helper (net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup).
package net.fabricmc.fabric.api.itemgroup.v1;

import net.minecraft.class_1761;

public final class FabricItemGroup {
    private FabricItemGroup() {
    }

    // The game's builder, without a fixed row and column.
    public static class_1761.class_7913 builder() {
        return new class_1761.class_7913(null, -1);
    }
}

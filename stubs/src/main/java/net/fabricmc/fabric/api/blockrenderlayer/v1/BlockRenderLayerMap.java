// Stand-in for Fabric API's block render layer map (net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap).
package net.fabricmc.fabric.api.blockrenderlayer.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_1921;
import net.minecraft.class_2248;
import org.jetbrains.annotations.Nullable;

public final class BlockRenderLayerMap {
    public static final BlockRenderLayerMap INSTANCE = new BlockRenderLayerMap();

    private final Map<class_2248, class_1921> layers = new HashMap<>();

    private BlockRenderLayerMap() {
    }

    public void putBlock(class_2248 block, class_1921 renderLayer) {
        layers.put(block, renderLayer);
    }

    public void putBlocks(class_1921 renderLayer, class_2248... blocks) {
        for (class_2248 block : blocks) {
            putBlock(block, renderLayer);
        }
    }

    /**
     * A lookup that Fabric's public map lacks; here the layers simply stay in this map.
     */
    public @Nullable class_1921 get(class_2248 block) {
        return layers.get(block);
    }
}

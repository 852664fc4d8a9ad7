// Stand-in for Fabric API's fluid render handler (net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandler).
package net.fabricmc.fabric.api.client.render.fluid.v1;

import net.minecraft.class_1058;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_3610;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface FluidRenderHandler {
    // Still, flowing and (for water) overlay sprite.
    class_1058[] getFluidSprites(@Nullable class_1920 view, @Nullable class_2338 pos, class_3610 state);
}

// Stand-in for Fabric API's tooltip component callback (net.fabricmc.fabric.api.client.rendering.v1.TooltipComponentCallback).
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_5632;
import net.minecraft.class_5684;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface TooltipComponentCallback {
    // The first listener's non-null component wins.
    Event<TooltipComponentCallback> EVENT = EventFactory.createArrayBacked(TooltipComponentCallback.class, listeners -> data -> {
        for (TooltipComponentCallback listener : listeners) {
            class_5684 component = listener.getComponent(data);
            if (component != null) {
                return component;
            }
        }
        return null;
    });

    @Nullable
    class_5684 getComponent(class_5632 data);
}

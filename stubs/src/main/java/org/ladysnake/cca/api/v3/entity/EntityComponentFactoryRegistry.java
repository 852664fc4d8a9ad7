// Stand-in for Cardinal Components' entity factory registry (org.ladysnake.cca.api.v3.entity.EntityComponentFactoryRegistry).
package org.ladysnake.cca.api.v3.entity;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import org.ladysnake.cca.api.v3.component.Component;
import org.ladysnake.cca.api.v3.component.ComponentKey;

public interface EntityComponentFactoryRegistry {
    // Every entity of the class or a subclass gets its own component.
    <C extends Component, E extends class_1297> void registerFor(Class<E> target, ComponentKey<C> type, EntityComponentFactory<? extends C, E> factory);

    // Every player gets its own component, handed to the respawned player as the strategy says.
    <C extends Component> void registerForPlayers(ComponentKey<? super C> key, EntityComponentFactory<C, class_1657> factory, RespawnCopyStrategy<? super C> respawnStrategy);
}

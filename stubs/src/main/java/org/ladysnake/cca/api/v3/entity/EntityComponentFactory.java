// Stand-in for Cardinal Components' entity component factory (org.ladysnake.cca.api.v3.entity.EntityComponentFactory).
package org.ladysnake.cca.api.v3.entity;

import net.minecraft.class_1297;
import org.ladysnake.cca.api.v3.component.Component;

@FunctionalInterface
public interface EntityComponentFactory<C extends Component, E extends class_1297> {
    C createForEntity(E entity);
}

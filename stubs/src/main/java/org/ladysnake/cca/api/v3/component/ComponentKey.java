// Stand-in for Cardinal Components' component key (org.ladysnake.cca.api.v3.component.ComponentKey).
package org.ladysnake.cca.api.v3.component;

import java.util.NoSuchElementException;
import net.minecraft.class_2960;
import org.ladysnake.cca.internal.ComponentContainers;

public final class ComponentKey<C extends Component> {
    private final class_2960 id;
    private final Class<C> componentClass;

    ComponentKey(class_2960 id, Class<C> componentClass) {
        this.id = id;
        this.componentClass = componentClass;
    }

    public class_2960 getId() {
        return id;
    }

    public Class<C> getComponentClass() {
        return componentClass;
    }

    // The provider's component; its components are made by the registered factories on first use.
    public C get(Object provider) {
        Component component = ComponentContainers.of(provider).get(this);
        if (component == null) {
            throw new NoSuchElementException(provider + " provides no component of type " + id);
        }
        return componentClass.cast(component);
    }

    // Hands the server copy's data to the client's copy of the provider (AutoSyncedComponent).
    public void sync(Object provider) {
        ComponentContainers.sync(this, provider);
    }

    @Override
    public String toString() {
        return "ComponentKey[" + id + "]";
    }
}

/*
 * Binds the shared inventory food-vector logic to a container block entity, which is itself the
 * inventory, and sorts consult the disease storage of the container's world.
 */
package com.selvora.immersivescience.common.cca.vector;

import com.selvora.immersivescience.common.cca.DiseaseStorageComponent;
import com.selvora.immersivescience.core.ModComponents;

import net.minecraft.class_2624;

/**
 * Foodborne diseases of the food in a container block entity (chests, barrels, hoppers, ...).
 */
public class ContainerFoodVectorComponent extends InventoryFoodVectorComponent {
    private final class_2624 container;

    public ContainerFoodVectorComponent(class_2624 container) {
        super(container);
        this.container = container;
    }

    public static ContainerFoodVectorComponent get(class_2624 container) {
        return ModComponents.CONTAINER_FOOD_VECTOR.get(container);
    }

    @Override
    protected DiseaseStorageComponent getStorage() {
        // A block entity is not an entity, so the storage is looked up from the world it sits in.
        return DiseaseStorageComponent.get(this.container.method_10997());
    }
}

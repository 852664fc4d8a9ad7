/*
 * Binds the shared inventory food-vector logic to a chest boat: the boat is the inventory, and
 * sorts consult the disease storage reached through the boat.
 */
package com.selvora.immersivescience.common.cca.vector;

import com.selvora.immersivescience.common.cca.DiseaseStorageComponent;
import com.selvora.immersivescience.core.ModComponents;

import net.minecraft.class_7264;

/**
 * Foodborne diseases of the food in a chest boat.
 */
public class ChestBoatFoodVectorComponent extends InventoryFoodVectorComponent {
    private final class_7264 boat;

    public ChestBoatFoodVectorComponent(class_7264 boat) {
        super(boat);
        this.boat = boat;
    }

    /**
     * Fetches the component registered for chest boats from the mod's component registry.
     */
    public static ChestBoatFoodVectorComponent get(class_7264 boat) {
        return ModComponents.CHEST_BOAT_FOOD_VECTOR.get(boat);
    }

    @Override
    protected DiseaseStorageComponent getStorage() {
        return DiseaseStorageComponent.get(this.boat);
    }
}

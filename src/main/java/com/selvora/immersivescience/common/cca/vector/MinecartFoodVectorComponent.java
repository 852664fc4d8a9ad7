/*
 * Binds the shared inventory food-vector logic to a storage minecart: the cart is the inventory
 * that entries are checked against, and sorts consult the disease storage reached through the
 * cart.
 */
package com.selvora.immersivescience.common.cca.vector;

import com.selvora.immersivescience.common.cca.DiseaseStorageComponent;
import com.selvora.immersivescience.core.ModComponents;

import net.minecraft.class_1693;

/**
 * Foodborne diseases of the food in a storage minecart (chest or hopper minecart).
 */
public class MinecartFoodVectorComponent extends InventoryFoodVectorComponent {
    private final class_1693 minecart;

    public MinecartFoodVectorComponent(class_1693 minecart) {
        super(minecart);
        this.minecart = minecart;
    }

    public static MinecartFoodVectorComponent get(class_1693 minecart) {
        return ModComponents.MINECART_FOOD_VECTOR.get(minecart);
    }

    @Override
    protected DiseaseStorageComponent getStorage() {
        // Looked up again on each exchange rather than kept in a field.
        return DiseaseStorageComponent.get(this.minecart);
    }
}

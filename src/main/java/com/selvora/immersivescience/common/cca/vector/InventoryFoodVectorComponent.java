package com.selvora.immersivescience.common.cca.vector;

import com.welnoza.zine.common.util.codec.DataHelper;
import com.selvora.immersivescience.common.cca.DiseaseStorageComponent;
import com.selvora.immersivescience.common.cca.DiseasesComponent;
import com.selvora.immersivescience.common.util.FoodborneStorage;

import net.minecraft.class_1263;
import net.minecraft.class_2487;
import net.minecraft.class_4844;
import net.minecraft.class_7225;
import net.minecraft.class_7923;

import org.ladysnake.cca.api.v3.component.Component;

/**
 * Foodborne diseases of the food held in an inventory that is its own holder (a container block
 * entity, a storage minecart, a chest boat). Saved with the holder, not synced: swabs and
 * exchanges run on the server.
 */
public abstract class InventoryFoodVectorComponent implements Component {
    private static final DataHelper<InventoryFoodVectorComponent> DATA_HELPER = DataHelper.<InventoryFoodVectorComponent>builder()
            .mapFieldOf(class_7923.field_41178.method_39673(), class_4844.field_25122, "foodborne")
            .apply(component -> component.foodborne.getMap())
            .build();

    private final FoodborneStorage foodborne;

    protected InventoryFoodVectorComponent(class_1263 inventory) {
        this.foodborne = new FoodborneStorage(inventory);
    }

    /**
     * The disease storage of the holder's world, which decides which entries survive a sort.
     */
    protected abstract DiseaseStorageComponent getStorage();

    /**
     * Returns the live storage.
     */
    public FoodborneStorage getFoodborne() {
        return this.foodborne;
    }

    public void exchange(ItemFoodVectorComponent component) {
        this.foodborne.exchange(component, this.getStorage());
    }

    /**
     * This inventory takes the other's entries and keeps those it holds the item of; the other
     * then gains them.
     */
    public void exchange(FoodborneStorage foodborne) {
        this.foodborne.exchange(foodborne, this.getStorage());
    }

    /**
     * Exchanges with the player's foodborne entries. The caller re-sorts the player's side.
     */
    public void exchange(DiseasesComponent diseases) {
        this.exchange(diseases.getFoodborne());
    }

    @Override
    public void readFromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        DATA_HELPER.read(nbt, registries, this);
    }

    @Override
    public void writeToNbt(class_2487 nbt, class_7225.class_7874 registries) {
        DATA_HELPER.write(nbt, registries, this);
    }
}

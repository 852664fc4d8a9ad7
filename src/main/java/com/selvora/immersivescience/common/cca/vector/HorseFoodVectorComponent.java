/*
 * Tracks which foodborne disease each kind of item in a mount's inventory carries, keyed by item,
 * and saves that map with the mount. Unlike the inventory-held variants, it keeps a plain map
 * rather than a storage bound to an inventory. exchange wraps the mount's current item list in a
 * temporary storage to do the work.
 */
package com.selvora.immersivescience.common.cca.vector;

import com.welnoza.zine.common.util.codec.DataHelper;
import com.selvora.immersivescience.common.cca.DiseaseStorageComponent;
import com.selvora.immersivescience.common.cca.DiseasesComponent;
import com.selvora.immersivescience.common.util.FoodborneStorage;
import com.selvora.immersivescience.core.ModComponents;
import com.selvora.immersivescience.mixin.AbstractHorseEntityAccessor;

import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;

import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1496;
import net.minecraft.class_1792;
import net.minecraft.class_2487;
import net.minecraft.class_4844;
import net.minecraft.class_7225;
import net.minecraft.class_7923;

import org.ladysnake.cca.api.v3.component.Component;

/**
 * Foodborne diseases of the food in a horse's (or other mount's) inventory. Saved with the mount,
 * not synced.
 */
public class HorseFoodVectorComponent implements Component {
    private static final DataHelper<HorseFoodVectorComponent> DATA_HELPER = DataHelper.<HorseFoodVectorComponent>builder()
            .mapFieldOf(class_7923.field_41178.method_39673(), class_4844.field_25122, "foodborne")
            .apply(component -> component.foodborne)
            .build();

    private final class_1496 horse;
    /**
     * A map keyed by item reference, so each item kind carries at most one disease id, and this
     * map is the only copy that outlives an exchange.
     */
    private final Map<class_1792, UUID> foodborne = new Reference2ObjectOpenHashMap<>();

    public HorseFoodVectorComponent(class_1496 horse) {
        this.horse = horse;
    }

    public static HorseFoodVectorComponent get(class_1496 horse) {
        return ModComponents.HORSE_FOOD_VECTOR.get(horse);
    }

    /**
     * The mount replaces its inventory whenever its chest changes, so the current one is read at
     * each exchange rather than kept. The caller re-sorts the player's side.
     */
    public void exchange(DiseasesComponent diseases) {
        FoodborneStorage storage = new FoodborneStorage(((AbstractHorseEntityAccessor) this.horse).immersivescience$getItems());
        // Seeds the temporary storage with the saved entries, so its exchange sees what the mount
        // already carried.
        storage.getMap().putAll(this.foodborne);
        storage.exchange(diseases.getFoodborne(), DiseaseStorageComponent.get(this.horse));
        // Copies the result back, clearing first so that entries the exchange dropped do not
        // linger.
        this.foodborne.clear();
        this.foodborne.putAll(storage.getMap());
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

/*
 * Keeps a map from item to disease UUID for foodborne diseases tied to an inventory. Entries whose
 * disease is no longer in a DiseaseStorageComponent, or whose item is no longer in the inventory,
 * are pruned. Entries arrive by put, from an item food vector component, or by merging with
 * another storage, and both exchange forms prune after adding.
 */
package com.selvora.immersivescience.common.util;

import com.selvora.immersivescience.common.cca.DiseaseStorageComponent;
import com.selvora.immersivescience.common.cca.vector.ItemFoodVectorComponent;

import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;

import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1263;
import net.minecraft.class_1792;

import org.jetbrains.annotations.Nullable;

public class FoodborneStorage {
    /**
     * May be null, in which case inventoryContains is false for every item and any prune empties
     * the map.
     */
    @Nullable private final class_1263 inventory;
    /**
     * A reference map, so items are keyed by identity.
     */
    private final Map<class_1792, UUID> map = new Reference2ObjectOpenHashMap<>();

    public FoodborneStorage(@Nullable class_1263 inventory) {
        this.inventory = inventory;
    }

    public void sortFoodborne(DiseaseStorageComponent storage) {
        map.entrySet().removeIf(entry -> {
            var uuid = entry.getValue();
            var disease = storage.get(uuid);

            // Drop entries whose disease is gone or whose item is no longer in the inventory
            return disease == null || !inventoryContains(entry.getKey());
        });
    }

    /**
     * Drops the item only when it is mapped and no longer in the inventory, without checking its
     * disease.
     */
    public void removeIfEmpty(class_1792 item) {
        if (map.containsKey(item) && !inventoryContains(item)) {
            map.remove(item);
        }
    }

    /**
     * Merges both ways: the other map's entries are pulled in, overwriting shared keys, the union
     * is pruned, then copied back; entries pruned here stay in the other map.
     */
    public void exchange(FoodborneStorage foodborneStorage, DiseaseStorageComponent storage) {
        map.putAll(foodborneStorage.getMap());
        this.sortFoodborne(storage);
        foodborneStorage.getMap().putAll(map);
    }

    public void exchange(ItemFoodVectorComponent component, DiseaseStorageComponent storage) {
        // An empty component adds nothing and skips pruning.
        if (!component.isEmpty()) {
            map.put(component.getItem(), component.getUuid());
            this.sortFoodborne(storage);
        }
    }

    private boolean inventoryContains(class_1792 item) {
        return inventory != null && inventory.method_43256(s -> s.method_31574(item));
    }

    public Map<class_1792, UUID> getMap() {
        return map;
    }

    public void clear() {
        map.clear();
    }

    public boolean contains(class_1792 item) {
        return map.containsKey(item);
    }

    @Nullable
    public UUID get(class_1792 item) {
        return map.get(item);
    }

    public void put(class_1792 item, UUID uuid) {
        map.put(item, uuid);
    }
}

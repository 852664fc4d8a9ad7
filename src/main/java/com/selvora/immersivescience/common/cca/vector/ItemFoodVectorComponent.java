package com.selvora.immersivescience.common.cca.vector;

import com.welnoza.zine.common.util.codec.DataHelper;
import com.selvora.immersivescience.core.ModComponents;

import java.util.UUID;

import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_2487;
import net.minecraft.class_4844;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;
import org.ladysnake.cca.api.v3.component.Component;

/**
 * The foodborne disease a dropped item carries, as a UUID into the world's disease storage. Saved
 * with the item entity, not synced.
 */
public class ItemFoodVectorComponent implements Component {
    private static final DataHelper<ItemFoodVectorComponent> DATA_HELPER = DataHelper.<ItemFoodVectorComponent>builder()
            .nullableField(class_4844.field_25122, "uuid")
            .apply(ItemFoodVectorComponent::getUuid, ItemFoodVectorComponent::setUuid)
            .build();

    private final class_1542 entity;
    @Nullable
    private UUID uuid;

    public ItemFoodVectorComponent(class_1542 entity) {
        this.entity = entity;
    }

    public static ItemFoodVectorComponent get(class_1542 entity) {
        return ModComponents.ITEM_FOOD_VECTOR.get(entity);
    }

    @Nullable
    public UUID getUuid() {
        return this.uuid;
    }

    public void setUuid(@Nullable UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * The item of the entity's current stack, the key a foodborne storage files the UUID under.
     */
    public class_1792 getItem() {
        return this.entity.method_6983().method_7909();
    }

    /**
     * Empty when there is no UUID or no item to pass it on with.
     */
    public boolean isEmpty() {
        return this.uuid == null || this.entity.method_6983().method_7960();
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

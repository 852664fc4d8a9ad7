/*
 * Keeps one store per scoreboard, so every caller that resolves to the same scoreboard reads and
 * changes the same brand names and discoverers. Names are generated lazily and kept once created.
 * Discovery goes to whoever claims first, and only the recorded discoverer may rename. Both maps
 * are saved through DATA_HELPER.
 */
package com.selvora.immersivescience.common.cca;

import com.welnoza.zine.common.util.codec.DataHelper;
import com.mojang.serialization.Codec;
import com.selvora.immersivescience.common.pharma.BrandNameGenerator;
import com.selvora.immersivescience.common.pharma.MedicationKey;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModComponents;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_269;
import net.minecraft.class_4844;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;
import org.ladysnake.cca.api.v3.component.Component;

/**
 * <b>Scoreboard-anchored</b> store of medication brand names and the UUID of each medication's
 * discoverer, both keyed by {@link MedicationKey}.
 */
public class MedicationStorageComponent implements Component {
    /**
     * brand_names is saved as key and name entries, and medication_discoverers maps each key to a
     * UUID.
     */
    private static final DataHelper<MedicationStorageComponent> DATA_HELPER = DataHelper.builder()
            .mapField(ModUtil.entryMapCodec(MedicationKey.CODEC.fieldOf("key"), Codec.STRING.fieldOf("name")), "brand_names")
            .apply(MedicationStorageComponent::getBrandNames)
            .mapFieldOf(MedicationKey.CODEC, class_4844.field_25122, "medication_discoverers")
            .apply(MedicationStorageComponent::getDiscoverers)
            .build();

    private final class_269 scoreboard;
    private final Map<MedicationKey, String> brandNames = new Object2ObjectOpenHashMap<>();
    private final Map<MedicationKey, UUID> discoverers = new Object2ObjectOpenHashMap<>();

    public MedicationStorageComponent(class_269 scoreboard, @Nullable MinecraftServer server) {
        this.scoreboard = scoreboard;
    }

    public static MedicationStorageComponent get(class_269 scoreboard) {
        return ModComponents.MEDICATION_STORAGE.get(scoreboard);
    }

    /**
     * The entity and world overloads both resolve down to the scoreboard overload, so they reach
     * the same instance for the same scoreboard.
     */
    public static MedicationStorageComponent get(class_1937 world) {
        return get(world.method_8428());
    }

    public static MedicationStorageComponent get(class_1297 entity) {
        return get(entity.method_5770());
    }

    public String getOrCreateName(MedicationKey key) {
        // A generated name is stored on first request, so later calls and saved data return the
        // same name until rename replaces it.
        return brandNames.computeIfAbsent(key, k -> BrandNameGenerator.generate(k.moleculeUuid()));
    }

    public boolean claimDiscovery(MedicationKey key, UUID playerUuid) {
        // Returns true only for the first claim. Later claims, even by the same player, return
        // false and leave the recorded UUID unchanged.
        return discoverers.putIfAbsent(key, playerUuid) == null;
    }

    public boolean rename(MedicationKey key, UUID playerUuid, String name) {
        // With no discoverer recorded, get returns null and the equals test fails, so the rename
        // is refused. playerUuid itself must be non-null.
        if (!playerUuid.equals(discoverers.get(key))) return false;
        // Overwrites the generated name, and getOrCreateName returns the new name from then on.
        brandNames.put(key, name);
        return true;
    }

    public boolean isDiscoverer(MedicationKey key, UUID playerUuid) {
        return playerUuid.equals(discoverers.get(key));
    }

    public Map<MedicationKey, UUID> getDiscoverers() {
        return this.discoverers;
    }

    public Map<MedicationKey, String> getBrandNames() {
        return this.brandNames;
    }

    @Override
    public void readFromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        DATA_HELPER.read(nbt, registryLookup, this);
    }

    @Override
    public void writeToNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        DATA_HELPER.write(nbt, registryLookup, this);
    }
}

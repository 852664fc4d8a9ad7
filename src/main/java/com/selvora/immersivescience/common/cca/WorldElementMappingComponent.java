/*
 * Keeps one world's mapping from element slot numbers to ElementIdentity values, attached to the
 * scoreboard and reachable from a world or entity. ensureGenerated builds the mapping lazily from
 * a salt that is derived once from the server seed and then kept. Both getIdentity and writeToNbt
 * call ensureGenerated first, so they need an instance constructed with a server.
 * initializeLegacyMapping is another first build that also overwrites six slots with fixed colour
 * identities. The flag, schema version, salt and identities are all persisted.
 */
package com.selvora.immersivescience.common.cca;

import com.welnoza.zine.common.util.codec.DataHelper;
import com.mojang.serialization.Codec;
import com.selvora.immersivescience.common.chemistry.ChemistryConstants;
import com.selvora.immersivescience.common.chemistry.element.ElementIdentity;
import com.selvora.immersivescience.common.chemistry.element.FictionalIdentityGenerator;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModComponents;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Map;
import java.util.Objects;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_269;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;
import org.ladysnake.cca.api.v3.component.Component;

/**
 * Permanent world-specific element identity mapping (element slots -> local identities).
 */
public class WorldElementMappingComponent implements Component {

    /**
     * A stored salt of 0 counts as unset, and the next ensureGenerated derives it from the seed.
     */
    private static final DataHelper<WorldElementMappingComponent> DATA_HELPER = DataHelper.builder()
            .booleanField("generated")
            .apply(false, WorldElementMappingComponent::isGenerated, WorldElementMappingComponent::setGeneratedRaw)
            .intField("chemistry_schema_version")
            .apply(0, WorldElementMappingComponent::getSchemaVersion, WorldElementMappingComponent::setSchemaVersion)
            .field(Codec.LONG, "generation_salt")
            .apply(0L, WorldElementMappingComponent::getGenerationSalt, WorldElementMappingComponent::setGenerationSalt)
            .mapField(ModUtil.entryMapCodec(
                            Codec.INT.fieldOf("slot"),
                            ElementIdentity.CODEC.fieldOf("identity")),
                    "identities")
            .apply(WorldElementMappingComponent::getIdentities)
            .build();

    private final class_269 scoreboard;
    @Nullable
    private final MinecraftServer server;
    /**
     * Int2ObjectOpenHashMap behind a boxed Map view; getIdentities returns this same map, which
     * DATA_HELPER serialises.
     */
    private final Map<Integer, ElementIdentity> identities = new Int2ObjectOpenHashMap<>();
    private boolean generated;
    private int schemaVersion;
    private long generationSalt;

    public WorldElementMappingComponent(class_269 scoreboard, @Nullable MinecraftServer server) {
        this.scoreboard = scoreboard;
        this.server = server;
    }

    public static WorldElementMappingComponent get(class_269 scoreboard) {
        return ModComponents.WORLD_ELEMENT_MAPPING.get(scoreboard);
    }

    public static WorldElementMappingComponent get(class_1937 world) {
        return get(world.method_8428());
    }

    public static WorldElementMappingComponent get(class_1297 entity) {
        return get(entity.method_5770());
    }

    public void ensureGenerated() {
        // Throws NullPointerException on a component built without a server, so getIdentity and
        // writeToNbt fail on such an instance too.
        Objects.requireNonNull(this.server, "ensureGenerated() requires a server-side component");
        
        // The salt is set only while it is 0, so once derived or loaded it stays fixed and every
        // pool regeneration below uses it.
        if (generationSalt == 0L) {
            generationSalt = ModUtil.getSeed(this.server) ^ 0x456c656d656e7473L;
        }

        // The first build replaces whatever identities are present with the whole reserved pool.
        if (!this.generated) {
            Map<Integer, ElementIdentity> generated = FictionalIdentityGenerator.generateReservedPool(generationSalt);
            this.identities.clear();
            this.identities.putAll(generated);
            this.generated = true;
        } else if (this.identities.size() < 118) {
            // Forward-compatible expansion: preserve existing assignments exactly.
            Map<Integer, ElementIdentity> reserved = FictionalIdentityGenerator.generateReservedPool(generationSalt);
            // putIfAbsent fills only missing slots: with 100 stored identities, the pool is
            // generated again and only the absent slots are added, leaving the existing 100 as
            // they were.
            reserved.forEach(this.identities::putIfAbsent);
        }

        // Set on every call, including the already-complete case, so a loaded older version is
        // raised to the current one.
        this.schemaVersion = ChemistryConstants.CURRENT_SCHEMA_VERSION;
    }

    public void initializeLegacyMapping() {
        // Does nothing once generated is true, so it only builds a mapping that was never
        // generated or loaded as generated.
        if (this.generated) {
            return;
        }

        Objects.requireNonNull(this.server, "initializeLegacyMapping() requires a server-side component");
        if (generationSalt == 0L) {
            generationSalt = ModUtil.getSeed(this.server) ^ 0x456c656d656e7473L;
        }

        this.identities.clear();
        this.identities.putAll(FictionalIdentityGenerator.generateReservedPool(generationSalt));

        // These six entries replace the pool's identities for the same slots after putAll, so
        // their names, colours and symbols win.
        this.identities.put(0x6, new ElementIdentity(0x6, "Red", -1754827, "R"));
        this.identities.put(0xB, new ElementIdentity(0xB, "Orange", -26624, "O"));
        this.identities.put(0x1, new ElementIdentity(0x1, "Yellow", -141259, "Y"));
        this.identities.put(0x7, new ElementIdentity(0x7, "Green", -12345273, "G"));
        this.identities.put(0x8, new ElementIdentity(0x8, "Blue", -14776091, "B"));
        this.identities.put(0x11, new ElementIdentity(0x11, "Purple", -7461718, "P"));

        this.generated = true;
        this.schemaVersion = ChemistryConstants.CURRENT_SCHEMA_VERSION;
    }

    public boolean isGenerated() {
        return this.generated;
    }

    private void setGeneratedRaw(boolean generated) {
        this.generated = generated;
    }

    public int getSchemaVersion() {
        return this.schemaVersion;
    }

    private void setSchemaVersion(int schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public long getGenerationSalt() {
        return this.generationSalt;
    }

    private void setGenerationSalt(long generationSalt) {
        this.generationSalt = generationSalt;
    }

    /**
     * Returns ChemistryConstants.ACTIVE_SLOTS itself, independent of this world's stored
     * identities.
     */
    public int[] getActiveSlots() {
        return ChemistryConstants.ACTIVE_SLOTS;
    }

    public ElementIdentity getIdentity(int slotId) {
        // Generation is forced before the lookup, so the map is filled on first access; a slot the
        // pool does not define returns null.
        ensureGenerated();
        return this.identities.get(slotId);
    }

    public Map<Integer, ElementIdentity> getIdentities() {
        return this.identities;
    }

    @Override
    public void readFromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        DATA_HELPER.read(nbt, registries, this);
    }

    @Override
    public void writeToNbt(class_2487 nbt, class_7225.class_7874 registries) {
        // Saving forces generation first, so the written data always has generated set to true.
        ensureGenerated();
        DATA_HELPER.write(nbt, registries, this);
    }
}

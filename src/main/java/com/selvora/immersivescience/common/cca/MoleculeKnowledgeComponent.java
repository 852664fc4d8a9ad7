/*
 * Tracks, per player, which molecule UUIDs are known, either roughly or fully, and queues newly
 * learned ones for a toast. The learn methods write into knownMolecules and encode the level in
 * the sign of a stored timestamp. When a UUID gains knowledge they call onNewKnowledge, which,
 * where method_8608() on the player's world is false, claims the discovery, records research,
 * trims the map to its cap and queues the UUID. serverTick later drains that queue into one
 * MoleculeToastS2CPayload. Any change that returns true syncs the map to the owning player only
 * and refreshes ElementKnowledgeComponent disclosures.
 */
package com.selvora.immersivescience.common.cca;

import com.welnoza.zine.common.util.codec.DataHelper;
import com.mojang.serialization.Codec;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryDisplayMode;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.network.MoleculeToastS2CPayload;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModComponents;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_4844;
import net.minecraft.class_7225;
import net.minecraft.class_9129;
import net.minecraft.class_9135;

import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

public class MoleculeKnowledgeComponent implements AutoSyncedComponent, ServerTickingComponent {

    /**
     * Cap kept by removeOldest: once the map holds more than this many entries, the entries with
     * the smallest absolute timestamp are evicted until it is back at 512.
     */
    private static final int MAX_KNOWN_MOLECULES = 512;

    /**
     * The known map is written under "known_molecules" as uuid/time entries for NBT, and with the
     * second codec for sync packets, so the same signed timestamps are used for saving and for
     * syncing.
     */
    private static final DataHelper<MoleculeKnowledgeComponent> DATA_HELPER = DataHelper.builder()
            .mapField(ModUtil.entryMapCodec(
                            class_4844.field_25122.fieldOf("uuid"),
                            Codec.LONG.fieldOf("time")),
                    class_9135.method_56377(Object2LongOpenHashMap::new, class_4844.field_48453, class_9135.field_48551),
                    "known_molecules")
            .apply(MoleculeKnowledgeComponent::getKnownMolecules)
            .build();

    private final class_1657 player;
    private final Object2LongMap<UUID> knownMolecules = new Object2LongOpenHashMap<>();
    /**
     * UUIDs learned since the last server tick; filled only by onNewKnowledge and emptied by
     * serverTick or reset.
     */
    private final Set<UUID> newKnowledge = new ObjectOpenHashSet<>();

    public MoleculeKnowledgeComponent(class_1657 player) {
        this.player = player;
    }

    public static MoleculeKnowledgeComponent get(class_1657 player) {
        return ModComponents.MOLECULE_KNOWLEDGE.get(player);
    }

    public void sync() {
        ModComponents.MOLECULE_KNOWLEDGE.sync(this.player);
    }

    @Override
    public void serverTick() {
        // UUIDs whose molecule is not found in MoleculeStorageComponent are skipped, but the
        // payload is still sent and the queue cleared, so if every lookup misses an empty toast
        // payload goes out.
        if(!this.newKnowledge.isEmpty()) {
            MoleculeStorageComponent storage = MoleculeStorageComponent.get(player);
            List<class_2561> names = new ObjectArrayList<>();
            List<UUID> uuids = new ObjectArrayList<>();
            for(UUID uuid : this.newKnowledge) {
                Molecule molecule = storage.get(uuid);
                if(molecule != null) {
                    ChemistryResearchComponent research = ChemistryResearchComponent.get(player);
                    // The label is the compact immersive-science name built from the stored
                    // discovery name and research ordinal, then tinted with molecule.getColor()
                    // below.
                    String displayName = ChemistryPresentation.names(
                            molecule,
                            ChemistryDisplayMode.IMMERSIVE_SCIENCE,
                            storage.getDiscoveryName(uuid),
                            research.getDiscoveryOrdinal(uuid, molecule),
                            true
                    ).compactLabel();
                    names.add(class_2561.method_43470(displayName).method_54663(molecule.getColor()));
                    uuids.add(uuid);
                }
            }
            ServerPlayNetworking.send((class_3222)this.player, new MoleculeToastS2CPayload(names, uuids));
            this.newKnowledge.clear();
        }
    }

    /**
     * Plain learn always grants full knowledge.
     */
    public void learn(UUID uuid) {
        learnFull(uuid);
    }

    public void learnRough(UUID uuid) {
        if(learnRoughInternal(uuid)) {
            syncIfServer();
        }
    }

    public void learnFull(UUID uuid) {
        if(learnFullInternal(uuid)) {
            syncIfServer();
        }
    }

    // Rough knowledge is stored as a negative timestamp, full knowledge as a positive one.
    private boolean learnRoughInternal(UUID uuid) {
        // Any existing entry, rough or full, makes this a no-op returning false, so rough learning
        // never downgrades full knowledge.
        if(this.knownMolecules.containsKey(uuid)) {
            return false;
        }

        // The time from method_8510() is raised to at least 1 so the sign encoding holds: at time
        // 0 a rough entry is stored as -1 and a full one as 1, never 0, which would read as
        // neither.
        long timestamp = Math.max(1L, this.player.method_5770().method_8510());
        this.knownMolecules.put(uuid, -timestamp);
        onNewKnowledge(uuid);
        return true;
    }

    private boolean learnFullInternal(UUID uuid) {
        // Returns false only for an entry that is already full; absent or rough UUIDs go on and
        // are overwritten with a positive timestamp.
        if(isFullyKnown(uuid)) {
            return false;
        }

        long timestamp = Math.max(1L, this.player.method_5770().method_8510());
        // fastutil put returns the map's default return value, 0, when the key was absent, so
        // previous <= 0 covers both a brand-new UUID and an upgrade from rough (negative); both
        // trigger onNewKnowledge and so a second toast for an upgraded UUID.
        long previous = this.knownMolecules.put(uuid, timestamp);
        if(previous <= 0L) {
            onNewKnowledge(uuid);
        }
        return true;
    }

    private void onNewKnowledge(UUID uuid) {
        // Where method_8608() is true the entry is still stored, but no discovery is claimed, no
        // trimming happens and nothing is queued for a toast.
        if(!this.player.method_5770().method_8608()) {
            MoleculeStorageComponent.get(this.player).claimDiscovery(uuid, this.player.method_5667());
            ChemistryResearchComponent.get(this.player).recordSubstanceDiscovery(uuid);
            // Trimming runs after the insert, so the map holds one entry over the cap until
            // removeOldest brings it back down.
            removeOldest();
            this.newKnowledge.add(uuid);
        }
    }

    public void learnAll(Collection<UUID> knownMolecules) {
        boolean changed = false;
        // Duplicates are dropped and UUIDs processed in their natural sort order, so side effects
        // do not depend on the collection's iteration order; a single sync follows if any UUID
        // changed.
        for(UUID uuid : knownMolecules.stream().distinct().sorted().toList()) {
            changed |= learnFullInternal(uuid);
        }
        if(changed) {
            syncIfServer();
        }
    }

    public boolean contains(UUID uuid) {
        return this.knownMolecules.containsKey(uuid);
    }

    public boolean isFullyKnown(UUID uuid) {
        // getLong yields the default 0 for absent keys, so absent and rough (negative) UUIDs both
        // report false here, while contains counts rough entries as known.
        return this.knownMolecules.getLong(uuid) > 0L;
    }

    public void reset() {
        // Returning early when both are empty avoids a sync that would change nothing.
        if(this.knownMolecules.isEmpty() && this.newKnowledge.isEmpty()) {
            return;
        }

        this.knownMolecules.clear();
        this.newKnowledge.clear();
        syncIfServer();
    }

    private void syncIfServer() {
        if(!this.player.method_5770().method_8608()) {
            sync();
            // Each server-side knowledge change also asks ElementKnowledgeComponent to refresh its
            // disclosures.
            ElementKnowledgeComponent.get(this.player).refreshDisclosures();
        }
    }

    /**
     * Returns the backing map itself; writes through it skip onNewKnowledge, the cap and syncing.
     */
    public Map<UUID, Long> getKnownMolecules() {
        return this.knownMolecules;
    }

    private void removeOldest() {
        while(this.knownMolecules.size() > MAX_KNOWN_MOLECULES) {
            long minTime = Long.MAX_VALUE;
            UUID uuid = null;

            for(Object2LongMap.Entry<UUID> entry : this.knownMolecules.object2LongEntrySet()) {
                // The absolute value compares rough and full entries by time alone: with entries
                // -5 and 3, the entry at 3 is evicted first.
                long time = Math.abs(entry.getLongValue());
                if(time < minTime) {
                    minTime = time;
                    uuid = entry.getKey();
                }
            }

            // Ends the loop if no candidate was picked.
            if(uuid == null) {
                break;
            }

            this.knownMolecules.removeLong(uuid);
        }
    }

    @Override
    public void readFromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        DATA_HELPER.read(nbt, registries, this);
    }

    @Override
    public void writeToNbt(class_2487 nbt, class_7225.class_7874 registries) {
        DATA_HELPER.write(nbt, registries, this);
    }

    @Override
    public void applySyncPacket(class_9129 buf) {
        DATA_HELPER.read(buf, this);
    }

    @Override
    public void writeSyncPacket(class_9129 buf, class_3222 recipient) {
        DATA_HELPER.write(buf, this);
    }

    @Override
    public boolean shouldSyncWith(class_3222 player) {
        // Only the owning player receives sync packets for this component.
        return player.equals(this.player);
    }
}

/*
 * Keeps a player's known medication keys in a set saved under known_medications. learn is the only
 * method that reaches outside the set: it hands the first learning of a key to the shared
 * MedicationStorageComponent.
 */
package com.selvora.immersivescience.common.cca;

import com.welnoza.zine.common.util.codec.DataHelper;
import com.selvora.immersivescience.common.pharma.MedicationKey;
import com.selvora.immersivescience.core.ModComponents;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.List;
import java.util.Set;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.Component;

/**
 * A player's set of known {@link MedicationKey}s.
 *
 * <p>Persisted only; this component is not auto-synced. Learning a medication on the server claims its
 * discovery in {@link MedicationStorageComponent}.
 */
public class MedicationKnowledgeComponent implements Component {
    private static final DataHelper<MedicationKnowledgeComponent> DATA_HELPER = DataHelper.builder()
            .field(MedicationKey.CODEC.listOf(), "known_medications")
            .apply(List.of(), MedicationKnowledgeComponent::collectKnown, MedicationKnowledgeComponent::acceptKnown)
            .build();

    private final class_1657 player;
    private final Set<MedicationKey> known = new ObjectOpenHashSet<>();

    public MedicationKnowledgeComponent(class_1657 player) {
        this.player = player;
    }

    public static MedicationKnowledgeComponent get(class_1657 player) {
        return ModComponents.MEDICATION_KNOWLEDGE.get(player);
    }

    public void learn(MedicationKey key) {
        // Claims only when the key is new to this player and the method_8608 check on method_5770
        // is false. Because claimDiscovery keeps the first claimant, a player who learns a key
        // that someone else claimed earlier does not become its discoverer.
        if (known.add(key) && !player.method_5770().method_8608()) {
            MedicationStorageComponent.get(player).claimDiscovery(key, player.method_5667());
        }
    }

    public boolean contains(MedicationKey key) {
        return known.contains(key);
    }

    public Set<MedicationKey> getKnown() {
        // Returns the live set, so adding to it directly skips the discovery claim that learn
        // makes.
        return known;
    }

    @Override
    public void readFromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        DATA_HELPER.read(nbt, registryLookup, this);
    }

    @Override
    public void writeToNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        DATA_HELPER.write(nbt, registryLookup, this);
    }

    private List<MedicationKey> collectKnown() {
        return List.copyOf(known);
    }

    private void acceptKnown(List<MedicationKey> known) {
        // Clearing first makes a read replace the set rather than merge into it.
        this.known.clear();
        this.known.addAll(known);
    }
}

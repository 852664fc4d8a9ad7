/*
 * Tracks, per player, which disease UUIDs the player knows and a capped history of recorded
 * specimens, both saved through DATA_HELPER. learn adds a UUID and, when the world's method_8608
 * is false, claims discovery in the DiseaseStorageComponent. Because that claim only succeeds for
 * the first player, the first learner becomes the disease's discoverer. recordSpecimen appends a
 * SpecimenRecord, trims the history to MAX_SPECIMENS, and sends a toast payload to class_3222
 * players.
 */
package com.selvora.immersivescience.common.cca;

import com.welnoza.zine.common.util.codec.DataHelper;
import com.selvora.immersivescience.common.disease.SpecimenRecord;
import com.selvora.immersivescience.common.network.ResearchToastS2CPayload;
import com.selvora.immersivescience.core.ModComponents;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_4844;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.Component;

public class DiseaseKnowledgeComponent implements Component {
   /**
    * Known UUIDs are written as a list copy and specimens through getSpecimens; both fields pass
    * List.of() as their default.
    */
   private static final DataHelper<DiseaseKnowledgeComponent> DATA_HELPER = DataHelper.builder()
      .field(class_4844.field_25122.listOf(), "known_diseases")
      .apply(List.of(), DiseaseKnowledgeComponent::collectKnown, DiseaseKnowledgeComponent::acceptKnown)
      .field(SpecimenRecord.CODEC.listOf(), "specimen_records")
      .apply(List.of(), DiseaseKnowledgeComponent::getSpecimens, DiseaseKnowledgeComponent::acceptSpecimens)
      .build();
   /**
    * Caps the specimen history both when recording and when loading.
    */
   public static final int MAX_SPECIMENS = 128;
   private final class_1657 player;
   private final Set<UUID> known = new ObjectOpenHashSet();
   private final ArrayList<SpecimenRecord> specimens = new ArrayList<>();

   public DiseaseKnowledgeComponent(class_1657 player) {
      this.player = player;
   }

   public static DiseaseKnowledgeComponent get(class_1657 player) {
      return ModComponents.DISEASE_KNOWLEDGE.get(player);
   }

   public void learn(UUID uuid) {
      // Set.add returns false for a UUID already known, so a repeated learn never reaches storage
      // again.
      if (this.known.add(uuid) && !this.player.method_5770().method_8608()) {
         DiseaseStorageComponent.get(this.player).claimDiscovery(uuid, this.player.method_5667());
      }
   }

   public void learnAll(Collection<UUID> uuids) {
      uuids.forEach(this::learn);
   }

   public boolean contains(UUID uuid) {
      return this.known.contains(uuid);
   }

   /**
    * Returns the live set, so callers can change this player's knowledge without going through
    * learn and its discovery claim.
    */
   public Set<UUID> getKnown() {
      return this.known;
   }

   public void recordSpecimen(String source, Collection<UUID> diseases, boolean cultured) {
      // List.copyOf keeps later changes to the caller's collection out of the record, and each
      // record gets a fresh random UUID.
      this.specimens.add(new SpecimenRecord(UUID.randomUUID(), source, this.player.method_5770().method_8510(), List.copyOf(diseases), cultured));

      // drop the oldest records once over the limit
      while (this.specimens.size() > MAX_SPECIMENS) {
         // Removal starts at index 0: with 128 records, adding one makes 129 and removes the
         // first, leaving the newest 128.
         this.specimens.removeFirst();
      }

      // The toast title depends on cultured, and the source string is passed along unchanged.
      if (this.player instanceof class_3222 serverPlayer) {
         ServerPlayNetworking.send(serverPlayer, new ResearchToastS2CPayload(cultured ? "Culture Recorded" : "Specimen Recorded", source));
      }
   }

   public List<SpecimenRecord> getSpecimens() {
      return List.copyOf(this.specimens);
   }

   public void readFromNbt(class_2487 nbt, class_7225.class_7874 registries) {
      DATA_HELPER.read(nbt, registries, this);
   }

   public void writeToNbt(class_2487 nbt, class_7225.class_7874 registries) {
      DATA_HELPER.write(nbt, registries, this);
   }

   private List<UUID> collectKnown() {
      return List.copyOf(this.known);
   }

   private void acceptKnown(List<UUID> known) {
      this.known.clear();
      this.known.addAll(known);
   }

   private void acceptSpecimens(List<SpecimenRecord> specimens) {
      this.specimens.clear();
      // Loading keeps only the first MAX_SPECIMENS saved entries; since records are appended at
      // the end, those are the oldest ones whenever a list exceeds the cap.
      this.specimens.addAll(specimens.stream().limit(MAX_SPECIMENS).toList());
   }
}

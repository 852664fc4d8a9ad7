/*
 * Holds the shared disease registry attached to a scoreboard: diseases by UUID, per-entity-type
 * disease assignments, the first discoverer of each disease, and common names, all saved through
 * DATA_HELPER. The static get overloads reach it from a scoreboard directly, or through a world's
 * method_8428 or an entity's method_5770. createOrFind tops the registry up to eight diseases,
 * then usually reuses a natural disease whose effect count fits the range, and otherwise generates
 * a new one with createAndRegister. Discoverers and names are linked, because renameCommonName
 * only accepts the player stored by claimDiscovery.
 */
package com.selvora.immersivescience.common.cca;

import com.welnoza.zine.common.util.codec.DataHelper;
import com.mojang.serialization.Codec;
import com.selvora.immersivescience.common.disease.Disease;
import com.selvora.immersivescience.common.disease.DiseaseInfo;
import com.selvora.immersivescience.common.disease.effect.DiseaseEffect;
import com.selvora.immersivescience.core.ModComponents;
import com.selvora.immersivescience.core.ModRegistries;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_156;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_269;
import net.minecraft.class_3532;
import net.minecraft.class_4844;
import net.minecraft.class_5819;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;
import org.ladysnake.cca.api.v3.component.Component;

public class DiseaseStorageComponent implements Component {
   /**
    * Once the registry reaches this size, createOrFind always tries reuse first; generation still
    * adds a disease when no natural one fits, so the size can pass this value.
    */
   private static final int MAX_DISEASES = 1024;
   /**
    * The three map fields are written straight from the live maps their getters return, while the
    * disease map is flattened into a DiseaseInfo list and rebuilt by acceptDiseaseInfos on read.
    */
   private static final DataHelper<DiseaseStorageComponent> DATA_HELPER = DataHelper.builder()
      .field(DiseaseInfo.CODEC.listOf(), "diseases")
      .apply(List.of(), DiseaseStorageComponent::collectDiseaseInfos, DiseaseStorageComponent::acceptDiseaseInfos)
      .mapFieldOf(class_7923.field_41177.method_39673(), class_4844.field_25122, "type_specific")
      .apply(DiseaseStorageComponent::getTypeSpecific)
      .mapFieldOf(class_4844.field_25122, class_4844.field_25122, "disease_discoverers")
      .apply(DiseaseStorageComponent::getDiscoverers)
      .mapFieldOf(class_4844.field_25122, Codec.STRING, "disease_common_names")
      .apply(DiseaseStorageComponent::getCommonNames)
      .build();
   private final class_269 scoreboard;
   @Nullable
   private final MinecraftServer server;
   private final Map<UUID, Disease> diseases = new Object2ObjectOpenHashMap();
   private final Map<class_1299<?>, UUID> typeSpecific = new Reference2ObjectOpenHashMap();
   private final Map<UUID, UUID> discoverers = new Object2ObjectOpenHashMap();
   private final Map<UUID, String> commonNames = new Object2ObjectOpenHashMap();

   public DiseaseStorageComponent(class_269 scoreboard, @Nullable MinecraftServer server) {
      this.scoreboard = scoreboard;
      this.server = server;
   }

   public static DiseaseStorageComponent get(class_269 scoreboard) {
      return ModComponents.DISEASE_STORAGE.get(scoreboard);
   }

   public static DiseaseStorageComponent get(class_1937 world) {
      return get(world.method_8428());
   }

   public static DiseaseStorageComponent get(class_1297 entity) {
      return get(entity.method_5770());
   }

   @Nullable
   public Disease get(UUID uuid) {
      return this.diseases.get(uuid);
   }

   @Nullable
   public UUID getRandom(class_5819 random) {
      // Copies the key set into a list on every call so class_156.method_32309 can pick from it;
      // an empty registry returns null.
      return this.diseases.isEmpty() ? null : class_156.method_32309(List.copyOf(this.diseases.keySet()), random);
   }

   @Nullable
   public UUID getTypeSpecific(class_1299<?> type) {
      return this.typeSpecific.get(type);
   }

   /**
    * A null UUID clears the entity type's entry instead of storing null.
    */
   public void setTypeSpecific(class_1299<?> type, @Nullable UUID uuid) {
      if (uuid == null) {
         this.typeSpecific.remove(type);
      } else {
         this.typeSpecific.put(type, uuid);
      }
   }

   public Map<class_1299<?>, UUID> getTypeSpecific() {
      return this.typeSpecific;
   }

   public boolean claimDiscovery(UUID diseaseUuid, UUID playerUuid) {
      // putIfAbsent makes the first claim win: it returns true only when no discoverer was stored,
      // and later claims for the same disease leave the first player in place.
      return this.discoverers.putIfAbsent(diseaseUuid, playerUuid) == null;
   }

   public boolean isDiscoverer(UUID diseaseUuid, UUID playerUuid) {
      // Because equals is called on playerUuid, a disease with no recorded discoverer simply
      // yields false.
      return playerUuid.equals(this.discoverers.get(diseaseUuid));
   }

   public Optional<String> getCommonName(UUID diseaseUuid) {
      return Optional.ofNullable(this.commonNames.get(diseaseUuid));
   }

   public boolean renameCommonName(UUID diseaseUuid, UUID playerUuid, String name) {
      // Only the recorded discoverer can rename; any other player, or anyone at all for an
      // unclaimed disease, gets false and nothing changes.
      if (!this.isDiscoverer(diseaseUuid, playerUuid)) {
         return false;
      } else {
         this.commonNames.put(diseaseUuid, name);
         return true;
      }
   }

   public Map<UUID, UUID> getDiscoverers() {
      return this.discoverers;
   }

   public Map<UUID, String> getCommonNames() {
      return this.commonNames;
   }

   public Set<UUID> getAll() {
      return this.diseases.keySet();
   }

   public void register(UUID uuid, Disease disease) {
      // putIfAbsent keeps any disease already stored under this UUID, so registering again never
      // overwrites it.
      this.diseases.putIfAbsent(uuid, disease);
   }

   public UUID createAndRegister(class_5819 random, int minEffects, int maxEffects) {
      UUID uuid = class_3532.method_15378(random);
      Set<DiseaseEffect> effects = new ReferenceOpenHashSet();
      // Duplicate draws collapse in the identity set, so a disease can end up with fewer effects
      // than effectCount; drawing the same effect twice for a count of 2 leaves one.
      int effectCount = random.method_39332(minEffects, maxEffects);

      for (int i = 0; i < effectCount; i++) {
         ModRegistries.DISEASE_EFFECT.method_10240(random).ifPresent(effect -> effects.add(effect.comp_349()));
      }

      Disease.Transmission[] transmissions = Disease.Transmission.values();
      StringBuilder nameBuilder = new StringBuilder();
      // n is the number of slots in the name, starting with a letter; with n = 3 the pattern is
      // letter, number, letter.
      int n = random.method_39332(3, 6);

      // name alternates uppercase letters and numbers
      for (int i = 0; i < n; i++) {
         if (i % 2 == 0) {
            // 65 is 'A' in ASCII, so this appends one of the 26 letters A to Z.
            nameBuilder.append((char)(65 + random.method_43048(26)));
         } else {
            // In a quarter of the draws the bound is 100 instead of 10, so a number slot can take
            // two digits, as in A7K42.
            nameBuilder.append(random.method_43048(random.method_43057() < 0.25F ? 100 : 10));
         }
      }

      this.register(
         uuid,
         new Disease(
            List.copyOf(effects),
            new Disease.Stats(random),
            class_156.method_27173(transmissions, random),
            nameBuilder.toString(),
            Disease.Appearance.create(uuid)
         )
      );
      return uuid;
   }

   public UUID createOrFind(class_5819 random, int minEffects, int maxEffects) {
      // With fewer than eight diseases, the registry is first seeded by createInitialDiseases with
      // diseases of one or two effects.
      if (this.diseases.size() < 8) {
         this.createInitialDiseases(random);
      }

      // usually reuse a matching natural disease; always try to once the storage is full
      if (this.diseases.size() >= MAX_DISEASES || random.method_43048(10) != 0) {
         // Only natural diseases whose effect count lies in minEffects..maxEffects, inclusive at
         // both ends, are candidates; if there are none, such as min 3 against only two-effect
         // diseases, control falls through to generation.
         List<UUID> uuids = this.diseases
            .entrySet()
            .stream()
            .filter(entry -> {
               int count = entry.getValue().getEffects().size();
               return count >= minEffects && count <= maxEffects && !entry.getValue().isArtificial();
            })
            .map(Map.Entry::getKey)
            .toList();
         if (!uuids.isEmpty()) {
            return class_156.method_32309(uuids, random);
         }
      }

      return this.createAndRegister(random, minEffects, maxEffects);
   }

   private void createInitialDiseases(class_5819 random) {
      // The loop checks the size rather than counting calls, so a generated UUID that register
      // skips as a duplicate is simply retried.
      while (this.diseases.size() < 8) {
         this.createAndRegister(random, 1, 2);
      }
   }

   public void remove(UUID uuid) {
      // Type assignments that point at the removed disease are dropped too; its discoverer and
      // common name stay in their maps.
      if (this.diseases.remove(uuid) != null) {
         this.typeSpecific.entrySet().removeIf(entry -> entry.getValue().equals(uuid));
      }
   }

   /**
    * Empties all four maps, so the next createOrFind seeds eight fresh diseases.
    */
   public void reset() {
      this.diseases.clear();
      this.typeSpecific.clear();
      this.discoverers.clear();
      this.commonNames.clear();
   }

   public List<DiseaseInfo> collectDiseaseInfos() {
      List<DiseaseInfo> list = new ArrayList<>();
      // Entries come out in the hash map's iteration order, not in creation order.
      this.diseases.forEach((uuid, disease) -> list.add(new DiseaseInfo(uuid, disease)));
      return list;
   }

   private void acceptDiseaseInfos(List<DiseaseInfo> list) {
      // Reading replaces the whole map; a UUID listed twice keeps its last entry, unlike register,
      // which keeps the first.
      this.diseases.clear();

      for (DiseaseInfo info : list) {
         this.diseases.put(info.uuid(), info.disease());
      }
   }

   public void readFromNbt(class_2487 nbt, class_7225.class_7874 registries) {
      DATA_HELPER.read(nbt, registries, this);
   }

   public void writeToNbt(class_2487 nbt, class_7225.class_7874 registries) {
      DATA_HELPER.write(nbt, registries, this);
   }
}

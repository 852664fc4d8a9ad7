/*
 * Declares the component keys the mod uses and tells the Cardinal Components API which game
 * objects carry each one. Each key is built once, in a static field, from a mod-namespaced id and
 * its component class. The four register methods, which the library calls through the initializer
 * interfaces this class implements, bind those same keys to factories for players, other entities,
 * chunks, the scoreboard and block entities. Other code reaches component data only through these
 * shared keys, so a new key must also be registered in one of the methods before any object
 * carries it.
 */
package com.selvora.immersivescience.core;

import com.selvora.immersivescience.common.cca.ChemistryResearchComponent;
import com.selvora.immersivescience.common.cca.DiseaseKnowledgeComponent;
import com.selvora.immersivescience.common.cca.DiseaseStorageComponent;
import com.selvora.immersivescience.common.cca.DiseasesComponent;
import com.selvora.immersivescience.common.cca.ElementKnowledgeComponent;
import com.selvora.immersivescience.common.cca.GloveEquipmentComponent;
import com.selvora.immersivescience.common.cca.ImmunitiesComponent;
import com.selvora.immersivescience.common.cca.MedicationKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MedicationStorageComponent;
import com.selvora.immersivescience.common.cca.MedicationToleranceComponent;
import com.selvora.immersivescience.common.cca.MoleculeKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.cca.TransferIncrementPreferenceComponent;
import com.selvora.immersivescience.common.cca.WearableHeightPreferenceComponent;
import com.selvora.immersivescience.common.cca.WorldElementMappingComponent;
import com.selvora.immersivescience.common.cca.vector.ChestBoatFoodVectorComponent;
import com.selvora.immersivescience.common.cca.vector.ContactVectorsComponent;
import com.selvora.immersivescience.common.cca.vector.ContainerFoodVectorComponent;
import com.selvora.immersivescience.common.cca.vector.HorseFoodVectorComponent;
import com.selvora.immersivescience.common.cca.vector.ItemFoodVectorComponent;
import com.selvora.immersivescience.common.cca.vector.MinecartFoodVectorComponent;
import com.selvora.immersivescience.common.cca.vector.MobVectorComponent;

import net.minecraft.class_1308;
import net.minecraft.class_1496;
import net.minecraft.class_1542;
import net.minecraft.class_1693;
import net.minecraft.class_2624;
import net.minecraft.class_7264;

import org.ladysnake.cca.api.v3.block.BlockComponentFactoryRegistry;
import org.ladysnake.cca.api.v3.block.BlockComponentInitializer;
import org.ladysnake.cca.api.v3.chunk.ChunkComponentFactoryRegistry;
import org.ladysnake.cca.api.v3.chunk.ChunkComponentInitializer;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.entity.EntityComponentFactoryRegistry;
import org.ladysnake.cca.api.v3.entity.EntityComponentInitializer;
import org.ladysnake.cca.api.v3.entity.RespawnCopyStrategy;
import org.ladysnake.cca.api.v3.scoreboard.ScoreboardComponentFactoryRegistry;
import org.ladysnake.cca.api.v3.scoreboard.ScoreboardComponentInitializer;

public class ModComponents implements EntityComponentInitializer, ChunkComponentInitializer, ScoreboardComponentInitializer, BlockComponentInitializer {
    /**
     * The id passed to getOrCreate is the name under which the library saves the component's data,
     * so renaming an id leaves data already saved under the old one unread.
     */
    public static final ComponentKey<DiseasesComponent> DISEASES =
            ComponentRegistry.getOrCreate(Mod.id("diseases"), DiseasesComponent.class);

    public static final ComponentKey<ImmunitiesComponent> IMMUNITIES =
            ComponentRegistry.getOrCreate(Mod.id("immunities"), ImmunitiesComponent.class);
    public static final ComponentKey<MoleculeKnowledgeComponent> MOLECULE_KNOWLEDGE =
            ComponentRegistry.getOrCreate(Mod.id("molecule_knowledge"), MoleculeKnowledgeComponent.class);

    public static final ComponentKey<DiseaseStorageComponent> DISEASE_STORAGE =
            ComponentRegistry.getOrCreate(Mod.id("disease_storage"), DiseaseStorageComponent.class);
    public static final ComponentKey<MoleculeStorageComponent> MOLECULE_STORAGE =
            ComponentRegistry.getOrCreate(Mod.id("molecule_storage"), MoleculeStorageComponent.class);

    /**
     * Attached to chunks rather than entities; see registerChunkComponentFactories.
     */
    public static final ComponentKey<ContactVectorsComponent> CONTACT_VECTORS =
            ComponentRegistry.getOrCreate(Mod.id("contact_vectors"), ContactVectorsComponent.class);

    /**
     * Each of the vector keys from here down to MINECART_FOOD_VECTOR is registered against exactly
     * one holder class, all of them entity classes except CONTAINER_FOOD_VECTOR, which goes on a
     * block entity class.
     */
    public static final ComponentKey<MobVectorComponent> MOB_VECTOR =
            ComponentRegistry.getOrCreate(Mod.id("mob_vector"), MobVectorComponent.class);
    public static final ComponentKey<ItemFoodVectorComponent> ITEM_FOOD_VECTOR =
            ComponentRegistry.getOrCreate(Mod.id("item_food_vector"), ItemFoodVectorComponent.class);
    public static final ComponentKey<ContainerFoodVectorComponent> CONTAINER_FOOD_VECTOR =
            ComponentRegistry.getOrCreate(Mod.id("container_food_vector"), ContainerFoodVectorComponent.class);
    public static final ComponentKey<HorseFoodVectorComponent> HORSE_FOOD_VECTOR =
            ComponentRegistry.getOrCreate(Mod.id("horse_food_vector"), HorseFoodVectorComponent.class);
    public static final ComponentKey<ChestBoatFoodVectorComponent> CHEST_BOAT_FOOD_VECTOR =
            ComponentRegistry.getOrCreate(Mod.id("chest_boat_food_vector"), ChestBoatFoodVectorComponent.class);
    public static final ComponentKey<MinecartFoodVectorComponent> MINECART_FOOD_VECTOR =
            ComponentRegistry.getOrCreate(Mod.id("minecart_food_vector"), MinecartFoodVectorComponent.class);
    public static final ComponentKey<WearableHeightPreferenceComponent> WEARABLE_HEIGHT_PREFERENCE =
            ComponentRegistry.getOrCreate(Mod.id("wearable_height_preference"), WearableHeightPreferenceComponent.class);

    public static final ComponentKey<GloveEquipmentComponent> GLOVE_EQUIPMENT =
            ComponentRegistry.getOrCreate(Mod.id("glove_equipment"), GloveEquipmentComponent.class);
    public static final ComponentKey<TransferIncrementPreferenceComponent> TRANSFER_INCREMENT_PREFERENCE =
            ComponentRegistry.getOrCreate(Mod.id("transfer_increment_preference"), TransferIncrementPreferenceComponent.class);
    public static final ComponentKey<MedicationToleranceComponent> MEDICATION_TOLERANCE =
            ComponentRegistry.getOrCreate(Mod.id("medication_tolerance"), MedicationToleranceComponent.class);

    public static final ComponentKey<DiseaseKnowledgeComponent> DISEASE_KNOWLEDGE =
            ComponentRegistry.getOrCreate(Mod.id("disease_knowledge"), DiseaseKnowledgeComponent.class);
    public static final ComponentKey<MedicationKnowledgeComponent> MEDICATION_KNOWLEDGE =
            ComponentRegistry.getOrCreate(Mod.id("medication_knowledge"), MedicationKnowledgeComponent.class);

    /**
     * MEDICATION_STORAGE, like DISEASE_STORAGE and MOLECULE_STORAGE, lives on the scoreboard, so
     * it holds one shared instance per world rather than one per player.
     */
    public static final ComponentKey<MedicationStorageComponent> MEDICATION_STORAGE =
            ComponentRegistry.getOrCreate(Mod.id("medication_storage"), MedicationStorageComponent.class);

    /**
     * Also a scoreboard component, giving a single mapping per world that every player reads
     * alike.
     */
    public static final ComponentKey<WorldElementMappingComponent> WORLD_ELEMENT_MAPPING =
            ComponentRegistry.getOrCreate(Mod.id("world_element_mapping"), WorldElementMappingComponent.class);

    public static final ComponentKey<ChemistryResearchComponent> CHEMISTRY_RESEARCH =
            ComponentRegistry.getOrCreate(Mod.id("chemistry_research"), ChemistryResearchComponent.class);

    public static final ComponentKey<ElementKnowledgeComponent> ELEMENT_KNOWLEDGE =
            ComponentRegistry.getOrCreate(Mod.id("element_knowledge"), ElementKnowledgeComponent.class);

    /**
     * Every chunk gets its own ContactVectorsComponent, built by the factory from that chunk, so
     * contact data is stored and saved chunk by chunk.
     */
    @Override
    public void registerChunkComponentFactories(ChunkComponentFactoryRegistry registry) {
        registry.register(CONTACT_VECTORS, ContactVectorsComponent::new);
    }

    @Override
    public void registerEntityComponentFactories(EntityComponentFactoryRegistry registry) {
        // LOSSLESS_ONLY copies the component to the new player object only on respawns that lose
        // nothing, such as leaving the End, so diseases do not carry over a death.
        registry.registerForPlayers(DISEASES, DiseasesComponent::new, RespawnCopyStrategy.LOSSLESS_ONLY);
        // This and the nine registrations below use CHARACTER instead, a different copy strategy
        // from the one diseases use, so these player components follow their own rules when the
        // player object is replaced on respawn.
        registry.registerForPlayers(IMMUNITIES, ImmunitiesComponent::new, RespawnCopyStrategy.CHARACTER);
        registry.registerForPlayers(MOLECULE_KNOWLEDGE, MoleculeKnowledgeComponent::new, RespawnCopyStrategy.CHARACTER);
        registry.registerForPlayers(WEARABLE_HEIGHT_PREFERENCE, WearableHeightPreferenceComponent::new, RespawnCopyStrategy.CHARACTER);
        registry.registerForPlayers(GLOVE_EQUIPMENT, GloveEquipmentComponent::new, RespawnCopyStrategy.CHARACTER);
        registry.registerForPlayers(TRANSFER_INCREMENT_PREFERENCE, TransferIncrementPreferenceComponent::new, RespawnCopyStrategy.CHARACTER);
        registry.registerForPlayers(MEDICATION_TOLERANCE, MedicationToleranceComponent::new, RespawnCopyStrategy.CHARACTER);
        registry.registerForPlayers(DISEASE_KNOWLEDGE, DiseaseKnowledgeComponent::new, RespawnCopyStrategy.CHARACTER);
        registry.registerForPlayers(MEDICATION_KNOWLEDGE, MedicationKnowledgeComponent::new, RespawnCopyStrategy.CHARACTER);
        registry.registerForPlayers(CHEMISTRY_RESEARCH, ChemistryResearchComponent::new, RespawnCopyStrategy.CHARACTER);
        registry.registerForPlayers(ELEMENT_KNOWLEDGE, ElementKnowledgeComponent::new, RespawnCopyStrategy.CHARACTER);
        // registerFor attaches the component to instances of the given entity class and its
        // subclasses, and each factory receives the entity it is created for.
        registry.registerFor(class_1308.class, MOB_VECTOR, MobVectorComponent::new);
        registry.registerFor(class_1542.class, ITEM_FOOD_VECTOR, ItemFoodVectorComponent::new);
        registry.registerFor(class_1496.class, HORSE_FOOD_VECTOR, HorseFoodVectorComponent::new);
        registry.registerFor(class_7264.class, CHEST_BOAT_FOOD_VECTOR, ChestBoatFoodVectorComponent::new);
        registry.registerFor(class_1693.class, MINECART_FOOD_VECTOR, MinecartFoodVectorComponent::new);
    }

    /**
     * Scoreboard components exist once per scoreboard and are not tied to any player, so no
     * respawn copy strategy applies; all four keys registered here act as world-wide storage.
     */
    @Override
    public void registerScoreboardComponentFactories(ScoreboardComponentFactoryRegistry registry) {
        registry.registerScoreboardComponent(DISEASE_STORAGE, DiseaseStorageComponent::new);
        registry.registerScoreboardComponent(MOLECULE_STORAGE, MoleculeStorageComponent::new);
        registry.registerScoreboardComponent(MEDICATION_STORAGE, MedicationStorageComponent::new);
        registry.registerScoreboardComponent(WORLD_ELEMENT_MAPPING, WorldElementMappingComponent::new);
    }

    @Override
    public void registerBlockComponentFactories(BlockComponentFactoryRegistry registry) {
        // The container food vector is the only block-level component, created once for each block
        // entity of class_2624 or a subclass.
        registry.registerFor(class_2624.class, CONTAINER_FOOD_VECTOR, ContainerFoodVectorComponent::new);
    }
}

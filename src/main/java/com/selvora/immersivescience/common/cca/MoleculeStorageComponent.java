/*
 * Maintains a per-scoreboard registry of molecules keyed by UUID, plus maps from items to their
 * primary molecule, from reactant pairs to products, from items to source profiles, and from
 * molecules to discoverers and player-given names. New molecules always enter through
 * findOrRegister, which deduplicates by StructureKey through the in-memory structureIndex, so
 * equal structures share one UUID. Items resolve to molecules from curated source data, then
 * starter blueprints, then graph generation that needs the server. Reaction methods check
 * eligibility, build a balanced plan, register its outcomes and cache the result. readFromNbt
 * loads the saved maps, rebuilds the index, runs schema-gated migrations and clears the reaction
 * caches, and writeToNbt stamps the current schema version.
 */
package com.selvora.immersivescience.common.cca;

import com.welnoza.zine.common.util.codec.DataHelper;
import com.mojang.serialization.Codec;
import com.selvora.immersivescience.common.chemistry.ChemistryConstants;
import com.selvora.immersivescience.common.chemistry.blueprint.BlueprintGraphBuilder;
import com.selvora.immersivescience.common.chemistry.blueprint.IupacNamer;
import com.selvora.immersivescience.common.chemistry.blueprint.MoleculeBlueprint;
import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.Bonds;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraphBuilder;
import com.selvora.immersivescience.common.chemistry.graph.Pos;
import com.selvora.immersivescience.common.chemistry.graph.ValenceValidator;
import com.selvora.immersivescience.common.chemistry.key.StructureKey;
import com.selvora.immersivescience.common.chemistry.properties.DissolutionChemistry;
import com.selvora.immersivescience.common.chemistry.reaction.BalancedReactionPlan;
import com.selvora.immersivescience.common.chemistry.reaction.FermentationChemistry;
import com.selvora.immersivescience.common.chemistry.reaction.ReactionDefinition;
import com.selvora.immersivescience.common.chemistry.reaction.ReactionEligibility;
import com.selvora.immersivescience.common.chemistry.source.CuratedSourceChemistry;
import com.selvora.immersivescience.common.chemistry.source.ItemChemicalProfile;
import com.selvora.immersivescience.common.chemistry.source.SourceCategory;
import com.selvora.immersivescience.common.chemistry.source.SourceProfileGenerator;
import com.selvora.immersivescience.common.chemistry.species.CovalentSpecies;
import com.selvora.immersivescience.common.chemistry.species.ElementalSpecies;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.molecule.Reactants;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModComponents;
import com.selvora.immersivescience.core.chemistry.ModFormedGroups;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_269;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4844;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;
import org.ladysnake.cca.api.v3.component.Component;

public class MoleculeStorageComponent implements Component {

    /**
     * Holds the codec layout in a nested class, so DATA_HELPER is built when Persistence is first
     * used, on the first read or write. structureIndex and both reaction caches are not among the
     * stored fields, so they exist only in memory and readFromNbt rebuilds or clears them.
     */
    private static final class Persistence {
        /**
         * The "molecules" and "reactants" fields are written as lists of named entries, the second
         * with the Reactants under "reactants" and the product UUID under "molecule". The schema
         * version falls back to 0 when absent, which routes such saves through every migration
         * whose threshold is above 0.
         */
        private static final DataHelper<MoleculeStorageComponent> DATA_HELPER = DataHelper.<MoleculeStorageComponent>builder()
                .mapField(ModUtil.entryMapCodec(class_4844.field_25122.fieldOf("uuid"), Molecule.CODEC.fieldOf("molecule")), "molecules")
                .apply(MoleculeStorageComponent::getMolecules)
                .mapFieldOf(class_7923.field_41178.method_39673(), class_4844.field_25122, "item_reactants")
                .apply(MoleculeStorageComponent::getItemReactants)
                .mapField(ModUtil.entryMapCodec(Reactants.CODEC.fieldOf("reactants"), class_4844.field_25122.fieldOf("molecule")), "reactants")
                .apply(MoleculeStorageComponent::getReactants)
                .mapFieldOf(class_7923.field_41178.method_39673(), ItemChemicalProfile.CODEC, "source_profiles")
                .apply(MoleculeStorageComponent::getSourceProfiles)
                .mapFieldOf(class_4844.field_25122, class_4844.field_25122, "molecule_discoverers")
                .apply(MoleculeStorageComponent::getDiscoverers)
                .mapFieldOf(class_4844.field_25122, Codec.STRING, "molecule_common_names")
                .apply(MoleculeStorageComponent::getDiscoveryNames)
                .intField("chemistry_schema_version")
                .apply(0, MoleculeStorageComponent::getSchemaVersion, MoleculeStorageComponent::setSchemaVersion)
                .build();
    }

    /**
     * Lets the component reach WorldElementMappingComponent on the same scoreboard, for the
     * generation salt and legacy mapping setup.
     */
    private final class_269 scoreboard;

    /**
     * When null, getOrCreateUUID and getOrCreateSourceProfile throw NullPointerException through
     * requireNonNull, and readFromNbt skips the legacy mapping step.
     */
    @Nullable
    private final MinecraftServer server;

    /**
     * Master store; every UUID value held in the other maps and caches is meant to be a key here.
     */
    private final Map<UUID, Molecule> molecules = new Object2ObjectOpenHashMap<>();

    /**
     * Item to primary molecule, filled lazily by getOrCreateUUID and backfilled by the curated
     * migration.
     */
    private final Map<class_1792, UUID> itemReactants = new Reference2ObjectOpenHashMap<>();

    /**
     * Reactant pair to the first major product recorded for it; later plans for the same pair do
     * not overwrite it.
     */
    private final Map<Reactants, UUID> reactants = new Object2ObjectOpenHashMap<>();

    private final Map<class_1792, ItemChemicalProfile> sourceProfiles = new Reference2ObjectOpenHashMap<>();

    /**
     * Molecule UUID to the player UUID that claimed it first.
     */
    private final Map<UUID, UUID> discoverers = new Object2ObjectOpenHashMap<>();

    private final Map<UUID, String> discoveryNames = new Object2ObjectOpenHashMap<>();

    /**
     * One UUID per structure, used by findOrRegister to deduplicate; a structure present under
     * several UUIDs maps to only one of them.
     */
    private final Map<StructureKey, UUID> structureIndex = new Object2ObjectOpenHashMap<>();

    /**
     * Both caches are keyed by reaction definition id plus reactant pair, and are cleared on load
     * because migrations can change stored structures.
     */
    private final Map<ReactionProductKey, UUID> reactionProductCache = new Object2ObjectOpenHashMap<>();

    private final Map<ReactionProductKey, RegisteredBalancedReactionPlan> balancedReactionCache = new Object2ObjectOpenHashMap<>();

    private int schemaVersion;

    public MoleculeStorageComponent(class_269 scoreboard, @Nullable MinecraftServer server) {
        this.scoreboard = scoreboard;
        this.server = server;
    }

    /**
     * The world and entity overloads chain into this one through method_8428 and method_5770, so
     * they all return the component attached to the same scoreboard.
     */
    public static MoleculeStorageComponent get(class_269 scoreboard) {
        return ModComponents.MOLECULE_STORAGE.get(scoreboard);
    }

    public static MoleculeStorageComponent get(class_1937 world) {
        return get(world.method_8428());
    }

    public static MoleculeStorageComponent get(class_1297 entity) {
        return get(entity.method_5770());
    }

    @Nullable
    public Molecule get(UUID uuid) {
        return molecules.get(uuid);
    }

    /**
     * Resolves an item once and caches the UUID per item. The molecule comes from the first
     * compound of a curated profile if one exists, else from a starter blueprint, else from
     * MoleculeGraphBuilder using the server. Because findOrRegister deduplicates by structure, two
     * items whose molecules share a structure end up with the same UUID.
     */
    public UUID getOrCreateUUID(class_1792 item) {
        MinecraftServer server = Objects.requireNonNull(this.server);
        return itemReactants.computeIfAbsent(item, key -> {
            Molecule molecule = CuratedSourceChemistry.profile(class_7923.field_41178.method_10221(key))
                    .map(profile -> profile.compounds().getFirst().molecule())
                    .orElseGet(() -> starterBlueprint(key)
                    .map(this::buildBlueprintMolecule)
                    .orElseGet(() -> MoleculeGraphBuilder.generate(server, key)));
            return findOrRegister(molecule);
        });
    }

    /**
     * Relies on getOrCreateUUID having registered the UUID in molecules.
     */
    public Molecule getOrCreate(class_1792 item) {
        return molecules.get(getOrCreateUUID(item));
    }

    /**
     * Builds the item's profile on first request, then re-checks non-curated profiles against the
     * current category rules on every call. The stored profile is replaced when category, solvent
     * or dissolution differ, so profiles saved under older rules are corrected the first time they
     * are read.
     */
    public ItemChemicalProfile getOrCreateSourceProfile(class_1792 item) {
        MinecraftServer server = Objects.requireNonNull(this.server);
        WorldElementMappingComponent mapping = WorldElementMappingComponent.get(scoreboard);
        // Must run before getGenerationSalt so the salt comes from a generated mapping; the same
        // salt seeds the count, yields, solvent and dissolution below.
        mapping.ensureGenerated();
        long salt = mapping.getGenerationSalt();
        ItemChemicalProfile profile = sourceProfiles.computeIfAbsent(item, source -> {
            Optional<CuratedSourceChemistry.ProfileDefinition> curated = CuratedSourceChemistry.profile(class_7923.field_41178.method_10221(source));
            // Curated items skip generation entirely and use the fixed compound list.
            if (curated.isPresent()) return createCuratedSourceProfile(source, curated.get());
            int count = SourceProfileGenerator.componentCount(source, salt);
            List<ItemChemicalProfile.Component> components = new ArrayList<>(count);
            // Component 0 is always the item's primary molecule, so the profile and
            // getOrCreateUUID agree on it.
            var primary = getOrCreateUUID(source);
            components.add(new ItemChemicalProfile.Component(primary, SourceProfileGenerator.yieldParts(source, salt, 0)));
            for (int index = 1; index < count; index++) {
                // Derives a distinct seed per extra component by XORing the salt, the hash of the
                // id string from method_10221 and index times a fixed multiplier; index 1 mixes in
                // the multiplier itself, index 2 its double after long overflow, and so on.
                long componentSeed = mapping.getGenerationSalt() ^ class_7923.field_41178.method_10221(source).toString().hashCode() ^ ((long)index * -7046029254386353131L);
                Molecule molecule = MoleculeGraphBuilder.generate(server, componentSeed);
                // Generated extra molecules go through findOrRegister, so a component matching an
                // existing structure reuses that UUID.
                components.add(new ItemChemicalProfile.Component(findOrRegister(molecule), SourceProfileGenerator.yieldParts(source, salt, index)));
            }
            return new ItemChemicalProfile(SourceProfileGenerator.category(source),
                SourceProfileGenerator.solvent(source, salt), List.copyOf(components),
                SourceProfileGenerator.dissolution(source, salt));
        });

        // Curated profiles are returned as stored, with none of the corrections below.
        if (CuratedSourceChemistry.profile(class_7923.field_41178.method_10221(item)).isPresent()) return profile;

        SourceCategory correctedCategory = SourceProfileGenerator.category(item);
        // MINERAL sources are forced to ACID and PLANT, BIOLOGICAL and FOOD to WATER, while
        // INDUSTRIAL and GENERAL keep whatever solvent was stored. For example, a stored PLANT
        // profile with ACID is rewritten with WATER.
        ItemChemicalProfile.Solvent correctedSolvent = switch (correctedCategory) {
            case MINERAL -> ItemChemicalProfile.Solvent.ACID;
            case PLANT, BIOLOGICAL, FOOD -> ItemChemicalProfile.Solvent.WATER;
            case INDUSTRIAL, GENERAL -> profile.solvent();
        };
        boolean categoryChanged = profile.category() != correctedCategory;
        DissolutionChemistry.Requirement correctedDissolution = correctedDissolutionRequirement(
                class_7923.field_41178.method_10221(item), profile.dissolution());
        // Writes back only when something changed, keeping the stored instance otherwise.
        if (categoryChanged || profile.solvent() != correctedSolvent
                || !correctedDissolution.equals(profile.dissolution())) {
            profile = new ItemChemicalProfile(correctedCategory, correctedSolvent,
                    profile.components(), correctedDissolution);
            sourceProfiles.put(item, profile);
        }
        return profile;
    }

    /**
     * Index 0 goes through getOrCreateUUID so the primary mapping for the item is created or
     * reused; later compounds are deduplicated by structure. Yield parts come straight from the
     * definition.
     */
    private ItemChemicalProfile createCuratedSourceProfile(class_1792 source,
                                                           CuratedSourceChemistry.ProfileDefinition definition) {
        List<ItemChemicalProfile.Component> components = new ArrayList<>(definition.compounds().size());
        var primary = getOrCreateUUID(source);
        for (int index = 0; index < definition.compounds().size(); index++) {
            var compound = definition.compounds().get(index);
            var uuid = index == 0 ? primary : findOrRegister(compound.molecule());
            components.add(new ItemChemicalProfile.Component(uuid, compound.yieldParts()));
        }
        return new ItemChemicalProfile(definition.category(), definition.solvent(), List.copyOf(components),
                definition.dissolution());
    }

    /**
     * Starter reagent sources always get a solvation requirement; every other source keeps its
     * persisted requirement unchanged.
     */
    static DissolutionChemistry.Requirement correctedDissolutionRequirement(
            class_2960 sourceId, DissolutionChemistry.Requirement persisted) {
        return SourceProfileGenerator.isStarterReagentSource(sourceId)
                ? DissolutionChemistry.Requirement.solvation()
                : persisted;
    }

    /**
     * Reads the item's stored primary and profile, delegates to migrateStarterReagentData, and
     * stores the result only when it is a new profile instance. The returned flag also reports
     * molecule upgrades made in place.
     */
    boolean migrateStarterReagentMapping(int loadedSchemaVersion, class_1792 item, class_2960 sourceId) {
        UUID persistedPrimary = itemReactants.get(item);
        ItemChemicalProfile profile = sourceProfiles.get(item);
        StarterMigrationResult result = migrateStarterReagentData(
                loadedSchemaVersion, persistedPrimary, profile, sourceId);
        if (result.profile() != null && result.profile() != profile)
            sourceProfiles.put(item, result.profile());
        return result.changed();
    }

    /**
     * Does nothing when the loaded version already reaches the starter threshold, the id has no
     * starter blueprint, or no primary UUID was persisted. Otherwise it upgrades the primary
     * molecule in place, then rebuilds the profile with the starter category, WATER and the
     * corrected dissolution if any of the three differ, keeping the components as they were.
     */
    StarterMigrationResult migrateStarterReagentData(int loadedSchemaVersion, @Nullable UUID persistedPrimary,
                                                     @Nullable ItemChemicalProfile profile, class_2960 sourceId) {
        if (loadedSchemaVersion >= ChemistryConstants.STARTER_REAGENT_ANCHOR_SCHEMA_VERSION)
            return new StarterMigrationResult(false, profile);
        MoleculeBlueprint blueprint = starterBlueprint(sourceId).orElse(null);
        if (blueprint == null || persistedPrimary == null) return new StarterMigrationResult(false, profile);
        boolean changed = upgradeStarterMoleculeInPlace(persistedPrimary, blueprint);
        // With no profile the result still reports whether the molecule itself was upgraded.
        if (profile == null) return new StarterMigrationResult(changed, null);
        List<ItemChemicalProfile.Component> components = profile.components();
        boolean categoryChanged = profile.category() != starterCategory(sourceId);
        boolean solventChanged = profile.solvent() != ItemChemicalProfile.Solvent.WATER;
        DissolutionChemistry.Requirement dissolution = correctedDissolutionRequirement(
                sourceId, profile.dissolution());
        boolean dissolutionChanged = !dissolution.equals(profile.dissolution());
        if (!categoryChanged && !solventChanged && !dissolutionChanged) {
            return new StarterMigrationResult(changed, profile);
        }
        return new StarterMigrationResult(true, new ItemChemicalProfile(
                starterCategory(sourceId), ItemChemicalProfile.Solvent.WATER,
                components, dissolution));
    }

    record StarterMigrationResult(boolean changed, @Nullable ItemChemicalProfile profile) {}

    /**
     * Runs once per load, only for saves older than the starter threshold, over a snapshot of the
     * item keys.
     */
    private void migrateStarterReagentMappings(int loadedSchemaVersion) {
        if (loadedSchemaVersion >= ChemistryConstants.STARTER_REAGENT_ANCHOR_SCHEMA_VERSION) return;
        for (class_1792 item : List.copyOf(itemReactants.keySet())) {
            migrateStarterReagentMapping(loadedSchemaVersion, item,
                    class_7923.field_41178.method_10221(item));
        }
    }

    /**
     * Same read, delegate and write-back pattern as the starter migration. It also backfills a
     * missing primary mapping from the first profile component; putIfAbsent keeps any mapping that
     * appeared meanwhile.
     */
    boolean migrateCuratedSourceMapping(int loadedSchemaVersion, class_1792 item, class_2960 sourceId) {
        UUID persistedPrimary = itemReactants.get(item);
        ItemChemicalProfile profile = sourceProfiles.get(item);
        CuratedMigrationResult result = migrateCuratedSourceData(
                loadedSchemaVersion, persistedPrimary, profile, sourceId);
        if (result.profile() != null && result.profile() != profile) {
            sourceProfiles.put(item, result.profile());
        }
        if (persistedPrimary == null && profile != null && !profile.components().isEmpty()) {
            itemReactants.putIfAbsent(item, profile.components().getFirst().speciesId());
        }
        return result.changed();
    }

    /**
     * Skips saves at or above the curated threshold and ids without a curated definition. The
     * persisted primary is upgraded to the first curated compound, and each profile component is
     * upgraded to a curated compound chosen by index modulo the compound count. For example, three
     * components against two compounds map to compounds 0, 1, 0.
     */
    CuratedMigrationResult migrateCuratedSourceData(int loadedSchemaVersion, @Nullable UUID persistedPrimary,
                                                    @Nullable ItemChemicalProfile profile, class_2960 sourceId) {
        if (loadedSchemaVersion >= ChemistryConstants.CURATED_SOURCE_PROFILE_SCHEMA_VERSION) return new CuratedMigrationResult(false, profile);
        CuratedSourceChemistry.ProfileDefinition definition = CuratedSourceChemistry.profile(sourceId).orElse(null);
        if (definition == null) return new CuratedMigrationResult(false, profile);

        boolean changed = false;
        if (persistedPrimary != null) {
            changed |= upgradeMoleculeInPlace(persistedPrimary, definition.compounds().getFirst().molecule());
        }
        ItemChemicalProfile migratedProfile = profile;
        if (profile != null) {
            List<ItemChemicalProfile.Component> components = profile.components();
            for (int index = 0; index < components.size(); index++) {
                var compound = definition.compounds().get(index % definition.compounds().size());
                changed |= upgradeMoleculeInPlace(components.get(index).speciesId(), compound.molecule());
            }
            List<ItemChemicalProfile.Component> expanded = new ArrayList<>(components);
            // Collects the structures already covered by the profile so the next loop appends only
            // curated compounds it lacks; a missing molecule contributes nothing.
            HashSet<StructureKey> represented = new HashSet<>();
            for (ItemChemicalProfile.Component component : components) {
                Molecule molecule = molecules.get(component.speciesId());
                if (molecule != null) represented.add(StructureKey.of(molecule));
            }
            for (var compound : definition.compounds()) {
                Molecule molecule = compound.molecule();
                // HashSet.add returns false for a structure already present, which also stops the
                // same curated structure being appended twice.
                if (!represented.add(StructureKey.of(molecule))) continue;
                expanded.add(new ItemChemicalProfile.Component(findOrRegister(molecule), compound.yieldParts()));
                changed = true;
            }
            // A new profile is built only when components were appended; otherwise the original
            // instance is returned and the wrapper skips the write.
            if (expanded.size() != components.size()) {
                migratedProfile = new ItemChemicalProfile(profile.category(), profile.solvent(),
                        List.copyOf(expanded), profile.dissolution());
            }
        }
        return new CuratedMigrationResult(changed, migratedProfile);
    }

    record CuratedMigrationResult(boolean changed, @Nullable ItemChemicalProfile profile) {}

    /**
     * Unites items from both maps, so an item with only a profile or only a primary is still
     * migrated; the LinkedHashSet drops duplicates and keeps insertion order.
     */
    private void migrateCuratedSourceMappings(int loadedSchemaVersion) {
        if (loadedSchemaVersion >= ChemistryConstants.CURATED_SOURCE_PROFILE_SCHEMA_VERSION) return;
        LinkedHashSet<class_1792> sources = new LinkedHashSet<>(itemReactants.keySet());
        sources.addAll(sourceProfiles.keySet());
        for (class_1792 item : sources) {
            migrateCuratedSourceMapping(loadedSchemaVersion, item,
                    class_7923.field_41178.method_10221(item));
        }
    }

    /**
     * Returns false when the stored molecule already has the curated structure and systematic
     * name, only re-pointing the index at this UUID. Otherwise it swaps in the curated species,
     * attributes, systematic name and blueprint while keeping the stored name, common name and
     * colour, so every reference to the UUID stays valid. A missing molecule is replaced by the
     * curated one outright.
     */
    private boolean upgradeMoleculeInPlace(UUID persistedUuid, Molecule curated) {
        Molecule existing = molecules.get(persistedUuid);
        StructureKey curatedKey = StructureKey.of(curated);
        boolean alreadyCurated = existing != null
                && StructureKey.of(existing).equals(curatedKey)
                && existing.getSystematicName().equals(curated.getSystematicName());
        if (alreadyCurated) {
            structureIndex.put(curatedKey, persistedUuid);
            return false;
        }
        if (existing != null) {
            StructureKey oldKey = StructureKey.of(existing);
            // Removes the old structure's index entry only if it pointed at this UUID, leaving the
            // entry alone when another UUID owns that structure.
            if (persistedUuid.equals(structureIndex.get(oldKey))) structureIndex.remove(oldKey);
        }
        molecules.put(persistedUuid, existing == null ? curated : new Molecule(existing.getName(),
                existing.getCommonName(), existing.getColor(), curated.getSpecies(),
                curated.getAttributes(), curated.getSystematicName(), curated.getBlueprint()));
        structureIndex.put(curatedKey, persistedUuid);
        return true;
    }

    /**
     * Like upgradeMoleculeInPlace, but it also requires the stored blueprint to equal the starter
     * blueprint, and it writes the index entry even when nothing else changes.
     */
    private boolean upgradeStarterMoleculeInPlace(UUID persistedPrimary, MoleculeBlueprint blueprint) {
        Molecule curated = buildBlueprintMolecule(blueprint);
        StructureKey curatedKey = StructureKey.of(curated);
        Molecule existing = molecules.get(persistedPrimary);
        boolean alreadyCurated = existing != null
                && StructureKey.of(existing).equals(curatedKey)
                && existing.getBlueprint().equals(Optional.of(blueprint))
                && existing.getSystematicName().equals(curated.getSystematicName());
        if (!alreadyCurated) {
            if (existing != null) {
                StructureKey oldKey = StructureKey.of(existing);
                if (persistedPrimary.equals(structureIndex.get(oldKey))) structureIndex.remove(oldKey);
            }
            // Keep the existing name, common name and colour under the persisted UUID.
            molecules.put(persistedPrimary, existing == null ? curated : new Molecule(
                    existing.getName(), existing.getCommonName(), existing.getColor(),
                    curated.getSpecies(), curated.getAttributes(),
                    curated.getSystematicName(), Optional.of(blueprint)));
        }
        structureIndex.put(curatedKey, persistedPrimary);
        return !alreadyCurated;
    }

    /**
     * Only the id path "apple" maps to FOOD; every other starter id maps to BIOLOGICAL.
     */
    private static SourceCategory starterCategory(class_2960 sourceId) {
        return sourceId.method_12832().equals("apple")
                ? SourceCategory.FOOD
                : SourceCategory.BIOLOGICAL;
    }

    /**
     * Builds the name from both arguments, for example slot 5 and molecularity 2 give
     * "Elemental-5-2". Because findOrRegister matches on structure, the name and colour given here
     * take effect only on first registration.
     */
    public UUID getOrCreateElemental(int slotId, int molecularity) {
        Molecule molecule = new Molecule("Elemental-" + slotId + "-" + molecularity,
                ModUtil.getColor(0.55f, 0.85f), new ElementalSpecies(slotId, molecularity), Set.of());
        return findOrRegister(molecule);
    }

    /**
     * Deduplicated by structure like every other registration, so repeated calls return the same
     * UUID.
     */
    public UUID getOrCreateCarbonDioxide() {
        return findOrRegister(FermentationChemistry.carbonDioxideMolecule());
    }

    /**
     * The hand-built graph goes through findOrRegister, so if a molecule with this structure is
     * already stored its UUID is returned and the "Water" name and colour here are dropped.
     */
    public UUID getOrCreateWater() {
        var graph = new MoleculeGraph(Set.of(
                new Atom(8, Pos.ORIGIN, new Bonds((byte) 1, (byte) 1, (byte) 0), (byte) 0),
                new Atom(1, new Pos((byte) -1, (byte) 0), Bonds.NONE, (byte) 0),
                new Atom(1, new Pos((byte) -1, (byte) 1), Bonds.NONE, (byte) 0)
        ));
        var molecule = new Molecule("Water", ModUtil.getColor(0.55f, 0.15f),
                new CovalentSpecies(graph), Set.of());
        return findOrRegister(molecule);
    }

    /**
     * Gives callers outside this class the same structure-based deduplication as internal
     * registration.
     */
    public UUID registerBuiltMolecule(Molecule molecule) {
        return findOrRegister(molecule);
    }

    @Nullable
    public UUID findProductUuid(Reactants reactants) {
        return this.reactants.get(reactants);
    }

    @Nullable
    public Molecule findProduct(Reactants reactants) {
        var uuid = findProductUuid(reactants);
        return uuid == null ? null : molecules.get(uuid);
    }

    /**
     * Returns null unless the definition is an explicit structure transform, both molecules are
     * stored, both use only active slots and the definition matches the pair. A cached product is
     * trusted only while its molecule is still stored; otherwise the full balanced plan is built
     * and its major product returned.
     */
    @Nullable
    public UUID getOrCreateReactionProduct(ReactionDefinition definition, UUID firstUuid, UUID secondUuid) {
        if (!definition.isExplicitStructureTransform()) return null;
        var first = get(firstUuid);
        var second = get(secondUuid);
        if (first == null || second == null) return null;
        if (!ReactionEligibility.usesOnlyActiveSlots(first)
                || !ReactionEligibility.usesOnlyActiveSlots(second)
                || !definition.matches(first, second)) return null;
        var cacheKey = new ReactionProductKey(definition.id(), new Reactants(firstUuid, secondUuid));
        var cachedProduct = reactionProductCache.get(cacheKey);
        if (cachedProduct != null && molecules.containsKey(cachedProduct)) {
            return cachedProduct;
        }
        var registered = getOrCreateBalancedReactionPlan(definition, firstUuid, secondUuid);
        return registered == null ? null : registered.majorProduct().uuid();
    }

    /**
     * Performs the same eligibility checks except definition.matches, leaving plan construction to
     * decide. A cached plan is reused only while its target, reagent and every outcome are still
     * stored.
     */
    @Nullable
    public RegisteredBalancedReactionPlan getOrCreateBalancedReactionPlan(ReactionDefinition definition,
                                                                          UUID firstUuid, UUID secondUuid) {
        if (!definition.isExplicitStructureTransform()) return null;
        var first = get(firstUuid);
        var second = get(secondUuid);
        if (first == null || second == null
                || !ReactionEligibility.usesOnlyActiveSlots(first)
                || !ReactionEligibility.usesOnlyActiveSlots(second)) {
            return null;
        }

        var cacheKey = new ReactionProductKey(definition.id(), new Reactants(firstUuid, secondUuid));
        var cached = balancedReactionCache.get(cacheKey);
        if (cached != null && cached.allSpeciesPresent(molecules)) return cached;

        var plan = definition.balancedPlan(first, second).orElse(null);
        if (plan == null) return null;
        UUID targetUuid;
        UUID reagentUuid;
        // Maps the plan's target and reagent back to the input UUIDs, first by object identity and
        // then by structure in either order. If neither orientation fits, null is returned before
        // anything is registered or cached.
        if (plan.target().molecule() == first && plan.reagent().molecule() == second) {
            targetUuid = firstUuid;
            reagentUuid = secondUuid;
        } else if (plan.target().molecule() == second && plan.reagent().molecule() == first) {
            targetUuid = secondUuid;
            reagentUuid = firstUuid;
        } else {
            var targetKey = StructureKey.of(plan.target().molecule());
            var reagentKey = StructureKey.of(plan.reagent().molecule());
            if (targetKey.equals(StructureKey.of(first)) && reagentKey.equals(StructureKey.of(second))) {
                targetUuid = firstUuid;
                reagentUuid = secondUuid;
            } else if (targetKey.equals(StructureKey.of(second)) && reagentKey.equals(StructureKey.of(first))) {
                targetUuid = secondUuid;
                reagentUuid = firstUuid;
            } else {
                return null;
            }
        }

        // Registering outcomes may add new molecules, so the molecule count and the entries in
        // molecules can grow during this call.
        var major = registerOutcome(plan.majorProduct());
        var coproducts = plan.coproducts().stream().map(this::registerOutcome).toList();
        var registered = new RegisteredBalancedReactionPlan(
                plan, targetUuid, reagentUuid, major, coproducts);
        // Both caches take the new plan, but the reactants map uses putIfAbsent, so a product
        // already recorded for this pair under another definition stays recorded.
        balancedReactionCache.put(cacheKey, registered);
        reactionProductCache.put(cacheKey, major.uuid());
        reactants.putIfAbsent(new Reactants(firstUuid, secondUuid), major.uuid());
        return registered;
    }

    /**
     * Registers the outcome's molecule and, when the stored copy lacks a systematic name or
     * blueprint that the generated one has, fills only the missing part. For example, a stored
     * molecule with a systematic name but no blueprint keeps its name and gains the generated
     * blueprint. Coefficient and role are copied from the plan.
     */
    private RegisteredOutcome registerOutcome(BalancedReactionPlan.Outcome outcome) {
        var uuid = findOrRegister(outcome.molecule());
        var existing = molecules.get(uuid);
        var generated = outcome.molecule();
        if (existing != null
                && ((existing.getSystematicName().isEmpty() && generated.getSystematicName().isPresent())
                || (existing.getBlueprint().isEmpty() && generated.getBlueprint().isPresent()))) {
            molecules.put(uuid, new Molecule(existing.getName(), existing.getCommonName(),
                    existing.getColor(), existing.getSpecies(), existing.getAttributes(),
                    existing.getSystematicName().isPresent() ? existing.getSystematicName()
                            : generated.getSystematicName(),
                    existing.getBlueprint().isPresent() ? existing.getBlueprint()
                            : generated.getBlueprint()));
        }
        return new RegisteredOutcome(uuid, outcome.coefficient(), outcome.role());
    }

    /**
     * Returns true only for the first claim on a molecule; a repeat claim, even by the same
     * player, returns false and leaves the owner unchanged.
     */
    public boolean claimDiscovery(UUID moleculeUuid, UUID playerUuid) {
        return discoverers.putIfAbsent(moleculeUuid, playerUuid) == null;
    }

    /**
     * An unclaimed molecule has no discoverer, so this returns false for every player.
     */
    public boolean isDiscoverer(UUID moleculeUuid, UUID playerUuid) {
        return playerUuid.equals(discoverers.get(moleculeUuid));
    }

    /**
     * Reads the common name stored on the molecule itself, which is separate from the player-set
     * names in discoveryNames.
     */
    public Optional<String> getCommonName(UUID moleculeUuid) {
        var molecule = molecules.get(moleculeUuid);
        return molecule == null ? Optional.empty() : molecule.getCommonName();
    }

    public Optional<String> getDiscoveryName(UUID moleculeUuid) {
        return Optional.ofNullable(discoveryNames.get(moleculeUuid));
    }

    /**
     * Only the recorded discoverer may set the name; the new name replaces any earlier one with no
     * check on its content.
     */
    public boolean renameDiscoveryName(UUID moleculeUuid, UUID playerUuid, String name) {
        if (!isDiscoverer(moleculeUuid, playerUuid)) return false;
        discoveryNames.put(moleculeUuid, name);
        return true;
    }

    /**
     * These getters return the live maps, not copies, so changes through them alter stored state
     * and are saved on the next write.
     */
    public Map<UUID, UUID> getDiscoverers() {
        return discoverers;
    }

    public Map<UUID, String> getDiscoveryNames() {
        return discoveryNames;
    }

    /**
     * The only place in this class that creates a molecule UUID. A structure already indexed
     * returns its UUID and the passed molecule is discarded; otherwise a new UUID from
     * class_3532.method_15394 is stored in both molecules and structureIndex.
     */
    private UUID findOrRegister(Molecule molecule) {
        var key = StructureKey.of(molecule);
        var existing = structureIndex.get(key);
        if (existing != null) return existing;
        var uuid = class_3532.method_15394();
        molecules.put(uuid, molecule);
        structureIndex.put(key, uuid);
        return uuid;
    }

    static Optional<MoleculeBlueprint> starterBlueprint(class_1792 item) {
        return starterBlueprint(class_7923.field_41178.method_10221(item));
    }

    /**
     * Only the ids built from "apple" and "rotten_flesh" have starter blueprints; every other id
     * returns empty, which sends callers to curated data or generation.
     */
    static Optional<MoleculeBlueprint> starterBlueprint(class_2960 itemId) {
        if (itemId.equals(class_2960.method_60656("apple"))) {
            return Optional.of(MoleculeBlueprint.of(2, Optional.empty(),
                    Optional.of(new MoleculeBlueprint.PrincipalGroup(
                            MoleculeBlueprint.PrincipalGroupKind.CARBOXYLIC_ACID, 1)),
                    List.of()));
        }
        if (itemId.equals(class_2960.method_60656("rotten_flesh"))) {
            return Optional.of(MoleculeBlueprint.of(3, Optional.empty(),
                    Optional.of(new MoleculeBlueprint.PrincipalGroup(
                            MoleculeBlueprint.PrincipalGroupKind.AMINE, 1)),
                    List.of()));
        }
        return Optional.empty();
    }

    /**
     * Throws IllegalStateException when the built graph fails valence validation or lacks complete
     * neutral valences, so a bad blueprint stops resolution instead of registering. The
     * placeholder name uses the current count plus one, for example "Compound-5" with four stored
     * molecules, and it is dropped if findOrRegister finds the structure already stored.
     */
    private Molecule buildBlueprintMolecule(MoleculeBlueprint blueprint) {
        MoleculeGraph graph = BlueprintGraphBuilder.build(blueprint);
        ValenceValidator.requireValid(graph);
        if (!ValenceValidator.hasCompleteNeutralValences(graph)) {
            throw new IllegalStateException(
                    "Blueprint product has incomplete neutral valences: " + blueprint);
        }
        String systematicName = IupacNamer.name(blueprint);
        String canonical = StructureKey.of(graph).canonical();
        // The hue is derived from the canonical string's hash so equal structures get equal
        // colours; floorMod keeps it non-negative, for example a hash of -30 gives 330 and a hue
        // of about 0.917.
        float hue = Math.floorMod(canonical.hashCode(), 360) / 360.0f;
        return new Molecule("Compound-" + (getMoleculeCount() + 1), Optional.empty(),
                ModUtil.getColor(hue, 0.5f), new CovalentSpecies(graph),
                ModFormedGroups.computeAttributes(graph), Optional.of(systematicName),
                Optional.of(blueprint));
    }

    public boolean contains(UUID uuid) {
        return molecules.containsKey(uuid);
    }

    public Map<UUID, Molecule> getMolecules() {
        return molecules;
    }

    public Map<class_1792, UUID> getItemReactants() {
        return itemReactants;
    }

    public Map<Reactants, UUID> getReactants() {
        return reactants;
    }

    public Map<class_1792, ItemChemicalProfile> getSourceProfiles() {
        return sourceProfiles;
    }

    public int getMoleculeCount() {
        return molecules.size();
    }

    public int getSchemaVersion() {
        return schemaVersion;
    }

    private void setSchemaVersion(int schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    /**
     * Clears every map and cache but leaves schemaVersion at its current value.
     */
    public void reset() {
        molecules.clear();
        itemReactants.clear();
        reactants.clear();
        reactionProductCache.clear();
        balancedReactionCache.clear();
        structureIndex.clear();
        sourceProfiles.clear();
        discoverers.clear();
        discoveryNames.clear();
    }

    /**
     * The order matters: the raw maps are loaded first, then the structure index is rebuilt
     * because both migrations look up and write through it, then starter and curated migrations
     * run against the version that was loaded. The caches are cleared last since migrations can
     * change structures behind cached UUIDs. The version is then set to current so later saves are
     * not migrated again.
     */
    public void readFromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        Persistence.DATA_HELPER.read(nbt, registries, this);
        int loadedSchemaVersion = schemaVersion;
        // Legacy mapping setup runs only when some loaded molecule reports a legacy migration and
        // a server is present.
        if (molecules.values().stream().anyMatch(Molecule::wasMigratedFromLegacy) && server != null)
            WorldElementMappingComponent.get(scoreboard).initializeLegacyMapping();
        rebuildStructureIndex();
        migrateStarterReagentMappings(loadedSchemaVersion);
        migrateCuratedSourceMappings(loadedSchemaVersion);
        reactionProductCache.clear();
        balancedReactionCache.clear();
        schemaVersion = ChemistryConstants.CURRENT_SCHEMA_VERSION;
    }

    /**
     * The first pass indexes every molecule, and when several UUIDs share a structure the one
     * visited last in map iteration wins. The second pass then hands the entry to a starter item's
     * UUID whose stored blueprint equals the expected starter blueprint.
     */
    private void rebuildStructureIndex() {
        structureIndex.clear();
        for (var entry : molecules.entrySet()) {
            structureIndex.put(StructureKey.of(entry.getValue()), entry.getKey());
        }
        // Starter items whose stored blueprint matches the expected one take the
        // index entry for their structure.
        for (var entry : itemReactants.entrySet()) {
            Molecule molecule = molecules.get(entry.getValue());
            if (molecule == null) continue;
            Optional<MoleculeBlueprint> expected = starterBlueprint(
                    class_7923.field_41178.method_10221(entry.getKey()));
            if (expected.isPresent() && molecule.getBlueprint().equals(expected)) {
                structureIndex.put(StructureKey.of(molecule), entry.getValue());
            }
        }
    }

    /**
     * Stamps the current version before writing so the saved field matches the layout just
     * written.
     */
    public void writeToNbt(class_2487 nbt, class_7225.class_7874 registries) {
        schemaVersion = ChemistryConstants.CURRENT_SCHEMA_VERSION;
        Persistence.DATA_HELPER.write(nbt, registries, this);
    }

    /**
     * Combines the definition id with the reactant pair so one pair can cache a different result
     * per reaction definition.
     */
    private record ReactionProductKey(class_2960 definitionId, Reactants reactants) {}

    /**
     * Rejects a null UUID or role and any coefficient of zero or less, so every registered outcome
     * has a positive stoichiometric count.
     */
    public record RegisteredOutcome(UUID uuid, int coefficient,
                                    BalancedReactionPlan.OutcomeRole role) {
        public RegisteredOutcome {
            Objects.requireNonNull(uuid, "uuid");
            Objects.requireNonNull(role, "role");
            if (coefficient <= 0) {
                throw new IllegalArgumentException("Outcome coefficient must be positive");
            }
        }
    }

    /**
     * The coproduct list is copied on construction, so later changes to the caller's list do not
     * reach the record.
     */
    public record RegisteredBalancedReactionPlan(BalancedReactionPlan plan,
                                                 UUID targetUuid, UUID reagentUuid,
                                                 RegisteredOutcome majorProduct,
                                                 List<RegisteredOutcome> coproducts) {
        public RegisteredBalancedReactionPlan {
            Objects.requireNonNull(plan, "plan");
            Objects.requireNonNull(targetUuid, "targetUuid");
            Objects.requireNonNull(reagentUuid, "reagentUuid");
            Objects.requireNonNull(majorProduct, "majorProduct");
            coproducts = List.copyOf(coproducts);
        }

        /**
         * Returns the major product first, then the coproducts in plan order, as a new
         * unmodifiable list on each call.
         */
        public List<RegisteredOutcome> outcomes() {
            var outcomes = new ArrayList<RegisteredOutcome>(1 + coproducts.size());
            outcomes.add(majorProduct);
            outcomes.addAll(coproducts);
            return List.copyOf(outcomes);
        }

        /**
         * Used by getOrCreateBalancedReactionPlan to discard a cached plan once any species it
         * names has left the molecule store.
         */
        private boolean allSpeciesPresent(Map<UUID, Molecule> molecules) {
            return molecules.containsKey(targetUuid)
                    && molecules.containsKey(reagentUuid)
                    && outcomes().stream().allMatch(outcome -> molecules.containsKey(outcome.uuid()));
        }
    }
}

/*
 * Tracks a player's diseases on the server: latent (contracted but dormant) and active disease
 * UUIDs, links from food items to diseases, and the set of effects that the active diseases
 * produce. Each server tick counts down a cooldown, and when it runs out latent diseases roll to
 * activate and active diseases roll to weaken or spread to nearby players. Any change sets a dirty
 * flag, and the next tick uses it to rebuild the effect set, applying new effects and removing
 * lost ones, then syncs to the client. DATA_HELPER describes one schema used for both NBT saves
 * and sync packets. Treatment with a matching molecule removes a disease and grants immunity.
 */
package com.selvora.immersivescience.common.cca;

import com.welnoza.zine.common.util.codec.DataHelper;
import com.selvora.immersivescience.common.disease.Disease;
import com.selvora.immersivescience.common.disease.DiseaseState;
import com.selvora.immersivescience.common.disease.effect.DiseaseEffect;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.network.RecoveryToastS2CPayload;
import com.selvora.immersivescience.common.network.SicknessToastS2CPayload;
import com.selvora.immersivescience.common.util.FoodborneStorage;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModComponents;
import com.selvora.immersivescience.core.ModGameRules;
import com.selvora.immersivescience.core.ModRegistries;
import com.selvora.immersivescience.core.ModRegistryKeys;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4844;
import net.minecraft.class_5819;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_9129;
import net.minecraft.class_9135;

import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

public class DiseasesComponent implements ServerTickingComponent, AutoSyncedComponent {
    /**
     * Health a disease starts with when it becomes active; each failed strength roll lowers it by
     * one, and failing at 1 removes it, so ten failed rolls end a disease.
     */
    public static final int MAX_DISEASE_HEALTH = 10;
    /**
     * Passed with the current world time to grantTemporaryProtection after a natural recovery;
     * contract and tickLatent consult it through isProtected.
     */
    public static final long NATURAL_RECOVERY_PROTECTION_TICKS = 24000L;

    /**
     * Number of ticks between disease rolls, and the value cooldown is reset to.
     */
    private static final int PERIOD = ModUtil.PERIOD;
    /**
     * Serialises active as DiseaseState entries, latent as UUIDs, foodborne as an item-to-UUID
     * map, the cooldown, and effects by registry entry; foodborne has only a getter, so it is read
     * and written through the storage's own map.
     */
    private static final DataHelper<DiseasesComponent> DATA_HELPER = DataHelper.<DiseasesComponent>builder()
            .field(DiseaseState.CODEC.listOf(), class_9135.method_56368(DiseaseState.CODEC.listOf()), "active")
            .apply(List.of(), DiseasesComponent::collectActive, DiseasesComponent::acceptActive)
            .field(class_4844.field_25122.listOf(), class_9135.method_56368(class_4844.field_25122.listOf()), "latent")
            .apply(List.of(), DiseasesComponent::collectLatent, DiseasesComponent::acceptLatent)
            .mapFieldOf(class_7923.field_41178.method_39673(), class_4844.field_25122, class_9135.method_56368(class_7923.field_41178.method_39673()), class_4844.field_48453, "foodborne")
            .apply(diseases -> diseases.foodborne.getMap())
            .intField("cooldown")
            .apply(PERIOD, DiseasesComponent::getCooldown, DiseasesComponent::setCooldown)
            .field(ModRegistries.DISEASE_EFFECT.method_39673().listOf(), class_9135.method_56365(ModRegistryKeys.DISEASE_EFFECT).method_56433(class_9135.method_56363()), "effects")
            .apply(List.of(), DiseasesComponent::collectEffects, DiseasesComponent::acceptEffects)
            .build();

    private final class_1657 player;
    /**
     * Maps each active disease UUID to its remaining health, from 1 to MAX_DISEASE_HEALTH.
     */
    private final Object2IntMap<UUID> active = new Object2IntOpenHashMap<>();
    private final Set<UUID> latent = new ObjectOpenHashSet<>();
    private final FoodborneStorage foodborne;
    /**
     * Reference set, so effects are compared by identity, which matches how calculateEffects diffs
     * the old and new sets.
     */
    private final Set<DiseaseEffect> effects = new ReferenceOpenHashSet<>();

    private int cooldown = PERIOD;
    private boolean dirty = false, debugMessages = false;

    public DiseasesComponent(class_1657 player) {
        this.player = player;
        this.foodborne = new FoodborneStorage(player.method_31548());
    }

    public static DiseasesComponent get(class_1657 player) {
        return ModComponents.DISEASES.get(player);
    }

    public void sync() {
        ModComponents.DISEASES.sync(this.player);
    }

    @Override
    public void serverTick() {
        // Predecrement, so with PERIOD = 20 the rolls run on the 20th call, and then on every 20th
        // call after that.
        if(--cooldown <= 0) {
            cooldown = PERIOD;
            DiseaseStorageComponent storage = DiseaseStorageComponent.get(this.player);
            ImmunitiesComponent immunities = ImmunitiesComponent.get(this.player);
            class_5819 random = this.player.method_59922();

            this.tickLatent(storage, immunities, random);
            this.tickActive(storage, immunities, random);
        }

        // Expired protection is pruned on every tick, not only when the cooldown runs out.
        ImmunitiesComponent.get(this.player).pruneExpiredProtection(this.player.method_5770().method_8510());

        // Effects are rebuilt before sync so that the packet carries the updated effect set.
        if(this.dirty) {
            this.dirty = false;
            this.calculateEffects();
            this.sync();
        }

        // Every current effect ticks on every server tick; the cast assumes this component only
        // runs for server players.
        for(DiseaseEffect effect : this.effects) {
            effect.tick((class_3222) this.player);
        }
    }

    private void tickLatent(DiseaseStorageComponent storage, ImmunitiesComponent immunities, class_5819 random) {
        // Atomic holder because the removeIf lambda cannot assign a local variable.
        AtomicBoolean showToast = new AtomicBoolean(false);
        float maxStat = ModUtil.getMaxDiseaseStat((class_3218) this.player.method_5770());
        long now = this.player.method_5770().method_8510();
        if(this.latent.removeIf(uuid -> {
            // A disease that is already active is dropped from latent so that the two collections
            // do not overlap.
            if(this.active.containsKey(uuid)) {
                return true;
            }

            Disease disease = storage.get(uuid);

            // A disease that no longer exists, or one the player is temporarily protected from, is
            // discarded without a toast.
            if(disease == null || immunities.isProtected(uuid, now)) {
                return true;
            } else if(!disease.rollLatency(random, maxStat)) {
                this.active.putIfAbsent(uuid, MAX_DISEASE_HEALTH);
                this.dirty = true;
                showToast.set(true);
                this.sendDebugMessage(() -> "Disease active: " + uuid);
                return true;
            } else {
                return false;
            }
        })) {
            this.dirty = true;
        }

        // At most one sickness toast per period, however many diseases activated.
        if(showToast.get()) {
            ServerPlayNetworking.send((class_3222) this.player, SicknessToastS2CPayload.INSTANCE);
        }
    }

    private void tickActive(DiseaseStorageComponent storage, ImmunitiesComponent immunities, class_5819 random) {
        class_3218 world = (class_3218) this.player.method_5770();
        int radius = world.method_8450().method_8356(ModGameRules.AIRBORNE_DISEASE_SPREAD_RADIUS);
        float maxStat = ModUtil.getMaxDiseaseStat(world);
        // A carrier in a sealed suit spreads nothing; otherwise the candidate list is built once
        // per period and reused for every airborne disease.
        List<class_3222> players = ModUtil.isWearingSealedHazmatSuit(this.player) ? List.of() :
                PlayerLookup.world(world).stream()
                        .filter(player -> this.canInfect(player, radius))
                        .toList();

        AtomicBoolean showToast = new AtomicBoolean(false);
        long now = world.method_8510();
        // Example: health 3 fails three strength rolls, going 3 to 2, then 2 to 1, and is removed
        // on the third with protection and a recovery toast.
        if(this.active.object2IntEntrySet().removeIf(entry -> {
            UUID uuid = entry.getKey();
            int health = entry.getIntValue();
            Disease disease = storage.get(uuid);

            // Immunity removes the disease at once, with no toast and no temporary protection.
            if(disease == null || immunities.isImmune(uuid)) {
                return true;
            } else if (!disease.rollStrength(random, maxStat)) {
                if (health == 1) {
                    showToast.set(true);
                    immunities.grantTemporaryProtection(uuid, NATURAL_RECOVERY_PROTECTION_TICKS, now);
                    return true;
                } else {
                    entry.setValue(health - 1);
                    return false;
                }
            } else {
                // Only a successful strength roll spreads; each nearby player gets an independent
                // transmissibility roll weighted by their own airborne resistance, and contract
                // then ignores players who are already infected or protected.
                if(disease.isAirborne()) {
                    players.forEach(player -> {
                        if(disease.rollTransmissibility(random, maxStat, ModUtil.getAirborneResistance(player))) {
                            get(player).contract(uuid);
                        }
                    });
                }
                return false;
            }
        })) {
            this.dirty = true;
        }

        if(showToast.get()) {
            ServerPlayNetworking.send((class_3222) this.player, RecoveryToastS2CPayload.INSTANCE);
        }
    }

    /**
     * Delegates to FoodborneStorage, which decides what counts as empty.
     */
    public void removeFoodborneIfEmpty(class_1792 item) {
        this.foodborne.removeIfEmpty(item);
    }

    /**
     * Reordering relies on the player's DiseaseStorageComponent to look up diseases.
     */
    public void sortFoodborne() {
        this.foodborne.sortFoodborne(DiseaseStorageComponent.get(this.player));
    }

    /**
     * Squared distance is compared to radius squared to avoid a square root, so a radius of 8
     * allows up to 64; the id check excludes the carrier.
     */
    private boolean canInfect(class_3222 player, int radius) {
        return player.method_36608()
                && !ModUtil.isWearingSealedHazmatSuit(player)
                && player.method_5628() != this.player.method_5628()
                && player.method_5858(this.player) <= radius * radius;
    }

    /**
     * Rebuilds the set from the current active diseases, then calls apply only for effects that
     * were newly gained and remove only for effects that were lost, so effects held throughout are
     * left untouched.
     */
    public void calculateEffects() {
        DiseaseStorageComponent storage = DiseaseStorageComponent.get(this.player);
        // Snapshot taken before clearing, since it is the only record of the previous effects for
        // the diff.
        Set<DiseaseEffect> prevEffects = Set.copyOf(this.effects);
        this.effects.clear();

        for(UUID uuid : this.active.keySet()) {
            Disease disease = storage.get(uuid);
            if(disease != null) {
                this.effects.addAll(disease.getEffects());
            }
        }

        for(DiseaseEffect effect : this.effects) {
            if(!prevEffects.contains(effect)) {
                effect.apply((class_3222) this.player);
            }
        }

        for(DiseaseEffect effect : prevEffects) {
            if(!this.effects.contains(effect)) {
                effect.remove((class_3222) this.player);
            }
        }
    }

    /**
     * Sends the recovery toast only if something was active; the effects themselves are removed on
     * the next tick through the dirty flag.
     */
    public void clear() {
        if(!this.active.isEmpty()) {
            ServerPlayNetworking.send((class_3222) this.player, RecoveryToastS2CPayload.INSTANCE);
        }
        this.active.clear();
        this.latent.clear();
        this.foodborne.clear();
        this.dirty = true;
    }

    /**
     * Moves every latent disease to active at full health, skipping any that are already active.
     */
    public void activateAll() {
        if(!this.latent.isEmpty()) {
            ServerPlayNetworking.send((class_3222) this.player, SicknessToastS2CPayload.INSTANCE);
        }
        this.latent.forEach(uuid -> active.putIfAbsent(uuid, MAX_DISEASE_HEALTH));
        this.latent.clear();
        this.dirty = true;
    }

    /**
     * Returns the live map, so callers' changes are not flagged dirty.
     */
    public Object2IntMap<UUID> getActive() {
        return this.active;
    }

    public Set<UUID> getLatent() {
        return this.latent;
    }

    public boolean hasEffect(DiseaseEffect effect) {
        return this.effects.contains(effect);
    }

    public Set<DiseaseEffect> getEffects() {
        return this.effects;
    }

    public int getEffectCount() {
        return this.effects.size();
    }

    /**
     * Only adds to latent; the disease becomes active later through tickLatent or activateAll, and
     * debug output appears only when add reports a new entry.
     */
    public void contract(UUID uuid) {
        ImmunitiesComponent immunities = ImmunitiesComponent.get(this.player);
        long now = this.player.method_5770().method_8510();
        if (!this.active.containsKey(uuid) && !immunities.isProtected(uuid, now) && this.latent.add(uuid)) {
            this.sendDebugMessage(() -> "Disease contracted: " + uuid);
        }
    }

    /**
     * Eating an item linked to a disease contracts it the same way as any other exposure.
     */
    public void contractFoodborne(class_1792 item) {
        if(this.foodborne.contains(item)) {
            this.contract(this.foodborne.get(item));
        }
    }

    public FoodborneStorage getFoodborne() {
        return this.foodborne;
    }

    /**
     * Active and latent diseases are both checked, but only cured active ones trigger the recovery
     * toast.
     */
    public void treat(Molecule molecule) {
        DiseaseStorageComponent storage = DiseaseStorageComponent.get(this.player);
        ImmunitiesComponent immunities = ImmunitiesComponent.get(this.player);
        if(this.active.object2IntEntrySet().removeIf(entry -> this.treat(entry.getKey(), storage, molecule, immunities))) {
            this.dirty = true;
            ServerPlayNetworking.send((class_3222) this.player, RecoveryToastS2CPayload.INSTANCE);
        }
        if(this.latent.removeIf(uuid -> this.treat(uuid, storage, molecule, immunities))) {
            this.dirty = true;
        }
    }

    /**
     * A cure grants permanent immunity, which tickActive later treats as grounds for removal.
     */
    private boolean treat(UUID uuid, DiseaseStorageComponent storage, Molecule molecule, ImmunitiesComponent immunities) {
        Disease disease = storage.get(uuid);
        if(disease != null && disease.getTreatment(uuid).test(molecule)) {
            immunities.addImmunity(uuid);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void readFromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        // Marked dirty so that the next tick rebuilds the effects and syncs the loaded state.
        DATA_HELPER.read(nbt, registries, this);
        this.dirty = true;
    }

    @Override
    public void writeToNbt(class_2487 nbt, class_7225.class_7874 registries) {
        DATA_HELPER.write(nbt, registries, this);
    }

    @Override
    public void applySyncPacket(class_9129 buf) {
        // On the client the packet overwrites state directly, including effects, without a
        // recalculation.
        DATA_HELPER.read(buf, this);
    }

    @Override
    public void writeSyncPacket(class_9129 buf, class_3222 recipient) {
        DATA_HELPER.write(buf, this);
    }

    private void acceptActive(List<DiseaseState> active) {
        this.active.clear();
        // Clears first, so the loaded list fully replaces the current map rather than merging with
        // it.
        active.forEach(state -> this.active.put(state.uuid(), state.health()));
    }

    private List<DiseaseState> collectActive() {
        return this.active.object2IntEntrySet().stream()
                .map(DiseaseState::new)
                .toList();
    }

    private void acceptLatent(List<UUID> latent) {
        this.latent.clear();
        this.latent.addAll(latent);
    }

    private List<UUID> collectLatent() {
        return List.copyOf(this.latent);
    }

    /**
     * The set removes duplicates in case a UUID sits in both collections before tickLatent prunes
     * it.
     */
    public List<UUID> collectLatentAndActive() {
        Set<UUID> set = new ObjectOpenHashSet<>(this.active.keySet());
        set.addAll(this.latent);
        return List.copyOf(set);
    }

    private List<DiseaseEffect> collectEffects() {
        return List.copyOf(this.effects);
    }

    private void acceptEffects(List<DiseaseEffect> effects) {
        this.effects.clear();
        this.effects.addAll(effects);
    }

    private int getCooldown() {
        return this.cooldown;
    }

    private void setCooldown(int cooldown) {
        this.cooldown = cooldown;
    }

    public void setDebugMessages(boolean debugMessages) {
        this.debugMessages = debugMessages;
    }

    /**
     * A supplier, so the message string is only built when debug messages are enabled.
     */
    public void sendDebugMessage(Supplier<String> messageSupplier) {
        if(this.debugMessages) {
            this.player.method_7353(class_2561.method_43470(messageSupplier.get()), false);
        }
    }
}

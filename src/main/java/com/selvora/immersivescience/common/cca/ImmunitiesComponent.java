/*
 * Records, per player, the UUIDs the player is permanently immune to and the UUIDs it is protected
 * from until a given time. Both are persisted through DATA_HELPER but are not auto-synced.
 * isProtected combines the two. Temporary entries carry an absolute expiry time that is compared
 * with the currentTime each caller passes in, and pruneExpiredProtection removes entries that have
 * lapsed.
 */
package com.selvora.immersivescience.common.cca;

import com.welnoza.zine.common.util.codec.DataHelper;
import com.mojang.serialization.Codec;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModComponents;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_4844;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.Component;

public class ImmunitiesComponent implements Component
{
    /**
     * Permanent immunities are saved as a UUID list under immunities. Temporary protection is
     * saved as uuid and expiry entries under temporary_protection.
     */
    private static final DataHelper<ImmunitiesComponent> DATA_HELPER = DataHelper.builder()
            .field(class_4844.field_25122.listOf(), "immunities")
            .apply(List.of(), ImmunitiesComponent::collectImmunities, ImmunitiesComponent::acceptImmunities)
            .mapField(ModUtil.entryMapCodec(class_4844.field_25122.fieldOf("uuid"), Codec.LONG.fieldOf("expiry")), "temporary_protection").apply(ImmunitiesComponent::getTemporaryProtection)
            .build();

    private final class_1657 player;
    private final Set<UUID> immunities = new ObjectOpenHashSet<>();
    private final Object2LongMap<UUID> temporaryProtection = new Object2LongOpenHashMap<>();

    public ImmunitiesComponent(class_1657 player)
    {
        this.player = player;
    }

    public static ImmunitiesComponent get(class_1657 player)
    {
        return ModComponents.IMMUNITIES.get(player);
    }

    public Set<UUID> getImmunities()
    {
        // Returns the live set, so changes made through it are saved by the next write.
        return immunities;
    }

    public void clearImmunities()
    {
        immunities.clear();
    }

    public boolean addImmunity(UUID uuid)
    {
        return immunities.add(uuid);
    }

    public boolean isImmune(UUID uuid)
    {
        return immunities.contains(uuid);
    }

    public Object2LongMap<UUID> getTemporaryProtection()
    {
        return temporaryProtection;
    }

    public void grantTemporaryProtection(UUID uuid, long durationTicks, long currentTime)
    {
        // Keeps the later of the old and new expiry. With an existing expiry of 500, a grant of
        // 200 ticks at time 100 computes 300, and 500 is kept.
        temporaryProtection.merge(uuid, currentTime + durationTicks, Math::max);
    }

    public boolean isTemporarilyProtected(UUID uuid, long currentTime)
    {
        // A missing UUID reads as the map's default of 0, so it is unprotected for any
        // non-negative time. The expiry is exclusive: when currentTime equals it, protection has
        // already ended.
        return temporaryProtection.getLong(uuid) > currentTime;
    }

    public boolean isProtected(UUID uuid, long currentTime)
    {
        return isImmune(uuid) || isTemporarilyProtected(uuid, currentTime);
    }

    public void pruneExpiredProtection(long currentTime)
    {
        // Uses the same boundary as isTemporarilyProtected, so it removes only entries that
        // already report as unprotected.
        temporaryProtection.object2LongEntrySet().removeIf(entry -> entry.getLongValue() <= currentTime);
    }

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 lookup)
    {
        DATA_HELPER.read(tag, lookup, this);
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 lookup)
    {
        DATA_HELPER.write(tag, lookup, this);
    }

    private List<UUID> collectImmunities()
    {
        return List.copyOf(this.immunities);
    }

    private void acceptImmunities(List<UUID> immunities)
    {
        // Clearing first makes a read replace the set instead of merging into it.
        this.immunities.clear();
        this.immunities.addAll(immunities);
    }
}

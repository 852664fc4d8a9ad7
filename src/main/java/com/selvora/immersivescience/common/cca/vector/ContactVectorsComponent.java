package com.selvora.immersivescience.common.cca.vector;

import com.welnoza.zine.common.util.codec.DataHelper;
import com.selvora.immersivescience.common.cca.DiseaseStorageComponent;
import com.selvora.immersivescience.common.disease.Disease;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModComponents;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2791;
import net.minecraft.class_3222;
import net.minecraft.class_4844;
import net.minecraft.class_5819;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.Component;

/**
 * Contact diseases left on blocks, per block position of one chunk. Saved with the chunk, not
 * synced: swabs and wipes read and clear it on the server.
 */
public class ContactVectorsComponent implements Component {
    private static final DataHelper<ContactVectorsComponent> DATA_HELPER = DataHelper.<ContactVectorsComponent>builder()
            .mapField(ModUtil.entryMapCodec(class_2338.field_25064.fieldOf("pos"), class_4844.field_25122.listOf().fieldOf("diseases")), "vectors")
            .apply(component -> component.vectors)
            .build();

    private final class_2791 chunk;
    /**
     * A list is never changed in place but replaced, so a list handed out stays as it was.
     */
    private final Map<class_2338, List<UUID>> vectors = new Object2ObjectOpenHashMap<>();

    public ContactVectorsComponent(class_2791 chunk) {
        this.chunk = chunk;
    }

    public static ContactVectorsComponent get(class_2791 chunk) {
        return ModComponents.CONTACT_VECTORS.get(chunk);
    }

    /**
     * The disease ids left at pos, an empty list when there are none.
     */
    public List<UUID> getVectorList(class_2338 pos) {
        return this.vectors.getOrDefault(pos, List.of());
    }

    /**
     * A player using the block at pos may catch the contact diseases left there, each rolled on
     * its own against the player's contact resistance, and then leaves each of their own contact
     * diseases behind on a roll. A sealed hazmat suit blocks both ways.
     */
    public void onInteraction(class_3222 player, class_2338 pos) {
        if (ModUtil.isWearingSealedHazmatSuit(player)) {
            return;
        }

        DiseaseStorageComponent storage = DiseaseStorageComponent.get(player);
        class_5819 random = player.method_59922();
        float maxStat = ModUtil.getMaxDiseaseStat(player.method_5770());
        List<UUID> present = this.getVectorList(pos);

        for (UUID uuid : present) {
            Disease disease = storage.get(uuid);
            if (disease != null && disease.isContact() && disease.rollTransmissibility(random, maxStat, ModUtil.getContactResistance(player))) {
                ModUtil.contract(player, uuid);
            }
        }

        // Read after the pickup, so a disease just caught can be left behind too.
        List<UUID> left = new ArrayList<>(present);
        for (UUID uuid : ModUtil.getDiseases(player)) {
            Disease disease = storage.get(uuid);
            if (disease != null && disease.isContact() && !left.contains(uuid) && disease.rollTransmissibility(random, maxStat)) {
                left.add(uuid);
            }
        }

        if (left.size() > present.size()) {
            this.vectors.put(pos.method_10062(), List.copyOf(left));
            this.chunk.method_12008(true);
        }
    }

    public void removeVectors(class_2338 pos) {
        if (this.vectors.remove(pos) != null) {
            this.chunk.method_12008(true);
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
}

package com.selvora.immersivescience.common.cca.vector;

import com.welnoza.zine.common.util.codec.DataHelper;
import com.selvora.immersivescience.common.cca.DiseaseStorageComponent;
import com.selvora.immersivescience.common.disease.Disease;
import com.selvora.immersivescience.common.disease.DiseaseInfo;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.core.ModComponents;

import java.util.UUID;

import net.minecraft.class_1308;
import net.minecraft.class_2487;
import net.minecraft.class_4844;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;
import org.ladysnake.cca.api.v3.component.Component;

/**
 * The one disease a mob carries, as a UUID into the world's disease storage. Saved with the mob,
 * not synced: only the server reads it.
 */
public class MobVectorComponent implements Component {
    private static final DataHelper<MobVectorComponent> DATA_HELPER = DataHelper.<MobVectorComponent>builder()
            .nullableField(class_4844.field_25122, "uuid")
            .apply(MobVectorComponent::getUuid, MobVectorComponent::setUuid)
            .build();

    private final class_1308 mob;
    @Nullable
    private UUID uuid;

    public MobVectorComponent(class_1308 mob) {
        this.mob = mob;
    }

    public static MobVectorComponent get(class_1308 mob) {
        return ModComponents.MOB_VECTOR.get(mob);
    }

    @Nullable
    public UUID getUuid() {
        return this.uuid;
    }

    public void setUuid(@Nullable UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * Null when the mob carries nothing or its disease is no longer in storage.
     */
    @Nullable
    public Disease getDisease() {
        return this.uuid == null ? null : DiseaseStorageComponent.get(this.mob).get(this.uuid);
    }

    @Nullable
    public DiseaseInfo getDiseaseInfo() {
        Disease disease = this.getDisease();
        return disease == null ? null : new DiseaseInfo(this.uuid, disease);
    }

    /**
     * A mob carries at most one disease, so a mob that already carries one keeps it.
     */
    public void contract(UUID uuid) {
        if (this.uuid == null) {
            this.uuid = uuid;
        }
    }

    /**
     * Replaces whatever the mob carried with a stored disease of minEffects to maxEffects effects.
     */
    public void createOrFindDisease(int minEffects, int maxEffects) {
        this.uuid = DiseaseStorageComponent.get(this.mob).createOrFind(this.mob.method_59922(), minEffects, maxEffects);
    }

    /**
     * A molecule matching the disease's treatment cures the mob. Mobs gain no immunity.
     */
    public void treat(Molecule molecule) {
        Disease disease = this.getDisease();
        if (disease != null && disease.getTreatment(this.uuid).test(molecule)) {
            this.uuid = null;
        }
    }

    public void clear() {
        this.uuid = null;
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

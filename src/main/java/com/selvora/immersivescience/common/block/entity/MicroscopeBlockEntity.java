/*
 * Holds one slide value for a block, saves it through DATA_HELPER, and turns the SAMPLE component
 * on that slide into disease data. getSample reads the slide's UUID list. createScreenPayload
 * resolves that list against the shared DiseaseStorageComponent to build a screen payload.
 * updateSlideLabel rebuilds the slide's DISEASE_LABEL from the same list and calls sync only when
 * the label changed. onBlockReplaced drops a slide that is not empty at the block position.
 */
package com.selvora.immersivescience.common.block.entity;

import com.welnoza.zine.common.block_entity.SyncingBlockEntity;
import com.welnoza.zine.common.util.codec.DataHelper;
import com.selvora.immersivescience.common.cca.DiseaseStorageComponent;
import com.selvora.immersivescience.common.component.DiseaseLabelComponent;
import com.selvora.immersivescience.common.component.SampleComponent;
import com.selvora.immersivescience.common.disease.Disease;
import com.selvora.immersivescience.common.disease.DiseaseInfo;
import com.selvora.immersivescience.common.network.MicroscopeScreenS2CPayload;
import com.selvora.immersivescience.core.ModBlockEntities;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1264;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

public class MicroscopeBlockEntity extends SyncingBlockEntity {
   /**
    * Binds the slide field to the "slide" key, encoded with class_1799.field_49266 and defaulting
    * to class_1799.field_8037, so method_11007 and method_11014 move it through getSlide and
    * setSlide.
    */
   private static final DataHelper<MicroscopeBlockEntity> DATA_HELPER = DataHelper.builder()
      .field(class_1799.field_49266, "slide")
      .apply(class_1799.field_8037, MicroscopeBlockEntity::getSlide, MicroscopeBlockEntity::setSlide)
      .build();
   private class_1799 slide = class_1799.field_8037;

   public MicroscopeBlockEntity(class_2338 pos, class_2680 state) {
      super(ModBlockEntities.MICROSCOPE, pos, state);
   }

   public class_1799 getSlide() {
      return this.slide;
   }

   /**
    * Stores the given reference as-is and does not call sync.
    */
   public void setSlide(class_1799 slide) {
      this.slide = slide;
   }

   /**
    * A slide with no SAMPLE component yields an empty list, so callers never get null.
    */
   public List<UUID> getSample() {
      SampleComponent sampleComponent = this.slide.method_57824(ModDataComponentTypes.SAMPLE);
      return sampleComponent == null ? List.of() : sampleComponent.sample();
   }

   public MicroscopeScreenS2CPayload createScreenPayload() {
      SampleComponent sampleComponent = this.slide.method_57824(ModDataComponentTypes.SAMPLE);
      // Disease lookups need the class_3218 storage, so with no sample or any other world type the
      // payload carries no diseases and passes true as its second argument.
      if (sampleComponent != null && this.field_11863 instanceof class_3218 serverWorld) {
         DiseaseStorageComponent storage = DiseaseStorageComponent.get(serverWorld);
         List<DiseaseInfo> diseases = new ArrayList<>();

         // UUIDs that storage no longer knows, for example a disease removed after sampling, are
         // skipped, so the list can be shorter than the sample.
         for (UUID uuid : sampleComponent.sample()) {
            Disease disease = storage.get(uuid);
            if (disease != null) {
               diseases.add(new DiseaseInfo(uuid, disease));
            }
         }

         return new MicroscopeScreenS2CPayload(diseases, false, this.field_11867);
      } else {
         return new MicroscopeScreenS2CPayload(List.of(), true, this.field_11867);
      }
   }

   public void updateSlideLabel() {
      if (this.method_10997() instanceof class_3218 serverWorld) {
         // A slide without a label starts from DiseaseLabelComponent.EMPTY, so the equality check
         // below always has a value to compare; the new label is written back every time, but sync
         // runs only on a change.
         DiseaseLabelComponent previousLabel = this.slide.method_57825(ModDataComponentTypes.DISEASE_LABEL, DiseaseLabelComponent.EMPTY);
         DiseaseStorageComponent storage = DiseaseStorageComponent.get(serverWorld);
         DiseaseLabelComponent label = previousLabel.updateNames(this.getSample(), storage);
         this.slide.method_57379(ModDataComponentTypes.DISEASE_LABEL, label);
         if (!previousLabel.equals(label)) {
            this.sync();
         }
      }
   }

   public void onBlockReplaced(class_2338 pos, class_2680 oldState) {
      // Nothing drops when there is no world or when method_7960 reports true for the slide.
      if (this.field_11863 != null && !this.slide.method_7960()) {
         class_1264.method_5449(this.field_11863, pos.method_10263(), pos.method_10264(), pos.method_10260(), this.slide);
      }
   }

   protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
      super.method_11007(nbt, registries);
      DATA_HELPER.write(nbt, registries, this);
   }

   protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
      super.method_11014(nbt, registries);
      DATA_HELPER.read(nbt, registries, this);
   }
}

/*
 * Gives the grinder behaviour of AbstractGrinderBlockEntity the MORTAR_AND_PESTLE block entity
 * type and a required progress of 6.
 */
package com.selvora.immersivescience.common.block.entity;

import com.selvora.immersivescience.core.ModBlockEntities;

import net.minecraft.class_2338;
import net.minecraft.class_2680;

public class MortarAndPestleBlockEntity extends AbstractGrinderBlockEntity {
   /**
    * Returned by getRequiredProgress for use by the grinder base class.
    */
   private static final int REQUIRED_PROGRESS = 6;

   public MortarAndPestleBlockEntity(class_2338 pos, class_2680 state) {
      super(ModBlockEntities.MORTAR_AND_PESTLE, pos, state);
   }

   @Override
   public int getRequiredProgress() {
      return REQUIRED_PROGRESS;
   }
}

/*
 * Keeps five item slots for a block, reached by index through getStack and setStack, saved to NBT,
 * and dropped together when the block is replaced.
 */
package com.selvora.immersivescience.common.block.entity;

import com.welnoza.zine.common.block_entity.SyncingBlockEntity;
import com.selvora.immersivescience.core.ModBlockEntities;

import net.minecraft.class_1262;
import net.minecraft.class_1264;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2371;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

public class TestTubeRackBlockEntity extends SyncingBlockEntity {
   /**
    * Fixed at five entries that start as class_1799.field_8037, so valid slot indexes run from 0
    * to 4.
    */
   private final class_2371<class_1799> heldStacks = class_2371.method_10213(5, class_1799.field_8037);

   public TestTubeRackBlockEntity(class_2338 pos, class_2680 state) {
      super(ModBlockEntities.TEST_TUBE_RACK, pos, state);
   }

   public class_1799 getStack(int slot) {
      return this.heldStacks.get(slot);
   }

   public void setStack(int slot, class_1799 stack) {
      this.heldStacks.set(slot, stack);
   }

   /**
    * Drops every held stack at pos through class_1264.method_17349, but only when a world is
    * present.
    */
   public void onBlockReplaced(class_2338 pos, class_2680 oldState) {
      if (this.field_11863 != null) {
         class_1264.method_17349(this.field_11863, pos, this.heldStacks);
      }
   }

   protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
      super.method_11014(nbt, registries);
      // Clearing first means slots missing from the NBT do not keep stacks from before the read.
      this.heldStacks.clear();
      class_1262.method_5429(nbt, this.heldStacks, registries);
   }

   protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
      super.method_11007(nbt, registries);
      class_1262.method_5427(nbt, this.heldStacks, true, registries);
   }
}

/*
 * Draws the mortar and pestle's moving parts over the block: a pestle made of three textured boxes
 * that spins with grinding progress and, when the first input holds a crystal, that crystal
 * shrinking and orbiting under the pestle while a powder pile grows beneath it. Only the pestle is
 * turned to the block's facing; the crystal and powder are drawn after that rotation is popped.
 * The pestle spin and the crystal orbit both read the block entity's progress. The crystal's
 * fraction is progress over required progress, or 1 once the block entity reports ready. The box,
 * quad and vertex helpers emit raw quads using the block's own particle sprite.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.common.block.MortarAndPestleBlock;
import com.selvora.immersivescience.common.block.entity.MortarAndPestleBlockEntity;
import com.selvora.immersivescience.core.ModBlocks;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;

import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_776;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_827;
import net.minecraft.class_918;

public final class MortarAndPestleBlockEntityRenderer implements class_827<MortarAndPestleBlockEntity> {
   private final class_918 itemRenderer;
   private final class_776 blockRenderer;
   /**
    * Read once in the constructor from the particle sprite of the block's default-state model, so
    * every pestle face reuses the block's texture region.
    */
   private final class_1058 ceramicSprite;

   public MortarAndPestleBlockEntityRenderer(class_5614.class_5615 context) {
      this.itemRenderer = class_310.method_1551().method_1480();
      this.blockRenderer = class_310.method_1551().method_1541();
      this.ceramicSprite = this.blockRenderer.method_3349(ModBlocks.MORTAR_AND_PESTLE.method_9564()).method_4711();
   }

   public void method_3569(MortarAndPestleBlockEntity be, float tickDelta, class_4587 poseStack, class_4597 buffer, int light, int overlay) {
      class_2350 facing = be.method_11010().method_11654(MortarAndPestleBlock.FACING);
      // Facing yaw in degrees, subtracted from 180: yaw 0 gives 180 and yaw 90 gives 90.
      float targetAngle = 180.0F - facing.method_10144();
      // The pop after renderPestle closes the second of these two calls, so the facing rotation
      // reaches only the pestle. A pop on each branch below closes the first.
      poseStack.method_22903();
      poseStack.method_22903();
      // Translate to the block centre, rotate about the vertical, then translate back, so the turn
      // pivots on the centre rather than on the block corner.
      poseStack.method_46416(0.5F, 0.0F, 0.5F);
      poseStack.method_22907(class_7833.field_40716.rotationDegrees(targetAngle));
      poseStack.method_46416(-0.5F, 0.0F, -0.5F);
      // The crystal orbit below uses the same formula, so it stays in step with the pestle. For
      // example, progress 4 gives 270 degrees.
      float pestleAngle = be.getProgress() * 67.5F;
      this.renderPestle(poseStack, buffer, light, overlay, pestleAngle);
      poseStack.method_22909();
      // Only the first input is shown, and only when it carries a crystal component; any other
      // stack leaves just the pestle.
      class_1799 stack = be.getInputA();
      if (!stack.method_7960() && stack.method_57826(ModDataComponentTypes.CRYSTAL)) {
         // Share of grinding done, clamped to 0..1 and forced to 1 once ready; progress 3 of a
         // required 8 gives 0.375.
         float remaining = be.isReady() ? 1.0F : class_3532.method_15363(be.getProgress() / (float)be.getRequiredProgress(), 0.0F, 1.0F);
         // A fresh single crystal stack copies the crystal and, if present, the molecule structure
         // component from the input, so the drawn model and powder follow the input while the
         // input stack is only read.
         class_1799 display = new class_1799(ModItems.CRYSTAL);
         display.method_57379(ModDataComponentTypes.CRYSTAL, stack.method_57824(ModDataComponentTypes.CRYSTAL));
         if (stack.method_57826(ModDataComponentTypes.MOLECULE_STRUCTURE)) {
            display.method_57379(ModDataComponentTypes.MOLECULE_STRUCTURE, stack.method_57824(ModDataComponentTypes.MOLECULE_STRUCTURE));
         }

         // The whole crystal shrinks and orbits under the pestle until it is nearly ground up
         if (remaining < 0.98F) {
            poseStack.method_22903();
            // At fraction 0 the crystal sits 0.18 up, orbits 0.025 from the centre, tilts 22.5
            // degrees and is scaled 0.88; at 0.5 it is 0.16 up, orbits 0.0375, tilts 40 degrees
            // and is scaled 0.57.
            float orbit = 0.025F + remaining * 0.025F;
            float angle = be.getProgress() * 67.5F;
            // Sine and cosine of the shared angle put the crystal on a circle of radius orbit
            // around the block centre, at the pestle's current angle.
            poseStack.method_22904((double)0.5F + (double)(class_3532.method_15374(angle * ((float)Math.PI / 180F)) * orbit), 0.18 - (double)remaining * 0.04, (double)0.5F + (double)(class_3532.method_15362(angle * ((float)Math.PI / 180F)) * orbit));
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(angle));
            poseStack.method_22907(class_7833.field_40714.rotationDegrees(22.5F + remaining * 35.0F));
            float scale = 0.88F - remaining * 0.62F;
            poseStack.method_22905(scale, scale, scale);
            class_1087 model = this.itemRenderer.method_4019(display, be.method_10997(), null, 0);
            this.itemRenderer.method_23179(display, class_811.field_4319, false, poseStack, buffer, light, overlay, model);
            poseStack.method_22909();
         }

         // The powder pile at the bottom of the bowl grows with progress
         if (remaining > 0.0F) {
            poseStack.method_22903();
            poseStack.method_22904((double)0.5F, 0.132, (double)0.5F);
            // dynamicFootprint is false, so the pile keeps 28 full-size flakes and only these
            // sizes change; at fraction 1 they are radius 0.13, height 0.057 and flake scale
            // 0.023. Between 0.98 and 1 only the powder is drawn; at exactly 0 only the crystal
            // is.
            PowderPileRenderer.render(display, poseStack, buffer, light, 0.055F + remaining * 0.075F, 0.012F + remaining * 0.045F, 0.014F + remaining * 0.009F, false);
            poseStack.method_22909();
         }

         poseStack.method_22909();
      } else {
         poseStack.method_22909();
      }
   }

   /**
    * Stands the pestle at the bowl centre 0.13 up, spins it about the vertical, then leans it 30
    * degrees about Z. The three boxes stack without gaps (head from 0 to 0.075, shaft from 0.075
    * to 0.325, cap from 0.325), and each offset is minus half its width, so all three are centred
    * on the axis.
    */
   private void renderPestle(class_4587 poseStack, class_4597 buffer, int light, int overlay, float rotationDegrees) {
      poseStack.method_22903();
      poseStack.method_46416(0.5F, 0.13F, 0.5F);
      poseStack.method_22907(class_7833.field_40716.rotationDegrees(rotationDegrees));
      poseStack.method_22907(class_7833.field_40718.rotationDegrees(-30.0F));
      this.renderPestlePart(poseStack, buffer, light, overlay, -0.05F, 0.0F, -0.05F, 0.1F, 0.075F, 0.1F);
      this.renderPestlePart(poseStack, buffer, light, overlay, -0.028F, 0.075F, -0.028F, 0.056F, 0.25F, 0.056F);
      this.renderPestlePart(poseStack, buffer, light, overlay, -0.038F, 0.325F, -0.038F, 0.076F, 0.06F, 0.076F);
      poseStack.method_22909();
   }

   /**
    * Moves to the part's minimum corner and scales the unit cube to the given size, so box only
    * ever draws 0..1 coordinates; the push and pop keep each part's transform out of the next.
    */
   private void renderPestlePart(class_4587 poseStack, class_4597 buffer, int light, int overlay, float ox, float oy, float oz, float width, float height, float depth) {
      poseStack.method_22903();
      poseStack.method_46416(ox, oy, oz);
      poseStack.method_22905(width, height, depth);
      class_4588 consumer = buffer.getBuffer(class_1921.method_23572(this.ceramicSprite.method_45852()));
      box(poseStack.method_23760(), consumer, this.ceramicSprite, light);
      poseStack.method_22909();
   }

   /**
    * Six faces of the unit cube, each showing the whole sprite; the corner order of each face
    * decides the normal worked out in quad.
    */
   private static void box(class_4587.class_4665 pose, class_4588 consumer, class_1058 sprite, int light) {
      quad(pose, consumer, sprite, light, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 1.0F);
      quad(pose, consumer, sprite, light, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F);
      quad(pose, consumer, sprite, light, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F, 0.0F, 0.0F);
      quad(pose, consumer, sprite, light, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, 1.0F, 1.0F);
      quad(pose, consumer, sprite, light, 0.0F, 0.0F, 1.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F);
      quad(pose, consumer, sprite, light, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, 1.0F);
   }

   private static void quad(class_4587.class_4665 pose, class_4588 consumer, class_1058 sprite, int light, float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3) {
      // Two edges from the first corner. For the first face in box, corners (0,0,1), (0,0,0) and
      // (1,0,0) give edges (0,0,-1) and (1,0,0), whose cross product is (0,-1,0), the downward
      // normal of the bottom face.
      float vx0 = x1 - x0;
      float vy0 = y1 - y0;
      float vz0 = z1 - z0;
      float vx1 = x2 - x0;
      float vy1 = y2 - y0;
      float vz1 = z2 - z0;
      // Face normal from the cross product of two edges
      float nx = vy0 * vz1 - vz0 * vy1;
      float ny = vz0 * vx1 - vx0 * vz1;
      float nz = vx0 * vy1 - vy0 * vx1;
      float len = (float)Math.sqrt((double)(nx * nx + ny * ny + nz * nz));
      // A quad with near-zero area keeps its unnormalized normal instead of dividing by almost
      // zero.
      if (len > 1.0E-5F) {
         nx /= len;
         ny /= len;
         nz /= len;
      }

      // Corners take UVs (0,1), (0,0), (1,0), (1,1) in turn, stretching the full sprite across the
      // face.
      vertex(pose, consumer, sprite, x0, y0, z0, 0.0F, 1.0F, light, nx, ny, nz);
      vertex(pose, consumer, sprite, x1, y1, z1, 0.0F, 0.0F, light, nx, ny, nz);
      vertex(pose, consumer, sprite, x2, y2, z2, 1.0F, 0.0F, light, nx, ny, nz);
      vertex(pose, consumer, sprite, x3, y3, z3, 1.0F, 1.0F, light, nx, ny, nz);
   }

   private static void vertex(class_4587.class_4665 pose, class_4588 consumer, class_1058 sprite, float x, float y, float z, float u, float v, int light, float nx, float ny, float nz) {
      // UVs 0..1 are mapped into the sprite's region of the atlas, position and normal go through
      // the current pose, the overlay is the default one, and colour -1 is opaque white, so the
      // texture is untinted.
      consumer.method_56824(pose, x, y, z).method_22913(sprite.method_4580(u), sprite.method_4570(v)).method_60803(light).method_60831(pose, nx, ny, nz).method_22922(class_4608.field_21444).method_39415(-1);
   }
}

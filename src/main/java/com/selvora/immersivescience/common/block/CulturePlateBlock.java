/*
 * Implements a dish block whose contents (a liquid medium, an optional sample of disease UUIDs
 * with a label, and optional chromatography paper) live in a CulturePlateBlockEntity. An item
 * interaction runs an ordered cascade in which the first branch that applies returns: paper
 * withdrawal, paper insertion, liquid while paper is in, sugar, sample smearing, potion mutation,
 * pipette testing, then generic liquid transfer through SolutionContainer. The state-changing
 * branches write to the block entity, call sync(), and where they touch the sample or medium they
 * also rewrite HAS_SAMPLE in the block state. The interaction without an item either withdraws the
 * paper or packs the whole dish into an item and clears the block. Outline shapes, the HUD tooltip
 * and the picked item all read those same entity fields.
 */
package com.selvora.immersivescience.common.block;

import com.mojang.serialization.MapCodec;
import com.selvora.immersivescience.common.block.entity.CulturePlateBlockEntity;
import com.selvora.immersivescience.common.cca.DiseaseStorageComponent;
import com.selvora.immersivescience.common.cca.MoleculeKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.separation.CulturePlateInteractionPolicy;
import com.selvora.immersivescience.common.chemistry.separation.PaperChromatography;
import com.selvora.immersivescience.common.chemistry.separation.PetriDishChemistry;
import com.selvora.immersivescience.common.component.DiseaseLabelComponent;
import com.selvora.immersivescience.common.component.MicroscopeViewableComponent;
import com.selvora.immersivescience.common.component.SampleComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.disease.Disease;
import com.selvora.immersivescience.common.disease.DiseaseMutator;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.util.AbstractBlockExtensions;
import com.selvora.immersivescience.common.util.AlternateUseBlock;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.common.util.ShapeUtil;
import com.selvora.immersivescience.core.ModBlockEntities;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.ModSounds;
import com.selvora.immersivescience.core.tag.ModItemTags;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1264;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1836;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_2464;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2754;
import net.minecraft.class_2769;
import net.minecraft.class_3218;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_5819;
import net.minecraft.class_9062;
import net.minecraft.class_9275;
import net.minecraft.class_9334;
import net.minecraft.class_9381;

import org.jetbrains.annotations.Nullable;

/**
 * As a SolutionContainer, generic transfers read and write the medium through getSolutionAt and
 * setSolutionAt, with getMaxVolume as the capacity.
 */
public class CulturePlateBlock extends class_2237 implements AbstractBlockExtensions, SolutionContainer, AlternateUseBlock {
   /**
    * Returned by method_53969 further down.
    */
   public static final MapCodec<CulturePlateBlock> CODEC = method_54094(CulturePlateBlock::new);
   /**
    * Set from more than the sample: most writers make it true when either a sample or a medium is
    * present, and the liquid path used while paper is in looks only at the medium.
    */
   public static final class_2746 HAS_SAMPLE = class_2746.method_11825("has_sample");
   /**
    * Chosen at placement and used as the key into the paper and smear shape maps.
    */
   public static final class_2754<class_2350> FACING = class_2741.field_12481;
   /**
    * Fixed shape returned by method_9530 whatever the contents; the two maps below hold one box
    * per FACING value.
    */
   private static final class_265 SHAPE;
   private static final class_265 VISUAL_OUTLINE;
   private static final Map<class_2350, class_265> CHROMATOGRAPHY_PAPER_OUTLINES;
   private static final Map<class_2350, class_265> SAMPLE_SMEAR_FOOTPRINTS;

   public CulturePlateBlock(class_4970.class_2251 settings) {
      super(settings);
      // The default state has no contents and FACING field_11043.
      this.method_9590(this.field_10647.method_11664().method_11657(HAS_SAMPLE, false).method_11657(FACING, class_2350.field_11043));
   }

   protected class_2464 method_9604(class_2680 state) {
      return class_2464.field_11458;
   }

   protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
      // Requires method_20044 to accept the block below on face field_11036; placement and
      // neighbour updates both reuse this test.
      return method_20044(world, pos.method_10074(), class_2350.field_11036);
   }

   @Nullable
   public class_2680 method_9605(class_1750 ctx) {
      // Returns null when the support check fails; otherwise FACING is the opposite of
      // ctx.method_8042().
      return !this.method_9558(this.method_9564(), ctx.method_8045(), ctx.method_8037()) ? null : this.method_9564().method_11657(FACING, ctx.method_8042().method_10153());
   }

   protected class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState, class_1936 world, class_2338 pos, class_2338 neighborPos) {
      // Only updates arriving from field_11033 re-check support; a failed check swaps the block
      // for field_10124's default state.
      return direction == class_2350.field_11033 && !this.method_9558(state, world, pos) ? class_2246.field_10124.method_9564() : state;
   }

   protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
      // Every branch below needs the block entity; without one the call falls to super.
      if (world.method_8321(pos) instanceof CulturePlateBlockEntity entity) {
         // The policy decides from three flags: main hand, empty stack, paper present. Only the
         // side where method_8608() is false hands the paper over, but both sides return
         // field_47728.
         if (CulturePlateInteractionPolicy.shouldWithdrawPaper(hand == class_1268.field_5808, stack.method_7960(), !entity.getChromatographyPaper().method_7960())) {
            if (!world.method_8608()) {
               ModUtil.give(player, entity.withdrawChromatographyPaper());
            }
            return class_9062.field_47728;
         }

         // Paper is accepted only in hand field_5808; any other hand gets field_47733 before any
         // side check.
         if (stack.method_31574(ModItems.CHROMATOGRAPHY_PAPER)) {
            if (hand != class_1268.field_5808) {
               return class_9062.field_47733;
            }
            if (world.method_8608()) {
               return class_9062.field_47728;
            }
            // On failure the feedback key is chosen in a fixed order: paper lacking a
            // CHROMATOGRAPHY_SAMPLE component, paper already in the dish, a culture sample
            // present, and otherwise the mobile-phase status. For example, a rejected paper that
            // carries the component, on a dish with no paper and no sample, yields the key ending
            // in statusId(status), such as "needs_di_water".
            boolean inserted = entity.insertChromatographyPaper(stack, player);
            String feedbackKey;
            if (inserted) {
               feedbackKey = "message.immersive-science.chromatography.paper_inserted";
            } else if (!stack.method_57826(ModDataComponentTypes.CHROMATOGRAPHY_SAMPLE)) {
               feedbackKey = "message.immersive-science.chromatography.paper_invalid";
            } else if (!entity.getChromatographyPaper().method_7960()) {
               feedbackKey = "message.immersive-science.chromatography.medium_locked";
            } else if (entity.getSample() != null) {
               feedbackKey = "message.immersive-science.chromatography.culture_conflict";
            } else {
               PaperChromatography.Assessment assessment = PaperChromatography.assess(entity.getMedium(), MoleculeStorageComponent.get(player));
               feedbackKey = "tooltip.immersive-science.chromatography.mobile_phase." + statusId(assessment.status());
            }
            player.method_7353(class_2561.method_43471(feedbackKey), true);
            return inserted ? class_9062.field_47728 : class_9062.field_47733;
         }

         // With paper in, only liquid can be added, and only while the policy allows it given
         // completion and progress; the capacity passed is firstDoseCeiling(medium), not
         // getMaxVolume.
         if (!entity.getChromatographyPaper().method_7960()) {
            boolean canAddMobilePhase = CulturePlateInteractionPolicy.canAddMobilePhase(true, entity.isChromatographyComplete(), entity.getChromatographyProgress());
            boolean incomingLiquid = stack.method_57824(ModDataComponentTypes.SOLUTION) != null || SolutionContainer.isWaterBottle(stack);
            if (canAddMobilePhase && incomingLiquid) {
               class_1269 transfer = this.transfer(stack, entity.getMedium(), PetriDishChemistry.firstDoseCeiling(entity.getMedium()), player, world, pos, solution -> {
                  entity.setMedium(solution);
                  entity.sync();
                  // Unlike the other writers, this one sets HAS_SAMPLE from the new medium alone.
                  world.method_8501(pos, state.method_11657(HAS_SAMPLE, solution != null));
               });
               // A null transfer means nothing moved, so the code drops through to the
               // medium_locked message and field_47733.
               if (transfer != null) return transfer == class_1269.field_5812 ? class_9062.field_47728 : class_9062.field_47733;
            }
            if (!world.method_8608()) {
               player.method_7353(class_2561.method_43471("message.immersive-science.chromatography.medium_locked"), true);
            }
            return class_9062.field_47733;
         }

         // add sugar to empty petri dish
         if (stack.method_31574(class_1802.field_8479) && entity.getMedium() == null) {
            // A fresh medium holding 25 units of sugar; one item is consumed.
            entity.setMedium(new SolutionComponent(List.of(new SolutionComponent.SubstanceContents(SolutionComponent.Substance.SUGAR, 25))));
            stack.method_57008(1, player);
            entity.sync();
            world.method_8501(pos, state.method_11657(HAS_SAMPLE, true));
            return class_9062.field_47728;
         }

         // mix sugar into an existing water medium
         if (stack.method_31574(class_1802.field_8479) && entity.getMedium() != null && (entity.getMedium().contains(SolutionComponent.Substance.WATER, 1) || entity.getMedium().contains(SolutionComponent.Substance.DEIONIZED_WATER, 1))) {
            // The 25 sugar units are computed into the existing medium with 50 as the limit.
            SolutionComponent sugar = new SolutionComponent(List.of(new SolutionComponent.SubstanceContents(SolutionComponent.Substance.SUGAR, 25)));
            SolutionComponent.Transfer mixed = new SolutionComponent.Transfer(sugar, entity.getMedium()).compute(50);

            // The result is kept only if the medium grew. For example, if compute returns 50 for a
            // 30-unit water dish, 50 > 30 and it is accepted; if the volume stays the same, the
            // sugar item is kept and the cascade continues.
            if (mixed.to() != null && mixed.to().getVolume() > entity.getMedium().getVolume()) {
               entity.setMedium(mixed.to());
               stack.method_57008(1, player);
               entity.sync();
               world.method_8501(pos, state.method_11657(HAS_SAMPLE, true));
               return class_9062.field_47728;
            }
         }

         // add sample
         SampleComponent sample = stack.method_57824(ModDataComponentTypes.SAMPLE);
         // A sample goes in only when the dish has none; the label is copied from the stack and
         // may be null, and the stack itself is left unchanged.
         if (sample != null && entity.getSample() == null) {
            entity.setSample(sample);
            entity.setLabel(stack.method_57824(ModDataComponentTypes.DISEASE_LABEL));
            entity.sync();
            world.method_8501(pos, state.method_11657(HAS_SAMPLE, true));
            world.method_8396(null, pos, ModSounds.BLOCK_CULTURE_PLATE_SMEAR, class_3419.field_15245, 0.3f, 1.0f);
            return class_9062.field_47728;
         }

         // mutate
         if (mutate(entity, stack, player, hand, pos)) {
            world.method_8396(null, pos, ModSounds.BLOCK_CULTURE_PLATE_MUTATE, class_3419.field_15245, 0.28f, 1.0f);
            entity.setLabel(null);
            return class_9062.field_47728;
         }

         // test solution
         if (testSolution(entity, stack, player, hand, pos)) {
            return class_9062.field_47728;
         }

         // Fallback transfer into the medium. Here HAS_SAMPLE stays true while a sample remains
         // even if the medium is emptied.
         class_1269 transfer = this.transfer(stack, entity.getMedium(), PetriDishChemistry.firstDoseCeiling(entity.getMedium()), player, world, pos, solution -> {
            entity.setMedium(solution);
            entity.sync();
            world.method_8501(pos, state.method_11657(HAS_SAMPLE, entity.getSample() != null || solution != null));
         });
         if (transfer != null) return transfer == class_1269.field_5812 ? class_9062.field_47728 : class_9062.field_47733;
      }

      return super.method_55765(stack, state, world, pos, player, hand, hit);
   }

   /**
    * While paper is in the dish, this interaction only withdraws the paper; a second use packs the
    * dish.
    */
   protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
      if (world.method_8321(pos) instanceof CulturePlateBlockEntity entity) {
         if (!entity.getChromatographyPaper().method_7960()) {
            if (!world.method_8608()) ModUtil.give(player, entity.withdrawChromatographyPaper());
            return class_1269.field_5812;
         }

         if (!world.method_8608()) {
            // The packed item carries the sample (marked microscope-viewable), the label and the
            // medium. The position is then cleared with method_8650, and this happens only when
            // method_8608() is false.
            class_1799 dish = new class_1799(method_8389());
            SampleComponent sample = entity.getSample();
            if (sample != null) {
               ModUtil.makeUnstackable(ModDataComponentTypes.SAMPLE, sample, dish);
               dish.method_57379(ModDataComponentTypes.MICROSCOPE_VIEWABLE, MicroscopeViewableComponent.INSTANCE);
            }
            if (entity.getLabel() != null) {
               dish.method_57379(ModDataComponentTypes.DISEASE_LABEL, entity.getLabel());
            }
            if (entity.getMedium() != null) {
               ModUtil.makeUnstackable(ModDataComponentTypes.SOLUTION, entity.getMedium(), dish);
            }
            ModUtil.give(player, dish);
            world.method_8650(pos, false);
         }
         return class_1269.field_5812;
      }

      // No block entity means field_5811 with no change.
      return class_1269.field_5811;
   }

   public int getMaxVolume() {
      // The HUD tooltip repeats this 50 as literal text.
      return 50;
   }

   @Nullable
   public SolutionComponent getSolutionAt(class_1937 world, class_2680 state, class_3965 hit) {
      // The entity is found by the hit's position; the passed state is not used for the lookup.
      return world.method_8321(hit.method_17777()) instanceof CulturePlateBlockEntity entity ? entity.getMedium() : null;
   }

   public void setSolutionAt(class_1937 world, class_2680 state, class_3965 hit, @Nullable SolutionComponent solution) {
      if (world.method_8321(hit.method_17777()) instanceof CulturePlateBlockEntity entity) {
         entity.setMedium(solution);
         entity.sync();
         // HAS_SAMPLE is recomputed from both the sample and the new solution.
         world.method_8501(hit.method_17777(), state.method_11657(HAS_SAMPLE, entity.getSample() != null || solution != null));
      }
   }

   /**
    * Needs a sample and a field_8574 stack whose potion contents are present and not field_8991.
    * Those checks and the item consumption run on both sides, while the disease changes run only
    * where method_8608() is false.
    */
   private static boolean mutate(CulturePlateBlockEntity entity, class_1799 stack, class_1657 player, class_1268 hand, class_2338 pos) {
      if (entity.getSample() == null || !stack.method_31574(class_1802.field_8574)) return false;

      class_1844 potion = stack.method_57825(class_9334.field_49651, class_1844.field_49274);
      if (potion.comp_2378().isEmpty() || potion.comp_2378().get() == class_1847.field_8991) return false;

      if (!player.method_5770().method_8608()) {
         class_3218 world = (class_3218) player.method_5770();
         DiseaseMutator mutator = DiseaseMutator.MUTATORS.get(potion.comp_2378().get());
         DiseaseStorageComponent storage = DiseaseStorageComponent.get(world);
         class_5819 random = player.method_59922();
         SampleComponent sample = entity.getSample();
         List<UUID> uuids = new ObjectArrayList<>();
         float maxStat = ModUtil.getMaxDiseaseStat(world);

         // Each UUID with a stored disease yields a mutated, artificial copy registered under a
         // fresh random UUID, and the originals stay registered. UUIDs missing from storage are
         // dropped: three UUIDs with one missing give a new sample of two new UUIDs.
         for (UUID uuid : sample.sample()) {
            Disease original = storage.get(uuid);
            if (original == null) continue;
            Disease mutatedDisease = mutator.mutate(original, uuid, random, maxStat).setArtificial(true);
            UUID mutatedUuid = class_3532.method_15378(random);
            uuids.add(mutatedUuid);
            storage.register(mutatedUuid, mutatedDisease);
         }
         // The new sample's source is the literal "?", not the old source.
         entity.setSample(new SampleComponent(uuids, new SampleComponent.NamedSource(class_2561.method_43470("?"))));
         entity.sync();
         // The particle colour comes from the potion's method_8064().
         spawnParticles(world, class_9381.method_58256(class_2398.field_11226, potion.method_8064()), pos);
      }

      stack.method_57008(1, player);

      // The bottle replaces the hand's stack if that stack ran out; otherwise it is given
      // separately.
      class_1799 bottleStack = new class_1799(class_1802.field_8469);
      if (stack.method_7960()) player.method_6122(hand, bottleStack);
      else ModUtil.give(player, bottleStack);

      return true;
   }

   /**
    * Needs a SOLUTION component on a PIPETTES-tagged stack, a sample in the dish and the main
    * hand; otherwise false lets the cascade continue.
    */
   private static boolean testSolution(CulturePlateBlockEntity entity, class_1799 stack, class_1657 player, class_1268 hand, class_2338 pos) {
      SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
      SampleComponent sample = entity.getSample();
      if (solution == null || !stack.method_31573(ModItemTags.PIPETTES) || sample == null || hand != class_1268.field_5808)
         return false;

      player.method_5770().method_8396(null, pos, ModSounds.ITEM_PIPETTE_DISPENSE, class_3419.field_15245, 0.42f, 1.0f);

      // If method_56992() is false and more than one item is held, one item is split off, made
      // stackable and given while the held count drops by one; otherwise the held stack itself
      // goes through makeStackable.
      if (!player.method_56992() && stack.method_7947() != 1) {
         stack.method_7934(1);
         ModUtil.give(player, ModUtil.makeStackable(ModDataComponentTypes.SOLUTION, stack.method_46651(1)));
      } else ModUtil.makeStackable(ModDataComponentTypes.SOLUTION, stack);

      // The effects that follow (sample, label, particles) apply only where method_8608() is
      // false; true was already decided for both sides.
      if (player.method_5770().method_8608()) return true;
      class_3218 world = (class_3218) player.method_5770();

      // a pH outside the open range 4..11 wipes the culture
      int ph = solution.getAcidBaseState().phTimesTen();
      // phTimesTen is compared with 40 and 110 inclusive: pH 4.0 gives 40 and wipes the culture,
      // 4.1 gives 41 and passes, and 11.0 gives 110 and wipes.
      if (ph <= 4.0 * 10 || ph >= 11.0 * 10) {
         entity.setSample(null);
         entity.setLabel(null);
         entity.sync();
         // With the sample gone, HAS_SAMPLE now depends only on whether a medium remains.
         world.method_8501(pos, entity.method_11010().method_11657(HAS_SAMPLE, entity.getMedium() != null));
         spawnParticles(world, class_2398.field_11203, pos);
         return true;
      }

      DiseaseStorageComponent storage = DiseaseStorageComponent.get(player);
      List<Molecule> molecules = solution.getMolecules(MoleculeStorageComponent.get(player));
      // A UUID survives if it has no stored disease or if no molecule in the solution passes its
      // treatment test. Four UUIDs with one cured leave three survivors.
      List<UUID> survivors = sample.sample().stream().filter(uuid -> {
         Disease disease = storage.get(uuid);
         if (disease == null) return true;

         Disease.Treatment treatment = disease.getTreatment(uuid);
         for (Molecule molecule : molecules) {
            if (treatment.test(molecule)) return false;
         }
         return true;
      }).toList();

      // Success means at least one UUID was removed. The label is updated either way, but the
      // sample is replaced, keeping its source, only on success.
      boolean success = survivors.size() != sample.sample().size();
      spawnParticles(world, success ? class_2398.field_11211 : class_2398.field_11251, pos);
      entity.setLabel(getUpdatedLabel(entity, player, survivors, solution, storage));
      if (success) {
         entity.setSample(new SampleComponent(survivors, sample.source()));
         world.method_8396(null, pos,  ModSounds.BLOCK_CULTURE_PLATE_REACT, class_3419.field_15245, 0.3f, 1.0f);
      }
      entity.sync();

      return true;
   }

   @Nullable
   private static DiseaseLabelComponent getUpdatedLabel(CulturePlateBlockEntity entity, class_1657 player, List<UUID> uuids, SolutionComponent solution, DiseaseStorageComponent diseaseStorage) {
      // A one-element array lets the lambda below replace the label; a missing label starts as
      // EMPTY.
      DiseaseLabelComponent[] label = new DiseaseLabelComponent[]{entity.getLabel() == null ? DiseaseLabelComponent.EMPTY : entity.getLabel()};

      MoleculeStorageComponent moleculeStorage = MoleculeStorageComponent.get(player);
      MoleculeKnowledgeComponent knowledge = MoleculeKnowledgeComponent.get(player);
      // Only molecules the player knows and that resolve in molecule storage update the label,
      // against the surviving UUIDs.
      solution.forEachMolecule(d -> {
         if (knowledge.contains(d.uuid())) {
            Molecule molecule = moleculeStorage.get(d.uuid());
            if (molecule != null) label[0] = label[0].updateAttributes(uuids, diseaseStorage, molecule);
         }
      });

      // An empty label is stored as null, so the tooltip and packed item omit it.
      return label[0].isEmpty() ? null : label[0];
   }

   private static void spawnParticles(class_3218 world, class_2394 effect, class_2338 pos) {
      // Five particles centred on the block and 0.25 up, spread 0.2 horizontally, at speed 0.
      world.method_14199(effect, pos.method_10263() + 0.5, pos.method_10264() + 0.25, pos.method_10260() + 0.5, 5, 0.20000000298023224, 0.0, 0.20000000298023224, 0.0);
   }

   protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
      return SHAPE;
   }

   @Override
   @Nullable
   public class_265 immersivescience$getClientOutlineShape(class_2680 state, class_1922 world, class_3965 hit, class_3726 context) {
      class_265 visible = VISUAL_OUTLINE;
      if (world.method_8321(hit.method_17777()) instanceof CulturePlateBlockEntity entity) {
         SolutionComponent medium = entity.getMedium();
         if (medium != null && medium.getVolume() > 0) {
            double fill = PetriDishChemistry.fillFraction(medium.getVolume());
            // The top height is in sixteenths of a block: fill 0 gives 0.784, level with the
            // slab's floor, and fill 0.5 gives (0.049 + 0.011) × 16 = 0.96.
            double mediumTop = (0.049 + 0.021999999999999992 * fill) * 16;
            visible = class_259.method_1084(visible, class_2248.method_9541(5.28, 0.784, 5.28, 10.72, mediumTop, 10.72));
            if (entity.getSample() != null) {
               // The smear is lifted by mediumTop/16 and drawn only when a medium with volume
               // above 0 is present.
               visible = class_259.method_1084(visible, SAMPLE_SMEAR_FOOTPRINTS.get(state.method_11654(FACING)).method_1096(0.0, mediumTop / 16, 0.0));
            }
         }
         if (!entity.getChromatographyPaper().method_7960()) {
            // The paper box is added whether or not there is a medium.
            visible = class_259.method_1084(visible, CHROMATOGRAPHY_PAPER_OUTLINES.get(state.method_11654(FACING)));
         }
      }
      return visible.method_1097();
   }

   protected MapCodec<? extends class_2237> method_53969() {
      return CODEC;
   }

   @Nullable
   public class_2586 method_10123(class_2338 pos, class_2680 state) {
      return new CulturePlateBlockEntity(pos, state);
   }

   @Nullable
   public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
      // A ticker exists only where method_8608() is false and the type matches
      // ModBlockEntities.PETRI_DISH; it delegates to CulturePlateBlockEntity.tick.
      return world.method_8608() ? null : method_31618(type, ModBlockEntities.PETRI_DISH, (tickWorld, tickPos, tickState, tickEntity) -> {
         CulturePlateBlockEntity.tick(tickWorld, tickPos, tickState, tickEntity);
      });
   }

   /**
    * A dish with a sample or medium picks up as an item holding the same contents, plus a
    * block-state component that sets HAS_SAMPLE true; an empty dish falls back to super.
    */
   public class_1799 method_9574(class_4538 world, class_2338 pos, class_2680 state) {
      if (world.method_8321(pos) instanceof CulturePlateBlockEntity entity) {
         SampleComponent sample = entity.getSample();
         if (sample != null || entity.getMedium() != null) {
            class_1799 stack = new class_1799(this);
            if (sample != null) {
               ModUtil.makeUnstackable(ModDataComponentTypes.SAMPLE, sample, stack);
               stack.method_57379(ModDataComponentTypes.MICROSCOPE_VIEWABLE, MicroscopeViewableComponent.INSTANCE);
            }
            // Unlike the packed item, the label is set here even when it is null.
            stack.method_57379(ModDataComponentTypes.DISEASE_LABEL, entity.getLabel());
            if (entity.getMedium() != null) ModUtil.makeUnstackable(ModDataComponentTypes.SOLUTION, entity.getMedium(), stack);

            stack.method_57379(class_9334.field_49623, class_9275.field_49284.method_57420(HAS_SAMPLE, true));

            return stack;
         }
      }
      return super.method_9574(world, pos, state);
   }

   @Override
   public List<class_2561> immersivescience$getHudTooltip(class_1657 player, class_2680 state, class_3965 hitResult) {
      if (player.method_5770().method_8321(hitResult.method_17777()) instanceof CulturePlateBlockEntity entity) {
         List<class_2561> list = new ObjectArrayList<>();
         if (entity.getMedium() != null) {
            // Any sugar makes the line the nutrient-agar key; otherwise it is the literal volume,
            // e.g. "Petri Dish medium: 30 / 50 mB".
            boolean culturePlate = entity.getMedium().contains(SolutionComponent.Substance.SUGAR, 1);
            list.add(culturePlate ? class_2561.method_43471("tooltip.immersive-science.culture_plate.contains_nutrient_agar") : class_2561.method_43470("Petri Dish medium: " + entity.getMedium().getVolume() + " / 50 mB"));
         }
         if (!entity.getChromatographyPaper().method_7960()) {
            if (entity.getChromatographyPaper().method_57826(ModDataComponentTypes.CHROMATOGRAM)) {
               list.add(class_2561.method_43471("tooltip.immersive-science.chromatography.complete"));
            } else if (entity.getChromatographyProgress() > 0) {
               // Integer percentage: with 150 of 600 ticks done this shows 25.
               list.add(class_2561.method_43469(
                     "tooltip.immersive-science.chromatography.progress",
                     entity.getChromatographyProgress() * 100 / CulturePlateBlockEntity.CHROMATOGRAPHY_TICKS
               ));
            } else {
               list.add(class_2561.method_43471("tooltip.immersive-science.chromatography.awaiting_mobile_phase"));
            }
            // The mobile-phase status line is added whenever paper is present, after the progress
            // line.
            list.add(class_2561.method_43471("tooltip.immersive-science.chromatography.mobile_phase."
                  + statusId(entity.getChromatographyStatus())));
         }
         // Without a sample the list stops here, so the label and microscope lines appear only for
         // cultured dishes.
         if (entity.getSample() == null) return list;

         class_1792.class_9635 context = class_1792.class_9635.method_59528(player.method_5770());
         entity.getSample().method_57409(context, list::add, class_1836.field_41070);
         DiseaseLabelComponent label = entity.getLabel();
         if (label != null) {
            for (DiseaseLabelComponent.Entry entry : label.entries()) {
               // An entry without a name is skipped together with all its attribute lines.
               if (entry.name().isEmpty()) continue;

               list.add(entry.name().get());
               for (Map.Entry<Molecule.Attribute, DiseaseLabelComponent.State> attr : entry.attributes().entrySet()) {
                  // Each attribute line formats the state's key with the attribute's name and uses
                  // the state's colour.
                  list.add(class_2561.method_43469(attr.getValue().getTranslationKey(), class_2561.method_43471(attr.getKey().getTranslationKey())).method_54663(attr.getValue().getColor()));
               }
            }
         }
         list.add(class_2561.method_43471("tooltip.immersive-science.microscope_viewable"));

         return list;
      }

      return List.of();
   }

   protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
      // Both properties must be registered here for the method_11657 calls on them to work.
      builder.method_11667(new class_2769[]{HAS_SAMPLE, FACING});
   }

   private static String statusId(PaperChromatography.Status status) {
      // The switch expression has no default, so a new Status constant stops this code compiling
      // until it is mapped.
      return switch (status) {
         case READY_SCREENING -> "screening";
         case READY_HIGH_RESOLUTION -> "high_resolution";
         case INSUFFICIENT_VOLUME -> "insufficient_volume";
         case NEEDS_DI_WATER -> "needs_di_water";
         case CONTAMINATED -> "contaminated";
         case INCOMPLETE_CHEMISTRY -> "incomplete";
         case COSOLVENT_RATIO -> "cosolvent_ratio";
      };
   }

   @Override
   protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
      // The paper is dropped only when the block at pos becomes a different block; the sample and
      // medium are not dropped here, and super always runs afterwards.
      if (!state.method_27852(newState.method_26204())
            && world.method_8321(pos) instanceof CulturePlateBlockEntity entity
            && !entity.getChromatographyPaper().method_7960()) {
         class_1264.method_5449(world, pos.method_10263(), pos.method_10264(), pos.method_10260(), entity.getChromatographyPaper());
      }
      super.method_9536(state, world, pos, newState, moved);
   }

   static {
      SHAPE = ShapeUtil.createColumnShape(8.0, 0.0, 4.0);
      // A floor slab 0.75 high, from 5 to 11 on both axes, with four rim walls from 0.375 to 1.5
      // that slightly overhang it.
      VISUAL_OUTLINE = class_259.method_17786(
            class_2248.method_9541(5.0, 0.0, 5.0, 11.0, 0.75, 11.0),
            class_2248.method_9541(4.625, 0.375, 4.625, 11.375, 1.5, 5.375),
            class_2248.method_9541(4.625, 0.375, 10.625, 11.375, 1.5, 11.375),
            class_2248.method_9541(4.625, 0.375, 5.375, 5.375, 1.5, 10.625),
            class_2248.method_9541(10.625, 0.375, 5.375, 11.375, 1.5, 10.625)
      );
      // Each box is given for one direction; ShapeUtil.createHorizontalFacingShapeMap builds the
      // per-FACING map that the outline method looks up.
      CHROMATOGRAPHY_PAPER_OUTLINES = ShapeUtil.createHorizontalFacingShapeMap(
            class_2248.method_9541(6.32, 1.4639165, 7.9077447, 9.68, 5.791251, 8.4644691)
      );
      // The smear box sits just above zero and is lifted onto the medium surface when it is used.
      SAMPLE_SMEAR_FOOTPRINTS = ShapeUtil.createHorizontalFacingShapeMap(
            class_2248.method_9541(6.576, 0.016, 7.056, 9.344, 0.096, 9.12)
      );
   }
}

/*
 * Lets a swab item take a disease sample from a culture plate, a block, a living entity or the
 * sneaking player, and put a carried sample onto a glass slide in an inventory. Each sampling path
 * runs only on the server and ends in giveSwab. giveSwab plays the sound, records the specimen and
 * the learned diseases in the player's DiseaseKnowledgeComponent, and writes SAMPLE, DISEASE_LABEL
 * and a max stack size of 1 onto one swab. A swab that already holds SAMPLE is not refilled: the
 * sampling paths pass it to the superclass.
 */
package com.selvora.immersivescience.common.item;

import com.selvora.immersivescience.common.block.entity.CulturePlateBlockEntity;
import com.selvora.immersivescience.common.cca.DiseaseKnowledgeComponent;
import com.selvora.immersivescience.common.cca.DiseasesComponent;
import com.selvora.immersivescience.common.cca.vector.ContactVectorsComponent;
import com.selvora.immersivescience.common.cca.vector.ContainerFoodVectorComponent;
import com.selvora.immersivescience.common.component.DiseaseLabelComponent;
import com.selvora.immersivescience.common.component.SampleComponent;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2586;
import net.minecraft.class_2624;
import net.minecraft.class_3959;
import net.minecraft.class_5536;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

public class SwabItem extends class_1792 {
    public SwabItem(class_1792.class_1793 settings) {
        super(settings);
    }
    @Override
    public boolean method_31565(class_1799 stack, class_1735 slot, class_5536 clickType, class_1657 player) {
        class_1799 slides = slot.method_7677();
        if (clickType == class_5536.field_27013 && stack.method_31574(ModItems.SWAB)) {
            if (stack.method_57826(ModDataComponentTypes.SAMPLE) && GlassSlideItem.isEmpty(slides)) {
                // The client reports the click as handled but changes nothing, so the slide is
                // edited only once, on the server.
                if (player.method_5770().method_8608()) return true;
                // A single slide is filled in place. From a larger stack, one slide is copied off
                // so the rest stay empty: a stack of 5 becomes 4 empty slides plus 1 filled slide
                // in a free slot.
                class_1799 toPutIn = slides.method_7947() == 1 ? slides : slides.method_46651(1);
                toPutIn.method_57379(ModDataComponentTypes.SAMPLE, stack.method_57824(ModDataComponentTypes.SAMPLE));
                if (stack.method_57826(ModDataComponentTypes.DISEASE_LABEL))
                    toPutIn.method_57379(ModDataComponentTypes.DISEASE_LABEL, stack.method_57824(ModDataComponentTypes.DISEASE_LABEL));
                // makeBiologicalSpecimen runs after both components are copied, on the slide that
                // ends up in the inventory.
                GlassSlideItem.makeBiologicalSpecimen(toPutIn);
                if (toPutIn != slides) {
                    int emptySlot = player.method_31548().method_7376();
                    // With no free inventory slot, the click returns false before the slide stack
                    // is reduced, so the filled copy is discarded and no slide is lost.
                    if (emptySlot < 0) return false;
                    slides.method_57008(1, player);
                    player.method_31548().method_5447(emptySlot, toPutIn);
                }
                // The slot is marked dirty so the changed slide is saved.
                slot.method_7668();
                player.method_5783(ModSounds.ITEM_SWAB_SAMPLE, 0.32f, 1);
                return true;
            }
        }
        return false;
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1799 stack = context.method_8041();
        class_1657 player = context.method_8036();

        // Only an empty swab held by a player takes a sample; a filled swab or a use with no
        // player falls through to the superclass.
        if (player != null && !stack.method_57826(ModDataComponentTypes.SAMPLE)) {
            class_1937 world = context.method_8045();
            class_2338 pos = context.method_8037();
            class_2586 be = world.method_8321(pos);
            if (be instanceof CulturePlateBlockEntity plate) {
                // A culture plate passes its stored sample and label to the swab, flagged as
                // cultured. A plate with no sample returns PASS so other handling can run.
                if (plate.getSample() != null) {
                    if (!world.method_8608())
                        giveSwab(stack, plate.getSample(), plate.getLabel(), player, true);
                } else return class_1269.field_5811;
            } else if (!world.method_8608()) {
                // Any other block is sampled on the server and tagged with the block and its
                // position. It carries no label and is not flagged as cultured.
                class_2248 block = world.method_8320(pos).method_26204();

                giveSwab(stack,
                        new SampleComponent(
                                getBlockSample(world, pos),
                                new SampleComponent.BlockSource(block, pos)),
                        null,
                        player,
                        false);
            }
            // Both sides return success once a sample is taken or the plate path ran, so client
            // and server agree the use was consumed.
            return class_1269.field_5812;
        }

        return super.method_7884(context);
    }

    /**
     * Builds the disease id list for a block from the contact-vector list kept in the chunk's
     * ContactVectorsComponent for that position. When the block entity is a container, every value
     * of its foodborne map is appended. The list is a new ArrayList, so appending leaves the
     * chunk's list untouched; an id found in both sources appears twice.
     */
    private static List<UUID> getBlockSample(class_1937 world, class_2338 pos) {
        ContactVectorsComponent vectors = ContactVectorsComponent.get(world.method_22350(pos));
        List<UUID> diseases = new ArrayList<>(vectors.getVectorList(pos));

        class_2586 be = world.method_8321(pos);
        if (be instanceof class_2624 inventory) {
            ContainerFoodVectorComponent vectorComponent =
                    ContainerFoodVectorComponent.get(inventory);
            diseases.addAll(vectorComponent.getFoodborne().getMap().values());
        }

        return diseases;
    }

    @Override
    public class_1269 method_7847(class_1799 stack, class_1657 user, class_1309 entity, class_1268 hand) {
        // A swab that already holds a sample defers to the superclass. Otherwise the server fills
        // one swab from the entity via SampleComponent.of, and both sides report success.
        if (stack.method_57826(ModDataComponentTypes.SAMPLE)) {
            return super.method_7847(stack, user, entity, hand);
        } else if (!user.method_5770().method_8608()) {
            // The hand's current stack is read again instead of using the stack argument, and
            // giveSwab fills or shrinks that stack.
            class_1799 toGive = user.method_5998(hand);
            giveSwab(toGive, SampleComponent.of(entity), null, user, false);
        }
        return class_1269.field_5812;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_239 hitResult = method_7872(world, user, class_3959.class_242.field_1348);
        // Any raycast hit defers to the superclass, so self-sampling happens only when the raycast
        // finds nothing.
        if (hitResult.method_17783() != class_239.class_240.field_1333) {
            return super.method_7836(world, user, hand);
        }
        class_1799 stack = user.method_5998(hand);
        // Sneaking with an empty swab samples the user: the sample is every latent and active
        // disease in the user's DiseasesComponent, and the source is the user's name.
        if (user.method_21823() && !stack.method_57826(ModDataComponentTypes.SAMPLE)) {
            if (!user.method_5770().method_8608()) {
                class_1799 toGive = user.method_5998(hand);
                giveSwab(toGive,
                        new SampleComponent(
                                DiseasesComponent.get(user).collectLatentAndActive(),
                                new SampleComponent.NamedSource(user.method_5477())),
                        null,
                        user,
                        false);
            }
            return class_1271.method_22427(stack);
        }
        return super.method_7836(world, user, hand);
    }

    /**
     * Plays the swab sound at mid-body height for all nearby players. It then records the specimen
     * with its source text and cultured flag, and teaches the player every id in the sample,
     * before the item is changed. The label may be null.
     */
    private static void giveSwab(
            class_1799 stack,
            SampleComponent component,
            @Nullable DiseaseLabelComponent label,
            class_1657 player,
            boolean cultured
    ) {
        class_1937 world = player.method_5770();
        world.method_43128(null, player.method_23317(), player.method_23323(0.5), player.method_23321(), ModSounds.ITEM_SWAB_SAMPLE, player.method_5634(), 0.32f, 1);

        var knowledge = DiseaseKnowledgeComponent.get(player);
        knowledge.recordSpecimen(specimenSource(component), component.sample(), cultured);
        knowledge.learnAll(component.sample());

        // A single swab outside creative mode is filled in place. Otherwise one filled copy goes
        // out through ModUtil.give and the held stack loses one (none in creative), so 16 swabs
        // become 15 empty plus one filled. A max stack size of 1 keeps filled swabs from merging.
        if (stack.method_7947() == 1 && !player.method_56992()) {
            stack.method_57379(ModDataComponentTypes.SAMPLE, component);
            stack.method_57379(ModDataComponentTypes.DISEASE_LABEL, label);
            stack.method_57379(class_9334.field_50071, 1);
        } else {
            class_1799 copy = stack.method_46651(1);
            copy.method_57379(ModDataComponentTypes.SAMPLE, component);
            copy.method_57379(ModDataComponentTypes.DISEASE_LABEL, label);
            copy.method_57379(class_9334.field_50071, 1);

            ModUtil.give(player, copy);
            stack.method_57008(1, player);
        }
    }

    /**
     * Turns the sample source into text. A block source gives its name and coordinates, so a block
     * at (10, 64, -3) reads "<name> at 10, 64, -3"; a named source gives the name's string.
     */
    private static String specimenSource(SampleComponent component) {
        return component.source().map(
                block -> block.block().method_9518().getString()
                        + " at " + block.pos().method_10263()
                        + ", " + block.pos().method_10264()
                        + ", " + block.pos().method_10260(),
                named -> named.name().getString()
        );
    }
}

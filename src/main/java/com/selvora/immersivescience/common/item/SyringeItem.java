/*
 * Lets a syringe draw a sample from a culture plate, then inject that sample or a stored
 * MedicationComponent into the sneaking user or into a hit target. Filling puts SAMPLE and a max
 * stack size of 1 on a single copied syringe. Each injection plays the empty sound, applies the
 * contents, then exchanges one syringe for a copy stripped of the injected component by
 * ModUtil.makeStackable. When both components are present, the sample is injected and only SAMPLE
 * is removed.
 */
package com.selvora.immersivescience.common.item;

import com.selvora.immersivescience.common.block.entity.CulturePlateBlockEntity;
import com.selvora.immersivescience.common.component.MedicationComponent;
import com.selvora.immersivescience.common.component.SampleComponent;
import com.selvora.immersivescience.common.item.consume.MedicationConsumeEffect;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModDamageTypes;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModSounds;

import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_5328;
import net.minecraft.class_9331;
import net.minecraft.class_9334;

public class SyringeItem extends class_1792 {
    public SyringeItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_2561 method_7864(class_1799 stack) {
        MedicationComponent medication = stack.method_57824(ModDataComponentTypes.MEDICATION);
        // A medication with a brand name shows that name as literal text; with no medication or no
        // brand name, the default item name is used.
        if (medication == null) return super.method_7864(stack);
        return medication.brandName()
                .<class_2561>map(class_2561::method_43470)
                .orElseGet(() -> super.method_7864(stack));
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1799 stack = context.method_8041();
        class_1937 world = context.method_8045();
        class_2338 pos = context.method_8037();
        class_1657 player = context.method_8036();

        // Only a syringe without SAMPLE fills, and only from a culture plate that holds a sample.
        // This branch has no client check, so it runs on both sides; anything else falls through
        // to the superclass.
        if (player != null && !stack.method_57826(ModDataComponentTypes.SAMPLE)) {
            class_2586 blockEntity = world.method_8321(pos);
            if (blockEntity instanceof CulturePlateBlockEntity plate && plate.getSample() != null) {
                // Pitch is 0.975 plus up to 0.05 of random spread, so it lies in [0.975, 1.025).
                // Every syringe sound here uses the same formula.
                float pitch = player.method_59922().method_43057() * 0.05f + 0.975f;
                player.method_5770().method_8396(null, pos, ModSounds.ITEM_SYRINGE_FILL, class_3419.field_15245, 0.38f, pitch);

                // One syringe is copied off and filled; exchangeStack takes one from the held
                // stack and supplies the filled syringe, and its result becomes the hand stack.
                class_1799 toReplace = stack.method_46651(1);
                toReplace.method_57379(ModDataComponentTypes.SAMPLE, plate.getSample());
                toReplace.method_57379(class_9334.field_50071, 1);
                player.method_6122(
                        context.method_20287(),
                        class_5328.method_30270(stack, player, toReplace, false));

                return class_1269.field_5812;
            }
        }

        return super.method_7884(context);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // Self-injection needs sneaking; otherwise the superclass handles the use.
        if (!user.method_21823()) return super.method_7836(world, user, hand);
        class_1799 stack = user.method_5998(hand);
        SampleComponent sample = stack.method_57824(ModDataComponentTypes.SAMPLE);
        MedicationComponent medication = stack.method_57824(ModDataComponentTypes.MEDICATION);
        if (sample != null || medication != null) {
            if (sample != null) {
                // A sample is injected only for a server player: each disease id is passed to
                // ModUtil.contract, then 1 point of SYRINGE damage is dealt. On the client nothing
                // is contracted, but the sound and the stack exchange still run.
                if (user instanceof class_3222 serverPlayer) {
                    for (UUID id : sample.sample()) {
                        ModUtil.contract(user, id);
                    }
                    serverPlayer.method_5643(serverPlayer.method_48923().method_48796(ModDamageTypes.SYRINGE, serverPlayer), 1);
                }
            } else {
                // The medication is applied through MedicationConsumeEffect, with the user as the
                // consumer.
                new MedicationConsumeEffect(medication).onConsume(world, stack, user);
            }
            float pitch = user.method_59922().method_43057() * 0.05f + 0.975f;
            user.method_5770().method_43128(null, user.method_23317(), user.method_23318(), user.method_23321(), ModSounds.ITEM_SYRINGE_EMPTY, user.method_5634(), 0.38f, pitch);

            // Only the injected component is stripped, so a syringe that held both keeps its
            // MEDICATION after the sample is used.
            class_9331<?> typeToRemove = sample != null ? ModDataComponentTypes.SAMPLE : ModDataComponentTypes.MEDICATION;
            class_1799 result = ModUtil.makeStackable(typeToRemove, stack.method_46651(1));
            return class_1271.method_22427(
                    class_5328.method_30270(stack, user, result, false));
        }
        return super.method_7836(world, user, hand);
    }

    @Override
    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        // Runs after a melee hit and always returns true. It changes nothing when method_6102 is
        // false for the target, or when called on the client.
        if (!target.method_6102() || attacker.method_5770().method_8608()) return true;
        SampleComponent sample = stack.method_57824(ModDataComponentTypes.SAMPLE);
        MedicationComponent medication = stack.method_57824(ModDataComponentTypes.MEDICATION);
        if (sample != null || medication != null) {
            float pitch = attacker.method_59922().method_43057() * 0.05f + 0.975f;
            attacker.method_5770().method_43128(null, attacker.method_23317(), attacker.method_23318(), attacker.method_23321(), ModSounds.ITEM_SYRINGE_EMPTY, attacker.method_5634(), 0.38f, pitch);
            if (sample != null) {
                for (UUID id : sample.sample()) {
                    ModUtil.contract(target, id);
                }
            } else {
                new MedicationConsumeEffect(medication).onConsume(target.method_5770(), stack, target);
            }

            class_9331<?> typeToRemove = sample != null ? ModDataComponentTypes.SAMPLE : ModDataComponentTypes.MEDICATION;
            class_1799 result = ModUtil.makeStackable(typeToRemove, stack.method_46651(1));
            // A server player gets the emptied syringe through exchangeStack on the main hand. Any
            // other attacker has its main hand set directly to the single emptied copy.
            if (attacker instanceof class_3222 player) {
                player.method_6122(class_1268.field_5808, class_5328.method_30270(stack, player, result, false));
            } else attacker.method_6122(class_1268.field_5808, result);
        }
        return true;
    }
}

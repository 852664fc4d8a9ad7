/*
 * Reads temperatures in three ways: a solution in a placed container, a solution-holding stack
 * clicked in an inventory, or a living entity the item is held on. Container and slot readings are
 * instant and done on the server. Each marks the solution as measured, shows the Celsius value on
 * the action bar, records it in ChemistryResearchComponent and plays a tick sound. An entity
 * reading keeps the item in use for 55 ticks: use stores the target id in THERMOMETER_ENTITY,
 * method_7852 checks it against the current target and sends progress to the client, and finishing
 * or releasing clears it and sets a 10-tick cooldown.
 */
package com.selvora.immersivescience.common.item;

import com.selvora.immersivescience.common.block.SolutionContainer;
import com.selvora.immersivescience.common.cca.ChemistryResearchComponent;
import com.selvora.immersivescience.common.component.CuvetteSampleComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.network.ThermometerS2CPayload;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModSounds;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1301;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1675;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_5536;

import org.jetbrains.annotations.Nullable;

public class ThermometerItem extends class_1792 {
    /**
     * Number of progress steps in a full entity reading; reaching this value triggers the disease
     * check.
     */
    public static final int MAX_PROGRESS = 9;
    /**
     * Ticks per progress step. method_7852 acts only when the remaining tick count is a multiple
     * of this, and on the last tick.
     */
    private static final int PROGRESS_RATE = 6;
    public ThermometerItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /**
     * Takes the container block and the hit. It returns FAIL when getSolutionAt finds no solution
     * at the hit. Otherwise the server reads and records, and the result is success on the client
     * and consume on the server.
     */
    public class_1269 applyToContainer(
            class_1799 stack,
            SolutionContainer block,
            class_2680 state,
            class_1937 world,
            class_2338 pos,
            class_1657 user,
            class_3965 hitResult
    ) {
        SolutionComponent solution = block.getSolutionAt(world, state, hitResult);
        if (solution == null) return class_1269.field_5814;
        if (!world.method_8608()) {
            // The temperature is read at the current world time before the measured flag is
            // written back, and the message and research text use that value.
            int observedTemperature = solution.getTemperatureCelsiusAt(world.method_8510());
            block.setSolutionAt(world, state, hitResult, solution.withTemperatureMeasured());
            user.method_7353(
                    class_2561.method_43469("message.immersive-science.temperature_reading", observedTemperature)
                            .method_27692(class_124.field_1075),
                    true);
            ChemistryResearchComponent.get(user).recordSolutionObservation(
                    solution,
                    solution.getVolume() + " mB at " + observedTemperature + "°C");
            world.method_8396(
                    null,
                    pos,
                    ModSounds.ITEM_THERMOMETER_TICK,
                    class_3419.field_15248,
                    0.28f,
                    1.24f
            );
        }
        return class_1269.method_29236(world.method_8608());
    }

    @Override
    public boolean method_31565(
            class_1799 thermometer,
            class_1735 slot,
            class_5536 clickType,
            class_1657 player
    ) {
        class_1799 stack = slot.method_7677();
        SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
        // Stacks without SOLUTION leave the click alone. The client claims the click, but only the
        // server measures.
        if (solution == null) return false;
        if (player.method_5770().method_8608()) return true;
        int observedTemperature = solution.getTemperatureCelsiusAt(player.method_5770().method_8510());
        // The measured flag is applied through CuvetteSampleComponent.updateStoredSolutions. The
        // reading and the research entry use the solution read before that update.
        CuvetteSampleComponent.updateStoredSolutions(stack, SolutionComponent::withTemperatureMeasured);
        slot.method_7668();
        player.method_7353(
                class_2561.method_43469("message.immersive-science.temperature_reading", observedTemperature)
                        .method_27692(class_124.field_1075),
                true
        );
        ChemistryResearchComponent.get(player).recordSolutionObservation(
                solution,
                solution.getVolume() + " mB at " + observedTemperature + "°C");
        player.method_5770().method_8396(null, player.method_24515(), ModSounds.ITEM_THERMOMETER_TICK, class_3419.field_15248, 0.28f, 1.24f);
        return true;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // Use starts only when getTargetedEntity returns an entity. The target id is stored so
        // method_7852 can detect a switch to another entity.
        class_1309 targeted = getTargetedEntity(user);
        if (targeted != null) {
            user.method_6019(hand);
            class_1799 stack = user.method_5998(hand);
            stack.method_57379(ModDataComponentTypes.THERMOMETER_ENTITY, targeted.method_5628());
            return class_1271.method_22428(stack);
        }
        return super.method_7836(world, user, hand);
    }

    @Override
    public void method_7852(class_1937 world, class_1309 user, class_1799 stack, int remainingUseTicks) {
        // Acts only on remaining counts divisible by 6 and on the final count of 1: out of 55,
        // that is 54, 48, ..., 6 and 1.
        if (!(user instanceof class_1657 player) || !(remainingUseTicks % PROGRESS_RATE == 0 || remainingUseTicks == 1)) return;
        class_1309 targeted = getTargetedEntity(player);
        // getOrDefault falls back to the current id, so a stack with no stored id passes. Losing
        // the target or aiming at another entity clears the id, sets a 10-tick cooldown and ends
        // the use.
        if (targeted == null || targeted.method_5628() != stack.method_57825(ModDataComponentTypes.THERMOMETER_ENTITY, targeted.method_5628())) {
            stack.method_57381(ModDataComponentTypes.THERMOMETER_ENTITY);
            player.method_7357().method_7906(stack.method_7909(), 10);
            player.method_6075();
            return;
        }
        // The id is written again at each check so the stack always holds the current target.
        stack.method_57379(ModDataComponentTypes.THERMOMETER_ENTITY, targeted.method_5628());
        if (player instanceof class_3222 serverPlayer) {
            // Progress is ticks used divided by 6, capped at 9. With 55 total, remaining 48 gives
            // 7/6 = 1 and remaining 6 gives 49/6 = 8. Only remaining 1 gives 54/6 = 9, so the sick
            // flag can be true only on that final check.
            int progress = Math.min((this.method_7881(stack, user) - remainingUseTicks) / PROGRESS_RATE, MAX_PROGRESS);
            boolean sick = progress == MAX_PROGRESS && ModUtil.hasDisease(targeted);
            ServerPlayNetworking.send(serverPlayer, new ThermometerS2CPayload(sick, progress));
        }
    }

    @Nullable
    private static class_1309 getTargetedEntity(class_1657 player) {
        // Casts from the player for an entity, up to the range from method_55755. It returns the
        // hit living entity only when method_6102 is true for it.
        class_239 hitResult = class_1675.method_49998(player, class_1301.field_6157, player.method_55755());
        if (!(hitResult instanceof class_3966 entityHitResult)
                || !(entityHitResult.method_17782() instanceof class_1309 living) || !living.method_6102()) {
            // Sneaking with nothing targeted measures the player themselves
            return player.method_21823() ? player : null;
        }
        return living;
    }

    @Override
    public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) {
        // Clearing the stored id and setting the 10-tick cooldown here and in method_7840 resets
        // the item whether the use runs to the end or is released early.
        stack.method_57381(ModDataComponentTypes.THERMOMETER_ENTITY);
        if (user instanceof class_1657 player) {
            player.method_7357().method_7906(stack.method_7909(), 10);
        }
        return super.method_7861(stack, world, user);
    }

    @Override
    public void method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
        stack.method_57381(ModDataComponentTypes.THERMOMETER_ENTITY);
        if (user instanceof class_1657 player) {
            player.method_7357().method_7906(stack.method_7909(), 10);
        }
        super.method_7840(stack, world, user, remainingUseTicks);
    }

    @Override
    public int method_7881(class_1799 stack, class_1309 user) {
        // 6 * 9 + 1 = 55 ticks, one more than nine full steps, so the final check at remaining 1
        // falls after 54 ticks of use.
        return PROGRESS_RATE * MAX_PROGRESS + 1;
    }

    @Override
    public class_1839 method_7853(class_1799 stack) {
        return class_1839.field_39058;
    }
}

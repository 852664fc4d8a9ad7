/*
 * Changes two stack behaviours. Durability wear passed to the server-side damage method is
 * multiplied for players with the kludgy effect. After vanilla builds the tooltip, extra lab lines
 * are appended: pipette and graduated-cylinder transfer amounts, a solution's physical contents or
 * instrument readings, held solids and powder identities, and then each non-vanilla component's
 * own tooltip lines. Chemistry detail is gated on science vision, which comes from goggles or the
 * hazmat suit. The static helper decides whether an instrument counts as carried, and the
 * thermometer and pH readings depend on it.
 */
package com.selvora.immersivescience.mixin;

import com.selvora.immersivescience.common.cca.ChemistryResearchComponent;
import com.selvora.immersivescience.common.cca.DiseasesComponent;
import com.selvora.immersivescience.common.cca.TransferIncrementPreferenceComponent;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.component.CuvetteSampleComponent;
import com.selvora.immersivescience.common.component.MedicationComponent;
import com.selvora.immersivescience.common.component.PipetteSampleComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.item.CulturePlateItem;
import com.selvora.immersivescience.common.item.LabVesselItem;
import com.selvora.immersivescience.common.item.ReagentBottleItem;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.disease.ModDiseaseEffects;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_9299;
import net.minecraft.class_9336;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1799.class)
public abstract class ItemStackMixin {
    // Kludgy players wear items down five times as fast.
    @ModifyVariable(
            method = "damage(ILnet/minecraft/server/world/ServerWorld;"
                            + "Lnet/minecraft/server/network/ServerPlayerEntity;"
                            + "Ljava/util/function/Consumer;)V",
            at = @At("HEAD"),
            argsOnly = true)
    private int immersivescience$kludgy(
            int baseDamage,
            int amount,
            class_3218 world,
            class_3222 player,
            Consumer<class_1792> breakCallback) {
        // baseDamage is the incoming wear value, and amount is the same argument as passed, which
        // is not read here. With the effect, a wear of 2 becomes 10. A null player leaves the
        // value unchanged.
        return player != null
                        && DiseasesComponent.get(player)
                                .hasEffect(ModDiseaseEffects.KLUDGY)
                ? baseDamage * 5
                : baseDamage;
    }

    /**
     * Injected at RETURN, so the vanilla list is already complete and every line here is appended
     * after it.
     */
    @Inject(method = "getTooltip", at = @At("RETURN"))
    private void immersivescience$appendComponentTooltips(
            class_1792.class_9635 context,
            @Nullable class_1657 player,
            class_1836 type,
            CallbackInfoReturnable<List<class_2561>> cir) {
        class_1799 self = (class_1799) (Object) this;
        List<class_2561> tooltip = cir.getReturnValue();
        // An empty list means the stack's tooltip is hidden, and that list cannot be changed.
        if (tooltip.isEmpty()) return;

        // This line is added only while the coat lacks the buttoned component.
        if (self.method_31574(ModItems.LAB_COAT)
                && !self.method_57826(ModDataComponentTypes.LAB_COAT_BUTTONED)) {
            tooltip.add(class_2561
                    .method_43471(
                            "tooltip.immersive-science.lab_coat_buttoned")
                    .method_27692(class_124.field_1080));
        }

        // Both amounts come from the player's stored transfer preference, so without a player
        // neither block runs. Because of the else-if, a pipette never also gets the cylinder
        // lines.
        if (player != null && self.method_31574(ModItems.PIPETTE)) {
            int amount = TransferIncrementPreferenceComponent.get(player)
                    .getPipetteAmountMb();
            tooltip.add(class_2561.method_43469(
                            "tooltip.immersive-science.pipette.amount",
                            class_2561.method_43470(amount + " mB"))
                    .method_27692(class_124.field_1080));
            tooltip.add(class_2561
                    .method_43471(
                            "tooltip.immersive-science.scroll_to_change")
                    .method_27692(class_124.field_1063));
        } else if (player != null
                && self.method_7909() instanceof LabVesselItem vessel
                && vessel.profile() == VesselProfile.GRADUATED_CYLINDER) {
            // Only a lab vessel with the graduated-cylinder profile shows a measurement; other lab
            // vessels skip this block.
            int amount = TransferIncrementPreferenceComponent.get(player)
                    .getGraduatedCylinderAmountMb();
            tooltip.add(class_2561
                    .method_43469("tooltip.immersive-science.vessel.measurement",
                            amount)
                    .method_27692(class_124.field_1080));
            tooltip.add(class_2561
                    .method_43471(
                            "tooltip.immersive-science.scroll_to_change")
                    .method_27692(class_124.field_1063));
        }

        // Goggles in the head slot or the hazmat suit in the chest slot grant science vision. With
        // no player it is false, and every chemistry detail gated on it below stays hidden.
        boolean scienceVision = player != null &&
                (player.method_6118(class_1304.field_6169)
                        .method_31574(ModItems.GOGGLES)
                        || player.method_6118(class_1304.field_6174)
                        .method_31574(ModItems.HAZMAT_SUIT));
        SolutionComponent carriedSolution =
                self.method_57824(ModDataComponentTypes.SOLUTION);
        CuvetteSampleComponent cuvetteSnapshot = self
                .method_57824(ModDataComponentTypes.CUVETTE_SAMPLE);
        PipetteSampleComponent pipetteSnapshot = self
                .method_57824(ModDataComponentTypes.PIPETTE_SAMPLE);
        // A cuvette sample wins over a pipette sample. Only when neither exists does exactSnapshot
        // stay null, and then the stack's carried solution is the one presented.
        SolutionComponent exactSnapshot =
                cuvetteSnapshot != null ? cuvetteSnapshot.sample()
                        : pipetteSnapshot == null ? null
                        : pipetteSnapshot.sample();
        SolutionComponent presentedSolution = exactSnapshot == null
                ? carriedSolution : exactSnapshot;
        boolean nutrientAgarPlate = CulturePlateItem.isCulturePlate(self);
        boolean reagentBottle =
                self.method_7909() instanceof ReagentBottleItem;
        // Reagent bottles build their own knowledge lines and are also excluded from the plain
        // contents line below.
        if (reagentBottle && player != null) {
            ReagentBottleItem.appendKnowledgeTooltip(self, player,
                    scienceVision, tooltip);
        }
        // Without science vision, only the volume and physical state are shown. Underscores in the
        // state's string form become spaces, so some_state reads as some state.
        if (!scienceVision && carriedSolution != null
                && !nutrientAgarPlate && !reagentBottle) {
            tooltip.add(class_2561
                    .method_43469(
                            "tooltip.immersive-science.solution.physical_contents",
                            carriedSolution.getVolume(),
                            carriedSolution.getPhysicalState().method_15434()
                                    .replace('_', ' '))
                    .method_27692(class_124.field_1080));
        }

        // Pipettes get no readings. Both instruments read the presented solution, and temperature
        // is taken at the world's current tick, so it reflects the moment the tooltip is built.
        if (player != null && presentedSolution != null
                && !self.method_31574(ModItems.PIPETTE)) {
            long currentTick = player.method_5770().method_8510();
            if (immersivescience$isCarrying(player, ModItems.THERMOMETER)) {
                tooltip.add(class_2561
                        .method_43469(
                                "tooltip.immersive-science.thermometer.live_reading",
                                presentedSolution
                                        .getTemperatureCelsiusAt(currentTick))
                        .method_27692(class_124.field_1075));
            }
            if (immersivescience$isCarrying(player, ModItems.PH_METER)) {
                // pH is stored multiplied by ten and printed as whole part, dot, last digit: 72
                // prints as 7.2 and 140 as 14.0.
                int ph = presentedSolution.getPhTimesTen();
                tooltip.add(class_2561
                        .method_43469(
                                "tooltip.immersive-science.ph_meter.live_reading",
                                class_2561.method_43470(
                                        ph / 10 + "." + Math.abs(ph % 10)))
                        .method_27692(class_124.field_1075));
            }
        }

        CrystalComponent powder = self.method_57824(ModDataComponentTypes.CRYSTAL);
        class_1799 containedSolid = self.method_57824(ModDataComponentTypes.BEAKER_SOLID);
        // An empty or absent stored solid adds no line. A solid with no crystal component shows
        // its count, an x and its name. A solid with a crystal component shows its milligram mass
        // divided by 1000, so 1500 shows as 1.5.
        if (containedSolid != null && !containedSolid.method_7960()) {
            CrystalComponent containedPowder = containedSolid
                    .method_57824(ModDataComponentTypes.CRYSTAL);
            class_2561 solidName = containedPowder == null
                    ? class_2561.method_43470(containedSolid.method_7947() + "x "
                    + containedSolid.method_7964().getString())
                    : class_2561.method_43469(
                            "tooltip.immersive-science.beaker.solid_mass",
                            containedSolid.method_7964(),
                            containedPowder.massMilligrams() / 1000.0f);
            tooltip.add(class_2561.method_43469(
                    "tooltip.immersive-science.beaker.solid", solidName));
        }
        // The weigh boat's own powder is reported with the same solid and mass lines used for a
        // solid stored in a beaker.
        if (self.method_31574(ModItems.WEIGH_BOAT) && powder != null) {
            tooltip.add(class_2561.method_43469(
                    "tooltip.immersive-science.beaker.solid",
                    class_2561.method_43469(
                            "tooltip.immersive-science.beaker.solid_mass",
                            self.method_7964(),
                            powder.massMilligrams() / 1000.0f)));
        }

        // The name is chosen in order. A disclosed formula gives the current identity label.
        // Otherwise, with no stored structure, the powder's molecule summary name is used, or the
        // unknown-powder text if there is no summary. With a structure, the compact label is built
        // in the current presentation mode.
        if (scienceVision && self.method_31574(ModItems.TEST_TUBE) && powder != null) {
            Molecule structure = self.method_57824(ModDataComponentTypes.MOLECULE_STRUCTURE);
            class_2561 name = ChemistryPresentation.disclosedFormulaOf(powder.uuid()).isPresent()
                    ? class_2561.method_43470(
                    ChemistryPresentation.currentIdentityLabel(powder.uuid()))
                    : structure == null
                    ? powder.molecule()
                    .map(summary -> class_2561.method_43470(summary.displayName(powder.uuid())))
                    .orElse(class_2561.method_43471(
                            "tooltip.immersive-science.equipment.unknown_powder"))
                    : class_2561.method_43470(ChemistryPresentation.names(structure, powder.uuid(),
                            ChemistryPresentation.getMode(), Optional.empty(), true)
                            .compactLabel());
            tooltip.add(class_2561.method_43469(
                    "tooltip.immersive-science.test_tube.powder_identity", name));
        }

        // Chemistry components only show their details to players with science vision.
        for (class_9336<?> component : self.method_57353()) {
            // Only component values that can append tooltip lines are handled; all other
            // components are skipped.
            if (!(component.comp_2444()
                    instanceof class_9299 appender)) continue;
            // Vanilla components already appended their own lines in the original method.
            if ("minecraft".equals(class_7923.field_49658
                    .method_10221(component.comp_2443()).method_12836())) continue;
            // On a glass slide the crystal component never adds its lines here.
            if (self.method_31574(ModItems.GLASS_SLIDE)
                    && component.comp_2444() instanceof CrystalComponent) continue;
            // Crystal, solution and medication details stay hidden unless the player has science
            // vision.
            if ((component.comp_2444() instanceof CrystalComponent
                    || component.comp_2444() instanceof SolutionComponent
                    || component.comp_2444() instanceof MedicationComponent)
                    && !scienceVision) continue;
            if (component.comp_2444() instanceof SolutionComponent solution) {
                // Nutrient agar plates never list their solution here.
                if (nutrientAgarPlate) continue;
                // A cuvette or pipette snapshot replaces the stack's own solution for display.
                SolutionComponent tooltipSolution =
                        exactSnapshot == null ? solution : exactSnapshot;
                // Resolution is read from the player's research. With no player the mixture counts
                // as unresolved, and the tick passed on is -1.
                boolean resolved = player != null
                        && ChemistryResearchComponent.get(player)
                        .isMixtureResolved(tooltipSolution.getMoleculeUuids());
                long currentTick = player == null
                        ? -1L : player.method_5770().method_8510();
                // When both a snapshot and a carried solution exist, the carried volume is passed
                // along with the snapshot.
                if (exactSnapshot != null && carriedSolution != null) {
                    tooltipSolution.appendTooltip(context, tooltip::add,
                            type, resolved, currentTick,
                            carriedSolution.getVolume());
                } else {
                    tooltipSolution.appendTooltip(context, tooltip::add,
                            type, resolved, currentTick);
                }
                // This continue keeps a solution from also running the generic appender below.
                continue;
            }
            // Every remaining non-vanilla component appends its own lines through the same tooltip
            // list.
            appender.method_57409(context, tooltip::add, type);
        }
    }

    /**
     * An item counts as carried in the main hand, in the offhand, or on the cursor of the open
     * screen handler. The null check covers a player who has no handler.
     */
    private static boolean immersivescience$isCarrying(
            class_1657 player,
            class_1792 item) {
        return player.method_6047().method_31574(item)
                || player.method_6079().method_31574(item)
                || player.field_7512 != null
                && player.field_7512.method_34255().method_31574(item);
    }
}

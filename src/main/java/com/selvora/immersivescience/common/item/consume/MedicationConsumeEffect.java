/*
 * Runs when a medication item is consumed: it takes the medication data from the stack or from the
 * record's default, then on the server looks up the molecule that data points to. A medication
 * with a target disease acts as a vaccine and grants temporary immunity if the molecule treats
 * that disease. Otherwise the molecule treats the player's diseases and rolls status effects
 * scaled by potency. That path also checks category interactions and records the dose in the
 * tolerance component, which can trigger overdose effects and a toast.
 */
package com.selvora.immersivescience.common.item.consume;

import com.selvora.immersivescience.common.cca.DiseaseStorageComponent;
import com.selvora.immersivescience.common.cca.DiseasesComponent;
import com.selvora.immersivescience.common.cca.ImmunitiesComponent;
import com.selvora.immersivescience.common.cca.MedicationKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MedicationToleranceComponent;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.component.MedicationComponent;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.network.OverdoseToastS2CPayload;
import com.selvora.immersivescience.common.network.VaccinationToastS2CPayload;
import com.selvora.immersivescience.common.pharma.MedicationCategory;
import com.selvora.immersivescience.common.pharma.MedicationEffectProfile;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.pharma.ModMedicationEffects;

import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

public record MedicationConsumeEffect(Optional<MedicationComponent> medication) {
    /**
     * 72000 ticks, which is one hour at twenty ticks per second.
     */
    private static final long VACCINE_PROTECTION_TICKS = 20L * 60L * 60L;

    public MedicationConsumeEffect() {
        this(Optional.empty());
    }

    public MedicationConsumeEffect(MedicationComponent medication) {
        this(Optional.of(medication));
    }

    public boolean onConsume(class_1937 world, class_1799 stack, class_1309 user) {
        // Data on the stack takes precedence over the record's own medication, which is used only
        // when the stack carries none.
        var medicationComponent = Optional.ofNullable(stack.method_57824(ModDataComponentTypes.MEDICATION)).or(this::medication).orElse(null);
        // With no medication from either source the method reports false and applies nothing.
        if (medicationComponent == null) {
            return false;
        }

        // Effects run only on the server and only for players; the client and non-player users
        // still get true.
        if (!world.method_8608() && user instanceof class_3222 player) {
            var molecule = MoleculeStorageComponent.get(player).get(medicationComponent.moleculeUuid());
            // An unknown molecule UUID ends consumption as a success without learning the
            // medication or applying anything.
            if (molecule == null) {
                return true;
            }

            MedicationKnowledgeComponent.get(player).learn(medicationComponent.key());
            // A target disease makes this a vaccine, which skips disease treatment and status
            // effects entirely.
            if (medicationComponent.targetDisease().isPresent()) {
                this.vaccinate(player, medicationComponent.targetDisease().get(), molecule);
            } else {
                DiseasesComponent.get(player).treat(molecule);
                this.applyEffects(player, medicationComponent.moleculeUuid(), molecule, medicationComponent.potency());
            }
        }
        return true;
    }

    private void vaccinate(class_3222 player, UUID targetDisease, Molecule molecule) {
        var disease = DiseaseStorageComponent.get(player).get(targetDisease);
        // Immunity is granted only when this player's disease storage knows the disease and its
        // treatment predicate accepts the molecule; otherwise the dose does nothing.
        if (disease == null || !disease.getTreatment(targetDisease).test(molecule)) {
            return;
        }

        var immunities = ImmunitiesComponent.get(player);
        // Protection is measured from the current world time, so it lasts VACCINE_PROTECTION_TICKS
        // from this moment.
        immunities.grantTemporaryProtection(targetDisease, VACCINE_PROTECTION_TICKS, player.method_5770().method_8510());
        ServerPlayNetworking.send(player, VaccinationToastS2CPayload.INSTANCE);
    }

    private void applyEffects(class_3222 player, UUID moleculeUuid, Molecule molecule, int potency) {
        var effects = MedicationEffectProfile.roll(moleculeUuid, molecule, potency);
        int amplifier = MedicationEffectProfile.amplifierFor(potency);
        int durationTicks = MedicationEffectProfile.durationTicksFor(potency);

        // All interactions are checked before any of the rolled effects is applied
        Set<MedicationCategory> triggeredInteractions = new ReferenceOpenHashSet<>();
        for (var effect : effects) {
            for (var interaction : ModMedicationEffects.INTERACTIONS) {
                MedicationCategory other = null;
                if (interaction.first() == effect.getCategory()) {
                    other = interaction.second();
                } else if (interaction.second() == effect.getCategory()) {
                    other = interaction.first();
                }
                
                if (other != null && !triggeredInteractions.contains(effect.getCategory())) {
                    // Because nothing from this dose has been applied yet, this dose's own rolled
                    // effects cannot count as an active category here.
                    if (ModMedicationEffects.isCategoryActive(player, other)) {
                        triggeredInteractions.add(effect.getCategory());
                        interaction.effects().forEach(inst -> player.method_6092(new class_1293(inst)));
                    }
                }
            }
        }
        effects.forEach(effect -> effect.apply(player, amplifier, durationTicks));

        var tolerance = MedicationToleranceComponent.get(player);
        // The dose is added before the check, so this dose alone can push the player into
        // overdose.
        tolerance.addDose(potency);
        if (tolerance.isOverdosed()) {
            // Severity over five, floored, then clamped to 0..3: severity 12 gives 2.4, so 2, and
            // severity 23 gives 4.6, so 4, clamped to 3.
            int overdoseAmplifier = class_3532.method_15340(class_3532.method_15375(tolerance.getOverdoseSeverity() / 5.0F), 0, 3);
            player.method_6092(new class_1293(class_1294.field_5916, 200, overdoseAmplifier));
            player.method_6092(new class_1293(class_1294.field_5911, 200, overdoseAmplifier));
            if (tolerance.isSeverelyOverdosed()) {
                player.method_6092(new class_1293(class_1294.field_5899, 60, 0));
            }
            ServerPlayNetworking.send(player, OverdoseToastS2CPayload.INSTANCE);
        }
    }
}

/*
 * Handles verification and display for reagent bottles. verifyHeld checks the held bottle's
 * solution: it refreshes the solution's intrinsic properties, rates it with ReagentQuality against
 * the player's research and molecule knowledge, and writes either a verified or an unverified
 * label that stores a fingerprint of the solution. syncVerifiedStockRecord copies a certified
 * bottle's prepared-reagent data into the player's research record. appendKnowledgeTooltip later
 * compares the stored fingerprint with a fresh one, so a bottle whose contents changed after
 * labelling shows as MODIFIED. The pH, percentage and hazard-colour helpers format the tooltip
 * lines.
 */
package com.selvora.immersivescience.common.item;

import com.selvora.immersivescience.common.cca.ChemistryResearchComponent;
import com.selvora.immersivescience.common.cca.MoleculeKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.properties.HazardLevel;
import com.selvora.immersivescience.common.chemistry.properties.SolutionConcentration;
import com.selvora.immersivescience.common.chemistry.reagent.PreparedReagentMetadata;
import com.selvora.immersivescience.common.chemistry.reagent.ReagentBottleMetadata;
import com.selvora.immersivescience.common.chemistry.reagent.ReagentPreparationReport;
import com.selvora.immersivescience.common.chemistry.reagent.ReagentQuality;
import com.selvora.immersivescience.common.chemistry.safety.ChemicalHazardExposure;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.PreparedReagentComponent;
import com.selvora.immersivescience.common.component.ReagentLabelComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.progression.ChemistryMilestones;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModSounds;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_9334;

/**
 * Reagent bottle vessel whose contents can be evaluated and given a verified
 * label.
 */
public final class ReagentBottleItem extends LabVesselItem {

        /**
         * Fixes the vessel profile to REAGENT_BOTTLE, which the tooltip also uses for the capacity
         * it shows.
         */
        public ReagentBottleItem(class_2248 block, class_1792.class_1793 settings) {
                super(block, settings, VesselProfile.REAGENT_BOTTLE);
        }

        @Override
        public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
                // Adds nothing to the LabVesselItem behaviour; verification happens in verifyHeld,
                // not here.
                return super.method_7836(world, user, hand);
        }

        /** Evaluates the held bottle's contents and writes a verified or unverified label. */
        public static void verifyHeld(class_3222 serverPlayer, class_1268 hand) {
                // Works on whatever the player holds in the given hand, and does nothing unless it
                // is a reagent bottle.
                class_1799 stack = serverPlayer.method_5998(hand);
                if (!(stack.method_7909() instanceof ReagentBottleItem))
                        return;

                SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
                // A missing solution and a zero volume are both treated as an empty bottle, so no
                // label is written or changed.
                if (solution == null || solution.getVolume() <= 0) {
                        serverPlayer.method_7353(
                                        class_2561.method_43471("message.immersive-science.reagent_bottle.verify.empty"),
                                        true);
                        return;
                }

                // Adopt the current intrinsic properties before checking or signing the snapshot.
                SolutionComponent refreshed = solution.refreshIntrinsicProperties(
                                MoleculeStorageComponent.get(serverPlayer));
                // refreshIntrinsicProperties is expected to return the same instance when nothing
                // changed. The stack is written back only when a new instance comes back, so an
                // unchanged bottle keeps its stored component.
                if (refreshed != solution) {
                        solution = refreshed;
                        stack.method_57379(ModDataComponentTypes.SOLUTION, solution);
                }

                // A bottle whose label still matches its contents is not evaluated again. Its
                // research record is still re-synced, so a changed volume or custom label reaches
                // the research data.
                if (ReagentBottleMetadata.isVerifiedFor(stack)) {
                        syncVerifiedStockRecord(serverPlayer, stack);
                        serverPlayer.method_7353(class_2561.method_43471(
                                        "message.immersive-science.reagent_bottle.verify.already_verified"),
                                        true);
                        return;
                }

                // The mixture counts as resolved if the solution itself carries a chromatography
                // result, or if the player's research has already resolved this set of molecules.
                boolean resolved = solution.isChromatographyResolved()
                                || ChemistryResearchComponent.get(serverPlayer)
                                                .isMixtureResolved(solution.getMoleculeUuids());
                MoleculeKnowledgeComponent knowledge = MoleculeKnowledgeComponent.get(serverPlayer);
                ReagentQuality.Evaluation evaluation = ReagentQuality.evaluate(
                                solution,
                                resolved,
                                knowledge::contains);
                // The fingerprint is taken after the refresh, so the label records the refreshed
                // contents that the tooltip later compares against.
                String fingerprint = ReagentBottleMetadata.fingerprint(solution);

                if (evaluation.eligibleForVerification()) {
                        // Each successful verification gets a fresh random UUID.
                        ReagentLabelComponent label = ReagentLabelComponent.verified(
                                        UUID.randomUUID(),
                                        evaluation,
                                        fingerprint);
                        stack.method_57379(ModDataComponentTypes.REAGENT_LABEL, label);
                        // The label is written before certifying and syncing, because
                        // syncVerifiedStockRecord rejects a filled bottle unless isVerifiedFor
                        // passes and prepared-reagent data is present.
                        PreparedReagentMetadata.certifyBottle(stack, label, solution);
                        syncVerifiedStockRecord(serverPlayer, stack);
                        ChemistryMilestones.grant(
                                        serverPlayer,
                                        ChemistryMilestones.Milestone.REAGENT);
                        serverPlayer.method_7353(class_2561.method_43471(
                                        "message.immersive-science.reagent_bottle.verify.success"),
                                        true);
                        // Success uses a slightly raised pitch (1.08) and failure a lowered one
                        // (0.92), so the two outcomes sound different.
                        playLabelSound(serverPlayer, 1.08F);
                } else {
                        // A failed evaluation still writes an unverified label with the
                        // evaluation's status and the fingerprint. The tooltip can then show the
                        // quality result until the contents change.
                        stack.method_57379(
                                        ModDataComponentTypes.REAGENT_LABEL,
                                        ReagentLabelComponent.unverified(
                                                        evaluation.status(),
                                                        fingerprint));
                        // The message key ends with the status's method_15434 string, so each
                        // quality status needs its own translation under verify.
                        serverPlayer.method_7353(class_2561.method_43471(
                                        "message.immersive-science.reagent_bottle.verify."
                                                        + evaluation.status().method_15434()),
                                        true);
                        playLabelSound(serverPlayer, 0.92F);
                }
        }

        private static void playLabelSound(class_3222 player, float pitch) {
                // Plays the paper-handling sound at the player's block position at volume 0.22;
                // only the pitch varies between callers.
                player.method_5770().method_8396(null, player.method_24515(),
                                ModSounds.ITEM_PAPER_HANDLE, class_3419.field_15248,
                                0.22F, pitch);
        }

        /**
         * Records a prepared bottle as a reagent preparation in the player's research
         * data when it is empty or carries a current verified label.
         */
        public static boolean syncVerifiedStockRecord(class_1657 player, class_1799 stack) {
                // Accepts any player, but only server players are synced; any other player gets
                // false.
                return player instanceof class_3222 serverPlayer
                                && syncVerifiedStockRecord(serverPlayer, stack);
        }

        public static boolean syncVerifiedStockRecord(class_3222 serverPlayer, class_1799 stack) {
                // Returns false for a null player, a null stack or a non-bottle item, so callers
                // can pass any stack.
                if (serverPlayer == null || stack == null
                                || !(stack.method_7909() instanceof ReagentBottleItem))
                        return false;

                SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
                PreparedReagentComponent prepared = PreparedReagentMetadata.getPreparedReagent(stack)
                                .orElse(null);
                // A missing solution counts as volume 0. Such a bottle is treated like an emptied
                // one and can still update its record.
                int volume = solution == null ? 0 : solution.getVolume();
                // Empty bottles keep their record; filled ones need a current verified label.
                if (prepared == null || (volume > 0 && !ReagentBottleMetadata.isVerifiedFor(stack)))
                        return false;

                // The field_49631 component, when present, becomes the record's custom label text.
                // Without it the label is empty.
                class_2561 customLabel = stack.method_57824(class_9334.field_49631);
                // The report holds the lot and analyte ids, the current volume, the nominal
                // micromolar concentration for the analyte (0 when none can be computed), the
                // density and purity in basis points, and whether the preparation qualifies as a
                // reaction-equivalent standard.
                ChemistryResearchComponent.get(serverPlayer).upsertReagentPreparation(
                                new ReagentPreparationReport(
                                                prepared.lotId(),
                                                prepared.analyteUuid(),
                                                customLabel == null
                                                                ? Optional.empty()
                                                                : Optional.of(customLabel.getString()),
                                                volume,
                                                solution == null
                                                                ? 0
                                                                : SolutionConcentration.nominalMicromolar(
                                                                                solution,
                                                                                prepared.analyteUuid())
                                                                                .orElse(0),
                                                prepared.equivalentDensityBasisPoints(),
                                                prepared.solutePurityBasisPoints(),
                                                PreparedReagentMetadata.qualifiesAsReactionEquivalentStandard(prepared)));
                return true;
        }

        @Override
        public void method_7851(class_1799 stack,
                        class_1792.class_9635 context,
                        List<class_2561> tooltip,
                        class_1836 type) {
                super.method_7851(stack, context, tooltip, type);
                // The hint is shown only while the stack has no field_49631 component, the same
                // component read elsewhere as the player's custom label.
                if (!stack.method_57826(class_9334.field_49631)) {
                        tooltip.add(class_2561
                                        .method_43471(
                                                        "tooltip.immersive-science.reagent_bottle.rename_label")
                                        .method_27692(class_124.field_1063));
                }
        }

        /**
         * Appends volume, label status, concentration, pH and hazard lines for the
         * given viewer.
         */
        public static void appendKnowledgeTooltip(class_1799 stack, class_1657 player, boolean scienceVision,
                        List<class_2561> tooltip) {
                SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
                ReagentLabelComponent label = stack.method_57824(ModDataComponentTypes.REAGENT_LABEL);
                // An empty bottle shows only the empty line and an unverified status. Any stale
                // label is ignored, as are the volume, pH and hazard lines.
                if (solution == null || solution.getVolume() <= 0) {
                        tooltip.add(class_2561
                                        .method_43471("tooltip.immersive-science.reagent_bottle.empty")
                                        .method_27692(class_124.field_1080));
                        tooltip.add(class_2561
                                        .method_43471(
                                                        "tooltip.immersive-science.reagent_bottle.status.unverified")
                                        .method_27692(class_124.field_1054));
                        return;
                }

                class_2561 customName = stack.method_57824(class_9334.field_49631);
                if (customName != null) {
                        tooltip.add(class_2561
                                        .method_43469(
                                                        "tooltip.immersive-science.reagent_bottle.player_label",
                                                        customName)
                                        .method_27692(class_124.field_1080));
                }

                tooltip.add(class_2561
                                .method_43469(
                                                "tooltip.immersive-science.reagent_bottle.volume",
                                                solution.getVolume(),
                                                VesselProfile.REAGENT_BOTTLE.capacityMb())
                                .method_27692(class_124.field_1080));

                // The label is current only if its stored fingerprint equals one computed now from
                // the stored solution. Any difference downgrades the status to MODIFIED, whatever
                // the label recorded.
                boolean snapshotCurrent = label != null
                                && label.solutionFingerprint().equals(ReagentBottleMetadata.fingerprint(solution));
                ReagentLabelComponent.VerificationStatus status = label == null
                                ? ReagentLabelComponent.VerificationStatus.UNVERIFIED
                                : (snapshotCurrent
                                                ? label.verificationStatus()
                                                : ReagentLabelComponent.VerificationStatus.MODIFIED);
                // The switch covers every status, so a new status value requires a colour here.
                class_124 statusColor = switch (status) {
                        case VERIFIED -> class_124.field_1060;
                        case MODIFIED -> class_124.field_1065;
                        case UNVERIFIED -> class_124.field_1054;
                };
                tooltip.add(class_2561
                                .method_43471("tooltip.immersive-science.reagent_bottle.status."
                                                + status.method_15434())
                                .method_27692(statusColor));
                // A bottle certified as a standard but no longer verified, for example because it
                // was modified, still shows its provenance line.
                if (PreparedReagentMetadata.isVerifiedStandard(stack)
                                && status != ReagentLabelComponent.VerificationStatus.VERIFIED) {
                        tooltip.add(class_2561
                                        .method_43471(
                                                        "tooltip.immersive-science.reagent_bottle.standard_provenance")
                                        .method_27692(class_124.field_1075));
                }
                // The quality result explains why a bottle is not verified, so it appears only for
                // non-verified labels that were actually evaluated.
                if (status != ReagentLabelComponent.VerificationStatus.VERIFIED && label != null
                                && label.qualityStatus() != ReagentQuality.Status.NOT_EVALUATED) {
                        tooltip.add(class_2561
                                        .method_43471("tooltip.immersive-science.reagent_bottle.quality."
                                                        + label.qualityStatus().method_15434())
                                        .method_27692(class_124.field_1080));
                }

                // Concentration, purity and molarity come from the verified label, or from the
                // solution for the verified analyte, so they show only while the label still
                // matches the contents.
                if (status == ReagentLabelComponent.VerificationStatus.VERIFIED && label != null) {
                        tooltip.add(class_2561
                                        .method_43469(
                                                        "tooltip.immersive-science.reagent_bottle.concentration",
                                                        formatPercent(label.concentrationBasisPoints()))
                                        .method_27692(class_124.field_1075));
                        tooltip.add(class_2561
                                        .method_43469(
                                                        "tooltip.immersive-science.reagent_bottle.solute_purity",
                                                        formatPercent(label.solutePurityBasisPoints()))
                                        .method_27692(class_124.field_1075));
                        // The molarity line is added only when the label names an analyte and the
                        // solution yields a nominal micromolar value for it. Otherwise the line is
                        // skipped.
                        label.analyteUuid()
                                        .flatMap(uuid -> {
                                                OptionalInt value = SolutionConcentration
                                                                .nominalMicromolar(solution, uuid);
                                                return value.isPresent()
                                                                ? Optional.of(SolutionConcentration.formatMolarity(
                                                                                value.getAsInt()))
                                                                : Optional.empty();
                                        })
                                        .ifPresent(molarity -> tooltip.add(class_2561
                                                        .method_43469(
                                                                        "tooltip.immersive-science.reagent_bottle.nominal_molarity",
                                                                        molarity)
                                                        .method_27692(class_124.field_1075)));
                }

                // Without science vision, show a short reminder of unfinished processes.
                if (!scienceVision && solution.hasIncompleteProcess()) {
                        tooltip.add(class_2561
                                        .method_43469(
                                                        "tooltip.immersive-science.solution.still_processing",
                                                        solution.getLowestProcessCompletionPercent())
                                        .method_27692(class_124.field_1054));
                }

                // The pH line appears only outside science vision and only once pH has been
                // measured.
                if (!scienceVision && solution.isPhMeasured()) {
                        int ph = solution.getPhTimesTen();
                        // pH is stored times ten. A precise reading of 73 prints as "7.3"; an
                        // imprecise one is shown as a band name from phBandKey.
                        class_2561 reading = solution.isPhPrecise()
                                        ? class_2561.method_43470(
                                                        ph / 10 + "." + Math.abs(ph % 10))
                                        : class_2561.method_43471(phBandKey(ph));
                        tooltip.add(class_2561
                                        .method_43469("tooltip.immersive-science.solution.ph", reading
                                                        .method_27661().method_27692(class_124.field_1068))
                                        .method_27692(class_124.field_1080));
                }

                // This uses the same resolution rule as verifyHeld, so the tooltip and
                // verification agree on whether the mixture is resolved.
                boolean resolved = solution.isChromatographyResolved()
                                || ChemistryResearchComponent.get(player)
                                                .isMixtureResolved(solution.getMoleculeUuids());
                MoleculeKnowledgeComponent knowledge = MoleculeKnowledgeComponent.get(player);
                // The hazard is known when every molecule is known to the player and the mixture
                // is resolved. A solution with no molecules passes both checks, because allMatch
                // on an empty stream is true.
                boolean hazardKnown = (solution.getMoleculeUuids().isEmpty() || resolved)
                                && solution.getMoleculeUuids().stream().allMatch(knowledge::contains);
                if (hazardKnown) {
                        HazardLevel hazard = ChemicalHazardExposure.level(solution,
                                        MoleculeStorageComponent.get(player));
                        tooltip.add(class_2561
                                        .method_43469("tooltip.immersive-science.reagent_bottle.hazard", class_2561
                                                        .method_43471("chemistry.immersive-science.hazard."
                                                                        + hazard.method_15434()))
                                        .method_27692(hazardColor(hazard)));
                } else {
                        tooltip.add(class_2561
                                        .method_43471("tooltip.immersive-science.reagent_bottle.hazard_unknown")
                                        .method_27692(class_124.field_1061));
                }

                // The verify-control hint shows for UNVERIFIED and MODIFIED bottles alike.
                if (status != ReagentLabelComponent.VerificationStatus.VERIFIED) {
                        tooltip.add(class_2561
                                        .method_43471(
                                                        "tooltip.immersive-science.reagent_bottle.verify_control")
                                        .method_27692(class_124.field_1063));
                }
        }

        private static String formatPercent(int basisPoints) {
                // Converts basis points to a two-decimal percentage: 9876 gives "98.76%", and 505
                // gives "5.05%" because the remainder is zero-padded to two digits.
                return (basisPoints / 100) + "." + String.format(Locale.ROOT,
                                "%02d", Math.abs(basisPoints % 100)) + "%";
        }

        private static class_124 hazardColor(HazardLevel hazard) {
                // HIGH and EXTREME share one colour; the switch is exhaustive over HazardLevel.
                return switch (hazard) {
                        case NONE -> class_124.field_1060;
                        case LOW -> class_124.field_1054;
                        case MODERATE -> class_124.field_1065;
                        case HIGH, EXTREME -> class_124.field_1061;
                };
        }

        private static String phBandKey(int phTimesTen) {
                // Bands on pH times ten: below 40 strongly acidic, 40 to 64 acidic, 65 to 75
                // neutral, 76 to 100 basic, above 100 strongly basic. For example, 75 is still
                // neutral and 101 is strongly basic.
                if (phTimesTen < 40)
                        return "chemistry.immersive-science.ph.strongly_acidic";
                if (phTimesTen < 65)
                        return "chemistry.immersive-science.ph.acidic";
                if (phTimesTen <= 75)
                        return "chemistry.immersive-science.ph.neutral";
                if (phTimesTen <= 100)
                        return "chemistry.immersive-science.ph.basic";
                return "chemistry.immersive-science.ph.strongly_basic";
        }
}

/*
 * Reads the pH of a solution in one of two forms: a precise meter that prints one decimal place,
 * or a strip that names a band and is used up. It works on two kinds of target: a solution
 * container block, through applyTo, and a cuvette sample in an inventory slot the tool is clicked
 * onto. Both paths follow the same steps. They refresh the solution's intrinsic properties from
 * molecule storage and read getPhTimesTen. Then they show the reading to the player, log a
 * research observation, record per-substance pH knowledge and mark the stored solution as
 * measured. All of these changes happen only when the world is not client-side.
 */
package com.selvora.immersivescience.common.item;

import com.selvora.immersivescience.common.block.SolutionContainer;
import com.selvora.immersivescience.common.cca.ChemistryResearchComponent;
import com.selvora.immersivescience.common.cca.MoleculeKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.component.CuvetteSampleComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.core.ModSounds;

import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_5536;

public final class PhToolItem extends class_1792 {
    /**
     * True for the meter form, which prints decimals and plays the meter sound. False for the
     * strip form, which shows a band and gives up one item per reading.
     */
    private final boolean precise;

    public PhToolItem(class_1792.class_1793 settings, boolean precise) {
        super(settings);
        this.precise = precise;
    }

    /**
     * A plain block use always passes. Block readings go through applyTo instead, which needs a
     * SolutionContainer to find the solution at the hit point.
     */
    @Override
    public class_1269 method_7884(class_1838 context) {
        return class_1269.field_5811;
    }

    /**
     * Returns FAIL when the container has no solution at the hit point. On the client nothing is
     * changed, and the result comes from method_29236 with the client flag.
     */
    public class_1269 applyTo(
            class_1799 stack,
            SolutionContainer container,
            class_2680 state,
            class_1937 world,
            class_2338 pos,
            class_1657 player,
            class_3965 hit
    ) {
        SolutionComponent solution = container.getSolutionAt(world, state, hit);
        if (solution == null) return class_1269.field_5814;

        if (!world.method_8608()) {
            // The pH is read from the refreshed copy, and that same copy is what withPhMeasured
            // writes back, so the container ends up holding the refreshed properties.
            solution = solution.refreshIntrinsicProperties(MoleculeStorageComponent.get(world));
            int ph = solution.getPhTimesTen();
            // Example: a value of 73 prints "7.3" on the meter, while the strip shows the
            // translated band for 73, which is neutral (65 to 75).
            class_2561 value = precise
                    ? class_2561.method_43470(ph / 10 + "." + Math.abs(ph % 10))
                    : class_2561.method_43471(bandKey(ph));
            // The true flag sends the reading as an overlay message rather than as a chat line.
            player.method_7353(class_2561.method_43469("message.immersive-science.ph_reading", value)
                    .method_27692(class_124.field_1075), true);
            ChemistryResearchComponent.get(player).recordSolutionObservation(solution,
                    solution.getVolume() + " mB, " + (precise
                            ? "pH " + (ph / 10) + "." + Math.abs(ph % 10)
                            : "pH band " + value.getString()));
            recordSubstancePhIfIdentified(player, solution, ph, precise);
            // The measured flag is written back only after the observation and the knowledge
            // record, both of which use the unflagged refreshed solution.
            container.setSolutionAt(
                    world,
                    state,
                    hit,
                    solution.withPhMeasured(precise)
            );
            world.method_8396(
                    null,
                    pos,
                    precise
                            ? ModSounds.ITEM_PH_METER_READ
                            : ModSounds.ITEM_PAPER_HANDLE,
                    class_3419.field_15248,
                    precise ? 0.24f : 0.20f,
                    precise ? 1.0f : 1.0f
            );
            // Only the strip form is consumed, one item per reading, through the player-aware
            // decrement.
            if (!precise) stack.method_57008(1, player);
        }
        return class_1269.method_29236(world.method_8608());
    }

    /**
     * Records the measured pH of an identified pure substance. Mixtures
     * (solutions holding multiple substances) do not qualify.
     */
    private static void recordSubstancePhIfIdentified(
            class_1657 player,
            SolutionComponent solution,
            int phTimesTen,
            boolean precise
    ) {
        // Exactly one molecule entry is required. With one entry the lambda below runs once, so
        // uuid[0] ends up holding that molecule's id.
        if (solution.getMoleculeCount() != 1) return;
        // A one-element array lets the lambda store a value, since a lambda cannot assign a local
        // variable.
        UUID[] uuid = new UUID[1];
        solution.forEachMolecule(contents -> uuid[0] = contents.uuid());
        if (uuid[0] == null) return;
        // pH knowledge is recorded only for a molecule the player's knowledge component already
        // contains.
        if (!MoleculeKnowledgeComponent
                .get(player).contains(uuid[0])) return;
        ChemistryResearchComponent.get(player).recordPhKnowledge(uuid[0], precise, phTimesTen);
    }

    /**
     * Returns false, leaving the click to normal inventory handling, when the slot stack yields no
     * cuvette solution to analyse. The client returns true to claim the click, and the server does
     * the work.
     */
    @Override
    public boolean method_31565(
            class_1799 stack,
            class_1735 slot,
            class_5536 clickType,
            class_1657 player
    ) {
        class_1799 target = slot.method_7677();
        SolutionComponent solution = CuvetteSampleComponent.solutionForAnalysis(target);
        if (solution == null) return false;
        if (player.method_5770().method_8608()) return true;
        // This path refreshes against the player's molecule storage, while applyTo uses the
        // world's.
        MoleculeStorageComponent storage = MoleculeStorageComponent.get(player);
        solution = solution.refreshIntrinsicProperties(storage);
        int ph = solution.getPhTimesTen();
        class_2561 value = precise
                ? class_2561.method_43470(ph / 10 + "." + Math.abs(ph % 10))
                : class_2561.method_43471(bandKey(ph));
        // Every stored solution in the cuvette is refreshed and flagged, not only the one read
        // here. method_7668 then marks the slot changed.
        CuvetteSampleComponent.updateStoredSolutions(target, stored -> stored
                .refreshIntrinsicProperties(storage)
                .withPhMeasured(precise));
        slot.method_7668();
        player.method_7353(class_2561.method_43469("message.immersive-science.ph_reading", value)
                .method_27692(class_124.field_1075), true);
        ChemistryResearchComponent.get(player).recordSolutionObservation(solution,
                solution.getVolume() + " mB, " + (precise
                        ? "pH " + value.getString()
                        : "pH band " + value.getString()));
        recordSubstancePhIfIdentified(player, solution, ph, precise);
        player.method_5770().method_8396(
                null,
                player.method_24515(),
                precise ? ModSounds.ITEM_PH_METER_READ : ModSounds.ITEM_PAPER_HANDLE,
                class_3419.field_15248,
                precise ? 0.24f : 0.20f,
                precise ? 1.0f : 1.0f
        );
        if (!precise) stack.method_57008(1, player);
        return true;
    }

    /**
     * Maps pH times ten onto half-open bands: below 40, 40 to 64, 65 to 75, 76 to 100, and above
     * 100. For example, 64 is acidic, 65 is neutral and 101 is strongly basic.
     */
    private static String bandKey(int phTimesTen) {
        if (phTimesTen < 40) return "chemistry.immersive-science.ph.strongly_acidic";
        if (phTimesTen < 65) return "chemistry.immersive-science.ph.acidic";
        if (phTimesTen <= 75) return "chemistry.immersive-science.ph.neutral";
        if (phTimesTen <= 100) return "chemistry.immersive-science.ph.basic";
        return "chemistry.immersive-science.ph.strongly_basic";
    }
}

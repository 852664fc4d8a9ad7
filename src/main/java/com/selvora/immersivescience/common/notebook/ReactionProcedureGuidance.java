/*
 * Turns a reaction label into notebook text: steps gives the procedure to follow and evidence
 * explains why the reaction is predicted, while stoichiometryNote returns one fixed note on ratios
 * and Hotplate conditions. Both label-based methods run the label through normalize first, so
 * labels written as "Acid-Base Neutralization" or "someprefix:oxidation" reach the same switch
 * case, and any unmatched label falls back to a generic sentence.
 */
package com.selvora.immersivescience.common.notebook;

import java.util.Locale;

public final class ReactionProcedureGuidance {

  private ReactionProcedureGuidance() {}

  /**
   * Returns one paragraph of guidance; the switch always ends in a case or the default, so it
   * never returns null.
   */
  public static String steps(String reactionLabel) {
    String reaction = normalize(reactionLabel);
    // Case keys must be written in normalized form (lowercase, underscores, no prefix) or they can
    // never match.
    return switch (reaction) {
      case "oxidation" -> "Attach an empty Eudiometer, Alt-scroll the target, then scroll up on the valve from Closed to Ambient to collect ambient air as the oxygen source. Close during the fresh 60-tick target grace. For the reaction, mount the reaction Beaker on a Hotplate, install its Delivery Tube, attach the filled Eudiometer, and scroll down from Closed to Sealed Source. Meter oxygen while heating and stirring together at the recorded temperature, pH, and ratio; then close the valve.";
      case "reduction" -> "Use the recorded reducing reagent. For metal-and-acid hydrogen reduction, attach an empty Eudiometer and scroll down from Closed to Sealed Source before combining the reagents; only reaction gas enters the receiver. Move the filled Eudiometer to the reaction Beaker's Hotplate Delivery Tube, select Sealed Source, and meter hydrogen while heating and stirring together within the recorded pH, temperature, and ratio window.";
      case "hydration" -> "Add the measured water reagent to the unsaturated substrate, keep within the recorded condition window, and stir to completion.";
      case "dehydration" -> "Add the required acidic catalyst, apply only the recorded heat, and collect or retain the water coproduct as the reaction completes.";
      case "hydrogenation" -> "Attach an empty Eudiometer, Alt-scroll the target, scroll down from Closed to Sealed Source, and generate metal-and-acid hydrogen. Close during the fresh 60-tick target grace. Move the filled Eudiometer to the reaction Beaker's Hotplate Delivery Tube, select Sealed Source, then meter gas while heating and stirring together within the recorded pH, temperature, and ratio window.";
      case "chloro_hydrolysis" -> "Add the measured water reagent, maintain the recorded condition window, and handle the acidic coproduct with suitable PPE.";
      case "acid_base_neutralization" -> "Add the opposite acid/base solution gradually while stirring. Approach equivalence in small doses and stop when the endpoint is reached.";
      case "ionic_double_displacement" -> "Combine the measured ionic solutions while stirring, then separate any precipitate or phase that forms.";
      // Null, blank and unrecognized labels all land here, since normalize turns null into an
      // empty string.
      default -> "Combine the measured participants, maintain the recorded temperature and pH window, and stir until conversion is complete.";
    };
  }

  public static String stoichiometryNote() {
    return "Ratios are reaction-equivalent units used by the apparatus, not molarity. Nominal molarity reports dissolved-solute amount per final solution volume; purity and delivered volume are separate measurements. On a Hotplate, meet the recorded heat, stirring, pH, and feed conditions together: a compatible structural reaction starts automatically.";
  }

  /**
   * Uses the same keys as steps; a new reaction label needs a case in both switches or it gets the
   * generic text in one of them.
   */
  public static String evidence(String reactionLabel) {
    return switch (normalize(reactionLabel)) {
      case "oxidation" -> "An oxidizable alcohol or aldehyde site is compatible with a dioxygen reagent.";
      case "reduction" -> "A reducible carbonyl or carboxylic-acid site is compatible with a dihydrogen reagent.";
      case "hydration" -> "An alkene site can add the analyzed water reagent across its carbon-carbon double bond.";
      case "dehydration" -> "An alcohol site on a suitable chain can eliminate water in the presence of an acidic catalyst.";
      case "hydrogenation" -> "An alkene or alkyne site can add the analyzed dihydrogen reagent across its multiple bond.";
      case "chloro_hydrolysis" -> "A chloroalkane site can undergo substitution with the analyzed water reagent.";
      case "acid_base_neutralization" -> "Opposite intrinsic acid/base character predicts proton transfer when the two prepared solutions meet.";
      case "ionic_double_displacement" -> "Two soluble ionic formula units can exchange counter-ions; the modeled products include an insoluble precipitate.";
      default -> "The analyzed structural and chemical properties of both substances satisfy an authored reaction rule.";
    };
  }

  /**
   * Trims, lowercases with the root locale so the result does not depend on the default locale,
   * and maps hyphens and spaces to underscores. For example, " Mod:Acid-Base Neutralization "
   * becomes "mod:acid_base_neutralization" and then "acid_base_neutralization". Each space becomes
   * its own underscore, so two adjacent spaces leave two underscores.
   */
  static String normalize(String reactionLabel) {
    if (reactionLabel == null) {
      return "";
    }
    String normalized =
        reactionLabel.trim().toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
    // Drop a "namespace:" prefix if present
    int namespace = normalized.indexOf(':');
    // Only the text up to the first colon is removed, so "a:b:c" leaves "b:c".
    return namespace >= 0 ? normalized.substring(namespace + 1) : normalized;
  }
}

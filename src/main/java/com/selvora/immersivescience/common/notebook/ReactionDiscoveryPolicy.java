/*
 * Evaluates which reactions a focal substance could reveal with every other discovered substance.
 * evaluate looks up the focal entry by UUID, treats all other entries as partners, and counts how
 * many partners have complete reaction profiles. Only when the focal profile is also complete does
 * it ask the Matcher about each complete partner. It passes those matches through
 * ReactionIndex.orderDistinct and drops explicit structure transforms that involve a derived
 * product, unless the definition allows derived reactants.
 */
package com.selvora.immersivescience.common.notebook;

import com.selvora.immersivescience.common.chemistry.reaction.ReactionDefinition;
import com.selvora.immersivescience.common.chemistry.reaction.ReactionIndex;
import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/** Decides which reactions may be revealed for pairs of discovered substances. */
public final class ReactionDiscoveryPolicy {

  private ReactionDiscoveryPolicy() {}

  @FunctionalInterface
  public interface Matcher {
    List<ReactionDefinition> findAll(Molecule first, Molecule second);
  }

  public record KnownSubstance(
      UUID uuid, Molecule molecule, boolean reactionProfileComplete, boolean derivedProduct) {

    public KnownSubstance {
      Objects.requireNonNull(uuid, "uuid");
      Objects.requireNonNull(molecule, "molecule");
    }
  }

  public record Candidate(UUID partnerUuid, ReactionDefinition definition) {
    public Candidate {
      Objects.requireNonNull(partnerUuid, "partnerUuid");
      Objects.requireNonNull(definition, "definition");
    }
  }

  public record Result(
      boolean focalProfileComplete,
      int discoveredPartnerCount,
      int completePartnerProfileCount,
      List<Candidate> candidates) {

    /**
     * Enforces 0 <= complete partner profiles <= discovered partners, so
     * pendingPartnerAnalysisCount is never negative; the candidate list is copied into an
     * immutable list.
     */
    public Result {
      if (discoveredPartnerCount < 0
          || completePartnerProfileCount < 0
          || completePartnerProfileCount > discoveredPartnerCount) {
        throw new IllegalArgumentException("Reaction-discovery counts are inconsistent");
      }
      candidates = List.copyOf(candidates);
    }

    /**
     * For example, 5 partners with 3 complete profiles leave 2 pending.
     */
    public int pendingPartnerAnalysisCount() {
      return discoveredPartnerCount - completePartnerProfileCount;
    }
  }

  public static Result evaluate(
      UUID focalUuid, List<KnownSubstance> discovered, Matcher matcher) {
    Objects.requireNonNull(focalUuid, "focalUuid");
    Objects.requireNonNull(discovered, "discovered");
    Objects.requireNonNull(matcher, "matcher");
    KnownSubstance focal =
        discovered.stream().filter(substance -> substance.uuid().equals(focalUuid)).findFirst().orElse(null);
    // An unknown focal UUID yields an incomplete result with zero counts and no candidates.
    if (focal == null) {
      return new Result(false, 0, 0, List.of());
    }
    // Every entry sharing the focal UUID is excluded, while the focal itself is the first such
    // entry found.
    List<KnownSubstance> partners =
        discovered.stream().filter(substance -> !substance.uuid().equals(focalUuid)).toList();
    int completePartners =
        (int) partners.stream().filter(KnownSubstance::reactionProfileComplete).count();
    // Counts are still reported for an incomplete focal profile, but no pairs are evaluated.
    if (!focal.reactionProfileComplete()) {
      return new Result(false, partners.size(), completePartners, List.of());
    }

    List<Candidate> candidates = new ArrayList<>();
    for (KnownSubstance partner : partners) {
      if (!partner.reactionProfileComplete()) {
        continue;
      }
      for (ReactionDefinition definition :
          ReactionIndex.orderDistinct(matcher.findAll(focal.molecule(), partner.molecule()))) {
        if (definition.isExplicitStructureTransform()
            && (focal.derivedProduct() || partner.derivedProduct())
            && !definition.allowsDerivedReactants()) {
          continue;
        }
        candidates.add(new Candidate(partner.uuid(), definition));
      }
    }
    return new Result(true, partners.size(), completePartners, candidates);
  }
}

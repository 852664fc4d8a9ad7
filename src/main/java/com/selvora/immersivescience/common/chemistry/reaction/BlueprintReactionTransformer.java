/*
 * Rewrites the principal group, unsaturation or chloro substituents of a target molecule's
 * structural blueprint according to a reaction definition's kind, and returns the new blueprint
 * with the target and the other reactant. transform decides which input is the target, dispatches
 * to one helper per kind, and rejects a product equal to the starting blueprint. Each helper
 * builds candidates through tryBuild, which keeps the source chain length and turns a rejected
 * blueprint into an empty result. dehydrate and hydrate rank carbons with substitutionCount.
 */
package com.selvora.immersivescience.common.chemistry.reaction;

import com.selvora.immersivescience.common.chemistry.blueprint.MoleculeBlueprint;
import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

/** Applies named transformations only when the full structural blueprint is safe and explicit. */
public final class BlueprintReactionTransformer {
    /**
     * Carries the molecule whose blueprint was rewritten, the untouched partner molecule, and the
     * rewritten blueprint.
     */
    public record Result(Molecule target, Molecule reagent, MoleculeBlueprint productBlueprint) {}

    public static Optional<Result> transform(ReactionDefinition definition, Molecule left, Molecule right) {
        // Definitions that are not explicit structure transforms never produce a result here,
        // whatever the molecules are.
        if (!definition.isExplicitStructureTransform()) return Optional.empty();
        final Molecule target;
        final Molecule reagent;
        // The forward order is tried first, so when both orders match, the left molecule becomes
        // the target.
        if (definition.matchesForward(left, right)) {
            target = left;
            reagent = right;
        } else if (definition.matchesForward(right, left)) {
            target = right;
            reagent = left;
        } else return Optional.empty();

        // A target without a blueprint yields empty, and so does any reaction kind not listed in
        // this switch.
        Optional<MoleculeBlueprint> product = target.getBlueprint().flatMap(source -> switch (definition.kind()) {
            case OXIDATION -> oxidize(source);
            case REDUCTION -> reduce(source);
            case HYDRATION -> hydrate(source);
            case DEHYDRATION -> dehydrate(source);
            case HYDROGENATION -> hydrogenate(source);
            case CHLORO_HYDROLYSIS -> hydrolyzeChloro(source);
            default -> Optional.empty();
        });
        // A product identical to the target's current blueprint counts as no reaction rather than
        // a successful result.
        return product.filter(blueprint -> !blueprint.equals(target.getBlueprint().orElse(null)))
                .map(blueprint -> new Result(target, reagent, blueprint));
    }


    // oxidation of an alcohol to aldehyde or ketone, or of an aldehyde to carboxylic acid
    private static Optional<MoleculeBlueprint> oxidize(MoleculeBlueprint source) {
        if (source.principal().isEmpty()) return Optional.empty();
        MoleculeBlueprint.PrincipalGroup group = source.principal().get();
        MoleculeBlueprint.PrincipalGroupKind kind = switch (group.kind()) {
            // A terminal alcohol becomes an aldehyde and an inner one a ketone at the same locant,
            // e.g. chain 4 with the hydroxyl at 2 gives a ketone at 2, and at 1 gives an aldehyde
            // at 1.
            case ALCOHOL -> group.locant() == 1 || group.locant() == source.chainLength()
                    ? MoleculeBlueprint.PrincipalGroupKind.ALDEHYDE
                    : MoleculeBlueprint.PrincipalGroupKind.KETONE;
            case ALDEHYDE -> MoleculeBlueprint.PrincipalGroupKind.CARBOXYLIC_ACID;
            default -> null;
        };
        return kind == null ? Optional.empty() : tryBuild(source, source.unsaturation(),
                Optional.of(new MoleculeBlueprint.PrincipalGroup(kind, group.locant())), source.substituents());
    }

    // reduction to alcohol or aldehyde
    private static Optional<MoleculeBlueprint> reduce(MoleculeBlueprint source) {
        if (source.principal().isEmpty()) return Optional.empty();
        MoleculeBlueprint.PrincipalGroup group = source.principal().get();
        MoleculeBlueprint.PrincipalGroupKind kind = switch (group.kind()) {
            // A carboxylic acid goes down only one step, to the aldehyde, so reaching the alcohol
            // takes a second reduction.
            case ALDEHYDE, KETONE -> MoleculeBlueprint.PrincipalGroupKind.ALCOHOL;
            case CARBOXYLIC_ACID -> MoleculeBlueprint.PrincipalGroupKind.ALDEHYDE;
            default -> null;
        };
        return kind == null ? Optional.empty() : tryBuild(source, source.unsaturation(),
                Optional.of(new MoleculeBlueprint.PrincipalGroup(kind, group.locant())), source.substituents());
    }

    // hydration to alcohol
    private static Optional<MoleculeBlueprint> hydrate(MoleculeBlueprint source) {
        // Only a blueprint with a C=C and no principal group qualifies; the double bond is removed
        // and an alcohol is added.
        if (source.principal().isPresent() || source.unsaturation().isEmpty()) return Optional.empty();
        MoleculeBlueprint.Unsaturation bond = source.unsaturation().get();
        if (bond.kind() != MoleculeBlueprint.BondKind.DOUBLE) return Optional.empty();
        int first = bond.locant();
        int second = first + 1;
        // The hydroxyl goes to the more substituted end of the double bond, and a tie picks the
        // higher carbon. For but-1-ene: carbon 1 scores 1 and carbon 2 scores 2, so the product is
        // butan-2-ol.
        int locant = substitutionCount(source, second) >= substitutionCount(source, first) ? second : first;
        return tryBuild(source, Optional.empty(), Optional.of(new MoleculeBlueprint.PrincipalGroup(
                MoleculeBlueprint.PrincipalGroupKind.ALCOHOL, locant)), source.substituents());
    }

    // dehydration of an alcohol to an alkene, preferring the more substituted double bond
    private static Optional<MoleculeBlueprint> dehydrate(MoleculeBlueprint source) {
        // Needs a saturated chain of at least two carbons whose principal group is an alcohol.
        if (source.unsaturation().isPresent() || source.principal().isEmpty()) return Optional.empty();
        MoleculeBlueprint.PrincipalGroup alcohol = source.principal().get();
        if (alcohol.kind() != MoleculeBlueprint.PrincipalGroupKind.ALCOHOL || source.chainLength() < 2) return Optional.empty();
        List<Integer> orientations = new ArrayList<>();
        // Each candidate double bond is named by its lower carbon: locant-1 joins the carbon
        // before the hydroxyl carbon, and locant joins the carbon after it.
        if (alcohol.locant() > 1) orientations.add(alcohol.locant() - 1);
        if (alcohol.locant() < source.chainLength()) orientations.add(alcohol.locant());
        // Candidates are sorted by the summed substitution of both carbons, highest first, with
        // ties going to the lower locant. For butan-2-ol, bond 1 scores 1+2=3 and bond 2 scores
        // 2+2=4, so but-2-ene is tried first.
        orientations.sort(Comparator.<Integer>comparingInt(locant -> substitutionCount(source, locant)
                        + substitutionCount(source, locant + 1))
                .reversed().thenComparingInt(Integer::intValue));
        // If the preferred alkene is rejected by tryBuild, the other orientation is still
        // attempted before giving up.
        for (int locant : orientations) {
            Optional<MoleculeBlueprint> product = tryBuild(source,
                    Optional.of(new MoleculeBlueprint.Unsaturation(locant, MoleculeBlueprint.BondKind.DOUBLE)),
                    Optional.empty(), source.substituents());
            if (product.isPresent()) return product;
        }
        return Optional.empty();
    }

    // lowers the bond order by one: a triple bond becomes double, a double bond becomes single
    private static Optional<MoleculeBlueprint> hydrogenate(MoleculeBlueprint source) {
        if (source.unsaturation().isEmpty()) return Optional.empty();
        MoleculeBlueprint.Unsaturation bond = source.unsaturation().get();
        // A triple bond becomes a double bond at the same locant, while a double bond leaves no
        // unsaturation at all. The principal group and substituents carry over unchanged.
        Optional<MoleculeBlueprint.Unsaturation> reduced = bond.kind() == MoleculeBlueprint.BondKind.TRIPLE
                ? Optional.of(new MoleculeBlueprint.Unsaturation(bond.locant(), MoleculeBlueprint.BondKind.DOUBLE))
                : Optional.empty();
        return tryBuild(source, reduced, source.principal(), source.substituents());
    }

    // replaces the lowest-locant chlorine that yields a valid product with hydroxyl, keeping the carbon skeleton
    private static Optional<MoleculeBlueprint> hydrolyzeChloro(MoleculeBlueprint source) {
        // Skipped when a principal group already exists, since the hydroxyl would become a second
        // one.
        if (source.principal().isPresent()) return Optional.empty();
        List<MoleculeBlueprint.Substituent> chlorines = source.substituents().stream()
                .filter(substituent -> substituent.kind() == MoleculeBlueprint.SubstituentKind.CHLORO)
                .sorted(Comparator.comparingInt(MoleculeBlueprint.Substituent::locant))
                .toList();
        // Chlorines are tried in ascending locant order, and the first one that gives a valid
        // blueprint wins.
        for (MoleculeBlueprint.Substituent chloro : chlorines) {
            List<MoleculeBlueprint.Substituent> substituents = new ArrayList<>(source.substituents());
            // Each attempt starts from a fresh copy of the full list, so only the current chlorine
            // is missing from it; remove drops the first element equal to it.
            substituents.remove(chloro);
            Optional<MoleculeBlueprint> product = tryBuild(source, source.unsaturation(),
                    Optional.of(new MoleculeBlueprint.PrincipalGroup(MoleculeBlueprint.PrincipalGroupKind.ALCOHOL,
                            chloro.locant())), substituents);
            if (product.isPresent()) return product;
        }
        return Optional.empty();
    }

    private static int substitutionCount(MoleculeBlueprint source, int locant) {
        // Skeleton neighbours count 0 on a one-carbon chain, 1 at either chain end and 2 inside.
        // Methyl and ethyl branches on that carbon add one each, while halogens add nothing.
        int neighbors = source.chainLength() <= 1 ? 0 : locant == 1 || locant == source.chainLength() ? 1 : 2;
        int branches = (int) source.substituents().stream()
                .filter(substituent -> substituent.locant() == locant)
                .filter(substituent -> switch (substituent.kind()) {
                    // This switch expression has no default, so it must name every substituent
                    // kind, and adding a kind forces this list to be updated.
                    case METHYL, ETHYL -> true;
                    case FLUORO, CHLORO, BROMO, IODO -> false;
                })
                .count();
        return neighbors + branches;
    }

    private static Optional<MoleculeBlueprint> tryBuild(MoleculeBlueprint source,
                                                        Optional<MoleculeBlueprint.Unsaturation> unsaturation,
                                                        Optional<MoleculeBlueprint.PrincipalGroup> principal,
                                                        List<MoleculeBlueprint.Substituent> substituents) {
        // Every product keeps the source chain length. An IllegalArgumentException from
        // MoleculeBlueprint.of becomes empty, which lets callers fall through to their next
        // option.
        try {
            return Optional.of(MoleculeBlueprint.of(source.chainLength(), unsaturation, principal, substituents));
        } catch (IllegalArgumentException invalidProduct) {
            return Optional.empty();
        }
    }

    private BlueprintReactionTransformer() {}
}

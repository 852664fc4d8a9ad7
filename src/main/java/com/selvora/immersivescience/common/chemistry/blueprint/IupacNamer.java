/*
 * Builds a name string for a MoleculeBlueprint using only static, stateless methods. name first
 * picks the chain direction that gives the lower locants, comparing the principal group, then the
 * multiple bond, then the sorted substituent locants. It then joins the stem with either a
 * principal-group suffix or a bond ending, puts the bond locant in front, and prepends
 * alphabetised substituent prefixes. The only shared data are two read-only lookup arrays.
 */
package com.selvora.immersivescience.common.chemistry.blueprint;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.IntUnaryOperator;

/**
 * Pure IUPAC-style naming for a {@link MoleculeBlueprint}.
 *
 * <p>Naming conventions implemented:
 * <ul>
 *   <li>Parent chain:      straight main chain.</li>
 *   <li>Numbering:         lowest locants, with principal-group-then-multiple-bond-then-substituent
 *                          priority order for ties.</li>
 *   <li>Stem:              {@code meth/eth/prop/but/pent/hex/hept/oct/non/dec/undec/dodec}.</li>
 *   <li>Unsaturation:      {@code -ane} / {@code -ene} / {@code -yne}, prefixed with the bond locant.</li>
 *   <li>Suffix:            named per the principal-group kind.
 *                          Ketones always carry a locant ({@code pentan-2-one}); alcohols and amines
 *                          only on chains longer than 2 ({@code pentan-2-ol}, {@code ethanol});
 *                          aldehydes and acids never ({@code methanal}, {@code methanoic acid}).</li>
 *   <li>Substituents:      alphabetical prefix section, comma+hyphen separated.</li>
 * </ul>
 */
public final class IupacNamer {

    /**
     * Indexed directly by chain length, with index 0 left empty, so a chain of 5 maps to "pent".
     * Valid indices are 1 to 12, matching MoleculeBlueprint.MAX_CHAIN.
     */
    private static final String[] STEMS = {"", "meth", "eth", "prop", "but", "pent", "hex", "hept", "oct",
            "non", "dec", "undec", "dodec"};
    /**
     * Indexed by how many times one substituent name occurs. Indices 0 and 1 are empty, so a lone
     * substituent gets no multiplier and a pair gets "di".
     */
    private static final String[] MULTIPLYING_PREFIXES = {"", "", "di", "tri", "tetra", "penta", "hexa", "hepta", "octa"};

    public static String name(MoleculeBlueprint blueprint) {
        MoleculeBlueprint numbered = withLowestLocants(blueprint);
        String stem = STEMS[numbered.chainLength()];

        String core;
        if (numbered.principal().isPresent()) {
            String suffix = suffixToken(numbered);
            core = stem + suffix;
            if (numbered.unsaturation().isPresent()) {
                // For example, a 4-carbon chain with a double bond at 2 and an alcohol at 1 keeps
                // its numbering, because its principal locant 1 beats 4. The suffix is "en-1-ol",
                // the core becomes "buten-1-ol", and this line makes it "2-buten-1-ol".
                core = numbered.unsaturation().get().locant() + "-" + core;
            }
        } else {
            String unsat = unsaturationToken(numbered);
            core = stem + unsat;
            if (numbered.unsaturation().isPresent()) {
                // A 3-carbon chain with a double bond at 1 gives "propene", which becomes
                // "1-propene".
                core = numbered.unsaturation().get().locant() + "-" + core;
            }
        }

        String substituentPrefix = substituentPrefix(numbered);
        // The prefix block and the core are joined by one hyphen, as in "2-methyl" + "-" +
        // "pentane".
        return substituentPrefix.isEmpty() ? core : substituentPrefix + "-" + core;
    }

    private static String unsaturationToken(MoleculeBlueprint blueprint) {
        if (blueprint.unsaturation().isEmpty()) {
            return "ane";
        }
        // The switch covers both BondKind values, so it needs no default branch.
        return switch (blueprint.unsaturation().get().kind()) {
            case DOUBLE -> "ene";
            case TRIPLE -> "yne";
        };
    }

    private static String suffixToken(MoleculeBlueprint blueprint) {
        if (blueprint.principal().isEmpty()) {
            return "";
        }
        MoleculeBlueprint.PrincipalGroup group = blueprint.principal().get();
        String suffix = switch (group.kind()) {
            case ALCOHOL -> "ol";
            case AMINE -> "amine";
            case ALDEHYDE -> "al";
            case KETONE -> "one";
            case CARBOXYLIC_ACID -> "oic acid";
        };

        // Terminal groups and short-chain alcohols/amines (methanol, ethanal, methanoic acid)
        // are named without a locant.
        boolean needsLocant = switch (group.kind()) {
            // A 2-carbon alcohol gives "ethanol" with no locant, while a 3-carbon chain with the
            // OH at 2 gives "propan-2-ol".
            case ALCOHOL, AMINE -> blueprint.chainLength() > 2;
            case ALDEHYDE, CARBOXYLIC_ACID -> false;
            case KETONE -> true;
        };
        String locantPrefix = needsLocant ? "-" + group.locant() + "-" : "";

        // Linking syllable: "an" for a saturated chain, "en"/"yn" with a multiple bond.
        String stemTail = "";
        if (blueprint.unsaturation().isPresent()) {
            stemTail = switch (blueprint.unsaturation().get().kind()) {
                case DOUBLE -> "en";
                case TRIPLE -> "yn";
            };
        } else {
            stemTail = "an";
        }
        // For a ketone at 2 on a saturated chain this returns "an" + "-2-" + "one". Prefixed with
        // "pent", that gives "pentan-2-one".
        return stemTail + locantPrefix + suffix;
    }

    private static String substituentPrefix(MoleculeBlueprint blueprint) {
        if (blueprint.substituents().isEmpty()) {
            return "";
        }
        // TreeMap keeps the names in alphabetical order, so "chloro" comes before "methyl". The
        // multiplier is added after ordering and so never changes the order.
        Map<String, List<Integer>> byName = new TreeMap<>();
        for (MoleculeBlueprint.Substituent s : blueprint.substituents()) {
            byName.computeIfAbsent(substituentName(s.kind()), k -> new ArrayList<>()).add(s.locant());
        }
        List<String> tokens = new ArrayList<>();
        for (Map.Entry<String, List<Integer>> entry : byName.entrySet()) {
            List<Integer> locants = entry.getValue();
            locants.sort(Comparator.naturalOrder());
            String locantList = String.join(",", locants.stream().map(String::valueOf).toList());
            // Counts of 9 or more fall past the end of the array and get no multiplier.
            String multiplier = locants.size() < MULTIPLYING_PREFIXES.length
                    ? MULTIPLYING_PREFIXES[locants.size()] : "";
            // Two methyls at locants 3 and 2 sort to "2,3" and produce "2,3-dimethyl".
            tokens.add(locantList + "-" + multiplier + entry.getKey());
        }
        return String.join("-", tokens);
    }

    private static String substituentName(MoleculeBlueprint.SubstituentKind kind) {
        return switch (kind) {
            case METHYL -> "methyl";
            case ETHYL -> "ethyl";
            case FLUORO -> "fluoro";
            case CHLORO -> "chloro";
            case BROMO -> "bromo";
            case IODO -> "iodo";
        };
    }

    private static MoleculeBlueprint withLowestLocants(MoleculeBlueprint blueprint) {
        MoleculeBlueprint reversed = reverse(blueprint);
        // On a full tie (result 0) the input's own numbering is kept.
        return compareLocants(blueprint, reversed) <= 0 ? blueprint : reversed;
    }

    /** Compares (principal, multiple bond, substituents) tuples — IUPAC numbering tiebreakers. */
    private static int compareLocants(MoleculeBlueprint a, MoleculeBlueprint b) {
        // An absent group maps to Integer.MAX_VALUE, so a side that has the group ranks lower. If
        // both sides lack it, they compare equal and the next criterion decides.
        int principal = Integer.compare(
                a.principal().map(MoleculeBlueprint.PrincipalGroup::locant).orElse(Integer.MAX_VALUE),
                b.principal().map(MoleculeBlueprint.PrincipalGroup::locant).orElse(Integer.MAX_VALUE));
        if (principal != 0) return principal;
        int mult = Integer.compare(
                a.unsaturation().map(MoleculeBlueprint.Unsaturation::locant).orElse(Integer.MAX_VALUE),
                b.unsaturation().map(MoleculeBlueprint.Unsaturation::locant).orElse(Integer.MAX_VALUE));
        if (mult != 0) return mult;
        List<Integer> aSubs = a.substituents().stream().map(MoleculeBlueprint.Substituent::locant).sorted().toList();
        List<Integer> bSubs = b.substituents().stream().map(MoleculeBlueprint.Substituent::locant).sorted().toList();
        // The lists are compared element by element up to the first difference. Reversal keeps the
        // same substituent count, so the final size comparison only settles lists that are equal.
        int n = Math.min(aSubs.size(), bSubs.size());
        for (int i = 0; i < n; i++) {
            int cmp = Integer.compare(aSubs.get(i), bSubs.get(i));
            if (cmp != 0) return cmp;
        }
        return Integer.compare(aSubs.size(), bSubs.size());
    }

    private static MoleculeBlueprint reverse(MoleculeBlueprint blueprint) {
        int n = blueprint.chainLength();
        // Mirrors a locant end-for-end. With n = 5, carbon 2 becomes 4.
        IntUnaryOperator flip = locant -> n + 1 - locant;
        // A bond locant names the lower of its two carbons. After flipping, that lower carbon is
        // the flipped position of the old upper carbon, which equals flip(locant) - 1. With n = 5,
        // a bond at 1 (C1–C2) becomes 4 (C4–C5).
        return new MoleculeBlueprint(
                n,
                blueprint.unsaturation().map(u -> new MoleculeBlueprint.Unsaturation(flip.applyAsInt(u.locant()) - 1, u.kind())),
                blueprint.principal().map(p -> new MoleculeBlueprint.PrincipalGroup(p.kind(), flip.applyAsInt(p.locant()))),
                blueprint.substituents().stream()
                        .map(s -> new MoleculeBlueprint.Substituent(s.kind(), flip.applyAsInt(s.locant())))
                        .toList());
    }

    private IupacNamer() {
    }
}

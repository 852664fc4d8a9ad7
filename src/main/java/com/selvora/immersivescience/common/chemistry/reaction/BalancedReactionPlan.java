/*
 * Builds and checks a balanced reaction equation: one consumed target, a reagent that is either
 * consumed or a catalyst, one major product and a list of coproducts, each with a positive integer
 * coefficient. derive is the entry point. Ionic double displacement swaps the ions of two salts,
 * finds coefficients with a bounded search and uses solubility predictions to choose the major
 * product. Every other kind is first run through BlueprintReactionTransformer and then given fixed
 * coefficients per kind. Every plan passes through the compact constructor, which checks roles and
 * runs the atom audit, and derive turns its failures into an empty Optional. hasContract and
 * definitionContractValid check kind and pattern pairings without any molecules.
 */
package com.selvora.immersivescience.common.chemistry.reaction;

import com.mojang.serialization.Codec;
import com.selvora.immersivescience.common.chemistry.blueprint.MoleculeBlueprint;
import com.selvora.immersivescience.common.chemistry.properties.InorganicSolubilityRules;
import com.selvora.immersivescience.common.chemistry.species.IonicSpecies;
import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.class_3542;

/** Balanced equation with explicit reactant and product roles. */
public record BalancedReactionPlan(
        ReactionDefinition definition,
        Input target,
        Input reagent,
        Outcome majorProduct,
        List<Outcome> coproducts) {
    /**
     * Validation runs when the record is created, so every BalancedReactionPlan that exists has
     * passed these checks. coproducts is copied into an unmodifiable list, so later changes to the
     * caller's list do not reach the record.
     */
    public BalancedReactionPlan {
        Objects.requireNonNull(definition, "definition");
        Objects.requireNonNull(target, "target");
        Objects.requireNonNull(reagent, "reagent");
        Objects.requireNonNull(majorProduct, "majorProduct");
        coproducts = List.copyOf(coproducts);
        if (!definition.isExplicitStructureTransform()) {
            throw new IllegalArgumentException("Only explicit structural definitions have balanced V2 plans");
        }
        // Only the target's role is checked; the reagent may be CONSUMED_REACTANT or CATALYST,
        // which is what lets catalystPlan pass.
        if (target.role != InputRole.CONSUMED_REACTANT) {
            throw new IllegalArgumentException("Structural target must be consumed");
        }
        if (majorProduct.role != OutcomeRole.MAJOR_PRODUCT
                || coproducts.stream().anyMatch(outcome -> outcome.role != OutcomeRole.COPRODUCT)) {
            throw new IllegalArgumentException("Reaction plan must contain one major product and only explicit coproducts");
        }
        // The atom audit runs last, after the cheaper role checks, over the target, reagent, major
        // product and coproducts together.
        AtomLedger.audit(target, reagent, majorProduct, coproducts).requireBalanced();
    }

    public static Optional<BalancedReactionPlan> derive(ReactionDefinition definition,
                                                        Molecule first, Molecule second) {
        // An IllegalArgumentException or ArithmeticException from the transformer, the record
        // checks or the audit becomes an empty result, so callers get no plan instead of an
        // exception for an unbalanceable combination.
        try {
            // The ionic path works on IonicSpecies ions directly and never goes through the
            // blueprint transformer.
            if (definition.kind() == ReactionDefinition.Kind.IONIC_DOUBLE_DISPLACEMENT) {
                return ionicDoubleDisplacement(definition, first, second);
            }
            BlueprintReactionTransformer.Result transformed =
                    BlueprintReactionTransformer.transform(definition, first, second).orElse(null);
            if (transformed == null) {
                return Optional.empty();
            }
            Molecule major = ReactionSpecies.fromBlueprint(transformed.productBlueprint());
            // Coefficients here are fixed per kind. For example, HYDRATION gives 1 target + 1
            // reagent -> 1 product, and DEHYDRATION keeps the reagent as a catalyst and adds one
            // water. IONIC_DOUBLE_DISPLACEMENT never reaches this switch, and unlisted kinds fall
            // to empty.
            return switch (definition.kind()) {
                case OXIDATION -> oxidation(definition, transformed, major);
                case REDUCTION -> reduction(definition, transformed, major);
                case HYDRATION -> consumedPlan(definition, transformed, major, 1, 1, 1, List.of());
                case DEHYDRATION -> catalystPlan(definition, transformed, major, 1, 1,
                        List.of(coproduct(ReactionSpecies.water(), 1)));
                case HYDROGENATION -> consumedPlan(definition, transformed, major, 1, 1, 1, List.of());
                case CHLORO_HYDROLYSIS -> consumedPlan(definition, transformed, major, 1, 1, 1,
                        List.of(coproduct(ReactionSpecies.hydrogenChloride(), 1)));
                default -> Optional.empty();
            };
        } catch (IllegalArgumentException | ArithmeticException invalidEquation) {
            return Optional.empty();
        }
    }

    /**
     * Lists exactly the kinds that derive can turn into a plan; derive returns empty for every
     * kind outside this list.
     */
    public static boolean hasContract(ReactionDefinition.Kind kind) {
        return switch (kind) {
            case OXIDATION, REDUCTION, HYDRATION, DEHYDRATION,
                    HYDROGENATION, CHLORO_HYDROLYSIS, IONIC_DOUBLE_DISPLACEMENT -> true;
            default -> false;
        };
    }

    /**
     * Checks that a definition's patterns ask for the inputs its kind needs, before any molecules
     * exist. Ionic double displacement needs both patterns to require ionic species; a missing
     * requireIonic value counts as false.
     */
    public static boolean definitionContractValid(ReactantPattern target, ReactantPattern reagent,
                                                  ReactionDefinition.Kind kind) {
        if (!hasContract(kind)) return false;
        if (kind == ReactionDefinition.Kind.IONIC_DOUBLE_DISPLACEMENT) {
            return target.requireIonic().orElse(false)
                    && reagent.requireIonic().orElse(false);
        }
        ReactionCapability expectedTarget = switch (kind) {
            case OXIDATION -> ReactionCapability.OXIDIZABLE;
            case REDUCTION -> ReactionCapability.REDUCIBLE;
            case HYDRATION -> ReactionCapability.HYDRATABLE;
            case DEHYDRATION -> ReactionCapability.DEHYDRATABLE;
            case HYDROGENATION -> ReactionCapability.HYDROGENATABLE;
            case CHLORO_HYDROLYSIS -> ReactionCapability.CHLORO_HYDROLYZABLE;
            default -> null;
        };
        ReactionCapability expectedReagent = switch (kind) {
            case OXIDATION -> ReactionCapability.DIOXYGEN;
            case REDUCTION, HYDROGENATION -> ReactionCapability.DIHYDROGEN;
            case HYDRATION, CHLORO_HYDROLYSIS -> ReactionCapability.WATER;
            case DEHYDRATION -> ReactionCapability.ACIDIC_REAGENT;
            default -> null;
        };
        // A pattern with no required capability yields null. For the kinds that reach this line,
        // the expected capabilities are non-null, so a missing requirement on either side fails
        // the check.
        return target.requiredCapability().orElse(null) == expectedTarget
                && reagent.requiredCapability().orElse(null) == expectedReagent;
    }

    private static Optional<BalancedReactionPlan> ionicDoubleDisplacement(ReactionDefinition definition,
                                                                          Molecule first, Molecule second) {
        // Only simple salts with exactly one kind of cation and one kind of anion can be swapped;
        // anything else yields no plan.
        if (!(first.getSpecies() instanceof IonicSpecies left)
                || !(second.getSpecies() instanceof IonicSpecies right)
                || left.cations().size() != 1 || left.anions().size() != 1
                || right.cations().size() != 1 || right.anions().size() != 1) {
            return Optional.empty();
        }
        var leftCation = left.cations().getFirst().ion();
        var leftAnion = left.anions().getFirst().ion();
        var rightCation = right.cations().getFirst().ion();
        var rightAnion = right.anions().getFirst().ion();
        // Partners are exchanged: productOne pairs the left cation with the right anion, and
        // productTwo pairs the right cation with the left anion.
        Molecule productOne = ReactionSpecies.ionicCompound(leftCation, rightAnion);
        Molecule productTwo = ReactionSpecies.ionicCompound(rightCation, leftAnion);
        // If the swap only gives back the inputs in either order, nothing reacts. One case is two
        // salts that share a cation, where productOne equals second and productTwo equals first.
        if ((productOne.getSpecies().equals(first.getSpecies())
                && productTwo.getSpecies().equals(second.getSpecies()))
                || (productOne.getSpecies().equals(second.getSpecies())
                && productTwo.getSpecies().equals(first.getSpecies()))) {
            return Optional.empty();
        }
        // The array holds, in order, the coefficients of first, second, productOne and productTwo.
        int[] coefficients = displacementCoefficients(left, right,
                (IonicSpecies) productOne.getSpecies(), (IonicSpecies) productTwo.getSpecies());
        if (coefficients == null) return Optional.empty();
        InorganicSolubilityRules.Prediction leftSolubility = InorganicSolubilityRules.predict(left);
        InorganicSolubilityRules.Prediction rightSolubility = InorganicSolubilityRules.predict(right);
        InorganicSolubilityRules.Prediction oneSolubility = InorganicSolubilityRules.predict((IonicSpecies) productOne.getSpecies());
        InorganicSolubilityRules.Prediction twoSolubility = InorganicSolubilityRules.predict((IonicSpecies) productTwo.getSpecies());
        // A plan needs both reactants predicted SOLUBLE and at least one product predicted
        // INSOLUBLE; every other combination yields empty.
        if (leftSolubility != InorganicSolubilityRules.Prediction.SOLUBLE
                || rightSolubility != InorganicSolubilityRules.Prediction.SOLUBLE
                || (oneSolubility != InorganicSolubilityRules.Prediction.INSOLUBLE
                && twoSolubility != InorganicSolubilityRules.Prediction.INSOLUBLE)) {
            return Optional.empty();
        }
        // The product whose Prediction constant is declared later in its enum becomes major. On a
        // tie, including both products insoluble, productOne is major, and the coefficient for
        // each product follows its molecule.
        boolean secondIsMajor = twoSolubility.ordinal() > oneSolubility.ordinal();
        Molecule major = secondIsMajor ? productTwo : productOne;
        Molecule coproductMolecule = secondIsMajor ? productOne : productTwo;
        int majorCoefficient = secondIsMajor ? coefficients[3] : coefficients[2];
        int coproductCoefficient = secondIsMajor ? coefficients[2] : coefficients[3];
        return Optional.of(new BalancedReactionPlan(definition,
                new Input(first, coefficients[0], InputRole.CONSUMED_REACTANT),
                new Input(second, coefficients[1], InputRole.CONSUMED_REACTANT),
                new Outcome(major, majorCoefficient, OutcomeRole.MAJOR_PRODUCT),
                List.of(new Outcome(coproductMolecule, coproductCoefficient, OutcomeRole.COPRODUCT))));
    }

    // Searches small coefficients that conserve every ion across the swap, then reduces them by their gcd.
    private static int[] displacementCoefficients(IonicSpecies left, IonicSpecies right,
                                                  IonicSpecies productOne, IonicSpecies productTwo) {
        // Worked example, CaCl2 + Na2CO3: leftCation=1, leftAnion=2, rightCation=2, rightAnion=1;
        // productOne CaCO3 has 1 and 1, productTwo NaCl has 1 and 1.
        int leftCation = left.cations().getFirst().stoichiometry();
        int leftAnion = left.anions().getFirst().stoichiometry();
        int rightCation = right.cations().getFirst().stoichiometry();
        int rightAnion = right.anions().getFirst().stoichiometry();
        int oneCation = productOne.cations().getFirst().stoichiometry();
        int oneAnion = productOne.anions().getFirst().stoichiometry();
        int twoCation = productTwo.cations().getFirst().stoichiometry();
        int twoAnion = productTwo.anions().getFirst().stoichiometry();
        // Continuing the example: at first=1, oneCoefficient=1 and twoCoefficient=2. second=1
        // satisfies 1*2==2*1 and 1*1==1*1, and gcd is 1, so the result is [1,1,1,2].
        for (int first = 1; first <= 32; first++) {
            int leftCations = first * leftCation;
            int leftAnions = first * leftAnion;
            // Every cation from the left salt ends up in productOne and every anion in productTwo,
            // so first must make both counts divide evenly.
            if (leftCations % oneCation != 0 || leftAnions % twoAnion != 0) continue;
            int oneCoefficient = leftCations / oneCation;
            int twoCoefficient = leftAnions / twoAnion;
            for (int second = 1; second <= 32; second++) {
                // The right salt's cations must exactly fill productTwo and its anions exactly
                // fill productOne.
                if (second * rightCation == twoCoefficient * twoCation
                        && second * rightAnion == oneCoefficient * oneAnion) {
                    int gcd = gcd(gcd(first, second), gcd(oneCoefficient, twoCoefficient));
                    return new int[] {first / gcd, second / gcd, oneCoefficient / gcd, twoCoefficient / gcd};
                }
            }
        }
        // Null means no pair of coefficients up to 32 each balances the swap; the caller turns
        // that into an empty plan.
        return null;
    }

    /**
     * Euclid's algorithm by repeated remainder. The result is at least 1, so callers can divide by
     * it without a zero divisor; gcd(0, 0) returns 1.
     */
    private static int gcd(int a, int b) {
        while (b != 0) {
            int next = a % b;
            a = b;
            b = next;
        }
        return Math.max(1, Math.abs(a));
    }

    private static Optional<BalancedReactionPlan> oxidation(ReactionDefinition definition,
                                                            BlueprintReactionTransformer.Result transformed,
                                                            Molecule major) {
        // A target with no blueprint or no principal group gives null here, which matches neither
        // branch and yields empty.
        MoleculeBlueprint.PrincipalGroupKind initial = transformed.target().getBlueprint()
                .flatMap(MoleculeBlueprint::principal)
                .map(MoleculeBlueprint.PrincipalGroup::kind)
                .orElse(null);
        if (initial == MoleculeBlueprint.PrincipalGroupKind.ALCOHOL) {
            // An alcohol target gives 2 target + 1 reagent -> 2 product + 2 water.
            return consumedPlan(definition, transformed, major, 2, 1, 2,
                    List.of(coproduct(ReactionSpecies.water(), 2)));
        }
        if (initial == MoleculeBlueprint.PrincipalGroupKind.ALDEHYDE) {
            // An aldehyde target gives 2 target + 1 reagent -> 2 product, with no coproduct.
            return consumedPlan(definition, transformed, major, 2, 1, 2, List.of());
        }
        return Optional.empty();
    }

    private static Optional<BalancedReactionPlan> reduction(ReactionDefinition definition,
                                                            BlueprintReactionTransformer.Result transformed,
                                                            Molecule major) {
        MoleculeBlueprint.PrincipalGroupKind initial = transformed.target().getBlueprint()
                .flatMap(MoleculeBlueprint::principal)
                .map(MoleculeBlueprint.PrincipalGroup::kind)
                .orElse(null);
        // A carboxylic acid target gives 1 target + 1 reagent -> 1 product + 1 water.
        if (initial == MoleculeBlueprint.PrincipalGroupKind.CARBOXYLIC_ACID) {
            return consumedPlan(definition, transformed, major, 1, 1, 1,
                    List.of(coproduct(ReactionSpecies.water(), 1)));
        }
        // Aldehydes and ketones share the same 1 + 1 -> 1 equation with no coproduct; any other
        // principal group yields empty.
        if (initial == MoleculeBlueprint.PrincipalGroupKind.ALDEHYDE
                || initial == MoleculeBlueprint.PrincipalGroupKind.KETONE) {
            return consumedPlan(definition, transformed, major, 1, 1, 1, List.of());
        }
        return Optional.empty();
    }

    /**
     * Both inputs are marked consumed. The coefficients are not checked here; the constructor's
     * role checks and atom audit judge them, and derive's catch turns an IllegalArgumentException
     * or ArithmeticException into an empty plan.
     */
    private static Optional<BalancedReactionPlan> consumedPlan(ReactionDefinition definition,
                                                               BlueprintReactionTransformer.Result transformed,
                                                               Molecule major,
                                                               int targetCoefficient,
                                                               int reagentCoefficient,
                                                               int majorCoefficient,
                                                               List<Outcome> coproducts) {
        return Optional.of(new BalancedReactionPlan(definition,
                new Input(transformed.target(), targetCoefficient, InputRole.CONSUMED_REACTANT),
                new Input(transformed.reagent(), reagentCoefficient, InputRole.CONSUMED_REACTANT),
                new Outcome(major, majorCoefficient, OutcomeRole.MAJOR_PRODUCT),
                coproducts));
    }

    /**
     * Like consumedPlan, except that the reagent always has coefficient 1 and the CATALYST role,
     * which the constructor accepts because it checks only the target's role.
     */
    private static Optional<BalancedReactionPlan> catalystPlan(ReactionDefinition definition,
                                                               BlueprintReactionTransformer.Result transformed,
                                                               Molecule major,
                                                               int targetCoefficient,
                                                               int majorCoefficient,
                                                               List<Outcome> coproducts) {
        return Optional.of(new BalancedReactionPlan(definition,
                new Input(transformed.target(), targetCoefficient, InputRole.CONSUMED_REACTANT),
                new Input(transformed.reagent(), 1, InputRole.CATALYST),
                new Outcome(major, majorCoefficient, OutcomeRole.MAJOR_PRODUCT),
                coproducts));
    }

    private static Outcome coproduct(Molecule molecule, int coefficient) {
        return new Outcome(molecule, coefficient, OutcomeRole.COPRODUCT);
    }

    /**
     * Each constant carries the lowercase id returned by method_15434. CODEC is built by
     * class_3542.method_28140 from the values array.
     */
    public enum InputRole implements class_3542 {
        CONSUMED_REACTANT("consumed_reactant"),
        CATALYST("catalyst");

        public static final Codec<InputRole> CODEC = class_3542.method_28140(InputRole::values);
        private final String id;

        InputRole(String id) {
            this.id = id;
        }

        @Override
        public String method_15434() {
            return id;
        }
    }

    /**
     * Mirrors InputRole for products. The constructor requires exactly one MAJOR_PRODUCT outcome
     * and only COPRODUCT entries in the list.
     */
    public enum OutcomeRole implements class_3542 {
        MAJOR_PRODUCT("major_product"),
        COPRODUCT("coproduct");

        public static final Codec<OutcomeRole> CODEC = class_3542.method_28140(OutcomeRole::values);
        private final String id;

        OutcomeRole(String id) {
            this.id = id;
        }

        @Override
        public String method_15434() {
            return id;
        }
    }

    /**
     * A reactant entry. A null molecule or role throws NullPointerException, and a zero or
     * negative coefficient throws IllegalArgumentException, which derive catches.
     */
    public record Input(Molecule molecule, int coefficient, InputRole role) {
        public Input {
            Objects.requireNonNull(molecule, "molecule");
            Objects.requireNonNull(role, "role");
            if (coefficient <= 0) {
                throw new IllegalArgumentException("Input coefficient must be positive");
            }
        }
    }

    /**
     * A product entry with the same rules as Input: non-null molecule and role, and a coefficient
     * of at least 1.
     */
    public record Outcome(Molecule molecule, int coefficient, OutcomeRole role) {
        public Outcome {
            Objects.requireNonNull(molecule, "molecule");
            Objects.requireNonNull(role, "role");
            if (coefficient <= 0) {
                throw new IllegalArgumentException("Outcome coefficient must be positive");
            }
        }
    }
}

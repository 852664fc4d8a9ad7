/*
 * Holds one reaction's reactant patterns, kind, stoichiometric parts, allowed temperature and pH
 * window, stirring need, and kinetic and thermal figures. The canonical constructor rejects
 * inconsistent values, and only explicit-structure kinds are checked against BalancedReactionPlan.
 * ReactionIndex ranks definitions by matchPriority and then matchSpecificity, and selects one with
 * matches and balancedPlan. ReactionKinetics reads the temperature fields.
 */
package com.selvora.immersivescience.common.chemistry.reaction;

import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.Optional;

import net.minecraft.class_2960;

/**
 * Carries the metadata needed for kinetics, yield and decomposition,
 * and provides the read-only legacy entry.
 */
public record ReactionDefinition(
        class_2960 id,
        ReactantPattern first,
        ReactantPattern second,
        Kind kind,
        int firstParts,
        int secondParts,
        int minimumTemperatureCelsius,
        int maximumTemperatureCelsius,
        int minimumPhTimesTen,
        int maximumPhTimesTen,
        boolean requiresStirring,
        int expectedYieldBasisPoints,
        int idealTemperatureCelsius,
        int baseDurationTicks,
        int decompositionTemperatureCelsius,
        int heatDeltaCelsius
) {
    /**
     * Matches any pair, but its COVALENT_COMBINE kind is not an explicit structure transform, so
     * ReactionIndex never selects it. Its default decomposition threshold of Integer.MAX_VALUE
     * means decomposes never reports true.
     */
    public static final ReactionDefinition LEGACY_READ_ONLY = new ReactionDefinition(
            class_2960.method_60655("immersive-science", "legacy_covalent_combine"),
            ReactantPattern.any(),
            ReactantPattern.any(),
            Kind.COVALENT_COMBINE
    );

    /**
     * Fills defaults: parts 1:1, 0 to 100 °C with an ideal of 50, pH times ten from 0 to 140,
     * stirring required, 9000 basis points of yield, 100 ticks, no heat change.
     */
    public ReactionDefinition(
            class_2960 id,
            ReactantPattern first,
            ReactantPattern second,
            Kind kind
    ) {
        this(
                id,
                first,
                second,
                kind,
                1,
                1,
                0,
                100,
                0,
                140,
                true,
                9000,
                50,
                100,
                Integer.MAX_VALUE,
                0
        );
    }

    /**
     * Validates the inputs before assigning them, so a definition that reaches a registry already
     * satisfies every rule here.
     */
    public ReactionDefinition(
            class_2960 id,
            ReactantPattern first,
            ReactantPattern second,
            Kind kind,
            int firstParts,
            int secondParts,
            int minimumTemperatureCelsius,
            int maximumTemperatureCelsius,
            int minimumPhTimesTen,
            int maximumPhTimesTen,
            boolean requiresStirring,
            int expectedYieldBasisPoints,
            int idealTemperatureCelsius,
            int baseDurationTicks,
            int decompositionTemperatureCelsius,
            int heatDeltaCelsius
    ) {
        // Parts act as stoichiometric coefficients, so zero or a negative value is refused.
        if (firstParts <= 0 || secondParts <= 0) {
            throw new IllegalArgumentException("Reaction coefficients must be positive");
        }
        if (minimumTemperatureCelsius > maximumTemperatureCelsius) {
            throw new IllegalArgumentException("Reaction condition range is inverted");
        }
        if (minimumPhTimesTen > maximumPhTimesTen) {
            throw new IllegalArgumentException("Reaction condition range is inverted");
        }
        // Basis points run from 0 to 10,000, so 9000 stands for 90 percent.
        if (expectedYieldBasisPoints < 0 || expectedYieldBasisPoints > 10_000) {
            throw new IllegalArgumentException("Reaction yield must be 0..10000 basis points");
        }
        if (baseDurationTicks <= 0) {
            throw new IllegalArgumentException("Reaction base duration must be positive");
        }
        // ReactionKinetics measures deviation from this ideal, so it must lie inside the inclusive
        // temperature window.
        if (idealTemperatureCelsius < minimumTemperatureCelsius || idealTemperatureCelsius > maximumTemperatureCelsius) {
            throw new IllegalArgumentException("Ideal temperature must fall within the reaction's valid temperature range");
        }
        // Only explicit-structure kinds must pass BalancedReactionPlan's contract check on the two
        // patterns. COVALENT_COMBINE and ACID_BASE_NEUTRALIZATION skip it.
        if (isExplicitStructureKind(kind)
                && !BalancedReactionPlan.definitionContractValid(first, second, kind)) {
            throw new IllegalArgumentException("Explicit reaction definition violates its balanced capability contract: " + kind);
        }
        // An explicit canonical record constructor must assign every component itself.
        this.id = id;
        this.first = first;
        this.second = second;
        this.kind = kind;
        this.firstParts = firstParts;
        this.secondParts = secondParts;
        this.minimumTemperatureCelsius = minimumTemperatureCelsius;
        this.maximumTemperatureCelsius = maximumTemperatureCelsius;
        this.minimumPhTimesTen = minimumPhTimesTen;
        this.maximumPhTimesTen = maximumPhTimesTen;
        this.requiresStirring = requiresStirring;
        this.expectedYieldBasisPoints = expectedYieldBasisPoints;
        this.idealTemperatureCelsius = idealTemperatureCelsius;
        this.baseDurationTicks = baseDurationTicks;
        this.decompositionTemperatureCelsius = decompositionTemperatureCelsius;
        this.heatDeltaCelsius = heatDeltaCelsius;
    }

    public enum Kind {
        COVALENT_COMBINE,
        ACID_BASE_NEUTRALIZATION,
        IONIC_DOUBLE_DISPLACEMENT,
        OXIDATION,
        REDUCTION,
        HYDRATION,
        DEHYDRATION,
        HYDROGENATION,
        CHLORO_HYDROLYSIS
    }

    /**
     * Accepts the molecules in either order. The swapped order is tried only when the given order
     * fails.
     */
    public boolean matches(Molecule a, Molecule b) {
        return (first.matches(a) && second.matches(b)) || (first.matches(b) && second.matches(a));
    }

    public boolean matchesForward(Molecule first, Molecule second) {
        return this.first.matches(first) && this.second.matches(second);
    }

    public boolean isExplicitStructureTransform() {
        return isExplicitStructureKind(kind);
    }

    private static boolean isExplicitStructureKind(Kind kind) {
        return switch (kind) {
            case IONIC_DOUBLE_DISPLACEMENT, OXIDATION, REDUCTION, HYDRATION, DEHYDRATION,
                    HYDROGENATION, CHLORO_HYDROLYSIS -> true;
            case COVALENT_COMBINE, ACID_BASE_NEUTRALIZATION -> false;
        };
    }

    public Optional<BalancedReactionPlan> balancedPlan(Molecule first, Molecule second) {
        return BalancedReactionPlan.derive(this, first, second);
    }

    /**
     * Every explicit kind except ionic double displacement admits derived reactants.
     */
    public boolean allowsDerivedReactants() {
        return isExplicitStructureTransform() && kind != Kind.IONIC_DOUBLE_DISPLACEMENT;
    }

    /**
     * Explicit kinds return 100 before the switch, so of the rest neutralization ranks 50 and
     * covalent combine 0. ReactionIndex sorts higher values first.
     */
    public int matchPriority() {
        if (isExplicitStructureTransform()) {
            return 100;
        }
        return switch (kind) {
            case ACID_BASE_NEUTRALIZATION -> 50;
            case IONIC_DOUBLE_DISPLACEMENT -> 25;
            case COVALENT_COMBINE -> 0;
            default -> 100;
        };
    }

    /**
     * Sums both patterns' weights. For example, a band pattern paired with a capability pattern
     * gives 1 + 3 = 4, which breaks ties between equal priorities.
     */
    public int matchSpecificity() {
        return first.specificity() + second.specificity();
    }

    /**
     * Both ranges are inclusive. Stirring matters only when it is required, and extra stirring
     * never fails a match.
     */
    public boolean conditionsMatch(int temperatureCelsius, int phTimesTen, boolean stirring) {
        return temperatureCelsius >= minimumTemperatureCelsius
                && temperatureCelsius <= maximumTemperatureCelsius
                && phTimesTen >= minimumPhTimesTen
                && phTimesTen <= maximumPhTimesTen
                && (!requiresStirring || stirring);
    }
}

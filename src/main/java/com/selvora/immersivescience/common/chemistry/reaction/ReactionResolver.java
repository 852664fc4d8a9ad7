/*
 * Decides the outcome of mixing two reactant amounts under a ReactionDefinition. The
 * molecule-aware resolve puts the pair into the definition's order and passes it to the
 * amount-only resolve. That resolve checks conditions, counts whole batches by the part ratio,
 * scores purity by how far the mix strays from the ideal ratio, and asks ReactionKinetics about
 * decomposition and yield. Every path returns a Result whose remaining amounts equal available
 * minus consumed.
 */
package com.selvora.immersivescience.common.chemistry.reaction;

import com.selvora.immersivescience.common.molecule.Molecule;

import net.minecraft.class_3532;

public final class ReactionResolver {
    private ReactionResolver() {}

    public static Result resolve(ReactionDefinition definition, Molecule first, int firstAvailable, Molecule second, int secondAvailable, int temperatureCelsius, int phTimesTen, boolean stirring) {
        boolean forward = definition.first().matches(first) && definition.second().matches(second);
        if (forward) return resolve(definition, firstAvailable, secondAvailable, temperatureCelsius, phTimesTen, stirring);
        if (definition.first().matches(second) && definition.second().matches(first)) {
            // Resolve with swapped reactants, then map the result back to the caller's order
            Result reverse = resolve(definition, secondAvailable, firstAvailable, temperatureCelsius, phTimesTen, stirring);
            return new Result(reverse.status(), reverse.consumedSecond(), reverse.consumedFirst(), reverse.secondRemaining(), reverse.firstRemaining(), reverse.productAmount(), reverse.yieldBasisPoints(), reverse.purityBasisPoints());
        }
        // A pair that matches neither order is reported as CONDITIONS_NOT_MET with nothing
        // consumed.
        return Result.conditionsNotMet(firstAvailable, secondAvailable);
    }

    public static Result resolve(ReactionDefinition definition, int firstAvailable, int secondAvailable, int temperatureCelsius, int phTimesTen, boolean stirring) {
        if (firstAvailable < 0 || secondAvailable < 0) throw new IllegalArgumentException("Reactant amounts cannot be negative");
        if (!definition.conditionsMatch(temperatureCelsius, phTimesTen, stirring)) return Result.conditionsNotMet(firstAvailable, secondAvailable);
        // Only whole batches react: parts 1:2 with 5 and 8 available gives min(5, 4) = 4 batches,
        // consuming 4 and 8 and leaving 1 and 0. Part counts must be positive or this division
        // throws.
        int completeBatches = Math.min(firstAvailable / definition.firstParts(), secondAvailable / definition.secondParts());
        if (completeBatches <= 0) return Result.insufficient(firstAvailable, secondAvailable);
        // Exact arithmetic throws ArithmeticException instead of wrapping on huge amounts.
        int consumedFirst = Math.multiplyExact(completeBatches, definition.firstParts());
        int consumedSecond = Math.multiplyExact(completeBatches, definition.secondParts());
        // Purity drops with deviation from the ideal stoichiometric ratio, floored at 50%
        long idealFirst = Math.max(1L, (long) secondAvailable * definition.firstParts() / definition.secondParts());
        // In the same example idealFirst is 8 * 1 / 2 = 4, so the error is |5 - 4| * 10000 / 5 =
        // 2000 basis points and purity is 10000 - 1000 = 9000. Dividing by the larger amount keeps
        // the error at or below 10000.
        int ratioErrorBasisPoints = (int) Math.min(10000L, Math.abs(firstAvailable - idealFirst) * 10000L / Math.max(firstAvailable, idealFirst));
        int purity = class_3532.method_15340(10000 - ratioErrorBasisPoints / 2, 5000, 10000);
        // Decomposition is checked only after at least one batch fits, and it still uses up the
        // reactants while making no product.
        if (ReactionKinetics.decomposes(definition, temperatureCelsius)) return new Result(Status.DECOMPOSED, consumedFirst, consumedSecond, firstAvailable - consumedFirst, secondAvailable - consumedSecond, 0, 0, 0);
        int yieldBasisPoints = ReactionKinetics.yieldBasisPoints(definition, temperatureCelsius);
        int theoreticalProduct = Math.addExact(consumedFirst, consumedSecond);
        // Rounds half up and never rounds a nonzero yield down to zero: 12 units at 7500 basis
        // points gives (90000 + 5000) / 10000 = 9.
        int actualProduct = yieldBasisPoints == 0 ? 0 : Math.max(1, Math.toIntExact(((long) theoreticalProduct * yieldBasisPoints + 5_000L) / 10000L));
        return new Result(Status.SUCCESS, consumedFirst, consumedSecond, firstAvailable - consumedFirst, secondAvailable - consumedSecond, actualProduct, yieldBasisPoints, purity);
    }

    public enum Status { SUCCESS, CONDITIONS_NOT_MET, INSUFFICIENT_REACTANT, DECOMPOSED }
    public record Result(Status status, int consumedFirst, int consumedSecond, int firstRemaining, int secondRemaining, int productAmount, int yieldBasisPoints, int purityBasisPoints) {
        private static Result conditionsNotMet(int first, int second) { return new Result(Status.CONDITIONS_NOT_MET, 0, 0, first, second, 0, 0, 0); }
        private static Result insufficient(int first, int second) { return new Result(Status.INSUFFICIENT_REACTANT, 0, 0, first, second, 0, 0, 0); }
        public boolean successful() { return status == Status.SUCCESS; }
    }
}

/*
 * Turns chemistry data into display text: formulas, element symbols and names, and identity labels
 * that reveal only what has been disclosed for a substance. Game code installs lookup functions
 * through the setters, and each is kept in a volatile field whose default discloses nothing, so
 * reads before installation yield empty, false, null or -1. The mode set by setMode is read by
 * every overload that takes no mode. It chooses between real periodic-table symbols and identities
 * from the installed identity resolver. Formulas are built by counting atoms per slot, ordering
 * the slots and appending Unicode subscript digits, while full names are delegated to
 * ChemistryNomenclature.
 */
package com.selvora.immersivescience.common.chemistry.presentation;

import com.selvora.immersivescience.common.chemistry.analysis.ProvisionalDiffractionReport;
import com.selvora.immersivescience.common.chemistry.element.ElementIdentity;
import com.selvora.immersivescience.common.chemistry.element.PeriodicSlot;
import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.species.CovalentSpecies;
import com.selvora.immersivescience.common.chemistry.species.ElementalSpecies;
import com.selvora.immersivescience.common.chemistry.species.Ion;
import com.selvora.immersivescience.common.chemistry.species.IonSpecies;
import com.selvora.immersivescience.common.chemistry.species.IonicSpecies;
import com.selvora.immersivescience.common.chemistry.species.LegacyExoticSpecies;
import com.selvora.immersivescience.common.chemistry.species.MonatomicIon;
import com.selvora.immersivescience.common.chemistry.species.PolyatomicIon;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.notebook.DisclosedFormula;
import com.selvora.immersivescience.common.notebook.NotebookMolecularStructure;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.IntPredicate;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/**
 * Not instantiable; all state is static, so one installed set of resolvers and one mode serve
 * every caller in the process.
 */
public final class ChemistryPresentation {
    /**
     * Matches current generated names case-insensitively: "Compound 3", "compound-3" and "Ionic
     * Compound 12" all capture their digits as group 1.
     */
    private static final Pattern GENERATED_DISCOVERY_NAME = Pattern.compile(
        "(?i)^(?:compound|ionic\\s+compound)[ -](\\d+)$"
    );
    /**
     * Older generated names end in a spaced dash and digits after non-empty text, so "Salt - 4"
     * gives 4 while "Salt-4" does not match.
     */
    private static final Pattern LEGACY_DISCOVERY_SUFFIX = Pattern.compile("^.+\\s-\\s(\\d+)$");
    /**
     * Used with matches(), so the greedy prefix leaves group 1 as the digits after the last dash,
     * with optional whitespace between; "A-1-2" gives 2 and "Brine - 12" gives 12.
     */
    private static final Pattern PRESENTATION_DISCOVERY_SUFFIX =
        Pattern.compile(".*-\\s*(\\d+)$");
    /**
     * Read by the overloads without a mode parameter, such as symbolForSlot, nameForSlot,
     * names(Molecule) and currentIdentityLabel.
     */
    private static volatile ChemistryDisplayMode mode = ChemistryDisplayMode.IMMERSIVE_SCIENCE;
    /**
     * Consulted only outside REALISTIC mode; a null result falls back to "E<slot>" symbols and
     * "Element <slot>" names.
     */
    private static volatile IntFunction<@Nullable ElementIdentity> identityResolver = slot -> null;
    /**
     * The default -1 means no order; every caller here treats only positive values as an order.
     */
    private static volatile Function<UUID, Integer> resolvedSubstanceOrderResolver = id -> -1;
    private static volatile Function<UUID, Optional<String>> resolvedGivenNameResolver =
        id -> Optional.empty();
    private static volatile BiFunction<UUID, Integer, OptionalInt> disclosedElementResolver =
        (id, ordinal) -> OptionalInt.empty();
    private static volatile IntPredicate knownElementResolver = atomicNumber -> false;
    private static volatile Predicate<UUID> molecularAnalysisResolver = id -> false;
    private static volatile Predicate<UUID> filedDiffractionResolver = id -> false;
    private static volatile Function<UUID, Optional<DisclosedFormula>> disclosedFormulaResolver =
        id -> Optional.empty();
    private static volatile Function<UUID, Optional<NotebookMolecularStructure>> disclosedStructureResolver =
        id -> Optional.empty();
    private ChemistryPresentation() {
    }

    public static ChemistryDisplayMode getMode() {
        return mode;
    }

    public static void setMode(ChemistryDisplayMode newMode) {
        mode = newMode;
    }

    /** Installs the lookup for a substance's discovery order. */
    public static void setResolvedSubstanceOrderResolver(Function<UUID, Integer> resolver) {
        resolvedSubstanceOrderResolver = resolver;
    }

    /** Optional player-given name; this is not chemical identity. */
    public static void setResolvedGivenNameResolver(Function<UUID, Optional<String>> resolver) {
        // A null resolver is replaced by the empty default, so resolvedGivenNameOf can call the
        // field without a null check; most setters below follow the same pattern.
        resolvedGivenNameResolver = resolver == null ? id -> Optional.empty() : resolver;
    }

    /** Installs the lookup for the element disclosed at a species ordinal. */
    public static void setDisclosedElementResolver(
        BiFunction<UUID, Integer, OptionalInt> resolver
    ) {
        disclosedElementResolver =
            resolver == null ? (moleculeId, ordinal) -> OptionalInt.empty() : resolver;
    }

    public static OptionalInt disclosedElementOf(UUID moleculeId, int speciesOrdinal) {
        // The installed resolver may return null.
        OptionalInt disclosed = disclosedElementResolver.apply(moleculeId, speciesOrdinal);
        return disclosed == null ? OptionalInt.empty() : disclosed;
    }

    /** Installs the lookup for which elements are known. */
    public static void setKnownElementResolver(IntPredicate resolver) {
        knownElementResolver = resolver == null ? atomicNumber -> false : resolver;
    }

    /**
     * The 1–118 bounds are checked first, so numbers such as 0 or 119 are never passed to the
     * resolver and read as unknown.
     */
    public static boolean isElementKnown(int atomicNumber) {
        return atomicNumber >= 1 && atomicNumber <= 118 &&
            knownElementResolver.test(atomicNumber);
    }

    public static void setMolecularAnalysisResolver(Predicate<UUID> resolver) {
        molecularAnalysisResolver = resolver == null ? id -> false : resolver;
    }

    /**
     * A null id short-circuits to false without consulting the resolver; isDiffractionFiled does
     * the same.
     */
    public static boolean isMolecularlyAnalyzed(UUID moleculeId) {
        return moleculeId != null && molecularAnalysisResolver.test(moleculeId);
    }

    public static void setFiledDiffractionResolver(Predicate<UUID> resolver) {
        filedDiffractionResolver = resolver == null ? id -> false : resolver;
    }

    public static boolean isDiffractionFiled(UUID moleculeId) {
        return moleculeId != null && filedDiffractionResolver.test(moleculeId);
    }

    public static void setDisclosedFormulaResolver(Function<UUID, Optional<DisclosedFormula>> resolver) {
        disclosedFormulaResolver = resolver == null ? id -> Optional.empty() : resolver;
    }

    public static Optional<DisclosedFormula> disclosedFormulaOf(UUID moleculeId) {
        if (moleculeId == null) {
            return Optional.empty();
        }
        // The installed resolver may return null.
        Optional<DisclosedFormula> disclosed = disclosedFormulaResolver.apply(moleculeId);
        return disclosed == null ? Optional.empty() : disclosed;
    }

    public static void setDisclosedStructureResolver(
        Function<UUID, Optional<NotebookMolecularStructure>> resolver
    ) {
        disclosedStructureResolver = resolver == null ? id -> Optional.empty() : resolver;
    }

    public static Optional<NotebookMolecularStructure> disclosedStructureOf(UUID moleculeId) {
        if (moleculeId == null) {
            return Optional.empty();
        }
        // The installed resolver may return null.
        Optional<NotebookMolecularStructure> disclosed = disclosedStructureResolver.apply(moleculeId);
        return disclosed == null ? Optional.empty() : disclosed;
    }

    /**
     * The disclosed formula in the current mode (or the unknown marker), suffixed with the
     * substance's discovery order when one is resolved.
     */
    public static String currentIdentityLabel(UUID moleculeId) {
        // Falls back to DisclosedFormula.UNKNOWN, so an undisclosed substance still gets a label
        // in the current mode.
        String formula = disclosedFormulaOf(moleculeId).orElse(DisclosedFormula.UNKNOWN).forMode(mode);
        int order = resolvedSubstanceOrderOf(moleculeId);
        // Only positive orders are appended: formula "H₂O" with order 3 gives "H₂O-3", while the
        // default -1 leaves "H₂O".
        return order > 0 ? formula + "-" + order : formula;
    }

    /** Formula label for a provisional report, showing only what analysis has disclosed. */
    public static String provisionalFormulaLabel(ProvisionalDiffractionReport report) {
        // Tiers run from most to least revealing: a disclosed formula wins outright, then
        // molecular analysis, then a filed diffraction report, and otherwise only "?" is shown.
        Optional<DisclosedFormula> projected = disclosedFormulaOf(report.moleculeUuid());
        if (projected.isPresent()) {
            return currentIdentityLabel(report.moleculeUuid());
        }
        boolean molecularlyAnalyzed = isMolecularlyAnalyzed(report.moleculeUuid());
        // Maps a species ordinal to the current-mode symbol of its disclosed element, or null when
        // nothing is disclosed for that ordinal.
        IntFunction<String> symbols = ordinal -> {
            OptionalInt disclosed =
                disclosedElementOf(report.moleculeUuid(), ordinal);
            return disclosed.isPresent() ? symbolForSlot(disclosed.getAsInt()) : null;
        };
        // Without molecular analysis a filed report gets a symbol function that returns null for
        // every ordinal, so no element symbols are supplied to it.
        String formula = molecularlyAnalyzed
            ? report.disclosedMolecularFormula(symbols)
            : isDiffractionFiled(report.moleculeUuid())
                ? report.disclosedFormula(ordinal -> null)
                : "?";
        // Same positive-only suffix rule as currentIdentityLabel, so "?" with order 2 becomes
        // "?-2".
        int order = resolvedSubstanceOrderOf(report.moleculeUuid());
        return order > 0 ? formula + "-" + order : formula;
    }

    public static Optional<String> resolvedGivenNameOf(UUID moleculeId) {
        // The id reaches the resolver even when null; a null Optional and a blank name both
        // collapse to empty, so callers never receive whitespace as a name.
        Optional<String> name = resolvedGivenNameResolver.apply(moleculeId);
        return name == null
            ? Optional.empty()
            : name.filter(value -> !value.isBlank());
    }

    public static int resolvedSubstanceOrderOf(UUID moleculeId) {
        // The installed resolver may return null.
        Integer order = resolvedSubstanceOrderResolver.apply(moleculeId);
        // A null result becomes -1, matching the default resolver; zero and negative values pass
        // through and the callers here treat them as no order too.
        return order == null ? -1 : order;
    }

    /**
     * The resolved substance order when there is one, otherwise the ordinal carried in the
     * molecule's generated name.
     */
    public static OptionalInt discoveryOrdinal(UUID moleculeId, Molecule molecule) {
        // A positive resolved order overrides the name; otherwise the molecule's name is parsed,
        // so "Compound 7" with no resolved order yields 7.
        int order = resolvedSubstanceOrderOf(moleculeId);
        return order > 0
            ? OptionalInt.of(order)
            : generatedDiscoveryOrdinal(molecule);
    }

    /** The one-based position in the given discovery order, otherwise the generated-name ordinal. */
    public static OptionalInt discoveryOrdinal(
        UUID moleculeId, Molecule molecule, List<UUID> discoveryOrder
    ) {
        // indexOf uses equals, so the first occurrence counts and position 0 becomes ordinal 1. A
        // null list or an absent id falls back to the generated name; this overload never consults
        // the resolved order.
        if (discoveryOrder != null) {
            int index = discoveryOrder.indexOf(moleculeId);
            if (index >= 0) return OptionalInt.of(index + 1);
        }
        return generatedDiscoveryOrdinal(molecule);
    }

    /**
     * Rewrites a cached label so that its discovery ordinal matches the resolved substance
     * order, keeping a given name or a legacy alias.
     */
    public static String withCanonicalDiscoveryOrdinal(UUID moleculeId, String cachedLabel) {
        // Checked before the blank-label test, so even a null or blank cached label is replaced
        // when a formula has been disclosed.
        if (disclosedFormulaOf(moleculeId).isPresent()) {
            // A disclosed formula replaces the cached label; a given name only leads it.
            String identity = currentIdentityLabel(moleculeId);
            return resolvedGivenNameOf(moleculeId)
                .map(name -> name + " | " + identity)
                .orElse(identity);
        }

        int order = resolvedSubstanceOrderOf(moleculeId);
        if (cachedLabel == null || cachedLabel.isBlank()) return cachedLabel;

        // A spaced dash separator marks a two-part legacy label; the second indexOf accepts an
        // alternative character sequence for that separator.
        int legacySeparator = cachedLabel.indexOf(" \u2014 ");
        if (legacySeparator < 0) legacySeparator = cachedLabel.indexOf(" \u00e2\u20ac\u201d ");
        // The last " | " splits a given name from the primary label; when it is present, any dash
        // text stays inside primary and no secondary line is kept.
        int nameSeparator = cachedLabel.lastIndexOf(" | ");
        String givenName = nameSeparator >= 0 ? cachedLabel.substring(0, nameSeparator).strip() : "";
        String primary = nameSeparator >= 0
            ? cachedLabel.substring(nameSeparator + 3)
            : legacySeparator < 0 ? cachedLabel : cachedLabel.substring(0, legacySeparator);
        // Text from a legacy dash separator onwards is carried over unchanged when the label
        // has no given-name separator.
        String secondaryLine = nameSeparator < 0 && legacySeparator >= 0
            ? cachedLabel.substring(legacySeparator)
            : "";

        // Finds a trailing digit run, then skips whitespace before it, and replaces the run only
        // when at least one digit is found and a '-' precedes it. With order 5, "NaCl-2" becomes
        // "NaCl-5" and "Foo - 12" becomes "Foo - 5" with its spacing kept, while "H2" has no dash
        // before its digits and becomes "H2-5".
        if (order > 0) {
            int numberStart = primary.length();
            while (numberStart > 0 && Character.isDigit(primary.charAt(numberStart - 1))) {
                numberStart--;
            }
            int separatorEnd = numberStart;
            while (separatorEnd > 0 && Character.isWhitespace(primary.charAt(separatorEnd - 1))) {
                separatorEnd--;
            }
            if (numberStart < primary.length() && separatorEnd > 0
                && primary.charAt(separatorEnd - 1) == '-') {
                primary = primary.substring(0, numberStart) + order;
            } else {
                primary = primary + "-" + order;
            }
        }
        // A currently resolved name takes precedence over the one parsed from the cache, so a
        // renamed substance loses its old name.
        String currentGivenName = resolvedGivenNameOf(moleculeId)
            .filter(name -> !name.isBlank())
            .or(() -> givenName.isBlank() ? Optional.empty() : Optional.of(givenName))
            .orElse(null);
        // With any given name the legacy secondary text is dropped: cached "Brine | NaCl-2" with
        // order 5 and no resolved name gives "Brine | NaCl-5", while "Salt — note" with order 2
        // and no name gives "Salt-2 — note".
        return currentGivenName == null ? primary + secondaryLine : currentGivenName + " | " + primary;
    }

    /** Reads the positive ordinal after the last dash of a presentation label. */
    public static OptionalInt discoveryOrdinalFromPresentationLabel(String label) {
        // Surrounding whitespace is stripped first; a zero, overflowing or missing number gives
        // empty, so "H₂O-0" yields nothing and "H₂O - 3" yields 3.
        if (label == null || label.isBlank()) return OptionalInt.empty();
        Matcher matcher = PRESENTATION_DISCOVERY_SUFFIX.matcher(label.strip());
        return matcher.matches() ? positiveOrdinal(matcher.group(1)) : OptionalInt.empty();
    }

    public static void setIdentityResolver(IntFunction<@Nullable ElementIdentity> resolver) {
        identityResolver = resolver;
    }

    public static String displayName(Molecule molecule) {
        return displayName(molecule, mode);
    }

    public static String displayName(Molecule molecule, ChemistryDisplayMode displayMode) {
        // Runs the full naming path with the generated-name ordinal and identified set to true,
        // then keeps only the legacy detailed label.
        return names(molecule, displayMode).legacyDetailedLabel();
    }

    public static SubstanceNames names(Molecule molecule) {
        return names(molecule, mode);
    }

    public static SubstanceNames names(Molecule molecule, ChemistryDisplayMode displayMode) {
        // The ordinal here comes only from the molecule's generated name, never from a resolved
        // substance order, and the substance counts as identified.
        return names(molecule, displayMode, Optional.empty(), generatedDiscoveryOrdinal(molecule), true);
    }

    public static SubstanceNames names(
        Molecule molecule,
        ChemistryDisplayMode displayMode,
        Optional<String> givenName,
        OptionalInt discoveryOrdinal,
        boolean identified
    ) {
        return ChemistryNomenclature.describe(molecule, displayMode, givenName, discoveryOrdinal, identified);
    }

    /** Names a substance using its resolved given name and discovery ordinal. */
    public static SubstanceNames names(
        Molecule molecule,
        UUID moleculeId,
        ChemistryDisplayMode displayMode,
        Optional<String> givenName,
        boolean identified
    ) {
        // An explicit non-empty name wins; a null or empty Optional falls back to the resolved
        // given name, and the ordinal comes from discoveryOrdinal(UUID, Molecule).
        Optional<String> name = givenName == null || givenName.isEmpty()
            ? resolvedGivenNameOf(moleculeId)
            : givenName;
        return names(molecule, displayMode, name, discoveryOrdinal(moleculeId, molecule), identified);
    }

    public static OptionalInt generatedDiscoveryOrdinal(Molecule molecule) {
        // The current pattern is tried before the legacy one on the stripped name, so "Compound 3"
        // and "Salt - 3" both give 3 while "Salt-3" gives empty.
        String generated = molecule.getName().strip();
        Matcher current = GENERATED_DISCOVERY_NAME.matcher(generated);
        if (current.matches()) return positiveOrdinal(current.group(1));
        Matcher legacy = LEGACY_DISCOVERY_SUFFIX.matcher(generated);
        return legacy.matches() ? positiveOrdinal(legacy.group(1)) : OptionalInt.empty();
    }

    /**
     * Zero is rejected as not positive, and digit runs too large for an int throw
     * NumberFormatException and also give empty; the patterns capture only digits, so no sign
     * arrives here.
     */
    private static OptionalInt positiveOrdinal(String digits) {
        try {
            int ordinal = Integer.parseInt(digits);
            return ordinal > 0 ? OptionalInt.of(ordinal) : OptionalInt.empty();
        } catch (NumberFormatException tooLarge) {
            return OptionalInt.empty();
        }
    }

    public static Optional<String> commonName(Molecule molecule, ChemistryDisplayMode displayMode) {
        return names(molecule, displayMode).commonName();
    }

    /**
     * REALISTIC mode uses real element names; other modes ask the identity resolver and fall back
     * to text like "Element 26" when it returns null.
     */
    private static String elementName(int slotId, ChemistryDisplayMode displayMode) {
        if (displayMode == ChemistryDisplayMode.REALISTIC) {
            return PeriodicSlot.byAtomicNumber(slotId).realName();
        }
        ElementIdentity identity = identityResolver.apply(slotId);
        return identity == null ? "Element " + slotId : identity.fictionalName();
    }

    /** Element naming for code assembling its own structural names (e.g. ionic compounds). */
    static String elementNameForSlot(int slotId, ChemistryDisplayMode displayMode) {
        return elementName(slotId, displayMode);
    }

    public static String formula(Molecule molecule, ChemistryDisplayMode displayMode) {
        // A pattern switch expression must be exhaustive, so adding a species type requires a
        // matching case here.
        return switch (molecule.getSpecies()) {
            case CovalentSpecies covalent -> formulaOfGraph(
                covalent.graph().getAtoms(),
                displayMode
            );
            // Ionic compounds show no charges, only each ion with its count.
            case IonicSpecies ionic -> formulaOfIonic(ionic, displayMode);
            // A legacy substance has no graph to lay out a formula from, so it reads as
            // unresolved or as its stored name.
            case LegacyExoticSpecies unresolved -> displayMode == ChemistryDisplayMode.REALISTIC
                ? "Unresolved" : molecule.getName();
            // A mono-atomic species is the element itself.
            case ElementalSpecies elemental -> symbol(elemental.slotId(), displayMode) +
                subscript(elemental.molecularity());
            // A lone ion carries its charge (Na⁺, Cl⁻).
            case IonSpecies ion -> formulaOfIon(ion.ion(), displayMode) +
                chargeSuffix(ion.ion().charge());
        };
    }

    public static String symbolForSlot(int slotId) {
        return symbol(slotId, mode);
    }

    public static String nameForSlot(int slotId) {
        return elementName(slotId, mode);
    }

    private static String formulaOfGraph(
        Iterable<Atom> atoms,
        ChemistryDisplayMode displayMode
    ) {
        // Atoms are counted per slot and the keys are then sorted, so the output never depends on
        // atom iteration order; in REALISTIC mode two H and one O give "H₂O".
        Map<Integer, Integer> counts = new HashMap<>();
        for (Atom atom : atoms) {
            counts.merge(atom.slotId(), 1, Integer::sum);
        }
        List<Integer> slots = new ArrayList<>(counts.keySet());
        slots.sort(formulaOrder(displayMode));
        StringBuilder result = new StringBuilder();
        for (int slot : slots) {
            result.append(symbol(slot, displayMode));
            appendSubscript(result, counts.get(slot));
        }
        return result.toString();
    }

    /** Bond-derived structural names need the exact conventional molecular-formula spelling. */
    static String formulaOfGraphForNomenclature(
        Iterable<Atom> atoms,
        ChemistryDisplayMode displayMode
    ) {
        return formulaOfGraph(atoms, displayMode);
    }

    private static String formulaOfIonic(
        IonicSpecies ionic,
        ChemistryDisplayMode displayMode
    ) {
        // Cations precede anions, each in list order; one Ca entry and an OH entry with count 2
        // give "Ca(OH)₂".
        StringBuilder result = new StringBuilder();
        for (IonicSpecies.IonEntry entry : ionic.cations()) {
            appendIon(result, entry.ion(), entry.stoichiometry(), displayMode);
        }
        for (IonicSpecies.IonEntry entry : ionic.anions()) {
            appendIon(result, entry.ion(), entry.stoichiometry(), displayMode);
        }
        return result.toString();
    }

    private static void appendIon(
        StringBuilder result,
        Ion ion,
        int count,
        ChemistryDisplayMode displayMode
    ) {
        // Parentheses wrap a polyatomic ion only when its count exceeds 1, so one nitrate stays
        // "NO₃" and two become "(NO₃)₂"; monatomic ions never get them.
        switch (ion) {
            case MonatomicIon monatomic -> result.append(
                symbol(monatomic.slotId(), displayMode)
            );
            case PolyatomicIon polyatomic -> {
                if (count > 1) {
                    result.append('(');
                }
                result.append(formulaOfPolyatomicIon(polyatomic, displayMode));
                if (count > 1) {
                    result.append(')');
                }
            }
        }
        // The count goes after any closing parenthesis, and counts of 1 or less add nothing.
        appendSubscript(result, count);
    }

    private static String formulaOfPolyatomicIon(
        PolyatomicIon ion,
        ChemistryDisplayMode displayMode
    ) {
        Map<Integer, Integer> counts = new HashMap<>();
        ion.graph().getAtoms().forEach(atom -> counts.merge(atom.slotId(), 1, Integer::sum));
        // Common polyatomic ions use their conventional element order; any other ion
        // falls back to the ordinary graph formula order.
        List<Integer> order = conventionalPolyatomicOrder(counts, ion.charge());
        if (order.isEmpty()) {
            return formulaOfGraph(ion.graph().getAtoms(), displayMode);
        }

        StringBuilder result = new StringBuilder();
        for (int slot : order) {
            result.append(symbol(slot, displayMode));
            appendSubscript(result, counts.getOrDefault(slot, 0));
        }
        return result.toString();
    }

    /**
     * Both the charge and every element count must match, so an ion with the hydroxide atoms but
     * charge 0 is not reordered; an unmatched ion gets an empty list.
     */
    private static List<Integer> conventionalPolyatomicOrder(Map<Integer, Integer> counts, int charge) {
        if (charge == -1 && exactCounts(counts, 1, 1, 8, 1)) return List.of(8, 1); // OH−
        if (charge == -1 && exactCounts(counts, 6, 2, 1, 3, 8, 2)) {
            return List.of(6, 1, 8); // CH3COO−
        }
        if (charge == -1 && exactCounts(counts, 1, 1, 6, 1, 8, 3)) return List.of(1, 6, 8); // HCO3−
        if (charge == -2 && exactCounts(counts, 6, 1, 8, 3)) return List.of(6, 8); // CO3^2−
        if (charge == -1 && exactCounts(counts, 7, 1, 8, 3)) return List.of(7, 8); // NO3−
        if (charge == -2 && exactCounts(counts, 16, 1, 8, 4)) return List.of(16, 8); // SO4^2−
        if (charge == -3 && exactCounts(counts, 15, 1, 8, 4)) return List.of(15, 8); // PO4^3−
        if (charge == -4 && exactCounts(counts, 14, 1, 8, 4)) return List.of(14, 8); // SiO4^4−
        if (charge == -3 && exactCounts(counts, 5, 1, 8, 3)) return List.of(5, 8); // BO3^3−
        if (charge == -1 && exactCounts(counts, 25, 1, 8, 4)) return List.of(25, 8); // MnO4−
        if (charge == -2 && exactCounts(counts, 24, 1, 8, 4)) return List.of(24, 8); // CrO4^2−
        if (charge == -2 && exactCounts(counts, 24, 2, 8, 7)) return List.of(24, 8); // Cr2O7^2−
        if (charge == 1 && exactCounts(counts, 7, 1, 1, 4)) return List.of(7, 1); // NH4+
        if (charge == -1 && exactCounts(counts, 6, 1, 7, 1)) return List.of(6, 7); // CN−
        return List.of();
    }

    private static boolean exactCounts(Map<Integer, Integer> counts, int... expected) {
        // Arguments are slot/count pairs, and the size check forbids extra elements, so {C:1, H:1,
        // O:3} fails the carbonate pairs (6,1,8,3); an odd-length list always fails.
        if (expected.length % 2 != 0 || counts.size() != expected.length / 2) return false;
        for (int index = 0; index < expected.length; index += 2) {
            // getOrDefault yields an Integer that is unboxed for != against the int, so values are
            // compared rather than references.
            if (counts.getOrDefault(expected[index], 0) != expected[index + 1]) return false;
        }
        return true;
    }

    private static String formulaOfIon(Ion ion, ChemistryDisplayMode displayMode) {
        StringBuilder result = new StringBuilder();
        // A lone ion counts as 1, so a polyatomic ion gets no parentheses or subscript, e.g. "NO₃"
        // before its charge suffix.
        appendIon(result, ion, 1, displayMode);
        return result.toString();
    }

    private static String subscript(int count) {
        StringBuilder result = new StringBuilder();
        appendSubscript(result, count);
        return result.toString();
    }

    private static String chargeSuffix(int charge) {
        int magnitude = Math.abs(charge);
        // Only the sign is superscript; magnitudes above 1 are plain digits, so -1 gives "⁻" and
        // -2 gives "2⁻".
        return (magnitude == 1 ? "" : String.valueOf(magnitude)) +
            (charge > 0 ? "\u207a" : "\u207b");
    }

    private static Comparator<Integer> formulaOrder(ChemistryDisplayMode displayMode) {
        // Other modes sort by atomic number. In REALISTIC mode the keys are 0 for carbon, 1 for
        // hydrogen and 2 for the rest, with ties broken by symbol, so hydrogen stays second even
        // without carbon: two H and one O give "H₂O".
        if (displayMode != ChemistryDisplayMode.REALISTIC) return Comparator.naturalOrder();
        // Realistic-mode organics follow the Hill convention: carbon first,
        // hydrogen second, then other elements alphabetically.
        return Comparator
            .comparingInt((Integer slot) -> slot == 6 ? 0 : slot == 1 ? 1 : 2)
            .thenComparing(slot -> PeriodicSlot.byAtomicNumber(slot).symbol());
    }

    /**
     * Parallels elementName: real symbols in REALISTIC mode, otherwise the resolver's symbol, or
     * "E26" for slot 26 when it returns null.
     */
    private static String symbol(int slotId, ChemistryDisplayMode displayMode) {
        if (displayMode == ChemistryDisplayMode.REALISTIC) {
            return PeriodicSlot.byAtomicNumber(slotId).symbol();
        }
        ElementIdentity identity = identityResolver.apply(slotId);
        return identity == null ? "E" + slotId : identity.symbol();
    }

    /**
     * Each ASCII digit shifted by 0x2050 lands on its Unicode subscript form ('0' at 0x30 becomes
     * U+2080), so 12 becomes "₁₂"; counts of 1, 0 and negatives append nothing.
     */
    private static void appendSubscript(StringBuilder builder, int count) {
        if (count <= 1) return;
        for (char digit : String.valueOf(count).toCharArray()) {
            builder.append((char) (digit + 0x2050));
        }
    }
}

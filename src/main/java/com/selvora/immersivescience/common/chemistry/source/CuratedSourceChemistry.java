/*
 * Looks up what chemical compounds a namespaced item or block id is made of, and builds validated
 * Molecule objects for those compounds. Each profile pairs a category, solvent, dissolution
 * requirement and description with compounds whose molecules are built on demand by suppliers.
 * Static field initialisers build every profile through the mineral, extract and compound helpers,
 * and the static block then fills EXACT with bare paths. profile() resolves an id through
 * hard-coded ore rules first and EXACT last. The builder methods assemble elemental, covalent or
 * ionic species, check their valences and charges, and wrap them through molecule().
 */
package com.selvora.immersivescience.common.chemistry.source;

import com.selvora.immersivescience.common.chemistry.analysis.ElementSpeciesCollector;
import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.Bonds;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.graph.Pos;
import com.selvora.immersivescience.common.chemistry.graph.ValenceValidator;
import com.selvora.immersivescience.common.chemistry.properties.DissolutionChemistry;
import com.selvora.immersivescience.common.chemistry.species.ChemicalSpecies;
import com.selvora.immersivescience.common.chemistry.species.CovalentSpecies;
import com.selvora.immersivescience.common.chemistry.species.ElementalSpecies;
import com.selvora.immersivescience.common.chemistry.species.Ion;
import com.selvora.immersivescience.common.chemistry.species.IonicSpecies;
import com.selvora.immersivescience.common.chemistry.species.MonatomicIon;
import com.selvora.immersivescience.common.chemistry.species.PolyatomicIon;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.util.ModUtil;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Supplier;

import net.minecraft.class_2960;

/**
 * Holds only static state and helpers; the private constructor stops instantiation. Because EXACT
 * is declared above the profile constants and the static block, it already exists when the put
 * calls run.
 */
public final class CuratedSourceChemistry {

    /**
     * Maps bare paths with no namespace to shared profile instances. Insertion order is kept, and
     * a later put of the same path replaces the earlier profile. After class initialisation
     * nothing in this class writes to it.
     */
    private static final Map<String, ProfileDefinition> EXACT = new LinkedHashMap<>();

    /**
     * Every profile constant stores suppliers rather than molecules, so no graph is built or
     * validated at class load. A malformed formula only fails when a caller asks a
     * CompoundDefinition for its molecule. The part counts here are 5, 2 and 1, eight parts in
     * all.
     */
    private static final ProfileDefinition SILICATE_ROCK = mineral(
        "Silicate rock: silica, alumina and carbonate fractions",
        compound("silicon dioxide", 5, () -> dioxide(14, "silicon dioxide")),
        compound("aluminium oxide", 2, () -> oxide(13, 3, "aluminium oxide")),
        compound("calcium carbonate", 1, () -> salt(cation(20, 2), carbonate(), "calcium carbonate")));
    private static final ProfileDefinition DEEPSLATE = mineral(
        "Dense silicate rock with iron- and magnesium-bearing phases",
        compound("silicon dioxide", 4, () -> dioxide(14, "silicon dioxide")),
        compound("iron(II) oxide", 2, () -> oxide(26, 2, "iron(II) oxide")),
        compound("magnesium oxide", 1, () -> oxide(12, 2, "magnesium oxide")));
    /**
     * The chromite compound uses a method reference because it mixes two cations and cannot be
     * built by the single-cation salt helper.
     */
    private static final ProfileDefinition IRON_ORE = mineral(
        "Iron ore represented by hematite, manganese oxide and chromite phases",
        compound("iron(III) oxide", 6, () -> oxide(26, 3, "iron(III) oxide")),
        compound("manganese(II) oxide", 1, () -> oxide(25, 2, "manganese(II) oxide")),
        compound("iron chromite", 1, CuratedSourceChemistry::chromite));
    private static final ProfileDefinition COPPER_ORE = mineral(
        "Copper sulfide ore with common cobalt and nickel sulfide associates",
        compound("copper(II) sulfide", 6, () -> sulfide(29, 2, "copper(II) sulfide")),
        compound("cobalt(II) sulfide", 1, () -> sulfide(27, 2, "cobalt(II) sulfide")),
        compound("nickel(II) sulfide", 1, () -> sulfide(28, 2, "nickel(II) sulfide")));
    private static final ProfileDefinition GOLD_ORE = mineral(
        "Native gold with silver and tellurium-bearing trace phases",
        compound("gold", 6, () -> elemental(79, 1, "gold")),
        compound("silver", 1, () -> elemental(47, 1, "silver")),
        compound("tellurium", 1, () -> elemental(52, 1, "tellurium")));
    private static final ProfileDefinition REDSTONE_ORE = mineral(
        "Red mineral assemblage: cinnabar plus chromium and vanadium oxides",
        compound("mercury(II) sulfide", 5, () -> sulfide(80, 2, "mercury(II) sulfide")),
        compound("chromium(III) oxide", 2, () -> oxide(24, 3, "chromium(III) oxide")),
        compound("vanadium(III) oxide", 1, () -> oxide(23, 3, "vanadium(III) oxide")));
    private static final ProfileDefinition LAPIS = mineral(
        "Lazurite proxy fractions: sodium aluminosilicate salts and sulfur",
        compound("sodium chloride", 3, () -> halide(11, 1, 17, "sodium chloride")),
        compound("aluminium oxide", 3, () -> oxide(13, 3, "aluminium oxide")),
        compound("sulfur", 2, () -> elemental(16, 8, "sulfur")));
    private static final ProfileDefinition QUARTZ = mineral(
        "Silica crystal with iron and titanium oxide inclusions",
        compound("silicon dioxide", 7, () -> dioxide(14, "silicon dioxide")),
        compound("iron(III) oxide", 1, () -> oxide(26, 3, "iron(III) oxide")),
        compound("titanium(IV) oxide", 1, () -> oxide(22, 4, "titanium(IV) oxide")));
    private static final ProfileDefinition EMERALD = mineral(
        "Beryl-family proxy fractions: beryllia, alumina and silica",
        compound("beryllium oxide", 2, () -> oxide(4, 2, "beryllium oxide")),
        compound("aluminium oxide", 2, () -> oxide(13, 3, "aluminium oxide")),
        compound("silicon dioxide", 5, () -> dioxide(14, "silicon dioxide")));
    private static final ProfileDefinition CARBONATE = mineral(
        "Biogenic or sedimentary carbonate fractions",
        compound("calcium carbonate", 6, () -> salt(cation(20, 2), carbonate(), "calcium carbonate")),
        compound("magnesium carbonate", 2, () -> salt(cation(12, 2), carbonate(), "magnesium carbonate")),
        compound("strontium carbonate", 1, () -> salt(cation(38, 2), carbonate(), "strontium carbonate")));
    /**
     * Made with extract rather than mineral, so it gets the PLANT category, water as solvent and a
     * plain solvation requirement instead of an acid leach.
     */
    private static final ProfileDefinition MARINE_SALTS = extract(SourceCategory.PLANT,
        "Marine ash/brine extract: potassium, iodide and bromide salts",
        compound("potassium chloride", 5, () -> halide(19, 1, 17, "potassium chloride")),
        compound("sodium iodide", 1, () -> halide(11, 1, 53, "sodium iodide")),
        compound("sodium bromide", 1, () -> halide(11, 1, 35, "sodium bromide")));
    /**
     * Goes through the same water extraction path as the marine salts but is tagged BIOLOGICAL.
     */
    private static final ProfileDefinition BONE_MINERAL = extract(SourceCategory.BIOLOGICAL,
        "Bone mineral extract represented by phosphate salts",
        compound("calcium phosphate", 7, () -> salt(cation(20, 2), phosphate(), "calcium phosphate")),
        compound("magnesium phosphate", 1, () -> salt(cation(12, 2), phosphate(), "magnesium phosphate")),
        compound("sodium chloride", 1, () -> halide(11, 1, 17, "sodium chloride")));
    private static final ProfileDefinition GLOWSTONE = mineral(
        "Minecraft luminescent mineral analogue using fluorite, celestine and barite phases",
        compound("calcium fluoride", 5, () -> halide(20, 2, 9, "calcium fluoride")),
        compound("strontium sulfate", 2, () -> salt(cation(38, 2), sulfate(), "strontium sulfate")),
        compound("barium sulfate", 1, () -> salt(cation(56, 2), sulfate(), "barium sulfate")));
    private static final ProfileDefinition PRISMARINE = mineral(
        "Oceanic evaporite/copper mineral analogue",
        compound("magnesium chloride", 5, () -> halide(12, 2, 17, "magnesium chloride")),
        compound("strontium carbonate", 2, () -> salt(cation(38, 2), carbonate(), "strontium carbonate")),
        compound("copper(II) chloride", 1, () -> halide(29, 2, 17, "copper(II) chloride")));
    /**
     * The cation charge of 4 against the silicate charge of -4 reduces in salt to one cation per
     * anion.
     */
    private static final ProfileDefinition ECHO_MINERAL = mineral(
        "Minecraft deep-earth zircon analogue with natural actinide inclusions",
        compound("zirconium orthosilicate", 6, () -> salt(cation(40, 4), silicate(), "zirconium orthosilicate")),
        compound("thorium(IV) oxide", 1, () -> oxide(90, 4, "thorium(IV) oxide")),
        compound("uranium(IV) oxide", 1, () -> oxide(92, 4, "uranium(IV) oxide")));
    private static final ProfileDefinition ENDER_MINERAL = mineral(
        "Minecraft xenotime analogue carrying heavy rare-earth phosphates",
        compound("yttrium phosphate", 5, () -> salt(cation(39, 3), phosphate(), "yttrium phosphate")),
        compound("ytterbium phosphate", 1, () -> salt(cation(70, 3), phosphate(), "ytterbium phosphate")),
        compound("lutetium phosphate", 1, () -> salt(cation(71, 3), phosphate(), "lutetium phosphate")));
    private static final ProfileDefinition ANCIENT_ALLOY = mineral(
        "Fictional refractory alloy phase, grounded in high-melting tantalum, tungsten and rhenium",
        compound("tantalum", 3, () -> elemental(73, 1, "tantalum")),
        compound("tungsten", 3, () -> elemental(74, 1, "tungsten")),
        compound("rhenium", 1, () -> elemental(75, 1, "rhenium")));
    private static final ProfileDefinition NETHERITE_ALLOY = mineral(
        "Fictional platinum-group refractory alloy phase",
        compound("osmium", 2, () -> elemental(76, 1, "osmium")),
        compound("iridium", 2, () -> elemental(77, 1, "iridium")),
        compound("platinum", 2, () -> elemental(78, 1, "platinum")));
    /**
     * Lithium orthosilicate shows salt's ratio rule: cation charge 1 against anion charge -4 gives
     * a divisor of 1, so four cations and one anion.
     */
    private static final ProfileDefinition CLAY = mineral(
        "Clay extract with alumina, lithium silicate and borate-bearing fractions",
        compound("aluminium oxide", 6, () -> oxide(13, 3, "aluminium oxide")),
        compound("lithium orthosilicate", 1, () -> salt(cation(3, 1), silicate(), "lithium orthosilicate")),
        compound("magnesium orthoborate", 1, () -> salt(cation(12, 2), borate(), "magnesium orthoborate")));
    private static final ProfileDefinition TUFF = mineral(
        "Volcanic tuff trace-oxide assemblage",
        compound("scandium oxide", 2, () -> oxide(21, 3, "scandium oxide")),
        compound("zirconium oxide", 3, () -> oxide(40, 4, "zirconium oxide")),
        compound("hafnium oxide", 1, () -> oxide(72, 4, "hafnium oxide")));
    private static final ProfileDefinition BLACKSTONE = mineral(
        "Mafic volcanic phases with magnesium, iron and chromium oxides",
        compound("magnesium oxide", 4, () -> oxide(12, 2, "magnesium oxide")),
        compound("iron(II) oxide", 3, () -> oxide(26, 2, "iron(II) oxide")),
        compound("chromium(III) oxide", 1, () -> oxide(24, 3, "chromium(III) oxide")));
    private static final ProfileDefinition COAL = mineral(
        "Coal represented by carbon plus sulfur and iron-sulfide mineral matter",
        compound("carbon", 7, () -> elemental(6, 1, "carbon")),
        compound("sulfur", 1, () -> elemental(16, 8, "sulfur")),
        compound("iron(II) sulfide", 1, () -> sulfide(26, 2, "iron(II) sulfide")));
    private static final ProfileDefinition COAL_TRACE_ORE = mineral(
        "Coal-bearing strata can concentrate gallium and germanium in their mineral matter",
        compound("carbon", 7, () -> elemental(6, 1, "carbon")),
        compound("gallium oxide", 1, () -> oxide(31, 3, "gallium oxide")),
        compound("germanium dioxide", 1, () -> dioxide(32, "germanium dioxide")));
    /**
     * The anions here are monatomic ions with charges given directly, -3 and -2, rather than
     * coming from the oxide or sulfide helpers. Charges 3 and -3 reduce to a 1:1 formula, and 2
     * and -2 also reduce to 1:1.
     */
    private static final ProfileDefinition DEEP_COAL_TRACE_ORE = mineral(
        "Deep coal mineral matter with documented arsenic- and selenium-bearing trace phases",
        compound("carbon", 7, () -> elemental(6, 1, "carbon")),
        compound("iron arsenide", 1,
            () -> salt(cation(26, 3), anion(33, -3), "iron arsenide")),
        compound("copper(II) selenide", 1,
            () -> salt(cation(29, 2), anion(34, -2), "copper(II) selenide")));
    private static final ProfileDefinition CHARCOAL = extract(SourceCategory.BIOLOGICAL,
        "Charcoal and its potash/mineral-ash fractions",
        compound("carbon", 7, () -> elemental(6, 1, "carbon")),
        compound("potassium carbonate", 1, () -> salt(cation(19, 1), carbonate(), "potassium carbonate")),
        compound("calcium carbonate", 1, () -> salt(cation(20, 2), carbonate(), "calcium carbonate")));
    private static final ProfileDefinition NETHER_SALTS = extract(SourceCategory.BIOLOGICAL,
        "Fictional Nether biological mineral fraction using real alkali salts",
        compound("potassium chloride", 4, () -> halide(19, 1, 17, "potassium chloride")),
        compound("rubidium chloride", 1, () -> halide(37, 1, 17, "rubidium chloride")),
        compound("caesium chloride", 1, () -> halide(55, 1, 17, "caesium chloride")));
    private static final ProfileDefinition SULFIDE_NODULE = mineral(
        "Deep mineral nodule with zinc, cadmium and lead sulfides",
        compound("zinc sulfide", 5, () -> sulfide(30, 2, "zinc sulfide")),
        compound("cadmium sulfide", 1, () -> sulfide(48, 2, "cadmium sulfide")),
        compound("lead(II) sulfide", 1, () -> sulfide(82, 2, "lead(II) sulfide")));
    private static final ProfileDefinition END_STONE = mineral(
        "Fictional End crust with refractory metal inclusions and a real tin oxide phase",
        compound("niobium", 2, () -> elemental(41, 1, "niobium")),
        compound("molybdenum", 2, () -> elemental(42, 1, "molybdenum")),
        compound("tin(IV) oxide", 2, () -> oxide(50, 4, "tin(IV) oxide")));
    private static final ProfileDefinition SHROOMLIGHT = mineral(
        "Fictional bioluminescent mineral fraction using real rare-earth phosphates",
        compound("lanthanum phosphate", 2, () -> salt(cation(57, 3), phosphate(), "lanthanum phosphate")),
        compound("cerium phosphate", 2, () -> salt(cation(58, 3), phosphate(), "cerium phosphate")),
        compound("europium phosphate", 1, () -> salt(cation(63, 3), phosphate(), "europium phosphate")));
    private static final ProfileDefinition FROGLIGHT = mineral(
        "Fictional luminescent mineral fraction using real rare-earth phosphates",
        compound("neodymium phosphate", 2, () -> salt(cation(60, 3), phosphate(), "neodymium phosphate")),
        compound("samarium phosphate", 2, () -> salt(cation(62, 3), phosphate(), "samarium phosphate")),
        compound("gadolinium phosphate", 1, () -> salt(cation(64, 3), phosphate(), "gadolinium phosphate")));
    private static final ProfileDefinition VERDANT_FROGLIGHT = mineral(
        "Fictional green phosphor analogue using real terbium, dysprosium and holmium phosphates",
        compound("terbium phosphate", 2, () -> salt(cation(65, 3), phosphate(), "terbium phosphate")),
        compound("dysprosium phosphate", 2, () -> salt(cation(66, 3), phosphate(), "dysprosium phosphate")),
        compound("holmium phosphate", 1, () -> salt(cation(67, 3), phosphate(), "holmium phosphate")));
    private static final ProfileDefinition PEARLESCENT_FROGLIGHT = mineral(
        "Fictional phosphor analogue using real erbium, thulium and praseodymium phosphates",
        compound("erbium phosphate", 2, () -> salt(cation(68, 3), phosphate(), "erbium phosphate")),
        compound("thulium phosphate", 2, () -> salt(cation(69, 3), phosphate(), "thulium phosphate")),
        compound("praseodymium phosphate", 1, () -> salt(cation(59, 3), phosphate(), "praseodymium phosphate")));
    /**
     * This profile and the other deep and trace ore profiles are never stored in EXACT. They are
     * reached only through the path checks in profile(), so reachableElements adds them
     * separately.
     */
    private static final ProfileDefinition DEEP_IRON_ORE = mineral(
        "Deep hydrothermal iron ore with arsenide and bismuth oxide accessory phases",
        compound("iron(III) oxide", 6, () -> oxide(26, 3, "iron(III) oxide")),
        compound("iron arsenide", 1,
            () -> salt(cation(26, 3), anion(33, -3), "iron arsenide")),
        compound("bismuth(III) oxide", 1, () -> oxide(83, 3, "bismuth(III) oxide")));
    /**
     * Indium(III) sulfide shows the unreduced case: charges 3 and 2 share no factor, so salt emits
     * two cations and three anions.
     */
    private static final ProfileDefinition DEEP_COPPER_ORE = mineral(
        "Deep polymetallic copper ore with indium sulfide and nickel antimonide associates",
        compound("copper(II) sulfide", 6, () -> sulfide(29, 2, "copper(II) sulfide")),
        compound("indium(III) sulfide", 1, () -> sulfide(49, 3, "indium(III) sulfide")),
        compound("nickel antimonide", 1,
            () -> salt(cation(28, 2), anion(51, -3), "nickel antimonide")));
    private static final ProfileDefinition DEEP_REDSTONE_ORE = mineral(
        "Deep red hydrothermal assemblage with cinnabar, thallium sulfide and bismuth oxide",
        compound("mercury(II) sulfide", 6, () -> sulfide(80, 2, "mercury(II) sulfide")),
        compound("thallium(I) sulfide", 1, () -> sulfide(81, 1, "thallium(I) sulfide")),
        compound("bismuth(III) oxide", 1, () -> oxide(83, 3, "bismuth(III) oxide")));
    private static final ProfileDefinition GOLD_PGM_ORE = mineral(
        "Gold ore with native ruthenium and rhodium platinum-group trace phases",
        compound("gold", 6, () -> elemental(79, 1, "gold")),
        compound("ruthenium", 1, () -> elemental(44, 1, "ruthenium")),
        compound("rhodium", 1, () -> elemental(45, 1, "rhodium")));
    private static final ProfileDefinition DEEP_GOLD_PGM_ORE = mineral(
        "Deep gold ore with native palladium and platinum-group trace phases",
        compound("gold", 6, () -> elemental(79, 1, "gold")),
        compound("palladium", 1, () -> elemental(46, 1, "palladium")),
        compound("platinum", 1, () -> elemental(78, 1, "platinum")));

    static {
        // Ore paths such as iron_ore, gold_ore or coal_ore are not registered here. profile()
        // handles them before it consults this table, so registering them here would have no
        // effect.
        put(SILICATE_ROCK, "stone", "cobblestone", "granite", "diorite", "andesite");
        put(DEEPSLATE, "deepslate", "cobbled_deepslate");
        put(QUARTZ, "quartz", "amethyst_shard", "nether_quartz_ore");
        put(LAPIS, "lapis_lazuli", "lapis_ore", "deepslate_lapis_ore");
        put(EMERALD, "emerald", "emerald_ore", "deepslate_emerald_ore");
        put(COAL, "coal");
        put(CHARCOAL, "charcoal");
        put(CARBONATE, "calcite", "dripstone_block", "pointed_dripstone", "nautilus_shell");
        put(MARINE_SALTS, "kelp", "dried_kelp", "sea_pickle");
        put(BONE_MINERAL, "bone", "bone_meal");
        put(GLOWSTONE, "glowstone_dust", "glowstone");
        put(PRISMARINE, "prismarine_crystals", "prismarine_shard");
        put(ECHO_MINERAL, "echo_shard", "sculk_catalyst", "sculk_shrieker");
        put(ENDER_MINERAL, "ender_pearl", "ender_eye");
        put(ANCIENT_ALLOY, "ancient_debris");
        put(NETHERITE_ALLOY, "netherite_scrap");
        put(CLAY, "clay_ball", "clay");
        put(TUFF, "tuff");
        put(BLACKSTONE, "blackstone", "basalt", "netherrack");
        put(SULFIDE_NODULE, "magma_cream");
        put(END_STONE, "end_stone");
        put(NETHER_SALTS, "blaze_powder", "ghast_tear");
        put(SHROOMLIGHT, "shroomlight");
        put(FROGLIGHT, "ochre_froglight");
        put(VERDANT_FROGLIGHT, "verdant_froglight");
        put(PEARLESCENT_FROGLIGHT, "pearlescent_froglight");
    }

    /**
     * Returns empty for a null id or any namespace other than "minecraft". The checks run in a
     * fixed order and the first match wins, so exact deepslate and plain variants must stay above
     * the suffix rules that would otherwise claim them.
     */
    public static Optional<ProfileDefinition> profile(class_2960 sourceId) {
        if (sourceId == null || !"minecraft".equals(sourceId.method_12836())) return Optional.empty();
        String path = sourceId.method_12832();
        // Specific ore variants are matched before the generic suffix rules below
        if (path.equals("deepslate_iron_ore")) return Optional.of(DEEP_IRON_ORE);
        if (path.equals("deepslate_copper_ore")) return Optional.of(DEEP_COPPER_ORE);
        if (path.equals("deepslate_redstone_ore")) return Optional.of(DEEP_REDSTONE_ORE);
        if (path.equals("deepslate_gold_ore")) return Optional.of(DEEP_GOLD_PGM_ORE);
        // Must stay above the gold suffix rule, which would also match "gold_ore" and return the
        // plain GOLD_ORE profile.
        if (path.equals("gold_ore")) return Optional.of(GOLD_PGM_ORE);
        // Coal ores have no suffix rule. Any other id ending in coal_ore falls through to EXACT,
        // which holds only "coal".
        if (path.equals("coal_ore")) return Optional.of(COAL_TRACE_ORE);
        if (path.equals("deepslate_coal_ore")) return Optional.of(DEEP_COAL_TRACE_ORE);
        // The suffix catches any remaining id ending in iron_ore. Because "deepslate_iron_ore" is
        // already handled above, only other variants, or the plain "iron_ore", reach this rule.
        if (path.equals("raw_iron") || path.endsWith("iron_ore")) return Optional.of(IRON_ORE);
        if (path.equals("raw_copper") || path.endsWith("copper_ore")) return Optional.of(COPPER_ORE);
        // By this point both deepslate_gold_ore and gold_ore have been claimed, so this rule
        // serves raw_gold and other ids that end in gold_ore, such as "nether_gold_ore".
        if (path.equals("raw_gold") || path.endsWith("gold_ore")) return Optional.of(GOLD_ORE);
        if (path.equals("redstone") || path.endsWith("redstone_ore")) return Optional.of(REDSTONE_ORE);
        // The diamond profile is not stored in a field, so every call builds a new
        // ProfileDefinition and CompoundDefinition for it.
        if (path.equals("diamond") || path.endsWith("diamond_ore")) {
            return Optional.of(mineral("Diamond is an elemental-carbon crystal",
                compound("carbon", 8, () -> elemental(6, 1, "carbon"))));
        }
        // Reached only when no rule above matched. A path missing from EXACT yields empty rather
        // than null.
        return Optional.ofNullable(EXACT.get(path));
    }

    /**
     * Exposes only the EXACT table. The ore and diamond rules in profile() are not included,
     * because they are not stored as paths.
     */
    public static Map<class_2960, ProfileDefinition> explicitProfiles() {
        Map<class_2960, ProfileDefinition> result = new LinkedHashMap<>();
        // Turns each stored bare path into a class_2960 key through method_60656.
        EXACT.forEach((path, profile) -> result.put(class_2960.method_60656(path), profile));
        // Map.copyOf returns an unmodifiable map and does not keep the LinkedHashMap's insertion
        // order, so callers cannot rely on the order of the static block.
        return Map.copyOf(result);
    }

    /**
     * Collects every element that any reachable profile can yield, sorted ascending by the Integer
     * values that ElementSpeciesCollector reports. It calls molecule() on every compound of these
     * profiles, so every supplier runs here and any formula that fails validation throws from this
     * method.
     */
    public static SortedSet<Integer> reachableElements() {
        // The LinkedHashSet collapses profiles shared by several EXACT paths into one entry, so
        // each shared profile's compounds are built once.
        LinkedHashSet<ProfileDefinition> profiles = new LinkedHashSet<>(EXACT.values());
        // These profiles are reachable only through the rules in profile(), so they must be listed
        // by hand. A new rule-only profile that is left out of this list would not contribute its
        // elements.
        profiles.addAll(List.of(IRON_ORE, COPPER_ORE, GOLD_ORE, REDSTONE_ORE, DEEP_IRON_ORE,
            DEEP_COPPER_ORE, DEEP_REDSTONE_ORE, GOLD_PGM_ORE, DEEP_GOLD_PGM_ORE, COAL_TRACE_ORE,
            DEEP_COAL_TRACE_ORE));
        // The diamond profile exists only as a value made inside profile(), so it is fetched by
        // querying that method for "diamond_ore".
        profiles.add(profile(class_2960.method_60656("diamond_ore")).orElseThrow());

        TreeSet<Integer> result = new TreeSet<>();
        // The TreeSet removes elements repeated across compounds and sorts the result.
        profiles.forEach(profile -> profile.compounds().forEach(compound ->
            result.addAll(ElementSpeciesCollector.collect(compound.molecule()))));
        return result;
    }

    /**
     * Describes one source: how it is categorised, which solvent and dissolution requirement
     * apply, a free-text description, and its compound list.
     */
    public record ProfileDefinition(SourceCategory category, ItemChemicalProfile.Solvent solvent,
                                    DissolutionChemistry.Requirement dissolution, String scientificBasis,
                                    List<CompoundDefinition> compounds) {
        public ProfileDefinition {
            // List.copyOf detaches the record from the caller's list and rejects null entries. The
            // emptiness check must come after the copy so that it tests the stored list.
            compounds = List.copyOf(compounds);
            if (compounds.isEmpty())
                throw new IllegalArgumentException("A curated source needs at least one compound");
        }
    }

    /**
     * Names one compound, gives its positive part count within a profile and holds a supplier that
     * builds its molecule. The supplier itself is not checked for null.
     */
    public record CompoundDefinition(String scientificName, int yieldParts, Supplier<Molecule> factory) {
        public CompoundDefinition {
            if (yieldParts <= 0) throw new IllegalArgumentException("Yield must be positive");
        }

        public Molecule molecule() {
            // Runs the factory on every call. For the suppliers in this class, that builds and
            // validates a new Molecule each time, so callers that need the molecule repeatedly may
            // want to keep the result.
            return factory.get();
        }
    }

    /**
     * Every mineral profile shares the MINERAL category, acid as solvent and the same
     * acidLeach(50, 40) requirement. Only the description and the compounds differ.
     */
    private static ProfileDefinition mineral(String basis, CompoundDefinition... compounds) {
        return new ProfileDefinition(SourceCategory.MINERAL, ItemChemicalProfile.Solvent.ACID,
            DissolutionChemistry.Requirement.acidLeach(50, 40), basis, List.of(compounds));
    }

    /**
     * Unlike mineral, the caller picks the category. The solvent is always water and the
     * requirement is solvation.
     */
    private static ProfileDefinition extract(SourceCategory category, String basis,
                                             CompoundDefinition... compounds) {
        return new ProfileDefinition(category, ItemChemicalProfile.Solvent.WATER,
            DissolutionChemistry.Requirement.solvation(), basis, List.of(compounds));
    }

    private static CompoundDefinition compound(String name, int yieldParts, Supplier<Molecule> factory) {
        return new CompoundDefinition(name, yieldParts, factory);
    }

    /**
     * Registers the same profile instance under each given path, so several items share one
     * profile object.
     */
    private static void put(ProfileDefinition profile, String... paths) {
        for (String path : paths) EXACT.put(path, profile);
    }

    /**
     * The molecularity is passed through unchanged, for example 8 for sulfur and 1 for the metals
     * and carbon.
     */
    private static Molecule elemental(int slot, int molecularity, String name) {
        return molecule(name, new ElementalSpecies(slot, molecularity));
    }

    /**
     * Builds a three-atom covalent graph: oxygen at x = -1 and x = 1 around the central slot at
     * the origin. The central atom and the x = 1 oxygen carry a Bonds value of 2 in their first
     * field, and every atom has formal charge 0.
     */
    private static Molecule dioxide(int centralSlot, String name) {
        MoleculeGraph graph = new MoleculeGraph(Set.of(
            new Atom(centralSlot, Pos.ORIGIN, new Bonds((byte) 2, (byte) 0, (byte) 0), (byte) 0),
            new Atom(8, new Pos((byte) -1, (byte) 0), Bonds.NONE, (byte) 0),
            new Atom(8, new Pos((byte) 1, (byte) 0), new Bonds((byte) 2, (byte) 0, (byte) 0), (byte) 0)
        ));
        // requireValid rejects graphs with illegal valences. The second check additionally demands
        // that every valence is filled with no net charge, and reports which compound failed.
        ValenceValidator.requireValid(graph);
        if (!ValenceValidator.hasCompleteNeutralValences(graph))
            throw new IllegalArgumentException("Incomplete dioxide formula unit: " + name);
        return molecule(name, new CovalentSpecies(graph));
    }

    /**
     * The anion is fixed at charge -2 and the cation charge comes from the caller. For example,
     * charge 3 gives a 2:3 formula in salt and charge 2 gives 1:1.
     */
    private static Molecule oxide(int metal, int charge, String name) {
        return salt(cation(metal, charge), anion(8, -2), name);
    }

    private static Molecule sulfide(int metal, int charge, String name) {
        return salt(cation(metal, charge), anion(16, -2), name);
    }

    /**
     * Halides always use charge -1, so the formula is charge cations to one anion after reduction.
     * Charge 2 with a halogen gives one cation and two halide ions.
     */
    private static Molecule halide(int metal, int charge, int halogen, String name) {
        return salt(cation(metal, charge), anion(halogen, -1), name);
    }

    /**
     * Uses absolute charges, so the sign each caller passes does not affect the ratio. Each ion's
     * count is the other ion's charge divided by their gcd, which gives neutrality.
     */
    private static Molecule salt(Ion cation, Ion anion, String name) {
        int positive = Math.abs(cation.charge());
        int negative = Math.abs(anion.charge());
        // Smallest charge-neutral ratio of cations to anions
        int divisor = gcd(positive, negative);
        IonicSpecies species = IonicSpecies.requireValid(new IonicSpecies(
            List.of(new IonicSpecies.IonEntry(cation, negative / divisor)),
            List.of(new IonicSpecies.IonEntry(anion, positive / divisor))
        ));
        return molecule(name, species);
    }

    /**
     * Balances one charge-2 cation and two charge-3 cations against four charge-2 anions: 2 + 2×3
     * = 8 positive against 4×2 = 8 negative.
     */
    private static Molecule chromite() {
        IonicSpecies species = IonicSpecies.requireValid(new IonicSpecies(
            List.of(
                new IonicSpecies.IonEntry(cation(26, 2), 1),
                new IonicSpecies.IonEntry(cation(24, 3), 2)
            ),
            List.of(new IonicSpecies.IonEntry(anion(8, -2), 4))
        ));
        return molecule("iron chromite", species);
    }

    /**
     * The body is identical to anion's. The ion's charge, and with it its sign, comes entirely
     * from the argument, and cation and anion differ only in name.
     */
    private static MonatomicIon cation(int slot, int charge) {
        return new MonatomicIon(slot, charge);
    }

    private static MonatomicIon anion(int slot, int charge) {
        return new MonatomicIon(slot, charge);
    }

    /**
     * The atom formal charges 0, 0, -1 and -1 sum to -2, which polyatomic requires to equal the
     * declared charge.
     */
    private static PolyatomicIon carbonate() {
        return polyatomic(new MoleculeGraph(Set.of(
            new Atom(6, Pos.ORIGIN, new Bonds((byte) 2, (byte) 1, (byte) 1), (byte) 0),
            new Atom(8, new Pos((byte) -1, (byte) 0), Bonds.NONE, (byte) 0),
            new Atom(8, new Pos((byte) -1, (byte) 1), Bonds.NONE, (byte) -1),
            new Atom(8, new Pos((byte) 0, (byte) 1), Bonds.NONE, (byte) -1)
        )), -2);
    }
    /**
     * The three oxygens each carry -1, and the central atom's 0 gives the required total of -3.
     */
    private static PolyatomicIon borate() {
        MoleculeGraph graph = new MoleculeGraph(Set.of(
            new Atom(5, Pos.ORIGIN, new Bonds((byte) 1, (byte) 1, (byte) 1), (byte) 0),
            new Atom(8, new Pos((byte) -1, (byte) 0), Bonds.NONE, (byte) -1),
            new Atom(8, new Pos((byte) -1, (byte) 1), Bonds.NONE, (byte) -1),
            new Atom(8, new Pos((byte) 0, (byte) 1), Bonds.NONE, (byte) -1)
        ));
        return polyatomic(graph, -3);
    }
    /**
     * Delegates to the shared four-oxygen template, whose oxygen charges 0, -1, -1 and -1 sum to
     * -3.
     */
    private static PolyatomicIon phosphate() {
        return tetrahedralOxyanion(15, -3, "phosphate");
    }
    /**
     * Four oxygens at -1 each give -4. The fourth oxygen, at x = 1, also carries a Bonds value of
     * 1 in its first field.
     */
    private static PolyatomicIon silicate() {
        MoleculeGraph graph = new MoleculeGraph(Set.of(
            new Atom(14, Pos.ORIGIN, new Bonds((byte) 1, (byte) 1, (byte) 1), (byte) 0),
            new Atom(8, new Pos((byte) -1, (byte) 0), Bonds.NONE, (byte) -1),
            new Atom(8, new Pos((byte) -1, (byte) 1), Bonds.NONE, (byte) -1),
            new Atom(8, new Pos((byte) 0, (byte) 1), Bonds.NONE, (byte) -1),
            new Atom(8, new Pos((byte) 1, (byte) 0), new Bonds((byte) 1, (byte) 0, (byte) 0), (byte) -1)
        ));
        return polyatomic(graph, -4);
    }
    /**
     * The formal charges 0, 0, 0, -1 and -1 sum to -2. The central atom's Bonds values are 2, 2
     * and 1.
     */
    private static PolyatomicIon sulfate() {
        MoleculeGraph graph = new MoleculeGraph(Set.of(
            new Atom(16, Pos.ORIGIN, new Bonds((byte) 2, (byte) 2, (byte) 1), (byte) 0),
            new Atom(8, new Pos((byte) -1, (byte) 0), Bonds.NONE, (byte) 0),
            new Atom(8, new Pos((byte) -1, (byte) 1), Bonds.NONE, (byte) 0),
            new Atom(8, new Pos((byte) 0, (byte) 1), Bonds.NONE, (byte) -1),
            new Atom(8, new Pos((byte) 1, (byte) 0), new Bonds((byte) 1, (byte) 0, (byte) 0), (byte) -1)
        ));
        return polyatomic(graph, -2);
    }
    /**
     * The oxygen layout and formal charges are fixed: 0, -1, -1 and -1. So only a declared charge
     * of -3 passes, whichever central slot is given.
     */
    private static PolyatomicIon tetrahedralOxyanion(int centralSlot, int charge, String name) {
        MoleculeGraph graph = new MoleculeGraph(Set.of(
            new Atom(centralSlot, Pos.ORIGIN, new Bonds((byte) 2, (byte) 1, (byte) 1), (byte) 0),
            new Atom(8, new Pos((byte) -1, (byte) 0), Bonds.NONE, (byte) 0),
            new Atom(8, new Pos((byte) -1, (byte) 1), Bonds.NONE, (byte) -1),
            new Atom(8, new Pos((byte) 0, (byte) 1), Bonds.NONE, (byte) -1),
            new Atom(8, new Pos((byte) 1, (byte) 0), new Bonds((byte) 1, (byte) 0, (byte) 0), (byte) -1)
        ));
        PolyatomicIon ion = polyatomic(graph, charge);
        // Sums the same per-atom formal charges that polyatomic already summed, and compares the
        // total with the requested charge.
        int formalCharge = graph.getAtoms().stream().mapToInt(Atom::formalCharge).sum();
        if (formalCharge != charge) throw new IllegalArgumentException(name + " formal charge mismatch");
        return ion;
    }
    /**
     * Validation runs in two steps. Valences are checked first, then the per-atom formal charges
     * must add up to the declared ion charge, otherwise it throws.
     */
    private static PolyatomicIon polyatomic(MoleculeGraph graph, int charge) {
        ValenceValidator.requireValid(graph);
        int formalCharge = graph.getAtoms().stream().mapToInt(Atom::formalCharge).sum();
        if (formalCharge != charge)
            throw new IllegalArgumentException("Polyatomic formal charge mismatch");
        return new PolyatomicIon(graph, charge);
    }

    /**
     * Every curated molecule gets the label prefix, the plain name in both Optional slots, an
     * empty Set and an empty trailing Optional.
     */
    private static Molecule molecule(String name, ChemicalSpecies species) {
        // Display hue is derived deterministically from the compound name
        int hash = name.hashCode();
        // floorMod keeps the result in 0..359 even for negative hashes: a hash of -1 gives 359 and
        // a hue of about 0.997. Equal names therefore always get the same colour.
        float hue = Math.floorMod(hash, 360) / 360.0f;
        return new Molecule("Curated source: " + name, Optional.of(name),
            ModUtil.getColor(hue, 0.42f), species, Set.of(), Optional.of(name), Optional.empty());
    }

    /**
     * Euclid's algorithm. For 3 and 2, 3 % 2 = 1 leaves (2, 1), then 2 % 1 = 0 leaves (1, 0), and
     * it returns 1. The final max keeps the result at least 1, so when both inputs are zero salt
     * does not divide by zero.
     */
    private static int gcd(int first, int second) {
        while (second != 0) {
            int remainder = first % second;
            first = second;
            second = remainder;
        }
        return Math.max(1, Math.abs(first));
    }

    private CuratedSourceChemistry() {}
}

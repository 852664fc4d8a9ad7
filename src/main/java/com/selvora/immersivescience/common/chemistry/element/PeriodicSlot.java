package com.selvora.immersivescience.common.chemistry.element;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.OptionalInt;

/**
 * One of the 118 real elements: its place in the periodic table, its family and state, and the
 * reference values of {@link ReferenceData}. All slots are built once, when the class loads.
 */
public record PeriodicSlot(
    int atomicNumber, String symbol, String realName, int group, int period, Block block,
    ElementCategory category, StandardState standardState, DataProvenance dataProvenance,
    boolean radioactive, boolean primarilySynthetic, Optional<String> minecraftTwist,
    int atomicMassMilliDaltons, int representativeMassNumber,
    ElectronConfiguration electronConfiguration,
    OptionalDouble electronegativityPauling, OptionalInt atomicRadiusPicometers,
    OptionalDouble firstIonizationEnergyKilojoulesPerMole,
    List<Integer> oxidationStates, List<Integer> shellPopulations) {
    private static final double KILOJOULES_PER_MOLE_PER_ELECTRON_VOLT = 96.485;
    /**
     * Row k is atomic number k + 1: symbol | IUPAC name | group | period | block | category |
     * state at 25 C and 1 atm. Categories: AM alkali metal, AE alkaline earth metal, TM transition
     * metal, LN lanthanide, AN actinide, PT post-transition metal, MD metalloid, NM reactive
     * nonmetal, HA halogen, NG noble gas. States: S solid, L liquid, G gas. Lanthanides and
     * actinides stand in group 3; lanthanum to ytterbium and actinium to nobelium are f-block.
     */
    private static final String[] ROWS = {
        "H|Hydrogen|1|1|S|NM|G", "He|Helium|18|1|S|NG|G",
        "Li|Lithium|1|2|S|AM|S", "Be|Beryllium|2|2|S|AE|S", "B|Boron|13|2|P|MD|S", "C|Carbon|14|2|P|NM|S",
        "N|Nitrogen|15|2|P|NM|G", "O|Oxygen|16|2|P|NM|G", "F|Fluorine|17|2|P|HA|G", "Ne|Neon|18|2|P|NG|G",
        "Na|Sodium|1|3|S|AM|S", "Mg|Magnesium|2|3|S|AE|S", "Al|Aluminium|13|3|P|PT|S", "Si|Silicon|14|3|P|MD|S",
        "P|Phosphorus|15|3|P|NM|S", "S|Sulfur|16|3|P|NM|S", "Cl|Chlorine|17|3|P|HA|G", "Ar|Argon|18|3|P|NG|G",
        "K|Potassium|1|4|S|AM|S", "Ca|Calcium|2|4|S|AE|S", "Sc|Scandium|3|4|D|TM|S", "Ti|Titanium|4|4|D|TM|S",
        "V|Vanadium|5|4|D|TM|S", "Cr|Chromium|6|4|D|TM|S", "Mn|Manganese|7|4|D|TM|S", "Fe|Iron|8|4|D|TM|S",
        "Co|Cobalt|9|4|D|TM|S", "Ni|Nickel|10|4|D|TM|S", "Cu|Copper|11|4|D|TM|S", "Zn|Zinc|12|4|D|TM|S",
        "Ga|Gallium|13|4|P|PT|S", "Ge|Germanium|14|4|P|MD|S", "As|Arsenic|15|4|P|MD|S", "Se|Selenium|16|4|P|NM|S",
        "Br|Bromine|17|4|P|HA|L", "Kr|Krypton|18|4|P|NG|G",
        "Rb|Rubidium|1|5|S|AM|S", "Sr|Strontium|2|5|S|AE|S", "Y|Yttrium|3|5|D|TM|S", "Zr|Zirconium|4|5|D|TM|S",
        "Nb|Niobium|5|5|D|TM|S", "Mo|Molybdenum|6|5|D|TM|S", "Tc|Technetium|7|5|D|TM|S", "Ru|Ruthenium|8|5|D|TM|S",
        "Rh|Rhodium|9|5|D|TM|S", "Pd|Palladium|10|5|D|TM|S", "Ag|Silver|11|5|D|TM|S", "Cd|Cadmium|12|5|D|TM|S",
        "In|Indium|13|5|P|PT|S", "Sn|Tin|14|5|P|PT|S", "Sb|Antimony|15|5|P|MD|S", "Te|Tellurium|16|5|P|MD|S",
        "I|Iodine|17|5|P|HA|S", "Xe|Xenon|18|5|P|NG|G",
        "Cs|Caesium|1|6|S|AM|S", "Ba|Barium|2|6|S|AE|S", "La|Lanthanum|3|6|F|LN|S", "Ce|Cerium|3|6|F|LN|S",
        "Pr|Praseodymium|3|6|F|LN|S", "Nd|Neodymium|3|6|F|LN|S", "Pm|Promethium|3|6|F|LN|S", "Sm|Samarium|3|6|F|LN|S",
        "Eu|Europium|3|6|F|LN|S", "Gd|Gadolinium|3|6|F|LN|S", "Tb|Terbium|3|6|F|LN|S", "Dy|Dysprosium|3|6|F|LN|S",
        "Ho|Holmium|3|6|F|LN|S", "Er|Erbium|3|6|F|LN|S", "Tm|Thulium|3|6|F|LN|S", "Yb|Ytterbium|3|6|F|LN|S",
        "Lu|Lutetium|3|6|D|LN|S", "Hf|Hafnium|4|6|D|TM|S", "Ta|Tantalum|5|6|D|TM|S", "W|Tungsten|6|6|D|TM|S",
        "Re|Rhenium|7|6|D|TM|S", "Os|Osmium|8|6|D|TM|S", "Ir|Iridium|9|6|D|TM|S", "Pt|Platinum|10|6|D|TM|S",
        "Au|Gold|11|6|D|TM|S", "Hg|Mercury|12|6|D|TM|L", "Tl|Thallium|13|6|P|PT|S", "Pb|Lead|14|6|P|PT|S",
        "Bi|Bismuth|15|6|P|PT|S", "Po|Polonium|16|6|P|PT|S", "At|Astatine|17|6|P|HA|S", "Rn|Radon|18|6|P|NG|G",
        "Fr|Francium|1|7|S|AM|S", "Ra|Radium|2|7|S|AE|S", "Ac|Actinium|3|7|F|AN|S", "Th|Thorium|3|7|F|AN|S",
        "Pa|Protactinium|3|7|F|AN|S", "U|Uranium|3|7|F|AN|S", "Np|Neptunium|3|7|F|AN|S", "Pu|Plutonium|3|7|F|AN|S",
        "Am|Americium|3|7|F|AN|S", "Cm|Curium|3|7|F|AN|S", "Bk|Berkelium|3|7|F|AN|S", "Cf|Californium|3|7|F|AN|S",
        "Es|Einsteinium|3|7|F|AN|S", "Fm|Fermium|3|7|F|AN|S", "Md|Mendelevium|3|7|F|AN|S", "No|Nobelium|3|7|F|AN|S",
        "Lr|Lawrencium|3|7|D|AN|S", "Rf|Rutherfordium|4|7|D|TM|S", "Db|Dubnium|5|7|D|TM|S", "Sg|Seaborgium|6|7|D|TM|S",
        "Bh|Bohrium|7|7|D|TM|S", "Hs|Hassium|8|7|D|TM|S", "Mt|Meitnerium|9|7|D|TM|S", "Ds|Darmstadtium|10|7|D|TM|S",
        "Rg|Roentgenium|11|7|D|TM|S", "Cn|Copernicium|12|7|D|TM|L", "Nh|Nihonium|13|7|P|PT|S", "Fl|Flerovium|14|7|P|PT|L",
        "Mc|Moscovium|15|7|P|PT|S", "Lv|Livermorium|16|7|P|PT|S", "Ts|Tennessine|17|7|P|HA|S", "Og|Oganesson|18|7|P|NG|S"};
    private static final String[] CATEGORY_CODES = {"AM", "AE", "TM", "LN", "AN", "PT", "MD", "NM", "HA", "NG"};

    /** Index k holds atomic number k + 1. */
    public static final PeriodicSlot[] ALL = buildAll();

    public PeriodicSlot {
        oxidationStates = List.copyOf(oxidationStates);
        shellPopulations = List.copyOf(shellPopulations);
    }

    public static PeriodicSlot byAtomicNumber(int atomicNumber) {
        if (atomicNumber < 1 || atomicNumber > ALL.length) {
            throw new IllegalArgumentException("Atomic number must be 1..118: " + atomicNumber);
        }
        return ALL[atomicNumber - 1];
    }

    private static PeriodicSlot[] buildAll() {
        PeriodicSlot[] slots = new PeriodicSlot[ROWS.length];
        for (int z = 1; z <= ROWS.length; z++) {
            String[] fields = ROWS[z - 1].split("\\|");
            ReferenceData data = ReferenceData.byAtomicNumber(z);
            // Values up to einsteinium are measured; fermium to lawrencium rest on calculation,
            // and the transactinides on prediction.
            DataProvenance provenance = z <= 99 ? DataProvenance.MEASURED
                : z <= 103 ? DataProvenance.CALCULATED : DataProvenance.PREDICTED;
            OptionalDouble ionization = data.firstIonizationEnergyElectronVolts().isPresent()
                ? OptionalDouble.of(data.firstIonizationEnergyElectronVolts().getAsDouble()
                    * KILOJOULES_PER_MOLE_PER_ELECTRON_VOLT)
                : OptionalDouble.empty();
            slots[z - 1] = new PeriodicSlot(z, fields[0], fields[1],
                Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Block.valueOf(fields[4]),
                ElementCategory.values()[List.of(CATEGORY_CODES).indexOf(fields[5])],
                switch (fields[6]) {
                    case "G" -> StandardState.GAS;
                    case "L" -> StandardState.LIQUID;
                    default -> StandardState.SOLID;
                },
                provenance,
                // Technetium, promethium and everything from polonium on have no stable isotope.
                z == 43 || z == 61 || z >= 84,
                // Technetium, promethium and the transuranium elements are obtained by synthesis.
                z == 43 || z == 61 || z >= 93,
                Optional.ofNullable(minecraftTwist(z)),
                data.atomicMassMilliDaltons(), data.representativeMassNumber(),
                data.electronConfiguration(), data.electronegativityPauling(),
                data.atomicRadiusPicometers(), ionization, data.oxidationStates(),
                shellPopulations(data.electronConfiguration()));
        }
        return slots;
    }

    /** Electrons per principal shell, from the first shell to the outermost occupied one. */
    private static List<Integer> shellPopulations(ElectronConfiguration configuration) {
        List<Integer> shells = new ArrayList<>();
        for (ElectronConfiguration.OrbitalOccupancy occupancy : configuration.orbitalOccupancies()) {
            while (shells.size() < occupancy.principalShell()) {
                shells.add(0);
            }
            int index = occupancy.principalShell() - 1;
            shells.set(index, shells.get(index) + occupancy.electrons());
        }
        return shells;
    }

    /** Notes tying an element to the sources it is extracted from in the game. */
    private static String minecraftTwist(int atomicNumber) {
        return switch (atomicNumber) {
            case 4 -> "Emeralds are read as beryl, a beryllium aluminosilicate.";
            case 6 -> "Coal, charcoal and diamond all yield this element.";
            case 15 -> "Bone and bone meal are read as calcium phosphate.";
            case 16 -> "Lapis and coal carry elemental sulfur rings.";
            case 26 -> "Iron ore is read as hematite with manganese and chromite phases.";
            case 29 -> "Copper ore is read as a sulfide ore; weathered copper blocks mirror real verdigris.";
            case 79 -> "Gold ore carries native gold with platinum-group traces.";
            case 80 -> "Redstone is modelled on cinnabar, mercury(II) sulfide.";
            default -> null;
        };
    }

    public enum Block {
        S, P, D, F
    }

    public enum StandardState {
        SOLID, LIQUID, GAS
    }

    /** How the reference values were obtained; calculated and predicted ones carry model uncertainty. */
    public enum DataProvenance {
        MEASURED, CALCULATED, PREDICTED
    }
}

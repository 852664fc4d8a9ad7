/*
 * Supplies real-world reference values for elements 1 to 118, kept as one pipe-separated text row
 * per element and parsed again on every byAtomicNumber call. Each row gives mass, electron
 * configuration, Pauling electronegativity, radius in picometres, first ionization energy in
 * electronvolts and oxidation states, with "~" marking a missing value. The mass becomes a
 * representative mass number and a value in thousandths of a dalton. For elements without a
 * standard atomic weight, both come from a fixed table of mass numbers.
 */
package com.selvora.immersivescience.common.chemistry.element;

import java.util.Arrays;
import java.util.List;
import java.util.OptionalDouble;
import java.util.OptionalInt;

/**
 * Mass is in thousandths of a dalton; electronegativity, radius and ionization energy are empty
 * where the row holds "~"; oxidation states keep row order without repeats.
 */
record ReferenceData(
    int atomicMassMilliDaltons, int representativeMassNumber,
    ElectronConfiguration electronConfiguration,
    OptionalDouble electronegativityPauling, OptionalInt atomicRadiusPicometers,
    OptionalDouble firstIonizationEnergyElectronVolts,
    List<Integer> oxidationStates) {
    /**
     * Row index is atomic number minus one; fields are mass, configuration, electronegativity,
     * radius, ionization energy and comma-separated signed oxidation states.
     */
    private static final String[] ROWS = {
        "1.0080|1s1|2.2|120|13.598|+1,-1", "4.0026|1s2|~|140|24.587|0",
        "6.94|[He]2s1|0.98|182|5.392|+1", "9.0122|[He]2s2|1.57|153|9.323|+2",
        "10.81|[He]2s2 2p1|2.04|192|8.298|+3", "12.011|[He]2s2 2p2|2.55|170|11.260|+4,+2,-4", "14.007|[He]2s2 2p3|3.04|155|14.534|+5,+4,+3,+2,+1,-1,-2,-3", "15.999|[He]2s2 2p4|3.44|152|13.618|-2",
        "18.998|[He]2s2 2p5|3.98|135|17.423|-1", "20.180|[He]2s2 2p6|~|154|21.565|0", "22.990|[Ne]3s1|0.93|227|5.139|+1", "24.305|[Ne]3s2|1.31|173|7.646|+2",
        "26.982|[Ne]3s2 3p1|1.61|184|5.986|+3", "28.085|[Ne]3s2 3p2|1.9|210|8.152|+4,+2,-4", "30.974|[Ne]3s2 3p3|2.19|180|10.487|+5,+3,-3", "32.06|[Ne]3s2 3p4|2.58|180|10.360|+6,+4,-2",
        "35.45|[Ne]3s2 3p5|3.16|175|12.968|+7,+5,+1,-1", "39.95|[Ne]3s2 3p6|~|188|15.760|0", "39.098|[Ar]4s1|0.82|275|4.341|+1", "40.078|[Ar]4s2|1|231|6.113|+2",
        "44.956|[Ar]4s2 3d1|1.36|211|6.561|+3", "47.867|[Ar]4s2 3d2|1.54|187|6.828|+4,+3,+2", "50.942|[Ar]4s2 3d3|1.63|179|6.746|+5,+4,+3,+2", "51.996|[Ar]3d5 4s1|1.66|189|6.767|+6,+3,+2",
        "54.938|[Ar]4s2 3d5|1.55|197|7.434|+7,+4,+3,+2", "55.845|[Ar]4s2 3d6|1.83|194|7.902|+3,+2", "58.933|[Ar]4s2 3d7|1.88|192|7.881|+3,+2", "58.693|[Ar]4s2 3d8|1.91|163|7.640|+3,+2",
        "63.546|[Ar]4s1 3d10|1.9|140|7.726|+2,+1", "65.38|[Ar]4s2 3d10|1.65|139|9.394|+2", "69.723|[Ar]4s2 3d10 4p1|1.81|187|5.999|+3", "72.630|[Ar]4s2 3d10 4p2|2.01|211|7.900|+4,+2",
        "74.922|[Ar]4s2 3d10 4p3|2.18|185|9.815|+5,+3,-3", "78.971|[Ar]4s2 3d10 4p4|2.55|190|9.752|+6,+4,-2", "79.904|[Ar]4s2 3d10 4p5|2.96|183|11.814|+5,+1,-1", "83.798|[Ar]4s2 3d10 4p6|3|202|14.000|0",
        "85.468|[Kr]5s1|0.82|303|4.177|+1", "87.62|[Kr]5s2|0.95|249|5.695|+2", "88.906|[Kr]5s2 4d1|1.22|219|6.217|+3", "91.222|[Kr]5s2 4d2|1.33|186|6.634|+4",
        "92.906|[Kr]5s1 4d4|1.6|207|6.759|+5,+3", "95.95|[Kr]5s1 4d5|2.16|209|7.092|+6", "97|[Kr]5s2 4d5|1.9|209|7.28|+7,+6,+4", "101.07|[Kr]5s1 4d7|2.2|207|7.361|+3",
        "102.91|[Kr]5s1 4d8|2.28|195|7.459|+3", "106.42|[Kr]4d10|2.2|202|8.337|+3,+2", "107.87|[Kr]5s1 4d10|1.93|172|7.576|+1", "112.41|[Kr]5s2 4d10|1.69|158|8.994|+2",
        "114.82|[Kr]5s2 4d10 5p1|1.78|193|5.786|+3", "118.71|[Kr]5s2 4d10 5p2|1.96|217|7.344|+4,+2", "121.76|[Kr]5s2 4d10 5p3|2.05|206|8.64|+5,+3,-3", "127.60|[Kr]5s2 4d10 5p4|2.1|206|9.010|+6,+4,-2",
        "126.90|[Kr]5s2 4d10 5p5|2.66|198|10.451|+7,+5,+1,-1", "131.29|[Kr]5s2 4d10 5p6|2.6|216|12.130|0", "132.91|[Xe]6s1|0.79|343|3.894|+1", "137.33|[Xe]6s2|0.89|268|5.212|+2",
        "138.91|[Xe]6s2 5d1|1.1|240|5.577|+3", "140.12|[Xe]6s2 4f1 5d1|1.12|235|5.539|+4,+3", "140.91|[Xe]6s2 4f3|1.13|239|5.464|+3", "144.24|[Xe]6s2 4f4|1.14|229|5.525|+3",
        "145|[Xe]6s2 4f5|~|236|5.55|+3", "150.36|[Xe]6s2 4f6|1.17|229|5.644|+3,+2", "151.96|[Xe]6s2 4f7|~|233|5.670|+3,+2", "157.25|[Xe]6s2 4f7 5d1|1.2|237|6.150|+3",
        "158.93|[Xe]6s2 4f9|~|221|5.864|+3", "162.50|[Xe]6s2 4f10|1.22|229|5.939|+3", "164.93|[Xe]6s2 4f11|1.23|216|6.022|+3", "167.26|[Xe]6s2 4f12|1.24|235|6.108|+3",
        "168.93|[Xe]6s2 4f13|1.25|227|6.184|+3", "173.05|[Xe]6s2 4f14|~|242|6.254|+3,+2", "174.97|[Xe]6s2 4f14 5d1|1.27|221|5.426|+3", "178.49|[Xe]6s2 4f14 5d2|1.3|212|6.825|+4",
        "180.95|[Xe]6s2 4f14 5d3|1.5|217|7.89|+5", "183.84|[Xe]6s2 4f14 5d4|2.36|210|7.98|+6", "186.21|[Xe]6s2 4f14 5d5|1.9|217|7.88|+7,+6,+4", "190.23|[Xe]6s2 4f14 5d6|2.2|216|8.7|+4,+3",
        "192.22|[Xe]6s2 4f14 5d7|2.2|202|9.1|+4,+3", "195.08|[Xe]6s1 4f14 5d9|2.28|209|9|+4,+2", "196.97|[Xe]6s1 4f14 5d10|2.54|166|9.226|+3,+1", "200.59|[Xe]6s2 4f14 5d10|2|209|10.438|+2,+1",
        "204.38|[Xe]6s2 4f14 5d10 6p1|1.62|196|6.108|+3,+1", "207.2|[Xe]6s2 4f14 5d10 6p2|2.33|202|7.417|+4,+2", "208.98|[Xe]6s2 4f14 5d10 6p3|2.02|207|7.289|+5,+3", "209|[Xe]6s2 4f14 5d10 6p4|2|197|8.417|+4,+2",
        "210|[Xe]6s2 4f14 5d10 6p5|2.2|202|9.5|+7,+5,+3,+1,-1", "222|[Xe]6s2 4f14 5d10 6p6|~|220|10.745|0", "223|[Rn]7s1|0.7|348|3.9|+1", "226|[Rn]7s2|0.9|283|5.279|+2",
        "227|[Rn]7s2 6d1|1.1|260|5.17|+3", "232.04|[Rn]7s2 6d2|1.3|237|6.08|+4", "231.04|[Rn]7s2 5f2 6d1|1.5|243|5.89|+5,+4", "238.03|[Rn]7s2 5f3 6d1|1.38|240|6.194|+6,+5,+4,+3",
        "237|[Rn]7s2 5f4 6d1|1.36|221|6.266|+6,+5,+4,+3", "244|[Rn]7s2 5f6|1.28|243|6.06|+6,+5,+4,+3", "243|[Rn]7s2 5f7|1.3|244|5.993|+6,+5,+4,+3", "247|[Rn]7s2 5f7 6d1|1.3|245|6.02|+3",
        "247|[Rn]7s2 5f9|1.3|244|6.23|+4,+3", "251|[Rn]7s2 5f10|1.3|245|6.30|+3", "252|[Rn]7s2 5f11|1.3|245|6.42|+3", "257|[Rn]5f12 7s2|1.3|~|6.50|+3",
        "258|[Rn]7s2 5f13|1.3|~|6.58|+3,+2", "259|[Rn]7s2 5f14|1.3|~|6.65|+3,+2", "262|[Rn]7s2 5f14 6d1|1.3|~|~|+3", "267|[Rn]7s2 5f14 6d2|~|~|~|+4",
        "268|[Rn]7s2 5f14 6d3|~|~|~|+5,+4,+3", "269|[Rn]7s2 5f14 6d4|~|~|~|+6,+5,+4,+3,0", "270|[Rn]7s2 5f14 6d5|~|~|~|+7,+5,+4,+3", "269|[Rn]7s2 5f14 6d6|~|~|~|+8,+6,+5,+4,+3,+2",
        "277|[Rn]7s2 5f14 6d7|~|~|~|+9,+8,+6,+4,+3,+1", "281|[Rn]7s2 5f14 6d8|~|~|~|+8,+6,+4,+2,0", "282|[Rn]7s2 5f14 6d9|~|~|~|+5,+3,+1,-1", "285|[Rn]7s2 5f14 6d10|~|~|~|+2,+1,0",
        "286|[Rn]5f14 6d10 7s2 7p1|~|~|~|0", "290|[Rn]7s2 7p2 5f14 6d10|~|~|~|+6,+4,+2,+1,0", "290|[Rn]7s2 7p3 5f14 6d10|~|~|~|+3,+1", "293|[Rn]7s2 7p4 5f14 6d10|~|~|~|+4,+2,-2",
        "294|[Rn]7s2 7p5 5f14 6d10|~|~|~|+5,+3,+1,-1", "294|[Rn]7s2 7p6 5f14 6d10|~|~|~|+6,+4,+2,+1,0,-1"};

    static ReferenceData byAtomicNumber(int atomicNumber) {
        // The bound follows the table length; zero, negatives and numbers past the last row are
        // rejected.
        if (atomicNumber < 1 || atomicNumber > ROWS.length) {
            throw new IllegalArgumentException("Atomic number must be 1..118: "
                + atomicNumber);
        }
        // The limit of -1 keeps trailing empty fields, so a row ending in "|" still yields six
        // entries.
        String[] fields = ROWS[atomicNumber - 1].split("\\|", -1);
        double mass = Double.parseDouble(fields[0]);
        int massNumber = representativeMassNumber(atomicNumber, mass);
        // For elements without a standard weight the row's mass is replaced by the mass number;
        // element 94's "244" gives 244 either way, while element 90's 232.04 is kept.
        double displayedMass = lacksStandardAtomicWeight(atomicNumber)
            ? massNumber : mass;
        // Hydrogen's 1.0080 becomes 1008; toIntExact throws instead of wrapping if the value
        // leaves int range.
        int massMilliDaltons = Math.toIntExact(Math.round(displayedMass * 1_000.0));
        // The parser receives the atomic number together with the configuration text.
        var configuration = ElectronConfiguration.parse(atomicNumber, fields[1]);
        var electronegativity = optionalDouble(fields[2]);
        // Same "~" rule as optionalDouble, but the radius must be a whole number.
        var radius = "~".equals(fields[3])
            ? OptionalInt.empty() : OptionalInt.of(Integer.parseInt(fields[3]));
        var ionization = optionalDouble(fields[4]);
        // Integer.parseInt accepts a leading plus sign, so "+5,+3,-3" gives [5, 3, -3]; blank
        // tokens are skipped and distinct keeps the first of any repeats.
        List<Integer> oxidationStates = Arrays.stream(fields[5].split(","))
            .map(String::strip)
            .filter(token -> !token.isEmpty())
            .map(Integer::parseInt)
            .distinct()
            .toList();
        return new ReferenceData(
            massMilliDaltons, massNumber, configuration,
            electronegativity, radius, ionization, oxidationStates);
    }

    /**
     * "~" means absent; any other text must parse as a number or NumberFormatException propagates
     * to the caller.
     */
    private static OptionalDouble optionalDouble(String value) {
        return "~".equals(value)
            ? OptionalDouble.empty() : OptionalDouble.of(Double.parseDouble(value));
    }

    /**
     * Fixed mass numbers for the listed elements; for the rest, the mass rounded to the nearest
     * integer, so carbon's 12.011 gives 12 and chlorine's 35.45 gives 35.
     */
    private static int representativeMassNumber(int z, double standardOrElementMass) {
        return switch (z) {
            case 43 -> 97;
            case 61 -> 145;
            case 84 -> 209;
            case 85 -> 210;
            case 86 -> 222;
            case 87 -> 223;
            case 88 -> 226;
            case 89 -> 227;
            // Element 91 is listed here but not in lacksStandardAtomicWeight, so its mass stays
            // 231.04 while its mass number is 231, the same value rounding would give.
            case 91 -> 231;
            case 93 -> 237;
            case 94 -> 244;
            case 95 -> 243;
            case 96, 97 -> 247;
            case 98 -> 251;
            case 99 -> 252;
            case 100 -> 257;
            case 101 -> 258;
            case 102 -> 259;
            case 103 -> 262;
            case 104 -> 267;
            case 105 -> 268;
            case 106, 108 -> 269;
            case 107 -> 270;
            case 109 -> 277;
            case 110 -> 281;
            case 111 -> 282;
            case 112 -> 285;
            case 113 -> 286;
            case 114, 115 -> 290;
            case 116 -> 293;
            case 117, 118 -> 294;
            // Math.round on a double returns a long; the cast keeps it as an int, ample for masses
            // near 300.
            default -> (int) Math.round(standardOrElementMass);
        };
    }

    /**
     * True for 43, 61, 84 to 89 and 93 upward; && binds tighter than ||, so the middle clause acts
     * as one range.
     */
    private static boolean lacksStandardAtomicWeight(int z) {
        return z == 43 || z == 61 || z >= 84 && z <= 89 || z >= 93;
    }
}

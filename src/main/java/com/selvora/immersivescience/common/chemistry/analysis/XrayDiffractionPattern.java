/*
 * Builds a powder-diffraction peak list from a diffraction report. from(report) takes the report's
 * crystal properties, or infers them from sites and symmetry, and mixes the molecule UUID and site
 * layout into a seed. For each of nine fixed planes it computes the d-spacing and Bragg angle,
 * keeps angles from 10 to 82 degrees and assigns a seed-based intensity. Intensities are then
 * scaled so the strongest is 100 and the peaks are sorted by angle, with the cell parameter taken
 * as the cube root of the cell volume.
 */
package com.selvora.immersivescience.common.chemistry.analysis;

import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Deterministic Bragg powder-diffraction pattern for Cu K-alpha radiation.
 * Peak positions come from the crystal lattice; the site data only shifts
 * the peak intensities.
 */
public record XrayDiffractionPattern(double cellParameterAngstrom, List<Peak> peaks) {
    public static final double CU_K_ALPHA_ANGSTROM = 1.5406d;
    private static final int[][] REPRESENTATIVE_PLANES = {{1, 0, 0}, {1, 1, 0}, {1, 1, 1}, {2, 0, 0}, {2, 1, 0}, {2, 1, 1}, {2, 2, 0}, {3, 1, 0}, {3, 1, 1}};

    public XrayDiffractionPattern {
        // Rejects NaN, infinite, zero and negative cell parameters; List.copyOf makes the peaks
        // unmodifiable and throws on null elements.
        if (!Double.isFinite(cellParameterAngstrom) || cellParameterAngstrom <= 0d) throw new IllegalArgumentException("A positive finite cell parameter is required");
        peaks = List.copyOf(peaks);
    }

    public static XrayDiffractionPattern from(Molecule molecule) {
        // Goes through a report built for the molecule, so both overloads share one calculation.
        return from(ProvisionalDiffractionReport.from(new UUID(0L, 0L), molecule));
    }

    public static XrayDiffractionPattern from(ProvisionalDiffractionReport report) {
        CrystalProperties crystal = report.crystalProperties()
                .orElseGet(() -> CrystalProperties.inferMasked(report.sites(), report.symmetry()));
        // FNV-1a style mixing of the molecule id and site layout
        long structureSeed = 0xcbf29ce484222325L;
        structureSeed ^= report.moleculeUuid().getMostSignificantBits();
        structureSeed *= 0x100000001b3L;
        structureSeed ^= report.moleculeUuid().getLeastSignificantBits();
        structureSeed *= 0x100000001b3L;
        for (ProvisionalDiffractionReport.Site site : report.sites()) {
            // Each site's species ordinal and position are folded in, then its neighbour ids in
            // listed order, so reordering sites or neighbours changes the seed and therefore the
            // intensities; the long arithmetic wraps silently on overflow.
            structureSeed ^= 31L * site.speciesOrdinal() + 17L * site.x() + 13L * site.y();
            structureSeed *= 0x100000001b3L;
            for (int neighbor : site.neighborSiteIds()) {
                structureSeed ^= neighbor;
                structureSeed *= 0x100000001b3L;
            }
        }
        List<RawPeak> raw = new ArrayList<>();
        for (int index = 0; index < REPRESENTATIVE_PLANES.length; index++) {
            int[] plane = REPRESENTATIVE_PLANES[index];
            // h² + k² + l², e.g. 5 for (2,1,0), used only to vary the intensity.
            int squaredIndex = plane[0] * plane[0] + plane[1] * plane[1] + plane[2] * plane[2];
            double dSpacing = crystal.dSpacing(plane[0], plane[1], plane[2]);
            // Bragg's law with first order, sinθ = λ / 2d; a sine outside (0, 1) means no
            // reflection at this wavelength, e.g. any d below 0.7703 Å gives a sine of at least 1.
            double sineTheta = CU_K_ALPHA_ANGSTROM / (2d * dSpacing);
            if (sineTheta <= 0d || sineTheta >= 1d) continue;
            double twoTheta = Math.toDegrees(2d * Math.asin(sineTheta));
            // For example d = 3.0 Å gives sinθ ≈ 0.2568 and 2θ ≈ 29.8 degrees, which is kept;
            // planes outside the window simply produce no peak.
            if (twoTheta < 10d || twoTheta > 82d) continue;
            // The int cast keeps only the low 32 bits of the long sum, and floorMod maps it into
            // 0..66, so raw intensity is 24..90.
            int rawIntensity = 24 + Math.floorMod((int) (structureSeed + squaredIndex * 47L + index * 29L + crystal.packingPermille()), 67);
            // Index 2 is the (1,1,1) plane, which always gets a fixed 28 boost, so its raw
            // intensity is 52..118.
            if (index == 2) rawIntensity += 28;
            raw.add(new RawPeak(plane[0], plane[1], plane[2], twoTheta, dSpacing, rawIntensity));
        }
        // orElse(1) matters only when no plane survived, and then the stream below is empty and no
        // division happens.
        int maximum = raw.stream().mapToInt(RawPeak::intensity).max().orElse(1);
        List<Peak> peaks = raw.stream()
                .map(p -> new Peak(p.h(), p.k(), p.l(), p.twoThetaDegrees(), p.dSpacingAngstrom(),
                        Math.max(8, Math.round(p.intensity() * 100f / maximum))))
                .sorted(Comparator.comparingDouble(Peak::twoThetaDegrees))
                .toList();
        // Cube root of the cell volume, e.g. 64 cubic angstroms gives 4.
        return new XrayDiffractionPattern(Math.cbrt(crystal.volumeCubicAngstrom()), peaks);
    }

    public Peak strongestPeak() {
        // Throws NoSuchElementException when no plane fell inside the angle window.
        return peaks.stream().max(Comparator.comparingInt(Peak::relativeIntensity)).orElseThrow();
    }

    private record RawPeak(int h, int k, int l, double twoThetaDegrees, double dSpacingAngstrom, int intensity) {}

    public record Peak(int h, int k, int l, double twoThetaDegrees, double dSpacingAngstrom, int relativeIntensity) {
        public Peak {
            // Indices must be non-negative and not all zero, which every entry of the plane table
            // satisfies.
            if (h < 0 || k < 0 || l < 0 || h + k + l == 0) throw new IllegalArgumentException("Invalid Miller indices");
            if (!Double.isFinite(twoThetaDegrees) || twoThetaDegrees <= 0d || twoThetaDegrees >= 180d) throw new IllegalArgumentException("Invalid diffraction angle");
            if (!Double.isFinite(dSpacingAngstrom) || dSpacingAngstrom <= 0d) throw new IllegalArgumentException("Invalid d-spacing");
            // Scaled intensities always lie in 8..100, so peaks built by from() pass this check.
            if (relativeIntensity < 0 || relativeIntensity > 100) throw new IllegalArgumentException("Invalid relative intensity");
        }

        public String planeLabel() {
            // Digits are joined without separators, e.g. (2,1,0) gives "(210)".
            return "(" + h + k + l + ")";
        }
    }
}

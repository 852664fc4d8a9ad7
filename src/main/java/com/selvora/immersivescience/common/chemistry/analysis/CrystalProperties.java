package com.selvora.immersivescience.common.chemistry.analysis;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.chemistry.element.PeriodicSlot;
import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.List;
import java.util.OptionalInt;
import java.util.function.IntToDoubleFunction;

import net.minecraft.class_3542;

/**
 * A representative unit cell for a structure: a crystal system with orthogonal axes, the cell edges
 * in angstrom and the share of the cell filled by atomic spheres, in permille. Inference is a pure
 * function of the site layout and the atoms' radii, so equal inputs give equal cells.
 */
public record CrystalProperties(CrystalSystem system, double aAngstrom, double bAngstrom, double cAngstrom,
        int packingPermille) {
    /** Radius for a site whose element is masked, near a typical van der Waals radius. */
    private static final double MASKED_RADIUS_ANGSTROM = 1.6d;

    public static final Codec<CrystalProperties> CODEC = RecordCodecBuilder.create(i -> i.group(
            CrystalSystem.CODEC.fieldOf("system").forGetter(CrystalProperties::system),
            Codec.DOUBLE.fieldOf("a_angstrom").forGetter(CrystalProperties::aAngstrom),
            Codec.DOUBLE.fieldOf("b_angstrom").forGetter(CrystalProperties::bAngstrom),
            Codec.DOUBLE.fieldOf("c_angstrom").forGetter(CrystalProperties::cAngstrom),
            Codec.intRange(0, 1000).fieldOf("packing_permille").forGetter(CrystalProperties::packingPermille))
            .apply(i, CrystalProperties::new));

    public CrystalProperties {
        if (!(aAngstrom > 0d && bAngstrom > 0d && cAngstrom > 0d)
                || !Double.isFinite(aAngstrom * bAngstrom * cAngstrom)) {
            throw new IllegalArgumentException("Cell edges must be positive and finite");
        }
    }

    public double volumeCubicAngstrom() {
        return aAngstrom * bAngstrom * cAngstrom;
    }

    /** Interplanar spacing of the (h k l) planes: 1/d^2 = h^2/a^2 + k^2/b^2 + l^2/c^2. */
    public double dSpacing(int h, int k, int l) {
        if (h == 0 && k == 0 && l == 0) throw new IllegalArgumentException("Miller indices must not all be zero");
        double inverseSquare = h * h / (aAngstrom * aAngstrom) + k * k / (bAngstrom * bAngstrom)
                + l * l / (cAngstrom * cAngstrom);
        return 1d / Math.sqrt(inverseSquare);
    }

    /**
     * The cell of a molecule laid out as the scaffold's sites, each site sized by the atomic
     * radius of its element (species ordinal N is the Nth slot of speciesSlotsInOrdinalOrder).
     */
    public static CrystalProperties infer(Molecule molecule, ProvisionalDiffractionReport scaffold) {
        List<Integer> slots = ProvisionalDiffractionReport.speciesSlotsInOrdinalOrder(molecule);
        return fromSites(scaffold.sites(), scaffold.symmetry(), ordinal -> {
            // A scaffold of another molecule may name more species than this one holds.
            if (ordinal > slots.size()) return MASKED_RADIUS_ANGSTROM;
            OptionalInt picometers = PeriodicSlot.byAtomicNumber(slots.get(ordinal - 1)).atomicRadiusPicometers();
            return picometers.isPresent() ? picometers.getAsInt() / 100d : MASKED_RADIUS_ANGSTROM;
        });
    }

    /** The cell of a masked layout, every site given the same radius. */
    public static CrystalProperties inferMasked(List<ProvisionalDiffractionReport.Site> sites,
            ProvisionalDiffractionReport.SymmetryHint symmetry) {
        return fromSites(sites, symmetry, ordinal -> MASKED_RADIUS_ANGSTROM);
    }

    /**
     * Sites sit on the hex grid projected as (x + y/2, y * sqrt(3)/2). Nearest sites touch, so one
     * nearest-neighbour step spans two mean radii. Edges a and b cover the layout plus one largest
     * radius on each side; c is one layer of the largest atom. A mirror with a 2-fold axis squares
     * the a-b face.
     */
    private static CrystalProperties fromSites(List<ProvisionalDiffractionReport.Site> sites,
            ProvisionalDiffractionReport.SymmetryHint symmetry, IntToDoubleFunction radius) {
        if (sites.isEmpty()) throw new IllegalArgumentException("A crystal needs at least one site");
        double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
        double largestRadius = 0d, radiusSum = 0d, sphereVolume = 0d;
        double nearest = Double.POSITIVE_INFINITY;
        for (int index = 0; index < sites.size(); index++) {
            ProvisionalDiffractionReport.Site site = sites.get(index);
            double x = site.x() + site.y() * 0.5d;
            double y = site.y() * Math.sqrt(3d) * 0.5d;
            minX = Math.min(minX, x); maxX = Math.max(maxX, x);
            minY = Math.min(minY, y); maxY = Math.max(maxY, y);
            double r = radius.applyAsDouble(site.speciesOrdinal());
            largestRadius = Math.max(largestRadius, r);
            radiusSum += r;
            sphereVolume += 4d / 3d * Math.PI * r * r * r;
            for (int other = index + 1; other < sites.size(); other++) {
                ProvisionalDiffractionReport.Site second = sites.get(other);
                double distance = Math.hypot(x - (second.x() + second.y() * 0.5d), y - second.y() * Math.sqrt(3d) * 0.5d);
                if (distance > 0d) nearest = Math.min(nearest, distance);
            }
        }
        double step = 2d * radiusSum / sites.size() / (Double.isFinite(nearest) ? nearest : 1d);
        double a = round((maxX - minX) * step + 2d * largestRadius);
        double b = round((maxY - minY) * step + 2d * largestRadius);
        double c = round(2d * largestRadius);
        if (symmetry == ProvisionalDiffractionReport.SymmetryHint.MIRROR_AND_TWO_FOLD) {
            a = Math.max(a, b);
            b = a;
        }
        CrystalSystem system = a == b && b == c ? CrystalSystem.CUBIC
                : a == b || b == c || a == c ? CrystalSystem.TETRAGONAL : CrystalSystem.ORTHORHOMBIC;
        int packing = (int) Math.max(1L, Math.min(1000L, Math.round(sphereVolume * 1000d / (a * b * c))));
        return new CrystalProperties(system, a, b, c, packing);
    }

    private static double round(double angstrom) {
        return Math.round(angstrom * 1000d) / 1000d;
    }

    public enum CrystalSystem implements class_3542 {
        CUBIC("cubic"),
        TETRAGONAL("tetragonal"),
        ORTHORHOMBIC("orthorhombic");

        public static final Codec<CrystalSystem> CODEC = class_3542.method_28140(CrystalSystem::values);
        private final String id;

        CrystalSystem(String id) { this.id = id; }

        @Override public String method_15434() { return id; }
    }
}

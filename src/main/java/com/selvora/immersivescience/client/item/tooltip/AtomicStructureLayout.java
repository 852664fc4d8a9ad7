/*
 * Computes pixel positions for tooltip atom diagrams: electron dots on concentric rings, a capped
 * proton/neutron mosaic for the nucleus, and orbital boxes. Each method depends only on its
 * arguments and returns an unmodifiable list of small records. The electron rings use the
 * two-argument shellRadius; the one-argument form uses fixed spacing.
 */
package com.selvora.immersivescience.client.item.tooltip;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Pure geometry/packing rules for the compact pixel diagrams shown in item tooltips.
 */
public final class AtomicStructureLayout {
    public static final int MAX_SHELLS = 7;
    public static final int FIRST_SHELL_RADIUS = 13;
    public static final int SHELL_SPACING = 9;

    private AtomicStructureLayout() {
    }

    /**
     * Uses fixed spacing no matter how many shells are occupied; for example, shell 3 is 13 + 2 *
     * 9 = 31 and shell 7 is 67.
     */
    public static int shellRadius(final int oneBasedShell) {
        if (oneBasedShell < 1 || oneBasedShell > MAX_SHELLS) {
            throw new IllegalArgumentException("Shell must be in [1, " + MAX_SHELLS + "]: " + oneBasedShell);
        }
        return FIRST_SHELL_RADIUS + (oneBasedShell - 1) * SHELL_SPACING;
    }

    /**
     * Spreads the occupied shells from an inner radius out to a fixed 67. The inner radius shrinks
     * by 3 per extra shell, from 30 for two shells to 15 for seven, and never goes below 13. For
     * example, three shells give an inner radius of 27 and radii 27, 47 and 67. A single shell
     * sits at 43.
     */
    public static int shellRadius(final int oneBasedShell, final int shellCount) {
        if (shellCount < 1 || shellCount > MAX_SHELLS || oneBasedShell < 1 || oneBasedShell > shellCount) {
            throw new IllegalArgumentException(
                    "Shell must be inside its occupied shell count: " + oneBasedShell + "/" + shellCount
            );
        }
        if (shellCount == 1) {
            return 43;
        }
        final int inner = Math.max(FIRST_SHELL_RADIUS, 30 - (shellCount - 2) * 3);
        final int outer = 67;
        return Math.round(inner + (float) (outer - inner) * (oneBasedShell - 1) / (shellCount - 1));
    }

    /**
     * Places each shell's electrons evenly on its ring, starting at the top; every second shell is
     * offset by half a step.
     */
    public static List<ElectronPoint> electrons(final List<Integer> shellCounts, final int centerX, final int centerY) {
        final List<ElectronPoint> result = new ArrayList<>();
        // Shells beyond MAX_SHELLS are dropped, and negative counts are drawn as no electrons.
        final int shellCount = Math.min(MAX_SHELLS, shellCounts.size());
        for (int shell = 0; shell < shellCount; shell++) {
            final int electronCount = Math.max(0, shellCounts.get(shell));
            final int radius = shellRadius(shell + 1, shellCount);
            // Math.max(1, ...) only guards the division when a shell is empty. With two electrons,
            // an odd-indexed shell is turned by π/2.
            final double phase = -Math.PI / 2.0d
                    + (shell % 2 == 0 ? 0.0d : Math.PI / Math.max(1, electronCount));
            for (int ordinal = 0; ordinal < electronCount; ordinal++) {
                final double angle = phase + (Math.PI * 2.0d * ordinal) / electronCount;
                result.add(new ElectronPoint(
                        shell + 1,
                        ordinal + 1,
                        centerX + (int) Math.round(Math.cos(angle) * radius),
                        centerY + (int) Math.round(Math.sin(angle) * radius)
                ));
            }
        }
        return List.copyOf(result);
    }

    /**
     * A deterministic proton/neutron mosaic. The number of represented nucleons is capped, but the
     * proton/neutron ratio is distributed across the cap and the dots fill a near-circular mask.
     */
    public static List<NucleonPoint> nucleusMosaic(final int protons, final int neutrons, final int maximumDots) {
        if (protons < 0 || neutrons < 0 || maximumDots < 1) {
            throw new IllegalArgumentException("Nucleon counts must be non-negative and maximumDots positive");
        }
        final int total = protons + neutrons;
        if (total == 0) {
            return List.of();
        }

        final List<Point> mask = new ArrayList<>();
        for (int y = -3; y <= 3; y++) {
            for (int x = -3; x <= 3; x++) {
                if (x * x + y * y <= 11) {
                    mask.add(new Point(x, y));
                }
            }
        }
        // Sorting by squared distance, then y, then x fills the centre first and grows outward in
        // a fixed order. The 7x7 grid keeps 37 cells, which also caps the number of dots shown.
        mask.sort(Comparator
                .comparingInt((Point p) -> p.x() * p.x() + p.y() * p.y())
                .thenComparingInt(Point::y)
                .thenComparingInt(Point::x));

        final int shown = Math.min(Math.min(total, maximumDots), mask.size());
        final List<NucleonPoint> result = new ArrayList<>(shown);
        int lastProtonQuota = 0;
        for (int i = 0; i < shown; i++) {
            // A dot is a proton when the rounded running quota rises, so about shown * protons /
            // total protons appear, spread evenly. For example, 6 protons, 6 neutrons and a cap of
            // 4 give proton, neutron, proton, neutron.
            final int protonQuota = (int) Math.round((double) (i + 1) * protons / total);
            final boolean proton = protonQuota > lastProtonQuota;
            lastProtonQuota = protonQuota;
            final Point point = mask.get(i);
            result.add(new NucleonPoint(point.x(), point.y(), proton));
        }
        return List.copyOf(result);
    }

    /** Constructs adjacent electron boxes in Hund's rule pattern: spread, then pair. */
    public static List<OrbitalBox> orbitalBoxes(final int boxes, final int electrons) {
        if (boxes < 1 || electrons < 0 || electrons > boxes * 2) {
            throw new IllegalArgumentException(
                    "Invalid orbital occupancy: " + electrons + " electrons in " + boxes + " boxes"
            );
        }
        final List<OrbitalBox> result = new ArrayList<>(boxes);
        // Up spins fill every box before any down spin: box i gets a down only when electrons
        // exceed boxes + i. For example, 3 boxes and 4 electrons give three ups and one down, in
        // box 0.
        for (int i = 0; i < boxes; i++) {
            result.add(new OrbitalBox(i < electrons, i + boxes < electrons));
        }
        return List.copyOf(result);
    }

    /**
     * A cell offset from the nucleus centre, with each coordinate within -3..3.
     */
    public record Point(int x, int y) {
    }

    /**
     * Shell and ordinal are 1-based; x and y are absolute pixels measured from the given centre.
     */
    public record ElectronPoint(int shell, int ordinal, int x, int y) {
    }

    public record NucleonPoint(int x, int y, boolean proton) {
    }

    public record OrbitalBox(boolean up, boolean down) {
    }
}

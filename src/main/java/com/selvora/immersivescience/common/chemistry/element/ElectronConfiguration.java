package com.selvora.immersivescience.common.chemistry.element;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A ground-state electron configuration: the notation as written (for example "[Ar]4s2 3d6") and
 * every occupied subshell, the noble-gas core included, in filling order (1s 2s 2p 3s 3p 4s 3d ...).
 */
public record ElectronConfiguration(String notation, List<OrbitalOccupancy> orbitalOccupancies) {
    /** Each core expands to the notation it abbreviates. */
    private static final String[][] CORES = {
        {"[He]", "1s2"},
        {"[Ne]", "[He]2s2 2p6"},
        {"[Ar]", "[Ne]3s2 3p6"},
        {"[Kr]", "[Ar]4s2 3d10 4p6"},
        {"[Xe]", "[Kr]5s2 4d10 5p6"},
        {"[Rn]", "[Xe]6s2 4f14 5d10 6p6"}};

    public ElectronConfiguration {
        orbitalOccupancies = List.copyOf(orbitalOccupancies);
    }

    /**
     * Reads a noble-gas core in brackets followed by whitespace-separated tokens such as "3d10".
     * Token order does not matter. Throws when a token is malformed, a subshell repeats or holds
     * more than its capacity, or the electrons do not sum to the atomic number.
     */
    public static ElectronConfiguration parse(int atomicNumber, String notation) {
        List<OrbitalOccupancy> occupancies = new ArrayList<>();
        expand(notation.strip(), occupancies);
        occupancies.sort(Comparator.comparingInt((OrbitalOccupancy o) -> o.principalShell() + o.subshell().ordinal())
            .thenComparingInt(OrbitalOccupancy::principalShell));
        int total = 0;
        for (int i = 0; i < occupancies.size(); i++) {
            OrbitalOccupancy occupancy = occupancies.get(i);
            total += occupancy.electrons();
            for (int j = 0; j < i; j++) {
                OrbitalOccupancy other = occupancies.get(j);
                if (other.principalShell() == occupancy.principalShell() && other.subshell() == occupancy.subshell()) {
                    throw new IllegalArgumentException("Repeated subshell in " + notation);
                }
            }
        }
        if (total != atomicNumber) {
            throw new IllegalArgumentException("Configuration " + notation + " holds " + total
                + " electrons, not " + atomicNumber);
        }
        return new ElectronConfiguration(notation, occupancies);
    }

    private static void expand(String notation, List<OrbitalOccupancy> into) {
        String rest = notation;
        if (rest.startsWith("[")) {
            int end = rest.indexOf(']');
            String core = end < 0 ? rest : rest.substring(0, end + 1);
            String expansion = null;
            for (String[] entry : CORES) {
                if (entry[0].equals(core)) {
                    expansion = entry[1];
                }
            }
            if (expansion == null) {
                throw new IllegalArgumentException("Unknown core " + core);
            }
            expand(expansion, into);
            rest = rest.substring(end + 1).strip();
        }
        if (rest.isEmpty()) {
            return;
        }
        for (String token : rest.split("\\s+")) {
            if (!token.matches("[1-7][spdf]\\d{1,2}")) {
                throw new IllegalArgumentException("Malformed subshell token " + token);
            }
            Subshell subshell = Subshell.valueOf(token.substring(1, 2).toUpperCase(Locale.ROOT));
            into.add(new OrbitalOccupancy(token.charAt(0) - '0', subshell, Integer.parseInt(token.substring(2))));
        }
    }

    public enum Subshell {
        S(2), P(6), D(10), F(14);

        private final int capacity;

        Subshell(int capacity) {
            this.capacity = capacity;
        }

        public int capacity() {
            return this.capacity;
        }
    }

    /** A subshell and how many electrons it holds; shell n only has subshells below the n-th. */
    public record OrbitalOccupancy(int principalShell, Subshell subshell, int electrons) {
        public OrbitalOccupancy {
            if (subshell.ordinal() >= principalShell || electrons < 1 || electrons > subshell.capacity()) {
                throw new IllegalArgumentException("Invalid occupancy " + principalShell + subshell + electrons);
            }
        }
    }
}

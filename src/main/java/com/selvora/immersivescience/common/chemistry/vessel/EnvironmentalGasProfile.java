/*
 * Defines fixed headspace gas mixes and picks one for a world position. Each mix has a fictional
 * flag, a note, and GasSpecies portions that must total 100 parts. resolve checks the world's
 * dimension key first, then the biome at the position, then the position's height, and falls back
 * to OVERWORLD_DRY_AIR. elements collects the atomic numbers carried by a mix's species.
 */
package com.selvora.immersivescience.common.chemistry.vessel;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_2338;
import net.minecraft.class_5321;
import net.minecraft.class_6880;

/**
 * A starting headspace gas mix for a location. Profiles that do not describe a
 * real Earth environment are marked as fictional.
 */
public enum EnvironmentalGasProfile {
    OVERWORLD_DRY_AIR(false,
            "Rounded dry air (78% nitrogen, 21% oxygen, 1% argon)",
            portion(GasSpecies.NITROGEN, 78),
            portion(GasSpecies.OXYGEN, 21),
            portion(GasSpecies.ARGON, 1)),
    SWAMP_POCKET(false,
            "Local oxygen-poor wetland pocket with biogenic methane and carbon dioxide",
            portion(GasSpecies.NITROGEN, 75),
            portion(GasSpecies.OXYGEN, 20),
            portion(GasSpecies.ARGON, 1),
            portion(GasSpecies.CARBON_DIOXIDE, 3),
            portion(GasSpecies.METHANE, 1)),
    DEEP_CAVE_POCKET(false,
            "Local cave pocket enriched in carbon dioxide; not a claim about all cave air",
            portion(GasSpecies.NITROGEN, 75),
            portion(GasSpecies.OXYGEN, 20),
            portion(GasSpecies.ARGON, 1),
            portion(GasSpecies.CARBON_DIOXIDE, 4)),
    NETHER_VOLCANIC(true,
            "Fictional Nether volcanic gas using real CO2, SO2, H2S, nitrogen and argon species",
            portion(GasSpecies.CARBON_DIOXIDE, 55),
            portion(GasSpecies.NITROGEN, 20),
            portion(GasSpecies.SULFUR_DIOXIDE, 12),
            portion(GasSpecies.ARGON, 8),
            portion(GasSpecies.HYDROGEN_SULFIDE, 5)),
    END_NOBLE_RICH(true,
            "Fictional End atmosphere for gameplay: a noble-gas-rich helium/neon/argon/krypton/xenon mix",
            portion(GasSpecies.HELIUM, 30),
            portion(GasSpecies.NEON, 20),
            portion(GasSpecies.ARGON, 20),
            portion(GasSpecies.KRYPTON, 15),
            portion(GasSpecies.XENON, 15));

    private final boolean fictionalEnvironment;
    private final String scientificNote;
    private final List<Portion> portions;

    EnvironmentalGasProfile(boolean fictionalEnvironment, String scientificNote,
                            Portion... portions) {
        this.fictionalEnvironment = fictionalEnvironment;
        this.scientificNote = scientificNote;
        // List.of makes the stored list unmodifiable, so portions() can hand it out directly.
        this.portions = List.of(portions);
        int total = this.portions.stream().mapToInt(Portion::parts).sum();
        // The check runs in every constant's constructor, so a mix not totalling 100 stops the
        // enum class from initializing. Every mix shown sums to exactly 100, e.g. 55 + 20 + 12 + 8
        // + 5 for NETHER_VOLCANIC.
        if (total != 100) {
            throw new IllegalArgumentException(name() + " gas parts must total 100, got " + total);
        }
    }

    public boolean fictionalEnvironment() {
        return this.fictionalEnvironment;
    }

    public String scientificNote() {
        return this.scientificNote;
    }

    public List<Portion> portions() {
        return this.portions;
    }

    public Set<Integer> elements() {
        // Species that share an element add it once. For SWAMP_POCKET, element 8 comes from both
        // oxygen and carbon dioxide, and the result is {7, 8, 18, 6, 1}. The insertion order is
        // lost in Set.copyOf, so callers get an unordered immutable set.
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        this.portions.forEach(portion -> result.addAll(portion.species().elements()));
        return Set.copyOf(result);
    }

    public static EnvironmentalGasProfile resolve(class_1937 world, class_2338 position) {
        class_5321<class_1937> dimension = world.method_27983();
        // The dimension checks come before any biome or height test, so those two dimensions map
        // to their profiles wherever the position lies.
        if (dimension == class_1937.field_25181) {
            return END_NOBLE_RICH;
        }
        if (dimension == class_1937.field_25180) {
            return NETHER_VOLCANIC;
        }
        class_6880<class_1959> biome = world.method_23753(position);
        // These two biomes are tested before the cave rule, so a position in them returns
        // SWAMP_POCKET however deep it is.
        if (biome.method_40225(class_1972.field_9471) || biome.method_40225(class_1972.field_38748)) {
            return SWAMP_POCKET;
        }
        // Cave biomes, or anything 32 or more blocks below sea level, count as a cave pocket
        if (biome.method_40225(class_1972.field_37543)
                || biome.method_40225(class_1972.field_28107)
                || biome.method_40225(class_1972.field_29218)
                || position.method_10264() <= world.method_8615() - 32) {
            // Reached for one of the three tested biomes or a low position. If method_8615()
            // returns 60, Y 28 qualifies and Y 29 falls through to dry air.
            return DEEP_CAVE_POCKET;
        }
        return OVERWORLD_DRY_AIR;
    }

    private static Portion portion(GasSpecies species, int parts) {
        return new Portion(species, parts);
    }

    /** One gas species and its share of the profile's 100 parts. */
    public record Portion(GasSpecies species, int parts) {
        public Portion {
            // Non-positive parts throw here, before the profile constructor sums them.
            if (parts <= 0) {
                throw new IllegalArgumentException("Gas portion must be positive");
            }
        }
    }

    /** A gas species with the atomic numbers of the elements it contains. */
    public enum GasSpecies {
        HYDROGEN(List.of(1)),
        HELIUM(List.of(2)),
        METHANE(List.of(1, 6)),
        NITROGEN(List.of(7)),
        OXYGEN(List.of(8)),
        NEON(List.of(10)),
        SULFUR_DIOXIDE(List.of(8, 16)),
        ARGON(List.of(18)),
        KRYPTON(List.of(36)),
        XENON(List.of(54)),
        CARBON_DIOXIDE(List.of(6, 8)),
        HYDROGEN_SULFIDE(List.of(1, 16));

        private final List<Integer> elements;

        GasSpecies(List<Integer> elements) {
            // Copies the list so each species keeps an unmodifiable element list of atomic
            // numbers.
            this.elements = List.copyOf(elements);
        }

        public List<Integer> elements() {
            return this.elements;
        }
    }
}

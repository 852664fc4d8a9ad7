/*
 * Describes what an item yields when dissolved: its source category, solvent, one or more species
 * components with yield parts, and a dissolution requirement. The codec reads category by enum
 * constant name, solvent by lowercase id and dissolution as an optional field. The codec, the
 * three-argument constructor and the compact constructor all fill a missing requirement from the
 * solvent: water gives legacyWater and acid gives legacyAcid. Components are copied into an
 * immutable list and must not be empty.
 */
package com.selvora.immersivescience.common.chemistry.source;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.chemistry.properties.DissolutionChemistry;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_3542;
import net.minecraft.class_4844;
import net.minecraft.class_5699;

public record ItemChemicalProfile(
        SourceCategory category,
        Solvent solvent,
        List<Component> components,
        DissolutionChemistry.Requirement dissolution
) {
    /**
     * Category is stored as the enum constant name, such as "MINERAL", while solvent uses its
     * lowercase id. Encoding always writes dissolution because the getter wraps it in Optional.of.
     */
    public static final Codec<ItemChemicalProfile> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.xmap(SourceCategory::valueOf, Enum::name).fieldOf("category").forGetter(ItemChemicalProfile::category),
            Solvent.CODEC.fieldOf("solvent").forGetter(ItemChemicalProfile::solvent),
            class_5699.method_36973(Component.CODEC.listOf()).fieldOf("components").forGetter(ItemChemicalProfile::components),
            DissolutionChemistry.Requirement.CODEC.optionalFieldOf("dissolution")
                    .forGetter(profile -> Optional.of(profile.dissolution))
    ).apply(instance, (category, solvent, components, dissolution) ->
            new ItemChemicalProfile(category, solvent, components,
                    dissolution.orElseGet(() -> legacyRequirement(solvent)))));

    public ItemChemicalProfile(SourceCategory category, Solvent solvent, List<Component> components) {
        this(category, solvent, components, legacyRequirement(solvent));
    }

    /**
     * List.copyOf rejects a null list or null elements and detaches the record from the caller's
     * list. An empty list throws IllegalArgumentException.
     */
    public ItemChemicalProfile {
        components = List.copyOf(components);
        if (components.isEmpty()) {
            throw new IllegalArgumentException("A source profile requires at least one component");
        }
        if (dissolution == null) {
            dissolution = legacyRequirement(solvent);
        }
    }

    /**
     * Same value as the dissolution accessor, under another name.
     */
    public DissolutionChemistry.Requirement requirement() {
        return dissolution;
    }

    private static DissolutionChemistry.Requirement legacyRequirement(Solvent solvent) {
        return solvent == Solvent.WATER
                ? DissolutionChemistry.Requirement.legacyWater()
                : DissolutionChemistry.Requirement.legacyAcid();
    }

    /**
     * One species in the yield, identified by UUID, with an integer share in yield parts.
     */
    public record Component(UUID speciesId, int yieldParts) {
        public static final Codec<Component> CODEC = RecordCodecBuilder.create(i -> i.group(
                class_4844.field_25122.fieldOf("species").forGetter(Component::speciesId),
                class_5699.field_33442.fieldOf("yield_parts").forGetter(Component::yieldParts)
        ).apply(i, Component::new));
    }

    public enum Solvent implements class_3542 {
        WATER("water"),
        ACID("acid");

        public static final Codec<Solvent> CODEC = class_3542.method_28140(Solvent::values);
        private final String id;
        Solvent(String id) { this.id = id; }
        @Override public String method_15434() { return id; }
    }
}

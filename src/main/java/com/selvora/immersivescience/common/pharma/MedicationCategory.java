package com.selvora.immersivescience.common.pharma;

import net.minecraft.class_3542;

/**
 * The broad clinical class a medication falls into.
 *
 * <p>Names are lower_snake_case identifiers and also form the translation keys.</p>
 */
public enum MedicationCategory implements class_3542 {
    STIMULANT("stimulant"),
    SEDATIVE("sedative"),
    CARDIAC("cardiac"),
    ANTI_INFLAMMATORY("anti_inflammatory"),
    ANTIBIOTIC("antibiotic"),
    ANALGESIC("analgesic"),
    SUPPLEMENT("supplement");

    /**
     * name is returned by method_15434 and is also the tail of translationKey, so renaming a
     * constant's string changes both at once.
     */
    private final String name;
    private final String translationKey;

    MedicationCategory(String name) {
        this.name = name;
        this.translationKey = "molecule.category.immersive-science." + name;
    }

    /** Localizable display name, e.g. {@code molecule.category.immersive-science.stimulant}. */
    public String getTranslationKey() { return translationKey; }

    @Override
    public String method_15434() { return name; }
}

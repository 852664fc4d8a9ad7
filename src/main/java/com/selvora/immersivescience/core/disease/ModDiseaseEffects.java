/*
 * Registers the disease effects by name through Mod.REGISTRY, each from a factory that takes one
 * argument from the registry and builds the effect object. Interface fields are set in textual
 * order when the interface is first initialized, so the registrations run top to bottom at that
 * moment. Most entries use the base DiseaseEffect constructor, a few use subclasses, and two wrap
 * an attribute change.
 */
package com.selvora.immersivescience.core.disease;

import com.selvora.immersivescience.common.disease.effect.AttributeDiseaseEffect;
import com.selvora.immersivescience.common.disease.effect.DiseaseEffect;
import com.selvora.immersivescience.common.disease.effect.EnchantmentSensitivityDiseaseEffect;
import com.selvora.immersivescience.common.disease.effect.HydrophobiaDiseaseEffect;
import com.selvora.immersivescience.common.disease.effect.ShortTemperDiseaseEffect;
import com.selvora.immersivescience.common.disease.effect.SneezingDiseaseEffect;
import com.selvora.immersivescience.common.disease.effect.WarpFatigueDiseaseEffect;
import com.selvora.immersivescience.core.Mod;
import com.selvora.immersivescience.core.ModEntityAttributes;

import net.minecraft.class_1322;
import net.minecraft.class_5134;

public interface ModDiseaseEffects {

    /**
     * The lambda passes the registry's argument s last, after the attribute MAX_FOOD_LEVEL, the
     * amount -12.0 and the operation constant field_6328, so AttributeDiseaseEffect gets four
     * values.
     */
    DiseaseEffect LOW_APPETITE = Mod.REGISTRY.diseaseEffect("low_appetite", s -> new AttributeDiseaseEffect(ModEntityAttributes.MAX_FOOD_LEVEL, -12.0, class_1322.class_1323.field_6328, s));
    DiseaseEffect HYDROPHOBIA = Mod.REGISTRY.diseaseEffect("hydrophobia", HydrophobiaDiseaseEffect::new);
    /**
     * DiseaseEffect::new compiles only because DiseaseEffect has a constructor taking the single
     * argument the factory receives; entries using it add no parameters of their own here.
     */
    DiseaseEffect MONODEXTERITY = Mod.REGISTRY.diseaseEffect("monodexterity", DiseaseEffect::new);
    DiseaseEffect SNEEZING = Mod.REGISTRY.diseaseEffect("sneezing", SneezingDiseaseEffect::new);
    DiseaseEffect ACHING_KNEES = Mod.REGISTRY.diseaseEffect("aching_knees", DiseaseEffect::new);
    DiseaseEffect TUMMYACHE = Mod.REGISTRY.diseaseEffect("tummyache", DiseaseEffect::new);
    DiseaseEffect EXPLOSIVE = Mod.REGISTRY.diseaseEffect("explosive", DiseaseEffect::new);
    DiseaseEffect SCATTERBRAINED = Mod.REGISTRY.diseaseEffect("scatterbrained", DiseaseEffect::new);
    DiseaseEffect ENCHANTMENT_SENSITIVITY = Mod.REGISTRY.diseaseEffect("enchantment_sensitivity", EnchantmentSensitivityDiseaseEffect::new);
    DiseaseEffect SQUISHY = Mod.REGISTRY.diseaseEffect("squishy", DiseaseEffect::new);
    DiseaseEffect POX = Mod.REGISTRY.diseaseEffect("pox", DiseaseEffect::new);

    DiseaseEffect BUTTERFINGERS = Mod.REGISTRY.diseaseEffect("butterfingers", DiseaseEffect::new);
    DiseaseEffect CHORUS_TASTE = Mod.REGISTRY.diseaseEffect("chorus_taste", DiseaseEffect::new);
    DiseaseEffect UNSKILLED = Mod.REGISTRY.diseaseEffect("unskilled", DiseaseEffect::new);
    DiseaseEffect TOKOPHOBIA = Mod.REGISTRY.diseaseEffect("tokophobia", DiseaseEffect::new);
    DiseaseEffect GERMOPHOBIA = Mod.REGISTRY.diseaseEffect("germophobia", DiseaseEffect::new);
    DiseaseEffect CONDUCTIVE = Mod.REGISTRY.diseaseEffect("conductive", DiseaseEffect::new);
    DiseaseEffect RED = Mod.REGISTRY.diseaseEffect("red", DiseaseEffect::new);
    DiseaseEffect OGLING = Mod.REGISTRY.diseaseEffect("ogling", DiseaseEffect::new);

    /**
     * Same four-argument pattern as LOW_APPETITE, but with attribute field_49078, amount 1.0 and
     * the other operation field_6331.
     */
    DiseaseEffect DENSE = Mod.REGISTRY.diseaseEffect("dense", s -> new AttributeDiseaseEffect(class_5134.field_49078, 1.0, class_1322.class_1323.field_6331, s));

    DiseaseEffect KLUDGY = Mod.REGISTRY.diseaseEffect("kludgy", DiseaseEffect::new);

    DiseaseEffect POISONOUS_POISON = Mod.REGISTRY.diseaseEffect("poisonous_poison", DiseaseEffect::new);

    DiseaseEffect CLOCKWISE = Mod.REGISTRY.diseaseEffect("clockwise", DiseaseEffect::new);

    DiseaseEffect SHORT_TEMPER = Mod.REGISTRY.diseaseEffect("short_temper", ShortTemperDiseaseEffect::new);

    DiseaseEffect INVERTED_VISION = Mod.REGISTRY.diseaseEffect("inverted_vision", DiseaseEffect::new);

    DiseaseEffect WARP_FATIGUE = Mod.REGISTRY.diseaseEffect("warp_fatigue", WarpFatigueDiseaseEffect::new);

    /**
     * The body is empty: invoking a static method declared by the interface forces its
     * initialization, which runs every field initializer above and so every registration; without
     * such a call nothing registers until a field is first read.
     */
    static void init() {}
}

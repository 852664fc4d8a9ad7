/*
 * Declares the mod's item constants. Most initializers register a new item through Mod.REGISTRY
 * from a registry path, a class_1792.class_1793 settings chain and, where the item needs its own
 * behavior, a constructor or lambda that receives those settings. The settings chains attach
 * default values from ModDataComponentTypes, such as solution contents, protective-gear ratings
 * and height presets, alongside method_7889 values. Three constants instead call method_8389 on a
 * ModBlocks block, so initializing this interface also initializes ModBlocks. The empty init lets
 * mod startup load the interface and run every initializer.
 */
package com.selvora.immersivescience.core;

import com.selvora.immersivescience.common.block.CulturePlateBlock;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.DeliveryTubeValveComponent;
import com.selvora.immersivescience.common.component.GoggleHeightComponent;
import com.selvora.immersivescience.common.component.HazmatSuitComponent;
import com.selvora.immersivescience.common.component.MaskHeightComponent;
import com.selvora.immersivescience.common.component.ProtectiveGearComponent;
import com.selvora.immersivescience.common.component.ScoopulaAmountComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.disease.Disease;
import com.selvora.immersivescience.common.item.ChemistryTextbookItem;
import com.selvora.immersivescience.common.item.ChromatographyPaperItem;
import com.selvora.immersivescience.common.item.CrystalItem;
import com.selvora.immersivescience.common.item.CrystallographPaperItem;
import com.selvora.immersivescience.common.item.CulturePlateItem;
import com.selvora.immersivescience.common.item.DisinfectingWipeItem;
import com.selvora.immersivescience.common.item.ElementalAnalysisReportItem;
import com.selvora.immersivescience.common.item.GlassSlideItem;
import com.selvora.immersivescience.common.item.InsolubleSolutionAmpouleItem;
import com.selvora.immersivescience.common.item.LabNotebookItem;
import com.selvora.immersivescience.common.item.NitrileGlovesItem;
import com.selvora.immersivescience.common.item.PhToolItem;
import com.selvora.immersivescience.common.item.PipetteItem;
import com.selvora.immersivescience.common.item.PortableVesselItem;
import com.selvora.immersivescience.common.item.ScoopulaItem;
import com.selvora.immersivescience.common.item.SpectrographPaperItem;
import com.selvora.immersivescience.common.item.SwabItem;
import com.selvora.immersivescience.common.item.SyringeItem;
import com.selvora.immersivescience.common.item.ThermometerItem;
import com.selvora.immersivescience.common.item.WeighBoatItem;

import java.util.List;

import net.minecraft.class_1738;
import net.minecraft.class_1792;
import net.minecraft.class_9275;
import net.minecraft.class_9334;

public interface ModItems {
    /**
     * Unlike the factory-based entries, this registers a class_1738 built directly from the
     * HAZMAT_SUIT armor material, the field_41935 type and a settings chain carrying
     * HazmatSuitComponent.INSTANCE. LAB_COAT and GOWN use the same field_41935 type.
     */
    class_1792 HAZMAT_SUIT = Mod.REGISTRY.item("hazmat_suit", new class_1738(ModArmorMaterials.HAZMAT_SUIT, class_1738.class_8051.field_41935, new class_1792.class_1793()
            .method_57349(ModDataComponentTypes.HAZMAT_SUIT, HazmatSuitComponent.INSTANCE)
            .method_7889(1)));
    class_1792 SWAB = Mod.REGISTRY.item("swab", new class_1792.class_1793()
            .method_7889(16), SwabItem::new);
    class_1792 GLASS_SLIDE = Mod.REGISTRY.item("glass_slide", new class_1792.class_1793()
            .method_7889(64), GlassSlideItem::new);
    /**
     * Plain new settings with no method_7889 call, as for SYRINGE and PIPETTE, so these keep
     * whatever class_1793 supplies by default.
     */
    class_1792 THERMOMETER = Mod.REGISTRY.item("thermometer", new class_1792.class_1793(), ThermometerItem::new);
    /**
     * This four-argument form also passes ModBlocks.PETRI_DISH. The settings store, under
     * class_9334.field_49623, a class_9275 value in which CulturePlateBlock.HAS_SAMPLE is false,
     * so every new petri dish stack starts with that property false.
     */
    class_1792 PETRI_DISH = Mod.REGISTRY.item("petri_dish", ModBlocks.PETRI_DISH, new class_1792.class_1793()
            .method_57349(class_9334.field_49623, class_9275.field_49284
                    .method_57420(CulturePlateBlock.HAS_SAMPLE, false)), CulturePlateItem::new);
    class_1792 SYRINGE = Mod.REGISTRY.item("syringe", new class_1792.class_1793(), SyringeItem::new);
    /**
     * The solution helpers run once while this interface initializes, so the SolutionComponent
     * each one returns becomes the single default value for its item. ACID_AMPOULE, BASE_AMPOULE
     * and NONPOLAR_SOLVENT_BOTTLE differ only in that value.
     */
    class_1792 ACID_AMPOULE = Mod.REGISTRY.item("acid_ampoule", new class_1792.class_1793()
            .method_57349(ModDataComponentTypes.SOLUTION, acidSolutionComponent()));
    /**
     * Registered by path alone, with no settings or factory given here.
     */
    class_1792 XRAY_TUBE = Mod.REGISTRY.item("xray_tube");
    /**
     * TEST_TUBE, BURETTE and CUVETTE share PortableVesselItem and differ only in their
     * VesselProfile and their method_7889 value; TEST_TUBE has no method_7889 value.
     */
    class_1792 TEST_TUBE = Mod.REGISTRY.item("test_tube", new class_1792.class_1793(), settings -> new PortableVesselItem(settings, VesselProfile.TEST_TUBE));
    class_1792 PIPETTE = Mod.REGISTRY.item("pipette", new class_1792.class_1793(), PipetteItem::new);
    /**
     * PH_PAPER and PH_METER share PhToolItem. The boolean passed is false for the paper and true
     * for the meter, and their method_7889 values are 64 and 1.
     */
    class_1792 PH_PAPER = Mod.REGISTRY.item("ph_paper", new class_1792.class_1793()
            .method_7889(64), settings -> new PhToolItem(settings, false));
    class_1792 PH_METER = Mod.REGISTRY.item("ph_meter", new class_1792.class_1793()
            .method_7889(1), settings -> new PhToolItem(settings, true));
    class_1792 FILTER_PAPER = Mod.REGISTRY.item("filter_paper", new class_1792.class_1793()
            .method_7889(64));
    class_1792 USED_FILTER_PAPER = Mod.REGISTRY.item("used_filter_paper", new class_1792.class_1793()
            .method_7889(64));
    class_1792 IRON_SHAVINGS = Mod.REGISTRY.item("iron_shavings", new class_1792.class_1793()
            .method_7889(64));
    class_1792 BUCHNER_FUNNEL = Mod.REGISTRY.item("buchner_funnel", new class_1792.class_1793()
            .method_7889(1));
    /**
     * DeliveryTubeValveComponent.fresh() is evaluated once at initialization, and that one result
     * is the default value attached to this item.
     */
    class_1792 DELIVERY_TUBE = Mod.REGISTRY.item("delivery_tube", new class_1792.class_1793()
            .method_7889(1)
            .method_57349(ModDataComponentTypes.DELIVERY_TUBE_VALVE, DeliveryTubeValveComponent.fresh()));
    class_1792 CONDENSER = Mod.REGISTRY.item("condenser", new class_1792.class_1793()
            .method_7889(1));
    class_1792 CHROMATOGRAPHY_RESIN = Mod.REGISTRY.item("chromatography_resin", new class_1792.class_1793()
            .method_7889(64));
    class_1792 AUTOMATIC_STOPCOCK = Mod.REGISTRY.item("automatic_stopcock", new class_1792.class_1793()
            .method_7889(1));
    /**
     * Takes the item already tied to ModBlocks.EUDIOMETER through method_8389 instead of
     * registering one here. REAGENT_BOTTLE and BIOHAZARD_WASTE_BAG follow the same pattern, so
     * ModBlocks must initialize before these fields resolve.
     */
    class_1792 EUDIOMETER = ModBlocks.EUDIOMETER.method_8389();
    class_1792 INSOLUBLE_SOLUTION_AMPOULE = Mod.REGISTRY.item("insoluble_solution_ampoule", new class_1792.class_1793()
            .method_7889(1), InsolubleSolutionAmpouleItem::new);
    class_1792 CHROMATOGRAPHY_PAPER = Mod.REGISTRY.item("chromatography_paper", new class_1792.class_1793()
            .method_7889(64), ChromatographyPaperItem::new);
    class_1792 SPECTROGRAPH_PAPER = Mod.REGISTRY.item("spectrograph_paper", new class_1792.class_1793()
            .method_7889(1), SpectrographPaperItem::new);
    class_1792 ELEMENTAL_ANALYSIS_REPORT = Mod.REGISTRY.item("elemental_analysis_report", new class_1792.class_1793()
            .method_7889(1), ElementalAnalysisReportItem::new);
    class_1792 CRYSTALLOGRAPH_PAPER = Mod.REGISTRY.item("crystallograph_paper", new class_1792.class_1793()
            .method_7889(1), CrystallographPaperItem::new);
    class_1792 BURETTE = Mod.REGISTRY.item("burette", new class_1792.class_1793()
            .method_7889(16), settings -> new PortableVesselItem(settings, VesselProfile.BURETTE));
    class_1792 CUVETTE = Mod.REGISTRY.item("cuvette", new class_1792.class_1793()
            .method_7889(16), settings -> new PortableVesselItem(settings, VesselProfile.CUVETTE));
    class_1792 REAGENT_BOTTLE = ModBlocks.REAGENT_BOTTLE.method_8389();
    class_1792 PARTITION_ROTOR = Mod.REGISTRY.item("partition_rotor", new class_1792.class_1793()
            .method_7889(1));
    class_1792 NONPOLAR_SOLVENT_BOTTLE = Mod.REGISTRY.item("nonpolar_solvent_bottle", new class_1792.class_1793()
            .method_57349(ModDataComponentTypes.SOLUTION, nonpolarSolventComponent()));
    class_1792 BASE_AMPOULE = Mod.REGISTRY.item("base_ampoule", new class_1792.class_1793()
            .method_57349(ModDataComponentTypes.SOLUTION, baseSolutionComponent()));
    class_1792 CRYSTAL = Mod.REGISTRY.item("crystal", new class_1792.class_1793()
            .method_7889(1), CrystalItem::new);
    /**
     * GOGGLES and FACE_MASK are the two items built with class_1738.class_8051.field_41934.
     * GOGGLES starts with GoggleHeightComponent.DEFAULT and FACE_MASK with
     * MaskHeightComponent.DEFAULT.
     */
    class_1792 GOGGLES = Mod.REGISTRY.item("goggles", new class_1738(ModArmorMaterials.GOGGLES, class_1738.class_8051.field_41934, new class_1792.class_1793()
            .method_57349(ModDataComponentTypes.GOGGLE_HEIGHT, GoggleHeightComponent.DEFAULT)
            .method_7889(1)));
    /**
     * method_7895(20) and a DISINFECTING_RADIUS of 2 are fixed here as defaults, and
     * DisinfectingWipeItem receives the settings holding both.
     */
    class_1792 DISINFECTING_WIPE = Mod.REGISTRY.item("disinfecting_wipe", new class_1792.class_1793()
            .method_7895(20)
            .method_57349(ModDataComponentTypes.DISINFECTING_RADIUS, 2), DisinfectingWipeItem::new);

    class_1792 BIOHAZARD_WASTE_BAG = ModBlocks.BIOHAZARD_WASTE_BAG.method_8389();

    /**
     * Each ProtectiveGearComponent pairs a Disease.Transmission with a float. NITRILE_GLOVES
     * (0.2), LAB_COAT (0.15) and GOWN (0.25) all use CONTACT, and FACE_MASK, at 0.25, is the only
     * AIRBORNE one in this interface.
     */
    class_1792 NITRILE_GLOVES = Mod.REGISTRY.item("nitrile_gloves", new class_1792.class_1793()
            .method_7889(64)
            .method_57349(ModDataComponentTypes.PROTECTIVE_GEAR, new ProtectiveGearComponent(Disease.Transmission.CONTACT, 0.2f)), NitrileGlovesItem::new);
    class_1792 FACE_MASK = Mod.REGISTRY.item("face_mask", new class_1738(ModArmorMaterials.FACE_MASK, class_1738.class_8051.field_41934, new class_1792.class_1793()
            .method_7889(64)
            .method_57349(ModDataComponentTypes.PROTECTIVE_GEAR, new ProtectiveGearComponent(Disease.Transmission.AIRBORNE, 0.25f))
            .method_57349(ModDataComponentTypes.MASK_HEIGHT, MaskHeightComponent.DEFAULT)));
    class_1792 LAB_COAT = Mod.REGISTRY.item("lab_coat", new class_1738(ModArmorMaterials.LAB_COAT, class_1738.class_8051.field_41935, new class_1792.class_1793()
            .method_7889(1)
            .method_57349(ModDataComponentTypes.PROTECTIVE_GEAR, new ProtectiveGearComponent(Disease.Transmission.CONTACT, 0.15f))));
    class_1792 GOWN = Mod.REGISTRY.item("gown", new class_1738(ModArmorMaterials.GOWN, class_1738.class_8051.field_41935, new class_1792.class_1793()
            .method_7889(16)
            .method_57349(ModDataComponentTypes.PROTECTIVE_GEAR, new ProtectiveGearComponent(Disease.Transmission.CONTACT, 0.25f))));
    class_1792 LAB_NOTEBOOK = Mod.REGISTRY.item("lab_notebook", new class_1792.class_1793()
            .method_7889(1), LabNotebookItem::new);
    class_1792 CHEMISTRY_TEXTBOOK = Mod.REGISTRY.item("chemistry_textbook", new class_1792.class_1793()
            .method_7889(1), ChemistryTextbookItem::new);
    /**
     * Like PETRI_DISH, this passes its block, ModBlocks.WEIGH_BOAT, together with settings and a
     * WeighBoatItem factory.
     */
    class_1792 WEIGH_BOAT = Mod.REGISTRY.item("weigh_boat", ModBlocks.WEIGH_BOAT, new class_1792.class_1793()
            .method_7889(64), WeighBoatItem::new);
    /**
     * ScoopulaAmountComponent.DEFAULT is the value every new scoopula stack starts with.
     */
    class_1792 SCOOPULA = Mod.REGISTRY.item("scoopula", new class_1792.class_1793()
            .method_7889(1)
            .method_57349(ModDataComponentTypes.SCOOPULA_AMOUNT, ScoopulaAmountComponent.DEFAULT), ScoopulaItem::new);

    /**
     * The field initializers above can call these helpers even though they are declared later,
     * because only fields are bound by textual order. Each call builds a fresh one-entry List.of,
     * here 500 of ACID.
     */
    private static SolutionComponent acidSolutionComponent() {
        return new SolutionComponent(List.of(
                new SolutionComponent.SubstanceContents(SolutionComponent.Substance.ACID, 500)
        ));
    }

    /**
     * Same shape as the acid helper, with 500 of BASE.
     */
    private static SolutionComponent baseSolutionComponent() {
        return new SolutionComponent(List.of(
                new SolutionComponent.SubstanceContents(SolutionComponent.Substance.BASE, 500)
        ));
    }

    /**
     * Same shape again, with 100 of OIL.
     */
    private static SolutionComponent nonpolarSolventComponent() {
        return new SolutionComponent(List.of(
                new SolutionComponent.SubstanceContents(SolutionComponent.Substance.OIL, 100)
        ));
    }

    static void init() {

    }
}

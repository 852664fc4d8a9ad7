/*
 * Registers one item group through FabricItemGroup's builder and defines which mod items and
 * blocks it holds. The group's icon comes from a supplier and its contents come from the
 * addEntries method reference, so the ModItems and ModBlocks constants they read are touched only
 * when those callbacks run, not while this interface initializes. The display text is made from
 * ITEM_GROUP_TRANSLATION_KEY, which must therefore be initialized first. Calling the empty init
 * from mod startup loads the interface and so runs the registration in ITEM_GROUP's initializer.
 */
package com.selvora.immersivescience.core;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_156;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_2561;

public interface ModItemGroups {
    /**
     * Joins the literal itemGroup with the Mod.id("item_group") identifier via
     * class_156.method_646. It sits above ITEM_GROUP because interface fields initialize in
     * textual order, and ITEM_GROUP reads it during its own initialization.
     */
    String ITEM_GROUP_TRANSLATION_KEY = class_156.method_646("itemGroup", Mod.id("item_group"));

    class_1761 ITEM_GROUP = Mod.REGISTRY.itemGroup("item_group", FabricItemGroup.builder()
            .method_47320(() -> new class_1799(ModItems.HAZMAT_SUIT))
            .method_47321(class_2561.method_43471(ITEM_GROUP_TRANSLATION_KEY))
            .method_47317(ModItemGroups::addEntries)
    );

    static void init() {
    }

    /**
     * The group calls this back; it does not run at load time. The calls below run in source order
     * on every invocation, so moving a line moves that entry within the sequence handed to
     * entries, and ModBlocks constants are passed the same way as ModItems ones. Items declared in
     * ModItems but never passed here, such as USED_FILTER_PAPER and CRYSTAL, are not part of this
     * group.
     */
    static void addEntries(class_1761.class_8128 ctx, class_1761.class_7704 entries) {
        entries.method_45421(ModItems.SWAB);
        entries.method_45421(ModItems.SYRINGE);
        entries.method_45421(ModItems.THERMOMETER);

        entries.method_45421(ModItems.HAZMAT_SUIT);
        entries.method_45421(ModBlocks.PETRI_DISH);
        entries.method_45421(ModBlocks.MICROSCOPE);
        entries.method_45421(ModItems.GOGGLES);
        entries.method_45421(ModItems.NITRILE_GLOVES);
        entries.method_45421(ModItems.FACE_MASK);
        entries.method_45421(ModItems.LAB_COAT);
        entries.method_45421(ModItems.GOWN);
        entries.method_45421(ModItems.DISINFECTING_WIPE);
        entries.method_45421(ModItems.BIOHAZARD_WASTE_BAG);
        entries.method_45421(ModItems.XRAY_TUBE);
        entries.method_45421(ModItems.PIPETTE);
        entries.method_45421(ModItems.PH_PAPER);
        entries.method_45421(ModItems.PH_METER);
        entries.method_45421(ModItems.TEST_TUBE);
        entries.method_45421(ModItems.WEIGH_BOAT);
        entries.method_45421(ModItems.SCOOPULA);

        entries.method_45421(ModBlocks.BEAKER);
        entries.method_45421(ModBlocks.TEST_TUBE_RACK);
        entries.method_45421(ModBlocks.SCALE);
        entries.method_45421(ModBlocks.HOTPLATE);
        entries.method_45421(ModBlocks.BUNSEN_BURNER);
        entries.method_45421(ModBlocks.COOLING_BASIN);

        entries.method_45421(ModItems.IRON_SHAVINGS);
        entries.method_45421(ModItems.BUCHNER_FUNNEL);
        entries.method_45421(ModItems.DELIVERY_TUBE);
        entries.method_45421(ModItems.CONDENSER);
        entries.method_45421(ModItems.CHROMATOGRAPHY_RESIN);
        entries.method_45421(ModItems.AUTOMATIC_STOPCOCK);
        entries.method_45421(ModItems.EUDIOMETER);
        entries.method_45421(ModBlocks.BIOHAZARD_WASTE_BIN);
        entries.method_45421(ModBlocks.CENTRIFUGE);
        entries.method_45421(ModBlocks.RING_STAND);

        entries.method_45421(ModItems.FILTER_PAPER);
        entries.method_45421(ModItems.CHROMATOGRAPHY_PAPER);
        entries.method_45421(ModItems.GLASS_SLIDE);
        entries.method_45421(ModItems.SPECTROGRAPH_PAPER);
        entries.method_45421(ModItems.ELEMENTAL_ANALYSIS_REPORT);
        entries.method_45421(ModItems.CRYSTALLOGRAPH_PAPER);
        entries.method_45421(ModItems.ACID_AMPOULE);
        entries.method_45421(ModItems.BASE_AMPOULE);
        entries.method_45421(ModItems.NONPOLAR_SOLVENT_BOTTLE);
        entries.method_45421(ModItems.INSOLUBLE_SOLUTION_AMPOULE);

        entries.method_45421(ModBlocks.GRADUATED_CYLINDER);
        entries.method_45421(ModBlocks.ERLENMEYER_FLASK);
        entries.method_45421(ModBlocks.VOLUMETRIC_FLASK);
        entries.method_45421(ModItems.BURETTE);
        entries.method_45421(ModItems.CUVETTE);
        entries.method_45421(ModItems.REAGENT_BOTTLE);
        entries.method_45421(ModItems.PARTITION_ROTOR);
        entries.method_45421(ModBlocks.DIFFRACTOMETER);
        entries.method_45421(ModBlocks.SPECTROMETER);

        entries.method_45421(ModBlocks.MORTAR_AND_PESTLE);
        entries.method_45421(ModItems.LAB_NOTEBOOK);
        entries.method_45421(ModItems.CHEMISTRY_TEXTBOOK);
    }
}

/*
 * Declares every custom item data component type as a constant and registers each one through
 * Mod.REGISTRY.dataComponent, which receives an id string and a lambda that configures a builder.
 * Each lambda gives the builder a persistent codec first (method_57881) and a packet codec second
 * (method_57882). Some registrations then also call method_59871, while others stop after the two
 * codecs. The stored values range from plain Integer, Boolean and UUID values to the mod's
 * component records and chemistry report types. Registration happens when the interface is
 * initialized, so other code must call init() or read a field before relying on any of these
 * types.
 */
package com.selvora.immersivescience.core;

import com.mojang.serialization.Codec;
import com.selvora.immersivescience.common.chemistry.analysis.ProvisionalDiffractionReport;
import com.selvora.immersivescience.common.component.CalibratedSolutionComponent;
import com.selvora.immersivescience.common.component.ChemicalHazardPlaceholderComponent;
import com.selvora.immersivescience.common.component.ChromatogramComponent;
import com.selvora.immersivescience.common.component.ChromatographySampleComponent;
import com.selvora.immersivescience.common.component.ColumnStateComponent;
import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.component.CuvetteSampleComponent;
import com.selvora.immersivescience.common.component.DeliveryTubeValveComponent;
import com.selvora.immersivescience.common.component.DirtyGearComponent;
import com.selvora.immersivescience.common.component.DiseaseLabelComponent;
import com.selvora.immersivescience.common.component.ElementalAnalysisReportComponent;
import com.selvora.immersivescience.common.component.GloveContaminationComponent;
import com.selvora.immersivescience.common.component.GoggleHeightComponent;
import com.selvora.immersivescience.common.component.HazmatSuitComponent;
import com.selvora.immersivescience.common.component.LabCoatButtonedComponent;
import com.selvora.immersivescience.common.component.ManualStirringComponent;
import com.selvora.immersivescience.common.component.MaskHeightComponent;
import com.selvora.immersivescience.common.component.MedicationComponent;
import com.selvora.immersivescience.common.component.MicroscopeViewableComponent;
import com.selvora.immersivescience.common.component.NotebookOwnerComponent;
import com.selvora.immersivescience.common.component.PipetteAmountComponent;
import com.selvora.immersivescience.common.component.PipetteSampleComponent;
import com.selvora.immersivescience.common.component.PowderMixtureComponent;
import com.selvora.immersivescience.common.component.PreparedReagentComponent;
import com.selvora.immersivescience.common.component.ProtectiveGearComponent;
import com.selvora.immersivescience.common.component.ReagentBottleCapColor;
import com.selvora.immersivescience.common.component.ReagentLabelComponent;
import com.selvora.immersivescience.common.component.SampleComponent;
import com.selvora.immersivescience.common.component.ScoopulaAmountComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.component.SpectrographComponent;
import com.selvora.immersivescience.common.component.TestTubeRackComponent;
import com.selvora.immersivescience.common.component.TornComponent;
import com.selvora.immersivescience.common.component.VesselMarkComponent;
import com.selvora.immersivescience.common.component.WearableIdComponent;
import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_4844;
import net.minecraft.class_9135;
import net.minecraft.class_9331;

/**
 * Fields of an interface are implicitly public, static and final, so each constant below is
 * created once. They are initialized in the order written, which is also the order in which the
 * registrations run.
 */
public interface ModDataComponentTypes {
    /**
     * The same pattern repeats for most entries: the id string names the component, the first
     * codec comes from the value type's CODEC constant and the second from its PACKET_CODEC
     * constant. Changing a component record's fields therefore means keeping both codecs in step,
     * or saved and synced values will disagree.
     */
    class_9331<SampleComponent> SAMPLE = Mod.REGISTRY.dataComponent("sample", builder -> builder
            .method_57881(SampleComponent.CODEC)
            .method_57882(SampleComponent.PACKET_CODEC)
            .method_59871()
    );
    /**
     * HAZMAT_SUIT and TORN register only the two codecs, without the method_59871 call that SAMPLE
     * makes.
     */
    class_9331<HazmatSuitComponent> HAZMAT_SUIT = Mod.REGISTRY.dataComponent("hazmat_suit", builder -> builder
            .method_57881(HazmatSuitComponent.CODEC)
            .method_57882(HazmatSuitComponent.PACKET_CODEC)
    );

    class_9331<TornComponent> TORN = Mod.REGISTRY.dataComponent("torn", builder -> builder
            .method_57881(TornComponent.CODEC)
            .method_57882(TornComponent.PACKET_CODEC)
    );

    /**
     * THERMOMETER_ENTITY and SOURCE_DISSOLVE_PROGRESS use plain Codec.INT for persistence, so any
     * int, including a negative one, is accepted with no range check here.
     */
    class_9331<Integer> THERMOMETER_ENTITY = Mod.REGISTRY.dataComponent("thermometer_entity", b -> b
            .method_57881(Codec.INT)
            .method_57882(class_9135.field_49675)
    );
    class_9331<Integer> SOURCE_DISSOLVE_PROGRESS = Mod.REGISTRY.dataComponent("source_dissolve_progress", b -> b
            .method_57881(Codec.INT)
            .method_57882(class_9135.field_49675)
    );
    /**
     * Unlike the two entries above, the persistent codec is Codec.intRange(0, Integer.MAX_VALUE),
     * so a value such as -1 produces a codec error instead of being accepted. It also uses a
     * different packet codec constant (field_48550).
     */
    class_9331<Integer> SOURCE_DISSOLVED_ITEMS = Mod.REGISTRY.dataComponent("source_dissolved_items", b -> b
            .method_57881(Codec.intRange(0, Integer.MAX_VALUE))
            .method_57882(class_9135.field_48550)
    );
    /**
     * Keeps a UUID, using the persistent and packet codecs declared on class_4844 rather than a
     * mod-defined record.
     */
    class_9331<UUID> CHEMISTRY_BATCH_ID = Mod.REGISTRY.dataComponent("chemistry_batch_id", b -> b
            .method_57881(class_4844.field_25122)
            .method_57882(class_4844.field_48453)
    );

    class_9331<MicroscopeViewableComponent> MICROSCOPE_VIEWABLE = Mod.REGISTRY.dataComponent("microscope_viewable", b -> b
            .method_57881(MicroscopeViewableComponent.CODEC)
            .method_57882(MicroscopeViewableComponent.PACKET_CODEC)
    );

    /**
     * From here through COLUMN_STATE, every entry except CALIBRATED_SOLUTION and MANUAL_STIRRING
     * chains method_59871 after the two codecs. MICROSCOPE_VIEWABLE above does not.
     */
    class_9331<DiseaseLabelComponent> DISEASE_LABEL = Mod.REGISTRY.dataComponent("disease_label", b -> b
            .method_57881(DiseaseLabelComponent.CODEC)
            .method_57882(DiseaseLabelComponent.PACKET_CODEC)
            .method_59871()
    );
    class_9331<SolutionComponent> SOLUTION = Mod.REGISTRY.dataComponent("solution", b -> b
            .method_57881(SolutionComponent.CODEC)
            .method_57882(SolutionComponent.PACKET_CODEC)
            .method_59871()
    );
    class_9331<CuvetteSampleComponent> CUVETTE_SAMPLE = Mod.REGISTRY.dataComponent("cuvette_sample", b -> b
            .method_57881(CuvetteSampleComponent.CODEC)
            .method_57882(CuvetteSampleComponent.PACKET_CODEC)
            .method_59871()
    );
    class_9331<PipetteSampleComponent> PIPETTE_SAMPLE = Mod.REGISTRY.dataComponent("pipette_sample", b -> b
            .method_57881(PipetteSampleComponent.CODEC)
            .method_57882(PipetteSampleComponent.PACKET_CODEC)
            .method_59871()
    );
    class_9331<ReagentLabelComponent> REAGENT_LABEL = Mod.REGISTRY.dataComponent("reagent_label", b -> b
            .method_57881(ReagentLabelComponent.CODEC)
            .method_57882(ReagentLabelComponent.PACKET_CODEC)
            .method_59871()
    );
    class_9331<ReagentBottleCapColor> REAGENT_BOTTLE_CAP_COLOR = Mod.REGISTRY.dataComponent("reagent_bottle_cap_color", b -> b
            .method_57881(ReagentBottleCapColor.CODEC)
            .method_57882(ReagentBottleCapColor.PACKET_CODEC)
            .method_59871()
    );
    class_9331<PreparedReagentComponent> PREPARED_REAGENT = Mod.REGISTRY.dataComponent("prepared_reagent", b -> b
            .method_57881(PreparedReagentComponent.CODEC)
            .method_57882(PreparedReagentComponent.PACKET_CODEC)
            .method_59871()
    );
    class_9331<ChromatogramComponent> CHROMATOGRAM = Mod.REGISTRY.dataComponent("chromatogram", b -> b
            .method_57881(ChromatogramComponent.CODEC)
            .method_57882(ChromatogramComponent.PACKET_CODEC)
            .method_59871()
    );
    class_9331<SpectrographComponent> SPECTROGRAPH = Mod.REGISTRY.dataComponent("spectrograph", b -> b
            .method_57881(SpectrographComponent.CODEC)
            .method_57882(SpectrographComponent.PACKET_CODEC)
            .method_59871()
    );
    class_9331<ElementalAnalysisReportComponent> ELEMENTAL_ANALYSIS_REPORT = Mod.REGISTRY.dataComponent("elemental_analysis_report", b -> b
            .method_57881(ElementalAnalysisReportComponent.CODEC)
            .method_57882(ElementalAnalysisReportComponent.PACKET_CODEC)
            .method_59871()
    );
    /**
     * The id crystallograph stores a ProvisionalDiffractionReport from the chemistry analysis
     * package rather than a type from the component package, so the id does not match the value
     * type's name.
     */
    class_9331<ProvisionalDiffractionReport> CRYSTALLOGRAPH = Mod.REGISTRY.dataComponent("crystallograph", b -> b
            .method_57881(ProvisionalDiffractionReport.CODEC)
            .method_57882(ProvisionalDiffractionReport.PACKET_CODEC)
            .method_59871()
    );
    class_9331<ChromatographySampleComponent> CHROMATOGRAPHY_SAMPLE = Mod.REGISTRY.dataComponent("chromatography_sample", b -> b
            .method_57881(ChromatographySampleComponent.CODEC)
            .method_57882(ChromatographySampleComponent.PACKET_CODEC)
            .method_59871()
    );
    class_9331<CalibratedSolutionComponent> CALIBRATED_SOLUTION = Mod.REGISTRY.dataComponent("calibrated_solution", b -> b
            .method_57881(CalibratedSolutionComponent.CODEC)
            .method_57882(CalibratedSolutionComponent.PACKET_CODEC)
    );
    class_9331<ManualStirringComponent> MANUAL_STIRRING = Mod.REGISTRY.dataComponent("manual_stirring", b -> b
            .method_57881(ManualStirringComponent.CODEC)
            .method_57882(ManualStirringComponent.PACKET_CODEC)
    );
    class_9331<ColumnStateComponent> COLUMN_STATE = Mod.REGISTRY.dataComponent("column_state", b -> b
            .method_57881(ColumnStateComponent.CODEC)
            .method_57882(ColumnStateComponent.PACKET_CODEC)
            .method_59871()
    );

    /**
     * The single-line entries from here on pack the same builder chain onto one line; the
     * registration pattern is unchanged.
     */
    class_9331<CrystalComponent> CRYSTAL = Mod.REGISTRY.dataComponent("crystal", b -> b.method_57881(CrystalComponent.CODEC).method_57882(CrystalComponent.PACKET_CODEC).method_59871());
    /**
     * POWDER, AUTOMATIC_STOPCOCK and EUDIOMETER_DELIVERY_TUBE store a bare Boolean with Codec.BOOL
     * and the packet constant class_9135.field_48547, so each of them carries only true or false.
     */
    class_9331<Boolean> POWDER = Mod.REGISTRY.dataComponent("powder", b -> b.method_57881(Codec.BOOL).method_57882(class_9135.field_48547));
    class_9331<Boolean> AUTOMATIC_STOPCOCK = Mod.REGISTRY.dataComponent("automatic_stopcock", b -> b.method_57881(Codec.BOOL).method_57882(class_9135.field_48547));
    class_9331<Boolean> EUDIOMETER_DELIVERY_TUBE = Mod.REGISTRY.dataComponent("eudiometer_delivery_tube", b -> b.method_57881(Codec.BOOL).method_57882(class_9135.field_48547));
    class_9331<DeliveryTubeValveComponent> DELIVERY_TUBE_VALVE = Mod.REGISTRY.dataComponent("delivery_tube_valve", b -> b.method_57881(DeliveryTubeValveComponent.CODEC).method_57882(DeliveryTubeValveComponent.PACKET_CODEC).method_59871());
    class_9331<PowderMixtureComponent> POWDER_MIXTURE = Mod.REGISTRY.dataComponent("powder_mixture", b -> b.method_57881(PowderMixtureComponent.CODEC).method_57882(PowderMixtureComponent.PACKET_CODEC).method_59871());
    class_9331<GoggleHeightComponent> GOGGLE_HEIGHT = Mod.REGISTRY.dataComponent("goggle_height", b -> b.method_57881(GoggleHeightComponent.CODEC).method_57882(GoggleHeightComponent.PACKET_CODEC));
    /**
     * Codec.intRange(1, 8) bounds the persisted value: 1 and 8 pass, while 0 or 9 yields a codec
     * error. The packet codec is the same constant that SOURCE_DISSOLVED_ITEMS uses.
     */
    class_9331<Integer> DISINFECTING_RADIUS = Mod.REGISTRY.dataComponent("disinfecting_radius", b -> b.method_57881(Codec.intRange(1, 8)).method_57882(class_9135.field_48550));

    /**
     * The entries from PROTECTIVE_GEAR through DIRTY_GEAR register only the two codecs, as
     * GOGGLE_HEIGHT above does.
     */
    class_9331<ProtectiveGearComponent> PROTECTIVE_GEAR = Mod.REGISTRY.dataComponent("protective_gear", b -> b.method_57881(ProtectiveGearComponent.CODEC).method_57882(ProtectiveGearComponent.PACKET_CODEC));
    class_9331<ChemicalHazardPlaceholderComponent> CHEMICAL_HAZARD_PLACEHOLDER = Mod.REGISTRY.dataComponent("chemical_hazard_placeholder", b -> b.method_57881(ChemicalHazardPlaceholderComponent.CODEC).method_57882(ChemicalHazardPlaceholderComponent.PACKET_CODEC));
    class_9331<MaskHeightComponent> MASK_HEIGHT = Mod.REGISTRY.dataComponent("mask_height", b -> b.method_57881(MaskHeightComponent.CODEC).method_57882(MaskHeightComponent.PACKET_CODEC));
    class_9331<LabCoatButtonedComponent> LAB_COAT_BUTTONED = Mod.REGISTRY.dataComponent("lab_coat_buttoned", b -> b.method_57881(LabCoatButtonedComponent.CODEC).method_57882(LabCoatButtonedComponent.PACKET_CODEC));
    class_9331<GloveContaminationComponent> GLOVE_CONTAMINATION = Mod.REGISTRY.dataComponent("glove_contamination", b -> b.method_57881(GloveContaminationComponent.CODEC).method_57882(GloveContaminationComponent.PACKET_CODEC));
    class_9331<WearableIdComponent> WEARABLE_ID = Mod.REGISTRY.dataComponent("wearable_id", b -> b.method_57881(WearableIdComponent.CODEC).method_57882(WearableIdComponent.PACKET_CODEC));
    class_9331<DirtyGearComponent> DIRTY_GEAR = Mod.REGISTRY.dataComponent("dirty_gear", b -> b.method_57881(DirtyGearComponent.CODEC).method_57882(DirtyGearComponent.PACKET_CODEC));
    /**
     * MEDICATION returns to the multi-line form and adds method_59871 after its codecs.
     */
    class_9331<MedicationComponent> MEDICATION = Mod.REGISTRY.dataComponent("medication", b -> b
            .method_57881(MedicationComponent.CODEC)
            .method_57882(MedicationComponent.PACKET_CODEC)
            .method_59871()
    );
    /**
     * SCOOPULA_AMOUNT, PIPETTE_AMOUNT and VESSEL_MARK register only the two codecs.
     */
    class_9331<ScoopulaAmountComponent> SCOOPULA_AMOUNT = Mod.REGISTRY.dataComponent("scoopula_amount", b -> b.method_57881(ScoopulaAmountComponent.CODEC).method_57882(ScoopulaAmountComponent.PACKET_CODEC));
    class_9331<PipetteAmountComponent> PIPETTE_AMOUNT = Mod.REGISTRY.dataComponent("pipette_amount", b -> b.method_57881(PipetteAmountComponent.CODEC).method_57882(PipetteAmountComponent.PACKET_CODEC));
    class_9331<VesselMarkComponent> VESSEL_MARK = Mod.REGISTRY.dataComponent("vessel_mark", b -> b
            .method_57881(VesselMarkComponent.CODEC)
            .method_57882(VesselMarkComponent.PACKET_CODEC)
    );

    /**
     * Holds a whole class_1799 value, so its codecs are the field_49266 and field_49268 constants
     * declared on class_1799 itself. Whatever that nested value contains is stored and sent by
     * those codecs.
     */
    class_9331<class_1799> BEAKER_SOLID = Mod.REGISTRY.dataComponent("beaker_solid", b -> b
            .method_57881(class_1799.field_49266)
            .method_57882(class_1799.field_49268)
    );

    /**
     * MOLECULE_STRUCTURE, NOTEBOOK_OWNER and TEST_TUBE_RACK each chain method_59871 after their
     * codecs. The first of them takes its codecs from Molecule in the molecule package.
     */
    class_9331<Molecule> MOLECULE_STRUCTURE = Mod.REGISTRY.dataComponent("molecule_structure", b -> b.method_57881(Molecule.CODEC)
            .method_57882(Molecule.PACKET_CODEC)
            .method_59871());

    class_9331<NotebookOwnerComponent> NOTEBOOK_OWNER = Mod.REGISTRY.dataComponent("notebook_owner", b -> b.method_57881(NotebookOwnerComponent.CODEC)
            .method_57882(NotebookOwnerComponent.PACKET_CODEC)
            .method_59871());

    class_9331<TestTubeRackComponent> TEST_TUBE_RACK = Mod.REGISTRY.dataComponent("test_tube_rack", b -> b
            .method_57881(TestTubeRackComponent.CODEC)
            .method_57882(TestTubeRackComponent.PACKET_CODEC)
            .method_59871()
    );

    /**
     * The body is empty. Under the language's initialization rules, calling it initializes the
     * interface, which runs every field initializer above and therefore every registration.
     * Reading any field has the same effect, but this call gives startup one explicit point where
     * that happens.
     */
    static void init() {}
}

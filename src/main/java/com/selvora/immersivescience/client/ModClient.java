/*
 * Sets up the client side of the mod in one pass of onInitializeClient, wiring presentation
 * lookups, a key binding, event handlers, item and block tints, model predicates, renderers, HUDs
 * and tooltip factories. The ChemistryPresentation resolvers read the current player's knowledge
 * components each time they are called, so shared presentation code can ask about discoveries
 * without holding a player itself. Two end-of-tick handlers do the runtime work: one turns key
 * presses into display-mode toggles, and the other watches the targeted solution container and
 * sends an identify request when a molecule's name fields don't match the player's knowledge. The
 * two private helpers turn boolean stack tests into 1.0/0.0 model predicate values.
 */
package com.selvora.immersivescience.client;

import com.welnoza.zine.client.registry.ClientRegistryHelper;
import com.selvora.immersivescience.client.hud.LabMeasurementHud;
import com.selvora.immersivescience.client.hud.ProcedureHud;
import com.selvora.immersivescience.client.hud.ThermometerHud;
import com.selvora.immersivescience.client.hud.TooltipHud;
import com.selvora.immersivescience.client.item.special.DiffractometerModelRenderer;
import com.selvora.immersivescience.client.item.tint.BeakerTintSource;
import com.selvora.immersivescience.client.item.tint.BuretteTintSource;
import com.selvora.immersivescience.client.item.tint.CrystalTintSource;
import com.selvora.immersivescience.client.item.tint.ReagentBottleTintSource;
import com.selvora.immersivescience.client.item.tint.SolutionTintSource;
import com.selvora.immersivescience.client.item.tint.TestTubeTintSource;
import com.selvora.immersivescience.client.item.tooltip.AtomicStructureTooltipComponent;
import com.selvora.immersivescience.client.item.tooltip.ChromatogramTooltipComponent;
import com.selvora.immersivescience.client.item.tooltip.HiddenTooltipComponent;
import com.selvora.immersivescience.client.item.tooltip.MoleculeTooltipComponent;
import com.selvora.immersivescience.client.item.tooltip.NotebookMolecularStructureTooltipComponent;
import com.selvora.immersivescience.client.item.tooltip.SpectrographTooltipComponent;
import com.selvora.immersivescience.client.item.tooltip.XrayCrystallographTooltipComponent;
import com.selvora.immersivescience.client.model.DrapedCoatModel;
import com.selvora.immersivescience.client.model.LabCoatModel;
import com.selvora.immersivescience.client.particle.BeakerBubbleParticle;
import com.selvora.immersivescience.client.renderer.BalanceBlockEntityRenderer;
import com.selvora.immersivescience.client.renderer.BeakerBlockEntityRenderer;
import com.selvora.immersivescience.client.renderer.CentrifugeBlockEntityRenderer;
import com.selvora.immersivescience.client.renderer.CoolingBasinBlockEntityRenderer;
import com.selvora.immersivescience.client.renderer.CulturePlateBlockEntityRenderer;
import com.selvora.immersivescience.client.renderer.DeferredTranslucentRenderer;
import com.selvora.immersivescience.client.renderer.DiffractometerBlockEntityRenderer;
import com.selvora.immersivescience.client.renderer.DrapedCoatArmorRenderer;
import com.selvora.immersivescience.client.renderer.FaceMaskArmorRenderer;
import com.selvora.immersivescience.client.renderer.GlovesFeatureRenderer;
import com.selvora.immersivescience.client.renderer.GogglesArmorRenderer;
import com.selvora.immersivescience.client.renderer.HazmatSuitArmorRenderer;
import com.selvora.immersivescience.client.renderer.MicroscopeBlockEntityRenderer;
import com.selvora.immersivescience.client.renderer.MortarAndPestleBlockEntityRenderer;
import com.selvora.immersivescience.client.renderer.PoxFeatureRenderer;
import com.selvora.immersivescience.client.renderer.SpectrometerBlockEntityRenderer;
import com.selvora.immersivescience.client.renderer.TestTubeRackBlockEntityRenderer;
import com.selvora.immersivescience.client.renderer.TitrationStandBlockEntityRenderer;
import com.selvora.immersivescience.client.state.ChemistryClientSettings;
import com.selvora.immersivescience.client.state.ClientWorldElementCache;
import com.selvora.immersivescience.common.block.ReagentBottleBlock;
import com.selvora.immersivescience.common.block.SolutionContainer;
import com.selvora.immersivescience.common.cca.ChemistryResearchComponent;
import com.selvora.immersivescience.common.cca.ElementKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MoleculeKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.analysis.ElementSpeciesCollector;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryDisplayMode;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.component.ColumnStateComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.component.TestTubeRackComponent;
import com.selvora.immersivescience.common.item.GlassSlideItem;
import com.selvora.immersivescience.common.item.tooltip.AtomicStructureTooltipData;
import com.selvora.immersivescience.common.item.tooltip.ChromatogramTooltipData;
import com.selvora.immersivescience.common.item.tooltip.CrystallographTooltipData;
import com.selvora.immersivescience.common.item.tooltip.DisclosedMolecularStructureTooltipData;
import com.selvora.immersivescience.common.item.tooltip.MoleculeTooltipData;
import com.selvora.immersivescience.common.item.tooltip.ProvisionalStructureTooltipData;
import com.selvora.immersivescience.common.item.tooltip.SpectrographTooltipData;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.network.IdentifyMoleculesC2SPayload;
import com.selvora.immersivescience.common.notebook.NotebookMolecularStructure;
import com.selvora.immersivescience.core.Mod;
import com.selvora.immersivescience.core.ModBlockEntities;
import com.selvora.immersivescience.core.ModBlocks;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.ModParticleTypes;

import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ArmorRenderer;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.TooltipComponentCallback;
import net.fabricmc.fabric.api.object.builder.v1.client.model.FabricModelPredicateProviderRegistry;
import net.minecraft.class_1007;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2248;
import net.minecraft.class_239;
import net.minecraft.class_2487;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_3965;
import net.minecraft.class_5616;
import net.minecraft.class_746;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public class ModClient implements ClientModInitializer {
    /**
     * Static helper built once when the class loads, keyed by the same "immersive-science" string
     * that prefixes the key binding's translation keys below.
     */
    public static final ClientRegistryHelper REGISTRY = ClientRegistryHelper.create("immersive-science");

    @Override
    public void onInitializeClient() {
        // Settings are loaded before any handler registered below can call toggleDisplayMode, so
        // the first toggle starts from the stored mode.
        ChemistryClientSettings.load();
        DeferredTranslucentRenderer.init();
        // Each resolver looks up the player through class_310.method_1551().field_1724 on every
        // call instead of capturing it here, because no player exists yet during initialization
        // and the value changes between sessions; with no player, each resolver returns a neutral
        // default (-1, empty or false).
        ChemistryPresentation.setResolvedSubstanceOrderResolver(uuid -> {
            class_746 player = class_310.method_1551().field_1724;
            if (player == null) {
                return -1;
            }
            // indexOf gives a zero-based position or -1, which is shifted to a one-based order: a
            // substance discovered first yields 1, and an undiscovered one stays -1 instead of
            // becoming 0.
            int index = ChemistryResearchComponent.get(player).getSubstanceDiscoveryOrder().indexOf(uuid);
            return index < 0 ? -1 : index + 1;
        });
        ChemistryPresentation.setResolvedGivenNameResolver(uuid -> {
            class_746 player = class_310.method_1551().field_1724;
            return player == null ? java.util.Optional.empty() : MoleculeStorageComponent.get(player).getDiscoveryName(uuid);
        });
        // Takes both the substance UUID and a species ordinal, so one substance can disclose a
        // different atomic number for each of its species.
        ChemistryPresentation.setDisclosedElementResolver((uuid, speciesOrdinal) -> {
            class_746 player = class_310.method_1551().field_1724;
            return player == null ? OptionalInt.empty() : ElementKnowledgeComponent.get(player).disclosedAtomicNumber(uuid, speciesOrdinal);
        });
        ChemistryPresentation.setKnownElementResolver(atomicNumber -> {
            class_746 player = class_310.method_1551().field_1724;
            return player != null && ElementKnowledgeComponent.get(player).contains(atomicNumber);
        });
        ChemistryPresentation.setDisclosedFormulaResolver(uuid -> {
            class_746 player = class_310.method_1551().field_1724;
            return player == null ? Optional.empty() : ElementKnowledgeComponent.get(player).disclosedFormula(uuid);
        });
        ChemistryPresentation.setDisclosedStructureResolver(uuid -> {
            class_746 player = class_310.method_1551().field_1724;
            return player == null ? Optional.empty() : ElementKnowledgeComponent.get(player).disclosedStructure(uuid);
        });
        // True only when the player's MoleculeKnowledgeComponent reports the UUID as fully known,
        // not merely partly known.
        ChemistryPresentation.setMolecularAnalysisResolver(uuid -> {
            class_746 player = class_310.method_1551().field_1724;
            return player != null && MoleculeKnowledgeComponent.get(player).isFullyKnown(uuid);
        });
        // Membership in the player's X-ray report list decides whether a diffraction result counts
        // as filed for that substance.
        ChemistryPresentation.setFiledDiffractionResolver(uuid -> {
            class_746 player = class_310.method_1551().field_1724;
            return player != null && ChemistryResearchComponent.get(player).getXrayReports().contains(uuid);
        });
        // The binding is registered once and stays in the local variable captured by the tick
        // handler below, which polls it.
        class_304 chemistryDisplayMode = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.immersive-science.toggle_chemistry_display",
                class_3675.class_307.field_1668,
                75,
                "category.immersive-science"
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Loops while method_1436 keeps returning true, so each true result toggles the mode
            // once; two results in the same tick therefore leave the mode where it started.
            while (chemistryDisplayMode.method_1436()) {
                ChemistryDisplayMode mode = ChemistryClientSettings.toggleDisplayMode();

                // The mode is toggled even with no player, and only the feedback message is
                // skipped in that case.
                if (client.field_1724 != null) {
                    client.field_1724.method_7353(class_2561.method_43469(
                            "message.immersive-science.chemistry_display_mode",
                            class_2561.method_43471(mode.translationKey())
                    ), true);
                }
            }
        });
        // Clearing the world element cache and the procedure HUD on disconnect keeps state from
        // one connection from showing up in the next.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            ClientWorldElementCache.clear();
            ProcedureHud.INSTANCE.clear();
        });
        // Runs before the armor renderers below read ModEntityModelLayers.LAB_COAT and GOWN.
        ModClientNetworking.init();
        ModEntityModelLayers.init();

        // One SolutionTintSource instance is shared by all four ampoule and solvent items; its
        // first argument is 0 here but 1 for the pipette below, so the items are tinted through
        // different indices.
        ColorProviderRegistry.ITEM.register(
                new SolutionTintSource(0, 0xFFFFFFFF),
                ModItems.ACID_AMPOULE,
                ModItems.BASE_AMPOULE,
                ModItems.NONPOLAR_SOLVENT_BOTTLE,
                ModItems.INSOLUBLE_SOLUTION_AMPOULE
        );
        // Only tint index 0 takes the cap color from the block state's CAP_COLOR property; every
        // other index gets 0xFFFFFFFF.
        ColorProviderRegistry.BLOCK.register((state, world, pos, tintIndex) ->
                        tintIndex == 0 ? state.method_11654(ReagentBottleBlock.CAP_COLOR).argb()
                                : 0xFFFFFFFF,
                ModBlocks.REAGENT_BOTTLE
        );
        ColorProviderRegistry.ITEM.register(new ReagentBottleTintSource(), ModItems.REAGENT_BOTTLE);
        ColorProviderRegistry.ITEM.register(
                new SolutionTintSource(1, 0xFFFFFFFF),
                ModItems.PIPETTE
        );
        ColorProviderRegistry.ITEM.register(
                new BuretteTintSource(),
                ModItems.BURETTE
        );
        // The three measuring vessels share one BeakerTintSource, while the beaker gets its own
        // instance with the same arguments.
        ColorProviderRegistry.ITEM.register(
                new BeakerTintSource(1, 0xFFFFFFFF),
                ModBlocks.GRADUATED_CYLINDER,
                ModBlocks.ERLENMEYER_FLASK,
                ModBlocks.VOLUMETRIC_FLASK
        );
        ColorProviderRegistry.ITEM.register(
                new BeakerTintSource(1, 0xFFFFFFFF),
                ModBlocks.BEAKER
        );
        // The weigh boat tints from crystal contents rather than solution contents, matching its
        // "filled" predicate below, which checks CRYSTAL.
        ColorProviderRegistry.ITEM.register(
                new CrystalTintSource(1, 0xFFFFFFFF),
                ModItems.WEIGH_BOAT
        );
        ColorProviderRegistry.ITEM.register(
                new SolutionTintSource(1, 0xFF62B67A),
                ModItems.PETRI_DISH
        );
        ColorProviderRegistry.ITEM.register(
                new TestTubeTintSource(1, 0xFFFFFFFF),
                ModItems.TEST_TUBE
        );
        ColorProviderRegistry.ITEM.register(
                new TestTubeTintSource(1, 0xFFFFFFFF),
                ModItems.CUVETTE
        );
        ColorProviderRegistry.ITEM.register(
                new TestTubeTintSource(1, 0xFFFFFFFF),
                ModItems.EUDIOMETER
        );
        // The crystal item is the only CrystalTintSource user here with index 0; the scoopula,
        // weigh boat and glass slide use index 1.
        ColorProviderRegistry.ITEM.register(
                new CrystalTintSource(0, 0xFFFFFFFF),
                ModItems.CRYSTAL
        );
        ColorProviderRegistry.ITEM.register(
                new CrystalTintSource(1, 0xFFFFFFFF),
                ModItems.SCOOPULA
        );
        // The glass slide uses a different default color from the other crystal tint sources.
        ColorProviderRegistry.ITEM.register(
                new CrystalTintSource(1, 0xFFC8D4BE),
                ModItems.GLASS_SLIDE
        );

        // Each registration is per item, so the same predicate name such as "filled" can carry a
        // different test on each item; the syringe counts as filled with either SAMPLE or
        // MEDICATION present.
        registerModelPredicate(
                ModItems.SYRINGE,
                "filled",
                stack -> stack.method_57826(ModDataComponentTypes.SAMPLE)
                        || stack.method_57826(ModDataComponentTypes.MEDICATION)
        );
        registerModelPredicate(
                ModItems.SWAB,
                "filled",
                stack -> stack.method_57826(ModDataComponentTypes.SAMPLE)
        );
        registerModelPredicate(
                ModItems.PIPETTE,
                "filled",
                stack -> stack.method_57826(ModDataComponentTypes.SOLUTION)
        );
        registerModelPredicate(
                ModItems.REAGENT_BOTTLE,
                "filled",
                stack -> stack.method_57826(ModDataComponentTypes.SOLUTION)
        );
        registerModelPredicate(
                ModItems.BURETTE,
                "filled",
                stack -> stack.method_57826(ModDataComponentTypes.SOLUTION)
        );
        // Requires a packed column that is not yet used, so "column_packed" and "column_used" are
        // never both 1.0: a packed and used column reports only "column_used".
        registerModelPredicate(
                ModItems.BURETTE,
                "column_packed",
                stack -> {
                    ColumnStateComponent column =
                            stack.method_57824(ModDataComponentTypes.COLUMN_STATE);
                    return column != null && column.packed() && !column.used();
                }
        );
        // Used wins regardless of the packed flag, so a used column reads 1.0 here even if packed
        // is false.
        registerModelPredicate(
                ModItems.BURETTE,
                "column_used",
                stack -> {
                    ColumnStateComponent column =
                            stack.method_57824(ModDataComponentTypes.COLUMN_STATE);
                    return column != null && column.used();
                }
        );
        registerModelPredicate(
                ModItems.TEST_TUBE,
                "filled",
                stack -> stack.method_57826(ModDataComponentTypes.SOLUTION)
        );
        registerModelPredicate(
                ModItems.CUVETTE,
                "filled",
                stack -> stack.method_57826(ModDataComponentTypes.SOLUTION)
        );
        registerModelPredicate(
                ModItems.EUDIOMETER,
                "filled",
                stack -> stack.method_57826(ModDataComponentTypes.SOLUTION)
        );
        // "has_powder" is independent of "filled" on the cuvette and test tube, so a stack holding
        // both SOLUTION and CRYSTAL reports 1.0 for both names.
        registerModelPredicate(
                ModItems.CUVETTE,
                "has_powder",
                stack -> stack.method_57826(ModDataComponentTypes.CRYSTAL)
        );
        registerModelPredicate(
                ModItems.TEST_TUBE,
                "has_powder",
                stack -> stack.method_57826(ModDataComponentTypes.CRYSTAL)
        );
        registerModelPredicate(
                ModItems.SCOOPULA,
                "has_powder",
                stack -> stack.method_57826(ModDataComponentTypes.CRYSTAL)
        );
        // The glass slide's powder check is delegated to GlassSlideItem.hasPowderSpecimen instead
        // of a plain component test, while its "has_sample" check below only looks for SAMPLE.
        registerModelPredicate(
                ModItems.GLASS_SLIDE,
                "has_powder",
                GlassSlideItem::hasPowderSpecimen
        );
        registerModelPredicate(
                ModItems.GLASS_SLIDE,
                "has_sample",
                stack -> stack.method_57826(ModDataComponentTypes.SAMPLE)
        );
        registerModelPredicate(
                ModBlocks.BEAKER.method_8389(),
                "filled",
                stack -> stack.method_57826(ModDataComponentTypes.SOLUTION)
        );
        // A null BEAKER_SOLID and a stack stored there for which method_7960 is true both count as
        // no solid.
        registerModelPredicate(
                ModBlocks.BEAKER.method_8389(),
                "has_solid",
                stack -> {
                    class_1799 solid = stack.method_57824(ModDataComponentTypes.BEAKER_SOLID);
                    return solid != null && !solid.method_7960();
                }
        );
        // Needs SOLUTION plus a solid that passes the same test as "has_solid", so
        // "mixed_contents" being 1.0 always implies "has_solid" is also 1.0.
        registerModelPredicate(
                ModBlocks.BEAKER.method_8389(),
                "mixed_contents",
                stack -> {
                    class_1799 solid = stack.method_57824(ModDataComponentTypes.BEAKER_SOLID);
                    return stack.method_57826(ModDataComponentTypes.SOLUTION) && solid != null && !solid.method_7960();
                }
        );
        // The beaker item also reads TEST_TUBE_RACK, and a rack component whose tube list is empty
        // counts the same as no rack.
        registerModelPredicate(
                ModBlocks.BEAKER.method_8389(),
                "has_test_tubes",
                stack -> {
                    TestTubeRackComponent rack = stack.method_57824(ModDataComponentTypes.TEST_TUBE_RACK);
                    return rack != null && !rack.tubes().isEmpty();
                }
        );
        registerModelPredicate(
                ModItems.WEIGH_BOAT,
                "filled",
                stack -> stack.method_57826(ModDataComponentTypes.CRYSTAL)
        );
        registerModelPredicate(
                ModItems.CHROMATOGRAPHY_PAPER,
                "spotted",
                stack -> stack.method_57826(ModDataComponentTypes.CHROMATOGRAPHY_SAMPLE)
        );
        registerModelPredicate(
                ModItems.CHROMATOGRAPHY_PAPER,
                "developed",
                stack -> stack.method_57826(ModDataComponentTypes.CHROMATOGRAM)
        );
        registerModelPredicate(
                ModBlocks.GRADUATED_CYLINDER.method_8389(),
                "filled",
                stack -> stack.method_57826(ModDataComponentTypes.SOLUTION)
        );
        registerModelPredicate(
                ModBlocks.ERLENMEYER_FLASK.method_8389(),
                "filled",
                stack -> stack.method_57826(ModDataComponentTypes.SOLUTION)
        );
        registerModelPredicate(
                ModBlocks.VOLUMETRIC_FLASK.method_8389(),
                "filled",
                stack -> stack.method_57826(ModDataComponentTypes.SOLUTION)
        );
        // Gives the three measuring vessels the same "has_solid" and "mixed_contents" tests that
        // the beaker registers inline above.
        registerVesselSolidPredicates(ModBlocks.GRADUATED_CYLINDER.method_8389());
        registerVesselSolidPredicates(ModBlocks.ERLENMEYER_FLASK.method_8389());
        registerVesselSolidPredicates(ModBlocks.VOLUMETRIC_FLASK.method_8389());
        registerModelPredicate(
                ModItems.NITRILE_GLOVES,
                "dirty",
                stack -> stack.method_57826(ModDataComponentTypes.DIRTY_GEAR)
        );
        registerModelPredicate(
                ModItems.FACE_MASK,
                "dirty",
                stack -> stack.method_57826(ModDataComponentTypes.DIRTY_GEAR)
        );
        registerModelPredicate(
                ModItems.GOWN,
                "dirty",
                stack -> stack.method_57826(ModDataComponentTypes.DIRTY_GEAR)
        );
        registerModelPredicate(
                ModItems.DISINFECTING_WIPE,
                "dirty",
                stack -> stack.method_57826(ModDataComponentTypes.DIRTY_GEAR)
        );
        // The hazmat suit uses its own "torn" predicate from TORN instead of the DIRTY_GEAR check
        // the other protective items use.
        registerModelPredicate(
                ModItems.HAZMAT_SUIT,
                "torn",
                stack -> stack.method_57826(ModDataComponentTypes.TORN)
        );
        // Reads the stack's class_9334.field_49611 component; no such component means not
        // assembled.
        registerModelPredicate(
                ModBlocks.RING_STAND.method_8389(),
                "assembled",
                stack -> {
                    class_9279 data = stack.method_57824(class_9334.field_49611);
                    if (data == null) {
                        return false;
                    }
                    class_2487 nbt = data.method_57461();
                    class_2520 buretteTag = nbt.method_10580("burette");
                    // A "burette" entry alone is enough when it is a compound for which
                    // method_33133 is false; otherwise the "flask" entry decides. For example, a
                    // missing burette with a non-empty flask compound gives true, and an empty
                    // burette compound with no flask gives false.
                    if (!(buretteTag instanceof class_2487 buretteCompound) || buretteCompound.method_33133()) {
                        class_2520 flaskTag = nbt.method_10580("flask");
                        return flaskTag instanceof class_2487 flaskCompound
                                && !flaskCompound.method_33133();
                    }
                    return true;
                }
        );
        registerModelPredicate(
                ModItems.PETRI_DISH,
                "filled",
                stack -> stack.method_57826(ModDataComponentTypes.SOLUTION)
                        || stack.method_57826(ModDataComponentTypes.SAMPLE)
        );
        // The diffractometer item is drawn by its own DiffractometerModelRenderer instead of a
        // plain baked model.
        BuiltinItemRendererRegistry.INSTANCE.register(ModBlocks.DIFFRACTOMETER, new DiffractometerModelRenderer());

        ArmorRenderer.register(new HazmatSuitArmorRenderer(), ModItems.HAZMAT_SUIT);
        ArmorRenderer.register(new GogglesArmorRenderer(), ModItems.GOGGLES);
        ArmorRenderer.register(new FaceMaskArmorRenderer(), ModItems.FACE_MASK);
        // The lab coat texture is resolved per stack through LabCoatModel.getTexture, while the
        // gown below uses one fixed texture.
        ArmorRenderer.register(
                new DrapedCoatArmorRenderer(ModEntityModelLayers.LAB_COAT, LabCoatModel::getTexture, LabCoatModel::new),
                ModItems.LAB_COAT
        );
        // The gown texture id is built once here and captured, so its lambda ignores the stack it
        // receives.
        class_2960 gownTexture = Mod.id("textures/entity/gown.png");
        ArmorRenderer.register(
                new DrapedCoatArmorRenderer(ModEntityModelLayers.GOWN, stack -> gownTexture, DrapedCoatModel::new),
                ModItems.GOWN
        );

        class_5616.method_32144(ModBlockEntities.MICROSCOPE, MicroscopeBlockEntityRenderer::new);
        class_5616.method_32144(ModBlockEntities.TEST_TUBE_RACK, TestTubeRackBlockEntityRenderer::new);
        class_5616.method_32144(ModBlockEntities.BEAKER, BeakerBlockEntityRenderer::new);
        class_5616.method_32144(ModBlockEntities.SCALE, BalanceBlockEntityRenderer::new);
        // The hotplate reuses BeakerBlockEntityRenderer, the same renderer class as the beaker.
        class_5616.method_32144(ModBlockEntities.HOTPLATE, BeakerBlockEntityRenderer::new);
        class_5616.method_32144(ModBlockEntities.DIFFRACTOMETER, DiffractometerBlockEntityRenderer::new);
        class_5616.method_32144(ModBlockEntities.CENTRIFUGE, CentrifugeBlockEntityRenderer::new);
        class_5616.method_32144(ModBlockEntities.RING_STAND, TitrationStandBlockEntityRenderer::new);
        class_5616.method_32144(ModBlockEntities.COOLING_BASIN, CoolingBasinBlockEntityRenderer::new);
        class_5616.method_32144(ModBlockEntities.PETRI_DISH, CulturePlateBlockEntityRenderer::new);
        class_5616.method_32144(ModBlockEntities.MORTAR_AND_PESTLE, MortarAndPestleBlockEntityRenderer::new);
        class_5616.method_32144(ModBlockEntities.SPECTROMETER, SpectrometerBlockEntityRenderer::new);
        ParticleFactoryRegistry.getInstance().register(ModParticleTypes.BEAKER_BUBBLE, BeakerBubbleParticle.Factory::new);
        // All these glassware and apparatus blocks share the class_1921.method_23583 layer, and
        // the Bunsen burner alone is put on class_1921.method_23581.
        BlockRenderLayerMap.INSTANCE.putBlocks(
                class_1921.method_23583(),
                ModBlocks.PETRI_DISH,
                ModBlocks.TEST_TUBE_RACK,
                ModBlocks.BEAKER,
                ModBlocks.GRADUATED_CYLINDER,
                ModBlocks.ERLENMEYER_FLASK,
                ModBlocks.VOLUMETRIC_FLASK,
                ModBlocks.EUDIOMETER,
                ModBlocks.REAGENT_BOTTLE,
                ModBlocks.HOTPLATE,
                ModBlocks.CENTRIFUGE,
                ModBlocks.COOLING_BASIN
        );
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.BUNSEN_BURNER, class_1921.method_23581());

        // ThermometerHud is registered both as a HUD callback here and as a world-tick listener
        // below, so it takes part in both events.
        HudRenderCallback.EVENT.register(ThermometerHud.INSTANCE);
        HudRenderCallback.EVENT.register(LabMeasurementHud.INSTANCE);
        HudRenderCallback.EVENT.register(TooltipHud.INSTANCE);
        HudRenderCallback.EVENT.register(ProcedureHud.INSTANCE);
        ClientTickEvents.END_WORLD_TICK.register(ThermometerHud.INSTANCE);
        // Both features are added only to entity renderers that are class_1007 instances, and each
        // receives that renderer as its context.
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register((entityType, entityRenderer, registrationHelper, context) -> {
            if (entityRenderer instanceof class_1007 renderer) {
                registrationHelper.register(new PoxFeatureRenderer(renderer));
                registrationHelper.register(new GlovesFeatureRenderer(renderer));
            }
        });
        // Checks run in order and the first matching data type decides the component; any other
        // data type gets null.
        TooltipComponentCallback.EVENT.register(data -> {
            if (data instanceof AtomicStructureTooltipData atom) {
                // Atomic structure tooltips always pass true for the second argument, unlike the
                // molecule tooltip below, which passes false.
                return new AtomicStructureTooltipComponent(atom.atomicNumber(), true);
            }
            if (data instanceof ChromatogramTooltipData chromatogram) {
                return new ChromatogramTooltipComponent(chromatogram.chromatogram());
            }
            if (data instanceof SpectrographTooltipData spectrograph) {
                return new SpectrographTooltipComponent(spectrograph.spectrograph());
            }
            if (data instanceof CrystallographTooltipData crystallograph) {
                return new XrayCrystallographTooltipComponent(crystallograph.report());
            }
            // The disclosed structure keeps its own showMolecularDetails flag, while the
            // provisional branch below always passes false.
            if (data instanceof DisclosedMolecularStructureTooltipData disclosed) {
                NotebookMolecularStructureTooltipComponent component = new NotebookMolecularStructureTooltipComponent(
                        disclosed.structure(),
                        disclosed.showMolecularDetails()
                );

                // Dimensions are cached right after construction with field_1772 and the same 236
                // by 150 arguments in both notebook branches.
                component.cacheDimensions(class_310.method_1551().field_1772, 236, 150);
                return component;
            }
            if (data instanceof ProvisionalStructureTooltipData provisional) {
                // A provisional structure is built from the report through
                // NotebookMolecularStructure.provisional, so the notebook component also draws
                // reports that have no disclosed structure yet.
                NotebookMolecularStructureTooltipComponent component = new NotebookMolecularStructureTooltipComponent(NotebookMolecularStructure.provisional(provisional.report()), false);

                component.cacheDimensions(class_310.method_1551().field_1772, 236, 150);
                return component;
            }
            // The record pattern unpacks the molecule and its UUID together; this branch always
            // returns a component, so molecule data never falls through to null.
            if (data instanceof MoleculeTooltipData(Molecule molecule, UUID uuid)) {
                class_746 player = class_310.method_1551().field_1724;
                // The real structure is shown only when all three hold: science vision, full
                // knowledge of the molecule's UUID, and every element species from
                // ElementSpeciesCollector known to the player; any failed condition gives the
                // hidden component.
                if (player != null && TooltipHud.hasScienceVision(player)) {
                    if (MoleculeKnowledgeComponent.get(player).isFullyKnown(uuid)
                            && ElementSpeciesCollector.collect(molecule).stream().allMatch(ElementKnowledgeComponent.get(player)::contains)) {
                        return new MoleculeTooltipComponent(molecule, false);
                    }

                    return HiddenTooltipComponent.INSTANCE;
                }

                return HiddenTooltipComponent.INSTANCE;
            }
            return null;
        });
        // Runs each world tick and leaves early at each missing step: no player, a target that
        // isn't a class_3965 hit, a block that isn't a SolutionContainer, or a null solution.
        ClientTickEvents.END_WORLD_TICK.register(world -> {
            class_746 player = class_310.method_1551().field_1724;
            if (player == null) {
                return;
            }

            class_239 hitResult = class_310.method_1551().field_1765;

            if (!(hitResult instanceof class_3965 hit)) {
                return;
            }

            // The block state is read at the hit's method_17777 position, and the container
            // resolves which solution is meant from the state and the full hit, not just the
            // block.
            class_2680 state = world.method_8320(hit.method_17777());
            class_2248 hitBlock = state.method_26204();
            if (!(hitBlock instanceof SolutionContainer solutionContainer)) {
                return;
            }
            SolutionComponent solution = solutionContainer.getSolutionAt(world, state, hit);

            if (solution == null) {
                return;
            }
            MoleculeKnowledgeComponent knowledge = MoleculeKnowledgeComponent.get(player);
            // Only MoleculeContents entries are examined; other content types are skipped by the
            // loop.
            for (SolutionComponent.Contents content : solution.getContents()) {
                if (content instanceof SolutionComponent.MoleculeContents moleculeContents) {
                    boolean known = knowledge.isFullyKnown(moleculeContents.uuid());
                    // Ternary binds looser than &&, so the unknown branch reads (name absent) &&
                    // (realisticName absent). A known molecule is skipped when both names are
                    // present, an unknown one when both are absent; any mixed or opposite case
                    // falls through to the request.
                    if (known
                            ? (!moleculeContents.name().isEmpty() && !moleculeContents.realisticName().isEmpty())
                            : (!moleculeContents.name().isPresent()) && !moleculeContents.realisticName().isPresent()) {
                        continue;
                    }
                    // Sends the hit's method_17784 position and returns at once, so at most one
                    // request goes out per tick; it goes out again on later ticks while a mismatch
                    // remains.
                    ClientPlayNetworking.send(new IdentifyMoleculesC2SPayload(hit.method_17784()));
                    return;
                }
            }
        });
    }

    /**
     * Wraps a boolean stack test as a model predicate that yields 1.0F when true and 0.0F when
     * false, ignoring the world, entity and seed arguments; the id is namespaced through
     * Mod.id(name), and each call registers against the given item only.
     */
    private static void registerModelPredicate(
            class_1792 item,
            String name,
            Predicate<class_1799> predicate
    ) {
        FabricModelPredicateProviderRegistry.register(
                item,
                Mod.id(name),
                (stack, world, entity, seed) -> predicate.test(stack) ? 1.0F : 0.0F
        );
    }

    /**
     * Registers "has_solid" and "mixed_contents" for a vessel item with the same logic as the
     * beaker: a solid counts only when BEAKER_SOLID is non-null and method_7960 is false, and
     * mixed additionally needs SOLUTION.
     */
    private static void registerVesselSolidPredicates(class_1792 item) {
        registerModelPredicate(
                item,
                "has_solid",
                stack -> {
                    class_1799 solid = stack.method_57824(ModDataComponentTypes.BEAKER_SOLID);
                    return solid != null && !solid.method_7960();
                }
        );
        registerModelPredicate(
                item,
                "mixed_contents",
                stack -> {
                    class_1799 solid = stack.method_57824(ModDataComponentTypes.BEAKER_SOLID);
                    return stack.method_57826(ModDataComponentTypes.SOLUTION) && solid != null && !solid.method_7960();
                }
        );
    }
}

/*
 * Declares the mod's entity model layers as constants and binds each one to the method that builds
 * its textured model data. The constants are interface fields, created through ModClient.REGISTRY
 * the first time the interface is used. DISEASE_LAYERS lets other code pick a layer from a
 * DiseaseModel value. init must run during client setup so that each layer has model data before
 * it is baked.
 */
package com.selvora.immersivescience.client;

import com.selvora.immersivescience.client.model.DiffractometerModel;
import com.selvora.immersivescience.client.model.DrapedCoatModel;
import com.selvora.immersivescience.client.model.FaceMaskModel;
import com.selvora.immersivescience.client.model.GlovesModel;
import com.selvora.immersivescience.client.model.GogglesModel;
import com.selvora.immersivescience.client.model.HazmatSuitModel;
import com.selvora.immersivescience.client.model.LabCoatModel;
import com.selvora.immersivescience.client.renderer.BeakerBlockEntityRenderer;
import com.selvora.immersivescience.client.renderer.DiseaseModelGuiElementRenderer;
import com.selvora.immersivescience.common.disease.DiseaseModel;

import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.minecraft.class_5601;

public interface ModEntityModelLayers {

    /**
     * Single-name layers pass one string to modelLayer, while the disease layers pass "disease"
     * plus a variant name.
     */
    class_5601 HAZMAT_SUIT = ModClient.REGISTRY.modelLayer("hazmat_suit");
    class_5601 DISEASE_SPHERICAL = ModClient.REGISTRY.modelLayer("disease", "spherical");
    class_5601 DISEASE_PILL = ModClient.REGISTRY.modelLayer("disease", "pill");
    class_5601 DISEASE_SPIKY = ModClient.REGISTRY.modelLayer("disease", "spiky");
    class_5601 DISEASE_PHAGE = ModClient.REGISTRY.modelLayer("disease", "phage");
    class_5601 DISEASE_ENDERMITE = ModClient.REGISTRY.modelLayer("disease", "endermite");

    /**
     * Map.of gives an immutable map and would fail at class initialisation on a duplicate key. get
     * returns null for any DiseaseModel constant missing here, so a new disease model needs both a
     * layer and an entry.
     */
    Map<DiseaseModel, class_5601> DISEASE_LAYERS = Map.of(
            DiseaseModel.SPHERICAL, DISEASE_SPHERICAL,
            DiseaseModel.PILL, DISEASE_PILL,
            DiseaseModel.SPIKY, DISEASE_SPIKY,
            DiseaseModel.PHAGE, DISEASE_PHAGE,
            DiseaseModel.ENDERMITE, DISEASE_ENDERMITE
    );

    class_5601 STIR_BAR = ModClient.REGISTRY.modelLayer("stir_bar");
    class_5601 GOGGLES = ModClient.REGISTRY.modelLayer("goggles");
    class_5601 DIFFRACTOMETER = ModClient.REGISTRY.modelLayer("diffractometer");
    class_5601 FACE_MASK = ModClient.REGISTRY.modelLayer("face_mask");
    class_5601 LAB_COAT = ModClient.REGISTRY.modelLayer("lab_coat");
    class_5601 GOWN = ModClient.REGISTRY.modelLayer("gown");
    class_5601 GLOVES = ModClient.REGISTRY.modelLayer("gloves");

    /**
     * Each layer is paired with a method reference that supplies its model data when called. All
     * five disease layers draw on DiseaseModelGuiElementRenderer, the stir bar on
     * BeakerBlockEntityRenderer, and GOWN on DrapedCoatModel.
     */
    static void init() {
        EntityModelLayerRegistry.registerModelLayer(HAZMAT_SUIT, HazmatSuitModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(DISEASE_SPHERICAL, DiseaseModelGuiElementRenderer::getSphericalTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(DISEASE_PILL, DiseaseModelGuiElementRenderer::getPillTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(DISEASE_SPIKY, DiseaseModelGuiElementRenderer::getSpikyTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(DISEASE_PHAGE, DiseaseModelGuiElementRenderer::getPhageTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(DISEASE_ENDERMITE, DiseaseModelGuiElementRenderer::getEndermiteTexturedModelData);

        EntityModelLayerRegistry.registerModelLayer(STIR_BAR, BeakerBlockEntityRenderer::getStirBarTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(GOGGLES, GogglesModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(DIFFRACTOMETER, DiffractometerModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(FACE_MASK, FaceMaskModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(LAB_COAT, LabCoatModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(GOWN, DrapedCoatModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(GLOVES, GlovesModel::getTexturedModelData);

    }
}

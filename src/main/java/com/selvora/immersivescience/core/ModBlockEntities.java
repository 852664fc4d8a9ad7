/*
 * Registers thirteen class_2591 entries under string ids through Mod.REGISTRY.blockEntity, pairing
 * each entity constructor with the ModBlocks fields it is built for. The registrations run as this
 * interface's static fields initialize, which Mod starts by calling the empty init() after
 * ModBlocks.init(). The ModBlocks fields read here are filled by ModBlocks' own initialization,
 * which a first read would trigger if it had not already run.
 */
package com.selvora.immersivescience.core;

import com.selvora.immersivescience.common.block.entity.BalanceBlockEntity;
import com.selvora.immersivescience.common.block.entity.BeakerBlockEntity;
import com.selvora.immersivescience.common.block.entity.BunsenBurnerBlockEntity;
import com.selvora.immersivescience.common.block.entity.CentrifugeBlockEntity;
import com.selvora.immersivescience.common.block.entity.CoolingBasinBlockEntity;
import com.selvora.immersivescience.common.block.entity.CulturePlateBlockEntity;
import com.selvora.immersivescience.common.block.entity.DiffractometerBlockEntity;
import com.selvora.immersivescience.common.block.entity.HotplateBlockEntity;
import com.selvora.immersivescience.common.block.entity.MicroscopeBlockEntity;
import com.selvora.immersivescience.common.block.entity.MortarAndPestleBlockEntity;
import com.selvora.immersivescience.common.block.entity.SpectrometerBlockEntity;
import com.selvora.immersivescience.common.block.entity.TestTubeRackBlockEntity;
import com.selvora.immersivescience.common.block.entity.TitrationStandBlockEntity;

import net.minecraft.class_2591;

public interface ModBlockEntities {
    /**
     * Each entry passes a constructor reference and ModBlocks fields to
     * class_2591.class_2592.method_20528; the id string given first matches the id of the paired
     * ModBlocks registration.
     */
    class_2591<CentrifugeBlockEntity> CENTRIFUGE = Mod.REGISTRY.blockEntity(
        "centrifuge",
        class_2591.class_2592.method_20528(CentrifugeBlockEntity::new, ModBlocks.CENTRIFUGE)
    );
    /**
     * The id follows the block field ring_stand, not the entity class TitrationStandBlockEntity;
     * SCALE and PETRI_DISH below do the same.
     */
    class_2591<TitrationStandBlockEntity> RING_STAND = Mod.REGISTRY.blockEntity(
        "ring_stand",
        class_2591.class_2592.method_20528(TitrationStandBlockEntity::new, ModBlocks.RING_STAND)
    );
    class_2591<BalanceBlockEntity> SCALE = Mod.REGISTRY.blockEntity(
        "scale",
        class_2591.class_2592.method_20528(BalanceBlockEntity::new, ModBlocks.SCALE)
    );
    class_2591<MicroscopeBlockEntity> MICROSCOPE = Mod.REGISTRY.blockEntity(
        "microscope",
        class_2591.class_2592.method_20528(MicroscopeBlockEntity::new, ModBlocks.MICROSCOPE)
    );
    class_2591<CulturePlateBlockEntity> PETRI_DISH = Mod.REGISTRY.blockEntity(
        "petri_dish",
        class_2591.class_2592.method_20528(CulturePlateBlockEntity::new, ModBlocks.PETRI_DISH)
    );
    class_2591<TestTubeRackBlockEntity> TEST_TUBE_RACK = Mod.REGISTRY.blockEntity(
        "test_tube_rack",
        class_2591.class_2592.method_20528(TestTubeRackBlockEntity::new, ModBlocks.TEST_TUBE_RACK)
    );
    /**
     * One BeakerBlockEntity type covers seven blocks: BEAKER, the three vessels made by
     * ModBlocks.vessel(), and WEIGH_BOAT, EUDIOMETER and REAGENT_BOTTLE, which have their own
     * block classes. Adding a vessel to ModBlocks does not add it to this list.
     */
    class_2591<BeakerBlockEntity> BEAKER = Mod.REGISTRY.blockEntity(
        "beaker",
        class_2591.class_2592.method_20528(
            BeakerBlockEntity::new,
            ModBlocks.BEAKER,
            ModBlocks.WEIGH_BOAT,
            ModBlocks.GRADUATED_CYLINDER,
            ModBlocks.ERLENMEYER_FLASK,
            ModBlocks.VOLUMETRIC_FLASK,
            ModBlocks.EUDIOMETER,
            ModBlocks.REAGENT_BOTTLE
        )
    );
    class_2591<HotplateBlockEntity> HOTPLATE = Mod.REGISTRY.blockEntity(
        "hotplate",
        class_2591.class_2592.method_20528(HotplateBlockEntity::new, ModBlocks.HOTPLATE)
    );
    class_2591<DiffractometerBlockEntity> DIFFRACTOMETER = Mod.REGISTRY.blockEntity(
        "diffractometer",
        class_2591.class_2592.method_20528(DiffractometerBlockEntity::new, ModBlocks.DIFFRACTOMETER)
    );
    class_2591<SpectrometerBlockEntity> SPECTROMETER = Mod.REGISTRY.blockEntity(
        "spectrometer",
        class_2591.class_2592.method_20528(SpectrometerBlockEntity::new, ModBlocks.SPECTROMETER)
    );
    class_2591<MortarAndPestleBlockEntity> MORTAR_AND_PESTLE = Mod.REGISTRY.blockEntity(
        "mortar_and_pestle",
        class_2591.class_2592.method_20528(MortarAndPestleBlockEntity::new, ModBlocks.MORTAR_AND_PESTLE)
    );
    class_2591<BunsenBurnerBlockEntity> BUNSEN_BURNER = Mod.REGISTRY.blockEntity(
        "bunsen_burner",
        class_2591.class_2592.method_20528(BunsenBurnerBlockEntity::new, ModBlocks.BUNSEN_BURNER)
    );
    class_2591<CoolingBasinBlockEntity> COOLING_BASIN = Mod.REGISTRY.blockEntity(
        "cooling_basin",
        class_2591.class_2592.method_20528(CoolingBasinBlockEntity::new, ModBlocks.COOLING_BASIN)
    );
    /**
     * Invoking this empty method makes the JVM initialize the interface, so all thirteen
     * registrations above run exactly once.
     */
    static void init() {

    }
}

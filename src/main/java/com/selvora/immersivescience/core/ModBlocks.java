/*
 * Registers the mod's blocks, most with items, as static fields that evaluate in declaration order
 * when the interface initializes. Settings come from class_4970.class_2251.method_9637() chains;
 * the glassware entries repeat one identical chain in PETRI_DISH and in all four helpers, so
 * changing it means editing five places. Each helper registers a block, then its item through a
 * custom factory, and returns the block. Mod calls init() after ModSounds and
 * ModDataComponentTypes, whose fields the settings read, and init() pairs each id with a CODEC
 * through blockType.
 */
package com.selvora.immersivescience.core;

import com.selvora.immersivescience.common.block.BalanceBlock;
import com.selvora.immersivescience.common.block.BeakerBlock;
import com.selvora.immersivescience.common.block.BiohazardWasteBagBlock;
import com.selvora.immersivescience.common.block.BiohazardWasteBinBlock;
import com.selvora.immersivescience.common.block.BunsenBurnerBlock;
import com.selvora.immersivescience.common.block.CentrifugeBlock;
import com.selvora.immersivescience.common.block.CoolingBasinBlock;
import com.selvora.immersivescience.common.block.CulturePlateBlock;
import com.selvora.immersivescience.common.block.DiffractometerBlock;
import com.selvora.immersivescience.common.block.EudiometerBlock;
import com.selvora.immersivescience.common.block.HotplateBlock;
import com.selvora.immersivescience.common.block.LabVesselBlock;
import com.selvora.immersivescience.common.block.MicroscopeBlock;
import com.selvora.immersivescience.common.block.MortarAndPestleBlock;
import com.selvora.immersivescience.common.block.ReagentBottleBlock;
import com.selvora.immersivescience.common.block.SpectrometerBlock;
import com.selvora.immersivescience.common.block.TestTubeRackBlock;
import com.selvora.immersivescience.common.block.TitrationStandBlock;
import com.selvora.immersivescience.common.block.WeighBoatBlock;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.ReagentBottleCapColor;
import com.selvora.immersivescience.common.item.EudiometerItem;
import com.selvora.immersivescience.common.item.LabVesselItem;
import com.selvora.immersivescience.common.item.ReagentBottleItem;

import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2498;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_4970;

public interface ModBlocks {
	/**
	 * blockWithItem entries get their item from the helper; block() entries get one only from an
	 * explicit Mod.REGISTRY.item call in a helper below, and WEIGH_BOAT and PETRI_DISH get none in
	 * this file.
	 */
	class_2248 SCALE = Mod.REGISTRY.blockWithItem(
		"scale",
		class_4970.class_2251.method_9637()
			.method_9632(1.5f)
			.method_31710(class_3620.field_16023)
			.method_9626(class_2498.field_17734)
			.method_22488(),
		BalanceBlock::new
	);
	/**
	 * Every block() registration in this file, here and in the helpers, passes 0 to method_9632
	 * and calls method_9618; no blockWithItem entry calls method_9618.
	 */
	class_2248 WEIGH_BOAT = Mod.REGISTRY.block(
		"weigh_boat",
		class_4970.class_2251.method_9637()
			.method_9632(0.0f)
			.method_9618()
			.method_9626(ModSounds.LAB_POLYMER)
			.method_22488(),
		WeighBoatBlock::new
	);
	class_2248 CENTRIFUGE = Mod.REGISTRY.blockWithItem(
		"centrifuge",
		class_4970.class_2251.method_9637()
			.method_9632(3.5f)
			.method_31710(class_3620.field_16023)
			.method_9626(class_2498.field_17734)
			.method_22488(),
		CentrifugeBlock::new
	);
	class_2248 RING_STAND = Mod.REGISTRY.blockWithItem(
		"ring_stand",
		class_4970.class_2251.method_9637()
			.method_9632(2f)
			.method_31710(class_3620.field_16023)
			.method_9626(class_2498.field_17734)
			.method_22488(),
		TitrationStandBlock::new
	);
	/**
	 * The lambda given to method_9631 returns 5 for every state, unlike BUNSEN_BURNER's, which
	 * depends on state.
	 */
	class_2248 MICROSCOPE = Mod.REGISTRY.blockWithItem(
		"microscope",
		class_4970.class_2251.method_9637()
			.method_9632(3.5f)
			.method_9631(state -> 5)
			.method_31710(class_3620.field_15981)
			.method_50012(class_3619.field_15971)
			.method_9626(class_2498.field_17734)
			.method_22488(),
		MicroscopeBlock::new
	);
	/**
	 * Same settings chain as the glassware helpers, but registered without any item here.
	 */
	class_2248 PETRI_DISH = Mod.REGISTRY.block(
		"petri_dish",
		class_4970.class_2251.method_9637()
			.method_9632(0f)
			.method_9618()
			.method_9626(ModSounds.GLASSWARE)
			.method_50012(class_3619.field_15971)
			.method_31710(class_3620.field_16008)
			.method_22488(),
		CulturePlateBlock::new
	);
	class_2248 TEST_TUBE_RACK = Mod.REGISTRY.blockWithItem(
		"test_tube_rack",
		class_4970.class_2251.method_9637()
			.method_9632(0.4f)
			.method_31710(class_3620.field_16017)
			.method_50012(class_3619.field_15971)
			.method_9626(class_2498.field_41085)
			.method_22488(),
		TestTubeRackBlock::new
	);
	/**
	 * These six go through helpers instead of inline calls; field order still sets registration
	 * order, so BEAKER registers before GRADUATED_CYLINDER and REAGENT_BOTTLE before HOTPLATE.
	 */
	class_2248 BEAKER = beaker();
	class_2248 GRADUATED_CYLINDER = vessel("graduated_cylinder", VesselProfile.GRADUATED_CYLINDER);
	class_2248 ERLENMEYER_FLASK = vessel("erlenmeyer_flask", VesselProfile.ERLENMEYER_FLASK);
	class_2248 VOLUMETRIC_FLASK = vessel("volumetric_flask", VesselProfile.VOLUMETRIC_FLASK);
	class_2248 EUDIOMETER = eudiometer();
	class_2248 REAGENT_BOTTLE = reagentBottle();
	class_2248 HOTPLATE = Mod.REGISTRY.blockWithItem(
		"hotplate",
		class_4970.class_2251.method_9637()
			.method_9632(3.5F)
			.method_31710(class_3620.field_15981)
			.method_50012(class_3619.field_15971)
			.method_9626(class_2498.field_17734)
			.method_22488(),
		HotplateBlock::new
	);
	class_2248 DIFFRACTOMETER = Mod.REGISTRY.blockWithItem(
		"diffractometer",
		class_4970.class_2251.method_9637()
			.method_9632(3.5f)
			.method_31710(class_3620.field_15981)
			.method_50012(class_3619.field_15971)
			.method_9626(class_2498.field_17734)
			.method_22488(),
		DiffractometerBlock::new
	);
	class_2248 SPECTROMETER = Mod.REGISTRY.blockWithItem(
		"spectrometer",
		class_4970.class_2251.method_9637()
			.method_9632(3.5f)
			.method_31710(class_3620.field_15981)
			.method_50012(class_3619.field_15971)
			.method_9626(class_2498.field_17734)
			.method_22488(),
		SpectrometerBlock::new
	);
	class_2248 MORTAR_AND_PESTLE = Mod.REGISTRY.blockWithItem(
		"mortar_and_pestle",
		class_4970.class_2251.method_9637()
		.method_9632(1.5f)
		.method_31710(class_3620.field_16023)
			.method_9626(ModSounds.LAB_CERAMIC)
			.method_22488(),
		MortarAndPestleBlock::new
	);
	/**
	 * The method_9631 lambda reads BunsenBurnerBlock.LIT from the state, giving 13 when true and 0
	 * when false, so the value follows that property as it changes.
	 */
	class_2248 BUNSEN_BURNER = Mod.REGISTRY.blockWithItem(
		"bunsen_burner",
		class_4970.class_2251.method_9637()
			.method_9632(3.5f)
			.method_31710(class_3620.field_15981)
			.method_50012(class_3619.field_15971)
			.method_9626(class_2498.field_17734)
			.method_9631(state -> state.method_11654(BunsenBurnerBlock.LIT) ? 13 : 0)
			.method_22488(),
		BunsenBurnerBlock::new
);
	class_2248 COOLING_BASIN = Mod.REGISTRY.blockWithItem(
		"cooling_basin",
		class_4970.class_2251.method_9637()
			.method_9632(2.0F)
			.method_31710(class_3620.field_16023)
			.method_9626(class_2498.field_17734)
			.method_22488(),
		CoolingBasinBlock::new
	);
	/**
	 * Shares ModSounds.LAB_POLYMER with WEIGH_BOAT; MORTAR_AND_PESTLE is the only entry using
	 * LAB_CERAMIC.
	 */
	class_2248 BIOHAZARD_WASTE_BIN = Mod.REGISTRY.blockWithItem(
		"biohazard_waste_bin",
		class_4970.class_2251.method_9637()
			.method_9632(2.5F)
			.method_31710(class_3620.field_15978)
			.method_9626(ModSounds.LAB_POLYMER)
			.method_22488(),
		BiohazardWasteBinBlock::new
	);
	class_2248 BIOHAZARD_WASTE_BAG = Mod.REGISTRY.blockWithItem(
		"biohazard_waste_bag",
		class_4970.class_2251.method_9637()
			.method_9632(0.2f)
			.method_9626(class_2498.field_11543)
			.method_31710(class_3620.field_16020)
			.method_22488(),
		BiohazardWasteBagBlock::new
	);

	/**
	 * Calling this static method first makes the JVM initialize the interface, so all twenty-one
	 * field registrations above finish before these lines run. Each id repeats the string used for
	 * its field, and every field has exactly one blockType call here.
	 */
	static void init() {
		Mod.REGISTRY.blockType("scale", BalanceBlock.CODEC);
		Mod.REGISTRY.blockType("weigh_boat", WeighBoatBlock.CODEC);
		Mod.REGISTRY.blockType("centrifuge", CentrifugeBlock.CODEC);
		Mod.REGISTRY.blockType("ring_stand", TitrationStandBlock.CODEC);
		Mod.REGISTRY.blockType("microscope", MicroscopeBlock.CODEC);
		Mod.REGISTRY.blockType("petri_dish", CulturePlateBlock.CODEC);
		Mod.REGISTRY.blockType("test_tube_rack", TestTubeRackBlock.CODEC);
		Mod.REGISTRY.blockType("beaker", BeakerBlock.CODEC);
		Mod.REGISTRY.blockType("graduated_cylinder", BeakerBlock.CODEC);
		Mod.REGISTRY.blockType("erlenmeyer_flask", BeakerBlock.CODEC);
		Mod.REGISTRY.blockType("volumetric_flask", BeakerBlock.CODEC);
		Mod.REGISTRY.blockType("eudiometer", EudiometerBlock.CODEC);
		Mod.REGISTRY.blockType("reagent_bottle", ReagentBottleBlock.CODEC);
		Mod.REGISTRY.blockType("hotplate", HotplateBlock.CODEC);
		Mod.REGISTRY.blockType("diffractometer", DiffractometerBlock.CODEC);
		Mod.REGISTRY.blockType("spectrometer", SpectrometerBlock.CODEC);
		Mod.REGISTRY.blockType("mortar_and_pestle", MortarAndPestleBlock.CODEC);
		Mod.REGISTRY.blockType("bunsen_burner", BunsenBurnerBlock.CODEC);
		Mod.REGISTRY.blockType("cooling_basin", CoolingBasinBlock.CODEC);
		Mod.REGISTRY.blockType("biohazard_waste_bin", BiohazardWasteBinBlock.CODEC);
		Mod.REGISTRY.blockType("biohazard_waste_bag", BiohazardWasteBagBlock.CODEC);
	}

	/**
	 * Gives one VesselProfile to both halves: the block lambda builds LabVesselBlock with it, and
	 * the item factory, handed the registered block and item settings, builds LabVesselItem with
	 * it. The block from the first call is returned, so the caller's field holds it.
	 */
	private static class_2248 vessel(String name, VesselProfile profile) {
		class_2248 block = Mod.REGISTRY.block(
			name,
			class_4970.class_2251.method_9637()
				.method_9632(0f)
				.method_9618()
				.method_9626(ModSounds.GLASSWARE)
				.method_50012(class_3619.field_15971)
				.method_31710(class_3620.field_16008)
				.method_22488(),
			settings -> new LabVesselBlock(settings, profile)
		);
		// Must follow the block registration, because block is passed in as an argument.
		Mod.REGISTRY.item(
			name,
			block,
			new class_1792.class_1793(),
			(registeredBlock, itemSettings) -> new LabVesselItem(registeredBlock, itemSettings, profile)
		);
		return block;
	}

	/**
	 * Same glassware settings as vessel(), but the block comes from BeakerBlock::new, which gets
	 * no profile here, while the item is a LabVesselItem with VesselProfile.BEAKER.
	 */
	private static class_2248 beaker() {
		class_2248 block = Mod.REGISTRY.block(
			"beaker",
			class_4970.class_2251.method_9637()
				.method_9632(0f)
				.method_9618()
				.method_9626(ModSounds.GLASSWARE)
				.method_50012(class_3619.field_15971)
				.method_31710(class_3620.field_16008)
				.method_22488(),
			BeakerBlock::new
		);
		Mod.REGISTRY.item(
			"beaker",
			block,
			new class_1792.class_1793(),
			(registeredBlock, itemSettings) -> new LabVesselItem(registeredBlock, itemSettings, VesselProfile.BEAKER)
		);
		return block;
	}

	/**
	 * The item settings pass 16 to method_7889 and preset
	 * ModDataComponentTypes.REAGENT_BOTTLE_CAP_COLOR to ReagentBottleCapColor.DEFAULT through
	 * method_57349; Mod calls ModDataComponentTypes.init() before ModBlocks.init(), so that type
	 * is set up first.
	 */
	private static class_2248 reagentBottle() {
		class_2248 block = Mod.REGISTRY.block(
			"reagent_bottle",
			class_4970.class_2251.method_9637()
				.method_9632(0f)
				.method_9618()
				.method_9626(ModSounds.GLASSWARE)
				.method_50012(class_3619.field_15971)
				.method_31710(class_3620.field_16008)
				.method_22488(),
			ReagentBottleBlock::new
		);
		Mod.REGISTRY.item(
			"reagent_bottle",
			block,
			new class_1792.class_1793()
				.method_7889(16)
				.method_57349(ModDataComponentTypes.REAGENT_BOTTLE_CAP_COLOR, ReagentBottleCapColor.DEFAULT),
			ReagentBottleItem::new
		);
		return block;
	}

	/**
	 * Like reagentBottle(), but with EudiometerBlock and EudiometerItem::new and no preset
	 * component; its item settings also pass 16 to method_7889.
	 */
	private static class_2248 eudiometer() {
		class_2248 block = Mod.REGISTRY.block(
			"eudiometer",
			class_4970.class_2251.method_9637()
				.method_9632(0f)
				.method_9618()
				.method_9626(ModSounds.GLASSWARE)
				.method_50012(class_3619.field_15971)
				.method_31710(class_3620.field_16008)
				.method_22488(),
			EudiometerBlock::new
		);
		Mod.REGISTRY.item(
			"eudiometer",
			block,
			new class_1792.class_1793()
				.method_7889(16),
			EudiometerItem::new
		);
		// Returns the block from the first registration call, as every helper does, so the
		// EUDIOMETER field holds the registered block.
		return block;
	}
}

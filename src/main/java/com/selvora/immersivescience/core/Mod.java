/*
 * Runs the mod's startup: onInitialize calls each holder type's init() in a fixed order, then
 * registers the disease argument serializer, the command tree and four server event listeners. The
 * shown holder types call the shared REGISTRY helper while their static fields initialize, and
 * id() builds their namespaced identifiers from ID.
 */
package com.selvora.immersivescience.core;

import com.selvora.immersivescience.common.command.DiseaseArgumentType;
import com.selvora.immersivescience.common.command.ImmersiveScienceCommand;
import com.selvora.immersivescience.common.disease.DiseaseMutator;
import com.selvora.immersivescience.common.event.DamageContactSpreadEvent;
import com.selvora.immersivescience.common.event.ExplosiveDamageEvent;
import com.selvora.immersivescience.common.event.HazmatDamageEvent;
import com.selvora.immersivescience.common.event.ImmunityResetOnDeathEvent;
import com.selvora.immersivescience.core.chemistry.ModReactionDefinitions;
import com.selvora.immersivescience.core.disease.ModDiseaseEffects;
import com.selvora.immersivescience.core.pharma.ModMedicationEffects;
import com.selvora.immersivescience.core.recipe.ModRecipeSerializers;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.class_2319;
import net.minecraft.class_2960;

public class Mod implements ModInitializer {
	public static final String ID = "immersive-science";
	public static final ModRegistryHelper REGISTRY = new ModRegistryHelper();

	/**
	 * Pairs the ID namespace with path through class_2960.method_60655; id("beaker") pairs
	 * "immersive-science" with "beaker".
	 */
	public static class_2960 id(String path) {
		return class_2960.method_60655(ID, path);
	}

	@Override
	public void onInitialize() {
		// Invoking a static method makes the JVM initialize that interface, which evaluates its
		// static fields and runs their registrations; for interfaces with an empty init(), such as
		// ModArmorMaterials, that is the call's only effect. ModSounds and ModDataComponentTypes,
		// read by ModBlocks, come before it, and ModBlocks comes before ModBlockEntities.
		ModRegistries.init();
		ModSounds.init();
		ModEntityAttributes.init();
		ModDiseaseEffects.init();
		ModMedicationEffects.init();
		ModReactionDefinitions.init();
		ModDataComponentTypes.init();
		ModArmorMaterials.init();
		ModBlocks.init();
		ModItems.init();
		ModParticleTypes.init();
		ModBlockEntities.init();
		ModItemGroups.init();
		ModRecipeSerializers.init();
		ModNetworking.init();
		ModGameRules.init();
		ModAttachmentTypes.init();
		DiseaseMutator.init();
		REGISTRY.argumentSerializer(
			"disease",
			DiseaseArgumentType.class,
			class_2319.method_41998(DiseaseArgumentType::disease)
		);

		CommandRegistrationCallback.EVENT.register(
			(dispatcher, registryAccess, environment) -> ImmersiveScienceCommand.register(dispatcher, registryAccess));

		// Two listeners share AFTER_DAMAGE, while HazmatDamageEvent alone goes on ALLOW_DAMAGE,
		// where Fabric lets a listener cancel the damage.
		ServerLivingEntityEvents.AFTER_DAMAGE.register(ExplosiveDamageEvent.INSTANCE);
		ServerLivingEntityEvents.AFTER_DAMAGE.register(DamageContactSpreadEvent.INSTANCE);
		ServerLivingEntityEvents.ALLOW_DAMAGE.register(HazmatDamageEvent.INSTANCE);
		ServerPlayerEvents.AFTER_RESPAWN.register(ImmunityResetOnDeathEvent.INSTANCE);
	}
}

/*
 * Registers every network payload codec in both directions, installs a server receiver for each
 * client-to-server payload, and on each player join sends the element mapping to that client and
 * reconciles recipe unlocks. The codec tables from initS2C and initC2S are filled first because
 * receivers and sends rely on them. Most receivers check the payload's numbers and string lengths,
 * then the sender's relation to the targeted block position or menu slot, and return early when a
 * check fails. Accepted requests change block entities, item stack data components or per-player
 * components. Most notebook handlers then send a rebuilt LabNotebookItem payload so the open
 * screen redraws, and molecule renames update crystals in every listed player's inventory through
 * refreshKnownMoleculeStructures.
 */
package com.selvora.immersivescience.core;

import com.selvora.immersivescience.common.block.ReagentBottleBlock;
import com.selvora.immersivescience.common.block.SolutionContainer;
import com.selvora.immersivescience.common.block.entity.AbstractBeakerBlockEntity;
import com.selvora.immersivescience.common.block.entity.BalanceBlockEntity;
import com.selvora.immersivescience.common.block.entity.BeakerBlockEntity;
import com.selvora.immersivescience.common.block.entity.BunsenBurnerBlockEntity;
import com.selvora.immersivescience.common.block.entity.CoolingBasinBlockEntity;
import com.selvora.immersivescience.common.block.entity.HotplateBlockEntity;
import com.selvora.immersivescience.common.block.entity.MicroscopeBlockEntity;
import com.selvora.immersivescience.common.block.entity.SpectrometerBlockEntity;
import com.selvora.immersivescience.common.block.entity.TitrationStandBlockEntity;
import com.selvora.immersivescience.common.cca.ChemistryResearchComponent;
import com.selvora.immersivescience.common.cca.DiseaseKnowledgeComponent;
import com.selvora.immersivescience.common.cca.DiseaseStorageComponent;
import com.selvora.immersivescience.common.cca.ElementKnowledgeComponent;
import com.selvora.immersivescience.common.cca.GloveEquipmentComponent;
import com.selvora.immersivescience.common.cca.MedicationKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MedicationStorageComponent;
import com.selvora.immersivescience.common.cca.MoleculeKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.cca.TransferIncrementPreferenceComponent;
import com.selvora.immersivescience.common.cca.WearableHeightPreferenceComponent;
import com.selvora.immersivescience.common.cca.WorldElementMappingComponent;
import com.selvora.immersivescience.common.chemistry.analysis.ElementSpeciesCollector;
import com.selvora.immersivescience.common.chemistry.presentation.SubstanceNames;
import com.selvora.immersivescience.common.chemistry.vessel.HandheldFlaskMixing;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.component.CuvetteSampleComponent;
import com.selvora.immersivescience.common.component.DeliveryTubeValveComponent;
import com.selvora.immersivescience.common.component.DirtyGearComponent;
import com.selvora.immersivescience.common.component.GoggleHeightComponent;
import com.selvora.immersivescience.common.component.LabCoatButtonedComponent;
import com.selvora.immersivescience.common.component.ManualStirringComponent;
import com.selvora.immersivescience.common.component.MaskHeightComponent;
import com.selvora.immersivescience.common.component.MedicationComponent;
import com.selvora.immersivescience.common.component.PipetteAmountComponent;
import com.selvora.immersivescience.common.component.SampleComponent;
import com.selvora.immersivescience.common.component.ScoopulaAmountComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.disease.Disease;
import com.selvora.immersivescience.common.item.LabNotebookItem;
import com.selvora.immersivescience.common.item.LabVesselItem;
import com.selvora.immersivescience.common.item.ReagentBottleItem;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.network.AdjustDeliveryTubeRouteC2SPayload;
import com.selvora.immersivescience.common.network.AdjustDeliveryTubeValveC2SPayload;
import com.selvora.immersivescience.common.network.AdjustHotplateTemperatureC2SPayload;
import com.selvora.immersivescience.common.network.AdjustScaleIncrementC2SPayload;
import com.selvora.immersivescience.common.network.AdjustScaleTargetC2SPayload;
import com.selvora.immersivescience.common.network.AdjustTitrationDoseC2SPayload;
import com.selvora.immersivescience.common.network.AlternateLabUseC2SPayload;
import com.selvora.immersivescience.common.network.AnalyzeSpectrographC2SPayload;
import com.selvora.immersivescience.common.network.ChemistryTextbookScreenS2CPayload;
import com.selvora.immersivescience.common.network.ClearPinnedGuideC2SPayload;
import com.selvora.immersivescience.common.network.IdentifyMoleculesC2SPayload;
import com.selvora.immersivescience.common.network.LabNotebookScreenS2CPayload;
import com.selvora.immersivescience.common.network.MicroscopeScreenS2CPayload;
import com.selvora.immersivescience.common.network.MoleculeToastS2CPayload;
import com.selvora.immersivescience.common.network.NameDiseaseC2SPayload;
import com.selvora.immersivescience.common.network.OverdoseToastS2CPayload;
import com.selvora.immersivescience.common.network.PinSourceGuideC2SPayload;
import com.selvora.immersivescience.common.network.ReagentBottleLabelScreenS2CPayload;
import com.selvora.immersivescience.common.network.RecoveryToastS2CPayload;
import com.selvora.immersivescience.common.network.RenameDiseaseC2SPayload;
import com.selvora.immersivescience.common.network.RenameMedicationC2SPayload;
import com.selvora.immersivescience.common.network.RenameMoleculeC2SPayload;
import com.selvora.immersivescience.common.network.RenameReagentBottleC2SPayload;
import com.selvora.immersivescience.common.network.RequestNotebookPageC2SPayload;
import com.selvora.immersivescience.common.network.ResearchToastS2CPayload;
import com.selvora.immersivescience.common.network.ResetAttackS2CPayload;
import com.selvora.immersivescience.common.network.SelectProtocolC2SPayload;
import com.selvora.immersivescience.common.network.SetGoggleHeightC2SPayload;
import com.selvora.immersivescience.common.network.SetMaskHeightC2SPayload;
import com.selvora.immersivescience.common.network.SetPipetteAmountC2SPayload;
import com.selvora.immersivescience.common.network.SetScoopulaAmountC2SPayload;
import com.selvora.immersivescience.common.network.SetVesselMarkC2SPayload;
import com.selvora.immersivescience.common.network.ShareNotebookEntryC2SPayload;
import com.selvora.immersivescience.common.network.SicknessToastS2CPayload;
import com.selvora.immersivescience.common.network.SpectrometerActionC2SPayload;
import com.selvora.immersivescience.common.network.SpectrometerScreenS2CPayload;
import com.selvora.immersivescience.common.network.SwirlFlaskC2SPayload;
import com.selvora.immersivescience.common.network.ThermometerS2CPayload;
import com.selvora.immersivescience.common.network.ToggleGloveEquipmentC2SPayload;
import com.selvora.immersivescience.common.network.ToggleLabCoatButtonedC2SPayload;
import com.selvora.immersivescience.common.network.ToggleProtocolBookmarkC2SPayload;
import com.selvora.immersivescience.common.network.ToggleReactionBookmarkC2SPayload;
import com.selvora.immersivescience.common.network.VaccinationToastS2CPayload;
import com.selvora.immersivescience.common.network.VerifyReagentBottleC2SPayload;
import com.selvora.immersivescience.common.network.WorldElementMappingS2CPayload;
import com.selvora.immersivescience.common.progression.ChemistryMilestones;
import com.selvora.immersivescience.common.util.AlternateUseBlock;
import com.selvora.immersivescience.common.util.ReagentBottleLabeling;

import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_7923;
import net.minecraft.class_9129;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Holds only static methods: init is the single non-private entry point, and the other methods are
 * private helpers it calls.
 */
public interface ModNetworking {
	/**
	 * Order matters: both codec tables are filled before registerServerReceivers runs and before
	 * the join listener can send WorldElementMappingS2CPayload.
	 */
	static void init() {
		initS2C(PayloadTypeRegistry.playS2C());
		initC2S(PayloadTypeRegistry.playC2S());
		registerServerReceivers();
	
		// Runs for each player that joins. The mapping is a component on server.method_30002(),
		// shared by all players. ensureGenerated runs before getIdentities so the identities exist
		// when they are read. The full identity list is sent on every join, not only the first.
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			WorldElementMappingComponent mapping = WorldElementMappingComponent.get(server.method_30002());
			mapping.ensureGenerated();
			sender.sendPacket(new WorldElementMappingS2CPayload(mapping.getIdentities()));
			// Recipe unlock reconciliation runs for handler.field_14140 after the mapping payload
			// has been queued.
			ChemistryMilestones.reconcileRecipeUnlocks(handler.field_14140);
		});
	}

	/**
	 * Server-to-client codecs, each payload ID paired with its own CODEC. Every payload this code
	 * passes to ServerPlayNetworking.send, such as the notebook, spectrometer and element mapping
	 * payloads, needs its entry here, because Fabric encodes outgoing payloads through this
	 * registry.
	 */
	private static void initS2C(PayloadTypeRegistry<class_9129> registry) {
		registry.register(MicroscopeScreenS2CPayload.ID, MicroscopeScreenS2CPayload.CODEC);
		registry.register(SicknessToastS2CPayload.ID, SicknessToastS2CPayload.CODEC);
		registry.register(RecoveryToastS2CPayload.ID, RecoveryToastS2CPayload.CODEC);
		registry.register(ThermometerS2CPayload.ID, ThermometerS2CPayload.CODEC);
		registry.register(ResetAttackS2CPayload.ID, ResetAttackS2CPayload.CODEC);
		registry.register(MoleculeToastS2CPayload.ID, MoleculeToastS2CPayload.CODEC);
		registry.register(ResearchToastS2CPayload.ID, ResearchToastS2CPayload.CODEC);
		registry.register(VaccinationToastS2CPayload.ID, VaccinationToastS2CPayload.CODEC);
		registry.register(OverdoseToastS2CPayload.ID, OverdoseToastS2CPayload.CODEC);
		registry.register(LabNotebookScreenS2CPayload.ID, LabNotebookScreenS2CPayload.CODEC);
		registry.register(ChemistryTextbookScreenS2CPayload.ID, ChemistryTextbookScreenS2CPayload.CODEC);
		registry.register(WorldElementMappingS2CPayload.ID, WorldElementMappingS2CPayload.CODEC);
		registry.register(ReagentBottleLabelScreenS2CPayload.ID, ReagentBottleLabelScreenS2CPayload.CODEC);
		registry.register(SpectrometerScreenS2CPayload.ID, SpectrometerScreenS2CPayload.CODEC);
	}

	/**
	 * Client-to-server codecs. The 31 types registered here match the receivers in
	 * registerServerReceivers one for one. A new C2S payload needs both an entry here, so the
	 * server can decode it, and a receiver below.
	 */
	private static void initC2S(PayloadTypeRegistry<class_9129> registry) {
		registry.register(NameDiseaseC2SPayload.ID, NameDiseaseC2SPayload.CODEC);
		registry.register(IdentifyMoleculesC2SPayload.ID, IdentifyMoleculesC2SPayload.CODEC);
		registry.register(SetGoggleHeightC2SPayload.ID, SetGoggleHeightC2SPayload.CODEC);
		registry.register(SetMaskHeightC2SPayload.ID, SetMaskHeightC2SPayload.CODEC);
		registry.register(ToggleLabCoatButtonedC2SPayload.ID, ToggleLabCoatButtonedC2SPayload.CODEC);
		registry.register(RenameMoleculeC2SPayload.ID, RenameMoleculeC2SPayload.CODEC);
		registry.register(RenameDiseaseC2SPayload.ID, RenameDiseaseC2SPayload.CODEC);
		registry.register(RenameMedicationC2SPayload.ID, RenameMedicationC2SPayload.CODEC);
		registry.register(SetScoopulaAmountC2SPayload.ID, SetScoopulaAmountC2SPayload.CODEC);
		registry.register(SetPipetteAmountC2SPayload.ID, SetPipetteAmountC2SPayload.CODEC);
		registry.register(RequestNotebookPageC2SPayload.ID, RequestNotebookPageC2SPayload.CODEC);
		registry.register(SelectProtocolC2SPayload.ID, SelectProtocolC2SPayload.CODEC);
		registry.register(ToggleProtocolBookmarkC2SPayload.ID, ToggleProtocolBookmarkC2SPayload.CODEC);
		registry.register(ToggleReactionBookmarkC2SPayload.ID, ToggleReactionBookmarkC2SPayload.CODEC);
		registry.register(ShareNotebookEntryC2SPayload.ID, ShareNotebookEntryC2SPayload.CODEC);
		registry.register(AdjustScaleTargetC2SPayload.ID, AdjustScaleTargetC2SPayload.CODEC);
		registry.register(AdjustScaleIncrementC2SPayload.ID, AdjustScaleIncrementC2SPayload.CODEC);
		registry.register(AdjustTitrationDoseC2SPayload.ID, AdjustTitrationDoseC2SPayload.CODEC);
		registry.register(AdjustDeliveryTubeValveC2SPayload.ID, AdjustDeliveryTubeValveC2SPayload.CODEC);
		registry.register(AdjustDeliveryTubeRouteC2SPayload.ID, AdjustDeliveryTubeRouteC2SPayload.CODEC);
		registry.register(AdjustHotplateTemperatureC2SPayload.ID, AdjustHotplateTemperatureC2SPayload.CODEC);
		registry.register(AlternateLabUseC2SPayload.ID, AlternateLabUseC2SPayload.CODEC);
		registry.register(ToggleGloveEquipmentC2SPayload.ID, ToggleGloveEquipmentC2SPayload.CODEC);
		registry.register(SetVesselMarkC2SPayload.ID, SetVesselMarkC2SPayload.CODEC);
		registry.register(PinSourceGuideC2SPayload.ID, PinSourceGuideC2SPayload.CODEC);
		registry.register(ClearPinnedGuideC2SPayload.ID, ClearPinnedGuideC2SPayload.CODEC);
		registry.register(AnalyzeSpectrographC2SPayload.ID, AnalyzeSpectrographC2SPayload.CODEC);
		registry.register(SwirlFlaskC2SPayload.ID, SwirlFlaskC2SPayload.CODEC);
		registry.register(RenameReagentBottleC2SPayload.ID, RenameReagentBottleC2SPayload.CODEC);
		registry.register(VerifyReagentBottleC2SPayload.ID, VerifyReagentBottleC2SPayload.CODEC);
		registry.register(SpectrometerActionC2SPayload.ID, SpectrometerActionC2SPayload.CODEC);
	}

	/**
	 * Installs one global receiver per client-to-server payload, and each handler acts for
	 * ctx.player(), the sender. Handlers that target a block pass its position through
	 * player.method_56093(pos, 1d) before acting on it. Handlers that target a menu slot first
	 * require the screen handler's method_40442 to accept the index, and only then does
	 * method_7611 fetch the slot.
	 */
	private static void registerServerReceivers() {
		// Handles spectrometer actions. The position must pass method_56093 and hold a
		// SpectrometerBlockEntity; otherwise the packet is dropped. Each action passes the
		// client's session nonce to the block entity. Characterize also passes the chosen unknown
		// ordinal, and element printing passes a session index.
		ServerPlayNetworking.registerGlobalReceiver(SpectrometerActionC2SPayload.ID, (payload, ctx) -> {
			class_3222 player = ctx.player();
			if (!player.method_56093(payload.pos(), 1d)) {
				return;
			}
			class_2586 blockEntity = player.method_5770().method_8321(payload.pos());
			if (!(blockEntity instanceof SpectrometerBlockEntity spectrometer)) {
				return;
			}
			switch (payload.action()) {
				case CHARACTERIZE -> spectrometer.startCharacterization(player, payload.sessionNonce(), payload.unknownOrdinal());
				case PRINT_MOLECULAR -> spectrometer.printMolecular(player, payload.sessionNonce());
				case PRINT_ELEMENT -> spectrometer.printElementBySessionIndex(player, payload.sessionNonce(), payload.sessionIndex());
				// VIEW_RESULTS is the only action that calls validateSessionAction here, and
				// nothing is sent if it rejects the nonce. A null from buildScreenPayload also
				// means no refresh reaches the client.
				case VIEW_RESULTS -> {
					if (!spectrometer.validateSessionAction(player, payload.sessionNonce())) {
						return;
					}
					SpectrometerScreenS2CPayload refreshed = spectrometer.buildScreenPayload(player);
					if (refreshed != null) {
						ServerPlayNetworking.send(player, refreshed);
					}
				}
				// Any other action value is ignored.
				default -> {
				}
			}
		});

		// Names the disease on a microscope slide. Only the length is checked here, capped at 50
		// characters, so an empty name passes, unlike RenameDisease, which refuses blank names.
		ServerPlayNetworking.registerGlobalReceiver(NameDiseaseC2SPayload.ID, (payload, ctx) -> {
			String name = payload.name();
			class_2338 pos = payload.microscopePos();
			class_3222 player = ctx.player();

			// The length check runs before the world lookup, so oversized names never reach the
			// block entity.
			if (name.length() > 50 || !player.method_56093(pos, 1d))
				return;

			if (player.method_5770().method_8321(pos) instanceof MicroscopeBlockEntity blockEntity) {
				UUID uuid = payload.uuid();
				SampleComponent sample = blockEntity.getSlide().method_57824(ModDataComponentTypes.SAMPLE);
				// The request ends if the slide has no SAMPLE data or its sample list lacks this
				// uuid. This ties the name to a disease whose sample is actually on the slide at
				// that position.
				if (sample == null || !sample.sample().contains(uuid)) {
					return;
				}

				var diseaseStorage = DiseaseStorageComponent.get(player);
				Disease disease = diseaseStorage.get(uuid);

				// The Disease comes from the sender's own DiseaseStorageComponent and may be
				// missing; then neither the name nor the slide label changes. setName changes the
				// stored Disease in place, and updateSlideLabel runs afterwards so the label picks
				// up the new name.
				if (disease != null) {
					disease.setName(name);
					blockEntity.updateSlideLabel();
				}
			}
		});

		// Refreshes what the sender's knowledge reveals about a substance. payload.place() holds
		// either a menu slot index (left) or a point on a block face (right), and only one of the
		// two branches runs.
		ServerPlayNetworking.registerGlobalReceiver(IdentifyMoleculesC2SPayload.ID, (payload, ctx) -> {
			class_3222 player = ctx.player();
			// Inventory slot case
			payload.place().ifLeft(slotIndex -> {
				var screenhandler = player.field_7512;
				if (!screenhandler.method_40442(slotIndex)) {
					return;
				}
				class_1735 slot = screenhandler.method_7611(slotIndex);
				class_1799 stack = slot.method_7677();
				// solutionForAnalysis returns null when the stack has no cuvette solution to
				// analyze; only then are crystal data and medication data tried, in that order. A
				// cuvette stack skips both and goes to updateStoredSolutions below.
				SolutionComponent analyzedSolution = CuvetteSampleComponent.solutionForAnalysis(stack);
				if (analyzedSolution == null) {
					CrystalComponent crystal = stack.method_57824(ModDataComponentTypes.CRYSTAL);
					if (crystal != null) {
						// update(player) gives the crystal as this player's knowledge shows it. It
						// is written back only when it differs, so unchanged stacks are not
						// flagged through method_7668.
						CrystalComponent newCrystal = crystal.update(player);
						boolean shouldDirty = false;
						if (!crystal.equals(newCrystal)) {
							stack.method_57379(ModDataComponentTypes.CRYSTAL, newCrystal);
							shouldDirty = true;
						}
						// fullKnownMolecule comes from the sender's MoleculeStorageComponent.
						// allElementsKnown is true only when that molecule exists and every
						// element species ElementSpeciesCollector finds in it is in the sender's
						// ElementKnowledgeComponent. An empty species list yields true, because
						// allMatch on an empty stream is true.
						Molecule fullKnownMolecule = MoleculeStorageComponent.get(player).get(crystal.uuid());
						boolean allElementsKnown = fullKnownMolecule != null
								&& ElementSpeciesCollector.collect(fullKnownMolecule).stream()
										.allMatch(ElementKnowledgeComponent.get(player)::contains);
						// The structure graph is attached only when the molecule is fully known,
						// the updated crystal carries a molecule, and all its elements are known;
						// an existing MOLECULE_STRUCTURE is left as is. Example: a fully known
						// molecule with one unknown element fails here and takes the else branch,
						// which strips the structure. If everything is known but
						// newCrystal.molecule() is empty, neither branch runs and any existing
						// structure stays.
						if (MoleculeKnowledgeComponent.get(player).isFullyKnown(crystal.uuid())
								&& newCrystal.molecule().isPresent() && allElementsKnown && fullKnownMolecule != null) {
							if (!stack.method_57826(ModDataComponentTypes.MOLECULE_STRUCTURE)) {
								stack.method_57379(ModDataComponentTypes.MOLECULE_STRUCTURE, fullKnownMolecule);
								shouldDirty = true;
							}
						} else if (
								(!MoleculeKnowledgeComponent.get(player).isFullyKnown(crystal.uuid()) || !allElementsKnown)
										&& stack.method_57826(ModDataComponentTypes.MOLECULE_STRUCTURE)) {
							stack.method_57381(ModDataComponentTypes.MOLECULE_STRUCTURE);
							shouldDirty = true;
						}
						// method_7668 runs at most once, and only if crystal or structure data
						// changed. The crystal path then returns, so the medication checks never
						// run for a crystal.
						if (shouldDirty) {
							slot.method_7668();
						}
						return;
					}
					MedicationComponent medication = stack.method_57824(ModDataComponentTypes.MEDICATION);
					if (medication == null) {
						return;
					}
					// If the medication's molecule is in the sender's storage, it is taught with
					// learn, not learnFull. This happens before update(player) reads the
					// knowledge, so the refreshed medication can reflect the molecule just
					// learned.
					if (MoleculeStorageComponent.get(player).contains(medication.moleculeUuid())) {
						MoleculeKnowledgeComponent.get(player).learn(medication.moleculeUuid());
					}
					MedicationComponent newMedication = medication.update(player);
					if (!medication.equals(newMedication)) {
						stack.method_57379(ModDataComponentTypes.MEDICATION, newMedication);
						slot.method_7668();
					}
					return;
				}

				// updateStoredSolutions applies solution.update(player) to each solution the
				// cuvette stack holds and reports whether any changed. The slot is flagged only
				// then.
				boolean shouldDirty = CuvetteSampleComponent.updateStoredSolutions(stack, solution -> solution.update(player));
				if (shouldDirty) {
					slot.method_7668();
				}
			// World block face case
			}).ifRight(pos -> {
				// Block case: the client's point becomes a block position for the method_56093
				// check. It is then rebuilt into a hit result with player.method_5735() so the
				// SolutionContainer can pick the solution at that point. The request ends on a
				// null solution there, and the new solution is stored only when update(player)
				// changed it.
				class_2338 blockpos = class_2338.method_49638(pos);
				if (player.method_56093(blockpos, 1d)) {
					class_3218 world = (class_3218) player.method_5770();
					class_2680 state = world.method_8320(blockpos);
					// Only blocks whose block class implements SolutionContainer are handled; any
					// other block ends the request silently.
					if (state.method_26204() instanceof SolutionContainer sc) {
						class_3965 hitResult = class_3965.method_17778(pos,
								player.method_5735(), blockpos);
						SolutionComponent solution = sc.getSolutionAt(world, state, hitResult);
						if (solution != null) {
							SolutionComponent newSolution = solution.update(player);
							if (!solution.equals(newSolution)) {
								sc.setSolutionAt(world, state, hitResult, newSolution);
							}
						}
					}
				}
			});

		});

		// Sets goggle height on a stack in the open menu. The height must lie in
		// GoggleHeightComponent.MIN..MAX inclusive, and the stack must already carry
		// GOGGLE_HEIGHT, so an item without that component is never given one. The accepted height
		// is also saved as the sender's goggle preference.
		ServerPlayNetworking.registerGlobalReceiver(SetGoggleHeightC2SPayload.ID, (payload, ctx) -> {
			int height = payload.height();
			class_3222 player = ctx.player();
			var screenhandler = player.field_7512;
			if (!(height < GoggleHeightComponent.MIN || height > GoggleHeightComponent.MAX) && screenhandler.method_40442(payload.slot())) {
				var slot = screenhandler.method_7611(payload.slot());
				if (slot.method_7677().method_57826(ModDataComponentTypes.GOGGLE_HEIGHT)) {
					slot.method_7677().method_57379(ModDataComponentTypes.GOGGLE_HEIGHT, new GoggleHeightComponent(height));
					slot.method_7668();
					WearableHeightPreferenceComponent.get(player).setGoggleHeight(height);
				}
			}
		});

		// Same flow as the goggles, for MASK_HEIGHT bounded by MaskHeightComponent.MIN..MAX
		// inclusive, with the value saved as the mask height preference.
		ServerPlayNetworking.registerGlobalReceiver(SetMaskHeightC2SPayload.ID, (payload, ctx) -> {
			int height = payload.height();
			class_3222 player = ctx.player();
			var screenhandler = player.field_7512;
			if (!(height < MaskHeightComponent.MIN || height > MaskHeightComponent.MAX) && screenhandler.method_40442(payload.slot())) {
				var slot = screenhandler.method_7611(payload.slot());
				if (slot.method_7677().method_57826(ModDataComponentTypes.MASK_HEIGHT)) {
					slot.method_7677().method_57379(ModDataComponentTypes.MASK_HEIGHT, new MaskHeightComponent(height));
					slot.method_7668();
					WearableHeightPreferenceComponent.get(player).setMaskHeight(height);
				}
			}
		});

		// The stop index must be 0..ScoopulaAmountComponent.MAX inclusive. It is written onto the
		// stack only if the stack already has SCOOPULA_AMOUNT.
		ServerPlayNetworking.registerGlobalReceiver(SetScoopulaAmountC2SPayload.ID, (payload, ctx) -> {
			int index = payload.stopIndex();
			class_3222 player = ctx.player();
			var screenHandler = player.field_7512;
			if (index < 0 || index > ScoopulaAmountComponent.MAX || !screenHandler.method_40442(payload.slot()))
				return;
			var slot = screenHandler.method_7611(payload.slot());
			if (slot.method_7677().method_57826(ModDataComponentTypes.SCOOPULA_AMOUNT)) {
				slot.method_7677().method_57379(ModDataComponentTypes.SCOOPULA_AMOUNT, new ScoopulaAmountComponent(index));
				slot.method_7668();
			}
		});

		// Unlike the scoopula, the pipette stop index is kept in the sender's
		// TransferIncrementPreferenceComponent, not on the stack. The slot only has to hold the
		// PIPETTE item, and the stack itself is left untouched.
		ServerPlayNetworking.registerGlobalReceiver(SetPipetteAmountC2SPayload.ID, (packet, ctx) -> {
			int index = packet.stopIndex();
			var screenHandler = ctx.player().field_7512;
			if (index < 0 || index > PipetteAmountComponent.MAX || !screenHandler.method_40442(packet.slot())) {
				return;
			}
			var slot = screenHandler.method_7611(packet.slot());
			if (slot.method_7677().method_31574(ModItems.PIPETTE)) {
				TransferIncrementPreferenceComponent.get(ctx.player()).setPipetteStopIndex(index);
			}
		});

		// Only the eight steps ±10, ±100, ±1000 and ±10000 mg are accepted; any other delta is
		// dropped. The sender must also pass method_56093 for the position and have a SCOOPULA as
		// method_6047(), and the block entity there must be a BalanceBlockEntity.
		ServerPlayNetworking.registerGlobalReceiver(AdjustScaleTargetC2SPayload.ID, (payload, ctx) -> {
			int delta = payload.deltaMilligrams();
			if (delta == -10 || delta == 10 || delta == -100 || delta == 100 ||
					delta == -1000 || delta == 1000 || delta == -10000 || delta == 10000) {
				if (ctx.player().method_56093(payload.pos(), 1d) &&
						ctx.player().method_6047().method_31574(ModItems.SCOOPULA)) {
					class_2586 blockEntity = ctx.player().method_5770().method_8321(payload.pos());
					if (blockEntity instanceof BalanceBlockEntity scale) {
						scale.adjustTarget(delta);
					}
				}
			}
		});

		// Direction ±1 moves the sender's scale increment index. No block is involved, only the
		// SCOOPULA in method_6047(). The message divides milligrams by 1000 and shows three
		// decimals in Locale.ROOT, so 250 mg shows as "0.250 g" with a dot separator on any server
		// locale.
		ServerPlayNetworking.registerGlobalReceiver(AdjustScaleIncrementC2SPayload.ID, (payload, ctx) -> {
			if (payload.direction() == -1 || payload.direction() == 1) {
				if (ctx.player().method_6047().method_31574(ModItems.SCOOPULA)) {
					TransferIncrementPreferenceComponent prefs = TransferIncrementPreferenceComponent.get(ctx.player());
					prefs.adjustScaleIncrementIndex(payload.direction());
					ctx.player().method_7353(class_2561.method_43469("message.immersive-science.scale_precision",
							new Object[]{String.format(Locale.ROOT, "%.3f g", prefs.getScaleIncrementMilligrams() / 1000.0)}), true);
				}
			}
		});

		// Direction ±1 changes the dose of a titration stand that passes method_56093, but only
		// while its burette slot holds a BURETTE. The message reads isStopcockClosed and
		// getDoseAmount after adjustDose, so it shows the state this adjustment produced.
		ServerPlayNetworking.registerGlobalReceiver(AdjustTitrationDoseC2SPayload.ID, (payload, ctx) -> {
			if (payload.direction() == -1 || payload.direction() == 1) {
				if (ctx.player().method_56093(payload.pos(), 1d)) {
					class_2586 blockEntity = ctx.player().method_5770().method_8321(payload.pos());
					if (blockEntity instanceof TitrationStandBlockEntity stand && stand.getBurette().method_31574(ModItems.BURETTE)) {
						stand.adjustDose(payload.direction(), ctx.player());
						ctx.player().method_7353(class_2561.method_43470(stand.isStopcockClosed()
								? "Burette stopcock: Closed"
								: "Burette drip rate: " + stand.getDoseAmount() + " mB"), true);
					}
				}
			}
		});

		// A beaker's eudiometer delivery tube is tried before a titration stand's tube. The adjust
		// methods report whether they acted. valve stays null, and no message is sent, when
		// neither returns true.
		ServerPlayNetworking.registerGlobalReceiver(AdjustDeliveryTubeValveC2SPayload.ID, (payload, ctx) -> {
			if ((payload.direction() == -1 || payload.direction() == 1)
					&& ctx.player().method_56093(payload.pos(), 1d)) {
				class_2586 blockEntity = ctx.player().method_5770().method_8321(payload.pos());
				DeliveryTubeValveComponent valve = null;
				if (blockEntity instanceof AbstractBeakerBlockEntity beaker
						&& beaker.adjustEudiometerDeliveryTubeTarget(payload.direction())) {
					valve = beaker.getEudiometerDeliveryTubeValve();
				} else if (blockEntity instanceof TitrationStandBlockEntity stand
						&& stand.adjustDeliveryTubeTarget(payload.direction())) {
					valve = stand.getDeliveryTubeValve();
				}
				if (valve != null) {
					ctx.player().method_7353(class_2561.method_43470("Delivery Tube target: " + valve.targetMb() + " mB"), true);
				}
			}
		});

		// Same flow as the valve target, except the route moves one step and its displayName is
		// shown.
		ServerPlayNetworking.registerGlobalReceiver(AdjustDeliveryTubeRouteC2SPayload.ID, (payload, ctx) -> {
			if ((payload.direction() == -1 || payload.direction() == 1)
					&& ctx.player().method_56093(payload.pos(), 1d)) {
				class_2586 blockEntity = ctx.player().method_5770().method_8321(payload.pos());
				DeliveryTubeValveComponent valve = null;
				if (blockEntity instanceof AbstractBeakerBlockEntity beaker
						&& beaker.adjustEudiometerDeliveryTubeRoute(payload.direction())) {
					valve = beaker.getEudiometerDeliveryTubeValve();
				} else if (blockEntity instanceof TitrationStandBlockEntity stand
						&& stand.adjustDeliveryTubeRoute(payload.direction())) {
					valve = stand.getDeliveryTubeValve();
				}
				if (valve != null) {
					ctx.player().method_7353(class_2561.method_43470("Delivery Tube route: " + valve.route().displayName()), true);
				}
			}
		});

		// One ±1 packet drives five devices, tried in this order at the same position: hotplate,
		// Bunsen burner, titration stand with heat source 1, cooling basin, titration stand with
		// heat source 2. The first match adjusts and reports. Example: a stand whose
		// getHeatSource() is 2 fails the first three tests and the basin test, and reaches the
		// last branch. A stand with any other heat source value gets no change and no message.
		ServerPlayNetworking.registerGlobalReceiver(AdjustHotplateTemperatureC2SPayload.ID, (payload, ctx) -> {
			if (payload.direction() == -1 || payload.direction() == 1) {
				if (ctx.player().method_56093(payload.pos(), 1d)) {
					class_2586 blockEntity = ctx.player().method_5770().method_8321(payload.pos());
					if (blockEntity instanceof HotplateBlockEntity hotplate) {
						hotplate.adjustTargetTemperature(payload.direction());
						ctx.player().method_7353(class_2561.method_43469(
								"message.immersive-science.hotplate.target_temperature",
								new Object[]{hotplate.getTargetTemperatureCelsius()}), true);
					} else {
						class_2586 burnerEntity = ctx.player().method_5770().method_8321(payload.pos());
						if (burnerEntity instanceof BunsenBurnerBlockEntity burner) {
							burner.adjustPower(payload.direction());
							ctx.player().method_7353(class_2561.method_43470(
									"Bunsen flame power: " + burner.getPowerLevel() + " / 4"), true);
						} else {
							class_2586 standEntity = ctx.player().method_5770().method_8321(payload.pos());
							// heat source 1: Bunsen burner
							if (standEntity instanceof TitrationStandBlockEntity stand
									&& stand.getHeatSource() == 1) {
								stand.adjustHeatSourcePower(payload.direction());
								ctx.player().method_7353(class_2561.method_43470(
										"Bunsen flame power: " + stand.getHeatSourcePower() + " / 4"), true);
							} else {
								class_2586 basinEntity = ctx.player().method_5770().method_8321(payload.pos());
								if (basinEntity instanceof CoolingBasinBlockEntity basin) {
									basin.adjustTargetTemperature(payload.direction());
									ctx.player().method_7353(class_2561.method_43470(
											"Cooling Basin target: " + basin.getTargetTemperatureCelsius() + "°C"), true);
								} else {
									class_2586 standEntity2 = ctx.player().method_5770().method_8321(payload.pos());
									// heat source 2: cooling basin
									if (standEntity2 instanceof TitrationStandBlockEntity stand2
											&& stand2.getHeatSource() == 2) {
										stand2.adjustCoolingBasinTarget(payload.direction());
										ctx.player().method_7353(class_2561.method_43470(
												"Cooling Basin target: " + stand2.getCoolingBasinTargetCelsius() + "°C"), true);
									}
								}
							}
						}
					}
				}
			}
		});

		// The block state is read first because the ring stand uses hasValidRingStandHit, while
		// other blocks use hasValidHit. The method_56093 check and the AlternateUseBlock test then
		// gate the call, which receives the hit result rebuilt from the payload.
		ServerPlayNetworking.registerGlobalReceiver(AlternateLabUseC2SPayload.ID, (payload, ctx) -> {
			class_2680 state = ctx.player().method_5770().method_8320(payload.pos());
			boolean validHit = state.method_27852(ModBlocks.RING_STAND) ? payload.hasValidRingStandHit() : payload.hasValidHit();
			if (validHit &&
					ctx.player().method_56093(payload.pos(), 1d) &&
					state.method_26204() instanceof AlternateUseBlock alternateUse) {
				alternateUse.immersivescience$onAlternateUse(
						state,
						ctx.player().method_5770(),
						payload.pos(),
						ctx.player(),
						payload.toHitResult()
				);
			}
		});

		// Relabels a reagent bottle block. The label must pass isValidLength, a cap color must be
		// given, the position must pass method_56093, the state must be REAGENT_BOTTLE, and the
		// block entity must be a BeakerBlockEntity.
		ServerPlayNetworking.registerGlobalReceiver(RenameReagentBottleC2SPayload.ID, (payload, ctx) -> {
			class_3222 player = ctx.player();
			class_2680 bottleState = player.method_5770().method_8320(payload.pos());
			if (!ReagentBottleLabeling.isValidLength(payload.label())
					|| payload.capColor() == null
					|| !player.method_56093(payload.pos(), 1d)
					|| !bottleState.method_27852(ModBlocks.REAGENT_BOTTLE)) {
				return;
			}
			if (!(player.method_5770().method_8321(payload.pos()) instanceof BeakerBlockEntity bottle)) {
				return;
			}
			// A label that normalizes to empty sets the identity name to null but still applies
			// the cap color, and the player gets the cleared message instead of the saved one.
			String normalized = ReagentBottleLabeling.normalize(payload.label());
			bottle.setReagentBottleIdentity(normalized.isEmpty() ? null : class_2561.method_43470(normalized), payload.capColor());
			// The block state is rewritten through method_8652 with flag 2 only when the cap color
			// actually changes; an unchanged color leaves the state alone.
			if (bottleState.method_11654(ReagentBottleBlock.CAP_COLOR) != payload.capColor()) {
				player.method_5770().method_8652(payload.pos(),
						bottleState.method_11657(ReagentBottleBlock.CAP_COLOR, payload.capColor()),
						2);
			}
			// The stack from createReagentBottleStack is used only to feed syncVerifiedStockRecord
			// and is never given to the player. bottle.sync() follows the record update.
			class_1799 portableBottle = bottle.createReagentBottleStack();
			ReagentBottleItem.syncVerifiedStockRecord(player, portableBottle);
			bottle.sync();
			player.method_7353(normalized.isEmpty()
					? class_2561.method_43471("message.immersive-science.reagent_bottle.label_cleared")
					: class_2561.method_43469("message.immersive-science.reagent_bottle.label_saved", new Object[]{normalized}), true);
		});

		ServerPlayNetworking.registerGlobalReceiver(VerifyReagentBottleC2SPayload.ID, (payload, ctx) -> {
			// The hand ordinal comes from the client, so it is bounds-checked against
			// class_1268.values() before indexing; an out-of-range value would otherwise throw.
			// The stack in that hand must be a REAGENT_BOTTLE.
			if (payload.handOrdinal() < 0 || payload.handOrdinal() >= class_1268.values().length) {
				return;
			}
			class_1268 hand = class_1268.values()[payload.handOrdinal()];
			if (ctx.player().method_5998(hand).method_31574(ModItems.REAGENT_BOTTLE)) {
				ReagentBottleItem.verifyHeld(ctx.player(), hand);
			}
		});

		// Swaps gloves between the open menu's cursor stack and the sender's glove slot. Putting
		// on needs an empty glove slot and NITRILE_GLOVES on the cursor without DIRTY_GEAR; one
		// item is split off with method_46651(1), and the cursor loses one through method_7934(1).
		// Taking off needs an empty cursor: the worn gloves return marked DIRTY_GEAR with
		// WEARABLE_ID removed, so the first branch refuses to put them back on. Any other
		// combination, such as worn gloves with a non-empty cursor, returns before method_7623.
		ServerPlayNetworking.registerGlobalReceiver(ToggleGloveEquipmentC2SPayload.ID, (payload, ctx) -> {
			var equipment = GloveEquipmentComponent.get(ctx.player());
			class_1799 cursor = ctx.player().field_7512.method_34255();
			class_1799 worn = equipment.getGloves();
			if (worn.method_7960() && cursor.method_31574(ModItems.NITRILE_GLOVES)) {
				if (cursor.method_57826(ModDataComponentTypes.DIRTY_GEAR)) {
					return;
				}
				equipment.setGloves(cursor.method_46651(1));
				cursor.method_7934(1);
			} else if (!worn.method_7960() && cursor.method_7960()) {
				class_1799 removed = worn.method_46651(1);
				removed.method_57379(ModDataComponentTypes.DIRTY_GEAR, DirtyGearComponent.INSTANCE);
				removed.method_57381(ModDataComponentTypes.WEARABLE_ID);
				ctx.player().field_7512.method_34254(removed);
				equipment.setGloves(class_1799.field_8037);
			} else {
				return;
			}
			ctx.player().field_7512.method_7623();
		});

		// Stores the chosen graduated mark as the sender's preference, not on the stack. The slot
		// must hold a LabVesselItem, and the index must satisfy 0 ≤ index < profile().markCount();
		// with 5 marks, indexes 0 through 4 pass.
		ServerPlayNetworking.registerGlobalReceiver(SetVesselMarkC2SPayload.ID, (payload, ctx) -> {
			var handler = ctx.player().field_7512;
			if (!handler.method_40442(payload.slot())) {
				return;
			}
			var slot = handler.method_7611(payload.slot());
			var item = slot.method_7677().method_7909();
			if (item instanceof LabVesselItem vessel
					&& payload.markIndex() >= 0 && payload.markIndex() < vessel.profile().markCount()) {
				TransferIncrementPreferenceComponent.get(ctx.player())
						.setGraduatedCylinderMarkIndex(payload.markIndex());
			}
		});

		// Bounds: page 0..1000, section at most 24 characters and query at most 80. The owner is
		// resolved through method_14602 on method_3760(). A null result, or a viewer that
		// canViewOwnedNotebook refuses, ends the request. The reply is built from the owner's data
		// for the viewer, with readOnly taken from the payload.
		ServerPlayNetworking.registerGlobalReceiver(RequestNotebookPageC2SPayload.ID, (payload, ctx) -> {
			if (payload.page() < 0 || payload.page() > 1_000
					|| payload.section().length() > 24
					|| payload.query().length() > 80) {
				return;
			}
			class_3222 viewer = ctx.player();
			class_3222 owner = viewer.method_5682().method_3760()
					.method_14602(payload.ownerUuid());
			if (owner == null || !LabNotebookItem.canViewOwnedNotebook(viewer, payload.ownerUuid())) {
				return;
			}
			ServerPlayNetworking.send(viewer, LabNotebookItem.buildPayload(owner, viewer,
					payload.page(), payload.section(), payload.query(), payload.readOnly()));
		});

		// The notebook payload is resent only when selectProtocol returns true, and it keeps the
		// client's page, section and query.
		ServerPlayNetworking.registerGlobalReceiver(SelectProtocolC2SPayload.ID, (payload, ctx) -> {
			var research = ChemistryResearchComponent.get(ctx.player());
			if (research.selectProtocol(payload.protocolId())) {
				ServerPlayNetworking.send(ctx.player(), LabNotebookItem.buildPayload(
					ctx.player(), payload.page(), payload.section(), payload.query()));
			}
		});

		// Pins a source guide for a molecule in the sender's knowledge; contains is enough, full
		// knowledge is not required. sourceId is capped at 160 characters.
		ServerPlayNetworking.registerGlobalReceiver(PinSourceGuideC2SPayload.ID, (payload, ctx) -> {
			class_3222 player = ctx.player();
			if (payload.sourceId().length() > 160
					|| !MoleculeKnowledgeComponent.get(player).contains(payload.moleculeUuid())) {
				return;
			}
			class_2960 sourceId = class_2960.method_12829(payload.sourceId());
			if (sourceId == null || !ChemistryResearchComponent.get(player).getKnownSources().contains(sourceId.toString())) {
				// fall back to matching the item's display name
				sourceId = ChemistryResearchComponent.get(player).getKnownSources().stream()
						.map(class_2960::method_12829)
						.filter(Objects::nonNull)
						.filter(id -> class_7923.field_41178.method_10223(id).method_7848().getString().equals(payload.sourceId()))
						.findFirst()
						.orElse(null);
			}
			// After the fallback, null means the string matched neither an identifier among the
			// known sources nor a known source item's display name.
			if (sourceId == null) {
				return;
			}
			// The pin is accepted only if the sender's source profile for that item lists the
			// molecule as one of its component species. A guide therefore can't be pinned for a
			// molecule that source doesn't contain.
			var item = class_7923.field_41178.method_10223(sourceId);
			var profile = MoleculeStorageComponent.get(player).getSourceProfiles().get(item);
			if (profile == null || profile.components().stream().noneMatch(component ->
					component.speciesId().equals(payload.moleculeUuid()))) {
				return;
			}
			ChemistryResearchComponent.get(player).selectSourceGuide(sourceId.toString(), payload.moleculeUuid());
			ServerPlayNetworking.send(player, LabNotebookItem.buildPayload(
					player, payload.page(), payload.section(), payload.query()));
		});

		// Clears the pinned guide and refreshes the notebook only when clearPinnedGuide reports
		// that something was cleared.
		ServerPlayNetworking.registerGlobalReceiver(ClearPinnedGuideC2SPayload.ID, (payload, ctx) -> {
			var research = ChemistryResearchComponent.get(ctx.player());
			if (research.clearPinnedGuide()) {
				ServerPlayNetworking.send(ctx.player(), LabNotebookItem.buildPayload(
						ctx.player(), payload.page(), payload.section(), payload.query()));
			}
		});

		// Grants full analysis of a molecule. It needs a filed spectrograph report listing the
		// molecule's UUID and the molecule in the sender's storage. learnFull is followed by an
		// explicit sync, then the FULL_ANALYSIS milestone and a notebook refresh.
		ServerPlayNetworking.registerGlobalReceiver(AnalyzeSpectrographC2SPayload.ID, (payload, ctx) -> {
			class_3222 player = ctx.player();
			boolean hasFiledGraph = ChemistryResearchComponent.get(player).getSpectrographReports().stream()
					.anyMatch(graph -> graph.moleculeUuids().contains(payload.moleculeUuid()));
			if (!hasFiledGraph || !MoleculeStorageComponent.get(player).contains(payload.moleculeUuid())) {
				return;
			}
			MoleculeKnowledgeComponent.get(player).learnFull(payload.moleculeUuid());
			MoleculeKnowledgeComponent.get(player).sync();
			ChemistryMilestones.grant(player, ChemistryMilestones.Milestone.FULL_ANALYSIS);
			ServerPlayNetworking.send(player, LabNotebookItem.buildPayload(
					player, payload.page(), payload.section(), payload.query()));
		});

		ServerPlayNetworking.registerGlobalReceiver(SwirlFlaskC2SPayload.ID, (payload, ctx) -> {
			class_3222 player = ctx.player();
			// Any hand ordinal other than field_5810's maps to field_5808, so a bad value cannot
			// index out of range. The flask needs a vessel profile that supports manual swirling
			// and a SOLUTION that is not a gas.
			class_1268 hand = payload.handOrdinal() == class_1268.field_5810.ordinal() ? class_1268.field_5810 : class_1268.field_5808;
			class_1799 flask = player.method_5998(hand);
			VesselProfile profile = VesselProfile.from(flask).orElse(null);
			SolutionComponent solution = flask.method_57824(ModDataComponentTypes.SOLUTION);
			if (profile == null || !profile.supportsManualSwirl() || solution == null || solution.isGas()) {
				return;
			}
			// Stirring state is tied to the method_8510() value: a flask without MANUAL_STIRRING
			// starts from ManualStirringComponent.empty(now). If pulse(now) returns an equal
			// component, the swirl does nothing and no mixing runs.
			long now = player.method_5770().method_8510();
			ManualStirringComponent current = flask.method_57824(ModDataComponentTypes.MANUAL_STIRRING);
			if (current == null) {
				current = ManualStirringComponent.empty(now);
			}
			ManualStirringComponent next = current.pulse(now);
			if (next.equals(current)) {
				return;
			}
			// mix returns the leftover stirring together with the mixing kind and progress. The
			// stirring component is kept only while storedTicks is above 0 and is removed
			// otherwise, so a flask with nothing stored carries no stirring data.
			var mixing = HandheldFlaskMixing.mix(player, flask, next, now);
			ManualStirringComponent retained = mixing.stirring();
			if (retained.storedTicks() > 0) {
				flask.method_57379(ModDataComponentTypes.MANUAL_STIRRING, retained);
			} else {
				flask.method_57381(ModDataComponentTypes.MANUAL_STIRRING);
			}
			// class_9334.field_50071 is set to 1 on every swirl that reaches this point.
			flask.method_57379(class_9334.field_50071, 1);
			// Feedback is throttled: it appears only when now % 20 is 0 to 3, which is 4 values in
			// every 20. Example: now 1203 gives 3, so the message and sound play; 1210 gives 10,
			// so it stays silent. The verb switch covers all three mixing kinds.
			if (now % 20 < 4) {
				String verb = switch (mixing.kind()) {
					case DISSOLVING -> "Dissolving";
					case REACTING -> "Reacting";
					case IDLE -> "Mixing";
				};
				String progress = verb + ": " + mixing.progressPercent() + "%";
				player.method_7353(class_2561.method_43469("message.immersive-science.erlenmeyer.swirling", new Object[]{progress}), true);
				player.method_5783(ModSounds.ITEM_FLASK_SWIRL, 0.28f, 1.0f);
			}
		});

		// Protocol bookmark toggles resend the notebook only when toggleProtocolBookmark reports a
		// change.
		ServerPlayNetworking.registerGlobalReceiver(ToggleProtocolBookmarkC2SPayload.ID, (payload, ctx) -> {
			var research = ChemistryResearchComponent.get(ctx.player());
			if (research.toggleProtocolBookmark(payload.protocolId())) {
				ServerPlayNetworking.send(ctx.player(), LabNotebookItem.buildPayload(
						ctx.player(), payload.page(), payload.section(), payload.query()));
			}
		});

		// Reaction run bookmarks follow the same pattern, keyed by reactionRunId.
		ServerPlayNetworking.registerGlobalReceiver(ToggleReactionBookmarkC2SPayload.ID, (payload, ctx) -> {
			var research = ChemistryResearchComponent.get(ctx.player());
			if (research.toggleReactionRunBookmark(payload.reactionRunId())) {
				ServerPlayNetworking.send(ctx.player(), LabNotebookItem.buildPayload(
						ctx.player(), payload.page(), payload.section(), payload.query()));
			}
		});

		// Copies one entry from another player's notebook to the viewer. The owner must be found,
		// must not be the viewer, and must be viewable under canViewOwnedNotebook.
		ServerPlayNetworking.registerGlobalReceiver(ShareNotebookEntryC2SPayload.ID, (payload, ctx) -> {
			class_3222 viewer = ctx.player();
			class_3222 owner = viewer.method_5682().method_3760()
					.method_14602(payload.ownerUuid());
			if (owner == null || owner == viewer || !LabNotebookItem.canViewOwnedNotebook(viewer, payload.ownerUuid())) {
				return;
			}
			// The switch expression has to cover every kind, so adding a kind to the payload
			// requires a case here. A molecule is copied only when the owner fully knows it and
			// the viewer does not, and the viewer then gets learn, not learnFull. A protocol
			// succeeds or fails as copyProtocolFrom reports, and either way the viewer sees the
			// copied or already-known message.
			boolean copied = switch (payload.kind()) {
				case MOLECULE -> {
					MoleculeKnowledgeComponent source = MoleculeKnowledgeComponent.get(owner);
					if (!source.isFullyKnown(payload.entryId())) {
						yield false;
					}
					MoleculeKnowledgeComponent target = MoleculeKnowledgeComponent.get(viewer);
					if (target.isFullyKnown(payload.entryId())) {
						yield false;
					}
					target.learn(payload.entryId());
					yield true;
				}
				case PROTOCOL -> ChemistryResearchComponent.get(viewer).copyProtocolFrom(
						ChemistryResearchComponent.get(owner), payload.entryId());
			};
			viewer.method_7353(class_2561.method_43471(copied
					? "message.immersive-science.lab_notebook.entry_copied"
					: "message.immersive-science.lab_notebook.entry_known"), true);
		});

		// The buttoned state is the presence of the LAB_COAT_BUTTONED marker. Each packet flips it
		// on a LAB_COAT in the given slot and flags that slot.
		ServerPlayNetworking.registerGlobalReceiver(ToggleLabCoatButtonedC2SPayload.ID, (payload, ctx) -> {
			var player = ctx.player();
			var screenhandler = player.field_7512;
			if (!screenhandler.method_40442(payload.slot())) {
				return;
			}
			var slot = screenhandler.method_7611(payload.slot());
			var stack = slot.method_7677();
			if (stack.method_31574(ModItems.LAB_COAT)) {
				if (stack.method_57826(ModDataComponentTypes.LAB_COAT_BUTTONED)) {
					stack.method_57381(ModDataComponentTypes.LAB_COAT_BUTTONED);
				} else {
					stack.method_57379(ModDataComponentTypes.LAB_COAT_BUTTONED, LabCoatButtonedComponent.INSTANCE);
				}
				slot.method_7668();
			}
		});

		// Renames a molecule's discovery name. Blank names, names longer than
		// SubstanceNames.MAX_GIVEN_NAME_LENGTH, and molecules the sender doesn't fully know are
		// refused. claimDiscovery runs before renameDiscoveryName with the same UUID, and only a
		// rename that returns true triggers the structure refresh across players.
		ServerPlayNetworking.registerGlobalReceiver(RenameMoleculeC2SPayload.ID, (payload, ctx) -> {
			String name = payload.name();
			class_3222 player = ctx.player();
			if (name.isBlank() || name.length() > SubstanceNames.MAX_GIVEN_NAME_LENGTH
					|| !MoleculeKnowledgeComponent.get(player).isFullyKnown(payload.uuid())) {
				return;
			}
			var storage = MoleculeStorageComponent.get(player);
			storage.claimDiscovery(payload.uuid(), player.method_5667());
			if (storage.renameDiscoveryName(payload.uuid(), player.method_5667(), name)) {
				refreshKnownMoleculeStructures(player.method_5682(), payload.uuid());
			}
		});

		// Disease common names get the same blank check with a 50-character cap, but the disease
		// only has to be in the sender's DiseaseKnowledgeComponent, and no item refresh follows.
		ServerPlayNetworking.registerGlobalReceiver(RenameDiseaseC2SPayload.ID, (payload, ctx) -> {
			String name = payload.name();
			class_3222 player = ctx.player();
			if (name.isBlank() || name.length() > 50
					|| !DiseaseKnowledgeComponent.get(player).contains(payload.uuid())) {
				return;
			}
			var storage = DiseaseStorageComponent.get(player);
			storage.claimDiscovery(payload.uuid(), player.method_5667());
			storage.renameCommonName(payload.uuid(), player.method_5667(), name);
		});

		// Medications are keyed by payload.key() and checked against MedicationKnowledgeComponent;
		// the claim then the rename follow, as for diseases.
		ServerPlayNetworking.registerGlobalReceiver(RenameMedicationC2SPayload.ID, (payload, ctx) -> {
			String name = payload.name();
			class_3222 player = ctx.player();
			if (name.isBlank() || name.length() > 50
					|| !MedicationKnowledgeComponent.get(player).contains(payload.key())) {
				return;
			}
			var storage = MedicationStorageComponent.get(player);
			storage.claimDiscovery(payload.key(), player.method_5667());
			storage.rename(payload.key(), player.method_5667(), name);
		});
	}

	/**
	 * Re-syncs MOLECULE_STRUCTURE on crystals of one molecule for every player in method_14571().
	 * The molecule is read from the storage on server.method_30002(), and a missing molecule makes
	 * the call a no-op. A player sees the graph only if they fully know the molecule and every
	 * element species in it; otherwise the structure is removed, so each player's stacks follow
	 * their own knowledge.
	 */
	private static void refreshKnownMoleculeStructures(MinecraftServer server, UUID moleculeUuid) {
		var storage = MoleculeStorageComponent.get(server.method_30002());
		Molecule molecule = storage.get(moleculeUuid);
		if (molecule == null) {
			return;
		}
		for (class_3222 player : server.method_3760().method_14571()) {
			boolean canDiscloseGraph = MoleculeKnowledgeComponent.get(player).isFullyKnown(moleculeUuid)
					&& ElementSpeciesCollector.collect(molecule).stream()
					.allMatch(ElementKnowledgeComponent.get(player)::contains);
			// Scans every slot below method_5439() of the player's inventory and touches only
			// crystals whose uuid matches. Unlike IdentifyMolecules, this does not also require
			// the crystal to carry a molecule.
			for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
				class_1799 stack = player.method_31548().method_5438(slot);
				CrystalComponent crystal = stack.method_57824(ModDataComponentTypes.CRYSTAL);
				if (crystal != null && crystal.uuid().equals(moleculeUuid)) {
					if (canDiscloseGraph) {
						stack.method_57379(ModDataComponentTypes.MOLECULE_STRUCTURE, molecule);
					} else {
						stack.method_57381(ModDataComponentTypes.MOLECULE_STRUCTURE);
					}
				}
			}
			// method_7623 runs for every listed player after the scan, even if none of their
			// stacks changed.
			player.field_7512.method_7623();
		}
	}
}

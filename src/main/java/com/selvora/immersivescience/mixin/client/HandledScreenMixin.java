/*
 * Layers client behaviour onto the container screen. At construction it captures the player's
 * MoleculeKnowledgeComponent and, under the SCATTERBRAINED effect, rearranges slot coordinates.
 * Each tick it sends IdentifyMoleculesC2SPayload when the hovered stack's molecule data disagrees
 * with that knowledge. Each frame it draws a '+' over a notebook that can take the cursor item. It
 * also replaces the hover tooltip for some armor and solution stacks, and draws beaker overlays
 * and scoopula arrows in slots.
 */
package com.selvora.immersivescience.mixin.client;

import com.selvora.immersivescience.client.hud.TooltipHud;
import com.selvora.immersivescience.client.renderer.BeakerOverlayRenderer;
import com.selvora.immersivescience.client.util.LeftHoveredTooltipPositioner;
import com.selvora.immersivescience.common.cca.DiseasesComponent;
import com.selvora.immersivescience.common.cca.MoleculeKnowledgeComponent;
import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.component.MedicationComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.item.NotebookAttachmentItem;
import com.selvora.immersivescience.common.network.IdentifyMoleculesC2SPayload;
import com.selvora.immersivescience.common.util.SlotExtensions;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.disease.ModDiseaseEffects;
import com.selvora.immersivescience.mixin.compat.CreativeSlotAccessor;
import com.selvora.immersivescience.mixin.compat.DrawContextAccessor;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_156;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_465;
import net.minecraft.class_5684;
import net.minecraft.class_5819;
import net.minecraft.class_746;
import net.minecraft.class_8001;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector2i;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_465.class)
public abstract class HandledScreenMixin extends ScreenMixin {
	/**
	 * Set by the constructor injection, so it is already in place before any tick reaches
	 * shouldSendIdentifyPayload.
	 */
	@Unique
	private MoleculeKnowledgeComponent knowledge;
	/**
	 * Holds the slot id (field_7874) that showed the '+' on the last frame, or -1 if none; the
	 * sound plays only when this changes to a new slot.
	 */
	@Unique private int immersivescience$notebookAttachmentSlot = -1;
	@Shadow @Final protected class_1703 field_2797;
	@Shadow @Nullable protected class_1735 field_2787;
	@Shadow protected int field_2776;
	@Shadow protected int field_2800;
	@Shadow protected int field_2792;
	@Shadow protected abstract List<class_2561> method_51454(class_1799 stack);

	@Inject(method = "render", at = @At("TAIL"))
	private void immersivescience$drawNotebookAttachmentAffordance(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
		class_1799 cursorStack = field_2797.method_34255();
		int hoveredAttachmentSlot = -1;

		// Stops at the first slot that is both under the mouse and accepts the cursor item, so at
		// most one '+' is drawn per frame.
		for (class_1735 slot : field_2797.field_7761) {
			int slotX = field_2776 + slot.field_7873;
			int slotY = field_2800 + slot.field_7872;
			// The hit box is the 16×16 area at the slot's coordinates offset by field_2776 and
			// field_2800. For example, a slot at 8,18 in a screen at 100,50 covers x 108 to 123
			// and y 68 to 83.
			boolean hovered = mouseX >= slotX && mouseX < slotX + 16 && mouseY >= slotY && mouseY < slotY + 16;
			if (!hovered || !immersivescience$canAttachToNotebook(slot, cursorStack)) {
				continue;
			}

			hoveredAttachmentSlot = slot.field_7874;
			int labelX = slotX + 10;
			int labelY = slotY + 1;
			context.method_51448().method_22903();
			// The large z translation lifts the label and its background above what was already
			// drawn in the slot.
			context.method_51448().method_46416(0, 0, 10000);
			context.method_25294(labelX - 1, labelY - 1, slotX + 16, labelY + 8, 0xC028302A);
			context.method_51439(field_22793, class_2561.method_43470("+"), labelX, labelY, 0xFFFFD84A, false);
			context.method_51448().method_22909();
			break;
		}

		// Comparing against the stored slot plays the sound once on entering a slot, rather than
		// on every frame while the mouse stays there.
		if (hoveredAttachmentSlot >= 0 && immersivescience$notebookAttachmentSlot != hoveredAttachmentSlot) {
			class_746 player = class_310.method_1551().field_1724;
			if (player != null) {
				player.method_5783(class_3417.field_17481, 0.35f, 1.28f);
			}
		}

		immersivescience$notebookAttachmentSlot = hoveredAttachmentSlot;
	}

	@Inject(
		method = "<init>",
		at = @At("TAIL")
	)
	private void immersivescience$shuffleSlots(class_1703 handler, class_1661 inventory, class_2561 title, CallbackInfo ci) {
		// The other branch writes coordinates straight into the handler's slots, so without the
		// effect each slot is reset through SlotExtensions.
		if (!DiseasesComponent.get(inventory.field_7546).hasEffect(ModDiseaseEffects.SCATTERBRAINED)) {
			for (class_1735 slot : this.field_2797.field_7761) {
				((SlotExtensions) slot).immersivescience$resetPos();
			}
		} else {
			class_5819 random = class_5819.method_43047();

			// Positions are collected in slot order and passed with a fresh random to
			// class_156.method_43028. They are then written back by index, so slot i takes
			// whatever position ends up at index i.
			List<Vector2i> movedPositions = new ObjectArrayList<>(this.field_2797.field_7761.size());
			for (class_1735 slot : this.field_2797.field_7761) {
				movedPositions.add(new Vector2i(slot.field_7873, slot.field_7872));
			}

			class_156.method_43028(movedPositions, random);

			for (int i = 0; i < this.field_2797.field_7761.size(); i++) {
				Vector2i pos = movedPositions.get(i);
				class_1735 slot = this.field_2797.field_7761.get(i);
				slot.field_7873 = pos.x;
				slot.field_7872 = pos.y;
			}
		}
	}

	@Inject(
		method = "<init>",
		at = @At("TAIL")
	)
	private void immersivescience$storeMoleculeKnowledge(class_1703 handler, class_1661 inventory, class_2561 title, CallbackInfo ci) {
		this.knowledge = MoleculeKnowledgeComponent.get(inventory.field_7546);
	}

	@Inject(method = "drawMouseoverTooltip", at = @At("HEAD"), cancellable = true)
	private void immersivescience$leftAlignScrollTooltip(class_332 context, int x, int y, CallbackInfo ci) {
		// When the hovered slot implements CreativeSlotAccessor it is unwrapped, so the armor-slot
		// check below sees the underlying slot.
		class_1735 realSlot = field_2787 instanceof CreativeSlotAccessor accessor ? accessor.immersivescience$getWrappedSlot() : field_2787;
		// Only an empty cursor over an armor slot whose stack has GOGGLE_HEIGHT or MASK_HEIGHT, or
		// is a LAB_COAT, takes this path; anything else falls through to vanilla.
		if (!field_2797.method_34255().method_7960() || realSlot == null || !realSlot.method_7681() || !((SlotExtensions) realSlot).immersivescience$isArmorSlot()) {
			return;
		}
		class_1799 stack = realSlot.method_7677();
		if (!stack.method_57826(ModDataComponentTypes.GOGGLE_HEIGHT) && !stack.method_57826(ModDataComponentTypes.MASK_HEIGHT) && !stack.method_31574(ModItems.LAB_COAT)) {
			return;
		}

		// The text comes from method_51454 turned into tooltip components; only the
		// LeftHoveredTooltipPositioner is specific to this path.
		List<class_5684> list = new ArrayList<>(method_51454(stack).stream().map(class_2561::method_30937).map(class_5684::method_32662).toList());
		((DrawContextAccessor) context).immersivescience$drawTooltip(field_22793, list, x, y, LeftHoveredTooltipPositioner.INSTANCE);
		// Cancelling keeps the vanilla body from drawing a second tooltip.
		ci.cancel();
	}

	@Inject(method = "drawMouseoverTooltip", at = @At("HEAD"), cancellable = true)
	private void immersivescience$liveMeasurementTooltip(class_332 context, int x, int y, CallbackInfo ci) {
		class_1799 cursorStack = field_2797.method_34255();
		// This tooltip is drawn only while a THERMOMETER or PH_METER is on the cursor, for a
		// hovered stack with SOLUTION data that is not a PIPETTE.
		if (!cursorStack.method_31574(ModItems.THERMOMETER) && !cursorStack.method_31574(ModItems.PH_METER)) {
			return;
		}

		class_1735 realSlot = field_2787 instanceof CreativeSlotAccessor accessor ? accessor.immersivescience$getWrappedSlot() : field_2787;
		if (realSlot == null || !realSlot.method_7681()) {
			return;
		}

		class_1799 stack = realSlot.method_7677();
		if (stack.method_31574(ModItems.PIPETTE) || !stack.method_57826(ModDataComponentTypes.SOLUTION)) {
			return;
		}

		List<class_5684> list = new ArrayList<>(method_51454(stack).stream().map(class_2561::method_30937).map(class_5684::method_32662).toList());
		DrawContextAccessor accessor = (DrawContextAccessor) context;
		accessor.immersivescience$drawTooltip(field_22793, list, x, y, class_8001.field_41687);
		ci.cancel();
	}

	@Inject(
		method = "tick",
		at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/screen/ingame/HandledScreen;handledScreenTick()V")
	)
	private void immersivescience$learnMolecules(CallbackInfo ci) {
		class_746 player = class_310.method_1551().field_1724;

		// Because this runs every tick, the payload is sent again on each tick for as long as the
		// hovered stack's data still disagrees with the knowledge.
		if (player != null && field_2787 != null && (field_2787.method_7677().method_57826(ModDataComponentTypes.SOLUTION) || TooltipHud.hasScienceVision(player)) && immersivescience$shouldSendIdentifyPayload(field_2787)) {
			ClientPlayNetworking.send(new IdentifyMoleculesC2SPayload(field_2787.field_7874));
		}

		if (!immersivescience$canAttachToNotebook(field_2787, field_2797.method_34255())) {
			immersivescience$notebookAttachmentSlot = -1;
		}
	}

	@Inject(
		method = "drawSlot",
		at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/DrawContext;drawItemInSlot(Lnet/minecraft/client/font/TextRenderer;Lnet/minecraft/item/ItemStack;IILjava/lang/String;)V", shift = At.Shift.AFTER)
	)
	private void immersivescience$beakerOverlay(class_332 context, class_1735 slot, CallbackInfo ci) {
		int x = slot.field_7873;
		int y = slot.field_7872;
		// Every slot gets the beaker overlay; the arrows below appear only for the hovered slot.
		BeakerOverlayRenderer.draw(context, slot.method_7677(), x, y);

		class_1799 cursorStack = field_2797.method_34255();
		// Arrows require the hovered slot to hold a TEST_TUBE without SOLUTION data, and a
		// SCOOPULA to be on the cursor.
		if (slot != field_2787 || !slot.method_7677().method_31574(ModItems.TEST_TUBE) || slot.method_7677().method_57826(ModDataComponentTypes.SOLUTION)) {
			return;
		}

		if (!cursorStack.method_31574(ModItems.SCOOPULA)) {
			return;
		}

		// Draws ↓ when the scoopula carries CRYSTAL data; otherwise draws ↑ only if the tube
		// carries it. With neither, nothing is drawn.
		if (!cursorStack.method_57826(ModDataComponentTypes.CRYSTAL)) {
			if (!slot.method_7677().method_57826(ModDataComponentTypes.CRYSTAL)) {
				return;
			}
			context.method_27535(field_22793, class_2561.method_43470("↑"), slot.field_7873 + 10, slot.field_7872 + 8, 16769136);
		} else {
			context.method_27535(field_22793, class_2561.method_43470("↓"), slot.field_7873 + 10, slot.field_7872 + 8, 5636095);
		}
	}

	@Unique
	private boolean immersivescience$canAttachToNotebook(@Nullable class_1735 slot, class_1799 cursorStack) {
		return slot != null
			&& slot.method_7677().method_31574(ModItems.LAB_NOTEBOOK)
			&& cursorStack.method_7909() instanceof NotebookAttachmentItem attachmentItem
			&& attachmentItem.canAttachToNotebook(cursorStack);
	}

	@Unique
	private boolean immersivescience$shouldSendIdentifyPayload(class_1735 slot) {
		// Returns true when the molecule data on the stack disagrees with the player's knowledge,
		// which is the condition for sending IdentifyMoleculesC2SPayload.
		class_1799 stack = slot.method_7677();
		SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
		if (solution == null) {
			CrystalComponent crystal = stack.method_57824(ModDataComponentTypes.CRYSTAL);
			if (crystal != null) {
				// For a crystal, the molecule and the MOLECULE_STRUCTURE component must both be
				// present exactly when the uuid is fully known. For example, a fully known crystal
				// with no structure returns true.
				boolean fullyKnown = knowledge.isFullyKnown(crystal.uuid());
				return crystal.molecule().isPresent() != fullyKnown || stack.method_57826(ModDataComponentTypes.MOLECULE_STRUCTURE) != fullyKnown;
			}

			MedicationComponent medication = stack.method_57824(ModDataComponentTypes.MEDICATION);
			// Medication is checked against knowledge.contains rather than full knowledge; a stack
			// with neither crystal nor medication returns false.
			return medication != null && medication.molecule().isPresent() != knowledge.contains(medication.moleculeUuid());
		}

		for (SolutionComponent.Contents content : solution.getContents()) {
			if (!(content instanceof SolutionComponent.MoleculeContents molecule)) {
				continue;
			}

			// Names should be present exactly when the molecule is fully known
			boolean known = knowledge.isFullyKnown(molecule.uuid());
			// Both names must be present when the molecule is known and both absent when it is
			// not, so a molecule with only one name always returns true. For example, a known
			// molecule with a name but an empty realisticName sends the payload.
			if (!(known ? !molecule.name().isEmpty() && !molecule.realisticName().isEmpty() : !molecule.name().isPresent() && !molecule.realisticName().isPresent())) {
				return true;
			}
		}

		// Non-molecule contents are skipped, so a solution with no molecules, or with no contents
		// at all, needs no payload.
		return false;
	}
}

package com.selvora.immersivescience.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;
import com.selvora.immersivescience.client.item.tooltip.AtomicStructureTooltipComponent;
import com.selvora.immersivescience.client.item.tooltip.ChromatogramTooltipComponent;
import com.selvora.immersivescience.client.item.tooltip.InteractiveTooltipContext;
import com.selvora.immersivescience.client.item.tooltip.MoleculeTooltipComponent;
import com.selvora.immersivescience.client.item.tooltip.NotebookMolecularStructureTooltipComponent;
import com.selvora.immersivescience.client.item.tooltip.SpectrographTooltipComponent;
import com.selvora.immersivescience.client.item.tooltip.XrayCrystallographTooltipComponent;
import com.selvora.immersivescience.client.state.ClientWorldElementCache;
import com.selvora.immersivescience.client.state.NotebookNavigationState;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryDisplayMode;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.network.RenameDiseaseC2SPayload;
import com.selvora.immersivescience.common.network.RenameMedicationC2SPayload;
import com.selvora.immersivescience.common.network.RenameMoleculeC2SPayload;
import com.selvora.immersivescience.common.notebook.NotebookCatalogEntry;
import com.selvora.immersivescience.common.notebook.NotebookExperimentEntry;
import com.selvora.immersivescience.common.notebook.NotebookMolecularStructure;
import com.selvora.immersivescience.common.notebook.NotebookMoleculeEntry;
import com.selvora.immersivescience.common.notebook.NotebookPageInfo;
import com.selvora.immersivescience.common.notebook.NotebookProtocolEntry;
import com.selvora.immersivescience.common.notebook.NotebookReactionEntry;
import com.selvora.immersivescience.common.notebook.NotebookRecordFolders;
import com.selvora.immersivescience.common.notebook.NotebookSpecimenEntry;
import com.selvora.immersivescience.core.Mod;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5684;

import org.jetbrains.annotations.Nullable;

public final class LabNotebookScreen extends class_437 {
	private final NotebookPageInfo pageInfo;
	private final String ownerName;
	private Tab tab = Tab.HOME;
	@Nullable
	private Selection selection;
	private class_342 renameField;
	private class_4185 renameButton;
	private class_4185 pagePrevious;
	private class_4185 pageNext;
	@Nullable
	private class_342 searchField;
	@Nullable
	private NotebookMoleculeEntry moleculeDetail;
	@Nullable
	private NotebookProtocolEntry procedureDetail;
	@Nullable
	private NotebookReactionEntry reactionDetail;
	@Nullable
	private NotebookExperimentEntry experimentDetail;
	@Nullable
	private NotebookCatalogEntry catalogDetail;
	@Nullable
	private NotebookSpecimenEntry specimenDetail;
	@Nullable
	private NotebookMoleculeEntry moleculeSourcesDetail;
	@Nullable
	private NotebookMoleculeEntry moleculeSdsDetail;
	@Nullable
	private NotebookMoleculeEntry moleculeAnalyticalDetail;
	@Nullable
	private NotebookMoleculeEntry moleculeReactionsDetail;
	@Nullable
	private AnalyticalFolder recordFolderDetail;
	private final List<ElementOrb> elementOrbs = new ArrayList<>();
	@Nullable
	private KnownAtomTarget knownAtomTarget;
	private static final class_2960 ATOM_ORB_TEXTURE = Mod.id("molecule/atom_orb");
	private int contentTop = 46;

	private record ElementOrb(int x, int y, int size, int slotId) {}

	/**
	 * The first non-null detail wins. This order decides the label if more than one detail is set.
	 */
	private String currentBookmarkLabel() {
		if (this.moleculeDetail != null) return "Substance - " + displayLabel(this.moleculeDetail);
		if (this.moleculeSourcesDetail != null) return "Sources - " + displayLabel(this.moleculeSourcesDetail);
		if (this.moleculeSdsDetail != null) return "Safety - " + displayLabel(this.moleculeSdsDetail);
		if (this.moleculeAnalyticalDetail != null) return "Laboratory records - " + displayLabel(this.moleculeAnalyticalDetail);
		if (this.moleculeReactionsDetail != null) return "Reaction possibilities - " + displayLabel(this.moleculeReactionsDetail);
		if (this.recordFolderDetail != null) return NotebookRecordFolders.pluralTitle(this.recordFolderDetail.category())
			+ " - " + displayLabel(this.recordFolderDetail.molecule());
		if (this.procedureDetail != null) return "Procedure - " + this.procedureDetail.reaction();
		if (this.reactionDetail != null) return "Reaction run - "
			+ this.reactionDetail.equationSummary(ChemistryPresentation.getMode());
		if (this.experimentDetail != null) return "Experiment - " + experimentListLabel(this.experimentDetail);
		if (this.catalogDetail != null) return ChemistryPresentation.getMode() == ChemistryDisplayMode.REALISTIC
			? this.catalogDetail.realisticTitle() : this.catalogDetail.immersiveTitle();
		if (this.specimenDetail != null) return "Specimen - " + this.specimenDetail.source();
		if (this.tab == Tab.HOME) return this.ownerName + "'s Lab Notebook - leaf "
			+ (NotebookNavigationState.mainPage() + 1);
		return class_2561.method_43471(this.tab.translationKey).getString() + " - page " + (this.pageInfo.page() + 1);
	}

	/**
	 * The panel is clamped to 180-748 pixels. For example, a 400-wide screen gives 400 - 62 - 42 =
	 * 296.
	 */
	private int contentPanelWidth() { return Math.min(748, Math.max(180, this.field_22789 - 62 - 42)); }
	private int contentPanelX() { return this.pageLeft() + 15; }
	private int bookWidth() { return this.contentPanelWidth() + 30; }
	/**
	 * Centres the book in the width left after the 62-pixel strip, but never closer than 5 pixels
	 * to the edge.
	 */
	private int pageLeft() { return Math.max(5, (this.field_22789 - 62 - this.bookWidth()) / 2); }
	private int pageRight() { return this.pageLeft() + this.bookWidth(); }
	private int pageTop() { return 7; }
	private int pageBottom() { return this.field_22790 - 9; }
	private boolean isWideLayout() { return this.field_22789 >= 475; }
	/**
	 * Half the panel less the 12-pixel gutter, clamped to 136-320.
	 */
	private int visualColumnWidth(int panelWidth) { return Math.min(320, Math.max(136, (panelWidth - 12) / 2)); }
	private int readingPanelWidth() { return Math.max(90, (this.contentPanelWidth() - 12) / 2); }

	private void beginRename(String currentName) {
		// Shows and focuses the field. Paging is hidden while renaming, so the selection cannot
		// change under the edit.
		this.renameField.field_22764 = true;
		this.renameField.method_1852(currentName);
		this.renameField.method_25365(true);
		this.method_25395(this.renameField);
		this.renameButton.field_22764 = true;
		this.renameButton.field_22763 = true;
		this.pagePrevious.field_22764 = false;
		this.pageNext.field_22764 = false;
	}

	private void rename() {
		// Only acts while the rename field is shown, so a stray press does nothing.
		if (this.selection == null || !this.renameField.field_22764) return;
		String name = this.renameField.method_1882();
		// Empty names or names over 50 characters are ignored, and the field stays open for
		// editing.
		if (name.isEmpty() || name.length() > 50) return;
		// Medication takes priority over disease. Anything else is renamed as a molecule.
		if (this.selection.medication != null) {
			ClientPlayNetworking.send(new RenameMedicationC2SPayload(this.selection.medication.key(), name));
		} else if (this.selection.disease) {
			ClientPlayNetworking.send(new RenameDiseaseC2SPayload(this.selection.uuid, name));
		} else {
			ClientPlayNetworking.send(new RenameMoleculeC2SPayload(this.selection.uuid, name));
		}
		this.renameField.field_22764 = false;
		this.renameButton.field_22764 = false;
		// Re-requests the current page so the new name is shown.
		this.requestPage(this.pageInfo.page());
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		// Cleared every frame. It is set again only if a molecular structure is drawn, so atom
		// hit-testing never uses a layout from an earlier frame.
		this.knownAtomTarget = null;
		super.method_25394(context, mouseX, mouseY, delta);
		if (this.catalogDetail != null && this.catalogDetail.chromatogram().isPresent()) {
			this.drawFittedVisual(context, new ChromatogramTooltipComponent(this.catalogDetail.chromatogram().get()),
				mouseX, mouseY);
		}
		if (this.catalogDetail != null && this.catalogDetail.spectrograph().isPresent()) {
			this.drawFittedVisual(context, new SpectrographTooltipComponent(this.catalogDetail.spectrograph().get()),
				mouseX, mouseY);
		}
		if (this.catalogDetail != null && this.catalogDetail.category() == NotebookCatalogEntry.Category.XRAY_CRYSTALLOGRAPHY) {
			this.catalogDetail.diffraction().ifPresent(report -> this.drawFittedVisual(context,
				new XrayCrystallographTooltipComponent(report, this.catalogIdentityLabel(this.catalogDetail, report)),
				mouseX, mouseY));
		}
		if (this.catalogDetail != null && this.catalogDetail.category() == NotebookCatalogEntry.Category.ELEMENT) {
			this.catalogDetail.atomicNumber().ifPresent(atomicNumber -> this.drawFittedVisual(context,
				new AtomicStructureTooltipComponent(atomicNumber), mouseX, mouseY));
		}
		if (this.moleculeDetail != null) {
			// Prefer the disclosed structure; fall back to a provisional one built from diffraction data.
			this.moleculeDetail.disclosure().molecularStructure().ifPresentOrElse(
				structure -> this.drawMolecularStructure(context, structure, true, mouseX, mouseY),
				() -> this.moleculeDetail.disclosure().diffraction().ifPresent(report -> this.drawMolecularStructure(
					context, NotebookMolecularStructure.provisional(report), false, mouseX, mouseY)));
		}
		if (this.experimentDetail != null && !spectrumPeaks(this.experimentDetail).isEmpty()) {
			this.renderSpectrum(context, this.experimentDetail);
		}
		for (ElementOrb orb : this.elementOrbs) {
			int hue = ClientWorldElementCache.getHue(orb.slotId);
			// The hue is packed as 0xRRGGBB, and each byte becomes a 0-1 channel.
			RenderSystem.setShaderColor((hue >> 16 & 0xff) / 255.0F, (hue >> 8 & 0xff) / 255.0F, (hue & 0xff) / 255.0F, 1.0F);
			context.method_52706(ATOM_ORB_TEXTURE, orb.x, orb.y, orb.size, orb.size);
			// Reset to white after each orb. Otherwise every later draw would keep this orb's
			// tint.
			RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
		}
	}

	private VisualPlacement visualPlacement(class_5684 visual) {
		int panelWidth = this.contentPanelWidth();
		int panelX = this.contentPanelX();
		int rawWidth = visual.method_32664(this.field_22793);
		int rawHeight = visual.method_32661();
		boolean wide = this.isWideLayout();
		int availableWidth = wide ? this.visualColumnWidth(panelWidth) : panelWidth;
		int top = wide ? this.contentTop + 12 : this.contentTop + 96;
		// Molecule pages keep 140 pixels under the visual free, instead of 38.
		int visualBottom = this.moleculeDetail != null ? this.pageBottom() - 140 : this.pageBottom() - 38;
		// At least 40 pixels high, even on very short screens.
		int availableHeight = Math.max(40, visualBottom - top);
		// Size-dependent visuals are measured again after being told the space they get.
		if (visual instanceof MoleculeTooltipComponent moleculeVisual) {
			moleculeVisual.zine$cacheDimensions(this.field_22793, availableWidth, availableHeight);
			rawWidth = visual.method_32664(this.field_22793);
			rawHeight = visual.method_32661();
		} else if (visual instanceof NotebookMolecularStructureTooltipComponent disclosedVisual) {
			disclosedVisual.cacheDimensions(this.field_22793, availableWidth, availableHeight);
			rawWidth = visual.method_32664(this.field_22793);
			rawHeight = visual.method_32661();
		}
		// The scale only ever shrinks, capped at 1.0. The max(1, ...) guards keep an empty visual
		// from dividing by zero. For example, raw 400x200 in a 200x150 space gives min(0.5, 0.75)
		// = 0.5, drawn at 200x100.
		float scale = Math.min(1.0F, Math.min((float) availableWidth / Math.max(1, rawWidth),
			(float) availableHeight / Math.max(1, rawHeight)));
		int drawnWidth = Math.round(rawWidth * scale);
		int drawnHeight = Math.round(rawHeight * scale);
		int rightPageX = panelX + this.readingPanelWidth() + 12;
		int rightPageWidth = Math.max(40, panelWidth - this.readingPanelWidth() - 12);
		// Wide layouts centre the visual on the right-hand page. Narrow ones centre it across the
		// whole panel, below the text (top is contentTop + 96).
		int visualX = wide ? rightPageX + Math.max(0, (rightPageWidth - drawnWidth) / 2)
			: panelX + (panelWidth - drawnWidth) / 2;
		return new VisualPlacement(visualX, top, drawnWidth, drawnHeight, scale);
	}

	private void drawMolecularStructure(class_332 context, NotebookMolecularStructure structure,
			boolean showAnnotations, int mouseX, int mouseY) {
		NotebookMolecularStructureTooltipComponent visual = new NotebookMolecularStructureTooltipComponent(structure,
			showAnnotations);
		VisualPlacement placement = this.drawFittedVisual(context, visual, mouseX, mouseY);
		this.knownAtomTarget = new KnownAtomTarget(visual, placement);
	}

	private VisualPlacement drawFittedVisual(class_332 context, class_5684 visual, int mouseX, int mouseY) {
		VisualPlacement placement = this.visualPlacement(visual);
		float scale = placement.scale();
		// The card is drawn before the matrix push, so its 3-pixel margin stays unscaled around
		// the drawn size.
		if (this.catalogDetail != null) {
			// Paper card with a strip of tape on top.
			context.method_25294(placement.x() - 3, placement.y() - 3, placement.x() + placement.width() + 3,
				placement.y() + placement.height() + 3, -132888);
			int tapeWidth = Math.min(40, Math.max(18, placement.width() / 4));
			int tapeX = placement.x() + (placement.width() - tapeWidth) / 2;
			context.method_25294(tapeX, placement.y() - 6, tapeX + tapeWidth, placement.y() - 1, -1596405083);
		}
		// Mouse position in the visual's unscaled coordinates.
		int localMouseX = Math.round(placement.x() + (mouseX - placement.x()) / scale);
		int localMouseY = Math.round(placement.y() + (mouseY - placement.y()) / scale);
		// Scale around the visual's top-left corner (translate, scale, translate back) so the
		// visual still draws at placement.x/y.
		context.method_51448().method_22903();
		context.method_51448().method_46416(placement.x(), placement.y(), 0.0F);
		context.method_51448().method_22905(scale, scale, 1.0F);
		context.method_51448().method_46416(-placement.x(), -placement.y(), 0.0F);
		InteractiveTooltipContext.begin(localMouseX, localMouseY, mouseX, mouseY);
		// The finally block keeps the matrix stack balanced and the tooltip context closed even if
		// rendering throws. The pop comes before flushCard, so the card is drawn unscaled.
		try {
			visual.method_32666(this.field_22793, placement.x(), placement.y(), context);
		} finally {
			context.method_51448().method_22909();
			InteractiveTooltipContext.flushCard(context, this.field_22793);
			InteractiveTooltipContext.end();
		}
		return placement;
	}

	private record VisualPlacement(int x, int y, int width, int height, float scale) {}

	/**
	 * Remembers the structure drawn this frame and where it was placed, so a mouse position can be
	 * mapped back to an atom.
	 */
	private record KnownAtomTarget(NotebookMolecularStructureTooltipComponent visual, VisualPlacement placement) {
		private OptionalInt atomicNumberAt(double mouseX, double mouseY) {
			// Floor on the scale so the division below cannot blow up. The mapping matches the one
			// in drawFittedVisual.
			float scale = Math.max(0.001F, this.placement.scale());
			int localMouseX = Math.round(this.placement.x() + (float) (mouseX - this.placement.x()) / scale);
			int localMouseY = Math.round(this.placement.y() + (float) (mouseY - this.placement.y()) / scale);
			return this.visual.atomicNumberAt(this.placement.x(), this.placement.y(), localMouseX, localMouseY);
		}
	}

	private void renderSpectrum(class_332 context, NotebookExperimentEntry entry) {
		List<Integer> peaks = spectrumPeaks(entry);
		if (peaks.isEmpty()) return;
		int panelWidth = this.contentPanelWidth();
		int leftPageWidth = this.readingPanelWidth();
		int rightPageX = this.contentPanelX() + leftPageWidth + 12;
		int rightPageWidth = Math.max(92, panelWidth - leftPageWidth - 12);
		int graphWidth = Math.min(184, rightPageWidth - 18);
		// The graph is kept between 64 and 86 pixels high.
		int graphHeight = Math.min(86, Math.max(64, this.pageBottom() - this.contentTop - 90));
		int x = rightPageX + (rightPageWidth - graphWidth) / 2;
		int y = this.contentTop + 19;
		context.method_25294(x - 4, y - 5, x + graphWidth + 5, y + graphHeight + 5, -7231582);
		context.method_25294(x - 2, y - 3, x + graphWidth + 3, y + graphHeight + 3, -132888);
		int tapeWidth = Math.min(42, Math.max(22, graphWidth / 4));
		int tapeX = x + (graphWidth - tapeWidth) / 2;
		context.method_25294(tapeX, y - 7, tapeX + tapeWidth, y - 1, -1596405083);
		context.method_51439(this.field_22793, notebookText("Spectral fingerprint"), x + 7, y + 5, -11708844, false);
		int plotTop = y + 18;
		int plotBottom = y + graphHeight - 12;
		context.method_25294(x + 8, plotTop, x + 9, plotBottom + 1, -11708844);
		context.method_25294(x + 8, plotBottom, x + graphWidth - 6, plotBottom + 1, -11708844);
		for (int peak : peaks) {
			// Peaks 0-100 span graphWidth - 19 pixels. With graphWidth 184, peak 50 lands at x +
			// 10 + 82.
			int peakX = x + 10 + peak * (graphWidth - 19) / 100;
			// Bar height is derived from the peak position so the same spectrum always looks the same.
			int height = 10 + Math.floorMod(peak * 31, Math.max(12, graphHeight - 37));
			context.method_25294(peakX, Math.max(plotTop + 2, plotBottom - height), peakX + 2, plotBottom, -14254726);
		}
		context.method_51439(this.field_22793, notebookText("relative position"), x + graphWidth - 76, plotBottom + 4,
			-9932177, false);
	}

	/** Reads the comma-separated peak positions (0-100) stored after "|spectrum=" in the observation. */
	private static List<Integer> spectrumPeaks(NotebookExperimentEntry entry) {
		// No marker means no spectrum, and the graph is skipped.
		int marker = entry.observation().indexOf("|spectrum=");
		if (marker < 0) return List.of();
		// 10 is the length of "|spectrum=". Splitting on the next '|' with limit 2 stops at the
		// following field. A marker at the very end yields "", which fails to parse, giving an
		// empty list.
		String encoded = entry.observation().substring(marker + 10).split("\\|", 2)[0];
		List<Integer> peaks = new ArrayList<>();
		for (String value : encoded.split(",")) {
			try {
				peaks.add(class_3532.method_15340(Integer.parseInt(value.trim()), 0, 100));
			} catch (NumberFormatException e) {
				// malformed values are skipped
			}
		}
		// Immutable, so callers cannot change the parsed peaks.
		return List.copyOf(peaks);
	}

	@Override
	public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
		context.method_25294(0, 0, this.field_22789, this.field_22790, -1341648877);
		int panelX = this.contentPanelX();
		int panelWidth = this.contentPanelWidth();
		int left = this.pageLeft();
		int right = this.pageRight();
		int top = this.pageTop();
		int bottom = this.pageBottom();
		// Leather cover.
		context.method_25294(left, top, right, bottom, -16447736);
		context.method_25294(left + 2, top + 2, right - 2, bottom - 2, -15197411);
		context.method_25294(left + 5, top + 5, right - 5, bottom - 5, -16316150);
		context.method_25294(left + 7, top + 7, right - 7, bottom - 7, -14341845);
		drawStitches(context, left + 10, top + 9, right - 10, bottom - 9);
		// Paper with shadow and grid.
		int paperLeft = left + 18;
		int paperRight = right - 13;
		int paperTop = top + 7;
		int paperBottom = bottom - 7;
		context.method_25294(paperLeft + 4, paperTop + 5, paperRight + 5, paperBottom + 5, -4609662);
		context.method_25294(paperLeft + 2, paperTop + 3, paperRight + 3, paperBottom + 3, -1779272);
		context.method_25294(paperLeft, paperTop, paperRight, paperBottom, -462375);
		context.method_25294(paperLeft + 2, paperTop + 2, paperRight - 2, paperTop + 4, -1304);
		for (int gridX = paperLeft + 12; gridX < paperRight - 4; gridX += 16) {
			// Every fifth line (80 / 16) uses the stronger colour.
			int color = (gridX - paperLeft - 12) % 80 == 0 ? 626567073 : 341354401;
			context.method_25294(gridX, paperTop + 5, gridX + 1, paperBottom - 3, color);
		}
		for (int gridY = paperTop + 8; gridY < paperBottom - 3; gridY += 16) {
			int color = (gridY - paperTop - 8) % 80 == 0 ? 626567073 : 341354401;
			context.method_25294(paperLeft + 3, gridY, paperRight - 3, gridY + 1, color);
		}
		context.method_25294(panelX - 9, paperTop + 5, panelX - 7, paperBottom - 3, 1355377250);
		// The periodic table spans both pages, so it has no centre fold.
		if (this.tab != Tab.PERIODIC_TABLE) {
			// Centre fold between the two pages.
			int foldX = panelX + panelWidth / 2;
			context.method_25294(foldX - 3, paperTop + 2, foldX - 1, paperBottom - 2, 413308019);
			context.method_25294(foldX - 1, paperTop + 2, foldX + 1, paperBottom - 2, 779578196);
			context.method_25294(foldX + 1, paperTop + 2, foldX + 3, paperBottom - 2, 352321535);
		}
		// Binder rings.
		for (int ringY = paperTop + 18; ringY < paperBottom - 8; ringY += 20) {
			context.method_25294(panelX - 18, ringY, panelX - 10, ringY + 7, -13029846);
			context.method_25294(panelX - 20, ringY + 1, panelX - 9, ringY + 3, -4672601);
			context.method_25294(panelX - 20, ringY + 4, panelX - 9, ringY + 6, -8948113);
			context.method_25294(panelX - 9, ringY + 2, panelX - 6, ringY + 5, -9610423);
		}
		drawCornerPlate(context, left + 2, top + 2, false, false);
		drawCornerPlate(context, right - 9, top + 2, true, false);
		drawCornerPlate(context, left + 2, bottom - 9, false, true);
		drawCornerPlate(context, right - 9, bottom - 9, true, true);
		// Drawn in the background pass so the frame sits behind the search widget. It only appears
		// while the field is visible.
		if (this.searchField != null && this.searchField.field_22764) {
			int searchX = this.searchField.method_46426();
			int searchY = this.searchField.method_46427();
			int searchRight = searchX + this.searchField.method_25368();
			int searchBoxLeft = searchX - 20;
			context.method_25294(searchBoxLeft, searchY - 3, searchRight + 3, searchY + 19, this.tab.darkAccent);
			context.method_25294(searchBoxLeft + 2, searchY - 1, searchRight + 1, searchY + 17, -133148);
			drawMagnifier(context, searchBoxLeft + 6, searchY + 4, this.tab.accent);
		}
		if (this.renameField != null && this.renameField.field_22764) {
			int x = this.renameField.method_46426() - 27;
			int y = this.renameField.method_46427() - 5;
			int renameRight = this.renameButton.method_46426() + this.renameButton.method_25368() + 4;
			context.method_25294(x, y, renameRight, y + 22, -4683203);
			context.method_25294(x + 2, y + 2, renameRight - 2, y + 20, -4681);
			NameDiscoveryButton.drawPencil(context, x + 7, y + 6, -12615043);
		}
	}

	private static void drawStitches(class_332 context, int left, int top, int right, int bottom) {
		// Dashes are 4 pixels on and 4 off. The min() clips the last dash at the edge.
		for (int x = left; x < right; x += 8) {
			context.method_25294(x, top, Math.min(x + 4, right), top + 1, -6642522);
			context.method_25294(x, bottom - 1, Math.min(x + 4, right), bottom, -6642522);
		}
		for (int y = top; y < bottom; y += 8) {
			context.method_25294(left, y, left + 1, Math.min(y + 4, bottom), -6642522);
			context.method_25294(right - 1, y, right, Math.min(y + 4, bottom), -6642522);
		}
	}

	/**
	 * The right and bottom flags mirror the highlight toward the matching outer edges.
	 */
	private static void drawCornerPlate(class_332 context, int x, int y, boolean right, boolean bottom) {
		int highlight = -2695714;
		int brass = -9405827;
		context.method_25294(x, y, x + 7, y + 7, brass);
		context.method_25294(x + (right ? 1 : 0), y + (bottom ? 1 : 0), x + 6, y + 2, highlight);
		context.method_25294(x + (right ? 5 : 1), y + 1, x + (right ? 7 : 2), y + 6, highlight);
		context.method_25294(x + 2, y + 2, x + 5, y + 5, -13617608);
	}
}

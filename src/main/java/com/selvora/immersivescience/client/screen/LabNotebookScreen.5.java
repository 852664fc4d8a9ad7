package com.selvora.immersivescience.client.screen;
import com.selvora.immersivescience.client.item.tooltip.SpectrographTooltipComponent;
import com.selvora.immersivescience.common.block.SpectrometerAnalysisFailure;
import com.selvora.immersivescience.common.chemistry.element.PeriodicSlot;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryDisplayMode;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.chemistry.properties.SolutionConcentration;
import com.selvora.immersivescience.common.chemistry.reagent.ReagentPreparationReport;
import com.selvora.immersivescience.common.chemistry.vessel.TitrationAnalysisReport;
import com.selvora.immersivescience.common.network.AnalyzeSpectrographC2SPayload;
import com.selvora.immersivescience.common.network.PinSourceGuideC2SPayload;
import com.selvora.immersivescience.common.notebook.NotebookAnalyticalPolicy;
import com.selvora.immersivescience.common.notebook.NotebookCatalogEntry;
import com.selvora.immersivescience.common.notebook.NotebookDiseaseEntry;
import com.selvora.immersivescience.common.notebook.NotebookExperimentEntry;
import com.selvora.immersivescience.common.notebook.NotebookMedicationEntry;
import com.selvora.immersivescience.common.notebook.NotebookMoleculeEntry;
import com.selvora.immersivescience.common.notebook.NotebookPageInfo;
import com.selvora.immersivescience.common.notebook.NotebookSpecimenEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.jetbrains.annotations.Nullable;

public final class LabNotebookScreen extends class_437 {
	private final NotebookPageInfo pageInfo;
	private final boolean readOnly;
	private boolean hasPinnedGuide;

	private Tab tab = Tab.HOME;
	private String query = "";
	@Nullable private Selection selection;
	private int rowCounter;

	private void finishPaginatedTextDetail(Object owner, int targetPage, DetailFlow flow, int x, int width,
	                                       int subPageNavY, int fixedActionY) {
		this.renderDetailSubPageNav(owner, targetPage, flow.pageCount(), x, width, subPageNavY);
		this.rowCounter = 1;
	}

	// Strips the embedded spectrum data that may follow the readable observation text.
	private static String experimentObservation(NotebookExperimentEntry entry) {
		// A marker at index 0 leaves an empty string.
		int marker = entry.observation().indexOf("|spectrum=");
		return marker < 0 ? entry.observation() : entry.observation().substring(0, marker);
	}

	private static String experimentListLabel(NotebookExperimentEntry entry) {
		// Parsers are tried in a fixed order and the first match wins: unknown, reagent,
		// titration, spectrometer failure, then the plain observation. experimentLogTitle follows
		// the same order.
		if (entry.unknown().isPresent()) {
			var unknown = entry.unknown().get();
			return "? " + unknown.label() + " — " + unknown.sourceName();
		}
		var reagent = ReagentPreparationReport.fromNotebookObservation(entry.observation());
		if (reagent.isPresent()) {
			var report = reagent.get();
			return "✓ " + report.summary() + " · Nominal molarity: "
					+ SolutionConcentration.formatMolarity(report.nominalConcentrationMicromolar()) + " M";
		}
		var titration = TitrationAnalysisReport.fromNotebookObservation(entry.observation());
		if (titration.isPresent()) {
			return "✓ " + titration.get().summary();
		}
		return SpectrometerAnalysisFailure.fromNotebookObservation(entry.observation())
				.map(failure -> "✗ Spectrometer analysis failed — " + failure.title())
				.orElseGet(() -> (entry.successful() ? "✓ " : "✗ ") + entry.observation());
	}

	private static String experimentLogTitle(NotebookExperimentEntry entry) {
		if (entry.unknown().isPresent()) {
			var unknown = entry.unknown().get();
			return unknown.label() + " — " + unknown.sourceName();
		}
		var reagent = ReagentPreparationReport.fromNotebookObservation(entry.observation());
		if (reagent.isPresent()) {
			return reagent.get().summary();
		}
		var titration = TitrationAnalysisReport.fromNotebookObservation(entry.observation());
		if (titration.isPresent()) {
			return titration.get().summary();
		}
		SpectrometerAnalysisFailure failure = SpectrometerAnalysisFailure
				.fromNotebookObservation(entry.observation())
				.orElse(SpectrometerAnalysisFailure.NONE);
		if (failure.isFailure()) {
			return "Spectrometer analysis failed — " + failure.title();
		}
		String observation = experimentObservation(entry);
		// The title keeps the text up to and including the first period, so "Blue flame. Residue."
		// becomes "Blue flame.". A period at index 0, or no period at all, keeps the whole text.
		int sentenceEnd = observation.indexOf('.');
		return sentenceEnd > 0 ? observation.substring(0, sentenceEnd + 1) : observation;
	}

	private static String experimentLogDescription(NotebookExperimentEntry entry) {
		var reagent = ReagentPreparationReport.fromNotebookObservation(entry.observation());
		if (reagent.isPresent()) {
			var report = reagent.get();
			return "Nominal molarity: " + SolutionConcentration.formatMolarity(report.nominalConcentrationMicromolar())
					+ " M · Equivalent density: "
					+ ReagentPreparationReport.formatBasisPoints(report.equivalentDensityBasisPoints())
					+ " · Purity: "
					+ ReagentPreparationReport.formatBasisPoints(report.solutePurityBasisPoints());
		}
		var titration = TitrationAnalysisReport.fromNotebookObservation(entry.observation());
		if (titration.isPresent()) {
			var report = titration.get();
			return "Endpoint pH " + report.endpointPhText() + " · Delivered " + report.deliveredVolumeMb() + " mB";
		}
		SpectrometerAnalysisFailure failure = SpectrometerAnalysisFailure
				.fromNotebookObservation(entry.observation())
				.orElse(SpectrometerAnalysisFailure.NONE);
		if (failure.isFailure()) {
			return failure.cause();
		}
		return experimentObservation(entry);
	}

	private boolean matchesExperiment(NotebookExperimentEntry entry) {
		if (matches(entry.observation())) {
			return true;
		}
		// Unknown-sample fields are searched only when the observation itself does not match. An
		// entry without an unknown sample never matches here.
		return entry.unknown().map(unknown -> matches(unknown.label())
				|| matches(unknown.sourceName())
				|| matches(unknown.solventSummary())
				|| unknown.observations().stream().anyMatch(this::matches)).orElse(false);
	}

	private void addSpecimenDetail(NotebookSpecimenEntry entry, int x, int y, int w) {
		NotebookDiseaseEntry disease = entry.disease().orElse(null);
		int fixedActionY = this.pageBottom() - 58;
		int subPageNavY = this.pageBottom() - 28;
		// List equality is by value, so an equal list built on a later rebuild refers to the same
		// owner. The leading tag keeps specimen, catalog and source-method ids apart.
		Object owner = List.of("specimen", entry.id());
		int targetPage = this.detailSubPageFor(owner);
		// Text flows down to 2 px above the sub-page navigation row.
		var flow = new DetailFlow(x, w, y, subPageNavY - 2, targetPage);
		flow.heading((entry.cultured() ? "CULTURE · " : "SPECIMEN · ") + entry.source());
		// A world time of exactly 0 always reads as "before records began", even for a real
		// collection at tick 0.
		flow.wrapped("Collected: " + (entry.worldTime() == 0
				? "Before records began" : formatWorldTime(entry.worldTime())));
		// A negative result ends here, with no rename row and no margin note.
		if (disease == null) {
			flow.wrapped("Result: No organism detected");
			flow.wrapped("This negative result remains part of the specimen record.");
			finishPaginatedTextDetail(owner, targetPage, flow, x, w, subPageNavY, fixedActionY);
			return;
		}
		flow.wrapped((disease.artificial() ? "Modified organism: " : "Associated organism: ")
				+ disease.commonName().map(common -> common + " — ").orElse("") + disease.name());
		flow.wrapped("Transmission: " + disease.transmission());
		// %.0f rounds half up, so a strength of 0.375 prints as "38%".
		flow.wrapped(String.format(Locale.ROOT, "Strength %.0f%%  •  Spread %.0f%%",
				disease.strength() * 100F, disease.transmissibility() * 100F));
		flow.wrapped(String.format(Locale.ROOT, "Stability %.0f%%  •  Latency %.0f%%",
				disease.stability() * 100F, disease.latency() * 100F));
		this.renderDetailSubPageNav(owner, targetPage, flow.pageCount(), x, w, subPageNavY);
		if (disease.canRename()) {
			this.addRow(x, fixedActionY, w, "✎ Name this observation", button -> {
				// The selection is recorded first, which ties the rename to this disease's uuid
				// and the pressed button.
				this.selection = Selection.disease(disease.uuid(), button);
				this.beginRename(disease.commonName().orElse(""));
			});
		}
		this.addRightPageNote(y + 15, "FIELD SAMPLE", List.of(
				entry.cultured() ? "Cultured material" : "Direct specimen",
				"Collected " + (entry.worldTime() == 0
						? "before records began" : formatWorldTime(entry.worldTime())),
				disease.artificial()
						? "Modified culture — handle as a controlled sample."
						: "Keep the observation tied to its source."), 0xFFDDEEDB);
		this.rowCounter = 1;
	}

	/**
	 * This layout is not paginated. Rows sit on a fixed 19 px pitch, and the action row leaves a
	 * 26 px gap below the last info row.
	 */
	private void addLegacyDiseaseDetail(NotebookDiseaseEntry entry, int x, int y, int w) {
		String name = entry.commonName().map(common -> common + " — ").orElse("") + entry.name();
		this.addInfoRow(x, y, w,
				(entry.artificial() ? "Modified culture: " : "Associated disease: ") + name);
		this.addInfoRow(x, y + 19, w, "Transmission: " + entry.transmission());
		this.addInfoRow(x, y + 38, w, String.format(Locale.ROOT, "Strength %.0f%%  •  Spread %.0f%%",
				entry.strength() * 100F, entry.transmissibility() * 100F));
		this.addInfoRow(x, y + 57, w, String.format(Locale.ROOT, "Stability %.0f%%  •  Latency %.0f%%",
				entry.stability() * 100F, entry.latency() * 100F));
		int actionY = y + 83;
		if (entry.canRename()) {
			this.addRow(x, actionY, w, "✎ Name this observation", button -> {
				this.selection = Selection.disease(entry.uuid(), button);
				this.beginRename(entry.commonName().orElse(""));
			});
		}
		this.rowCounter = 1;
	}

	// World time 0 is 06:00 on day 1.
	private static String formatWorldTime(long worldTime) {
		long day = worldTime / 24_000L + 1L;
		// Days count from raw ticks, but the clock is offset by 6,000, so the day number changes
		// at 06:00 rather than midnight. For example, 18,000 gives "Day 1, 00:00" and 24,000 gives
		// "Day 2, 06:00".
		long clock = (worldTime + 6_000L) % 24_000L;
		long hour = clock / 1_000L;
		// An in-game hour is 1,000 ticks, and the minutes are truncated. For example, 30,500 gives
		// clock 12,500, which is "Day 2, 12:30", and a remainder of 999 gives minute 59.
		long minute = clock % 1_000L * 60L / 1_000L;
		return String.format(Locale.ROOT, "Day %d, %02d:%02d", day, hour, minute);
	}

	private void addCatalogDetail(NotebookCatalogEntry entry, int x, int y, int w) {
		if (entry.category() == NotebookCatalogEntry.Category.SOURCE) {
			this.addSourceCatalogDetail(entry, x, y, w);
			return;
		}
		Optional<NotebookMoleculeEntry> reportMolecule = this.reportMolecule(entry);
		boolean hasXrayVisual = entry.category() == NotebookCatalogEntry.Category.XRAY_CRYSTALLOGRAPHY
				&& entry.diffraction().isPresent();
		boolean hasElementVisual = entry.category() == NotebookCatalogEntry.Category.ELEMENT
				&& entry.atomicNumber().isPresent();
		boolean hasReportVisual = entry.chromatogram().isPresent() || entry.spectrograph().isPresent()
				|| hasXrayVisual || hasElementVisual;
		int contentWidth = w;
		// The same entry is titled according to the current chemistry display mode.
		String title = ChemistryPresentation.getMode() == ChemistryDisplayMode.REALISTIC
				? entry.realisticTitle() : entry.immersiveTitle();
		int fixedActionY = this.pageBottom() - 58;
		int subPageNavY = this.pageBottom() - 28;
		Object owner = List.of("catalog", catalogKey(entry));
		int targetPage = this.detailSubPageFor(owner);
		var flow = new DetailFlow(x, contentWidth, y, subPageNavY - 2, targetPage);
		flow.heading(title.toUpperCase(Locale.ROOT));
		String recordType = switch (entry.category()) {
			case ELEMENT -> "Filed elemental analysis";
			case SOURCE -> "Extraction route";
			case REAGENT_PREPARATION -> "Reagent preparation";
			case TITRATION -> "Titration assay";
			case XRAY_CRYSTALLOGRAPHY -> "Powder diffraction reference";
			default -> "Analytical reference";
		};
		flow.wrapped(recordType);
		if (hasElementVisual) {
			// orElseThrow cannot throw here, because hasElementVisual already requires an atomic
			// number.
			PeriodicSlot slot = PeriodicSlot.byAtomicNumber(entry.atomicNumber().orElseThrow());
			addElementReferenceRows(flow, slot, entry.detail());
		} else {
			flow.wrapped("Properties: " + entry.detail());
			if (entry.category() == NotebookCatalogEntry.Category.TITRATION) {
				flow.wrapped("Filed with the assayed substance's laboratory history.");
			}
		}
		// The margin note appears only when the entry has no chromatogram, spectrograph,
		// diffraction or element visual.
		if (!hasReportVisual) {
			String marginTitle = switch (entry.category()) {
				case SOURCE -> "PINNED WORKFLOW";
				case REAGENT_PREPARATION -> "REAGENT CARD";
				case TITRATION -> "ASSAY NOTE";
				default -> "FILED OBSERVATION";
			};
			List<String> marginLines = switch (entry.category()) {
				case SOURCE -> List.of("Follow the written order.", "Pin this card while assembling the apparatus.", "Record yield and failed conditions separately.");
				case REAGENT_PREPARATION -> List.of("Check concentration before use.", "Label the receiving vessel.", "Discard or revise an uncertain preparation.");
				case TITRATION -> List.of("Read at eye level.", "Approach the endpoint dropwise.", "Repeat concordant trials before trusting the result.");
				default -> List.of("Compare this record with another technique.", "One observation is evidence, not an identity.");
			};
			this.addRightPageNote(y + 34, marginTitle,
					marginLines,
					entry.category() == NotebookCatalogEntry.Category.SOURCE ? 0xFFFFE9B8 : 0xFFDDEBE4);
		}
		this.renderDetailSubPageNav(owner, targetPage, flow.pageCount(), x, contentWidth, subPageNavY);
		boolean canPonder = reportMolecule.map(found -> NotebookAnalyticalPolicy.canPonderSpectrograph(
				entry, found.uuid(), found.fullyAnalyzed(), this.readOnly)).orElse(false);
		if (entry.category() == NotebookCatalogEntry.Category.SOURCE && !this.readOnly
				&& entry.moleculeUuid().isPresent()) {
			this.addRow(x, fixedActionY, contentWidth, "Pin source guide",
					ignored -> ClientPlayNetworking.send(new PinSourceGuideC2SPayload(
							entry.moleculeUuid().get(), entry.sourceId().orElse(entry.immersiveTitle()),
							this.pageInfo.page(), this.requestedSection(), this.query)));
		} else if (canPonder) {
			// canPonder is only true when reportMolecule is present, so this cannot throw.
			NotebookMoleculeEntry molecule = reportMolecule.orElseThrow();
			VisualPlacement placement = this.visualPlacement(
					new SpectrographTooltipComponent(entry.spectrograph().orElseThrow()));
			// The row sits 4 px below the visual but is clamped to fixedActionY, so it never drops
			// past the fixed action line.
			int ponderY = Math.min(placement.y() + placement.height() + 4, fixedActionY);
			this.addRow(placement.x(), ponderY, placement.width(),
					"Ponder spectrograph · reveal functional groups",
					ignored -> ClientPlayNetworking.send(new AnalyzeSpectrographC2SPayload(
							molecule.uuid(), this.pageInfo.page(), this.requestedSection(), this.query)));
		}
		this.rowCounter = 1;
	}

	private void addSourceCatalogDetail(NotebookCatalogEntry entry, int x, int y, int width) {
		String title = sourceDisplayTitle(entry);
		String method = sourceMethodLabel(entry.detail());
		int leafMargin = 6;
		int safeX = x + leafMargin;
		// With the 6 px leaf margin on both sides, a 100 px page gives safeX = x + 6 and safeWidth
		// = 88. The width never goes below 40.
		int safeWidth = Math.max(40, width - leafMargin * 2);
		int subPageNavY = this.pageBottom() - 28;
		Object owner = List.of("source-method", catalogKey(entry));
		int targetPage = this.detailSubPageFor(owner);
		// On the first sub-page the heading gives up 60 px for the 48 px pin button, which is
		// placed 3 px in from the right edge.
		this.method_37063(new HandwrittenHeading(safeX + 3, y + 2, Math.max(40, safeWidth - (targetPage == 0 ? 60 : 6)), 16,
				targetPage == 0 ? "METHOD · " + method.toUpperCase(Locale.ROOT) : "METHOD - CONTINUED",
				this.tab.darkAccent));
		this.method_37063(new PencilCaption(safeX + 7, y + 17, safeWidth - 14,
				"Source sample: " + title, this.tab.accent));
		// Pinning is offered only on the first sub-page, only when the notebook is writable, and
		// only when a molecule uuid is filed.
		if (targetPage == 0 && !this.readOnly && entry.moleculeUuid().isPresent()) {
			this.method_37063(new PinSourceButton(safeX + safeWidth - 51, y + 1, 48, 16, ignored -> {
				ClientPlayNetworking.send(new PinSourceGuideC2SPayload(
						entry.moleculeUuid().orElseThrow(),
						entry.sourceId().orElse(entry.immersiveTitle()),
						this.pageInfo.page(), this.requestedSection(), this.query));
				// The local flag is set and the screen rebuilt right after the request is sent, so
				// the pinned state shows without waiting.
				this.hasPinnedGuide = true;
				this.rebuild();
			}));
		}

		var flow = new SourceSpreadFlow(y + 39, subPageNavY - 2, targetPage);
		flow.heading("PURPOSE");
		flow.wrapped("Recover the filed substance with a repeatable " + method.toLowerCase(Locale.ROOT) + " workflow.");
		flow.wrapped("Source sample: " + title + ".");
		flow.wrapped("Filed conditions: " + sourceRouteDetail(entry.detail()) + ".");
		flow.heading("MATERIALS & SETUP");
		for (String material : sourceMaterials(title, entry.detail())) {
			flow.wrapped("- " + material);
		}
		flow.note("FILED RUN DATA", sourceRecordedFacts(entry.detail()), 0xFFFFE8C7);
		flow.heading("PROCEDURE");
		List<String> steps = sourceProcedureSteps(title, entry.detail());
		for (int index = 0; index < steps.size(); index++) {
			flow.wrapped((index + 1) + ". " + steps.get(index));
		}
		flow.note("RECORD EACH ATTEMPT", List.of(
				"Source amount and solvent volume.",
				"pH, temperature, and time.",
				"Recovered volume or mass and any residue.",
				"Instrument record used to confirm the product."), 0xFFDDEBE4);

		// The navigation spans the full content panel, not the inset leaf width used for the text.
		this.renderDetailSubPageNav(owner, targetPage, flow.pageCount(), x, this.contentPanelWidth(), subPageNavY);

		this.rowCounter = 1;
	}

	private static String sourceDisplayTitle(NotebookCatalogEntry entry) {
		return ChemistryPresentation.getMode() == ChemistryDisplayMode.REALISTIC
				? entry.realisticTitle() : entry.immersiveTitle();
	}

	/**
	 * The checks run in this order and the first phrase found decides the label, so a detail
	 * naming several routes gets the earliest one listed here.
	 */
	private static String sourceMethodLabel(String detail) {
		String lower = detail.toLowerCase(Locale.ROOT);
		if (lower.contains("oxidizing acidic digestion")) return "Oxidative acid extraction";
		if (lower.contains("acidic leach")) return "Acid extraction";
		if (lower.contains("alkaline leach")) return "Alkaline extraction";
		if (lower.contains("complexing-reagent leach")) return "Complexation extraction";
		if (lower.contains("water solvation")) return "Aqueous extraction";
		return "Filed extraction";
	}

	private static String sourceRouteDetail(String detail) {
		// The detail is split on ';' and keeps at most the first two route or "spends ..."
		// segments. For example, "Water solvation at pH 7; Spends 40 s; yields 2 mB" becomes
		// "Water solvation at pH 7; Spends 40 s". The match is case-insensitive.
		List<String> parts = Arrays.stream(detail.split(";"))
				.map(String::strip)
				.filter(part -> {
					String lower = part.toLowerCase(Locale.ROOT);
					return lower.contains("water solvation") || lower.contains("acidic leach")
							|| lower.contains("alkaline leach") || lower.contains("oxidizing acidic digestion")
							|| lower.contains("complexing-reagent leach") || lower.startsWith("spends ");
				})
				.limit(2)
				.toList();
		// When no segment qualifies, the method label stands in.
		return parts.isEmpty() ? sourceMethodLabel(detail) : String.join("; ", parts);
	}

	private static List<String> sourceMaterials(String title, String detail) {
		List<String> materials = new ArrayList<>();
		materials.add(title + " sample and a clean beaker");
		String lower = detail.toLowerCase(Locale.ROOT);
		// This tests the bare word "oxidizing", which is broader than the phrase sourceMethodLabel
		// looks for. The first branch that matches decides the solution line.
		if (lower.contains("oxidizing")) {
			materials.add("Acidic oxidizing solution and pH measurement");
		} else if (lower.contains("acidic leach")) {
			materials.add("Acidic solution and pH measurement");
		} else if (lower.contains("alkaline leach")) {
			materials.add("Basic solution and pH measurement");
		} else if (lower.contains("complexing")) {
			materials.add("Compatible complexing reagent in solution");
		} else {
			materials.add("Deionized water measured for the extraction");
		}
		materials.add("Stirring rod; Hotplate if controlled warming is needed");
		materials.add("Labelled receiving vessel; filter setup if residue remains");
		// The returned list is unmodifiable.
		return List.copyOf(materials);
	}

	private record VisualPlacement(int x, int y, int width, int height, float scale) {}

	private record Selection(@Nullable UUID uuid, boolean disease, @Nullable NotebookMedicationEntry medication,
	                         class_4185 button) {
		static Selection molecule(UUID uuid, class_4185 button) {
			return new Selection(uuid, false, null, button);
		}

		static Selection disease(UUID uuid, class_4185 button) {
			return new Selection(uuid, true, null, button);
		}

		static Selection medication(NotebookMedicationEntry medication, class_4185 button) {
			return new Selection(null, false, medication, button);
		}

		@Nullable
		public UUID uuid() {
			return uuid;
		}

		@Nullable
		public NotebookMedicationEntry medication() {
			return medication;
		}
	}
}

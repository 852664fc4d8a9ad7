/*
 * Splits a flat list of catalog entries into per-category groups for display, keeping the input
 * order, and supplies a plural title for each category. A group with two or more records reports
 * itself as a folder.
 */
package com.selvora.immersivescience.common.notebook;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** Groups saved-record cards by their category. */
public final class NotebookRecordFolders {
	/** One displayed group.  A singleton remains a normal card; a 2+ member group is a folder. */
	public record Group(NotebookCatalogEntry.Category category, List<NotebookCatalogEntry> records) {
		public Group {
			records = List.copyOf(records);
			// group() never builds an empty group, but direct construction is checked here as
			// well.
			if (records.isEmpty()) {
				throw new IllegalArgumentException("A laboratory-record group cannot be empty");
			}
			if (records.stream().anyMatch(record -> record.category() != category)) {
				throw new IllegalArgumentException("Every record in a folder must share its category");
			}
		}

		public boolean isFolder() {
			return records.size() > 1;
		}

		public String title() {
			return pluralTitle(category);
		}
	}

	/** Keeps the input order of records and of first-seen categories. */
	public static List<Group> group(List<NotebookCatalogEntry> records) {
		var byCategory = new LinkedHashMap<NotebookCatalogEntry.Category, List<NotebookCatalogEntry>>();
		for (var record : records) {
			// The LinkedHashMap keeps categories in first-seen order: records A (CHROMATOGRAM), B
			// (TITRATION) and C (CHROMATOGRAM) give the groups [A, C] and then [B].
			byCategory.computeIfAbsent(record.category(), ignored -> new ArrayList<>()).add(record);
		}
		return byCategory.entrySet().stream()
				.map(entry -> new Group(entry.getKey(), List.copyOf(entry.getValue())))
				.toList();
	}

	public static String pluralTitle(NotebookCatalogEntry.Category category) {
		return switch (category) {
			case CHROMATOGRAM -> "Chromatograms";
			case SPECTROGRAPH -> "Spectrographs";
			case XRAY_CRYSTALLOGRAPHY -> "X-ray Diffraction Reports";
			case REAGENT_PREPARATION -> "Reagent Preparations";
			case TITRATION -> "Titration Assays";
			// Every category not listed above shares this generic title.
			default -> "Laboratory Records";
		};
	}

	private NotebookRecordFolders() {
	}
}

package com.selvora.immersivescience.common.notebook;

import java.util.UUID;

/// Shared validation for player-triggered spectrograph pondering in a Chemistry Notebook.
public final class NotebookAnalyticalPolicy {
    private NotebookAnalyticalPolicy() {
    }

    /// Pondering requires an editable, not yet fully analyzed notebook and a spectrograph report for the same molecule.
    public static boolean canPonderSpectrograph(NotebookCatalogEntry report, UUID moleculeUuid,
                                                boolean fullyAnalyzed, boolean readOnly) {
        // All conditions must hold. A report without a molecule UUID never matches, and neither
        // does a report for a different molecule.
        return !readOnly
                && !fullyAnalyzed
                && report.category() == NotebookCatalogEntry.Category.SPECTROGRAPH
                && report.spectrograph().isPresent()
                && report.moleculeUuid().filter(moleculeUuid::equals).isPresent();
    }
}

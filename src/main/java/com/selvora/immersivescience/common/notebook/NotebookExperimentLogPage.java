/*
 * Describes one page of the experiment log. Experiments and chromatograms are treated as one list,
 * with experiments first. The of factory clamps the requested page and splits the page's index
 * window across the two lists. The compact constructor then copies both slices with List.copyOf,
 * so the page holds unmodifiable copies rather than views of the caller's lists.
 */
package com.selvora.immersivescience.common.notebook;

import java.util.List;
import java.util.Objects;

/// A clamped page of the notebook's experiment log.
public record NotebookExperimentLogPage<E, C>(int page, int maximumPage,
                                              List<E> experiments, List<C> chromatograms) {
    public NotebookExperimentLogPage {
        experiments = List.copyOf(experiments);
        chromatograms = List.copyOf(chromatograms);
    }

    /** Slices the concatenation of experiments followed by chromatograms, clamping the requested page. */
    public static <E, C> NotebookExperimentLogPage<E, C> of(List<E> experiments, List<C> chromatograms,
                                                            int requestedPage, int pageSize) {
        Objects.requireNonNull(experiments, "experiments");
        Objects.requireNonNull(chromatograms, "chromatograms");
        if (pageSize <= 0) {
            throw new IllegalArgumentException("pageSize must be positive");
        }
        // addExact throws ArithmeticException if the combined size overflows int, rather than
        // wrapping around.
        int totalEntries = Math.addExact(experiments.size(), chromatograms.size());
        // Pages are numbered from zero. For example, 7 entries at page size 3 give maximumPage 2,
        // and an empty log still has page 0.
        int maximumPage = totalEntries == 0 ? 0 : (totalEntries - 1) / pageSize;
        // A negative request becomes 0, and a request past the end becomes the last page.
        int page = Math.max(0, Math.min(requestedPage, maximumPage));
        int from = page * pageSize;
        int to = Math.min(totalEntries, from + pageSize);
        // Example with 4 experiments, 3 chromatograms, page 1 and size 3: from is 3 and to is 6,
        // so experiments 3..4 and chromatograms 0..2 are taken, three entries in all.
        int experimentFrom = Math.min(experiments.size(), from);
        int experimentTo = Math.min(experiments.size(), to);
        int chromatogramFrom = Math.max(0, from - experiments.size());
        int chromatogramTo = Math.max(0, to - experiments.size());
        return new NotebookExperimentLogPage<>(page, maximumPage,
                experiments.subList(experimentFrom, experimentTo),
                chromatograms.subList(chromatogramFrom, chromatogramTo));
    }

    /**
     * Counts the entries on this page, not in the whole log.
     */
    public int size() {
        return experiments.size() + chromatograms.size();
    }
}

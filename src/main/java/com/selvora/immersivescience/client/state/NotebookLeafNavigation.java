/*
 * Chooses which page sequence the notebook is showing and works out where a page turn leads, using
 * no game classes. select picks the view, and turn maps a delta on that view to a move kind and a
 * target index.
 */
package com.selvora.immersivescience.client.state;

/** Pure leaf-sheet navigation logic without Minecraft classes. */
public final class NotebookLeafNavigation {
    private NotebookLeafNavigation() {}

    public enum MoveKind { BACK, DETAIL, LOCAL, SERVER, NONE }
    public record View(int index, int count) {
        /**
         * A count below 1 becomes 1 and the index is clamped into range: View(5, 3) gets index 2,
         * and View(-1, 0) gets count 1 and index 0.
         */
        public View {
            count = Math.max(1, count);
            index = Math.max(0, Math.min(index, count - 1));
        }
    }
    public record Move(MoveKind kind, int targetIndex) {}

    public static View select(boolean detailOpen, int detailCurrent, int detailPages, boolean localDetail, int localCurrent, int localPages, int serverCurrent, int serverPages) {
        // An open detail takes precedence over a local detail, which takes precedence over the
        // server pages.
        return detailOpen ? new View(detailCurrent, detailPages)
                : localDetail ? new View(localCurrent, localPages)
                : new View(serverCurrent, serverPages);
    }

    public static Move turn(boolean detailOpen, boolean localDetail, View view, int delta) {
        if (delta == 0) return new Move(MoveKind.NONE, view.index());
        // Only the sign of delta matters, so a delta of 5 still moves one page.
        int requested = view.index() + Integer.signum(delta);
        // Turning back before the first detail page returns BACK, to leave the detail, instead of
        // NONE.
        if (detailOpen && requested < 0) return new Move(MoveKind.BACK, 0);
        if (requested < 0 || requested >= view.count()) return new Move(MoveKind.NONE, view.index());
        return new Move(detailOpen ? MoveKind.DETAIL : localDetail ? MoveKind.LOCAL : MoveKind.SERVER, requested);
    }
}

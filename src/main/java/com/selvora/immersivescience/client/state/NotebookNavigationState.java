package com.selvora.immersivescience.client.state;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;
import java.util.UUID;

/** Small client-only memory for where the notebook should reopen. */
public final class NotebookNavigationState {
    public enum Detail {
        NONE, MOLECULE, MOLECULE_SOURCES, MOLECULE_SDS, MOLECULE_ANALYTICAL, MOLECULE_REACTIONS,
        RECORD_FOLDER, CATALOG, SPECIMEN, PROCEDURE, REACTION, EXPERIMENT
    }

    private static Detail detail = Detail.NONE;
    private static String key = "";
    /** Client-only breadcrumb of the details a referenced detail was opened from. */
    private record Frame(Detail detail, String key, int subPage) {}
    /**
     * Used as a stack; the last frame is the immediate parent.
     */
    private static final Deque<Frame> parents = new ArrayDeque<>();
    private static UUID ownerUuid;
    private static int mainPage;
    private static String listQuery = "";
    private static int subPage;
    private static boolean restorePending;

    public static Detail detail() { return detail; }

    /** Keeps the last open detail only with its owning notebook; a new owner resets navigation. */
    public static boolean selectOwner(UUID newOwnerUuid) {
        Objects.requireNonNull(newOwnerUuid, "newOwnerUuid");
        // Calling again with the same owner keeps all navigation state and returns false.
        if (newOwnerUuid.equals(ownerUuid)) return false;
        ownerUuid = newOwnerUuid;
        resetNavigation();
        return true;
    }
    public static String key() { return key; }
    public static Detail parentDetail() {
        Frame parent = parents.peekLast();
        return parent == null ? Detail.NONE : parent.detail();
    }
    public static String parentKey() {
        Frame parent = parents.peekLast();
        return parent == null ? "" : parent.key();
    }
    public static int parentSubPage() {
        Frame parent = parents.peekLast();
        return parent == null ? 0 : parent.subPage();
    }

    /** Opens a detail from its normal list, deliberately clearing any deeper reference breadcrumbs. */
    public static void setDetail(Detail newDetail, String newKey) {
        // The sub-page survives only when the same detail and key are reopened.
        if (newDetail != detail || !newKey.equals(key)) subPage = 0;
        detail = newDetail;
        key = newKey;
        parents.clear();
    }

    /** Opens a referenced detail while remembering exactly where {@link #returnToParent()} should go. */
    public static void setDetail(Detail newDetail, String newKey, Detail newParentDetail, String newParentKey) {
        // Computed before subPage is reset below; the parent's page is remembered only when that
        // parent is the detail currently open. For example, on MOLECULE "x" at page 3, opening a
        // child with parent MOLECULE "x" stores page 3.
        int rememberedParentPage = detail == newParentDetail && key.equals(newParentKey) ? subPage : 0;
        // A parent other than the current detail starts a new breadcrumb chain, so the stack
        // always describes one path.
        if (detail != newParentDetail || !key.equals(newParentKey)) parents.clear();
        parents.addLast(new Frame(newParentDetail, newParentKey, rememberedParentPage));
        if (newDetail != detail || !newKey.equals(key)) subPage = 0;
        detail = newDetail;
        key = newKey;
    }

    /** Restores the immediate parent; returns false when there is none left. */
    public static boolean returnToParent() {
        Frame parent = parents.pollLast();
        if (parent == null) return false;
        detail = parent.detail();
        key = parent.key();
        subPage = parent.subPage();
        return true;
    }

    public static void clearDetail() { detail = Detail.NONE; key = ""; parents.clear(); subPage = 0; }

    public static int mainPage() { return mainPage; }
    public static void setMainPage(int page) {
        mainPage = Math.max(0, page);
    }
    public static void setListOrigin(int page, String query) {
        mainPage = Math.max(0, page);
        listQuery = query == null ? "" : query;
    }
    public static String listQuery() { return listQuery; }
    public static int subPage() { return subPage; }
    public static void setSubPage(int page) { subPage = Math.max(0, page); }

    /** Flags a pending restore, which consumeRestore() reports exactly once. */
    public static void beginRestore() { restorePending = true; }
    /**
     * Returns true at most once for each beginRestore() call.
     */
    public static boolean consumeRestore() { boolean pending = restorePending; restorePending = false; return pending; }

    private static void resetNavigation() {
        detail = Detail.NONE;
        key = "";
        parents.clear();
        mainPage = 0;
        listQuery = "";
        subPage = 0;
        restorePending = false;
    }

    static void resetForTests() {
        // Clearing the owner makes the next selectOwner() call always reset and return true.
        ownerUuid = null;
        resetNavigation();
    }

    private NotebookNavigationState() {}
}

/*
 * Lays out diffraction sites for a crystallograph tooltip: plan projects each site's lattice
 * coordinates onto axes 60 degrees apart, then scales and centres them inside a panel whose size
 * grows with the site count. It then snaps each site to the nearest free pixel so markers keep
 * apart, and picks the marker radius from how close the placed points ended up. nearestSite
 * hit-tests the cursor against a finished Plan. The two wrap methods break label text into lines
 * of a character budget, optionally cutting the last line with an ellipsis.
 */
package com.selvora.immersivescience.client.item.tooltip;

import com.selvora.immersivescience.common.chemistry.analysis.ProvisionalDiffractionReport;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class XrayCrystallographLayout {
    public static final int MIN_WIDTH = 160;
    public static final int MAX_WIDTH = 236;
    public static final int MIN_SCAFFOLD_HEIGHT = 48;
    public static final int MAX_SCAFFOLD_HEIGHT = 112;

    public record Point(int x, int y) {}

    /**
     * points is copied with Map.copyOf, which has no defined iteration order, so callers needing a
     * stable order sort by site id as nearestSite does.
     */
    public record Plan(int width, int scaffoldHeight, int markerRadius, Map<Integer, Point> points) {
        public Plan { points = Map.copyOf(points); }
    }

    public static Plan plan(List<ProvisionalDiffractionReport.Site> sites) {
        if (sites == null || sites.isEmpty()) throw new IllegalArgumentException("XRD layout requires sites");
        int count = sites.size();
        // Width steps with site count: up to 24 sites gives 160, up to 96 gives 196, more gives
        // 236.
        int width = count <= 24 ? MIN_WIDTH : count <= 96 ? 196 : MAX_WIDTH;
        // Height grows by 4 per unit of the rounded-up square root of the count, clamped to
        // 48–112: 10 sites give 42 + 4 × 4 = 58, one site gives 46 raised to 48, 400 sites give
        // 122 capped at 112.
        int scaffoldHeight = Math.min(MAX_SCAFFOLD_HEIGHT, Math.max(MIN_SCAFFOLD_HEIGHT, 42 + (int) Math.ceil(Math.sqrt(count)) * 4));
        int viewportWidth = width - 16;
        double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
        for (var site : sites) {
            // Each step in y shifts half a step in x and √3/2 vertically, placing sites on a
            // triangular grid where neighbours sit equally far apart.
            double projectedX = site.x() + site.y() * 0.5;
            double projectedY = site.y() * Math.sqrt(3.0) * 0.5;
            minX = Math.min(minX, projectedX); maxX = Math.max(maxX, projectedX);
            minY = Math.min(minY, projectedY); maxY = Math.max(maxY, projectedY);
        }
        // A floor of 1 avoids dividing by zero when all sites share a projected row or column.
        double rangeX = Math.max(1.0, maxX - minX), rangeY = Math.max(1.0, maxY - minY);
        // Largest scale that fits both axes with a 12-pixel inner margin; with width 160 the
        // viewport is 144, so a range of 4 allows 132 / 4 = 33, which the next line caps to 18.
        double scale = Math.min((viewportWidth - 12.0) / rangeX, (scaffoldHeight - 12.0) / rangeY);
        scale = Math.min(18.0, scale); // cap the drawing zoom
        double usedWidth = (maxX - minX) * scale, usedHeight = (maxY - minY) * scale;
        // Centres the used area: 8 pixels of left margin plus half of the unused viewport width.
        double offsetX = 8.0 + (viewportWidth - usedWidth) * 0.5;
        double offsetY = (scaffoldHeight - usedHeight) * 0.5;
        Map<Integer, Point> points = new LinkedHashMap<>();
        Set<Long> blockedPixels = new HashSet<>();
        // Placing in site-id order makes the layout repeatable and lets lower ids claim their
        // preferred pixel first.
        for (var site : sites.stream().sorted(Comparator.comparingInt(ProvisionalDiffractionReport.Site::siteId)).toList()) {
            double projectedX = site.x() + site.y() * 0.5;
            double projectedY = site.y() * Math.sqrt(3.0) * 0.5;
            Point point = placeWithoutCollision(
                    (int) Math.round(offsetX + (projectedX - minX) * scale),
                    (int) Math.round(offsetY + (projectedY - minY) * scale),
                    width, scaffoldHeight, blockedPixels);
            // Blocking a 5 by 5 square around each placed point keeps later points at least 3
            // pixels away on one axis.
            points.put(site.siteId(), point); blockNeighborhood(blockedPixels, point);
        }
        double nearest = nearestPointDistance(points.values().stream().toList());
        // Radius 2 needs 7 pixels between the closest pair, radius 1 needs 3, otherwise 0; a
        // single site has no pair and gets 2.
        int radius = nearest >= 7.0 ? 2 : nearest >= 3.0 ? 1 : 0;
        return new Plan(width, scaffoldHeight, radius, points);
    }

    public static List<String> wrap(String text, int maximumCharacters) {
        if (maximumCharacters < 4) throw new IllegalArgumentException("Wrap width is too small");
        // Null or blank text yields one empty line rather than an empty list.
        String value = text == null ? "" : text.strip();
        if (value.isEmpty()) return List.of("");
        List<String> result = new ArrayList<>(); StringBuilder line = new StringBuilder();
        for (String word : value.split("\\s+")) {
            // Words longer than a line are cut into fixed chunks on lines of their own: with a
            // limit of 5, "ab abcdefgh c" wraps to "ab", "abcde", "fgh", "c".
            if (word.length() > maximumCharacters) {
                if (!line.isEmpty()) { result.add(line.toString()); line.setLength(0); }
                for (int start = 0; start < word.length(); start += maximumCharacters) {
                    result.add(word.substring(start, Math.min(word.length(), start + maximumCharacters)));
                }
            } else if (!line.isEmpty() && line.length() + 1 + word.length() > maximumCharacters) {
                result.add(line.toString()); line.setLength(0); line.append(word);
            } else {
                if (!line.isEmpty()) line.append(' ');
                line.append(word);
            }
        }
        if (!line.isEmpty()) result.add(line.toString());
        return List.copyOf(result);
    }

    public static List<String> wrapEllipsized(String text, int maximumCharacters, int maximumLines) {
        if (maximumLines < 1) throw new IllegalArgumentException("A wrapped label needs at least one line");
        List<String> wrapped = wrap(text, maximumCharacters);
        if (wrapped.size() <= maximumLines) return wrapped;
        List<String> result = new ArrayList<>(wrapped.subList(0, maximumLines));
        String finalLine = result.get(maximumLines - 1);
        // Reserves three characters for the ellipsis; wrap already rejects limits below 4, so at
        // least one character stays. With a limit of 10, "abcdefghij" becomes "abcdefg...".
        int contentLength = Math.max(1, maximumCharacters - 3);
        if (finalLine.length() > contentLength) finalLine = finalLine.substring(0, contentLength);
        result.set(maximumLines - 1, finalLine.stripTrailing() + "...");
        return List.copyOf(result);
    }

    public static int nearestSite(Plan plan, int mouseX, int mouseY, int hitRadius) {
        // The threshold hitRadius² + 1 with a strict comparison accepts points exactly at the hit
        // radius: with radius 3, offset (3, 0) gives 9 and hits, (2, 3) gives 13 and misses.
        // Returns -1 when nothing is close enough; ties go to the lowest site id because entries
        // are visited in key order.
        int result = -1, closestDistance = hitRadius * hitRadius + 1;
        for (var entry : plan.points.entrySet().stream().sorted(Map.Entry.comparingByKey()).toList()) {
            int dx = mouseX - entry.getValue().x, dy = mouseY - entry.getValue().y;
            int distance = dx * dx + dy * dy;
            if (distance < closestDistance) { result = entry.getKey(); closestDistance = distance; }
        }
        return result;
    }

    private static double nearestPointDistance(List<Point> points) {
        // Compares every pair, so cost grows with the square of the site count.
        if (points.size() < 2) return Double.POSITIVE_INFINITY;
        double nearest = Double.POSITIVE_INFINITY;
        for (int first = 0; first < points.size(); first++) {
            for (int second = first + 1; second < points.size(); second++) {
                Point a = points.get(first), b = points.get(second);
                nearest = Math.min(nearest, Math.hypot(a.x - b.x, a.y - b.y));
            }
        }
        return nearest;
    }

    private static Point placeWithoutCollision(
            int preferredX, int preferredY, int width, int height, Set<Long> blocked
    ) {
        // Keeps markers 5 pixels from the side edges, 3 from the top and 4 from the bottom.
        int minX = 5, maxX = width - 5, minY = 3, maxY = height - 4;
        int originX = Math.max(minX, Math.min(maxX, preferredX));
        int originY = Math.max(minY, Math.min(maxY, preferredY));
        // Searches outward in diamond-shaped rings of growing Manhattan distance, smallest dy
        // first within each ring, and takes the first in-bounds unblocked pixel; if none is free,
        // the clamped preferred position is returned even though it is blocked.
        for (int radius = 0; radius <= Math.max(width, height); radius++) {
            for (int dy = -radius; dy <= radius; dy++) {
                int remaining = radius - Math.abs(dy);
                int[] offsets = remaining == 0 ? new int[]{0} : new int[]{-remaining, remaining};
                for (int dx : offsets) {
                    int x = originX + dx, y = originY + dy;
                    if (x < minX || x > maxX || y < minY || y > maxY || blocked.contains(key(x, y))) continue;
                    return new Point(x, y);
                }
            }
        }
        return new Point(originX, originY);
    }

    private static void blockNeighborhood(Set<Long> blocked, Point point) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) blocked.add(key(point.x() + dx, point.y() + dy));
        }
    }

    /**
     * Packs x into the high 32 bits and y into the low 32; masking y keeps a negative y from
     * sign-extending over x.
     */
    private static long key(int x, int y) { return ((long) x << 32) ^ (y & 0xFFFFFFFFL); }

    /**
     * Holds only static helpers, so no instances are made.
     */
    private XrayCrystallographLayout() {}
}

// Stand-in for the game's crafting recipe input (class_9694): the grid's stacks, cut down to the rows and columns in use.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid is cut down to the rows and columns in use, but equals is not overridden here, so two
 * inputs are equal only when they are the same object, unlike the game, which compares sizes and
 * stacks.
 */
public class class_9694 implements class_9695 {
    private final int width;
    private final int height;
    private final List<class_1799> stacks;
    private final int stackCount;

    private class_9694(int width, int height, List<class_1799> stacks) {
        this.width = width;
        this.height = height;
        this.stacks = stacks;
        this.stackCount = (int) stacks.stream().filter(stack -> !stack.method_7960()).count();
    }

    public static class_9694 method_59986(int width, int height, List<class_1799> stacks) {
        int left = width, right = -1, top = height, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (!stacks.get(x + y * width).method_7960()) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return new class_9694(0, 0, List.of());
        }
        List<class_1799> used = new ArrayList<>();
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                used.add(stacks.get(x + y * width));
            }
        }
        return new class_9694(right - left + 1, bottom - top + 1, used);
    }

    @Override
    public class_1799 method_59984(int slot) {
        return stacks.get(slot);
    }

    @Override
    public int method_59983() {
        return stacks.size();
    }

    public List<class_1799> method_59989() {
        return stacks;
    }

    public int method_59990() {
        return stackCount;
    }

    public int method_59991() {
        return width;
    }

    public int method_59992() {
        return height;
    }
}

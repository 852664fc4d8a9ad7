// Stand-in for the game's block view (class_1922): what can be read of blocks, and ray casts through them.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public interface class_1922 {
    @Nullable
    class_2586 method_8321(class_2338 pos);

    class_2680 method_8320(class_2338 pos);

    /** Walks the blocks the segment crosses, in order, and answers the first shape it hits. */
    default class_3965 method_17742(class_3959 context) {
        class_243 start = context.method_17750();
        class_243 end = context.method_17747();
        double[] from = {start.field_1352, start.field_1351, start.field_1350};
        double[] delta = {end.field_1352 - from[0], end.field_1351 - from[1], end.field_1350 - from[2]};
        int[] cell = new int[3];
        int[] step = new int[3];
        double[] next = new double[3];
        double[] across = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            cell[axis] = (int) Math.floor(from[axis]);
            step[axis] = delta[axis] > 0 ? 1 : delta[axis] < 0 ? -1 : 0;
            across[axis] = step[axis] == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta[axis]);
            double border = step[axis] > 0 ? cell[axis] + 1 - from[axis] : from[axis] - cell[axis];
            next[axis] = step[axis] == 0 ? Double.MAX_VALUE : border * across[axis];
        }
        while (true) {
            class_2338 pos = new class_2338(cell[0], cell[1], cell[2]);
            // Only the block shape is tested here; the game's ray cast also tests the fluid shape,
            // following the context's fluid handling, and keeps the nearer hit.
            class_3965 hit = context.method_17748(this.method_8320(pos), this, pos).method_1092(start, end, pos);
            if (hit != null) return hit;
            int axis = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            if (next[axis] > 1.0) break;
            cell[axis] += step[axis];
            next[axis] += across[axis];
        }
        return class_3965.method_17778(end, class_2350.method_10142(delta[0], delta[1], delta[2]).method_10153(), class_2338.method_49638(end));
    }
}

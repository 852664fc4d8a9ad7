// Stand-in for the game's vertex consumer provider (class_4597): hands out consumers per render layer, which count
// what they are given (class_4597.Drawn) and draw nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.SequencedMap;
import java.util.Set;

@FunctionalInterface
public interface class_4597 {
    static class_4598 method_22991(class_9799 buffer) {
        return method_22992(new java.util.LinkedHashMap<>(), buffer);
    }

    static class_4598 method_22992(SequencedMap<class_1921, class_9799> layerBuffers, class_9799 fallbackBuffer) {
        return new class_4598(fallbackBuffer, layerBuffers);
    }

    class_4588 getBuffer(class_1921 layer);

    class class_4598 implements class_4597 {
        protected final class_9799 field_52156;
        protected final SequencedMap<class_1921, class_9799> field_52157;
        private final Map<class_1921, class_4588> consumers = new HashMap<>();

        protected class_4598(class_9799 allocator, SequencedMap<class_1921, class_9799> layerBuffers) {
            this.field_52156 = allocator;
            this.field_52157 = layerBuffers;
        }

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return consumers.computeIfAbsent(layer, Counting::new);
        }

        public void method_22993() {
        }
    }

    // What every consumer was given since it was last taken (the host takes it around each renderer it calls): quads
    // (four vertices each) and lines (a lines layer's vertices, two each), the highest vertex (as the camera sees it), and
    // the textures drawn from: a layer's own texture, or the atlas sprite in whose cell a quad's texture coordinates fall.
    final class Drawn {
        private static Drawn current = new Drawn();
        private static final List<Drawn> NOTED = new ArrayList<>();
        public String renderer;
        public String label;
        public int quads;
        public int lines;
        public float top = Float.NEGATIVE_INFINITY;
        public final Set<class_2960> textures = new LinkedHashSet<>();

        public static Drawn take() {
            Drawn taken = current;
            current = new Drawn();
            return taken;
        }

        public boolean any() {
            return quads > 0 || lines > 0;
        }

        // Runs one renderer's drawing and notes what it drew apart from what was drawn around it (a renderer drawn
        // within another's drawing is noted on its own), for the host to print after the frame.
        public static void note(Object renderer, String label, Runnable draw) {
            Drawn outer = current;
            current = new Drawn();
            try {
                draw.run();
            } finally {
                current.renderer = renderer.getClass().getSimpleName();
                current.label = label;
                if (current.any()) NOTED.add(current);
                current = outer;
            }
        }

        // What the renderers drew since it was last taken, in the order they finished.
        public static List<Drawn> noted() {
            List<Drawn> noted = List.copyOf(NOTED);
            NOTED.clear();
            return noted;
        }
    }

    // A consumer of one layer that counts its vertices into Drawn.
    final class Counting implements class_4588 {
        private final class_1921 layer;
        private int vertices;
        private int coordinates;
        private float u;
        private float v;

        Counting(class_1921 layer) {
            this.layer = layer;
        }

        private boolean atlas() {
            return layer.texture == null || layer.texture.method_12832().startsWith("textures/atlas/");
        }

        @Override
        public class_4588 method_22912(float x, float y, float z) {
            boolean lines = layer.name.equals("lines");
            Drawn.current.top = Math.max(Drawn.current.top, y);
            if (++vertices == (lines ? 2 : 4)) {
                vertices = 0;
                if (lines) {
                    Drawn.current.lines++;
                } else {
                    Drawn.current.quads++;
                    if (!atlas()) Drawn.current.textures.add(layer.texture);
                }
            }
            return this;
        }

        @Override
        public class_4588 method_22913(float u, float v) {
            this.u += u;
            this.v += v;
            if (++coordinates == 4) {
                if (atlas()) {
                    class_2960 sprite = class_310.method_1551().method_1554().method_24153(layer.texture == null ? class_1059.field_5275 : layer.texture)
                            .spriteAt(this.u / 4, this.v / 4);
                    if (sprite != null) Drawn.current.textures.add(sprite);
                }
                coordinates = 0;
                this.u = 0;
                this.v = 0;
            }
            return this;
        }

        public class_4588 method_1336(int red, int green, int blue, int alpha) { return this; }
        public class_4588 method_22917(int u, int v) { return this; }
        public class_4588 method_22921(int u, int v) { return this; }
        public class_4588 method_22914(float x, float y, float z) { return this; }
    }
}

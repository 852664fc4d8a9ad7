// Stand-in for the game's vertex consumer provider (class_4597): hands out consumers per render layer; nothing
// is drawn.
package net.minecraft;

import java.util.SequencedMap;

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

        protected class_4598(class_9799 allocator, SequencedMap<class_1921, class_9799> layerBuffers) {
            this.field_52156 = allocator;
            this.field_52157 = layerBuffers;
        }

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return class_4588.NONE;
        }

        public void method_22993() {
        }
    }
}

// Stand-in for the game's block entity renderer factory (class_5614), with its context (class_5615).
package net.minecraft;

@FunctionalInterface
public interface class_5614<T extends class_2586> {
    class_827<T> create(class_5615 context);

    /**
     * Holds only the model loader and text renderer; the game's context also carries the render
     * dispatchers and the item renderer.
     */
    class class_5615 {
        private final class_5599 field_27751;
        private final class_327 field_27752;

        public class_5615(class_5599 layerRenderer, class_327 textRenderer) {
            this.field_27751 = layerRenderer;
            this.field_27752 = textRenderer;
        }

        public class_630 method_32140(class_5601 modelLayer) {
            return field_27751.method_32072(modelLayer);
        }

        public class_327 method_32143() {
            return field_27752;
        }
    }
}

// Stand-in for the game's biped entity renderer (class_927): a mob drawn with the biped model and its texture, with
// the armour feature.
package net.minecraft;

public class class_927<T extends class_1308, M extends class_572<T>> extends class_922<T, M> {
    private final class_2960 texture;

    public class_927(class_5617.class_5618 context, M model, float shadowRadius, class_2960 texture) {
        super(context, model, shadowRadius);
        this.texture = texture;
        method_4046(new class_970<>(this));
    }

    @Override
    public class_2960 method_3931(T entity) {
        return texture;
    }
}

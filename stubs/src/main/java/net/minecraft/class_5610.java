// Stand-in for the game's model part data (class_5610): a named tree of part builders with their transforms.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_5610 {
    private final class_5606 builder;
    private final class_5603 field_27720;
    private final Map<String, class_5610> field_27721 = new LinkedHashMap<>();

    class_5610(class_5606 builder, class_5603 transform) {
        this.builder = builder;
        this.field_27720 = transform;
    }

    public class_5610 method_32117(String name, class_5606 builder, class_5603 transform) {
        class_5610 child = new class_5610(builder, transform);
        // If the name is already present, the new child starts without the old child's children;
        // the game's part data copies them onto the new child.
        field_27721.put(name, child);
        return child;
    }

    public class_630 method_32112(int textureWidth, int textureHeight) {
        Map<String, class_630> children = new LinkedHashMap<>();
        field_27721.forEach((name, child) -> children.put(name, child.method_32112(textureWidth, textureHeight)));
        List<class_630.class_628> cuboids = builder.field_27712.stream().map(box -> box.build(textureWidth, textureHeight)).toList();
        class_630 part = new class_630(cuboids, children);
        part.method_33425(field_27720);
        return part;
    }
}

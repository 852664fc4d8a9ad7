// Stand-in for the game's crafting inventory (class_1715): a crafting grid that tells its screen handler of each change.
package net.minecraft;

import java.util.List;

public class class_1715 extends class_1277 implements class_8566 {
    private final class_1703 handler;
    private final int width;
    private final int height;

    public class_1715(class_1703 handler, int width, int height) {
        super(width * height);
        this.handler = handler;
        this.width = width;
        this.height = height;
    }

    @Override
    public void method_5431() {
        handler.method_7609(this);
    }

    @Override
    public int method_17398() {
        return width;
    }

    @Override
    public int method_17397() {
        return height;
    }

    @Override
    public List<class_1799> method_51305() {
        return List.copyOf(field_5828);
    }
}

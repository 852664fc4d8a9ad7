// Stand-in for the game's block (class_2248).
package net.minecraft;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public class class_2248 extends class_4970 implements class_1935 {
    public static final MapCodec<class_2248> field_46280 = method_54094(class_2248::new);

    protected final class_2689<class_2248, class_2680> field_10647;
    private class_2680 field_10646;
    @Nullable
    private String field_10643;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        this.method_9515(builder);
        this.field_10647 = builder.method_11668(class_2680::new);
        this.method_9590(this.field_10647.method_11664());
    }

    public static <B extends class_2248> MapCodec<B> method_54094(Function<class_4970.class_2251, B> blockFromSettings) {
        return RecordCodecBuilder.mapCodec(instance -> instance.group(method_54096()).apply(instance, blockFromSettings));
    }

    protected static <B extends class_2248> RecordCodecBuilder<B, class_4970.class_2251> method_54096() {
        return class_4970.class_2251.field_46605.fieldOf("properties").forGetter(class_4970::method_54095);
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return field_46280;
    }

    public static class_265 method_9541(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return class_259.method_1081(minX / 16.0, minY / 16.0, minZ / 16.0, maxX / 16.0, maxY / 16.0, maxZ / 16.0);
    }

    /** Whether the block at pos has a solid face on that side under the small centred square (2 x 2 pixels) things stand on. */
    public static boolean method_20044(class_4538 world, class_2338 pos, class_2350 side) {
        class_2680 state = world.method_8320(pos);
        return state.method_26220(world, pos).coversFace(side, 7.0 / 16.0, 9.0 / 16.0);
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
    }

    public class_2689<class_2248, class_2680> method_9595() {
        return this.field_10647;
    }

    protected final void method_9590(class_2680 state) {
        this.field_10646 = state;
    }

    public final class_2680 method_9564() {
        return this.field_10646;
    }

    @Nullable
    public class_2680 method_9605(class_1750 ctx) {
        return this.method_9564();
    }

    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
    }
    public class_1799 method_9574(class_4538 world, class_2338 pos, class_2680 state) {
        return new class_1799(this.method_8389());
    }

    public class_2498 method_9573(class_2680 state) {
        return this.field_23162;
    }

    public String method_9539() {
        if (this.field_10643 == null) {
            class_2960 id = class_7923.field_41175.method_10221(this);
            this.field_10643 = "block." + id.method_12836() + "." + id.method_12832().replace('/', '.');
        }
        return this.field_10643;
    }

    public class_5250 method_9518() {
        return class_2561.method_43471(this.method_9539());
    }

    public class_6880<class_2248> method_40142() {
        return class_7923.field_41175.method_47983(this);
    }

    @Override
    public class_1792 method_8389() {
        return class_1792.method_7867(this);
    }

    @Override
    protected class_2248 method_26160() {
        return this;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return "Block{" + id + "}";
    }
}

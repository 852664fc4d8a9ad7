// Stand-in for the game's entity type (class_1299): id, size and factory of a kind of entity.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1299<T extends class_1297> {
    public static final class_1299<class_1657> field_6097 = register("player", null, 0.6F, 1.8F, 1.62F);
    public static final class_1299<class_1542> field_6052 = register("item", class_1542::new, 0.25F, 0.25F, 0.2125F);
    public static final class_1299<class_1642> field_6051 = register("zombie", class_1642::new, 0.6F, 1.95F, 1.74F);
    public static final class_1299<class_1613> field_6137 = register("skeleton", class_1613::new, 0.6F, 1.99F, 1.74F);
    public static final class_1299<class_1560> field_6091 = register("enderman", class_1560::new, 0.6F, 2.9F, 2.55F);
    public static final class_1299<class_4019> field_17943 = register("fox", class_4019::new, 0.6F, 0.7F, 0.4F);
    public static final class_1299<class_1694> field_6126 = register("chest_minecart", class_1694::new, 0.98F, 0.7F, 0.595F);
    public static final class_1299<class_7264> field_38096 = register("chest_boat", class_7264::new, 1.375F, 0.5625F, 0.5625F);
    public static final class_1299<class_1495> field_6067 = register("donkey", class_1495::new, 1.3964844F, 1.5F, 1.425F);

    @Nullable
    private final class_4049<T> factory;
    private final float width;
    private final float height;
    private final float eyeHeight;
    @Nullable
    private String translationKey;

    public class_1299(@Nullable class_4049<T> factory, float width, float height, float eyeHeight) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    private static <T extends class_1297> class_1299<T> register(String id, @Nullable class_4049<T> factory, float width, float height, float eyeHeight) {
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_60656(id), new class_1299<>(factory, width, height, eyeHeight));
    }

    // A new entity of this type in the world, not yet spawned; null for types that cannot be made this way (players).
    @Nullable
    public T method_5883(class_1937 world) {
        // Unlike the game, no feature-flag check is made: where the game gives null for a type the
        // world's enabled features exclude, this still builds the entity.
        return factory == null ? null : factory.create(this, world);
    }

    public float method_17685() {
        return width;
    }

    public float method_17686() {
        return height;
    }

    public float eyeHeight() {
        return eyeHeight;
    }

    public String method_5882() {
        if (translationKey == null) {
            translationKey = class_156.method_646("entity", class_7923.field_41177.method_10221(this));
        }
        return translationKey;
    }

    public class_2561 method_5897() {
        return class_2561.method_43471(method_5882());
    }

    @Override
    public String toString() {
        return method_5882();
    }

    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}

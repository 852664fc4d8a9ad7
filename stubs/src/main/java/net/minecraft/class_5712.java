// Stand-in for the game's game event (class_5712), with its emitter (class_7397); nothing listens to game events here.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public record class_5712(int comp_1831) {
    public static final class_6880<class_5712> field_39446 = class_6880.method_40223(new class_5712(16));

    public record class_7397(@Nullable class_1297 comp_713, @Nullable class_2680 comp_714) {
        public static class_5712.class_7397 method_43285(@Nullable class_1297 sourceEntity) {
            return new class_5712.class_7397(sourceEntity, null);
        }
    }
}

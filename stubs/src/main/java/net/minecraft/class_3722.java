// Stand-in for the game's lectern block entity (class_3722).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_3722 extends class_2586 {
    private class_1799 field_17386 = class_1799.field_8037;
    private int field_17390;

    public class_3722(class_2338 pos, class_2680 state) {
        super(class_2591.field_16339, pos, state);
    }

    public class_1799 method_17520() {
        return this.field_17386;
    }
    public void method_17514(class_1799 book, @Nullable class_1657 player) {
        // Stores the stack as given, where the game's lectern first resolves a written book's
        // content for the player and counts its pages.
        this.field_17386 = book;
        this.field_17390 = 0;
        this.method_5431();
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11014(nbt, registries);
        this.field_17386 = nbt.method_10573("Book", 10)
                ? class_1799.method_57360(registries, nbt.method_10562("Book")).orElse(class_1799.field_8037)
                : class_1799.field_8037;
        this.field_17390 = nbt.method_10550("Page");
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11007(nbt, registries);
        if (!this.field_17386.method_7960()) {
            nbt.method_10566("Book", this.field_17386.method_57358(registries));
            nbt.method_10569("Page", this.field_17390);
        }
    }
}

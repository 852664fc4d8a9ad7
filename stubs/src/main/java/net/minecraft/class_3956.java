// Stand-in for the game's recipe type (class_3956): the kind of station a recipe belongs to.
package net.minecraft;

public interface class_3956<T extends class_1860<?>> {
    class_3956<class_3955> field_17545 = method_17726("crafting");

    static <T extends class_1860<?>> class_3956<T> method_17726(String id) {
        return class_2378.method_10226(class_7923.field_41188, id, new class_3956<T>() {
            @Override
            public String toString() {
                return id;
            }
        });
    }
}

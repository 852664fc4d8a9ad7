// Stand-in for the game's command registry access (class_7157): the registries that command arguments look entries up in.
package net.minecraft;

public interface class_7157 extends class_7225.class_7874 {
    // The game's form also takes the enabled feature set, which the stand-ins leave out.
    static class_7157 method_46722(class_7225.class_7874 wrapperLookup) {
        return new class_7157() {
            @Override
            public <T> class_7225<T> method_46762(class_5321<? extends class_2378<? extends T>> registryRef) {
                return wrapperLookup.method_46762(registryRef);
            }
        };
    }
}

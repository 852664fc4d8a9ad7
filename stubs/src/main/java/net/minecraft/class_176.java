// Stand-in for the game's loot context type (class_176): which parameters a roll must and may be given.
package net.minecraft;

import java.util.Set;

public class class_176 {
    private final Set<class_169<?>> required;
    private final Set<class_169<?>> allowed;

    class_176(Set<class_169<?>> required, Set<class_169<?>> allowed) {
        this.required = required;
        this.allowed = allowed;
    }

    public Set<class_169<?>> method_777() {
        return required;
    }

    public Set<class_169<?>> method_778() {
        return allowed;
    }
}

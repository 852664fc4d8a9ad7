// Stand-in for the game's advancement progress (class_167): the criteria of one advancement and those obtained.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class class_167 {
    private final Set<String> criteria;
    private final Set<String> obtained = new LinkedHashSet<>();

    public class_167(Collection<String> criteria) {
        this.criteria = Set.copyOf(criteria);
    }

    public boolean method_740() {
        return !criteria.isEmpty() && obtained.containsAll(criteria);
    }

    public boolean method_742() {
        return !obtained.isEmpty();
    }

    public boolean method_743(String name) {
        // No obtain time is recorded, unlike the game.
        return criteria.contains(name) && obtained.add(name);
    }

    public boolean method_729(String name) {
        return obtained.remove(name);
    }
}

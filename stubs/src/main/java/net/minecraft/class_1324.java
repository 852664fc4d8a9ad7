// Stand-in for the game's entity attribute instance (class_1324): an entity's base value of an attribute and its modifiers.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public class class_1324 {
    private final class_6880<class_1320> type;
    private final Map<class_2960, class_1322> idToModifiers = new LinkedHashMap<>();
    private final Map<class_2960, class_1322> persistentModifiers = new LinkedHashMap<>();
    private final Consumer<class_1324> updateCallback;
    private double baseValue;

    public class_1324(class_6880<class_1320> type, Consumer<class_1324> updateCallback) {
        this.type = type;
        this.updateCallback = updateCallback;
        this.baseValue = type.comp_349().method_6197();
    }

    public class_6880<class_1320> method_6198() {
        return type;
    }

    public double method_6201() {
        return baseValue;
    }

    public void method_6192(double baseValue) {
        if (baseValue != this.baseValue) {
            this.baseValue = baseValue;
            updateCallback.accept(this);
        }
    }

    public Set<class_1322> method_6195() {
        // The game returns an unmodifiable set; this copy can be changed, without changing the
        // instance.
        return new LinkedHashSet<>(idToModifiers.values());
    }

    @Nullable
    public class_1322 method_6199(class_2960 id) {
        return idToModifiers.get(id);
    }

    public boolean method_6196(class_2960 id) {
        return idToModifiers.containsKey(id);
    }

    private void addModifier(class_1322 modifier) {
        if (idToModifiers.putIfAbsent(modifier.comp_2447(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        updateCallback.accept(this);
    }

    public void method_55696(class_1322 modifier) {
        idToModifiers.put(modifier.comp_2447(), modifier);
        updateCallback.accept(this);
    }

    public void method_26835(class_1322 modifier) {
        addModifier(modifier);
    }

    public void method_26837(class_1322 modifier) {
        addModifier(modifier);
        persistentModifiers.put(modifier.comp_2447(), modifier);
    }

    public void method_61163(class_1322 modifier) {
        method_6200(modifier.comp_2447());
        method_26837(modifier);
    }

    public void method_6202(class_1322 modifier) {
        method_6200(modifier.comp_2447());
    }

    public boolean method_6200(class_2960 id) {
        class_1322 removed = idToModifiers.remove(id);
        if (removed == null) {
            return false;
        }
        persistentModifiers.remove(id);
        updateCallback.accept(this);
        return true;
    }

    public void method_6203() {
        idToModifiers.clear();
        persistentModifiers.clear();
        updateCallback.accept(this);
    }

    // base + added values, grown by the base multipliers, then by each total multiplier, clamped by the attribute.
    public double method_6194() {
        double added = baseValue;
        for (class_1322 modifier : idToModifiers.values()) {
            if (modifier.comp_2450() == class_1322.class_1323.field_6328) {
                added += modifier.comp_2449();
            }
        }
        double value = added;
        for (class_1322 modifier : idToModifiers.values()) {
            if (modifier.comp_2450() == class_1322.class_1323.field_6330) {
                value += added * modifier.comp_2449();
            }
        }
        for (class_1322 modifier : idToModifiers.values()) {
            if (modifier.comp_2450() == class_1322.class_1323.field_6331) {
                value *= 1.0 + modifier.comp_2449();
            }
        }
        return type.comp_349().method_6165(value);
    }

    public void method_26831(class_1324 other) {
        this.baseValue = other.baseValue;
        this.idToModifiers.clear();
        this.idToModifiers.putAll(other.idToModifiers);
        this.persistentModifiers.clear();
        this.persistentModifiers.putAll(other.persistentModifiers);
        updateCallback.accept(this);
    }
}

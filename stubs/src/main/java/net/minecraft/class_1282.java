// Stand-in for the game's damage source (class_1282): a damage type with the entities and position behind a hit.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1282 {
    private final class_6880<class_8110> type;
    @Nullable
    private final class_1297 attacker;
    @Nullable
    private final class_1297 source;
    @Nullable
    private final class_243 position;

    public class_1282(class_6880<class_8110> type, @Nullable class_1297 source, @Nullable class_1297 attacker, @Nullable class_243 position) {
        this.type = type;
        this.source = source;
        this.attacker = attacker;
        this.position = position;
    }

    public class_1282(class_6880<class_8110> type, @Nullable class_1297 source, @Nullable class_1297 attacker) {
        this(type, source, attacker, null);
    }

    public class_1282(class_6880<class_8110> type, class_243 position) {
        this(type, null, null, position);
    }

    public class_1282(class_6880<class_8110> type, @Nullable class_1297 attacker) {
        this(type, attacker, attacker);
    }

    public class_1282(class_6880<class_8110> type) {
        this(type, null, null, null);
    }

    // The entity that caused the damage (the shooter of an arrow).
    @Nullable
    public class_1297 method_5529() {
        return attacker;
    }

    // The entity that dealt the damage directly (the arrow).
    @Nullable
    public class_1297 method_5526() {
        return source;
    }

    public boolean method_60489() {
        return attacker == source;
    }

    @Nullable
    public class_243 method_5510() {
        if (position != null) {
            return position;
        }
        return source != null ? source.method_19538() : null;
    }

    public String method_5525() {
        return type.comp_349().msgId();
    }

    public class_8110 method_48792() {
        return type.comp_349();
    }

    public class_6880<class_8110> method_48793() {
        return type;
    }

    public boolean method_48789(class_6862<class_8110> tag) {
        return type.method_40220(tag);
    }

    public boolean method_49708(class_5321<class_8110> typeKey) {
        return type.method_40225(typeKey);
    }

    @Override
    public String toString() {
        return "DamageSource (" + method_5525() + ")";
    }
}

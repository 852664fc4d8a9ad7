// Stand-in for the game's status effect instance (class_1293): an effect with its remaining duration (-1 = infinite) and amplifier.
package net.minecraft;

public class class_1293 implements Comparable<class_1293> {
    public static final int field_40402 = -1;

    private final class_6880<class_1291> type;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean showParticles;
    private boolean showIcon;

    public class_1293(class_6880<class_1291> effect) {
        this(effect, 0, 0);
    }

    public class_1293(class_6880<class_1291> effect, int duration) {
        this(effect, duration, 0);
    }

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
        this.type = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.showParticles = showParticles;
        this.showIcon = showIcon;
    }

    public class_1293(class_1293 instance) {
        this(instance.type, instance.duration, instance.amplifier, instance.ambient, instance.showParticles, instance.showIcon);
    }

    public class_6880<class_1291> method_5579() {
        return type;
    }

    public int method_5584() {
        return duration;
    }

    public int method_5578() {
        return amplifier;
    }

    public boolean method_5591() {
        return ambient;
    }

    public boolean method_5581() {
        return showParticles;
    }

    public boolean method_5592() {
        return showIcon;
    }

    public boolean method_48559() {
        return duration == field_40402;
    }

    private boolean isActive() {
        return method_48559() || duration > 0;
    }

    // A stronger effect replaces this one; an equal one only lengthens it. Answers whether anything changed.
    public boolean method_5590(class_1293 that) {
        boolean changed = false;
        // Unlike the game, no hidden effect is kept: a weaker effect that outlasts this one is
        // dropped, and a stronger but shorter one replaces this one for good, where the game saves
        // the old effect to return once the stronger runs out.
        if (that.amplifier > amplifier) {
            amplifier = that.amplifier;
            duration = that.duration;
            changed = true;
        } else if (that.amplifier == amplifier && lastsShorterThan(that)) {
            duration = that.duration;
            changed = true;
        }
        // The game copies ambient only when the new effect is not ambient or something else
        // changed; here any difference is copied.
        if (that.ambient != ambient) {
            ambient = that.ambient;
            changed = true;
        }
        if (that.showParticles != showParticles) {
            showParticles = that.showParticles;
            changed = true;
        }
        if (that.showIcon != showIcon) {
            showIcon = that.showIcon;
            changed = true;
        }
        return changed;
    }

    private boolean lastsShorterThan(class_1293 that) {
        return !method_48559() && (duration < that.duration || that.method_48559());
    }

    // One tick of the effect; false once it has run out.
    public boolean method_5585(class_1309 entity, Runnable overwriteCallback) {
        // overwriteCallback is never run here; the game runs it when a hidden effect takes over on
        // expiry.
        if (isActive()) {
            int time = method_48559() ? entity.field_6012 : duration;
            if (type.comp_349().method_5552(time, amplifier) && !type.comp_349().method_5572(entity, amplifier)) {
                return false;
            }
            if (!method_48559()) {
                duration--;
            }
        }
        return isActive();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof class_1293 that && duration == that.duration && amplifier == that.amplifier
                && ambient == that.ambient && showParticles == that.showParticles && showIcon == that.showIcon && type.equals(that.type);
    }

    @Override
    public int hashCode() {
        int result = type.hashCode();
        result = 31 * result + duration;
        result = 31 * result + amplifier;
        return 31 * result + (ambient ? 1 : 0);
    }

    @Override
    public String toString() {
        String base = type.method_55840() + (amplifier > 0 ? " x " + (amplifier + 1) : "") + ", Duration: " + (method_48559() ? "infinite" : duration);
        return base;
    }

    @Override
    public int compareTo(class_1293 that) {
        if ((duration <= 32147 && that.duration <= 32147) || (ambient && that.ambient)) {
            return Integer.compare(that.duration, duration);
        }
        return Boolean.compare(ambient, that.ambient);
    }
}

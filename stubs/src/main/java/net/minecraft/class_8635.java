// Stand-in for the game's poison effect (class_8635, Yarn PoisonStatusEffect): hurts by 1 every 25 ticks (halved per
// level) but never takes the last point of health.
package net.minecraft;

class class_8635 extends class_1291 {
    protected class_8635(class_4081 category, int color) {
        super(category, color);
    }

    @Override
    public boolean method_5572(class_1309 entity, int amplifier) {
        if (entity.method_6032() > 1.0F) {
            entity.method_5643(entity.method_48923().method_48831(), 1.0F);
        }
        return true;
    }

    @Override
    public boolean method_5552(int duration, int amplifier) {
        int interval = 25 >> amplifier;
        return interval <= 0 || duration % interval == 0;
    }
}

// Stand-in for the game's hunger manager (class_1702): food level, saturation and exhaustion, healing when fed and starving when empty.
package net.minecraft;

public class class_1702 {
    private int field_7756 = 20;
    private float saturationLevel = 5.0F;
    private float exhaustion;
    private int foodTickTimer;

    public int method_7586() {
        return field_7756;
    }

    public void method_7580(int foodLevel) {
        this.field_7756 = foodLevel;
    }

    public float method_7589() {
        return saturationLevel;
    }

    public void method_7581(float saturationLevel) {
        this.saturationLevel = saturationLevel;
    }

    public boolean method_7587() {
        return field_7756 < 20;
    }

    public void method_7585(int food, float saturationModifier) {
        method_59684(food, food * saturationModifier * 2.0F);
    }

    public void method_7579(class_4174 food) {
        method_59684(food.comp_2491(), food.comp_2492());
    }

    private void method_59684(int nutrition, float saturation) {
        field_7756 = class_3532.method_15340(nutrition + field_7756, 0, 20);
        saturationLevel = class_3532.method_15363(saturation + saturationLevel, 0.0F, field_7756);
    }

    public void method_7583(float exhaustion) {
        this.exhaustion = Math.min(this.exhaustion + exhaustion, 40.0F);
    }

    public void method_7588(class_1657 player) {
        if (exhaustion > 4.0F) {
            exhaustion -= 4.0F;
            if (saturationLevel > 0.0F) {
                saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            } else {
                // The game keeps food in peaceful difficulty; here it always drops.
                field_7756 = Math.max(field_7756 - 1, 0);
            }
        }
        boolean hurt = player.method_6032() > 0.0F && player.method_6032() < player.method_6063();
        // Healing ignores the natural-regeneration game rule, which the game checks.
        if (saturationLevel > 0.0F && hurt && field_7756 >= 20) {
            if (++foodTickTimer >= 10) {
                float amount = Math.min(saturationLevel, 6.0F);
                player.method_6025(amount / 6.0F);
                method_7583(amount);
                foodTickTimer = 0;
            }
        } else if (field_7756 >= 18 && hurt) {
            if (++foodTickTimer >= 80) {
                player.method_6025(1.0F);
                method_7583(6.0F);
                foodTickTimer = 0;
            }
        } else if (field_7756 <= 0) {
            if (++foodTickTimer >= 80) {
                // This keeps only the game's easy rule; normal starves down to 1 health and hard
                // to death.
                if (player.method_6032() > 10.0F) {
                    player.method_5643(player.method_48923().method_48827(), 1.0F);
                }
                foodTickTimer = 0;
            }
        } else {
            foodTickTimer = 0;
        }
    }
}

// Stand-in for the game's explosion behavior (class_5362).
package net.minecraft;

public class class_5362 {
    public boolean method_55111(class_1927 explosion, class_1297 entity) {
        return true;
    }

    /** The game's damage curve: 7 x twice the power at the centre, falling off to zero at twice the power away. */
    public float method_55113(class_1927 explosion, class_1297 entity) {
        float reach = explosion.method_55107() * 2.0F;
        class_243 center = explosion.method_55109();
        double distance = Math.sqrt(entity.method_5707(center)) / reach;
        double impact = 1.0 - distance;
        return (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0);
    }
}

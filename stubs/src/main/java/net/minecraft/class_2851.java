// Stand-in for the game's player input packet (class_2851).
package net.minecraft;

public class class_2851 implements class_2596<class_2547> {
    /**
     * Unlike the game's packet, this stub has no getters for sideways and forward.
     */
    private final float field_12996;
    private final float field_12995;
    private final boolean field_12994;
    private final boolean field_12993;

    public class_2851(float sideways, float forward, boolean jumping, boolean sneaking) {
        this.field_12996 = sideways;
        this.field_12995 = forward;
        this.field_12994 = jumping;
        this.field_12993 = sneaking;
    }

    public boolean method_12370() {
        return this.field_12994;
    }

    public boolean method_12371() {
        return this.field_12993;
    }
}

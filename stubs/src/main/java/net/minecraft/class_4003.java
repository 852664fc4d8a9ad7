// Stand-in for the game's sprite particle (class_4003, with the billboard particle it extends in the game): a particle
// with a size and a sprite, drawn as one quad facing the camera.
package net.minecraft;

public abstract class class_4003 extends class_703 {
    protected float field_17867;
    protected class_1058 field_17886;

    protected class_4003(class_638 world, double x, double y, double z) {
        super(world, x, y, z);
        this.field_17867 = 0.1F * (field_3840.method_43057() * 0.5F + 0.5F) * 2.0F;
    }

    protected void method_18141(class_1058 sprite) {
        this.field_17886 = sprite;
    }

    @Override
    public void method_3074(class_4588 vertexConsumer, class_4184 camera, float tickDelta) {
        class_243 eye = camera.method_19326();
        float x = (float) (field_3874 - eye.field_1352), y = (float) (field_3854 - eye.field_1351), z = (float) (field_3871 - eye.field_1350);
        float[][] corners = {{1, -1, 1, 1}, {1, 1, 1, 0}, {-1, 1, 0, 0}, {-1, -1, 0, 1}};
        for (float[] corner : corners) {
            org.joml.Vector3f at = new org.joml.Vector3f(corner[0], corner[1], 0).rotate(camera.method_23767()).mul(field_17867).add(x, y, z);
            vertexConsumer.method_22912(at.x, at.y, at.z).method_22913(field_17886.method_4580(corner[2]), field_17886.method_4570(corner[3]))
                    .method_1336((int) (field_3861 * 255), (int) (field_3842 * 255), (int) (field_3859 * 255), 255).method_60803(0xF000F0);
        }
    }

    public void method_18140(class_4002 spriteProvider) {
        method_18141(spriteProvider.method_18138(field_3840));
    }
}

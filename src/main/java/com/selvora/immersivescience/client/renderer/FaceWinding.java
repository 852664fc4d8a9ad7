package com.selvora.immersivescience.client.renderer;

/**
 * Face normals from vertex winding: (v2 - v1) x (v3 - v1), so corners listed counter-clockwise as
 * seen from outside give an outward normal.
 */
public final class FaceWinding {
    private FaceWinding() {
    }

    public static Normal normal(float x1, float y1, float z1, float x2, float y2, float z2,
                                float x3, float y3, float z3) {
        float ax = x2 - x1;
        float ay = y2 - y1;
        float az = z2 - z1;
        float bx = x3 - x1;
        float by = y3 - y1;
        float bz = z3 - z1;
        float nx = ay * bz - az * by;
        float ny = az * bx - ax * bz;
        float nz = ax * by - ay * bx;
        float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        // Collinear or coincident corners have no direction, so they face up.
        if (length <= 1.0E-5F) {
            return new Normal(0.0F, 1.0F, 0.0F);
        }
        return new Normal(nx / length, ny / length, nz / length);
    }

    public record Normal(float x, float y, float z) {
    }
}

// Stand-in for the game's model part (class_630): a pivot, rotation, scale, visibility, its boxes (with their
// faces and texture coordinates) and its named children; rendering hands each face's vertices to the consumer.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import org.joml.Vector3f;

public final class class_630 {
    public float field_3657;
    public float field_3656;
    public float field_3655;
    public float field_3654;
    public float field_3675;
    public float field_3674;
    public float field_37938 = 1.0F;
    public float field_37939 = 1.0F;
    public float field_37940 = 1.0F;
    public boolean field_3665 = true;
    public boolean field_38456;
    private final List<class_628> field_3663;
    private final Map<String, class_630> field_3661;

    public class_630(List<class_628> cuboids, Map<String, class_630> children) {
        this.field_3663 = cuboids;
        this.field_3661 = children;
    }

    public void method_33425(class_5603 transform) {
        this.field_3657 = transform.field_27702;
        this.field_3656 = transform.field_27703;
        this.field_3655 = transform.field_27704;
        this.field_3654 = transform.field_27705;
        this.field_3675 = transform.field_27706;
        this.field_3674 = transform.field_27707;
    }

    public void method_17138(class_630 part) {
        this.field_37938 = part.field_37938;
        this.field_37939 = part.field_37939;
        this.field_37940 = part.field_37940;
        this.field_3654 = part.field_3654;
        this.field_3675 = part.field_3675;
        this.field_3674 = part.field_3674;
        this.field_3657 = part.field_3657;
        this.field_3656 = part.field_3656;
        this.field_3655 = part.field_3655;
    }

    public class_630 method_32086(String name) {
        class_630 child = field_3661.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public void method_22698(class_4587 matrices, class_4588 vertices, int light, int overlay) {
        method_22699(matrices, vertices, light, overlay, -1);
    }

    // Walks the visible parts with their transforms, giving the consumer four vertices for each face of each box.
    public void method_22699(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
        if (!field_3665 || (field_3663.isEmpty() && field_3661.isEmpty())) return;
        matrices.method_22903();
        method_22703(matrices);
        if (!field_38456) {
            class_4587.class_4665 entry = matrices.method_23760();
            for (class_628 cuboid : field_3663) {
                for (class_593 face : cuboid.field_3649) {
                    Vector3f normal = entry.method_23762().transform(face.field_3501, new Vector3f());
                    for (class_618 vertex : face.field_3502) {
                        Vector3f pos = entry.method_23761().transformPosition(vertex.field_3605.x / 16.0F, vertex.field_3605.y / 16.0F,
                                vertex.field_3605.z / 16.0F, new Vector3f());
                        vertices.method_23919(pos.x, pos.y, pos.z, color, vertex.field_3604, vertex.field_3603, overlay, light,
                                normal.x, normal.y, normal.z);
                    }
                }
            }
        }
        for (class_630 child : field_3661.values()) child.method_22699(matrices, vertices, light, overlay, color);
        matrices.method_22909();
    }

    public void method_22703(class_4587 matrices) {
        matrices.method_46416(field_3657 / 16.0F, field_3656 / 16.0F, field_3655 / 16.0F);
        if (field_3654 != 0 || field_3675 != 0 || field_3674 != 0) {
            matrices.method_22907(new org.joml.Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
        }
        if (field_37938 != 1 || field_37939 != 1 || field_37940 != 1) {
            matrices.method_22905(field_37938, field_37939, field_37940);
        }
    }

    public class_628 method_22700(class_5819 random) {
        return field_3663.get(random.method_43048(field_3663.size()));
    }

    // A box: its eight corners and six textured faces, as the game lays a box's texture out.
    public static class class_628 {
        private final class_593[] field_3649;
        public final float field_3645;
        public final float field_3644;
        public final float field_3643;
        public final float field_3648;
        public final float field_3647;
        public final float field_3646;

        public class_628(int u, int v, float x, float y, float z, float sizeX, float sizeY, float sizeZ, float extraX,
                float extraY, float extraZ, boolean mirror, float textureWidth, float textureHeight) {
            this.field_3645 = x;
            this.field_3644 = y;
            this.field_3643 = z;
            this.field_3648 = x + sizeX;
            this.field_3647 = y + sizeY;
            this.field_3646 = z + sizeZ;
            float x1 = x - extraX, y1 = y - extraY, z1 = z - extraZ;
            float x2 = x + sizeX + extraX, y2 = y + sizeY + extraY, z2 = z + sizeZ + extraZ;
            if (mirror) {
                float swap = x2;
                x2 = x1;
                x1 = swap;
            }
            // Corners: lower (y1) then upper (y2), named by x and z ends.
            Vector3f a = new Vector3f(x1, y1, z1), b = new Vector3f(x2, y1, z1), c = new Vector3f(x2, y2, z1);
            Vector3f d = new Vector3f(x1, y2, z1), e = new Vector3f(x1, y1, z2), f = new Vector3f(x2, y1, z2);
            Vector3f g = new Vector3f(x2, y2, z2), h = new Vector3f(x1, y2, z2);
            float u0 = u, u1 = u + sizeZ, u2 = u + sizeZ + sizeX, u3 = u + sizeZ + sizeX + sizeX;
            float u4 = u + sizeZ + sizeX + sizeZ, u5 = u + sizeZ + sizeX + sizeZ + sizeX;
            float v0 = v, v1 = v + sizeZ, v2 = v + sizeZ + sizeY;
            // Mirroring here only swaps the x ends above. For a mirrored box the game's faces also
            // reverse their corner order and negate the x of their normals, so a mirrored box here
            // keeps the unmirrored winding and its side normals point inward.
            this.field_3649 = new class_593[] {
                new class_593(new Vector3f[] {f, e, a, b}, u1, v0, u2, v1, textureWidth, textureHeight, new Vector3f(0, -1, 0)),
                new class_593(new Vector3f[] {c, d, h, g}, u2, v1, u3, v0, textureWidth, textureHeight, new Vector3f(0, 1, 0)),
                new class_593(new Vector3f[] {a, e, h, d}, u0, v1, u1, v2, textureWidth, textureHeight, new Vector3f(-1, 0, 0)),
                new class_593(new Vector3f[] {b, a, d, c}, u1, v1, u2, v2, textureWidth, textureHeight, new Vector3f(0, 0, -1)),
                new class_593(new Vector3f[] {f, b, c, g}, u2, v1, u4, v2, textureWidth, textureHeight, new Vector3f(1, 0, 0)),
                new class_593(new Vector3f[] {e, f, g, h}, u4, v1, u5, v2, textureWidth, textureHeight, new Vector3f(0, 0, 1))
            };
        }
    }

    // A face: four corners, each with its texture coordinate (top right, top left, bottom left, bottom right).
    public static final class class_593 {
        public final class_618[] field_3502;
        public final Vector3f field_3501;

        class_593(Vector3f[] corners, float u1, float v1, float u2, float v2, float textureWidth, float textureHeight,
                Vector3f direction) {
            this.field_3501 = direction;
            this.field_3502 = new class_618[] {
                new class_618(corners[0], u2 / textureWidth, v1 / textureHeight),
                new class_618(corners[1], u1 / textureWidth, v1 / textureHeight),
                new class_618(corners[2], u1 / textureWidth, v2 / textureHeight),
                new class_618(corners[3], u2 / textureWidth, v2 / textureHeight)
            };
        }
    }

    public static final class class_618 {
        public final Vector3f field_3605;
        public final float field_3604;
        public final float field_3603;

        public class_618(Vector3f pos, float u, float v) {
            this.field_3605 = pos;
            this.field_3604 = u;
            this.field_3603 = v;
        }
    }
}

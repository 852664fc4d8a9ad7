/*
 * Draws a crystal-carrying item stack as a small pile of flat flakes that face the camera,
 * textured with the item model's particle sprite and coloured by the crystal component. The public
 * render overloads all lead to one private render, which defaults to a full mass of 25000 mg and a
 * mass-dependent footprint. With that footprint on, flake count and pile size grow with the square
 * root of mass over full mass; with it off, the pile is fixed at 28 full-size flakes. renderFlakes
 * builds the geometry and can also be called directly with a chosen sprite, colour and flake
 * count.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.mixin.compat.MinecraftClientAccessor;

import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class PowderPileRenderer {
    public static void render(class_1799 powder, class_4587 matrices, class_4597 consumers,
                              int light, float radius, float height, float flakeScale) {
        render(powder, matrices, consumers, light, radius, height, flakeScale, true, 25_000);
    }

    public static void render(class_1799 powder, class_4587 matrices, class_4597 consumers,
                              int light, float radius, float height, float flakeScale,
                              int fullMassMilligrams) {
        render(powder, matrices, consumers, light, radius, height, flakeScale, true, fullMassMilligrams);
    }

    public static void render(class_1799 powder, class_4587 matrices, class_4597 consumers,
                              int light, float radius, float height, float flakeScale,
                              boolean dynamicFootprint) {
        render(powder, matrices, consumers, light, radius, height, flakeScale, dynamicFootprint, 25_000);
    }

    private static void render(class_1799 powder, class_4587 matrices, class_4597 consumers,
                               int light, float radius, float height, float flakeScale,
                               boolean dynamicFootprint, int fullMassMilligrams) {
        CrystalComponent crystal = powder.method_57824(ModDataComponentTypes.CRYSTAL);
        // A stack without a crystal component draws nothing.
        if (crystal == null) {
            return;
        }
        class_310 client = class_310.method_1551();
        // Item model looked up in the client's current world, with no entity and seed 0, only to
        // get its particle sprite.
        class_1087 model = client.method_1480().method_4019(powder, client.field_1687, null, 0);
        class_1058 sprite = model.method_4711();
        // Alpha is forced opaque, so the result is -1 whenever the crystal's RGB is 0xFFFFFF,
        // whatever its own alpha bits are.
        int color = 0xFF000000 | crystal.color();
        // Opaque white falls back to the item's registered tint
        if (color == -1) {
            color = ((MinecraftClientAccessor) client).immersivescience$getItemColors().method_1704(powder, 0);
        }
        // Math.max keeps a full mass of zero or less from dividing by zero. For example, 6250 of
        // 25000 mg gives 0.25, whose square root is 0.5, so there are 10 + 9 = 19 flakes and a
        // size factor of 0.58.
        float rawFraction = class_3532.method_15363(crystal.massMilligrams() / (float) Math.max(1, fullMassMilligrams), 0.0f, 1.0f);
        float massFraction = dynamicFootprint ? class_3532.method_15355(rawFraction) : 1.0f;
        // With the dynamic footprint, the count runs from 10 at no mass to 28 at full mass or
        // more.
        int flakes = dynamicFootprint ? 10 + Math.round(massFraction * 18.0f) : 28;
        float sizeFactor = dynamicFootprint ? visualSizeFactor(crystal.massMilligrams(), fullMassMilligrams) : 1.0f;
        class_4588 vertices = consumers.getBuffer(class_1921.method_23572(sprite.method_45852()));
        renderFlakes(sprite, color, matrices, vertices, light, radius, height, flakeScale, flakes, sizeFactor, true);
    }

    /**
     * Returns 0.16 at zero mass up to 1.0 at full.
     */
    static float visualSizeFactor(int massMilligrams, int fullMassMilligrams) {
        float rawFraction = class_3532.method_15363(massMilligrams / (float) Math.max(1, fullMassMilligrams), 0.0f, 1.0f);
        // A quarter of full mass gives a square root of 0.5 and so 0.58; mass above full is
        // clamped, so the factor stays at most 1.
        float massFraction = class_3532.method_15355(rawFraction);
        return 0.16f + 0.84f * massFraction;
    }

    public static void renderFlakes(class_1058 sprite, int color, class_4587 matrices,
                                    class_4588 vertices, int light, float radius, float height,
                                    float flakeScale, int flakes, float sizeFactor) {
        // Defaults to atlas-style UVs.
        renderFlakes(sprite, color, matrices, vertices, light, radius, height, flakeScale,
                flakes, sizeFactor, true);
    }

    public static void renderFlakes(class_1058 sprite, int color, class_4587 matrices,
                                    class_4588 vertices, int light, float radius, float height,
                                    float flakeScale, int flakes, float sizeFactor,
                                    boolean atlasStyle) {
        // sizeFactor scales the spread and the height but not flakeScale, so flakes keep their
        // size while the pile shrinks.
        float effectiveRadius = radius * sizeFactor;
        // Copied once per call. Each flake rotates its own copy of it, so this shared value is
        // never changed.
        Quaternionf cameraRotation = new Quaternionf(class_310.method_1551().field_1773.method_19418().method_23767());
        for (int index = 0; index < flakes; index++) {
            // Flakes sit at the square root of their fraction of the radius, which spreads them
            // evenly by area, and at heights falling linearly outward, forming a cone. With 4
            // flakes the fractions are 0.125, 0.375, 0.625 and 0.875, so the first flake is
            // nearest the centre and highest.
            float fraction = (index + 0.5f) / flakes;
            // Golden angle in radians spreads the flakes evenly over the pile
            float angle = index * 2.3999631f;
            float localRadius = effectiveRadius * class_3532.method_15355(fraction);
            float localHeight = (1f - fraction) * height * sizeFactor;
            matrices.method_22903();
            matrices.method_46416(class_3532.method_15374(angle) * localRadius,
                    localHeight,
                    class_3532.method_15362(angle) * localRadius);
            // The camera rotation is combined with a spin about the flake's own Z by a quarter of
            // its angle, so each quad faces the viewer while neighbouring flakes are turned
            // differently within their plane.
            Quaternionf orientation = new Quaternionf(cameraRotation).rotateZ(angle * 0.25f);
            class_4587.class_4665 entry = matrices.method_23760();
            Vector3f position = new Vector3f();
            float u1 = 0f;
            float u2 = 1f;
            float v1 = 0f;
            float v2 = 1f;
            if (atlasStyle) {
                // Each flake samples one cell of a 4x4 grid on the sprite
                int spriteX = index % 4;
                // Index 5 takes column 1, row 1, giving UVs from 0.25 to 0.5 on both axes; from
                // index 16 the cells repeat. Without atlasStyle each flake shows the whole sprite.
                int spriteY = (index / 4) % 4;
                u1 = spriteX / 4f;
                u2 = (spriteX + 1) / 4f;
                v1 = spriteY / 4f;
                v2 = (spriteY + 1) / 4f;
            }
            // Corners lie at plus or minus one times flakeScale, so each flake is 2 * flakeScale
            // across; v1 goes on the top corners, keeping the cell upright.
            position.set(1f, -1f, 0f).rotate(orientation).mul(flakeScale);
            vertex(entry, vertices, sprite, position.x, position.y, position.z, u2, v2, light, color);
            position.set(1f, 1f, 0f).rotate(orientation).mul(flakeScale);
            vertex(entry, vertices, sprite, position.x, position.y, position.z, u2, v1, light, color);
            position.set(-1f, 1f, 0f).rotate(orientation).mul(flakeScale);
            vertex(entry, vertices, sprite, position.x, position.y, position.z, u1, v1, light, color);
            position.set(-1f, -1f, 0f).rotate(orientation).mul(flakeScale);
            vertex(entry, vertices, sprite, position.x, position.y, position.z, u1, v2, light, color);
            matrices.method_22909();
        }
    }

    private static void vertex(class_4587.class_4665 entry, class_4588 vertices, class_1058 sprite,
                               float x, float y, float z, float u, float v, int light, int color) {
        // Every flake vertex gets an upward normal, so each flake is lit like an up-facing surface
        // rather than by its camera-facing orientation; the overlay is the default one and the
        // colour is the ARGB value passed in.
        vertices.method_56824(entry, x, y, z)
                .method_22913(sprite.method_4580(u), sprite.method_4570(v))
                .method_60803(light)
                .method_60831(entry, 0f, 1f, 0f)
                .method_22922(class_4608.field_21444)
                .method_39415(color);
    }

    private PowderPileRenderer() {
    }
}

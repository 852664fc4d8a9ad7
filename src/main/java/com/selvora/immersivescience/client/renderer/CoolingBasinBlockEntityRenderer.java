/*
 * Draws a cooling basin each frame: translucent bath quads inside the basin, a two-part
 * temperature readout on its front plate, and, when the held vessel's item is a class_1747, the
 * vessel's solution and glass shell. The main render method does these in that order; the bath is
 * drawn only when the block entity reports water, the readout always, and the vessel part returns
 * early for other items. Bath geometry is built from axis-aligned strips and sides that all pass
 * through quad, which derives a normal, shades the colour and emits four vertices. The only
 * mutable state is the cached water sprite, shared by the bath and solution passes and resolved at
 * the start of every frame before either needs it.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.common.block.CoolingBasinBlock;
import com.selvora.immersivescience.common.block.entity.CoolingBasinBlockEntity;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.properties.FiltrationCalculator;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModBlocks;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import java.util.Locale;

import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandlerRegistry;
import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3612;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_776;
import net.minecraft.class_7833;
import net.minecraft.class_827;

/**
 * Renders bath water around the vessel, the live/target temperature readout, and the vessel
 * with its liquid.
 */
public final class CoolingBasinBlockEntityRenderer
        implements class_827<CoolingBasinBlockEntity> {

    /** The water sprite, resolved lazily from the water fluid renderer. */
    private class_1058 liquidSprite;

    /**
     * Taken once from the renderer context at construction and reused for every readout this
     * instance draws.
     */
    private final class_327 textRenderer;

    public CoolingBasinBlockEntityRenderer(class_5614.class_5615 context) {
        this.textRenderer = context.method_32143();
    }

    /**
     * Order matters: the sprite is resolved first because renderBathWater uses the field directly
     * and does not resolve it itself.
     */
    @Override
    public void method_3569(CoolingBasinBlockEntity blockEntity, float tickProgress,
                            class_4587 matrices, class_4597 vertexConsumers,
                            int light, int overlay) {
        ensureLiquidSprite();

        if (blockEntity.hasWater()) {
            renderBathWater(blockEntity, matrices, vertexConsumers, light);
        }

        renderTemperatureDisplay(
                textRenderer,
                blockEntity.getCurrentTemperatureCelsius(),
                blockEntity.getTargetTemperatureCelsius(),
                blockEntity.method_11010().method_11654(CoolingBasinBlock.FACING),
                matrices,
                vertexConsumers);

        // The readout above is drawn even with no vessel; only a vessel whose item is a class_1747
        // gets its block model and liquid drawn.
        if (!(blockEntity.getVessel().method_7909() instanceof class_1747 blockItem)) {
            return;
        }

        matrices.method_22903();
        // Lifts the liquid and the shell together by 0.109375 so the vessel sits on the basin
        // floor rather than at the block's base.
        matrices.method_46416(0.0f, 0.109375f, 0.0f);
        class_776 dispatcher = class_310.method_1551().method_1541();
        class_2680 state = blockItem.method_7711().method_9564();
        class_1087 model = dispatcher.method_3349(state);

        // The liquid goes in before the shell so both sit inside the same lifted transform and are
        // drawn together as one vessel.
        renderLiquid(blockEntity, matrices, vertexConsumers, light);

        class_4588 shell = GlasswareRenderMaterial.shellBuffer(vertexConsumers);
        FaceShading.renderShaded(blockEntity.method_10997(), blockEntity.method_11016(),
                matrices, shell, state, model, class_4608.field_21444);
        // Closes the transform opened before the vessel drawing; the early return above happens
        // before it is opened, so nothing is left unbalanced.
        matrices.method_22909();
    }

    /**
     * Draws the temperature text on the basin: the live bath temperature, then the target
     * temperature in a second colour.
     */
    public static void renderTemperatureDisplay(class_327 textRenderer,
                                         int currentCelsius,
                                         int targetCelsius,
                                         class_2350 facing,
                                         class_4587 matrices,
                                         class_4597 vertexConsumers) {
        // Zero-pads to three characters: 5 becomes "C005", -5 becomes "C-05", and 1234 stays
        // "C1234" with no truncation.
        String current = String.format(Locale.ROOT, "C%03d", currentCelsius);
        String target = String.format(Locale.ROOT, " T%03d", targetCelsius);
        int currentWidth = textRenderer.method_1727(current);
        // The target is laid out right after the current text, so the total width is needed to
        // centre the pair as one line.
        int totalWidth = currentWidth + textRenderer.method_1727(target);

        matrices.method_22903();
        // Rotate around the block centre to match the facing.
        matrices.method_46416(0.5F, 0.0F, 0.5F);
        // Rotates about the block centre by 180 minus the facing's angle value, so the plate
        // offset below lands on the side the block faces.
        matrices.method_22907(class_7833.field_40716
                .rotationDegrees(180.0F - facing.method_10144()));
        matrices.method_46416(-0.5F, 0.0F, -0.5F);
        // Move onto the plate's face and scale down to text size.
        matrices.method_46416(0.4375F, 0.140625F, 0.121875F);
        float scale = 0.00365F;
        // The negative X and Y scale flips both axes of the text space while shrinking each text
        // unit to 0.00365 of a block.
        matrices.method_22905(-scale, -scale, scale);

        // Centres the combined string: widths 24 and 30 give a total of 54, so the current text
        // starts at -27 and the target at -3.
        float x = -totalWidth / 2.0F;
        textRenderer.method_27521(current, x, -4.0F, 0xFF8ECFE5, false,
                matrices.method_23760().method_23761(), vertexConsumers,
                class_327.class_6415.field_33995, 0, 15728880);
        textRenderer.method_27521(target, x + currentWidth, -4.0F, 0xFFE5EEE8, false,
                matrices.method_23760().method_23761(), vertexConsumers,
                class_327.class_6415.field_33995, 0, 15728880);
        matrices.method_22909();
    }

    /** Draws the vessel's solution fill level. */
    private void renderLiquid(CoolingBasinBlockEntity blockEntity, class_4587 matrices,
                              class_4597 vertexConsumers, int light) {
        // A vessel with no solution component or a volume of zero or less draws no liquid at all.
        SolutionComponent solution = blockEntity.getVessel().method_57824(ModDataComponentTypes.SOLUTION);
        if (solution == null || solution.getVolume() <= 0) {
            return;
        }

        ensureLiquidSprite();
        // Volume divided by 500, clamped: 250 gives 0.5, 800 caps at 1.0, and 10 would give 0.02
        // but is raised to 0.06 so a trace stays visible.
        float liquidHeight = Math.max(0.06F, Math.min(1.0F, solution.getVolume() / 500.0F));
        int color = solution.getColor();
        // Without a world there is no time to evaluate the solution at, so the base colour is used
        // untinted.
        if (blockEntity.method_10997() != null) {
            // Tint towards white by the solution's cloudiness at the current world time.
            int observedTemperature = solution.getTemperatureCelsiusAt(
                    blockEntity.method_10997().method_8510());
            // The cloudiness check sees a copy of the solution set to the temperature it has at
            // the current world value, not its stored one.
            SolutionComponent seen = solution.withTemperature(observedTemperature,
                    blockEntity.method_10997().method_8510());
            int cloudiness = FiltrationCalculator.cloudinessBasisPoints(
                    seen,
                    MoleculeStorageComponent
                            .get(blockEntity.method_10997())::get);
            if (cloudiness > 0) {
                // Basis points become a fraction: 2,500 gives 0.25 as the blend amount; clear
                // solutions skip the blend and keep their own colour.
                color = ModUtil.lerpColor(cloudiness / 10_000.0f, color,
                        0xFFE3DDC8);
            }
        }

        class_4588 vertexConsumer = GlasswareRenderMaterial.solutionBuffer(vertexConsumers);
        GlasswareLiquidRenderer.render(
                blockEntity.getVessel(),
                liquidHeight,
                matrices.method_23760(),
                vertexConsumer,
                liquidSprite,
                light,
                color);
    }

    /** Resolves and caches the water sprite lazily. */
    private void ensureLiquidSprite() {
        // Resolved once and then kept for the renderer's lifetime; it takes the first sprite the
        // fluid render handler for field_15910 returns.
        if (liquidSprite == null) {
            liquidSprite = FluidRenderHandlerRegistry.INSTANCE.get(class_3612.field_15910)
                    .getFluidSprites(null, null, class_3612.field_15910.method_15785())[0];
        }
    }

    /**
     * Renders the bath water inside the basin, leaving a hole in the surface where the vessel
     * stands.
     */
    private void renderBathWater(CoolingBasinBlockEntity blockEntity, class_4587 matrices,
                                 class_4597 vertexConsumers, int light) {
        // The bath spans 0.1875 to 0.8125 in X and Z and 0.10 to 0.1875 in Y, all in block units.
        float minX = 0.1875f;
        float maxX = 0.8125f;
        float minZ = 0.1875f;
        float maxZ = 0.8125f;
        float minY = 0.10f;
        float waterTopY = 0.1875f;
        class_4588 consumer = DeferredTranslucentRenderer.buffer(class_1921.method_29380());

        // With no vessel the surface is one full quad with no hole; bath adds the four sides but
        // no bottom face.
        if (blockEntity.getVessel().method_7960()) {
            bath(matrices.method_23760(), consumer, liquidSprite, light, 0xCC3F76E4,
                    minX, minY, minZ, maxX, waterTopY, maxZ);
            return;
        }

        // Cut a square hole around the vessel out of the surface; the sides stay whole.
        float vesselHalfWidth = vesselBathHalfWidth(blockEntity.getVessel());
        // The hole is a square centred at 0.5: an Erlenmeyer flask's 0.22 gives 0.28 to 0.72 on
        // both axes.
        float holeMinX = 0.5f - vesselHalfWidth;
        float holeMaxX = 0.5f + vesselHalfWidth;

        // Four surface strips around the hole, from the vessel to the basin wall.
        surface(matrices.method_23760(), consumer, liquidSprite, light, 0xCC3F76E4,
                minX, waterTopY, minZ, holeMinX, maxZ);
        surface(matrices.method_23760(), consumer, liquidSprite, light, 0xCC3F76E4,
                holeMaxX, waterTopY, minZ, maxX, maxZ);
        // Because the hole is square and centred, holeMinX and holeMaxX double as its Z bounds;
        // this strip covers the north gap and the next one the south.
        surface(matrices.method_23760(), consumer, liquidSprite, light, 0xCC3F76E4,
                holeMinX, waterTopY, minZ, holeMaxX, holeMinX);
        surface(matrices.method_23760(), consumer, liquidSprite, light, 0xCC3F76E4,
                holeMinX, waterTopY, holeMaxX, holeMaxX, maxZ);

        // The sides run the full basin height and width, so they are the same whether or not a
        // vessel cuts the surface.
        outerSides(matrices.method_23760(), consumer, liquidSprite, light, 0xCC3F76E4,
                minX, minY, minZ, maxX, waterTopY, maxZ);
    }

    /**
     * Draws the top surface at maxY and the four sides; no face is drawn at minY.
     */
    private static void bath(class_4587.class_4665 entry, class_4588 consumer, class_1058 sprite,
                             int light, int color, float minX, float minY, float minZ,
                             float maxX, float maxY, float maxZ) {
        surface(entry, consumer, sprite, light, color, minX, maxY, minZ, maxX, maxZ);
        outerSides(entry, consumer, sprite, light, color, minX, minY, minZ, maxX, maxY, maxZ);
    }

    /** One flat strip of water surface; skipped when it has no area. */
    private static void surface(class_4587.class_4665 entry, class_4588 consumer, class_1058 sprite,
                                int light, int color, float minX, float y, float minZ,
                                float maxX, float maxZ) {
        // Guards against a hole as wide as the basin: a half-width of 0.3125 or more makes the
        // west and east strips empty, and they are skipped.
        if (maxX <= minX || maxZ <= minZ) {
            return;
        }
        quad(entry, consumer, sprite, light, color,
                minX, y, minZ, minX, y, maxZ, maxX, y, maxZ, maxX, y, minZ);
    }

    /**
     * Vertex order gives outward normals: for the south quad the first two edges are (0, dy, 0)
     * and (-dx, dy, 0), whose cross product points along +Z.
     */
    private static void outerSides(class_4587.class_4665 entry, class_4588 consumer, class_1058 sprite,
                                   int light, int color, float minX, float minY, float minZ,
                                   float maxX, float maxY, float maxZ) {
        // South and north.
        quad(entry, consumer, sprite, light, color,
                maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ, minX, minY, maxZ);
        quad(entry, consumer, sprite, light, color,
                minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ, maxX, minY, minZ);
        // West and east.
        quad(entry, consumer, sprite, light, color,
                minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ, minX, minY, minZ);
        quad(entry, consumer, sprite, light, color,
                maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, maxX, minY, maxZ);
    }

    /** Half the width of the hole cut into the bath surface for the given vessel. */
    public static float vesselBathHalfWidth(class_1799 vessel) {
        // Checks run in order and the first match wins; any other item, including other vessels,
        // gets the 0.115 default.
        if (vessel.method_31574(ModBlocks.ERLENMEYER_FLASK.method_8389())) {
            return 0.22f;
        }
        if (vessel.method_31574(ModBlocks.VOLUMETRIC_FLASK.method_8389())) {
            return 0.14f;
        }
        if (vessel.method_31574(ModBlocks.BEAKER.method_8389())) {
            return 0.19f;
        }
        if (vessel.method_31574(ModBlocks.GRADUATED_CYLINDER.method_8389())) {
            return 0.09f;
        }
        return 0.115f;
    }

    private static void box(class_4587.class_4665 entry, class_4588 consumer, class_1058 sprite,
                            int light, int color, float minX, float minY, float minZ,
                            float maxX, float maxY, float maxZ) {
        quad(entry, consumer, sprite, light, color,
                minX, minY, maxZ, minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ);
        quad(entry, consumer, sprite, light, color,
                minX, maxY, minZ, minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ);
        quad(entry, consumer, sprite, light, color,
                maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ, minX, minY, maxZ);
        quad(entry, consumer, sprite, light, color,
                minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ, maxX, minY, minZ);
        quad(entry, consumer, sprite, light, color,
                minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ, minX, minY, minZ);
        quad(entry, consumer, sprite, light, color,
                maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, maxX, minY, maxZ);
    }

    /**
     * Each quad takes the whole sprite, stretched over its area regardless of size, since its UV
     * corners are fixed at 0 and 1.
     */
    private static void quad(class_4587.class_4665 entry, class_4588 consumer, class_1058 sprite,
                             int light, int color, float x0, float y0, float z0,
                             float x1, float y1, float z1, float x2, float y2, float z2,
                             float x3, float y3, float z3) {
        // Face normal from the first two edges, falling back to straight up for degenerate
        // quads; the colour is shaded by the normal's direction.
        float ux = x1 - x0;
        float uy = y1 - y0;
        float uz = z1 - z0;
        float vx = x2 - x0;
        float vy = y2 - y0;
        float vz = z2 - z0;
        // Cross product of the first two edges: for a surface quad the edges are (0, 0, dz) and
        // (dx, 0, dz), giving (0, dx*dz, 0), which points up.
        float nx = uy * vz - uz * vy;
        float ny = uz * vx - ux * vz;
        float nz = ux * vy - uy * vx;
        float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        // Below 1.0e-5 the edges are parallel or zero length, so normalising would divide by
        // almost nothing and up is used instead.
        if (length > 1.0e-5f) {
            nx /= length;
            ny /= length;
            nz /= length;
        } else {
            nx = 0.0f;
            ny = 1.0f;
            nz = 0.0f;
        }
        // The colour is shaded once per quad from the normal, so all four vertices share it.
        color = FaceShading.tint(color, FaceShading.factor(nx, ny, nz));
        vertex(entry, consumer, sprite, light, color, x0, y0, z0, 0.0f, 0.0f, nx, ny, nz);
        vertex(entry, consumer, sprite, light, color, x1, y1, z1, 0.0f, 1.0f, nx, ny, nz);
        vertex(entry, consumer, sprite, light, color, x2, y2, z2, 1.0f, 1.0f, nx, ny, nz);
        vertex(entry, consumer, sprite, light, color, x3, y3, z3, 1.0f, 0.0f, nx, ny, nz);
    }

    /**
     * Feeds one vertex through the entry's transform with its colour, the sprite-mapped UV, the
     * fixed class_4608.field_21444 overlay, the given light and the normal.
     */
    private static void vertex(class_4587.class_4665 entry, class_4588 consumer, class_1058 sprite,
                               int light, int color, float x, float y, float z,
                               float u, float v, float normalX, float normalY, float normalZ) {
        consumer.method_56824(entry, x, y, z).method_39415(color)
                .method_22913(sprite.method_4580(u), sprite.method_4570(v))
                .method_22922(class_4608.field_21444)
                .method_60803(light)
                .method_60831(entry, normalX, normalY, normalZ);
    }
}

/*
 * Draws a spectrometer block every frame: moving port parts and the loaded sample carrier in world
 * space, then a fixed-brightness front display whose picture depends on the entity's phase and
 * mode. The main render method rotates the matrices to follow FACING and lets renderMechanisms
 * draw the cuvette dock, port gates, valve, slide or eudiometer and printed paper. It then mirrors
 * x and picks one display screen. Each display picture is built from flat colored rectangles
 * through rect, and text comes from a small bitmap font in drawGlyphs. Port animations are eased
 * per block entity in a PortPose kept in a weak map and advanced by wall-clock milliseconds.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.common.block.SpectrometerAnalysisMode;
import com.selvora.immersivescience.common.block.SpectrometerBlock;
import com.selvora.immersivescience.common.block.SpectrometerCharacterizationStage;
import com.selvora.immersivescience.common.block.SpectrometerPhase;
import com.selvora.immersivescience.common.block.SpectrometerSampleRules;
import com.selvora.immersivescience.common.block.entity.SpectrometerBlockEntity;
import com.selvora.immersivescience.common.chemistry.element.PeriodicSlot;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.component.SpectrographComponent;
import com.selvora.immersivescience.common.item.GlassSlideItem;
import com.selvora.immersivescience.core.ModBlocks;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandlerRegistry;
import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3612;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_827;
import net.minecraft.class_918;

public final class SpectrometerBlockEntityRenderer
implements class_827<SpectrometerBlockEntity> {
    /**
     * Each entry is a 15-character bitmap that drawGlyphs reads row by row as 3 columns by 5 rows,
     * with '1' marking a lit cell; the array index is the digit it draws, looked up by subtracting
     * the code of '0'.
     */
    private static final String[] DIGITS = new String[]{"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};
    /**
     * Same 3-by-5 row-major bitmap layout as DIGITS; only 'E' and 'R' have their own glyphs,
     * because 'O' reuses the zero bitmap.
     */
    private static final String GLYPH_E = "111100110100111";
    private static final String GLYPH_R = "110101110101101";
    /**
     * Positions below are in block units, so sixteenth-of-block values are written as n / 16
     * (13.25 / 16 = 0.828125).
     */
    private static final float CUVETTE_DOCK_X = 13.25f / 16.0f;
    private static final float SLIDE_SLOT_MIN_X = 9.25f / 16.0f;
    private static final float SLIDE_SLOT_MAX_X = 11.75f / 16.0f;
    private static final float SLIDE_SLOT_X = 0.65625f;
    private static final float SLIDE_SLOT_Y = 1.625f / 16.0f;
    private static final float PAPER_TRAY_MIN_X = 2.25f / 16.0f;
    private static final float PAPER_TRAY_MAX_X = 7.0f / 16.0f;
    private static final float PAPER_TRAY_X = 0.2890625f;
    private static final float PAPER_TRAY_Y = 1.625f / 16.0f;
    private static final float PAPER_TRAY_MOUTH_Z = 0.020625f;
    private static final float PAPER_WIDTH = 0.22f;
    private static final float PAPER_HEIGHT = 0.285f;
    private static final float CUVETTE_SCALE = 0.55f;
    /**
     * CUVETTE_LOADING_Y and CUVETTE_FLUSH_Y are the two ends of the cuvette's vertical travel
     * inside the dock, blended by the dock-depth easing.
     */
    private static final float CUVETTE_HOLDER_TOP_Y = 2.448f / 16.0f;
    private static final float CUVETTE_LOADING_Y = 0.72f / 16.0f;
    private static final float CUVETTE_FLUSH_Y = -0.039499998f;
    private static final float CUVETTE_DOCK_LOWER_TRAVEL = 0.72f / 16.0f;
    private static final float CUVETTE_DOCK_RETRACT_TRAVEL = 0.832f / 16.0f;
    /**
     * Slide depths are the z ends of the slide's feed travel, from 0.045 when just loaded to 0.4
     * at the analysis position.
     */
    private static final float SLIDE_LOADED_DEPTH = 0.72f / 16.0f;
    private static final float SLIDE_ANALYSIS_DEPTH = 0.4f;
    /**
     * Paper depths run from 0.163125 while stowed to about -0.0506 when fully fed out, past the
     * front face.
     */
    private static final float PAPER_STOWED_DEPTH = 2.61f / 16.0f;
    private static final float PAPER_OUTPUT_DEPTH = -0.050624996f;
    /**
     * Sprites are looked up on first use and cached; pixel is filled in the main render method,
     * the others in ensureMechanismSprites.
     */
    private class_1058 pixel;
    private class_1058 glassSprite;
    private class_1058 liquidSprite;
    private class_1058 plugSprite;
    private class_1058 mechanismSprite;
    private final class_918 itemRenderer;
    /**
     * One eased animation state per block entity; the weak keys let an entry go once its block
     * entity is no longer referenced elsewhere, so removed blocks leave no state behind.
     */
    private final Map<SpectrometerBlockEntity, PortPose> portPoses = new WeakHashMap<>();

    /**
     * The item renderer is taken from the running client instance, not from the context argument.
     */
    public SpectrometerBlockEntityRenderer(class_5614.class_5615 context) {
        this.itemRenderer = class_310.method_1551().method_1480();
    }

    public boolean method_3563(SpectrometerBlockEntity entity) {
        return true;
    }

    /**
     * Order matters: mechanisms are drawn in the rotated but unmirrored space, and only afterwards
     * is x mirrored for the display, so the two sets of coordinates must not be swapped between
     * sections.
     */
    public void method_3569(SpectrometerBlockEntity entity, float tickDelta, class_4587 matrices, class_4597 consumers, int light, int overlay) {
        // rect and the valve handle both need this sprite, so it has to be set before any drawing
        // below.
        if (this.pixel == null) {
            this.pixel = LaboratoryMaterialSprites.block("lab2_render_pixel");
        }
        matrices.method_22903();
        class_2350 facing = entity.method_11010().method_11654(SpectrometerBlock.FACING);
        // Translating to the block center, rotating by 180 minus the facing angle and translating
        // back turns the model about its center without shifting it.
        matrices.method_46416(0.5f, 0.0f, 0.5f);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0f - facing.method_10144()));
        matrices.method_46416(-0.5f, 0.0f, -0.5f);
        this.renderMechanisms(entity, tickDelta, matrices, consumers, light, overlay);
        // Translating by 1 and then scaling x by -1 maps each display x to 1 - x, so the screen
        // layout is drawn mirrored relative to the mechanisms.
        matrices.method_46416(1.0f, 0.0f, 0.0f);
        matrices.method_22905(-1.0f, 1.0f, 1.0f);
        // A fixed light value replaces the world light passed in, so the display's brightness does
        // not depend on its surroundings.
        int displayLight = 0xF000F0;
        // Dark backdrop for the whole screen at z 0.105, the largest z used by any display layer.
        this.rect(matrices, consumers, displayLight, 0xFF050708, 0.265625f, 0.375f, 0.734375f, 0.71875f, 0.105f);
        // The spectrograph is read only in MOLECULAR mode; in other modes graph stays null, so its
        // screen can never appear there.
        SpectrographComponent graph = entity.getMode() == SpectrometerAnalysisMode.MOLECULAR ? entity.getSpectrograph().method_57824(ModDataComponentTypes.SPECTROGRAPH) : null;
        // The branches are a priority chain: a failure hides everything, a molecular scan hides a
        // finished graph, and the ready screen shows only when nothing else applies and a sample
        // is present; with no sample and an idle phase the screen stays blank.
        if (entity.hasAnalysisFailure()) {
            this.renderError(matrices, consumers, displayLight);
        } else if (entity.getPhase() == SpectrometerPhase.MOLECULAR_RUNNING) {
            this.renderMolecularScan(entity, matrices, consumers, displayLight);
        } else if (graph != null) {
            this.renderGraph(graph, matrices, consumers, displayLight);
        } else if (entity.getPhase() == SpectrometerPhase.ELEMENTAL_SPECIES_SELECT) {
            // The mini atom needs a positive selected element that is also characterized; an
            // unselected or uncharacterized choice falls back to the ring of species dots.
            if (entity.getSelectedElement() > 0 && entity.isCharacterized(entity.getSelectedElement())) {
                this.renderMiniAtom(entity.getSelectedElement(), matrices, consumers, displayLight);
            } else {
                this.renderSpeciesCount(entity.getDetectedSpeciesCount(), matrices, consumers, displayLight);
            }
        } else if (entity.getPhase() == SpectrometerPhase.ELEMENTAL_SCAN_RUNNING) {
            this.renderAtomicScan(entity, matrices, consumers, displayLight);
        } else if (entity.getPhase() == SpectrometerPhase.ELEMENTAL_CHARACTERIZING) {
            this.renderCharacterization(entity, tickDelta, matrices, consumers, displayLight);
        } else if (entity.getPhase().isRunning()) {
            this.renderProgress(entity.getProgress(), entity.getMaxProgress(), matrices, consumers, displayLight);
        } else if (!entity.getSample().method_7960()) {
            this.renderReady(entity.getMode() == SpectrometerAnalysisMode.ELEMENTAL, matrices, consumers, displayLight);
        }
        matrices.method_22909();
    }

    private void renderProgress(int progress, int maximum, class_4587 matrices, class_4597 consumers, int light) {
        // Integer percent, clamped to 0 to 100; a zero maximum divides by 1 instead. Example:
        // progress 45 of 90 gives 4500 / 90 = 50.
        int percent = Math.min(100, Math.max(0, progress * 100 / Math.max(1, maximum)));
        this.rect(matrices, consumers, light, 0xFF20333A, 0.285f, 0.405f, 0.715f, 0.455f, 0.101f);
        // The fill spans the same 0.43 width as the track, so 50 percent ends at 0.285 + 0.215 =
        // 0.5.
        float filled = 0.285f + 0.43f * (float)percent / 100.0f;
        this.rect(matrices, consumers, light, 0xFF52D6DA, 0.285f, 0.405f, filled, 0.455f, 0.099f);
        this.drawGlyphs(percent + "%", 0xFFE9FAFB, matrices, consumers, light);
    }

    private void renderReady(boolean elemental, class_4587 matrices, class_4597 consumers, int light) {
        // Elemental and molecular modes differ only in the frame color and in the two-tone square
        // added for elemental mode.
        int color = elemental ? 0xFF5BD8B3 : 0xFF62E5E4;
        this.rect(matrices, consumers, light, color, 0.315f, 0.425f, 0.685f, 0.438f, 0.099f);
        this.rect(matrices, consumers, light, color, 0.315f, 0.647f, 0.685f, 0.66f, 0.099f);
        if (elemental) {
            this.rect(matrices, consumers, light, 0xFFDB5549, 0.455f, 0.515f, 0.5f, 0.56f, 0.097f);
            this.rect(matrices, consumers, light, 0xFF38A7CB, 0.5f, 0.515f, 0.545f, 0.56f, 0.097f);
        }
    }

    private void renderSpeciesCount(int count, class_4587 matrices, class_4597 consumers, int light) {
        // Dots are capped at 12 and never fewer than 1, while the number below shows the real
        // count. Example: count 4 places dots at angles 0, 90, 180 and 270 degrees, at (0.63,
        // 0.54), (0.5, 0.63), (0.37, 0.54) and (0.5, 0.45).
        int visible = Math.min(12, Math.max(1, count));
        for (int i = 0; i < visible; ++i) {
            float angle = (float)((Math.PI * 2) * (double)i / (double)visible);
            float centerX = 0.5f + (float)Math.cos(angle) * 0.13f;
            // The ellipse is wider (0.13) than tall (0.09) so the ring fits the low screen.
            float centerY = 0.54f + (float)Math.sin(angle) * 0.09f;
            this.rect(matrices, consumers, light, 0xFFBAC4C5, centerX - 0.008f, centerY - 0.008f, centerX + 0.008f, centerY + 0.008f, 0.097f);
        }
        this.drawGlyphs(Integer.toString(count), 0xFFE9FAFB, matrices, consumers, light);
    }

    private void renderMiniAtom(int atomicNumber, class_4587 matrices, class_4597 consumers, int light) {
        // Two small squares side by side stand in for the nucleus.
        this.rect(matrices, consumers, light, 0xFFDB5549, 0.474f, 0.525f, 0.5f, 0.553f, 0.097f);
        this.rect(matrices, consumers, light, 0xFF38A7CB, 0.5f, 0.525f, 0.526f, 0.553f, 0.097f);
        // One ring per period of the element, clamped to 1 to 7. Example: if period() returns 3,
        // the outer ring has radii 0.035 + 3 * 0.018 = 0.089 by 0.025 + 3 * 0.011 = 0.058.
        int shells = Math.max(1, Math.min(7, PeriodicSlot.byAtomicNumber(atomicNumber).period()));
        for (int shell = 1; shell <= shells; ++shell) {
            float radiusX = 0.035f + (float)shell * 0.018f;
            float radiusY = 0.025f + (float)shell * 0.011f;
            // Each ring is a dotted ellipse of 24 tiny squares spaced 15 degrees apart.
            for (int mark = 0; mark < 24; ++mark) {
                float angle = (float)((Math.PI * 2) * (double)mark / 24.0);
                float markX = 0.5f + (float)Math.cos(angle) * radiusX;
                float markY = 0.539f + (float)Math.sin(angle) * radiusY;
                this.rect(matrices, consumers, light, 0xFF4F8F94, markX, markY, markX + 0.003f, markY + 0.003f, 0.099f);
            }
        }
        this.drawGlyphs(Integer.toString(atomicNumber), 0xFFE9FAFB, matrices, consumers, light);
    }

    private void renderMechanisms(SpectrometerBlockEntity entity, float tickDelta, class_4587 matrices, class_4597 consumers, int light, int overlay) {
        // Sprites must be resolved before the first renderBox call below uses mechanismSprite.
        this.ensureMechanismSprites();
        // The pose must be updated once per frame before any part reads its eased values; the
        // update uses wall-clock time, not tickDelta.
        PortPose pose = this.portPoses.computeIfAbsent(entity, ignored -> new PortPose());
        pose.update(entity, class_156.method_658());
        this.renderPortClosures(entity, pose, matrices, consumers, light);
        class_1799 sample = entity.getSample();
        this.renderCuvetteDock(entity, sample, pose, matrices, consumers, light);
        this.renderEudiometerValve(pose, matrices, consumers, light);
        switch (entity.getLoadedCarrier()) {
            case GLASS_SLIDE: {
                // While the cached slide item is set it is drawn instead of the live sample, so a
                // slide whose specimen was used up keeps showing it until PortPose clears the
                // cache.
                class_1799 visibleSample = pose.slideVisual.method_7960() ? sample : pose.slideVisual;
                this.renderGlassSlide(visibleSample, pose.slideFeed, matrices, consumers, light, overlay);
                break;
            }
            case EUDIOMETER: {
                this.renderEudiometer(sample, matrices, consumers, light);
                break;
            }
            default: {
                break;
            }
        }
        // Paper is drawn only while the printed output stack is non-empty.
        if (!entity.getPrintedOutput().method_7960()) {
            matrices.method_22903();
            float feedDepth = entity.getPaperOutputFeed(tickDelta);
            // feedDepth blends the tray depth from stowed to output. Example: feed 0.5 gives
            // 0.163125 + 0.5 * (-0.050625 - 0.163125) = 0.05625.
            matrices.method_46416(PAPER_TRAY_X, PAPER_TRAY_Y, class_3532.method_16439(feedDepth, PAPER_STOWED_DEPTH, PAPER_OUTPUT_DEPTH));
            matrices.method_22907(class_7833.field_40714.rotationDegrees(-90.0f));
            class_1087 paperModel = this.itemRenderer.method_4019(entity.getPrintedOutput(), entity.method_10997(), null, 0);
            // The sheet is drawn flat from the model's sprite at the fixed paper size rather than
            // through the item renderer.
            FlatPrintedSheetRenderer.render(matrices, consumers, paperModel.method_4711(), light, PAPER_WIDTH, PAPER_HEIGHT);
            matrices.method_22909();
        }
    }

    private void renderPortClosures(SpectrometerBlockEntity entity, PortPose pose, class_4587 matrices, class_4597 consumers, int light) {
        class_4588 shell = consumers.getBuffer(GlasswareLiquidRenderer.narrowTubeLayer());
        // Each gate slides down as its port closes: the slide gate moves from 0.138 when open
        // (pose.slide 0) to 0.102 when closed (pose.slide 1).
        float slideGate = class_3532.method_16439(pose.slide, 2.208f / 16.0f, 1.632f / 16.0f);
        GlasswareLiquidRenderer.renderBox(matrices.method_23760(), shell, this.mechanismSprite, light, 0xFF25302E, 9.125f / 16.0f, slideGate, 0.012f, 11.875f / 16.0f, slideGate + 0.018f, 0.037f);
        // The eudiometer gate travels from 0.202 down to 0.158 in the same way, driven by
        // pose.eudiometer.
        float eudiometerGate = class_3532.method_16439(pose.eudiometer, 3.232f / 16.0f, 2.528f / 16.0f);
        GlasswareLiquidRenderer.renderBox(matrices.method_23760(), shell, this.mechanismSprite, light, 0xFF2B3532, 1.0735f, eudiometerGate, 5.776f / 16.0f, 17.944f / 16.0f, eudiometerGate + 0.025f, 6.544f / 16.0f);
    }

    private void renderCuvetteDock(SpectrometerBlockEntity entity, class_1799 sample, PortPose pose, class_4587 matrices, class_4597 consumers, int light) {
        matrices.method_22903();
        matrices.method_46416(CUVETTE_DOCK_X, 0.140625f, 0.028f);
        // closure is 1 when the cuvette port animation is fully open (pose.cuvette 0) and 0 when
        // fully closed.
        float closure = 1.0f - pose.cuvette;
        float lockTravel = class_3532.method_15363(pose.cuvetteLock, 0.0f, 1.0f);
        // lockTravel is split into three eased stages: the cuvette drops into the holder over 0 to
        // 0.26, the dock lowers over 0.26 to 0.70, and it retracts in z over 0.70 to 1. Example:
        // lockTravel 0.48 gives dockDepth 1, dockZ 0.5 and retractZ 0, so the dock sits 0.0225
        // lower.
        float dockDepth = smoothUnit(lockTravel / 0.26f);
        float dockZ = smoothUnit((lockTravel - 0.26f) / 0.44f);
        float retractZ = smoothUnit((lockTravel - 0.7f) / 0.3f);
        matrices.method_46416(0.0f, -dockZ * CUVETTE_DOCK_LOWER_TRAVEL, retractZ * CUVETTE_DOCK_RETRACT_TRAVEL);
        // The dock tilts up to -12 degrees while the port is open, and the tilt fades both as the
        // port closes and as the dock lowers. Example: closure 1 with dockZ 0.5 gives -6 degrees.
        float dockTilt = -12.0f * closure * (1.0f - dockZ);
        matrices.method_22907(class_7833.field_40714.rotationDegrees(dockTilt));
        class_4588 triangulated = consumers.getBuffer(GlasswareLiquidRenderer.narrowTubeLayer());
        // Holder built from boxes: a base plate, two side walls, a back wall and a low front lip,
        // all in dock-local coordinates centered on x = z = 0.
        GlasswareLiquidRenderer.renderBox(matrices.method_23760(), triangulated, this.mechanismSprite, light, 0xFF1D2523, -0.05f, 0.0f, -0.05f, 0.05f, 0.018f, 0.05f);
        GlasswareLiquidRenderer.renderBox(matrices.method_23760(), triangulated, this.mechanismSprite, light, 0xFF293330, -0.05f, 0.018f, -0.05f, -0.03f, CUVETTE_HOLDER_TOP_Y, 0.05f);
        GlasswareLiquidRenderer.renderBox(matrices.method_23760(), triangulated, this.mechanismSprite, light, 0xFF293330, 0.03f, 0.018f, -0.05f, 0.05f, CUVETTE_HOLDER_TOP_Y, 0.05f);
        GlasswareLiquidRenderer.renderBox(matrices.method_23760(), triangulated, this.mechanismSprite, light, 0xFF202A28, -0.03f, 0.018f, 0.03f, 0.03f, CUVETTE_HOLDER_TOP_Y, 0.05f);
        GlasswareLiquidRenderer.renderBox(matrices.method_23760(), triangulated, this.mechanismSprite, light, 0xFF202A28, -0.03f, 0.018f, -0.05f, 0.03f, 2.16f / 16.0f, -0.03f);
        // The cuvette itself follows the dock's translation and tilt, because it is drawn inside
        // the dock's matrix level.
        if (entity.getLoadedCarrier() == SpectrometerSampleRules.Carrier.CUVETTE) {
            matrices.method_22903();
            // dockDepth 0 holds the cuvette at the loading height 0.045 and dockDepth 1 sinks it
            // to the flush height -0.0395.
            matrices.method_46416(0.0f, class_3532.method_16439(dockDepth, CUVETTE_LOADING_Y, CUVETTE_FLUSH_Y), -0.002f);
            matrices.method_22905(CUVETTE_SCALE, CUVETTE_SCALE, CUVETTE_SCALE);
            // The cuvette geometry is drawn around (0.5, 0, 0.5), so this shift centers it on the
            // dock origin after scaling.
            matrices.method_46416(-0.5f, 0.0f, -0.5f);
            SolutionComponent solution = sample.method_57824(ModDataComponentTypes.SOLUTION);
            // Contents are drawn only for a present solution with positive volume, and before the
            // shell that surrounds them.
            if (solution != null && solution.getVolume() > 0) {
                float fillHeight = VesselProfile.CUVETTE.visualFillFraction(solution.getVolume());
                CuvetteGeometryRenderer.renderContents(matrices.method_23760(), GlasswareRenderMaterial.solutionBuffer(consumers), this.liquidSprite, light, GlasswareRenderMaterial.solutionTint(solution.getColor()), 0.5f, 0.0f, 0.5f, fillHeight);
            }
            CuvetteGeometryRenderer.renderShell(matrices.method_23760(), GlasswareRenderMaterial.shellBuffer(consumers), this.glassSprite, light, 0.5f, 0.0f, 0.5f);
            matrices.method_22909();
        }
        matrices.method_22909();
    }

    /**
     * Clamps to 0 to 1, then applies 3t^2 - 2t^3 so motion starts and stops gently. Example: 0.25
     * gives 0.0625 * 2.5 = 0.15625, and 0.5 gives 0.5.
     */
    private static float smoothUnit(float value) {
        float clamped = class_3532.method_15363(value, 0.0f, 1.0f);
        return clamped * clamped * (3.0f - 2.0f * clamped);
    }

    private void renderEudiometerValve(PortPose pose, class_4587 matrices, class_4597 consumers, int light) {
        class_4588 shell = consumers.getBuffer(GlasswareLiquidRenderer.narrowTubeLayer());
        // Two fixed boxes form the valve body; only the handle below moves.
        GlasswareLiquidRenderer.renderBox(matrices.method_23760(), shell, this.mechanismSprite, light, 0xFF2A3431, 0.9285f, 1.856f / 16.0f, 0.367f, 17.608f / 16.0f, 2.336f / 16.0f, 0.403f);
        GlasswareLiquidRenderer.renderBox(matrices.method_23760(), shell, this.mechanismSprite, light, 0xFF2A3431, 17.224f / 16.0f, 1.856f / 16.0f, 0.367f, 17.832f / 16.0f, 3.28f / 16.0f, 0.403f);
        matrices.method_22903();
        // The handle pivots about this point, so its boxes are centered on the origin after the
        // translation.
        matrices.method_46416(16.184f / 16.0f, 2.096f / 16.0f, 0.385f);
        // valveAngle is advanced only while a eudiometer analysis animation runs and otherwise
        // holds its last value.
        matrices.method_22907(class_7833.field_40714.rotationDegrees(pose.valveAngle));
        GlasswareLiquidRenderer.renderBox(matrices.method_23760(), shell, this.pixel, light, 0xFFBFC9C8, -0.015f, -0.017f, -0.017f, 0.015f, 0.017f, 0.017f);
        GlasswareLiquidRenderer.renderBox(matrices.method_23760(), shell, this.pixel, light, 0xFF4AA5A5, -0.02f, -0.06f, -0.012f, 0.02f, 0.06f, 0.012f);
        matrices.method_22909();
    }

    private void renderEudiometer(class_1799 sample, class_4587 matrices, class_4597 consumers, int light) {
        matrices.method_22903();
        // The two translations place the eudiometer and then undo the 0.5 centering built into its
        // geometry, whose center is (0.5, 0, 0.5).
        matrices.method_46416(17.528f / 16.0f, 2.96f / 16.0f, 0.385f);
        matrices.method_46416(-0.5f, 0.0f, -0.5f);
        SolutionComponent solution = sample.method_57824(ModDataComponentTypes.SOLUTION);
        // Gas is drawn only for a present solution with positive volume; the fill fraction is
        // passed as the gas density.
        if (solution != null && solution.getVolume() > 0) {
            float density = VesselProfile.EUDIOMETER.visualFillFraction(solution.getVolume());
            EudiometerGeometryRenderer.renderGas(matrices.method_23760(), GlasswareRenderMaterial.solutionBuffer(consumers), this.liquidSprite, light, solution.getColor(), 0.5f, 0.0f, 0.5f, density);
        }
        EudiometerGeometryRenderer.renderShell(matrices.method_23760(), GlasswareRenderMaterial.shellBuffer(consumers), this.glassSprite, light, 0.5f, 0.0f, 0.5f);
        matrices.method_22909();
    }

    private void renderGlassSlide(class_1799 sample, float feed, class_4587 matrices, class_4597 consumers, int light, int overlay) {
        // feed is clamped first, so the slide never leaves the span from 0.045 loaded to 0.4 at
        // the analysis position.
        float slideDepth = class_3532.method_16439(class_3532.method_15363(feed, 0.0f, 1.0f), SLIDE_LOADED_DEPTH, SLIDE_ANALYSIS_DEPTH);
        matrices.method_22903();
        matrices.method_46416(SLIDE_SLOT_X, SLIDE_SLOT_Y, slideDepth);
        // The slide item is turned -90 degrees and shrunk to a quarter before the regular item
        // renderer draws it.
        matrices.method_22907(class_7833.field_40714.rotationDegrees(-90.0f));
        matrices.method_22905(0.25f, 0.25f, 0.25f);
        // The model is resolved against the client's current world rather than the entity's own
        // world, unlike the paper model.
        class_1087 model = this.itemRenderer.method_4019(sample, class_310.method_1551().field_1687, null, 0);
        this.itemRenderer.method_23179(sample, class_811.field_4319, false, matrices, consumers, light, overlay, model);
        matrices.method_22909();
    }

    private void ensureMechanismSprites() {
        // Each sprite is fetched on the first frame that needs it and reused afterwards; a null
        // field is what triggers the lookup.
        if (this.glassSprite == null) {
            // Glass reuses the sprite of the beaker block's default-state model.
            this.glassSprite = class_310.method_1551().method_1541().method_3349(ModBlocks.BEAKER.method_9564()).method_4711();
        }
        if (this.liquidSprite == null) {
            // Liquid uses the first sprite of the fluid render handler registered for
            // class_3612.field_15910.
            this.liquidSprite = FluidRenderHandlerRegistry.INSTANCE.get(class_3612.field_15910).getFluidSprites(null, null, class_3612.field_15910.method_15785())[0];
        }
        if (this.plugSprite == null) {
            this.plugSprite = LaboratoryMaterialSprites.block("lab2_rubber");
        }
        if (this.mechanismSprite == null) {
            this.mechanismSprite = LaboratoryMaterialSprites.block("lab2_charcoal");
        }
    }

    private void renderMolecularScan(SpectrometerBlockEntity entity, class_4587 matrices, class_4597 consumers, int light) {
        // Progress is a clamped 0 to 1 fraction, with a zero maximum replaced by 1.
        float progress = class_3532.method_15363((float) entity.getProgress() / Math.max(1, entity.getMaxProgress()), 0.0f, 1.0f);
        // Four stages from the fraction, capped at 3. Example: 0.6 gives stage 2, and 1.0 gives 4,
        // capped to 3.
        int stage = Math.min(3, (int)(progress * 4.0f));
        int[] colors = new int[]{-10361119, -13185081, -996253, -9182544};
        for (int dot = 0; dot < 4; ++dot) {
            float x = 0.295f + (float)dot * 0.105f;
            // Stage dots: earlier stages take the finished color, the current one its own color
            // from colors, and later ones a dim color.
            int color = dot < stage ? -9182544 : (dot == stage ? colors[dot] : -14271422);
            this.rect(matrices, consumers, light, color, x, 0.646f, x + 0.078f, 0.664f, 0.099f);
        }
        switch (stage) {
            case 0: {
                this.rect(matrices, consumers, light, -11375247, 0.325f, 0.535f, 0.675f, 0.542f, 0.097f);
                // The packet loops across 0.33 to 0.67 once every 18 progress units. Example:
                // progress 9 puts it at 0.33 + 0.34 * 9 / 17 = 0.51.
                float packet = 0.33f + 0.34f * ((float)(entity.getProgress() % 18) / 17.0f);
                this.rect(matrices, consumers, light, colors[0], packet - 0.012f, 0.505f, packet + 0.012f, 0.572f, 0.095f);
                for (int bead = 0; bead < 8; ++bead) {
                    float x = 0.35f + (float)bead * 0.043f;
                    // Beads alternate between a lower and an upper row on even and odd indexes.
                    float y = bead % 2 == 0 ? 0.485f : 0.584f;
                    this.rect(matrices, consumers, light, colors[0], x, y, x + 0.01f, y + 0.01f, 0.097f);
                }
                break;
            }
            case 1: {
                this.rect(matrices, consumers, light, colors[1], 0.325f, 0.606f, 0.675f, 0.613f, 0.097f);
                int[] depths = new int[]{42, 97, 61, 126, 73, 104};
                for (int comb = 0; comb < depths.length; ++comb) {
                    float x = 0.35f + (float)comb * 0.055f;
                    // Teeth hang down from the 0.606 line by depth / 1000, for example 0.097 for
                    // the second tooth.
                    this.rect(matrices, consumers, light, colors[1], x, 0.606f - (float)depths[comb] / 1000.0f, x + 0.01f, 0.606f, 0.097f);
                }
                // The sweep line repeats every 20 progress units across 0.33 to 0.67.
                float sweep = 0.33f + 0.34f * ((float)(entity.getProgress() % 20) / 19.0f);
                this.rect(matrices, consumers, light, -1377286, sweep, 0.455f, sweep + 0.006f, 0.625f, 0.095f);
                break;
            }
            case 2: {
                this.rect(matrices, consumers, light, -11375247, 0.325f, 0.47f, 0.675f, 0.477f, 0.097f);
                int[] heights = new int[]{47, 121, 65, 143, 79, 110, 55};
                for (int band = 0; band < heights.length; ++band) {
                    float x = 0.345f + (float)band * 0.05f;
                    // Bars grow upward from the 0.477 baseline by height / 1000.
                    this.rect(matrices, consumers, light, colors[2], x, 0.477f, x + 0.009f, 0.477f + (float)heights[band] / 1000.0f, 0.097f);
                }
                break;
            }
            default: {
                this.rect(matrices, consumers, light, colors[1], 0.325f, 0.605f, 0.675f, 0.612f, 0.097f);
                this.rect(matrices, consumers, light, colors[2], 0.325f, 0.468f, 0.675f, 0.475f, 0.097f);
                for (int code = 0; code < 8; ++code) {
                    float x = 0.34f + (float)code * 0.043f;
                    // Bar heights come from a fixed formula, not from the sample. Example: code 3
                    // gives 93 mod 95 = 93, so 0.128; code 4 gives 124 mod 95 = 29, so 0.064.
                    float height = (float)(35 + Math.floorMod(code * 31, 95)) / 1000.0f;
                    // Each code draws one bar hanging from the upper line and a mirrored bar
                    // rising from the lower line, offset 0.008 to the right.
                    this.rect(matrices, consumers, light, colors[1], x, 0.605f - height, x + 0.007f, 0.605f, 0.097f);
                    this.rect(matrices, consumers, light, colors[2], x + 0.008f, 0.475f, x + 0.015f, 0.475f + height, 0.097f);
                }
            }
        }
        // The small bar reuses the current stage's color.
        this.renderMiniProgress(progress, colors[stage], matrices, consumers, light);
    }

    private void renderAtomicScan(SpectrometerBlockEntity entity, class_4587 matrices, class_4597 consumers, int light) {
        // Same progress fraction and four-stage split as the molecular scan, with a separate
        // palette.
        float progress = class_3532.method_15363((float) entity.getProgress() / Math.max(1, entity.getMaxProgress()), 0.0f, 1.0f);
        int stage = Math.min(3, (int)(progress * 4.0f));
        int[] stageColors = new int[]{-22462, -10233902, -4817434, -9640803};
        for (int dot = 0; dot < 4; ++dot) {
            float x = 0.295f + (float)dot * 0.105f;
            int color = dot < stage ? -9640803 : (dot == stage ? stageColors[dot] : -14271422);
            this.rect(matrices, consumers, light, color, x, 0.646f, x + 0.078f, 0.664f, 0.099f);
        }
        switch (stage) {
            case 0: {
                for (int raw = 0; raw < 9; ++raw) {
                    // Scattered points come from multiplying the index and wrapping. Example: raw
                    // 2 lands at x 0.35 + 74 / 1000 = 0.424 and y 0.455 + 106 / 1000 = 0.561.
                    float x = 0.35f + (float)Math.floorMod(raw * 37, 290) / 1000.0f;
                    float y = 0.455f + (float)Math.floorMod(raw * 53, 145) / 1000.0f;
                    this.rect(matrices, consumers, light, stageColors[0], x, y, x + 0.012f, y + 0.012f, 0.097f);
                }
                // Here the sweep is horizontal and moves up the screen from 0.445 to 0.62 over
                // each 20-unit cycle.
                float sweep = 0.445f + 0.175f * ((float)(entity.getProgress() % 20) / 19.0f);
                this.rect(matrices, consumers, light, -1377286, 0.325f, sweep, 0.675f, sweep + 0.008f, 0.095f);
                break;
            }
            case 1: {
                // Two side bars frame a crosshair made of a square and two thin arms.
                this.rect(matrices, consumers, light, stageColors[1], 0.370f, 0.470f, 0.385f, 0.610f, 0.097f);
                this.rect(matrices, consumers, light, stageColors[1], 0.615f, 0.470f, 0.630f, 0.610f, 0.097f);
                this.rect(matrices, consumers, light, -1377286, 0.475f, 0.520f, 0.525f, 0.565f, 0.095f);
                this.rect(matrices, consumers, light, stageColors[1], 0.495f, 0.500f, 0.505f, 0.585f, 0.093f);
                this.rect(matrices, consumers, light, stageColors[1], 0.455f, 0.538f, 0.545f, 0.548f, 0.093f);
                break;
            }
            case 2: {
                int[] spectralHeights = new int[]{45, 91, 62, 124, 72, 105, 51};
                for (int band = 0; band < spectralHeights.length; ++band) {
                    float x = 0.345f + (float)band * 0.052f;
                    float height = (float)spectralHeights[band] / 1000.0f;
                    // Even bands use the stage color and odd bands a second fixed color.
                    int color = band % 2 == 0 ? stageColors[2] : -11740717;
                    this.rect(matrices, consumers, light, color, x, 0.455f, x + 0.010f, 0.455f + height, 0.097f);
                }
                break;
            }
            default: {
                this.rect(matrices, consumers, light, -10849160, 0.325f, 0.465f, 0.675f, 0.475f, 0.097f);
                int[] notes = new int[]{45, 105, 62, 137, 74, 116, 53, 88};
                for (int note = 0; note < notes.length; ++note) {
                    float x = 0.34f + (float)note * 0.043f;
                    float height = (float)notes[note] / 1000.0f;
                    this.rect(matrices, consumers, light, stageColors[3], x, 0.475f, x + 0.009f, 0.475f + height, 0.097f);
                }
                float sweep = 0.33f + 0.34f * ((float)(entity.getProgress() % 20) / 19.0f);
                this.rect(matrices, consumers, light, -1377286, sweep, 0.455f, sweep + 0.006f, 0.625f, 0.095f);
            }
        }
        this.renderMiniProgress(progress, stageColors[stage], matrices, consumers, light);
    }

    private void renderCharacterization(SpectrometerBlockEntity entity, float tickDelta, class_4587 matrices, class_4597 consumers, int light) {
        // phase is the progress within the current characterization stage, while the mini bar at
        // the end shows the entity's overall progress.
        SpectrometerCharacterizationStage stage = entity.getCharacterizationStage();
        float phase = entity.getCharacterizationStageProgress(tickDelta);
        SpectrometerCharacterizationStage[] order = new SpectrometerCharacterizationStage[]{SpectrometerCharacterizationStage.NUCLEAR_ANALYSIS, SpectrometerCharacterizationStage.ELECTRON_SHELL_ANALYSIS, SpectrometerCharacterizationStage.SPECTRAL_INTERPRETATION, SpectrometerCharacterizationStage.BOHR_RECONSTRUCTION};
        int index = 0;
        // Finds the stage's position in the fixed order for the stage dots; a stage not in the
        // list leaves index at 0.
        for (int candidate = 0; candidate < order.length; ++candidate) {
            if (order[candidate] != stage) continue;
            index = candidate;
        }
        for (int dot = 0; dot < 4; ++dot) {
            float x = 0.305f + (float)dot * 0.101f;
            int color = dot < index ? -9839462 : (dot == index ? -19896 : -14271422);
            this.rect(matrices, consumers, light, color, x, 0.646f, x + 0.075f, 0.664f, 0.099f);
        }
        switch (stage) {
            case NUCLEAR_ANALYSIS: {
                for (int ion = 0; ion < 18; ++ion) {
                    // Each ion advances by a fixed angle in radians, and the radius cycles through
                    // four rings by ion % 4. Example: ion 5 gets radius 0.018 + 1 * 0.011 = 0.029.
                    float angle = (float)((double)ion * 2.399963);
                    float radius = 0.018f + (float)(ion % 4) * 0.011f;
                    float ionX = 0.5f + class_3532.method_15362(angle) * radius;
                    float ionY = 0.535f + class_3532.method_15374(angle) * radius;
                    int ionColor = ion % 2 == 0 ? -1811632 : -12739632;
                    this.rect(matrices, consumers, light, ionColor, ionX - 0.008f, ionY - 0.008f, ionX + 0.008f, ionY + 0.008f, 0.097f);
                }
                // The scan line rises from 0.462 to 0.612 as phase goes from 0 to 1.
                float lineY = 0.462f + 0.15f * phase;
                this.rect(matrices, consumers, light, -19896, 0.380f, lineY, 0.620f, lineY + 0.008f, 0.095f);
                break;
            }
            case ELECTRON_SHELL_ANALYSIS: {
                // Shell count grows with phase from 1 to 4. Example: phase 0.6 gives 1 + 2 = 3
                // shells; phase 1 gives 1 + 3 = 4.
                this.renderGenericShells(1 + Math.min(3, (int)(phase * 4.0f)), matrices, consumers, light, false);
                break;
            }
            case SPECTRAL_INTERPRETATION: {
                this.rect(matrices, consumers, light, -10849160, 0.335f, 0.470f, 0.665f, 0.478f, 0.097f);
                int[] refinedHeights = new int[]{55, 118, 70, 139, 82, 106, 64};
                for (int bar = 0; bar < refinedHeights.length; ++bar) {
                    float x = 0.355f + (float)bar * 0.048f;
                    int color = bar % 2 == 0 ? -4817434 : -11084587;
                    this.rect(matrices, consumers, light, color, x, 0.478f, x + 0.010f, 0.478f + (float)refinedHeights[bar] / 1000.0f, 0.097f);
                }
                // The line moves across from 0.34 to 0.66 with phase.
                float reconstructionLine = 0.340f + 0.320f * phase;
                this.rect(matrices, consumers, light, -1377286, reconstructionLine, 0.455f, reconstructionLine + 0.006f, 0.625f, 0.095f);
                break;
            }
            case BOHR_RECONSTRUCTION: {
                // Same growing shells as the electron-shell stage, with electrons drawn on each
                // ring.
                this.renderGenericShells(1 + Math.min(3, (int)(phase * 4.0f)), matrices, consumers, light, true);
                break;
            }
            default: {
                break;
            }
        }
        // Unlike the scan screens, this bar uses a fixed color and the overall progress rather
        // than the stage phase.
        this.renderMiniProgress(class_3532.method_15363((float) entity.getProgress() / Math.max(1, entity.getMaxProgress()), 0.0f, 1.0f), -19896, matrices, consumers, light);
    }

    private void renderGenericShells(int shells, class_4587 matrices, class_4597 consumers, int light, boolean electrons) {
        // Two squares form the nucleus, centered at about (0.5, 0.538), the same center the rings
        // use.
        this.rect(matrices, consumers, light, -1811632, 0.484f, 0.526f, 0.500f, 0.550f, 0.097f);
        this.rect(matrices, consumers, light, -12739632, 0.500f, 0.526f, 0.516f, 0.550f, 0.097f);
        for (int shell = 1; shell <= shells; ++shell) {
            // Ring radii grow by 0.026 by 0.017 per shell. Example: shell 2 gives 0.087 by 0.056.
            float radiusX = 0.035f + (float)shell * 0.026f;
            float radiusY = 0.022f + (float)shell * 0.017f;
            for (int mark = 0; mark < 30; ++mark) {
                float angle = (float)((Math.PI * 2) * (double)mark / 30.0);
                float markX = 0.5f + class_3532.method_15362(angle) * radiusX;
                float markY = 0.538f + class_3532.method_15374(angle) * radiusY;
                this.rect(matrices, consumers, light, -11560294, markX, markY, markX + 0.003f, markY + 0.003f, 0.099f);
            }
            // Without electrons only the dotted rings are drawn.
            if (!electrons) continue;
            // Shell n carries 3n evenly spaced electrons. Example: shell 2 has 6, one every 60
            // degrees, on the same ellipse as its ring.
            for (int electron = 0; electron < shell * 3; ++electron) {
                float angle = (float)((Math.PI * 2) * (double)electron / (double)(shell * 3));
                float electronX = 0.5f + class_3532.method_15362(angle) * radiusX;
                float electronY = 0.538f + class_3532.method_15374(angle) * radiusY;
                this.rect(matrices, consumers, light, -1377286, electronX - 0.005f, electronY - 0.005f, electronX + 0.005f, electronY + 0.005f, 0.097f);
            }
        }
    }

    private void renderMiniProgress(float fraction, int color, class_4587 matrices, class_4597 consumers, int light) {
        this.rect(matrices, consumers, light, 0xFF20333A, 0.315f, 0.397f, 0.685f, 0.414f, 0.101f);
        // The fill spans 0.37 from 0.315; the fraction is clamped again, so callers may pass
        // unclamped values.
        this.rect(matrices, consumers, light, color, 0.315f, 0.397f, 0.315f + 0.37f * class_3532.method_15363(fraction, 0.0f, 1.0f), 0.414f, 0.099f);
    }

    private void renderError(class_4587 matrices, class_4597 consumers, int light) {
        this.rect(matrices, consumers, light, -13298921, 0.285f, 0.405f, 0.715f, 0.675f, 0.101f);
        this.rect(matrices, consumers, light, -43691, 0.285f, 0.405f, 0.715f, 0.415f, 0.099f);
        this.rect(matrices, consumers, light, -43691, 0.285f, 0.665f, 0.715f, 0.675f, 0.099f);
        // drawGlyphs has no glyph for 'O', so it is drawn with the zero bitmap.
        this.drawGlyphs("ERROR", -34953, matrices, consumers, light);
    }

    private void renderGraph(SpectrographComponent graph, class_4587 matrices, class_4597 consumers, int light) {
        // Upper baseline at 0.675 for IR peaks, which hang down from it; the lower baseline at
        // 0.428 carries NMR stems that rise from its top edge at 0.434.
        this.rect(matrices, consumers, light, -11114901, 0.285f, 0.675f, 0.715f, 0.681f, 0.099f);
        this.irPeaks(graph.irPeaks(), matrices, consumers, light);
        this.rect(matrices, consumers, light, -11114901, 0.285f, 0.428f, 0.715f, 0.434f, 0.099f);
        this.nmrPeaks(graph.nmrPeaks(), matrices, consumers, light);
        // The small square near the lower right is fixed and does not depend on the graph.
        this.rect(matrices, consumers, light, -9247078, 0.680f, 0.382f, 0.710f, 0.407f, 0.097f);
    }

    private void irPeaks(List<Integer> peaks, class_4587 matrices, class_4597 consumers, int light) {
        for (int index = 0; index < peaks.size(); ++index) {
            int peak = peaks.get(index);
            // Peak values are clamped to 0 to 100 and mapped onto 0.30 to 0.70 across the screen.
            float x = 0.30f + 0.40f * (float)Math.min(100, Math.max(0, peak)) / 100.0f;
            // Depth comes from the peak value alone. Example: peak 7 gives x 0.328 and depth 0.055
            // + (91 mod 65) / 1000 = 0.081; floorMod keeps the depth non-negative even for
            // negative peaks.
            float depth = 55.0f / 1000.0f + (float)Math.floorMod(peak * 13, 65) / 1000.0f;
            float[] widths = new float[]{0.25f, 0.66f, 1.0f, 0.66f, 0.25f};
            for (int column = 0; column < widths.length; ++column) {
                // Five columns 0.004 wide are centered on x, and the width profile scales each
                // column's depth to form a tapered dip.
                float cx = x + (float)(column - 2) * 0.004f;
                float top = 0.675f - depth * widths[column];
                this.rect(matrices, consumers, light, -10295836, cx, top, cx + 0.004f, 0.675f, 0.097f);
            }
        }
    }

    private void nmrPeaks(List<Integer> peaks, class_4587 matrices, class_4597 consumers, int light) {
        for (int peak : peaks) {
            float stemX = 0.3f + 0.4f * (float)Math.min(100, Math.max(0, peak)) / 100.0f;
            // Example: peak 10 gives height 0.045 + (130 mod 70) / 1000 = 0.105, on a stem at x
            // 0.34 that is 0.006 wide.
            float height = 0.045f + (float)Math.floorMod(peak * 13, 70) / 1000.0f;
            this.rect(matrices, consumers, light, -731539, stemX - 0.003f, 0.434f, stemX + 0.003f, 0.434f + height, 0.097f);
        }
    }

    private void drawGlyphs(String text, int color, class_4587 matrices, class_4597 consumers, int light) {
        float pixel = 0.018f;
        // Each character takes 3 cells plus 1 cell of spacing; the total width drops the trailing
        // gap so the text centers on 0.5. Example: "50%" is 3 * 0.072 - 0.018 = 0.198 wide and
        // starts at 0.401.
        float advance = 4.0f * pixel;
        float width = (float)text.length() * advance - pixel;
        float startX = 0.5f - width / 2.0f;
        float y = 0.535f;
        for (int character = 0; character < text.length(); ++character) {
            char value = text.charAt(character);
            // '%' has no bitmap; it is drawn as three single cells laid out diagonally.
            if (value == '%') {
                this.rect(matrices, consumers, light, color, startX + (float)character * advance, y + 4.0f * pixel, startX + (float)character * advance + pixel, y + 5.0f * pixel, 0.097f);
                this.rect(matrices, consumers, light, color, startX + (float)character * advance + 2.0f * pixel, y, startX + (float)character * advance + 3.0f * pixel, y + pixel, 0.097f);
                this.rect(matrices, consumers, light, color, startX + (float)character * advance + pixel, y + 2.0f * pixel, startX + (float)character * advance + 2.0f * pixel, y + 3.0f * pixel, 0.097f);
                continue;
            }
            String glyph = value == 'E' ? GLYPH_E : (value == 'R' ? GLYPH_R : (value == 'O' ? DIGITS[0] : (value >= '0' && value <= '9' ? DIGITS[value - 48] : null)));
            // Characters without a glyph draw nothing but still use up their advance.
            if (glyph == null) continue;
            for (int cell = 0; cell < 15; ++cell) {
                if (glyph.charAt(cell) != '1') continue;
                int column = cell % 3;
                int row = cell / 3;
                float cellX = startX + (float)character * advance + (float)column * pixel;
                // Row 0 of the bitmap is drawn at the top, because the cell's y is offset by (4 -
                // row) cells from the baseline.
                float cellY = y + (float)(4 - row) * pixel;
                this.rect(matrices, consumers, light, color, cellX, cellY, cellX + pixel, cellY + pixel, 0.097f);
            }
        }
    }

    private void rect(class_4587 matrices, class_4597 consumers, int light, int color, float minX, float minY, float maxX, float maxY, float z) {
        // Empty or inverted rectangles are skipped, so callers can pass zero-width fills, such as
        // a 0 percent bar, without emitting vertices.
        if (maxX <= minX || maxY <= minY) {
            return;
        }
        // Stretch the layout coordinates horizontally around the screen center.
        float widthScale = 0.75f;
        // Example: minX 0.285 becomes 0.5 + (-0.215) / 0.75 = 0.2133, so layout widths are 1.333
        // times wider on screen.
        float scaledMinX = 8.0f / 16.0f + (minX - 8.0f / 16.0f) * (1.0f / widthScale);
        float scaledMaxX = 8.0f / 16.0f + (maxX - 8.0f / 16.0f) * (1.0f / widthScale);

        // Shift and stretch the layout vertically onto the display area.
        float heightScale = 1.2f;
        float layoutBaseY = 6.5f / 16.0f;
        float screenBaseY = 7.0f / 16.0f;
        // Example: minY 0.405 becomes 0.4375 + (0.405 - 0.40625) * 1.2 = 0.436.
        float scaledMinY = screenBaseY + (minY - layoutBaseY) * heightScale;
        float scaledMaxY = screenBaseY + (maxY - layoutBaseY) * heightScale;

        // All screen layers move by the same offset, so their relative z order is kept; the layer
        // z values step from 0.105 for the backdrop down to 0.093, which keeps them from sharing a
        // depth.
        float scaledZ = z - 0.06125f;
        class_4587.class_4665 entry = matrices.method_23760();
        class_4588 consumer = consumers.getBuffer(class_1921.method_23578(this.pixel.method_45852()));
        // The first four vertices form the quad, and the next four repeat its corners in reverse
        // order, giving a second face with the opposite winding.
        this.vertex(entry, consumer, scaledMinX, scaledMinY, scaledZ, 0.0f, 1.0f, light, color);
        this.vertex(entry, consumer, scaledMinX, scaledMaxY, scaledZ, 0.0f, 0.0f, light, color);
        this.vertex(entry, consumer, scaledMaxX, scaledMaxY, scaledZ, 1.0f, 0.0f, light, color);
        this.vertex(entry, consumer, scaledMaxX, scaledMinY, scaledZ, 1.0f, 1.0f, light, color);
        this.vertex(entry, consumer, scaledMaxX, scaledMinY, scaledZ, 1.0f, 1.0f, light, color);
        this.vertex(entry, consumer, scaledMaxX, scaledMaxY, scaledZ, 1.0f, 0.0f, light, color);
        this.vertex(entry, consumer, scaledMinX, scaledMaxY, scaledZ, 0.0f, 0.0f, light, color);
        this.vertex(entry, consumer, scaledMinX, scaledMinY, scaledZ, 0.0f, 1.0f, light, color);
    }

    private void vertex(class_4587.class_4665 entry, class_4588 consumer, float x, float y, float z, float u, float v, int light, int color) {
        // u and v from 0 to 1 are mapped into the pixel sprite's own atlas area; the normal is
        // fixed and the overlay is a constant, and the color is the packed color value passed in.
        consumer.method_56824(entry, x, y, z).method_22913(this.pixel.method_4580(u), this.pixel.method_4570(v)).method_60803(light).method_60831(entry, 0.0f, 0.0f, -1.0f).method_22922(class_4608.field_21444).method_39415(color);
    }

    /**
     * Eased 0 to 1 animation values for one block entity; each update moves them toward the
     * entity's current targets.
     */
    private static final class PortPose {
        /**
         * Zero means never updated, so the first update uses a delta of 0 and nothing jumps.
         */
        private long lastUpdateMs;
        private float cuvette;
        private float slide;
        private float eudiometer;
        private float cuvetteLock;
        private float slideFeed;
        /**
         * Handle angle in degrees, starting at 35 and kept within 0 to 360 by the modulo in
         * update.
         */
        private float valveAngle = 35.0f;
        /**
         * Holds the slide item shown while the live sample has lost its powder specimen; empty
         * means the live sample is shown.
         */
        private class_1799 slideVisual = class_1799.field_8037;

        private void update(SpectrometerBlockEntity entity, long nowMs) {
            // Elapsed seconds, capped at 0.25 so a long pause does not snap parts to their
            // targets.
            float delta = this.lastUpdateMs == 0L ? 0.0f : Math.min(0.25f, (float)(nowMs - this.lastUpdateMs) / 1000.0f);
            this.lastUpdateMs = nowMs;
            // Ports move 5.5 units per second, so a full open or close takes about 0.18 seconds.
            float step = delta * 5.5f;
            this.cuvette = PortPose.approach(this.cuvette, entity.isSamplePortClosed(SpectrometerSampleRules.Carrier.CUVETTE) ? 1.0f : 0.0f, step);
            this.slide = PortPose.approach(this.slide, entity.isSamplePortClosed(SpectrometerSampleRules.Carrier.GLASS_SLIDE) ? 1.0f : 0.0f, step);
            this.eudiometer = PortPose.approach(this.eudiometer, entity.isSamplePortClosed(SpectrometerSampleRules.Carrier.EUDIOMETER) ? 1.0f : 0.0f, step);
            class_1799 liveSample = entity.getSample();
            // While the live slide still holds a powder specimen, the visual is refreshed from it.
            if (GlassSlideItem.hasPowderSpecimen(liveSample)) {
                this.slideVisual = liveSample.method_46651(1);
            }
            // The lock and the slide feed use a slower rate of 3.8 units per second, about 0.26
            // seconds for full travel.
            this.cuvetteLock = PortPose.approach(this.cuvetteLock, entity.isCuvetteLockedDown() ? 1.0f : 0.0f, delta * 3.8f);
            this.slideFeed = PortPose.approach(this.slideFeed, entity.getSlideFeedProgress(0.0f), delta * 3.8f);
            // The cached slide is cleared only after a slide run is over, the live slide has no
            // powder left, and the eased feed has retracted to 0.01 or below, so the specimen
            // stays visible while the slide moves back out.
            boolean destructiveSlideRunFinished = !entity.getPhase().isRunning() && entity.getLoadedCarrier() == SpectrometerSampleRules.Carrier.GLASS_SLIDE && !GlassSlideItem.hasPowderSpecimen(liveSample) && !this.slideVisual.method_7960();
            if (destructiveSlideRunFinished && this.slideFeed <= 0.01f) {
                this.slideVisual = class_1799.field_8037;
            }
            if (entity.getLoadedCarrier() == SpectrometerSampleRules.Carrier.EUDIOMETER && entity.isAnalysisAnimationActive()) {
                // The handle turns 210 degrees per second during a eudiometer analysis animation.
                // Example: a 0.1-second frame from 350 gives 371 mod 360 = 11.
                this.valveAngle = (this.valveAngle + delta * 210.0f) % 360.0f;
            }
        }

        private static float approach(float current, float target, float step) {
            // Moves by at most step and never past target. Example: current 0.9, target 1 and step
            // 0.2 give 1.0; a step of 0 leaves the value unchanged.
            if (current < target) {
                return Math.min(target, current + step);
            }
            return Math.max(target, current - step);
        }
    }
}

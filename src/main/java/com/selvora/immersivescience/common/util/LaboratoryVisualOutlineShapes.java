/*
 * Builds and caches outline shapes for laboratory blocks and vessels from boxes given in
 * model-pixel coordinates. Each object is first written in a north-facing pose as a list of boxes.
 * elements folds these into one shape, and modelBox turns zero-width boxes into thin slabs.
 * facingMap then expands many of these poses into per-facing maps through ShapeUtil, and the plain
 * accessors return the cached result. Rack outlines are precomputed in a static block for every
 * tube-slot mask on both axes. The cooling basin, mortar pestle, rack eudiometer, plugs and nested
 * tubes are built on each call from their arguments, the rotated parts as axis-aligned boxes that
 * enclose the rotated corners.
 */
package com.selvora.immersivescience.common.util;

import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;

import java.util.Map;

import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_259;
import net.minecraft.class_265;

public final class LaboratoryVisualOutlineShapes {
    /**
     * modelBox adds this to both sides of any flat box, so a zero-width box ends up 2 × 0.5/16 =
     * 0.0625 wide, in the same units as the box coordinates.
     */
    public static final double PLANE_HALF_THICKNESS = 0.5 / 16.0;

    /**
     * Stacked rings of the burner plus one side arm at x 5.28 to 6.32 that sticks out of the 6.32
     * to 9.68 body; the top box ends at y 4.68.
     */
    private static final class_265 BUNSEN_NORTH = elements(
        box(5.76, 0.0, 5.76, 10.24, 1.0, 10.24),
        box(6.32, 1.0, 6.32, 9.68, 2.0, 9.68),
        box(5.28, 1.0, 7.48, 6.32, 2.0, 8.52),
        box(6.88, 1.68, 6.88, 9.12, 2.68, 9.12),
        box(7.28, 2.68, 7.28, 8.72, 4.04, 8.72),
        box(7.0, 3.68, 7.0, 9.0, 4.68, 9.0));
    private static final Map<class_2350, class_265> BUNSEN = facingMap(BUNSEN_NORTH);

    /**
     * The top box runs from y 16 to 24, so this outline reaches above the 0 to 16 range the other
     * shapes use; it has no facing map and is reachable only through ringStandNorth.
     */
    private static final class_265 RING_STAND_NORTH = elements(
        box(0.0, 0.0, 9.5, 5.5, 1.35, 15.75),
        box(2.5, 1.35, 11.65, 4.0, 16.0, 13.15),
        box(2.5, 16.0, 11.65, 4.0, 24.0, 13.15));

    /**
     * Four corner feet, a floor slab at y 0.75 to 1.75 and four walls one pixel thick around the 3
     * to 13 interior; the control box is not included here and is added per call by
     * coolingBasinNorth.
     */
    private static final class_265 COOLING_BASIN_NORTH = elements(
        box(2.25, 0.0, 2.25, 4.25, 1.0, 4.25),
        box(11.75, 0.0, 2.25, 13.75, 1.0, 4.25),
        box(2.25, 0.0, 11.75, 4.25, 1.0, 13.75),
        box(11.75, 0.0, 11.75, 13.75, 1.0, 13.75),
        box(3.0, 0.75, 3.0, 13.0, 1.75, 13.0),
        box(2.0, 0.75, 2.0, 14.0, 4.25, 3.0),
        box(2.0, 0.75, 13.0, 14.0, 4.25, 14.0),
        box(2.0, 0.75, 3.0, 3.0, 4.25, 13.0),
        box(13.0, 0.75, 3.0, 14.0, 4.25, 13.0));
    /**
     * Spans z 1.75 to 2.0, a 0.25-deep box in front of the north wall, whose outer face is at z
     * 2.0.
     */
    private static final class_265 COOLING_BASIN_IDLE_CONTROL = modelBox(box(11.0, 1.25, 1.75, 13.0, 3.25, 2.0));
    /**
     * Same footprint as the idle control but only 0.06 deep (z 1.94 to 2.0).
     */
    private static final class_265 COOLING_BASIN_ACTIVE_CONTROL = modelBox(box(11.0, 1.25, 1.94, 13.0, 3.25, 2.0));
    /**
     * A single box that is not merged with the basin; at 4.2 to 11.8 it stays inside the 3 to 13
     * interior.
     */
    private static final class_265 COOLING_BASIN_WATER_NORTH = modelBox(box(4.2, 1.18, 4.2, 11.8, 2.65, 11.8));

    /**
     * Only the static bowl; mortar adds the pestle parts for the current facing and progress on
     * each call.
     */
    private static final class_265 MORTAR_NORTH = elements(
        box(5.5, 0.0, 5.5, 10.5, 1.0, 10.5),
        box(5.0, 0.75, 5.0, 11.0, 1.75, 11.0),
        box(6.0, 1.5, 4.0, 10.0, 3.5, 5.0),
        box(6.0, 1.5, 11.0, 10.0, 3.5, 12.0),
        box(4.0, 1.5, 6.0, 5.0, 3.5, 10.0),
        box(11.0, 1.5, 6.0, 12.0, 3.5, 10.0),
        box(5.0, 1.0, 5.0, 6.0, 3.0, 6.0),
        box(10.0, 1.0, 5.0, 11.0, 3.0, 6.0),
        box(5.0, 1.0, 10.0, 6.0, 3.0, 11.0),
        box(10.0, 1.0, 10.0, 11.0, 3.0, 11.0));
    private static final Map<class_2350, class_265> MORTAR = facingMap(MORTAR_NORTH);
    /**
     * Three of these boxes are flat (the y 7.0 top plane and the x 14.4 and x 1.6 side planes), so
     * modelBox thickens them into thin slabs.
     */
    private static final class_265 RACK_BASE_NORTH = elements(
        box(1.6, 1.0, 6.8, 14.4, 2.0, 9.2),
        box(1.6, 7.0, 6.8, 14.4, 7.0, 9.2),
        box(14.4, 0.0, 6.8, 14.4, 7.0, 9.2),
        box(1.6, 0.0, 6.8, 1.6, 7.0, 9.2));
    /**
     * One outline per tube slot; slot i is centred at x = 12.8 − 2.4 × i.
     */
    private static final class_265[] RACK_TUBES_NORTH = new class_265[5];
    /**
     * Indexed by a five-bit slot mask, hence 2^5 = 32 entries per axis.
     */
    private static final class_265[] RACK_Z = new class_265[32];
    private static final class_265[] RACK_X = new class_265[32];
    static {
        // This block reads RACK_BASE_NORTH and the three arrays, so it has to stay below their
        // declarations, because static initialisation runs top to bottom. Centres run 12.8, 10.4,
        // 8.0, 5.6 and 3.2 for slots 0 to 4.
        for (int index = 0; index < RACK_TUBES_NORTH.length; index++) {
            RACK_TUBES_NORTH[index] = rackTube(12.8 - index * 2.4);
        }
        // Precompute every combination of occupied tube slots for both rack orientations
        for (int mask = 0; mask < RACK_Z.length; mask++) {
            // Each mask starts again from the bare base, so mask 0 yields the base with no tubes.
            class_265 shape = RACK_BASE_NORTH;
            for (int index = 0; index < RACK_TUBES_NORTH.length; index++) {
                // Bit i selects tube i; for example, mask 5 (binary 00101) adds the tubes centred
                // at 12.8 and 8.0.
                if ((mask & (1 << index)) != 0) shape = class_259.method_1084(shape, RACK_TUBES_NORTH[index]);
            }
            RACK_Z[mask] = shape.method_1097();
            // The X-axis variant is the Z shape taken from its facing map under field_11039.
            RACK_X[mask] = ShapeUtil.createHorizontalFacingShapeMap(RACK_Z[mask]).get(class_2350.field_11039);
        }
    }

    /**
     * Has no facing map, so weighBoat returns this one shape whatever the facing: a 6×6 floor plus
     * a one-pixel rim ring with corner blocks.
     */
    private static final class_265 WEIGH_BOAT = elements(
        box(5.0, 0.0, 5.0, 11.0, 1.0, 11.0),
        box(5.0, 1.0, 4.0, 11.0, 2.0, 5.0),
        box(5.0, 1.0, 11.0, 11.0, 2.0, 12.0),
        box(4.0, 1.0, 5.0, 5.0, 2.0, 11.0),
        box(11.0, 1.0, 5.0, 12.0, 2.0, 11.0),
        box(4.0, 1.0, 4.0, 5.0, 2.0, 5.0),
        box(11.0, 1.0, 4.0, 12.0, 2.0, 5.0),
        box(4.0, 1.0, 11.0, 5.0, 2.0, 12.0),
        box(11.0, 1.0, 11.0, 12.0, 2.0, 12.0));
    private static final class_265 BAG_NORTH = elements(
        box(3.0, 0.0, 4.0, 13.0, 1.5, 12.0),
        box(2.0, 1.5, 3.0, 14.0, 9.5, 13.0),
        box(3.0, 9.5, 3.5, 13.0, 10.5, 12.5),
        box(6.0, 10.0, 5.5, 10.0, 11.25, 10.5),
        box(5.5, 10.75, 5.0, 10.5, 11.75, 11.0),
        box(6.5, 11.5, 6.25, 9.5, 12.5, 9.75),
        box(4.25, 11.25, 6.75, 7.0, 12.25, 9.25),
        box(9.0, 11.25, 6.75, 11.75, 12.25, 9.25));
    private static final Map<class_2350, class_265> BAG = facingMap(BAG_NORTH);
    /**
     * Besides the body, lid and knob, it includes pieces outside the 2 to 14 walls: one at z 0.75
     * to 2.0 on the floor, one at z 13.75 to 14.75, and side pieces at x 1.25 to 2.0 and 14.0 to
     * 14.75.
     */
    private static final class_265 BIN_NORTH = elements(
        box(2.5, 0.0, 2.5, 13.5, 1.0, 13.5),
        box(2.0, 1.0, 2.0, 14.0, 13.5, 14.0),
        box(1.5, 13.0, 1.5, 14.5, 14.0, 14.5),
        box(1.0, 14.0, 1.0, 15.0, 15.25, 15.0),
        box(5.5, 15.25, 5.5, 10.5, 16.0, 10.5),
        box(5.0, 0.0, 0.75, 11.0, 0.75, 2.0),
        box(5.0, 12.5, 13.75, 11.0, 14.25, 14.75),
        box(1.25, 9.5, 6.0, 2.0, 12.0, 10.0),
        box(14.0, 9.5, 6.0, 14.75, 12.0, 10.0));
    private static final Map<class_2350, class_265> BIN = facingMap(BIN_NORTH);
    /**
     * Walls are zero-thickness planes rather than a solid block, so after modelBox the outline
     * follows the open glass outline; the base is a 0.1 slab and a lip ring sits at y 7.75 to 8.1.
     */
    private static final class_265 BEAKER_NORTH = elements(
        box(5.0, 0.0, 5.0, 11.0, 8.0, 5.0),
        box(11.0, 0.0, 5.0, 11.0, 8.0, 11.0),
        box(5.0, 0.0, 11.0, 11.0, 8.0, 11.0),
        box(5.0, 0.0, 5.0, 5.0, 8.0, 11.0),
        box(5.0, 0.0, 5.0, 11.0, 0.1, 11.0),
        box(4.9, 7.75, 4.9, 11.1, 8.1, 4.9),
        box(11.1, 7.75, 4.9, 11.1, 8.1, 11.1),
        box(4.9, 7.75, 11.1, 11.1, 8.1, 11.1),
        box(4.9, 7.75, 4.9, 4.9, 8.1, 11.1),
        box(4.9, 8.05, 4.9, 11.1, 8.1, 5.15),
        box(4.9, 8.05, 10.85, 11.1, 8.1, 11.1),
        box(4.9, 8.05, 5.15, 5.15, 8.1, 10.85),
        box(10.85, 8.05, 5.15, 11.1, 8.1, 10.85));
    private static final Map<class_2350, class_265> BEAKER = facingMap(BEAKER_NORTH);
    private static final class_265 GRADUATED_CYLINDER_NORTH = elements(
        box(5.9, 0.0, 5.9, 10.1, 0.6, 10.1),
        box(6.6, 0.6, 6.6, 6.6, 7.1, 9.4),
        box(9.4, 0.6, 6.6, 9.4, 7.1, 9.4),
        box(6.6, 0.6, 6.6, 9.4, 7.1, 6.6),
        box(6.6, 0.6, 9.4, 9.4, 7.1, 9.4),
        box(6.35, 7.1, 6.35, 6.35, 7.6, 9.65),
        box(9.65, 7.1, 6.35, 9.65, 7.6, 9.65),
        box(6.35, 7.1, 6.35, 9.65, 7.6, 6.35),
        box(6.35, 7.1, 9.65, 9.65, 7.6, 9.65),
        box(6.35, 7.55, 6.35, 9.65, 7.6, 6.6),
        box(6.35, 7.55, 9.4, 9.65, 7.6, 9.65),
        box(6.35, 7.55, 6.6, 6.6, 7.6, 9.4),
        box(9.4, 7.55, 6.6, 9.65, 7.6, 9.4));
    /**
     * Solid lower body and shoulder, with flat ledge rings where the width steps in, and a neck
     * built from four planes ending in a thin rim.
     */
    private static final class_265 ERLENMEYER_NORTH = elements(
        box(4.0, 0.0, 4.0, 12.0, 0.7, 12.0),
        box(4.5, 0.7, 4.5, 11.5, 3.5, 11.5),
        box(5.5, 3.5, 5.5, 10.5, 6.0, 10.5),
        box(4.5, 3.45, 4.5, 11.5, 3.5, 5.5),
        box(4.5, 3.45, 10.5, 11.5, 3.5, 11.5),
        box(4.5, 3.45, 5.5, 5.5, 3.5, 10.5),
        box(10.5, 3.45, 5.5, 11.5, 3.5, 10.5),
        box(5.5, 5.95, 5.5, 10.5, 6.0, 6.75),
        box(5.5, 5.95, 9.25, 10.5, 6.0, 10.5),
        box(5.5, 5.95, 6.75, 6.75, 6.0, 9.25),
        box(9.25, 5.95, 6.75, 10.5, 6.0, 9.25),
        box(6.75, 6.0, 6.75, 6.75, 9.7, 9.25),
        box(9.25, 6.0, 6.75, 9.25, 9.7, 9.25),
        box(6.75, 6.0, 6.75, 9.25, 9.7, 6.75),
        box(6.75, 6.0, 9.25, 9.25, 9.7, 9.25),
        box(6.5, 9.7, 6.5, 6.5, 10.2, 9.5),
        box(9.5, 9.7, 6.5, 9.5, 10.2, 9.5),
        box(6.5, 9.7, 6.5, 9.5, 10.2, 6.5),
        box(6.5, 9.7, 9.5, 9.5, 10.2, 9.5),
        box(6.5, 10.15, 6.5, 9.5, 10.2, 6.75),
        box(6.5, 10.15, 9.25, 9.5, 10.2, 9.5),
        box(6.5, 10.15, 6.75, 6.75, 10.2, 9.25),
        box(9.25, 10.15, 6.75, 9.5, 10.2, 9.25));
    private static final class_265 VOLUMETRIC_NORTH = elements(
        box(6.0, 0.0, 6.0, 10.0, 0.45, 10.0),
        box(5.8, 0.45, 5.8, 10.2, 1.8, 10.2),
        box(5.2, 1.8, 5.2, 10.8, 4.0, 10.8),
        box(5.7, 4.0, 5.7, 10.3, 5.25, 10.3),
        box(6.5, 5.25, 6.5, 9.5, 6.4, 9.5),
        box(5.2, 3.95, 5.2, 10.8, 4.0, 5.7),
        box(5.2, 3.95, 10.3, 10.8, 4.0, 10.8),
        box(5.2, 3.95, 5.7, 5.7, 4.0, 10.3),
        box(10.3, 3.95, 5.7, 10.8, 4.0, 10.3),
        box(5.7, 5.2, 5.7, 10.3, 5.25, 6.5),
        box(5.7, 5.2, 9.5, 10.3, 5.25, 10.3),
        box(5.7, 5.2, 6.5, 6.5, 5.25, 9.5),
        box(9.5, 5.2, 6.5, 10.3, 5.25, 9.5),
        box(6.5, 6.35, 6.5, 9.5, 6.4, 7.0),
        box(6.5, 6.35, 9.0, 9.5, 6.4, 9.5),
        box(6.5, 6.35, 7.0, 7.0, 6.4, 9.0),
        box(9.0, 6.35, 7.0, 9.5, 6.4, 9.0),
        box(7.0, 6.4, 7.0, 7.0, 11.5, 9.0),
        box(9.0, 6.4, 7.0, 9.0, 11.5, 9.0),
        box(7.0, 6.4, 7.0, 9.0, 11.5, 7.0),
        box(7.0, 6.4, 9.0, 9.0, 11.5, 9.0),
        box(6.7, 11.5, 6.7, 6.7, 11.95, 9.3),
        box(9.3, 11.5, 6.7, 9.3, 11.95, 9.3),
        box(6.7, 11.5, 6.7, 9.3, 11.95, 6.7),
        box(6.7, 11.5, 9.3, 9.3, 11.95, 9.3),
        box(6.7, 11.9, 6.7, 9.3, 11.95, 7.0),
        box(6.7, 11.9, 9.0, 9.3, 11.95, 9.3),
        box(6.7, 11.9, 7.0, 7.0, 11.95, 9.0),
        box(9.0, 11.9, 7.0, 9.3, 11.95, 9.0));
    /**
     * Four wall planes from y 0.32 to 15.2, a cap up to 15.6, and four thin marks on the z 7.2
     * face whose starts alternate between x 8.0 and 7.65.
     */
    private static final class_265 EUDIOMETER_NORTH = elements(
        box(7.2, 0.32, 7.2, 7.2, 15.2, 8.8),
        box(8.8, 0.32, 7.2, 8.8, 15.2, 8.8),
        box(7.2, 0.32, 7.2, 8.8, 15.2, 7.2),
        box(7.2, 0.32, 8.8, 8.8, 15.2, 8.8),
        box(7.2, 15.2, 7.2, 8.8, 15.6, 8.8),
        box(8.0, 3.3, 7.17, 8.8, 3.4, 7.2),
        box(7.65, 6.27, 7.17, 8.8, 6.37, 7.2),
        box(8.0, 9.25, 7.17, 8.8, 9.35, 7.2),
        box(7.65, 12.22, 7.17, 8.8, 12.32, 7.2));
    /**
     * The last four boxes, at z 4.41 to 4.48, sit just in front of the bottle's z 4.5 front face.
     */
    private static final class_265 REAGENT_BOTTLE_NORTH = elements(
        box(4.5, 0.0, 4.5, 11.5, 0.55, 11.5),
        box(4.5, 0.55, 4.5, 11.5, 7.0, 11.5),
        box(4.5, 6.95, 4.5, 11.5, 7.0, 5.25),
        box(4.5, 6.95, 10.75, 11.5, 7.0, 11.5),
        box(4.5, 6.95, 5.25, 5.25, 7.0, 10.75),
        box(10.75, 6.95, 5.25, 11.5, 7.0, 10.75),
        box(5.25, 7.0, 5.25, 10.75, 8.15, 10.75),
        box(5.25, 8.1, 5.25, 10.75, 8.15, 6.25),
        box(5.25, 8.1, 9.75, 10.75, 8.15, 10.75),
        box(5.25, 8.1, 6.25, 6.25, 8.15, 9.75),
        box(9.75, 8.1, 6.25, 10.75, 8.15, 9.75),
        box(6.25, 8.15, 6.25, 9.75, 10.15, 9.75),
        box(5.9, 10.15, 5.9, 10.1, 11.2, 10.1),
        box(5.0, 2.0, 4.43, 11.0, 6.0, 4.48),
        box(6.0, 3.0, 4.41, 10.0, 3.35, 4.43),
        box(5.75, 4.0, 4.41, 9.25, 4.35, 4.43),
        box(6.5, 5.0, 4.41, 10.25, 5.35, 4.43));
    /**
     * These maps are declared after every *_NORTH shape they read, which static initialisation
     * order requires.
     */
    private static final Map<class_2350, class_265> GRADUATED_CYLINDER = facingMap(GRADUATED_CYLINDER_NORTH);
    private static final Map<class_2350, class_265> ERLENMEYER = facingMap(ERLENMEYER_NORTH);
    private static final Map<class_2350, class_265> VOLUMETRIC = facingMap(VOLUMETRIC_NORTH);
    private static final Map<class_2350, class_265> EUDIOMETER = facingMap(EUDIOMETER_NORTH);
    private static final Map<class_2350, class_265> REAGENT_BOTTLE = facingMap(REAGENT_BOTTLE_NORTH);

    private LaboratoryVisualOutlineShapes() {}

    public static class_265 bunsen(class_2350 facing) { return BUNSEN.get(facing); }
    public static class_265 bunsenNorth() { return BUNSEN_NORTH; }
    public static class_265 ringStandNorth() { return RING_STAND_NORTH; }
    /**
     * Not cached: each call combines the basin with one of the two control boxes through
     * method_1084, then applies method_1097.
     */
    public static class_265 coolingBasinNorth(boolean active) {
        return class_259.method_1084(COOLING_BASIN_NORTH, active ? COOLING_BASIN_ACTIVE_CONTROL : COOLING_BASIN_IDLE_CONTROL).method_1097();
    }
    public static class_265 coolingBasinWaterNorth() { return COOLING_BASIN_WATER_NORTH; }
    /**
     * Builds the pestle from three stacked boxes: tip y 0 to 1.2, shaft 1.2 to 5.2, head 5.2 to
     * 6.16, each rotated by pestlePart and combined with the cached bowl for this facing.
     */
    public static class_265 mortar(class_2350 facing, int progress) {
        // Each progress step adds 67.5 degrees of yaw; for example, a method_10144 value of 90
        // with progress 1 gives 180 − 90 + 67.5 = 157.5. Progress is not clamped, but it only
        // reaches cos and sin, so values 16 apart give the same yaw (16 × 67.5 = 1080, three full
        // turns).
        double prodAngle = 180D - facing.method_10144() + progress * 67.5D;
        return class_259.method_17786(
            MORTAR.get(facing),
            pestlePart(-0.8, 0.0, -0.8, 0.8, 1.2, 0.8, prodAngle),
            pestlePart(-0.448, 1.2, -0.448, 0.448, 5.2, 0.448, prodAngle),
            pestlePart(-0.608, 5.2, -0.608, 0.608, 6.16, 0.608, prodAngle)).method_1097();
    }
    public static class_265 testTubeRack(class_2350.class_2351 axis, int tubeMask) {
        // Keeps only the low five bits, so 37 maps to 5 and −1 maps to 31; the table index is
        // never out of range.
        int mask = tubeMask & 31;
        // Any axis other than field_11051 falls through to the X table.
        return axis == class_2350.class_2351.field_11051 ? RACK_Z[mask] : RACK_X[mask];
    }

    public static class_265 rackEudiometer(class_2350.class_2351 axis, int slot, boolean plugged) {
        // Clamps the slot to 0..4, so out-of-range slots sit on the first or last tube position.
        int clampedSlot = Math.max(0, Math.min(4, slot));
        // Along field_11051 the slot moves in x from 12.8 down to 3.2; otherwise it moves in z
        // from 3.2 up to 12.8. Slot 2 lands on the block centre (8.0, 8.0) on both axes.
        double centerX = axis == class_2350.class_2351.field_11051 ? 12.8 - clampedSlot * 2.4 : 8.0;
        double centerZ = axis == class_2350.class_2351.field_11051 ? 8.0 : 3.2 + clampedSlot * 2.4;
        // Shifts the centred eudiometer by the pixel offset divided by 16; slot 0 along
        // field_11051 gives an x shift of (12.8 − 8) / 16 = 0.3. The y shift 0.025 equals 0.4 /
        // 16, matching the 0.4 plug origin below.
        class_265 baseShape = EUDIOMETER_NORTH.method_1096((centerX - 8.0) / 16.0, 0.025, (centerZ - 8.0) / 16.0);
        if (!plugged) {
            return baseShape;
        }
        class_265 plug = eudiometerStoragePlug(centerX, 0.4, centerZ);
        return class_259.method_1084(baseShape, plug).method_1097();
    }

    /**
     * Plug footprint centred on the block, as used by rack-stored eudiometers.
     * The y origin is given in model pixels.
     */
    public static class_265 eudiometerStoragePlug(double yOffsetModelPixels) {
        // Uses the block centre (8, 8) for the plug's horizontal position.
        return eudiometerStoragePlug(8.0, yOffsetModelPixels, 8.0);
    }

    private static class_265 eudiometerStoragePlug(double centerX, double originYModelPixels, double centerZ) {
        // The plug spans centre ± radius in x and z and from origin − 0.288 to origin + 0.768 in
        // y, 1.056 in all; with origin 0.4 it covers y 0.112 to 1.168.
        double radius = 0.5715199999999999;
        return class_2248.method_9541(centerX - radius, originYModelPixels - 0.288, centerZ - radius,
            centerX + radius, originYModelPixels + 0.768, centerZ + radius);
    }

    /**
     * These return the precomputed shapes directly; no new shape is built per call.
     */
    public static class_265 weighBoat() { return WEIGH_BOAT; }
    public static class_265 bag(class_2350 facing) { return BAG.get(facing); }
    public static class_265 bin(class_2350 facing) { return BIN.get(facing); }
    public static class_265 beaker(class_2350 facing) { return BEAKER.get(facing); }

    /**
     * Combines up to four tilted tubes around the block centre, each made of a body part and a
     * wider rim part.
     */
    public static class_265 nestedTestTubes(int count, double yOffsetModelPixels) {
        class_265 result = class_259.method_1073();
        // Clamps the count to 0..4, which also keeps the slot index inside the four-entry offsets
        // table of nestedTestTubePart; a count of 0 returns the simplified empty shape.
        int clampedCount = Math.max(0, Math.min(4, count));
        for (int slot = 0; slot < clampedCount; slot++) {
            // Body: radius 0.8, local y 1.408 to 9.6. Rim: radius 0.928, local y 9.52 to 10.0,
            // overlapping the body top by 0.08.
            result = class_259.method_17786(result,
                nestedTestTubePart(slot, yOffsetModelPixels, 0.8, 1.408, 9.6),
                nestedTestTubePart(slot, yOffsetModelPixels, 0.928, 9.52, 10.0));
        }
        return result.method_1097();
    }

    /** Eudiometer outline centred on the block, raised by the given offset in model pixels. */
    public static class_265 nestedEudiometer(double yOffsetModelPixels) {
        // A 1.76-wide column centred on x and z 8, from offset + 0.64 up to offset + 16, so its
        // height is fixed at 15.36 whatever the offset.
        return class_2248.method_9541(7.12, yOffsetModelPixels + 0.640, 7.12,
            8.88, yOffsetModelPixels + 16.0, 8.88);
    }

    public static class_265 vessel(VesselProfile profile, class_2350 facing) {
        // Any profile without its own case, including BEAKER, gets the beaker map; a null profile
        // throws NullPointerException at the enum switch.
        return switch (profile) {
            case GRADUATED_CYLINDER -> GRADUATED_CYLINDER.get(facing);
            case ERLENMEYER_FLASK -> ERLENMEYER.get(facing);
            case VOLUMETRIC_FLASK -> VOLUMETRIC.get(facing);
            case EUDIOMETER -> EUDIOMETER.get(facing);
            case REAGENT_BOTTLE -> REAGENT_BOTTLE.get(facing);
            default -> BEAKER.get(facing);
        };
    }

    public static class_265 vesselNorth(VesselProfile profile) {
        // Mirrors the cases of vessel but returns the unrotated north shape.
        return switch (profile) {
            case GRADUATED_CYLINDER -> GRADUATED_CYLINDER_NORTH;
            case ERLENMEYER_FLASK -> ERLENMEYER_NORTH;
            case VOLUMETRIC_FLASK -> VOLUMETRIC_NORTH;
            case EUDIOMETER -> EUDIOMETER_NORTH;
            case REAGENT_BOTTLE -> REAGENT_BOTTLE_NORTH;
            default -> BEAKER_NORTH;
        };
    }

    /** Rotates a north-facing outline to the given horizontal facing. */
    public static class_265 rotateNorth(class_265 north, class_2350 facing) {
        // Unlike the cached maps, this calls createHorizontalFacingShapeMap on every call and
        // keeps only the one entry.
        return ShapeUtil.createHorizontalFacingShapeMap(north).get(facing);
    }

    /**
     * Eight planes: four walls 1.6 wide from y 2 to 10, plus a 1.856-wide rim ring at y 8.9 to
     * 10.1 that modelBox thickens.
     */
    private static class_265 rackTube(double centerX) {
        return elements(
            box(centerX - 0.8, 2.0, 7.2, centerX - 0.8, 10.0, 8.8),
            box(centerX + 0.8, 2.0, 7.2, centerX + 0.8, 10.0, 8.8),
            box(centerX - 0.8, 2.0, 7.2, centerX + 0.8, 10.0, 7.2),
            box(centerX - 0.8, 2.0, 8.8, centerX + 0.8, 10.0, 8.8),
            box(centerX - 0.928, 8.9, 7.072, centerX + 0.928, 10.1, 7.072),
            box(centerX - 0.928, 8.9, 8.928, centerX + 0.928, 10.1, 8.928),
            box(centerX + 0.928, 8.9, 7.072, centerX + 0.928, 10.1, 8.928),
            box(centerX - 0.928, 8.9, 7.072, centerX - 0.928, 10.1, 8.928));
    }

    /**
     * Tilts one upright tube box by 4 degrees around a pivot at local y 1.6 and returns the box
     * that encloses its eight tilted corners; slot must be 0..3, which nestedTestTubes ensures.
     */
    private static class_265 nestedTestTubePart(int slot, double yOffset, double radius, double minLocalY, double maxLocalY) {
        // Per-slot (x, z) offsets of 1.44 from the block centre: slot 0 toward +z, 1 toward +x, 2
        // toward −z, 3 toward −x.
        double[][] offsets = {{0.0, 1.44}, {1.44, 0.0}, {0.0, -1.44}, {-1.44, 0.0}};
        double angle = Math.toRadians(slot < 2 ? 4.0 : -4.0);
        boolean rotateAroundX = slot == 0 || slot == 2;
        if (!rotateAroundX) {
            // For slots 1 and 3 this overrides the first angle. As traced through the formulas
            // below, every slot's top leans away from the centre: slot 0 toward +z, 2 toward −z, 1
            // toward +x, 3 toward −x.
            angle = Math.toRadians(slot == 1 ? -4.0 : 4.0);
        }
        double cosine = Math.cos(angle);
        double sine = Math.sin(angle);
        double pivotY = 1.600;
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;
        // Bounding box of the tilted tube's eight corners
        for (double x : new double[] {-radius, radius}) for (double y : new double[] {minLocalY, maxLocalY}) for (double z : new double[] {-radius, radius}) {
            double relativeY = y - pivotY;
            double transformedX = x, transformedZ = z, transformedY;
            // Slots 0 and 2 rotate in the y–z plane and keep x; slots 1 and 3 rotate in the x–y
            // plane and keep z. At the body top (relative y 8.0) the lean moves the tube about 8.0
            // × sin 4° ≈ 0.56 outward.
            if (rotateAroundX) {
                transformedY = relativeY * cosine - z * sine;
                transformedZ = relativeY * sine + z * cosine;
            } else {
                transformedX = x * cosine - relativeY * sine;
                transformedY = x * sine + relativeY * cosine;
            }
            double outX = 8.0 + offsets[slot][0] + transformedX;
            double outY = yOffset + pivotY + transformedY;
            double outZ = 8.0 + offsets[slot][1] + transformedZ;
            minX = Math.min(minX, outX); minY = Math.min(minY, outY); minZ = Math.min(minZ, outZ);
            maxX = Math.max(maxX, outX); maxY = Math.max(maxY, outY); maxZ = Math.max(maxZ, outZ);
        }
        // The enclosing box is larger than the tilted tube itself, so the outline slightly
        // overstates the glass.
        return class_2248.method_9541(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Takes a box given relative to a pivot at (8, 2.08, 8), tilts it 30 degrees around z and
     * turns it by the yaw angle, then returns the axis-aligned box that encloses the eight
     * transformed corners.
     */
    private static class_265 pestlePart(
        double minX, double minY, double minZ, double maxX, double maxY, double maxZ, double angleDegrees) {
        double outMinX = Double.POSITIVE_INFINITY;
        double outMinY = Double.POSITIVE_INFINITY;
        double outMinZ = Double.POSITIVE_INFINITY;
        double outMaxX = Double.NEGATIVE_INFINITY;
        double outMaxY = Double.NEGATIVE_INFINITY;
        double outMaxZ = Double.NEGATIVE_INFINITY;
        // The −30 degree tilt is applied first and the yaw second; swapping the two would change
        // which way the pestle leans.
        double zTilt = Math.toRadians(-30.0);
        double yawRadians = Math.toRadians(angleDegrees);
        // Tilt around Z, then turn around Y, and take the bounding box of the corners
        for (double x : new double[] {minX, maxX}) {
            for (double y : new double[] {minY, maxY}) {
                for (double z : new double[] {minZ, maxZ}) {
                    double x0 = Math.cos(zTilt) * x - Math.sin(zTilt) * y;
                    double y0 = Math.sin(zTilt) * x + Math.cos(zTilt) * y;
                    double x1 = Math.cos(yawRadians) * x0 + Math.sin(yawRadians) * z;
                    double z1 = -Math.sin(yawRadians) * x0 + Math.cos(yawRadians) * z;
                    double outX = 8.0 + x1;
                    double outY = 2.08 + y0;
                    double outZ = 8.0 + z1;
                    outMinX = Math.min(outMinX, outX); outMinY = Math.min(outMinY, outY); outMinZ = Math.min(outMinZ, outZ);
                    outMaxX = Math.max(outMaxX, outX); outMaxY = Math.max(outMaxY, outY); outMaxZ = Math.max(outMaxZ, outZ);
                }
            }
        }
        return class_2248.method_9541(outMinX, outMinY, outMinZ, outMaxX, outMaxY, outMaxZ);
    }

    /**
     * Cached per-facing maps come only from here, so every facing-based accessor shares
     * ShapeUtil's rotation.
     */
    private static Map<class_2350, class_265> facingMap(class_265 north) {
        return ShapeUtil.createHorizontalFacingShapeMap(north);
    }

    /**
     * Order is min x, y, z then max x, y, z, in model pixels; modelBox reads the indices in this
     * order.
     */
    private static double[] box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return new double[] {minX, minY, minZ, maxX, maxY, maxZ};
    }

    /**
     * Starts from the empty shape, folds each thickened box in with method_1084, and applies
     * method_1097 once at the end rather than after each box.
     */
    private static class_265 elements(double[]... boxes) {
        class_265 shape = class_259.method_1073();
        for (double[] box : boxes) shape = class_259.method_1084(shape, modelBox(box));
        return shape.method_1097();
    }

    // Flat boxes are thickened so planes still produce a visible outline
    private static class_265 modelBox(double[] box) {
        double minX = box[0]; double minY = box[1]; double minZ = box[2];
        double maxX = box[3]; double maxY = box[4]; double maxZ = box[5];
        // Extents under 1e-6 count as flat; the y 7.0 to 7.0 plane of the rack base becomes
        // 6.96875 to 7.03125.
        if (maxX - minX < 1e-6) { minX -= PLANE_HALF_THICKNESS; maxX += PLANE_HALF_THICKNESS; }
        if (maxY - minY < 1e-6) { minY -= PLANE_HALF_THICKNESS; maxY += PLANE_HALF_THICKNESS; }
        if (maxZ - minZ < 1e-6) { minZ -= PLANE_HALF_THICKNESS; maxZ += PLANE_HALF_THICKNESS; }
        return class_2248.method_9541(minX, minY, minZ, maxX, maxY, maxZ);
    }
}

/*
 * Carries a block position, an exact hit point and a side ordinal, under the ID alternate_lab_use.
 * The receiver can check the hit against the claimed block before rebuilding a class_3965 from it.
 * hasValidHit bounds the hit to the block's own unit cube. hasValidRingStandHit allows a wider,
 * taller envelope. Both share the header check that keeps toHitResult from indexing outside the
 * side array.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3965;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record AlternateLabUseC2SPayload(class_2338 pos, double hitX, double hitY, double hitZ, int sideOrdinal)
        implements class_8710 {
    /**
     * Tolerance so that hits lying exactly on a block face still pass despite floating-point
     * rounding.
     */
    private static final double BLOCK_HIT_EPSILON = 1.0e-6;
    public static final class_8710.class_9154<AlternateLabUseC2SPayload> ID =
            new class_8710.class_9154(Mod.id("alternate_lab_use"));
    /**
     * Wire order is position, hit X, hit Y, hit Z, then side ordinal.
     */
    public static final class_9139<ByteBuf, AlternateLabUseC2SPayload> CODEC = class_9139.method_56906(
            class_2338.field_48404,
            AlternateLabUseC2SPayload::pos,
            class_9135.field_48553,
            AlternateLabUseC2SPayload::hitX,
            class_9135.field_48553,
            AlternateLabUseC2SPayload::hitY,
            class_9135.field_48553,
            AlternateLabUseC2SPayload::hitZ,
            class_9135.field_48550,
            AlternateLabUseC2SPayload::sideOrdinal,
            AlternateLabUseC2SPayload::new
    );

    /**
     * The side is sent as its ordinal, so receivers must map it back through class_2350.values()
     * in the same order.
     */
    public static AlternateLabUseC2SPayload of(class_2338 pos, class_243 hitPos, class_2350 side) {
        return new AlternateLabUseC2SPayload(pos, hitPos.field_1352, hitPos.field_1351, hitPos.field_1350, side.ordinal());
    }

    /**
     * Each hit coordinate must lie within its block's unit span, widened by the tolerance.
     * Example: with block X 10, hitX 11.0000005 passes but 11.01 fails.
     */
    public boolean hasValidHit() {
        return hasValidHeader()
                && isInsideClaimedBlock(this.hitX, this.pos.method_10263())
                && isInsideClaimedBlock(this.hitY, this.pos.method_10264())
                && isInsideClaimedBlock(this.hitZ, this.pos.method_10260());
    }

    /**
     * Envelope relative to the block corner: X and Z from -0.06 to 1.06, Y from 0 to 2.5. Example:
     * at block Y 64, hitY up to 66.5 plus the tolerance passes.
     */
    public boolean hasValidRingStandHit() {
        return hasValidHeader()
                && isInsideEnvelope(this.hitX, this.pos.method_10263(), -0.06, 1.06)
                && isInsideEnvelope(this.hitY, this.pos.method_10264(), 0.0, 2.5)
                && isInsideEnvelope(this.hitZ, this.pos.method_10260(), -0.06, 1.06);
    }

    /**
     * Rejects a null position, a side ordinal outside class_2350.values() and any non-finite
     * coordinate; the ordinal check is what keeps toHitResult in bounds.
     */
    private boolean hasValidHeader() {
        return this.pos != null
                && this.sideOrdinal >= 0 && this.sideOrdinal < class_2350.values().length
                && Double.isFinite(this.hitX)
                && Double.isFinite(this.hitY)
                && Double.isFinite(this.hitZ);
    }

    private static boolean isInsideClaimedBlock(double coordinate, int blockCoordinate) {
        return coordinate >= blockCoordinate - BLOCK_HIT_EPSILON
                && coordinate <= blockCoordinate + 1.0 + BLOCK_HIT_EPSILON;
    }

    private static boolean isInsideEnvelope(double coordinate, int blockCoordinate, double localMin, double localMax) {
        return coordinate >= blockCoordinate + localMin - BLOCK_HIT_EPSILON
                && coordinate <= blockCoordinate + localMax + BLOCK_HIT_EPSILON;
    }

    /**
     * Indexes class_2350.values() directly, so an out-of-range ordinal throws unless a validity
     * check ran first.
     */
    public class_3965 toHitResult() {
        return new class_3965(new class_243(this.hitX, this.hitY, this.hitZ), class_2350.values()[this.sideOrdinal], this.pos, false);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

/*
 * Implements a rack block with five slots that hold test tubes or eudiometers. The tube stacks
 * live in a TestTubeRackBlockEntity, and five boolean state flags mirror which slots hold a test
 * tube so the block shape follows. Use with an item picks a slot with getHitTube and then branches
 * on click height. The upper half of a filled slot moves powder with a scoopula or liquid through
 * transferWithVessel, while clicks no branch handles return the tube to the player. Each change to
 * a slot's stack is followed by entity.sync(). getSolutionAt and setSolutionAt give
 * SolutionContainer access to the hit tube's SOLUTION component.
 */
package com.selvora.immersivescience.common.block;

import com.mojang.serialization.MapCodec;
import com.selvora.immersivescience.common.block.entity.TestTubeRackBlockEntity;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.component.ScoopulaAmountComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.util.AbstractBlockExtensions;
import com.selvora.immersivescience.common.util.AlternateUseBlock;
import com.selvora.immersivescience.common.util.EquipmentTooltipUtil;
import com.selvora.immersivescience.common.util.LaboratorySoundFamilies;
import com.selvora.immersivescience.common.util.LaboratoryVisualOutlineShapes;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.common.util.PowderTransferUtil;
import com.selvora.immersivescience.common.util.ShapeUtil;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.ModSounds;
import com.selvora.immersivescience.core.tag.ModItemTags;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2754;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_9062;

import org.jetbrains.annotations.Nullable;

public class TestTubeRackBlock extends class_2237 implements AbstractBlockExtensions, SolutionContainer, AlternateUseBlock {
    public static final MapCodec<TestTubeRackBlock> CODEC = method_54094(TestTubeRackBlock::new);

    public static final class_2754<class_2350.class_2351> AXIS = class_2741.field_12529;

    /**
     * Index i here is slot i in the block entity and bit i+1 of the SHAPES flags. A flag is set
     * only for a test tube and stays false for a eudiometer (see the insertion branch), so
     * eudiometers are absent from the state-based shape.
     */
    public static final List<class_2746> TUBE_PROPERTIES = List.of(
            class_2746.method_11825("has_tube_1"),
            class_2746.method_11825("has_tube_2"),
            class_2746.method_11825("has_tube_3"),
            class_2746.method_11825("has_tube_4"),
            class_2746.method_11825("has_tube_5")
    );

    @Override
    public class_3414 liquidTransferSound() {
        return ModSounds.BLOCK_TEST_TUBE_RACK_FILL;
    }

    private static final class_265 BASE_X_SHAPE = ShapeUtil.createColumnShape(2.4, 12.8, 0.0, 7.0),
        BASE_Z_SHAPE = ShapeUtil.createColumnShape(12.8, 2.4, 0.0, 7.0);

    /**
     * Slot centres along Z, in pixels, are 3.2, 5.6, 8.0, 10.4 and 12.8 for idx 0..4; each tube is
     * 2 wide in Z, 2.2 wide in X and spans y 2 to 10.1.
     */
    private static final class_265[] TEST_TUBE_X_SHAPES = ShapeUtil.createShapeArray(5, idx -> {
        double zPos = 3.2 + (2.4 * idx);

        return method_9541(8 - 1 - 0.1, 2, zPos - 1,
                8 + 1 + 0.1, 10.1, zPos + 1);
    }),
        TEST_TUBE_Z_SHAPES = ShapeUtil.createShapeArray(5, idx -> {
        // Runs the other way from the X shapes: slot 0 sits at x 12.8 and slot 4 at x 3.2,
        // matching the reversed offset in getHitTube.
        double xPos = 12.8 - (2.4 * idx);

        return method_9541(xPos - 1, 2, 8 - 1 - 0.1,
                xPos + 1, 10.1, 8 + 1 + 0.1);
    });

    // Bit 0 selects the axis (0 = Z), bits 1..5 mark occupied tube slots
    private static final class_265[] SHAPES = ShapeUtil.createShapeArray(1 << (TUBE_PROPERTIES.size() + 1), flags -> {
        boolean isZAxis = (flags & 1) == 0;

        class_265[] testTubeShapes = isZAxis ? TEST_TUBE_Z_SHAPES : TEST_TUBE_X_SHAPES;
        class_265 shape = isZAxis ? BASE_Z_SHAPE : BASE_X_SHAPE;

        // Precomputes all 64 combinations once; e.g. X axis with slots 0 and 2 filled is flags 1 |
        // 2 | 8 = 11, which is the base X shape joined with tube shapes 0 and 2.
        for (int i = 0; i < 5; ++i) {
            if ((flags & (1 << (i + 1))) != 0) shape = class_259.method_1084(shape, testTubeShapes[i]);
        }

        return shape;
    });

    /**
     * A fresh rack runs along Z with every slot empty, which is flags 0, the bare Z base shape.
     */
    public TestTubeRackBlock(class_4970.class_2251 settings) {
        super(settings);

        class_2680 defaultState = method_9564().method_11657(AXIS, class_2350.class_2351.field_11051);

        for (class_2746 property : TUBE_PROPERTIES) defaultState = defaultState.method_11657(property, false);

        method_9590(defaultState);
    }

    /**
     * BlockWithEntity defaults to an invisible render type, so this is needed for the block model
     * to draw.
     */
    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Override
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // Only main-hand use is handled; an off-hand use or a missing block entity passes.
        if (hand != class_1268.field_5808
                || !(world.method_8321(pos) instanceof TestTubeRackBlockEntity entity)) {
            return class_9062.field_47731;
        }

        int tubeIdx = getHitTube(state, hit);
        class_1799 testTubeStack = entity.getStack(tubeIdx);

        // Insertion needs an empty slot and a test-tube-tagged item or a eudiometer; click height
        // does not matter here.
        if (testTubeStack.method_7960() && !stack.method_7960()
                && (stack.method_31573(ModItemTags.TEST_TUBES) || stack.method_31574(ModItems.EUDIOMETER))) {
            boolean isEudiometer = stack.method_31574(ModItems.EUDIOMETER);

            // The one-item copy is stored before the held stack is decremented; with a stack of 1
            // the decrement would otherwise leave nothing to copy. Creative players keep their
            // stack.
            entity.setStack(tubeIdx, stack.method_46651(1));
            entity.sync();

            stack.method_57008(1, player);

            // The rest of the insertion runs on both sides, but the sound is played only by the
            // server.
            if (!world.method_8608()) {
                world.method_8396(null, pos, LaboratorySoundFamilies.SLIM_GLASSWARE_ATTACH,
                        class_3419.field_15245, 0.5f, 1.0f);
            }

            // A eudiometer sets its flag to false, so only test tubes change the state-based
            // shape.
            world.method_8501(pos, state.method_11657(TUBE_PROPERTIES.get(tubeIdx), !isEudiometer));

            return class_9062.field_47728;
        } else if (!testTubeStack.method_7960()) {
            // The click counts as on the tube only above 0.4375 of the block height; e.g. a hit
            // 0.6 above the block's base qualifies, a hit at 0.3 does not.
            boolean clickedTube = hit.method_17784().method_10214() - pos.method_10264() > 0.875 / 2;
            // A loaded scoopula deposits powder only into a tube that holds no solution.
            if (clickedTube && stack.method_31574(ModItems.SCOOPULA)
                    && stack.method_57826(ModDataComponentTypes.CRYSTAL)
                    && !testTubeStack.method_57826(ModDataComponentTypes.SOLUTION)) {
                // When the batches cannot be combined, both sides fail, but only the server shows
                // the overlay message.
                if (!PowderTransferUtil.canSplitPowder(stack, testTubeStack)) {
                if (!world.method_8608()) {
                        player.method_7353(class_2561.method_43471("message.immersive-science.chemistry.solid_batch_locked"), true);
                }
                    return class_9062.field_47733;
                }

                // A failed deposit returns before sync, so nothing is sent to clients.
                if (!PowderTransferUtil.deposit(world, stack, testTubeStack)) {
                    return class_9062.field_47733;
                }

                entity.sync();

                if (!world.method_8608()) {
                    world.method_8396(
                        null,
                            pos,
                            LaboratorySoundFamilies.SCOOPULA_POWDER_TINK,
                            class_3419.field_15245,
                            0.5f,
                            1.0f
                    );
                }

                return class_9062.field_47728;
            } else if (clickedTube && stack.method_31574(ModItems.SCOOPULA)
                    && !stack.method_57826(ModDataComponentTypes.CRYSTAL)
                    && !testTubeStack.method_57826(ModDataComponentTypes.SOLUTION)) {
                // Here the tube is the source and the scoopula the target, so the argument order
                // is reversed from the deposit branch.
                if (!PowderTransferUtil.canSplitPowder(testTubeStack, stack)) {
                if (!world.method_8608()) {
                        player.method_7353(class_2561.method_43471("message.immersive-science.chemistry.solid_batch_locked"), true);
                }
                    return class_9062.field_47733;
                }

                // Read before splitting, so the later full-take check compares against the mass
                // the tube had beforehand.
                CrystalComponent powder = testTubeStack.method_57824(ModDataComponentTypes.CRYSTAL);

                if (powder == null) return class_9062.field_47733;

                ScoopulaAmountComponent amount = stack.method_57825(
                        ModDataComponentTypes.SCOOPULA_AMOUNT,
                        ScoopulaAmountComponent.DEFAULT
                );

                // The split runs only on the server; the client skips to success without changing
                // either stack.
                if (!world.method_8608()) {
                    int transferredMilligrams = PowderTransferUtil.splitPowder(
                        testTubeStack,
                        stack,
                        amount.sampledMilligrams(player.method_59922())
                    );

                    if (transferredMilligrams <= 0) return class_9062.field_47733;

                    // Taking at least the whole recorded mass clears the tube's powder entirely;
                    // e.g. 50 mg transferred from a 50 mg batch clears it.
                    if (transferredMilligrams >= powder.massMilligrams()) {
                        PowderTransferUtil.clearPowder(testTubeStack);
                    }

                    entity.sync();

                    world.method_8396(
                        null,
                            pos,
                            LaboratorySoundFamilies.SCOOPULA_POWDER_TINK,
                            class_3419.field_15245,
                            0.5f,
                            1.0f
                    );
                }

                return class_9062.field_47728;
            } else if (clickedTube && !testTubeStack.method_31574(ModItems.EUDIOMETER)) {
                // Liquid transfer applies to test tubes only, because eudiometers are excluded by
                // the condition above; capacity comes from the test tube vessel profile.
                class_1269 transferResult = transferWithVessel(
                        stack,
                        testTubeStack,
                        VesselProfile.TEST_TUBE.capacityMb(),
                        player,
                        world,
                        pos,
                        solution -> {
                            // A null solution removes the component rather than storing null.
                            if (solution == null) {
                                testTubeStack.method_57381(ModDataComponentTypes.SOLUTION);
                            } else {
                                testTubeStack.method_57379(ModDataComponentTypes.SOLUTION, solution);
                            }
                        }
                );

                // A null result means the transfer did not handle the click and falls through. A
                // non-null result syncs if accepted, and maps to success only for exact SUCCESS;
                // any other result becomes a fail.
                if (transferResult != null) {
                    if (transferResult.method_23665()) entity.sync();

                    return transferResult == class_1269.field_5812 ? class_9062.field_47728 : class_9062.field_47733;
                }

                // An unhandled scoopula fails instead of pulling the tube out.
                if (stack.method_31574(ModItems.SCOOPULA)) return class_9062.field_47733;
            }

            // Reached for lower-half clicks, eudiometers clicked high, and unhandled upper-half
            // clicks; a copy goes to the player before the slot is emptied.
            ModUtil.give(player, testTubeStack.method_7972());

            entity.setStack(tubeIdx, class_1799.field_8037);
            entity.sync();

            if (!world.method_8608()) {
                world.method_8396(null, pos, LaboratorySoundFamilies.SLIM_GLASSWARE_DETACH,
                        class_3419.field_15245, 0.5f, 1.0f);
            }

            world.method_8501(pos, state.method_11657(TUBE_PROPERTIES.get(tubeIdx), false));

            return class_9062.field_47728;
        }

        // An empty slot with an item that cannot be inserted passes.
        return class_9062.field_47731;
    }

    /**
     * Needs a full solid top face on the block below.
     */
    @Override
    protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
        class_2338 belowPos = pos.method_10074();

        return world.method_8320(belowPos).method_26206(world, belowPos, class_2350.field_11036);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 ctx) {
        class_2680 state = method_9564()
                .method_11657(AXIS, ctx.method_8042().method_10166());

        // The axis follows the player's horizontal facing, and returning null cancels placement
        // when there is no support.
        return method_9558(state, ctx.method_8045(), ctx.method_8037()) ? state : null;
    }

    @Override
    protected class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState, class_1936 world, class_2338 pos, class_2338 neighborPos) {
        // Only a change below is checked; losing support turns the rack into air.
        return direction == class_2350.field_11033 && !method_9558(state, world, pos)
                ? class_2246.field_10124.method_9564()
                : state;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        boolean axis = state.method_11654(AXIS) == class_2350.class_2351.field_11051;
        // Builds the same flag layout as SHAPES; e.g. Z axis with only slot 4 filled gives 0 | 1
        // << 5 = 32.
        int flags = axis ? 0 : 1;

        for (int i = 0; i < 5; ++i) {
            if (state.method_11654(TUBE_PROPERTIES.get(i))) flags |= 1 << (i + 1);
        }

        return SHAPES[flags];
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        // Runs only on the server when the block changes to a different block, and before super,
        // which can remove the block entity.
        if (!state.method_27852(newState.method_26204()) && !world.method_8608()
                && world.method_8321(pos) instanceof TestTubeRackBlockEntity entity) {
            entity.onBlockReplaced(pos, state);
        }

        super.method_9536(state, world, pos, newState, moved);
    }

    @Override
    public @Nullable class_265 immersivescience$getClientOutlineShape(
            class_2680 state,
            class_1922 world,
            class_3965 hitResult,
            class_3726 context
    ) {
        // This mask uses bits 0..4 with no axis bit, unlike the SHAPES index.
        int tubeMask = 0;
        for (int i = 0; i < TUBE_PROPERTIES.size(); ++i) {
            if (state.method_11654(TUBE_PROPERTIES.get(i))) {
                tubeMask |= 1 << i;
            }
        }

        class_2350.class_2351 rackAxis = state.method_11654(AXIS);
        class_265 shape = LaboratoryVisualOutlineShapes.testTubeRack(rackAxis, tubeMask);

        // Eudiometers have no state flag, so their outlines are read from the block entity, one
        // per slot holding one.
        if (world.method_8321(hitResult.method_17777()) instanceof TestTubeRackBlockEntity entity) {
            for (int tube = 0; tube < TUBE_PROPERTIES.size(); ++tube) {
                class_1799 tubeStack = entity.getStack(tube);

                if (!tubeStack.method_31574(ModItems.EUDIOMETER)) continue;

                var solution = tubeStack.method_57824(ModDataComponentTypes.SOLUTION);
                // A eudiometer counts as full only with a solution of volume above zero.
                boolean full = solution != null && solution.getVolume() > 0;

                class_265 eudiometer = LaboratoryVisualOutlineShapes.rackEudiometer(rackAxis, tube, full);
                shape = class_259.method_1084(shape, eudiometer);
            }
        }

        return shape.method_1097();
    }

    @Override
    public List<class_2561> immersivescience$getHudTooltip(class_1657 player, class_2680 state, class_3965 hitResult) {
        // Clicks on the lower half show no tooltip, the same height split onUseWithItem uses.
        if (hitResult.method_17784().method_10214() - hitResult.method_17777().method_10264() <= 0.875 / 2) return List.of();

        if (player.method_5770().method_8321(hitResult.method_17777()) instanceof TestTubeRackBlockEntity entity) {
            class_1799 stack = entity.getStack(getHitTube(state, hitResult));
            SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);

            // A solution takes priority; otherwise a crystal component shows a contents label, and
            // anything else shows nothing.
            if (solution != null) return SolutionContainer.getSolutionTexts(player, solution);

            return stack.method_57826(ModDataComponentTypes.CRYSTAL)
                    ? List.of(EquipmentTooltipUtil.labeled("tooltip.immersive-science.equipment.contents", stack))
                    : List.of();
        }

        return List.of();
    }

    /**
     * Maps the hit offset along the rack from 0.125..0.875 onto 0..5, floors it, and clamps it to
     * 0..4. Each slot spans 0.15 of the block; e.g. X axis with hit z fraction 0.2 gives
     * (0.075/0.75)*5 = 0.5, slot 0.
     */
    public static int getHitTube(class_2680 state, class_3965 hitResult) {
        class_2338 pos = hitResult.method_17777();
        boolean isZAxis = state.method_11654(AXIS) == class_2350.class_2351.field_11051;
        // On the Z axis the x fraction is flipped, so x 0.8 becomes 0.2 and also lands in slot 0,
        // matching TEST_TUBE_Z_SHAPES.
        double offset = isZAxis
                ? 1 - (hitResult.method_17784().method_10216() - pos.method_10263())
                : hitResult.method_17784().method_10215() - pos.method_10260();

        return class_3532.method_15340(
                class_3532.method_15357(
                        class_3532.method_33722(offset, 0.125, 0.875, 0.0, 5.0)
                ),
                0, 4
        );
    }

    @Override
    @Nullable
    public SolutionComponent getSolutionAt(class_1937 world, class_2680 state, class_3965 hit) {
        class_2338 pos = hit.method_17777();
        // Returns null for clicks on the lower half, mirroring the upper-half rule in
        // onUseWithItem.
        boolean clickedTube = hit.method_17784().method_10214() - pos.method_10264() > 0.875 / 2;

        if (!clickedTube) return null;

        if (world.method_8321(pos) instanceof TestTubeRackBlockEntity entity) {
            class_1799 stack = entity.getStack(getHitTube(state, hit));
            return stack.method_57824(ModDataComponentTypes.SOLUTION);
        }

        return null;
    }

    @Override
    public void setSolutionAt(class_1937 world, class_2680 state, class_3965 hit, @Nullable SolutionComponent solution) {
        // Unlike getSolutionAt, this does not check click height; it writes to whichever slot
        // getHitTube picks and then syncs.
        class_2338 pos = hit.method_17777();

        if (world.method_8321(pos) instanceof TestTubeRackBlockEntity entity) {
            class_1799 stack = entity.getStack(getHitTube(state, hit));
            stack.method_57379(ModDataComponentTypes.SOLUTION, solution);
            entity.sync();
        }
    }

    @Override
    public int getMaxVolume() {
        return 100;
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new TestTubeRackBlockEntity(pos, state);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Five flags give 32 tube combinations per axis value, the range the SHAPES table covers.
        builder.method_11667(AXIS);

        TUBE_PROPERTIES.forEach(builder::method_11667);
    }
}

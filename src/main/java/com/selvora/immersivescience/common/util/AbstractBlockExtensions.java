/*
 * Declares hooks through which a block and its block state supply a client outline shape and HUD
 * tooltip lines for a hit target. The block-level defaults return null and an empty list, so a
 * block that does not override them adds nothing.
 */
package com.selvora.immersivescience.common.util;

import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_2561;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_3965;

import org.jetbrains.annotations.Nullable;

public interface AbstractBlockExtensions {


    /**
     * The state variant takes no state argument and has no defaults, so each implementer must
     * supply both methods.
     */
    interface AbstractBlockStateExtensions {

        @Nullable class_265 immersivescience$getClientOutlineShape(class_1922 world, class_3965 target, class_3726 context
        );

        List<class_2561> immersivescience$getHudTooltip(class_1657 player, class_3965 target);
    }

    default @Nullable class_265 immersivescience$getClientOutlineShape(class_2680 state, class_1922 world, class_3965 hit, class_3726 context) {
        return null;
    }

    default List<class_2561> immersivescience$getHudTooltip(class_1657 player, class_2680 state, class_3965 target) {
        return List.of();
    }
}

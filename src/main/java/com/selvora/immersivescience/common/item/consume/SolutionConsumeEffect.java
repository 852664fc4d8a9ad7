/*
 * Applies a drunk solution to the consumer on the server. A pH outside the neutral band deals acid
 * damage scaled by volume, and then the molecules the solution resolves are used to treat the
 * consumer. Players treat their diseases, mob entities treat their vector component, and any other
 * living entity takes only the acid damage. A missing solution gives false, and every other path,
 * including the client side, gives true.
 */
package com.selvora.immersivescience.common.item.consume;

import com.selvora.immersivescience.common.cca.DiseasesComponent;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.cca.vector.MobVectorComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.core.ModDamageTypes;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import java.util.Optional;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

public record SolutionConsumeEffect(Optional<SolutionComponent> solution) {
    public SolutionConsumeEffect() {
        this(Optional.empty());
    }

    public SolutionConsumeEffect(SolutionComponent solution) {
        this(Optional.of(solution));
    }

    public boolean onConsume(class_1937 world, class_1799 stack, class_1309 user) {
        var solutionComponent = Optional.ofNullable(stack.method_57824(ModDataComponentTypes.SOLUTION)).or(this::solution).orElse(null);
        if (solutionComponent == null) {
            return false;
        }

        if (world.method_8608()) {
            return true;
        }

        // pH values outside 5.5..8.5 corrode
        int ph = solutionComponent.getAcidBaseState().phTimesTen();
        // phTimesTen holds pH times ten, so the band is 55..85 and the distance is positive only
        // outside it; pH 3.0 is 30, giving max(25, -55) = 25.
        int corrosiveDistance = Math.max(55 - ph, ph - 85);
        if (corrosiveDistance > 0) {
            // A volume of zero or less counts as 1, and damage is never below 1; with distance 25
            // and volume 1000, 25000 over 1000 gives 25.
            int damage = Math.max(1, class_3532.method_38788(corrosiveDistance * Math.max(1, solutionComponent.getVolume()), 1000));
            user.method_5643(world.method_48963().method_48795(ModDamageTypes.ACID), damage);
        }

        // Molecules are resolved against the consumer's own molecule storage component, and acid
        // damage has already been dealt by this point.
        var molecules = solutionComponent.getMolecules(MoleculeStorageComponent.get(user));
        if (molecules.isEmpty()) {
            return true;
        }

        if (user instanceof class_3222 player) {
            var diseasesComponent = DiseasesComponent.get(player);
            molecules.forEach(diseasesComponent::treat);
        } else if (user instanceof class_1308 mobEntity) {
            var mobVectorComponent = MobVectorComponent.get(mobEntity);
            molecules.forEach(mobVectorComponent::treat);
        }

        return true;
    }
}

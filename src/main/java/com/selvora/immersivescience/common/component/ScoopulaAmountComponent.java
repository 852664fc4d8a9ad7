package com.selvora.immersivescience.common.component;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_5819;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.minecraft.class_9299;

/**
 * Data component with three selectable amounts (1g, 5g, 10g), stored as an
 * integer stop index. The amount is displayed in the tooltip.
 */
public record ScoopulaAmountComponent(int stopIndex) implements class_9299 {

  /** Discrete scoop capacities in milligrams: 1g, 5g, 10g. */
  public static final int[] STOPS_MILLIGRAMS = new int[]{1000, 5000, 10000};

  /**
   * Stop indices run from 0 to MAX inclusive. The codec rejects values outside this range.
   */
  public static final int MIN = 0;
  public static final int MAX = STOPS_MILLIGRAMS.length - 1;

  /**
   * Index 1, the 5000 mg stop.
   */
  public static final ScoopulaAmountComponent DEFAULT = new ScoopulaAmountComponent(1);

  public static final Codec<ScoopulaAmountComponent> CODEC = Codec.intRange(MIN, MAX)
      .xmap(ScoopulaAmountComponent::new, ScoopulaAmountComponent::stopIndex);

  public static final class_9139<ByteBuf, ScoopulaAmountComponent> PACKET_CODEC = class_9135.field_48550
      .method_56432(ScoopulaAmountComponent::new, ScoopulaAmountComponent::stopIndex);

  /** @return amount in milligrams for the current stop. */
  public int amountMilligrams() {
    // The stop index is used directly as an array index, so it must lie between MIN and MAX.
    return STOPS_MILLIGRAMS[stopIndex];
  }

  /** Nominal amount with a random tolerance of 10% (at least 100 mg), never below 100 mg. */
  public int sampledMilligrams(class_5819 random) {
    int baseMilligrams = amountMilligrams();
    // Example: at 1000 mg the tolerance is max(100, 100) = 100, giving 900 to 1100 mg. At 10000 mg
    // it is 1000, giving 9000 to 11000 mg.
    int tolerance = Math.max(100, baseMilligrams / 10);
    return Math.max(100, baseMilligrams + random.method_39332(-tolerance, tolerance));
  }

  @Override
  public void method_57409(class_1792.class_9635 context, Consumer<class_2561> textConsumer, class_1836 type) {
    // Any index outside 0 to 2 is labelled the same as the default stop.
    String label = switch (stopIndex) {
      case 0 -> "Small (~1g)";
      case 1 -> "Medium (~5g)";
      case 2 -> "Large (~10g)";
      default -> "Medium (~5g)";
    };
    class_2561 t = class_2561.method_43470(label);
    textConsumer.accept(class_2561.method_43469("tooltip.immersive-science.scoopula.amount", t.method_27661().method_27692(class_124.field_1068))
        .method_27692(class_124.field_1080));
    textConsumer.accept(class_2561.method_43471("tooltip.immersive-science.scroll_to_change").method_27692(class_124.field_1063));
  }
}

/*
 * Holds up to four item stacks in a rack plus two cooling counters. It also offers helpers for how
 * long a coolant item keeps the rack cold and what temperature a given number of cold ticks
 * reaches. The constructor trims the tube list, so decoded data also respects MAX_TUBES. Both
 * counters are stored as given, and the tooltip shows a cooling line while coolingTicksRemaining
 * is positive.
 */
package com.selvora.immersivescience.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_3532;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.minecraft.class_9299;

/**
 * Test tubes loaded into a rack, together with its cooling state.
 */
public record TestTubeRackComponent(List<class_1799> tubes, int coolingTicksRemaining,
                                    int coldTicks) implements class_9299 {

    public static final int MAX_TUBES = 4;
    /** Ticks over which the rack cools from ambient to its minimum temperature. */
    public static final int RAMP_TICKS = 180;
    public static final int MIN_TEMPERATURE_CELSIUS = 5;
    private static final int AMBIENT_CELSIUS = 20;

    /**
     * All three fields are required on read.
     */
    public static final Codec<TestTubeRackComponent> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            class_1799.field_49266.listOf().fieldOf("tubes").forGetter(TestTubeRackComponent::tubes),
            Codec.INT.fieldOf("cooling_ticks_remaining").forGetter(TestTubeRackComponent::coolingTicksRemaining),
            Codec.INT.fieldOf("cold_ticks").forGetter(TestTubeRackComponent::coldTicks)
    ).apply(instance, TestTubeRackComponent::new));

    public static final class_9139<class_9129, TestTubeRackComponent> PACKET_CODEC = class_9139.method_56436(
            class_1799.field_49268.method_56433(class_9135.method_56363()), TestTubeRackComponent::tubes,
            class_9135.field_48550, TestTubeRackComponent::coolingTicksRemaining,
            class_9135.field_48550, TestTubeRackComponent::coldTicks,
            TestTubeRackComponent::new
    );

    public static final TestTubeRackComponent EMPTY = new TestTubeRackComponent(List.of(), 0, 0);

    public TestTubeRackComponent {
        // Extra tubes are dropped silently; six stacks keep the first four. This also bounds
        // decoded lists.
        tubes = List.copyOf(tubes.stream().limit(MAX_TUBES).toList());
    }

    public boolean isEmpty() {
        return tubes.isEmpty();
    }

    public boolean isFull() {
        return tubes.size() >= MAX_TUBES;
    }

    /** Cooling duration in ticks granted by the given item, or 0 if it does not cool. */
    public static int coolingTicksFor(class_1792 item) {
        // Four specific items, checked by identity, map to fixed durations of 12 000, 6 000, 3 000
        // and 750 ticks; any other item returns 0.
        if (item == class_1802.field_8081) return 12_000;
        if (item == class_1802.field_8426) return 6_000;
        if (item == class_1802.field_8246) return 3_000;
        if (item == class_1802.field_8543) return 750;
        return 0;
    }

    /** Temperature after the given cold ticks, ramping from 20 C down to 5 C. */
    public static int rampedTemperatureCelsius(int coldTicks) {
        // Out-of-range ticks are bounded to 0..180. Example: 90 ticks give 20 - 15*90/180 = 20 - 7
        // = 13, because integer division drops the .5; 180 or more gives 5, and a negative count
        // gives 20.
        int progress = class_3532.method_15340(coldTicks, 0, RAMP_TICKS);
        return AMBIENT_CELSIUS - (AMBIENT_CELSIUS - MIN_TEMPERATURE_CELSIUS) * progress / RAMP_TICKS;
    }

    @Override
    public void method_57409(class_1792.class_9635 context, Consumer<class_2561> textConsumer, class_1836 type) {
        textConsumer.accept(class_2561.method_43469("tooltip.immersive-science.test_tube_rack.count",
                tubes.size(), MAX_TUBES).method_27692(class_124.field_1080));
        if (!tubes.isEmpty()) {
            textConsumer.accept(class_2561.method_43471("tooltip.immersive-science.beaker.remove_tube_hint").method_27692(class_124.field_1063));
        }
        // Only the remaining cooling counter affects the tooltip; coldTicks is not shown.
        if (coolingTicksRemaining > 0) {
            textConsumer.accept(class_2561.method_43471("tooltip.immersive-science.test_tube_rack.cooling")
                    .method_27692(class_124.field_1075));
        }
    }
}

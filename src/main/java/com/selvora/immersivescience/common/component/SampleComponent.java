/*
 * Records which UUIDs were sampled and where they came from: either a block at a position or a
 * named entity. It renders that source as tooltip text. The of factory picks the UUIDs by entity
 * type: a class_1308 contributes its MobVectorComponent identity, a class_1657 the latent and
 * active ids from its DiseasesComponent, and any other entity none. Both codecs store the id list
 * plus an Either of the two source records, and the tooltip hands off to whichever side is
 * present.
 */
package com.selvora.immersivescience.common.component;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.cca.DiseasesComponent;
import com.selvora.immersivescience.common.cca.vector.MobVectorComponent;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1836;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_4844;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.minecraft.class_9299;

public record SampleComponent(
        List<UUID> sample,
        Either<BlockSource, NamedSource> source
) implements class_9299 {

    /**
     * Stores an immutable copy; List.copyOf rejects a null list or null entries.
     */
    public SampleComponent {
        sample = List.copyOf(sample);
    }

    public SampleComponent(List<UUID> sample, BlockSource source) {
        this(sample, Either.left(source));
    }

    public SampleComponent(List<UUID> sample, NamedSource source) {
        this(sample, Either.right(source));
    }

    /**
     * The UUID list depends on the entity's runtime type, while the source is always a NamedSource
     * built from the entity's method_5477.
     */
    public static SampleComponent of(class_1309 entity) {
        List<UUID> ids;
        if (entity instanceof class_1308 mob) {
            UUID identity = MobVectorComponent.get(mob).getUuid();
            // A null identity yields an empty sample rather than a list holding null, which the
            // constructor would reject.
            ids = identity == null ? List.of() : List.of(identity);
        } else if (entity instanceof class_1657 player) {
            ids = DiseasesComponent.get(player).collectLatentAndActive();
        } else {
            ids = List.of();
        }
        return new SampleComponent(ids, new NamedSource(entity.method_5477()));
    }

    @Override
    public void method_57409(class_1792.class_9635 context, Consumer<class_2561> textConsumer, class_1836 type) {
        // Both sides of the Either are mapped to class_9299, so a single call renders whichever
        // source is present.
        source.<class_9299>map(o -> o, o -> o).method_57409(context, textConsumer, type);
    }

    /**
     * A missing sample list decodes as empty. The source is required, and Codec.either tries the
     * block form before the named form.
     */
    public static final Codec<SampleComponent> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            class_4844.field_25122.listOf().optionalFieldOf("sample", List.of())
                    .forGetter(SampleComponent::sample),
            Codec.either(BlockSource.CODEC, NamedSource.CODEC).fieldOf("source")
                    .forGetter(SampleComponent::source)
    ).apply(instance, SampleComponent::new));

    /**
     * Writes the UUID list, then the Either through one of the two source packet codecs; decoding
     * rebuilds the record through the canonical constructor.
     */
    public static final class_9139<class_9129, SampleComponent> PACKET_CODEC = class_9139.method_56435(
            class_4844.field_48453.method_56433(class_9135.method_56363()), SampleComponent::sample,
            class_9135.method_57995(BlockSource.PACKET_CODEC, NamedSource.PACKET_CODEC), SampleComponent::source,
            SampleComponent::new
    );

    /**
     * A sample taken from a block at a given position.
     */
    public record BlockSource(
            class_2248 block,
            class_2338 pos
    ) implements class_9299 {
        @Override
        public void method_57409(class_1792.class_9635 context, Consumer<class_2561> textConsumer, class_1836 type) {
            // The arguments are the block name followed by x, y and z as separate texts sharing
            // one style, with the whole line in another style.
            textConsumer.accept(class_2561.method_43469("tooltip.immersive-science.sample.block",
                    class_2561.method_48321(block.method_9539(), class_7923.field_41175.method_10221(block).method_12832())
                            .method_27692(class_124.field_1075),
                    class_2561.method_43470(String.valueOf(pos.method_10263())).method_27692(class_124.field_1068),
                    class_2561.method_43470(String.valueOf(pos.method_10264())).method_27692(class_124.field_1068),
                    class_2561.method_43470(String.valueOf(pos.method_10260())).method_27692(class_124.field_1068)
            ).method_27692(class_124.field_1080));
        }

        /**
         * The position is required, and the block falls back to class_2246.field_10124 when
         * absent.
         */
        public static final Codec<BlockSource> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                class_7923.field_41175.method_39673().optionalFieldOf("block", class_2246.field_10124).forGetter(BlockSource::block),
                class_2338.field_25064.fieldOf("pos").forGetter(BlockSource::pos)
        ).apply(instance, BlockSource::new));

        /**
         * The block is sent as a registry entry of class_7924.field_41254, the position with
         * class_2338's own packet codec.
         */
        public static final class_9139<class_9129, BlockSource> PACKET_CODEC = class_9139.method_56435(
                class_9135.method_56365(class_7924.field_41254), BlockSource::block,
                class_2338.field_48404, BlockSource::pos,
                BlockSource::new
        );
    }

    public record NamedSource(
            class_2561 name
    ) implements class_9299 {
        @Override
        public void method_57409(class_1792.class_9635 context, Consumer<class_2561> textConsumer, class_1836 type) {
            // Only the stored name is shown, styled inside the entity tooltip key.
            textConsumer.accept(class_2561.method_43469("tooltip.immersive-science.sample.entity",
                    name.method_27661().method_27692(class_124.field_1075)
            ).method_27692(class_124.field_1080));
        }

        public static final Codec<NamedSource> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                class_8824.field_46597.fieldOf("name").forGetter(NamedSource::name)
        ).apply(instance, NamedSource::new));

        /**
         * Encodes just the name text.
         */
        public static final class_9139<class_9129, NamedSource> PACKET_CODEC = class_8824.field_49666.method_56432(
                NamedSource::new, NamedSource::name
        );
    }
}

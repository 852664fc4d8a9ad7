/*
 * Holds a liquid spotted on a strip together with a retention list aligned by index with the
 * solution's contents. moleculeAnalytes walks every content and pairs each molecule content with
 * its position, and ChromatogramComponent.analyze builds bands from those pairs. A missing or
 * short list makes contents fall back to 5000. The tooltip adds a single fixed line.
 */
package com.selvora.immersivescience.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.minecraft.class_9299;

/**
 * A liquid spotted on a paper strip plus, for each solution content, its retention
 * position in basis points. Contents without a stored retention use the neutral position.
 */
public record ChromatographySampleComponent(SolutionComponent sample,
        List<Integer> retentionBasisPoints) implements class_9299 {
    /**
     * A saved entry without retention_basis_points decodes with an empty list, so every content
     * reads the neutral position.
     */
    public static final Codec<ChromatographySampleComponent> CODEC = RecordCodecBuilder.create(i -> i.group(
            SolutionComponent.CODEC.fieldOf("sample").forGetter(ChromatographySampleComponent::sample),
            Codec.INT.listOf().optionalFieldOf("retention_basis_points", List.of())
                    .forGetter(ChromatographySampleComponent::retentionBasisPoints)
    ).apply(i, ChromatographySampleComponent::new));
    public static final class_9139<ByteBuf, ChromatographySampleComponent> PACKET_CODEC = class_9139.method_56435(
            SolutionComponent.PACKET_CODEC, ChromatographySampleComponent::sample,
            class_9135.field_48550.method_56433(class_9135.method_56363()),
            ChromatographySampleComponent::retentionBasisPoints,
            ChromatographySampleComponent::new);
    private static final int NEUTRAL_RETENTION = 5_000;

    public ChromatographySampleComponent {
        // Stores an unmodifiable copy, so later changes to the caller's list do not shift
        // positions.
        retentionBasisPoints = List.copyOf(retentionBasisPoints);
    }

    public ChromatographySampleComponent(SolutionComponent sample) {
        // With no retentions, every content reads the neutral position.
        this(sample, List.of());
    }

    /** Retention at a given solution-content index, falling back to neutral center. */
    public int retentionAt(int index) {
        // Negative indices and indices past the list fall back too, for example index 3 on a
        // two-entry list gives 5000.
        return index >= 0 && index < retentionBasisPoints.size()
                ? retentionBasisPoints.get(index) : NEUTRAL_RETENTION;
    }

    /** Molecule contents paired with their paper-strip retention position. */
    public List<MoleculeAnalyte> moleculeAnalytes() {
        List<MoleculeAnalyte> analytes = new ArrayList<>();
        List<SolutionComponent.Contents> contents = sample.getContents();
        // The index counts every content, not just molecules, so positions stay aligned with
        // retentionsFor's per-content list. For example, with contents [water, molecule] the
        // molecule reads retention entry 1.
        for (int index = 0; index < contents.size(); index++) {
            if (contents.get(index) instanceof SolutionComponent.MoleculeContents molecule) {
                analytes.add(new MoleculeAnalyte(molecule, retentionAt(index)));
            }
        }
        return List.copyOf(analytes);
    }

    public record MoleculeAnalyte(SolutionComponent.MoleculeContents contents, int retentionBasisPoints) {
    }

    @Override
    public void method_57409(class_1792.class_9635 context, Consumer<class_2561> consumer, class_1836 type) {
        // Always one fixed, styled line, whatever the sample holds.
        consumer.accept(class_2561.method_43471("tooltip.immersive-science.chromatography.develop")
                .method_27692(class_124.field_1063));
    }
}

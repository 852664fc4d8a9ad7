/*
 * Carries a dual IR/NMR spectrum for a set of molecule UUIDs, with optional display names and a
 * short hex fingerprint, and prints it as two tooltip lines. The factories sort, deduplicate and
 * cap the peak lists at twelve, derive NMR shifts from IR peaks when none are given, and hash the
 * peaks plus the sorted UUIDs into the fingerprint. The compact constructor separately caps the
 * stored lists, which also bounds decoded data. substanceSummary picks names by the global display
 * mode and falls back to a discovery ordinal.
 */
package com.selvora.immersivescience.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryDisplayMode;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_4844;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.minecraft.class_9299;

/**
 * Analyser metadata storing infrared peaks and NMR shifts for one or more
 * molecules, together with a fingerprint of the spectra.
 */
public record SpectrographComponent(
    List<Integer> irPeaks,
    List<Integer> nmrPeaks,
    List<UUID> moleculeUuids,
    List<String> moleculeImmersiveNames,
    List<String> moleculeRealisticNames,
    String fingerprint
) implements class_9299 {

  public SpectrographComponent {
    // The caps apply to everything that reaches the constructor, including decoded data: at most
    // 16 peaks of each kind and 8 molecule UUIDs, keeping the first ones in order.
    irPeaks = List.copyOf(irPeaks.stream().limit(16).toList());
    nmrPeaks = List.copyOf(nmrPeaks.stream().limit(16).toList());
    moleculeUuids = List.copyOf(moleculeUuids.stream().limit(8).toList());
    moleculeImmersiveNames = List.copyOf(moleculeImmersiveNames);
    moleculeRealisticNames = List.copyOf(moleculeRealisticNames);
  }

  /**
   * Creates a spectrograph without display names; such molecules are shown
   * as unknown substances.
   */
  public static SpectrographComponent of(List<Integer> peaks, List<UUID> molecules) {
    // With empty name lists, substanceSummary falls back to ordinals or ?.
    return of(peaks, molecules, List.of(), List.of());
  }

  /** NMR shifts are derived from the IR peaks. */
  public static SpectrographComponent of(List<Integer> peaks, List<UUID> molecules,
                                         List<String> immersiveNames, List<String> realisticNames) {
    // Example: peaks [40, 10, 40, 95] give IR [10, 40, 95]. Each shift is 100 minus the peak,
    // bounded to 4..96, so NMR is [5, 60, 90]; a peak of 0 maps to 96 and a peak of 99 to 4.
    List<Integer> ir = peaks.stream().sorted().distinct().limit(12).toList();
    List<Integer> nmr = ir.stream()
        .map(value -> Math.max(4, Math.min(96, 100 - value)))
        .sorted()
        .toList();
    return ofSpectra(ir, nmr, molecules, immersiveNames, realisticNames);
  }

  public static SpectrographComponent ofSpectra(List<Integer> irPeaks, List<Integer> nmrPeaks,
                                                List<UUID> molecules,
                                                List<String> immersiveNames, List<String> realisticNames) {
    // Inputs are normalized again here, so direct callers also get sorted, duplicate-free lists of
    // at most 12 values.
    List<Integer> ir = irPeaks.stream().sorted().distinct().limit(12).toList();
    List<Integer> nmr = nmrPeaks.stream().sorted().distinct().limit(12).toList();
    // FNV-1a style hash over the IR peaks, NMR shifts and sorted molecule UUIDs.
    long hash = 0xcbf29ce484222325L;
    // Separate constants are mixed in before each section, so the same numbers change the hash
    // differently in the IR list and in the NMR list.
    hash ^= 0x4952L;
    for (int peak : ir) { hash ^= peak; hash *= 0x100000001b3L; }
    hash ^= 0x4e4d52L;
    hash *= 0x100000001b3L;
    for (int peak : nmr) { hash ^= peak; hash *= 0x100000001b3L; }
    // UUIDs are hashed in sorted order, so the fingerprint does not depend on molecule order,
    // while the record stores them in the caller's order.
    for (UUID uuid : molecules.stream().sorted().toList()) {
      hash ^= uuid.getMostSignificantBits(); hash *= 0x100000001b3L;
      hash ^= uuid.getLeastSignificantBits(); hash *= 0x100000001b3L;
    }
    // Only the low 32 bits are kept and printed as eight uppercase hex digits; for example, a
    // masked value of 0xABC gives 00000ABC.
    return new SpectrographComponent(ir, nmr, molecules, immersiveNames, realisticNames,
        String.format(Locale.ROOT, "%08X", hash & 0xffffffffL));
  }

  public String substanceSummary() {
    // The name list follows the current global display mode and is matched to the UUIDs by index.
    List<String> names = ChemistryPresentation.getMode() == ChemistryDisplayMode.REALISTIC
            ? moleculeRealisticNames : moleculeImmersiveNames;
    if (moleculeUuids.isEmpty()) {
      return "?";
    }
    return IntStream.range(0, moleculeUuids.size()).mapToObj(i -> {
      String baked = i < names.size() ? names.get(i) : "?";
      if (baked == null || baked.isBlank() || baked.equals("?")) {
        // Without a stored name, fall back to the resolved substance order.
        int ordinal = ChemistryPresentation.resolvedSubstanceOrderOf(moleculeUuids.get(i));
        // For example, ordinal 3 gives ?-3, and zero or a negative ordinal gives ?.
        return ordinal > 0 ? "?-" + ordinal : "?";
      }
      return ChemistryPresentation.withCanonicalDiscoveryOrdinal(moleculeUuids.get(i), baked);
    }).distinct().collect(Collectors.joining(", "));
  }

  @Override
  public void method_57409(class_1792.class_9635 context, Consumer<class_2561> consumer,
                           class_1836 type) {
    // The summary is computed each time the tooltip is built, so it follows the current display
    // mode.
    consumer.accept(class_2561.method_43470("Dual IR / NMR spectrograph (" + substanceSummary() + ") · " + fingerprint)
        .method_27692(class_124.field_1075));
    consumer.accept(class_2561.method_43470(irPeaks.size() + " IR peaks · " + nmrPeaks.size() + " NMR shifts")
        .method_27692(class_124.field_1080));
  }

  /**
   * The name lists are optional and default to empty, while peaks, molecules and fingerprint are
   * required. The fingerprint is read as stored, not recomputed.
   */
  public static final Codec<SpectrographComponent> CODEC = RecordCodecBuilder.create(instance -> instance.group(
      Codec.INT.listOf().fieldOf("ir_peaks").forGetter(SpectrographComponent::irPeaks),
      Codec.INT.listOf().fieldOf("nmr_peaks").forGetter(SpectrographComponent::nmrPeaks),
      class_4844.field_25122.listOf().fieldOf("molecules").forGetter(SpectrographComponent::moleculeUuids),
      Codec.STRING.listOf().optionalFieldOf("molecule_immersive_names", List.of())
          .forGetter(SpectrographComponent::moleculeImmersiveNames),
      Codec.STRING.listOf().optionalFieldOf("molecule_realistic_names", List.of())
          .forGetter(SpectrographComponent::moleculeRealisticNames),
      Codec.STRING.fieldOf("fingerprint").forGetter(SpectrographComponent::fingerprint)
  ).apply(instance, SpectrographComponent::new));

  /**
   * Carries the same six fields as CODEC, in the same order; the constructor caps apply on decode.
   */
  public static final class_9139<ByteBuf, SpectrographComponent> PACKET_CODEC = class_9139.method_58025(
      class_9135.field_48550.method_56433(class_9135.method_56363()), SpectrographComponent::irPeaks,
      class_9135.field_48550.method_56433(class_9135.method_56363()), SpectrographComponent::nmrPeaks,
      class_4844.field_48453.method_56433(class_9135.method_56363()), SpectrographComponent::moleculeUuids,
      class_9135.field_48554.method_56433(class_9135.method_56363()), SpectrographComponent::moleculeImmersiveNames,
      class_9135.field_48554.method_56433(class_9135.method_56363()), SpectrographComponent::moleculeRealisticNames,
      class_9135.field_48554, SpectrographComponent::fingerprint,
      SpectrographComponent::new
  );
}

package com.selvora.immersivescience.common.chemistry.blueprint;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * A straight, unbranched, acyclic carbon chain of 1–12 carbons with an optional principal group,
 * an optional multiple bond, and a small substituent set.
 *
 * <h3>Valence model</h3>
 * <ul>
 *   <li>The main chain is a path {@code C1 – C2 – ... – Cn}. Each carbon has 4 free valences.</li>
 *   <li>Single/double/triple bond between adjacent carbons consumes 1, 2, or 3 valences from
 *       <strong>each</strong> carbon.</li>
 *   <li>The principal group, if present, consumes its own valence from its carbon (1 for
 *       alcohol/amine, 2 for aldehyde/ketone, 3 for carboxylic acid).</li>
 *   <li>Each substituent consumes 1 valence from its carbon.</li>
 *   <li>Remaining valences on each carbon are filled with hydrogens (implicit).</li>
 * </ul>
 *
 * <h3>What we do <em>not</em> validate</h3>
 * <ul>
 *   <li>Absolute free valence of carbons 1 and n: terminal methyl/methylene groups legitimately
 *       carry implicit hydrogens not listed in {@code substituents}. We only check no carbon is
 *       <em>over-claimed</em> ({@code claimedFreeValence(Cn) > freeValence(Cn)}).</li>
 * </ul>
 *
 * @param chainLength carbons in the main chain, 1–12.
 * @param unsaturation optional multiple bond. Single bond is implicit; only the C=C and
 *     C≡C cases are encoded here. Locant indexes the <em>lower</em> of the two bonded carbons.
 * @param principal optional principal functional group.
 * @param substituents substituent groups attached to main-chain carbons. Multiple substituents
 *     may share a locant.
 */
public record MoleculeBlueprint(
        int chainLength,
        Optional<Unsaturation> unsaturation,
        Optional<PrincipalGroup> principal,
        List<Substituent> substituents
) {

    public static final int MIN_CHAIN = 1;
    public static final int MAX_CHAIN = 12;

    /**
     * Builds records through the plain constructor with no cross-field checks. It is only exposed
     * through CODEC, which reruns every rule through of().
     */
    private static final Codec<MoleculeBlueprint> RAW_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.intRange(MIN_CHAIN, MAX_CHAIN).fieldOf("chain_length").forGetter(MoleculeBlueprint::chainLength),
            Unsaturation.CODEC.optionalFieldOf("unsaturation").forGetter(MoleculeBlueprint::unsaturation),
            PrincipalGroup.CODEC.optionalFieldOf("principal_group").forGetter(MoleculeBlueprint::principal),
            Substituent.CODEC.listOf().optionalFieldOf("substituents", List.of())
                    .forGetter(MoleculeBlueprint::substituents)
    ).apply(instance, MoleculeBlueprint::new));

    /** Strict codec — rejects valence-overflowing or out-of-range blueprints at parse time. */
    public static final Codec<MoleculeBlueprint> CODEC = RAW_CODEC.comapFlatMap(
            MoleculeBlueprint::validateDecoded,
            blueprint -> blueprint
    );

    /**
     * Wraps CODEC, not RAW_CODEC.
     */
    public static final class_9139<ByteBuf, MoleculeBlueprint> PACKET_CODEC = class_9135.method_56368(CODEC);

    public enum BondKind {
        DOUBLE,
        TRIPLE;

        public static final Codec<BondKind> CODEC = EnumCodecs.create(BondKind.class);
    }

    /** Multiple bond rooted at {@code locant}, between {@code locant} and {@code locant + 1}. */
    public record Unsaturation(int locant, BondKind kind) {
        public static final Codec<Unsaturation> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.fieldOf("locant").forGetter(Unsaturation::locant),
                BondKind.CODEC.fieldOf("kind").forGetter(Unsaturation::kind)
        ).apply(instance, Unsaturation::new));
    }

    public enum PrincipalGroupKind {
        ALCOHOL,
        AMINE,
        ALDEHYDE,
        KETONE,
        CARBOXYLIC_ACID;

        public static final Codec<PrincipalGroupKind> CODEC = EnumCodecs.create(PrincipalGroupKind.class);
    }

    /**
     * Principal functional group at {@code locant}.
     *
     * <p>{@link PrincipalGroupKind#ALDEHYDE} and {@link PrincipalGroupKind#CARBOXYLIC_ACID} must be
     * at the terminal carbon (locant 1 or {@code chainLength}); enforced by
     * {@link MoleculeBlueprint#of}.</p>
     */
    public record PrincipalGroup(PrincipalGroupKind kind, int locant) {
        public static final Codec<PrincipalGroup> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                PrincipalGroupKind.CODEC.fieldOf("kind").forGetter(PrincipalGroup::kind),
                Codec.INT.fieldOf("locant").forGetter(PrincipalGroup::locant)
        ).apply(instance, PrincipalGroup::new));
    }

    public enum SubstituentKind {
        METHYL,
        ETHYL,
        FLUORO,
        CHLORO,
        BROMO,
        IODO;

        public static final Codec<SubstituentKind> CODEC = EnumCodecs.create(SubstituentKind.class);
    }

    /**
     * A single substituent group at {@code locant}. Multiple substituents may share a locant
     * (gem-disubstitution); attaching more substituents than free valences is a parse error.
     */
    public record Substituent(SubstituentKind kind, int locant) {
        public static final Codec<Substituent> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                SubstituentKind.CODEC.fieldOf("kind").forGetter(Substituent::kind),
                Codec.INT.fieldOf("locant").forGetter(Substituent::locant)
        ).apply(instance, Substituent::new));
    }

    /**
     * Bond valences consumed on a carbon by chain neighbors and the multiple bond, before any
     * principal group / substituent claims it. C1 and Cn in a {@code chainLength > 1} only have
     * one chain neighbor; intermediate carbons have two.
     */
    public int usedValence(int locant) {
        int used = 0;
        // A single carbon has no chain neighbours, so methane keeps all 4 valences free.
        if (chainLength == 1) {
            used = 0;
        } else if (locant == 1 || locant == chainLength) {
            used = 1;
        } else {
            used = 2;
        }
        if (unsaturation.isPresent()) {
            Unsaturation u = unsaturation.get();
            // The single-bond share is already counted above, so a double bond adds 1 more and a
            // triple bond adds 2. In but-2-ene (locant 2), C2 and C3 each use 2 + 1 = 3 and keep 1
            // free.
            int extra = u.kind() == BondKind.DOUBLE ? 1 : 2;
            // Both carbons of the bond pay the extra valence.
            if (u.locant() == locant || u.locant() + 1 == locant) {
                used += extra;
            }
        }
        return used;
    }

    /** Free valences on a carbon after chain + multiple-bond usage. */
    public int freeValence(int locant) {
        return 4 - usedValence(locant);
    }

    /** Free valence demanded by the principal group and substituents at this carbon. */
    public int claimedFreeValence(int locant) {
        int claimed = 0;
        if (principal.isPresent() && principal.get().locant() == locant) {
            claimed += switch (principal.get().kind()) {
                case ALCOHOL, AMINE -> 1;
                case ALDEHYDE, KETONE -> 2;
                case CARBOXYLIC_ACID -> 3;
            };
        }
        for (Substituent s : substituents) {
            if (s.locant() == locant) {
                claimed++;
            }
        }
        return claimed;
    }

    /** Implicit hydrogens at this carbon after subtracting claims. Never negative. */
    public int hydrogenCount(int locant) {
        // The clamp only matters for instances built with the constructor directly, because of()
        // rejects any over-claimed carbon.
        return Math.max(0, freeValence(locant) - claimedFreeValence(locant));
    }

    /** Validating factory: rejects out-of-range locants, misplaced groups and over-claimed carbons. */
    public static MoleculeBlueprint of(int chainLength,
                                       Optional<Unsaturation> unsaturation,
                                       Optional<PrincipalGroup> principal,
                                       List<Substituent> substituents) {
        if (chainLength < MIN_CHAIN || chainLength > MAX_CHAIN) {
            throw new IllegalArgumentException("chainLength out of range: " + chainLength);
        }
        unsaturation.ifPresent(u -> {
            // The bond also needs locant + 1, so the upper bound is exclusive. A one-carbon chain
            // can hold no multiple bond.
            if (u.locant() < 1 || u.locant() >= chainLength) {
                throw new IllegalArgumentException("unsaturation locant out of range: " + u.locant());
            }
        });
        principal.ifPresent(p -> {
            if (p.locant() < 1 || p.locant() > chainLength) {
                throw new IllegalArgumentException("principal group locant out of range: " + p.locant());
            }
            boolean terminal = p.locant() == 1 || p.locant() == chainLength;
            if ((p.kind() == PrincipalGroupKind.ALDEHYDE || p.kind() == PrincipalGroupKind.CARBOXYLIC_ACID) && !terminal) {
                throw new IllegalArgumentException(p.kind() + " must be at a terminal locant, got " + p.locant());
            }
            // A ketone needs an interior carbon, and chains of 1 or 2 have none.
            if (p.kind() == PrincipalGroupKind.KETONE && (terminal || chainLength < 3)) {
                throw new IllegalArgumentException("KETONE must be at an interior locant on a chain of at least 3");
            }
        });
        for (Substituent s : substituents) {
            if (s.locant() < 1 || s.locant() > chainLength) {
                throw new IllegalArgumentException("substituent locant out of range: " + s.locant());
            }
        }
        // List.copyOf stores an unmodifiable snapshot. A null element throws NullPointerException
        // rather than IllegalArgumentException.
        MoleculeBlueprint candidate = new MoleculeBlueprint(chainLength, unsaturation, principal, List.copyOf(substituents));
        // Runs only after every locant is known to be in range. It uses the assembled candidate so
        // that each carbon's claim counts the principal group and all substituents together.
        // Methanoic acid (chain 1) has 4 free and claims 3, leaving 1 hydrogen. An acid at C1 of a
        // longer chain has 3 free and claims 3, so no substituent fits there.
        for (int locant = 1; locant <= chainLength; locant++) {
            if (candidate.claimedFreeValence(locant) > candidate.freeValence(locant)) {
                throw new IllegalArgumentException("carbon " + locant + " over-claimed: needs "
                        + candidate.claimedFreeValence(locant) + " free bonds but only has "
                        + candidate.freeValence(locant));
            }
        }
        return candidate;
    }

    /** Codec-side validation — rejects valence overflow / range violations from decoded data. */
    private static DataResult<MoleculeBlueprint> validateDecoded(MoleculeBlueprint decoded) {
        // Turns of()'s IllegalArgumentException into a DataResult error, so bad data fails the
        // decode with the same message instead of throwing.
        try {
            return DataResult.success(of(
                    decoded.chainLength,
                    decoded.unsaturation,
                    decoded.principal,
                    decoded.substituents
            ));
        } catch (IllegalArgumentException exception) {
            return DataResult.error(exception::getMessage);
        }
    }

    /**
     * Duplicate locants collapse, so a gem-disubstituted carbon appears once.
     */
    public Set<Integer> substituentLocants() {
        return substituents.stream()
                .map(Substituent::locant)
                .collect(Collectors.toUnmodifiableSet());
    }

    private static final class EnumCodecs {
        private static <E extends Enum<E>> Codec<E> create(Class<E> enumType) {
            return Codec.STRING.comapFlatMap(
                    value -> {
                        try {
                            // Upper-casing with Locale.ROOT makes decoding independent of the
                            // default locale and accepts any input case. The encoder writes lower
                            // case, so a round trip yields lower-case names.
                            return DataResult.success(Enum.valueOf(enumType, value.toUpperCase(Locale.ROOT)));
                        } catch (IllegalArgumentException exception) {
                            return DataResult.error(() -> "Unknown " + enumType.getSimpleName() + " value: " + value);
                        }
                    },
                    value -> value.name().toLowerCase(Locale.ROOT)
            );
        }
    }
}

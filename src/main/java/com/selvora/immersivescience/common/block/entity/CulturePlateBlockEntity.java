/*
 * Keeps a culture plate's sample, disease label and liquid medium, and runs paper chromatography
 * on a spotted paper placed on it. Inserting a paper records the researcher and assesses the
 * medium. The server tick then re-assesses each tick, pausing while the medium is unusable and
 * restarting if the run's quality changes. It counts up to CHROMATOGRAPHY_TICKS before
 * finishChromatography develops the chromatogram, consumes part of the medium and files research
 * for the researcher. Sample, label and medium also travel to and from the item as data
 * components, while DATA_HELPER saves everything to NBT.
 */
package com.selvora.immersivescience.common.block.entity;

import com.welnoza.zine.common.block_entity.SyncingBlockEntity;
import com.welnoza.zine.common.util.codec.DataHelper;
import com.selvora.immersivescience.common.cca.ChemistryResearchComponent;
import com.selvora.immersivescience.common.cca.MoleculeKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.separation.PaperChromatography;
import com.selvora.immersivescience.common.chemistry.separation.PetriDishChemistry;
import com.selvora.immersivescience.common.component.ChromatogramComponent;
import com.selvora.immersivescience.common.component.ChromatographySampleComponent;
import com.selvora.immersivescience.common.component.DiseaseLabelComponent;
import com.selvora.immersivescience.common.component.SampleComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.core.ModBlockEntities;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;

import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4844;
import net.minecraft.class_7225;
import net.minecraft.class_9323;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

public class CulturePlateBlockEntity extends SyncingBlockEntity {
    /**
     * Status is saved as its enum ordinal and restored through setChromatographyStatusCode, which
     * clamps out-of-range codes.
     */
    private static final DataHelper<CulturePlateBlockEntity> DATA_HELPER = DataHelper.<CulturePlateBlockEntity>builder()
            .nullableField(SampleComponent.CODEC, "sample")
            .apply(CulturePlateBlockEntity::getSample, CulturePlateBlockEntity::setSample)
            .nullableField(ModDataComponentTypes.DISEASE_LABEL.method_57876(), "label")
            .apply(CulturePlateBlockEntity::getLabel, CulturePlateBlockEntity::setLabel)
            .nullableField(SolutionComponent.CODEC, "medium")
            .apply(CulturePlateBlockEntity::getMedium, CulturePlateBlockEntity::setMedium)
            .field(class_1799.field_49266, "chromatography_paper")
            .apply(class_1799.field_8037, CulturePlateBlockEntity::getChromatographyPaper, CulturePlateBlockEntity::setChromatographyPaper)
            .intField("chromatography_progress")
            .apply(0, CulturePlateBlockEntity::getChromatographyProgress, CulturePlateBlockEntity::setChromatographyProgress)
            .nullableField(class_4844.field_25122, "chromatography_researcher")
            .apply(CulturePlateBlockEntity::getChromatographyResearcher, CulturePlateBlockEntity::setChromatographyResearcher)
            .field(PaperChromatography.Quality.CODEC, "chromatography_quality")
            .apply(PaperChromatography.Quality.UNSUITABLE, CulturePlateBlockEntity::getChromatographyQuality, CulturePlateBlockEntity::setChromatographyQuality)
            .intField("chromatography_status")
            .apply(PaperChromatography.Status.INSUFFICIENT_VOLUME.ordinal(), CulturePlateBlockEntity::getChromatographyStatusCode,
                    CulturePlateBlockEntity::setChromatographyStatusCode)
            .build();

    @Nullable private SampleComponent sample;
    @Nullable private DiseaseLabelComponent label;
    @Nullable private SolutionComponent medium;
    /**
     * A run completes on the tick its progress reaches 200.
     */
    public static final int CHROMATOGRAPHY_TICKS = 200;
    private class_1799 chromatographyPaper = class_1799.field_8037;
    private int chromatographyProgress;
    /**
     * The UUID of the player who inserted the paper. Research on completion goes to this player,
     * and it is null when no paper is in progress.
     */
    private UUID chromatographyResearcher;
    /**
     * The medium quality the current run started with. A change in assessed quality mid-run
     * restarts the run.
     */
    private PaperChromatography.Quality chromatographyQuality = PaperChromatography.Quality.UNSUITABLE;
    private PaperChromatography.Status chromatographyStatus = PaperChromatography.Status.INSUFFICIENT_VOLUME;

    public CulturePlateBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.PETRI_DISH, pos, state);
    }

    @Nullable
    public SampleComponent getSample() {
        return sample;
    }

    public void setSample(@Nullable SampleComponent sample) {
        this.sample = sample;
    }

    @Nullable
    public DiseaseLabelComponent getLabel() {
        return label;
    }

    public void setLabel(@Nullable DiseaseLabelComponent label) {
        this.label = label;
    }

    @Nullable
    public SolutionComponent getMedium() {
        return medium;
    }

    public void setMedium(@Nullable SolutionComponent medium) {
        // Stored media are clamped to the plate's capacity. Every change re-assesses the mobile
        // phase, so the status stays in step with the medium, and then flags the change with
        // method_5431.
        this.medium = PetriDishChemistry.clampToCapacity(medium);
        this.refreshMobilePhaseAssessment();
        method_5431();
    }

    public class_1799 getChromatographyPaper() {
        return chromatographyPaper;
    }

    public void setChromatographyPaper(class_1799 paper) {
        chromatographyPaper = paper;
        // Removing the paper clears the run's progress and quality, so a later paper starts fresh.
        if (paper.method_7960()) {
            chromatographyProgress = 0;
            chromatographyQuality = PaperChromatography.Quality.UNSUITABLE;
        }
        method_5431();
    }

    public int getChromatographyProgress() {
        return chromatographyProgress;
    }

    public void setChromatographyProgress(int progress) {
        // Clamped to 0 through CHROMATOGRAPHY_TICKS, for example 250 becomes 200 and -5 becomes 0.
        chromatographyProgress = Math.max(0, Math.min(CHROMATOGRAPHY_TICKS, progress));
    }

    public UUID getChromatographyResearcher() {
        return chromatographyResearcher;
    }

    public void setChromatographyResearcher(UUID researcher) {
        chromatographyResearcher = researcher;
    }

    public PaperChromatography.Quality getChromatographyQuality() {
        return chromatographyQuality;
    }

    public void setChromatographyQuality(PaperChromatography.Quality quality) {
        // A null quality falls back to UNSUITABLE, so the field is never null.
        chromatographyQuality = quality == null ? PaperChromatography.Quality.UNSUITABLE : quality;
    }

    public PaperChromatography.Status getChromatographyStatus() {
        return chromatographyStatus;
    }

    private int getChromatographyStatusCode() {
        return chromatographyStatus.ordinal();
    }

    private void setChromatographyStatusCode(int code) {
        PaperChromatography.Status[] values = PaperChromatography.Status.values();
        // Out-of-range ordinals are clamped, for example -1 maps to the first status and a
        // too-large code maps to the last.
        chromatographyStatus = values[Math.max(0, Math.min(values.length - 1, code))];
    }

    private void refreshMobilePhaseAssessment() {
        // Assessment needs a world and runs only outside method_8608. Without a world, such as
        // during early loading, the status is left as it was.
        if (field_11863 == null || field_11863.method_8608()) {
            return;
        }
        PaperChromatography.Assessment assessment = PaperChromatography.assess(
                medium, MoleculeStorageComponent.get(field_11863));
        chromatographyStatus = assessment.status();
        // Quality is replaced only before a run has progressed. A running run's quality is left
        // for the tick to compare, which restarts the run on a mismatch.
        if (chromatographyProgress == 0) {
            chromatographyQuality = assessment.quality();
        }
    }

    public boolean isChromatographyComplete() {
        // A paper counts as done once it carries a CHROMATOGRAM component, not when progress
        // reaches the limit.
        return chromatographyPaper.method_57826(ModDataComponentTypes.CHROMATOGRAM);
    }

    public boolean insertChromatographyPaper(class_1799 held, class_1657 player) {
        // The assessment here uses the player's molecule storage, whereas the tick and refresh use
        // the world's storage.
        PaperChromatography.Assessment assessment = PaperChromatography.assess(
                medium, MoleculeStorageComponent.get(player));
        // Accepts only a chromatography paper that has a spotted sample and no chromatogram yet,
        // and only when PetriDishChemistry allows it given whether a sample is present and a paper
        // is already held.
        if (PetriDishChemistry.canInsertChromatographyPaper(sample != null, !chromatographyPaper.method_7960())
                && held.method_31574(ModItems.CHROMATOGRAPHY_PAPER)
                && held.method_57826(ModDataComponentTypes.CHROMATOGRAPHY_SAMPLE)
                && !held.method_57826(ModDataComponentTypes.CHROMATOGRAM)) {
            // Keeps a one-item copy and takes one item from the held stack. The run then starts at
            // progress 0 with the quality and status just assessed.
            chromatographyPaper = held.method_46651(1);
            held.method_57008(1, player);
            chromatographyResearcher = player.method_5667();
            chromatographyProgress = 0;
            chromatographyQuality = assessment.quality();
            chromatographyStatus = assessment.status();
            sync();
            return true;
        }
        return false;
    }

    public class_1799 withdrawChromatographyPaper() {
        class_1799 result = chromatographyPaper;
        chromatographyPaper = class_1799.field_8037;
        chromatographyProgress = 0;
        chromatographyResearcher = null;
        chromatographyQuality = PaperChromatography.Quality.UNSUITABLE;
        // With progress now 0, the refresh sets both status and quality from the current medium.
        refreshMobilePhaseAssessment();
        sync();
        return result;
    }

    public static void tick(class_1937 world, class_2338 pos, class_2680 state, CulturePlateBlockEntity entity) {
        // Nothing runs outside the server side, with no paper, or once the paper already holds a
        // chromatogram.
        if (world.method_8608()
                || entity.chromatographyPaper.method_7960()
                || entity.isChromatographyComplete()) {
            return;
        }
        PaperChromatography.Assessment assessment = PaperChromatography.assess(
                entity.medium, MoleculeStorageComponent.get(world));
        // Status is refreshed on every tick, even when the run cannot proceed.
        entity.chromatographyStatus = assessment.status();
        // An unusable medium pauses the run without resetting its progress.
        if (!assessment.usable()) {
            return;
        }
        // The first tick of a run captures the quality. A later change restarts the count, for
        // example progress 120 under one quality becomes 0 and then 1 under the new one.
        if (entity.chromatographyProgress == 0) {
            entity.chromatographyQuality = assessment.quality();
        } else if (entity.chromatographyQuality != assessment.quality()) {
            entity.chromatographyProgress = 0;
            entity.chromatographyQuality = assessment.quality();
        }
        entity.chromatographyProgress++;
        // Finishing replaces the sync here, because finishChromatography syncs itself on success.
        if (entity.chromatographyProgress >= CHROMATOGRAPHY_TICKS) {
            entity.finishChromatography();
        } else {
            entity.sync();
        }
    }

    private void finishChromatography() {
        // Completion needs the server-side world to look up the researcher and the world's
        // molecule storage.
        if (!(field_11863 instanceof class_3218 serverWorld)) {
            return;
        }
        ChromatographySampleComponent spotted = chromatographyPaper.method_57824(ModDataComponentTypes.CHROMATOGRAPHY_SAMPLE);
        // The researcher is looked up through the server's player list, so an offline researcher
        // comes back as null.
        class_3222 player = chromatographyResearcher == null
                ? null
                : serverWorld.method_8503().method_3760().method_14602(chromatographyResearcher);
        // A paper without a spotted sample cannot develop, so the run resets to zero.
        if (spotted == null) {
            chromatographyProgress = 0;
            chromatographyQuality = PaperChromatography.Quality.UNSUITABLE;
            return;
        }
        if (player == null) {
            // Researcher is offline: hold one tick short of completion and retry next tick.
            chromatographyProgress = CHROMATOGRAPHY_TICKS - 1;
            return;
        }

        ChromatogramComponent chromatogram = ChromatogramComponent.analyze(
                spotted,
                MoleculeStorageComponent.get(serverWorld),
                MoleculeKnowledgeComponent.get(player),
                chromatographyQuality
        ).orElse(null);
        // If analysis yields nothing, the run starts over from zero with its quality kept.
        if (chromatogram == null) {
            chromatographyProgress = 0;
            return;
        }

        // Swaps the spotted sample for the finished chromatogram and sets field_50071 to 1 on the
        // paper.
        chromatographyPaper.method_57381(ModDataComponentTypes.CHROMATOGRAPHY_SAMPLE);
        chromatographyPaper.method_57379(ModDataComponentTypes.CHROMATOGRAM, chromatogram);
        chromatographyPaper.method_57379(class_9334.field_50071, 1);
        // Going through setMedium clamps and re-assesses the reduced medium. Progress is still
        // nonzero here, so only the status changes and the run's quality is kept.
        setMedium(PaperChromatography.consumeRun(medium));
        var research = ChemistryResearchComponent.get(player);
        // Both the solution observation and a text observation naming the fingerprint and quality
        // go into the researcher's notebook.
        research.recordSolutionObservation(spotted.sample(), chromatogram.notebookObservation());
        research.recordObservation(true, "Chromatogram " + chromatogram.fingerprint()
                + " developed (" + chromatogram.quality().method_15434() + ")");
        player.method_7353(class_2561.method_43471("message.immersive-science.chromatography.file_in_notebook"), false);
        // Progress is pinned at the limit, and isChromatographyComplete then stops further ticks
        // from running.
        chromatographyProgress = CHROMATOGRAPHY_TICKS;
        sync();
    }

    @Override
    protected void method_57568(class_2586.class_9473 components) {
        super.method_57568(components);
        // Reads sample, label and medium from the item's components. Only the medium is clamped to
        // capacity.
        sample = components.method_58694(ModDataComponentTypes.SAMPLE);
        label = components.method_58694(
                ModDataComponentTypes.DISEASE_LABEL
        );
        medium = PetriDishChemistry.clampToCapacity(components.method_58694(ModDataComponentTypes.SOLUTION));
    }

    @Override
    protected void method_57567(class_9323.class_9324 builder) {
        super.method_57567(builder);

        builder.method_57840(ModDataComponentTypes.SAMPLE, sample);
        builder.method_57840(
                ModDataComponentTypes.DISEASE_LABEL,
                label
        );
        builder.method_57840(ModDataComponentTypes.SOLUTION, medium);
        // field_50071 is set to 1 only when the plate carries a sample or a medium.
        if (sample != null || medium != null) {
            builder.method_57840(class_9334.field_50071, 1);
        }
    }

    /**
     * Removes the sample, label and medium keys that DATA_HELPER writes, since method_57567
     * already carries those three values as components.
     */
    public void method_57569(class_2487 nbt) {
        nbt.method_10551("sample");
        nbt.method_10551("label");
        nbt.method_10551("medium");
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11007(nbt, registries);
        DATA_HELPER.write(nbt, registries, this);
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11014(nbt, registries);
        DATA_HELPER.read(nbt, registries, this);
    }
}

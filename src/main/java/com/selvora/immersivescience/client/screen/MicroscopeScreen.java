/*
 * Shows a microscope sample at a block position as a field of drifting, spinning sprites over a
 * square background. It adds one clickable widget per disease, laid out on a circle around the
 * centre, or a centred message when the sample is empty or holds no diseases. Clicking a disease
 * records its UUID in editing and reveals a rename field and button preloaded with its name.
 * Confirming renames the entry locally, refreshes every widget's tooltip and sends the position,
 * UUID and new name to the server. Floaters move on each tick and are interpolated between ticks
 * when drawn.
 */
package com.selvora.immersivescience.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;
import com.selvora.immersivescience.common.disease.DiseaseInfo;
import com.selvora.immersivescience.common.network.NameDiseaseC2SPayload;
import com.selvora.immersivescience.core.Mod;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5244;
import net.minecraft.class_5819;
import net.minecraft.class_7833;
import net.minecraft.class_7940;

import org.jetbrains.annotations.Nullable;

public class MicroscopeScreen extends class_437 {
    private static final class_2960 BACKGROUND_TEXTURE = Mod.id("microscope/background");
    private static final class_2960[] FLOATER_TEXTURES = createFloaterTextures();

    private static final class_2561 RENAME_TEXT = class_2561.method_43471("container.immersive-science.microscope.rename");
    private static final class_2561 EMPTY_TEXT = class_2561.method_43471("container.immersive-science.microscope.empty");
    private static final class_2561 NO_DISEASES_TEXT = class_2561.method_43471("container.immersive-science.microscope.no_diseases");

    private final class_2338 pos;
    /**
     * Cleared and rebuilt on every init, so a resize regenerates the same 100 floaters from the
     * position seed and does not keep their current motion.
     */
    private final List<Floater> floaters = new ObjectArrayList<>();

    /**
     * When true, only the empty message shows, even if diseases has entries.
     */
    private final boolean empty;

    private final List<DiseaseInfo> diseases;
    private final List<DiseaseWidget> diseaseWidgets = new ObjectArrayList<>();

    private class_342 renameField;
    private class_4185 renameButton;
    /**
     * UUID of the disease picked for renaming; null until a widget is clicked, and still set after
     * a rename, so the controls reappear only through another click.
     */
    @Nullable
    private UUID editing;

    public MicroscopeScreen(List<DiseaseInfo> diseases, boolean empty, class_2338 pos) {
        super(class_2561.method_43473());
        this.empty = empty;
        this.pos = pos;
        // Kept by reference, so renameDisease changes the disease objects held in this list
        // directly.
        this.diseases = diseases;
    }

    @Override
    protected void method_25426() {
        // Seeded by position so the layout stays the same for a given microscope
        class_5819 random = class_5819.method_43049(pos.method_10063());

        floaters.clear();
        // Each floater gets a random heading and a scale in [0.5, 1.5). Speed is 0.2 times scale
        // along that heading, so scale 1.5 moves 0.3 per tick and scale 0.5 moves 0.1. Rotation
        // speed falls in [-0.05, 0.05) radians per tick.
        for (int i = 0; i < 100; i++) {
            float angle = random.method_43057() * 3.1415927f * 2;
            float scale = random.method_43057() + 0.5f;
            floaters.add(new Floater(
                    FLOATER_TEXTURES[random.method_43048(FLOATER_TEXTURES.length)],
                    random.method_43057() * field_22789,
                    random.method_43057() * field_22790,
                    class_3532.method_15362(angle) * scale * 0.2f,
                    class_3532.method_15374(angle) * scale * 0.2f,
                    angle,
                    random.method_43057() * 0.1f - 0.05f,
                    scale
            ));
        }

        int hw = field_22789 / 2;
        int hh = field_22790 / 2;
        // Button and field start hidden and inactive; selectDisease reveals them and renameDisease
        // hides them again after sending.
        renameButton = method_37063(class_4185.method_46430(class_5244.field_24334, button -> renameDisease())
                .method_46434(hw + 50, field_22790 - 25, 50, 20)
                .method_46431());
        renameButton.field_22763 = false;
        renameButton.field_22764 = false;

        renameField = method_37063(new class_342(field_22793, hw - 100, field_22790 - 25, 150, 20, RENAME_TEXT));
        renameField.method_47404(RENAME_TEXT);
        renameField.method_1880(50);
        renameField.field_22763 = false;
        renameField.field_22764 = false;
        // Keeps the button inactive unless the text is 1 to 50 characters long, matching the limit
        // set just above.
        renameField.method_1863((string) -> {
            renameButton.field_22763 = !string.isEmpty() && string.length() <= 50;
        });

        diseaseWidgets.clear();
        // An empty sample takes precedence over the no-diseases message.
        if (diseases.isEmpty() || empty) {
            class_2561 text = empty ? EMPTY_TEXT : NO_DISEASES_TEXT;
            method_37063(new class_7940(text, field_22793))
                    .method_48229(hw - field_22793.method_27525(text) / 2, 20);
        } else {
            // Drawn from the same seeded generator after the 100 floaters, so the ring's rotation
            // is also stable per position. The step divides a full turn evenly: with three
            // diseases it is 2π/3, about 2.09 radians.
            float startingAngle = random.method_43057() * 3.1415927f * 2;
            float angleIncrement = 6.2831855f / diseases.size();

            // A single disease sits at the centre, because a radius of 0 collapses the ring to one
            // point.
            float distance = diseases.size() == 1 ? 0 : 75;

            // More than three diseases get 50-pixel widgets instead of 70, leaving room on the
            // ring.
            int size = diseases.size() > 3 ? 50 : 70;
            for (int i = 0; i < diseases.size(); i++) {
                DiseaseInfo diseaseInfo = diseases.get(i);
                float angle = startingAngle + angleIncrement * i;
                diseaseWidgets.add(method_37063(new DiseaseWidget(
                        class_3532.method_15375(hw + class_3532.method_15362(angle) * distance - size / 2f),
                        class_3532.method_15375(hh + class_3532.method_15374(angle) * distance - size / 2f),
                        size,
                        size,
                        diseaseInfo,
                        this::selectDisease
                )));
            }
        }
    }

    /**
     * Passed to each DiseaseWidget as its click callback. It stores the UUID and shows the rename
     * controls filled with the disease's current name.
     */
    private void selectDisease(DiseaseInfo diseaseInfo) {
        editing = diseaseInfo.uuid();
        if (renameField != null) {
            renameField.field_22764 = true;
            renameField.field_22763 = true;
            renameField.method_1852(diseaseInfo.disease().getName());
        }
        if (renameButton != null) {
            renameButton.field_22764 = true;
            renameButton.field_22763 = true;
        }
    }

    private void renameDisease() {
        // Nothing happens without a selection or while the field is inactive, because the field's
        // active flag marks a rename in progress.
        if (editing == null || !renameField.field_22763) {
            return;
        }

        String name = renameField.method_1882();
        if (name.isEmpty() || name.length() > 50) {
            return;
        }
        // Matches by UUID and stops at the first hit; if nothing matches, the list is left
        // unchanged but the payload below is still sent.
        for (DiseaseInfo disease : diseases) {
            if (disease.uuid().equals(editing)) {
                disease.disease().setName(name);
                break;
            }
        }
        // Every widget refreshes its tooltip, so the one showing the renamed disease picks up the
        // new name.
        for (DiseaseWidget diseaseWidget : diseaseWidgets) {
            diseaseWidget.updateTooltip();
        }

        // The local rename above is applied at once; the server gets the microscope position and
        // UUID to locate the same disease.
        ClientPlayNetworking.send(new NameDiseaseC2SPayload(pos, editing, name));

        renameButton.field_22764 = false;
        renameButton.field_22763 = false;
        renameField.field_22764 = false;
        renameField.field_22763 = false;
    }

    @Override
    public boolean method_25421() {
        // The game keeps running while this screen is open.
        return false;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // The inventory key closes the screen, except while the rename field has focus, so typing
        // that key's letter into a name does not close it.
        if (this.field_22787.field_1690.field_1822.method_1417(keyCode, scanCode) && (renameField == null || !renameField.method_25367())) {
            method_25419();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25393() {
        for (Floater floater : floaters) {
            floater.tick(field_22789, field_22790);
        }
        // Widgets are ticked after the floaters, each once per screen tick.
        diseaseWidgets.forEach(DiseaseWidget::tick);
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
        super.method_25420(graphics, mouseX, mouseY, partialTicks);
        // The background is the largest centred square that fits, over a solid black fill; on a
        // 400×300 screen it is 300×300 at dx 50, dy 0.
        int imageSize = Math.min(graphics.method_51421(), graphics.method_51443());
        int dx = (graphics.method_51421() - imageSize) / 2;
        int dy = (graphics.method_51443() - imageSize) / 2;

        graphics.method_25294(0, 0, graphics.method_51421(), graphics.method_51443(), 0xFF000000);
        graphics.method_52706(BACKGROUND_TEXTURE, dx, dy, imageSize, imageSize);

        // Floaters are drawn in the background pass, so the disease widgets and text render over
        // them.
        for (Floater floater : floaters) {
            floater.render(graphics, partialTicks);
        }
    }

    /**
     * Builds eight ids, floater1 to floater8, from which init picks one at random per floater.
     */
    private static class_2960[] createFloaterTextures() {
        class_2960[] textures = new class_2960[8];
        for (int i = 0; i < textures.length; i++) {
            textures[i] = Mod.id("microscope/floater" + (i + 1));
        }
        return textures;
    }

    static class Floater {
        final class_2960 texture;
        float x, y;
        float lastX, lastY;
        float velocityX, velocityY;

        float angle;
        float lastAngle;
        float rotationSpeed;

        float scale;

        Floater(class_2960 texture, float x, float y, float velocityX, float velocityY,
                float angle, float rotationSpeed, float scale) {
            this.texture = texture;
            this.x = x;
            this.lastX = x;
            this.y = y;
            this.lastY = y;
            this.velocityX = velocityX;
            this.velocityY = velocityY;
            this.angle = angle;
            this.lastAngle = angle;
            this.rotationSpeed = rotationSpeed;
            this.scale = scale;
        }

        /**
         * The previous pose is saved before moving so render can interpolate between the two
         * poses. On crossing an edge the position clamps to it and that velocity component flips:
         * x -0.1 with velocityX -0.2 becomes x 0 with velocityX 0.2.
         */
        void tick(int width, int height) {
            lastX = x;
            lastY = y;
            lastAngle = angle;
            x += velocityX;
            y += velocityY;
            angle += rotationSpeed;
            if (x < 0) {
                velocityX = -velocityX;
                x = 0;
            } else if (x > width) {
                velocityX = -velocityX;
                x = width;
            }
            if (y < 0) {
                velocityY = -velocityY;
                y = 0;
            } else if (y > height) {
                velocityY = -velocityY;
                y = height;
            }
        }

        void render(class_332 ctx, float tickProgress) {
            // Blends the previous and current tick positions by the partial tick so motion looks
            // smooth between 20 Hz updates.
            float x = class_3532.method_16439(tickProgress, lastX, this.x);
            float y = class_3532.method_16439(tickProgress, lastY, this.y);

            // Larger floaters are drawn more transparent
            float alpha = class_3532.method_37959(scale, 0.5f, 1.5f, 0.4f, 0.11f);

            // Push and pop keep the translation, scale and rotation local to this floater. Drawing
            // the 8-unit texture from -4 centres it, so it spins about its middle.
            class_4587 matrices = ctx.method_51448();
            matrices.method_22903();
            matrices.method_46416(x, y, 0);
            matrices.method_22905(scale, scale, 1);
            matrices.method_22907(class_7833.field_40718.rotation(class_3532.method_16439(tickProgress, lastAngle, this.angle)));

            // Alpha is set only for this texture and reset to opaque right after, so later drawing
            // is not faded.
            RenderSystem.setShaderColor(1, 1, 1, alpha);
            ctx.method_52706(texture, -4, -4, 8, 8);
            RenderSystem.setShaderColor(1, 1, 1, 1);

            matrices.method_22909();
        }
    }
}

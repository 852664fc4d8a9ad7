// Stand-in for the game's draw context (class_332): draws nothing, but keeps every string it was asked to draw
// (text, centred text, tooltips), the sprites, the item stacks (drawn through the item renderer, with what it drew)
// and the entities (the inventory's figure), so a host can print what a screen or the HUD shows.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import org.joml.Vector2ic;
import org.joml.Vector3f;

public class class_332 {
    private final class_310 field_44656;
    private final class_4587 field_44657 = new class_4587();
    private final class_4597.class_4598 field_44658;
    private final List<String> drawnText = new ArrayList<>();
    private final List<String> tooltipText = new ArrayList<>();
    private final Map<String, Vector3f> drawnAt = new HashMap<>();
    private final List<class_2960> drawnSprites = new ArrayList<>();
    private final List<DrawnItem> drawnItems = new ArrayList<>();
    private final List<String> drawnEntities = new ArrayList<>();

    // An item stack drawn at a screen point, with what the item renderer drew for it.
    public record DrawnItem(class_1799 stack, int x, int y, String drawn) {
    }

    public class_332(class_310 client, class_4597.class_4598 vertexConsumers) {
        this.field_44656 = client;
        this.field_44658 = vertexConsumers;
    }

    // The strings drawn since the last clear, in drawing order.
    public List<String> drawnText() {
        return drawnText;
    }

    public void clearDrawnText() {
        drawnText.clear();
        tooltipText.clear();
        drawnAt.clear();
    }

    // The screen point at the middle of where a string was last drawn (the host clicks drawn text), or null.
    public Vector3f drawnAt(String text) {
        return drawnAt.get(text);
    }

    // The GUI sprites drawn (HUD icons such as the crosshair and the food bar), in drawing order.
    public List<class_2960> drawnSprites() {
        return drawnSprites;
    }

    public List<DrawnItem> drawnItems() {
        return drawnItems;
    }

    // The entities drawn (the inventory's figure), each with the turn it was drawn in.
    public List<String> drawnEntities() {
        return drawnEntities;
    }

    // The strings drawn inside tooltips (their text lines and what their components drew), in drawing order.
    public List<String> tooltipText() {
        return tooltipText;
    }

    private int record(class_327 textRenderer, String text, int x, int y, boolean shadow) {
        if (!text.isEmpty()) drawnText.add(text);
        drawnAt.put(text, field_44657.method_23760().method_23761().transformPosition(x + textRenderer.method_1727(text) / 2.0F, y + 4.0F, 0.0F, new Vector3f()));
        return x + textRenderer.method_1727(text) + (shadow ? 1 : 0);
    }

    public class_4587 method_51448() {
        return field_44657;
    }

    public class_4597.class_4598 method_51450() {
        return field_44658;
    }

    public int method_51421() {
        return field_44656.method_22683().method_4486();
    }

    public int method_51443() {
        return field_44656.method_22683().method_4502();
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_49601(int x, int y, int width, int height, int color) {
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
    }

    public void method_44380() {
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
    }

    public void method_52706(class_2960 texture, int x, int y, int width, int height) {
        drawnSprites.add(texture);
    }

    public void method_25298(int x, int y, int z, int width, int height, class_1058 sprite) {
        drawnSprites.add(sprite.id());
    }

    public void method_51427(class_1799 stack, int x, int y) {
        drawItem(field_44656.field_1724, field_44656.field_1687, stack, x, y, 0);
    }

    // The item's model from the item renderer, drawn 16 pixels wide in the GUI display mode, as the game draws it.
    private void drawItem(class_1309 entity, class_1937 world, class_1799 stack, int x, int y, int seed) {
        if (stack.method_7960()) {
            return;
        }
        class_918 renderer = field_44656.method_1480();
        class_1087 model = renderer.method_4019(stack, world, entity, seed);
        field_44657.method_22903();
        field_44657.method_46416(x + 8, y + 8, 150);
        field_44657.method_22905(16.0F, -16.0F, 16.0F);
        renderer.method_23179(stack, class_811.field_4317, false, field_44657, field_44658, 15728880, class_4608.field_21444, model);
        Vector3f at = field_44657.method_23760().method_23761().transformPosition(-0.5F, 0.5F, 0.0F, new Vector3f());
        field_44657.method_22909();
        drawnItems.add(new DrawnItem(stack, Math.round(at.x), Math.round(at.y), renderer.drawn()));
    }

    public void method_51432(class_327 textRenderer, class_1799 stack, int x, int y, String countOverride) {
        if (countOverride != null) record(textRenderer, countOverride, x, y, true);
    }

    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        return text == null ? 0 : record(textRenderer, text, x, y, shadow);
    }

    public int method_51430(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
        return record(textRenderer, class_327.plain(text), x, y, shadow);
    }

    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return record(textRenderer, text.getString(), x, y, shadow);
    }

    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        return method_51433(textRenderer, text, x, y, color, true);
    }

    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        return method_51439(textRenderer, text, x, y, color, true);
    }

    public int method_35720(class_327 textRenderer, class_5481 text, int x, int y, int color) {
        return method_51430(textRenderer, text, x, y, color, true);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        method_51439(textRenderer, text, centerX - textRenderer.method_27525(text) / 2, y, color, true);
    }

    public void method_51438(class_327 textRenderer, class_2561 text, int x, int y) {
        method_51436(textRenderer, List.of(text.method_30937()), class_8001.field_41687, x, y);
    }

    public void method_51434(class_327 textRenderer, List<class_2561> text, int x, int y) {
        method_51437(textRenderer, text, Optional.empty(), x, y);
    }

    public void method_51437(class_327 textRenderer, List<class_2561> text, Optional<class_5632> data, int x, int y) {
        List<class_5684> components = new ArrayList<>();
        for (class_2561 line : text) components.add(class_5684.method_32662(line.method_30937()));
        data.ifPresent(d -> components.add(components.isEmpty() ? 0 : 1, class_5684.method_32663(d)));
        method_51435(textRenderer, components, x, y, class_8001.field_41687);
    }

    public void method_51436(class_327 textRenderer, List<class_5481> text, class_8000 positioner, int x, int y) {
        List<class_5684> components = new ArrayList<>();
        for (class_5481 line : text) components.add(class_5684.method_32662(line));
        method_51435(textRenderer, components, x, y, positioner);
    }

    // Lays the components out as the game does and lets each one draw; one-line text components are recorded.
    private void method_51435(class_327 textRenderer, List<class_5684> components, int x, int y, class_8000 positioner) {
        if (components.isEmpty()) return;
        int width = 0;
        int height = components.size() == 1 ? -2 : 0;
        for (class_5684 component : components) {
            width = Math.max(width, component.method_32664(textRenderer));
            height += component.method_32661();
        }
        Vector2ic pos = positioner.method_47944(method_51421(), method_51443(), x, y, width, height);
        int lineY = pos.y();
        int from = drawnText.size();
        for (class_5684 component : components) {
            if (component instanceof class_5683 line) drawnText.add(class_327.plain(line.text()));
            component.method_32665(textRenderer, pos.x(), lineY, field_44657.method_23760().method_23761(), field_44658);
            component.method_32666(textRenderer, pos.x(), lineY, this);
            lineY += component.method_32661();
        }
        tooltipText.addAll(drawnText.subList(from, drawnText.size()));
    }
}

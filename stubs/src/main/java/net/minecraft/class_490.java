// Stand-in for the game's player inventory screen (class_490): the player's own slots and the player's figure,
// turned toward the mouse.
package net.minecraft;

public class class_490 extends class_485<class_1723> {
    public class_490(class_1657 player) {
        super(player.field_7498, player.method_31548(), class_2561.method_43471("container.crafting"));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        method_2380(context, mouseX, mouseY);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        method_2486(context, field_2776 + 26, field_2800 + 8, field_2776 + 75, field_2800 + 78, 30, 0.0625F, mouseX, mouseY, field_22787.field_1724);
    }

    // The figure turns toward the mouse, as the game turns it: body, head and pitch from the mouse's offset from the
    // box's middle; the entity's own turn is put back after. The draw context keeps the turn it was drawn in.
    public static void method_2486(class_332 context, int x1, int y1, int x2, int y2, int size, float yOffset,
            float mouseX, float mouseY, class_1309 entity) {
        float h = (float) Math.atan(((x1 + x2) / 2.0F - mouseX) / 40.0F);
        float i = (float) Math.atan(((y1 + y2) / 2.0F - mouseY) / 40.0F);
        float bodyYaw = entity.field_6283;
        float yaw = entity.method_36454();
        float pitch = entity.method_36455();
        entity.field_6283 = 180.0F + h * 20.0F;
        entity.method_36456(180.0F + h * 40.0F);
        entity.method_36457(-i * 20.0F);
        context.drawnEntities().add(entity.method_5477().getString() + ": body yaw " + entity.field_6283 + ", head yaw "
                + entity.method_36454() + ", pitch " + entity.method_36455());
        entity.field_6283 = bodyYaw;
        entity.method_36456(yaw);
        entity.method_36457(pitch);
    }
}

// Stand-in for the game's client options (class_315): the key bindings and flags the mod reads.
package net.minecraft;

public class class_315 {
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, 1, "key.categories.gameplay");
    public final class_304 field_1822 = new class_304("key.inventory", 69, "key.categories.inventory");
    public final class_304 field_1832 = new class_304("key.sneak", 340, "key.categories.movement");
    public boolean field_1842;
}

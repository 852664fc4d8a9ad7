// Stand-in for the game's common screen texts (class_5244).
package net.minecraft;

public class class_5244 {
    public static final class_2561 field_24334 = class_2561.method_43471("gui.done");
    public static final class_2561 field_39003 = class_2561.method_43473();
}

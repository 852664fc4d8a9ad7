// Stand-in for the game's advancement criteria (class_174): only the criterion the mod's mixins name.
package net.minecraft;

public class class_174 {
    public static final class_5409 field_24478 = new class_5409();
}

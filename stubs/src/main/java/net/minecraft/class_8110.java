// Stand-in for the game's damage type (class_8110): message id, exhaustion and effects; the game's scaling and death-message kind are left out.
package net.minecraft;

public record class_8110(String msgId, float exhaustion, class_8107 effects) {
    public class_8110(String msgId, float exhaustion) {
        this(msgId, exhaustion, class_8107.field_42275);
    }
}

// Stand-in for the game's "use the held item" packet (class_2886), which the client sends and the server's network handler takes.
package net.minecraft;

public class class_2886 {
    private final class_1268 field_13100;

    public class_2886(class_1268 hand) {
        this.field_13100 = hand;
    }

    public class_1268 method_12551() {
        return field_13100;
    }
}

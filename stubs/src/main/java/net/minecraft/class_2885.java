// Stand-in for the game's "use an item on a block" packet (class_2885), which the client sends and the server's network handler takes.
package net.minecraft;

public class class_2885 {
    private final class_1268 field_13094;
    private final class_3965 field_17602;

    public class_2885(class_1268 hand, class_3965 blockHitResult) {
        this.field_13094 = hand;
        this.field_17602 = blockHitResult;
    }

    public class_1268 method_12546() {
        return field_13094;
    }

    public class_3965 method_12543() {
        return field_17602;
    }
}

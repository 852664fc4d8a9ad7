// Stand-in for the game's widget tooltip (class_7919): its text, wrapped to lines of at most 170 px.
package net.minecraft;

import java.util.List;

public class class_7919 {
    private final class_2561 field_41103;

    private class_7919(class_2561 content) {
        this.field_41103 = content;
    }

    public static class_7919 method_47407(class_2561 content) {
        return new class_7919(content);
    }

    public List<class_5481> method_47405(class_310 client) {
        return client.field_1772.method_1728(field_41103, 170);
    }
}

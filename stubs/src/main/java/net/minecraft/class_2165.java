// Stand-in for the game's command output (class_2165): where a command source's feedback goes.
package net.minecraft;

public interface class_2165 {
    void method_43496(class_2561 message);

    boolean method_9200();

    boolean method_9202();

    boolean method_9201();
}

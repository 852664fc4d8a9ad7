// Stand-in for the game's client world (class_638): the world as the client sees it.
package net.minecraft;

public class class_638 extends class_1937 {
    private final class_310 field_3729;
    private final class_269 field_3732 = new class_269();
    private final class_1928 gameRules = new class_1928();

    public class_638(class_310 client, class_5269 properties, class_5321<class_1937> registryRef,
            class_5455 registryManager, class_6880<class_2874> dimensionEntry) {
        super(properties, registryRef, registryManager, dimensionEntry, null, true, false, 0L, 1000000);
        this.field_3729 = client;
    }

    @Override
    public class_1928 method_8450() {
        return gameRules;
    }

    @Override
    public class_269 method_8428() {
        return field_3732;
    }

    // A particle the client shows: the particle manager makes it.
    @Override
    public void method_8406(class_2394 parameters, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        field_3729.field_1713.method_3056(parameters, x, y, z, velocityX, velocityY, velocityZ);
    }

    // The entities the client has, to draw.
    public Iterable<class_1297> method_18112() {
        return this.entities.stream().filter(entity -> !entity.method_31481()).toList();
    }

    // One client tick of the world, as the game's client runs it each tick: the time goes on, then the block entities'
    // client tickers run.
    public void method_8441(java.util.function.BooleanSupplier shouldKeepTicking) {
        this.time++;
        this.method_18471();
    }
}

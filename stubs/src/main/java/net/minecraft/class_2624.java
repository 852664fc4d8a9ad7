// Stand-in for the game's lockable container block entity (class_2624): a block entity holding a list of slots.
package net.minecraft;

public abstract class class_2624 extends class_2586 implements class_1263, class_3908 {
    protected class_2624(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    protected abstract class_2371<class_1799> method_11282();

    protected abstract class_2561 method_17823();

    /**
     * This always gives the default container name, while the game gives a custom name first when
     * one is set.
     */
    @Override
    public class_2561 method_5476() {
        return this.method_17823();
    }

    @Override
    public boolean method_5442() {
        for (class_1799 stack : this.method_11282()) {
            if (!stack.method_7960()) return false;
        }
        return true;
    }

    @Override
    public class_1799 method_5438(int slot) {
        return this.method_11282().get(slot);
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 removed = class_1262.method_5430(this.method_11282(), slot, amount);
        if (!removed.method_7960()) this.method_5431();
        return removed;
    }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 stack = this.method_11282().get(slot);
        this.method_11282().set(slot, class_1799.field_8037);
        return stack;
    }

    /**
     * Unlike the game, this does not cap the stack's count to the slot's maximum.
     */
    @Override
    public void method_5447(int slot, class_1799 stack) {
        this.method_11282().set(slot, stack);
        this.method_5431();
    }

    @Override
    public boolean method_5443(class_1657 player) {
        return this.field_11863 != null && this.field_11863.method_8321(this.field_11867) == this
                && player.method_5649(this.field_11867.method_10263() + 0.5, this.field_11867.method_10264() + 0.5, this.field_11867.method_10260() + 0.5) <= 64.0;
    }

    @Override
    public void method_5448() {
        this.method_11282().clear();
    }
}

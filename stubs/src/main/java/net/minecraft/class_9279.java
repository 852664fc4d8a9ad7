// Stand-in for the game's NBT data component (class_9279): a compound kept on a stack, e.g. a block entity's saved data.
package net.minecraft;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

public final class class_9279 {
    public static final class_9279 field_49302 = new class_9279(new class_2487());
    public static final Codec<class_9279> field_49303 = class_2487.field_25128.xmap(class_9279::new, component -> component.nbt);
    public static final class_9139<ByteBuf, class_9279> field_49304 = class_9135.method_56368(field_49303);

    private final class_2487 nbt;

    private class_9279(class_2487 nbt) {
        this.nbt = nbt;
    }

    public static class_9279 method_57456(class_2487 nbt) {
        return new class_9279(nbt.method_10553());
    }

    public class_2487 method_57461() {
        return nbt.method_10553();
    }

    public boolean method_57463() {
        return nbt.method_33133();
    }

    // Loads this data into the block entity; answers whether that changed it.
    public boolean method_57449(class_2586 blockEntity, class_7225.class_7874 registries) {
        class_2487 current = blockEntity.method_58692(registries);
        class_2487 before = current.method_10553();
        for (String key : nbt.method_10541()) {
            if (!key.equals("id")) {
                current.method_10566(key, nbt.method_10580(key).method_10707());
            }
        }
        if (current.equals(before)) {
            return false;
        }
        // If the block entity throws while reading this data, the throw leaves this method here,
        // unlike the game, which logs it and reloads the data the block entity had before.
        blockEntity.method_58690(current, registries);
        blockEntity.method_5431();
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9279 other && nbt.equals(other.nbt);
    }

    @Override
    public int hashCode() {
        return nbt.hashCode();
    }

    @Override
    public String toString() {
        return nbt.toString();
    }
}

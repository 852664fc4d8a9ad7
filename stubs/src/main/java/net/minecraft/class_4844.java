// Stand-in for the game's UUID helpers (class_4844): UUID codecs and int-array form.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

public final class class_4844 {
    // Four ints, most significant first.
    public static final Codec<UUID> field_25122 = Codec.INT.listOf().comapFlatMap(
            ints -> ints.size() == 4
                    ? DataResult.success(method_26276(new int[]{ints.get(0), ints.get(1), ints.get(2), ints.get(3)}))
                    : DataResult.error(() -> "Input is not a list of 4 elements"),
            uuid -> {
                int[] parts = method_26275(uuid);
                // Writes a list of four ints, where the game's codec writes an int stream, so NBT
                // gets a list tag here rather than an int array.
                return List.of(parts[0], parts[1], parts[2], parts[3]);
            });
    public static final class_9139<ByteBuf, UUID> field_48453 = class_9139.method_56437(
            (buf, uuid) -> buf.writeLong(uuid.getMostSignificantBits()).writeLong(uuid.getLeastSignificantBits()),
            buf -> new UUID(buf.readLong(), buf.readLong()));

    private class_4844() {
    }

    public static int[] method_26275(UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        return new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least};
    }

    public static UUID method_26276(int[] parts) {
        return new UUID((long) parts[0] << 32 | parts[1] & 0xFFFFFFFFL, (long) parts[2] << 32 | parts[3] & 0xFFFFFFFFL);
    }
}

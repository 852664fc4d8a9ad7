// Stand-in for the game's packet byte buffer (class_2540): a view of a netty buffer with the game's read and write helpers.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;
import io.netty.handler.codec.DecoderException;
import org.jetbrains.annotations.Nullable;

import java.util.UUID;

// Shares the parent's bytes but keeps its own reader and writer index: read what was written
// through this buffer (or one wrapping it), not through the parent.
@SuppressWarnings("deprecation")
public class class_2540 extends DuplicatedByteBuf {
    public class_2540(ByteBuf parent) {
        super(parent);
    }

    public int method_10816() {
        return class_9135.field_48550.decode(this);
    }

    public class_2540 method_10804(int value) {
        class_9135.field_48550.encode(this, value);
        return this;
    }

    public UUID method_10790() {
        return class_4844.field_48453.decode(this);
    }

    public class_2540 method_10797(UUID uuid) {
        class_4844.field_48453.encode(this, uuid);
        return this;
    }

    // A null element is written as the end element.
    public class_2540 method_10794(@Nullable class_2520 nbt) {
        writeNbt(this, nbt == null ? class_2491.field_21033 : nbt);
        return this;
    }

    // Null when the end element was written.
    @Nullable
    public class_2487 method_10798() {
        // No size limit is applied here; the game's read caps how many bytes the element may take.
        class_2520 nbt = readNbt(this);
        if (nbt instanceof class_2491) {
            return null;
        }
        if (nbt instanceof class_2487 compound) {
            return compound;
        }
        throw new DecoderException("Not a compound tag: " + nbt);
    }

    // The type id, then the element's payload; lists and compounds start with their size.
    static void writeNbt(ByteBuf buf, class_2520 element) {
        buf.writeByte(element.method_10711());
        switch (element) {
            case class_2487 compound -> {
                class_9135.field_48550.encode(buf, compound.method_10546());
                for (String key : compound.method_10541()) {
                    class_9135.field_48554.encode(buf, key);
                    writeNbt(buf, compound.method_10580(key));
                }
            }
            case class_2499 list -> {
                class_9135.field_48550.encode(buf, list.size());
                list.forEach(child -> writeNbt(buf, child));
            }
            case class_2519 string -> class_9135.field_48554.encode(buf, string.method_10714());
            case class_2481 number -> buf.writeByte(number.method_10698());
            case class_2516 number -> buf.writeShort(number.method_10696());
            case class_2497 number -> buf.writeInt(number.method_10701());
            case class_2503 number -> buf.writeLong(number.method_10699());
            case class_2494 number -> buf.writeFloat(number.method_10700());
            case class_2489 number -> buf.writeDouble(number.method_10697());
            default -> {
            }
        }
    }

    static class_2520 readNbt(ByteBuf buf) {
        byte type = buf.readByte();
        return switch (type) {
            case class_2520.field_33250 -> class_2491.field_21033;
            case class_2520.field_33251 -> class_2481.method_23233(buf.readByte());
            case class_2520.field_33252 -> class_2516.method_23254(buf.readShort());
            case class_2520.field_33253 -> class_2497.method_23247(buf.readInt());
            case class_2520.field_33254 -> class_2503.method_23251(buf.readLong());
            case class_2520.field_33255 -> class_2494.method_23244(buf.readFloat());
            case class_2520.field_33256 -> class_2489.method_23241(buf.readDouble());
            case class_2520.field_33258 -> class_2519.method_23256(class_9135.field_48554.decode(buf));
            case class_2520.field_33259 -> {
                class_2499 list = new class_2499();
                for (int i = class_9135.field_48550.decode(buf); i > 0; i--) {
                    list.add(readNbt(buf));
                }
                yield list;
            }
            case class_2520.field_33260 -> {
                class_2487 compound = new class_2487();
                for (int i = class_9135.field_48550.decode(buf); i > 0; i--) {
                    String key = class_9135.field_48554.decode(buf);
                    compound.method_10566(key, readNbt(buf));
                }
                yield compound;
            }
            default -> throw new DecoderException("Unknown NBT type " + type);
        };
    }
}

// Stand-in for the game's entity (class_1297).
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public abstract class class_1297 implements class_2165, AttachmentTarget {
    private static final AtomicInteger CURRENT_ID = new AtomicInteger();

    private final class_1299<?> type;
    private class_1937 world;
    private int id = CURRENT_ID.incrementAndGet();
    protected UUID uuid;
    protected final class_5819 field_5974 = class_5819.method_43047();
    private class_243 pos = class_243.field_1353;
    private class_243 velocity = class_243.field_1353;
    private float yaw;
    private float pitch;
    private boolean sneaking;
    private boolean silent;
    private boolean onGround;
    private int fireTicks;
    @Nullable
    private class_1297 vehicle;
    @Nullable
    private class_5529 removalReason;
    @Nullable
    private class_2561 customName;
    public int field_6012;
    public int field_6008;
    public float field_6017;
    public boolean field_6007;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.uuid = class_3532.method_15378(this.field_5974);
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public class_1937 method_37908() {
        return world;
    }

    public class_1937 method_5770() {
        return world;
    }

    public void method_51502(class_1937 world) {
        this.world = world;
    }

    @Nullable
    public MinecraftServer method_5682() {
        return world.method_8503();
    }

    public int method_5628() {
        return id;
    }

    public void method_5838(int id) {
        this.id = id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public void method_5826(UUID uuid) {
        this.uuid = uuid;
    }

    public String method_5845() {
        return uuid.toString();
    }

    public class_5819 method_59922() {
        return field_5974;
    }

    public int method_5691() {
        return 0;
    }

    // position and rotation

    public class_243 method_19538() {
        return pos;
    }

    public double method_23317() {
        return pos.field_1352;
    }

    public double method_23318() {
        return pos.field_1351;
    }

    public double method_23321() {
        return pos.field_1350;
    }

    public double method_23323(double heightScale) {
        return pos.field_1351 + method_17682() * heightScale;
    }

    public double method_23320() {
        return pos.field_1351 + method_5751();
    }

    public class_243 method_33571() {
        return new class_243(method_23317(), method_23320(), method_23321());
    }

    public class_2338 method_24515() {
        return class_2338.method_49638(pos);
    }

    public void method_5814(double x, double y, double z) {
        this.pos = new class_243(x, y, z);
    }

    public void method_33574(class_243 pos) {
        method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
    }

    public float method_36454() {
        return yaw;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36457(float pitch) {
        this.pitch = class_3532.method_15363(pitch, -90.0F, 90.0F) ;
    }

    public void method_5872(double cursorDeltaX, double cursorDeltaY) {
        method_36457(pitch + (float) cursorDeltaY * 0.15F);
        method_36456(yaw + (float) cursorDeltaX * 0.15F);
    }

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    public void method_18800(double x, double y, double z) {
        method_18799(new class_243(x, y, z));
    }

    public void method_45319(class_243 velocity) {
        method_18799(this.velocity.method_1019(velocity));
    }

    public boolean method_24828() {
        return onGround;
    }

    public void method_24830(boolean onGround) {
        this.onGround = onGround;
    }

    /**
     * Width, height and eye height come from the type alone here; the game takes them from the
     * entity's current dimensions, which change with pose and with baby or scaled size.
     */
    public float method_17681() {
        return type.method_17685();
    }

    public float method_17682() {
        return type.method_17686();
    }

    public float method_5751() {
        return type.eyeHeight();
    }

    public class_238 method_5829() {
        double half = method_17681() / 2.0;
        return new class_238(method_23317() - half, method_23318(), method_23321() - half,
                method_23317() + half, method_23318() + method_17682(), method_23321() + half);
    }

    public class_243 method_5720() {
        return method_5631(pitch, yaw);
    }

    /**
     * tickDelta is ignored; the game interpolates between the last tick's and the current pitch
     * and yaw.
     */
    public class_243 method_5828(float tickDelta) {
        return method_5631(pitch, yaw);
    }

    protected final class_243 method_5631(float pitch, float yaw) {
        float p = pitch * (float) (Math.PI / 180.0);
        float y = -yaw * (float) (Math.PI / 180.0);
        float cosYaw = (float) Math.cos(y);
        float sinYaw = (float) Math.sin(y);
        float cosPitch = (float) Math.cos(p);
        float sinPitch = (float) Math.sin(p);
        return new class_243(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public class_2350 method_5735() {
        return class_2350.method_10150(yaw);
    }

    public void method_5702(class_2183.class_2184 anchorPoint, class_243 target) {
        class_243 from = anchorPoint.method_9302(this);
        double dx = target.field_1352 - from.field_1352;
        double dy = target.field_1351 - from.field_1351;
        double dz = target.field_1350 - from.field_1350;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        method_36457(class_3532.method_15393((float) (-(Math.atan2(dy, horizontal) * 180.0F / (float) Math.PI))));
        method_36456(class_3532.method_15393((float) (Math.atan2(dz, dx) * 180.0F / (float) Math.PI) - 90.0F));
    }

    public float method_5739(class_1297 entity) {
        return (float) Math.sqrt(method_5858(entity));
    }

    public double method_5858(class_1297 entity) {
        return pos.method_1025(entity.method_19538());
    }

    public double method_5649(double x, double y, double z) {
        return pos.method_1028(x, y, z);
    }

    public double method_5707(class_243 vec) {
        return pos.method_1025(vec);
    }

    // state

    public boolean method_5715() {
        return sneaking;
    }

    // A player used a hand on this entity; most entities do nothing with it.
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    public void method_5660(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public int method_20802() {
        return fireTicks;
    }

    public void method_20803(int fireTicks) {
        this.fireTicks = fireTicks;
    }

    public boolean method_5809() {
        // Unlike the game, fire immunity is not checked.
        return fireTicks > 0;
    }

    public boolean method_18276() {
        // The game answers whether the pose is crouching, which can differ from the sneaking flag;
        // here both methods read the flag.
        return sneaking;
    }

    public boolean method_5701() {
        return silent;
    }

    public void method_5803(boolean silent) {
        this.silent = silent;
    }

    public boolean method_7325() {
        return false;
    }

    public boolean method_5732() {
        return true;
    }

    public boolean method_5805() {
        return !method_31481();
    }

    public boolean method_31481() {
        return removalReason != null;
    }

    public void method_5650(class_5529 reason) {
        // The game keeps the first removal reason and stops riding; here a later call overwrites
        // the reason.
        this.removalReason = reason;
    }

    public void method_31472() {
        method_5650(class_5529.field_26999);
    }

    public boolean method_5765() {
        return vehicle != null;
    }

    @Nullable
    public class_1297 method_5854() {
        return vehicle;
    }

    public void method_5848() {
        this.vehicle = null;
    }

    // Water at the feet, or rain falling on the block the entity stands in.
    public boolean method_5799() {
        // The game tracks water by fluid height over the bounding box, so waterlogged blocks
        // count; here only a water block in the cell at the feet does.
        return world.method_8320(method_24515()).method_26204() == class_2246.field_10382;
    }

    public boolean method_5721() {
        return method_5799() || world.method_8520(method_24515());
    }

    public class_2561 method_5477() {
        return customName != null ? customName : type.method_5897();
    }

    public class_2561 method_5476() {
        // Unlike the game, no team decoration, hover event or insertion is added to the name.
        return method_5477();
    }

    @Nullable
    public class_2561 method_5797() {
        return customName;
    }

    public void method_5665(@Nullable class_2561 name) {
        this.customName = name;
    }

    public class_3419 method_5634() {
        return class_3419.field_15254;
    }

    public void method_5783(class_3414 sound, float volume, float pitch) {
        if (!silent) {
            world.method_43128(null, method_23317(), method_23318(), method_23321(), sound, method_5634(), volume, pitch);
        }
    }

    // damage and drops

    public class_8109 method_48923() {
        return world.method_48963();
    }

    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    @Nullable
    public class_1542 method_5775(class_1799 stack) {
        return method_5699(stack, 0.0F);
    }

    @Nullable
    public class_1542 method_5699(class_1799 stack, float yOffset) {
        if (stack.method_7960() || world.field_9236) {
            return null;
        }
        class_1542 item = new class_1542(world, method_23317(), method_23318() + yOffset, method_23321(), stack);
        item.method_6988();
        world.method_8649(item);
        return item;
    }

    public void method_5694(class_1657 player) {
    }

    /**
     * The game's tick does not advance the age counter, which the server world does before calling
     * tick, and burning there deals damage, with fire-immune entities losing fire faster; here
     * fire only counts down.
     */
    public void method_5773() {
        field_6012++;
        if (field_6008 > 0) {
            field_6008--;
        }
        if (fireTicks > 0) {
            fireTicks--;
        }
    }

    // commands

    public class_2168 method_5671() {
        return new class_2168(this, method_19538(), new class_241(pitch, yaw), world instanceof class_3218 serverWorld ? serverWorld : null,
                method_5691(), method_5477().getString(), method_5476(), method_5682(), this);
    }

    @Override
    public void method_43496(class_2561 message) {
    }

    @Override
    public boolean method_9200() {
        return false;
    }

    @Override
    public boolean method_9202() {
        return false;
    }

    @Override
    public boolean method_9201() {
        return false;
    }

    public enum class_5529 {
        field_26998,
        field_26999
    }
}

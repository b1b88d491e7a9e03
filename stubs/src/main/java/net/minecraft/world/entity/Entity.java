// Stand-in for the game's Entity: only what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private Level level;
    private EntityType<?> type;
    private double x;
    private double y;
    private double z;
    private boolean onGround;

    protected Entity(Level level) {
        this.level = level;
    }

    protected Entity(EntityType<?> type, Level level) {
        this(level);
        this.type = type;
    }

    public Level level() {
        return level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The square of the distance between the two entities' feet. */
    public double distanceToSqr(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Whether the entity is still among its level's entities: a player who left is not. */
    public boolean isAlive() {
        if (!(level instanceof net.minecraft.server.level.ServerLevel server)) return true;
        for (Entity each : server.getAllEntities()) {
            if (each == this) return true;
        }
        return false;
    }

    /** The block the entity is in: its position, rounded down. */
    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** Turning (degrees; 0 looks south) and pitch (degrees; positive looks down). */
    private float yRot;
    private float xRot;

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    /** Height of the eyes above the feet. */
    public float getEyeHeight() {
        return 1.62F;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    /** The way the entity looks, as a unit vector. */
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public boolean onGround() {
        return onGround;
    }

    private boolean shiftKeyDown;

    /** Whether the player holds the sneak key, as the client last told the server. */
    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    private Entity vehicle;
    private final java.util.List<Entity> passengers = new java.util.ArrayList<>();

    /** Whether it rides another entity. */
    public boolean isPassenger() {
        return vehicle != null;
    }

    /** What it rides; null when it rides nothing. */
    public Entity getVehicle() {
        return vehicle;
    }

    /** The first entity riding this one; null when none does. */
    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    /** Gets on another entity, off what it rode before; false for itself or an entity that rides it. */
    public boolean startRiding(Entity mount) {
        for (Entity under = mount; under != null; under = under.vehicle) {
            if (under == this) {
                return false;
            }
        }
        stopRiding();
        vehicle = mount;
        mount.passengers.add(this);
        return true;
    }

    /** Gets off what it rides. */
    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    /** A rider sits on its mount, three quarters of the mount's height up, and stands on nothing. */
    public void positionRider(Entity rider) {
        rider.setPos(x, y + getBbHeight() * 0.75, z);
        rider.setOnGround(false);
    }

    private net.minecraft.network.chat.Component customName;

    public net.minecraft.network.chat.Component getCustomName() {
        return customName;
    }

    public void setCustomName(net.minecraft.network.chat.Component name) {
        this.customName = name;
    }

    /** Its name as shown: the name it was given, else its type's. */
    public net.minecraft.network.chat.Component getDisplayName() {
        return customName != null ? customName : type != null ? type.getDescription()
                : net.minecraft.network.chat.Component.literal(getClass().getSimpleName());
    }

    /** A player uses (right-clicks) the entity; nothing comes of it unless the entity takes it. */
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** Writes the entity, but for its type: where it is, its name, then what its own kind keeps. */
    public void saveWithoutId(net.minecraft.world.level.storage.ValueOutput output) {
        output.putDouble("X", x);
        output.putDouble("Y", y);
        output.putDouble("Z", z);
        output.putBoolean("OnGround", onGround);
        if (customName != null) {
            output.putString("CustomName", customName.getString());
        }
        addAdditionalSaveData(output);
    }

    /** Reads back what {@link #saveWithoutId} wrote. */
    public void load(net.minecraft.world.level.storage.ValueInput input) {
        setPos(input.getDoubleOr("X", 0), input.getDoubleOr("Y", 0), input.getDoubleOr("Z", 0));
        onGround = input.getBooleanOr("OnGround", false);
        customName = input.getString("CustomName").map(net.minecraft.network.chat.Component::literal).orElse(null);
        readAdditionalSaveData(input);
    }

    /** What the entity's own kind keeps; nothing here. */
    protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) {
    }

    protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) {
    }

    /** The turn and pitch a tick ago, which drawing eases from. */
    public float yRotO;
    public float xRotO;
    private int id;

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** The height and width of the entity's box, from its type. */
    public float getBbHeight() {
        return type == null ? 1.8F : type.getHeight();
    }

    public float getBbWidth() {
        return type == null ? 0.6F : type.getWidth();
    }
}

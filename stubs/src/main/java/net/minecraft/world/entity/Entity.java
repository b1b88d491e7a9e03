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

    /** Whether it rides another entity; nothing rides in the stand-in world. */
    public boolean isPassenger() {
        return false;
    }

    /** The entity riding this one; nothing rides in the stand-in world. */
    public Entity getFirstPassenger() {
        return null;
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

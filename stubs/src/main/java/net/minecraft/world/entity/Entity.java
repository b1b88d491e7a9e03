// Stand-in for the game's Entity: only what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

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

    public boolean onGround() {
        return onGround;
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
}

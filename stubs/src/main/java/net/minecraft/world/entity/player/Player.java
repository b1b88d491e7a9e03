// Stand-in for the game's Player: only what this mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
    }

    /** The player's id and name; the id is the offline one the name gives, as a server without accounts has it. */
    public net.minecraft.server.players.NameAndId nameAndId() {
        return new net.minecraft.server.players.NameAndId(java.util.UUID.nameUUIDFromBytes(
                ("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8)), name);
    }

    public String getScoreboardName() {
        return name;
    }

    @Override
    public EntityType<?> getType() {
        return EntityType.PLAYER;
    }
}

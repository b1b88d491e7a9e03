// Stand-in for the game's SpawnEggItem: only what this mod calls.
package net.minecraft.world.item;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;

/** An egg that spawns one kind of mob; each kind has at most one. */
public class SpawnEggItem extends Item {
    private static final Map<EntityType<?>, SpawnEggItem> BY_TYPE = new ConcurrentHashMap<>();

    private final EntityType<?> type;

    public SpawnEggItem(EntityType<?> type, Item.Properties properties) {
        super(properties);
        this.type = type;
        BY_TYPE.put(type, this);
    }

    /** The kind the stack's egg spawns; null when it is no egg. */
    public static EntityType<?> getType(ItemStack stack) {
        return stack != null && stack.getItem() instanceof SpawnEggItem ? ((SpawnEggItem) stack.getItem()).type : null;
    }

    /** The egg of the kind; empty when it has none. */
    public static Optional<Holder<Item>> byId(EntityType<?> type) {
        SpawnEggItem egg = BY_TYPE.get(type);
        return egg == null ? Optional.empty() : Optional.of(Holder.direct(egg));
    }
}

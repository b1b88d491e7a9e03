// Stand-in for the game's EntityType: a kind of entity, registered under its id.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Entity> PLAYER = register("player");
    public static final EntityType<Entity> ZOMBIE = register("zombie");
    public static final EntityType<Entity> SKELETON = register("skeleton");
    public static final EntityType<Entity> CREEPER = register("creeper");
    public static final EntityType<Entity> SPIDER = register("spider");
    public static final EntityType<Entity> COW = register("cow");
    public static final EntityType<Entity> PIG = register("pig");
    public static final EntityType<Entity> SHEEP = register("sheep");
    public static final EntityType<Entity> CHICKEN = register("chicken");
    public static final EntityType<Entity> HORSE = register("horse");
    public static final EntityType<Entity> VILLAGER = register("villager");

    private static <T extends Entity> EntityType<T> register(String name) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace(name), new EntityType<>());
    }

    /** Makes an entity of a type in a level. */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private EntityFactory<T> factory;
    private MobCategory category;
    private float width;
    private float height;

    /** A new entity of this type; null for the vanilla types the stand-in only names. */
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public MobCategory getCategory() {
        return category;
    }

    /** Builds a type from its entity's factory, its category and its size. */
    public static final class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** The type, under the key it is registered with. */
        public EntityType<T> build(net.minecraft.resources.ResourceKey<EntityType<?>> key) {
            EntityType<T> type = new EntityType<>();
            type.factory = factory;
            type.category = category;
            type.width = width;
            type.height = height;
            return type;
        }
    }

    /** The type as its registry holds it. */
    public Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        return new Holder.Reference<>(BuiltInRegistries.ENTITY_TYPE, this);
    }

        /** Loads the class, so every vanilla entity type is registered. */
    public static void bootstrap() {}

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** A new entity made for the reason the request gives; null for the vanilla types the stand-in only names. */
    public T create(Level level, EntitySpawnRequest request) {
        return create(level);
    }

    /** The type's name, translated from {@code entity.<namespace>.<path>}. */
    public net.minecraft.network.chat.Component getDescription() {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return net.minecraft.network.chat.Component.translatable(
                id == null ? "entity.unknown" : "entity." + id.getNamespace() + "." + id.getPath());
    }
}

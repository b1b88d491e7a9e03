// Stand-in for the game's EntityType: a kind of entity, registered under its id.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Entity> PLAYER = register("player", null, MobCategory.MISC, 0.6F, 1.8F);
    public static final EntityType<Monster> ZOMBIE = register("zombie", Monster::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Monster> SKELETON = register("skeleton", Monster::new, MobCategory.MONSTER, 0.6F, 1.99F);
    public static final EntityType<Monster> CREEPER = register("creeper", Monster::new, MobCategory.MONSTER, 0.6F, 1.7F);
    public static final EntityType<Monster> SPIDER = register("spider", Monster::new, MobCategory.MONSTER, 1.4F, 0.9F);
    public static final EntityType<Animal> COW = register("cow", Animal::new, MobCategory.CREATURE, 0.9F, 1.4F);
    public static final EntityType<Animal> PIG = register("pig", Animal::new, MobCategory.CREATURE, 0.9F, 0.9F);
    public static final EntityType<Animal> SHEEP = register("sheep", Animal::new, MobCategory.CREATURE, 0.9F, 1.3F);
    public static final EntityType<Animal> CHICKEN = register("chicken", Animal::new, MobCategory.CREATURE, 0.4F, 0.7F);
    public static final EntityType<Animal> HORSE = register("horse", Animal::new, MobCategory.CREATURE, 1.4F, 1.6F);
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new, MobCategory.MISC, 0.6F, 1.95F);

    /** A vanilla type, with its spawn egg; the player's is made by its join, not by its type (no factory, no egg). */
    private static <T extends Entity> EntityType<T> register(String name, EntityFactory<T> factory, MobCategory category,
            float width, float height) {
        Identifier id = Identifier.withDefaultNamespace(name);
        EntityType<T> type = Builder.of(factory, category).sized(width, height).build(net.minecraft.resources.ResourceKey
                .create(net.minecraft.core.registries.Registries.ENTITY_TYPE, id));
        Registry.register(BuiltInRegistries.ENTITY_TYPE, id, type);
        if (factory != null) {
            // its spawn egg
            Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name + "_spawn_egg"),
                    new net.minecraft.world.item.SpawnEggItem(type, new net.minecraft.world.item.Item.Properties()));
        }
        return type;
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

    /** A new entity of this type; null for the player's, which only a join makes. */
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

    /** A new entity made for the reason the request gives; null for the player's. */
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

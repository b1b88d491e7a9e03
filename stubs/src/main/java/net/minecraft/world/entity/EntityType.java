// Stand-in for the game's EntityType: a kind of entity, registered under its id.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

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

    /** The type as its registry holds it. */
    public Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        return new Holder.Reference<>(BuiltInRegistries.ENTITY_TYPE, this);
    }

        /** Loads the class, so every vanilla entity type is registered. */
    public static void bootstrap() {}
}

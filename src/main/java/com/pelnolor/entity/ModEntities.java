package com.pelnolor.entity;

import java.util.function.BiConsumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/**
 * The mod's entity type, the Golem of Ways. The loaders register it through {@link #register}.
 */
public final class ModEntities {

    /** The golem's id. */
    public static final Identifier GOLEM_OF_WAYS = Identifier.fromNamespaceAndPath("pelnolor", "golem_of_ways");

    private static volatile EntityType<EntityGolemOfWays> golemType;

    private ModEntities() {
    }

    /**
     * Makes the golem's type and hands it to the loader's registrar under its id, while the
     * entity type registry is open; a second call does nothing.
     */
    public static synchronized void register(BiConsumer<Identifier, EntityType<?>> registrar) {
        if (golemType != null) {
            return;
        }
        EntityType<EntityGolemOfWays> type = EntityType.Builder.<EntityGolemOfWays>of(EntityGolemOfWays::new, MobCategory.MISC)
                .sized(1.4F, 2.7F).build(ResourceKey.create(Registries.ENTITY_TYPE, GOLEM_OF_WAYS));
        registrar.accept(GOLEM_OF_WAYS, type);
        golemType = type;
    }

    /** The golem's type; null before registration. */
    public static EntityType<EntityGolemOfWays> golemType() {
        return golemType;
    }
}

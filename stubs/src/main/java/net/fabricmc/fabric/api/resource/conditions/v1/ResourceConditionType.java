// Stand-in for Fabric API's ResourceConditionType: only what this mod calls.
package net.fabricmc.fabric.api.resource.conditions.v1;

import com.mojang.serialization.MapCodec;

import net.minecraft.resources.Identifier;

/** A kind of condition: its id, written as the condition's "condition" field, and how its other fields read. */
public final class ResourceConditionType<T extends ResourceCondition> {
    private final Identifier id;
    private final MapCodec<T> codec;

    private ResourceConditionType(Identifier id, MapCodec<T> codec) {
        this.id = id;
        this.codec = codec;
    }

    public static <T extends ResourceCondition> ResourceConditionType<T> create(Identifier id, MapCodec<T> codec) {
        return new ResourceConditionType<>(id, codec);
    }

    public Identifier id() {
        return id;
    }

    public MapCodec<T> codec() {
        return codec;
    }
}

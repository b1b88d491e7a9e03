// Stand-in for the game's MetadataSectionType: a named section of a resource's .mcmeta and how it reads.
package net.minecraft.server.packs.metadata;

import com.google.gson.JsonObject;

import java.util.function.Function;

public record MetadataSectionType<T>(String name, Function<JsonObject, T> reader) {
}

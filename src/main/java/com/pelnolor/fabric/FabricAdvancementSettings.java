/*
 * Decides whether a data file guarded by this condition is loaded, by passing its list of setting
 * names to ModAchievements.loads. CODEC reads that list from a "settings" field, and TYPE pairs
 * the codec with the id pelnolor:settings so Fabric can find it.
 */
package com.pelnolor.fabric;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.pelnolor.item.ModAchievements;

import java.util.List;

import net.fabricmc.fabric.api.resource.conditions.v1.ResourceCondition;
import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditionType;
import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditions;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;

/**
 * A Fabric resource condition that loads an advancement only when the named settings allow it.
 */
public record FabricAdvancementSettings(List<String> settings) implements ResourceCondition {
	/**
	 * The record is built from the decoded list, and the list is read back through the settings
	 * accessor when encoding.
	 */
	public static final MapCodec<FabricAdvancementSettings> CODEC = Codec.STRING.listOf()
			.fieldOf("settings")
			.xmap(FabricAdvancementSettings::new, FabricAdvancementSettings::settings);

	public static final ResourceConditionType<FabricAdvancementSettings> TYPE = ResourceConditionType.create(
			Identifier.fromNamespaceAndPath("pelnolor", "settings"), CODEC);

	/**
	 * Makes TYPE known to Fabric's resource condition handling.
	 */
	public static void register() {
		ResourceConditions.register(TYPE);
	}

	@Override
	public ResourceConditionType<?> getType() {
		return TYPE;
	}

	@Override
	public boolean test(RegistryOps.RegistryInfoLookup registryInfo) {
		// The registry lookup is not consulted, so the answer rests only on the listed setting
		// names.
		return ModAchievements.loads(settings);
	}
}

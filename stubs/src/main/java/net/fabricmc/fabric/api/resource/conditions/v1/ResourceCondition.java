// Stand-in for Fabric API's ResourceCondition: only what this mod calls.
package net.fabricmc.fabric.api.resource.conditions.v1;

import net.minecraft.resources.RegistryOps;

/** A condition a data file names under "fabric:load_conditions"; the file loads only when all hold. */
public interface ResourceCondition {
    ResourceConditionType<?> getType();

    boolean test(RegistryOps.RegistryInfoLookup registryInfo);
}

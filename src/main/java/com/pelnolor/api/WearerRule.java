package com.pelnolor.api;

/**
 * Scales how much a wearer wears its surface. Register through
 * {@link Registrar#wearerRule(WearerRule)}.
 */
public interface WearerRule {

    /**
     * The multiplier for this wearer on this surface.
     *
     * @param wearer      the wearer
     * @param family      the family of the surface
     * @param stages      the value being scaled
     * @return the multiplier
     */
    float multiplier(Object wearer, String family, float stages);
}

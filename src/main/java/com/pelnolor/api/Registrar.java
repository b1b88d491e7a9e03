package com.pelnolor.api;

/**
 * What {@link TrmtrPlugin#register(Registrar)} hands a plugin.
 */
@ImplementedByTrmtr
public interface Registrar {

    /**
     * Registers a listener for wear steps.
     *
     * @param listener    the listener
     */
    void wearListener(WearListener listener);

    /**
     * Registers a ground rule, which decides what a wearer may wear.
     *
     * @param rule        the rule
     */
    void groundRule(GroundRule rule);

    /**
     * Registers a wearer rule, which scales how much a wearer wears.
     *
     * @param rule        the rule
     */
    void wearerRule(WearerRule rule);

    /**
     * Registers a renderer for a family.
     *
     * @param family      the family
     * @param renderer    the renderer
     */
    void renderer(String family, WearRenderer renderer);

    /**
     * Puts a data entry in from registration.
     *
     * @param key         "namespace:path"
     * @param json        the raw JSON of one entry
     */
    void data(String key, String json);
}

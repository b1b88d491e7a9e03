package com.pelnolor.api;

/**
 * A plugin registers an integration's hooks with TRMTR.
 */
public interface TrmtrPlugin {

    /**
     * Registers the hooks a plugin wants.
     *
     * @param registrar the registration
     */
    void register(Registrar registrar);
}

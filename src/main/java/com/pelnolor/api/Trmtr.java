package com.pelnolor.api;

import java.util.List;

/**
 * The root of the TRMTR API. Obtained through {@link TrmtrApi#get()}.
 */
@ImplementedByTrmtr
public interface Trmtr {

    /**
     * The version of the API this instance speaks.
     *
     * @return the version
     */
    String version();

    /**
     * Whether this instance is {@code major.minor} or later.
     *
     * @param major         the major version
     * @param minor         the minor version
     * @return true when at least that version
     */
    boolean atLeast(int major, int minor);

    /**
     * The dataset format this build understands.
     *
     * @return the format
     */
    int format();

    /**
     * The loaded families.
     *
     * @return the family ids
     */
    List<String> families();

    /**
     * Returns the query surface.
     *
     * @return the queries
     */
    Queries queries();

    /**
     * Returns the mutation surface.
     *
     * @return the actions
     */
    Actions actions();
}

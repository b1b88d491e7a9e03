package com.pelnolor.client.gui;

/**
 * Which of four pictures to show for a dimension.
 */
final class DimensionPictures {

    static final int OVERWORLD = 0, NETHER = 1, END = 2, OTHER = 3;

    private DimensionPictures() {}

    /**
     * The picture for dimension {@code id}; unknown and modded dimensions get {@link #OTHER}.
     */
    static int of(Integer id) {
        // Checked first, because the comparisons below unbox id and would throw on null.
        if (id == null) return OTHER;
        if (id == 0) return OVERWORLD;
        if (id == -1) return NETHER;
        if (id == 1) return END;
        return OTHER;
    }
}

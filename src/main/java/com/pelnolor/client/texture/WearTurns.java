package com.pelnolor.client.texture;

/**
 * The ways a worn tile can vary with its rotation, turning its picture or drawing another seed, and where its
 * turning starts.
 */
public final class WearTurns {

    private WearTurns() {
    }

    public static final String BOTH = "both";
    public static final String TURN = "turn";
    public static final String RESEED = "reseed";

    /** The modes in config order. */
    public static final String[] MODES = {BOTH, TURN, RESEED};
    public static final String START_GAME = "game";
    public static final String START_SINK = "sink";
    public static final String START_FIRST = "first";

    /** The mode a setting names, ignoring case and surrounding space; anything unrecognized reads as {@link #BOTH}. */
    public static String mode(String setting) {
        if (setting != null) {
            String trimmed = setting.trim();
            for (String mode : MODES) {
                if (mode.equalsIgnoreCase(trimmed)) {
                    // Returns the constant itself, so callers may compare with equals.
                    return mode;
                }
            }
        }
        return BOTH;
    }

    /**
     * How many seeds a tile's wear is drawn from: one when it turns in {@link #TURN} mode, otherwise one per rotation,
     * and at least one.
     */
    public static int seeds(String mode, boolean canTurn, int modelRounds) {
        // Zero or negative rounds count as one, and BOTH with four rounds gives 4 seeds.
        int all = Math.max(1, modelRounds);
        return TURN.equals(mode(mode)) && canTurn ? 1 : all;
    }

    /**
     * The seed a rotation draws from, 0 when there is only one.
     */
    public static int seed(String mode, boolean canTurn, int depth, int modelRounds) {
        int drawn = seeds(mode, canTurn, modelRounds);
        // Only the low two bits of depth count. With 4 seeds, depth 6 draws seed 2, and with 3
        // seeds, depth 3 draws seed 0.
        return drawn <= 1 ? 0 : (depth & 3) % drawn;
    }

    /**
     * The quarter turns the picture is drawn with: the rotation's, unless the tile cannot turn or the mode is
     * {@link #RESEED}.
     */
    public static int quarterTurns(String mode, boolean canTurn, int turned) {
        if (!canTurn || RESEED.equals(mode(mode))) {
            return 0;
        }
        // Masking keeps the result in 0..3, so -1 gives 3.
        return turned & 3;
    }

    /** The starts in config order. */
    public static final String[] STARTS = {"game", "sink", "first"};

    /** The start a setting names, ignoring case and surrounding space; anything unrecognized reads as "game". */
    public static String start(String setting) {
        if (setting != null) {
            String trimmed = setting.trim();
            for (String start : STARTS) {
                if (start.equalsIgnoreCase(trimmed)) {
                    // Returns the STARTS entry, which equals the matching START_ constant.
                    return start;
                }
            }
        }
        return "game";
    }

    /**
     * The quarter turns the picture is drawn with, given where turning starts. Below the top depth the rotation's own
     * turn is used; at the top depth "first" uses the rotation's, "sink" none, and "game" the game's turn.
     *
     * @param start     the {@link #STARTS} word, read through {@link #start}
     * @param depth     how deep the wear is, 0 at the top
     * @param gameTurns the game's own turn, used for the "game" start
     */
    public static int quarterTurns(String mode, boolean canTurn, int turned, String start, int depth,
            int gameTurns) {
        // Mode is checked before depth, so RESEED and unturnable tiles never turn at any depth.
        if (!canTurn || RESEED.equals(mode(mode))) {
            return 0;
        }
        if (depth > 0) {
            return turned & 3;
        }
        String when = start(start);
        if ("first".equals(when)) {
            return turned & 3;
        }
        if ("sink".equals(when)) {
            return 0;
        }
        return gameTurns & 3;
    }

    /**
     * The quarter turn that belongs to the corner a texture coordinate lies in: 0 top left, 1 bottom left,
     * 2 bottom right, 3 top right.
     */
    public static int turnOfCorner(float uMid, float vMid) {
        // Exactly 0.5 counts as the right or bottom half.
        boolean right = uMid >= 0.5f;
        boolean bottom = vMid >= 0.5f;
        if (!right && !bottom) {
            return 0;
        }
        if (!right) {
            return 1;
        }
        return bottom ? 2 : 3;
    }
}

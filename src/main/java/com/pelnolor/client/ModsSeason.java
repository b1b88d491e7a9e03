package com.pelnolor.client;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * The seasons set: which sub-season each stage stands under, reading the season through SereneSeasons' API by
 * reflection, and the fault when winter rain over the square is not read as cold.
 */
final class ModsSeason {
    private ModsSeason() {
    }

    /** The set that runs under seasons. */
    static final String SET = "seasons";
    /** The mod the set needs. */
    static final String MOD = "sereneseasons";
    /** The helper, reached by reflection only, so this compiles without the mod. */
    static final String HELPER = "sereneseasons.api.season.SeasonHelper";
    /** The helper's call for a world's season state. */
    static final String STATE = "getSeasonState";
    /** The state's accessors. */
    static final String SEASON = "getSeason";
    static final String SUB_SEASON = "getSubSeason";
    /** The season the rain is read under. */
    static final String WINTER = "WINTER";
    /** The sub-season the rain is read under. */
    static final String RAIN_SUB_SEASON = "MID_WINTER";
    /**
     * The sub-season each walk stage stands under, from the first stage on.
     */
    private static final String[] STAGE_SUB_SEASONS = {"MID_SUMMER", "MID_AUTUMN", RAIN_SUB_SEASON};
    /** The plugin's line for the square: where it is, whether it read cold, and the season. */
    static final String LINE = "Spike walk: mods - weather square=%d,%d,%d cold=%b season=%s";

    static final int WAIT_BEATS = 15;
    static final int SETTLE_BEATS = 3;

    /** Tells whether this set asks SereneSeasons for anything at all. */
    static boolean asked(String set) {
        return SET.equals(set);
    }

    /**
     * The sub-season a stage stands under, or null for a stage outside the schedule.
     */
    static String forStage(int stage) {
        // Stages 1 to 3 run summer, autumn, then MID_WINTER; stage 0 or 4 gives null.
        return stage >= 1 && stage <= STAGE_SUB_SEASONS.length ? STAGE_SUB_SEASONS[stage - 1] : null;
    }

    /**
     * The season a sub-season belongs to: the part after its last underscore, or the whole name when it has none.
     */
    static String seasonOf(String subSeason) {
        if (subSeason == null) {
            return null;
        }
        // "MID_WINTER" gives "WINTER", which is how reached matches a set sub-season against the
        // season read back.
        int cut = subSeason.lastIndexOf('_');
        return cut < 0 ? subSeason : subSeason.substring(cut + 1);
    }

    /**
     * Tells whether the season read is the one the sub-season set belongs to.
     */
    static boolean reached(String season, String subSeason) {
        return season != null && season.equals(seasonOf(subSeason));
    }

    /** A command with the sub-season filled in, lowercase. */
    static String command(String format, String subSeason) {
        // subSeason must be non-null, and the format fills one argument with it, for example
        // "mid_winter".
        return String.format(Locale.ROOT, format, subSeason.toLowerCase(Locale.ROOT));
    }

    /** The world's season, or null if it cannot be read. */
    static String seasonIn(Object world) {
        return read(world, HELPER, SEASON);
    }

    /** The world's sub-season, or null if it cannot be read. */
    static String subSeasonIn(Object world) {
        return read(world, HELPER, SUB_SEASON);
    }

    /**
     * The name of the enum an accessor gives on the helper's season state for the world, read by reflection; null on
     * any miss.
     */
    static String read(Object world, String helper, String getter) {
        if (world == null) {
            return null;
        }
        try {
            // Passing false loads the helper without running its static initialisers. The world's
            // class loader is used so the mod's classes resolve where the world's do.
            Class<?> type = Class.forName(helper, false, world.getClass().getClassLoader());
            // The state call is found by its name and its one parameter taking the world.
            for (Method each : type.getMethods()) {
                Class<?>[] takes = each.getParameterTypes();
                // getMethods lists public methods only. The call is invoked with a null target, so
                // only a static method works; an instance method throws a RuntimeException, which
                // is caught below.
                if (!STATE.equals(each.getName()) || takes.length != 1 || !takes[0].isInstance(world)) {
                    continue;
                }
                Object state = each.invoke(null, world);
                if (state == null) {
                    return null;
                }
                // The accessor is looked up on the declared state type. Anything that is not an
                // enum gives null.
                Object said = each.getReturnType().getMethod(getter).invoke(state);
                return said instanceof Enum ? ((Enum<?>) said).name() : null;
            }
            return null;
        } catch (ReflectiveOperationException absent) {
            return null;
        } catch (LinkageError | RuntimeException damaged) {
            return null;
        }
    }

    /** Why the season could not be read. */
    static String unread(boolean loaded) {
        return loaded
                ? "sereneseasons is loaded and " + HELPER + "." + STATE + " could not be read, so its API has moved"
                : "sereneseasons is not loaded in this game, so no season can be set";
    }

    /**
     * Tells whether the weather settled: winter, and raining.
     */
    static boolean settled(String season, boolean raining) {
        // The season name must be exactly "WINTER".
        return WINTER.equals(season) && raining;
    }

    /** The plugin's line as one string. */
    static String line(int x, int y, int z, boolean cold, String season) {
        return String.format(Locale.ROOT, LINE, x, y, z, cold, season);
    }

    /**
     * The fault in the winter rain over the square, or null when it is winter, raining and read as cold.
     */
    static String fault(String season, boolean raining, boolean cold) {
        // Checks run in order: the season is readable, it is winter, it rains, and only then
        // whether the rain read as cold.
        if (season == null) {
            return "the season could not be read through " + HELPER;
        }
        if (!WINTER.equals(season)) {
            return "the season reads " + season + " after it was set to " + RAIN_SUB_SEASON;
        }
        if (!raining) {
            return "the rain was forced and the world does not say it is raining";
        }
        if (!cold) {
            return "winter rain over the square read as rain, so Weather did not ask the sky where seasons are";
        }
        return null;
    }
}

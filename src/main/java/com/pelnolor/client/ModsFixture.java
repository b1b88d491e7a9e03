package com.pelnolor.client;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The fixture the social-mods walk builds its rows from, and the checks its photographs and counts are judged by,
 * kept clear of Minecraft so they run without a game.
 */
public final class ModsFixture {
    /** Where the fixture file is, under the game folder. */
    public static final String FILE = "config/trmtr-mods-fixture.json";

    /** The set the walk stands in without a file, or when the file names none. */
    public static final String PLAIN = "plain";

    /** The set that photographs from far away. */
    public static final String FAR = "far";

    /** The rows one frame carries. */
    public static final int PER_FRAME = 4;

    /** The walk's stages. */
    public static final int STAGES = 3;

    /** The picture index the second stage is photographed at. */
    public static final int PAST_WALL = PER_FRAME;

    /** One row of the fixture: a block, what stands on it, and the picture it is photographed at. */
    public static final class Row {
        /** The selector as the file writes it. */
        public final String selector;

        /** The block or item's id, without any metadata. */
        public final String id;

        /** The metadata value, or zero when the name carried none. */
        public final int meta;

        /** The selector of what stands on the row's block, or null where nothing does. */
        public final String plant;

        /** The plant's id, or null where there is no plant. */
        public final String plantId;

        /** The plant's metadata value, or zero where there is no plant or the name carried none. */
        public final int plantMeta;

        /** The picture index the last stage is photographed at, or -1 for the last picture. */
        public final int deep;

        /**
         * Both parses run on the selector here, so a third part that is not a number throws
         * IllegalArgumentException when the fixture is built, not during the walk. For example,
         * "minecraft:wool:14" gives id "minecraft:wool" and meta 14, and "minecraft:grass" gives
         * meta 0. A null plant skips both parses.
         */
        Row(String selector, String plant, int deep) {
            this.selector = selector;
            this.id = idOf(selector);
            this.meta = metaOf(selector);
            this.plant = plant;
            this.plantId = plant == null ? null : idOf(plant);
            this.plantMeta = plant == null ? 0 : metaOf(plant);
            this.deep = deep;
        }
    }

    /** Which set the walk runs: {@link #PLAIN}, {@link #FAR} or whatever the file names. */
    public final String set;

    /** The rows the walk builds. */
    public final List<Row> rows;

    private ModsFixture(String set, List<Row> rows) {
        this.set = set;
        // This is a read-only view over the list passed in, so callers cannot add or drop rows
        // through this field.
        this.rows = Collections.unmodifiableList(rows);
    }

    /**
     * The id a selector names: its first two colon-separated parts, or the whole selector when it has fewer.
     */
    static String idOf(String selector) {
        // String.split drops trailing empty parts, and anything past the third part is ignored:
        // "a:b:3:x" gives id "a:b". A selector with no colon is its own id.
        String[] parts = selector.split(":");
        return parts.length < 2 ? selector : parts[0] + ":" + parts[1];
    }

    /** The metadata value a selector names after its id, or zero when it names none; a non-number there is an error. */
    static int metaOf(String selector) {
        String[] parts = selector.split(":");
        if (parts.length < 3) {
            return 0;
        }
        try {
            // Only the third part is parsed, and Integer.parseInt accepts a sign, so "a:b:-1"
            // gives meta -1.
            return Integer.parseInt(parts[2]);
        } catch (NumberFormatException wrong) {
            throw new IllegalArgumentException("the selector " + selector
                    + " has no metadata value after its name");
        }
    }

    /** The rows built from the plain pairs: a selector and what stands on it. */
    private static List<Row> plainRows(String[][] plain) {
        List<Row> rows = new ArrayList<>();
        for (String[] each : plain) {
            // Each pair needs two entries, and the second may be null for no plant. Plain rows
            // always photograph their last stage at the last picture.
            rows.add(new Row(each[0], each[1], -1));
        }
        return rows;
    }

    /** The fixture without a file: the plain set and the plain rows. */
    public static ModsFixture plain(String[][] plain) {
        return new ModsFixture(PLAIN, plainRows(plain));
    }

    /**
     * The fixture a file's text makes: the set it names, plain when it names none, and the blocks it lists, or the
     * plain rows when it lists none.
     */
    public static ModsFixture read(String text, String[][] plain) {
        JsonObject file;
        try {
            // Gson gives null rather than throwing for empty or blank text, hence the null check
            // below.
            file = new Gson().fromJson(text, JsonObject.class);
        } catch (JsonParseException wrong) {
            throw new IllegalArgumentException("not JSON: " + wrong.getMessage());
        }
        if (file == null) {
            throw new IllegalArgumentException("the file is empty");
        }
        JsonElement named = file.get("set");
        // Lowercasing in Locale.ROOT lets "FAR" match FAR under any default locale. Names other
        // than plain and far pass through unchanged.
        String set = named == null ? PLAIN : named.getAsString().toLowerCase(Locale.ROOT);
        List<Row> rows = new ArrayList<>();
        JsonElement blocks = file.get("blocks");
        if (blocks != null) {
            if (!blocks.isJsonArray()) {
                throw new IllegalArgumentException("blocks is not a list");
            }
            for (JsonElement each : blocks.getAsJsonArray()) {
                rows.add(row(each));
            }
        }
        // An absent or empty blocks list falls back to the plain rows but keeps the file's set, so
        // a file holding only "set": "far" runs the far set over the plain rows.
        return new ModsFixture(set, rows.isEmpty() ? plainRows(plain) : rows);
    }

    /** One row the file wrote: its id, and its plant and stage where given. */
    private static Row row(JsonElement each) {
        // Only id is required. plant is optional, and a missing stage becomes -1, the last
        // picture.
        if (!each.isJsonObject() || !each.getAsJsonObject().has("id")) {
            throw new IllegalArgumentException("a row has no id: " + each);
        }
        JsonObject row = each.getAsJsonObject();
        return new Row(row.get("id").getAsString(),
                row.has("plant") ? row.get("plant").getAsString() : null,
                row.has("stage") ? row.get("stage").getAsInt() : -1);
    }

    /** The fixture in a game: the file's when it is there, the plain one when it is not. */
    public static ModsFixture of(File game, String[][] plain) throws IOException {
        File file = new File(game, FILE);
        // Only a missing file, or a directory at that path, falls back to the plain fixture. A
        // file that is there but does not parse throws.
        if (!file.isFile()) {
            return plain(plain);
        }
        return read(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), plain);
    }

    /** Whether the walk runs the far set. */
    public boolean far() {
        return FAR.equals(set);
    }

    /** The angle in degrees of a line rising {@code up} over {@code across}. */
    public static float pitchToward(double up, double across) {
        // atan2 copes with across being zero (up 1, across 0 gives 90). Up 1 over across 1 gives
        // 45, and a negative up gives a downward angle.
        return (float) Math.toDegrees(Math.atan2(up, across));
    }

    /** The frames the rows fill, {@link #PER_FRAME} to a frame. */
    public int frames() {
        // Ceiling division: 0 rows give 0 frames, 4 give 1, 5 give 2.
        return (rows.size() + PER_FRAME - 1) / PER_FRAME;
    }

    /** The column of a row in its own frame. */
    public static int column(int row) {
        // Row 5 stands in column 1 of frame 1.
        return row % PER_FRAME;
    }

    /** The frame a row stands in. */
    public static int frame(int row) {
        return row / PER_FRAME;
    }

    /**
     * The picture index a stage is photographed at in a sequence of {@code length}: the second at stage 1 or below,
     * {@link #PAST_WALL} at stage 2, and the row's own or the last one after.
     */
    public static int index(int stage, int length, int deep) {
        // A sequence of 0 or 1 pictures makes every stage read picture 0. With length 3: stage 1
        // gives 1, stage 2 gives min(4, 2) = 2, and stage 3 gives 2 whether deep is -1 or 5.
        int last = Math.max(0, length - 1);
        if (stage <= 1) {
            return Math.min(1, last);
        }
        if (stage == 2) {
            return Math.min(PAST_WALL, last);
        }
        return deep < 0 ? last : Math.min(deep, last);
    }

    /**
     * The shot's name: the set and stage, and from the second frame on the frame counted from one.
     */
    public String shot(int stage, int frame) {
        // Frame 0 adds nothing, so the first frame's name stays "far-1"; frame 1 gives "far-1-p2".
        return set + "-" + stage + (frame == 0 ? "" : "-p" + (frame + 1));
    }

    /**
     * Whether the walk holds for a row: it has no family, or its ghost is there.
     */
    public static boolean holds(String family, boolean ghost) {
        // Null and "none" both count as having no family, so only a row with a family needs its
        // ghost.
        return family == null || NO_FAMILY.equals(family) || ghost;
    }

    /** The family a row without one carries. */
    public static final String NO_FAMILY = "none";

    public static final String GHOST = "ghost";

    public static final String UNWORN = "unworn";

    /** How long the walk waits for the ghosts of rows still unworn. */
    public static final int GHOST_WAIT_SECONDS = 20;

    /** How long the walk waits for Distant Horizons to say what it holds. */
    public static final int FAR_READING_SECONDS = 30;

    /** The ids that name this mod's ghost. */
    private static final String[] GHOST_IDS = {"pelnolor:ghost", "pelnolor:ghost_stair"};

    /**
     * Whether the walk still waits for ghosts: only while some row is unworn, and only for the allowance.
     */
    public static boolean waitsForGhosts(int unworn, int waited) {
        // The wait ends once no row is unworn or once waited reaches 20, whichever comes first.
        return unworn > 0 && waited < GHOST_WAIT_SECONDS;
    }

    /**
     * The fault for the rows still unworn when the wait runs out, or null when there are none.
     */
    public static String unwornFault(List<String> unworn) {
        // Null and an empty list both mean no fault.
        if (unworn == null || unworn.isEmpty()) {
            return null;
        }
        return unworn.size() + " row(s) with a family still unworn in this client after "
                + GHOST_WAIT_SECONDS + " seconds waiting for their ghosts: " + String.join(", ", unworn);
    }

    /** Whether the walk still waits for Distant Horizons' answer. */
    public static boolean farReadingWaits(String answer, int waited) {
        return answer == null && waited < FAR_READING_SECONDS;
    }

    /** The fault when Distant Horizons gave no answer in time. */
    public static String farUnanswered(String when) {
        return "Distant Horizons did not say what it holds at the band's middle within " + FAR_READING_SECONDS
                + " seconds of being asked " + when + ", so its own data could not be read";
    }

    /** What the readers below give when there is no color to read. */
    public static final int NO_PICTURE = -1;

    /**
     * How far apart in a channel the band must read from the grass to count as a second color.
     */
    public static final int FAR_BAND_STEP = 30;

    /** The range of how many times its worn map color the band may read. */
    public static final double FAR_SHADE_LEAST = 0.6, FAR_SHADE_MOST = 1.3;

    /** The most a channel of the band may miss its scaled worn color by. */
    public static final int FAR_WORN_SLACK = 16;

    /** The brightest channel a far line may read. */
    public static final int FAR_LINE_BRIGHTEST = 80;

    /** How many remembered squares may be forgotten as the camera moves away. */
    public static final int FAR_FORGOTTEN_MOST = 8;

    /** Whether what Distant Horizons holds names this mod's ghost: its id is read before any _STATE_ or space. */
    public static boolean namesGhost(String held) {
        if (held == null) {
            return false;
        }
        // "_STATE_" is looked for first and a space only when it is absent.
        // "pelnolor:ghost_stair_STATE_{...}" and "pelnolor:ghost facing" both cut to a listed id.
        // The match is exact, so a longer id that merely starts with one does not count.
        int end = held.indexOf("_STATE_");
        if (end < 0) {
            end = held.indexOf(' ');
        }
        String id = end < 0 ? held : held.substring(0, end);
        for (String ghost : GHOST_IDS) {
            if (ghost.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The fault when Distant Horizons holds something other than this mod's ghost at the band's middle.
     */
    public static String farHeldFault(String held) {
        if (namesGhost(held)) {
            return null;
        }
        // A null answer also lands here, and the report then reads "holds null".
        return "Distant Horizons holds " + held + " at the band's middle from far away, not this mod's ghost,"
                + " so far terrain draws no wear there";
    }

    /**
     * The fault when the band's middle does not read apart from the grass beside it in the far photograph.
     */
    public static String farBandFault(int band, int grass) {
        if (band == NO_PICTURE || grass == NO_PICTURE) {
            return "the far photograph could not be read for the band";
        }
        // The largest single-channel difference decides, not the sum, and the top byte is masked
        // off. Band (120,90,60) against grass (100,140,50) differs by 50 in green, which is over
        // 30, so it passes.
        int apart = Math.max(Math.abs((band >> 16 & 0xff) - (grass >> 16 & 0xff)),
                Math.max(Math.abs((band >> 8 & 0xff) - (grass >> 8 & 0xff)),
                        Math.abs((band & 0xff) - (grass & 0xff))));
        if (apart > FAR_BAND_STEP) {
            return null;
        }
        return "the band is not in the far photograph: its middle reads " + said(band) + " and the grass beside it "
                + said(grass) + ", " + apart + " apart, where the band is a second color more than "
                + FAR_BAND_STEP + " apart";
    }

    /**
     * The fault when the band is not drawn as a shade of the worn color the client's record gives the square.
     */
    public static String farWornFault(int band, int worn) {
        if (band == NO_PICTURE) {
            return "the far photograph could not be read for the band";
        }
        // Any negative value counts as no worn color, not only NO_PICTURE, so a color carrying an
        // alpha byte of 0x80 or more is refused here as well.
        if (worn < 0) {
            return "no worn color was read at the band's middle while this client held its record";
        }
        int[] b = {band >> 16 & 0xff, band >> 8 & 0xff, band & 0xff};
        int[] w = {worn >> 16 & 0xff, worn >> 8 & 0xff, worn & 0xff};
        // shade is the scale that best fits the worn color to the band: dot / self. Worn
        // (100,80,60) and band (80,64,48) give 16000 / 20000 = 0.8 with 0 off, which passes. A
        // black worn color makes self zero, so shade is 0 and the check fails.
        double dot = 0, self = 0;
        for (int i = 0; i < 3; i++) {
            dot += (double) b[i] * w[i];
            self += (double) w[i] * w[i];
        }
        double shade = self == 0 ? 0 : dot / self;
        int off = 0;
        for (int i = 0; i < 3; i++) {
            off = Math.max(off, (int) Math.round(Math.abs(b[i] - shade * w[i])));
        }
        if (shade >= FAR_SHADE_LEAST && shade <= FAR_SHADE_MOST && off <= FAR_WORN_SLACK) {
            return null;
        }
        return "the band is not drawn in its worn color: its middle reads " + said(band) + ", "
                + String.format(Locale.ROOT, "%.2f", shade) + " times the map color " + said(worn)
                + " its record gives it, " + off + " off in a channel, where it is "
                + FAR_SHADE_LEAST + " to " + FAR_SHADE_MOST + " times it and no more than "
                + FAR_WORN_SLACK + " off";
    }

    /** A color as the reports write it. */
    public static String said(int color) {
        if (color == NO_PICTURE) {
            return "nothing";
        }
        return "(" + (color >> 16 & 0xff) + "," + (color >> 8 & 0xff) + "," + (color & 0xff) + ")";
    }

    /**
     * The mean color of the pixels, or {@link #NO_PICTURE} when there are none.
     */
    public static int meanColor(int[] pixels) {
        if (pixels == null || pixels.length == 0) {
            return NO_PICTURE;
        }
        long r = 0, g = 0, b = 0;
        for (int each : pixels) {
            r += each >> 16 & 0xff;
            g += each >> 8 & 0xff;
            b += each & 0xff;
        }
        int n = pixels.length;
        // The top byte is left zero, so a mean is never -1 and cannot be mistaken for NO_PICTURE.
        return (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
    }

    /**
     * The screen columns an east span covers, at the field of view and at one a tenth wider: the narrower of the
     * two.
     */
    public static int[] farSpan(double eastFrom, double eastTo, double along, int width, int height, double fovDegrees) {
        // The larger start and the smaller end keep only the columns both fields of view agree on,
        // since the wider one pulls every column toward the centre. along must be positive: zero
        // divides to infinity, and a negative value flips the sides.
        double from = Math.max(column(eastFrom, along, width, height, fovDegrees),
                column(eastFrom, along, width, height, fovDegrees * 1.1));
        double to = Math.min(column(eastTo, along, width, height, fovDegrees),
                column(eastTo, along, width, height, fovDegrees * 1.1));
        // Only whole columns are kept, so from 100.2 to 140.0 gives {101, 139}. A span narrower
        // than a column comes out with its end before its start.
        return new int[]{(int) Math.ceil(from), (int) Math.floor(to) - 1};
    }

    /**
     * The screen columns an east span covers at either field of view: the wider of the two.
     */
    public static int[] farSpanEither(double eastFrom, double eastTo, double along,
                                      int width, int height, double fovDegrees) {
        double from = Math.min(column(eastFrom, along, width, height, fovDegrees),
                column(eastFrom, along, width, height, fovDegrees * 1.1));
        double to = Math.max(column(eastTo, along, width, height, fovDegrees),
                column(eastTo, along, width, height, fovDegrees * 1.1));
        return new int[]{(int) Math.ceil(from), (int) Math.floor(to) - 1};
    }

    /**
     * The darkest color of a set, skipping {@link #NO_PICTURE}, or {@link #NO_PICTURE} when there is none.
     */
    public static int darkest(int[] colors) {
        // Darkness is the sum of the three channels, and on a tie the first color seen is kept.
        int found = NO_PICTURE, least = Integer.MAX_VALUE;
        if (colors == null) {
            return found;
        }
        for (int each : colors) {
            if (each != NO_PICTURE) {
                int sum = (each >> 16 & 0xff) + (each >> 8 & 0xff) + (each & 0xff);
                if (sum < least) {
                    least = sum;
                    found = each;
                }
            }
        }
        return found;
    }

    /**
     * The fault when the far line does not read dark in every channel and darker than the grass beside it.
     */
    public static String farLineFault(int line, int grass) {
        if (line == NO_PICTURE || grass == NO_PICTURE) {
            return "the far photograph could not be read for the line";
        }
        int brightest = Math.max(line >> 16 & 0xff, Math.max(line >> 8 & 0xff, line & 0xff));
        // darker is the largest drop in any one channel. It is negative when the line is lighter
        // than the grass everywhere, so both conditions below must hold.
        int darker = Math.max((grass >> 16 & 0xff) - (line >> 16 & 0xff),
                Math.max((grass >> 8 & 0xff) - (line >> 8 & 0xff), (grass & 0xff) - (line & 0xff)));
        if (brightest <= FAR_LINE_BRIGHTEST && darker > FAR_BAND_STEP) {
            return null;
        }
        return "the line is not drawn dark in the far photograph: its darkest column reads " + said(line)
                + " and the grass " + said(grass) + ", where the map's darkened earth reads no channel above "
                + FAR_LINE_BRIGHTEST + " and more than " + FAR_BAND_STEP + " darker than the grass,"
                + " as (45,32,28) does";
    }

    /**
     * The fault when more remembered squares were forgotten than the allowance.
     */
    public static String farForgottenFault(int forgotten) {
        if (forgotten <= FAR_FORGOTTEN_MOST) {
            return null;
        }
        return forgotten + " remembered square(s) forgotten as the camera moved away, where nothing heals and "
                + FAR_FORGOTTEN_MOST + " at most may go, so far terrain loses the wear it was given";
    }

    /** The screen column a point {@code east} across and {@code along} ahead falls on, through a pinhole. */
    private static double column(double east, double along, int width, int height, double fovDegrees) {
        // Focal length comes from the height, so fovDegrees is taken as the vertical field of
        // view. Height 480 at 90 degrees gives a focal of 240, and width 640 with east 1 and along
        // 2 gives column 320 + 120 = 440.
        double focal = (height / 2.0) / Math.tan(Math.toRadians(fovDegrees) / 2.0);
        return width / 2.0 + focal * east / along;
    }

    /**
     * The far shot's name suffix for each switch state.
     */
    private static final String[] FAR_SWITCH_SHOTS = {"", "-off", "-on"};

    /**
     * The switch states of the far shots: first, overlay off, overlay on.
     */
    public static final int FAR_FIRST = 0, FAR_OFF = 1, FAR_ON = 2;

    /**
     * The far shot's name for a switch state, so the shots never overwrite one another.
     */
    public String farShot(int switched) {
        // The far shots always take stage 1 and frame 0, so the set "far" gives "far-1",
        // "far-1-off" and "far-1-on". A switched value outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        return shot(1, 0) + FAR_SWITCH_SHOTS[switched];
    }

    /**
     * The fault in the plugin's switch counts read before and after the switches: switches, draws, kept clears and
     * healed squares.
     */
    public static String farSwitchFault(int[] before, int[] now, int switches) {
        if (before == null || now == null || before.length < 4 || now.length < 4) {
            return "the plugin's switch counts were not read before and after the switch";
        }
        List<String> wrong = new ArrayList<>();
        // The counts are running totals, so only the difference across the switches is judged. The
        // indexes are 0 switches, 1 draws, 2 kept clears and 3 healed squares.
        int switched = now[0] - before[0], drawn = now[1] - before[1];
        int kept = now[2] - before[2], healed = now[3] - before[3];
        if (switched != switches) {
            wrong.add("the overlay switched " + switched + " time(s) where it was switched " + switches);
        }
        if (drawn != switches) {
            wrong.add("far terrain drawn again " + drawn + " time(s) where the overlay was switched " + switches);
        }
        // Exactly one kept clear is required, however many switches were made.
        if (kept != 1) {
            wrong.add(kept + " clear(s) kept as the switch's answer where the one hello saying off"
                    + " is answered by one");
        }
        if (healed != 0) {
            wrong.add(healed + " square(s) forgotten as healed where switching the overlay heals nothing");
        }
        return wrong.isEmpty() ? null : String.join("; ", wrong);
    }

    /**
     * The fault when the band still reads its worn color or the line still reads dark with the overlay switched off.
     */
    public static String farOffFault(int band, int line, int grass, int worn) {
        if (band == NO_PICTURE || line == NO_PICTURE || grass == NO_PICTURE) {
            return "the far photograph with the overlay switched off could not be read for the band and the line";
        }
        if (worn < 0) {
            return "no worn color was read at the band's middle so switched off there is nothing to differ from";
        }
        List<String> wrong = new ArrayList<>();
        // The on-checks are reused and inverted, so on and off are judged by the same thresholds:
        // passing the worn check here is the fault.
        if (farWornFault(band, worn) == null) {
            wrong.add("the band still reads its worn color with the overlay switched off: its middle reads "
                    + said(band) + " against the map color " + said(worn) + " its record gave it");
        }
        if (farLineFault(line, grass) == null) {
            wrong.add("the line is still drawn dark with the overlay switched off: its darkest column reads "
                    + said(line) + " and the grass " + said(grass));
        }
        return wrong.isEmpty() ? null : String.join("; ", wrong);
    }
}

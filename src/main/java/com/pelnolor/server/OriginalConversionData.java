package com.pelnolor.server;

import com.pelnolor.Trmt;
import com.pelnolor.original.OriginalChunk;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/// A per-world record of how much of a world made with The Roads More Travelled has been carried across:
/// how many chunks and worn squares, since when, and whether an operator has been told at join.
public class OriginalConversionData extends SavedData {
    /// The name an older edition saved this record under, read back as a legacy file.
    public static final String NAME = "pelnolor_original_conversion";
    /// The join notice, split around the number of squares carried across so far.
    static final String TOLD_BEFORE = "This world was made with The Roads More Travelled. Its worn paths are carried"
            + " over as each part of the world loads (";
    static final String TOLD_AFTER = " so far). Keep a copy of the world from before today if you may go back to that mod.";

    /// When the first conversion in this world was recorded.
    private long firstMillis;
    /// Chunks that had been converted when they loaded, counted as they did.
    private long chunks;
    /// Worn squares carried across in those chunks.
    private long squares;
    /// Whether an operator's join has been told about any of this yet.
    private boolean told;

    /**
     * Stored as a compound tag through read and save, so the file holds the same four keys load
     * and save use, under the id "original_conversion" rather than NAME.
     */
    static final SavedDataType<OriginalConversionData> TYPE = new SavedDataType<>(
            SavedDataFiles.id("original_conversion"), OriginalConversionData::new,
            CompoundTag.CODEC.xmap(OriginalConversionData::read, held -> held.save(new CompoundTag())), null);

    /// The record for this world, or null when there is no server or overworld, or no record has been written.
    public static OriginalConversionData find(MinecraftServer server) {
        ServerLevel overworld = server == null ? null : server.overworld();
        if (overworld == null) {
            return null;
        }
        return SavedDataFiles.find(overworld, TYPE, NAME, OriginalConversionData::read);
    }

    /// Write down whatever the converter has carried across since the last time it was read. Nothing is written
    /// when nothing was carried across.
    public static void record(MinecraftServer server) {
        // The counts are taken before the world is checked, so with no overworld or no storage
        // they are dropped rather than kept for later. taken[0] is chunks and taken[1] is squares,
        // as add takes them.
        long[] taken = OriginalChunk.takeUnrecorded();
        if (taken[0] == 0L && taken[1] == 0L) {
            return;
        }
        ServerLevel overworld = server == null ? null : server.overworld();
        if (overworld == null) {
            return;
        }
        OriginalConversionData data = SavedDataFiles.computeIfAbsent(overworld, TYPE, NAME, OriginalConversionData::read);
        if (data == null) {
            return;
        }
        // A firstMillis of 0 means nothing has been recorded yet, and that is also what load gives
        // when "first" is missing.
        boolean first = data.firstMillis == 0L;
        data.add(taken[0], taken[1], System.currentTimeMillis());
        if (first) {
            // Logged once, when the first conversion in this world is recorded.
            Trmt.LOG.info("This world was made with The Roads More Travelled: its worn blocks are being converted to"
                    + " this mod's wear as each chunk loads ({} so far). conversion.enabled in the settings turns it"
                    + " off; an operator is told at join.", plural(data.squares, "square"));
        }
    }

    /// The server has stopped: whatever was converted but not yet recorded is dropped.
    public static void serverStopped() {
        // The counts are held outside any world, so they are cleared here and cannot be added to
        // the world the next server in this process opens.
        OriginalChunk.takeUnrecorded();
    }

    /// Tell an operator, or the single-player owner, about the conversion at join, until it has been told once.
    public static void tellAtJoin(Player player) {
        if (!(player instanceof ServerPlayer joined)) {
            return;
        }
        MinecraftServer server = joined.level().getServer();
        if (server == null) {
            return;
        }
        // Only gamemaster-level operators or the single-player owner get the notice. Other players
        // neither record nor mark anything.
        if (!joined.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)
                && !server.isSingleplayerOwner(joined.nameAndId())) {
            return;
        }
        // Whatever has been converted since it was last written down goes in before this is judged.
        record(server);
        OriginalConversionData data = find(server);
        if (data == null || data.told) {
            return;
        }
        if (Notices.say(joined, Notices.line(toldLine(data.squares), ChatFormatting.GRAY, true))) {
            // Marked told only once the notice was sent, so a join that missed it is told again next time.
            data.markTold();
        }
    }

    /// The notice told at join, with the number of worn squares carried across.
    public static String toldLine(long squares) {
        // For example, 1 gives "(1 square so far)" and 0 gives "(0 squares so far)".
        return TOLD_BEFORE + plural(squares, "square") + TOLD_AFTER;
    }

    /// A status line about the conversion, or null when there is no record. What was converted up to now is
    /// recorded first.
    public static String statusLine(MinecraftServer server) {
        record(server);
        OriginalConversionData data = find(server);
        if (data == null) {
            return null;
        }
        return "  converted from The Roads More Travelled: " + plural(data.chunks, "chunk") + ", "
                + plural(data.squares, "worn square") + " since "
                + DateTimeFormatter.ISO_LOCAL_DATE
                .format(Instant.ofEpochMilli(data.firstMillis).atZone(ZoneId.systemDefault()))
                + (data.told ? ", an operator told" : ", no operator told yet");
    }

    // The count and the noun, with an "s" unless the count is one.
    static String plural(long count, String noun) {
        // Only exactly one drops the "s", so 0 gives "0 chunks".
        return count + " " + noun + (count == 1 ? "" : "s");
    }

    /**
     * Counts build up across restarts. The time is kept only from the first call, and setDirty has
     * the storage write the record at its next save.
     */
    void add(long chunksMore, long squaresMore, long now) {
        if (firstMillis == 0L) {
            firstMillis = now;
        }
        chunks += chunksMore;
        squares += squaresMore;
        setDirty();
    }

    void markTold() {
        // Returns early so a second call does not mark the record dirty again.
        if (told) {
            return;
        }
        told = true;
        setDirty();
    }

    public long chunks() {
        return chunks;
    }

    public long squares() {
        return squares;
    }

    public long firstMillis() {
        return firstMillis;
    }

    public boolean told() {
        return told;
    }

    static OriginalConversionData read(CompoundTag tag) {
        OriginalConversionData data = new OriginalConversionData();
        data.load(tag);
        return data;
    }

    void load(CompoundTag tag) {
        // A missing key reads as 0 or false, so a record without a field loads as never converted
        // or never told.
        firstMillis = tag.getLongOr("first", 0L);
        chunks = tag.getLongOr("chunks", 0L);
        squares = tag.getLongOr("squares", 0L);
        told = tag.getBooleanOr("told", false);
    }

    /**
     * Fills and returns the tag it is given. The codec passes in a fresh one.
     */
    public CompoundTag save(CompoundTag tag) {
        tag.putLong("first", firstMillis);
        tag.putLong("chunks", chunks);
        tag.putLong("squares", squares);
        tag.putBoolean("told", told);
        return tag;
    }
}

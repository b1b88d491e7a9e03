package com.pelnolor.server;

import com.pelnolor.Trmt;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.SavedDataStorage;

/// Saved data lookups that also read back a file an older edition saved under its own name. The data moves
/// into the server's storage; the old file is left in place.
final class SavedDataFiles {
    private SavedDataFiles() {
    }

    /// The server's saved-data storage, or null when the world is not a server level or has no server.
    static SavedDataStorage storage(Level world) {
        if (!(world instanceof ServerLevel)) {
            return null;
        }
        MinecraftServer server = ((ServerLevel) world).getServer();
        return server == null ? null : server.getDataStorage();
    }

    /// An identifier in this mod's namespace.
    static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("pelnolor", path);
    }

    /// The data of this type in this world, from its own file when there is one and from the old edition's
    /// file otherwise, made empty when there is neither. Null when there is no storage.
    static <T extends SavedData> T computeIfAbsent(Level world, SavedDataType<T> type, String legacyName,
            Function<CompoundTag, T> fromLegacy) {
        SavedDataStorage storage = storage(world);
        if (storage == null) {
            return null;
        }
        // The record under its own id always wins. Once the legacy record has been set, later
        // calls find it here and do not read the old file again.
        T held = storage.get(type);
        if (held != null) {
            return held;
        }
        // This cast holds, because storage is non-null only for a ServerLevel that has a server.
        MinecraftServer server = ((ServerLevel) world).getServer();
        Path old = server.getWorldPath(LevelResource.DATA).resolve(legacyName + ".dat");
        if (Files.isRegularFile(old)) {
            try {
                // The old file holds the record under "data".
                CompoundTag whole = readTag(old);
                // A file with no "data" compound gives an empty record, with every field at its
                // default.
                T carried = fromLegacy.apply(whole.getCompoundOrEmpty("data"));
                // Put into the storage at once; the old file is left where it is.
                storage.set(type, carried);
                Trmt.LOG.info("Read {} from {}, as an older edition saved it; it is saved as {} from now on.",
                        legacyName, old.getFileName(), type.id());
                return carried;
            } catch (Exception e) {
                Trmt.error("Could not read {} as an older edition saved it; starting it afresh", old, e);
            }
        }
        return storage.computeIfAbsent(type);
    }

    /// The data of this type in this world when it already exists, read from the old edition's file when that
    /// is where it is. Null where there is neither, and filing nothing new just to answer.
    static <T extends SavedData> T find(Level world, SavedDataType<T> type, String legacyName,
            Function<CompoundTag, T> fromLegacy) {
        SavedDataStorage storage = storage(world);
        if (storage == null) {
            return null;
        }
        T held = storage.get(type);
        if (held != null) {
            return held;
        }
        Path old = ((ServerLevel) world).getServer().getWorldPath(LevelResource.DATA).resolve(legacyName + ".dat");
        // The storage is consulted only when the old file exists. With neither file present, null
        // comes back and no empty record is created.
        return Files.isRegularFile(old) ? computeIfAbsent(world, type, legacyName, fromLegacy) : null;
    }

    /// A file read as NBT, gzip-compressed or not, told apart by the gzip header.
    static CompoundTag readTag(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            // A pushback of two bytes lets both header bytes be put back, so the NBT reader sees
            // the file from its first byte.
            try (PushbackInputStream stream = new PushbackInputStream(new BufferedInputStream(in), 2)) {
                byte[] header = new byte[2];
                // Fewer than two bytes may come back, or -1 from an empty file. Only a full
                // two-byte header can count as gzip.
                int read = stream.read(header, 0, 2);
                // header[0] is the low byte and header[1] the high byte, so the two gzip magic
                // bytes in file order form the one number that is compared.
                boolean gzip = read == 2 && ((header[1] & 0xFF) << 8 | header[0] & 0xFF) == 35615;
                // Unreading a count of -1 would throw. An empty file therefore pushes nothing back
                // and reaches the plain reader at end of stream.
                if (read > 0) {
                    stream.unread(header, 0, read);
                }
                if (gzip) {
                    return NbtIo.readCompressed(stream, NbtAccounter.unlimitedHeap());
                }
                try (DataInputStream data = new DataInputStream(stream)) {
                    return NbtIo.read(data);
                }
            }
        }
    }
}

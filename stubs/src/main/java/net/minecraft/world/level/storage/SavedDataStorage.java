// Stand-in for the game's SavedDataStorage: holds saved data by type, reads it from and writes it to
// data/<namespace>/<path>.dat (gzipped NBT, the value under "data").
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class SavedDataStorage {
    private final Path folder;
    private final Map<SavedDataType<?>, SavedData> held = new LinkedHashMap<>();

    public SavedDataStorage(Path folder) {
        this.folder = folder;
    }

    private Path fileOf(SavedDataType<?> type) {
        return folder.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".dat");
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        T data = (T) held.get(type);
        if (data == null) {
            Path file = fileOf(type);
            if (Files.isRegularFile(file)) {
                try {
                    CompoundTag whole = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
                    // Decodes the stored value as it is, and the type's dataFixType is never used,
                    // whereas the game's storage upgrades older saved data through the data fixer
                    // first.
                    data = type.codec().decode(whole.get("data"));
                    held.put(type, data);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return data;
    }

    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = get(type);
        if (data == null) {
            data = type.constructor().get();
            set(type, data);
        }
        return data;
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        held.put(type, data);
        data.setDirty();
    }

    /** Writes every piece marked dirty. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void saveAndJoin() {
        for (Map.Entry<SavedDataType<?>, SavedData> e : held.entrySet()) {
            if (!e.getValue().isDirty()) {
                continue;
            }
            SavedDataType type = e.getKey();
            CompoundTag whole = new CompoundTag();
            whole.put("data", (Tag) type.codec().encode(e.getValue()));
            try {
                Path file = fileOf(type);
                Files.createDirectories(file.getParent());
                // Writes on the calling thread, and the file holds no data version beside "data",
                // unlike the game's storage, which writes in the background and stamps each file.
                NbtIo.writeCompressed(whole, file);
            } catch (IOException failed) {
                throw new UncheckedIOException(failed);
            }
            e.getValue().setDirty(false);
        }
    }
}

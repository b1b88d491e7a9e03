// Stand-in for the game's RegionFileStorage: a level's chunk tags in region files r.X.Z.mca, 32x32 chunks each:
// two 4096-byte header sectors (locations, timestamps), then each chunk as length, kind 2 (zlib) and data, in whole sectors.
package net.minecraft.world.level.chunk.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.ChunkPos;

public final class RegionFileStorage {
    private static final int SECTOR = 4096;

    private final Path folder;

    public RegionFileStorage(Path folder) {
        this.folder = folder;
    }

    private Path file(int regionX, int regionZ) {
        return folder.resolve("r." + regionX + "." + regionZ + ".mca");
    }

    private static int cell(ChunkPos pos) {
        return (pos.x() & 31) | (pos.z() & 31) << 5;
    }

    /** The chunk's tag, or null when its region file holds none. */
    public CompoundTag read(ChunkPos pos) throws IOException {
        Path file = file(pos.x() >> 5, pos.z() >> 5);
        byte[] packed = Files.exists(file) ? cells(Files.readAllBytes(file))[cell(pos)] : null;
        if (packed == null) {
            return null;
        }
        InputStream data = new ByteArrayInputStream(packed, 1, packed.length - 1);
        // Reads only kinds 1 to 3; kinds flagged 128, which the game follows to a separate .mcc
        // file, throw here.
        InputStream in = switch (packed[0]) {
            case 1 -> new GZIPInputStream(data);
            case 2 -> new InflaterInputStream(data);
            case 3 -> data;
            default -> throw new IOException("chunk " + pos + " is packed in unknown kind " + packed[0]);
        };
        try (DataInputStream tag = new DataInputStream(in)) {
            return NbtIo.read(tag);
        }
    }

    /** Writes the chunks, each region file once, keeping the other chunks it holds. */
    public void write(Map<ChunkPos, CompoundTag> chunks) throws IOException {
        Map<ChunkPos, Map<Integer, CompoundTag>> regions = new LinkedHashMap<>();
        for (Map.Entry<ChunkPos, CompoundTag> chunk : chunks.entrySet()) {
            ChunkPos region = new ChunkPos(chunk.getKey().x() >> 5, chunk.getKey().z() >> 5);
            regions.computeIfAbsent(region, r -> new LinkedHashMap<>()).put(cell(chunk.getKey()), chunk.getValue());
        }
        for (Map.Entry<ChunkPos, Map<Integer, CompoundTag>> region : regions.entrySet()) {
            Files.createDirectories(folder);
            Path file = file(region.getKey().x(), region.getKey().z());
            byte[][] cells = cells(Files.exists(file) ? Files.readAllBytes(file) : new byte[0]);
            for (Map.Entry<Integer, CompoundTag> chunk : region.getValue().entrySet()) {
                ByteArrayOutputStream packed = new ByteArrayOutputStream();
                packed.write(2);
                try (DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(packed))) {
                    NbtIo.write(chunk.getValue(), out);
                }
                cells[chunk.getKey()] = packed.toByteArray();
            }
            // Rebuilds the whole file, where the game writes a chunk into free sectors of a file
            // it keeps open.
            Files.write(file, layout(cells));
        }
    }

    /** Each cell's kind byte and packed data, null where the file holds no chunk. */
    private static byte[][] cells(byte[] file) {
        byte[][] cells = new byte[32 * 32][];
        if (file.length < 2 * SECTOR) {
            return cells;
        }
        ByteBuffer bytes = ByteBuffer.wrap(file);
        for (int i = 0; i < cells.length; i++) {
            int location = bytes.getInt(i * 4);
            if (location != 0) {
                int start = (location >>> 8) * SECTOR;
                cells[i] = Arrays.copyOfRange(file, start + 4, start + 4 + bytes.getInt(start));
            }
        }
        return cells;
    }

    /** The file: its header, then the chunks one after another, each padded to whole sectors. */
    private static byte[] layout(byte[][] cells) {
        int sectors = 2;
        for (byte[] cell : cells) {
            sectors += cell == null ? 0 : (cell.length + 4 + SECTOR - 1) / SECTOR;
        }
        ByteBuffer out = ByteBuffer.allocate(sectors * SECTOR);
        int now = (int) (System.currentTimeMillis() / 1000L);
        int sector = 2;
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] == null) {
                continue;
            }
            int size = (cells[i].length + 4 + SECTOR - 1) / SECTOR;
            out.putInt(i * 4, sector << 8 | size);
            // Every chunk kept in the file is restamped now, where the game updates only the
            // written chunk's timestamp.
            out.putInt(SECTOR + i * 4, now);
            out.position(sector * SECTOR);
            out.putInt(cells[i].length).put(cells[i]);
            sector += size;
        }
        return out.array();
    }
}

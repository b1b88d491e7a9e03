package com.pelnolor.client.texture;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * A small PNG encoder at deflate level one. Each thread builds its compressor only when it first
 * encodes a picture.
 */
final class PngWriter {

    private PngWriter() {
    }

    /**
     * These are the fixed eight bytes that open every PNG file.
     */
    private static final byte[] SIGNATURE = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10};

    private static final AtomicInteger MADE = new AtomicInteger();

    /**
     * Each thread gets its own Deflater because one Deflater cannot be shared across threads while
     * it compresses.
     */
    private static final ThreadLocal<Deflater> COMPRESSOR = new ThreadLocal<Deflater>() {
        @Override
        protected Deflater initialValue() {
            MADE.incrementAndGet();
            return new Deflater(Deflater.BEST_SPEED);
        }
    };

    /** How many deflaters have been built, across all threads. */
    static int compressorsMade() {
        return MADE.get();
    }

    /**
     * Encodes ARGB pixels, row by row, as an 8-bit truecolour picture with alpha.
     */
    static byte[] encode(int[] argb, int width, int height) {
        // The product is taken as a long so a huge size cannot wrap around; in int arithmetic,
        // 65536 by 65536 wraps to 0.
        if (argb == null || width <= 0 || height <= 0 || (long) width * height != argb.length) {
            throw new IllegalArgumentException("no picture of " + width + " by " + height + " in "
                    + (argb == null ? "nothing" : argb.length + " pixels"));
        }
        // Each row has one filter byte plus four bytes per pixel, so a width of 16 gives 65 bytes
        // per row.
        int stride = 1 + 4 * width;
        byte[] raw = new byte[stride * height];
        int at = 0;
        int pixel = 0;
        for (int y = 0; y < height; y++) {
            // filter 0 on every row
            raw[at++] = 0;
            for (int x = 0; x < width; x++) {
                int p = argb[pixel++];
                // The input is ARGB but PNG stores RGBA, so alpha moves from the top byte to the
                // last place.
                raw[at++] = (byte) (p >> 16); // red
                raw[at++] = (byte) (p >> 8); // green
                raw[at++] = (byte) p; // blue
                raw[at++] = (byte) (p >>> 24); // alpha
            }
        }
        byte[] packed = compress(raw);

        ByteArrayOutputStream out = new ByteArrayOutputStream(packed.length + 64);
        out.write(SIGNATURE, 0, SIGNATURE.length);
        byte[] header = new byte[13];
        putInt(header, 0, width);
        putInt(header, 4, height);
        header[8] = 8; // bit depth
        header[9] = 6; // truecolour with alpha
        header[10] = 0; // deflate
        header[11] = 0; // the filters PNG defines
        header[12] = 0; // no interlace
        chunk(out, "IHDR", header, header.length);
        chunk(out, "IDAT", packed, packed.length);
        chunk(out, "IEND", new byte[0], 0);
        return out.toByteArray();
    }

    private static byte[] compress(byte[] raw) {
        Deflater compressor = COMPRESSOR.get();
        // Reset first so that nothing left on this thread's deflater by an earlier picture leaks
        // into this one.
        compressor.reset();
        compressor.setInput(raw);
        compressor.finish();
        // The buffer starts at half the raw size plus 64 bytes and doubles only when it is full.
        // That way deflate is never handed zero room and the loop keeps making progress.
        byte[] out = new byte[Math.max(64, raw.length / 2 + 64)];
        int length = 0;
        while (!compressor.finished()) {
            if (length == out.length) {
                out = Arrays.copyOf(out, out.length * 2);
            }
            length += compressor.deflate(out, length, out.length - length);
        }
        // Resetting again leaves the thread's deflater holding no input between pictures.
        compressor.reset();
        return Arrays.copyOf(out, length);
    }

    /** The CRC of a chunk is over its type and its data - the length word is not part of it. */
    private static void chunk(ByteArrayOutputStream out, String type, byte[] data, int length) {
        byte[] head = new byte[8];
        putInt(head, 0, length);
        for (int i = 0; i < 4; i++) {
            // A chunk type is four ASCII letters, so each char fits in one byte.
            head[4 + i] = (byte) type.charAt(i);
        }
        out.write(head, 0, 8);
        out.write(data, 0, length);

        CRC32 crc = new CRC32();
        crc.update(head, 4, 4);
        crc.update(data, 0, length);
        byte[] tail = new byte[4];
        // getValue holds an unsigned 32-bit value in a long; casting it to int keeps exactly those
        // 32 bits for writing.
        putInt(tail, 0, (int) crc.getValue());
        out.write(tail, 0, 4);
    }

    /**
     * Writes the value big-endian, the byte order PNG uses for all its numbers.
     */
    private static void putInt(byte[] into, int at, int value) {
        into[at] = (byte) (value >>> 24);
        into[at + 1] = (byte) (value >>> 16);
        into[at + 2] = (byte) (value >>> 8);
        into[at + 3] = (byte) value;
    }
}

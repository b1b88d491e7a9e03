/*
 * Checks the byte format of the network messages. Each message is written with toBytes into a
 * Netty buffer and read back with fromBytes into a blank instance, and every written byte must be
 * consumed. Further tests check that a server-rules message lacking its trailing fields reads with
 * tail false. They also check which config lines PacketPushConfig lets travel and how it splits
 * lines into messages under a byte limit.
 */
package com.pelnolor.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MessageBytesTest {

    /** The message written and read back into a blank one, as the other side reads it. */
    private static <T extends Message> T travelled(Message sent, T blank) {
        ByteBuf buf = Unpooled.buffer();
        sent.toBytes(buf);
        blank.fromBytes(buf);
        // A reader that stops short, or a writer that adds extra bytes, leaves bytes over and
        // fails here; a read past the end throws from the buffer itself.
        assertEquals(0, buf.readableBytes(), blank.getClass().getSimpleName() + " reads every byte written");
        return blank;
    }

    @Test
    void newMessagesComeBackAsSent() {
        Map<String, String> carried = new LinkedHashMap<>();
        carried.put("presets.faithful", "true");
        carried.put("client.settleOnWornGround", "false");
        // The build string holds a non-ASCII letter that must survive encoding; protocol and tail
        // are set by the message itself, not by the caller.
        PacketServerRules rules = travelled(new PacketServerRules(carried, "0.9.300-ß"), new PacketServerRules());
        assertEquals(carried, rules.carried);
        assertTrue(rules.tail);
        assertEquals(TrmtNetwork.PROTOCOL, rules.protocol);
        assertEquals("0.9.300-ß", rules.build);

        byte[] book = {1, 0, 0};
        assertArrayEquals(book, travelled(new PacketClientSettingsRules(book), new PacketClientSettingsRules()).rules);

        PacketChunkOverlay overlay = new PacketChunkOverlay();
        overlay.chunkX = -3;
        overlay.chunkZ = 7;
        overlay.restated = true;
        // Parallel arrays with one slot per square; a negative key and a state whose cast to short
        // is negative test sign handling.
        overlay.keys = new int[] {-1283, 7};
        overlay.states = new short[] {(short) 0x8123, 5};
        overlay.origins = new int[] {42, 9};
        overlay.lights = new byte[] {0, 15};
        PacketChunkOverlay chunk = travelled(overlay, new PacketChunkOverlay());
        assertEquals(-3, chunk.chunkX);
        assertEquals(7, chunk.chunkZ);
        assertTrue(chunk.restated);
        assertArrayEquals(overlay.keys, chunk.keys);
        assertArrayEquals(overlay.states, chunk.states);
        assertArrayEquals(overlay.origins, chunk.origins);
        assertArrayEquals(overlay.lights, chunk.lights);

        PacketWearDelta squares = new PacketWearDelta(-1, 4);
        // A second add for key 12 does not replace the first: both travel, in the order they were
        // added.
        squares.add(12, (short) 3, 77);
        squares.add(12, (short) 0, 77);
        PacketWearDelta delta = travelled(squares, new PacketWearDelta());
        assertEquals(-1, delta.chunkX);
        assertEquals(4, delta.chunkZ);
        assertEquals(squares.keys, delta.keys);
        assertEquals(squares.states, delta.states, "a later change of a square stays after the earlier");
        assertEquals(squares.origins, delta.origins);

        PacketLightDelta light = travelled(new PacketLightDelta(-5, -60, 9, 15), new PacketLightDelta());
        // Only the sum of the coordinates is compared: -5 + -60 + 9 = -56.
        assertEquals(-5 + -60 + 9, light.x + light.y + light.z);
        assertEquals(15, light.light);

        PacketInspect ask = travelled(new PacketInspect(1, -2, 3), new PacketInspect());
        assertEquals(-2, ask.y);
        PacketInspect.Answer answer = travelled(new PacketInspect.Answer(1, -2, 3,
                new PacketInspect.Readout((short) -5, 7, 0.25F, 1)), new PacketInspect.Answer());
        assertEquals(-5, answer.readout.state);
        assertEquals(7, answer.readout.light);
        assertEquals(0.25F, answer.readout.progress);
        assertEquals(1, answer.readout.ward);
        // A null readout comes back as null, so the format has room for an absent readout.
        assertNull(travelled(new PacketInspect.Answer(1, 2, 3, null), new PacketInspect.Answer()).readout);

        // Lines are tab-separated, and a value may hold a unit separator character; both must come
        // back unchanged.
        List<String> lines = List.of("general\tenabled\ttrue", "multipliers\tmobs\tzombie:2\u001Fcreeper");
        assertEquals(lines, travelled(new PacketPushConfig(lines), new PacketPushConfig()).lines);
    }

    @Test
    void rulesWithoutTheTailCameFromAnOlderServer() {
        ByteBuf buf = Unpooled.buffer();
        // Just a zero short with nothing after it, as a message lacking its trailing fields would
        // be.
        buf.writeShort(0);
        PacketServerRules rules = new PacketServerRules();
        rules.fromBytes(buf);
        assertFalse(rules.tail);
    }

    @Test
    void pushedLinesLeaveClientSettingsBehindAndSplitAcrossMessages() {
        // Settings under client travel only when named for it, like settleOnWornGround; family and
        // clientrules settings stay behind.
        assertFalse(PacketPushConfig.travels("client", "glowingWear"));
        assertFalse(PacketPushConfig.travels("families.sand", "wearPattern"));
        assertFalse(PacketPushConfig.travels("clientrules", "rules"));
        assertTrue(PacketPushConfig.travels("client", "settleOnWornGround"));
        assertTrue(PacketPushConfig.travels("general", "enabled"));

        String big = "general\tlong\t" + "a".repeat(20_000);
        // A line carrying MOST_BYTES of payload plus its prefix is over the limit.
        assertFalse(PacketPushConfig.fits("general\ttoo\t" + "a".repeat(PacketPushConfig.MOST_BYTES)));
        // Each 20,000-byte line fits alone, but two of them do not fit in one message, so the
        // first goes alone and the second is joined by the short line.
        List<PacketPushConfig> parts = PacketPushConfig.parts(List.of(big, big, "general\tenabled\ttrue"));
        assertEquals(2, parts.size());
        assertEquals(List.of(big), parts.get(0).lines);
        assertEquals(List.of(big, "general\tenabled\ttrue"), parts.get(1).lines);
    }
}

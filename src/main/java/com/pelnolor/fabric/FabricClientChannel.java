package com.pelnolor.fabric;

import com.pelnolor.Trmt;
import com.pelnolor.network.PacketAirSwing;
import com.pelnolor.network.Packets;
import com.pelnolor.network.Payload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * The client half of the mod's channel on Fabric: receives the messages sent to clients, and
 * sends to the server for the common half.
 */
public final class FabricClientChannel {
	private FabricClientChannel() {}

	/**
	 * Registers a receiver for each message sent to clients, and has a tamper's left click on a
	 * block passed on to the server as a swing.
	 */
	public static void open() {
		Packets.Entry<?> swing = null;
		int count = 0;

		for (Packets.Entry<?> each : Packets.all()) {
			Packets.Entry<?> entry = each;

			if (entry.type == PacketAirSwing.class) {
				swing = entry;
			}
			if (entry.to != Packets.To.CLIENT) {
				continue;
			}
			// Messages to a client have no sending player.
			ClientPlayNetworking.registerGlobalReceiver(Payload.typeOf(entry),
					(payload, context)->entry.accept(payload.buffer(), null));
			count++;
		}
		Packets.Entry<?> swung = swing;

		// The server takes the place and the held item from the player, so the click sends no data.
		FabricEvents.sendClickToServer = (pos, face)->send(Payload.of(swung, new PacketAirSwing()));
		Trmt.LOG.info("Opened the Fabric client channel with {} message(s)", count);
	}

	/**
	 * Sends a payload to the server; nothing is sent while not connected or when the server does not
	 * carry the channel.
	 */
	static void send(Payload payload) {
		if (ClientPlayNetworking.canSend(payload.type())) {
			ClientPlayNetworking.send(payload);
		}
	}
}

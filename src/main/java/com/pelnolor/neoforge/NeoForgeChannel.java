/*
 * Bridges the mod's own Message and Packets tables onto NeoForge's payload system. open must run
 * first: it indexes each entry by message class, hooks payload registration onto the mod bus, and
 * installs a Channel in TrmtNetwork that turns messages into payloads. Incoming payloads are
 * handed to their entry and run on the game's thread.
 */
package com.pelnolor.neoforge;

import com.pelnolor.Trmt;
import com.pelnolor.network.Message;
import com.pelnolor.network.Packets;
import com.pelnolor.network.Payload;
import com.pelnolor.network.TrmtNetwork;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The mod's network channel on NeoForge: registers a payload for each message and sends messages as payloads.
 */
public final class NeoForgeChannel
{
    /** The message entries, addressed by the message's class. */
    private static final Map<Class<?>, Packets.Entry<?>> BY_TYPE = new HashMap<>();

    /** The protocol version. */
    private static final String VERSION = "1";

    private NeoForgeChannel() { }

    /**
     * The index is filled before the channel is handed to TrmtNetwork, so the first send can
     * already find its entry.
     */
    public static void open(IEventBus modBus)
    {
        for (Packets.Entry<?> each : Packets.all())
        {
            BY_TYPE.put(each.type, each);
        }
        modBus.addListener(NeoForgeChannel::register);
        TrmtNetwork.use(new TrmtNetwork.Channel()
        {
            @Override
            public void sendTo(Message message, ServerPlayer player)
            {
                Payload payload = payloadOf(message);
                // Skips players whose connection does not carry this payload type, which the
                // optional registration allows.
                if (payload != null && player.connection != null && player.connection.hasChannel(payload.type()))
                {
                    PacketDistributor.sendToPlayer(player, payload);
                }
            }

            @Override
            public void sendToServer(Message message)
            {
                Payload payload = payloadOf(message);
                if (payload != null)
                {
                    // Routed through ToServer so the client-only classes it names are loaded only
                    // on this path.
                    ToServer.send(payload);
                }
            }
        });
    }

    private static void register(RegisterPayloadHandlersEvent event)
    {
        // optional() lets players and servers without this channel still connect; a peer that does
        // not carry this VERSION is simply not sent to.
        PayloadRegistrar registrar = event.registrar("pelnolor").versioned(VERSION).optional();
        int count = 0;
        for (Packets.Entry<?> each : Packets.all())
        {
            Packets.Entry<?> entry = each;
            CustomPacketPayload.Type<Payload> type = Payload.typeOf(entry);

            // Each message is registered for its one direction only.
            if (entry.to == Packets.To.SERVER)
            {
                // Handlers are deferred to the game's thread with enqueueWork; the sender is
                // passed only when it is a ServerPlayer, otherwise null.
                registrar.playToServer(type, Payload.codec(type),
                    (payload, context) -> context.enqueueWork(() -> entry.accept(payload.buffer(),
                        context.player() instanceof ServerPlayer ? (ServerPlayer) context.player() : null)));
            }
            else
            {
                // Client-bound messages have no sender, so the entry receives null.
                registrar.playToClient(type, Payload.codec(type),
                    (payload, context) -> context.enqueueWork(() -> entry.accept(payload.buffer(), null)));
            }
            count++;
        }
        Trmt.LOG.info("Opened the NeoForge channel with {} message(s)", count);
    }

    private static Payload payloadOf(Message message)
    {
        // Looks up by the exact runtime class, so a subclass of a registered message has no entry.
        Packets.Entry<?> entry = BY_TYPE.get(message.getClass());
        if (entry == null)
        {
            Trmt.LOG.warn("No address for {}, so it was not sent", message.getClass().getName());
            // A null here makes both send methods drop the message after this warning.
            return null;
        }
        return Payload.of(entry, message);
    }

    /**
     * Holds the client-only calls for sending to the server, so they are loaded only when something is sent.
     */
    private static final class ToServer
    {
        /** Sends nothing when there is no connection or the server does not carry the channel. */
        static void send(Payload payload)
        {
            ClientPacketListener connection = Minecraft.getInstance().getConnection();
            if (connection == null || !connection.hasChannel(payload.type()))
            {
                return;
            }
            ClientPacketDistributor.sendToServer(payload);
        }
    }
}

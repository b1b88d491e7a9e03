// Stand-in for Fabric API's ClientSendMessageEvents: only what this mod calls.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

public final class ClientSendMessageEvents {
    /** A command typed in chat (without its slash) is about to be sent; any false keeps it here. */
    public static final Event<AllowCommand> ALLOW_COMMAND = Event.createArrayBacked(AllowCommand.class, all -> command -> {
        for (AllowCommand l : all) {
            if (!l.allowSendCommandMessage(command)) {
                return false;
            }
        }
        return true;
    });

    private ClientSendMessageEvents() {}

    @FunctionalInterface
    public interface AllowCommand {
        boolean allowSendCommandMessage(String command);
    }
}

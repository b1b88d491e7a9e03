// Stand-in for the game's Commands: only what this mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The server's command tree and the running of typed command lines. */
public class Commands {
    private static final Logger LOG = LoggerFactory.getLogger(Commands.class);

    /** Which kind of server a command is registered for. */
    public enum CommandSelection {
        ALL, DEDICATED, INTEGRATED
    }

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /**
     * Parses and runs a line, with or without its leading '/'. A line that does not make a command tells
     * the source why, then where: the line from ten characters before the fault, and {@code <--[HERE]}.
     */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(dispatcher.parse(line, source));
        } catch (CommandSyntaxException refused) {
            source.sendFailure(refused.getRawMessage() instanceof Component ? (Component) refused.getRawMessage()
                    : Component.literal(refused.getRawMessage().getString()));
            String input = refused.getInput();
            if (input != null && refused.getCursor() >= 0) {
                int at = Math.min(input.length(), refused.getCursor());
                source.sendFailure(Component.literal((at > 10 ? "..." : "") + input.substring(Math.max(0, at - 10))
                        + "<--[HERE]"));
            }
        } catch (RuntimeException failed) {
            LOG.error("Command exception: /{}", line, failed);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }
}

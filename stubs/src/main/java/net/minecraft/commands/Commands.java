// Stand-in for the game's Commands: only what this mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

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

    /** The server's own commands come first; mods add theirs after. */
    public Commands() {
        // Only setblock, reload, op, deop, summon and weather are registered here, where the
        // game's Commands registers all its built-in commands. This setblock takes plain integer
        // coordinates and a block id. The game's setblock also accepts relative ~ positions, block
        // state properties and the destroy, keep and replace modes.
        dispatcher.register(literal("setblock").requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(argument("x", IntegerArgumentType.integer()).then(argument("y", IntegerArgumentType.integer())
                        .then(argument("z", IntegerArgumentType.integer()).then(argument("block", StringArgumentType.greedyString())
                                .executes(Commands::setBlock))))));
        dispatcher.register(literal("reload").requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .executes(Commands::reload));
        for (boolean op : new boolean[] {true, false}) {
            // The target is one plain word taken as a player name, where the game's op and deop
            // take game profile arguments such as selectors.
            dispatcher.register(literal(op ? "op" : "deop").requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_ADMIN))
                    .then(argument("targets", StringArgumentType.word()).executes(context -> setOp(context, op))));
        }
        // Summon here needs all three integer coordinates and takes no entity data. The game's
        // summon makes the position optional (defaulting to the source's own) and accepts decimal
        // and relative coordinates and NBT.
        dispatcher.register(literal("summon").requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(argument("entity", StringArgumentType.word()).then(argument("x", IntegerArgumentType.integer())
                        .then(argument("y", IntegerArgumentType.integer()).then(argument("z", IntegerArgumentType.integer())
                                .executes(Commands::summon))))));
        // Only clear and rain are offered, with no duration, where the game's weather also has
        // thunder and an optional duration.
        dispatcher.register(literal("weather").requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(literal("clear").executes(context -> weather(context, false)))
                .then(literal("rain").executes(context -> weather(context, true))));
    }

    /** {@code /op NAME}, {@code /deop NAME}: the player is made an operator, or no longer one. */
    private static int setOp(CommandContext<CommandSourceStack> context, boolean op) throws CommandSyntaxException {
        String name = StringArgumentType.getString(context, "targets");
        if (!context.getSource().getServer().getPlayerList().setOp(name, op)) {
            throw new SimpleCommandExceptionType(Component.literal(op ? "Nothing changed. The player already is an operator"
                    : "Nothing changed. The player is not an operator")).create();
        }
        context.getSource().sendSuccess(() -> Component.literal(op ? "Made " + name + " a server operator"
                : "Made " + name + " no longer a server operator"), true);
        return 1;
    }

    /** {@code /summon TYPE X Y Z}: an entity of the type, standing at the middle of that block. */
    private static int summon(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Entity made = summon(context.getSource().getLevel(), StringArgumentType.getString(context, "entity"),
                IntegerArgumentType.getInteger(context, "x") + 0.5, IntegerArgumentType.getInteger(context, "y"),
                IntegerArgumentType.getInteger(context, "z") + 0.5);
        context.getSource().sendSuccess(() -> Component.literal("Summoned new " + made.getDisplayName().getString()), true);
        return 1;
    }

    /** Makes an entity of a type by its id and puts it in the level at a place, on the ground when a block bears it. */
    public static Entity summon(ServerLevel level, String type, double x, double y, double z) throws CommandSyntaxException {
        Identifier id = Identifier.tryParse(type);
        EntityType<?> found = id == null ? null : BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
        Entity made = found == null ? null : found.create(level);
        if (made == null) {
            throw new SimpleCommandExceptionType(Component.literal("Unable to summon entity")).create();
        }
        made.setPos(x, y, z);
        BlockPos under = new BlockPos((int) Math.floor(x), (int) Math.floor(y - 0.5), (int) Math.floor(z));
        made.setOnGround(!level.getBlockState(under).getCollisionShape(level, under).isEmpty());
        level.addFreshEntity(made);
        return made;
    }

    /** {@code /weather clear|rain}: the overworld's weather. */
    private static int weather(CommandContext<CommandSourceStack> context, boolean rain) {
        context.getSource().getServer().overworld().setRaining(rain);
        context.getSource().sendSuccess(() -> Component.literal(rain ? "Set the weather to rain" : "Set the weather to clear"), true);
        return 1;
    }

    /** {@code /reload}: loads the data packs again; the old ones stay when that fails. */
    private static int reload(CommandContext<CommandSourceStack> context) {
        context.getSource().sendSuccess(() -> Component.literal("Reloading!"), true);
        if (context.getSource().getServer().reloadResources()) {
            return 1;
        }
        context.getSource().sendFailure(Component.literal("Reload failed; keeping old data"));
        return 0;
    }

    /** {@code /setblock X Y Z BLOCK}: puts the block's default state there. */
    private static int setBlock(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        BlockPos at = new BlockPos(IntegerArgumentType.getInteger(context, "x"), IntegerArgumentType.getInteger(context, "y"),
                IntegerArgumentType.getInteger(context, "z"));
        String name = StringArgumentType.getString(context, "block").trim();
        Identifier id = Identifier.tryParse(name);
        Block block = id == null ? null : BuiltInRegistries.BLOCK.getOptional(id).orElse(null);
        if (block == null) {
            throw new SimpleCommandExceptionType(Component.literal("Unknown block type '" + name + "'")).create();
        }
        if (!context.getSource().getLevel().setBlock(at, block.defaultBlockState(), 3)) {
            throw new SimpleCommandExceptionType(Component.literal("Could not set the block")).create();
        }
        context.getSource().sendSuccess(() -> Component.literal("Changed the block at " + at.getX() + ", " + at.getY() + ", "
                + at.getZ()), true);
        return 1;
    }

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

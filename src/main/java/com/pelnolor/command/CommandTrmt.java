/*
 * Registers the operator-only /trmt command tree with Brigadier and turns each branch into a call
 * on a static helper here. Each helper asks another service for its lines (version report, wear
 * backups, conversion status, data report, client rules) and sends them back one at a time through
 * tell, coloured by kind. A command's result is 1 for a plain action, or the number of backups or
 * report lines it showed.
 */
package com.pelnolor.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.pelnolor.dataload.DataLoad;
import com.pelnolor.dataload.DataReport;
import com.pelnolor.erosion.WearBackupSet;
import com.pelnolor.server.OriginalConversionData;
import com.pelnolor.server.UpdateNotice;
import com.pelnolor.server.WearBackups;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.Permissions;

/**
 * The server's {@code /trmt} command, for operators: the status, {@code clientrules},
 * {@code wear list|restore|undo} and {@code data [<block>]}.
 */
public final class CommandTrmt {

    private CommandTrmt() {}

    /** Adds {@code /trmt} to the server's commands. */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the root literal, so every subcommand below it, including
        // the bare status, inherits it.
        dispatcher.register(Commands.literal("trmt")
                // The texts speak to operators: the whole command is theirs.
                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .executes(context -> status(context.getSource()))
                .then(Commands.literal("clientrules")
                        .executes(context -> clientRules(context.getSource(), ""))
                        .then(Commands.argument("words", StringArgumentType.greedyString())
                                .suggests((context, builder) -> {
                                    // The whole lines offered start with the subcommand's own word.
                                    String typed = "clientrules " + builder.getRemaining();
                                    // ClientRulesCommand.suggestions works on whole lines, so the
                                    // typed remainder is prefixed with the subcommand word before
                                    // asking.
                                    for (String line : ClientRulesCommand.suggestions(typed)) {
                                        // Strips the leading "clientrules " so the offer fits the
                                        // argument, which starts after the literal: typed "se"
                                        // asks with "clientrules se", and an answer "clientrules
                                        // set" is offered as "set".
                                        builder.suggest(line.substring("clientrules ".length()));
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(context -> clientRules(context.getSource(),
                                        StringArgumentType.getString(context, "words")))))
                .then(Commands.literal("wear")
                        .then(Commands.literal("list").executes(context -> wearList(context.getSource())))
                        .then(Commands.literal("restore")
                                .then(Commands.argument("backup", StringArgumentType.word())
                                        .suggests((context, builder) -> backupNames(builder))
                                        .executes(context -> {
                                            // The backup word is passed as typed; the helper
                                            // reports its own outcome to the source, so the
                                            // command always returns 1.
                                            WearBackups.get().restore(
                                                    StringArgumentType.getString(context, "backup"),
                                                    context.getSource());
                                            return 1;
                                        })))
                        .then(Commands.literal("undo").executes(context -> {
                            WearBackups.get().undo(context.getSource());
                            return 1;
                        })))
                .then(Commands.literal("data")
                        .executes(context -> data(context.getSource(), null))
                        .then(Commands.argument("block", StringArgumentType.greedyString())
                                .suggests((context, builder) -> {
                                    for (String name : DataLoad.names()) {
                                        // Names are matched against the lowercased remainder, so a
                                        // typed "Minecraft:D" still finds names beginning
                                        // "minecraft:d".
                                        if (name.startsWith(builder.getRemainingLowerCase())) {
                                            builder.suggest(name);
                                        }
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(context -> data(context.getSource(), block(context))))));
    }

    /** Says one line to whoever ran the command. */
    public static void tell(CommandSourceStack source, Component message) {
        // The false flag keeps the message from being broadcast to other operators; only the
        // runner sees it.
        source.sendSuccess(() -> message, false);
    }

    private static void tell(CommandSourceStack source, ChatFormatting colour, String text) {
        // ChatFormatting's text form is its formatting code, so prefixing it colours the whole
        // literal line.
        tell(source, Component.literal(colour + text));
    }

    private static String block(CommandContext<CommandSourceStack> context) {
        return StringArgumentType.getString(context, "block");
    }

    /** The version report, the wear backups' lines and the conversion's line. */
    private static int status(CommandSourceStack source) {
        for (String line : UpdateNotice.report()) {
            tell(source, ChatFormatting.AQUA, line);
        }
        for (String line : WearBackups.get().status()) {
            tell(source, ChatFormatting.WHITE, line);
        }
        String converted = OriginalConversionData.statusLine(source.getServer());
        if (converted != null) {
            tell(source, ChatFormatting.WHITE, converted);
        }
        return 1;
    }

    private static int clientRules(CommandSourceStack source, String words) {
        String trimmed = words.trim();
        // Blank input becomes an empty array rather than one empty word; otherwise runs of
        // whitespace split, so "  set  a " gives ["set", "a"].
        ClientRulesCommand.run(source, trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+"));
        return 1;
    }

    /** The backups, newest first as the set lists them, then the status. */
    private static int wearList(CommandSourceStack source) {
        List<WearBackupSet.Backup> backups = WearBackups.get().backups();
        // With no backups the notice is shown, yet the status lines still follow and the result is
        // 0.
        if (backups.isEmpty()) {
            tell(source, ChatFormatting.WHITE, "No wear backups yet.");
        }
        for (WearBackupSet.Backup backup : backups) {
            // The WHITE code after the name switches colour mid-line; the count reads "1 chunk"
            // but "3 chunks".
            tell(source, ChatFormatting.AQUA, backup.name + ChatFormatting.WHITE + " (" + backup.reason + ", "
                    + backup.chunks + (backup.chunks == 1 ? " chunk" : " chunks") + ")");
        }
        for (String line : WearBackups.get().status()) {
            tell(source, ChatFormatting.WHITE, line);
        }
        return backups.size();
    }

    /** "latest" and the backups' names that start as typed. */
    private static CompletableFuture<Suggestions> backupNames(SuggestionsBuilder builder) {
        // "latest" is matched case-insensitively, while backup names below are matched against the
        // remainder exactly as typed.
        if ("latest".startsWith(builder.getRemainingLowerCase())) {
            builder.suggest("latest");
        }
        for (WearBackupSet.Backup backup : WearBackups.get().backups()) {
            if (backup.name.startsWith(builder.getRemaining())) {
                builder.suggest(backup.name);
            }
        }
        return builder.buildFuture();
    }

    /** What the data files say: the overview, or what they say of one block. */
    private static int data(CommandSourceStack source, String id) {
        // A null id asks for the overview; a block id asks for what the data files say of that
        // block.
        List<DataReport.Line> lines = DataLoad.report(id);
        for (DataReport.Line line : lines) {
            // HEAD lines show aqua, WARN lines red, and every other tone white.
            tell(source, line.tone == DataReport.Line.Tone.HEAD ? ChatFormatting.AQUA
                    : line.tone == DataReport.Line.Tone.WARN ? ChatFormatting.RED : ChatFormatting.WHITE, line.text);
        }
        // The result is the number of report lines sent, 0 when the report is empty.
        return lines.size();
    }
}

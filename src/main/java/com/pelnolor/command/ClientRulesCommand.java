package com.pelnolor.command;

import com.pelnolor.config.ClientSettingsBook;
import com.pelnolor.config.ClientSettingsHeld;
import com.pelnolor.network.TrmtNetwork;
import com.pelnolor.util.ClientSettingRules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * {@code /trmt clientrules}; its rules meet {@link ClientSettingRules} here.
 */
final class ClientRulesCommand {

    private ClientRulesCommand() {}

    /** Parse, act and say. */
    static void run(CommandSourceStack sender, String[] words) {
        // Lines are said in the order answer gives them, so a parse problem is said alone.
        for (Said line : answer(sender, words)) {
            // The colour's code is put in front of the text: red for a refusal, aqua otherwise.
            CommandTrmt.tell(sender, Component.literal(
                    (line.refused ? ChatFormatting.RED : ChatFormatting.AQUA) + line.words));
        }
    }

    /** A line to say, and whether it was a refusal. */
    static final class Said {

        final boolean refused;
        final String words;

        Said(boolean refused, String words) {
            this.refused = refused;
            this.words = words;
        }
    }

    /**
     * Builds the lines to say without saying them. When the words do not parse, the problem is the
     * only line and nothing is acted on.
     */
    static List<Said> answer(CommandSourceStack sender, String[] words) {
        List<Said> out = new ArrayList<>();
        ClientSettingRules.Order order = ClientSettingRules.order(words);
        if (order.problem != null) {
            out.add(new Said(true, order.problem));
            return out;
        }
        switch (order.verb) {
            case LIST:
                for (String line : ClientSettingsBook.listed()) {
                    out.add(new Said(false, line));
                }
                break;
            case SET: {
                // set gives a problem or null. On success the value reported is read back from the
                // book after the change, not taken from the order.
                String problem = ClientSettingsBook.set(order.id, order.value, order.strength);
                out.add(problem != null ? new Said(true, problem)
                        : new Said(false, ClientSettingRules.setWords(
                                ClientSettingsBook.get(order.id))));
                break;
            }
            case CLEAR: {
                out.add(new Said(false, ClientSettingRules.clearedWords(
                        order.id, ClientSettingsBook.clear(order.id))));
                break;
            }
            case CLEARALL: {
                out.add(new Said(false, ClientSettingRules.clearedAllWords(
                        ClientSettingsBook.clearAll())));
                break;
            }
            case COPY: {
                // Only a player's game can be asked for its settings.
                if (sender != null && sender.getEntity() instanceof ServerPlayer) {
                    if (!TrmtNetwork.askForSettings((ServerPlayer) sender.getEntity(),
                            order.strength)) {
                        // The player's game could not be asked.
                        out.add(new Said(true,
                                "Your copy of TRMT: Reimagined is too old to send its settings. "
                                        + "Update it to copy them."));
                        // This break leaves the whole switch, so a refused ask never also says it
                        // is asking.
                        break;
                    }
                    out.add(new Said(false,
                            "Asking your game for its TRMT settings."));
                } else {
                    out.add(new Said(true,
                            "Only a player can copy their settings: run it from the game, "
                                    + "as an operator."));
                }
                break;
            }
            // Any other verb gets the usage line, as a refusal.
            default: {
                out.add(new Said(true, "/trmt clientrules <list|"
                        + "set <setting> <value> force|suggest|"
                        + "clear <setting>|clearall|"
                        + "copy [force|suggest]>"));
                break;
            }
        }
        return out;
    }

    /**
     * What may be offered after the words typed so far. The ids after
     * {@code set} are the settings that can be set; the ids after
     * {@code clear} are the rules kept.
     */
    static List<String> completions(String[] words) {
        // While the first word is typed, every verb is offered, unfiltered by what has been typed
        // so far.
        if (words.length == 1) {
            return Arrays.asList(ClientSettingRules.VERBS);
        }
        String verb = words.length > 0 ? words[0] : "";
        if (words.length == 2 && ("set".equalsIgnoreCase(verb) || "clear".equalsIgnoreCase(verb))) {
            List<String> out = new ArrayList<>();
            if ("clear".equalsIgnoreCase(verb)) {
                for (ClientSettingRules.Rule rule : ClientSettingsBook.rules()) {
                    out.add(rule.id);
                }
            } else {
                out.addAll(ClientSettingsHeld.settable());
            }
            return out;
        }
        // The strength word, after copy or after a set's value.
        if (words.length == 2 && "copy".equalsIgnoreCase(verb)) {
            return Arrays.asList("force", "suggest");
        }
        // A set's fourth word and any word after it are offered the strengths.
        if (words.length >= 4 && "set".equalsIgnoreCase(verb)) {
            return Arrays.asList("force", "suggest");
        }
        return new ArrayList<>();
    }

    /**
     * The whole lines that may complete the typed line: everything up to its
     * last space, followed by each completion of the word being typed.
     */
    static List<String> suggestions(String typed) {
        // The limit -1 keeps a trailing empty word, so a line ending in a space asks for the next
        // word. "clientrules set " splits into ["clientrules", "set", ""], which gives ["set", ""]
        // below and so the settable ids.
        String[] all = typed.split(" ", -1);
        // The words after the first, skipping empty ones except the word being typed.
        List<String> after = new ArrayList<>();
        for (int i = 1; i < all.length; i++) {
            if (!(all[i].isEmpty() && i != all.length - 1)) {
                after.add(all[i]);
            }
        }
        // For "clientrules set gr" this keeps "clientrules set ", and each completion is appended
        // after it.
        String kept = typed.substring(0, typed.lastIndexOf(' ') + 1);
        List<String> out = new ArrayList<>();
        for (String next : ClientRulesCommand.completions(after.toArray(new String[0]))) {
            out.add(kept + next);
        }
        return out;
    }
}

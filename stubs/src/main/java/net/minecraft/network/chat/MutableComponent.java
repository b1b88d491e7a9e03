// Stand-in for the game's MutableComponent: only what this mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    /** The literal text, or the translation key when there are arguments. */
    private final String text;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    @Override
    public ComponentContents getContents() {
        return args == null ? new net.minecraft.network.chat.contents.PlainTextContents(text)
                : new net.minecraft.network.chat.contents.TranslatableContents(text, args);
    }

    /** The plain words: this piece's, then each appended piece's. */
    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(args == null ? text : translated());
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    /** The language's words for the key, arguments in place; the words as they are when they do not fit. */
    private String translated() {
        String words = Language.getInstance().getOrDefault(text);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component ? ((Component) args[i]).getString() : args[i];
        }
        try {
            return String.format(words, shown);
        } catch (IllegalFormatException unfit) {
            return words;
        }
    }
}

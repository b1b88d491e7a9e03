/*
 * Parses one settings text into a tree of Node values by recursive descent, refusing with a
 * Refused that carries the line and column where reading stopped. Parsing starts in read, which
 * makes a reader over the text and demands a single object filling the whole text. The value
 * method then dispatches to object, array, quoted or bare by the first character, and object and
 * array call value again for each member. All of these share one cursor (at, line, lineStart) that
 * moves only through advance, so every Node and every refusal gets a 1-based line and column.
 */
package com.pelnolor.original;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A lenient reader for the original mod's settings file, and only for it.
 *
 * <p>Besides plain JSON it accepts comments ({@code #}, {@code //} and {@code /* *}{@code /}),
 * unquoted names and words, and strings in single quotes. The file must be one object, starting
 * with '{'.
 */
final class OriginalJson {

    /**
     * Bare words that are not true, false, null or a number become STRING, so unquoted text such
     * as yes or 1.0.2 is kept as a string.
     */
    enum Type { OBJECT, ARRAY, STRING, NUMBER, BOOLEAN, NULL }

    /** A value, remembered with the place it was written so a complaint can point at it. */
    static final class Node {
        final Type type;
        /**
         * Set for STRING, NUMBER, BOOLEAN and NULL, where NULL holds the word null; null for
         * objects and arrays.
         */
        final String text;                 // string, number or word
        final Map<String, Node> fields;    // object
        final List<Node> items;            // array
        final int line;
        final int column;

        Node(Type type, String text, Map<String, Node> fields, List<Node> items, int line, int column) {
            this.type = type;
            this.text = text;
            this.fields = fields;
            this.items = items;
            this.line = line;
            this.column = column;
        }

        /**
         * Gives null both for a missing name and for any node that is not an object.
         */
        Node field(String name) {
            return fields == null ? null : fields.get(name);
        }
    }

    /** The file could not be read, with the line and column where reading stopped. */
    static final class Refused extends Exception {
        private static final long serialVersionUID = 1L;
        final int line;
        final int column;
        /**
         * Kept apart from the message so a caller can show the reason without the position prefix
         * that super adds.
         */
        final String why;
        Refused(String why, int line, int column) {
            super("line " + line + ", column " + column + ": " + why);
            this.why = why;
            this.line = line;
            this.column = column;
        }
    }

    private final String text;
    /**
     * Index of the next unread character; peek is only valid while it is below the text length.
     */
    private int at;
    private int line = 1;
    /**
     * Index of the first character of the current line, so the column is at - lineStart + 1; for
     * "{\n  x" with at on x, lineStart is 2 and the column is 3.
     */
    private int lineStart;

    private OriginalJson(String text) {
        this.text = text;
    }

    /**
     * Reads the file.
     *
     * @param text the whole of it
     * @return the root object
     * @throws Refused if the file cannot be read
     */
    static Node read(String text) throws Refused {
        // A null text is read as empty and so is refused as an empty file.
        OriginalJson reader = new OriginalJson(text == null ? "" : text);
        reader.skipSpace();
        if (reader.at >= reader.text.length()) {
            throw reader.refuse("the file is empty");
        }
        // Checked here because value would also accept an array or a bare word at the top.
        if (reader.peek() != '{') {
            throw reader.refuse("expected the file to start with '{'");
        }
        Node root = reader.value();
        reader.skipSpace();
        if (reader.at < reader.text.length()) {
            throw reader.refuse("expected the end of the file after the closing '}'");
        }
        return root;
    }

    private Refused refuse(String why) {
        // Points at the cursor, which may be past the start of the value being read.
        return new Refused(why, line, at - lineStart + 1);
    }

    private char peek() {
        return text.charAt(at);
    }

    private void advance() {
        // The character is checked before moving past it, so a newline starts the next line at the
        // following index; every move must come through here for columns to stay right.
        if (text.charAt(at) == '\n') {
            line++;
            lineStart = at + 1;
        }
        at++;
    }

    private void skipSpace() throws Refused {
        while (at < text.length()) {
            char c = peek();
            // A byte order mark is skipped wherever it appears, not only at the start.
            if (c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\uFEFF') {
                advance();
            } else if (c == '#') {
                // Stops on the newline and leaves it for the next pass, which skips it as space
                // and counts the line.
                while (at < text.length() && peek() != '\n') {
                    advance();
                }
            } else if (c == '/' && at + 1 < text.length() && text.charAt(at + 1) == '/') {
                while (at < text.length() && peek() != '\n') {
                    advance();
                }
            } else if (c == '/' && at + 1 < text.length() && text.charAt(at + 1) == '*') {
                int end = text.indexOf("*/", at + 2);
                if (end < 0) {
                    throw refuse("a comment is never closed");
                }
                // Stepped one character at a time rather than jumping, so newlines inside the
                // comment are counted.
                while (at < end + 2) {
                    advance();
                }
            } else {
                return;
            }
        }
    }

    private Node value() throws Refused {
        skipSpace();
        if (at >= text.length()) {
            throw refuse("the file ends where a value was expected");
        }
        // Taken after skipping space, so the node points at its first character.
        int startLine = line;
        int startColumn = at - lineStart + 1;
        char c = peek();
        if (c == '{') {
            return object(startLine, startColumn);
        }
        if (c == '[') {
            return array(startLine, startColumn);
        }
        if (c == '"' || c == '\'') {
            return new Node(Type.STRING, quoted(), null, null, startLine, startColumn);
        }
        String word = bare();
        if (word.isEmpty()) {
            throw refuse("expected a value");
        }
        // Case-sensitive, so True is read as the string "True".
        if ("true".equals(word) || "false".equals(word)) {
            return new Node(Type.BOOLEAN, word, null, null, startLine, startColumn);
        }
        if ("null".equals(word)) {
            return new Node(Type.NULL, word, null, null, startLine, startColumn);
        }
        if (isNumber(word)) {
            return new Node(Type.NUMBER, word, null, null, startLine, startColumn);
        }
        return new Node(Type.STRING, word, null, null, startLine, startColumn);
    }

    private Node object(int startLine, int startColumn) throws Refused {
        advance();
        // Keeps the file's order; a repeated name replaces the earlier value.
        Map<String, Node> fields = new LinkedHashMap<String, Node>();
        skipSpace();
        if (at < text.length() && peek() == '}') {
            advance();
            return new Node(Type.OBJECT, null, fields, null, startLine, startColumn);
        }
        // A comma must be followed by a name: in {a:1,} bare finds nothing before '}' and the
        // object is refused.
        while (true) {
            skipSpace();
            if (at >= text.length()) {
                throw refuse("the file ends inside an object; a '}' is missing");
            }
            String name;
            if (peek() == '"' || peek() == '\'') {
                name = quoted();
            } else {
                name = bare();
                if (name.isEmpty()) {
                    throw refuse("expected a name in quotes");
                }
            }
            skipSpace();
            if (at >= text.length() || peek() != ':') {
                throw refuse("expected ':' after the name \"" + name + "\"");
            }
            advance();
            // Value skips the space after the colon itself.
            fields.put(name, value());
            skipSpace();
            if (at >= text.length()) {
                throw refuse("the file ends inside an object; a '}' is missing");
            }
            char c = peek();
            if (c == ',') {
                advance();
            } else if (c == '}') {
                advance();
                return new Node(Type.OBJECT, null, fields, null, startLine, startColumn);
            } else {
                throw refuse("expected ',' or '}'");
            }
        }
    }

    private Node array(int startLine, int startColumn) throws Refused {
        advance();
        List<Node> items = new ArrayList<Node>();
        skipSpace();
        if (at < text.length() && peek() == ']') {
            advance();
            return new Node(Type.ARRAY, null, null, items, startLine, startColumn);
        }
        while (true) {
            // A trailing comma is refused: in [1,] bare finds nothing before ']' and value refuses
            // it.
            items.add(value());
            skipSpace();
            if (at >= text.length()) {
                throw refuse("the file ends inside a list; a ']' is missing");
            }
            char c = peek();
            if (c == ',') {
                advance();
            } else if (c == ']') {
                advance();
                return new Node(Type.ARRAY, null, null, Collections.unmodifiableList(items),
                        startLine, startColumn);
            } else {
                throw refuse("expected ',' or ']'");
            }
        }
    }

    private String quoted() throws Refused {
        // Only the opening quote character closes the string, so 'say "hi"' keeps its double
        // quotes.
        char quote = peek();
        advance();
        StringBuilder out = new StringBuilder();
        while (true) {
            if (at >= text.length()) {
                throw refuse("a string is never closed");
            }
            char c = peek();
            if (c == quote) {
                advance();
                return out.toString();
            }
            // Only a raw line feed is refused; the escape \n is allowed.
            if (c == '\n') {
                throw refuse("a string runs past the end of its line");
            }
            if (c == '\\') {
                advance();
                if (at >= text.length()) {
                    throw refuse("a string is never closed");
                }
                char e = peek();
                advance();
                switch (e) {
                    case 'n': out.append('\n'); break;
                    case 't': out.append('\t'); break;
                    case 'r': out.append('\r'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u': {
                        if (at + 4 > text.length()) {
                            throw refuse("a \\u escape is cut short");
                        }
                        try {
                            out.append((char) Integer.parseInt(text.substring(at, at + 4), 16));
                        } catch (NumberFormatException bad) {
                            throw refuse("a \\u escape is not four hexadecimal digits");
                        }
                        // Advanced only after parsing, so a refusal points at the first digit.
                        for (int i = 0; i < 4; i++) {
                            advance();
                        }
                        break;
                    }
                    // Any other escaped character stands for itself, which covers \", \', \\ and
                    // \/.
                    default: out.append(e); break;
                }
            } else {
                out.append(c);
                advance();
            }
        }
    }

    /**
     * Never throws and may return an empty word; the caller decides whether that is an error.
     */
    private String bare() {
        int start = at;
        while (at < text.length()) {
            char c = peek();
            // The byte order mark is not a stop, so one inside a word stays part of it.
            if (c == ',' || c == ':' || c == '{' || c == '}' || c == '[' || c == ']'
                    || c == '"' || c == '\'' || c == ' ' || c == '\t' || c == '\r' || c == '\n'
                    || c == '#' || c == '/') {
                break;
            }
            advance();
        }
        return text.substring(start, at);
    }

    private static boolean isNumber(String word) {
        // JSON's number grammar: -0.5e3 matches, while 01, +1, .5 and 5. do not and are kept as
        // strings.
        return word.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?");
    }
}

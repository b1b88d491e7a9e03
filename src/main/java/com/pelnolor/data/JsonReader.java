/*
 * A recursive-descent parser that turns JSON text into a JsonValue tree. read(byte[]) strictly
 * decodes UTF-8 and hands the text to read(String), which makes a reader instance and then runs
 * blank, value(0), blank, and checks that no text is left over. value looks at the next character
 * and passes control to object, array, string, word or number, which may call value again one
 * level deeper. All of these share one cursor (at, line, lineStart) and move it forward as they
 * consume characters. Any of them can throw Refused with the cursor's line and column, and read
 * turns that into a failed Result.
 */
package com.pelnolor.data;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads one data file's text into a {@link JsonValue} tree, and refuses - saying where and what - anything that is not a data file.
 * A refusal never throws out: {@link #read} returns it.
 *
 * <p>Only a single value is accepted, with nothing after it. Duplicate keys, trailing commas, unclosed brackets, comments and a
 * file over {@link #MAX_BYTES} are all refused rather than guessed at, and so is nesting deeper than {@link #MAX_DEPTH} levels:
 * <pre>
 *     read("[[[").ok()                              == false
 *     read("{\"definitions\":[]}").ok()             == true
 *     read("{} {}").ok()                            == false
 *     read("{\"a\":1,}").ok()                       == false
 *     read(new String(new char[1048577])).ok()      == false
 * </pre>
 */
public final class JsonReader {

    /**
     * read(byte[]) compares this against the byte count, but read(String) compares it against the
     * number of chars.
     */
    public static final int MAX_BYTES = 1048576;
    /**
     * The root is at depth 0 and value refuses any depth above 64. So 65 '[' followed by 65 ']' is
     * accepted, because the innermost empty array sits at depth 64.
     */
    public static final int MAX_DEPTH = 64;

    /**
     * ok() tests for a Java reference, so a file holding just null still reads as ok, with a value
     * of kind NULL.
     */
    public static final class Result {
        public final JsonValue value;
        /** Why the file was not read, in one line; null on success. */
        public final String problem;
        /**
         * This is 0, along with column, on success and for refusals that have no place (no input,
         * too large, not UTF-8); described() uses that 0 to leave the place out.
         */
        public final int line;
        public final int column;

        Result(JsonValue value, String problem, int line, int column) {
            this.value = value;
            this.problem = problem;
            this.line = line;
            this.column = column;
        }

        public boolean ok() { return value != null; }

        public String described() {
            if (ok()) return "read";
            return line > 0 ? JsonValue.where(line, column) + ": " + problem : problem;
        }
    }

    /** Thrown inside the reader and caught in {@link #read}; never escapes the class. */
    private static final class Refused extends Exception {
        private static final long serialVersionUID = 1L;
        final int line;
        final int column;

        Refused(String message, int line, int column) {
            // The exception has no cause, no suppression and no stack trace, because it only
            // carries a message and place back to read.
            super(message, null, false, false);
            this.line = line;
            this.column = column;
        }
    }

    /**
     * at is the index of the next unread char, line counts from 1, and lineStart is the index
     * where the current line begins; a column is at - lineStart + 1.
     */
    private final String text;
    private int at;
    private int line = 1;
    private int lineStart;

    private JsonReader(String text) { this.text = text; }

    /** Reads a file's bytes, decoding UTF-8 strictly - bytes that are not UTF-8 text are a refusal, not a lookalike. */
    public static Result read(byte[] bytes) {
        if (bytes == null) return new Result(null, "no file", 0, 0);
        // The size is checked before decoding, so an oversized file is never decoded.
        if (bytes.length > MAX_BYTES) {
            return new Result(null, "the file is " + bytes.length + " bytes, over the 1 MB a data file may be", 0, 0);
        }
        String text;
        try {
            // With REPORT, bad byte sequences make decode throw instead of being replaced by a
            // substitute character.
            CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
            CharBuffer chars = decoder.decode(ByteBuffer.wrap(bytes));
            text = chars.toString();
        } catch (CharacterCodingException notUtf8) {
            return new Result(null, "the file is not UTF-8 text", 0, 0);
        }
        // UTF-8 never decodes to more chars than it has bytes, so the length check in read(String)
        // cannot fail here.
        return read(text);
    }

    public static Result read(String text) {
        if (text == null) return new Result(null, "no file", 0, 0);
        if (text.length() > MAX_BYTES) {
            return new Result(null, "the file is over the 1 MB a data file may be", 0, 0);
        }
        JsonReader reader = new JsonReader(text);
        try {
            // Setting lineStart after the byte-order mark keeps the first real character at column
            // 1.
            if (text.length() > 0 && text.charAt(0) == 0xfeff) reader.at = 1; // skip a leading byte-order mark
            reader.lineStart = reader.at;
            reader.blank();
            // Text that is empty or only whitespace is refused, and the place given is the end of
            // that whitespace.
            if (reader.at >= text.length()) throw reader.refuse("the file is empty");
            JsonValue value = reader.value(0);
            reader.blank();
            if (reader.at < text.length()) {
                throw reader.refuse("unexpected " + reader.shown() + " after the end");
            }
            return new Result(value, null, 0, 0);
        } catch (Refused refused) {
            return new Result(null, refused.getMessage(), refused.line, refused.column);
        }
    }

    private Refused refuse(String message) {
        // For example, at = 10 with lineStart = 7 gives column 4.
        return new Refused(message, line, at - lineStart + 1);
    }

    /**
     * This is used for a duplicate key, so the refusal points at the key's opening quote rather
     * than at the cursor, which is already past the key.
     */
    private Refused refuseAt(String message, int atLine, int atColumn) {
        return new Refused(message, atLine, atColumn);
    }

    /** What sits under the cursor, so a refusal can quote it. */
    private String shown() {
        if (at >= text.length()) return "end of file";
        char c = text.charAt(at);
        if (c == '\n' || c == '\r') return "end of line";
        // A tab inside a string, for example, is quoted as "control character 9".
        if (c < 0x20) return "control character " + (int) c;
        return "'" + c + "'";
    }

    /**
     * Only space, tab, LF and CR are skipped. CRLF counts as one line break and a lone CR also
     * ends a line; any other character stops the skip.
     */
    private void blank() {
        while (at < text.length()) {
            char c = text.charAt(at);
            if (c == '\n') { at++; line++; lineStart = at; }
            else if (c == '\r') {
                at++;
                if (at < text.length() && text.charAt(at) == '\n') at++;
                line++; lineStart = at;
            }
            else if (c == ' ' || c == '\t') at++;
            else return;
        }
    }

    private JsonValue value(int depth) throws Refused {
        // Depth is checked first, so even a scalar one level too deep is refused.
        if (depth > MAX_DEPTH) throw refuse("nested deeper than " + MAX_DEPTH + " levels");
        if (at >= text.length()) throw refuse("expected a value, found the end of file");
        // The place is taken before anything is consumed, so each value points at its first
        // character.
        int startLine = line;
        int startColumn = at - lineStart + 1;
        char c = text.charAt(at);
        switch (c) {
            case '{':
                return object(depth, startLine, startColumn);
            case '[':
                return array(depth, startLine, startColumn);
            case '"':
                return JsonValue.scalar(JsonValue.Kind.STRING, startLine, startColumn, string());
            case 't':
                word("true");
                return JsonValue.scalar(JsonValue.Kind.BOOLEAN, startLine, startColumn, Boolean.TRUE);
            case 'f':
                word("false");
                return JsonValue.scalar(JsonValue.Kind.BOOLEAN, startLine, startColumn, Boolean.FALSE);
            case 'n':
                word("null");
                return JsonValue.scalar(JsonValue.Kind.NULL, startLine, startColumn, null);
            default:
                // Only '-' or a digit can start a number; anything else that reaches here, for
                // example '}' in "[1,}", is refused.
                if (c != '-' && (c < '0' || c > '9')) {
                    throw refuse("expected a value, found " + shown());
                }
                return JsonValue.scalar(JsonValue.Kind.NUMBER, startLine, startColumn, number());
        }
    }

    private void word(String word) throws Refused {
        // This is an exact-spelling check. "tru" is refused here, while "truex" consumes "true"
        // and leaves 'x' for the caller to refuse.
        if (!text.startsWith(word, at)) throw refuse("expected a value, found " + shown());
        at += word.length();
    }

    private JsonValue object(int depth, int startLine, int startColumn) throws Refused {
        at++; // '{'
        LinkedHashMap<String, JsonValue> members = new LinkedHashMap<>();
        Map<String, int[]> places = new HashMap<>();
        blank();
        // An empty object is handled before the loop, because the loop insists on a key.
        if (at < text.length() && text.charAt(at) == '}') {
            at++;
            return JsonValue.object(startLine, startColumn, members, places);
        }
        while (true) {
            blank();
            // After a comma the loop comes back here, so {"a":1,} is refused as "expected a key in
            // double quotes, found '}'".
            if (at >= text.length() || text.charAt(at) != '"') {
                throw refuse("expected a key in double quotes, found " + shown());
            }
            int keyLine = line;
            int keyColumn = at - lineStart + 1;
            String key = string();
            if (members.containsKey(key)) {
                throw refuseAt("the key \"" + key + "\" is written twice in one object", keyLine, keyColumn);
            }
            blank();
            if (at >= text.length() || text.charAt(at) != ':') {
                throw refuse("expected ':', found " + shown());
            }
            at++;
            blank();
            members.put(key, value(depth + 1));
            // A key's place is stored only after its value parses; any earlier refusal abandons
            // both maps.
            places.put(key, new int[] { keyLine, keyColumn });
            blank();
            if (at >= text.length()) throw refuse("expected ',' or '}', found the end of file");
            char c = text.charAt(at);
            if (c == ',') { at++; continue; }
            if (c == '}') {
                at++;
                return JsonValue.object(startLine, startColumn, members, places);
            }
            throw refuse("expected ',' or '}', found " + shown());
        }
    }

    private JsonValue array(int depth, int startLine, int startColumn) throws Refused {
        at++; // '['
        List<JsonValue> items = new ArrayList<>();
        blank();
        // An empty array is handled before the loop. A trailing comma, as in [1,], reaches value
        // and is refused as "expected a value, found ']'".
        if (at < text.length() && text.charAt(at) == ']') {
            at++;
            return JsonValue.array(startLine, startColumn, items);
        }
        while (true) {
            blank();
            items.add(value(depth + 1));
            blank();
            if (at >= text.length()) throw refuse("expected ',' or ']', found the end of file");
            char c = text.charAt(at);
            if (c == ',') { at++; continue; }
            if (c == ']') {
                at++;
                return JsonValue.array(startLine, startColumn, items);
            }
            throw refuse("expected ',' or ']', found " + shown());
        }
    }

    private String string() throws Refused {
        at++; // the opening quote
        StringBuilder out = new StringBuilder();
        while (true) {
            if (at >= text.length()) throw refuse("a string is not closed before the end of file");
            char c = text.charAt(at);
            if (c == '"') { at++; return out.toString(); }
            if (c == '\\') {
                at++;
                if (at >= text.length()) throw refuse("a string is not closed before the end of file");
                char e = text.charAt(at);
                switch (e) {
                    case '"': case '\\': case '/': out.append(e); break;
                    case 'n': out.append('\n'); break;
                    case 't': out.append('\t'); break;
                    case 'r': out.append('\r'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u':
                        // at is on the 'u' here, so the four digits are at at+1 to at+4, and at
                        // least one char must follow them.
                        if (at + 4 >= text.length()) throw refuse("expected four hex digits after \\u");
                        int code = 0;
                        for (int i = 1; i <= 4; i++) {
                            // Non-ASCII characters are ruled out before Character.digit, which
                            // would otherwise accept digits from other scripts.
                            int digit = text.charAt(at + i) < 0x80 ? Character.digit(text.charAt(at + i), 16) : -1;
                            if (digit < 0) {
                                // The cursor moves onto the bad digit so the refusal quotes it and
                                // gives its column.
                                at += i;
                                throw refuse("expected four hex digits after \\u, found " + shown());
                            }
                            code = code * 16 + digit;
                        }
                        out.append((char) code);
                        // This skips the four digits; the at++ after the switch then steps past
                        // the last one.
                        at += 4;
                        break;
                    default:
                        throw refuse("unknown escape \\" + e);
                }
                at++;
            } else if (c < 0x20) {
                throw refuse("a string runs into " + shown() + " - close it with '\"'");
            } else {
                out.append(c);
                at++;
            }
        }
    }

    /**
     * The number is checked against JSON's grammar, but only its text is returned; JsonValue
     * parses it later. The number ends at the first char outside the grammar and the caller judges
     * what follows, so "1x" is refused as "unexpected 'x' after the end".
     */
    private String number() throws Refused {
        int start = at;
        if (text.charAt(at) == '-') at++;
        // A lone "-" is refused here.
        if (at >= text.length() || !digit(text.charAt(at))) {
            throw refuse("expected a digit, found " + shown());
        }
        if (text.charAt(at) == '0') {
            at++;
            // "0" and "0.5" are allowed, but "01" is not.
            if (at < text.length() && digit(text.charAt(at))) throw refuse("a number may not start with 0");
        } else {
            while (at < text.length() && digit(text.charAt(at))) at++;
        }
        if (at < text.length() && text.charAt(at) == '.') {
            at++;
            if (at >= text.length() || !digit(text.charAt(at))) throw refuse("expected a digit after '.'");
            while (at < text.length() && digit(text.charAt(at))) at++;
        }
        if (at < text.length() && (text.charAt(at) == 'e' || text.charAt(at) == 'E')) {
            at++;
            // In "-0.5e+3" this step takes the '+', and the whole text "-0.5e+3" is returned.
            if (at < text.length() && (text.charAt(at) == '+' || text.charAt(at) == '-')) at++;
            if (at >= text.length() || !digit(text.charAt(at))) throw refuse("expected a digit in the exponent");
            while (at < text.length() && digit(text.charAt(at))) at++;
        }
        return text.substring(start, at);
    }

    /**
     * Only ASCII 0 to 9 count, so digits from other scripts end a number.
     */
    private static boolean digit(char c) { return c >= '0' && c <= '9'; }
}

package me.foma.datapackanimator.datapack.parsers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Reads Minecraft's SNBT into plain Java values: a compound gives a Map in insertion order, a list
 * a List, [I;…], [B;…] and [L;…] an int[], byte[] and long[], a quoted string a String, a number a
 * Byte, Short, Integer, Long, Float or Double by its suffix, true and false a Boolean.
 */
public class SNBTParser {
    private static final Pattern INTEGER = Pattern.compile("[-+]?\\d+[bBsSlL]?");
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?[fFdD]?");

    private final String text;
    private int pos;

    private SNBTParser(String text) {
        this.text = text;
    }

    /**
     * Throws IllegalArgumentException when the text is not one SNBT value.
     */
    public static Object parseValue(String text) {
        SNBTParser parser = new SNBTParser(text);
        Object value = parser.value();
        parser.skipSpace();
        if (parser.pos < text.length()) throw parser.error("the end");
        return value;
    }

    private Object value() {
        skipSpace();
        if (pos >= text.length()) throw error("a value");
        char c = text.charAt(pos);
        if (c == '{') return compound();
        if (c == '[') return list();
        if (c == '"' || c == '\'') return quoted();
        return bare(word());
    }

    private Map<String, Object> compound() {
        Map<String, Object> map = new LinkedHashMap<>();
        pos++;
        if (accept('}')) return map;
        do {
            skipSpace();
            char c = pos < text.length() ? text.charAt(pos) : 0;
            String key = c == '"' || c == '\'' ? quoted() : word();
            expect(':');
            map.put(key, value());
        } while (accept(','));
        expect('}');
        return map;
    }

    private Object list() {
        pos++;
        // A letter and ';' open a typed array: [I;1,2,3].
        if (pos + 1 < text.length() && text.charAt(pos + 1) == ';' && "IBL".indexOf(text.charAt(pos)) >= 0) {
            char kind = text.charAt(pos);
            pos += 2;
            List<Object> items = items();
            switch (kind) {
                case 'I' -> {
                    int[] array = new int[items.size()];
                    for (int i = 0; i < array.length; i++) array[i] = number(items.get(i)).intValue();
                    return array;
                }
                case 'B' -> {
                    byte[] array = new byte[items.size()];
                    for (int i = 0; i < array.length; i++) array[i] = number(items.get(i)).byteValue();
                    return array;
                }
                default -> {
                    long[] array = new long[items.size()];
                    for (int i = 0; i < array.length; i++) array[i] = number(items.get(i)).longValue();
                    return array;
                }
            }
        }
        return items();
    }

    private List<Object> items() {
        List<Object> items = new ArrayList<>();
        if (accept(']')) return items;
        do {
            items.add(value());
        } while (accept(','));
        expect(']');
        return items;
    }

    private Number number(Object item) {
        if (item instanceof Number n) return n;
        throw error("a number in a typed array");
    }

    private String quoted() {
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == quote) return sb.toString();
            // A backslash takes the next character as it is: \" or \\.
            if (c == '\\' && pos < text.length()) c = text.charAt(pos++);
            sb.append(c);
        }
        throw error("a closing " + quote);
    }

    private String word() {
        int start = pos;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '+')) break;
            pos++;
        }
        if (pos == start) throw error("a value");
        return text.substring(start, pos);
    }

    private static Object bare(String word) {
        if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
        char suffix = Character.toLowerCase(word.charAt(word.length() - 1));
        String digits = Character.isLetter(suffix) ? word.substring(0, word.length() - 1) : word;
        try {
            if (INTEGER.matcher(word).matches()) {
                return switch (suffix) {
                    case 'b' -> Byte.valueOf(digits);
                    case 's' -> Short.valueOf(digits);
                    case 'l' -> Long.valueOf(digits);
                    default -> Integer.valueOf(digits);
                };
            }
            if (DECIMAL.matcher(word).matches()) {
                return suffix == 'f' ? (Object) Float.valueOf(digits) : (Object) Double.valueOf(digits);
            }
        } catch (NumberFormatException ignored) {
            // A number out of its type's range stays a word, as in Minecraft.
        }
        return word;
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private boolean accept(char c) {
        skipSpace();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!accept(c)) throw error("'" + c + "'");
    }

    private IllegalArgumentException error(String expected) {
        return new IllegalArgumentException("SNBT: expected " + expected + " at " + pos + " in " + text);
    }
}

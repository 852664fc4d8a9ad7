// Stand-in for the game's SNBT reader (class_2522): parses NBT written as text, e.g. {a:1b,b:[1,2],c:"x"}.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.regex.Pattern;

public class class_2522 {
    private static final SimpleCommandExceptionType TRAILING = new SimpleCommandExceptionType(new LiteralMessage("Unexpected trailing data"));
    private static final SimpleCommandExceptionType EXPECTED_KEY = new SimpleCommandExceptionType(new LiteralMessage("Expected key"));
    private static final SimpleCommandExceptionType EXPECTED_VALUE = new SimpleCommandExceptionType(new LiteralMessage("Expected value"));
    private static final DynamicCommandExceptionType INVALID_ARRAY = new DynamicCommandExceptionType(type -> new LiteralMessage("Invalid array type '" + type + "'"));
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);

    private final StringReader reader;

    private class_2522(StringReader reader) {
        this.reader = reader;
    }

    public static class_2487 method_10718(String snbt) throws CommandSyntaxException {
        return new class_2522(new StringReader(snbt)).readWhole();
    }

    // Reads a whole compound; only whitespace may follow it.
    private class_2487 readWhole() throws CommandSyntaxException {
        class_2487 compound = readCompound();
        reader.skipWhitespace();
        if (reader.canRead()) {
            throw TRAILING.createWithContext(reader);
        }
        return compound;
    }

    private class_2487 readCompound() throws CommandSyntaxException {
        expect('{');
        class_2487 compound = new class_2487();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            int start = reader.getCursor();
            String key = reader.readString();
            if (key.isEmpty()) {
                reader.setCursor(start);
                throw EXPECTED_KEY.createWithContext(reader);
            }
            expect(':');
            compound.method_10566(key, readValue());
            if (!separator()) {
                break;
            }
        }
        expect('}');
        return compound;
    }

    private class_2520 readValue() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) {
            throw EXPECTED_VALUE.createWithContext(reader);
        }
        char c = reader.peek();
        if (c == '{') {
            return readCompound();
        }
        if (c == '[') {
            return readList();
        }
        if (StringReader.isQuotedStringStart(c)) {
            return class_2519.method_23256(reader.readQuotedString());
        }
        int start = reader.getCursor();
        String text = reader.readUnquotedString();
        if (text.isEmpty()) {
            reader.setCursor(start);
            throw EXPECTED_VALUE.createWithContext(reader);
        }
        return parsePrimitive(text);
    }

    // Typed arrays ([B; ...], [I; ...], [L; ...]) are read as lists of their numbers.
    private class_2499 readList() throws CommandSyntaxException {
        expect('[');
        reader.skipWhitespace();
        if (reader.canRead(2) && reader.peek(1) == ';' && !StringReader.isQuotedStringStart(reader.peek())) {
            char type = reader.read();
            if (type != 'B' && type != 'I' && type != 'L') {
                reader.setCursor(reader.getCursor() - 1);
                throw INVALID_ARRAY.createWithContext(reader, String.valueOf(type));
            }
            reader.skip();
        }
        class_2499 list = new class_2499();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            list.add(readValue());
            if (!separator()) {
                break;
            }
        }
        expect(']');
        return list;
    }

    private static class_2520 parsePrimitive(String text) {
        try {
            char last = Character.toLowerCase(text.charAt(text.length() - 1));
            String body = text.substring(0, text.length() - 1);
            if (last == 'b' && INT.matcher(body).matches()) {
                return class_2481.method_23233(Byte.parseByte(body));
            }
            if (last == 's' && INT.matcher(body).matches()) {
                return class_2516.method_23254(Short.parseShort(body));
            }
            if (last == 'l' && INT.matcher(body).matches()) {
                return class_2503.method_23251(Long.parseLong(body));
            }
            if (last == 'f' && DOUBLE.matcher(body).matches()) {
                return class_2494.method_23244(Float.parseFloat(body));
            }
            if (last == 'd' && DOUBLE.matcher(body).matches()) {
                return class_2489.method_23241(Double.parseDouble(body));
            }
            if (INT.matcher(text).matches()) {
                return class_2497.method_23247(Integer.parseInt(text));
            }
            // The game reads an unsuffixed number as a double only if it holds a dot, so 007 and
            // 1e5 stay strings there; this looser pattern makes them doubles here.
            if (DOUBLE.matcher(text).matches()) {
                return class_2489.method_23241(Double.parseDouble(text));
            }
        } catch (NumberFormatException ignored) {
            // Out of range for its type: kept as a string, as the game does.
        }
        if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
            return class_2481.method_23233((byte) (text.equalsIgnoreCase("true") ? 1 : 0));
        }
        return class_2519.method_23256(text);
    }

    private boolean separator() {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') {
            reader.skip();
            reader.skipWhitespace();
            return true;
        }
        return false;
    }

    private void expect(char c) throws CommandSyntaxException {
        reader.skipWhitespace();
        reader.expect(c);
    }
}

// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private static final StringTag EMPTY = new StringTag("");
    private final String data;

    private StringTag(String data) {
        this.data = data;
    }

    public static StringTag valueOf(String data) {
        if (data == null) {
            throw new NullPointerException("Null string not allowed");
        }
        return data.isEmpty() ? EMPTY : new StringTag(data);
    }

    public static String quoteAndEscape(String text) {
        StringBuilder out = new StringBuilder(" ");
        char quote = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                out.append('\\');
            } else if (c == '"' || c == '\'') {
                if (quote == 0) {
                    quote = c == '"' ? '\'' : '"';
                }
                if (quote == c) {
                    out.append('\\');
                }
            }
            out.append(c);
        }
        if (quote == 0) {
            quote = '"';
        }
        out.setCharAt(0, quote);
        out.append(quote);
        return out.toString();
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public StringTag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag other && data.equals(other.data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public String toString() {
        return quoteAndEscape(data);
    }
}

// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft;

import java.util.Locale;
import javax.annotation.Nullable;

/**
 * Minecraft's enum also has lookups by name and code, stripping of codes and a format flag, which
 * this one lacks.
 */
public enum ChatFormatting {
    BLACK("BLACK", '0', 0x000000),
    DARK_BLUE("DARK_BLUE", '1', 0x0000AA),
    DARK_GREEN("DARK_GREEN", '2', 0x00AA00),
    DARK_AQUA("DARK_AQUA", '3', 0x00AAAA),
    DARK_RED("DARK_RED", '4', 0xAA0000),
    DARK_PURPLE("DARK_PURPLE", '5', 0xAA00AA),
    GOLD("GOLD", '6', 0xFFAA00),
    GRAY("GRAY", '7', 0xAAAAAA),
    DARK_GRAY("DARK_GRAY", '8', 0x555555),
    BLUE("BLUE", '9', 0x5555FF),
    GREEN("GREEN", 'a', 0x55FF55),
    AQUA("AQUA", 'b', 0x55FFFF),
    RED("RED", 'c', 0xFF5555),
    LIGHT_PURPLE("LIGHT_PURPLE", 'd', 0xFF55FF),
    YELLOW("YELLOW", 'e', 0xFFFF55),
    WHITE("WHITE", 'f', 0xFFFFFF),
    OBFUSCATED("OBFUSCATED", 'k', null),
    BOLD("BOLD", 'l', null),
    STRIKETHROUGH("STRIKETHROUGH", 'm', null),
    UNDERLINE("UNDERLINE", 'n', null),
    ITALIC("ITALIC", 'o', null),
    RESET("RESET", 'r', null);

    public static final char PREFIX_CODE = '\u00a7';
    private final String name;
    private final char code;
    @Nullable
    private final Integer color;

    ChatFormatting(String name, char code, @Nullable Integer color) {
        this.name = name;
        this.code = code;
        this.color = color;
    }

    public String getName() {
        return name.toLowerCase(Locale.ROOT);
    }

    public boolean isColor() {
        return color != null;
    }

    @Nullable
    public Integer getColor() {
        return color;
    }

    @Override
    public String toString() {
        return "" + PREFIX_CODE + code;
    }
}

// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.network.chat;

public interface FormattedText {
    FormattedText EMPTY = () -> "";

    String getString();

    static FormattedText of(String text) {
        return () -> text;
    }
}

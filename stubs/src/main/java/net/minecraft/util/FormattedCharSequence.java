// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.util;

/**
 * Unlike the game's, this holds plain text with no style.
 */
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    String getText();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }

    static FormattedCharSequence composite(FormattedCharSequence first, FormattedCharSequence second) {
        return () -> first.getText() + second.getText();
    }
}

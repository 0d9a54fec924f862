// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

// A fixed-width font: every character is 6 px wide (5 px glyph + 1 px spacing), lines are 9 px high.
public class Font {
    /**
     * Each character counts 6 px here, while Minecraft's font gives glyphs their own widths, such
     * as narrower i and l.
     */
    private static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        if (text == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                i++;
            } else if (!Character.isLowSurrogate(c)) {
                width += CHAR_WIDTH;
            }
        }
        return width;
    }

    public int width(FormattedText text) {
        return this.width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return this.width(text.getText());
    }

    // Word wrap: breaks at spaces (dropping the space), a word wider than the line is cut, '\n' forces a break.
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ", -1)) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (this.width(candidate) <= maxWidth) {
                    line = candidate;
                    continue;
                }
                if (!line.isEmpty()) {
                    lines.add(FormattedCharSequence.forward(line));
                }
                while (!word.isEmpty() && this.width(word) > maxWidth) {
                    int cut = this.fittingLength(word, maxWidth);
                    lines.add(FormattedCharSequence.forward(word.substring(0, cut)));
                    word = word.substring(cut);
                }
                line = word;
            }
            lines.add(FormattedCharSequence.forward(line));
        }
        return lines;
    }

    private int fittingLength(String word, int maxWidth) {
        int end = Character.charCount(word.codePointAt(0));
        while (end < word.length()) {
            int next = end + Character.charCount(word.codePointAt(end));
            if (this.width(word.substring(0, next)) > maxWidth) {
                break;
            }
            end = next;
        }
        return end;
    }
}

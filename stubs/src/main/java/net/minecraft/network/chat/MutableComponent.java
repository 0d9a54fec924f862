// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    // Style kept for display only: the colour and any format codes applied.
    private final List<ChatFormatting> formats = new ArrayList<>();

    MutableComponent(String text) {
        this.text = Objects.requireNonNull(text);
    }

    @Override
    public String getContents() {
        return text;
    }

    @Override
    public List<Component> getSiblings() {
        return Collections.unmodifiableList(siblings);
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        if (format.isColor() || format == ChatFormatting.RESET) {
            formats.removeIf(f -> f.isColor() || format == ChatFormatting.RESET);
        }
        if (format != ChatFormatting.RESET) {
            // Formats pile up in a list, so the same code applied twice or in another order makes
            // components unequal, while the game's style holds each format once.
            formats.add(format);
        }
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formatting) {
        for (ChatFormatting format : formatting) {
            withStyle(format);
        }
        return this;
    }

    @Nullable
    public ChatFormatting getColor() {
        for (ChatFormatting format : formats) {
            if (format.isColor()) {
                return format;
            }
        }
        return null;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text);
        copy.formats.addAll(formats);
        for (Component sibling : siblings) {
            copy.siblings.add(sibling.copy());
        }
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent other && text.equals(other.text) && siblings.equals(other.siblings)
                && formats.equals(other.formats);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, siblings, formats);
    }

    @Override
    public String toString() {
        // Gives only the plain text, while the game's toString gives a debug form with contents,
        // style and siblings.
        return getString();
    }
}

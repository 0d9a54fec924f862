// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.network.chat;

import java.util.List;

public interface Component extends FormattedText {
    // The text of this component alone, without its siblings.
    String getContents();

    List<Component> getSiblings();

    MutableComponent copy();

    // Plain text of this component followed by its siblings.
    @Override
    default String getString() {
        StringBuilder out = new StringBuilder(getContents());
        for (Component sibling : getSiblings()) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    static Component nullToEmpty(String text) {
        return text != null ? literal(text) : empty();
    }
}

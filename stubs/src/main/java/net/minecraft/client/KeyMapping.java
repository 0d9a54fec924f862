// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping implements Comparable<KeyMapping> {
    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.defaultKey = InputConstants.getKey(keyCode);
        this.key = this.defaultKey;
    }

    public boolean consumeClick() {
        if (this.clickCount == 0) {
            return false;
        }
        this.clickCount--;
        return true;
    }

    public boolean isDown() {
        return this.isDown;
    }

    public String getName() {
        return this.name;
    }

    public String getCategory() {
        return this.category;
    }

    public InputConstants.Key getKey() {
        return this.key;
    }

    public InputConstants.Key getDefaultKey() {
        return this.defaultKey;
    }

    public boolean matches(int keyCode, int scanCode) {
        // scanCode is ignored here. A key code of -1 always gives false, whereas the game uses
        // scanCode in that case to match a binding made by scan code.
        return keyCode != -1 && this.key.getValue() == keyCode;
    }

    // One key press as the keyboard handler delivers it: down, counted as a click.
    void press() {
        this.isDown = true;
        this.clickCount++;
    }

    void release() {
        this.isDown = false;
    }

    @Override
    public int compareTo(KeyMapping other) {
        return this.category.equals(other.category) ? this.name.compareTo(other.name) : this.category.compareTo(other.category);
    }

    @Override
    public String toString() {
        return this.name + " (" + this.key.getName() + ")";
    }
}

// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width;
    private final int height;
    private double guiScale;
    private int guiScaledWidth;
    private int guiScaledHeight;

    /**
     * Unlike Minecraft's Window, opens no native window; it only stores the size and scale.
     */
    public Window(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.setGuiScale(guiScale);
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setGuiScale(double scale) {
        this.guiScale = scale;
        int w = (int) (this.width / scale);
        this.guiScaledWidth = this.width / scale > w ? w + 1 : w;
        int h = (int) (this.height / scale);
        this.guiScaledHeight = this.height / scale > h ? h + 1 : h;
    }

    public int getGuiScaledWidth() {
        return this.guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return this.guiScaledHeight;
    }
}

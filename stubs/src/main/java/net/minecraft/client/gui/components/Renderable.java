// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public interface Renderable {
    void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);
}

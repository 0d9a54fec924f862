// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.client.gui.narration;

// Narration is not spoken in the stand-in; the interface stays as the bound of Screen.addRenderableWidget.
public interface NarratableEntry {
}

// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.client.renderer;

// Vertex buffers by render type in the game; the stand-in emits no vertices, so it is only passed along.
public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {
    }
}

// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

// Only the entity preview helper the mod uses; the inventory screen itself is not modelled.
public class InventoryScreen extends Screen {
    public InventoryScreen() {
        super(Component.literal("Crafting"));
    }

    // Renders the entity through the entity render dispatcher, centred in the given box.
    public static void renderEntityInInventoryFollowsMouse(GuiGraphics guiGraphics, int x1, int y1, int x2, int y2, int scale,
                                                           float yOffset, float mouseX, float mouseY, LivingEntity entity) {
        guiGraphics.pose().pushPose();
        // Scale and mouse position are ignored here; Minecraft scales the entity and turns it to
        // face the mouse.
        guiGraphics.pose().translate((x1 + x2) / 2.0F, (y1 + y2) / 2.0F + yOffset, 50.0F);
        Minecraft.getInstance().getEntityRenderDispatcher()
                .render(entity, 0.0D, 0.0D, 0.0D, 0.0F, 1.0F, guiGraphics.pose(), guiGraphics.bufferSource(), 15728880);
        guiGraphics.pose().popPose();
    }
}

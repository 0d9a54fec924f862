/*
 * Shows a small control screen for companion spawning, whose buttons send chat commands through
 * the player's connection. init builds a centred button column: players with permission level 2
 * get a natural-spawn toggle and a spawn-here button, others get an inert label button. A Done
 * button always closes the screen. The toggle state is a static flag, so it carries over between
 * openings of this screen in the same client.
 */
package com.fenranor.girlfriend.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class GirlfriendSpawnControlScreen extends Screen {
    private static final int BUTTON_W = 220;
    private static final int BUTTON_H = 20;
    /**
     * Starts true and changes only through toggleNaturalSpawn; the server's actual setting is not
     * read.
     */
    private static boolean naturalSpawnEnabled = true;

    private Button naturalSpawnButton;

    public GirlfriendSpawnControlScreen() {
        super(Component.literal("Girlfriend Spawn Control"));
    }

    @Override
    protected void init() {
        int x = this.width / 2 - BUTTON_W / 2;
        // Rows are 24 px apart, starting 38 px above centre; Done gets an extra 8 px gap below the
        // last row.
        int y = this.height / 2 - 38;
        int row = 0;

        if (this.canUseCommandControls()) {
            this.naturalSpawnButton = Button.builder(Component.literal(this.naturalSpawnLabel()), button -> this.toggleNaturalSpawn())
                .bounds(x, y + 24 * row++, BUTTON_W, BUTTON_H)
                .build();
            this.addRenderableWidget(this.naturalSpawnButton);
            this.addRenderableWidget(Button.builder(Component.literal("Spawn Girl Here"), button -> {
                this.runCommand("girlfriend spawngirl");
                this.onClose();
            }).bounds(x, y + 24 * row++, BUTTON_W, BUTTON_H).build());
        } else {
            // Without permission, this button has an empty action and only shows the label.
            this.addRenderableWidget(Button.builder(Component.literal("Natural Spawn"), button -> {})
                .bounds(x, y + 24 * row++, BUTTON_W, BUTTON_H)
                .build());
        }

        this.addRenderableWidget(Button.builder(Component.literal("Done"), button -> this.onClose())
            .bounds(x, y + 24 * row + 8, BUTTON_W, BUTTON_H)
            .build());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Dims the whole screen before the superclass draws the buttons on top.
        graphics.fill(0, 0, this.width, this.height, 0xAA000000);
        graphics.drawCenteredString(this.font, "Girlfriend Spawn Control", this.width / 2, this.height / 2 - 88, 0xFFFFFFFF);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private void toggleNaturalSpawn() {
        // Flips the flag first, then sends it, so true becomes false and sends "girlfriend
        // spawnrandom off".
        naturalSpawnEnabled = !naturalSpawnEnabled;
        this.runCommand("girlfriend spawnrandom " + (naturalSpawnEnabled ? "on" : "off"));
        // Null-checked because the toggle button exists only after init created it for a permitted
        // player.
        if (this.naturalSpawnButton != null) {
            this.naturalSpawnButton.setMessage(Component.literal(this.naturalSpawnLabel()));
        }
    }

    private String naturalSpawnLabel() {
        return "Natural Spawn: " + (naturalSpawnEnabled ? "ON" : "OFF");
    }

    private boolean canUseCommandControls() {
        Minecraft mc = Minecraft.getInstance();
        // Permission level 2 is the usual threshold for operator commands.
        return mc.player != null && mc.player.hasPermissions(2);
    }

    private void runCommand(String command) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.connection != null) {
            mc.player.connection.sendCommand(command);
        }
    }
}

/*
 * Draws a client-side menu for one companion: a framed panel, a header with a close box, a
 * portrait of the entity, and a column of action rows. The constructor takes a snapshot of the
 * name, the clamped friendship, the stay and follow flags and whether the mining row may appear.
 * Each frame and each click, the live entity is looked up again by id to choose between the
 * normal, lockdown and truth layouts. A row click either sends a chat command to the server or
 * replaces this screen with the conversation, gift or equipment screen. While the entity demands a
 * forced truth talk, the close box, Esc, every key and onClose are all swallowed, so the menu
 * stays open.
 */
package com.fenranor.girlfriend.client.gui;

import com.fenranor.girlfriend.entity.GirlfriendEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;

public class GirlfriendRadialScreen extends Screen {
    /**
     * Outer panel size; rows are ROW_W by ROW_H, and rowY spaces them 29 px apart, which leaves a
     * 2 px gap.
     */
    private static final int PANEL_W = 258;
    private static final int PANEL_H = 302;
    private static final int ROW_W = 198;
    private static final int ROW_H = 27;

    /**
     * Set to -1 by the entity-less constructor, which makes getEntity return null so the screen
     * falls back to the snapshot fields.
     */
    private final int entityId;
    private final String companionName;
    private final int friendship;
    private final boolean staying;
    private final boolean following;
    private final boolean showMiningButton;
    /**
     * Panel origin, computed in init from the current screen size and shared by drawing and
     * hit-testing; it is zero until init runs.
     */
    private int left;
    private int top;

    public GirlfriendRadialScreen(GirlfriendEntity companion) {
        super(Component.literal("Partner Menu"));
        this.entityId = companion.getId();
        // A null or blank name falls back to a fixed default.
        this.companionName = companion.getCompanionName() != null && !companion.getCompanionName().isBlank()
            ? companion.getCompanionName()
            : "Sierra";
        // Clamped to 0..100, so 130 becomes 100 and -5 becomes 0.
        this.friendship = Math.max(0, Math.min(100, companion.getFriendship()));
        this.staying = companion.isStaying();
        this.following = companion.isFollowing();
        // Mining eligibility is checked once, against the unclamped friendship; later frames only
        // hide it in lockdown and never re-evaluate these conditions.
        this.showMiningButton = companion.getFriendship() >= GirlfriendEntity.MAX_FRIENDSHIP
            && companion.hasPartnerPickaxe()
            && !companion.hasPartnerWeapon()
            && !companion.isAngryAtOwner()
            && !companion.isRelationshipLocked()
            && !companion.isMining();
    }

    /**
     * Builds the menu without an entity: no portrait, no mining row, and follow or stay taken from
     * the arguments.
     */
    public GirlfriendRadialScreen(String companionName, int friendship, boolean staying, boolean following) {
        super(Component.literal("Partner Menu"));
        this.entityId = -1;
        this.companionName = companionName != null && !companionName.isBlank() ? companionName : "Sierra";
        this.friendship = Math.max(0, Math.min(100, friendship));
        this.staying = staying;
        this.following = following;
        this.showMiningButton = false;
    }

    @Override
    protected void init() {
        // Centres the panel; for example, a width of 854 gives (854 - 258) / 2 = 298.
        this.left = (this.width - PANEL_W) / 2;
        this.top = (this.height - PANEL_H) / 2;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The superclass draws first, so the panel and rows paint over its background.
        super.render(graphics, mouseX, mouseY, partialTick);
        GirlfriendEntity entity = this.getEntity();
        // All three mode flags are false when the entity is not loaded.
        boolean lockdown = entity != null && entity.isConversationOnlyDoubtMode();
        boolean truthOption = entity != null && entity.shouldShowDoubtTruthOption();
        boolean forcedTruth = entity != null && entity.isDoubtTruthForcedTalkRequired();
        boolean currentFollowing = entity != null ? entity.isFollowing() : this.following;
        boolean currentStaying = entity != null ? entity.isStaying() : this.staying;
        boolean currentShowMining = !lockdown && this.showMiningButton;

        this.drawPanel(graphics);
        this.drawHeader(graphics, mouseX, mouseY);
        this.drawPortraitCard(graphics, mouseX, mouseY);

        // In lockdown, follow and stay are drawn disabled with no ON tag.
        this.drawRow(graphics, 0, "♡  Follow", lockdown ? "" : currentFollowing ? "ON" : "", mouseX, mouseY,
            currentFollowing && !lockdown, lockdown, false);
        this.drawRow(graphics, 1, "⌂  Stay", lockdown ? "" : currentStaying ? "ON" : "", mouseX, mouseY,
            currentStaying && !lockdown, lockdown, false);
        // Conversation is always emphasized; it is disabled only when the truth talk is forced,
        // otherwise it is marked active during lockdown.
        this.drawRow(graphics, 2, "❀  Conversation", "", mouseX, mouseY, lockdown && !forcedTruth, forcedTruth, true);
        // The truth row takes slot 3, gifts move to slot 4 disabled, and equipment is not drawn.
        if (truthOption) {
            this.drawTruthRow(graphics, 3, mouseX, mouseY, forcedTruth);
            this.drawRow(graphics, 4, "❤  Gifts", "", mouseX, mouseY, false, true, false);
        } else {
            this.drawRow(graphics, 3, "❤  Gifts", "", mouseX, mouseY, false, lockdown, false);
            this.drawRow(graphics, 4, "⚔  Equipment", "", mouseX, mouseY, false, lockdown, false);
        }
        // Mining sits in slot 5, below the usual five rows.
        if (currentShowMining) {
            this.drawRow(graphics, 5, "⛏  Mining", "", mouseX, mouseY, false, false, false);
        }
        if (lockdown) {
            this.drawLockdownFooter(graphics, forcedTruth);
        }
    }

    private void drawPanel(GuiGraphics graphics) {
        // Nested fills, each one pixel smaller, build a dark, pink, dark three-pixel border around
        // the translucent body.
        graphics.fill(this.left - 3, this.top - 3, this.left + PANEL_W + 3, this.top + PANEL_H + 3, 0xFF070507);
        graphics.fill(this.left - 2, this.top - 2, this.left + PANEL_W + 2, this.top + PANEL_H + 2, 0xFFB97898);
        graphics.fill(this.left - 1, this.top - 1, this.left + PANEL_W + 1, this.top + PANEL_H + 1, 0xFF302530);
        graphics.fill(this.left, this.top, this.left + PANEL_W, this.top + PANEL_H, 0xEF19131B);
        graphics.fill(this.left + 8, this.top + 38, this.left + PANEL_W - 8, this.top + PANEL_H - 12, 0x99100D13);
        graphics.fill(this.left + 9, this.top + 39, this.left + PANEL_W - 9, this.top + PANEL_H - 13, 0x661F1820);

        // Two L-shaped accents, at the top-left and bottom-right corners.
        graphics.fill(this.left + 6, this.top + 6, this.left + 22, this.top + 7, 0xFFB97898);
        graphics.fill(this.left + 6, this.top + 6, this.left + 7, this.top + 22, 0xFFB97898);
        graphics.fill(this.left + PANEL_W - 22, this.top + PANEL_H - 7, this.left + PANEL_W - 6, this.top + PANEL_H - 6, 0xFFB97898);
        graphics.fill(this.left + PANEL_W - 7, this.top + PANEL_H - 22, this.left + PANEL_W - 6, this.top + PANEL_H - 6, 0xFFB97898);
    }

    private void drawHeader(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.fill(this.left + 2, this.top + 2, this.left + PANEL_W - 2, this.top + 33, 0xFF2C2330);
        graphics.fill(this.left + 2, this.top + 33, this.left + PANEL_W - 2, this.top + 35, 0xFF060606);

        String title = "❤ PARTNER MENU ❤";
        graphics.drawCenteredString(this.font, title, this.left + PANEL_W / 2, this.top + 13, 0xFFFFA8C6);

        int bx = this.closeX();
        int by = this.closeY();
        // The 17 px close box lightens on hover; a 1 px darker rim sits behind it.
        boolean hover = this.isInside(mouseX, mouseY, bx, by, 17, 17);
        graphics.fill(bx - 1, by - 1, bx + 18, by + 18, 0xFF8F526D);
        graphics.fill(bx, by, bx + 17, by + 17, hover ? 0xFFFFABC8 : 0xFFE783A6);
        graphics.drawString(this.font, "X", bx + 5, by + 4, 0xFFFFFFFF, false);
    }

    private void drawPortraitCard(GuiGraphics graphics, int mouseX, int mouseY) {
        int cx = this.left + PANEL_W / 2;
        int py = this.top + 46;
        graphics.drawString(this.font, "❤", cx - 70, py + 24, 0xFFBB6685, false);
        graphics.drawString(this.font, "❤", cx + 58, py + 18, 0xFFBB6685, false);
        graphics.drawString(this.font, "✦", cx - 86, py + 40, 0xFFFFA8C6, false);
        graphics.drawString(this.font, "✦", cx + 78, py + 36, 0xFFFFA8C6, false);
        // Three nested fills frame a 62 by 64 viewport for the entity.
        graphics.fill(cx - 37, py - 3, cx + 37, py + 71, 0xFFFFA8C6);
        graphics.fill(cx - 35, py - 1, cx + 35, py + 69, 0xFF2C2330);
        graphics.fill(cx - 33, py + 1, cx + 33, py + 67, 0xFF101116);

        GirlfriendEntity entity = this.getEntity();
        if (entity != null) {
            // Renders the entity at scale 32 inside the viewport, turned toward the mouse.
            InventoryScreen.renderEntityInInventoryFollowsMouse(
                graphics,
                cx - 31,
                py + 2,
                cx + 31,
                py + 66,
                32,
                0.0F,
                mouseX,
                mouseY,
                entity
            );
        } else {
            // Without an entity, the name stands in for the portrait.
            graphics.drawCenteredString(this.font, this.companionName, cx, py + 29, 0xFFFFFFFF);
        }
    }

    private void drawRow(GuiGraphics graphics, int index, String label, String rightText, int mouseX, int mouseY,
                         boolean active, boolean disabled, boolean emphasize) {
        int x = this.rowX();
        int y = this.rowY(index);
        // Disabled rows never react to hover.
        boolean hover = !disabled && this.isInside(mouseX, mouseY, x, y, ROW_W, ROW_H);
        int sideColor = 0xFFFFA8C6;
        int textColor;
        int fill;
        int border;
        if (disabled) {
            border = 0xFF4E4150;
            fill = 0x99231D28;
            textColor = 0xFF938391;
        } else if (active || emphasize) {
            border = hover ? 0xFFFFC1D4 : 0xFFD989AA;
            fill = hover ? 0xD86B465E : 0xB84C3343;
            textColor = 0xFFFFFFFF;
        } else {
            border = hover ? 0xFFFFA8C6 : 0xFF6A4F60;
            fill = hover ? 0xD86B465E : 0xAA302734;
            textColor = hover ? 0xFFFFFFFF : 0xFFF0EAF0;
        }

        graphics.fill(x - 2, y - 2, x + ROW_W + 2, y + ROW_H + 2, 0xFF1A1119);
        graphics.fill(x - 1, y - 1, x + ROW_W + 1, y + ROW_H + 1, border);
        graphics.fill(x, y, x + ROW_W, y + ROW_H, fill);
        // A 4 px pink stripe on the left edge marks active or emphasized rows.
        if (active || emphasize) {
            graphics.fill(x, y, x + 4, y + ROW_H, sideColor);
        }
        graphics.drawString(this.font, label, x + 14, y + 9, textColor, false);
        // Status text is right-aligned 14 px from the edge; without it, disabled rows get a cross
        // and the others a heart.
        if (!rightText.isBlank()) {
            graphics.drawString(this.font, rightText, x + ROW_W - 14 - this.font.width(rightText), y + 9, 0xFFFFB9D0, false);
        } else if (disabled) {
            graphics.drawString(this.font, "✕", x + ROW_W - 20, y + 9, 0xFF9C8E9B, false);
        } else {
            graphics.drawString(this.font, "♡", x + ROW_W - 18, y + 9, hover ? 0xFFFFFFFF : 0xFFB9879C, false);
        }
    }

    private void drawTruthRow(GuiGraphics graphics, int index, int mouseX, int mouseY, boolean forced) {
        int x = this.rowX();
        int y = this.rowY(index);
        // The truth row ignores any disabled state; a forced talk keeps it in its bright hover
        // colors.
        boolean hover = this.isInside(mouseX, mouseY, x, y, ROW_W, ROW_H);
        int border = hover || forced ? 0xFFFF4E5A : 0xFF9A2731;
        int fill = hover || forced ? 0xDD5A1119 : 0xBB330B12;
        graphics.fill(x - 2, y - 2, x + ROW_W + 2, y + ROW_H + 2, 0xFF190709);
        graphics.fill(x - 1, y - 1, x + ROW_W + 1, y + ROW_H + 1, border);
        graphics.fill(x, y, x + ROW_W, y + ROW_H, fill);
        graphics.fill(x, y, x + 4, y + ROW_H, 0xFFFF2B3B);
        graphics.drawString(this.font, "⚠  The Truth", x + 14, y + 9, 0xFFFFD6D8, false);
        graphics.drawString(this.font, forced ? "!" : "✕", x + ROW_W - 18, y + 9, 0xFFFF4E5A, false);
    }

    private void drawLockdownFooter(GuiGraphics graphics, boolean forcedTruth) {
        int x = this.rowX();
        // Starts at top + 271, just below row 4, which ends at top + 265; row 5 is never drawn in
        // lockdown, so nothing overlaps.
        int y = this.top + PANEL_H - 31;
        graphics.fill(x - 2, y - 2, x + ROW_W + 2, y + 18, 0xFF1A1119);
        graphics.fill(x - 1, y - 1, x + ROW_W + 1, y + 17, forcedTruth ? 0xFF9A2731 : 0xFF6A3A42);
        graphics.fill(x, y, x + ROW_W, y + 16, forcedTruth ? 0xAA330B12 : 0xAA241417);
        graphics.drawCenteredString(this.font, forcedTruth ? "She needs the truth" : "Doubt is at 100", x + ROW_W / 2, y + 4, forcedTruth ? 0xFFFF4E5A : 0xFFFF5E66);
    }

    /**
     * Resolves the id in the client level on every call; returns null with no level, an id of -1,
     * or an entity that is gone or of another type.
     */
    private GirlfriendEntity getEntity() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || this.entityId < 0) {
            return null;
        }
        return mc.level.getEntity(this.entityId) instanceof GirlfriendEntity girlfriend ? girlfriend : null;
    }

    private int rowX() {
        return this.left + 30;
    }

    private int rowY(int index) {
        // For example, index 3 gives top + 122 + 87 = top + 209.
        return this.top + 122 + index * 29;
    }

    private int closeX() {
        // With PANEL_W 258, the box spans left + 229 to left + 246.
        return this.left + PANEL_W - 29;
    }

    private int closeY() {
        return this.top + 9;
    }

    /**
     * Bounds are half-open: x + w and y + h fall outside.
     */
    private boolean isInside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left and right clicks are handled here; other buttons go to the superclass.
        if (button != 0 && button != 1) {
            return super.mouseClicked(mouseX, mouseY, button);
        }
        GirlfriendEntity closeEntity = this.getEntity();
        // A close click is consumed even when closing is refused during a forced truth talk.
        if (this.isInside(mouseX, mouseY, this.closeX(), this.closeY(), 17, 17)) {
            if (closeEntity == null || !closeEntity.isDoubtTruthForcedTalkRequired()) {
                this.onClose();
            }
            return true;
        }
        Minecraft mc = Minecraft.getInstance();
        // Without a player connection no command can be sent, so the click is simply consumed.
        if (mc.player == null || mc.player.connection == null) {
            return true;
        }

        GirlfriendEntity entity = this.getEntity();
        boolean lockdown = entity != null && entity.isConversationOnlyDoubtMode();
        boolean truthOption = entity != null && entity.shouldShowDoubtTruthOption();
        boolean forcedTruth = entity != null && entity.isDoubtTruthForcedTalkRequired();
        // The hit-test covers six rows only when the mining row was drawn.
        int rowCount = !lockdown && this.showMiningButton ? 6 : 5;
        for (int i = 0; i < rowCount; i++) {
            if (!this.isInside(mouseX, mouseY, this.rowX(), this.rowY(i), ROW_W, ROW_H)) {
                continue;
            }
            if (lockdown) {
                if (truthOption && i == 3) {
                    // Closes through setScreen(null) instead of onClose, whose forced-truth check
                    // would otherwise keep the menu open.
                    mc.player.connection.sendCommand("girlfriend doubttruth");
                    Minecraft.getInstance().setScreen(null);
                    return true;
                }
                // In lockdown only conversation, when not forced, does anything; every other row
                // is consumed silently.
                if (i == 2 && !forcedTruth) {
                    if (entity != null) {
                        Minecraft.getInstance().setScreen(new GirlfriendConversationScreen(entity));
                    }
                    return true;
                }
                return true;
            }
            // Follow, stay and mining send a command and close; rows 2 to 4 replace this screen,
            // but only when the entity is loaded.
            if (i == 0) {
                mc.player.connection.sendCommand("girlfriend follow");
                this.onClose();
            } else if (i == 1) {
                mc.player.connection.sendCommand("girlfriend stay");
                this.onClose();
            } else if (i == 2) {
                if (entity != null) {
                    Minecraft.getInstance().setScreen(new GirlfriendConversationScreen(entity));
                }
            } else if (i == 3) {
                if (entity != null) {
                    Minecraft.getInstance().setScreen(new GirlfriendGiftScreen(entity));
                }
            } else if (i == 4) {
                if (entity != null) {
                    Minecraft.getInstance().setScreen(new GirlfriendEquipmentScreen(entity));
                }
            } else if (i == 5) {
                mc.player.connection.sendCommand("girlfriend mining");
                this.onClose();
            }
            return true;
        }
        // Clicks that miss every row are consumed as well.
        return true;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        GirlfriendEntity entity = this.getEntity();
        // Esc is allowed unless the entity demands the truth talk.
        return entity == null || !entity.isDoubtTruthForcedTalkRequired();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        GirlfriendEntity entity = this.getEntity();
        // Every key is swallowed during a forced truth talk, which also blocks the Esc path
        // through the superclass.
        if (entity != null && entity.isDoubtTruthForcedTalkRequired()) {
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        GirlfriendEntity entity = this.getEntity();
        if (entity != null && entity.isDoubtTruthForcedTalkRequired()) {
            return;
        }
        super.onClose();
    }
}

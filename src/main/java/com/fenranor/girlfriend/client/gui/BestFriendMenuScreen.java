/*
 * Draws a client-side menu panel for a best-friend entity and turns clicks on its rows into chat
 * commands or a switch to the conversation screen. The constructor copies the entity id, a display
 * name and a clamped suspicion value. Every render and click then looks the entity up again by id,
 * so the bar and the visible rows follow its live state. If the lookup fails, the menu falls back
 * to the stored values and hides every action row except Conversation. Drawing and hit-testing
 * share the same rowX, rowY and closeX/closeY helpers, so clicks land on the drawn boxes.
 */
package com.fenranor.girlfriend.client.gui;

import com.fenranor.girlfriend.entity.BestFriendEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;

public class BestFriendMenuScreen extends Screen {
    private static final int PANEL_W = 258;
    private static final int PANEL_H = 286;

    private static final int ROW_W = 198;
    private static final int ROW_H = 27;

    /**
     * The entity is kept only as its numeric id and is resolved again through getEntity on each
     * use, so no stale object reference is held by the screen.
     */
    private final int entityId;
    private final String bestFriendName;
    private final String partnerName;
    private final int initialSuspicion;

    private int left;
    private int top;

    public BestFriendMenuScreen(BestFriendEntity bestFriend, String partnerName) {
        super(Component.literal("Male Character Menu"));

        this.entityId = bestFriend.getId();
        // A null or blank name falls back to "Alex"; the result labels the portrait and stands in
        // for the model when the entity can't be found.
        this.bestFriendName = bestFriend.getBestFriendName() != null && !bestFriend.getBestFriendName().isBlank()
                ? bestFriend.getBestFriendName()
                : "Alex";
        this.partnerName = partnerName == null ? "" : partnerName;
        // Clamped to 0..100, so 130 becomes 100 and -5 becomes 0; getCurrentSuspicion returns this
        // only while the entity is missing from the client level.
        this.initialSuspicion = Math.max(0, Math.min(100, bestFriend.getSuspicion()));
    }

    @Override
    protected void init() {
        // Centers the panel; for a 480-wide screen left is (480 - 258) / 2 = 111. It is recomputed
        // on every init, so a resize moves the panel and its click areas together.
        this.left = (this.width - PANEL_W) / 2;
        this.top = (this.height - PANEL_H) / 2;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The panel is drawn after the base screen render so it lies on top of whatever that pass
        // paints.
        super.render(graphics, mouseX, mouseY, partialTick);

        drawPanel(graphics);
        drawHeader(graphics, mouseX, mouseY);
        drawPortraitCard(graphics, mouseX, mouseY);
        drawRelationshipBar(graphics);

        // While the doubt truth blocks this menu, a warning box replaces all rows, and
        // mouseClicked ignores everything except the close button.
        if (isDoubtTruthBlockingMaleMenu()) {
            drawBlockedTruthMessage(graphics);
            return;
        }

        drawRow(graphics, 0, "✦  Conversation", "", mouseX, mouseY, false);

        // Action rows appear only outside doubt mode. Confront takes precedence over asking him to
        // leave, and both use row index 1.
        if (!isDoubtMode()) {
            if (canConfrontNow()) {
                drawRow(graphics, 1, "⚠  Confront", "", mouseX, mouseY, true);
                drawRow(graphics, 2, "✦  Ignore Suspicion", "", mouseX, mouseY, false);
            } else if (canAskToLeaveNow()) {
                drawRow(graphics, 1, "✦  Tell him to leave", "", mouseX, mouseY, false);
            }
        }
    }

    private void drawPanel(GuiGraphics graphics) {
        // Three nested one-pixel frames, dark then light then mid-tone, form the border; the
        // colors are ARGB, so 0xEF on the body fill leaves it slightly translucent.
        graphics.fill(left - 3, top - 3, left + PANEL_W + 3, top + PANEL_H + 3, 0xFF05070A);
        graphics.fill(left - 2, top - 2, left + PANEL_W + 2, top + PANEL_H + 2, 0xFF7E8AA3);
        graphics.fill(left - 1, top - 1, left + PANEL_W + 1, top + PANEL_H + 1, 0xFF202532);

        graphics.fill(left, top, left + PANEL_W, top + PANEL_H, 0xEF151922);

        graphics.fill(left + 8, top + 38, left + PANEL_W - 8, top + PANEL_H - 12, 0x99101218);
        graphics.fill(left + 9, top + 39, left + PANEL_W - 9, top + PANEL_H - 13, 0x661C2230);

        // The two pairs of thin fills draw L-shaped corner accents at the top-left and
        // bottom-right.
        graphics.fill(left + 6, top + 6, left + 22, top + 7, 0xFF7E8AA3);
        graphics.fill(left + 6, top + 6, left + 7, top + 22, 0xFF7E8AA3);
        graphics.fill(left + PANEL_W - 22, top + PANEL_H - 7, left + PANEL_W - 6, top + PANEL_H - 6, 0xFF7E8AA3);
        graphics.fill(left + PANEL_W - 7, top + PANEL_H - 22, left + PANEL_W - 6, top + PANEL_H - 6, 0xFF7E8AA3);
    }

    private void drawHeader(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.fill(left + 2, top + 2, left + PANEL_W - 2, top + 33, 0xFF242836);
        graphics.fill(left + 2, top + 33, left + PANEL_W - 2, top + 35, 0xFF060606);

        String title = "✦ MALE CHARACTER ✦";
        graphics.drawCenteredString(font, title, left + PANEL_W / 2, top + 13, 0xFFD8E2FF);

        int bx = closeX();
        int by = closeY();
        // Uses the same 17x17 box and closeX/closeY as mouseClicked, so the hover highlight
        // matches the click area.
        boolean hover = isInside(mouseX, mouseY, bx, by, 17, 17);

        graphics.fill(bx - 1, by - 1, bx + 18, by + 18, 0xFF5C6478);
        graphics.fill(bx, by, bx + 17, by + 17, hover ? 0xFFD8E2FF : 0xFF8FA0C2);
        graphics.drawString(font, "X", bx + 5, by + 4, 0xFFFFFFFF, false);
    }

    private void drawPortraitCard(GuiGraphics graphics, int mouseX, int mouseY) {
        int cx = left + PANEL_W / 2;
        int py = top + 46;

        graphics.drawString(font, "✦", cx - 86, py + 40, 0xFFD8E2FF, false);
        graphics.drawString(font, "✦", cx + 78, py + 36, 0xFFD8E2FF, false);

        graphics.fill(cx - 39, py - 5, cx + 39, py + 73, 0xFF7E8AA3);
        graphics.fill(cx - 36, py - 2, cx + 36, py + 70, 0xFF242836);
        graphics.fill(cx - 34, py, cx + 34, py + 68, 0xFF101116);

        BestFriendEntity entity = getEntity();

        if (entity != null) {
            // Renders the live entity inside the inner frame at scale 32, turning it toward the
            // mouse; if the entity can't be resolved, the name is drawn in its place.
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
            graphics.drawCenteredString(font, bestFriendName, cx, py + 29, 0xFFFFFFFF);
        }

        graphics.drawCenteredString(font, bestFriendName, cx, py + 78, 0xFFFFFFFF);
    }

    private void drawRelationshipBar(GuiGraphics graphics) {
        int x = rowX();
        int y = top + 142;
        int w = ROW_W;
        int h = 9;

        boolean doubt = isDoubtMode();
        String label = doubt ? "Doubt" : "Suspicious";
        // Doubt mode swaps both the label and the value source. Either value is clamped to 0..100
        // before it is shown.
        int currentValue = doubt ? getCurrentDoubt() : getCurrentSuspicion();
        String value = currentValue + "/100";
        // Outside doubt mode, the text and bar turn red once suspicion reaches 100.
        int color = doubt ? 0xFFFFA8C6 : currentValue >= 100 ? 0xFFFF8A8A : 0xFFD8E2FF;
        int fillColor = doubt ? 0xFFFF6FA3 : currentValue >= 100 ? 0xFFFF4D5E : 0xFF7E8AA3;

        graphics.drawString(font, label, x, y - 13, color, false);
        graphics.drawString(font, value, x + w - font.width(value), y - 13, 0xFFFFFFFF, false);

        graphics.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF11151E);
        graphics.fill(x, y, x + w, y + h, 0xFF2D3342);

        // Bar width scales the value to ROW_W; for 45 it is (int)(198 * 0.45) = 89 pixels, and the
        // outer clamp keeps it within 0..198.
        int fill = Math.max(0, Math.min(w, (int) (w * (currentValue / 100.0F))));
        graphics.fill(x, y, x + fill, y + h, fillColor);
    }

    /**
     * Draws one clickable row at the slot given by index. Danger rows get reddish colors and a
     * solid stripe on the left edge, and a blank rightText is replaced by a star glyph.
     */
    private void drawRow(GuiGraphics graphics, int index, String label, String rightText, int mouseX, int mouseY, boolean danger) {
        int x = rowX();
        int y = rowY(index);
        boolean hover = isInside(mouseX, mouseY, x, y, ROW_W, ROW_H);

        int border = danger
                ? (hover ? 0xFFFFB1B8 : 0xFFFF6B78)
                : (hover ? 0xFFD8E2FF : 0xFF6F7890);
        int fill = danger
                ? (hover ? 0xD874313A : 0xAA4A252C)
                : (hover ? 0xD84B5368 : 0xAA2D3342);

        graphics.fill(x - 2, y - 2, x + ROW_W + 2, y + ROW_H + 2, 0xFF11151E);
        graphics.fill(x - 1, y - 1, x + ROW_W + 1, y + ROW_H + 1, border);
        graphics.fill(x, y, x + ROW_W, y + ROW_H, fill);

        if (danger) {
            graphics.fill(x, y, x + 4, y + ROW_H, 0xFFFF4D5E);
        }

        graphics.drawString(font, label, x + 14, y + 9, hover ? 0xFFFFFFFF : 0xFFF0F3FF, false);

        if (!rightText.isBlank()) {
            graphics.drawString(font, rightText, x + ROW_W - 14 - font.width(rightText), y + 9, 0xFFFFD8DE, false);
        } else {
            graphics.drawString(font, "✦", x + ROW_W - 18, y + 9, hover ? 0xFFFFFFFF : 0xFFB7C7FF, false);
        }
    }

    private void drawBlockedTruthMessage(GuiGraphics graphics) {
        int x = rowX();
        int y = rowY(0);
        // The box starts at row 0 and is 54 + 11 pixels tall, covering the space of roughly two
        // rows.
        graphics.fill(x - 2, y - 2, x + ROW_W + 2, y + 54 + 13, 0xFF11151E);
        graphics.fill(x - 1, y - 1, x + ROW_W + 1, y + 54 + 12, 0xFFFF4D5E);
        graphics.fill(x, y, x + ROW_W, y + 54 + 11, 0xAA2A0C12);
        graphics.drawCenteredString(font, "⚠ Talk to " + (partnerName != null && !partnerName.isBlank() ? partnerName : "her"), x + ROW_W / 2, y + 13, 0xFFFFD6D8);
        graphics.drawCenteredString(font, "The Truth is waiting.", x + ROW_W / 2, y + 31, 0xFFFF8A92);
    }

    private boolean isDoubtTruthBlockingMaleMenu() {
        BestFriendEntity entity = getEntity();
        return entity != null && entity.isAssignedPartnerDoubtTruthBlockingMaleMenu();
    }

    private BestFriendEntity getEntity() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || entityId < 0) return null;

        // The pattern match returns null when the id resolves to no entity or to an entity of
        // another type, for example after it unloads.
        if (mc.level.getEntity(entityId) instanceof BestFriendEntity bestFriend) {
            return bestFriend;
        }

        return null;
    }

    private int getCurrentSuspicion() {
        BestFriendEntity entity = getEntity();
        if (entity != null) return Math.max(0, Math.min(100, entity.getSuspicion()));
        return initialSuspicion;
    }

    private int getCurrentDoubt() {
        BestFriendEntity entity = getEntity();
        if (entity != null) return Math.max(0, Math.min(100, entity.getAssignedDoubt()));
        // With no entity, doubt reads as 0, and isDoubtMode is false anyway, so this fallback is
        // not drawn in that case.
        return 0;
    }

    private boolean isDoubtMode() {
        BestFriendEntity entity = getEntity();
        return entity != null && entity.isAssignedDoubtActive();
    }

    private boolean canConfrontNow() {
        BestFriendEntity entity = getEntity();
        return entity != null && entity.canBeConfronted();
    }

    private boolean canIgnoreSuspicionNow() {
        BestFriendEntity entity = getEntity();
        return entity != null && entity.canIgnoreSuspicion();
    }

    private boolean canAskToLeaveNow() {
        BestFriendEntity entity = getEntity();
        return entity != null && entity.canBeAskedToLeave();
    }

    private int rowX() {
        return left + 30;
    }

    private int rowY(int index) {
        // Rows are 27 tall on a 31-pixel pitch, leaving a 4-pixel gap; row 0 sits at top + 166,
        // row 1 at top + 197 and row 2 at top + 228.
        return top + 166 + index * 31;
    }

    private int closeX() {
        return left + PANEL_W - 29;
    }

    private int closeY() {
        return top + 9;
    }

    private boolean isInside(double mouseX, double mouseY, int x, int y, int w, int h) {
        // Bounds are half-open, so a point at x + w or y + h is outside; this keeps adjacent areas
        // from both matching the same pixel.
        return mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Left and right buttons both act on the menu; any other button is passed to the base
        // screen.
        if (button != 0 && button != 1) return super.mouseClicked(mouseX, mouseY, button);

        // Close is tested before the block check, so the menu can always be dismissed.
        if (isInside(mouseX, mouseY, closeX(), closeY(), 17, 17)) {
            onClose();
            return true;
        }

        if (isDoubtTruthBlockingMaleMenu()) {
            return true;
        }

        // Row 0 opens the conversation screen with the same partner name. The click is consumed
        // even when the entity is gone and nothing opens.
        if (isInside(mouseX, mouseY, rowX(), rowY(0), ROW_W, ROW_H)) {
            BestFriendEntity entity = getEntity();
            if (entity != null) {
                Minecraft.getInstance().setScreen(new BestFriendConversationScreen(entity, partnerName));
            }
            return true;
        }

        // Each command branch checks the same state as the render path before testing the hit box,
        // so a click only acts on a row that is currently shown with that meaning.
        if (!isDoubtMode() && canConfrontNow() && isInside(mouseX, mouseY, rowX(), rowY(1), ROW_W, ROW_H)) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null && mc.player.connection != null) {
                // The command is sent without a leading slash; the screen closes afterwards
                // whether or not a connection was available.
                mc.player.connection.sendCommand("girlfriend bestfriendconfront");
            }
            onClose();
            return true;
        }

        // This branch tests canIgnoreSuspicion rather than canBeConfronted, the check that decides
        // whether row 2 is drawn.
        if (!isDoubtMode() && canIgnoreSuspicionNow() && isInside(mouseX, mouseY, rowX(), rowY(2), ROW_W, ROW_H)) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null && mc.player.connection != null) {
                mc.player.connection.sendCommand("girlfriend maleignoresuspicion");
            }
            onClose();
            return true;
        }

        // Shares row 1 with Confront; because the confront branch returns first, this one runs
        // only when confronting is unavailable.
        if (!isDoubtMode() && canAskToLeaveNow() && isInside(mouseX, mouseY, rowX(), rowY(1), ROW_W, ROW_H)) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null && mc.player.connection != null) {
                mc.player.connection.sendCommand("girlfriend maletellleave");
            }
            onClose();
            return true;
        }

        // Clicks that hit nothing are still reported as handled, so they never reach the base
        // screen.
        return true;
    }
}

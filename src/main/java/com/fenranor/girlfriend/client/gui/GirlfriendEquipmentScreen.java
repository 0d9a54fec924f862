/*
 * Gives the player a click-to-pick, click-to-place editor that moves single items between their
 * own inventory and a companion's weapon slot, pickaxe slot and four armor slots. The screen keeps
 * preview copies of the companion's gear, and rendering reloads them from the live entity unless
 * that slot's item is being carried. A placement sends a chat command string and updates the
 * display at once. It then hides the source inventory slot, or shows a pending stack in the target
 * slot, until the client inventory catches up. Closing the screen, right-clicking or clicking
 * outside returns any carried item to where it came from.
 */
package com.fenranor.girlfriend.client.gui;

import com.fenranor.girlfriend.client.GirlfriendRenderer;
import com.fenranor.girlfriend.entity.GirlfriendEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.SwordItem;

/**
 * The screen has no container menu: every slot, carry and pending-display state lives in the
 * fields below. These are reconciled against the entity, looked up by id on each use, and against
 * the player's inventory.
 */
public class GirlfriendEquipmentScreen extends Screen {
    /**
     * The window is 188 by 232 pixels and is centred in init(). All other positions are offsets
     * from its top-left corner.
     */
    private static final int GUI_WIDTH = 188;
    private static final int GUI_HEIGHT = 232;
    /**
     * Height of the title band. A one-pixel divider is drawn directly below it.
     */
    private static final int HEADER_HEIGHT = 22;

    /**
     * Only the id is kept, so getEntity() resolves the companion again from the client level each
     * time and copes with it unloading.
     */
    private final int entityId;
    /**
     * Shown as centred text in the preview panel when the entity cannot be found.
     */
    private final String companionName;
    private ItemStack previewWeapon;
    private ItemStack previewPickaxe;
    /**
     * Indexed in the order used by armorSlotForIndex: 0 head, 1 chest, 2 legs, 3 feet.
     */
    private final ItemStack[] previewArmor = new ItemStack[] { ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY };

    /**
     * Carry state: the inventory slot index (0 to 8 for the hotbar, 9 to 35 for the main rows), or
     * -1 when the carried item did not come from the inventory.
     */
    private int carriedPlayerSlot = -1;
    private boolean carriedFromWeapon = false;
    private boolean carriedFromPickaxe = false;
    private int carriedArmorIndex = -1;
    /**
     * A copy of the item following the cursor. An empty stack means nothing is carried, whatever
     * the source flags say.
     */
    private ItemStack carriedStack = ItemStack.EMPTY;
    /**
     * Inventory slot drawn as empty after an equip command was sent, until the real slot becomes
     * empty.
     */
    private int hiddenPlayerSlot = -1;
    /**
     * Inventory slot that shows pendingPlacedStack after an unequip command was sent, until the
     * real slot is filled.
     */
    private int pendingPlacedPlayerSlot = -1;
    private ItemStack pendingPlacedStack = ItemStack.EMPTY;

    /**
     * Window origin, set in init() and read by every layout helper.
     */
    private int left;
    private int top;

    public GirlfriendEquipmentScreen(GirlfriendEntity companion) {
        super(Component.literal("Partner Equipment"));
        this.entityId = companion.getId();
        this.companionName = companion.getCompanionName();
        this.previewWeapon = companion.getPartnerWeapon().copy();
        this.previewPickaxe = companion.getPartnerPickaxe().copy();
        // Armor is copied per index, so editing the preview array never touches the entity's own
        // stacks.
        for (int i = 0; i < 4; i++) {
            previewArmor[i] = companion.getPartnerArmorByIndex(i).copy();
        }
    }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        // Integer division centres the window; for example, a width of 427 gives left = (427 -
        // 188) / 2 = 119.
        this.left = (this.width - GUI_WIDTH) / 2;
        this.top = (this.height - GUI_HEIGHT) / 2;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);

        GirlfriendEntity entity = getEntity();
        // Checked every frame, so the screen closes as soon as the companion enters this mode,
        // even in the middle of a carry.
        if (entity != null && entity.isConversationOnlyDoubtMode()) {
            onClose();
            return;
        }
        // Runs before drawing, so the inventory grid in this frame already reflects any hidden or
        // pending slot that was cleared.
        refreshVisualState();

        drawWindow(graphics);
        drawHeader(graphics);
        drawPreview(graphics, mouseX, mouseY);
        drawEquipmentPanels(graphics);
        drawPlayerInventoryPanel(graphics);
        drawTooltips(graphics, mouseX, mouseY);

        // The carried item is drawn last so it sits above every panel. The -8 offsets centre the
        // 16-pixel icon on the cursor.
        if (!carriedStack.isEmpty()) {
            graphics.renderFakeItem(carriedStack, mouseX - 8, mouseY - 8);
            graphics.renderItemDecorations(this.font, carriedStack, mouseX - 8, mouseY - 8);
        }
    }

    private void drawWindow(GuiGraphics graphics) {
        // Four nested rectangles, each one pixel inside the one before, build a layered border
        // around the window body.
        graphics.fill(left - 2, top - 2, left + GUI_WIDTH + 2, top + GUI_HEIGHT + 2, 0xFF0E0A10);
        graphics.fill(left - 1, top - 1, left + GUI_WIDTH + 1, top + GUI_HEIGHT + 1, 0xFFB889A4);
        graphics.fill(left, top, left + GUI_WIDTH, top + GUI_HEIGHT, 0xFF1D1921);
        graphics.fill(left + 1, top + 1, left + GUI_WIDTH - 1, top + GUI_HEIGHT - 1, 0xFF24202A);
    }

    private void drawHeader(GuiGraphics graphics) {
        graphics.fill(left + 1, top + 1, left + GUI_WIDTH - 1, top + HEADER_HEIGHT, 0xFF2A2631);
        graphics.fill(left + 1, top + HEADER_HEIGHT, left + GUI_WIDTH - 1, top + HEADER_HEIGHT + 1, 0xFF09090A);

        String title = "\u2764 EQUIPMENT";
        // Centres the title horizontally: (188 - text width) / 2 from the left edge.
        int titleX = left + (GUI_WIDTH - this.font.width(title)) / 2;
        graphics.drawString(this.font, title, titleX, top + 7, 0xFFEDA7C3, false);

        // The close button is a 14-pixel square placed 4 pixels in from the right edge (left + 170
        // to left + 184).
        int bx = closeX();
        int by = closeY();
        graphics.fill(bx, by, bx + 14, by + 14, 0xFFE67D9F);
        graphics.fill(bx + 1, by + 1, bx + 13, by + 13, 0xFFF28FAE);
        graphics.drawString(this.font, "X", bx + 4, by + 3, 0xFFFFFFFF, false);
    }

    private void drawPreview(GuiGraphics graphics, int mouseX, int mouseY) {
        int px = previewPanelX();
        int py = previewPanelY();
        int pw = previewPanelW();
        int ph = previewPanelH();
        drawDarkPanel(graphics, px, py, pw, ph);
        graphics.fill(px + 1, py + 1, px + pw - 1, py + ph - 1, 0xFF0F1015);

        GirlfriendEntity entity = getEntity();
        if (entity != null) {
            // A static flag is raised only around the entity render so the renderer can skip the
            // nameplate. The finally block lowers it even if rendering throws.
            GirlfriendRenderer.SUPPRESS_PREVIEW_NAMEPLATE = true;
            try {
                // The entity is drawn in the panel inset by 4 pixels at scale 34 and turns to
                // follow the mouse.
                InventoryScreen.renderEntityInInventoryFollowsMouse(
                    graphics, px + 4, py + 4, px + pw - 4, py + ph - 4, 34, 0.0f, mouseX, mouseY, entity);
            } finally {
                GirlfriendRenderer.SUPPRESS_PREVIEW_NAMEPLATE = false;
            }
        } else {
            graphics.drawCenteredString(this.font, companionName, px + (pw / 2), py + (ph / 2) - 4, 0xFFFFFFFF);
        }
    }

    private void drawEquipmentPanels(GuiGraphics graphics) {
        // Tool previews are overwritten from the live entity on every frame. The slot whose item
        // is being carried is skipped so it stays visually empty while held.
        GirlfriendEntity companionForTools = getEntity();
        if (companionForTools != null) {
            if (!carriedFromWeapon) {
                previewWeapon = companionForTools.getPartnerWeapon().copy();
            }
            if (!carriedFromPickaxe) {
                previewPickaxe = companionForTools.getPartnerPickaxe().copy();
            }
        }

        // Hand tools row: sword/axe left, pickaxe right.
        graphics.drawString(this.font, "TOOLS", left + 96, top + 33, 0xFFE7A0BD, false);
        int wx = weaponX();
        int wy = weaponY();
        drawAccentSlot(graphics, wx, wy);
        // The real item is drawn only when present and not being carried; otherwise a drawn
        // outline placeholder fills the slot.
        if (!previewWeapon.isEmpty() && !carriedFromWeapon) {
            graphics.renderFakeItem(previewWeapon, wx + 1, wy + 1);
            graphics.renderItemDecorations(this.font, previewWeapon, wx + 1, wy + 1);
        } else {
            drawWeaponPlaceholder(graphics, wx, wy);
        }
        drawHeartAccent(graphics, wx + 7, wy + 22);

        int px = pickaxeX();
        int py = pickaxeY();
        drawAccentSlot(graphics, px, py);
        if (!previewPickaxe.isEmpty() && !carriedFromPickaxe) {
            graphics.renderFakeItem(previewPickaxe, px + 1, py + 1);
            graphics.renderItemDecorations(this.font, previewPickaxe, px + 1, py + 1);
        } else {
            drawPickaxePlaceholder(graphics, px, py);
        }
        drawHeartAccent(graphics, px + 7, py + 22);

        // Armor is reloaded from the entity only when no armor piece is carried. While one is
        // held, all four previews keep their local state.
        if (carriedArmorIndex < 0) {
            GirlfriendEntity companion = getEntity();
            if (companion != null) {
                for (int i = 0; i < 4; i++) {
                    previewArmor[i] = companion.getPartnerArmorByIndex(i).copy();
                }
            }
        }
        graphics.drawString(this.font, "ARMOR", left + 96, top + 92, 0xFFE7A0BD, false);
        int ay = armorY();
        // Armor slots are 24 pixels apart starting at left + 94, giving x offsets of 94, 118, 142
        // and 166.
        for (int i = 0; i < 4; i++) {
            int ax = armorX(i);
            drawArmorSlotFrame(graphics, ax, ay);
            if (!previewArmor[i].isEmpty() && carriedArmorIndex != i) {
                graphics.renderFakeItem(previewArmor[i], ax + 2, ay + 2);
                graphics.renderItemDecorations(this.font, previewArmor[i], ax + 2, ay + 2);
            } else {
                drawArmorPlaceholder(graphics, ax + 3, ay + 3, i);
            }
            drawHeartAccent(graphics, ax + 6, ay + 24);
        }
    }

    /**
     * The light panel starts 2 pixels before the slot grid on each axis, which playerInvX() and
     * playerInvY() place at left + 10 and top + 156.
     */
    private void drawPlayerInventoryPanel(GuiGraphics graphics) {
        int panelX = left + 8;
        int panelY = top + 154;
        int panelW = 172;
        int panelH = 70;
        drawLightPanel(graphics, panelX, panelY, panelW, panelH);
        drawPlayerInventoryPreview(graphics, playerInvX(), playerInvY());
    }

    /**
     * Tooltips are checked in order (weapon slot, pickaxe slot, then inventory slots), and the
     * early returns make sure at most one is drawn.
     */
    private void drawTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        int wx = weaponX();
        int wy = weaponY();
        if (isInside(mouseX, mouseY, wx, wy, 18, 18)) {
            graphics.renderTooltip(this.font, Component.literal("Weapon: swords or axes only"), mouseX, mouseY);
            return;
        }
        int px = pickaxeX();
        int py = pickaxeY();
        if (isInside(mouseX, mouseY, px, py, 18, 18)) {
            graphics.renderTooltip(this.font, Component.literal("Pickaxe: remove weapon first"), mouseX, mouseY);
            return;
        }
        int hoveredPlayerSlot = getPlayerSlotAt(mouseX, mouseY);
        if (hoveredPlayerSlot >= 0) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                // Uses the displayed stack, so hidden slots show no tooltip and a pending slot
                // shows the item that was just placed.
                ItemStack hovered = getDisplayedPlayerStack(hoveredPlayerSlot);
                if (!hovered.isEmpty()) {
                    graphics.renderTooltip(this.font, hovered, mouseX, mouseY);
                }
            }
        }
    }

    /**
     * Returns null when there is no client level or when the entity with that id is missing or is
     * not a GirlfriendEntity. Callers treat null as "skip syncing".
     */
    private GirlfriendEntity getEntity() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return null;
        }
        if (mc.level.getEntity(entityId) instanceof GirlfriendEntity companion) {
            return companion;
        }
        return null;
    }

    /**
     * These geometry helpers are shared by drawing and hit-testing, so a layout change in one
     * place moves both together.
     */
    private int previewPanelX() {
        return left + 8;
    }

    private int previewPanelY() {
        return top + 28;
    }

    private int previewPanelW() {
        return 80;
    }

    private int previewPanelH() {
        return 98;
    }

    private int weaponX() {
        return left + 100;
    }

    private int weaponY() {
        return top + 46;
    }

    private int pickaxeX() {
        return left + 130;
    }

    private int pickaxeY() {
        return top + 46;
    }

    /**
     * For example, index 2 gives left + 94 + 48 = left + 142.
     */
    private int armorX(int index) {
        return left + 94 + (index * 24);
    }

    private int armorY() {
        return top + 108;
    }

    private int playerInvX() {
        return left + 10;
    }

    private int playerInvY() {
        return top + 156;
    }

    private int closeX() {
        return left + GUI_WIDTH - 18;
    }

    private int closeY() {
        return top + 5;
    }

    /**
     * The three main rows (inventory slots 9 to 35) are drawn first, then the hotbar (slots 0 to
     * 8) 56 pixels below. That is 54 pixels of rows plus a 2-pixel gap.
     */
    private void drawPlayerInventoryPreview(GuiGraphics graphics, int x, int y) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Maps the grid cell to an inventory index; for example, row 1, column 4 gives 9 +
                // 9 + 4 = 22.
                int slot = 9 + row * 9 + col;
                int sx = x + col * 18;
                int sy = y + row * 18;
                ItemStack stack = getDisplayedPlayerStack(slot);
                drawInventorySlot(graphics, sx, sy, stack, false);
            }
        }

        int hotbarY = y + 56;
        for (int col = 0; col < 9; col++) {
            int sx = x + col * 18;
            ItemStack stack = getDisplayedPlayerStack(col);
            // The hotbar slot the player has selected gets the highlighted frame colours.
            boolean selected = mc.player.getInventory().selected == col;
            drawInventorySlot(graphics, sx, hotbarY, stack, selected);
        }
    }

    /**
     * Display rules: empty while the slot is the carry source or is hidden. A pending stack is
     * shown only while the real slot is still empty, so server contents take over as soon as they
     * arrive.
     */
    private ItemStack getDisplayedPlayerStack(int slot) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return ItemStack.EMPTY;
        if ((slot == carriedPlayerSlot && !carriedStack.isEmpty()) || slot == hiddenPlayerSlot) return ItemStack.EMPTY;
        ItemStack stack = mc.player.getInventory().getItem(slot);
        if (slot == pendingPlacedPlayerSlot && stack.isEmpty() && !pendingPlacedStack.isEmpty()) {
            return pendingPlacedStack;
        }
        return stack;
    }

    private void drawInventorySlot(GuiGraphics graphics, int x, int y, ItemStack stack, boolean selected) {
        int outer = selected ? 0xFFE78BAA : 0xFF4F4F57;
        int mid = selected ? 0xFFF3A9C1 : 0xFF9A9AA3;
        // Each slot has a 20-pixel outer frame around an 18-pixel cell, and the item is drawn at a
        // 1-pixel inset.
        graphics.fill(x - 1, y - 1, x + 19, y + 19, outer);
        graphics.fill(x, y, x + 18, y + 18, mid);
        graphics.fill(x + 1, y + 1, x + 17, y + 17, 0xFFE3E3E3);
        if (!stack.isEmpty()) {
            graphics.renderFakeItem(stack, x + 1, y + 1);
            graphics.renderItemDecorations(this.font, stack, x + 1, y + 1);
        }
    }

    private void drawAccentSlot(GuiGraphics graphics, int x, int y) {
        graphics.fill(x - 1, y - 1, x + 19, y + 19, 0xFFE78BAA);
        graphics.fill(x, y, x + 18, y + 18, 0xFF9B6D85);
        graphics.fill(x + 1, y + 1, x + 17, y + 17, 0xFF222028);
    }

    /**
     * Armor frames are 2 pixels larger than tool slots, which is why armor items are drawn at a
     * 2-pixel inset.
     */
    private void drawArmorSlotFrame(GuiGraphics graphics, int x, int y) {
        graphics.fill(x - 1, y - 1, x + 21, y + 21, 0xFF6A5A66);
        graphics.fill(x, y, x + 20, y + 20, 0xFF3B3540);
        graphics.fill(x + 1, y + 1, x + 19, y + 19, 0xFF1D1D23);
    }

    private void drawDarkPanel(GuiGraphics graphics, int x, int y, int w, int h) {
        graphics.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF7A6775);
        graphics.fill(x, y, x + w, y + h, 0xFF2D2932);
        graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF13151B);
    }

    private void drawLightPanel(GuiGraphics graphics, int x, int y, int w, int h) {
        graphics.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF3E3943);
        graphics.fill(x, y, x + w, y + h, 0xFFB9B9BD);
        graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFFD9D9DB);
    }

    private void drawHeartAccent(GuiGraphics graphics, int x, int y) {
        graphics.drawString(this.font, "\u2764", x, y, 0xFFE899B6, false);
    }

    /**
     * Placeholder icons are drawn from plain filled rectangles, not textures, relative to the
     * slot's top-left corner.
     */
    private void drawWeaponPlaceholder(GuiGraphics graphics, int x, int y) {
        int blade = 0xFFB9BDC6;
        int shadow = 0xFF6E7380;
        int guard = 0xFF4F5360;
        int grip = 0xFF6B5136;
        graphics.fill(x + 8, y + 4, x + 10, y + 11, blade);
        graphics.fill(x + 7, y + 5, x + 8, y + 10, shadow);
        graphics.fill(x + 10, y + 5, x + 11, y + 10, shadow);
        graphics.fill(x + 6, y + 10, x + 12, y + 12, guard);
        graphics.fill(x + 8, y + 12, x + 10, y + 15, grip);
        graphics.fill(x + 7, y + 15, x + 11, y + 16, grip);
    }

    private void drawPickaxePlaceholder(GuiGraphics graphics, int x, int y) {
        int head = 0xFFB9BDC6;
        int shadow = 0xFF737884;
        int handle = 0xFF7A5634;
        graphics.fill(x + 4, y + 4, x + 13, y + 6, head);
        graphics.fill(x + 3, y + 5, x + 6, y + 7, head);
        graphics.fill(x + 11, y + 5, x + 14, y + 7, shadow);
        graphics.fill(x + 8, y + 6, x + 10, y + 14, handle);
        graphics.fill(x + 7, y + 13, x + 11, y + 15, handle);
    }

    /**
     * The type matches the armor index 0 to 3. Any other value falls through to the boots shape.
     */
    private void drawArmorPlaceholder(GuiGraphics graphics, int x, int y, int type) {
        int color = 0xFFB7BBC3;
        int shadow = 0xFF838894;
        if (type == 0) { // Helmet
            graphics.fill(x + 3, y + 2, x + 11, y + 3, shadow);
            graphics.fill(x + 2, y + 3, x + 3, y + 11, shadow);
            graphics.fill(x + 11, y + 3, x + 12, y + 11, shadow);
            graphics.fill(x + 3, y + 11, x + 11, y + 12, shadow);
            graphics.fill(x + 4, y + 3, x + 10, y + 4, color);
            graphics.fill(x + 3, y + 4, x + 4, y + 10, color);
            graphics.fill(x + 10, y + 4, x + 11, y + 10, color);
            graphics.fill(x + 4, y + 10, x + 10, y + 11, color);
        } else if (type == 1) { // Chest
            graphics.fill(x + 3, y + 2, x + 6, y + 4, color);
            graphics.fill(x + 8, y + 2, x + 11, y + 4, color);
            graphics.fill(x + 2, y + 4, x + 12, y + 11, color);
            graphics.fill(x + 4, y + 11, x + 10, y + 13, color);
        } else if (type == 2) { // Legs
            graphics.fill(x + 3, y + 2, x + 11, y + 5, color);
            graphics.fill(x + 3, y + 5, x + 6, y + 13, color);
            graphics.fill(x + 8, y + 5, x + 11, y + 13, color);
        } else { // Boots
            graphics.fill(x + 3, y + 4, x + 6, y + 11, color);
            graphics.fill(x + 8, y + 4, x + 11, y + 11, color);
            graphics.fill(x + 2, y + 11, x + 6, y + 13, color);
            graphics.fill(x + 8, y + 11, x + 12, y + 13, color);
        }
    }

    /**
     * The inverse of drawPlayerInventoryPreview's layout. The 2-pixel strip between the main rows
     * and the hotbar, and anything outside the grid, returns -1.
     */
    private int getPlayerSlotAt(double mouseX, double mouseY) {
        int x = playerInvX();
        int y = playerInvY();
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int sx = x + col * 18;
                int sy = y + row * 18;
                if (isInside(mouseX, mouseY, sx, sy, 18, 18)) {
                    return 9 + row * 9 + col;
                }
            }
        }
        int hotbarY = y + 56;
        for (int col = 0; col < 9; col++) {
            int sx = x + col * 18;
            if (isInside(mouseX, mouseY, sx, hotbarY, 18, 18)) {
                return col;
            }
        }
        return -1;
    }

    /**
     * Resets every carry field without restoring anything. It is used after a successful
     * placement, or when the carry is invalid.
     */
    private void clearCarriedStack() {
        carriedPlayerSlot = -1;
        carriedFromWeapon = false;
        carriedFromPickaxe = false;
        carriedArmorIndex = -1;
        carriedStack = ItemStack.EMPTY;
    }

    /**
     * Puts the carried item back into whichever preview slot it came from. A carry from the
     * inventory needs no restore, because that slot was never changed and simply stops being
     * blanked once carriedStack is empty.
     */
    private void cancelCarriedStack() {
        if (carriedFromWeapon && !carriedStack.isEmpty()) {
            previewWeapon = carriedStack.copy();
        }
        if (carriedFromPickaxe && !carriedStack.isEmpty()) {
            previewPickaxe = carriedStack.copy();
        }
        if (carriedArmorIndex >= 0 && carriedArmorIndex < 4 && !carriedStack.isEmpty()) {
            previewArmor[carriedArmorIndex] = carriedStack.copy();
        }
        // Must come after the restores, because clearing wipes the source flags they depend on.
        clearCarriedStack();
    }

    /**
     * Runs once per frame. A hidden slot is released once the real slot is empty, and a pending
     * slot is released once the real slot holds something.
     */
    private void refreshVisualState() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // Stop hiding the source slot once the server has taken the item.
        if (hiddenPlayerSlot >= 0) {
            ItemStack actual = mc.player.getInventory().getItem(hiddenPlayerSlot);
            if (actual.isEmpty()) {
                hiddenPlayerSlot = -1;
            }
        }

        // Drop pending temporary display once server state is applied.
        if (pendingPlacedPlayerSlot >= 0) {
            ItemStack actual = mc.player.getInventory().getItem(pendingPlacedPlayerSlot);
            if (!actual.isEmpty()) {
                pendingPlacedPlayerSlot = -1;
                pendingPlacedStack = ItemStack.EMPTY;
            }
        }
    }

    /**
     * Puts a carried inventory item into an armor slot. A missing player or connection, or an
     * invalid carry, drops the carry. A wrong armor type or an occupied slot returns the item.
     * Every path returns true, so the click is consumed.
     */
    private boolean placeCarriedPlayerArmorInArmorSlot(int armorIndex) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.player.connection == null || carriedPlayerSlot < 0 || carriedStack.isEmpty()) {
            clearCarriedStack();
            return true;
        }
        if (!isArmorForSlot(carriedStack, armorIndex)) {
            cancelCarriedStack();
            return true;
        }
        if (!previewArmor[armorIndex].isEmpty()) {
            cancelCarriedStack();
            return true;
        }
        int sourceSlot = carriedPlayerSlot;
        // For example, a helmet picked from inventory slot 12 onto index 0 sends "girlfriend
        // equiparmorslot 0 12".
        mc.player.connection.sendCommand("girlfriend equiparmorslot " + armorIndex + " " + sourceSlot);
        hiddenPlayerSlot = sourceSlot;
        // Equipping clears any pending unequip marker and unequipping clears any hidden slot, so
        // after a placement at most one of the two markers is set.
        pendingPlacedPlayerSlot = -1;
        pendingPlacedStack = ItemStack.EMPTY;
        // Only one item is shown in the preview, matching the single item that was carried.
        previewArmor[armorIndex] = carriedStack.copyWithCount(1);
        clearCarriedStack();
        return true;
    }

    /**
     * Moves carried companion armor into an inventory slot. The real inventory content decides
     * whether the slot is free, and an occupied target leaves the carry in place.
     */
    private boolean placeCarriedArmorInPlayerSlot(int playerSlot) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.player.connection == null || carriedArmorIndex < 0 || carriedStack.isEmpty()) {
            clearCarriedStack();
            return true;
        }
        ItemStack target = mc.player.getInventory().getItem(playerSlot);
        if (!target.isEmpty()) {
            // Keep carried armor until an empty slot is chosen.
            return true;
        }
        int armorIndex = carriedArmorIndex;
        mc.player.connection.sendCommand("girlfriend unequiparmorslot " + armorIndex + " " + playerSlot);
        hiddenPlayerSlot = -1;
        pendingPlacedPlayerSlot = playerSlot;
        // The carried copy is shown in the target slot until the real inventory slot is filled.
        pendingPlacedStack = carriedStack.copy();
        previewArmor[armorIndex] = ItemStack.EMPTY;
        clearCarriedStack();
        return true;
    }

    /**
     * A weapon is accepted only if it is a sword or axe and both the weapon and pickaxe previews
     * are empty; otherwise the item goes back to its source.
     */
    private boolean placeCarriedPlayerWeaponInWeaponSlot() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.player.connection == null || carriedPlayerSlot < 0 || carriedStack.isEmpty()) {
            clearCarriedStack();
            return true;
        }
        if (!isWeapon(carriedStack)) {
            cancelCarriedStack();
            return true;
        }
        if (!previewWeapon.isEmpty()) {
            cancelCarriedStack();
            return true;
        }
        if (!previewPickaxe.isEmpty()) {
            // Weapon and pickaxe are mutually exclusive in the Tools row.
            // Force the player to remove the pickaxe first.
            cancelCarriedStack();
            return true;
        }
        int sourceSlot = carriedPlayerSlot;
        mc.player.connection.sendCommand("girlfriend equipweaponslot " + sourceSlot);
        hiddenPlayerSlot = sourceSlot;
        pendingPlacedPlayerSlot = -1;
        pendingPlacedStack = ItemStack.EMPTY;
        previewWeapon = carriedStack.copyWithCount(1);
        clearCarriedStack();
        return true;
    }

    /**
     * Requires a carry from the weapon slot. For example, dropping it on hotbar slot 3 sends
     * "girlfriend unequipweaponslot 3".
     */
    private boolean placeCarriedWeaponInPlayerSlot(int playerSlot) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.player.connection == null || !carriedFromWeapon || carriedStack.isEmpty()) {
            clearCarriedStack();
            return true;
        }
        ItemStack target = mc.player.getInventory().getItem(playerSlot);
        if (!target.isEmpty()) {
            // Keep carried weapon until an empty slot is chosen.
            return true;
        }
        mc.player.connection.sendCommand("girlfriend unequipweaponslot " + playerSlot);
        hiddenPlayerSlot = -1;
        pendingPlacedPlayerSlot = playerSlot;
        pendingPlacedStack = carriedStack.copy();
        previewWeapon = ItemStack.EMPTY;
        clearCarriedStack();
        return true;
    }

    /**
     * A pickaxe is accepted only if it is a PickaxeItem and both tool previews are empty,
     * mirroring the weapon rule.
     */
    private boolean placeCarriedPlayerPickaxeInPickaxeSlot() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.player.connection == null || carriedPlayerSlot < 0 || carriedStack.isEmpty()) {
            clearCarriedStack();
            return true;
        }
        if (!isPickaxe(carriedStack)) {
            cancelCarriedStack();
            return true;
        }
        if (!previewWeapon.isEmpty()) {
            // Weapon and pickaxe are mutually exclusive in the Tools row.
            // Force the player to remove the weapon first.
            cancelCarriedStack();
            return true;
        }
        if (!previewPickaxe.isEmpty()) {
            cancelCarriedStack();
            return true;
        }
        int sourceSlot = carriedPlayerSlot;
        mc.player.connection.sendCommand("girlfriend equippickaxeslot " + sourceSlot);
        hiddenPlayerSlot = sourceSlot;
        pendingPlacedPlayerSlot = -1;
        pendingPlacedStack = ItemStack.EMPTY;
        previewPickaxe = carriedStack.copyWithCount(1);
        clearCarriedStack();
        return true;
    }

    /**
     * Same flow as the weapon unequip, but guarded on carriedFromPickaxe and sending the pickaxe
     * command.
     */
    private boolean placeCarriedPickaxeInPlayerSlot(int playerSlot) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.player.connection == null || !carriedFromPickaxe || carriedStack.isEmpty()) {
            clearCarriedStack();
            return true;
        }
        ItemStack target = mc.player.getInventory().getItem(playerSlot);
        if (!target.isEmpty()) {
            // Keep carried pickaxe until an empty slot is chosen.
            return true;
        }
        mc.player.connection.sendCommand("girlfriend unequippickaxeslot " + playerSlot);
        hiddenPlayerSlot = -1;
        pendingPlacedPlayerSlot = playerSlot;
        pendingPlacedStack = carriedStack.copy();
        previewPickaxe = ItemStack.EMPTY;
        clearCarriedStack();
        return true;
    }

    /**
     * The rectangle is half-open: with x = 100 and w = 18, it covers 100 up to but not including
     * 118.
     */
    private boolean isInside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseY >= y && mouseX < (x + w) && mouseY < (y + h);
    }

    /**
     * Returns null for any index outside 0 to 3, which makes isArmorForSlot reject the item.
     */
    private EquipmentSlot armorSlotForIndex(int armorIndex) {
        return switch (armorIndex) {
            case 0 -> EquipmentSlot.HEAD;
            case 1 -> EquipmentSlot.CHEST;
            case 2 -> EquipmentSlot.LEGS;
            case 3 -> EquipmentSlot.FEET;
            default -> null;
        };
    }

    /**
     * An item matches only if it is an ArmorItem whose own equipment slot equals the slot for this
     * index, so a chestplate never fits index 0.
     */
    private boolean isArmorForSlot(ItemStack stack, int armorIndex) {
        if (stack.isEmpty() || !(stack.getItem() instanceof ArmorItem armorItem)) return false;
        EquipmentSlot slot = armorSlotForIndex(armorIndex);
        return slot != null && armorItem.getEquipmentSlot() == slot;
    }

    private boolean isWeapon(ItemStack stack) {
        return !stack.isEmpty() && (stack.getItem() instanceof SwordItem || stack.getItem() instanceof AxeItem);
    }

    private boolean isPickaxe(ItemStack stack) {
        return !stack.isEmpty() && (stack.getItem() instanceof PickaxeItem);
    }

    /**
     * Click handling runs in this order: resync the tool previews, pass other buttons to super,
     * right-click cancel, close button, weapon, pickaxe, armor, inventory grid, consumed panel
     * areas, and finally cancel when clicking outside.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        GirlfriendEntity companionForTools = getEntity();
        if (companionForTools != null) {
            if (!carriedFromWeapon) {
                previewWeapon = companionForTools.getPartnerWeapon().copy();
            }
            if (!carriedFromPickaxe) {
                previewPickaxe = companionForTools.getPartnerPickaxe().copy();
            }
        }
        // Button 0 is the left button and 1 is the right; only these two are handled here.
        if (button != 0 && button != 1) {
            return super.mouseClicked(mouseX, mouseY, button);
        }
        if (button == 1) {
            // Right click only returns a carried item.
            if (!carriedStack.isEmpty()) {
                cancelCarriedStack();
                return true;
            }
            return true;
        }

        // onClose() restores any carried item before the screen is dismissed.
        if (isInside(mouseX, mouseY, closeX(), closeY(), 14, 14)) {
            onClose();
            return true;
        }

        int wx = weaponX();
        int wy = weaponY();
        if (isInside(mouseX, mouseY, wx, wy, 18, 18)) {
            // If an inventory item is being carried, placing it takes priority over picking up
            // whatever is in the slot.
            if (carriedPlayerSlot >= 0) return placeCarriedPlayerWeaponInWeaponSlot();
            // Clicking the weapon slot again while carrying its own weapon puts the weapon back
            // without sending anything.
            if (carriedFromWeapon) {
                previewWeapon = carriedStack.copy();
                clearCarriedStack();
                return true;
            }
            // Picking up only moves the item into the carry state and empties the preview; no
            // command is sent until it is placed in the inventory.
            if (!previewWeapon.isEmpty()) {
                carriedFromWeapon = true;
                carriedFromPickaxe = false;
                carriedArmorIndex = -1;
                carriedPlayerSlot = -1;
                carriedStack = previewWeapon.copy();
                previewWeapon = ItemStack.EMPTY;
            }
            return true;
        }

        int px = pickaxeX();
        int py = pickaxeY();
        if (isInside(mouseX, mouseY, px, py, 18, 18)) {
            if (carriedPlayerSlot >= 0) return placeCarriedPlayerPickaxeInPickaxeSlot();
            if (carriedFromPickaxe) {
                previewPickaxe = carriedStack.copy();
                clearCarriedStack();
                return true;
            }
            if (!previewPickaxe.isEmpty()) {
                carriedFromPickaxe = true;
                carriedFromWeapon = false;
                carriedArmorIndex = -1;
                carriedPlayerSlot = -1;
                carriedStack = previewPickaxe.copy();
                previewPickaxe = ItemStack.EMPTY;
            }
            return true;
        }

        // Each armor frame is 20 pixels square for hit-testing, matching the inner area drawn by
        // drawArmorSlotFrame.
        int ay = armorY();
        for (int i = 0; i < 4; i++) {
            int ax = armorX(i);
            if (isInside(mouseX, mouseY, ax, ay, 20, 20)) {
                if (carriedPlayerSlot >= 0) return placeCarriedPlayerArmorInArmorSlot(i);
                if (carriedArmorIndex >= 0) {
                    // Clicking any armor slot puts carried armor back where it came from.
                    previewArmor[carriedArmorIndex] = carriedStack.copy();
                    clearCarriedStack();
                    return true;
                }
                if (!previewArmor[i].isEmpty()) {
                    carriedArmorIndex = i;
                    carriedFromWeapon = false;
                    carriedFromPickaxe = false;
                    carriedPlayerSlot = -1;
                    carriedStack = previewArmor[i].copy();
                    previewArmor[i] = ItemStack.EMPTY;
                }
                return true;
            }
        }

        // Companion-gear carries are checked before inventory carries, since each needs a
        // different placement routine.
        int playerSlot = getPlayerSlotAt(mouseX, mouseY);
        if (playerSlot >= 0) {
            if (carriedFromWeapon) return placeCarriedWeaponInPlayerSlot(playerSlot);
            if (carriedFromPickaxe) return placeCarriedPickaxeInPlayerSlot(playerSlot);
            if (carriedArmorIndex >= 0) return placeCarriedArmorInPlayerSlot(playerSlot);
            if (carriedPlayerSlot >= 0) {
                // Clicking another inventory slot drops the carried player item.
                cancelCarriedStack();
                return true;
            }
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                ItemStack stack = mc.player.getInventory().getItem(playerSlot);
                if (!stack.isEmpty()) {
                    carriedPlayerSlot = playerSlot;
                    carriedFromWeapon = false;
                    carriedFromPickaxe = false;
                    // Only one item is carried, even from a larger stack. The inventory itself is
                    // left unchanged, and getDisplayedPlayerStack blanks the source slot while the
                    // carry lasts.
                    carriedStack = stack.copyWithCount(1);
                }
            }
            return true;
        }

        // Covers the preview panel, the tools row (left + 94 to left + 156, top + 46 to top + 88)
        // and the armor row. Stray clicks there neither cancel the carry nor reach super.
        if (isInside(mouseX, mouseY, previewPanelX(), previewPanelY(), previewPanelW(), previewPanelH())
            || isInside(mouseX, mouseY, left + 94, top + 46, 62, 42)
            || isInside(mouseX, mouseY, left + 94, top + 108, 92, 24)) {
            // Clicks inside the preview and equipment areas are consumed.
            return true;
        }

        if (!carriedStack.isEmpty()) {
            // Clicking outside should return the item instead of losing it.
            cancelCarriedStack();
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // A carry starts on press and must survive the release, so the release is swallowed while
        // an item is held.
        if (button == 0 && !carriedStack.isEmpty()) {
            // Click-pick-and-place mode: keep holding until the next click target.
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public void onClose() {
        // The carried item is restored first, then both display markers are dropped, so nothing
        // stale is left if a new screen is opened.
        cancelCarriedStack();
        hiddenPlayerSlot = -1;
        pendingPlacedPlayerSlot = -1;
        pendingPlacedStack = ItemStack.EMPTY;
        super.onClose();
    }
}

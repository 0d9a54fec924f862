/*
 * Lets the player give a companion entity one item at a time from their own inventory, either by
 * clicking an inventory slot and then a heart slot, or by dragging between them. Each frame,
 * render looks the entity up again by id, copies its three partner gift slots into a local preview
 * and draws the panels. All hit tests share the layout helpers, which depend on the left and top
 * values set in init. Placing an item sends a chat command and starts a prediction that draws the
 * source slot one item smaller and blocks input. The prediction ends when a new gift shows up on
 * the entity or when tick counts the timeout down to zero.
 */
package com.fenranor.girlfriend.client.gui;

import com.fenranor.girlfriend.entity.GirlfriendEntity;
import com.fenranor.girlfriend.init.ModItems;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class GirlfriendGiftScreen extends Screen {
    /**
     * Fixed window size in GUI pixels; init centres it, and every panel, slot and hit box is
     * placed as an offset from the resulting left and top.
     */
    private static final int GUI_WIDTH = 188;
    private static final int GUI_HEIGHT = 238;

    private static final int HEADER_HEIGHT = 22;

    /**
     * Counted in tick() calls, so at the usual 20 client ticks per second a request waits about 5
     * seconds and the accepted message stays for about 2.
     */
    private static final int REQUEST_TIMEOUT_TICKS = 100;
    private static final int ACCEPTED_MESSAGE_TICKS = 40;
    /**
     * Squared distance, compared against dx*dx+dy*dy without a square root, so a press becomes a
     * drag once the pointer has moved 3 pixels.
     */
    private static final double DRAG_THRESHOLD_SQR = 9.0D;

    /**
     * Only the id is kept; getEntity resolves it again on each use, so an unloaded or replaced
     * entity gives null instead of a stale reference.
     */
    private final int entityId;
    private final String companionName;

    /**
     * Local display copy of the entity's three gift slots, indexed 0 to 2; syncPreviewFromServer
     * overwrites it every frame.
     */
    private final ItemStack[] previewGifts = new ItemStack[] {
            ItemStack.EMPTY,
            ItemStack.EMPTY,
            ItemStack.EMPTY
    };

    /**
     * Inventory index of the picked-up item, or -1; carriedStack is a one-item copy for drawing at
     * the cursor, and the real inventory is not touched until the server acts.
     */
    private int carriedPlayerSlot = -1;
    private ItemStack carriedStack = ItemStack.EMPTY;

    /**
     * Record of the last sent request; the item id and original count let getDisplayedPlayerStack
     * tell whether the server has already changed the source slot.
     */
    private int pendingActionTicks = 0;
    private int pendingPlayerSlot = -1;
    private int pendingOriginalCount = 0;
    private int pendingItemId = -1;
    private int acceptedMessageTicks = 0;

    /**
     * Set when gifts already sit on the entity at open; while set, the preview stays empty and
     * actionPending blocks new gifts.
     */
    private boolean ignoreServerGiftUntilEmpty = false;

    /**
     * dragCandidate marks a left press that picked something up; dragging turns true only after
     * the threshold is crossed, which is what separates drag-and-drop from click-then-click.
     */
    private boolean dragCandidate = false;
    private boolean dragging = false;
    private double dragStartX;
    private double dragStartY;

    private int left;
    private int top;

    /**
     * The name falls back to "Partner" when the entity's name is null or only whitespace, so
     * header and status text always have a name to show.
     */
    public GirlfriendGiftScreen(GirlfriendEntity companion) {
        super(Component.literal("Partner Gifts"));

        this.entityId = companion.getId();
        this.companionName = companion.getCompanionName() == null
                || companion.getCompanionName().isBlank()
                ? "Partner"
                : companion.getCompanionName();

        // This flag must be set before the first sync so that old gifts are hidden and not
        // announced as newly accepted.
        this.ignoreServerGiftUntilEmpty = hasAnyServerGift(companion);
        syncPreviewFromServer(companion);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        // Centres the window; with a 427-wide screen, left is (427-188)/2 = 119. init runs again
        // on resize, so positions follow the new size.
        this.left = (this.width - GUI_WIDTH) / 2;
        this.top = (this.height - GUI_HEIGHT) / 2;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);

        GirlfriendEntity entity = getEntity();

        // Doubt-only conversation mode closes the screen on the next frame and skips drawing.
        if (entity != null && entity.isConversationOnlyDoubtMode()) {
            this.onClose();
            return;
        }

        if (entity != null) {
            // When the entity cannot be found, the preview keeps whatever it last showed.
            syncPreviewFromServer(entity);
        }

        drawWindow(graphics);
        drawHeader(graphics);
        drawDoubtBar(graphics);
        drawGiftPanel(graphics);
        drawInstruction(graphics);
        drawPlayerInventoryPanel(graphics);
        // Tooltips are drawn before the carried item so the item stays on top of everything else.
        drawTooltips(graphics, mouseX, mouseY);

        if (!this.carriedStack.isEmpty()) {
            // The -8 offset centres the 16-pixel item icon on the pointer.
            graphics.renderFakeItem(this.carriedStack, mouseX - 8, mouseY - 8);
            graphics.renderItemDecorations(this.font, this.carriedStack, mouseX - 8, mouseY - 8);
        }
    }

    private void drawWindow(GuiGraphics graphics) {
        graphics.fill(this.left - 2, this.top - 2, this.left + GUI_WIDTH + 2, this.top + GUI_HEIGHT + 2, 0xFF0E0A10);
        graphics.fill(this.left - 1, this.top - 1, this.left + GUI_WIDTH + 1, this.top + GUI_HEIGHT + 1, 0xFFB889A4);

        graphics.fill(this.left, this.top, this.left + GUI_WIDTH, this.top + GUI_HEIGHT, 0xFF1D1921);
        graphics.fill(this.left + 1, this.top + 1, this.left + GUI_WIDTH - 1, this.top + GUI_HEIGHT - 1, 0xFF24202A);
    }

    private void drawHeader(GuiGraphics graphics) {
        graphics.fill(this.left + 1, this.top + 1, this.left + GUI_WIDTH - 1, this.top + HEADER_HEIGHT, 0xFF2A2631);
        graphics.fill(this.left + 1, this.top + HEADER_HEIGHT, this.left + GUI_WIDTH - 1, this.top + HEADER_HEIGHT + 1, 0xFF09090A);

        String title = "\u2764 GIFTS";
        int titleX = this.left + (GUI_WIDTH - this.font.width(title)) / 2;
        graphics.drawString(this.font, title, titleX, this.top + 7, 0xFFEDA7C3, false);

        // The close button box is 14x14 at closeX/closeY, the same rectangle mouseClicked tests.
        int x = closeX();
        int y = closeY();

        graphics.fill(x, y, x + 14, y + 14, 0xFFE67D9F);
        graphics.fill(x + 1, y + 1, x + 13, y + 13, 0xFFF28FAE);
        graphics.drawString(this.font, "X", x + 4, y + 3, 0xFFFFFFFF, false);
    }

    private void drawDoubtBar(GuiGraphics graphics) {
        GirlfriendEntity entity = getEntity();

        // A missing entity shows as 0 and inactive, so the bar still draws.
        int doubt = entity == null ? 0 : entity.getDoubt();
        boolean active = entity != null && entity.isDoubtActive();

        int x = this.left + 14;
        int y = this.top + 39;
        int w = 160;
        int h = 8;

        String label = active ? "Doubt" : "Doubt inactive";
        String value = doubt + "/100";

        graphics.drawString(this.font, label, x, y - 11, active ? 0xFFFFA8C6 : 0xFFD8C8D8, false);
        graphics.drawString(this.font, value, x + w - this.font.width(value), y - 11, 0xFFFFFFFF, false);

        graphics.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF0D0A0E);
        graphics.fill(x, y, x + w, y + h, 0xFF352D38);

        // Bar width scales with doubt out of 100: a doubt of 45 gives 160*0.45 = 72 pixels. The
        // clamp keeps values outside 0 to 100 inside the 160-pixel track.
        int fill = Math.max(0, Math.min(w, (int) (w * (doubt / 100.0F))));
        graphics.fill(x, y, x + fill, y + h, active ? 0xFFFF6FA3 : 0xFF7A5D70);
        graphics.fill(x, y, x + fill, y + 2, 0x44FFFFFF);
    }

    private void drawGiftPanel(GuiGraphics graphics) {
        int panelX = this.left + 8;
        int panelY = this.top + 55;
        int panelW = GUI_WIDTH - 16;
        int panelH = 76;

        drawDarkPanel(graphics, panelX, panelY, panelW, panelH);

        graphics.drawCenteredString(this.font, this.companionName + "'s gifts", this.left + GUI_WIDTH / 2, panelY + 8, 0xFFFFD8E8);

        int startX = giftStartX();
        int y = giftY();

        // Slots sit 32 pixels apart; getGiftSlotAt uses the same spacing, so the drawn slot and
        // its hit box match.
        for (int i = 0; i < 3; i++) {
            int x = startX + i * 32;
            drawGiftSlot(graphics, x, y, i);
            graphics.drawString(this.font, String.valueOf(i + 1), x + 7, y + 24, 0xFFB9879C, false);
        }

        String status;
        int statusColor;

        // Only the first matching case is shown. Because actionPending also covers hidden
        // pre-existing gifts, "Giving gift..." appears while those are waiting to be cleared.
        if (this.acceptedMessageTicks > 0) {
            status = this.companionName + " took the gift";
            statusColor = 0xFFFFC7DC;
        } else if (actionPending()) {
            status = "Giving gift...";
            statusColor = 0xFFE4C2D2;
        } else if (!this.carriedStack.isEmpty()) {
            status = "Drop it into a heart slot";
            statusColor = 0xFFFFD8E8;
        } else {
            status = "She takes one item at a time";
            statusColor = 0xFFCFAEC0;
        }

        graphics.drawCenteredString(this.font, status, this.left + GUI_WIDTH / 2, panelY + 61, statusColor);
    }

    private void drawInstruction(GuiGraphics graphics) {
        graphics.drawCenteredString(this.font, "Drag a gift from your inventory", this.left + GUI_WIDTH / 2, this.top + 143, 0xFFE7C9D8);
    }

    private void drawPlayerInventoryPanel(GuiGraphics graphics) {
        int panelX = this.left + 8;
        int panelY = this.top + 160;
        int panelW = GUI_WIDTH - 16;
        int panelH = 70;

        drawLightPanel(graphics, panelX, panelY, panelW, panelH);
        drawPlayerInventoryPreview(graphics, playerInvX(), playerInvY());
    }

    private void drawTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        // No tooltips while an item is carried, so they do not cover the cursor item.
        if (!this.carriedStack.isEmpty()) {
            return;
        }

        int giftSlot = getGiftSlotAt(mouseX, mouseY);

        if (giftSlot >= 0) {
            ItemStack stack = this.previewGifts[giftSlot];

            if (!stack.isEmpty()) {
                graphics.renderTooltip(this.font, stack, mouseX, mouseY);
            } else {
                graphics.renderTooltip(this.font, Component.literal("Give gift"), mouseX, mouseY);
            }

            return;
        }

        int hoveredPlayerSlot = getPlayerSlotAt(mouseX, mouseY);

        if (hoveredPlayerSlot >= 0) {
            // Uses the predicted count, so the tooltip matches the number drawn in the slot.
            ItemStack hovered = getDisplayedPlayerStack(hoveredPlayerSlot);

            if (!hovered.isEmpty()) {
                graphics.renderTooltip(this.font, hovered, mouseX, mouseY);
            }
        }
    }

    /**
     * Returns null when there is no client level or when the id no longer belongs to a
     * GirlfriendEntity.
     */
    private GirlfriendEntity getEntity() {
        Minecraft mc = Minecraft.getInstance();

        if (mc.level == null) {
            return null;
        }

        if (mc.level.getEntity(this.entityId) instanceof GirlfriendEntity companion) {
            return companion;
        }

        return null;
    }

    private boolean hasAnyServerGift(GirlfriendEntity entity) {
        for (int i = 0; i < 3; i++) {
            if (!entity.getPartnerGiftSlot(i).isEmpty()) {
                return true;
            }
        }

        return false;
    }

    private void syncPreviewFromServer(GirlfriendEntity entity) {
        boolean hasServerGift = hasAnyServerGift(entity);

        // Gifts already present when the screen opened stay hidden until the server clears them.
        if (this.ignoreServerGiftUntilEmpty) {
            for (int i = 0; i < 3; i++) {
                this.previewGifts[i] = ItemStack.EMPTY;
            }

            if (!hasServerGift) {
                this.ignoreServerGiftUntilEmpty = false;
            }

            return;
        }

        // A gift counts as new only if a slot that was empty in the preview is now filled on the
        // entity. Since the preview is overwritten right after, only the first frame after the
        // change sees it.
        boolean newServerGift = false;

        for (int i = 0; i < 3; i++) {
            ItemStack stack = entity.getPartnerGiftSlot(i);
            newServerGift |= !stack.isEmpty() && this.previewGifts[i].isEmpty();
            // A copy keeps the preview from sharing the entity's stack object.
            this.previewGifts[i] = stack.isEmpty() ? ItemStack.EMPTY : stack.copy();
        }

        // A newly appeared gift is taken as acceptance: the source slot goes back to its real
        // count and the message shows for 40 ticks.
        if (newServerGift) {
            clearPendingPrediction();
            this.acceptedMessageTicks = ACCEPTED_MESSAGE_TICKS;
        }
    }

    private int closeX() {
        return this.left + GUI_WIDTH - 18;
    }

    private int closeY() {
        return this.top + 5;
    }

    /**
     * left+94-42 = left+52, so the three 20-wide slots span left+52 to left+136, centred on the
     * window midpoint left+94.
     */
    private int giftStartX() {
        return this.left + GUI_WIDTH / 2 - 42;
    }

    private int giftY() {
        return this.top + 80;
    }

    private int playerInvX() {
        return this.left + 10;
    }

    private int playerInvY() {
        return this.top + 162;
    }

    /**
     * Rows show main inventory indices 9 to 35; the hotbar, indices 0 to 8, sits below them at
     * y+56, which is three 18-pixel rows plus a 2-pixel gap.
     */
    private void drawPlayerInventoryPreview(GuiGraphics graphics, int x, int y) {
        Minecraft mc = Minecraft.getInstance();

        if (mc.player == null) {
            return;
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // For example, row 1, column 4 is index 9+9+4 = 22; getPlayerSlotAt uses the same
                // formula.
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
            // Highlights the hotbar slot the player has selected.
            boolean selected = mc.player.getInventory().selected == col;
            drawInventorySlot(graphics, sx, hotbarY, stack, selected);
        }
    }

    /**
     * Shows one item fewer in the slot being carried or waiting on a request, so the item seems to
     * have left before the server confirms it.
     */
    private ItemStack getDisplayedPlayerStack(int slot) {
        Minecraft mc = Minecraft.getInstance();

        if (mc.player == null) {
            return ItemStack.EMPTY;
        }

        ItemStack actual = mc.player.getInventory().getItem(slot);

        if (slot == this.carriedPlayerSlot && !this.carriedStack.isEmpty() && !actual.isEmpty()) {
            ItemStack predicted = actual.copy();
            predicted.shrink(1);
            return predicted;
        }

        // The pending prediction applies only while the slot still holds the same item at its
        // original count. With 5 diamonds the slot shows 4; once the server removes one, the real
        // count is 4, which no longer matches 5, so that 4 is shown without being reduced again.
        if (slot == this.pendingPlayerSlot
                && this.pendingActionTicks > 0
                && !actual.isEmpty()) {
            int actualItemId = BuiltInRegistries.ITEM.getId(actual.getItem());

            if (actualItemId == this.pendingItemId
                    && actual.getCount() == this.pendingOriginalCount) {
                ItemStack predicted = actual.copy();
                predicted.shrink(1);
                return predicted;
            }
        }

        return actual;
    }

    /**
     * Three nested fills give a 20-pixel frame around an 18-pixel slot with a 16-pixel face; the
     * item is drawn 1 pixel in.
     */
    private void drawInventorySlot(GuiGraphics graphics, int x, int y, ItemStack stack, boolean selected) {
        int outer = selected ? 0xFFE78BAA : 0xFF4F4F57;
        int mid = selected ? 0xFFF3A9C1 : 0xFF9A9AA3;

        graphics.fill(x - 1, y - 1, x + 19, y + 19, outer);
        graphics.fill(x, y, x + 18, y + 18, mid);
        graphics.fill(x + 1, y + 1, x + 17, y + 17, 0xFFE3E3E3);

        if (!stack.isEmpty()) {
            graphics.renderFakeItem(stack, x + 1, y + 1);
            graphics.renderItemDecorations(this.font, stack, x + 1, y + 1);
        }
    }

    /**
     * A filled slot gets a brighter outer frame; an empty one shows the drawn placeholder instead
     * of an item.
     */
    private void drawGiftSlot(GuiGraphics graphics, int x, int y, int slot) {
        boolean occupied = !this.previewGifts[slot].isEmpty();

        int outer = occupied ? 0xFFFFA2C1 : 0xFFE78BAA;
        int dark = 0xFF1D1D23;

        graphics.fill(x - 2, y - 2, x + 22, y + 22, outer);
        graphics.fill(x - 1, y - 1, x + 21, y + 21, 0xFFB889A4);
        graphics.fill(x, y, x + 20, y + 20, 0xFF3B3540);
        graphics.fill(x + 1, y + 1, x + 19, y + 19, dark);

        graphics.drawString(this.font, "\u2764", x + 6, y + 23, 0xFFE899B6, false);

        ItemStack stack = this.previewGifts[slot];

        if (!stack.isEmpty()) {
            graphics.renderFakeItem(stack, x + 2, y + 2);
            graphics.renderItemDecorations(this.font, stack, x + 2, y + 2);
        } else {
            drawGiftPlaceholder(graphics, x + 3, y + 3);
        }
    }

    /**
     * A small grey figure built from four rectangles inside a 14x14 area; the vertical bar uses
     * the darker shadow colour.
     */
    private void drawGiftPlaceholder(GuiGraphics graphics, int x, int y) {
        int color = 0xFFB7BBC3;
        int shadow = 0xFF838894;

        graphics.fill(x + 6, y + 2, x + 8, y + 12, shadow);
        graphics.fill(x + 4, y + 4, x + 10, y + 6, color);
        graphics.fill(x + 2, y + 7, x + 12, y + 9, color);
        graphics.fill(x + 5, y + 10, x + 9, y + 13, color);
    }

    /**
     * Both panel styles use a 1-pixel frame outside the given rectangle, then an edge ring, then
     * the inner face.
     */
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

    /**
     * The hit box is the 20x20 slot face, not the wider frame, and the gaps between slots return
     * -1.
     */
    private int getGiftSlotAt(double mouseX, double mouseY) {
        int startX = giftStartX();
        int y = giftY();

        for (int i = 0; i < 3; i++) {
            int x = startX + i * 32;

            if (isInside(mouseX, mouseY, x, y, 20, 20)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the same inventory index the drawing uses. Rows touch, so the only dead area is the
     * 2-pixel gap above the hotbar, which returns -1.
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
     * Left and top edges are inclusive and right and bottom exclusive, so neighbouring 18-pixel
     * slots never both match one point.
     */
    private boolean isInside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h;
    }

    /**
     * Resets drag state as well, so a later release cannot act on an item that is gone.
     */
    private void clearCarriedStack() {
        this.carriedPlayerSlot = -1;
        this.carriedStack = ItemStack.EMPTY;
        this.dragCandidate = false;
        this.dragging = false;
    }

    /**
     * Nothing was taken from the inventory on pickup, so cancelling only drops the cursor copy.
     */
    private void cancelCarriedStack() {
        clearCarriedStack();
    }

    private void clearPendingPrediction() {
        this.pendingActionTicks = 0;
        this.pendingPlayerSlot = -1;
        this.pendingOriginalCount = 0;
        this.pendingItemId = -1;
    }

    @Override
    public void tick() {
        super.tick();

        if (this.pendingActionTicks > 0) {
            this.pendingActionTicks--;

            if (this.pendingActionTicks <= 0) {
                clearPendingPrediction();
            }
        }

        if (this.acceptedMessageTicks > 0) {
            this.acceptedMessageTicks--;
        }
    }

    /**
     * Blocks new gifts while a request is in flight or while gifts present at open are still on
     * the entity.
     */
    private boolean actionPending() {
        return this.pendingActionTicks > 0
                || this.ignoreServerGiftUntilEmpty;
    }

    /**
     * Always returns true so the click or release counts as handled, even when the gift is refused
     * and the cursor item is dropped.
     */
    private boolean placeCarriedPlayerGiftInGiftSlot(int giftSlot) {
        Minecraft mc = Minecraft.getInstance();

        if (mc.player == null
                || mc.player.connection == null
                || this.carriedPlayerSlot < 0
                || this.carriedStack.isEmpty()) {
            clearCarriedStack();
            return true;
        }

        // Refuses a slot index outside 0 to 2, a slot that already shows a gift, or any attempt
        // while another action is pending.
        if (actionPending() || giftSlot < 0 || giftSlot > 2 || !this.previewGifts[giftSlot].isEmpty()) {
            cancelCarriedStack();
            return true;
        }

        ItemStack source = mc.player.getInventory().getItem(this.carriedPlayerSlot);

        // Reads the inventory again because it may have changed since pickup; the slot must still
        // hold a valid gift of the carried item type.
        if (source.isEmpty() || !isValidGift(source) || !source.is(this.carriedStack.getItem())) {
            cancelCarriedStack();
            return true;
        }

        // These values are captured before clearCarriedStack resets carriedPlayerSlot.
        int sourceSlot = this.carriedPlayerSlot;
        int expectedCount = source.getCount();
        int expectedItemId = BuiltInRegistries.ITEM.getId(source.getItem());
        String requestId = UUID.randomUUID().toString();

        // Arguments in order: entity id, gift slot, source inventory slot, the item's registry id,
        // the count the client sees, and a random UUID string.
        mc.player.connection.sendCommand(
                "girlfriend partnergiftslot "
                        + this.entityId
                        + " "
                        + giftSlot
                        + " "
                        + sourceSlot
                        + " "
                        + expectedItemId
                        + " "
                        + expectedCount
                        + " "
                        + requestId
        );

        // Starts the prediction, and clears any leftover accepted message so the status shows the
        // new request.
        this.pendingActionTicks = REQUEST_TIMEOUT_TICKS;
        this.pendingPlayerSlot = sourceSlot;
        this.pendingOriginalCount = expectedCount;
        this.pendingItemId = expectedItemId;
        this.acceptedMessageTicks = 0;

        clearCarriedStack();
        return true;
    }

    /**
     * Only these items, plus anything in the flowers tag, can be picked up here.
     */
    private boolean isValidGift(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }

        return stack.is(ModItems.HEART_BLOOM.get())
                || stack.is(Items.DIAMOND)
                || stack.is(Items.EMERALD)
                || stack.is(Items.GOLDEN_APPLE)
                || stack.is(Items.GOLDEN_CARROT)
                || stack.is(Items.HONEY_BOTTLE)
                || stack.is(ItemTags.FLOWERS);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0 && button != 1) {
            return super.mouseClicked(mouseX, mouseY, button);
        }

        if (button == 1) {
            if (!this.carriedStack.isEmpty()) {
                cancelCarriedStack();
            }

            return true;
        }

        // The close button is checked before the pending check, so the screen can be closed while
        // a request waits.
        if (isInside(mouseX, mouseY, closeX(), closeY(), 14, 14)) {
            this.onClose();
            return true;
        }

        if (actionPending()) {
            return true;
        }

        int giftSlot = getGiftSlotAt(mouseX, mouseY);

        if (giftSlot >= 0) {
            // Click-then-click placement: the item picked up by an earlier press is placed on this
            // press.
            if (this.carriedPlayerSlot >= 0) {
                return placeCarriedPlayerGiftInGiftSlot(giftSlot);
            }

            return true;
        }

        int playerSlot = getPlayerSlotAt(mouseX, mouseY);

        if (playerSlot >= 0) {
            // Clicking another inventory slot while carrying cancels the pickup instead of
            // switching to that slot.
            if (this.carriedPlayerSlot >= 0) {
                cancelCarriedStack();
                return true;
            }

            Minecraft mc = Minecraft.getInstance();

            if (mc.player != null) {
                ItemStack stack = mc.player.getInventory().getItem(playerSlot);

                if (!stack.isEmpty() && isValidGift(stack)) {
                    this.carriedPlayerSlot = playerSlot;
                    // Picks up one item, not the whole stack, and records the press point for the
                    // drag threshold.
                    this.carriedStack = stack.copyWithCount(1);
                    this.dragCandidate = true;
                    this.dragging = false;
                    this.dragStartX = mouseX;
                    this.dragStartY = mouseY;
                }
            }

            return true;
        }

        // Clicking anywhere else while carrying drops the cursor item.
        if (!this.carriedStack.isEmpty()) {
            cancelCarriedStack();
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && this.dragCandidate && !this.carriedStack.isEmpty()) {
            double dx = mouseX - this.dragStartX;
            double dy = mouseY - this.dragStartY;

            if (dx * dx + dy * dy >= DRAG_THRESHOLD_SQR) {
                this.dragging = true;
            }

            return true;
        }

        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && !this.carriedStack.isEmpty()) {
            this.dragCandidate = false;

            if (this.dragging) {
                this.dragging = false;

                int giftSlot = getGiftSlotAt(mouseX, mouseY);

                if (giftSlot >= 0) {
                    return placeCarriedPlayerGiftInGiftSlot(giftSlot);
                }

                cancelCarriedStack();
            }

            return true;
        }

        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public void onClose() {
        cancelCarriedStack();
        super.onClose();
    }
}

// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

// One frame's GUI drawing. Nothing reaches a real screen: each string, rectangle, item and tooltip is recorded
// (positions include the pose's translation) so the frame can be printed.
public class GuiGraphics {
    public record Text(String text, int x, int y, int color) {
    }

    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    public record Item(String stack, int x, int y) {
    }

    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();
    private final List<Text> texts = new ArrayList<>();
    private final List<Fill> fills = new ArrayList<>();
    private final List<Item> items = new ArrayList<>();
    private final List<String> tooltips = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public PoseStack pose() {
        return this.pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return this.bufferSource;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        // Only the pose's x and y translation, cut to int, is added to recorded positions. The
        // game applies the whole matrix, so scaling or rotation in the pose does not change what
        // is recorded here.
        int dx = (int) this.pose.last().x();
        int dy = (int) this.pose.last().y();
        this.fills.add(new Fill(Math.min(x1, x2) + dx, Math.min(y1, y2) + dy, Math.max(x1, x2) + dx, Math.max(y1, y2) + dy, color));
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        this.drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        this.drawCenteredString(font, text.getString(), x, y, color);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return this.drawString(font, text, x, y, color, true);
    }

    // Returns the x where the text ends, as the game does.
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        this.texts.add(new Text(text, x + (int) this.pose.last().x(), y + (int) this.pose.last().y(), color));
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return this.drawString(font, text.getText(), x, y, color, dropShadow);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            this.items.add(new Item(stack.toString(), x + (int) this.pose.last().x(), y + (int) this.pose.last().y()));
        }
    }

    public void renderFakeItem(ItemStack stack, int x, int y) {
        this.renderItem(stack, x, y);
    }

    // The stack count (when not 1) and the durability bar of a damaged item, placed as the game places them.
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        // The game also draws the item's cooldown overlay for the local player here; this stub
        // records no cooldown.
        this.pose.pushPose();
        this.pose.translate(0.0F, 0.0F, 200.0F);
        if (stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            this.drawString(font, count, x + 19 - 2 - font.width(count), y + 6 + 3, 0xFFFFFF, true);
        }
        if (stack.isDamageableItem() && stack.getDamageValue() > 0 && stack.getMaxDamage() > 0) {
            int max = stack.getMaxDamage();
            int damage = Math.min(max, stack.getDamageValue());
            int barWidth = Math.round(13.0F - damage * 13.0F / max);
            float health = Math.max(0.0F, (float) (max - damage) / max);
            int color = Color.HSBtoRGB(health / 3.0F, 1.0F, 1.0F) & 0xFFFFFF;
            this.fill(x + 2, y + 13, x + 15, y + 15, 0xFF000000);
            this.fill(x + 2, y + 13, x + 2 + barWidth, y + 14, color | 0xFF000000);
        }
        this.pose.popPose();
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        // mouseX and mouseY are ignored: only the text is kept, with no tooltip box or position,
        // unlike the game, which draws it near the mouse.
        this.tooltips.add(text.getString());
    }

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        // Only the hover name is recorded. The game's item tooltip lists every line the item
        // supplies, such as lore and attributes, under the name.
        this.tooltips.add(stack.getHoverName().getString());
    }

    public List<String> drawnText() {
        return this.texts.stream().map(Text::text).toList();
    }

    public List<Text> texts() {
        return Collections.unmodifiableList(this.texts);
    }

    public List<Fill> fills() {
        return Collections.unmodifiableList(this.fills);
    }

    public List<Item> items() {
        return Collections.unmodifiableList(this.items);
    }

    public List<String> tooltips() {
        return Collections.unmodifiableList(this.tooltips);
    }
}

/*
 * Draws a client-side partner screen in a fixed 408 by 256 panel that is centered on screen, with
 * two tabs: a three-branch talent tree and a list of four talent missions. Each frame, render
 * draws the window, the tabs and the header, then one page chosen by missionsTab. All the shown
 * data is read from the partner entity on every frame. Clicks change only the tab flag locally.
 * Unlock and reroll clicks send chat commands instead. getTalentClick repeats the node positions
 * used by drawBranch, so tooltips and clicks line up with the drawn nodes. tick closes the screen
 * as soon as the partner can no longer use the talent system.
 */
package com.fenranor.girlfriend.client.gui;

import com.fenranor.girlfriend.entity.GirlfriendEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class PartnerTalentTreeScreen extends Screen {

    /**
     * The panel size is in GUI pixels. left and top are derived from it, and every other position
     * in the screen is an offset from those two.
     */
    private static final int PANEL_W = 408;
    private static final int PANEL_H = 256;

    /**
     * The tab size is shared by drawTabs and the hit tests in mouseClicked, so both must keep
     * using these constants.
     */
    private static final int TAB_W = 92;
    private static final int TAB_H = 21;

    /**
     * The partner is queried every frame for talent points, unlock state and mission data, so the
     * screen shows its current values.
     */
    private final GirlfriendEntity partner;
    private final String partnerName;

    /**
     * left and top give the top-left corner of the panel. They stay zero until init runs, and init
     * runs again on every resize.
     */
    private int left;
    private int top;

    /**
     * This flag selects the page: false shows the talent tree and true shows the missions. Only
     * clicks on the two tabs change it.
     */
    private boolean missionsTab = false;

    public PartnerTalentTreeScreen(GirlfriendEntity partner) {
        super(Component.literal("Partner Talents"));
        this.partner = partner;

        // The name falls back to "Partner" when it is null or blank. It is read only once, at
        // construction.
        this.partnerName = partner.getCompanionName() != null && !partner.getCompanionName().isBlank() ? partner.getCompanionName() : "Partner";
    }

    @Override
    protected void init() {
        // This centers the panel horizontally. For example, a width of 480 gives left = (480 -
        // 408) / 2 = 36. Screens narrower than 408 give a negative left.
        this.left = (this.width - PANEL_W) / 2;
        // top is clamped to at least 27 so the tabs, which start 19 pixels above the panel, stay
        // on screen. For example, a height of 240 gives (240 - 256) / 2 = -8, which is raised to
        // 27, and the tabs then begin at y 8.
        this.top = Math.max(27, (this.height - PANEL_H) / 2);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }

    @Override
    public void tick() {
        super.tick();

        // The check runs every tick so the screen closes on its own once the partner loses access,
        // even when there is no input.
        if (!partner.canUseTalentSystem()) {
            onClose();
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The base Screen renders first, so the custom panel is painted on top of it.
        super.render(graphics, mouseX, mouseY, partialTick);

        // Later fills paint over earlier ones. The page is therefore drawn last, and the talent
        // tooltip is drawn at the very end of its page.
        drawWindow(graphics, mouseX, mouseY);
        drawTabs(graphics, mouseX, mouseY);
        drawHeader(graphics);

        if (missionsTab) {
            drawMissionsPage(graphics, mouseX, mouseY);
        } else {
            drawTalentsPage(graphics, mouseX, mouseY);
        }
    }

    private void drawWindow(GuiGraphics graphics, int mouseX, int mouseY) {
        // Each nested fill is one pixel smaller than the last, which gives a layered black, purple
        // and dark border around a translucent body.
        graphics.fill(left - 4, top - 4, left + PANEL_W + 4, top + PANEL_H + 4, 0xFF050406);
        graphics.fill(left - 3, top - 3, left + PANEL_W + 3, top + PANEL_H + 3, 0xFF7C3C8E);
        graphics.fill(left - 2, top - 2, left + PANEL_W + 2, top + PANEL_H + 2, 0xFF251329);
        graphics.fill(left, top, left + PANEL_W, top + PANEL_H, 0xF20C0A10);

        // The inner content area begins 31 pixels below top, which leaves room for the title and
        // the points line drawn by drawHeader.
        graphics.fill(left + 7, top + 31, left + PANEL_W - 7, top + PANEL_H - 8, 0x99110B16);
        graphics.fill(left + 8, top + 32, left + PANEL_W - 8, top + PANEL_H - 9, 0x8818131F);

        // Corner accents
        graphics.fill(left + 5, top + 5, left + 32, top + 6, 0xFF9D57AE);
        // Each corner gets a horizontal bar and a vertical bar, each 27 pixels long and 1 pixel
        // thick.
        graphics.fill(left + 5, top + 5, left + 6, top + 32, 0xFF9D57AE);
        graphics.fill(left + PANEL_W - 32, top + 5, left + PANEL_W - 5, top + 6, 0xFF9D57AE);
        graphics.fill(left + PANEL_W - 6, top + 5, left + PANEL_W - 5, top + 32, 0xFF9D57AE);
        graphics.fill(left + 5, top + PANEL_H - 6, left + 32, top + PANEL_H - 5, 0xFF9D57AE);
        graphics.fill(left + 5, top + PANEL_H - 32, left + 6, top + PANEL_H - 5, 0xFF9D57AE);
        graphics.fill(left + PANEL_W - 32, top + PANEL_H - 6, left + PANEL_W - 5, top + PANEL_H - 5, 0xFF9D57AE);
        graphics.fill(left + PANEL_W - 6, top + PANEL_H - 32, left + PANEL_W - 5, top + PANEL_H - 5, 0xFF9D57AE);

        // The close button is a 17 by 17 box. mouseClicked tests the same box through closeX and
        // closeY.
        int bx = closeX();
        int by = closeY();
        boolean hover = isInside(mouseX, mouseY, bx, by, 17, 17);

        // A darker frame one pixel wider on each side surrounds the button face.
        graphics.fill(bx - 1, by - 1, bx + 18, by + 18, 0xFF733682);
        graphics.fill(bx, by, bx + 17, by + 17, hover ? 0xFFD86DCD : 0xFF8C42A0);
        graphics.drawString(this.font, "X", bx + 5, by + 4, 0xFFFFFFFF, false);
    }

    private void drawTabs(GuiGraphics graphics, int mouseX, int mouseY) {
        // The tabs sit above the panel and overlap its top edge by 2 pixels: tabY = top - 21 + 2.
        int tabY = top - TAB_H + 2;

        drawTab(graphics, left + 12, tabY, "❤ Talents", !missionsTab, mouseX, mouseY);
        // The second tab is offset by TAB_W plus a 4 pixel gap. mouseClicked repeats this exact
        // arithmetic.
        drawTab(graphics, left + 12 + TAB_W + 4, tabY, "▣ Missions", missionsTab, mouseX, mouseY);
    }

    private void drawTab(GuiGraphics graphics, int x, int y, String label, boolean active, int mouseX, int mouseY) {
        boolean hover = isInside(mouseX, mouseY, x, y, TAB_W, TAB_H);

        // The active state is checked before hover, so the selected tab keeps its highlight when
        // the mouse is over it.
        int border = active ? 0xFFC86DE3 : hover ? 0xFF875397 : 0xFF4A3650;
        int fill = active ? 0xDD422047 : hover ? 0xBB261A2D : 0xAA130F18;

        graphics.fill(x - 1, y - 1, x + TAB_W + 1, y + TAB_H + 1, 0xFF050406);
        graphics.fill(x, y, x + TAB_W, y + TAB_H, border);
        graphics.fill(x + 1, y + 1, x + TAB_W - 1, y + TAB_H - 1, fill);

        graphics.drawCenteredString(this.font, label, x + TAB_W / 2, y + 7, active ? 0xFFFFB6F0 : 0xFFC5A9CB);
    }

    private void drawHeader(GuiGraphics graphics) {
        // Names longer than 16 characters switch to a generic title so the header stays inside the
        // panel.
        String title = partnerName.length() > 16 ? "❤ Partner Talents ❤" : "❤ " + partnerName + "'s Talents ❤";

        graphics.drawCenteredString(this.font, title, left + PANEL_W / 2, top + 14, 0xFFFFB1E6);
        // The point count is read from the partner on every frame, so it updates as soon as the
        // entity's value changes.
        graphics.drawCenteredString(this.font, "Available Points: " + partner.getTalentPoints(), left + PANEL_W / 2, top + 27, 0xFFC884F0);
    }

    private void drawTalentsPage(GuiGraphics graphics, int mouseX, int mouseY) {
        // These layout numbers are repeated in getTalentClick, and the two copies must change
        // together.
        int baseY = top + 57;

        int branchW = 92;
        int branchGap = 12;
        // Three columns of 92 plus two gaps of 12 give 300, so startX = left + (408 - 300) / 2 =
        // left + 54.
        int branchesW = branchW * 3 + branchGap * 2;
        int startX = left + (PANEL_W - branchesW) / 2;

        // The branch id strings passed here are the same keys used for the tooltip text, the
        // branch color and the unlock command.
        drawBranch(graphics, startX, baseY, branchW, "companionship", "Companionship", 0xFFFF66B7, 0xFF2B101F,
                new String[]{"❤", "+", "✦", "☯", "❤", "✦"},
                mouseX, mouseY);

        drawBranch(graphics, startX + branchW + branchGap, baseY, branchW, "support", "Support", 0xFF58C9FF, 0xFF0B1E2B,
                new String[]{"✚", "+", "◌", "☂", "✚", "❤"},
                mouseX, mouseY);

        drawBranch(graphics, startX + (branchW + branchGap) * 2, baseY, branchW, "adventure", "Adventure", 0xFFFFC04D, 0xFF2B210A,
                new String[]{"⚔", "⛏", "➤", "◎", "▣", "✕"},
                mouseX, mouseY);

        int fy = top + PANEL_H - 22;
        int footerX1 = left + 36;
        int footerX2 = left + PANEL_W - 36;

        graphics.fill(footerX1, fy - 2, footerX2, fy + 13, 0x77100A14);
        graphics.drawCenteredString(this.font, "Click an available talent to spend 1 Talent Point", left + PANEL_W / 2, fy + 2, 0xFFCFA7D8);

        // The tooltip is drawn after all three branches so it covers them.
        drawTalentHoverTooltip(graphics, mouseX, mouseY);
    }

    /**
     * Draws one 164 pixel tall column with six nodes in rows of one, two, one and two, joined by
     * connectors. Index i of icons belongs to talent i + 1, so the array needs at least six
     * entries.
     */
    private void drawBranch(GuiGraphics graphics, int x, int y, int w, String branchId, String title, int color, int background, String[] icons, int mouseX, int mouseY) {
        int h = 164;

        graphics.fill(x - 2, y - 2, x + w + 2, y + h + 2, 0xFF050406);
        graphics.fill(x - 1, y - 1, x + w + 1, y + h + 1, darken(color));
        graphics.fill(x, y, x + w, y + h, background);

        graphics.drawCenteredString(this.font, title, x + w / 2, y + 8, color);

        // c is the column center and s is the node size. The node tops are y + 28, 68, 107 and
        // 145, the same offsets that getTalentClick adds to baseY.
        int c = x + w / 2;
        int ys = 24;
        int s = 22;

        drawTalentNode(graphics, c - s / 2, y + ys + 4, s, branchId, 1, icons[0], color, mouseX, mouseY);

        // The connectors start at the bottom of node 1 (y + 28 + 22 = y + 50). They end at the
        // centers of the second-row nodes, c - 24 and c + 24.
        drawConnection(graphics, c, y + 50, c - 24, y + 69, color);
        drawConnection(graphics, c, y + 50, c + 24, y + 69, color);

        // A node at c - 35 spans c - 35 to c - 13, so its center is c - 24. The node at c + 13 has
        // its center at c + 24, which matches the connector ends.
        drawTalentNode(graphics, c - 35, y + 68, s, branchId, 2, icons[1], color, mouseX, mouseY);
        drawTalentNode(graphics, c + 13, y + 68, s, branchId, 3, icons[2], color, mouseX, mouseY);

        drawConnection(graphics, c - 24, y + 90, c, y + 108, color);
        drawConnection(graphics, c + 24, y + 90, c, y + 108, color);

        // Node 4 spans y + 107 to y + 129, and the next connectors start from that bottom edge.
        drawTalentNode(graphics, c - s / 2, y + 107, s, branchId, 4, icons[3], color, mouseX, mouseY);

        drawConnection(graphics, c, y + 129, c - 24, y + 146, color);
        drawConnection(graphics, c, y + 129, c + 24, y + 146, color);

        drawTalentNode(graphics, c - 35, y + 145, s, branchId, 5, icons[4], color, mouseX, mouseY);
        drawTalentNode(graphics, c + 13, y + 145, s, branchId, 6, icons[5], color, mouseX, mouseY);
    }

    /**
     * There are three visual states. The unlocked check comes first, so an unlocked node never
     * shows as available even if canUnlockTalent also returns true.
     */
    private void drawTalentNode(GuiGraphics graphics, int x, int y, int s, String branchId, int talentNumber, String icon, int color, int mouseX, int mouseY) {
        boolean unlocked = partner.hasTalentUnlocked(branchId, talentNumber);
        boolean available = partner.canUnlockTalent(branchId, talentNumber);
        boolean hover = isInside(mouseX, mouseY, x, y, s, s);

        int shadow = 0xFF050406;
        int outerBorder;
        int innerBorder;
        int fill;
        int iconColor;

        if (unlocked) {
            outerBorder = color;
            innerBorder = brighten(color, 26);
            // The fill keeps 58% of each color channel, with alpha 0xEE. For example, 0xFFFF66B7
            // becomes r = round(255 * 0.58) = 148, g = 59 and b = 106, which is 0xEE943B6A.
            fill = mixWithBlack(color, 0.58f, 0xEE);
            iconColor = 0xFFFFFFFF;
        } else if (available) {
            // Hover changes the look only of available nodes. Unlocked and locked nodes ignore the
            // mouse.
            outerBorder = hover ? 0xFFFFDDF6 : color;
            innerBorder = 0xFF120A16;
            fill = 0xDD1B1221;
            iconColor = brighten(color, hover ? 44 : 18);
        } else {
            outerBorder = 0xFF35283A;
            innerBorder = 0xFF151019;
            fill = 0xAA0B0910;
            iconColor = 0xFF75687B;
        }

        // The shadow extends 3 pixels beyond the 22 pixel node on each side, in every state.
        graphics.fill(x - 3, y - 3, x + s + 3, y + s + 3, shadow);

        if (unlocked) {
            // Unlocked nodes add a darkened outer ring, a bright top highlight line and a dark
            // bottom line.
            graphics.fill(x - 2, y - 2, x + s + 2, y + s + 2, darken(color));
            graphics.fill(x - 1, y - 1, x + s + 1, y + s + 1, outerBorder);
            graphics.fill(x, y, x + s, y + s, innerBorder);
            graphics.fill(x + 1, y + 1, x + s - 1, y + s - 1, fill);

            graphics.fill(x + 2, y + 2, x + s - 2, y + 3, brighten(color, 40));
            graphics.fill(x + 2, y + s - 3, x + s - 2, y + s - 2, darken(color));
        } else if (available) {
            graphics.fill(x - 2, y - 2, x + s + 2, y + s + 2, shadow);
            graphics.fill(x - 1, y - 1, x + s + 1, y + s + 1, outerBorder);
            graphics.fill(x, y, x + s, y + s, fill);

            graphics.fill(x + 2, y + 2, x + s - 2, y + 3, hover ? brighten(color, 28) : darken(color));
        } else {
            graphics.fill(x - 2, y - 2, x + s + 2, y + s + 2, shadow);
            graphics.fill(x - 1, y - 1, x + s + 1, y + s + 1, outerBorder);
            graphics.fill(x, y, x + s, y + s, fill);
        }

        // y + 7 roughly centers one line of font text inside the 22 pixel node.
        graphics.drawCenteredString(this.font, icon, x + s / 2, y + 7, iconColor);
    }

    /**
     * Uses the same hit test as clicks, so a tooltip appears exactly when a click would send an
     * unlock command.
     */
    private void drawTalentHoverTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        TalentClick hover = getTalentClick(mouseX, mouseY);

        // A null result means the cursor is not over any node.
        if (hover == null) return;

        List<String> lines = getTalentTooltipLines(hover);

        // The list is empty when the branch and number match no text, and nothing is drawn then.
        if (lines.isEmpty()) return;

        int maxW = 0;
        for (String line : lines) {
            maxW = Math.max(maxW, this.font.width(line));
        }

        // The tooltip has 8 pixels of padding on each side and 10 pixels per line plus 10. For
        // example, six lines give a height of 70.
        int tooltipW = maxW + 16;
        int tooltipH = lines.size() * 10 + 10;

        int tx = mouseX + 14;
        int ty = mouseY + 12;

        // The tooltip flips to the left of the cursor when it would pass the right margin of 6
        // pixels.
        if (tx + tooltipW > this.width - 6) {
            tx = mouseX - tooltipW - 14;
        }

        // The tooltip is pushed up so its bottom stays 6 pixels above the screen edge.
        if (ty + tooltipH > this.height - 6) {
            ty = this.height - tooltipH - 6;
        }

        // These clamps run last, so on a screen too small for the tooltip the top-left margin wins
        // over the right and bottom adjustments.
        tx = Math.max(6, tx);
        ty = Math.max(6, ty);

        int color = getBranchColor(hover.branch);

        // Moving 500 along z draws the tooltip above the other elements. The push and pop keep
        // this shift from affecting later drawing.
        graphics.pose().pushPose();
        graphics.pose().translate(0.0F, 0.0F, 500.0F);

        // The stacked fills build a border from outside to inside: black, near-black, darkened
        // branch color and branch color, then the body and a bright top line.
        graphics.fill(tx - 6, ty - 6, tx + tooltipW + 6, ty + tooltipH + 6, 0xFF000000);
        graphics.fill(tx - 5, ty - 5, tx + tooltipW + 5, ty + tooltipH + 5, 0xFF000000);
        graphics.fill(tx - 4, ty - 4, tx + tooltipW + 4, ty + tooltipH + 4, 0xFF050406);
        graphics.fill(tx - 3, ty - 3, tx + tooltipW + 3, ty + tooltipH + 3, 0xFF050406);
        graphics.fill(tx - 2, ty - 2, tx + tooltipW + 2, ty + tooltipH + 2, darken(color));
        graphics.fill(tx - 1, ty - 1, tx + tooltipW + 1, ty + tooltipH + 1, color);
        graphics.fill(tx, ty, tx + tooltipW, ty + tooltipH, 0xFF130C18);
        graphics.fill(tx + 1, ty + 1, tx + tooltipW - 1, ty + tooltipH - 1, 0xFF130C18);
        graphics.fill(tx + 2, ty + 2, tx + tooltipW - 2, ty + 3, brighten(color, 34));

        for (int i = 0; i < lines.size(); i++) {
            // The first line is the talent title and is tinted with the branch color brightened by
            // 54. The rest use one light color.
            int textColor = i == 0 ? brighten(color, 54) : 0xFFEEDFF3;
            graphics.drawString(this.font, lines.get(i), tx + 8, ty + 7 + i * 10, textColor, false);
        }

        graphics.pose().popPose();
    }

    /**
     * The tooltip text is fixed here for every branch and talent number 1 to 6. The numbers in it
     * are display strings only and are not read from the partner.
     */
    private List<String> getTalentTooltipLines(TalentClick talent) {
        List<String> lines = new ArrayList<>();

        if ("companionship".equals(talent.branch)) {
            if (talent.talentNumber == 1) {
                lines.add("Loyal Bond");
                lines.add("When you are hurt within");
                lines.add("10 blocks of your Partner,");
                lines.add("she grants Regeneration I");
                lines.add("for 6 seconds.");
                lines.add("Cooldown: 45 seconds.");
            } else if (talent.talentNumber == 2) {
                lines.add("Calm Presence");
                lines.add("While you stay within");
                lines.add("10 blocks of your Partner,");
                lines.add("harmful effects on you");
                lines.add("expire slightly faster.");
            } else if (talent.talentNumber == 3) {
                lines.add("Steady Steps");
                lines.add("When your Partner is nearby,");
                lines.add("short falls hurt you");
                lines.add("20% less.");
            } else if (talent.talentNumber == 4) {
                lines.add("Reassuring Voice");
                lines.add("When your health drops");
                lines.add("to 4 hearts or less near");
                lines.add("your Partner, she grants");
                lines.add("Absorption I for 12 seconds.");
                lines.add("Cooldown: 2 minutes.");
            } else if (talent.talentNumber == 5) {
                lines.add("Protective Rage");
                lines.add("If 3 different mobs attack");
                lines.add("you within 8 seconds near");
                lines.add("your Partner, she grants");
                lines.add("Strength II for 30 seconds.");
                lines.add("Cooldown: 10 minutes.");
            } else if (talent.talentNumber == 6) {
                lines.add("True Companion");
                lines.add("When you fall to 1 heart");
                lines.add("near your Partner, she");
                lines.add("restores you to full health");
                lines.add("if she is at full health.");
                lines.add("She loses 50% health.");
                lines.add("Cooldown: 30 minutes.");
            }
        } else if ("support".equals(talent.branch)) {
            if (talent.talentNumber == 1) {
                lines.add("Care Package");
                lines.add("Your Partner may bring");
                lines.add("you a support item when");
                lines.add("you are nearby.");
                lines.add("Rare rewards are possible.");
                lines.add("Cooldown: 10 minutes.");
            } else if (talent.talentNumber == 2) {
                lines.add("Potion Support");
                lines.add("Your Partner occasionally");
                lines.add("throws you a helpful");
                lines.add("splash potion when you");
                lines.add("are nearby.");
                lines.add("Cooldown: 5 minutes.");
            } else if (talent.talentNumber == 3) {
                lines.add("Gentle Encouragement");
                lines.add("When you stay near your");
                lines.add("Partner, your hunger");
                lines.add("drains 25% slower.");
            } else if (talent.talentNumber == 4) {
                lines.add("Lucky Support");
                lines.add("When you kill a hostile");
                lines.add("mob near your Partner,");
                lines.add("it has a 30% chance");
                lines.add("to drop extra loot.");
            } else if (talent.talentNumber == 5) {
                lines.add("Partner's Fortune");
                lines.add("When you mine ores near");
                lines.add("your Partner, they have");
                lines.add("a 20% chance to drop");
                lines.add("extra resources.");
            } else if (talent.talentNumber == 6) {
                lines.add("Comforting Meal");
                lines.add("When you eat near your");
                lines.add("Partner, your natural");
                lines.add("healing is twice as fast");
                lines.add("for a short time.");
            }
        } else if ("adventure".equals(talent.branch)) {
            if (talent.talentNumber == 1) {
                lines.add("Traveling Pace");
                lines.add("After sprinting 50 blocks");
                lines.add("with your Partner nearby,");
                lines.add("you gain Speed I while");
                lines.add("you keep sprinting.");
                lines.add("Won't trigger if Speed");
                lines.add("is already active.");
            } else if (talent.talentNumber == 2) {
                lines.add("Explorer's Step");
                lines.add("After climbing 20 blocks");
                lines.add("with your Partner nearby,");
                lines.add("you gain Jump Boost I");
                lines.add("only while moving.");
                lines.add("Won't trigger if Jump");
                lines.add("Boost is active.");
            } else if (talent.talentNumber == 3) {
                lines.add("River Crossing");
                lines.add("When crossing water near");
                lines.add("your Partner, you swim");
                lines.add("faster and breathe longer.");
            } else if (talent.talentNumber == 4) {
                lines.add("Rare Find");
                lines.add("Adventure containers have");
                lines.add("a small chance to reveal");
                lines.add("extra treasure when she");
                lines.add("is nearby.");
            } else if (talent.talentNumber == 5) {
                lines.add("Monster Remedy");
                lines.add("Your Partner throws a");
                lines.add("special splash potion at");
                lines.add("hostile mobs. It only");
                lines.add("harms enemies.");
                lines.add("Cooldown: 60 seconds.");
            } else if (talent.talentNumber == 6) {
                lines.add("Deep Cave Vision");
                lines.add("Below Y -1 with your");
                lines.add("Partner nearby, you gain");
                lines.add("Night Vision until you");
                lines.add("return above Y 1.");
            }
        }

        return lines;
    }

    /**
     * Unknown branches fall back to the same purple used for the active tab border.
     */
    private int getBranchColor(String branch) {
        if ("companionship".equals(branch)) return 0xFFFF66B7;
        if ("support".equals(branch)) return 0xFF58C9FF;
        if ("adventure".equals(branch)) return 0xFFFFC04D;
        return 0xFFC86DE3;
    }

    private int brighten(int color) {
        return brighten(color, 38);
    }

    /**
     * Adds amount to each channel, capped at 255, and forces alpha to opaque. For example,
     * brighten(0xFF58C9FF, 26) gives 88 + 26 = 114 and 201 + 26 = 227 with blue capped, which is
     * 0xFF72E3FF.
     */
    private int brighten(int color, int amount) {
        int r = Math.min(255, ((color >> 16) & 255) + amount);
        int g = Math.min(255, ((color >> 8) & 255) + amount);
        int b = Math.min(255, (color & 255) + amount);

        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Multiplies each channel by keep, rounds and clamps it to 0 to 255, then replaces the alpha
     * with the given byte.
     */
    private int mixWithBlack(int color, float keep, int alpha) {
        int r = Math.max(0, Math.min(255, Math.round(((color >> 16) & 255) * keep)));
        int g = Math.max(0, Math.min(255, Math.round(((color >> 8) & 255) * keep)));
        int b = Math.max(0, Math.min(255, Math.round((color & 255) * keep)));

        return ((alpha & 255) << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Maps a cursor position to the branch and talent number of the node under it. It repeats the
     * column layout from drawTalentsPage and the node offsets from drawBranch.
     */
    private TalentClick getTalentClick(double mouseX, double mouseY) {
        int baseY = top + 57;

        int branchW = 92;
        int branchGap = 12;
        int branchesW = branchW * 3 + branchGap * 2;
        int startX = left + (PANEL_W - branchesW) / 2;

        String[] branches = new String[]{"companionship", "support", "adventure"};

        for (int b = 0; b < branches.length; b++) {
            int x = startX + (branchW + branchGap) * b;
            int c = x + branchW / 2;

            // Each row holds the node's left x, its top y and its talent number. The boxes are the
            // same 22 pixel squares drawn by drawTalentNode.
            int[][] nodes = new int[][]{
                    {c - 11, baseY + 28, 1},
                    {c - 35, baseY + 68, 2},
                    {c + 13, baseY + 68, 3},
                    {c - 11, baseY + 107, 4},
                    {c - 35, baseY + 145, 5},
                    {c + 13, baseY + 145, 6}
            };

            // The nodes do not overlap, so at most one can match, and the first match is returned.
            for (int[] node : nodes) {
                if (isInside(mouseX, mouseY, node[0], node[1], 22, 22)) {
                    return new TalentClick(branches[b], node[2]);
                }
            }
        }

        // A null result means nothing is hovered. Callers treat it as no tooltip and no command.
        return null;
    }

    /**
     * Draws an elbow line: vertical from the start to the midpoint row, horizontal across, then
     * vertical to the end. The +1 makes each segment inclusive and one pixel thick. For example,
     * from (c, y + 50) to (c - 24, y + 69), midY is y + 59.
     */
    private void drawConnection(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color) {
        int midY = (y1 + y2) / 2;

        graphics.fill(Math.min(x1, x2), midY, Math.max(x1, x2) + 1, midY + 1, color);
        graphics.fill(x1, Math.min(y1, midY), x1 + 1, Math.max(y1, midY) + 1, color);
        graphics.fill(x2, Math.min(midY, y2), x2 + 1, Math.max(midY, y2) + 1, color);
    }

    /**
     * Mission rows start at top + 96 and are spaced 34 apart, each 28 tall, leaving a 6 pixel gap.
     * The reroll button sits above them at top + 63.
     */
    private void drawMissionsPage(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = left + 60;
        int y = top + 96;
        int w = PANEL_W - 120;

        graphics.drawCenteredString(this.font, "❤ Talent Missions ❤", left + PANEL_W / 2, top + 43, 0xFFFFB1E6);
        drawRerollButton(graphics, mouseX, mouseY);

        // There are always four slots, so the last row starts at top + 96 + 102 = top + 198.
        List<MissionPreview> missions = getPreviewMissions();

        for (int i = 0; i < missions.size(); i++) {
            drawMissionRow(graphics, x, y + i * 34, w, missions.get(i), mouseX, mouseY);
        }

        int fy = top + PANEL_H - 22;

        graphics.fill(left + 52, fy - 2, left + PANEL_W - 52, fy + 13, 0x77100A14);

        String footer;

        // The footer order is: all rewards claimed comes before a running cooldown, and the
        // default prompt shows only when neither applies.
        if (partner.areAllTalentMissionRewardsClaimed()) {
            footer = "All Talent Mission rewards are claimed";
        } else if (partner.getTalentMissionCooldownSeconds() > 0) {
            // The cooldown is read twice here, once for the check and once for the text.
            footer = "New missions available in " + formatCooldown(partner.getTalentMissionCooldownSeconds());
        } else {
            footer = "✦ Complete all 4 missions to earn +1 Talent Point ✦";
        }

        graphics.drawCenteredString(this.font, footer, left + PANEL_W / 2, fy + 2, 0xFFCFA7D8);
    }

    /**
     * The button is 112 by 20 and centered. Hover is shown only while rerolling is allowed, so a
     * disabled button never lights up.
     */
    private void drawRerollButton(GuiGraphics graphics, int mouseX, int mouseY) {
        int bx = rerollButtonX();
        int by = rerollButtonY();
        int bw = rerollButtonW();
        int bh = 20;

        boolean enabled = partner.canRerollTalentMissions();
        boolean hover = enabled && isInside(mouseX, mouseY, bx, by, bw, bh);

        int border = enabled
                ? (hover ? 0xFFFFB1E6 : 0xFFC86DE3)
                : 0xFF57405F;

        int fill = enabled
                ? (hover ? 0xDD573060 : 0xCC422047)
                : 0xAA201923;

        int text = enabled
                ? 0xFFF5EDF7
                : 0xFF8F8194;

        graphics.fill(bx - 2, by - 2, bx + bw + 2, by + bh + 2, 0xFF050406);
        graphics.fill(bx - 1, by - 1, bx + bw + 1, by + bh + 1, border);
        graphics.fill(bx, by, bx + bw, by + bh, fill);

        // The button label comes from the partner, so the screen does not decide its wording.
        graphics.drawCenteredString(this.font, "⟳ " + partner.getTalentMissionRerollButtonText(), bx + bw / 2, by + 6, text);
    }

    /**
     * Builds a fresh preview for slots 0 to 3 from the partner's getters on every frame.
     */
    private List<MissionPreview> getPreviewMissions() {

        List<MissionPreview> list = new ArrayList<>();

        for (int slot = 0; slot < 4; slot++) {
            list.add(new MissionPreview(
                    partner.getTalentMissionName(slot),
                    partner.getTalentMissionIcon(slot),
                    partner.getTalentMissionIconColor(slot),
                    partner.getTalentMissionRewardText(slot),
                    partner.getTalentMissionStatusText(slot)
            ));
        }

        return list;
    }

    /**
     * Each row has an icon box on the left, the name at x + 34 and a right-aligned status on the
     * same baseline.
     */
    private void drawMissionRow(GuiGraphics graphics, int x, int y, int w, MissionPreview mission, int mouseX, int mouseY) {
        boolean hover = isInside(mouseX, mouseY, x, y, w, 28);

        graphics.fill(x - 2, y - 2, x + w + 2, y + 30, 0xFF050406);
        graphics.fill(x - 1, y - 1, x + w + 1, y + 29, hover ? 0xFFC86DE3 : 0xFF56355F);
        graphics.fill(x, y, x + w, y + 28, hover ? 0xAA2B1833 : 0xAA17111D);

        graphics.fill(x + 5, y + 4, x + 25, y + 24, 0xFF101116);
        graphics.drawCenteredString(this.font, mission.icon, x + 15, y + 10, mission.iconColor);

        graphics.drawString(this.font, mission.name, x + 34, y + 10, 0xFFF5EDF7, false);

        // The status color is chosen from the text itself: any text starting with "Cooldown" is
        // amber, "Done" is green, "Maxed" is pink and anything else is grey. These literals must
        // match what getTalentMissionStatusText returns.
        int statusColor = mission.status.startsWith("Cooldown")
                ? 0xFFFFC04D
                : mission.status.equals("Done")
                ? 0xFF7CFF9A
                : mission.status.equals("Maxed")
                ? 0xFFFFB1E6
                : 0xFFB8A7BE;

        // The status is right-aligned by subtracting its rendered width, leaving an 8 pixel margin
        // from the row edge.
        int statusX = x + w - this.font.width(mission.status) - 8;
        graphics.drawString(this.font, mission.status, statusX, y + 10, statusColor, false);
    }

    /**
     * Negative input is treated as zero. For example, 3725 seconds gives 1:02:05, while 125 gives
     * 02:05 because the hours part is left out when it is zero.
     */
    private String formatCooldown(int totalSeconds) {
        int seconds = Math.max(0, totalSeconds);
        int minutes = seconds / 60;
        int hours = minutes / 60;

        minutes = minutes % 60;
        seconds = seconds % 60;

        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }

        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * The close button position is shared by drawWindow and mouseClicked.
     */
    private int closeX() {
        return left + PANEL_W - 26;
    }

    private int closeY() {
        return top + 9;
    }

    private int rerollButtonW() {
        return 112;
    }

    /**
     * The reroll button position is shared by drawRerollButton and mouseClicked.
     */
    private int rerollButtonX() {
        return left + (PANEL_W - rerollButtonW()) / 2;
    }

    private int rerollButtonY() {
        return top + 63;
    }

    /**
     * The left and top edges are inclusive and the right and bottom edges are exclusive, so two
     * boxes that touch never both match one point.
     */
    private boolean isInside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h;
    }

    /**
     * Halves each channel and forces alpha to opaque. For example, 0xFFFF66B7 becomes 0xFF7F335B.
     */
    private int darken(int color) {
        int r = (color >> 16) & 255;
        int g = (color >> 8) & 255;
        int b = color & 255;

        r = Math.max(0, r / 2);
        g = Math.max(0, g / 2);
        b = Math.max(0, b / 2);

        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here. Other buttons go to the base screen.
        if (button != 0) {
            return super.mouseClicked(mouseX, mouseY, button);
        }

        // The access check runs again on click because a tick may not have run since access was
        // lost.
        if (!partner.canUseTalentSystem()) {
            onClose();
            return true;
        }

        // Clicks are tested in a fixed order: close button, tabs, reroll, then talent nodes. The
        // first match consumes the click.
        if (isInside(mouseX, mouseY, closeX(), closeY(), 17, 17)) {
            onClose();
            return true;
        }

        int tabY = top - TAB_H + 2;

        if (isInside(mouseX, mouseY, left + 12, tabY, TAB_W, TAB_H)) {
            missionsTab = false;
            return true;
        }

        if (isInside(mouseX, mouseY, left + 12 + TAB_W + 4, tabY, TAB_W, TAB_H)) {
            missionsTab = true;
            return true;
        }

        // Reroll is accepted only on the missions page while rerolling is allowed. The click is
        // consumed even when no connection exists.
        if (missionsTab && partner.canRerollTalentMissions() && isInside(mouseX, mouseY, rerollButtonX(), rerollButtonY(), rerollButtonW(), 20)) {
            // The request goes to the server as a command instead of changing local state. Any
            // result shows up only through the partner's data on later frames.
            if (Minecraft.getInstance().player != null && Minecraft.getInstance().player.connection != null) {
                Minecraft.getInstance().player.connection.sendCommand("girlfriend talentmissionsreroll");
            }

            return true;
        }

        // Node hit boxes exist whatever page is shown, so this tab check keeps mission-page clicks
        // from sending unlock commands.
        if (!missionsTab) {
            TalentClick click = getTalentClick(mouseX, mouseY);

            if (click != null) {
                if (Minecraft.getInstance().player != null && Minecraft.getInstance().player.connection != null) {
                    // The command has the form "girlfriend talentunlock <branch> <number>", for
                    // example "girlfriend talentunlock support 3". It is sent for any node hit,
                    // whatever state drawTalentNode shows for it.
                    Minecraft.getInstance().player.connection.sendCommand(
                            "girlfriend talentunlock " + click.branch + " " + click.talentNumber
                    );
                }

                return true;
            }
        }

        // Every left click is reported as handled, including clicks on empty space.
        return true;
    }

    /**
     * Holds the per-slot strings and icon color read from the partner in getPreviewMissions.
     */
    private record MissionPreview(String name, String icon, int iconColor, String reward, String status) {
    }

    /**
     * Holds the branch id and talent number (1 to 6) of a hovered node, used for both the tooltip
     * lookup and the unlock command.
     */
    private record TalentClick(String branch, int talentNumber) {
    }
}

/*
 * Shows a client-side conversation panel for a male character entity. It has a title bar with a
 * status label, the entity's model turning to follow the mouse, a wrapped dialogue line, up to
 * four option buttons in a two-column grid, and a Close button. The constructor reads the entity's
 * state once to choose the intro line and the option set, and each option's response is picked at
 * that moment. Clicking an option swaps in its stored response; in apology mode the click resolves
 * the apology and removes every option. Static maps keyed by entity id carry the last picks across
 * reopenings so lines and leading doubt questions vary.
 */
package com.fenranor.girlfriend.client.gui;

import com.fenranor.girlfriend.entity.BestFriendEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class BestFriendConversationScreen extends Screen {

    /**
     * One generator shared by every screen instance, used both for line picks and for shuffling
     * doubt options.
     */
    private static final Random RANDOM = new Random();
    /**
     * Maps "entityId:category" to the index of the line picked last time; it is static, so the
     * record outlives each screen and only gets written or overwritten here.
     */
    private static final Map<String, Integer> LAST_LINE_BY_ENTITY = new HashMap<>();
    /**
     * Maps entity id to the label of the doubt option that led the list last time, read and
     * written by selectDoubtOptions.
     */
    private static final Map<Integer, String> LAST_DOUBT_OPTION_BY_ENTITY = new HashMap<>();

    private final BestFriendEntity bestFriend;
    private final String partnerName;
    /**
     * True only when a non-blank name was passed in; a name taken from the entity's assigned
     * partner fallback does not count as nearby.
     */
    private final boolean partnerNearby;
    /**
     * Starts true only for a pending, unlocked apology, and is cleared for good after either
     * apology option is clicked.
     */
    private boolean apologyMode;
    /**
     * Set once an apology option is clicked, so the status label reads "Neutral" instead of the
     * entity's mood.
     */
    private boolean apologyResolved;

    /**
     * Close button position is set in init from the current screen size and shared by the render
     * and click code.
     */
    private int closeX;
    private int closeY;
    private final int closeW = 90;
    private final int closeH = 20;
    /**
     * Grid origin for the option buttons, recomputed every frame in render and read back by
     * mouseClicked, so clicks line up with what was last drawn.
     */
    private int optionX;
    private int optionY;
    private final int optionW = 170;
    private final int optionH = 22;
    /**
     * Row step of 28 against a button height of 22 leaves a 6 px gap between rows.
     */
    private final int optionGap = 28;

    private String dialogue;
    /**
     * An empty array means no buttons are drawn or hit-tested.
     */
    private DialogueOption[] options;

    /**
     * Field order matters: partnerName and apologyMode must be set before buildIntroLine and
     * buildOptions read them. Example: "  Ana " trims to "Ana" and marks the partner nearby, while
     * null or blank input falls back to the entity's assigned partner name, with null becoming "".
     */
    public BestFriendConversationScreen(BestFriendEntity bestFriend, String partnerName) {
        super(Component.literal(bestFriend.getBestFriendName()));
        this.bestFriend = bestFriend;
        String nearbyPartnerName = partnerName == null ? "" : partnerName.trim();
        this.partnerNearby = !nearbyPartnerName.isBlank();
        String resolvedPartnerName = nearbyPartnerName;
        if (resolvedPartnerName.isBlank()) {
            resolvedPartnerName = bestFriend.getAssignedPartnerNameForConversation();
        }
        this.partnerName = resolvedPartnerName == null ? "" : resolvedPartnerName;
        this.apologyMode = bestFriend.hasPendingApology() && !bestFriend.isInteractionLocked();
        this.apologyResolved = false;
        this.dialogue = buildIntroLine();
        this.options = buildOptions();
    }

    @Override
    protected void init() {
        // Centers the 90 px button and puts it 48 px above the bottom edge; on a 400 px wide
        // screen closeX is 200 - 45 = 155.
        this.closeX = this.width / 2 - this.closeW / 2;
        this.closeY = this.height - 48;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Width is capped at 520 but always leaves at least 16 px per side; a 300 px screen gives
        // a 268 px panel.
        int panelW = Math.min(520, this.width - 32);
        int panelH = 232;
        int x = (this.width - panelW) / 2;
        int y = (this.height - panelH) / 2 - 6;

        // Three nested fills draw a dark outer rim, a light border and a slightly translucent
        // body, and then a 30 px header strip goes on top.
        graphics.fill(x - 3, y - 3, x + panelW + 3, y + panelH + 3, 0xFF070507);
        graphics.fill(x - 2, y - 2, x + panelW + 2, y + panelH + 2, 0xFF7E8AA3);
        graphics.fill(x, y, x + panelW, y + panelH, 0xF2161820);
        graphics.fill(x, y, x + panelW, y + 30, 0xFF242836);

        String title = bestFriend.getBestFriendName() + " \u2726 Conversation";
        graphics.drawString(this.font, title, x + 12, y + 11, 0xFFD8E2FF, true);
        String status = displayStatus();
        // Right-aligns the status by subtracting its measured text width from the panel's right
        // edge minus a 12 px margin.
        graphics.drawString(this.font, status, x + panelW - 12 - this.font.width(status), y + 11, statusColor(), true);

        int portraitX = x + 14;
        int portraitY = y + 44;
        int portraitW = 92;
        int portraitH = 122;
        graphics.fill(portraitX - 2, portraitY - 2, portraitX + portraitW + 2, portraitY + portraitH + 2, 0xFF7E8AA3);
        graphics.fill(portraitX, portraitY, portraitX + portraitW, portraitY + portraitH, 0xFF101116);
        // Draws the entity itself inside the portrait box at scale 46, turned toward the current
        // mouse position.
        InventoryScreen.renderEntityInInventoryFollowsMouse(
                graphics,
                portraitX,
                portraitY,
                portraitX + portraitW,
                portraitY + portraitH,
                46,
                0.0F,
                mouseX,
                mouseY,
                this.bestFriend
        );

        int textX = x + 124;
        int textY = y + 47;
        graphics.drawString(this.font, "Him:", textX, textY, 0xFFB7C7FF, false);
        textY += 15;
        // Wrap width panelW - 146 fits the text column that starts 124 px in, leaving a 22 px
        // right margin.
        drawWrapped(graphics, this.dialogue, textX, textY, panelW - 146, 0xFFFFFFFF);

        this.optionX = textX;
        this.optionY = y + 121;

        // Two buttons per row: index i goes to column i % 2, 184 px apart (170 width plus 14 gap),
        // and row i / 2. For example i = 3 lands at (optionX + 184, optionY + 28).
        for (int i = 0; i < this.options.length; i++) {
            int col = i % 2;
            int row = i / 2;
            int bx = this.optionX + col * 184;
            int by = this.optionY + row * this.optionGap;
            renderManualOptionButton(graphics, mouseX, mouseY, bx, by, optionW, optionH, this.options[i].label());
        }

        renderManualCloseButton(graphics, mouseX, mouseY);
    }

    /**
     * Conditions are checked in a fixed priority and the first match wins: truth block, chill,
     * provoked, apology, doubt, partner nearby, then alone.
     */
    private String buildIntroLine() {
        String name = bestFriend.getBestFriendName();
        if (bestFriend.isAssignedPartnerDoubtTruthBlockingMaleMenu()) {
            return "Talk to " + partnerReference() + " first, bro. The Truth is waiting.";
        }
        if (bestFriend.isChillMode()) {
            return "Chill bro, take it easy. Let me recover first.";
        }
        if (bestFriend.isProvoked()) {
            return "You hit me, bro. What was that about?";
        }
        if (apologyMode) {
            return randomLine("apology_intro",
                    "Bro... are we good now?",
                    "That fight was rough, bro. Are we cool?",
                    "I don't want trouble between us, bro.",
                    "We should talk about what happened.");
        }
        // Doubt is already clamped to 0..100, so the tiers read as 100, 75–99, 50–74, 25–49 and
        // 1–24; a doubt of 60 uses the 50 tier.
        if (isDoubtConversationActive()) {
            int doubt = currentDoubt();
            String herName = partnerReference();
            if (doubt >= 100) {
                return randomLine("doubt_intro_100",
                        "I know what this is about, bro. Ask me directly about " + herName + ".",
                        "You're done pretending this doesn't bother you. Say what you need to say.",
                        "This thing with " + herName + " has gone too far in your head, bro. Ask me.");
            }
            if (doubt >= 75) {
                return randomLine("doubt_intro_75",
                        "You're watching me every time I'm near " + herName + ", bro.",
                        "I can tell you don't trust my intentions with " + herName + ".",
                        "We're really doing this again? Alright, ask me about her.");
            }
            if (doubt >= 50) {
                return randomLine("doubt_intro_50",
                        "You think " + herName + " and I are getting too close, don't you?",
                        "You've been acting tense around me lately, bro.",
                        "I know you're wondering what I want from " + herName + ".");
            }
            if (doubt >= 25) {
                return randomLine("doubt_intro_25",
                        "Relax, bro. " + herName + " and I just talk sometimes.",
                        "You look like you want to ask me something about " + herName + ".",
                        "I know we've been around each other more. It's not that serious.");
            }
            return randomLine("doubt_intro_low",
                    "Bro, it's not a big deal. " + herName + " and I were only talking.",
                    "You noticed me around " + herName + " again, huh?",
                    "Relax. I'm just being friendly with " + herName + ".");
        }
        if (hasPartnerNearby()) {
            return randomLine("intro_partner_nearby",
                    "Hey bro, my name is " + name + ". I'm " + partnerName + "'s best friend.",
                    partnerName + " is right here, so let's keep it respectful.",
                    "You and " + partnerName + " are always together, huh?",
                    "I was just talking about " + partnerName + ". Nothing weird.",
                    partnerName + " seems comfortable around you.",
                    "Relax bro, I'm just being friendly with " + partnerName + ".");
        }
        return randomLine("intro_alone",
                "Hey bro, my name is " + name + ". I'm just passing by.",
                "Nice place you got here.",
                "I'm just hanging around.",
                "Relax bro, I'm just being friendly.",
                "No trouble, bro. Just passing through.");
    }

    /**
     * The truth-block check comes before apology mode, so it hides even the apology choices;
     * chill, provoked or locked states also give no options. Otherwise doubt options come first
     * and normal options fill up to four, so doubt 30 gives 2 doubt questions plus the first 2
     * normal ones.
     */
    private DialogueOption[] buildOptions() {
        if (bestFriend.isAssignedPartnerDoubtTruthBlockingMaleMenu()) {
            return new DialogueOption[0];
        }
        if (apologyMode) {
            return new DialogueOption[]{
                    new DialogueOption("I'm sorry.", ""),
                    new DialogueOption("Forget it.", "")
            };
        }
        if (bestFriend.isChillMode() || bestFriend.isProvoked() || bestFriend.isInteractionLocked()) {
            return new DialogueOption[0];
        }
        List<DialogueOption> builtOptions = new ArrayList<>();
        // At doubt 100 the count is 4, which fills every slot and leaves no room for normal
        // options.
        int doubtCount = getDoubtOptionCount();
        builtOptions.addAll(selectDoubtOptions(doubtCount));
        if (builtOptions.size() < 4) {
            // buildNormalOptions picks lines for all four entries even when some are dropped, so
            // those categories' last-line records still advance.
            for (DialogueOption option : buildNormalOptions()) {
                if (builtOptions.size() >= 4) {
                    break;
                }
                builtOptions.add(option);
            }
        }
        return builtOptions.toArray(new DialogueOption[0]);
    }

    /**
     * The branch depends only on whether a partner name was passed in. Each response is drawn
     * through randomLine now, so reclicking an option on the same screen always shows the same
     * reply.
     */
    private List<DialogueOption> buildNormalOptions() {
        List<DialogueOption> options = new ArrayList<>();
        String herName = partnerReference();
        if (hasPartnerNearby()) {
            options.add(new DialogueOption("How do you know her?", randomLine("partner_how_know",
                    "I know " + herName + " from around here. We're close, but don't stress.",
                    herName + " and I go way back... well, kind of.",
                    "She's easy to talk to, bro. That's all.",
                    "Let's just say " + herName + " is not a stranger to me.")));
            options.add(new DialogueOption("What do you think of her?", randomLine("partner_opinion",
                    herName + " is different. You can tell she cares.",
                    "She's strong, bro. Stronger than she looks.",
                    herName + " deserves someone who pays attention.",
                    "She's kind. That kind of person is rare.")));
            options.add(new DialogueOption("Why are you near her?", randomLine("partner_near",
                    "I'm not trying to cause trouble. I just saw her nearby.",
                    "Relax, bro. I was just checking if " + herName + " was okay.",
                    "I like being around good people. That's all.",
                    "She's close, so I stayed close too. Nothing crazy.")));
            options.add(new DialogueOption("Are you just friends?", randomLine("partner_just_friends",
                    "Yeah, just friends... for now I'm only saying that.",
                    "We're friends, bro. Don't make it weird.",
                    "I'm her best friend. That's the whole story.",
                    "Relax. I know boundaries.")));
        } else {
            options.add(new DialogueOption("Who are you?", randomLine("who",
                    "I'm just a friend, bro. Don't make it weird.",
                    "Name's " + bestFriend.getBestFriendName() + ". I'm not here to cause trouble.",
                    "I'm the kind of guy who notices things, bro.",
                    "Just someone passing through... for now.")));
            options.add(new DialogueOption("Why are you here?", randomLine("why",
                    "I'm just hanging around.",
                    "No big reason, bro. I like the area.",
                    "Sometimes people cross paths for a reason.",
                    "Relax, I won't get in the way.")));
            options.add(new DialogueOption("Do you know her?", doYouKnowHerLine()));
            options.add(new DialogueOption("Just passing by?", randomLine("passing",
                    "Yeah, just passing by... maybe.",
                    "For now, bro.",
                    "Maybe I'll stay around a little.",
                    "Depends how interesting this place gets.")));
        }
        return options;
    }

    /**
     * Maps the clamped doubt to how many doubt questions are shown: inactive gives 0, 100 gives 4,
     * 50–99 gives 3, 25–49 gives 2 and 1–24 gives 1; the 75 tier still shows three.
     */
    private int getDoubtOptionCount() {
        if (!isDoubtConversationActive()) {
            return 0;
        }
        int doubt = currentDoubt();
        if (doubt >= 100) {
            return 4;
        }
        if (doubt >= 50) {
            return 3;
        }
        if (doubt >= 25) {
            return 2;
        }
        return 1;
    }

    /**
     * Shuffles the tier's four options and then takes the first count. If the shuffle puts last
     * time's leading label first, it is swapped with the second, so the same question never leads
     * twice in a row, though it can still appear lower down.
     */
    private List<DialogueOption> selectDoubtOptions(int count) {
        List<DialogueOption> options = buildDoubtOptions();
        if (count <= 0 || options.isEmpty()) {
            return new ArrayList<>();
        }

        Collections.shuffle(options, RANDOM);
        // Avoid leading with the same doubt question as last time
        String last = LAST_DOUBT_OPTION_BY_ENTITY.get(bestFriend.getId());
        if (options.size() > 1 && last != null && options.get(0).label().equals(last)) {
            Collections.swap(options, 0, 1);
        }

        int selectedCount = Math.min(count, options.size());
        // Copies the sublist so the returned list does not depend on the shuffled working list.
        List<DialogueOption> selected = new ArrayList<>(options.subList(0, selectedCount));
        if (!selected.isEmpty()) {
            LAST_DOUBT_OPTION_BY_ENTITY.put(bestFriend.getId(), selected.get(0).label());
        }
        return selected;
    }

    /**
     * Uses the same thresholds as the intro lines. Each tier holds four fixed label and response
     * pairs, and only the partner reference is filled into them.
     */
    private List<DialogueOption> buildDoubtOptions() {
        List<DialogueOption> options = new ArrayList<>();
        if (!isDoubtConversationActive()) {
            return options;
        }

        int doubt = currentDoubt();
        String herName = partnerReference();
        if (doubt >= 100) {
            options.add(new DialogueOption(
                    "Stay away from her.",
                    "Bro, nothing has happened. I know she's your partner, and I haven't crossed that line."
            ));
            options.add(new DialogueOption(
                    "Tell me what you want.",
                    "I'm not going to lie... " + herName + " is special, but I haven't made a move on her."
            ));
            options.add(new DialogueOption(
                    "Did you make a move?",
                    "No. I have been close to her, but I have not tried to take her from you."
            ));
            options.add(new DialogueOption(
                    "Would you date her?",
                    "If things were different, I don't know, bro. But she is with you, and I know that."
            ));
            return options;
        }

        if (doubt >= 75) {
            options.add(new DialogueOption(
                    "Are you trying to take her?",
                    "No, bro. I'm not trying to steal " + herName + ". You're taking this too far."
            ));
            options.add(new DialogueOption(
                    "What do you want from her?",
                    "I like talking to her. I respect you, but I won't pretend I don't enjoy being around her."
            ));
            options.add(new DialogueOption(
                    "Would you date her?",
                    "That's not a fair question while she's your partner, bro."
            ));
            options.add(new DialogueOption(
                    "Have you crossed the line?",
                    "No. Whatever you think is happening, I haven't crossed that line."
            ));
            return options;
        }

        if (doubt >= 50) {
            options.add(new DialogueOption(
                    "Do you have feelings?",
                    "Bro, I care about " + herName + ", but I haven't done anything behind your back."
            ));
            options.add(new DialogueOption(
                    "Why are you always around?",
                    "She's easy to talk to. That doesn't mean I'm waiting to take your place."
            ));
            options.add(new DialogueOption(
                    "Would you admit you like her?",
                    "If I ever felt something serious, I would tell you before I crossed a line."
            ));
            options.add(new DialogueOption(
                    "Waiting for us to fail?",
                    "No, bro. I'm not standing around hoping your relationship falls apart."
            ));
            return options;
        }

        if (doubt >= 25) {
            options.add(new DialogueOption(
                    "You two seem closer.",
                    "We talk more now, bro. It's not that serious."
            ));
            options.add(new DialogueOption(
                    "Do you talk without me?",
                    "Sometimes. Friends can talk without it becoming something secret."
            ));
            options.add(new DialogueOption(
                    "You know she's my partner.",
                    "Of course I know. Relax, bro. I respect that."
            ));
            options.add(new DialogueOption(
                    "Do you like her company?",
                    "Yeah, she's good company. That doesn't mean I'm trying anything."
            ));
            return options;
        }

        options.add(new DialogueOption(
                "You talk to her a lot.",
                "Bro, it's not that serious. " + herName + " and I are just friends."
        ));
        options.add(new DialogueOption(
                "Do you like her company?",
                "She's easy to talk to. That's all it is."
        ));
        options.add(new DialogueOption(
                "Why are you near her?",
                "I was only checking on her. Don't make it weird, bro."
        ));
        options.add(new DialogueOption(
                "Are you only helping her?",
                "Yeah. I was helping a friend, nothing more."
        ));
        return options;
    }

    /**
     * Needs both the entity's active flag and a clamped doubt above zero, so a flagged entity at
     * doubt 0 falls through to the normal conversation.
     */
    private boolean isDoubtConversationActive() {
        return bestFriend.isAssignedDoubtActive()
                && currentDoubt() > 0;
    }

    private int currentDoubt() {
        // Clamps into 0..100; 130 becomes 100 and -5 becomes 0.
        return Math.max(0, Math.min(100, bestFriend.getAssignedDoubt()));
    }

    /**
     * Falls back to the generic "your partner" when no name was passed in and the entity's
     * fallback name was blank too.
     */
    private String partnerReference() {
        return partnerName.isBlank() ? "your partner" : partnerName;
    }

    /**
     * Priority order for the label: apology pending, apology just resolved, doubt readout such as
     * "Doubt 40/100", confrontable, partner nearby, and finally the entity's own mood text.
     */
    private String displayStatus() {
        if (apologyMode) {
            return "Awkward";
        }
        if (apologyResolved) {
            return "Neutral";
        }
        if (isDoubtConversationActive()) {
            return "Doubt " + currentDoubt() + "/100";
        }
        if (bestFriend.canBeConfronted()) {
            return "Male Character";
        }
        if (hasPartnerNearby()) {
            return "Near Partner";
        }
        return bestFriend.getMoodStatus();
    }

    /**
     * Uses a separate priority from displayStatus: doubt at 75 or more turns red, and chill,
     * provoked or locked states get warning colours while the label text still comes from the
     * mood.
     */
    private int statusColor() {
        if (apologyMode) {
            return 0xFFFFD08A;
        }
        if (isDoubtConversationActive()) {
            return currentDoubt() >= 75 ? 0xFFFF8A8A : 0xFFFFD08A;
        }
        if (bestFriend.canBeConfronted()) {
            return 0xFFFF8A8A;
        }
        if (bestFriend.isChillMode()) {
            return 0xFFFFD08A;
        }
        if (bestFriend.isProvoked()) {
            return 0xFFFF8A8A;
        }
        if (bestFriend.isInteractionLocked()) {
            return 0xFFFFD08A;
        }
        if (hasPartnerNearby()) {
            return 0xFFD8E2FF;
        }
        return 0xFFB7C7FF;
    }

    private boolean hasPartnerNearby() {
        return partnerNearby;
    }

    /**
     * Empty input returns "" and a single line is returned without touching the record. Otherwise
     * a repeat of last time's index is shifted forward by 1 to n-1 places modulo n, which can
     * never land back on it. Example with 4 lines and last = 2: a draw of 2 plus an offset draw of
     * 1 gives (2 + 1 + 1) % 4 = 0.
     */
    private String randomLine(String category, String... lines) {
        if (lines.length == 0) {
            return "";
        }
        if (lines.length == 1) {
            return lines[0];
        }

        // Never repeat the line picked last time for this entity and category
        String key = bestFriend.getId() + ":" + category;
        int last = LAST_LINE_BY_ENTITY.getOrDefault(key, -1);
        int next = RANDOM.nextInt(lines.length);
        if (next == last) {
            next = (next + 1 + RANDOM.nextInt(lines.length - 1)) % lines.length;
        }
        LAST_LINE_BY_ENTITY.put(key, next);
        return lines[next];
    }

    private void renderManualOptionButton(GuiGraphics graphics, int mouseX, int mouseY, int x, int y, int w, int h, String label) {
        // Half-open bounds match the hit test in mouseClicked, so a pixel on the right or bottom
        // edge counts as outside.
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        // A label exactly equal to "Confront" gets the red palette; every other label uses the
        // blue-grey one.
        boolean confront = "Confront".equals(label);
        int bg = confront
                ? (hover ? 0xFF74313A : 0xFF4A252C)
                : (hover ? 0xFF4B5368 : 0xFF2D3342);
        int border = confront
                ? (hover ? 0xFFFFB1B8 : 0xFFFF6B78)
                : (hover ? 0xFFD8E2FF : 0xFF7E8AA3);
        graphics.fill(x - 1, y - 1, x + w + 1, y + h + 1, border);
        graphics.fill(x, y, x + w, y + h, bg);
        graphics.drawString(this.font, label, x + 10, y + 7, 0xFFFFFFFF, false);
        // Star glyph sits 18 px in from the button's right edge and brightens on hover.
        graphics.drawString(this.font, "\u2726", x + w - 18, y + 7, hover ? 0xFFFFFFFF : 0xFFD8E2FF, false);
    }

    private void renderManualCloseButton(GuiGraphics graphics, int mouseX, int mouseY) {
        boolean hover = mouseX >= this.closeX && mouseX < this.closeX + this.closeW
                && mouseY >= this.closeY && mouseY < this.closeY + this.closeH;
        int bg = hover ? 0xFF4A4A4A : 0xFF333333;
        int border = hover ? 0xFFFFFFFF : 0xFF8A8A8A;
        graphics.fill(this.closeX - 1, this.closeY - 1, this.closeX + this.closeW + 1, this.closeY + this.closeH + 1, border);
        graphics.fill(this.closeX, this.closeY, this.closeX + this.closeW, this.closeY + this.closeH, bg);
        String label = "Close";
        // Centers the label by halving the space left after its measured width.
        int textX = this.closeX + (this.closeW - this.font.width(label)) / 2;
        graphics.drawString(this.font, label, textX, this.closeY + 6, 0xFFFFFFFF, true);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            for (int i = 0; i < this.options.length; i++) {
                int col = i % 2;
                int row = i / 2;
                int bx = this.optionX + col * 184;
                int by = this.optionY + row * this.optionGap;
                if (mouseX >= bx && mouseX < bx + this.optionW
                        && mouseY >= by && mouseY < by + this.optionH) {
                    handleOptionClick(i);
                    return true;
                }
            }
        }
        if (button == 0
                && mouseX >= this.closeX && mouseX < this.closeX + this.closeW
                && mouseY >= this.closeY && mouseY < this.closeY + this.closeH) {
            onClose();
            return true;
        }
        return false;
    }

    /**
     * Ignores indexes outside the current array, which can shrink to empty after an apology is
     * resolved.
     */
    private void handleOptionClick(int index) {
        if (index < 0 || index >= this.options.length) {
            return;
        }
        // A "Confront" option sends a server command through the player's connection, skipped when
        // there is no player or connection, and then closes the screen either way.
        if ("Confront".equals(this.options[index].label())) {
            if (Minecraft.getInstance().player != null
                    && Minecraft.getInstance().player.connection != null) {
                Minecraft.getInstance().player.connection.sendCommand("girlfriend bestfriendconfront");
            }
            onClose();
            return;
        }
        if (this.apologyMode) {
            if (index == 0) {
                this.dialogue = randomLine("apology_accept",
                        "Alright bro... just don't hit me again.",
                        "We're good, bro. Just keep it cool next time.",
                        "Okay. I respect that, bro.",
                        "Thanks. Let's not do that again.");
            } else {
                this.dialogue = randomLine("apology_ignore",
                        "Yeah... whatever, bro.",
                        "Alright. I'll remember that.",
                        "Fine. Let's just move on.",
                        "Okay, bro. If that's how you want it.");
            }
            this.apologyMode = false;
            this.apologyResolved = true;
            // Clearing the array stops render and mouseClicked from drawing or hit-testing any
            // option, so the apology can only be answered once per screen.
            this.options = new DialogueOption[0];
            return;
        }
        this.dialogue = this.options[index].response();
    }

    /**
     * Only reached when no partner is nearby, so a non-blank partnerName here must come from the
     * entity's assigned fallback name.
     */
    private String doYouKnowHerLine() {
        if (!partnerName.isBlank()) {
            return randomLine("know_partner",
                    "Yeah, I know " + partnerName + ". We're just friends.",
                    partnerName + " is cool. You should take care of her.",
                    "I know her enough to say she deserves respect.",
                    "Don't worry, bro. I'm just " + partnerName + "'s best friend.");
        }
        return randomLine("know_alone",
                "Know who, bro?",
                "I'm not sure who you mean.",
                "Maybe. This world is smaller than it looks.",
                "Depends who you're talking about.");
    }

    /**
     * Splits the text to fit maxWidth and steps down 11 px per wrapped line, without capping the
     * number of lines.
     */
    private void drawWrapped(GuiGraphics graphics, String text, int x, int y, int maxWidth, int color) {
        for (FormattedCharSequence line : this.font.split(Component.literal(text), maxWidth)) {
            graphics.drawString(this.font, line, x, y, color, false);
            y += 11;
        }
    }

    /**
     * Pairs a button label with the reply shown when it is clicked; an empty reply is used for the
     * apology options, which never display it.
     */
    private record DialogueOption(String label, String response) {
    }
}

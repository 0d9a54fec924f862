/*
 * Draws and handles the conversation screen for a companion entity. It has two modes. The partner
 * mode shows a chosen opening line and four clickable questions. The mission mode shows the
 * current task, a progress bar and a Give All button. The mode is checked again every frame. The
 * four questions and the opening line are picked once, in the constructor, from several sources in
 * a fixed order of priority: doubt, a nearby best friend, recent events and state, and a general
 * pool. Two static maps keyed by entity id outlive each screen instance, so reopening the screen
 * can avoid repeating the last doubt question or opening line. Button positions are worked out
 * while rendering and read back in mouseClicked, so the click tests only line up after a frame has
 * been drawn.
 */
package com.fenranor.girlfriend.client.gui;

import com.fenranor.girlfriend.entity.BestFriendEntity;
import com.fenranor.girlfriend.entity.GirlfriendEntity;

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
import net.minecraft.world.phys.AABB;

/**
 * Screen that does not pause the game and draws no background tint. All buttons are drawn and
 * hit-tested by hand instead of using widget objects.
 */
public class GirlfriendConversationScreen extends Screen {
    /**
     * Static, so it is shared by every instance of this screen. It maps an entity id to the label
     * of the doubt question shown first last time. Entries are only written and read, never
     * removed.
     */
    private static final Map<Integer, String> LAST_DOUBT_OPTION_BY_ENTITY = new HashMap<>();
    /**
     * Keyed by "entityId:category". It holds the index of the last opening line picked from that
     * category's array, so the same line is not shown twice in a row.
     */
    private static final Map<String, Integer> LAST_OPENING_LINE_BY_ENTITY = new HashMap<>();

    /**
     * Kept as its own constant because the selection code compares against it by reference. It
     * always takes the first slot unless doubt fills all four slots, and it is left out of the
     * shuffled general pool.
     */
    private static final DialogueOption HOW_ARE_YOU = new DialogueOption(
            "How are you?",
            "I'm doing okay. I'm happy to be here with you."
    );

    /**
     * General partner questions that fill whatever slots the doubt, best-friend and state options
     * leave empty. Labels must stay unique, because duplicates are found by comparing labels.
     */
    private static final DialogueOption[] PARTNER_DIALOGUES = new DialogueOption[]{
            HOW_ARE_YOU,
            new DialogueOption("Did you miss me?", "Of course I did. The world feels quieter when you're not around."),
            new DialogueOption("Are you happy?", "Yes. Being your partner makes me feel safe and wanted."),
            new DialogueOption("Do you trust me?", "I do. Just be careful with me, okay?"),
            new DialogueOption("Stay close to me.", "I will. I like walking beside you."),
            new DialogueOption("What do you think?", "I think we make a pretty good team."),
            new DialogueOption("You look cute.", "Hehe... thank you. That makes me happy."),
            new DialogueOption("Are you okay here?", "Yes. This place feels peaceful when you're nearby."),
            new DialogueOption("Do you need anything?", "Not right now. Just don't forget about me."),
            new DialogueOption("Let's rest a moment.", "That sounds nice. Even a short rest can help."),

            new DialogueOption("Can you mine?", "If I have a pickaxe, I can look for materials for us."),
            new DialogueOption("About mining...", "Mining takes time, but I'll try to bring back useful ores."),
            new DialogueOption("Is mining dangerous?", "A little. That's why I need the right pickaxe and time to return safely."),
            new DialogueOption("Find materials?", "Give me a pickaxe and I'll do my best to find coal, iron, copper, or better."),
            new DialogueOption("Mining advice?", "Better pickaxes should help me find better materials."),

            new DialogueOption("Are you hurt?", "I'm okay for now, but keep an eye on my health after fights."),
            new DialogueOption("Need healing?", "If I'm hurt, a Heart Bloom can help me recover."),
            new DialogueOption("Be careful.", "I will. I don't want to worry you."),
            new DialogueOption("You did well.", "Thank you. I was trying my best."),
            new DialogueOption("Take care of yourself.", "I will. But you should take care of yourself too."),

            new DialogueOption("About your armor...", "Armor makes me feel safer when danger is nearby."),
            new DialogueOption("About your weapon...", "If I carry a weapon, I'll be ready to defend myself."),
            new DialogueOption("About your pickaxe...", "If I carry a pickaxe, I can focus on mining instead of fighting."),
            new DialogueOption("Do you like equipment?", "I like feeling prepared. It makes the world less scary."),
            new DialogueOption("Check your gear.", "Good idea. Better gear can make a big difference."),

            new DialogueOption("Follow me?", "I'll follow you. Just don't run too far ahead."),
            new DialogueOption("Stay here?", "I can stay here if you need me to wait."),
            new DialogueOption("Ready for adventure?", "With you? Yes. Let's be careful out there."),
            new DialogueOption("Scared of mobs?", "A little... but I'm braver when you're with me."),
            new DialogueOption("Let's go home.", "That sounds nice. Home feels better when we return together.")
    };

    /**
     * The entity this screen talks to. It is read directly every frame, so the display follows its
     * live state.
     */
    private final GirlfriendEntity sierra;

    /**
     * Set in init, so the Close button is centred again whenever the screen is resized.
     */
    private int closeX;
    private int closeY;
    /**
     * Width and height are shared by the renderer and the click test in mouseClicked, so both stay
     * in step if these change.
     */
    private int closeW = 90;
    private int closeH = 20;

    /**
     * Written only by the mission-mode renderer, just before it draws the Give All button. Before
     * that they stay at zero.
     */
    private int giveX;
    private int giveY;
    /**
     * Used both to draw the Give All button and to hit-test it.
     */
    private int giveW = 86;
    private int giveH = 20;

    /**
     * Top-left of the two-by-two option grid. It is written during the partner-mode render and
     * read back by mouseClicked.
     */
    private int optionX;
    private int optionY;
    /**
     * Size of each option button. The grid steps are fixed separately, at 184 across and 28 down.
     */
    private int optionW = 170;
    private int optionH = 22;

    /**
     * Exactly four slots, laid out as two columns by two rows. The render and click code index
     * every slot without a null check, so the selection code must fill all four.
     */
    private DialogueOption[] currentOptions = new DialogueOption[4];
    /**
     * Text shown under "Her:". It starts as the opening line and is replaced by the response of
     * each clicked option.
     */
    private String partnerDialogue = "I'm here with you. What would you like to talk about?";

    /**
     * Builds the option set once, here, so the questions stay fixed while the screen is open and
     * are only re-rolled when a new screen is made. This happens even when the screen opens in
     * mission mode.
     */
    public GirlfriendConversationScreen(GirlfriendEntity sierra) {
        // The companion's name becomes the screen title.
        super(Component.literal(sierra.getCompanionName()));
        this.sierra = sierra;
        choosePartnerConversationSet();
    }

    /**
     * Runs when the screen opens and on every resize, after width and height are known.
     */
    @Override
    protected void init() {
        // Centres the Close button. For example, with width 400: 200 - 45 = 155.
        this.closeX = this.width / 2 - this.closeW / 2;
        // Places the Close button 48 pixels above the bottom edge.
        this.closeY = this.height - 48;
    }

    /**
     * Returning false keeps the game world ticking while the conversation is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * The mode is decided again each frame. If the entity's state changes while the screen is
     * open, the panel switches without rebuilding the chosen options.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Partner mode also draws the option grid, whose positions mouseClicked relies on.
        if (isPartnerConversation()) {
            renderPartnerConversation(graphics, mouseX, mouseY, partialTick);
        } else {
            renderLegacyMissionConversation(graphics, mouseX, mouseY, partialTick);
        }

        // The Close button is drawn last in both modes so it sits on top of either panel.
        renderManualCloseButton(graphics, mouseX, mouseY);
    }

    /**
     * Partner mode needs maximum friendship, and also that the entity is not angry at its owner,
     * not relationship-locked and not mining. If any of these fails, the mission panel is shown
     * instead.
     */
    private boolean isPartnerConversation() {
        return sierra.getFriendship() >= GirlfriendEntity.MAX_FRIENDSHIP && !sierra.isAngryAtOwner() && !sierra.isRelationshipLocked() && !sierra.isMining();
    }

    /**
     * Fills the four slots in priority order: doubt questions, then the intervention option, then
     * best-friend questions, then state questions, then the general pool. The first full slot
     * stops each stage. At full doubt, all four slots are doubt questions.
     */
    private void choosePartnerConversationSet() {
        // Mixes the clock, the entity id shifted into the high 32 bits, and its tick count. This
        // gives each opening a different seed, and all the shuffles and picks below share one
        // generator.
        long seed = System.nanoTime() ^ ((long) sierra.getId() << 32) ^ sierra.tickCount;
        Random random = new Random(seed);

        // A fresh array, so no option from an earlier set can survive.
        currentOptions = new DialogueOption[4];
        // State questions are built and shuffled here, even though they are only used when fewer
        // than four doubt questions are requested.
        List<DialogueOption> stateOptions = buildStateOptions();
        Collections.shuffle(stateOptions, random);

        // The general pool leaves out HOW_ARE_YOU because that option gets its own fixed slot.
        // Keeping it out stops it from appearing twice.
        List<DialogueOption> pool = new ArrayList<>();
        for (DialogueOption option : PARTNER_DIALOGUES) {
            if (option != HOW_ARE_YOU) {
                pool.add(option);
            }
        }
        // There are 29 pool options and at most three slots are filled before the pool loop. That
        // is enough to fill every remaining slot even after skipping duplicate labels.
        Collections.shuffle(pool, random);

        // This count drives both how many doubt questions are used and whether the layout switches
        // to doubt-only.
        int doubtCount = getDoubtOptionCount();
        // This call also records the first chosen doubt label in the static map, so it changes
        // state for the next screen.
        List<DialogueOption> doubtOptions = selectDoubtOptions(random, doubtCount);

        // The next empty slot. Every loop checks it against the array length before writing.
        int slot = 0;
        // The count only reaches 4 at doubt of 100, where buildDoubtOptions returns twelve
        // questions. The four slots therefore fill with doubt questions alone, and HOW_ARE_YOU is
        // dropped.
        if (doubtCount >= 4) {
            for (DialogueOption option : doubtOptions) {
                if (slot >= currentOptions.length) {
                    break;
                }
                currentOptions[slot++] = option;
            }
        } else {
            // Below full doubt, slot 0 is always HOW_ARE_YOU, so at most three doubt questions
            // follow it.
            currentOptions[slot++] = HOW_ARE_YOU;

            for (DialogueOption option : doubtOptions) {
                if (slot >= currentOptions.length) {
                    break;
                }
                currentOptions[slot++] = option;
            }

            // Added only when a best friend is nearby and can be asked to leave. Clicking it also
            // sends a command.
            DialogueOption interventionOption = buildMaleInterventionOption();
            if (interventionOption != null && slot < currentOptions.length) {
                currentOptions[slot++] = interventionOption;
            }

            // Empty when no best friend is in range, in which case this stage adds nothing.
            List<DialogueOption> bestFriendOptions = buildBestFriendNearbyOptions();
            Collections.shuffle(bestFriendOptions, random);
            for (DialogueOption bestFriendOption : bestFriendOptions) {
                if (slot >= currentOptions.length) {
                    break;
                }
                currentOptions[slot++] = bestFriendOption;
            }

            // Recent-event and condition questions are used only if slots remain after doubt and
            // best-friend questions.
            for (DialogueOption stateOption : stateOptions) {
                if (slot >= currentOptions.length) {
                    break;
                }
                currentOptions[slot++] = stateOption;
            }

            // The pool is the only stage that checks for duplicate labels against the slots
            // already filled, and it skips any match.
            for (DialogueOption option : pool) {
                if (slot >= currentOptions.length) {
                    break;
                }

                // Compares by label, not by reference, because earlier stages build new
                // DialogueOption objects.
                if (containsOption(currentOptions, option)) {
                    continue;
                }

                currentOptions[slot++] = option;
            }
        }

        // Uses the same generator after all the shuffles, so the opening line depends on how many
        // random draws came before it.
        partnerDialogue = chooseOpeningLine(random);
    }


    /**
     * Maps the entity's doubt to how many doubt questions to show. Inactive doubt gives 0. For
     * example, a doubt of 60 gives 3, and a value of 150 is clamped to 100 and gives 4.
     */
    private int getDoubtOptionCount() {
        if (!sierra.isDoubtActive()) {
            return 0;
        }

        // Clamped to 0..100, so out-of-range values from the entity still fall into a tier.
        int doubt = Math.max(0, Math.min(100, sierra.getDoubt()));

        // Only full doubt returns 4, which switches the caller to the doubt-only layout.
        if (doubt >= 100) {
            return 4;
        }

        if (doubt >= 50) {
            return 3;
        }

        if (doubt >= 25) {
            return 2;
        }

        if (doubt > 0) {
            return 1;
        }

        return 0;
    }

    /**
     * Shuffles the doubt questions for the current tier and returns the first `count` of them. It
     * avoids opening with the same question that came first last time for this entity.
     */
    private List<DialogueOption> selectDoubtOptions(Random random, int count) {
        List<DialogueOption> options = buildDoubtOptions();

        // Returns a new empty list rather than the built one, so the caller can treat an empty
        // result the same in both cases.
        if (count <= 0 || options.isEmpty()) {
            return new ArrayList<>();
        }

        // Shuffled with the shared generator, so this order follows the screen's seed.
        Collections.shuffle(options, random);

        // Looked up by entity id. The value is null the first time this entity's screen is built.
        String last = LAST_DOUBT_OPTION_BY_ENTITY.get(sierra.getId());
        // Only the first position is guarded. For example, if the last first label was "Can we fix
        // this?" and it lands first again, it swaps with position 1. Repeats in later positions
        // are not checked.
        if (options.size() > 1 && last != null && options.get(0).label().equals(last)) {
            Collections.swap(options, 0, 1);
        }

        // The tiers below 100 each build four questions while asking for at most three, so this
        // cap only matters if a list comes back shorter than requested.
        int selectedCount = Math.min(count, options.size());
        List<DialogueOption> selected = new ArrayList<>(options.subList(0, selectedCount));
        // Records the label now shown first, so the next screen for this entity can avoid leading
        // with it.
        if (!selected.isEmpty()) {
            LAST_DOUBT_OPTION_BY_ENTITY.put(sierra.getId(), selected.get(0).label());
        }

        return selected;
    }

    /**
     * Builds the doubt questions for the tier the current doubt falls into. Each tier returns
     * early, so the tiers never mix. Full doubt gives twelve curt exchanges, and each lower tier
     * gives four.
     */
    private List<DialogueOption> buildDoubtOptions() {
        List<DialogueOption> options = new ArrayList<>();

        // Checks the raw value before clamping, so zero or negative doubt yields no options even
        // when doubt is active.
        if (!sierra.isDoubtActive() || sierra.getDoubt() <= 0) {
            return options;
        }

        // Same clamp as getDoubtOptionCount, so the tier here matches the count requested.
        int doubt = Math.max(0, Math.min(100, sierra.getDoubt()));
        String maleName = getMaleNameForConversation();

        // Twelve options, enough for the doubt-only layout to fill all four slots from a shuffled
        // selection.
        if (doubt >= 100) {
            options.add(new DialogueOption(
                    "Why are you so distant?",
                    "I need space."
            ));

            options.add(new DialogueOption(
                    "Are you angry with me?",
                    "I'm tired. That's all."
            ));

            options.add(new DialogueOption(
                    "Is this about " + maleName + "?",
                    "Not everything is about him."
            ));

            options.add(new DialogueOption(
                    "Can we fix this?",
                    "I don't know."
            ));

            options.add(new DialogueOption(
                    "Do you still love me?",
                    "I don't want to answer that right now."
            ));

            options.add(new DialogueOption(
                    "Why do you avoid me?",
                    "Because I don't feel like talking."
            ));

            options.add(new DialogueOption(
                    "Did I do something wrong?",
                    "You should already know."
            ));

            options.add(new DialogueOption(
                    "Tell me what is happening.",
                    "There is nothing I want to explain."
            ));

            options.add(new DialogueOption(
                    "Are you hiding something?",
                    "No."
            ));

            options.add(new DialogueOption(
                    "Do you want " + maleName + "?",
                    "Stop asking me that."
            ));

            options.add(new DialogueOption(
                    "Should I leave you alone?",
                    "Yes. For now."
            ));

            options.add(new DialogueOption(
                    "Do you even care?",
                    "I said I don't want to talk about this."
            ));

            return options;
        }

        // Between 75 and 99, the count is still 3. Three of these four are shown, after
        // HOW_ARE_YOU.
        if (doubt >= 75) {
            options.add(new DialogueOption(
                    "Do you have feelings?",
                    "Why do you keep asking me that? " + maleName + " is close to me, but you are my partner."
            ));

            options.add(new DialogueOption(
                    "Has anything happened?",
                    "Nothing has happened. I am tired of feeling accused whenever " + maleName + " is around."
            ));

            options.add(new DialogueOption(
                    "Would you choose him?",
                    "I am with you. Please stop turning every conversation with " + maleName + " into a test."
            ));

            options.add(new DialogueOption(
                    "Tell me about " + maleName + ".",
                    "He understands me sometimes. That does not mean I am hiding a relationship from you."
            ));

            return options;
        }

        // Covers 50 to 74, which also requests three.
        if (doubt >= 50) {
            options.add(new DialogueOption(
                    "Are you starting to like him?",
                    "I like " + maleName + " as a friend. That is not the same as wanting to be with him."
            ));

            options.add(new DialogueOption(
                    "What are you hiding?",
                    "I am not hiding anything. I just do not want every talk with him to become an argument."
            ));

            options.add(new DialogueOption(
                    "You change around him.",
                    "Maybe I am comfortable around him, but that does not change what you mean to me."
            ));

            options.add(new DialogueOption(
                    "Would you tell me?",
                    "If " + maleName + " admitted feelings for me, I would tell you. I would not keep that from you."
            ));

            return options;
        }

        // Covers 25 to 49, which requests two of these four.
        if (doubt >= 25) {
            options.add(new DialogueOption(
                    "You two seem closer.",
                    "We have become better friends, but that is all. You do not need to compete with " + maleName + "."
            ));

            options.add(new DialogueOption(
                    "Do you talk without me?",
                    "Sometimes. We talk about ordinary things; it is not a secret between us."
            ));

            options.add(new DialogueOption(
                    "Why is he always near?",
                    maleName + " keeps finding reasons to stay nearby. I have noticed it too."
            ));

            options.add(new DialogueOption(
                    "Has he asked about us?",
                    "A few times. I told him you are my partner and that our relationship matters to me."
            ));

            return options;
        }

        // Falls through here for doubt from 1 to 24, which requests a single question.
        options.add(new DialogueOption(
                "You talk to " + maleName + " a lot.",
                "He is your friend. We were only talking."
        ));

        options.add(new DialogueOption(
                "Do you enjoy his company?",
                "He is easy to talk to, but it is only friendship."
        ));

        options.add(new DialogueOption(
                "Has he been helping you?",
                "A little. " + maleName + " has been helpful, but that does not mean anything is happening."
        ));

        options.add(new DialogueOption(
                "Why is he around lately?",
                "I do not know. He seems to find reasons to be nearby, but I have not asked him to."
        ));

        return options;
    }

    /**
     * Returns the nearest eligible best friend's name, or "him" when none is in range or the name
     * is null or blank. Labels such as "Is this about him?" still read naturally without one.
     */
    private String getMaleNameForConversation() {
        BestFriendEntity nearby = findNearbyBestFriend();
        if (nearby == null) {
            return "him";
        }

        String name = nearby.getBestFriendName();
        // A blank name is treated like a missing one, so no label ends up with an empty gap.
        return name != null && !name.isBlank() ? name : "him";
    }
    /**
     * Picks a line from one category and avoids the index picked last time for the same entity and
     * category. It records the new index in the static map.
     */
    private String chooseNonRepeatingOpening(String category, Random random, String[] lines) {
        if (lines.length == 0) {
            return "";
        }
        // With one line there is nothing to vary, so it is returned without touching the map.
        if (lines.length == 1) {
            return lines[0];
        }

        // Uses a separate key per category, so a doubt line and a cold line do not block each
        // other.
        String key = sierra.getId() + ":" + category;
        int last = LAST_OPENING_LINE_BY_ENTITY.getOrDefault(key, -1);
        int next = random.nextInt(lines.length);

        // -1 stands for no previous pick and can never match a valid index.
        if (next == last) {
            // Moves ahead by 1 to n-1 places, wrapping around, so the result can never equal last.
            // For example, with three lines and last = 1: next = (1 + 1 + r) % 3, where r is 0 or
            // 1, gives 2 or 0.
            next = (next + 1 + random.nextInt(lines.length - 1)) % lines.length;
        }

        // Saved even when no reroll was needed, so the next call avoids this index.
        LAST_OPENING_LINE_BY_ENTITY.put(key, next);
        return lines[next];
    }

    /**
     * A linear scan over the slots, skipping the nulls that have not been filled yet.
     */
    private boolean containsOption(DialogueOption[] options, DialogueOption candidate) {
        for (DialogueOption option : options) {
            // Matches on label text, so two different objects with the same label count as the
            // same option.
            if (option != null && option.label().equals(candidate.label())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds the option that, when clicked, sends a command to ask the nearby best friend to
     * leave. It returns null when no best friend is near or he cannot be asked, and the caller
     * then skips the slot.
     */
    private DialogueOption buildMaleInterventionOption() {
        var bestFriend = findNearbyBestFriend();
        // Both conditions must pass before the command option is offered at all.
        if (bestFriend == null || !bestFriend.canBeAskedToLeave()) {
            return null;
        }

        String name = bestFriend.getBestFriendName();
        if (name == null || name.isBlank()) {
            name = "him";
        }

        // The third argument is sent as a chat command when the option is clicked. The other
        // options use the two-argument constructor and send nothing.
        return new DialogueOption(
                "I feel uncomfortable.",
                "I understand. I'll tell " + name + " to give us space.",
                "girlfriend partneraskmaleleave"
        );
    }

    /**
     * Builds reassuring questions about the nearest best friend, adding more as the entity's
     * curiosity flags are set. It returns an empty list when none is in range.
     */
    private List<DialogueOption> buildBestFriendNearbyOptions() {
        List<DialogueOption> options = new ArrayList<>();
        var bestFriend = findNearbyBestFriend();
        if (bestFriend == null) {
            return options;
        }

        String name = bestFriend.getBestFriendName();
        if (name == null || name.isBlank()) {
            name = "him";
        }

        options.add(new DialogueOption("About " + name + "...", "Oh, " + name + "? He's just a friend."));
        options.add(new DialogueOption("Is he your friend?", "Yes. He's my best friend, nothing more."));
        options.add(new DialogueOption("Should I worry?", "Don't worry. He's just my friend."));
        options.add(new DialogueOption("Why is he close?", "He likes to stay around, but he's harmless."));
        options.add(new DialogueOption("You know him well?", "He knows me pretty well, that's all."));
        options.add(new DialogueOption("He keeps looking.", "He does that sometimes. He's just being friendly."));
        options.add(new DialogueOption("You two talk a lot?", "We used to talk a lot before, but you're the one I'm with now."));
        options.add(new DialogueOption("Just a friend?", "Yes... he's just a friend. Why are you looking at me like that?"));

        // The soft and high curiosity flags are checked separately, so both extra groups can be
        // added together. That gives up to 14 options before the caller shuffles them.
        if (sierra.hasSoftBestFriendCuriosity()) {
            options.add(new DialogueOption("He shows up a lot.", "I know... he always seems to find a reason to be nearby."));
            options.add(new DialogueOption("You mention him more.", "Do I? I guess he has been around a lot lately."));
            options.add(new DialogueOption("Are you curious?", "Maybe a little. He's familiar, that's all."));
        }

        // These three are added on top of the soft group, not in place of it.
        if (sierra.hasHighBestFriendCuriosity()) {
            options.add(new DialogueOption("Should I be jealous?", "You're not jealous, are you? He's just a friend."));
            options.add(new DialogueOption("Do you like him around?", "He's familiar. That doesn't mean anything has changed between us."));
            options.add(new DialogueOption("This feels different.", "I know how it looks, but he's still just my friend."));
        }

        return options;
    }

    /**
     * Collects questions tied to recent events, health, equipment, movement mode, time of day and
     * weather. The caller shuffles them and uses them only for slots left after doubt and
     * best-friend questions.
     */
    private List<DialogueOption> buildStateOptions() {
        List<DialogueOption> options = new ArrayList<>();

        if (sierra.hadRecentHeartBloomConversationEvent()) {
            options.add(new DialogueOption(
                    "Feeling better?",
                    "Yes... that Heart Bloom really helped me. Thank you for taking care of me."
            ));
        }

        // A broken pickaxe takes precedence over a plain mining return, so only one of the two
        // mining questions is ever added.
        if (sierra.hadRecentPickaxeBrokeConversationEvent()) {
            options.add(new DialogueOption(
                    "Your pickaxe broke?",
                    "I'm sorry... I used it until the end. I didn't want to come back empty-handed."
            ));
        } else if (sierra.hadRecentMiningReturnConversationEvent()) {
            options.add(new DialogueOption(
                    "How was mining?",
                    "It was dark down there, but I found some materials for us."
            ));
        }

        if (sierra.hadRecentArmorChangedConversationEvent()) {
            options.add(new DialogueOption(
                    "How does the armor feel?",
                    "It feels safer. I think I can handle danger better now."
            ));
        }

        if (sierra.hadRecentWeaponChangedConversationEvent()) {
            options.add(new DialogueOption(
                    "Do you feel ready?",
                    "I feel more prepared now, but I still want us to avoid unnecessary fights."
            ));
        }

        if (sierra.hadRecentPickaxeChangedConversationEvent()) {
            options.add(new DialogueOption(
                    "Do you like this pickaxe?",
                    "This one feels stronger. I might be able to find better materials with it."
            ));
        }

        // Read once here and compared against two thresholds below.
        float health = sierra.getHealth();
        // The floor of 1 keeps the thresholds meaningful if max health reads as zero or less.
        float maxHealth = Math.max(1.0F, sierra.getMaxHealth());

        // With a maximum of 20, health below 9 counts as badly hurt, and 9 up to just under 20
        // counts as lightly wounded. At full health, neither question is added.
        if (health < maxHealth * 0.45F) {
            options.add(new DialogueOption(
                    "You're badly hurt.",
                    "I know... I need to be careful. A Heart Bloom would really help right now."
            ));
        } else if (health < maxHealth) {
            options.add(new DialogueOption(
                    "How are your wounds?",
                    "I'm a little hurt, but I can keep going if we're careful."
            ));
        }

        // Two questions are added for a pickaxe, so it counts twice in this list.
        if (sierra.hasPartnerPickaxe()) {
            options.add(new DialogueOption(
                    "Ready to mine?",
                    "Yes. With this pickaxe, I can look for materials when you need them."
            ));
            options.add(new DialogueOption(
                    "How's your pickaxe?",
                    "I'll take care of it. Better pickaxes should help me bring better materials."
            ));
        }

        if (sierra.hasPartnerWeapon()) {
            options.add(new DialogueOption(
                    "Ready to fight?",
                    "I'm ready to defend myself, but I still prefer when we stay safe."
            ));
        }

        if (hasAnyArmorEquipped()) {
            options.add(new DialogueOption(
                    "Does the armor help?",
                    "Yes. This armor makes me feel much safer around hostile mobs."
            ));
        }

        if (sierra.isFollowing()) {
            options.add(new DialogueOption(
                    "Stay close, okay?",
                    "I will. I'll try to keep up with you."
            ));
        }

        if (sierra.isStaying()) {
            options.add(new DialogueOption(
                    "Are you okay waiting?",
                    "Yes. I'll wait here until you come back for me."
            ));
        }

        // The time and weather questions need a level, so they are skipped when there is none.
        if (sierra.level() != null) {
            // The day cycle is 24000 ticks. For example, a day time of 37000 becomes 13000 here.
            long dayTime = sierra.level().getDayTime() % 24000L;
            // Night spans 13000 to 23000 inclusive, so the 13000 from the example counts as night.
            boolean night = dayTime >= 13000L && dayTime <= 23000L;

            if (night) {
                options.add(new DialogueOption(
                        "It's getting dark.",
                        "I don't like the night very much. Let's be careful."
                ));
            }

            if (sierra.level().isRaining()) {
                options.add(new DialogueOption(
                        "It's raining.",
                        "The rain is peaceful, but I hope we can stay warm."
                ));
            }
        }

        return options;
    }

    /**
     * True if any of the four armor indices holds a non-empty stack.
     */
    private boolean hasAnyArmorEquipped() {
        // The fixed bound of 4 assumes the entity exposes exactly indices 0 to 3 through
        // getPartnerArmorByIndex.
        for (int i = 0; i < 4; i++) {
            if (!sierra.getPartnerArmorByIndex(i).isEmpty()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first opening line whose condition matches, in this order: full doubt, recent
     * events, partial doubt, a nearby best friend, low health, gear and movement mode, rain, then
     * a general greeting. Only the doubt categories use the non-repeating pick.
     */
    private String chooseOpeningLine(Random random) {
        // && binds tighter than ||, so this reads as: point of no return, OR (doubt active AND
        // doubt at least 100).
        if (sierra.isDoubtPointOfNoReturn() || sierra.isDoubtActive() && sierra.getDoubt() >= 100) {
            return chooseNonRepeatingOpening("doubt_100_cold", random, new String[]{
                    "What do you want?",
                    "Can we make this quick?",
                    "You wanted to talk. Talk.",
                    "I'm listening.",
                    "This again? Fine. Ask.",
                    "I don't have much to say."
            });
        }

        // The recent-event lines come before partial doubt, so an event can override a doubt
        // opening below 100.
        if (sierra.hadRecentPickaxeBrokeConversationEvent()) {
            return "I'm back... but my pickaxe didn't survive the trip.";
        }

        if (sierra.hadRecentMiningReturnConversationEvent()) {
            return "I'm back from mining. We can talk about what happened out there.";
        }

        if (sierra.hadRecentHeartBloomConversationEvent()) {
            return "I still feel the Heart Bloom's warmth. Thank you.";
        }

        if (sierra.hadRecentArmorChangedConversationEvent()) {
            return "This equipment feels different. What would you like to ask?";
        }

        if (sierra.hadRecentWeaponChangedConversationEvent()) {
            return "I feel more prepared now. We can talk before anything happens.";
        }

        if (sierra.hadRecentPickaxeChangedConversationEvent()) {
            return "This pickaxe feels useful. We can talk before I go mining.";
        }

        // The raw value must be positive for doubt lines to be used. Zero doubt falls through to
        // the best-friend and state lines.
        if (sierra.isDoubtActive() && sierra.getDoubt() > 0) {
            // Clamped, so the tiers below match those used for the questions.
            int doubt = Math.max(0, Math.min(100, sierra.getDoubt()));
            String maleName = getMaleNameForConversation();

            if (doubt >= 75) {
                return chooseNonRepeatingOpening("doubt_75", random, new String[]{
                        "This is becoming tense. I know you do not trust what is happening with " + maleName + ".",
                        "You watch every time " + maleName + " comes near me. What do you want to ask?",
                        "I know my friendship with " + maleName + " is bothering you again."
                });
            }

            if (doubt >= 50) {
                return chooseNonRepeatingOpening("doubt_50", random, new String[]{
                        "You keep watching me when " + maleName + " is around. Ask what you need to ask.",
                        "You think " + maleName + " and I are becoming too close, do you not?",
                        "I can tell you have questions about me and " + maleName + "."
                });
            }

            if (doubt >= 25) {
                return chooseNonRepeatingOpening("doubt_25", random, new String[]{
                        "I know " + maleName + " and I have been talking more. What is on your mind?",
                        "You seem uneasy whenever I mention " + maleName + ".",
                        "I know you noticed how often " + maleName + " has been around lately."
                });
            }

            return chooseNonRepeatingOpening("doubt_low", random, new String[]{
                    "You have been asking about " + maleName + " lately. Is something bothering you?",
                    "Did seeing me talk to " + maleName + " make you uncomfortable?",
                    "You look worried. Is this about " + maleName + "?"
            });
        }

        // Only reached when doubt is inactive or zero and no recent event applies.
        var bestFriend = findNearbyBestFriend();
        if (bestFriend != null) {
            String name = bestFriend.getBestFriendName();
            if (name == null || name.isBlank()) {
                name = "him";
            }

            // High curiosity is checked before soft, so when both flags are set, the high lines
            // win.
            if (sierra.hasHighBestFriendCuriosity()) {
                String[] highCuriosityLines = new String[]{
                        name + " is here again... you noticed too, right?",
                        "I know how it looks, but " + name + " is still just a friend.",
                        name + " has been around a lot lately. It's not a big deal.",
                        "You're not jealous because of " + name + ", are you?"
                };
                // Picked directly with the generator, without the non-repeating map, so these
                // lines can repeat between openings.
                return highCuriosityLines[random.nextInt(highCuriosityLines.length)];
            }

            if (sierra.hasSoftBestFriendCuriosity()) {
                String[] softCuriosityLines = new String[]{
                        name + " keeps showing up lately. He's just being friendly.",
                        "Oh, " + name + " is nearby again. He's just a friend.",
                        "Don't worry about " + name + ". I guess he's just around a lot.",
                        name + " has been around for a while. He's harmless."
                };
                return softCuriosityLines[random.nextInt(softCuriosityLines.length)];
            }

            String[] friendLines = new String[]{
                    "Oh, " + name + " is nearby. He's just a friend.",
                    "Don't worry about " + name + ". He's my friend.",
                    name + " has been around for a while. He's harmless.",
                    "You saw " + name + ", right? He's just my best friend.",
                    "You don't have to worry. " + name + " is only a friend."
            };
            return friendLines[random.nextInt(friendLines.length)];
        }

        // Uses the same 45% threshold as the "badly hurt" question, so the opening and the
        // question agree.
        float health = sierra.getHealth();
        float maxHealth = Math.max(1.0F, sierra.getMaxHealth());

        // For example, at 8 health out of 20: 8 < 9, so the hurt line is chosen.
        if (health < maxHealth * 0.45F) {
            return "I'm hurt, but I'm still here with you. What do you want to ask me?";
        }

        if (sierra.hasPartnerPickaxe()) {
            return "I have my pickaxe ready. We can talk before I go anywhere.";
        }

        if (hasAnyArmorEquipped()) {
            return "This armor feels safer. What would you like to talk about?";
        }

        if (sierra.isFollowing()) {
            return "I'm following you. What is on your mind?";
        }

        if (sierra.isStaying()) {
            return "I'm waiting here. We can talk for a moment.";
        }

        if (sierra.level() != null && sierra.level().isRaining()) {
            return "It's raining... but I'm happy you're here with me.";
        }

        // The fallback when no condition above matched. Its first entry is the same text as the
        // field's initial value.
        String[] greetings = new String[]{
                "I'm here with you. What would you like to talk about?",
                "I'm listening. What is on your mind?",
                "It's nice to talk with you like this.",
                "We can talk for a bit. What do you want to ask me?"
        };

        return greetings[random.nextInt(greetings.length)];
    }

    /**
     * Draws the partner panel: a bordered frame, a header, a portrait of the entity, the current
     * line, the two-by-two option grid, and a status note at the bottom. It sets optionX and
     * optionY, which mouseClicked later uses.
     */
    private void renderPartnerConversation(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Capped at 520 and kept 16 pixels from each side. For example, a width of 400 gives a
        // panel 368 wide.
        int panelW = Math.min(520, this.width - 32);
        int panelH = 232;
        int x = (this.width - panelW) / 2;
        int y = (this.height - panelH) / 2 - 6;

        // Outer shadow/border
        graphics.fill(x - 3, y - 3, x + panelW + 3, y + panelH + 3, 0xFF090609);
        // Each fill is 1 pixel smaller than the one before, so the earlier darker fill shows as an
        // outer edge around the pink border.
        graphics.fill(x - 2, y - 2, x + panelW + 2, y + panelH + 2, 0xFFB97898);
        graphics.fill(x, y, x + panelW, y + panelH, 0xF218131A);

        // Header
        graphics.fill(x, y, x + panelW, y + 30, 0xFF2C2330);
        String title = sierra.getCompanionName() + " ❤ Conversation";
        graphics.drawString(this.font, title, x + 12, y + 11, 0xFFFFB9D0, true);
        graphics.drawString(this.font, "Partner", x + panelW - 12 - this.font.width("Partner"), y + 11, 0xFFFF80B5, true);

        int portraitX = x + 14;
        int portraitY = y + 44;
        int portraitW = 92;
        int portraitH = 122;
        graphics.fill(portraitX - 2, portraitY - 2, portraitX + portraitW + 2, portraitY + portraitH + 2, 0xFFB97898);
        graphics.fill(portraitX, portraitY, portraitX + portraitW, portraitY + portraitH, 0xFF101010);

        // The name and its visibility are saved, cleared for the portrait draw, then put back
        // right after. This keeps the entity's name label out of the portrait. Restoring must come
        // after the render call, or the entity would keep a null name.
        boolean wasNameVisible = sierra.isCustomNameVisible();
        Component oldName = sierra.getCustomName();
        // Visibility is cleared before the name, and restored after it below, so both fields end
        // up exactly as they were.
        sierra.setCustomNameVisible(false);
        sierra.setCustomName(null);
        InventoryScreen.renderEntityInInventoryFollowsMouse(graphics, portraitX, portraitY, portraitX + portraitW, portraitY + portraitH, 46, 0.0F, mouseX, mouseY, sierra);
        // Restores the original component, even if it was null to begin with.
        sierra.setCustomName(oldName);
        sierra.setCustomNameVisible(wasNameVisible);

        int textX = x + 124;
        int textY = y + 47;
        graphics.drawString(this.font, "Her:", textX, textY, 0xFFFFA8C6, false);
        textY += 15;
        drawWrapped(graphics, partnerDialogue, textX, textY, panelW - 146, 0xFFFFFFFF);

        // Written every frame, so mouseClicked always tests against where the grid was last drawn.
        optionX = textX;
        optionY = y + 121;

        // Slot i goes to column i % 2 and row i / 2. For example, slot 3 is at optionX + 184,
        // optionY + 28. mouseClicked repeats the same arithmetic.
        for (int i = 0; i < currentOptions.length; i++) {
            int col = i % 2;
            int row = i / 2;
            int bx = optionX + col * 184;
            int by = optionY + row * 28;
            // Reads the label of every slot, which relies on the selection code having filled all
            // four.
            renderManualOptionButton(graphics, mouseX, mouseY, bx, by, optionW, optionH, currentOptions[i].label());
        }

        // The note is placed 32 pixels above the panel's bottom edge.
        int noteY = y + panelH - 32;
        String note;

        // The point of no return is checked first, so it shows the fixed 100/100 text even if the
        // stored doubt value differs.
        if (sierra.isDoubtPointOfNoReturn()) {
            note = "Doubt: 100/100. She is distant and only gives short answers.";
        } else if (sierra.isDoubtActive()) {
            // Shows the raw doubt value without clamping, unlike the tier logic.
            note = "Doubt: " + sierra.getDoubt() + "/100. Questions become more direct as Doubt rises; talking does not change it.";
        } else if (findNearbyBestFriend() != null) {
            note = sierra.hasSoftBestFriendCuriosity()
                    ? "Best Friend is nearby. Curiosity is building, but Friendship and Patience do not change."
                    : "Best Friend is nearby. Her conversation can react to him, but no relationship values change.";
        } else {
            note = "Conversation stays inside this menu. Questions can react to recent events and her current state.";
        }

        drawWrapped(graphics, note, x + 12, noteY, panelW - 24, 0xFFCFC7CF);
    }

    /**
     * Draws the mission panel for companions not in partner mode: a status line, the active task
     * with progress and a Give All button, or a fallback line, plus a friendship or patience
     * readout. It also sets giveX and giveY for the click test.
     */
    private void renderLegacyMissionConversation(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int panelW = Math.min(470, this.width - 32);
        int panelH = 198;
        int x = (this.width - panelW) / 2;
        int y = (this.height - panelH) / 2 - 6;

        graphics.fill(x - 2, y - 2, x + panelW + 2, y + panelH + 2, 0xFF000000);
        graphics.fill(x, y, x + panelW, y + panelH, 0xF2141414);
        graphics.fill(x, y, x + panelW, y + 26, 0xFF262626);

        // The colour here has no alpha byte, unlike the other colours in this file, which all set
        // 0xFF alpha.
        graphics.drawString(this.font, sierra.getCompanionName() + " ❤", x + 12, y + 9, 0xFFFFFF, true);
        graphics.drawString(this.font, sierra.getRelationshipStatus(), x + panelW - 12 - this.font.width(sierra.getRelationshipStatus()), y + 9, 0xFFFF80B5, true);

        int portraitX = x + 14;
        int portraitY = y + 38;
        int portraitW = 92;
        int portraitH = 122;
        graphics.fill(portraitX - 2, portraitY - 2, portraitX + portraitW + 2, portraitY + portraitH + 2, 0xFF272727);
        graphics.fill(portraitX, portraitY, portraitX + portraitW, portraitY + portraitH, 0xFF101010);
        // A translucent strip along the bottom of the portrait frame.
        graphics.fill(portraitX, portraitY + portraitH - 20, portraitX + portraitW, portraitY + portraitH, 0x66111111);

        boolean wasNameVisible = sierra.isCustomNameVisible();
        Component oldName = sierra.getCustomName();
        sierra.setCustomNameVisible(false);
        sierra.setCustomName(null);
        InventoryScreen.renderEntityInInventoryFollowsMouse(graphics, portraitX, portraitY, portraitX + portraitW, portraitY + portraitH, 46, 0.0F, mouseX, mouseY, sierra);
        sierra.setCustomName(oldName);
        sierra.setCustomNameVisible(wasNameVisible);

        int textX = x + 124;
        int textY = y + 42;

        // Priority: locked message, then the angry message, then the entity's own conversation
        // message if it is not blank, then a line based on relationship status.
        String dialogue = sierra.isRelationshipLocked()
                ? sierra.getRelationshipLockedMessage()
                : sierra.isAngryAtOwner()
                ? sierra.getAngryTalkMessage()
                : (!sierra.getConversationMessage().isBlank() ? sierra.getConversationMessage() : getMainLine());

        // Drawn as a single line with no wrapping. It is white normally and amber when angry or
        // locked, matching the friendship readout colour below.
        graphics.drawString(this.font, dialogue, textX, textY, !sierra.isAngryAtOwner() && !sierra.isRelationshipLocked() ? 0xFFFFFF : 0xFFFFCC88, false);
        textY += 16;

        // At maximum friendship no task is shown, even if one is active. The Give All button is
        // then neither drawn nor clickable.
        GirlfriendEntity.SierraTask task = sierra.getFriendship() >= GirlfriendEntity.MAX_FRIENDSHIP ? null : sierra.getActiveTask();
        if (task != null) {
            graphics.drawString(this.font, "Current Mission:", textX, textY, 0xFFD9EDF7, false);
            textY += 13;
            drawWrapped(graphics, task.description(), textX, textY, panelW - 146, 0xFFFFFFFF);
            textY += 28;

            int progress = sierra.getActiveTaskProgress();
            int total = task.amount();
            // Clamped so that progress beyond the total shows "0 more needed" instead of a
            // negative number.
            int remaining = Math.max(0, total - progress);
            String progressText = progress + " / " + total + "  -  " + remaining + " more needed";
            graphics.drawString(this.font, progressText, textX, textY, 0xFFE8E8E8, false);

            int barX = textX;
            int barY = textY + 14;
            int barW = panelW - 152;
            int barH = 8;
            graphics.fill(barX, barY, barX + barW, barY + barH, 0xFF333333);
            // Bar fill is proportional to progress. For example, a bar 318 wide with progress 3 of
            // 10 gives a fill of 95. A zero or negative total leaves the bar empty and avoids
            // dividing by zero.
            int fillW = total <= 0 ? 0 : (int)(barW * ((float)progress / total));
            graphics.fill(barX, barY, barX + fillW, barY + barH, 0xFFFF5FA2);

            // The button sits 18 pixels below the bar's top. This is the only place the click
            // position is set.
            giveX = textX;
            giveY = barY + 18;
            renderManualGiveButton(graphics, mouseX, mouseY);
        } else {
            drawWrapped(graphics, getNoTaskLine(), textX, textY, panelW - 146, 0xFFFFFFFF);
        }

        // The readout is placed 28 pixels above the panel's bottom.
        int friendY = y + panelH - 28;
        // When angry, it shows patience and a countdown formatted as minutes and seconds.
        // Otherwise it shows friendship out of 100.
        String friendship = sierra.isAngryAtOwner()
                ? "Patience: " + sierra.getPatience() + "/100  -  Calms in: " + formatTicksAsTime(sierra.getAngryTicks())
                : "Friendship: " + sierra.getFriendship() + "/100";
        graphics.drawString(this.font, friendship, x + 12, friendY, sierra.isAngryAtOwner() ? 0xFFFFCC88 : 0xFFFFFFFF, false);
    }

    /**
     * All four background hooks are left empty, so nothing is drawn behind the panels.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // No blur. Keep the game scene visible.
    }

    @Override
    public void renderBlurredBackground(float partialTick) {
        // Disable the vanilla blur.
    }

    @Override
    public void renderMenuBackground(GuiGraphics graphics) {
        // No menu background.
    }

    @Override
    public void renderTransparentBackground(GuiGraphics graphics) {
        // No dark screen tint.
    }

    /**
     * Draws one option as a 1-pixel border around a filled box, with the label and a heart. Both
     * the colours and the heart change on hover.
     */
    private void renderManualOptionButton(GuiGraphics graphics, int mouseX, int mouseY, int x, int y, int w, int h, String label) {
        // The hover test uses half-open ranges, the same as the click test in mouseClicked, so the
        // highlight matches what a click will hit.
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        int bg = hover ? 0xFF6B465E : 0xFF302734;
        int border = hover ? 0xFFFFA8C6 : 0xFF8A6074;
        graphics.fill(x - 1, y - 1, x + w + 1, y + h + 1, border);
        graphics.fill(x, y, x + w, y + h, bg);
        graphics.drawString(this.font, label, x + 10, y + 7, 0xFFFFFFFF, false);
        graphics.drawString(this.font, "♡", x + w - 18, y + 7, hover ? 0xFFFFFFFF : 0xFFFFA8C6, false);
    }

    /**
     * Draws the Give All button at the position set by the mission renderer, with a highlight on
     * hover.
     */
    private void renderManualGiveButton(GuiGraphics graphics, int mouseX, int mouseY) {
        boolean hover = mouseX >= giveX && mouseX < giveX + giveW && mouseY >= giveY && mouseY < giveY + giveH;
        int bg = hover ? 0xFFFF6FB0 : 0xFFFF5FA2;
        int border = hover ? 0xFFFFFFFF : 0xFF8A8A8A;
        graphics.fill(giveX - 1, giveY - 1, giveX + giveW + 1, giveY + giveH + 1, border);
        graphics.fill(giveX, giveY, giveX + giveW, giveY + giveH, bg);
        String label = "Give All";
        // Centres the label. For example, with a width of 86 and a label 40 pixels wide: giveX +
        // 23.
        int textX = giveX + (giveW - this.font.width(label)) / 2;
        int textY = giveY + 6;
        graphics.drawString(this.font, label, textX, textY, 0xFFFFFFFF, true);
    }

    /**
     * Draws the Close button at the position set in init. It appears in both modes.
     */
    private void renderManualCloseButton(GuiGraphics graphics, int mouseX, int mouseY) {
        boolean hover = mouseX >= closeX && mouseX < closeX + closeW && mouseY >= closeY && mouseY < closeY + closeH;
        int bg = hover ? 0xFF4A4A4A : 0xFF333333;
        int border = hover ? 0xFFFFFFFF : 0xFF8A8A8A;
        graphics.fill(closeX - 1, closeY - 1, closeX + closeW + 1, closeY + closeH + 1, border);
        graphics.fill(closeX, closeY, closeX + closeW, closeY + closeH, bg);
        String label = "Close";
        int textX = closeX + (closeW - this.font.width(label)) / 2;
        int textY = closeY + 6;
        graphics.drawString(this.font, label, textX, textY, 0xFFFFFFFF, true);
    }

    /**
     * Handles left clicks only, in this order: option buttons in partner mode, then Give All, then
     * Close. The first hit ends the handler.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Partner mode is checked again here, so the option grid only takes clicks while that
        // panel is the one being drawn.
        if (button == 0 && isPartnerConversation()) {
            for (int i = 0; i < currentOptions.length; i++) {
                int col = i % 2;
                int row = i / 2;
                int bx = optionX + col * 184;
                int by = optionY + row * 28;
                if (mouseX >= bx && mouseX < bx + optionW && mouseY >= by && mouseY < by + optionH) {
                    DialogueOption selected = currentOptions[i];
                    partnerDialogue = selected.response();

                    // Only options with a non-blank command send one, and only when a player and
                    // network connection exist. The displayed response changes either way.
                    if (selected.hasCommand() && Minecraft.getInstance().player != null && Minecraft.getInstance().player.connection != null) {
                        Minecraft.getInstance().player.connection.sendCommand(selected.command());
                    }

                    return true;
                }
            }
        }

        // These are the same conditions under which the mission renderer draws Give All:
        // friendship below maximum and an active task. A click can therefore not hit stale
        // coordinates from another mode.
        if (button == 0 && sierra.getFriendship() < GirlfriendEntity.MAX_FRIENDSHIP && sierra.getActiveTask() != null
                && mouseX >= giveX && mouseX < giveX + giveW
                && mouseY >= giveY && mouseY < giveY + giveH) {
            if (Minecraft.getInstance().player != null && Minecraft.getInstance().player.connection != null) {
                Minecraft.getInstance().player.connection.sendCommand("girlfriend giveall");
            }
            return true;
        }

        // The Close rectangle comes from init, so it is valid even before the first frame.
        if (button == 0 && mouseX >= closeX && mouseX < closeX + closeW && mouseY >= closeY && mouseY < closeY + closeH) {
            this.onClose();
            return true;
        }

        return false;
    }

    /**
     * Returns the nearest living best-friend entity within 10 blocks that is neither
     * interaction-locked nor waiting on an apology. It returns null if there is none or the entity
     * has no level. Several methods call it, and each call runs a new world query.
     */
    private BestFriendEntity findNearbyBestFriend() {
        if (sierra == null || sierra.level() == null) {
            return null;
        }

        // The box inflated by 10 only narrows the search. The exact squared-distance test below
        // removes the box corners that lie farther than 10 blocks.
        AABB area = sierra.getBoundingBox().inflate(10.0D);
        // The predicate compares squared distance against 10 × 10 = 100, which avoids taking a
        // square root.
        List<BestFriendEntity> bestFriends = sierra.level().getEntitiesOfClass(
                BestFriendEntity.class,
                area,
                candidate -> candidate.isAlive()
                        && candidate.distanceToSqr(sierra) <= 10.0D * 10.0D
                        && !candidate.isInteractionLocked()
                        && !candidate.hasPendingApology()
        );

        if (bestFriends.isEmpty()) {
            return null;
        }

        // A linear scan for the smallest squared distance. When two are equally close, the first
        // one found is kept.
        BestFriendEntity closest = null;
        double bestDistance = Double.MAX_VALUE;
        for (BestFriendEntity bestFriend : bestFriends) {
            double distance = bestFriend.distanceToSqr(sierra);
            if (distance < bestDistance) {
                bestDistance = distance;
                closest = bestFriend;
            }
        }

        return closest;
    }

    private void drawWrapped(GuiGraphics graphics, String text, int x, int y, int maxWidth, int color) {
        for (FormattedCharSequence line : this.font.split(Component.literal(text), maxWidth)) {
            graphics.drawString(this.font, line, x, y, color, false);
            y += 11;
        }
    }

    /**
     * Converts game ticks (20 per second) to "m:ss", rounding up to a whole second.
     */
    private String formatTicksAsTime(int ticks) {
        // Adding 19 before dividing rounds up. For example, 1 tick gives 1 second and 1201 ticks
        // gives 61 seconds, or "1:01". Negative input clamps to 0, which gives "0:00".
        int totalSeconds = Math.max(0, (ticks + 19) / 20);
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
    }

    /**
     * Maps the relationship status string to a line by exact comparison. Any status not listed
     * gets the partner line.
     */
    private String getMainLine() {
        String status = sierra.getRelationshipStatus();
        if ("Stranger".equals(status)) return "I don't know you very well yet.";
        if ("Acquaintance".equals(status)) return "Thanks for talking to me.";
        if ("Friend".equals(status)) return "I'm glad you're here.";
        if ("Close Friend".equals(status)) return "I trust you more now.";
        if ("Girlfriend".equals(status)) return "You mean a lot to me.";
        return "I'm happy we're partners.";
    }

    /**
     * Friendship below 25 is checked first. The maximum-friendship case points the player to the
     * Partner Menu, and everything in between gets the no-mission line.
     */
    private String getNoTaskLine() {
        if (sierra.getFriendship() < 25) return "Bring me small gifts so I can get to know you better.";
        if (sierra.getFriendship() >= GirlfriendEntity.MAX_FRIENDSHIP) return "Open Conversation from the Partner Menu to talk with her.";
        return "I don't have a mission ready yet. Talk to me again.";
    }

    /**
     * A question label, the reply shown when it is clicked, and an optional chat command sent on
     * click.
     */
    private record DialogueOption(String label, String response, String command) {
        /**
         * The two-argument form stores an empty command, which hasCommand treats as no command.
         */
        DialogueOption(String label, String response) {
            this(label, response, "");
        }

        /**
         * A command counts only when it is non-null and not blank.
         */
        boolean hasCommand() {
            return command != null && !command.isBlank();
        }
    }
}

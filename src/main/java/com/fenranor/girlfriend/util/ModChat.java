/*
 * Builds colored chat lines for a player, each led by an icon and then either a speaker name or a
 * category label. Direct senders such as warning, gift or girl pick a fixed style. The auto,
 * action and context senders sort free text by keyword tests run in a fixed order, so the first
 * rule that matches decides the style. Every non-empty result is built by speaker or labeled and
 * then passes through send. Send drops null players and components that render as empty text,
 * which is how text classified as muted goes unsent.
 */
package com.fenranor.girlfriend.util;

import com.fenranor.girlfriend.entity.GirlfriendEntity;

import java.util.Comparator;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public final class ModChat {
    /**
     * Private constructor keeps the class a holder of static helpers only.
     */
    private ModChat() {}

    /**
     * Each NAME/LABEL and TEXT pair gives the color of the leading icon plus name or label, and
     * the color of the message body, for one chat category.
     */
    public static final ChatFormatting PLAYER_NAME = ChatFormatting.GREEN;
    public static final ChatFormatting PLAYER_TEXT = ChatFormatting.WHITE;

    public static final ChatFormatting GIRL_NAME = ChatFormatting.LIGHT_PURPLE;
    public static final ChatFormatting GIRL_TEXT = ChatFormatting.WHITE;

    public static final ChatFormatting MALE_NAME = ChatFormatting.AQUA;
    public static final ChatFormatting MALE_TEXT = ChatFormatting.GRAY;

    public static final ChatFormatting SYSTEM_LABEL = ChatFormatting.DARK_GRAY;
    public static final ChatFormatting SYSTEM_TEXT = ChatFormatting.GRAY;

    public static final ChatFormatting WARNING_LABEL = ChatFormatting.RED;
    public static final ChatFormatting WARNING_TEXT = ChatFormatting.WHITE;

    public static final ChatFormatting GIFT_LABEL = ChatFormatting.GOLD;
    public static final ChatFormatting GIFT_TEXT = ChatFormatting.LIGHT_PURPLE;

    public static final ChatFormatting DOUBT_LABEL = ChatFormatting.DARK_PURPLE;
    public static final ChatFormatting DOUBT_TEXT = ChatFormatting.LIGHT_PURPLE;

    public static final ChatFormatting SUSPICIOUS_LABEL = ChatFormatting.BLUE;
    public static final ChatFormatting SUSPICIOUS_TEXT = ChatFormatting.AQUA;

    public static final ChatFormatting PATIENCE_LABEL = ChatFormatting.YELLOW;
    public static final ChatFormatting PATIENCE_TEXT = ChatFormatting.WHITE;

    public static final ChatFormatting FRIENDSHIP_LABEL = ChatFormatting.GREEN;
    public static final ChatFormatting FRIENDSHIP_TEXT = ChatFormatting.LIGHT_PURPLE;

    public static final ChatFormatting EQUIPMENT_LABEL = ChatFormatting.GOLD;
    public static final ChatFormatting EQUIPMENT_TEXT = ChatFormatting.WHITE;

    public static final ChatFormatting MINING_LABEL = ChatFormatting.DARK_AQUA;
    public static final ChatFormatting MINING_TEXT = ChatFormatting.GRAY;

    /**
     * Uses the player-aware classifier, so a recognized fixed companion line is credited to the
     * nearest owned companion's name rather than the generic Partner.
     */
    public static void auto(Player player, String message) {
        send(player, autoComponent(player, message));
    }

    public static void system(Player player, String message) {
        send(player, labeled("◆", "System", SYSTEM_LABEL, message, SYSTEM_TEXT));
    }

    /**
     * Shares the System label with system() and differs only in its check-mark icon and
     * green/white colors.
     */
    public static void success(Player player, String message) {
        send(player, labeled("✓", "System", ChatFormatting.GREEN, message, ChatFormatting.WHITE));
    }

    public static void warning(Player player, String message) {
        send(player, labeled("⚠", "Warning", WARNING_LABEL, message, WARNING_TEXT));
    }

    public static void player(Player player, String playerName, String message) {
        send(player, speaker("➤", playerName, PLAYER_NAME, message, PLAYER_TEXT));
    }

    public static void girl(Player player, String girlName, String message) {
        send(player, speaker("♥", girlName, GIRL_NAME, message, GIRL_TEXT));
    }

    public static void male(Player player, String maleName, String message) {
        send(player, speaker("✦", maleName, MALE_NAME, message, MALE_TEXT));
    }

    /**
     * Uses the speaker layout, so the male character's name is shown, but in the red/white warning
     * colors instead of the male colors.
     */
    public static void revenge(Player player, String maleName, String message) {
        send(player, speaker("⚠", maleName, WARNING_LABEL, message, WARNING_TEXT));
    }

    public static void gift(Player player, String message) {
        send(player, labeled("✦", "Gift", GIFT_LABEL, message, GIFT_TEXT));
    }

    public static void doubt(Player player, String message) {
        send(player, labeled("❤", "Doubt", DOUBT_LABEL, message, DOUBT_TEXT));
    }

    public static void suspicious(Player player, String message) {
        send(player, labeled("✦", "Suspicious", SUSPICIOUS_LABEL, message, SUSPICIOUS_TEXT));
    }

    public static void patience(Player player, String message) {
        send(player, labeled("⌛", "Patience", PATIENCE_LABEL, message, PATIENCE_TEXT));
    }

    public static void friendship(Player player, String message) {
        send(player, labeled("♥", "Friendship", FRIENDSHIP_LABEL, message, FRIENDSHIP_TEXT));
    }

    public static void equipment(Player player, String message) {
        send(player, labeled("⚔", "Equipment", EQUIPMENT_LABEL, message, EQUIPMENT_TEXT));
    }

    public static void mining(Player player, String message) {
        send(player, labeled("⛏", "Mining", MINING_LABEL, message, MINING_TEXT));
    }

    /**
     * Classifies without a player, so recognized fixed companion lines are credited to "Partner"
     * even though a player is available.
     */
    public static void action(Player player, String message) {
        send(player, autoComponent(message));
    }

    public static void girlContext(Player player, String girlName, String message) {
        send(player, girlContextComponent(girlName, message));
    }

    public static void maleContext(Player player, String maleName, String message) {
        send(player, maleContextComponent(maleName, message));
    }

    private static Component girlContextComponent(String girlName, String message) {
        if (message == null || message.isEmpty()) {
            return Component.empty();
        }
        // The leading "Name: " is stripped so the name is not shown twice. Stripping needs the
        // exact case and a following space, while the prefix test below accepts "name:" in any
        // case.
        String cleaned = stripSpeakerPrefix(message, girlName);
        String lower = message.toLowerCase();
        String cleanedLower = cleaned.toLowerCase();

        if (lower.startsWith((safe(girlName) + ":").toLowerCase()) || startsLikeCharacterLine(cleanedLower)) {
            return speaker("♥", girlName, GIRL_NAME, cleaned, GIRL_TEXT);
        }

        // All keyword tests are substring matches on the lower-cased raw message, not on the
        // stripped text.
        if (lower.contains("doubt")) {
            return labeled("❤", "Doubt", DOUBT_LABEL, message, DOUBT_TEXT);
        }
        if (lower.contains("assigned male") || lower.contains("suspicious") || lower.contains("confront")
                || lower.contains(" male ") || lower.contains("male character") || lower.contains("visit")) {
            return labeled("✦", "Suspicious", SUSPICIOUS_LABEL, message, SUSPICIOUS_TEXT);
        }
        if (lower.contains("gift") || lower.contains("heart bloom") || lower.contains("diamond")
                || lower.contains("emerald")) {
            return labeled("✦", "Gift", GIFT_LABEL, message, GIFT_TEXT);
        }
        if (lower.contains("weapon") || lower.contains("armor") || lower.contains("equipped")
                || lower.contains("unequipped") || lower.contains("slot") || lower.contains("sword")
                || lower.contains("axe")) {
            return labeled("⚔", "Equipment", EQUIPMENT_LABEL, message, EQUIPMENT_TEXT);
        }
        if (lower.contains("mine") || lower.contains("mining") || lower.contains("cave") || lower.contains("pickaxe")) {
            return labeled("⛏", "Mining", MINING_LABEL, message, MINING_TEXT);
        }
        return autoComponent(message);
    }

    /**
     * Order matters here. A player's "you confront ..." action is caught before the suspicious
     * test would claim it. Hostile phrases give a red speaker line before the generic suspicious
     * label. Only then do speech cues give a normal male speaker line, and anything left goes to
     * autoComponent.
     */
    private static Component maleContextComponent(String maleName, String message) {
        if (message == null || message.isEmpty()) {
            return Component.empty();
        }
        String cleaned = stripSpeakerPrefix(message, maleName);
        String lower = message.toLowerCase();
        String cleanedLower = cleaned.toLowerCase();

        if (lower.startsWith("you confront ")) {
            return labeled("➤", "Player", PLAYER_NAME, message, PLAYER_TEXT);
        }
        if (lower.contains("murderer") || lower.contains("deserved better") || lower.contains("wanted this fight")) {
            return speaker("⚠", maleName, WARNING_LABEL, cleaned, WARNING_TEXT);
        }
        if (lower.contains("suspicious") || lower.contains("confront")) {
            return labeled("✦", "Suspicious", SUSPICIOUS_LABEL, message, SUSPICIOUS_TEXT);
        }
        // Apart from "bro", which matches anywhere in the stripped line, these cues are prefix
        // tests.
        if (lower.startsWith((safe(maleName) + ":").toLowerCase())
                || startsLikeCharacterLine(cleanedLower)
                || cleanedLower.contains("bro")
                || cleanedLower.startsWith("looks like")
                || cleanedLower.startsWith("okay")
                || cleanedLower.startsWith("fine")
                || cleanedLower.startsWith("stop")
                || cleanedLower.startsWith("let me")) {
            return speaker("✦", maleName, MALE_NAME, cleaned, MALE_TEXT);
        }
        return autoComponent(message);
    }

    private static boolean startsLikeCharacterLine(String lower) {
        return lower.startsWith("i ")
                || lower.startsWith("i'm ")
                || lower.startsWith("i’ll ")
                || lower.startsWith("i'll ")
                || lower.startsWith("i need")
                || lower.startsWith("i can't")
                || lower.startsWith("i cannot")
                || lower.startsWith("my ")
                || lower.startsWith("that's ")
                || lower.startsWith("that ")
                || lower.startsWith("there is ")
                || lower.startsWith("this ")
                || lower.startsWith("you're ")
                || lower.startsWith("you’re ")
                || lower.startsWith("please ")
                || lower.startsWith("ow")
                || lower.startsWith("don't ")
                || lower.startsWith("dont ")
                || lower.startsWith("she ")
                || lower.startsWith("not everything")
                || lower.startsWith("give me")
                || lower.startsWith("chill")
                || lower.startsWith("hey")
                || lower.startsWith("then ");
    }

    /**
     * With a null or blank name the message is returned as is. Otherwise the trimmed name plus ":
     * " is removed only when it opens the message exactly, e.g. ("Ava: hi", "Ava") gives "hi".
     */
    private static String stripSpeakerPrefix(String message, String speakerName) {
        String name = safe(speakerName).trim();
        if (name.isEmpty()) {
            return message;
        }
        String prefix = name + ": ";
        if (message.startsWith(prefix)) {
            return message.substring(prefix.length());
        }
        return message;
    }

    /**
     * The only difference from the player-less overload is that fixed companion lines get the
     * nearest owned companion's name. Everything else falls through to that overload, which would
     * call the speaker "Partner".
     */
    public static Component autoComponent(Player player, String message) {
        if (message == null || message.isEmpty()) {
            return Component.empty();
        }
        String lower = message.toLowerCase();

        Component knownGirlLine = knownGirlLineComponent(player, message, lower);
        if (knownGirlLine != null) {
            return knownGirlLine;
        }
        return autoComponent(message);
    }

    /**
     * Rule order decides the category. Follow/stay notices become spoken companion lines before
     * any keyword test. Muted doubt notices return an empty component, so send drops them; e.g.
     * "Doubt set to 50." is never shown. Warning words win over later keywords, so "You cannot
     * equip that." becomes a Warning, not Equipment or Player. Unlike the girl context, mining is
     * tested before equipment, so "pickaxe" lands in Mining.
     */
    public static Component autoComponent(String message) {
        if (message == null || message.isEmpty()) {
            return Component.empty();
        }
        Component followStayGirlLine = followStayGirlComponent(message);
        if (followStayGirlLine != null) {
            return followStayGirlLine;
        }
        String lower = message.toLowerCase();

        Component knownGirlLine = knownGirlLineComponent(message, lower);
        if (knownGirlLine != null) {
            return knownGirlLine;
        }

        if (isMutedDoubtNotice(lower)) {
            return Component.empty();
        }
        if (isWarning(lower)) {
            return labeled("⚠", "Warning", WARNING_LABEL, message, WARNING_TEXT);
        }
        if (lower.contains("doubt")) {
            return labeled("❤", "Doubt", DOUBT_LABEL, message, DOUBT_TEXT);
        }
        if (lower.contains("suspicious") || lower.contains("confront") || lower.contains("assigned male") || lower.contains("male character") || lower.contains("visit")) {
            return labeled("✦", "Suspicious", SUSPICIOUS_LABEL, message, SUSPICIOUS_TEXT);
        }
        if (lower.contains("gift") || lower.contains("heart bloom") || lower.contains("diamond") || lower.contains("emerald")) {
            return labeled("✦", "Gift", GIFT_LABEL, message, GIFT_TEXT);
        }
        if (lower.contains("patience")) {
            return labeled("⌛", "Patience", PATIENCE_LABEL, message, PATIENCE_TEXT);
        }
        if (lower.contains("friendship") || lower.contains("relationship")) {
            return labeled("♥", "Friendship", FRIENDSHIP_LABEL, message, FRIENDSHIP_TEXT);
        }
        if (lower.contains("mine") || lower.contains("mining") || lower.contains("cave") || lower.contains("pickaxe")) {
            return labeled("⛏", "Mining", MINING_LABEL, message, MINING_TEXT);
        }
        if (lower.contains("weapon") || lower.contains("armor") || lower.contains("equipped") || lower.contains("unequipped") || lower.contains("slot") || lower.contains("sword") || lower.contains("axe")) {
            return labeled("⚔", "Equipment", EQUIPMENT_LABEL, message, EQUIPMENT_TEXT);
        }
        // Reached only when no keyword above matched, so it catches plain second-person action
        // text.
        if (lower.startsWith("you ") || lower.startsWith("you:")) {
            return labeled("➤", "Player", PLAYER_NAME, message, PLAYER_TEXT);
        }

        // A "Name: line" split is accepted only if ": " appears at index 1 to 32. E.g. "Steve:
        // hello" has colon 5, giving speaker "Steve" and line "hello". A colon at index 0 or past
        // 32 falls through to System.
        int colon = message.indexOf(": ");
        if (colon > 0 && colon <= 32) {
            String speaker = message.substring(0, colon).trim();
            String line = message.substring(colon + 2);
            return speaker("•", speaker, ChatFormatting.WHITE, line, ChatFormatting.GRAY);
        }

        return labeled("◆", "System", SYSTEM_LABEL, message, SYSTEM_TEXT);
    }

    /**
     * Returns null for "not a known line" so the caller can fall through to other rules.
     */
    private static Component knownGirlLineComponent(Player player, String message, String lower) {
        if (!isKnownGirlLine(lower)) {
            return null;
        }
        String name = findOwnedGirlName(player);
        return speaker("♥", name, GIRL_NAME, message, GIRL_TEXT);
    }

    private static Component knownGirlLineComponent(String message, String lower) {
        if (!isKnownGirlLine(lower)) {
            return null;
        }
        return speaker("♥", "Partner", GIRL_NAME, message, GIRL_TEXT);
    }

    /**
     * Requires whole-message equality after lower-casing. Any extra word, spacing or punctuation
     * change makes the line unknown.
     */
    private static boolean isKnownGirlLine(String lower) {
        return lower.equals("ow... why did you do that? i need some space.")
                || lower.equals("please stop. i don't want to fight with you.")
                || lower.equals("that really hurt... i trusted you.")
                || lower.equals("you're scaring me. please leave me alone.")
                || lower.equals("this is your last chance. don't hurt me again.")
                || lower.equals("i'm done. i can't do this anymore. we're just friends now.")
                || lower.equals("please stop. you're pushing me away.")
                || lower.equals("i barely recognize you anymore...")
                || lower.equals("i don't want anything to do with you anymore.")
                || lower.equals("don't talk to me right now. i'm upset.")
                || lower.equals("i'm okay now... just please be careful with me.");
    }

    /**
     * Searches a box around the player's block inflated by 64 blocks on each side, keeps
     * companions for which isOwnedBy(player) holds, and picks the closest by squared distance,
     * which keeps the same order without a square root. Falls back to "Partner" when there is no
     * player, no level or no match.
     */
    private static String findOwnedGirlName(Player player) {
        if (player == null || player.level() == null) {
            return "Partner";
        }
        GirlfriendEntity girl = player.level()
                .getEntitiesOfClass(GirlfriendEntity.class, new AABB(player.blockPosition()).inflate(64.0),
                        entity -> entity.isOwnedBy(player))
                .stream()
                .min(Comparator.comparingDouble(entity -> entity.distanceToSqr(player)))
                .orElse(null);
        return girl == null ? "Partner" : girl.getCompanionName();
    }

    /**
     * Covers status notices that the auto paths suppress. Direct calls to doubt() are not affected
     * and still send.
     */
    private static boolean isMutedDoubtNotice(String lower) {
        return lower.startsWith("doubt set to ")
                || lower.equals("doubt is at 100.")
                || lower.contains("doubt has started")
                || lower.contains("you ignored the suspicious situation");
    }

    private static Component followStayGirlComponent(String message) {
        String lower = message.toLowerCase();
        String trimmed = message.trim();
        String girlName = null;
        String spokenLine = null;
        if (lower.endsWith(" will follow you.")) {
            girlName = trimmed.substring(0, trimmed.length() - " will follow you.".length()).trim();
            spokenLine = "I will follow you.";
        } else if (lower.endsWith(" will stay here.")) {
            girlName = trimmed.substring(0, trimmed.length() - " will stay here.".length()).trim();
            spokenLine = "I'm staying here.";
        } else if (lower.endsWith(" stopped following you.")) {
            girlName = trimmed.substring(0, trimmed.length() - " stopped following you.".length()).trim();
            spokenLine = "I'll stop following you.";
        } else {
            // The release phrase may appear anywhere after a name, not only at the end. E.g. "Ava
            // is released from stay mode." has index 3, giving "Ava".
            int releasedIndex = lower.indexOf(" is released from stay mode.");
            if (releasedIndex > 0) {
                girlName = trimmed.substring(0, releasedIndex).trim();
                spokenLine = "I'll start moving again.";
            }
        }

        // Null means no pattern matched or the name is blank, which lets autoComponent continue
        // with its other rules.
        if (girlName == null || girlName.isEmpty() || spokenLine == null) {
            return null;
        }
        return speaker("♥", girlName, GIRL_NAME, spokenLine, GIRL_TEXT);
    }

    /**
     * Broad substrings such as "cannot", "can't" and "upset" send any text containing them to
     * Warning, because this test runs before every other category.
     */
    private static boolean isWarning(String lower) {
        return lower.contains("murderer")
                || lower.contains("monster")
                || lower.contains("killed")
                || lower.contains("wrong with you")
                || lower.contains("refuses")
                || lower.contains("upset")
                || lower.contains("cannot")
                || lower.contains("can't")
                || lower.contains("not yours")
                || lower.contains("not ready")
                || lower.contains("too much magic")
                || lower.contains("doesn't need")
                || lower.contains("not now");
    }

    /**
     * Renders "icon Name: message", with icon and name in nameColor and the separator in dark
     * gray. A null name or message renders as an empty string.
     */
    private static MutableComponent speaker(String icon, String name, ChatFormatting nameColor, String message, ChatFormatting messageColor) {
        return Component.literal(icon + " ").withStyle(nameColor)
                .append(Component.literal(safe(name)).withStyle(nameColor))
                .append(Component.literal(": ").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal(safe(message)).withStyle(messageColor));
    }

    /**
     * Renders "icon Label » message". The label is used as given, so callers must pass a non-null
     * label.
     */
    private static MutableComponent labeled(String icon, String label, ChatFormatting labelColor, String message, ChatFormatting messageColor) {
        return Component.literal(icon + " ").withStyle(labelColor)
                .append(Component.literal(label).withStyle(labelColor))
                .append(Component.literal(" » ").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal(safe(message)).withStyle(messageColor));
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }

    /**
     * getString flattens the component to plain text. Speaker and labeled output always contain
     * the icon, so only Component.empty() results from the classifiers are dropped here.
     */
    private static void send(Player player, Component component) {
        if (player == null || component == null || component.getString().isEmpty()) {
            return;
        }
        player.sendSystemMessage(component);
    }
}

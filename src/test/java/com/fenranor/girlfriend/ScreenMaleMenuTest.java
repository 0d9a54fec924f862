/*
 * Tests the best friend menu and conversation screens through the example's text commands. Each
 * test makes a Partner, starts the male visit, waits, runs any setup commands and then opens the
 * menu, checking the text dump that the "screen" command prints. clickText finds a label's
 * position in that dump and clicks there, so a test asserts on the command the click printed
 * rather than on screen state. Suspicion and doubt, set by admin commands, choose which rows the
 * menu shows.
 */
package com.fenranor.girlfriend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

// Right-clicking the assigned male opens BestFriendMenuScreen, its Conversation row BestFriendConversationScreen.
class ScreenMaleMenuTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts in its own new world.
     */
    private final TestWorld world = new TestWorld();

    // Clicks the drawn text that reads exactly label in the open screen; returns what the click printed.
    private String clickText(String label) {
        // Pattern.quote keeps symbols in labels, such as ✦, ⚠ or the ? in a question, literal;
        // find takes the first match in the dump.
        Matcher at = Pattern.compile("text (\\d+),(\\d+) \"" + Pattern.quote(label) + "\"").matcher(world.text("screen"));
        assertTrue(at.find(), "no \"" + label + "\" on screen");
        // The click lands two units right of and below the text's reported corner: text at 40,60
        // is clicked at 42 62.
        return world.text("click " + (Integer.parseInt(at.group(1)) + 2) + " " + (Integer.parseInt(at.group(2)) + 2));
    }

    // The Partner's assigned male, introduced and walked up to her; then the menu is opened on him.
    private String openMenu(String... before) {
        world.partner();
        world.run("/girlfriend malevisitstart", "tick 1", "use best_friend");
        assertEquals("No screen open", world.text("screen"), "the menu stays shut until he has met her");
        world.run("tick 100");
        world.run(before);
        world.run("use best_friend");
        return world.text("screen");
    }

    @Test
    void theMenuShowsSuspicionAndTellsHimToLeave() {
        String menu = openMenu();

        assertTrue(menu.contains("(BestFriendMenuScreen") && menu.contains("\"Suspicious\"") && menu.contains("✦  Conversation"), menu);
        assertFalse(menu.contains("Confront"), menu);
        // The click prints the command and also closes the menu, which the next line checks.
        assertTrue(clickText("✦  Tell him to leave").contains("[command] /girlfriend maletellleave"));
        assertEquals("No screen open", world.text("screen"));
    }

    @Test
    void atFullSuspicionItOffersConfrontAndIgnoreSuspicion() {
        String menu = openMenu("/girlfriend suspicionset 100");

        assertTrue(menu.contains("\"100/100\"") && menu.contains("⚠  Confront"), menu);
        assertFalse(menu.contains("Tell him to leave"), menu);
        assertTrue(clickText("✦  Ignore Suspicion").contains("[command] /girlfriend maleignoresuspicion"));
    }

    @Test
    void withDoubtTheBarShowsDoubtAndOnlyConversationIsLeft() {
        String menu = openMenu("/girlfriend doubtset 40", "tick 1");

        assertTrue(menu.contains("\"Doubt\"") && menu.contains("\"40/100\"") && menu.contains("✦  Conversation"), menu);
        assertFalse(menu.contains("Tell him to leave") || menu.contains("Confront"), menu);
    }

    @Test
    void conversationAnswersTheQuestionClicked() {
        openMenu();
        clickText("✦  Conversation");
        String before = world.text("screen");
        assertTrue(before.contains("(BestFriendConversationScreen") && before.contains("\"Him:\""), before);

        clickText("How do you know her?");
        assertNotEquals(before, world.text("screen"));
    }
}

/*
 * Opens the talent tree with the Heart Amulet and drives it by clicking labels found in the
 * "screen" text dump. Each test checks both the chat output and the Partner's talent state that
 * the clicks change. clickText matches the first line reading the label and clicks two units
 * inside its corner, as in the male menu tests.
 */
package com.fenranor.girlfriend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenranor.girlfriend.entity.GirlfriendEntity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

// The Heart Amulet opens PartnerTalentTreeScreen; its clicks send talentmissionsreroll and talentunlock.
class ScreenTalentTreeTest {
    private final TestWorld world = new TestWorld();

    // Clicks the drawn text that reads exactly label in the open screen; returns what the click printed.
    private String clickText(String label) {
        Matcher at = Pattern.compile("text (\\d+),(\\d+) \"" + Pattern.quote(label) + "\"").matcher(world.text("screen"));
        assertTrue(at.find(), "no \"" + label + "\" on screen");
        return world.text("click " + (Integer.parseInt(at.group(1)) + 2) + " " + (Integer.parseInt(at.group(2)) + 2));
    }

    @Test
    void theAmuletOpensTheTreeAndANodeClickUnlocksATalentOnlyWithAPoint() {
        GirlfriendEntity partner = world.partner();
        world.run("give heart_amulet", "useitem");
        assertTrue(world.text("screen").contains("(PartnerTalentTreeScreen"));

        // With no points the first ❤ node only prints a refusal; after talentpointsset 1 the same
        // click sends the unlock for companionship 1 and spends that one point.
        assertTrue(clickText("❤").contains("You need 1 Talent Point to unlock a talent."));
        world.run("/girlfriend talentpointsset 1");
        assertTrue(clickText("❤").contains("[command] /girlfriend talentunlock companionship 1"));

        assertTrue(partner.hasTalentUnlocked("companionship", 1));
        assertEquals(0, partner.getTalentPoints());
    }

    @Test
    void withoutAPartnerTheAmuletOpensNothing() {
        world.spawnGirl();

        // The amulet is only given here; the refusal comes from the useitem call on the next line.
        world.run("give heart_amulet");
        assertTrue(world.text("useitem").endsWith("You need a Partner to open talents."));
        assertEquals("No screen open", world.text("screen"));
    }

    @Test
    void rerollOnTheMissionsTabShowsTheNextMissionSet() {
        GirlfriendEntity partner = world.partner();
        world.run("give heart_amulet", "useitem");
        clickText("▣ Missions");
        String before = world.text("screen");

        assertTrue(clickText("⟳ Reroll Missions").contains("[command] /girlfriend talentmissionsreroll"));
        // One reroll leaves the set index at 1, and the whole dump must then differ from before.
        assertEquals(1, partner.getTalentMissionRerollSetIndex());
        assertNotEquals(before, world.text("screen"));
    }
}

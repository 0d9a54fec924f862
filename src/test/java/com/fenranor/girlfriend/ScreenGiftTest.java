package com.fenranor.girlfriend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenranor.girlfriend.entity.GirlfriendEntity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

// Client side: the Partner menu's "❤ Gifts" (GirlfriendGiftScreen) and, at Doubt 100, "⚠ The Truth".
class ScreenGiftTest {
    private final TestWorld world = new TestWorld();
    private final GirlfriendEntity partner = world.partner();

    // Clicks the drawn text that reads exactly label in the open screen; returns what the click printed.
    private String clickText(String label) {
        // The quoted label matches symbols and double spaces exactly.
        Matcher at = Pattern.compile("text (\\d+),(\\d+) \"" + Pattern.quote(label) + "\"").matcher(world.text("screen"));
        assertTrue(at.find(), "no \"" + label + "\" on screen");
        // Adding 2 to each coordinate lands inside the label, not on its top-left corner.
        return world.text("click " + (Integer.parseInt(at.group(1)) + 2) + " " + (Integer.parseInt(at.group(2)) + 2));
    }

    // Sneak + empty-hand right-click opens the Partner menu.
    private String openPartnerMenu() {
        // Slot 8 is never filled, so the hand is empty.
        world.run("hold 8", "sneak on", "use girlfriend");
        return world.text("screen");
    }

    @Test
    void aGiftDraggedOntoAHeartSlotLowersDoubt() {
        world.run("/girlfriend doubtset 50", "give dirt", "give diamond");
        // Below Doubt 100 the menu has no Truth entry.
        assertFalse(openPartnerMenu().contains("The Truth"));
        clickText("❤  Gifts");
        assertTrue(world.text("screen").contains("(GirlfriendGiftScreen"));

        // Hotbar slots 0 and 1 are drawn from (237,280) and (255,280); the first heart slot spans (278,141)-(298,161).
        assertEquals("", world.text("drag 245 288 288 150"), "dirt is no gift");
        // The command carries her entity id, heart slot 0 and inventory slot 1.
        assertTrue(world.text("drag 263 288 288 150").contains("[command] /girlfriend partnergiftslot " + partner.getId() + " 0 1 "));

        assertTrue(partner.getDoubt() < 50, "doubt " + partner.getDoubt());
        assertTrue(world.game.player.getInventory().getItem(1).isEmpty());
    }

    @Test
    void atDoubtOneHundredThePartnerMenuOffersTheTruth() {
        world.run("/girlfriend doubtset 100");
        // At Doubt 100 the menu offers the Truth, and clicking it starts the scene.
        assertTrue(openPartnerMenu().contains("\"Doubt is at 100\""));

        assertTrue(clickText("⚠  The Truth").contains("[command] /girlfriend doubttruth"));
        assertTrue(partner.isDoubtTruthSceneActive());
    }
}

/*
 * Each test sets up the scene with text actions and ticks so a frame is drawn, then compares the
 * lines of the hud action.
 */
package com.fenranor.girlfriend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenranor.girlfriend.entity.GirlfriendEntity;

import org.junit.jupiter.api.Test;

// RelationshipHud shows the panel of the companion in the crosshair and a change popup after a gift.
class ClientHudTest {
    private final TestWorld world = new TestWorld();

    @Test
    void lookingAtHerShowsHerPanel() {
        GirlfriendEntity girl = world.spawnGirl();
        world.run("tp 5 64 5", "look girlfriend", "tick 1");

        // At 0 friendship her status is Stranger.
        assertEquals(girl.getCompanionName() + " ❤ Stranger\n0/100", world.text("hud"));
    }

    @Test
    void aGiftPopsUpTheChangeWhileLookingElsewhere() {
        world.spawnGirl();
        world.run("summon villager -3 0", "look villager", "give golden_apple", "use girlfriend", "tick 1");

        // A golden apple shows here as 2 out of 100 with a +2 popup, even though a villager is in
        // the crosshair instead of her.
        assertTrue(world.text("hud").endsWith("2/100\n+2"), world.text("hud"));
        world.run("tick 80");
        assertTrue(world.text("hud").endsWith("+2"), "the popup lasts 85 ticks, however many frames they draw");
    }
}

/*
 * Plays each menu as a player would: text actions press keys, right-click the companion, press
 * buttons by label and dump the open screen. The assertions read that text, the commands the
 * buttons sent, and her state on the server. Each test method gets its own JUnit instance and so a
 * fresh world, with the player an op unless the test lowers the level.
 */
package com.fenranor.girlfriend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenranor.girlfriend.entity.GirlfriendEntity;

import org.junit.jupiter.api.Test;

// The spawn control screen (key H), the conversation screen, right-click routing, the Partner menu
// and the Partner conversation, all opened on the client copy of the companion.
class ClientMenuTest {
    private final TestWorld world = new TestWorld();

    /**
     * Tests match the screen's class in parentheses on the first line of the dump; empty output
     * gives an empty title.
     */
    private String screenTitle() {
        return world.text("screen").lines().findFirst().orElse("");
    }

    @Test
    void keyHOpensTheSpawnControlScreenWithOpButtons() {
        String screen = world.text("key h", "screen");
        assertTrue(screen.contains("(GirlfriendSpawnControlScreen") && screen.contains("[Spawn Girl Here]"), screen);

        world.run("press Natural Spawn");
        // The toggle's label is read back instead of assumed, so the test holds whichever default
        // the setting has, and the server's spawnstatus must agree with it.
        String label = world.text("screen").contains("Natural Spawn: ON") ? "ON" : "OFF";
        assertTrue(world.text("/girlfriend spawnstatus").contains("Natural girl spawn: " + label + "."));

        assertTrue(world.text("press Spawn Girl Here").contains("[command] /girlfriend spawngirl"));
        assertTrue(((GirlfriendEntity) world.game.entity("girlfriend")).isOwnedBy(world.game.player));
        // The spawn button closes the screen after sending its command.
        assertEquals("No screen open", world.text("screen"));
    }

    @Test
    void aNonOpSeesOnlyAPlainLabel() {
        // Permission level 0 makes the player a non-op for this test alone.
        world.game.player.setPermissionLevel(0);

        String screen = world.text("key h", "screen");
        assertTrue(screen.contains("[Natural Spawn]") && !screen.contains("Spawn Girl Here"), screen);
        // The plain label is still found by the press action, so it reports Pressed.
        assertTrue(world.text("press Natural Spawn").equals("Pressed"));
    }

    @Test
    void talkingOpensTheConversationAndTheServerAssignsTheStageTask() {
        GirlfriendEntity girl = world.spawnGirl();
        String screen = world.text("use girlfriend", "screen");
        assertTrue(screen.contains("(GirlfriendConversationScreen") && screen.contains("\"I don't know you very well yet.\"")
                && screen.contains("\"Friendship: 0/100\""), screen);
        // At 0 friendship no task is assigned. At 25 the next talk makes the server pick one, and
        // the conversation then shows its progress from 0.
        assertEquals("", girl.getActiveTaskId());

        girl.setFriendship(25.0F);
        // esc closes the first conversation before she is used again.
        screen = world.text("esc", "use girlfriend", "screen");
        assertFalse(girl.getActiveTaskId().isEmpty());
        assertTrue(screen.contains("\"Current Mission:\"") && screen.contains("\"0 / "), screen);
    }

    @Test
    void rightClickRoutingPicksHeartBloomThenDangerThenAnger() {
        GirlfriendEntity girl = world.spawnGirl();
        // The heart bloom lands in slot 0 and is held, so the healing line wins even with the
        // zombie near. After hold 1 the hand is empty and the danger line wins, with no screen
        // opened. With the zombie gone, a hit at 60 friendship makes the anger line win.
        world.run("summon zombie 3 3", "give heart_bloom");
        assertTrue(world.text("use girlfriend").contains("She doesn't need healing right now."));

        world.run("hold 1");
        String danger = world.text("use girlfriend");
        assertTrue(danger.contains(": She is scared right now!") && danger.contains("[sound] girlfriend:entity.girlfriend.scared"), danger);
        assertEquals("No screen open", world.text("screen"));

        world.game.entity("zombie").discard();
        girl.setFriendship(60.0F);
        world.run("attack girlfriend");
        assertTrue(world.text("use girlfriend").contains("Don't talk to me right now. I'm upset."));
    }

    @Test
    void sneakingOpensTheConversationBeforePartnerAndTheBusyLineWhileMining() {
        GirlfriendEntity girl = world.spawnGirl();
        world.run("give diamond", "sneak on", "use girlfriend");
        assertTrue(screenTitle().contains("(GirlfriendConversationScreen"));
        // Slot 0 still has its diamond, so the sneaking right-click opened the conversation
        // without taking a gift.
        assertEquals(1, world.game.player.getInventory().getItem(0).getCount(), "sneaking never gives a gift");

        girl.setFriendship(100.0F);
        // The pickaxe lands in slot 1 after the diamond, hence equippickaxeslot 1; hold 2 empties
        // the hand before the right-click.
        world.run("esc", "give iron_pickaxe", "/girlfriend equippickaxeslot 1", "/girlfriend mining", "hold 2");
        assertTrue(world.text("use girlfriend").contains("I'm busy looking for a cave. Please wait for me."));
        assertEquals("No screen open", world.text("screen"));
    }

    @Test
    void thePartnerMenuRunsEachRow() {
        GirlfriendEntity girl = world.partner();
        world.run("sneak on", "use girlfriend");
        assertTrue(screenTitle().contains("(GirlfriendRadialScreen"));
        assertTrue(world.text("press Follow").contains("[command] /girlfriend follow"));
        assertTrue(girl.isFollowing());

        world.run("use girlfriend", "press Stay");
        assertTrue(girl.isStaying() && !girl.isFollowing());
        for (String[] row : new String[][] {{"Conversation", "GirlfriendConversationScreen"}, {"Gifts", "GirlfriendGiftScreen"},
                {"Equipment", "GirlfriendEquipmentScreen"}}) {
            world.run("esc", "use girlfriend", "press " + row[0]);
            assertTrue(screenTitle().contains("(" + row[1]), row[0] + " -> " + screenTitle());
        }
        // The Mining row needs a pickaxe, and none is equipped in this test.
        assertFalse(world.text("esc", "use girlfriend", "screen").contains("Mining"), "no Mining row without a pickaxe");
    }

    @Test
    void thePartnerConversationOffersOptionsFromHerStateAndSendsTheMaleAway() {
        world.partner();
        // She is staying and it is raining, so the options about waiting and rain appear; with no
        // visit from the best friend, the uncomfortable option is absent.
        String talk = world.text("/girlfriend stay", "weather rain", "sneak on", "use girlfriend", "press Conversation", "screen");
        assertTrue(talk.contains("\"Are you okay waiting?\"") && talk.contains("\"It's raining.\"")
                && !talk.contains("I feel uncomfortable."), talk);
        // After the weather clears, one tick passes before the talk, and the rain option is gone.
        assertFalse(world.text("esc", "weather clear", "tick 1", "use girlfriend", "press Conversation", "screen").contains("It's raining."));

        // The best friend's visit is started, he is talked to, and 100 ticks pass; her
        // conversation then offers the option that sends him away.
        world.run("esc", "/girlfriend malevisitstart", "tick 1", "use best_friend", "tick 100");
        world.run("use girlfriend", "press Conversation");
        String out = world.text("press I feel uncomfortable.");
        assertTrue(out.contains("[command] /girlfriend partneraskmaleleave") && out.contains("Okay... I'll leave for now."), out);
    }
}

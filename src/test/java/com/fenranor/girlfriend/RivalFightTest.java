/*
 * Tests fights involving the male. Confronting him at full suspicion becomes a fight that he flees
 * and that ends his cycle, and confronting is refused until a visit tick brings suspicion to 100.
 * Killing his partner brings him after her owner, and a free best friend turns on a hitter, backs
 * off after a second hit and then wants an apology. metMale and hit set up his meeting and a paced
 * series of attacks.
 */
package com.fenranor.girlfriend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenranor.girlfriend.entity.BestFriendEntity;
import com.fenranor.girlfriend.entity.GirlfriendEntity;

import org.junit.jupiter.api.Test;

// Fights with the male, and the suspicion -> confront rule.
class RivalFightTest {
    private final TestWorld w = new TestWorld();

    // Her assigned male, met and standing by her.
    private BestFriendEntity metMale(GirlfriendEntity girl) {
        w.run("/girlfriend malevisitstart", "use best_friend", "tick 200");
        return girl.findActiveAssignedMale();
    }

    // Sword hits at the pace a player can land them.
    private String hit(String target, int times) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < times; i++) {
            // Each attack is followed by 12 ticks, and every reply is joined with a newline so
            // checks can search the whole fight.
            out.append(w.text("attack " + target, "tick 12")).append('\n');
        }
        return out.toString();
    }

    @Test
    void confrontingHimAtFullSuspicionIsAFightHeFleesAndTheCycleEnds() {
        GirlfriendEntity girl = w.partner();
        BestFriendEntity male = metMale(girl);
        w.run("/girlfriend suspicionset 100", "give diamond_sword");

        // At suspicion 100 the confront opens with his line and makes the player his target.
        String out = w.text("/girlfriend bestfriendconfront");
        assertTrue(out.contains("You confront " + male.getBestFriendName() + ": I know what you want. You want my Partner."), out);
        assertSame(w.game.player, male.getTarget());

        // Five sword hits make him give up and flee; 300 ticks later he is gone, marked defeated,
        // and a cooldown skip cannot bring him back.
        out = hit("best_friend", 5);
        assertTrue(out.contains(": Stop! That's enough... I'm leaving. You won't see me again."), out);
        w.run("tick 300");
        assertFalse(male.isAlive());
        assertTrue(girl.isAssignedMaleDefeated());
        assertTrue(w.text("/girlfriend malecooldownskip").contains("already confronted and will not return."));
    }

    @Test
    void confrontIsRefusedBelowSuspicion100AndAllowedOnceAVisitTickReachesIt() {
        GirlfriendEntity girl = w.partner();
        BestFriendEntity male = metMale(girl);
        // Progress 9 adds to the 90 already set, giving 99, one short of what a confront needs.
        w.run("/girlfriend suspicionset 90", "/girlfriend malevisitprogress 9");
        assertEquals(99, male.getSuspicion());

        assertTrue(w.text("/girlfriend bestfriendconfront").contains("is not suspicious enough to confront yet."));
        assertFalse(male.isConfrontationMode());

        // A visit tick within 100 ticks raises it to 100, and the same command now starts
        // confrontation mode.
        w.run("tick 100");
        assertEquals(100, male.getSuspicion());
        w.run("/girlfriend bestfriendconfront");
        assertTrue(male.isConfrontationMode());
    }

    @Test
    void killingHisPartnerBringsTheMaleForHerOwner() {
        GirlfriendEntity girl = w.partner();
        w.run("give diamond_sword");

        // Three sword hits kill her, and a male arrives in revenge mode aimed at her owner.
        String out = hit("girlfriend", 3);
        assertFalse(girl.isAlive());
        assertTrue(out.contains(": You murderer... what is wrong with you?"), out);
        BestFriendEntity male = (BestFriendEntity) w.game.entity("best_friend");
        assertTrue(male.isRevengeConfrontationMode());
        assertSame(w.game.player, male.getTarget());

        out = "";
        // Steps one tick at a time, at most 200, until he switches to escaping, keeping all the
        // output.
        for (int i = 0; i < 200 && !male.isConfrontationEscaping(); i++) {
            out += w.text("tick 1");
        }
        // Fall damage during the escape must not call it off, and his target is cleared; the
        // output shows the owner died.
        male.hurt(male.damageSources().fall(), 2.0F);
        out += w.text("tick 1");
        assertTrue(out.contains("Steve died") && out.contains(": She deserved better than you."), out);
        assertTrue(male.isConfrontationEscaping(), "a fall does not call off his escape");
        assertNull(male.getTarget());
    }

    @Test
    void aFreeBestFriendGetsSuspiciousNearAPartnerTurnsOnAHitterChillsAtHalfHealthAndWantsAnApology() {
        w.partner();
        w.run("give diamond_sword", "give best_friend_spawn_egg", "hold 1", "open 4 63 6", "hold 0", "/girlfriend follow");
        BestFriendEntity male = (BestFriendEntity) w.game.entity("best_friend");
        // He strolls about, so the player keeps going to him with her in tow until two of his checks (every 100 ticks)
        // find her within 10 blocks.
        for (int i = 0; i < 10 && male.getSuspicion() < 6; i++) {
            // The player is put 2 blocks from him with her following, so she ends up near him for
            // his check.
            w.run("tp " + male.getX() + " 64 " + (male.getZ() + 2), "tick 100");
        }
        assertTrue(male.getSuspicion() >= 6);

        // The first hit provokes him; the second makes him chill and drop his target.
        assertTrue(hit("best_friend", 1).contains(": Hey! What's your problem?"));
        assertTrue(male.isProvoked());
        assertTrue(hit("best_friend", 1).contains(": Chill bro, take it easy."));
        assertTrue(male.isChillMode());
        assertNull(male.getTarget());

        // 300 ticks end the chill with an Awkward mood; a use sets it to Neutral and opens the
        // apology choices, and pressing the apology takes that choice off the screen.
        w.run("tick 300");
        assertFalse(male.isChillMode());
        assertEquals("Awkward", male.getMoodStatus());
        w.run("use best_friend");
        assertEquals("Neutral", male.getMoodStatus());
        String screen = w.text("screen");
        assertTrue(screen.contains("(BestFriendConversationScreen") && screen.contains("\"I'm sorry.\"")
                && screen.contains("\"Forget it.\""), screen);
        assertEquals("Pressed", w.text("press I'm sorry."));
        assertFalse(w.text("screen").contains("I'm sorry."));
    }
}

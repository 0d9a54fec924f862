/*
 * Follows the assigned male through a partner's visit cycle. He first appears after the long first
 * wait, raises suspicion over a met visit, leaves and returns after a cooldown with suspicion
 * kept. He also leaves and comes back around a mining trip, introduces himself, and can be sent
 * away by the player or by her. The girl field is built from w, so w must stay declared above it.
 */
package com.fenranor.girlfriend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenranor.girlfriend.entity.BestFriendEntity;
import com.fenranor.girlfriend.entity.GirlfriendEntity;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

// The assigned male's visits to a Partner, meeting him, sending him away.
class RivalCycleTest {
    private final TestWorld w = new TestWorld();
    /**
     * Field initializers run in declaration order, so w exists when partner() is called, and each
     * test gets its own partner.
     */
    private final GirlfriendEntity girl = w.partner();

    /**
     * Her male who is present now, or null between visits.
     */
    private BestFriendEntity male() {
        return girl.findActiveAssignedMale();
    }

    @Test
    void heVisitsAfterTheFirstWaitBuildsSuspicionLeavesAndReturnsAfterTheCooldown() {
        // He is absent at 35900 ticks and present at 36020, so the 36000-tick first timer has run
        // out in between.
        w.run("tick 35900");
        assertNull(male());
        w.run("tick 120");
        BestFriendEntity first = male();
        assertNotNull(first);
        assertTrue(first.distanceTo(girl) < 15.0F);

        // Meeting him, then 1500 ticks: the visit ends with him gone, suspicion at 10 and a
        // cooldown over 11000 ticks.
        w.run("use best_friend", "tick 1500");
        assertFalse(first.isAlive());
        assertEquals(10, girl.getAssignedMaleSuspicion());
        assertTrue(girl.getAssignedMaleCooldownTimer() > 11000);

        // After 12000 more ticks he is back, with suspicion rising above the 10 he left with.
        w.run("tick 12000");
        assertNotNull(male());
        assertTrue(male().getSuspicion() > 10);
    }

    @Test
    void heLeavesWhileSheMinesAndComesBackAfter() {
        // He is met and has had 200 ticks to reach her before the trip starts.
        w.run("give iron_pickaxe", "/girlfriend equippickaxeslot 0", "/girlfriend malevisitstart", "use best_friend", "tick 200");
        BestFriendEntity male = male();

        String left = w.text("/girlfriend mining", "tick 600");
        assertTrue(left.contains(male.getBestFriendName() + ": Looks like " + girl.getCompanionName() + " is busy. I'll come back later."), left);
        assertFalse(male.isAlive());

        // Finishing by day brings her back, and he returns with his line and stands within 3
        // blocks of her.
        String back = w.text("/girlfriend miningfinish", "time day", "tick 600");
        assertTrue(back.contains(": Looks like you're done, " + girl.getCompanionName() + "."), back);
        assertTrue(male().distanceTo(girl) < 3.0F);
    }

    @Test
    void meetingHimIntroducesHimAndHeWalksToHer() {
        w.run("/girlfriend malevisitstart");
        BestFriendEntity male = male();
        String name = male.getBestFriendName();

        // The first use is his introduction; the second makes him put off the player.
        String out = w.text("use best_friend", "use best_friend");
        assertTrue(out.contains(name + ": My name is " + name + ". I'm going to talk to " + girl.getCompanionName() + "."), out);
        assertTrue(out.contains(name + ": Let me talk to " + girl.getCompanionName() + " first, bro."), out);

        w.run("tick 200");
        // 200 ticks bring him within 2.75 blocks of her and mark the introduction done.
        assertTrue(male.distanceTo(girl) < 2.75F);
        assertTrue(male.isAssignedFirstIntroComplete());
    }

    @Test
    void heCanBeSentAwayByThePlayerOrByHerOnlyAfterTheIntroduction() {
        // Her male may be rolled as Alex with the first skin, the look a fresh best friend starts with.
        CompoundTag tag = new CompoundTag();
        // Her save data is written out, three keys are overwritten and it is read back, fixing his
        // name and skin before he first appears.
        girl.addAdditionalSaveData(tag);
        tag.putBoolean("AssignedMaleInitialized", true);
        tag.putString("AssignedMaleName", "Alex");
        tag.putInt("AssignedMaleSkinId", 0);
        girl.readAdditionalSaveData(tag);
        w.run("/girlfriend malevisitstart");
        // Before the introduction, asking him to leave is refused.
        assertTrue(w.text("/girlfriend maletellleave").contains("cannot be asked to leave right now."));

        w.run("use best_friend", "tick 200");
        BestFriendEntity male = male();
        assertEquals("Alex", male.getBestFriendName());
        // After the introduction the player can send him off; he is gone 300 ticks later and the
        // cooldown has restarted above 11000.
        assertTrue(w.text("/girlfriend maletellleave").contains(": Fine, bro. I'll leave for now."));
        w.run("tick 300");
        assertFalse(male.isAlive());
        assertTrue(girl.getAssignedMaleCooldownTimer() > 11000);

        w.run("/girlfriend malecooldownskip");
        // Once he is back, her asking also sends him away, and afterwards no male is active.
        String out = w.text("/girlfriend partneraskmaleleave", "tick 300");
        assertTrue(out.contains("I'll tell " + male.getBestFriendName() + " to give us space."), out);
        assertTrue(out.contains(": Okay... I'll leave for now."), out);
        assertNull(male());
    }
}

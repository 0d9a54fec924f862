/*
 * Drives the four talent missions through text commands and reads their state straight from the
 * Partner. Command mission numbers start at 1 while the getters index from 0, so talentmissionadd
 * 1 15 fills mission 0. Finishing all four grants a point, loads the next set and starts a
 * cooldown during which progress is not counted. The debug and admin commands are checked for
 * their output and for who may use them.
 */
package com.fenranor.girlfriend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenranor.girlfriend.entity.GirlfriendEntity;

import org.junit.jupiter.api.Test;

// Talent missions, rerolls, talent info and the admin mission controls.
class TalentMissionTest {
    private final TestWorld world = new TestWorld();

    @Test
    void killsAndCarriedItemsCountTowardHerMissions() {
        GirlfriendEntity girl = world.partner();
        world.run("give iron_ingot 16", "give netherite_sword", "hold 1", "summon zombie 2 0");
        // At most five hits, 11 ticks apart, stopping once the zombie kill has counted.
        for (int hit = 0; hit < 5 && girl.getTalentMissionProgress(0) == 0; hit++) {
            world.run("attack zombie", "tick 11");
        }

        assertEquals(1, girl.getTalentMissionProgress(0), "Kill 15 Zombies");
        // The 16 ingots in his inventory count toward mission 2.
        assertEquals(16, girl.getTalentMissionProgress(2), "Bring 16 Iron Ingots");
    }

    @Test
    void travelNightSleepAndTheNetherCountWithHerAlong() {
        GirlfriendEntity girl = world.partner();
        world.run("/girlfriend talentmissionsset 3", "/girlfriend follow", "tick 21", "tp 20.5 64 0.5", "tick 21");
        // The teleport from x 0.5 to 20.5 counts as 20 blocks travelled.
        assertEquals(20, girl.getTalentMissionProgress(3), "Travel 500 blocks with Partner");

        world.run("/girlfriend talentmissionsset 4", "time night", "setblock 20 64 2 minecraft:white_bed", "sleep", "tick 1");
        assertEquals(1, girl.getTalentMissionProgress(0), "Survive 1 night near Partner");
        assertEquals(1, girl.getTalentMissionProgress(1), "Sleep in a bed near Partner");

        world.run("/girlfriend talentunlockedset 6", "dimension nether girlfriend", "tick 1");
        assertEquals(1, girl.getTalentMissionProgress(3), "Enter the Nether with Partner");
    }

    @Test
    void fourDoneMissionsGiveOnePointThenAnHourOfCooldown() {
        GirlfriendEntity girl = world.partner();
        // With 16 iron and 4 diamonds carried, adding 15 to mission 1 finishes three of the four;
        // mission 2, filled next, completes the set.
        world.run("give iron_ingot 16", "give diamond 4", "/girlfriend talentmissionadd 1 15", "tick 1");
        assertEquals(0, girl.getTalentPoints(), "three of four done");

        assertTrue(world.text("/girlfriend talentmissionadd 2 10").contains("Talent Missions complete. +1 Talent Point."));
        assertEquals(1, girl.getTalentPoints());
        assertEquals("Kill 18 Zombies", girl.getTalentMissionName(0), "the next, harder set");
        // More than 3590 of the 3600 seconds in an hour remain.
        assertTrue(girl.getTalentMissionCooldownSeconds() > 3590);

        world.run("give gold_ingot 8", "tick 1");
        // The 8 gold are carried but not counted while the cooldown runs; after the skip, one tick
        // counts them.
        assertEquals(0, girl.getTalentMissionProgress(2), "Bring 8 Gold Ingots waits for the cooldown");
        assertTrue(world.text("/girlfriend talentmissionsreroll").contains("Talent Missions are on cooldown."));

        world.run("/girlfriend talentmissionscooldownskip", "tick 1");
        assertEquals(8, girl.getTalentMissionProgress(2));
    }

    @Test
    void rerollNeedsAPartnerAndSwapsInTheNextSetOfTheSameDifficulty() {
        GirlfriendEntity girl = world.spawnGirl();
        // spawnGirl alone leaves her short of Partner, so the reroll is refused.
        assertTrue(world.text("/girlfriend talentmissionsreroll").contains("Talent missions require an active Partner relationship."));

        girl.setFriendship(100.0F);
        world.run("/girlfriend talentmissionadd 1 5", "/girlfriend talentmissionsreroll");
        // One reroll moves the display to set 2 and clears the 5 progress on mission 0.
        assertEquals(2, girl.getTalentMissionRerollSetDisplay());
        assertEquals("Kill 10 Spiders", girl.getTalentMissionName(0));
        assertEquals(0, girl.getTalentMissionProgress(0));
    }

    @Test
    void talentstatusIsForEveryoneAndTheMissionDebugForOps() {
        world.partner();
        // At level 0 the debug command is not available, and Brigadier answers it as an incorrect
        // argument, while talentstatus still works.
        world.game.player.setPermissionLevel(0);
        assertTrue(world.text("/girlfriend talentstatus").contains("Talent Unlocks: 0/18, Points 0."));
        assertTrue(world.text("/girlfriend talentmissiondebug").contains("Incorrect argument for command"));

        world.game.player.setPermissionLevel(2);
        String debug = world.text("/girlfriend talentmissiondebug");
        assertTrue(debug.contains("Talent Debug: Points 0, Difficulty 0/18, Tier 1, step 1/3, Reroll 1/4, Cooldown 00:00."), debug);
        assertTrue(debug.contains("Mission 4: Bring 4 Diamonds — 0/4."), debug);
    }

    @Test
    void adminMissionControls() {
        GirlfriendEntity girl = world.partner();
        world.run("/girlfriend talentmissionscomplete");
        assertEquals(1, girl.getTalentPoints());
        assertTrue(girl.isTalentMissionCooldownActive());
        world.run("/girlfriend talentmissionscooldownskip");
        assertFalse(girl.isTalentMissionCooldownActive());

        world.run("/girlfriend talentmissionsset 3", "/girlfriend talentmissionadd 4 40");
        assertEquals("Travel 700 blocks with Partner", girl.getTalentMissionName(3));
        assertEquals(40, girl.getTalentMissionProgress(3));
        // talentmissionsreset zeroes the progress; talentmissionsnew brings the reroll display
        // back to 1.
        world.run("/girlfriend talentmissionsreset");
        assertEquals(0, girl.getTalentMissionProgress(3));
        world.run("/girlfriend talentmissionsnew");
        assertEquals(1, girl.getTalentMissionRerollSetDisplay());

        world.run("/girlfriend talentunlockedset 6");
        // Six unlocked talents raise the mission tier from 1, shown in the debug with none
        // unlocked, to 3.
        assertEquals(3, girl.getTalentMissionTier());
        assertEquals("Kill 15 Endermen", girl.getTalentMissionName(0));
    }
}

/*
 * Checks the server side of the talent tree: talentunlock's refusals and prerequisites, the branch
 * bit mask, and the admin commands that set points, unlock or reset all talents and reset talent
 * cooldowns.
 */
package com.fenranor.girlfriend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenranor.girlfriend.entity.GirlfriendEntity;

import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.Test;

// Unlocking talents (server side) and the admin talent controls.
class TalentTreeTest {
    private final TestWorld world = new TestWorld();

    @Test
    void talentunlockSpendsAPointOnTheNode() {
        GirlfriendEntity girl = world.partner();
        world.run("/girlfriend talentpointsset 1", "/girlfriend talentunlock support 1");

        assertTrue(girl.hasTalentUnlocked("support", 1));
        assertEquals(0, girl.getTalentPoints());
    }

    @Test
    void aNodeNeedsAPartnerAPointAndTheNodesBeforeIt() {
        GirlfriendEntity girl = world.spawnGirl();
        assertTrue(world.text("/girlfriend talentunlock companionship 1").contains("Talent tree requires an active Partner relationship."));
        girl.setFriendship(100.0F);
        assertTrue(world.text("/girlfriend talentunlock companionship 1").contains("You need 1 Talent Point to unlock a talent."));
        // With 0 points a valid branch reports the missing point while magic reports Invalid
        // talent, so the branch is checked before the points.
        assertTrue(world.text("/girlfriend talentunlock magic 1").contains("Invalid talent."));

        world.run("/girlfriend talentpointsset 4");
        assertTrue(world.text("/girlfriend talentunlock companionship 2").contains("This talent is locked."));
        world.run("/girlfriend talentunlock companionship 1", "/girlfriend talentunlock companionship 2");
        // Node 4 stays locked with 1 and 2 unlocked and points still left.
        assertTrue(world.text("/girlfriend talentunlock companionship 4").contains("This talent is locked."), "4 needs 2 and 3");
        world.run("/girlfriend talentunlock companionship 3", "/girlfriend talentunlock companionship 4");
        // Nodes 1 to 4 together give the mask 0b1111, 15, with all four points spent.
        assertEquals(0b1111, girl.getTalentBranchMask("companionship"));
        assertEquals(0, girl.getTalentPoints());
    }

    @Test
    void adminTalentControls() {
        GirlfriendEntity girl = world.partner();
        world.run("/girlfriend talentpointsset 7", "/girlfriend talentall");
        // talentall unlocks all 18, the same total talentstatus reports.
        assertEquals(18, girl.getUnlockedTalentCount());
        world.run("/girlfriend talentsreset");
        assertEquals(0, girl.getUnlockedTalentCount());
        // Resetting clears the talents but leaves the points at 7.
        assertEquals(7, girl.getTalentPoints());

        // Loyal Bond (Regeneration when hurt) waits 45 s between uses, unless the cooldowns are reset.
        world.run("/girlfriend talentunlock companionship 1", "/girlfriend stay", "tp 0.5 70 0.5", "tick 20");
        assertTrue(world.game.player.hasEffect(MobEffects.REGENERATION));
        // About 150 ticks, 7.5 s, after the first fall the 45 s cooldown is still running, so the
        // second fall gets no Regeneration.
        world.run("tick 130", "tp 0.5 70 0.5", "tick 20");
        assertFalse(world.game.player.hasEffect(MobEffects.REGENERATION));
        world.run("/girlfriend talentcooldownsreset", "tp 0.5 70 0.5", "tick 20");
        assertTrue(world.game.player.hasEffect(MobEffects.REGENERATION));
    }
}

/*
 * Tests Doubt on the server side. Ignoring a met male's suspicion is refused below 100 and at 100
 * starts Doubt at 0, which then grows while he stays. At Doubt 100 her pickaxe drops to the
 * ground, and The Truth scene ends with both of them gone for good. girl is built from w, so w
 * must stay declared first.
 */
package com.fenranor.girlfriend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenranor.girlfriend.entity.BestFriendEntity;
import com.fenranor.girlfriend.entity.GirlfriendEntity;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

// Server side: ignoring his suspicion starts Doubt; Doubt 100 and The Truth.
class RivalDoubtTest {
    private final TestWorld w = new TestWorld();
    /**
     * Built from w at construction, which depends on w being declared above.
     */
    private final GirlfriendEntity girl = w.partner();

    @Test
    void ignoringFullSuspicionStartsDoubtAndHisGiftsRaiseIt() {
        w.run("/girlfriend malevisitstart", "use best_friend", "tick 200");
        // With suspicion under 100 the ignore command is refused and Doubt stays off.
        assertTrue(w.text("/girlfriend maleignoresuspicion").contains("cannot be ignored right now."));
        assertFalse(girl.isDoubtActive());

        w.run("/girlfriend suspicionset 100");
        // At suspicion 100, ignoring him starts Doubt at exactly 0.
        assertTrue(w.text("/girlfriend maleignoresuspicion").contains(": I hope you still trust me."));
        assertTrue(girl.isDoubtActive());
        assertEquals(0, girl.getDoubt());

        w.run("tick 200");
        // 200 ticks with him nearby raise Doubt to at least 6.
        assertTrue(girl.getDoubt() >= 6);
    }

    @Test
    void doubt100DropsHerGearAndTheTruthSendsThemBothAwayForGood() {
        // 6000 ticks after ignoring him take Doubt to 100; her pickaxe is no longer on her and
        // lies in the world as a dropped item.
        w.run("give iron_pickaxe", "/girlfriend equippickaxeslot 0", "/girlfriend malevisitstart", "use best_friend", "tick 200",
                "/girlfriend suspicionset 100", "/girlfriend maleignoresuspicion", "tick 6000");
        BestFriendEntity male = girl.findActiveAssignedMale();
        assertTrue(girl.isDoubtPointOfNoReturn());
        assertTrue(girl.getPartnerPickaxe().isEmpty());
        assertTrue(w.game.player.serverLevel().getAllEntities().stream()
                .anyMatch(e -> e instanceof ItemEntity item && item.getItem().is(Items.IRON_PICKAXE)));

        // doubttruthnow makes her call the owner over and marks the talk as required.
        assertTrue(w.text("/girlfriend doubttruthnow").contains(": We need to talk. Come here."));
        assertTrue(girl.isDoubtTruthForcedTalkRequired());

        String scene = w.text("/girlfriend doubttruth", "tick 200");
        assertTrue(scene.contains(": The truth is... I think you neglected me too much."), scene);
        assertTrue(scene.contains(male.getBestFriendName() + ": I'll take care of her, bro. Don't worry."), scene);
        // 800 ticks after the scene both are dead, so a later doubttruth finds no owned companion.
        w.run("tick 800");
        assertFalse(girl.isAlive() || male.isAlive());
        assertTrue(w.text("/girlfriend doubttruth").contains("No owned companion found nearby."));
    }
}

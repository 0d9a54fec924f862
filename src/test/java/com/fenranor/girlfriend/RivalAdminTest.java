/*
 * Tests the op commands that steer the assigned male cycle, his suspicion and her Doubt. Each test
 * reads the printed reply and then checks the entity state to confirm the command took effect. The
 * suspicion test also uses a second world holding only a free best friend.
 */
package com.fenranor.girlfriend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenranor.girlfriend.entity.BestFriendEntity;
import com.fenranor.girlfriend.entity.GirlfriendEntity;

import org.junit.jupiter.api.Test;

// The op controls of the male cycle, suspicion and Doubt.
class RivalAdminTest {
    private final TestWorld w = new TestWorld();

    @Test
    void maleCycleControlsSpawnResetAndReportHim() {
        GirlfriendEntity girl = w.partner();
        // A new partner waits for her male's first visit on a 36000-tick timer.
        assertTrue(w.text("/girlfriend malestatus").contains("State: Waiting First Spawn | First Spawn Timer: 36000"));

        // Skipping the first wait makes him appear at once, under her assigned name.
        assertTrue(w.text("/girlfriend malefirstspawnskip").contains("Assigned Male: " + girl.getAssignedMaleName() + " appeared."));
        BestFriendEntity first = girl.findActiveAssignedMale();
        // Visit progress 7 of 10 shows as suspicion 7 of 100 on the male himself.
        assertTrue(w.text("/girlfriend malevisitprogress 7").contains("visit progress set to 7/10. Visible Suspicious 7/100."));
        assertEquals(7, first.getSuspicion());
        // Starting a visit is refused while he is already present.
        assertTrue(w.text("/girlfriend malevisitstart").contains(" is already present."));

        // A reset removes him, picks a new name and restarts the 36000-tick timer; the tick lets
        // the removal take effect before it is checked.
        String reset = w.text("/girlfriend maleresetcycle", "tick 1");
        assertTrue(reset.contains("Assigned Male cycle reset. New assigned male: " + girl.getAssignedMaleName() + ". First spawn timer: 36000 ticks."), reset);
        assertFalse(first.isAlive());
        assertNull(girl.findActiveAssignedMale());

        // Skipping the cooldown brings the new male right away.
        w.run("/girlfriend malecooldownskip");
        assertNotNull(girl.findActiveAssignedMale());
        // After confrontready he reports that he can be confronted.
        assertTrue(w.text("/girlfriend maleconfrontready").contains("Confront is ready for " + girl.getAssignedMaleName() + "."));
        assertTrue(girl.findActiveAssignedMale().canBeConfronted());
    }

    @Test
    void suspicionControlsSetHerMalesSuspicionOrAFreeMalesWithoutAPartner() {
        GirlfriendEntity girl = w.partner();
        w.run("/girlfriend malevisitstart");
        BestFriendEntity male = girl.findActiveAssignedMale();

        // Set, add and reset act on the male, and her own getter reports the same value: 40 minus
        // 15 gives 25.
        assertTrue(w.text("/girlfriend suspicionset 40").contains("Assigned Male Suspicious set to 40/100."));
        assertEquals(40, male.getSuspicion());
        w.run("/girlfriend suspicionadd -15");
        assertEquals(25, girl.getAssignedMaleSuspicion());
        w.run("/girlfriend suspicionreset");
        assertEquals(0, male.getSuspicion());

        // In a world with no partner, the command works on a free best friend, from 0 up to 30.
        TestWorld alone = new TestWorld();
        alone.run("summon best_friend");
        BestFriendEntity free = (BestFriendEntity) alone.game.entity("best_friend");
        assertTrue(alone.text("/girlfriend suspicionadd 30").contains(free.getBestFriendName() + " Suspicious is now 30/100."));
        assertEquals(30, free.getSuspicion());
    }

    @Test
    void doubtControlsSetAndResetDoubtExceptPastThePointOfNoReturn() {
        GirlfriendEntity girl = w.partner();

        w.run("/girlfriend doubtset 30");
        assertTrue(girl.isDoubtActive());
        assertEquals(30, girl.getDoubt());
        w.run("/girlfriend doubtreset");
        assertFalse(girl.isDoubtActive());
        assertEquals(0, girl.getDoubt());

        // At 100 she passes the point of no return, and a reset leaves Doubt at 100.
        w.run("/girlfriend doubtset 100", "/girlfriend doubtreset");
        assertTrue(girl.isDoubtPointOfNoReturn());
        assertEquals(100, girl.getDoubt());
    }
}

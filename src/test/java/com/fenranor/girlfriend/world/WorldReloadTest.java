/*
 * Sets up a Partner with a weapon, an unlocked talent, follow mode, suspicion and natural spawning
 * turned off, then reloads the world and checks each value on the companion loaded back. The
 * companion is looked up again after the reload because the loaded one is a new object with the
 * same UUID.
 */
package com.fenranor.girlfriend.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenranor.girlfriend.TestWorld;
import com.fenranor.girlfriend.entity.GirlfriendEntity;

import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

// A Partner and the saved spawn settings survive saving and reopening the world.
class WorldReloadTest {
    @Test
    void aPartnerAndSavedSettingsSurviveAReload() {
        TestWorld world = new TestWorld();
        GirlfriendEntity before = world.partner();
        // The sword goes to hotbar slot 0, which equipweaponslot 0 gives her; reload comes last so
        // that all of these are saved.
        world.run("tick 1", "give iron_sword", "/girlfriend equipweaponslot 0", "/girlfriend talentpointsset 1",
                "/girlfriend talentunlock support 1", "/girlfriend follow", "/girlfriend suspicionset 30", "/girlfriend spawnrandom off", "reload");

        GirlfriendEntity after = (GirlfriendEntity) world.game.entity("girlfriend");
        assertNotSame(before, after);
        assertEquals(before.getUUID(), after.getUUID());
        assertEquals(before.getCompanionName(), after.getCompanionName());
        assertEquals(100, after.getFriendship());
        assertTrue(after.isOwnedBy(world.game.player));
        assertTrue(after.isFollowing());
        assertTrue(after.hasTalentUnlocked("support", 1));
        assertTrue(after.getPartnerWeapon().is(Items.IRON_SWORD));
        assertEquals(before.getAssignedMaleName(), after.getAssignedMaleName());
        assertEquals(30, after.getAssignedMaleSuspicion());
        assertTrue(world.text("/girlfriend spawnstatus").contains("Natural girl spawn: OFF."));
    }
}

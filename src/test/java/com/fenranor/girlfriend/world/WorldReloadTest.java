package com.fenranor.girlfriend.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenranor.girlfriend.TestWorld;
import com.fenranor.girlfriend.entity.GirlfriendEntity;

import org.junit.jupiter.api.Test;

class WorldReloadTest {
    @Test
    void companionsAndSavedSettingsSurviveAReload() {
        TestWorld world = new TestWorld();
        GirlfriendEntity before = world.spawnGirl();
        before.setFriendship(60.0F);
        world.run("/girlfriend spawnrandom off", "reload");

        GirlfriendEntity after = (GirlfriendEntity) world.game.entity("girlfriend");
        assertNotSame(before, after);
        assertEquals(before.getUUID(), after.getUUID());
        assertEquals(before.getCompanionName(), after.getCompanionName());
        assertEquals(60, after.getFriendship());
        assertTrue(after.isOwnedBy(world.game.player));
        assertTrue(world.text("/girlfriend spawnstatus").contains("Natural girl spawn: OFF."));
    }
}

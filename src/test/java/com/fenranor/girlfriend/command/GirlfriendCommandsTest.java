/*
 * Checks the basic /girlfriend commands on a fresh example game: spawngirl, spawnstatus, the
 * permission level spawngirl needs, and follow with no companion. girls() lists every companion
 * within 16 blocks of the player's bounding box, which both the spawn test and the refusal test
 * count.
 */
package com.fenranor.girlfriend.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenranor.girlfriend.entity.GirlfriendEntity;
import com.fenranor.girlfriend.example.GirlfriendExample;

import java.util.List;

import org.junit.jupiter.api.Test;

class GirlfriendCommandsTest {
    private final GirlfriendExample game = GirlfriendExample.start();

    private List<GirlfriendEntity> girls() {
        return game.player.serverLevel().getEntitiesOfClass(GirlfriendEntity.class, game.player.getBoundingBox().inflate(16.0D), girl -> true);
    }

    @Test
    void spawngirlSpawnsANamedCompanionOwnedByTheCaller() {
        game.run("/girlfriend spawngirl");

        List<GirlfriendEntity> girls = girls();
        assertEquals(1, girls.size());
        assertTrue(girls.get(0).isOwnedBy(game.player));
        assertTrue(List.of(GirlfriendEntity.COMPANION_NAMES).contains(girls.get(0).getCompanionName()));
        assertTrue(girls.get(0).distanceTo(game.player) < 5.0F);
    }

    @Test
    void spawnstatusTellsWhetherNaturalSpawningIsOn() {
        List<String> out = game.run("/girlfriend spawnstatus");

        assertTrue(out.get(0).contains("Natural girl spawn: ON."), out.toString());
        assertTrue(out.get(0).contains("Press H to open the spawn menu"), out.toString());
    }

    @Test
    void aPlayerWithoutPermissionLevelTwoIsRefusedSpawngirl() {
        // Level 1 is below the 2 that spawngirl needs, so Brigadier reports the command as an
        // incorrect argument.
        game.player.setPermissionLevel(1);

        List<String> out = game.run("/girlfriend spawngirl");

        assertTrue(out.get(0).contains("Incorrect argument for command"), out.toString());
        assertTrue(girls().isEmpty());
    }

    @Test
    void followWithoutACompanionSaysNoneIsNearby() {
        List<String> out = game.run("/girlfriend follow");

        // endsWith allows any prefix before the message.
        assertTrue(out.get(0).endsWith("No owned companion found nearby."), out.toString());
    }
}

/*
 * Tests how an owned partner moves in follow and stay mode, and how a village companion taken far
 * from home goes back. Each test moves the owner with tp, advances time, then checks where she
 * stands against a saved position or the owner.
 */
package com.fenranor.girlfriend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenranor.girlfriend.entity.GirlfriendEntity;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

// Follow, stay, and a village companion walking back home.
class PartnerModeTest {
    private final TestWorld world = new TestWorld();

    @Test
    void followWalksAfterTheOwnerAndTeleportsWhenFar() {
        GirlfriendEntity girl = world.partner();

        assertTrue(world.text("/girlfriend follow").endsWith("I will follow you."));
        world.run("tp 20 64 0.5", "tick 40");
        // After 40 ticks she is past x 5 but still over 3 blocks from the owner, so she walked
        // rather than jumped.
        assertTrue(girl.getX() > 5.0D && girl.distanceTo(world.game.player) > 3.0D, "walked part of the way: " + girl.position());

        world.run("tp 80 64 0.5", "tick 2");
        // With the owner at x 80, she is within 1 block of him after only 2 ticks.
        assertTrue(girl.distanceTo(world.game.player) < 1.0D, "teleported to the owner: " + girl.position());
    }

    @Test
    void stayHoldsHerSpotInsteadOfFollowing() {
        GirlfriendEntity girl = world.partner();
        Vec3 spot = girl.position();

        assertTrue(world.text("/girlfriend follow", "/girlfriend stay").endsWith("I'm staying here."));
        world.run("tp 30 64 0.5", "tick 60");

        // An exact match with the saved position: in stay mode she did not move at all.
        assertEquals(spot, girl.position());
        assertTrue(girl.isStaying() && !girl.isFollowing());
    }

    @Test
    void aVillageCompanionLeftFarFromHomeWalksBack() {
        // The villager at 5 8 and a 200-tick wait give her a village spawn, and the use claims her
        // so commands reach her.
        world.run("setblock 5 64 5 white_bed", "setblock 8 64 5 white_bed", "summon villager 5 8", "tick 200", "use girlfriend");
        GirlfriendEntity girl = (GirlfriendEntity) world.game.entity("girlfriend");
        girl.setFriendship(100.0F);
        Vec3 home = Vec3.atCenterOf(girl.getHomeVillagePos());
        world.run("/girlfriend follow", "tp 60 64 0.5", "tick 2", "/girlfriend follow");
        // Measured after the teleport that carried her with the owner.
        double away = girl.position().distanceTo(home);

        world.run("tick 300");

        // She must start over 50 blocks from home and be back within 26 after 300 ticks.
        assertTrue(away > 50.0D && girl.position().distanceTo(home) < 26.0D, "from " + away + " to " + girl.position().distanceTo(home));
    }
}
